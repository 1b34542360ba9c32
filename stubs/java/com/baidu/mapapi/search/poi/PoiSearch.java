/*
 * Stand-in for the Baidu search SDK's place search (com.baidu.mapapi.search.poi.PoiSearch), which
 * is not served. A search is answered at once, on the calling thread, by the host's own Geocoder
 * (the one SDKInitializer keeps): the places found for the keyword that
 * have coordinates, page pageNum of pageCapacity each.
 */
package com.baidu.mapapi.search.poi;

import android.location.Address;
import android.location.Geocoder;
import android.os.Build;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class PoiSearch {

    private OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /** Frees the search: no listener is told of anything after it. */
    public void destroy() {
        listener = null;
    }

    public void searchInCity(PoiCitySearchOption option) {
        int from = option.pageNum * option.pageCapacity;
        List<PoiInfo> page = new ArrayList<>();
        List<Address> found = byName(option.keyword, from + option.pageCapacity);
        for (int i = from; i < found.size(); i++) {
            Address a = found.get(i);
            if (a.hasLatitude() && a.hasLongitude()) {
                String name = a.getFeatureName() != null ? a.getFeatureName()
                        : a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : "";
                page.add(new PoiInfo(name, new LatLng(a.getLatitude(), a.getLongitude())));
            }
        }
        if (listener != null) {
            listener.onGetPoiResult(new PoiResult(page));
        }
    }

    /** The host's name search, waited for (from Android 13 on, through its listener form). */
    private static List<Address> byName(String name, int max) {
        final List<Address> found = new ArrayList<>();
        Geocoder geocoder = SDKInitializer.geocoder();
        try {
            if (Build.VERSION.SDK_INT < 33) {
                List<Address> list = geocoder.getFromLocationName(name, max);
                if (list != null) {
                    found.addAll(list);
                }
                return found;
            }
            final CountDownLatch done = new CountDownLatch(1);
            geocoder.getFromLocationName(name, max, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> list) {
                    found.addAll(list);
                    done.countDown();
                }

                @Override
                public void onError(String message) {
                    done.countDown();
                }
            });
            done.await(30, TimeUnit.SECONDS);
        } catch (IOException | IllegalArgumentException | InterruptedException e) {
            // no geocoding service on the host, or no name: nothing found
        }
        return found;
    }
}
