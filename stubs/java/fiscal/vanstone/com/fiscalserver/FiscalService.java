/*
 * Stand-in for the terminal's fiscal module app (fiscal.vanstone.com.fiscalserver/.FiscalService),
 * another program of the terminal, bound by com.melmerio.fiscalserver.FiscalImpl. A plain
 * stand-in with no fiscal module behind it: what is written is kept in memory and read back. The
 * WORM flash is one byte array written at an offset (WriteWormOnly answers the bytes written) and
 * read back into a file (getreceipt); fiscal data are kept by id (WriteFiscalOnly) and read back
 * into the caller's buffer (GetFiscalModuleDataById answers the bytes copied); GetTotalRow counts
 * them; the clear calls empty them. The other actions answer 0 and the other queries answer empty.
 * There is no tax server: binding, authentication and the module key are not stood in for and
 * answer -1.
 */
package fiscal.vanstone.com.fiscalserver;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class FiscalService extends Service {

    /** Size of the stand-in's WORM flash in bytes. */
    private static final long CAPACITY = 8 * 1024 * 1024;

    private byte[] worm = new byte[0];
    private final Map<Integer, byte[]> fiscalData = new HashMap<>();

    private final IFiscalModuleAidlInterface.Stub binder = new IFiscalModuleAidlInterface.Stub() {
        @Override
        public long WriteWormOnly(long offset, byte[] data, long datalen) {
            int end = (int) (offset + datalen);
            if (end > worm.length) {
                worm = Arrays.copyOf(worm, end);
            }
            System.arraycopy(data, 0, worm, (int) offset, (int) datalen);
            return datalen;
        }

        @Override
        public boolean getreceipt(long offset, long length, String path) {
            if (offset < 0 || offset + length > worm.length) {
                return false;
            }
            try (FileOutputStream out = new FileOutputStream(path)) {
                out.write(worm, (int) offset, (int) length);
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        @Override
        public int WriteFiscalOnly(int id, byte[] data, long datalen) {
            fiscalData.put(id, Arrays.copyOf(data, (int) datalen));
            return 0;
        }

        @Override
        public int GetFiscalModuleDataById(int id, byte[] out) {
            byte[] data = fiscalData.get(id);
            if (data == null) {
                return 0;
            }
            int n = Math.min(data.length, out.length);
            System.arraycopy(data, 0, out, 0, n);
            return n;
        }

        @Override public int GetTotalRow() { return fiscalData.size(); }
        @Override public long GetFreeDiskSpace() { return CAPACITY - worm.length; }
        @Override public int ClearWormDatabase() { worm = new byte[0]; return 0; }
        @Override public int ClearFiscalDatabase() { fiscalData.clear(); return 0; }

        @Override public boolean GetFaxMessage(long len, String path) { return false; }
        @Override public byte[] GetFaxMessageDayNumber(long payLoadLength, long serialNumber, byte[] payLoad, String[] faxMessage) { return new byte[0]; }
        @Override public boolean GetFaxVersion(byte[] version) { return false; }
        @Override public long[] GetFaxIdsByDate(long date) { return new long[0]; }
        @Override public String GetFaxContentById(long id) { return ""; }
        @Override public int GetFiscalModuleIds(int action, int start, int count, byte[] out) { return 0; }
        @Override public int GetFiscalModuleHardwareVersion(byte[] version) { return 0; }
        @Override public int GetFiscalModuleSoftWareVersion(byte[] version) { return 0; }
        @Override public int SysGetSN(byte[] sn) { return 0; }
        @Override public int OpenFiscalModuleDatabase() { return 0; }
        @Override public int CloseFiscalModuleDatabase() { return 0; }
        @Override public int FiscalModulePowerOn() { return 0; }
        @Override public int FiscalModulePowerOff() { return 0; }
        @Override public int DownloadFile(byte[] path, int datalen) { return 0; }
        @Override public int DownloadServer(byte[] path, int datalen) { return 0; }
        @Override public int databaseRecordOpen() { return 0; }
        @Override public int databaseRecordClose() { return 0; }
        @Override public int databaseRecordCheck() { return 0; }
        @Override public int databaseRecordRead(int timeout, int[] result, byte[] cscan, int[] err) { return 0; }

        @Override public int GetFiscalModuleMkey(long mode, int serialNum) { return -1; }
        @Override public int BindQuery() { return -1; }
        @Override public int BindRequest() { return -1; }
        @Override public int BindExec(byte[] in, int printMode, byte[] out, int serialNumber) { return -1; }
        @Override public int Authrequest() { return -1; }
        @Override public int AuthChallenge(byte[] in, int modent) { return -1; }
        @Override public int Authexec(byte[] in, int datalen) { return -1; }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
