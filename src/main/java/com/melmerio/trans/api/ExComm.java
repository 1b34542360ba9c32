package com.melmerio.trans.api;

/**
 * Serial link to the external PIN pad or display box, on COM0. A packet is framed like
 * SystemApi's pin-pad frames: 0x02, command, data length (2 bytes, high first), data, and the XOR
 * of command, length and data.
 */
class ExComm {
    private static final int PORT = 0;
    private static final byte STX = 0x02;

    /** Frames the first dataLen bytes of buf in place (buf needs dataLen + 5 bytes); returns the packet length. */
    static int MakeRs232SendPack(int cmd, byte[] buf, int dataLen) {
        System.arraycopy(buf, 0, buf, 4, dataLen);
        buf[0] = STX;
        buf[1] = (byte) cmd;
        buf[2] = (byte) (dataLen / 256);
        buf[3] = (byte) (dataLen % 256);
        buf[4 + dataLen] = lrc(buf, 4 + dataLen);
        return dataLen + 5;
    }

    /** 0 = sent, -1 = the port failed. */
    static int Rs232Write(byte[] buf, int len) {
        Rs232Api.PortOpen_Api(PORT);
        return Rs232Api.PortSends_Api(PORT, buf, len) == 0 ? 0 : -1;
    }

    /**
     * Waits up to timeout ms for one reply packet to cmd and copies its data into rxBuf; rxLen gets
     * the data length, low byte first. 0 = ok, -1 = port failure or bad packet, -2 = timeout.
     */
    static int Rs232Read(int cmd, byte[] rxBuf, byte[] rxLen, int timeout) {
        byte[] pack = new byte[rxBuf.length + 5];
        int got = 0;
        int need = 4;
        int timer = SystemApi.TimerSet_Api();
        while (got < need) {
            if (SystemApi.TimerCheck_Api(timer, timeout) != 0) {
                return -2;
            }
            byte[] part = new byte[need - got];
            int n = Rs232Api.PortRecv_Api(PORT, part, part.length, 100);
            if (n < 0) {
                return -1;
            }
            System.arraycopy(part, 0, pack, got, n);
            got += n;
            if (got >= 4 && need == 4) {
                int len = ((pack[2] & 0xFF) << 8) | (pack[3] & 0xFF);
                if (pack[0] != STX || pack[1] != (byte) cmd || len > rxBuf.length) {
                    return -1;
                }
                need = len + 5;
            }
        }
        int len = need - 5;
        if (pack[4 + len] != lrc(pack, 4 + len)) {
            return -1;
        }
        System.arraycopy(pack, 4, rxBuf, 0, len);
        rxLen[0] = (byte) len;
        rxLen[1] = (byte) (len >> 8);
        return 0;
    }

    private static byte lrc(byte[] buf, int end) {
        byte lrc = 0;
        for (int i = 1; i < end; i++) {
            lrc ^= buf[i];
        }
        return lrc;
    }
}
