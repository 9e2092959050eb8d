/*
 * Shows a list for single or multiple choice and returns the chosen indexes to the caller. Input
 * arrives either as serialized CommonSpinnerItem objects carrying their checked flags or as a list
 * of titles plus selected indexes; both end in mItems and mSelectIndexes, which
 * CommonSpinnerAdapter displays. Single choice returns as soon as a row is tapped; multiple choice
 * toggles rows, offers a select-all button and returns when the user goes back.
 */
package com.mm.android.direct.commonSpinner;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;

import java.util.ArrayList;

public class CommonSpinnerActivity extends BaseActivity
{
    private CommonSpinnerAdapter mAdapter;

    private ListView mListView;

    public static final String ITEM_SELECTED = "item_selected_ids";

    public static final String ITEM_TITLES = "item_titles";

    public static final String ITEMS = "items";

    public static final String TITLE = "title";

    public static final String MUTSELECT = "isMutSelect";

    public static final String EVENTID = "eventId";

    private String mTitle;
    
    private boolean mIsMutSelect;
    
    private int mEnventId;
    
    private ImageView right;
    
    private ArrayList<CommonSpinnerItem> mItems;
    
    /**
     * Selected positions in tap order in multi-select mode, so the list is not necessarily sorted;
     * goBack returns it.
     */
    private ArrayList<Integer> mSelectIndexes;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        if (null != savedInstanceState)
        {
            mAdapter = new CommonSpinnerAdapter(savedInstanceState, this);
        }
        setContentView(R.layout.common_list);
        initDate();
        initViewElement();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // In multi-select mode going back keeps the edited selection; in single-select mode it
            // cancels.
            if (mIsMutSelect)
                goBack(RESULT_OK);
            else
                goBack(RESULT_CANCELED);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saves the adapter's item list and mode into the bundle that the restoring adapter
        // constructor reads.
        mAdapter.onSaveInstanceState(outState);

    }

    /**
     * 初始化数据
     */
    private void initDate()
    {

        mItems = (ArrayList<CommonSpinnerItem>) getIntent().getSerializableExtra(ITEMS);
        mTitle = getIntent().getStringExtra(TITLE);
        mIsMutSelect = getIntent().getBooleanExtra(MUTSELECT, false);
        mEnventId = getIntent().getIntExtra(EVENTID, 0);
        // Serialized items take priority; their checked flags rebuild the selected list.
        if (null != mItems && mItems.size() > 0)
        {
            mSelectIndexes = getSeletedList();
        }
        else
        {
            // Otherwise both ITEM_SELECTED and ITEM_TITLES must be present; each title becomes an
            // item whose id is its index, checked when that index is in the selected list.
            mSelectIndexes = (ArrayList<Integer>) getIntent().getIntegerArrayListExtra(ITEM_SELECTED);
            ArrayList<String> items = (ArrayList<String>) getIntent().getStringArrayListExtra(ITEM_TITLES);
            mItems = new ArrayList<CommonSpinnerItem>();
            for (int i = 0; i < items.size(); i++)
            {
                CommonSpinnerItem item = new CommonSpinnerItem(items.get(i), i);
                mItems.add(item);
                if (mSelectIndexes.contains(i))
                    item.isChecked = true;
            }
        }
        mAdapter = new CommonSpinnerAdapter(mItems, mIsMutSelect, this);
    }

    private void initViewElement()
    {
        initTitle();

        mListView = (ListView) findViewById(R.id.list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {

                if (mIsMutSelect)
                {
                    CommonSpinnerItem item = (CommonSpinnerItem) mAdapter.getItem(position);
                    if (item.isChecked)
                    {
                        item.isChecked = false;
                        // The cast removes the value, not the element at that index: with [1, 4],
                        // tapping position 1 gives [4], whereas remove(int 1) would drop the 4.
                        mSelectIndexes.remove((Integer) position);
                    }
                    else
                    {
                        item.isChecked = true;
                        mSelectIndexes.add(position);
                    }
                    mAdapter.notifyDataSetChanged();
                    updateRightBtn();
                }
                else
                {
                    // Single choice: only the tapped row stays checked, and the result is sent at
                    // once.
                    int count = mAdapter.getCount();

                    for (int i = 0; i < count; i++)
                    {
                        CommonSpinnerItem item = (CommonSpinnerItem) mAdapter.getItem(i);

                        if (i == position)
                        {
                            item.isChecked = true;
                        }
                        else
                        {
                            item.isChecked = false;
                        }
                    }

                    mSelectIndexes.clear();
                    mSelectIndexes.add(position);
                    goBack(RESULT_OK);
                }

            }
        });
    }

    private void initTitle()
    {
        View localView = findViewById(R.id.title_layout);

        TextView textView = (TextView) localView.findViewById(R.id.title_center);
        textView.setText(mTitle);

        ImageView titleLeftImg = (ImageView) localView.findViewById(R.id.title_left_image);
        titleLeftImg.setBackgroundResource(R.drawable.title_back_btn_s);

        titleLeftImg.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                if (mIsMutSelect)
                    goBack(RESULT_OK);
                else
                    goBack(RESULT_CANCELED);

            }
        });

        // The right button exists only in multi-select mode, so updateRightBtn may only be called
        // there.
        if (mIsMutSelect)
        {
            right = (ImageView) localView.findViewById(R.id.title_right_image);
            right.setBackgroundResource(R.drawable.title_selectall_btn);
            right.setVisibility(View.VISIBLE);
            updateRightBtn();
            right.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Toggle: if every item is selected, clear all; otherwise select all, so 2 of
                    // 5 selected becomes 5 of 5. The button is in its selected state while not
                    // everything is chosen.
                    if (mSelectIndexes.size() == mItems.size())
                    {
                        mSelectIndexes.clear();
                        for (int i = 0; i < mItems.size(); i++)
                        {
                            mItems.get(i).isChecked = false;
                        }
                        right.setSelected(true);
                    }
                    else
                    {
                        mSelectIndexes.clear();
                        for (int i = 0; i < mItems.size(); i++)
                        {
                            mItems.get(i).isChecked = true;
                            mSelectIndexes.add(i);
                        }
                        right.setSelected(false);
                    }
                    mAdapter.notifyDataSetChanged();
                    
                }
            });
        }
    }
    
    /**
     * Keeps the button in line with that toggle: unselected when all items are chosen, selected
     * otherwise.
     */
    private void updateRightBtn(){
        if(mSelectIndexes.size() == mItems.size())
            right.setSelected(false);
        else
            right.setSelected(true);
    }

    /**
     * Positions of checked items in ascending order.
     */
    public ArrayList<Integer> getSeletedList()
    {
        ArrayList<Integer> list = new ArrayList<Integer>();
        for (int i = 0; i < mItems.size(); i++)
        {
            if (mItems.get(i).isChecked)
            {
                list.add(i);
            }
        }
        return list;
    }
    
    /**
     * Returns the index list and the event id read from the intent, then finishes with a
     * slide-back animation.
     */
    private void goBack(int arg){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putIntegerArrayList(ITEM_SELECTED, mSelectIndexes);
        bundle.putInt(EVENTID, mEnventId);
        intent.putExtras(bundle);
        setResult(arg, intent);
        finish();
        overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
    }

}
