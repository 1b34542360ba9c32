package com.melmerio.appsdk.api.interfaces;

/** Result of an Android system update started with SystemHandler.updateSystem_Api. */
interface ISystemUpdate {
    void updateAndroidResult(String filePath, int result);
}
