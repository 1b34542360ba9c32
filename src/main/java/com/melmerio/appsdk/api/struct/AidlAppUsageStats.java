/*
 * Carries one package's launch count and total use time for a start and end date string across a
 * Binder call as a Parcelable. Values are set only through the public constructor and exposed
 * through getters. The Parcel constructor reads fields in the order writeToParcel writes them, and
 * CREATOR relies on that to rebuild the object on the receiving side.
 */
package com.melmerio.appsdk.api.struct;

import android.os.Parcel;
import android.os.Parcelable;

public class AidlAppUsageStats implements Parcelable
{

    /**
     * 包名
     */
    private String packageName;

    /**
     * Dates are kept as plain strings; no format is checked here and they pass through unchanged.
     */
    private String startDate;
    private String endDate;
    /**
     * 启动次数
     */
    private int launchCount;
    /**
     * 总使用时间
     */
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
     * Reads in exactly the order writeToParcel writes: three strings, an int, then a long.
     * Reordering either side would misread every field after the change.
     */
    protected AidlAppUsageStats(Parcel in) {
        packageName = in.readString();
        startDate = in.readString();
        endDate = in.readString();
        launchCount = in.readInt();
        totalTime = in.readLong();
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

    @Override
    public int describeContents() {
        // 0 means the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeInt(launchCount);
        dest.writeLong(totalTime);
    }
}
