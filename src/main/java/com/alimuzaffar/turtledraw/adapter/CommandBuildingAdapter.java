/*
 * Backs a list view of editable commands. Each row inflates a layout with a steps field, a seek
 * bar, an action spinner and a color spinner, and getView hands those views to the Command at that
 * position, whose own listeners then write user edits back into it. Action names come from a
 * string-array resource loaded into a static array shared by every adapter, which Command's
 * position constructor also reads through getAction. All mutators except addItems refresh the list
 * after changing it.
 */
package com.alimuzaffar.turtledraw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.alimuzaffar.turtledraw.R;
import com.alimuzaffar.turtledraw.model.Command;

import java.util.ArrayList;

public class CommandBuildingAdapter extends BaseAdapter {
	Context mContext;
	private ArrayList<Command> mData = new ArrayList<Command>();
	private LayoutInflater mInflater;
	/**
	 * Static and filled only on the first construction, so it must exist before getAction or
	 * Command(int, int) is used.
	 */
	private static String[] mSpinnerData;

	public CommandBuildingAdapter(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (mSpinnerData == null) {
			mSpinnerData = mContext.getResources().getStringArray(
					R.array.commands);
		}
	}

	public ArrayList<Command> getAllItems() {
		// Returns the live backing list, so callers' changes alter what the adapter shows.
		return mData;
	}

	/**
	 * Appends without calling notifyDataSetChanged, so the caller must refresh the view.
	 */
	public void addItems(ArrayList<Command> data) {
		mData.addAll(data);
	}

	public static String getAction(int position) {
		return mSpinnerData[position];
	}

	public void addItem(final Command item) {
		mData.add(item);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Command getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift after insert or remove.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		Command cmd = mData.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_checkable, null);
			holder = new ViewHolder();
			holder.stepsView = (EditText) convertView.findViewById(R.id.steps);
			holder.spinnerView = (Spinner) convertView
					.findViewById(R.id.spinner);
			holder.colorView = (Spinner) convertView.findViewById(R.id.colors);
			holder.seekBarView = (SeekBar) convertView
					.findViewById(R.id.seekBar);
			holder.spinnerView
					.setAdapter(new ArrayAdapter<String>(mContext, R.layout.spinner_item, mSpinnerData));

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Views are attached before values are written, so the seek bar listener now bound to this
		// command echoes the same step count back into it.
		cmd.setStepsView(holder.stepsView);
		cmd.setSpinnerView(holder.spinnerView);
		cmd.setSeekBarView(holder.seekBarView);
		cmd.setColorView(holder.colorView);
		cmd.stepsView.setText(String.valueOf(cmd.getSteps()));
		cmd.spinnerView.setSelection(cmd.getPosition());
		cmd.seekBarView.setProgress(cmd.getSteps());
		cmd.colorView.setSelection(cmd.getColorPosition());
		// Applies visibility directly, without waiting for the spinner's own selection callback.
		cmd.setAction((String) cmd.spinnerView.getItemAtPosition(
				cmd.getPosition()));

		return convertView;
	}

	class ViewHolder {
		public EditText stepsView;
		public Spinner spinnerView;
		public SeekBar seekBarView;
		public Spinner colorView;
	}

	public void remove(int position) {
		mData.remove(position);
		notifyDataSetChanged();
	}

	public void insert(Command item, int index) {
		mData.add(index, item);
		notifyDataSetChanged();
	}
}
