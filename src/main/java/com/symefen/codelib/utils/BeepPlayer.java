/*
 * Plays a short beep, a vibration or both on a worker thread whenever requestBeep raises the
 * pending flag. The constructor starts BeepWorker, which builds the SoundPool, takes a
 * ToneGenerator from the thread-local and then polls about every millisecond. SoundLoadListener
 * shares pending, streamId and the static soundId and soundLoaded with the worker. stop() raises
 * stopped and quit, so the worker releases its audio objects and exits; it also clears the
 * singleton, so the next getInstance builds a fresh player and thread.
 */
package com.symefen.codelib.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.ToneGenerator;
import android.os.Vibrator;
import android.util.Log;

import java.io.IOException;

public class BeepPlayer {
	
	private static BeepPlayer instance;
	/**
	 * Static, so the constructor resets it to false before starting a new worker.
	 */
	private static volatile boolean quit;
	private volatile boolean stopped = false;

	private Context context;

	SoundPool soundPool;
	private AssetFileDescriptor sound;
	static int soundId;
	static boolean soundLoaded;
	/**
	 * Raised by requestBeep and cleared by the worker or SoundLoadListener once a request is
	 * served.
	 */
	volatile boolean pending = false;

	volatile boolean useTone = false;
	private volatile boolean vibrate = false;

	int streamId = 0;
	private ThreadLocal toneGenerators = new ToneThreadLocal(this);

	BeepPlayer(Context context) {
		this.context = context;
		setQuit(false);
		vibrate = false;
		Thread workerThread = new Thread(new BeepWorker());
		workerThread.setName("Thread_BeepWorker");
		workerThread.start();
	}

	public static BeepPlayer getInstance(Context context) {
		if (instance == null) {
			instance = new BeepPlayer(context);
		}

		return instance;
	}

	private static void setQuit(boolean isQuit) {
		BeepPlayer.quit = isQuit;
	}

	/**
	 * Builds a pool only when none exists, with 20 streams on the music stream. If beep.ogg cannot
	 * be opened, the error is printed and the pool and load listener are still set up.
	 */
	private void loadSound() {
		if (soundPool == null) {
			soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
			try {
				AssetManager assetManager = context.getAssets();
				sound = assetManager.openFd("beep.ogg");

				soundPool.load(sound, 1);

			} catch (IOException e) {
				e.printStackTrace();
			}

			soundPool.setOnLoadCompleteListener(new SoundLoadListener(this));
		}
	}

	private class BeepWorker implements Runnable {

		int beepCount = 0;

		public void run() {
			Log.e("Beep start", "BeepToneGenerator_start" + Thread.currentThread().getName());

			try {
				ToneGenerator toneGenerator = (ToneGenerator) (BeepPlayer.this.toneGenerators).get();

				Logger.print("init " + BeepPlayer.quit);

				loadSound();
				while (true) {

					// With no request and no stop asked for, the worker sleeps 1 ms and polls
					// again.
					if (!BeepPlayer.this.pending && !BeepPlayer.quit && !BeepPlayer.this.stopped) {
						Thread.sleep(1);
						continue;
					}

					beep: {
						// The SoundPool asset plays only in tone mode, and only when no generator
						// was created.
						if (BeepPlayer.this.useTone) {
							if (toneGenerator != null) {
								toneGenerator.stopTone();
								toneGenerator.startTone('a', 100);
								Logger.print("tone generate ");
								BeepPlayer.this.pending = false;
							} else {
								if (BeepPlayer.this.soundPool == null) {
									BeepPlayer.this.pending = false;
									// nothing to play, the vibration is skipped too
									break beep;
								}

								if (BeepPlayer.this.streamId != 0) {
									BeepPlayer.this.soundPool.stop(BeepPlayer.this.streamId);
								}

								Logger.print("loadready " + BeepPlayer.soundLoaded);
								// Reloading makes SoundLoadListener store the new sample id when
								// the load completes; play is called right away with whatever
								// soundId the listener last stored, at rate 2.0 with no loop.
								BeepPlayer.this.soundPool.load(BeepPlayer.this.sound, 1);
								BeepPlayer.this.streamId = BeepPlayer.this.soundPool.play(BeepPlayer.soundId,
										BeepPlayer.this.getVolume(), BeepPlayer.this.getVolume(), 1, 0, 2.0F);
								BeepPlayer.soundLoaded = false;
								BeepPlayer.this.pending = false;

								// recreate the sound pool every 100 beeps
								if (++beepCount % 100 == 0) {
									// The descriptor is closed because loadSound opens a fresh
									// one; this happens on the 100th beep, the 200th and so on.
									if (BeepPlayer.this.soundPool != null) {
										Logger.print("release");
										BeepPlayer.this.soundPool.release();
										BeepPlayer.this.soundPool = null;
										BeepPlayer.this.sound.close();

										loadSound();
									}
								}
							}
						}

						if (BeepPlayer.this.vibrate) {
							((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50L);
							BeepPlayer.this.pending = false;
						}
					}

					// Tested after the beep block, so one last pass through it runs. stop() clears
					// useTone, so that pass plays no sound.
					if (BeepPlayer.quit || BeepPlayer.this.stopped) {
						if (BeepPlayer.this.soundPool != null) {
							Logger.error("quit and release");

							BeepPlayer.this.soundPool.release();
							BeepPlayer.this.soundPool = null;
							BeepPlayer.this.sound.close();
						}


						if (toneGenerator != null) {
							toneGenerator.stopTone();
							toneGenerator.release();
							BeepPlayer.this.toneGenerators.set(null);
						}

						break;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			Log.e("Beep start", "BeepToneGenerator_end" + Thread.currentThread().getName());
		}
	}

	/**
	 * Returns the music stream's current volume index as a float, used for both channels.
	 */
	final float getVolume() {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		float actualVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		return actualVolume;
	}

	private void clearInstance() {
		instance = null;
	}

	public void stop() {
		useTone = false;
		stopped = true;
		setQuit(true);
		clearInstance();
	}

	public void requestBeep(boolean useTone, boolean vibrate) {
		this.pending = true;
		this.useTone = useTone;
		this.vibrate = vibrate;
	}

}
