/*
 * Collects Ethernet IP settings through setters and carries them across Binder: writeToParcel
 * sends six fields and CREATOR rebuilds them on the other side. Each enum goes as its constant
 * name, or null when it was never set, then the four strings; every field may be left unset.
 */
package com.melmerio.appsdk.api.struct;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The Ethernet IP configuration passed across Binder to IEthernetOperSer. The enum constant names
 * match those of trans.api.struct.IpConfiguration, from which the service converts by name.
 */
public class VsIpConfiguration implements Parcelable {

    /**
     * The constant names are what travels, so renaming one breaks reading on a side that still has
     * the old name.
     */
    public enum IpAssignment {
        STATIC, DHCP, UNASSIGNED
    }

    public enum ProxySettings {
        NONE, STATIC, UNASSIGNED, PAC
    }

    private IpAssignment ipAssignment;
    private ProxySettings proxySettings;
    private String ipAddress;
    private String gateway;
    private String dnsServers;
    private String httpProxy;

    public void setIpAssignment(IpAssignment ipAssignment) {
        this.ipAssignment = ipAssignment;
    }

    public void setProxySettings(ProxySettings proxySettings) {
        this.proxySettings = proxySettings;
    }

    /**
     * No format check here: any text, null included, is sent as it stands.
     */
    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public void setDnsServers(String dnsServers) {
        this.dnsServers = dnsServers;
    }

    public void setHttpProxy(String httpProxy) {
        this.httpProxy = httpProxy;
    }

    public static final Creator<VsIpConfiguration> CREATOR = new Creator<VsIpConfiguration>() {
        @Override
        public VsIpConfiguration createFromParcel(Parcel in) {
            // Same order as writeToParcel; a null enum travels as a null name.
            VsIpConfiguration config = new VsIpConfiguration();
            String name = in.readString();
            // A name that is not one of these constants throws IllegalArgumentException, so both
            // sides need the same constant lists.
            config.ipAssignment = name == null ? null : IpAssignment.valueOf(name);
            name = in.readString();
            config.proxySettings = name == null ? null : ProxySettings.valueOf(name);
            config.ipAddress = in.readString();
            config.gateway = in.readString();
            config.dnsServers = in.readString();
            config.httpProxy = in.readString();
            return config;
        }

        @Override
        public VsIpConfiguration[] newArray(int size) {
            return new VsIpConfiguration[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // These six writes are the wire format; adding a field means adding it at the same place
        // here and in createFromParcel.
        dest.writeString(ipAssignment == null ? null : ipAssignment.name());
        dest.writeString(proxySettings == null ? null : proxySettings.name());
        dest.writeString(ipAddress);
        dest.writeString(gateway);
        dest.writeString(dnsServers);
        dest.writeString(httpProxy);
    }
}
