/*
 * Wraps the magnetic card reader calls of the shared PosManager and checks arguments first. A bad
 * track number, too short a buffer or a bad mode returns -101 without calling the device. The LRC
 * flag is read only inside open(), so enableLRC must come before open to take effect.
 * registerNotifier keeps the callback only when the device registration returns 1, and close()
 * clears the callback and unregisters only when the close returns 1.
 */
package cn.com.lornelix;

public final class MagCard {
    public static final int FIRST_TRACK  = 0x01;
    public static final int SECOND_TRACK = 0x02;
    public static final int THIRD_TRACK  = 0x03;
    public static final int MAGCARD_NO_SWIPE_CARD = -38406;
    public static final int MAGCARD_SWIPE_CARD_ERROR = -38404;
    public static final int MAGCARD_OPEN_ERROR = -38402;
    public static final int MAGCARD_CLOSE_ERROR = -38403;
    public static final int MAGCARD_CANCEL_SWIPE_CARD_ERROR = -38405;
    public static final int MAGCARD_CMD_ERROR = -38401;
    public static final int MAGCARD_CMD_OK = 1;
    public static final int MAGCARD_READ_DATA_ERROR = -38407;
    public static final int MAGCARD_HAS_OPEN_BEFORE = -38415;
    public static final int MAGCARD_NO_OPEN = -38416;
    public static final int MAGCARD_ON_GET_DATA_LENGTH = -38417;
    public static final int MAGCARD_INIT_ERROR = -38414;
    
    private PosManager mPosManager = PosManager.create();
    private boolean gEnableLRC = true;
    
    protected MagCard() {
        
    }
    
    /**
     * Switch for LRC check，default is true.
     */
    public void enableLRC(boolean enable) {
        // Changes nothing until the next open().
        gEnableLRC = enable;
    }
    
    /**
     * MagCard open with LRC switch.
     */
    public int open() {
        return mPosManager.msrOpen_int1(gEnableLRC);
    }
    
    /**
     * MagCard close.
     */
    public int close() {
        int ret = mPosManager.msrClose();
        // When the close fails, the callback and the notifier registration are both kept.
        if (ret == 1) {
            mCallback = null;
            mPosManager.msrUnregisterNotifier();
        }
        return ret;
    }
    
    public int registerNotifier(MagcardCallback callback) {
        if (callback == null) {
            // A null callback is refused before the device is touched.
            return -101;
        }
        int ret = mPosManager.msrRegisterNotifier();
        if (ret == 1) {
            mCallback = callback;
        } 
        return ret;
    }
    
    /**
     * Unregister.
     */
    public int unRegisterNotifier() {
        // The callback is dropped even if the device unregistration fails.
        mCallback = null;
        return mPosManager.msrUnregisterNotifier();
    }
    
    public int getTrackError(int trackno) {
        if (trackno < 1 || trackno > 3) {
            return -101;
        }
        return mPosManager.msrGetTrackError(trackno);
    }
    
    public int getTrackDataLength(int trackno) {
        if (trackno < 1 || trackno > 3) {
            return -101;
        }
        return mPosManager.msrGetTrackDataLength(trackno);
    }
    
    public int getTrackData(int trackno, byte[] pTrackData) {
        if (trackno < 1 || trackno > 3) {
            return -101;
        }
        // Minimum buffer length per track
        int length = 0;
        // Each track has its own minimum buffer length: 79, 40 or 107 bytes; reading track 2 into
        // a 32-byte array returns -101.
        switch (trackno) {
        case FIRST_TRACK:
            length = 79;
            break;
        case SECOND_TRACK:
            length = 40;
            break;
        case THIRD_TRACK:
            length = 107;
            break;            
        }
        if (pTrackData.length < length) {
            return -101;
        }
        return mPosManager.msrGetTrackData(trackno, pTrackData);
    }
    /**
     * Set card swipe mode
     * @param SetTrackDataGetMode: 0->导致要显示卡数据时,要判断各磁道长度再获取数据.
     *                             1->导致要显示卡数据时,直接获取各磁道数据
     */
	public int setTrackDataGetMode(int SetTrackDataGetMode)
	{
		// Only modes 0 and 1 are passed on to the device.
		if( (SetTrackDataGetMode != 0) && (SetTrackDataGetMode != 1))
			return(-101);
		return (mPosManager.msrSetTrackDataGetMode(SetTrackDataGetMode));
	}
	/**
	 * Get card data get mode
	 * @return  :0->导致要显示卡数据时,要判断各磁道长度再获取数据.
	 *           1->导致要显示卡数据时,直接获取各磁道数据
	 */
	public int getSetTrackDataGetMode()
	{
		return (mPosManager.msrGetSetTrackDataGetMode());
	}
	
    /**
     * Set by registerNotifier, and set back to null by unRegisterNotifier and by a successful
     * close.
     */
    public MagcardCallback mCallback;
    public interface MagcardCallback {

        /**
         * On card swiped.
         */
        void onCardSwiped();
        
        /**
         * On error.
         */
        void onError();
    }
}
