package cn.com.lornelix.config;

parcelable MyIpConfiguration;
