package cn.com.lornelix;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.melmerio.backgroundlogcatserver.IBackgroundLogService;

/**
 * Logcat组件的封装类
 */
public class BackgroundLog {

    private static final String TAG = "BackgroundLogcat";

    private PosManager mPosManager;
    private IBackgroundLogService backgroundLogService;
    private ActivityManager activityManager;
    private Context mContext;
    private ServiceConnection serviceConnection;

    protected BackgroundLog() {
        mPosManager = PosManager.create();
    }

    /**
     * 绑定Logcat的系统服务，需要跟Logcat服务协议一致
     *
     * @param backgroundLogConnect 绑定状态回调
     */
    public void bindBackgroundLogService(Context context, final BackgroundLogConnect backgroundLogConnect) {
        unBindSystemAppService();
        // Keeps the context so that unBindSystemAppService can unbind the same connection.
        mContext = context;
        activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.d(TAG, "connect");
                // The callback reports false when the binder cannot be turned into the service
                // interface. Disconnection is only logged, and backgroundLogService keeps its old
                // value.
                backgroundLogService = IBackgroundLogService.Stub.asInterface(service);
                if (null != backgroundLogService) {
                    backgroundLogConnect.onServiceConnected(true);
                } else {
                    backgroundLogConnect.onServiceConnected(false);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.d(TAG, "disConnect");
            }
        };
        // An explicit package plus the action targets the logcat service app. If that app is
        // absent the bind fails and the callback never fires.
        Intent intent = new Intent();
        intent.setAction("com.melmerio.backgroundlogcatserver.BackgroundLogService");
        intent.setPackage("com.melmerio.backgroundlogcatserver");
        mContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        Log.d(TAG, "startBindService");
    }

    /**
     * 解除绑定
     */
    public void unBindSystemAppService() {
        // Does nothing if bindBackgroundLogService was never called.
        if (null != mContext && null != serviceConnection) {
            mContext.unbindService(serviceConnection);
            serviceConnection = null;
        }
    }

    /**
     * 开始记录main日志
     * @throws RemoteException RemoteException
     */
    public void startLogcat() throws RemoteException {
        // Needs onServiceConnected to have reported true first, since backgroundLogService is null
        // until then. The size and count are set before catchMain starts the capture.
        backgroundLogService.setSingleLogSize(0,20);
        backgroundLogService.setTotleMainLogNumber(0,10);
        backgroundLogService.catchMain();
    }

    /**
     * 停止记录main日志
     * @throws RemoteException RemoteException
     */
    public void stopLogcat() throws RemoteException {
        backgroundLogService.stopCatchLogcat();
    }

    public interface BackgroundLogConnect {
        void onServiceConnected(boolean isConnected);
    }
}
