/*
 * Hosts a row of tabs inside a fragment, where a subclass supplies each tab's count, id, icon and
 * fragment class. onCreate caches the activity's inflater. onCreateView then inflates the layout,
 * sets up the tab host on the child fragment manager, runs the prepare hook, adds an optional top
 * view and builds the tabs. The tab host is cleared in onDestroy, so getTabCount and setCurrentTab
 * need onCreateView to have run first.
 */
package com.mm.android.direct.gdmssphone;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentTabHost;

import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;

public abstract class BaseFragmentTabHost extends BaseFragment {
    protected Activity mActivity;
    protected LayoutInflater mLayoutflater;
    private FragmentTabHost mTabHost;

    protected abstract int getTabItemCount();

    protected abstract Class<?> getTabItemFragment(int i);

    protected abstract String getTabItemId(int i);

    protected abstract void setTabItemTextView(ImageView imageView, int i);

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mActivity = getActivity();
        // The cached inflater builds each tab indicator in initTabSpec, so the fragment must be
        // attached to an activity here.
        this.mLayoutflater = this.mActivity.getLayoutInflater();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.localfile_fragment_tab, container, false);
        this.mTabHost = (FragmentTabHost) root.findViewById(16908306);
        // setup must come before any addTab; tab fragments are placed in realtabcontent and
        // managed as child fragments of this one.
        this.mTabHost.setup(this.mActivity, getChildFragmentManager(), R.id.realtabcontent);
        // prepare runs before the callbacks below, so a subclass can set up the state its tab
        // callbacks read.
        prepare();
        initTop(root);
        initTabSpec();
        return root;
    }

    private void initTop(View root) {
        // A null result from the default getTop leaves the tab_top container empty.
        View v = getTop();
        if (v != null) {
            ((LinearLayout) root.findViewById(R.id.tab_top)).addView(v);
        }
    }

    private void initTabSpec() {
        int itemCount = getTabItemCount();
        // A count of zero leaves the host with no tabs.
        for (int i = 0; i < itemCount; i++) {
            View tabItem = this.mLayoutflater.inflate(R.layout.tab_item, null);
            setTabItemTextView((ImageView) tabItem.findViewById(R.id.tab_item_tv), i);
            // The id from getTabItemId becomes the tab's tag; each fragment is added with no
            // arguments bundle.
            this.mTabHost.addTab(this.mTabHost.newTabSpec(getTabItemId(i)).setIndicator(tabItem), getTabItemFragment(i), null);
        }
    }

    protected int getTabCount() {
        return this.mTabHost.getTabWidget().getTabCount();
    }

    protected void setCurrentTab(int index) {
        this.mTabHost.setCurrentTab(index);
    }

    protected void prepare() {
    }

    protected View getTop() {
        return null;
    }

    public void onDestroy() {
        super.onDestroy();
        this.mTabHost = null;
    }
}
