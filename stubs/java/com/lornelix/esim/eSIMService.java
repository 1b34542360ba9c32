/*
 * Stand-in for the terminal's eSIM app (package com.lornelix.esim), another program of the
 * terminal, bound by cn.com.lornelix.eSIMServiceManager through the action
 * com.lornelix.esim.eSIMService. A plain stand-in: it answers one fixed EID.
 */
package com.lornelix.esim;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class eSIMService extends Service {

    /** The EID of the stand-in's eSIM (32 digits). */
    public static final String EID = "89000000000000000000000000000001";

    private final IeSIMManager.Stub binder = new IeSIMManager.Stub() {
        @Override
        public String getEid() {
            return EID;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
