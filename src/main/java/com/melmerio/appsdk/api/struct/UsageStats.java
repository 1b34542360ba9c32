/*
 * Carries one package's launch count, total use time and collection date string across Binder as a
 * Parcelable. Fields start as null or zero and change only through the four-argument constructor
 * or by reading a Parcel; getters expose them. Both Parcel directions go through one pair of
 * helpers. writeToParcel(dest, flags) delegates to writeToParcel(dest), and the Parcel
 * constructor, and through it CREATOR, delegates to readFromParcel.
 */
package com.melmerio.appsdk.api.struct;

import android.os.Parcel;
import android.os.Parcelable;

public class UsageStats implements Parcelable {
    /**
     * 包名
     */
    private String packName = null;
    /**
     * 启动次数
     */
    private int launchCount = 0;
    /**
     * 总使用时间
     */
    private long totalTime = 0L;

    /**
     * 统计数据结束时间
     */
    private String collectDate = null;


    /**
     * Keeps the field defaults: null name and date, zero launch count and time.
     */
    public UsageStats() {
    }

    public UsageStats(Parcel source) {
        readFromParcel(source);
    }

    public UsageStats(String packName, int launchCount, long totalTime, String collectDate) {
        this.packName = packName;
        this.launchCount = launchCount;
        this.totalTime = totalTime;
        this.collectDate = collectDate;
    }

    public String getPackageName() {
        return packName;
    }

    public int getLaunchCount() {
        return launchCount;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public String getCollectDate() {
        return collectDate;
    }

    public static final Creator<UsageStats> CREATOR = new Creator<UsageStats>() {
        @Override
        public UsageStats createFromParcel(Parcel in) {
            return new UsageStats(in);
        }

        @Override
        public UsageStats[] newArray(int size) {
            return new UsageStats[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Writes string, int, long, string; readFromParcel must read in exactly this order.
     */
    public void writeToParcel(Parcel dest) {
        dest.writeString(packName);
        dest.writeInt(launchCount);
        dest.writeLong(totalTime);
        dest.writeString(collectDate);
    }

    /**
     * Public, so an existing instance can also be refilled in place; all four fields are
     * overwritten.
     */
    public  void readFromParcel(Parcel in) {
        packName = in.readString();
        launchCount = in.readInt();
        totalTime = in.readLong();
        collectDate = in.readString();

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // flags is dropped, so the output does not depend on it.
        writeToParcel(dest);
    }


}
