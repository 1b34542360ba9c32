/*
 * Lazily creates one ToneGenerator per thread, on the DTMF stream at volume 80 of 100, and returns
 * it on that thread's first get().
 */
package com.symefen.codelib.utils;

import android.media.AudioManager;
import android.media.ToneGenerator;

class ToneThreadLocal extends ThreadLocal {
    ToneThreadLocal(BeepPlayer player) {
        this.owner = player;
    }

    protected ToneGenerator createToneGenerator() {
        return new ToneGenerator(AudioManager.STREAM_DTMF, 80);
    }

    protected Object initialValue() {
        return this.createToneGenerator();
    }

    final BeepPlayer owner;
}
