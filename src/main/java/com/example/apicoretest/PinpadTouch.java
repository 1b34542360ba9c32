/*
 * Builds a shuffled pin pad layout as bytes and random eight-digit strings; setPinpadLayout and
 * getRandom work only on local values, so one call does not affect the next.
 */
package com.example.apicoretest;

import com.melmerio.utils.Log;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

public class PinpadTouch {
	static int mFlag;
	static KeyMapValue[] mKeyMap;
	static byte[] mLenLimit;
	static String mPan;
	static int mPinkeyIndex;
	static boolean mSetLayout;

	/**
	 * The layout argument is only logged. RandomTable is shuffled with SecureRandom, so the result
	 * is 13 bytes holding the ten digits in random order, with letters 'c', 'd', 'e' at indexes 3, 7 and 11.
	 */
	public byte[] setPinpadLayout(byte[] nol) {
		Log.writeLog("==========setPinpadLayout============");
		Log.writeLog("layout:" + Arrays.toString(nol));
		byte[] result = new byte[13];

		int[] RandomTable = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 0 };
		Random rnd = new SecureRandom();
		// Fisher-Yates shuffle: each step swaps slot i with a random slot from 0 to i, so all 10!
		// digit orders are equally likely; when j equals i, that slot stays in place.
		for (int i = RandomTable.length - 1; i > 0; i--) {
			int j = rnd.nextInt(i + 1);
			int tmp = RandomTable[i];
			RandomTable[i] = RandomTable[j];
			RandomTable[j] = tmp;
		}
		// Adding '0' turns the digit 7 into the ASCII byte 55, which is the character '7'.
		result[0] = (byte) (RandomTable[0] + '0');
		result[1] = (byte) (RandomTable[1] + '0');
		result[2] = (byte) (RandomTable[2] + '0');
		result[3] = 'c';
		result[4] = (byte) (RandomTable[3] + '0');
		result[5] = (byte) (RandomTable[4] + '0');
		result[6] = (byte) (RandomTable[5] + '0');
		result[7] = 'd';
		result[8] = (byte) (RandomTable[6] + '0');
		result[9] = (byte) (RandomTable[7] + '0');
		result[10] = (byte) (RandomTable[8] + '0');
		result[11] = 'e';
		result[12] = (byte) (RandomTable[9] + '0');
		Log.writeLog("随机键盘值:" + Arrays.toString(result));
		return result;
	}

	public String getRandom() {
		Log.writeLog("==========getRandom============");

		StringBuffer alys = new StringBuffer();
		Random r = new SecureRandom();
		// Each of the eight digits is drawn on its own, so repeats such as 00375575 can occur and
		// leading zeros are kept.
		for (int i = 0; i < 8; i++) {
			alys.append("0123456789".charAt(r.nextInt(10)));
		}
		return alys.toString();
	}

	public void cancelPininput() {
		Log.writeLog("==========cancelPininput============");
	}

	public static void startPininput(int TimeOut, String strpan, byte pTmkKeyIndex[]) {
	}

}
