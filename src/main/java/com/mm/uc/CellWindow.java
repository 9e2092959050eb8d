/*
 * Hosts one video cell: a play-area container (mViewContain) holds the video surface, and the
 * toolbar and, in one setup, a record-timer bar are added into it as children. Surface, control,
 * long-press, zoom, fling, translate, fisheye and cell-move events are handed to the IMessage
 * handler with this cell as the source. Touches go through dispatchTouchEvent in a fixed order:
 * zoom detection, long-press timing on mLongMsg, the GestureDetector, then normal child dispatch.
 * Once started, mHandle ticks about once a second to show a four-second average download rate on
 * the toolbar. Page-wide state such as selection, play state and PTZ/fisheye flags is read through
 * the parent PlayWindow's page handle, so those checks answer false or do nothing while the cell
 * is detached.
 */
package com.mm.uc;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mm.Api.WindowControlApi;

public class CellWindow extends LinearLayout implements ICellWinow, IWindow {

	/**
	 * Play-area container; the toolbar and record bar are added to it, not to this LinearLayout.
	 * It becomes null after removeViewContain.
	 */
	private CellPlayWindow mViewContain;
	private CellWindowBar mToolbar;
	/**
	 * Created only on the first pass of the public initCellWindow when the policy puts the toolbar
	 * on top; the constructor path never creates it, so every user null-checks it.
	 */
	private CellWindowRecord mRecord;
	/**
	 * Used only by onHideRecordbar; page queries go through getParent() instead.
	 */
	private PlayWindow mPlayWindow;
	IWindowPolicy mPolicy;
	/**
	 * Slot index used for page-handle lookups, log tags and stream-speed reports.
	 */
	int mPosition;
	IMessage mMessage;
	IResource mResource;

	int mViewType;
	int mChannelId;

	GestureDetector mGesture;
	CellWindowGestureListener mlistener;
	CellWindowZoomDeal mZoomDeal;

	boolean mShowFocus = false;
	boolean mIsScaled = false;
	/**
	 * Gates onStreamSpeed reports in mHandle; set true by startCalculateStreamSpeed and changed
	 * only through setSendStreamSpeedFlag.
	 */
	boolean isPlaying = false;

	/**
	 * The record bar's BELOW rule points at barID, so the toolbar must exist with this id before
	 * the record bar is laid out.
	 */
	final int barID = 0x5F000010;
	final int recordID = 0x5F000011;
	/**
	 * Set when the zoom detector claims a down event; while set, dispatchTouchEvent swallows every
	 * event up to and including the next ACTION_UP.
	 */
	boolean bFilerTouch = false;

	/**
	 * Sets up nothing, so the public initCellWindow must run before touch events arrive;
	 * dispatchTouchEvent uses mZoomDeal without a null check.
	 */
	public CellWindow(Context context) {
		super(context);
	}

	public CellWindow(Context context, AttributeSet att) {
		super(context, att);
		initCellWindow(context, null, null);
	}

	/**
	 * The resource is stored before init because the play window and the toolbar height read
	 * mResource during it.
	 */
	public CellWindow(Context context, IResource resource, IMessage message,
			IWindowPolicy PlayWinPolicy) {
		super(context);
		mResource = resource;
		initCellWindow(context, message, PlayWinPolicy);
	}

	public int getChannelId() {
		return mChannelId;
	}

	public void setChannelId(int channelId) {
		mChannelId = channelId;
	}

	public void setPlayWindow(PlayWindow playWindow) {
		mPlayWindow = playWindow;
	}

	public IResource getCusResource() {
		return mResource;
	}

	public CellPlayWindow getCellPlayWin() {
		return mViewContain;
	}

	public void setPosition(int position) {
		mPosition = position;
	}

	public int getPosition() {
		return mPosition;
	}

	/**
	 * Unlike hideCellWindow, this assumes the container exists.
	 */
	protected void showCellWindow() {
		setVisibility(VISIBLE);
		mViewContain.showCellWindow();
	}

	protected void hideCellWindow() {
		setVisibility(GONE);
		if (null != mViewContain) {
			mViewContain.hidPlayWindow();
		}
	}

	/**
	 * Applies whatever visibility value is passed, including VISIBLE.
	 */
	public void hideCellWindowbar(int visibility) {
		mToolbar.setVisibility(visibility);
	}

	public void showCellWindowbar() {
		mToolbar.setVisibility(View.VISIBLE);
	}

	public void hideCellWindowRecord() {
		if (null == mRecord) {
			return;
		}
		// Posted through mHandle so the change runs on the thread that created this view;
		// cellWindowRecordGone makes the same change immediately on the caller's thread.
		mHandle.post(new Runnable() {

			@Override
			public void run() {
				mRecord.setVisibility(View.GONE);
			}
		});

	}

	public void showCellWindowRecord() {
		if (null == mRecord) {
			return;
		}
		mRecord.setVisibility(View.VISIBLE);
		mRecord.bringToFront();
	}

	public void cellWindowRecordGone() {
		if (null == mRecord) {
			return;
		}
		mRecord.setVisibility(View.GONE);
	}

	public void reLoadReocordResource() {
		if (null == mRecord) {
			return;
		}

		mRecord.reLoadResource();
		mRecord.refreshRecordbar();
	}

	/**
	 * Does nothing until the toolbar exists; showFocus also needs the container.
	 */
	public void setFocusCell() {
		if (null == mToolbar) {
			return;
		}

		mToolbar.requestFocus();
		showFocus();
	}

	public void lostFocusCell() {
		lostFocus();
	}

	public CellWindowBar getToolBar() {
		return mToolbar;

	}

	private CellWindowBar getBarNewInstance(Context context) {
		return new CellWindowBar(context, this);
	}

	private CellWindowRecord getRecordNewInstance(Context context) {
		return new CellWindowRecord(context, this);
	}

	protected boolean isShowFocusState() {
		return mShowFocus;
	}

	protected void lostFocus() {
		CellWindowBar toolbar = mToolbar;
		CellPlayWindow cellWin = mViewContain;
		if (null != cellWin && null != toolbar) {
			mShowFocus = false;
			cellWin.lostFocus();
			toolbar.lostFocus();
		}
	}

	protected void showFocus() {
		CellWindowBar toolbar = mToolbar;
		CellPlayWindow cellWin = mViewContain;
		if (null != cellWin && null != toolbar) {
			mShowFocus = true;
			cellWin.showFocus();
			toolbar.showFocus();
		}
	}

	/**
	 * Both playVideo and stopVideo land here and re-read the real play state for this position, so
	 * the renderer follows the page handle rather than which method was called.
	 */
	private void doNotifyVideoChange() {
		if (null == getPageHandle()) {
			return;
		}

		// Position is first mapped to a window index, which is what the play-state query takes.
		boolean bPlay = getPageHandle().isWinIndexPlaying(
				getPageHandle().getWinIndexByPostion(mPosition));
		if (bPlay) {
			mViewContain.playVideo();
		} else {
			mViewContain.stopVideo();
		}
	}

	public void showPlayRander() {
		if (null == mViewContain) {
			return;
		}
		mViewContain.playVideo();
	}


	public void hidePlayRander() {
		if (null == mViewContain) {
			return;
		}
		mViewContain.stopVideo();
	}

	public SurfaceView getSurfaceView() {
		if (null == mViewContain) {
			return null;
		}
		return mViewContain.getSurfaceView();
	}

	public void setToolbarImageVisible(int id, int state) {
		mToolbar.setToolbarImageVisible(id, state);
	}

	public void setToolbarImage(int id, String path) {
		mToolbar.setToolbarImage(id, path);
	}

	@Override
	public void playVideo() {
		doNotifyVideoChange();
	}

	@Override
	public void stopVideo() {
		doNotifyVideoChange();
	}

	/**
	 * The first call builds the children and needs a non-null policy; later calls keep the
	 * existing views and only re-initialise them with the new resource and message. A changed
	 * policy on a later call does not rebuild the layout.
	 */
	public void initCellWindow(IResource defaultResource, IMessage msg,
			IWindowPolicy playWinPolicy) {
		mResource = defaultResource;
		mMessage = msg;
		mPolicy = playWinPolicy;
		setBackgroundColor(Color.TRANSPARENT);
		setOrientation(LinearLayout.VERTICAL);
		if (null == mViewContain) {
			mViewContain = new CellPlayWindow(getContext(), mResource, this);
			// Order matters: the container is added first, then the toolbar into it, then the
			// record bar, which is positioned relative to the toolbar's id.
			if (mPolicy.isToolbarOnTop()) {
				initCellPlayWin(getContext());
				initCellToolbarLayout(getContext());
				initCellRecordLayout(getContext());
			} else {
				initCellPlayWin(getContext());
				initCellToolbarLayout(getContext());
			}

			mZoomDeal = new CellWindowZoomDeal(CellWindow.this);
			mlistener = new CellWindowGestureListener(CellWindow.this);
			mGesture = new GestureDetector(mlistener);
		} else {
			mViewContain.reInit(mResource, mMessage);
			mToolbar.reInit(getContext(), mResource);
			this.invalidate();
		}

	}

	/**
	 * Builds RelativeLayout params because the toolbar lives inside mViewContain, with full width
	 * and the resource's toolbar height.
	 */
	public void setToolbarPosOnButtom() {
		RelativeLayout.LayoutParams toolbarParam = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, mResource.getToolbarHeight());
		mToolbar.setLayoutParams(toolbarParam);
		mToolbar.requestLayout();
	}

	public void setViewContainOnTop() {
		LayoutParams viewContainParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mViewContain.setLayoutParams(viewContainParams);
	}

	public void setToolbarPosOnTop() {
	}

	/**
	 * Whatever the policy, the RelativeLayout params applied after addView fix the final size at
	 * full width by the resource's toolbar height.
	 */
	void initCellToolbarLayout(Context context) {
		mToolbar = getBarNewInstance(context);
		mToolbar.setId(barID);
		if (!mPolicy.isToolbarOnTop()) {
			setToolbarPosOnButtom();
		} else {
			setToolbarPosOnTop();
		}
		mViewContain.addView(mToolbar);
		// Raised so the toolbar draws over the video surface added to the container earlier.
		mToolbar.bringToFront();
		// These RelativeLayout params replace the ones set by setToolbarPosOnButtom just above.
		RelativeLayout.LayoutParams toolbarParam = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, mResource.getToolbarHeight());
		mToolbar.setLayoutParams(toolbarParam);
	}

	/**
	 * Must run after initCellToolbarLayout, since it reads mToolbar's id. The bar sits below the
	 * toolbar with a 2 px left and 3 px top margin and stays hidden until startRecordCount or
	 * showCellWindowRecord.
	 */
	void initCellRecordLayout(Context context) {
		mRecord = getRecordNewInstance(context);
		mRecord.setId(recordID);
		mViewContain.addView(mRecord);
		mRecord.bringToFront();

		RelativeLayout.LayoutParams recordParam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		recordParam.setMargins(2, 3, 0, 0);
		recordParam.addRule(RelativeLayout.BELOW, mToolbar.getId());
		mRecord.setLayoutParams(recordParam);
		mRecord.setBackgroundColor(android.R.color.transparent);
		mRecord.setVisibility(View.GONE);
	}

	public void showDefaultView() {
		if (null != mViewContain) {
			mViewContain.showDefaultView();
		}

		if (null != mToolbar) {
			mToolbar.showDefaultView();
		}
	}

	public void reloadToolbarResource() {
		if (null != mToolbar) {
			mToolbar.reLoadResource();
			if (null != mRecord) {
				mRecord.reLoadResource();
			}
		}
	}

	/**
	 * Focus is decided by mapping the page's selected window index back to a position. For
	 * example, if the selected index maps to position 1, the cell at position 1 shows focus and
	 * every other cell loses it.
	 */
	public void refreshCellWindow() {
		if (null == getPageHandle()) {
			return;
		}
		int node = getPageHandle().getSelectWinIndex();
		int positon = getPageHandle().getPositionByWinIndex(node);
		if (positon == mPosition) {
			showFocus();
		} else {
			lostFocus();
		}
		if (null != mToolbar) {
			mToolbar.refreshToolbar();
			if (!mPolicy.isToolbarOnTop()) {
				setToolbarPosOnButtom();
			} else {
				setToolbarPosOnTop();
			}
		}
		if (null != mRecord) {
			mRecord.reLoadResource();
			mRecord.refreshRecordbar();
		}
	}

	/**
	 * addView comes first so getLayoutParams returns the LinearLayout params generated by this
	 * layout; weight 1 then gives the play area the remaining vertical space.
	 */
	void initCellPlayWin(Context context) {
		LayoutParams viewContainParams = null;
		addView(mViewContain);
		viewContainParams = (LayoutParams) mViewContain.getLayoutParams();
		viewContainParams.weight = 1;
		mViewContain.initCellPlayWindow();

	}

	/**
	 * Control, surface and gesture callbacks below forward to the message handler with this cell
	 * as the source.
	 */
	public void onControlClick(IWindowListener.ControlType action) {
		mMessage.onControlClick(this, action);
	}

	public void onSurfaceCreated(SurfaceHolder holder) {
		Log.d("surface", "index:" + mPosition + " onSurfaceCreated");

		mMessage.onSurfaceCreated(this, holder);
	}

	public void onSurfaceChanged(SurfaceHolder holder, int width, int height) {
		Log.d("surface", "index:" + mPosition + " onSurfaceChanged" + ", "
				+ width + ":" + height);
		mMessage.onSurfaceChanged(this, holder, width, height);
	}

	public void onSurfaceDestroyed(SurfaceHolder holder) {
		Log.d("surface", "index:" + mPosition + " onSurfaceDestroyed");
		mMessage.onSurfaceDestroyed(this, holder);
	}

	/**
	 * Constructor path: gray background, and the toolbar is put into the container before the
	 * container is added here, the reverse of the public init. No record bar is created.
	 */
	void initCellWindow(Context context, IMessage msg,
			IWindowPolicy playWinPolicy) {
		mMessage = msg;
		mPolicy = playWinPolicy;
		Log.d("apptest", "initCellWindow win: " + this + " msg:" + mMessage);
		setBackgroundColor(Color.GRAY);
		mViewContain = new CellPlayWindow(getContext(), mResource, this);
		initCellToolbarLayout(context);
		initCellPlayWin(context);
		mZoomDeal = new CellWindowZoomDeal(CellWindow.this);
		mlistener = new CellWindowGestureListener(CellWindow.this);
		mGesture = new GestureDetector(mlistener);
	}

	/**
	 * Always returns true, so the parent sees every event as handled whether or not a child used
	 * it.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean bZoomDeal = false;
		// Zoom detection sees every event first, including ones that are swallowed afterwards.
		bZoomDeal = mZoomDeal.dealZoomMode(ev);
		// A second finger cancels any pending long press.
		removeLongClickMsgInMorePoint(ev);
		// Once a zoom gesture takes over, swallow events until the finger lifts
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_DOWN: {
			if (bZoomDeal) {
				bFilerTouch = true;
			}
			break;
		}
		case MotionEvent.ACTION_UP: {
			if (bFilerTouch) {
				bFilerTouch = false;
				return true;
			}
			break;
		}
		}

		if (bFilerTouch) {
			return true;
		}

		hitLongClick(ev);
		if (null != mGesture) {
			mGesture.onTouchEvent(ev);
		}

		// Compares the unmasked action, so this fires only when the last single finger lifts; the
		// end task then gets zero distances.
		if (ev.getAction() == MotionEvent.ACTION_UP && ev.getPointerCount() == 1) {
			mlistener.doEndTask(ev, ev, 0, 0);
		}

		// Children still receive the event after gesture handling; their result is ignored.
		super.dispatchTouchEvent(ev);
		return true;

	}

	public void removeLongClickMsgInMorePoint(MotionEvent ev) {
		if (ev.getPointerCount() > 1 && mLongMsg.hasMessages(longClickMSG_ID)) {
			mLongMsg.removeMessages(longClickMSG_ID);
		}
	}

	/**
	 * Uses squared distance in raw pixels: over 300 means about 17.3 px. For example, a move of
	 * (12, 12) gives 288 and does not count, while (13, 12) gives 313 and does.
	 */
	boolean isMoving(MotionEvent ev) {
		float diffx = ev.getRawX() - mDownX;
		float diffy = ev.getRawY() - mDownY;
		float ds = diffx * diffx + diffy * diffy;
		if (ds > 300) {
			return true;
		}
		return false;
	}

	float mDownX;
	float mDownY;

	/**
	 * Handles the delayed long-press message on the creating thread's looper, using the raw down
	 * coordinates saved by hitLongClick.
	 */
	final Handler mLongMsg = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == longClickMSG_ID) {
				onLongClick(mDownX, mDownY);
			}
		}

	};

	/**
	 * DOWN schedules a message 450 ms ahead, unless one is already pending, and records the raw
	 * touch point. UP, or a move past the isMoving threshold, cancels it, so a long press fires
	 * only when the finger is held that long without drifting.
	 */
	public void hitLongClick(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			if (!mLongMsg.hasMessages(longClickMSG_ID)) {
				Message msg = new Message();
				msg.what = longClickMSG_ID;
				mLongMsg.sendMessageDelayed(msg, 450);
				mDownX = ev.getRawX();
				mDownY = ev.getRawY();
			}
			break;
		}
		case MotionEvent.ACTION_UP: {
			if (mLongMsg.hasMessages(longClickMSG_ID)) {
				mLongMsg.removeMessages(longClickMSG_ID);
			}
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			if (isMoving(ev)) {
				if (mLongMsg.hasMessages(longClickMSG_ID)) {
					mLongMsg.removeMessages(longClickMSG_ID);
				}
			}
			break;
		}
		default:
			break;
		}

	}

	/**
	 * Message id used only with mLongMsg; mHandle ignores message ids.
	 */
	private static final int longClickMSG_ID = 6;

	public void onLongClick(float x, float y) {
		mMessage.onLongCLick(this, x, y);
	}

	public void onDoubleClick() {
		mMessage.onDBCLick(this);
	}

	public void onZoomBegin() {
		mMessage.onZoomBegin(this);
	}

	public void onDoingZoom(float dis) {
		mMessage.onDoingZoom(this, dis);
	}

	public void onZoomEnd(int direction) {
		mMessage.onZoomEnd(this, direction);
	}

	public void onZoom(IWindowListener.ZoomType type) {
		mViewContain.onZoom(type);
	}

	public void setViewType(int viewType) {
		mViewType = viewType;
	}

	public int getViewType() {
		return mViewType;
	}

	public SurfaceView getDispalyView() {
		return getCellPlayWin().getSurfaceView();
	}

	/**
	 * The overlay show methods are mutually exclusive: each hides the others. showReplayBtn is the
	 * exception and leaves the lock button as it is.
	 */
	@Override
	public void showRefreshBtn() {
		getCellPlayWin().showRefreshBtn();
		getCellPlayWin().hideReplayBtn();
		getCellPlayWin().hideOpenBtn();
		getCellPlayWin().hideWaitProgress();
		getCellPlayWin().hideLockBtn();
	}

	@Override
	public void hideRefreshBtn() {
		getCellPlayWin().hideRefreshBtn();
	}

	@Override
	public void showHelpBack() {
		getCellPlayWin().showHelpBack();
	}

	public boolean isWaitProgressVisibility() {
		return getCellPlayWin().isWaitProgressVisibility();
	}

	@Override
	public void hideHelpBack() {
		getCellPlayWin().hideHelpBack();
	}

	@Override
	public void showOpenBtn() {
		getCellPlayWin().showOpenBtn();
		getCellPlayWin().hideReplayBtn();
		getCellPlayWin().hideRefreshBtn();
		getCellPlayWin().hideWaitProgress();
		getCellPlayWin().hideLockBtn();
	}

	@Override
	public void hideOpenBtn() {
		getCellPlayWin().hideOpenBtn();
	}

	public void hideAllBtn() {
		getCellPlayWin().hideWaitProgress();
		getCellPlayWin().hideReplayBtn();
		getCellPlayWin().hideRefreshBtn();
		getCellPlayWin().hideOpenBtn();
		getCellPlayWin().hideLockBtn();
	}

	@Override
	public void showWaitProgress() {
		getCellPlayWin().showWaitProgress();
		getCellPlayWin().hideReplayBtn();
		getCellPlayWin().hideRefreshBtn();
		getCellPlayWin().hideOpenBtn();
		getCellPlayWin().hideLockBtn();
	}

	@Override
	public void hideWaitProgress() {
		getCellPlayWin().hideWaitProgress();
	}

	@Override
	public void showReplayBtn() {
		getCellPlayWin().showReplayBtn();
		getCellPlayWin().hideWaitProgress();
		getCellPlayWin().hideRefreshBtn();
		getCellPlayWin().hideOpenBtn();
	}

	@Override
	public void hideReplayBtn() {
		getCellPlayWin().hideReplayBtn();
	}

	@Override
	public boolean isReplayShow() {
		if (getCellPlayWin().isReplayShow()) {
			return true;
		}
		return false;
	}

	@Override
	public void showLockBtn() {
		getCellPlayWin().showLockBtn();
		getCellPlayWin().hideWaitProgress();
		getCellPlayWin().hideRefreshBtn();
		getCellPlayWin().hideOpenBtn();
		getCellPlayWin().hideReplayBtn();
	}

	@Override
	public void hideLockBtn() {
		getCellPlayWin().hideLockBtn();
	}

	@Override
	public boolean isLockShow() {
		if (getCellPlayWin().isLockShow()) {
			return true;
		}
		return false;
	}

	@Override
	public boolean onFlingBegin(IWindowListener.Direction direction) {
		return mMessage.onFlingBegin(this, direction);
	}

	/**
	 * Reports success to the gesture listener whatever the handler does.
	 */
	@Override
	public boolean onFlinging(IWindowListener.Direction direction) {
		mMessage.onFlinging(this, direction);
		return true;
	}

	@Override
	public boolean onFlingEnd(IWindowListener.Direction direction) {
		return mMessage.onFlingEnd(this, direction);
	}

	/**
	 * Last translate sample; (0, 0) means there is no previous sample yet.
	 */
	float preX = 0;
	float preY = 0;

	@Override
	public boolean onTranslateBegin() {
		preX = 0;
		preY = 0;
		return mMessage.onTranslateBegin(this);
	}

	/**
	 * Converts the pixel step into a normalised step with y flipped. For example, with width 800
	 * and x going from 100 to 300, the step is 2*200/800 = 0.5; with height 600 and y going from
	 * 100 to 250, it is -2*150/600 = -0.5. The first call after onTranslateBegin only records the
	 * point and returns false. A sample exactly at (0, 0) is also treated as a fresh start.
	 */
	@Override
	public boolean onTranslate(float x, float y) {
		float preMx = 0;
		float preMy = 0;
		if (preX == 0 && preY == 0) {
			preX = x;
			preY = y;
			return false;
		} else {
			preMx = 2 * (x - preX) / getWidth();
			preMy = -2 * (y - preY) / getHeight();
		}

		boolean ret = mMessage.onTranslate(this, preMx, preMy);
		preX = x;
		preY = y;
		return ret;
	}

	@Override
	public boolean onTranslateEnd(IWindowListener.Direction direction) {
		return mMessage.onTranslateEnd(this);
	}

	@Override
	public boolean isEnableFishEye() {
		if (null == getPageHandle()) {
			return false;
		}
		return getPageHandle().isFishEyeEnable(mPosition);
	}

	@Override
	public boolean onFishEyeBegin(float x, float y) {
		return mMessage.onFishEyeBegin(this, x, y);
	}

	@Override
	public void onFishEyeDoing(float x, float y) {
		mMessage.onFishEyeDoing(this, x, y);
	}

	@Override
	public boolean onFishEyeEnd() {
		return mMessage.onFishEyeEnd(this);
	}

	protected IMessage getEventHandle() {
		return mMessage;
	}

	protected void showDictionPic(IWindowListener.Direction direction) {
		mViewContain.onFling(direction);
	}

	/**
	 * The parent must be a PlayWindow when attached; this returns null while detached.
	 */
	public WindowControlApi getPageHandle() {
		PlayWindow playWindow = (PlayWindow) getParent();
		if (null == playWindow) {
			return null;
		}
		return playWindow.getPageHandle();
	}

	@Override
	public boolean isEnablePTZ() {
		if (null == getPageHandle()) {
			return false;
		}
		return getPageHandle().isPTZEnable(mPosition);
	}

	public boolean isEnableEPTZ() {
		PlayWindow playWindow = (PlayWindow) getParent();
		if (null == playWindow) {
			return false;
		}
		return playWindow.getPageHandle().isEPTZEnable(mPosition);
	}

	@Override
	public boolean onCellMoving(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY, IWindowListener.Direction direction) {
		return mMessage.onCellMoving(this, e1, e2, distanceX, distanceY,
				direction);
	}

	@Override
	public boolean onCellMoveEnd(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY, IWindowListener.Direction direction,
			boolean isDrag) {
		return mMessage.onCellMoveEnd(this, e1, e2, distanceX, distanceY,
				direction, isDrag);
	}

	@Override
	public boolean onCellMoveDown(MotionEvent ev) {
		return mMessage.onCellMoveDown(this, ev);
	}

	@Override
	public boolean isScaled() {
		return mIsScaled;
	}

	public void setScaled(boolean scaled) {
		mIsScaled = scaled;
	}

	/**
	 * Shows the bar and starts the timer on the caller's thread, while stopRecordCount posts its
	 * work to mHandle.
	 */
	public void startRecordCount() {
		if (null == mRecord) {
			return;
		}
		mRecord.setVisibility(View.VISIBLE);
		mRecord.startTimeCount();
	}

	public void stopRecordCount() {
		if (null == mRecord) {
			return;
		}
		mHandle.post(new Runnable() {

			@Override
			public void run() {
				mRecord.stopTimeCount();
				mRecord.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * nTotalBytes is cumulative, nLastBytes is the total at the previous tick, and the array holds
	 * the last four per-second deltas, oldest at index 0.
	 */
	long nTotalBytes;
	long nLastBytes;
	private final int STATICS_SECONDS = 4;
	long nLastBytesPerSecond[] = new long[STATICS_SECONDS];
	Runnable m_Runnable;

	/**
	 * Only accumulates bytes; the rate is worked out on the next tick.
	 */
	public void refreshReceivingBytes(int datalen) {
		nTotalBytes += datalen;
	}

	/**
	 * Creates the ticker only once. Each run sends message 0 to mHandle and reposts itself 1000 ms
	 * later.
	 */
	public void startCalculateStreamSpeed() {
		isPlaying = true;
		if (m_Runnable == null) {
			m_Runnable = new Runnable() {

				@Override
				public void run() {
					mHandle.sendEmptyMessage(0);
					mHandle.postDelayed(this, 1000);
				}
			};
			mHandle.post(m_Runnable);
		}
	}

	/**
	 * Stops reposting and resets the label to 0KB/s; the byte counters and isPlaying are left as
	 * they are.
	 */
	public void stopCalculateStreamSpeed() {
		Runnable m_RunnableTmp = m_Runnable;
		if (null != m_RunnableTmp) {
			mHandle.removeCallbacks(m_RunnableTmp);
			m_Runnable = null;
		}
		if (null == mToolbar) {
			return;
		}

		mToolbar.setToolbarBitRateText(String.valueOf(0) + "KB/s");
	}

	/**
	 * Type 2 shows HD, type 3 shows SD, and any other type clears the label.
	 */
	public void switchStreamTypeShow(int type) {
		if (type == 2) {
			mToolbar.setToolbarVideoModeText("HD");
		} else if (type == 3) {
			mToolbar.setToolbarVideoModeText("SD");
		} else {
			mToolbar.setToolbarVideoModeText("");
		}
	}

	public int getToolbarVisiblity() {
		return mToolbar.getVisibility();
	}

	/**
	 * Clears both handlers, which stops the speed ticker and any pending long press, then clears
	 * each child's handlers.
	 */
	public void removeAllMessageHandle() {
		if (null != mHandle) {
			mHandle.removeCallbacksAndMessages(null);
		}
		if (null != mLongMsg) {
			mLongMsg.removeCallbacksAndMessages(null);
		}

		if (null != mToolbar) {
			mToolbar.removeAllMsgHandle();
		}

		if (null != mViewContain) {
			mViewContain.removeAllMsgHandle();
		}

		if (null != mRecord) {
			mRecord.removeAllMsgHandle();
		}
	}

	public void setSendStreamSpeedFlag(boolean flag) {
		isPlaying = flag;
	}

	@Override
	public void onHideRecordbar() {
		if (null != mPlayWindow) {
			mPlayWindow.hideAllRecordbar();
		}
	}

	// Called once per second: shifts the byte window and shows the average speed
	final Handler mHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			for (int i = 0; i < STATICS_SECONDS - 1; i++) {
				nLastBytesPerSecond[i] = nLastBytesPerSecond[i + 1];
			}
			// The newest slot receives the bytes that arrived since the previous tick.
			nLastBytesPerSecond[STATICS_SECONDS - 1] = nTotalBytes - nLastBytes;

			int nAverageSpeed = 0;
			// If nothing arrived in the latest second, the average is forced to 0 even when
			// earlier slots had data, so a stall shows at once.
			if (nLastBytesPerSecond[STATICS_SECONDS - 1] > 0) {
				for (int i = 0; i < STATICS_SECONDS; i++) {
					nAverageSpeed += nLastBytesPerSecond[i];
				}
			}
			// Integer division. For example, slots of 102400, 204800, 0 and 102400 bytes sum to
			// 409600; divided by 1024 that is 400, and divided by 4 it is 100 KB/s.
			nAverageSpeed = nAverageSpeed / 1024 / STATICS_SECONDS;
			if (null == mToolbar) {
				return;
			}
			mToolbar.setToolbarBitRateText(String.format("%dKB/s",
					nAverageSpeed));

			// Takes a snapshot so the next delta counts only new bytes.
			nLastBytes = nTotalBytes;

			if (isPlaying) {
				mMessage.onStreamSpeed(mPosition, nAverageSpeed);
			}
		}
	};

	/**
	 * Returns a zero time when there is no record bar.
	 */
	public String getCurrentRecordTime() {
		if (null == mRecord) {
			return "00:00:00";
		}
		return mRecord.getCurrentRecordTime();
	}

	public void setRecordStartTime(String startTime) {
		if (null == mRecord) {
			return;
		}
		mRecord.setRecordStartTime(startTime);
	}

	/**
	 * Afterwards, methods that use mViewContain without a null check, such as showCellWindow and
	 * the overlay show/hide methods, must not be called.
	 */
	public void removeViewContain() {
		removeView(mViewContain);
		mViewContain = null;
	}
}
