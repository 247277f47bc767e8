package org.cocos2dx.lib;

import android.util.Log;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

/**
 * Joins the game script and the SDK: the script calls registered actions by name, and the SDK
 * answers through callbacks and sends events back.
 */
public class GleeBridge {

	private static final String TAG = "GleeBridge";

	/**
	 * Names are matched exactly, case included.
	 */
	private static final Map<String, GleeBridgeAction> sActions = new HashMap<String, GleeBridgeAction>();

	/**
	 * A later registration under the same name replaces the earlier one.
	 */
	public static void registerAction(String name, GleeBridgeAction action) {
		sActions.put(name, action);
	}

	/**
	 * What the script calls; the reply reaches the script as GleeBridge.onCallback(callbackId, reply).
	 */
	public static void callAction(String name, String message, final int callbackId) {
		GleeBridgeAction action = sActions.get(name);
		// For an unknown name the callback is never made, so the script's callbackId never gets a
		// reply.
		if (action == null) {
			Log.e(TAG, "unknown action: " + name);
			return;
		}
		action.logic(message, new GleeBridgeCallback() {
			@Override
			public void onCallback(String reply) {
				// Quoting keeps quotes and newlines intact: reply {"a":1} for id 7 becomes
				// GleeBridge.onCallback(7, "{\"a\":1}").
				evalOnGLThread("GleeBridge.onCallback(" + callbackId + ", " + JSON.toJSONString(reply) + ")");
			}
		});
	}

	public static void emit(String event, String data) {
		// Only the event name is quoted; data goes in raw and must be a valid expression.
		// emit("x", "{\"a\":1}") gives GleeBridge.onEvent("x", {"a":1}).
		evalOnGLThread("GleeBridge.onEvent(" + JSON.toJSONString(event) + ", " + data + ")");
	}

	private static void evalOnGLThread(final String script) {
		// The script is evaluated on the GL thread, whatever thread the reply or event came from.
		Cocos2dxHelper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxJavascriptJavaBridge.evalString(script);
			}
		});
	}
}
