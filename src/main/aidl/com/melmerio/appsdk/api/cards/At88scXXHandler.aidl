package com.melmerio.appsdk.api.cards;

/**
 * AT88SC1608 and AT88SC102 memory cards (trans.api.AT88scApi).
 * Methods in the order the service implements them (this order fixes the transaction codes).
 */
interface At88scXXHandler {
    int powerOn_Api();
    int powerDown_Api();
    int icc1608Write(byte addr, byte len, in byte[] data);
    int icc1608VerifyKey_Api(byte index, in byte[] key, byte mode);
    int icc1608SelectUserArea_Api(byte area);
    int icc1608Read_Api(byte addr, byte len, out byte[] data);
    int icc1608CheckCardType_Api(out byte[] type);
    int icc1608Certify_Api();
    int icc102WriteTestBlock_Api(in byte[] data);
    int icc102WriteCodeProtectedBlock_Api(int addr, int len, in byte[] data);
    int icc102WriteCardMfrsData_Api(in byte[] data);
    int icc102WriteAppArea_Api(byte area, byte len, in byte[] data);
    int icc102VerifyPwd_Api(in byte[] pwd);
    int icc102UpdatePwd_Api(in byte[] pwd);
    byte[] icc102ReadTestBlock_Api();
    int icc102ReadPwdErrorCount_Api();
    byte[] icc102ReadMfrsShortCode_Api();
    byte[] icc102ReadMfrsLoneCode_Api();
    int icc102ReadCodeProtectedBlock_Api(int addr, int len, out byte[] data);
    int icc102ReadAppArea_Api(int area, int addr, int len, out byte[] data);
    int icc102CheckCardType_Api(out byte[] type);
    int IccDetect_Api(int slot);
    int Get1608ConfigZoneData(int addr, int len, out byte[] data);
    int GetEzKey(int area, int len, out byte[] key);
    int Verify102EzKey_Api(int area, int len, in byte[] key);
    int EarseEzData_Api(int area, int addr, int len);
    int icc102ReadErrorCountBlock_Api(out byte[] data);
}
