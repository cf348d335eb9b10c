package host;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowSearchManager;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host configuration for Robolectric: shadows that implement nothing, so the framework's own
 * TabActivity, TabHost and LocalActivityManager create and switch the tabs' child activities; and a
 * search service that finds the searchable activity from the manifest, as Android does.
 */
public final class Host {

	@Implements(TabActivity.class)
	public static class TabActivityShadow extends ShadowActivityGroup {
		@RealObject TabActivity real;

		@Implementation
		@Override
		protected Activity getCurrentActivity() {
			return real.getLocalActivityManager().getCurrentActivity();
		}
	}

	@Implements(TabHost.class)
	public static class TabHostShadow extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class TabSpecShadow {
	}

	@Implements(value = android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
	public static class SandboxAuthorityShadow {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	/** The search service: the application's default_searchable meta-data names the searchable activity. */
	@Implements(SearchManager.class)
	public static class SearchManagerShadow extends ShadowSearchManager {
		@Implementation
		protected SearchableInfo getSearchableInfo(ComponentName c) {
			Context app = RuntimeEnvironment.getApplication();
			PackageManager pm = app.getPackageManager();
			try {
				String name = pm.getApplicationInfo(c.getPackageName(), PackageManager.GET_META_DATA).metaData
						.getString("android.app.default_searchable");
				return SearchableInfo.getActivityMetaData(app, pm.getActivityInfo(
						new ComponentName(c.getPackageName(), c.getPackageName() + name), PackageManager.GET_META_DATA), 0);
			} catch (PackageManager.NameNotFoundException e) {
				return null;
			}
		}
	}
}
