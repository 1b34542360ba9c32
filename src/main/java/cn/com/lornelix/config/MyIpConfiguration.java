/*
 * Holds Ethernet IP settings that arrive only through a Parcel: the constructor is protected and
 * there are no setters, so instances come from CREATOR. Each enum travels as its constant name,
 * followed by the four strings, in an order the constructor and writeToParcel share.
 */
package cn.com.lornelix.config;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Ethernet IP settings as the system app reports them. Addresses are text; DNS servers may be a
 * comma-separated list.
 */
public class MyIpConfiguration implements Parcelable {

    public enum IpAssignment { STATIC, DHCP, UNASSIGNED }

    public enum ProxySettings { NONE, STATIC, UNASSIGNED, PAC }

    private IpAssignment mIpAssignment;
    private ProxySettings mProxySettings;
    private String mIpAddress;
    private String mGateway;
    private String mDnsServers;
    private String mHttpProxy;

    /**
     * Both enum names must be present and match a constant here: valueOf throws
     * NullPointerException on a null name and IllegalArgumentException on an unknown one.
     */
    protected MyIpConfiguration(Parcel in) {
        // Read in the order writeToParcel writes.
        mIpAssignment = IpAssignment.valueOf(in.readString());
        mProxySettings = ProxySettings.valueOf(in.readString());
        mIpAddress = in.readString();
        mGateway = in.readString();
        mDnsServers = in.readString();
        mHttpProxy = in.readString();
    }

    public IpAssignment getIpAssignment() {
        return mIpAssignment;
    }

    public ProxySettings getProxySettings() {
        return mProxySettings;
    }

    public String getIpAddress() {
        return mIpAddress;
    }

    public String getGateway() {
        return mGateway;
    }

    public String getDnsServers() {
        return mDnsServers;
    }

    public String getHttpProxy() {
        return mHttpProxy;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // name() needs both enums set; the four strings may be null, which writeString carries and
        // readString returns.
        dest.writeString(mIpAssignment.name());
        dest.writeString(mProxySettings.name());
        dest.writeString(mIpAddress);
        dest.writeString(mGateway);
        dest.writeString(mDnsServers);
        dest.writeString(mHttpProxy);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used on the receiving side to rebuild instances; newArray serves typed arrays.
     */
    public static final Creator<MyIpConfiguration> CREATOR = new Creator<MyIpConfiguration>() {
        @Override
        public MyIpConfiguration createFromParcel(Parcel in) {
            return new MyIpConfiguration(in);
        }

        @Override
        public MyIpConfiguration[] newArray(int size) {
            return new MyIpConfiguration[size];
        }
    };
}
