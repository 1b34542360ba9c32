package com.melmerio.appsdk.api.cards;

/**
 * Low-level ISO14443A and Mifare commands of the contactless reader
 * (trans.api.ContactlessApi).
 * Methods in the order the service implements them (this order fixes the transaction codes).
 */
interface ContactlessHandler {
    int writeSecurityMem_Api(int iAddr, in byte[] ucDat, int ipDatLen);
    int readSecurityMem_Api(int iAddr, out byte[] ucDat, int ipDatLen);
    int openField_Api();
    int closeField_Api();
    int cardAWakeUp_Api(out byte[] pucRtyLen);
    int cardAReq_Api(out byte[] pucRtyLen);
    int cardARats_Api(int iCid, out byte[] pucRtyLen);
    int cardAPause_Api();
    int cardADeselect_Api();
    int cardAAnticollision_Api(out byte[] ucSer, out int[] piLen);
    int M1Restore_Api(int iBklNbr);
    int M1Transfer_Api(int iBklNbr);
    int M1Increment_Api(int iBklNbr, int iValue);
    int M1Decrement_Api(int iBklNbr, int iValue);
}
