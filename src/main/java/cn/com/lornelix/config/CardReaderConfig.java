package cn.com.lornelix.config;

import android.os.Bundle;
import android.os.Parcel;

/**
 * Card reader settings given as a Bundle, turned into the bytes that the device takes.
 */
public class CardReaderConfig {

    private Bundle mConfig = new Bundle();

    public CardReaderConfig() {
    }

    public void setConfig(Bundle config) {
        mConfig = config;
    }

    /**
     * The settings marshalled as a Bundle in a Parcel.
     */
    public byte[] getByteArrays() {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeBundle(mConfig);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }
}
