/*
 * Holds a single Bundle in a static field shared by the whole process; it is null until set.
 */
package com.melmerio.location;

import android.os.Bundle;

public class PointBase
{
	public static Bundle bundles=null;

	public static Bundle getBundle()
	{
		return bundles;
	}

	public static void setBundle(Bundle bundle)
	{
		bundles = bundle;
	}
}
