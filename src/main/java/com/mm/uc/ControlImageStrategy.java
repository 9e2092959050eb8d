/*
 * Turns a playback status of a CellWindow into an action on that window, under one of two schemes
 * chosen at construction. The control-image scheme maps each of six statuses to a button, a wait
 * indicator or hiding all buttons. The surface scheme maps each status to starting or stopping
 * video. showPlayViewImage picks the per-status method from the status code; that method takes the
 * stored value for the active scheme and hands it to doImageAction or doSurfaceAction. The toolbar
 * scheme stores no per-status values, so status calls do nothing under it.
 */
package com.mm.uc;

import android.util.Log;

public class ControlImageStrategy {
	//图标策略
	static final int Control_Image_Strategy = 0; //控制图标
	static final int Surface_Image_Strategy = 1;
	static final int Toolbar_Image_Strategy = 2; //工具栏按钮图标

	//状态
	static final int state_empty 	= 0; 
	/**
	 * Status codes 0 to 5 are accepted by showPlayViewImage; any other code is ignored.
	 */
	static final int state_prePlay 	= 1; 
	static final int state_playing 	= 2; 
	static final int state_stop 	= 3;
	static final int state_pause 	= 4; 
	static final int state_error 	= 5; 
	
	//图片控制
	enum ControlImageType
	{
		ControlImage_hide,
		Open_Image,
		wait,
		replay_Image,
		reflash_Image,
		lock_Image
	};
	
	//窗口控制
	enum SurfaceType
	{
		Surface_show,
		Surface_hide
	};
	
	enum ToolbarBtnType
	{
		Speed,			//定位发射
		Talk,			//对讲
		Recording, 		//录像
		Zoom,			//数字变焦
	};
	
	//控制图片集合
	ControlImageType mCEmpty;
	/**
	 * Per-status control actions, set only by the control-image constructors; under other schemes
	 * they stay null.
	 */
	ControlImageType mCPrePlay;
	ControlImageType mCPlaying;
	ControlImageType mCStop;
	ControlImageType mCPause;
	ControlImageType mCError;
	
	//surface集合
	SurfaceType mSEmpty;
	SurfaceType mSPrePlay;
	SurfaceType mSPlaying;
	SurfaceType mSStop;
	SurfaceType mSPause;
	SurfaceType mSError;
	
	int mStrategyType = Control_Image_Strategy; //默认使用

	//图片显示，控制功能按钮显示、隐藏，Surface显示、隐藏
	public ControlImageStrategy(ControlImageType CEmpty, ControlImageType CPrePlay, ControlImageType CPlaying, ControlImageType	CStop, ControlImageType CPause, ControlImageType CError)
	{
		mStrategyType = Control_Image_Strategy;
		mCEmpty =	CEmpty;
		mCPrePlay =	CPrePlay;
		mCPlaying =	CPlaying;
		mCStop =	CStop;
		mCPause =	CPause;
		mCError =	CError;
	}
	
	//Surface显示、隐藏
	public ControlImageStrategy(SurfaceType SEmpty, SurfaceType SPrePlay, SurfaceType SPlaying, SurfaceType SStop, SurfaceType SPause, SurfaceType SError)
	{
		mStrategyType = Surface_Image_Strategy;
		mSEmpty =	SEmpty;
		mSPrePlay =	SPrePlay;
		mSPlaying =	SPlaying;
		mSStop =	SStop;
		mSPause =	SPause;
		mSError =	SError;
	}
	
	//定位按钮闪烁、定位按钮状态设置
	public ControlImageStrategy(ToolbarBtnType toolbarBtnType/*识别类别*/, IWindowComponent.FlashMode /*闪烁，图标设置*/nGPSFlash)
	{	
		// Neither argument is stored, so nothing about the button or flash mode is kept.
		mStrategyType = Toolbar_Image_Strategy;
		//TODO
	}
	
	//构建对应方式的默认状态
	ControlImageStrategy(int nStategyType)
	{
		// For the control-image type, mStrategyType keeps its initial value
		// Control_Image_Strategy. For an unknown type it also stays Control_Image_Strategy, but
		// every control value is null, so each later status call reaches the log branch in
		// doImageAction.
		if(nStategyType == Control_Image_Strategy)
		{
	    	mCEmpty 	= ControlImageType.Open_Image;
	    	mCPrePlay 	= ControlImageType.wait;
	    	mCPlaying 	= ControlImageType.ControlImage_hide;
	    	mCStop 		= ControlImageType.ControlImage_hide;
	    	mCPause 	= ControlImageType.ControlImage_hide;
	    	mCError 	= ControlImageType.replay_Image;
		}
		else if(nStategyType == Surface_Image_Strategy)
		{
			mStrategyType = Surface_Image_Strategy;
			// Default surface mapping: video is stopped when the window is empty or stopped, and
			// started for every other status, including error.
			mSEmpty 	= SurfaceType.Surface_hide;
			mSPrePlay 	= SurfaceType.Surface_show;
			mSPlaying 	= SurfaceType.Surface_show;
			mSStop 		= SurfaceType.Surface_hide;
			mSPause 	= SurfaceType.Surface_show;
			mSError 	= SurfaceType.Surface_show;
		}
		else 
		{
			Log.d("apptest", "control image stategy happen error");
		}
	}
	
	int getStategyType()
	{
		return mStrategyType;
	}
	
	void doSurfaceAction(CellWindow parent, SurfaceType surState)
	{
		// Any other value, including null, does nothing.
		if(surState == SurfaceType.Surface_hide)
		{
			parent.stopVideo();
		}
		else if(surState == SurfaceType.Surface_show)
		{
			parent.playVideo();
		}
	}
	
	void doImageAction(CellWindow parent, ControlImageType cState)
	{
		// reflash_Image and lock_Image are reached only through the six-argument constructor,
		// since the default control mapping never uses them. A null value only logs.
		if(cState == ControlImageType.ControlImage_hide)
		{
			parent.hideAllBtn();
		}
		else if(cState == ControlImageType.Open_Image)
		{
			parent.showOpenBtn();
		}
		else if(cState == ControlImageType.reflash_Image)
		{
			parent.showRefreshBtn();
		}
		else if(cState == ControlImageType.replay_Image)
		{
			parent.showReplayBtn();
		}
		else if(cState == ControlImageType.lock_Image)
		{
			parent.showLockBtn();
		}
		else if(cState == ControlImageType.wait)
		{
			parent.showWaitProgress();
		}
		else
		{
			Log.d("apptest", "doImageAction happen error");
		}
	}
	
	void doToolbarAction(CellWindow parent, ToolbarBtnType toolbarBtnType/*识别类别*/)
	{
		//TODO
	}
	
	void showPlayViewImage(CellWindow parent, int nStatus)
	{
		// Example: with the default control mapping, state_prePlay leads to showPrePlayImage and
		// then to showWaitProgress on the window.
		switch(nStatus)
		{
		case state_empty:	showEmptyImage(parent);
			break;
		case state_prePlay: showPrePlayImage(parent);
			break;
		case state_playing: showPlayingImage(parent);
			break;
		case state_stop: showStopImage(parent);
			break;
		case state_pause: showPauseImage(parent);
			break;
		case state_error: showErrorImage(parent);
			break;
		default:
			break;
		}
	}
	
	void showEmptyImage(CellWindow parent)
	{
		switch(mStrategyType)
		{
		case Control_Image_Strategy: doImageAction(parent, mCEmpty);
			break;
		case Surface_Image_Strategy: doSurfaceAction(parent, mSEmpty);
			break;
		default:
			break;
		}
	}
	
	void showPrePlayImage(CellWindow parent)
	{
		switch(mStrategyType)
		{
		case Control_Image_Strategy: doImageAction(parent, mCPrePlay);
			break;
		case Surface_Image_Strategy: doSurfaceAction(parent, mSPrePlay);
			break;
		default:
			break;
		}
	}
	
	void showPlayingImage(CellWindow parent)
	{
		switch(mStrategyType)
		{
		case Control_Image_Strategy: doImageAction(parent, mCPlaying);
			break;
		case Surface_Image_Strategy: doSurfaceAction(parent, mSPlaying);
			break;
		default:
			break;
		}
	}
	
	void showStopImage(CellWindow parent)
	{
		switch(mStrategyType)
		{
		case Control_Image_Strategy: doImageAction(parent, mCStop);
			break;
		case Surface_Image_Strategy: doSurfaceAction(parent, mSStop);
			break;
		default:
			break;
		}
	}
	
	void showPauseImage(CellWindow parent)
	{
		switch(mStrategyType)
		{
		case Control_Image_Strategy: doImageAction(parent, mCPause);
			break;
		case Surface_Image_Strategy: doSurfaceAction(parent, mSPause);
			break;
		default:
			break;
		}
	}
	
	void showErrorImage(CellWindow parent)
	{
		switch(mStrategyType)
		{
		// Under the default control mapping an error shows the replay button; under the default
		// surface mapping it starts video.
		case Control_Image_Strategy: doImageAction(parent, mCError);
			break;
		case Surface_Image_Strategy: doSurfaceAction(parent, mSError);
			break;
		default:
			break;
		}
	}
}
