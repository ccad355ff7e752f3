package com.fenrivel.inspector.services;

import android.content.Context;

import com.fenrivel.inspector.util.Common;

/**
 * Base of the web service clients; keeps the context it was built with.
 */
public class BaseService {
	protected Context mContext;

	public BaseService(Context context) {
		mContext = context;
	}

	public static boolean isConnect(Context context) {
		return Common.isConnect(context);
	}
}
