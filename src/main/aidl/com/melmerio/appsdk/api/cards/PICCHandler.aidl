package com.melmerio.appsdk.api.cards;

import android.graphics.Bitmap;
import android.os.Bundle;
import com.melmerio.appsdk.api.interfaces.IContactlessCallback;
import com.melmerio.appsdk.api.struct.Apdu;

/**
 * Contactless (PICC) reader: card search, APDU exchange, Mifare Classic and NTAG blocks, ID card
 * over RF and NFC card emulation (trans.api.PiccApi).
 * Methods in the order the service implements them (this order fixes the transaction codes).
 */
interface PICCHandler {
    int SidCardCommand_Api(in byte[] cmd, int cmdLen, out byte[] resp);
    int PiccRest_Api(int mode, out byte[] data);
    int PiccRemove_Api();
    int PiccOpen_Api();
    void PiccIsoCommand_Api(inout Apdu apdu);
    int PiccHalt_Api();
    int PiccClose_Api();
    int PiccCheck_Api(int mode, out byte[] cardType, out byte[] serialNo);
    int M1WriteBlock_Api(int blockNo, in byte[] blockData);
    int M1ReadBlock_Api(int blockNo, out byte[] blockData);
    int M1IncreaseValue_Api(int blockNo, int value, int updateBlockNo);
    int M1DecreaseValue_Api(int blockNo, int value, int updateBlockNo);
    int M1Authority_Api(int type, int blockNo, in byte[] pwd);
    int CommCardCommand_Api(in byte[] cmd, int cmdLen, out byte[] resp);
    int PiccGetCardInfo_Api(out byte[] out1, out byte[] out2, out byte[] out3, out byte[] out4);
    int PiccIsoCommandType_Api(int type, in byte[] cmd, int cmdLen, out byte[] resp);
    int NTAGAuthority_Api(in byte[] pwd, out byte[] pack);
    int NTAGReadData_Api(int page, out byte[] data);
    int NTAGFastReadData_Api(int startPage, int endPage, out byte[] data);
    int NTAGWriteData_Api(int page, in byte[] data);
    Bundle NTAGGetCardInfo_Api();
    int NTAGReadSign_Api(out byte[] sign);
    int NTAGReadCount_Api(out byte[] count);
    int getIDCardMsg(out byte[] msg1, out byte[] msg2, out byte[] msg3, out byte[] msg4, out byte[] msg5, out byte[] msg6, out byte[] msg7, out byte[] msg8, out byte[] msg9, out byte[] msg10, out byte[] msg11, out byte[] msg12);
    Bitmap getIDCardImage();
    int NFCListenStart_Api();
    int NFCListenStop_Api();
    int NFCPowerControl_Api(boolean on);
    int NFCWriteUriInfo_Api(in byte[] data1, in byte[] data2, in byte[] data3);
    int NFCReadUriInfo_Api(inout byte[] data1, out byte[] data2, out byte[] data3);  // data1 = type selector, read and possibly written
    int cardEmulationListenStart(int mode, in byte[] aid, int aidLen, in byte[] data, int dataLen);  // facade names: (uidLen, sak, option, atqa, saklen); PiccApiBY: NDEF data in
    void setPiccCallBack_api(IContactlessCallback callback);
}
