/*
 * Holds one partition's name, mount point, file system type and permission as immutable strings
 * that can be passed between Android components by writing them to a Parcel and reading them back
 * in the same order.
 */
package cn.com.lornelix;

import android.os.Parcel;
import android.os.Parcelable;

public class PartitionInfo implements Parcelable {

  private String mPartition;
  private String mMountPoint;
  private String mFileSystemType;
  private String mPermission;

  /**
   * Android uses this to rebuild instances from a Parcel through the protected constructor, and
   * newArray returns an array of the requested length whose slots are all null.
   */
  public static final Creator<PartitionInfo> CREATOR =
      new Creator<PartitionInfo>() {
        @Override
        public PartitionInfo createFromParcel(Parcel parcel) {
          return new PartitionInfo(parcel);
        }

        @Override
        public PartitionInfo[] newArray(int i) {
          return new PartitionInfo[i];
        }
      };


  public PartitionInfo(String partition, String mountPoint, String fileSystemType,
      String permission) {
    mPartition = partition;
    mMountPoint = mountPoint;
    mFileSystemType = fileSystemType;
    mPermission = permission;
  }

  public String getmPartition() {
    return mPartition;
  }

  public String getmMountPoint() {
    return mMountPoint;
  }

  public String getmFileSystemType() {
    return mFileSystemType;
  }

  public String getmPermission() {
    return mPermission;
  }

  /**
   * Fields must be read in exactly the order writeToParcel writes them, or values land in the
   * wrong fields.
   */
  protected PartitionInfo(Parcel parcel) {
    mPartition = parcel.readString();
    mMountPoint = parcel.readString();
    mFileSystemType = parcel.readString();
    mPermission = parcel.readString();
  }

  @Override
  public int describeContents() {
    // Zero means the parcelled form carries no file descriptors.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    parcel.writeString(mPartition);
    parcel.writeString(mMountPoint);
    parcel.writeString(mFileSystemType);
    parcel.writeString(mPermission);
  }
}
