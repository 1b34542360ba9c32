/*
 * Holds the ASCII and Chinese font sizes, the zoom factor and the per-line character count.
 */
package com.melmerio.trans.api;

class PrintParam{
	public byte Ascii = 24; //Ascii字体大小
	public byte CFont = 24; //中文字体大小
	public byte Zoom = 0; //页面放大倍数
	public byte OneLineCharNum = 0;
}
