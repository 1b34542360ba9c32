/*
 * Drives a USB receipt printer through the PrinterAPI ESC/POS builder and exposes it as a
 * singleton IPrinter. On construction, a single-thread executor opens the USB device, retrying
 * every 500 ms. It then connects PrinterAPI to an adapter whose writes land in the mMemLinked byte
 * queue, and runs a loop that turns 4-byte status replies and 1-byte end replies into shared
 * status fields. Callers add text, codes and bitmaps, which are written at once or held in the
 * queue. PrnStart_Api flushes the queue, appends finish commands and polls PrnStatus_Api until the
 * end reply arrives. When isUseBmpPrint is set, formatting calls go to ImagePrint, which hands
 * raster data back through PrnLogo.
 */
package com.melmerio.appsdk.print;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.szsicod.print.escpos.PrinterAPI;
import com.szsicod.print.io.InterfaceAPI;
import com.szsicod.print.io.USBAPI;
import com.melmerio.appsdk.print.utils.GpUtils;
import com.melmerio.trans.api.SystemApi;
import com.melmerio.utils.ByteUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class A810Printer implements IPrinter {
	private static final  String TAG = "A810PrinterApi";

	/**
	 * Gates logI and logE; being static, it is shared by every instance.
	 */
	public static boolean LOG_SWITCH = true;

	private PrinterAPI mPrinter;
	private static A810Printer mInstance;
	private Context mContext;

	/**
	 * These flags hold raw masked bits, so any nonzero value means the condition is set; the
	 * reader thread overwrites them and PrnStatus_Api turns them into a code.
	 */
	int statue_byte1_head = 0;
	int statue_byte2_hard_error = 0;
	int statue_byte2_soft_error = 0;
	int statue_byte3_paper_error = 0;

	/*是否通过模仿bmp的方式来打印数据*/
	boolean isUseBmpPrint = false;

	/* 为true时数据先进入缓存队列，开始打印时再发送到打印机 */
	boolean supportMemLinkData = false;

	/**
	 * Becomes true after the first 4-byte reply; until then PrnStatus_Api reports 0xa2, and
	 * PrnClose_Api resets it.
	 */
	boolean isInit = false;

	/**
	 * Static item count that PrnStart_Api uses as a polling budget of 20 checks per item; reset
	 * after each start and by PrnClrBuff_Api.
	 */
	static int lineCount = 0;
	ImagePrint mImagePrint;
	boolean isInvert = false;

	/**
	 * Created without a capacity, so offer in sendMemData fails only once Integer.MAX_VALUE
	 * buffers are held.
	 */
	LinkedBlockingQueue<byte[]> mMemLinked = new LinkedBlockingQueue<byte[]>();

	/**
	 * One worker with an unbounded task queue runs tasks strictly in order: connectPrint queues
	 * readStatueThread behind itself, and a later connectPrint waits until the read loop exits on
	 * a closed device.
	 */
	private ExecutorService mSingleThreadExecutor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>() );

	enum FINISH_STATUE{
		NORMAL,
		PRINTING,
		FINISH
	};

	/**
	 * NORMAL after clearing, PRINTING while a flush waits, FINISH after the end reply; only
	 * PRINTING changes what PrnStatus_Api returns.
	 */
	FINISH_STATUE mFinishStatue = FINISH_STATUE.NORMAL;

	USBAPI mUsbComm ;

	/**
	 * The connection starts asynchronously, so the instance returns before the device is open, and
	 * status reads 0xa2 until the first reply.
	 */
	private A810Printer(Context context){
		if(mPrinter == null){
			mPrinter = PrinterAPI.getInstance();
		}

		mUsbComm = new USBAPI(context);

		mSingleThreadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				connectPrint();
			}
		});

		if(isUseBmpPrint){
			mImagePrint = new ImagePrint(new ImagePrint.IHardPrint() {
				@Override
				public void onPrintImageData(int w, int h, byte[] data) {
					PrnLogo(w,h,data,0);
				}
			}, 576);
		}

		setContext(context);
	}

	/**
	 * Only the first caller's context is used; later calls return the same instance and ignore
	 * their argument.
	 */
	public static synchronized A810Printer newInstance(Context context){
		if(mInstance == null){
			mInstance = new A810Printer(context);
		}
		return mInstance;
	}


	/**
	 * This loop is the only reader of USB input; the PrinterAPI adapter refuses reads, so replies
	 * are never split between two readers.
	 */
	void readStatueThread(){
		logE("RUN read thread");
		byte[] recv = new byte[16];
		while(true){
			// The 200 ms timeout lets the loop notice a closed device instead of blocking forever.
			int len = mUsbComm.readBuffer(recv, 0 , recv.length, 200);
			if(len <= 0){
				// 尝试判断是否断开连接
				if(!mUsbComm.isOpen()){
					logE("STOP read thread");
					break;
				}
				continue;
			}else{
				logI("readBuffer Ret=" + len);
			}
			// The first 4-byte reply answers the real-time request sent by connectPrint; only
			// after it is parsed is ASB enabled and isInit set, so every later 4-byte reply is
			// decoded as an ASB frame.
			if(len == 4){
				if(!isInit){
					setRealStatue(recv);
					sendASBCmd();
					isInit = true;
					continue;
				}

				setASBStatue(recv);
				continue;
			}

			// A single byte is taken as the reply to the queued finish commands, ending the
			// PRINTING state that PrnStart_Api polls; other lengths are ignored.
			if(len == 1){
				Log.e(TAG,String.format("recv print end code :%02x", recv[0]));
				setPrintFinishStatue(FINISH_STATUE.FINISH);
				continue;
			}
		}
	}

	void connectPrint(){
		logI("开始连接打印机");
		// Retries without limit, holding the executor's only thread until the device opens.
		while(true) {
			mUsbComm.openDevice();
			if (mUsbComm.isOpen()){
				break;
			}
			SystemApi.Delay_Api(500);
		}

		logI("连接打印机成功");
		logI("正在初始化打印机");

		// Every PrinterAPI command is written through this adapter, so it goes to sendMemData
		// rather than straight to USB.
		mPrinter.connect(new InterfaceAPI() {
			@Override
			public int openDevice() {
				//do nothing
				return 0;
			}

			@Override
			public int writeBuffer(byte[] buf, int offset, int len, int timeout) {
				// 数据走缓存
				return sendMemData(buf,offset,len);
			}

			@Override
			public int readBuffer(byte[] buf, int offset, int len, int timeout) {
				// 状态由读取线程刷新
				logE("error, can't read from this");
				return 0;
			}

			@Override
			public void clear() {
				// do nothing
			}

			@Override
			public int closeDevice() {
				//do nothing
				return 0;
			}

			@Override
			public Boolean isOpen() {
				return mUsbComm.isOpen();
			}
		});

		// Runs only after this method returns, because the executor has a single thread.
		mSingleThreadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				readStatueThread();
			}
		});

		sendInitCmd();
		sendRealStatueCmd();

		// Drops buffers queued while disconnected; the init and status requests above bypass the
		// queue through sendRealData.
		mMemLinked.clear();
		return;
	}

	/**
	 * Writes straight to USB with a 500 ms timeout. On a negative result it closes the device,
	 * letting the read loop end, and schedules a new connectPrint; the raw write result is
	 * returned either way.
	 */
	int sendRealData(byte[] data, int len ){
		int ret = mUsbComm.writeBuffer(data, 0 , len, 500);
		if(ret < 0){
			PrnClose_Api();
			PrnOpen_Api("", mContext);
		}
		return ret;
	}

	int sendMemData(byte[] data,int len){
		return sendMemData(data,0,len);
	}

	/**
	 * A copy of the slice is always queued first. In non-caching mode the copy is then written at
	 * once, but only while PrnStatus_Api reports 136 (idle, no error); otherwise -1 is returned
	 * and the copy stays queued.
	 */
	int sendMemData(byte[] data,int ofs,int len){
		byte[] send = new byte[len];
		System.arraycopy(data,ofs,send,0,len);
		if(!mMemLinked.offer(send)){
			return -1;
		}
		if(!supportMemLinkData){
			// 如果不允许缓存，直接判断是否可以写入
			int status = PrnStatus_Api();
			if(status != 136){
				return -1;
			}
			len = sendRealData(send,send.length);
		}
		return len;
	}

	void printStatue(){
		if(statue_byte1_head != 0){
			logE("打开机头抬杠");
		}

		if(statue_byte2_hard_error != 0){
			logE("");
		}

		if(statue_byte2_soft_error != 0){
			if(statue_byte1_head == 0){
				logE("");
			}
		}

		if(statue_byte3_paper_error != 0){
			logE("");
		}
	}


	/**
	 * Real-time reply: bit 0x20 of byte 1, bits 0x20 and 0x40 of byte 2, and mask 0x60 of byte 3;
	 * byte 0 is only logged.
	 */
	void setRealStatue(byte[] real){
		logI(String.format("Real:%02x %02x %02x %02x", real[0], real[1], real[2], real[3]));
		statue_byte1_head = real[1] & 0x20;
		statue_byte2_hard_error = real[2] & 0x20;
		statue_byte2_soft_error = real[2] & 0x40;
		statue_byte3_paper_error = real[3] & 0x60;

		printStatue();
	}

	/**
	 * ASB frames are read from bytes 0 to 2, one position earlier than the real-time reply, and
	 * the paper flag uses mask 0x0c.
	 */
	void setASBStatue(byte[] asb){
		Log.i(TAG, String.format("", asb[0], asb[1], asb[2], asb[3]));
		statue_byte1_head = asb[0] & 0x20;
		statue_byte2_hard_error = asb[1] & 0x20;
		statue_byte2_soft_error = asb[1] & 0x40;
		statue_byte3_paper_error = asb[2] & 0x0c;

		printStatue();
	}

	/**
	 * Synchronized because both the reader thread and caller threads set it.
	 */
	synchronized void setPrintFinishStatue(FINISH_STATUE status){
		mFinishStatue = status;
	}

	void sendInitCmd(){
		sendRealData(new byte[]{},2);
	}

	void sendASBCmd(){
		sendRealData(new byte[]{},3);
	}

	void sendRealStatueCmd(){
		sendRealData(new byte[]{},12);
	}

	/**
	 * Queued rather than sent, so it follows the job's data; sendMemDataToPrint adds five.
	 */
	void addFinishCmd(){
		sendMemData(new byte[]{},3);
	}


	/**
	 * Maps idle 136 to 0 (success) and passes every other code through, e.g. 0x02 stays 2.
	 */
	int switchPrnStatus(int srcStatus){
		if(srcStatus != 136){
			return srcStatus;
		}
		return 0;
	}

	/**
	 * Returns the status code when not idle, 9 when nothing is queued, 8 on a short cached write,
	 * else 0.
	 */
	int sendMemDataToPrint(){
		int ret = switchPrnStatus(PrnStatus_Api());
		if(ret != 0){
			return ret;
		}
		if(mMemLinked.size() == 0){
			return 9;
		}
		// The finish commands are added before PRINTING is set: in non-caching mode sendMemData
		// writes only at status 136, and PRINTING would turn that into 0x14.
		for(int i = 0; i < 5; i++){
			logE("addFinishCmd " + (i+1));
			addFinishCmd();
		}

		setPrintFinishStatue(FINISH_STATUE.PRINTING);
		logE("start to send mem data to print");
		byte[] data = mMemLinked.poll();

		// In non-caching mode each buffer was written when queued, so this only drains the queue;
		// in caching mode the first short write stops with 8 and leaves the rest queued.
		while(data != null){
			// 有缓存有按缓存逻辑走
			int test;
			if(supportMemLinkData){
				test = sendRealData(data, data.length);
				if(test != data.length){
					ret = 8;
					break;
				}
			}
			ret = 0;
			data = mMemLinked.poll();
		}

		logE("send mem data end result=" + ret);

		return ret;
	}

	@Override
	public void setContext(Context context) {
		mContext = context;
	}

	@Override
	public int printQueryStatus_Api() {
		return PrnStatus_Api();
	}

	@Override
	public int printPaperFeed_Api(int lines) {
		if(isUseBmpPrint){
			mImagePrint.printPaperFeed_Api(lines);
		}else{
			// Capped at 255, so 300 feeds 255; the method always returns 1.
			lines = lines > 255 ? 255: lines;
			mPrinter.printAndFeedPaper(lines);
		}
		return 1;
	}

	@Override
	public int printSetTextSize_Api(int textSize) {
		if(isUseBmpPrint){
			return mImagePrint.printSetTextSize_Api(textSize);
		}

		int rslt = -1;
		if(textSize < 0) {
			return -1;
		}
		if (textSize > 7) {
			// Values above 7 count as point sizes. 24 gives 24/18 = 1, 40 gives 2, and 8 to 18
			// give 1. 144 gives 8, which falls outside 0..7 and returns -1.
			textSize = textSize > 18 ? textSize / 18 : 1;
		}
		if (textSize >= 0 && textSize <= 7) {
			mPrinter.setCharSize(textSize, textSize);
			rslt = 1;
		} else {
			logE("文字字体大小不合法");
		}
		return rslt;
	}

	@Override
	public void printSetBlodText_Api(boolean isBlod) {
		if(isUseBmpPrint){
			mImagePrint.printSetBlodText_Api(isBlod);
		}else{
			byte[] cmm = new byte[3];
			cmm[0] = 0x1B;
			cmm[1] = 0x2d;
			if(isBlod){
				cmm[2] = 0x00;
				mPrinter.setEmphasizedMode(0x01);
			}else{
				cmm[2] = 0x01;
				mPrinter.setEmphasizedMode(0x00);
			}
		}
	}

	@Override
	public int printGetTextSize_Api() {
		if(isUseBmpPrint){
			return mImagePrint.printGetTextSize_Api();
		}

		// Fixed value in direct mode, whatever printSetTextSize_Api set.
		return 24;
	}

	@Override
	public void printSetLineThrough_Api(boolean thenspace) {
		if(isUseBmpPrint){
			mImagePrint.printSetLineThrough_Api(thenspace);
		}else{
			if(thenspace){
				mPrinter.setEnableUnderLine(1);
			}else{
				mPrinter.setEnableUnderLine(0);
			}
		}
	}

	@Override
	public void printSetItalic_Api(float t) {
		if(isUseBmpPrint){
			mImagePrint.printSetItalic_Api(t);
		}
	}

	@Override
	public void printSetAlign_Api(int align) {
		mPrinter.setAlignMode(align);
	}

	@Override
	public void printSetGray_Api(int Gray) {
		PrnSetGray_Api(Gray);
	}

	@Override
	public void printSetInvert_Api(boolean Invert) {
		if(isUseBmpPrint){
			mImagePrint.printSetInvert_Api(Invert);
		}
	}

	@Override
	public void printAddText_Api(int fontSize, int align, String content) {
		if(isUseBmpPrint){
			mImagePrint.printSetTextSize_Api(fontSize);

			printSetAlign_Api(align);

			PrnStr_Api(content);
		}else{
			printSetTextSize_Api(fontSize);
			mPrinter.setAlignMode(align);
			if (content != null) {
				try {
					mPrinter.printString(content, "",true);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				logE("字符串内容为空");
			}
		}
	}

	@Override
	public void printAddBarCode_Api(int type, int width, int height, boolean isHriFontShow, String content, String data) {
		// Each element adds to the polling budget of PrnStart_Api; a QR code adds two.
		lineCount ++ ;

		// type 为对齐方式
		printSetAlign_Api(type);
		// A height of 0 selects 162; values over 255 are capped.
		height =  height == 0 ? 162 : height;
		height = height > 255 ? 255 : height;
		try {
			mPrinter.sendOrder(new byte[]{});
			mPrinter.setBarCodeHeight(height);
			mPrinter.setBarCodeWidth(width);

			if (isHriFontShow){
				mPrinter.sendOrder(new byte[]{});
			}else{
				mPrinter.sendOrder(new byte[]{});
			}

			mPrinter.printBarCode(0x49, content.length(), content);
		}catch (UnsupportedEncodingException e){
			e.printStackTrace();
		}
	}

	@Override
	public void printAddBarCode_Api(int type, int width, int height, boolean isHriFontShow, String content) {
		printAddBarCode_Api(type,width,height,isHriFontShow,content, "");
	}

	@Override
	public void printAddQrCode_Api(int type, int sizeLev, String content) {
		lineCount += 2;
		printSetAlign_Api(type);
		mPrinter.printQRCode(content,6,false);
	}

	@Override
	public void printAddImage_Api(int left, int width, int height, byte[] image) {
		lineCount ++;
		PrnLeftIndSet_Api((short) left);
		// image must hold width*height ARGB_8888 pixels of 4 bytes each; copyPixelsFromBuffer
		// throws if it is shorter.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(image));
		if(bitmap != null) {
			PrnLogo(bitmap, isInvert ? 1 : 0);
		}
	}

	@Override
	public void printFeedLine_Api(int lineSpace) {
		if(isUseBmpPrint){
			mImagePrint.printFeedLine_Api(lineSpace);
		}else{
			if(lineSpace < 0){
				// Negative spacing falls back to 100; values over 255 are then capped.
				lineSpace = 100;
			}
			lineSpace = lineSpace > 255 ? 255 : lineSpace;
			mPrinter.printAndFeedPaper(lineSpace);
		}
	}

	@Override
	public void printStartPrint_Api() {
		// The result is discarded; PrnStart_Api returns it and also waits for completion.
		sendMemDataToPrint();
	}

	@Override
	public int printEnd_Api() {
		return 0;
	}

	@Override
	public int GetPrintState() {
		return 0;
	}

	@Override
	public int PrnSelectModule_Api(Bundle bParam) {
		return 0;
	}

	@Override
	public Bundle PrnGetModuleInfo_Api() {
		return null;
	}

	@Override
	public void PrnSetParams_Api(Bundle bParam) {

	}

	@Override
	public Bundle PrnGetParams_Api() {
		return null;
	}

	@Override
	public int PrnStep_Api(int Step) {
		if(isUseBmpPrint){
			return mImagePrint.PrnStep_Api(Step);
		}else{
			return printPaperFeed_Api(Step);
		}
	}

	@Override
	public int PrnStatus_Api() {
		int ret;
		// Checks run in order and the first match wins. A set head flag together with a soft error
		// skips 0x03 and reports 0xff.
		if(!isInit){
			return 0xa2;
		}

		printStatue();
		if(statue_byte3_paper_error != 0){
			ret = 0x02;
		}else if((statue_byte2_soft_error!=0 && statue_byte1_head == 0)){
			ret =  0x03;
		}else if(statue_byte1_head != 0 || statue_byte2_hard_error!=0){
			ret = 0xff;
		}else{
			ret = 0x88;
			// Idle 0x88 (136) becomes 0x14 (20) while a flush waits for the end reply;
			// PrnStart_Api polls for exactly 20.
			if(mFinishStatue == FINISH_STATUE.PRINTING){
				ret = 0x14;
			}
		}

		return ret;
	}

	@Override
	public int PrnCheckPrnData_Api() {
		return 0;
	}

	@Override
	public void PrnClrBuff_Api() {
		// Resets job state and sends init and ASB enable again so status keeps arriving, then
		// restores font 24.
		lineCount = 0;
		sendInitCmd();
		sendASBCmd();
		mMemLinked.clear();
		setPrintFinishStatue(FINISH_STATUE.NORMAL);
		if(isUseBmpPrint){
			mImagePrint.PrnClrBuff_Api();
		}
		PrnFontSet_Api(24,24,0);
	}

	@Override
	public void PrnLineSpaceSet_Api(short LineSpace, int Space) {
		if(isUseBmpPrint){
			mImagePrint.PrnLineSpaceSet_Api(LineSpace, Space);
		}else{
			if(LineSpace > 127){
				LineSpace = 127;
			}
			if(Space > 127){
				Space = 127;
			}
			// Doubled after capping at 127, so 30 gives 60 and 200 gives 254; a Space of 0 leaves
			// character spacing unchanged.
			mPrinter.setLineSpace(LineSpace * 2);
			if(Space != 0){
				mPrinter.setCharRightSpace(Space);
			}
		}
	}

	@Override
	public void PrnLeftIndSet_Api(short Start) { }

	@Override
	public void PrnSpeedSet_Api(int Speed) { }

	@Override
	public int PrnSetGray_Api(int Gray) {
		// 设置灰度命令
		// hex 1D 28 42 02 00 01 F3=very light
		// hex 1D 28 42 02 00 01 FF=light
		// hex 1D 28 42 02 00 01 FB=medium
		// hex 1D 28 42 02 00 01 F7=dark

		byte[] cmd = new byte[7];
		cmd[0] =  0x1d;
		cmd[1] = 0x28;
		cmd[2] = 0x42;
		cmd[3] = 0x02;
		cmd[4] = 0x00;
		cmd[5] = 0x01;

		// Out-of-range input uses 4. Values 0-2 select F3, 3-5 FF, 6-7 FB and 8-10 F7.
		if(Gray < 0 || Gray > 10){
			Gray = 4;
		}

		if(Gray < 3){
			cmd[6] = (byte)0xf3;
		}else if(Gray < 6){
			cmd[6] = (byte)0xFF;
		}else if(Gray < 8){
			cmd[6] = (byte)0xFB;
		}else if(Gray <= 10){
			cmd[6] = (byte)0xF7;
		}

		sendRealData(cmd, cmd.length);
		sendRealData(new byte[]{}, 0);
		// After a 1.3 s wait the device is reopened asynchronously, so status reads 0xa2 until the
		// new first reply.
		SystemApi.Delay_Api(1300);
		PrnClose_Api();
		PrnOpen_Api("",mContext);
		return 0;
	}

	@Override
	public void SetLang_Api(int Lang, int Count) {
		if(isUseBmpPrint){
			mImagePrint.SetLang_Api(Lang, Count);
		}
	}

	@Override
	public int GetLang_Api() {
		if(isUseBmpPrint){
			return mImagePrint.GetLang_Api();
		}

		return 0;
	}

	@Override
	public int PrnSetFont_Api(int FontType, int Size) {
		if(isUseBmpPrint){
			return mImagePrint.PrnSetFont_Api(FontType, Size);
		}

		return 0;
	}

	@Override
	public void PrnFontSet_Api(int Ascii, int Locale, int Mode) {
		if(isUseBmpPrint){
			mImagePrint.PrnFontSet_Api(Ascii, Locale, Mode);
		}else{
			if(Locale == 12){
				mPrinter.sendOrder(new byte[]{});
			}else if(Locale == 24){
				mPrinter.setCharSize(1, 1);
			}else{
				mPrinter.sendOrder(new byte[]{});
			}

			if(Ascii == 16){
				mPrinter.sendOrder(new byte[]{});
			}else if(Ascii == 24){
				mPrinter.setCharSize(1, 1);
			}else if(Ascii == 12){
				mPrinter.sendOrder(new byte[]{});
			}else{
				mPrinter.sendOrder(new byte[]{});
			}

			// bit0 为横向放大，bit1 为纵向放大
			byte mode = (byte) Mode;
			int widthScale = mode & 1;
			int heightScale = mode >> 1 & 1;
			mPrinter.setCharSize(widthScale, heightScale);

			if(Ascii == 16){
				mPrinter.sendOrder(new byte[]{});
			}
		}
	}

	@Override
	public void PrnHTSet_Api(int Size) {
		if(isUseBmpPrint){
			mImagePrint.PrnHTSet_Api(Size);
		}
	}

	@Override
	public int PrnOpen_Api(String port, Context context) {
		// Returns 0 at once; for a closed device it only schedules connectPrint, which finishes
		// later.
		if(mUsbComm.isOpen()){
			return 0;
		}
		// Needed after PrnReleaseModule_Api shuts the executor down; otherwise execute would be
		// rejected.
		if(mSingleThreadExecutor.isShutdown()){
			mSingleThreadExecutor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>() );
		}
		mSingleThreadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				connectPrint();
			}
		});
		return 0;
	}

	@Override
	public void PrnClose_Api() {
		logE("call PrnClose_Api");
		if(mUsbComm.isOpen()){
			mUsbComm.closeDevice();
		}
		// Status reports 0xa2 until the next connection's first reply; the read loop ends once it
		// sees the device closed.
		isInit = false;
	}

	@Override
	public void PrnCut_Api() {
		mPrinter.fullCut();
	}

	@Override
	public int PrnStr_Api(byte[] textContent) {
		// 判断字符串长度
		byte[] tmp = ByteUtils.subBytes(textContent,0,ByteUtils.strlen(textContent));
		return PrnStr_Api(new String(tmp));
	}

	@Override
	public int PrnStr_Api(String textContent) {
		lineCount ++ ;
		if(isUseBmpPrint){
			return mImagePrint.PrnAddStr_Api(textContent, true);
		}

		// Returns 0 once printString runs, even if it threw UnsupportedEncodingException, and 1
		// for null text.
		int rslt = 1;
		if (textContent != null) {
			try {
				mPrinter.printString(textContent, "",true);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			rslt = 0;
		} else {
			logE("字符串内容为空");
		}
		return rslt;
	}

	@Override
	public int PrnStart_Api() {
		// 返回值0：打印成功
		//     非0：打印失败
		int ret = sendMemDataToPrint();
		if(ret != 0){
			return ret;
		}

		Log.d(TAG, "查询是否打印完成");
		// Up to lineCount*20 polls at 10 ms each, so 5 items wait about 1 s at most; any status
		// other than 20 ends the loop.
		for(int i = 0; i <lineCount * 20; i++){
			ret = PrnStatus_Api();
			if(ret == 20){
				SystemApi.Delay_Api(10);
				continue;
			}
			break;
		}
		// A status still at 20 after the budget counts as 136, and so as 0; with lineCount 0 the
		// loop never runs and ret stays 0.
		ret = switchPrnStatus(ret == 20 ? 136:ret);
		lineCount = 0;
		Log.i(TAG, String.format("", ret));
		return ret;
	}

	@Override
	public int PrnLogo_Api(byte[] bitmapPath, int align) {
		int ret = 1;
		lineCount ++;
		// lineCount rises even when this returns 1 early.
		if (bitmapPath == null || bitmapPath.length == 0 || bitmapPath[0] == 0){
			return ret;
		}

		// Modes 1 and 9 treat the bytes as a file path, with 9 printing inverted. Modes 0 and 8
		// treat them as raw raster: byte 0 is the width in bytes, byte 1 the height, and pixels
		// start at offset 2.
		if (align == 1 || align == 9) {
			Bitmap bitmap;
			try {
				String path = new String(bitmapPath);
				File file = new File(path);
				if (!file.exists()) {
					return ret;
				}
				bitmap = BitmapFactory.decodeFile(path);
				if (bitmap == null) {
					return ret;
				}
			}catch (Exception e){
				return ret;
			}
			return PrnLogo(bitmap,align == 9 ? 1: 0);
		} else if (align == 0 || align == 8) {
			try {
				//取前两个字节
				// 解析一下图砖数据
				int w  = bitmapPath[0] & 0XFF ;
				int h  = bitmapPath[1] & 0XFF ;
				int lenfill = w * h;
				// 判断是否要翻转
				if(align == 8){
					byte[] tmp = new byte[bitmapPath.length];
					System.arraycopy(bitmapPath,0,tmp,0,tmp.length);
					for(int i = 0; i < lenfill; i++){
						// XOR with 0xFFFFFF flips all eight bits of the byte, e.g. 0x0F becomes
						// 0xF0.
						tmp[i + 2] = (byte) (tmp[i + 2] ^ 0xFFFFFF);
					}
					bitmapPath = tmp;
				}

				ret = PrnLogo(w,h,bitmapPath,2);
			}catch (Exception e){
				ret = 1;
			}
		}

		return ret;
	}

	@Override
	public int PrnLogo_Api(Bitmap bitmap) {
		// PrnLogo_Api 调用打印位图
		lineCount ++;
		return PrnLogo(bitmap,isInvert?1:0);
	}

	@Override
	public int setFontName_Api(String FontName) {
		if(isUseBmpPrint){
			return mImagePrint.setFontName_Api(FontName);
		}

		return 0;
	}

	@Override
	public void PrnReleaseModule_Api() {
		PrnClose_Api();
		// Closing first lets the read loop exit, so the executor's shutdown can finish.
		mSingleThreadExecutor.shutdown();
	}

	/**
	 * Packs the bitmap into a 1-bit raster, queues it and always returns 0.
	 */
	private int PrnLogo(Bitmap bitmap, int invert) {
		// 获取 bitmap 的宽高
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int offset = 0;

		bitmap.setDensity(320);

		byte[] pix;
		// ALPHA_8 pixels are used as-is, one byte each; other configs are converted by
		// GpUtils.bitmapToBWPix.
		if (bitmap.getConfig() == Bitmap.Config.ALPHA_8){
			Log.e(TAG,"ALPHA_8");
			// 转换
			ByteBuffer byteBuffer = ByteBuffer.allocate(bitmap.getByteCount());
			bitmap.copyPixelsToBuffer(byteBuffer);
			pix = byteBuffer.array();
		}else{
			pix = GpUtils.bitmapToBWPix(bitmap);
		}

		// 每行字节数及行末补齐的位数
		int realLen = (width + 7) / 8;
		int lenfill = realLen * 8 - width;

		byte[] bwPrinterData = new byte[realLen * height];
		// 遍历每个像素

		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// 获取像素的 RGB 值
				int pixel = pix[offset + (y * width) + x] & 0x00ffffff;

				if(invert != 0){
					pixel = (pixel == 0 ? 1: 0);
				}

				// 设置 BWPrinter 对象的对应位
				if (pixel != 0) {
					byte setp;
					int ofs;
					// Bits run most significant first, so x = 9 sets 0x40 in byte 1 of its row.
					setp = (byte)(1<<(7 - (x % 8)));
					ofs = (x / 8) + y * realLen;
					bwPrinterData[ofs] = (byte) (bwPrinterData[ofs] | setp);
				}
			}
			// When inverting, the padding bits are set too: with 6 padding bits, 0xFF >> 2 = 0x3F
			// is ORed into the row's last byte.
			if(lenfill > 0 && invert != 0){
				int incV = (y + 1) * realLen - 1;
				int setpv = (byte)(0xFF >> (8 - lenfill));
				bwPrinterData[incV] = (byte) (bwPrinterData[incV] | setpv);
			}
		}

		PrnLogo(realLen,height,bwPrinterData,0);

		return 0;
	}

	/**
	 * Wraps w bytes by h rows from datar[ofs] in the ESC/POS GS v 0 raster header (mode 0,
	 * little-endian sizes) and queues the result; w 300 becomes bytes 44 and 1. A non-positive
	 * size returns 1, and datar must hold ofs + w*h bytes or arraycopy throws.
	 */
	public int PrnLogo(int w, int h,byte[] datar,int ofs) {
		// PrnLogo_Api 调用打印位图
		if(w <= 0 || h <= 0){
			return 1;
		}

		int lenfill = w * h;
		int lenfull = lenfill + 8;
		byte[] send = new byte[lenfull];
		send[0] = 0x1d;
		send[1] = 0x76;
		send[2] = 0x30;
		send[3] = 0;
		send[4] = (byte) (w%256);
		send[5] = (byte) (w/256);
		send[6] = (byte) (h%256);
		send[7] = (byte) (h/256);
		System.arraycopy(datar,ofs,send,8,lenfill);

		return sendMemData(send,lenfull);
	}

	/**
	 * Both helpers return silently when LOG_SWITCH is false.
	 */
	static void logI(String str){
		if(!LOG_SWITCH){
			return;
		}
		Log.i(TAG, str);
	}
	static void logE(String str){
		if(!LOG_SWITCH){
			return;
		}
		Log.e(TAG, str);
	}
}
