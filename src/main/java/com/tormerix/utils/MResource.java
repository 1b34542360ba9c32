package com.tormerix.utils;

import android.content.Context;

/**
 * Resources looked up by name, for code that does not see the application's R.
 */
public class MResource {

    /** The id of resource name of type type ("layout", "id", ...) in the application; 0 if none. */
    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
