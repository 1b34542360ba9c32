/*
 * Stand-in for the Baidu location SDK's location result (com.baidu.location.BDLocation), which is
 * not served. The LocationClient stand-in builds one from a fix of the host's LocationManager
 * (coordinates unchanged, labelled with the coordinate type that was asked for) and the host's
 * Geocoder address for it; without a fix it carries only the failure type.
 */
package com.baidu.location;

import android.location.Address;
import android.location.Location;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BDLocation {

    public static final int TypeGpsLocation = 61;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    /** No fix to be had (the host has none, or no permission). */
    static final int TypeCriteriaException = 62;

    private final int locType;
    private final Location fix;
    private final String coorType;
    private final Address address;

    BDLocation(int locType, Location fix, String coorType, Address address) {
        this.locType = locType;
        this.fix = fix;
        this.coorType = coorType;
        this.address = address;
    }

    public int getLocType() {
        return locType;
    }

    public String getLocTypeDescription() {
        switch (locType) {
            case TypeGpsLocation:
                return "GPS定位成功";
            case TypeNetWorkLocation:
                return "网络定位成功";
            default:
                return "没有可用的定位结果，定位失败";
        }
    }

    public String getCoorType() {
        return coorType;
    }

    public double getLatitude() {
        return fix == null ? 0 : fix.getLatitude();
    }

    public double getLongitude() {
        return fix == null ? 0 : fix.getLongitude();
    }

    public boolean hasAltitude() {
        return fix != null && fix.hasAltitude();
    }

    public double getAltitude() {
        return fix == null ? 0 : fix.getAltitude();
    }

    public float getRadius() {
        return fix == null ? 0 : fix.getAccuracy();
    }

    public float getDirection() {
        return fix == null ? 0 : fix.getBearing();
    }

    /** Speed in km/h. */
    public float getSpeed() {
        return fix == null ? 0 : fix.getSpeed() * 3.6f;
    }

    public String getTime() {
        return fix == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(fix.getTime()));
    }

    public int getSatelliteNumber() {
        return fix == null || fix.getExtras() == null ? 0 : fix.getExtras().getInt("satellites");
    }

    /** 0: unknown; the host does not rate its fixes. */
    public int getGpsAccuracyStatus() {
        return 0;
    }

    /** "": the host does not say what its network fix is based on. */
    public String getNetworkLocationType() {
        return "";
    }

    /** 0: unknown. */
    public int getOperators() {
        return 0;
    }

    /** 0: not known whether indoors. */
    public int getUserIndoorState() {
        return 0;
    }

    public String getAddrStr() {
        return address == null || address.getMaxAddressLineIndex() < 0 ? "" : text(address.getAddressLine(0));
    }

    public String getCountry() {
        return address == null ? "" : text(address.getCountryName());
    }

    public String getProvince() {
        return address == null ? "" : text(address.getAdminArea());
    }

    public String getCity() {
        return address == null ? "" : text(address.getLocality());
    }

    public String getDistrict() {
        return address == null ? "" : text(address.getSubLocality());
    }

    public String getStreet() {
        return address == null ? "" : text(address.getThoroughfare());
    }

    /** "": the host's Geocoder has no administrative division code. */
    public String getAdCode() {
        return "";
    }

    /** "": the host's Geocoder has no city code. */
    public String getCityCode() {
        return "";
    }

    /** "": the host's Geocoder gives no place description beyond the address. */
    public String getLocationDescribe() {
        return "";
    }

    public List<Poi> getPoiList() {
        return new ArrayList<>();
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }
}
