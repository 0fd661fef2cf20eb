/*
 * Models one step of a turtle-drawing program as edited in a list row. It holds the action name,
 * color name, step count and the two spinner indexes. When given row views, it installs listeners
 * that copy user input back into these fields. setAction decides which inputs are shown, toString
 * renders the step as program text, and the Parcelable methods save and restore the data fields
 * but not the views.
 */
package com.alimuzaffar.turtledraw.model;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.alimuzaffar.turtledraw.adapter.CommandBuildingAdapter;

public class Command implements Parcelable {
	String action;
	String color;
	/**
	 * Index into the action spinner's entries; colorPosition indexes the color spinner.
	 */
	int position = 0;
	int steps = 90;
	int colorPosition = 0;
	public EditText stepsView;
	public Spinner spinnerView;
	public Spinner colorView;
	public SeekBar seekBarView;

	public Command() {
		color = "white";
	}

	public Command(int position, int steps) {
		this.position = position;
		this.steps = steps;
		this.color = "white";
		this.action = CommandBuildingAdapter.getAction(position);
	}

	/**
	 * Reads fields in the same order writeToParcel writes them; changing one order without the
	 * other scrambles restored commands.
	 */
	public Command(Parcel in) {
		action = in.readString();
		color = in.readString();
		steps = in.readInt();
		position = in.readInt();
		colorPosition = in.readInt();
	}

	public static final Parcelable.Creator<Command> CREATOR = new Parcelable.Creator<Command>() {
		public Command createFromParcel(Parcel in) {
			return new Command(in);
		}

		public Command[] newArray(int size) {
			return new Command[size];
		}
	};

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getSteps() {
		return steps;
	}

	public void setSteps(int steps) {
		this.steps = steps;
	}

	/**
	 * Steps inputs are hidden for END REPEAT, PEN UP, PEN DOWN and COLOR, and the color spinner
	 * shows only for COLOR. For example, FORWARD shows steps and removes the color spinner, while
	 * COLOR does the reverse. INVISIBLE keeps the steps inputs' space in the row, while GONE
	 * collapses the color spinner.
	 */
	public void setAction(String action) {
		this.action = action;
		boolean takesSteps = !action.equalsIgnoreCase("END REPEAT")
				&& !action.equalsIgnoreCase("PEN UP")
				&& !action.equalsIgnoreCase("PEN DOWN");

		// steps are only shown for actions that take a numeric value
		takesSteps = takesSteps && !action.equalsIgnoreCase("COLOR");

		if (stepsView != null) {
			this.stepsView.setVisibility(takesSteps ? View.VISIBLE : View.INVISIBLE);
		}
		if (seekBarView != null) {
			this.seekBarView.setVisibility(takesSteps ? View.VISIBLE : View.INVISIBLE);
		}
		if (action.equalsIgnoreCase("COLOR")) {
			colorView.setVisibility(View.VISIBLE);
		} else {
			colorView.setVisibility(View.GONE);
		}
	}

	public String getAction() {
		return action;
	}

	public void setSpinnerView(Spinner spinnerView) {
		this.spinnerView = spinnerView;
		if (this.spinnerView != null) {
			this.spinnerView
					.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> adapter,
								View view, int position, long id) {
							Log.d("Command",
									"Action Selected = "
											+ adapter.getItemAtPosition(position));
							// Stores the new index and re-runs setAction so the row's visible
							// inputs follow the chosen action.
							Command.this.position = position;
							setAction((String) Command.this.spinnerView
									.getItemAtPosition(position));

						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
		}
	}

	public void setSeekBarView(SeekBar seekBarView) {
		this.seekBarView = seekBarView;
		if (this.seekBarView != null) {
			this.seekBarView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// Dragging to 0 is clamped up to 1 when the touch ends.
					if (seekBar.getProgress() < 1) {
						stepsView.setText("1");
						Command.this.steps = 1;
						seekBar.setProgress(1);
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					// Every progress change, including programmatic setProgress calls, is mirrored
					// into the text field and the steps count.
					stepsView.setText(String.valueOf(progress));
					Command.this.steps = progress;
				}
			});
		}
	}

	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		// Produces tokens in the form LangAlgo parses. START REPEAT with 4 steps gives "REPEAT 4
		// [", END REPEAT gives "]", COLOR gives e.g. "COLOR white", and other actions give e.g.
		// "FORWARD 90". COLOR with a null color yields an empty string.
		if (action.equals("START REPEAT")) {
			str.append("REPEAT").append(" ").append(steps).append(" [");
		} else if (action.equals("END REPEAT")) {
			str.append("]");
		} else if (action.equalsIgnoreCase("PEN UP")
				|| action.equalsIgnoreCase("PEN DOWN")) {
			str.append(action);
		} else if (action.equalsIgnoreCase("COLOR")) {
			if (color != null) {
				str.append(action).append(" ").append(color);
			}
		} else {
			str.append(action).append(" ").append(steps);
		}
		return str.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(action);
		dest.writeString(color);
		dest.writeInt(steps);
		dest.writeInt(position);
		dest.writeInt(colorPosition);
	}

	public void setStepsView(EditText stepsView) {
		this.stepsView = stepsView;
		if (this.stepsView != null) {
			this.stepsView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Validates only when focus leaves the field, clamping to 1..500 and syncing
					// the seek bar. For example, "0" becomes 1, "750" becomes 500, and "abc" or ""
					// fails parseInt and becomes 1.
					if (!hasFocus) {
						String str = Command.this.stepsView.getText().toString();
						try {
							int val = Integer.parseInt(str);
							if (str.length() == 0 || val < 1) {
								Command.this.stepsView.setText("1");
								Command.this.steps = 1;
								seekBarView.setProgress(1);
							} else if (val > 500) {
								Command.this.stepsView.setText("500");
								Command.this.steps = 500;
								seekBarView.setProgress(500);
							} else {
								Command.this.steps = val;
								seekBarView.setProgress(val);
							}
						} catch (NumberFormatException e) {
							Command.this.stepsView.setText("1");
							Command.this.steps = 1;
							seekBarView.setProgress(1);
						}
					}

				}
			});
		}
	}

	public void setColorView(Spinner colorView) {
		this.colorView = colorView;
		if (this.colorView != null) {
			this.colorView
					.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							// Entries must be strings Color.parseColor accepts, or the background
							// call throws.
							String c = (String) Command.this.colorView
									.getItemAtPosition(position);
							Command.this.color = c;
							Command.this.colorPosition = position;
							Command.this.colorView.setBackgroundColor(Color
									.parseColor(c));
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
		}
	}

	/**
	 * With a bound spinner, the selection change also lets its listener update color. Without one,
	 * only the index changes.
	 */
	public void setColorPosition(int position) {
		this.colorPosition = position;
		if (this.colorView != null) {
			this.colorView.setSelection(position);
		}
	}

	public int getColorPosition() {
		return colorPosition;
	}
}
