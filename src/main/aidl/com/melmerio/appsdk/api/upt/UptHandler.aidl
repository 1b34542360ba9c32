package com.melmerio.appsdk.api.upt;

import com.melmerio.appsdk.api.interfaces.OnUptSensorOnChangListener;

/**
 * Unattended terminal board: PWM, MDB, GPIO, IC LED, sensors, SAM slots, camera scan and
 * firmware update (trans.api.UptApi).
 * Methods in the order the service implements them (this order fixes the transaction codes).
 */
interface UptHandler {
    int setPwmOutputPulseDuration_Api(byte pwmOutput, int time, byte init_level, int hold_level);
    int setPwmOutputPulseCount_Api(byte pwmOutput, int counter, byte init_level, int hold_level);
    int mdbSlaveSetAddress_Api(byte mdbAddress);
    int mdbSlaveGetAddress_Api();
    void initUpt_Api();
    void clearMDBMaster2DataBuffer_Api();
    void clearMDBMasterDataBuffer_Api();
    void clearMDBSlaveDataBuffer_Api();
    int closeCamera_Api();
    int closeMDBMaster2Mode_Api();
    int closeMDBMasterMode_Api();
    int closeMDBSlaveMode_Api();
    String getBootVersion_Api();
    int getGPIOInput1State_Api();
    int getGPIOInput2State_Api();
    int getConnectedState_Api();
    String getConnectedUptName_Api();
    String getSn_Api();
    String getVosVersion_Api();
    int openCamera_Api(boolean frontCamera);
    int openMDBMaster2Mode_Api();
    int openMDBMasterMode_Api();
    int openMDBSlaveMode();
    byte[] readMDBMaster2Data_Api();
    byte[] readMDBMasterData_Api();
    byte[] readMDBSlaveData_Api();
    void registerUptSensorOnChangListener_Api(OnUptSensorOnChangListener listener);
    int samCardClose_Api(byte slot);
    int samCardEnableAutoReply_Api(byte slot, boolean en);
    int samCardGetMaxNum_Api();
    int samCardOpen_Api(byte slot);
    int samCardPowerOff_Api(byte slot);
    byte[] samCardPowerOn_Api(byte slot);
    int samCardRelease_Api(byte slot);
    byte[] samCardReset_Api(byte slot, byte voltage);
    byte[] samCardSendAPDU_Api(byte slot, in byte[] CmdApdu);
    int samCardSetComSpeed_Api(byte slot, byte speed);
    int sendDataMDBMaster2Mode_Api(in byte[] data);
    int sendDataMDBMasterMode_Api(in byte[] data);
    int sendDataMDBSlaveMode_Api(in byte[] data);
    int setGPIOOutput1State_Api(byte state);
    int setGPIOOutput2State_Api(byte state);
    int setICLEDAlwaysOn_Api();
    int setICLEDFlashes_Api();
    int setICLEDTurnOff_Api();
    int setLightSensorThreshold_Api(int value);
    int setProximitySensorThreshold_Api(int value);
    byte[] startScan_Api(int timeout);
    void unregisterUptSensorOnChangListener_Api();
    void updateFw_Api(String path);
    void closeUpt();
}
