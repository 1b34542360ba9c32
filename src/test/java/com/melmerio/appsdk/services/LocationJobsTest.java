package com.melmerio.appsdk.services;

import static com.melmerio.appsdk.services.JobTests.fix;
import static com.melmerio.appsdk.services.JobTests.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Address;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.melmerio.appsdk.api.interfaces.IAidlLocationCallbackAIDL;
import com.melmerio.appsdk.api.location.LocationHandler;
import com.melmerio.location.LocationActivity;
import com.melmerio.location.LocationBdApi;
import com.melmerio.location.LocationSearchActivity;
import com.melmerio.location.PointBase;
import com.melmerio.location.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * The location jobs of LocationHandler as a client app runs them: the host's LocationManager gives
 * the fixes and its Geocoder the address (one place, the Palace Museum in Beijing), through the
 * Baidu SDK stand-in or, after SetLocationType_Api(1), the GaoDe route.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationJobsTest {

    private static final double LAT = 39.9163, LNG = 116.3972;
    /** That fix in BD-09 (bd09ll, the type a client gets unless it sets another). */
    private static final double BD_LAT = 39.924042, BD_LNG = 116.409812;

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<SdkApiServices> controller;
    private LocationHandler location;
    private ShadowLocationManager host;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        controller = ServiceHost.start();
        location = ServiceHost.bind(controller.get()).getLocationHandler();
        host = shadowOf((LocationManager) app.getSystemService(LocationManager.class));
        Address place = new Address(Locale.CHINA);
        place.setFeatureName("故宫博物院");
        place.setCountryName("中国");
        place.setAdminArea("北京市");
        place.setLocality("北京市");
        place.setSubLocality("东城区");
        place.setThoroughfare("景山前街");
        place.setAddressLine(0, "北京市东城区景山前街4号");
        place.setLatitude(LAT);
        place.setLongitude(LNG);
        Shadow.<ShadowGeocoder>extract(SDKInitializer.geocoder()).setFromLocation(Collections.singletonList(place));
        PointBase.setBundle(null);
    }

    @After
    public void tearDown() throws Exception {
        location.LocationStop_Api();
        location.SetLocationType_Api(0);
        location.LocationClrBuff_Api();
        controller.destroy();
    }

    @Test
    public void locateStartStopAndTheFix() throws Exception {
        // No fix: locating fails at the timeout with the SDK's failure text.
        assertFalse(location.LocationLoc_Api(1));
        assertEquals(2, location.LocationResult_Api());
        assertEquals("没有可用的定位结果，定位失败", location.LocationGetErrInfo_Api());

        host.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, LAT, LNG));
        assertTrue(location.LocationLoc_Api(3));
        assertEquals(1, location.LocationResult_Api());
        assertEquals(BD_LAT, location.LocationGetLat_Api(), 1e-6);
        assertEquals(BD_LNG, location.LocationGetLng_Api(), 1e-6);
        assertEquals("北京市东城区景山前街4号", location.LocationGetAddress_Api());
        assertEquals("北京市", location.LocationGetProvince_Api());
        assertEquals("北京市", location.LocationGetCity_Api());
        assertEquals("东城区", location.LocationGetDistrict_Api());
        assertEquals("GPS定位成功", location.LocationGetErrInfo_Api());
        Bundle info = new Bundle();
        location.LocationGetLocInfo_Api(info);
        assertEquals(61, info.getInt(LocationBdApi.LOCINFO_LOCTYPE));
        assertEquals("景山前街", info.getString(LocationBdApi.LOCINFO_STREET));

        // Start answers with the host's fix at once; a clear empties the buffer.
        location.LocationClrBuff_Api();
        assertEquals(0, location.LocationResult_Api());
        assertEquals(0, location.LocationStart_Api());
        assertEquals(1, location.LocationResult_Api());
        assertEquals(BD_LNG, location.LocationGetLng_Api(), 1e-6);
        location.LocationStop_Api();
        location.LocationClrBuff_Api();
        assertEquals("未进行定位", location.LocationGetErrInfo_Api());
        assertEquals("", location.LocationGetAddress_Api());
    }

    @Test
    public void distanceAndCoordinateType() throws Exception {
        // x is the latitude, y the longitude, as the map SDK's LatLng takes them.
        assertEquals(DistanceUtil.getDistance(new LatLng(60, 10), new LatLng(61, 12)),
                location.LocationCalDistance_Api(60, 10, 61, 12), 0);
        location.LocationSetCoorType_Api("gcj02");
        assertEquals("gcj02", location.LocationGetCoorType_Api());
        Bundle info = new Bundle();
        location.LocationGetLocInfo_Api(info);
        assertEquals(1, info.getInt(LocationBdApi.LOCINFO_COORTYPE));
        location.LocationSetCoorType_Api(null);
        assertEquals("bd09ll", location.LocationGetCoorType_Api());

        // One fix of the host's (WGS-84) in three coordinate types: three pairs, wgs84's the fix itself.
        host.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, LAT, LNG));
        List<String> pairs = new ArrayList<>();
        for (String type : new String[] {"wgs84", "gcj02", "bd09ll"}) {
            location.LocationSetCoorType_Api(type);
            assertEquals(0, location.LocationStart_Api());
            pairs.add(location.LocationGetLat_Api() + " " + location.LocationGetLng_Api());
            location.LocationStop_Api();
        }
        assertEquals(LAT + " " + LNG, pairs.get(0));
        assertEquals(3, new HashSet<>(pairs).size());
    }

    @Test
    public void theGaoDeRouteLocatesFromTheHost() throws Exception {
        assertTrue(location.SetLocationType_Api(1));
        assertFalse(location.SetLocationType_Api(2));
        assertEquals("", location.LocationGetCoorType_Api());
        assertEquals(-2, location.LocationCalDistance_Api(0, 10, 0, 11), 0);
        host.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, LAT, LNG));
        assertEquals(0, location.LocationStart_Api());
        assertTrue(location.LocationLoc_Api(2));
        assertEquals(1, location.LocationResult_Api());
        assertEquals(LAT, location.LocationGetLat_Api(), 0);
        assertEquals(LNG, location.LocationGetLng_Api(), 0);
        // (Its address parts come from a Geocoder of its own, which the host here leaves empty.)
        Bundle info = new Bundle();
        location.LocationGetLocInfo_Api(info);
        assertEquals(5, info.getFloat(LocationBdApi.LOCINFO_RADIUS), 0);
        location.LocationClrBuff_Api();
        assertEquals(0, location.LocationResult_Api());
    }

    @Test
    public void thePointPickedOnTheMapThroughSearchReachesTheCallback() throws Exception {
        // The device stands elsewhere (Tian'anmen); the searched place is picked.
        host.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 39.9087, 116.3975));
        List<Bundle> picked = new ArrayList<>();
        List<String> errors = new ArrayList<>();
        Bundle request = new Bundle();
        request.putInt("coorType", 1);
        location.getLocationInfo(request, new IAidlLocationCallbackAIDL.Stub() {
            @Override
            public void onSuccess(Bundle result) {
                picked.add(result);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                errors.add(errorCode + " " + errorMsg);
            }
        });
        ActivityController<LocationActivity> map = open(LocationActivity.class);
        LocationActivity activity = map.get();

        activity.findViewById(R.id.tv_search).performClick();
        ShadowActivity.IntentForResult search = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LocationSearchActivity.class.getName(), search.intent.getComponent().getClassName());
        ActivityController<LocationSearchActivity> list = Robolectric.buildActivity(LocationSearchActivity.class, search.intent).setup();
        LocationSearchActivity searchActivity = list.get();
        ((EditText) searchActivity.findViewById(R.id.et_location_search)).setText("故宫");
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = searchActivity.findViewById(R.id.location_recy);
        rows.measure(0, 0);
        rows.layout(0, 0, 720, 1280);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(searchActivity.isFinishing());
        shadowOf(activity).receiveResult(search.intent, shadowOf(searchActivity).getResultCode(),
                shadowOf(searchActivity).getResultIntent());
        list.pause().stop().destroy();

        activity.findViewById(R.id.bt_notarize).performClick();
        assertTrue(errors.isEmpty());
        Bundle point = picked.get(0);
        assertEquals(LAT, point.getDouble(LocationActivity.LOCINFO_LATITUDE), 1e-6);
        assertEquals(LNG, point.getDouble(LocationActivity.LOCINFO_LONGTUDE), 1e-6);
        assertEquals("东城区", point.getString(LocationActivity.LOCINFO_DISTRICT));
        assertEquals(1, point.getInt(LocationActivity.LOCINFO_COORTYPE));
        assertTrue(activity.isFinishing());
        map.pause().stop().destroy();
    }
}
