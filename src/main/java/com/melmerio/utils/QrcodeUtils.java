/*
 * Turns text into Android bitmaps through ZXing and reads text back from a bitmap. Each encoder
 * asks ZXing for a BitMatrix and maps every set cell to opaque black and every clear cell to
 * opaque white, in a row-major pixel array. creatBarcode chains encoding, toBitmap, an off-screen
 * TextView snapshot of the contents, and mixtureBitmap, which stacks the text under the code.
 * decode binarizes the bitmap's pixels and returns the text, or an empty string.
 */
package com.melmerio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.datamatrix.DataMatrixReader;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class QrcodeUtils
{
	private static ImageView sweepIV;
	
	/**
	 * Returns null for null or empty content and when ZXing cannot encode it. The matrix is
	 * requested at the target pixel size, so the loop below reads it directly with the requested
	 * width and height.
	 */
	public static Bitmap createQRImage(String content, int widthPix,
            int heightPix)
	{
		try
		{
			// 判断内容合法性
			if (content == null || "".equals(content) || content.length() < 1)
			{
				return null;
			}
			// The UTF-8 character set hint lets non-ASCII content be encoded as UTF-8 bytes.
			Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
			hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
			BitMatrix matrix = new QRCodeWriter().encode(content,
					 BarcodeFormat.QR_CODE, widthPix, heightPix, hst);

	
			int width = widthPix;
			int height = heightPix;
			// 二维矩阵转为一维像素数组,也就是一直横着排了
			int[] pixels = new int[width * height];
	
			// Row-major layout: with width 200, the cell (5, 2) lands at index 2 * 200 + 5 = 405.
			for (int y = 0; y < height; y++)
			{
				for (int x = 0; x < width; x++)
				{
					if (matrix.get(x, y))
					{
						pixels[y * width + x] = 0xff000000;
					}
					else
					{
						pixels[y * width + x] = 0xffffffff;
					}
				}
			}
	
			// 通过像素数组生成bitmap
			Bitmap bitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
				
			return bitmap;

			
		}
		catch (WriterException e)
		{
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Returns null when encoding throws WriterException. Without isShowText only the code bitmap
	 * comes back. Otherwise a text strip half the requested height is drawn at y = desiredHeight,
	 * so a 300x100 request puts a 50-pixel-high text strip starting at y 100.
	 */
	public static Bitmap creatBarcode(Context context, String contents, int desiredWidth, int desiredHeight,
			BarcodeFormat format, boolean isShowText)
		{
			com.google.zxing.MultiFormatWriter mutiWriter = new com.google.zxing.MultiFormatWriter();
			
			// 把输入的文本按指定格式编码
			Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
	        hst.put(EncodeHintType.CHARACTER_SET, "UTF-8");
	        
			BitMatrix matrix = null;
			Bitmap codeBitmap = null, textBitmap = null;
			try
			{
				matrix = mutiWriter.encode(contents,
						format, desiredWidth, desiredHeight, hst);
			}
			catch (WriterException e)
			{
				e.printStackTrace();
				return null;
			}
			// toBitmap uses the matrix's own size, which is what ZXing returned for the requested
			// dimensions.
			codeBitmap = toBitmap(matrix);
			if (!isShowText){
				return codeBitmap;
			}
			textBitmap = creatCodeBitmap(contents, desiredWidth,desiredHeight/2, context);
			return mixtureBitmap(codeBitmap, textBitmap, new PointF(0, desiredHeight));
		}


		/** 
		 * 将BitMatrix转为黑白Bitmap
		 * @param bitMatrix 
		 */  
		private static Bitmap toBitmap(BitMatrix bitMatrix) {
			// Each matrix cell becomes one pixel, and the offset y * w starts each row.
			int w = bitMatrix.getWidth();  
			int h = bitMatrix.getHeight();  

			int[] pixels = new int[w * h];  
			for (int y = 0; y < h; y++) {  
				int offset = y * w;  
				for (int x = 0; x < w; x++) {  
					pixels[offset + x] = bitMatrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;  
				}  
			}  

			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);  
			bitmap.setPixels(pixels, 0, w, 0, 0, w, h);  

			return bitmap;
		}
		/**
		 * Returns null if any argument is null. The result is as wide as first and as tall as both
		 * heights added, so any part of second beyond first's width or drawn past the bottom is
		 * cut off.
		 */
		protected static Bitmap mixtureBitmap(Bitmap first, Bitmap second, PointF fromPoint) {  
			if (first == null || second == null || fromPoint == null) {  
				return null;  
			}  
			int height = first.getHeight() + second.getHeight();  

			Bitmap newBitmap = Bitmap.createBitmap(first.getWidth(), height, Bitmap.Config.ARGB_4444);

			Canvas cv = new Canvas(newBitmap);  
			cv.drawBitmap(first, 0, 0, null);  
			cv.drawBitmap(second, fromPoint.x, fromPoint.y, null);  
			cv.save();  
			cv.restore();  

			return newBitmap;  
		}  
		/**
		 * The TextView is never attached to a window, so it is measured and laid out by hand
		 * before buildDrawingCache. Without that it has no size to draw. The returned bitmap is
		 * the view's own drawing cache.
		 */
		protected static Bitmap creatCodeBitmap(String contents, int width, int height, Context memContext) {
			TextView tv = new TextView(memContext);  
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			tv.setLayoutParams(layoutParams);
			tv.setText(contents);
			tv.setHeight(height);
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
			tv.setWidth(width);  
			tv.setDrawingCacheEnabled(true);  
			tv.setTextColor(Color.BLACK);
			tv.setBackgroundColor(Color.WHITE);  
			// setWidth and setHeight fix the minimum and maximum size, so measuring with
			// UNSPECIFIED still yields width by height.
			tv.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),  
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			tv.layout(0, 0, tv.getMeasuredWidth(), tv.getMeasuredHeight());  

			tv.buildDrawingCache();  
			Bitmap bitmap = tv.getDrawingCache();  
			return bitmap;  
		}
	
	/**
	 * Works like toBitmap but passes no hints, so ZXing uses its default character set, and it
	 * returns null on WriterException.
	 */
	protected static Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int desiredWidth,int desiredHeight) {
		final int WHITE = 0xFFFFFFFF;  
		final int BLACK = 0xFF000000;  

		MultiFormatWriter writer = new MultiFormatWriter();
		BitMatrix result = null;
		try {
			result = writer.encode(contents, format, desiredWidth,
					desiredHeight, null);
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
		
		int width = result.getWidth();
		int height = result.getHeight();  
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			int offset = y * width;
			for (int x = 0; x < width; x++) {
				pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
			}
		}

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	/**
	 * Copies every ARGB pixel into an array, wraps it as a luminance source, and binarizes it with
	 * HybridBinarizer. MultiFormatReader then tries its formats.
	 */
	public static String decode(Bitmap qrBitmap) {

		int[] pixels = new int[qrBitmap.getWidth() * qrBitmap.getHeight()];
		qrBitmap.getPixels(pixels, 0, qrBitmap.getWidth(), 0, 0, qrBitmap.getWidth(), qrBitmap.getHeight());
		com.google.zxing.Reader reader = new DataMatrixReader();
		LuminanceSource source = new RGBLuminanceSource(qrBitmap.getWidth(), qrBitmap.getHeight(), pixels);
		BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
		MultiFormatReader reader2 = new MultiFormatReader();
		try {
			Result resultTmp=null;
			// Any failure, including no code found, is caught and ends in the empty-string return.
			// On success, Result.toString yields the decoded text.
			resultTmp = reader2.decodeWithState(binaryBitmap);

			return resultTmp.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

}
