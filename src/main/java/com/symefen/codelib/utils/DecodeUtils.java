/*
 * Wraps the DecoderManager singleton to decode luminance frames either synchronously or through a
 * ten-slot queue served by a background thread. decode checks the buffer size, runs the decoder,
 * saves failed frames as bitmaps when a dump directory is given and filters the result through
 * checkResult. The invert overload copies the frame through an OpenCV Mat first. decodeAsny only
 * enqueues; results reach the OnDecodeResult callback from the worker until destory stops its
 * loop.
 */
package com.symefen.codelib.utils;

import android.content.Context;
import android.text.TextUtils;

import com.symefen.codelib.bean.DecodeBean;
import com.symefen.codelib.bean.DecodeResultBean;
import com.symefen.codelib.decoder.DecoderManager;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.opencv.core.Core;
import org.opencv.core.Mat;

public class DecodeUtils {
	
	private DecoderManager decoderManager;   //解码器
	private volatile boolean running = false;
	private Thread workerThread;
	private int errorCount = 0;
	
	private OnDecodeResult decodeResult;
	
	private BlockingQueue decodeQueue = new ArrayBlockingQueue<>(10);
	
	static {
		// A load failure is only printed, so the class still loads and construction continues.
		try {
			System.loadLibrary("java_camera");
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		} 
	}
	
	public DecodeUtils(Context context) {
		
		decoderManager = DecoderManager.getInstance(context);
		
		running = true;
		workerThread = new Thread(new DecodeWorker());
		
		workerThread.start();
		
	}
	
	public void destory() {
		running = false;
	}

	/**
	 * Each of these setters forwards the flag to the matching DecoderManager switch and does
	 * nothing when the manager is null.
	 */
	public void enableCode11Pre(boolean isOpen) {
		if (decoderManager != null) {
			decoderManager.setCode49Enabled(isOpen);
		}
	}
	public void showCode11Pre(boolean isOpen) {
		if (decoderManager != null) {
			decoderManager.setCode47Enabled(isOpen);
		}
	}
	public void showCode39Pre(boolean isOpen) {
		if (decoderManager != null) {
			decoderManager.setCode48Enabled(isOpen);
		}
	}
	public void showMSIPre(boolean isOpen) {
		if (decoderManager != null) {
			decoderManager.setCode46Enabled(isOpen);
		}
	}
	public void showCodabarPre(boolean isOpen) {
		if (decoderManager != null) {
			decoderManager.setCode45Enabled(isOpen);
		}
	}
	
	//图像增加
	public void setImageProcessMode(boolean isOpen) {
		if (decoderManager != null) {
			decoderManager.setCode50Enabled(isOpen);
		}
	}

	//反色
	public void setInverseColorBar(boolean isOpen) {
		if (decoderManager != null) {
			decoderManager.setCode51Enabled(isOpen);
		}
	}

	public void setEnhancedMode(boolean enable) {
		if (decoderManager != null) {
			decoderManager.disableContinuous(enable);
		}
	}

	//反馈结果
	private DecodeResultBean checkResult(DecodeResultBean result) {

		// Null passes through as null, and an undecoded result also becomes null, so callers see
		// null for every failure. A decoded result resets errorCount.
		if (result != null && !result.isbDecoded()) {
			return null;
		}

		if (result != null && result.isbDecoded()) {
			errorCount = 0;
		}

		return result;
	}

	public DecodeResultBean decode(byte[] bytes, int w, int h, String dumpdir) {
		// The buffer must hold exactly w*h bytes; for example, 640x480 needs 307200.
		if (bytes == null || w <= 0 || h <= 0 || bytes.length != w * h) {
			Logger.print("invalid input");
			return null;
		}

		if (decoderManager != null) {

			boolean ret = decoderManager.decodeBytes(bytes, w, h);
			
			DecodeResultBean result = new DecodeResultBean(decoderManager, ret);
			
			if (!ret) {
				Logger.print("decoderManager is ERROR!");
				
				if (!TextUtils.isEmpty(dumpdir)) {
					Logger.saveImage(bytes, w, h, dumpdir, System.currentTimeMillis() + ".bmp");
				}				
			}
			
			return checkResult(result);
			
		} else {
			Logger.print("decoderManager is null");
		}

		return null;
	}

	public DecodeResultBean decode(byte[] bytes, int w, int h, boolean invert, String dumpdir) {
		if (bytes == null || w <= 0 || h <= 0) {
			Logger.print("invalid input");
			return null;
		}

		// The Mat has h + h/2 rows of w columns (720 rows for a 480-row frame). Only w*h bytes are
		// copied back out, which meets the length check of the other decode.
		byte[] tmpbytes = new byte[w * h];
		Mat yuv = new Mat(h + h/2, w, org.opencv.core.b.a);
		yuv.a(0, 0, bytes);
		yuv.a(0, h, 0, w);

		if (invert) {
			Core.a(yuv, yuv, 1);
		}
		
		yuv.b(0, 0, tmpbytes);
		yuv.g();

		return decode(tmpbytes, w, h,  dumpdir);
	}


	public DecodeResultBean decodeAsny(byte[] bytes, int w, int h, boolean invert, String dumpdir) {

		if (bytes == null || w <= 0 || h <= 0) {
			Logger.print("invalid input");
			return null;
		}
		
		DecodeBean de = new DecodeBean(bytes, w, h, invert, dumpdir);
		// offer does not block, so when ten frames are already waiting the new one is dropped. The
		// return value is always null.
		decodeQueue.offer(de);

		return null;
	}

	private class DecodeWorker implements Runnable {
		public void run() {
			// Polls without waiting, so the thread spins while the queue is empty. It exits after
			// the current frame once destory clears running.
			while (running) {
				if (decodeQueue != null) {
					DecodeBean de = (DecodeBean) decodeQueue.poll();
					if (de != null) {
						
						// The bean's isFront value is passed as the invert flag. The callback runs
						// on this worker thread and receives null for invalid or undecoded frames.
						DecodeResultBean decodeBean = decode(de.getData(), de.getWidth(), de.getHeight(), de.isFront(), de.getFailPath());
						if (decodeResult != null) {
							decodeResult.onDecodeFinished(decodeBean);
						}
					}
				}
			}
		}
	}

	public OnDecodeResult getDecodeResult() {
		return decodeResult;
	}

	public void setDecodeResult(OnDecodeResult decodeResult) {
		this.decodeResult = decodeResult;
	}
}
