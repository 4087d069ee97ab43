/*
 * Robolectric shadow for a hidden class, named by string because it lies outside the Android SDK;
 * answering false for every intent keeps tab starts off the SDK-sandbox path.
 */
package com.dalravia.slk.SmartPark.shadows;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Tab activities are started through LocalActivityManager, which asks this SDK-sandbox check. */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class SdkSandboxActivityAuthorityShadow {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
