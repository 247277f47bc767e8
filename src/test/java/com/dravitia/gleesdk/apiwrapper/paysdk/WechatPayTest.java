/*
 * Runs WeChat payments through the paywrapper actions and PayWrapper, and checks the reply codes,
 * the onPayResult events and the purchase lines logged by AppLog and Facebook app events. WeChat
 * is not installed on the test machine, so a request fails at once, and results are fed in by
 * calling onResp directly. setUp turns on Facebook debug logging for app events, so those events
 * show up in the log where count and await can find them.
 */
package com.dravitia.gleesdk.apiwrapper.paysdk;

import static com.dravitia.GleeTestHost.await;
import static com.dravitia.GleeTestHost.call;
import static com.dravitia.GleeTestHost.count;
import static com.dravitia.GleeTestHost.events;
import static com.dravitia.GleeTestHost.idle;
import static com.dravitia.GleeTestHost.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dravitia.core.GleeActivity;
import com.dravitia.core.PayErrorCode;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/**
 * The WeChat app is not on these machines, so the WeChat SDK reports it not installed.
 */
@RunWith(RobolectricTestRunner.class)
public class WechatPayTest {
	static final String FB = "FacebookSDK.AppEvents";
	static final String APPLOG = "AppLog";
	/**
	 * A full order: sku gem, price 6.5, count 2 in CNY, along with the WeChat request fields that
	 * the pay action passes on.
	 */
	static final String ORDER = "{\"sku\":\"gem\",\"price\":6.5,\"count\":2,\"currency\":\"CNY\",\"partnerId\":\"1900000109\","
			+ "\"prepayId\":\"wx201410272009395522657a690389285100\",\"packageValue\":\"Sign=WXPay\",\"nonceStr\":\"5K8264ILTKCH16CQ2502SI8ZNMTM67VS\","
			+ "\"timestamp\":\"1412000000\",\"paySign\":\"C380BEC2BFD727A4B6845133519F3AD6\"}";

	ActivityController<GleeActivity> activity;

	@Before
	public void setUp() {
		FacebookSdk.setIsDebugEnabled(true);
		FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
		WechatPay.INSTANCE.setEnabled(true);
		activity = start();
	}

	/**
	 * Collects the isSuccess flag of every onPayResult event in the order they were sent, so a
	 * test can compare the full sequence of results.
	 */
	static List<Boolean> results() {
		List<Boolean> results = new ArrayList<>();
		for (JSONObject event : events("paywrapper:onPayResult")) {
			results.add(event.getJSONObject("params").getBooleanValue("isSuccess"));
		}
		return results;
	}

	@Test
	public void requestPay() throws Exception {
		JSONObject reply = JSON.parseObject(call("paywrapper:requestPay", ORDER));
		// The code is compared with the enum's ordinal, so reordering PayErrorCode would change
		// the number the script receives.
		assertEquals(PayErrorCode.DEPENDENCE_APP_NOT_INSTALLED.ordinal(), reply.getIntValue("code"));
		assertEquals(666667, reply.getJSONObject("data").getIntValue("responseCode"));
		assertEquals("请先登录微信客户端~", ShadowToast.getTextOfLatestToast());
		assertEquals("wx0123456789abcdef", WechatPay.INSTANCE.getMAppId());
		// Logged on a thread of its own.
		assertTrue(await(FB, "\"_eventName\":\"fb_mobile_initiated_checkout\""));
		assertEquals(1, count(FB, "\"_eventName\":\"fb_mobile_initiated_checkout\""));

		assertEquals("{}", call("paywrapper:consumePurchase", "{}"));
		assertEquals("{}", call("paywrapper:queryItemInfo", "{}"));
	}

	@Test
	public void payThroughPayWrapper() {
		PayWrapper.INSTANCE.pay("WechatPay", JSON.parseObject(ORDER));
		idle();
		assertEquals(List.of(false), results());
		// The logged purchase shows gem twice, a count of 2, CNY and false; the price of 6.5 comes
		// out as 6 in the last argument.
		assertEquals(1, count(APPLOG, "d.b.a(wechatpay, gem, gem, 2, unknown, CNY, false, 6)"));
		assertEquals(1, count(FB, "\"_eventName\":\"fb_mobile_purchase\""));
	}

	@Test
	public void resultLogsOnePurchase() {
		call("paywrapper:requestPay", ORDER);
		// Two success results each send a true result, yet the purchase is logged only once.
		WechatPay.INSTANCE.onResp(0, "");
		WechatPay.INSTANCE.onResp(0, "");
		idle();
		assertEquals(List.of(true, true), results());
		assertEquals(1, count(APPLOG, "d.b.a(wechatpay, gem, gem, 2, unknown, CNY, true, 6)"));
	}

	@Test
	public void missingFieldsReadAsEmptyOrZero() {
		// An empty order still returns code 1, and the later success logs empty strings and zeros
		// for the missing fields.
		assertEquals(1, JSON.parseObject(call("paywrapper:requestPay", "{}")).getIntValue("code"));
		WechatPay.INSTANCE.onResp(0, "");
		assertEquals(1, count(APPLOG, "d.b.a(wechatpay, , , 0, unknown, , true, 0)"));
	}

	@Test
	public void failedResultShowsDialogInDebugBuildOnly() {
		WechatPay.INSTANCE.onResp(-2, "");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Setting the debuggable flag turns on the dialog for the second failure; both failures
		// still report false.
		activity.get().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		WechatPay.INSTANCE.onResp(-2, "");
		idle();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(List.of(false, false), results());
	}

	@Test
	public void resumeWithPayPendingReportsResultUnknown() {
		List<JSONObject> replies = new ArrayList<>();
		// The callback unsets itself on its first call, so the second resume finds none and the
		// list must hold exactly one reply.
		WechatPay.INSTANCE.setMPayStartCallback((response, isSuccess) -> {
			WechatPay.INSTANCE.setMPayStartCallback(null);
			replies.add(response);
			return Unit.INSTANCE;
		});
		activity.pause().resume();
		activity.pause().resume();
		assertEquals(1, replies.size());
		assertEquals(PayErrorCode.PAY_RESULT_UNKNOWN.ordinal(), replies.get(0).getIntValue("code"));
		assertEquals(666669, replies.get(0).getJSONObject("data").getIntValue("responseCode"));
	}
}
