package com.zhisland.lib.util;

import android.util.Log;

/**
 * Small replacement for the outside MLog (not served by any registry): writes to android.util.Log.
 */
public class MLog {

	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}
}
