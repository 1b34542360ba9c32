package com.melmerio.appsdk.api.struct; parcelable Apdu;
