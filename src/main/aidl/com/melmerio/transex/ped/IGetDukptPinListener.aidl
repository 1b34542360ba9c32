package com.melmerio.transex.ped;

/**
 * Result callback of a DUKPT, AES DUKPT or IV PIN-entry session: PinGetPwd splits the session's
 * data into PIN block and KSN before onEnter. Methods in the order of IGetPinResultListenner.
 */
interface IGetDukptPinListener {
    void onEnter(in byte[] pinBlock, in byte[] ksn);
    void onClick(int key);
    void onCancle();
    void onError(int code, String error);
    void onTimerOut();
}
