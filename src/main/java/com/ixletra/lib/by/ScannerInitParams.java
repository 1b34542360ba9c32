/*
 * Sets up the CodeUtils decoder. activeBarcode sets a license path and debug output, then calls
 * configBarcode(type) to choose which code formats are enabled. Type 0 enables all of them, 1
 * enables the all1D list and 2 enables only the big1D list.
 */
package com.ixletra.lib.by;

import android.content.Context;

import com.symefen.codelib.decoder.CodeUtils;

public class ScannerInitParams {
	
	private Context mContext;
	
	public ScannerInitParams(Context context) {
		mContext = context;
	}
	
	public void activeBarcode(int type) {
		CodeUtils.setLicPathName("/mnt/sdcard/apklic/", "test");
		CodeUtils.enableDebug(true);
		CodeUtils cu = new CodeUtils(mContext);
		configBarcode(type);
		boolean bactived = cu.isBarcodeActivated();
	}
	
	private void configBarcode() {
		CodeUtils cu = new CodeUtils(mContext);
		cu.enableAllFormats(false);     // 关闭&禁止所有格式识别
		cu.enableAllFormats(true);     // 开启所有格式识别
	}

	private void configBarcode(int type) {
		CodeUtils cu = new CodeUtils(mContext);
		int[] all1D = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 21, 14, 16, 15, 22, 24, 23,
		         25, 20 };
		int[] big1D = new int[] { 17, 18, 19, 26 };
		// Every branch first disables all formats, then enables its own set; any other type leaves
		// the format settings unchanged.
		switch (type) {
		case 0:
			cu.enableAllFormats(false);
			cu.enableAllFormats(true);
			break;
		case 1:
			cu.enableAllFormats(false);
			for (int i = 0, len = all1D.length; i < len; i++)
				cu.enableCodeFormat(all1D[i]);
			break;
		case 2:
			cu.enableAllFormats(false);
			for (int i = 0, len = big1D.length; i < len; i++)
				cu.enableCodeFormat(big1D[i]); // 單独支持的一組条碼
			break;
		}
	}
}
