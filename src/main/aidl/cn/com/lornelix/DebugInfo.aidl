package cn.com.lornelix;

parcelable DebugInfo;
