package com.melmerio.appsdk.api.interfaces;

/** Keys pressed on the PIN pad, echoed through PedHandler.setPinpadKeycallback. */
interface IPinPadCallback {
    void onKeydown(in byte[] keys);
}
