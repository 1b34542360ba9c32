package com.melmerio.appsdk.api.common;

import com.melmerio.appsdk.api.struct.ApnInfo;

/**
 * APN list: add, update, delete, select and list entries (trans.api.ApnApi).
 * Methods in the order the service implements them (this order fixes the transaction codes).
 */
interface ApnHandler {
    int updateGprsAPN(String APNName, in ApnInfo apnSet);
    boolean getGprsAPNId(String MCC, String MNC);
    int SelectedApn_Api(String name);
    int DeleteApn(String apnName, String apnValue);
    int ApnOpen();
    int AddApn_Api(in ApnInfo mApnInfo);
    List<ApnInfo> getAllApnList();
    ApnInfo getPreferApn_Api();
    boolean DeleteApn_Api(int apnId);
    int setDefaultApn(int apnid);
}
