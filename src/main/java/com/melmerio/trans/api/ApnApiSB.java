/*
 * Drives APN setup mostly through broadcasts to a system component, not through direct provider
 * writes. AddApn_Api and DeleteApn send JSON in the apn_data extra and report success once the
 * broadcast is sent, not once it is applied. getGprsAPNId sends a search broadcast and waits for a
 * result broadcast, which MessageReceiver records in static flags. updateGprsAPN alone writes the
 * platform telephony carriers table directly. ApnOpen must be called first, since the calls that
 * reach the system use the Context it stores.
 */
package com.melmerio.trans.api;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.melmerio.appsdk.api.struct.ApnInfo;
import com.melmerio.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

class ApnApiSB {
	
	static Context content;
	/**
	 * Operator numeric from getSIMInfo, refreshed by AddApn_Api and sent as the numeric field.
	 */
	static String iNumericSTR;
	public static Uri ApnUri = Uri.parse("content://telephony/carriers");
	public static Uri MainApnUri = Uri.parse("content://telephony/carriers/preferapn");
	private static boolean flag ;
	/**
	 * Written by MessageReceiver and read by the wait loop in getGprsAPNId, which resets both
	 * flags before each search.
	 */
	private static boolean isHave = false;
	private static boolean isRecvReceiver = false;
	public static Object selectObject = new Object();
	
	/**
	 * Returns the SIM operator numeric, MCC followed by MNC, from TelephonyManager.getSimOperator.
	 */
	public static String getSIMInfo()
	{
		return ((TelephonyManager) content.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
	}
	
	
	public static int ApnOpen(Context cont)
	{
		content = cont;
		
		return 0;
	}
	
	public static int AddApn_Api(ApnInfo apn)
	{
		iNumericSTR = getSIMInfo();
		if (apn.name == null || apn.name.equals("")) {
			return 1;
		}
		if (apn.apn == null || apn.apn.equals("")) {
			return 1;
		}
		if (iNumericSTR == null || iNumericSTR.equals("")) {
			return 1;
		}
		
		if (apn.mcc == null || apn.mcc.equals("")) {
			apn.mcc = iNumericSTR.substring(0, 3);
		}
		if (apn.mnc == null || apn.mnc.equals("")) {
			// The MNC is everything after the first three digits, so it may have two or three:
			// "123456" gives "456".
			apn.mnc = iNumericSTR.substring(3, iNumericSTR.length());
		}
		ApnApiSB  obj = new ApnApiSB();
		// Maps the auth type name to a code: "PAP" becomes "1", "CHAP" becomes "2", and anything
		// else, including null or a numeric string, becomes "3".
		String ret = "3";
		String authType = apn.authType;
		if ("PAP".equals(authType)) 
		{
			ret = "1";
		}
		else if ("CHAP".equals(authType)) 
		{
			ret = "2";
		}
		try
		{
			Intent intent = new Intent("com.android.action.SET_APN");

			JSONObject object = new JSONObject();
			object.put("apn", apn.apn);
			object.put("authtype", ret);
			object.put("current", "");
			object.put("mmsc", apn.MMSC);
			object.put("mmsport", apn.MMSPort);
			object.put("mmsproxy", apn.MMSProxy);
			object.put("name", apn.name);
			object.put("user", apn.userName);
			object.put("password", apn.password);
			object.put("port", apn.port);
			object.put("proxy", apn.proxy);
			object.put("server", apn.server);
			object.put("mcc", apn.mcc );
			object.put("mnc", apn.mnc );
			object.put("numeric", iNumericSTR);
			
			intent.putExtra("apn_data",object.toString());
			// The method returns 0 once the broadcast is sent; whether the receiver applied the
			// APN is not known here.
			content.sendBroadcast(intent);
			
			return 0;
		}
		catch (Throwable e)
		{
			Log.writeLog(e);
			return 1;
		}
	}
	
	
	/**
	 * 查询GPRS
	 * @param name APN name
	 * @param physics_name numeric of the operator
	 * @return whether the APN exists
	 */
	public static boolean getGprsAPNId(String name, String physics_name) {
		// Both flags are cleared before sending, so a stale result from an earlier search cannot
		// end this wait.
		isHave = false;
		isRecvReceiver = false;
		Intent mIntent = new Intent();
		mIntent.setAction("com.android.action.SEARCH_APN");
		mIntent.putExtra("apn", name);
		mIntent.putExtra("numeric", physics_name);
		content.sendBroadcast(mIntent);
		mMessageReceiver = new MessageReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.android.action.SEARCH_APN_RESULT");
		
		// Registered only for the result action and unregistered in the finally block on every
		// exit path.
		content.registerReceiver(mMessageReceiver, intentFilter);
		boolean result = false;
		long ltime = System.currentTimeMillis();  
		try {

			// wait up to 5 seconds for the search result broadcast
			while(true) {
				if((System.currentTimeMillis() - ltime) > 5*1000) {
					break;
				}
				// isHave is copied only after a result arrives, so a timeout returns false
				// regardless of the flag's value.
				if(isRecvReceiver) {
					result = isHave;
					break;
				}
				SystemApi.Delay_Api(100);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		finally
		{
			content.unregisterReceiver(mMessageReceiver);
		}
		return result;
	}
	
	public static class MessageReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.android.action.SEARCH_APN_RESULT")) {
				isHave = intent.getBooleanExtra("is_apn_exist",false);
				isRecvReceiver = true;
			}
			
		}
		
		
	}
	public static MessageReceiver mMessageReceiver = new MessageReceiver();
	
	/**
	 * Updates the carriers row whose apn_id column equals id. type is always written as default
	 * and authType as passed; it returns 0 when a row changed, else 1.
	 */
	public static int updateGprsAPN(String id, ApnInfo apn) {
		ContentResolver resolver = content.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("name", apn.name);
		values.put("apn", apn.apn);
		values.put("type", "default");
		values.put("proxy", apn.proxy);
		values.put("port", apn.port);
		values.put("mmsproxy", apn.MMSProxy);
		values.put("mmsport", apn.MMSPort);
		values.put("user", apn.userName);
		values.put("server", apn.server);
		values.put("password", apn.password);
		values.put("mmsc", apn.MMSC);
		values.put("authtype", apn.authType);
		int ret = 0;
		try {
			ret = resolver.update(ApnUri, values, "apn_id = ?", new String[]{ id });
		} catch (Exception e) {
			return 1;
		}
		
		if (ret > 0) {
			return 0;
		} else {
			return 1;
		}
	} 
	
	
	/**
	 * Sends only the search broadcast with the name and returns 0 without waiting for or reading a
	 * reply.
	 */
	public static int SelectedApn_Api(String name)
	{
		Intent mIntent = new Intent();
		mIntent.setAction("com.android.action.SEARCH_APN");
		mIntent.putExtra("apn", name);
		content.sendBroadcast(mIntent);
		return 0;
	}
	
	
	/**
	 * Returns 1 only if building the JSON fails; a sent broadcast yields 0.
	 */
	public static int DeleteApn(String name, String physics_name){
		try{
			Intent intent = new Intent("com.android.action.DEL_APN");
			JSONObject object = new JSONObject();
			object.put("apn", name);
			object.put("numeric", physics_name);
			intent.putExtra("apn_data",object.toString());
			  
			content.sendBroadcast(intent);
		} catch (JSONException e) {
		  e.printStackTrace();
		  return 1;
		}
		
		
		return 0;
	}
	
	/**
	 * Always returns 0.
	 */
	public static int ApnClose()
	{
		return 0;
	}
}
