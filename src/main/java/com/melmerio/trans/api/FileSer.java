/*
 * Serves log requests through broadcasts. A receiver for ACTION is registered at init. At init,
 * and on each broadcast whose pkg extra equals this app's package, firstRun reads a JSON request
 * file named after the package in the log folder, deletes it, and dispatches on its "type" field.
 * "F" lists a directory, and "L" zips a path on a worker thread. Paths resolve through changePath
 * and are kept only inside the app's data folder or the log folder. Results go back as an
 * ACTION_DOWN broadcast carrying type, id, body and pkg extras. initFileLogBroard must run first,
 * since it sets mContext and mPkg.
 */
package com.melmerio.trans.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.melmerio.trans.api.jni.C;
import com.melmerio.utils.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FileSer {

	static final String TAG = "FileSer";
	private static final boolean SUPPORT = true;
	private static Context mContext = null;
	/**
	 * API 22 and below use a fixed sdcard path. Newer levels use the external storage directory
	 * plus "/log".
	 */
	private static final String PATH_LOG = (Build.VERSION.SDK_INT <= 22)?"/storage/sdcard0/log":Environment.getExternalStorageDirectory().getPath() + "/log";
	private static String mPkg = "";
	private static final String ACTION = "com.melmerio.ota.app.log";
	private static final String ACTION_DOWN = "com.melmerio.ota.app.done";
	private static final String CMD_TYPE = "type";
	private static final String CMD_ID = "id";
	private static final String CMD_BODY = "body";
	private static final String CMD_PKG = "pkg";

	private static String mParamPath = "";
	/**
	 * Broadcasts without a pkg extra, or addressed to another package, are ignored.
	 */
	private static BroadcastReceiver mBroard = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String pkg = intent.getStringExtra(CMD_PKG);
			Log.d(TAG,"begin log ");
			if(pkg == null)
			{
				return;
			}
			Log.d(TAG,"pkg = "+pkg);
			if(!pkg.contentEquals(mPkg))
			{
				return;
			}
			firstRun();
		}
	};
	public static void initFileLogBroard(Context context, String paramXmlPath)
	{
		if(SUPPORT == false)
		{
			return;
		}
		mContext = context.getApplicationContext();
		mPkg = mContext.getPackageName();
		mParamPath = paramXmlPath;
		IntentFilter iFilter = new IntentFilter(ACTION);
		mContext.registerReceiver(mBroard,iFilter);
		firstRun();
	}

	public static void exitFileLog() {
		// Requires a prior initFileLogBroard, since mContext is dereferenced directly.
		mContext.unregisterReceiver(mBroard);
	}

	private static void firstRun() {
		Log.d(TAG,"log start");
		try {
			File dir = new File(PATH_LOG);
			if (!dir.exists()) {
				dir.mkdirs();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		String reqFileName = PATH_LOG + File.separator + mPkg + ".req.bin";
		int iSize = FileApi.GetFileSize_Api(reqFileName);
		// Size 0 covers both a missing and an empty request file, and in either case there is
		// nothing to do.
		if(iSize == 0)
		{
			return;
		}

		byte[] datas = new byte[iSize];
		byte[] datalen = new byte[4];
		C.int2lArry(datalen,iSize);
		int iRet = FileApi.ReadFile_Api(reqFileName,datas,0,datalen);
		// The request is deleted before its result is checked, so a failed or partial request is
		// not picked up again on the next run.
		FileApi.DelFile_Api(reqFileName);
		if(iRet != 0)
		{
			return;
		}
		int len = C.lArry2int(datalen);
		if(len != iSize)
		{
			return;
		}
		// Decoded with the platform default charset.
		String cmd = new String(datas);
		JSONObject json = null;
		try {
			json = new JSONObject(cmd);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		// Missing fields keep their defaults. An empty type matches neither branch, and a null
		// body makes changePath return the app data folder.
		String type = "";
		try {
			type = json.getString(CMD_TYPE);
		} catch (JSONException e) {

		}
		String cmdID = "";
		try {
			cmdID = json.getString(CMD_ID);
		} catch (JSONException e) {

		}
		String body = null;
		try {
			body = json.getString(CMD_BODY);
		} catch (JSONException e) {

		}
		Log.d(TAG,"log cccc");
		if(type.contentEquals("F")) {
			Log.d(TAG,"log dddd");
			getFileList(body,cmdID);
		}else if(type.contentEquals("L")) {
			zipFile(body,cmdID);
		}
	}

	/**
	 * An empty or null path returns the parent of the files directory, which is the app data
	 * folder, without the containment check. A relative name is joined to that folder, and an
	 * absolute one is used as given. Both then go through inside().
	 */
	static String changePath(String path)
	{
		File appPath = mContext.getApplicationContext().getFilesDir();
		String parent = appPath.getParent();
		if((path == null) || (path.length()==0))
		{
			return parent;
		}
		if(path.startsWith("/"))
		{
			return inside(path);
		}
		return inside(parent+File.separator+path);
	}

	/** The path if it lies in the app's folder or in the log folder, else null. */
	private static String inside(String path)
	{
		try {
			// Canonical form resolves "..". The trailing separator stops a sibling such as
			// "/data/x/appfoo" from matching the root "/data/x/app". The caller still gets the
			// path it passed in, not the canonical one.
			String canonical = new File(path).getCanonicalPath() + File.separator;
			for (String root : new String[] {mContext.getFilesDir().getParent(), PATH_LOG}) {
				if (canonical.startsWith(new File(root).getCanonicalPath() + File.separator)) {
					return path;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Replies only for an existing, listable directory. Each entry gives its absolute name, its
	 * last-modified time in ms and its length as strings, plus fileFlag "1" for a file or "0"
	 * otherwise.
	 */
	static void getFileList(String path ,String id) {
		path = changePath(path);
		Log.d(TAG,"log file");
		if(path == null)
		{
			return;
		}
		File file = new File(path);
		if(!file.exists())
		{
			return;
		}
		if(file.isFile())
		{
			return;
		}
		File[] flists = file.listFiles();
		if(flists == null)
		{
			return;
		}
		JSONObject json = null;
		JSONArray farray = new JSONArray();
		try {
			for(int i = 0;i<flists.length;i++)
			{
				json = new JSONObject();
				File f = flists[i];
				json.put("fileName",f.getAbsolutePath());
				json.put("fileTimes",""+f.lastModified());
				json.put("length",""+f.length());
				if(f.isFile())
				{
					json.put("fileFlag","1");
				}else
				{
					json.put("fileFlag","0");
				}
				farray.put(json);
			}
			snedDownIntent("F",id,farray.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on its own thread so zipping does not block the caller. The archive name is
	 * PATH_LOG/<SystemApi.ReadPosSn()>_<yyyyMMddHHmmss>_<pkg>.zip, and the reply body is that
	 * path. On an IOException the partial archive is deleted and no reply is sent.
	 */
	static void zipFile(final String source, final String cmdID) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String sourcePath = changePath(source);
				ArrayList<File> fileList = new ArrayList<File>();
				if (sourcePath == null) {
					return;
				}
				File file = new File(sourcePath);
				if (!file.exists()) {
					Log.e(TAG, "source = " + source + " ,文件不存在");
					return;
				}
				fileList.add(file);
				Date date = new Date();
				String pattern = "yyyyMMddHHmmss";
				SimpleDateFormat sdf = new SimpleDateFormat(pattern);
				String sDateAndTime = sdf.format(date);

				String dest = PATH_LOG+File.separator + SystemApi.ReadPosSn() + "_"+sDateAndTime+"_"+mPkg+".zip";
				File destFile = new File(dest);
				if(!destFile.getParentFile().exists())
				{
					if(!destFile.getParentFile().mkdirs())
					{
						Log.e(TAG, "dest = " + dest + " ,mkdir failed");
						return;
					}
				}
				try {
					ZipUtils.zipFiles(fileList, destFile, "for ota log");
					ZipUtils.getEntriesNames(destFile);
					snedDownIntent("L", cmdID, dest);
				} catch (IOException e) {
					e.printStackTrace();
					FileApi.DelFile_Api(dest);
					return;
				}
			}
		}).start();
	}

	private static void snedDownIntent(String type,String id,String body) {
		Log.d(TAG,"log send back");
		Intent intent = new Intent();
		intent.putExtra(CMD_TYPE,type);
		intent.putExtra(CMD_ID,id);
		intent.putExtra(CMD_BODY,body);
		intent.putExtra(CMD_PKG,mPkg);
		intent.setAction(ACTION_DOWN);
		// Nothing is sent if init never ran.
		if(mContext != null)
		{
			mContext.sendBroadcast(intent);
		}
	}
}
