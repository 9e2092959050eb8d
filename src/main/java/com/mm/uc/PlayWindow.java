/*
 * Hosts a grid of CellWindow views inside an AbsoluteLayout and ties them to a video player
 * component (PlayerComponentApi) and a window/page controller (WindowControlApi). Construction
 * builds the resource, policy and EventManager, wires the player's callbacks to the EventManager,
 * then calls setSplitMode(4) to create the first page of cells. The controller maps each window
 * index to a layout position, and getWindow finds the CellWindow whose own position matches.
 * Playback, record and toolbar calls update that cell's UI and forward to the player. Touches pick
 * and click cells through a delayed-message handler, layout changes are queued on a second
 * handler, and uninit releases both components and stops onLayout.
 */
package com.mm.uc;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.mm.Api.Camera;
import com.mm.Api.CameraFactory;
import com.mm.Api.PlayerComponentApi;
import com.mm.Api.Time;
import com.mm.Api.WindowControlApi;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayWindow extends AbsoluteLayout implements IWindowComponent {
	
	public static boolean isDoorMode = false;
	
    /**
     * Size of mCellWindow; loops over every cell use it, and resetSplitMode rejects any split
     * count above it.
     */
    final int MAX_NUMBER = 16;
    IWindowListener mListener;
    IWindowPolicy mPolicy;
    /**
     * Created in setAttribute, which each constructor runs before initVideoWindow reads it.
     */
    PlayWindowResource mResource;
    PlayerComponentApi mPlayComponent;
    WindowControlApi mWinComponent;
    EventManager mEventManager;

    // 控件
    CellWindowPosition mPosition;
    /**
     * Always MAX_NUMBER cells from getCellWindowArray; the first split-count slots are the current
     * page, and swapWindowPosition keeps slot i holding the cell whose position modulo the split
     * count is i.
     */
    CellWindow[] mCellWindow;
    /**
     * Set by initPageWindow and resetSplitMode; resetSplitMode copies the old value into
     * mPrePageCellNumber before overwriting it.
     */
    int mPageCellNumber;
    int mPageIndex;

    /**
     * Set by the first onLayout pass so initAddCellView and its queued relayout run once.
     */
    boolean bAddCellView = false;

    /**
     * Split count before the last resetSplitMode; slots at or above it are the ones that call
     * newly attaches and shows.
     */
    int mPrePageCellNumber;
    
    /**
     * Raw screen coordinates of the last single-finger ACTION_DOWN, compared against by isMoving.
     */
    float mDownX;
    float mDownY;

    boolean mForcusLayout = false;

    IPlayerEventListener mPlayerEventListener;

    /**
     * Set by uninit; onLayout does nothing once it is true.
     */
    private boolean isComponentReleased = false;
    
    /**
     * False until the first setSplitMode, which builds the cells with initPageWindow; later calls
     * use resetSplitMode on the existing cells instead.
     */
    private boolean isPageWinInit;
    
    /**
     * When false, dispatchTouchEvent consumes every event without selecting, clicking or passing
     * it to children.
     */
    private boolean isCanHandleTouchEvent = true;
    
    /**
     * Per-window key/value store filled by addFlag, read by getFlag and emptied by clearFlag.
     */
    Map<Integer, Map<Object, Object>> mFlagStore = new HashMap<Integer, Map<Object, Object>>();

    /**
     * Order matters: the EventManager must exist before WindowControlApi is built with it, the
     * player needs the controller's page handle, and setSplitMode(4) comes last because it queries
     * both components before creating the cells.
     */
    private void initVideoWindow(Context context) {
        mPolicy = new WindowPolicy();
        mPolicy.initWindowPolicy(this);

        mResource.setPlayWinBackground(this);  // 设置页面背景图片
        mEventManager = new EventManager(this);

        mWinComponent = new WindowControlApi(mEventManager); // 窗口管理模块
        mPlayComponent = new PlayerComponentApi();  // 播放模块
        mPlayComponent.setWindowListener(mEventManager);  // 设置playercallback处理回调
        mPlayComponent.setPageHandle(mWinComponent.getPageHandle());   // 设置播放组件分屏控制层句柄
        setSplitMode(4);
    }


    public PlayWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // setAttribute must run first because initVideoWindow reads mResource.
        setAttribute(context, attrs);
        initVideoWindow(context);
    }

    public PlayWindow(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        setAttribute(context, attrs);
        initVideoWindow(context);
    }

    public PlayWindow(Context context) {
        super(context, null, 0);

        setAttribute(context, null);
        initVideoWindow(context);
    }
    
    /**
     * Does nothing when the index maps to no cell.
     */
    public void setChannelId(int nWinIndex, int nChannelId)
    {
    	IWindow window = getWindow(nWinIndex);
    	if(window != null)
    	{
    		((CellWindow)window).setChannelId(nChannelId);
    	}
    }
    
    /**
     * Returns 0 when the index maps to no cell.
     */
    public int getChannelId(int nWinIndex)
    {
    	IWindow window = getWindow(nWinIndex);
    	if(window != null)
    	{
    		return ((CellWindow)window).getChannelId();
    	}
    	return 0;
    }
    
    /**
     * The player is told the surface size only when both width and height are non-zero, i.e. once
     * the surface view has been measured.
     */
    public void refreshSurfaceViewSize(int nWinIndex)
    {
    	SurfaceView mSurfaceView = getWindow(nWinIndex).getDispalyView();
    	
    	int nWidth = mSurfaceView.getWidth();
    	int nHeight = mSurfaceView.getHeight();
    	
    	if(nWidth != 0 && nHeight != 0)
    		mPlayComponent.onSurfaceViewNativeWindowChange(nWinIndex, null, nWidth, nHeight);
    }
    
    public void clearFlag()
    {
    	mFlagStore.clear();
    }
    
    public boolean isLockShow(int nWinIndex)
    {
    	IWindow window = getWindow(nWinIndex);
    	if(window != null)
    		return ((CellWindow)window).isLockShow();
    	
    	return false;
    }
    
    public boolean isReplayShow(int nWinIndex)
    {
    	IWindow window = getWindow(nWinIndex);
    	if(window != null)
    		return ((CellWindow)window).isReplayShow();
    	
    	return false;
    }
    
    /**
     * Only surfaces that are currently visible are cycled INVISIBLE then VISIBLE; hidden or gone
     * ones are left as they are.
     */
    public void refreshAllSurfaceView()
    {
    	for (int i = 0; i < MAX_NUMBER; i++) {
            if (mCellWindow[i].getSurfaceView() != null && 
            		mCellWindow[i].getSurfaceView().getVisibility() == View.VISIBLE) {
            	mCellWindow[i].getSurfaceView().setVisibility(View.INVISIBLE);
            	mCellWindow[i].getSurfaceView().setVisibility(View.VISIBLE);
            }
    	}
    }

    /**
     * Gives the number of cells shown now: 1 while a cell is maximized, otherwise the split count,
     * e.g. 1 for a maximized cell in a 9-split page.
     */
    public int getPageCellNumber() {
        if (mWinComponent.isMaxingCell()) {
            return 1;
        } else {
            return getSplitNumber();
        }
    }

    public int getSplitNumber() {
        return mWinComponent.getSplitNumber();
    }

    /**
     * Only nDeviceId is read, as the split count passed to setSplitMode; UserId and nFatherId are
     * ignored.
     */
    public void init(int UserId, int nDeviceId, int nFatherId) {
        setSplitMode(nDeviceId);
    }

    /**
     * A null policy falls back to the default WindowPolicy; the new policy is bound to this view
     * and the EventManager rebuilds its move policy from it.
     */
    public void setWindowPolicy(IWindowPolicy policy) {
        if (policy == null) {
            policy = new WindowPolicy();
        }

        mPolicy = policy;
        mPolicy.initWindowPolicy(this);
        mEventManager.refreshMovePolicy();
    }

    public IPlayerEventListener getPlayerEventListener() {
        return this.mPlayerEventListener;
    }

    public void setPlayerEventListener(IPlayerEventListener listener) {
        this.mPlayerEventListener = listener;
    }

    public void setWindowListener(IWindowListener listener) {
        mListener = listener;
    }

    // 内部cell显示
    public void insertCellWindow(int nWinIndex) {
        mWinComponent.addCamera(nWinIndex);
    }

    /**
     * The cell is reset to its default view and redrawn before the window controller drops the
     * camera for this index.
     */
    public void removeCellWindow(int nWinIndex) {
        CellWindow window = (CellWindow) getWindow(nWinIndex);
        if (window != null) {
            window.showDefaultView();
            window.refreshCellWindow();
        }
        mWinComponent.removeCamera(nWinIndex);
    }

    /**
     * Two-step lookup: the controller converts the window index to a layout position, then the
     * cells are scanned for that position; null when no cell holds it.
     */
    public IWindow getWindow(int nWinIndex) {
        int nPosition = mWinComponent.getPositionByWinIndex(nWinIndex);
        return getWindowByPosition(nPosition);
    }

    public void notifyPTZEvent(int nWinIndex, IWindowListener.Direction dic) {
        CellWindow window = (CellWindow) getWindow(nWinIndex);
        if (window != null) {
            window.showDictionPic(dic);
        }
    }

    /**
     * Like the other single-cell helpers here, this silently does nothing when the index maps to
     * no cell.
     */
    public void showRecordbar(int nWinIndex) {
        CellWindow window = (CellWindow) getWindow(nWinIndex);
        if (window != null) {
            window.showCellWindowRecord();
        }
    }

    public void hideRecordbar(int nWinIndex) {
        CellWindow window = (CellWindow) getWindow(nWinIndex);
        if (window != null) {
            window.hideCellWindowRecord();
        }
    }

    public void recordbarGone(int nWinIndex) {
        CellWindow window = (CellWindow) getWindow(nWinIndex);
        if (window != null) {
            window.cellWindowRecordGone();
        }
    }

    /**
     * Walks window indices 0 to MAX_NUMBER-1 through getWindow, so indices that resolve to no cell
     * are skipped.
     */
    public void hideAllRecordbar() {
        for (int i = 0; i < MAX_NUMBER; i++) {
            CellWindow window = (CellWindow) getWindow(i);
            if (window != null) {
                window.hideCellWindowRecord();
            }
        }
    }

    public void reLoadReocordResource(int nWinIndex) {
        CellWindow window = (CellWindow) getWindow(nWinIndex);
        if (window != null) {
            window.reLoadReocordResource();
        }
    }

    public void showToolbar(int nWinIndex) {
        CellWindow window = (CellWindow) getWindow(nWinIndex);
        if (window != null) {
            window.showCellWindowbar();
        }
    }

    public void hideToolbar(int nWinIndex, int nFlag) {
        CellWindow window = (CellWindow) getWindow(nWinIndex);
        if (window != null) {
            window.hideCellWindowbar(nFlag);
        }
    }

    /**
     * Returns -1 when the index maps to no cell.
     */
    public int getToolbarVisiblity(int nWinIndex) {
        CellWindow window = (CellWindow) getWindow(nWinIndex);
        if (window != null) {
            return window.getToolbarVisiblity();
        }
        return -1;
    }

    /**
     * The height is stored in the shared resource, then every shown cell is refreshed so it takes
     * effect.
     */
    public void setToolbarHeight(int height) {
        mResource.setToolbarHeight(height);
        refreshAllCellWindow();
    }

    public void setToolbarImageVisible(int winIndex, int position, int visible) {
        CellWindow window = (CellWindow) getWindow(winIndex);
        if (window != null) {
            window.setToolbarImageVisible(position, visible);
        }
    }

    /**
     * Only updates the shared resource; unlike showToolbarImage it refreshes no cell.
     */
    public void setToolbarImage(String imagePath, int position) {
        mResource.setToolbarImage(imagePath, position);
    }

    public void showToolbarImage(int winIndex, int position, String imagePath) {
        CellWindow window = (CellWindow) getWindow(winIndex);
        if (window != null) {
            window.setToolbarImage(position, imagePath);
            window.refreshCellWindow();
        }
    }

    /**
     * The text is handed to the window controller first, then the cell's toolbar is refreshed.
     */
    public void setToolbarText(int winIndex, String text) {
        mWinComponent.setToolbarText(winIndex, text);
        CellWindow window = (CellWindow) getWindow(winIndex);
        if (window != null) {
            window.getToolBar().refreshToolbar();
        }
    }

    /**
     * Same path as setToolbarText with an empty string.
     */
    public void cleanToolbarText(int winIndex) {
        mWinComponent.setToolbarText(winIndex, "");
        CellWindow window = (CellWindow) getWindow(winIndex);
        if (window != null) {
            window.getToolBar().refreshToolbar();
        }
    }

    public void showToolbarBitRateText(int winIndex) {
        CellWindow window = (CellWindow) getWindow(winIndex);
        if (window != null) {
            window.getToolBar().showToolbarBitRateText();
        }
    }

    public void hideToolbarBitRateText(int winIndex) {
        CellWindow window = (CellWindow) getWindow(winIndex);
        if (window != null) {
            window.getToolBar().hideToolbarBitRateText();
        }
    }

    public void setFreezeMode(boolean isFreeze) {
        mWinComponent.setFreezeMode(isFreeze);
    }

    public void setUIControlMode(int uIControlMode, int winIndexTag) {
        mWinComponent.setUIControlMode(uIControlMode, winIndexTag);
    }

    public int getUIControlMode(int winIndexTag) {
        return mWinComponent.getUIControlMode(winIndexTag);
    }
    
    /**
     * Electronic zoom is switched off before PTZ mode is turned on, so the two modes are not
     * enabled together by this call.
     */
    public void enablePTZ(int nWinIndex)
    {
    	disableEZoom(nWinIndex);
        mWinComponent.setPTZMode(nWinIndex, true); // control
    }
    
    public void disablePTZ(int nWinIndex)
    {
    	mWinComponent.setPTZMode(nWinIndex, false);
    }
    
    /**
     * The controller's fish-eye flag is set only when the player accepts the mode; otherwise
     * returns false and nothing changes in the controller.
     */
    public boolean enableFishEye(int nWinIndex)
    {
    	if(mPlayComponent.enableFishEye(nWinIndex) == true)
    	{
    		mWinComponent.setFishEyeMode(nWinIndex, true);
    		return true;
    	}
    	return false;
    }
    
    /**
     * Both steps run unconditionally; stop, stopAsync and removeCamera call this even when
     * fish-eye was never on.
     */
    public void disableFishEye(int nWinIndex)
    {
    	mPlayComponent.disableFishEye(nWinIndex);
    	mWinComponent.setFishEyeMode(nWinIndex, false);
    }

    public void enableEZoom(int winIndex) {
        mWinComponent.setEPTZMode(winIndex, true);
    }

    public void disableEZoom(int winIndex) {
        mWinComponent.setEPTZMode(winIndex, false);
    }

    /**
     * No-op when a cell is already maximized; otherwise the EventManager toggles the cell into the
     * maximized state.
     */
    public void maximizeWindow(int nWinIndex) { // 最大化窗口
        CellWindow window = (CellWindow) getWindow(nWinIndex);
        if (mWinComponent.isMaxingCell()) {
            return;
        }
        mEventManager.doMaxResumeCellWin(window);
    }

    /**
     * Runs the same toggle as maximizeWindow, but only while a cell is maximized and the index
     * maps to a cell.
     */
    public void resumeWindow(int nWinIndex) { // 恢复窗口
        CellWindow window = (CellWindow) getWindow(nWinIndex);
        if (!mWinComponent.isMaxingCell()) {
            return;
        }
        if(null == window){
        	return;
        }
        
        mEventManager.doMaxResumeCellWin(window);
    }

    public void setCellMoveFlag(boolean isMove) {
        mWinComponent.setMoveMode(isMove);
    }
    

    /**
     * Returns false if the controller rejects the split before or after the cells are rearranged.
     * The first call builds the cells; later ones reset them and carry the selected window's
     * running record time over to the first slot.
     */
    public boolean setSplitMode(int nSplitNumber)
    {
    	// Default record time used when the selected window is not recording or has no cell.
    	String pts = "00:00:00";
    	int nWinIndex = getSelectedWindowIndex();
        if (mPlayComponent.isRecording(nWinIndex)) {
        	CellWindow window = (CellWindow) getWindow(nWinIndex);
            if (window != null) {
            	pts = window.getCurrentRecordTime();
            }
        }
        boolean bSetSplitMode = mWinComponent.onPreSetSpllitWindow(nSplitNumber);
        if(!bSetSplitMode)
        {
        	Log.d("apptest", "onPreSetSpllitWindow fail");
            return false;
        }
        // After the first build, cells are re-arranged on the controller's current page; the
        // record time is then restored into slot 0.
        if(isPageWinInit)
        {
        	this.resetSplitMode(nSplitNumber, mWinComponent.getCurrentPageIndex());
            mCellWindow[0].setRecordStartTime(pts);
        }
        else
        {
        	isPageWinInit = true;
        	this.initPageWindow(mWinComponent.getCurrentPageIndex(), nSplitNumber);
        }
       
        bSetSplitMode = mWinComponent.onAfterSetSpllitWindow(nSplitNumber);
        if(!bSetSplitMode)
        {
        	Log.d("apptest", "onAfterSetSpllitWindow fail");
        	// The failure time in milliseconds is kept in the static SplitModeFailure.time before
        	// returning.
        	SplitModeFailure.time= System.currentTimeMillis();
            return false;
        }
        
        // Cells are refreshed only when both controller steps succeed.
        refreshAllCellWindow();
        return true;
    }

    public boolean startToolbarBtnFlash(int nWinIndex, int nPosition,
            FlashMode mode) {
        CellWindow window = (CellWindow) getWindow(nWinIndex);
        return (window).getToolBar().startShining(nPosition, mode);
    }

    /**
     * Returns false when the index has no cell or the cell has no toolbar.
     */
    public boolean stopToolbarBtnFlash(int nWinIndex, int nPosition,
            FlashMode mode) {
        CellWindow window = (CellWindow) getWindow(nWinIndex);
        if(window != null && window.getToolBar() != null)
        {
        	return window.getToolBar().stopShining(nPosition, mode);
        }
        return false;
    }

    /**
     * Pending layout and click messages are dropped first so nothing queued runs against released
     * components; cells lose their handlers and children, then controller and player are destroyed
     * and nulled. Methods that use mPlayComponent or mWinComponent must not be called afterwards.
     */
    public void uninit() {
       
    	handler.removeCallbacksAndMessages(null);
    	 mClickHandler.removeCallbacksAndMessages(null);
    	for (int i = 0; i < MAX_NUMBER; i++) {
    		if(mCellWindow[i] != null)
    		{
    			mCellWindow[i].removeAllMessageHandle();
    			mCellWindow[i].removeAllViews();
    		}
        }
    	if(mWinComponent != null)
    	{
    		mWinComponent.destroy();
    		mWinComponent = null;
    	}
    	if(mPlayComponent != null)
    	{
    		mPlayComponent.uninit();
    		mPlayComponent.destroyObject();
            mPlayComponent = null;
    	}
        
    	// Stops onLayout from touching cells or the EventManager from now on.
    	isComponentReleased = true;
    }

    /**
     * Returns false when the index maps to no cell, otherwise focuses that cell and unfocuses the
     * rest of the page.
     */
    public boolean setCellSelected(int nWinIndex) {
        CellWindow window = (CellWindow) getWindow(nWinIndex);
        if (window == null) {
            return false;
        }

        setCellSelected(window, true);
        return true;
    }
    
     /**
      * The controller works out which page holds the window, switches to it, and the window's cell
      * is then selected.
      */
     public void switchToPage(int winIndex) {
         int index = mWinComponent.getPageIndexByWinIndex(winIndex);
         mWinComponent.switchPage(index);
        setCellSelected(winIndex);
     }

     /**
      * Wraps around, e.g. on page 2 of 3 the next page is (2 + 1) % 3 = 0.
      */
     public void MoveToNextPage(int winIndex) {
    	 int nextPageIndex = (this.getCurrentPage() + 1) % this.getPageCount();
    	 mWinComponent.switchPage(nextPageIndex);
    	 Log.i("nextPageIndex", "-----------"+nextPageIndex);
         setCellSelected(winIndex);
     }

    /**
     * The player's stream type is changed only when the window has a cell, after the cell's
     * indicator is switched.
     */
    public void notifyStreamTypeChanged(int nWinIndex, int nStreamType) {
        CellWindow window = (CellWindow) getWindow(nWinIndex);
        if (window != null) {
            window.switchStreamTypeShow(nStreamType);
            mPlayComponent.setStreamType(nWinIndex, nStreamType);
        }
    }


    public int getPageCount() {
        return mWinComponent.getTotalPageNumber();
    }


    public void setCameras(Map<Integer, Camera> mappingTable) {
    }



    /**
     * attrs is null when built through the one-argument constructor.
     */
    private void setAttribute(Context context, AttributeSet attrs) {
        mResource = new PlayWindowResource(context, attrs);
    }

    // #############################################################################################
    // getter method & setter method
    protected IMessage getEventHandle() {
        return mEventManager;
    }


    protected IResource getCustomResource() {
        return mResource;
    }

    protected IWindowPolicy getPolicy() {
        return mPolicy;
    }

    protected IWindowListener getListener() {
        return mListener;
    }
    public WindowControlApi getPageHandle() {
        return mWinComponent;
    }

    public PlayerComponentApi getPlayerComponent() {
        return mPlayComponent;
    }
    // #############################################################################################

    public int getCurrentPage() {
        return mWinComponent.getCurrentPageIndex();
    }

    public int getWinPosition(int windex) {
        return mWinComponent.getPositionByWinIndex(windex);
    }

    public int getWinIndex(int position) {
        return mWinComponent.getWinIndexByPostion(position);
    }


    public boolean isWindowMaximized() {
        return mWinComponent.isMaxingCell();
    }

    // #############################################################################################

    public void setCellSelected(CellWindow cellWin) {
        setCellSelected(cellWin, false);
    }

    protected void layoutAllCell() {
        layoutAllCell(getMeasuredWidth(), getMeasuredHeight());
    }

    public void setViewStrategyFlag(boolean flag) {
        mEventManager.setViewStrategyFlag(flag);
    }

    /**
     * Each strategy setter accepts only its own type: 0 here, 1 for the surface and 2 for toolbar
     * buttons; a mismatch is logged and ignored.
     */
    public void setControlBtnStrategy(ControlImageStrategy strategy) {
        if (strategy.getStategyType() != 0) {
            Log.d("apptest", "setControlBtnStategy stategy fail");
            return;
        }
        mEventManager.setControlBtnStategy(strategy);
    }

    public void setSurfaceStrategy(ControlImageStrategy strategy) {
        if (strategy.getStategyType() != 1) {
            Log.d("apptest", "setSurfaceStategy stategy fail");
            return;
        }
        mEventManager.setSurfaceStategy(strategy);
    }

    public void setToolbarBtnStrategy(int nPosition,
            ControlImageStrategy strategy) {
        if (strategy.getStategyType() != 2) {
            Log.d("apptest", "setToolbarBtnStategy stategy fail");
            return;
        }
        mEventManager.setToolbarBtnStategy(nPosition, strategy);
    }

    /**
     * getWindow is resolved twice, once for the check and once for the call.
     */
    public void showPlayRander(int nWinIndex) {
        if (getWindow(nWinIndex) != null) {
            ((CellWindow) getWindow(nWinIndex)).showPlayRander();
        }
    }

    public void hidePlayRander(int nWinIndex) {
        if (getWindow(nWinIndex) != null) {
            ((CellWindow) getWindow(nWinIndex)).hidePlayRander();
        }
    }
    
    
    // 设置连接类型
    public void setNetworkParameter(int nNetworkParameter) {
        mPlayComponent.setNetworkParameter(nNetworkParameter);
    }

    // #############################################################################################
    // 底层播放组件控制API
    public void addCamera(int winIndex, Camera camera) {
        // The camera reaches the player as its JSON string; the index is then registered with the
        // window controller.
        mPlayComponent.addCamera(winIndex, camera.toJsonString());
        insertCellWindow(winIndex);
    }

    /**
     * Negative indices return null without asking the player; a null or empty JSON answer also
     * gives null, otherwise the camera is rebuilt by CameraFactory.
     */
    public Camera getCamera(int winIndex) {
    	if( winIndex < 0 )
    	{
    		return null;
    	}
        String jsonCamera = mPlayComponent.getCamera(winIndex);
        if (jsonCamera == null || jsonCamera.length() == 0) {
            return null;
        } else {
            return CameraFactory.getCameraByJson(jsonCamera);
        }
    }

    /**
     * Fish-eye is turned off while the player still has the camera, then the player drops it, then
     * the cell is reset and the controller drops the index.
     */
    public void removeCamera(int winIndex) {
        disableFishEye(winIndex);
        mPlayComponent.removeCamera(winIndex);
        removeCellWindow(winIndex);
    }

    /**
     * Expects the player to return an object with an "indexs" array, e.g. {"indexs":[3,0]} gives
     * keys 3 then 0 in that order, each with its getCamera result, which may be null. A JSON error
     * is printed and the entries read so far are returned.
     */
    public Map<Integer, Camera> getAllCameras() {
        Map<Integer, Camera> map = new LinkedHashMap<Integer, Camera>();
        String result = mPlayComponent.getAllCameraIndex();
        if (result != null && result.length() != 0) {
            try {
                JSONArray jsonArray = new JSONObject(result)
                        .getJSONArray("indexs");
                int mapIndex;
                for (int i = 0; i < jsonArray.length(); i++) {
                    mapIndex = jsonArray.getInt(i);
                    Camera c = getCamera(mapIndex);
                    map.put(mapIndex, c);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }
    
    public boolean isCameraMapEmpty()
    {
    	return mPlayComponent.isCameraMapEmpty();
    }

    // 辅码流设置
    public boolean addBrotherCamera(int winIndex, int nStreamType, Camera child) {
        // The secondary camera is sent as JSON together with the stream type it serves.
        return mPlayComponent.addBrotherCamera(winIndex,
        		nStreamType, child.toJsonString());
    }

    public Camera getBrotherCamera(int winIndex) {
        String jsonCamera = mPlayComponent.getBrotherCamera(winIndex);
        if (jsonCamera == null || jsonCamera.length() == 0) {
            return null;
        } else {
            return CameraFactory.getCameraByJson(jsonCamera);
        }
    }

    public void removeBrotherCamera(int winIndex) {
        mPlayComponent.removeBrotherCamera(winIndex);
    }
    
    public boolean isCameraExist(int winIndex)
    {
    	return mPlayComponent.isCameraExist(winIndex);
    }

    /**
     * The player forgets every camera first, then all cells and controller mappings are reset.
     */
    public void clearCameras() {
        mPlayComponent.clearCameras();
        clearCellWindow();
    }

    public boolean switchPlayer(int winIndex, boolean isEagleStorage) {
        return mPlayComponent.switchPlayer(winIndex, isEagleStorage);
    }
    
    public int getWinIndexByPlayHandle(long nPlayHandle)
    {
    	return mPlayComponent.getWinIndexByPlayHandle(nPlayHandle);
    }

    // 播放控制功能
    public int play(int winIndex) {
        getPageHandle().setPlayingFlag(winIndex, true);
        showPlayRander(winIndex);
        CellWindow window = (CellWindow) getWindow(winIndex);
        if (window != null) {
        	window.stopRecordCount();
            window.hideCellWindowRecord();
            window.startCalculateStreamSpeed();
        }
        return mPlayComponent.play(winIndex);
    }
    /**
     * Same steps as play, except the player is started before the cell UI is updated.
     */
    public void playAsync(int winIndex) {
        getPageHandle().setPlayingFlag(winIndex, true);
        showPlayRander(winIndex);
        mPlayComponent.playAsync(winIndex);
        CellWindow window = (CellWindow) getWindow(winIndex);
        if (window != null) {
        	window.stopRecordCount();
            window.hideCellWindowRecord();
            window.startCalculateStreamSpeed();
        }
    }


    /**
     * Mirror of play: flag cleared, fish-eye off, render hidden, record counter and stream-speed
     * calculation stopped, then the player stops.
     */
    public int stop(int winIndex) {
        getPageHandle().setPlayingFlag(winIndex, false);
        disableFishEye(winIndex);
        hidePlayRander(winIndex);
        CellWindow window = (CellWindow) getWindow(winIndex);
        if (window != null) {
        	window.stopRecordCount();
            window.hideCellWindowRecord();
            window.stopCalculateStreamSpeed();
        }
        return mPlayComponent.stop(winIndex);
    }
    public void stopAsync(int winIndex) {
        getPageHandle().setPlayingFlag(winIndex, false);
        disableFishEye(winIndex);
        hidePlayRander(winIndex);
        CellWindow window = (CellWindow) getWindow(winIndex);
        if (window != null) {
        	window.stopRecordCount();
            window.hideCellWindowRecord();
            window.stopCalculateStreamSpeed();
        }
        mPlayComponent.stopAsync(winIndex);
    }

    /**
     * Only the playing flag and the player change; the cell's UI is left as it is.
     */
    public int pause(int winIndex) {
        getPageHandle().setPlayingFlag(winIndex, false);
        return mPlayComponent.pause(winIndex);
    }
    public void pauseAsync(int winIndex) {
        getPageHandle().setPlayingFlag(winIndex, false);
        mPlayComponent.pauseAsync(winIndex);
    }

    /**
     * The render view is shown after the player resumes; the player's result is returned
     * unchanged.
     */
    public int resume(int winIndex) {
        getPageHandle().setPlayingFlag(winIndex, true);
        int result = mPlayComponent.resume(winIndex);
        showPlayRander(winIndex);
        return result;
    }
    public void resumeAsync(int winIndex) {
        getPageHandle().setPlayingFlag(winIndex, true);
        mPlayComponent.resumeAsync(winIndex);
        showPlayRander(winIndex);
    }

    /**
     * Time is passed to the player in seconds via toSeconds.
     */
    public int seek(int winIndex, Time time) {
        return mPlayComponent.seek(winIndex, time.toSeconds());
    }
    public void seekAsync(int winIndex, Time time) {
        mPlayComponent.seekAsync(winIndex, time.toSeconds());
    }
    public void seekAsync(int winIndex, int seconds) {
    	mPlayComponent.seekAsync(winIndex, seconds);
    }

    /**
     * Covers the positions on the current page: cells per page is 1 when maximized, else the split
     * count. E.g. page 2 with a 4-split gives positions 8 to 11; each is turned into a window
     * index, and only windows with a camera start stream-speed calculation.
     */
    public void playCurPageAsync() {
        mPlayComponent.playCurPageAsync();
        
        int realPageIndexNumber = 0;
        if (mWinComponent.isMaxingCell()) {
        	realPageIndexNumber = 1;
        } else {
        	realPageIndexNumber = getSplitNumber();
        }
        
        int minIndex = getCurrentPage() * realPageIndexNumber;
        int maxIndex = minIndex + realPageIndexNumber -1;
        
        // The loop variable holds a position, not a window index; getWinIndex converts it.
        for( int winIndex = minIndex ; winIndex <= maxIndex ; ++winIndex )
        {
        	int nWinIndex = getWinIndex(winIndex);
        	if(isCameraExist(nWinIndex) == true)
        	{
        		CellWindow window = (CellWindow)getWindow(nWinIndex);
        		if( window != null )
        		{
        			window.startCalculateStreamSpeed();
        		}
        	}
        }
        
    }

    /**
     * Walks the same position range as playCurPageAsync; for each window with a camera and cell it
     * stops the record counter, hides the record bar and stops stream-speed calculation.
     */
    public void stopCurPageAsync() {
        mPlayComponent.stopCurPageAsync();
        
        int realPageIndexNumber = 0;
        if (mWinComponent.isMaxingCell()) {
        	realPageIndexNumber = 1;
        } else {
        	realPageIndexNumber = getSplitNumber();
        }
        
        int minIndex = getCurrentPage() * realPageIndexNumber;
        int maxIndex = minIndex + realPageIndexNumber -1;
        
        for( int winIndex = minIndex ; winIndex <= maxIndex ; ++winIndex )
        {
        	int nWinIndex = getWinIndex(winIndex);
        	if(isCameraExist(nWinIndex) == true)
        	{
        		CellWindow window = (CellWindow)getWindow(nWinIndex);
        		if( window != null )
        		{
        			window.stopRecordCount();
                    window.hideCellWindowRecord();
                    window.stopCalculateStreamSpeed();
        		}
        	}
        }
        
    }

    public void pauseCurPageAsync() {
        mPlayComponent.pauseCurPageAsync();
    }

    public void resumeCurPageAsync() {
        mPlayComponent.resumeCurPageAsync();
    }


    public void closeAllAudio() {
        mPlayComponent.closeAllAudio();
    }

    public void playAudio(int winIndex) {
        mPlayComponent.playAudio(winIndex);
    }

    public int stopAudio(int winIndex) {
        return mPlayComponent.stopAudio(winIndex);
    }


    public void setPlaySpeed(int winIndex, float speed) {
        mPlayComponent.setPlaySpeed(winIndex, speed);
    }

    public float getPlaySpeed(int winIndex) {
        return mPlayComponent.getPlaySpeed(winIndex);
    }


    public int getPlayerStatus(int winIndex) {
        return mPlayComponent.getPlayerStatus(winIndex);
    }


    public int snapShot(int winIndex, String filePath) {
        return mPlayComponent.snapShot(winIndex, filePath);
    }
    
    public int snapShotEx(int nWinIndex, String pchFilePath, int nStreamType)
    {
    	return mPlayComponent.snapShotEx(nWinIndex, pchFilePath, nStreamType);
    }


    /**
     * The cell's record bar and counter are started only when the player returns 1; any other
     * result is passed back with no UI change.
     */
    public int startRecord(int winIndex, String filePath, int type){
        int result = mPlayComponent.startRecord(winIndex, filePath, type);
        if (result == 1){
            CellWindow cellWindow = (CellWindow)getWindow(winIndex);
            if(cellWindow != null){
                cellWindow.showCellWindowRecord();
                cellWindow.startRecordCount();
            }
        }
        return result;
    }
    
    /**
     * 增强版的开始录像接口，附带历史文件大小参数
     */
    public int startRecordEx(int nWinIndex, String pchFileName, int nMediaType, long lHistoryFileSize)
    {
    	int result = mPlayComponent.startRecordEx(nWinIndex, pchFileName, nMediaType, lHistoryFileSize);
        if (result == 1){
            CellWindow cellWindow = (CellWindow)getWindow(nWinIndex);
            if(cellWindow != null){
                cellWindow.showCellWindowRecord();
                cellWindow.startRecordCount();
            }
        }
        return result;
    }


    /**
     * The cell's record UI is cleared before the player is asked to stop, so it is cleared even if
     * the player reports failure.
     */
    public int stopRecord(int winIndex) {
        CellWindow window = (CellWindow) getWindow(winIndex);
        if (window != null) {
    		window.stopRecordCount();
            window.hideCellWindowRecord();
        }
        return mPlayComponent.stopRecord(winIndex);
    }

    public void translate(int winIndex, float x, float y) {
        mPlayComponent.translate(winIndex, x, y);
    }

    public float getTranslateX(int winIndex) {
        return mPlayComponent.getTranslateX(winIndex);
    }

    public float getTranslateY(int winIndex) {
        return mPlayComponent.getTranslateY(winIndex);
    }

    public void scale(int winIndex, int scale) {
        mPlayComponent.scale(winIndex, scale);
    }

    public float getScale(int winIndex) {
        return mPlayComponent.getScale(winIndex);
    }

    /**
     * The cell is marked unscaled before the player's transform is reset.
     */
    public void setIdentity(int winIndex) {
    	((CellWindow)getWindow(winIndex)).setScaled(false);
    	mPlayComponent.setIdentity(winIndex);
    }

    public long getCurTime(int winIndex) {
        return mPlayComponent.getCurTime(winIndex);
    }
    
    public boolean isStreamPlayed(int nWinIndex)
    {
    	return mPlayComponent.isStreamPlayed(nWinIndex);
    }
    
    public boolean isRecording(int nWinIndex)
    {
    	return mPlayComponent.isRecording(nWinIndex);
    }

    public int playNextFrame(int iWinIndex){
        return mPlayComponent.playNextFrame(iWinIndex);
    }

    public int playContinuousFrame(int iWinIndex){
        return mPlayComponent.playContinuousFrame(iWinIndex);
    }
    
    /**
     * The inner map for an index is created on its first key; an existing key is overwritten.
     * Always returns true.
     */
    public boolean addFlag(int nWinIndex, Object key, Object value)
    {
    	if(mFlagStore.containsKey(nWinIndex))
    	{
    		mFlagStore.get(nWinIndex).put(key, value);
    	}
    	else
    	{
    		Map<Object, Object> map = new HashMap<Object, Object>();
    		map.put(key, value);
    		mFlagStore.put(nWinIndex, map);
    	}
    	return true;
    }
    
    /**
     * Returns null when the index has no map or the key is absent.
     */
    public Object getFlag(int nWinIndex, Object key)
    {
    	if( mFlagStore.containsKey(nWinIndex) )
    	{
    		return mFlagStore.get(nWinIndex).get(key);
    	}
    	
    	return null;
    }

    @Override
    public void addStrategy(int nStrategyType, int nFreeLocalMemorySize, int nDownloadSpeed) {
		mPlayComponent.addStrategy(nStrategyType, nFreeLocalMemorySize, nDownloadSpeed);
    }
    
    @Override
    public void cleanStrategy() {
		mPlayComponent.cleanStrategy();
    }
    
    /**
     * @function 初始化窗体  pageIndex[0]  
     */
    public boolean initPageWindow(int nPageIndex, int nPageCellNumber)
    {
    	mPageIndex = nPageIndex;
        mPageCellNumber = nPageCellNumber;
         
        // 获取页面所包含的窗口对象
        mCellWindow = getCellWindowArray(nPageCellNumber);

        // 布局使用CellWindowPosition类创建控件排放位置
        mPosition = new CellWindowPosition(nPageCellNumber);

        // 排放控件
        for (int i = 0; i < nPageCellNumber; i++) {
            mCellWindow[i].stopVideo();
            mCellWindow[i].reloadToolbarResource();
            mCellWindow[i].showCellWindow();
            if (i == 0) {
                mCellWindow[i].showFocus();
            } else {
                mCellWindow[i].lostFocus();
            }
        }

        // Slots past the page are hidden; they stay detached until resetSplitMode needs them.
        for (int i = nPageCellNumber; i < CellWindowManager.getInstance().MAX_NUMBER; i++) {
            if (mCellWindow[i] != null) {
                mCellWindow[i].hideCellWindow();
            }
        }

        setSplitModeInside(true);
    	return true;
    }
    
    public int getPageIndex()
    {
    	return mPageIndex;
    }
    
    /**
     * 重新设置分屏
     */
    public boolean resetSplitMode(int nPageCellNumber,int nPageIndex) {
        if (nPageCellNumber > MAX_NUMBER) {
            return false;
        }
        mPrePageCellNumber = mPageCellNumber;
        mPageCellNumber = nPageCellNumber;
        mPosition = new CellWindowPosition(nPageCellNumber);
        this.mPageIndex = nPageIndex;
        int tmp = getCurrentPage() * nPageCellNumber;
        for (int i = 0; i < nPageCellNumber; i++) {
            // Slots beyond the old count were never attached or initialized for this page, so they
            // are added, initialized and later shown.
            if (i >= mPrePageCellNumber) {
                if (mCellWindow[i].getParent() == null) {
                    addView(mCellWindow[i]);
                }
                mCellWindow[i].initCellWindow(getCustomResource(),
                        getEventHandle(), getPolicy());
                mCellWindow[i].reloadToolbarResource();
            }
            // A cell taking a new position drops its record UI, restarts stream-speed calculation
            // and hides its buttons so nothing from the old window carries over.
            if (mCellWindow[i].getPosition() != tmp) {
                mCellWindow[i].stopRecordCount();
                mCellWindow[i].hideCellWindowRecord();
                mCellWindow[i].startCalculateStreamSpeed();
                mCellWindow[i].setSendStreamSpeedFlag(true);
                mCellWindow[i].hideAllBtn();
            }
            mCellWindow[i].setPosition(tmp++);
            if (i >= mPrePageCellNumber) {
                mCellWindow[i].showCellWindow();
            }
        }
        // Slots beyond the new count stop all per-cell work and are hidden and removed from the
        // layout.
        for (int j = nPageCellNumber; j < CellWindowManager.getInstance().MAX_NUMBER; j++) {
            if (mCellWindow[j] != null) {
                mCellWindow[j].stopCalculateStreamSpeed();
                mCellWindow[j].setSendStreamSpeedFlag(false);
                mCellWindow[j].stopRecordCount();
                mCellWindow[j].hideCellWindowRecord();
                mCellWindow[j].hideCellWindow();
                removeView(mCellWindow[j]);
            }
        }
        
        for (int i = 0; i < nPageCellNumber; i++) {
            mCellWindow[i].refreshCellWindow();
        }
        layoutScreenByDefault(0, 0, getWidth(), getHeight());
        // Slot 0 is cleared and initialized again after the grid is laid out.
        mCellWindow[0].removeViewContain();
        mCellWindow[0].initCellWindow(getCustomResource(),
		                              getEventHandle(), getPolicy());
        return true;
    }
    
    public boolean isWindowExist(int nWinIndex){
    	return false;
    }
    
    /**
     * Hides every page cell except the target, lays the target out over the whole view, and shows
     * the default view for it when the controller reports its position empty, keeping the focus
     * border if it had one.
     */
    private void doMaxCellWindow(CellWindow cellWin) {
        int pageWindowIndex = getPageHandle().getSplitNumber();
        for (int i = 0; i < pageWindowIndex; i++) {
            if (mCellWindow[i] != cellWin) {
                mCellWindow[i].hideCellWindow();
            } else {
                mCellWindow[i].showCellWindow();
            }
        }
        Rect rect = new Rect();
        rect.top = 0;
        rect.left = 0;
        rect.bottom = getHeight();
        rect.right = getWidth();
        if (getPageHandle().isCellEmpty(cellWin.getPosition())) {
            cellWin.hidePlayRander();
            cellWin.showDefaultView();
            if (cellWin.isShowFocusState()) {
                cellWin.showFocus();
            }
        }
        setRelativeParam(cellWin, rect);
    }

    protected void maxCellWin(CellWindow cellWin) {
        // Brought to front first so the maximized cell draws over its siblings.
        bringChildToFront(cellWin);
        doMaxCellWindow(cellWin);
        Log.d("apptest", "VideoWindow max cell win");
    }

    /**
     * Shows all page cells again and reselects the cell; message 1 then re-lays the grid and
     * refreshes the cells on the handler.
     */
    protected void resumeCellWin(CellWindow cellWin) {
        setSplitModeInside(false);
        for (int i = 0; i < getPageHandle().getSplitNumber(); i++) {
            mCellWindow[i].showCellWindow();
        }
        setCellSelected(cellWin, false);
        handler.sendEmptyMessage(1);
        Log.d("apptest", "VideoWindow restore cell win");
    }

    /**
     * Re-lays the grid only when bReleaseCell is true and no cell is maximized; always returns
     * true.
     */
    private boolean setSplitModeInside(boolean bReleaseCell) {
        if (bReleaseCell) {
            if (!getPageHandle().isMaxingCell()) {
                layoutScreenByDefault(0, 0, getWidth(), getHeight());
            }
        }
        return true;
    }

    protected CellWindow[] getCellWin() {
        return mCellWindow;
    }

    protected int getRealPageCellNumber() {
        if (!getPageHandle().isMaxingCell()) {
            return getPageHandle().getSplitNumber();
        } else {
            return 1;
        }
    }

    public int getSelectedWindowIndex() {
        return getPageHandle().getSelectWinIndex();
    }

    /**
     * The cell's position is turned into a window index and stored as the selection; nPosition,
     * the previously selected position, and the new position go to the event handler.
     */
    protected void onWindowUserClick(CellWindow cellWin, int nPosition, boolean focus) {
        int position = cellWin.getPosition();
        int wIndex = getPageHandle().getWinIndexByPostion(position);
        getPageHandle().setSelectWinIndex(wIndex);
        setCellSelected(cellWin, focus);
        int index = position;
        getEventHandle().onCurrentSelecteChange(nPosition, index);
    }

    /**
     * While maximized only the given cell is focused; otherwise it is focused and every other page
     * cell unfocused. Always returns 0.
     */
    protected int setCellSelected(CellWindow cellWindow, boolean bMoveEvent) {
        if (getPageHandle().isMaxingCell()) {
            cellWindow.setFocusCell();
        } else {
            int count = getRealPageCellNumber();
            for (int i = 0; i < count; i++) {
                if (mCellWindow[i] == cellWindow) {
                    mCellWindow[i].setFocusCell();
                } else {
                    mCellWindow[i].lostFocusCell();
                }
            }
        }

        return 0;
    }

    // #############################################################################################
    private void refreshView(int width, int heght) {
        refreshLayout(width, heght);
        refreshAllCellWindow();
    }

    /**
     * In grid mode every page cell gets its grid rect; while maximized only the selected window's
     * cell gets the full width by height rect.
     */
    private void refreshLayout(int width, int heght) {
        if (!getPageHandle().isMaxingCell()) {
            layoutScreenByDefault(0, 0, width, heght);
        } else {
            Rect rect = new Rect();
            rect.top = 0;
            rect.left = 0;
            rect.bottom = heght;
            rect.right = width;

            int wIndex = getSelectedWindowIndex();
            int position = getPageHandle().getPositionByWinIndex(wIndex);
            CellWindow p = (CellWindow) getWindowByPosition(position);
            setRelativeParam(p, rect);
        }
    }

    /**
     * Each page slot gets the rect that CellWindowPosition computes for its index within the given
     * bounds.
     */
    private void layoutScreenByDefault(int left, int top, int right, int bottom) {
        Rect rect = new Rect(left, top, right, bottom);
        int count = getPageHandle().getSplitNumber();
        for (int i = 0; i < count; i++) {
            setRelativeParam(mCellWindow[i], mPosition.getCellWindowRect(i,
                    rect));
        }
    }

    /**
     * Both cells are read before either position changes, so end is the cell now at endPosition
     * and start still has its old position. E.g. split 4, start at 5, end at 6: slot 1 gets end
     * with position 5, slot 2 gets start with position 6. Message 0 queues a relayout.
     */
    protected void swapWindowPosition(int endPosition, CellWindow start) {
        getPageHandle().doSwapCell(start.getPosition(), endPosition);
        CellWindow end = (CellWindow) getWindowByPosition(endPosition);

        int pos = start.getPosition() % getSplitNumber();
        mCellWindow[pos] = end;
        end.setPosition(start.getPosition());


        pos = endPosition % getSplitNumber();
        mCellWindow[pos] = start;
        start.setPosition(endPosition);
        handler.sendEmptyMessage(0);
    }

    /**
     * Linear scan of all MAX_NUMBER cells; the first one with a matching position wins, and null
     * is logged and returned when none matches.
     */
    public IWindow getWindowByPosition(int position) {
        for (int i = 0; i < MAX_NUMBER; i++) {
            if (mCellWindow[i].getPosition() == position) {
                return mCellWindow[i];
            }
        }
        Log.d("apptest", "PageWindow getWindowByPosition Error!!!");
        return null;
    }

    /**
     * Converts a rect into AbsoluteLayout params of its width and height placed at its left and
     * top.
     */
    private AbsoluteLayout.LayoutParams getRelativeParam(CellWindow cellWin,
            Rect rect) {
        int width_ = rect.right - rect.left;
        int height_ = rect.bottom - rect.top;

        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
                width_, height_, rect.left, rect.top);
        return params;
    }

    /**
     * Edits the cell's current params in place; the height is one pixel less than the rect, e.g. a
     * rect from 0 to 480 gives 479.
     */
    private void setRelativeParam(CellWindow cellWin, Rect rect) {
        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) cellWin
                .getLayoutParams();
        params.x = rect.left;
        params.y = rect.top;
        int width_ = rect.right - rect.left;
        int height_ = (rect.bottom - rect.top) - 1;
        params.width = width_;
        params.height = height_;

        cellWin.setLayoutParams(params);
    }


    /**
     * Only page cells whose position the controller reports empty are touched: visible ones fall
     * back to the default view, hidden ones only refresh their toolbar.
     */
    public void showEmptyCellView() {
        int count = getPageHandle().getSplitNumber();
        for (int i = 0; i < count; i++) {
            if (getPageHandle().isCellEmpty(mCellWindow[i].getPosition())) {
                if (mCellWindow[i].getVisibility() == View.VISIBLE) {
                    mCellWindow[i].hidePlayRander();
                    mCellWindow[i].showDefaultView();
                    if (mCellWindow[i].isShowFocusState()) {
                        mCellWindow[i].showFocus();
                    }
                } else {
                    mCellWindow[i].getToolBar().refreshToolbar();
                }
            }
        }
    }

    /**
     * Clears the controller's cameras, re-initializes the shown cells, renumbers slots to
     * positions 0 up to the split count, and sends Event_Remove_All_Camera.
     */
    public void clearCellWindow() {
        getPageHandle().clearCamera();
        int respageCount = getRealPageCellNumber();
        for (int i = 0; i < respageCount; i++) {
            mCellWindow[i].initCellWindow(getCustomResource(), getEventHandle(),
            getPolicy());
        }

        doResetCellPosition(0, getSplitNumber());

        getEventHandle().onEvent(IWindowListener.EventType.Event_Remove_All_Camera, "", "");
    }
    
    public void clearCameras(int winIndex) {
    	mPlayComponent.clearCameras();
    	clearCellWindow(winIndex);
    }

    /**
     * Only slots from nWinIndex upward are re-initialized, e.g. nWinIndex 2 with 4 cells resets
     * slots 2 and 3. When nWinIndex is not below the shown count no cell is re-initialized, but
     * the controller is still cleared and positions reset.
     */
    public void clearCellWindow(int nWinIndex) {
        getPageHandle().clearCamera();
        int respageCount = getRealPageCellNumber();
        if (nWinIndex < respageCount) {
        	for (int i = 0; i < respageCount; i++) {
        		if (i > nWinIndex-1) {
        			mCellWindow[i].initCellWindow(getCustomResource(), getEventHandle(),
        					getPolicy());
        		}
        	}
        }
        doResetCellPosition(0, getSplitNumber());

        getEventHandle().onEvent(IWindowListener.EventType.Event_Remove_All_Camera, "", "");
    }
    

    /**
     * Refreshes the shown slots only; while maximized that is slot 0 alone.
     */
    protected void refreshAllCellWindow() {
        int pageCount = getRealPageCellNumber();
        for (int i = 0; i < pageCount; i++) {
            mCellWindow[i].refreshCellWindow();
        }
    }
    

    /**
     * 
     * @function  先按照最最大值创建所有的窗体，然后分屏之后排放窗体，才能正确显示窗体
     */
    public CellWindow[] getCellWindowArray(int nPageCellNumber) {
        CellWindow[] array = new CellWindow[MAX_NUMBER];

        for (int i = 0; i < array.length; i++) {
            if (array[i] == null) {
                array[i] = new CellWindow(getContext());
                array[i].setVisibility(View.GONE);
                array[i].setPosition(i);

            }
        }

        detachAllViewsFromParent();
        for (int i = 0; i < nPageCellNumber; i++) {
        	array[i].setPlayWindow(this);
            array[i].initCellWindow(getCustomResource(), getEventHandle(),
                    getPolicy());
            if(array[i].getParent() == null) {
            	addView(array[i]);
            }
        }
        return array;
    }

    protected CellWindowPosition getCellPosition() {
        return mPosition;
    }

    // #############################################################################################

    protected void notifyPageChange(int nWinIndex) {
        int nPosition = getPageHandle().getPositionByWinIndex(nWinIndex);
        CellWindow window = (CellWindow) getWindowByPosition(nPosition);
        if (window == null) {
            return;
        }

        if (getPageHandle().isMaxingCell()) {
            window.bringToFront();
            doMaxCellWindow(window);
        }
        setCellSelected(window, false);
    }

    // #############################################################################################
    // Layout重写所需要工具

    private int getCellWidth(int width) {
        int spNumber = getPageHandle().getSplitNumber();
        switch (spNumber) {
        case 1:
            return width;
        case 4:
            return width / 2;
        case 6:
        case 9:
            return width / 3;
        case 16:
            return width / 4;
        default:
            return 0;
        }
    }

    /**
     * Rows follow the same table as getCellWidth, so a 6-split also divides the height by 3.
     */
    private int getCellHeight(int height) {
        int spNumber = getPageHandle().getSplitNumber();
        switch (spNumber) {
        case 1:
            return height;
        case 4:
            return height / 2;
        case 6:
        case 9:
            return height / 3;
        case 16:
            return height / 4;
        default:
            return 0;
        }
    }

    // #############################################################################################
    
    boolean bClickUp = false;
    /**
     * Time of the previous ACTION_DOWN, used to drop a repeat tap on the selected cell within 300
     * ms.
     */
    long mLastDownTime = 0; 
    private static final int clickMSG_ID = 5;
    /**
     * The recheck delay while the finger is still down is click_DelayTime - 300, i.e. 100 ms.
     */
    private static final int click_DelayTime = 400; // ms  双击300  缓冲400
    /**
     * Confirms a delayed click: if the finger is up it selects the cell with focus; otherwise it
     * reposts itself every 100 ms until the finger lifts or the message is removed by a move, a
     * multi-touch event or a repeat tap.
     */
    final Handler mClickHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			  case clickMSG_ID:
				    if(bClickUp)
				    {	
						CellWindow tempCellWindow = (CellWindow) msg.obj;
						int nPosition = msg.arg1;
						onWindowUserClick(tempCellWindow, nPosition, true);
				    }	
				    else
				    { 	
				    	// 手指尚未抬起，稍后再检查
				    	Message temp = new Message();
	         			temp.what = clickMSG_ID;
	         			temp.obj =msg.obj;
	         			temp.arg1 = msg.arg1;
	         			mClickHandler.sendMessageDelayed(temp, (click_DelayTime - 300));
				    }
				  break;
			}
		}
	};
	
	/**
	 * The squared distance is compared with 100, i.e. a radius of 10 raw pixels: dx 6, dy 8 gives
	 * 100 and is not a move, dx 8, dy 8 gives 128 and is.
	 */
	boolean isMoving(MotionEvent ev)
	{
		boolean bMoved= false;
		
		float xMoved = ev.getRawX() - mDownX;
		float yMoved = ev.getRawY() - mDownY;
		float distance = xMoved * xMoved + yMoved * yMoved;
		if(distance > 100)
		{
			bMoved = true;
		}
		return bMoved;
	}
	
	
	public void cancelNotifyClick() {
		if( mClickHandler.hasMessages(clickMSG_ID)) {
			mClickHandler.removeMessages(clickMSG_ID);
		}
	}
    
    //#################################################################################
    // touch事件分发器
    public void setIsCanHandleTouchEvent(boolean canHandle){
        this.isCanHandleTouchEvent=canHandle;
    }
    
    /**
     * Only single-pointer events drive selection and clicks; any multi-pointer event cancels a
     * pending click. The EventManager gets each event next, and if it consumes it the children
     * never see it. Always returns true.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(!isCanHandleTouchEvent) return true;
        
        boolean bValid = (ev.getPointerCount() == 1);
        
        if(bValid) {
            
            if(ev.getAction() == MotionEvent.ACTION_DOWN) {
            	mDownX = ev.getRawX();
            	mDownY = ev.getRawY();
            	bClickUp = false;
            	
            	dealSelecedEvent(ev);
            }
            else if(ev.getAction() == MotionEvent.ACTION_MOVE) {
            	if(isMoving(ev)){
            		if( mClickHandler.hasMessages(clickMSG_ID)) {
            			mClickHandler.removeMessages(clickMSG_ID);
					}
				}
            }
            else if(ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {			
				bClickUp = true;
			}
            
            // A consumed event skips super.dispatchTouchEvent, so cells receive only what the
            // EventManager lets through.
            if(getEventHandle().dispatchTouchEvent(ev))
                return true;
			
        } else {
        	cancelNotifyClick();  //remove click
        }
        
        super.dispatchTouchEvent(ev);
        return true;
    }
    

    // #############################################################################################
    // Layout重写所需要工具

    public void initAddCellView() {
    	int nParentWidth = getMeasuredWidth();
        int nParentHeight = getMeasuredHeight();
    	
        Rect rect = new Rect(0,0, nParentWidth, nParentHeight);
        for (int i = 0; i < MAX_NUMBER; i++) {
            if(i < getPageHandle().getSplitNumber()) {
                mCellWindow[i].setLayoutParams(getRelativeParam(
                        mCellWindow[i],
                        mPosition.getCellWindowRect(i, rect)));
                mCellWindow[i].setVisibility(View.VISIBLE);
            }
            else{
                mCellWindow[i].setVisibility(View.GONE);
            }
        }

        //放置窗口大小必须一致
        int count = getChildCount();    
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            if(v.getVisibility() != View.GONE){
            	AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) v.getLayoutParams();
                v.requestLayout();
                v.layout(params.x, params.y, params.x + getCellWidth(nParentWidth),
                		params.y +getCellHeight(nParentHeight));
            }
        }
    }
    
    /**
     * Applies the grid or maximized params for the measured size, then lays the children out
     * directly with it.
     */
    public void resetPostion() {
        int nParentWidth = getMeasuredWidth();
        int nParentHeight = getMeasuredHeight();
        refreshLayout(nParentWidth,nParentHeight);
        layoutAllCell(nParentWidth, nParentHeight);
    }
    

    /**
     * Message 0 re-lays cells at the measured size, 1 also refreshes them, and 2 re-lays them to
     * the "width" and "height" extras of the Intent in obj, each defaulting to 0.
     */
    final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                refreshLayout(getMeasuredWidth(), getMeasuredHeight());
            } else if (msg.what == 1) {
                refreshView(getMeasuredWidth(), getMeasuredHeight());
            } else if (msg.what == 2) {
            	Intent intent = (Intent) msg.obj;
                int width = intent.getIntExtra("width", 0);
                int height = intent.getIntExtra("height", 0);
                refreshLayout(width, height);
            }
        }
    };
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    	
		// All work is skipped after uninit and while the EventManager reports a drag.
		if (!isComponentReleased && !mEventManager.isDraging()) {
	        Log.d("apptest", "page win onLayout " + changed + " " + l + " " + t + " " + r + " " + b);
	        super.onLayout(changed, l, t, r, b);
	        if (!bAddCellView) {
	            bAddCellView = true;
	            initAddCellView();
	            handler.sendEmptyMessage(0);
	        }
	
	        // Runs on every pass, not only when the bounds change.
	        getEventHandle().notifyMaxResume();
	        // New bounds are turned into a size, e.g. l 0, r 1080 gives width 1080, and the cells
	        // are re-laid and refreshed for it.
	        if (changed) {
	            refreshView(r - l, b - t);
	        }
		}
    }

	/**
	 * Every non-GONE child is cast to CellWindow and placed at the rect from getCellRect for the
	 * given page size.
	 */
	public void layoutAllCell(int pageWidth, int pageHeight) {
        int count = this.getChildCount();
        for(int i = 0; i < count; i++){
        	View child = getChildAt(i);         
        	if(child == null || child.getVisibility() == View.GONE) {
        		continue;
        	}  
        	CellWindow cellWindow = (CellWindow)child;
        	Rect rect = getCellRect(cellWindow, pageWidth, pageHeight);
			cellWindow.layout(rect.left, rect.top, rect.right ,rect.bottom);
        }
    }

    /**
     * Returns the cell's slot in mCellWindow, or -1 if it is not there.
     */
    public int getAbsolutePostion(CellWindow cellWindow ) {
        for (int i = 0; i < MAX_NUMBER; i++) {
            if(mCellWindow[i] == cellWindow) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * While maximized any cell gets the full page rect; otherwise the grid rect for its slot.
     */
    public Rect getCellRect(CellWindow cellWindow, int pageWidth, int pageHeight) {
        Rect rect = new Rect(0, 0, pageWidth, pageHeight);

        int nAbsolutePostion = getAbsolutePostion(cellWindow);
        if(getPageHandle().isMaxingCell()) {
            return rect;
        }
        return mPosition.getCellWindowRect(nAbsolutePostion, rect);
    }
  
    
    /**
     * Picks the first visible page cell under the touch. A different cell is selected at once;
     * tapping the selected cell queues a click 400 ms later unless it follows the previous
     * ACTION_DOWN within 300 ms. On the very first ACTION_DOWN mLastDownTime equals downTime, so a
     * tap on the selected cell then queues no click.
     */
    private void dealSelecedEvent(MotionEvent ev) {
		long downTime = ev.getEventTime();
		 if(mLastDownTime == 0){
     		mLastDownTime = downTime;
     	 }
        
        boolean exist = false;
		for (int i = 0; i < getPageHandle().getSplitNumber(); i++) {
			Rect mRect = new Rect();
	        mCellWindow[i].getHitRect(mRect);
			if (mRect.contains((int) ev.getX(),(int)ev.getY()) && !exist
					&& mCellWindow[i].getVisibility() == View.VISIBLE) {
				int nSelectWinIndex = getPageHandle().getSelectWinIndex();
				
				int currPosition = getPageHandle().getPositionByWinIndex(nSelectWinIndex);
				
				// The selected position is read from the controller before any change, and is
				// passed on as the previous position.
				if(mCellWindow[i].getPosition() != currPosition){
                	onWindowUserClick(mCellWindow[i],currPosition, true);
                }else{
                	if(!mCellWindow[i].isShowFocusState()){
                		mCellWindow[i].showFocus();
                	}
                    if (mClickHandler.hasMessages(clickMSG_ID)) {
						mClickHandler.removeMessages(clickMSG_ID);
					}
					//重复点击时，直接返回
					if ((downTime - mLastDownTime) < 300) {
						mLastDownTime = downTime;
						return;
					}

					Message click = new Message();
					click.what = clickMSG_ID;
					click.obj = mCellWindow[i];
					click.arg1 = currPosition;
					mClickHandler.sendMessageDelayed(click,
							(click_DelayTime));
                }
                exist = true;
			} else {
				mCellWindow[i].lostFocusCell();
			}
		}
		mLastDownTime = downTime;
	}
    
   

    /**
     * The policy decides whether the dragged cell has landed on another visible shown cell; for
     * the first match the target's window index is read before the swap, the swap is done and that
     * index returned, otherwise -1.
     */
    protected int trySwapWindow(CellWindow cellWindow) {
        CellWindow cellWins[] = getCellWin();
        
        int count = getRealPageCellNumber();
        for (int i = 0; i < count; i++) {
            if (cellWins[i] == cellWindow) {
                continue;
            }
            if (cellWins[i].getVisibility() == View.VISIBLE) {
                if (getPolicy().isWindowSwapEventHappen(cellWins[i],
                        cellWindow)) {
                    int nWinIndex = getPageHandle().getWinIndexByPostion(
                            cellWins[i].getPosition());
                    swapWindowPosition(cellWins[i].getPosition(), cellWindow);
                    return nWinIndex;
                }
            }
        }
        return -1;
    }

    /**
     * Same overlap test as trySwapWindow without swapping, over the split count rather than the
     * shown count; null when no cell matches.
     */
    protected CellWindow getDesSwapCell(CellWindow cell2) {
        int count = getPageHandle().getSplitNumber();
        CellWindow cellWins[] = getCellWin();
        for (int i = 0; i < count; i++) {
            if (cellWins[i] == cell2) {
                continue;
            }
            if (cellWins[i].getVisibility() == View.VISIBLE) {
                if (getPolicy().isWindowSwapEventHappen(cellWins[i], cell2)) {
                    return cellWins[i];
                }
            }
        }

        return null;
    }

    /**
     * win2 gets focus, win1 keeps whatever focus it had, and every other shown cell loses focus.
     */
    protected void showMovingFocus(CellWindow win1, CellWindow win2) {
        int respageCount = getRealPageCellNumber();
        for (int i = 0; i < respageCount; i++) {
            if (mCellWindow[i] == win2) {
                mCellWindow[i].setFocusCell();
            } else if (mCellWindow[i] == win1) {
                continue;
            } else {
                mCellWindow[i].lostFocusCell();
            }
        }
    }
    
    public PlayWindow getPageWin()
    {
    	return this;
    }
    


    /**
     * 获取指定位置窗口的surfaceView
     * 
     * @param nPosition 窗口位置
     */

    public SurfaceView getPositionView(int nPosition) {
        // Scans all MAX_NUMBER cells, not only the shown page.
        for (int i = 0; i < MAX_NUMBER; i++) {
            if (mCellWindow[i].getPosition() == nPosition) {
                return mCellWindow[i].getDispalyView();
            }
        }
        return null;
    }
    
    /**
     * Only the shown page slots are checked; the fallback result is always false.
     */
    public boolean isPositionExist(int nPosition)
    {
    	boolean bexist = false ; 
    	int nSize = getPageHandle().getSplitNumber() ;
    	for(int i = 0 ; i< nSize ; i++)
        {
        	if ( mCellWindow[i].getPosition() == nPosition) {
        		return  true ;
        	}
        }
    	return  bexist;
    }
    
    /**
     * Renumbers slots from 0: slot k gets position nStart + k, e.g. (0, 4) gives slots 0 to 3
     * positions 0 to 3. Cells whose window has a camera in the player update their stream-type
     * indicator; nEnd - nStart must not exceed MAX_NUMBER. Always returns true.
     */
    public boolean doResetCellPosition(int nStart, int nEnd)
    {
    	int nIndex = 0 ;
        for(int i = nStart ; i< nEnd ; i++)
        {
             mCellWindow[nIndex].setPosition(i);
             //遍历當前播放摄像机 将当前的摄像机播放 码流信息   显示出来；
     	    int nWinIndex = getPageHandle().getWinIndexByPostion(i);
     	    if( mPlayComponent.isCameraExist(nWinIndex) )
   	        {
     	    	int streamType = mPlayComponent.getStreamType(nWinIndex);
     	        mCellWindow[nIndex].switchStreamTypeShow(streamType);
   	        }
     	    nIndex++;
        }
        return  true ;
    }
    
    /**
     * nStart and nEnd are slot indices, not positions; each existing cell in the range stops
     * reporting stream speed.
     */
    public void stopPrePageResource(int nStart, int nEnd)
    {
    	for(int i = nStart ; i < nEnd ; i++) {
        	if( mCellWindow[i] != null) {
        		mCellWindow[i].setSendStreamSpeedFlag(false);
        	}
        }
    }

    public void resetDrag() {
        mEventManager.resetDrag();
    }
    

    protected PlayWindow getPreCellMovingWin(boolean top) {
		return null;
	}
	

	
}
