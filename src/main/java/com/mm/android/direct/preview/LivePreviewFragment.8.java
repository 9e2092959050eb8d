package com.mm.android.direct.preview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.company.NetSDK.AV_CFG_VideoColor;
import com.company.NetSDK.CB_fVTPCallStateCallBack;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.Time;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.boshi.R;
import com.mm.android.direct.color.Color_module;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.widget.FreamSettingView;
import com.mm.buss.color.ColorModule;
import com.mm.buss.talk.TalkModule;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.uc.PlayWindow;

import java.util.ArrayList;
import java.util.List;

public class LivePreviewFragment extends BaseFragment implements View.OnClickListener, PreviewCallback, ColorModule.ColorCallBack, TalkModule.TalkCallBack, CCTVMainActivity.OnExitListener, CB_fVTPCallStateCallBack, FavoriteListAdapter.PlayGroupCallBack {
	
    public static LivePreviewFragment instance;
    
    private View mRootView;
    private Activity mActivity;

    private ImageView cloudControlZoomAdd, cloudControlZoomDec, cloudControlFocusAdd;
    private ImageView cloudControlFocusDec, cloudControlApertAdd, cloudControlApertDec;
    private ImageView cloudControlHorZoomAdd, cloudControlHorZoomDec, cloudControlHorFocusAdd;
    private ImageView cloudControlHorFocusDec, cloudControlHorApertAdd, cloudControlHorApertDec;
    private ImageView cloudControlUp, cloudControlDown, cloudControlLeft, cloudControlRight;
    private ImageView cloudControlHorUp, cloudControlHorDown, cloudControlHorLeft, cloudControlHorRight;

    private LinearLayout mWidthMenu;
    private RelativeLayout mWidthScreenMenu;
    private RelativeLayout mHeightScreenMenu;

    private Animation mHideHorMenuAnimation;

    private List<View> viewList = new ArrayList<View>();
    /**
     * Fixed at 256 entries. Window indexes are used directly as positions.
     */
    private Color_module[] mColors = new Color_module[256];
    private LivePreviewManager mPreviewManager;
    private boolean mIsPortrait = true;
    
    private boolean mbHideHorMenu = false;
    
    private int mShowSecond = 0;
    
    private ImageView cloudControlPTZPTZ, cloudControlHorPTZPTZ;
    
    private PopupWindow mPTZView, mStreamSettingView;

    private int mPTZStep = 5;

    private PlayWindow mPlayWindow;

    @Override
    public void onQueryReordFaild(int index, int errorID) {
    }

    /**
     * Opens the encode settings popup for the selected window, using subType as the stream kind.
     */
    class GetStreamCnfigListener implements View.OnClickListener {
        private int subType;

        public GetStreamCnfigListener(int subType) {
            this.subType = subType;
        }

        public void onClick(View v) {
            // Only a window that is playing has a camera worth configuring.
            if (!mPlayWindow.isStreamPlayed(mPlayWindow.getSelectedWindowIndex())) {
                return;
            }
            View v1 = mStreamSettingView.getContentView();
            DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(mPlayWindow.getSelectedWindowIndex());
            // deviceID is stored as text and parsed here. A non-numeric value throws instead of
            // returning.
            int deviceID = Integer.valueOf(camera.getLoginParam().deviceID);
            int channelId = camera.getChannel();
            Device device = DeviceManager.instance().getDeviceByID(deviceID);
            // A missing device or a negative channel means there is nothing to configure, so the
            // popup is not shown.
            if (device == null || channelId < 0) {
                return;
            }
            final FreamSettingView mFreamSettingView = new FreamSettingView(mActivity, device, channelId, subType, v1);
            mFreamSettingView.setCallback(new FreamSettingView.FrameSettingCallback() {
                @Override
                public void onSetConfigResult(int result) {
                    if (result == 0) {
                        showToast(R.string.common_msg_save_cfg_success);
                    } else {
                        showToast(R.string.common_msg_save_cfg_failed);
                    }
                }

                @Override
                public void onGetConfigResult(int result) {
                    showToast(R.string.common_msg_get_cfg_failed);
                }
            });
            mFreamSettingView.getEncodeInfo();
            mStreamSettingView.showAtLocation(mPlayWindow, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            // Dismissing clears the callback, so results that arrive after the popup closes show
            // no toast.
            mStreamSettingView.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mFreamSettingView.setCallback(null);
                }
            });
        }
    }

    /**
     * Switches the selected window to another stream type and stops an active recording first.
     */
    class ChangeStreamRateListener implements View.OnClickListener {
        private int subType;

        public ChangeStreamRateListener(int subType) {
            this.subType = subType;
        }

        public void onClick(final View v) {
            // The window index is captured at click time, so a later confirm acts on that window
            // even if the selection has changed.
            final int index = mPlayWindow.getSelectedWindowIndex();
            if (!mPreviewManager.isPlaying()) {
                return ;
            }
            if (mPreviewManager.isRecording()) {
                new AlertDialog.Builder(mActivity).setMessage(R.string.preview_recoding)
                .setTitle(R.string.common_msg_title)
                .setCancelable(false)
                .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                // Recording is stopped before the stream changes so that the
                                // recording does not continue on the new stream.
                                mPreviewManager.stopRecord(index, 2);
                                changeStreamType(index, subType, v);
                            }
                        });
                    }
                }).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            } else {
                changeStreamType(index, subType, v);
            }
        }
    }



    /**
     * Background timer that hides the landscape menu once five idle seconds have passed. The loop
     * runs while mbHideHorMenu is true and checks the flag once per second.
     */
    private class HideHorMenuThread extends Thread {

        @Override
        public void run() {
            while (mbHideHorMenu) {
                // The count rises before the sleep, so the hide is posted on the pass where
                // mShowSecond reaches exactly 5. If the count is already past 5, it never matches
                // again until something resets it.
                mShowSecond += 1;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (mShowSecond == 5) {
                    // View changes must run on the UI thread, so the hide is posted through
                    // mHandler instead of being done here.
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            // The hide only happens in landscape. In portrait the tick does
                            // nothing.
                            if (!mIsPortrait) {
                                mWidthScreenMenu.setVisibility(View.GONE);
                                mWidthScreenMenu.startAnimation(mHideHorMenuAnimation);
                            }

                        }
                    });
                }
            }
        }
    }



    /**
     * Shared touch handler for the portrait and landscape PTZ buttons. Each pair of ids maps to
     * one command and lights up both copies of the button.
     */
    private class OnCloudControlTochListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Stays 0 for any id not matched below, so an unknown view sends command 0.
            int action = 0;
            int windowIndex = mPlayWindow.getSelectedWindowIndex();
            switch (v.getId()) {
            case R.id.zoom_add:
            case R.id.menu_cloud_hor_zoom_add:
                action = 4;
                setCloudImageNhot();
                cloudControlZoomAdd.setImageResource(R.drawable.ptz_zoom_add_h);
                cloudControlHorZoomAdd.setImageResource(R.drawable.ptz_zoom_add_h);
                break;
            case R.id.zoom_des:
            case R.id.menu_cloud_hor_zoom_dec:
                action = 5;
                setCloudImageNhot();
                cloudControlZoomDec.setImageResource(R.drawable.ptz_zoom_des_h);
                cloudControlHorZoomDec.setImageResource(R.drawable.ptz_zoom_des_h);
                break;
            case R.id.focus_add:
            case R.id.menu_cloud_hor_focus_add:
                action = 6;
                setCloudImageNhot();
                cloudControlFocusAdd.setImageResource(R.drawable.ptz_focus_add_h);
                cloudControlHorFocusAdd.setImageResource(R.drawable.ptz_focus_add_h);
                break;
            case R.id.focus_des:
            case R.id.menu_cloud_hor_focus_dec:
                action = 7;
                setCloudImageNhot();
                cloudControlFocusDec.setImageResource(R.drawable.ptz_focus_des_h);
                cloudControlHorFocusDec.setImageResource(R.drawable.ptz_focus_des_h);
                break;
            case R.id.apture_add:
            case R.id.menu_cloud_hor_aperture_add:
                action = 8;
                setCloudImageNhot();
                cloudControlApertAdd.setImageResource(R.drawable.ptz_aperture_add_h);
                cloudControlHorApertAdd.setImageResource(R.drawable.ptz_aperture_add_h);
                break;
            case R.id.apture_des:
            case R.id.menu_cloud_hor_aperture_dec:
                action = 9;
                setCloudImageNhot();
                cloudControlApertDec.setImageResource(R.drawable.ptz_aperture_des_h);
                cloudControlHorApertDec.setImageResource(R.drawable.ptz_aperture_des_h);
                break;
            case R.id.menu_cloud_hor_up:
            case androidx.appcompat.R.id.up:
                // "up" is command 0
                setCloudImageNhot();
                cloudControlHorUp.setImageResource(R.drawable.ptz_arrow_up_h);
                cloudControlUp.setImageResource(R.drawable.ptz_arrow_up_h);
                break;
            case R.id.down:
            case R.id.menu_cloud_hor_down:
                action = 1;
                setCloudImageNhot();
                cloudControlDown.setImageResource(R.drawable.ptz_down_h);
                cloudControlHorDown.setImageResource(R.drawable.ptz_down_h);
                break;
            case R.id.menu_cloud_hor_right:
            case androidx.fragment.R.id.right:
                action = 3;
                setCloudImageNhot();
                cloudControlRight.setImageResource(R.drawable.ptz_right_h);
                cloudControlHorRight.setImageResource(R.drawable.ptz_right_h); 
                break;
            case androidx.fragment.R.id.left:
            case R.id.menu_cloud_hor_left:
                action = 2;
                setCloudImageNhot();
                cloudControlLeft.setImageResource(R.drawable.ptz_arrow_left_h);
                cloudControlHorLeft.setImageResource(R.drawable.ptz_arrow_left_h);
                break;
            case R.id.ptzptz:
            case R.id.menu_cloud_hor_ptz_ptz:
                action = 11;
                setCloudImageNhot();
                cloudControlPTZPTZ.setImageResource(R.drawable.ptz_point_h);
                cloudControlHorPTZPTZ.setImageResource(R.drawable.ptz_point_h);
                // The point control opens its own popup instead of a press-and-hold move. It still
                // falls through to the press and release commands below with action 11.
                removeControlView();
                if (mIsPortrait) {
                    // In portrait the popup sits above the bottom menu, so it is offset by that
                    // menu's current height.
                    mPTZView.showAtLocation(mRootView, Gravity.BOTTOM, 0, mHeightScreenMenu.getHeight());
                } else {
                	mPTZView.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
                }
                break;
            }
            // A press starts the command (last argument false) and the release, cancel or outside
            // event stops it (true). Both send the same action and step, so every start gets a
            // matching stop.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                LogHelper.d("cloud", "ACTION_DOWN", null);
                // mPTZStep is narrowed to a byte. The default 5 fits, but values above 127 would
                // wrap.
                mPreviewManager.onPTZControl(windowIndex, action, (byte) 0, (byte) mPTZStep, false);
                break;
            case MotionEvent.ACTION_MOVE:
                LogHelper.d("cloud", "ACTION_MOVE", null);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                LogHelper.d("cloud", "ACTION_UP", null);
                mPreviewManager.onPTZControl(windowIndex, action, (byte) 0, (byte) mPTZStep, true);
                setCloudImageNhot();
                break;
            }
            // Consuming every event, including ACTION_DOWN, is what lets this listener receive the
            // later UP, so the stop command is sent.
            return true;
        }
    }

    /**
     * Pages are the views themselves. instantiateItem returns the view, so isViewFromObject can
     * compare by identity.
     */
    private class MyViewPagerAdapter extends PagerAdapter {

        private List<View> viewList = new ArrayList<View>();

        private MyViewPagerAdapter(List<View> views) {
            this.viewList = views;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view at this position is removed, so the list must not be reordered while the
            // pager is showing it.
            container.removeView(viewList.get(position));
        }

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(viewList.get(position));
            return viewList.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }


    private enum MenuMode {
        NORMAL,
        PLAYBACK_WINDOW,
        PLAYBACK_OTHER_WINDOW,
        PUSH_WINDOW
    }

    public enum WindowMode {
        CLOUDMODE,
        ONE,
        Four,
        Nine,
        SixTeen,
        NONE
    }

    /**
     * Turns a button type into a PTZ command code. Examples: 1 gives 2, 5 gives 1, 10 gives 14.
     * Types outside 0 to 11 leave the code at 0.
     */
    private class ShowCloudControlListener implements View.OnClickListener {

        private View cloudContralView;
        private ImageView icon;
        private int chageType;

        public ShowCloudControlListener(View cloudContralView, int type) {
            this.cloudContralView = cloudContralView;
            this.cloudContralView.bringToFront();

            switch (type) {
            case 0:
                chageType = 0;
                break;
            case 1:
                chageType = 2;
                break;
            case 2:
                chageType = 4;
                break;
            case 3:
                chageType = 6;
                Log.d("111", "------3");
                break;
            case 4:
                chageType = 8;
                break;
            case 5:
                chageType = 1;
                break;
            case 6:
                chageType = 3;
                break;
            case 7:
                chageType = 5;
                break;
            case 8:
                chageType = 7;
                break;
            case 9:
                chageType = 9;
                break;
            case 10:
                chageType = 14;
                break;
            case 11:
                chageType = 11;
                break;
            default:
                break;
            }

        }

        public void onClick(View v) {
        	// Each click installs a fresh touch listener on the control view, replacing any
        	// earlier one, so the last clicked type decides which command a press sends.
        	this.cloudContralView.setOnTouchListener(new CloudClickListener(chageType));
		}
    }

    /**
     * Press starts mCommand and release stops it, like the shared PTZ handler but with a fixed
     * command.
     */
    private class CloudClickListener implements View.OnTouchListener {

    	private int mCommand;
    	private Thread mPTZThread;
    	
    	public CloudClickListener(int command) {
			this.mCommand = command;
		}
    	
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int windowIndex = mPlayWindow.getSelectedWindowIndex();
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                LogHelper.d("cloud", "ACTION_DOWN", null);
                mPreviewManager.onPTZControl(windowIndex, mCommand, (byte) 0, (byte) mPTZStep, false);
                break;
            case MotionEvent.ACTION_MOVE:
                LogHelper.d("cloud", "ACTION_MOVE", null);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                LogHelper.d("cloud", "ACTION_UP", null);
                mPreviewManager.onPTZControl(windowIndex, mCommand, (byte) 0, (byte) mPTZStep, true);
                break;
            }
            // Returning false leaves the event to the view's own handling. Later UP and CANCEL
            // events reach this listener only if that handling consumes ACTION_DOWN.
            return false;
        }

    }

    /**
     * Steps one picture setting of the selected window up or down and pushes the result to the
     * device.
     */
    private class ColorClickListener implements View.OnClickListener {

        int controlType;
        boolean add;

        public ColorClickListener(int controlType, boolean add) {
            this.controlType = controlType;
            this.add = add;
        }

		@Override
        public void onClick(View v) {
            int index = mPlayWindow.getSelectedWindowIndex();
            // mColors holds 256 slots indexed by window index, so the index must stay below 256. A
            // window without a colour module is ignored.
            if (mColors[index] == null) {
                return;
            }
            if (!mPlayWindow.isStreamPlayed(index)) {
                return;
            }
            // The wait dialog is shown before the change is sent, so a later result path is
            // expected to close it.
            showProgressDialog(R.string.common_msg_wait, false);
            AV_CFG_VideoColor pictureValue = mColors[index].getVideoColor();
            switch (controlType) {
            case 4:
                pictureValue.nBrightness = getProgress(pictureValue.nBrightness, add);
                break;
            case 5:
                pictureValue.nContrast = getProgress(pictureValue.nContrast, add);
                break;
            case 6:
                pictureValue.nHue = getProgress(pictureValue.nHue, add);
                break;
            case 7:
                pictureValue.nSaturation = getProgress(pictureValue.nSaturation, add);
                break;
            case 8:
                // Reset returns here and skips setColorConfig below. The reset call does its own
                // update.
                mColors[index].resert();
                return;
            }
            // Only the four setting types 4 to 7 reach here with a changed value. Any other type
            // sends the current values unchanged.
            mColors[index].setColorConfig();
        }

    }

    /**
     * Attaches the shared plus/minus panel for one setting. The panel is added to the play
     * window's parent only once, and its tag records that.
     */
    private class ShowColorControlListener implements View.OnClickListener {

        private View colorContralView;
        private RelativeLayout.LayoutParams params;
        private int controlType;
        private ImageView child_plus, child_minus;
        private int upResource, downResource;

        public ShowColorControlListener(View colorControlView, int controlType) {
            this.colorContralView = colorControlView;
            this.controlType = controlType;
            child_plus = (ImageView) colorControlView.findViewById(R.id.child_plus);
            child_minus = (ImageView) this.colorContralView.findViewById(R.id.child_minus);
            params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            this.colorContralView.bringToFront();

            switch (controlType) {
                case 4:
                    upResource = R.drawable.contrast_brightness_big;
                    downResource = R.drawable.contrast_brightness_reduce;
                    break;
                case 5:
                    upResource = R.drawable.contrast_contrast_big;
                    downResource = R.drawable.contrast_contrast_reduce;
                    break;
                case 6:
                    upResource = R.drawable.contrast_chroma_big;
                    downResource = R.drawable.contrast_chroma_reduce;
                    break;
                case 7:
                    upResource = R.drawable.contrast_saturation_big;
                    downResource = R.drawable.contrast_saturation_reduce;
                    break;
            }

        }

        @Override
        public void onClick(View v) {
            // The tag must already hold a Boolean. A null tag fails on unboxing here.
            if (!(Boolean) colorContralView.getTag()) {
                int rightMargin = getResources().getDimensionPixelOffset(R.dimen.control_view_padding);
                int margin = 0;
                if (mIsPortrait) {
                    // In portrait the panel is lifted by the padding plus the text height. In
                    // landscape it is lifted by the menu height instead, which reads as 0 before
                    // layout.
                    margin = rightMargin + LivePreviewManager.TEXTHEIGHT;
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    params.setMargins(params.leftMargin, params.topMargin, rightMargin,
                            margin);
                } else {
                    margin = rightMargin + mWidthMenu.getHeight();
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    params.setMargins(params.leftMargin, params.topMargin, rightMargin,
                            margin);
                }
                ((RelativeLayout) mPlayWindow.getParent()).addView(colorContralView,
                        params);
                colorContralView.setTag(true);
            }
            // These run on every click, so the same panel is rebound to whichever setting was
            // chosen last.
            child_plus.setOnClickListener(new ColorClickListener(controlType, true));
            child_plus.setBackgroundResource(upResource);
            child_minus.setOnClickListener(new ColorClickListener(controlType, false));
            child_minus.setBackgroundResource(downResource);
        }
    }

	@Override
	public void onPlaySpeedChanged(int windowId, float speed) {
	}
	
	@Override
	public void onPlayerTime(int index, Time time) {
		
	}


	@Override
	public void onPlayStatusChanged(int index, int errorCode) {
	}

}
