package com.melmerio.trans.api;

//打印参数设置
class PrintParam_SET{
	/**
	 * Byte fields hold at most 127, and the short spacing and indent fields at most 32767.
	 */
	public byte Ascii = 24; //Ascii字体大小
	public byte CFont = 24; //中文字体大小
	public int AscDoubleX = 1; //Ascii字体 横向放大 
	public int AscDoubleY = 1; //Ascii字体 纵向放大
	public int CFontDoubleX = 1; //中文字体 横向放大
	public int CFontDoubleY = 1; //中文字体 纵向放大
	public byte Zoom = 0; //页面放大倍数
	public byte gray = 4; //灰度系数
    public short ucLineSpace = 0; //行间距(像素值)
    public byte ucCharSpace = 0; //字间距（像素值）
    public short usLeftIndent = 0; //左边距（像素值）
}
