/*
 * Lists earlier commands from the "history" extra for multiple selection and wraps the ticked ones
 * in a REPEAT command, returned as the "cmd" extra with RESULT_OK. The count field can be stepped
 * up or down by step and stays within min..max; those bounds can be overridden by intent extras
 * read in onResume. Results go to the parent activity when this screen is embedded in one,
 * otherwise to this activity's caller.
 */
package com.alimuzaffar.turtledraw.activity;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alimuzaffar.turtledraw.R;

import java.util.ArrayList;

public class RepeatCommandBuilder extends ListActivity {
	public static final String INTENT_EXTRA_MIN = "min";
	public static final String INTENT_EXTRA_MAX = "max";
	public static final String INTENT_EXTRA_STEP = "step";
	public static final String INTENT_EXTRA_COMMAND = "cmd";
	
	TextView command;
	EditText countField;
	private String[] lv_arr={};
	private ListView mainListView = null;
	
	/**
	 * Defaults for the count stepper, replaced by intent extras in onResume when present.
	 */
	int min=2, max=360, step=10;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repeat_command);
		
		Button btnOk = (Button)this.findViewById(R.id.repeatOk);
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				saveSelections();
			}
		});
		
		Button btnCancel = (Button)this.findViewById(R.id.repeatCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				cancel();
			}
		});
		btnCancel.requestFocus();
		
		TextView cmd = (TextView) findViewById(R.id.cmd_desc2);
		cmd.setText(getString(R.string.repeat_cmd_desc));
		
		// Copies the history so the list keeps the order MainActivity built, newest first.
		ArrayList<String> history = new ArrayList<String>(getIntent().getStringArrayListExtra("history"));
		mainListView = getListView();
		mainListView.setCacheColorHint(Color.TRANSPARENT);
		lv_arr = history.toArray(new String[0]);
		
		ArrayAdapter<String> adp = new ArrayAdapter<String>(this, R.layout.simple_list_item_multiple_choice, lv_arr);
		mainListView.setAdapter(adp);
		mainListView.setItemsCanFocus(false);
		// Multiple choice lets several commands be ticked at once for one repeat.
		mainListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		loadSelections();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		Intent i = getIntent();
		min = i.getIntExtra(INTENT_EXTRA_MIN, min);
		max = i.getIntExtra(INTENT_EXTRA_MAX, max);
		step= i.getIntExtra(INTENT_EXTRA_STEP, step);
		
		// The count field is looked up here, after onCreate, so the OK and stepper handlers rely
		// on onResume having run.
		countField = (EditText)findViewById(R.id.dp_val);
	}
	
	private void cancel() {
		// When embedded, the result must be set on the parent activity to reach the caller.
		if(getParent() == null) {
			setResult(Activity.RESULT_CANCELED, null);
		} else {
			getParent().setResult(Activity.RESULT_CANCELED, null);
		}
		finish();
	}
	
	private void loadSelections() {
	}
	
	private void saveSelections() {
		String savedItems = getSavedItems();
			
		// An empty or non-numeric count leaves the screen open.
		int repeat;
		try {
			repeat = Integer.parseInt(countField.getText().toString());
		} catch(NumberFormatException e) {
			return;
		}
		
		// A count of zero or less returns the ticked commands unwrapped. For example, "FD 10" and
		// "RT 90" ticked with count 4 give "REPEAT 4 [ FD 10 RT 90 ]".
		if(repeat>0) {
			savedItems = "REPEAT "+repeat+" [ "+savedItems+" ]";
		}
		
		Intent data = new Intent();
		data.putExtra(INTENT_EXTRA_COMMAND, savedItems);
		
		if(getParent() == null) {
			setResult(Activity.RESULT_OK, data);
		} else {
			getParent().setResult(Activity.RESULT_OK, data);
		}
		finish();
	}
	
	private String getSavedItems() {
	    String savedItems = "";
	    int count = mainListView.getAdapter().getCount();
	
	    // Joins ticked items in list order, separated by single spaces; with none ticked the
	    // result is empty.
	    for (int i = 0; i < count; i++)
	    {
	        if (mainListView.isItemChecked(i)){
	            if (savedItems.length() > 0){
	                savedItems += " "+mainListView.getItemAtPosition(i);
	            }else{
	                savedItems += mainListView.getItemAtPosition(i);
	            }
	        }
	    }
	
		return savedItems;
	}
	
	public void btnUp(View view) {
		setNextVal(true);
	}
	public void btnDown(View view) {
		setNextVal(false);
	}
	/**
	 * A step that would cross a bound is skipped, not clamped. With step 10 and max 360, 90 goes
	 * to 100, but 355 stays at 355 because 365 exceeds 360. Non-numeric text is left unchanged.
	 */
	private void setNextVal(boolean up) {
		int v;
		try {
			v = Integer.parseInt(countField.getText().toString());
		} catch(NumberFormatException e) {
			return;
		}
		if(up) {
			if(step + v <= max) countField.setText(String.valueOf(step+v));
		} else {
			if(v - step >= min) countField.setText(String.valueOf(v-step));
		}
	}
	
}
