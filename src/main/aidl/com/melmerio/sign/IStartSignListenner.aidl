package com.melmerio.sign;

import android.graphics.Bitmap;

/**
 * Callback of an electronic signature session, handed over through the service's SignHandler
 * (startSign) and called by SignTools' poll thread once the session ends.
 */
interface IStartSignListenner {
    void onDone(in byte[] signData, in Bitmap signBmp);
    void onError(int errNo, String errMsg);
    void onCancle();
    void onTimerOut();
}
