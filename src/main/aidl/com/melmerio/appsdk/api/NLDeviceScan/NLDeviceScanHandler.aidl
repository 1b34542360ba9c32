package com.melmerio.appsdk.api.NLDeviceScan;

import com.melmerio.appsdk.api.interfaces.NLDataListenerResultAIDL;

/**
 * External NL scanner device, data through NLDataListenerResultAIDL (trans.api.NLDeviceScanApi).
 * Methods in the order the service implements them (this order fixes the transaction codes).
 */
interface NLDeviceScanHandler {
    void NLOpen_Api(NLDataListenerResultAIDL Nllistener);
    boolean NLsetTimeOut_Api(int timeout);
    void NLsetScanMode_Api(int ScanModeValue);
    void NLstartScan_Api();
    String NLgetDeviceInformation_Api();
    String NLGetSdkVersion_Api();
    void NLreboot_Api();
    void NLclose_Api();
    void NLsetAudio_Api(boolean audio);
}
