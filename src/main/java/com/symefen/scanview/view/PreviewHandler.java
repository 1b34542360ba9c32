package com.symefen.scanview.view;

import android.os.Handler;
import android.os.Looper;

/**
 * Main-thread handler of a Preview; no message is sent to it.
 */
class PreviewHandler extends Handler {

    PreviewHandler(Preview preview) {
        super(Looper.getMainLooper());
    }
}
