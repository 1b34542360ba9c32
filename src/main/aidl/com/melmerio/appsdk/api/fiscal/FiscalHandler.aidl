package com.melmerio.appsdk.api.fiscal;

/**
 * Fiscal module: power, database, WORM flash, versions and server binding
 * (fiscalserver.FiscalManager).
 * Methods in the order the service implements them (this order fixes the transaction codes).
 */
interface FiscalHandler {
    long FiscalWriteWormFlashData_Api(long offset, in byte[] receiveBuffer, long buffer_length);
    int FiscalWriteDataById_Api(int option, in byte[] reg, long regLen);
    int FiscalUpdateServer_Api(in byte[] decrypted, int decryptedLen);
    boolean FiscalReadWormFlashData_Api(long offset, long buffer_length, String path);
    int FiscalReadDataById_Api(int id, out byte[] buffer);
    int FiscalPowerOn_Api();
    int FiscalPowerOff_Api();
    int FiscalOpenDatabase_Api();
    int FiscalGetTotalRow_Api();
    int FiscalGetSysSN_Api(out byte[] sn);
    int FiscalGetSoftVersion_Api(out byte[] version);
    int FiscalGetIds_Api(int option, int startRow, int row, out byte[] buffer);
    int FiscalGetIdkey_Api(long serialNo, int option);
    int FiscalGetHdVersion_Api(out byte[] hardware);
    long FiscalGetFreeDiskSpace_Api();
    int FiscalCloseDatabase_Api();
    int FiscalBindServer_Api();
    int FiscalAuth_Api();
    int FiscalDBRecordOpen_Api();
    int FiscalDBRecordClose_Api();
    int FiscalDBRecordCheck_Api();
    int FiscalDBRecordRead_Api(int option, out int[] recordLen, out byte[] buffer, out int[] bufferLen);  // FiscalImpl(timeout, result[], cscan[], err[])
}
