package com.melmerio.transex.ped;

/**
 * Result callback of a PIN-entry session, handed to the service over a binder. PinTools calls it
 * from its poll thread; PinGetPwd wraps it to reshape DUKPT results. Methods in the order of the
 * sibling IGetA60PinResultListenner (transactions 1 to 5).
 */
interface IGetPinResultListenner {
    void onEnter(in byte[] data);
    void onClick(int key);
    void onCancle();
    void onError(int code, String error);
    void onTimerOut();
}
