/*
 * Shows a flashlight control popup for one device and keeps its on/off switch and brightness in
 * step with the device. showPopWindow registers this object as the ConfigManager callback and asks
 * for the alarm capabilities. OnQueryNewSystemInfoResult then requests the FlashLight config only
 * when bFlashLight is set, and onGetNewDevConfigResult stores that config and builds the controls.
 * Each tap edits mFlashLight in place and sends the whole object back through setFlashlight, after
 * which OnSetNewDevConfigResult either keeps the new values as the baseline or restores oldEnable
 * and oldBrightness. Every callback does nothing while the root view is not visible, and
 * setDeviceId must come before showPopWindow or it returns false.
 */
package com.mm.android.direct.remoteconfig.flashlight;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.company.NetSDK.CFG_CAP_ALARM_INFO;
import com.company.NetSDK.CFG_FLASH_LIGHT;
import com.mm.android.direct.boshi.R;
import com.mm.android.direct.preview.LivePreviewManager;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.buss.commonconfig.ConfigManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

public class FlashPopWindow implements ConfigManager.ConfigCallback{
    
    private Context mContext = null;
    
    private View mRootView;
    
    private AbsoluteLayout mControlParentView = null;
    
    private View mControlView = null;
    
    private ImageView mEnableBtn;
    
    /**
     * Working copy of the device config: taps write into it directly, and it is the object sent on
     * every save. It stays null until onGetNewDevConfigResult delivers one.
     */
    private CFG_FLASH_LIGHT mFlashLight;
    
    /**
     * Brightness before the latest step; OnSetNewDevConfigResult writes it back on failure and
     * refreshes it on success.
     */
    private int oldBrightness;
    
    private boolean oldEnable;
    
    private CallBack mListener;
    
    private Device mDevice;
    
    /**
     * Set while a save is in flight, so further taps are dropped until OnSetNewDevConfigResult
     * clears it.
     */
    private boolean mIsProgressShow = false;

    private ProgressDialog mProgressDialog = null;
    
    public FlashPopWindow(Context ctx, View parent, AbsoluteLayout rootView, View controlView){
        mContext = ctx;
        mRootView = parent;
        mControlParentView = rootView;
        mControlView = controlView;
    }

    public void setDeviceId(int deviceId) {
        mDevice = DeviceManager.instance().getDeviceByID(deviceId);
    }

    public void setOnDismissLinstener(CallBack dismissListener) {
        mListener = dismissListener;
    }

    /**
     * Returns true at once when it starts the query; the popup content only appears after the
     * capability query and the config read both come back.
     */
    public boolean showPopWindow(){
        if(mContext == null || mDevice == null){
            return false;
        }
        ConfigManager.instance().setCallback(this);
        ConfigManager.instance().queryNewSystemInfoAsync(mDevice, 0, "alarm.getAlarmCaps", new CFG_CAP_ALARM_INFO());
        return true;
    }
    
    /**
     * Hides the popup and notifies the listener. The object stays the ConfigManager callback, but
     * later results find the view gone and do nothing.
     */
    public void dismiss(){
        mRootView.setVisibility(View.GONE);
        if(mListener != null){
            mListener.OnDismiss();
        }
    }

    /**
     * Needs mFlashLight already loaded, since bEnable is read first.
     */
    private void InitUI(View root){
        mEnableBtn = (ImageView)root.findViewById(R.id.enable_btn);
        if(mFlashLight.bEnable){
            mEnableBtn.setSelected(true);
        }else{
            mEnableBtn.setSelected(false);
        }
        mEnableBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // oldEnable keeps the previous state so it can be restored if saving fails
                if(mEnableBtn.isSelected()){
                    mEnableBtn.setSelected(false);
                    mFlashLight.bEnable = false;
                    oldEnable = true;
                }else{
                    mEnableBtn.setSelected(true);
                    mFlashLight.bEnable = true;
                    oldEnable = false;
                }
                setFlashlight();
            }
        });
        // the tag marks whether the control view has already been attached
        if(!(Boolean)mControlView.getTag()){
            // The tag must already hold a Boolean, or the unboxing above fails. The control view
            // is pinned to the bottom right of the RelativeLayout that holds mControlParentView,
            // raised by TEXTHEIGHT above the padding.
            int padding = mContext.getResources().getDimensionPixelOffset(R.dimen.control_view_padding);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,-1);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,-1);
            params.setMargins(params.leftMargin, params.topMargin, padding, padding+LivePreviewManager.TEXTHEIGHT);
            ((RelativeLayout)mControlParentView.getParent()).addView(mControlView,params);
            // Marking it attached stops a later InitUI call from adding the same view again, which
            // Android rejects for a view that already has a parent.
            mControlView.setTag(true);
        }
        ImageView child_plus = (ImageView)mControlView.findViewById(R.id.child_plus);
        ImageView child_minus = (ImageView)mControlView.findViewById(R.id.child_minus);
        child_plus.setBackgroundResource(R.drawable.filllight_big);
        // Listeners are set again on each InitUI, so they act on the current mFlashLight.
        child_plus.setOnClickListener(new MyClickListener(true));
        child_minus.setBackgroundResource(R.drawable.filllight_narrow);
        child_minus.setOnClickListener(new MyClickListener(false));
    }

    /**
     * Sends the whole mFlashLight, both enable and brightness. If a save is still pending the call
     * returns, and the edit stays applied locally without being sent.
     */
    private void setFlashlight() {
        if(mIsProgressShow){
            return;
        }
        mIsProgressShow = true;
        showProgressDialog(mContext.getString(R.string.common_msg_save_cfg),false);
        ConfigManager.instance().setNewDevConfigAsync(mDevice, 0, "FlashLight", mFlashLight);
    }

    /**
     * Reuses one dialog: if it is already showing, the call returns without changing its message
     * or cancel flag.
     */
    protected void showProgressDialog(String msg,boolean cancel) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setMessage(msg);
            mProgressDialog.setCancelable(cancel);
        } else if (mProgressDialog.isShowing()) return;
        else {
            mProgressDialog.setMessage(msg);
            mProgressDialog.setCancelable(cancel);
        }

        mProgressDialog.show();
    }
    
    /**
     * Drops the reference after dismissing, so the next showProgressDialog builds a fresh dialog.
     */
    protected void hindProgressDialog(){
        if(mProgressDialog!=null && mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
    
    /**
     * With dismiss true, pressing confirm also closes the popup: load failures pass true, and save
     * failures pass false so the popup stays open.
     */
    private void showMyDialog(int msg_id, final boolean dismiss) {
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.common_msg_title)
                .setMessage(msg_id)
                .setCancelable(false)
                .setPositiveButton(R.string.common_confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                if(dismiss){
                                    dismiss();
                                }
                            }
                        }).show();
    }
    
    private void showMyDialog(String msg, final boolean dismiss) {
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.common_msg_title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(R.string.common_confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                if(dismiss){dismiss();}
                            }
                        }).show();
    }
    
    class MyClickListener implements View.OnClickListener{
        
        /**
         * true steps brightness up and false steps it down.
         */
        boolean nType = true;
        
        public MyClickListener(boolean b) {
            nType = b;
        }

        @Override
        public void onClick(View v) {
            // step brightness by 10, clamped to 0..100
            oldBrightness = mFlashLight.nBrightness;
            // With brightness 95 the plus button gives 105, which is clamped to 100; with 5 the
            // minus button gives -5, which is clamped to 0. oldBrightness keeps the value from
            // before the step so it can be rolled back.
            mFlashLight.nBrightness = nType ? oldBrightness+10 : oldBrightness-10;
            mFlashLight.nBrightness =  mFlashLight.nBrightness <= 100 ? mFlashLight.nBrightness : 100;
            mFlashLight.nBrightness =  mFlashLight.nBrightness < 0 ? 0 : mFlashLight.nBrightness;
            setFlashlight();
        }
    }
    
    public static interface CallBack{
        public void OnDismiss();
        public void onResult();
    }

    @Override
    public void onGetNewDevConfigResult(int error, int seq, Object result) {
        // The listener hears onResult before the error check, so it learns the load ended whether
        // or not it succeeded.
        if (mRootView != null && mRootView.getVisibility() == View.VISIBLE) {
            if (mListener != null) {
                mListener.onResult();
            }
            if (error != 0) {
                showMyDialog(ErrorHelper.getError(error, mContext), true);
                return;
            }
            if (result instanceof CFG_FLASH_LIGHT) {
                mFlashLight = (CFG_FLASH_LIGHT) result;
                // The loaded values become the baseline that a failed save rolls back to.
                oldBrightness = mFlashLight.nBrightness;
                oldEnable = mFlashLight.bEnable;
                InitUI(mRootView);
            }else{
                showMyDialog(R.string.common_msg_dev_not_supported, true);
            }
        }
    }
    
    @Override
    public void OnSetNewDevConfigResult(int error) {
        // Progress state is cleared before the visibility check, so a result that arrives after
        // dismiss still unlocks later saves.
        hindProgressDialog();
        mIsProgressShow = false;
        if (mRootView != null && mRootView.getVisibility() == View.VISIBLE) {
            if (error != 0) {
                // Both the button and mFlashLight go back to the last saved enable state, and
                // brightness returns to oldBrightness.
                if(oldEnable){
                    mEnableBtn.setSelected(true);
                    mFlashLight.bEnable = true;
                }else{
                    mEnableBtn.setSelected(false);
                    mFlashLight.bEnable = false;
                }
                mFlashLight.nBrightness = oldBrightness;
                showMyDialog(ErrorHelper.getError(error, mContext), false);
            }else{
                // On success the values just sent become the new baseline.
                oldBrightness = mFlashLight.nBrightness;
                oldEnable = mFlashLight.bEnable;
            }
        }
    }
    
    @Override
    public void OnQueryNewSystemInfoResult(int error, int seq, Object result) {
        if (mRootView != null && mRootView.getVisibility() == View.VISIBLE) {
            if (error != 0) {
                if (mListener != null) {
                    mListener.onResult();
                }
                showMyDialog(R.string.common_msg_dev_not_supported, true);
                return;
            }
            // Only a capability result with bFlashLight set goes on to read the FlashLight config.
            // A result of another type, or one without the flag, ends in the not-supported dialog,
            // which closes the popup.
            if (result instanceof CFG_CAP_ALARM_INFO) {
                boolean flashLight = ((CFG_CAP_ALARM_INFO)result).bFlashLight;
                if(!flashLight){
                    if (mListener != null) {
                        mListener.onResult();
                    }
                    showMyDialog(R.string.common_msg_dev_not_supported, true);
                    return;
                }
                ConfigManager.instance().getNewDevConfigAsync(mDevice, 0, "FlashLight", new CFG_FLASH_LIGHT());
            }else{
                if (mListener != null) {
                    mListener.onResult();
                }
                showMyDialog(R.string.common_msg_dev_not_supported, true);
            }
        }
    }

    @Override
    public void OnQueryIOControlResult(int error, int seq, Object result) {}
}
