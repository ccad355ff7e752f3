/*
 * Gives the service clients a shared connectivity check, delegating to Common.isConnect; the
 * constructor's context is not stored.
 */
package com.fenrivel.inspector.services;

import android.content.Context;

import com.fenrivel.inspector.util.Common;

/**
 * Base of the web service clients. Each call takes the context it runs with, so the one given here
 * is not kept.
 */
public class BaseService {

	public BaseService(Context context) {
	}

	public static boolean isConnect(Context context) {
		return Common.isConnect(context);
	}
}
