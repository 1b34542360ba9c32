package com.melmerio.appsdk.api.struct; parcelable UsageStats;
