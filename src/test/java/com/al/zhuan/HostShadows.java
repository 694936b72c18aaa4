package com.al.zhuan;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host configuration, not app code: Robolectric's own shadows of TabHost, TabActivity and
 * ActivityGroup fake the tabs, so no tab's activity would ever start, and its Activity shadow
 * fakes the parent and the focused view. These let the real Android classes run, as they do on a
 * phone (registered in robolectric.properties).
 */
public class HostShadows {

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** getParent() falls back to the parent that Android itself recorded. */
	@Implements(Activity.class)
	public static class ChildActivity extends ShadowActivity {
		@RealObject
		Activity self;

		@Implementation
		@Override
		public Activity getParent() {
			Activity parent = super.getParent();
			return parent != null ? parent : ReflectionHelpers.getField(self, "mParent");
		}

		/** The view that has focus in the window, as on a phone. */
		@Implementation
		@Override
		protected View getCurrentFocus() {
			return self.getWindow().getCurrentFocus();
		}
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ChildActivity {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ChildActivity {
	}

	/** On SDK 35 the launch of a tab's activity asks this, which Robolectric leaves unset. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		public static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
