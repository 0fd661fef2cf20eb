/*
 * Lets the user choose a number for one command named by the launching intent, then returns it as
 * a single "COMMAND value" string. onResume reads the bounds, step and command name from the
 * intent each time the screen resumes, and the up and down buttons move the value within those
 * bounds. OK and Cancel set the result on the parent activity when there is one, otherwise on this
 * activity, and then close the screen.
 */
package com.alimuzaffar.turtledraw.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alimuzaffar.turtledraw.R;
import com.alimuzaffar.turtledraw.model.Action;

import java.util.Locale;

public class CommandBuildingActivity  extends Activity{
	public static final String INTENT_EXTRA_MIN = "min";
	public static final String INTENT_EXTRA_MAX = "max";
	public static final String INTENT_EXTRA_STEP = "step";
	public static final String INTENT_EXTRA_COMMAND = "cmd";
	EditText valueField;
	int min = 0;
	int max = 500;
	int step = 10;
	String cmd = new String();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.command_building);
		valueField = (EditText) this.findViewById(R.id.dp_val);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Intent values = getIntent();
		
		// Each bound falls back to the current field value when the extra is absent, so the
		// defaults are 0, 500 and 10.
		min = values.getIntExtra(INTENT_EXTRA_MIN, min);
		max = values.getIntExtra(INTENT_EXTRA_MAX, max);
		step = values.getIntExtra(INTENT_EXTRA_STEP, step);
		cmd = values.getStringExtra(INTENT_EXTRA_COMMAND);
		
		setTitle(cmd);
		
		// Only move and turn actions replace the description text; any other action keeps the
		// layout's own text.
		Action action = Action.contains(cmd);
		if(action == Action.FORWARD || action == Action.BACK){
			TextView desc = (TextView)findViewById(R.id.cmd_desc);
			desc.setText(getString(R.string.move_cmd_desc));
		}else if(action == Action.LEFT || action == Action.RIGHT){
			TextView desc = (TextView)findViewById(R.id.cmd_desc);
			desc.setText(getString(R.string.turn_cmd_desc));
		}
	}
	
	public void btnUp(View v){
		setNextVal(true);
	}
	
	public void btnDown(View v){
		setNextVal(false);
	}
	
	public void btnCmdCancel(View v){
		// When this screen is embedded in a parent activity, the result has to be set on the
		// parent.
		if(getParent() == null)
			setResult(RESULT_CANCELED,null);
		else
			getParent().setResult(RESULT_CANCELED, null);
		finish();
	}
	
	public void btnCmdOk(View v){
		Intent result = new Intent();
		int val;
		// An empty or non-numeric value leaves the screen open.
		try {
			val = Integer.parseInt(valueField.getText().toString());
		} catch(NumberFormatException e) {
			return;
		}
		// For example, cmd "forward" and a value of 50 give "FORWARD 50".
		result.putExtra(INTENT_EXTRA_COMMAND, cmd.toUpperCase(Locale.getDefault())+" "+val);
		if(getParent() == null)
			setResult(RESULT_OK,result);
		else
			getParent().setResult(RESULT_OK, result);
		finish();
	}
	
	/**
	 * Steps by `step` only when the result stays within [min, max] and leaves the value unchanged
	 * otherwise. With step 10 and max 500, 495 stays at 495 because 505 would exceed the max.
	 * Non-numeric text is also left as it is.
	 */
	private void setNextVal(boolean isNext){
		int val;
		try {
			val = Integer.parseInt(valueField.getText().toString());
		} catch(NumberFormatException e) {
			return;
		}
		
		if(isNext){
			if(val+step <= max)
				valueField.setText(String.valueOf(val + step));
		}else{
			if(val-step >= min)
				valueField.setText(String.valueOf(val - step));
		}

	}
}
