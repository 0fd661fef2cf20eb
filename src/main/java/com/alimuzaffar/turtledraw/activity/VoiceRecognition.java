/*
 * Wraps the system speech recogniser and hands its answer back as this activity's own result.
 * onCreate either cancels at once when Utils.checkInternet reports no connection, or launches the
 * recogniser. onActivityResult then turns the reply into RESULT_OK plus a command string, or
 * RESULT_CANCELED, and finishes either way.
 */
package com.alimuzaffar.turtledraw.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.widget.Toast;

import com.alimuzaffar.turtledraw.R;
import com.alimuzaffar.turtledraw.util.Utils;

import java.util.ArrayList;

/**
 * Asks the device's speech recogniser for a spoken program and returns the first phrase heard as
 * the "cmd" result.
 */
public class VoiceRecognition extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Offline, a toast explains and the activity cancels before any recogniser starts; the
		// return stops the intent below from being launched after finish.
		if (!Utils.checkInternet(this)) {
			Toast.makeText(this, R.string.voice_offline, Toast.LENGTH_LONG).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.voice_prompt));
		// The same request code is checked in onActivityResult, so a reply to any other request is
		// ignored there.
		startActivityForResult(intent, Utils.REQUESTCODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A reply with a different code is ignored without finishing, so this activity stays open.
		if (requestCode != Utils.REQUESTCODE) return;
		ArrayList<String> matches = null;
		// A cancelled recognition or a missing intent leaves matches null, which falls through to
		// RESULT_CANCELED below.
		if (resultCode == RESULT_OK && data != null) {
			matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
		}
		if (matches == null || matches.isEmpty()) {
			setResult(RESULT_CANCELED);
		} else {
			Intent result = new Intent();
			// Only the first phrase is passed on: matches ["forward 50 right 90", "forward fifty"]
			// give "forward 50 right 90".
			result.putExtra(CommandBuildingActivity.INTENT_EXTRA_COMMAND, matches.get(0));
			setResult(RESULT_OK, result);
		}
		finish();
	}
}
