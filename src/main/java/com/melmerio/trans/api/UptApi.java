package com.melmerio.trans.api;

import android.content.Context;
import android.util.Log;

import cn.com.lornelix.PosManager;
import cn.com.lornelix.UptServiceManager;

/**
 * Static facade over UptServiceManager. Every call first requires isUPT and isbind, both set only
 * through initUpt_Api. Int wrappers return 0 on success, -1 when the service reports a nonzero
 * code, and -2 when unbound or on an exception. Array and String wrappers return null in those
 * cases.
 */
public class UptApi {
	private static final String TAG = "UptApi";
	/**
	 * Used only by initUpt_Api to bind and by closeUpt to unbind. If it is still null when
	 * initUpt_Api runs, no bind is attempted and every call keeps returning -2 or null.
	 */
	private static Context mcontext;

	public static void setContext(Context context) {
		mcontext = context;
	}

	/**
	 * Both matches are case-sensitive: lowercase "upt" in the ROM version, or uppercase "UPT" in
	 * the firmware version. This reads versions only and does not depend on the bind state.
	 */
	public static boolean getIsUPT() {
		return SystemApi.getROMVersion().contains("upt") || SystemApi.getFirmwareVersion().contains("UPT");
	}

	/**
	 * Any nonzero service code collapses to -1, so the specific service error is only visible in
	 * the log.
	 */
	public static int samCardClose_Api(byte slot) {
		if (isUPT && isbind) {
			try {
				int ret;
				ret = mUptServiceManager.samCardClose(slot);
				Log.d(TAG, "samCardClose_Api" + ret);
				if (ret != 0) {
					return -1;
				}
				return 0;
			} catch (Exception e) {
				e.printStackTrace();
				return -2;
			}
		} else {
			return -2;
		}
	}

	public static int samCardEnableAutoReply_Api(byte slot, boolean enable) {
		if (isUPT && isbind) {
			try {
				int ret;
				ret = mUptServiceManager.samCardEnableAutoReply(slot, enable);
				Log.d(TAG, "samCardEnableAutoReply_Api" + ret);
				if (ret != 0) {
					return -1;
				}
				return 0;
			} catch (Exception e) {
				e.printStackTrace();
				return -2;
			}
		} else {
			return -2;
		}
	}

	/**
	 * The service value is passed through unchanged, so a count cannot be told apart from the -2
	 * returned when unbound or on an exception.
	 */
	public static int samCardGetMaxNum_Api() {
		if (isUPT && isbind) {
			try {
				return mUptServiceManager.samCardGetMaxNum();
			} catch (Exception e) {
				e.printStackTrace();
				return -2;
			}
		} else {
			return -2;
		}
	}

	public static int samCardOpen_Api(byte slot) {
		if (isUPT && isbind) {
			try {
				int ret;
				ret = mUptServiceManager.samCardOpen(slot);
				Log.d(TAG, "samCardOpen_Api" + ret);
				if (ret != 0) {
					return -1;
				}
				return 0;
			} catch (Exception e) {
				e.printStackTrace();
				return -2;
			}
		} else {
			return -2;
		}
	}

	/**
	 * Always returns -2, whatever the slot or bind state.
	 */
	public static int samCardRelease_Api(byte slot) {
		return -2;
	}

	public static int samCardPowerOff_Api(byte slot) {
		if (isUPT && isbind) {
			try {
				int ret;
				ret = mUptServiceManager.samCardPowerOff(slot);
				Log.d(TAG, "samCardPowerOff_Api" + ret);
				if (ret != 0) {
					return -1;
				}
				return 0;
			} catch (Exception e) {
				e.printStackTrace();
				return -2;
			}
		} else {
			return -2;
		}
	}

	/**
	 * Returns the service's bytes as they are; null when unbound or on an exception.
	 */
	public static byte[] samCardPowerOn_Api(byte slot) {
		if (isUPT && isbind) {
			try {
				return mUptServiceManager.samCardPowerOn(slot);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}
	}

	public static byte[] samCardReset_Api(byte slot, byte option) {
		if (isUPT && isbind) {
			try {
				return mUptServiceManager.samCardReset(slot, option);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}
	}

	public static byte[] samCardSendAPDU_Api(byte slot, byte[] data) {
		if (isUPT && isbind) {
			try {
				return mUptServiceManager.samCardSendAPDU(slot, data);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}
	}

	public static int samCardSetComSpeed_Api(byte slot, byte speed) {
		if (isUPT && isbind) {
			try {
				int ret;
				ret = mUptServiceManager.samCardSetComSpeed(slot, speed);
				Log.d(TAG, "samCardSetComSpeed_Api" + ret);
				if (ret != 0) {
					return -1;
				}
				return 0;
			} catch (Exception e) {
				e.printStackTrace();
				return -2;
			}
		} else {
			return -2;
		}
	}

	public interface OnUptSensorOnChangListener { // 光感距离接口
		/**
		 * 远近感应监听器
		 * 
		 * @param distance
		 *            远近感应状态
		 */
		void onProximitySensorChanged(int distance);

		/**
		 * 光感监听器
		 * 
		 * @param luminance
		 *            当前光线强度
		 */
		void onLightSensorChanged(int luminance);
	}

	/**
	 * Created once at class load and shared by every call, including across closeUpt and a later
	 * initUpt_Api.
	 */
	static UptServiceManager mUptServiceManager = PosManager.create().uptServiceManager();

	/**
	 * isUPT is set by initUpt_Api, while isbind follows the service connection callbacks; both are
	 * cleared by closeUpt.
	 */
	static boolean isUPT = false;
	static boolean isbind = false;

	// 关闭UPT
	public static void closeUpt() {
		Log.d(TAG, "uptClose " + isbind);
		// Clearing both flags makes every other call return -2 or null, and lets initUpt_Api
		// register and bind again.
		if (isUPT && isbind) {
			mUptServiceManager.unBindService(mcontext);
			mUptServiceManager.unregisterUptServiceConnection();
			isbind = false;
			isUPT = false;
		}
	}

	/**
	 * Accepted ranges: channel 0 or 1, value 1..50000, percent 0..100, time 1..3600000. Anything
	 * else returns -3.
	 */
	public static int setPwmOutputPulseDuration_Api(byte channel, int value, byte percent, int time) { // 周期时间
		if (isUPT && isbind) {
			// Arguments are checked only after the bind check, so bad arguments on an unbound
			// service return -2, not -3.
			if (value <= 0 || time <= 0) {
				return -3;
			}
			if (!(channel == 0 || channel == 1)) {
				return -3;

			}
			if (value > 50000 || time > 3600000) {
				return -3;
			}
			// percent is a byte, so values above 127 arrive negative and are rejected by the lower
			// bound.
			if (percent > 100 || percent < 0) {
				return -3;
			}
			try {
				Log.d(TAG, "setPwmOutputPulseDuration");
				// The service result is returned as it is, not mapped to 0 or -1 like most
				// wrappers.
				return mUptServiceManager.setPwmOutputPulseDuration(channel, value, percent, time);
			} catch (Exception e) {
				e.printStackTrace();
				return -2;
			}
		} else {
			return -2;
		}
	}

	/**
	 * Same argument ranges and -3 rule as setPwmOutputPulseDuration_Api.
	 */
	public static int setPwmOutputPulseCount_Api(byte channel, int value, byte percent, int time) { // 周期计数
		if (isUPT && isbind) {
			if (value <= 0 || time <= 0) {
				return -3;
			}
			if (!(channel == 0 || channel == 1)) {
				return -3;

			}
			if (value > 50000 || time > 3600000) {
				return -3;
			}
			if (percent > 100 || percent < 0) {
				return -3;
			}
			try {
				Log.d(TAG, "setPwmOutputPulseCount");
				return mUptServiceManager.setPwmOutputPulseCount(channel, value, percent, time);
			} catch (Exception e) {
				e.printStackTrace();
				return -2;
			}
		} else {
			return -2;
		}
	}

	public static void initUpt_Api() {
		// The !isbind test applies to both version checks, so an already bound service is not
		// registered or bound again.
		if ((SystemApi.getROMVersion().contains("upt") || SystemApi.getFirmwareVersion().contains("UPT")) && !isbind) {
			Log.d(TAG, "UptInit");
			isUPT = true;
			// The connection callback is registered before binding so that the onServiceConnected
			// that sets isbind is received.
			mUptServiceManager.registerUptServiceConnection(new UptServiceManager.UptServiceConnection() {
				@Override
				public void onServiceConnected() {
					Log.d(TAG, "UptInit success");
					isbind = true;
				}

				@Override
				public void onServiceDisConnected() {
					Log.d(TAG, "Upt disconnect");
					isbind = false;
				}
			});

			// keep retrying the bind once per second until the service connects
			if (mcontext != null) {
				// Blocks the calling thread until onServiceConnected sets isbind, binding again
				// every second. If the service never connects, this returns only when the
				// calling thread is interrupted, and the interrupt status is kept.
				while (!isbind) {
					mUptServiceManager.bindService(mcontext);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						Thread.currentThread().interrupt();
						return;
					}
				}
			}
		}
	}

	public static byte[] startScan_Api(int timeout) {
		if (isUPT && isbind) {
			try {
				Log.d(TAG, "startScan_Api");
				return mUptServiceManager.startScan(timeout);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}
	}

	public static int mdbSlaveSetAddress_Api(byte address) {
		if (isUPT && isbind) {
			try {
				Log.d(TAG, "mdbSlaveSetAddress_Api");
				return mUptServiceManager.mdbSlaveSetAddress(address);
			} catch (Exception e) {
				e.printStackTrace();
				return -2;
			}
		} else {
			return -2;
		}
	}

	public static int mdbSlaveGetAddress_Api() {
		if (isUPT && isbind) {
			try {
				Log.d(TAG, "mdbSlaveGetAddress_Api");
				return mUptServiceManager.mdbSlaveGetAddress();
			} catch (Exception e) {
				e.printStackTrace();
				return -2;
			}
		} else {
			return -2;
		}
	}

	public static void clearMDBMaster2DataBuffer_Api() {
		if (isUPT && isbind) {
			try {
				mUptServiceManager.mdbMaster2DataBufferClear();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void clearMDBMasterDataBuffer_Api() {
		if (isUPT && isbind) {
			try {
				mUptServiceManager.mdbMasterDataBufferClear();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 清理数据
	public static void clearMDBSlaveDataBuffer_Api() {
		if (isUPT && isbind) {
			try {
				mUptServiceManager.mdbSlaveDataBufferClear();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static int closeCamera_Api() {
		if (isUPT && isbind) {
			try {
				int ret = mUptServiceManager.closeCamera();
				Log.d(TAG, "closeCamera_Api" + ret);
				if (ret != 0) {
					return -1;
				}
				return 0;
			} catch (Exception e) {
				e.printStackTrace();
				return -2;
			}
		} else {
			return -2;
		}
	}

	public static int closeMDBMaster2Mode_Api() {
		if (isUPT && isbind) {
			try {
				int ret = mUptServiceManager.mdbMaster2Close();
				Log.d(TAG, "closeMDBMaster2Mode_Api" + ret);
				if (ret != 0) {
					return -1;
				}
				return 0;
			} catch (Exception e) {
				e.printStackTrace();
				return -2;
			}
		} else {
			return -2;
		}
	}

	public static int closeMDBMasterMode_Api() {
		if (isUPT && isbind) {
			try {
				int ret = mUptServiceManager.mdbMasterClose();
				Log.d(TAG, "closeMDBMasterMode_Api" + ret);
				if (ret != 0) {
					return -1;
				}
				return 0;
			} catch (Exception e) {
				e.printStackTrace();
				return -2;
			}
		} else {
			return -2;
		}
	}

	public static int closeMDBSlaveMode_Api() {
		if (isUPT && isbind) {
			try {
				int ret = mUptServiceManager.mdbSlaveClose();
				Log.d(TAG, "closeMDBSlaveMode_Api" + ret);
				if (ret != 0) {
					return -1;
				}
				return 0;
			} catch (Exception e) {
				e.printStackTrace();
				return -2;
			}
		} else {
			return -2;
		}
	}

	public static String getBootVersion_Api() {
		if (isUPT && isbind) {
			try {
				return mUptServiceManager.getBootVersion();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}
	}

	public static int getGPIOInput1State_Api() {
		if (isUPT && isbind) {
			try {
				return mUptServiceManager.getGPIOInput1State();
			} catch (Exception e) {
				e.printStackTrace();
				return -2;
			}
		} else {
			return -2;
		}
	}

	// gpio 状态
	public static int getGPIOInput2State_Api() {
		if (isUPT && isbind) {
			try {
				return mUptServiceManager.getGPIOInput2State();
			} catch (Exception e) {
				e.printStackTrace();
				return -2;
			}
		} else {
			return -2;
		}
	}

	public static int getConnectedState_Api() {
		if (isUPT && isbind) {
			try {
				return mUptServiceManager.getConnectedState();
			} catch (Exception e) {
				e.printStackTrace();
				return -2;
			}
		} else {
			return -2;
		}
	}

	public static String getConnectedUptName_Api() {
		if (isUPT && isbind) {
			try {
				return mUptServiceManager.getConnectedUptName();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}
	}

	public static String getSn_Api() {
		if (isUPT && isbind) {
			try {
				return mUptServiceManager.getSn();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}
	}

	public static String getVosVersion_Api() {
		if (isUPT && isbind) {
			try {
				return mUptServiceManager.getVosVersion();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}
	}

	public static int openCamera_Api(boolean highDefinition) {
		if (isUPT && isbind) {
			try {
				int ret;
				ret = mUptServiceManager.openCamera(highDefinition);
				Log.d(TAG, "openCamera_Api" + ret);
				if (ret != 0) {
					return -1;
				}
				return 0;
			} catch (Exception e) {
				e.printStackTrace();
				return -2;
			}
		} else {
			return -2;
		}
	}

	public static int openMDBMaster2Mode_Api() {
		if (isUPT && isbind) {
			try {
				int ret;
				ret = mUptServiceManager.mdbMaster2Open();
				Log.d(TAG, "openMDBMaster2Mode_Api" + ret);

				if (ret != 0) {
					return -1;
				}
				return 0;
			} catch (Exception e) {
				e.printStackTrace();
				return -2;
			}
		} else {
			return -2;
		}
	}

	public static int openMDBMasterMode_Api() {
		if (isUPT && isbind) {
			try {
				int ret;
				ret = mUptServiceManager.mdbMasterOpen();
				Log.d(TAG, "openMDBMasterMode_Api" + ret);

				if (ret != 0) {
					return -1;
				}
				return 0;
			} catch (Exception e) {
				e.printStackTrace();
				return -2;
			}
		} else {
			return -2;
		}
	}

	public static int openMDBSlaveMode() {
		if (isUPT && isbind) {
			try {
				int ret;
				ret = mUptServiceManager.mdbSlaveOpen();
				Log.d(TAG, "openMDBSlaveMode" + ret);

				if (ret != 0) {
					return -1;
				}
				return 0;
			} catch (Exception e) {
				e.printStackTrace();
				return -2;
			}
		} else {
			return -2;
		}
	}

	public static byte[] readMDBMaster2Data_Api() {
		if (isUPT && isbind) {
			try {
				return mUptServiceManager.mdbMaster2ReadData();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}
	}

	public static byte[] readMDBMasterData_Api() {
		if (isUPT && isbind) {
			try {
				return mUptServiceManager.mdbMasterReadData();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}
	}

	public static byte[] readMDBSlaveData_Api() {
		if (isUPT && isbind) {
			try {
				Log.d(TAG, "mdbSlaveReadData");
				return mUptServiceManager.mdbSlaveReadData();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * When unbound, the listener is silently not registered and no error is reported.
	 */
	public static void registerUptSensorOnChangListener_Api(
			final OnUptSensorOnChangListener uptSensorOnChangListener) {
		if (isUPT && isbind) {

			mUptServiceManager.registerUptSensorOnChangListener(
					new UptServiceManager.OnUptSensorOnChangListener() {

						@Override
						public void onProximitySensorOperateChanged(int state,
								int distance) { // 状态
							// The state value is forwarded as the proximity reading, and distance
							// is dropped.
							uptSensorOnChangListener.onProximitySensorChanged(state);
						}

						@Override
						public void onLightSensorChanged(int luminance) {
							uptSensorOnChangListener.onLightSensorChanged(luminance);
						}
					});
		}
	}

	public static int sendDataMDBMaster2Mode_Api(byte[] data) {
		if (isUPT && isbind) {
			try {
				int ret;
				ret = mUptServiceManager.mdbMaster2SendData(data);
				Log.d(TAG, "sendDataMDBMaster2Mode_Api" + ret);
				if (ret != 0) {
					return -1;
				}
				return 0;
			} catch (Exception e) {
				e.printStackTrace();
				return -2;
			}
		} else {
			return -2;
		}
	}

	public static int sendDataMDBMasterMode_Api(byte[] data) {
		if (isUPT && isbind) {
			try {
				int ret;
				ret = mUptServiceManager.mdbMasterSendData(data);
				Log.d(TAG, "sendDataMDBMasterMode_Api" + ret);
				if (ret != 0) {
					return -1;
				}
				return 0;
			} catch (Exception e) {
				e.printStackTrace();
				return -2;
			}
		} else {
			return -2;
		}
	}

	public static int sendDataMDBSlaveMode_Api(byte[] data) {
		if (isUPT && isbind) {
			try {
				int ret;
				ret = mUptServiceManager.mdbSlaveSendData(data);
				Log.d(TAG, "sendDataMDBSlaveMode_Api" + ret);
				if (ret != 0) {
					return -1;
				}
				return 0;
			} catch (Exception e) {
				e.printStackTrace();
				return -2;
			}
		} else {
			return -2;
		}
	}

	public static int setGPIOOutput1State_Api(byte state) {
		if (isUPT && isbind) {
			try {
				int ret;
				ret = mUptServiceManager.setGPIOOutput1State(state);
				Log.d(TAG, "setGPIOOutput1State" + ret);
				if (ret != 0) {
					return -1;
				}
				return 0;
			} catch (Exception e) {
				e.printStackTrace();
				return -2;
			}
		} else {
			return -2;
		}
	}

	public static int setGPIOOutput2State_Api(byte state) {
		if (isUPT && isbind) {
			try {
				int ret;
				ret = mUptServiceManager.setGPIOOutput2State(state);
				Log.d(TAG, "setGPIOOutput2State" + ret);
				if (ret != 0) {
					return -1;
				}
				return 0;
			} catch (Exception e) {
				e.printStackTrace();
				return -2;
			}
		} else {
			return -2;
		}
	}

	public static int setICLEDAlwaysOn_Api() {
		if (isUPT && isbind) {
			try {
				int ret;
				ret = mUptServiceManager.setICLEDAlwaysOn();
				Log.d(TAG, "setICLEDAlwaysOn_Api" + ret);
				if (ret != 0) {
					return -1;
				}
				return 0;
			} catch (Exception e) {
				e.printStackTrace();
				return -2;
			}
		} else {
			return -2;
		}
	}

	public static int setICLEDFlashes_Api() {
		if (isUPT && isbind) {
			try {
				int ret;
				ret = mUptServiceManager.setICLEDFlashes();
				Log.d(TAG, "setICLEDFlashes" + ret);
				if (ret != 0) {
					return -1;
				}
				return 0;
			} catch (Exception e) {
				e.printStackTrace();
				return -2;
			}
		} else {
			return -2;
		}
	}

	public static int setICLEDTurnOff_Api() {
		if (isUPT && isbind) {
			try {
				int ret;
				ret = mUptServiceManager.setICLEDTurnOff();
				Log.d(TAG, "setICLEDTurnOff" + ret);
				if (ret != 0) {
					return -1;
				}
				return 0;
			} catch (Exception e) {
				e.printStackTrace();
				return -2;
			}
		} else {
			return -2;
		}
	}

	public static int setLightSensorThreshold_Api(int value) {
		if (isUPT && isbind) {
			try {
				int ret;
				ret = mUptServiceManager.setLightSensorThreshold(value);
				Log.d(TAG, "setLightSensorThreshold" + ret);
				if (ret != 0) {
					return -1;
				}
				return 0;
			} catch (Exception e) {
				e.printStackTrace();
				return -2;
			}
		} else {
			return -2;
		}
	}

	public static int setProximitySensorThreshold_Api(int value) {
		if (isUPT && isbind) {
			try {
				int ret;
				ret = mUptServiceManager.setProximitySensorThreshold(value);
				Log.d(TAG, "setProximitySensorThreshold" + ret);
				if (ret != 0) {
					return -1;
				}
				return 0;
			} catch (Exception e) {
				e.printStackTrace();
				return -2;
			}
		} else {
			return -2;
		}
	}

	/**
	 * Does nothing when unbound.
	 */
	public static void unregisterUptSensorOnChangListener_Api() {
		if (isUPT && isbind) {
			mUptServiceManager.unregisterUptSensorOnChangListener();
		}
	}

	// 更新fw
	public static void updateFw_Api(String fuPath) {
		// No result reaches the caller; when unbound nothing happens, and a failure is only
		// printed.
		if (isUPT && isbind) {
			try {
				mUptServiceManager.updateFw(fuPath);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
