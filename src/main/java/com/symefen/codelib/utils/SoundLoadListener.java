/*
 * Receives SoundPool load completions for a BeepPlayer and marks the sample loaded. If a tone-mode
 * beep is still pending, it plays the new sample and clears the request.
 */
package com.symefen.codelib.utils;

import android.media.SoundPool;

class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
    SoundLoadListener(BeepPlayer player) {
        this.owner = player;
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        // Status 0 means the sample loaded; any other status changes nothing.
        if (status == 0) {
            BeepPlayer.soundLoaded = true;
            if (this.owner.useTone) {
                if (this.owner.pending) {
                    BeepPlayer.soundId = sampleId;
                    if (BeepPlayer.soundId != 0) {
                        Logger.print("play " + BeepPlayer.soundId);
                        // streamId is kept so the worker can stop this stream before its next
                        // play.
                        this.owner.streamId = this.owner.soundPool.play(BeepPlayer.soundId,
                        		this.owner.getVolume(), this.owner.getVolume(), 1, 0, 2.0F);
                    }

                    this.owner.pending = false;
                }
            }
        }
    }

    final BeepPlayer owner;
}
