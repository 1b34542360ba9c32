package com.melmerio.appsdk.api.location;

import android.os.Bundle;
import com.melmerio.appsdk.api.interfaces.IAidlLocationCallbackAIDL;

/**
 * Device location and address (com.melmerio.location.LocationApi).
 * Methods in the order the service implements them (this order fixes the transaction codes).
 */
interface LocationHandler {
    boolean LocationLoc_Api(int timeOut);
    void LocationStop_Api();
    int LocationStart_Api();
    int LocationResult_Api();
    double LocationGetLng_Api();
    double LocationGetLat_Api();
    String LocationGetErrInfo_Api();
    String LocationGetAddress_Api();
    double LocationCalDistance_Api(double el, double elon, double cl, double clon);
    void LocationSetCoorType_Api(String type);
    String LocationGetCoorType_Api();
    String LocationGetProvince_Api();
    String LocationGetCity_Api();
    String LocationGetDistrict_Api();
    void LocationGetLocInfo_Api(out Bundle Locinfo);
    void LocationClrBuff_Api();
    void getLocationInfo(in Bundle locinfo, IAidlLocationCallbackAIDL loction);
    boolean SetLocationType_Api(int flag);
}
