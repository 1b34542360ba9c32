/*
 * Drives the LEDs and a secondary display through PosManager. Every LED method reads mask bits 1,
 * 2, 4 and 8 as blue, yellow, green and red, and acts on each set bit. A channel is opened before
 * it is switched on and switched off before it is closed. The display methods turn text or a
 * bitmap into the form each screen takes: a 128 by 32 one-byte-per-pixel monochrome image, or a
 * 320 by 240 RGB565 byte stream. They map the device's code 1 to 0 and pass other codes through.
 * setFont hands a typeface to the same LCDStrToImage.getInstance() that showTextOnScreen renders
 * with.
 */
package com.melmerio.trans.api;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;

import cn.com.lornelix.Led;
import cn.com.lornelix.PosManager;

import com.melmerio.utils.GpUtils;
import com.melmerio.utils.Log;

import java.nio.ByteBuffer;
import java.util.Arrays;


public class LcdApiBY {

	private static final int LED_RED = 1;
	private static final int LED_YELLOW = 4;
	private static final int LED_GREEN = 3;
	private static final int LED_BLUE = 2;
	/**
	 * Created once when the class loads and shared by every LED call.
	 */
	private static Led mLed = PosManager.create().led();
	private static int LED_open(int id){
		return mLed.open(id);
	}
	private static int LED_close(int id){
		return mLed.close(id);
	}

	public static int LedLightOn_Api(int nLedMask)
	{
		// The selected channels are opened first so the on calls below act on opened channels. No
		// open result is checked, and 0 is returned regardless.
		LedOper_Api(nLedMask,1);
		if ((nLedMask & 1) != 0) {
			mLed.on(LED_BLUE);
		}
		if ((nLedMask & 2) != 0) {
			mLed.on(LED_YELLOW);
		}
		if ((nLedMask & 4) != 0) {
			mLed.on(LED_GREEN);
		}
		if ((nLedMask & 8) != 0) {
			mLed.on(LED_RED);
		}
		return 0;
	}


	public static int LedLightOff_Api(int nLedMask)
	{
		if ((nLedMask & 1) != 0) {
			mLed.off(LED_BLUE);
		}
		if ((nLedMask & 2) != 0) {
			mLed.off(LED_YELLOW);
		}
		if ((nLedMask & 4) != 0) {
			mLed.off(LED_GREEN);
		}
		if ((nLedMask & 8) != 0) {
			mLed.off(LED_RED);
		}
		// Closing comes after the off calls, mirroring the open-then-on order of LedLightOn_Api.
		LedOper_Api(nLedMask,0);
		return 0;
	}


	public static int LedOper_Api(int nLedMask, int nFunc)
	{
		// nFunc 0 closes each selected channel and any other value opens it, so mask 5 with nFunc
		// 1 opens blue and green.
		if (( nLedMask & 1)!=0){
			if(nFunc == 0){
				LED_close(LED_BLUE);
			}else {
				LED_open(LED_BLUE);
			}
		}
		if (( nLedMask & 2)!=0)
		{
			if(nFunc == 0){
				LED_close(LED_YELLOW);
			}else {
				LED_open(LED_YELLOW);
			}
		}
		if (( nLedMask & 4)!=0)
		{
			if(nFunc == 0){
				LED_close(LED_GREEN);
			}else {
				LED_open(LED_GREEN);
			}
		}
		if (( nLedMask & 8)!=0)
		{
			if(nFunc == 0){
				LED_close(LED_RED);
			}else {
				LED_open(LED_RED);
			}

		}

		return 0;
	}


	public static boolean Led_GetStatus_Api(int nLedMask)
	{
		boolean lightFlag = false;
		// Each set bit overwrites lightFlag. With several bits set, the result is the status of
		// the last one checked, in blue, yellow, green, red order; mask 0 gives false.
		if (( nLedMask & 1)!=0){
			lightFlag = mLed.getStatus(LED_BLUE);
		}
		if (( nLedMask & 2)!=0)
		{
			lightFlag = mLed.getStatus(LED_YELLOW);
		}
		if (( nLedMask & 4)!=0)
		{
			lightFlag = mLed.getStatus(LED_GREEN);
		}
		if (( nLedMask & 8)!=0)
		{
			lightFlag = mLed.getStatus(LED_RED);
		}
		return lightFlag;
	}


	public static int showTextOnScreen(String text, int size, int align){
		Paint.Align paintAlign;
		// 1 centres and 2 right-aligns; 0 or any other value left-aligns.
		switch (align){
			case 1:
				paintAlign = Paint.Align.CENTER;
				break;
			case 2:
				paintAlign = Paint.Align.RIGHT;
				break;
			case 0:
				default:
					paintAlign= Paint.Align.LEFT;	
				break;		
		}
		Bitmap bm = LCDStrToImage.getInstance().toBitmap(text,size,paintAlign);
		int showResult = PosManager.create().lcd2().showBitmapOnScreen(bm);
		// The device's 1 becomes 0 here, and any other code is returned unchanged.
		if (showResult == 1){
			return 0;
		}
		return showResult;
	}

	public static int showBitmapOnScreen(Bitmap src){
		Log.writeLog(src.getConfig().name());
		// Stretched to 128 by 32 on each axis separately, so the aspect ratio is not kept.
		src = imageScale(src,128,32);
		src= GpUtils.toGrayscale(src);
		Log.writeLog(src.getConfig().name());
		int [] pix = new int[src.getHeight() * src.getWidth()];
		src.getPixels(pix, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
		Log.writeLog(Arrays.toString(pix));
		// Each pixel becomes one 0 or 1 byte.
		byte [] dataBuffer = RGB565intToBytes(pix);
		Bitmap bmpFinal=Bitmap.createBitmap(128,32, Bitmap.Config.ALPHA_8);
		// ALPHA_8 holds one byte per pixel, so the 128 by 32 target reads one byte of dataBuffer
		// per pixel.
		bmpFinal.copyPixelsFromBuffer(ByteBuffer.wrap(dataBuffer));
		int showResult = PosManager.create().lcd2().showBitmapOnScreen(bmpFinal);
		if (showResult == 1){
			return 0;
		}
		return showResult;
	}


	public static void setFont(int fontCode, int fontStyle){
		String fontPath ="Regular.ttf";
		String style ="Regular.ttf";
		int tfStyle=0;
		// fontStyle 3 and 4 make tfStyle BOLD, which only the Typeface.create cases use. Asset
		// fonts take their weight from the file suffix instead, so fontStyle 3 with code 8 loads
		// the SemiBold file.
		if (fontStyle == 3 || fontStyle ==4){
			style = "Bold.ttf";
			tfStyle= Typeface.BOLD;
		}

		switch (fontStyle){
			case 1:
				fontPath = "Light.ttf";
				break;
			case 2:
				fontPath = "Regular.ttf";
				break;
			case 3:
				fontPath = "SemiBold.ttf";
				break;
			case 4:
				fontPath = "Bold.ttf";
				break;
		}
		android.util.Log.d("aaaaa", "setFont: "+fontPath);
		Typeface tFont = null;
		// SystemApiBY.mContext must be non-null, because getAssets is called on it even for codes
		// that load no asset.
		AssetManager mgr = SystemApiBY.mContext.getAssets();
		switch (fontCode){
			case 0:
				tFont = Typeface.create("Sim-song", tfStyle);
				break;
			case 1:
				tFont = Typeface.createFromAsset(mgr, "fonts/unifont-15.1.04.otf");
				break;
			case 2:
				tFont = Typeface.create("Sim-Fangsong", tfStyle);
				break;
			case 3:
				tFont = Typeface.create("Sim-Kaiti", tfStyle);
				break;
			case 4:
				tFont = Typeface.create("Wenquanyizhenghei_1", tfStyle);
				break;
			case 5:
				tFont = Typeface.create(Typeface.MONOSPACE, tfStyle);
				break;
			case 6:
				tFont = Typeface.create(Typeface.SANS_SERIF, tfStyle);
				break;
			case 7:
				tFont = Typeface.create(Typeface.SERIF, tfStyle);
				break;
			case 8:
				tFont = Typeface.createFromAsset(mgr, "fonts/Handjet-"+fontPath);
				break;
			case 9:
				tFont = Typeface.createFromAsset(mgr, "fonts/Rubik-"+fontPath);
				break;
			case 10:
				// Code 10 maps weights its own way: 4 loads ExtraBold, 3 loads Bold, and any other
				// style uses the suffix chosen above.
				if (fontStyle ==4){
					style = "ExtraBold.ttf";
				}else if (fontStyle ==3){
				    style = "Bold.ttf";
				}else {
					style = fontPath;
				}
				tFont = Typeface.createFromAsset(mgr, "fonts/Zain-"+style);
				break;
			case 11:
				tFont = Typeface.createFromAsset(mgr, "fonts/Lemonada-"+fontPath);
				break;
		}
		// An unknown fontCode leaves tFont null, so the current typeface stays in place.
		if (tFont != null){
			LCDStrToImage.getInstance().setTypeface(tFont);
		}
	}

	/**
	 * Scales each axis separately toward dst_w by dst_h. For 128 by 32, a 256 by 64 source gets
	 * 0.5 on both axes, while a 100 by 100 source gets 1.28 and 0.32.
	 */
	public static Bitmap imageScale(Bitmap bitmap, int dst_w, int dst_h) {
		int src_w = bitmap.getWidth();
		int src_h = bitmap.getHeight();
		float scale_w = ((float) dst_w) / src_w;
		float scale_h = ((float) dst_h) / src_h;
		Matrix matrix = new Matrix();
		matrix.postScale(scale_w, scale_h);
		Bitmap dstbmp = Bitmap.createBitmap(bitmap, 0, 0, src_w, src_h, matrix, true);
		return dstbmp;
	}


	/**
	 * Maps each ARGB int to 0 if it equals -1 (opaque white) and to 1 otherwise, so {-1,
	 * 0xFF000000} gives {0, 1}.
	 */
	private static byte[] RGB565intToBytes(int[] argb) {
		byte[] data = new byte[argb.length ];

		for (int i = 0; i < argb.length  ; i++) {
			if (argb[i] != -1){
				data[i] = 1;
			}
		}
		return data;
	}




	public static int showBitmapOnColorScreen(Bitmap src){
		Log.writeLog(src.getConfig().name());
		src = Bitmap.createScaledBitmap(src, 320, 240, true);
		Log.writeLog("bitmap"+src.getWidth()+"height"+src.getHeight());
		// Drawing onto an RGB_565 canvas converts whatever config src has into two bytes per
		// pixel, giving 320*240*2 = 153600 bytes.
		Bitmap bitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(src, 0, 0, null);
		ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());

		bitmap.copyPixelsToBuffer(buffer);
		// The two bytes of every pixel are swapped before the write.
		int result = PosManager.create().basic().writeDataToLCD2(swapRGB565WithEndian(buffer.array()));
		if (result == 1){
			return 0;
		}
		return result;
	}

	/**
	 * Swaps each byte pair in place and returns the same array, so {a,b,c,d} becomes {b,a,d,c}. An
	 * odd trailing byte is left as it is.
	 */
	public static byte[] swapRGB565WithEndian(byte[] orBuf){
		for (int i = 0; i < orBuf.length / 2; i++) {
			byte tenMbData = orBuf[i * 2];
			orBuf[i * 2] = orBuf[i * 2 + 1];
			orBuf[i * 2 + 1] = tenMbData;
		}
		return orBuf;
	}
}
