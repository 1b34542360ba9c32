/*
 * Carries a data string and a size between Android components as a Parcelable; the Parcel
 * constructor must read the fields in the same order that writeToParcel writes them.
 */
package com.melmerio.bluetoothprintservice.printer;

import android.os.Parcel;
import android.os.Parcelable;

public class Intchar implements Parcelable {
    String data;
    int size;

    public Intchar(String barcode, int barcodesize) {
        data = barcode;
        // Sizes outside 8 to 128 become 24: 4 or 200 gives 24, while 8 and 128 are kept.
        if (barcodesize < 8 || barcodesize > 128) {
            barcodesize = 24;
        }
        size = barcodesize;
    }

    protected Intchar(Parcel in) {
        data = in.readString();
        size = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(data);
        dest.writeInt(size);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Intchar> CREATOR = new Creator<Intchar>() {
        @Override
        public Intchar createFromParcel(Parcel in) {
            return new Intchar(in);
        }

        @Override
        public Intchar[] newArray(int size) {
            return new Intchar[size];
        }
    };
}
