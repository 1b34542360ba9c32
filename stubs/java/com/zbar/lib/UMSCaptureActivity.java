/*
 * Stand-in for the ZBar scanner screen of the A90S's "ums" scan mode (com.zbar.lib.UMSCaptureActivity),
 * which is not served. It scans and reports like the CaptureActivity stand-in (ScanApi.SCANS_STATUS /
 * SCANS_DATA); the callback that ScanApi hands over is only kept, as UMScannerActivity keeps its own.
 */
package com.zbar.lib;

import com.melmerio.appsdk.api.interfaces.IScanResult;

public class UMSCaptureActivity extends CaptureActivity {

    private static IScanResult mScanCallback;

    public static void setScanCallback(IScanResult callback) {
        mScanCallback = callback;
    }
}
