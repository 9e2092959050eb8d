/*
 * Photo grid page shown inside LocalFileFragment. The base image fragment supplies the grid and
 * the file actions. This subclass wires the select and manage buttons from the parent's title bar
 * and a bottom menu of share and delete. The base class then calls notifyEditMode, notifySeleteAll
 * and notifyBottomMenuEnable to keep those controls in step with its selection. The parent
 * fragment's view must already exist when onCreateView runs, because initTitle looks the title
 * buttons up there.
 */
package com.mm.android.direct.localfile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.mm.android.direct.boshi.R;
import com.mm.android.direct.utility.UIUtility;

public class GridPhotoFragment extends BaseImageFragment {

    private ImageView mDeleteBtn;
    private ImageView mShareBtn;
    private Button mSeleteBtn;
    private Button mEditBtn;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle arg2) {
        View view = super.onCreateView(inflater, container, arg2);
        initTitle();
        return view;
    }

    private void initTitle() {
        // The select and manage buttons belong to the parent's layout, not this fragment's, so
        // they are found through getParentFragment().getView().
        mSeleteBtn = (Button) getParentFragment().getView().findViewById(R.id.title_select);
        mSeleteBtn.setOnClickListener(onClickListener);
        mEditBtn = (Button) getParentFragment().getView().findViewById(R.id.manage);
        mEditBtn.setOnClickListener(onClickListener);
    }

    @Override
    protected View initBottomView() {
        // Uses the same menu layout as the video grid but hides its export item, leaving only
        // share and delete for photos.
        View bottomView = getActivity().getLayoutInflater().inflate(R.layout.localfile_manage_menu, null);
        bottomView.findViewById(R.id.localfile_manage_export).setVisibility(View.GONE);
        mShareBtn = (ImageView) bottomView.findViewById(R.id.localfile_manage_message);
        mDeleteBtn = (ImageView) bottomView.findViewById(R.id.localfile_manage_delete);

        mShareBtn.setOnClickListener(onClickListener);
        mDeleteBtn.setOnClickListener(onClickListener);
        return bottomView;
    }

    @Override
    protected void notifyEditMode(boolean isEditMode) {
        // Entering edit mode shows select-all, swaps the manage button to the cancel image and
        // hides the parent's back button. Leaving edit mode reverses all three.
        if (isEditMode) {
            mSeleteBtn.setVisibility(View.VISIBLE);
            mEditBtn.setBackgroundResource(R.drawable.door_palyback_title_cancel);
            getParentFragment().getView().findViewById(R.id.title_back).setVisibility(View.GONE);
        } else {
            mSeleteBtn.setVisibility(View.GONE);
            mEditBtn.setBackgroundResource(R.drawable.localfile_manage_btn);
            getParentFragment().getView().findViewById(R.id.title_back).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void notifySeleteAll(boolean isAll) {
        // The selected state of the select-all button mirrors whether every item is chosen.
        mSeleteBtn.setSelected(isAll);
    }

    @Override
    protected void notifyBottomMenuEnable(boolean enable) {
        // Share and delete are always enabled or disabled together.
        UIUtility.setEnabled(mShareBtn, enable);
        UIUtility.setEnabled(mDeleteBtn, enable);
    }

    /**
     * One listener serves all four buttons and dispatches by view identity to the base class
     * actions. Any other view is ignored.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mShareBtn == v) {
                shareImage();
            } else if (mDeleteBtn == v) {
                deleteFiles();
            } else if (mSeleteBtn == v) {
                selectAll();
            } else if (mEditBtn == v) {
                onEditClick();
            }

        }

    };

    @Override
    protected boolean getCloudDiskEnable() {
        return true;
    }

    @Override
    protected String getFilePath() {
        return "";
    }
}
