/*
 * Wraps the Baidu location SDK behind static methods that cache the latest fix in static fields.
 * LocationInitBd_Api stores the Context and initializes the SDK. Each start rebuilds a
 * LocationClient through initLocationInfo, which zeroes the cache and configures a single
 * high-accuracy request, and MyLocationListener fills the cache when the SDK reports.
 * LocationLocBd_Api runs start, request, poll and stop in a loop until success or a shared
 * deadline, using islocation and locateResult as the handshake with the listener. The getters and
 * LocationGetLocInfoBd_Api read the cache, and LocationClrBuffBd_Api empties it.
 */
package com.melmerio.location;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 百度定位功能
 */
public class LocationBdApi {
	private static String TAG = "LocationApi_Bd";

	public static final String LOCINFO_PROVINCE = "province";//省
	public static final String LOCINFO_CITY = "city";//市
	public static final String LOCINFO_DISTRICT = "district";//县
	public static final String LOCINFO_COORTYPE = "coorType";//坐标类型 1：国测局坐标，2：百度经纬度坐标，3：百度墨卡托坐标，4：WGS84
	public static final String LOCINFO_LOCTYPE = "loctype";//返回定位类型 定义见BDLocation 其中61:GPS定位结果，66：离线定位结果，161： 网络定位结果
	public static final String LOCINFO_LOCTYPEDESCRIPTION = "loctypedescription";//目前定位类型 GPS ，WiFi，网络
	public static final String LOCINFO_PROVIDER = "provider";//百度，不涉及高德
	public static final String LOCINFO_COUNTRY = "country";//国家
	public static final String LOCINFO_POI = "poi";//当前位置周边poi列表,json
	public static final String LOCINFO_ADCODE= "adcode";//adcode
	public static final String LOCINFO_CITYCODE= "citycode";//citycode
	public static final String LOCINFO_LOCATIONTIME = "locationtime";//获取时间
	public static final String LOCINFO_STREET = "street";//街道地址
	public static final String LOCINFO_DIRECTION = "direction";//手机当前朝向，正北方向为0度，顺时针递增
	public static final String LOCINFO_LOCATIONDESCRIBE = "locationdescribe";//位置语义化描述

	public static final String LOCINFO_OPERATORS = "operators";//运营商信息
	public static final String LOCINFO_RADIUS = "radius";//定位精度
	public static final String LOCINFO_USERINDOORSTATE = "userindoorstate";//返回室内外信息 0：不确定 1：室外 2：室内 3：停车 12：室内停车
	public static final String LOCINFO_SPEED= "speed";//运动速度
	public static final String LOCINFO_ALTITUDE = "altitude";//高度
	public static final String LOCINFO_SATELLITENUMBER= "satellitenumber";//卫星数
	public static final String LOCINFO_GPSACCURACYSTATUS = "gpsaccuracystatus";

	private static Context mContext;
	private static double latitude = 0.0;// 纬度坐标
	private static double longitude = 0.0;// 经度坐标
	private static float radius = 0;// 定位精度
	/**
	 * The requested coordinate system, handed to the SDK unless it is wgs84; a successful fix
	 * overwrites it with the type the SDK reports, and later requests then reuse that value.
	 */
	private static String coorType = "bd09ll";// 返回的定位结果坐标系类型
	/**
	 * Holds the SDK location type code written by the listener; after a success it is set back to
	 * 0, so it stays nonzero only when the fix is classed as failed.
	 */
	private static int errorCode = 0;// 返回的定位错误码
	private static String addr = ""; //地址信息
	private static String locationDescribe = "";//位置语义化描述
	private static String errInof = "";// 获取最后一次定位错误
	/**
	 * islocation and locateResult are written by the listener and polled by LocationLocBd_Api;
	 * volatile makes each write visible to the polling thread. islocation turns true on any
	 * callback, and locateResult then gives 1 for success or 2 for failure.
	 */
	private static volatile Boolean islocation = false;
	private static volatile int locateResult = 0;//定位结果 0 未定位 1 完成定位 2 失败
	private static String province = "";//省
	private static String city = "";//市
	private static String district = "";//县

	private static int loctype = 0;//返回定位类型 定义见BDLocation 其中61:GPS定位结果，66：离线定位结果，161： 网络定位结果
	private static String loctypedescription = "网络";
	private static String provider = "";//百度，不涉及高德
	private static String country = "";//国家
	private static String adcode = "";//可以用来区分当前位置的编号
	private static String CityCode = "";//城市code
	private static String poi = "";//当前位置周边poi列表,json
	private static String locationtime = "";//描述时间,精确到秒
	private static String street = "";//街道地址
	private static float direction = 0;//手机当前朝向，正北方向为0度，顺时针递增
	private static String locationdescribe= "";//位置语义化描述
	/**
	 * The mapped label for network fixes; neither initLocationInfo nor LocationClrBuffBd_Api
	 * resets it, so it carries over from an earlier fix.
	 */
	private static String networkLocationType = "";//网络定位结果类型

	private static int operators = 0;//运营商信息
	private static int userindoorstate = 0;//返回室内外信息 0：不确定 1：室外 2：室内 3：停车 12：室内停车
	private static float speed = 0;//运动速度 （单位 km/h），没有速度返回0.0。有速度是返回浮点值。
	private static double altitude = 0.0;//高度
	private static int satellitenumber= 0;//卫星数
	private static int gpsaccuracystatus = 0;

	private static LocationBdApi mLoc;


	/**
	 * Replaced by a new instance on every initLocationInfo call.
	 */
	public static LocationClient mLocationClient = null;

	/**
	 * One listener instance serves every client; LocationStartBd_Api registers it again on each
	 * newly built client.
	 */
	private static MyLocationListener myListener = new LocationBdApi.MyLocationListener();

	public static void LocationInitBd_Api(Context activity)
	{
		// Records the Context used for every later LocationClient and sets the privacy agreement
		// on both SDK parts before SDKInitializer.initialize; this must run before
		// LocationStartBd_Api.
		mContext = activity;
		SDKInitializer.setAgreePrivacy(mContext,true);
		LocationClient.setAgreePrivacy(true);
		SDKInitializer.initialize(mContext);
	}

	/**
	 * 开启定位服务
	 *
	 */
	public static int LocationStartBd_Api()
	{
		// Cleared so that LocationResultBd_Api reports 0 until the new client's listener fires.
		islocation = false;
		initLocationInfo();
		//注册监听函数
		mLocationClient.registerLocationListener(myListener);
		mLocationClient.start();

		// initLocationInfo has just zeroed errorCode, so this is normally 0; it differs only if
		// the listener has already written a code.
		return errorCode;
	}

	/**
	 * 初始化定位参数
	 * @return 新建的定位客户端
	 */
	public static LocationClient initLocationInfo() {
		// Resets every cached result except coorType and networkLocationType, then builds a fresh
		// client; loctypedescription becomes empty here but becomes the network label in
		// LocationClrBuffBd_Api.
		latitude = 0.0;// 纬度坐标
		longitude = 0.0;// 经度坐标
		radius = 0;// 定位精度
		errorCode = 0;// 返回的定位错误码
		addr = ""; //地址信息
		locationDescribe  = "";// 位置语义化描述
		errInof = "";// 获取最后一次定位错误
		locateResult = 0;//定位结果 0 未定位 1 完成定位 2 失败
		province = "";//省
		city = "";//市
		district = "";//县

		loctype = 0;//返回定位类型 定义见BDLocation 其中61:GPS定位结果，66：离线定位结果，161： 网络定位结果
		loctypedescription = "";
		provider = "";//百度，不涉及高德
		country = "";//国家
		adcode = "";//可以用来区分当前位置的编号
		CityCode = "";//城市code
		poi = "";//当前位置周边poi列表,json
		locationtime = "";//描述时间,精确到秒
		street = "";//街道地址
		direction = 0;//手机当前朝向，正北方向为0度，顺时针递增
		locationdescribe= "";//位置语义化描述
		operators = 0;//运营商信息
		userindoorstate = 0;//返回室内外信息 0：不确定 1：室外 2：室内 3：停车 12：室内停车
		speed = 0;//运动速度 （单位 km/h），没有速度返回0.0。有速度是返回浮点值。
		altitude = 0;//高度
		satellitenumber= 0;//卫星数
		gpsaccuracystatus = 0;
		try {

			// If construction throws, the stack trace is printed and mLocationClient keeps
			// whatever it held before.
			mLocationClient = new LocationClient(mContext);
		}catch (Exception e){
			e.printStackTrace();
		}
		LocationClientOption option = new LocationClientOption();

		/**
		 * 设置定位模式为高精度
		 */
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

		/**
		 * 设置发起定位请求的间隔，int类型，单位ms
		 * 设置为0代表单次定位，即仅定位一次
		 */
		option.setScanSpan(0);

		/**
		 * 设置使用gps
		 */
		option.setOpenGps(true);

		option.setLocationNotify(true);

		// 设置返回经纬度坐标类型，wgs84时不设置
		if(!coorType.equals("wgs84") ){
			// For wgs84 no type is set, so the option keeps its own default in that case.
			option.setCoorType(coorType);
		}
		// 设置返回poi
		option.setIsNeedLocationPoiList(true);
		// 设置返回高度
		option.setIsNeedAltitude(true);
		// 设置返回方向信息
		option.setNeedDeviceDirect(true);
		// 设置位置服务属性--是否需要返回地址信息
		option.setIsNeedAddress(true);
		// 设置位置服务属性--是否需要返回位置语义化信息
		option.setIsNeedLocationDescribe(true);

		mLocationClient.setLocOption(option);


		Log.i(TAG, "initLocationInfo end coorType=" + coorType);
		return mLocationClient;
	}

	//定位参数信息
	public static void setCoorTypeBd(String mParam) {
		// null or empty restores bd09ll; the value takes effect at the next initLocationInfo, that
		// is, the next start.
		if (mParam != null && !mParam.isEmpty()) coorType = mParam;
		else coorType = "bd09ll";
	}

	public static String getCoorTypeBd() {
		return coorType;
	}


	 /**
	 * 停止定位服务
	 *
	 */
	 public static void LocationStopBd_Api()
	{
		Log.d(TAG,"LocationStopBd_Api");
		if (null != mLocationClient) {
			mLocationClient.stop();
		}

	}

	//查询定位结果
	public static int LocationResultBd_Api()
	{
		// Returns 0 until the listener has fired since the last start, then locateResult as the
		// listener classified it.
		if(islocation)
		{
			return locateResult;
		}
		else
		{
			return 0;
		}

	}

	//获取纬度
	public static double LocationGetLatBd_Api()
	{
		return latitude;
	}

	//获取经度
	public static double LocationGetLngBd_Api()
	{
		return longitude;
	}

	//获取地址
	public static String LocationGetAddressBd_Api()
	{
		// The street address and the semantic description are joined with no separator.
		return addr+locationDescribe;
	}

	//获取最后一次定位错误信息
	public static String LocationGetErrInfo_Api()
	{
		// locateResult 0 means there has been no result since the last reset, so a fixed
		// not-located message replaces errInof.
		if(locateResult == 0)
		{
			return "未进行定位";
		}
		else
		{
			return errInof;
		}
	}

	//计算指定直线距离
	public static double LocationCalDistanceBd_Api(double x1, double y1, double x2, double y2)
	{
		// LatLng takes (latitude, longitude), so for each point x is the latitude and y the
		// longitude.
		LatLng lat1 = new LatLng(x1, y1);
		LatLng lat2 = new LatLng(x2, y2);

		return DistanceUtil.getDistance(lat1, lat2);
	}

	//定位
	public static boolean LocationLocBd_Api(int iTimeout)
	{
		boolean ret = false;
		int res;
		// A zero timeout returns false without starting the client.
		if(0 == iTimeout)return ret;

		// The start time is taken once, so iTimeout bounds all retries together rather than each
		// attempt.
		int start_time = Utils.TimerSet_Api();
		while(true)
		{
			// Each attempt rebuilds and restarts the client, which zeroes the cache and islocation
			// before the request goes out.
			LocationStartBd_Api();
			LocationClient.setAgreePrivacy(true);
			res = mLocationClient.requestLocation();
			Log.i(TAG, "LocationLocBd_Api requestLocation ret=" + res);
			while(true)
			{
				//超时返回
				if(0 != Utils.TimerCheck_Api(start_time, iTimeout*1000))
				{
					// A nonzero TimerCheck_Api result is treated as the deadline, with iTimeout
					// scaled by 1000 first (e.g. 5 becomes 5000); -1 then tells the outer loop it
					// timed out.
					res = -1;
					break;
				}
				else
				{
					// The deadline is checked before the result, so a fix that lands after expiry
					// is ignored; while the status is 0 the loop waits 100 delay units and polls
					// again.
					res = LocationResultBd_Api();
					//成功返回
					if(1 == res)
					{
						ret = true;
						break;
					}
					else if(2 == res)
					{
						// Failure (2) leaves only the inner loop, so a fresh attempt starts while
						// time remains.
						break;
					}
					else //尚未返回结果
					{
						Utils.Delay_Api(100);
					}
				}
			}
			// After every attempt, whatever its outcome, there is a wait and then the client is
			// stopped.
			Utils.Delay_Api(1000);
			LocationStopBd_Api();

			// Only timeout (-1) and success (1) end the loop; e.g. a failure reported early in a
			// long timeout starts another attempt that draws on the same remaining budget.
			if(-1 == res)break;	//超时返回
			else if(1 == res)break; //成功获取位置信息返回
		}

		Log.i(TAG, "LocationLocBd_Apilocation ret=" + res);
		return ret;
	}

	//获取省
	public static String LocationGetProvinceBd()
	{
		return province;
	}

	//获取市
	public static String LocationGetCityBd()
	{
		return city;
	}

	//获取县
	public static String LocationGetDistrictBd()
	{
		return district;
	}

	public static void LocationGetLocInfoBd_Api(Bundle bs){
		// Copies the cached fields into the caller's Bundle under the LOCINFO_* keys; it reads
		// only the cache, so it reflects whatever the last locate or reset left.
		bs.putString(LOCINFO_PROVINCE,province);
		bs.putString(LOCINFO_CITY,city);
		bs.putString(LOCINFO_DISTRICT,district);

		// loctypedescription is recomputed from loctype here, overwriting the SDK text stored by
		// the listener: 61 gives GPS, 66 offline, 161 the mapped networkLocationType, and anything
		// else, including 0 after a reset, the failure label.
		switch (loctype) {
			case 61://GPS定位结果
				loctypedescription = "GPS";
				break;
			case 66://离线定位结果
				loctypedescription = "离线";
				break;
			case 161://网络定位结果
				loctypedescription = networkLocationType;
				break;
			default:
				loctypedescription = "失败";
				break;
		}
		//坐标类型,1：国测局,2：百度经纬度,3：百度墨卡托,4：WGS84
		int iCoorType = 2;
		// Maps the coordinate-system string to the integer scheme of LOCINFO_COORTYPE; e.g. gcj02
		// gives 1, and an unknown name falls back to 2 like bd09ll.
		switch (coorType) {
			case "gcj02":
				iCoorType = 1;
				break;
			case "bd09ll":
				iCoorType = 2;
				break;
			case "bd09":
				iCoorType = 3;
				break;
			case "wgs84":
				iCoorType = 4;
				break;
			default:
				iCoorType = 2;
				break;
		}

		bs.putInt(LOCINFO_COORTYPE,iCoorType);
		bs.putInt(LOCINFO_LOCTYPE,loctype);
		bs.putString(LOCINFO_LOCTYPEDESCRIPTION,loctypedescription);
		bs.putString(LOCINFO_PROVIDER,provider);
		bs.putString(LOCINFO_COUNTRY,country);
		bs.putString(LOCINFO_POI,poi);
		bs.putString(LOCINFO_ADCODE,adcode);
		bs.putString(LOCINFO_CITYCODE,CityCode);
		bs.putString(LOCINFO_LOCATIONTIME,locationtime);
		bs.putString(LOCINFO_STREET,street);
		bs.putFloat(LOCINFO_DIRECTION,direction);
		bs.putString(LOCINFO_LOCATIONDESCRIBE,locationdescribe);

		bs.putInt(LOCINFO_OPERATORS,operators);
		bs.putFloat(LOCINFO_RADIUS,radius);
		bs.putInt(LOCINFO_USERINDOORSTATE,userindoorstate);
		bs.putFloat(LOCINFO_SPEED,speed);
		bs.putDouble(LOCINFO_ALTITUDE,altitude);
		bs.putInt(LOCINFO_SATELLITENUMBER,satellitenumber);
		bs.putInt(LOCINFO_GPSACCURACYSTATUS,gpsaccuracystatus);

	}


	public static void LocationClrBuffBd_Api()
	{
		// Empties the cache like initLocationInfo, but also restores coorType to bd09ll and leaves
		// islocation, networkLocationType and the client untouched.
		latitude = 0.0;// 纬度坐标
		longitude = 0.0;// 经度坐标
		radius = 0;// 定位精度
		errorCode = 0;// 返回的定位错误码
		addr = ""; //地址信息
		locationDescribe  = "";// 位置语义化描述
		errInof = "";// 获取最后一次定位错误
		locateResult = 0;//定位结果 0 未定位 1 完成定位 2 失败
		coorType = "bd09ll";// 返回的定位结果坐标系类型

		province = "";//省
		city = "";//市
		district = "";//县

		loctype = 0;//返回定位类型 定义见BDLocation 其中61:GPS定位结果，66：离线定位结果，161： 网络定位结果
		loctypedescription = "网络";
		provider = "";//百度，不涉及高德
		country = "";//国家
		adcode = "";//可以用来区分当前位置的编号
		CityCode = "";//城市code
		poi = "";//当前位置周边poi列表,json
		locationtime = "";//描述时间,精确到秒
		street = "";//街道地址
		direction = 0;//手机当前朝向，正北方向为0度，顺时针递增
		locationdescribe= "";//位置语义化描述
		operators = 0;//运营商信息
		userindoorstate = 0;//返回室内外信息 0：不确定 1：室外 2：室内 3：停车 12：室内停车
		speed = 0;//运动速度 （单位 km/h），没有速度返回0.0。有速度是返回浮点值。
		altitude = 0;//高度
		satellitenumber= 0;//卫星数
		gpsaccuracystatus = 0;
	}

	/**
	 * Takes each SDK result into the static cache; within this class it is the only place that
	 * stores SDK results.
	 */
	public static class MyLocationListener extends BDAbstractLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			//此处的BDLocation为定位结果信息类，通过它的各种get方法可获取定位相关的全部结果
			islocation = true;
			errorCode = location.getLocType();
			//获取定位类型、定位错误返回码，具体信息可参照类参考中BDLocation类中的说明
			if((errorCode == 63)||(errorCode == 67))
			{
				// Codes 63 and 67 fail at once: only the error text is stored, and the coordinates
				// and address keep their reset values.
				locateResult = 2;

				errInof = location.getLocTypeDescription();

				Log.i(TAG, "onReceiveLocation errorCode:" + errorCode + ",errInof:" + errInof);

				return;
			}


			latitude = location.getLatitude();// 纬度坐标
			longitude = location.getLongitude();// 经度坐标
			radius = location.getRadius();// 定位精度
			coorType = location.getCoorType();// 返回的定位结果坐标系类型
			//获取地址相关的信息
			addr = location.getAddrStr();// 地址信息
			locationDescribe  = location.getLocationDescribe();// 位置语义化描述
			errInof = location.getLocTypeDescription();// 获取最后一次定位错误

			province = location.getProvince();//省
			city = location.getCity();//市
			district = location.getDistrict();//县

			loctype = location.getLocType();//返回定位类型 定义见BDLocation 其中61:GPS定位结果，66：离线定位结果，161： 网络定位结果
			loctypedescription = location.getLocTypeDescription();
			provider = "百度";
			country = location.getCountry();//国家
			adcode = location.getAdCode();//可以用来区分当前位置的编号
			CityCode = location.getCityCode();//城市code
			locationtime = location.getTime();//描述时间,精确到秒
			street = location.getStreet();//街道地址
			direction = location.getDirection();//手机当前朝向，正北方向为0度，顺时针递增
			locationdescribe= location.getLocationDescribe();//位置语义化描述
			operators = location.getOperators();//运营商信息
			userindoorstate = location.getUserIndoorState();//返回室内外信息 0：不确定 1：室外 2：室内 3：停车 12：室内停车

			//当前位置周边poi列表转为json
			List<Poi> list = location.getPoiList();
			// Each POI becomes an object with Id, Name and Rank; a null list yields an empty
			// array, and a JSONException stops the loop but keeps the items already added.
			JSONArray jsonArray = new JSONArray();

			try {
				for (int i = 0; list != null && i < list.size(); i++) {
					JSONObject item = new JSONObject();

					item.put("Id", list.get(i).getId());
					item.put("Name", list.get(i).getName());
					item.put("Rank", list.get(i).getRank());

					jsonArray.put(item);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			poi = jsonArray.toString();

			// Speed, satellite count and GPS accuracy are refreshed only for code 61; otherwise
			// they keep the values from the last reset.
			if (errorCode == 61) {
				//GPS定位结果
				speed = location.getSpeed(); // 速度，单位km/h
				altitude = location.getAltitude(); // 海拔高度，单位米
				satellitenumber = location.getSatelliteNumber(); // 卫星数目
				gpsaccuracystatus = location.getGpsAccuracyStatus(); //百度GPS质量评估
			}
			// For 161, altitude is updated only when the SDK reports one, and the network subtype
			// code is mapped: cl to CELL, wf to WIFI, ll to GPS, anything else to the generic
			// network label.
			if (errorCode == 161) {
				//网络定位结果
				if (location.hasAltitude()) {// 如果有海拔高度
					altitude = location.getAltitude(); // 单位：米
				}
				//获取网络定位结果类型，包含WiFi、基站、GNSS以及混合定位
				networkLocationType = location.getNetworkLocationType();
				switch (networkLocationType) {
					case "cl":
						networkLocationType = "CELL";
						break;
					case "wf":
						networkLocationType = "WIFI";
						break;
					case "ll":
						networkLocationType = "GPS";
						break;
					default:
						networkLocationType = "网络";
						break;
				}

			}

			Log.i(TAG, "onReceiveLocation latitude:" + latitude + "longitude:" + longitude + "radius:" + radius + "coorType:" + coorType
					+ "errorCode:" + errorCode + "addr:" + addr + "locationDescribe:" + locationDescribe + "errInof:" + errInof
			);
			// Only 61, 66 and 161 count as success, after which errorCode is cleared to 0; any
			// other code stays in errorCode with locateResult 2.
			if((errorCode == 61)||(errorCode == 66)||(errorCode == 161))
			{
				locateResult = 1;
				errorCode = 0;
			}
			else
			{
				locateResult = 2;
			}

		}

	}

}
