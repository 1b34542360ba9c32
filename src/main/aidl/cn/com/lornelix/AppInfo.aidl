package cn.com.lornelix;

parcelable AppInfo;
