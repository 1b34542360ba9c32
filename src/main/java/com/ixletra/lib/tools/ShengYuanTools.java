/*
 * Drives a ScannerPreview camera view as a VsScanTools.IDecodeOption, with flash, camera side,
 * one-shot mode and beep read from the Bundle at construction. startScanning re-applies the stored
 * flash and camera choice each time, so toggles made by switchFlashMode and switchCamera carry
 * over a stop and restart. The view reports decodes back through this object. It plays its own
 * success tone when enabled, then forwards the result to the listener.
 */
package com.ixletra.lib.tools;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ixletra.lib.by.ScannerPreview;

public class ShengYuanTools implements ScannerPreview.IDecodeResult, VsScanTools.IDecodeOption {
    private ScannerPreview mCameraView;
    private Context mContext;
    private Bundle mParam;
    private VsScanTools.onDecodeResult mListener;
    private boolean oneshot = true;
    private boolean bFlash = false;
    private boolean bBeep = false;
    private boolean bVibrate = false;
    private int position = 0;
    private BeepSounds beepS;

    public ShengYuanTools(Context cxt, Bundle param, ScannerPreview cameraView, VsScanTools.onDecodeResult listener) {
        mContext = cxt;
        mParam = param;
        mCameraView = cameraView;
        mListener = listener;
        // With a null Bundle, beep stays off because the field default is false, while a Bundle
        // lacking scan_buzzer turns it on. Any nonzero scan_camera_fore, e.g. 2, becomes 1 for the
        // front camera.
        if (mParam != null) {
            oneshot = mParam.getBoolean("scan_oneshot", true);
            bFlash = mParam.getBoolean("scan_flash", false);
            bBeep = mParam.getBoolean("scan_buzzer", true);
            bVibrate = mParam.getBoolean("scan_vibrate", true);
            position = mParam.getInt("scan_camera_fore", 0);
            if (position != 0) position = 1;
        }
        mCameraView.setVisibility(View.VISIBLE);
        mCameraView.setIDecodeResultListenner(this);
        mCameraView.setInverseColorBar(true);
        mCameraView.enableCode11Pre(false);
        mCameraView.showCodabarPre(false);
        mCameraView.showCode11Pre(false);
        mCameraView.showCode39Pre(false);
        mCameraView.showMSIPre(false);
        beepS = new BeepSounds(mContext);
    }

    @Override
    public void switchFlashMode() {
        // Flash mode 2 is set when turning on and mode 3 when turning off, the same mapping
        // startScanning applies from bFlash.
        if (!bFlash) {
            mCameraView.setFlashMode(2);
            bFlash = true;
        } else {
            mCameraView.setFlashMode(3);
            bFlash = false;
        }
    }

    @Override
    public void switchCamera() {
        // Camera ID 98 from the view leads to the back camera at 1280x960 and position 0. Any
        // other ID selects the front camera at 640x480 and position 1.
        if (mCameraView.getOpenCameraID() == 98) {
            mCameraView.setPreviewSize(1280, 960);
            mCameraView.setBackCamera();
            position = 0;
        } else {
            mCameraView.setPreviewSize(640, 480);
            mCameraView.setFrontCamera();
            position = 1;
        }
    }

    @Override
    public void setVibrate(boolean value) {
        mCameraView.setVibrate(value);
    }

    @Override
    public void startScanning() {
        if (bFlash) {
            mCameraView.setFlashMode(2);
        } else {
            mCameraView.setFlashMode(3);
        }
        if (position == 1) {
            mCameraView.setPreviewSize(640, 480);
            mCameraView.setFrontCamera();
        } else if (position == 0) {
            mCameraView.setPreviewSize(1280, 960);
            mCameraView.setBackCamera();
        }
        Bundle b = new Bundle();
        // The view's own beep is turned off because onSuccesResult plays the tone from BeepSounds.
        // Scanning starts only if the view is not already scanning.
        b.putBoolean("isBeep", false);
        b.putBoolean("isOneShot", oneshot);
        if (!mCameraView.isScanning()) {
            mCameraView.startScan(mContext, b);
        }
    }

    @Override
    public void stopScanning() {
        // Only the lamp is switched off; bFlash keeps its value, so the next startScanning turns
        // the flash back on if it was on.
        if (mCameraView.isFlashOn()) {
            mCameraView.setFlashMode(3);
        }
        mCameraView.stopScan();
    }

    @Override
    public void pauseScanning() {
        mCameraView.pauseScan();
    }

    @Override
    public void resumeScanning() {
        mCameraView.resumeScan();
    }

    @Override
    public void release() {
        // The listener is detached before the scan stops, then the sound pool is freed; the view's
        // visibility is left as it was.
        mCameraView.clearIDecodeResultListenner();
        mCameraView.stopScan();
        beepS.release();
    }


    @Override
    public void onSuccesResult(String data, String type) {
        if (bBeep) beepS.playSound(BeepSounds.SUCCESS_SOUND_ID,1);
        if (mListener != null) mListener.onSuccesResult(data, type);
    }

    @Override
    public void onScanTimeOut() {
        if (mListener != null) mListener.onScanTimeOut();
    }


}
