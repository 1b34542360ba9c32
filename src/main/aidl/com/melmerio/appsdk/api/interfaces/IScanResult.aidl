package com.melmerio.appsdk.api.interfaces;

/**
 * Result callback of a camera scan, handed to the service with ScanOpen_Api. ScanApi's watcher
 * thread (or the UPT path, on the caller's thread) reports the outcome; the "custom" scanner
 * screen also reports its bottom button. Failure codes are ScanApi's SCANS_* values
 * (2 cancel, 3 error, 4 timeout).
 */
interface IScanResult {
    void onScanSuccessed(String data);
    void onScanFailed(int code, String msg);
    void onButtonClick(String msg);
}
