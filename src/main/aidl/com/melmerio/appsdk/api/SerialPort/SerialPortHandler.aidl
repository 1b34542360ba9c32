package com.melmerio.appsdk.api.SerialPort;

/**
 * Plain serial port: open, write, read, close (trans.api.SerialPort).
 * Methods in the order the service implements them (this order fixes the transaction codes).
 */
interface SerialPortHandler {
    int open_Api(int port, int baud);
    int write_Api(in byte[] Buff, int len, int baud);  // facade write_Api(data, offset, len): len->offset, baud->len
    int available_Api(int port);
    int read_Api(out byte[] Buff, int length, int port);  // facade read_Api(data, offset, len): length->offset, port->len
    int close_Api();
}
