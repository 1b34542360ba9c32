package com.melmerio.appsdk.api.interfaces;

/** End of a VOS update started with SystemHandler.updateVos_Api (reported by the VOS broadcast). */
interface IVosInstallResultAIDL {
    void onInstallFinished();
}
