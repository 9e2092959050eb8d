/*
 * Hosts the playback screen. It inflates a title bar with back, search and tab buttons, and on its
 * first resume places a PlaybackFragment in the content area through the child fragment manager.
 * The title bar is hidden while the screen is wider than tall, both at setup and on each
 * configuration change. Activity results are passed on to whichever child fragment is current.
 */
package com.mm.android.direct.playback;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.playbackimage.PlaybackPictureFragment;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.direct.widget.Configure;

public class PlayBackTabFragment extends BaseFragment {

	/**
	 * True from onCreate until the first onResume has shown the video child, so later resumes do
	 * not recreate it.
	 */
	private boolean bFirst = false;
	
    private View rootView;
	private RelativeLayout  titleLayout;
	private Button back        	  = null;
	private Button searchChannels = null;
	private Button videoTag	= null;
	private Button photoTag	= null;
	private Button manage = null;
	/**
	 * The child last placed in fragment_content; null until the first resume, and the target of
	 * forwarded activity results.
	 */
	Fragment currentFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bFirst = true;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		this.rootView = inflater.inflate(R.layout.play_back_tabfragment, container, false);
		initTitle();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only the first resume after creation loads the video child; resuming again keeps the
		// existing child and its state.
		if(bFirst){
			showVideoFragment();
			bFirst = !bFirst;
		}
	}

	private void initTitle() {
		titleLayout = (RelativeLayout)rootView.findViewById(R.id.localfile_top);
		back        = (Button) rootView.findViewById(R.id.title_back);
		videoTag	= (Button) rootView.findViewById(R.id.tag_video);
		photoTag	= (Button) rootView.findViewById(R.id.tag_photo);
        searchChannels = (Button) rootView.findViewById(R.id.playback_search_channels);
        // The search button assumes the host activity is CCTVMainActivity; under any other
        // activity the cast throws ClassCastException.
        searchChannels.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((CCTVMainActivity) getActivity()).OnSearchButtonClick() ;
            }
        });
		
		// The photo tab and the manage button are hidden, so only the video tab can be reached;
		// photoTag still gets the shared listener, which ignores it.
		photoTag.setVisibility(View.GONE);
		manage = (Button) rootView.findViewById(R.id.manage);
		manage.setVisibility(View.GONE);
		
		back.setOnClickListener(onClickListener);
		videoTag.setOnClickListener(onClickListener);
		photoTag.setOnClickListener(onClickListener);

		//获取屏幕分辨率
		DisplayMetrics metrics = this.getActivity().getResources().getDisplayMetrics();
        int nWidth = metrics.widthPixels;  //屏幕宽
        int nHeight = metrics.heightPixels; //屏幕高
        Configure.screenDensity = metrics.density;
		
        // Orientation is judged by pixel size: 1920x1080 hides the title bar and 1080x1920 shows
        // it.
        if(nWidth > nHeight){
			titleLayout.setVisibility(View.GONE);
        }else{
			titleLayout.setVisibility(View.VISIBLE);
        }
	}

	public Fragment getCurrentFragment()
	{
		return currentFragment;
	}

	/**
	 * Shared by all the title buttons and matched by view identity. Back opens the left main menu.
	 * The video tab rebuilds its child only when it is not already selected, so tapping it again
	 * keeps the current playback.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
	
		@Override
		public void onClick(View v) {
			
			if(back == v){
				UIUtility.showLeftMainMenu(PlayBackTabFragment.this);
			} else if(videoTag == v) {
				if(!videoTag.isSelected()){
					showVideoFragment();
				}
			}
		}
	};
	
	/**
	 * Selects the video tab and replaces the content with a new PlaybackFragment, dropping the
	 * previous child; commit is asynchronous, so the child appears when the transaction runs.
	 */
	private void showVideoFragment() {
		videoTag.setSelected(true);
		photoTag.setSelected(false);
		currentFragment = new PlaybackFragment();
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.fragment_content, currentFragment);
		transaction.commit();
	}

	private void showPhotoFragment() {
		videoTag.setSelected(false);
		photoTag.setSelected(true);
		currentFragment = new PlaybackPictureFragment();
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.fragment_content, currentFragment);
		transaction.commit();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Dispatch depends on the runtime type of currentFragment; while it is null neither branch
	    // matches and only the super call runs.
	    if (currentFragment instanceof PlaybackFragment) {
			((PlaybackFragment)currentFragment).onActivityResult(requestCode, resultCode, data);
		}else if(currentFragment instanceof PlaybackPictureFragment){
	        ((PlaybackPictureFragment) currentFragment).onActivityResult(requestCode, resultCode, data);
	    }
	}
	
	@Override
	public void onDestroy() {
		System.out.println("xzh...ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED");
		super.onDestroy();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The value 2 is Configuration.ORIENTATION_LANDSCAPE; any other orientation, including
		// undefined, shows the title bar.
		if(newConfig.orientation == 2){
			titleLayout.setVisibility(View.GONE);
        }else{
			titleLayout.setVisibility(View.VISIBLE);
        }
	}
}
