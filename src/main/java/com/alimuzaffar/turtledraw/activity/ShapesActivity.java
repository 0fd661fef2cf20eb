/*
 * Shape buttons carry a command in their label after a '-'. Pressing one returns that text as the
 * "cmd" extra with RESULT_OK, and Back returns RESULT_CANCELED.
 */
package com.alimuzaffar.turtledraw.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alimuzaffar.turtledraw.R;

public class ShapesActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shape_select);
	}
	
	public void btnTriangle(View view) {
		sendCmd(view);
	}
	public void btnSquare(View view) {
		sendCmd(view);
	}
	public void btnStar(View view) {
		sendCmd(view);
	}
	public void btnCircle(View view) {
		sendCmd(view);
	}
	
	private void sendCmd(View view) {
		String cmd = ( (TextView) view).getText().toString();
		// Keeps the text after the first '-', so "Name - CMD" becomes "CMD"; a label without '-'
		// gives index -1 and is kept whole.
		cmd = cmd.substring(cmd.indexOf('-') + 1);
		cmd = cmd.trim();
		
		Intent data = new Intent();
		data.putExtra("cmd", cmd);
		
		if(getParent() == null) {
			setResult(Activity.RESULT_OK, data);
		} else{
			getParent().setResult(Activity.RESULT_OK, data);
		}
		finish();
	}
	
	@Override
	public void onBackPressed() {
		if(getParent() == null) {
			setResult(Activity.RESULT_CANCELED, null);
		} else {
			getParent().setResult(Activity.RESULT_CANCELED, null);
		}
		finish();
	}
}
