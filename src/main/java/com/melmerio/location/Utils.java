/*
 * Static helpers for the location screens: distance text, number formatting, hiding the keyboard,
 * reverse geocoding, date formatting, and simple millisecond timers.
 */
package com.melmerio.location;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.utils.DistanceUtil;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Utils {

	//求两个地址经纬度之距离 两个经纬度之间的距离
	public static String getDistance(double lg1, double lt1, double lg2, double lt2) {
		double distance = DistanceUtil.getDistance(new LatLng(lt1, lg1), new LatLng(lt2, lg2));
		String s = "";
		if (distance < 1000) {
			s = new DecimalFormat("#").format(distance) + "米";
			return s;
		} else if (distance > 1000) {
			double results = distance / 1000.00;
			s = getDoubleString(results) + "公里";
			return s;
		} else {
			return s;
		}
	}

	/**
	 * 判断Double类型数据，小数点后是否含有数据
	 */
	public static String getDoubleString(double d11) {
		int d11int = (int) d11;
		// The test compares thousandths, so 2.0004 counts as whole and gives "2", while 2.345
		// gives "2.3".
		if (d11int * 1000 == (int) (d11 * 1000)) {
			return String.valueOf(d11int);
		} else {
			Format f7 = new DecimalFormat("######0.0");
			String s7 = f7.format(d11);
			return String.valueOf(s7);
		}
	}

	/**
	 * 判断Double类型数据，小数点后是否含有数据
	 */
	public static String getDoublesString(double d11) {
		int d11int = (int) d11;
		// The same thousandths test is used, but non-whole values keep six decimals, so 2.5 gives
		// "2.500000".
		if (d11int * 1000 == (int) (d11 * 1000)) {
			return String.valueOf(d11int);
		} else {
			Format f7 = new DecimalFormat("#0.000000");
			String s7 = f7.format(d11);
			return String.valueOf(s7);
		}
	}

	//关闭键盘
	public static void closeKeybord(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(activity.getWindow().getDecorView()
					.getWindowToken(), 0);
		}
	}

	//实现逆地址转换 用于将位置的经纬度转换成中文地址
	//第二个参数是监听器 返回结果在回调中获得
	static GeoCoder geoCoder = GeoCoder.newInstance();

	/**
	 * The single shared geoCoder gets the newest listener on every call, so only that listener
	 * receives later results. The first argument is the longitude.
	 */
	public static void reverseGeoParse(double laton, double latat, OnGetGeoCoderResultListener listener) {
		//设置监听器
		geoCoder.setOnGetGeoCodeResultListener(listener);
		LatLng point = new LatLng(latat, laton);
		geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(point));
	}

	private static SimpleDateFormat sdf = null;

	/**
	 * The first call builds the shared formatter with its pattern, and later calls re-apply their
	 * own pattern to that same instance. An empty pattern falls back to the default, and "NULL" is
	 * returned if construction threw.
	 */
	public static String formatUTC(long millis, String pattern) {
		if (TextUtils.isEmpty(pattern)) {
			pattern = "yyyy-MM-dd HH:mm:ss";
		}
		if (sdf == null) {
			try {
				sdf = new SimpleDateFormat(pattern, Locale.CHINA);
			} catch (Throwable e) {
			}
		} else {
			sdf.applyPattern(pattern);
		}
		return sdf == null ? "NULL" : sdf.format(millis);
	}

	public static int TimerSet_Api()
	{
		// The mask keeps only 31 bits, so the stamp is never negative.
		return (int) (System.currentTimeMillis()&0x7fffffff);
	}
	public static int TimerCheck_Api(int StartTimerStamp,int TimeOut)
	{
		StartTimerStamp = (int) (System.currentTimeMillis()&0x7fffffff) - StartTimerStamp;
		// Returns 1 once the elapsed time reaches the timeout: a start of 1000, a current value of
		// 1600 and a timeout of 500 give 600 ≥ 500, so 1.
		if (StartTimerStamp >= (TimeOut&0x7fffffff))
			return 1;
		return 0;
	}
	public static void Delay_Api(int Time_ms)
	{
		try
		{
			// Blocks the calling thread; if interrupted, it prints the trace and returns early.
			Thread.sleep(Time_ms);
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}		
	}
}
