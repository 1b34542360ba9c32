package com.melmerio.trans.api.struct;

/**
 * The Ethernet IP configuration that CommApiBY reads from the system service and hands to
 * IEthernetOper.EthernetGetIpConfigResult. The enum constant names match those of
 * cn.com.lornelix.config.MyIpConfiguration and appsdk's VsIpConfiguration, which are converted
 * by name.
 */
public class IpConfiguration {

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

    public IpAssignment getIpAssignment() {
        return ipAssignment;
    }

    public void setIpAssignment(IpAssignment ipAssignment) {
        this.ipAssignment = ipAssignment;
    }

    public ProxySettings getProxySettings() {
        return proxySettings;
    }

    public void setProxySettings(ProxySettings proxySettings) {
        this.proxySettings = proxySettings;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public String getDnsServers() {
        return dnsServers;
    }

    public void setDnsServers(String dnsServers) {
        this.dnsServers = dnsServers;
    }

    public String getHttpProxy() {
        return httpProxy;
    }

    public void setHttpProxy(String httpProxy) {
        this.httpProxy = httpProxy;
    }
}
