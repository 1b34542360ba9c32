package com.melmerio.appsdk.api.interfaces;

/**
 * Result of SystemHandler.silentInstallApk_Api; returnCode 1 with msg "success", -1 with "fail"
 * (or the system's code and message on the machines that report through SystemApi).
 */
interface IApkInstallResultAIDL {
    void onInstallFinished(String packageName, int returnCode, String msg);
}
