/*
 * Stand-in for the terminal's background logcat app (package com.melmerio.backgroundlogcatserver),
 * another program of the terminal, bound by cn.com.lornelix.BackgroundLog through the action
 * com.melmerio.backgroundlogcatserver.BackgroundLogService. A plain stand-in that captures
 * nothing: every request is taken, and the one with a result code answers 0.
 */
package com.melmerio.backgroundlogcatserver;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BackgroundLogService extends Service {

    private final IBackgroundLogService.Stub binder = new IBackgroundLogService.Stub() {
        @Override public void catchMain() { }
        @Override public void catchMainAndRadioLogcat() { }
        @Override public void catchBugreportLog() { }
        @Override public void catchKernelLog() { }
        @Override public void stopCatchLogcat() { }
        @Override public void setSingleLogSize(int singleLogSize, int totleLogNumber) { }
        @Override public void setTotleMainLogNumber(int totleMainLogSize, int totleMainLogNumber) { }
        @Override public void cleanAllLog() { }
        @Override public int getLogZipPackage(String zipPackageName) { return 0; }
        @Override public void deleteAllLogZipPackage() { }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
