package com.melmerio.trans.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.com.lornelix.Pinpad;

import com.melmerio.page.widget.body.custom.IKeyBoard;
import com.melmerio.page.widget.body.custom.OnKeyBoardClickListener;
import com.melmerio.trans.api.constants.PosType;
import com.melmerio.utils.ByteUtils;
import com.melmerio.utils.CommonConvert;
import com.melmerio.utils.RSAUtils;

import java.util.Arrays;

/**
 * Static facade over the terminal's PIN pad (PED). Each call picks the implementation from
 * PosType.model: "A90Z" goes to PedApiBY and "A90S" goes to PedApiSB where PedApiSB has the call.
 * Anything else reaches no device and gets a failure value: 1 for int calls, -1 where the A90Z
 * call names -1 as its failure or may answer a positive value on success, false, null, or nothing
 * for void calls. The model must be set before the first call, because a null model throws
 * NullPointerException.
 *
 * PEDSetHdSoft_Api(1) switches to the software PED (PedSoft, keys in a file): from then on, on
 * every model, the calls PedSoft has (master, work and IC-BC key writes, MAC, DES) go there
 * until PEDSetHdSoft_Api(0) switches back.
 *
 * The software RSA calls (key pair, encrypt/decrypt, sign, verify) and the PIN-entry calls'
 * keyboard handling run on every model.
 */
public class PedApi {

    /**
     * Result of an on-screen PIN entry; declared by PedApiBY. onSuccess gets the PIN block as hex
     * text, onError a code (4 wrong mode, 6 encryption failed, 10 length not allowed, the pad
     * stays open), onKeyClick the digit count after each digit or delete key.
     */
    public interface OnPedKeyListener extends PedApiBY.OnPedKeyListener {
    }

    /**
     * Key presses of the PIN pad, as the device reports them: key[1] is the key code.
     */
    public interface PinpadKeyCallback extends Pinpad.PinpadKeyCallback {
    }

    /** 0: hardware PED, 1: software PED (PedSoft). */
    private static int gHdOrSoft = 0;

    private static boolean a90z() {
        return PosType.model.equals("A90Z");
    }

    private static boolean a90s() {
        return PosType.model.equals("A90S");
    }

    private static boolean soft() {
        return gHdOrSoft == 1;
    }

    // ---------------------------------------------------------------- PIN entry and display

    /**
     * The built-in PIN pad has no display of its own; the PIN screens show the amount themselves,
     * so nothing is done here on any model.
     */
    public static void PEDDisp_Api(String amount) {
    }

    /**
     * Confirms the entry typed so far: the keyboard's own enter, the same on every model.
     */
    public static void PedSubmit(IKeyBoard kb) {
        PedApiBY.PedSubmit(kb);
    }

    /**
     * PIN block under the work key wkIndex. mode: 1 DES and 3 3DES (ISO 9564 format 0, 8 bytes),
     * 2 and 4 SM4 (16 bytes, the account number in the first or the last 8 bytes).
     */
    public static void PEDGetPwd_Api(int wkIndex, byte[] pinLimit, String pan, int mode, IKeyBoard kb,
            OnPedKeyListener l) {
        getPwd(0, wkIndex, null, pinLimit, pan, mode, kb, l);
    }

    /**
     * DUKPT PIN block of key group wkIndex; onSuccess gets the 8-byte block and the 10-byte KSN.
     * An empty entry gives a zero block with the current KSN.
     */
    public static void PEDGetPwdDukpt_Api(int wkIndex, byte[] pinLimit, String pan, int mode, IKeyBoard kb,
            OnPedKeyListener l) {
        getPwd(1, wkIndex, null, pinLimit, pan, mode, kb, l);
    }

    /**
     * AES DUKPT PIN block of key group wkIndex (1..10, pan 16 digits); onSuccess gets the 16-byte
     * block and the 12-byte KSN. An empty entry gives the current KSN alone.
     */
    public static void PEDGetAesPwd_Api(int wkIndex, byte[] pinLimit, String pan, int mode, IKeyBoard kb,
            OnPedKeyListener l) {
        getPwd(2, wkIndex, null, pinLimit, pan, mode, kb, l);
    }

    /**
     * As PEDGetPwd_Api, with the clear block chained to iv (CBC) before the work key encrypts it.
     */
    public static void PEDGetPwdIV_Api(int wkIndex, byte[] iv, byte[] pinLimit, String pan, int mode, IKeyBoard kb,
            OnPedKeyListener l) {
        getPwd(3, wkIndex, iv, pinLimit, pan, mode, kb, l);
    }

    /**
     * AES PIN block of key wkIndex (1..300) in format mode (1); onSuccess gets 16 bytes.
     */
    public static void pedGetAesINPinBlockEx_(int wkIndex, byte[] pinLimit, String pan, int mode, IKeyBoard kb,
            OnPedKeyListener l) {
        getPwd(4, wkIndex, null, pinLimit, pan, mode, kb, l);
    }

    /**
     * Sets the keyboard listener before returning, so the screen's first key finds it. Key counts
     * go to l at once; enter checks the length against pinLimit, builds the block of the given
     * type through this facade's PED calls and reports it; cancel is passed on.
     */
    private static void getPwd(final int type, final int wkIndex, final byte[] iv, final byte[] pinLimit,
            final String pan, final int mode, IKeyBoard kb, final OnPedKeyListener l) {
        kb.setOnKeyBoardListener(new OnKeyBoardClickListener() {
            @Override
            public void onKeyBoardClick(View view, String key) {
            }

            @Override
            public void onKeyClick(int keyLen) {
                l.onKeyClick(keyLen);
            }

            @Override
            public void onEnter(String pin) {
                boolean allowed = false;
                for (byte len : pinLimit) {
                    if (len == pin.length()) {
                        allowed = true;
                        break;
                    }
                }
                if (!allowed) {
                    l.onError(10);
                    return;
                }
                if ((type == 0 || type == 3) && (mode < 1 || mode > 4)) {
                    l.onError(4);
                    return;
                }
                byte[] block = pinBlock(type, wkIndex, iv, pin, pan, mode);
                if (block == null) {
                    l.onError(6);
                } else {
                    l.onSuccess(CommonConvert.bytesToHexString(block));
                }
            }

            @Override
            public void onCancel() {
                l.onCancel();
            }
        });
    }

    /** The block (DUKPT types: block then KSN), or null when the PED call fails. */
    private static byte[] pinBlock(int type, int wkIndex, byte[] iv, String pin, String pan, int mode) {
        if (type == 1) {
            byte[] block = new byte[8];
            byte[] ksn = new byte[10];
            int ret = pin.isEmpty() ? PedGetDukptKSN_Api((byte) wkIndex, ksn)
                    : getPinDukptEx_Api((byte) wkIndex, (byte) mode, pin, pan, block, ksn);
            return ret == 0 ? concat(block, ksn) : null;
        }
        if (type == 2) {
            byte[] block = new byte[16];
            byte[] ksn = new byte[12];
            if (pin.isEmpty()) {
                return getAesDukptKsn((byte) wkIndex, ksn) == 0 ? ksn : null;
            }
            // The PED fills the KSN first, then the block (the service's getPinAESDukptEx: ksnin, pin).
            int ret = getPinAESDukptEx((byte) wkIndex, (byte) mode, (byte) pin.length(), pin.getBytes(),
                    pan.getBytes(), ksn, block);
            return ret == 0 ? concat(block, ksn) : null;
        }
        if (pin.isEmpty()) {
            return new byte[0];
        }
        if (type == 4) {
            byte[] block = new byte[16];
            int ret = pedGetAesPinBlockEx((short) wkIndex, (byte) pin.length(), pin, pan.getBytes(), (byte) mode,
                    block);
            return ret == 0 ? block : null;
        }
        byte[] clear = clearBlock(pin, pan, mode);
        byte[] out = new byte[clear.length];
        // Key algorithm as PEDDes_Api takes it (1 DES, 3 3DES, 2 SM4); 2 = the work key, where the
        // A90Z's PED (also behind PEDDesCBC_Api) reads the direction: 1 encrypts.
        int alg = mode == 4 ? 2 : mode;
        int dir = a90z() && !soft() ? 1 : 2;
        int ret = type == 3 ? PEDDesCBC_Api(wkIndex, alg, 1, iv, iv.length, clear, clear.length, out)
                : PEDDes_Api(wkIndex, alg, dir, clear, clear.length, out);
        return ret == 0 ? out : null;
    }

    /**
     * PIN field (length nibble, digits, F padding) XOR the account field: the 12 digits before the
     * check digit, as PedSoft extracts them. With no usable account number the field is zero.
     */
    private static byte[] clearBlock(String pin, String pan, int mode) {
        byte[] block = new byte[mode == 2 || mode == 4 ? 16 : 8];
        ByteUtils.memset(block, 0xff, block.length);
        block[0] = (byte) pin.length();
        for (int i = 0; i < pin.length(); i++) {
            int d = pin.charAt(i) - '0';
            int b = 1 + i / 2;
            block[b] = (byte) (i % 2 == 0 ? (d << 4) | (block[b] & 0x0f) : (block[b] & 0xf0) | d);
        }
        byte[] panField = new byte[17];
        if (pan != null && PedSoft.ExtractPANSoft(Arrays.copyOf(pan.getBytes(), pan.length() + 1), panField) == 0) {
            MathsApi.AscToBcd_Api(panField, panField, 16);
            int off = mode == 4 ? 8 : 0;
            for (int i = 0; i < 8; i++) {
                block[off + i] ^= panField[i];
            }
        }
        return block;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    /** Key presses of the A90Z PIN pad; the A90S has none to report. */
    public static void setPinpadKeycallback(PinpadKeyCallback cb) {
        if (a90z())
            PedApiBY.setPinpadKeycallback(cb);
    }

    /** PedApiSB keeps an Activity; a Context that is not one reaches it as null. */
    public static void PEDSetContent_Api(Context c) {
        if (a90z())
            PedApiBY.PEDSetContent_Api(c);
        else if (a90s())
            PedApiSB.PEDSetContent_Api(c instanceof Activity ? (Activity) c : null);
    }

    // ---------------------------------------------------------------- hardware / software PED

    /** mode 0: hardware PED, 1: software PED (its key file is created first). 0 = done, 1 = failed. */
    public static int PEDSetHdSoft_Api(int mode) {
        if (mode != 0 && mode != 1)
            return 1;
        if (mode == 1 && PedSoft.InitPciSys() != 0)
            return 1;
        gHdOrSoft = mode;
        return 0;
    }

    /**
     * As PEDSetHdSoft_Api(hardOrSoft). mode names the algorithm family (DES or SM); PedSoft serves
     * both behind the one switch, so it is not kept.
     */
    public static int EDPPSetDesSmHdSoft_Api(int hardOrSoft, int mode) {
        return PEDSetHdSoft_Api(hardOrSoft);
    }

    public static int getgHdOrSoft() {
        return gHdOrSoft;
    }

    // ---------------------------------------------------------------- keys on both terminals

    public static int PEDWriteMKey_Api(int mkIndex, int keyType, byte[] key) {
        if (soft())
            return PedSoft.PEDWriteMKeySoft(mkIndex, keyType, key);
        if (a90z())
            return PedApiBY.PEDWriteMKey_Api(mkIndex, keyType, key);
        if (a90s())
            return PedApiSB.PEDWriteMKey_Api(mkIndex, keyType, key);
        return 1;
    }

    public static int PEDWriteWKey_Api(int mkIndex, int wkIndex, int mode, byte[] key) {
        if (soft())
            return PedSoft.PEDWriteWKeySoft(mkIndex, wkIndex, mode, key);
        if (a90z())
            return PedApiBY.PEDWriteWKey_Api(mkIndex, wkIndex, mode, key);
        if (a90s())
            return PedApiSB.PEDWriteWKey_Api(mkIndex, wkIndex, mode, key);
        return 1;
    }

    public static int PEDWriteIcBcKey_Api(byte[] data, int mkIndex, int pinKeyIndex, int macKeyIndex,
            int tdkKeyIndex, int flag, byte[] checkValue) {
        if (soft())
            return PedSoft.PEDWriteIcBcKeySoft(data, mkIndex, pinKeyIndex, macKeyIndex, tdkKeyIndex, flag,
                    checkValue);
        if (a90z())
            return PedApiBY.PEDWriteIcBcKey_Api(data, mkIndex, pinKeyIndex, macKeyIndex, tdkKeyIndex, flag,
                    checkValue);
        if (a90s())
            return PedApiSB.PEDWriteIcBcKey_Api(data, mkIndex, pinKeyIndex, macKeyIndex, tdkKeyIndex, flag,
                    checkValue);
        return 1;
    }

    public static int PEDWriteIcBcKey_Api(byte[] data, int mkIndex, int keyIndex, int keyType, int mkIndex2) {
        if (a90z())
            return PedApiBY.PEDWriteIcBcKey_Api(data, mkIndex, keyIndex, keyType, mkIndex2);
        if (a90s())
            return PedApiSB.PEDWriteIcBcKey_Api(data, mkIndex, keyIndex, keyType, mkIndex2);
        return 1;
    }

    public static int PEDMac_Api(int keyIndex, int mode, byte[] data, int dataLen, byte[] mac, int macMode) {
        if (soft())
            return PedSoft.PEDMacSoft(keyIndex, mode, data, dataLen, mac, macMode);
        if (a90z())
            return PedApiBY.PEDMac_Api(keyIndex, mode, data, dataLen, mac, macMode);
        if (a90s())
            return PedApiSB.PEDMac_Api(keyIndex, mode, data, dataLen, mac, macMode);
        return 1;
    }

    public static int PEDDes_Api(int keyIndex, int keyType, int mode, byte[] data, int dataLen, byte[] out) {
        if (soft())
            return PedSoft.PEDDesSoft(keyIndex, keyType, mode, data, dataLen, out);
        if (a90z())
            return PedApiBY.PEDDes_Api(keyIndex, keyType, mode, data, dataLen, out);
        if (a90s())
            return PedApiSB.PEDDes_Api(keyIndex, keyType, mode, data, dataLen, out);
        return 1;
    }

    public static boolean isKeyExist(int keyType, int keyIndex) {
        if (a90z())
            return PedApiBY.isKeyExist(keyType, keyIndex);
        if (a90s())
            return PedApiSB.isKeyExist(keyType, keyIndex);
        return false;
    }

    public static int PedSelectPlace_Api(String place) {
        if (a90z())
            return PedApiBY.PedSelectPlace_Api(place);
        if (a90s())
            return PedApiSB.PedSelectPlace_Api(place);
        return 1;
    }

    /** Erases every key; 0 = done, -1 = failed. */
    public static int PedErase() {
        if (a90z())
            return PedApiBY.PedErase();
        if (a90s())
            return PedApiSB.PedErase();
        return -1;
    }

    public static int PEDSnMacOnly_Api(byte[] data, int dataLen, byte[] mac, int keyType) {
        if (a90z())
            return PedApiBY.PEDSnMacOnly_Api(data, dataLen, mac, keyType);
        if (a90s())
            return PedApiSB.PEDSnMacOnly_Api(data, dataLen, mac, keyType);
        return 1;
    }

    public static void PEDSetKeyType_Api(int keyType) {
        if (a90z())
            PedApiBY.PEDSetKeyType_Api(keyType);
        else if (a90s())
            PedApiSB.PEDSetKeyType_Api(keyType);
    }

    public static int PEDSavePinPadSn_Api(byte[] sn) {
        if (a90z())
            return PedApiBY.PEDSavePinPadSn_Api(sn);
        if (a90s())
            return PedApiSB.PEDSavePinPadSn_Api(sn);
        return 1;
    }

    public static int PEDReadPinPadSn_Api(byte[] sn) {
        if (a90z())
            return PedApiBY.PEDReadPinPadSn_Api(sn);
        if (a90s())
            return PedApiSB.PEDReadPinPadSn_Api(sn);
        return 1;
    }

    // ---------------------------------------------------------------- A90Z only

    public static boolean PedErase(int keyType, int keyIndex) {
        if (a90z())
            return PedApiBY.PedErase(keyType, keyIndex);
        return false;
    }

    public static int PEDWriteKey_Api(int srcIndex, int dstIndex, byte[] key, int keyType, int type, byte[] kcv) {
        if (a90z())
            return PedApiBY.PEDWriteKey_Api(srcIndex, dstIndex, key, keyType, type, kcv);
        return 1;
    }

    public static int PEDWrite21Key_Api(int keyType, byte[] key) {
        if (a90z())
            return PedApiBY.PEDWrite21Key_Api(keyType, key);
        return 1;
    }

    public static String PEDGetLastError_Api() {
        if (a90z())
            return PedApiBY.PEDGetLastError_Api();
        return null;
    }

    public static int PEDDesCBC_Api(int keyIndex, int keyType, int mode, byte[] iv, int ivLen, byte[] data,
            int dataLen, byte[] out) {
        if (a90z())
            return PedApiBY.PEDDesCBC_Api(keyIndex, keyType, mode, iv, ivLen, data, dataLen, out);
        return 1;
    }

    public static int PEDBigDataMac_Api(int keyIndex, int mode, byte[] data, int dataLen, byte[] mac, int macMode) {
        if (a90z())
            return PedApiBY.PEDBigDataMac_Api(keyIndex, mode, data, dataLen, mac, macMode);
        return 1;
    }

    public static int writeDerivedKey(int tmkIndex, int pekIndex, byte[] key, int keyLen) {
        if (a90z())
            return PedApiBY.writeDerivedKey(tmkIndex, pekIndex, key, keyLen);
        return 1;
    }

    public static int PedDukptWriteTIK_Api(byte groupId, byte whichKey, byte keyLen, byte[] key, byte[] ksn,
            byte keyType, byte[] out) {
        if (a90z())
            return PedApiBY.PedDukptWriteTIK_Api(groupId, whichKey, keyLen, key, ksn, keyType, out);
        return 1;
    }

    public static int PedCalcDESDukpt_Api(byte groupId, byte calcType, byte[] ksn, byte[] data, byte desMode,
            byte[] out, byte[] extra) {
        if (a90z())
            return PedApiBY.PedCalcDESDukpt_Api(groupId, calcType, ksn, data, desMode, out, extra);
        return 1;
    }

    public static int PedGetDukptKSN_Api(byte groupId, byte[] ksn) {
        if (a90z())
            return PedApiBY.PedGetDukptKSN_Api(groupId, ksn);
        return 1;
    }

    public static int PedDukptIncreaseKsn_Api(byte groupId) {
        if (a90z())
            return PedApiBY.PedDukptIncreaseKsn_Api(groupId);
        return 1;
    }

    public static int PedGetMacDukpt_Api(byte groupId, byte usage, byte[] data, short dataLen, byte[] ksnOut,
            byte[] out, byte desMode) {
        if (a90z())
            return PedApiBY.PedGetMacDukpt_Api(groupId, usage, data, dataLen, ksnOut, out, desMode);
        return 1;
    }

    /** PedApiBY.getPinDukptEx: group, mode, PIN, account number, 8-byte block out, 10-byte KSN out. */
    public static int getPinDukptEx_Api(byte groupId, byte mode, String pin, String pan, byte[] block, byte[] ksn) {
        if (a90z())
            return PedApiBY.getPinDukptEx(groupId, mode, pin, pan, block, ksn);
        return 1;
    }

    public static int writeRSAKey_Api(byte index, byte[] der) {
        if (a90z())
            return PedApiBY.writeRSAKey_Api(index, der);
        return 1;
    }

    public static int calcRSA_Api(byte alg, byte[] data, byte[] keyType, byte[] out) {
        if (a90z())
            return PedApiBY.calcRSA_Api(alg, data, keyType, out);
        return 1;
    }

    public static int writeRSAKeyEx_Api(int index, int keyType, byte[] n, int eLen, byte[] e, byte[] check) {
        if (a90z())
            return PedApiBY.writeRSAKeyEx_Api(index, keyType, n, eLen, e, check);
        return 1;
    }

    public static int calcRSAEx_Api(int index, int alg, byte[] data, byte[] keyType, byte[] out) {
        if (a90z())
            return PedApiBY.calcRSAEx_Api(index, alg, data, keyType, out);
        return -1;
    }

    public static int getRSAKeyPair_Api(int index, int modulusLen, int exponentLen, byte[] out) {
        if (a90z())
            return PedApiBY.getRSAKeyPair_Api(index, modulusLen, exponentLen, out);
        return -1;
    }

    public static int calcRSAPub_Api(int direction, int keyType, int alg, byte[] in, byte[] out) {
        if (a90z())
            return PedApiBY.calcRSAPub_Api(direction, keyType, alg, in, out);
        return -1;
    }

    public static int calcRSAPri_Api(int direction, int keyType, int alg, byte[] in, byte[] out) {
        if (a90z())
            return PedApiBY.calcRSAPri_Api(direction, keyType, alg, in, out);
        return -1;
    }

    public static int KMS_TR31_MwriteKey_Api(int mkIndex, int keyType, byte[] kbpk, byte[] keyBlock, byte[] info) {
        if (a90z())
            return PedApiBY.KMS_TR31_MwriteKey_Api(mkIndex, keyType, kbpk, keyBlock, info);
        return 1;
    }

    public static int KMS_TR31_DukptWriteTIK_Api(int groupId, int dukptType, int keyMode, byte[] kbpk,
            byte[] keyBlock, byte[] ksn, byte[] label, int blockType) {
        if (a90z())
            return PedApiBY.KMS_TR31_DukptWriteTIK_Api(groupId, dukptType, keyMode, kbpk, keyBlock, ksn, label,
                    blockType);
        return 1;
    }

    /** PedApiBY.writeTr31: the TR-31 block keyData under KBPK kbpkIndex, written as master key mkIndex. */
    public static int TR31_WriteKey_Api(int mkIndex, int kbpkIndex, byte[] keyData, int keyLen) {
        if (a90z())
            return PedApiBY.writeTr31(mkIndex, kbpkIndex, keyData, keyLen);
        return 1;
    }

    /** Length of the TR-31 block written to out; below 0 on failure. */
    public static int TR31Encrypt(int keyUse, int index, byte[] keyData, byte[] out, int keyLen, Bundle header) {
        if (a90z())
            return PedApiBY.TR31Encrypt(keyUse, index, keyData, out, keyLen, header);
        return -1;
    }

    public static int PedTr31Save(int keyIndex, int keyType, int kbpkIndex, byte[] keyBlock) {
        if (a90z())
            return PedApiBY.PedTr31Save(keyIndex, keyType, kbpkIndex, keyBlock);
        return 1;
    }

    public static int SaveTr31Wkey(int mkIndex, int kbpkIndex, int wkIndex, int mode, byte[] keyBlock, int kbpkLen) {
        if (a90z())
            return PedApiBY.SaveTr31Wkey(mkIndex, kbpkIndex, wkIndex, mode, keyBlock, kbpkLen);
        return 1;
    }

    public static int Tr31SaveAesTik(int groupId, int kbpkIndex, int keyMode, int alg, byte[] keyBlock, byte[] ksn,
            int kbpkLen) {
        if (a90z())
            return PedApiBY.Tr31SaveAesTik(groupId, kbpkIndex, keyMode, alg, keyBlock, ksn, kbpkLen);
        return 1;
    }

    public static int SibsImportDukpt(byte[] rdev, String privateKey, String publicKey, byte[] data, int index) {
        if (a90z())
            return PedApiBY.SibsImportDukpt(rdev, privateKey, publicKey, data, index);
        return 1;
    }

    public static int SibsImportDukpt(byte[] rdev, String privateKey, String publicKey, byte[] data, int index,
            byte[] ksn, byte[] kcv) {
        if (a90z())
            return PedApiBY.SibsImportDukpt(rdev, privateKey, publicKey, data, index, ksn, kcv);
        return 1;
    }

    /** 0 = cert is signed by rootCert, -1 = not, 238 = unreadable. Plain X.509 code: every model. */
    public static int CertVerify_Api(byte[] rootCert, byte[] cert) {
        return PedApiBY.CertVerify_Api(rootCert, cert);
    }

    public static int pedWriteAesKeyEx(int mkeyType, int mkIndex, int wkeyType, int wkIndex, int keyLen,
            byte[] key, int extLen, byte[] ext, int alg, int keyUse, byte[] kcv) {
        if (a90z())
            return PedApiBY.pedWriteAesKeyEx(mkeyType, mkIndex, wkeyType, wkIndex, keyLen, key, extLen, ext, alg,
                    keyUse, kcv);
        return 1;
    }

    public static int pedGetAesPinBlockEx(short keyIndex, byte pinLen, String pin, byte[] pan, byte format,
            byte[] block) {
        if (a90z())
            return PedApiBY.pedGetAesPinBlockEx(keyIndex, pinLen, pin, pan, format, block);
        return 1;
    }

    /** The service passes the key index as int; PedApiBY takes a short. */
    public static int pedGetAesMac(int keyIndex, int mode, byte[] data, byte alg, byte[] mac) {
        if (a90z())
            return PedApiBY.pedGetAesMac((short) keyIndex, mode, data, alg, mac);
        return 1;
    }

    /** The service passes key index and algorithm as int; PedApiBY takes a short and a byte. */
    public static int pedCalcAes(int keyIndex, int mode, byte[] data, byte[] iv, int alg, byte[] out) {
        if (a90z())
            return PedApiBY.pedCalcAes((short) keyIndex, mode, data, iv, (byte) alg, out);
        return 1;
    }

    public static int pedCalcBigData(short keyIndex, byte keyPart, int dataLen, byte[] data, byte alg, byte[] out) {
        if (a90z())
            return PedApiBY.pedCalcBigData(keyIndex, keyPart, dataLen, data, alg, out);
        return 1;
    }

    public static int pedCalcBigDataMultiModeCalc(short keyIndex, byte keyPart, byte calcMode, byte[] iv,
            short dataLen, byte[] data, byte alg, byte[] out) {
        if (a90z())
            return PedApiBY.pedCalcBigDataMultiModeCalc(keyIndex, keyPart, calcMode, iv, dataLen, data, alg, out);
        return 1;
    }

    /** The raw device answer; 1 = saved. */
    public static int pedAESKeySave(int keyIndex, int keyLen, byte[] key) {
        if (a90z())
            return PedApiBY.pedAESKeySave(keyIndex, keyLen, key);
        return -1;
    }

    public static int calAes_Api(int keyIndex, int mode, byte[] iv, int ivLen, byte[] in, int inLen, byte[] out) {
        if (a90z())
            return PedApiBY.calAes_Api(keyIndex, mode, iv, ivLen, in, inLen, out);
        return 1;
    }

    public static int writeAesKey(byte mkeyType, int mkIndex, byte wkeyType, int checkKeyIndex, byte keyLen,
            byte[] key, byte alg, byte keyUse, byte[] kcv) {
        if (a90z())
            return PedApiBY.writeAesKey(mkeyType, mkIndex, wkeyType, checkKeyIndex, keyLen, key, alg, keyUse, kcv);
        return 1;
    }

    public static int writeAesTik(byte groupId, byte keyMode, byte tikLen, byte[] tik, byte[] ksn, byte alg,
            byte keyUse, byte[] kcv) {
        if (a90z())
            return PedApiBY.writeAesTik(groupId, keyMode, tikLen, tik, ksn, alg, keyUse, kcv);
        return 1;
    }

    public static int getMacAesDukpt(byte groupId, int dataLen, byte alg, byte[] data, byte[] ksn, byte[] mac) {
        if (a90z())
            return PedApiBY.getMacAesDukpt(groupId, dataLen, alg, data, ksn, mac);
        return 1;
    }

    public static int calcAesDukpt(byte groupId, byte alg, byte[] key, int dataLen, byte[] data, byte encMode,
            byte[] ksn, byte[] out) {
        if (a90z())
            return PedApiBY.calcAesDukpt(groupId, alg, key, dataLen, data, encMode, ksn, out);
        return 1;
    }

    public static int getPinAESDukptEx(byte groupId, byte mode, byte pinLen, byte[] pin, byte[] pan, byte[] block,
            byte[] ksn) {
        if (a90z())
            return PedApiBY.getPinAESDukptEx(groupId, mode, pinLen, pin, pan, block, ksn);
        return 1;
    }

    public static int getAesDukptKsn(byte groupId, byte[] ksn) {
        if (a90z())
            return PedApiBY.getAesDukptKsn(groupId, ksn);
        return 1;
    }

    // ---------------------------------------------------------------- over the calls above, or on neither terminal

    /**
     * MAC whose chain starts at iv: each PEDMac_Api mode starts from a zero block that the first
     * data block is XORed into, so the data with iv XORed into its start gives that MAC. The key is
     * the 3DES work key keyIndex (PEDMac_Api mode 3); macType is PEDMac_Api's MAC mode.
     */
    public static int PEDMACIV_Api(int keyIndex, byte[] data, int dataLen, byte[] mac, int ivLen, byte[] iv,
            int macType) {
        byte[] chained = Arrays.copyOf(data, Math.max(dataLen, ivLen));
        for (int i = 0; i < ivLen; i++)
            chained[i] ^= iv[i];
        return PEDMac_Api(keyIndex, 3, chained, chained.length, mac, macType);
    }

    /** A CBC-wrapped work key: the A90Z opens it under its master key; 1 (refused) elsewhere. */
    public static int PedWriteWorkKeyCBC_Api(int keyType, int keyIndex, byte[] key, int keyLen, byte[] kcv,
            int kcvLen) {
        if (a90z())
            return PedApiBY.PedWriteWorkKeyCBC_Api(keyType, keyIndex, key, keyLen, kcv, kcvLen);
        return 1;
    }

    // ---------------------------------------------------------------- software RSA, every model

    /** Generates a keyBits RSA pair; the Base64 private and public keys go to priKey and pubKey. */
    public static int getKeyPairHdOrSoftg(int keyBits, byte[] priKey, byte[] pubKey) {
        return RSAUtils.getKeyPair(keyBits, priKey, pubKey);
    }

    public static int RSAEnAndDe_Api(int operation, byte[] key, byte[] in, byte[] out) {
        return RSAUtils.RSAEnAndDe_Api(operation, key, in, out);
    }

    public static int RSASign_Api(byte[] privateKey, byte[] data, byte[] sign) {
        return RSAUtils.RSASign_Api(privateKey, data, sign);
    }

    public static int RSAVerify_Api(byte[] publicKey, byte[] data, byte[] sign) {
        return RSAUtils.RSAVerify_Api(publicKey, data, sign);
    }
}
