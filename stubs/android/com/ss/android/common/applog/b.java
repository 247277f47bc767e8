// Stand-in for the Toutiao AppLog SDK's entry class (the SDK's own obfuscated names, as the code
// calls them): no SDK and no server, each call is written to the log under the tag AppLog.
package com.ss.android.common.applog;

import android.content.Context;

public class b {
	public static void a(e config) {
		e.log("b.a(" + config + ")");
	}

	public static void a(Context context) {
		e.log("b.a(context)");
	}

	public static void a(String value) {
		e.log("b.a(" + value + ")");
	}

	public static void a() {
		e.log("b.a()");
	}

	/**
	 * No server gives this stand-in an id, so it is empty.
	 */
	public static String b() {
		return "";
	}

	public static void b(Context context) {
		e.log("b.b(context)");
	}

	public static void c(Context context) {
		e.log("b.c(context)");
	}

	public static void d(Context context) {
		e.log("b.d(context)");
	}
}
