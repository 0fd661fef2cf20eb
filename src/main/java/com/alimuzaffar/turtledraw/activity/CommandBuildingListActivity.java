/*
 * Keeps an editable list of commands that can be reordered by dragging and removed. The options
 * menu adds a blank command or opens a context menu that appends a preset shape sequence. On
 * submit, the list is checked for START REPEAT / END REPEAT pairing and joined into one
 * space-separated string, which is returned to the caller. The adapter holds the only list state,
 * and it is saved and restored under the key "items".
 */
package com.alimuzaffar.turtledraw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.alimuzaffar.turtledraw.R;
import com.alimuzaffar.turtledraw.adapter.CommandBuildingAdapter;
import com.alimuzaffar.turtledraw.model.Command;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

public class CommandBuildingListActivity extends SherlockListActivity implements View.OnClickListener {

	private CommandBuildingAdapter mAdapter;

	/**
	 * Moves the item by removing it and then reinserting it at the target index; a drop onto the
	 * item's own position does nothing.
	 */
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			if (from != to) {
				Command item = mAdapter.getItem(from);
				mAdapter.remove(from);
				mAdapter.insert(item, to);
			}
		}
	};

	private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			mAdapter.remove(which);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkable_main);
		mAdapter = new CommandBuildingAdapter(this);
		setListAdapter(mAdapter);

		DragSortListView lv = getListView();
		lv.setDropListener(onDrop);
		lv.setRemoveListener(onRemove);

		lv.setEmptyView(findViewById(android.R.id.empty));

		Button btn = (Button) findViewById(R.id.submit);
		// The submit button is optional in the layout, so the click listener is attached only when
		// the button exists.
		if (btn != null)
			btn.setOnClickListener(this);
	}
	
	@Override
	public DragSortListView getListView() {
		return (DragSortListView) super.getListView();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
	    inflater.inflate(R.menu.command_builder, menu);
		return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_add_cmd) {
        	mAdapter.addItem(new Command());
        } else if (item.getItemId() == R.id.menu_shapes) {
			// The action bar item's view serves as the anchor for the shapes context menu, and it
			// is registered just before the menu is opened.
			View button = findViewById(R.id.menu_shapes);
	        registerForContextMenu(button);
	        openContextMenu(button);
		}
		return false;
    }
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.shapes_menu, menu);
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		switch(item.getItemId()){
			// Each shape appends its fixed command sequence to the end of the current list without
			// clearing it, so shapes accumulate.
			case R.id.shape_triangle:
				mAdapter.addItem(new Command(7,1));
				mAdapter.addItem(new Command(4,3));
				mAdapter.addItem(new Command(0,200));
				mAdapter.addItem(new Command(3,120));
				mAdapter.addItem(new Command(5,1));
				break;
			
			case R.id.shape_square:
				mAdapter.addItem(new Command(7,1));
				mAdapter.addItem(new Command(4,4));
				mAdapter.addItem(new Command(0,100));
				mAdapter.addItem(new Command(2,90));
				mAdapter.addItem(new Command(5,1));
				break;
				
			case R.id.shape_circle:
				mAdapter.addItem(new Command(7,1));
				mAdapter.addItem(new Command(4,360));
				mAdapter.addItem(new Command(0,1));
				mAdapter.addItem(new Command(2,1));
				mAdapter.addItem(new Command(5,1));
				break;
				
			case R.id.shape_star:
				mAdapter.addItem(new Command(7,1));
				mAdapter.addItem(new Command(3,36));
				mAdapter.addItem(new Command(4,5));
				mAdapter.addItem(new Command(0,500));
				mAdapter.addItem(new Command(3,144));
				mAdapter.addItem(new Command(5,1));
				break;
		}
		
		return super.onContextItemSelected(item);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves under the same key that onRestoreInstanceState reads back.
		outState.putParcelableArrayList("items", mAdapter.getAllItems());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		ArrayList<Parcelable> items = savedInstanceState.getParcelableArrayList("items");
		// The restored commands are appended to the adapter created in onCreate.
		for (Parcelable parcelable : items) {
			mAdapter.addItem((Command)parcelable);
		}
	}

	@Override
	public void onClick(View v) {
		ArrayList<Command> items = mAdapter.getAllItems();
		if(items.size() != 0){
			StringBuilder sb = new StringBuilder();
			boolean hasOtherThanRepeat = false;
			boolean hasStartRepeatButNoEndRepeat = false;
			boolean hasEndRepeatButNoStartRepeat = false;
			int startRepeats = 0;
			int endRepeats = 0;
			String res = null;

			for (Command cmd : items) {
				if(sb.length() > 0){
					sb.append(" ");
				}
				// Any action containing " REPEAT" counts as a repeat marker. A real command clears
				// the start flag because it means the open block has a body.
				if(!cmd.getAction().contains(" REPEAT")){
					hasOtherThanRepeat = true;
					hasStartRepeatButNoEndRepeat = false;
				}else{
					if(cmd.getAction().equalsIgnoreCase("START REPEAT")){
						hasStartRepeatButNoEndRepeat = true;
						startRepeats++;
					}else if(cmd.getAction().equalsIgnoreCase("END REPEAT")){
						hasEndRepeatButNoStartRepeat = true;
						endRepeats++;
					}
				}
				// Checked after each item. For START then END, END makes the counts 1 and 1 but
				// both flags are set, which gives the empty-block error. For START, FORWARD, END,
				// FORWARD clears the start flag, so END reaches the else branch.
				if(endRepeats > startRepeats){
					res = "You cannot use END REPEAT without a START REPEAT before it.";
                    Toast.makeText(CommandBuildingListActivity.this, res, Toast.LENGTH_LONG).show();
                    return;
				}else if (hasStartRepeatButNoEndRepeat && hasEndRepeatButNoStartRepeat) {
					res = "No command found between START REPEAT and END REPEAT";
                    Toast.makeText(CommandBuildingListActivity.this, res, Toast.LENGTH_LONG).show();
                    return;
				}else{
					// Resets the end flag so that a later START is not paired with an END seen
					// earlier.
					hasEndRepeatButNoStartRepeat = false;
				}
				sb.append(cmd.toString());
			}
			// Unequal counts at the end mean a START was never closed; for example, START then
			// FORWARD gives 1 against 0.
			if(startRepeats != endRepeats){
				res = "Each START REPEAT must have a matching END REPEAT";
                Toast.makeText(CommandBuildingListActivity.this, res, Toast.LENGTH_LONG).show();
				return;
			}
			if(!hasOtherThanRepeat){
				res = "You need to specify a command other than repeat";
                Toast.makeText(CommandBuildingListActivity.this, res, Toast.LENGTH_LONG).show();
				return;
			}

			
			Intent result = new Intent();
			// Uses the same "cmd" extra key that CommandBuildingActivity uses for its result.
			result.putExtra(CommandBuildingActivity.INTENT_EXTRA_COMMAND, sb.toString());
			if(getParent() == null)
				setResult(RESULT_OK,result);
			else
				getParent().setResult(RESULT_OK, result);
		}else{
			// An empty list is reported as a cancel instead of an empty command string.
			if(getParent() == null)
				setResult(RESULT_CANCELED);
			else
				getParent().setResult(RESULT_CANCELED);
		}
		finish();
	}
}
