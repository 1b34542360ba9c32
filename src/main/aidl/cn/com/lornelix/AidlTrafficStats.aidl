package cn.com.lornelix;

parcelable AidlTrafficStats;
