package com.melmerio.appsdk.api.lcd;

import android.graphics.Bitmap;

/**
 * Customer display text and bitmaps, and the LEDs (trans.api.LcdApi).
 * Methods in the order the service implements them (this order fixes the transaction codes).
 */
interface LcdHandler {
    int showTextOnScreen(String textToShow, int x, int y);
    int showBitmapOnScreen(in Bitmap bitmap);
    void setFont(int size, int dir);
    int showBitmapOnColorScreen(in Bitmap bitmap);
    boolean Led_GetStatus_Api(int index);
    int LedOper_Api(int index, int OperType);
    int LedLightOn_Api(int index);
    int LedLightOff_Api(int index);
}
