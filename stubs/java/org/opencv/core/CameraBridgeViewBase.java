package org.opencv.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import java.util.List;

/**
 * Stand-in for the camera view base class of the modified OpenCV build that the camera views call
 * (not served), with its names: b(w, h) connects the camera, c() disconnects it, d() allocates the
 * drawing cache (nothing: frames are not drawn), a(frame) hands a frame to the listener, a(sizes,
 * accessor, w, h) picks the largest size within w x h. There is no surface to wait for, so
 * enableView() connects at once and then reports onCameraViewStarted(m, n).
 * Fields: m, n frame size; q scale; s camera index (cameraId kept equal); w display rotation and
 * v "preview on the view's holder", taken from displayRotation and defaultSurface on connecting;
 * x preview running; decodeEnabled and autoFocusAllowed are the subclass's switches.
 */
public abstract class CameraBridgeViewBase extends SurfaceView {
    protected int m, n;
    protected float q;
    protected int s = -1, w;
    protected boolean v, x;
    protected int cameraId = -1, displayRotation;
    protected boolean decodeEnabled = true, defaultSurface, autoFocusAllowed = true;
    private CvCameraViewListener2 listener;
    private boolean connected;

    public interface CvCameraViewListener2 {
        void onCameraViewStarted(int width, int height);

        void onCameraViewStopped();

        Mat onCameraFrame(CvCameraViewFrame inputFrame);
    }

    /** a() grey frame, b() RGBA frame. */
    public interface CvCameraViewFrame {
        Mat a();

        Mat b();
    }

    /** Width (a) and height (b) of an entry of a supported size list. */
    public interface b {
        int a(Object size);

        int b(Object size);
    }

    public CameraBridgeViewBase(Context context, int cameraId) {
        super(context);
        setCameraIndex(cameraId);
    }

    public CameraBridgeViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected abstract boolean b(int width, int height);

    protected abstract void c();

    protected void d() {
    }

    protected void a(CvCameraViewFrame frame) {
        CvCameraViewListener2 l = listener;
        if (l != null)
            l.onCameraFrame(frame);
    }

    protected d a(List<?> sizes, b accessor, int width, int height) {
        int bw = 0, bh = 0;
        for (Object size : sizes) {
            int sw = accessor.a(size), sh = accessor.b(size);
            if (sw <= width && sh <= height && sw * sh > bw * bh) {
                bw = sw;
                bh = sh;
            }
        }
        return new d(bw, bh);
    }

    public void setCameraIndex(int index) {
        s = cameraId = index;
    }

    public void setCvCameraViewListener(CvCameraViewListener2 listener) {
        this.listener = listener;
    }

    public void enableView() {
        if (connected)
            return;
        w = displayRotation;
        v = defaultSurface;
        connected = b(getWidth(), getHeight());
        if (connected && listener != null)
            listener.onCameraViewStarted(m, n);
    }

    public void disableView() {
        if (!connected)
            return;
        connected = false;
        c();
        if (listener != null)
            listener.onCameraViewStopped();
    }
}
