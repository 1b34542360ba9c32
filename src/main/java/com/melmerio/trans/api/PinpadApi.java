package com.melmerio.trans.api;

import com.melmerio.trans.api.jni.JFun;
import com.melmerio.utils.ByteUtils;

/**
 * @ClassName: PinpadApi
 *
 */
public class PinpadApi {
    /**
     * 密码键盘打开
     */
    static public void PPPowerOn_Api() {
        JFun.PPPowerOn_jni();
    }

    /**
     * 密码键盘下电
     */
    static public void PPPowerOff_Api() {
        JFun.PPPowerOff_jni();
    }

    /**
     * @Title: PPScrCls_Api
     * @Description: 清屏
     */
    static public void PPScrCls_Api() {
        JFun.PPScrCls_jni();
    }

    /**
     * 公共显示金额
     * @param pszTotal
     * @param cUseea
     * @return
     */
    static public int CoveDispAmt(byte[] pszTotal, byte[] cUseea) {
        return JFun.CoveDispAmt(pszTotal, cUseea);
    }

    /**
     * @Title: PPDisAmt_Api
     * @Description: 显示 金额
     * @param pszTotal
     * @return: int
     */
    static public int PPDisAmt_Api(byte[] pszTotal, int cUseea) {
        return JFun.PPDisAmt_jni(pszTotal, cUseea);
    }

    /**
     * @Title: PPPreGetPwd_Api
     * @Description: 密码键盘预置PIN
     * 
     * @param psPin
     * @param nPinLen
     * @param pLen
     * @param psCode
     * @return: int
     */
    static public int PPPreGetPwd_Api(byte[] psPin, int nPinLen, byte[] pLen,
                                      int psCode) {
        // Both values are narrowed to byte, so anything above 255 wraps; for example, 300 becomes
        // 44.
        return JFun.PPPreGetPwd_jni(psPin, (byte)nPinLen, pLen, (byte)psCode);
    }

    /**
     * @Title: PPGetPwd_Api
     * @Description: 密文 密码键盘输密
     * @return: int
     */

    // 密码键盘输密码
    // MinLen 最小长度
    // MaxLen 最大长度(不超过12)
    // out:sOut密文

    static public int PPGetPwd_Api(int mode,
           int minLen, int maxLen, byte[] key, byte[] outLen, int outMode) {
        // maxLen is capped at 12, and an inverted or oversized range returns 237 without touching
        // the pinpad.
        if ((minLen > maxLen) || (maxLen > 12)) {
            return 237;
        }
        /** 字符集结束标志*/
        byte[] nKey = new byte[key.length + 1];
        // New Java arrays are zero-filled, so the extra last byte stays 0 after the copy. key must
        // not be null.
        System.arraycopy(key, 0, nKey, 0, key.length);
        return JFun.PPGetPwd_jni(mode, minLen, maxLen, nKey, outLen, outMode);
    }


    /**
     * 密码键盘明码按钮输入
     * @param outBuff
     * @return
     */
    static public int PPGetExpress_Api(byte[] outBuff) {

        return JFun.PPGetExpress_jni(outBuff);
    }

    /**
     * @Title: PPWriteMKey_Api
     * @Description: 密码键盘写主密钥
     * @param MKeyGrp
     * @param MKeyIndex
     * @param Mkey
     * @return: int
     */
    static public int PPWriteMKey_Api(int MKeyGrp, int MKeyIndex, byte[] Mkey) {
        // A null master key returns 6 instead of reaching native code.
        if(Mkey==null)return 6;
        return JFun.PPWriteMKey_jni(MKeyGrp, MKeyIndex, Mkey);
    }

    /**
     * @Title: PPWriteWKey_Api
     * @Description: 密码键盘写工作密钥
     * @return: int
     */
    static public int PPWriteWKey_Api(int MkeyGrp, int MkeyIndex,
                                      int KeyGrpType, byte[] Wkey) {

        // A null work key returns 7 instead of reaching native code.
        if(Wkey==null)return 7;
        return JFun.PPWriteWKey_jni(MkeyGrp, MkeyIndex, KeyGrpType, Wkey);
    }

    /**
     * 密码键盘计算数据的mac
     * @param nType
     *            工作密钥的组别,0~255
     * @param nIndex
     *            工作密钥的索引,0~255
     * @param sIn
     *            需要计算mac的数据
     * @param nLen_In
     *            需要计算mac的数据长度
     * @param sOut
     *            mac的计算结果
     * @param nMode
     * @return
     */
    static public int PPMac_Api(int nType, int nIndex, byte[] sIn,
                                int nLen_In, byte[] sOut, int nMode) {
        return JFun.PPMac_jni(nType, nIndex, sIn, nLen_In, sOut, nMode);
    }

    /**
     * IC卡卡片密钥传输通道写入转换密钥
     * @param KeyCipher 传入卡号，密文长度
     * @param Sn 机器号
     * @param vendor_code 厂商码
     * @param init_flg 初始化标志
     * @param pin_enable pin码使能标志
     * @param pin_stage pin码阶段标志
     * @param rand 传入的随机数
     */
    static public int PPWriteIcBcKey_Api(byte[] KeyCipher, int Sn, int vendor_code,
                                         int init_flg, int pin_enable, int pin_stage, byte[] rand) {
        return JFun.PPWriteIcBcKey_jni(KeyCipher, Sn, vendor_code, init_flg, pin_enable, pin_stage, rand);
    }

    /**
     * 密码键盘用指定密钥计算DES算法
     * @param nType 工作密钥的type 0~255
     * @param nIndex 工作密钥的index 0~255
     * @param nMode 使用DES算法的方式
     * @param sIn 输入的数据
     * @param nLen_In 数据长度
     * @param sOut 结果
     */
    static public int PPDes_Api(int nType, int nIndex, int nMode, byte[] sIn, int nLen_In, byte[] sOut) {
        return JFun.PPDes_jni(nType, nIndex, nMode, sIn, nLen_In, sOut);
    }

    /**
     * 保存密码键盘序列号
     * @param sRet
     * @return
     */
    static public int PPSavePinPadSn_Api(byte[] sRet) {
        return JFun.PPSavePinPadSn_jni(sRet);
    }

    /**
     * 读取密码键盘序列号
     * @param sp
     * @return
     */
    static public int PPReadPinPadSn_Api(final byte[] sp) {
        // A null buffer returns -1 before the native call.
        if(sp==null)
            return -1;
        return JFun.PPReadPinPadSn_jni(sp);
    }

    /**
     * @Title: PPGetVersion_Api
     * @Description: 获取密码键盘版本信息
     * @return: int
     */
    public static int PPGetVersion_Api(byte[] version,
                                       byte[] LengthOfTermsInfo) {
        return JFun.PPGetVersion_jni(version, LengthOfTermsInfo);
    }

    /**
     * 密码键盘装载密钥
     * @Title: PPWriteKey_Api
     * @Description: 密码键盘装载密钥
     * @param key_grp key组别
     * @param key_idx key索引
     * @param key key数据
     * @param pos_key_pos 密钥放置的位置标志
     * @param pos_key_upd_num 密钥更新次数
     * @param pos_key0 地址放置的密钥
     * @return: int
     */
    public static int PPWriteKey_Api(int key_grp, int key_idx, byte[] key, int pos_key_pos, int pos_key_upd_num, byte[] pos_key0) {
        // A null key returns 6 before the native call.
        if(key==null)return 6;
        return JFun.PPWriteKey_jni(key_grp, key_idx, key, pos_key_pos, pos_key_upd_num, pos_key0);
    }

    /**
     * 密码键盘更新波特率
     * @param lnBauRate 设置的波特率大小
     */
    public static int PPSetBaude_Api(int lnBauRate) {
        return JFun.PPSetBaude_jni(lnBauRate);
    }

    public static int PPPreGetPwd_Api(byte[] psPin, byte nPinLen, byte[] pLen,byte psCode) {
        return JFun.PPPreGetPwd_jni(psPin, nPinLen, pLen, psCode);
    }
    /**
     * sBuf carries the parameters twice. Bytes 0-7 hold single-byte copies. Big-endian fields
     * follow: mode 8-11, MinLen 12-15, MaxLen 16-19, nX 20-23, nLeftRight 24, nUpDown 25,
     * nFontSize 26-29 and timeout 30-33, for 34 bytes in all.
     */
    public static int PPGetScanfEx_Api(int mode, int MinLen, int MaxLen, byte[] sOut, int nX, int nLeftRight, int nUpDown, int nFontSize, int timeout){
    	// Range checks return 237 before the null check on sOut, which returns 238.
    	if((MaxLen<MinLen)||(nUpDown<nLeftRight)){
    		return 237;
    	}
        byte[] sBuf=new byte[600];
        byte[] sBuf_back=new byte[600];
        byte[] revlen=new byte[4];
        revlen[0] = 0;
    	if(sOut==null){
        	return 238;
        }
    	sBuf_back[0] = -1;
        sBuf[0] = (byte)mode;
        sBuf[1] = (byte)MinLen;
        sBuf[2] = (byte)MaxLen;
        sBuf[3] = (byte)nX;
        sBuf[4] = (byte)nLeftRight;
        sBuf[5] = (byte)nUpDown;
        sBuf[6] = (byte)nFontSize;
        // Only the low 8 bits of timeout fit here; the full value goes in bytes 30-33.
        sBuf[7] = (byte)timeout;
        byte[] sTemp = new byte[4];
        ByteUtils.memset(sTemp, 0, sTemp.length);
        U32ToU8Arr(sTemp, mode);
        ByteUtils.memcpy(sBuf, 8, sTemp, 0, sTemp.length);
        ByteUtils.memset(sTemp, 0, sTemp.length);
        U32ToU8Arr(sTemp, MinLen);
        ByteUtils.memcpy(sBuf, 12, sTemp, 0, sTemp.length);
        ByteUtils.memset(sTemp, 0, sTemp.length);
        U32ToU8Arr(sTemp, MaxLen);
        ByteUtils.memcpy(sBuf, 16, sTemp, 0, sTemp.length);
        ByteUtils.memset(sTemp, 0, sTemp.length);
        U32ToU8Arr(sTemp, nX);
        ByteUtils.memcpy(sBuf, 20, sTemp, 0, sTemp.length);
        sBuf[24] = (byte)nLeftRight;
        sBuf[25] = (byte)nUpDown;
        ByteUtils.memset(sTemp, 0, sTemp.length);
        U32ToU8Arr(sTemp, nFontSize);
        ByteUtils.memcpy(sBuf, 26, sTemp, 0, sTemp.length);
        ByteUtils.memset(sTemp, 0, sTemp.length);
        U32ToU8Arr(sTemp, timeout);
        ByteUtils.memcpy(sBuf, 30, sTemp, 0, sTemp.length); 
        // Returns 255 if the write fails and 3 if no reply arrives within 80000 units of
        // Rs232Read. On success, revlen[0] bytes are copied and that single byte is returned as
        // the length.
        if(ExComm.Rs232Write(sBuf, ExComm.MakeRs232SendPack(0x2C, sBuf, 34)) != 0)return 255;
        if(ExComm.Rs232Read(0x2C, sBuf_back, revlen, 80000) != 0) return 3;
		ByteUtils.memcpy(sOut, sBuf_back, revlen[0]);
		return revlen[0];
    }

    /**
     * Big-endian split; for example, 300 gives 00 00 01 2C. This holds only for non-negative l.
     */
    private static int U32ToU8Arr(byte[] str, int l) {
		  str[0] = (byte) ((l / (256* 256 * 256)));
		  str[1] = (byte) ((l / (256* 256)));
		  str[2] = (byte) (l / 256);
		  str[3] = (byte) (l % 256);
		  return 0;
	  }
}
