/*
 * Drives the YUYAN engine through the shared DecoderLibrary camera object and the static
 * DecodeEngine. The constructor reads scan options from a Bundle, moves the library's camera
 * preview into the caller's LinearLayout, checks the license signature, enables a set of
 * symbologies and registers itself as the decode callback. startScanning applies camera side,
 * exposure, torch and auto-detection settings, then starts preview and decoding. Pause and resume
 * toggle only decoding, while stopScanning also closes the camera. Each decoded result beeps when
 * enabled and goes through VsScanTools.decodeData before reaching the listener.
 */
package com.ixletra.lib.tools;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.imagealgorithmlab.barcode.DecodeEngine;
import com.imagealgorithmlab.barcode.SymbologyData;
import com.imagealgorithmlab.barcode.SymbologySettingItem;
import com.imagealgorithmlab.barcode.camera.DecoderLibrary;
import com.melmerio.utils.ByteUtils;

public class YuYanTools implements DecoderLibrary.DecoderLibraryCallBack , VsScanTools.IDecodeOption {
    private final static String TAG = "YuYanTools";

    private VsScanTools.onDecodeResult mListener;
    private Context mContext;
    /**
     * Shared library instance; every camera and decoding call in this class goes through it.
     */
    private DecoderLibrary mGarreTra;
    private BeepSounds beepS;
    /**
     * Defaults used when no Bundle is given. bBeep and bVibrate start as false here but become
     * true when a Bundle lacks the key.
     */
    private boolean oneshot = true, bFlash = false, bBeep = false, bVibrate = false;
    /**
     * position 0 selects the back camera and 1 the front camera; codeMode picks the symbology set
     * for configBarcode.
     */
    private int position = 0, codeMode = 3;
    private boolean isDetec = false;
    private int MaxThreshold = 50, Period = 10;
    private boolean mSwitchCamera;
    /**
     * Same file as VsScanTools.LICENSE_PATHNAME_YUYAN; the constructor reads it to verify the
     * signature.
     */
    private String licPath = Environment.getExternalStorageDirectory().getPath()+"/decodeEngine/";
    private String licName = "signature.data";
    private Bundle mParam;
    private LinearLayout mCameraView = null;

    public YuYanTools(Context context,  Bundle mParams, LinearLayout cameraView , VsScanTools.onDecodeResult listener){
        this.mContext = context;
        this.mParam = mParams;
        this.mCameraView = cameraView;
        this.mListener = listener;
        if(mParam!=null){
            oneshot = mParam.getBoolean("scan_oneshot", true);
            bFlash = mParam.getBoolean("scan_flash", false);
            bBeep = mParam.getBoolean("scan_buzzer", true);
            bVibrate = mParam.getBoolean("scan_vibrate", true);
            position = mParam.getInt("scan_camera_fore", 0);
            codeMode = mParam.getInt("scan_barcode_mode", 3);
            isDetec = mParam.getBoolean("scan_Detec", false);
            // A missing key keeps the field defaults of 50 and 10.
            MaxThreshold = mParam.getInt("scan_MaxThreshold", MaxThreshold);
            Period = mParam.getInt("scan_Period", Period);

            // Any non-zero camera value becomes 1, because switchCamera and startScanning test
            // only 0 and 1.
            if (position != 0)
                position = 1;
        }

        try {
            mGarreTra = DecoderLibrary.sharedObject(mContext);
        } catch (Exception e1){
            e1.printStackTrace();
        }
        mGarreTra.setPreviewResolution(DecoderLibrary.Resolution.Resolution_1280x960);
        // Registers this object, so the library delivers decoded symbols to receivedDecodedData.
        mGarreTra.setCallback(this);

        // The preview is first removed from any earlier parent, because a View can have only one
        // parent and the shared library may still have it attached elsewhere.
        View mPreview = mGarreTra.getCameraPreview();
        if(this.mCameraView!=null){
            ViewGroup mppp = (ViewGroup) mPreview.getParent();
            if(mppp!=null){
                mppp.removeView(mPreview);
            }
        }
        this.mCameraView.addView(mPreview);
        this.mCameraView.setKeepScreenOn(true);
        this.mCameraView.setVisibility(View.VISIBLE);

        // A missing or rejected license only shows a toast and logs an error; construction
        // continues and the engine is still configured.
        String signature = VsScanTools.readStringFromFile(licPath+licName);
        if(signature == null){
            Toast.makeText(mContext,"扫码未激活，请先激活",Toast.LENGTH_SHORT).show();
            Log.e(TAG, "onResume: 扫码未激活，请先激活");
        }else{
            boolean checkSignature = DecodeEngine.checkSignature(mContext , signature);
            if(!checkSignature){
                Toast.makeText(mContext,"激活码校验错误",Toast.LENGTH_SHORT).show();
                Log.e(TAG, "onResume: 激活码校验错误");
            }
        }

        beepS = new BeepSounds(mContext);

        // Order matters: configBarcode first switches formats on or off as a group, and the calls
        // below then adjust DATA MATRIX and I25 on top of that set.
        configBarcode(codeMode);

        DecodeEngine.setCodeTypeOnAndOff("DATA MATRIX",12,1);
        DecodeEngine.setCodeTypeOn("DATA MATRIX");
        DecodeEngine.setCodeTypeOnAndOff("I25",8,0);
    }

    @Override
    public void switchFlashMode() {
        // Only the stored flag is flipped, so the next startScanning applies the same torch state
        // again.
        if (!bFlash) {
            bFlash = true;
        } else {
            bFlash = false;
        }
        mGarreTra.switchTorch(bFlash);
    }

    @Override
    public void setVibrate(boolean isVibrate) {

    }

    @Override
    public void switchCamera() {
        // The front camera uses 640x480 and the back camera 1280x960. startScanning applies the
        // same pairing, so a switch made while stopped takes effect on the next start.
        if (position == 1) {
            mGarreTra.setPreviewResolution(DecoderLibrary.Resolution.Resolution_1280x960);
            mGarreTra.setCameraType(DecoderLibrary.CameraType.BackFacing);
            position = 0;
        } else {
            mGarreTra.setPreviewResolution(DecoderLibrary.Resolution.Resolution_640x480);
            mGarreTra.setCameraType(DecoderLibrary.CameraType.FrontFacing);
            position = 1;
        }
    }

    @Override
    public void startScanning() {
        if (position == 1) {
            mGarreTra.setPreviewResolution(DecoderLibrary.Resolution.Resolution_640x480);
            mGarreTra.setCameraType(DecoderLibrary.CameraType.FrontFacing);
        } else if (position == 0) {
            mGarreTra.setPreviewResolution(DecoderLibrary.Resolution.Resolution_1280x960);
            mGarreTra.setCameraType(DecoderLibrary.CameraType.BackFacing);
        }
        mGarreTra.setExposureValue(-2);
        mGarreTra.setTorch(bFlash);
        mGarreTra.isNeedToAutomaticDetec(isDetec);

        // Threshold and period are sent to the library only when automatic detection is enabled.
        if (isDetec) {
            mGarreTra.setMaxThreshold(MaxThreshold);
            mGarreTra.setTurnOnLightPeriod(Period);
        }
        mGarreTra.startCameraPreview();
        mGarreTra.startDecoding();
    }

    @Override
    public void stopScanning() {
        // Stops in the reverse order of startScanning: decoding first, then the preview, then the
        // camera.
        mGarreTra.stopDecoding();
        mGarreTra.stopCameraPreview();
        mGarreTra.closeCamera();
    }

    @Override
    public void pauseScanning() {
        // The preview keeps running, so resumeScanning only has to restart decoding.
        mGarreTra.stopDecoding();
    }


    @Override
    public void resumeScanning() {
        mGarreTra.startDecoding();
    }

    @Override
    public void release() {
        // Frees only the beep player; stopScanning is what closes the camera.
        beepS.release();
    }

    @Override
    public void receivedDecodedData(SymbologyData symbologyData) {
        if (bBeep) {
            beepS.playSound(0, 1);
        }

        Log.e(TAG, symbologyData.getName() + ":" + symbologyData.getData());

        if(mListener!=null){
            // The raw bytes are used instead of getData() so that the text is decoded by
            // VsScanTools.decodeData. The beep plays even when there is no listener.
            String result = VsScanTools.decodeData(symbologyData.getBytes());
            Log.d(TAG, "decodeData result = " + result);
            mListener.onSuccesResult(result , symbologyData.getName());
        }
    }

    /**
     * 根据输入的配置类型，配置输入的码种，加快识别速度
     *
     * @param mode 配置类型 0-全部类型支持，1-仅支持一维码，2-仅支持二维码，3-部分支持
     */
    public void configBarcode(int mode) {
        String[] somecodetype = {"EAN-13", "EAN-8", "C128", "C39", "UPC-A", "I25", "C93", "UPC-E", "PDF417", "MICROPDF", "QR CODE", "DATA MATRIX","CodaBar"};

        String[] onecodetype = {"UPC-A", "C39", "C128", "I25", "C93", "GS1 DATABAR", "MSI",
                "CODEBLOCK F", "MAXICODE", "AZTEC", "HAXIN", "MATRIX 25", "TRIOPTIC", "STRAIGHT 25",
                "TELEPEN", "C11", "NEC25", "CodaBar", "HK25", "Postal", "UPC-E", "EAN-13", "EAN-8"};

        String[] twocodetype = {"PDF417", "MICROPDF", "QR CODE", "DATA MATRIX"};

        // Modes 1 to 3 switch every format off and then enable only their own list. Mode 0 enables
        // every format the engine reports, and any other mode changes nothing. Example: mode 2
        // leaves only PDF417, MICROPDF, QR CODE and DATA MATRIX on.
        switch (mode) {
            case 0:
                enableAllFormats(true);
                break;
            case 1:
                enableAllFormats(false);
                DecodeEngine.setCodeTypeOn(onecodetype);
                break;
            case 2:
                enableAllFormats(false);
                DecodeEngine.setCodeTypeOn(twocodetype);
                break;
            case 3:
                enableAllFormats(false);
                DecodeEngine.setCodeTypeOn(somecodetype);
                break;
            default:
                break;

        }

    }

    private void enableAllFormats(boolean sign) {
        // Turns each entry from GetCodeTypeList on or off by name and logs the engine's return
        // value. A null list returns early and changes nothing.
        SymbologySettingItem[] item = DecodeEngine.GetCodeTypeList();
        String tempString = "";

        if (item == null) {
            Log.d(TAG, "takeOnAllSymbology: items = null");
            return;
        }

        for (int i = 0; i < item.length; i++) {
            tempString = item[i].getName();
            item[i].getValue();
            item[i].getItemType();

            if (sign) {
                Log.d(TAG, tempString + " code type on = " + DecodeEngine.setCodeTypeOn(tempString));
            } else
                Log.d(TAG, tempString + " code type off = " + DecodeEngine.setCodeTypeOff(tempString));
        }
    }
    /**
     * Decodes a caller-supplied buffer at once with the static engine, without the camera, and
     * converts the whole result byte array to a string with ByteUtils.
     */
    public static String getBarcodeData(byte[]mData , int offset , int barcodeLen ){
        SymbologyData startDecode = DecodeEngine.startDecode(mData, offset, barcodeLen);
        Log.d(TAG , "= decodeData start = ");
        String barcode = ByteUtils.subBytesToString(startDecode.getBytes() , startDecode.getBytes().length);
        Log.d(TAG, "decodeData result = " + barcode);
        return barcode;
    }
}
