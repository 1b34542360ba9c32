package com.melmerio.trans.api.struct;

/**
 * An APDU to send to a card: CLA INS P1 P2 in Command, Lc data bytes in DataIn and the expected
 * reply length Le. DataIn holds the largest Lc (255) a command can carry.
 */
public class ApduSend {
    public byte[] Command = new byte[4];
    public short Lc;
    public byte[] DataIn = new byte[512];
    public short Le;
    public byte EnableCancel;
}
