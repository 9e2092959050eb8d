package com.mm.android.direct.preview;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.company.NetSDK.CB_fVTPCallStateCallBack;
import com.mm.android.direct.boshi.R;
import com.mm.android.direct.color.Color_module;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.remoteconfig.alarmout.AlarmPopWindow;
import com.mm.android.direct.remoteconfig.flashlight.FlashPopWindow;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.direct.widget.pageTips.PageTips;
import com.mm.android.direct.widget.wheel.PTZWheel;
import com.mm.buss.color.ColorModule;
import com.mm.buss.talk.TalkModule;
import com.mm.db.Group;
import com.mm.uc.PlayWindow;

import java.util.ArrayList;
import java.util.List;

public class LivePreviewFragment extends BaseFragment implements View.OnClickListener, PreviewCallback,
        ColorModule.ColorCallBack, TalkModule.TalkCallBack, CCTVMainActivity.OnExitListener, CB_fVTPCallStateCallBack,
        FavoriteListAdapter.PlayGroupCallBack {

    private Activity mActivity;
    private View mContralView;

    // the structure of view
    private RelativeLayout mParentFunctionLayout;
    private RelativeLayout mFunctionLayout;
    private PlayWindow mPlayWindow;
    private PageTips mPageTips;

    // the second Panel
    private View mMenuSecondHome;
    private ImageView mHomeCloseOneWindow;
    private ImageView mHomeCloseAllWindow;
    private ImageView mHomeWindow1;
    private ImageView mHomeWindow4;
    private ImageView mHomeWindow9;
    private ImageView mHomeWindow16;
    private ImageView mMenuSound;
    private ImageView mMenuSnap;
    private ImageView mMenuRecord;
    private ImageView mMenuTalk;
    private ImageView mMemorySwitch;

    private ImageView mHomeFavorit;
    private ImageView mHomeHome;


    private View mMenuSecondCloud;
    private View mMenuSecondStream;

    private View mMenuSecondFlashlight;

    private View mMenuSecondColor;
    private ImageView mColorBri, mColorCon, mColorSat, mColorHue;

    private PopupWindow mMenuSecondFavorite;
    // Favorite List Adapter
    private FavoriteListAdapter mFavAdapter;


    // the cloudControl View of TitlePopWindow
    private ViewPager cloundControlViewPager;
    private PopupWindow mPTZView;

    private PopupWindow mStreamSettingView;

    private boolean isEPTZOpen = true;


    private ImageView mMenuAlarm;

    private ImageView mMenuHorAlarm;

    private AlarmPopWindow mAlarmPopwindow;

    private FlashPopWindow mFlashPopWindow;

    /** view pager content view **/
    private ImageView cloudControlUp;
    private ImageView cloudControlDown;
    private ImageView cloudControlLeft;
    private ImageView cloudControlRight;
    private ImageView cloudControlZoomAdd;
    private ImageView cloudControlZoomDec;
    private ImageView cloudControlFocusAdd;
    private ImageView cloudControlFocusDec;
    private ImageView cloudControlApertAdd;
    private ImageView cloudControlApertDec;
    private ImageView cloudControlEPTZ;
    private ImageView cloudControlPTZPTZ;
    // Use this list to save all pager page views
    private List<View> viewList = new ArrayList<View>();

    private ImageView cloudControlHorUp;
    private ImageView cloudControlHorDown;
    private ImageView cloudControlHorLeft;
    private ImageView cloudControlHorRight;
    private ImageView cloudControlHorZoomAdd;
    private ImageView cloudControlHorZoomDec;
    private ImageView cloudControlHorFocusAdd;
    private ImageView cloudControlHorFocusDec;
    private ImageView cloudControlHorApertAdd;
    private ImageView cloudControlHorApertDec;
    private ImageView cloudControlHorEPTZ;
    private ImageView cloudControlHorPTZPTZ;

    // manager object operate in this  fragment
    private LivePreviewManager mPreviewManager;

    private Color_module[] mColors = new Color_module[256];

    private boolean mIsPushEvent = false;

    private boolean mIsOpenDialog = false;

    private List<Group> mGroupList = new ArrayList<Group>();

    /**
     * A pager over a fixed list of prebuilt views; pages are never recreated, only attached and
     * detached.
     */
    private class MyViewPagerAdapter extends PagerAdapter {

        private List<View> viewList = new ArrayList<View>();

        private MyViewPagerAdapter(List<View> viewList) {
            this.viewList = viewList;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // Pages are the views themselves, so a view matches an object only when it is the same
            // instance.
            return view == obj;
        }

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each stored view is added to the container as-is. A view can have only one parent,
            // so destroyItem must remove it before the same page is instantiated again.
            container.addView(viewList.get(position));

            return viewList.get(position);

        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            container.removeView(viewList.get(position));
        }

    }

    /**
     * slide up menu layout
     *
     * @param view
     */
    private void initCloudControlImage(LinearLayout view) {

        cloudControlHorUp = (ImageView) view.findViewById(R.id.menu_cloud_hor_up);
        cloudControlHorUp.setImageResource(R.drawable.ptz_control_up_bg_select);
        cloudControlHorDown = (ImageView) view
                .findViewById(R.id.menu_cloud_hor_down);
        cloudControlHorLeft = (ImageView) view
                .findViewById(R.id.menu_cloud_hor_left);
        cloudControlHorRight = (ImageView) view
                .findViewById(R.id.menu_cloud_hor_right);
        cloudControlHorZoomAdd = (ImageView) view
                .findViewById(R.id.menu_cloud_hor_zoom_add);
        cloudControlHorZoomDec = (ImageView) view
                .findViewById(R.id.menu_cloud_hor_zoom_dec);
        cloudControlHorFocusAdd = (ImageView) view
                .findViewById(R.id.menu_cloud_hor_focus_add);
        cloudControlHorFocusDec = (ImageView) view
                .findViewById(R.id.menu_cloud_hor_focus_dec);
        cloudControlHorApertAdd = (ImageView) view
                .findViewById(R.id.menu_cloud_hor_aperture_add);
        cloudControlHorApertDec = (ImageView) view
                .findViewById(R.id.menu_cloud_hor_aperture_dec);
        cloudControlHorEPTZ = (ImageView) view
                .findViewById(R.id.menu_cloud_hor_eptz);
        cloudControlHorPTZPTZ = (ImageView) view
                .findViewById(R.id.menu_cloud_hor_ptz_ptz);
        cloudControlHorEPTZ.setOnClickListener(new View.OnClickListener() {
            // The window index is read once, when this listener is built, not on each click. Every
            // click toggles e-zoom on the window that was selected when initCloudControlImage ran.
            int index = mPlayWindow.getSelectedWindowIndex();

            @Override
            public void onClick(View v) {
                setEPTZOpenOrClose(index);
            }
        });
        cloudControlHorUp.setOnTouchListener(new OnCloudControlTochListener());
        cloudControlHorDown
                .setOnTouchListener(new OnCloudControlTochListener());
        cloudControlHorLeft
                .setOnTouchListener(new OnCloudControlTochListener());
        cloudControlHorRight
                .setOnTouchListener(new OnCloudControlTochListener());
        cloudControlHorZoomAdd
                .setOnTouchListener(new OnCloudControlTochListener());
        cloudControlHorZoomDec
                .setOnTouchListener(new OnCloudControlTochListener());
        cloudControlHorFocusAdd
                .setOnTouchListener(new OnCloudControlTochListener());
        cloudControlHorFocusDec
                .setOnTouchListener(new OnCloudControlTochListener());
        cloudControlHorApertAdd
                .setOnTouchListener(new OnCloudControlTochListener());
        cloudControlHorApertDec
                .setOnTouchListener(new OnCloudControlTochListener());
        cloudControlHorUp.setOnTouchListener(new OnCloudControlTochListener());
        cloudControlHorPTZPTZ
                .setOnTouchListener(new OnCloudControlTochListener());

    }

    /**
     * 用于切换电子放大的开启/关闭
     *
     * @param index 那个视频框的电子放大
     */
    private void setEPTZOpenOrClose(int index) {
        if (!isEPTZOpen) {
            mPlayWindow.enableEZoom(index);
            isEPTZOpen = true;
        } else {
            mPlayWindow.disableEZoom(index);
            isEPTZOpen = false;
        }
    }

    /**
     * 打开或者关闭电子放大
     *
     * @param isOpen
     * @param index
     */
    private void setEPTZOpenOrClose(boolean isOpen, int index) {
        if (isOpen) {
            mPlayWindow.enableEZoom(index);
        } else {
            mPlayWindow.disableEZoom(index);
        }
    }

    /**
     * set cloud image not hot
     */
    public void setCloudImageNhot() {
        cloudControlUp.setImageResource(R.drawable.ptz_arrow_up_n);
        cloudControlHorUp.setImageResource(R.drawable.ptz_arrow_up_n);

        cloudControlDown.setImageResource(R.drawable.ptz_down_n_phone);
        cloudControlHorDown.setImageResource(R.drawable.ptz_down_n_phone);

        cloudControlLeft.setImageResource(R.drawable.ptz_arrow_left_n);
        cloudControlHorLeft.setImageResource(R.drawable.ptz_arrow_left_n);

        cloudControlRight.setImageResource(R.drawable.ptz_right_n_phone);
        cloudControlHorRight.setImageResource(R.drawable.ptz_right_n_phone);

        cloudControlZoomAdd.setImageResource(R.drawable.ptz_zoom_add_n);
        cloudControlHorZoomAdd.setImageResource(R.drawable.ptz_zoom_add_n);

        cloudControlZoomDec.setImageResource(R.drawable.ptz_zoom_des_n);
        cloudControlHorZoomDec.setImageResource(R.drawable.ptz_zoom_des_n);

        cloudControlFocusAdd.setImageResource(R.drawable.ptz_focus_add_n);
        cloudControlHorFocusAdd.setImageResource(R.drawable.ptz_focus_add_n);

        cloudControlFocusDec.setImageResource(R.drawable.ptz_focus_des_n);
        cloudControlHorFocusDec.setImageResource(R.drawable.ptz_focus_des_n);

        cloudControlApertAdd.setImageResource(R.drawable.ptz_aperture_add_n);
        cloudControlHorApertAdd.setImageResource(R.drawable.ptz_aperture_add_n);

        cloudControlApertDec.setImageResource(R.drawable.ptz_aperture_des_n);
        cloudControlHorApertDec.setImageResource(R.drawable.ptz_aperture_des_n);

        cloudControlPTZPTZ.setImageResource(R.drawable.ptz_point_n);
        cloudControlHorPTZPTZ.setImageResource(R.drawable.ptz_point_n);
    }

    /**
     * initializing secondpanel
     *
     * @param root
     */
    private void initSecondPanel(View root) {
        mParentFunctionLayout = (RelativeLayout) root.findViewById(R.id.parent_fuction_layout);
        mFunctionLayout = (RelativeLayout) root.findViewById(R.id.function_layout);
        mContralView = View.inflate(mActivity, R.layout.ptz_control_menu, null);
        // The tag is a Boolean flag on the control view; false is its starting value.
        mContralView.setTag(false);

        // Order matters here. initCloudPanel re-inflates mContralView, and the flash and color
        // panels capture mContralView when they are built. initAlarmOutPanel's dismiss callback
        // touches mMenuAlarm and mMenuHorAlarm, so those must be assigned before it fires.
        initHomeFunctionPanel(root);
        initCloudPanel(root);
        initStreamPanel(root);
        initFavoritePanel(root);
        initFlashLightPanel(root);
        initAlarmOutPanel();
        initColorPanel(root);
    }

    private void initHomeFunctionPanel(View root) {
        mMenuSecondHome = root.findViewById(R.id.menu_second_home);
        mHomeCloseOneWindow = (ImageView) mMenuSecondHome
                .findViewById(R.id.home_close_one_window);
        mHomeCloseOneWindow.setOnClickListener(this);

        mHomeCloseAllWindow = (ImageView) mMenuSecondHome
                .findViewById(R.id.home_close_all_windows);
        mHomeCloseAllWindow.setOnClickListener(this);

        mHomeWindow1 = (ImageView) mMenuSecondHome
                .findViewById(R.id.home_one_windows);
        mHomeWindow1.setOnClickListener(this);

        mHomeWindow4 = (ImageView) mMenuSecondHome
                .findViewById(R.id.home_four_windows);
        mHomeWindow4.setOnClickListener(this);

        mHomeWindow9 = (ImageView) mMenuSecondHome
                .findViewById(R.id.home_nine_windows);
        mHomeWindow9.setOnClickListener(this);

        mHomeWindow16 = (ImageView) mMenuSecondHome
                .findViewById(R.id.home_sixteen_windows);
        mHomeWindow16.setOnClickListener(this);

        mMenuSound = (ImageView) mMenuSecondHome.findViewById(R.id.menu_sound);
        //mMenuSound可以播放声音
        mMenuSound.setOnClickListener(this);

        mMenuSnap = (ImageView) mMenuSecondHome.findViewById(R.id.menu_capture);
        mMenuSnap.setOnClickListener(this);

        mMenuRecord = (ImageView) mMenuSecondHome.findViewById(R.id.menu_record);

        mMenuRecord.setOnClickListener(this);

        mMenuTalk = (ImageView) mMenuSecondHome.findViewById(R.id.menu_talk);
        //mMenuTalk可以进行对讲

        mMenuTalk.setOnClickListener(this);
        mMenuTalk.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // When mIsPushEvent is set, the long press is ignored. Returning false in both
                // branches lets the normal click handling run as well.
                if (mIsPushEvent) {
                    return false;
                }
                onLongTalkClick();
                return false;
            }
        });

        mMemorySwitch = (ImageView) mMenuSecondHome.findViewById(R.id.home_memory_switch);

        mMemorySwitch.setOnClickListener(this);

        mHomeFavorit = (ImageView) root.findViewById(R.id.home_favorite);

        mHomeFavorit.setOnClickListener(this);

        mHomeHome = (ImageView) root.findViewById(R.id.home_home);

        mHomeHome.setOnClickListener(this);

        mPageTips = (PageTips) root.findViewById(R.id.preview_pageTips);
        setPageTips();
    }

    private void initColorPanel(View root) {
        // All 256 slots are filled, so no element of mColors is ever null after this panel is set
        // up.
        for (int i = 0; i < 256; i++) {
            Color_module color_module = new Color_module();
            mColors[i] = color_module;
        }

        mMenuSecondColor = root.findViewById(R.id.color_layout);
        mColorBri = (ImageView) root.findViewById(R.id.color_bri);
        // The tag holds the slider's current value. 50 is the starting midpoint for each color
        // control.
        mColorBri.setTag(50);
        // The numeric argument selects which color attribute this listener adjusts. 4, 5, 7 and 6
        // go to brightness, contrast, saturation and hue, and 8 is used for reset.
        mColorBri.setOnClickListener(new ShowColorControlListener(
                mContralView, 4));

        mColorCon = (ImageView) root.findViewById(R.id.color_con);
        mColorCon.setTag(50);
        mColorCon.setOnClickListener(new ShowColorControlListener(
                mContralView, 5));

        mColorSat = (ImageView) root.findViewById(R.id.color_sat);
        mColorSat.setTag(50);
        mColorSat.setOnClickListener(new ShowColorControlListener(
                mContralView, 7));

        mColorHue = (ImageView) root.findViewById(R.id.color_hue);
        mColorHue.setTag(50);
        mColorHue.setOnClickListener(new ShowColorControlListener(
                mContralView, 6));
        ((ImageView) root.findViewById(R.id.color_resert))
                .setOnClickListener(new ColorClickListener(8, false));
    }

    private void initAlarmOutPanel() {
        mAlarmPopwindow = new AlarmPopWindow(mActivity);
        mAlarmPopwindow.setDismissListener(new AlarmPopWindow.AlarmOutCallBack() {

            @Override
            public void onResult() {
                hindProgressDialog();
            }

            @Override
            public void onDismiss() {
                // Clears the dialog flag and the alarm icons' selected state together, so the menu
                // can be auto-hidden again.
                mIsOpenDialog = false;
                mMenuAlarm.setSelected(false);
                mMenuHorAlarm.setSelected(false);
                startHideHorMenu();
            }
        });
    }

    private void initFlashLightPanel(View root) {
        mMenuSecondFlashlight = root.findViewById(R.id.menu_second_flashlight);
        mFlashPopWindow = new FlashPopWindow(mActivity, mMenuSecondFlashlight, mPlayWindow, mContralView);
        mFlashPopWindow.setOnDismissLinstener(new FlashPopWindow.CallBack() {

            @Override
            public void OnDismiss() {
                // When the flash popup closes, the previous menu icon is cleared before the home
                // panel returns, so no icon stays highlighted.
                clearPreMenuIcon();
                showSecondHomePanel();
            }

            @Override
            public void onResult() {
                hindProgressDialog();
            }
        });
    }

    private void initStreamPanel(View root) {
        // -------------------------menu_second_stream
        mMenuSecondStream = root.findViewById(R.id.menu_second_stream);
        LinearLayout streamHD = (LinearLayout) mMenuSecondStream
                .findViewById(R.id.stream_hd);
        LinearLayout streamSD = (LinearLayout) mMenuSecondStream
                .findViewById(R.id.stream_sd);
        LinearLayout streamHDSet = (LinearLayout) mMenuSecondStream
                .findViewById(R.id.stream_hd_edit);
        LinearLayout streamSdSet = (LinearLayout) mMenuSecondStream
                .findViewById(R.id.stream_sd_edit);

        // 2 and 3 are the stream types passed for HD and SD. The same values are used for the
        // matching edit buttons below.
        streamHD.setOnClickListener(new ChangeStreamRateListener(2));
        streamSD.setOnClickListener(new ChangeStreamRateListener(3));

        View streamSetting = View.inflate(mActivity, R.layout.fream_setting,
                null);
        mStreamSettingView = new PopupWindow(streamSetting,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mStreamSettingView.setOutsideTouchable(true);
        // A background drawable is set so that setOutsideTouchable takes effect and a tap outside
        // closes the popup.
        mStreamSettingView.setBackgroundDrawable(new BitmapDrawable());

        streamHDSet.setOnClickListener(new GetStreamCnfigListener(2));
        streamSdSet.setOnClickListener(new GetStreamCnfigListener(3));
    }

    private void initFavoritePanel(View root) {
        View favoriteSettingView;
        favoriteSettingView = View.inflate(mActivity,
                R.layout.menu_second_favorite, null);
        LinearLayout saveFav = (LinearLayout) favoriteSettingView
                .findViewById(R.id.add);
        saveFav.setOnClickListener(this);

        final ListView favoriteList = (ListView) favoriteSettingView
                .findViewById(R.id.favorite_list);

        // The list is fixed at five rows of 48dp. For example, at density 2.0, dip2px gives 96px,
        // so the list is 480px tall whatever the item count.
        int realHeight = UIUtility.dip2px(mActivity, 48.0f) * 5;
        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, realHeight);
        favoriteList.setLayoutParams(listParams);

        // Add headerView to listView
        favoriteList.setHeaderDividersEnabled(true);
        // An empty header view is added so the header divider draws above the first favorite. It
        // counts as position 0, so item positions in the list are shifted by one.
        View headerView = new View(this.getActivity());
        favoriteList.addHeaderView(headerView);


        mFavAdapter = new FavoriteListAdapter(mActivity, mGroupList);
        mFavAdapter.setCallBack(this);
        favoriteList.setAdapter(mFavAdapter);
        favoriteSettingView.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (mMenuSecondFavorite.isShowing()) {
                    mMenuSecondFavorite.dismiss();
                }
                // On cancel, the adapter's pending delete buttons are hidden and the save buttons
                // are restored, so the next time the popup opens it starts in normal mode.
                initFavItemDeleteBtn(mFavAdapter.getGoneList());
                inVisableSaveBtn(mFavAdapter.getVisabList());
            }
        });

        Display mDisplay = mActivity.getWindowManager().getDefaultDisplay();
        int width = mDisplay.getWidth();
        int height = mDisplay.getHeight();
        // The popup width is the shorter screen side, so it keeps the same width in portrait and
        // landscape. For example, a 1080x1920 screen gives 1080 either way.
        int useWidth = width;
        if (width > height) {
            useWidth = height;
        }
        mMenuSecondFavorite = new PopupWindow(favoriteSettingView,
                useWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set so that outside touches and the back key dismiss the popup.
        mMenuSecondFavorite.setBackgroundDrawable(new BitmapDrawable());
        mMenuSecondFavorite.setOutsideTouchable(true);
        mMenuSecondFavorite.setFocusable(true);
    }

    private void initCloudPanel(View root) {
        mMenuSecondCloud = root.findViewById(R.id.menu_second_cloud);
        // initialize cloud control
        mContralView = View.inflate(mActivity, R.layout.ptz_control_menu, null);
        // Reset to false to match the fresh view.
        mContralView.setTag(false);

        // initialize the view of wheelView
        final View ptzView = View.inflate(mActivity, R.layout.ptz_view, null);
        mPTZView = new PopupWindow(ptzView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background is needed for outside-touch dismissal to work.
        mPTZView.setBackgroundDrawable(new BitmapDrawable());
        mPTZView.setOutsideTouchable(true);
        final PTZWheel ptzWheel = new PTZWheel(mActivity, ptzView);
        LinearLayout conform = (LinearLayout) ptzView.findViewById(R.id.conform);

        conform.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the currently selected window is driven. If its stream is not playing,
                // nothing is sent and the popup stays open.
                int index = mPlayWindow.getSelectedWindowIndex();
                boolean StreamPlayed = mPlayWindow
                        .isStreamPlayed(index);
                if (StreamPlayed) {
                    // 10: go to the preset chosen on the wheel
                    mPreviewManager.onPTZControl(index,
                            10, (byte) 0x00,
                            (byte) ptzWheel.getCurrentNum());
                    mPTZView.dismiss();
                }
            }

        });

        // initialize the cloud control viewpager
        cloundControlViewPager = (ViewPager) mMenuSecondCloud.findViewById(R.id.second_cloud_viewpager);

        initViewPager();
    }

    /**
     * 云台和电子放大的view pager
     */
    private void initViewPager() {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View firtPageView = inflater.inflate(R.layout.cloud_control_viewpager_first_view, null);
        View secondPageView = inflater.inflate(R.layout.cloud_control_viewpager_second_view, null);

        // The first page is raised so it draws above the second page while both are attached.
        firtPageView.bringToFront();
        cloudControlUp = (ImageView) firtPageView.findViewById(R.id.up);
        cloudControlLeft = (ImageView) firtPageView.findViewById(R.id.left);
        cloudControlZoomAdd = (ImageView) firtPageView.findViewById(R.id.zoom_add);
        cloudControlFocusAdd = (ImageView) firtPageView.findViewById(R.id.focus_add);
        cloudControlApertAdd = (ImageView) firtPageView.findViewById(R.id.apture_add);
        cloudControlDown = (ImageView) firtPageView.findViewById(R.id.down);
        cloudControlRight = (ImageView) firtPageView.findViewById(R.id.right);
        cloudControlZoomDec = (ImageView) firtPageView.findViewById(R.id.zoom_des);
        cloudControlFocusDec = (ImageView) firtPageView.findViewById(R.id.focus_des);
        cloudControlApertDec = (ImageView) firtPageView.findViewById(R.id.apture_des);

        cloudControlEPTZ = (ImageView) secondPageView.findViewById(R.id.eptz);
        cloudControlPTZPTZ = (ImageView) secondPageView.findViewById(R.id.ptzptz);

        cloudControlUp.setOnTouchListener(new OnCloudControlTochListener());
        cloudControlLeft.setOnTouchListener(new OnCloudControlTochListener());
        cloudControlZoomAdd.setOnTouchListener(new OnCloudControlTochListener());
        cloudControlFocusAdd.setOnTouchListener(new OnCloudControlTochListener());
        cloudControlApertAdd.setOnTouchListener(new OnCloudControlTochListener());
        cloudControlDown.setOnTouchListener(new OnCloudControlTochListener());
        cloudControlRight.setOnTouchListener(new OnCloudControlTochListener());
        cloudControlZoomDec.setOnTouchListener(new OnCloudControlTochListener());
        cloudControlFocusDec.setOnTouchListener(new OnCloudControlTochListener());
        cloudControlApertDec.setOnTouchListener(new OnCloudControlTochListener());
        cloudControlPTZPTZ.setOnTouchListener(new OnCloudControlTochListener());
        cloudControlEPTZ.setOnClickListener(new View.OnClickListener() {
            // The window index is read once, when initViewPager builds this listener. Later clicks
            // toggle e-zoom on that window, even if the user has selected a different one since.
            int index = mPlayWindow.getSelectedWindowIndex();

            @Override
            public void onClick(View v) {
                setEPTZOpenOrClose(index);
            }

        });

        viewList.add(firtPageView);
        viewList.add(secondPageView);

        // The adapter holds the same list object as the field, not a copy, so later changes to
        // viewList change what the pager shows; call notifyDataSetChanged after any such change.
        PagerAdapter adapter = new MyViewPagerAdapter(viewList);
        cloundControlViewPager.setAdapter(adapter);
        // The pager opens on the directional controls page; the e-zoom and preset page is index 1.
        cloundControlViewPager.setCurrentItem(0);
    }
}
