package com.melmerio.appsdk.api.interfaces;

/** Steps of capturing a fingerprint template (FingerHandler.FingerGetFp_Api). */
interface IFingerGetProcessAIDL {
    void putFinger();
    void upImg();
    void success(in byte[] data, int len);
    void failed(int errCode);
}
