/*
 * Plain holder for one answer of a survey question: its id, text, position and whether it is
 * ticked.
 */
package com.fenrivel.inspector.model;

/**
 * One answer of a survey question; checked while the user has ticked it.
 */
public class Answer {
	private String answerId;
	/**
	 * Starts as an empty string, so getAnswerValue gives null only after a null was set.
	 */
	private String answerValue = "";
	private int position;
	/**
	 * False until setChecked changes it.
	 */
	private boolean checked;

	public String getAnswerId() {
		return answerId;
	}

	public void setAnswerId(String answerId) {
		this.answerId = answerId;
	}

	public String getAnswerValue() {
		return answerValue;
	}

	public void setAnswerValue(String answerValue) {
		this.answerValue = answerValue;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
