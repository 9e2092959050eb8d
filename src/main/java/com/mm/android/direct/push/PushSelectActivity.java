/*
 * Shows a list of PushNode groups received in the intent under DATA, with the title under TITLE.
 * Tapping a group opens CommonSpinnerActivity as a multi-select of that group's child nodes. The
 * returned selection sets the children's checked flags. Back, from the title button or the key,
 * returns the whole edited list as a RESULT_OK result. The node list and tapped index survive
 * recreation through the saved state.
 */
package com.mm.android.direct.push;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.boshi.R;
import com.mm.android.direct.commonSpinner.CommonSpinnerActivity;
import com.mm.android.direct.commonSpinner.CommonSpinnerItem;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.UIUtility;

import java.util.ArrayList;

public class PushSelectActivity extends BaseActivity {
    public static final String DATA         = "data";
    public static final String TITLE        = "title";
    public static final String EVENTID      = "eventId";
    
    private String             mTitle;
    private ArrayList<PushNode>mPushNodes;
    private ListView           mListView;
    private PushSelectAdapter  mAdapter;
    private PushNode           mPushNode;
    /**
     * Position of the group last tapped, or -1 before any tap; used to find mPushNode again after
     * recreation.
     */
    private int                mPushNodeIndex = -1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	if(savedInstanceState != null) {
    		mAdapter = new PushSelectAdapter(savedInstanceState, this);
    	}
    	setContentView(R.layout.common_list);
    	
    	// Intent data is read first so that a saved list, when present, replaces it before the
    	// adapter is built in initViewElement.
    	initDate();
    	if(savedInstanceState != null) {
    		mPushNodes = (ArrayList<PushNode>) savedInstanceState.getSerializable("pushNodes");
    		mPushNodeIndex = savedInstanceState.getInt("pushNodeIndex", -1);
    		if(mPushNodeIndex >= 0) {
    			// Restores the tapped group so that a spinner result delivered after recreation
    			// updates the right node.
    			mPushNode = mPushNodes.get(mPushNodeIndex);
    		}
    	}
    	final View rootView = UIUtility.getRootView(this);
    	initViewElement(rootView);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        hindSoftKeyboard();
    }
    
    private void initDate() {
    	mTitle = getIntent().getStringExtra(TITLE);
		mPushNodes = (ArrayList<PushNode>) getIntent().getSerializableExtra(DATA);
	}
    
	private void initViewElement(View rootView) {
		initTitle();
		mListView = (ListView) rootView.findViewById(R.id.list);
		mAdapter = new PushSelectAdapter(this, mPushNodes);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

    		@Override
    		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    			mPushNodeIndex = position;
    			mPushNode = mPushNodes.get(position);
    			// Passes eventId 0 and multi-select true; the result comes back to
    			// onActivityResult under request code 118.
    			gotoSpinnerFragment(transferSpinnerItems(mPushNode.getPushItems()), true, mPushNode.getTitle(), 0);
    		}
    	});

	}
	
	private void initTitle() {
	    View titleLayout = findViewById(R.id.title_layout);
	    TextView centerTV = (TextView)titleLayout.findViewById(R.id.title_center);
	    centerTV.setText(mTitle);

	    ImageView leftImage = (ImageView)titleLayout.findViewById(R.id.title_left_image);
	    leftImage.setBackgroundResource(R.drawable.title_back_btn_s);
	    leftImage.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	goBack(RESULT_OK);
	        }
	    });
	}
	
	private void gotoSpinnerFragment(ArrayList<CommonSpinnerItem> items, boolean isMutSelect, String title, int eventId){
        Intent intent = new Intent();
        intent.putExtras(getBundleByParams(items, title, isMutSelect, eventId));
        intent.setClass(this, CommonSpinnerActivity.class);
        startActivityForResult(intent, 118);
	}
	
	private Bundle getBundleByParams(ArrayList<CommonSpinnerItem> items, String title, boolean isMutSelect, int eventId){
	    Bundle bundle = new Bundle();
	    bundle.putSerializable("items", items);
	    bundle.putBoolean("isMutSelect", isMutSelect);
	    bundle.putInt(EVENTID, eventId);
	    bundle.putString("title", title);
	    return bundle;
	}
	
	private ArrayList<CommonSpinnerItem> transferSpinnerItems(ArrayList<PushNode> pushNodes) {
	    ArrayList<CommonSpinnerItem> spinnerItems = new ArrayList<CommonSpinnerItem>();
	    for (PushNode pushNode : pushNodes) {
	        // Each spinner item carries the child's title and ID and starts with the child's
	        // current checked state.
	        CommonSpinnerItem item = new CommonSpinnerItem(pushNode.getTitle(), pushNode.getId());
	        item.isChecked = pushNode.isChecked();
            spinnerItems.add(item);
        }
        return spinnerItems;
	}
	
	/**
	 * Clears every child and then checks the child at each returned value, so the values are used
	 * as list positions; any value outside the list throws.
	 */
	private void handleSpinnerResult(ArrayList<PushNode> pushNodes, ArrayList<Integer> selectedIds) {
	    for (PushNode pushNode : pushNodes) {
	        pushNode.setChecked(false);
        }
	    
	    for (Integer integer : selectedIds) {
	        pushNodes.get(integer).setChecked(true);
        }
	    
	    mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Finishes with mPushNodes under DATA and plays the back transition, which must follow
	 * finish().
	 */
	private void goBack(int resultCode) {
	    Intent intent = new Intent();
	    Bundle b = new Bundle();
	    b.putSerializable(DATA, mPushNodes);
	    intent.putExtras(b);
        setResult(resultCode, intent);
        this.finish();
        overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
	}
	
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("pushNodes", mPushNodes);
        outState.putInt("pushNodeIndex", mPushNodeIndex);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is handled here and returns RESULT_OK with the edited list; the default handling is
        // skipped by returning true.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack(RESULT_OK);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result from request 118 changes anything; it relies on mPushNode having
        // been set by a tap.
        if(requestCode == 118 && resultCode==RESULT_OK){
            ArrayList<Integer> selectedItemIndexArray =  data.getIntegerArrayListExtra("item_selected_ids");
            handleSpinnerResult(mPushNode.getPushItems(), selectedItemIndexArray);
        }
    }
}
