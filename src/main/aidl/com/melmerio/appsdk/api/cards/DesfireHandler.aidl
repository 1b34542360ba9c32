package com.melmerio.appsdk.api.cards;

import android.os.Bundle;
import com.melmerio.appsdk.api.struct.DFNameInfo;

/**
 * MIFARE DESFire cards: authentication, applications, files, values and keys
 * (trans.api.DesfireCardApi).
 * Methods in the order the service implements them (this order fixes the transaction codes).
 */
interface DesfireHandler {
    int DesfireAbortTransaction_Api();
    int DesfireAuth_Api(int bAuthDir, in byte[] key);
    int DesfireAuthIso_Api(int bAuthDir, in byte[] key);
    int DesfireAuthAes_Api(int bAuthDir, in byte[] keyIn);
    int DesfireChangeAppKey_Api(int keyNo, int keyAlgo, int targetKeyAlgo, in byte[] oldKey, in byte[] newKey, int newKeyVer);
    int DesfireChangeFileSettings_Api(int nFileNo, int nSetCommMode, int nSetReadAccess, int nSetWriteAccess, int nSetRWAccess, int nSetCARAccess, int keyNo);
    int DesfireChangeKeySetting_Api(int value);
    int DesfireChangePiccMkey_Api(int keyNo, in byte[] keyvalue, int cryptomethod);
    int DesfireClearRecordFile_Api(int fileno);
    int DesfireCommitTransaction_Api();
    int DesfireCreateApp_Api(in Bundle parameter);
    int DesfireCreateBackupFile_Api(int aid, in Bundle parameter);
    int DesfireCreateCyclicrecordFile_Api(int aid, in Bundle parameter);
    int DesfireCreateRecordFile_Api(int aid, in Bundle parameter);
    int DesfireCreateStdFile_Api(int aid, in Bundle parameter);
    int DesfireCreateValueFile_Api(int aid, in Bundle parameter);
    int DesfireCreditValueFile_Api(int nFileNo, int value, int nCommMode);
    int DesfireDebitValueFile_Api(int nFileNo, int value, int nCommMode);
    int DesfireDeleteApp_Api(in byte[] AID);
    int DesfireDeleteFile_Api(int nFileNo);
    int DesfireFormatPicc_Api();
    int DesfireGetAppIds_Api(out byte[] AidBuf);
    Bundle DesfireGetVersion_Api();
    int DesfireGetFileIds_Api(out byte[] nFileNoBuf);
    Bundle DesfireGetFileSetting_Api(int nFileNo);
    int DesfireGetFreeMemory_Api();
    int DesfireGetIsoFIDs_Api(out byte[] IsoFidBuf);
    int DesfireGetKeySetting_Api(out byte[] KeySetting);
    int DesfireGetKeyVersion_Api(int nKeyNo, out byte[] KeyVer);
    int DesfireGetUid_Api(out byte[] pUid);
    int DesfireGetValue_Api(int nFileNo, int nCommMode, out int[] vlaue);
    int DesfireLimitedCreditValue_Api(int nFileNo, int value, int nCommMode);
    int DesfireReadData_Api(char commMode, int nFileNo, int offset, int len, out byte[] lpBuff);
    int DesfireReadRecord_Api(int nFileNo, int RecordNo, int len, int nCommMode, int offset, out byte[] lpBuff);
    int DesfireSelectApp_Api(in byte[] AID);
    int DesfireWriteData_Api(int nFileNo, int iOffset, int nInLen, int nCommMode, in byte[] ucInBuff);
    int DesfireWriteCrecord_Api(int nFileNo, int iOffset, int nInLen, int nCommMode, in byte[] ucInBuff);
    int DesfireCardOpen_Api();
    int DesfireCardClose_Api();
    int DesfireCardCheck_Api(int mode, out byte[] nDelayTime, out byte[] aid);  // facade (SearchMode, pUID, pATR): both outputs
    List<DFNameInfo> DesfireGetDFNameInfoList_Api();
}
