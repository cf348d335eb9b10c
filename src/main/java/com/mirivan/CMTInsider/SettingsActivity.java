package com.mirivan.CMTInsider;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.flurry.android.FlurryAgent;

/**
 * Settings screen built from the preferences XML. The "terms" entry opens the terms page through
 * ACTION_VIEW.
 */
public class SettingsActivity extends PreferenceActivity {

	private static final String URL_TERMS = "http://m.insider.example/terms.rbml";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FlurryAgent.onEvent("settings");
		// Load the preferences from an XML resource
		addPreferencesFromResource(R.xml.preferences);

		// The preferences XML must contain a "terms" key; otherwise this is null and the next line
		// throws.
		Preference prefScreen = this.findPreference("terms");
		prefScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {
				FlurryAgent.onEvent("click CMT Terms and Conditions");
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_TERMS));
				startActivity(i);
				// Returning true marks the click as handled.
				return true;
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
	}
}
