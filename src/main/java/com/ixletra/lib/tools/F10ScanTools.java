/*
 * Adapts the static ScanApi to the VsScanTools.IDecodeOption interface and draws its preview
 * frames on a caller-supplied SurfaceView. The constructor creates a ScanApi with the Bundle and
 * the mDecodeRes callback, then hooks the surface's lifecycle. Every control method afterwards
 * calls a static ScanApi method directly. Decoded results and timeouts flow from mDecodeRes to the
 * listener, state and error reports are dropped, and destroying the surface stops scanning.
 */
package com.ixletra.lib.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.melmerio.trans.api.ScanApi;

public class F10ScanTools implements VsScanTools.IDecodeOption {
    private VsScanTools.onDecodeResult mlistener = null;
    SurfaceView mSurfaceView;
    SurfaceHolder surfaceHolder;

    /**
     * Receives ScanApi's reports and forwards success and timeout to the listener only when one
     * was set by the constructor.
     */
    private ScanApi.DecodeResult mDecodeRes = new ScanApi.DecodeResult() {
        @Override
        public void onSuccesResult(String data, String type) {
            if (mlistener != null) {
                mlistener.onSuccesResult(data, type);
            }
        }

        @Override
        public void onScanTimeOut() {
            if (mlistener != null) {
                mlistener.onScanTimeOut();
            }
        }

        @Override
        public void onState(int state, int errorTips) {

        }

        @Override
        public void onError(int errorCode) {

        }

        @Override
        public void onPreview(byte[] imageData, int width, int height) {
            if (surfaceHolder != null) {
                // lockCanvas yields null while the surface is not available, and the frame is then
                // skipped.
                Canvas canvas = surfaceHolder.lockCanvas();
                if (canvas != null) {
                    // Clears the previous frame, decodes the bytes as an encoded image and
                    // stretches it over the whole view without keeping the aspect ratio. For
                    // example, a 640x480 frame fills a 1080x1920 view.
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                    canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0, mSurfaceView.getWidth(), mSurfaceView.getHeight()), null);
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
        }


    };

    @Override
    public void switchFlashMode() {
        ScanApi.switchFlashMode();
    }

    @Override
    public void switchCamera() {
        ScanApi.switchCamera();
    }

    @Override
    public void setVibrate(boolean value) {
        ScanApi.setVibrate(value);
    }

    @Override
    public void startScanning() {
        ScanApi.startScanning();
    }

    @Override
    public void stopScanning() {
        ScanApi.stopScanning();
    }

    @Override
    public void pauseScanning() {
        ScanApi.pauseScanning();
    }

    @Override
    public void resumeScanning() {
        ScanApi.resumeScanning();
    }

    @Override
    public void release() {
        ScanApi.release();
    }

    SurfaceHolder.Callback msurfaceHolderCb = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            // Scanning stops when the drawing surface is torn down, so no frames keep coming for a
            // surface that is gone.
            stopScanning();
        }
    };


    public F10ScanTools(Context context, Bundle params, SurfaceView surfaceView, VsScanTools.onDecodeResult listener) {
        // With a null listener or view, no ScanApi is constructed and no surface callback is
        // added, yet the control methods still call ScanApi statically.
        if (listener == null || surfaceView == null) return;
        mlistener = listener;
        // The new instance is not kept; ScanApi is driven afterwards only through its static
        // methods.
        new ScanApi(params, mDecodeRes);
        mSurfaceView = surfaceView;
        surfaceHolder = mSurfaceView.getHolder();
        surfaceHolder.addCallback(msurfaceHolderCb);
    }
}
