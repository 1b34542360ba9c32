/*
 * Drives a legacy android.hardware.Camera preview and passes frames on through a four-slot ring of
 * NV21 matrices. openCamera picks and opens a camera, then applies NV21, a 30 fps range and a
 * preview size. setupPreview tunes vendor parameters, registers one callback buffer, sizes the
 * slot matrices and starts the preview. onPreviewFrame hands each camera buffer to the current
 * slot under the view's monitor and wakes a processing thread. That thread advances the slot index
 * and passes the slot just filled to the inherited a method. Disconnecting sets stopRequested,
 * then notifies and joins that thread before the camera and matrices are released.
 */
package com.symefen.scanview.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;

import com.symefen.codelib.utils.Logger;

import java.util.Arrays;
import java.util.List;

import org.opencv.core.CameraBridgeViewBase;
import org.opencv.core.Mat;
import org.opencv.core.d;
import org.opencv.imgproc.Imgproc;

public class JavaCameraView extends CameraBridgeViewBase implements Camera.PreviewCallback {

    /**
     * Target dimensions for choosing among the supported preview sizes, and the fallback size when
     * the camera reports none.
     */
    private static final int preferredWidth = Logger.PREVIEW_WIDTH;
    private static final int preferredHeight = Logger.PREVIEW_HEIGHT;

    /**
     * Slot that onPreviewFrame fills next; only the processing thread advances it, and only while
     * holding the view's monitor.
     */
    private int frameIndex = 0;
    /**
     * Set by onPreviewFrame and cleared by the processing thread, both under the view's monitor;
     * it signals that a slot holds an unconsumed frame.
     */
    private boolean frameReady = false;
    private boolean connected = false;
    private String exposureValues = null;
    private String hdrValues = null;
    /**
     * Raw ISO value list cached by getISOValues; null when no matching parameter was found.
     */
    private String isoValues = null;

    /**
     * When true, setupPreview applies w as the display orientation without inspecting the front
     * camera's mounting.
     */
    protected boolean fixedOrientation = false;

    protected boolean enabled = true;

    protected float targetWidth = -1;
    protected float targetHeight = -1;
    protected float scaleX = -1;
    protected float scaleY = -1;
    protected int lastWidth = -1;
    protected int lastHeight = -1;


    protected Camera camera;
    protected CameraFrame[] frames;
    protected Rect previewRect;

    /**
     * Set by c() to end the processing loop, which checks it after every wakeup.
     */
    private boolean stopRequested;
    private Mat[] yuvMats;
    private Thread processingThread;
    /**
     * The only buffer queued with the camera; onPreviewFrame re-queues it so that the next frame
     * can be delivered.
     */
    private byte[] callbackBuffer;
    /**
     * Off-screen texture that lets the preview run without a visible surface; it is released
     * together with the camera.
     */
    private SurfaceTexture previewTexture;


    public JavaCameraView(Context context, int cameraId) {
        super(context, cameraId);
    }

    public JavaCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Turns denoise on only when the vendor "denoise-values" list contains "denoise-on".
     * Parameters are written back even when nothing changed, and any failure is only logged.
     */
    private void setDenoise() {
        Camera.Parameters parameters;
        try {
            parameters = this.camera.getParameters();
            if ((parameters.get("denoise-values") != null) && (parameters.get("denoise-values").contains("denoise-on"))) {
                parameters.set("denoise", "denoise-on");
            }
            this.camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Selects center-weighted metering only when the camera's "auto-exposure-values" list offers
     * it; errors are only logged.
     */
    private void setAutoExposure() {
        Camera.Parameters parameters;
        try {
            parameters = this.camera.getParameters();
            if ((parameters.get("auto-exposure-values") != null) && (parameters.get("auto-exposure-values").contains("center-weighted"))) {
                parameters.set("auto-exposure", "center-weighted");
            }
            this.camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Enables auto HDR whenever the key exists at all, without checking the values the camera
     * allows.
     */
    private void setAutoHdr() {
        Camera.Parameters parameters;
        try {
            parameters = this.camera.getParameters();
            if (parameters.get("auto-hdr-enable") != null) {
                parameters.set("auto-hdr-enable", "enable");
            }
            this.camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans the flattened "key=value;key=value" string for the first entry containing both "iso"
     * and "values" and returns the part before "=". For example, "iso-values=auto,100,200" yields
     * "iso-values". Returns null when no entry matches.
     */
    private String getISOValuesParameter() {
        for (String str : this.camera.getParameters().flatten().split(";")) {
            Logger.debug("get " + str);
            if ((str.contains("iso")) && (str.contains("values"))) {
                return str.substring(0, str.indexOf('='));
            }
        }
        return null;
    }

    /**
     * Caches the list for the discovered key in isoValues. When the lookup gives null, isoValues
     * becomes null and a placeholder text is returned instead of a list.
     */
    private String getISOValues() {
        String str = this.getISOValuesParameter();
        this.isoValues = this.camera.getParameters().get(str);
        return this.isoValues == null ? "ISO not supported" : this.isoValues;
    }

    /**
     * Splits the cached comma list, sorts the entries as strings and returns the last entry after
     * sorting; returns null until getISOValues has found a list.
     */
    private String getMinISO() {
        if (this.isoValues == null) {
            return null;
        }
        String[] list = this.isoValues.split(",");
        Arrays.sort(list);
        String minISO = list[list.length - 1];
        Log.i("wxk", "wxk--get minISO Values = " + minISO);
        return minISO;
    }

    protected void setupPreview() {
        try {

            // set denoise
            setDenoise();

            // set auto exposure center
            setAutoExposure();

            // set HDR
            setAutoHdr();

            camera.getParameters();
            Camera.Parameters params = camera.getParameters();
            // m and n take the actual preview width and height, which size the callback buffer and
            // the slot matrices below.
            m = params.getPreviewSize().width;
            n = params.getPreviewSize().height;

            // q is 1.0 only when the layout requests match-parent (-1) in both directions;
            // otherwise it is 0.
            if (getLayoutParams().width == -1 && getLayoutParams().height == -1) {
                q = 1.0f;
            } else {
                q = 0;
            }
            Logger.debug("get image resolution  " + m + " x " + n);
            // With a callback buffer registered, frames arrive only while a buffer is queued, so
            // onPreviewFrame must hand it back each time.
            camera.setPreviewCallbackWithBuffer(this);
            // Size is width × height × bits per pixel / 8. With NV21 (12 bits) at 640×480 this
            // gives 460,800 bytes, one full frame.
            callbackBuffer = new byte[this.m * this.n * ImageFormat.getBitsPerPixel(params.getPreviewFormat()) / 8];
            camera.addCallbackBuffer(callbackBuffer);
            if (this.fixedOrientation) {
                this.camera.setDisplayOrientation(w);
            } else {
                // The loop stops at the first front-facing camera; if there is none, info keeps
                // the last camera's data. A mounting of 270 uses w unchanged, and any other
                // mounting adds 180 degrees modulo 360. For example, w = 90 becomes (90 + 180) %
                // 360 = 270.
                if (s == 98) { // front camera
                    Camera.CameraInfo info = new Camera.CameraInfo();
                    for (int camIdx = 0; camIdx < Camera.getNumberOfCameras(); ++camIdx) {
                        Camera.getCameraInfo(camIdx, info);
                        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                            break;
                        }
                    }
                    if (info.orientation == 90) {
                        camera.setDisplayOrientation((w + 180) % 360);
                    } else if (info.orientation == 270) {
                        camera.setDisplayOrientation((w) % 360);
                    } else {
                        camera.setDisplayOrientation((w + 180) % 360);
                    }
                } else {

                    this.camera.setDisplayOrientation(w);
                }
            }

            getISOValues();
            // Each slot has height × 1.5 rows by width columns, matching NV21's full-size Y plane
            // followed by the half-height interleaved VU plane. At 640×480 that is 720 rows by 640
            // columns.
            yuvMats = new Mat[4];
            yuvMats[0] = new Mat(this.n + this.n / 2, this.m, org.opencv.core.b.a);
            yuvMats[1] = new Mat(this.n + this.n / 2, this.m, org.opencv.core.b.a);
            yuvMats[2] = new Mat(this.n + this.n / 2, this.m, org.opencv.core.b.a);
            yuvMats[3] = new Mat(this.n + this.n / 2, this.m, org.opencv.core.b.a);
            d();
            // frames[i] wraps yuvMats[i], so the processing thread can pass on the wrapper of the
            // slot it has just moved past.
            frames = new CameraFrame[4];
            frames[0] = new CameraFrame(yuvMats[0], this.m, this.n);
            frames[1] = new CameraFrame(yuvMats[1], this.m, this.n);
            frames[2] = new CameraFrame(yuvMats[2], this.m, this.n);
            frames[3] = new CameraFrame(yuvMats[3], this.m, this.n);
            Logger.debug("startPreview");
            this.camera.startPreview();
            // x is set only after startPreview returns, and releaseCamera clears it again.
            x = true;
        } catch (Exception e) {
            // Any failure in setup is only logged, so callers get no signal that the preview may
            // not be running.
            e.printStackTrace();
        }
    }

    /**
     * Chooses a camera from s and configures it. Returns true only when a camera opened and its
     * parameters were applied; on a configuration failure it releases the camera instead.
     */
    protected boolean openCamera(int width, int height) {
        Logger.debug("Initialize java camera");
        boolean result = false;
        synchronized (this) {
            camera = null;
            // With s == -1 it tries the default camera first, then each index in order until one
            // opens.
            if (s == -1) {
                Logger.debug("Trying to open camera with old open()");
                try {
                    camera = Camera.open();
                } catch (Exception e) {
                    Logger.debug("Camera is not available (in use or does not exist): " + e.getLocalizedMessage());
                }
                if (camera == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    boolean connected = false;
                    Logger.debug("get total Cameras = " + Camera.getNumberOfCameras());
                    for (int camIdx = 0; camIdx < Camera.getNumberOfCameras(); ++camIdx) {
                        Logger.debug("Trying to open camera with new open(" + Integer.valueOf(camIdx) + ")");
                        try {
                            camera = Camera.open(camIdx);
                            connected = true;
                        } catch (RuntimeException e) {
                            Logger.debug("Camera #" + camIdx + "failed to open: " + e.getLocalizedMessage());
                        }
                        if (connected) {
                            break;
                        }
                    }
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                // For 99 or 98 the index starts at that value and is replaced by the first back-
                // or front-facing camera. If no camera matches, the index stays at the sentinel
                // and is reported as not found instead of being opened. Any other s is used
                // directly as a camera index. Below GINGERBREAD, any s other than -1 leaves camera
                // null.
                int localCameraIndex = s;
                if (s == 99) { // back camera
                    Logger.info("Trying to open back camera");
                    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                    for (int camIdx = 0; camIdx < Camera.getNumberOfCameras(); ++camIdx) {
                        Camera.getCameraInfo(camIdx, cameraInfo);
                        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                            localCameraIndex = camIdx;
                            break;
                        }
                    }
                } else if (s == 98) { // front camera
                    Logger.info("Trying to open front camera");
                    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                    for (int camIdx = 0; camIdx < Camera.getNumberOfCameras(); ++camIdx) {
                        Camera.getCameraInfo(camIdx, cameraInfo);
                        Logger.debug("Get camerainfo " + cameraInfo.facing);
                        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                            localCameraIndex = camIdx;
                            break;
                        }
                    }
                }
                String errmsg = null;
                if (localCameraIndex == 99) {
                    errmsg = "Back camera not found!";
                } else if (localCameraIndex == 98) {
                    errmsg = "Front camera not found!";
                } else {
                    Logger.info("Trying to open camera with new open(" + Integer.valueOf(localCameraIndex) + ")");
                    try {
                        camera = Camera.open(localCameraIndex);
                    } catch (RuntimeException e) {
                        errmsg = "Camera #" + localCameraIndex + "failed to open: " + e.getLocalizedMessage();
                    }
                }
                if (errmsg != null) {
                    Logger.debug(errmsg);
                }
            }
            if (camera == null) {
                Log.e("JavaCameraView", "Camera open failed ");
            } else {
                Logger.info("Camera open success ");
                try {
                    // From API 11 the preview goes into an off-screen SurfaceTexture, so frames
                    // keep flowing without a visible surface; the surface holder is attached only
                    // when v is true.
                    if (Build.VERSION.SDK_INT >= 11) {
                        previewTexture = new SurfaceTexture(10);
                        camera.setPreviewTexture(previewTexture);
                        if (v) {
                            camera.setPreviewDisplay(getHolder());
                        }
                    } else
                        camera.setPreviewDisplay(null);

                    /* Now set camera parameters */
                    Camera.Parameters params = camera.getParameters();
                    List<Camera.Size> sizes = null;
                    Logger.info("getSupportedPreviewSizes()");
                    sizes = params.getSupportedPreviewSizes();
                    List<int[]> listFps = params.getSupportedPreviewFpsRange();
                    Logger.info("get fps count "+ listFps.size());
                    // Every range whose lower or upper bound is 30 fps (values are in thousandths)
                    // is applied in turn, so the last matching range in the list wins. For
                    // example, [15000,30000] followed by [30000,30000] ends with 30000–30000.
                    for (int[] fr : listFps) {
                        Logger.info("get fps max: " + fr[1] / 1000 + " min: " + fr[0] / 1000);
                        if(fr[0]/1000 == 30){
                            params.setPreviewFpsRange(fr[0],fr[1]);
                            Logger.info("set fps to  " + fr[0] + " to " + fr[1]);
                        } else if(fr[1]/1000 == 30){
                            params.setPreviewFpsRange(fr[0],fr[1]);
                            Logger.info("set fps to  " + fr[0] + " to " + fr[1]);
                        }
                    }

                    Logger.info("set fps to  " + listFps.get(listFps.size()-1)[1] + " to " + listFps.get(listFps.size()-1)[0]);

                    if (sizes != null) {
                        a(sizes, new SizeAccessor(), preferredWidth, preferredHeight);
                    }
                    // Falls back to the preferred dimensions when the camera reports no supported
                    // sizes.
                    final d frameSize = sizes != null ? a(sizes, new SizeAccessor(), preferredWidth, preferredHeight) : new d(preferredWidth, preferredHeight);

                    // The callback buffer and slot sizes in setupPreview depend on this format,
                    // and the slot height of 1.5 × rows assumes the NV21 layout.
                    params.setPreviewFormat(ImageFormat.NV21);
                    Logger.debug("Set preview size to " + Integer.valueOf((int)frameSize.a) + "x" + Integer.valueOf((int)frameSize.b));
                    params.setPreviewSize((int) frameSize.a, (int) frameSize.b);
                    camera.setParameters(params);
                    Logger.debug("camera connected ");
                    result = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Releasing here keeps a half-configured camera from staying open while result
                    // is still false.
                    releaseCamera();
                }
            }
        }
        return result;
    }

    /**
     * Runs under the view's monitor so it cannot overlap onPreviewFrame's hand-off. It stops and
     * releases the camera and the texture, then calls g on every slot matrix and release on every
     * frame wrapper.
     */
    protected void releaseCamera() {
        Logger.debug("release camera");
        synchronized (this) {
            if (camera != null) {
                camera.stopPreview();
                x = false;
                camera.setPreviewCallback(null);
                camera.release();
            }
            if (previewTexture != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                previewTexture.release();
                previewTexture = null;
            }
            camera = null;
            if (yuvMats != null) {
                yuvMats[0].g();
                yuvMats[1].g();
                yuvMats[2].g();
                yuvMats[3].g();
            }
            if (frames != null) {
                frames[0].release();
                frames[1].release();
                frames[2].release();
                frames[3].release();
            }
        }
        Logger.debug("release camera done");
    }

    /**
     * Returns false without starting a thread when no camera could be opened. On success,
     * frameReady is cleared before the thread starts, so the thread waits for a fresh frame.
     */
    @Override
    protected boolean b(int width, int height) {
        /* 1. We need to instantiate camera
         * 2. We need to start thread which will be getting frames
         */
        Logger.info("Connecting to camera");
        if (!openCamera(width, height)) {
            return false;
        }
        frameReady = false;


        Logger.info("Starting processing thread");    // 启动帧处理线程
        stopRequested = false;
        processingThread = new Thread(new ProcessingThread());
        processingThread.start();

        return true;
    }

    /**
     * Order matters: the flag plus notify wake a thread blocked in wait, and join waits for it to
     * leave its loop. Only after that is the camera released, so the thread is finished before the
     * matrices are torn down.
     */
    @Override
    protected void c() {
        Logger.info("Disconnecting from camera");
        try {
            stopRequested = true;
            Logger.info("Notify thread");
            synchronized (this) {
                this.notify();
            }
            Logger.info("Wating for thread");
            if (processingThread != null)
                processingThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            processingThread = null;
        }

        /* Now release camera */
        releaseCamera();

        frameReady = false;
    }

    /**
     * Hands the buffer to the slot at frameIndex and signals the thread while holding the monitor.
     * If frames arrive faster than the thread consumes them, the same slot is reused until the
     * thread advances frameIndex.
     */
    @Override
    public void onPreviewFrame(byte[] frame, Camera arg1) {
        synchronized (this) {
            yuvMats[frameIndex].a(0, 0, frame);
            frameReady = true;
            this.notify();
        }
        // Re-queues the single buffer so the camera can deliver the next frame; this is skipped
        // once releaseCamera has set camera to null.
        if (camera != null)
            camera.addCallbackBuffer(frame);
    }

    /**
     * Waits on the view's monitor until a frame is ready or a stop is requested, and advances
     * frameIndex around 0–3. It then passes the wrapper of the slot just filled to a, outside the
     * lock. For example, a frame placed in slot 2 moves frameIndex to 3, so frames[2] is passed on
     * while the camera fills slot 3.
     */
    private class ProcessingThread implements Runnable {
        @Override
        public void run() {
            do {
                boolean hasFrame = false;
                synchronized (JavaCameraView.this) {
                    try {

                        // The loop re-checks both flags after every wakeup; an interrupt is only
                        // logged, and the flags decide what happens next.
                        while (!frameReady && !stopRequested) {
                            JavaCameraView.this.wait();

                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (frameReady) {
                        if (frameIndex < 3) {
                            frameIndex++;
                        } else {
                            frameIndex = 0;
                        }
                        frameReady = false;
                        hasFrame = true;
                    }
                }

                if (!stopRequested && hasFrame) {

                    // Each branch maps the new index back to the previous slot (1→0, 2→1, 3→2,
                    // 0→3) and passes that slot on only when d() on its matrix is false.
                    if (!yuvMats[0].d() && frameIndex == 1) {
                        a(frames[0]);
                    } else if (frameIndex == 2 && !yuvMats[1].d()) {
                        a(frames[1]);
                    } else if (frameIndex == 3 && !yuvMats[2].d()) {
                        a(frames[2]);
                    } else if (frameIndex == 0 && !yuvMats[3].d()) {
                        a(frames[3]);
                    }

                }
            } while (!stopRequested);
            Logger.info("Finish processing thread");
        }
    }

    /**
     * Pairs one slot matrix with the frame size. b fills this wrapper's own grayFrame from the
     * slot through Imgproc.a and returns it. That matrix is created once and reused, so each call
     * overwrites the previous result.
     */
    private class CameraFrame implements CvCameraViewFrame {
        @Override
        public Mat a() {
            return yuvFrame.a(0, height, 0, width);
        }

        public CameraFrame(Mat Yuv420sp, int width, int height) {
            super();
            this.width = width;
            this.height = height;
            yuvFrame = Yuv420sp;
            grayFrame = new Mat();
        }

        /**
         * Only calls g on grayFrame; the slot matrix itself is handled in releaseCamera.
         */
        public void release() {
            grayFrame.g();
        }

        private Mat yuvFrame;
        private Mat grayFrame;
        private int width;
        private int height;

        @Override
        public Mat b() {
            Imgproc.a(yuvFrame, grayFrame, 96, 4);
            return grayFrame;
        }

    }

    /**
     * Supplies width and height from Camera.Size objects to the size selection a(...) in
     * openCamera; passing any other object type throws ClassCastException.
     */
    public static class SizeAccessor implements CameraBridgeViewBase.b {
        @Override
        public int a(Object obj) {
            return ((Camera.Size) obj).width;
        }

        @Override
        public int b(Object obj) {
            return ((Camera.Size) obj).height;
        }
    }
}
