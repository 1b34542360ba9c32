package com.melmerio.appsdk.api.scan;

import android.os.Bundle;
import com.melmerio.appsdk.api.interfaces.IScanResult;

/**
 * Camera barcode scanner; results through IScanResult (com.ixletra.lib.ScanApi).
 * Methods in the order the service implements them (this order fixes the transaction codes).
 */
interface ScanHandler {
    int ScanOpen_Api(in Bundle bundle, IScanResult result);
    int ScanClose_Api();
}
