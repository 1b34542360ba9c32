package com.melmerio.appsdk.services;

import android.app.ProgressDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;
import com.melmerio.appsdk.api.R;
import com.melmerio.appsdk.api.ScreenUtils;
import com.melmerio.appsdk.api.engine.SdkApiEngine;
import com.melmerio.fiscalserver.FiscalImpl;
import com.melmerio.fiscalserver.FiscalManager;
import com.melmerio.location.LocationApi;
import com.melmerio.sign.SignTools;
import com.melmerio.trans.api.HsmApi;
import com.melmerio.trans.api.SystemApi;
import com.melmerio.utils.permission.AppPermissionUtil;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class SdkApiServices extends Service {
    private static String TAG = "SdkApiServices";
    private SoundPool mSoundPool;
    private HashMap<Integer, Integer> mSoundPoolMap;
    private AudioManager mAudioManager;
    static boolean isASD18 ;
    private static boolean ASD18 ;
    public static int navigationBarHeight;
    private static ProgressDialog dialog = null;
    private static FiscalManager fiscalManager ;
    public static Context mContext = null;
    private static SharedPreferences mSharedPreferences;//创建了一个储存数据的键值对
    private static SharedPreferences.Editor mEditor;
    private static SharedPreferences mSys;
    private static SharedPreferences.Editor mEditor2;
    private Timer timer;
    private int time_count = 3;
    /**
     * Runs on the looper of the thread that created the service. It receives the message from
     * Time() when the countdown ends, then closes the dialog and stops the timer.
     */
    private Handler handlers = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeDialog();
            timer.cancel();
        }
    };
    @Override
    public void onCreate(){
        Log.d(TAG, "oncreate");
        super.onCreate();
        ASD18 = false;
        com.melmerio.utils.Log.setTAG(TAG);
        // mContext must be set before updateRecoverys and the receiver setup below, because both
        // read it.
        mContext = this;
        SystemApi.SetContext(this);
        SignTools.setContext(this);
        HsmApi.setContext(this);
        LocationApi.LocationInit_Api(getApplicationContext());
        fiscalManager  = FiscalImpl.getInstance(getBaseContext());
        // A failure here is only logged, so creating the service still goes on.
        try {
            updateRecoverys();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This is registered only on API levels above 29.
        if (Build.VERSION.SDK_INT > 29){
            navigationBarHeight = ScreenUtils.getNavigationBarHeight(mContext);
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.PACKAGE_INSTALL_RESULT");
            filter.addAction("android.intent.action.PACKAGE_UNINSTALL_RESULT");
            mContext.registerReceiver(new InstallBroadCardReceiver(), filter);
        }
        // isASD18 is static, so the printer receiver is registered once per process. onDestroy
        // unregisters it only when this flag is set, then clears the flag.
        if(!isASD18){
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.melmerio.wirelessprinter.connect");
            filter.addAction("com.melmerio.wirelessprinter.disconnect");
            registerReceiver(broadcastReceiver,filter);
            isASD18 = true;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.VOS_UPDATE_STATUS");
        registerReceiver(VosBroad,filter);

        mSharedPreferences = getSharedPreferences("printer", MODE_PRIVATE);
        mSys=getSharedPreferences("sys", MODE_PRIVATE);
        mEditor2 = mSys.edit();
        mEditor = mSharedPreferences.edit();
    }
    BroadcastReceiver VosBroad;

    /**
     * Runs SystemApi.updateRecovery only while "loginboolen" is false. A negative result keeps it
     * false, so the next onCreate tries again. Any result of 0 or more stores true, and it is not
     * called again.
     */
    private void updateRecoverys() {
        SharedPreferences userinfo = mContext.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        boolean result = userinfo.getBoolean("loginboolen", false);
        Log.e(TAG,"Api==loginboolen===="+result);
        if (result==false){
            int ret = SystemApi.updateRecovery(mContext);
             SharedPreferences.Editor editor = userinfo.edit();
            if (ret<0){
                editor.putBoolean("loginboolen", false);
                editor.commit();//提交修改
            }else {
                editor.putBoolean("loginboolen", true);
                editor.commit();//提交修改
            }
        }
    }
    @Override
    public void onDestroy(){
        if(isASD18){
            unregisterReceiver(broadcastReceiver);
            isASD18 = false;
        }
        // The "printer" preferences are emptied each time the service is destroyed.
        mEditor.clear();
        mEditor.apply();
        SystemApi.SystemExit_Api();
        super.onDestroy();
    }
    BroadcastReceiver broadcastReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        try {
            Log.d(TAG, "=====onBind====="+ mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "=====onBind=====permission request");
        // Permissions are requested on every bind. The binder is returned without waiting for the
        // result.
        AppPermissionUtil.requestDefaultPermissions(mContext, new AppPermissionUtil.OnPermissionListener() {
            @Override
            public void onPermissionGranted() {
                Log.d(TAG, "=====onBind=====permission Granted");
            }

            @Override
            public void onPermissionDenied() {
                Log.d(TAG, "=====onBind=====permission Denied");
                // On denial the request is made once more with no listener, so the outcome of that
                // second request is not logged.
                AppPermissionUtil.requestDefaultPermissions(mContext, null);
            }
        });
        return serviceStup;
    }

    /**
     * Ticks every 1000 ms, starting with no delay. With time_count at 3, the first three ticks
     * count down to 0 and the fourth sends the message, about 3 seconds after the start.
     */
    public void Time(){
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (time_count >0){
                    time_count--;
                }else {
                    handlers.sendEmptyMessage(0);
                }
            }
        },0,1000);
    }

    public interface IVosInstallResult{
        void onInstallFinished();
    }

    /**
     * This only shows a dialog on API 22 and below. Any earlier dialog is dismissed first, so only
     * one is on screen.
     */
    public static void openDialog(String msg) {
        if(Build.VERSION.SDK_INT > 22){
            return;
        }
        if(dialog != null){
            dialog.dismiss();
        }
        dialog = new ProgressDialog(mContext);
        if (Build.VERSION.SDK_INT >= 23) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }else{
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置风格为圆形进度条
        dialog.setMessage(msg);
        dialog.setIndeterminate(false);// 设置进度条是否为不明确
        dialog.setCancelable(false);// 设置进度条是否可以按退回键取消
        dialog.show();
    }
    public static void closeDialog() {
        if(dialog != null){
            dialog.dismiss();
        }
    }

    public static void toast(String str){
        Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
    }

    private void initAudio(){
        mAudioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
        mSoundPoolMap.put(0, mSoundPool.load(this, R.raw.nlbeep, 1));
        mSoundPoolMap.put(1, mSoundPool.load(this, R.raw.nlfail, 1));
    }

    private void playSound(int soundID, int rate)
    {
        if (mAudioManager == null)
            return;
        float streamVolumeCurrent = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float streamVolumeMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Example: a current volume of 5 of a maximum of 15 gives 0.33, which is used for both
        // channels.
        float volume = streamVolumeCurrent / streamVolumeMax;
        Integer sondid =mSoundPoolMap.get(soundID);
        if (mSoundPool!=null && mSoundPoolMap!=null && mSoundPoolMap.size()>0){
            mSoundPool.play(sondid, volume, volume, 1, 0,rate);
        }
    }
    public SdkApiEngine.Stub serviceStup;
}
