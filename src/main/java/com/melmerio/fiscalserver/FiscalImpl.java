/*
 * Client for a remote fiscal service reached through Android service binding. The constructor
 * binds by explicit component, onServiceConnected stores the AIDL proxy in mSystemSdk, and each
 * public method forwards its arguments to that proxy. mSystemSdk is shared state, set and cleared
 * by the connection callbacks and by unBindSystemSdkServer. Every wrapper checks it first. When it
 * is null or the remote call throws RemoteException, wrappers return null for boxed, array and
 * String results and ERROR_CODE otherwise. getInstance keeps one shared instance, and
 * unBindSystemSdkServer releases both the binding and that instance.
 */
package com.melmerio.fiscalserver;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import fiscal.vanstone.com.fiscalserver.IFiscalModuleAidlInterface;

public class FiscalImpl extends FiscalManager {

    private static final String TAG = "FiscalImpl";
    /**
     * Volatile so that wrappers running on other threads see a proxy stored or cleared by the
     * connection callbacks; it stays null until onServiceConnected fires.
     */
    private volatile IFiscalModuleAidlInterface mSystemSdk;
    /**
     * The shared instance handed out by getInstance; this class reads and writes it only under the
     * FiscalImpl.class lock.
     */
    static FiscalImpl mSystemManager;
    /**
     * The int and long wrappers return -2 both when no service is connected and when the remote
     * call throws, so callers cannot tell these two cases apart.
     */
    int ERROR_CODE = -2;

    private Context mContext = null;

    /**
     * Binding starts here but completes later; until onServiceConnected runs, every wrapper
     * returns its not-connected value. The context is kept so unbindService uses the same one.
     */
    public FiscalImpl(Context context) {
        this.mContext = context;
        bindSystemSdkServer();
    }

    /**
     * Only the first call, or the first after an unbind, creates an instance and uses the given
     * context; later calls ignore the context passed.
     */
    public static synchronized FiscalImpl getInstance(Context context) {
        // Synchronized, so only one instance is created and bound at a time.
        if (mSystemManager == null) {
            mSystemManager = new FiscalImpl(context);
            // wait briefly so the service can connect
            try {
                // Sleeps only on creation, so later calls return at once. The pause does not
                // confirm the connection, and mSystemSdk may still be null after it.
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return mSystemManager;
    }

    /**
     * The same object is passed to bindService and unbindService, which Android requires so that
     * the unbind matches the binding.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {

        public void onServiceDisconnected(ComponentName name) {
            // Android calls this when the service process goes away, not on unbindService;
            // wrappers then return not-connected values until onServiceConnected runs again.
            mSystemSdk = null;
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface wraps the binder in the generated proxy, or returns the local object
            // when the service runs in the same process.
            mSystemSdk = IFiscalModuleAidlInterface.Stub.asInterface(service);
            Log.e(TAG, "onServiceConnected mSystemSdk=" + mSystemSdk);
        }
    };

    private void bindSystemSdkServer() {
        Log.e(TAG, "bind bindSystemSdkServer begin");
        Intent intent = new Intent();
        // The component is explicit and lives in another package, so binding works only when that
        // package and service are installed on the device.
        intent.setComponent(new ComponentName("fiscal.vanstone.com.fiscalserver", "fiscal.vanstone.com.fiscalserver.FiscalService"));
        try {
            // BIND_AUTO_CREATE starts the service if needed. A false result is only logged and
            // never retried, which leaves mSystemSdk null.
            boolean bRet = mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
            if (bRet) {
                Log.e(TAG, "bind bindSystemSdkServer success");
            } else {
                Log.e(TAG, "bind bindSystemSdkServer fail");
            }
        } catch (Exception e) {
            // Exceptions from bindService, such as a SecurityException when binding is not
            // permitted, are printed, and the instance stays unbound.
            e.printStackTrace();
        }
    }

    /**
     * Errors, such as unbinding a connection that is not bound, are printed and ignored.
     * mSystemSdk is cleared, and the next getInstance call creates and binds a new instance.
     */
    public void unBindSystemSdkServer() {
        // Errors from unbindService are caught so that the clearing below still runs.
        try {
            if (mContext != null) {
                if (mServiceConnection != null) {
                    mContext.unbindService(mServiceConnection);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared here because onServiceDisconnected does not run after unbindService, so wrappers
        // report not-connected at once.
        mSystemSdk = null;
        synchronized (FiscalImpl.class) {
            // The check stops an unbind on a separately constructed or older instance from
            // dropping the current shared one.
            if (mSystemManager == this) {
                mSystemManager = null;
            }
        }
    }

    /**
     * Boxed result: null means not connected or a RemoteException, which is distinct from any
     * value the service returns.
     */
    public Long WriteWormOnly(long SerialNo, byte[] pacPrintData, long datalen) {
        if (mSystemSdk != null) {
            try {
                return mSystemSdk.WriteWormOnly(SerialNo, pacPrintData, datalen);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Null, not false, signals that the call never reached the service.
     */
    public Boolean getreceipt(long len, long SerialNumber, String pacPathFile) {
        if (mSystemSdk != null) {
            try {
                return mSystemSdk.getreceipt(len, SerialNumber, pacPathFile);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public int GetTotalRow() {
        if (mSystemSdk != null) {
            try {
                return mSystemSdk.GetTotalRow();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ERROR_CODE;
    }

    /**
     * ERROR_CODE widens to -2L for this long result.
     */
    public long GetFreeDiskSpace() {
        if (mSystemSdk != null) {
            try {
                return mSystemSdk.GetFreeDiskSpace();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ERROR_CODE;
    }

    public Boolean GetFaxMessage(long len, String pacPathFile) {
        if (mSystemSdk != null) {
            try {
                return mSystemSdk.GetFaxMessage(len, pacPathFile);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Null here can mean not connected, a RemoteException, or a null array returned by the
     * service.
     */
    public byte[] GetFaxMessageDayNumber(long payLoadLength, long SerialNumber, byte[] payLoad, String[] faxMessage) {
        if (mSystemSdk != null) {
            try {
                return mSystemSdk.GetFaxMessageDayNumber(payLoadLength, SerialNumber, payLoad, faxMessage);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public Boolean GetFaxVersion(byte[] pacVersion) {
        if (mSystemSdk != null) {
            try {
                return mSystemSdk.GetFaxVersion(pacVersion);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public long[] GetFaxIdsByDate(long pathFile) {
        if (mSystemSdk != null) {
            try {
                return mSystemSdk.GetFaxIdsByDate(pathFile);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * A null String can come either from this class or from the service.
     */
    public String GetFaxContentById(long pacVersion) {
        if (mSystemSdk != null) {
            try {
                return mSystemSdk.GetFaxContentById(pacVersion);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * From here to the end of the class, every wrapper returns int and uses ERROR_CODE for both
     * failure cases.
     */
    public int WriteFiscalOnly(int iFiscalRecordin, byte[] pacPrintData, long datalen) {
        if (mSystemSdk != null) {
            try {
                return mSystemSdk.WriteFiscalOnly(iFiscalRecordin, pacPrintData, datalen);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ERROR_CODE;
    }

    public int GetFiscalModuleDataById(int iAction, byte[] pacPathFile) {
        if (mSystemSdk != null) {
            try {
                return mSystemSdk.GetFiscalModuleDataById(iAction, pacPathFile);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ERROR_CODE;
    }

    public int GetFiscalModuleIds(int iAction, int iFiscalRecordin, int SerialNumber, byte[] pacDataOut) {
        if (mSystemSdk != null) {
            try {
                return mSystemSdk.GetFiscalModuleIds(iAction, iFiscalRecordin, SerialNumber, pacDataOut);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ERROR_CODE;
    }

    public int GetFiscalModuleHardwareVersion(byte[] strHardWareVersion) {
        if (mSystemSdk != null) {
            try {
                return mSystemSdk.GetFiscalModuleHardwareVersion(strHardWareVersion);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ERROR_CODE;
    }

    public int GetFiscalModuleSoftWareVersion(byte[] strSoftWareVersion) {
        if (mSystemSdk != null) {
            try {
                return mSystemSdk.GetFiscalModuleSoftWareVersion(strSoftWareVersion);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ERROR_CODE;
    }

    /**
     * Opening and closing go through the same proxy, so a disconnect between them makes
     * CloseFiscalModuleDatabase return ERROR_CODE without reaching the service.
     */
    public int OpenFiscalModuleDatabase() {
        if (mSystemSdk != null) {
            try {
                return mSystemSdk.OpenFiscalModuleDatabase();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ERROR_CODE;
    }

    public int CloseFiscalModuleDatabase() {
        if (mSystemSdk != null) {
            try {
                return mSystemSdk.CloseFiscalModuleDatabase();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ERROR_CODE;
    }

    public int GetFiscalModuleMkey(long iPintMode, int SerialNum) {
        if (mSystemSdk != null) {
            try {
                return mSystemSdk.GetFiscalModuleMkey(iPintMode, SerialNum);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ERROR_CODE;
    }

    /**
     * The power calls follow the same rule: -2 may come from this class rather than from the
     * service.
     */
    public int FiscalModulePowerOn() {
        if (mSystemSdk != null) {
            try {
                return mSystemSdk.FiscalModulePowerOn();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ERROR_CODE;
    }

    public int FiscalModulePowerOff() {
        if (mSystemSdk != null) {
            try {
                return mSystemSdk.FiscalModulePowerOff();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ERROR_CODE;
    }

    public int BindQuery() {
        if (mSystemSdk != null) {
            try {
                return mSystemSdk.BindQuery();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ERROR_CODE;
    }

    /**
     * The input and output arrays are passed on unchanged; nothing here checks their lengths.
     */
    public int BindExec(byte[] pacInData, int PrintMode, byte[] pacOutData, int SerialNumber) {
        if (mSystemSdk != null) {
            try {
                return mSystemSdk.BindExec(pacInData, PrintMode, pacOutData, SerialNumber);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ERROR_CODE;
    }

    public int SysGetSN(byte[] softtype) {
        if (mSystemSdk != null) {
            try {
                return mSystemSdk.SysGetSN(softtype);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ERROR_CODE;
    }

    public int AuthChallenge(byte[] pacInData, int Modent) {
        if (mSystemSdk != null) {
            try {
                return mSystemSdk.AuthChallenge(pacInData, Modent);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ERROR_CODE;
    }

    public int Authexec(byte[] pacInData, int datalen) {
        if (mSystemSdk != null) {
            try {
                return mSystemSdk.Authexec(pacInData, datalen);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ERROR_CODE;
    }

    public int DownloadFile(byte[] pacpPathFile, int datalen) {
        if (mSystemSdk != null) {
            try {
                return mSystemSdk.DownloadFile(pacpPathFile, datalen);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ERROR_CODE;
    }

    public int BindRequest() {
        if (mSystemSdk != null) {
            try {
                return mSystemSdk.BindRequest();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ERROR_CODE;
    }

    public int Authrequest() {
        if (mSystemSdk != null) {
            try {
                return mSystemSdk.Authrequest();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ERROR_CODE;
    }

    public int DownloadServer(byte[] pacpPathFile, int datalen) {
        if (mSystemSdk != null) {
            try {
                return mSystemSdk.DownloadServer(pacpPathFile, datalen);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ERROR_CODE;
    }

    public int ClearWormDatabase() {
        if (mSystemSdk != null) {
            try {
                return mSystemSdk.ClearWormDatabase();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ERROR_CODE;
    }

    public int ClearFiscalDatabase() {
        if (mSystemSdk != null) {
            try {
                return mSystemSdk.ClearFiscalDatabase();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ERROR_CODE;
    }

    /**
     * On an instance that has been unbound, these record calls return -2 from then on; a fresh,
     * bound instance comes from getInstance.
     */
    public int databaseRecordOpen() {
        if (mSystemSdk != null) {
            try {
                return mSystemSdk.databaseRecordOpen();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ERROR_CODE;
    }

    public int databaseRecordClose() {
        if (mSystemSdk != null) {
            try {
                return mSystemSdk.databaseRecordClose();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ERROR_CODE;
    }

    public int databaseRecordCheck() {
        if (mSystemSdk != null) {
            try {
                return mSystemSdk.databaseRecordCheck();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ERROR_CODE;
    }

    /**
     * The arrays result, cscan and err go straight to the service; with no connection they are
     * left untouched and -2 is returned.
     */
    public int databaseRecordRead(int timeout, int[] result, byte[] cscan, int[] err) {
        if (mSystemSdk != null) {
            try {
                return mSystemSdk.databaseRecordRead(timeout, result, cscan, err);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ERROR_CODE;
    }
}
