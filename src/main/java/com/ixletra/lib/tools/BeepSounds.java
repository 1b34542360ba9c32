/*
 * Loads two short tones into a SoundPool when constructed and plays them on demand. A map turns
 * SUCCESS_SOUND_ID and FAIL_SOUND_ID into the pool's own sound IDs. release frees the pool and
 * empties that map.
 */
package com.ixletra.lib.tools;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.melmerio.appsdk.api.R;

import java.util.HashMap;

public class BeepSounds {
    public static final int SUCCESS_SOUND_ID = 0;
    public static final int FAIL_SOUND_ID = 1;
    private HashMap<Integer, Integer> mSoundPoolMap;
    private SoundPool mSoundPool;
    private AudioManager mAudioManager;

    public BeepSounds(Context context) {
        mSoundPoolMap = new HashMap();
        // The pool allows up to 5 simultaneous streams on stream type 3, the value of
        // AudioManager.STREAM_MUSIC, whose level playSound reads.
        mSoundPool = new SoundPool(5, 3, 0);
        mAudioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
        // load returns the pool's sound ID, which is stored under the public constant. SoundPool
        // loads asynchronously, so a play right after construction may be silent.
        mSoundPoolMap.put(SUCCESS_SOUND_ID, mSoundPool.load(context, R.raw.success2, 1));
        mSoundPoolMap.put(FAIL_SOUND_ID, mSoundPool.load(context, R.raw.fail, 1));
    }


    /**
     * 播放提示音
     *
     * @param soundID 提示音ID
     * @param rate    播放速率
     */
    public void playSound(int soundID, int rate) {
        // 实际音量大小/最大音量大小 = volume/1
        float volume = ((float) (mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) / (float) (mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)));

        // Maps the public ID to the pool ID. With media volume 6 of max 15, both channels play at
        // 0.4, with priority 1, no loop, and rate 1 as normal speed.
        Integer sound = mSoundPoolMap.get(soundID);

        if (mSoundPool != null) {
            if (mSoundPoolMap != null && mSoundPoolMap.size() > 0)
                mSoundPool.play(sound, volume, volume, 1, 0, rate);
        }
    }

    public void release() {
        if (mSoundPool != null) {
            mSoundPool.release();
        }
        if (mSoundPoolMap != null) {
            mSoundPoolMap.clear();
        }
    }
}
