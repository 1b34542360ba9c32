/*
 * Stand-in for the Baidu search SDK's geocoder (com.baidu.mapapi.search.geocode.GeoCoder), which
 * is not served. A reverse geocode is answered at once, on the calling thread, by the host's own
 * Geocoder (the one SDKInitializer keeps).
 */
package com.baidu.mapapi.search.geocode;

import android.location.Address;

import com.baidu.mapapi.SDKInitializer;

import java.io.IOException;
import java.util.List;

public class GeoCoder {

    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public void reverseGeoCode(ReverseGeoCodeOption option) {
        Address found = null;
        try {
            List<Address> list = SDKInitializer.geocoder()
                    .getFromLocation(option.location.latitude, option.location.longitude, 1);
            if (list != null && !list.isEmpty()) {
                found = list.get(0);
            }
        } catch (IOException | IllegalArgumentException e) {
            // no geocoding service on the host, or no such point: not found
        }
        if (listener != null) {
            listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(found));
        }
    }

    public void destroy() {
        listener = null;
    }
}
