/*
 * Stand-in for the ZBar camera scanner screen of the A90S (com.zbar.lib.CaptureActivity), which is
 * not served. It reports like the scanner screens of com.ixletra.lib.by: it is ScanApi.scannerActivity
 * while open, and puts the result into ScanApi.SCANS_DATA and ScanApi.SCANS_STATUS (done; cancel on
 * Back; error when no camera opens), which ScanApi's watcher thread hands to the caller's
 * IScanResult. Bundle "param": scan_camera_fore (0 back, 1 front), scan_flash, scan_multime,
 * scan_time_interval (ms). The camera is the host's (android.hardware.Camera; under Robolectric its
 * ShadowCamera); each preview frame's luminance plane is decoded with zxing core.
 */
package com.zbar.lib;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.ixletra.lib.ScanApi;
import com.melmerio.appsdk.api.R;

import java.io.IOException;
import java.util.List;

public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final int MAX_PREVIEW_WIDTH = 1280;

    private final MultiFormatReader reader = new MultiFormatReader();
    private Camera camera;
    private SurfaceHolder holder;
    private int cameraId = -1;
    private int previewWidth;
    private int previewHeight;
    private int rotation;
    private boolean flash;
    private boolean multiTime;
    private int interval;
    private boolean decoding;
    private long resumeAt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zbar);
        ScanApi.scannerActivity = this;
        Bundle param = getIntent().getBundleExtra("param");
        if (param == null)
            param = new Bundle();
        int facing = param.getInt(ScanApi.BDL_SCAN_CAMERA_FORE, 0) == 1
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        flash = param.getBoolean(ScanApi.BDL_SCAN_FlASH, false);
        multiTime = param.getBoolean(ScanApi.BDL_SCAN_MULTTIME, false);
        interval = param.getInt(ScanApi.BDL_SCAN_TIME_INTERVAL, 0);

        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (cameraId < 0 || info.facing == facing) {
                cameraId = i;
                rotation = previewRotation(info);
                if (info.facing == facing)
                    break;
            }
        }
        SurfaceView view = new SurfaceView(this);
        view.getHolder().addCallback(this);
        ((FrameLayout) findViewById(R.id.capture_preview)).addView(view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        camera = null;
        try {
            if (cameraId >= 0)
                camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            ScanApi.SCANS_DATA = null;
            ScanApi.SCANS_STATUS = ScanApi.SCANS_ERROR;
            finish();
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = parameters.getPreviewSize();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            for (Camera.Size s : sizes) {
                if (s.width <= MAX_PREVIEW_WIDTH && (size.width > MAX_PREVIEW_WIDTH || s.width * s.height > size.width * size.height))
                    size = s;
            }
            parameters.setPreviewSize(size.width, size.height);
        }
        List<String> flashModes = parameters.getSupportedFlashModes();
        if (flash && flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH))
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(parameters);
        previewWidth = size.width;
        previewHeight = size.height;
        camera.setDisplayOrientation(rotation);
        camera.setPreviewCallback(this);
        decoding = true;
        startPreview();
    }

    @Override
    protected void onPause() {
        decoding = false;
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        ScanApi.scannerActivity = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ScanApi.SCANS_DATA = null;
            ScanApi.SCANS_STATUS = ScanApi.SCANS_CANCEL;
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        holder = null;
        if (camera != null)
            camera.stopPreview();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (!decoding || data == null || SystemClock.uptimeMillis() < resumeAt)
            return;
        int width = previewWidth;
        int height = previewHeight;
        if (data.length < width * height)
            return;
        if (rotation == 90 || rotation == 270) {
            // Portrait screen: turn the luminance plane the way the user sees it.
            byte[] turned = new byte[width * height];
            for (int y = 0; y < height; y++)
                for (int x = 0; x < width; x++)
                    turned[x * height + height - 1 - y] = data[y * width + x];
            data = turned;
            width = previewHeight;
            height = previewWidth;
        }
        Result result;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false))));
        } catch (ReaderException e) {
            return;
        } finally {
            reader.reset();
        }
        ScanApi.SCANS_DATA = result.getText();
        ScanApi.SCANS_STATUS = ScanApi.SCANS_DONE;
        if (multiTime) {
            resumeAt = SystemClock.uptimeMillis() + interval;
        } else {
            decoding = false;
            finish();
        }
    }

    private void startPreview() {
        if (camera == null || holder == null)
            return;
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Degrees the camera image is turned for the screen (the usual camera-orientation rule). */
    private int previewRotation(Camera.CameraInfo info) {
        int degrees = 0;
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
            return (360 - (info.orientation + degrees) % 360) % 360;
        return (info.orientation - degrees + 360) % 360;
    }
}
