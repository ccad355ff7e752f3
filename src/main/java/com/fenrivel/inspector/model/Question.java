/*
 * Holds the data for one survey question: its id, number, text, type, description and answer list.
 * It also links to a parent question by id and number and carries optional and parent-checked
 * flags. Fields change only through the setters or the full constructor, with no checks and no
 * derived values.
 */
package com.fenrivel.inspector.model;

import java.util.ArrayList;
import java.util.List;

public class Question {
	/**
	 * With the no-argument constructor, the strings start empty, the number starts at 0 and the
	 * answer list starts empty, so getters return null only if a setter or the full constructor
	 * passed null.
	 */
	private String questionID = "";
	private int questionNumber = 0;
	private String questionValue = "";
	private String questionType = "";
	private String questionDescription = "";
	private List<Answer> listAnswer = new ArrayList<Answer>();
	private String questionParentID = "";
	/**
	 * -1 is the value while no parent number has been set.
	 */
	private int questionParentNumber = -1;
	/**
	 * Both flags start as true until a setter or the full constructor changes them.
	 */
	private boolean questionOptional = true;
	private boolean questionParentWasChecked = true;

	public Question() {
	}

	public Question(String questionID, int questionNumber, String questionValue, String questionType, String questionDescription, List<Answer> listAnswer, String questionParentID, int questionParentNumber, boolean questionOptional, boolean questionParentWasChecked) {
		super();
		this.questionID = questionID;
		this.questionNumber = questionNumber;
		this.questionValue = questionValue;
		this.questionType = questionType;
		this.questionDescription = questionDescription;
		// Keeps the caller's list reference as given, so later changes the caller makes to that
		// list show through getListAnswer.
		this.listAnswer = listAnswer;
		this.questionParentID = questionParentID;
		this.questionParentNumber = questionParentNumber;
		this.questionOptional = questionOptional;
		this.questionParentWasChecked = questionParentWasChecked;
	}

	public String getQuestionID() {
		return questionID;
	}

	public void setQuestionID(String questionID) {
		this.questionID = questionID;
	}

	public int getQuestionNumber() {
		return questionNumber;
	}

	public void setQuestionNumber(int questionNumber) {
		this.questionNumber = questionNumber;
	}

	public String getQuestionValue() {
		return questionValue;
	}

	public void setQuestionValue(String questionValue) {
		this.questionValue = questionValue;
	}

	public String getQuestionType() {
		return questionType;
	}

	public void setQuestionType(String questionType) {
		this.questionType = questionType;
	}

	public String getQuestionDescription() {
		return questionDescription;
	}

	public void setQuestionDescription(String questionDescription) {
		this.questionDescription = questionDescription;
	}

	/**
	 * Returns the stored list itself, so adding to or removing from it changes this question.
	 */
	public List<Answer> getListAnswer() {
		return listAnswer;
	}

	public void setListAnswer(List<Answer> listAnswer) {
		this.listAnswer = listAnswer;
	}

	public String getQuestionParentID() {
		return questionParentID;
	}

	public void setQuestionParentID(String questionParentID) {
		this.questionParentID = questionParentID;
	}

	public int getQuestionParentNumber() {
		return questionParentNumber;
	}

	public void setQuestionParentNumber(int questionParentNumber) {
		this.questionParentNumber = questionParentNumber;
	}
	
	public boolean isQuestionOptional() {
		return questionOptional;
	}

	public void setQuestionOptional(boolean questionOptional) {
		this.questionOptional = questionOptional;
	}
	
	
	public boolean isQuestionParentWasChecked() {
		return questionParentWasChecked;
	}

	public void setQuestionParentWasChecked(boolean questionParentWasChecked) {
		this.questionParentWasChecked = questionParentWasChecked;
	}
}
