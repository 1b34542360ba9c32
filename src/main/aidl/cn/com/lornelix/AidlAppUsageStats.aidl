package cn.com.lornelix;

parcelable AidlAppUsageStats;
