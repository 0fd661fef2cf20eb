/*
 * Exercises MainActivity and DrawView together through the UI: Start.draw types a program and
 * waits for it, then the tests read DrawView's stored lines, colours and scroll. Each line is a
 * float[4] of start and end points, and colours are kept one per line. A fresh activity is built
 * before each test; clickOk presses the latest dialog's positive button and idles so its effects
 * land.
 */
package com.alimuzaffar.turtledraw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.alimuzaffar.turtledraw.activity.MainActivity;
import com.alimuzaffar.turtledraw.view.DrawView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	ActivityController<MainActivity> controller;
	MainActivity main;
	DrawView drawView;

	@Before
	public void launch() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		drawView = (DrawView) main.findViewById(R.id.drawView1);
	}

	static void clickOk() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void drawsATypedProgramScrollsToTheTurtleAndKeepsIt() throws Exception {
		Start.draw(main, "REPEAT 2 [FORWARD 100 RIGHT 90]");
		List<float[]> lines = drawView.getLines();
		assertEquals(4, lines.size());
		float x = lines.get(0)[0], y = lines.get(0)[1];
		// The turtle starts facing up, so FORWARD 100 lowers y by 100; the RIGHT 90 in between
		// makes its own line.
		assertArrayEquals(new float[] { x, y, x, y - 100 }, lines.get(0), 0.01f);
		// After the turn the heading is +x: the third line runs from (x, y − 100) to (x + 100, y −
		// 100).
		assertArrayEquals(new float[] { x, y - 100, x + 100, y - 100 }, lines.get(2), 0.01f);
		// The view scrolls by the turtle's offset from the start, (100, −100), to follow where it
		// ended.
		assertEquals(100, drawView.getScrollX());
		assertEquals(-100, drawView.getScrollY());
		// The program as typed goes into position 0 of the history.
		assertEquals("REPEAT 2 [FORWARD 100 RIGHT 90]", MainActivity.commandHistory.get(0));
	}

	@Test
	public void blankInputDoesNothingAndEachBadProgramShowsItsOwnError() throws Exception {
		Start.draw(main, "  ");
		// Blank input never shows the progress bar, so nothing runs.
		assertEquals(View.GONE, main.findViewById(R.id.progressBar1).getVisibility());
		// Each pair is a program and text its error must contain: an unknown word, an unknown
		// colour, a non-number, a missing value, a missing bracket and a bad nested count.
		String[][] programs = { { "JUMP 10", "JUMP 10" }, { "COLOR plaid", "plaid" }, { "FORWARD ten", "\"ten\"" },
				{ "FORWARD", "Syntax Error" }, { "REPEAT 2 [FORWARD 10", "missing ]" }, { "REPEAT 2 [ REPEAT x [ FORWARD 10 ] ]", "\"x\"" } };
		for (String[] program : programs) {
			Start.draw(main, program[0]);
			AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(error.isShowing());
			assertTrue(program[0], shadowOf(error).getMessage().toString().contains(program[1]));
			clickOk();
		}
		// No failed program leaves any line behind.
		assertEquals(0, drawView.getLines().size());
	}

	@Test
	public void penUpDrawsTransparentAndPenDownRestoresTheColour() throws Exception {
		// The toggle starts this run with the pen up, so the first FORWARD is transparent even
		// after COLOR red.
		main.findViewById(R.id.btnPenToggle).performClick();
		Start.draw(main, "COLOR red FORWARD 10 PEN DOWN FORWARD 10 PEN UP FORWARD 10");
		main.findViewById(R.id.btnPenToggle).performClick();
		Start.draw(main, "FORWARD 10");
		// Four FORWARDs give four colours; the toggle back puts the pen down with red still kept,
		// so the last line is red.
		assertEquals(Arrays.asList(Color.TRANSPARENT, Color.RED, Color.TRANSPARENT, Color.RED), drawView.getColors());
	}

	@Test
	public void pickedColoursAreSavedForTheNextLaunch() throws Exception {
		// Confirming the colour dialogs saves a white background and a black pen.
		shadowOf(main).clickMenuItem(R.id.color);
		clickOk();
		shadowOf(main).clickMenuItem(R.id.bgcolor);
		clickOk();
		assertEquals(Color.WHITE, drawView.getBackgroundColor());

		// A new activity reads the saved colours, so the next launch starts with them.
		MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
		DrawView nextView = (DrawView) next.findViewById(R.id.drawView1);
		assertEquals(Color.WHITE, nextView.getBackgroundColor());
		Start.draw(next, "PEN DOWN FORWARD 10");
		assertEquals(Color.BLACK, (int) nextView.getColors().get(0));
	}

	@Test
	public void clearEmptiesTheCanvasAndPutsTheTurtleBack() throws Exception {
		// The first line comes from RIGHT 90, so it starts where the turtle starts.
		Start.draw(main, "RIGHT 90 FORWARD 100");
		float[] first = drawView.getLines().get(0);
		shadowOf(main).clickMenuItem(R.id.clear);
		assertEquals(0, drawView.getLines().size());
		Start.draw(main, "FORWARD 100");
		// After clear, FORWARD runs up from the same start point, so both position and heading
		// were reset.
		assertArrayEquals(new float[] { first[0], first[1], first[0], first[1] - 100 }, drawView.getLines().get(0), 0.01f);
	}

	@Test
	public void helpShowsThePictureAndTheDialog() {
		View picture = main.findViewById(R.id.help_img);
		// Tapping hides the picture; the help menu shows it again together with the help dialog.
		picture.performClick();
		shadowOf(main).clickMenuItem(R.id.help);
		assertEquals(View.VISIBLE, picture.getVisibility());
		assertEquals(main.getString(R.string.help_text), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		picture.performClick();
		assertEquals(View.GONE, picture.getVisibility());
	}

	@Test
	public void feedbackOpensAnEmailChooser() {
		// Feedback starts a chooser that wraps a send intent carrying the address and subject.
		shadowOf(main).clickMenuItem(R.id.menu_feedback);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertArrayEquals(new String[] { "feedback@turtledraw.example" }, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Turtle Draw - Feedback", email.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void theDrawingColoursBackgroundAndPenSurviveARecreate() throws Exception {
		shadowOf(main).clickMenuItem(R.id.bgcolor);
		clickOk();
		Start.draw(main, "COLOR red RIGHT 90 FORWARD 50 PEN UP FORWARD 50");
		// Recreating the activity must keep the background, the lines, their colours, the turtle's
		// position and heading, and the pen state.
		main = controller.recreate().get();
		drawView = (DrawView) main.findViewById(R.id.drawView1);
		assertEquals(Color.WHITE, drawView.getBackgroundColor());
		// RIGHT 90 and the two FORWARD 50s make 3 lines; COLOR and PEN UP add none.
		assertEquals(3, drawView.getLines().size());
		float[] last = drawView.getLines().get(2);
		Start.draw(main, "FORWARD 10");
		// Drawing resumes at the last end point, still heading +x.
		assertArrayEquals(new float[] { last[2], last[3], last[2] + 10, last[3] }, drawView.getLines().get(3), 0.01f);
		Start.draw(main, "PEN DOWN FORWARD 10");
		// Red for the turn and first FORWARD, transparent for both pen-up FORWARDs including the
		// one after recreate, then red again after PEN DOWN.
		assertEquals(Arrays.asList(Color.RED, Color.RED, Color.TRANSPARENT, Color.TRANSPARENT, Color.RED), drawView.getColors());
	}

	@Test
	public void draggingScrollsTheCanvasAndAViewMadeInCodeDraws() {
		// A drag from (100, 100) to (60, 70) scrolls by (40, 30): the canvas moves with the
		// finger.
		drawView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		drawView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 60, 70, 0));
		assertEquals(40, drawView.getScrollX());
		assertEquals(30, drawView.getScrollY());
		// A DrawView built from a context alone must still draw onto a 50 × 50 bitmap without
		// failing.
		new DrawView(main).onDraw(new Canvas(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888)));
	}
}
