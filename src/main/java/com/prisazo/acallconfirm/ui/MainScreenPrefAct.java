/*
 * Shows the settings screen inflated from pref_main_screen and makes the pKeyProducts entry open a
 * web page through an ACTION_VIEW intent.
 */
package com.prisazo.acallconfirm.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.prisazo.acallconfirm.R;

public class MainScreenPrefAct extends PreferenceActivity implements
		Preference.OnPreferenceClickListener {

	private Preference pKeyProducts;

	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref_main_screen);

		pKeyProducts = findPreference("pKeyProducts");
		pKeyProducts.setOnPreferenceClickListener(this);
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		if (preference.getKey().equals("pKeyProducts")) {
			Intent intProd = new Intent(Intent.ACTION_VIEW);
			intProd.setData(Uri.parse("http://www.callapps.example"));
			startActivity(intProd);
		}
		// Returning true marks the click as handled for any preference, including ones with other
		// keys.
		return true;
	}

}
