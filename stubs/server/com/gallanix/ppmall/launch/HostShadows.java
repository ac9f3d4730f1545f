package com.gallanix.ppmall.launch;

import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host set-up, not app code: shadows that let Android's own TabHost and LocalActivityManager run
 * under Robolectric, so each tab's activity is started and its page shows as on a device.
 * Robolectric's built-in TabHost shadow only records the specs. Listed in robolectric.properties,
 * so the start and every test use them.
 */
public class HostShadows {

	/** Lets the real TabHost run in place of Robolectric's recording shadow. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	/** Lets the real TabSpec run. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** SDK 35 asks about SDK-sandbox activities on each launch; Robolectric has no such sandbox. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
			isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
