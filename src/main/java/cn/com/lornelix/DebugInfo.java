/*
 * Carries three integer debug settings and lets Android pass them between processes as a
 * Parcelable; writeToParcel writes the ints and CREATOR rebuilds an instance through the Parcel
 * constructor.
 */
package cn.com.lornelix;

import android.os.Parcel;
import android.os.Parcelable;

public class DebugInfo implements Parcelable {
    public DebugInfo(int developerMode, int USBDebugMode, int ADBEnable) {
        mDeveloperMode = developerMode;
        mUSBDebugMode = USBDebugMode;
        mADBEnable = ADBEnable;
    }

    public int getDeveloperMode() {
        return mDeveloperMode;
    }

    public int getUSBDebugMode() {
        return mUSBDebugMode;
    }

    public int getADBEnable() {
        return mADBEnable;
    }

    private int mDeveloperMode, mUSBDebugMode, mADBEnable;

    /**
     * Reads the ints in the same order writeToParcel writes them; reordering either side would
     * silently swap the values.
     */
    protected DebugInfo(Parcel in) {
        mDeveloperMode = in.readInt();
        mUSBDebugMode = in.readInt();
        mADBEnable = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mDeveloperMode);
        dest.writeInt(mUSBDebugMode);
        dest.writeInt(mADBEnable);
    }

    @Override
    public int describeContents() {
        // Returns 0 because only plain ints are written, with no file descriptors.
        return 0;
    }

    /**
     * Android finds this factory through the public static field named CREATOR when unparceling.
     */
    public static final Creator<DebugInfo> CREATOR = new Creator<DebugInfo>() {
        @Override
        public DebugInfo createFromParcel(Parcel in) {
            return new DebugInfo(in);
        }

        @Override
        public DebugInfo[] newArray(int size) {
            return new DebugInfo[size];
        }
    };
}
