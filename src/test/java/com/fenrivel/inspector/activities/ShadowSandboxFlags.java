/*
 * Makes the SDK-sandbox flag read false so LocalActivityManager can start group children in
 * Robolectric on SDK 35.
 */
package com.fenrivel.inspector.activities;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Turns off the SDK-sandbox check that stops LocalActivityManager from starting group children
 * under Robolectric on SDK 35.
 */
@Implements(className = "com.android.sdksandbox.flags.Flags", isInAndroidSdk = false)
public class ShadowSandboxFlags {

	@Implementation
	protected static boolean sandboxActivitySdkBasedContext() {
		// Always false, so the sandbox branch of the check is never taken.
		return false;
	}
}
