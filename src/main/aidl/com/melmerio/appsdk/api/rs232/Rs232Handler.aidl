package com.melmerio.appsdk.api.rs232;

/**
 * RS232 ports: open, line settings, send and receive (trans.api.Rs232Api).
 * Methods in the order the service implements them (this order fixes the transaction codes).
 */
interface Rs232Handler {
    int PortOpen_Api(int port);
    int PortClose_Api(int port);
    int PortIsEmpty(int port);
    int PortRecv_Api(int port, out byte[] bOut, int nOutLen, int nTimeOut);
    int PortSends_Api(int port, in byte[] bIn, int nInLen);
    int PortReset_Api(int port);
    int PortSetBaud_Api(int port, int baud, int parity, int Databit, int stopbit);
    int PortIsBufferEmpty(int port, boolean isEmpty);
    void SetAsd18(boolean flag);
}
