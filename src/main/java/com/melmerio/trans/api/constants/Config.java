package com.melmerio.trans.api.constants;

/**
 * Kinds of element on an LcdApi page (BodyTextProperty.setStyle). The values only need to differ;
 * 0 is left for an element whose style was never set.
 */
public class Config {
    public static final int STYLE_TEXT = 1;
    public static final int STYLE_TEXTFIELD = 2;
    public static final int STYLE_RADIOBUTTON = 3;
    public static final int STYLE_PROGRESSBAR = 4;
    public static final int STYLE_SPINNER = 5;
    public static final int STYLE_BUTTON = 6;
    public static final int STYLE_IMAGE = 7;
    public static final int STYLE_PASSWD = 8;
}
