package com.melmerio.appsdk.api.interfaces;

import com.melmerio.appsdk.api.struct.VsIpConfiguration;

/**
 * Results of CommHandler's Ethernet calls; -1 means the system service could not be reached.
 * EthernetGetIpConfigResult gets null when no configuration was read.
 */
interface IEthernetOperSer {
    void EthernetSaveStaticConfigResult(int result);
    void EthernetSaveDhcpConfigResult(int result);
    void EthernetOpenResult(int result);
    void EthernetCloseResult(int result);
    void EthernetGetIpConfigResult(in VsIpConfiguration config);
}
