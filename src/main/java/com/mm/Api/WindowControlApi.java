/*
 * Wraps a native video-window object behind a long handle. The constructor hands the surface to
 * native code and keeps the handle it returns. Each public method checks that handle first and
 * returns a fixed default when it is 0: -1 for int results, false for boolean, null for String, or
 * nothing for void. Otherwise it forwards to the static native method of the same name, with the
 * handle as the last argument. destroy releases the handle and sets it to 0, so every later call
 * returns the defaults. The static block loads the native libraries when the class is initialised,
 * before any native method can run.
 */
package com.mm.Api;

public class WindowControlApi {
	public static final int	Key_Freeze		=	0;
	public static final int	Key_BanMoving	=	1;	
	public static final int	Key_BanDragging	=	2;
	public static final int	Key_BanPageChange	=	3;
	
	/**
	 * Native window handle; 0 means there is no window, either because initVideoWindow returned 0
	 * or because destroy has run.
	 */
	long mHandle;
	/**
	 * Every native entry point is static and takes the handle as its last argument; the public
	 * instance methods below supply it from mHandle.
	 */
	private static native long initVideoWindow(Object surface);
	private static native void destroy(long wnd);
	private static native int getUIControlMode(int controlMode, long wnd);
	private static native int getTotalPageNumber(long wnd);
	private static native int getCurrentPageIndex(long wnd);
	private static native int getSplitNumber(long wnd);
	private static native int getWinIndexByPostion(int position , long wnd);
	private static native int getPositionByWinIndex(int winIndex, long wnd);
	private static native int getPageIndexByWinIndex(int winIndex, long wnd);
	private static native boolean isMaxingCell(long wnd);
	private static native int getMaxingCellWinIndex(long wnd);
	private static native int getSelectWinIndex(long wnd);
	private static native boolean isWinIndexPlaying(int winIndex, long wnd);
	private static native boolean isPTZEnable(int winIndex, long wnd);
	private static native boolean isEPTZEnable(int winIndex, long wnd);
	private static native boolean isFishEyeEnable(int winIndex, long wnd);
	private static native boolean isFreezeMode(long wnd);
	private static native boolean isCellEmpty(int winIndex, long wnd);
	private static native boolean isNextPageExist(long wnd);
	private static native boolean isPrePageExist(long wnd);
	

	private static native String getToolbarText(int mode, long wnd);
	private static native String getToolbarBtnText(int mode, int index, long wnd);
	private static native boolean onDBClick(int winIndex, long wnd);
	private static native boolean onMaxWindow(int winIndex, long wnd);
	private static native boolean onResumeWindow(int winIndex, long wnd);
	private static native boolean onLongClickBegin(int winIndex, float x, float y, long wnd);
	private static native boolean onLongClickMoving(int winIndex, float x, float y, long wnd);
	private static native boolean onLongClickMoveEnd(int winIndex, float x, float y, long wnd);
	private static native boolean onEZoomBegin(int winIndex, float centerX, long wnd);
	private static native boolean onEZooming(int winIndex, float centerX, long wnd);
	private static native boolean onEZoomEnd(int winIndex, float centerX, long wnd);
	private static native boolean doSwapCell(int winIndex1, int winIndex2, long wnd);

	private static native boolean onControlClick(long wnd);	
	private static native boolean onClick(int type, long wnd);
	private static native String getCellContent(int winIndex, String varTag, long wnd);
	
	private static native void addCamera(int winIndex, long wnd);
	private static native void removeCamera(int winIndex, long wnd);
	private static native void clearCamera(long wnd);
	private static native void doPrePageTask(long wnd);
	private static native void doNextPageTask(long wnd);
	private static native void setUIControlMode(int controlMode, int value, long wnd);
	private static native boolean onPreSetSpllitWindow(int splitNumber, long wnd);
	private static native boolean onAfterSetSpllitWindow(int splitNumber, long wnd);
	private static native boolean setPTZMode(int winIndex, boolean enable, long wnd);
	private static native boolean setEPTZMode(int winIndex, boolean enable, long wnd);
	private static native boolean setFishEyeMode(int winIndex, boolean enable, long wnd);
	private static native boolean setFreezeMode(boolean freeze, long wnd);
	private static native boolean switchPage(int page, long wnd);
	private static native boolean setMoveMode(boolean enable, long wnd);
	private static native boolean setSelectWinIndex(int winIndex, long wnd);
	private static native boolean setToolbarText(int toolMode, String text, long wnd);
	private static native boolean setPlayingFlag(int winIndex, boolean playing, long wnd);
	private static native boolean setToolbarBtnText(int toolMode, int button, String text, long wnd);

	private static native boolean setCellContent(int winIndex, String varTag, String varValue, long wnd);
	
	/**
	 * If native init returns 0, the new object acts exactly like one that has already been
	 * destroyed.
	 */
	public WindowControlApi(Object surface)
	{
		mHandle = initVideoWindow(surface);
	}
	/**
	 * Returns the raw handle, which is 0 once destroy has run.
	 */
	public long getPageHandle()
	{
		return mHandle;
	}
	/**
	 * Zeroing the handle after the native release makes a second destroy a no-op and sends all
	 * later calls down the default path.
	 */
	public void destroy()
	{
		if(mHandle!=0)
		{
			WindowControlApi.destroy(mHandle);
			mHandle = 0;
		}
	}
	/**
	 * -1 is the int result when there is no handle, so a caller cannot tell it apart from a -1
	 * that native code returns.
	 */
	public int getUIControlMode(int controlMode)
	{
		if(mHandle == 0)
			return -1;
		return WindowControlApi.getUIControlMode(controlMode, mHandle);
	}
	public int getTotalPageNumber()
	{
		if(mHandle == 0)
			return -1;	
		return WindowControlApi.getTotalPageNumber(mHandle);
	}
	public int getCurrentPageIndex()
	{
		if(mHandle == 0)
			return -1;	
		return WindowControlApi.getCurrentPageIndex(mHandle);
	}
	public int getSplitNumber()
	{
		if(mHandle == 0)
			return -1;
		return WindowControlApi.getSplitNumber(mHandle);
	}
	public int getWinIndexByPostion(int position)
	{
		if(mHandle == 0)
			return -1;
		return WindowControlApi.getWinIndexByPostion(position, mHandle);
	}
	public int getPositionByWinIndex(int winIndex)
	{
		if(mHandle == 0)
			return -1;
		return WindowControlApi.getPositionByWinIndex(winIndex, mHandle);
	}
	public int getPageIndexByWinIndex(int winIndex)
	{
		if(mHandle == 0)
			return -1;		
		return WindowControlApi.getPageIndexByWinIndex(winIndex, mHandle);
	}
	/**
	 * With no handle, boolean queries answer false, the same as a negative native answer.
	 */
	public boolean isMaxingCell()
	{
		if(mHandle == 0)
			return false;		
		return WindowControlApi.isMaxingCell(mHandle);
	}
	public int getMaxingCellWinIndex()
	{
		if(mHandle == 0)
			return -1;
		return WindowControlApi.getMaxingCellWinIndex(mHandle);
	}
	public int getSelectWinIndex()
	{
		if(mHandle == 0)
			return -1;
		return WindowControlApi.getSelectWinIndex(mHandle);
	}
	public boolean isWinIndexPlaying(int winIndex)
	{
		if(mHandle == 0)
			return false;
		return  WindowControlApi.isWinIndexPlaying(winIndex, mHandle);
	}
	public boolean isPTZEnable(int winIndex)
	{
		if(mHandle == 0)
			return false;
		return WindowControlApi.isPTZEnable(winIndex, mHandle);
	}
	public boolean isEPTZEnable(int winIndex)
	{
		if(mHandle == 0)
			return false;
		return WindowControlApi.isEPTZEnable(winIndex, mHandle);		
	}
	public boolean isFishEyeEnable(int winIndex)
	{
		if(mHandle == 0)
			return false;
		return WindowControlApi.isFishEyeEnable(winIndex, mHandle);		
	}
	public boolean isFreezeMode()
	{
		if(mHandle == 0)
			return false;
		return WindowControlApi.isFreezeMode(mHandle);		
	}
	/**
	 * This is the only method that holds lockObj while it checks the handle and calls native code;
	 * no other method in this class takes the lock.
	 */
	public boolean isNextPageExist()
	{
		synchronized(lockObj)
		{
			if(mHandle == 0)
				return false;
			return WindowControlApi.isNextPageExist(mHandle);
		}
	}
	public boolean isPrePageExist()
	{
		if(mHandle == 0)
			return false;
		return WindowControlApi.isPrePageExist(mHandle);
	}
	public boolean isCellEmpty(int winIndex)
	{
		if(mHandle == 0)
			return false;
		return WindowControlApi.isCellEmpty(winIndex, mHandle);
	}

	/**
	 * The unqualified call has one more argument than this method, so Java overload resolution
	 * picks the static native version, not this one.
	 */
	public String getToolbarText(int mode)
	{
		if(mHandle == 0)
			return null;
		return getToolbarText(mode, mHandle);
	}
	public String getToolbarBtnText(int mode, int index)
	{
		if(mHandle == 0)
			return null;
		return getToolbarBtnText(mode, index, mHandle);		
	}
	/**
	 * varTag picks which content of the cell to read; it is the same tag that setCellContent
	 * writes.
	 */
	public String getCellContent(int winIndex, String varTag)
	{
		if(mHandle == 0)
			return null;
		return getCellContent(winIndex, varTag, mHandle);		
	}

	/**
	 * The event handlers from here on return false without a handle; otherwise they return the
	 * native result for the given window index.
	 */
	public boolean onDBClick(int winIndex)
	{
		if(mHandle == 0)
			return false;
		return onDBClick(winIndex, mHandle);
	}
	public boolean onMaxWindow(int winIndex)
	{
		if(mHandle == 0)
			return false;
		return onMaxWindow(winIndex, mHandle);
	}
	public boolean onResumeWindow(int winIndex)
	{
		if(mHandle == 0)
			return false;
		return onResumeWindow(winIndex, mHandle);
	}
	/**
	 * onLongClickBegin, onLongClickMoving and onLongClickMoveEnd each pass the same window index
	 * and the current x and y coordinates on to native code.
	 */
	public boolean onLongClickBegin(int winIndex, float x, float y)
	{
		if(mHandle == 0)
			return false;
		return onLongClickBegin(winIndex, x, y, mHandle);
	}
	public boolean onLongClickMoving(int winIndex, float x, float y)
	{
		if(mHandle == 0)
			return false;
		return onLongClickMoving(winIndex, x, y, mHandle);
	}
	public boolean onLongClickMoveEnd(int winIndex, float x, float y)
	{
		if(mHandle == 0)
			return false;
		return onLongClickMoveEnd(winIndex, x, y, mHandle);
	}
	/**
	 * onEZoomBegin, onEZooming and onEZoomEnd each carry one centerX value and the window index.
	 */
	public boolean onEZoomBegin(int winIndex, float centerX)
	{
		if(mHandle == 0)
			return false;
		return onEZoomBegin(winIndex, centerX, mHandle);
	}
	public boolean onEZooming(int winIndex, float centerX)
	{
		if(mHandle == 0)
			return false;
		return onEZooming(winIndex, centerX, mHandle);		
	}
	public boolean onEZoomEnd(int winIndex, float centerX)
	{
		if(mHandle == 0)
			return false;
		return onEZoomEnd(winIndex, centerX, mHandle);		
	}
	/**
	 * Both window indexes are passed through unchanged in the same order.
	 */
	public boolean doSwapCell(int winIndex1, int winIndex2)
	{
		if(mHandle == 0)
			return false;
		return WindowControlApi.doSwapCell(winIndex1, winIndex2, mHandle);		
	}
	public boolean onControlClick()
	{
		if(mHandle == 0)
			return false;
		return onControlClick(mHandle);
	}
	/**
	 * The winIndex argument arrives at the native parameter named type.
	 */
	public boolean onClick(int winIndex)
	{
		if(mHandle == 0)
			return false;
		return onClick(winIndex, mHandle);
	}
	
	/**
	 * The void commands from here on do nothing when there is no handle, so the caller gets no
	 * sign that they were skipped.
	 */
	public void addCamera(int winIndex)
	{
		if(mHandle == 0)
			return;
		 WindowControlApi.addCamera(winIndex, mHandle);
	}
	public void removeCamera(int winIndex)
	{
		if(mHandle == 0)
			return;
		 WindowControlApi.removeCamera(winIndex, mHandle);		
	}
	public void clearCamera()
	{
		if(mHandle == 0)
			return;
		 WindowControlApi.clearCamera(mHandle);		
	}
	public void doPrePageTask()
	{
		if(mHandle == 0)
			return;
		 WindowControlApi.doPrePageTask(mHandle);		
	}
	public void doNextPageTask()
	{
		if(mHandle == 0)
			return;
		 WindowControlApi.doNextPageTask(mHandle);		
	}
	/**
	 * Sets the value for the given control mode; getUIControlMode reads it back by the same
	 * controlMode argument.
	 */
	public void setUIControlMode(int controlMode, int value)
	{
		if(mHandle == 0)
			return;
		WindowControlApi.setUIControlMode(controlMode, value, mHandle);		
	}
	/**
	 * onPreSetSpllitWindow and onAfterSetSpllitWindow each pass the split number to native code
	 * and return its boolean result.
	 */
	public boolean onPreSetSpllitWindow(int splitNumber)
	{
		if(mHandle == 0)
			return false;
		return WindowControlApi.onPreSetSpllitWindow(splitNumber, mHandle);		
	}
	public boolean onAfterSetSpllitWindow(int splitNumber)
	{
		if(mHandle == 0)
			return false;
		return WindowControlApi.onAfterSetSpllitWindow(splitNumber, mHandle);		
	}
	public boolean setPTZMode(int winIndex, boolean enable)
	{
		if(mHandle == 0)
			return false;
		return WindowControlApi.setPTZMode(winIndex, enable, mHandle);		
	}
	public boolean setEPTZMode(int winIndex, boolean enable)
	{
		if(mHandle == 0)
			return false;
		return WindowControlApi.setEPTZMode(winIndex, enable, mHandle);		
	}
	public boolean setFishEyeMode(int winIndex, boolean enable)
	{
		if(mHandle == 0)
			return false;
		return WindowControlApi.setFishEyeMode(winIndex, enable, mHandle);		
	}
	public boolean setFreezeMode(boolean freeze)
	{
		if(mHandle == 0)
			return false;
		return WindowControlApi.setFreezeMode(freeze, mHandle);		
	}
	public boolean switchPage(int page)
	{
		if(mHandle == 0)
			return false;
		return WindowControlApi.switchPage(page, mHandle);		
	}
	public boolean setMoveMode(boolean enable)
	{
		if(mHandle == 0)
			return false;
		return WindowControlApi.setMoveMode(enable, mHandle);		
	}
	public boolean setSelectWinIndex(int winIndex)
	{
		if(mHandle == 0)
			return false;
		return WindowControlApi.setSelectWinIndex(winIndex, mHandle);		
	}
	public boolean setToolbarText(int toolMode, String text)
	{
		if(mHandle == 0)
			return false;
		return WindowControlApi.setToolbarText(toolMode, text, mHandle);		
	}
	/**
	 * The playing flag is set per window index; isWinIndexPlaying queries it with the same index.
	 */
	public boolean setPlayingFlag(int winIndex, boolean playing)
	{
		if(mHandle == 0)
			return false;
		return WindowControlApi.setPlayingFlag(winIndex, playing, mHandle);
	}
	public boolean setToolbarBtnText(int toolMode, int button, String text)
	{
		if(mHandle == 0)
			return false;
		return WindowControlApi.setToolbarBtnText(toolMode, button, text, mHandle);		
	}
	/**
	 * Writes varValue under varTag for one cell; getCellContent reads it back with the same tag.
	 */
	public boolean setCellContent(int winIndex, String varTag, String varValue)
	{
		if(mHandle == 0)
			return false;
		return WindowControlApi.setCellContent(winIndex, varTag, varValue, mHandle);		
	}
	
	/**
	 * A lock object is created with each instance, and only isNextPageExist synchronizes on it.
	 */
	Object lockObj = new Object();
    static {
        // The libraries load once per class loader, in this order, when the class is first
        // initialised; the native methods declared above resolve only after this block has run.
        System.loadLibrary("gnustl_shared");
        System.loadLibrary("DHMobileApi");
        System.loadLibrary("PlayerComponent");
    }
}
