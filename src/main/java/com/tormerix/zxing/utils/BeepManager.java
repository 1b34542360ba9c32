/*
 * Gives feedback after a scan. The constructor prepares a MediaPlayer from the beep asset.
 * playBeepSoundAndVibrate starts that player and vibrates for 200 ms, and close releases the
 * player. Both public methods are synchronized on the instance, so close cannot release the player
 * while a beep is starting. After close, or when the asset could not be loaded, only the vibration
 * remains.
 */
package com.tormerix.zxing.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.tormerix.log.LogUtil;

import java.io.IOException;

/**
 * Beep (asset beep.ogg) and a short vibration after a successful scan. Without the sound file only
 * the vibration is given.
 */
public class BeepManager {
    private static final long VIBRATE_DURATION = 200L;

    private final Activity activity;
    private MediaPlayer mediaPlayer;

    public BeepManager(Activity activity) {
        this.activity = activity;
        // Lets the activity's volume keys adjust the music stream that the beep plays on.
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        mediaPlayer = buildMediaPlayer(activity);
    }

    public synchronized void playBeepSoundAndVibrate() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // A missing vibrator service only skips the vibration; the beep still plays.
        if (vibrator != null) {
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    public synchronized void close() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private static MediaPlayer buildMediaPlayer(Context context) {
        MediaPlayer player = new MediaPlayer();
        try {
            AssetFileDescriptor file = context.getAssets().openFd("beep.ogg");
            // The descriptor is closed in finally, so it is closed even when setDataSource throws.
            try {
                player.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
            } finally {
                file.close();
            }
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.prepare();
            return player;
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            // Any of these failures releases the half-built player and returns null, which
            // playBeepSoundAndVibrate and close both tolerate.
            LogUtil.e(BeepManager.class, "beep.ogg: " + e);
            player.release();
            return null;
        }
    }
}
