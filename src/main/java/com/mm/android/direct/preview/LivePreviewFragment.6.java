package com.mm.android.direct.preview;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import com.company.NetSDK.CB_fVTPCallStateCallBack;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.DirectPBCamera;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.DialogActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.remoteconfig.alarmout.AlarmPopWindow;
import com.mm.android.direct.remoteconfig.flashlight.FlashPopWindow;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.color.ColorModule;
import com.mm.buss.talk.TalkModule;
import com.mm.db.Channel;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.uc.IWindowComponent;
import com.mm.uc.PlayWindow;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

public class LivePreviewFragment extends BaseFragment implements View.OnClickListener, PreviewCallback,
        ColorModule.ColorCallBack, TalkModule.TalkCallBack,
        CCTVMainActivity.OnExitListener, CB_fVTPCallStateCallBack, FavoriteListAdapter.PlayGroupCallBack {
    public static LivePreviewFragment instance = null;

    private LivePreviewManager mPreviewManager;

    private View mRootView;
    private PlayWindow mPlayWindow;
    /**
     * 屏幕中间手机菜单
     */
    private RelativeLayout mHeightScreenMenu;

    /**
     * 底部手机画面选择，色彩，一键回放等模块
     */
    private PopupWindow mMenuSecondFavorite;
    private View mMenuSecondFlashlight;
    private View mMenuSecondColor;

    private ImageView mHomeHome;
    private ImageView mMenuPlayback;
    private ImageView mCurrentMenuView;

    private View mHorMenus;
    private ImageView mMenuHorPlayback;
    private ImageView mMenuHorWindowMode;
    private ImageView mMenuHorHome;

    private PopupWindow mPTZView;

    private int currentWinModel = 4, mPrePlaybackTime = 30;//即时回放时间
    private boolean mIsSecPlaybackReq = false, mIsBecomeMaxOrMin = false;
    private int mCaptureMode = 0;

    private FlashPopWindow mFlashPopWindow;

    private Animation mShowHorMenuAnimation;
    private AlarmPopWindow mAlarmPopwindow;

    /**
     * 防止重复打开对话框
     */
    private boolean mIsOpenDialog = false;
    private int mTalkIndex = -1;

    /**
     * 是否竖屏
     */
    private boolean mIsPortrait = true;

    private Activity mActivity;
    private String mPushMsg = null;

    /**
     * 是否是推送事件
     */
    private boolean mIsPushEvent = false;

    private FavoriteListAdapter mFavAdapter;

    private void clearHorHomePanel() {
        if (mHorMenus.getVisibility() == View.VISIBLE) {
            mMenuHorHome.setSelected(false);
            mHorMenus.setVisibility(View.GONE);
        }
    }

    private void onHorLocateClick() {
        removeControlView();
        mPTZView.showAtLocation(mRootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void onColorClick(View v) {
        if (mPreviewManager.isZeroWindow()) {
            return;
        }
        if (!mPreviewManager.isPlaying()) {
            return;
        }
        // Tapping the active colour icon closes its panel and returns to the home menu. Any other
        // icon fetches the colour state before showing the panel.
        if (mCurrentMenuView == v) {
            clearPreMenuIcon();
            this.showSecondHomePanel();
        } else {
            this.clearSecondPanel(true);
            mCurrentMenuView = (ImageView) v;
            v.setSelected(true);
            this.getColorState();

            mMenuSecondColor.setVisibility(View.VISIBLE);

            mMenuSecondColor.startAnimation(mShowHorMenuAnimation);
        }

    }

    private void onRealTimeClick(View v) {
        if (mPreviewManager.isZeroWindow()) {
            return;
        }
        // A second tap on the active playback icon still calls onRealTimeClick, which lets the
        // manager toggle playback off with the same duration.
        if (mCurrentMenuView == v) {
            resetCurrentMenuView();
        } else {
            if (!mPreviewManager.isPlaying()) {
                return;
            }
            clearSecondPanel(true);
            showSecondHomePanel();
            mCurrentMenuView = (ImageView) v;
            v.setSelected(true);
        }
        mPreviewManager.onRealTimeClick(mPrePlaybackTime);
    }

    private void onAlarmOutClick(View v) {
        // mIsOpenDialog stops a second alarm popup while one is open. It must be cleared elsewhere
        // when the popup closes, or the button stays inert.
        if (mPlayWindow.getCamera(mPlayWindow.getSelectedWindowIndex()) != null && !mIsOpenDialog) {
            showProgressDialog(R.string.common_msg_get_cfg, false);
            v.setSelected(true);
            int deviceId = Integer.valueOf(((DirectBaseCamera) mPlayWindow.getCamera(mPlayWindow.getSelectedWindowIndex())).loginParam.deviceID);

            mAlarmPopwindow.setDeviceId(deviceId);

            if (mIsPortrait) {
                int right = mPlayWindow.getWidth();

                // In portrait the popup is 430 px tall and shifted up by that height plus the
                // centre menu height, so it sits above the menu. For example, a 200 px menu gives
                // a y offset of −630.
                int bottom = mHeightScreenMenu.getHeight() + 430;
                mAlarmPopwindow.showPopWindow(mRootView, right, 430, 0, -bottom);
                // Auto-hide of the landscape menu is stopped so the menu cannot vanish under the
                // open popup.
                stopHideHorMenu();
                mIsOpenDialog = true;
            } else {
                int right = mPlayWindow.getWidth();
                mAlarmPopwindow.showPopWindow(mHorMenus, right, 430, 0, 0);
                stopHideHorMenu();
                mIsOpenDialog = true;
            }
        }
    }

    private void onFlashLightClick(View v) {
        if (mPlayWindow.getCamera(mPlayWindow.getSelectedWindowIndex()) == null) {
            return;
        } else {
            if (mPreviewManager.isZeroWindow()) {
                return;
            }
        }

        // The flashlight panel is cleared first, so a second tap on the same icon just returns to
        // the home panel.
        this.clearSecondPanel(true);
        if (mCurrentMenuView == v) {
            this.showSecondHomePanel();
        } else {
            this.showProgressDialog(R.string.common_msg_get_cfg, false);
            mCurrentMenuView = (ImageView) v;
            v.setSelected(true);
            mMenuSecondFlashlight.setVisibility(View.VISIBLE);

            int deviceId = Integer.valueOf(((DirectBaseCamera) mPlayWindow.getCamera(mPlayWindow.getSelectedWindowIndex())).loginParam.deviceID);
            mFlashPopWindow.setDeviceId(deviceId);
            mFlashPopWindow.showPopWindow();
        }
    }

    private void onHorWindowModeClick(View view) {
        this.exitCloudMode(false);
        // Cloud and fisheye modes are left before the split changes, because both depend on the
        // current cell layout.
        this.exitFishEyeMode(false);
        int count = mPlayWindow.getPageCellNumber();
        // Each press steps the landscape layout 4 → 9 → 16 → 4. From 1 cell it returns to 4 and
        // restores the selected window, and mIsBecomeMaxOrMin records that change.
        switch (count) {
            case 16:
                mPlayWindow.setSplitMode(4);
                mMenuHorWindowMode.setImageResource(R.drawable.horizontal_liveperview_4window_s);
                break;
            case 9:
                mPlayWindow.setSplitMode(16);
                mMenuHorWindowMode.setImageResource(R.drawable.horizontal_liveperview_16window_s);
                break;
            case 4:
                mPlayWindow.setSplitMode(9);
                mMenuHorWindowMode.setImageResource(R.drawable.horizontal_liveperview_9window_s);
                break;
            case 1:
                mPlayWindow.setSplitMode(4);
                mIsBecomeMaxOrMin = true;
                mPlayWindow.resumeWindow(mPlayWindow.getSelectedWindowIndex());
                mMenuHorWindowMode.setImageResource(R.drawable.horizontal_liveperview_4window_s);
                break;
            default:
                break;
        }
        this.resetHideHorMenu();
    }

    private void onFavoriteClick() {
        mMenuSecondFavorite.showAtLocation(mPlayWindow, Gravity.BOTTOM, 0, 0);
    }

    private void onAddGroupClick() {
        // The delete and save buttons of the favourite list are reset before the dialog opens.
        // This runs even if no camera is selected.
        initFavItemDeleteBtn(mFavAdapter.getGoneList());

        inVisableSaveBtn(mFavAdapter.getVisabList());

        DirectBaseCamera currentCamera = (DirectBaseCamera) mPlayWindow.getCamera(mPlayWindow.getSelectedWindowIndex());
        if (currentCamera == null)
            return;
        Channel currentChanel = LivePreviewManager.cameraToChannel(currentCamera);
        if (currentChanel == null)
            return;
        // The group dialog opens only once. Request code 5 and "type" 5 tie its result back to
        // this fragment.
        if (!mIsOpenDialog) {
            Intent intent = new Intent();
            intent.putExtra("type", 5);

            Bundle bundle = new Bundle();
            // The channel list is attached only when channels are added, so the dialog sees a
            // missing extra, not an empty list.
            if (getCurrentAllChannels().size() > 0) {
                bundle.putSerializable("channels", getCurrentAllChannels()); // 当前已添加的所有的通道
            }
            intent.putExtras(bundle);

            intent.putExtra("channel_id", currentChanel.getId());
            intent.putExtra("group_model", currentWinModel);
            Log.i("currentWinModel", "-------------" + currentWinModel);
            intent.setClass(mActivity, DialogActivity.class);
            startActivityForResult(intent, 5);
            mIsOpenDialog = true;

        }
    }

    /**
     * 单击响应事件
     */
    @Override
    public void onClick(View v) {
        // Repeated taps within the debounce interval are dropped, which stops duplicate dialogs
        // and repeated SDK calls.
        if (UIUtility.isFastDoubleClick())
            return;

        int vid = v.getId();
        // Every click restarts the auto-hide timer of the landscape menu so it stays visible while
        // in use.
        resetHideHorMenu();
        switch (vid) {
            case R.id.home_one_windows:
            case R.id.menu_hor_1window:

                // While one cell is maximised, the one-window button goes back to that cell's page
                // and does not change the split.
                if (mPlayWindow.getPageHandle().isMaxingCell()) {
                    mPlayWindow.switchToPage(mPlayWindow.getSelectedWindowIndex());
                } else {
                    switchWinModelAndPage(1);
                }
                break;

            case R.id.home_four_windows:
            case R.id.menu_hor_4windows:
                switchWinModelAndPage(4);
                break;

            case R.id.home_nine_windows:
            case R.id.menu_hor_9windows:
                switchWinModelAndPage(9);
                break;

            case R.id.home_sixteen_windows:
            case R.id.menu_hor_16windows:
                switchWinModelAndPage(16);
                break;

            case R.id.menu_fisheye:
            case R.id.menu_hor_fisheye:// 鱼眼模式
                onFishEyeClick(v);
                break;

            case R.id.home_close_one_window:
            case R.id.menu_hor_close_1window:
                // The stream is stopped before the camera is removed, so the async stop still
                // knows which player to close.
                mPlayWindow.stopAsync(mPlayWindow.getSelectedWindowIndex());
                mPlayWindow.removeCamera(mPlayWindow.getSelectedWindowIndex());

                if (mPreviewManager != null && mIsPushEvent) {
                    mPreviewManager.savePlayers(getActivity(), mPushMsg, true);
                }
                break;

            case R.id.home_close_all_windows:
            case R.id.menu_hor_close_allwindows:
                mPlayWindow.stopCurPageAsync();
                mPlayWindow.clearCameras();
                // 更新图片显示
                mPlayWindow.getPageWin().initPageWindow(mPlayWindow.getPageIndex(), mPlayWindow.getPageCellNumber());
                setPageTips();

                if (mPreviewManager != null && mIsPushEvent) {
                    mPreviewManager.savePlayers(getActivity(), mPushMsg, true);
                }
                break;

            case R.id.menu_color://色彩界面

                this.onColorClick(v);
                break;

            case R.id.menu_capture:
            case R.id.menu_hor_camra:
                mPreviewManager.capture(mCaptureMode, mPlayWindow.getSelectedWindowIndex());
                break;

            case R.id.menu_flash://闪光灯

                onFlashLightClick(v);
                break;

            case R.id.menu_alarm:
            case R.id.menu_hor_alarm:
                // 手动告警
                this.onAlarmOutClick(v);
                break;

            case R.id.menu_hor_ptz_locate:// 定位功能
                onHorLocateClick();
                break;

            case R.id.menu_stream:
                this.onStreamClick(v);
                break;

            case R.id.menu_sound:
            case R.id.menu_hor_sound:

                onAudioClick();

                break;

            case R.id.menu_playback:
            case R.id.menu_hor_playback:
                onRealTimeClick(v);
                break;

            case R.id.menu_talk:
            case R.id.menu_hor_talk:
                // 语音对讲
                HiPermission.create(getActivity())
                        .checkSinglePermission(Manifest.permission.RECORD_AUDIO, new PermissionCallback() {
                            @Override
                            public void onClose() {
                            }

                            @Override
                            public void onFinish() {

                            }

                            @Override
                            public void onDeny(String permission, int position) {
                            }

                            @Override
                            public void onGuarantee(String permission, int position) {
                                onTalkClick(v);
                            }
                        });

                break;

            case R.id.menu_unlock:
                // 远程开锁
                this.onUnlockClick();

                break;

            case R.id.menu_hor_cloud:
                this.onHorCloudClick(v);

                break;

            case R.id.menu_cloud://云台菜单

                this.onPorCloudClick(v);
                break;

            case R.id.menu_hor_favorite:
            case R.id.home_favorite:
                onFavoriteClick();
                break;

            case androidx.appcompat.R.id.add:
                onAddGroupClick();

                break;

            case R.id.menu_record:
            case R.id.menu_hor_record:
                // 本地录像
                this.onRecordClick();

                break;

            case R.id.menu_hor_window_mode:
                //横屏状态切换画面的按钮响应事件
                onHorWindowModeClick(v);

                break;

            case R.id.home_hor_home:

                this.onHorHomeClick(v);

                break;

            case R.id.home_home://打开摄像头命令选项界面

                this.onHomeClick(v);
                break;

            case R.id.home_memory_switch:
                mPreviewManager.onMemorySwitchClick();
                break;

            default:

                break;
        }
    }

    /**
     * For a mode other than the current one, the split changes and currentWinModel is updated.
     * Pressing the active mode again only jumps to the page holding the selected window. Values
     * other than 1, 4, 9 and 16 are ignored.
     */
    private void switchWinModelAndPage(int i) {

        switch (i) {
            case 16:

                if (mPlayWindow.getPageCellNumber() != 16) {
                    this.setSplitMode(16);
                    this.currentWinModel = 16;
                } else if (this.currentWinModel == 16) {
                    mPlayWindow.switchToPage(mPlayWindow.getSelectedWindowIndex());
                }
                break;

            case 9:

                if (mPlayWindow.getPageCellNumber() != 9) {
                    this.setSplitMode(9);
                    this.currentWinModel = 9;
                } else if (this.currentWinModel == 9) {
                    mPlayWindow.switchToPage(mPlayWindow.getSelectedWindowIndex());
                }
                break;

            case 4:

                if (mPlayWindow.getPageCellNumber() != 4) {
                    this.setSplitMode(4);
                    this.currentWinModel = 4;
                } else if (this.currentWinModel == 4) {
                    mPlayWindow.switchToPage(mPlayWindow.getSelectedWindowIndex());
                }
                break;

            case 1:

                if (mPlayWindow.getPageCellNumber() != 1) {
                    this.setSplitMode(1);
                    this.currentWinModel = 1;
                } else if (this.currentWinModel == 1) {
                    mPlayWindow.switchToPage(mPlayWindow.getSelectedWindowIndex());
                }
                break;

            default:
                break;
        }
    }

    private void onHorHomeClick(View v) {
        // This is ignored while the home menu is already open or playback is selected, so the
        // panel is not animated twice.
        if (mMenuHorHome.isSelected() && mHorMenus.getVisibility() == View.VISIBLE) {
            return;
        }
        if (mMenuHorPlayback.isSelected()) {
            return;
        }
        if (mPreviewManager.isZeroWindow()) {
            return;
        } else {
            if (!mPreviewManager.isPlaying()) {
                return;
            }
        }

        clearHorCloudPanel();
        clearSecondPanel(true);
        showSecondHorHomePanel();
        mCurrentMenuView = (ImageView) v;
        v.setSelected(true);
    }

    private void showSecondHorHomePanel() {
        // The animation is skipped when the panel is already showing with its icon selected.
        if (mHorMenus.getVisibility() == View.VISIBLE && mMenuHorHome.isSelected()) {
            return;
        }
        mMenuHorHome.setSelected(true);
        mHorMenus.setVisibility(View.VISIBLE);
        Animation ainm = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.bottom_to_top);
        mHorMenus.startAnimation(ainm);
    }

    private void onHomeClick(View v) {
        // While the home or playback icon is selected, the portrait home button does nothing.
        if (mHomeHome.isSelected() || mMenuPlayback.isSelected()) {
            return;
        }

        if (mPreviewManager.isZeroWindow()) {
            return;
        }

        if (mCurrentMenuView == v) {
            resetCurrentMenuView();
        } else {
            if (!mPreviewManager.isPlaying()) {
                return;
            }
            clearSecondPanel(true);
            showSecondHomePanel();
            mCurrentMenuView = (ImageView) v;
            v.setSelected(true);
        }
    }

    @Override
    public void onOpenDeviceList(int winIndex) {
        this.openDeviceList("singleopen");
    }

    @Override
    public void onReflash(int winIndex) {
        mPlayWindow.playAsync(winIndex);
    }

    @Override
    public void onPlayerResult(final int winIndexs, final int result, final int type) {
        // The SDK may report a playback index offset by 10000. All window lookups below use the
        // mapped index, and only the offset checks use winIndexs.
        final int winIndex = mPreviewManager.getRealIndex(winIndexs);

        LogHelper.d("LivePreviewFragment", "播放结果回调，index：" + winIndex + "type=" + type, null);

        int selectIndex = mPlayWindow.getSelectedWindowIndex();

        // Type 1 means the player stopped. An intercom running on that window is stopped first so
        // talk is not left open on a closed stream.
        if (type == 1) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mTalkIndex == winIndex) {
                        stopTalk(true);
                    }

                    // 索引不小于10000表示即时回放窗口
                    if (winIndexs >= 10000 && mPreviewManager.isPlayback()) {
                        mPreviewManager.stopPlaybackAndStartPreView(winIndex, false);
                        mPlayWindow.switchPlayer(winIndex, false);
                    }
                    mPlayWindow.stopToolbarBtnFlash(winIndex, 0, IWindowComponent.FlashMode.Normal);
                }
            });

            if (mPreviewManager != null && mIsPushEvent) {
                mPreviewManager.savePlayers(getActivity(), mPushMsg, true);
            }
        }

        final DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(winIndex);

        // With no camera bound to the cell, for example after it was removed, only a generic error
        // is posted, since no device or channel name can be built.
        if (camera == null) {
            postHandle(winIndex, ErrorHelper.getError(result, getActivity()), 103);
            return;
        }

        // This throws NumberFormatException if deviceID is not a decimal integer string. The alarm
        // and flashlight handlers parse it the same way.
        int deviceId = Integer.valueOf(camera.loginParam.deviceID);
        final Channel chn = LivePreviewManager.cameraToChannel(camera);
        Device dev = DeviceManager.instance().getDeviceByID(deviceId);

        if (chn != null && dev != null) {
            String name = dev.getDeviceName() + "-" + chn.getName();


            // The raw index from the callback is checked here, not the value from getRealIndex,
            // because only the raw index keeps the 10000 offset that marks an instant-playback
            // window.
            if (winIndexs >= 10000) {
                // 即时回放
                if (result == 1) {
                    // Audio opens only for the selected cell, so sound always follows the window
                    // the user has focused.
                    if (type == 0) {
                        mPreviewManager.getPreviewWinCell(winIndex).setPlayBack(true);
                        if (selectIndex == winIndex) {
                            mPreviewManager.openAudio(winIndex);
                        }
                        LogHelper.d("playback", "即时回放成功", null);
                        postHandle(winIndex, name, 1002);
                    }
                } else if (result == -2147483624) {
                    if (!mIsSecPlaybackReq) {
                        mIsSecPlaybackReq = true;
                        DirectPBCamera pbCamera = (DirectPBCamera) mPlayWindow.getCamera(winIndex);
                        LogHelper.d("playback", "即时回放，切换码流", null);
                        // 码流对调
                        pbCamera.setStreamType(pbCamera.getStreamType() == 1 ? 2 : 1);
                        mPlayWindow.switchPlayer(winIndex, false);

                        // The camera is re-registered as a brother at offset 10000 between the two
                        // switchPlayer calls, so playback restarts on the playback player with the
                        // new stream type.
                        mPlayWindow.addBrotherCamera(winIndex, 10000, pbCamera);
                        mPlayWindow.switchPlayer(winIndex, false);
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mPlayWindow.playAsync(winIndex);
                            }
                        });
                    } else {
                        String error = ErrorHelper.getError(result, getActivity());
                        postHandle(winIndex, error, name, 1003);
                    }
                } else {
                    String error = ErrorHelper.getError(result, getActivity());
                    postHandle(winIndex, error, name, 1003);
                }
            } else {
                // 预览
                if (result == 1) {
                    if (type == 0) {
                        if (selectIndex == winIndex) {
                            mPreviewManager.openAudio(winIndex);
                        }
                        postHandle(winIndex, name, 102);

                        // For a push-event session the opened players are saved after each
                        // successful preview, so the pushed layout can be restored.
                        if (mPreviewManager != null && mIsPushEvent) {
                            mPreviewManager.savePlayers(getActivity(), mPushMsg, true);
                        }
                    }
                } else {
                    String error = ErrorHelper.getError(result, getActivity());
                    postHandle(winIndex, error + " - " + name, 103);
                }
            }
        } else {
            postHandle(winIndex, getString(R.string.push_chn_not_exist), 103);
        }
    }
}
