/*
 * Routes location requests to one of two backends chosen by a static mode flag: LocationBdApi when
 * the mode is locationBaiDu, and LocationGd_Activity when it is locationGaoDe. Callers pick the
 * mode with SetLocationType_Api and store the Context with LocationInit_Api. They then start, poll
 * or block through LocationLoc_Api, read coordinates and address fields, and stop. Where a mode
 * has no matching feature, the method returns an empty string or a negative marker.
 * getLocationInfo takes a separate path through LocationActivity and reports back asynchronously
 * through AidlLocationCallback.
 */
package com.melmerio.location;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * 定位功能
 */
public class LocationApi
{
	private static String TAG = "LocationApi";
	private static int locationBaiDu = 0; 	/**< 百度定位*/
	private static int locationGaoDe = 1; 	/**< 高德定位*/
	/**
	 * Defaults to locationBaiDu and is changed only by SetLocationType_Api, which admits just 0 or
	 * 1, so every dispatch below sees one of the two modes.
	 */
	private static int locationType = locationBaiDu; 	/**< 当前使用的定位方式*/

	/**
	 * Stored by LocationInit_Api; the locationGaoDe start path and getLocationInfo both use it, so
	 * LocationInit_Api has to run before either.
	 */
	private static Context mContext;
	public static boolean SetLocationType_Api(int ilocationType)
	{
		Log.d(TAG,"SetLocationType_Api ilocationType=" + ilocationType);
		// Only 0 or 1 are accepted; e.g. passing 2 returns false and keeps the current mode.
		if((ilocationType >= 0)&&(ilocationType <= 1)){
			locationType = ilocationType;
			return true;
		}else{
			return false;
		}
	}
	public static void LocationInit_Api(Context activity)
	{
		Log.d(TAG,"LocationInit_Api locationType=" + locationType);
		// The Baidu SDK is initialized whatever locationType is, while the Context stored here is
		// shared by both modes.
		mContext = activity;
		LocationBdApi.LocationInitBd_Api(mContext);
	}
	
	
	public static int LocationStart_Api()
	{
		// In Baidu mode the backend's start code is returned; in locationGaoDe mode
		// LocationGd_Activity is started with the stored Context and 0 is returned without any
		// status from it.
		Log.d(TAG,"LocationStart_Api locationType=" + locationType);
		if(locationBaiDu == locationType){
			return LocationBdApi.LocationStartBd_Api();
		}else if(locationGaoDe == locationType){
			LocationGd_Activity.startLocation(mContext);
			return 0;
		}else{
			return 1;
		}
		
	}

	public static void setCoorType(String mParam){
		// The coordinate type is forwarded only in locationBaiDu mode; in the other mode the value
		// is dropped and getCoorType answers with an empty string.
		if(locationBaiDu == locationType){
			LocationBdApi.setCoorTypeBd(mParam);
		}
	}

	public static String getCoorType(){
		if(locationBaiDu == locationType){
			return LocationBdApi.getCoorTypeBd();
		}else{
			return "";
		}
	}


	public static void LocationStop_Api()
	{
		Log.d(TAG,"LocationStop_Api locationType=" + locationType);
		if(locationBaiDu == locationType){
			 LocationBdApi.LocationStopBd_Api();
		}else if(locationGaoDe == locationType){
			LocationGd_Activity.stopLocation();
		}
	}
	
	
	public static int LocationResult_Api()
	{
		// Passes on the backend's poll status; for Baidu that is 0 pending, 1 success, 2 failure.
		Log.d(TAG,"LocationResult_Api locationType=" + locationType);
		if(locationBaiDu == locationType){
			return LocationBdApi.LocationResultBd_Api();
		}else if(locationGaoDe == locationType){
			return LocationGd_Activity.LocationResultGd_Api();
		}else{
			return 1;
		}
	}
	public static double LocationGetLat_Api()
	{
		Log.d(TAG,"LocationGetLat_Api locationType=" + locationType);
		// Reads the cached fix of the active backend; in Baidu mode this is 0.0 before any fix or
		// after a reset.
		if(locationBaiDu == locationType){
			return LocationBdApi.LocationGetLatBd_Api();
		}else if(locationGaoDe == locationType){
			return LocationGd_Activity.LocationGetLatGd_Api();
		}else{
			return 1;
		}
	}

	public static double LocationGetLng_Api()
	{
		Log.d(TAG,"LocationGetLng_Api locationType=" + locationType);
		if(locationBaiDu == locationType){
			return LocationBdApi.LocationGetLngBd_Api();
		}else if(locationGaoDe == locationType){
			return LocationGd_Activity.LocationGetLngGd_Api();
		}else{
			return 1;
		}
	}

	public static String LocationGetAddress_Api()
	{
		Log.d(TAG,"LocationGetAddress_Api locationType=" + locationType);
		if(locationBaiDu == locationType){
			return LocationBdApi.LocationGetAddressBd_Api();
		}else if(locationGaoDe == locationType){
			return LocationGd_Activity.LocationGetAddressGd_Api();
		}else{
			return "";
		}
	}

	/**
	 * 获取最后一次定位错误信息
	 */
	public static String LocationGetErrInfo_Api()
	{
		// Only the Baidu backend keeps error text, so locationGaoDe mode always yields an empty
		// string.
		Log.d(TAG,"LocationGetErrInfo_Api locationType=" + locationType);
		if(locationBaiDu == locationType){
			return LocationBdApi.LocationGetErrInfo_Api();
		}else if(locationGaoDe == locationType){
			return "";
		}else{
			return "";
		}
	}

	/**
	 * 计算两点（纬度, 经度）间的直线距离
	 */
	public static double LocationCalDistance_Api(double x1, double y1, double x2, double y2)
	{
		Log.d(TAG,"LocationGetErrInfo_Api locationType=" + locationType);
		// Arguments are (lat1, lng1, lat2, lng2); Baidu mode computes the distance, while
		// locationGaoDe mode returns -2 instead of a distance, so a negative result means nothing
		// was computed.
		if(locationBaiDu == locationType){
			return LocationBdApi.LocationCalDistanceBd_Api(x1, y1, x2, y2);
		}else if(locationGaoDe == locationType){
			return -2;
		}else{
			return -1;
		}
	}

	/**
	 * 定位
	 */
	public static boolean LocationLoc_Api(int iTimeout)
	{
		Log.d(TAG,"LocationLoc_Api locationType=" + locationType+ "timeout=" + iTimeout);
		// Hands the blocking locate to the active backend with the same iTimeout; in Baidu mode
		// true means a fix arrived before the deadline, and an iTimeout of 0 returns false at
		// once.
		if(locationBaiDu == locationType){
			return LocationBdApi.LocationLocBd_Api(iTimeout);
		}else if(locationGaoDe == locationType){
			return LocationGd_Activity.LocationLocGd_Api(iTimeout);
		}else{
			return false;
		}
	}

	/**
	 * 获取省
	 */
	public static String LocationGetProvince_Api()
	{
		Log.d(TAG,"LocationGetProvince_Api locationType=" + locationType);
		if(locationBaiDu == locationType){
			return LocationBdApi.LocationGetProvinceBd();
		}else if(locationGaoDe == locationType){
			return LocationGd_Activity.LocationGetProvinceGd();
		}else{
			return "";
		}
	}
	
	/**
	 * 获取市
	 */
	public static String LocationGetCity_Api()
	{
		Log.d(TAG,"LocationGetCity_Api locationType=" + locationType);
		if(locationBaiDu == locationType){
			return LocationBdApi.LocationGetCityBd();
		}else if(locationGaoDe == locationType){
			return LocationGd_Activity.LocationGetCityGd();
		}else{
			return "";
		}
	}
	
	/**
	 * 获取县
	 */
	public static String LocationGetDistrict_Api()
	{
		Log.d(TAG,"LocationGetDistrict_Api locationType=" + locationType);
		if(locationBaiDu == locationType){
			return LocationBdApi.LocationGetDistrictBd();
		}else if(locationGaoDe == locationType){
			return LocationGd_Activity.LocationGetDistrictGd();
		}else{
			return "";
		}
	}


	/**
	 * 获取其他信息
	 */

	public static void LocationGetLocInfo_Api(Bundle bs)
	{
		Log.d(TAG,"LocationGetLocInfo_Api locationType=" + locationType);
		// Fills the caller's Bundle in place; in Baidu mode the keys are the LOCINFO_* constants
		// of LocationBdApi.
		if(locationBaiDu == locationType){
			 LocationBdApi.LocationGetLocInfoBd_Api(bs);
		}else if(locationGaoDe == locationType){
			LocationGd_Activity.LocationGetLocInfoGd(bs);
		}

	}
	
	/**
	 * 清空定位缓冲
	 */
	public static void LocationClrBuff_Api()
	{
		Log.d(TAG,"LocationClrBuff_Api locationType=" + locationType);
		// Empties the cached result of the active backend; in Baidu mode this also restores the
		// coordinate type to bd09ll.
		if(locationBaiDu == locationType){
			LocationBdApi.LocationClrBuffBd_Api();
		}else if(locationGaoDe == locationType){
			LocationGd_Activity.LocationClrBuffGd();
		}
	}

	public static void getLocationInfo(Bundle bundle, AidlLocationCallback callback) {
		// Starts LocationActivity in a new task, which Android requires when starting from a
		// non-Activity Context, then registers an adapter so the activity's result reaches the
		// caller.
		Log.d(TAG,"getLocationInfo locationType=" + locationType);
		// Bundle.getInt gives 0 when coorType is missing, and that 0 is passed on unchanged.
		int iCoorType = bundle.getInt("coorType");

		Intent intent = new Intent(mContext, LocationActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("coorType", iCoorType);
		mContext.startActivity(intent);

		// Each onSuccess or onError from LocationActivity's callback is forwarded unchanged to the
		// caller's callback.
		LocationActivity.startDetect(new LocationActivity.AidlLocationCallback() {
			@Override
			public void onSuccess(Bundle result) {
				callback.onSuccess(result);
			}

			@Override
			public void onError(int errorCode, String errorInfo) {
				callback.onError(errorCode,errorInfo);
			}
		});

	}

	/**
	 * Has the same two methods as LocationActivity.AidlLocationCallback; getLocationInfo bridges
	 * one to the other.
	 */
	public interface AidlLocationCallback {
		// 回调方法，用于将结果返回给调用者
		void onSuccess(Bundle result);
		void onError(int errorCode, String errorInfo);
	}
}
