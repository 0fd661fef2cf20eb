/*
 * Counts launches in its own "apprater" preferences and shows a rating dialog once there have been
 * at least seven launches and three days since the first. app_launched must run on every launch
 * for the count to advance. The dialog's buttons write back to the same preferences, either
 * setting dontshowagain or resetting the count.
 */
package com.alimuzaffar.turtledraw.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.alimuzaffar.turtledraw.R;

/**
 * Asks the user to rate the app once it has been launched often enough over enough days.
 */
public class AppRater {
	private static final String PREFS = "apprater";
	private static final int DAYS_UNTIL_PROMPT = 3;
	private static final int LAUNCHES_UNTIL_PROMPT = 7;

	public static void app_launched(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// Once this flag is set, neither the count nor the first-launch time is updated again.
		if (prefs.getBoolean("dontshowagain", false)) return;

		long launches = prefs.getLong("launch_count", 0) + 1;
		long firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// A stored 0 means no launch has been recorded, so the current time becomes the first
		// launch and is kept from then on.
		if (firstLaunch == 0) firstLaunch = System.currentTimeMillis();
		prefs.edit().putLong("launch_count", launches).putLong("date_firstlaunch", firstLaunch).commit();

		// With a first launch at time T, the seventh launch prompts only at or after T +
		// 259,200,000 ms (three days); otherwise every later launch checks again.
		if (launches >= LAUNCHES_UNTIL_PROMPT
				&& System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
			showRateDialog(context, prefs);
		}
	}

	/**
	 * Rate opens the store page and No thanks stop the asking; Later counts the launches anew.
	 */
	static void showRateDialog(final Context context, final SharedPreferences prefs) {
		new AlertDialog.Builder(context)
			.setTitle(R.string.rate_title)
			.setMessage(R.string.rate_message)
			.setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					prefs.edit().putBoolean("dontshowagain", true).commit();
					context.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + context.getPackageName())));
				}
			})
			.setNeutralButton(R.string.rate_later, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Later keeps the first-launch time, so the days condition stays met and the
					// dialog returns after seven more launches.
					prefs.edit().putLong("launch_count", 0).commit();
				}
			})
			.setNegativeButton(R.string.rate_never, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					prefs.edit().putBoolean("dontshowagain", true).commit();
				}
			})
			.show();
	}
}
