package com.melmerio.appsdk.api.printer;

import android.graphics.Bitmap;
import android.os.Bundle;

/**
 * Receipt printer: module choice, formatting, content, feed and cut (trans.api.PrinterApi, or
 * the Bluetooth printer module).
 * Methods in the order the service implements them (this order fixes the transaction codes).
 */
interface PrinterHandler {
    void printStartPrint_Api();
    int printSetTextSize_Api(int fontSize);
    void printSetLineThrough_Api(boolean IsUp);
    void printSetItalic_Api(float fValue);
    void printSetGray_Api(int grayLevel);
    void printSetBlodText_Api(boolean isSet);
    void printSetAlign_Api(int align);
    int printQueryStatus_Api();
    int printPaperFeed_Api(int page);
    int printGetTextSize_Api();
    void printFeedLine_Api(int page);
    int printEnd_Api();
    void printAddText_Api(int xOffset, int align, String text);
    void printAddQrCode_Api(int yOffset, int align, String qrCode);
    void printerAddBarCodes_Api(int height, int align, boolean showTxt, String bmptype, String bartext, int maxline);
    void printAddQrCodes_Api(int height, String bmptype, int maxline);
    int PrnSetQuality_Api(int level);
    void PrnAddFeedLineEx(int line, int uint);
    boolean isPrinterOpen_Api();
    void printAddImage_Api(int width, int align, int type, in byte[] imageBuf);
    void printAddBarCode_Api(int width, int align, int type, boolean e, String text);
    void SetLang_Api(int fontname, int charcode);
    int PrnStr_Api(String straim);
    int PrnStep_Api(int dotNum);
    int PrnStatus_Api();
    int PrnStart_Api();
    void PrnSpeedSet_Api(int speed);
    int PrnSetGray_Api(int level);
    int PrnSetFont_Api(int name, int size);
    int PrnOpen_Api();
    int PrnLogo_Api(in Bitmap bitmap);
    void PrnLineSpaceSet_Api(int low, int high);
    void PrnLeftIndSet_Api(int left);
    void PrnHTSet_Api(int Pos);
    void PrnFontSet_Api(int spacingWide, int wordSpacing, int lang);
    void PrnCut_Api();
    void PrnClrBuff_Api();
    void PrnClose_Api();
    int PrnCheckPrnData_Api();
    int GetPrintState();
    int GetLang_Api();
    int PrnLogoBuf_Api(in byte[] picBuf, int picLen);
    int setFontName_Api(String name);
    void printerAddBarCode_Api(int type, int width, int height, boolean isShowTxt, String Data, String fileName);
    void printSetInvert_Api(boolean isInvert);
    void PrnSetParams_Api(in Bundle bundle);
    void PrnReleaseModule_Api();
    int PrnSelectModule_Api(String name, in Bundle bundle);
    String[] PrnGetSupportModule_Api();
    Bundle PrnGetModuleInfo_Api();
    String getPrinterSN_Api();
}
