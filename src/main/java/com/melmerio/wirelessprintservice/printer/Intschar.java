package com.melmerio.wirelessprintservice.printer;

import android.os.Parcel;

import com.melmerio.bluetoothprintservice.printer.Intchar;

/**
 * Text item of the wireless print service: the same fields, size rule and Parcel layout as the
 * Bluetooth print service's Intchar, under the name that service's AIDL uses.
 */
public class Intschar extends Intchar {

    public Intschar(String data, int size) {
        super(data, size);
    }

    protected Intschar(Parcel in) {
        super(in);
    }

    public static final Creator<Intschar> CREATOR = new Creator<Intschar>() {
        @Override
        public Intschar createFromParcel(Parcel in) {
            return new Intschar(in);
        }

        @Override
        public Intschar[] newArray(int size) {
            return new Intschar[size];
        }
    };
}
