/*
 * Tests GleeBridge's action and event routing through BridgeAPI, using a registered echo action
 * and the test host's call and events helpers. Replies come back as JSON strings, an unknown
 * action returns null and is logged, and registering a name again replaces the earlier handler.
 */
package org.cocos2dx.lib;

import static com.dravitia.GleeTestHost.call;
import static com.dravitia.GleeTestHost.count;
import static com.dravitia.GleeTestHost.events;
import static com.dravitia.GleeTestHost.idle;
import static com.dravitia.GleeTestHost.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSONObject;
import com.dravitia.gleesdk.apiwrapper.bridgeapi.BridgeAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GleeBridgeTest {

	private static void echo(String name, String key) {
		// The handler answers through the callback with one key set to the config's say value, so
		// the script's reply shows which registration handled it.
		BridgeAPI.INSTANCE.registerAction(name, (config, callback) -> {
			JSONObject reply = new JSONObject();
			reply.put(key, config.getString("say"));
			callback.invoke(reply);
			return kotlin.Unit.INSTANCE;
		});
	}

	@Test
	public void actionRepliesToTheScript() {
		start();
		echo("test:echo", "got");

		assertEquals("{\"got\":\"hi\"}", call("test:echo", "{\"say\":\"hi\"}"));
	}

	@Test
	public void eventsUnknownNamesAndReplacedActions() {
		start();
		BridgeAPI.INSTANCE.emit("test:onThing", "{\"n\":1}");
		// Emitted events reach the script only after the main looper runs.
		idle();
		assertEquals(1, events("test:onThing").get(0).getIntValue("n"));

		assertNull(call("test:missing", "{}"));
		assertEquals(1, count("GleeBridge", "unknown action: test:missing"));

		echo("test:echo", "first");
		echo("test:echo", "second");
		// An empty config reaches the action as an object with no say, so the value is null and
		// fastjson leaves that key out, giving {}.
		assertEquals("{}", call("test:echo", ""));
		assertEquals("{\"second\":\"x\"}", call("test:echo", "{\"say\":\"x\"}"));
	}
}
