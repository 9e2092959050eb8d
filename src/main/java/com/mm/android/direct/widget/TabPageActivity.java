package com.mm.android.direct.widget;

import android.app.ActivityGroup;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts activities as the pages of a ViewPager of its layout: each TabPage's activity is started
 * inside this one and its window is shown as one page, in the order the pages were added.
 */
public class TabPageActivity extends ActivityGroup {

	private final List<TabPage> mPages = new ArrayList<TabPage>();
	private int mViewPagerId;
	private ViewPager mViewPager;

	/**
	 * Adds a page to the ViewPager with the given id; initTabPage shows the pages added.
	 */
	public void addTabPage(TabPage page, int viewPagerId) {
		mPages.add(page);
		// Only the last id given is kept, so all pages go into one ViewPager.
		mViewPagerId = viewPagerId;
	}

	/**
	 * Starts the pages' activities and puts their windows into the ViewPager.
	 */
	public void initTabPage() {
		final List<View> views = new ArrayList<View>();
		for (TabPage page : mPages) {
			// Pages are started in the order they were added, so a page's index in the pager is
			// its add order.
			views.add(getLocalActivityManager().startActivity(page.tag, page.intent).getDecorView());
		}
		// Call after the layout holding this id is set, or there is no ViewPager to find.
		mViewPager = (ViewPager) findViewById(mViewPagerId);
		mViewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's key object is its own view, as instantiateItem returns it.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View view = views.get(position);
				// The same views serve for the adapter's whole life; one still attached is not
				// added a second time, since a view can't have two parents.
				if (view.getParent() == null) {
					container.addView(view);
				}
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				TabPageActivity.this.onPageSelected(position);
			}
		});
	}

	/** Shows the page at index. */
	public void setPage(int index) {
		if (mViewPager != null) {
			// Before initTabPage there is no pager and the call does nothing.
			mViewPager.setCurrentItem(index);
		}
	}

	/** Called when a page becomes the shown one, by a swipe or by setPage. */
	protected void onPageSelected(int position) {
	}
}
