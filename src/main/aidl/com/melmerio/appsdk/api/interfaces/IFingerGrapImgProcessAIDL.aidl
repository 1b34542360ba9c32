package com.melmerio.appsdk.api.interfaces;

/** Prompt of FingerHandler's capture and verify calls: the finger is to be put on the sensor. */
interface IFingerGrapImgProcessAIDL {
    void putFinger();
}
