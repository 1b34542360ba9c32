/*
 * Transport contract BTComm implements: open, close, connection check, and length-bounded byte
 * reads and writes with timeouts.
 */
package com.melmerio.appsdk.print.comm;

import android.os.Bundle;

public interface IComm {
    public int commOpen(Bundle options);
    public int commClose();
    public boolean isConnect();
    public int commWrite(byte[] send_data,int send_lenth,int timeoutTime);
    public int commRead(byte[] recv_data,int recv_lenth,int timeoutTime);
}
