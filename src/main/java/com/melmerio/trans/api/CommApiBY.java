/*
 * Each method runs one operation on the system app service. It binds through PosManager with the
 * application context, does the work inside onServiceConnected, and reports through the caller's
 * callback. Results arrive asynchronously after the method has returned. A failed connection
 * reports false, -1 or null. A null context or callback returns at once and no callback is ever
 * made. openGPRS has no callback, so its outcome is never reported.
 */
package com.melmerio.trans.api;

import android.content.ContentValues;
import android.content.Context;
import android.os.RemoteException;

import cn.com.lornelix.PosManager;
import cn.com.lornelix.SystemApp;
import cn.com.lornelix.config.MyIpConfiguration;

import com.melmerio.trans.api.struct.IpConfiguration;

class CommApiBY {
	/**
	 * 配置APN
	 * 
	 * @param context
	 *            请传入程序的上下文引用
	 * @param mcv
	 *            APN参数
	 * @param oper
	 *            结果通知回调
	 */
	static public void addApn(Context context, final ContentValues mcv,
			final CommApi.IAPNOper oper) {
		// Returning here means the callback is never invoked, so the caller receives no result at
		// all.
		if (context == null || oper == null) {
			return;
		}

		// Each call creates its own PosManager and binding; the application context keeps the
		// binding off any short-lived activity.
		final SystemApp systemApp = PosManager.create().systemApp();
		systemApp.bindSystemAppService(
				context.getApplicationContext(),
				new SystemApp.SystemAppConnect() {

					@Override
					public void onServiceConnected(boolean isConnected) {

						if (isConnected) {

							try {
								// The id returned by addApn is the one made default. A
								// RemoteException from either call reports false.
								int apnId = systemApp.addApn(mcv);
								boolean flag = systemApp.setDefaultApn(apnId);
								oper.setDefaultAPNResult(flag);
							} catch (RemoteException e) {
								e.printStackTrace();
								oper.setDefaultAPNResult(false);
							}
						} else {
							oper.setDefaultAPNResult(false);
						}
					}
				});
	}

	/**
	 * 开关GPRS
	 * 
	 * @param context
	 *            请传入程序的上下文引用
	 * @param able
	 *            true 开启GPRS； false 关闭GPRS;
	 */
	static public void openGPRS(Context context, final boolean able) {
		// A failed connection and a RemoteException are both silent here; the exception is only
		// printed.
		if (context == null) {
			return;
		}

		final SystemApp systemApp = PosManager.create().systemApp();
		systemApp.bindSystemAppService(
				context.getApplicationContext(),
				new SystemApp.SystemAppConnect() {

					@Override
					public void onServiceConnected(boolean isConnected) {

						if (isConnected) {

							try {
								systemApp.setDataEnabled(able);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * 打开通道
	 * 
	 * @param context
	 *            请传入程序的上下文引用
	 * @param oper
	 *            操作结果回调接口
	 */
	static public void EthernetOpen(Context context,
			final CommApi.IEthernetOper oper) {
		if (context == null || oper == null) {
			return;
		}

		final SystemApp systemApp = PosManager.create().systemApp();
		systemApp.bindSystemAppService(
				context.getApplicationContext(),
				new SystemApp.SystemAppConnect() {

					@Override
					public void onServiceConnected(boolean isConnected) {

						if (isConnected) {

							// trackStart's return value is passed through unchanged. The
							// disconnected branch also reports -1, so a -1 from trackStart looks
							// the same to the caller.
							int ret = systemApp.trackStart();
							oper.EthernetOpenResult(ret);
						} else {
							oper.EthernetOpenResult(-1);
						}
					}
				});
	}

	/**
	 * 关闭通道
	 * 
	 * @param context
	 *            请传入程序的上下文引用
	 * @param oper
	 *            操作结果回调接口
	 */
	static public void EthernetClose(Context context,
			final CommApi.IEthernetOper oper) {
		if (context == null || oper == null) {
			return;
		}

		final SystemApp systemApp = PosManager.create().systemApp();
		systemApp.bindSystemAppService(
				context.getApplicationContext(),
				new SystemApp.SystemAppConnect() {

					@Override
					public void onServiceConnected(boolean isConnected) {

						if (isConnected) {

							// Reports the same way as EthernetOpen, passing trackStop's return
							// value through or -1 when not connected.
							int ret = systemApp.trackStop();
							oper.EthernetCloseResult(ret);
						} else {
							oper.EthernetCloseResult(-1);
						}
					}
				});
	}

	/**
	 * 获取ip配置信息
	 * 
	 * @param context
	 *            请传入程序的上下文引用
	 * @param oper
	 *            获取结果回调接口
	 */
	static public void EthernetGetIpConfig(Context context, final CommApi.IEthernetOper oper) {
		if (context == null || oper == null) {
			return;
		}

		final SystemApp systemApp = PosManager.create().systemApp();
		systemApp.bindSystemAppService(
				context.getApplicationContext(),
				new SystemApp.SystemAppConnect() {

					@Override
					public void onServiceConnected(boolean isConnected) {

						if (isConnected) {

							// Copies the system configuration field by field. The enums are mapped
							// by name through valueOf, which throws IllegalArgumentException if
							// IpConfiguration's enum lacks that name. A null configuration reports
							// null, the same as a failed connection.
							MyIpConfiguration configutration = systemApp.getIpConfiguration();
							IpConfiguration iperConfig = null;
							if (configutration != null) {

								iperConfig = new IpConfiguration();
								iperConfig.setDnsServers(configutration
										.getDnsServers());
								iperConfig.setGateway(configutration
										.getGateway());
								iperConfig.setHttpProxy(configutration
										.getHttpProxy());
								iperConfig.setIpAddress(configutration
										.getIpAddress());
								iperConfig.setIpAssignment(IpConfiguration.IpAssignment.valueOf(configutration
										.getIpAssignment().name()));
								iperConfig.setProxySettings(IpConfiguration.ProxySettings.valueOf(configutration
										.getProxySettings().name()));
							}
							oper.EthernetGetIpConfigResult(iperConfig);
						} else {
							oper.EthernetGetIpConfigResult(null);
						}
					}
				});
	}

	/**
	 * Dhcp同步
	 * 
	 * @param context
	 *            请传入程序的上下文引用
	 * @param oper
	 *            同步结果回调接口
	 */
	static public void EthernetSaveDhcpConfig(Context context,
			final CommApi.IEthernetOper oper) {
		if (context == null || oper == null) {
			return;
		}

		final SystemApp systemApp = PosManager.create().systemApp();
		systemApp.bindSystemAppService(
				context.getApplicationContext(),
				new SystemApp.SystemAppConnect() {

					@Override
					public void onServiceConnected(boolean isConnected) {

						if (isConnected) {

							// The result of saveDhcpConfig goes to the callback unchanged.
							int ret = systemApp.saveDhcpConfig();
							oper.EthernetSaveDhcpConfigResult(ret);
						} else {
							oper.EthernetSaveDhcpConfigResult(-1);
						}
					}
				});
	}

	/**
	 * 保存静态IP配置
	 * 
	 * @param context
	 *            请传入程序的上下文引用
	 * @param oper
	 *            保存结果回调接口
	 */
	static public void EthernetSaveStaticConfig(Context context,
			final CommApi.IEthernetOper oper, final String mIpaddr,
			final String mDns, final String mGw, final String mprefix) {
		if (context == null || oper == null) {
			return;
		}

		final SystemApp systemApp = PosManager.create().systemApp();
		systemApp.bindSystemAppService(
				context.getApplicationContext(),
				new SystemApp.SystemAppConnect() {

					@Override
					public void onServiceConnected(boolean isConnected) {

						if (isConnected) {

							// The address strings are passed to the service exactly as given, with
							// no checks in this method.
							int ret = systemApp.saveStaticConfig(mIpaddr,
									mDns, mGw, mprefix);
							oper.EthernetSaveStaticConfigResult(ret);
						} else {
							oper.EthernetSaveStaticConfigResult(-1);
						}
					}
				});
	}
}
