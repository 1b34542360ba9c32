package com.melmerio.appsdk.api.interfaces;

/** Result of CommHandler.addApn: whether the new APN became the default one. */
interface IAPNOperSer {
    void setDefaultAPNResult(boolean result);
}
