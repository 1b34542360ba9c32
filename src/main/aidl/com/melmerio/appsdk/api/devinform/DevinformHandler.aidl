package com.melmerio.appsdk.api.devinform;

/**
 * Device information: serial number, model, versions, SIM identities, secure-element time
 * (trans.api.DevInfoApi).
 * Methods in the order the service implements them (this order fixes the transaction codes).
 */
interface DevinformHandler {
    boolean DevInfoUpdateSystemTime_Api(String YYYYMMDD, String HHMMSS);
    String DevInfoGetSerialNo_Api();
    long DevInfoGetSETime_Api();
    String DevInfoGetROMVerion_Api();
    String DevInfoGetModel_Api();
    String DevInfoGetManufacture_Api();
    String DevInfoGetIMSI_Api();
    String DevInfoGetICCID_Api();
    String DevInfoGetHardwareVersion_Api();
    String DevInfoGetFirmwareVersion_Api();
    String DevInfoGetAndroidOSVersion_Api();
    String DevInfoGetAndroidKernelVersion_Api();
    String DevInfogetSafeModuleVersion_Api();
    String DevInfoGetTUSN_Api();
}
