/*
 * Keeps integer settings in the default SharedPreferences under each Key's enum name, so FGCOLOR
 * is stored as "FGCOLOR". getInstance builds a new wrapper on each call, but all wrappers read and
 * write the same preferences.
 */
package com.alimuzaffar.turtledraw.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The user's settings, kept in the default SharedPreferences so they last across launches.
 */
public class AppSettings {
	public enum Key {
		FGCOLOR, BGCOLOR
	}

	SharedPreferences prefs;

	private AppSettings(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static AppSettings getInstance(Context context) {
		return new AppSettings(context);
	}

	public int getInt(Key key, int defaultValue) {
		return prefs.getInt(key.name(), defaultValue);
	}

	/**
	 * commit writes synchronously, so a value set here is already stored when the next launch
	 * reads it.
	 */
	public void set(Key key, int value) {
		prefs.edit().putInt(key.name(), value).commit();
	}
}
