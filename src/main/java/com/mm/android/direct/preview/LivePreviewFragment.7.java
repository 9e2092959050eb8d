package com.mm.android.direct.preview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import com.company.NetSDK.CB_fVTPCallStateCallBack;
import com.company.NetSDK.NET_VTP_CALL_STATE_INFO;
import com.mm.Api.Camera;
import com.mm.Api.DirectBaseCamera;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.playcontrol.PlayWindowControl;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.buss.color.ColorModule;
import com.mm.buss.login.LoginModule;
import com.mm.buss.talk.TalkModule;
import com.mm.buss.talk.TalkOutParam;
import com.mm.db.Channel;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.Group;
import com.mm.db.GroupManager;
import com.mm.uc.IWindowComponent;
import com.mm.uc.IWindowListener;
import com.mm.uc.PlayWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LivePreviewFragment extends BaseFragment implements View.OnClickListener, PreviewCallback, ColorModule.ColorCallBack, TalkModule.TalkCallBack, CCTVMainActivity.OnExitListener, CB_fVTPCallStateCallBack, FavoriteListAdapter.PlayGroupCallBack {

    public static LivePreviewFragment instance;

    private Activity mActivity;
    private PlayWindow mPlayWindow;

    private PopupWindow mDeleteWindow;
    private PopupWindow mMenuSecondFavorite;

    private LivePreviewManager mPreviewManager;
    private RelativeLayout mWidthScreenMenu;

    private ImageView mCurrentMenuView;
    private ImageView mMenuTalk;
    private ImageView mMenuHorTalk;
    private ImageView mMenuHorSound;
    private ImageView mMenuSound;
    private ImageView mMemorySwitch;

    // 当前分屏模式 (为保存分组所用)
    private int currentWinModel = 4;

    // 是否有报警事件推送
    private boolean mIsPushEvent = false;
    // 当前手机是竖屏还是横屏
    private boolean mIsPortrait = true;
    // 判断是否开启intercom
    private boolean mIsTalking = false;
    // 是否开启过音频
    private boolean mIsOpenAudio = false;
    // 判断是否在云台控制
    private boolean mIsCloudMode = false;
    // 鱼眼控制
    private boolean mIsFishMode = false;
    // 是否刚从全屏到单屏或者多屏返回(为了处理双击事件导致由多屏变全屏后自动又变回单屏的问题设置的标记)
    private boolean mIsBecomeMaxOrMin = false;

    // 云台控制步长
    private int mPTZStep = 5;

    private FavoriteListAdapter mFavAdapter;
    private List<Group> mGroupList = new ArrayList<Group>();

    @Override
    public void onSnapResult(boolean result, int resultCode) {
    	if(!result){
    		showToast(resultCode);
    	}
    }

    @Override
    public void onRecordResult(int winIndex, boolean result, int resultCode) {
    	if(!result){
    		showToast(resultCode);
    	}
    }

    @Override
    public void onMoveWindowBegin(int windowIndex) {
        // Dragging to delete is blocked during PTZ, fisheye control or an alarm push, since those
        // modes own the drag gesture.
        if (mIsCloudMode) {
            return;
        }
        if(mIsFishMode){
        	return;
        }

        if (mIsPushEvent) {
            return;
        }
        // The delete bar is placed over the top edge of the play window by offsetting it upward by
        // the window's full height.
        mDeleteWindow.showAsDropDown(mPlayWindow, 0, -mPlayWindow.getHeight());
    }

    @Override
    public boolean onMoveWindowEnd(int windowIndex, float x, float y) {
        LogHelper.d("LivePreviewFragment", "onMoveWindowEnd:" + windowIndex, null);
        if (getActivity().isFinishing()) {
            return true;
        }
        if (mDeleteWindow != null && mDeleteWindow.getContentView().isSelected()) {
            // If the window being dragged onto the delete area carries the active talk, the talk
            // is stopped before the window is closed so no intercom stays bound to a closed
            // stream.
            if (mTalkIndex == windowIndex) {
                stopTalk(true);
            }
            // Close first, then save the player layout, so the saved layout no longer holds the
            // closed window.
            mPreviewManager.closeWindow(windowIndex, "");
            mPreviewManager.saveAllPlayer(false);
            dismissPopWindow(mDeleteWindow);

            // When the closed window was the one in playback, the other windows go back to live
            // preview.
            if (mPreviewManager.isPlayback() && mPreviewManager.getPlaybackIndex() ==  windowIndex) {
                mPreviewManager.stopPlaybackAndStartPreView(windowIndex, false);
            }
            if (mCurrentMenuView != null) {
                clearPreMenuIcon();
                showSecondHomePanel();
            }

            checkUnlockAbility(windowIndex);
            // Returning true tells the play window the drop was consumed as a delete; false lets
            // the window snap back.
            return true;
        }
        dismissPopWindow(mDeleteWindow);
        return false;
    }

    @Override
    public void onMovingWindow(int windowIndex, float x, float y) {
        if (!mDeleteWindow.isShowing()) {
            return;
        }
        int[] wLocation = new int[2];
        mPlayWindow.getLocationOnScreen(wLocation);
        // The drop counts as a delete only while the finger is at or above the bottom of the
        // delete bar, measured from the play window's top on screen.
        if (y <= wLocation[1] + mDeleteWindow.getContentView().getHeight()) {
            mDeleteWindow.getContentView().setSelected(true);
        } else {
            mDeleteWindow.getContentView().setSelected(false);
        }
    }

    @Override
    public void onWindowSelected(int windowIndex) {
        LogHelper.d("LivePreviewFragment", "onWindowSelected:" + windowIndex, null);
    }

    private int mCurrentIndex = 0;

    @Override
    public void onSelectWinIndexChange(int newWinIndex, int oldWinIndex) {
        LogHelper.d("LivePreviewFragment", "onSelectWinIndexChange:newWinIndex:" + newWinIndex + ",oldWinIndex:" + oldWinIndex, null);
        mCurrentIndex  = newWinIndex;
        // A double click that maximizes or restores the window also fires a selection change; the
        // flag set in onWindowDBClick or onChangeSplit swallows exactly that one event, so the
        // split mode is not flipped back straight away.
        if (mIsBecomeMaxOrMin) {
            mIsBecomeMaxOrMin = false;
            return;
        }
        // Tapping the window that is already selected only toggles the landscape menu; no audio
        // switch or menu reset is done.
        if (newWinIndex == oldWinIndex) {
            showOrHideHorMenu();
        } else {
            if (!mIsPortrait && mWidthScreenMenu.getVisibility() == View.VISIBLE) {
                resetHideHorMenu();
            }
            changleMenuState(mPreviewManager.isPlayback(),newWinIndex);
            if (mCurrentMenuView != null) {
                clearPreMenuIcon();
                showSecondHomePanel();
            }
            // Audio follows the selection, so moving to another window moves the sound to that
            // window's stream.
            mPreviewManager.openAudio(newWinIndex);
            checkUnlockAbility(newWinIndex);
        }
    }

    @Override
    public void onAudioChange(boolean enable) {
        if (enable) {
            mMenuSound.setImageResource(R.drawable.menu_first_soundon);
            mMenuHorSound.setSelected(true);
        } else {
            mMenuSound.setImageResource(R.drawable.menu_first_soundoff);
            mMenuHorSound.setSelected(false);
        }
    }

    @Override
    public void onPageChange(int newPage, int oldPage, int cellNumber) {
        LogHelper.d("changepage", "onpaggeChange\u951f\u65a4\u62f7 newPage\u951f\u65a4\u62f7" + newPage +" ,  oldPage:"+oldPage, null);
        initWindowComponent(mPlayWindow.getPageCellNumber(), newPage);
        setPageTips();
    }

    @Override
    public void onStreamPlayed(int winIndex) {
        // Callbacks carry a window index that is mapped through the manager to the real cell index
        // before the camera is looked up.
        int realIndex = mPreviewManager.getRealIndex(winIndex);
        DirectBaseCamera camBase = (DirectBaseCamera) mPlayWindow.getCamera(realIndex);
        if (camBase == null) {
            return;
        }
        // The device id is kept as a string in the login parameters; a non-numeric value throws
        // NumberFormatException here.
        int deviceID = Integer.valueOf(camBase.loginParam.deviceID);
        Channel channel = LivePreviewManager.cameraToChannel(camBase);
        Device device = DeviceManager.instance().getDeviceByID(deviceID);
        // A missing channel or device still gets a message in the cell instead of the name.
        if (channel == null || device == null) {
            postHandle(realIndex, getString(R.string.push_chn_not_exist), 103);
            return;
        }
        postHandle(realIndex, device.getDeviceName() + "-" + channel.getName(), 1001);
    }

    @Override
    public void onRecordStop(int winIndex, int errorCode) {
        int realIndex = mPreviewManager.getRealIndex(winIndex);
        String info = getString(R.string.pb_record_finish);
        // A non-zero error code is shown as a full storage card message; both paths post to the
        // same cell with the same code.
        if(errorCode == 0){
        	postHandle(realIndex, info, 106);
        }else{
        	info = getString(R.string.common_msg_sdcard_full);
        	postHandle(realIndex, info, 106);
        }
    }

    @Override
    public void onClearTimeBar(int winIndex) {
        // DO NOTHING
    }

    @Override
    public void onStreamStartRequest(int winIndex) {
        LogHelper.d("LivePreviewFragment", "onStreamStartRequest:" + winIndex, null);
        mPreviewManager.setIconMode(PlayWindowControl.WIN_STATES.PROGRESS, winIndex, null);
    }

    @Override
    public void onChangeMenuState(final boolean mode, final int winIndex) {
        // The manager may call back off the UI thread, so menu and dialog changes are moved onto
        // it.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                changleMenuState(mode, winIndex);
                hindProgressDialog();
            }
        });
    }


    @Override
    public void onSlippingBegin(IWindowListener.Direction direction) {
        int selectedWinIndex = mPlayWindow.getSelectedWindowIndex();
        mPlayWindow.notifyPTZEvent(selectedWinIndex, direction);
        // A swipe starts a PTZ move in the swipe direction; onSlippingEnd sends the matching stop
        // for the same direction.
        controlPTZ(direction, false);
    }

    @Override
    public void onSlippingEnd(IWindowListener.Direction direction) {
        controlPTZ(direction, true);
    }

    @Override
    public void onPTZZoomBegin(int winIndex) {
        // DO NOTHING
    }

    @Override
    public void onPTZZoomEnd(int winIndex, IWindowListener.ZoomType type) {
        if (type == IWindowListener.ZoomType.ZOOM_IN) {
            // Zoom commands use the current PTZ step, default 5, cast to a byte; the step must
            // stay within 0 to 127 to keep its sign.
            mPreviewManager.onPTZControl(winIndex, 5, (byte) 0, (byte) mPTZStep);
        } else if (type == IWindowListener.ZoomType.ZOOM_OUT) {
            mPreviewManager.onPTZControl(winIndex, 4, (byte) 0, (byte) mPTZStep);
        }
    }

    @Override
    public void onCloseAll() {
        // Talk is stopped and the control modes are left before playback is stopped, so no mode
        // stays tied to a closed window.
        stopTalk(true);
        resetCurrentMenuView();
        exitCloudMode(true);
        exitFishEyeMode(true);
        mMenuTalk.setImageResource(R.drawable.menu_first_talkoff);
        mMenuHorTalk.setSelected(false);
        mMemorySwitch.setImageResource(R.drawable.menu_home_openall);
        mPreviewManager.stopPlaybackAndStartPreView(mPreviewManager.getPlaybackIndex(), false);
        setPageTips();
        checkUnlockAbility(mPlayWindow.getSelectedWindowIndex());
    }

    @Override
    public void onChangeSplit(final int split) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // A split of 1 maximizes the first cell rather than setting a one-cell layout, and
                // marks the next selection change to be ignored.
                if (split == 1) {
                    mIsBecomeMaxOrMin = true;
                    mPlayWindow.maximizeWindow(0);
                } else {
                    setSplitMode(split);
                }
            }
        });
    }

    @Override
    public void onOpenEvent() {
        mMemorySwitch.setImageResource(R.drawable.menu_home_closeall);
        mPreviewManager.saveAllPlayer(false);
        setPageTips();
    }

    @Override
    public boolean onWindowDBClick(int winIndex, int windowCount) {
        LogHelper.d("LivePreviewFragment", "onWindowDBClick:" + winIndex + ",type:" + windowCount, null);
        mIsBecomeMaxOrMin = true;

        // 当缩放比例大于1的时候进行恢复
        if (mPlayWindow.getScale(winIndex) > 1) {
            mPlayWindow.setIdentity(winIndex);
            mPlayWindow.stopToolbarBtnFlash(winIndex, 0, IWindowComponent.FlashMode.Normal);
            return true;
        }
        // Leaving single window view during PTZ or fisheye control closes that panel and shows the
        // home panel again.
        if (windowCount == 1 && (mIsCloudMode || mIsFishMode )) {
            clearSecondPanel(false);
            showSecondHomePanel();
        }
        setPageTips();
        return false;
    }

    @Override
    public void onMaximineWindowSize(int windowCount, int w, int h) {
        mPreviewManager.saveAllPlayer(true);
        setPageTips();
    }

    @Override
    public void onResumeWindowSize(int windowCount, int w, int h) {
        mPreviewManager.saveAllPlayer(true);
        setPageTips();
    }

    @Override
    public boolean onWindowLongPressBegin(int windowCount, IWindowListener.Direction direction) {
        // 云台或鱼眼控制时拦截长按
        if (mIsCloudMode || mIsFishMode) {
            return true;
        }
        // 事件推送过来时也拦截长按
        if (mIsPushEvent) {
            return true;
        }
        return false;
    }

    @Override
    public void onSwapCell(int moveCell, int surfaceIndex) {
        LogHelper.d("LivePreviewFragment", "moveWinIndex:" + moveCell + ",desWinIndex:" + surfaceIndex, null);
        mPreviewManager.saveAllPlayer(true);
    }

    @Override
    public void onSplitNumber(int realNumber, int page, int upCount, int height) {
        initWindowComponent(realNumber, page);
        setPageTips();
    }

    @Override
    public void onDisConnect(String ip, int port, final int loginId) {
        LogHelper.d("LivePreviewFragment", "\u951f\u622a\u7889\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u6096\u7334\u62f7\u749e\u9769\u62f7\u8bad\u951f\u65a4\u62f7\u64b8\u951f\ufffd" +ip , null);
        // Disconnect arrives off the UI thread; the UI is cleared before the device is logged out.
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mCurrentMenuView != null) {
                    clearPreMenuIcon();
                    showSecondHomePanel();
                }
                dismissAllPop();
                if (mIsTalking) {
                    // Talk is stopped only when it belongs to the login that dropped.
                    if (mTalkDeviceId == loginId) {
                        stopTalk(true);
                    }
                }
                mPreviewManager.disconnect(loginId, mActivity);
                LoginModule.instance().logOut(loginId);
            }
        });
    }

    @Override
    public void onError(int what, Bundle data) {
        postHandle(what, data);
    }

    @Override
    public void onAutoTalkStop(long windowId) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!mIsTalking) {
                    return;
                }
                showProgressDialog(R.string.common_msg_wait, false);
                stopTalk(false);
            }
        });

    }

    @Override
    public void onAutoTalkFalid(long windowId) {
        // The stop after a failed auto talk is delayed by 1000 ms.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopTalk(false);
                showToast(R.string.preview_talk_failed);
            }
        }, 1000);
    }

    @Override
    public void onStartTalkResult(int errorCode, int surfaceCount, int talkId, TalkOutParam talkOutParam) {
        // Results arriving after the fragment is hidden are dropped, so the menu state is not
        // touched.
        if (!isVisible()) {
            return;
        }
        LogHelper.d("door", "onStartTalkResult:" + errorCode, null);
        hindProgressDialog();
        if (errorCode == 0) {
            mIsTalking = true;
            mMenuTalk.setImageResource(R.drawable.menu_first_talkon);
            mMenuHorTalk.setSelected(true);

            // A surface count of -1 means the talk is not tied to a cell, so only an earlier
            // flashing cell is stopped.
            if (surfaceCount == -1) {
                if (mTalkIndex != -1) {
                    mPlayWindow.stopToolbarBtnFlash(mTalkIndex, 1, IWindowComponent.FlashMode.Normal);
                }
            } else {
                mPreviewManager.getPreviewWinCell(surfaceCount).setTalking(true);
                mPlayWindow.startToolbarBtnFlash(surfaceCount, 1, IWindowComponent.FlashMode.Normal);
            }
            // Talk index and device id are only kept on success; on failure both go back to -1.
            mTalkIndex = surfaceCount;
            mTalkDeviceId = talkId;
        } else {
            mIsTalking = false;
            mMenuTalk.setImageResource(R.drawable.menu_first_talkoff);
            mMenuHorTalk.setSelected(false);

            if (mTalkIndex != -1) {
                mPlayWindow.stopToolbarBtnFlash(mTalkIndex, 1, IWindowComponent.FlashMode.Normal);
            }

            // One error code is mapped with the general error table, all others with the talk
            // table.
            if (errorCode == -3) {
                showToast(ErrorHelper.getError(talkOutParam.errorCode, mActivity));
            } else {
                showToast(ErrorHelper.getTalkError(talkOutParam.errorCode, mActivity));
            }
            mTalkIndex = -1;
            mTalkDeviceId = -1;
        }
    }

    @Override
    public void onStopTalkResult(int errorCode) {
        if (!isVisible()) {
            return;
        }
        LogHelper.d("door", "onStopTalkResult:" + errorCode, null);
        hindProgressDialog();
        if (errorCode == 0) {
            mIsTalking = false;
            mMenuTalk.setImageResource(R.drawable.menu_first_talkoff);
            mMenuHorTalk.setSelected(false);
            if (mTalkIndex != -1) {
                mPreviewManager.getPreviewWinCell(mTalkIndex).setTalking(false);
                mPlayWindow.stopToolbarBtnFlash(mTalkIndex, 1, IWindowComponent.FlashMode.Normal);
            }
            mTalkIndex = -1;
            mTalkDeviceId = -1;

            // Audio of the selected window is turned back on only when it was on before the talk
            // began.
            if (mIsOpenAudio) {
                mPreviewManager.switchAudio(mPlayWindow.getSelectedWindowIndex());
                mIsOpenAudio = false;
            }
        }
    }

    @Override
    public void onGetColorConfig(int errorCode) {
        hindProgressDialog();
        if (errorCode != 0) {
            showToast(ErrorHelper.getError(20003, mActivity));
        }
    }

    @Override
    public void onSetColorConfig(int errorCode) {
        hindProgressDialog();
        if (errorCode != 0) {
            showToast(ErrorHelper.getError(20004, mActivity));
        }
    }

    @Override
    public void onExit() {
        LogHelper.d("LivePreviewFragment", "\u951f\u65a4\u62f7\u951f\u622a\u7877\u62f7\u951f\u527f\u7b79\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u6c10\u951f\u65a4\u62f7\u951f\u7ede\u51f3\u618b\u62f7\u951f\u65a4\u62f7\u548f\u951f\u65a4\u62f7\u951f\ufffd" , null);
        // Listeners are cleared before the players are closed so no callback reaches a fragment
        // that is going away.
        clearAllListeners();

        mPreviewManager.stopAudio();
        mPreviewManager.saveAndcloseAll();
        mPreviewManager.unInit();

        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The static instance is cleared so the fragment can be collected after exit.
        instance = null;
        System.gc();
    }

    private int mTalkIndex = -1;
    private int mTalkDeviceId = -1;

    @Override
    public void invoke(long lLoginID, NET_VTP_CALL_STATE_INFO msg) {
        LogHelper.d("door", "VTO\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u63ed\u8bb9\u62f7,emCallState:" + msg.emCallState, null);
        // Only two call states end the talk; all others are ignored.
        if (msg.emCallState != 1 && msg.emCallState != 7) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgressDialog(R.string.common_msg_wait, false);
                stopTalk(false);
            }
        });
    }

    @Override
    public void onPlayGroup(Group group) {
        initFavItemDeleteBtn(mFavAdapter.getGoneList());
        inVisableSaveBtn(mFavAdapter.getVisabList());

        // An empty group changes nothing, not even the talk or the panels.
        if (group.getChannelIds().size() <= 0) {
            return;
        }

        if (mIsTalking) {
            showProgressDialog(R.string.common_msg_wait, false);
            stopTalk(true);
        }

        if (mCurrentMenuView != null) {
            clearSecondPanel(true);
            showSecondHomePanel();
        }

        List<Integer> channelIds = group.getChannelIds();
        int count = channelIds.size();
        if (count == 0) {
            return;
        }

        // With no saved window model the split is chosen from the channel count: 1 gives 1, 2 to 4
        // give 4, 5 to 9 give 9, and more than 9 give 16; for example 6 channels give a 9 split.
        if (group.getGroupWinModel() == -1) {
            if (count == 1) {
                setSplitMode(1);
                currentWinModel = 1;
            } else if (count > 1 && count  <= 4) {
                setSplitMode(4);
                currentWinModel = 4;
            } else if (count  > 4 && count <= 9) {
                setSplitMode(9);
                currentWinModel = 9;
            } else if (count > 9 && count <= 16) {
                setSplitMode(16);
                currentWinModel = 16;
            } else {
                setSplitMode(16);
                currentWinModel = 16;
            }
        } else {
            setSplitMode(group.getGroupWinModel());
            currentWinModel = group.getGroupWinModel();
        }

        if(mMenuSecondFavorite.isShowing()){
        	mMenuSecondFavorite.dismiss();
        }
        // The split is set before the channels are played so they fill the new layout.
        mPreviewManager.playChannels(channelIds);
    }

    @Override
    public void onDeleteGroupCallBack(final Group group) {
        AlertDialog.Builder dialog =  new AlertDialog.Builder(mActivity);
        dialog.setTitle(R.string.common_msg_title)
            .setMessage(R.string.common_msg_del_confirm);
        dialog.setPositiveButton(R.string.common_confirm, new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The list is reloaded from the group store after deleting so the adapter shows
                // what is stored.
                GroupManager.instance().delGroupById(group.getGroupId());
                List<Group> groups = GroupManager.instance().getAllGroups();
                mGroupList.clear();
                mGroupList.addAll(groups);
                mFavAdapter.notifyDataSetChanged();
            }
        }).setNegativeButton(R.string.common_cancel, new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).show();
    }

    @Override
    public void onSaveGroupCallBack(Group group) {
        //每次保存前先删除之前组
        GroupManager.instance().delGroupById(group.getGroupId());
        ArrayList<Integer> currentAllChannels = getCurrentAllChannels();
        Group temp = new Group();
        temp.setGroupName(group.getGroupName());
        temp.setGroupWinModel(currentWinModel);
        // When no window has a known channel nothing is stored, no toast is shown, and the old
        // group stays deleted.
        if (currentAllChannels != null) {
            GroupManager.instance().addGroupWithChannels(temp, currentAllChannels);
            List<Group> result = GroupManager.instance().getAllGroups();
            mGroupList.clear();
            mGroupList.addAll(result);
            if (mFavAdapter != null) {
                // The adapter is refreshed only while the favorite popup is open.
                if (mMenuSecondFavorite != null && mMenuSecondFavorite.isShowing()) {
                    mFavAdapter.notifyDataSetChanged();
                }
            }
            showToast(R.string.fav_channel_success);
        }
    }

    private ArrayList<Integer> getCurrentAllChannels() {
        ArrayList<Integer> chnResult = new ArrayList<>();
        Map<Integer, Camera> cameras = mPlayWindow.getAllCameras();
        List<Camera> cameraList = new ArrayList<>();
        for (Map.Entry<Integer, Camera> entry : cameras.entrySet()) {
            cameraList.add(entry.getValue());
        }
        // Collection stops at the first camera without a channel, so later cameras are left out.
        for (Camera cam : cameraList) {
            Channel channel = LivePreviewManager.cameraToChannel((DirectBaseCamera) cam);
            if (channel == null) {
                break;
            }
            chnResult.add(channel.getId());
        }
        // Returns null instead of an empty list when no channel was found.
        return chnResult.size() > 0 ? chnResult : null;
    }

    /**
     * <p> 删除显示全部消失 </p>

     */
    public void initFavItemDeleteBtn(List<View> goneList) {
        if (goneList.size() > 0) {
            for (View btn : goneList) {
                btn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * <p> 保存按钮全部显示 </p>

     */
    private void inVisableSaveBtn(List<View> goneList) {
        if (goneList.size() > 0) {
            for (View btn : goneList) {
                btn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Steps a value by 10 up or down and clamps it to 0 to 100; for example 95 up gives 100 and 5
     * down gives 0.
     */
    private int getProgress(int v, boolean up) {
        if (up) {
            v += 10;
        } else {
            v -= 10;
        }

        if (v > 100) {
            v = 100;
        }
        if (v < 0) {
            v = 0;
        }
        return v;
    }
}
