/*
 * Associates each supported symbology with the fixed name string that Symbologies passes as the
 * first argument to Decoder.setConfig; getSymbologyName returns it unchanged. The strings are used
 * exactly as written, including case and spaces, so editing one changes the key that is sent.
 */
package com.raldemex;

public enum  SymbologyType {
    SymbologyType_Code128("C128"),
    SymbologyType_UPCA("UPC-A"),
    SymbologyType_Code39("C39"),
    SymbologyType_Interleaved2of5("I25"),
    SymbologyType_GS1DataBar("GS1 DATABAR"),
    SymbologyType_MSI("MSI"),
    SymbologyType_PDF417("PDF417"),
    SymbologyType_MicroPDF417("MICROPDF"),
    SymbologyType_MaxiCode("MAXICODE"),
    SymbologyType_QR("QR CODE"),
    SymbologyType_DataMatrix("DATA MATRIX"),
    SymbologyType_Aztec("AZTEC"),
    SymbologyType_HanXin("HAXIN"),
    SymbologyType_Matrix2of5("MATRIX 25"),
    SymbologyType_Straight2of5("STRAIGHT 25"),
    SymbologyType_Code11("C11"),
    SymbologyType_Codabar("CodaBar"),
    SymbologyType_UPCE("UPC-E"),
    SymbologyType_EAN13("EAN-13"),
    SymbologyType_EAN8("EAN-8"),
    SymbologyType_Code93("C93");

    private String symbologyName;

    private SymbologyType(String symbologyName) {
        this.symbologyName = symbologyName;
    }

    public String getSymbologyName() {
        return this.symbologyName;
    }
}
