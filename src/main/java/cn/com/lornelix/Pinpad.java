/*
 * Wraps one PosManager, created with the object, and drives a PIN pad and key store through it:
 * each public method checks its arguments, forwards them to a PosManager call and passes back that
 * call's integer result, where 1 means success and rejected arguments usually give -101 or one of
 * the negative constants. The older methods share state: selectKey stores a key selection that
 * encryptString, calcMAC and the PIN-block methods read and close clears, and setPinLength caches
 * the PIN lengths that calcPinBlock checks. The PIN-entry methods open a PasswordView whose
 * listener later computes the block from the card number and key id saved on this object. The
 * key-loading methods and startPinInput/stopPinInput report failures by writing strLastError,
 * which getLastError returns. The DES, AES, DUKPT and RSA methods at the end work alone: each
 * pads, splits or copies its buffers into the layout its PosManager call takes.
 */
package cn.com.lornelix;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

public final class Pinpad {
    public static final int ALGORITH_3DES = 2;
    public static final int ALGORITH_DES = 1;
    public static final int KEY_TYPE_DUKPT = 0;
    public static final int KEY_TYPE_FIX = 4;
    public static final int KEY_TYPE_MASTER = 2;
    public static final int KEY_TYPE_PUBLIC = 3;
    public static final int KEY_TYPE_TDUKPT = 1;
    public static final int MACFLAG_ECB = 1;
    public static final int MACFLAG_X99 = 0;
    public static final int MIN_PIN_LENGTH_FLAG = 0;
    public static final int MAX_PIN_LENGTH_FLAG = 1;
    public static final int NO_VOICE_PROMPT = 0;
    /**
     * Negative result codes handed back by the methods; PINPAD_CMD_RIGHT (1) is the success value
     * most methods compare a device result against.
     */
    public static final int PINPAD_BUSY_DOING_INPUT = -37633;
    public static final int PINPAD_CALLBACK_NULL = -601;
    public static final int PINPAD_CANCEL_BY_USER = -37636;
    public static final int PINPAD_CHOOSE_ENCRYPT_MODE_ERROR = -37686;
    public static final int PINPAD_CLACULATE_BLOCK_ERROR = -37645;
    public static final int PINPAD_CLACULATE_MAC_ERROR = -37644;
    public static final int PINPAD_CLOSE_FROM_POS_ERROR = -37676;
    public static final int PINPAD_CLOSE_NO_OPEN_BEFORE = -114;
    public static final int PINPAD_CMD_RIGHT = 1;
    public static final int PINPAD_ENCRYPT_ERROR = -37688;
    public static final int PINPAD_ENCRYPT_STRING_PARAMETER_NO_8_DOUBLE_ERROR = -604;
    public static final int PINPAD_ENCRYPT_STRING_PARAMETER_OVER_ERROR = -603;
    public static final int PINPAD_INJECT_FIRST_TLK_ERROR = -37654;
    public static final int PINPAD_INJECT_FIRST_TRK_ERROR = -37657;
    public static final int PINPAD_INJECT_LAST_TLK_ERROR = -37655;
    public static final int PINPAD_INJECT_LAST_TRK_ERROR = -37658;
    public static final int PINPAD_INJECT_TLK_ERROR = -37656;
    public static final int PINPAD_INJECT_TRK_ERROR = -37659;
    public static final int PINPAD_INPUT_TIMEOUT = -37635;
    public static final int PINPAD_KEY_INJECT_ERROR = -37687;
    public static final int PINPAD_LOGIN_VERIFY_PASSWORD_A_ERROR = -37646;
    public static final int PINPAD_LOGIN_VERIFY_PASSWORD_B_ERROR = -37647;
    public static final int PINPAD_MAX_LENGTH_ERROR = -606;
    public static final int PINPAD_MIN_LENGTH_ERROR = -605;
    public static final int PINPAD_NO_ACTION = -37632;
    public static final int PINPAD_OPEN_FROM_POS_ERROR = -37673;
    public static final int PINPAD_OPEN_REPEAT_CALL_BETWEEN_APP = -111;
    public static final int PINPAD_OPEN_REPEAT_CALL_IN_APP = -112;
    public static final int PINPAD_ORDER_ERROR = -37680;
    public static final int PINPAD_PASSWORD_ERROR = -37638;
    public static final int PINPAD_PUBLIC_ERROR = -600;
    public static final int PINPAD_READ_OLD_KEY_ERROR = -37682;
    public static final int PINPAD_REFUSE_EXECUTE = -37634;
    public static final int PINPAD_REPEAT_OPERATION = -37637;
    public static final int PINPAD_SELECT_KEY_PARAMETER_ERROR = -602;
    public static final int PINPAD_SERIAL_PORT_PARAMETER_UNREASONABLE = -37639;
    public static final int PINPAD_UPDATE_MASTER_KEY_NEW_KEY_ERROR = -37643;
    public static final int PINPAD_UPDATE_MASTER_KEY_OLD_KEY_ERROR = -37683;
    public static final int PINPAD_UPDATE_PASSWORD_A_FIRST_ERROR = -37650;
    public static final int PINPAD_UPDATE_PASSWORD_A_SECOND_ERROR = -37651;
    public static final int PINPAD_UPDATE_PASSWORD_B_FIRST_ERROR = -37652;
    public static final int PINPAD_UPDATE_PASSWORD_B_SECOND_ERROR = -37653;
    public static final int PINPAD_UPDATE_USER_KEY_ERROR = -37642;
    public static final int PINPAD_VERIFY_PASSWORD_A_BEFORE_UPDATE_ERROR = -37648;
    public static final int PINPAD_VERIFY_PASSWORD_B_BEFORE_UPDATE_ERROR = -37649;
    public static final int PIN_END_INPUT_ERROR = -37670;
    public static final int PIN_SET_SPACE_TIMEOUT_ERROR = -37668;
    public static final int PIN_SET_TOTAL_TIMEOUT_ERROR = -37669;
    public static final int VOICE_PROMPT = 1;
    /**
     * The selection fields start at -1, which is outside every range selectKey accepts, so
     * encryptString and calcMAC reject calls until selectKey has succeeded and again after close.
     */
    private int TypeOfMasterKey = -1;
    private int MasterKeyID = -1;
    private int UserKeyID = -1;
    private int Algorith = -1;
    /**
     * Filled by setPinLength only after the device accepts a length; the initial -1 makes
     * calcPinBlock return PINPAD_MAX_LENGTH_ERROR until the maximum has been set.
     */
    private int MaxpinLength = -1;
    private int MinpinLength = -1;
    /**
     * Digit count last reported by the startPinInput listener's keys event; confirm treats zero or
     * less as "nothing entered".
     */
    private int currectPwd = 0;
    /**
     * Message read through getLastError. Successful calls of the key-loading methods do not touch
     * it, so it can still hold the message of an earlier failure.
     */
    private String strLastError = "there is no error before";
    /**
     * Card number saved by calcPinBlock and startPinInput and read when the listener's confirm
     * computes the block.
     */
    private byte[] ASCIICardNumber;
    private byte[] pinBlockBuffer;
    protected PinpadKeyCallback keyCallback;
    /**
     * Voice-prompt flag (0 or 1) stored by calcPinBlock and passed on by calcBlock.
     */
    private int flagSound;
    /**
     * Receiver for the events of the calcPinBlock view; calcPinBlock refuses to start while it is
     * null.
     */
    private CUPPinInputListen PinCallback = null;
    /**
     * Created once per Pinpad; nearly every device operation in this class goes through this
     * instance.
     */
    private PosManager mPosManager = PosManager.create();
    /**
     * View created by startPinInput; stopPinInput cancels it while it is showing.
     */
    private PasswordView ICBCpasswordView;
    /**
     * Needed to build a PasswordView and show toasts; it stays null with the no-argument
     * constructor, which makes calcPinBlock return -101 and the three-argument startPinInput show
     * nothing.
     */
    private Context context;

    /**
     * Constructors are protected, so instances come from subclasses or from code in this package.
     */
    protected Pinpad() {
    }

    protected Pinpad(Context context) {
        this.context = context;
    }

    /**
     * 初始化密码服务
     *
     * @param pinPadType 密码键盘类型
     */
    private int init(int pinPadType) {
        return this.mPosManager.pinpadInit(pinPadType);
    }

    /**
     * 打开密码键盘设备。
     *
     * @return 1：成功
     */
    public int open() {
        return this.mPosManager.pinpadOpen();
    }

    /**
     * 设置PIN的最大与最小长度
     *
     * @param MaxValue 最大长度
     * @param MinValue 最小长度
     */
    private int pinpadSetLength(byte MaxValue, byte MinValue) {
        return this.mPosManager.pinpadSetLength(MaxValue, MinValue);
    }

    /**
     * 设置密码输入超时时间
     *
     * @param time 总超时时间
     */
    private int pinpadSetTimeout(int time) {
        return this.mPosManager.pinpadSetTimeout(time);
    }

    /**
     * 启动密码输入
     */
    private int pinpadStart() {
        return this.mPosManager.pinpadStart();
    }

    /**
     * 结束密码输入
     */
    private int pinpadEnd() {
        return this.mPosManager.pinpadEnd();
    }

    /**
     * 关闭密码键盘设备，并清除已选择的密钥
     *
     * @return 1：成功
     */
    public int close() {
        // The selection is cleared before the device close and whatever its result, so any later
        // encryptString or calcMAC fails its range check until selectKey is called again.
        this.TypeOfMasterKey = -1;
        this.MasterKeyID = -1;
        this.UserKeyID = -1;
        this.Algorith = -1;
        return this.mPosManager.pinpadClose();
    }

    /**
     * 1.选择主密钥类型、主密钥ID、用户密钥ID、加密算法
     * (被废弃)
     */
    @Deprecated
    public int selectKey(int TypeOfMasterKey, int MasterKeyID, int UserKeyID, int Algorith) {

        // Ranges: key type 0-4 (the KEY_TYPE constants), master key 1-10, user key 1-100,
        // algorithm 1-2 (ALGORITH_DES or ALGORITH_3DES). The fields are written only when all four
        // pass, so a rejected call leaves the earlier selection in place.
        if (TypeOfMasterKey < 0 || TypeOfMasterKey > 4)
            return PINPAD_SELECT_KEY_PARAMETER_ERROR;
        if (MasterKeyID < 1 || MasterKeyID > 10)
            return PINPAD_SELECT_KEY_PARAMETER_ERROR;
        if (UserKeyID < 1 || UserKeyID > 100)
            return PINPAD_SELECT_KEY_PARAMETER_ERROR;
        if (Algorith < 1 || Algorith > 2)
            return PINPAD_SELECT_KEY_PARAMETER_ERROR;
        this.TypeOfMasterKey = TypeOfMasterKey;
        this.MasterKeyID = MasterKeyID;
        this.UserKeyID = UserKeyID;
        this.Algorith = Algorith;
        return 1;
    }

    /**
     * 2.设置PIN码的长度(被废弃) @{@link #pinpadSetLength(byte, byte)}
     *
     * @return <0 错误
     */
    @Deprecated
    public int setPinLength(int MinValue, int pinLengthFlag) {
        // MinValue carries the length for whichever flag is given; both flags accept 4-12. For
        // example setPinLength(6, MAX_PIN_LENGTH_FLAG) sends 6 to the device and, if the result is
        // not negative, stores MaxpinLength = 6.
        if (pinLengthFlag < 0 || pinLengthFlag > 1)
            return PINPAD_PUBLIC_ERROR;
        if (pinLengthFlag == MAX_PIN_LENGTH_FLAG && (MinValue < 4 || MinValue > 12))
            return PINPAD_MAX_LENGTH_ERROR;
        if (pinLengthFlag == MIN_PIN_LENGTH_FLAG && (MinValue < 4 || MinValue > 12))
            return PINPAD_MIN_LENGTH_ERROR;
        int ret = mPosManager.pinpadSetPinLength(MinValue, pinLengthFlag);
        if (ret < 0)
            return ret;
        else {
            // The length is cached only after a non-negative device result, so calcPinBlock checks
            // the limits the device actually accepted.
            if (pinLengthFlag == MAX_PIN_LENGTH_FLAG)
                MaxpinLength = MinValue;
            else if (pinLengthFlag == MIN_PIN_LENGTH_FLAG)
                MinpinLength = MinValue;
        }
        return ret;
    }

    /**
     * 3.设置总超时时间（被废弃）
     *
     * @return <0 错误
     */
    @Deprecated
    public int setAllTimeout(int TimeOut) {

        return this.mPosManager.pinpadSetAllTimeout(TimeOut);
    }

    /**
     * 4.设置按键间超时时间（被废弃）
     *
     * @return <0 错误
     */
    @Deprecated
    public int setSpaceTimeout(int TimeOut) {
        return this.mPosManager.pinpadSetSpaceTimeout(TimeOut);
    }

    /**
     * 5.获取数字资源（被废弃）
     *
     * @return it reutrn < 0,there has some error happen.
     */
    @Deprecated
    public int getNumberResource(byte[] numberResource) {
        // The caller's buffer must be exactly 10 bytes.
        if (null == numberResource || numberResource.length != 10)
            return PINPAD_PUBLIC_ERROR;
        return this.mPosManager.pinpadGetNumberResource(numberResource);
    }

    /**
     * 6.启动pin码输入
     *
     * @param type   start的类型，0或1
     * @param carNum 16字节卡号数据
     */
    @Deprecated
    public int startInput(int type, byte[] carNum) {
        // Accepts only type 0 or 1 and a card number of exactly 16 bytes; anything else returns
        // PINPAD_PUBLIC_ERROR before the device is called.
        if ((type < 0 || type > 1) || carNum == null || carNum.length != 16) {

            return PINPAD_PUBLIC_ERROR;
        }
        return this.mPosManager.pinpadStartInput(type, carNum);
    }

    /**
     * 6.设置布局并启动pin码输入
     * （被抛弃）
     */
    @Deprecated
    public int setLayoutAndStartInput(byte alaBlob) {
        return this.mPosManager.pinpadSetLayoutAndStartInput(alaBlob);
    }

    /**
     * 7.结束pin码输入
     */
    @Deprecated
    public int endInput() {
        return this.mPosManager.pinpadEndInput();
    }

    /**
     * 8.获取输入状态
     */
    @Deprecated
    public int getInputStatus(byte[] pInputStatus) {
        // The status buffer must be exactly 9 bytes.
        if (pInputStatus == null || pInputStatus.length != 9)
            return PINPAD_PUBLIC_ERROR;

        return this.mPosManager.pinpadGetInputStatus(pInputStatus);
    }

    /**
     * 9.显示字符
     */
    @Deprecated
    private int showText(int X, byte[] text, int color) {

        // The text length comes from the array, so text must not be null.
        return this.mPosManager.pinpadShowText(X, text, text.length, color);
    }

    /**
     * 设置计算PinBlock的结果回调
     * （被废弃）
     */
    @Deprecated
    public int setPinblockCallback(CUPPinInputListen listen) {
        // A null listener is refused with PINPAD_CALLBACK_NULL and the listener already set stays
        // in place.
        if (listen == null)
            return PINPAD_CALLBACK_NULL;
        PinCallback = listen;
        return 1;
    }

    /**
     * Stores the listener in keyCallback; unregisterKeyCallback sets it back to null.
     */
    public void setPinpadKeyCallback(PinpadKeyCallback keyCallback) {
        this.keyCallback = keyCallback;
    }

    public void unregisterKeyCallback() {
        keyCallback = null;
    }

    /**
     * 加密数据，使用{@link #selectKey(int, int, int, int)}选择的密钥
     * （被废弃）
     */
    @Deprecated
    public int encryptString(byte[] input, byte[] output) {
        // The selection fields must still hold a valid selectKey result and output must be at
        // least as long as input. The length checks run in order: 1032 bytes fails the 1024 limit
        // with -603, 20 bytes fails the multiple-of-8 rule with -604, and an empty input also
        // gives -604.
        if (output == null || input == null || output.length < input.length
                || (TypeOfMasterKey < 0 || TypeOfMasterKey > 4) || (MasterKeyID < 1 || MasterKeyID > 10)
                || (UserKeyID < 1 || UserKeyID > 100) || (Algorith < 1 || Algorith > 2))
            return PINPAD_SELECT_KEY_PARAMETER_ERROR;
        if (input.length > 1024)
            return PINPAD_ENCRYPT_STRING_PARAMETER_OVER_ERROR;
        if (input.length % 8 != 0 || input.length == 0)
            return PINPAD_ENCRYPT_STRING_PARAMETER_NO_8_DOUBLE_ERROR;
        // A fresh Integer is passed as the output-length argument and its value is not read
        // afterwards; the result is the device code.
        return this.mPosManager.pinpadEncryptString(input, input.length, output, new Integer("0"), TypeOfMasterKey,
                MasterKeyID, UserKeyID, Algorith);
    }

    public int updateUserKey(int masterKeyId, int userKeyId, byte[] userKey) {
        // Same id ranges as selectKey's master and user key; the key may be at most 24 bytes, and
        // an empty key passes.
        if (masterKeyId < 1 || masterKeyId > 10 || userKeyId < 1 || userKeyId > 100 || userKey == null
                || userKey.length > 24)
            return PINPAD_PUBLIC_ERROR;
        return this.mPosManager.pinpadUpdateUserKey(masterKeyId, userKeyId, userKey, userKey.length);
    }

    public int updateMasterKey(int masterKeyId, byte[] newKey, byte[] oldKey) {
        // newKey == oldKey compares references, so passing the same array twice is refused while
        // two different arrays with equal contents pass; each key may be at most 24 bytes.
        if (masterKeyId < 1 || masterKeyId > 10 || newKey == null || newKey.length > 24 || newKey == oldKey
                || oldKey == null || oldKey.length > 24)
            return PINPAD_PUBLIC_ERROR;
        return this.mPosManager.pinpadUpdateMasterKey(masterKeyId, newKey, newKey.length, oldKey, oldKey.length);
    }

    /**
     * 10.计算PinBlock
     * (被废弃)
     *
     * @return <0 失败
     */

    @Deprecated
    public int calcPinBlock(byte[] ascCardNum, byte[] pinBlock, int TimeOut, int voicePromt) {
        // The card number must be 1-25 bytes and voicePromt 0 or 1. The two timeouts are sent to
        // the device before the length and listener checks, so a call refused by those checks has
        // still changed the device timeouts.
        if (ascCardNum == null || voicePromt < 0 || voicePromt > 1 || ascCardNum.length > 25 || ascCardNum.length < 1
                || pinBlock == null) {
            return PINPAD_PUBLIC_ERROR;
        }
        int ret = mPosManager.pinpadSetAllTimeout(TimeOut);
        if (ret != 1) {
            Log.d("pinpadSetAllTimeout", "ret:" + ret);
            return ret;
        }
        // The time allowed between key presses is fixed at 60000 regardless of TimeOut.
        ret = mPosManager.pinpadSetSpaceTimeout(60000);
        if (ret != 1) {
            Log.d("pinpadSetSpaceTimeout", "ret:" + ret);
            return ret;
        }

        // Both cached lengths must lie in 0-12 and the maximum must not be below the minimum; for
        // example Max 6 with Min 8 returns PINPAD_MAX_LENGTH_ERROR.
        if (MaxpinLength < 0 || MaxpinLength > 12 || MaxpinLength < MinpinLength)
            return PINPAD_MAX_LENGTH_ERROR;
        if (MinpinLength > 12 || MinpinLength < 0)
            return PINPAD_MIN_LENGTH_ERROR;
        if (PinCallback == null)
            return PINPAD_CALLBACK_NULL;
        // The listener passes key and cancel events through to PinCallback. On confirm it computes
        // the block into a new 16-byte array with the saved card number and key selection and
        // passes both the result code and the array. Timeout and init errors only show a toast
        // when a context exists.
        PasswordView.OnPasswordInputFinish listetn = new PasswordView.OnPasswordInputFinish() {
            @Override
            public void keys(int number) {
                PinCallback.keys(number);
            }

            @Override
            public void confirm() {
                byte[] block = new byte[16];
                int ret = calcBlock(block);
                PinCallback.confirm(ret, block);
            }

            @Override
            public void cancel(int retcode) {
                PinCallback.cancel(retcode);
            }

            @Override
            public void exit() {
                PinCallback.exit();
            }

            @Override
            public void timeout() {
                if (context != null)
                    Toast.makeText(context, "密码键盘使用超时", Toast.LENGTH_LONG).show();


            }

            @Override
            public void endInputFail() {

            }

            @Override
            public void initError(int errorType, int errorCode) {
                // 密码键盘初始化失败，提示错误类型与错误码
                String message = "错误类型:" + errorType + "错误码:" + errorCode + "请返回";
                if (context != null)
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();


            }

            @Override
            public void interceptEvent() {

            }

            public void loseFouce() {


            }

            @Override
            public void seError() {


            }

        };

        // The view gets MaxpinLength as its length; when it reports an error its own code is
        // returned and the card number is not saved. The fields saved after it are what calcBlock
        // reads once the user confirms. Without a context the method returns -101.
        if (context != null) {
            PasswordView passwordView = new PasswordView(context, MaxpinLength, listetn, null);
            if (!passwordView.isNoError)
                return passwordView.ret;
            ASCIICardNumber = ascCardNum;
            this.pinBlockBuffer = pinBlock;
            this.flagSound = voicePromt;
            return 1;
        } else
            return -101;
    }

    /**
     * (被废弃)
     * 计算pinBlock
     *
     * @return <0 失败
     */
    @Deprecated
    private int calcBlock(byte[] pinBlock) {
        // Sends the saved card number and the caller's block buffer with their lengths, plus the
        // current key selection and flagSound; nothing is validated here, so calcPinBlock must
        // have saved the card number first.
        return mPosManager.pinpadCalcPinBlock(ASCIICardNumber, ASCIICardNumber.length, pinBlock, pinBlock.length,
                UserKeyID, flagSound, TypeOfMasterKey, MasterKeyID, Algorith);
    }

    /**
     * 11.计算PinBlock
     * （被废弃）
     *
     * @return <0 失败
     */
    @Deprecated
    public int calcPinBlock(byte[] CardNum, byte[] pinBlock, int pinTimes) {
        // The block buffer needs at least 16 bytes. The selection fields are passed as they stand
        // without a range check, and pinTimes goes in the position that calcBlock fills with the
        // voice flag.
        if (CardNum == null || pinBlock == null || pinBlock.length < 16)
            return PINPAD_PUBLIC_ERROR;
        return this.mPosManager.pinpadCalcPinBlock(CardNum, CardNum.length, pinBlock, pinBlock.length, UserKeyID,
                pinTimes, TypeOfMasterKey, MasterKeyID, Algorith);
    }

    /**
     * 13.计算MAC
     *
     * @return <0 失败
     */
    @Deprecated
    public int calcMAC(byte[] input, int cleanKeys, byte[] MAC) {
        // The key selection and both buffers are checked first and give
        // PINPAD_SELECT_KEY_PARAMETER_ERROR; then input may be at most 1024 bytes (an empty array
        // passes), cleanKeys must be 0 or 1 and MAC must hold at least 8 bytes.
        if ((TypeOfMasterKey < 0 || TypeOfMasterKey > 4) || (MasterKeyID < 1 || MasterKeyID > 10)
                || (UserKeyID < 1 || UserKeyID > 100) || (Algorith < 1 || Algorith > 2) || MAC == null
                || input == null)
            return PINPAD_SELECT_KEY_PARAMETER_ERROR;
        if (input.length > 1024 || (cleanKeys < 0 || cleanKeys > 1) || MAC.length < 8)
            return PINPAD_PUBLIC_ERROR;
        return this.mPosManager.pinpadCalcMac(input, input.length, cleanKeys, MAC, MAC.length, TypeOfMasterKey,
                MasterKeyID, UserKeyID, Algorith);
    }

    /**
     * 14.验证A组密码
     * （被废弃）
     */
    @Deprecated
    public int verifyPasswordA(byte[] pwdA) {

        // Group 1 means password A and group 2 password B, the same numbering the other password
        // methods use.
        return this.mPosManager.pinpadVerifyPassword(1, pwdA);
    }

    /**
     * 15.验证B组密码
     * （被废弃）
     *
     * @param pwdB
     */
    @Deprecated
    public int verifyPasswordB(byte[] pwdB) {

        return this.mPosManager.pinpadVerifyPassword(2, pwdB);
    }

    /**
     * 16.验证AB组密码
     * （被废弃）
     *
     * @return <0 失败
     */
    @Deprecated
    public int validatePasswordAB(byte[] pwdA, int pwdALength, byte[] pwdB, int pwdBLength) {
        // Throws instead of returning a code on null input, and goes through a PosManager obtained
        // from PosManager.create() at call time rather than the field.
        if (pwdA == null || pwdB == null) {
            throw new IllegalArgumentException("pwdA and PwdB should not be null");
        }
        return PosManager.create().pinpadValidatePasswordAB(pwdA, pwdALength, pwdB, pwdBLength);
    }

    /**
     * 17.更新密码A前的密码校验
     * （被废弃）
     *
     * @param pwd
     */
    @Deprecated
    public int verifyPasswordBeforeUpdateA(byte[] pwd) {

        if (pwd == null) {
            throw new NullPointerException("password should not be a null pointer!");
        }
        // The null check throws, so callers get an exception rather than a negative code.
        return mPosManager.pinpadVerifyPasswordBeforeUpdate(1, pwd);
    }

    /**
     * 18.更新密码B前的密码校验
     * （被废弃）
     *
     * @param pwd
     */
    @Deprecated
    public int verifyPasswordBeforeUpdateB(byte[] pwd) {

        if (pwd == null) {
            throw new NullPointerException("password should not be a null pointer!");
        }
        return mPosManager.pinpadVerifyPasswordBeforeUpdate(2, pwd);
    }

    /**
     * 18.获取密码键盘资源
     * （被废弃）
     *
     * @param out
     * @param resourceLen
     */
    @Deprecated
    protected int getResource(byte[] out, Integer resourceLen) {
        return this.mPosManager.pinpadGetResource(out, resourceLen);
    }

    /**
     * 19.明文输入TLK的第一部分
     * （被废弃）
     *
     * @param firstTLK
     * @param kcvAll   校验值类型
     */
    @Deprecated
    public int injectFirstTLK(byte[] firstTLK, int kcvAll) {
        if (firstTLK == null) {
            throw new NullPointerException("firstTLK should not be a null pointer!");
        }
        // For the injection methods the first argument is 1 for the TLK calls and 2 for the TMK
        // and TRK calls; the second is 1 for the first part, 2 for the last part and 0 for
        // injectTLK/injectTRK, which pass no key data.
        return this.mPosManager.pinpadInjectKey(1, 1, firstTLK, kcvAll,
                null);
    }

    /**
     * 20.明文输入TLK的第二部分
     * （被废弃）
     *
     * @param lastTLK
     * @param kcvAll  校验值类型
     * @param kcvTLK  校验值
     */
    @Deprecated
    public int injectLastTLK(byte[] lastTLK, int kcvAll, byte[] kcvTLK) {
        // The exception is raised only when both arrays are null; a call with just one of them
        // null goes on to the device.
        if (lastTLK == null && kcvTLK == null) {
            throw new NullPointerException("lastTLK and kcv should not be a null pointer!");
        }
        return this.mPosManager.pinpadInjectKey(1, 2, lastTLK, kcvAll, kcvTLK);
    }

    /**
     * 21.明文输入TMK的第一部分
     * （被废弃）
     */
    @Deprecated
    public int injectFirstTMK(byte[] firstTMK, int kcvAll) {
        if (firstTMK == null) {
            throw new NullPointerException("firstTMK should not be a null pointer!");
        }
        return this.mPosManager.pinpadInjectKey(2, 1, firstTMK, kcvAll,
                null);
    }

    /**
     * 22.明文输入TMK的第二部分
     * （被废弃）
     *
     * @param lastTMK
     * @param kcvAll  校验值类型
     * @param kcvTMK  校验值
     */
    @Deprecated
    public int injectLastTMK(byte[] lastTMK, int kcvAll, byte[] kcvTMK) {
        if (lastTMK == null && kcvTMK == null) {
            throw new NullPointerException("lastTMK and kcv should not be a null pointer!");
        }

        return this.mPosManager.pinpadInjectKey(2, 2, lastTMK, kcvAll, kcvTMK);
    }

    /**
     * 23.加密TLK
     * （被废弃）
     */
    @Deprecated
    public int injectTLK() {

        // Sends part 0 with no data, no check value type and no check value.
        return this.mPosManager.pinpadInjectKey(1, 0, null, 0, null);
    }

    /**
     * 24.加密TRK
     * （被废弃）
     */
    @Deprecated
    public int injectTRK() {

        return this.mPosManager.pinpadInjectKey(2, 0, null, 0, null);
    }

    /**
     * 25.改A类密码
     * （被废弃）
     */
    @Deprecated
    public int updatePasswordA1(byte[] OldPWD) {
        if (OldPWD == null) {
            throw new NullPointerException("password should not be a null pointer!");
        }
        // For the password updates the second argument is the step: 1 sends the old password and 2
        // the new one, and the first picks group A (1) or B (2).
        return this.mPosManager.pinpadUpdatePassword(1, 1, OldPWD);
    }

    /**
     * 26.再次输入A类新密码
     * （被废弃）
     */
    @Deprecated
    public int updatePasswordA2(byte[] NewPWD) {
        if (NewPWD == null) {
            throw new NullPointerException("password and kcv should not be a null pointer!");
        }
        return this.mPosManager.pinpadUpdatePassword(1, 2, NewPWD);
    }

    /**
     * 27.改B类密码
     * （被废弃）
     *
     * @return < 0 表示错误
     */
    @Deprecated
    public int updatePasswordB1(byte[] OldPWD) {
        if (OldPWD == null) {
            throw new NullPointerException("password should not be a null pointer!");
        }
        return this.mPosManager.pinpadUpdatePassword(2, 1, OldPWD);
    }

    /**
     * 28.再次输入B类新密码
     * （被废弃）
     *
     * @return < 0 表示错误
     */
    @Deprecated
    public int updatePasswordB2(byte[] NewPWD) {
        if (NewPWD == null) {
            throw new NullPointerException("password should not be a null pointer!");
        }
        return this.mPosManager.pinpadUpdatePassword(2, 2, NewPWD);
    }

    public int paygateQueryAdminPwPer() {
        return this.mPosManager.pinpadPaygateQueryAdminPwPer();
    }

    /**
     * The length comes from the array, so the argument must not be null; the same holds for
     * paygateCheckAdminPw.
     */
    public int paygateCheckAdminPwPer(byte[] bAdminPw) {
        return this.mPosManager.pinpadPaygateCheckAdminPwPer(bAdminPw, bAdminPw.length);
    }

    public int paygateCheckAdminPw(byte[] adminPw) {
        return this.mPosManager.pinpadPaygateCheckAdminPw(adminPw, adminPw.length);
    }

    /**
     * 注入主密钥或工作密钥
     *
     * @param key 待注入的密钥
     */
    @Deprecated
    public int injectTMKorTWK(byte[] key) {
        // Logs the key length before the call; a null key throws here.
        Log.d("keyData.length", key.length + "");
        return this.mPosManager.pinpadInjectTMKorTWK(key, key.length);
    }

    /**
     * 27.判断密钥是否存在
     *
     * @param keyType 密钥类型 0-3
     * @param keyId   密钥ID
     * @return 1：存在 -1：不存在 -2：错误，详见{@link #getLastError()}
     */
    public int isKeyExist(int keyType, int keyId) {
        // keyType must be 0-3 and keyId 1-65535, otherwise -2 is returned with a message. The
        // device result is mapped: 1 means the key exists, -4501 becomes -1 (absent), and each
        // other code sets a message and returns -2; for example -4520 stores "isKeyExist:设备触发".
        if (keyType < 0 || keyType > 3) {
            strLastError = "isKeyExist:" + "keyType is error";
            return -2;
        }
        if (keyId < 1 || keyId > 65535) {
            strLastError = "isKeyExist:" + "keyId is not in 1-100";
            return -2;
        }
        int ret = mPosManager.ICBCpinpadExistKey(keyType, keyId);
        Log.d("ICBCpinpadExistKey", "ret" + ret);

        if (ret == 1) {
            return 1;
        } else if (ret == -4501) {
            return -1;
        } else if (ret == -4615) {
            strLastError = "isKeyExist:" + "密钥类型错误";
            return -2;
        } else if (ret == -4520) {
            strLastError = "isKeyExist:" + "设备触发";
            return -2;
        } else if (ret == -36877) {
            strLastError = "isKeyExist:" + "没有切换到工作模式";
            return -2;
        }
        // Codes the method does not map are recorded with their value under the common-error
        // prefix.
        strLastError = "isKeyExist:通用错误码：" + ret;
        return -2;

    }

    /**
     * 28.写入传输密钥
     *
     * @param keyId    密钥ID (1-100)
     * @param keyValue 密钥值（16或24字节）
     * @param kcv      密钥校验值（不超过4字节）
     * @return true成功 false失败，详见{@link #getLastError()}
     */
    public boolean loadTEK(int keyId, byte[] keyValue, byte[] kcv) {
        // The && in the key check binds tighter than ||, so the test reads "null, or neither 24
        // nor 16 bytes long": a 16-byte key passes and an 8-byte key fails. The check value may be
        // 0-4 bytes.
        if (keyId < 1 || keyId > 100) {
            strLastError = "loadTEK:" + "keyId is not in 1-100";
            return false;
        }
        if (keyValue == null || keyValue.length != 24 && keyValue.length != 16) {
            strLastError = "loadTEK:" + "key is null or key.lenght not in{16,24}";
            return false;
        }
        if (kcv == null || kcv.length > 4) {
            strLastError = "loadTEK:" + "checkValue is null or checkValue.lenght over 4";
            return false;
        }
        // The check value is passed before the key, followed by the key length.
        int ret = mPosManager.ICBCpinpadInjectTEK(keyId, kcv, keyValue, keyValue.length);
        Log.d("ICBCpinpadInjectTEK", "ret" + ret);
        if (ret == 1) {
            return true;
        }
        strLastError = "loadTEK:通用错误码：" + ret;
        return false;
    }

    /**
     * 写入由传输密钥加密的主密钥
     *
     * @param tekId    传输密钥ID (1-100)
     * @param keyId    主密钥ID (1-100)
     * @param keyValue 密钥值（16或24字节）
     * @param kcv      密钥校验值（不超过4字节）
     * @return true成功 false失败，详见{@link #getLastError()}
     */
    public boolean loadEncryptMainKey(int tekId, int keyId, byte[] keyValue, byte[] kcv) {
        // The transport key id and the new master key id are checked separately, both in 1-100.
        if (tekId < 1 || tekId > 100) {
            strLastError = "loadEncryptMainKey:" + "tekId is not in 1-100";
            return false;
        }
        if (keyId < 1 || keyId > 100) {
            strLastError = "loadEncryptMainKey:" + "keyId is not in 1-100";
            return false;
        }
        if (keyValue == null || keyValue.length != 24 && keyValue.length != 16) {
            strLastError = "loadEncryptMainKey:" + "key is null or key.lenght not in{16,24}";
            return false;
        }
        if (kcv == null || kcv.length > 4) {
            strLastError = "loadEncryptMainKey:" + "checkValue is null or checkValue.lenght over 4";
            return false;
        }
        // Only -36877 gets its own message; every other non-1 result is stored as a common error
        // code.
        int ret = mPosManager.ICBCpinpadInjectEncryptMasterKey(tekId, keyId, kcv, keyValue, keyValue.length);
        Log.d("ICBCInjectEncryptTMK", "ret" + ret);
        if (ret == 1) {
            return true;
        } else if (ret == -36877) {
            strLastError = "loadEncryptMainKey:" + "没有切换到工作模式";
            return false;
        }
        strLastError = "loadEncryptMainKey:通用错误码：" + ret;
        return false;
    }

    /**
     * 写入主密钥
     *
     * @param keyId    主密钥ID (1-100)
     * @param keyValue 密钥值（16或24字节）
     * @param kcv      密钥校验值（不超过4字节）
     * @return true成功 false失败，详见{@link #getLastError()}
     */
    public boolean loadMainKey(int keyId, byte[] keyValue, byte[] kcv) {
        if (keyId < 1 || keyId > 100) {
            strLastError = "loadMainKey:" + "keyId is not in 1-100";
            return false;
        }
        if (keyValue == null || keyValue.length != 24 && keyValue.length != 16) {
            strLastError = "loadMainKey:" + "key is null or key.lenght not in{16,24}";
            return false;
        }
        if (kcv == null || kcv.length > 4) {
            strLastError = "loadMainKey:" + "checkValue is null or checkValue.lenght over 4";
            return false;
        }
        int ret = mPosManager.ICBCpinpadInjectMasterKey(keyId, kcv, keyValue, keyValue.length);
        Log.d("ICBCpinpadInjectTMK", "ret" + ret);
        if (ret == 1) {
            return true;
        } else if (ret == -36877) {
            strLastError = "loadMainKey:" + "没有切换到工作模式";
            return false;
        }
        strLastError = "loadMainKey:通用错误码：" + ret;
        return false;
    }

    /**
     * 写入工作密钥
     *
     * @param keyType  密钥类型 (1-3)
     * @param mkId     主密钥ID (1-100)
     * @param wkId     工作密钥ID (1-100)
     * @param keyValue 密钥值（16或24字节）
     * @param kcv      密钥校验值（不超过4字节）
     * @return true成功 false失败，详见{@link #getLastError()}
     */
    public Boolean loadWorkKey(int keyType, int mkId, int wkId, byte[] keyValue, byte[] kcv) {
        // Key type must be 1-3 and both key ids 1-100; the result is a boxed Boolean built from
        // the same true/false cases as the other load methods.
        if (keyType < 1 || keyType > 3) {
            strLastError = "loadWorkKey:" + "keyType is not in 1-3";
            return false;
        }
        if (mkId < 1 || mkId > 100) {
            strLastError = "loadWorkKey:" + "mkId is not in 1-100";
            return false;
        }
        if (wkId < 1 || wkId > 100) {
            strLastError = "loadWorkKey:" + "wkId is not in 1-100";
            return false;
        }
        if (keyValue == null || keyValue.length != 24 && keyValue.length != 16) {
            strLastError = "loadWorkKey:" + "key is null or key.lenght not in{16,24}";
            return false;
        }
        if (kcv == null || kcv.length > 4) {
            strLastError = "loadWorkKey:" + "checkValue is null or checkValue.lenght over 4";
            return false;
        }
        int ret = mPosManager.ICBCpinpadInjectTWK(keyType, mkId, wkId, kcv, keyValue, keyValue.length);
        Log.d("ICBCpinpadInjectTWK", "ret" + ret);
        if (ret == 1) {
            return true;
        } else if (ret == -36877) {
            strLastError = "loadWorkKey:" + "没有切换到工作模式";
            return false;
        }
        strLastError = "loadWorkKey:通用错误码：" + ret;
        return false;
    }

    /**
     * 计算MAC
     *
     * @param keyId 密钥ID (1-100)
     * @param data  数据（不超过1024字节）
     * @return 8字节MAC，失败返回null，详见{@link #getLastError()}
     */
    public byte[] calcMAC(int keyId, byte[] data) {
        if (keyId < 1 || keyId > 100) {
            strLastError = "calcMAC:" + "keyId is not in 1-100";
            return null;
        }
        if (data == null || data.length > 1024) {
            strLastError = "calcMAC:" + "data is null or data.length over 1024";
            return null;
        }
        // The MAC buffer is fixed at 8 bytes and handed back only on a result of 1; an empty data
        // array passes the checks.
        byte[] mac = new byte[8];
        int ret = mPosManager.ICBCpinpadCalcMAC(keyId, data, data.length, mac);
        Log.d("ICBCpinpadCalcMAC", "ret" + ret);
        if (ret == 1) {
            return mac;
        } else if (ret == -36877) {
            strLastError = "calcMAC:" + "没有切换到工作模式";
            return null;
        }
        strLastError = "calcMAC:通用错误码：" + ret;
        return null;
    }

    /**
     * 加密磁道数据
     *
     * @param mode  模式 (0-1)
     * @param keyId 密钥ID (1-100)
     * @param track 磁道数据（8的倍数，不超过1024字节）
     * @return 加密结果，失败返回null，详见{@link #getLastError()}
     */
    public byte[] encryptTrackData(int mode, int keyId, byte[] track) {
        if (mode < 0 || mode > 1) {
            strLastError = "encryptTrackData:" + "mode is not in 0-1";
            return null;
        }
        if (keyId < 1 || keyId > 100) {
            strLastError = "encryptTrackData:" + "keyId is not in 1-100";
            return null;
        }
        // The track must be 8-1024 bytes and a multiple of 8; for example 24 bytes passes and 20
        // fails.
        if (track == null || track.length > 1024 || track.length % 8 != 0 || track.length == 0) {
            strLastError = "encryptTrackData:" + "track is null or data.length over 1024 or is not 8 times";
            return null;
        }
        // The output is gathered in a 1024-byte scratch buffer and trimmed to outLen after the
        // call; when outLen still holds 0 the result is an empty array.
        byte[] out = new byte[1024];
        Integer outLen = new Integer("0");
        int ret = mPosManager.ICBCpinpadEncryptTrackData(mode, keyId, track, track.length, out, outLen);
        Log.d("encryptTrackData", "ret" + ret);
        if (ret == 1) {
            byte[] result = new byte[outLen.intValue()];
            System.arraycopy(out, 0, result, 0, outLen);
            return result;
        } else if (ret == -36877) {
            strLastError = "encryptTrackData:" + "没有切换到工作模式";
            return null;
        }
        strLastError = "encryptTrackData:通用错误码：" + ret;
        return null;
    }


    /**
     * 控制打开密码键盘，完成密码键盘初始化
     * <p>
     * 调用此方法后，需要使用{@link #stopPinInput()}来结束密码输入
     *
     * @param keyId    用户密钥索引
     * @param bundle   Bundle中存键值对 (isOnline,是否联机); (pan, 卡号) ; (pinlimit, 密码长度 6-12，0表示不限); (timeout, 超时时间,秒); (pwdTitle, 密码输入框显示的标题);
     * @param callback 输入结果回调对象
     * @deprecated (被废弃)<br> 使用此密码键盘管理类实例的context
     */
    @Deprecated
    public void startPinInput(int keyId, Bundle bundle, PinInputListetn callback) {
        // Uses the context given to the constructor, so with the no-argument constructor no view
        // is shown.
        this.startPinInput(keyId, bundle, callback, context);
    }

    /**
     * 控制打开密码键盘，完成密码键盘初始化 <br>
     * 调用此方法后，需要使用{@link #stopPinInput()}来结束密码输入
     *
     * @param keyId    用户密钥索引
     * @param bundle   Bundle中存键值对 (isOnline,是否联机); (pan, 卡号) ; (pinlimit, 密码长度 6-12，0表示不限); (timeout, 超时时间,秒); (pwdTitle, 密码输入框显示的标题);
     * @param callback 输入结果回调对象
     * @param context  activity
     * @deprecated (被废弃)
     */
    @Deprecated
    public void startPinInput(int keyId, Bundle bundle, PinInputListetn callback, Context context) {
        // This method returns nothing; every failure can only be seen through getLastError.
        if (bundle == null) {
            strLastError = "startPinInput:" + "Bundle param is null";
            return;
        }
        bundle.getBoolean("isOnline", false);
        byte[] pan = bundle.getByteArray("pan");
        // Keys missing from the bundle fall back to defaults: pinlimit -1 (later turned into 6),
        // timeout -1 (later refused) and the title "startPinInput".
        int pinlimit = bundle.getInt("pinlimit", -1);
        int timeOut = bundle.getInt("timeout", -1);
        String title = bundle.getString("pwdTitle", "startPinInput");
        if (keyId < 1 || keyId > 100) {
            strLastError = "startPinInput:" + "keyId is not in 1-100";
            return;
        }
        // The card number must be present and at most 25 bytes.
        if (pan == null || pan.length < 0 || pan.length > 25) {
            strLastError = "startPinInput:" + "number of card is error";
            return;
        }

        // A missing pinlimit becomes 6, so only an explicit 0 means no limit.
        if (pinlimit == -1) {
            pinlimit = 6;
        }

        // Accepts 0 or 6-12; for example 5 is refused, while 0 and 12 pass.
        if (pinlimit != 0 && (pinlimit < 6 || pinlimit > 12)) {
            strLastError = "startPinInput:" + "pin length is no in{0,6,7,8,9,10,11,12}";
            return;
        }
        //初始化
        this.mPosManager.pinpadClose();
        // Any open session is closed first, with its result ignored; the open that follows must
        // return 1.
        int tmpRet = this.mPosManager.pinpadOpen();
        if (tmpRet != 1) {
            strLastError = "startPinInput:" + "pin open error";
            return;
        }
        // The same value is sent as both minimum and maximum length.
        tmpRet = this.mPosManager.pinpadSetPinLength(pinlimit, MIN_PIN_LENGTH_FLAG);
        if (tmpRet != 1) {
            strLastError = "startPinInput:" + "pin set min pin length error";
            return;
        }
        tmpRet = this.mPosManager.pinpadSetPinLength(pinlimit, MAX_PIN_LENGTH_FLAG);
        if (tmpRet != 1) {
            strLastError = "startPinInput:" + "pin set max pin length error";
            return;
        }

        // The listener is checked only after the device has been opened and the lengths set, so
        // this return leaves the device open.
        if (callback == null) {
            strLastError = "startPinInput:" + "pin listen is null";
            return;
        }

        if (timeOut < 0) {
            strLastError = "startPinInput:" + "pin timeout is can not less than zero ";
            return;
        }
        // The bundle timeout is in seconds and the device takes milliseconds: 60 becomes 60000.
        // The gap between key presses is fixed at 30000.
        tmpRet = this.mPosManager.pinpadSetAllTimeout(timeOut * 1000);
        if (tmpRet != 1) {
            Log.d("pinpadSetAllTimeout", "ret:" + tmpRet);
            strLastError = "startPinInput:" + "pin set timeout error";
            return;
        }
        tmpRet = this.mPosManager.pinpadSetSpaceTimeout(30 * 1000);
        if (tmpRet != 1) {
            Log.d("pinpadSetSpaceTimeout", "ret:" + tmpRet);
            strLastError = "startPinInput:" + "pin set space_timeout error";
            return;
        }

        // Reset so a confirm without any key event counts as no PIN entered.
        currectPwd = 0;
        // Key events store the digit count and report it with 10 as the second value. Confirm
        // computes the block with the saved key id and card number and calls onConfirm on 1 or
        // onError otherwise. Exit calls onCancel and closes the device; timeout, init error, focus
        // loss and the error event only set a message and close, without notifying the callback.
        PasswordView.OnPasswordInputFinish listetn = new PasswordView.OnPasswordInputFinish() {
            @Override
            public void keys(int number) {
                currectPwd = number;
                callback.onInput(currectPwd, 10);
            }

            @Override
            public void confirm() {
                boolean isNull = currectPwd <= 0;//未输入密码
                byte[] block = new byte[16];
                int ret = ICBCClaculteBlock(block);
                if (ret == 1) {
                    callback.onConfirm(block, isNull);
                } else {
                    callback.onError(ret);
                }
            }

            @Override
            public void cancel(int retcode) {
                // The cancel code is stored as the count and reported through onInput, so a later
                // confirm judges emptiness from it.
                currectPwd = retcode;
                callback.onInput(currectPwd, 10);

            }

            @Override
            public void exit() {
                callback.onCancel();
                mPosManager.pinpadClose();
            }

            @Override
            public void timeout() {
                strLastError = "startPinInput:" + "总时间超时";
                mPosManager.pinpadClose();
            }

            @Override
            public void endInputFail() {

            }

            @Override
            public void initError(int errorType, int errorCode) {
                strLastError = "startPinInput:" + "pinpad init error,errorType:" + errorType + ",errorCode" + errorCode;
                mPosManager.pinpadClose();
            }

            @Override
            public void interceptEvent() {

            }

            @Override
            public void loseFouce() {
                strLastError = "startPinInput:" + "密码键盘失去焦点，被迫退出";
                mPosManager.pinpadClose();

            }

            @Override
            public void seError() {
                strLastError = "startPinInput:" + "密码键盘出现异常";
                mPosManager.pinpadClose();

            }

        };

        // The context passed in, not the field, builds the view; with a null context nothing
        // happens and no message is set. The card number and key id are saved only when the view
        // reports no error, and confirm reads them later.
        if (context != null) {
            ICBCpasswordView = new PasswordView(context, pinlimit, listetn, title);
            if (!ICBCpasswordView.isNoError)
                return;
            ASCIICardNumber = pan;
            UserKeyID = keyId;
        }
    }

    /**
     * 计算block
     *
     * @return 1成功
     */
    @Deprecated
    private int ICBCClaculteBlock(byte[] block) {
        // Computes the block from the key id and card number saved by startPinInput; the message
        // is written for -36877 and for every other result, including 1.
        Log.d("ICBCClaculteBlock", UserKeyID + "");
        int ret = mPosManager.ICBCpinpadCalcBlock(UserKeyID, ASCIICardNumber, ASCIICardNumber.length, block);
        if (ret == -36877) {
            strLastError = "startPinInput:" + "没有切换到工作模式";
        } else {
            strLastError = "startPinInput:" + "计算Block错误码" + ret;
        }
        return ret;
    }

    //计算block结果，返回给调用者
    public byte[] calcBlock(int keyId, byte[] pan) {
        // Takes the key id unchecked; a null card number or any device result other than 1 gives
        // null without a message.
        if (pan == null) {
            return null;
        }
        byte[] block = new byte[16];
        int ret = mPosManager.ICBCpinpadCalcBlock(keyId, pan, pan.length, block);
        if (ret == 1) {
            return block;
        } else {
            return null;
        }

    }

    /**
     * 停止使用密码键盘
     */
    public void stopPinInput() {

        // The view is cancelled only while showing; otherwise a message is recorded. The device is
        // closed in all cases.
        if (ICBCpasswordView != null) {
            if (!ICBCpasswordView.isShowing()) {
                strLastError = "stopPinInput:" + "startPinInput is not success before";

            } else {
                ICBCpasswordView.cancel();
            }
        } else {
            strLastError = "stopPinInput:" + "startPinInput is not success before";

        }
        this.mPosManager.pinpadClose();

    }

    public String getLastError() {
        return strLastError;
    }

    /**
     * 对密码键盘进行格式化
     *
     * @return true成功 false失败
     */
    @Deprecated
    private boolean format() {

        // Refuses to run when the current thread's Looper is the main Looper, so it must be called
        // from a worker thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {//运行在主线程
            strLastError = "format:" + "is not allowed running in Main Thread";
            return false;
        }

        int ret = mPosManager.ICBCpinpadFormat();
        if (ret == 1) {
            return true;
        } else if (ret == -36877) {
            strLastError = "format:" + "没有切换到工作模式";
            return false;
        }
        strLastError = "format:通用错误码：" + ret;
        return false;

    }

    /**
     * 切换到工作模式
     *
     * @return true成功 false失败
     */
    @Deprecated
    private boolean switchToWorkMode() {
        // Any result other than 1 is recorded with its code and reported as false.
        int ret = mPosManager.ICBCpinpadSwitchToWorkMode();
        if (ret == 1) {
            return true;
        }
        strLastError = "switchToWorkMode:通用错误码：" + ret;
        return false;
    }

    public int writeKey(byte keyType, short key_id, byte mk_id, short key_version, byte algorithm, byte[] key_value, byte key_property, byte[] key_kcv) {
        // Both arrays are required; the key may be at most 24 bytes and the check value at most
        // 128, any breach giving -101.
        if (key_value != null && key_kcv != null) {
            if (key_value.length > 24 || key_kcv.length > 128) {
                return -101;
            }
            return mPosManager.pedWriteKey(keyType, key_id, mk_id, key_version, algorithm, key_value, key_property, key_kcv);
        }
        return -101;
    }

    public int writeTIK(byte tiktype, byte tikid, byte algorithm, byte[] tik, byte[] ksn, byte tikproperty, byte[] tikcv) {
        // The key may be at most 16 bytes and the KSN at most 10; all three arrays are required.
        if (tik != null && ksn != null && tikcv != null) {
            if (tik.length > 16 || ksn.length > 10) {
                return -101;
            }
            return mPosManager.pedWriteTIK(tiktype, tikid, algorithm, tik, ksn, tikproperty, tikcv);
        }
        return -101;
    }

    @Deprecated
    public int getPinBlock(short keyid, byte algorithm, byte[] pan, byte pinlenlimit, byte[] PinBlock) {
        if (pan != null && PinBlock != null) {
            if (pan.length > 25) {
                return -101;
            }
            // The card number is copied into a zero-filled 25-byte buffer so the device always
            // receives 25 bytes: a 16-byte card number leaves bytes 16-24 at zero. A four-byte
            // zero array is sent with it.
            byte[] buffer = new byte[25];
            System.arraycopy(pan, 0, buffer, 0, pan.length);
            byte[] introduce = new byte[]{0x00, 0x00, 0x00, 0x00};
            return mPosManager.pedGetPinBlock(keyid, algorithm, buffer, pinlenlimit, introduce, PinBlock);
        }
        return -101;
    }

    public int getMAC(short keyid, byte[] data, short mode, byte algorithm, byte[] result) {
        if (data != null && result != null) {
            // Data may be up to 1032 bytes and the result buffer must hold at least 8.
            if (data.length > 1032 || result.length < 8) {
                return -101;
            }
            // The mode is split into two bytes, low byte first: mode 0x0102 becomes {0x02, 0x01}.
            byte[] tmpLength = new byte[2];
            tmpLength[0] = (byte) (mode & 255);
            tmpLength[1] = (byte) (mode >> 8 & 255);
            return this.mPosManager.pedCalcMAC(keyid, data, tmpLength, algorithm, result);
        }
        return -101;
    }

    public int DESandTDES(short keyid, byte[] data, byte mode, byte[] result) {
        if (data != null && result != null) {
            // Data must be at most 1024 bytes, a multiple of 8 and exactly as long as result; an
            // empty pair of arrays also passes.
            if (data.length > 1024 || data.length % 8 != 0) {
                return -101;
            }
            if (data.length != result.length) {
                return -101;
            }

            // The data length is sent as two bytes, low byte first: 24 becomes {0x18, 0x00} and
            // 1024 becomes {0x00, 0x04}.
            byte[] tmpLength = new byte[2];
            tmpLength[0] = (byte) (data.length & 255);
            tmpLength[1] = (byte) (data.length >> 8 & 255);
            return this.mPosManager.pedDESandTDES(keyid, data, tmpLength, mode, result);
        }
        return -101;
    }

    /**
     * 已被废弃
     */
    @Deprecated
    public int getPinDukpt(byte key_type, byte keyid, byte[] pan, byte pinlenlimit, byte[] PinBlock, byte[] ksn_out) {
        if (pan != null && PinBlock != null && ksn_out != null) {
            // The one-byte key id is widened to two bytes with a zero second byte, and the card
            // number is copied into a zero-filled 25-byte buffer.
            byte[] keyId = new byte[2];
            keyId[0] = keyid;
            keyId[1] = 0x00;

            byte[] buffer = new byte[25];
            System.arraycopy(pan, 0, buffer, 0, pan.length);
            byte[] introduce = new byte[]{0x00, 0x00, 0x00, 0x00};
            return mPosManager.pedGetPinDukpt(key_type, keyId, buffer, pinlenlimit, introduce, PinBlock, ksn_out);
        }

        return -101;
    }

    public int getPinDukptEx(byte mode, byte algorithm, String panStr, String pinStr, byte[] ksn, byte[] pinBlock) {
        // All four arrays are required, both strings must be non-empty, the PIN at most 24
        // characters, the KSN exactly 8 bytes and the block buffer exactly 10.
        if (panStr == null || pinStr == null || ksn == null || pinBlock == null) {
            return -101;
        } else if (panStr.length() == 0 || pinStr.length() == 0 || pinStr.length() > 24) {
            return -101;
        } else if (ksn.length != 8 || pinBlock.length != 10) {
            return -101;
        }

        // The card-number length goes to the device as a byte taken from the string length.
        byte panlenlimit = (byte) panStr.length();
        byte[] pan = string2ByteArray(panStr);
        if (pan == null) {
            return -101;
        }

        byte[] pinStrTmp = string2ByteArray(pinStr);
        if (pinStrTmp == null) {
            return -101;
        }

        // The PIN is copied into a zero-filled 24-byte buffer: "1234" gives four character bytes
        // followed by 20 zeros.
        byte[] PinStr = new byte[24];
        System.arraycopy(pinStrTmp, 0, PinStr, 0, pinStrTmp.length);
        return mPosManager.pedGetPinDukptEx(mode, algorithm, panlenlimit, pan, PinStr, ksn, pinBlock);

    }

    /**
     * Keeps only the low 8 bits of each char, so "12" becomes {0x31, 0x32}; null or an empty
     * string gives null.
     */
    private byte[] string2ByteArray(String str) {
        if (str == null || str.length() == 0) {
            return null;
        }

        int len = str.length();
        byte[] b = new byte[len];

        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            b[i] = (byte) c;
        }

        return b;
    }

    public int getMacDukpt(byte algorithm, byte[] data, byte encFlag, byte[] iv, byte[] ksn_out) {
        if (data != null && iv != null && ksn_out != null) {
            // Data may be up to 4096 bytes; the IV needs at least 8 bytes and the KSN buffer at
            // least 10.
            if (data.length > 4096 || iv.length < 8 || ksn_out.length < 10) {
                return -101;
            }

            // Lengths above 255 go to the call that takes an int length; shorter data has its
            // length packed into one byte, so 200 is sent as the byte 0xC8.
            if (data.length > 255) {
                return mPosManager.pedGetMacDukpt2(algorithm, data, data.length, encFlag, iv, ksn_out);
            } else {
                byte sum = (byte) (data.length & 0xff);
                return mPosManager.pedGetMacDukpt(algorithm, data, sum, encFlag, iv, ksn_out);
            }

        }

        return -101;
    }

    public int OffLineEncPin(byte key_type, byte key_id, int pan_len, byte[] pan, byte[] rsa_info, int pinlenlimit, byte algorithm, byte[] Randata, byte Padtype, byte[] pin_out) {
        if (pan != null && rsa_info != null && Randata != null && pin_out != null) {
            // Card number up to 256 bytes, RSA info up to 4, random data up to 8, and the output
            // needs at least 2 bytes.
            if (pan.length > 256 || rsa_info.length > 4 || Randata.length > 8 || pin_out.length < 2) {
                return -101;
            }

            // The one-byte key id is widened to two bytes with a zero second byte, and a four-byte
            // zero array is sent with it.
            byte keyid[] = new byte[2];
            keyid[0] = key_id;
            keyid[1] = 0x00;

            byte[] introduce = new byte[]{0x00, 0x00, 0x00, 0x00};
            return mPosManager.pedOffLineEncPin(key_type, keyid, pan_len, pan, rsa_info, pinlenlimit, algorithm, Randata, Padtype, introduce, pin_out);
        }

        return -101;
    }

    public int OffLinePlainPin(byte key_type, byte key_id, byte algorithm, byte[] pin_out) {
        // The only check is an output buffer of at least 2 bytes; the key id is widened to two
        // bytes as in OffLineEncPin.
        if (pin_out == null) {
            return -101;
        } else if (pin_out.length < 2) {
            return -101;
        }

        byte[] keyid = new byte[2];
        keyid[0] = key_id;
        keyid[1] = 0x00;

        byte[] introduce = new byte[]{0x00, 0x00, 0x00, 0x00};
        return mPosManager.pedOffLinePlainPin(key_type, keyid, algorithm, introduce, pin_out);
    }

    public int getKcv(byte keyattr, short keyid, byte[] key_kcv) {
        // The check value buffer must be exactly 128 bytes.
        if (key_kcv == null || (key_kcv.length != 128)) {
            return -101;
        }
        return this.mPosManager.pedGetKcv(keyattr, keyid, key_kcv);
    }

    public int writeKeyVar(byte keyattr, short keyid, short keylen, byte algorithm, byte[] keydata) {
        if (keydata == null) {
            return -101;
        }

        // A new 24-byte check value buffer is passed, so whatever the device writes into it is not
        // returned to the caller.
        byte key_kcv[] = new byte[24];
        return this.mPosManager.pedWriteKeyVar(keyattr, keyid, keylen, key_kcv, algorithm, keydata);
    }

    public int getVer(byte[] Ver) {
        // The version buffer needs at least 16 bytes.
        if (Ver == null) {
            return -101; 
        } else if (Ver.length < 16) {
            return -101;
        }
        return this.mPosManager.pedGetVer(Ver);
    }

    public int setKeyTag(byte[] Tag) {
        // The tag must be exactly 8 bytes.
        if (Tag == null) {
            return -101; 
        } else if (Tag.length != 8) {
            return -101;
        }

        return this.mPosManager.pedSetKeyTag(Tag);
    }

    public int writeRSAKeyEx(int type, int modlen, byte[] mod, int Explen, byte[] exp, byte[] rsa_kcv) {
        // Type 1-10, each array's length must equal its stated length, both lengths at most 256,
        // and the check value buffer exactly 128 bytes.
        if (type < 1 || type > 10 || mod == null || exp == null || rsa_kcv == null || mod.length != modlen || exp.length != Explen) {
            return -101;
        } else if (rsa_kcv.length != 128) {
            return -101;
        } else if (modlen > 256 || Explen > 256) {
            return -101;
        }

        // Modulus and exponent are copied into zero-filled 512-byte buffers, so the device always
        // receives 512 bytes each.
        byte[] tmpmod = new byte[512];
        byte[] tmpexp = new byte[512];
        System.arraycopy(mod, 0, tmpmod, 0, mod.length);
        System.arraycopy(exp, 0, tmpexp, 0, exp.length);
        return this.mPosManager.pedWriteRSAKey(type, modlen, tmpmod, Explen, tmpexp, rsa_kcv);
    }

    public int calcRSAEx(int type, int modlen, byte[] input, byte[] data, byte[] out) {
        // Type 1-10, input length must equal modlen and be at most 256, and the output must be
        // exactly 128 bytes.
        if (type < 1 || type > 10 || input == null || data == null || out == null) {
            return -101;
        } else if (modlen != input.length) {
            return -101;
        } else if (out.length != 128) {
            return -101;
        } else if (modlen > 256) {
            return -101;
        }

        return this.mPosManager.pedCalcRSA(type, modlen, input, data, out);
    }

    public int genRSAKeyPair(int type, int index, int bits, byte[] exp) {

        // Type and index must differ and both lie in 1-10, bits must be 512, 1024 or 2048, and the
        // exponent must be exactly bits / 8 bytes: 1024 bits needs a 128-byte array.
        if (type == index) {
            return -101;
        } else if (type < 1 || type > 10 || index < 1 || index > 10) {
            return -101;
        } else if (bits != 512 && bits != 1024 && bits != 2048) {
            return -101;
        } else if (exp == null || exp.length * 8 != bits) {
            return -101;
        }

        return this.mPosManager.pedGenRSAKeyPair(type, index, bits, exp);
    }

    /**
     * Same checks as the public calcRSAEx, with the mode code and key index forwarded as well.
     */
    private int calcRSAEx(int calcmode, int type, int rsa_index, int inlen, byte[] input, byte[] data, byte[] output) {
        if (type < 1 || type > 10 || input == null || data == null || output == null) {
            return -101;
        } else if (inlen != input.length) {
            return -101;
        } else if (output.length != 128) {
            return -101;
        } else if (inlen > 256) {
            return -101;
        }

        return this.mPosManager.pedCalcRSA2(calcmode, type, rsa_index, inlen, input, data, output);
    }

    /**
     * Passes rsa_index 1, a new 128-byte array as data and the caller's buffer as output.
     */
    private int calcRSAEx(int calcmode, int type, int inlen, byte[] input, byte[] output) {
        return calcRSAEx(calcmode, type, 1, inlen, input, new byte[128], output);
    }

    /**
     * The four public RSA wrappers differ only in the mode code they pass to calcRSAEx.
     */
    public int calcRSAPubEnc(int type, int inlen, byte[] input, byte[] out) {

        return calcRSAEx(0x2A, type, inlen, input, out);
    }

    public int calcRSAPriDec(int type, int inlen, byte[] input, byte[] out) {

        return calcRSAEx(0x2B, type, inlen, input, out);
    }

    public int calcRSAPriEnc(int type, int inlen, byte[] input, byte[] out) {

        return calcRSAEx(0x2C, type, inlen, input, out);
    }

    public int calcRSAPubDec(int type, int inlen, byte[] input, byte[] out) {

        return calcRSAEx(0x2D, type, inlen, input, out);
    }

    public int calcDesDukpt(byte algorithm, byte encFlag, byte[] key_id, byte[] inData, byte isPin, byte[] outData, byte[] ksn_out) {
        // key_id must be exactly 8 bytes, input at most 4096, output at least as long as the input
        // and the KSN buffer at least 10.
        if (key_id == null || inData == null || outData == null || ksn_out == null) {
            return -101; 
        } else if (key_id.length != 8) {
            return -101;
        } else if (inData.length > 4096) {
            return -101;
        } else if (outData.length < inData.length) {
            return -101;
        } else if (ksn_out.length < 10) {
            return -101;
        }

        // As in getMacDukpt, lengths above 255 use the int-length call and shorter ones go as one
        // byte.
        if (inData.length > 255) {
            return mPosManager.pedcalcDesDukpt2(algorithm, encFlag, key_id, inData.length, inData, isPin, outData, ksn_out);
        } else {
            byte sum = (byte) (inData.length & 0xff);
            return mPosManager.pedcalcDesDukpt(algorithm, encFlag, key_id, sum, inData, isPin, outData, ksn_out);
        }

    }

    public int getDukptKSN(byte keyid, byte[] ksn) {
        // Only null is refused; the buffer length is left to the device.
        if (ksn == null) {
            return -101;
        }
        return this.mPosManager.pedGetDukptKSN(keyid, ksn);
    }


    public int dukptIncKSN(byte keyid) {
        return this.mPosManager.pedDukptIncKSN(keyid);
    }

    public int writeMK(short key_id, byte mk_id, byte[] key_value, byte keyusage, byte[] key_kcv, byte keyproperty, short key_version) {
        // Same limits as writeKey: key up to 24 bytes, check value up to 128, both required;
        // writeWK below repeats them.
        if (key_value != null && key_kcv != null) {
            if (key_value.length > 24 || key_kcv.length > 128) {
                return -101;
            }
            return this.mPosManager.pedWriteMK(key_id, mk_id, key_value, keyusage, key_kcv, keyproperty, key_version);
        }
        return -101;
    }

    public int writeWK(short key_id, byte mk_id, byte[] key_value, byte keyusage, byte[] key_kcv, byte algorithm, short key_version) {
        if (key_value != null && key_kcv != null) {
            if (key_value.length > 24 || key_kcv.length > 128) {
                return -101;
            }
            return this.mPosManager.pedWriteWK(key_id, mk_id, key_value, keyusage, key_kcv, algorithm, key_version);
        }
        return -101;
    }

    public int calcSym(short key_id, byte algorithm, byte[] data, byte mode, byte[] encData) {
        // Only null is refused.
        if (data == null || encData == null) {
            return -101; 
        }

        return this.mPosManager.pedCalcSym(key_id, algorithm, data, mode, encData);
    }

    public int bigDataCalcSym(short key_id, byte algorithm, int dataLen, byte[] data, byte mode, byte[] output) {
        // dataLen must equal data.length and lie in 1-2048.
        if (data == null || output == null) {
            return -101;
        } else if (data.length != dataLen) {
            return -101;
        } else if (dataLen > 2048 || dataLen == 0) {
            return -101;
        }

        // The top two bits of mode pick the block rule: 0 needs a multiple of 8, 1 or 2 a multiple
        // of 16, 3 is refused. For example 0x40 gives 1 and 0xC0 gives 3.
        int modemode = ((mode & 0xFF) >> 6);
        if (modemode == 0) {
            if (dataLen % 8 != 0) {
                return -101;
            }
        } else if (modemode == 1 || modemode == 2) {
            if (dataLen % 16 != 0) {
                return -101;
            }
        } else {
            return -101;
        }

        return this.mPosManager.pedBigDataCalcSym(key_id, algorithm, dataLen, data, mode, output);
    }

    public int writeAesKey(byte keyType, short keyId, byte masterKeyId, short version, byte keyLen, byte[] keyValu, byte keyProperty, byte algorithm, byte[] keyKcv) {
        // Key id 0-10, version 1-10, key length 16, 24 or 32 and equal to the array, property 0x00
        // or 0x01, algorithm 0x00 or 0x11.
        if (keyId < 0 || keyId > 10) {
            return -101;
        } else if (version < 1 || version > 10) {
            return -101;
        } else if (keyLen != 16 && keyLen != 24 && keyLen != 32) {
            return -101;
        } else if (keyValu == null || keyValu.length != keyLen) {
            return -101;
        } else if (keyProperty != 0x00 && keyProperty != 0x01) {
            return -101;
        } else if (algorithm != 0x11 && algorithm != 0x00) {
            return -101;
        }

        // The check value is copied into a zero-filled 128-byte buffer, cut off after 128 bytes;
        // with no check value the buffer is sent unfilled.
        byte kcv[] = new byte[128];
        if (keyKcv != null) {
            System.arraycopy(keyKcv, 0, kcv, 0, (keyKcv.length < kcv.length ? keyKcv.length : kcv.length));
        }

        return this.mPosManager.pedWriteAesKey(keyType, keyId, masterKeyId, version, keyLen, keyValu, keyProperty, algorithm, kcv);
    }

    public int writeAesTik(byte tiktype, byte tikid, byte tikLen, byte[] tik, byte[] ksn, byte tikProperty, byte algorithm, byte[] tikKcv) {
        // TIK type 1-10, id 0 or 1, length 16, 24 or 32 and equal to the array, KSN exactly 12
        // bytes; the check value is padded to 128 bytes as in writeAesKey.
        if (tiktype < 0x01 || tiktype > 10) {
            return -101;
        } else if (tikid != 0x00 && tikid != 0x01) {
            return -101;
        } else if (tikLen != 16 && tikLen != 24 && tikLen != 32) {
            return -101;
        } else if (tik == null || tik.length != tikLen) {
            return -101;
        } else if (ksn == null || ksn.length != 12) {
            return -101;
        } else if (tikProperty != 0x00 && tikProperty != 0x01) {
            return -101;
        } else if (algorithm != 0x11 && algorithm != 0x00) {
            return -101;
        }

        byte kcv[] = new byte[128];
        if (tikKcv != null) {
            System.arraycopy(tikKcv, 0, kcv, 0, (tikKcv.length < kcv.length ? tikKcv.length : kcv.length));
        }

        return this.mPosManager.pedWriteAesTik(tiktype, tikid, tikLen, tik, ksn, tikProperty, algorithm, kcv);
    }

    public int getMacAesDukpt(byte algorithm, short outLen, byte encFlag, byte[] inData, byte[] ksn, byte[] outData) {
        // outLen must be a multiple of 16 in 16-2048 and equal to inData's length; the KSN buffer
        // needs 12 bytes and the output 16.
        if (algorithm < 0x01 || algorithm > 10) {
            return -101;
        } else if (outLen < 16 || outLen > 2048) {
            return -101;
        } else if (outLen % 16 != 0) {
            return -101;
        } else if (inData == null || inData.length != outLen) {
            return -101;
        } else if (ksn == null || ksn.length < 12) {
            return -101;
        } else if (outData == null || outData.length < 16) {
            return -101;
        }

        // The device fills a 2048-byte scratch buffer: bytes 0-11 are copied to ksn and bytes
        // 12-27 to outData, only on a result of 1.
        byte[] out = new byte[2048];
        int ret = this.mPosManager.pedGetMacAesDukpt(algorithm, outLen, encFlag, inData, out);
        if (ret == 1) {
            System.arraycopy(out, 0, ksn, 0, 12);
            System.arraycopy(out, 12, outData, 0, 16);
        }

        return ret;
    }

    public int calcAesDukpt(byte algorithm, byte encFlag, byte[] GID, short inLen, byte[] inData, byte isPin, byte[] ksn, byte[] outData) {
        // GID must be 16 bytes and inLen a multiple of 16 in 16-1024, equal to inData's length;
        // the output must hold at least inLen bytes.
        if (algorithm < 0x01 || algorithm > 10) {
            return -101;
        } else if (GID == null || GID.length != 16) {
            return -101;
        } else if (inLen < 16 || inLen > 1024) {
            return -101;
        } else if (inLen % 16 != 0) {
            return -101;
        } else if (inData == null || inData.length != inLen) {
            return -101;
        } else if (ksn == null || ksn.length < 12) {
            return -101;
        } else if (outData == null || outData.length < inLen) {
            return -101;
        }

        // Same layout as getMacAesDukpt: 12 KSN bytes and then inLen result bytes, so inLen 32
        // copies bytes 12-43 into outData.
        byte[] out = new byte[2048];
        int ret = this.mPosManager.pedCalcAesDukpt(algorithm, encFlag, GID, inLen, inData, isPin, out);
        if (ret == 1) {
            System.arraycopy(out, 0, ksn, 0, 12);
            System.arraycopy(out, 12, outData, 0, inLen);
        }

        return ret;

    }

    public int getPinAESDukptEx(byte algorithm, byte keyid, byte pinmodel, byte[] pan, byte[] pin, byte[] ksn, byte[] PinBlock) {
        if (algorithm < 0x01 || algorithm > 10) {
            return -101;
        } else if (pinmodel != 0x04 && pinmodel != 0x06 && pinmodel != 0x08) {
            return -101;
        } else if (pan == null || pan.length != pinmodel) {
            return -101;
        } else if (pin == null || pin.length != 16) {
            return -101;
        }

        // Each PIN byte must be an ASCII digit, '0' (0x30) to '9' (0x39).
        for (byte aPin : pin) {
            if (aPin < 0x30 || aPin > 0x39) {
                return -101;
            }
        }

        // On success the first 12 bytes of the scratch buffer go to ksn and the next 16 to
        // PinBlock.
        byte[] out = new byte[2048];
        int ret = this.mPosManager.pedGetPinAESDukptEx(algorithm, keyid, pinmodel, pan, pin, out);
        if (ret == 1) {
            System.arraycopy(out, 0, ksn, 0, 12);
            System.arraycopy(out, 12, PinBlock, 0, 16);
        }

        return ret;

    }

    public int getAesDukptKsn(byte kekId, byte[] ksn) {
        // Key id 1-10 and a KSN buffer of exactly 12 bytes.
        if (kekId < 1 || kekId > 10) {
            return -101;
        } else if (ksn == null || ksn.length != 12) {
            return -101;
        }

        return this.mPosManager.pedGetAesDukptKsn(kekId, ksn);
    }

    public int pedAesKeySave(byte keyId, byte datalen, byte[] keyValue) {
        // Key id 1-10 and a length of 16, 24 or 32; the key bytes are copied into a zero-filled
        // 128-byte buffer, cut off after 128.
        if (keyId < 0x01 || keyId > 10) {
            return -101;
        } else if (datalen != 16 && datalen != 24 && datalen != 32) {
            return -101;
        }

        byte[] value = new byte[128];
        if (keyValue != null) {
            System.arraycopy(keyValue, 0, value, 0, (keyValue.length < value.length ? keyValue.length : value.length));
        }

        return this.mPosManager.pedAesKeySave(keyId, datalen, value);
    }

    public int pedAesKeyGet(byte keyId, byte[] output) {
        if (keyId < 0x01 || keyId > 10) {
            return -101;
        }

        // Only the first 32 bytes are copied out on success, so output must hold at least 32.
        byte[] out = new byte[2048];
        int ret = this.mPosManager.pedAesKeyGet(keyId, out);
        if (ret == 1) {
            System.arraycopy(out, 0, output, 0, 32);
        }

        return ret;
    }

    public int AesKeyEncryption(byte keyId, int inLen, byte[] inData, byte algorithm, byte[] ksn, byte mode, byte[] output) {
        // Key id 1-10, mode 1-4, algorithm 16 or 0, and inLen a multiple of 16 up to 1024, where 0
        // also passes.
        if (keyId < 0x01 || keyId > 10) {
            return -101;
        } else if (mode != 0x01 && mode != 0x02 && mode != 0x03 && mode != 0x04) {
            return -101;
        } else if (algorithm != 16 && algorithm != 0) {
            return -101;
        } else if (inLen % 16 != 0 || inLen > 1024) {
            return -101;
        }

        if (output.length > 2048) {
            return -101;
        }

        // The caller's array length sets how many bytes are copied from the 2048-byte scratch
        // buffer, which is why longer arrays are refused.
        byte[] out = new byte[2048];
        int ret = this.mPosManager.pedAesKeyEncryption(keyId, inLen, inData, algorithm, ksn, mode, out);
        if (ret == 1) {
            System.arraycopy(out, 0, output, 0, output.length);
        }

        return ret;
    }

    public int writeKeyEx(byte key_type, short key_id, byte mk_id, short key_version, byte algorithm, byte key_attr, byte[] key_kcv) {
        // Only a null check value is refused.
        if (key_kcv == null) {
            return -101;
        }
        return this.mPosManager.pedWriteKeyEx(key_type, key_id, mk_id, key_version, algorithm, key_attr, key_kcv);
    }

    public int erase() {
        // Both erase methods pass their arguments straight through and return the device result.
        return this.mPosManager.pedErase();
    }

    public int eraseKey(byte type, short id) {
        return this.mPosManager.pedEraseOneKey(type, id);
    }

    @Deprecated
    public byte[] getPlainPIN() {
        // The device writes into a 20-byte buffer; only lengths 7-13 are accepted, so 6 or 14
        // gives null, as does any result other than 1.
        byte[] pin = new byte[20];
        Integer outlen = new Integer(0);
        int ret = this.mPosManager.pedGetPlainPIN(pin, outlen);
        if (ret != 1) {
            return null;
        }
        if (outlen.intValue() <= 6 || outlen.intValue() >= 14) {
            return null;
        }
        byte[] pintmp = new byte[outlen.intValue()];
        System.arraycopy(pin, 0, pintmp, 0, outlen);
        return pintmp;
    }

    @Deprecated
    public int getPinBlockRsa(byte key_id, byte algorithm, byte[] pan, byte pinlenlimit, byte[] PinBlock) {
        if (pan != null && PinBlock != null) {
            // Both arrays are required and the block buffer needs at least 8 bytes; a four-byte
            // zero array is sent with them.
            if (PinBlock.length < 8) {
                return -101;
            }

            byte[] introduce = new byte[]{0x00, 0x00, 0x00, 0x00};
            return mPosManager.pedGetPinBlockRsa(key_id, algorithm, pan, pinlenlimit, introduce, PinBlock);
        }

        return -101;
    }

    public int pedWriteAesKeyEx(byte keyType, short keyId, byte masterKeyId, short version, int keyLen, byte[] keyValu, byte keyProperty, byte[] iv, byte algorithm, byte mode, byte[] kcv) {
        if (keyValu != null && kcv != null) {
            // The key length argument must equal the key array, and the IV may be at most 16
            // bytes.
            if (keyValu.length != keyLen) {
                return -101;
            } else if (iv.length > 16) {
                return -101;
            }
            return mPosManager.pedWriteAesKeyEx(keyType, keyId, masterKeyId, version, keyLen, keyValu, keyProperty, iv, algorithm, mode, kcv);
        }
        return -101;
    }

    public int pedGetAesPinBlockEx(short keyid, byte pinAlgorithm, byte[] pan, byte[] keyValu, byte encryAndDecry, byte[] pinBlock) {
        if (pan != null && keyValu != null) {
            // The key may be at most 16 bytes and the block buffer needs at least 16; the 16-byte
            // result is copied in only on success.
            if (keyValu.length > 16) {
                return -101;
            } else if (pinBlock == null || pinBlock.length < 16) {
                return -101;
            }

            byte[] out = new byte[16];
            int ret = this.mPosManager.pedGetAesPinBlockEx(keyid, pinAlgorithm, pan, keyValu, encryAndDecry, out);
            if (ret == 1) {
                System.arraycopy(out, 0, pinBlock, 0, out.length);
            }

            return ret;

        }

        return -101;
    }

    public int pedGetAesMac(short rdata, int encryAlgorithm, byte[] rlen, byte kcv, byte[] encryDecryBuf) {
        // rlen must be present and the result buffer at least 16 bytes; the first 16 bytes are
        // filled only on success.
        if (rlen == null) {
            return -101;

        } else if (encryDecryBuf == null || encryDecryBuf.length < 16) {
            return -101;
        }

        byte[] out = new byte[16];
        int ret = this.mPosManager.pedGetAesMac(rdata, encryAlgorithm, rlen, kcv, out);
        if (ret == 1) {
            System.arraycopy(out, 0, encryDecryBuf, 0, out.length);
        }

        return ret;

    }

    public int pedCalcAes(short keyId, int dataLen, byte[] oriData, byte[] keyValu, byte encryAndDecry, byte[] cipherBlock) {
        // cipherBlock must be exactly dataLen bytes; the result is staged in a dataLen-byte array
        // and copied in only on success.
        if (oriData != null && keyValu != null) {
            if (keyValu.length > 16) {
                return -101;
            } else if (cipherBlock.length != dataLen) {
                return -101;
            }

            byte[] out = new byte[dataLen];
            int ret = this.mPosManager.pedCalcAes(keyId, dataLen, oriData, keyValu, encryAndDecry, out);
            if (ret == 1) {
                System.arraycopy(out, 0, cipherBlock, 0, out.length);
            }

            return ret;

        }

        return -101;
    }

    public int pedBigDataMultiModeCalcSym(short keyid, byte componentNumber, byte blockSize, byte[] encryDecrySign, short applicationLen, byte[] oriData, byte encryAlgorithm, byte[] cipherBlock) {
        // encryDecrySign may be null, but when given it must be blockSize bytes; the output must
        // hold at least applicationLen bytes.
        if (oriData == null) {
            return -101;
        } else if (encryDecrySign != null && encryDecrySign.length != blockSize) {
            return -101;

        } else if (cipherBlock == null || cipherBlock.length < applicationLen) {
            return -101;
        }

        return this.mPosManager.pedBigDataMultiModeCalcSym(keyid, componentNumber, blockSize, encryDecrySign, applicationLen, oriData, encryAlgorithm, cipherBlock);

    }

    /**
     * @deprecated not supported, always returns -101
     */
    @Deprecated
    public int calcRSA(byte n, byte[] key_id, byte[] inData, byte[] outData) {
        return -101;
    }

    /**
     * @deprecated not supported, always returns -101
     */
    @Deprecated
    public int writeRSAKey(byte index, byte[] keydata) {
        return -101;
    }


    /**
     * Single-method listener stored through setPinpadKeyCallback; it receives the key value as a
     * byte array.
     */
    public interface PinpadKeyCallback {
        void onKeydown(byte[] value);
    }
}
