/*
 * Runs a door-station live preview screen built around one play window, index 0, which shows a
 * door device's video. Portrait and landscape panels each route sound, snapshot, record, stream
 * quality, talk, unlock and device-list taps to the same handlers. Those handlers pass the work to
 * DoorPreviewManager or TalkModule, and results come back through the callback methods this class
 * implements, which update icons, toasts and the progress dialog. The fields mTalking,
 * mTalkDeviceID, mIsVTOPushEvent and mCallID link talk start, stop, hang-up and disconnect
 * handling. onViewCreated finds every view before the manager is initialised and layoutUI runs;
 * onStop halts playback and talk, onStart replays it, and onDestroy releases the manager.
 */
package com.mm.android.direct.door;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.Api.DirectBaseCamera;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.boshi.R;
import com.mm.android.direct.door.eventmassage.DoorMessageBean;
import com.mm.android.direct.door.eventmassage.DoorMessageManager;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.SDCardUtil;
import com.mm.buss.login.ILoginStateChangeListener;
import com.mm.buss.login.LoginModule;
import com.mm.buss.talk.TalkModule;
import com.mm.buss.talk.TalkOutParam;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.DoorDevice;
import com.mm.uc.IWindowComponent;
import com.mm.uc.PlayWindow;

public class DoorPreviewFragment extends BaseFragment implements ILoginStateChangeListener, DoorPreviewCallback, TalkModule.TalkCallBack, DoorActivity.OnKeyDownListener
{
    /**
     * Message codes handled by mHandler. They defer popup display from onActivityResult to a later
     * main-loop pass.
     */
    private static final int SHOW_DEVTYPE_POP = 1;
    private static final int SHOW_DEVLIST_POP = 2;
    /**
     * Preference key in the "door_preview_guide" file. It reads true until the user taps the
     * device-list guide overlay once.
     */
    private static final String IS_FIRST_DEVICELIST = "first_deviceList";
    /**
     * Passed with mCallID to every start and stop talk request. It is set from the "NoAnswerCall"
     * argument and reset to false after any stop result or a failed start.
     */
    boolean mIsVTOPushEvent = false;
    boolean mIsPortrait = true;
    boolean mTalking = false;
    /**
     * True while the landscape float menus are visible. onClickWindow reads it to toggle them, and
     * layoutUI sets it false in portrait.
     */
    boolean mIsFloatPanelShow = true;
    boolean mIsTitleHintShow = true;
    /**
     * Lets onStart skip replaying the play window on the first start, when onViewCreated has
     * already decided what to play.
     */
    private boolean mIsFirst = true;
    private PopupWindow mDeviceTypeWindow;
    private DoorDeviceListPopupWindow mDeviceChoicePopWin;
    private DoorPreviewManager mPreviewMananger;
    private PlayWindow mPlayWindow;
    private RelativeLayout mPortraitControlPanel;
    private RelativeLayout mPortraitButtomPanel;
    private RelativeLayout mWidthScreenMenu;
    private RelativeLayout mLandControlPanl;
    private ImageView mStartTalk;
    private ImageView mStartTalkHor;
    private ImageView mSound;
    private ImageView mSoundHor;
    private ImageView mStream;
    private ImageView mStreamHor;
    private RelativeLayout mTitleHint;
    private ImageView mCloseDevice;
    private TextView mDeviceName;
    private ImageView mRecordIcon;
    private String mCallID;
    /**
     * Device currently in a talk session, or -1 when none; disconnect compares against it to
     * decide whether to stop the talk.
     */
    private int mTalkDeviceID = -1;

    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case SHOW_DEVTYPE_POP:
                    showPopDeviceType();
                    break;
                case SHOW_DEVLIST_POP:
                    // arg1 carries the orientation as an int, as encoded in onActivityResult: 1
                    // means portrait and 0 means landscape.
                    boolean isPortrait = msg.arg1 == 0 ? false : true;
                    showDeviceListPanl(isPortrait);
                    break;
                case 1003:
                    // blink the record indicator while recording
                    if (mRecordIcon.getVisibility() == View.GONE)
                    {
                        mRecordIcon.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        mRecordIcon.setVisibility(View.GONE);
                    }
                    // Whatever the toggle above did, the icon is forced hidden once window 0 stops
                    // recording, so a late tick cannot leave it showing.
                    if (!mPreviewMananger.isRecording(0))
                    {
                        mRecordIcon.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }

        }
    };

    private View mRootView;
    
    private View mTitle;

    private SharedPreferences mGuidConfig;
    private SharedPreferences.Editor mGuidEditor;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The editor is kept in a field and reused by the guide overlay's click listener.
        mGuidConfig = getActivity().getSharedPreferences("door_preview_guide", Context.MODE_PRIVATE);
        mGuidEditor = mGuidConfig.edit();
        // Sensor orientation allows rotation while this screen is shown; onDestroy puts the
        // activity back to portrait.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        mPreviewMananger = new DoorPreviewManager();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        PlayWindow.isDoorMode = true;
        mRootView = inflater.inflate(R.layout.door_previewfragment, container, false);
        return mRootView;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
        // Runs after initUI because layoutUI and the manager rely on the panels and play window
        // that initUI looks up.
        mPreviewMananger.initManager(this, view, this);
        layoutUI();
        // Everything below handles an event message passed in the arguments. Without arguments,
        // without "type" true, or without "msg", the screen opens idle.
        if (getArguments() == null)
        {
            return;
        }
        if (!getArguments().getBoolean("type", false))
        {
            return;
        }
        String msg = getArguments().getString("msg");
        if (msg == null)
        {
            return;
        }
        DoorMessageBean doorMessageBean = DoorMessageManager.instance().getDoorMessageBean(msg);
        DoorDevice device = (DoorDevice) DeviceManager.instance().getDeviceByID(doorMessageBean.mDeviceId);
        if (device == null)
        {
            return;
        }
        mCallID = doorMessageBean.mCallID;
        // Video preview starts only when getSoundOnly() is 0; any other value still allows the
        // talk requests below.
        if (device.getSoundOnly() == 0)
        {
            playWithDeviceID(doorMessageBean.mDeviceId);
        }
        
        // When "status_background" is set, talk always starts at once, with the push flag false
        // and no call ID.
        if (getArguments().getBoolean("status_background", false))
        {
            mIsVTOPushEvent = false;
            mCallID = null;
            showProgressDialog(R.string.common_msg_wait, false);
            mPreviewMananger.startTalkToVTO(device, mIsVTOPushEvent, mCallID);
        }
        else
        {
            // Otherwise talk starts only when "NoAnswerCall" is true and no talk is already
            // running; the call ID read above is passed along.
            mIsVTOPushEvent = getArguments().getBoolean("NoAnswerCall", false);
            if (mIsVTOPushEvent && !isTalking())
            {
                showProgressDialog(R.string.common_msg_wait, false);
                mPreviewMananger.startTalkToVTO(device, mIsVTOPushEvent, mCallID);
            }
        }

    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Closes at most one popup per key press, checking the device-type popup first. It returns
        // false when it closed one and true when neither was showing.
        if (mDeviceTypeWindow != null && mDeviceTypeWindow.isShowing())
        {
            mDeviceTypeWindow.dismiss();
            return false;
        }
        if (mDeviceChoicePopWin != null && mDeviceChoicePopWin.isShowing())
        {
            mDeviceChoicePopWin.dismiss();
            return false;
        }
        return true;
    }
    
    @Override
    public void onDestroy()
    {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Teardown order: close the device, clear the manager's parent, uninitialise the manager,
        // then detach the login listener that initControl attached.
        mPreviewMananger.closeDevice();
        mPreviewMananger.setParent(null);
        mPreviewMananger.unInitManager();
        LoginModule.instance().detachLoginStateChangeListener(this);
        System.gc();

        super.onDestroy();
    }

    /**
     * Shows the view set for the current mIsPortrait value and hides the other set. The talk
     * button is made visible in both cases, and the play window layout is then resized to match.
     */
    public void layoutUI()
    {
        if (mIsPortrait)
        {
            mTitle.setVisibility(View.VISIBLE);
            mPortraitControlPanel.setVisibility(View.VISIBLE);
            mPortraitButtomPanel.setVisibility(View.VISIBLE);
            mWidthScreenMenu.setVisibility(View.GONE);
            mLandControlPanl.setVisibility(View.GONE);
            mIsFloatPanelShow = false;
        }
        else
        {
            mTitle.setVisibility(View.GONE);
            mPortraitControlPanel.setVisibility(View.GONE);
            mPortraitButtomPanel.setVisibility(View.GONE);
            mWidthScreenMenu.setVisibility(View.VISIBLE);
            mLandControlPanl.setVisibility(View.VISIBLE);
            mIsFloatPanelShow = true;
            // In landscape an open device-type popup is closed, matching onActivityResult, which
            // only reopens it in portrait.
            if (mDeviceTypeWindow != null && mDeviceTypeWindow.isShowing())
            {
                mDeviceTypeWindow.dismiss();
            }
        }
        mStartTalk.setVisibility(View.VISIBLE);
        mPreviewMananger.setPlayWindowLayout(mIsPortrait);
    }

    public void initControl(View rootView)
    {
        mPortraitControlPanel = (RelativeLayout) rootView.findViewById(R.id.parent_fuction_layout);
        mPortraitButtomPanel = (RelativeLayout) rootView.findViewById(R.id.menu_layout);
        mWidthScreenMenu = (RelativeLayout) rootView.findViewById(R.id.door_landscapte_layout);
        mLandControlPanl = (RelativeLayout) rootView.findViewById(R.id.door_preview_control_layout);
        mPlayWindow = (PlayWindow) rootView.findViewById(R.id.playwindow);
        // The login listener attached here is removed in onDestroy; TalkModule now sends talk
        // start and stop results to this fragment.
        LoginModule.instance().attachLoginStateChangeListener(this);
        TalkModule.instance().setCallback(this);
    }

    public void initUI(View parentView)
    {
        // The title bar belongs to the host activity's layout, so it is looked up there rather
        // than in this fragment's view.
        mTitle = (RelativeLayout) getActivity().findViewById(R.id.title);
        // The device-list popup is created first, so showDeviceListPanl and onConfigurationChanged
        // can always use mDeviceChoicePopWin.
        initDevicesList();
        initGuidView(parentView);
        initControl(parentView);
        initPortraitControlPanel(parentView);
        initPortraitBarPanel(parentView);
        initLandControlPanel(parentView);
        initLandBarPanel(parentView);
        initTitleHint(parentView);
    }

    private void initGuidView(View parentView)
    {
        final View guideLivePreviewLayout = parentView.findViewById(R.id.door_guide_devicelist_layout);
        // Defaults to true, so the overlay shows until the user taps it once.
        if (mGuidConfig.getBoolean(IS_FIRST_DEVICELIST, true))
        {
            guideLivePreviewLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            guideLivePreviewLayout.setVisibility(View.GONE);
        }
        guideLivePreviewLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mGuidEditor.putBoolean(IS_FIRST_DEVICELIST, false);
                // commit writes synchronously, so the flag is saved before the overlay is hidden.
                mGuidEditor.commit();
                guideLivePreviewLayout.setVisibility(View.GONE);
            }
        });
    }

    public void onCloseDevice()
    {
        mPreviewMananger.closeDevice();
        mDeviceName.setText("");
    }

    /**
     * Tapping the video only toggles the landscape float menus; in portrait the tap is ignored.
     */
    public void onClickWindow()
    {
        if (mIsPortrait)
        {
            return;
        }
        if (mIsFloatPanelShow)
        {
            onHideFloatPanel();
        }
        else
        {
            onShowFloatPanel();
        }
    }

    public void onShowTitleHintPanel()
    {
        mTitleHint.setVisibility(View.VISIBLE);
        mIsTitleHintShow = true;
    }

    public void onHideTitleHintPanel()
    {
        mTitleHint.setVisibility(View.INVISIBLE);
        mIsTitleHintShow = false;
    }

    public void onShowFloatPanel()
    {
        mWidthScreenMenu.setVisibility(View.VISIBLE);
        mLandControlPanl.setVisibility(View.VISIBLE);
        mStartTalk.setVisibility(View.VISIBLE);
        mIsFloatPanelShow = true;
    }

    public void onHideFloatPanel()
    {
        mWidthScreenMenu.setVisibility(View.GONE);
        mLandControlPanl.setVisibility(View.GONE);
        mStartTalk.setVisibility(View.GONE);
        mIsFloatPanelShow = false;
    }

    public void onDeviceList(View v, boolean isPortrait)
    {
        showDeviceListPanl(isPortrait);
    }

    /**
     * reason 0 gives the record-finished toast and any other value gives the storage-full toast.
     * For example, onRecordStop(0, 0) shows the finished message, and onRemoveCamera always passes
     * 0.
     */
    public void onRecordStatusChange(boolean starting, int channel, int reason)
    {
        if (starting)
        {
            mPreviewMananger.startFlashRecordBtn();
        }
        else
        {
            String succeedString = getString(R.string.pb_record_finish);
            String toastStr = reason == 0 ? succeedString : getString(R.string.common_msg_sdcard_full);
            mPreviewMananger.stopFlashRecordBtn();
            mRecordIcon.setVisibility(View.GONE);
            showToast(toastStr);
        }
    }
    
    /**
     * Starting a talk needs window 0 to be playing and its device to be found. Stopping passes
     * true as the first argument, unlike the hang-up path in vtoHangUp. In both cases the progress
     * dialog stays up until a talk result callback hides it.
     */
    public void onTalk(View v)
    {
        if (!isTalking())
        {
            if (!mPreviewMananger.isStreamPlayed(0))
            {
                return;
            }
            Device device = getDeviceByIndex(0);
            if (device == null)
            {
                return;
            }
            showProgressDialog(R.string.common_msg_connecting, false);
            mPreviewMananger.startTalkToVTO(device, mIsVTOPushEvent, mCallID);
        }
        else
        {
            showProgressDialog(R.string.common_msg_connecting, false);
            mPreviewMananger.stopTalkToVTO(true, mIsVTOPushEvent, mCallID);
        }
    }

    /**
     * Reads the device ID string from the camera's login parameters and looks the device up.
     * Callers check isStreamPlayed(0) first, and Integer.valueOf throws NumberFormatException on a
     * non-numeric ID.
     */
    private Device getDeviceByIndex(int index)
    {
        DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(index);
        int deviceId = Integer.valueOf(camera.loginParam.deviceID);
        return DeviceManager.instance().getDeviceByID(deviceId);
    }
    

    /**
     * Result code 0 means the talk started; any other code is turned into a readable error toast
     * by ErrorHelper.
     */
    public void onTalkStartState(int resultCode)
    {
        if (resultCode == 0)
        {
            setTalkState(true);
        }
        else
        {
            setTalkState(false);
            showToast(ErrorHelper.getError(resultCode, getActivity()));
        }
        // Send-sound state is reset whether the talk started or failed, so the sound toggle starts
        // from the manager's default.
        mPreviewMananger.resetSendSoundState();
        hindProgressDialog();
    }
    
    public void onTalkStopState(int talkStopReason)
    {
        setTalkState(false);
        mPreviewMananger.resetSendSoundState();
        // Both sound buttons are unselected so the portrait and landscape copies agree after a
        // stop.
        mSound.setSelected(false);
        mSoundHor.setSelected(false);
        hindProgressDialog();
    }
    
    /**
     * The change is posted to the UI thread because it can be called from talk callbacks. On the
     * main thread runOnUiThread runs the code at once, so mTalking is already updated when this
     * returns.
     */
    public void setTalkState(final boolean talking)
    {
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                mTalking = talking;
                // The null guard covers calls made before both talk buttons are found, for example
                // from initPortraitBarPanel; mTalking is still updated in that case.
                if (mStartTalk == null || mStartTalkHor == null)
                {
                    return;
                }
                if (mTalking)
                {
                    mStartTalk.setImageResource(R.drawable.door_livepreview_softkey_call_h);
                    mStartTalkHor.setImageResource(R.drawable.door_livepreview_softkey_call_h);
                }
                else
                {
                    mStartTalk.setImageResource(R.drawable.door_livepreview_softkey_call_n);
                    mStartTalkHor.setImageResource(R.drawable.door_livepreview_softkey_call_n);
                }
            }
        });
    }
    
    public boolean isTalking()
    {
        return mTalking;
    }
    
    public void onUnlockDoorResult(int resultCode)
    {
        hindProgressDialog();
        if (resultCode == 0)
        {
            showToast(R.string.open_door_success);
        }
        else
        {
            showToast(R.string.open_door_failed);
        }
    }

    /**
     * Picks the device to unlock: the talk device while talking, otherwise the device on window 0
     * if it is playing; with neither, nothing happens.
     */
    public void onUnlockDoor()
    {
        Device device = null;
        if (mTalking)
        {
            device = DeviceManager.instance().getDeviceByID(TalkModule.instance().getDeviceId());
        }
        else if (mPreviewMananger.isStreamPlayed(0))
        {
            device = getDeviceByIndex(0);
        }
        else
        {
            return;
        }
        if (device == null)
        {
            return;
        }
        final DoorDevice doorDevice = (DoorDevice) device;
        // The dialog cannot be cancelled, so the user must confirm or cancel. On confirm the
        // progress dialog opens, and onUnlockDoorResult hides it when the result arrives.
        new AlertDialog.Builder(getActivity()).setMessage(R.string.door_open_makesure).setTitle(R.string.common_msg_title).setCancelable(false).setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                doUnlockDoor(doorDevice);
            }
        }).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        }).show();
    }
    
    public void doUnlockDoor(DoorDevice device)
    {
        showProgressDialog(getString(R.string.common_msg_wait), false);
        mPreviewMananger.unlockDoor(device);
    }
    
    /**
     * Only works during a talk. It toggles between sending and not sending, and a button is
     * selected while sending is stopped.
     */
    public void onSendSound()
    {
        if (!isTalking())
        {
            return;
        }
        if (mPreviewMananger.isSendSound())
        {
            mPreviewMananger.stopSendSound();
            mSound.setSelected(true);
            mSoundHor.setSelected(true);
        }
        else
        {
            mPreviewMananger.startSendSound();
            mSound.setSelected(false);
            mSoundHor.setSelected(false);
        }
    }

    public void onChangeStreamType()
    {
        if (!mPreviewMananger.isStreamPlayed(0))
        {
            return;
        }
        mPreviewMananger.changePrevieType();
    }

    /**
     * Stream type 2 shows the smooth icons and any other value shows the clear icons; for example,
     * playWithDeviceID passes 3, which shows clear. The update is posted to the UI thread.
     */
    public void onStreamTypeChanged(final int streamType)
    {
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (streamType == 2)
                {
                    mStream.setImageResource(R.drawable.door_body_smooth);
                    mStreamHor.setImageResource(R.drawable.door_horizontal_softkey_smooth);
                }
                else
                {
                    mStream.setImageResource(R.drawable.door_body_clear);
                    mStreamHor.setImageResource(R.drawable.door_horizontal_softkey_clear);
                }
            }
        });
    }

    public void onSnapshot()
    {
        if (!mPreviewMananger.isStreamPlayed(0))
        {
            return;
        }
        if (!checkSDCard())
        {
            return;
        }
        // Only a result of -1 produces a failure toast; other results produce no message here.
        int result = mPreviewMananger.snapshot(0);
        if (result == -1)
        {
            showToast(R.string.preview_snapshot_failed);
        }
    }

    public void onRecord()
    {
        if (!mPreviewMananger.isStreamPlayed(0))
        {
            return;
        }
        if (!checkSDCard())
        {
            return;
        }
        // Stopping relies on the onRecordStop callback to reset the icon and toast; starting calls
        // onRecordStatusChange directly to start the record button flashing.
        if (mPreviewMananger.isRecording(0))
        {
            mPreviewMananger.stopRecord(0);
        }
        else
        {
            mPreviewMananger.startRecord(0);
            onRecordStatusChange(true, 0, 0);
        }
    }

    /**
     * Checks that storage is usable first and that it has space second, showing a different toast
     * for each failure.
     */
    public boolean checkSDCard()
    {
        if (!SDCardUtil.isSDCardUseable())
        {
            showToast(R.string.common_msg_no_sdcard);
            return false;
        }
        if (!SDCardUtil.checkSDCard())
        {
            showToast(R.string.common_msg_sdcard_full);
            return false;
        }
        return true;
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
        if (mIsFirst)
        {
            mIsFirst = false;
        }
        else
        {
            // On later starts the current page is replayed, undoing the stopAsync(0) done in
            // onStop; the replay is posted so it runs after onStart returns.
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    mPlayWindow.playCurPageAsync();
                }
            });
        }
    }
    
    @Override
    public void onStop()
    {
        super.onStop();
        // Popups are closed and window 0 stopped whenever the fragment leaves the screen, and an
        // active talk is stopped with the same arguments as a user stop.
        if (mDeviceChoicePopWin != null && mDeviceChoicePopWin.isShowing())
        {
            mDeviceChoicePopWin.dismiss();
        }
        if (mDeviceTypeWindow != null && mDeviceTypeWindow.isShowing())
        {
            mDeviceTypeWindow.dismiss();
        }
        mPlayWindow.stopAsync(0);
        if (mTalking)
        {
            mPreviewMananger.stopTalkToVTO(true, mIsVTOPushEvent, mCallID);
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 100 carries the device to play in the "gIds" extra, with -1 as the default,
        // which playWithDeviceID ignores.
        if (100 == resultCode)
        {
            playWithDeviceID(data.getIntExtra("gIds", -1));
        }
        else if (Activity.RESULT_OK == resultCode)
        {
            int isPortrait = mIsPortrait ? 1 : 0;
            Message msg = mHandler.obtainMessage(SHOW_DEVLIST_POP, isPortrait, 0);
            mHandler.sendMessage(msg);
        }
        else if (Activity.RESULT_CANCELED == resultCode)
        {
            // A cancelled request 144 reopens the device list. A cancelled request 146, from the
            // add-device pages, reopens the device-type popup, but only in portrait.
            if (144 == requestCode)
            {
                int isPortrait = mIsPortrait ? 1 : 0;
                Message msg = mHandler.obtainMessage(SHOW_DEVLIST_POP, isPortrait, 0);
                mHandler.sendMessage(msg);
            }
            else if (146 == requestCode)
            {
                if (mIsPortrait)
                {
                    Message msg = mHandler.obtainMessage(SHOW_DEVTYPE_POP);
                    mHandler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Plays the given door device on window 0 with stream type 3. The quality icons are updated
     * first, then the device name and title hint are shown. An ID of -1 or an unknown device does
     * nothing.
     */
    public void playWithDeviceID(int deviceID)
    {
        int gId = deviceID;
        if (gId == -1)
        {
            return;
        }
        DoorDevice device = (DoorDevice) DeviceManager.instance().getDeviceByID(gId);
        if (device == null)
        {
            return;
        }
        onStreamTypeChanged(3);
        mPreviewMananger.previewPlayByDeviceID(gId, 3);
        mDeviceName.setText(device.getDeviceName());
        onShowTitleHintPanel();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Any orientation other than landscape or portrait keeps the previous mIsPortrait value.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {

            mIsPortrait = false;
        }
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            mIsPortrait = true;
        }
        // An open device list is reopened so its size and edit mode match the new orientation.
        if (mDeviceChoicePopWin.isShowing())
        {
            mDeviceChoicePopWin.dismiss();
            showDeviceListPanl(mIsPortrait);
        }
        layoutUI();
        // The talk button is raised above the relaid-out panels so it is not hidden behind them.
        mStartTalk.bringToFront();
        // A zoomed window 0, with scale above 1, is reset to identity and its toolbar flash
        // stopped after rotation.
        if (mPlayWindow.getScale(0) > 1F)
        {
            mPlayWindow.setIdentity(0);
            mPlayWindow.stopToolbarBtnFlash(0, 0, IWindowComponent.FlashMode.Normal);
        }
    }

    /**
     * Each portrait button has a landscape twin in initLandControlPanel that calls the same
     * handler, so any state change must update both sets of views.
     */
    public void initPortraitControlPanel(View view)
    {
        mSound = (ImageView) view.findViewById(R.id.preview_sound);
        mSound.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onSendSound();
            }
        });
        ImageView snapshot = (ImageView) view.findViewById(R.id.preview_snapshot);
        snapshot.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onSnapshot();
            }
        });
        ImageView record = (ImageView) view.findViewById(R.id.preview_record);
        record.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onRecord();
            }
        });
        mStream = (ImageView) view.findViewById(R.id.preview_stream);
        mStream.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onChangeStreamType();
            }
        });
    }

    /**
     * The device list opened from here passes true, which puts the list in edit mode; the
     * landscape bar passes false.
     */
    public void initPortraitBarPanel(View view)
    {
        ImageView deviceList = (ImageView) view.findViewById(R.id.menu_devicelist);
        setTalkState(false);
        deviceList.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onDeviceList(v, true);
            }
        });
        mStartTalk = (ImageView) view.findViewById(R.id.menu_starttalk);
        setTalkState(false);
        mStartTalk.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onTalk(v);
            }
        });
        ImageView unlock = (ImageView) view.findViewById(R.id.menu_unlock);
        unlock.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onUnlockDoor();
            }
        });
    }

    public void initLandControlPanel(View view)
    {
        mSoundHor = (ImageView) view.findViewById(R.id.land_sound);
        mSoundHor.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onSendSound();
            }
        });
        ImageView snapshot = (ImageView) view.findViewById(R.id.land_snapshot);
        snapshot.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onSnapshot();
            }
        });
        ImageView record = (ImageView) view.findViewById(R.id.land_record);
        record.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onRecord();
            }
        });
        mStreamHor = (ImageView) view.findViewById(R.id.land_streamtype);
        mStreamHor.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onChangeStreamType();
            }
        });
    }

    public void initLandBarPanel(View view)
    {
        ImageView deviceList = (ImageView) view.findViewById(R.id.bar_devicelist);
        setTalkState(false);
        deviceList.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onDeviceList(v, false);
            }
        });
        mStartTalkHor = (ImageView) view.findViewById(R.id.bar_starttalk);
        setTalkState(false);
        mStartTalkHor.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onTalk(v);
            }
        });
        ImageView unlock = (ImageView) view.findViewById(R.id.bar_unlock);
        unlock.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onUnlockDoor();
            }
        });
    }
    
    /**
     * Drag-to-close target shown over the top of the play window while the video is being dragged;
     * its content view's selected state marks whether a drop will close the device.
     */
    private PopupWindow mDeleteWindow;
    public void initTitleHint(View view)
    {
        mTitleHint = (RelativeLayout) view.findViewById(R.id.title_hint);
        mDeviceName = (TextView) view.findViewById(R.id.device_title);
        mRecordIcon = (ImageView) view.findViewById(R.id.record_icon);
        mCloseDevice = (ImageView) view.findViewById(R.id.close_device_icon);
        mCloseDevice.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                onCloseDevice();
                onHideTitleHintPanel();
            }
        });

        View dragWindow = View.inflate(getActivity(), R.layout.door_preview_delete_window, null);
        mDeleteWindow = new PopupWindow(dragWindow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDeleteWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            // Clears the highlight whenever the window closes, so the next drag starts unselected.
            @Override
            public void onDismiss()
            {
                mDeleteWindow.getContentView().setSelected(false);
            }
        });
    }

    /**
     * The popup is 30% of the display height, for example 576 pixels on a 1920-pixel display. It
     * is built on first use by showPopDeviceType.
     */
    public void initDeviceTypePopupWindow()
    {
        View deviceTypeView = View.inflate(getActivity(), R.layout.door_choosedevicetype, null);
        int height = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        mDeviceTypeWindow = new PopupWindow(deviceTypeView, ViewGroup.LayoutParams.MATCH_PARENT, height * 3 / 10);
        // The background drawable together with setOutsideTouchable lets a tap outside the popup
        // close it.
        mDeviceTypeWindow.setBackgroundDrawable(new BitmapDrawable());
        mDeviceTypeWindow.setOutsideTouchable(true);
        TextView p2p = (TextView) deviceTypeView.findViewById(R.id.bar_P2P);
        p2p.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mDeviceTypeWindow.dismiss();
                gotoP2PDeviceDetailPage();
            }
        });
        TextView ipDomain = (TextView) deviceTypeView.findViewById(R.id.bar_IPdomain);
        ipDomain.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mDeviceTypeWindow.dismiss();
                gotoIPDeviceDetailPage();
            }
        });
        TextView cancel = (TextView) deviceTypeView.findViewById(R.id.bar_cancel);
        cancel.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mDeviceTypeWindow.dismiss();
            }
        });
    }

    public void showPopDeviceType()
    {
        if (mDeviceTypeWindow == null)
        {
            initDeviceTypePopupWindow();
        }
        mDeviceTypeWindow.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Opens the add-device page for deviceType 3. It uses request code 146, so cancelling returns
     * to the device-type popup in portrait.
     */
    public void gotoIPDeviceDetailPage()
    {
        Intent intent = new Intent();
        intent.putExtra("type", "add");
        intent.putExtra("deviceType", 3);
        intent.setClass(getActivity(), DoorDeviceDetailActivity.class);
        startActivityForResult(intent, 146);
    }

    public void gotoP2PDeviceDetailPage()
    {
        Intent intent = new Intent();
        intent.putExtra("type", "add");
        // Same as the IP page except for deviceType 0; the shared request code 146 gives both
        // pages the same cancel handling.
        intent.putExtra("deviceType", 0);
        intent.setClass(getActivity(), DoorDeviceDetailActivity.class);
        startActivityForResult(intent, 146);
    }

    /**
     * The height is computed again each time because the display height changes with orientation.
     * For example, 60% of 1080 gives 648 in landscape and 60% of 1920 gives 1152 in portrait.
     */
    public void showDeviceListPanl(boolean isPortrait)
    {
        mDeviceChoicePopWin.setEdit(isPortrait);
        mDeviceChoicePopWin.refreshData();
        int height = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        mDeviceChoicePopWin.setHeight(height * 6 / 10);
        mDeviceChoicePopWin.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
    }

    public void initDevicesList()
    {
        View deviceListView = View.inflate(getActivity(), R.layout.door_choosedevicelist, null);
        int height = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        mDeviceChoicePopWin = new DoorDeviceListPopupWindow(this, deviceListView, ViewGroup.LayoutParams.MATCH_PARENT, height * 6 / 10);
    }
    
    public void onMoveWindowBegin(int index)
    {
        // The negative y offset of the play window's height moves the drop-down up so it covers
        // the top of the play window instead of appearing below it.
        mDeleteWindow.showAsDropDown(mPlayWindow, 0, -mPlayWindow.getHeight());
    }
    
    /**
     * Highlights the target while y is within the target's height of the play window's top on
     * screen. For example, with the window top at 200 and a 120-pixel target, any y up to 320
     * selects it.
     */
    public void onMovingWindow(int index, float x, float y)
    {
        int[] location = new int[2];
        mPlayWindow.getLocationOnScreen(location);
        if (y <= location[1] + mDeleteWindow.getContentView().getHeight())
        {
            mDeleteWindow.getContentView().setSelected(true);
        }
        else
        {
            mDeleteWindow.getContentView().setSelected(false);
        }
    }
    
    /**
     * A drop on the highlighted target closes the device and hides the title hint. The highlight
     * is always cleared and the target dismissed, and the method returns false.
     */
    public boolean onMoveWindowEnd(int index, float x, float y)
    {
        if (mDeleteWindow != null && mDeleteWindow.getContentView().isSelected())
        {
            onCloseDevice();
            onHideTitleHintPanel();
        }
        mDeleteWindow.getContentView().setSelected(false);
        dismissPopWindow(mDeleteWindow);
        return false;
    }
    
    /**
     * Accepts null or an already closed window without doing anything.
     */
    private void dismissPopWindow(PopupWindow window)
    {
        if (window == null)
        {
            return;
        }
        if (window.isShowing())
        {
            window.dismiss();
            window.getContentView().setSelected(false);
        }
    }

    @Override
    public void onDisconnect(String userString, int msgId, String strObj)
    {
        if (!this.isVisible())
        {
            return;
        }
        // strObj holds the device ID as decimal text; Integer.parseInt throws on anything else.
        final int deviceID = Integer.parseInt(strObj);
        disconnect(deviceID);
    }
    
    public void disconnect(final int deviceID)
    {
        if (!this.isVisible())
        {
            return;
        }
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // A talk is stopped only if it belongs to the disconnected device, matched through
                // mTalkDeviceID.
                if (mTalking && mTalkDeviceID == deviceID)
                {
                    showProgressDialog(R.string.common_msg_connecting, false);
                    mPreviewMananger.stopTalkToVTO(true, mIsVTOPushEvent, mCallID);
                    setTalkState(false);
                    mSound.setSelected(false);
                    mSoundHor.setSelected(false);

                }
                // Playback on window 0 is stopped, with a toast, only when that window shows the
                // disconnected device; otherwise only the talk check above applies.
                DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(0);
                if (camera == null)
                {
                    return;
                }
                int deviceId = Integer.parseInt(camera.loginParam.deviceID);
                if (deviceID != deviceId)
                {
                    return;
                }
                mPlayWindow.stopAsync(0);
                showToast(getString(R.string.dev_state_disconnected));
            }
        });
    }

    @Override
    public void vtoHangUp()
    {
        if (!this.isVisible())
        {
            return;
        }
        // Cleared before the stop request so a disconnect arriving meanwhile no longer matches
        // this talk.
        mTalkDeviceID = -1;
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                showProgressDialog(R.string.common_msg_wait, false);
                // Passes false as the first argument, unlike the user-initiated and disconnect
                // stops, which pass true.
                mPreviewMananger.stopTalkToVTO(false, mIsVTOPushEvent, mCallID);
            }
        });

    }

    @Override
    public void onStartTalkResult(int result, int winIndex, int deviceId, TalkOutParam outParam)
    {
        if (!this.isVisible())
        {
            return;
        }
        LogHelper.d("door", "onStartTalkResult:" + result, null);
        // The progress dialog is hidden on every visible result, and onTalkStartState hides it
        // again on success.
        hindProgressDialog();
        if (result == 0)
        {
            onTalkStartState(result);
            // deviceId is stored as the talking device, so disconnect can match it later. A failed
            // start clears it along with the push flag and call ID.
            mTalkDeviceID = deviceId;
        }
        else
        {
            mTalkDeviceID = -1;
            // The failure path does not call onTalkStartState, so mTalking and the talk icons are
            // left unchanged.
            showToast(ErrorHelper.getError(result, getActivity()));
            mIsVTOPushEvent = false;
            mCallID = null;
        }
        
    }

    @Override
    public void onStopTalkResult(int result)
    {
        
        if (!this.isVisible())
        {
            return;
        }
        LogHelper.d("door", "onStopTalkResult:" + result, null);
        hindProgressDialog();
        // Only a successful stop resets the talk icons and sound buttons; any result, failed or
        // not, clears the talk device, push flag and call ID.
        if (result == 0)
        {
            onTalkStopState(result);
        }
        mTalkDeviceID = -1;
        mIsVTOPushEvent = false;
        mCallID = null;
        
    }

    @Override
    public void onRecordStop(int windowID, int resultInt)
    {
        if (!this.isVisible())
        {
            return;
        }
        onRecordStatusChange(false, windowID, resultInt);
    }

    @Override
    public void onRemoveCamera(int streamId, boolean isRecording)
    {
        // Removing a window that is recording reports a finished recording, with reason 0, so the
        // record icon and flashing are reset.
        if (isRecording)
        {
            onRecordStatusChange(false, streamId, 0);
        }
    }

    @Override
    public void onStartFlashBtn(int streamId)
    {
        // Hands streamId and mHandler to the inherited sendMessage helper.
        sendMessage(mHandler, streamId, null);
    }

    @Override
    public void onAutoTalkFalid(long loginHandle)
    {
        // The stop request runs one second later.
        mHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Shows the connecting dialog, which stays until onStopTalkResult hides it; the
                // stop uses the current push flag and call ID.
                showProgressDialog(R.string.common_msg_connecting, false);
                mPreviewMananger.stopTalkToVTO(true, mIsVTOPushEvent, mCallID);
            }
        }, 1 * 1000);
    }

    @Override
    public void onBeforeLogout(String reason)
    {
    }

}
