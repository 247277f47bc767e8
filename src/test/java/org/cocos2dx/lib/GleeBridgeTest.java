package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.dravitia.core.GleeActivity;
import com.dravitia.gleesdk.apiwrapper.bridgeapi.BridgeAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GleeBridgeTest {

	static List<String> scriptReceived() {
		List<String> lines = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) {
			lines.add(item.msg);
		}
		return lines;
	}

	@Test
	public void actionRepliesToTheScript() {
		Robolectric.buildActivity(GleeActivity.class).setup();
		BridgeAPI.INSTANCE.registerAction("test:echo", (config, callback) -> {
			JSONObject reply = new JSONObject();
			reply.put("got", config.getString("say"));
			callback.invoke(reply);
			return kotlin.Unit.INSTANCE;
		});

		GleeBridge.callAction("test:echo", "{\"say\":\"hi\"}", 7);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("GleeBridge.onCallback(7, \"{\\\"got\\\":\\\"hi\\\"}\")", scriptReceived().get(scriptReceived().size() - 1));
	}
}
