/*
 * Stand-in for the Baidu map SDK's gesture settings (com.baidu.mapapi.map.UiSettings), which is
 * not served. The MapView stand-in takes no gestures, so there is nothing to switch.
 */
package com.baidu.mapapi.map;

public final class UiSettings {

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
    }
}
