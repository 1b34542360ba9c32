/*
 * Wraps a shared Gm device object from PosManager to expose the SM-family operations: SM2 sign,
 * verify, encrypt and public-key export, SM3 hashing, SM1 and SM4 ciphering, and random bytes.
 * Most methods call the device only when PosType.model equals "A90Z" and otherwise return -1. A
 * device result of 1 is rewritten to 0, so callers treat 0 as success and anything else as an
 * error code. gmOpen_Api and gmClose_Api open and close the device through the same static gm
 * instance that every other method uses. The five-argument Sm4_Api is the exception: it goes to
 * MathsApi and has no model check.
 */
package com.melmerio.trans.api;

import android.util.Log;

import cn.com.lornelix.Gm;
import cn.com.lornelix.PosManager;

import com.melmerio.trans.api.constants.PosType;

public class SmApi {
    public static final String TAG = "SmApi";
    /**
     * Slot marks 251 to 255 sit above the IC slot range that SMSetSlot_Api initializes, which is
     * below 207.
     */
    private static final int SMSLOT_SOFT = 251;
    private static final int SMSLOT_PP = 252;
    private static final int SMSLOT_PED = 253;
    private static final int SMSLOT_INBOARD = 254;
    private static final int SMSLOT_NULL = 255;
    private static int gPinpadSmMode = SMSLOT_INBOARD;
    private static final int CURVE_TYPE_SM = 1;
    private static byte[] PvKey = new byte[128];
    private static byte[] puKey = new byte[128];
    private static int Sm2KeyGen;
    /**
     * Created once when the class loads and shared by every method; gmOpen_Api recreates it only
     * if it is null.
     */
    private static Gm gm = PosManager.create().gm();

    /**
     * Starts at SMSLOT_NULL, so SM2Init_Api returns -1001 on A90Z until SMSetSlot_Api stores
     * another slot.
     */
    private static int g_smpsam_slot = SMSLOT_NULL;

    @Deprecated
    private static int SMSetSlot_Api(int Ge_SmSlot_Mark)
    {
        byte[] ic_atr = new byte[256];
        byte[] ci_atrlen = new byte[4];
        int iRet = 0;
        // The slot is stored before initialization and kept even if IcApi fails; slots of 207 and
        // above are stored without any card init, and the method returns 0.
        g_smpsam_slot = Ge_SmSlot_Mark;
        if(g_smpsam_slot < 207)
        {
            iRet = IcApi.IccInit_Api( g_smpsam_slot, 2, ic_atr, ci_atrlen );
            // Any nonzero IcApi result collapses to 1, so the specific error code is lost.
            if(iRet != 0 ) iRet = 1;
            else iRet = 0;
        }
        return iRet;
    }

    /*=================================================================================================================================================
    =================================================================================================================================================
    @Description:SM2加解密初始化
     =================================================================================================================================================
     =================================================================================================================================================*/
    @Deprecated
    private static int SM2Init_Api( int ge_PinPadMode )
    {
        if(PosType.model.equals("A90Z")){
            // Java matches cases by value, so listing default first does not change the result:
            // PED and NULL give -1001, and any other slot falls through to 0.
            switch(g_smpsam_slot)
            {
                default :
                    break;
                case SMSLOT_PED:
                case SMSLOT_NULL:
                    return -1001;
            }
        }
        return 0;
    }

    /*=================================================================================================================================================
    =================================================================================================================================================
    @Description:gmSet初始化
    @param： 无
    @Description: 初始化安全模块
     =================================================================================================================================================
     =================================================================================================================================================*/
    public static int gmOpen_Api(  ) {
        int iRet = 0;
        if (gm == null) gm = PosManager.create().gm();
        // 打开国密设备
        iRet = gm.open(null, 0);
        if(iRet == 1) iRet = 0;
        Log.d( TAG, " --- gmOpen open:"+iRet );
        return iRet;
    }

    public static int gmClose_Api(  ) {
        int iRet = 0;
        iRet = gm.close();
        // The log label says "gmOpen", but the value logged is the result of close.
        if(iRet == 1) iRet = 0;
        Log.d( TAG, " --- gmOpen close:"+iRet );
        return iRet;
    }

    public static int SM2Verify_Api(byte[] pDataIn, int ushDataInLen, byte[] pPk, byte[] pId, byte[] pDataOut,
                                    int uiDataOutLen)
    {
        int iRet = -1;
        if(PosType.model.equals("A90Z")){
            iRet = gm.sm2Verify( pDataIn, ushDataInLen, pPk, pId, pDataOut, uiDataOutLen );
            if( iRet == 1) iRet = 0;
            return iRet;
        }else {
            return -1;
        }
    }


    /***********************************************************************
     *函数功能： SM3安全HASH,如果返回-1则可能机器不支持该功能
     *           0：表示成功
     *返回值说明：成功：0，失败 错误码
     *参数说明   ：     pbSrc    源数据
     *          usSrciLen     源数据长度
     *                 pbDstHash 最终生成摘要
     ************************************************************************/
    public static int SM3Hash_Api(byte[] pbSrc, int usSrciLen, byte[] pbDstHash)
    {
        int iRet = -1;
        if(PosType.model.equals("A90Z")){
            iRet = gm.sm3( pbSrc, usSrciLen, pbDstHash );
            if( iRet == 1) iRet = 0;
            return iRet;
        }else {
            return -1;
        }
    }


    /***********************************************************************
     *函数功能： SM2签名,如果返回-1则可能机器不支持该功能
     *           0：表示成功
     *返回值说明：成功：0，失败 错误码
     ************************************************************************/
    public static int Sm2Sign_Api(byte[] pbPrivateKey, int usPrivateKeyLen, byte[] pucSignID,
                                  byte[] pbDataIn, byte[] pbDataInHash, byte[] pbSignatureData, int type)
    {
        int iRet = -1;
        if(PosType.model.equals("A90Z")){
            // The wrapper's argument order differs from the device call: type moves before the
            // hash, and pbDataInHash goes last.
            iRet = gm.sm2Sign( pbPrivateKey, usPrivateKeyLen, pucSignID, pbDataIn, pbSignatureData, type, pbDataInHash );
            if( iRet == 1) iRet = 0;
            return iRet;
        }else {
            return -1;
        }
    }

    /***********************************************************************
     *函数功能： 获取随机数,如果返回-1则可能机器不支持该功能
     *返回值说明：成功：0，失败 错误码
     ************************************************************************/
    public static int SmGetRand_Api(int len, byte[] data )
    {
        int iRet = -1;
        if(PosType.model.equals("A90Z")){
            iRet = gm.getRand( len, data );
            if( iRet == 1) iRet = 0;
            return iRet;
        }else {
            return -1;
        }
    }

    public static int Sm1_Api(byte[] key, int iKeyLen, byte[] input, byte[] output, int iMode)
    {
        // A null output is rejected before the model check, so it returns -1 on every model.
        if(output == null) return -1;
        int iRet = -1;
        if(PosType.model.equals("A90Z")){
            iRet = gm.sm1(key, iKeyLen, input, output, iMode);
        }
        // On other models iRet stays -1, because only a result of 1 is remapped; both outcomes are
        // logged at warn level.
        if(iRet==1) iRet = 0;
        Log.w( TAG, "--- Sm1_Api Ret:"+iRet );
        return iRet;
    }

    public static int Sm2ExportPK_Api(int keytype, byte[] pub)
    {
        int iRet = -1;
        // A key type outside 1 to 3 returns 1, which callers cannot tell apart from other nonzero
        // errors, and no device call is made.
        if((keytype!=1)&&(keytype!=2)&&(keytype!=3)){
            return 1;
        }
        if(PosType.model.equals("A90Z")){
            iRet = gm.sm2ExportPK(keytype, pub);
        }
        if(iRet==1) iRet = 0;
        Log.w( TAG, "--- Sm2ExportPK_Api Ret:"+iRet );
        return iRet;
    }

    public static int Sm2ExportPK_Api(byte[] pk1, byte[] pk2, byte[] pk3)
    {
        // Each buffer must be non-null and at least 32 bytes long, or the method returns -255
        // before touching the device.
        if( !bytesIsFit(pk1, 32) ||
                !bytesIsFit(pk2, 32) ||
                !bytesIsFit(pk3, 32) ) return -255;
        int r1 = 0, r2 = 0, r3 = 0;
        if(PosType.model.equals("A90Z")){
            r1 = gm.sm2ExportPK(1, pk1);
            r2 = gm.sm2ExportPK(2, pk2);
            r3 = gm.sm2ExportPK(3, pk3);
        }

        // the raw results are logged before being normalized
        Log.d( TAG, " ---Sm2ExportPK_Api  >>"+"r1:"+r1+",r2:"+r2+",r3:"+r3 );
        if(r1==1) r1 = 0;
        if(r2==1) r2 = 0;
        if(r3==1) r3 = 0;
        // The first nonzero result wins, in the order key 1, key 2, key 3: with r1=0, r2=-3 and
        // r3=-5 the method returns -3.
        int ret = r1 != 0 ? r1 : (r2 != 0 ? r2 : r3);
        return ret;
    }

    /**
     * Returns true for any non-null array at least size bytes long, so longer buffers are
     * accepted.
     */
    private static boolean bytesIsFit(byte[] bytes, int size){
        if( bytes == null || bytes.length<size ) return false;
        return true;
    }


    public static int Sm4_Api(byte[] pbReadKey, int usReadKeyLen, byte[] pbIn, byte[] pbOut, int ge_Mode)
    {
        int iRet = -1;
        // Only modes 0 and 1 are accepted. The output buffer is passed before the input buffer to
        // match Sm4Calc_Api's parameter order.
        if((ge_Mode!=0)&&(ge_Mode!=1)){
            return -1;
        }
        iRet = MathsApi.Sm4Calc_Api(pbReadKey, usReadKeyLen, pbOut, pbIn, ge_Mode );
        if(iRet==1) iRet = 0;

        return iRet;
    }

    public static int Sm4_Api(byte[] pbInputData, int ulInputDataLen, byte[] key, byte[] pbVI,
                              byte[] pbOutputData, int ge_Mode)
    {
        int iRet = -1;
        if(PosType.model.equals("A90Z")){
            iRet = gm.sm4(pbInputData,ulInputDataLen,key,pbVI,pbOutputData, ge_Mode);
        }
        if(iRet==1) iRet = 0;
        return iRet;
    }

    public static int sm2_Api(byte[] sPlainText, int uiPlainTextLen,  byte[] psPKey, int nKeyLen,
                          byte[] psCipherText, int[] puiCipherTextLen, byte ucOpt)
    {
        int iRet = -1;
        if(PosType.model.equals("A90Z")){
            iRet = gm.sm2(sPlainText, uiPlainTextLen, psPKey, nKeyLen, psCipherText, ucOpt);
            // A positive device result is the ciphertext length: a result of 97 stores 97 and
            // returns 0. A zero or negative result stores 0. On other models the length slot is
            // left untouched.
            puiCipherTextLen[0] = iRet > 0 ? iRet : 0;
        }
        // Any non-negative result becomes 0, so only negative values reach the caller as errors.
        if(iRet>=0) iRet = 0;
        return iRet;
    }

}
