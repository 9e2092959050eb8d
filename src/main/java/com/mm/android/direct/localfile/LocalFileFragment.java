/*
 * Host screen for local files. It has a title bar with back, video and photo tabs, and one content
 * area that holds either GridVideoFragment or GridPhotoFragment as a child fragment. The child
 * grids look up title_select and manage in this fragment's view, so rootView has to be built
 * before any child is shown. mIsVideo records which grid is showing, so tapping the tab that is
 * already active does nothing. The screen opens on the video grid.
 */
package com.mm.android.direct.localfile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.utility.UIUtility;

public class LocalFileFragment extends BaseFragment {

    private Button back;
    private Button photoTag;
    private Button videoTag;
    /**
     * True while the video grid is showing. It stops a tap on the active tab from replacing the
     * grid with a fresh copy.
     */
    private boolean mIsVideo = true;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.setRequestedOrientation(false);
        rootView = inflater.inflate(R.layout.localfile_grid, container, false);
        back = (Button) rootView.findViewById(R.id.title_back);
        videoTag = (Button) rootView.findViewById(R.id.tag_video);
        photoTag = (Button) rootView.findViewById(R.id.tag_photo);
        back.setOnClickListener(onClickListener);
        videoTag.setOnClickListener(onClickListener);
        photoTag.setOnClickListener(onClickListener);
        // Done after the title views are found, since the tab states are set here and the child
        // grid reads buttons from rootView.
        showVideoFragment();
        return rootView;
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (back == v) {
                // Back opens the left main menu rather than leaving the screen.
                UIUtility.showLeftMainMenu(LocalFileFragment.this);
            }
            else if (videoTag == v && mIsVideo == false) {
                showVideoFragment();
            } else if (photoTag == v && mIsVideo == true) {
                showPhotoFragment();
            }
        }

    };

    private void showVideoFragment() {
        videoTag.setSelected(true);
        photoTag.setSelected(false);
        // The title is reset to normal mode first, because the grid being replaced may have left
        // select visible, manage showing cancel, or back hidden.
        rootView.findViewById(R.id.title_back).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.title_select).setVisibility(View.GONE);
        rootView.findViewById(R.id.manage).setBackgroundResource(R.drawable.localfile_manage_btn);
        GridVideoFragment gridVideoFragment = new GridVideoFragment();
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace removes the previous grid, so each switch builds a new one with an empty
        // selection. commit is asynchronous, so the new grid attaches later on the main thread.
        fragmentTransaction.replace(R.id.fragment_content, gridVideoFragment);
        fragmentTransaction.commit();
        mIsVideo = true;
    }

    private void showPhotoFragment() {
        videoTag.setSelected(false);
        photoTag.setSelected(true);
        rootView.findViewById(R.id.title_back).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.title_select).setVisibility(View.GONE);
        rootView.findViewById(R.id.manage).setBackgroundResource(R.drawable.localfile_manage_btn);
        GridPhotoFragment gridPhotoFragment = new GridPhotoFragment();
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_content, gridPhotoFragment);
        fragmentTransaction.commit();
        mIsVideo = false;
    }

}
