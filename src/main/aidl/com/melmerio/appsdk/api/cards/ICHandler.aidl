package com.melmerio.appsdk.api.cards;

import com.melmerio.appsdk.api.struct.Apdu;

/**
 * Contact IC card slots: CPU cards (detect, power, APDU) and SLE4442/4428 memory cards
 * (trans.api.IcApi).
 * Methods in the order the service implements them (this order fixes the transaction codes).
 */
interface ICHandler {
    int IccDetect_Api(int Slot);
    int IccDetectOut_Api(int Slot);
    int IccInit_Api(int Slot, int Vol, out byte[] Atr, out byte[] AtrLen);
    void IccPowerOff_Api(int Slot);
    void IccIsoCommand_Api(int slot, inout Apdu apdu);
    int IccGetCardType_Api();
    int MemIccPowerOff_Api(byte CardNo, byte type);
    int MemIccPowerOn_Api(byte CardNo, byte type);
    int MemIccCheck_Api(byte CardNo, byte type, int WordCnt, out byte[] outbuffer, int LeftCount);
    int MemIccReadData_Api(byte CardNo, byte type, int offsetIn, int datalen, out byte[] outbuffer, int punOutLen);
    int MemIccWriteData_Api(byte CardNo, byte type, in byte[] inbuffer, int offsetIn, int datalen, out byte[] outbuffer, int punOutLen);
    int MemIccPwdProc_Api(byte CardNo, byte type, int mode, in byte[] OldPwd, in byte[] pNewPwd, out byte[] Cont, int ContLen);
    int Mem4442IccGetPwdCount_Api(out byte[] cnt, int len);
    int IcCardSetAutoResp(int Slot, int Type);
    int samSetPpsSupport_Api(int port, boolean support);
    int IcInit_Api(int Slot, int VccCfg);
    int IcOpen_Api(int Slot);
    int IcPowerOn(int Slot, out byte[] outBuf_);  // out renamed (AIDL keyword); service returns 0
    int IcSetSpeed_Api(int slot, int speed);
}
