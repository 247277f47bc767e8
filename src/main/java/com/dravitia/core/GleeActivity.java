/*
 * Each lifecycle callback calls the Cocos2dx superclass first and then forwards to the SDK parts.
 * MultiAdvert gets every callback, and AppsFlyerSDK gets resume, pause and destroy.
 * StatsReporter's online timer runs only between onResume and onPause, and GdtModules and
 * WechatPay get resume. onCreate sets the SDK up through GleeCore.init before MultiAdvert sees
 * onCreate.
 */
package com.dravitia.core;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dravitia.gleesdk.AppsFlyerSDK;
import com.dravitia.gleesdk.apiwrapper.gdtadvert.GdtModules;
import com.dravitia.gleesdk.apiwrapper.multiadverts.MultiAdvert;
import com.dravitia.gleesdk.apiwrapper.paysdk.WechatPay;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The activity Android starts: it sets the SDK up and hands its lifecycle on.
 */
public class GleeActivity extends Cocos2dxActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate and before MultiAdvert.onCreate. It calls MultiAdvert.init, so
		// the adverts are set up before their first lifecycle call.
		GleeCore.init(this);
		MultiAdvert.INSTANCE.onCreate();
	}

	@Override
	protected void onStart() {
		super.onStart();
		MultiAdvert.INSTANCE.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MultiAdvert.INSTANCE.onResume();
		AppsFlyerSDK.logOnResume(this);
		StatsReporter.startOnlineTimer();
		GdtModules.INSTANCE.onResume();
		WechatPay.INSTANCE.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MultiAdvert.INSTANCE.onPause();
		AppsFlyerSDK.logOnPause();
		// Stopping the timer here keeps paused time out of the online count.
		StatsReporter.stopOnlineTimer();
	}

	@Override
	protected void onStop() {
		super.onStop();
		MultiAdvert.INSTANCE.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MultiAdvert.INSTANCE.onDestroy();
		AppsFlyerSDK.logOnQuit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		MultiAdvert.INSTANCE.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		MultiAdvert.INSTANCE.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Runs on the UI thread; an exception is logged instead of ending the app.
	 */
	public void runOnUiThreadSafe(final Runnable runnable) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// Only Exception is caught; an Error thrown by the runnable still propagates.
					runnable.run();
				} catch (Exception e) {
					Log.e("GleeActivity", "runOnUiThreadSafe", e);
				}
			}
		});
	}
}
