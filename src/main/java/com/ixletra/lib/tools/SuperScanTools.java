/*
 * Reads scan options first, then sets up the shared SuperGarreTra object in a fixed order: result
 * callback, preview resolution, autofocus, preview placement, signature load and enabled
 * symbologies. startScanning picks camera and resolution from position and applies exposure, torch
 * and brightness detection, and only then starts preview and decoding. stopScanning undoes those
 * steps in reverse, while pause and resume toggle decoding alone and leave the camera open.
 * Decodes arrive in receivedDecodedData, which plays the success tone when enabled and forwards
 * the text and symbology name. The bFlash, position and detection fields carry state between these
 * calls.
 */
package com.ixletra.lib.tools;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.SymbologyData;
import com.syrevio.SuperGarreTra;
import com.raldemex.Symbologies;

/**
 * Wraps the SuperGarreTra instance. It reads options from the Bundle, puts the library's
 * camera preview into the given layout, loads the activation signature and sets which symbologies
 * decode.
 */
public class SuperScanTools implements SuperGarreTra.SuperGarreTraCallback, VsScanTools.IDecodeOption {
    private static final String TAG = "SuperScanTools";

    private SuperGarreTra mSuperGarreTra;
    private Context mContext;
    private Bundle mParam;
    private VsScanTools.onDecodeResult mListener;
    private LinearLayout mCameraView;

    /**
     * Together with licName this gives SuperDecode/signature.data under the external storage root.
     */
    private String licPath = Environment.getExternalStorageDirectory().getPath() + "/SuperDecode/";
    private String licName = "signature.data";

    private boolean oneshot = true;
    private boolean bFlash = false;
    private boolean bBeep = false;
    private boolean bVibrate = false;
    private int position = 0;
    /**
     * These defaults apply when the Bundle is null or lacks a key. codeMode 3 enables the linear
     * and 2D groups, and MaxThreshold and Period reach configTriggerLightCondition only when
     * isDetec is true.
     */
    private int codeMode = 3;
    private boolean isDetec = false;
    private int MaxThreshold = 60;
    private int Period = 15;

    private BeepSounds beepS;


    public SuperScanTools(Context cxt, Bundle param, LinearLayout cameraView, VsScanTools.onDecodeResult listener) {
        mContext = cxt;
        mParam = param;
        mCameraView = cameraView;
        mListener = listener;
        if (mParam != null) {
            oneshot = mParam.getBoolean("scan_oneshot", true);
            bFlash = mParam.getBoolean("scan_flash", false);
            bBeep = mParam.getBoolean("scan_buzzer", true);
            bVibrate = mParam.getBoolean("scan_vibrate", true);
            position = mParam.getInt("scan_camera_fore", 0);
            codeMode = mParam.getInt("scan_barcode_mode", 3);
            isDetec = mParam.getBoolean("scan_Detec", false);
            MaxThreshold = mParam.getInt("scan_MaxThreshold", MaxThreshold);
            Period = mParam.getInt("scan_Period", Period);
            // Any nonzero scan_camera_fore, e.g. 2, becomes 1, so position is always 0 for Camera0
            // or 1 for Camera1.
            if (position != 0) position = 1;
        }
        // The result callback is registered on the library object before any other setup step.
        mSuperGarreTra = SuperGarreTra.getInstance(mContext);
        //释放初始化扫码对象时，实现回调接口
        mSuperGarreTra.configDecodeResultCallback(this);

        //配置预览的分辨率
        mSuperGarreTra.configPreviewResolution(SuperGarreTra.Resolution.Resolution_1280x960);
        //配置是否开启自动聚焦
        mSuperGarreTra.circleAutoFocus();

        mCameraView.addView(mSuperGarreTra.getCameraPreview());
        mCameraView.setKeepScreenOn(true);
        mCameraView.setVisibility(View.VISIBLE);

        //加载激活码
        String signature = VsScanTools.readStringFromFile(licPath + licName);
        // A null read and a false loadSignature each show a toast and log an error, and
        // construction goes on without activation.
        if (signature == null) {
            Toast.makeText(mContext, "扫码未激活，请先激活", Toast.LENGTH_SHORT).show();
            Log.e(TAG, "onResume: 扫码未激活，请先激活");
        } else {
            if (!SuperGarreTra.loadSignature(mContext, signature)) {
                Toast.makeText(mContext, "激活码校验错误", Toast.LENGTH_SHORT).show();
                Log.e(TAG, "onResume: 激活码校验错误");
            }
        }
        beepS = new BeepSounds(mContext);
        // Symbologies are set last, after the signature attempt, from scan_barcode_mode.
        configBarcode(codeMode);
    }

    @Override
    public void receivedDecodedData(SymbologyData data) {
        // The tone plays even when no listener is set. The raw bytes become text through
        // VsScanTools.decodeData, and the symbology name is passed as the type.
        if (bBeep) beepS.playSound(BeepSounds.SUCCESS_SOUND_ID, 1);
        Log.d(TAG, "=== decode data ===");
        if (mListener != null) {
            String decodeStr = VsScanTools.decodeData(data.getBytes());
            mListener.onSuccesResult(decodeStr, data.getName());
        }
    }

    @Override
    public void switchFlashMode() {
        // Toggles the stored flag and applies it to the light at once; startScanning later feeds
        // the same flag to configTorch.
        if (!bFlash) {
            bFlash = true;
        } else {
            bFlash = false;
        }
        mSuperGarreTra.turnOnLightWithCameraOn(bFlash);
    }

    //自动侦测环境明暗感，自动开关灯
    public void AutomaticDetec(boolean value) {
        // This helper leaves isDetec unchanged, so the next startScanning calls
        // configCalculateBright again with the Bundle value.
        mSuperGarreTra.configCalculateBright(value);
    }

    //用来配置环境最大亮度阈值和侦测间隔.
    public void TriggerLightCondition(int Threshold, int Period) {
        // These values hold until the next startScanning, which re-applies the stored MaxThreshold
        // and Period when isDetec is true.
        mSuperGarreTra.configTriggerLightCondition(Threshold, Period);
    }

    @Override
    public void switchCamera() {
        // Only the library configuration and position change here, in the same mapping
        // startScanning uses. For example, from position 1 it configures Camera0 at 1280x960 and
        // sets position to 0.
        if (position == 1) {
            //配置预览的分辨率
            mSuperGarreTra.configPreviewResolution(SuperGarreTra.Resolution.Resolution_1280x960);
            //配置摄像头
            mSuperGarreTra.configCameraType(SuperGarreTra.CameraType.Camera0);
            position = 0;
        } else {
            mSuperGarreTra.configPreviewResolution(SuperGarreTra.Resolution.Resolution_640x480);
            mSuperGarreTra.configCameraType(SuperGarreTra.CameraType.Camera1);
            position = 1;
        }
    }

    @Override
    public void startScanning() {
        if (position == 1) {
            mSuperGarreTra.configPreviewResolution(SuperGarreTra.Resolution.Resolution_640x480);
            mSuperGarreTra.configCameraType(SuperGarreTra.CameraType.Camera1);
        } else if (position == 0) {
            mSuperGarreTra.configPreviewResolution(SuperGarreTra.Resolution.Resolution_1280x960);
            mSuperGarreTra.configCameraType(SuperGarreTra.CameraType.Camera0);
        }
        // Exposure is set to -2 on every start, and torch and brightness detection come from the
        // stored fields. The trigger thresholds are sent only when detection is on, by default 60
        // and 15.
        mSuperGarreTra.configExposureValue(-2);
        mSuperGarreTra.configTorch(bFlash);
        mSuperGarreTra.configCalculateBright(isDetec);
        if (isDetec) mSuperGarreTra.configTriggerLightCondition(MaxThreshold, Period);
        //启动camera显示预览
        mSuperGarreTra.turnOnCameraPreview();
        //启动扫码
        mSuperGarreTra.startDecoding();
    }

    @Override
    public void stopScanning() {
        // The reverse of startScanning: decoding stops before the preview is turned off and the
        // camera closed.
        mSuperGarreTra.stopDecoding();
        mSuperGarreTra.turnOffCameraPreview();
        mSuperGarreTra.closeCamera();
    }

    @Override
    public void pauseScanning() {
        // Decoding stops but the preview and camera stay on, so resumeScanning only needs
        // startDecoding.
        mSuperGarreTra.stopDecoding();
    }

    @Override
    public void resumeScanning() {
        mSuperGarreTra.startDecoding();
    }

    @Override
    public void release() {
        // Stops decoding and closes the camera, then frees the tones and detaches the preview.
        stopScanning();
        beepS.release();
        // If the library returns the same preview view, a later constructor can add it again only
        // once it is detached, since Android rejects a child view that already has a parent.
        mCameraView.removeView(mSuperGarreTra.getCameraPreview());
    }

    public void configBarcode(int num) {
        // Mode 0 enables all three groups, 1 only linear barcodes, 2 only 2D codes, and 3 linear
        // plus 2D. Any other value leaves the symbology settings as they were.
        switch (num) {
            case 0:
                initBarCodeList(true);
                initQRCodeList(true);
                initOtherCodeList(true);
                break;
            case 1:
                initBarCodeList(true);
                initQRCodeList(false);
                initOtherCodeList(false);
                break;
            case 2:
                initBarCodeList(false);
                initQRCodeList(true);
                initOtherCodeList(false);
                break;
            case 3:
                initBarCodeList(true);
                initQRCodeList(true);
                initOtherCodeList(false);
                break;
        }
    }

    /**
     * Each symbology is set by filling a fresh properties object and calling saveProperties. Code
     * 39 and Interleaved 2 of 5 also get the checksum mode DECODE_ALL_CHECKSUM_ENABLE.
     */
    private void initBarCodeList(boolean enabled) {
        Symbologies.EAN13Properties ean13 = new Symbologies.EAN13Properties();
        ean13.enabled = enabled;
        ean13.saveProperties();
        Symbologies.EAN8Properties ean8 = new Symbologies.EAN8Properties();
        ean8.enabled = enabled;
        ean8.saveProperties();
        Symbologies.UPCAProperties upca = new Symbologies.UPCAProperties();
        upca.enabled = enabled;
        upca.saveProperties();
        Symbologies.UPCEProperties upce = new Symbologies.UPCEProperties();
        upce.enabled = enabled;
        upce.saveProperties();
        Symbologies.Code39Properties code39 = new Symbologies.Code39Properties();
        code39.enabled = enabled;
        code39.checksum = Symbologies.SymbologyPropertiesChecksum.DECODE_ALL_CHECKSUM_ENABLE;
        code39.saveProperties();
        Symbologies.Code93Properties code93 = new Symbologies.Code93Properties();
        code93.enabled = enabled;
        code93.saveProperties();
        Symbologies.CodabarProperties codabar = new Symbologies.CodabarProperties();
        codabar.enabled = enabled;
        codabar.saveProperties();
        Symbologies.Code128Properties code128 = new Symbologies.Code128Properties();
        code128.enabled = enabled;
        code128.saveProperties();
        Symbologies.Interleaved2of5Properties interleaved2Of5 = new Symbologies.Interleaved2of5Properties();
        interleaved2Of5.enabled = enabled;
        interleaved2Of5.checksum = Symbologies.SymbologyPropertiesChecksum.DECODE_ALL_CHECKSUM_ENABLE;
        interleaved2Of5.saveProperties();
    }

    /**
     * 二维码类
     */
    private void initQRCodeList(boolean enabled) {
        // Covers PDF417, MicroPDF417, QR and DataMatrix, which modes 0, 2 and 3 enable.
        Symbologies.PDF417Properties pdf417 = new Symbologies.PDF417Properties();
        pdf417.enabled = enabled;
        pdf417.saveProperties();
        Symbologies.MicroPDF417Properties microPdf417 = new Symbologies.MicroPDF417Properties();
        microPdf417.enabled = enabled;
        microPdf417.saveProperties();
        Symbologies.QRProperties qr = new Symbologies.QRProperties();
        qr.enabled = enabled;
        qr.saveProperties();
        Symbologies.DataMatrixProperties dataMatrix = new Symbologies.DataMatrixProperties();
        dataMatrix.enabled = enabled;
        dataMatrix.saveProperties();
    }

    /**
     * 其他类
     */
    private void initOtherCodeList(boolean enabled) {
        // MSI also gets DECODE_ALL_CHECKSUM_ENABLE. Only mode 0 enables these eight types, so mode
        // 3 leaves them off while linear and 2D codes still decode.
        Symbologies.Matrix2of5Properties matrix2Of5 = new Symbologies.Matrix2of5Properties();
        matrix2Of5.enabled = enabled;
        matrix2Of5.saveProperties();
        Symbologies.Straight2of5Properties straight2Of5 = new Symbologies.Straight2of5Properties();
        straight2Of5.enabled = enabled;
        straight2Of5.saveProperties();
        Symbologies.GS1DataBarProperties gs1DataBar = new Symbologies.GS1DataBarProperties();
        gs1DataBar.enabled = enabled;
        gs1DataBar.saveProperties();
        Symbologies.Code11Properties code11 = new Symbologies.Code11Properties();
        code11.enabled = enabled;
        code11.saveProperties();
        Symbologies.MSIProperties msi = new Symbologies.MSIProperties();
        msi.enabled = enabled;
        msi.checksum = Symbologies.SymbologyPropertiesChecksum.DECODE_ALL_CHECKSUM_ENABLE;
        msi.saveProperties();
        Symbologies.AztecProperties aztec = new Symbologies.AztecProperties();
        aztec.enabled = enabled;
        aztec.saveProperties();
        Symbologies.HanXinProperties hanXin = new Symbologies.HanXinProperties();
        hanXin.enabled = enabled;
        hanXin.saveProperties();
        Symbologies.MaxiCodeProperties maxiCodeProperties = new Symbologies.MaxiCodeProperties();
        maxiCodeProperties.enabled = enabled;
        maxiCodeProperties.saveProperties();
    }



    @Override
    public void setVibrate(boolean value) {
    }
}
