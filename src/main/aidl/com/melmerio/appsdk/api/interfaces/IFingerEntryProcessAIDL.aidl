package com.melmerio.appsdk.api.interfaces;

/**
 * Steps of a fingerprint enrolment (FingerHandler.FingerEnterFp_Api / FingerEnterFType_Api);
 * failed's type is the ordinal of FingerApi.FType.
 */
interface IFingerEntryProcessAIDL {
    void putFinger();
    void upImg();
    void success(int count);
    void removeFinger();
    void failed(int count, int type, int returnCode);
    void entryFinger(int count);
}
