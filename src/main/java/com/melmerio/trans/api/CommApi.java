package com.melmerio.trans.api;

import android.content.ContentValues;
import android.content.Context;

import com.melmerio.trans.api.constants.PosType;
import com.melmerio.trans.api.struct.IpConfiguration;

/**
 * APN, mobile data and Ethernet settings. "A90Z" goes to CommApiBY, which answers through the
 * callbacks once the system service is bound. No other model has a back end: there the callback
 * gets the failure value at once (false, -1 or null).
 */
public class CommApi {

    /** Result of addApn: whether the new APN became the default one. */
    public interface IAPNOper {
        void setDefaultAPNResult(boolean result);
    }

    /** Results of the Ethernet calls; -1 means the system service could not be reached. */
    public interface IEthernetOper {
        void EthernetOpenResult(int result);

        void EthernetCloseResult(int result);

        void EthernetGetIpConfigResult(IpConfiguration config);

        void EthernetSaveDhcpConfigResult(int result);

        void EthernetSaveStaticConfigResult(int result);
    }

    /**
     * Called once by SystemApi.SystemInit_Api. Every call here binds the system service itself,
     * so there is nothing to prepare.
     */
    public static void initWlsComm() {
    }

    /** Adds the APN and makes it the default one. */
    public static void addApn(Context context, ContentValues values, IAPNOper oper) {
        if (PosType.model.equals("A90Z")) {
            CommApiBY.addApn(context, values, oper);
        } else if (oper != null) {
            oper.setDefaultAPNResult(false);
        }
    }

    /** Turns mobile data on (true) or off; no result is reported. */
    public static void openGPRS(Context context, boolean able) {
        if (PosType.model.equals("A90Z")) {
            CommApiBY.openGPRS(context, able);
        }
    }

    public static void EthernetOpen(Context context, IEthernetOper oper) {
        if (PosType.model.equals("A90Z")) {
            CommApiBY.EthernetOpen(context, oper);
        } else if (oper != null) {
            oper.EthernetOpenResult(-1);
        }
    }

    public static void EthernetClose(Context context, IEthernetOper oper) {
        if (PosType.model.equals("A90Z")) {
            CommApiBY.EthernetClose(context, oper);
        } else if (oper != null) {
            oper.EthernetCloseResult(-1);
        }
    }

    public static void EthernetGetIpConfig(Context context, IEthernetOper oper) {
        if (PosType.model.equals("A90Z")) {
            CommApiBY.EthernetGetIpConfig(context, oper);
        } else if (oper != null) {
            oper.EthernetGetIpConfigResult(null);
        }
    }

    public static void EthernetSaveDhcpConfig(Context context, IEthernetOper oper) {
        if (PosType.model.equals("A90Z")) {
            CommApiBY.EthernetSaveDhcpConfig(context, oper);
        } else if (oper != null) {
            oper.EthernetSaveDhcpConfigResult(-1);
        }
    }

    /**
     * The four strings go in this order to the system service's static configuration (address,
     * prefix length, gateway, DNS).
     */
    public static void EthernetSaveStaticConfig(Context context, IEthernetOper oper, String ip,
            String prefixLength, String gateway, String dns) {
        if (PosType.model.equals("A90Z")) {
            CommApiBY.EthernetSaveStaticConfig(context, oper, ip, prefixLength, gateway, dns);
        } else if (oper != null) {
            oper.EthernetSaveStaticConfigResult(-1);
        }
    }
}
