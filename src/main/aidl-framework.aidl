parcelable android.graphics.Bitmap;
parcelable android.os.Bundle;
