/*
 * Makes the activity's window a SlidingMenu and sends the content and menu layouts into it.
 * onCreate must run before either setter, because both use the menu it creates.
 */
package com.mm.android.direct.widget.slidingmenu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

/**
 * A FragmentActivity whose window is a SlidingMenu: setContentView fills the sliding content and
 * setBehindContentView the menu behind it.
 */
public class BaseSlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu mSlidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
		// Calls the base method, since this class's own override would place the view inside the
		// sliding menu instead of making the menu the window.
		super.setContentView(mSlidingMenu);
	}

	@Override
	public void setContentView(int layoutResID) {
		// The menu is passed as parent so the layout params resolve, while not being attached yet,
		// because setContent adds the view.
		setContentView(LayoutInflater.from(this).inflate(layoutResID, mSlidingMenu, false));
	}

	@Override
	public void setContentView(View view) {
		mSlidingMenu.setContent(view);
	}

	public void setBehindContentView(int layoutResID) {
		mSlidingMenu.setMenu(layoutResID);
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}
}
