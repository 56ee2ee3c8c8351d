package com.zhisland.lib.util;

import android.content.res.Resources;

/**
 * Small replacement for the outside DensityUtil (not served by any registry): sizes from the
 * system display metrics.
 */
public class DensityUtil {

	public static int dip2px(float dip) {
		return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenWidth() {
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}
}
