package com.melmerio.trans.api.struct;

/**
 * A card's reply to an APDU: readCardDataOk is 1 when the exchange worked and 0xAA when it failed;
 * dataOut holds lenOut reply bytes (data of GET RESPONSE rounds is appended), followed by the
 * status words in sWA (SW1) and sWB (SW2).
 */
public class ApduResp {
    public byte readCardDataOk;
    public short lenOut;
    public byte[] dataOut = new byte[512];
    public byte sWA;
    public byte sWB;

    public void setReadCardDataOk(byte readCardDataOk) {
        this.readCardDataOk = readCardDataOk;
    }

    public short getLenOut() {
        return lenOut;
    }

    public void setLenOut(short lenOut) {
        this.lenOut = lenOut;
    }
}
