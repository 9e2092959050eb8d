/*
 * Builds the toolbar strip for one CellWindow: a title label, a video-mode label and a bit-rate
 * label, plus three image buttons whose normal and focus bitmaps come from the IResource taken
 * from the parent window. The title text and the icon IDs are both looked up through the parent's
 * page handle, going from the window's position to a window index to a toolbar text. Flashing a
 * button starts a per-index daemon Timer that posts the button index every 500 ms to the handler,
 * and the handler toggles that button. showDefaultView and stopShining cancel these timers, and
 * removeAllMsgHandle drops messages that are already queued.
 */
package com.mm.uc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.Common.CommonUtils;
import com.mm.UIControl.UCImageView;

import java.util.Timer;
import java.util.TimerTask;

public class CellWindowBar extends LinearLayout {

    /**
     * Receives the button index posted by BtnTimerTask and flips that button between focus and
     * normal state, so a 500 ms period gives one full on/off cycle per second. The no-argument
     * Handler binds to the Looper of the thread that builds this bar, so the view changes run
     * there and not on the Timer thread.
     */
    final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message message) {
            int nIndex = message.what;
            // Indexes come only from BtnTimerTask, and startShining has already turned away
            // indexes above 2, so the lookup finds one of the three buttons.
            UCImageView btn = getBtnByIndex(nIndex);

            if (btn.isFocus()) {
                btn.setNormalState();
            } else {
                btn.setFocusState();
            }
        }
    };
    /**
     * Fixed IDs that are given to the child views through setId.
     */
    private final int textID = 0x5F000001;
    private final int videoModeTextID = 0x5F000002;
    private final int bitRateTextID = 0x5F000003;
    private final int button1ID = 0x5F000004;
    private final int button2ID = 0x5F000005;
    private final int button3ID = 0x5F000006;
    private CellWindow mParentWin;
    private IResource mResource;
    private UCImageView mButton1;
    private UCImageView mButton2;
    private UCImageView mButton3;

    private TextView mTextView;
    private TextView mVideoModeTextView;
    private TextView mBitRateTextView;

    /**
     * Holds one Timer slot for each button index from 0 to 2. A slot keeps its Timer after cancel,
     * and calling Timer.cancel again on it has no effect.
     */
    private Timer[] mTimer = new Timer[3];

    /**
     * The resource must be read from the parent before initCellWindowBar runs, because the layout
     * setup calls mResource. The buttons are only created here; their bitmaps are loaded later by
     * reLoadResource or setToolbarImage.
     */
    public CellWindowBar(Context context, CellWindow parentWin) {
        super(context);
        mParentWin = parentWin;
        mResource = mParentWin.getCusResource();

        mButton1 = new UCImageView(context);
        mButton2 = new UCImageView(context);
        mButton3 = new UCImageView(context);
        initCellWindowBar(context);
    }

    /**
     * visibled is passed straight to setVisibility, so it should be View.VISIBLE, INVISIBLE or
     * GONE. An index above 2 is logged and ignored.
     */
    public void setToolbarImageVisible(int index, int visibled) {
        if (index > 2) {
            Log.d("apptest", "setToolbarImageVisible fail");
            return;
        }
        if (index == 0) {
            mButton1.setVisibility(visibled);
        } else if (index == 1) {
            mButton2.setVisibility(visibled);
        } else if (index == 2) {
            mButton3.setVisibility(visibled);
        } else {
            Log.d("apptest", "setToolbarImageVisible fail " + index);
            return;
        }
    }

    public void setToolbarImage(int index, String iconName) {
        // Passing true asks the resource for the normal-state icon, so only the normal bitmap is
        // replaced and the focus bitmap stays as it was. An index outside 0 to 2 still does the
        // lookup but changes no button.
        int imgSrd = mResource.getToolbarImageID(index, iconName, true);
        switch (index) {
            case 0:
                mButton1.setNormalSrc(CommonUtils.loadBitmap(getContext(), imgSrd));
                break;
            case 1:
                mButton2.setNormalSrc(CommonUtils.loadBitmap(getContext(), imgSrd));
                break;
            case 2:
                mButton3.setNormalSrc(CommonUtils.loadBitmap(getContext(), imgSrd));
                break;
        }

    }

    public void setToolbarVideoModeText(String videoMode) {
        if (mVideoModeTextView == null) {
            return;
        }
        mVideoModeTextView.setText(videoMode);

        // The background is shown only when there is text. A null or empty mode sets resource 0,
        // which Android treats as removing the background, so no empty badge is left behind.
        if (videoMode == null || "".equals(videoMode)) {
            mVideoModeTextView.setBackgroundResource(0);
        } else {
            mVideoModeTextView.setBackgroundResource(CommonUtils.getResourseIdByName("com.mm.res.phone", "drawable", "mode_bg"));
        }
    }

    /**
     * Leaves the label as setToolbarVideoModeText("") would: no text and no background.
     */
    public void clearToolbarVideoModeText(String videoMode) {
        if (mVideoModeTextView == null) {
            return;
        }
        mVideoModeTextView.setText("");
        mVideoModeTextView.setBackgroundResource(0);
    }

    public void setToolbarBitRateText(String bitRate) {
        if (mBitRateTextView == null) {
            return;
        }
        mBitRateTextView.setText(bitRate);
    }

    /**
     * GONE takes the label out of the layout entirely, so the weighted title can use the freed
     * width. showToolbarBitRateText brings it back.
     */
    public void hideToolbarBitRateText() {
        if (mBitRateTextView == null) {
            return;
        }
        mBitRateTextView.setVisibility(GONE);
    }

    public void showToolbarBitRateText() {
        if (mBitRateTextView == null) {
            return;
        }
        mBitRateTextView.setVisibility(VISIBLE);
    }

    public void clearToolbarBitRateText(String bitRate) {
        if (mBitRateTextView == null) {
            return;
        }
        mBitRateTextView.setText("");
    }

    /**
     * Normal mode sets the focus state once and starts no timer. For flashing, any timer already
     * running for this index is cancelled first, so calling this twice does not leave two timers
     * toggling the same button and undoing each other's changes.
     */
    public boolean startShining(int index, IWindowComponent.FlashMode flashMode) {
        if (index > 2) {
            return false;
        }
        if (flashMode == IWindowComponent.FlashMode.Normal) {
            getBtnByIndex(index).setFocusState();
            return true;
        }

        /*该时钟进行闪烁 */
        if (mTimer[index] != null) {
            mTimer[index].cancel();
        }
        // Timer(true) runs on a daemon thread. A delay of 0 makes the first toggle happen at once,
        // and the period of 500 ms sets the toggle rate.
        mTimer[index] = new Timer(true);
        BtnTimerTask task = new BtnTimerTask(index);
        mTimer[index].schedule(task, 0, 500);
        return true;
    }

    /**
     * Both modes leave the button in normal state. In flashing mode the timer is cancelled first,
     * so it posts no further toggles after the reset.
     */
    public boolean stopShining(int index, IWindowComponent.FlashMode flashMode) {
        if (index > 2) {
            return false;
        }
        if (flashMode == IWindowComponent.FlashMode.Normal) {
            UCImageView button = getBtnByIndex(index);
            button.setNormalState();
            return true;
        }

        if (mTimer[index] != null) {
            mTimer[index].cancel();
        }
        UCImageView button = getBtnByIndex(index);
        button.setNormalState();
        return true;
    }

    /**
     * The new resource must be stored before reLoadResource, because the icon lookup reads
     * mResource. refreshToolbar then restyles the title and resets its text.
     */
    public void reInit(Context context, IResource res) {
        mResource = res;
        // 重新加载资源（取图像id）
        reLoadResource();
        refreshToolbar();
    }

    /**
     * The title is restyled before the page-handle check, so it is restyled even when there is no
     * page handle; in that case the text is left unchanged. Otherwise the position is mapped to a
     * window index, the title is set from that index, and the bit rate is reset to "0KB/s".
     */
    public void refreshToolbar() {
        mResource.setToolbarProperty(mTextView);

        int nPos = mParentWin.getPosition();
        // 取卷标显示名字
        if (mParentWin.getPageHandle() == null) {
            return;
        }
        String szText = "";
        int nIndex = mParentWin.getPageHandle().getWinIndexByPostion(nPos);
        szText = mParentWin.getPageHandle().getToolbarText(nIndex);

        mTextView.setText(szText);

        mBitRateTextView.setText("0KB/s");
    }

    /**
     * @Description: <br>
     * 重新加载资源（取图像id）
     */
    public void reLoadResource() {
        // For each of the three buttons, true loads the normal icon and false loads the focus
        // icon. getResourceID gives 0 for every icon while the bar has no parent.
        Bitmap imgSrc = CommonUtils.loadBitmap(getContext(), getResourceID(0, true));
        mButton1.setNormalSrc(imgSrc);
        imgSrc = CommonUtils.loadBitmap(getContext(), getResourceID(0, false));
        mButton1.setFocusSrc(imgSrc);
        imgSrc = CommonUtils.loadBitmap(getContext(), getResourceID(1, true));
        mButton2.setNormalSrc(imgSrc);
        imgSrc = CommonUtils.loadBitmap(getContext(), getResourceID(1, false));
        mButton2.setFocusSrc(imgSrc);
        imgSrc = CommonUtils.loadBitmap(getContext(), getResourceID(2, true));
        mButton3.setNormalSrc(imgSrc);
        imgSrc = CommonUtils.loadBitmap(getContext(), getResourceID(2, false));
        mButton3.setFocusSrc(imgSrc);
    }

    /**
     * Cancels all three flash timers before resetting the buttons, so no timer flips a button back
     * to focus afterwards. Unlike refreshToolbar, this method does not check for a missing page
     * handle.
     */
    public void showDefaultView() {
        for (int i = 0; i < 3; i++) {
            if (mTimer[i] != null) {
                mTimer[i].cancel();
            }
        }

        mButton1.setNormalState();
        mButton2.setNormalState();
        mButton3.setNormalState();

        int nPos = mParentWin.getPosition();
        // 取卷标显示名字
        int nIndex = mParentWin.getPageHandle().getWinIndexByPostion(nPos);
        String szText = mParentWin.getPageHandle().getToolbarText(nIndex);
        mTextView.setText(szText);
        mVideoModeTextView.setText("");
        mVideoModeTextView.setBackgroundResource(0);

        mBitRateTextView.setText("0KB/s");
    }

    /**
     * The focused and normal toolbar backgrounds are both chosen by the resource, so a resource
     * swap in reInit also changes how focus looks.
     */
    protected void showFocus() {
        mResource.setToolbarFocusBackground(this);
    }

    protected void lostFocus() {
        mResource.setToolbarNormalBackground(this);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    // 根据按键索引返回相应的imageview对象
    private UCImageView getBtnByIndex(int index) {
        // Any index other than 0, 1 or 2 returns null.
        UCImageView button = null;
        switch (index) {
            case 0:
                button = mButton1;
                break;
            case 1:
                button = mButton2;
                break;
            case 2:
                button = mButton3;
                break;
        }
        return button;
    }

    /**
     * Children are added in this order: title, video mode, then bit rate. Because the title has
     * weight 1, it takes the leftover width and pushes the other two labels to the right edge.
     */
    private void initCellWindowBar(Context context) {
        setPadding(1, 0, 1, 1);

        setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        mResource.setPlayWinBackground(this);

        // 添加卷标
        AddText(context, this);

        AddVideoModeText(context, this);
        AddBitRateText(context, this);
    }

    /**
     * @param nIndex: <br>
     * nIndex = 0 按钮1 <br>
     * nIndex = 1 按钮2 <br>
     * nIndex = 2 按钮3
     * @param bFlag: <br>
     * true 取普通状态图标，false 取焦点状态图标
     * @return 图标ID，未添加到父视图时返回0
     * @Description: <br>
     * 提取图标ID <br>
     * 提取当前窗口按钮对应的图标 <br>
     */
    private int getResourceID(int nIndex, boolean bFlag) {
        if (null == getParent()) {
            return 0;
        }
        // The icon depends on the window's toolbar text. The position is mapped to a window index
        // and then to a text, and the resource maps the button index, that text and the state flag
        // to a drawable ID.
        int nPos = mParentWin.getPosition();
        // 取卷标显示名字
        int nIndex2 = mParentWin.getPageHandle().getWinIndexByPostion(nPos);
        String szText = mParentWin.getPageHandle().getToolbarText(nIndex2);
        int nResid = mResource.getToolbarImageID(nIndex, szText, bFlag);
        return nResid;
    }

    /**
     * Sizes the button to its content, adds the resource's button gap as right padding, loads the
     * normal and focus icons, turns off touch handling and appends the button to the layout.
     */
    private void addButton(Context context, LinearLayout layout, UCImageView button, int pos, int id) {
        button.setId(button3ID);
        button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        button.setPadding(0, 0, mResource.getImageBtnGap(), 0);
        Bitmap imgSrc = CommonUtils.loadBitmap(context, getResourceID(2, true));
        button.setNormalSrc(imgSrc);
        imgSrc = CommonUtils.loadBitmap(context, getResourceID(2, false));
        button.setFocusSrc(imgSrc);
        button.setTouchEnable(false);
        layout.addView(button);
    }

    //添加卷标文字

    private void AddText(Context context, LinearLayout layout) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // With weight 1 and WRAP_CONTENT, the title takes all the width that the unweighted labels
        // leave free.
        params.weight = 1;
        mTextView = new TextView(context);
        mTextView.setId(textID);
        mResource.setToolbarProperty(mTextView);

        mTextView.setPadding(mResource.getTextPaddingLeft(), 0, 0, 0);
        mTextView.setGravity(Gravity.CENTER_VERTICAL);
        mTextView.setLayoutParams(params);

        mTextView.setSingleLine();
        // A repeat limit of -1 makes the marquee scroll forever. Android only scrolls a marquee in
        // a view that is selected or focused, which is why touch-mode focus is enabled here.
        if (mResource.isToolbarTextMarquee()) {
            mTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            mTextView.setMarqueeRepeatLimit(-1);
            mTextView.setFocusableInTouchMode(true);
        }

        layout.addView(mTextView);
    }

    //添加视频模式文字

    private void AddVideoModeText(Context context, LinearLayout layout) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        mVideoModeTextView = new TextView(context);
        mVideoModeTextView.setId(videoModeTextID);
        mResource.setToolbarProperty(mVideoModeTextView);

        mVideoModeTextView.setPadding(mResource.getTextPaddingLeft(), 0, 0, 0);
        mVideoModeTextView.setGravity(Gravity.CENTER_VERTICAL);
        mVideoModeTextView.setLayoutParams(params);

        mVideoModeTextView.setSingleLine();
        if (mResource.isToolbarTextMarquee()) {
            mVideoModeTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            mVideoModeTextView.setMarqueeRepeatLimit(-1);
            mVideoModeTextView.setFocusableInTouchMode(true);
        }

        layout.addView(mVideoModeTextView);

        //模式字体颜色修改
        mVideoModeTextView.setTextColor(Color.WHITE);
    }

    //添加码流细节

    private void AddBitRateText(Context context, LinearLayout layout) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // Has no weight, so it keeps the width of its text at the right end of the bar.
        mBitRateTextView = new TextView(context);
        mBitRateTextView.setId(bitRateTextID);
        mResource.setToolbarProperty(mBitRateTextView);

        mBitRateTextView.setPadding(mResource.getTextPaddingLeft(), 0, 0, 0);
        mBitRateTextView.setGravity(Gravity.CENTER_VERTICAL);
        mBitRateTextView.setLayoutParams(params);

        mBitRateTextView.setSingleLine();
        if (mResource.isToolbarTextMarquee()) {
            mBitRateTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            mBitRateTextView.setMarqueeRepeatLimit(-1);
            mBitRateTextView.setFocusableInTouchMode(true);
        }

        layout.addView(mBitRateTextView);
    }

    /**
     * A null token removes every pending callback and message. Running timers are not cancelled
     * here, so they keep posting new toggles until showDefaultView or stopShining cancels them.
     */
    public void removeAllMsgHandle() {
        if (handler != null) {
            /** When release, stop all msg sent to the main thread*/
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Runs on the Timer thread and only posts the button index. All view changes happen in the
     * handler.
     */
    class BtnTimerTask extends TimerTask {

        int mIndex;

        BtnTimerTask(int nIndex) {
            mIndex = nIndex;
        }

        @Override
        public void run() {
            Message msg = new Message();
            msg.what = mIndex;
            handler.sendMessage(msg);
        }
    }

}
