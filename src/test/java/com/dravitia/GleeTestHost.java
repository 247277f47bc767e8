package com.dravitia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dravitia.core.GleeActivity;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.cocos2dx.lib.GleeBridge;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the host and the game script in tests: starts GleeActivity, calls actions as the script
 * does, and reads what the script and the SDKs were sent.
 */
public final class GleeTestHost {
	/**
	 * Ids only grow, so a reply is never matched to an earlier call.
	 */
	private static int sCallbackId;

	/** Changes a manifest meta-data value; call it before start. */
	public static void setMeta(String key, String value) {
		Application app = RuntimeEnvironment.getApplication();
		// This writes into the package info the PackageManager returns, which MetaDataReader
		// reads. GleeCore.init reads these values at start, and null reads as a missing key.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putString(key, value);
	}

	public static ActivityController<GleeActivity> start() {
		// setup() takes the activity through create, start and resume.
		ActivityController<GleeActivity> controller = Robolectric.buildActivity(GleeActivity.class).setup();
		idle();
		return controller;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Calls an action as the script does; the reply it got, or null. */
	public static String call(String action, String message) {
		int id = ++sCallbackId;
		GleeBridge.callAction(action, message, id);
		// Runs the posted evaluation so its line is logged before the search.
		idle();
		String prefix = "GleeBridge.onCallback(" + id + ", ";
		for (String line : logs(Cocos2dxJavascriptJavaBridge.TAG)) {
			if (line.startsWith(prefix)) {
				// The prefix and the closing ")" are cut, then the JSON string literal is parsed
				// back. Only the first match counts.
				return (String) JSON.parse(line.substring(prefix.length(), line.length() - 1));
			}
		}
		return null;
	}

	/** The data of each event the script got under this name, in order. */
	public static List<JSONObject> events(String event) {
		String prefix = "GleeBridge.onEvent(" + JSON.toJSONString(event) + ", ";
		List<JSONObject> found = new ArrayList<>();
		for (String line : logs(Cocos2dxJavascriptJavaBridge.TAG)) {
			if (line.startsWith(prefix)) {
				// emit writes data unquoted, so it parses straight into an object.
				found.add(JSON.parseObject(line.substring(prefix.length(), line.length() - 1)));
			}
		}
		return found;
	}

	/** Each rewarded-video availability change the script got, as "[true, false, ...]". */
	public static String availability() {
		List<Boolean> changes = new ArrayList<>();
		for (JSONObject event : events("ironsrc:onRewardedVideoAvailabilityChanged")) {
			// Each event has the PayWrapper-like shape {"method", "params"}; this reads
			// params.available.
			changes.add(event.getJSONObject("params").getBooleanValue("available"));
		}
		return changes.toString();
	}

	public static List<String> logs(String tag) {
		List<String> lines = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			lines.add(item.msg);
		}
		return lines;
	}

	/** Waits up to 10 s for a line that an SDK logs from its own thread. */
	public static boolean await(String tag, String text) throws InterruptedException {
		// 100 tries of 100 ms each; these are real sleeps, because SDK threads do not follow the
		// looper clock.
		for (int i = 0; i < 100 && count(tag, text) == 0; i++) {
			Thread.sleep(100);
		}
		return count(tag, text) > 0;
	}

	public static long count(String tag, String text) {
		// Counts matching lines, not the occurrences within a line.
		return logs(tag).stream().filter(line -> line.contains(text)).count();
	}
}
