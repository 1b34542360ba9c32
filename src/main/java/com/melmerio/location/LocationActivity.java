/*
 * Shows a Baidu map, takes a device location fix and lets the user pick a point whose address is
 * then found by reverse geocoding. Positions reach getInfoFromLAL from four places: the first fix
 * in MyLocationListener, the end of a map pan, the my-location button and the result of
 * LocationSearchActivity. Each successful lookup updates the labels and stores a Bundle of
 * coordinates and address parts through PointBase.setBundle. The confirm button hands that Bundle
 * to the static callback and closes the screen. The last fix and the address parts live in static
 * fields shared by all of these paths.
 */
package com.melmerio.location;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.util.List;

public class LocationActivity extends Activity {
    private ImageView iv_back;
    private TextView tv_search;
    private TextView tv_name;
    public static final String LOCINFO_DIRECTION = "direction";
    public static final String LOCINFO_LATITUDE = "latitude";
    public static final String LOCINFO_LONGTUDE = "longitude";
    public static final String LOCINFO_LOCTYPE = "loctype";
    public static final String LOCINFO_LOCTYPEDESCRIPTION = "loctypedescription";
    public static final String LOCINFO_PROVIDER = "provider";
    public static final String LOCINFO_COUNTRY = "country";
    public static final String LOCINFO_PROVINCE = "province";
    public static final String LOCINFO_CITY = "city";
    public static final String LOCINFO_ADDRESS = "address";
    public static final String LOCINFO_COORTYPE = "coorType";
    public static final String LOCINFO_ADCODE = "adcode";
    public static final String LOCINFO_DISTRICT = "district";
    public static final String LOCINFO_STREET = "street";
    public static final String LOCINFO_TOWN = "town";
    public static final String LOCINFO_TYPE = "Type";
    private static String TAG = "LocationActivity";
    /**
     * Numeric coordinate-type code taken from the intent in onCreate and returned in the result
     * Bundle under LOCINFO_COORTYPE; 2 pairs with "bd09ll".
     */
    private static int Type = 2;
    /**
     * Starts as the type chosen in onCreate, but onReceiveLocation overwrites it with the fix's
     * own coordinate type, and that later value is what the Bundle reports under LOCINFO_TYPE.
     */
    private static String coorType = "bd09ll";

    /**
     * These fields are static, so they outlive a single activity instance, and values from an
     * earlier launch stay until a new fix or lookup overwrites them.
     */
    private static int loctype;
    private static BaiduMap baiduMap;
    private static String provider = "";
    private static String town = "";
    private static String direction = "";
    private static String country = "";
    private static String province = "";
    private static String city = "";
    private static String district = "";
    private static String street = "";
    private static int adcode;
    private static int errorCode = 0;
    private static double latitude;
    // 经度
    private static double longitude;
    private static String networkLocationType = "";
    /**
     * Gates the one-time centring on the first fix and blocks geocoding on map pans until then;
     * onDestroy sets it back to true so the next launch centres again.
     */
    private static boolean isFirstLocate = true;
    private MapView mapView;
    /**
     * Set only through startDetect and invoked without a null check, so it must be assigned before
     * this activity starts delivering results.
     */
    public static AidlLocationCallback callback;
    private LocationClient locationClient;
    private TextView tv_longitude, tv_latitude, tv_addr;
    private static String loctypedescription = "网络";
    private MyLocationListener myListener = new MyLocationListener();
    private Button bt_notarize;
    private ImageButton iv_map_location;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both privacy flags are set before initialize, and before initLocation constructs the
        // LocationClient later in initdata.
        super.onCreate(savedInstanceState);
        //在使用SDK各组件之前初始化context信息，传入ApplicationContext
        //注意该方法要再setContentView方法之前实现
        SDKInitializer.setAgreePrivacy(getApplicationContext(),true);
        LocationClient.setAgreePrivacy(true);
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_mains);
        // Maps the int extra to a coordinate-type name; for example, 3 gives "bd09". A missing
        // extra yields 0, which falls to the default branch and becomes 2 with "bd09ll".
        Type = getIntent().getIntExtra(LOCINFO_COORTYPE,0);
        switch (Type) {
            case 1:
                coorType = "gcj02";
                break;
            case 2:
                coorType = "bd09ll";
                break;
            case 3:
                coorType = "bd09";
                break;
            case 4:coorType = "wgs84"; break;
            default:
                Type = 2;
                coorType = "bd09ll";
        }
        // Views must be bound before initdata, which uses mapView and the buttons straight away.
        initview();
        initdata();
    }

    private void initview() {
        mapView = findViewById(R.id.bmapView);
        tv_longitude = findViewById(R.id.tv_longitude);
        tv_latitude = findViewById(R.id.tv_latitude);
        tv_addr = findViewById(R.id.tv_addr);
        bt_notarize = findViewById(R.id.bt_notarize);
        iv_map_location = findViewById(R.id.iv_map_location);
        iv_back = findViewById(R.id.iv_back);
        tv_search = findViewById(R.id.tv_search);
        tv_name = findViewById(R.id.tv_name);
    }

    /**
     * 初始化数据
     */
    private void initdata() {
        //获取地图控制器
        baiduMap = mapView.getMap();
        //允许显示定位图标或进行定位
        baiduMap.setMyLocationEnabled(true);
        // initLocation has to run before the listener is registered below, because it is what
        // creates locationClient.
        UiSettings mUiSettings = baiduMap.getUiSettings();
        //禁用旋转图层
        mUiSettings.setRotateGesturesEnabled(false);
        //禁用俯仰图层
        mUiSettings.setOverlookingGesturesEnabled(false);
        //初始化定位参数配置
        initLocation();
        //注册定位监听器
        locationClient.registerLocationListener(myListener);
        //开启定位
        locationClient.start();
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

            }
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }
            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }
            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // The map centre after a drag or zoom becomes the candidate point, so the user
                // picks a place by moving the map under its centre.
                LatLng target = mapStatus.target;
                double location_latitude = target.latitude;
                double location_longitude = target.longitude;
                //当第一次定位的时候不进行地址信息获取
                if (isFirstLocate)
                    return;
                // Until the first fix arrives, the map movement comes from the initial centring,
                // not from the user, so it is not looked up here.
                getInfoFromLAL(target);
            }
        });
        //确认选点按钮
        bt_notarize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whatever the latest successful lookup stored becomes the result; with nothing
                // stored, the caller gets error 1, and the screen closes in both cases.
                if (PointBase.getBundle() != null) {
                    callback.onSuccess(PointBase.getBundle());
                } else {
                    callback.onError(1, "未选点");
                }
                finish();

            }
        });
        //定位自己位置按钮
        iv_map_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the static coordinates of the last fix; before any fix they are still 0.0.
                LatLng latLng = new LatLng(latitude, longitude);
                getInfoFromLAL(latLng);
                //缩放地图,缩放到18级别
                baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(18f));
                // Zoom is applied instantly first and the move to the point is animated
                // afterwards.
                MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(latLng);
                //更改地图状态
                baiduMap.animateMapStatus(update);
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Code 4 signals that the user backed out; the other codes in this file are 1 for
                // no point or a failed lookup and 3 for a failed fix.
                callback.onError(4, "取消");
                finish();
            }
        });
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LocationActivity.this, LocationSearchActivity.class);
                intent.putExtra("latitude",latitude);
                intent.putExtra("longitude",longitude);
                // Request code 555 is what onActivityResult matches to recognise the search
                // result.
                startActivityForResult(intent,555);
            }
        });

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so any return from the search screen that carries data leads
        // to a lookup.
        if (requestCode == 555){
            if (data!=null){
                double longitude = data.getDoubleExtra("longitude", 0);
                double latitude = data.getDoubleExtra("latitude", 0);
                String name = data.getStringExtra("name");
                LatLng latLng = new LatLng(latitude, longitude);
                // getDoubleExtra returns 0 when a coordinate is missing, so a result of (0, 0) is
                // read as no selection and falls back to the last device fix.
                if (longitude==0&&latitude==0){
                    latLng = new LatLng(LocationActivity.latitude, LocationActivity.longitude);
                }
                getInfoFromLAL(latLng);
                baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
                baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(18f));
            }

        }
    }

    /**
     * 设置定位参数
     */
    private void initLocation() {
        try {
            locationClient = new LocationClient(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        //声明LocationClientOption对象
        LocationClientOption option = new LocationClientOption();
        /*
         * 高精度模式 在该模式下同时使用网络和GPS，优先返回最高精度的定位结果；
         * 低功耗模式 在该模式下仅使用网络进行定位，该定位方式不需要GPS支持，但是精度会明显下降，更节省电量；
         * 仅用设备 在该模式下仅使用GPS进行定位，该模式下定位结果精度最好，但在封闭空间无法正常工作；
         */
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
//可选，设置定位模式，默认高精度 LocationMode.Hight_Accuracy：高精度；
// LocationMode. Battery_Saving：低功耗； LocationMode. Device_Sensors：仅使用设备；
        option.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要

        option.setIsNeedLocationDescribe(true);//可选，是否需要位置描述信息，默认为不需要，即参数为false
//如果开发者需要获得当前点的位置信息，此处必须为true
        option.setScanSpan(0);//可选，设置发起定位请求的间隔，int类型，单位ms
//如果设置为0，则代表单次定位，即仅定位一次，默认为0

//如果设置非0，需设置1000ms以上才有效
        option.setOpenGps(true);//可选，设置是否使用gps，默认false

        option.setLocationNotify(true);//可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果，默认false

        //可选，设置百度经纬度坐标系格式，默认值gcj02
        if (!coorType.equals("wgs84")) {
            // For "wgs84" no coordinate type is passed, so the SDK's own default is used for the
            // fix.
            option.setCoorType(coorType);
        }
        option.setIsNeedLocationPoiList(true);//可选，是否需要周边POI信息，默认为不需要
        option.setIsNeedAltitude(true);//当使用GPS定位结果时，获取GPS海拔高度。
        option.setNeedDeviceDirect(true);//可选，设置定位结果是否包含手机机头的方向

        option.setEnableSimulateGps(false);
        option.setIgnoreKillProcess(false);
        //需将配置好的LocationClientOption对象，通过setLocOption方法传递给LocationClient对象使用
        locationClient.setLocOption(option);
        Log.i(TAG, "initLocationInfo end");
    }

    /**
     * 获取位置详细地址信息
     */
    public void getInfoFromLAL(LatLng latLng) {
        // A fresh GeoCoder is created on every call, each with its own result listener.
        final GeoCoder geoCoder = GeoCoder.newInstance();
        //设置反地理码查询参数
        ReverseGeoCodeOption option = new ReverseGeoCodeOption();
        option.location(latLng);


        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {

                //获取反向地址编码结果–－>经纬度
                if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
                    //没有找到检测结果
                    Log.d(TAG, "onGetReverseGeoCodeResult===没有检测到结果");
                    // A failed lookup reports error 1 and shows the failure text in place of the
                    // coordinates, while the longitude and address labels are hidden.
                    callback.onError(1, "没有检测到结果");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv_latitude.setText("没有检测到结果");
                            tv_longitude.setVisibility(View.GONE);
                            tv_addr.setVisibility(View.GONE);
                        }
                    });
                    return;
                }
                // The semantic description is the fallback name, and it is replaced by the first
                // POI's name whenever the POI list is non-empty.
                String name = reverseGeoCodeResult.getSematicDescription();
                List<PoiInfo> poiList = reverseGeoCodeResult.getPoiList();
                if (poiList != null && poiList.size() > 0) {
                    name = poiList.get(0).getName();
                }
                //获取地理编码结果
                String address = reverseGeoCodeResult.getAddress();
                //获取反向地理编码结果
                ReverseGeoCodeResult.AddressComponent addressDetail = reverseGeoCodeResult.getAddressDetail();
                // Any exception, for example a null address detail, is caught and ignored, so
                // setBundle is not reached and the labels and stored Bundle stay as they were.
                try {
                    country = addressDetail.countryName;
                    province = addressDetail.province;
                    city = addressDetail.city;
                    district = addressDetail.district;
                    town = addressDetail.town;
                    street = addressDetail.street;
                    String streetNumber = addressDetail.streetNumber;
                    direction = addressDetail.direction;
                    adcode = addressDetail.adcode;
                    // The components are joined with no separators, and a null component is added
                    // as the text "null".
                    String addr = country + province + city + district + town + street + streetNumber + direction;
                    final String finalName = name;
                    // runOnUiThread makes sure the views are changed on the main thread, whichever
                    // thread delivers the geocode result.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv_latitude.setVisibility(View.GONE);
                            tv_longitude.setVisibility(View.GONE);
                            tv_addr.setVisibility(View.VISIBLE);
                            tv_name.setText(finalName+"");
                            tv_latitude.setText("经度：" + latLng.longitude);
                            tv_longitude.setText("纬度：" + latLng.latitude);
                            tv_addr.setText(addr);
                        }
                    });
                    // Each coordinate goes through Utils.getDoublesString and is parsed back to a
                    // double, so the Bundle holds exactly what that string form keeps.
                    double radiusLat = Double.parseDouble(Utils.getDoublesString(latLng.latitude));
                    double radiusLng = Double.parseDouble(Utils.getDoublesString(latLng.longitude));
                    Bundle bundle = new Bundle();
                    bundle.putDouble(LOCINFO_LATITUDE, radiusLat);
                    bundle.putDouble(LOCINFO_LONGTUDE, radiusLng);

                    bundle.putString(LOCINFO_PROVINCE, province);
                    bundle.putString(LOCINFO_CITY, city);
                    bundle.putString(LOCINFO_DISTRICT, district);
                    bundle.putString(LOCINFO_TOWN, town);
                    // The description comes from the type of the latest device fix held in
                    // loctype, not from the point that was just geocoded. For example, a GPS fix
                    // gives "GPS" even when the user has panned to somewhere else.
                    switch (loctype) {
                        case BDLocation.TypeGpsLocation:
                            loctypedescription = "GPS";
                            break;
                        case BDLocation.TypeNetWorkLocation:  //网络
                            loctypedescription = networkLocationType;

                            break;
                        case BDLocation.TypeOffLineLocation:
                            loctypedescription = "离线";
                            break;
                        default:
                            loctypedescription = "失败";
                            break;
                    }
                    bundle.putInt(LOCINFO_LOCTYPE, loctype);
                    bundle.putString(LOCINFO_LOCTYPEDESCRIPTION, loctypedescription);
                    bundle.putString(LOCINFO_PROVIDER, provider);
                    bundle.putString(LOCINFO_COUNTRY, country);
                    bundle.putInt(LOCINFO_ADCODE, adcode);
                    bundle.putString(LOCINFO_STREET, street);
                    bundle.putString(LOCINFO_DIRECTION, direction);
                    bundle.putString(LOCINFO_ADDRESS, addr);
                    // Both coordinate-type forms are returned: the numeric code under "coorType"
                    // and the type string under "Type".
                    bundle.putInt(LOCINFO_COORTYPE,Type);
                    bundle.putString(LOCINFO_TYPE,coorType);
                    PointBase.setBundle(bundle);
                } catch (Exception e) {
                }

            }
        });
        //发送反地理编码请求
        geoCoder.reverseGeoCode(option);
        geoCoder.destroy();
    }

    /**
     * Only stores the callback; starting the activity is left to the caller.
     */
    public static void startDetect(AidlLocationCallback callback) {
        LocationActivity.callback = callback;
    }


    /**
     * onSuccess receives the Bundle built in getInfoFromLAL, and onError receives one of the
     * numeric codes used in this class with a short message.
     */
    public interface AidlLocationCallback {

        void onSuccess(Bundle resultBundle);

        void onError(int i, String s);
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListener extends BDAbstractLocationListener {

        /**
         * Fires for each fix the client reports; with the one-shot scan span set in initLocation
         * this is normally once per start.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            // The coordinates and type are stored whether the fix succeeded or not, so a failed
            // fix still overwrites the last values.
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            coorType = location.getCoorType();
            errorCode = location.getLocType();
            provider = "百度";
            loctype = errorCode;
            // Only GPS, offline and network fix types count as success, and for those errorCode is
            // cleared to 0; loctype keeps the raw type for the Bundle.
            if (errorCode == BDLocation.TypeGpsLocation || errorCode == BDLocation.TypeOffLineLocation || errorCode == BDLocation.TypeNetWorkLocation) {
                errorCode = 0;
                // Only the first successful fix centres the map at zoom 18 and triggers a lookup;
                // later fixes update only the stored coordinates.
                if (isFirstLocate) {
                    isFirstLocate = false;
                    //根据定位到的经纬度查询对应的地址信息
                    LatLng latLng = new LatLng(latitude, longitude);
                    getInfoFromLAL(latLng);
                    baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
                    //设置默认缩放级别
                    baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(18f));
                }

            } else {
                // Any other fix type reports error 3 with the SDK's description text.
                callback.onError(3, location.getLocTypeDescription());
            }

        }


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
        // Since the flag is static, it is reset here so the next instance treats its first fix as
        // the first again.
        isFirstLocate = true;
        // Unregistering before stop means no late fix reaches the listener after the map is torn
        // down.
        locationClient.unRegisterLocationListener(myListener);
        locationClient.stop();
        baiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        mapView = null;
        // The static baiduMap is cleared so a later instance cannot reach the destroyed map
        // through it.
        baiduMap = null;
    }
}
