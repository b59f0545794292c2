/*
 * Declares shadows with no @Implementation methods for ActivityGroup, TabActivity, TabHost and
 * TabSpec. They take the place of Robolectric's built-in shadows, so the framework methods run
 * unchanged. The shadows act only for tests whose Robolectric configuration names them.
 */
package com.beltefen.hafiz;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host setup, not app code: Robolectric's own shadows of the tab classes fake the tab machinery
 * and never create the tabs' activities. These pass-through shadows let the real framework code
 * run, so MainTabActivity's tabs hold real ContentPageActivity, BookmarkActivity and
 * AboutActivity.
 */
public class TabHostShadows {

	@Implements(ActivityGroup.class)
	public static class ActivityGroupShadow extends ShadowActivity {
	}

	@Implements(TabActivity.class)
	public static class TabActivityShadow extends ShadowActivity {
	}

	@Implements(TabHost.class)
	public static class TabHostShadow extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class TabSpecShadow {
	}

	/**
	 * The class is not in the public SDK, so Robolectric finds it by name. Answering false for
	 * every intent means no launched activity is treated as a sandbox activity.
	 */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
			isInAndroidSdk = false)
	public static class SdkSandboxActivityAuthorityShadow {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
