package com.melmerio.trans.api;

import android.content.Context;

import com.melmerio.trans.api.constants.PosType;

/**
 * Forwards every call to the implementation for PosType.model: "A90Z" goes to WIFIProbeApiBY and
 * "A90S" to WIFIProbeApiSB. For any other model each call does nothing and callbacks are never
 * invoked.
 */
public class WIFIProbeApi {

	/**
	 * Codes count down from the base, -21001 through -21006, so the "Succeed" codes are negative
	 * too.
	 */
	public static final int WiFiProbe_Base_Error    = -21000;            //模块错误码基准
	public static final int WiFiProbe_Open_Succeed    = WiFiProbe_Base_Error - 1;
	public static final int WiFiProbe_Open_Failed    = WiFiProbe_Base_Error - 2;
	public static final int WiFiProbe_Close_Succeed    = WiFiProbe_Base_Error - 3;
	public static final int WiFiProbe_Close_Failed    = WiFiProbe_Base_Error - 4;
	public static final int WiFiProbe_Stop_Succeed    = WiFiProbe_Base_Error - 5;
	public static final int WiFiProbe_Stop_Failed    = WiFiProbe_Base_Error - 6;

	public static void setContext(Context mcontext){
		// The model match is exact and case-sensitive.
		if(PosType.model.equals("A90Z"))
			WIFIProbeApiBY.setContext(mcontext);
		else if(PosType.model.equals("A90S"))
			WIFIProbeApiSB.setContext(mcontext);
	}

	public interface ISwitchCallback {
		void swich(int top, String msg);
	}
	public static void WifiProbeOpen_Api(ISwitchCallback iSwitchCallback) {
		if(PosType.model.equals("A90Z"))
			WIFIProbeApiBY.WifiProbeOpen_Api(iSwitchCallback);
		else if(PosType.model.equals("A90S"))
			WIFIProbeApiSB.WifiProbeOpen_Api(iSwitchCallback);
	}


	public static void WifiProbeClose_Api(ISwitchCallback iSwitchCallback) {
		if(PosType.model.equals("A90Z"))
			WIFIProbeApiBY.WifiProbeClose_Api(iSwitchCallback);
		else if(PosType.model.equals("A90S"))
			WIFIProbeApiSB.WifiProbeClose_Api(iSwitchCallback);
	}

	public static void WifiProbeUnregister_Api(ITaskCallback iTaskCallback) {
		if(PosType.model.equals("A90Z"))
			WIFIProbeApiBY.WifiProbeUnregister_Api(iTaskCallback);
		else if(PosType.model.equals("A90S"))
			WIFIProbeApiSB.WifiProbeUnregister_Api(iTaskCallback);
	}

	public interface ITaskCallback {
		void getWifiProbeCallback(String mac, String ssid, long time);

	}

	public static void WifiProbeRegister_Api(ITaskCallback iTaskCallback) {
		if(PosType.model.equals("A90Z"))
			WIFIProbeApiBY.WifiProbeRegister_Api(iTaskCallback);
		else if(PosType.model.equals("A90S"))
			WIFIProbeApiSB.WifiProbeRegister_Api(iTaskCallback);
	}
}
