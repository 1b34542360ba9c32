/*
 * Stand-in for the terminal's UPT service app (package com.vt.uptservice), another program of the
 * terminal, bound by cn.com.lornelix.UptServiceManager through the action
 * com.vt.uptservice.UptService. A plain stand-in with no UPT peripheral behind it: an action
 * answers success (0, as UptApi reads it), a setter keeps its value (the slave address is given
 * back), a query that has nothing answers empty (0, "", an empty array: no sensor reading, no
 * scanned code, no data on MDB or passthrough, no card answer).
 */
package com.vt.uptservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class UptService extends Service {

    private static final byte[] NOTHING = new byte[0];

    private int slaveAddress;

    private final IUptManager.Stub binder = new IUptManager.Stub() {
        @Override public int getConnectedState() { return 0; }
        @Override public String getConnectedUptName() { return ""; }
        @Override public String getSn() { return ""; }
        @Override public String getVosVersion() { return ""; }
        @Override public String getBootVersion() { return ""; }
        @Override public void updateFw(String version) { }
        @Override public int openCamera(boolean isMac) { return 0; }
        @Override public int closeCamera() { return 0; }
        @Override public byte[] startScan(int timeOut) { return NOTHING; }

        @Override public int setProximitySensorThreshold(int threshold) { return 0; }
        @Override public int receiveProximitySensorOperate() { return 0; }
        @Override public int receiveProximitySensorValue() { return 0; }
        @Override public int getProximitySensorValue() { return 0; }
        @Override public int setLightSensorThreshold(int threshold) { return 0; }
        @Override public int receiveLightSensorValue() { return 0; }
        @Override public int getLightSensorValue() { return 0; }
        @Override public int getTemperature() { return 0; }
        @Override public int setTemperatureThreshold(byte threshold) { return 0; }

        @Override public int mdbMasterOpen() { return 0; }
        @Override public int mdbMasterClose() { return 0; }
        @Override public int mdbMasterSendData(byte[] data) { return 0; }
        @Override public int mdbMasterResetSlave() { return 0; }
        @Override public void mdbMasterDataBufferClear() { }
        @Override public byte[] mdbMasterReadData() { return NOTHING; }
        @Override public int mdbMasterPowerControl(byte power) { return 0; }
        @Override public int mdbSlaveOpen() { return 0; }
        @Override public int mdbSlaveClose() { return 0; }
        @Override public int mdbSlaveSendData(byte[] data) { return 0; }
        @Override public int mdbSlaveSetAddress(byte address) { slaveAddress = address; return 0; }
        @Override public int mdbSlaveGetAddress() { return slaveAddress; }
        @Override public void mdbSlaveDataBufferClear() { }
        @Override public byte[] mdbSlaveReadData() { return NOTHING; }
        @Override public int mdbMaster2Open() { return 0; }
        @Override public int mdbMaster2Close() { return 0; }
        @Override public int mdbMaster2SendData(byte[] data) { return 0; }
        @Override public int mdbMaster2ResetSlave() { return 0; }
        @Override public void mdbMaster2DataBufferClear() { }
        @Override public byte[] mdbMaster2ReadData() { return NOTHING; }

        @Override public int getGPIOInput1State() { return 0; }
        @Override public int getGPIOInput2State() { return 0; }
        @Override public int setGPIOOutput1State(byte bit) { return 0; }
        @Override public int setGPIOOutput2State(byte bit) { return 0; }
        @Override public int setICLEDTurnOff() { return 0; }
        @Override public int setICLEDAlwaysOn() { return 0; }
        @Override public int setICLEDFlashes() { return 0; }
        @Override public int setPwmOutputPulseDuration(byte outId, int outTime, byte outValue, int count) { return 0; }
        @Override public int setPwmOutputPulseCount(byte outId, int withPulseDuration, byte value, int pulseDuration) { return 0; }

        @Override public int samCardGetMaxNum() { return 0; }
        @Override public int samCardOpen(byte numSAM) { return 0; }
        @Override public int samCardClose(byte numSAM) { return 0; }
        @Override public byte[] samCardPowerOn(byte numSAM) { return NOTHING; }
        @Override public int samCardPowerOff(byte numSAM) { return 0; }
        @Override public byte[] samCardSendAPDU(byte numSAM, byte[] dataIn) { return NOTHING; }
        @Override public int samCardRelease(byte numSAM) { return 0; }
        @Override public byte[] samCardReset(byte numSAM, byte mod) { return NOTHING; }
        @Override public int samCardEnableAutoReply(byte numSAM, boolean enable) { return 0; }
        @Override public int samCardSetComSpeed(byte numSAM, byte speed) { return 0; }

        @Override public int dataPassthroughOpen(int type) { return 0; }
        @Override public int dataPassthroughClose() { return 0; }
        @Override public int dataPassthroughSend(byte[] data) { return 0; }
        @Override public byte[] dataPassthroughRead() { return NOTHING; }
        @Override public void dataPassthroughBufferClear() { }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
