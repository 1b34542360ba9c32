package com.melmerio.trans.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.melmerio.trans.api.constants.PosType;
import com.melmerio.trans.api.struct.ApduResp;
import com.melmerio.trans.api.struct.ApduSend;

/**
 * Static facade over the terminal's contactless reader. Every call picks the implementation from
 * PosType.model: "A90Z" goes to PiccApiBY, "A90S" goes to PiccApiSB, and any other model gets a
 * fixed failure value without reaching either. The model is read again on every call. It must be
 * set before the first call, because a null model throws NullPointerException from equals.
 */
public class PiccApi {

    private static final String TAG = "PICCAPI";

    /**
     * The context is ignored and no state is kept. All methods are static, so an instance is never
     * needed.
     */
    public PiccApi(Context ctx){
    }

    /**
     * open mifare contactless module
     *
     * @return 0: success, 1: failed, 101:timeout
     */
    public static int PiccOpen_Api() {
        // The model strings are compared exactly and case-sensitively. Any other spelling falls
        // through to the failure value.
        if(PosType.model.equals("A90Z")){
            return PiccApiBY.PiccOpen_Api();
        }else if(PosType.model.equals("A90S")){
            return PiccApiSB.PiccOpen_Api();
        }
        // Unknown models get 1, the documented "failed" code, so open and close fail the same way.
        return 1;
    }

    /**
     * close mifare contactless module
     *
     * @return 0: success, 1: failed, 101:timeout
     */
    public static int PiccClose_Api() {
        if(PosType.model.equals("A90Z")){
            return PiccApiBY.PiccClose_Api();
        }else if(PosType.model.equals("A90S")){
            return PiccApiSB.PiccClose_Api();
        }
        return 1;
    }

    /**
     * 寻卡、防冲突、选卡<br>
     *
     * @param mode    0x41:一次寻卡A卡不存在再寻B卡 0x42：一次寻卡B卡不存在再寻A卡 0x52：重复寻卡A 0x26：重复寻B卡
     * @param aTQA    卡的ATQA
     * @param uid     卡的UID
     * @return -1：无卡 FF:其他错误 其他：UID长度
     */
    public static int PiccCheck_Api(int mode, byte[] aTQA, byte[] uid) {
        if(PosType.model.equals("A90Z")){
            return PiccApiBY.PiccCheck_Api(mode,aTQA,uid);
        }else if(PosType.model.equals("A90S")){
            return PiccApiSB.PiccCheck_Api(mode,aTQA,uid);
        }
        // 0xff is the documented "other error" value and is distinct from -1 ("no card"). A caller
        // that only checks for -1 will treat an unknown model as a card being present.
        return 0xff;
    }

    /**
     * 发送非接触指令并返回响应<br>
     *
     * @param apduSend 发送APDU命令(双界面用) 附录6.6.1
     * @param apduRecv 返回APDU响应(双界面用) 附录6.6.1
     */
    public static void PiccIsoCommand_Api(ApduSend apduSend, ApduResp apduRecv) {
        // This overload returns nothing. On an unknown model apduRecv is left exactly as the
        // caller passed it, so check its contents rather than assuming a response was filled in.
        if(PosType.model.equals("A90Z")){
            PiccApiBY.PiccIsoCommand_Api(apduSend,apduRecv);
        }else if(PosType.model.equals("A90S")){
            PiccApiSB.PiccIsoCommand_Api(apduSend,apduRecv);
        }
    }

    /**
     * 发送非接触指令并返回响应<br>
     *
     * @param sendLenth   指令长度
     * @param sendData    指令内容
     * @param recvData    响应内容
     * @param cLa CLA
     * @return 0:success <0:failed
     */
    public static int PiccIsoCommand_Api(int cLa, byte[] sendData, int sendLenth,
                                         byte[] recvData) {
        // Only the A90Z takes this raw-buffer form. The A90S also gets -1 here, even though it
        // supports the ApduSend overload above.
        if (PosType.model.equals("A90Z")) {
            return PiccApiBY.PiccIsoCommand_Api(cLa,sendData,sendLenth,recvData);
        }
        return -1;
    }

    /**
     * 查询非接触起卡   <br>
     *
     * @return 0：移开卡 1：存在卡
     */
    public static int PiccRemove_Api() {
        if(PosType.model.equals("A90Z")){
            return PiccApiBY.PiccRemove_Api();
        }else if(PosType.model.equals("A90S")){
            return PiccApiSB.PiccRemove_Api();
        }
        // 0 means "card removed", so on an unknown model a loop that waits for removal ends at
        // once.
        return 0;

    }


    /**
     * M1卡块验证<br>
     *
     * @param mode    验证码选择  0x00验证key A 0x04验证key B
     * @param blockno 块号
     * @param akey    卡密码
     * @return 0：成功 其他：失败
     * @brief  M1卡块验证
     */
    public static int M1Authority_Api(int mode, int blockno, byte[] akey) {
        if(PosType.model.equals("A90Z")){
            return PiccApiBY.M1Authority_Api(mode,blockno,akey);
        }else if(PosType.model.equals("A90S")){
            return PiccApiSB.M1Authority_Api(blockno,mode,akey);
        }
        return 1;
    }

    /**
     * 读M1卡块<br>
     *
     * @param blockno 块号
     * @param rbuff   卡内容
     * @return -1：失败，其他：读取数据长度
     * @brief 读M1卡块
     */
    public static int M1ReadBlock_Api(int blockno, byte[] rbuff) {
        if(PosType.model.equals("A90Z")){
            return PiccApiBY.M1ReadBlock_Api(blockno,rbuff);
        }else if(PosType.model.equals("A90S")){
            return PiccApiSB.M1ReadBlock_Api(blockno,rbuff);
        }
        return -1;
    }

    /**
     * M1卡写数据
     *
     * @param blockno 块号
     * @param wbuff   写入数据
     * @return 0：成功，其他：失败
     */
    public static int M1WriteBlock_Api(int blockno, byte[] wbuff) {
        if(PosType.model.equals("A90Z")){
            return PiccApiBY.M1WriteBlock_Api(blockno,wbuff);
        }else if(PosType.model.equals("A90S")){
            return PiccApiSB.M1WriteBlock_Api(blockno,wbuff);
        }
        return 1;
    }

    /**
     * M1卡块增值<br>
     *
     * @param blockno  块号
     * @param adddata 值
     * @param addrdata   另一个块号
     * @return 0：成功 其他：失败
     */
    public static int M1IncreaseValue_Api(int addrdata, int blockno, int adddata) {
        // The value operations, halt, reset and the methods below dispatch only for A90Z. On A90S
        // they return the failure value without calling PiccApiSB.
        if(PosType.model.equals("A90Z")){
            return PiccApiBY.M1IncreaseValue_Api(addrdata,blockno,adddata);
        }
        return 1;
    }

    /**
     * M1卡块减值<br>
     *
     * @param blockno  块号
     * @param adddata 值
     * @param addrdata   另一个块号
     * @return 0：成功 其他：失败
     */
    public static int M1DecreaseValue_Api(int addrdata, int blockno, int adddata) {
        if(PosType.model.equals("A90Z")){
            return PiccApiBY.M1DecreaseValue_Api(addrdata,blockno,adddata);
        }
        return 1;
    }

    /**
     * 关闭卡片，软件下电<br>
     *
     * @return 0：成功 其他：失败
     * @brief 关闭卡片，软件下电
     */
    public static int PiccHalt_Api() {
        if(PosType.model.equals("A90Z")){
            return PiccApiBY.PiccHalt_Api();
        }
        return 1;
    }

    /**
     * 重置卡片<br>
     *
     * @param mode    选卡方式寻卡   0x41： A卡不存在再寻B卡            0x42： B卡不存在再寻A卡      0x52： A寻卡    0x26：B寻卡
     * @param ResetReq        卡返回的ATR
     * @return 0：成功 其他：失败
     * @brief 重置卡片
     */
    public static int PiccRest_Api(int mode, byte[] ResetReq) {
        if(PosType.model.equals("A90Z")){
            return PiccApiBY.PiccRest_Api(mode, ResetReq);
        }
        return 1;
    }

    /**
     * 读M1卡身份证<br>
     *
     * @param SAMCommand 发送指令
     * @param ReturnBuff 返回的数据
     * @return -1：失败，其他：返回数据的长度
     * @brief 读M1卡身份证
     */
    public static int SidCardCommand_Api(byte[] SAMCommand, int CommLen, byte[] ReturnBuff) {
        if(PosType.model.equals("A90Z")){
            return PiccApiBY.SidCardCommand_Api(SAMCommand, CommLen, ReturnBuff);
        }
        return 0;
    }


        /**
         * 读M1卡通讯密钥<br>
         *
         * @param sendlen 发送指令的成都
         * @param sendBuff 发送指令内容
         * @param rbuff 返回数据
         * @return -1：失败，其他：返回数据的长度
         * @brief 读M1卡通讯密钥
         */
        public static int CommCardCommand_Api(byte[] sendBuff, int sendlen, byte[] rbuff) {
            if(PosType.model.equals("A90Z")){
                return PiccApiBY.CommCardCommand_Api(sendBuff, sendlen, rbuff);
            }
            return -1;

        }
        /**
         * 获取Atr
         *
         * @param buff 返回数据
         * @return -1 失败
         * @brief 获取Atr
         */
        public static int getAtrData(byte[] buff) {
            if(PosType.model.equals("A90Z")){
                return PiccApiBY.getAtrData(buff);
            }
            return -1;
        }

        /**
         * 读取非接获取当前刷到的卡卡号和类型
         *
         * @param cardType 返回数据 卡的TYPE
         * @param uid      卡的UID
         * @brief 读取非接获取当前刷到的卡卡号和类型
         */
        public static int PiccGetCardInfo_Api(byte[] cardType, byte[] uid, byte[] sak, byte[] atqa) {
            if(PosType.model.equals("A90Z")){
                return PiccApiBY.PiccGetCardInfo_Api(cardType, uid, sak, atqa);
            }
            return -1;
        }

        /**
         * NTAG注册权限验证
         *
         * @param PassWord 验证码
         * @param PackWord 返回信息
         * @return ：错误 0：成功
         * @brief NTAG注册权限验证
         */
        public static int NTAGAuthority_Api(byte[] PassWord, byte[] PackWord) {
            if(PosType.model.equals("A90Z")){
                return PiccApiBY.NTAGAuthority_Api(PassWord, PackWord);
            }
            return -1;
        }

        /**
         * NTAG读取数据
         *
         * @param PageNo 第pageNo页
         * @param rbuff 读取内容
         * @return -1 失败，其他：返回数据的长度
         * @brief NTAG读取数据
         */
        public static int NTAGReadData_Api(int PageNo, byte[] rbuff) {
            if(PosType.model.equals("A90Z")){
                return PiccApiBY.NTAGReadData_Api(PageNo, rbuff);
            }
            return -1;
        }

        /**
         * 快速读取NTAG数据
         *
         * @param StarPage 读开始页
         * @param EndPage 读结束页
         * @return -1 失败，其他：返回数据的长度
         * @brief 快速读取NTAG数据
         */
        public static int NTAGFastReadData_Api(int StarPage, int EndPage, byte[] rbuff) {
            if(PosType.model.equals("A90Z")){
                return PiccApiBY.NTAGFastReadData_Api(StarPage, EndPage, rbuff);
            }
            return -1;
        }

        /**
         * NTAG写入数据
         *
         * @param PageNo 第pageNo页
         * @param WriteData 写入数据 4个字节
         * @return ：错误 0：成功
         * @brief NTAG写入数据
         */
        public static int NTAGWriteData_Api(int PageNo, byte[] WriteData) {
            if(PosType.model.equals("A90Z")){
                return PiccApiBY.NTAGWriteData_Api(PageNo, WriteData);
            }
            return -1;
        }

        /**
         * 获取NTAG卡信息,注意可能不支持读版本
         *
         * @return 返回Bundle不为NULL时 CARDTYPE 卡类型 返回uID 4个字节表示现实的时候是高-低
         * 顺序 PRODUCTVER 版本 TANGFUNC 功能 SIZE 卡大小
         * @brief 获取NTAG卡信息
         */
        public static Bundle NTAGGetCardInfo_Api() {
            // Returns null on any model other than A90Z, so callers must check for null before
            // reading fields from the Bundle.
            if(PosType.model.equals("A90Z")){
                return PiccApiBY.NTAGGetCardInfo_Api();
            }
            return null;
        }

        /**
         * 读取NTAG签名
         *
         * @param sign 返回签名
         * @return ：错误 0：成功
         * @brief 读取NTAG签名
         */
        public static int NTAGReadSign_Api(byte[] sign) {
            if(PosType.model.equals("A90Z")){
                return PiccApiBY.NTAGReadSign_Api(sign);
            }
            return -1;
        }

        /**
         * 获取counter
         *
         * @param counter 返回counter 3 个字节低字节在前
         * @return ：错误 0：成功
         * @brief 获取counter
         */
        public static int NTAGReadCount_Api(byte[] counter) {
            if(PosType.model.equals("A90Z")){
                return PiccApiBY.NTAGReadCount_Api(counter);
            }
            return -1;
        }

        /**
         * NFC读卡准备
         *
         * @return 错误 0：成功
         * @brief NFC读卡准备
         */
        public static int NFCListenStart_Api() {
            if(PosType.model.equals("A90Z")){
                return PiccApiBY.NFCListenStart_Api();
            }
            return -1;
        }

        /**
         * NFC写卡完成通知
         *
         * @return 错误 0：成功
         * @brief NFC写卡完成通知
         */
        public static int NFCListenStop_Api() {
            if(PosType.model.equals("A90Z")){
                return PiccApiBY.NFCListenStop_Api();
            }
            return -1;

        }

        /**
         * 控制nfc 供电（如需长时间开启nfc供电，必须手动关闭nfc供电。）
         *
         * @param onOrOff true:enable false:disable
         * @return -1 失败 0 成功
         * @brief 控制nfc 供电
         */
        public static int NFCPowerControl_Api(boolean onOrOff) {
            if(PosType.model.equals("A90Z")){
                return PiccApiBY.NFCPowerControl_Api(onOrOff);
            }
            return -1;

        }

        /**
         * Writes NFC URI data through the A90Z implementation and returns -1 on any other model.
         */
        public static int NFCWriteUriInfo_Api(byte[] type, byte[] data, byte[] mime) {
            if(PosType.model.equals("A90Z")){
                return PiccApiBY.NFCWriteUriInfo_Api(type, data, mime);
            }
            return -1;
        }

        /**
         * @param pMsgBuf 取值{@link PiccApiBY#NFC_TYPE_TXT},ect except {@link
         *                PiccApiBY#NFC_TYPE_ALL}
         * @param plen the data length return
         * @param mime return when it is type {@link PiccApiBY#NFC_TYPE_NDEF},
         *             ect and length>0 return null too
         * @brief 获取NFC数据（读之前必须先启动监听 NFCStartListen）
         */
        public static int NFCReadUriInfo_Api(byte[] pMsgBuf, byte[] plen, byte[] mime) {
            if(PosType.model.equals("A90Z")){
                return PiccApiBY.NFCReadUriInfo_Api(pMsgBuf, plen, mime);
            }
            return -1;
        }

        /**
         * 模拟milfare卡<br>
         *
         * @param sak 驱动返回的对应的sak
         * @param atqa 中的atqa
         * @param uidLen uid的长度
         * @param option 0x01 查询为main carden 中
         * @return 0 成功，其他失败
         * @brief 模拟milfare卡
         */
        public static int cardEmulationListenStart(int uidLen, byte[] sak, int option, byte[] atqa,
                int saklen) {
            // Unlike the model-dependent calls above, this has no model check, so PiccApiBY is
            // called on every model.
            return PiccApiBY.cardEmulationListenStart(uidLen, sak, option, atqa, saklen);
        }
        /**
         * 设置卡回调<br>
         *
         * @param callback 回调
         * @brief 设置卡回调
         */
        public static void setPiccCallback(ContactlessCallback callback) {
            // The callback is always handed to PiccApiBY, with no model check.
            PiccApiBY.setPiccCallback(callback);
        }

        /**
         * 身份证照片，当前不支持，始终返回null
         */
        public static Bitmap getIDCardImage() {
            return null;
        }

        /**
         * 读取身份证信息，当前不支持，始终返回-1
         */
        public static int getIDCardMsg(byte[] name, byte[] sex, byte[] nation, byte[] birth, byte[] address,
                byte[] idNumber, byte[] department, byte[] startDate, byte[] endDate, byte[] reserve1,
                byte[] reserve2, byte[] reserve3) {
            return -1;
        }

    /**
     * Nested interfaces are implicitly static and abstract, so both modifiers here have no effect.
     */
    abstract public static interface ContactlessCallback {
        /**
         * 搜卡超时操作
         */
         void onSearchTimeOut();

        /***
         * 多卡碰撞
         */
         void onCollision();

        /**
         * 接触式寻卡回调
         * @param type 回调类型 0-接触卡 1-触发 2-准备取下卡 3-卡片已移走
         */
        void onCardContact(int type);

        /**
         * 发现卡并激活卡
         */
        void onCardInsert(int cardType);

        /**
         * 卡模拟模式下卡被读取
         */
        void onCeModeCardRead();

    }
}
