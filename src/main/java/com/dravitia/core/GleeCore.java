/*
 * init runs on each GleeActivity creation. It stores the activity, marks whether this is the
 * install's first launch, starts the Facebook and AppsFlyer SDKs, configures StatsReporter from
 * manifest meta-data and registers the bridge actions. The static getters read through the one
 * shared instance, so each getter that touches mAct, the preferences or the Facebook logger needs
 * init to have run first. The install time and a generated game device id are kept in the app's
 * private preferences.
 */
package com.dravitia.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.dravitia.gleesdk.AppsFlyerSDK;
import com.dravitia.gleesdk.apiwrapper.bridgeapi.BridgeAPI;
import com.dravitia.gleesdk.apiwrapper.gdtadvert.GdtModules;
import com.dravitia.gleesdk.apiwrapper.multiadverts.MultiAdvert;
import com.dravitia.gleesdk.apiwrapper.paysdk.WechatPay;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.util.Locale;
import java.util.UUID;

/**
 * Sets the SDK up when GleeActivity starts, and tells the device and install apart for the logs.
 */
public class GleeCore {

	private static final String TAG = "GleeCore";
	private static final String PREFS = "GleeCore";

	private static GleeCore sInstance;

	/**
	 * Set again by every init, so it holds the latest GleeActivity created.
	 */
	public GleeActivity mAct;
	private AppEventsLogger mFbLogger;
	private long mInstallTime;
	private boolean mNewInstall;

	public static GleeCore getInstance() {
		if (sInstance == null) {
			sInstance = new GleeCore();
		}
		return sInstance;
	}

	public static void init(GleeActivity activity) {
		GleeCore core = getInstance();
		// Must be set before prefs() below, which reaches the preferences through mAct.
		core.mAct = activity;

		// The first launch of an install stores its time; a later launch reads it back.
		SharedPreferences prefs = prefs();
		// mNewInstall is true only on the launch that writes the key; the activation below and
		// isNewInstall follow it.
		core.mNewInstall = !prefs.contains("installTime");
		if (core.mNewInstall) {
			prefs.edit().putLong("installTime", System.currentTimeMillis()).apply();
		}
		core.mInstallTime = prefs.getLong("installTime", 0);

		FacebookSdk.sdkInitialize(activity.getApplicationContext());
		core.mFbLogger = AppEventsLogger.newLogger(activity);

		AppsFlyerLib.getInstance().init(BridgeAPI.INSTANCE.getMetaValue("APPSFLYER_DEV_KEY"), null, activity.getApplicationContext());
		AppsFlyerLib.getInstance().startTracking(activity.getApplication());

		// Configured before commitActivation so the activation can use GLEE_ACTIVATION_URL.
		// GLEE_LOG_TEST goes through parseBoolean, so a missing value gives false.
		StatsReporter.init(BridgeAPI.INSTANCE.getMetaValue("GLEE_LOG_URL"), BridgeAPI.INSTANCE.getMetaValue("GLEE_APP_ID"),
				Boolean.parseBoolean(BridgeAPI.INSTANCE.getMetaValue("GLEE_LOG_TEST")), BridgeAPI.INSTANCE.getMetaValue("GLEE_ACTIVATION_URL"));
		if (core.mNewInstall) {
			StatsReporter.commitActivation();
		}

		AppsFlyerSDK.init();
		MultiAdvert.INSTANCE.init();
		GdtModules.INSTANCE.registerActions();
		// WeChat Pay actions are registered only when WechatPay was enabled before the activity
		// was created.
		if (WechatPay.INSTANCE.getEnabled()) {
			WechatPay.INSTANCE.registerActions();
		}
	}

	/**
	 * Uses the latest activity; before init, mAct is null and this throws NullPointerException.
	 */
	private static SharedPreferences prefs() {
		return getInstance().mAct.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * These need init first, which creates mFbLogger.
	 */
	public void fbLoggerEvent(String eventName) {
		mFbLogger.logEvent(eventName);
	}

	public void fbLoggerEvent(String eventName, Bundle params) {
		mFbLogger.logEvent(eventName, params);
	}

	public void fbLoggerEvent(String eventName, double valueToSum, Bundle params) {
		mFbLogger.logEvent(eventName, valueToSum, params);
	}

	public static long getInstallTime() {
		return getInstance().mInstallTime;
	}

	public static boolean isNewInstall() {
		return getInstance().mNewInstall;
	}

	public static String getBrand() {
		return Build.BRAND;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getDeviceId() {
		return Settings.Secure.getString(getInstance().mAct.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Made once per install and kept, so the logs can tell a device apart where ANDROID_ID is missing.
	 */
	public static String getGameDeviceId() {
		SharedPreferences prefs = prefs();
		String id = prefs.getString("gameDeviceId", null);
		if (id == null) {
			// A random UUID, written on the first call and read back on each later call while the
			// preferences last.
			id = UUID.randomUUID().toString();
			prefs.edit().putString("gameDeviceId", id).apply();
		}
		return id;
	}

	public static String getVersionName() {
		PackageInfo info = getPackageInfo();
		// A package that cannot be found gives an empty name here and code 0 below, not an
		// exception.
		return info == null ? "" : info.versionName;
	}

	public static int getVersionCode() {
		PackageInfo info = getPackageInfo();
		return info == null ? 0 : info.versionCode;
	}

	private static PackageInfo getPackageInfo() {
		try {
			return getInstance().mAct.getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static String getCountry() {
		return Locale.getDefault().getCountry();
	}

	/**
	 * Empty where the phone refuses it (no READ_PHONE_STATE, or a system that no longer gives it).
	 */
	public static String getIMEI() {
		try {
			TelephonyManager tm = (TelephonyManager) getInstance().mAct.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			Log.w(TAG, "no IMEI: " + e);
			return "";
		}
	}

	public static String getPackageName() {
		return getInstance().mAct.getPackageName();
	}

	public static String getChannel() {
		return BridgeAPI.INSTANCE.getMetaValue("GLEE_CHANNEL");
	}

	public static String getPackageTag() {
		return BridgeAPI.INSTANCE.getMetaValue("GLEE_PACKAGE_TAG");
	}

	/**
	 * In minutes; 0 when the manifest gives none.
	 */
	public static float getOnlineLoopTime() {
		String value = BridgeAPI.INSTANCE.getMetaValue("GLEE_ONLINE_LOOP_TIME");
		// Text that is not a number makes parseFloat throw; for example "8" gives 8.0 minutes.
		return value == null ? 0 : Float.parseFloat(value);
	}
}
