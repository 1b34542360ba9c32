package cn.com.lornelix;

import java.util.Arrays;

public final class Contactless {

    private static final String fileName = "twwwCard";
    //card type detected(after call searchTargetBegin() callback is called)
    public static final int CONTACTLESS_CARD_TYPE_A = 1;
    public static final int CONTACTLESS_CARD_TYPE_B = 2;
    public static final int CONTACTLESS_CARD_TYPE_MF1_S50 = 3;
    public static final int CONTACTLESS_CARD_TYPE_MF1_S70 = 4;
    public static final int CONTACTLESS_CARD_TYPE_C = 5;
    public static final int CONTACTLESS_CARD_TYPE_IDCARD = 6;
    public static final int CONTACTLESS_CARD_TYPE_UID_CARD = 7;

    //search events posted to PosManager
    private static final int CONTACTLESS_CARD_INSERT = 1;
    private static final int CONTACTLESS_CARD_COLLISION = 2;
    private static final int CONTACTLESS_CARD_SEARCH_TIMEOUT = 3;

    public static final int CONTACTLESS_CARD_CONTACT_CARD =0x3021;
    public static final int CONTACTLESS_CARD_CONTACT_MOBILE =0x3022;

    //search card mode
    public static final int SEARCH_CARD_MODE_PAYPASS = 0;
    public static final int SEARCH_CARD_MODE_EMV = 0x01;
    public static final int SEARCH_CARD_MODE_TYPE_A = 0x02;
    public static final int SEARCH_CARD_MODE_TYPE_B = 0x03;
    public static final int SEARCH_CARD_MODE_TYPE_M = 0x04;
    public static final int SEARCH_CARD_MODE_IDCARD = 0x05;
    public static final int SEARCH_CARD_MODE_UID_CARD = 0x06;

    public static final int M1_CARD_KEY_TYPE_A = 0x00;
    public static final int M1_CARD_KEY_TYPE_B = 0x01;




    //error
    public static final int CONTACTLESS_CMD_OK = 1;
    public static final int CONTACTLESS_PERMISSION_ERROR = -110;
    public static final int CONTACTLESS_COM_RECEIVE_HEAD_TIMEOUT = -403;
    public static final int CONTACTLESS_COM_RECEIVE_BODY_TIMEOUT = -404;
    public static final int CONTACTLESS_COM_DATA_ERROR = -401;  //invalid data
    public static final int CONTACTLESS_COLLISION = -61532;  //card collision
    public static final int CONTACTLESS_SEARCH_THREAD_ALREADY_START = -200;
    public static final int CONTACTLESS_NO_CALLBACK = -202;  //a callback function must be set before call searchTargetBegin
    public static final int CONTACTLESS_NO_SEARCH_THREAD_TO_STOP=-201;

    public static final int CONTACTLESS_CMD_ERROR=-38145;
    public static final int CONTACELESS_PICC_CLOSE_FAILED=-(38147);
    public static final int CONTACELESS_SERACHCARD_FAILED= -(38148);
    public static final int CONTACELESS_STOP_SERACH_FAILED= -(38149);
    public static final int CONTACTLESS_ATTACH_FAILED= -(38150);
    public static final int CONTACTLESS_DEATTACH_FAILED= -(38151);
    public static final int CONTACTLESS_DATA_FAILED= -(38152);
    public static final int CONTACTLESS_CMD_FAILED= -(38153);
    public static final int CONTACTLESS_PICC_NOT_OPEN= -(38154);
    public static final int CONTACTLESS_POLL_TIMEOUT= -(38155);
    public static final int CONTACTLESS_CART_NOT_CONNECT= -(38156);
    public static final int CONTACTLESS_BLINK_OPEN= -(38157);
    public static final int CONTACTLESS_BLINK_OPEN_FAILED= -(38158);
    public static final int CONTACTLESS_BLINK_CLOSE_FAILED= -(38159);
    public static final int CONTACTLESS_PICC_OPEN_FAILED = -(38146);

    public static final int WARMRESET = 0;
    public static final int COLDRESET = 1;

    private SearchCardThread mSearchCardThread = null;
    private PosManager mPosManager;
    public interface ContactlessCallback {
        void onCardInsert(int cardType);
        void onSearchTimeOut();
        void onCollision();
        void onCardContact(int cardType);
        void onCeModeCardRead();
    }

    static {
        // Runs once, when the class is first initialized, so the security-memory file check
        // happens before any instance exists.
        initialize();
    }

    /**
     * On VOS versions whose minor number is "03", creates the security memory file
     * when reading it fails with -59397.
     */
    private static void initialize()
    {
        String vosVersion = new DevInfo().getVOSVersion();
        if(vosVersion == null)
        {
            return;
        }
        // Takes the second dot field of the part after the first '-', so "V-1.03.5" gives "03". A
        // version with no '-', or with no '.' after it, throws ArrayIndexOutOfBoundsException
        // here. Since this runs in the static initializer, the class then fails to load.
        if(!vosVersion.split("-")[1].split("\\.")[1].equals("03"))
        {
            return;
        }
        byte[] buf = new byte[5];
        // Only the read result -59397 leads to the write of buf's five bytes at offset 0. Any
        // other result, success or error, leaves the file alone.
        if(PosManager.create().readFileFromSE(fileName, buf, 0, buf.length) == -59397)
        {
            PosManager.create().writeFileToSE(fileName, buf, 0, buf.length);
        }
    }


    protected Contactless()
    {
        mPosManager =  PosManager.create();
    }
    public int open(final ContactlessCallback callback)
    {
        // The callback is stored before the reader is opened and stays set even if opening fails.
        mCallback = callback;
        return mPosManager.contactlessCardOpen();

    }
    public int close(final int cardreset){
        // Only clears the thread's flag and does not wait for the thread. A search call already
        // under way inside the thread still completes, and can post an insert or collision event
        // after the reader is closed.
        if(mSearchCardThread!=null && mSearchCardThread.isRunFlag()) {
            mSearchCardThread.setRunFlag(false);
        }

        return mPosManager.contactlessCardClose(cardreset);

    }
    public void setCallback(final ContactlessCallback callback){
        mCallback=callback;
    }

    /**
     * Set by open and setCallback and only checked for null in searchTargetBegin. This class posts
     * events through PosManager.postEventFromJava and never calls the callback itself.
     */
    public ContactlessCallback mCallback;

    public int queryPresence(int mode){
        if(mode<0){
            return -101;
        }
        // The code reads cardType back after the native call, so it relies on the native side
        // setting it in place. A fresh instance keeps that change away from the shared cached
        // object that Integer.valueOf(0) would return.
        Integer cardType = new Integer(0);
        // One synchronous attempt with flagSearchAll 0 and timeout 0; no thread is started and no
        // event is posted.
        int iRet = mPosManager.contactlessCardSearchTargetBegin(cardType, mode, 0,0);
        if(iRet>0) {
            switch (cardType.intValue()) {
                case 'A':
                    return CONTACTLESS_CARD_TYPE_A;
                case 'B':
                    return CONTACTLESS_CARD_TYPE_B;
                case 'M':
                    return CONTACTLESS_CARD_TYPE_MF1_S50;
                case 'C':
                    return CONTACTLESS_CARD_TYPE_C;
                case 'D':
                    return CONTACTLESS_CARD_TYPE_IDCARD;
                case 'U':
                    return CONTACTLESS_CARD_TYPE_UID_CARD;
            }
            // A positive result with an unlisted letter gives -1. Non-positive results are passed
            // through unchanged.
            return -1;
        }
        return iRet;
    }

    public int searchTargetBegin(final int cardreset, final int mode, final int flagSearchAll, final int mTimeOut_ms){
        if(mode<0){
            return -101;
        }

        if(mCallback==null){
            return CONTACTLESS_NO_CALLBACK;
        }
        if(mSearchCardThread!=null && mSearchCardThread.isRunFlag())
        {
            return CONTACTLESS_SEARCH_THREAD_ALREADY_START;
        }


        int iRet = 0;
        // Same fresh-instance rule as in queryPresence. This object is also handed to
        // SearchCardThread, which reuses it on every poll.
        Integer cardType = new Integer(0);
        iRet = mPosManager.contactlessCardSearchTargetBegin(cardType, mode, flagSearchAll, mTimeOut_ms);


        // One direct search is tried first. A found card or a collision is posted right away
        // through PosManager.postEventFromJava, with no thread started. A permission error or -114
        // is returned as is. Every other result, including no card yet, hands the search to
        // SearchCardThread. A return of 1 therefore means the search was started or an event was
        // posted, not that a card was found.
        if(iRet>0)
        {
            int type=-1;

            switch(cardType.intValue()){
                case 'A':
                    type = CONTACTLESS_CARD_TYPE_A;
                    break;
                case 'B':
                    type = CONTACTLESS_CARD_TYPE_B;
                    break;
                case 'M':
                    type = CONTACTLESS_CARD_TYPE_MF1_S50;
                    break;
                case 'C':
                    type = CONTACTLESS_CARD_TYPE_C;
                    break;
                case 'D':
                    type = CONTACTLESS_CARD_TYPE_IDCARD;
                    break;
                case 'U':
                    type = CONTACTLESS_CARD_TYPE_UID_CARD;
                    break;
            }
            // Letters not listed leave type at -1, and the insert event is still posted with -1.
            PosManager.postEventFromJava(PosManager.create(), CONTACTLESS_CARD_INSERT, type, 0, null);
            return 1;
        }else if(iRet==CONTACTLESS_PERMISSION_ERROR || iRet==-114)
        {
            return iRet;
        }else if(iRet == CONTACTLESS_COLLISION){
            PosManager.postEventFromJava(PosManager.create(), CONTACTLESS_CARD_COLLISION, 0, 0, null);
            return 1;
        }else
        {
            // The same cardType object is passed on, so the thread's native calls fill the
            // instance created above.
            mSearchCardThread = new SearchCardThread(cardType,mode, flagSearchAll, mTimeOut_ms);
            mSearchCardThread.start();
            return 1;
        }
    }

    public int searchTargetEnd(final int cardreset){


        // The native search is ended before the thread flag is touched. On a permission error or
        // -114 the method returns early, and a running SearchCardThread keeps polling. When no
        // thread is running, CONTACTLESS_NO_SEARCH_THREAD_TO_STOP is returned even though the
        // native end call was made.
        int iRet = mPosManager.contactlessCardSearchTargetEnd(0);
        if(iRet==CONTACTLESS_PERMISSION_ERROR || iRet==-114)
        {
            return iRet;
        }
        if(mSearchCardThread != null && mSearchCardThread.isRunFlag()) {
            mSearchCardThread.setRunFlag(false);
            return 1;
        }
        else
            return CONTACTLESS_NO_SEARCH_THREAD_TO_STOP;
    }

    public int attachTarget( final int cardType, final byte [] uid){

        int iRetCode = 0;
        // 255-byte receive buffer; a non-negative native result is taken as the count of bytes
        // written into it.
        byte [] sAtr = new byte[255];
        iRetCode = mPosManager.contactlessCardAttachTarget(cardType, sAtr);
        if(iRetCode<0)
        {
            return iRetCode;
        }
        if(uid != null)
        {
            // The attach has already happened when a too-short uid gives -101; only the copy is
            // skipped. With uid null, only the length is returned.
            if(iRetCode > uid.length) {
                return -101;
            }
            for(int i = 0;i<iRetCode; i++){
                uid[i] = sAtr[i];
            }
            return iRetCode;
        }
        return iRetCode;
    }


    public int detachTarget(final int cardType){

        return  mPosManager.contactlessCardDetachTarget(cardType);
    }


    public int transmit(final int type, final byte []Cmd, byte[]Rsp){

        int iRet  = 0;
        if(Cmd==null || Rsp==null)
        {
            return -101;
        }
        // Responses are received into a fixed 1024-byte buffer.
        byte [] dataOut = new byte[1024];
        iRet = mPosManager.contactlessCardTransmit(type, Cmd, dataOut);
        if(iRet< 0)
        {
            return iRet;
        }

        // The command has already been sent when Rsp proves too short, so -101 here does not mean
        // the card did nothing.
        if(iRet > Rsp.length){
            return -101;
        }

        for(int i =0;i<iRet; i++){
            Rsp[i] = dataOut[i];
        }

        return iRet;
    }


    public int transmitRawCommand(final byte []rawCommand, byte[]rsp){
        return transmit(0xa308, rawCommand, rsp);
    }

    public int halt(){
        // Same native call as searchTargetEnd, but any SearchCardThread is left running.
        return mPosManager.contactlessCardSearchTargetEnd(0);

    }
    private boolean checkAPDUFormate(byte [] apduBuf)
    {
        // Four bytes is a header alone. Byte 4 is read only when the length is above 4.
        if(apduBuf.length<4)
        {
            return false;
        }else if(apduBuf.length==4)
        {
            return true;
        }


        // apduBuf[4] is the length byte and is signed, so values 0x80..0xFF are negative and no
        // array length can match them. Example: a header plus 0x02 and two data bytes is 7 bytes =
        // 2+5, accepted. With one more trailing byte, 8 bytes, it is also accepted.
        if(apduBuf[4]==0X00)
        {
            return false;
        }else if(apduBuf.length==5)
        {
            return true;
        }else if(apduBuf.length == apduBuf[4]+5 ||
                apduBuf.length == apduBuf[4]+5+1)
        {
            return true;
        }
        return false;

    }

    public int reset(int resetMode, byte[] atr){

        if( resetMode!=COLDRESET && resetMode!=WARMRESET){
            return -101;
        }
        byte [] outData = new byte[300];
        int  iRet = mPosManager.contactlessCardReset(resetMode, outData);
        // Bytes are copied out only for a warm reset with a non-null atr; a cold reset returns the
        // length and leaves atr untouched. The reset itself runs before atr's size is checked.
        if(iRet>0 && resetMode==WARMRESET && atr!=null){
            if(atr.length<iRet) return -101;
            for(int i=0; i<iRet; i++){
                atr[i] = outData[i];
            }
            return iRet;
        }
        return iRet;

    }

    public byte [] getSerialNo(){
        int UID_MAX_LEN=64;
        byte [] getUid = new byte[UID_MAX_LEN];
        int iRet =mPosManager.contactlessGetCardSerialNo(getUid);
        if(iRet>0)
        {
            // The first byte is the length of the number that follows: getUid[0] = 4 returns bytes
            // 1..4, and 0 returns an empty array. A value above 63 makes copyOfRange pad with
            // zeros past the 64-byte buffer. A negative byte value makes it throw
            // IllegalArgumentException.
            return Arrays.copyOfRange(getUid, 1,getUid[0]+1);
        }
        return null;
    }

    public int verifyKey(int block, int keyType, byte[] key){
        // block 0..63, keyType matching M1_CARD_KEY_TYPE_A or _B, and a key of exactly 6 bytes.
        if(block<0||block>63||keyType<0||keyType>1||key==null || key.length!=6){
            return -101;
        }

        return  mPosManager.contactlessM1VerifyKey(block, keyType, key);
    }

    public int readBlock(int block, byte []data){
        // data must hold at least 16 bytes; the whole array is handed on.
        if(block<0 || block>63 || data==null || data.length < 16){
            return -101;
        }
        return mPosManager.contactlessM1ReadBlock(block, data);
    }

    public int writeBlock(int block, byte []data){
        if(block<0 || block>63|| data==null || data.length < 16){
            return -101;
        }
        return mPosManager.contactlessM1WriteBlock(block, data);

    }
    public int increaseValue(int block, int incvalue, int destBlock)
    {
        if(block<0 || block > 63 || incvalue < 0 ||
                destBlock < 0 || destBlock > 63 )
        {
            return -101;
        }

        // A zero amount is sent as operation 0x3e instead of 0x2b; decreaseValue does the same
        // with 0x2d.
        if(incvalue ==0)
        {
            return mPosManager.contactlessM1Operate(0x3e, block, incvalue, destBlock);
        }else
        {
            return mPosManager.contactlessM1Operate(0x2b, block, incvalue, destBlock);
        }
    }

    public int decreaseValue(int block, int decvalue, int destBlock)
    {
        if(block<0 || block > 63 || decvalue < 0 ||
                destBlock < 0 || destBlock > 63 )
        {
            return -101;
        }

        if(decvalue ==0)
        {
            return mPosManager.contactlessM1Operate(0x3e, block, decvalue, destBlock);
        }else
        {
            return mPosManager.contactlessM1Operate(0x2d, block, decvalue, destBlock);
        }
    }

    public int getM1CardType(){
        return mPosManager.contactlessM1GetType();
    }



    public int writeConfig(RfCardConfig config){
        // The config is sent as the bytes of its toString() in the platform's default charset. A
        // null config throws NullPointerException.
        byte[] buf = config.toString().getBytes();
        return mPosManager.contactlessCardWriteConfig(buf);
    }


    public int readConfig(int type, byte[] buf){
        return mPosManager.contactlessCardReadConfig(type, buf);
    }

    public int fieldStrengthOperate(int type, Integer arg, Integer result){
        return mPosManager.contactlessCardFieldStrengthOperate(type, arg, result);
    }

    public int checkPolling() {
        int polling=mPosManager.contactlessCardCheckPolling();
        int ret=polling;
        // Only these four native values are translated. Any other value is returned unchanged, so
        // callers may see raw native codes next to CHECK_POLLING_*.
        switch(polling)
        {
            case 0x41:
                ret=CHECK_POLLING_TYPE_A;
                break;
            case 0x42:
                ret=CHECK_POLLING_TYPE_B;
                break;
            case 0x5cf0ffff:
                ret=CHECK_POLLING_CONFLICT;
                break;
            case 0x5df0ffff:
                ret=CHECK_POLLING_NO_CARD;
                break;


        }
        return ret;
    }
    public static final int CHECK_POLLING_TYPE_A=1;
    public static final int CHECK_POLLING_TYPE_B=2;
    public static final int CHECK_POLLING_NO_CARD=3;
    public static final int CHECK_POLLING_CONFLICT=4;
    /**
     * emv ic2 Polling
     * @param timeout timeout time
     */
    public int startEMVPolling(int timeout){
        return mPosManager.contactlessCardStartEmvPolling(timeout);
    }

    public int endEMVPolling(){
        return mPosManager.contactlessCardStopEmvPolling();
    }

    /**
     * turn on card field
     * @return positive var success, negative failed;
     */
    public int twOpenField(){
        return mPosManager.contactlessCardOpenField();
    }

    /**
     * turn off card field
     * @return positive var success, negative failed
     */
    public int twCloseField(){
        return mPosManager.contactlessCardCloseField();

    }

    /**
     * Test sends an REQA command and receives the answer to REQA from the card
     * @param recev the data received
     * @return positive var success, negative varfailed;
     */
    public int twCardAReq(byte[] recev){
        if(recev == null)return -101;
        // The answer buffer must be exactly two bytes.
        if(recev.length != 2)return -101;
        return mPosManager.contactlessCardAReq(recev);
    }

    /**
     * test send an WUPA  Command and receives the answer to WUPA from the card
     * @param revc the data reveived
     * @return success, negative failed
     */
    public int twCardAWakeUp(byte[] revc){
        if(revc == null)return -101;
        if(revc.length != 2)return -101;
        return mPosManager.contactlessCardAWakeUp(revc);
    }

    /**
     * Test sends an anticollision commands to the card, through the anticollision process, it gets the complete card uid
     * @param recv return value
     * @param sak the sak return back
     * @return success return the number of byte obtained from the card, negative failed;
     */
    public int twCardAAnticollision(byte[] recv, Integer sak){
        if (recv == null)
            return -101;
        return mPosManager.contactlessCardAAnticollision(recv, sak);
    }

    /**
     *  Test sends an RATS command, then returns the ATS from the card
     * @param fSize tested reader accepts an fsize byte of single work frame
     * @param recv data return value
     * @return success return the obtained data byte counts, negative failed
     */
    public int twCardARats(int fSize, byte[] recv){
        // fSize may only be 0 or 1.
        if(fSize != 0  && fSize != 1)return -101;
        if (recv == null)return -101;
        return mPosManager.contactlessCardARats(fSize,recv);
    }


    /**
     * test sends a PAUSE command
     * @return success negative failed
     */
    public int twCardAPause(){
        return mPosManager.contactlessCardAPause();
    }


    /**
     * test sends a HALT command
     * @return success negative failed
     */
    public int twCardADeselect(){

        return mPosManager.contactlessCardADeselect();

    }


    /**
     * Write data to POS safe storage regions
     * @param offset offset
     * @param data write data
     * @param len data len
     * @return success negative failed
     */
    public int twCardWriteSecurityMem(int offset, byte[] data, int len){
        if (offset < 0)return -101;
        if(data == null)return -101;
        if(len > data.length)return -101;
        // offset + len must stay within 4096 + 1024 = 5120 bytes, so offset 5000 allows len up to
        // 120.
        if(offset + len > 4096 + 1024)return -101;
        return mPosManager.writeFileToSE(fileName, data, offset, len);
    }

    /**
     * Read data from the POS save storage regions
     * @param offset offset
     * @param recev data return value
     * @param len length to read
     * @return positive var success negative failed
     */
    public int twCardReadSecurityMem(int offset, byte[] recev, int len){
        if (offset < 0)return -101;
        if(recev== null)return -101;
        if(len > recev.length)return -101;
        if(offset + len > 4096 + 1024)return - 101;
        int iRet = mPosManager.readFileFromSE(fileName, recev, offset, len);
        // A native result of 1 becomes the requested length; every other result passes through.
        if(iRet == 1)
            iRet = len;
        return iRet;
    }



    /**
     * M1 Card operation decrement operation,
     * @param block Select Block 0~63
     * @param value The value which need decrement
     * @return positive success, negative failed
     */
    public int twCardM1Decrement(int block, int value){
        if(block <0 || block >63 || value<0)
            return -101;
        // 45 and 43 are the decimal forms of 0x2d and 0x2b, the codes decreaseValue and
        // increaseValue send. Here they go through contactlessCardMOperate without a destination
        // block.
        return  mPosManager.contactlessCardMOperate(45, block, value);

    }

    /**
     * M1 Card operation increment operation
     * @param block Select Block 0~63
     * @param value The value which need increment
     * @return positive success, negative failed
     */
    public int twCardM1Increment(int block, int value){
        if(block <0 || block >63|| value<0)
            return -101;
        return mPosManager.contactlessCardMOperate(43, block, value);
    }

    /**
     * M1 Card operation restore operation
     * @param block Select Block 0~63
     * @return positive success, negative failed
     */
    public int twCardM1Restore(int block){
        if(block <0 || block >63)
            return -101;
        return mPosManager.contactlessCardMOperate(0x62, block, 0);
    }


    /**
     * M1 Card operation transfer operation
     * @param block Select Block 0~63
     * @return positive success, negative failed
     */
    public int twCardM1Transfer(int block){
        if(block <0 || block >63)
            return -101;
        return mPosManager.contactlessCardMOperate(0x74, block, 0);
    }



    /**
     * Search Vas card (Type A, Type B only support ISO14443-A only support the GET UID command
     * Type B will return error.
     * @param sendCmd only valid when the card is ISO14443-A
     */
    public int vasSearchCard(int sendCmd,Integer cardType,  byte[] uidBuffer){
        if(uidBuffer == null)
            return -101;
        return mPosManager.contactlessCardVasSearchCard(sendCmd,cardType,  uidBuffer);
    }

    /**
     * Get the current SAM card info
     * @param version the version info
     * @param serialNum the serial number
     * @param algorithm the algorithm need to support
     * @param maskNumber the mask number info
     * @return success positive, negative failed
     */
    public int getCardInfo(byte[] version, byte[] serialNum, byte[] algorithm, byte[] maskNumber){

       if(version == null || serialNum == null || algorithm == null || maskNumber == null)
            return -101;
        // Only version's size is checked (exactly 4 bytes); the other arrays just need to be
        // non-null.
        if(version.length != 4)
            return -101;
        return mPosManager.contactlessCardGetCardInfo(version, serialNum, algorithm, maskNumber);

    }

    /**
     * get card version info
     * @return version data, or null on failure
     */
    public byte[] ntagGetCardVersion(){
        byte []rep = new byte [64];
        int iRet = mPosManager.contactlessCardNtagGetVersion(rep);
        // The copy has exactly iRet bytes; a value above 64 would pad with zeros.
        if(iRet > 0)
            return Arrays.copyOf(rep, iRet);
        return null;
    }
    /**
     * read ntag card
     * @param addr page address
     * @param r_data data return value
     * @return positive var success; negative var failed
     */
    public int ntagReadCard(int addr, byte[] r_data){
        if( addr < 0 || addr > 255 || r_data == null ||  r_data.length < 16)
            return -101;
        return mPosManager.contactlessCardNtagRead( addr, r_data);
    }

    /**
     * quick read the page
     * @param start_page start page
     * @param end_page end page
     * @param rsp return val
     * @return positive var success, negative var failed;
     */
    public int ntagFastReadCard(int start_page, int end_page, byte[] rsp){
        if( start_page < 0 || start_page > 255 || end_page < 0 || end_page > 255 || rsp == null )
            return -101;
        // Four bytes per page, both ends included, so pages 4..7 give 16 bytes. An end_page below
        // start_page - 1 makes len negative, and the allocation throws NegativeArraySizeException.
        int len = (end_page - start_page + 1) * 4;
        byte[] dat = new byte [len];
        int iRet = mPosManager.contactlessCardNtagFastRead(start_page, end_page, dat);
        if(iRet > 0)
        {
            // rsp's size is checked only after the read; a short rsp gives -101 and the data read
            // is dropped.
            if( rsp.length < iRet)
                return -101;
            System.arraycopy(dat, 0,rsp,0,iRet);
        }
        return iRet;
    }
    /**
     * write ntag card
     * @param addr page address
     * @param data data write to card
     * @return positive var success; negative failed
     */
    public int ntagWriteCard(int addr, byte[] data){
        if( addr < 0 || addr > 255 || data == null || data.length < 4)
            return -101;
        // Length 4, one page, is passed whatever data's size; bytes past data[3] are not sent.
        return mPosManager.contactlessCardNtagWrite(addr, data, 4);
    }
    public int ntagAuth(byte [] pwd, byte[]pack)
    {
        if(null == pwd || pwd.length < 4||
                null == pack || pack.length < 2)
        {
            return -101;
        }
        return mPosManager.contactlessCardNtagAuth(pwd, pack);
    }


    /**
     * get card sign data
     * @param sig signature return value
     * @return positive var success; negative failed
     */
    public int ntagReadSig(byte [] sig)
    {
        if(null== sig || sig.length < 32)
        {
            return -101;
        }
        return mPosManager.contactlessCardNtagReadSig(sig);
    }

    /**
     * get NTAG read number
     * @param data return value
     * @return positive var read number; negative var failed
     */
    public int ntagReadCountData(byte[] data)
    {
        if(null==data || data.length < 3 )
        {
            return -101;
        }
        return mPosManager.contactlessCardNtagGetReadCount(data);
    }

    /**
     * start card emulation listening
     * @param ntagType emulation type
     * @param  sdh_rec_data App can write the data to the Tag body, does not affect use
     * @param  sdh_rec_data_len  sdh_rec_data byte length
     * @param  sdh_add_rec_data External to store the data struct,can be written to different NFC Forum Tag type
     * @param  sdh_add_rec_data_len sdh_add_rec_data byte length
     * @return positive var success; negative failed
     */
    public int cardEmulationListenStart(int ntagType,  byte[] sdh_rec_data  ,int sdh_rec_data_len, byte[]sdh_add_rec_data, int sdh_add_rec_data_len){
        if(ntagType < 0)
        {
            return -101;
        }

        // Null buffers become empty arrays, so a null buffer is accepted only with a length of 0.
        // Otherwise the given length must equal the array length exactly.
        if(sdh_rec_data == null)
        {
            sdh_rec_data = new byte[0];
        }
        if(sdh_add_rec_data == null)
        {
            sdh_add_rec_data = new byte[0];
        }
        if(sdh_rec_data.length == sdh_rec_data_len && sdh_add_rec_data.length==sdh_add_rec_data_len)
        {
            return mPosManager.contactlessCardEmulationListenStart(ntagType,sdh_rec_data,sdh_rec_data_len,sdh_add_rec_data,sdh_add_rec_data_len);
        }
        return -101;


    }
    /**
     * listen to ce cards
     * @return positive var success; negative failed;;
     */
    public int cardEmulationListenStart(){
        // Listens with ntagType 0 and no record data; the private form below uses ntagType 1.
        return cardEmulationListenStart(0,null,0,null,0);
    }
    private int cardEmulationListenStart(byte[] rec_data,int rec_len,byte[] add_rec,int addsise){
        return cardEmulationListenStart(1,rec_data,rec_len,add_rec,addsise);
    }

    /**
     * stop listen ce card
     * @return negative failed, positive var success
     */
    public int cardEmulationListenStop(){
        return mPosManager.contactlessCardEmulationListenStop();
    }

    /**
     * write ntag card right control
     * @param wf_flag write permission switch, if it is true then it means the card is locked, you can not perform write
     *               operations; on the contrary it is not locked
     * @return positive var success; negative failed;
     */
    public int cardEmulationWriteRightControl(boolean wf_flag){
        return mPosManager.contactlessCardEmulationWriteRightControl(wf_flag ? 1 :0);
    }

    /**
     * write ntag card uri info store
     * @param  sProt ntag card NDEF files store prefix
     * @param  sUrl ntag card NDEF files store URL data
     * @param  sTail ntag card NDEF files store suffix
     *
     * @return positive var success
     *          -101 input param wrong
     */

    public int cardEmulationWriteUriInfo(byte[] sProt,byte[] sUrl,byte[] sTail){
        if(sProt == null || sProt.length >32
                || sUrl==null || sUrl.length >620
                || sTail ==null || sTail.length >32){
            return -101;
        }
        // Fixed 684-byte layout: prefix at 0..31, URL at 32..651, suffix at 652..683. Shorter
        // fields are zero-padded to fill their slot.
        int nWholeSize = 32+620+32;
        byte[] nWholeInfo = new byte[nWholeSize];
        System.arraycopy(sProt, 0, nWholeInfo, 0, sProt.length);
        System.arraycopy(sUrl, 0, nWholeInfo, 32,sUrl.length);
        System.arraycopy(sTail, 0, nWholeInfo, 32+620,sTail.length);

        return mPosManager.contactlessCardEmulationWriteUriInfo(nWholeInfo,nWholeInfo.length);
    }

    /**
     * Read ntag card URI info storage
     * @param  sProt ntag card NDEF store prefix http://www.
     * @param  sUrl ntag card NDEF store URL data
     * @param  sTail ntag card NDEF store URL suffix
     */

    public int cardEmulationReadUriInfo(
            byte[] sProt,
            byte[] sUrl,
            byte[] sTail){

        if(sProt == null || sProt.length< 32
                || sUrl==null || sUrl.length<620
                || sTail ==null || sTail.length<32){
            return -101;
        }
        // Mirror of the write layout. A result of 0 or less, or above 684, is returned without
        // copying. Otherwise all three slots are copied whole, whatever length was reported.
        byte[] nWholeInfo = new byte[684];
        int nWholeLen = mPosManager.contactlessCardEmulationReadUriInfo(nWholeInfo,nWholeInfo.length);
        if(nWholeLen<=0 || nWholeLen >nWholeInfo.length){
            return nWholeLen;
        }
        System.arraycopy(nWholeInfo, 0, sProt, 0, 32);
        System.arraycopy(nWholeInfo, 32, sUrl, 0, 620);
        System.arraycopy(nWholeInfo, 32+620, sTail, 0, 32);

        return nWholeLen;

    }

    /**
     * read ce card data
     * @param sOutData
     * @return >0 return obtain length, otherwise failed
     */
    public int cardEmulationReadMobileData(byte[] sOutData){

        if(sOutData==null ||sOutData.length< 256){
            return -101;
        }
        byte[] rsp = new byte[256] ;
        int  nLen = mPosManager.contactlessCardEmulationReadMobileData(rsp);
        if(nLen>0){
            // All 256 bytes are copied whatever nLen says; only the first nLen are the reported
            // data.
            System.arraycopy(rsp, 0, sOutData, 0, rsp.length);
        }

        return nLen;
    }
    /**
     * uid card search
     * @return
     *            positive， success
     *            negative， failed
     */

    public int uidCardSearch(){
        return mPosManager.contactlessCardUidCardSearch();
    }


    /**
     * uid card factory mode
     * @return
     *            positive， success
     *            negative， failed
     */
    public int uidCardFactoryMode(){
        return mPosManager.contactlessCardUidCardFactoryMode();
    }


    /**
     * card detection
     */
    public int cardDetect(int detectCmd,  Integer cardType, byte[] uid_buf){
        if(uid_buf == null || cardType== null)
            return -101;
        return mPosManager.contactlessCardDetect(detectCmd, cardType,uid_buf);
    }

    public int searchCardByDistance(int cardType, int mode,int power_level){
        // cardType here takes SEARCH_CARD_MODE_TYPE_A or _B (2 or 3), not the
        // CONTACTLESS_CARD_TYPE_* values. power_level is 0..4 or 0xff.
        if(cardType != SEARCH_CARD_MODE_TYPE_A && cardType != SEARCH_CARD_MODE_TYPE_B)
            return -101;
        if(mode != 0 && mode != 1)
            return -101;
        if((power_level >= 0 && power_level <= 4) || power_level == 0xff)
            return  mPosManager.contactlessCardSearchCardByDistance(cardType, mode, power_level);
        else
            return -101;
    }


    public int setDetectionParams(int cardType, int INTP_EN_REG, int RADIO_STABILIZATION_ADJ,int TRANSMIT_PARAM_REG ){
        if(cardType != SEARCH_CARD_MODE_TYPE_A && cardType != SEARCH_CARD_MODE_TYPE_B)
            return -101;
        int offset=0;
        byte[] sParam = new byte[13];
        int length=sParam.length;
        // Byte 0 holds 12, the count of parameter bytes after it. Each int follows little-endian,
        // low byte first: INTP_EN_REG 0x11223344 fills bytes 1..4 with 44 33 22 11.
        sParam[0]=0x0c;
        sParam[offset+1] = (byte) (INTP_EN_REG & 0xFF);
        sParam[offset+2] = (byte) ((INTP_EN_REG >> 8) & 0xFF);
        sParam[offset+3] = (byte) ((INTP_EN_REG >> 16) & 0xFF);
        sParam[offset+4] = (byte) ((INTP_EN_REG >> 24) & 0xFF);
        sParam[offset+5] = (byte) (RADIO_STABILIZATION_ADJ & 0xFF);
        sParam[offset+6] = (byte) ((RADIO_STABILIZATION_ADJ >> 8) & 0xFF);
        sParam[offset+7] = (byte) ((RADIO_STABILIZATION_ADJ >> 16) & 0xFF);
        sParam[offset+8] = (byte) ((RADIO_STABILIZATION_ADJ >> 24) & 0xFF);
        sParam[offset+9] = (byte) (TRANSMIT_PARAM_REG & 0xFF);
        sParam[offset+10] = (byte) ((TRANSMIT_PARAM_REG >> 8) & 0xFF);
        sParam[offset+11] = (byte) ((TRANSMIT_PARAM_REG >> 16) & 0xFF);
        sParam[offset+12] = (byte) ((TRANSMIT_PARAM_REG >> 24) & 0xFF);
        return   mPosManager.contactlessCardSetDetectionParams(cardType, sParam, length);

    }

    public int getCalibrationAndDetectionParams(int cardType, byte[] cdp){
        if(cardType != SEARCH_CARD_MODE_TYPE_A && cardType != SEARCH_CARD_MODE_TYPE_B)
            return -101;
        // cdp needs at least 0x25 (37) bytes; its full length is passed on.
        if(cdp==null || cdp.length < 0x25)
            return -101;
        return mPosManager.contactlessCardGetCalibrationAndDetectionParams(cardType,cdp,cdp.length);
    }


    public int feifengTestCarrierOnlySend(int cardType, int timeout){
        // cardType 0x41..0x43 and timeout 1..4, both inclusive.
        if(cardType < 0x41 || cardType > 0x43)
            return -101;
        if(timeout < 1 || timeout > 4)
            return -101;

        return mPosManager.contactlessCardFeifengTestCarrierOnlySend(cardType, timeout);
    }

    public int sendControlCommand(int type,int timeout, byte[] revc){

        return CONTACTLESS_CMD_OK;
    }



    private  class SearchCardThread extends Thread{

        private volatile boolean runFlag=true;
        private int mTimeOut_ms=0;
        private int mode = 0;
        private int flagSearchAll = 0;
        private Integer cardType;
        public boolean isRunFlag() {
            return runFlag;
        }
        public void setRunFlag(boolean runFlag) {
            this.runFlag = runFlag;
        }
        public SearchCardThread(Integer cardType,int mode, int flagSearchAll,int mTimeOut_ms){
            this.mTimeOut_ms = mTimeOut_ms;
            this.mode = mode;
            this.cardType = cardType;
            this.flagSearchAll = flagSearchAll;
        }
        @Override
        public void run() {
            // Thread.run() with no Runnable does nothing; the polling below is the whole body.
            super.run();

            int type=-1;
            long start = System.currentTimeMillis();
            while (runFlag) {
                // The timeout is checked before each attempt, and mTimeOut_ms of 0 or less never
                // times out. Each native call also gets the full mTimeOut_ms, so the overall wait
                // can pass the limit by one call's duration plus the 50 ms pause.
                if (System.currentTimeMillis() - start >= this.mTimeOut_ms && this.mTimeOut_ms > 0) {
                    PosManager.postEventFromJava(PosManager.create(), CONTACTLESS_CARD_SEARCH_TIMEOUT, 0, 0, null);
                    break;
                }
                int iRet = mPosManager.contactlessCardSearchTargetBegin(cardType,mode, flagSearchAll, this.mTimeOut_ms);
                if (iRet > 0) {
                    switch (cardType.intValue()) {
                        case 'A':
                            type = CONTACTLESS_CARD_TYPE_A;
                            break;
                        case 'B':
                            type = CONTACTLESS_CARD_TYPE_B;
                            break;
                        case 'M':
                            type = CONTACTLESS_CARD_TYPE_MF1_S50;
                            break;
                        case 'C':
                            type = CONTACTLESS_CARD_TYPE_C;
                            break;
                        case 'D':
                            type = CONTACTLESS_CARD_TYPE_IDCARD;
                            break;
                        case 'U':
                            type = CONTACTLESS_CARD_TYPE_UID_CARD;
                            break;
                    }

                    PosManager.postEventFromJava(PosManager.create(), CONTACTLESS_CARD_INSERT, type, 0, null);
                    break;
                } else if (iRet == CONTACTLESS_COLLISION) {
                    PosManager.postEventFromJava(PosManager.create(), CONTACTLESS_CARD_COLLISION, 0, 0, null);
                    break;
                }
                try {
                    sleep(50);    //poll again after 50 ms
                } catch (InterruptedException e1) {

                    // An interrupt only prints the stack trace. The loop goes on until runFlag is
                    // cleared or an event ends it.
                    e1.printStackTrace();
                }
            }
            // Cleared on every exit path, so isRunFlag() turns false once the thread ends, which
            // lets searchTargetBegin start a new one.
            runFlag = false;
        }
    }


    /**
     * Mifare Ultralight
     */
	public final static int MIFARE_ULTRALIGHT = 0x01;
	/**
	 * Mifare Mini
	 */
	public final static int MIFARE_STANDARD_MINI = 0x02;
	/**
	 * Mifare Standard S50
	 */
	public final static int MIFARE_STANDARD_1K = 0x03;
	/**
	 * Mifare Standard S70
	 */
	public final static int MIFARE_STANDARD_4K = 0x04;
	/**
	 * Mifare Plus 2k
	 */
	public final static int MIFARE_PLUS_2K = 0x05;
	/**
	 *  Mifare Plus 4k
	 */
	public final static int MIFARE_PLUS_4K = 0x06;


	//====cardEmulationWriteUriInfo()
	// =============================================================================================
	/**
	 * ntag card uri store macro define NDEF store prefix http://www. macro define
	 */
	private static final  String CARD_EMULATION_URI_ID_0x01  = "http://www.\0";
	/**
	 * ntag card uri store macro define NDEF store https://www. macro define
	 */
	private static final  String CARD_EMULATION_URI_ID_0x02  = "https://www.\0";
	/**
	 * ntag card uri store macro define NDEF store http:// macro define
	 */
	private static final  String CARD_EMULATION_URI_ID_0x03  = "http://\0";
	/**
	 * ntag card uri store macro define NDEF store https:// macro define
	 */
	private static final  String CARD_EMULATION_URI_ID_0x04  = "https://\0";
	/**
	 * ntag card uri store macro define NDEF store tel:
	 */
	private static final  String CARD_EMULATION_URI_ID_0x05  = "tel:\0";
	/**
	 * ntag card uri store macro define NDEF store mailto:
	 */
	private static final  String CARD_EMULATION_URI_ID_0x06  = "mailto:\0";
	/**
	 *ntag card uri store macro define NDEF store ftp://anonymous:anonymous@
	 */
	private static final  String CARD_EMULATION_URI_ID_0x07  = "ftp://anonymous:anonymous@\0";
	/**
	 * ntag card uri store macro define NDEF store ftp://ftp.
	 */
	private static final  String CARD_EMULATION_URI_ID_0x08  = "ftp://ftp.\0";
	/**
	 * ntag card uri store macro define NDEF store ftps://
	 */
	private static final  String CARD_EMULATION_URI_ID_0x09  = "ftps://\0";
	/**
	 * ntag card uri store macro define NDEF store sftp://
	 */
	private static final  String CARD_EMULATION_URI_ID_0x0A   = "sftp://\0";
	/**
	 * ntag card uri store macro define NDEF store smb:// macro define
	 */
	private static final  String CARD_EMULATION_URI_ID_0x0B   = "smb://\0";
	/**
	 * ntag card uri store macro define NDEF store nfs://
	 */
	private static final  String CARD_EMULATION_URI_ID_0x0C   = "nfs://\0";
	/**
	 * ntag card uri store macro define NDEF store ftp://
	 */
	private static final  String CARD_EMULATION_URI_ID_0x0D   = "ftp://\0";
	/**
	 * ntag card uri store macro define NDEF store dav://
	 */
	private static final  String CARD_EMULATION_URI_ID_0x0E   = "dav://\0";
	/**
	 * ntag card uri store macro define NDEF store news:
	 */
	private static final  String CARD_EMULATION_URI_ID_0x0F   = "news:\0";
	/**
	 * ntag card uri store macro define NDEF store telnet://
	 */
	private static final  String CARD_EMULATION_URI_ID_0x10   = "telnet://\0";
	/**
	 * ntag card uri store macro define NDEF store imap
	 */
	private static final  String CARD_EMULATION_URI_ID_0x11   = "imap:\0";
	/**
	 * ntag card uri store macro define NDEF store rtsp://
	 */
	private static final  String CARD_EMULATION_URI_ID_0x12   = "rtsp://\0";
	/**
	 * ntag card uri store macro define NDEF store urn
	 */
	private static final  String CARD_EMULATION_URI_ID_0x13   = "urn:\0";
	/**
	 * ntag card uri store macro define NDEF store pop
	 */
	private static final  String CARD_EMULATION_URI_ID_0x14   = "pop:\0";
	/**
	 * ntag card uri store macro define NDEF store sip
	 */
	private static final  String CARD_EMULATION_URI_ID_0x15   = "sip:\0";
	/**
	 * ntag card uri store macro define NDEF store sips
	 */
	private static final  String CARD_EMULATION_URI_ID_0x16   = "sips:\0";
	/**
	 * ntag card uri store macro define NDEF store tftp
	 */
	private static final  String CARD_EMULATION_URI_ID_0x17   = "tftp:\0";
	/**
	 * ntag card uri store macro define NDEF store btspp:
	 */
	private static final  String CARD_EMULATION_URI_ID_0x18   = "btspp://\0";
	/**
	 * ntag card uri store macro define NDEF store btl2cap
	 */
	private static final  String CARD_EMULATION_URI_ID_0x19   = "btl2cap://\0";
	/**
	 * ntag card uri store macro define NDEF store btgoep
	 */
	private static final  String CARD_EMULATION_URI_ID_0x1A   = "btgoep://\0";
	/**
	 * ntag card uri store macro define NDEF store tcpobex
	 */
	private static final  String CARD_EMULATION_URI_ID_0x1B   = "tcpobex://\0";
	/**
	 * ntag card uri store macro define NDEF store irdaobex
	 */
	private static final  String CARD_EMULATION_URI_ID_0x1C   = "irdaobex://\0";
	/**
	 *ntag card uri store macro define NDEF store file
	 */
	private static final  String CARD_EMULATION_URI_ID_0x1D   = "file://\0";
	/**
	 * ntag card uri store macro define NDEF store urn:epc:id:
	 */
	private static final  String CARD_EMULATION_URI_ID_0x1E   = "urn:epc:id:\0";
	/**
	 * ntag card uri store macro define NDEF store urn:epc:tag
	 */
	private static final  String CARD_EMULATION_URI_ID_0x1F   = "urn:epc:tag\0";
	/**
	 * ntag card uri store macro define NDEF store urn:epc:pat:
	 */
	private static final  String CARD_EMULATION_URI_ID_0x20   = "urn:epc:pat:\0";
	/**
	 *ntag card uri store macro define NDEF store urn:epc:raw:
	 */
	private static final  String CARD_EMULATION_URI_ID_0x21   = "urn:epc:raw:\0";
	/**
	 * ntag card uri store macro define NDEF store urn:epc:
	 */
	private static final  String CARD_EMULATION_URI_ID_0x22   = "urn:epc:\0";
	/**
	 *ntag card uri store macro define NDEF store urn:nfc:
	 */
	private static final  String CARD_EMULATION_URI_ID_0x23   = "urn:nfc:\0";
	// =============================================================================================




}
