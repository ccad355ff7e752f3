/*
 * Keeps one tab's own back stack of child activities inside an ActivityGroup. mIdList holds the
 * LocalActivityManager ids in stack order with the top last; startChildActivity pushes,
 * finishFromChild and backToFirst pop and destroy, and showChild puts a surviving child's window
 * back as the group's content view.
 */
package com.fenrivel.inspector.activities;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * The screen stack of one tab. Children are started inside this group, keyed by an id, and the top
 * one is shown as the tab's content. A child's finish() shows the child below it again.
 */
public class TabGroupActvity extends ActivityGroup {
	private ArrayList<String> mIdList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created in onCreate, so no child can be started before the group is created.
		mIdList = new ArrayList<String>();
	}

	/**
	 * Starts the intent's activity in this group and shows it on top of the stack.
	 */
	public void startChildActivity(String id, Intent intent) {
		// Removing first moves an id already on the stack to the top instead of listing it twice;
		// e.g. [a, b, c] with b gives [a, c, b].
		mIdList.remove(id);
		mIdList.add(id);
		setContentView(getLocalActivityManager().startActivity(id, intent).getDecorView());
	}

	/**
	 * @return the child on top of the stack
	 */
	public Activity getCurrentChild() {
		return getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * Drops the finishing child and shows the one below it; finishing the last child finishes the
	 * group.
	 */
	@Override
	public void finishFromChild(Activity child) {
		// With one child or none left there is nothing below to show, so the whole group finishes.
		if (mIdList.size() <= 1) {
			finish();
			return;
		}
		// The top id is removed and its activity destroyed before the new top is shown.
		getLocalActivityManager().destroyActivity(mIdList.remove(mIdList.size() - 1), true);
		showChild(mIdList.get(mIdList.size() - 1));
	}

	/**
	 * Shows the first child again and drops the others.
	 */
	public void backToFirst() {
		while (mIdList.size() > 1) {
			getLocalActivityManager().destroyActivity(mIdList.remove(mIdList.size() - 1), true);
		}
		// get(0) needs at least one id on the stack.
		showChild(mIdList.get(0));
	}

	private void showChild(String id) {
		LocalActivityManager manager = getLocalActivityManager();
		// Starting the id again with the intent it was started with lets LocalActivityManager
		// reuse the running child rather than create a new one.
		setContentView(manager.startActivity(id, manager.getActivity(id).getIntent()).getDecorView());
	}
}
