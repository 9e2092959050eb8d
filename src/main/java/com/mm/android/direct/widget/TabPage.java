package com.mm.android.direct.widget;

import android.content.Intent;

/**
 * One page of a TabPageActivity: the activity that the intent starts, under its tag.
 */
public class TabPage {
	/**
	 * The tag names the activity that TabPageActivity starts for this page in its local activity
	 * manager.
	 */
	public String tag;
	public Intent intent;

	public TabPage(String tag, Intent intent) {
		this.tag = tag;
		this.intent = intent;
	}
}
