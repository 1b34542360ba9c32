package fiscal.vanstone.com.fiscalserver;

/**
 * Service of the fiscal module app (its FiscalService), bound by
 * com.melmerio.fiscalserver.FiscalImpl. Methods in the order FiscalImpl first calls them; array
 * directions follow the parameter names of FiscalManager (source data in, results out).
 */
interface IFiscalModuleAidlInterface {
    long WriteWormOnly(long SerialNo, in byte[] pacPrintData, long datalen);
    boolean getreceipt(long len, long SerialNumber, String pacPathFile);
    int GetTotalRow();
    long GetFreeDiskSpace();
    boolean GetFaxMessage(long len, String pacPathFile);
    byte[] GetFaxMessageDayNumber(long payLoadLength, long SerialNumber, in byte[] payLoad, out String[] faxMessage);
    boolean GetFaxVersion(out byte[] pacVersion);
    long[] GetFaxIdsByDate(long pathFile);
    String GetFaxContentById(long pacVersion);
    int WriteFiscalOnly(int iFiscalRecordin, in byte[] pacPrintData, long datalen);
    int GetFiscalModuleDataById(int iAction, out byte[] pacPathFile);
    int GetFiscalModuleIds(int iAction, int iFiscalRecordin, int SerialNumber, out byte[] pacDataOut);
    int GetFiscalModuleHardwareVersion(out byte[] strHardWareVersion);
    int GetFiscalModuleSoftWareVersion(out byte[] strSoftWareVersion);
    int OpenFiscalModuleDatabase();
    int CloseFiscalModuleDatabase();
    int GetFiscalModuleMkey(long iPintMode, int SerialNum);
    int FiscalModulePowerOn();
    int FiscalModulePowerOff();
    int BindQuery();
    int BindExec(in byte[] pacInData, int PrintMode, out byte[] pacOutData, int SerialNumber);
    int SysGetSN(out byte[] softtype);
    int AuthChallenge(in byte[] pacInData, int Modent);
    int Authexec(in byte[] pacInData, int datalen);
    int DownloadFile(in byte[] pacpPathFile, int datalen);
    int BindRequest();
    int Authrequest();
    int DownloadServer(in byte[] pacpPathFile, int datalen);
    int ClearWormDatabase();
    int ClearFiscalDatabase();
    int databaseRecordOpen();
    int databaseRecordClose();
    int databaseRecordCheck();
    int databaseRecordRead(int timeout, out int[] result, out byte[] cscan, out int[] err);
}
