package com.melmerio.wirelessprintservice.printer;

parcelable Intschar;
