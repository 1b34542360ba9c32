package cn.com.lornelix;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Element of the application list returned by the system app. No field of it is read in this
 * project, so it carries none.
 */
public class AppInfo implements Parcelable {

    protected AppInfo(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel in) {
            return new AppInfo(in);
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };
}
