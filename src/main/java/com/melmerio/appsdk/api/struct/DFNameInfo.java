package com.melmerio.appsdk.api.struct;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One DESFire application as listed by DesfireGetDFNameInfoList_Api, passed across Binder: AID
 * (3 bytes), ISO DF name (LenOfDFName of 16 bytes used), ISO file id FID (2 bytes) and RFU
 * (2 bytes).
 */
public class DFNameInfo implements Parcelable {
    public byte[] AID;
    public byte[] DFName;
    public byte[] FID;
    public byte LenOfDFName;
    public byte[] RFU;

    public static final Creator<DFNameInfo> CREATOR = new Creator<DFNameInfo>() {
        @Override
        public DFNameInfo createFromParcel(Parcel in) {
            // Same order as writeToParcel.
            DFNameInfo info = new DFNameInfo();
            info.AID = in.createByteArray();
            info.DFName = in.createByteArray();
            info.FID = in.createByteArray();
            info.LenOfDFName = in.readByte();
            info.RFU = in.createByteArray();
            return info;
        }

        @Override
        public DFNameInfo[] newArray(int size) {
            return new DFNameInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(AID);
        dest.writeByteArray(DFName);
        dest.writeByteArray(FID);
        dest.writeByte(LenOfDFName);
        dest.writeByteArray(RFU);
    }
}
