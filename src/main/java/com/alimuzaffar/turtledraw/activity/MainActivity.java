/*
 * Runs a turtle-drawing screen where typed command text is parsed by LangAlgo on a background
 * thread. digestCmd then walks the resulting actions, moving a cursor (curX, curY, curTurn) and
 * adding line segments to the DrawView. Pen up is modelled by setting the draw color to
 * transparent while lastSolidColor keeps the color to return to, so setFGColor, btnPenUp and
 * btnPenDown must keep penUp and lastSolidColor in step. Drawn lines, their colors, the cursor and
 * the pen state go into the instance bundle and are replayed on restore. Any child activity
 * finishing with RESULT_OK hands back a "cmd" extra, which is run as if Go were pressed.
 */
package com.alimuzaffar.turtledraw.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.alimuzaffar.turtledraw.R;
import com.alimuzaffar.turtledraw.model.Action;
import com.alimuzaffar.turtledraw.model.ActionValue;
import com.alimuzaffar.turtledraw.util.AppRater;
import com.alimuzaffar.turtledraw.util.AppSettings;
import com.alimuzaffar.turtledraw.util.ChangeLog;
import com.alimuzaffar.turtledraw.util.DpiUtils;
import com.alimuzaffar.turtledraw.util.LangAlgo;
import com.alimuzaffar.turtledraw.view.DrawView;

import java.util.ArrayList;
import java.util.List;

import yuku.ambilwarna.AmbilWarnaDialog;

public class MainActivity extends SherlockActivity implements View.OnClickListener {
	
	/**
	 * Request codes for the voice and command-building screens; other child screens use the tapped
	 * view's id instead, and onActivityResult treats every OK result alike whatever the code.
	 */
	private static final int VOICE_REQ_CODE = 100;
	private static final int CMD_REQ_CODE = 101;
	
	/**
	 * Ids passed to showDialog and matched in onCreateDialog.
	 */
	public static final int DIALOG_BGCOLOR = 2012081801;
	public static final int DIALOG_COLOR = 2012081802;
	
	public static final int DIALOG_ERROR = 2012081803;
	public static final int DIALOG_HELP = 2012081804;
	public static final int DIALOG_CHANGELOG = 2012081805;
	
	public static final String tag = "MainActivity";
	
	//use this to retrieve the error since it isnt saved to bundle
	public static String ERROR = null;
	
	/**
	 * Newest command first, since onClick inserts at index 0, and only commands that parsed
	 * without errors. Being static, the list is shared by every instance in the process and is not
	 * written to the bundle.
	 */
	public static ArrayList<String> commandHistory = new ArrayList<String>();
	
	/**
	 * Cursor position in DrawView pixels and heading in degrees; because Java's % keeps the sign,
	 * curTurn stays within (-360, 360).
	 */
	float curX = 0, curY = 0, curTurn = 0;
	
	Handler handler = new Handler();
	DrawView drawView;
	EditText cmds;
	ProgressBar progress;
	int lastSolidColor = Color.WHITE;
	boolean penUp = false;
	private View helpImg;
	AppSettings settings;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        drawView = (DrawView) findViewById(R.id.drawView1);
        // reset needs drawView already found; it centres the cursor and calls btnPenDown, which
        // does not touch settings, so it can run before settings is assigned.
        reset();
        
        cmds = (EditText) findViewById(R.id.cmds);
        progress = (ProgressBar) findViewById(R.id.progressBar1);
        ImageButton go = (ImageButton) findViewById(R.id.go);
        go.setOnClickListener(this);
        
        drawView.requestFocus();
        
        if(settings == null) settings = AppSettings.getInstance(this);
        
        // Not saved again because the value was just read from settings; it also seeds
        // lastSolidColor for later pen-down calls.
        setFGColor(settings.getInt(AppSettings.Key.FGCOLOR, Color.WHITE), false);
        drawView.setBackgroundColor(settings.getInt(AppSettings.Key.BGCOLOR, Color.BLACK));
        
        //Help image
        helpImg = findViewById(R.id.help_img);
        helpImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
			}
		});
        
        ChangeLog cl = new ChangeLog(this);
        // On first run the help overlay and the changelog dialog are shown together; tapping the
        // overlay hides it.
        if(cl.firstRun()) {
        	helpImg.setVisibility(View.VISIBLE);
        	cl.getLogDialog().show();
        }
        
        AppRater.app_launched(this);
    }
    
   
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	int i = 0;
    	// Reads keys "0", "1", … until one is missing, matching the layout onSaveInstanceState
    	// writes; each line's color lives under "C" plus the same index and is set before the line
    	// is added.
    	while(savedInstanceState.getFloatArray(String.valueOf(i)) != null) {
    		float[] line = savedInstanceState.getFloatArray(String.valueOf(i));
    		int color = savedInstanceState.getInt("C"+String.valueOf(i));
    		drawView.setDrawColor(color);
    		drawView.addLine(line);
    	    i++;
    	}
    	
    	// The last solid color is restored as saved, since the last line may have been drawn with
    	// the pen up. The pen state below then decides whether it is shown or held for pen down.
    	lastSolidColor = savedInstanceState.getInt("lastSolidColor");
    	drawView.setDrawColor(lastSolidColor);
    	drawView.setBackgroundColor(savedInstanceState.getInt("BGCOLOR"));
    	curX = savedInstanceState.getFloat("curX");
    	curY = savedInstanceState.getFloat("curY");
    	curTurn = savedInstanceState.getFloat("curTurn");
    	// Restores the heading the view shows, not just the value used for the next move.
    	drawView.setTurn(curTurn);
    	drawView.invalidate();
    	drawView.requestFocus();
    	
    	// Pen state is applied after lastSolidColor is restored, so btnPenUp records that color
    	// before switching to transparent; for example, a saved red pen that was up becomes
    	// transparent with red held for pen down.
    	if(savedInstanceState.getBoolean("penUp")) {
    		btnPenUp();
    	} else {
    		btnPenDown();
    	}
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	int i = 0;
    	List<float[]> lines = drawView.getLines();
    	// Locked because the worker thread started in onClick adds lines through forward. The line
    	// loop and the color loop rely on getLines and getColors being in the same order and of
    	// the same length.
    	synchronized (lines) {
    		for(float[] line: lines) {
        		outState.putFloatArray(String.valueOf(i), line);
        		i++;
        	}
        	i = 0;
        	for(Integer color: drawView.getColors()) {
        		outState.putInt("C"+String.valueOf(i), color);
        		i++;
        	}
    	}
    	outState.putInt("BGCOLOR", drawView.getBackgroundColor());
    	
    	outState.putBoolean("penUp", penUp);
    	outState.putInt("lastSolidColor", lastSolidColor);
    	outState.putFloat("curX", curX);
    	outState.putFloat("curY", curY);
    	outState.putFloat("curTurn", curTurn);
    }
    
    @Override
    public void onClick(View v) {
    	final String text = cmds.getText().toString();
    	// Blank or whitespace-only input does nothing and records no history.
    	if(text == null || text.trim().length() == 0) return;
    	
    	InputMethodManager imm = (InputMethodManager)getSystemService(
			      Context.INPUT_METHOD_SERVICE);
    	imm.hideSoftInputFromWindow(cmds.getWindowToken(), 0);
    	
    	// Parsing and drawing run on a new thread, and view updates are posted back with
    	// runOnUiThread. Each tap starts its own thread, and digestCmd is synchronized so programs
    	// draw one at a time.
    	Runnable run = new Runnable() {
			@Override
			public void run() {
		    	LangAlgo algo = new LangAlgo(text.trim());
		    	
		    	if(!algo.hasErrors()) {
		    		digestCmd(text.trim(), algo.getActions());
		    		
		    		runOnUiThread(new Runnable() {
		    			public void run() {
		    				drawView.invalidate();
					    	progress.setVisibility(View.GONE);
					    	
					    	DisplayMetrics metrics = DpiUtils.getDisplayMetrics(MainActivity.this);
					    	// Scrolls so the cursor sits at the same screen spot reset uses. At
					    	// the start position, curX equals width/2 and curY equals height/2
					    	// minus 50dp, so the scroll is (0, 0).
					    	drawView.scrollTo((int)curX - metrics.widthPixels/2, (int)curY - (metrics.heightPixels/2 - DpiUtils.getPxFromDpi(MainActivity.this, 50)) );
					    	// While the pen is up the draw color is transparent, so the stored
					    	// foreground color is left as it is; otherwise the color the program
					    	// ended with is persisted.
					    	if(drawView.getDrawColor() != Color.TRANSPARENT) setFGColor(drawView.getDrawColor(), true);
					    	commandHistory.add(0, text);
						}
		    		});
		    	} else {
		    		showErrorDialog(algo.getError());
		    	}
			}
		};
		// Shown before the thread starts and hidden either by the success runnable or by
		// showErrorDialog.
		progress.setVisibility(View.VISIBLE);
		new Thread(run).start();
    }
    
    /**
     * Adds the turn first, then moves distance along the new heading. At heading 0, sin is 0 and
     * cos is 1, so y drops by distance (up the screen); at 90, x drops (left). A pure turn still
     * adds a zero-length segment at the cursor.
     */
    public void forward(float turn, float distance) {
    	curTurn = (curTurn + turn)%360;
    	float lengthX = getNextX((float) Math.toRadians(curTurn), distance);
    	float lengthY = getNextY((float) Math.toRadians(curTurn), distance);
    	drawView.addLine(curX, curY, curX - lengthX, curY - lengthY);
    	drawView.setTurn(curTurn);
    	curX -= lengthX;
    	curY -= lengthY;
    }
    public float getNextX(float rad, float dist) {
    	return (float) Math.sin(rad) * dist;
    }
    public float getNextY(float rad, float dist) {
    	return (float) Math.cos(rad) * dist;
    }
    
    /**
     * Runs on the worker thread, one program at a time. Actions before a bad one are already drawn
     * when the error dialog appears, and processing stops at the first bad action.
     */
    public synchronized void digestCmd(String text,List<ActionValue> avlist) {
		for(int i=0;i<avlist.size();i++) {
			String actionName = avlist.get(i).getAction();
			// Maps the parsed name to an Action, or null when none matches, which stops the
			// program with an error.
			Action action = Action.contains(actionName);
			if(action == null) {
				Log.e(tag, "Input error 2: "+text);
				showErrorDialog(text);
				break;
			}
			float amount = 0;
			try {
				// PEN and COLOR/COLOUR values are words, so only the other actions, REPEAT
				// included, must parse as floats.
				if(action != Action.PEN && action != Action.COLOR && action != Action.COLOUR)
					amount = Float.parseFloat(avlist.get(i).getValue());
			} catch(NumberFormatException nfe) {
				Log.e(tag, "While converting action value "+ nfe.getMessage());
				showErrorDialog(nfe.getMessage());
				return;
			} catch(Exception e) {
				Log.e(tag, e.getMessage());
				showErrorDialog("While getting action value "+e.getMessage());
				return;
			}
			
			if(action == Action.FORWARD || action==Action.BACK) {
				forward(0, action.convert(amount));
			} else if(action == Action.LEFT || action == Action.RIGHT) {
				forward(action.convert(amount), 0);
			} else if(action == Action.REPEAT) {
			} else if(action == Action.PEN) {
				// Any pen value other than UP or DOWN, in any case, is ignored without an error.
				if(avlist.get(i).getValue().equalsIgnoreCase("UP")) {
					btnPenUp();
				} else if(avlist.get(i).getValue().equalsIgnoreCase("DOWN")) {
					btnPenDown();
				}
			} else if(action == Action.COLOR || action == Action.COLOUR) {
				String colorStr = avlist.get(i).getValue();
				try {
					// Color.parseColor accepts "#RRGGBB", "#AARRGGBB" or a known color name and
					// throws IllegalArgumentException otherwise. Program colors are applied with
					// save false, so they are not persisted here.
					final int color = Color.parseColor(colorStr);
					setFGColor(color, false);
				} catch(IllegalArgumentException e) {
					Log.e(tag, "Color could not be parsed: "+text);
					showErrorDialog("Could not understand color: "+colorStr +"\n"+text);
					return;
				}
			}
		}
    }
    
    private void reset() {
    	DisplayMetrics metrics = DpiUtils.getDisplayMetrics(this);
    	// Cursor starts at the horizontal centre and 50dp above the vertical centre; onClick's
    	// scroll uses the same 50dp offset.
    	curX = metrics.widthPixels/2.0F;
    	curY = metrics.heightPixels/2.0F - DpiUtils.getPxFromDpi(this, 50);
    	curTurn = 0;
    	// Clears the lines but keeps the background and lastSolidColor; btnPenDown below turns the
    	// pen back on with that color.
    	drawView.clear();
		drawView.invalidate();
		btnPenDown();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	getSupportMenuInflater().inflate(R.menu.activity_main, menu);
    	return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Each menu item is handled by its own branch; the method returns false in every case.
    	if(item.getItemId() == R.id.bgcolor) {
    		showDialog(DIALOG_BGCOLOR);
    	} else if (item.getItemId() == R.id.color) {
    		showDialog(DIALOG_COLOR);
    	} else if (item.getItemId() == R.id.clear) {
    		reset();
    	} else if (item.getItemId() == R.id.help) {
    		showHelpDialog();
    	} else if (item.getItemId() == R.id.voice_command) {
    		btnVoice();
    	} else if (item.getItemId() == R.id.build_command) {
    		btnBuildCommand();
    	} else if(item.getItemId() == R.id.menu_feedback) {
    	    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);  
    	    // Opens a chooser for sending feedback mail with a prefilled subject and body.
    	    emailIntent.setType("plain/text");  
    	    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "feedback@turtledraw.example" });  
    	    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Turtle Draw - Feedback");  
    	    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "I'd like to report a bug or request a feature.");  
    	    startActivity(Intent.createChooser(emailIntent, "Send mail..."));
    	}
    	return false; 
    }

   
    @SuppressLint("NewApi")
	public void showHelpDialog() {
    	// Shows the help image overlay behind the help dialog; tapping the overlay hides it.
    	helpImg.setVisibility(View.VISIBLE);
    	showDialog(DIALOG_HELP);
    }
    
    public void showErrorDialog(final String error) {
    	runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// showDialog(int) takes no message, so onCreateDialog reads it from this static
				// field; the dialog built for an earlier error is dropped so it is built anew.
				ERROR = error;
				// showDialog caches dialogs by id, so without this removal the cached dialog would
				// be shown again instead of one built with the new message.
				removeDialog(DIALOG_ERROR);
				showDialog(DIALOG_ERROR);
				progress.setVisibility(View.GONE);
			}
		});
    }
    
    @Override
    @SuppressLint("NewApi")
	protected Dialog onCreateDialog(int id) {
    	Dialog result = null;
    	if(id == DIALOG_ERROR) {
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		// Uses the Holo light theme on API levels above 10, where that constructor exists.
    		if(Build.VERSION.SDK_INT>10) builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
    		
    		result = builder
	    		.setIcon(R.drawable.ic_launcher)
	    		.setTitle(R.string.syntax_error)
	    		.setMessage(ERROR)
	    		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                    // User clicked OK button
	                	dialog.dismiss();
	                }
	            })
	            .create();
    	} else if(id == DIALOG_BGCOLOR) {
    		// Picker opens at white; because showDialog caches the dialog, it is built only once
    		// per activity. Cancel changes nothing.
    		AmbilWarnaDialog picker = new AmbilWarnaDialog(this, Color.WHITE, new AmbilWarnaDialog.OnAmbilWarnaListener() {
				public void onOk(AmbilWarnaDialog dialog, int color) {
					setBGColor(color);
				}
				public void onCancel(AmbilWarnaDialog dialog) {
					
				}
			});
    		result = picker.getDialog();
    	} else if(id == DIALOG_COLOR) {
    		// Foreground picker: a chosen color is persisted and, while the pen is up, only held
    		// in lastSolidColor.
    		AmbilWarnaDialog picker = new AmbilWarnaDialog(this, Color.BLACK, new AmbilWarnaDialog.OnAmbilWarnaListener() {
				public void onOk(AmbilWarnaDialog dialog, int color) {
					setFGColor(color, true);
				}
				public void onCancel(AmbilWarnaDialog dialog) {
	
				}
			});
    		result = picker.getDialog();
    	} else if(id == DIALOG_HELP) {
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		if(Build.VERSION.SDK_INT>10) builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
    		result = builder
	    		.setIcon(R.drawable.ic_launcher)
	    		.setTitle(R.string.menu_help)
	    		.setMessage(R.string.help_text)
	    		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                    // User clicked OK button
	                	dialog.dismiss();
	                }
	            })
	            .create();
    	} else if(id == DIALOG_CHANGELOG) {
    		// Builds the changelog dialog on demand, the same one shown on first run.
    		ChangeLog cl = new ChangeLog(this);
    		result = cl.getLogDialog();
    	} else {
    		result = super.onCreateDialog(id);
    	}
    	return result; 
    }
    
    public void btnCmd(View view) {
    	Intent intent = new Intent(this, CommandBuildingActivity.class);
    	// The button's label becomes the command passed to the builder, and the button id serves
    	// as the request code.
    	intent.putExtra("cmd", ( (Button) view).getText().toString());
    	startActivityForResult(intent, view.getId());
    }
    
    public void btnPenToggle(View view) {
    	if(penUp) btnPenDown();
    	else btnPenUp();
    }
    
    /**
     * Does nothing when the draw color is already transparent, so lastSolidColor is never
     * overwritten with transparent and pen down can bring the old color back.
     */
    public void btnPenUp() {
    	int curSetColor = drawView.getDrawColor();
    	if(curSetColor != Color.TRANSPARENT) {
    		drawView.setDrawColor(Color.TRANSPARENT);
        	lastSolidColor = curSetColor;
        	penUp = true;
    	}
    }
    public void btnPenDown() {
    	drawView.setDrawColor(lastSolidColor);
    	penUp = false;
    }
    
    public void btnVoice() {
    	Intent intent = new Intent(this, VoiceRecognition.class);
    	startActivityForResult(intent, VOICE_REQ_CODE);
    }
    
    public void btnBuildCommand() {
    	Intent intent = new Intent(this, CommandBuildingListActivity.class);
    	startActivityForResult(intent, CMD_REQ_CODE);
    }
    
    public void btnRepeat(View view) {
    	Intent intent = new Intent(this, RepeatCommandBuilder.class);
    	// Passes the static history list so the repeat screen can offer earlier commands.
    	intent.putExtra("history", commandHistory);
    	startActivityForResult(intent, view.getId());
    }
    
    public void btnShapes(View view) {
    	Intent intent = new Intent(this, ShapesActivity.class);
    	startActivityForResult(intent, view.getId());
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	if(resultCode == RESULT_OK) {
    		// Any child finishing OK must supply "cmd"; it is placed in the text field and run
    		// through onClick, which ignores its view argument. A command of one character or less
    		// is only shown, not run.
    		String cmd = data.getStringExtra("cmd");
    		EditText cmds = (EditText) findViewById(R.id.cmds);
    		cmds.setText(cmd);
    		
    		if(cmd != null && cmd.length() > 1) onClick(null);
    	}
    }
    
    private void setFGColor(final int color, final boolean save) {
    	// While the pen is up, only lastSolidColor changes, so the new color appears at the next
    	// pen down.
    	if(!penUp) drawView.setDrawColor(color);
    	if(save) settings.set(AppSettings.Key.FGCOLOR, color);
    	lastSolidColor = color;
    }
    
    private void setBGColor(final int color) {
    	drawView.setBackgroundColor(color);
    	settings.set(AppSettings.Key.BGCOLOR, color);
    }
}
