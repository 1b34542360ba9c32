package com.melmerio.appsdk.api.sign;

import android.graphics.Bitmap;
import com.melmerio.sign.IStartSignListenner;

/**
 * Electronic signature screen and its result (com.melmerio.sign.SignTools).
 * Methods in the order the service implements them (this order fixes the transaction codes).
 */
interface SignHandler {
    Bitmap getSignBmp();
    byte[] getSignatureCompressData();
    int getSignatureLength();
    void startSign(int flag, String message, IStartSignListenner listener);
    void stopSign();
    void setSignBoardStyle(int style);
    void setResignCount(int mOut);
    void isToastConfirm(boolean flag);
}
