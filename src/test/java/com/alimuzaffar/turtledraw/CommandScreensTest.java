/*
 * Drives each child screen through MainActivity's startActivityForResult flow with no real system
 * behind it. open reads the intent MainActivity started and builds that activity from it, the test
 * then acts on the screen, and close destroys it and feeds its result code and intent back into
 * MainActivity. The field opened carries the started intent from open to close, so every open must
 * be followed by its own close. The tests then check the returned "cmd" string and how many lines
 * DrawView holds.
 */
package com.alimuzaffar.turtledraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.speech.RecognizerIntent;
import android.widget.EditText;
import android.widget.ListView;

import com.alimuzaffar.turtledraw.activity.CommandBuildingActivity;
import com.alimuzaffar.turtledraw.activity.CommandBuildingListActivity;
import com.alimuzaffar.turtledraw.model.Command;
import com.alimuzaffar.turtledraw.activity.MainActivity;
import com.alimuzaffar.turtledraw.activity.RepeatCommandBuilder;
import com.alimuzaffar.turtledraw.activity.ShapesActivity;
import com.alimuzaffar.turtledraw.activity.VoiceRecognition;
import com.alimuzaffar.turtledraw.adapter.CommandBuildingAdapter;
import com.alimuzaffar.turtledraw.util.Utils;
import com.alimuzaffar.turtledraw.view.DrawView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Each screen is opened from the main screen, and its result goes back to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CommandScreensTest {
	MainActivity main;
	DrawView drawView;
	Intent opened;

	@Before
	public void launch() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		drawView = (DrawView) main.findViewById(R.id.drawView1);
	}

	/** Starts the screen that the main screen asked for, as the system would. */
	<T extends Activity> ActivityController<T> open(Class<T> screen) {
		// Each call takes the oldest pending start, so every click that starts a screen needs
		// exactly one open.
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(screen.getName(), started.intent.getComponent().getClassName());
		opened = started.intent;
		return Robolectric.buildActivity(screen, started.intent).setup();
	}

	/** Hands the finished screen's result to the main screen and waits for its drawing. */
	String close(ActivityController<?> screen) throws InterruptedException {
		// Running the screen to destroy matches a system-closed screen; its result code and intent
		// are still readable from the shadow afterwards.
		screen.pause().stop().destroy();
		ShadowActivity finished = shadowOf(screen.get());
		// Every path under test has to call finish; a screen still open at this point fails the
		// test.
		assertTrue(screen.get().isFinishing());
		shadowOf(main).receiveResult(opened, finished.getResultCode(), finished.getResultIntent());
		Start.awaitDrawing(main);
		// A cancelled screen yields null, so tests can assert null to mean that nothing was sent
		// back.
		return finished.getResultCode() == Activity.RESULT_OK ? finished.getResultIntent().getStringExtra("cmd") : null;
	}

	@Test
	public void oneCommandStepsWithinItsLimitsAndIsDrawn() throws Exception {
		main.findViewById(R.id.btnForward).performClick();
		ActivityController<CommandBuildingActivity> screen = open(CommandBuildingActivity.class);
		EditText value = (EditText) screen.get().findViewById(R.id.dp_val);
		// Down does not go below 0: after two presses the field reads 0.
		screen.get().findViewById(R.id.btnDown).performClick();
		screen.get().findViewById(R.id.btnDown).performClick();
		assertEquals("0", value.getText().toString());
		// From 10, two presses of Up give 30, so each press adds 10, and OK returns "FORWARD 30".
		value.setText("10");
		screen.get().findViewById(R.id.btnUp).performClick();
		screen.get().findViewById(R.id.btnUp).performClick();
		screen.get().findViewById(R.id.btnCmdOk).performClick();
		assertEquals("FORWARD 30", close(screen));
		// A single FORWARD adds exactly one line.
		assertEquals(1, drawView.getLines().size());

		main.findViewById(R.id.btnLeft).performClick();
		screen = open(CommandBuildingActivity.class);
		value = (EditText) screen.get().findViewById(R.id.dp_val);
		// An empty value cannot be confirmed: OK leaves the screen open instead of finishing.
		value.setText("");
		screen.get().findViewById(R.id.btnUp).performClick();
		screen.get().findViewById(R.id.btnCmdOk).performClick();
		assertFalse(screen.get().isFinishing());
		// Up leaves 495 unchanged, so the upper limit is reached before 505.
		value.setText("495");
		screen.get().findViewById(R.id.btnUp).performClick();
		assertEquals("495", value.getText().toString());
		screen.get().findViewById(R.id.btnCmdCancel).performClick();
		// Cancel sends nothing back, and the line count stays at 1.
		assertEquals(null, close(screen));
		assertEquals(1, drawView.getLines().size());
	}

	@Test
	public void repeatWrapsTheCheckedHistory() throws Exception {
		// These two runs fill the history that the Repeat screen lists, most recent first, which
		// is why the result reads RIGHT 90 before FORWARD 10.
		Start.draw(main, "FORWARD 10");
		Start.draw(main, "RIGHT 90");
		main.findViewById(R.id.btnRepeat).performClick();
		ActivityController<RepeatCommandBuilder> screen = open(RepeatCommandBuilder.class);
		// One press of Down from the screen's starting count leaves 2.
		screen.get().findViewById(R.id.btnDown).performClick();
		EditText count = (EditText) screen.get().findViewById(R.id.dp_val);
		assertEquals("2", count.getText().toString());
		count.setText("4");
		ListView history = screen.get().getListView();
		history.setItemChecked(0, true);
		history.setItemChecked(1, true);
		// A pause and resume must keep the screen open, with its count and checked rows intact.
		screen.pause().resume();
		assertFalse(screen.get().isFinishing());
		screen.get().findViewById(R.id.repeatOk).performClick();
		assertEquals("REPEAT 4 [ RIGHT 90 FORWARD 10 ]", close(screen));
		// The 2 earlier lines plus 4 repeats of 2 commands, each adding one line: 2 + 4 × 2 = 10.
		assertEquals(10, drawView.getLines().size());

		main.findViewById(R.id.btnRepeat).performClick();
		screen = open(RepeatCommandBuilder.class);
		screen.get().getListView().setItemChecked(0, true);
		((EditText) screen.get().findViewById(R.id.dp_val)).setText("");
		// An empty count is still rejected after Up, so OK does not finish the screen.
		screen.get().findViewById(R.id.btnUp).performClick();
		screen.get().findViewById(R.id.repeatOk).performClick();
		assertFalse(screen.get().isFinishing());
		screen.get().findViewById(R.id.repeatCancel).performClick();
		assertEquals(null, close(screen));
		assertEquals(10, drawView.getLines().size());
	}

	@Test
	public void aPickedShapeIsDrawnAndBackDrawsNothing() throws Exception {
		main.findViewById(R.id.btnShapes).performClick();
		ActivityController<ShapesActivity> screen = open(ShapesActivity.class);
		screen.get().findViewById(R.id.btnSquare).performClick();
		// The square adds 8 lines, 4 × (FORWARD + LEFT); PEN DOWN adds none.
		assertEquals("PEN DOWN REPEAT 4 [FORWARD 100 LEFT 90]", close(screen));
		assertEquals(8, drawView.getLines().size());

		main.findViewById(R.id.btnShapes).performClick();
		screen = open(ShapesActivity.class);
		// Back finishes the shapes screen without a result, so close returns null and nothing is
		// drawn.
		screen.get().onBackPressed();
		assertEquals(null, close(screen));
		assertEquals(8, drawView.getLines().size());
	}

	@Test
	public void aSpokenProgramIsDrawn() throws Exception {
		// The voice screen must itself start the recogniser with Utils.REQUESTCODE, the code it
		// checks when the reply arrives.
		shadowOf(main).clickMenuItem(R.id.voice_command);
		ActivityController<VoiceRecognition> screen = open(VoiceRecognition.class);
		ShadowActivity.IntentForResult asked = shadowOf(screen.get()).getNextStartedActivityForResult();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
		assertEquals(Utils.REQUESTCODE, asked.requestCode);
		// Two matches come back; only the first is used, and its two commands add two lines.
		// Lower-case words are accepted.
		Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<String>(Arrays.asList("forward 50 right 90", "forward fifty")));
		shadowOf(screen.get()).receiveResult(asked.intent, Activity.RESULT_OK, heard);
		assertEquals("forward 50 right 90", close(screen));
		assertEquals(2, drawView.getLines().size());
	}

	@Test
	public void offlineTheVoiceScreenSaysSoAndDrawsNothing() throws Exception {
		// With no Wi-Fi or mobile network info, the voice screen takes the device as offline.
		ShadowConnectivityManager network = shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE));
		network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(main).clickMenuItem(R.id.voice_command);
		ActivityController<VoiceRecognition> screen = open(VoiceRecognition.class);
		assertEquals(main.getString(R.string.voice_offline), ShadowToast.getTextOfLatestToast());
		// The offline screen finishes cancelled, so nothing comes back and no line is drawn.
		assertEquals(null, close(screen));
		assertEquals(0, drawView.getLines().size());
	}

	@Test
	public void theCommandListJoinsItsRowsAndAShapeIntoAProgram() throws Exception {
		// Two blank rows are added, and idling the looper lets the list build their views before
		// spinnerView and the other row views are used.
		shadowOf(main).clickMenuItem(R.id.build_command);
		ActivityController<CommandBuildingListActivity> screen = open(CommandBuildingListActivity.class);
		CommandBuildingListActivity list = screen.get();
		shadowOf(list).clickMenuItem(R.id.menu_add_cmd);
		shadowOf(list).clickMenuItem(R.id.menu_add_cmd);
		shadowOf(Looper.getMainLooper()).idle();
		Command turn = (Command) list.getListAdapter().getItem(0);
		// Spinner position 3 with progress 45 makes the first row "RIGHT 45".
		turn.spinnerView.setSelection(3);
		turn.seekBarView.setProgress(45);
		// Spinner position 8 with colour position 1 makes the second row "COLOR red".
		Command color = (Command) list.getListAdapter().getItem(1);
		color.spinnerView.setSelection(8);
		color.colorView.setSelection(1);
		// The Shapes menu opens a list dialog; item 0 appends the rows that produce "PEN DOWN
		// REPEAT 3 [ FORWARD 200 RIGHT 120 ]".
		shadowOf(list).clickMenuItem(R.id.menu_shapes);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		list.getListView().setSelection(6);
		shadowOf(Looper.getMainLooper()).idle();
		list.findViewById(R.id.submit).performClick();
		assertEquals("RIGHT 45 COLOR red PEN DOWN REPEAT 3 [ FORWARD 200 RIGHT 120 ]", close(screen));
		// RIGHT 45 gives 1 line and the repeat gives 3 × 2; COLOR and PEN DOWN add none, so the
		// total is 7.
		assertEquals(7, drawView.getLines().size());
		// The last line comes after COLOR red, so it is drawn red.
		assertEquals(Color.RED, (int) drawView.getColors().get(6));
	}

	/** Opens the command list with the given rows (positions in the commands array) and submits it. */
	ActivityController<CommandBuildingListActivity> submit(int... rows) {
		ActivityController<CommandBuildingListActivity> screen = Robolectric.buildActivity(CommandBuildingListActivity.class).setup();
		// Each Command gets a row position and the value 10, so submit(0, 8) builds "FORWARD 10"
		// and a COLOR row.
		for (int row : rows) ((CommandBuildingAdapter) screen.get().getListAdapter()).addItem(new Command(row, 10));
		shadowOf(Looper.getMainLooper()).idle();
		screen.get().findViewById(R.id.submit).performClick();
		return screen;
	}

	@Test
	public void submitRejectsUnpairedRepeatsAndAnEmptyListCancels() {
		// Row 5 acts as END REPEAT and row 4 as START REPEAT: {5,4,0,5} ends a repeat before any
		// start, {4,5} is empty inside, and {4,4,0,5} leaves one start unmatched.
		String[] errors = { "You cannot use END REPEAT without a START REPEAT before it.",
				"No command found between START REPEAT and END REPEAT", "Each START REPEAT must have a matching END REPEAT" };
		int[][] rows = { { 5, 4, 0, 5 }, { 4, 5 }, { 4, 4, 0, 5 } };
		for (int i = 0; i < rows.length; i++) {
			// Each invalid list keeps the screen open and toasts its own message.
			assertFalse(submit(rows[i]).get().isFinishing());
			assertEquals(errors[i], ShadowToast.getTextOfLatestToast());
		}
		// An empty list finishes straight away with RESULT_CANCELED, not with an empty program.
		ActivityController<CommandBuildingListActivity> empty = submit();
		assertTrue(empty.get().isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(empty.get()).getResultCode());
	}

	@Test
	public void rowsSurviveARecreateAndAParcelledBundle() {
		ActivityController<CommandBuildingListActivity> screen = submit(0, 8);
		ArrayList<Command> rows = ((CommandBuildingAdapter) screen.get().getListAdapter()).getAllItems();
		// Colour position 2 shows as green, as the string below checks.
		rows.get(1).colorView.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		String program = rows.toString();
		assertEquals("[FORWARD 10, COLOR green]", program);

		// A configuration recreate must keep the rows exactly as they were.
		screen.recreate();
		assertEquals(program, ((CommandBuildingAdapter) screen.get().getListAdapter()).getAllItems().toString());

		// Passing the saved state through a real Parcel shows the rows are stored as plain
		// parcelable data with no file descriptors, and that a new activity rebuilds them from it.
		Bundle saved = new Bundle();
		screen.saveInstanceState(saved);
		assertFalse(saved.hasFileDescriptors());
		Parcel parcel = Parcel.obtain();
		saved.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Bundle restored = parcel.readBundle(getClass().getClassLoader());
		screen = Robolectric.buildActivity(CommandBuildingListActivity.class).setup(restored);
		assertEquals(program, ((CommandBuildingAdapter) screen.get().getListAdapter()).getAllItems().toString());
	}
}
