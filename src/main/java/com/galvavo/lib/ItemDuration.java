package com.galvavo.lib;

/**
 * One row of a single-choice list: its label and whether it is checked.
 */
public class ItemDuration {
	private final String name;
	public boolean check;

	public ItemDuration(String name, boolean check) {
		this.name = name;
		this.check = check;
	}

	public String getName() {
		return name;
	}

	public boolean getCheck() {
		return check;
	}
}
