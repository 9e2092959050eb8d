/*
 * Supplies the door-specific chrome for the video grid that BaseVideoFragment builds. It mirrors
 * the image grid fragment: an edit button in the host activity's title bar, a bottom menu with
 * delete and select-all, a folder of "door/", and no cloud disk option. It also reports "door" as
 * its mode to the base class. Entering edit mode hides the back button and the parent fragment's
 * tab strip, and leaving edit mode restores both.
 */
package com.mm.android.direct.door.localfile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mm.android.direct.boshi.R;
import com.mm.android.direct.localfile.BaseVideoFragment;
import com.mm.android.direct.utility.UIUtility;

public class DoorGrideVideoFragment extends BaseVideoFragment implements OnClickListener {
	private ImageView mEditBtn;
	private ImageView mDeleteBtn;
	private ImageView mSelectBtn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		initTitle();
		return view;
	}
	
	/**
	 * Found through the activity's root view, because the button sits in the shared title bar.
	 */
	private void initTitle(){
		mEditBtn = (ImageView) UIUtility.getRootView(getActivity()).findViewById(R.id.title_right_image);
		mEditBtn.setVisibility(View.VISIBLE);
		mEditBtn.setBackgroundResource(R.drawable.localfile_manage_btn);
		mEditBtn.setOnClickListener(this);
	}
	
	@Override
	protected View initBottomView() {
		// Same menu layout as the image grid, wired to the video base class actions.
		View view = getActivity().getLayoutInflater().inflate(R.layout.door_localfile_manage_menu, null);
		mDeleteBtn = (ImageView) view.findViewById(R.id.localfile_manage_delete);
		mDeleteBtn.setOnClickListener(this);
		mSelectBtn = (ImageView) view.findViewById(R.id.localfile_manage_select);
		mSelectBtn.setOnClickListener(this);
		return view;
	}

	@Override
	protected void notifyEditMode(boolean mode) {
		// The back button becomes INVISIBLE and keeps its space, while the parent's tab strip
		// becomes GONE until edit mode ends.
		if (mode) {
			mEditBtn.setBackgroundResource(R.drawable.door_palyback_title_cancel);
			
			final View backView = UIUtility.getRootView(getActivity()).findViewById(R.id.title_left_image);
			backView.setVisibility(View.INVISIBLE);
			
			View tabView = this.getParentFragment().getView().findViewById(R.id.tab);
			tabView.setVisibility(View.GONE);
		} else {
			mEditBtn.setBackgroundResource(R.drawable.localfile_manage_btn);
			
			final View backView = UIUtility.getRootView(getActivity()).findViewById(R.id.title_left_image);
			backView.setVisibility(View.VISIBLE);
			
			View tabView = this.getParentFragment().getView().findViewById(R.id.tab);
			tabView.setVisibility(View.VISIBLE);
		}
		
	}

	@Override
	protected void notifySeleteAll(boolean isSelected) {
		mSelectBtn.setSelected(isSelected);
	}

	@Override
	protected void notifyBottomMenuEnable(boolean enable) {
		// Delete is only usable while the base class reports something selected.
		UIUtility.setEnabled(mDeleteBtn, enable);
	}

	@Override
	protected String getMode() {
		// Mode string handed to BaseVideoFragment, alongside the "door/" file path below.
		return "door";
	}

	@Override
	protected boolean getCloudDiskEnable() {
		return false;
	}

	@Override
	protected String getFilePath() {
		return "door/";
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.localfile_manage_delete:
				// The video base class exposes different action names from the image grid, so
				// delete and select-all call different methods here.
				deleteSelectedFiles();
				break;
			case R.id.localfile_manage_select:
				onSelectAllClick();
				break;
			case R.id.title_right_image:
				// Toggles edit mode in the base class, which then calls back into notifyEditMode.
				this.onEditClick();
		}
	}
}
