/*
 * Creates one shared BusinessService on the first call; later calls return that instance and
 * ignore their own context.
 */
package com.fenrivel.inspector.services;

import android.content.Context;

public class ServiceManager {
	private static BusinessService mService;

	/**
	 * Get the Business service
	 * @return
	 */
	public static BusinessService getService(Context context) {
		if (mService == null) {
			mService = new BusinessService(context);
		}
		return mService;
	}
}
