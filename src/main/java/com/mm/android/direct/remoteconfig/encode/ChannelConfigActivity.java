/*
 * Shows and edits the video encoding settings of one channel of a stored device, for either its
 * main or its sub stream. The device comes from the "deviceId" extra, and channel names come from
 * the "channelNames" extra and ChannelManager. The shared EncodeManager singleton supplies the
 * current encode config and device capabilities, and insertView copies them into the widgets.
 * Picker and channel-chooser screens return a chosen index through onActivityResult, which routes
 * it to update methods that forward the change to EncodeManager. Saving validates the bit rate and
 * channel name, then sends mEncodeInfo; results come back through the EncodeManager.EncodeCallback
 * methods.
 */
package com.mm.android.direct.remoteconfig.encode;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.CFG_VIDEOENC_OPT;
import com.mm.android.direct.boshi.R;
import com.mm.android.direct.commonSpinner.CommonSpinnerActivity;
import com.mm.android.direct.gdmssphone.ChannelChooseActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.encode.LocalConfigCapUtil;
import com.mm.buss.encode.ResolutionTransform;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.params.EncodeCapOption;
import com.mm.params.EncodeCapabilities;
import com.mm.params.VideoStandar;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ChannelConfigActivity extends BaseActivity implements View.OnClickListener, EncodeManager.EncodeCallback {
    /**
     * Zero-based index into mChannelTitles and mChannelNames; replaced by the "channelNum" result
     * of the channel chooser.
     */
    private int mCurChannel = 0;

    /**
     * True while the main stream is displayed; insertView sets it, and every update call and
     * validBitRate use it to target the right stream.
     */
    private boolean mIsMain = false;

    /**
     * Blocks a second save while one is pending; set just before setEncodeConfigEX and cleared in
     * onSetEncodeConfigEX.
     */
    private boolean mIsDialogShow = false;

    /**
     * Display labels, one per entry of mChannelNames, rebuilt by getChannelNames.
     */
    private List<String> mChannelTitles = new ArrayList<String>();

    private List<String> mResolutionList = new ArrayList<String>();

    /**
     * Holds 1..FPSMax in order, so a frame rate's index is always its value minus one.
     */
    private List<Integer> mFrameRateList = new ArrayList<Integer>();

    private List<String> mEncodeTypeList = new ArrayList<String>();

    private List<String> mBitRateTypeList = new ArrayList<String>();

    private List<String> mQualityList = new ArrayList<String>();

    private View mChannelLayout;

    private TextView mChannelText;

    private EditText mChannelNameText;

    private TextView mMainTabView;

    private TextView mSubTabView;

    private View mEncodeModeLayout;

    private TextView mEncodeModeText;

    private ImageView mVideoCheckBox;

    private ImageView mAudioCheckBux;

    private View mResolutionLayout;

    private TextView mResolutionText;

    private View mFrameRateLayout;

    private TextView mFrameRateText;

    private View mBitRateControlLayout;

    private TextView mBitRateControlText;

    private View mQualityLayout;

    private TextView mQualityText;

    private View mBitRateLayout;

    private EditText mBitRatText;

    /**
     * This and the following index fields are positions in the matching lists; gotoSpinner passes
     * them as the preselected item.
     */
    private int mCurEncodeTypeIndex;

    private int mCurResolutionIndex;

    private int mCurFrameRateIndex;

    private int mCurQualityIndex;
    
    private int mCurBitRateTypeIndex;

    private Device mDevice;

    /**
     * Config last obtained from EncodeManager; when null, the toggles, pickers, tab switch and
     * save all return early.
     */
    private CFG_ENCODE_INFO mEncodeInfo;

    private EncodeCapabilities mEncodeCapabilities;

    private List<String> mChannelNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        UIUtility.checkInit(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.channel_config);
        // initData must run first, because getViewElement reads mDevice and ends with insertView,
        // which needs the lists and config that initData loads.
        initData();
        getViewElement();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Routing Back through exit releases EncodeManager and plays the reverse transition;
            // returning true stops the default handling.
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registered on every resume so that fetch and save results reach this instance.
        EncodeManager.instance().setCallback(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is the one choseChannel uses; the progress dialog opened here stays up
        // until onGetEncodeConfig hides it.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            showProgressDialog(R.string.common_msg_get_cfg, false);
            mCurChannel = data.getIntExtra("channelNum", 0);
            getChannelNames();
            mChannelText.setText(mChannelTitles.get(mCurChannel));
            mChannelNameText.setText(mChannelNames.get(mCurChannel));
            EncodeManager.instance().getEncodeConfig(mDevice, mCurChannel);
        } else if (requestCode == 118 && resultCode == RESULT_OK) {
            int eventid = data.getIntExtra("eventId", 0);
            // The picker returns a list of selected ids; only the first one is used as the chosen
            // index.
            int i = data.getIntegerArrayListExtra("item_selected_ids").get(0);
            // Event ids are the ones set in gotoSpinner: 108 encode type, 110 resolution, 112
            // frame rate, 114 bit rate control, 116 quality. For example, picking the third
            // resolution arrives as 110 with i = 2, giving updateResolution(2).
            switch (eventid) {
                case 108:
                    updateEncodeType(i);
                    break;
                case 114:
                    updateBitRateControl(i);
                    break;
                case 110:
                    updateResolution(i);
                    break;
                case 112:
                    updateFramerate(i);
                    break;
                case 116:
                    updateQuality(i);
                    break;
                default:
            }
        }
    }

    private void exit() {
        EncodeManager.instance().unInit();
        ChannelConfigActivity.this.setResult(RESULT_CANCELED);
        finish();
        ChannelConfigActivity.this.overridePendingTransition(R.anim.activity_right_back,
                R.anim.activity_left_back);
    }

    private void initData() {
        // A missing extra yields -1; if no device is found, initData stops here, so mEncodeInfo
        // also stays null.
        int deviceId = getIntent().getIntExtra("deviceId", -1);
        mDevice = DeviceManager.instance().getDeviceByID(deviceId);
        if (mDevice == null) {
            return;
        }
        // Uses whatever config and capabilities EncodeManager already holds; a null config makes
        // the first insertView clear the screen.
        mEncodeInfo = EncodeManager.instance().getEncodeInfo();
        mEncodeCapabilities = EncodeManager.instance().getEncodeCapabilities();
        mChannelNames = getIntent().getStringArrayListExtra("channelNames");
        if (null != mChannelNames && mChannelNames.size() > 0) {
            // Names passed in by the caller are written to ChannelManager first, so the
            // getChannelNames call below reads them back.
            ChannelManager.instance().updateChannelNames(mDevice.getId(),
                    mChannelNames.toArray(new String[mChannelNames.size()]));
        }
        getChannelNames();
        mBitRateTypeList = Arrays.asList(getResources().getStringArray(R.array.remote_chn_bit_rate_type));
        mQualityList = Arrays.asList(getResources().getStringArray(R.array.remote_img_quality));
    }

    private void getChannelNames() {
        // Channel names are always reloaded from ChannelManager, then titles are numbered from 1
        // with two digits: index 0 gives " 01" and index 11 gives " 12". Locale.US keeps the
        // digits ASCII.
        mChannelNames = ChannelManager.instance().getNormalChannelNamesByDid(mDevice.getId());
        mChannelTitles.clear();
        for (int i = 0; i < mChannelNames.size(); i++) {
            String channelNum = String.format(Locale.US, " %02d", (i + 1));
            mChannelTitles.add(i, getString(R.string.remote_chn_num) + channelNum);
        }
    }

    private void getViewElement() {
        TextView title = ((TextView) findViewById(R.id.title_center));
        title.setText(mDevice.getDeviceName());
        ImageView backView = ((ImageView) findViewById(R.id.title_left_image));
        backView.setBackgroundResource(R.drawable.title_btn_back);
        backView.setOnClickListener(this);
        ImageView cancelView = ((ImageView) findViewById(R.id.title_right_image));
        // The right title image serves as the save button and is handled in onClick.
        cancelView.setBackgroundResource(R.drawable.title_save_btn);
        cancelView.setVisibility(View.VISIBLE);
        cancelView.setOnClickListener(this);
        mChannelLayout = findViewById(R.id.channel_lable);
        mChannelText = (TextView) findViewById(R.id.channel_text);
        mChannelNameText = (EditText) findViewById(R.id.channel_name_text);
        mChannelNameText.clearFocus();
        mMainTabView = (TextView) findViewById(R.id.tab_main);
        mSubTabView = (TextView) findViewById(R.id.tab_sub);
        mEncodeModeLayout = findViewById(R.id.encode_mode_lable);
        mEncodeModeText = (TextView) findViewById(R.id.encode_mode_text);
        mVideoCheckBox = (ImageView) findViewById(R.id.video_enable_btn);
        mAudioCheckBux = (ImageView) findViewById(R.id.audio_enable_btn);
        mResolutionLayout = findViewById(R.id.resolution_lable);
        mResolutionText = (TextView) findViewById(R.id.resolution_text);
        mFrameRateLayout = findViewById(R.id.framerate_lable);
        mFrameRateText = (TextView) findViewById(R.id.framerate_text);
        mBitRateControlLayout = findViewById(R.id.bitrate_control_lable);
        mBitRateControlText = (TextView) findViewById(R.id.bitrate_control_text);
        mQualityLayout = findViewById(R.id.quality_lable);
        mQualityText = (TextView) findViewById(R.id.quality_text);
        mBitRateLayout = findViewById(R.id.bitrate_lable);
        mBitRatText = (EditText) findViewById(R.id.bitrate_text);
        mChannelLayout.setOnClickListener(this);
        mMainTabView.setOnClickListener(this);
        mSubTabView.setOnClickListener(this);
        mEncodeModeLayout.setOnClickListener(this);
        mVideoCheckBox.setOnClickListener(this);
        mAudioCheckBux.setOnClickListener(this);
        mResolutionLayout.setOnClickListener(this);
        mFrameRateLayout.setOnClickListener(this);
        mBitRateControlLayout.setOnClickListener(this);
        mQualityLayout.setOnClickListener(this);
        // The first render shows the sub stream, because isMain is false.
        insertView(false, 0);
    }

    private void clesrView() {
        // Dropping the config makes later toggles, pickers and save return early until a
        // successful fetch restores it.
        mEncodeInfo = null;
        mChannelNameText.setText(mChannelNames.get(mCurChannel));
        mEncodeTypeList.clear();
        mEncodeModeText.setText("");
        mVideoCheckBox.setSelected(false);
        mAudioCheckBux.setSelected(false);
        mResolutionList.clear();
        mResolutionText.setText("");
        mFrameRateList.clear();
        mFrameRateText.setText("");
        mBitRatText.setText("");
        Toast.makeText(ChannelConfigActivity.this, getString(R.string.common_msg_get_cfg_failed),
                Toast.LENGTH_LONG)
                .show();
    }

    @SuppressWarnings("unchecked")
    private void insertView(boolean isMain, int channel) {
        // insertView reads only entry 0 of the stream array and of the capability format array for
        // the selected stream type.
        if (mEncodeInfo == null) {
            clesrView();
            return;
        }
        mChannelText.setText(mChannelTitles.get(mCurChannel));
        mChannelNameText.setText(mChannelNames.get(mCurChannel));
        CFG_VIDEOENC_OPT videoEncOpt;
        EncodeCapOption mEncodeCapOption;
        if (isMain) {
            videoEncOpt = mEncodeInfo.stuMainStream[0];
            mEncodeCapOption = mEncodeCapabilities.mainFormat[0];
            mMainTabView.setSelected(true);
            mSubTabView.setSelected(false);
            mIsMain = true;
        } else {
            videoEncOpt = mEncodeInfo.stuExtraStream[0];
            mEncodeCapOption = mEncodeCapabilities.extraFormat[0];
            mMainTabView.setSelected(false);
            mSubTabView.setSelected(true);
            mIsMain = false;
        }

        String encodeType = "";
        // The device's compression enum is mapped through ECNAME to a name and shown only if the
        // capability list contains it. If nothing matches and no profile applies, encodeType stays
        // empty and mCurEncodeTypeIndex keeps its previous value.
        mEncodeTypeList = (ArrayList<String>) mEncodeCapOption.VideoCompressionTypes;
        if (mEncodeTypeList.contains(LocalConfigCapUtil.ECNAME[videoEncOpt.stuVideoFormat.emCompression])) {
            int index = mEncodeTypeList.indexOf(LocalConfigCapUtil.ECNAME[videoEncOpt.stuVideoFormat.emCompression]);
            encodeType = mEncodeTypeList.get(index);
            mCurEncodeTypeIndex = index;
        }
        // For an empty or "H.264" type with a profile present, the profile name replaces it.
        // emProfile is one-based, so emProfile 2 reads MODEPROFILE[1].
        if ((encodeType.equals("") || encodeType.equals("H.264")) && videoEncOpt.stuVideoFormat.abProfile
                && mEncodeTypeList.contains(LocalConfigCapUtil.MODEPROFILE[videoEncOpt.stuVideoFormat.emProfile - 1])) {
            int index = mEncodeTypeList.indexOf(LocalConfigCapUtil.MODEPROFILE[videoEncOpt.stuVideoFormat.emProfile - 1]);
            encodeType = mEncodeTypeList.get(index);
            mCurEncodeTypeIndex = index;
        }
        mEncodeModeText.setText(encodeType);

        mVideoCheckBox.setSelected(videoEncOpt.bVideoEnable);
        // Audio depends on video: with video off, audio is shown unselected and cannot be toggled.
        if (!videoEncOpt.bVideoEnable) {
            mAudioCheckBux.setSelected(false);
            mAudioCheckBux.setEnabled(false);
        } else {
            mAudioCheckBux.setSelected(videoEncOpt.bAudioEnable);
            mAudioCheckBux.setEnabled(true);
        }

        mResolutionList = mEncodeCapOption.VideoResolutionTypes;
        // Width and height are turned into a resolution name. If the list lacks it, index 0 is
        // shown, so the capability list must not be empty.
        String resolution = ResolutionTransform.getImageSizeStr(videoEncOpt.stuVideoFormat.nWidth, videoEncOpt.stuVideoFormat.nHeight);
        mCurResolutionIndex = 0;
        for (int i = 0; i < mResolutionList.size(); i++) {
            if (mResolutionList.get(i).equals(resolution)) {
                mCurResolutionIndex = i;
                break;
            }
        }
        mResolutionText.setText(mResolutionList.get(mCurResolutionIndex));

        mFrameRateList.clear();
        int fpsMax = mEncodeCapOption.FPSMax;
        for (int i = 1; i <= fpsMax; i++) {
            mFrameRateList.add(i);
        }
        int fps = (int) videoEncOpt.stuVideoFormat.nFrameRate;
        // The device rate is capped at the capability maximum. For example, with FPSMax 25 and a
        // device rate of 30, the text shows 25 and the index is 24.
        fps = fps > fpsMax ? fpsMax : fps;
        mCurFrameRateIndex = fps - 1;
        mFrameRateText.setText(String.valueOf(fps));
        
        mCurBitRateTypeIndex = videoEncOpt.stuVideoFormat.emBitRateControl;
        // For MJPEG the bit rate control list shrinks to its first entry and the index is forced
        // to 0.
        if (encodeType.equals("MJPEG")) {
        	setQualiyEnable(false);
            mBitRateTypeList = Arrays.asList(getResources().getStringArray(R.array.remote_chn_bit_rate_type)[0]);
            mCurBitRateTypeIndex = 0;
        } else {
        	setQualiyEnable(true);
            mBitRateTypeList = Arrays.asList(getResources().getStringArray(R.array.remote_chn_bit_rate_type));
        }
        // The quality row is hidden whenever the control index is 0, so it is visible only for a
        // later control type on a non-MJPEG stream.
        if (mCurBitRateTypeIndex == 0) {
            setQualiyEnable(false);
        }
        mBitRateControlText.setText(mBitRateTypeList.get(mCurBitRateTypeIndex));

        // 图像质量从1开始，转为从0开始的下标
        mCurQualityIndex = videoEncOpt.stuVideoFormat.emImageQuality - 1;
        // The next two lines clamp the index into 0..size-1. For example, with six quality
        // entries, emImageQuality 9 gives 8 and is clamped to 5, and emImageQuality 0 gives -1 and
        // is raised to 0.
        mCurQualityIndex = mCurQualityIndex > mQualityList.size() -1 ? mQualityList.size() -1 : mCurQualityIndex;
        mCurQualityIndex = mCurQualityIndex >= 0 ? mCurQualityIndex : 0;
        mQualityText.setText(mQualityList.get(mCurQualityIndex));
        
        int bitRate = videoEncOpt.stuVideoFormat.nBitRate;
        int bitRateMin = mEncodeCapOption.BitRateMin;
        int bitRateMax = mEncodeCapOption.BitRateMax;
        // The displayed bit rate is clamped into the capability range. For example, with min 100
        // and max 6000, a device value of 8000 is shown as 6000.
        bitRate = bitRate < bitRateMin ? bitRateMin : bitRate;
        bitRate = bitRate > bitRateMax ? bitRateMax : bitRate;
        mBitRatText.setText(String.valueOf(bitRate));
    }
    
    /**
     * Changes only the visibility of the quality row; the stored quality index and the value held
     * by EncodeManager stay as they are.
     */
    private void setQualiyEnable(boolean enable) {
    	if (!enable) {
    		mQualityLayout.setVisibility(View.GONE);
    	} else {
    		mQualityLayout.setVisibility(View.VISIBLE);
    	}
    }

    private void updateEncodeType(int index) {
        // This dialog and the ones in updateResolution and updateFramerate stay up until a
        // callback hides them; in this class only onGetEncodeConfig and onSetEncodeConfigEX do so.
        showProgressDialog(R.string.common_msg_get_cfg, false);
        String encodeType = mEncodeTypeList.get(index);
        EncodeManager.instance().updateEncodeType(mDevice, mCurChannel, mIsMain, encodeType);
    }

    private void updateResolution(int index) {
        showProgressDialog(R.string.common_msg_get_cfg, false);
        String resolution = mResolutionList.get(index);
        EncodeManager.instance().updateResolution(mDevice, mCurChannel, mIsMain, resolution);
    }

    private void updateFramerate(int index) {
        showProgressDialog(R.string.common_msg_get_cfg, false);
        int frameRate = mFrameRateList.get(index);
        EncodeManager.instance().updateFrameRate(mDevice, mCurChannel, mIsMain, frameRate);
    }

    private void updateBitRateControl(int index) {
    	// Unlike encode type, resolution and frame rate, this change is stored locally and in
    	// EncodeManager without a device call or a dialog, and the text updates at once. Index 0
    	// hides the quality row, as in insertView.
    	mCurBitRateTypeIndex = index;
        EncodeManager.instance().updateBitRateControl(mIsMain, index);
        mBitRateControlText.setText(mBitRateTypeList.get(index));
        if (index == 0) {
            setQualiyEnable(false);
        } else {
        	setQualiyEnable(true);
        }
    }
    
    private void updateQuality(int index) {
    	// Stored locally and in EncodeManager for the current stream only; no device call is made
    	// until save.
    	mCurQualityIndex = index;
        EncodeManager.instance().updateQuality(mIsMain, index);
        mQualityText.setText(mQualityList.get(index));
    }

    private void choseChannel() {
        String[] channelNames = new String[mChannelTitles.size()];
        mChannelTitles.toArray(channelNames);
        Intent intent = new Intent();
        intent.putExtra("type", 100);
        intent.putExtra("channelNames", channelNames);
        // The current channel is sent so the chooser can mark it; the choice comes back under
        // request code 100 as "channelNum".
        intent.putExtra("usefulChannel", new int[]{mCurChannel});
        intent.setClass(this, ChannelChooseActivity.class);
        startActivityForResult(intent, 100);
        ChannelConfigActivity.this.overridePendingTransition(R.anim.activity_right,
                R.anim.activity_left);
    }

    /**
     * Both tabs call this, and it always switches to the other stream (!mIsMain), so tapping the
     * tab already selected also switches.
     */
    private void setTabChanged() {
        if (mEncodeInfo == null) {
            return;
        }
        // List.add inserts the edited name at mCurChannel, so later entries move up one place.
        mChannelNames.add(mCurChannel, mChannelNameText.getText().toString().trim());
        // A bit rate that fails validation keeps the current stream displayed; a valid one has
        // already been pushed to EncodeManager for the stream being left.
        if (!validBitRate(mIsMain)) {
            return;
        }
        validBitRate(mIsMain);
        insertView(!mIsMain, mCurChannel);
    }

    /**
     * Checks run in order: empty text shows a toast; a null capability or config returns false
     * silently; a hidden bit rate row passes without an update; otherwise the value is parsed and
     * range-checked. For example, with range 100~6000, entering 7000 shows the range message
     * "100~6000" and returns false.
     */
    private boolean validBitRate(Boolean isMain) {
        if (mBitRatText.getText().toString() == null
                || mBitRatText.getText().toString().trim().length() <= 0) {
            showToast(getString(R.string.remote_chn_bit_rate_not_null));
            mBitRatText.requestFocus();
            return false;
        }
        if (mEncodeCapabilities == null) {
            return false;
        }
        if (mEncodeInfo == null) {
            return false;
        }
        EncodeCapOption encodeCapOption;
        if (isMain) {
        	encodeCapOption = mEncodeCapabilities.mainFormat[0];
        } else {
        	encodeCapOption = mEncodeCapabilities.extraFormat[0];
        }
        if (mBitRateLayout.getVisibility() == View.GONE) {
        	return true;
        }
        try {
            // Non-numeric text makes Integer.valueOf throw NumberFormatException, which the catch
            // turns into a generic error toast.
            int setValue = Integer.valueOf(mBitRatText.getText().toString().trim());
            int minValue = encodeCapOption.BitRateMin;
            int maxValue = encodeCapOption.BitRateMax;
            String error = getString(R.string.remote_chn_bit_rate_range) + " " + minValue + "~"
                    + maxValue;
            if (setValue > maxValue || setValue < minValue) {
                showToast(error);
                mBitRatText.requestFocus();
                return false;
            }
            // A successful check also stores the value in EncodeManager, so every validation that
            // passes updates the stream's bit rate.
            EncodeManager.instance().updateBitRate(mIsMain, setValue);
        } catch (Exception e) {
            showToast(ErrorHelper.getError(ErrorHelper.UNKNOW_ERROR, this));
            mBitRatText.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * The name must be non-blank, pass UIUtility.stringFilter, and fit in 64 bytes of UTF-8. The
     * limit counts bytes, not characters: 22 CJK characters at 3 bytes each make 66 bytes and are
     * rejected.
     */
    private boolean validChannelName() {
        if (mChannelNameText.getText().toString() == null
                || mChannelNameText.getText().toString().trim().length() <= 0) {
            showToast(R.string.remote_chn_chn_name_null);
            mChannelNameText.requestFocus();
            return false;
        }
        try {
            if (!UIUtility.stringFilter(mChannelNameText.getText().toString())) {
                showToast(R.string.common_name_invalid);
                mChannelNameText.requestFocus();
                return false;
            }
            int bytes = mChannelNameText.getText().toString().trim().getBytes("utf-8").length;
            if (bytes > 64) {
                showToast(R.string.remote_chn_chn_name_too_long);
                mChannelNameText.requestFocus();
                return false;
            }
        } catch (UnsupportedEncodingException e1) {
            // If UTF-8 is reported as unsupported, the length check is skipped and the name is
            // accepted.
            e1.printStackTrace();
        }
        return true;
    }

    private void updateVideoEnable() {
        if (mEncodeInfo == null) {
            return;
        }
        // Toggles from the shown state. Turning video off clears and disables audio; turning it
        // back on re-enables audio but leaves it unselected.
        boolean videoEnable = !mVideoCheckBox.isSelected();
        mVideoCheckBox.setSelected(videoEnable);
        if (!videoEnable) {
            mAudioCheckBux.setSelected(false);
            mAudioCheckBux.setEnabled(false);
        } else {
            mAudioCheckBux.setEnabled(true);
        }
        EncodeManager.instance().updateVideoEnable(mIsMain, videoEnable);
    }

    private void updateAudioEnable() {
        if (mEncodeInfo == null) {
            return;
        }
        // Toggles from the shown state; when video is off the audio control is disabled, so this
        // is not reached from a click.
        boolean audioEnable = !mAudioCheckBux.isSelected();
        mAudioCheckBux.setSelected(audioEnable);
        EncodeManager.instance().updateAudioEnable(mIsMain, audioEnable);
    }

    @SuppressWarnings("unchecked")
    private void gotoSpinner(int id) {
        if (mEncodeInfo == null) {
            return;
        }
        // Builds the item titles and the preselected index for the shared picker. The eventId
        // tells onActivityResult which field the answer belongs to.
        List<String> itemSource = new ArrayList<String>();
        ArrayList<Integer> itemSelcetedID = new ArrayList<Integer>();
        int eventId = 0;
        switch (id) {
            case R.id.encode_mode_lable:
                itemSelcetedID.add(mCurEncodeTypeIndex);
                itemSource.addAll(mEncodeTypeList);
                eventId = 108;
                break;
            case R.id.resolution_lable:
                itemSelcetedID.add(mCurResolutionIndex);
                itemSource.addAll(mResolutionList);
                eventId = 110;
                break;
            case R.id.framerate_lable:
                itemSelcetedID.add(mCurFrameRateIndex);
                // Frame rates are turned into strings because the picker takes only string titles.
                List<String> frameRateList = new ArrayList<String>();
                for (Integer value : mFrameRateList) {
                    frameRateList.add(String.valueOf(value));
                }
                itemSource.addAll(frameRateList);
                eventId = 112;
                break;
            case R.id.bitrate_control_lable:
                itemSelcetedID.add(mCurBitRateTypeIndex);
                itemSource.addAll(mBitRateTypeList);
                eventId = 114;
                break;
            case R.id.quality_lable:
                itemSelcetedID.add(mCurQualityIndex);
                itemSource.addAll(mQualityList);
                eventId = 116;
                break;
            // An unmatched id leaves eventId 0 with an empty list; onActivityResult's default case
            // then does nothing with the result.
            default:
                break;
        }
        Intent intent = new Intent();
        intent.putStringArrayListExtra("item_titles", (ArrayList<String>) itemSource);
        intent.putIntegerArrayListExtra("item_selected_ids", itemSelcetedID);
        intent.putExtra("eventId", eventId);
        intent.setClass(this, CommonSpinnerActivity.class);
        startActivityForResult(intent, 118);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_left_image: {
                exit();
                break;
            }
            case R.id.channel_lable: {
                choseChannel();
                break;
            }
            case R.id.tab_main: {
                setTabChanged();
                break;
            }
            case R.id.tab_sub: {
                setTabChanged();
                break;
            }
            case R.id.encode_mode_lable:
            case R.id.resolution_lable:
            case R.id.framerate_lable:
            case R.id.bitrate_control_lable:
            case R.id.quality_lable: {
                gotoSpinner(view.getId());
                break;
            }
            case R.id.audio_enable_btn: {
                updateAudioEnable();
                break;
            }
            case R.id.video_enable_btn: {
                updateVideoEnable();
                break;
            }
            case R.id.title_right_image: {
                // The save sequence skips work while a save is pending or no config is loaded. It
                // then validates the bit rate, which also stores it, then the name, and only then
                // sets the flag and sends the trimmed name with mEncodeInfo.
                if (mIsDialogShow) {
                    return;
                }
                if (mEncodeInfo == null) {
                    return;
                }
                if (!validBitRate(mIsMain)) {
                    return;
                }
                if (!validChannelName()) {
                    return;
                }
                mIsDialogShow = true;
                showProgressDialog(R.string.common_msg_save_cfg, false);
                EncodeManager.instance().setEncodeConfigEX(mDevice, mCurChannel,
                        mChannelNameText.getText().toString().trim(), mEncodeInfo);
                break;
            }
        }
    }

	@Override
	public void onGetEncodeConfig(int errorCode, CFG_ENCODE_INFO encodeInfo, EncodeCapabilities encodeCapabilities, VideoStandar mVideoStandar) {
		 // When the screen is closing, only the dialog is hidden and the new config is ignored.
		 if (isFinishing()) {
	            hindProgressDialog();
	            return;
	        }
	        // Config and capabilities are stored even on error, but clesrView then resets
	        // mEncodeInfo to null.
	        mEncodeInfo = encodeInfo;
	        mEncodeCapabilities = encodeCapabilities;
	        if (errorCode == 0) {
	            // Redraws the stream type that was showing, using the current channel.
	            insertView(mIsMain, mCurChannel);
	        } else {
	            clesrView();
	            showToast(ErrorHelper.getError(ErrorHelper.GET_CONFIG_ERROR, this));
	        }
	        hindProgressDialog();
	}
	
	@Override
	public void onSetEncodeConfigEX(int errorCode) {
		if (isFinishing()) {
            hindProgressDialog();
            return;
        }
        if (errorCode == 0) {
            // On success the new name is written to ChannelManager and the names and titles are
            // reloaded, so the chooser lists the saved name.
            ChannelManager.instance().updateChannelName(mChannelNameText.getText().toString().trim(),
                    mDevice.getId(), mCurChannel);
            getChannelNames();
            showToast(R.string.common_msg_save_cfg_success);
        } else {
            showToast(ErrorHelper.getError(ErrorHelper.SET_CONFIG_ERROR, this));
        }
        hindProgressDialog();
        // Cleared on both success and failure, which enables saving again.
        mIsDialogShow = false;
		
	}

	/**
	 * This screen takes no action on this callback or on onGetEncodeConfigEX below.
	 */
	@Override
	public void onSetEncodeConfig(int msgId) {
		
	}

	@Override
	public void onGetEncodeConfigEX(int msgId, CFG_ENCODE_INFO curEncodeInfo,
			EncodeCapabilities encodeCapabilities,
			VideoStandar curVideoStandar, ArrayList<String> resolutionList) {
	}

}
