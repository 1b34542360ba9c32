/*
 * Stand-in for the Baidu location SDK's location result (com.baidu.location.BDLocation), which is
 * not served. The LocationClient stand-in builds one from a fix of the host's LocationManager
 * (its WGS-84 coordinates in the coordinate type that was asked for) and the host's Geocoder
 * address for it; without a fix it carries only the failure type.
 */
package com.baidu.location;

import static java.lang.Math.PI;
import static java.lang.Math.abs;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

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
    /** Latitude and longitude in coorType. */
    private final double[] point;

    BDLocation(int locType, Location fix, String coorType, Address address) {
        this.locType = locType;
        this.fix = fix;
        this.coorType = coorType;
        this.address = address;
        this.point = fix == null ? new double[2] : convert(fix.getLatitude(), fix.getLongitude(), coorType);
    }

    /**
     * A WGS-84 point in coorType, by the published formulas: "gcj02" is WGS-84 shifted by the
     * offset on the Krasovsky ellipsoid (none outside China), "bd09ll" is GCJ-02 turned and
     * shifted once more; any other type ("wgs84", also "bd09") is left as it is.
     */
    private static double[] convert(double lat, double lng, String coorType) {
        if (!coorType.equals("gcj02") && !coorType.equals("bd09ll")) {
            return new double[] {lat, lng};
        }
        if (lng >= 72.004 && lng <= 137.8347 && lat >= 0.8293 && lat <= 55.8271) {
            double x = lng - 105, y = lat - 35, a = 6378245.0, ee = 0.00669342162296594323;
            double dLat = -100 + 2 * x + 3 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * sqrt(abs(x))
                    + (20 * sin(6 * x * PI) + 20 * sin(2 * x * PI)) * 2 / 3
                    + (20 * sin(y * PI) + 40 * sin(y / 3 * PI)) * 2 / 3
                    + (160 * sin(y / 12 * PI) + 320 * sin(y / 30 * PI)) * 2 / 3;
            double dLng = 300 + x + 2 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * sqrt(abs(x))
                    + (20 * sin(6 * x * PI) + 20 * sin(2 * x * PI)) * 2 / 3
                    + (20 * sin(x * PI) + 40 * sin(x / 3 * PI)) * 2 / 3
                    + (150 * sin(x / 12 * PI) + 300 * sin(x / 30 * PI)) * 2 / 3;
            double rad = lat / 180 * PI, magic = 1 - ee * sin(rad) * sin(rad);
            lat += dLat * 180 / (a * (1 - ee) / (magic * sqrt(magic)) * PI);
            lng += dLng * 180 / (a / sqrt(magic) * cos(rad) * PI);
        }
        if (coorType.equals("gcj02")) {
            return new double[] {lat, lng};
        }
        double z = sqrt(lng * lng + lat * lat) + 0.00002 * sin(lat * PI * 3000 / 180);
        double theta = atan2(lat, lng) + 0.000003 * cos(lng * PI * 3000 / 180);
        return new double[] {z * sin(theta) + 0.006, z * cos(theta) + 0.0065};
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
        return point[0];
    }

    public double getLongitude() {
        return point[1];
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
