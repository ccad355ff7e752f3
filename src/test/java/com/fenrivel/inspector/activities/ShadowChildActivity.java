/*
 * Shadows Activity so a child of an ActivityGroup sees its group as parent and finishes through
 * the group's finishFromChild, which is how TabGroupActvity pops its stack in the tests;
 * activities without a parent finish as before.
 */
package com.fenrivel.inspector.activities;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Lets an ActivityGroup child behave as on a phone: getParent() is the group and finish() goes
 * through the group's finishFromChild.
 */
@Implements(Activity.class)
public class ShadowChildActivity extends ShadowActivity {

	@Implementation
	@Override
	protected Activity getParent() {
		// Reads Activity's private mParent field, which LocalActivityManager sets for group
		// children and which is null for top-level activities.
		return ReflectionHelpers.getField(realActivity, "mParent");
	}

	@Implementation
	@Override
	protected void finish() {
		Activity parent = getParent();
		if (parent != null) {
			// The group then decides what to show next, e.g. TabGroupActvity shows the child
			// below.
			parent.finishFromChild(realActivity);
		} else {
			super.finish();
		}
	}

	/**
	 * Robolectric has its own shadows for ActivityGroup and TabActivity, so these subclasses give
	 * those classes the same getParent and finish.
	 */
	@Implements(ActivityGroup.class)
	public static class Group extends ShadowChildActivity {
	}

	@Implements(TabActivity.class)
	public static class Tabs extends ShadowChildActivity {
	}
}
