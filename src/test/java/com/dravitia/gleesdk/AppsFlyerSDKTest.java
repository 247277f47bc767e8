/*
 * Calls the AppsFlyerSDK bridge actions as the script does and checks where each event lands. The
 * sinks are Facebook app-event logs, AppLog lines, the LogHandler given to setFabricLogger, and
 * AppsFlyer's log, which is awaited because it is written from another thread. setUp turns on the
 * SDKs' debug logging so that the log holds what they send. Other tests cover setup and the
 * session lifecycle, the GLEE_LOG_TEST switch that silences every action, and malformed messages.
 */
package com.dravitia.gleesdk;

import static com.dravitia.GleeTestHost.await;
import static com.dravitia.GleeTestHost.call;
import static com.dravitia.GleeTestHost.count;
import static com.dravitia.GleeTestHost.setMeta;
import static com.dravitia.GleeTestHost.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerLib;
import com.dravitia.core.GleeActivity;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppsFlyerSDKTest {
	static final String FB = "FacebookSDK.AppEvents";
	static final String AF = "AppsFlyer_5.4.3";
	static final String APPLOG = "AppLog";

	/**
	 * JUnit makes a new instance for each test, so each test starts with an empty list.
	 */
	final List<String> handled = new ArrayList<>();

	@Before
	public void setUp() {
		AppsFlyerLib.getInstance().setDebugLog(true);
		FacebookSdk.setIsDebugEnabled(true);
		FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
		// Records each event as given and each login as "type userId".
		AppsFlyerSDK.setFabricLogger(new LogHandler() {
			@Override
			public void logEvent(String event) {
				handled.add(event);
			}

			@Override
			public void logLogin(String loginType, String userId) {
				handled.add(loginType + " " + userId);
			}
		});
	}

	@Test
	public void customEvent() throws Exception {
		start();
		// String params reach Facebook and AppLog unchanged, once each.
		call("AppsFlyerSDK:logCustomEvent", "{\"key\":\"level_up\",\"params\":{\"level\":\"3\"}}");

		assertEquals(1, count(FB, "\"_eventName\":\"level_up\""));
		assertEquals(1, count(FB, "\"level\":\"3\""));
		assertEquals(1, count(APPLOG, "d.a_2.a(level_up, {\"level\":\"3\"})"));
		assertTrue(handled.get(0).contains("level_up"));
		assertTrue(await(AF, "sendTrackingWithEvent: level_up"));

		// Numbers and booleans go on as their text.
		call("AppsFlyerSDK:logCustomEvent", "{\"key\":\"boss\",\"params\":{\"stage\":2,\"hard\":true}}");
		assertEquals(1, count(FB, "\"stage\":\"2\""));
		assertEquals(1, count(FB, "\"hard\":\"true\""));
		assertTrue(handled.get(1).contains("boss"));
	}

	@Test
	public void login() throws Exception {
		start();
		call("AppsFlyerSDK:logLogin", "{\"type\":\"guest\",\"userId\":\"u1\"}");

		assertEquals(1, count(FB, "\"_eventName\":\"fb_mobile_login\""));
		assertEquals(1, count(APPLOG, "d.b.a(guest, true)"));
		assertEquals(List.of("guest u1"), handled);
		assertTrue(await(AF, "sendTrackingWithEvent: af_login"));
	}

	@Test
	public void register() throws Exception {
		start();
		call("AppsFlyerSDK:logRegister", "{\"type\":\"phone\"}");

		assertEquals(1, count(FB, "\"fb_registration_method\":\"phone\""));
		assertTrue(await(AF, "sendTrackingWithEvent: af_complete_registration"));
	}

	@Test
	public void requestPay() throws Exception {
		start();
		call("AppsFlyerSDK:logRequestPay", "{\"id\":\"gem\",\"price\":6.5,\"count\":2,\"currency\":\"USD\"}");

		assertEquals(1, count(FB, "\"_eventName\":\"fb_mobile_initiated_checkout\""));
		// _valueToSum is the price 6.5 as sent, not price times count.
		assertEquals(1, count(FB, "\"_valueToSum\":6.5"));
		assertTrue(await(AF, "sendTrackingWithEvent: af_initiated_checkout"));
	}

	@Test
	public void purchased() throws Exception {
		start();
		call("AppsFlyerSDK:logPurchased", "{\"id\":\"gem\",\"revenue\":6.99,\"price\":6.99,\"count\":2,\"currency\":\"USD\"}");

		assertEquals(1, count(FB, "\"_eventName\":\"fb_mobile_purchase\""));
		assertEquals(1, count(APPLOG, "d.b.a(unkown, gem, gem, 2, unknown, USD, false, 6)"));
		assertTrue(await(AF, "sendTrackingWithEvent: af_purchase"));
	}

	@Test
	public void setupOnceAndSessionLifecycle() {
		// Clearing the static flag lets this start run the one-time init; the second start below
		// then skips it.
		AppsFlyerSDK.isToutiaoInitOnce = false;
		ActivityController<GleeActivity> activity = start();
		assertEquals(1, count(APPLOG, "b.a(e.a(glee_demo).b(official).a(164000))"));
		assertEquals(1, count("OpenInstall", "OpenInstall.b()"));
		// Start also asks for READ_PHONE_STATE, which GleeCore.getIMEI relies on.
		assertEquals("android.permission.READ_PHONE_STATE",
				org.robolectric.Shadows.shadowOf(activity.get()).getLastRequestedPermission().requestedPermissions[0]);

		// Cleared so that the pause, resume and destroy lines are each counted from zero.
		ShadowLog.clear();
		activity.pause();
		assertEquals(1, count(APPLOG, "b.b(context)"));
		activity.resume();
		assertEquals(1, count(APPLOG, "b.a(context)"));
		activity.pause().stop().destroy();
		assertEquals(1, count(APPLOG, "b.a()"));

		start();
		// The flag is still set from the first start, so the init line is not logged again.
		assertEquals(0, count(APPLOG, "b.a(e.a("));
	}

	@Test
	public void logTestTurnsEveryActionOff() {
		AppsFlyerSDK.isToutiaoInitOnce = false;
		// GleeCore.init passes this to StatsReporter, so it must be set before start.
		setMeta("GLEE_LOG_TEST", "true");
		start();
		assertEquals(1, count(APPLOG, "TestPayAppLog"));
		ShadowLog.clear();

		call("AppsFlyerSDK:logCustomEvent", "{\"key\":\"level_up\"}");
		call("AppsFlyerSDK:logLogin", "{\"type\":\"guest\"}");
		call("AppsFlyerSDK:logRegister", "{\"type\":\"phone\"}");
		// Even empty messages pass here, because with the switch on the actions send nothing to
		// Facebook, AppLog or the handler.
		call("AppsFlyerSDK:logRequestPay", "{}");
		call("AppsFlyerSDK:logPurchased", "{}");

		assertEquals(0, ShadowLog.getLogsForTag(FB).size());
		assertEquals(0, count(APPLOG, "d."));
		assertEquals(List.of(), handled);
	}

	@Test
	public void customEventWithoutParams() throws Exception {
		start();
		// Empty params still reach every sink, as an empty map.
		call("AppsFlyerSDK:logCustomEvent", "{\"key\":\"tap\",\"params\":{}}");

		assertEquals(1, count(FB, "\"_eventName\":\"tap\""));
		assertEquals(1, count(APPLOG, "d.a_2.a(tap, {})"));
		assertTrue(await(AF, "sendTrackingWithEvent: tap"));
	}

	@Test
	public void malformedMessages() {
		start();
		// Bad JSON here reaches no handler and is not thrown back to the caller.
		call("AppsFlyerSDK:logCustomEvent", "{oops");
		assertEquals(List.of(), handled);

		// The other actions let the failure through: logLogin on bad JSON, and logRequestPay as a
		// NullPointerException on a message without price.
		assertThrows(Exception.class, () -> call("AppsFlyerSDK:logLogin", "{oops"));
		assertThrows(NullPointerException.class, () -> call("AppsFlyerSDK:logRequestPay", "{\"id\":\"gem\"}"));
	}
}
