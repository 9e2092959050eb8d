/*
 * Video grid page shown inside LocalFileFragment, on top of the base video fragment. It wires the
 * select and manage buttons from the parent's title bar and a bottom menu of share, export and
 * delete. Each button is routed to a base class action. The base class calls back through the
 * notify methods to keep the title and menu in step with edit mode and the selection. getMode and
 * getCloudDiskEnable give the base class fixed settings for this grid. The parent fragment's view
 * must exist before onCreateView runs.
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

public class GridVideoFragment extends BaseVideoFragment {

    private ImageView shareImgView;
    private ImageView exportImgView;
    private ImageView delImgView;
    private Button selectImgView;
    private Button editImgView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedState) {
        View view = super.onCreateView(inflater, group, savedState);
        initTitle();
        return view;
    }
    
    private void initTitle() {
        // Looked up in the parent fragment's view, since the title bar belongs to
        // LocalFileFragment's layout.
        selectImgView = (Button) getParentFragment().getView().findViewById(R.id.title_select);
        selectImgView.setOnClickListener(onClickListener);
        editImgView = (Button) getParentFragment().getView().findViewById(R.id.manage);
        editImgView.setOnClickListener(onClickListener);
    }

    @Override
    protected View initBottomView() {
        // Same layout as the photo grid, but here the export item is kept and wired to
        // exportDavToMp4.
        View bottomView = getActivity().getLayoutInflater().inflate(R.layout.localfile_manage_menu, null);
        shareImgView = (ImageView) bottomView.findViewById(R.id.localfile_manage_message);
        exportImgView = (ImageView) bottomView.findViewById(R.id.localfile_manage_export);
        delImgView = (ImageView) bottomView.findViewById(R.id.localfile_manage_delete);

        shareImgView.setOnClickListener(onClickListener);
        exportImgView.setOnClickListener(onClickListener);
        delImgView.setOnClickListener(onClickListener);
        
        // Export to MP4 is only offered in the "plus" version
        if (!UIUtility.getVersion(getActivity().getApplicationContext()).equals("plus")) {
            exportImgView.setVisibility(View.GONE);
        }
        return bottomView;
    }

    @Override
    protected void notifyEditMode(boolean isEditMode) {
        // Edit mode shows select-all, shows the cancel image on manage and hides the parent's back
        // button. Normal mode restores all three.
        if (isEditMode) {
            selectImgView.setVisibility(View.VISIBLE);
            editImgView.setBackgroundResource(R.drawable.door_palyback_title_cancel);
            getParentFragment().getView().findViewById(R.id.title_back).setVisibility(View.GONE);
        } else {
            selectImgView.setVisibility(View.GONE);
            editImgView.setBackgroundResource(R.drawable.localfile_manage_btn);
            getParentFragment().getView().findViewById(R.id.title_back).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void notifySeleteAll(boolean isAll) {
        // Select-all is drawn as selected only when the base class reports every item chosen.
        selectImgView.setSelected(isAll);
    }

    @Override
    protected void notifyBottomMenuEnable(boolean enable) {
        // All three menu items switch together. The export item is still set even when it was
        // hidden in initBottomView.
        UIUtility.setEnabled(shareImgView, enable);
        UIUtility.setEnabled(exportImgView, enable);
        UIUtility.setEnabled(delImgView, enable);
    }

    /**
     * Dispatches by view identity, so each button maps to exactly one base class action and any
     * other view does nothing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (shareImgView == v) {
                shareSelectedFiles();
            } else if (exportImgView == v) {
                exportDavToMp4();
            } else if (delImgView == v) {
                deleteSelectedFiles();
            } else if (selectImgView == v) {
                onSelectAllClick();
            } else if (editImgView == v) {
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

    @Override
    protected String getMode() {
        // Fixed mode string handed to the base class for this grid.
        return "cctv";
    }
}
