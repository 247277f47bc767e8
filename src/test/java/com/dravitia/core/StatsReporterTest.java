/*
 * Drives StatsReporter through real GleeActivity starts against a local MockWebServer. Its address
 * is written into both URL meta-data keys before each start, and requests are told apart by path
 * and read with next. The tests cover the activation body and its once-only rule, the retry after
 * a failed activation, event bodies, and how the online timer reports and sets its intervals from
 * GLEE_ONLINE_LOOP_TIME.
 */
package com.dravitia.core;

import static com.dravitia.GleeTestHost.count;
import static com.dravitia.GleeTestHost.idleFor;
import static com.dravitia.GleeTestHost.setMeta;
import static com.dravitia.GleeTestHost.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.provider.Settings;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class StatsReporterTest {
	MockWebServer collector = new MockWebServer();

	@Before
	public void setUp() throws Exception {
		// The online timer outlives a test; it stays quiet unless a test sets its intervals.
		StatsReporter.reportInterval = StatsReporter.maxReportInterval = 3600;
		// Cleared so seconds counted in an earlier test don't show up in a reported
		// eventLongValue.
		StatsReporter.onlineSecondsSinceReport = 0;
		collector.start();
		// Must precede start(), since GleeCore.init reads the URLs from meta-data then.
		pointAt(collector);
	}

	@After
	public void tearDown() throws Exception {
		// Stops the timer that start() began through onResume, since most tests never pause the
		// activity.
		StatsReporter.stopOnlineTimer();
		collector.shutdown();
	}

	static void pointAt(MockWebServer server) {
		setMeta("GLEE_LOG_URL", server.url("/").toString());
		setMeta("GLEE_ACTIVATION_URL", server.url("/").toString());
	}

	/** The body of the next request to this path; others are passed over. */
	JSONObject next(String path) throws InterruptedException {
		// Each wait lasts up to 10 s. On timeout this returns null, and the caller's next read
		// fails the test.
		for (RecordedRequest request; (request = collector.takeRequest(10, TimeUnit.SECONDS)) != null; ) {
			if (request.getPath().equals(path)) {
				return JSON.parseObject(request.getBody().readUtf8());
			}
		}
		return null;
	}

	@Test
	public void firstLaunchPostsActivationOnce() throws Exception {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "android-1");
		start();
		JSONObject body = next("/user/activation");
		assertEquals("glee-demo", body.getString("appId"));
		JSONObject data = body.getJSONObject("data");
		// Fresh preferences make this a new install, so the stored install time is sent in data
		// and again in clientSystemInfo.
		assertEquals(GleeCore.getInstallTime(), data.getLongValue("installTime"));
		JSONObject info = data.getJSONObject("clientSystemInfo");
		assertEquals(GleeCore.getGameDeviceId(), info.getString("gameDeviceId"));
		assertEquals("official", info.getString("channel"));
		assertEquals("demo", info.getString("packageTag"));
		assertEquals("android-1", info.getString("deviceId"));
		assertEquals("1.0", info.getString("versionName"));
		assertEquals(1, info.getIntValue("versionCode"));
		assertEquals("android", info.getString("platform"));
		assertEquals("com.dravitia.gleesdk", info.getString("packageName"));
		assertEquals(GleeCore.getInstallTime(), info.getLongValue("installTime"));
		// These depend on the machine, so only their presence is checked.
		for (String key : new String[]{"brand", "model", "country", "imei"}) {
			assertEquals(key, true, info.containsKey(key));
		}

		// The second start finds installTime already stored, so nothing is posted within a second.
		start();
		assertNull(collector.takeRequest(1, TimeUnit.SECONDS));
	}

	@Test
	public void failedActivationIsTriedAgainAfterFiveSeconds() throws Exception {
		int port = collector.getPort();
		collector.shutdown();
		start();
		// The failure is logged from a network thread, so this polls for up to 10 s of real time.
		for (int i = 0; i < 100 && count("logcommit", "fail") == 0; i++) {
			Thread.sleep(100);
		}
		collector = new MockWebServer();
		// Same port, so the stored activation URL reaches the new server.
		collector.start(port);

		// The retry runs on the main looper clock: after 4900 ms nothing has arrived, and after
		// 5000 ms the activation is posted.
		idleFor(4900);
		assertEquals(0, collector.getRequestCount());
		idleFor(100);
		assertEquals("glee-demo", next("/user/activation").getString("appId"));
	}

	@Test
	public void eventLogs() throws Exception {
		// Logs need no activation url.
		setMeta("GLEE_ACTIVATION_URL", null);
		start();
		// A named event is expected with eventId 1, index 3 and its name, plus the app id, the
		// install state and system info.
		StatsReporter.logNamedEvent(3, "tutorial_done");
		JSONObject root = next("/log/commonCommit");
		assertEquals(404, root.getIntValue("point"));
		JSONObject data = root.getJSONObject("data");
		assertEquals(1, data.getIntValue("eventId"));
		assertEquals(3, data.getIntValue("index"));
		assertEquals("tutorial_done", data.getString("eventName"));
		assertEquals("glee-demo", data.getString("appId"));
		assertEquals(true, data.getBoolean("isNewInstall"));
		assertEquals(GleeCore.getInstallTime(), data.getLongValue("installTime"));
		assertEquals("official", data.getJSONObject("systemInfo").getString("channel"));

		StatsReporter.logLongValueEvent(42);
		data = next("/log/commonCommit").getJSONObject("data");
		assertEquals(10, data.getIntValue("eventId"));
		assertEquals(42, data.getIntValue("eventLongValue"));
	}

	@Test
	public void onlineTimeReportsWhileResumed() throws Exception {
		// -1 shows whether start() writes both intervals.
		StatsReporter.reportInterval = -1;
		StatsReporter.maxReportInterval = -1;
		ActivityController<GleeActivity> activity = start();
		// GLEE_ONLINE_LOOP_TIME is 1 minute: 60 / 16 is raised to 5 s.
		assertEquals(60, StatsReporter.maxReportInterval);
		assertEquals(5, StatsReporter.reportInterval);

		// With small intervals the first report carries 1 online second and the next carries 2. By
		// then reportInterval has grown to the maximum of 2.
		StatsReporter.maxReportInterval = 2;
		StatsReporter.reportInterval = 1;
		StatsReporter.onlineSecondsSinceReport = 0;
		assertEquals(1, next("/log/commonCommit").getJSONObject("data").getIntValue("eventLongValue"));
		JSONObject data = next("/log/commonCommit").getJSONObject("data");
		assertEquals(10, data.getIntValue("eventId"));
		assertEquals(2, data.getIntValue("eventLongValue"));
		assertEquals(2, StatsReporter.reportInterval);

		activity.pause();
		// After pause the timer is stopped, so 1.5 s of real time adds no online seconds.
		int total = StatsReporter.totalOnlineSeconds;
		Thread.sleep(1500);
		assertEquals(total, StatsReporter.totalOnlineSeconds);
	}

	@Test
	public void longerOrNoLoopTime() {
		StatsReporter.reportInterval = -1;
		StatsReporter.maxReportInterval = -1;
		// 8 minutes gives 480 s as the maximum and 480 / 16 = 30 s as the report interval.
		setMeta("GLEE_ONLINE_LOOP_TIME", "8");
		start();
		assertEquals(480, StatsReporter.maxReportInterval);
		assertEquals(30, StatsReporter.reportInterval);

		setMeta("GLEE_ONLINE_LOOP_TIME", "0");
		start();
		assertEquals(1, count("logcommit", "onlineLoopTime is 0"));
	}
}
