package com.melmerio.appsdk.api.cards;

/**
 * Magnetic stripe reader: open, swipe detection and track reading (trans.api.MagCardApi).
 * Methods in the order the service implements them (this order fixes the transaction codes).
 */
interface MAGHandler {
    int MagSwiped_Api();
    int MagSetCheckLrc_Api(boolean bCheck);
    void MagReset_Api();
    int MagRead_Api(out byte[] out1, out byte[] out2);
    int MagOpen_Api();
    int MagGetTradCode_Api(int Trade);
    int MagClose_Api();
    byte[] getTrackData_Api(int Trade);
}
