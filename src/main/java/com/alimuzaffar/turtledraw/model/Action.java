package com.alimuzaffar.turtledraw.model;

public enum Action {

	/**
	 * RIGHT gives 360 minus the value, e.g. 90 becomes 270; BACK negates, so 10 becomes -10.
	 */
	FORWARD(1, 0), BACK(-1, 0), LEFT(1, 0), RIGHT(1, 360), REPEAT(1, 0), PEN(1, 0), COLOR(
			1, 0), COLOUR(1, 0);

	float multiplyBy = 1;
	float subtractFrom = 0;

	Action(float multiplyBy, float subtractFrom) {
		this.multiplyBy = multiplyBy;
		this.subtractFrom = subtractFrom;
	}

	/**
	 * Scales the value by this action's multiplier, or subtracts it from
	 * subtractFrom when that is set.
	 */
	public float convert(float num) {
		float temp = num * multiplyBy;
		// A non-zero subtractFrom replaces the multiplied value, so the multiplier is ignored.
		if (subtractFrom != 0) {
			temp = subtractFrom - num;
		}
		return temp;
	}

	public static Action contains(String action) {
		for (Action a : Action.values()) {
			if (action.equalsIgnoreCase(a.toString())) {
				return a;
			}
		}
		return null;
	}

}
