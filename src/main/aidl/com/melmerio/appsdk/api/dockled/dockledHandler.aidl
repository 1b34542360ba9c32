package com.melmerio.appsdk.api.dockled;

/**
 * LEDs of the dock and its USB serial switch (trans.api.DockLed_Api).
 * Methods in the order the service implements them (this order fixes the transaction codes).
 */
interface dockledHandler {
    int DockledOn_Api(int ledIndex);
    int DockledOff_Api(int ledIndex);
    int DockledBlink_Api(int ledIndex, int ontime, int offtime);
    int MultiDockledOn_Api(in int[] ledIndex);
    int MultiDockledOff_Api(in int[] ledIndex);
    int MultiDockledBlink_Api(in int[] ledIndex, int ontime, int offtime);
    int DockledReset_Api(int enable);
    int DockledUSBSerialEnable_Api(boolean enable);
}
