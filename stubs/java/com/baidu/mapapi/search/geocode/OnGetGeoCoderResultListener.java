/*
 * Stand-in for the Baidu search SDK's geocode listener
 * (com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener), which is not served.
 */
package com.baidu.mapapi.search.geocode;

public interface OnGetGeoCoderResultListener {

    void onGetGeoCodeResult(GeoCodeResult result);

    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
