package com.melmerio.appsdk.api.struct;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An APDU exchange passed across Binder (inout): the request fields go to the card, the reply
 * fields come back. Same fields and types as trans.api.struct.ApduSend and ApduResp.
 */
public class Apdu implements Parcelable {
    // request
    public byte[] Command;
    public short Lc;
    public byte[] DataIn;
    public short Le;
    public byte EnableCancel;
    // reply
    public byte readCardDataOk;
    public short lenOut;
    public byte[] dataOut;
    public byte sWA;
    public byte sWB;

    public static final Creator<Apdu> CREATOR = new Creator<Apdu>() {
        @Override
        public Apdu createFromParcel(Parcel in) {
            Apdu apdu = new Apdu();
            apdu.readFromParcel(in);
            return apdu;
        }

        @Override
        public Apdu[] newArray(int size) {
            return new Apdu[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here is the wire format; readFromParcel reads the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(Command);
        dest.writeInt(Lc);
        dest.writeByteArray(DataIn);
        dest.writeInt(Le);
        dest.writeByte(EnableCancel);
        dest.writeByte(readCardDataOk);
        dest.writeInt(lenOut);
        dest.writeByteArray(dataOut);
        dest.writeByte(sWA);
        dest.writeByte(sWB);
    }

    /**
     * Refills this instance; used for the reply of an inout call.
     */
    public void readFromParcel(Parcel in) {
        Command = in.createByteArray();
        Lc = (short) in.readInt();
        DataIn = in.createByteArray();
        Le = (short) in.readInt();
        EnableCancel = in.readByte();
        readCardDataOk = in.readByte();
        lenOut = (short) in.readInt();
        dataOut = in.createByteArray();
        sWA = in.readByte();
        sWB = in.readByte();
    }
}
