/*
 * Turns density-independent sizes into pixels, using the density from the context's resources.
 */
package com.alimuzaffar.turtledraw.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class DpiUtils {

	public static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	/**
	 * Converts density-independent pixels to screen pixels, rounded to the nearest pixel.
	 */
	public static int getPxFromDpi(Context context, int dp) {
		// 10 dp at density 1.5 gives 15 px; 3 dp gives 4.5, which rounds to 5.
		return Math.round(dp * getDisplayMetrics(context).density);
	}
}
