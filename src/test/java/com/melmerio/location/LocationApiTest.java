package com.melmerio.location;

import static com.melmerio.appsdk.services.JobTests.fix;
import static com.melmerio.appsdk.services.JobTests.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * LocationApi locates through the Baidu SDK (or, after SetLocationType_Api(1), the GaoDe route),
 * whose fixes come from the host's LocationManager and addresses from its Geocoder.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationApiTest {

    private static final double LAT = 39.9087, LNG = 116.3975;

    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowLocationManager host;

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // As SdkApiServices' onCreate does.
        LocationApi.LocationInit_Api(app);
        host = shadowOf((LocationManager) app.getSystemService(LocationManager.class));
        Address address = new Address(Locale.CHINA);
        address.setCountryName("中国");
        address.setAdminArea("北京市");
        address.setLocality("北京市");
        address.setSubLocality("东城区");
        address.setThoroughfare("东长安街");
        address.setAddressLine(0, "中国北京市东城区东长安街");
        Shadow.<ShadowGeocoder>extract(SDKInitializer.geocoder()).setFromLocation(Collections.singletonList(address));
        PointBase.setBundle(null);
    }

    @After
    public void tearDown() {
        LocationApi.LocationStop_Api();
        LocationApi.SetLocationType_Api(0);
        LocationApi.LocationClrBuff_Api();
    }

    @Test
    public void aHostFixBecomesTheLocationResult() throws Exception {
        LocationApi.setCoorType("gcj02");
        // The fix comes after the first request has failed: the request is made again.
        Thread fixLater = new Thread(() -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                return;
            }
            host.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, LAT, LNG));
        });
        fixLater.start();
        assertTrue(LocationApi.LocationLoc_Api(3));
        fixLater.join();
        assertEquals(1, LocationApi.LocationResult_Api());
        assertEquals(39.910103, LocationApi.LocationGetLat_Api(), 1e-6);
        assertEquals(116.403744, LocationApi.LocationGetLng_Api(), 1e-6);
        assertEquals("中国北京市东城区东长安街", LocationApi.LocationGetAddress_Api());
        assertEquals("北京市", LocationApi.LocationGetProvince_Api());
        assertEquals("东城区", LocationApi.LocationGetDistrict_Api());
        Bundle info = new Bundle();
        LocationApi.LocationGetLocInfo_Api(info);
        assertEquals(61, info.getInt(LocationBdApi.LOCINFO_LOCTYPE));
        assertEquals("GPS", info.getString(LocationBdApi.LOCINFO_LOCTYPEDESCRIPTION));
        assertEquals(1, info.getInt(LocationBdApi.LOCINFO_COORTYPE));
        assertEquals("百度", info.getString(LocationBdApi.LOCINFO_PROVIDER));

        // A network fix is type 161; the SDK names no network kind here, which reads 网络.
        host.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        host.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 31.2304, 121.4737));
        assertEquals(0, LocationApi.LocationStart_Api());
        assertEquals(1, LocationApi.LocationResult_Api());
        assertEquals(31.228458, LocationApi.LocationGetLat_Api(), 1e-6);
        LocationApi.LocationGetLocInfo_Api(info);
        assertEquals(161, info.getInt(LocationBdApi.LOCINFO_LOCTYPE));
        assertEquals("网络", info.getString(LocationBdApi.LOCINFO_LOCTYPEDESCRIPTION));
    }

    @Test
    public void withoutAFixLocatingFailsAtTheTimeoutWithTheSdksErrorText() {
        assertEquals("未进行定位", LocationApi.LocationGetErrInfo_Api());
        // A zero timeout does not locate at all.
        long start = System.currentTimeMillis();
        assertFalse(LocationApi.LocationLoc_Api(0));
        assertTrue(System.currentTimeMillis() - start < 500);
        assertEquals("未进行定位", LocationApi.LocationGetErrInfo_Api());

        start = System.currentTimeMillis();
        assertFalse(LocationApi.LocationLoc_Api(1));
        assertTrue(System.currentTimeMillis() - start >= 1000);
        assertEquals(2, LocationApi.LocationResult_Api());
        String error = LocationApi.LocationGetErrInfo_Api();
        assertFalse(error.isEmpty());
        assertNotEquals("未进行定位", error);
        assertEquals("", LocationApi.LocationGetAddress_Api());
    }

    @Test
    public void theCoordinateTypeIsKeptAndReportedAsItsCode() {
        LocationApi.setCoorType(null);
        assertEquals("bd09ll", LocationApi.getCoorType());
        String[] names = {"gcj02", "bd09ll", "bd09", "wgs84", "utm"};
        int[] codes = {1, 2, 3, 4, 2};
        for (int i = 0; i < names.length; i++) {
            LocationApi.setCoorType(names[i]);
            assertEquals(names[i], LocationApi.getCoorType());
            Bundle info = new Bundle();
            LocationApi.LocationGetLocInfo_Api(info);
            assertEquals(names[i], codes[i], info.getInt(LocationBdApi.LOCINFO_COORTYPE));
        }
        LocationApi.setCoorType("");
        assertEquals("bd09ll", LocationApi.getCoorType());
    }

    @Test
    public void theLocationTypeChoosesTheRoute() {
        assertFalse(LocationApi.SetLocationType_Api(2));
        assertFalse(LocationApi.SetLocationType_Api(-1));
        assertEquals("bd09ll", LocationApi.getCoorType());

        assertTrue(LocationApi.SetLocationType_Api(1));
        // The GaoDe route has no coordinate type and no distance; it locates from the host too.
        LocationApi.setCoorType("gcj02");
        assertEquals("", LocationApi.getCoorType());
        assertEquals(-2, LocationApi.LocationCalDistance_Api(LAT, LNG, 31.2304, 121.4737), 0);
        host.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, LAT, LNG));
        assertEquals(0, LocationApi.LocationStart_Api());
        assertEquals(1, LocationApi.LocationResult_Api());
        assertEquals(LNG, LocationApi.LocationGetLng_Api(), 0);
        LocationApi.LocationStop_Api();

        assertTrue(LocationApi.SetLocationType_Api(0));
        assertEquals("bd09ll", LocationApi.getCoorType());
        assertEquals(0, LocationApi.LocationResult_Api());
    }

    @Test
    public void theDistanceIsTheGreatCircleDistance() {
        // Beijing to Shanghai by the spherical law of cosines on the mean earth radius; the
        // arguments are latitude, longitude of each point.
        double lat1 = Math.toRadians(39.9042), lng1 = Math.toRadians(116.4074);
        double lat2 = Math.toRadians(31.2304), lng2 = Math.toRadians(121.4737);
        double expected = 6371008.8 * Math.acos(Math.sin(lat1) * Math.sin(lat2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.cos(lng2 - lng1));
        double distance = LocationApi.LocationCalDistance_Api(39.9042, 116.4074, 31.2304, 121.4737);
        assertEquals(expected, distance, expected * 0.002);
        assertEquals(0, LocationApi.LocationCalDistance_Api(LAT, LNG, LAT, LNG), 1e-6);
    }

    @Test
    public void theMapScreensShowAndThePickedPointReachesTheCaller() {
        host.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, LAT, LNG));
        List<String> results = new ArrayList<>();
        List<Bundle> picked = new ArrayList<>();
        Bundle request = new Bundle();
        request.putInt("coorType", 1);
        LocationApi.getLocationInfo(request, new LocationApi.AidlLocationCallback() {
            @Override
            public void onSuccess(Bundle result) {
                picked.add(result);
            }

            @Override
            public void onError(int errorCode, String errorInfo) {
                results.add(errorCode + " " + errorInfo);
            }
        });
        ActivityController<LocationActivity> map = open(LocationActivity.class);
        LocationActivity activity = map.get();
        // The first fix is looked up at once and shown as its address parts (country, province,
        // city, district, town, street, number, direction) joined.
        String address = "中国" + "北京市" + "北京市" + "东城区" + "东长安街";
        assertEquals(address, ((TextView) activity.findViewById(R.id.tv_addr)).getText().toString());

        activity.findViewById(R.id.tv_search).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocationSearchActivity.class.getName(), search.getComponent().getClassName());
        ActivityController<LocationSearchActivity> list = Robolectric.buildActivity(LocationSearchActivity.class, search).setup();
        LocationSearchActivity searchActivity = list.get();
        assertEquals("请输入要查找的点", ((EditText) searchActivity.findViewById(R.id.et_location_search)).getHint().toString());
        assertTrue(searchActivity.findViewById(R.id.location_recy) instanceof RecyclerView);
        searchActivity.findViewById(R.id.tv_cancel).performClick();
        assertTrue(searchActivity.isFinishing());
        list.pause().stop().destroy();

        activity.findViewById(R.id.bt_notarize).performClick();
        assertTrue(results.isEmpty());
        Bundle point = picked.get(0);
        assertEquals(39.910103, point.getDouble(LocationActivity.LOCINFO_LATITUDE), 1e-6);
        assertEquals(116.403744, point.getDouble(LocationActivity.LOCINFO_LONGTUDE), 1e-6);
        assertEquals("北京市", point.getString(LocationActivity.LOCINFO_PROVINCE));
        assertEquals(address, point.getString(LocationActivity.LOCINFO_ADDRESS));
        assertEquals(61, point.getInt(LocationActivity.LOCINFO_LOCTYPE));
        assertEquals(1, point.getInt(LocationActivity.LOCINFO_COORTYPE));
        assertTrue(activity.isFinishing());
        map.pause().stop().destroy();
    }
}
