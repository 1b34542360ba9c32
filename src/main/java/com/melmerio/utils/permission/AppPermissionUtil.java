package com.melmerio.utils.permission;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;

/**
 * Permission check of the service. A service shows no dialog, so the request comes down to
 * checking the permissions that the package asks for in its manifest.
 */
public final class AppPermissionUtil {

    private AppPermissionUtil() {
    }

    /** Told whether all the default permissions are held. */
    public interface OnPermissionListener {
        void onPermissionGranted();

        void onPermissionDenied();
    }

    /**
     * Checks every permission the package asks for and tells the listener, which may be null,
     * whether all of them are granted.
     */
    public static void requestDefaultPermissions(Context context, OnPermissionListener listener) {
        boolean granted = true;
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String p : info.requestedPermissions) {
                    if (context.checkPermission(p, Process.myPid(), Process.myUid())
                            != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            granted = false;
        }
        if (listener == null) {
            return;
        }
        if (granted) {
            listener.onPermissionGranted();
        } else {
            listener.onPermissionDenied();
        }
    }
}
