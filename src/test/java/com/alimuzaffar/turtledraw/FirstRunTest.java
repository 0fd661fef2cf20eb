/*
 * Checks first-launch behaviour through MainActivity: the change log and help picture on the first
 * launch only, and the AppRater prompt. Each launch builds a new MainActivity, but the preferences
 * last for the whole test, so stored versions and launch counts build up across launches within
 * one test. rater opens the same "apprater" preferences AppRater writes, so tests can move the
 * first-launch time or the count.
 */
package com.alimuzaffar.turtledraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.alimuzaffar.turtledraw.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
	MainActivity main;

	AlertDialog launch() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Only a dialog still showing counts, so one dismissed on an earlier launch is not
		// mistaken for a new one.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** Launches the app and answers the rating prompt, if one shows, with the given button. */
	boolean launchAsksForRating(int answer) {
		AlertDialog dialog = launch();
		if (dialog == null) return false;
		assertEquals(main.getString(R.string.rate_title), shadowOf(dialog).getTitle().toString());
		// Idling runs any work the click posted before the test checks its effects.
		dialog.getButton(answer).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return true;
	}

	SharedPreferences rater() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);
	}

	@Test
	public void theChangeLogAndHelpShowOnlyOnTheFirstLaunch() {
		AlertDialog changeLog = launch();
		assertEquals(main.getString(R.string.changelog), shadowOf(changeLog).getMessage().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.help_img).getVisibility());
		changeLog.dismiss();
		// On the second launch the stored version matches, so no change log shows and the help
		// picture stays hidden.
		assertNull(launch());
		assertEquals(View.GONE, main.findViewById(R.id.help_img).getVisibility());
	}

	@Test
	public void ratingIsAskedAfterEnoughLaunchesAndDaysAndRateOpensTheStore() {
		launch().dismiss();
		// These are launches 2 to 8; the count reaches 7 and 8 but three days have not passed, so
		// no prompt shows.
		for (int i = 2; i <= 8; i++) assertFalse(launchAsksForRating(AlertDialog.BUTTON_POSITIVE));
		// Moving the first launch four days back meets the days condition, so the ninth launch
		// prompts.
		rater().edit().putLong("date_firstlaunch", System.currentTimeMillis() - 4 * 24 * 3600 * 1000L).commit();
		assertTrue(launchAsksForRating(AlertDialog.BUTTON_POSITIVE));
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.alimuzaffar.turtledraw", store.getDataString());
		// Rate set dontshowagain, so no later launch asks.
		assertFalse(launchAsksForRating(AlertDialog.BUTTON_POSITIVE));
	}

	@Test
	public void laterAsksAgainAfterMoreLaunchesAndNoThanksEndsTheAsking() {
		// With the count preset to 6 and the first launch long ago, each launch meets both
		// conditions until the count is reset.
		rater().edit().putLong("launch_count", 6).putLong("date_firstlaunch", 1).commit();
		launch().dismiss();
		// Later resets the count to 0, so the next six launches do not ask.
		assertTrue(launchAsksForRating(AlertDialog.BUTTON_NEUTRAL));
		for (int i = 1; i < 7; i++) assertFalse(launchAsksForRating(AlertDialog.BUTTON_NEGATIVE));
		// The seventh launch after Later asks again; No thanks ends the asking.
		assertTrue(launchAsksForRating(AlertDialog.BUTTON_NEGATIVE));
		// Even a count of 100 brings no prompt once dontshowagain is set.
		rater().edit().putLong("launch_count", 100).commit();
		assertFalse(launchAsksForRating(AlertDialog.BUTTON_NEGATIVE));
	}
}
