package com.prisazo.acallconfirm.ui;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;

public class ACallConfirmApplication extends Application{

	/**
	 * Set in onCreate, so getInstance returns null until the application object is created.
	 */
	private static ACallConfirmApplication app;
	private SharedPreferences prefs;

	private String appVersionName = "VERSION_NAME";
	private int appVersionInt = -1;
	/**
	 * One-shot pass: MainAct sets it before placing a confirmed call, and CallReceiver clears it
	 * when that call goes out.
	 */
	private boolean allowCall = false;

	/**
	 * Return the current ACC status enabled or disabled.
	 * @return The current ACC status
	 */
	public boolean isEnableACC() {
		return prefs.getBoolean("pKeyActivateACC", false);
	}

	public boolean isAllowCall() {
		return allowCall;
	}

	public void setAllowCall(boolean allowCall) {
		this.allowCall = allowCall;
	}

	public static ACallConfirmApplication getInstance() {
		return app;
	}

	public int getTimeToClose() {
		// The timeout is stored as a string, and a non-numeric value makes parseInt throw.
		return Integer.parseInt(prefs.getString("pkeyTimeout", "5"));
	}

	/**
	 * Getter method for app version name
	 * @return The version name of the application as string
	 */
	public String getAppVersionName() {
		return appVersionName;
	}

	/**
	 * Getter method for app version integer
	 * @return The version code of the application as integer
	 */
	public int getAppVersionInt() {
		return appVersionInt;
	}

	private void setAppVersion() {
		// If the lookup fails, the defaults "VERSION_NAME" and -1 stay.
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			appVersionName = pinfo.versionName;
			appVersionInt = pinfo.versionCode;
		} catch (Exception e) {}
	}

	@Override
	public void onCreate() {
		super.onCreate();

		app = this;

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		setAppVersion();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

}
