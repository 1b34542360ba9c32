/*
 * Carries received and sent byte counts for a date range across a Binder call as a Parcelable, set
 * once through the constructor and read through getters.
 */
package com.melmerio.appsdk.api.struct;

import android.os.Parcel;
import android.os.Parcelable;

public class AidlTrafficStats implements Parcelable {

    private String startDate;
    private String endDate;

    /**
     * 接收到的字节数
     */
    private long rxBytes;

    /**
     * 传输的字节数
     */
    private long txBytes;


    public AidlTrafficStats(String startDate, String endDate, long rxBytes, long txBytes) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.rxBytes = rxBytes;
        this.txBytes = txBytes;
    }



    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }


    public long getMobileRx() {
        return rxBytes;
    }


    public long getMobileTx() {
        return txBytes;
    }




    /**
     * Field order must match writeToParcel: two strings, then two longs, with the received count
     * as the first long and the sent count as the second.
     */
    protected AidlTrafficStats(Parcel in) {
        startDate = in.readString();
        endDate = in.readString();
        rxBytes = in.readLong();
        txBytes = in.readLong();
    }

    /**
     * The Parcel framework looks up this static CREATOR to rebuild single instances and typed
     * arrays on the receiving side.
     */
    public static final Creator<AidlTrafficStats> CREATOR = new Creator<AidlTrafficStats>() {
        @Override
        public AidlTrafficStats createFromParcel(Parcel in) {
            return new AidlTrafficStats(in);
        }

        @Override
        public AidlTrafficStats[] newArray(int size) {
            return new AidlTrafficStats[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeLong(rxBytes);
        dest.writeLong(txBytes);
    }
}
