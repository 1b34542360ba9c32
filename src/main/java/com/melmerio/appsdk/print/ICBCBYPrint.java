/*
 * Drives a printer over an IComm link by turning formatting, text, barcode, QR and bitmap calls
 * into byte commands that are queued in mMemLinked rather than written at once. A single
 * background reader started by commOpen parses a four-byte status frame from the link into the
 * statue_* fields. Once a start call sets startPrintFlag, the same reader drains the queue in
 * merged batches of under 2048 bytes while PrnStatus_Api reports 0x88. Cached formatting state
 * (font size, alignment, inversion, line-through, pending newline) lets repeated calls skip
 * resending commands and shapes later commands, and PrnClrBuff_Api resets it. Commands queued
 * before a successful commOpen are discarded, so the order is open, queue content, start, then
 * close; the reader stops only after commClose sets userCancle.
 */
package com.melmerio.appsdk.print;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.melmerio.appsdk.print.comm.IComm;
import com.melmerio.appsdk.print.utils.GpUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ICBCBYPrint implements IPrinter {
    /**
     * Gates both logI and logE; being static, turning it off silences every instance.
     */
    public static boolean LOG_SWITCH = true;
    private static final String TAG = "";
    private ExecutorService mSingleThreadExecutor;
    IComm mComm;

    boolean lineThrough = false;
    boolean isNeedLn = false;
    short leftInd = 0;
    int alain = 0;
    boolean isInvert = false;
    int fontSize = -1;
    boolean isBolds = false;
    /**
     * Starts true so no reader runs before commOpen clears it; commClose sets it again, and the
     * reader exits the next time a pass reads nothing.
     */
    boolean userCancle = true;
    /**
     * When true, queued commands are held until a start call sets startPrintFlag; when false,
     * printInitCmd sets the flag right away.
     */
    boolean isSupportMemPrint = true;
    /**
     * Holds private copies of each queued command; caller threads add to it and the reader thread
     * polls it.
     */
    LinkedBlockingQueue<byte []> mMemLinked;
    boolean startPrintFlag = false;
    /**
     * While false the reader does not read the link at all, which PrnGetModuleInfo_Api relies on
     * to read replies itself.
     */
    boolean asbOn = false;
    /**
     * Position in the status frame being parsed: 0 waits for 0x1b, 1 for 0x76, 2 takes the status
     * byte and 3 the temperature byte.
     */
    int asbPos = 0;

    public ICBCBYPrint(IComm comm)
    {
        mComm = comm;
        // One core and one maximum thread with an unbounded queue, so a reader submitted while an
        // earlier one is still running waits until that one returns.
        mSingleThreadExecutor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue());
        mMemLinked = new LinkedBlockingQueue<byte[]>();
    }
    /**
     *  连接
     */
    int commOpen(Bundle bundle)
    {
        // Clearing userCancle first lets a new reader keep running; if the link is already open
        // the method returns 0 without submitting another reader or resending the init command.
        int nRet = 0;
        userCancle = false;
        statue_is_busy = 0;
        if (mComm.isConnect())
        {
            return 0;
        }
        // Until the open succeeds PrnStatus_Api reports 0xA2.
        statue_is_connected = 0;
        logE("正在打开通信接口");

        nRet = mComm.commOpen(bundle);
        if (nRet == 0) {
            logE("");
            statue_is_connected = 1;
            mSingleThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    readStatueThread();
                }
            });
            printInitCmd();
            // Clearing after init drops any commands queued before the link was opened, so content
            // must be added after a successful open.
            mMemLinked.clear();
        }
        else{
            logE("");
            // On failure userCancle goes back to true, as before the call.
            userCancle = true;
        }
        return nRet;
    }

    /**
     *  断开连接
     */
    int commClose()
    {
        int nRet = 0;
        // Status fields are reset before the connection check, so PrnStatus_Api reports 0xA2 after
        // this call even when the link was already closed; userCancle stops the reader once a pass
        // reads nothing.
        userCancle = true;
        statue_is_busy = 0;
        statue_is_connected = 0;

        if(!mComm.isConnect()) {
            return 0;
        }
        logE("正在关闭通信接口");
        mComm.commClose();


        logE("关闭通信接口成功");
        // Returns 0 in every path; the 500 ms pause happens only when a link was actually closed.
        sleepMs(500);
        return  nRet;
    }

    /**
     *  设置打印状态
     *  0 未打印
     *  1 打印
     */
    synchronized void setPrintingStatue(int st)
    {
        // Synchronized because both the reader thread and caller threads set this value.
        statue_printing = st;
    }

    /**
     * 循环读取状态
     * 根据打印机返回的状态 来设置 当前打印机的状态
     */
    void readStatueThread() {
        logE("RUN read thread");
        // Each read asks for one byte, so the parser below handles one byte per pass.
        byte[] readBuff = new byte[16];
        int nRet = 0;
        asbPos = 0;
        // Cleared after the second and later batches and set again when any status byte arrives,
        // so beyond the first batch each batch waits for printer feedback.
        boolean needAsbOn = true;
        int sendCount = 0;
        readLoop:
        for (; ;) {
            // With auto-status off nothing is read and the loop takes the idle path, which still
            // sends queued data.
            if(asbOn)
            {
                nRet = mComm.commRead(readBuff, 1, 0);
            }
            else
            {
                nRet = 0;
            }
            if (nRet <= 0) {
                // Cancellation is only noticed on an idle pass, so a reader that keeps receiving
                // bytes keeps running.
                if(userCancle)
                {
                    logE("STOP read thread");
                    return ;
                }
                if((startPrintFlag)&&(needAsbOn)){
                    if (mMemLinked.size() > 0) {
                        // Batches go out only while the status is 0x88, meaning connected, not
                        // busy, with paper and no heat error; a failed write sets busy, which
                        // pauses sending.
                        if(PrnStatus_Api() == 0x88)
                        {
                            int sendBuffLen = 2048;
                            int have = 0;
                            byte[] sendBuff = new byte[sendBuffLen];
                            while (true) {
                                // Example with chunks of 1000, 1000 and 100 bytes: the first two
                                // make have 2000, the third fails 2100 < 2048, so the 2000-byte
                                // buffer is sent and then the 100-byte chunk is sent alone.
                                byte[] memData = mMemLinked.poll();
                                // 数据合并到发送缓冲区，放不下或队列为空时发送
                                if (memData != null && memData.length + have < sendBuffLen) {
                                    System.arraycopy(memData, 0, sendBuff, have, memData.length);
                                    have += memData.length;
                                    continue;
                                }
                                if (have > 0) {
                                    // The first batch after start goes out without re-enabling
                                    // status; later ones resend asbOper(true) and clear needAsbOn.
                                    if (sendCount > 0) {
                                        asbOper(true);
                                        needAsbOn = false;
                                    }

                                    logE("" + have);
                                    nRet = sendRealData(sendBuff, have);
                                    sendCount++;
                                    logE("线程发送 完成：" + nRet);

                                }
                                // A chunk that did not fit is sent by itself, and continue
                                // readLoop skips the 100 ms sleep so the next batch can follow at
                                // once.
                                if (memData != null) {
                                    logE("" + memData.length);
                                    nRet = sendRealData(memData, memData.length);
                                    logE("线程发送 完成：" + nRet);
                                    continue readLoop;
                                }
                                // Queue is empty and any merged bytes were sent, so leave the
                                // inner loop and sleep.
                                break;
                            }
                        }
                    }
                }
                sleepMs(100);
                continue;
            }else{
             logI(String.format("read:0x%02x", readBuff[0]));
             // Bytes before 0x1b are dropped, and a wrong second byte restarts the match at
             // position 0.
             if (asbPos == 0) {//ASB开始
               if (readBuff[0] == 0x1b) {
                    asbPos += 1;
                 }
             } else if (asbPos == 1) {
               if (readBuff[0] == 0x76) {
                    asbPos += 1;
                 } else {
                    asbPos = 0;
                 }
             } else if (asbPos == 2) {
                // Bit 0 of the status byte goes to statue_no_paper, bit 1 to statue_hot_error and
                // bit 2 to the printing state; for example 0x05 gives no paper 1, heat error 0,
                // printing 1.
                statue_no_paper = readBuff[0] & 0x01;
                statue_hot_error = (readBuff[0] >> 1) & 0x01;
                int temp_statue = (readBuff[0] >> 2) & 0x01;
                // While data is still queued after a start, printing is reported as 1 whatever bit
                // 2 says.
                if(mMemLinked.size() > 0 && startPrintFlag)
                {
                   logE("" + temp_statue);
                   temp_statue = 1;
                }
                setPrintingStatue(temp_statue);
                if (statue_printing == 0) {
                   logE("");
                } else {
                   logE("");
                }
                if (statue_no_paper == 0) {
                   logE("");
                } else {
                   logE("");
                }
                if (statue_hot_error == 0) {
                    logE("");
                } else {
                    logE("");
                }
                asbPos += 1;
             } else if (asbPos == 3) {
                // Stored as a sign-extended byte, so values above 0x7f become negative.
                statue_hot_value = readBuff[0];
                logE(String.format("", statue_hot_value));
                asbPos = 0;
             }
             // Any received byte re-arms needAsbOn, letting the next batch go out.
             needAsbOn = true;
            }
        }
    }

    /**
     *  开启或关闭 打印机主动反馈状态
     */
    void asbOper(boolean enable) {
        // Writes directly instead of queueing, so it takes effect at once; asbOn is updated
        // whether or not the write succeeds.
        logE("" + enable);
        byte[] data = new byte[3];
        data[0] = 0x1d;
        data[1] = 0x61;
        if (enable)
            data[2] = 0x01;
        else
            data[2] = 0x00;
        asbOn = enable;
        sendRealData(data, 3);
    }

    /**
     *   清除缓存打印
     */
    void cleanBuf(boolean enable) {
        // Direct write with a flag byte of 1 or 0; PrnStart_Api passes true and
        // printStartPrint_Api passes false.
        byte[] data = new byte[3];
        logE("" + enable);
        data[0] = 0x1d;
        data[1] = 0x7e;
        if (enable)
            data[2] = 0x01;
        else
            data[2] = 0x00;
        sendRealData(data, 3);
    }

    /**
     * 初始化打印机指令
     */
    void printInitCmd()
    {
        byte[] cmd = new byte[3];
        cmd[0] = 0x1b;
        cmd[1] = 0x40;
        // Only the first two bytes of the three-byte array are written.
        sendRealData(cmd, 2);
        // Auto-status is switched on here so the reader begins reading the link.
        asbOper(true);
        if(!isSupportMemPrint)
        {
            cleanBuf(true);
            startPrintFlag = true;
        }
        else
        {
            // In queue mode nothing is drained until printStartPrint_Api or PrnStart_Api sets the
            // flag.
            startPrintFlag = false;
        }

    }

    synchronized  int sendRealData(byte[] data, int len)
    {
        // Any nonzero result marks the printer busy, making PrnStatus_Api return 0xAA and stopping
        // the reader from sending; a later zero result clears it. Being synchronized, writes from
        // the reader and callers do not overlap here.
        int ret = mComm.commWrite(data, len, 500);
        if(ret != 0)
        {
            statue_is_busy = 1;
        }
        else {
            statue_is_busy = 0;
        }
        return ret;
    }
    /**
     *  将命令加入发送队列
     */
    int sendMemData(byte[] data, int len)
    {
        int nRet = -1;
        // Copies the first len bytes, so callers may reuse or change their buffer afterwards, as
        // the barcode and QR methods do; null data or len 0 returns -1 with nothing queued.
        byte[] tmp = subBytes(data, 0, len);
        if(tmp != null)
        {
            mMemLinked.offer(tmp);
            nRet = 0;
        }
        return  nRet;
    }
    public int printQueryStatus_Api()
    {
        return PrnStatus_Api();
    }
    public int printPaperFeed_Api(int row)
    {
        // PrnStep_Api returns 0 on success, which is mapped to 1 here.
        int ret = PrnStep_Api(row);
        if(ret == 0)
        {
            ret = 1;
        }
        return ret;
    }
    public void printSetBlodText_Api(boolean isBold)
    {
        isBolds = isBold;
        byte[] cmd = new byte[3];
        cmd[0] = 0x1b;
        cmd[1] = 0x45;
        if(isBolds)
            cmd[2] = 0x01;
        else
            cmd[2] = 0x00;
        sendMemData(cmd, 3);
    }

    public void printSetLineThrough_Api(boolean enable)
    {
        // The cached flag also makes later PrnFontSet_Api calls set bit 0x80 in two of its
        // commands.
        lineThrough = enable;
        byte[] cmd = new byte[3];
        cmd[0] = 0x1b;
        cmd[1] = 0x2d;
        if(enable) {
            cmd[2] = 0x01;
        }
        else {
            cmd[2] = 0x00;
        }
        sendMemData(cmd, 3);

        // Reusing cmd for the second command is fine because the first was queued as a copy.
        cmd[0] = 0x1c;
        cmd[1] = 0x2d;
        if(enable) {
            cmd[2] = 0x2;
        }
        else {
            cmd[2] = 0x00;
        }
        sendMemData(cmd, 3);
    }
    public void printSetAlign_Api(int align)
    {
        // Out-of-range values fall back to 0; nothing is queued when the value matches the cached
        // alain, and as alain starts at 0, a first request for 0 queues nothing.
        if((align < 0x00)||(align > 0x02))
            align = 0x00;
        if(alain != align)
        {
            alain = align;
            printSetAlign(align);
        }
    }

    private void printSetAlign(int align)
    {
        byte[] cmd = {};
        sendMemData(cmd, 3);
    }
    public void printSetGray_Api(int value)
    {
        PrnSetGray_Api(value);
    }
    public void printSetItalic_Api(float angle)
    {
    }
    public void printSetInvert_Api(boolean isInvert)
    {
        byte[] cmd = new byte[3];
        cmd[0] = 0x1d;
        cmd[1] = 0x42;
        if(isInvert)
            cmd[2] = 0x01;
        else
            cmd[2] = 0x00;
        sendMemData(cmd, 3);
        // The cached value decides inversion for printAddImage_Api and PrnLogo_Api(Bitmap).
        this.isInvert = isInvert;
    }
    public void printAddText_Api(int fontSize, int align, String text)
    {
        // Out-of-range sizes become 1. Size 0 maps to 16x16 style 0, 1 to 24x24 style 0, 2 to
        // 16x16 style 0xff; font commands are queued only when the size differs from the cached
        // one, which is -1 after construction or PrnClrBuff_Api, so the first call always sends
        // them.
        if((fontSize < 0)||(fontSize > 2))
            fontSize = 1;
        if(fontSize != this.fontSize)
        {
            int width = 24;
            int height = width;
            int style = 0;
            if(fontSize == 0)
            {
                width = 16;
                height = width;
                style = 0x00;
            }
            else if(fontSize == 2)
            {
                width = 16;
                height = 16;
                style = 0xff;
            }
            this.fontSize = fontSize;
            PrnFontSet_Api(width, height, style);
        }
        // Alignment is queued after the font so both precede the text.
        printSetAlign_Api(align);
        try {
            setPrintingStatue(1);
            byte[] data = text.getBytes("");
            int nRet = sendMemData(data, data.length);
            // isNeedLn records whether the text ended without a newline, for PrnMemData before the
            // next barcode, QR code or start.
            if(nRet == 0) {
                if (data[data.length - 1] == '\n')
                    isNeedLn = false;
                else
                    isNeedLn = true;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    public void printAddBarCode_Api(int align, int width, int height, boolean isShowHr, String data, String type)
    {
        setPrintingStatue(1);
        // PrnMemData runs before the barcode commands so a pending line from earlier text is
        // handled first.
        PrnMemData();
        printSetAlign_Api(align);
        byte[] cmd = new byte[256];
        cmd[0] = 0x1d;
        cmd[1] = 0x68;
        // Height and width are written as two little-endian bytes; 300 gives 0x2C then 0x01.
        cmd[2] = (byte)(height & 0xff);
        cmd[3] = (byte)(height / 256 & 0xff);
        sendMemData(cmd, 4);

        cmd[0] = 0x1d;
        cmd[1] = 0x77;
        cmd[2] = (byte)(width & 0xff);
        cmd[3] = (byte)(width / 256 & 0xff);
        sendMemData(cmd, 4);

        cmd[0] = 0x1d;
        cmd[1] = 0x6b;
        String title = type;
        // A null type means CODE_128, and any name not matched below selects 0x49.
        if(title == null)
        {
            title = "CODE_128";
        }
        if(title.contentEquals(""))
        {
            cmd[2] = 0x41;
        }
        else if(title.contentEquals(""))
        {
            cmd[2] = 0x42;
        }
        else if(title.contentEquals(""))
        {
            cmd[2] = 0x43;
        }
        else if(title.contentEquals(""))
        {
            cmd[2] = 0x44;
        }
        else if(title.contentEquals("CODE_39"))
        {
            cmd[2] = 0x45;
        }
        else if(title.contentEquals(""))
        {
            cmd[2] = 0x46;
        }
        else if(title.contentEquals("CODABAR"))
        {
            cmd[2] = 0x47;
        }
        else if(title.contentEquals("CODE_93"))
        {
            cmd[2] = 0x48;
        }
        else
        {
            cmd[2] = 0x49;
        }
        // The length byte counts characters and the bytes are copied to offset 4, so the data must
        // fit the 256-byte buffer after the 4-byte header.
        cmd[3] = (byte)data.length();//长度
        byte[] tmp = data.getBytes();
        System.arraycopy(tmp, 0, cmd, 4, data.length());//数据
        sendMemData(cmd, data.length() + 4);
    }
    public void printAddBarCode_Api(int align, int width, int height, boolean isShowHr, String data)
    {
        printAddBarCode_Api(align, width, height, isShowHr, data, "CODE_128");
    }
    public void printAddQrCode_Api(int align, int size, String data)
    {
        setPrintingStatue(1);
        PrnMemData();
        printSetAlign_Api(align);
        byte[] tmp = null;
        byte[] cmd = new byte[1024];
        cmd[0] = 0x1d;
        cmd[1] = 0x68;
        // One size value goes into both the height and the width command.
        cmd[2] = (byte)(size & 0xff);
        cmd[3] = (byte)(size / 256 & 0xff);
        sendMemData(cmd, 4);

        cmd[0] = 0x1d;
        cmd[1] = 0x77;
        cmd[2] = (byte)(size & 0xff);
        cmd[3] = (byte)(size / 256 & 0xff);
        sendMemData(cmd, 4);

        cmd[0] = 0x1d;
        cmd[1] = 0x28;
        cmd[2] = 0x6b;
        int nLen = 0;
        try {
            tmp = data.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // If encoding fails, only the two size commands have been queued.
        if(tmp == null)
        {
            return;
        }
        // The two-byte length counts three function bytes plus the UTF-8 payload; "HELLO" gives
        // nLen 8, so cmd[3] is 8 and cmd[4] is 0. The payload must leave room in the 1024-byte
        // buffer.
        nLen = 3 + tmp.length;
        cmd[3] = (byte)(nLen % 256);
        cmd[4] = (byte)(nLen / 256);
        cmd[5] = 0x31;
        cmd[6] = 0x50;
        cmd[7] = 0x30;
        System.arraycopy(tmp, 0, cmd, 8, tmp.length);
        sendMemData(cmd, nLen+ 8);

        cmd[0] = 0x1d;
        cmd[1] = 0x28;
        cmd[2] = 0x6b;
        cmd[3] = 0x03;
        cmd[4] = 0x00;
        cmd[5] = 0x31;
        cmd[6] = 0x51;
        cmd[7] = 0x30;
        sendMemData(cmd, 8);

    }

    public void printAddImage_Api(int left, int width, int height, byte[] pixel)
    {
        PrnLeftIndSet_Api((short) left);
        // The pixel array is read as ARGB_8888, four bytes per pixel, so it must hold at least
        // width*height*4 bytes.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(pixel));
        if(bitmap != null)
        {
            PrnLogo(bitmap, isInvert?1:0);
        }
    }
    public void printFeedLine_Api(int line)
    {
        // Non-positive counts queue nothing; otherwise that many 0x0a bytes go through PrnStr_Api,
        // which adds no newline since the string already ends with one.
        if(line <= 0)
            return;
        byte[] feed = new byte[line];
        for(int i = 0 ;i < line; i++)
        {
            feed[i] = 0x0a;
        }
        PrnStr_Api(feed);
    }

    public void printStartPrint_Api()
    {
        logI("开始打印不清缓存");
        // Unlike PrnStart_Api, this sends the clear command with flag 0, sets startPrintFlag
        // without waiting, and returns no status.
        PrnMemData();
        if(isSupportMemPrint)
        {
            cleanBuf(false);
            startPrintFlag = true;
        }
    }

    public void setContext(Context context)
    {}
    public int printSetTextSize_Api(int fontSize)
    {
        return 0;
    }


    public int GetLang_Api()
    {
        return 0;
    }
    /**
     *  设置字符集
     */
    public void SetLang_Api(int lang, int c)
    {

    }

    public int setFontName_Api(String fontName)
    {
        return 0;
    }
    public int GetPrintState()
    {
        return 0;
    }
    public int printGetTextSize_Api()
    {
        return 0;
    }
    public int printEnd_Api()
    {
        return 0;
    }

    /**
     * 获取打印机状态
     *   0x88 打印机在线 可以正常打印
     *
     *   0xA2告诉 调用者 正在连接热敏打印服
     *   0xaa 告诉 调用者 正在打印，缓冲区已满。
     *
     */
    int statue_no_paper = 0;
    int statue_hot_error = 0;
    int statue_hot_value = 0;
    int statue_printing = 0;
    int statue_is_connected = 0;
    int statue_is_busy = 0;
    /**
     * Checks in priority order: not connected 0xA2, busy 0xAA, no paper 2, heat error 3, otherwise
     * 0x88; a connected printer with no paper and a heat error returns 2.
     */
    public int PrnStatus_Api()
    {
      if(statue_is_connected == 0)
      {
          return 0xA2;
      }
      if(statue_is_busy == 1)
      {
          return 0xAA;
      }
      if(statue_no_paper == 1)
      {
          return 2;
      }
      if(statue_hot_error == 1)
      {
          return 3;
      }
      return 0x88;
    }

    public int PrnCheckPrnData_Api()
    {
        return 0;
    }
    public void PrnClrBuff_Api()
    {
        // The queue is cleared before printInitCmd, which in queue mode also clears
        // startPrintFlag, so no leftover data is sent; fontSize -1 forces the next
        // printAddText_Api to resend its font.
        mMemLinked.clear();
        printInitCmd();
        lineThrough = false;
        isNeedLn = false;
        leftInd = 0;
        alain = 0;
        isInvert = false;
        fontSize = -1;
        // The default 24x24 font is queued so the next job starts from it.
        PrnFontSet_Api(24,24,0);
        PrnSetGray_Api(7);
    }
    /**
     * 设置左间距
     * indent：绘图起始像素位置
     */
    public void PrnLeftIndSet_Api(short indent)
    {
        byte[] cmd = new byte[4];
        // Indent as two little-endian bytes; 300 gives 0x2C and 0x01.
        cmd[0] = 0x1d; cmd[1] = 0x4c; cmd[2] = (byte)(indent % 256); cmd[3] = (byte)(indent / 256);
        sendMemData(cmd, 4);
    }

    /**
     * 设置行间距
     * lineSpace：行间距
     * rightSpace:字间距
     */
    public void PrnLineSpaceSet_Api(short lineSpace, int rightSpace)
    {
        byte[] cmd = new byte[4];
        // Only the low byte of lineSpace is sent; rightSpace goes into two separate commands as
        // its low byte.
        cmd[0] = 0x1b; cmd[1] = 0x33; cmd[2] = (byte)(lineSpace % 256);
        sendMemData(cmd, 3);
        cmd[0] = 0x1b; cmd[1] = 0x20; cmd[2] = (byte)(rightSpace % 256);
        sendMemData(cmd, 3);
        cmd[0] = 0x1c; cmd[1] = 0x53; cmd[2] = 0x00; cmd[3] = (byte)rightSpace;
        sendMemData(cmd, 4);
    }

    /**
     * 设置打印速度
     */
    public void PrnSpeedSet_Api(int speed)
    {
        byte[] cmd = new byte[4];
        // Only the low 8 bits of speed are sent; the fourth array byte is not.
        cmd[0] = 0x1c; cmd[1] = 0x5f; cmd[2] = (byte)(speed);
        sendMemData(cmd, 3);
    }
    /***
     * 设置打印灰度级
     */
    public int PrnSetGray_Api(int grayLevel)
    {
        // Does nothing and returns 0, so no gray level reaches the printer.
        return 0;
    }
    /**
     * 简单的设置打印字体,需要打印文本之前可以调用
     */
    public void PrnFontSet_Api(int fontWidth, int fontHeight, int style)
    {
        byte[] cmd = new byte[16];
        // Mode byte: width 16 sets 0x01, style bit 1 adds 0x20, style bit 2 adds 0x10 and
        // line-through adds 0x80. For size 2 (16x16, style 0xff) this gives 0x31, the second
        // command 0x0C and the third 0x03.
        cmd[0] = 0x1b; cmd[1] = 0x21; if(fontWidth != 16) cmd[2] = 0x00; else cmd[2] = 0x01;
        if((style&1) != 0) cmd[2] |= 0x20;
        if((style&2) != 0) cmd[2] |= 0x10;
        if(lineThrough) cmd[2] |= 0x80;
        sendMemData(cmd, 3);

        cmd[0] = 0x1c; cmd[1] = 0x21; cmd[2] = 0x00;
        if((style&0x10) != 0) cmd[2] |= 0x04;
        if((style&0x20) != 0 ) cmd[2] |= 0x08;
        if(lineThrough) cmd[2] |= 0x80;
        sendMemData(cmd, 3);

        cmd[0] = 0x1b; cmd[1] = 0x4d;
        if(fontHeight != 16)
            cmd[2] = 0x04;
        else
            cmd[2] = 0x03;
        sendMemData(cmd, 3);
    }
    /**
     * 字符串打印
     * 返回：0表示成功，返回2，表示数据为空，其它值表示失败
     */
    public int PrnStr_Api(String data)
    {
        byte[] cmd;
        int nRet = 2;
        try{
            // An empty string returns 2; a null string throws NullPointerException, which the
            // catch does not handle.
            if (data.length() == 0)
            {
                return nRet;
            }
            // A newline is appended when missing, so queued text from here always ends with one
            // and isNeedLn ends up false.
            if (data.charAt(data.length() - 1) != '\n')
            {
                data = data + "\n";
            }
            setPrintingStatue(1);

            cmd = data.getBytes("");
            nRet = sendMemData(cmd, cmd.length);
            if(nRet == 0) {
                if (cmd[cmd.length - 1] == '\n')
                    isNeedLn = false;
                else
                    isNeedLn = true;
            }
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        return nRet;
    }
    /***
     * 打印指令启动
     * 返回：0表示成功，其它值为打印机状态
     */
    public int PrnStart_Api()
    {
        logI("开始打印清缓存");
        PrnMemData();
        int nRet = 0;
        if(isSupportMemPrint)
        {
            // Sends the clear command with flag 1, then waits 400 ms so the reader can update
            // status before it is checked.
            cleanBuf(true);
            startPrintFlag = true;
        }
        sleepMs(400);
        nRet = printQueryStatus_Api();
        logI(String.format("", nRet));
        // Any status other than 0x88 discards the queued job, clears startPrintFlag and returns
        // that status, for example 2 with no paper.
        if(nRet != 0x88) {
            if(isSupportMemPrint)
            {
                mMemLinked.clear();
                startPrintFlag = false;
            }
            return nRet;
        }

        return 0;
    }
    private void PrnMemData()
    {
        // Nothing happens unless the last queued text lacked a trailing newline; isNeedLn is
        // cleared afterwards.
        if(!isNeedLn)
        {
            return;
        }
        byte[] data = {};
        sendMemData(data, 1);
        isNeedLn = false;
    }

    /**
     * BMP LOGO 打印，点阵打印
     * logoData[]：0字节-Width, 1字节-Height, 横向排列点阵，横向8点(字节)的倍数打印
     * mode: 0-不反转打印, 8-反转打印, 1/9-logoData为图片路径(9反转打印)
     * 返回：0表示成功，其它值表示失败
     */
    public int PrnLogo_Api(byte[] logoData, int mode)
    {
        // Null, empty or a zero first byte returns 1 before any mode is checked.
        if( (logoData == null) || (logoData.length == 0) || (logoData[0] == 0x00)) { return 1; }
        if(mode == 1 || mode ==9)
        {
            Bitmap bm = null;
            try {
                // The path is built from the bytes with the platform default charset.
                String path = new String(logoData); //路径转字符串
                File file = new File(path);
                if(!file.exists())
                {
                    return 1;
                }
                bm = BitmapFactory.decodeFile(path);
                if(bm == null)
                {
                    return 1;
                }
            } catch (Exception e) {
                return 1;
            }
            return PrnLogo(bm, mode == 9?1:0);
        }
        else if(mode == 0 || mode == 8)
        {
            int w, h, ret;
            try
            {
                // In raw modes byte 0 is the width in bytes and byte 1 the height in rows, with
                // dots from offset 2; w*h bytes must follow or the copy throws and 1 is returned.
                w = logoData[0]&0xff;
                h = logoData[1]&0xff;
                byte[] newData = logoData;
                int nLen = w * h;
                // Mode 8 inverts a copy, leaving the caller's array unchanged; each byte is
                // complemented, so 0xF0 becomes 0x0F.
                if(mode == 8)
                {
                    newData = new byte[logoData.length];
                    System.arraycopy(logoData, 0, newData, 0, newData.length);
                    for(int i = 0; i < nLen; i++)
                    {
                        newData[i+2] = (byte) ~newData[i+2];
                    }
                }
                ret = PrnLogo(w, h, newData, 2);
            }
            catch (Exception e)
            {
                return 1;
            }
            return ret;
        }

        // Any mode other than 0, 1, 8 or 9 returns 1.
        return 1;
    }
    /**
     * BMP LOGO 打印，点阵打印，按当前反显设置打印
     */
    public int PrnLogo_Api(Bitmap bmap)
    {
        return PrnLogo(bmap, isInvert?1:0);
    }

    /**
     * BMP LOGO 打印，点阵打印
     * mode: 0-不反转打印, 非0-反转打印
     * 返回：0
     */
    private int PrnLogo(Bitmap bmap, int mode)
    {
        int height = bmap.getHeight();
        int width = bmap.getWidth();
        bmap.setDensity(320);

        byte[] data;
        if(bmap.getConfig() == Bitmap.Config.ALPHA_8)
        {
            // For ALPHA_8 each byte is one pixel, and any nonzero alpha counts as a dot.
            int bytes = bmap.getByteCount();
            Log.e("", "ALPHA_8");
            ByteBuffer buf = ByteBuffer.allocate(bytes);
            bmap.copyPixelsToBuffer(buf);
            data = buf.array();
        }
        else
        {
            // Other configs go through GpUtils.bitmapToBWPix; the loop below reads one entry per
            // source pixel, row by row.
            data = GpUtils.bitmapToBWPix(bmap);
        }
        // Width rounds up to a whole byte: 13 becomes 16 with nRes 3.
        width = (width + 7)/8*8;
        int nRes = width - bmap.getWidth();
        byte[] bytes = new byte[width*height/8];
        for (int h=0; h<height; h++)
        {
            for (int w=0; w<width; w++)
            {
                int color;
                int index;
                if (w < width - nRes )
                {
                    // The stride is the unpadded width; nonzero low 24 bits mean a dot, flipped
                    // when mode is nonzero.
                    color = data[h*(width-nRes)+w]&0x00ffffff;
                    if(mode != 0)
                    {
                        if(color == 0)
                            color = 1;
                        else
                            color = 0;

                    }
                }
                else
                {
                    // 反转打印时，行尾补齐位也置为黑点
                    if (mode != 0)
                    {
                        // With inversion the pad bits become dots: nRes 3 ORs 0xff >> 5 = 0x07
                        // into the row's last byte, and break ends the row since only padding
                        // remains.
                        index = (h+1)*(width/8) - 1;
                        bytes[index] |= (byte) (0xff >> (8 - nRes));
                    }
                    break;
                }
                // The leftmost pixel is the high bit: in a 16-wide row, pixel 10 of row h sets
                // 0x20 in byte 1 + 2h.
                index = w / 8 + h * (width / 8);
                if(color != 0) {

                    bytes[index] |= (byte) (0x80 >> (w % 8));
                }
            }
        }
        // Width is passed in bytes, as the byte-array overload expects.
        PrnLogo(width/8, height, bytes, 0);
        return 0;
    }
    /**
     * logoData[]：横向排列点阵，横向8点(字节)的倍数打印
     * widthPixels:位图宽度(字节数)
     * heightPixels：位图高度(点数目)
     * dataOffSet:Data缓冲区偏移
     * 返回：0成功，失败返回非0
     */
    public int PrnLogo(int widthPixels, int heightPixels, byte[] logoData, int dataOffSet)
    {
        int ret = 1;

        if((widthPixels > 0)&&(heightPixels > 0))
        {
            setPrintingStatue(1);
            // Eight header bytes precede the dots; widthPixels 2 and heightPixels 30 give prtLen
            // 68 with bytes 4 to 7 set to 2, 0, 30, 0. logoData must hold widthPixels*heightPixels
            // bytes from dataOffSet.
            int prtLen = widthPixels * heightPixels + 8;
            byte[] logoPrt = new byte[prtLen];
            logoPrt[0] = 0x1d; logoPrt[1] = 0x76; logoPrt[2] = 0x30; logoPrt[3] = 0x00;
            logoPrt[4] = (byte) (widthPixels%256); logoPrt[5] = (byte) (widthPixels/256);
            logoPrt[6] = (byte) (heightPixels%256); logoPrt[7] = (byte) (heightPixels/256);

            System.arraycopy(logoData, dataOffSet, logoPrt, 8, widthPixels * heightPixels);
            ret = sendMemData(logoPrt, prtLen);
        }

        return ret;

    }


    public int PrnOpen_Api(String dev, Context context)
    {
        // dev and context are ignored; IComm.commOpen gets a null bundle.
        return commOpen(null);
    }
    public void PrnClose_Api()
    {
        commClose();
    }
    /**
     * 切纸
     */
    public void PrnCut_Api()
    {
        byte[] cut = {};
        sendMemData(cut, 3);
    }
    public int PrnStr_Api(byte [] data)
    {
        // Bytes become a String with the platform default charset before the newline check.
        return PrnStr_Api(new String(data));
    }
    public void PrnSetParams_Api(Bundle param) {

    }
    public Bundle PrnGetParams_Api(){
        return null;
    }

    public int PrnSetFont_Api(int fontWidth, int fontHeight){
        return 0;
    }

    public int PrnStep_Api(int stepLen){
        // Non-positive steps return 1; values above 255 clamp to 255, so 300 queues 0x1b 0x4a
        // 0xff.
        if(stepLen <= 0)
        {
            return 1;
        }
        int nRet = 0;
        byte[] data = {0x1b, 0x4a, 0};
        if(stepLen >= 0xff)
        {
            stepLen = 0xff;
        }
        data[2] = (byte)stepLen;
        nRet = sendMemData(data, 3);
        if(nRet != 0 )
        {
            return  1;
        }
        return 0;
    }

    public void PrnHTSet_Api(int height){}

    public int PrnSelectModule_Api(Bundle arg)
    {
        return commOpen(arg);
    }

    public void PrnReleaseModule_Api() {
        commClose();
    }

    public Bundle PrnGetModuleInfo_Api() {
        byte[] tmp = new byte[64];
        byte[] cmd = {};
        Bundle bundle = new Bundle();
        // Auto-status is turned off first so the reader stops reading and cannot consume the
        // replies read below; it is turned back on before returning.
        asbOper(false);
        mComm.commWrite(cmd, 3, 50);
        // Each query waits up to 2000 ms for up to 64 bytes, and a key is added only when
        // something was read.
        int nLen = mComm.commRead(tmp, 64, 2000);
        if(nLen > 0)
        {
            bundle.putString("module_hw_version", new String(tmp).substring(0, nLen));
        }
        cmd[2] = 0x42;
        mComm.commWrite(cmd, 3, 50);
        nLen = mComm.commRead(tmp, 64, 2000);
        if(nLen > 0)
        {
            bundle.putString("module_manufacturer", new String(tmp).substring(0, nLen));
        }
        cmd[2] = 0x43;
        mComm.commWrite(cmd, 3, 50);
        nLen = mComm.commRead(tmp, 64, 2000);
        if(nLen > 0)
        {
            bundle.putString("module_device_type", new String(tmp).substring(0, nLen));
        }
        asbOper(true);
        return bundle;
    }
    /**
     *   延时毫秒
     */
    void sleepMs(int nMs)
    {
        try {
            // Interruption is printed and swallowed, so the sleep may end early and the thread's
            // interrupt flag stays cleared.
            Thread.sleep(nMs);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    static void logI(String data)
    {
        if (!LOG_SWITCH) {
            return;
        }
        android.util.Log.i(TAG, data);
    }

    static void logE(String data)
    {
        if(!LOG_SWITCH)
        {
            return;
        }
        android.util.Log.e(TAG, data);
    }
    /**
     * 截取byte数组   不改变原数组
     *
     * @param b
     *            原数组
     * @param off
     *            偏差值（索引）
     * @param length
     *            长度
     * @return 截取后的数组
     */
    public static byte[] subBytes(byte[] b, int off, int length) {
        // Returns null for a null array or zero length; off+length must not exceed b.length, and a
        // negative length throws NegativeArraySizeException.
        if(b==null||length==0)return null;
        byte[] b1 = new byte[length];
        for(int i=off;i< off+length;i++){
            b1[i-off] = b[i];
        }
        return b1;
    }
}
