package com.melmerio.appsdk.api.interfaces;

/** Data read by the NL scanner device (NLDeviceScanHandler.NLOpen_Api). */
interface NLDataListenerResultAIDL {
    void actionRecv(in byte[] buf, int len);
}
