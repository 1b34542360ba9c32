/*
 * Stand-in for the Baidu search SDK's place (com.baidu.mapapi.search.core.PoiInfo), which is not
 * served. The GeoCoder and PoiSearch stand-ins make one from each Address the host's Geocoder
 * gives.
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {

    public LatLng location;
    private final String name;

    public PoiInfo(String name, LatLng location) {
        this.name = name;
        this.location = location;
    }

    public String getName() {
        return name;
    }
}
