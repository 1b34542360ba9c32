/*
 * Groups the face detection API: integer error and positioning tip codes, a private set of fixed
 * detection thresholds, and a listener interface with tip, preview, frame, success and error
 * callbacks. Static entry points take or return a Bundle of parameters, and FaceStartDetect_Api
 * takes both a Bundle and a listener.
 */
package com.melmerio.trans.api;

import android.content.Context;
import android.graphics.RectF;
import android.os.Bundle;

public class AuthFaceApi {
    
    AuthFaceApi(Context context) {
    }

    /**
     * Error codes start at 2; no constant here uses 0 or 1.
     */
    public interface Error {
        // start service failed
        int ERR_SERVICE_BIND_FAILED = 2;
        // no authorization
        int ERR_NO_LICENSE = 3;
        // UnSupported operation
        int ERR_NOT_SUPPORT = 4;
        // open camera failed
        int ERR_CAMARA_OPEN_FAILED = 5;
        int ERR_DETECT = 6;
        // detecting
        int ERR_IN_DETECT = 7;
    }

    /**
     * Codes run from 0 to 19 with no gaps. Within each pair (too_far/too_near, too_left/too_right,
     * too_up/too_down), the values are numbered in reverse of their declaration order.
     */
    public interface Tip {
        int no_face = 0;
        int yaw_nopass = 1;
        int roll_nopass = 2;
        int pitch_nopass = 3;
        int blur_nopass = 4;
        int illum_nopass = 5;
        int leftEye = 6;
        int righEye = 7;
        int nose = 8;
        int mouth = 9;
        int leftCheek = 10;
        int rightCheek = 11;
        int chin = 12;
        /** 人脸过小 */
        int too_far = 14;
        /** 人脸过大 */
        int too_near = 13;

        int too_left = 16;
        int too_right = 15;
        int too_up = 18;
        int too_down = 17;

        int live_nopass = 19;
    }

    /**
     * Interface fields are implicitly public, static and final, and the interface is private, so
     * these values are fixed and readable only inside AuthFaceApi.
     */
    private interface AuthBundleParams {
        // 图片数据状态
        int activeModel = 1;
        // 是否对RGB/NIR镜像
        int mirrorRGB = 0;
        int mirrorNIR = 0;
        // RGB数据是否需要旋转
        boolean rgbRevert = false;
        // NIR、Depth数据是否需要镜像
        Boolean isNirOrDepth = true;
        // 视频尺寸
        int rgbAndNirWidth = 640;
        int rgbAndNirHeight = 480;
        int depthWidth = 640;
        int depthHeight = 480;
        // 质量控制
        Boolean qualityControl = false;
        /**
         * Initialised from qualityControl, so it is also false.
         */
        Boolean attribute = qualityControl;
        // 最小人脸
        int minimumFace = 60;
        // 多人脸策略
        String trackType = "max";
        // 人脸角度
        float roll = 20.f;
        float yaw = 20.f;
        float pitch = 20.f;
        // 模糊度范围
        float blur = 0.5f;
        // 光照范围
        int illumination = 40;
        // 可信度
        float completeness = 1.0f;
        // 遮挡阈值
        float occlusion = 0.6f;

        // 以下暂无实际作用
        // 对边阈值
        int threshold = 80;
        // 图片格式
        int videoDirection = 0;
        int detectDirection = 0;
        // 姿态评估
        float gesture = 15f;

        // 活体阈值
        float rgbLiveScore = 0.9f;
        float nirLiveScore = 0.9f;
        float depthLiveScore = 0.9f;

        // 遮挡阈值
        float leftEye = 0.6f;
        float rightEye = 0.6f;
        float nose = 0.7f;
        float mouth = 0.7f;
        float leftCheek = 0.8f;
        float rightCheek = 0.8f;
        float chinContour = 0.6f;
    }

    public static void FaceSetParam_Api(Bundle param) {
    }

    public static Bundle FaceGetParam_Api() {
        return null;
    }

    public static Bundle FaceGetFirmwareInfo_Api() {
        return null;
    }

    /**
     * Callback set for one detection run; onTip and onError carry an int code, onPreview a raw
     * frame buffer with its format and width, and onShowFrame a face rectangle with a width and
     * height.
     */
    public interface OnFaceDetectListener {
        void onTip(int event);

        void onPreview(byte[] buffer, int format, int width);

        void onShowFrame(RectF face, int width, int height);

        void onSuccess(Bundle result);

        void onError(int event);
    }

    public static void FaceStartDetect_Api(Bundle param, final OnFaceDetectListener listener) {
    }

    public static void FaceStopDetect_Api() {
    }
}
