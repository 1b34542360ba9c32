package cn.com.lornelix;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Usage record for one package over a date range, carried across Binder. The dates stay strings,
 * and no format is checked here.
 */
public class AidlAppUsageStats implements Parcelable {

    private String packageName;
    private String startDate;
    private String endDate;
    private int launchCount;
    private long totalTime;

    public AidlAppUsageStats(String packageName, String startDate, String endDate, int launchCount, long totalTime) {
        this.packageName = packageName;
        this.startDate = startDate;
        this.endDate = endDate;
        this.launchCount = launchCount;
        this.totalTime = totalTime;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public int getLaunchCount() {
        return launchCount;
    }

    public long getTotalTime() {
        return totalTime;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or reordering a field
     * means changing both methods, or every later field is misread.
     */
    protected AidlAppUsageStats(Parcel in) {
        packageName = in.readString();
        startDate = in.readString();
        endDate = in.readString();
        launchCount = in.readInt();
        totalTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeInt(launchCount);
        dest.writeLong(totalTime);
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    public static final Creator<AidlAppUsageStats> CREATOR = new Creator<AidlAppUsageStats>() {
        @Override
        public AidlAppUsageStats createFromParcel(Parcel in) {
            return new AidlAppUsageStats(in);
        }

        @Override
        public AidlAppUsageStats[] newArray(int size) {
            return new AidlAppUsageStats[size];
        }
    };
}
