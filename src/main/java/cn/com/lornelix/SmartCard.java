/*
 * Drives a smart-card reader whose slots 0 to 3 are IC, SAM1, SAM2 and MIFARE, by validating
 * arguments and forwarding to a PosManager held by this object. init reads the hardware version
 * first and chooses the voltage code from it. open on slot 0 stores the callback and close on slot
 * 0 clears it, each only after a successful result. powerOn and transmit receive into fixed
 * internal buffers and copy into the caller's array only when it is large enough. queryCardType
 * may power slot 0 to detect a CPU card, and for some hardware versions it remaps type codes
 * through the private compatible table.
 */
package cn.com.lornelix;

import android.util.Log;

public class SmartCard
{
    /**
     * Each SmartCard keeps the object returned by PosManager.create(), and every reader call goes
     * through it.
     */
    private PosManager mPosManager = PosManager.create();

    /**
     * Set by open and cleared by close, each only for slot 0 after a SMARTCARD_CMD_OK result. It
     * is public, so callers can also read or replace it directly.
     */
    public SmartCardCallback mCallback;

    // 命令执行成功
    public static final int SMARTCARD_CMD_OK                  = 1;
    // 以下为错误码定义
    // 命令执行错误
    public static final int SMARTCARD_CMD_ERROR               = -37889;
    // 注册回调失败
    public static final int SMARTCARD_REG_ERROR               = -37890;
    // Slot请求超过范围
    public static final int SMARTCARD_SLOT_OVER               = -37891;
    // 卡不存在
    public static final int SMARTCARD_CARD_NOT_FOUNT          = -37892;
    // SmartCardInit未调用
    public static final int SMARTCARD_NOT_INIT                = -37893;
    // Slot未打开
    public static final int SMARTCARD_NOT_OPEN                = -37894;
    // 下电失败
    public static final int SMARTCARD_POWEROFF_FAILED         = -37895;
    // 卡未上电
    public static final int SMARTCARD_NOT_POWERON             = -37896;
    // 通讯失败
    public static final int SMARTCARD_COM_FAILED              = -37897;
    // 返回结果错误
    public static final int SMARTCARD_RES_OK                  = -37898;

    /**
     * Being protected, the constructor can be called only from this package or from subclasses.
     */
    protected SmartCard() {}

    public enum VoltageType
    {
        /**
         * init sends ordinal(), so the order here is the code passed to smartCardInit: DEFAULT 0,
         * V1_8 1, V3_0 2. Reordering the constants changes the values sent.
         */
        DEFAULT,
        V1_8,
        V3_0
    }

    /**
     * init smartcard reader
     *
     * @return SMARTCARD_CMD_OK if success or other if failed
     */
    public int init() {
        return init(VoltageType.DEFAULT);
    }
    public int init(VoltageType voltageType)
    {
        byte[] hardVersion = new byte[256];
        int ret = mPosManager.devInfoGetHardVersion(hardVersion);
        // A negative result from the version query is returned as is, and smartCardInit is not
        // called.
        if(ret < 0) {
        	return ret;
        } else {
        	// When the second character of the hardware version is '3', the requested voltage is
        	// ignored and 0, the DEFAULT ordinal, is sent instead.
        	if (hardVersion[1] == '3') {
        		ret = mPosManager.smartCardInit(0);
        	} else {
        		ret = mPosManager.smartCardInit(voltageType.ordinal());
        	}
        }
        return ret;
    }

    /**
     * terminate smartcard reader
     *
     * @return SMARTCARD_CMD_OK if success or other if failed
     */
    public int terminate()
    {
        return mPosManager.smartCardTerminate();
    }

    /**
     * 获取设备支持的卡座数量
     *
     * @return >0 ——成功  <=0 ——失败
     */
    public int queryMaxNumber()
    {
        return mPosManager.smartCardQueryMaxNumber();
    }

    /**
     * Card type codes returned by queryCardType; codes reported in the compatible numbering are
     * mapped onto these.
     */
    public interface CardType {
        int AT24C02 = 1;
        int AT24C08 = 2;
        int AT24C16 = 3;
        int AT88SC102 = 4;
        int AT88SC1604 = 5;
        int AT88C1608 = 6;
        int CPUCARD = 7;
        int SLE44X2 = 8;
        public int SLE44X8 = 9;
        public int SLE44XX = 10;
        int AT24C01 = 11;
        int AT24C04 = 12;
    }

    /**
     * Alternate numbering that is translated to CardType on hardware whose version has '4' or '5'
     * as its second character. For example, 9 (TYPE_AT24C02) becomes 1.
     */
    private interface CardTypeCompatible {
        int AT88SC102 = 1;
        int AT88SC1604 = 2;
        int AT88SC1608 = 3;
        int SLE44X2 = 4;
        int SLE44X8 = 5;
        int SLE44XX = 6;
        int CPUCARD = 7;
        int TYPE_AT24C01 = 8;
        int TYPE_AT24C02 = 9;
        int TYPE_AT24C04 = 10;
        int TYPE_AT24C08 = 11;
        int TYPE_AT24C16 = 12;
    }

    /**
     * 打开卡座
     * 打开ic卡、sam卡或mifare卡时，必须分配缓冲区发送指令，接受返回值。
     *    smartCardOpen不同于open函数，它们的工作性质不一样，一定要认清楚
     *
     * @param slotNo 0~3 表示顺序为 [ IC, SAM1, SAM2, MIFARE ]
     * @return <0表示打开失败。>0时，表示打开成功
     */
    public int open(int slotNo, SmartCardCallback callback)
    {
        // -101 is the argument-error result used throughout this class for out-of-range slots and
        // for null or undersized buffers.
        if(slotNo < 0 || slotNo > 3) {
            return -101;
        }

        int ret = mPosManager.smartCardOpen(slotNo);
        // Only IC slot 0 records the callback; opening a SAM or MIFARE slot leaves mCallback
        // unchanged.
        if(ret == SMARTCARD_CMD_OK && slotNo == 0) {
            mCallback = callback;
        }

        return ret;
    }

    /**
     * 关闭卡座
     *
     * @param slotNo 0~3 表示顺序为 [ IC, SAM1, SAM2, MIFARE ]
     * @return  <0表示失败。=1表示成功
     */
    public int close(int slotNo)
    {
        if(slotNo < 0 || slotNo > 3) {
            return -101;
        }

        int ret = mPosManager.smartCardClose(slotNo);
        if(ret == SMARTCARD_CMD_OK && slotNo == 0) {
            mCallback = null;
        }
        return ret;
    }

    /**
     * 查询给定卡座当前是否有卡
     *
     * @param slotNo 0~3 表示顺序为  [ IC, SAM1, SAM2, MIFARE ]
     * @return <0: 错误，其他: bit位表示指定卡座是否有卡， 1，表示有卡，0，表示无卡
     */
    public int queryPresence(int slotNo)
    {
        if(slotNo < 0 || slotNo > 3) {
            return -101;
        }

        return mPosManager.smartCardQueryPresence(slotNo);
    }

    /**
     * 下电上电复位
     *
     * @param slotNo  0~3 表示顺序为  [ IC, SAM1, SAM2, MIFARE ]
     * @param atr     用于存放复位信息
     * @param cardSlotInfo 是输入输出的接口
     * @return <0：错误,其他:成功,atr数据长度
     */
    public int powerOn(int slotNo, byte[] atr, SmartCardSlotInfo cardSlotInfo)
    {
        // Only atr is checked here; slotNo goes to the manager as given.
        if(atr == null) {
            return -101;
        }

        int ret;
        // The manager fills a 255-byte scratch buffer and returns the ATR length. For example,
        // with ret 12 and an atr of length 10 the call returns -101 and atr is left unchanged,
        // while an atr of length 16 receives bytes 0 to 11.
        byte[] retAtr = new byte[255];

        ret = mPosManager.smartCardPowerOn(slotNo, retAtr, cardSlotInfo);
        if(ret < 0) {
            return ret;
        }

        if(atr.length < ret) {
            return -101;
        }

        for(int i = 0; i < ret; i++) {
            atr[i] = retAtr[i];
        }

        return ret;
    }

    /**
     * 下电
     *
     * @param slotNo 0~3 表示顺序为  [ IC, SAM1, SAM2, MIFARE ]
     * @return <0表示失败。=1表示成功
     */
    public int powerOff(int slotNo)
    {
        if(slotNo < 0 || slotNo > 3) {
            return -101;
        }

        return mPosManager.smartCardPowerOff(slotNo);
    }

    /**
     * 设置加密卡 slot 信息
     *
     */
    private int setSlotInfo(int slotNo, SmartCardSlotInfo pSlotInfo)
    {
        return mPosManager.smartCardSetSlotInfo(slotNo, pSlotInfo);
    }

    /**
     * 通过卡槽与加密卡通讯传数据指令
     *
     * @param slotNo     0~3 表示顺序为  [ IC, SAM1, SAM2, MIFARE ]
     * @param send       发送的缓冲区
     * @param resp       接收响应缓冲区
     * @return 返回已收到的数据长度
     */
    public int transmit(int slotNo, byte[] send, byte[] resp)
    {
        if(slotNo < 0 ||
        		slotNo > 3 ||
        		send == null ||
        		resp == null) {
            return -101;
        }

        Integer respLen = new Integer(0);
        int ret;
        // Responses land in a 1024-byte scratch buffer before being copied into resp.
        byte[] rawResp = new byte[1024];

        ret = mPosManager.smartCardTransmit(slotNo, send, rawResp, respLen);
        if(ret < 0) {
            return ret;
        }

        // resp must hold at least respLen bytes; otherwise -101 is returned and resp is not
        // written.
        if(resp.length < respLen) {
            return -101;
        }

        for(int i = 0; i < respLen; i++) {
            resp[i] = rawResp[i];
        }

        return respLen;
    }

    /**
     * enableAutoReply
     *
     * @param slotNo 需要 enableAutoReply 的 slot 号
     * @param bEnable {0|false: 手动回复, 1|true: 自动回复}
     * @return <0表示失败。=1表示成功
     */
    public int enableAutoReply(int slotNo, boolean bEnable)
    {
        if(slotNo < 0 || slotNo > 3) {
            return -101;
        }

        // The boolean is sent as 1 for true and 0 for false.
        return mPosManager.smartCardEnableAutoReply(slotNo, bEnable ? 1 : 0);
    }

    /**
     * Checks an APDU against the byte at index 4. Fewer than 4 bytes fails, exactly 4 passes, a
     * zero at index 4 fails, and otherwise lengths 5, i+5 and i+6 pass. For example, with 3 at
     * index 4, lengths 5, 8 and 9 pass and 7 fails.
     */
    private boolean checkAPDUFormate(byte[] send) {

        if(send.length < 4) {
            return false;
        }

        if(send.length == 4) {
            return true;
        }
        else {
            int i = (int)send[4];
            if(i == 0) {
                return false;
            }

            if(send.length == 5 // Nc==0
                    || send.length == i + 5 // Nc != 0
                    || send.length == i + 6 // 存在最大e字段
            ) {
                return true;
            }
            return false;
        }
    }

    /**
     * 设置sam波特率
     *
     * @param slotNo 1、2  sam卡槽
     * @param baudrate
     * @return 0：成功，其他：失败
     */
    public int samSetBaudrate(int slotNo, int baudrate) {
        // Only SAM slots 1 and 2 accept a baud rate; IC slot 0 and MIFARE slot 3 return -101.
        if(slotNo != 1 && slotNo != 2) {
            return -101;
        }

        if(baudrate < 0){
            return -101;
        }

        // Only byte 1 of this buffer is examined, and it selects whether the cap below applies.
        byte[] hardVersion = new byte[10];
        int ret = mPosManager.devInfoGetHardVersion(hardVersion);
        if(ret < 0) {
            return ret;
        }

        int sam_max_baudrate = 38400;
        // 0x33 is '3'. Only that hardware version gets the baud rate unchanged. For example, 57600
        // becomes 38400 on other versions.
        if(hardVersion[1] != 0x33) {
            sam_max_baudrate = Math.min(baudrate, sam_max_baudrate);  // hardware version other than '3': baud rate capped at 38400
        } else {
            sam_max_baudrate = baudrate;
        }

        return mPosManager.samSetBaudrate(slotNo, sam_max_baudrate);
    }

    /**
     * 设置sam卡的PPS支持情况
     *
     * @param slotNo：1、2 --- sam卡槽
     * @param bSupport: true支持，false不支持
     * @return 0：成功，其他：失败
     */
    public int samSetPpsSupport(int slotNo, boolean bSupport) {
        if(slotNo != 1 && slotNo != 2) {
            return -101;
        }
        return mPosManager.samSetPpsSupport(slotNo, bSupport?1:0);
    }

    /**
     * 对SAM卡上电
     */
    public int samSetPowerOn() {
        // Powers the SAM without a slot number, logs the result under the pos_sdk tag and returns
        // it unchanged.
        int ret = mPosManager.samPowerOn();
        Log.d("pos_sdk", "samPowerOn = " +ret);
        return ret;
    }

    /**
     * 对SAM卡下电
     */
    public int samSetPowerOff() {
        int ret = mPosManager.samPowerOff();
        Log.d("pos_sdk", "samPowerOff = " +ret);
        return ret;
    }

    /**
     * 查询IC卡类型
     *
     * @return <0 出错,其他为卡类型
     */
    public int queryCardType()
    {
        int ret = mPosManager.smartCardGetCardType();

        // When the type query returns -36881, slot 0 is powered on with a throwaway ATR buffer and
        // null slot info. A non-negative result makes the type CPUCARD; otherwise -36881 is kept
        // and returned.
        if(ret == -36881) {
            byte[] atr = new byte[255];
            if(powerOn(0, atr, null) >= 0) {
                ret = CardType.CPUCARD;
            }
        }

        // A new DevInfo is created on every call, and the second character of its version string
        // decides whether the code is remapped.
        String hardVersion = new DevInfo().getHardwareVersion();

        Log.i("pos_sdk", "hardwareVersion:" + hardVersion + ",ret:" + ret);
        // Remapping applies only to positive codes on versions whose second character is '4' or
        // '5'. There a raw 1 becomes AT88SC102 (4), while on other versions 1 stays AT24C02.
        if((ret > 0) && hardVersion != null && (hardVersion.charAt(1) == '4' || hardVersion.charAt(1) == '5')) {
            ret = compatibleQueryCardType(ret);
        }

        return ret;
    }
    /**
     * Translates CardTypeCompatible numbers to CardType numbers. CPUCARD is 7 in both, and any
     * code outside 1 to 12 passes through unchanged.
     */
    private int compatibleQueryCardType(int cardType) {
        int ret = cardType;

        switch (cardType) {
            case CardTypeCompatible.AT88SC102: {
                ret = CardType.AT88SC102;
                break;
            }
            case CardTypeCompatible.AT88SC1604: {
                ret = CardType.AT88SC1604;
                break;
            }
            case CardTypeCompatible.AT88SC1608: {
                ret = CardType.AT88C1608;
                break;
            }
            case CardTypeCompatible.SLE44X2: {
                ret = CardType.SLE44X2;
                break;
            }
            case CardTypeCompatible.SLE44X8: {
                ret = CardType.SLE44X8;
                break;
            }
            case CardTypeCompatible.SLE44XX: {
                ret = CardType.SLE44XX;
                break;
            }
            case CardTypeCompatible.CPUCARD: {
                ret = CardType.CPUCARD;
                break;
            }
            case CardTypeCompatible.TYPE_AT24C01: {
                ret = CardType.AT24C01;
                break;
            }
            case CardTypeCompatible.TYPE_AT24C02: {
                ret = CardType.AT24C02;
                break;
            }
            case CardTypeCompatible.TYPE_AT24C04: {
                ret = CardType.AT24C04;
                break;
            }
            case CardTypeCompatible.TYPE_AT24C08: {
                ret = CardType.AT24C08;
                break;
            }
            case CardTypeCompatible.TYPE_AT24C16: {
                ret = CardType.AT24C16;
                break;
            }
            default:
                break;
        }

        Log.i("pos_sdk", "compatible card type :" + ret);

        return ret;
    }

    /**
     * Stored in mCallback by open for slot 0 and cleared by close for slot 0.
     */
    public interface SmartCardCallback
    {
        public void onCardInsert();     // 插入
        public void onCardRemove();     // 拔出
    }
}
