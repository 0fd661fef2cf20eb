/*
 * Compares the versionName stored at the last run with the installed one, to decide whether the
 * change log should appear, and builds the dialog that shows it. Making a ChangeLog overwrites the
 * stored version. Only the first instance made after an install or update therefore sees firstRun
 * true, so callers should build one per launch and ask it before building another.
 */
package com.alimuzaffar.turtledraw.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.alimuzaffar.turtledraw.R;

/**
 * Tells whether this version runs for the first time, and shows what changed in it.
 */
public class ChangeLog {
	private static final String VERSION_KEY = "changelog_version";
	Context context;
	String lastVersion;
	String thisVersion;

	/**
	 * Reads the version seen last and records this one, so only the first ChangeLog of a version
	 * reports a first run.
	 */
	public ChangeLog(Context context) {
		this.context = context;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		lastVersion = prefs.getString(VERSION_KEY, "");
		try {
			thisVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// If the package is not found, "?" is stored and compared like any other version name.
			thisVersion = "?";
		}
		prefs.edit().putString(VERSION_KEY, thisVersion).commit();
	}

	public boolean firstRun() {
		// Plain string inequality: any change of versionName, up or down, counts as a first run.
		return !lastVersion.equals(thisVersion);
	}

	/**
	 * The dialog is only built here; the caller has to show it.
	 */
	public AlertDialog getLogDialog() {
		return new AlertDialog.Builder(context)
			.setIcon(R.drawable.ic_launcher)
			.setTitle(R.string.changelog_title)
			.setMessage(R.string.changelog)
			.setPositiveButton(R.string.ok, null)
			.create();
	}
}
