/*
 * Shows a camera preview and, on request, decodes barcodes from its frames, reporting each attempt
 * to a decode listener. Most camera settings requested before a camera is open are kept in fields,
 * some of them static and so shared by every instance, and onCameraViewStarted applies them once
 * it opens. For each frame, while continuous scanning is on or a one-shot is pending,
 * onCameraFrame runs preprocessFrame, then decodeFrame, then notifyDecodeResult. preprocessFrame
 * builds a one-byte-per-pixel buffer and fills everything outside an optional crop region with
 * 0xFF. decodeFrame hands the buffer to the DecoderManager and posts an autofocus request to a
 * background thread every twelfth attempt. connect should be called first because it sets the
 * context, decoder and sound player that later calls rely on.
 */
package com.symefen.scanview.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.symefen.codelib.decoder.DecoderManager;
import com.symefen.codelib.utils.BeepPlayer;
import com.symefen.codelib.utils.Logger;
import com.symefen.codesetting.hsm.hw.DecoderNative;
import com.symefen.scanview.camera.JavaCameraView;

import java.util.Arrays;
import java.util.List;

import org.opencv.core.CameraBridgeViewBase;
import org.opencv.core.Core;
import org.opencv.core.Mat;

/**
 * setDecodeListener registers this instance as its own frame listener through
 * setCvCameraViewListener. The frame callbacks below then drive scanning.
 */
public class Preview extends JavaCameraView implements
        Camera.PictureCallback, CameraBridgeViewBase.CvCameraViewListener2 {

    public static final int SINGLE = 1;
    public static final int CONTINUE = 2;
    /**
     * setFlashMode compares against these two values. Any other mode is stored, but the camera's
     * flash mode is left as it was.
     */
    public static final int FLASH_MODE_ON = 2;
    public static final int FLASH_MODE_OFF = 3;
    /**
     * setSceneMode sets exposure compensation to 0 for AUTO, a third of the maximum for INSIDE and
     * a third of the minimum for OUTSIDE. Any other value changes no exposure but is still stored
     * as the scene mode.
     */
    public static final int SCENE_MODE_AUTO = 1;
    public static final int SCENE_MODE_OUTSIDE = 2;
    public static final int SCENE_MODE_INSIDE = 3;
    public static final int SCAN_MODE_SINGEL = 1;
    public static final int SCAN_MODE_CONTINUE = 2;
    /**
     * Static, so a value saved while one instance had no camera is replayed by whichever instance
     * next starts its camera view. The same holds for exposureCompensation and zoomValue below.
     */
    private static String isoValue;
    /**
     * Static and shared by all instances: connect calls a() on it, onCameraFrame calls b() once
     * per frame, and getFPS returns its c().
     */
    private static org.opencv.core.c fpsCounter = new org.opencv.core.c();
    private static int exposureCompensation;
    private static int zoomValue;
    private DecoderManager decoder;
    private Context appContext;
    private IDecodeListener listener;
    /**
     * Set to 1 by startScanning and to 0 by stopScanning and oneShot; isScanning and onCameraFrame
     * treat only 1 as continuous scanning.
     */
    private int scanState = 0;
    private int flashMode = 0;
    private int sceneMode = 0;
    private boolean autoExposureLock = false;
    private boolean frontImageFlip = false;
    /**
     * Size of the buffer handed to the decoder. preprocessFrame overwrites it from the camera's
     * real preview size on every processed frame, so a requested size here only lasts until the
     * next decode.
     */
    private int imageWidth = Logger.defaultWidth, imageHeight = Logger.defaultHeight;
    /**
     * Requested preview size, kept even without a camera so onCameraViewStarted can reapply it and
     * fitToParent can size the view from it.
     */
    private int previewWidth = Logger.defaultWidth, previewHeight = Logger.defaultHeight;
    private String focusMode = Camera.Parameters.FOCUS_MODE_AUTO;
    private boolean beepEnabled = false, vibrationEnabled = false;
    int frameCounter = 0;
    /**
     * Set by oneShot and cleared by onCameraFrame right after the single frame it asked for has
     * been decoded.
     */
    private boolean oneShotPending = false;
    private boolean resumePending = false;
    private int retryCount = 0;
    private int maxZoom = 0;
    /**
     * Counts decode attempts, successful or not, since the last autofocus request; decodeFrame
     * resets it at 12.
     */
    private int autoFocusCounter = 0;
    /**
     * Background looper that runs AutoFocusTask, so autofocus calls stay off the frame callback;
     * autoFocusHandler posts to it.
     */
    private HandlerThread autoFocusThread;
    private Handler autoFocusHandler;
    /**
     * When true, preprocessFrame blanks outside the crop area with DecoderNative.rectImage instead
     * of the Java row loops.
     */
    private boolean jniCrop = false;
    private BeepPlayer soundPlayer;
    private Handler handler = new PreviewHandler(this);
    private AutoFocusListener autoFocusListener;
    private int scanIndex = 0;

    public Preview(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A missing native library is only logged, so construction still succeeds and the failure
        // shows up later if native calls are made.
        try {
            System.loadLibrary("java_camera");
        } catch (UnsatisfiedLinkError e) {
            Log.e("Preview", "libjava_camera.so not found");
        }

        Logger.info("DecoderManager version " + getVersion());

        if (autoFocusThread != null) {
            Logger.info("Autofocus thread already started!");
        } else {
            // The thread is started in the constructor so autoFocusHandler is usable before the
            // view is attached; decodeFrame posts to it without a null check.
            autoFocusThread = new HandlerThread("AutoFocusBackground",
                    Process.THREAD_PRIORITY_BACKGROUND);
            autoFocusThread.start();
            autoFocusHandler = new Handler(autoFocusThread.getLooper());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onDetachedFromWindow quits and nulls the thread, so a reattached view needs a new thread
        // and a handler bound to its looper.
        if (autoFocusThread == null) {
            autoFocusThread = new HandlerThread("AutoFocusBackground",
                    Process.THREAD_PRIORITY_BACKGROUND);
            autoFocusThread.start();
            autoFocusHandler = new Handler(autoFocusThread.getLooper());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (autoFocusThread != null) {
            // Quitting drops any autofocus tasks still queued. autoFocusHandler keeps pointing at
            // the quit looper until the view is attached again.
            autoFocusThread.quit();
            autoFocusThread = null;
        }
    }

    /**
     * Stores the value under the key "resolution" in the default shared preferences with a
     * synchronous commit, then tells the listener that a setting changed; appContext must already
     * be set by connect.
     */
    private void saveResolution(String val) {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("resolution", val);
        editor.commit();
        // Reading the field once into a local means a clearDecodeListener call between the null
        // check and the call cannot leave a null to call through.
        IDecodeListener listener = this.listener;
        if (null != listener) {
            listener.onSettingUpdateNotify();
        }
    }

    /**
     * 通知进行解码结果信息提醒
     *
     * @param decodeRes 解码结果
     */
    private void notifyDecodeResult(boolean decodeRes) {
        // Beep and vibration are requested only on success, and their flags are passed so
        // BeepPlayer decides what to play.
        if (decodeRes) {
            if (null != soundPlayer) {
                soundPlayer.requestBeep(beepEnabled, vibrationEnabled);
            }
            Logger.info("no tiutle bug " + decoder.getResultText() + ";" + decoder.getCodeTypeName());
        }
        //通知扫描结果回调出去
        if (this.listener != null) {
            // Both overloads fire on every decode attempt, failures included, so a listener
            // receives two calls per processed frame: text and type name first, then the same with
            // the raw result bytes.
            this.listener.onDecodeResult(decodeRes, decoder.getResultText(), decoder.getCodeTypeName());
            this.listener.onDecodeResult(decodeRes, decoder.getResultText(), decoder.getResultBytes(), decoder.getCodeTypeName());
        } else {
            Logger.debug("No listener to watch");
        }
    }

    /**
     * 对图像数据进行解码
     *
     * @param image 输入图像数据
     * @return 解码结果
     */
    private boolean decodeFrame(byte[] image) {
        // Fetched lazily because a frame can arrive before connect has stored a decoder; if none
        // is available the frame counts as a failed decode.
        if (decoder == null)
            decoder = DecoderManager.getInstance(appContext);
        if (decoder == null) {
            Logger.debug("No decoder to run");
            return false;
        }

        // The width and height travel with the bytes and come from preprocessFrame, so they always
        // describe this buffer rather than the requested resolution.
        Bundle bundle = new Bundle();
        bundle.putByteArray("data", image);
        bundle.putInt("width", imageWidth);
        bundle.putInt("height", imageHeight);
        boolean result = decoder.decodeBundle(bundle);
        Logger.debug("Decode result " + result);

        // Only failed frames are dumped, each to a file named from the current time in
        // milliseconds plus ".bmp", so the dump directory collects images the decoder could not
        // read.
        if (Logger.isImageDumpEnabled() && result == false) {
            String uid = System.currentTimeMillis() + ".bmp";
            Logger.saveImage(image, imageWidth, imageHeight, Logger.getDumpDir(), uid);
        }

        // Example: attempts 1 to 11 only count; the 12th posts AutoFocusTask to the background
        // thread and restarts the count at 0.
        autoFocusCounter++;
        if (autoFocusCounter >= 12) {
            Logger.info("auto focus " + autoFocusCounter);
            autoFocusCounter = 0;
            autoFocusHandler.post(new AutoFocusTask());
        }

        return result;
    }

    /**
     * Builds the decoder's input from the frame's Mat and applies at most one crop. A pixel
     * rectangle set by setCropRect(Rect) is used first, and the fractional crop from
     * setCropRect(float...) is the fallback. Pixels outside the kept area are set to 0xFF.
     */
    private byte[] preprocessFrame(Mat mat) {
        Camera.Size sr = camera.getParameters().getPreviewSize();
        byte[] image;

        Logger.info("imagePreProcess use full pic bytes!");
        // One byte per pixel of the camera's current preview size. imageWidth and imageHeight are
        // reset from the camera here so the crop arithmetic and the decoder bundle agree with the
        // real frame size.
        image = new byte[sr.width * sr.height];
        imageWidth = sr.width;
        imageHeight = sr.height;

        //翻转之后才能保证cropRect有效
        if (frontImageFlip && (cameraId == 98)) {
            // Flip front camera data
            Core.a(mat, mat, 1);//Preview need Y Axis flip
        }

        mat.b(0, 0, image);
        // The rectangle is used only when its right and bottom edges fit inside the frame; a
        // rectangle that does not fit falls through to the fractional crop check.
        if (previewRect != null && previewRect.right <= imageWidth && previewRect.bottom <= imageHeight) {
            Logger.info("imagePreProcess crop Rect!");
            // 自定义输入参数时
            //如果不采用JNI裁剪扫码，则测试算法的裁剪性能及准确性。
            if (!jniCrop) {
                long t1 = System.currentTimeMillis();
                // A single row of 0xFF is reused as the fill source. Rows above top and from
                // bottom down are filled whole, and rows in between get their left and right
                // margins filled; the middle copy writes the kept span onto itself, so those
                // pixels stay as they were. Example: on a 640×480 frame with rect (100, 50, 540,
                // 430), rows 0–49 and 430–479 become 0xFF, and each row 50–429 gets bytes 0–99 and
                // 540–639 set to 0xFF.
                byte clearColor = (byte) 0xFF;
                byte[] full = new byte[imageWidth];
                Arrays.fill(full, clearColor);
                for (int i = 0; i < previewRect.top; i++) {
                    System.arraycopy(full, 0, image, i * imageWidth, imageWidth);
                }
                for (int i = previewRect.top; i < previewRect.bottom; i++) {
                    System.arraycopy(full, 0, image, i * imageWidth, previewRect.left);
                    System.arraycopy(image, i * imageWidth + previewRect.left, image, i * imageWidth + previewRect.left,
                            previewRect.right - previewRect.left);
                    System.arraycopy(full, 0, image, i * imageWidth + previewRect.right, imageWidth - previewRect.right);
                }
                for (int i = previewRect.bottom; i < imageHeight; i++) {
                    System.arraycopy(full, 0, image, i * imageWidth, imageWidth);
                }
                Log.d("XXXXX", "type 2 use time " + (System.currentTimeMillis() - t1));
            } else {
                // The byte -1 is 0xFF, the same fill value the Java path uses; the native call
                // takes left, top, width and height rather than right and bottom.
                DecoderNative.rectImage(image, imageWidth, imageHeight, (byte) -1, previewRect.left, previewRect.top, previewRect.width(), previewRect.height());
            }
            return image;
        } else if (targetWidth >= 0) {
            Logger.info("imagePreProcess crop percent!");
            //裁剪掉边缘部分，修改图像中对应的区域为0xFF
            if (!jniCrop) {
                long t1 = System.currentTimeMillis();
                // The fractions are scaled by the frame size and truncated. Example: 640×480 with
                // 0.25, 0.25, 0.75, 0.75 gives left 160, top 120, right 480 and bottom 360.
                int left = (int) (imageWidth * targetWidth);
                int top = (int) (imageHeight * targetHeight);
                int right = (int) (imageWidth * scaleX);
                int bottom = (int) (imageHeight * scaleY);

                byte clearColor = (byte) 0xFF;
                byte[] full = new byte[imageWidth];
                Arrays.fill(full, clearColor);
                for (int i = 0; i < top; i++) {
                    System.arraycopy(full, 0, image, i * imageWidth, imageWidth);
                }
                for (int i = top; i < bottom; i++) {
                    System.arraycopy(full, 0, image, i * imageWidth, left);
                    System.arraycopy(image, i * imageWidth + left, image, i * imageWidth + left, right - left);
                    System.arraycopy(full, 0, image, i * imageWidth + right, imageWidth - right);
                }
                for (int i = bottom; i < imageHeight; i++) {
                    System.arraycopy(full, 0, image, i * imageWidth, imageWidth);
                }
                Log.d("XXXXX", "type 2 use time " + (System.currentTimeMillis() - t1));
            } else {
                int width = imageWidth, height = imageHeight;
                // The native call needs a width and height, so they are computed from the
                // truncated edges. With the numbers above this passes 160, 120, 320 and 240.
                DecoderNative.rectImage(image, width, height, (byte) 0xff,
                        (int) (width * targetWidth), (int) (height * targetHeight),
                        (int) (width * scaleX) - (int) (width * targetWidth),
                        (int) (height * scaleY) - (int) (height * targetHeight));
            }
        }
        // With no usable crop the frame is returned unchanged, and the decoder searches all of it.
        return image;
    }

    /**
     * @param finalWidth  预览宽度
     * @param finalHeight 预览高度
     */
    private void fitToParent(final int finalWidth, final int finalHeight) {
        //满屏预览时需要对于预览View层做相应的适配旋转
        int ww = ((ViewGroup) getParent()).getWidth();
        int hh = ((ViewGroup) getParent()).getHeight();
        float w = finalWidth;
        float h = finalHeight;

        // Scales the preview size by the smaller of the two parent-to-preview ratios, so the view
        // keeps the preview's aspect ratio and fits inside its parent. The parent must be a
        // ViewGroup. If the parent has not been laid out yet and reports a zero size, the raw
        // preview size is applied unscaled.
        if (ww > 0 && hh > 0) {
            Logger.info("viewgroup : " + ww + "X" + hh + ";Preview :" + finalWidth + "X" + finalHeight + ";mAngle :" + displayRotation);
            // 旋转90度时宽高互换
            int mm = displayRotation % 180;
            // At 90 or 270 degrees the frame is shown sideways, so the parent's width is compared
            // with the preview height. Example: parent 1080×1800 with preview 1280×720 gives
            // ratios 1.5 and 1.40625; 1.40625 wins, so the view becomes 1012×1800.
            if (mm == 90) {
                float wr = ww * 1.0f / h;
                float hr = hh * 1.0f / w;
                float rat = wr;
                if (wr > hr) {
                    rat = hr;
                }
                h = finalWidth * rat;
                w = finalHeight * rat;
                applyLayoutSize((int) w, (int) h);
                return;
            } else {
                float wr = ww * 1.0f / w;
                float hr = hh * 1.0f / h;
                float rat = wr;
                if (wr > hr) {
                    rat = hr;
                }
                w = finalWidth * rat;
                h = finalHeight * rat;
            }
        }
        // Reached both with unscaled sizes, when the parent has no size yet, and with the scaled
        // sizes from the unrotated branch; the rotated branch applies its own size and returns
        // early.
        applyLayoutSize((int) w, (int) h);
    }

    /**
     * 设置portview的width 与height
     *
     * @param w 宽度
     * @param h 高度
     */
    private void applyLayoutSize(int w, int h) {
        // A RelativeLayout parent gets new params that are centred in the parent, replacing any
        // rules set before; other parents keep their params object and only the width and height
        // fields are changed.
        if ((ViewGroup) getParent() instanceof RelativeLayout) {
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(w, h);
            rl.addRule(RelativeLayout.CENTER_IN_PARENT);
            setLayoutParams(rl);
        } else {
            getLayoutParams().width = w;
            getLayoutParams().height = h;
        }
    }

    private void setZoom(int val) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.isZoomSupported()) {
                if (val < 0 || val > (maxZoom = parameters.getMaxZoom())) return;
                if (val == parameters.getZoom()) return;
                parameters.setZoom(val);
                camera.setParameters(parameters);
            }
        }
    }

    @Override
    protected void setupPreview() {
        // The toast needs appContext, so it assumes connect has already been called.
        if (camera == null) {
            Toast.makeText(appContext, "Please connect camera before start preview", Toast.LENGTH_SHORT).show();
        } else {
            super.setupPreview();
        }
    }

    public void clearDecodeListener() {
        this.listener = null;
    }

    public void connect(Context context) {
        // The context is stored first because the decoder, the sound player and saveResolution all
        // depend on it, and enableView comes last after they exist.
        this.appContext = context;
        fpsCounter.a();
        decoder = DecoderManager.getInstance(context);
        soundPlayer = BeepPlayer.getInstance(context);
        enableView();
    }

    public void disconnect() {
        // The decoder instance is kept, so a later connect fetches it again but toggles made in
        // between still reach it.
        disableView();
        if (soundPlayer != null) soundPlayer.stop();
    }

    public void enableCode11Pre(boolean value) {
        // Like the other decoder toggles, the decoder is fetched lazily, and the value is silently
        // dropped if none is available.
        if (decoder == null)
            decoder = DecoderManager.getInstance(appContext);
        if (decoder != null) {
            decoder.setCode49Enabled(value);
        }

    }

    public boolean getAutoExposureLock() {
        // Reads the live camera state, so it returns false when no camera is open or locking is
        // unsupported, even if a lock was requested earlier and stored.
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            // Check if AutoExposure is supported
            if (params.isAutoExposureLockSupported()) {
                return params.getAutoExposureLock();
            }
        }
        return false;
    }

    public Camera.Parameters getCameraParameters() {
        return (camera != null) ? camera.getParameters() : null;
    }

    public String getCurrentFocusMode() {
        return focusMode;
    }

    public Camera.Size getCurrentImageResolution() {
        // Requires an open camera, since camera is dereferenced without a check.
        return camera.getParameters().getPreviewSize();
    }

    public int getDisplayRotation() {
        return displayRotation;
    }

    public int getFPS() {
        return fpsCounter.c();
    }

    public int getFlashMode() {
        return this.flashMode;
    }

    public int getMaxZoom() {
        return (camera != null) ? camera.getParameters().getMaxZoom() : 0;
    }

    public int getOpenCameraID() {
        return cameraId;
    }

    public void getPreviewFpsRange(int[] range) {
        // The caller's array is filled in place; any exception, including having no camera, is
        // printed and leaves the array as it was.
        try {
            camera.getParameters().getPreviewFpsRange(range);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getSceneMode() {
        return sceneMode;
    }

    public boolean getSupportExposureCompensation(int[] values) {
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            int max = params.getMaxExposureCompensation(), min = params.getMinExposureCompensation();
            // A two-element array receives the minimum at index 0 and the maximum at index 1; the
            // method returns true whenever a camera is open.
            if (values != null && values.length == 2) {
                values[0] = min;
                values[1] = max;
            } else {
                int[] tmp = {min, max};
                values = tmp;
            }
            return true;
        }
        return false;
    }

    public String[] getSupportISOValue() {
        String[] value = null;
        if (null != camera) {
            // "iso-values" is a vendor parameter holding a comma-separated list. The result is
            // null when there is no camera or the key is empty.
            String val = camera.getParameters().get("iso-values");
            if (!TextUtils.isEmpty(val)) {
                value = val.split(",");
                if (value != null && value.length > 0) {
                    return value;
                }
            }
        }
        return null;
    }

    public List getSupportedFlashMode() {
        return (camera == null) ? null : camera.getParameters().getSupportedFlashModes();
    }

    public List getSupportedFocusMode() {
        return (camera == null) ? null : camera.getParameters().getSupportedFocusModes();
    }

    public String[] getSupportedPreviewSizes() {
        if (camera != null) {
            List<Camera.Size> list = camera.getParameters().getSupportedPreviewSizes();
            // Each entry is formatted as width, a capital X, then height, which is the form
            // setPreviewSize(String) parses back.
            String[] previewSizes = new String[list.size()];
            for (int i = 0; i < list.size(); i++)
                previewSizes[i] = list.get(i).width + "X" + list.get(i).height;
            return previewSizes;
        }
        return null;
    }

    public List getSupportedResolution() {
        List<Camera.Size> list = camera.getParameters().getSupportedPreviewSizes();
        // 从后往前遍历，删除元素时不会跳过下一个
        for (int i = list.size() - 1; i >= 0; i--) {
            // Applies the same Logger.maxWidth and Logger.maxHeight limit that setImageResolution
            // enforces, so every size returned can pass that check; an open camera is required.
            if (list.get(i).width > Logger.maxWidth || list.get(i).height > Logger.maxHeight)
                list.remove(i);
        }
        return list;
    }

    public String getVersion() {
        return "ATWE_3.0.2";
    }

    public boolean isBeepEnabled() {
        return beepEnabled;
    }

    public boolean isCurrentBackCamera() {
        if (camera == null)
            return false;
        return !isCurrentFrontCamera();
    }

    public boolean isCurrentFrontCamera() {
        // IDs 1 and 98 count as front and 2 and 99 as back without asking the camera. Any other ID
        // is looked up through CameraInfo, where a facing value of 0 means back.
        if (cameraId == 1 || cameraId == 98)
            return true;
        if (cameraId == 2 || cameraId == 99)
            return false;
        if (camera == null)
            return false;
        // This lookup is reached only for IDs other than 1, 2, 98 and 99, and only while a camera
        // is open.
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info.facing != 0;
    }

    public boolean isFlashOn() {
        try {
            // Only torch counts as on. A camera that setFlashMode switched to FLASH_MODE_ON
            // because torch was unsupported reports false here.
            return "torch".equals(camera.getParameters().getFlashMode());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isScanning() {
        return scanState == 1;
    }

    public boolean isSupportFixedFocus() {
        List<String> list = camera.getParameters().getSupportedFocusModes();
        return (list == null) ? false : list.contains(Camera.Parameters.FOCUS_MODE_FIXED);
    }

    public boolean isSupportFrontCamera() {
        if (camera != null) {
            int total = Camera.getNumberOfCameras();
            return total >= 2;
        }
        return false;
    }

    public boolean isUseDefautSurface() {
        return defaultSurface;
    }

    public boolean isVibrationEnabled() {
        return this.vibrationEnabled;
    }

    @Override
    public Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame) {
        // Continuous scanning takes precedence; oneShot sets scanState to 0, so the one-shot
        // branch runs for exactly one frame and then clears its flag.
        if (scanState == 1) {
            byte[] image = preprocessFrame(inputFrame.a());
            notifyDecodeResult(decodeFrame(image));
        } else if (oneShotPending) {
            byte[] image = preprocessFrame(inputFrame.a());
            notifyDecodeResult(decodeFrame(image));
            oneShotPending = false;
        }

        // Called on every frame, whether or not it was decoded.
        fpsCounter.b();

        // The decoder has already consumed its own frame data above; this step acts on the frame
        // from b() that the method returns.
        if (frontImageFlip && (cameraId == 98))//如果不flip则两种解码需要做相应修改
            Core.a(inputFrame.b(), inputFrame.b(), 1);

        return inputFrame.b();
    }

    @Override
    public void onCameraViewStarted(int width, int height) {
        Logger.info("Camera View Started");
        if (camera != null) {
            // Replays the settings stored while no camera was open, in a fixed order.
            // setImageResolution runs before setPreviewSize, so a supported preview size requested
            // later wins over the image resolution.
            setFocusMode(focusMode);
            setImageResolution(imageWidth, imageHeight);
            setAutoExposureLock(autoExposureLock);
            setPreviewSize(previewWidth, previewHeight);
            setSceneMode(sceneMode);
            setFlashMode(flashMode);
            setISOValue(isoValue);
            // Runs after setSceneMode, so the stored compensation, which is 0 unless it was set
            // while no camera was open, replaces whatever the scene mode chose when it is in
            // range.
            setExposureCompensation(exposureCompensation);
            setZoomValue(zoomValue);

            super.setupPreview();

            // enabled is set by setPreviewFullScreen, so the view is resized to fit its parent
            // only when full-screen preview is off.
            if (!enabled)
                fitToParent(previewWidth, previewHeight);
        }
    }

    @Override
    public void onCameraViewStopped() {
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
    }

    public void oneShot() {
        // Turns continuous scanning off, so only the next frame is decoded.
        scanState = 0;
        oneShotPending = true;
        Logger.debug("one shot");
    }

    public void openDecode(boolean open) {
        decodeEnabled = open;
    }

    public boolean setAutoExposureLock(boolean exposureLock) {
        if (camera == null) {
            // Without a camera the value is stored and replayed on start. With a camera it is
            // stored only if it was applied, so an unsupported lock leaves the previous value.
            autoExposureLock = exposureLock;
            return false;
        }
        Camera.Parameters params = camera.getParameters();
        // Check if AutoExposure is supported
        if (params.isAutoExposureLockSupported()) {
            params.setAutoExposureLock(exposureLock);
            camera.setParameters(params);
            autoExposureLock = exposureLock;
            return true;
        }
        return false;
    }

    public void setBackCamera() {
        // Reopens the view on camera index 99, which isCurrentFrontCamera treats as a back camera.
        disableView();
        setCameraIndex(99);
        enableView();
    }

    public void setBeep(boolean beep) {
        this.beepEnabled = beep;
    }

    public boolean setCameraParameters(Camera.Parameters parameters) {
        if (camera != null) {
            camera.setParameters(parameters);
            return true;
        }
        return false;
    }

    public void setCropRect(float left, float top, float right, float bottom) {
        // Fractions of the frame between 0 and 1, with left ≤ right and top ≤ bottom. Invalid
        // input is only logged and the previous crop stays; equal edges are allowed and blank the
        // whole frame.
        if (left < 0 || top < 0 || left > right || top > bottom || right > 1 || bottom > 1) {
            Logger.info("invalid percent rect !");
        } else {
            this.targetWidth = left;
            this.targetHeight = top;
            this.scaleX = right;
            this.scaleY = bottom;
        }
    }

    public void setCropRect(Rect rect) {
        // Pixel coordinates in the preview frame; this crop overrides the fractional one, and
        // passing null hands cropping back to it.
        this.previewRect = rect;
    }

    public void setDecodeListener(IDecodeListener aListener) {
        this.listener = aListener;
        // Setting a listener also registers this view for frame callbacks.
        setCvCameraViewListener(this);
    }

    public boolean setDisplayRotation(int angle) {
        displayRotation = angle;
        return true;
    }

    public void setEnhancedMode(boolean bEnable) {
        if (decoder == null)
            decoder = DecoderManager.getInstance(appContext);
        if (decoder != null) {
            // The flag is passed straight to disableContinuous.
            decoder.disableContinuous(bEnable);
        }

    }

    public boolean setExposureCompensation(Integer val) {
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            int min = params.getMinExposureCompensation(), max = params.getMaxExposureCompensation();
            // Out-of-range values are rejected rather than clamped. When a camera is open the
            // value is not stored, so it is not replayed on the next start.
            if (val >= min && val <= max) {
                params.setExposureCompensation(val);
                camera.setParameters(params);
                return true;
            }
            return false;
        } else {
            Logger.debug("Camera is invalid!!!");
            // Applied later by onCameraViewStarted, where it overrides the scene mode's
            // compensation.
            exposureCompensation = val;
            return false;
        }
    }

    public void setFlashMode(int mode) {
        flashMode = mode;
        if (camera == null) {
            Logger.info("Camera is invalid!!!");
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            List<String> supportedModes = parameters.getSupportedFlashModes();
            if (supportedModes == null)
                return;
            // For FLASH_MODE_ON, torch is preferred over plain ON; if no branch matches, the
            // parameters are still written back unchanged.
            if (mode == FLASH_MODE_ON && supportedModes.contains(Camera.Parameters.FLASH_MODE_TORCH))
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            else if (mode == FLASH_MODE_OFF && supportedModes.contains(Camera.Parameters.FLASH_MODE_OFF))
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            else if (mode == FLASH_MODE_ON && supportedModes.contains(Camera.Parameters.FLASH_MODE_ON))
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
            Logger.debug("set flash mode " + flashMode);
            camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean setFocusMode(String focusMode) {
        if (camera == null) {
            Logger.debug("Camera is invalid!!!");
            this.focusMode = focusMode;
            return false;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            List supportedModes = parameters.getSupportedFocusModes();
            Logger.debug("support focus mode " + supportedModes);
            // An unsupported mode is rejected and the previously stored focus mode stays, so that
            // is what the next camera start replays.
            if ((supportedModes == null) || !supportedModes.contains(focusMode))
                return false;
            parameters.setFocusMode(focusMode);
            camera.setParameters(parameters);
            this.focusMode = focusMode;
            Logger.debug("set focus mode " + this.focusMode);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setFrontCamera() {
        disableView();
        setCameraIndex(98);
        enableView();
    }

    public void setFrontImageFlip(boolean isFlip) {
        this.frontImageFlip = isFlip;
    }

    public boolean setISOValue(String value) {
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            String iso = params.get("iso-values");
            if (!TextUtils.isEmpty(iso)) {
                // Matching is a substring test on the raw list string, and the value is written to
                // the vendor key "iso"; it is stored for replay only when no camera is open.
                if (!TextUtils.isEmpty(value) && iso.contains(value)) {
                    params.set("iso", value);
                    camera.setParameters(params);
                    return true;
                }
            }
        } else {
            Logger.debug("Camera is invalid!!!");
            isoValue = value;
        }
        return false;
    }

    public void setImageProcessMode(boolean bEnable) {
        if (decoder == null)
            decoder = DecoderManager.getInstance(appContext);
        if (decoder != null) {
            decoder.setCode50Enabled(bEnable);
        }

    }

    @Deprecated
    public boolean setImageResolution(int width, int height) {
        // Without a camera the request is stored for onCameraViewStarted, which calls back into
        // this method.
        if (camera == null) {
            imageWidth = width;
            imageHeight = height;
            Logger.debug("Camera is invalid!!!");
            return false;
        }
        try {
            // Sizes above the Logger limits reset the buffer size to the defaults without touching
            // the camera.
            if (width > Logger.maxWidth || height > Logger.maxHeight) {
                imageWidth = Logger.defaultWidth;
                imageHeight = Logger.defaultHeight;
                Logger.debug("Image Size not supported");
                return false;
            }

            Camera.Parameters params = camera.getParameters();
            List<Camera.Size> imageSizes = params.getSupportedPreviewSizes();
            Camera.Size requestedImageSize = camera.new Size(width, height);

            // Camera.Size compares width and height, so only an exact match counts. On a miss, the
            // buffer size falls back to the defaults and the requested size is still written to
            // the camera. The preference is then set to "1" and the listener notified through
            // saveResolution.
            if ((imageSizes == null) || !imageSizes.contains(requestedImageSize)) {
                imageWidth = Logger.defaultWidth;
                imageHeight = Logger.defaultHeight;
                params.setPreviewSize(width, height);//设置不支持的大小，才能回调
                camera.setParameters(params);
                saveResolution("1");
                return false;
            }
            imageWidth = width;
            imageHeight = height;

            params.setPreviewSize(width, height);
            camera.setParameters(params);
            Logger.debug("Set image resolution to " + width + " x " + height);
            return true;
        } catch (Exception e) {
            // Any camera failure gets the same fallback as an unsupported size, except that no
            // preview size is written.
            imageWidth = Logger.defaultWidth;
            imageHeight = Logger.defaultHeight;
            saveResolution("1");
            return false;
        }
    }

    public void setInverseColorBar(boolean bEnable) {
        if (decoder == null)
            decoder = DecoderManager.getInstance(appContext);
        if (decoder != null) {
            decoder.setCode51Enabled(bEnable);
        }

    }

    public boolean setOpenCameraID(int cameraID) {
        // Only -1, 98 and 99 are accepted; each reopens the view on the new index.
        if (cameraID == -1 || cameraID == 99
                || cameraID == 98) {
            disableView();
            setCameraIndex(cameraID);
            enableView();
            return true;
        } else {
            Logger.debug("Camera ID not support: " + cameraID);
            return false;
        }
    }

    public void setPreviewFullScreen(boolean isFullScreen) {
        enabled = isFullScreen;
    }

    public boolean setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            List imageSizes = params.getSupportedPreviewSizes();
            Camera.Size requestedImageSize = camera.new Size(width, height);
            if (imageSizes.contains(requestedImageSize)) {
                params.setPreviewSize(width, height);
                camera.setParameters(params);
                return true;
            }
        }
        return false;
    }

    public boolean setPreviewSize(String size) {
        int width = 640, height = 480;
        if (!TextUtils.isEmpty(size)) {
            // Example: "1280X720" gives 1280×720. An empty string, or one that does not split into
            // two parts on a capital X such as "1280x720", keeps 640×480. Non-numeric parts make
            // Integer.parseInt throw.
            String[] sp = size.split("X");
            if (sp != null && sp.length == 2) {
                width = Integer.parseInt(sp[0]);
                height = Integer.parseInt(sp[1]);
            }
        }
        previewWidth = width;
        previewHeight = height;
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            List imageSizes = params.getSupportedPreviewSizes();
            Camera.Size requestedImageSize = camera.new Size(width, height);
            if (imageSizes.contains(requestedImageSize)) {
                params.setPreviewSize(width, height);
                camera.setParameters(params);
                return true;
            }
        }
        return false;
    }

    public boolean setSceneMode(int mode) {
        if (camera == null) {
            Logger.debug("Camera is invalid!!!");
            sceneMode = mode;
            return false;
        }
        try {
            Camera.Parameters params = camera.getParameters();
            // Integer division truncates toward zero. Example: a maximum of 10 gives +3 for
            // INSIDE, and a minimum of -12 gives -4 for OUTSIDE.
            if (mode == SCENE_MODE_AUTO) {
                params.setExposureCompensation(0);
            } else if (mode == SCENE_MODE_INSIDE) {
                int max = params.getMaxExposureCompensation();
                Logger.info("max exposure " + max);
                params.setExposureCompensation(max / 3);
            } else if (mode == SCENE_MODE_OUTSIDE) {
                int min = params.getMinExposureCompensation();
                Logger.info("min exposure " + min);
                params.setExposureCompensation(min / 3);
            }
            camera.setParameters(params);
            sceneMode = mode;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setUseDefaultOrientation(boolean isFixed) {
        fixedOrientation = isFixed;
    }

    public void setVibrate(boolean isVibrate) {
        this.vibrationEnabled = isVibrate;
    }

    public boolean setZoomValue(int val) {
        zoomValue = val;
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            int max = params.getMaxZoom();
            // Only the upper bound is checked against getMaxZoom. The value is stored before any
            // check, so it is replayed on the next start even when rejected now.
            if (params.isZoomSupported() && val <= max) {
                Logger.info("set zoom");
                params.setZoom(val);
                camera.setParameters(params);
                return true;
            }
        }
        Logger.info("set zoom false");
        return false;
    }

    public void showCodabarPre(boolean value) {
        if (decoder == null)
            decoder = DecoderManager.getInstance(appContext);
        if (decoder != null) {
            decoder.setCode45Enabled(value);
        }

    }

    public void showCode11Pre(boolean value) {
        if (decoder == null)
            decoder = DecoderManager.getInstance(appContext);
        if (decoder != null) {
            decoder.setCode47Enabled(value);
        }

    }

    public void showCode39Pre(boolean value) {
        if (decoder == null)
            decoder = DecoderManager.getInstance(appContext);
        if (decoder != null) {
            decoder.setCode48Enabled(value);
        }

    }

    public void showMSIPre(boolean value) {
        if (decoder == null)
            decoder = DecoderManager.getInstance(appContext);
        if (decoder != null) {
            decoder.setCode46Enabled(value);
        }

    }

    public void startScanning() {
        scanState = 1;
        Logger.debug("continue shoot start");
    }

    public void stopScanning() {
        scanState = 0;
        Logger.debug("continue shoot stop");
    }

    public void useDefaultSurface(boolean bValue) {
        defaultSurface = bValue;
    }

    public void useJniCrop(boolean isUse) {
        this.jniCrop = isUse;
    }

    class AutoFocusListener implements Camera.AutoFocusCallback {

        private Handler handler;

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            Logger.info("onAutoFocus " + success);
            // Removes every pending callback and message from this listener's handler once the
            // camera reports that autofocus has finished.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /////////////////////////////////////////////////////////////////////
    //                          Classes
    /////////////////////////////////////////////////////////////////////
    public class AutoFocusTask implements Runnable {
        @Override
        public void run() {
            String msg = "autoFocus skip , camera is null ";
            // Runs on the autofocus thread; autoFocusAllowed must also be set. An exception from
            // camera.autoFocus is caught and its message logged instead of reaching the thread.
            if ((camera != null) && autoFocusAllowed) {
                try {
                    Logger.info("start autoFocus");
                    camera.autoFocus(autoFocusListener);
                    // Returning here means the skip message is logged only when autofocus was not
                    // started.
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    msg = "autoFocus err " + e.getMessage();
                }
            }
            Logger.info(msg);
        }
    }
}
