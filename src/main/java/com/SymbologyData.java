/*
 * Serializable holder for one decode result: decoded text and raw bytes, a name, an int code, an
 * int array of bounds, a byte count and two long times. mCode and mByteCount have getters but no
 * setters, so Java callers can only read them.
 */
package com;

import java.io.Serializable;

public class SymbologyData implements Serializable {
    private int[] mBound;
    private byte[] mBytes;
    /**
     * Starts at 0 and is never changed by Java code in this class.
     */
    private int mCode = 0;
    private String mData;
	private int mByteCount;
    private String mName;
    /**
     * No unit is fixed here, and the setters store whatever long the caller passes.
     */
    private long totalTime ;
    private long decodeTime ;

    public int[] getmBound() {
        return mBound;
    }

    public void setmBound(int[] mBound) {
        this.mBound = mBound;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public long getDecodeTime() {
        return decodeTime;
    }

    public void setDecodeTime(long decodeTime) {
        this.decodeTime = decodeTime;
    }

    public int getCode() {
		return this.mCode;
	}
    
    public String getName() {
        return mName;
    }

	public String getData() {
		return mData;
	}

    public void setmData(String mData) {
        this.mData = mData;
    }

    public byte[] getBytes() {
		return this.mBytes;
	}
	
	public int getByteCount() {
		return this.mByteCount;
	}

    public void setmName(String mName) {
        this.mName = mName;
    }

    public void setmBytes(byte[] mBytes) {
        this.mBytes = mBytes;
    }
}
