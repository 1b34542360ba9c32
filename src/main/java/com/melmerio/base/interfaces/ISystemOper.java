package com.melmerio.base.interfaces;

/**
 * Result callback of SystemApi.updateSystem_Api.
 */
public interface ISystemOper {
    /** Called with the update package's path and the result of the system update. */
    void updateAndroidResult(String filePath, int result);
}
