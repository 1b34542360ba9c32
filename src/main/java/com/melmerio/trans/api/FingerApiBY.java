/*
 * Adapts one shared Finger driver object, created once in the static block, to the static calls
 * that FingerApi forwards when PosType.model is "A90Z". Each blocking call that takes a listener
 * wraps the caller's listener in the driver's own listener type. That wrapper forwards each event
 * only when the caller's listener is non-null. If the thread is interrupted during such a call,
 * the method logs it and returns -1. Methods that take a byte buffer check its length before
 * calling the driver and return -1 or -255 when it is too small. Because all state lives in
 * mFinger, clearing the cache means closing and reopening that same object.
 */
package com.melmerio.trans.api;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;

import cn.com.lornelix.Finger;

import com.melmerio.utils.Log;

import java.io.ByteArrayOutputStream;

class FingerApiBY {
	/**
	 * The single driver handle used by every method here; the static initializer creates it when
	 * the class loads, so no method has to check it for null.
	 */
	private static Finger mFinger;
    static {
        mFinger = new Finger();
    }

    public static int FingerOpen_Api() {
        int ret = 0;
        try {
            // The driver's own result is returned as is; only a missing native library
            // (UnsatisfiedLinkError) is caught, logged, and turned into 0.
            ret = mFinger.open();
        } catch (UnsatisfiedLinkError ex) {
            ex.printStackTrace();
            Log.writeApiLog("UnsatisfiedLinkError = " + ex.getMessage());
            ret = 0;
        }
        return ret;
    }

    public static int FingerClose_Api() {
        return mFinger.close();
    }

    public static int FingerDelete_Api(int id) {
        return mFinger.deleteFinger(id);
    }

    public static int FingerDeleteAll_Api() {
        return mFinger.deleteAllFingers();
    }

    public static int FingerGetCount_Api() {
        return mFinger.getFingersCount();
    }

    public static int FingerGetNextEmptyID_Api() {
        return mFinger.getNextEmptyID();
    }

    public static int FingerCheckIDTemplate_Api(int id) {
        return mFinger.checkIDTemplate(id);
    }

    public static int FingerVerify_Api(int ID, final FingerApi.IFingerGrapImgProcess templistener) {
        try {
            // verifyFinger blocks until it finishes, and its result is passed straight through;
            // the anonymous listener only relays the driver's putFinger prompt, so a null
            // templistener is allowed.
            return mFinger.verifyFinger(ID, new Finger.OnGrapImgProcessListener() {
                @Override
                public void putFinger() {
                    if (templistener != null) {
                        templistener.putFinger();
                    }
                }
            });
        } catch (InterruptedException e) {
            Log.writeApiLog(e.toString());
        }
        // Reached only when the blocking call throws InterruptedException; -1 is the same value
        // FingerApi returns for an unsupported model.
        return -1;
    }

    public static int FingerVerifyAll_Api(final FingerApi.IFingerGrapImgProcess templistener) {
        try {
            return mFinger.verifyFingerAll(new Finger.OnGrapImgProcessListener() {
                @Override
                public void putFinger() {
                    if (templistener != null) {
                        templistener.putFinger();
                    }
                }
            });
        } catch (InterruptedException e) {
            Log.writeApiLog(e.toString());
        }
        return -1;
    }

    public static int FingerUpImage_Api(byte[] ImgData) {
        // The buffer must hold at least width×height bytes as reported by the driver. For example,
        // at 208×288 that is 59,904 bytes, so a 50,000-byte array returns -255 without calling the
        // driver.
        if (mFinger.getPixelWidth()*mFinger.getPixelHeight() > ImgData.length) return -255;
        return mFinger.upImage(ImgData);
    }

    public static int FingerGetDevInfo_Api(byte[] DevInfo) {
        // A null or empty buffer is rejected with -1 before the driver is touched.
        if(DevInfo == null || DevInfo.length==0) return -1;
        return mFinger.getDevInfo(DevInfo);
    }

    public static int FingerGetDevSN_Api(byte[] buff) {
        if(buff == null || buff.length==0) return -1;
        return mFinger.getSN(buff);
    }

    public static int FingerGrabImg_Api(int timeout, final FingerApi.IFingerGrapImgProcess templistener) {
        try {
            return mFinger.grabImgProcess(timeout, new Finger.OnGrapImgProcessListener() {
                @Override
                public void putFinger() {
                    if (templistener != null) {
                        templistener.putFinger();
                    }
                }
            });
        } catch (InterruptedException e) {
            Log.writeApiLog(e.toString());
        }
        return -1;
    }

    public static int FingerGetFp_Api(Finger.FeatureType ftype, int timeout, final FingerApi.IFingerGetProcess templistener) {
        try {
            // Maps each driver callback to the caller's interface: onUpImg goes to upImg,
            // onSuccess passes the data and its length, onFailed passes the error code, and
            // putFinger is relayed unchanged.
            return mFinger.getFingerprint(ftype, timeout, new Finger.OnGetFingerListener() {
                @Override
                public void onUpImg() {
                    if (templistener != null) {
                        templistener.upImg();
                    }
                }

                @Override
                public void onSuccess(byte[] bytes, int i) {
                    if (templistener != null) {
                        templistener.success(bytes, i);
                    }
                }

                @Override
                public void onFailed(int i) {
                    if (templistener != null) {
                        templistener.failed(i);
                    }
                }

                @Override
                public void putFinger() {
                    if (templistener != null) {
                        templistener.putFinger();
                    }
                }
            });
        } catch (InterruptedException e) {
            Log.writeApiLog(e.toString());
        }
        return -1;
    }

    public static int FingerEnterFp_Api(int timeout, int flag, int retriesMax, final FingerApi.IFingerEntryProcess templistener) {
        try {
            // Enrollment: the driver reports progress through putFinger, removeFinger, onUpImg,
            // onEntryFinger, onSuccess and onFailed, and each is relayed to the matching method of
            // templistener.
            return mFinger.entryFingerprint(timeout, flag, retriesMax, new Finger.OnEntryFingerListener() {
                @Override
                public void putFinger() {
                    if (templistener != null) {
                        templistener.putFinger();
                    }
                }

                @Override
                public void removeFinger() {
                    if (templistener != null) {
                        templistener.removeFinger();
                    }
                }

                @Override
                public void onUpImg() {
                    if (templistener != null) {
                        templistener.upImg();
                    }
                }

                @Override
                public void onSuccess(int i) {
                    if (templistener != null) {
                        templistener.success(i);
                    }
                }

                @Override
                public void onFailed(int i, Finger.Type type, int i1) {
                    if (templistener != null) {
                        // Converts the driver's failure stage by position: the Finger.Type
                        // constant at ordinal n becomes the FType constant at ordinal n, so
                        // ordinal 2 yields MERGE_CHAR. Both enums must list stages in the same
                        // order, and an ordinal of 4 or more would throw
                        // ArrayIndexOutOfBoundsException.
                        FingerApi.FType ptype = FingerApi.FType.values()[type.ordinal()];
                        templistener.failed(i, ptype, i1);
                    }
                }

                @Override
                public void onEntryFinger(int i) {
                    if (templistener != null) {
                        templistener.putFinger();
                    }
                }
            });
        } catch (InterruptedException e) {
            Log.writeApiLog(e.toString());
        }
        return -1;
    }

    /**
     * Same relay as the previous overload, with an explicit feature type passed on to the driver's
     * enrollment call.
     */
    public static int FingerEnterFp_Api(int timeout, int flag, Finger.FeatureType ftype, int retriesMax, final FingerApi.IFingerEntryProcess templistener) {
        try {
            return mFinger.entryFingerprint(timeout, flag, ftype, retriesMax, new Finger.OnEntryFingerListener() {
                @Override
                public void putFinger() {
                    if (templistener != null) {
                        templistener.putFinger();
                    }
                }

                @Override
                public void removeFinger() {
                    if (templistener != null) {
                        templistener.removeFinger();
                    }
                }

                @Override
                public void onUpImg() {
                    if (templistener != null) {
                        templistener.upImg();
                    }
                }

                @Override
                public void onSuccess(int i) {
                    if (templistener != null) {
                        templistener.success(i);
                    }
                }

                @Override
                public void onFailed(int i, Finger.Type type, int i1) {
                    if (templistener != null) {
                        FingerApi.FType ptype = FingerApi.FType.values()[type.ordinal()];
                        templistener.failed(i, ptype, i1);
                    }
                }

                @Override
                public void onEntryFinger(int i) {
                    if (templistener != null) {
                        templistener.putFinger();
                    }
                }
            });
        } catch (InterruptedException e) {
            Log.writeApiLog(e.toString());
        }
        return -1;
    }

    /**
     * Overload that gives the driver only a timeout and the listener; its callback mapping is
     * identical to the other enrollment overloads.
     */
    public static int FingerEnterFp_Api(int timeout, final FingerApi.IFingerEntryProcess templistener) {
        try {
            return mFinger.entryFingerprint(timeout, new Finger.OnEntryFingerListener() {
                @Override
                public void putFinger() {
                    if (templistener != null) {
                        templistener.putFinger();
                    }
                }

                @Override
                public void removeFinger() {
                    if (templistener != null) {
                        templistener.removeFinger();
                    }
                }

                @Override
                public void onUpImg() {
                    if (templistener != null) {
                        templistener.upImg();
                    }
                }

                @Override
                public void onSuccess(int i) {
                    if (templistener != null) {
                        templistener.success(i);
                    }
                }

                @Override
                public void onFailed(int i, Finger.Type type, int i1) {
                    if (templistener != null) {
                        FingerApi.FType ptype = FingerApi.FType.values()[type.ordinal()];
                        templistener.failed(i, ptype, i1);
                    }
                }

                @Override
                public void onEntryFinger(int i) {
                    if (templistener != null) {
                        templistener.putFinger();
                    }
                }
            });
        } catch (InterruptedException e) {
            Log.writeApiLog(e.toString());
        }
        return -1;
    }

    public static int FingerExportChar_Api(int ID, byte[] data) {
        // The export buffer must be at least 2048 bytes; a shorter one returns -255, and a null
        // array throws NullPointerException on the length check.
        if (data.length < 2048) return -255;
        return mFinger.exportChar(ID, data);
    }
    
    public static int FingerExportChar_Api(int ID, byte[] data, Finger.FeatureType ftype) {
        if (data.length < 2048) return -255;
        return mFinger.exportChar(ID, data, ftype);
    }

    /**
     * 根据原始指纹数据获取指纹图像数据(PNG)
     * @param originalData 原始数据
     * @return 成功返回图像数据，宽或高为0时返回null
     */
    public static byte[] FingerGetBmp_Api(byte[] originalData) {
        // These defaults are used for width only when the native size query throws; after the
        // catch, height is always set to 288.
        int width = 208;
        int height = 288;

        try {
            width = mFinger.getPixelWidth();
            height = mFinger.getPixelHeight();
        } catch (UnsatisfiedLinkError ex) {
            ex.printStackTrace();
            Log.writeApiLog("UnsatisfiedLinkError = " + ex.getMessage());
            height = 288;
        }

        // A zero dimension reported by the driver gives null instead of an empty bitmap.
        if (width == 0 || height == 0) return null;
        int [] imagedata = new int [width*height];
        int i;
        // Reads exactly width×height bytes from originalData, one grey level per pixel; a shorter
        // array throws ArrayIndexOutOfBoundsException.
        for ( i = 0; i < imagedata.length; i++) {
            int temp = originalData[i];
            // Java bytes are signed, so adding 256 restores the unsigned level: -1 becomes 255 and
            // -128 becomes 128.
            if(temp < 0) temp += 256;
            imagedata[i] = Color.rgb(temp, temp, temp);
        }
        // A stride equal to width means rows are read back to back from the array, starting with
        // the first row.
        Bitmap bmp= Bitmap.createBitmap(imagedata,0,width, width, height, Bitmap.Config.ARGB_8888);
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        // 垂直翻转图像
        Matrix m = new Matrix();
        // Scaling y by -1 mirrors the image top to bottom; createBitmap with this matrix produces
        // a new bitmap of the same size.
        m.postScale(1, -1);
        Bitmap bmpBM = Bitmap.createBitmap(bmp, 0, 0, w, h, m, true);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmpBM.compress(Bitmap.CompressFormat.PNG, 100, baos);
        // The flipped bitmap's pixels are released once the PNG bytes are in baos; the unflipped
        // bmp is not recycled here.
        bmpBM.recycle();
        byte[] dataBytes = baos.toByteArray();

        try {
            baos.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return dataBytes;
    }

    public static boolean FingerIsHas_Api(){
        // True only for a positive count, so a negative error code from the driver also reads as
        // "no fingerprints".
        return mFinger.getFingersCount()>0;
    }
    public static void FingerClearCache_Api(){
        // Reset by closing and reopening the shared driver; neither return value is checked.
        mFinger.close();
        mFinger.open();
    }
    
	public static void FingerInit_Api(int nIndex) {
		
	}
	public static int FingerVerifySetTimeout_Api(int timeout,int nIndex, final FingerApi.IFingerGrapImgProcess templistener){
		// Delegates to FingerVerify_Api, with nIndex used as the fingerprint ID.
		return FingerVerify_Api(nIndex,templistener);
	}
	
	public static int FingerGetDeviceType(){
		return mFinger.getDeviceType();
	}
	
	public static int FingerGetPixelWidth(){
		return mFinger.getPixelWidth();
	}
	
	public static int FingerGetPixelHeight(){
		return mFinger.getPixelHeight();
	}
}
