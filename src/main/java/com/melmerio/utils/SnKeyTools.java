/*
 * Writes a key given in hex into a device key slot, encrypts hex data under a key index, and
 * derives an identifier from a user id and a terminal id. Derivation runs from
 * getEncryptedUniqueCode through both macSM4 overloads. These XOR-fold the data into one 16-byte
 * block, then call encryptDataBySnKey twice, each time through SpFunctions.PedDes. Key writes go
 * through LoadKeySM4 and SpFunctions.PedWriteKey. Progress and results are written with Log.
 */
package com.melmerio.utils;

import com.tormerix.utils.BCDHelper;
import com.tormerix.utils.KeyTools;
import com.tormerix.utils.PSAM;
import com.tormerix.utils.SpFunctions;

public class SnKeyTools {
    /**
     * The instance's single device handle, used for both PedDes and PedWriteKey.
     */
    private  SpFunctions spdev = new SpFunctions();

    //国密序列号密钥索引
    private final static int SNKEYINDEX_SM = 64;
    //M1密序列号密钥索引
    private final static int SNKEYINDEX_TDES = 63;

    /**
     * 以明文的形式下载序列号密钥
     * @param hexkey
     * @param nKeyUsage
     * @return
     */
    public boolean loadSnKey(String hexkey,int keyindex,int nKeyUsage) {
        // The hex string must be non-null with a length that is a multiple of 16, such as 32
        // characters. Anything else fails before the device is touched. On a successful write, the
        // key is also passed to KeyTools.SaveKey.
        if(hexkey != null && hexkey.length() % 16 == 0){
            byte[] keydata = BCDHelper.stringToBcd(hexkey,hexkey.length());

            String logStr = null;

            // The zeroed five-byte check buffer gives LoadKeySM4 the four bytes it copies after
            // its 0x04 tag.
            boolean blnReslt = LoadKeySM4(0,0,6,keyindex,keydata.length,keydata,0,new byte[5], nKeyUsage);

            if(blnReslt){
                // 保存密钥成功
                logStr = "序列号密钥载入成功！";
                Log.writeLog(logStr);
                KeyTools.SaveKey(1,16,hexkey);
                return true;
            }else{
                // 保存密钥失败
                logStr = "序列号密钥载入失败！";
                Log.writeLog(logStr);
                return false;
            }
        }else{
            Log.writeLog("序列号密钥格式错误！");
            return false;
        }
    }

    /**
     * 用用户号和终端号计算加密后的唯一标识
     * @param useId
     * @param termId
     * @return
     */
    public String getEncryptedUniqueCode(String useId,String termId,int keyindex) {
        // Returns null for either id being null and for any exception during derivation, including
        // a failed encryption.
        if (useId == null || termId == null) {
            Log.writeLog("getEncryptedUniqueCode数据不对");
            return null;
        }
        String maStr = useId + termId;
        try {
            byte t[] = macSM4(maStr,keyindex);

            Log.writeLog("计算MAC后的数据：" + BCDHelper.hex2DebugHexString(t,t.length));
            // macSM4 takes its eight bytes from the characters of the encrypted string, so they
            // are turned back into text here.
            return new String(t);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * 输入16进制的字符串，输出Hex字符串
     * @param plainData
     */
    public String encryptDataBySnKey(String plainData,int keyindex){
        // plainData must be non-null. The output buffer is as long as the converted input, and any
        // nonzero status from PedDes returns null.
        byte[] data = new byte[plainData.length() / 2 + plainData.length() % 2];

        byte[] bcdData = BCDHelper.stringToBcd(plainData, plainData.length());

        Log.writeLog("bcdData[" + bcdData.length + "] :" + BCDHelper.hex2DebugHexString(bcdData,bcdData.length));
        byte[] AfterBytes = new byte[bcdData.length];


        int iRet = spdev.PedDes(keyindex,bcdData.length,bcdData,AfterBytes, 1);
        Log.writeLog("加密返回值为 " + iRet);
        if (iRet != 0) {
            return null;
        }
        return BCDHelper.bcdToString(AfterBytes, 0, AfterBytes.length);
    }

    /**
     * 用转换后得 有效识别码计算MAC,用MAC的计算方法
     * @param data
     * @return
     * @throws Exception
     */
    private  byte[] macSM4(String data,int keyindex) throws Exception{

        Log.writeLog("唯一标识计算数据  "+ data);


        // String.getBytes uses the platform default charset, so the derived value depends on how
        // the ids encode.
        return macSM4(data.getBytes(),keyindex);
    }

    private byte[] macSM4(byte[] data,int keyindex) throws Exception{
        Log.writeLog("唯一标识计算数据bytes  "+ BCDHelper.bcdToString(data, 0, data.length));

        // m is the block count rounded up: 40 bytes give m = 3, made of bytes 0..15, bytes 16..31,
        // and a final 8 bytes padded with zeros. Empty data gives m = 0 and leaves uuid null.
        int m = (data.length + 15)/16;
        byte[] uuid = null;

        int n = 0;
        // 按16字节一组依次异或
        for(int i=0;i<m;i++)
        {
            byte[] ibuf = new byte[16];
            // Every block except the last is copied whole. The last takes only what remains, and
            // the rest of ibuf stays zero.
            if(i!= m-1)
            {
                System.arraycopy(data, n, ibuf, 0, 16);
                n = n+16;
            }
            else
            {
                System.arraycopy(data, n, ibuf, 0, data.length-n);
            }

            if(i != 0)
            {
                // After the loop, uuid is the XOR of all 16-byte blocks.
                uuid = PSAM.XOR(uuid, ibuf);
            }
            else
            {
                uuid = ibuf;
            }
        }

        System.out.println("TM2--edate:" + PSAM.bytes2HexString(uuid));

        // The XOR result is converted to text and its characters are taken as bytes. The first 16
        // of those bytes are encrypted, then the result is XORed with the slice subByte(bt, 16,
        // 32) and encrypted again.
        byte bt[] = PSAM.bytes2HexString(PSAM.subByte(uuid, 0, 16)).getBytes();
        System.out.println("TM2:" + PSAM.bytes2HexString(bt));
        String t_11 = PSAM.bytes2HexString(PSAM.subByte( bt,0,16));
        System.out.println("TM3:" + t_11);
        String t_22 = encryptDataBySnKey(t_11,keyindex);	//加密方法
        // A null result means PedDes failed. The exception makes getEncryptedUniqueCode return
        // null.
        if (t_22 == null) {
            throw new Exception("加密失败");
        }
        System.out.println("TM4--das:" + t_22);
        // again
        byte t_00[] = PSAM.hexString2Bytes(t_22);
        System.out.println("TM4:" + PSAM.bytes2HexString(t_00));
        t_22 = PSAM.bytes2HexString(PSAM.XOR(t_00,PSAM.subByte( bt,16,32)));
        t_22 = encryptDataBySnKey(t_22,keyindex); //加密方法
        if (t_22 == null) {
            throw new Exception("加密失败");
        }
        System.out.println("TM5:" + t_22);
        // Returns the first eight bytes of the final encrypted string, in the default charset.
        return PSAM.subByte(t_22.getBytes(), 0, 8);
    }


    /**
     * 说明：该接口主要用于下载密钥。
     * @param srcKeyType 			源密钥种类
     * @param srcKeyIdx 			源密钥索引
     * @param dstKeyType			目的密钥种类
     * @param dstKeyIdx 			目的密钥索引
     * @param dstKeyLen 			目的密钥长度
     * @param bufIn 				输入密钥数据
     * @param mode 					密钥传送模式
     * @param aucCheckBufIn         密钥校验数据源 Key
     * @param keyUsage 				密钥用途
      * @return 						返回true为成功；返回为false为失败。
     */
    public boolean LoadKeySM4(int srcKeyType, int srcKeyIdx,
                              int dstKeyType, int dstKeyIdx, int dstKeyLen,
                              byte[] bufIn, int mode, byte[] aucCheckBufIn, int keyUsage){
        // The check value is the tag 0x04 followed by the first four bytes of aucCheckBufIn, which
        // must then hold at least four bytes. When aucCheckBufIn is null, the value stays all
        // zero. bufIn must be non-null because its length is logged. Only a PedWriteKey result of
        // 0 counts as success.
        byte[] AucCV;
        byte[] aucCV = new byte[5];

        Log.writeLog("LoadKey:");
        Log.writeLog("srcKeyType:"+srcKeyType+" srcKeyIdx:"+srcKeyIdx+" dstKeyType:"+dstKeyType+" dstKeyIdx:"+dstKeyIdx+" dstKeyLen:"+dstKeyLen+" bufInLen:" + bufIn.length);
        Log.writeLog("mode:"+mode);
        if(aucCheckBufIn !=null){
            Log.writeLog("aucCheckBufIn:" + BCDHelper.hex2DebugHexString(aucCheckBufIn,aucCheckBufIn.length));
            aucCV[0] = 0x04;
            System.arraycopy(aucCheckBufIn, 0, aucCV, 1, 4);
        }
        AucCV = aucCV;
        int rv = spdev.PedWriteKey(srcKeyType, srcKeyIdx, dstKeyType, dstKeyIdx, keyUsage, dstKeyLen, bufIn, mode, AucCV);
        if (rv ==0)
        {
            Log.writeLog("LoadKey:true");
            return true;
        } else {
            Log.writeLog("LoadKey:false " + rv);
            return false;
        }
    }
}
