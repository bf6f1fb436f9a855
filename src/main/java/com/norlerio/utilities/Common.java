/*
 * Shared app key and base URL for API requests, plus debug logging of space-joined parts.
 */
package com.norlerio.utilities;

import android.text.TextUtils;
import android.util.Log;

public class Common {
	public static String APP_KEY;
	public static String BASIC_URL;

	public static void DebugTrace(String tag, String... parts) {
		Log.d(tag, TextUtils.join(" ", parts));
	}
}
