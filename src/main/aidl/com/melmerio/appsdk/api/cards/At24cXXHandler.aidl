package com.melmerio.appsdk.api.cards;

/**
 * AT24Cxx memory cards (trans.api.AT24CApi).
 * Methods in the order the service implements them (this order fixes the transaction codes).
 */
interface At24cXXHandler {
    int write_Api(int offset, in byte[] sendBuffer, int sendLength);
    int read_Api(int offset, out byte[] receiveBuffer, int receiveLen);
    int open_Api();
    int close_Api();
    int checkType_Api();
}
