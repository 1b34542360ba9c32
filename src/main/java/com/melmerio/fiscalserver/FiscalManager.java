/*
 * Declares an abstract contract with no fields and no method bodies, so every behaviour, including
 * call order and the meaning of returned codes, belongs to subclasses. Most operations return an
 * int, and the rest return long, Long, Boolean, String or arrays. Several take a caller-supplied
 * byte array together with a separate length argument.
 */
package com.melmerio.fiscalserver;

public abstract class FiscalManager {
    public abstract int FiscalModulePowerOn();
	public abstract int OpenFiscalModuleDatabase();
    public abstract long[] GetFaxIdsByDate(long lDate);
    public abstract int SysGetSN(byte[] psData);
    /**
     * Source and destination buffers each come with their own length argument, which is separate
     * from the arrays' actual sizes.
     */
    public abstract int BindExec(byte[] psSrc, int iSrcLen, byte[] psDst, int iDstLen);
    /**
     * Returns a boxed Boolean rather than boolean, so a null result is possible, and unboxing it
     * directly in a condition would throw NullPointerException.
     */
    public abstract Boolean getreceipt(long fromNumber, long endNumber, String filePath);
    public abstract Boolean GetFaxMessage(long lNumber, String path);
    public abstract String GetFaxContentById(long lId);
    public abstract int GetFiscalModuleIds(int iType, int pos, int count, byte[] ids);
    public abstract int FiscalModulePowerOff();
    public abstract int CloseFiscalModuleDatabase();
    public abstract int BindQuery();
    public abstract int Authexec(byte[] psSrc, int iSrcLen);
    public abstract int BindRequest();
    public abstract byte[] GetFaxMessageDayNumber(long lNumber, long lDate, byte[] psFilePath, String[] of_asFiles);
    public abstract Boolean GetFaxVersion(byte[] psProtocolVer);
    public abstract int GetTotalRow();
    public abstract int AuthChallenge(byte[] psSrc, int iSrcLen);
    public abstract int Authrequest();
    public abstract int DownloadFile(byte[] psSrc, int iSrcLen);
    public abstract int DownloadServer(byte[] data_download_server, int psSrcLen);
    /**
     * Returns a boxed Long and takes a long position and length, so the same null caveat as the
     * Boolean results applies to callers that unbox it.
     */
    public abstract Long WriteWormOnly( long lPos, byte[] psSrc, long iSrcLen);
    public abstract int WriteFiscalOnly(int iCommand, byte[] psSrc, long iSrcLen);
    public abstract int databaseRecordCheck();
    public abstract int databaseRecordClose();
    public abstract int databaseRecordOpen();
    public abstract int GetFiscalModuleSoftWareVersion(byte[] psVersion);
    public abstract int ClearWormDatabase();
    public abstract int ClearFiscalDatabase();
    public abstract int databaseRecordRead(int Operator, int[] fiscaltype, byte[] out_data, int[] struct_out_size);
    public abstract int GetFiscalModuleMkey(long longtime,int ight);
    public abstract int GetFiscalModuleDataById(int iId, byte[] psData);
    public abstract int GetFiscalModuleHardwareVersion(byte[] psVersion);
    public abstract long GetFreeDiskSpace();
}
