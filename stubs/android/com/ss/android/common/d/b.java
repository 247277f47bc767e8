// Stand-in for the Toutiao AppLog SDK's event class (the SDK's own obfuscated names, as the code
// calls them): no SDK and no server, each call is written to the log under the tag AppLog.
package com.ss.android.common.d;

import android.util.Log;

public class b {
	public static void a(String value, boolean flag) {
		Log.i("AppLog", "d.b.a(" + value + ", " + flag + ")");
	}

	public static void b(String value, boolean flag) {
		Log.i("AppLog", "d.b.b(" + value + ", " + flag + ")");
	}

	public static void a(String v1, String v2, String v3, int n1, String v4, String v5, boolean flag, int n2) {
		Log.i("AppLog", "d.b.a(" + v1 + ", " + v2 + ", " + v3 + ", " + n1 + ", " + v4 + ", " + v5 + ", " + flag + ", " + n2 + ")");
	}
}
