// Stand-in for the Toutiao AppLog SDK's custom event class (the SDK's own obfuscated names, as the
// code calls them): no SDK and no server, each call is written to the log under the tag AppLog.
package com.ss.android.common.d;

import android.util.Log;

import org.json.JSONObject;

public class a_2 {
	public static void a(String name, JSONObject params) {
		Log.i("AppLog", "d.a_2.a(" + name + ", " + params + ")");
	}
}
