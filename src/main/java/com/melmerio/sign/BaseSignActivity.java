package com.melmerio.sign;

import android.app.Activity;

/**
 * An abstract class defining a Activity object
 * that can be finished by an {@link InactivityTimer InactivityTimer}
 * after an period of inactivity. 
 *
 */

public abstract class BaseSignActivity extends Activity {

	/**
	 * Implementations return the activity itself, as SignActivity does.
	 */
	public abstract BaseSignActivity getSignActivity();
	 
	/**
	 * SignActivity returns null here when no timeout was started, or after onDestroy.
	 */
	public abstract InactivityTimer getInActivityTimer();

}
