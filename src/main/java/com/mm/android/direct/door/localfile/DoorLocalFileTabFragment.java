/*
 * Hosts two tabs that swap a video grid and an image grid into the fragment_content container as
 * child fragments. onCreateView binds the tab views and the host activity's title-bar image, then
 * opens on the video grid. onClick switches grids and uses mIsVideo to remember which one is
 * showing, so a tap on the tab that is already active is ignored.
 */
package com.mm.android.direct.door.localfile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentTransaction;

import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.utility.UIUtility;

public class DoorLocalFileTabFragment extends BaseFragment implements View.OnClickListener {
	private View mTabVideo;
	private View mTabImage;
	/**
	 * True while the video grid is showing; it starts true to match the grid that onCreateView
	 * opens with.
	 */
	private boolean mIsVideo = true;
	private ImageView mTitleRight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.door_recordfragment,
				container, false);
		getViewElement(fragmentView);
		showVideoFragment();
		return fragmentView;
	}

	private void getViewElement(View fragmentView) {
		// The right title image lives in the host activity's title bar, not in this fragment's
		// layout, so it is found through the activity root view.
		View rootView = UIUtility.getRootView(getActivity());
		View titleView = rootView.findViewById(R.id.title);

		mTitleRight = ((ImageView) titleView.findViewById(R.id.title_right_image));
		mTitleRight.setVisibility(View.VISIBLE);

		mTabVideo = fragmentView.findViewById(R.id.tab_video);
		mTabImage = fragmentView.findViewById(R.id.tab_image);

		mTabVideo.setOnClickListener(this);
		mTabImage.setOnClickListener(this);
	}

	private void showVideoFragment() {
		mTabVideo.setSelected(true);
		mTabImage.setSelected(false);
		mTitleRight.setBackgroundResource(R.drawable.localfile_manage_btn);
		DoorGrideVideoFragment videoFragment = new DoorGrideVideoFragment();
		FragmentTransaction transaction = getChildFragmentManager()
				.beginTransaction();
		// Each switch builds a new child fragment, and replace() removes whichever one was in the
		// container, so the new grid starts from a fresh instance.
		transaction.replace(R.id.fragment_content, videoFragment);
		transaction.commit();
		mIsVideo = true;

	}

	private void showImageFragment() {
		mTabVideo.setSelected(false);
		mTabImage.setSelected(true);
		mTitleRight.setBackgroundResource(R.drawable.localfile_manage_btn);
		FragmentTransaction transaction;
		DoorGrideImageFragment fragment = new DoorGrideImageFragment();
		transaction = getChildFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_content, fragment);
		transaction.commit();
		mIsVideo = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_video:
			if (mIsVideo) {
				break;
			}
			showVideoFragment();
			break;
		case R.id.tab_image:
			// Switches only when the video grid is showing; a tap on the image tab while it is
			// already active falls through to break.
			if (mIsVideo) {
				showImageFragment();
			}
			break;

		default:
			break;
		}

	}

}
