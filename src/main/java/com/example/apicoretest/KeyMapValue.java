/*
 * Holds one key's rectangle, from x0,y0 to x1,y1, and the character that the key yields.
 */
package com.example.apicoretest;

class KeyMapValue {
	private static int XPADIN = 5;
	private static int YPADIN = 2;
	int x0, y0, x1, y1;
	char value;

	public KeyMapValue(int x0, int y0, int x1, int y1, char value) {

		this.x0 = x0;
		this.y0 = y0;
		this.x1 = x1;
		this.y1 = y1;
		this.value = value;
	}

	/**
	 * Inner margins shrink the hit area: with x0=0 and x1=40, only x from 5 to 35 counts.
	 */
	public boolean IsPressent(int x, int y) {

		return ((x >= x0 + XPADIN) && (x <= x1 - XPADIN)
				&& (y >= y0 + YPADIN) && (y <= y1 - YPADIN));
	}

	char GetKeyValue() {
		return value;
	}

}
