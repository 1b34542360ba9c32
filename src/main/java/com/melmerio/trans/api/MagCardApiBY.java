/*
 * Drives a callback-based magnetic stripe reader from the PosManager library and turns each swipe
 * into a packed track packet that callers collect by polling. MagOpen_Api opens the reader and
 * registers magCall. On a swipe, the callback reads all three tracks through MagRead into the
 * shared swipBuf and swipRLen and records success or failure in swipFlag. It then closes and
 * reopens the reader for the next card. MagSwiped_Api reports whether a result is pending and
 * MagRead_Api hands it over and clears it, while per-track status and raw track bytes from the
 * last swipe stay in static fields for MagGetTradCode_Api and getTrackData_Api.
 */
package com.melmerio.trans.api;

import cn.com.lornelix.MagCard;
import cn.com.lornelix.PosManager;

import com.melmerio.trans.api.jni.ShortArrayConverter;
import com.melmerio.utils.ByteUtils;
import com.melmerio.utils.Log;

class MagCardApiBY {
    static final String TAG = "MAGAPI";
    
    /**
     * Single reader handle shared by every method, created once when the class loads.
     */
    static MagCard mMagCard = PosManager.create().magcard();
    /**
     * Swipe result waiting to be collected: 0 none, 1 a packet is ready in swipBuf, 2 the last
     * swipe failed. Set by magCall, cleared by MagRead_Api, MagOpen_Api, MagReset_Api and a
     * successful MagClose_Api.
     */
    static int swipFlag = 0;
    /**
     * 1 while the reader is open and magCall is registered; lets open and close return early when
     * repeated.
     */
    static int openFlag = 0;
    /**
     * Packet built by the callback; MagRead_Api copies it out and then zeroes it.
     */
    static byte[] swipBuf = new byte[1024];
    /**
     * Packet length as written by ShortArrayConverter.short2lArry; only its first two bytes are
     * passed to callers.
     */
    static byte[] swipRLen = new byte[4];
    static int trad1 = 0;// 1有数据 0无数据 2无此磁道
    static int trad2 = 0;// 1有数据 0无数据 2无此磁道
    static int trad3 = 0;// 1有数据 0无数据 2无此磁道
    /**
     * Raw getTrackError results of the last swipe, kept for MagGetTradCode_Api; unlike trad1 to
     * trad3 they are not reset when the reader is reopened.
     */
    static int trad1_1 = 0;
    static int trad2_2 = 0;
    static int trad3_3 = 0;
    static byte[] trackData1 = null;// 磁道数据无掩码
    static byte[] trackData2 = null;// 磁道数据无掩码
    static byte[] trackData3 = null;// 磁道数据无掩码
    
    
    /**
     * Runs on a swipe or a reader error. In both cases the reader is then closed and reopened,
     * which unregisters and re-registers this callback and, after a successful close, resets trad1
     * to trad3 through MagOpen_Lib.
     */
    static MagCard.MagcardCallback magCall = new MagCard.MagcardCallback() {
        // 刷卡事件
        @Override
        public void onCardSwiped() {
            Log.writeLog( "MagcardCallback onCardSwiped");
            android.util.Log.i(TAG, String.format("onCardSwiped"));
            // MagRead returns 0x31 only when track 2 has data; any other result marks the swipe as
            // failed.
            if(MagRead(swipBuf,swipRLen)== 0x31)
            {
                swipFlag = 1;
            }
            else
            {
                swipFlag = 2;
            }
            //刷卡以后要关闭设备
            MagClose_Lib();
            //刷卡以后要打开设备
            MagOpen_Lib();
        
        }

        // 回调异常
        @Override
        public void onError() {
            Log.writeLog( "MagcardCallback onError");
            android.util.Log.i(TAG, String.format("onError"));
            swipFlag = 2;
            //磁卡回调错误，则复位磁卡模块，
            MagClose_Lib();
            //错误后重新打开设备
            MagOpen_Lib();
            
        }

    };
    
    /**
     * Returns 0 when the reader ends up open with the callback registered, otherwise the library's
     * code.
     */
    private static int MagOpen_Lib(){
        int iFlag;
        //判断是否已经打开
        if(openFlag == 1){
            android.util.Log.i(TAG, "already open");
            return 0;
        }
        //打开磁卡设备
        iFlag = mMagCard.open();
        android.util.Log.i(TAG, String.format("open=%d",iFlag));
        trad1 = 0;
        trad2 = 0;
        trad3 = 0;
        // Open results 1 and -112 both count as success; any other code fails the open.
        if (iFlag == 1 || iFlag == -112) {
            //注册回调事件
            iFlag = mMagCard.registerNotifier(magCall);
            if (iFlag != 1) {
                android.util.Log.i(TAG, String.format("register=%d", iFlag));
                // Registration failed, so the reader is closed directly; openFlag is still 0 here,
                // so MagClose_Lib would do nothing.
                mMagCard.close();
                return iFlag;
            }
        }
        else {
            // openFlag is 0 on this path, so MagClose_Lib returns at once and the open code is
            // passed back.
            MagClose_Lib();
            return iFlag;
        }
        //设置对应的打开设备的标识
        openFlag=1;
        return 0;
    }
    /**
     * Any earlier swipe result is discarded even when the reader was already open, so
     * MagSwiped_Api reports nothing until the next swipe.
     */
    public static int MagOpen_Api() {
        int iFlag = 0;
        iFlag =MagOpen_Lib();
        //清除刷磁卡标志
        swipFlag = 0;
        return iFlag;
    }
    
    /**
     * Returns 0 if the reader is closed afterwards or was not open, otherwise the close code; the
     * callback is unregistered before every close attempt.
     */
    private static int MagClose_Lib()
    {
        //判断是否已经关闭，如果是就直接返回
        if( openFlag == 0 )
            return 0;
        //关闭之前注销回调
        mMagCard.unRegisterNotifier();
        int iTemp;
        //关闭磁卡设备
        iTemp = mMagCard.close();
        android.util.Log.i(TAG, String.format("close=%d", iTemp));
        //判断是否关闭成功
        if(iTemp == 1 || iTemp == -114)
        {
            //设置对应的打开设备的标识
            openFlag = 0;
            return 0;
        }
        else
        {
            return iTemp;
        }
    
    }
    public static int MagClose_Api()
    {
        int iTemp = 0;
        //关闭磁卡设备
        iTemp = MagClose_Lib();
        // A pending swipe is kept when the close fails.
        if(iTemp == 0)
        {
            //清除刷磁卡标志
            swipFlag = 0;
        }
        android.util.Log.i(TAG, String.format("MagClose_Api=%d", iTemp));
        return iTemp;
    }
    /**
     * Does not touch the device.
     */
    public static void MagReset_Api()
    {
        //清除刷磁卡标志
        swipFlag = 0;
        // openFlag is left alone, so an open reader keeps reporting new swipes after the reset.
        trad1 = 0;
        trad2 = 0;
        trad3 = 0;
        trad1_1 = 0;
        trad2_2 = 0;
        trad3_3 = 0;
        trackData1 = null;// 磁道数据无掩码
        trackData2 = null;// 磁道数据无掩码
        trackData3 = null;// 磁道数据无掩码
    }
    
    /**
     * Returns 0 only when the reader is open and a swipe result, good or failed, is waiting, and
     * 255 otherwise; the result is not consumed.
     */
    public static int MagSwiped_Api()
    {
        if( openFlag == 0 )
        {
            return 255;
        }
        //判断磁卡有没刷过
        if(swipFlag==0)
            return 255;
        return 0;
    }
    /**
     * Returns 0 when the reader is closed or nothing was swiped, 0x37 for a failed swipe and 0x31
     * with the packet copied out; both outcomes clear swipFlag, so each result is delivered once.
     * MAG_DATA must hold the whole packet and MAG_DATA_LEN at least two bytes.
     */
    public static int MagRead_Api(byte[] MAG_DATA,byte[] MAG_DATA_LEN){
        
        //判断设备是否没有打开
        if(openFlag==0)
        {
            return 0;
        }
        //判断磁卡有没刷过
        if(swipFlag==0)
        {
            return 0;
        }
        //清除磁卡刷过标识
        if(swipFlag ==2){
            swipFlag=0;
            //返回读卡错误
            return 0x37;
        }else{
            //获取数据长度
            ByteUtils.memcpy(MAG_DATA_LEN, swipRLen ,2);
            short slen= ShortArrayConverter.lArry2short(swipRLen);
            ByteUtils.memcpy(MAG_DATA, swipBuf, slen);
            // swipBuf is zeroed so the next packet starts clean, since MagRead ORs error flags
            // into its first byte.
            ByteUtils.memset(swipBuf, 0, swipBuf.length);
            swipFlag = 0;
            //正常读取
            return 0x31;
        }
        
    }
    
    
    /**
     * Maps the stored getTrackError status of track 1, 2 or 3 through check; any other track
     * number returns 3. The status comes from the last swipe and stays until the next swipe or
     * MagReset_Api.
     */
    public static int MagGetTradCode_Api(int iTradNo)
    {
        android.util.Log.i(TAG, String.format("MagGetTradCode_Api tradNo=%d",iTradNo));
        android.util.Log.i(TAG, String.format("MagGetTradCode_Api trad1_1=%d",trad1_1));
        android.util.Log.i(TAG, String.format("MagGetTradCode_Api trad2_2=%d",trad2_2));
        android.util.Log.i(TAG, String.format("MagGetTradCode_Api trad3_3=%d",trad3_3));
        switch (iTradNo) {
        case 1:
            return check(trad1_1);
           
        case 2:
            return check(trad2_2);
        case 3:
            return check(trad3_3);
        }
        return 3;
    }
   

    /* 设置LRC校验, enable=true使能，=false取消
     * 设备未打开时返回1
     * */
    public static int MagSetCheckLrc_Api(boolean enable)
    {
        
        android.util.Log.d(TAG, "MagSetCheckLrc_Api enable="+enable+",openFlag="+openFlag);
        if(openFlag == 0)
            return 1;
        // Returns 0 once the setting is passed to the reader.
        mMagCard.enableLRC(enable);
        return 0;
    }
    
    /**
     * Returns the stored array itself, not a copy. It is null for a track that was absent, empty
     * or had a negative status on the last swipe, null after MagReset_Api, and replaced by a new
     * array on the next swipe.
     */
    public static byte[] getTrackData_Api(int iTradNo)
    {
        switch (iTradNo) {
        case 1:
            return trackData1;
        case 2:
            return trackData2;
        case 3:
            return trackData3;
            
        }
        return null;
    }
    
    /**
     * Same result as getTrackData_Api, with the track number logged.
     */
    public static byte[] getTrackDatas_Api(int iTradNo)
    {
        android.util.Log.i(TAG, String.format("getTrackDatas_Api track=%d",iTradNo));
        switch (iTradNo) {
        case 1:
            return trackData1;
        case 2:
            return trackData2;
        case 3:
            return trackData3;
            
        }
        return null;
    }
    
    
   
    

    /**
     * Reads all three tracks after a swipe and builds the packet: a length byte and packed BCD for
     * track 2, the same for track 3, then a length byte and the raw ASCII of track 1. Returns 0x31
     * with the packet, or 0x37 when no track could be read or track 2 is empty; then only error
     * flags in MAG_DATA[0] and a length of 1 are written.
     */
    private static int MagRead(byte[] MAG_DATA,byte[] MAG_DATA_LEN) {
        
        int ret = -1;
        int result;
        int datalen1 = 0;
        int datalen2 = 0;
        int datalen3 = 0;
        byte[] mag_traceBuffer1 = new byte[300];//1，2，3磁道数据
        byte[] mag_traceBuffer2 = new byte[300];
        byte[] mag_traceBuffer3 = new byte[300];
        byte[] Mag_Buf = new byte[300*3];//组成数据包
        // Zeroed so bytes past each track's data stay zero; strlen below and the odd-length
        // packing, which reads the byte after the last digit, depend on that.
        ByteUtils.memset(mag_traceBuffer1, 0, mag_traceBuffer1.length);
        ByteUtils.memset(mag_traceBuffer2, 0, mag_traceBuffer2.length);
        ByteUtils.memset(mag_traceBuffer3, 0, mag_traceBuffer3.length);
        
        trad1_1 = 0;
        trad2_2 = 0;
        trad3_3 = 0;
        // Track copies from the previous swipe are dropped first, so a track missing from this
        // swipe reads back as null.
        trackData1 = trackData2 = trackData3 = null;
        
        //获取各磁道的读取状态
        trad1_1 = mMagCard.getTrackError(1);
        trad2_2 = mMagCard.getTrackError(2);
        trad3_3 = mMagCard.getTrackError(3);
        
        // The swipe is treated as unreadable only when all three tracks report a negative status.
        if (trad1_1 < 0 && trad2_2 < 0 && trad3_3 < 0)
        {
            ret = -1;
        }
        else
        {
            ret = 1;
        }
        android.util.Log.i(TAG, "trad1_1=="+trad1_1+"trad2_2=="+trad2_2+"trad3_3=="+trad3_3);
        android.util.Log.i(TAG, String.format("MagCard.SECOND_TRACK=%d", ret));
        if (ret >= 0)
        {
            //获取一磁道状态
            ret  = mMagCard.getTrackError(1);
            android.util.Log.i(TAG, String.format("MagCard.FIRST_TRACK1-1-=%d", ret));
            // trad1 becomes 2 for a negative status, 0 when the track is readable but empty, and 1
            // once data is copied; tracks 2 and 3 follow the same rule.
            trad1 = 2;
            if (ret >= 0)
            {
                trad1 = 0;
                //获取一磁道数据长度
                datalen1 = mMagCard.getTrackDataLength(1);
                android.util.Log.i(TAG, String.format("MagCard.FIRST_TRACK1-1-=%d", datalen1));
                //获取一磁道数据
                mMagCard.getTrackData(1, mag_traceBuffer1);
                prnMsg(1, mag_traceBuffer1, datalen1);
                //判断如果获取到数据则返回有数据
                if (datalen1 > 0)
                {
                    trad1 = 1;
                    trackData1 = new byte[datalen1];//磁道一数据
                    ByteUtils.memcpy(trackData1, mag_traceBuffer1, datalen1);
                }
                
 
            }
            //获取二磁道状态
            ret = mMagCard.getTrackError(2);
            trad2 = 2;
            if (ret >= 0) {
                trad2 = 0;
                //获取二磁道数据长度
                datalen2 = mMagCard.getTrackDataLength(2);
                android.util.Log.i(TAG, String.format("MagCard.SECOND_TRACK-2-=%d", datalen2));
                //获取二磁道数据
                mMagCard.getTrackData(2, mag_traceBuffer2);
                prnMsg(2, mag_traceBuffer2, datalen2);
                //判断如果获取到数据则有数据
                if (datalen2 > 0) {
                    trad2 = 1;
                    trackData2 = new byte[datalen2];//磁道二数据
                    ByteUtils.memcpy(trackData2, mag_traceBuffer2, datalen2);
                }
            }
            //获取三磁道状态
            ret = mMagCard.getTrackError(3);
            trad3 = 2;
            if (ret >= 0) {
                trad3 = 0;
                //获取三磁道数据长度
                datalen3 = mMagCard.getTrackDataLength(3);
                android.util.Log.i(TAG, String.format("MagCard.THIRD_TRACK-3-=%d", datalen3));
                //获取三磁道数据
                mMagCard.getTrackData(3, mag_traceBuffer3);
                prnMsg(3, mag_traceBuffer3, datalen3);
                //判断如果获取到数据则有数据
                if (datalen3 > 0) {
                    trad3 = 1;
                    trackData3 = new byte[datalen3];//磁道三数据
                    ByteUtils.memcpy(trackData3,mag_traceBuffer3,datalen3);
                }
            }
            //没有二磁道数据则返回读卡错误
            if(datalen2==0)
            {
                result = 0x37;
            }else{
                result = 0;
            }
        }
        else
        {
            result = 0x37;
        }
        
        if (result == 0x37) 
        {
            // ret holds the track 3 status here, or -1 when every track failed. Bits 0x10, 0x20
            // and 0x40 each select a pair of flag bits in MAG_DATA[0], and 0x100, 0x200 and 0x400
            // pick which bit of the pair is set. For ret = -1 every test passes, so bits 0, 2 and
            // 4 are set.
            if ((ret & 0x10) != 0) 
            {
                if ((ret & 0x100) != 0) 
                {
                    MAG_DATA[0] |= (1<<0);
                } 
                else 
                {
                    MAG_DATA[0] |= (1<<1);
                }
            }
            if ((ret & 0x20) != 0) 
            {
                if ((ret & 0x200) != 0) 
                {
                    MAG_DATA[0] |= (1<<2);
                } 
                else 
                {
                    MAG_DATA[0] |= (1<<3);
                }            
            }
            if ((ret & 0x40) != 0) 
            {
                if ((ret & 0x400) != 0) 
                {
                    MAG_DATA[0] |= (1<<4);
                } 
                else 
                {
                    MAG_DATA[0] |= (1<<5);
                }            
            }

            ShortArrayConverter.short2lArry(MAG_DATA_LEN,(short)1);
            return 0x37;
        }
        //组包,磁道二数据
        FormAscToBcd(mag_traceBuffer2, 0, Mag_Buf, 1, ByteUtils.strlen(mag_traceBuffer2));
        if (ByteUtils.strlen(mag_traceBuffer2) % 2 != 0){
            Mag_Buf[0] = (byte) (ByteUtils.strlen(mag_traceBuffer2) / 2 + 1);
        }else{
            Mag_Buf[0] =(byte)(ByteUtils.strlen(mag_traceBuffer2) / 2);
        }
        // Index of track 3's length byte: one length byte plus the track 2 bytes.
        int offset = Mag_Buf[0] + 1;
        //磁道三数据
        FormAscToBcd(mag_traceBuffer3, 0, Mag_Buf, offset+1, ByteUtils.strlen(mag_traceBuffer3));
        if (ByteUtils.strlen(mag_traceBuffer3) % 2 != 0){
            Mag_Buf[offset] = (byte) (ByteUtils.strlen(mag_traceBuffer3) / 2 + 1);
        }else{
            Mag_Buf[offset] =(byte)(ByteUtils.strlen(mag_traceBuffer3) / 2);
        }
        offset += Mag_Buf[offset] + 1;
        //磁道一磁道数据
        ByteUtils.memcpy(Mag_Buf, offset+1, mag_traceBuffer1,0,ByteUtils.strlen(mag_traceBuffer1));
        Mag_Buf[offset]= (byte)(ByteUtils.strlen(mag_traceBuffer1));
        offset += Mag_Buf[offset] + 1;
                            
        ByteUtils.memcpy(MAG_DATA, Mag_Buf, offset);
        ShortArrayConverter.short2lArry(MAG_DATA_LEN,(short)offset);
        return 0x31;
    }
        
    /**
     * Packs ASCII digits two to a byte: the first digit's low four bits go into the high nibble
     * and the second's into the low nibble, so "37" becomes 0x37. For an odd count the last digit
     * is paired with the zero after it and the low nibble is forced to 0xF, so "123" becomes 0x12
     * 0x3F. The (ndLen + 1) / 2 result bytes are written to pbBcd from outpos.
     */
    private static void FormAscToBcd(byte[] pbAsc, int offset,byte[] pbBcd,int outpos, int ndLen)
    {
        try {
            int i;
            byte[] inData = new byte[512];
            ByteUtils.memset(inData, 0, inData.length);
            // Each pass consumes two characters, one through ++i in the body and one through the
            // loop's i++.
            for (i = offset; i < ndLen+offset; i++)
                inData[i / 2] = (byte) ((pbAsc[i] << 4) | (pbAsc[++i] & 0x0F));
             if (ndLen%2 != 0) 
            {
                 inData[ndLen / 2] |= 0x0F;
                 ByteUtils.memcpy(pbBcd, outpos, inData, 0, (ndLen + 1)/ 2);
            }
             else 
            {
                ByteUtils.memcpy(pbBcd, outpos, inData, 0, ndLen / 2);
            }
        } catch (Exception e) {
        }
    }

    private static void prnMsg(int i, byte[] bytes, int datalen) {
    }

    // 将磁道错误码转换为返回码
    private static int check(int code) {
        // A positive status gives 1 and zero gives 0. The negative codes -1, -2, -16, -64 and -128
        // map to 7, 8, 3, 6 and 5, and any other negative value maps to 4. For example, -16
        // returns 3, the same value MagGetTradCode_Api gives for an unknown track number.
        if (code > 0) {
            return 1;
        } else if (code == 0) {
            return 0;
        } else {
            if (code == -1) {
                return 7;
            }
            if (code == -2) {
                return 8;
            }
            if (code == -16) {
                return 3;
            }
            if (code == -64) {
                return 6;
            }
            if (code == -128) {
                return 5;
            }
            return 4;

        }
    }

}
