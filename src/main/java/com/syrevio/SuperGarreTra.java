/*
 * Streams preview frames from an Android camera, through the legacy android.hardware.Camera API,
 * into a barcode decoder and passes each successful result to a registered callback. A
 * process-wide singleton owns several HandlerThreads, and each has one job: one opens and releases
 * the camera, one decodes frames, one watches how long a decode runs and calls Decoder.destroy
 * when it overruns, one writes preview bitmaps, and one measures brightness to switch on the
 * torch. The public config and control methods check through sharedObject that the instance is
 * still live, then delegate to Camera1. A ConditionVariable makes a camera open wait until a
 * pending release finishes, and a CountDownLatch lets a caller wait for an open that runs on the
 * camera thread. The decode callback must be set before a decode can succeed, and preview only
 * starts once the surface exists or setPreviewOn(false) has marked it as ready.
 */
package com.syrevio;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.BrightUtil;
import com.SuperLead;
import com.SymbologyData;
import com.dalreto.DeviceUtils;
import com.dalreto.LicenseActivator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SuperGarreTra {
    /**
     * The singleton instance. closeInstance nulls it, so sharedObject rejects later calls on the
     * old object and getInstance then builds a new one.
     */
    private static SuperGarreTra decoderLibrary;
    /**
     * Milliseconds openCamera2 blocks on mConditionVariable while a release is pending; when the
     * wait times out it goes on to open anyway.
     */
    private long timeOutWaitingClose = 5000L;
    /**
     * Milliseconds openCamera2 waits for the camera thread to finish opening; after that it
     * reports whatever state exists at that moment.
     */
    private long timeOutWaitingOpen = 1500L;
    private long timeOutWaitingFor1920x1080 = 100L;
    private long timeOutWaitingForOtherResolution = 50L;

    private SuperGarreTraCallback previewFrameCallBack;
    private Resolution mResolution;
    /**
     * Created open, so the first openCamera2 passes straight through. releaseCamera2 closes it
     * while a release is in flight, and the release opens it again once the camera is null.
     */
    private ConditionVariable mConditionVariable;
    private CameraType mCameraType;
    private CameraManager2 cameraManagerInterface;
    /**
     * cameraPreviewOn records that preview was requested, and mPreviewStarted that
     * Camera.startPreview actually ran. preview routes frames into surfaceTexture, and syncOn
     * chooses between synchronous and posted stop and release.
     */
    private boolean cameraPreviewOn, torchOn, preview, syncOn, mPreviewStarted;
    /**
     * Bound to the main looper; stopBackgroundThread posts the camera thread's quit through it.
     */
    private Handler mBackgroundHandler;
    private Handler mDecodeBackgroundHandler;
    private Handler mCameraBackgroundHandler;
    private Handler mTimeOutBackgroundHandler;
    private Handler mImageBackgroundHandler;
    private Handler mRequestLayoutHandler;
    private Handler mBrightBackgroundHandler;
    private SurfaceHolder surfaceHolder;

    private HandlerThread mCameraBackgroundThread;
    private HandlerThread mDecodeBackgroundThread;
    private HandlerThread mTimeOutBackgroudThread;
    private HandlerThread mImageBackgroundThread;
    private HandlerThread mBrightBackgroundThread;
    /**
     * Delay in milliseconds between one autofocus completing and the next autoFocus request.
     */
    private long circleAutoFocusTime = 500L;
    /**
     * Per-frame decode budget in milliseconds. TimeoutRunnable calls Decoder.destroy once its wait
     * reaches this value, and configTimeoutForDecodeOneFrame keeps it at 30 or above.
     */
    private long timeOutForkill = 500L;
    private long openCameraTime = 0L;
    private Context cxt;
    private Focus mFocusMode;
    private SurfaceTexture surfaceTexture;
    private int cameraId;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the singleton, so that
     * thread must have a Looper; the autofocus cycle runs there.
     */
    private Handler autoFocusHandler;
    private BrightUtil brightUtil = null;
    private boolean isNeedBright = false;
    /**
     * A brightness reading at or below this value counts as a dark frame.
     */
    private int maxThreshold = 50;
    /**
     * Holds the run of consecutive dark readings. BrightnessRunnable clears it on any brighter
     * frame and when the torch is switched on.
     */
    private List<Integer> queueList = new ArrayList<>();
    /**
     * How many consecutive dark readings must be queued before the next dark frame turns the torch
     * on.
     */
    private int meetFixedCountToTurnOnLight = 12;
    private boolean mSurfaceCreated;
    private PreviewSaveMode saveMode;
    private Object obj = new Object();


    private SuperGarreTra(Context ctx) {
        this.cxt = ctx;
        syncOn = false;
        mResolution = SuperGarreTra.Resolution.Resolution_640x480;
        mConditionVariable = new ConditionVariable(true);
        mCameraType = SuperGarreTra.CameraType.Camera0;
        cameraPreviewOn = false;
        mPreviewStarted = false;
        torchOn = false;
        preview = false;
        mFocusMode = SuperGarreTra.Focus.Focus_Normal;
        brightUtil = new BrightUtil();
        // Offscreen texture that receives preview frames when the preview flag is set, so the
        // camera can stream without a visible SurfaceView.
        surfaceTexture = new SurfaceTexture(10);
        mBackgroundHandler = new Handler(Looper.getMainLooper());
        mRequestLayoutHandler = new Handler(Looper.getMainLooper());
        autoFocusHandler = new Handler();
        // Worker threads are started before Camera1 is built, so their handlers exist before any
        // frame or open request is posted.
        startBackgroundThread();
        startTimeoutThread();
        startImageThread();
        startBrightThread();
        cameraManagerInterface = new Camera1();
        saveMode = PreviewSaveMode.NOTSAVE;
    }

    /**
     * Builds the instance on the first call. Later calls return the same object and ignore their
     * context, so the first context is kept until closeInstance.
     */
    public static SuperGarreTra getInstance(Context cxt) {
        if (decoderLibrary == null) {
            decoderLibrary = new SuperGarreTra(cxt);
        }

        return decoderLibrary;
    }

    /**
     * SAVELASTBMP and SAVEALLPREVIEWBMP save every frame that passes the decode gate;
     * SAVEDECODESUCCESSLASTBMP and SAVEALLDECODESUCCESSFULBMP save only frames that decoded.
     */
    public void configPreviewSaveMode(PreviewSaveMode mode) {
        this.saveMode = mode;
    }

    public enum LicenseStatusCode {
        LicenseStatus_VerifyFailed, LicenseStatus_ResponseMsgIsEmpty, LicenseStatus_ResponseDataIsEmpty, LicenseStatus_RequestJsonFailed, LicenseStatus_ResponseIsEmpty, LicenseStatus_EncodingException, LicenseStatus_IOException, LicenseStatus_JSONException, LicenseStatus_OtherException, LicenseStatus_LicenseValid;
        /**
         * Cached copy of the constants. Enum values() returns a new array on each call, and
         * callers can index this one by ordinal without that cost.
         */
        public static final LicenseStatusCode[] values = values();
    }

    /**
     * Runs LicenseActivator on an AsyncTask, which reports through the callback. While a previous
     * activation is still running _scanTask is non-null, so this call is ignored and its callback
     * is never invoked.
     */
    public static void onlineActivation(final String arg1, final String arg2, final SuperDecoderLicenseCallback callback) {
        if (_scanTask == null) {
            _scanTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void ... value) {
                    (new LicenseActivator()).activateLicense(arg1, arg2, callback);
                    return null;
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected void onPostExecute(Void v) {
                    super.onPostExecute(v);
                    // Clearing the task when it finishes or is cancelled allows the next
                    // onlineActivation to start a new one.
                    _scanTask = null;
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    _scanTask = null;
                }
            };
            _scanTask.execute(new Void[0]);
        }

    }

    public interface SuperDecoderLicenseCallback {
        void licenseStatusCallback(LicenseStatusCode code, String extend);
    }


    /**
     * Checks the signature against three device-id variants, indexes 0, 1 and 2, and returns true
     * on the first match. Any exception, including an unsupported charset, is logged and yields
     * false.
     */
    public static boolean loadSignature(Context ctx, String signature) {
        new SuperLead();
        boolean isValid = false;

        try {
            if (SuperLead.checkLocalSignature(DeviceUtils.getUniqueId(ctx, "/mnt/sdcard/SuperDecode"), DeviceUtils.getDeviceId(ctx, 0), new String(DeviceUtils.keyBytes, "utf-8"), signature, true, "/mnt/sdcard/SuperDecode")
                    || SuperLead.checkLocalSignature(DeviceUtils.getUniqueId(ctx, "/mnt/sdcard/SuperDecode"), DeviceUtils.getDeviceId(ctx, 1), new String(DeviceUtils.keyBytes, "utf-8"), signature, true, "/mnt/sdcard/SuperDecode")
                    || SuperLead.checkLocalSignature(DeviceUtils.getUniqueId(ctx, "/mnt/sdcard/SuperDecode"), DeviceUtils.getDeviceId(ctx, 2), new String(DeviceUtils.keyBytes, "utf-8"), signature, true, "/mnt/sdcard/SuperDecode")) {
                isValid = true;
            }
        } catch (Exception ex) {
            Logger.logDebug("SDL", "Exception:" + ex);
        }

        return isValid;
    }

    /**
     * Maps the enum to pixel dimensions. Because PreviewSize stores its fields statically,
     * building the result also overwrites PreviewSize.width and PreviewSize.height, which
     * setPreviewResolution reads next. Every enum value has a case, and the default returns 0x0.
     */
    private SuperGarreTra.PreviewSize setResolution(SuperGarreTra.Resolution r) {
        switch (r) {
            case Resolution_1280x960:
                return new SuperGarreTra.PreviewSize(1280, 960);
            case Resolution_1280x800:
                return new SuperGarreTra.PreviewSize(1280, 800);
            case Resolution_1280x720:
                return new SuperGarreTra.PreviewSize(1280, 720);
            case Resolution_640x480:
                return new SuperGarreTra.PreviewSize(640, 480);
            case Resolution_1920x1080:
                return new SuperGarreTra.PreviewSize(1920, 1080);
            default:
                Logger.logError("DL", "Unknown value for resolution:" + r);
                return new SuperGarreTra.PreviewSize(0, 0);
        }
    }


    /**
     * Holds width and height as static fields, so every instance and every reader of
     * PreviewSize.width or PreviewSize.height sees the dimensions of the most recent construction.
     * Frame-processing runnables take their dimensions from these statics.
     */
    public static class PreviewSize {
        public static int width;
        public static int height;

        public PreviewSize(int w, int h) {
            width = w;
            height = h;
        }

        @Override
        public String toString() {
            return width + "x" + height;
        }

        @Override
        public boolean equals(Object o) {
            return o != null && o instanceof PreviewSize && width == width && height == height;
        }
    }


    public enum CameraType {
        /**
         * The number is the camera index given to Camera.open and compared against
         * Camera.getNumberOfCameras.
         */
        Camera0(0), Camera1(1), Camera2(2), Camera3(3), Camera4(4);
        private int mVal;

        CameraType(int mVal) {
            this.mVal = mVal;
        }

        public int getVal() {
            return this.mVal;
        }
    }

    public enum Focus {
        Focus_Normal, Focus_Fix_Normal, Focus_Far, Focus_Fix_Far;
    }

    public enum Resolution {
        Resolution_1920x1080, Resolution_1280x720, Resolution_640x480, Resolution_1280x800, Resolution_1280x960;
    }


    public interface SuperGarreTraCallback {
        void receivedDecodedData(SymbologyData symbologyData);
    }


    /**
     * Runs sharedObject first, so a second close throws IllegalStateException. It then shuts the
     * camera down and drops the singleton before stopping threads: the camera thread quits through
     * a post to the main looper, and the timeout, decode, image and brightness threads quit
     * directly.
     */
    public void closeInstance() {
        Logger.logError("SDL", "closeSharedObject()");
        sharedObject();
        closeCamera();
        decoderLibrary = null;

        stopBackgroundThread();

        if (mTimeOutBackgroudThread != null) {
            mTimeOutBackgroudThread.quit();
            mTimeOutBackgroudThread = null;
            mTimeOutBackgroundHandler = null;
        }

        if (mDecodeBackgroundThread != null) {
            mDecodeBackgroundThread.quit();
            mDecodeBackgroundThread = null;
        }

        if (mImageBackgroundThread != null) {
            mImageBackgroundThread.quit();
            mImageBackgroundThread = null;
        }

        if (mBrightBackgroundThread != null) {
            mBrightBackgroundThread.quit();
            mBrightBackgroundThread = null;
        }

    }

    /**
     * The stored flags are the inverse of the argument. Passing false sets both preview and
     * mSurfaceCreated, so startCameraPreview2 feeds surfaceTexture and calls startPreview without
     * waiting for a SurfaceView. Passing true clears both, so preview waits for CameraPreview's
     * surfaceCreated.
     */
    public void setPreviewOn(boolean b) {
        preview = !b;
        mSurfaceCreated = !b;
    }


    /**
     * The camera operations the outer class delegates to; Camera1 is the implementation built in
     * the constructor.
     */
    private interface CameraManager2 {
        View getPreview();

        void startCameraPreview2();

        int getMaxZoom2();

        void setZoom(int zoom);

        void setExposure(int exposure);

        void stopCameraPreview2(boolean synchronous);

        void scheduleAutoFocus();

        void startDecoding2();

        void stopDecoding2();

        boolean setCameraType2(CameraType cameraType);

        void setPreviewResolution(Resolution resolution);

        void releaseCamera2(boolean synchronous);

        boolean openCamera2();

        Camera getCamera();

        void setCameraParameter(String key, String value);

        void setTorchOn(boolean on);
    }

    /**
     * Controls one android.hardware.Camera and receives its preview frames. It gates frames into
     * the decode, brightness and save threads, and cycles autofocus through AutoFocusListener.
     */
    public class Camera1 implements Camera.PreviewCallback, CameraManager2 {
        private Camera camera;
        private List supportedFocusModes;
        private boolean initialized = true;
        private CameraPreview preview;
        /**
         * Set in openCameraSynchronous2 and used by getDisplayOrientation. It stays 0 until the
         * first open.
         */
        private int cameraId;
        private int counter = 0;
        /**
         * Serializes open, start-preview, stop-preview, release and focus-mode changes that touch
         * the camera field.
         */
        private final Object cameraLock = new Object();
        /**
         * Monitor shared by decodeFrame and TimeoutRunnable. It guards decodeFinished and is
         * notified when a decode ends, so the watchdog can stop waiting early.
         */
        private final Object previewLock = new Object();
        private List supportedFlashModes = null;
        /**
         * Each autofocus completion passes through this listener, which schedules the next focus
         * cycle.
         */
        Camera.AutoFocusCallback autoFocusCallback = new AutoFocusListener(SuperGarreTra.this, this);
        private boolean autoFocusing = false;
        /**
         * The gate read by onPreviewFrame and queueDecode. Frames that arrive while it is false
         * are dropped, not buffered.
         */
        private boolean decodingEnabled = false;
        private volatile boolean isDecoding = false;
        /**
         * False only while Decoder.decodeImage runs; read under previewLock by the watchdog.
         */
        private boolean decodeFinished = true;

        private Camera1() {
        }

        /**
         * Creates the SurfaceView lazily. Constructing it registers the surface callbacks and sets
         * the shared surfaceHolder.
         */
        @Override
        public View getPreview() {
            if (preview == null) {
                preview = new CameraPreview(cxt);
            }
            return preview;
        }


        @Override
        public void scheduleAutoFocus() {
            // Posted on autoFocusHandler after circleAutoFocusTime. onAutoFocus leads back here,
            // so focusing repeats for as long as startAutoFocus2's conditions hold.
            autoFocusHandler.postDelayed(new AutoFocusRunnable(this), circleAutoFocusTime);
        }

        @Override
        public void setTorchOn(boolean on) {
            applyTorch(on);
        }

        /**
         * With no camera open, it opens the ConditionVariable so that any blocked openCamera2
         * continues. block(1) returns false while another release holds the variable closed, and
         * the call then does nothing. Example: stopCameraPreview2 already releases the camera, so
         * the extra release in closeCamera finds either a null camera or a pending release.
         */
        @Override
        public void releaseCamera2(boolean synchronous) {
            Logger.logError("SDL.Camera1", "releaseCamera(synchronous " + synchronous + ")");
            if (camera == null) {
                Logger.logError("SDL.Camera1", "releaseCamera(): camera already closed");
                mConditionVariable.open();
            } else if (!mConditionVariable.block(1L)) {
                Logger.logError("SDL.Camera1", "releaseCamera(): releaseCamera() already pending");
            } else {
                // Closing here, before the release runs, makes openCamera2 wait rather than race
                // with a release posted to the camera thread.
                mConditionVariable.close();
                if (synchronous) {
                    releaseCameraSynchronous2();
                } else {
                    cameraBackgroundHandler(new ReleaseCameraRunnable(this));
                }

            }
        }

        @Override
        public void setCameraParameter(String key, String value) {
            Logger.logError("SDL.Camera1", "setCameraParam(" + key + "," + value + ")");
            if (camera != null) {
                try {
                    Camera.Parameters parameters = camera.getParameters();
                    parameters.set(key, value);
                    camera.setParameters(parameters);
                } catch (RuntimeException ex) {
                    Log.e("SDL.Camera1", "Could not set camera parameters " + key + "," + value + ":" + ex);
                }
            }
        }

        @Override
        public Camera getCamera() {
            return camera == null ? null : camera;
        }

        /**
         * Stops preview first, then detaches the frame callback and releases the camera under
         * cameraLock. The ConditionVariable reopens only after camera is null, so a waiting
         * openCamera2 sees the release completed.
         */
        public void releaseCameraSynchronous2() {
            Logger.logError("SDL.Camera1", "releaseCameraSynchronous()");

            try {
                stopCameraPreviewSynchronous2();
                synchronized (cameraLock) {
                    if (camera == null) {
                        Logger.logError("SDL.Camera1", "releaseCamera(): camera already closed");
                        mConditionVariable.open();
                        return;
                    }

                    mConditionVariable.close();
                    Logger.logError("SDL.Camera1", "mCamera.setPreviewCallback(null)");
                    camera.setPreviewCallback((Camera.PreviewCallback) null);
                    Logger.logError("SDL.Camera1", "mCamera.release()");
                    camera.release();
                    camera = null;
                    mConditionVariable.open();
                }
            } catch (Exception ex) {
                Logger.logError("SDL.Camera1", "Error in releaseCameraSynchronous(): " + ex);
            }

        }

        /**
         * True only when the index is in the range 0 to getNumberOfCameras minus 1. Example: with
         * two cameras, Camera1 gives true and Camera2 gives false.
         */
        public boolean isCameraAvailable(SuperGarreTra.CameraType cameraType) {
            int total = Camera.getNumberOfCameras();
            int v = cameraType.getVal();

            for (int i = 0; i < total; ++i) {
                if (i == v) {
                    return true;
                }
            }

            return false;
        }

        @Override
        public boolean setCameraType2(CameraType cameraType) {
            Logger.logError("SDL", "setCameraType(" + cameraType.getVal() + ")");
            if (!isCameraAvailable(cameraType)) {
                return false;
            } else if (mCameraType == cameraType) {
                mCameraType = cameraType;
                return true;
            } else {
                // Captured before stopping, because stopCameraPreview2 clears cameraPreviewOn and
                // mPreviewStarted.
                boolean wasOn = cameraPreviewOn || mPreviewStarted;
                boolean wasOpen = camera != null;
                if (wasOpen) {
                    stopCameraPreview2(true);
                    releaseCamera2(true);
                }

                mCameraType = cameraType;
                // The cached mode lists belong to the old camera; openCameraSynchronous2 fills
                // them again for the new one.
                supportedFocusModes = null;
                supportedFlashModes = null;
                if (wasOpen) {
                    if (!openCamera2()) {
                        return false;
                    }

                    if (wasOn) {
                        startCameraPreview2();
                    }
                }

                return true;
            }
        }

        @Override
        public void stopCameraPreview2(boolean synchronous) {
            Logger.logError("SDL.Camera1", "stopCameraPreview(synchronous " + synchronous + ")");
            cameraPreviewOn = false;
            if (camera != null && mPreviewStarted) {
                // The torch goes off before preview stops, and mPreviewStarted is cleared before
                // the stop runs, so a repeat call takes the already-stopped branch.
                applyTorch(false);
                mPreviewStarted = false;
                camera.cancelAutoFocus();
                Logger.logError("SDL.Camera1", "cancelled auto focus");

                try {
                    if (synchronous) {
                        stopCameraPreviewSynchronous2();
                    } else {
                        // In asynchronous mode, the stop and the release posted next run in order
                        // on the same camera thread.
                        cameraBackgroundHandler(new StopPreviewRunnable(this));
                    }
                } catch (Exception ex) {
                    Logger.logError("SDL.Camera1", "Error in stopCameraPreview(): " + ex);
                }

                releaseCamera2(synchronous);
            } else {
                Logger.logError("SDL.Camera1", "stopCameraPreview(): Preview is already stopped");
            }

        }

        /**
         * Detaches the frame callback before stopPreview so no frame is delivered during shutdown.
         * Exceptions are logged, not thrown.
         */
        public void stopCameraPreviewSynchronous2() {
            Logger.logError("SDL.Camera1", "stopCameraPreviewSynchronous()");

            try {
                synchronized (cameraLock) {
                    if (camera == null) {
                        Logger.logError("SDL.Camera1", "stopCameraPreviewSynchronous(): mCamera is null!");
                    } else {
                        Logger.logError("SDL.Camera1", "mCamera.setPreviewCallback(null)");
                        camera.setPreviewCallback((Camera.PreviewCallback) null);
                        Logger.logError("SDL.Camera1", "mCamera.stopPreview()");
                        camera.stopPreview();
                        autoFocusing = false;
                        isDecoding = false;
                    }
                }
            } catch (Exception ex) {
                Logger.logErrorWithCause("SDL.Camera1", "Error in stopCameraPreviewSynchronous():", ex);
            }

        }

        @Override
        public void startCameraPreview2() {
            Logger.logError("SDL.Camera1", "startCameraPreview()");
            cameraPreviewOn = true;
            isDecoding = false;
            if (mPreviewStarted) {
                Logger.logError("SDL.Camera1", "startCameraPreview() preview already started");
            } else {
                try {
                    // openCamera2 can block for up to timeOutWaitingClose plus timeOutWaitingOpen;
                    // if it fails, cameraPreviewOn stays true so a later surfaceCreated tries
                    // again.
                    if (!openCamera2()) {
                        return;
                    }

                    synchronized (cameraLock) {
                        Logger.logError("SDL.Camera1", "mHolder " + surfaceHolder);
                        Logger.logError("SDL.Camera1", "mSurfaceCreated" + mSurfaceCreated);
                        if (surfaceHolder != null && mSurfaceCreated) {
                            Logger.logError("SDL.Camera1", "mCamera.setPreviewDisplay(mHolder)");
                            camera.setPreviewDisplay(surfaceHolder);
                        }

                        int orientation = getDisplayOrientation();
                        Logger.logError("SDL.Camera1", "mCamera.setDisplayOrientation(" + orientation + ")");
                        if (SuperGarreTra.this.preview) {
                            camera.setPreviewTexture(surfaceTexture);
                        }

                        //设置预览的图片可以旋转角度
                        camera.setDisplayOrientation(orientation);
                        if (mSurfaceCreated) {
                            Logger.logError("SDL.Camera1", "mCamera.startPreview()");
                            camera.startPreview();
                            mPreviewStarted = true;
                            // The stored torch and focus settings are applied again each time
                            // preview starts, because the camera may have been opened again since
                            // they were set.
                            applyTorch(torchOn);
                            setFocusMode2(mFocusMode);
                        }
                    }
                } catch (Exception ex) {
                    Logger.logError("SDL.Camera1", "Exception: " + ex);
                }

            }
        }

        /**
         * Returns null on any failure, including a camera that is not open, so startAutoFocus2
         * then skips focusing.
         */
        private String getFocusMode2() {
            try {
                return camera.getParameters().getFocusMode();
            } catch (Exception ex) {
                return null;
            }
        }

        /**
         * Only the "auto" mode needs explicit autoFocus calls, since the continuous modes focus by
         * themselves. The cycle is autoFocus, then onAutoFocus, circleAutoFocus, scheduleAutoFocus
         * and AutoFocusRunnable back to here; it ends once preview stops or another mode is
         * active.
         */
        public void startAutoFocus2() {
            Logger.logError("SDL.Camera1", "startAutoFocus() mCamera=" + camera + " mFocusMode=" + mFocusMode + " mPreviewStarted=" + mPreviewStarted);
            if (camera != null && "auto".equals(this.getFocusMode2()) && mPreviewStarted) {
                try {
                    Logger.logError("SDL.Camera1", "mCamera.autoFocus(autoFocusCallBack)");
                    camera.autoFocus(autoFocusCallback);
                    autoFocusing = true;
                } catch (Exception ex) {
                    Logger.logError("SDL.Camera1", "mCamera.autoFocus(autoFocusCallback): " + ex);
                }
            } else {
                Logger.logError("SDL.Camera1", "Skipping mCamera.autoFocus(autoFocusCallback)");
            }

        }

        @Override
        public void setZoom(int value) {
            Logger.logError("SDL.Camera1", "setZoomValue(" + value + ")");
            if (camera != null) {
                try {
                    Camera.Parameters parameters = camera.getParameters();
                    if (parameters.isZoomSupported()) {
                        parameters.setZoom(value);
                    }

                    camera.setParameters(parameters);
                } catch (RuntimeException ex) {
                    Logger.logError("SDL.Camera1", "Could not set zoom value to " + value + ":" + ex);
                }
            }

        }

        @Override
        public void setExposure(int value) {
            Logger.logError("SDL.Camera1", "setZoomValue(" + value + ")");
            if (camera != null) {
                try {
                    Camera.Parameters parameters = camera.getParameters();
                    parameters.setExposureCompensation(value);
                    camera.setParameters(parameters);
                } catch (RuntimeException ex) {
                    Logger.logError("SDL.Camera1", "Could not set zoom value to " + value + ":" + ex);
                }
            }

        }

        @Override
        public int getMaxZoom2() {
            Logger.logError("SDL.Camera1", "getMaxZoom()");
            int iret = 0;
            if (camera != null) {
                try {
                    Camera.Parameters parameters = camera.getParameters();
                    iret = parameters.getMaxZoom();
                } catch (RuntimeException ex) {
                    Logger.logError("SDL.Camera1", "Could not get max zoom value to 0:" + ex);
                }
            }

            return iret;
        }

        @Override
        public void startDecoding2() {
            decodingEnabled = true;
        }

        @Override
        public void stopDecoding2() {
            decodingEnabled = false;
        }

        /**
         * Sets the mode and then starts an autofocus attempt. Any exception, such as an
         * unsupported mode or a null camera, returns false so the caller can try the next mode.
         */
        private boolean applyFocusMode(String mode) {
            try {
                synchronized (cameraLock) {
                    Camera.Parameters parameters = camera.getParameters();
                    parameters.setFocusMode(mode);
                    camera.setParameters(parameters);
                    startAutoFocus2();
                    return true;
                }
            } catch (Exception ex) {
                return false;
            }
        }

        /**
         * Opens the camera if needed. Only Focus_Normal has handling: it tries auto, then
         * continuous-picture, then continuous-video, and the first one that applies is recorded in
         * mFocusMode. If none applies, or the value is another Focus, control reaches default and
         * returns false.
         */
        public boolean setFocusMode2(Focus focus) {
            Logger.logError("SDL.Camera1", "setFocus(" + focus + ")");
            if (!cameraManagerInterface.openCamera2()) {
                return false;
            } else {
                try {
                    boolean applied;
                    switch (focus) {
                        case Focus_Normal:
                            Logger.logError("SDL.Camera1", "setFocusMode(FOCUS_MODE_AUTO)");
                            if (supportedFocusModes.contains("auto")) {
                                Logger.logError("SDL.Camera1", "setFocusMode(FOCUS_MODE_AUTO)");
                                applied = applyFocusMode("auto");
                                if (applied) {
                                    mFocusMode = focus;
                                    return true;
                                }
                            }

                            if (supportedFocusModes.contains("continuous-picture")) {
                                Logger.logError("SDL.Camera1", "setFocusMode(FOCUS_MODE_CONTINUOUS_PICTURE)");
                                applied = applyFocusMode("continuous-picture");
                                if (applied) {
                                    mFocusMode = focus;
                                    return true;
                                }
                            }

                            if (supportedFocusModes.contains("continuous-video")) {
                                Logger.logError("SDL.Camera1", "setFocusMode(FOCUS_MODE_CONTINUOUS_VIDEO)");
                                applied = applyFocusMode("continuous-video");
                                if (applied) {
                                    mFocusMode = focus;
                                    return true;
                                }
                            }
                        default:
                            return false;
                    }
                } catch (Exception ex) {
                    Logger.logError("DL.Camera1", "setFocus(" + ex + ")");
                    return false;
                }
            }
        }

        /**
         * Uses the "torch" and "off" flash modes. A camera that rejects them, such as one with no
         * flash, raises a RuntimeException from setParameters, which is caught and logged. With no
         * camera open the call does nothing.
         */
        public void applyTorch(boolean on) {
            Logger.logError("SDL.Camera1", "setTorch(" + on + ")");
            if (camera != null) {
                try {
                    Camera.Parameters parameters = camera.getParameters();
                    if (on) {
                        Logger.logError("SDL.Camera1", "parameters.setFlashMode(FLASH_MODE_TORCH)");
                        parameters.setFlashMode("torch");
                    } else {
                        Logger.logError("SDL.Camera1", "parameters.setFlashMode(FLASH_MODE_TORCH)");
                        parameters.setFlashMode("off");
                    }

                    camera.setParameters(parameters);
                } catch (RuntimeException ex) {
                    Logger.logError("SDL.Camera1", "Could not set flash mode to " + on + ":" + ex);
                }
            }

        }

        /**
         * Converts display rotation into the clockwise rotation for setDisplayOrientation. Back
         * camera with sensor 90 and display at 90: (90 - 90 + 360) % 360 = 0. Front camera with
         * sensor 270 and display at 0: (270 + 0) % 360 = 270, then (360 - 270) % 360 = 90, which
         * undoes the mirror.
         */
        public int getDisplayOrientation() {
            WindowManager wm = (WindowManager) cxt.getSystemService(Context.WINDOW_SERVICE);
            //窗口的管理器
            Display display = wm.getDefaultDisplay();
            //获取屏幕旋转的角度
            int rotation = display.getRotation();


            int degrees = 0;

            switch (rotation) {
                case Surface.ROTATION_0:
                    degrees = 0;
                    break;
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
            // Stays 0 if getCameraInfo throws, for example when cameraId does not match a camera.
            int result = 0;
            try {
                //用来封装当前摄像头图片信息的类
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(cameraId, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    result = (info.orientation + degrees) % 360;
                    result = (360 - result) % 360;  // compensate the mirror
                } else {
                    // back-facing
                    result = (info.orientation - degrees + 360) % 360;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public synchronized boolean openCamera2() {
            if (!mConditionVariable.block(timeOutWaitingClose)) {
                Logger.logError("SDL.Camera1", "openCamera():Timeout waiting camera to close!");
            }

            if (camera != null) {
                return true;
            } else if (Thread.currentThread() == mCameraBackgroundThread) {
                Logger.logError("SDL.Camera1", "openCamera() called on background thread!");
                return openCameraSynchronous2();
            } else {
                try {
                    // The one-element array carries the result out of the runnable; the latch
                    // signals when it has been written.
                    boolean[] opened = new boolean[1];
                    CountDownLatch lock = new CountDownLatch(1);
                    cameraBackgroundHandler(new OpenCameraRunnable(this, opened, lock));
                    Logger.logError("SDL.Camera1", "Waiting for camera to open...");
                    // A timeout is not reported separately. The result then depends on whether the
                    // runnable finished, and an open that completes later still leaves camera set
                    // for the next call.
                    lock.await(timeOutWaitingOpen, TimeUnit.MILLISECONDS);
                    Logger.logError("SDL.Camera1", "b[0]: " + opened[0] + " this.mCamera:" + camera);
                    return opened[0] && camera != null;
                } catch (InterruptedException ex) {
                    Logger.logError("SDL.Camera1", "Timeout waiting for camera to open");
                    return false;
                }
            }
        }

        /**
         * Caches the supported focus and flash modes for setFocusMode2. It registers this object
         * for frames, applies mResolution, and asks the main thread to re-layout so CameraPreview
         * measures with the real preview size.
         */
        private boolean openCameraSynchronous2() {
            Logger.logError("SDL.Camera1", "openCameraSynchronous()");
            synchronized (cameraLock) {
                cameraId = mCameraType.getVal();
                Logger.logError("SDL.Camera1", "mCamera = Camera.open(" + cameraId + ")");

                try {
                    camera = Camera.open(cameraId);
                    if (camera == null) {
                        Logger.logError("SDL.Camera1", "Could not open camera!");
                        return false;
                    }

                    cameraId = cameraId;
                    Camera.Parameters parameters = camera.getParameters();
                    supportedFlashModes = parameters.getSupportedFlashModes();
                    supportedFocusModes = parameters.getSupportedFocusModes();
                    Logger.logError("SDL.Camera1", "mCamera.setPreviewCallBack(this)");
                    camera.setPreviewCallback(this);
                    setPreviewResolution(mResolution);
                    mRequestLayoutHandler.post(new RequestLayoutRunnable(this));
                } catch (Exception ex) {
                    Logger.logError("SDL.Camera1", "Camera.open(): " + ex);
                }

                // Returns true whenever camera is set, so a failure after Camera.open succeeded is
                // still reported as open.
                return camera != null;
            }
        }

        /**
         * Same lazy creation as getPreview; RequestLayoutRunnable uses it to reach the view.
         */
        public View getPreviewView() {
            if (preview == null) {
                preview = new CameraPreview(cxt);
            }
            Logger.logError("getCameraPreview", "cameraPreview:" + preview.toString());
            return preview;
        }

        @Override
        public void setPreviewResolution(Resolution resolution) {
            Logger.logError("SDL.Camera1", "setDecoderResolution(" + resolution + ")");
            mResolution = resolution;
            if (camera != null) {
                try {
                    setResolution(resolution);
                    PreviewSizeSelector.getClosestPreviewSize2(camera, PreviewSize.width, PreviewSize.height);
                    Camera.Parameters parameters = camera.getParameters();
                    Logger.logError("SDL.Camera1", "p.setPreviewSize(" + PreviewSize.width + ", " + PreviewSize.height + ")");
                    parameters.setPreviewSize(PreviewSize.width, PreviewSize.height);
                    camera.setParameters(parameters);

                    // The picture size is set in a separate try, so a rejected picture size does
                    // not undo the preview size that was already applied.
                    try {
                        parameters.setPictureSize(PreviewSize.width, PreviewSize.height);
                        camera.setParameters(parameters);
                    } catch (Exception ex) {
                        Logger.logError("SDL.Camera1", "Could not set picture size to match preview size: " + ex);
                    }
                } catch (Exception ex) {
                    Logger.logError("SDL.Camera1", "setDecoderResolution(" + resolution + "):" + ex);
                }
            }

        }

        /**
         * Called from AutoFocusListener once a focus attempt completes.
         */
        public void clearAutoFocusFlag() {
            autoFocusing = false;
        }

        @Override
        public void onPreviewFrame(byte[] data, Camera c) {
            if (camera == c) {
                Logger.logError("SDL.Camera1", "onPreviewFrame.onPreviewFrame: startDecoding-" + decodingEnabled + " isDecoding-" + isDecoding);
                if (!decodingEnabled) {
                    Logger.logError("SDL.Camera1", "Skipping startDecoding:" + decodingEnabled);
                } else {

                    saveFrame(data);

                    scheduleBrightness(data);


                    Logger.logError("SDL.Camera1", "onPreviewFrame.startDecode():" + isDecoding);
                    try {
                        queueDecode(data);

                    } catch (Exception e) {
                        Logger.logError("SDL.Camera1", "onPreviewFrame.startDecode():" + e);
                    }


                }
            }
        }

        /**
         * Pending measurements are removed first, so only the newest frame is measured and the
         * brightness thread never builds a backlog.
         */
        private void scheduleBrightness(byte[] data) {
            if (isNeedBright) {
                mBrightBackgroundHandler.removeCallbacksAndMessages(null);
                mBrightBackgroundHandler.post(new BrightnessRunnable(this, data, PreviewSize.width, PreviewSize.height));
            }
        }

        private void turnOnLight() {
            setTorchOn(true);
        }

        /**
         * Only the two preview-saving modes save here. The decode-success modes save inside
         * decodeFrame, and other modes save nothing.
         */
        private void saveFrame(byte[] data) {
            switch (saveMode) {
                case SAVELASTBMP:
                case SAVEALLPREVIEWBMP:
                    mImageBackgroundHandler.post(new SaveImageRunnable(this, data, PreviewSize.width, PreviewSize.height));
                    break;

            }
        }


        /**
         * Runs on the decode thread. It marks the decode unfinished and starts the watchdog before
         * calling the decoder, then marks it finished and calls notify so the watchdog wakes
         * early. Example with a 500 ms budget: a 120 ms decode wakes the watchdog at about 120 ms
         * with no destroy, while a 600 ms decode lets the wait expire at 500 ms and
         * Decoder.destroy runs.
         */
        public void decodeFrame(byte[] data, int width, int height) {

            if (mTimeOutBackgroundHandler != null) {
                synchronized (previewLock) {
                    decodeFinished = false;
                }
                mTimeOutBackgroundHandler.post(new TimeoutRunnable(previewLock));
            }

            long startTime = System.currentTimeMillis();
            SymbologyData symbologyData = Decoder.decodeImage(data, width, height);
            Logger.logError("SDL.startDecode", "It takes " + (System.currentTimeMillis() - startTime) + " ms to decode!");
            synchronized (previewLock) {
                decodeFinished = true;
                previewLock.notify();
            }

            if (symbologyData != null) {
                Logger.logError("SDL.startDecode", "Decode successful");
                switch (saveMode) {
                    case SAVEDECODESUCCESSLASTBMP:
                    case SAVEALLDECODESUCCESSFULBMP:
                        DeviceUtils.savePreviewBmp(cxt, data, width, height, "", saveMode);
                        break;

                }
                // Decoding is disabled before the callback runs, so frames that arrive during or
                // after a successful read are not queued.
                stopDecoding2();
                // Called on the decode thread, so the receiver must post any UI work to the main
                // thread. previewFrameCallBack must be set by configDecodeResultCallback before
                // this point.
                previewFrameCallBack.receivedDecodedData(symbologyData);
                mDecodeBackgroundHandler.removeCallbacksAndMessages(null);

            }

            // Frames queued while this one was decoding are discarded, so the decoder always works
            // on a recent frame and never falls behind.
            mDecodeBackgroundHandler.removeCallbacksAndMessages(null);
            if (mTimeOutBackgroundHandler != null) {
                mTimeOutBackgroundHandler.removeCallbacksAndMessages(null);
            }
        }

        /**
         * The width and height are taken from the PreviewSize statics when the frame is posted, so
         * they must match the camera's real preview size.
         */
        public void queueDecode(byte[] data) {
            if (decodingEnabled) {
                mDecodeBackgroundHandler.post(new DecodeRunnable(this, data, PreviewSize.width, PreviewSize.height));
            }
        }

        /**
         * Opens the camera if needed, so measuring the preview view can trigger an open. Building
         * the result also writes the camera's real preview size into the PreviewSize statics used
         * for frame dimensions.
         */
        public SuperGarreTra.PreviewSize getPreviewSize2() {
            if (!openCamera2()) {
                return null;
            } else {
                try {
                    Camera.Size size = camera.getParameters().getPreviewSize();
                    return new PreviewSize(size.width, size.height);
                } catch (Exception ex) {
                    return null;
                }
            }
        }


        /**
         * The SurfaceView whose surface lifecycle drives preview: creating the surface starts a
         * requested preview, and destroying it stops preview and releases the camera.
         */
        public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
            private CameraPreview(Context cxt) {
                super(cxt);
                // Stored in the outer field that startCameraPreview2 reads to attach the preview
                // display.
                surfaceHolder = getHolder();
                surfaceHolder.addCallback(this);
                surfaceHolder.setType(3);
                Logger.logError("SDL.CameraPreview", "CameraPreview()");
            }

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);

                int actualWidth = this.getMeasuredWidth();
                int actualHeight = this.getMeasuredHeight();

                SuperGarreTra.PreviewSize previewSize = Camera1.this.getPreviewSize2();
                if (previewSize != null) {
                    int ci = previewSize.width;
                    int cj = previewSize.height;
                    int orientation = Camera1.this.getDisplayOrientation();
                    // At 0 or 180 degrees, the preview is not rotated on screen, so width and
                    // height are swapped to keep ci as the displayed height and cj as the
                    // displayed width.
                    if (orientation != 90 && orientation != 270) {
                        int i = ci;
                        ci = cj;
                        cj = i;
                    }

                    int newWidth;
                    int newHeight;
                    if (actualWidth * ci < actualHeight * cj) {
                        newWidth = actualHeight * cj / ci;
                        newHeight = actualHeight;
                    } else {
                        newWidth = actualWidth;
                        newHeight = actualWidth * ci / cj;
                    }

                    Logger.logError("SDL.Camera1", "width:" + newWidth + "  height:" + newHeight);
                    this.setMeasuredDimension(newWidth, newHeight);
                    this.setTranslationX((float) (actualWidth - newWidth) / 2.0F);
                    this.setTranslationY((float) (actualHeight - newHeight) / 2.0F);
                }

            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Logger.logError("SDL.CameraPreview", "surfaceCreated()");
                mSurfaceCreated = true;
                isStartCameraPreview();

            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
                Logger.logError("SDL.CameraPreview", "surfaceChanged(" + w + ", " + h + ")");
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Logger.logError("SDL.CameraPreview", "surfaceDestroyed");
                mSurfaceCreated = false;
                Camera1.this.stopCameraPreview2(syncOn);
            }
        }


        /**
         * Posted to the main thread after an open, because requestLayout must run on the UI thread
         * and remeasure with the new preview size.
         */
        public class RequestLayoutRunnable implements Runnable {
            private Camera1 camera;

            public RequestLayoutRunnable(Camera1 camera) {
                this.camera = camera;
            }

            @Override
            public void run() {
                this.camera.getPreviewView().requestLayout();
            }
        }


        /**
         * After writing the bitmap it drops any saves that queued up meanwhile, so a backlog of
         * frames shrinks to the next frame posted.
         */
        public class SaveImageRunnable implements Runnable {
            private byte[] data;
            private int width, height;
            private Camera1 camera;

            SaveImageRunnable(Camera1 camera, byte[] data, int width, int height) {
                this.camera = camera;
                this.data = data;
                this.width = width;
                this.height = height;
            }

            @Override
            public void run() {
                DeviceUtils.savePreviewBmp(cxt, data, width, height, "", saveMode);
                mImageBackgroundHandler.removeCallbacksAndMessages(null);

            }
        }

        /**
         * The decode watchdog, running on the timeout thread. decodeFinished is checked under the
         * lock, so a decode that ends before the watchdog starts skips the wait, and the elapsed
         * time stays near zero.
         */
        public class TimeoutRunnable implements Runnable {
            private Object o;

            public TimeoutRunnable(Object o) {
                this.o = o;

            }

            @Override
            public void run() {
                long startWaitTime = System.currentTimeMillis();
                try {
                    synchronized (o) {
                        if (!decodeFinished) {
                            o.wait(timeOutForkill);
                        }
                    }

                } catch (InterruptedException ignored) {
                    ;
                }

                // Only elapsed wall-clock time decides. An interrupt or an early notify gives a
                // short wait and no destroy.
                long waitTime = System.currentTimeMillis() - startWaitTime;
                Logger.logError("SDL.TimeOutRunnable", "time:" + waitTime);
                if (waitTime >= timeOutForkill) {
                    Logger.logError("SDL.TimeOutRunnable", "Deocder.destroy() and It takes " + waitTime);
                    Decoder.destroy();
                }
                if (mTimeOutBackgroundHandler != null) {
                    mTimeOutBackgroundHandler.removeCallbacksAndMessages(null);
                }
            }
        }


        /**
         * Carries a frame and the dimensions captured when it was queued to decodeFrame on the
         * decode thread.
         */
        public class DecodeRunnable implements Runnable {
            private byte[] data;
            private int width, height;
            private Camera1 camera;

            DecodeRunnable(Camera1 camera, byte[] data, int width, int height) {
                this.camera = camera;
                this.data = data;
                this.width = width;
                this.height = height;
            }

            @Override
            public void run() {
                Logger.logError("SDL.DecodingBackgroundRunnable", "run.doDecode()");
                decodeFrame(data, width, height);
            }
        }


        /**
         * Posted to the camera thread for an asynchronous release.
         */
        public class ReleaseCameraRunnable implements Runnable {
            private Camera1 camera;

            ReleaseCameraRunnable(Camera1 camera) {
                this.camera = camera;
            }

            @Override
            public void run() {
                this.camera.releaseCameraSynchronous2();
            }
        }


        /**
         * Posted on autoFocusHandler with a delay, so each autofocus cycle starts on that
         * handler's looper.
         */
        public class AutoFocusRunnable implements Runnable {
            private Camera1 camera;

            AutoFocusRunnable(Camera1 camera) {
                this.camera = camera;
            }

            @Override
            public void run() {
                this.camera.startAutoFocus2();
            }
        }


        /**
         * Posted to the camera thread for an asynchronous preview stop, ahead of the matching
         * release.
         */
        public class StopPreviewRunnable implements Runnable {
            private Camera1 camera;

            StopPreviewRunnable(Camera1 camera) {
                this.camera = camera;
            }

            @Override
            public void run() {
                this.camera.stopCameraPreviewSynchronous2();
            }
        }


        /**
         * Runs on the camera thread. It writes the result into the shared array before counting
         * down the latch, so the waiting openCamera2 reads a completed value.
         */
        public class OpenCameraRunnable implements Runnable {
            private Camera1 camera;
            private boolean[] success;
            private CountDownLatch latch;

            OpenCameraRunnable(Camera1 camera, boolean[] success, CountDownLatch latch) {
                this.camera = camera;
                this.success = success;
                this.latch = latch;
            }

            @Override
            public void run() {
                Logger.logError("SDL.Camera1", "into run() method to open  Camera");
                long startTime = System.currentTimeMillis();
                //根据情况来打开后置或前置摄像头
                success[0] = this.camera.openCameraSynchronous2();
                Logger.logError("SDL", "open camera cost " + (System.currentTimeMillis() - startTime) + " ms");
                Logger.logError("SDL", "this.b[0]: " + success[0] + " Camera1.this.mcamera:" + Camera1.this.camera);
                // Records how long the last open took in milliseconds.
                openCameraTime = System.currentTimeMillis() - startTime;
                latch.countDown();
            }
        }


        /**
         * Counts consecutive dark frames. With maxThreshold 50 and a count of 12, each reading of
         * 50 or less is queued until 12 are held, and the 13th dark frame turns the torch on and
         * empties the list. Any brighter frame resets the count. The torch is only switched on
         * here.
         */
        public class BrightnessRunnable implements Runnable {
            private byte[] data;
            private int width, height;
            private Camera1 camera;

            BrightnessRunnable(Camera1 camera, byte[] data, int width, int height) {
                this.camera = camera;
                this.data = data;
                this.width = width;
                this.height = height;
            }

            @Override
            public void run() {
                Logger.logError("SDL.BrightBackgroundRunnable", "run()");
                // Checked again when the task runs, so turning brightness checks off also drops
                // measurements that were already queued.
                if (isNeedBright) {
                    int brightValue = brightUtil.getBright(data, width, height);
                    Logger.logDebug("SDL", "brightValue:" + brightValue);
                    if (brightValue <= maxThreshold) {
                        if (queueList.size() >= meetFixedCountToTurnOnLight) {
                            camera.turnOnLight();
                            queueList.clear();
                        } else {
                            queueList.add(brightValue);
                        }
                    } else {
                        queueList.clear();
                    }
                }

            }
        }

        /**
         * Schedules the next cycle on every completion, whether focus succeeded or not, and clears
         * the in-progress flag.
         */
        public class AutoFocusListener implements Camera.AutoFocusCallback {
            private Camera1 camera1;
            private SuperGarreTra garreTra;

            AutoFocusListener(SuperGarreTra garreTra, Camera1 camera1) {
                this.camera1 = camera1;
                this.garreTra = garreTra;
            }

            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                Logger.logError("SDL.Camera1", "onAutoFocus(success " + success + ")");
                garreTra.circleAutoFocus();
                this.camera1.clearAutoFocusFlag();
            }
        }
    }

    /**
     * Read both when a measurement is posted and when it runs.
     */
    public void configCalculateBright(boolean b) {
        Logger.logDebug("SDL", "configCalculateBright(" + b + ")");
        isNeedBright = b;
    }


    /**
     * Both limits change only when both are positive; otherwise both keep their previous values.
     */
    public void configTriggerLightCondition(int maxThreshold, int meetFixedCountToTurnOnLight) {
        Logger.logDebug("SDL", "configTriggerLightCondition(" + maxThreshold + "," + meetFixedCountToTurnOnLight + ")");
        if (maxThreshold > 0 && meetFixedCountToTurnOnLight > 0) {
            this.maxThreshold = maxThreshold;
            this.meetFixedCountToTurnOnLight = meetFixedCountToTurnOnLight;
        }
    }


    public void configLog(boolean on) {
        if (on) {
            Logger.setLogLevel(1);
        } else {
            Logger.setLogLevel(4);
        }

    }


    /**
     * The quit is posted to the main looper, so it runs after the messages already queued there.
     * The fields are nulled at once, so the next startBackgroundThread creates a new camera
     * thread.
     */
    public synchronized void stopBackgroundThread() {
        Logger.logError("SDL", "stopBackgroundThread()");
        if (mBackgroundHandler != null) {
            if (mCameraBackgroundThread != null) {
                mBackgroundHandler.post(new QuitThreadRunnable(this, mCameraBackgroundThread));
            }
            mBackgroundHandler = null;
            mCameraBackgroundThread = null;

        }

    }

    /**
     * When mBackgroundHandler is null, the runnable is logged and dropped.
     */
    private void backgroundHandler(Runnable runnable) {
        if (mBackgroundHandler != null) {
            Logger.logError("SDL", "this.mBackgroundHandler.post(runnable):" + runnable);
            mBackgroundHandler.post(runnable);
        } else {
            Logger.logError("SDL", "mBackgroundHandler is null!");
        }

    }


    /**
     * The decode thread is created only in the branch that creates a new camera thread. Both
     * threads use priority 10 so frame work stays off the caller's thread.
     */
    public synchronized void startBackgroundThread() {
        Logger.logError("SDL", "startBackgroundThread()");
        if (mCameraBackgroundThread != null) {
            Logger.logError("SDL", "Background thread already started!");
        } else {
            mCameraBackgroundThread = new HandlerThread("CameraBackground", 10);
            mCameraBackgroundThread.start();
            mCameraBackgroundHandler = new Handler(mCameraBackgroundThread.getLooper());
            Logger.logError("SDL", "startDecodeBackgroundThread()");
            if (mDecodeBackgroundThread != null) {
                Logger.logError("SDL", "The Decode thread already started!");
            } else {
                mDecodeBackgroundThread = new HandlerThread("DoDocodeBackground", 10);
                mDecodeBackgroundThread.start();
                mDecodeBackgroundHandler = new Handler(mDecodeBackgroundThread.getLooper());
            }
        }
    }

    /**
     * Starts the thread that runs TimeoutRunnable. It is quit and its handler nulled in
     * closeInstance, after which decodeFrame skips the watchdog.
     */
    public synchronized void startTimeoutThread() {
        if (mTimeOutBackgroudThread != null) {
            Logger.logError("SDL", "time out thread already started!");
        } else {
            mTimeOutBackgroudThread = new HandlerThread("timeOutThread", 10);
            mTimeOutBackgroudThread.start();
            mTimeOutBackgroundHandler = new Handler(mTimeOutBackgroudThread.getLooper());
        }
    }

    /**
     * Starts the thread that writes preview bitmaps for SaveImageRunnable.
     */
    public synchronized void startImageThread() {
        Logger.logError("SDL", "startImageThread()");
        if (mImageBackgroundThread != null) {
            Logger.logError("SDL", "save Image thread already started!");
        } else {
            mImageBackgroundThread = new HandlerThread("ImageBackground", 10);
            mImageBackgroundThread.start();
            mImageBackgroundHandler = new Handler(mImageBackgroundThread.getLooper());
        }
    }

    /**
     * Starts the thread that runs BrightnessRunnable.
     */
    public synchronized void startBrightThread() {
        Logger.logError("SDL", "startBrightThread()");
        if (mBrightBackgroundThread != null) {
            Logger.logError("SDL", "Bright thread already started!");
        } else {
            mBrightBackgroundThread = new HandlerThread("BrightBackground", 10);
            mBrightBackgroundThread.start();
            mBrightBackgroundHandler = new Handler(mBrightBackgroundThread.getLooper());
        }
    }


    /**
     * Quits the given HandlerThread on whatever looper it is posted to; stopBackgroundThread uses
     * the main looper.
     */
    public class QuitThreadRunnable implements Runnable {
        private HandlerThread thread;
        private SuperGarreTra library;

        QuitThreadRunnable(SuperGarreTra library, HandlerThread thread) {
            this.thread = thread;
            this.library = library;
        }

        @Override
        public void run() {
            this.thread.quit();
        }
    }


    /**
     * The returned view must be attached to a window before its surface is created, and only then
     * can preview start on that surface.
     */
    public View getCameraPreview() {
        Logger.logError("SDL", "getCameraPreview()");
        sharedObject();
        return cameraManagerInterface.getPreview();
    }

    /**
     * Values under 30 are raised to 30. Example: 10 becomes 30, and 200 stays 200.
     */
    public void configTimeoutForDecodeOneFrame(long timeout) {
        Logger.logError("SDL", "configTimeoutForDecodeOneFrame(" + timeout + ")");
        if (timeout < 30L) {
            timeout = 30L;
        }

        timeOutForkill = timeout;
    }

    /**
     * Posts to the camera thread; when the handler is null, the runnable is logged and not run.
     */
    private void cameraBackgroundHandler(Runnable runnable) {
        if (mCameraBackgroundHandler != null) {
            Logger.logError("SDL", "this.mCameraBackgroundHandler.post(runnable):" + runnable);
            mCameraBackgroundHandler.post(runnable);
        } else {
            Logger.logError("SDL", "mCameraBackgroundHandler is null!");
        }

    }

    /**
     * Takes effect only while a camera is open.
     */
    public void configCameraParameter(String key, String value) {
        Logger.logError("SDL", "configCameraParameter(" + key + "," + value + ")");
        sharedObject();
        cameraManagerInterface.setCameraParameter(key, value);
    }

    /**
     * One link in the autofocus loop: called from onAutoFocus, it queues the next
     * AutoFocusRunnable.
     */
    public void circleAutoFocus() {
        sharedObject();
        cameraManagerInterface.scheduleAutoFocus();
    }


    /**
     * Returns null until the camera has been opened.
     */
    public Camera getCameraObject() {
        sharedObject();
        return cameraManagerInterface.getCamera();
    }

    /**
     * The resolution is stored even while the camera is closed, and the next open applies it.
     */
    public void configPreviewResolution(SuperGarreTra.Resolution resolution) {
        Logger.logError("SDL", "configPreviewResolution(" + resolution.ordinal() + ")");
        sharedObject();
        cameraManagerInterface.setPreviewResolution(resolution);
    }

    public void configZoomValue(int value) {
        Logger.logError("SDL", "configZoomValue(" + value + ")");
        sharedObject();
        cameraManagerInterface.setZoom(value);
    }

    public void configExposureValue(int value) {
        Logger.logError("SDL", "configExposureValue(" + value + ")");
        sharedObject();
        cameraManagerInterface.setExposure(value);
    }

    /**
     * Unlike the other accessors, it skips the sharedObject check; it returns 0 while the camera
     * is closed.
     */
    public int getMaxZoom() {
        Logger.logError("SDL", "getMaxZoom()");
        return cameraManagerInterface.getMaxZoom2();
    }

    /**
     * Only stores the setting; startCameraPreview2 applies it the next time preview starts.
     */
    public void configTorch(boolean on) {
        Logger.logError("SDL", "configTorch( " + on + ")");
        torchOn = on;
    }

    /**
     * Applies at once if a camera is open and does nothing otherwise. It does not change torchOn,
     * so the next preview start applies torchOn again.
     */
    public void turnOnLightWithCameraOn(boolean on){
        Logger.logError("SDL", "turnOnLightWithCameraOn( " + on + ")");
        sharedObject();
        cameraManagerInterface.setTorchOn(on);
    }


    /**
     * Returns false when the device has no camera at that index or when opening the new camera
     * fails.
     */
    public boolean configCameraType(SuperGarreTra.CameraType cameraType) {
        Logger.logError("SDL", "configCameraType( " + cameraType.ordinal() + ")");
        sharedObject();
        return cameraManagerInterface.setCameraType2(cameraType);
    }

    /**
     * Called from surfaceCreated; it starts preview only when one was requested and has not
     * started yet.
     */
    private void isStartCameraPreview() {
        Logger.logError("SDL", "this.cameraPreviewOn:" + cameraPreviewOn + " this.mPreviewStarted:" + mPreviewStarted);
        if (cameraPreviewOn && !mPreviewStarted) {
            turnOnCameraPreview();
        }

    }

    /**
     * May block while the camera opens, for up to timeOutWaitingClose plus timeOutWaitingOpen.
     */
    public void turnOnCameraPreview() {
        Logger.logError("SDL", "startCameraPreview()");
        sharedObject();
        cameraManagerInterface.startCameraPreview2();
    }


    /**
     * With syncOn false, its starting value, the stop and the release are posted to the camera
     * thread instead of running here.
     */
    public void turnOffCameraPreview() {
        Logger.logError("SDL", "turnOffCameraPreview()");
        sharedObject();
        cameraManagerInterface.stopCameraPreview2(syncOn);
    }


    /**
     * Decoding stops first, so no frames are queued during shutdown. Stopping preview releases the
     * camera if preview had started, and the final release covers a camera that was opened without
     * preview starting.
     */
    public void closeCamera() {
        Logger.logError("SDL", "closeCamera()");
        sharedObject();
        stopDecoding();
        turnOffCameraPreview();
        cameraManagerInterface.releaseCamera2(syncOn);
    }

    /**
     * Reports mSurfaceCreated, which surface callbacks and setPreviewOn both change.
     */
    public boolean isPreviewCreated() {
        return mSurfaceCreated;
    }

    /**
     * Guards every delegating method. After closeInstance nulls the singleton, these calls throw
     * IllegalStateException.
     */
    private void sharedObject() {
        if (decoderLibrary == null) {
            Logger.logError("SDL", "Shared object has already been closed!");
            throw new IllegalStateException("Shared object has already been closed!");
        }
    }

    public synchronized void stopDecoding() {
        Logger.logError("SDL", "stopDecoding()");
        sharedObject();
        cameraManagerInterface.stopDecoding2();
    }


    /**
     * Frames are decoded only while this is enabled. A successful decode disables it again, so the
     * next scan needs another call.
     */
    public void startDecoding() {
        Logger.logError("DL", "startDecoding()");
        sharedObject();
        cameraManagerInterface.startDecoding2();
    }


    /**
     * The callback runs on the decode thread each time a frame decodes.
     */
    public void configDecodeResultCallback(SuperGarreTraCallback callback) {
        Logger.logError("DL", "configDecodeResultCallback(" + callback + ")");
        sharedObject();
        previewFrameCallBack = callback;
    }

    /**
     * Static, so it allows one license activation at a time across all instances; it is null
     * whenever no activation is running.
     */
    private static AsyncTask<Void, Void, Void> _scanTask;
}
