parcelable android.graphics.Bitmap;
parcelable android.os.Bundle;
parcelable android.app.usage.UsageStats;
parcelable android.content.ContentValues;
interface cn.com.lornelix.AidlTouchListener;
interface com.melmerio.wirelessprintservice.IPortsDataListener;
