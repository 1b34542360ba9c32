/*
 * Registers a receiver for ACTION_CLOSE_SYSTEM_DIALOGS in startListen and maps each broadcast's
 * reason to one KeyFun callback; any other reason or a missing extra is ignored. startListen and
 * stopListen go in pairs on the same context, since unregistering a receiver that is not
 * registered throws IllegalArgumentException.
 */
package com.ixletra.lib.by;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells the Home, long Home and Recent-apps keys, which an activity never receives in onKeyDown,
 * from the system's close-system-dialogs broadcast and its "reason" extra.
 */
public class KeyDownListener {

    public interface KeyFun {
        void recent();

        void longHome();

        void home();
    }

    /**
     * Reason values the system puts in the broadcast's extra, compared exactly.
     */
    private static final String REASON = "reason";
    private static final String REASON_HOME = "homekey";
    private static final String REASON_RECENT = "recentapps";
    private static final String REASON_LONG_HOME = "assist";

    private Context mContext;
    private KeyFun mKeyFun;

    /**
     * mKeyFun is read per broadcast, so setInterface works before or after startListen, and null
     * silences the callbacks without unregistering.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra(REASON);
            if (reason == null || mKeyFun == null)
                return;
            if (reason.equals(REASON_HOME))
                mKeyFun.home();
            else if (reason.equals(REASON_RECENT))
                mKeyFun.recent();
            else if (reason.equals(REASON_LONG_HOME))
                mKeyFun.longHome();
        }
    };

    public KeyDownListener(Context context) {
        mContext = context;
    }

    public void setInterface(KeyFun keyFun) {
        mKeyFun = keyFun;
    }

    public void startListen() {
        mContext.registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    public void stopListen() {
        mContext.unregisterReceiver(mReceiver);
    }
}
