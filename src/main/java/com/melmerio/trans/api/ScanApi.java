/*
 * Declares a scanner API whose constructors and static methods all have empty bodies, so calling
 * them does nothing and this class never invokes a DecodeResult callback.
 */
package com.melmerio.trans.api;

import android.os.Bundle;

public class ScanApi
{
	private static String TAG = "ScanApi";

	public static void setVibrate(boolean isVibrate){
	}

	public interface DecodeResult
	{
		void onSuccesResult(String result, String mAction);
		void onError(int NuKind);
		void onScanTimeOut();
		void onPreview(byte[] imgData, int width, int height);
		void onState(int Nukind,int Issucess);
	}
	
	public ScanApi() {
	}

	public ScanApi(Bundle savedInstanceState,DecodeResult result) {
	}
	

	public static void startScanning() {
	}

	public static void pauseScanning() {
	}

	public static void resumeScanning() {
	}

	public static void stopScanning() {
	}

	public static void release() {
	}

	public static void switchCamera() {
	}

	public static void switchFlashMode() {
    }
}
