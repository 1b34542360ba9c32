/*
 * Receives install and uninstall result broadcasts and reports each result to the AIDL callback
 * registered in SdkApiServices.resultMap under the package name. Both uninstall actions notify the
 * callback, drop the map entry, mark the package in resultFlagMap and return early. The install
 * actions, and any unrecognised action, fall through to shared steps: mark resultFlagMap, close
 * the dialog, notify the callback, then rebroadcast the result and remove the entry. A toast is
 * shown, and the app launched on success, only for the package held in
 * SdkApiServices.installPackName. The tracked package name is cleared only when a callback is
 * actually notified.
 */
package com.melmerio.appsdk.services;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.RemoteException;
import android.widget.Toast;

import java.util.List;

import com.melmerio.appsdk.api.R;
import com.melmerio.appsdk.api.interfaces.IApkInstallResultAIDL;
import com.melmerio.appsdk.api.interfaces.IApkUnInstallResultAIDL;
import com.melmerio.trans.api.SystemApi;
import com.melmerio.utils.Log;

public class InstallBroadCardReceiver extends BroadcastReceiver {
    /**
     * Result actions matched in onReceive; both carry the "code", "msg" and "pkg" extras.
     */
    final public static String INSTALL_ACTION = "android.intent.action.PACKAGE_INSTALL_RESULT";
    final public static String UNINSTALL_ACTION = "android.intent.action.PACKAGE_UNINSTALL_RESULT";

    @Override
    public void onReceive(Context paramContext, Intent paramIntent) {
        Log.writeLog("====" + paramIntent.getAction());
        String msg = "";
        // Defaults for the shared install path: flag -1 counts as failure unless a branch sets it,
        // and pkg "" is used when no branch sets it.
        int flag = -1;
        String pkg = "";
        IApkInstallResultAIDL receiver = null;
        String pkgUninstall = "";
        if (paramIntent.getAction().equals("android.intent.action.INSTALL_APP_HIDE")){
            pkg = paramIntent.getStringExtra("packageName");
            Log.writeLog("===="+pkg);
            receiver = (IApkInstallResultAIDL) SdkApiServices.resultMap.get(pkg);
            // Only respCode 0 counts as success and maps to flag 1; any other value, or a missing
            // extra (default -1), maps to -1.
            flag = (paramIntent.getIntExtra("respCode",-1) == 0?1:-1);
        } else if(paramIntent.getAction().equals(INSTALL_ACTION)){
            // The "code" extra is used as is. Later only the value 1 counts as success, so code 0
            // or 2 is reported to the callback as a failure.
            flag = paramIntent.getIntExtra("code", -1);
            msg = paramIntent.getStringExtra("msg");
            pkg = paramIntent.getStringExtra("pkg");
            if (SystemApi.getApplicationType_Api()){ //后台安装时需要传当前安装的包名
                if (SdkApiServices.installPackNameIsNull == true) {
                    // The literal string "null" becomes the lookup key, so a callback must have
                    // been stored under "null" to be found.
                    pkg = "null";
                } else
                    pkg = SdkApiServices.installPackName;
            }
            receiver = (IApkInstallResultAIDL) SdkApiServices.resultMap.get(pkg);
            android.util.Log.d("InstallAppBroadcastReceiver","code="+flag+",msg="+msg+",pkg="+pkg);
            if (receiver == null){
                android.util.Log.d("InstallAppBroadcastReceiver","receiver is null");
            }
        } else if(paramIntent.getAction().equals(UNINSTALL_ACTION)){
            flag = paramIntent.getIntExtra("code", -1);
            msg = paramIntent.getStringExtra("msg");
            pkgUninstall = paramIntent.getStringExtra("pkg");

            if (SystemApi.getApplicationType_Api()){//卸载时handle为null 这里做个处理
                android.util.Log.d("InstallAppBroadcastReceiver"," ==== Acme ====  ");
                pkgUninstall = SdkApiServices.installPackName;
            }
            // resultMap holds both install and uninstall callbacks keyed by package name, so the
            // cast relies on the entry stored for this package being an uninstall callback.
            IApkUnInstallResultAIDL receiverUninstall = (IApkUnInstallResultAIDL) SdkApiServices.resultMap.get(pkgUninstall);
            if (receiverUninstall != null){
                try {
                    receiverUninstall.onDeleteFinished(pkgUninstall, flag, msg);
                } catch (RemoteException e) {
                    android.util.Log.e(InstallBroadCardReceiver.class.getName(), String.valueOf(e.getMessage()));;
                }
            }
            // The entry is removed even when no callback was found or the callback threw, so a
            // later result for the same package finds nothing.
            SdkApiServices.resultMap.remove(pkgUninstall);
            SdkApiServices.resultFlagMap.put(pkgUninstall, true);
            android.util.Log.d("InstallAppBroadcastReceiver","code="+flag+",msg="+msg+",pkg="+pkgUninstall);
            return;
        } else if(paramIntent.getAction().equals("android.intent.action.UNINSTALL_APP_HIDE")){
            // A missing respCode defaults to -100, which falls into the failure case because only
            // 0 becomes flag 1 and "success".
            int resultCodeUninstall = paramIntent.getIntExtra("respCode", -100);
            String pack_name_uninstall = paramIntent.getStringExtra("packageName");
            IApkUnInstallResultAIDL receiverNewUninstall = (IApkUnInstallResultAIDL) SdkApiServices.resultMap.get(pack_name_uninstall);
            int flag_uninstall = -1;
            String msg_uninstall = "fail";
            if (resultCodeUninstall == 0) {
                flag_uninstall = 1;
                msg_uninstall = "success";
            }
            if (receiverNewUninstall != null){
                try {
                    receiverNewUninstall.onDeleteFinished(pack_name_uninstall, flag_uninstall, msg_uninstall);
                } catch (RemoteException e) {
                    android.util.Log.e(InstallBroadCardReceiver.class.getName(), String.valueOf(e.getMessage()));;
                }
            }
            SdkApiServices.resultMap.remove(pack_name_uninstall);
            SdkApiServices.resultFlagMap.put(pack_name_uninstall, true);
            android.util.Log.d("InstallAppBroadcastReceiver","code="+flag_uninstall+",msg="+msg_uninstall+",pkg="+pack_name_uninstall);
            return;
        } else {
            // Any other action leaves pkg as "" and receiver as null but still runs the shared
            // steps below. It ends by broadcasting code 0 with an empty package name.
            flag = 0;
        }
        // Marked before the dialog is closed and callbacks run, so it is set even if a callback
        // later throws.
        SdkApiServices.resultFlagMap.put(pkg, true);

        SdkApiServices.closeDialog();
        android.util.Log.d("InstallAppBroadcastReceiver","onInstallFinished");

        // The toast and app launch happen only when the result belongs to the package currently
        // tracked in SdkApiServices.installPackName; other packages only get their callback.
        if (pkg.equals(SdkApiServices.installPackName)){
            if (flag == 1) {
                android.util.Log.d("InstallAppBroadcastReceiver", "respCode==1");
                Toast.makeText(SdkApiServices.mContext, SdkApiServices.mContext.getResources().getString(R.string.disp_apkinstalsuccess), Toast.LENGTH_LONG).show();
                // The app is launched before the callback is told, so the callback runs after
                // startActivity has been requested.
                RunApp(pkg,paramContext);

                if (receiver != null) {
                    try {
                        receiver.onInstallFinished(pkg, 1,"success");
                        // Cleared only after onInstallFinished returns normally; a RemoteException
                        // leaves installPackName set.
                        SdkApiServices.installPackName = null;
                        com.melmerio.utils.Log.writeApiLog("apk install success");
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                android.util.Log.d("InstallAppBroadcastReceiver", "respCode!=1");
                Toast.makeText(SdkApiServices.mContext, SdkApiServices.mContext.getResources().getString(R.string.disp_apkinstalfailed), Toast.LENGTH_LONG).show();
                if (receiver != null) {
                    try {
                        receiver.onInstallFinished(pkg, -1,"fail");
                        SdkApiServices.installPackName = null;
                        com.melmerio.utils.Log.writeApiLog("apk install fail");
                    } catch (RemoteException e) {
                        android.util.Log.e(InstallBroadCardReceiver.class.getName(), String.valueOf(e.getMessage()));;
                    }
                }
            }
        }else{
            if (receiver != null){
                try {
                    // Any flag other than 1 is reported as -1 "fail". Here installPackName is
                    // cleared before the call, unlike the branch above.
                    if (flag == 1) {
                        android.util.Log.d("InstallAppBroadcastReceiver", "respCode==1");
                        SdkApiServices.installPackName = null;
                        receiver.onInstallFinished(pkg, 1, "success");
                    } else {
                        android.util.Log.d("InstallAppBroadcastReceiver", "respCode!=1");
                        SdkApiServices.installPackName = null;
                        receiver.onInstallFinished(pkg, -1,"fail");
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        try{
            Intent intent = new Intent("com.melmerio.system.apkinstall.result");
            // The raw flag and msg are rebroadcast, not the normalised 1/-1. For example, code 2
            // goes out as 2 even though the callback was told -1.
            intent.putExtra("code", flag);
            intent.putExtra("msg", msg);
            intent.putExtra("pkg", pkg);
            if (SdkApiServices.mContext != null)
                SdkApiServices.mContext.sendBroadcast(intent);
            // This sits inside the try block, so an exception from sendBroadcast skips the removal
            // and the callback stays in resultMap.
            SdkApiServices.resultMap.remove(pkg);
        } catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Starts the first activity that answers ACTION_MAIN within the package, in a new task. If the
     * package is not installed, getPackageInfo throws NameNotFoundException, which is printed and
     * ignored. If no activity matches, nothing starts.
     */
    public static void RunApp(String pkgName,Context context) {
        try {
            PackageInfo localPackageInfo = context.getPackageManager()
                    .getPackageInfo(pkgName, 0);
            Intent localIntent1 = new Intent("android.intent.action.MAIN", null);
            localIntent1.setPackage(localPackageInfo.packageName);
            List<ResolveInfo> riList = context.getPackageManager()
                    .queryIntentActivities(localIntent1, 0);
            // The query has no LAUNCHER category, so any MAIN activity of the package can be first
            // in the list PackageManager returns.
            ResolveInfo ri = riList.isEmpty() ? null : riList.get(0);
            if (ri != null) {
                String pkName1 = ri.activityInfo.packageName;
                String className1 = ri.activityInfo.name;
                Intent intent = new Intent(Intent.ACTION_MAIN);
                ComponentName cn = new ComponentName(pkName1, className1);
                intent.setComponent(cn);
                // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-Activity
                // context such as the receiver's context. RESET_TASK_IF_NEEDED brings an existing
                // task to its launch state.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                context.startActivity(intent);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
