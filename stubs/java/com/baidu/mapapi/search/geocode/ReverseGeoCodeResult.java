/*
 * Stand-in for the Baidu search SDK's reverse geocode result
 * (com.baidu.mapapi.search.geocode.ReverseGeoCodeResult), which is not served. The GeoCoder
 * stand-in fills it from the first Address of the host's Geocoder (no Address: RESULT_NOT_FOUND).
 * Parts the Address does not have (town, direction, adcode) stay empty.
 */
package com.baidu.mapapi.search.geocode;

import android.location.Address;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {

    public static class AddressComponent {
        public String countryName = "";
        public String province = "";
        public String city = "";
        public String district = "";
        public String town = "";
        public String street = "";
        public String streetNumber = "";
        public String direction = "";
        public int adcode;
    }

    private final String address;
    private final String description;
    private final AddressComponent detail = new AddressComponent();

    ReverseGeoCodeResult(Address found) {
        if (found == null) {
            error = ERRORNO.RESULT_NOT_FOUND;
            address = "";
            description = "";
            return;
        }
        address = found.getMaxAddressLineIndex() < 0 ? "" : text(found.getAddressLine(0));
        description = text(found.getFeatureName());
        detail.countryName = text(found.getCountryName());
        detail.province = text(found.getAdminArea());
        detail.city = text(found.getLocality());
        detail.district = text(found.getSubLocality());
        detail.street = text(found.getThoroughfare());
        detail.streetNumber = text(found.getSubThoroughfare());
    }

    public String getAddress() {
        return address;
    }

    public String getSematicDescription() {
        return description;
    }

    /** Empty: the host's Geocoder names no places nearby. */
    public List<PoiInfo> getPoiList() {
        return new ArrayList<>();
    }

    public AddressComponent getAddressDetail() {
        return detail;
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }
}
