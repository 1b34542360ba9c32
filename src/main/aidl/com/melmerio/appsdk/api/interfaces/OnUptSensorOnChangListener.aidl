package com.melmerio.appsdk.api.interfaces;

/** Proximity and light sensor changes of the unattended terminal (UptHandler). */
interface OnUptSensorOnChangListener {
    void onProximitySensorChanged(int status);
    void onLightSensorChanged(int status);
}
