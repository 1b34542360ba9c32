/*
 * Static wrappers over one DockLed instance, each passing its arguments straight through and
 * returning the SDK's int result unchanged.
 */
package com.melmerio.trans.api;

import cn.com.lornelix.DockLed;

public class DockLed_Api {

	/**
	 * Created once at class load and used by every wrapper, so all calls go to the same object.
	 */
	private static DockLed Dockled_h = new DockLed();

	public static int DockledOn_Api(int iID) {
		return Dockled_h.ledOn(iID);
	}

	public static int DockledOff_Api(int iID) {
		return Dockled_h.ledOff(iID);
	}

	public static int DockledBlink_Api(int iID, int iOnTime, int iOffTime) {
		return Dockled_h.ledBlink(iID, iOnTime, iOffTime);
	}

	/**
	 * The whole array is handed over unchecked; its layout is for DockLed to interpret.
	 */
	public static int MultiDockledOn_Api(int[] uiArrPar) {
		return Dockled_h.MultiLedOn(uiArrPar);
	}

	public static int MultiDockledOff_Api(int[] uiArrPar) {
		return Dockled_h.MultiLedOff(uiArrPar);
	}

	public static int MultiDockledBlink_Api(int[] uiArrPar, int onTime,
			int offTime) {
		return Dockled_h.MultiLedBlink(uiArrPar, onTime, offTime);
	}
	
	public static int DockledReset_Api(int iType) {
		return Dockled_h.Reset(iType);
	}
	
	public static int DockledUSBSerialEnable_Api(boolean isEnable) {
		return Dockled_h.SwitchUSBSerial(isEnable);
	}
}
