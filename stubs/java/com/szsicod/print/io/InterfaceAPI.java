/*
 * Stand-in for the link interface of the unserved USB printer SDK com.szsicod.print: the byte
 * channel that PrinterAPI writes its commands to.
 */
package com.szsicod.print.io;

public interface InterfaceAPI {

    int openDevice();

    int writeBuffer(byte[] buf, int offset, int len, int timeout);

    int readBuffer(byte[] buf, int offset, int len, int timeout);

    void clear();

    int closeDevice();

    Boolean isOpen();
}
