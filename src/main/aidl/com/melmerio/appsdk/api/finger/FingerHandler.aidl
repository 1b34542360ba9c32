package com.melmerio.appsdk.api.finger;

import com.melmerio.appsdk.api.interfaces.IFingerEntryProcessAIDL;
import com.melmerio.appsdk.api.interfaces.IFingerGetProcessAIDL;
import com.melmerio.appsdk.api.interfaces.IFingerGrapImgProcessAIDL;

/**
 * Fingerprint reader: enrolment, verification, templates and images (trans.api.FingerApi).
 * Methods in the order the service implements them (this order fixes the transaction codes).
 */
interface FingerHandler {
    int FingerVerify_Api(int timeOut, IFingerGrapImgProcessAIDL process);
    int FingerVerifyAll_Api(IFingerGrapImgProcessAIDL process);
    int FingerUpImage_Api(out byte[] bImg);
    int FingerOpen_Api();
    int FingerGrabImg_Api(int timeOut, IFingerGrapImgProcessAIDL process);
    int FingerGetNextEmptyID_Api();
    int FingerGetDevSN_Api(out byte[] sn);
    int FingerGetDevInfo_Api(out byte[] mba);
    int FingerGetCount_Api();
    int FingerEnterFp_Api(int timeOut, int nID, int bCover, IFingerEntryProcessAIDL process);
    int FingerDelete_Api(int id);
    int FingerDeleteAll_Api();
    int FingerClose_Api();
    int FingerCheckIDTemplate_Api(int nID);
    int FingerExportChar_Api(int fileId, out byte[] mba);
    void FingerInit_Api(int mCode);
    byte[] FingerGetBmp_Api(in byte[] mba);
    boolean FingerIsHas_Api();
    void FingerClearCache_Api();
    int FingerVerifySetTimeout_Api(int timeOut, int type, IFingerGrapImgProcessAIDL process);
    int FingerEnterFType_Api(int timeOut, int nID, int bCover, int type, IFingerEntryProcessAIDL process);
    int FingerECharFType_Api(int fileId, out byte[] mba, int type);
    int FingerGetFp_Api(int fileid, int type, IFingerGetProcessAIDL process);
    boolean setMantraUartFpPower_Api(boolean flag);
}
