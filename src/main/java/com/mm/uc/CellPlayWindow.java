/*
 * Builds and drives the video area of one cell, a RelativeLayout whose children are stacked in the
 * order they are added, so later ones draw on top. The owning cell constructs it, then must call
 * initCellPlayWindow before any other method, since every child view is null until then. Show and
 * hide calls only toggle visibility of those children; playVideo and stopVideo swap the surface
 * and the background. Surface lifecycle callbacks and control button clicks are passed straight to
 * the CellWindow, and PTZ feedback signs are hidden again by a delayed Runnable on this view's
 * Handler.
 */
package com.mm.uc;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.direct.boshi.R;

/**
 * The video area of a cell: the player's surface, a plain background while nothing plays, the
 * frame of the selected cell, and the open, retry, replay and lock buttons and the wait spinner
 * laid over it. A button click goes to the cell as a control click.
 */
public class CellPlayWindow extends RelativeLayout implements SurfaceHolder.Callback {
    /**
     * Not final because reInit swaps in a new resource and reapplies its background and focus
     * colour to the existing views.
     */
    private IResource mResource;
    private final CellWindow mCell;
    private SurfaceView mSurfaceView;
    private View mDefaultView;
    private View mFocusView;
    private View mHelpBackView;
    private TextView mOpenBtn;
    private TextView mRefreshBtn;
    private TextView mReplayBtn;
    private TextView mLockBtn;
    private TextView mSignView;
    private ProgressBar mWaitProgress;
    /**
     * Created on the constructing thread, so the delayed sign hiding runs on that thread's looper.
     */
    private final Handler mHandler = new Handler();
    /**
     * Posted one second after each sign is shown; removeAllMsgHandle cancels it, which leaves a
     * visible sign on screen.
     */
    private final Runnable mHideSign = new Runnable() {
        @Override
        public void run() {
            mSignView.setVisibility(GONE);
        }
    };

    /**
     * Only stores the collaborators; no child view exists until initCellPlayWindow runs.
     */
    public CellPlayWindow(Context context, IResource resource, CellWindow cell) {
        super(context);
        mResource = resource;
        mCell = cell;
    }

    /**
     * Child order sets the drawing order: surface, background, dim layer, focus frame, the four
     * buttons, the sign and finally the spinner on top.
     */
    public void initCellPlayWindow() {
        Context context = getContext();
        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(this);
        // Hidden until playVideo; stopVideo returns it to INVISIBLE rather than GONE, so it keeps
        // its full-size layout.
        mSurfaceView.setVisibility(INVISIBLE);
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mDefaultView = new View(context);
        mResource.setPlayWinBackground(mDefaultView);
        addView(mDefaultView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mHelpBackView = new View(context);
        // A translucent dark layer used as a backdrop by showHelpBack.
        mHelpBackView.setBackgroundColor(0x80000000);
        mHelpBackView.setVisibility(GONE);
        addView(mHelpBackView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mFocusView = new View(context);
        mFocusView.setVisibility(INVISIBLE);
        addView(mFocusView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Needs both mResource and mFocusView, so it must come after the focus view is created.
        setFocusFrame();

        // All four buttons are centred in the same spot, so they overlap; callers show one at a
        // time.
        mOpenBtn = addButton(context, R.string.uc_open, IWindowListener.ControlType.Control_Open);
        mRefreshBtn = addButton(context, R.string.uc_refresh, IWindowListener.ControlType.Control_Reflash);
        mReplayBtn = addButton(context, R.string.uc_replay, IWindowListener.ControlType.Control_Replay);
        // A null type gives the lock button a different colour and no click listener, so tapping
        // it does nothing.
        mLockBtn = addButton(context, R.string.uc_locked, null);
        // A fresh cell starts with only the open button showing, as showDefaultView also leaves
        // it.
        mOpenBtn.setVisibility(VISIBLE);

        mSignView = new TextView(context);
        mSignView.setTextColor(Color.WHITE);
        mSignView.setTextSize(28);
        mSignView.setVisibility(GONE);
        LayoutParams signParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        signParams.addRule(CENTER_IN_PARENT);
        addView(mSignView, signParams);

        mWaitProgress = new ProgressBar(context);
        mWaitProgress.setVisibility(GONE);
        LayoutParams waitParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        waitParams.addRule(CENTER_IN_PARENT);
        addView(mWaitProgress, waitParams);
    }

    /**
     * Creates a centred, initially hidden text button; when type is non-null a click calls the
     * cell's onControlClick with that type, which is how buttons reach the event hub.
     */
    private TextView addButton(Context context, int textId, final IWindowListener.ControlType type) {
        TextView button = new TextView(context);
        button.setText(textId);
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        button.setPadding(24, 12, 24, 12);
        button.setBackgroundColor(type == null ? 0xFF9E3A3A : 0xFF3A6E9E);
        button.setVisibility(GONE);
        if (type != null) {
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCell.onControlClick(type);
                }
            });
        }
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(button, params);
        return button;
    }

    /**
     * A transparent fill with a 3-pixel stroke in the resource's focus colour, so only a border is
     * drawn over the video.
     */
    private void setFocusFrame() {
        GradientDrawable frame = new GradientDrawable();
        frame.setColor(Color.TRANSPARENT);
        frame.setStroke(3, mResource.getFocusColor());
        mFocusView.setBackground(frame);
    }

    /**
     * Reapplies the new resource's background and focus frame to the views already built, without
     * recreating any child.
     */
    public void reInit(IResource resource, IMessage message) {
        mResource = resource;
        mResource.setPlayWinBackground(mDefaultView);
        setFocusFrame();
    }

    public SurfaceView getSurfaceView() {
        return mSurfaceView;
    }

    public void showCellWindow() {
        setVisibility(VISIBLE);
    }

    public void hidPlayWindow() {
        setVisibility(GONE);
    }

    /**
     * The surface becomes visible and the background is removed from layout, so the video is not
     * covered.
     */
    public void playVideo() {
        mSurfaceView.setVisibility(VISIBLE);
        mDefaultView.setVisibility(GONE);
    }

    /**
     * Reverse of playVideo: the surface is hidden and the plain background shows again.
     */
    public void stopVideo() {
        mSurfaceView.setVisibility(INVISIBLE);
        mDefaultView.setVisibility(VISIBLE);
    }

    /**
     * Returns the cell to its idle look: no video, no spinner, no retry, replay or lock button,
     * only the open button.
     */
    public void showDefaultView() {
        stopVideo();
        hideWaitProgress();
        hideRefreshBtn();
        hideReplayBtn();
        hideLockBtn();
        showOpenBtn();
    }

    public void showFocus() {
        mFocusView.setVisibility(VISIBLE);
        // The frame was added before the buttons, sign and spinner, so it is moved to the front to
        // be drawn above them.
        mFocusView.bringToFront();
    }

    public void lostFocus() {
        mFocusView.setVisibility(INVISIBLE);
    }

    /** Shows for a second which way a PTZ swipe turns the camera. */
    public void onFling(IWindowListener.Direction direction) {
        showSign(direction.name());
    }

    /** Shows for a second which way a PTZ pinch zooms. */
    public void onZoom(IWindowListener.ZoomType type) {
        showSign(type == IWindowListener.ZoomType.ZOOM_IN ? "+" : "-");
    }

    /**
     * Removing the pending hide before posting a new one restarts the one-second timer, so quick
     * repeated swipes keep the sign visible until one second after the last.
     */
    private void showSign(String sign) {
        mSignView.setText(sign);
        mSignView.setVisibility(VISIBLE);
        mSignView.bringToFront();
        mHandler.removeCallbacks(mHideSign);
        mHandler.postDelayed(mHideSign, 1000);
    }

    public void showRefreshBtn() {
        mRefreshBtn.setVisibility(VISIBLE);
    }

    public void hideRefreshBtn() {
        mRefreshBtn.setVisibility(GONE);
    }

    public void showHelpBack() {
        mHelpBackView.setVisibility(VISIBLE);
    }

    public void hideHelpBack() {
        mHelpBackView.setVisibility(GONE);
    }

    public void showOpenBtn() {
        mOpenBtn.setVisibility(VISIBLE);
    }

    public void hideOpenBtn() {
        mOpenBtn.setVisibility(GONE);
    }

    public void showWaitProgress() {
        mWaitProgress.setVisibility(VISIBLE);
    }

    public void hideWaitProgress() {
        mWaitProgress.setVisibility(GONE);
    }

    /**
     * True only when the spinner is VISIBLE; GONE and INVISIBLE both count as hidden.
     */
    public boolean isWaitProgressVisibility() {
        return mWaitProgress.getVisibility() == VISIBLE;
    }

    public void showReplayBtn() {
        mReplayBtn.setVisibility(VISIBLE);
    }

    public void hideReplayBtn() {
        mReplayBtn.setVisibility(GONE);
    }

    public boolean isReplayShow() {
        return mReplayBtn.getVisibility() == VISIBLE;
    }

    public void showLockBtn() {
        mLockBtn.setVisibility(VISIBLE);
    }

    public void hideLockBtn() {
        mLockBtn.setVisibility(GONE);
    }

    public boolean isLockShow() {
        return mLockBtn.getVisibility() == VISIBLE;
    }

    /**
     * Passing null removes every pending callback and message on this handler, including a
     * scheduled sign hide.
     */
    public void removeAllMsgHandle() {
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The three surface callbacks go to the cell unchanged, apart from dropping the format
     * argument on change.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mCell.onSurfaceCreated(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        mCell.onSurfaceChanged(holder, width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mCell.onSurfaceDestroyed(holder);
    }
}
