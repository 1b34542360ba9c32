/*
 * Wraps the POS card reader as one shared static state: startService opens the reader and
 * registers mListener, detectCard arms a detection, and onCardDetected fills the static fields
 * CardType, track1-3, CheckCard and SerialNo from the detected slot. startService must run before
 * detectCard, because detectCard uses cardMgr directly. detectCardFlag stops detectCard from
 * arming again; onInfo, onError, Close and detectCard's own reset condition clear it, while
 * onCardDetected does not. ScreenActionReceiver closes the reader some time after the screen turns
 * off and reopens it when the screen comes back on.
 */
package com.melmerio.trans.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.pos.sdk.accessory.PosAccessoryManager;
import com.pos.sdk.card.PosCardInfo;
import com.pos.sdk.card.PosCardManager;
import com.melmerio.utils.ByteUtils;
import com.melmerio.utils.Log;

public class CardService {
	public static int gMode;
	/**
	 * Holds -1 while no card is recorded; otherwise it holds one of the CardType_* values set in
	 * onCardDetected.
	 */
	public static int CardType = -1;
	/**
	 * Makes startService do nothing while the reader is already open; only Close clears it.
	 */
	private static boolean openFlag;
	private static int timeout = 60;
	public static boolean detectCardFlag = false;
	/**
	 * Set after an M1-mode detection is armed; detectCard's reset condition reads it.
	 */
	public static boolean detectCardFlagM1 = false;
	/**
	 * Magnetic track buffers: onCardDetected fills them on a swipe and init zero-fills them.
	 */
	public static byte[] track1 = new byte[300];
	public static byte[] track2 = new byte[300];
	public static byte[] track3 = new byte[300];
	public static byte[] CheckCard = new byte[2];
	/**
	 * Replaced rather than filled in place: onCardDetected points it at the array from PosCardInfo
	 * and init sets it to an empty array, so its length varies.
	 */
	public static byte[] SerialNo = new byte[20];
	public static byte[] ATR = new byte[256];
	public static PosCardManager cardMgr;
	public static int CardType_MAG =0;
	public static int CardType_IC =1;
	public static int CardType_PICC =2;
	public static int CardType_MEMCARD =8;

	/**
	 * The info and error callbacks both wipe card data and clear detectCardFlag, so the next
	 * detectCard call arms detection again.
	 */
	public static PosCardManager.EventListener mListener = new PosCardManager.EventListener() {
		@Override
		public void onInfo(PosCardManager mgr, int infoType, int infoCode) {
			init();// 初始化参数
			detectCardFlag = false;
		}

		@Override
		public void onError(PosCardManager mgr, int errType, int errCode) {
			init();// 初始化参数
			detectCardFlag = false;
		}

		@Override
		public void onCardDetected(PosCardManager cardMgr, int slot) {
			Log.writeLog("onCardDetected = " + slot);

			CardService.cardMgr = cardMgr;

			// Clears the previous card's data before anything else, so an unhandled slot leaves
			// CardType at -1 with empty buffers.
			CardService.init();
			PosCardInfo cardInfo = new PosCardInfo();

			switch (slot) {
			case 1:// 接触式IC卡
				CardType = CardType_IC;
				break;
			case 4:// 磁条卡

				// If getCardInfo fails, CardType is still set to MAG below, but the tracks stay
				// zeroed from init.
				int ret = cardMgr.getCardInfo(slot, cardInfo);
				if (ret == 0) {
					// 获取磁道数据
					byte[] attribute = cardInfo.mAttribute;
					byte[] tmp = null;
					// getTrack returns null for a track that is not present, and that buffer then
					// stays all zeros.
					tmp = getTrack(attribute, 1);
					if (tmp != null) {
						ByteUtils.memcpy(track1, tmp);
					}
					tmp = getTrack(attribute, 2);
					if (tmp != null) {
						ByteUtils.memcpy(track2, tmp);
					}
					tmp = getTrack(attribute, 3);
					if (tmp != null) {
						ByteUtils.memcpy(track3, tmp);
					}
				}
				CardType = CardType_MAG;

				break;
			case 2:// 非接卡

				if (cardMgr.getCardInfo(slot, cardInfo) == 0) {
					// 获取非接卡信息
					CheckCard[0] = (byte) cardInfo.mCardType;// 获取卡类型
					SerialNo = cardInfo.mSerialNum;
				}
				CardType = CardType_PICC;

				break;
			case 8:// 存储卡
				CardType = CardType_MEMCARD;

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Resets every piece of card data to its empty state; open, Close and each listener callback
	 * call it.
	 */
	public static void init() {
		ByteUtils.memset(track1, 0, track1.length);
		ByteUtils.memset(track2, 0, track2.length);
		ByteUtils.memset(track3, 0, track3.length);
		CardType = -1;
		SerialNo = new byte[0];
		ByteUtils.memset(CheckCard, 0, CheckCard.length);
		ByteUtils.memset(ATR, 0, ATR.length);
	}

	/**
	 * Returns 0 when the reader is opened or was already open, and 1 when open fails, after Close
	 * has released the manager.
	 */
	public static int startService() {
		if (!openFlag) {
			Log.writeLog("=====card is open===");

			init();
			cardMgr = PosCardManager.getDefault();
			// Removes any card state on a fresh manager before registering the listener and
			// opening.
			cardMgr.removeCard(null);

			Bundle bundle = new Bundle();

			cardMgr.registerListener(mListener);
			// 同时打开IC、非接、磁条卡
			if (CardService.cardMgr.open(7, bundle) != 0) {
				CardService.Close();
				return 1;
			}
			openFlag = true;
			detectCardFlag = false;
		}
		return 0;
	}

	/**
	 * Stores the mode in gMode. Detection is forced to re-arm in two cases: a card type is
	 * recorded but the matching API's open flag is false (outside the M1 modes), or an M1 mode is
	 * requested before an M1 detection has been armed.
	 */
	public static void detectCard(int mode, boolean isloop) {
		gMode = mode;
		if ((CardService.CardType == CardService.CardType_IC
				&& !IcApiSB.icOpenflag && (CardService.gMode != 77
					&& gMode != 109))
				|| (CardService.CardType == CardService.CardType_PICC
					&& !PiccApiSB.piccOpenflag && (CardService.gMode != 77
					&& gMode != 109))
				|| (CardService.CardType == CardService.CardType_MAG
					&& !MagCardApiSB.magOpenflag && (CardService.gMode != 77
					&& gMode != 109))
				|| ((mode == 109 || mode == 77)
					&& !detectCardFlagM1)) {//在引导程序没有打开对应的设备，又直接使用了应用程序（跳过引导程序）调用API直接刷卡，此时设备也没有初始化
			detectCardFlagM1 = false;
			detectCardFlag = false;
		}

		if (!detectCardFlag) {
			Log.writeLog("=========detectCard==========");
			int ret = 0;
			if (mode == 98 || mode == 66) {// 接触式IC寻卡，阻塞方式
				int flag = 0x3E;
				PosAccessoryManager.getDefault().setRFRegister(flag, 39, 0);
				Bundle bundle1 = new Bundle();
				bundle1.putInt("picccard-mode", 1);
				ret = cardMgr.detectCard(bundle1, -1);
			} else if (mode == 109 || mode == 77) {// 阻塞方式，非接M1寻卡
				Log.writeLog("detectCard = M");
		    	// The M1 path always reopens the reader first, which clears card data and
		    	// registers the listener again. It sets detectCardFlagM1 whatever detectCard
		    	// returns.
		    	CardService.Close();
		    	CardService.startService();
		    	Bundle bundle = new Bundle();
		    	bundle.putInt("picccard-mode", 109);
		    	ret = cardMgr.detectCard(bundle, -1);
		    	detectCardFlagM1 = true;
			} else {
				Bundle bundle = new Bundle();
				ret = cardMgr.detectCard(bundle, -1);
			}
			// On -1 the reader is reopened and detectCardFlag stays false, so the next call tries
			// again.
			if (ret == -1) {
				CardService.Close();
				CardService.startService();
			} else {
				detectCardFlag = true;
			}
			Log.writeLog("=========detectCard==========ret=" + ret);
		}
	}

	/**
	 * 获取轨道数据
	 */
	public static byte[] getTrack(byte[] attribute, int index) {
		// Scans for the first byte equal to index; the byte after it is an unsigned length,
		// followed by that many data bytes. Example: attribute {2,3,x,y,z} with index 2 matches at
		// 0, reads length 3 and returns {x,y,z}. It returns null when no byte matches.
		int i;
		for (i = 0; i < attribute.length; i++) {
			if (attribute[i] == index) {
				i++;
				int datalen = attribute[i] & 0XFF;
				byte[] tmp = new byte[datalen];
				ByteUtils.memcpy(tmp, 0, attribute, i + 1, datalen);
				return tmp;
			}
		}
		return null;
	}

	/**
	 * When cardMgr is null, only the data reset runs. Otherwise the listener is unregistered
	 * before close, and the flags are cleared so startService and detectCard start fresh.
	 */
	public static void Close() {
		Log.writeLog("=====card is close===");

		if (cardMgr != null) {
			cardMgr.removeCard(null);
			CardService.cardMgr.unregisterListener(CardService.mListener);
			CardService.cardMgr.close();
			cardMgr = null;
			openFlag = false;
			detectCardFlag = false;
		}
		init();
	}
	
	/**
	 * Clears the open flags of the IC, contactless and magnetic APIs, so a stored card type makes
	 * the next detectCard re-arm.
	 */
	public static void initOpenFlag() {
		IcApiSB.icOpenflag = false;
		PiccApiSB.piccOpenflag = false;
		MagCardApiSB.magOpenflag = false;
		detectCardFlagM1 = false;
		gMode = 0;
	}
	
	public static class ScreenActionReceiver extends BroadcastReceiver {

		private String TAG = "ScreenActionReceiver";

		private boolean isRegisterReceiver = false;

		/**
		 * Set only when the delayed close found the reader open, so screen-on reopens it just in
		 * that case.
		 */
		private boolean isScreenToClose = false;
		
		/**
		 * Volatile because the background timer thread reads it while broadcasts on the main
		 * thread write it.
		 */
		private volatile boolean isScreenON = false;

		private static ScreenActionReceiver screenActionReceiver;
		
		private int timer = 0;
		
		private ScreenActionReceiver() {}
		
		public static ScreenActionReceiver getInstance() {
			if (screenActionReceiver == null) {
				screenActionReceiver = new ScreenActionReceiver();
			}
			return screenActionReceiver;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (action.equals(Intent.ACTION_SCREEN_ON)) {// 屏幕解锁广播(即亮屏了)
				Log.WriteApiLog.i(TAG, "屏幕解锁广播(即亮屏了)...");
				isScreenON = true;
				if (isScreenToClose) {
					startService();
					isScreenToClose = false;
				}
			} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {// 屏幕加锁广播(即灭屏了)
				Log.WriteApiLog.i(TAG, "屏幕加锁广播(即灭屏了)...");
				isScreenON = false;
				// Polls until TimerCheck_Api reports 1 for a 120*1000 argument, and stops early if
				// the screen turns back on. The close is posted to the main looper, and isScreenON
				// is checked again there because the screen may come on in between.
				new Thread(new Runnable() {
					
					@Override
					public void run() {

						timer = SystemApi.TimerSet_Api();
						while (1 != SystemApi.TimerCheck_Api(timer, 120 * 1000)) {
							if (isScreenON) {
								return;
							}
						}
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								if (isScreenON) {
									return;
								}
								if (openFlag) {
									isScreenToClose = true;
								}
								CardService.Close();
								Log.WriteApiLog.i(TAG, "CardService Closed");
							}
						});
					}
				}).start();
			}
		}
		
		/**
		 * The flag prevents registering twice; the unregister method below only unregisters after
		 * a registration.
		 */
		public void registerScreenActionReceiver(Context context) {
			if (!isRegisterReceiver) {
				isRegisterReceiver = true;
				IntentFilter filter = new IntentFilter();
				filter.addAction(Intent.ACTION_SCREEN_OFF);
				filter.addAction(Intent.ACTION_SCREEN_ON);
				Log.WriteApiLog.i(TAG, "注册屏幕解锁、加锁广播接收者...");
				context.registerReceiver(this, filter);
			}
		}
		
		public void unRegisterScreenActionReceiver(Context context) {
			if (isRegisterReceiver) {
				isRegisterReceiver = false;
				Log.WriteApiLog.i(TAG, "注销屏幕解锁、加锁广播接收者...");
				context.unregisterReceiver(this);
			}
		}
	}

}
