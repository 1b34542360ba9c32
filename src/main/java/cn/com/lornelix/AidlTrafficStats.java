package cn.com.lornelix;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Mobile traffic totals for a date range, carried across Binder. getMobileRx and getMobileTx
 * return the raw byte counts.
 */
public class AidlTrafficStats implements Parcelable {

    private String startDate;
    private String endDate;
    private long   rxBytes;
    private long   txBytes;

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
     * Field order must mirror writeToParcel: two strings, then received bytes before sent bytes.
     * Swapping the two longs would silently exchange the counts.
     */
    protected AidlTrafficStats(Parcel in) {
        startDate = in.readString();
        endDate = in.readString();
        rxBytes = in.readLong();
        txBytes = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeLong(rxBytes);
        dest.writeLong(txBytes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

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
}
