/*
 * Launches a signature-capture activity and keeps its result in static fields that it shares with
 * that activity and with callers. startSign resets the state and picks the horizontal or vertical
 * activity from signBoardStyle. It then starts that activity from the static context. When a
 * listener is given, a background thread polls SIGN_STATUS and reports the outcome once it turns
 * nonzero. The stored SIGN_DATA is passed through JBigEnc to get back a Bitmap or a raw buffer,
 * and helpers also turn bitmaps grey or write them as 24-bit BMP or PNG files.
 */
package com.melmerio.sign;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.RemoteException;

import com.melmerio.trans.api.JBigEnc;
import com.melmerio.trans.api.KeyApi;
import com.melmerio.trans.api.SystemApi;
import com.melmerio.utils.ByteUtils;
import com.melmerio.utils.CommonConvert;
import com.melmerio.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SignTools{

	private static final String TAG = "SignTools";
	// 电子签名是个异步过程,在签名UI显示的时候,后台还运行有其他逻辑,
	// 为了保持该API的同步返回过程,在使用的时候,就需要其他API放在回调的onDone中执行啦...
	public static BaseSignActivity signActivity = null;
	/**
	 * Context used to launch the activity; setContext must run before startSign, and it clears any
	 * previous result through init before storing the new context.
	 */
	public static Context context = null;
	/**
	 * Only stored here and read back through getToastConfirm; it is true until changed.
	 */
	private static boolean isToastConfirm = true;

	/**
	 * Sent to the activity as the resignCount extra on every later startSign; canResignCount stays
	 * -1 until this is called.
	 */
	public static void setResignCuont(int num){
		canResignCount = num;
	}
	
	private static int canResignCount = -1;
	public static int getResignCount(){
		return canResignCount;
	}

	public static void isToastConfirm(boolean isToastConfirm){
		SignTools.isToastConfirm = isToastConfirm;
	}

	public static boolean getToastConfirm(){
		return isToastConfirm;
	}
	private static Class<?> whichClass;
	private static int signBoardStyle; // 0 横签  2 竖签
	/**
	 * At the next startSign, 2 selects VerticalSignActivity and any other value selects
	 * SignActivity; stopSign and most outcomes in the polling thread set it back to 0.
	 */
	public static void setSignBoardStyle(int signBoardNum){
		signBoardStyle = signBoardNum;
	}
	
	private static void setToClass(){
		if (signBoardStyle == 2) {
			whichClass = VerticalSignActivity.class;
		}else{
			whichClass = SignActivity.class;
		}
	}
	
	public static int getSignBoardStyle(){
		return signBoardStyle;
	}
	/**
	 * Status 0 is what the polling thread reads as still in progress, so clearing it here before a
	 * launch keeps a stale SIGN_DONE from ending the new poll at once.
	 */
	public static void init() {
		SIGN_DATA = null;
		SIGN_STATUS = 0;
		SIGN_CODE = "";
		ERROR_CODE = null;
		ERROR_NO = 0;
		signActivity = null;
		mIStartSignListenner = null;
	}

	public static void setContext(Context mContext) {
		init();
		context = mContext;
	}

	// 存储签名用的文件名
	public static final String SIGN_FILE = "/sdcard/";
	// 格式: 保存图片
	public static final int FMT_BMP = 1;
	// 格式: 保存压缩数据
	public static final int FMT_PRT = 2;
	// 格式: 保存BMP转位图内容
	public static final int DTYPE_FILE = 0x10;
	// 格式: 直接缓存BMP原数据
	public static final int DTYPE_CDAT = 0x20;
	// 格式: 直接缓存压缩数据
	public static final int DTYPE_MDAT = 0x30;
	// 签名成功并返回了签名数据
	public static final int SIGN_DONE = 1;
	// 因为错误退出了,不能得到返回的签名数据
	public static final int SIGN_ERROR = 2;
	// 签名被取消了
	public static final int SIGN_CANCEL = 3;
	// 签名超时退出了
	public static final int SIGN_TIMEOUT = 4;

	// 内部签名状态变量
	public static int SIGN_STATUS = 0;
	// 签名框显示的内容
	public static String SIGN_CODE = "";
	// 签名压缩数据
	public static byte[] SIGN_DATA = null;
	// 回调接口定义
	static IStartSignListenner mIStartSignListenner = null;

	// 错误代码
	public static String ERROR_CODE = null;
	// 错误号
	public static int ERROR_NO = 0;
	// 错误号定义
	public static final String ERROR_SIGNED = "";
	// 错误号定义
	public static final int ERROR_SIGNED_NO = 1;
	// 错误号定义
	public static final String ERROR_RESIZE = "";
	// 错误号定义
	public static final int ERROR_RESIZE_NO = 2;
	// 错误号定义
	public static final String ERROR_ENCODE = "";
	// 错误号定义
	public static final int ERROR_ENCODE_NO = 3;
	// 错误号定义
	public static final String ERROR_OVERSIGN = "电子签名超过设定次数";
	// 错误号定义
	public static final int ERROR_OVERSIGN_NO = 4;

	/**
	 * <p>功能描述：	停止电子签名</p>
	 * <p>函数名：		stopSign <p>
	 */
	public static void stopSign(){
		// The status is set to cancelled first so that a polling listener thread calls onCancle;
		// the activity is finished only if one is registered.
		SIGN_STATUS = SIGN_CANCEL;
		SIGN_DATA = null;
		signBoardStyle = 0;
		KeyApi.SetKey_Api(123);
		if(signActivity == null)
			return;
		if(signActivity.getInActivityTimer()!=null){
			signActivity.getInActivityTimer().shutdown();// 取消倒计时
		}
		if(signActivity != null){
			signActivity.finish();
			signActivity = null;
		}
	}
	/**
	 * <p>功能描述：	电子签名调用函数</p>
	 * <p>函数名： startSign <p>
	 * <p>参数属性：timeout 超时时间
	 *		code 签名框提示
	 * <p>
	 */
	public static void startSign(int timeout,String code){
		// With no listener, no polling thread starts, and callers read the result later through
		// the static getters.
		startSign(timeout, code, null);
	}

	/**
	 * <p>功能描述：	回调的方式</p>
	 * <p>函数名：	startSign <p>
	 */
	public static void startSign(int timeout, String code, IStartSignListenner listenner){
		init();
		setToClass();
		mIStartSignListenner = listenner;
		// code must not be null, since trim() on null throws; SignView reads SIGN_CODE as the
		// centred hint text.
		SIGN_CODE = code.trim();
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("TIMEOUT",timeout);
		intent.putExtra("resignCount",canResignCount);
		// The NEW_TASK flag lets a non-activity context start the activity; a null context fails
		// here.
		intent.setClass(context,whichClass);
		context.startActivity(intent);
		if(listenner != null){
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					SystemApi.TimerSet_Api();
					try
					{
						// 轮询签名状态,直到签名结束
						while(true){
							if(SIGN_STATUS == 0){
								SystemApi.Delay_Api(1000 / 10);
								continue;
							}
							else if(SIGN_STATUS == SIGN_DONE){
								// getSignature decodes SIGN_DATA at this point, so the bitmap
								// passed on is null when SIGN_DATA was never set.
								listenner.onDone(SIGN_DATA, getSignature());
								Log.WriteApiLog.d(TAG, "--Sign Done--");
								signBoardStyle = 0;
								return;
							}
							else if(SIGN_STATUS == SIGN_ERROR){
								listenner.onError(ERROR_NO, ERROR_CODE);
								signBoardStyle = 0;
								return;
							}

							else if(SIGN_STATUS == SIGN_CANCEL){
								listenner.onCancle();
								Log.WriteApiLog.d(TAG, "--user  onCancle--");
								return;
							}
							else if (SIGN_STATUS == SIGN_TIMEOUT){
								listenner.onTimerOut();
								Log.WriteApiLog.d(TAG, "time out1");
								signBoardStyle = 0;
								return;
							}
							else{
								// An unrecognised nonzero status only resets signBoardStyle and
								// logs, and the loop goes on checking.
								signBoardStyle = 0;
								Log.WriteApiLog.d(TAG, "");
							}
						}
					}
					catch(RemoteException e){
						e.printStackTrace();
						try{
							signBoardStyle = 0;
							listenner.onError(1, "");
						}catch(RemoteException e1){
							signBoardStyle = 0;
							e1.printStackTrace();
						}
					}
				}
			}).start();
		}
	}

	/**
	 * 得到的签名数据，都是压缩过的，而不是签名的原始图片数据
	 */
	public static byte[] getSignatureCompressData(){
		// Returns the stored array itself, or null when no signature has completed.
		return SIGN_DATA;
	}




	/**
	 * Returns 0 both when there is no data and for empty data; only the first case is logged.
	 */
	public static int getSignatureLength(){
		if(SIGN_DATA != null)
			return SIGN_DATA.length;
		else
			Log.WriteApiLog.e(TAG, "----SIGN_DATA==null----");
		return 0;
	}


	/**
	 * Decodes inData into a fixed 4096-byte buffer and keeps the OutLen bytes the decode reports.
	 * ToMakeBimap_Api turns those into a second 4096-byte buffer and returns the used length, and
	 * BitmapFactory decodes that, giving null if the bytes are not a recognised image.
	 */
	public static Bitmap getBitMap(byte[] inData){
		byte[] outData;
		outData = new byte[1024 * 4];
		byte[] OutWidth;
		OutWidth = new byte[4];
		byte[] OutHeight;
		OutHeight = new byte[4];
		byte[] OutLen;
		OutLen = new byte[4];
		JBigEnc.JBIGMemDecode_Api(inData, inData.length, outData, OutLen, OutHeight, OutWidth);
		CommonConvert.bytesToInt(OutHeight);
		CommonConvert.bytesToInt(OutWidth);

		int sumOutLen = CommonConvert.bytesToInt(OutLen);
		byte[] tempBuff = new byte[1024 * 4];
		// Keeps only the decoded length; for example, OutLen 600 yields a 600-byte array taken
		// from the 4096-byte buffer.
		byte[] subOutData = ByteUtils.subBytes(outData, 0, sumOutLen);
		int len = 0;
		len = JBigEnc.ToMakeBimap_Api(tempBuff, subOutData);
		byte[] bitmapBuff = new byte[len];
		ByteUtils.memcpy(bitmapBuff, 0, tempBuff, 0, len);

		Bitmap mBitmap = BitmapFactory.decodeByteArray(bitmapBuff, 0, bitmapBuff.length);
		return mBitmap;
	}

	public static Bitmap getBitMap(String data){
		// data is hex text and is turned into bytes before the same decoding.
		return getBitMap(CommonConvert.hexStringToByte(data));
	}
	/**
	 * <p>功能描述：	得到签名的，位图形式数据</p>
	 * <p>函数名：	getSignature <p>
	 */
	public static Bitmap getSignature(){
		if(SIGN_DATA != null){
			return getBitMap(SIGN_DATA);
		}else{
			Log.WriteApiLog.e(TAG, " ----SIGN_DATA==null---- ");
		}
		return null;
	}

	/**
	 * <p>功能描述：	得到签名的，位图形式数据</p>
	 * <p>函数名： getSignBmp <p>
	 */
	public static Bitmap getSignBmp(){

		// Gives the same result as getSignature.
		if(SIGN_DATA != null){
			return getBitMap(SIGN_DATA);
		}else{
			Log.WriteApiLog.e(TAG, " ----SIGN_DATA==null---- ");
		}
		return null;
	}

	/**
	 * <p>功能描述：	获得签名的PRN数据</p>
	 * <p>函数名：  getSignData <p>
	 */
	public static byte[] getSignData(){
		// Runs the same decode as getBitMap but returns the raw decoded bytes instead of building
		// a Bitmap.
		if(SIGN_DATA != null){
			byte[] outData;
			outData = new byte[1024 * 4];
			byte[] OutLen;
			OutLen = new byte[4];
			byte[] OutHeight;
			OutHeight = new byte[4];
			byte[] OutWidth;
			OutWidth = new byte[4];
			JBigEnc.JBIGMemDecode_Api(SIGN_DATA, SIGN_DATA.length, outData, OutLen, OutHeight, OutWidth);

			// The array is two bytes longer than the decoded data, and those last two bytes stay
			// zero; for example, OutLen 600 gives 602 bytes, with indexes 600 and 601 set to 0.
			byte[] sumOutData = new byte[CommonConvert.bytesToInt(OutLen) + 2];
			ByteUtils.memcpy(sumOutData, 0, outData, 0, CommonConvert.bytesToInt(OutLen));

			return sumOutData;
		}else{
			Log.WriteApiLog.e(TAG, " ----SIGN_DATA==null---- ");
		}
		return null;

	}



	/**
	 * <p>功能描述：  获得签名数据长度</p>
	 * <p>函数名：  SignPrnDecode <p>
	 */
	public static int SignPrnDecode(byte[] inData, int InLen, byte[] OutData, byte[] OutWidth_Height){

		// Returns the decode call's own return value; the two 4-byte scratch arrays take the last
		// two outputs, which are then discarded.
		byte[] tempBuff1 = new byte[4];
		byte[] tempBuff2 = new byte[4];
		int ret=JBigEnc.JBIGMemDecode_Api(inData, InLen, OutData, OutWidth_Height, tempBuff1, tempBuff2);
		return ret;
	}

	// 灰度图像转换成黑白位图(不是使用单色直接位图)

	/**
	 * <p>功能描述：		将彩色图转换为黑白图</p>
	 * <p>函数名： convertToBlackWhite <p>
	 * <p>参数属性：bmp 位图<p>
	 * <p>返回值描述：返回转换好的位图<p>
	 */
	public static Bitmap convertToBlackWhite(Bitmap bmp){
		int width = bmp.getWidth(); // 获取位图的宽
		int height = bmp.getHeight(); // 获取位图的高
		int[] pixels = new int[width * height];
		bmp.getPixels(pixels, 0, width, 0, 0, width, height);
		int alpha = 0xFF << 24; // 不透明
		for(int i = 0; i < height; i++){
			for(int j = 0; j < width; j++){
				int grey = pixels[width * i + j];
				int red = ((grey & 0x00FF0000) >> 16);
				int green = ((grey & 0x0000FF00) >> 8);
				int blue = (grey & 0x000000FF);
				// Weighted grey is 0.3R + 0.59G + 0.11B, truncated toward zero; for R=128, G=64,
				// B=192 that is 38.4 + 37.76 + 21.12 = 97.28, so 97, and the pixel becomes
				// 0xFF616161 with alpha forced opaque.
				grey = (int)(red * 0.3 + green * 0.59 + blue * 0.11);
				grey = alpha | (grey << 16) | (grey << 8) | grey;
				pixels[width * i + j] = grey;
			}
		}
		// RGB_565 keeps fewer bits per channel than the computed greys, and extractThumbnail with
		// the same width and height keeps the size unchanged.
		Bitmap bit = Bitmap.createBitmap(width,height,Bitmap.Config.RGB_565);
		bit.setPixels(pixels, 0, width, 0, 0, width, height);
		bit = ThumbnailUtils.extractThumbnail(bit, width, height);
		return bit;
	}

	// 拷贝Bitmap成SD卡上的bmp文件
	public static void SaveBmp(Bitmap bm){
		if(bm == null){
			return;
		}
		int nBmpWidth = bm.getWidth();
		int nBmpHeight = bm.getHeight();
		// Each row takes width*3 plus width%4 bytes; for example, width 5 gives 15 + 1 = 16 bytes
		// per row, and height 2 gives a 32-byte pixel block.
		int bufferSize = nBmpHeight * (nBmpWidth * 3 + nBmpWidth % 4);
		try{
			// 检测文件是否存在
			File file = new File("/sdcard/sign.bmp");
			if(!file.exists()){
				file.createNewFile();
				Thread.sleep(500);
			}
			System.out.println("========" + "/sdcard/sign.bmp");
			FileOutputStream write = new FileOutputStream("/sdcard/sign.bmp");
			// bmp文件头
			writeWord(write, 0x4D42);
			writeDword(write, 14 + 40 + bufferSize);
			writeWord(write, 0);
			writeWord(write, 0);
			writeDword(write, 14 + 40);

			// 信息头
			writeDword(write, 40);
			writeLong(write, nBmpWidth);
			writeLong(write, nBmpHeight);
			writeWord(write, 1);
			writeWord(write, 24);
			writeDword(write, 0);
			writeDword(write, 0);
			writeLong(write, 0);
			writeLong(write, 0);
			writeDword(write, 0);
			writeDword(write, 0);

			byte[] bitData = new byte[bufferSize];

			int wWidth = (nBmpWidth * 3 + nBmpWidth % 4);
			int nCol = 0;
			int wRowCount = 0;
			// nCol walks the image rows and wRow walks the columns; image row y goes to block row
			// height-1-y, since a positive height means bottom-up rows, and each pixel is written
			// as blue, green, red.
			for(nCol = 0, wRowCount = 0; nCol < nBmpHeight; ++nCol, wRowCount++){
				int wColCount = 0;
				for(int wRow = 0; wRow < nBmpWidth; wRow++){
					int wBits = bm.getPixel(wRow, nCol);
					// 保存Bmp图像,行倒序存放
					bitData[(nBmpHeight - wRowCount - 1) * wWidth + wColCount] = (byte)Color.blue(wBits);
					bitData[(nBmpHeight - wRowCount - 1) * wWidth + wColCount + 1] = (byte)Color.green(wBits);
					bitData[(nBmpHeight - wRowCount - 1) * wWidth + wColCount + 2] = (byte)Color.red(wBits);
					wColCount += 3;
				}
			}
			// Any exception, including a failed create or write, is only printed, and the method
			// returns normally.
			write.write(bitData);
			write.flush();
			write.close();
		}catch(FileNotFoundException e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * <p>功能描述：		以二进制方式书写	word</p>
	 * <p>函数名：		writeWord <p>
	 */
	protected static void writeWord(FileOutputStream stream, int value) throws IOException{
		// Writes the low byte first, so 0x4D42 becomes 0x42, 0x4D.
		byte[] b = new byte[] {(byte)(value & 0xff), (byte)((value >> 8) & 0xff)};
		stream.write(b);
	}

	/**
	 * <p>功能描述：		以二进制方式书写	DWORD	<p>
	 * <p>函数名：		writeDword <p>
	 */
	protected static void writeDword(FileOutputStream stream, long value) throws IOException{
		// Writes the low 32 bits with the low byte first; for example, 54 becomes 0x36, 0, 0, 0.
		byte[] b = new byte[] {(byte)(value & 0xff), (byte)((value >> 8) & 0xff),
				(byte)((value >> 16) & 0xff), (byte)((value >> 24) & 0xff)};
		stream.write(b);
	}

	/**
	 * <p>功能描述：		以二进制方式书写	LONG	<p>
	 * <p>函数名：		writeLong <p>
	 */
	protected static void writeLong(FileOutputStream stream, long value) throws IOException{
		// Uses the same byte layout as writeDword and is used for the width, height and resolution
		// fields.
		byte[] b = new byte[] {(byte)(value & 0xff), (byte)((value >> 8) & 0xff),
				(byte)((value >> 16) & 0xff), (byte)((value >> 24) & 0xff)};
		stream.write(b);
	}

	/**
	 * <p>功能描述：	读取签名png图片</p>
	 * <p>函数名：	readImage <p>
	 */
	public static Bitmap readImage(String fileName){
		// Returns null when the file is missing or any exception occurs; decodeFile can also
		// return null for data it cannot decode.
		Bitmap map = null;
		File file;
		try{
			file = new File(fileName);
			if(file.exists()){
				map = BitmapFactory.decodeFile(fileName);
				return map;
			}
		}catch(Exception e){

		}
		return null;
	}

	// 存储指定的图片文件名
	public static int saveImage(String fileName, Bitmap bitmap){
		// The PNG is built in memory first and then written in one call; returns 0 on success and
		// 1 on any exception, including a null bitmap.
		try{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 30, baos);
			FileOutputStream out = new FileOutputStream(new File(fileName));
			out.write(baos.toByteArray());
			out.flush();
			out.close();
			baos.close();
		}catch(Exception e){
			return 1;
		}
		return 0;
	}
}
