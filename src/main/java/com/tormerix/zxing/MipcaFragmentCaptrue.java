/*
 * Fragment that shows a camera preview from the DecoderLibrary singleton, animates a scan line
 * over it, and beeps and broadcasts each decoded result. onCreateView inflates the layout, finds
 * the views, initializes the decode engine and the library, then attaches the preview. onResume
 * starts the preview and decoding, onPause stops both and closes the camera, and hiding the
 * fragment only pauses decoding. Decoded text arrives through the receivedDecodedData callback
 * that initCamera registers.
 */
package com.tormerix.zxing;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tormerix.log.LogUtil;
import com.tormerix.utils.MResource;
import com.tormerix.zxing.utils.BeepManager;
import com.imagealgorithmlab.barcode.DecodeEngine;
import com.imagealgorithmlab.barcode.camera.DecoderLibrary;

/**
 * 以fragment方式实现的相机扫描器
 */
public class MipcaFragmentCaptrue extends Fragment implements DecoderLibrary.DecoderLibraryCallBack {
    private BeepManager beepManager;
    private FrameLayout fl_preview;
    private ImageView img_scan_line;
    private View mainView = null;

    private DecoderLibrary mGarreTra;
    private View cameraPreview;

    /**
     * 发送扫描到的数据，通过广播传出去
     */
    private void sendBroadcast(String result) {
        LogUtil.i(getClass(), "发送广播BarcodeResultAction");
        // Other components receive the result by registering for the action BarcodeResultAction
        // and reading the extra named code.
        Intent intent = new Intent("BarcodeResultAction");
        intent.putExtra("code", result);
        getActivity().sendBroadcast(intent);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.i(getClass(), "----------------onCreateView-----------------");
        // The layout and view IDs are looked up by name through MResource rather than through
        // generated R constants.
        mainView = inflater.inflate(MResource.getIdByName(getActivity(),"layout","activity_zbar"), null);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //获取蜂鸣实例
        beepManager = new BeepManager(getActivity());
        // initViews must run before initCamera, which adds the preview to fl_preview and animates
        // img_scan_line.
        initViews();
        //解码器初始化
        DecodeEngine.init(getActivity(), "YOUR_DECODE_ENGINE_KEY");
        LogUtil.i(getClass(), "----------------DecodeEngine.init-----------------");

        try {
            mGarreTra = DecoderLibrary.sharedObject(getActivity());//DecoderLibrary 是一个单例
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.i(getClass(), "----------------DecoderLibrary.sharedObject-----------------");

        initCamera();

        return mainView;
    }

    /**
     * 准备解码回调
     * 设置预览窗格
     * 激光条动画
     */
    private void initCamera() {
        LogUtil.i(getClass(), "----------------initCamera-----------------");
        // Registering this fragment as the callback sends every decoded result to
        // receivedDecodedData.
        mGarreTra.setCallback(this);
        cameraPreview = mGarreTra.getCameraPreview();
        if (cameraPreview != null) {
            LogUtil.i(getClass(), "cameraPreview:hashcode " + cameraPreview.hashCode());
        }

        fl_preview.addView(cameraPreview);
        //扫描线动画
        TranslateAnimation mAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.8f);
        // The line slides from the top of its parent down by 80% of the parent's height, for
        // example 800 px in a 1000 px parent, over 3 s and then back; a repeat count of -1 makes
        // it repeat forever.
        mAnimation.setDuration(3000);//动画时间
        mAnimation.setRepeatCount(-1);//重复
        mAnimation.setRepeatMode(Animation.REVERSE);
        img_scan_line.startAnimation(mAnimation);
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.i(getClass(), "----------------onPause-----------------");
        stopScanning();

        // closeCamera repeats both stops and then releases the camera, so the camera is freed each
        // time the fragment pauses.
        closeCamera();
    }

    //fragment隐藏或显示
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtil.i(getClass(), "----------------onHiddenChanged-----------------");
        LogUtil.i(getClass(), "hidden = " + hidden);
        // Only decoding is switched here; the camera preview keeps running while the fragment is
        // hidden.
        if (hidden) {
            mGarreTra.stopDecoding();
        } else {
            mGarreTra.startDecoding();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.i(getClass(), "----------------onResume-----------------");
        startScanning();
    }

    /**
     * 当fragment切换时，在onDestroyView处理相应的操作
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.i(getClass(), "----------------onDestroyView-----------------");
        beepManager.close();
        // The preview view comes from the library, so it is detached here before the fragment's
        // views are dropped, because Android refuses to add a view that still has a parent.
        fl_preview.removeView(cameraPreview);
    }

    private void initViews() {
        LogUtil.i(getClass(), "----------------initViews-----------------");
        fl_preview = (FrameLayout) mainView.findViewById(MResource.getIdByName(getActivity(), "id", "capture_preview"));
        img_scan_line = (ImageView) mainView.findViewById(MResource.getIdByName(getActivity(), "id", "capture_scan_line"));
    }

    void startScanning() {
        LogUtil.i(getClass(), "----------------startScanning-----------------");
        // The preview starts before decoding, and stopScanning undoes the two in reverse order.
        mGarreTra.startCameraPreview();

        mGarreTra.startDecoding();
    }

    void stopScanning() {
        LogUtil.i(getClass(), "----------------stopScanning-----------------");
        mGarreTra.stopDecoding();
        mGarreTra.stopCameraPreview();
    }

    public void closeCamera() {
        LogUtil.i(getClass(), "----------------closeCamera-----------------");
        // Decoding and the preview are stopped before the camera is closed; after stopScanning, as
        // in onPause, these two stops run a second time.
        mGarreTra.stopDecoding();
        mGarreTra.stopCameraPreview();
        mGarreTra.closeCamera();
    }

    @Override
    public void receivedDecodedData(String s) {
        LogUtil.e(getClass(), "扫码结果为:" + s);
        // Each result beeps and vibrates once and is then broadcast.
        beepManager.playBeepSoundAndVibrate();
        sendBroadcast(s);
    }

}
