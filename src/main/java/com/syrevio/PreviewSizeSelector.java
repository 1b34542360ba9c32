package com.syrevio;

import android.hardware.Camera;

import java.util.List;

class PreviewSizeSelector {
    /**
     * Logs under SuperGarreTra's name.
     */
    final static String TAG = SuperGarreTra.class.getSimpleName();

    /**
     * Returns null for a null camera or an empty size list. Otherwise the loop finds the
     * closest supported size, and the returned value is that size's width and height.
     */
    public static SuperGarreTra.PreviewSize getClosestPreviewSize2(Camera camera, int width, int height) {
        Logger.logError(TAG, "getClosestPreviewSize(" + width + ", " + height + ")");

        if (camera == null) {
            return null;
        }

        Camera.Parameters cameraParameters = camera.getParameters();
        List<Camera.Size> supportedPreviewSizes = cameraParameters.getSupportedPreviewSizes();
        if (supportedPreviewSizes == null || supportedPreviewSizes.size() == 0) {
            return null;
        }

        SuperGarreTra.PreviewSize previewSize = null;

        double minDiffs = Double.MAX_VALUE;
        for (Camera.Size s : supportedPreviewSizes) {
            // using a very simple method to decide the closest preview size

            Logger.logError(TAG, "Found preview size " + s.width + " x " + s.height);

            // Distance is the sum of width and height gaps. For a 1280x720 request, 1280x960
            // scores 240 and 640x480 scores 880. Since minDiffs starts at MAX_VALUE, the first
            // size always matches.
            double tmpDiffs = Math.abs(s.height - height) + Math.abs(s.width - width);
            if (tmpDiffs < minDiffs) {
                minDiffs = tmpDiffs;
                // 返回的是最接近的支持尺寸
                previewSize = new SuperGarreTra.PreviewSize(s.width, s.height);
            }
        }

        return previewSize;
    }
}
