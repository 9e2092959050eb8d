/*
 * Binds three wheel pickers (resolution, frame rate, bit rate) for one device channel's main or
 * extra stream to the encode configuration that the EncodeManager singleton fetches. getEncodeInfo
 * starts the fetch, and the result arrives in onGetEncodeConfig, which stores the info and
 * capabilities and calls setData to fill the wheels and preselect the current values. Turning a
 * wheel forwards the chosen value to EncodeManager, and the confirm button sends mEncodeInfo back
 * through setEncodeConfig, whose result reaches the FrameSettingCallback. While a request is
 * pending, a progress bar and a click-absorbing overlay are shown, and they are hidden when an
 * EncodeManager result arrives. setData reads mEncodeInfo and mEncodeCapabilities, so it needs a
 * successful fetch first.
 */
package com.mm.android.direct.widget;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.CFG_VIDEOENC_OPT;
import com.mm.android.direct.boshi.R;
import com.mm.android.direct.remoteconfig.encode.EncodeManager;
import com.mm.android.direct.widget.wheel.ArrayWheelAdapter;
import com.mm.android.direct.widget.wheel.WheelView;
import com.mm.buss.encode.ResolutionTransform;
import com.mm.db.Device;
import com.mm.params.EncodeCapOption;
import com.mm.params.EncodeCapabilities;
import com.mm.params.VideoStandar;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives EncodeManager results because initView registers this instance as the singleton's
 * callback.
 */
public class FreamSettingView implements EncodeManager.EncodeCallback {

    private Device device;
    private int    channelId;
    /**
     * Both stay null until the first onGetEncodeConfig with result 0; a failed fetch leaves the
     * previous values in place.
     */
    private CFG_ENCODE_INFO mEncodeInfo;
    private EncodeCapabilities mEncodeCapabilities;
    /**
     * Chooses between stuMainStream/mainFormat and stuExtraStream/extraFormat everywhere in
     * setData.
     */
    private boolean mIsMain;

    private WheelView wv_resolution;
    private WheelView wv_freamRate;//帧率
    private WheelView wv_bitRate;

    private ProgressBar progressBar;
    private View emptyView;

    private View view;

    private FrameSettingCallback mCallback;
    /**
     * Holds exactly the items shown on the bit-rate wheel, in the same order, so a wheel index
     * maps straight back to a value; setData rebuilds it.
     */
    List<Integer> bitRateList;

    /**
     * Candidate bit rates in ascending order; getBitRateList keeps those within the capability
     * range and adds the current rate if it is missing.
     */
    public static int[] BITRATE = new int[]{1, 4, 9, 10, 20, 32, 48, 64, 80, 96,
            128, 160, 192, 224, 256, 384, 448, 512, 640, 768, 896, 1024, 1280,
            1536, 1792, 2048, 4096, 6144, 8192};

    /**
     * Raw capability resolution strings, in the same order as the width*height labels on the
     * wheel, so a selected index can be turned back into the device's string.
     */
    private List<String> mResolutionList = new ArrayList<String>();
    private int textSize;

    /**
     * onGetConfigResult is called only when a fetch fails, with the nonzero result;
     * onSetConfigResult is called after every save, whatever its result.
     */
    public interface FrameSettingCallback{
        void onGetConfigResult(int result);

        void onSetConfigResult(int result);
    }


    /**
     * initView runs inside the constructor, so the passed view must already contain every id that
     * initView looks up.
     */
    public FreamSettingView(Context context,Device device,int channelId,int streamMode,View view){
        this.device = device;
        //streamMode 为 2 时是主码流
        mIsMain = (streamMode == 2);
        this.view = view;
        // Wheel text is one sixth of the row height dimension; for example, 120 px gives 20 px,
        // using integer division.
        textSize = context.getResources()
                .getDimensionPixelOffset(
                        R.dimen.stream_view_height)/6;
        this.channelId = channelId;
        initView();
    }

    public void setCallback(FrameSettingCallback callback){
        mCallback = callback;
    }

    public void initView() {
        EncodeManager.instance().setCallback(this);

        progressBar = (ProgressBar)view.findViewById(R.id.progress_bar);

        wv_resolution = (WheelView) view.findViewById(R.id.wheel_resolution);
        wv_resolution.setTextSize(textSize);
        wv_resolution.setCyclic(true);
        wv_resolution.setChangeListener(new WheelView.ChangeListener() {

            public void onChanged(int selectedItem) {
                showProgress();
                // The index selects the raw capability string, not the displayed width*height
                // label.
                String resolution = mResolutionList.get(selectedItem);
                EncodeManager.instance().updateResolution(device,channelId,mIsMain,resolution);
            }
        });
        wv_freamRate = (WheelView) view.findViewById(R.id.wheel_fream_rate);
        wv_freamRate.setTextSize(textSize);
        wv_freamRate.setCyclic(true);
        wv_freamRate.setChangeListener(new WheelView.ChangeListener() {

            public void onChanged(int selectedItem) {
                showProgress();
                // The wheel's first item is "1", so index 0 means 1 fps; adding 1 turns the index
                // into the rate.
                selectedItem += 1;
                EncodeManager.instance().updateFrameRate(device,channelId,mIsMain,selectedItem);
            }
        });

        wv_bitRate = (WheelView) view.findViewById(R.id.wheel_bit_rate);
        wv_bitRate.setTextSize(textSize);
        wv_bitRate.setCyclic(true);
        wv_bitRate.setChangeListener(new WheelView.ChangeListener() {
            public void onChanged(int selectedItem) {

                // The lookup can also return a current rate that was inserted between the standard
                // values; updateBitRate takes neither the device nor the channel.
                int bitRate = bitRateList.get(selectedItem);
                EncodeManager.instance().updateBitRate(mIsMain,bitRate);
            }
        });

        emptyView = view.findViewById(R.id.empty_view);

        // The save sends whatever mEncodeInfo holds at the moment of the click.
        mConFirmBtn = view.findViewById(R.id.conform);
        mConFirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgress();
                EncodeManager.instance().setEncodeConfig(FreamSettingView.this.device,channelId,mEncodeInfo);
            }
        });
    }

    /**
     * The overlay stays up until onGetEncodeConfig dismisses it.
     */
    public void getEncodeInfo(){
        showProgress();
        EncodeManager.instance().getEncodeConfig(device,channelId);
    }

    public void setData(int videoStandar){
        CFG_VIDEOENC_OPT videoEncOpt;
        EncodeCapOption mainFormat;
        if (mIsMain) {
            // Only the first entry of each stream and format array is used.
            videoEncOpt = mEncodeInfo.stuMainStream[0];
            mainFormat = mEncodeCapabilities.mainFormat[0];
        } else {
            videoEncOpt = mEncodeInfo.stuExtraStream[0];
            mainFormat = mEncodeCapabilities.extraFormat[0];
        }
        mResolutionList.clear();
        List<String> allResolutionList = new ArrayList<>();
        mResolutionList.addAll(mainFormat.VideoResolutionTypes);
        // imageSize names the device's current width and height; the loop compares it with the raw
        // strings, and if nothing matches, the selection falls back to index 0.
        String imageSize = ResolutionTransform.getImageSizeStr(videoEncOpt.stuVideoFormat.nWidth,
                videoEncOpt.stuVideoFormat.nHeight);
        int indexResol = 0;

        for (int i = 0; i < mResolutionList.size(); i++) {
            String reso = mResolutionList.get(i);
            int[] wh = ResolutionTransform.GetWidthHeight(reso, videoStandar);
            // Labels are computed for the given video standard, so the same raw string can show
            // different sizes under different standards.
            allResolutionList.add(wh[0] + "*" + wh[1]);
            if (imageSize.equals(reso )) {
                indexResol = i;
            }
        }

        adapter_resolution = new ArrayWheelAdapter<String>(allResolutionList);
        wv_resolution.setAdapter(adapter_resolution);
        if(mainFormat.VideoResolutionTypes.size() > 0){
            wv_resolution.setCurrentItem(indexResol);
        }

        // The wheel lists 1..FPSMax; for example, FPSMax 25 gives 25 items, and FPSMax 0 or less
        // gives none.
        int fps = mainFormat.FPSMax;
        List<String> frameRate = new ArrayList<String>();
        for (int i = 1; i <= fps; i++) {
            frameRate.add(String.valueOf(i));
        }
        adapter_freamRate = new ArrayWheelAdapter<String>(
                frameRate);
        wv_freamRate.setAdapter(adapter_freamRate);

        // Clamps to the wheel: a device at 30 fps with max 25 selects index 24, and a rate of 0
        // becomes -1 and then 0.
        int curFps = (int) videoEncOpt.stuVideoFormat.nFrameRate;
        if (curFps > fps) {
            curFps = fps;
        }
        curFps = curFps - 1;
        if (curFps < 0) {
            curFps = 0;
        }
        wv_freamRate.setCurrentItem(curFps);

        int curBitRate = videoEncOpt.stuVideoFormat.nBitRate;
        bitRateList = getBitRateList(mainFormat.BitRateMin,
                mainFormat.BitRateMax, curBitRate);
        adapter_bitRate = new ArrayWheelAdapter<Integer>(
                bitRateList);
        wv_bitRate.setAdapter(adapter_bitRate);
        // Stays 0 when the current rate is absent from the list, which can happen in the
        // three-item fallback only if it duplicates a bound.
        int index = 0;
        for (int i = 0; i < bitRateList.size(); i++) {
            if (curBitRate == bitRateList.get(i)) {
                index = i;
                break;
            }
        }
        if(bitRateList.size() > 0){
            wv_bitRate.setCurrentItem(index);
        }


    }
    private View mConFirmBtn;

    private ArrayWheelAdapter<String> adapter_resolution;
    private ArrayWheelAdapter<String> adapter_freamRate;//帧率选择
    private ArrayWheelAdapter<Integer> adapter_bitRate;

    /**
     * The empty click listener makes the overlay consume taps, and bringToFront puts it above its
     * siblings, so the wheels and confirm button underneath can't be used while a request is
     * pending.
     */
    public void showProgress(){
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            emptyView.bringToFront();
            emptyView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //消费点击事件
                }
            });
            emptyView.setVisibility(View.VISIBLE);

        }
    }

    public void dismissProgress(){
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Example with min 100, max 1000 and current 300: filtering keeps 128..896, and 300 lies
     * strictly between 256 and 384, so it is inserted there. Equal values are never inserted twice
     * because the comparisons are strict. A current rate below or above the kept values is
     * prepended or appended. If no candidate fits, the result is [min, current, max] in that
     * order, unsorted if current lies outside.
     */
    private List<Integer> getBitRateList(int brMin, int brMax, int curBitRate) {
        List<Integer> bitRateList = new ArrayList<Integer>();
        for (int i = 0; i < BITRATE.length; i++) {
            if (BITRATE[i] >= brMin && BITRATE[i] <= brMax) {
                bitRateList.add(BITRATE[i]);
            }
        }
        if (bitRateList.size() == 0) {
            bitRateList.add(brMin);
            bitRateList.add(curBitRate);
            bitRateList.add(brMax);
        } else {
            if (curBitRate < bitRateList.get(0)) {
                bitRateList.add(0, curBitRate);
            } else {
                if (curBitRate > bitRateList.get(bitRateList.size() - 1)) {
                    bitRateList.add(curBitRate);
                } else {
                    for (int i = 0; i < bitRateList.size() - 1; i++) {
                        if (bitRateList.get(i) < curBitRate
                                && bitRateList.get(i + 1) > curBitRate) {
                            bitRateList.add(i + 1, curBitRate);
                            break;
                        }
                    }
                }
            }
        }
        return bitRateList;
    }
    @Override
    public void onGetEncodeConfig(int result, CFG_ENCODE_INFO info,
                                  EncodeCapabilities encodeCap, VideoStandar videoStandard) {
        dismissProgress();
        // On failure the stored info and capabilities are left untouched and the wheels are not
        // refilled.
        if(result != 0) {
            if(mCallback != null){
                mCallback.onGetConfigResult(result);
            }
            return;
        }


        mEncodeInfo = info;
        mEncodeCapabilities = encodeCap;

        setData(videoStandard.videoStandar);
    }

    /**
     * The extended variants do nothing here, so results delivered through them neither update the
     * wheels nor hide the overlay.
     */
    @Override
    public void onGetEncodeConfigEX(int result, CFG_ENCODE_INFO info,
                                    EncodeCapabilities encodeCap, VideoStandar videoStandard, ArrayList<String> resolutionList) {

    }

    @Override
    public void onSetEncodeConfig(int result) {
        dismissProgress();
        if(mCallback!=null){
            mCallback.onSetConfigResult(result);
        }
    }

    @Override
    public void onSetEncodeConfigEX(int result) {

    }

}
