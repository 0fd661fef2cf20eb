/*
 * A plain pair of one command word and the text after it, both kept exactly as given, with no
 * parsing or checks.
 */
package com.alimuzaffar.turtledraw.model;

/**
 * One word of a program and the value after it, e.g. FORWARD and "100".
 */
public class ActionValue {
	String action;
	String value;

	public ActionValue(String action, String value) {
		this.action = action;
		this.value = value;
	}

	public String getAction() {
		return action;
	}

	public String getValue() {
		return value;
	}
}
