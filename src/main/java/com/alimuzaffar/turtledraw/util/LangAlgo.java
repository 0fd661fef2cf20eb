package com.alimuzaffar.turtledraw.util;

import android.util.Log;

import com.alimuzaffar.turtledraw.model.Action;
import com.alimuzaffar.turtledraw.model.ActionValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Expands a bracketed text program into a flat list of ActionValue pairs, unrolling REPEAT blocks.
 */
public class LangAlgo {
	int stack = 0;
	List<ActionValue> actions = new ArrayList<ActionValue>();
	String error = null;

	public LangAlgo(String cmd) {
		// Pad brackets so "4[FD 10]" splits into the separate tokens "4", "[", "FD", "10", "]".
		cmd = cmd.replace("[", " [ ").replace("]", " ] ");

		digestCommand(cmd.split("\\s+"), 1);
	}

	/**
	 * A recursive algorithm to go through the commands and repeat bracketed
	 * blocks.
	 * 
	 * @param command
	 *            the tokens to process
	 * @param repeat
	 *            how many times the current block is run
	 * @return the index just past the closing ], or -1
	 */
	public int digestCommand(String[] command, int repeat) {
		try {
			int rcount = repeat;
			for (int i = 0; i < command.length; i++) {
				String c = command[i];
				// The repeat count is the token before "[" when the one before that is REPEAT;
				// otherwise the block runs once.
				if (c.equals("[")) {
					int r = 1;
					if (command[i - 2]
							.equalsIgnoreCase(Action.REPEAT.toString())) {
						r = Integer.parseInt(command[i - 1]);
					}
						stack++;
						// The recursive call returns the index after "]" in the sub-array, which
						// equals the "]" index here; the loop's i++ then steps past it. -1 (no
						// closing "]", or an error inside) ends parsing.
						int end = digestCommand(copyOfRange(command, i + 1,
										command.length), r);
						if (end < 0) {
							if (error == null) error = "missing ]";
							return -1;
						}
						i = i + end;
				} else if (c.equals("]") && stack > 0) {
					// Restart the block: i = -1 becomes 0 after the increment. REPEAT 3 [FD 10]
					// adds FD 10 three times.
					if (rcount > 1) {
						rcount--;
						i = -1;
						continue;
					} else {
						stack--;
						return i + 1;
					}

				} else {
					// Tokens are taken in pairs. A REPEAT pair adds nothing, since its count is
					// read at "[".
					if (!c.equalsIgnoreCase(Action.REPEAT.toString())) {
						actions.add(new ActionValue(c, command[i + 1]));
					}
					i++;
				}
			}
		} catch (Exception e) {
			// Out-of-range indexes and bad numbers end parsing here, leaving the actions gathered
			// so far.
			error = e.getMessage();
			Log.e("Algo", e.getMessage(), e);
		}
		return -1;
	}

	public List<ActionValue> getActions() {
		return actions;
	}

	public static String[] copyOfRange(String[] cmd, int start, int end) {
		String[] arr = new String[end - start];
		for (int i = 0; i < arr.length; i++) {
			arr[i] = cmd[start + i];
		}
		return arr;
	}

	public boolean hasErrors() {
		return error != null;
	}

	public String getError() {
		return "Syntax Error " + error;
	}
}
