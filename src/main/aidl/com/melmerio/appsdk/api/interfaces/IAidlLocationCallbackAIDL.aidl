package com.melmerio.appsdk.api.interfaces;

import android.os.Bundle;

/** Result of LocationHandler.getLocationInfo. */
interface IAidlLocationCallbackAIDL {
    void onSuccess(in Bundle result);
    void onError(int errorCode, String errorMsg);
}
