package cn.com.lornelix;

parcelable PartitionInfo;
