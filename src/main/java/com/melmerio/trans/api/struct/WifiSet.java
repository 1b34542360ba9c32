/*
 * Packs Wi-Fi settings into a fixed binary record and reads them back in the same field order:
 * SSID, SecurityType, EncryptType, WpaPsk, Dhcp, padded to a multiple of four. size, toBytes and
 * toBean all take the array sizes from the current SSID and WpaPsk arrays. A setter that swaps in
 * an array of another length therefore changes the record length and shifts every later field.
 */
package com.melmerio.trans.api.struct;

import com.melmerio.base.interfaces.StructInterface;

public class WifiSet implements StructInterface {
	public byte[] SSID = new byte[32];
	public byte SecurityType;
	public byte EncryptType;
	public byte[] WpaPsk = new byte[35];
    public byte Dhcp;
	public byte[] getSSID() {
		return SSID;
	}
	public void setSSID(byte[] sSID) {
		SSID = sSID;
	}
	public byte getSecurityType() {
		return SecurityType;
	}
	public void setSecurityType(byte securityType) {
		SecurityType = securityType;
	}
	public byte getEncryptType() {
		return EncryptType;
	}
	public void setEncryptType(byte encryptType) {
		EncryptType = encryptType;
	}
	public byte[] getWpaPsk() {
		return WpaPsk;
	}
	public void setWpaPsk(byte[] wpaPsk) {
		WpaPsk = wpaPsk;
	}
	public byte getDhcp() {
		return Dhcp;
	}
	public void setDhcp(byte dhcp) {
		Dhcp = dhcp;
	}

	@Override
	public int size() {
		// With the default arrays the sum is 32 + 1 + 1 + 35 + 1 = 70. 70 % 4 = 2, so two padding
		// bytes make the record 72 bytes.
		int size = 0;
		size += SSID.length;
		size += 1;
		size += 1;
		size += WpaPsk.length;
		size += 1;
		int mod = size%4;
		if(mod != 0){
			size += (4 - mod);
		}
		return size;
	}

	@Override
	public byte[] toBytes() {
		// Default layout: SSID at 0 to 31, SecurityType at 32, EncryptType at 33, WpaPsk at 34 to
		// 68, Dhcp at 69, and zero padding at 70 and 71.
		byte[] bytes = new byte[size()];
		byte[] temp = null;
		int index = 0;
		// The copy length follows the SSID array, so every one of its bytes is written, including
		// any trailing zeros.
		temp = new byte[SSID.length];
		System.arraycopy(SSID,0,bytes,index,temp.length);
		index += temp.length + 0;

		temp = new byte[1];
		temp[0] = SecurityType;
		System.arraycopy(temp,0,bytes,index,temp.length);
		index += temp.length;

		temp = new byte[1];
		temp[0] = EncryptType;
		System.arraycopy(temp,0,bytes,index,temp.length);
		index += temp.length;

		temp = new byte[WpaPsk.length];
		System.arraycopy(WpaPsk,0,bytes,index,temp.length);
		index += temp.length;

		temp = new byte[1];
		temp[0] = Dhcp;
		System.arraycopy(temp,0,bytes,index,temp.length);
		index += temp.length;

		int mod = index % 4;
		if(mod != 0){
			temp = new byte[4 - mod];
			System.arraycopy(temp,0,bytes,index,temp.length);
			index += temp.length;
		}
		return bytes;
	}

	@Override
	public void toBean(byte[] bytes) {
		byte[] temp = null;
		int index = 0;
		temp = new byte[SSID.length];
		System.arraycopy(bytes,index,temp,0,temp.length);
		SSID = temp;
		index += temp.length + 0;

		temp = new byte[1];
		System.arraycopy(bytes,index,temp,0,temp.length);
		SecurityType = temp[0];
		index += temp.length;

		temp = new byte[1];
		System.arraycopy(bytes,index,temp,0,temp.length);
		EncryptType = temp[0];
		index += temp.length;

		temp = new byte[WpaPsk.length];
		System.arraycopy(bytes,index,temp,0,temp.length);
		WpaPsk = temp;
		index += temp.length;

		temp = new byte[1];
		System.arraycopy(bytes,index,temp,0,temp.length);
		Dhcp = temp[0];
		index += temp.length;

	}
}
