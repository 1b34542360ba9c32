/*
 * Stand-in for the Baidu location SDK's client (com.baidu.location.LocationClient), which is not
 * served. It hands the work to the host's own LocationManager: start() runs the GPS provider (if
 * the option allows GPS) and the network provider, and answers at once with the last fix the host
 * already has, GPS first (type 61, else network 161, else the failure type 62);
 * requestLocation() answers the same way while started. Each new fix that comes in while started
 * is delivered too, from the client's own worker thread, never from the main looper. Addresses
 * come from the host's Geocoder (the one SDKInitializer keeps) when the option asks for them.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.HandlerThread;

import com.baidu.mapapi.SDKInitializer;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

    private final LocationManager manager;
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private HandlerThread thread;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        SDKInitializer.initialize(context);
        this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static void setAgreePrivacy(boolean agree) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (thread == null) {
            thread = new HandlerThread("LocationClient");
            thread.start();
            for (String provider : providers()) {
                try {
                    manager.requestLocationUpdates(provider, 1000, 0, updates, thread.getLooper());
                } catch (SecurityException | IllegalArgumentException e) {
                    // no permission, or the host has no such provider: its fixes never come
                }
            }
        }
        requestLocation();
    }

    public void stop() {
        if (thread != null) {
            manager.removeUpdates(updates);
            thread.quitSafely();
            thread = null;
        }
    }

    /** 0 when answered, 1 when the client is not started. */
    public int requestLocation() {
        if (thread == null) {
            return 1;
        }
        Location fix = null;
        for (String provider : providers()) {
            try {
                fix = manager.getLastKnownLocation(provider);
            } catch (SecurityException | IllegalArgumentException e) {
                fix = null;
            }
            if (fix != null) {
                break;
            }
        }
        deliver(fix);
        return 0;
    }

    private String[] providers() {
        return option.openGps ? new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
                : new String[] {LocationManager.NETWORK_PROVIDER};
    }

    private void deliver(Location fix) {
        String coorType = option.coorType == null ? "wgs84" : option.coorType;
        BDLocation location;
        if (fix == null) {
            location = new BDLocation(BDLocation.TypeCriteriaException, null, coorType, null);
        } else {
            int type = LocationManager.GPS_PROVIDER.equals(fix.getProvider())
                    ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
            location = new BDLocation(type, fix, coorType, option.needAddress ? address(fix) : null);
        }
        for (BDAbstractLocationListener listener : listeners) {
            listener.onReceiveLocation(location);
        }
    }

    private Address address(Location fix) {
        try {
            List<Address> found = SDKInitializer.geocoder().getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            return found == null || found.isEmpty() ? null : found.get(0);
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }
}
