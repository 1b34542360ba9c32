package com.melmerio.appsdk.api.interfaces;

/** Result of SystemHandler.silentUnInstallApk_Api, with the codes of IApkInstallResultAIDL. */
interface IApkUnInstallResultAIDL {
    void onDeleteFinished(String packageName, int returnCode, String msg);
}
