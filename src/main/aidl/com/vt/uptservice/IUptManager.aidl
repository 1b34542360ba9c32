package com.vt.uptservice;

/**
 * Service of the UPT app (action com.vt.uptservice.UptService), bound by
 * cn.com.lornelix.UptServiceManager. Methods in the order UptServiceManager first calls them.
 */
interface IUptManager {
    int getConnectedState();
    String getConnectedUptName();
    String getSn();
    String getVosVersion();
    String getBootVersion();
    void updateFw(String version);
    int openCamera(boolean isMac);
    int closeCamera();
    byte[] startScan(int timeOut);
    int setProximitySensorThreshold(int threshold);
    int receiveProximitySensorOperate();
    int receiveProximitySensorValue();
    int getProximitySensorValue();
    int setLightSensorThreshold(int threshold);
    int receiveLightSensorValue();
    int getLightSensorValue();
    int mdbMasterOpen();
    int mdbMasterClose();
    int mdbMasterSendData(in byte[] data);
    int mdbMasterResetSlave();
    void mdbMasterDataBufferClear();
    byte[] mdbMasterReadData();
    int mdbMasterPowerControl(byte power);
    int mdbSlaveOpen();
    int mdbSlaveClose();
    int mdbSlaveSendData(in byte[] data);
    int mdbSlaveSetAddress(byte address);
    int mdbSlaveGetAddress();
    void mdbSlaveDataBufferClear();
    byte[] mdbSlaveReadData();
    int mdbMaster2Open();
    int mdbMaster2Close();
    int mdbMaster2SendData(in byte[] data);
    int mdbMaster2ResetSlave();
    void mdbMaster2DataBufferClear();
    byte[] mdbMaster2ReadData();
    int getGPIOInput1State();
    int getGPIOInput2State();
    int setGPIOOutput1State(byte bit);
    int setGPIOOutput2State(byte bit);
    int setICLEDTurnOff();
    int setICLEDAlwaysOn();
    int setICLEDFlashes();
    int setPwmOutputPulseDuration(byte outId, int outTime, byte outValue, int count);
    int setPwmOutputPulseCount(byte outId, int withPulseDuration, byte value, int pulseDuration);
    int samCardGetMaxNum();
    int samCardOpen(byte numSAM);
    int samCardClose(byte numSAM);
    byte[] samCardPowerOn(byte numSAM);
    int samCardPowerOff(byte numSAM);
    byte[] samCardSendAPDU(byte numSAM, in byte[] dataIn);
    int samCardRelease(byte numSAM);
    byte[] samCardReset(byte numSAM, byte mod);
    int samCardEnableAutoReply(byte numSAM, boolean enable);
    int samCardSetComSpeed(byte numSAM, byte speed);
    int dataPassthroughOpen(int type);
    int dataPassthroughClose();
    int dataPassthroughSend(in byte[] data);
    byte[] dataPassthroughRead();
    void dataPassthroughBufferClear();
    int getTemperature();
    int setTemperatureThreshold(byte threshold);
}
