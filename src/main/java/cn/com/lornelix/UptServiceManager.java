/*
 * Wraps a bound Android service behind one shared instance. bindService asks the platform to bind,
 * and the ServiceConnection stores the returned binder as an IUptManager and passes connect and
 * disconnect events on to one registered UptServiceConnection. Each public device method first
 * calls checkUptManager, which throws a RuntimeException while no binder is held, then forwards
 * its arguments unchanged to the remote interface and returns its result, so a RemoteException
 * from the call reaches the caller. Registering a sensor listener starts a background thread that
 * polls the proximity and light readings through the same binder and calls the listener when a
 * reading changes.
 */
package cn.com.lornelix;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.vt.uptservice.IUptManager;

public class UptServiceManager {
    private static final String TAG = "UptServiceManager";

    public static final int UPT_PROXIMITY_SENSOR_OPERATE_COME = 0;
    public static final int UPT_PROXIMITY_SENSOR_OPERATE_GO = 1;

    /**
     * Created when the class loads, and the private constructor stops any other instance, so every
     * caller shares one binder, one connection callback and one sensor listener.
     */
    private static final UptServiceManager ourInstance = new UptServiceManager();

    /**
     * Read by the polling thread on each round; while it is null, a round makes no remote reads at
     * all.
     */
    private OnUptSensorOnChangListener mOnUptSensorOnChangListener;

    /**
     * A single slot, so a new registration replaces the previous callback rather than adding to
     * it.
     */
    private UptServiceConnection mUptServiceConnection;

    /**
     * Read on each bindService call, so a change to either string affects only later binds; the
     * action and the package together select the service the intent reaches.
     */
    String PACKAGE_UPT_SERVICE = "com.vt.uptservice";
    String ACTION_UPT_SERVICE = "com.vt.uptservice.UptService";

    /**
     * Set when the platform reports the connection and cleared on disconnect or unBindService;
     * checkUptManager tests it before every remote call.
     */
    private IUptManager mUptManager;

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface turns the raw binder into the interface that every wrapper below calls
            // through.
            mUptManager = IUptManager.Stub.asInterface(service);
            // The callback is told only after mUptManager is set, so it may use the API straight
            // away.
            if (mUptServiceConnection != null) {
                mUptServiceConnection.onServiceConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing it makes later wrapper calls, each polling round included, throw from
            // checkUptManager until a new connection sets it again.
            mUptManager = null;
            if (mUptServiceConnection != null) {
                mUptServiceConnection.onServiceDisConnected();
            }
        }
    };


    /**
     * Package-private, so only classes in this package can reach the shared instance.
     */
    static UptServiceManager getInstance() {
        return ourInstance;
    }

    private UptServiceManager() {
    }

    /**
     * The exception is unchecked, so a caller that catches only RemoteException will not catch a
     * call made before the connection exists.
     */
    private void checkUptManager() throws RuntimeException {
        if (mUptManager == null) {
            throw new RuntimeException("Service not connected!");
        }
    }

    /**
     * Only stores the callback; it does not bind, and a connection made earlier is not replayed to
     * it.
     */
    public void registerUptServiceConnection(UptServiceConnection connection) {
        this.mUptServiceConnection = connection;
    }

    public void unregisterUptServiceConnection() {
        this.mUptServiceConnection = null;
    }



    public interface UptServiceConnection {
        void onServiceConnected();

        void onServiceDisConnected();
    }

    /**
     * One runnable is shared by every polling thread started, so its synchronized blocks and its
     * stored last readings are shared too; a restarted thread begins from the readings the
     * previous thread left.
     */
    private ReadSensorRunnable mReadSensorRunnable = new ReadSensorRunnable();
    /**
     * Volatile so a change made on the caller's thread is seen at the polling loop's next check.
     */
    private volatile boolean isSensorRun = false;
    /**
     * Holds the newest polling thread; an older thread compares itself with it and stops.
     */
    private volatile Thread mSensorThread;

    public interface OnUptSensorOnChangListener {
        void onProximitySensorOperateChanged(int operate, int value);

        void onLightSensorChanged(int value);
    }

    /**
     * The listener is swapped first, so a replacement takes effect on the next round of a thread
     * already running; a new thread starts only while isSensorRun is false.
     */
    public void registerUptSensorOnChangListener(OnUptSensorOnChangListener listener) {
        this.mOnUptSensorOnChangListener = listener;
        if (isSensorRun) return;
        isSensorRun = true;
        mSensorThread = new Thread(mReadSensorRunnable);
        mSensorThread.start();
    }

    /**
     * The thread is not interrupted; it finishes its current round, which skips the reads once the
     * listener is null, and leaves at its next isSensorRun test.
     */
    public void unregisterUptSensorOnChangListener() {
        this.mOnUptSensorOnChangListener = null;
        this.isSensorRun = false;
    }

    class ReadSensorRunnable implements Runnable {
        /**
         * Starts at 1 (UPT_PROXIMITY_SENSOR_OPERATE_GO), so a GO reading at start raises no
         * callback, while a first reading of 0 (COME) does: o=0 differs from 1, the listener gets
         * (0, v) and the stored 1 becomes 0.
         */
        private int proximitySensorOperate = 1;
        /**
         * -1 until the first read in run replaces it; if that read fails, -1 stays as the
         * baseline, so the first nonzero reading is then reported.
         */
        private int lightSensorValue = -1;

        @Override
        public void run() {
            try {
                // Bind and wait for onServiceConnected before registering a sensor listener. A
                // failed first read is printed and polling goes on.
                synchronized (this) {
                    lightSensorValue = receiveLightSensorValue();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Poll the sensors every 100 ms and report changes to the listener
            while (isSensorRun) {
                // Any exception in one round, a lost connection included, is printed and the loop
                // goes on. Only clearing isSensorRun, or starting a newer polling thread, stops it.
                try {
                    // Rounds are 100 ms apart, a failed one included, so a change that reverts
                    // within one interval may never be seen.
                    Thread.sleep(100);
                    // Locks the shared runnable, so an old thread and its replacement never run a
                    // round at the same time.
                    synchronized (this) {
                        // After an unregister and a quick re-register, isSensorRun is true again
                        // for the old thread, so this comparison with the newest thread is what
                        // ends it.
                        if (Thread.currentThread() != mSensorThread) break;
                        if (mOnUptSensorOnChangListener != null) {
                            // Both proximity readings are taken each round even though only the
                            // operate code is compared; the value goes to the listener together
                            // with a changed code.
                            int o = receiveProximitySensorOperate();
                            int v = receiveProximitySensorValue();
                            if (o != proximitySensorOperate) {
                                mOnUptSensorOnChangListener.onProximitySensorOperateChanged(o, v);
                                // Stored only after the listener returns; if the listener throws,
                                // the old code stays and the same change is reported again on the
                                // next round.
                                proximitySensorOperate = o;
                            }
                            int newLightSensorValue = receiveLightSensorValue();
                            // A reading of 0 is skipped and does not replace the stored value:
                            // with 120 stored, readings 0 then 120 raise no callback, while 0 then
                            // 130 raise one for 130.
                            if (newLightSensorValue != lightSensorValue && newLightSensorValue != 0) {
                                mOnUptSensorOnChangListener.onLightSensorChanged(newLightSensorValue);
                                lightSensorValue = newLightSensorValue;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    public void bindService(Context context) {
        // Binding is asynchronous; the API works only after onServiceConnected has set
        // mUptManager, and calls made before that throw from checkUptManager.
        Intent intent = new Intent(ACTION_UPT_SERVICE);
        intent.setPackage(PACKAGE_UPT_SERVICE);
        // BIND_AUTO_CREATE makes the platform create the service if needed and keep it running
        // while this binding lasts.
        context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Android does not call onServiceDisconnected on an explicit unbind, so mUptManager is cleared
     * here and API calls throw until the service is connected again.
     */
    public void unBindService(Context context) {
        // Unbinding a connection that is not bound makes the platform throw
        // IllegalArgumentException, and mUptManager is then left as it was.
        context.unbindService(mServiceConnection);
        mUptManager = null;
    }

    /**
     * 获取连接状态
     *
     * @return
     * @throws RemoteException
     */
    public int getConnectedState() throws RemoteException {
        // Like every wrapper here, the check runs before any IPC, so an unconnected call fails at
        // once with a RuntimeException; failures of the remote call itself come back as
        // RemoteException.
        checkUptManager();
        return mUptManager.getConnectedState();
    }

    /**
     * 获取当前连接的车道设备名称
     *
     * @return
     * @throws RemoteException
     */
    public String getConnectedUptName() throws RemoteException {
        checkUptManager();
        return mUptManager.getConnectedUptName();
    }

    /**
     * 获取车道设备SN
     *
     * @return
     * @throws RemoteException
     */
    public String getSn() throws RemoteException {
        checkUptManager();
        return mUptManager.getSn();
    }

    /**
     * 获取 VOS 版本
     *
     * @return
     * @throws RemoteException
     */
    public String getVosVersion() throws RemoteException {
        checkUptManager();
        return mUptManager.getVosVersion();
    }

    /**
     * 获取 BootLoader 版本
     *
     * @return
     * @throws RemoteException
     */
    public String getBootVersion() throws RemoteException {
        checkUptManager();
        return mUptManager.getBootVersion();
    }

    /**
     * 升级固件代码
     *
     * @param version 版本号
     * @throws RemoteException
     */
    public void updateFw(String version) throws RemoteException {
        checkUptManager();
        // No result comes back from this call; only a RemoteException or the connection check can
        // report a failure here.
        mUptManager.updateFw(version);
    }

    /**
     * 打开相机
     *
     * @return
     * @throws RemoteException
     */
    public int openCamera(boolean isMac) throws RemoteException {
        checkUptManager();
        return mUptManager.openCamera(isMac);
    }

    /**
     * 关闭相机
     *
     * @return
     * @throws RemoteException
     */
    public int closeCamera() throws RemoteException {
        checkUptManager();
        return mUptManager.closeCamera();
    }

    // 扫描条码
    public byte[] startScan(int timeOut) throws RemoteException {
        checkUptManager();
        // timeOut is passed through unchanged; the returned bytes can be shown with
        // Utils.bytesToHexString, which gives an empty string for null or empty input.
        return mUptManager.startScan(timeOut);
    }

    /**
     * 设置距离传感器触发阈值
     */
    public int setProximitySensorThreshold(int threshold) throws RemoteException {
        checkUptManager();
        return mUptManager.setProximitySensorThreshold(threshold);
    }

    /**
     * 获取最新距离传感器操作
     *
     * @return
     * @throws RemoteException
     */
    private int receiveProximitySensorOperate() throws RemoteException {
        checkUptManager();
        // Private: the polling loop calls it each round, and callers see its changes through
        // onProximitySensorOperateChanged.
        return mUptManager.receiveProximitySensorOperate();
    }

    /**
     * 获取最新距离传感器值
     *
     * @return
     * @throws RemoteException
     */
    public int receiveProximitySensorValue() throws RemoteException {
        checkUptManager();
        // Public, and also read by the polling loop each round to go with a changed operate code.
        return mUptManager.receiveProximitySensorValue();
    }

    /**
     * 实时距离传感器值
     *
     * @return
     * @throws RemoteException
     */
    public int getProximitySensorValue() throws RemoteException {
        checkUptManager();
        return mUptManager.getProximitySensorValue();
    }

    /**
     * 设置光线传感器触发阈值
     */
    public int setLightSensorThreshold(int threshold) throws RemoteException {
        checkUptManager();
        return mUptManager.setLightSensorThreshold(threshold);
    }

    /**
     * 获取最新光线传感器值
     *
     * @return
     * @throws RemoteException
     */
    private int receiveLightSensorValue() throws RemoteException {
        checkUptManager();
        // Private: the polling loop reads it once at start and once per round, and callers get its
        // changes through onLightSensorChanged.
        return mUptManager.receiveLightSensorValue();
    }

    /**
     * 实时光线传感器值
     *
     * @return
     * @throws RemoteException
     */
    public int getLightSensorValue() throws RemoteException {
        checkUptManager();
        return mUptManager.getLightSensorValue();
    }

    /**
     * MDB Master 1 口开启
     *
     * @return
     * @throws RemoteException
     */
    public int mdbMasterOpen() throws RemoteException {
        checkUptManager();
        return mUptManager.mdbMasterOpen();
    }

    /**
     * MDB Master 1 口关闭
     *
     * @return
     * @throws RemoteException
     */
    public int mdbMasterClose() throws RemoteException {
        checkUptManager();
        return mUptManager.mdbMasterClose();
    }

    /**
     * MDB Master 1 口发送数据
     *
     * @return
     * @throws RemoteException
     */
    public int mdbMasterSendData(byte[] data) throws RemoteException {
        checkUptManager();
        return mUptManager.mdbMasterSendData(data);
    }

    /**
     * 复位Slave接收数据缓存
     *
     * @return
     * @throws RemoteException
     */
    public int mdbMasterResetSlave() throws RemoteException {
        checkUptManager();
        return mUptManager.mdbMasterResetSlave();
    }

    /**
     * 清理Master接受数据缓冲区
     */
    public void mdbMasterDataBufferClear() throws RemoteException {
        checkUptManager();
        mUptManager.mdbMasterDataBufferClear();
    }

    /**
     * 获取Master接收过的全部消息
     *
     * @return
     * @throws RemoteException
     */
    public byte[] mdbMasterReadData() throws RemoteException {
        checkUptManager();
        return mUptManager.mdbMasterReadData();
    }

    /**
     * MDB Master 1口 电源控制
     *
     * @param power 电源状态
     * @return
     * @throws RemoteException
     */
    public synchronized int mdbMasterPowerControl(byte power) throws RemoteException {
        // synchronized locks this manager, not the polling runnable, so it serializes only with
        // the other synchronized wrappers of this class.
        checkUptManager();
        return mUptManager.mdbMasterPowerControl(power);
    }

    /**
     * MDB slave 1 口开启
     *
     * @return
     * @throws RemoteException
     */
    public int mdbSlaveOpen() throws RemoteException {
        checkUptManager();
        return mUptManager.mdbSlaveOpen();
    }

    /**
     * MDB slave 1 口关闭
     *
     * @return
     * @throws RemoteException
     */
    public int mdbSlaveClose() throws RemoteException {
        checkUptManager();
        return mUptManager.mdbSlaveClose();
    }

    /**
     * MDB slave 1 口回复数据
     *
     * @return
     * @throws RemoteException
     */
    public int mdbSlaveSendData(byte[] data) throws RemoteException {
        checkUptManager();
        return mUptManager.mdbSlaveSendData(data);
    }

    /**
     * 配置地址字节
     *
     * @param address 地址
     * @return
     * @throws RemoteException
     */
    public int mdbSlaveSetAddress(byte address) throws RemoteException {
        checkUptManager();
        return mUptManager.mdbSlaveSetAddress(address);
    }

    /**
     * 返回地址字节
     *
     * @return 地址
     * @throws RemoteException
     */
    public synchronized int mdbSlaveGetAddress() throws RemoteException {
        checkUptManager();
        return mUptManager.mdbSlaveGetAddress();
    }

    /**
     * 清理Slave接受数据缓冲区
     */
    public void mdbSlaveDataBufferClear() throws RemoteException {
        checkUptManager();
        mUptManager.mdbSlaveDataBufferClear();
    }

    /**
     * 获取Slave接收过的全部消息
     *
     * @return
     * @throws RemoteException
     */
    public byte[] mdbSlaveReadData() throws RemoteException {
        checkUptManager();
        return mUptManager.mdbSlaveReadData();
    }

    /**
     * MDB Master 2 口开启
     *
     * @return
     * @throws RemoteException
     */
    public int mdbMaster2Open() throws RemoteException {
        checkUptManager();
        return mUptManager.mdbMaster2Open();
    }

    /**
     * MDB Master 2 口 关闭
     *
     * @return
     * @throws RemoteException
     */
    public int mdbMaster2Close() throws RemoteException {
        checkUptManager();
        return mUptManager.mdbMaster2Close();
    }

    /**
     * MDB Master 2口 发送数据
     *
     * @param data
     * @return
     * @throws RemoteException
     */
    public int mdbMaster2SendData(byte[] data) throws RemoteException {
        checkUptManager();
        return mUptManager.mdbMaster2SendData(data);
    }

    /**
     * 复位Slave接收数据缓存
     *
     * @return
     * @throws RemoteException
     */
    public synchronized int mdbMaster2ResetSlave() throws RemoteException {
        checkUptManager();
        return mUptManager.mdbMaster2ResetSlave();
    }

    /**
     * 清理Master接受数据缓冲区
     */
    public void mdbMaster2DataBufferClear() throws RemoteException {
        checkUptManager();
        mUptManager.mdbMaster2DataBufferClear();
    }

    /**
     * 获取Master接收过的全部消息
     *
     * @return
     * @throws RemoteException
     */
    public byte[] mdbMaster2ReadData() throws RemoteException {
        checkUptManager();
        return mUptManager.mdbMaster2ReadData();
    }

    // GPIO
    // 读取GPIO_In1的状态( 存在线程竞争， 需要调用者加线程锁 )
    public int getGPIOInput1State() throws RemoteException {
        checkUptManager();
        return mUptManager.getGPIOInput1State();
    }

    // 读取GPIO_In2的状态( 存在线程竞争， 需要调用者加线程锁 )
    public int getGPIOInput2State() throws RemoteException {
        checkUptManager();
        return mUptManager.getGPIOInput2State();
    }

    // 设置GPIO_Out1的状态( 存在线程竞争， 需要调用者加线程锁 )
    public int setGPIOOutput1State(byte bit) throws RemoteException {
        checkUptManager();
        return mUptManager.setGPIOOutput1State(bit);
    }

    //设置GPIO_Out2的状态( 存在线程竞争， 需要调用者加线程锁 )
    public int setGPIOOutput2State(byte bit) throws RemoteException {
        checkUptManager();
        return mUptManager.setGPIOOutput2State(bit);
    }

    // LED
    // 灯灭
    public int setICLEDTurnOff() throws RemoteException {
        checkUptManager();
        return mUptManager.setICLEDTurnOff();
    }

    // 长亮
    public int setICLEDAlwaysOn() throws RemoteException {
        checkUptManager();
        return mUptManager.setICLEDAlwaysOn();

    }

    // 闪烁
    public int setICLEDFlashes() throws RemoteException {
        checkUptManager();
        return mUptManager.setICLEDFlashes();
    }

    // 设置PWM输出脉冲时长（ms）
    public synchronized int setPwmOutputPulseDuration(byte outId, int outTime, byte outValue, int count) throws RemoteException {
        checkUptManager();
        // The two PWM calls take four arguments in different roles; each forwards them in the
        // order given, so mixing up the two signatures sends values to the wrong parameters.
        return mUptManager.setPwmOutputPulseDuration(outId, outTime, outValue, count);
    }

    //设置 PWM 输出脉冲计数（次）
    public synchronized int setPwmOutputPulseCount(byte outId, int withPulseDuration, byte value, int pulseDuration) throws RemoteException {
        checkUptManager();
        return mUptManager.setPwmOutputPulseCount(outId, withPulseDuration, value, pulseDuration);
    }

    //  获取SAM卡的最大支持数量
    public int samCardGetMaxNum() throws RemoteException {
        checkUptManager();
        return mUptManager.samCardGetMaxNum();
    }

    // 打开 SAM 卡
    public int samCardOpen(byte numSAM) throws RemoteException {
        checkUptManager();
        return mUptManager.samCardOpen(numSAM);
    }

    // 关闭 SAM 卡
    public int samCardClose(byte numSAM) throws RemoteException {
        checkUptManager();
        return mUptManager.samCardClose(numSAM);
    }

    // 卡上电 冷复位
    public byte[] samCardPowerOn(byte numSAM) throws RemoteException {
        checkUptManager();
        // Returns the bytes produced by powering the card on, where samCardPowerOff returns a
        // status code.
        return mUptManager.samCardPowerOn(numSAM);
    }

    //  卡下电
    public int samCardPowerOff(byte numSAM) throws RemoteException {
        checkUptManager();
        return mUptManager.samCardPowerOff(numSAM);
    }

    // 发送APDU给相应SAM应答数据
    public byte[] samCardSendAPDU(byte numSAM, byte[] dataIn) throws RemoteException {
        checkUptManager();
        // dataIn is forwarded unchanged, and the reply comes back exactly as the service returns
        // it.
        return mUptManager.samCardSendAPDU(numSAM, dataIn);
    }

    // SAM卡释放资源
    @Deprecated
    private int samCardRelease(byte numSAM) throws RemoteException {
        checkUptManager();
        return mUptManager.samCardRelease(numSAM);
    }

    //  SAM卡复位
    public byte[] samCardReset(byte numSAM, byte mod) throws RemoteException {
        checkUptManager();
        return mUptManager.samCardReset(numSAM, mod);
    }

    // 是否自动应答
    public int samCardEnableAutoReply(byte numSAM, boolean enable) throws RemoteException {
        checkUptManager();
        return mUptManager.samCardEnableAutoReply(numSAM, enable);
    }

    // 设置谐振波特率
    public int samCardSetComSpeed(byte numSAM, byte speed) throws RemoteException {
        checkUptManager();
        return mUptManager.samCardSetComSpeed(numSAM, speed);
    }

    //  打开 USB 数据透传
    public synchronized int dataPassthroughOpen(int type) throws RemoteException {
        checkUptManager();
        // The pass-through and temperature wrappers are all synchronized on this manager, so none
        // of them overlaps another synchronized call made through the same instance.
        return mUptManager.dataPassthroughOpen(type);
    }

    // 关闭 USB 数据透传
    public synchronized int dataPassthroughClose() throws RemoteException {
        checkUptManager();
        return mUptManager.dataPassthroughClose();
    }

    //  USB 数据透传发送数据
    public synchronized int dataPassthroughSend(byte[] data) throws RemoteException {
        checkUptManager();
        return mUptManager.dataPassthroughSend(data);
    }

    //  USB 数据透传 读Buff区消息
    public synchronized byte[] dataPassthroughRead() throws RemoteException {
        checkUptManager();
        return mUptManager.dataPassthroughRead();
    }

    //  清理 USB 数据透传 Buff区消息
    public synchronized void dataPassthroughBufferClear() throws RemoteException {
        checkUptManager();
        mUptManager.dataPassthroughBufferClear();
    }

    //  获取UPT板载温度
    public synchronized int getTemperature() throws RemoteException {
        checkUptManager();
        return mUptManager.getTemperature();
    }

    //  设置温度触发阈值
    public synchronized int setTemperatureThreshold(byte threshold) throws RemoteException {
        checkUptManager();
        return mUptManager.setTemperatureThreshold(threshold);
    }

}
