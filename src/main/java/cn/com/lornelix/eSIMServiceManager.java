/*
 * Binds to a separate Android service through one shared instance and caches one value from it.
 * When the connection arrives, the binder is stored, the EID is fetched once into a field, and
 * only then is the registered callback told. getEid returns that cached field with no remote call,
 * so it stays null until a fetch succeeds.
 */
package cn.com.lornelix;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.lornelix.esim.IeSIMManager;

public class eSIMServiceManager {

    private static final String TAG = "eSIMServiceManager";

    private static final eSIMServiceManager instance = new eSIMServiceManager();

    private eSIMServiceConnection meSIMServiceConnection;

    String ACTION_ESIM_SERVICE = "com.lornelix.esim.eSIMService";
    String PACKAGE_ESIM_SERVICE = "com.lornelix.esim";

    private IeSIMManager meSIMManager;
    private boolean isServiceBound = false;

    String EID = null;

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            meSIMManager = IeSIMManager.Stub.asInterface(service);
            // isServiceBound is only ever set to true, so after a disconnect loadDataFromService
            // reaches the null check and logs instead of fetching.
            isServiceBound = true;
            loadDataFromService();
            if (meSIMServiceConnection != null) {
                meSIMServiceConnection.onServiceConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            meSIMManager = null;
            if (meSIMServiceConnection != null) {
                meSIMServiceConnection.onServiceDisConnected();
            }
        }
    };

    static eSIMServiceManager getInstance() {
        return instance;
    }

    private eSIMServiceManager() {
    }

    public void seteSIMServiceConnection(eSIMServiceConnection connection) {
        meSIMServiceConnection = connection;
    }

    public void loadDataFromService() {
        if (isServiceBound) {
            if (meSIMManager != null) {
                try {
                    EID = meSIMManager.getEid();
                } catch (Exception e) {
                    Log.e(TAG, "getEID Exception", e);

                }
            } else {
                Log.e(TAG, "IeSIMManager not bind");
            }
        }
    }

    public void bindService(Context context) {
        Intent intent = new Intent(ACTION_ESIM_SERVICE);
        intent.setPackage(PACKAGE_ESIM_SERVICE);
        context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public void unBindService(Context context) {
        // Neither meSIMManager nor EID is cleared here, so getEid keeps returning the last fetched
        // value.
        context.unbindService(mServiceConnection);
    }

    public String getEid() {
        return EID;
    }

    public interface eSIMServiceConnection {
        void onServiceConnected();

        void onServiceDisConnected();
    }
}
