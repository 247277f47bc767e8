/*
 * Forwards game analytics events to several tracking SDKs. init registers bridge actions on
 * GleeBridge under AppsFlyerSDK: names, and each handler parses its JSON message with fastjson and
 * calls the matching log method. That method reports to AppsFlyer, to GleeCore's fbLoggerEvent
 * methods using Facebook AppEventsConstants names, and for custom, login and purchase events to
 * com.ss.android.common classes. init then calls initLogSDK, which sets up those classes once and
 * asks for the phone-state permission. Whenever StatsReporter.logTest is set, every bridge handler
 * and log method returns without reporting.
 */
package com.dravitia.gleesdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsConstants;
import com.fm.openinstall.OpenInstall;
import com.dravitia.core.GleeCore;
import com.dravitia.core.StatsReporter;
import com.dravitia.gleesdk.apiwrapper.bridgeapi.BridgeAPI;
import com.ss.android.common.applog.b;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.GleeBridge;
import org.cocos2dx.lib.GleeBridgeAction;
import org.cocos2dx.lib.GleeBridgeCallback;
import org.json.JSONException;

public class AppsFlyerSDK {

	/**
	 * Set by initLogSDK before any of its setup. logOnResume checks it, so resumes before
	 * initLogSDK make no calls.
	 */
	protected static boolean isToutiaoInitOnce = false;

	/**
	 * Optional extra sink: when it is non-null, the custom-event and login handlers also pass
	 * their data to it.
	 */
	public static LogHandler mFabicLogger;

	public static void setFabricLogger(LogHandler handler) {
		mFabicLogger = handler;
	}

	/**
	 * Constant true, so initLogSDK always attempts the OpenInstall call at its end.
	 */
	public static final boolean supportToutiaoAdvert = true;

	public static void init() {
		// Each handler gets the raw message string, and none of them uses the callback argument.
		GleeBridge.registerAction("AppsFlyerSDK:logCustomEvent", new GleeBridgeAction() {
			@Override
			public void logic(String message, GleeBridgeCallback callback) {

				if(StatsReporter.logTest){
					return;
				}

				// Only this handler catches exceptions. A malformed message here is printed and
				// dropped, while in the other handlers the exception leaves logic.
				try {
					JSONObject jo = JSON.parseObject(message);
					// When "params" is present it is parsed again as a String to String HashMap;
					// numbers and booleans there become their text.
					logCustomEvent(jo.getString("key"), jo.containsKey("params") ? JSONObject.parseObject(jo.get("params").toString(), new TypeReference<HashMap<String, String>>(){}) : new HashMap<String, String>());
					// The logger gets the whole parsed message serialized again, not the converted
					// params.
					if (mFabicLogger != null) {
						mFabicLogger.logEvent(jo.toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		GleeBridge.registerAction("AppsFlyerSDK:logLogin", new GleeBridgeAction() {
			@Override
			public void logic(String message, GleeBridgeCallback callback) {

				if(StatsReporter.logTest){
					return;
				}

				// logLogin gets only the type; userId goes to the fabric logger alone.
				JSONObject jo = JSON.parseObject(message);
				logLogin(jo.getString("type"));
				if (mFabicLogger != null) {
					String loginType = jo.getString("type");
					String userId = jo.getString("userId");
					mFabicLogger.logLogin(loginType, userId);
				}
			}
		});

		GleeBridge.registerAction("AppsFlyerSDK:logRegister", new GleeBridgeAction() {
			@Override
			public void logic(String message, GleeBridgeCallback callback) {

				if(StatsReporter.logTest){
					return;
				}

				JSONObject jo = JSON.parseObject(message);
				logRegister(jo.getString("type"));
			}
		});

		GleeBridge.registerAction("AppsFlyerSDK:logRequestPay", new GleeBridgeAction() {
			@Override
			public void logic(String message, GleeBridgeCallback callback) {

				if(StatsReporter.logTest){
					return;
				}

				JSONObject jo = JSON.parseObject(message);
				// getDouble and getInteger return boxed values that are unboxed into primitive
				// parameters, so a missing price or count throws here.
				logRequestPay(jo.getString("id"), jo.getDouble("price"), jo.getInteger("count"), jo.getString("currency"));
			}
		});

		GleeBridge.registerAction("AppsFlyerSDK:logPurchased", new GleeBridgeAction() {
			@Override
			public void logic(String message, GleeBridgeCallback callback) {

				if(StatsReporter.logTest){
					return;
				}

				JSONObject jo = JSON.parseObject(message);
				// revenue and price come from the message, while contentType and isCNY are fixed
				// to "unkown" and false.
				logPurchased(jo.getString("id"), jo.getDouble("revenue"), jo.getDouble("price"), jo.getInteger("count"), jo.getString("currency"), "unkown", false);
			}
		});

		initLogSDK();
	}

	/**
	 * The flag is set before any setup call, so a second call returns even if the first one threw
	 * partway through.
	 */
	public static void initLogSDK() {
		if (isToutiaoInitOnce) {
			return;
		}
		isToutiaoInitOnce = true;

		Activity activity = Cocos2dxHelper.getActivity();
		{
			// Configured from two manifest meta values read through BridgeAPI,
			// TOUTIAO_ADVERT_STATIC_APPNAME as a string and TOUTIAO_ADVERT_STATIC_APPID as an int,
			// plus GleeCore's channel.
			b.a(com.ss.android.common.applog.e.a(activity)
					.a(BridgeAPI.INSTANCE.getMetaValue("TOUTIAO_ADVERT_STATIC_APPNAME"))
					.b(GleeCore.getChannel())
					.a(BridgeAPI.INSTANCE.getMetaValueAsInt("TOUTIAO_ADVERT_STATIC_APPID"))
					.a());

			// READ_PHONE_STATE is requested with request code 1 only when it is not granted yet.
			// The request is asynchronous, so the log line below shows the status from before the
			// user answers.
			int hasPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);
			if (hasPermission != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(
						activity,
						new String[]{
								Manifest.permission.READ_PHONE_STATE
						},
						1);
			}

			Log.i("AppLog", "permission grant READ_PHONE_STATE:" + ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) + " " + PackageManager.PERMISSION_GRANTED);
		}

		b.d(activity);
		b.a(activity);
		com.ss.android.common.d.b.b("mobile", true);
		com.ss.android.common.d.b.a("mobile", true);
		b.a(GleeCore.getGameDeviceId());
		
		b.c(activity);

		if (StatsReporter.logTest) {
			// 测试订单
			com.ss.android.common.d.b.a("TestPayAppLog", "钻石", activity.getApplicationInfo().packageName, 1, "wechatPay", "RMB", true, 2);
		}

		Log.i("AppLog", "toutiao applog server-deviceId: " + b.b());

		b.b(activity);
		
		//openinstall逻辑
		if(supportToutiaoAdvert)
		{
			// A failure here is logged and does not propagate out of initLogSDK or init.
			try
			{
				OpenInstall.b();
			}
			catch(Exception e)
			{
				Log.e("OpenInstall", "OpenInstall.reportRegister() failed", e);
			}
		}
		
	}

	public static void logOnResume(Context context) {
		if (isToutiaoInitOnce) {
			b.a(context);
			Log.i("AppLog", "toutiao applog server-deviceId: " + b.b());
		}
	}

	public static void logOnPause() {
		b.b(Cocos2dxHelper.getActivity());
	}

	public static void logOnQuit() {
		b.a();
	}

	/**
	 * Reports one event to three sinks in turn, and a null or empty map takes the short path with
	 * no parameters. For example, ("level_up", {level: "5"}) puts level=5 into a Bundle for
	 * fbLoggerEvent, a Map for AppsFlyer and an org.json object for com.ss.android.common.d.a_2.a.
	 */
	public static void logCustomEvent(String eventName, HashMap<String, String> params) {
		if (StatsReporter.logTest) {
			return;
		}

		if (params == null || params.isEmpty()) {

			GleeCore.getInstance().fbLoggerEvent(eventName);

			// The short path passes the Activity and a null map, while the parameter path below
			// passes the application context.
			AppsFlyerLib.getInstance().trackEvent(
					Cocos2dxHelper.getActivity(),
					eventName, null);

			{
				org.json.JSONObject jo = new org.json.JSONObject();
				com.ss.android.common.d.a_2.a(eventName, jo);
			}
			return;
		}

		Bundle paraBundle = new Bundle();
		Map<String, Object> eventValue = new HashMap<String, Object>();
		for (HashMap.Entry<String, String> entry : params.entrySet()) {
			paraBundle.putString(entry.getKey(), entry.getValue());
			eventValue.put(entry.getKey(), entry.getValue());
		}

		GleeCore.getInstance().fbLoggerEvent(eventName, paraBundle);

		AppsFlyerLib.getInstance().trackEvent(
				Cocos2dxHelper.getActivity().getApplicationContext(),
				eventName, eventValue);

		{
			org.json.JSONObject jo = new org.json.JSONObject();
			// One try surrounds the whole loop, so a JSONException drops the remaining pairs, but
			// the event is still sent with the pairs added so far.
			try {
				for (HashMap.Entry<String, String> entry : params.entrySet()) {
					jo.put(entry.getKey(), entry.getValue());
				}
			} catch (JSONException e) {
				Log.e("toutiao", "custom log failed", e);
			}
			com.ss.android.common.d.a_2.a(eventName, jo);
		}
	}

	/**
	 * loginType reaches only the com.ss.android.common call. AppsFlyer gets LOGIN with no values,
	 * and fbLoggerEvent gets fb_mobile_login alone.
	 */
	public static void logLogin(String loginType) {

		if(StatsReporter.logTest){
			return;
		}

		HashMap<String, String> eventValue = new HashMap<String, String>();
		eventValue.put("loginType", loginType);

		GleeCore.getInstance().fbLoggerEvent("fb_mobile_login");

		AppsFlyerLib.getInstance().trackEvent(
				Cocos2dxHelper.getActivity(),
				AFInAppEventType.LOGIN, null);

		com.ss.android.common.d.b.a(loginType, true);
	}

	/**
	 * Sends the registration method under each SDK's own parameter key, to AppsFlyer and to
	 * fbLoggerEvent only.
	 */
	public static void logRegister(String registrationMethod) {

		if(StatsReporter.logTest){
			return;
		}

		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put(AFInAppEventParameterName.REGSITRATION_METHOD, registrationMethod);
		AppsFlyerLib.getInstance().trackEvent(
				Cocos2dxHelper.getActivity(),
				AFInAppEventType.COMPLETE_REGISTRATION, eventValue);

		Bundle paraBundle = new Bundle();
		paraBundle.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, registrationMethod);
		GleeCore.getInstance().fbLoggerEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, paraBundle);
	}

	/**
	 * AppsFlyer gets price, id, quantity and currency in one map. For fbLoggerEvent the price is a
	 * separate value argument, and the Bundle carries id, count and currency.
	 */
	public static void logRequestPay(String contentId, double price, int count, String currency) {

		if(StatsReporter.logTest){
			return;
		}

		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put(AFInAppEventParameterName.PRICE, price);
		eventValue.put(AFInAppEventParameterName.CONTENT_ID, contentId);
		eventValue.put(AFInAppEventParameterName.QUANTITY, count);
		eventValue.put(AFInAppEventParameterName.CURRENCY, currency);

		AppsFlyerLib.getInstance().trackEvent(
				Cocos2dxHelper.getActivity(),
				AFInAppEventType.INITIATED_CHECKOUT, eventValue);

		Bundle paraBundle = new Bundle();
		paraBundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
		paraBundle.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, count);
		paraBundle.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);

		GleeCore.getInstance().fbLoggerEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, price, paraBundle);
	}

	/**
	 * revenue goes only to AppsFlyer, while fbLoggerEvent and the com.ss.android.common call both
	 * get price.
	 */
	public static void logPurchased(String contentId, double revenue, double price, int count, String currency, String contentType, Boolean isCNY) {

		if(StatsReporter.logTest){
			return;
		}

		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put(AFInAppEventParameterName.REVENUE, revenue);
		eventValue.put(AFInAppEventParameterName.PRICE, price);
		eventValue.put(AFInAppEventParameterName.QUANTITY, count);
		eventValue.put(AFInAppEventParameterName.CONTENT_ID, contentId);
		eventValue.put(AFInAppEventParameterName.CURRENCY, currency);

		AppsFlyerLib.getInstance().trackEvent(
				Cocos2dxHelper.getActivity(),
				AFInAppEventType.PURCHASE, eventValue);

		Bundle paraBundle = new Bundle();
		paraBundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
		paraBundle.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, count);
		paraBundle.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);

		GleeCore.getInstance().fbLoggerEvent(AppEventsConstants.EVENT_NAME_PURCHASED, price, paraBundle);

		// The int cast truncates the price, so 4.99 becomes 4, and contentId fills two argument
		// slots.
		com.ss.android.common.d.b.a(contentType, contentId, contentId, count, "unknown", currency, isCNY, (int)price);
	}
}
