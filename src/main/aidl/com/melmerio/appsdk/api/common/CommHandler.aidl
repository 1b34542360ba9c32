package com.melmerio.appsdk.api.common;

import android.content.ContentValues;
import com.melmerio.appsdk.api.interfaces.IAPNOperSer;
import com.melmerio.appsdk.api.interfaces.IEthernetOperSer;

/**
 * Network set-up: APN from ContentValues, GPRS switch and Ethernet configuration, results
 * through IAPNOperSer / IEthernetOperSer (trans.api.CommApi).
 * Methods in the order the service implements them (this order fixes the transaction codes).
 */
interface CommHandler {
    void addApn(in ContentValues arg1, IAPNOperSer apnOperSer);
    void openGPRS(boolean flag);
    void EthernetOpen(IEthernetOperSer mEthernetOperSer);
    void EthernetClose(IEthernetOperSer mEthernetOperSer);
    void EthernetGetIpConfig(IEthernetOperSer mEthernetOperSer);
    void EthernetSaveDhcpConfig(IEthernetOperSer mEthernetOperSer);
    void EthernetSaveStaticConfig(IEthernetOperSer mEthernetOperSer, String StrIP, String StrPrefixLength, String StrGateWay, String StrDNS);
}
