package com.melmerio.trans.api.struct;

/**
 * Value holder that is only filled through the constructor. With the no-arg constructor, the
 * strings are null and the counts are zero.
 */
public class UsageStats {
    /**
     * The name of the package for this record.
     */
    private String packName = null;
    /**
     * 应用启动次数
     */
    private int launchCount = 0;
    /**
     * The total time this package spent in the foreground, in milliseconds.
     */
    private long totalTime = 0;
    /**
     * 收集日期
     */
    private String collectDate = null;

    public UsageStats() {
    }

    /**
     * Values are stored as given, with no check on the collectDate format.
     */
    public UsageStats(String packName, int launchCount, long totalTime, String collectDate) {
        this.packName = packName;
        this.launchCount = launchCount;
        this.totalTime = totalTime;
        this.collectDate = collectDate;
    }

    /**
     * Get the package name.
     *
     * @return A String containing the package name.
     */
    public String getPackageName() {
        return packName;
    }

    /**
     * Get the number of times the application was launched.
     *
     * @return the launch count.
     */
    public int getLaunchCount() {
        // Integer.valueOf boxes the value and unboxing returns it, so the result always equals
        // launchCount.
        return Integer.valueOf(launchCount);
    }

    /**
     * Get the total time this package spent in the foreground, in milliseconds.
     *
     * @return long类型.
     */
    public long getTotalTime() {
        return totalTime;
    }

    /**
     * Always returns 0.
     *
     * @return 0
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Get the collection date.
     *
     * @return A String containing a format datetime.
     */
    public String getCollectDate() {
        return collectDate;
    }
}
