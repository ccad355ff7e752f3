/*
 * Holds the name that the history list shows for one entry.
 */
package com.fenrivel.inspector.model;

/**
 * One entry of the survey history.
 */
public class History {
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
