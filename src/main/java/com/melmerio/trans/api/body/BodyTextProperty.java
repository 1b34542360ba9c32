package com.melmerio.trans.api.body;

import com.melmerio.page.widget.body.custom.RadioBtn;

import java.util.ArrayList;

/**
 * One element of an LcdApi page: its place, its kind (a Config.STYLE_* value) and what the page
 * needs to draw it.
 */
public class BodyTextProperty {
    private int row;
    private int col;
    private String str;
    private int style;
    private int atr;
    private int random;
    private int width;
    private int height;
    private int maxlen;
    private int minlen;
    private int textStyle;
    private boolean linesFlag;
    private int orientation;
    private ArrayList<RadioBtn> list;
    private int isCheck;
    private String defaultVal;
    private Object obj;

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public void setCol(int col) {
        this.col = col;
    }

    public void setStr(String str) {
        this.str = str;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setAtr(int atr) {
        this.atr = atr;
    }

    public void setRandom(int random) {
        this.random = random;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setMaxlen(int maxlen) {
        this.maxlen = maxlen;
    }

    public void setMinlen(int minlen) {
        this.minlen = minlen;
    }

    public void setTextStyle(int textStyle) {
        this.textStyle = textStyle;
    }

    public void setLinesFlag(boolean linesFlag) {
        this.linesFlag = linesFlag;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setList(ArrayList<RadioBtn> list) {
        this.list = list;
    }

    public void setIsCheck(int isCheck) {
        this.isCheck = isCheck;
    }

    public void setDefaultVal(String defaultVal) {
        this.defaultVal = defaultVal;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }
}
