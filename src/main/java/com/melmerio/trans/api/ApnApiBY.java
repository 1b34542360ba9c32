/*
 * Manages APN rows through two content URIs under the com.melmerio.smartpos authority: one lists
 * APN entries and one holds the preferred APN id. ApnOpen must run first, because each public
 * method besides it reaches the provider or a system service through the static Context it stores.
 * AddApn_Api fills a missing MCC/MNC from getSIMInfo. It then either updates the row found by
 * name, via queryApn, getIdfromName and updateGprsAPN, or inserts a new row, and on both paths
 * passes the row id to setDefaultApn. Read methods turn cursor rows into ApnInfo through getApn,
 * and int results use 0 for success.
 */
package com.melmerio.trans.api;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.com.lornelix.PosManager;
import cn.com.lornelix.SystemApp;

import com.melmerio.appsdk.api.struct.ApnInfo;

import java.util.ArrayList;
import java.util.List;

class ApnApiBY {
	
	
	
	/**
	 * Set only by ApnOpen; every resolver and service call below goes through it, so those calls
	 * need ApnOpen to have run first.
	 */
	static Context content;
	/**
	 * Result of the latest getSIMInfo call, refreshed at the start of AddApn_Api and updateGprsAPN
	 * before MCC and MNC are cut from it.
	 */
	static String iNumericSTR="";
	/**
	 * Shared between the service callback in getSIMInfo, which writes it, and that method's
	 * polling loop, which reads it; being static, it keeps its value between calls.
	 */
	static String imsi="";
	/**
	 * Table of APN rows, queried by name or _id and written with the same column names that getApn
	 * reads back.
	 */
	private static final String APN_LIST_URI = "content://com.melmerio.smartpos.apnlist";
	/**
	 * Single-row target whose apn_id column setDefaultApn writes and getPreferApn_Api reads.
	 */
	private static final String APN_PREFER_URI = "content://com.melmerio.smartpos.apnprefer";
	
	private static final String TAG = "ApnApi";
	
	/**
	 * Returns true exactly when queryApn finds at least one list row with this name.
	 */
	public static boolean getGprsAPNId(String physics_name, String apn_iNumeric)
	{
		int ret = queryApn(physics_name);
		
		if (ret == 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns the SIM subscriber identity used for MCC/MNC, or an empty string when none is
	 * obtained.
	 */
	public static String getSIMInfo()
	{
		int timer = SystemApi.TimerSet_Api();
		String sim = "";
		
		Log.d(TAG,"VERSION = "+Build.VERSION.SDK_INT);
		// From Android N on, the identity arrives asynchronously from the PosManager system app
		// service; below N it is read directly from TelephonyManager and cut to its first 5
		// characters.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			final SystemApp theApp = PosManager.create().systemApp();
			theApp.bindSystemAppService(content, new SystemApp.SystemAppConnect() {
				
				@Override
				public void onServiceConnected(boolean status) {
					if(status){
						Log.d(TAG,"system get imsi");
						try {
							// Runs in the service callback, so the value reaches the caller only
							// through the static imsi field.
							imsi = theApp.getSubscriberId();
							Log.d(TAG,"imsi = "+imsi);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				}
			});
			// wait up to 5 seconds for the service callback to deliver the IMSI
			while(SystemApi.TimerCheck_Api(timer, 5000) == 0) {
				// Ends the wait early once the callback has stored a non-empty value; a null value
				// also ends it.
				if(imsi == null || imsi.length() > 0) {
					break;
				} 
			}
			// Only an identity of at least 5 characters is returned, since callers take substrings
			// up to index 5; for example "1234" yields "".
			if(imsi != null && imsi.length() >= 5) {
				sim = imsi;
			}
			Log.d(TAG,"return sim = "+sim);
		} else {
			try {
				TelephonyManager telephonyManager = (TelephonyManager) content.getSystemService(Context.TELEPHONY_SERVICE);
				// A null subscriber id or one shorter than 5 characters throws here, is caught and
				// logged, and leaves sim empty.
				sim = telephonyManager.getSubscriberId().substring(0, 5);
			} catch(Exception e) {
				e.printStackTrace();
				com.melmerio.utils.Log.writeApiLog(TAG + "====" + e.getMessage());
			}
		}
		return sim ;
	}
	
	/**
	 * Stores the Context used by all later calls and always returns 0.
	 */
	public static int ApnOpen(Context cont)
	{
		content = cont;
		
		return 0;
	}
	
	/**
	 * Return codes: 1 for a missing name or apn, 2 when no SIM identity is available, 3 when
	 * updating an existing row fails, 4 when the insert or the follow-up query fails. Otherwise it
	 * returns setDefaultApn's result on the update path and 0 on the insert path.
	 */
	public static int AddApn_Api(ApnInfo apn)
	{
		iNumericSTR = getSIMInfo();
		if (apn.name == null || apn.name.equals("")) {
			return 1;
		}
		if (apn.apn == null || apn.apn.equals("")) {
			return 1;
		}
		// Checked after name and apn, so a missing name still yields 1 even without a SIM.
		if (iNumericSTR == null || iNumericSTR.equals("")) {
			return 2;
		}
		
		if (apn.mcc == null || apn.mcc.equals("")) {
			// MCC is the first 3 characters and MNC the next 2 (of the whole IMSI from Android N on):
			// "1234567" gives "123" and "45".
			apn.mcc = iNumericSTR.substring(0, 3);
		}
		if (apn.mnc == null || apn.mnc.equals("")) {
			apn.mnc = iNumericSTR.substring(3, 5);
		}
		
		// Only null is replaced; an empty type is written as is.
		if (apn.type == null)
			apn.type = "default";
		
		// An existing row with the same name is updated in place, so repeated calls do not add
		// duplicates.
		int ret = queryApn(apn.name);
		
		if (ret == 0) {
			// If no row matches by now, rowID is -1; the update then changes nothing and the
			// method returns 3.
			int rowID = getIdfromName(apn.name);
			// updateGprsAPN reads the SIM identity again and repeats the field checks before
			// writing.
			ret = updateGprsAPN(String.valueOf(rowID), apn);
			if (ret == 0) {
				ret = setDefaultApn(rowID);
				return ret;
			} else {
				return 3;
			}
		} else {
			ContentValues values = new ContentValues();
			values.put("name", apn.name);
			values.put("apn", apn.apn);
			values.put("type", apn.type);
			values.put("numeric", apn.mcc + apn.mnc);
			values.put("mcc", apn.mcc);
			values.put("mnc", apn.mnc);
			// authType must hold a decimal integer string; a null or non-numeric value throws
			// NumberFormatException, which propagates to the caller.
			values.put("authtype",
					Integer.parseInt(apn.authType));
			values.put("proxy", apn.proxy);
			values.put("port", apn.port);
			values.put("mmsproxy", apn.MMSProxy);
			values.put("mmsport", apn.MMSPort);
			values.put("user", apn.userName);
			values.put("server", apn.server);
			values.put("password", apn.password);
			values.put("mmsc", apn.MMSC);
			values.put("carrier_enabled", Boolean.valueOf(true));
			
			Uri uri = Uri.parse(APN_LIST_URI);			
			ContentResolver resolver = content.getContentResolver();

			Uri insertedRow = resolver.insert(uri, values);
			if (insertedRow != null) {
				// The new row's id is read from the last row of an unfiltered query of the whole
				// list, relying on the newest row coming last.
				Cursor cr = resolver.query(uri, null, null, null, null);
				if (cr != null) {
					short rowID = -1;
					int idColumn = cr.getColumnIndex("_id");
					cr.moveToLast();
					rowID = cr.getShort(idColumn);
					Log.d(TAG, "New ID: " + rowID + ": Inserting new APN succeeded!");
					cr.close();
					// setDefaultApn's result is not returned; once the row exists this path
					// reports 0.
					ret = setDefaultApn(rowID);
					return 0;
				} else
					return 4;
			} else {
				return 4;
			}
		}
	}
	
	/**
	 * Overwrites the list row whose _id equals id with the fields of apn. It returns 0 when at
	 * least one row changed and 1 for a missing field, a missing SIM identity, an exception or no
	 * match; unlike AddApn_Api, a missing SIM gives 1, not 2.
	 */
	public static int updateGprsAPN(String id, ApnInfo apn)
	{
		Log.d(TAG, "updateGprsAPN");
		int ret;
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
			apn.mnc = iNumericSTR.substring(3, 5);
		}
		
		if (apn.type == null)
			apn.type = "default";
		
		
		
		Log.d(TAG, "URI ContentValues");
		ContentValues values = new ContentValues();
		values.put("name", apn.name);
		values.put("apn", apn.apn);
		values.put("type", apn.type);
		values.put("numeric", apn.mcc + apn.mnc);
		values.put("mcc", apn.mcc);
		values.put("mnc", apn.mnc);
		values.put("authtype",
				Integer.parseInt(apn.authType));
		values.put("proxy", apn.proxy);
		values.put("port", apn.port);
		values.put("mmsproxy", apn.MMSProxy);
		values.put("mmsport", apn.MMSPort);
		values.put("user", apn.userName);
		values.put("server", apn.server);
		values.put("password", apn.password);
		values.put("mmsc", apn.MMSC);
		values.put("carrier_enabled", Boolean.valueOf(true));
		
		Uri uri = Uri.parse(APN_LIST_URI);			
		ContentResolver resolver = content.getContentResolver();
		// On KitKat and later the same values are also inserted into the platform
		// Telephony.Carriers table; that outcome is only logged and does not change the return
		// code.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			Uri resolverInsert = content.getContentResolver().insert(Telephony.Carriers.CONTENT_URI, values);
			if (resolverInsert != null) {
				Log.d(TAG, "URI success");
			}
		}
		try {
			// The id is bound as a selection argument, so a value such as "-1" simply matches no
			// row.
			ret = resolver.update(uri, values, "_id = ?", new String[]{ id });
		} catch (Exception e) {
			e.printStackTrace();
			return 1;
		}
		
		if (ret > 0) {
			return 0;
		} else {
			return 1;
		}
	}
	
	/**
	 * Makes the named APN preferred: returns 1 when no row has this name, otherwise
	 * setDefaultApn's result.
	 */
	public static int SelecteApn_Api(String physics_name)
	{
		int ret = queryApn(physics_name);
		if (ret == 0) {
			int rowID = -1;
			rowID = getIdfromName(physics_name);
			if (rowID == -1)
				return 1;
			ret = setDefaultApn(rowID);
		}
		
		return ret;
	}
	
	/**
	 * Returns 0 when at least one list row has exactly this name and 1 otherwise, closing the
	 * cursor in both branches.
	 */
	private static int queryApn(String physics_name)
	{
		Uri uri = Uri.parse(APN_LIST_URI);
		ContentResolver resolver = content.getContentResolver();
		Cursor cur = resolver.query(uri, null, "name=?", new String[] { physics_name }, null);
		if (cur!= null && cur.getCount() > 0) {
			cur.moveToFirst();
			Log.d(TAG, " >>>>queryApn --- name:" + cur.getString(cur.getColumnIndex("name")));
			cur.close();
			return 0;
		} else {
			Log.w(TAG, ">>>SelecteApn_Api--- query cursor failed ");
			if (cur != null) {
				cur.close();
			}
			return 1;
		}
	}
	
	/**
	 * Writes apn_id into the prefer URI with no selection. A negative id, such as getIdfromName's
	 * -1 for a miss, returns 1 without touching the provider; otherwise it returns 0 only when the
	 * provider reports a changed row.
	 */
	public static int setDefaultApn(int id)
	{
		int ret = 0;
		
		if (id < 0)
			return 1;
		
		ContentValues value = new ContentValues();
        value.put("apn_id", Integer.valueOf(id));
        ContentResolver resolver = content.getContentResolver();
        Uri uri = Uri.parse(APN_PREFER_URI);
        try {
        	ret = resolver.update(uri, value, null, null);
        } catch (Exception e) {
        	return 1;
        }
        
        if (ret > 0)
        	return 0;
        else
        	return 1;

	}
	
	/**
	 * Returns the _id of the first row with this name, or -1 when none matches or the query
	 * returns no cursor.
	 */
	private static int getIdfromName(String physics_name)
	{
		Uri uri = Uri.parse(APN_LIST_URI);
		ContentResolver resolver = content.getContentResolver();
		Cursor cur = resolver.query(uri, null, "name=?", new String[] { physics_name }, null);
        if ((cur != null) && (cur.getCount() > 0)) {
          cur.moveToFirst();
          int rowID = cur.getInt(cur.getColumnIndex("_id"));
          Log.d(TAG, "id:" + rowID);
          cur.close();
          return rowID;
        } else {
        	return -1;
        }
	}
	
	/**
	 * Deletes every row with this name; returns 0 when any were removed, 1 when none matched or
	 * the delete threw.
	 */
	public static int DeleteApn(String physics_name, String apn_iNumeric)
	{
		
		int result = 0;
		Uri uri = Uri.parse(APN_LIST_URI);
		ContentResolver resolver = content.getContentResolver();
		
		try {
			result = resolver.delete(uri, "name=?", new String[] { physics_name });
		} catch (Exception e) {
			return 1;
		}
		
		if (result > 0) {
			return 0;
		} else {
			return 1;
		}
	}
	
	/**
	 * Same as the name-based delete but keyed on _id, returning true when at least one row was
	 * removed.
	 */
	public static boolean DeleteApn(int id)
	{
		int result = 0;
		Uri uri = Uri.parse(APN_LIST_URI);
		ContentResolver resolver = content.getContentResolver();
		try {
			result = resolver.delete(uri, "_id=?", new String[] { String.valueOf(id) });
			Log.d(TAG, "DeleteApn ....> _id="+id+ " ,result ="+result);
		} catch (Exception e) {
			return false;
		}
		return result > 0 ;
	}
	
	/**
	 * Maps the first row of the prefer URI with getApn; returns null when that URI yields no rows.
	 */
	public static ApnInfo getPreferApn_Api()
	{
		ApnInfo curr_apn = null;
		Uri uri = Uri.parse(APN_PREFER_URI);
		ContentResolver resolver = content.getContentResolver();
		Cursor cr = resolver.query(uri, null, null, null, null);
		if (cr.moveToFirst()) {
			curr_apn = getApn(cr);
		} else {
			cr.close();
			Log.d(TAG, "failed");
			return null;
		}
		
		cr.close();
		
		return curr_apn;
	}
	
	/**
	 * Maps every list row to ApnInfo in cursor order; an empty list gives null rather than an
	 * empty List.
	 */
	public static List<ApnInfo> getAllApnList()
	{
		List<ApnInfo> apnList = null;
		 Uri uri = Uri.parse(APN_LIST_URI);
		 ContentResolver resolver = content.getContentResolver();
		 Cursor cur = resolver.query(uri, null, null, null, null);
		 if (cur.getCount() > 0) {
			 apnList = new ArrayList<ApnInfo>();
			 cur.moveToFirst();
	          do {
	        	  apnList.add(getApn(cur));
	        	  
	          }
	          while (cur.moveToNext());
	          
	          cur.close();
	          return apnList;
		 } else {
			 cur.close();
		 }
		
		return null;
	}
	
	/**
	 * Reads the row at the cursor's current position, and a missing column throws
	 * IllegalArgumentException from getColumnIndexOrThrow. authtype is read as an int and stored
	 * as its decimal string, so 1 becomes "1", which is the form Integer.parseInt expects on
	 * write.
	 */
	private static ApnInfo getApn(Cursor cur)
	{
        ApnInfo anpNode = new ApnInfo();
        
        anpNode.apnId = cur.getInt(cur.getColumnIndexOrThrow("_id"));
		anpNode.name = cur.getString(cur.getColumnIndexOrThrow("name"));
    	anpNode.apn = cur.getString(cur.getColumnIndexOrThrow("apn"));
    	anpNode.type = cur.getString(cur.getColumnIndexOrThrow("type"));
    	anpNode.port = cur.getString(cur.getColumnIndexOrThrow("port"));
    	anpNode.mcc = cur.getString(cur.getColumnIndexOrThrow("mcc"));
    	anpNode.mnc = cur.getString(cur.getColumnIndexOrThrow("mnc"));
    	anpNode.authType = String.valueOf(cur.getInt(cur.getColumnIndexOrThrow("authtype")));
    	anpNode.proxy = cur.getString(cur.getColumnIndexOrThrow("proxy"));
    	anpNode.MMSProxy = cur.getString(cur.getColumnIndexOrThrow("mmsproxy"));
    	anpNode.MMSPort = cur.getString(cur.getColumnIndexOrThrow("mmsport"));
    	anpNode.userName = cur.getString(cur.getColumnIndexOrThrow("user"));
    	anpNode.server = cur.getString(cur.getColumnIndexOrThrow("server"));
    	anpNode.password = cur.getString(cur.getColumnIndexOrThrow("password"));
    	anpNode.MMSC = cur.getString(cur.getColumnIndexOrThrow("mmsc"));
    	
        
        return anpNode;
	}
	
	

}
