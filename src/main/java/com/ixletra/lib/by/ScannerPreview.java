/*
 * Wraps the library Preview as a scan view that forwards successful decodes to a single
 * IDecodeResult listener. startScan reads beep and one-shot flags from a bundle, fixes scene mode
 * 1 and turns vibration off, then connects and starts scanning. stopScan stops and disconnects,
 * while pauseScan and resumeScan only stop and restart decoding.
 */
package com.ixletra.lib.by;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;

import com.symefen.scanview.view.IDecodeListener;
import com.symefen.scanview.view.Preview;

public class ScannerPreview extends Preview implements IDecodeListener {

	/*
	 * scanner param string
	 */
	public static final String PARAM_BOOLEAN_ISBEEP = "isBeep";
	public static final String PARAM_BOOLEAN_ONESHOT = "isOneShot";
	public static final String PARAM_INT_SCANTIME = "timeOutS";

	/*
	 * 掃碼結果回調接口
	 */
	public interface IDecodeResult {
		void onSuccesResult(String result,String filePicPath);

		void onScanTimeOut();
	}

	private IDecodeResult mDecodeListen = null;
	/**
	 * Defaults to true; startScan replaces it only when a bundle is given.
	 */
	private boolean mIsOneShot = true;

	public ScannerPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.symefen.scanview.view.IDecodeListener#onSettingUpdateNotify()
	 */
	@Override
	public void onSettingUpdateNotify() {

	}

	/**
	 * 条碼圖像解碼結果回調接口
	 */

	@Override
	public void onDecodeResult(boolean result, String mBarcode, String mBarcodeType) {
		Log.e("ScannerPreview", "onDecodeResult");
		// Failed decodes are ignored. On success, one-shot mode stops scanning first, and the
		// barcode type is passed in the listener's filePicPath slot.
		if (result) {
			if (mIsOneShot)
				stopScanning(); // 結果返回就關閉掃碼
			if (mDecodeListen != null)
				mDecodeListen.onSuccesResult(mBarcode,mBarcodeType);
		}
	}

	@Override
	public void onDecodeResult(boolean result, String mBarcode, byte[] data, String mBarcodeType) {
	}

	public void setIDecodeResultListenner(IDecodeResult listenner) {
		this.mDecodeListen = listenner;
		// Registering a listener also registers this view with the library, so results reach
		// mDecodeListen only after this call.
		setDecodeListener(this);
	}

	/**
	 * 開始掃碼，開始後調用IDecodeResult接口回調返回結果
	 * 
	 * @param context
	 *            :應用context
	 * @param bundle
	 *            :掃碼參數
	 */
	public void startScan(Context context, Bundle bundle) {

		boolean isBeep = false;
		if (bundle != null) {
			isBeep = bundle.getBoolean(PARAM_BOOLEAN_ISBEEP, false);
			mIsOneShot = bundle.getBoolean(PARAM_BOOLEAN_ONESHOT, true);

		}

		/*
		 * 初始化默認掃碼狀態
		 */
		setSceneMode(1);
		setBeep(isBeep);
		setVibrate(false);
		// Connects with the application context rather than the context passed in.
		connect(context.getApplicationContext());
		startScanning();
	}

	/**
	 * 停止掃碼並斷開連接
	 */
	public void stopScan() {
		// Stops only if active, but always disconnects.
		if (isScanning())
			stopScanning();
		disconnect();
	}

	/**
	 * 暫停掃碼，呼叫者可以調用resumeScan重新開始掃碼
	 */
	public void pauseScan() {
		if (isScanning())
			stopScanning();
	}

	/**
	 * 繼續掃碼
	 */
	public void resumeScan() {
		startScanning();
	}

	/**
	 * 註销掃碼結果回調
	 */
	public void clearIDecodeResultListenner() {
		clearDecodeListener();
		mDecodeListen = null;
	}
}
