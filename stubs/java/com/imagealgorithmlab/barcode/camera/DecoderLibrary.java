package com.imagealgorithmlab.barcode.camera;

import android.content.Context;
import android.view.View;

import com.imagealgorithmlab.barcode.SymbologyData;

/**
 * Stand-in for the camera decoder of the third-party decoder SDK (not served; its engine is
 * absent and unlicensed): one shared object with a plain preview view; the camera and torch
 * calls do nothing and no code is ever found, so the callback is never called (a scan ends by its
 * time-out).
 */
public class DecoderLibrary {
    private static DecoderLibrary instance;
    private final View preview;

    public enum Resolution { Resolution_640x480, Resolution_1280x960 }

    public enum CameraType { BackFacing, FrontFacing }

    /** Receives a decoded code, as SDK data or as text. */
    public interface DecoderLibraryCallBack {
        default void receivedDecodedData(SymbologyData data) {
        }

        default void receivedDecodedData(String data) {
        }
    }

    private DecoderLibrary(Context context) {
        preview = new View(context);
    }

    public static synchronized DecoderLibrary sharedObject(Context context) {
        if (instance == null)
            instance = new DecoderLibrary(context);
        return instance;
    }

    public View getCameraPreview() {
        return preview;
    }

    public void setCallback(DecoderLibraryCallBack callback) {
    }

    public void setPreviewResolution(Resolution resolution) {
    }

    public void setCameraType(CameraType type) {
    }

    public void setExposureValue(int value) {
    }

    public void setTorch(boolean on) {
    }

    public void switchTorch(boolean on) {
    }

    public void isNeedToAutomaticDetec(boolean detect) {
    }

    public void setMaxThreshold(int threshold) {
    }

    public void setTurnOnLightPeriod(int period) {
    }

    public void startCameraPreview() {
    }

    public void stopCameraPreview() {
    }

    public void startDecoding() {
    }

    public void stopDecoding() {
    }

    public void closeCamera() {
    }
}
