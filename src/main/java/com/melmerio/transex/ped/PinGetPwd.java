/*
 * Static entry points that start a PIN entry session through PinTools. Each validates its
 * arguments, returning a nonzero code on failure and 0 after handing off. On success it sets
 * pinLimit on KeyBoard, resets PinTools with init, installs the result listener and calls
 * PinTools.startPin with a bundle whose keys match those PinEntryScreenActivity reads. The amount
 * in mAmt and the card number in mCardNo are static state set beforehand through setAmtStr and
 * setCardNo, and the online and offline paths clear the amount once it is bundled. The DUKPT and
 * IV variants wrap the caller's listener in a stub that splits the returned bytes into a PIN block
 * and a ksn array.
 */
package com.melmerio.transex.ped;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.melmerio.page.widget.body.custom.KeyBoard;
import com.melmerio.utils.ByteUtils;
import com.melmerio.utils.CommonConvert;

public class PinGetPwd {

    /**
     * Read by the next PIN call. A null passed to setAmtStr stores "" rather than null.
     */
    private static String mAmt = "";
    /**
     * Only inputOfflinePin reads this. setCardNo ignores null, so the previous number stays.
     */
    private static String mCardNo = "";

    public static void setAmtStr(String amt) {
        if (amt == null) {
            mAmt = "";
            return;
        }
        mAmt = amt;
    }

    public static void setCardNo(String cardNo) {
        if (cardNo == null) {
            return;
        }
        mCardNo = cardNo;
    }

    /**
     * Returns 1 for a missing listener and 2 for acctType outside 0..3000, before any shared state
     * is touched. Algorithm type 3 is set here, and ivData is kept in the static PinActivity.IV
     * rather than in the bundle.
     */
    public static int inputOnlinePin(Context context, String Title, byte[] PanBlock, int acctType, byte[] ivData, byte[] pinLimit, int pinStyle, int maxTime,
                                     IGetPinResultListenner listener) {
        Log.d("PinGetPwd", "inputOnlinePin: panBlock");

        if (listener == null) {
            return 1;
        }
        if (acctType < 0 || acctType > 3000) {
            return 2;
        }
        PinTools.setAlgorithmType(3);
        KeyBoard.setmPinLimit(pinLimit);
        PinTools.init();
        PinTools.setIListenner(listener);
        Bundle bundle = new Bundle();
        if (PanBlock != null)
            bundle.putString("pan", CommonConvert.BytesToString(PanBlock));
        else
            bundle.putString("pan", "");
        bundle.putInt("pinAlgMode", pinStyle);
        bundle.putString("promptString", Title);
        PinActivity.IV = ivData;
        bundle.putByteArray("pinLimit", pinLimit);
        bundle.putInt("timeout", maxTime);
        bundle.putBoolean("isOnline", true);
        bundle.putString("amount", mAmt);
        // Clears the stored amount so that a later call without a new setAmtStr shows none.
        setAmtStr(null);
        // acctType is the first startPin argument here, whereas inputAesPin passes WkIndex and
        // inputOfflinePin passes 0.
        PinTools.startPin(acctType, context, bundle);

        return 0;
    }

    /**
     * Sets algorithm type 4 and is the only path that puts "WKINDEX" in the bundle. It returns 1
     * or 2 before touching shared state, and it reads mAmt without clearing it, so the amount
     * stays for the next call.
     */
    public static int inputAesPin(Context context, String promptString, int WkIndex, String pan, int pinAlgMode,
                                  byte[] pinLimit, int timeout,
                                  IGetPinResultListenner listener){
        if (listener == null)
            return 1;
        if (WkIndex < 0)
            return 2;
        PinTools.setAlgorithmType(4);
        KeyBoard.setmPinLimit(pinLimit);
        PinTools.init();
        PinTools.setIListenner(listener);
        Bundle b = new Bundle();
        // Only the length is checked, so a non-empty pan is passed as given.
        if (pan.length() != 0) {
            b.putString("pan", pan);
            Log.d("pan" , "inputAesPin: inputData received");
        }
        else
            b.putString("pan", "");
        b.putInt("WKINDEX", WkIndex);
        b.putString("promptString", promptString);
        b.putString("amount", mAmt);
        b.putInt("pinAlgMode", pinAlgMode);
        b.putByteArray("pinLimit", pinLimit);
        b.putInt("timeout", timeout);
        b.putBoolean("isOnline", true);
        PinTools.startPin(WkIndex, context, b);
        return  0;
    }

    /**
     * This overload sets no algorithm type: PEDGetPwd_Api sets 0 (ISO format 0), getDukptPin and
     * getAesDukptPin set theirs just before calling it.
     */
    public static int inputOnlinePin(Context context, String Title, byte[] PanBlock, int acctType, byte[] pinLimit, int pinStyle, int maxTime,
                                     IGetPinResultListenner listener) {
        if (listener == null) {
            return 1;
        }
        // getAesDukptPin narrows this range to 1..10 before calling here.
        if (acctType < 0 || acctType > 3000) {
            return 2;
        }
        KeyBoard.setmPinLimit(pinLimit);
        PinTools.init();
        PinTools.setIListenner(listener);
        Bundle bundle = new Bundle();
        if (PanBlock != null)
            bundle.putString("pan", CommonConvert.BytesToString(PanBlock));
        else
            bundle.putString("pan", "");
        bundle.putInt("pinAlgMode", pinStyle);
        bundle.putString("promptString", Title);
        bundle.putByteArray("pinLimit", pinLimit);
        bundle.putInt("timeout", maxTime);
        bundle.putBoolean("isOnline", true);
        bundle.putString("amount", mAmt);
        setAmtStr(null);
        PinTools.startPin(acctType, context, bundle);
        return 0;
    }

    /**
     * Takes no PAN block or account type: the pan comes from mCardNo, isOnline is false and no
     * pinAlgMode is sent, so the screen uses 0. The only failure is a null listener, which returns
     * 1.
     */
    public static int inputOfflinePin(Context context, String Title, byte[] pinLimit, int maxTime, IGetPinResultListenner listener) {
        if (listener == null) {
            return 1;
        }
        KeyBoard.setmPinLimit(pinLimit);
        PinTools.init();
        PinTools.setIListenner(listener);
        Bundle bundle = new Bundle();
        bundle.putString("pan", mCardNo);
        bundle.putString("promptString", Title);
        bundle.putByteArray("pinLimit", pinLimit);
        bundle.putInt("timeout", maxTime);
        bundle.putBoolean("isOnline", false);
        bundle.putString("amount", mAmt);
        setAmtStr(null);
        PinTools.startPin(0, context, bundle);
        return 0;
    }

    /**
     * Forwards to PinTools.stopPin and resets none of the static fields here.
     */
    public static void cancleOnlinePin() {
        PinTools.stopPin();
    }

    public static void setPinBoardStyle(int changePinBoarType) {

        PinTools.setPinBoardStyle(changePinBoarType);
    }

    public static void setBottomBtnText(String[] btnTxt) {

        PinTools.setBtnTextArray(btnTxt);
    }

    /**
     * Logs pinLimit as hex, then runs inputAesPin with a stub that forwards each of the five
     * callbacks to listener unchanged. Because the stub is never null, return code 1 cannot occur
     * on this path.
     */
    public static int GetAesPinBlockEx(Context context, String promptString, int WkIndex, String pan, int pinAlgMode,
                                       byte[] pinLimit, int timeout,
                                       IGetPinResultListenner listener){
            Log.d("pan", "inputAesPin: pinLimit->" + CommonConvert.bytes2HexString(pinLimit));
            return inputAesPin(context, promptString, WkIndex, pan, pinAlgMode,pinLimit, timeout,
                    new IGetPinResultListenner.Stub() {
                        @Override
                        public void onEnter(byte[] data) throws RemoteException {
                            listener.onEnter(data);
                        }

                        @Override
                        public void onClick(int key) throws RemoteException {
                            listener.onClick(key);
                        }

                        @Override
                        public void onCancle() throws RemoteException {
                            listener.onCancle();
                        }

                        @Override
                        public void onError(int code, String error) throws RemoteException {
                            listener.onError(code, error);
                        }

                        @Override
                        public void onTimerOut() throws RemoteException {
                            listener.onTimerOut();
                        }
                    });
    }

    public static int getDukptPin(final Context context,final String title, final byte[] PanBlock, final int acctType, final byte[] pinLimit,
                                  final int pinStyle, final int maxTime, final IGetDukptPinListener listenner) {

        // No arguments are checked before this, so type 1 is set even when inputOnlinePin then
        // returns 1 or 2.
        PinTools.setAlgorithmType(1);
        return inputOnlinePin(context, title, PanBlock, acctType, pinLimit, pinStyle, maxTime,
                new IGetPinResultListenner.Stub() {
                    @Override
                    public void onTimerOut() throws RemoteException {
                        listenner.onTimerOut();
                    }

                    @Override
                    public void onError(int code, String error) throws RemoteException {
                        listenner.onError(code, error);
                    }

                    @Override
                    public void onEnter(byte[] data) throws RemoteException {
                        // data holds an 8-byte PIN block followed by the ksn bytes, so 18 bytes
                        // split into 8 and 10.
                        byte[] pinBlock = new byte[8];
                        ByteUtils.memcpy(pinBlock,data,8);
                        byte[] ksn = new byte[data.length-8];
                        ByteUtils.memcpy(ksn,0,data,8,ksn.length);
                        Log.d("PEDAPI","KEYLEN="+PinTools.KEYLEN);
                        // When PinTools.KEYLEN is 0, the block is zeroed and an empty array is
                        // sent with the ksn, so the listener receives no block.
                        if(PinTools.KEYLEN==0){
                            ByteUtils.memset(pinBlock,0,8);
                            byte[] ret = new byte[0];
                            listenner.onEnter(ret, ksn);
                        }else{
                            listenner.onEnter(pinBlock, ksn);
                        }
                    }

                    @Override
                    public void onClick(int key) throws RemoteException {
                        listenner.onClick(key);
                    }

                    @Override
                    public void onCancle() throws RemoteException {
                        listenner.onCancle();
                    }
                });
    }

    /**
     * Returns -1 unless pinStyle is 1, -2 unless PanBlock has exactly 16 bytes, and -3 unless
     * acctType is in 1..10; algorithm type 2 is set once these pass. inputOnlinePin may still
     * return 1 or 2.
     */
    public static int getAesDukptPin(final Context context,final String title, final byte[] PanBlock, final int acctType, final byte[] pinLimit,
                                  final int pinStyle, final int maxTime, final IGetDukptPinListener listenner) {

        if(pinStyle!= 1)
            return -1;
        if(PanBlock==null || PanBlock.length!=16)
            return -2;
        if(acctType<1 || acctType>10)
            return -3;
        PinTools.setAlgorithmType(2);

        return inputOnlinePin(context, title, PanBlock, acctType, pinLimit, pinStyle, maxTime,
                new IGetPinResultListenner.Stub() {
                    @Override
                    public void onTimerOut() throws RemoteException {
                        listenner.onTimerOut();
                    }

                    @Override
                    public void onError(int code, String error) throws RemoteException {
                        listenner.onError(code, error);
                    }

                    @Override
                    public void onEnter(byte[] data) throws RemoteException {
                        // The last 12 bytes are the ksn and everything before them is the PIN
                        // block, so 28 bytes give a 16-byte block.
                        byte[] pinBlock = new byte[data.length-12];
                        ByteUtils.memcpy(pinBlock,data,data.length-12);
                        byte[] ksn = new byte[12];
                        ByteUtils.memcpy(ksn,0,data,pinBlock.length,ksn.length);
                        listenner.onEnter(pinBlock, ksn);
                    }

                    @Override
                    public void onClick(int key) throws RemoteException {
                        listenner.onClick(key);
                    }

                    @Override
                    public void onCancle() throws RemoteException {
                        listenner.onCancle();
                    }
                });
    }

    /**
     * Same checks as getAesDukptPin, except that PanBlock may be any non-null length. The IV
     * overload it calls sets algorithm type 3.
     */
    public static int getPwdIVPin(final Context context,
                                  final String title, final byte[] PanBlock, final int acctType, final byte[] pinLimit, final byte[] ivData, final int pinStyle,
                                  final int maxTime, final IGetDukptPinListener listenner) {

        if(pinStyle!= 1)
            return -1;
        if(PanBlock==null)
            return -2;
        if(acctType<1 || acctType>10)
            return -3;

        // ivData follows acctType and precedes pinLimit here, which is the IV overload's order
        // rather than this method's.
        return inputOnlinePin(context, title, PanBlock, acctType, ivData, pinLimit, pinStyle, maxTime,
                new IGetPinResultListenner.Stub() {
                    @Override
                    public void onTimerOut() throws RemoteException {
                        listenner.onTimerOut();
                    }

                    @Override
                    public void onError(int code, String error) throws RemoteException {
                        listenner.onError(code, error);
                    }

                    @Override
                    public void onEnter(byte[] data) throws RemoteException {

                        // Split like getDukptPin, 8 bytes and then the rest as ksn, but with no
                        // KEYLEN check, so the block is passed on as received.
                        byte[] pinBlock = new byte[8];
                        ByteUtils.memcpy(pinBlock,data,8);
                        byte[] ksn = new byte[data.length-8];
                        ByteUtils.memcpy(ksn,0,data,pinBlock.length,ksn.length);
                        listenner.onEnter(pinBlock, ksn);
                    }

                    @Override
                    public void onClick(int key) throws RemoteException {
                        listenner.onClick(key);
                    }

                    @Override
                    public void onCancle() throws RemoteException {
                        listenner.onCancle();
                    }
                });
    }
}
