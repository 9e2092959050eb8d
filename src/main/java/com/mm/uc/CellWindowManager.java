/*
 * Keeps a single shared pool of 16 hidden CellWindows and hands them to a PlayWindow. getWindow
 * rebuilds the pool when the play window's context differs from the first window's context, sets
 * up the first size windows with the play window's resource, event handle and policy, and attaches
 * any of them that has no parent. It returns the whole array, not only the first size entries.
 */
package com.mm.uc;

import android.content.Context;
import android.view.View;

/**
 * Keeps a process-wide pool of 16 cell windows, so they can be reused across play windows of one
 * context.
 */
public class CellWindowManager {	// CellWindow的管理类，单实例；
	final static int MAX_NUMBER = 16 ;
	CellWindow[] mCellWindow ;
	
	private CellWindowManager(){
		
	}
	void initManager(Context context){
		
		if( mCellWindow == null || mCellWindow[0].getContext() != context ){
			// A fresh array is allocated, so every slot in it is null and each window is created
			// anew with the new context.
			mCellWindow = new CellWindow[MAX_NUMBER];
			
			for( int i=0; i<MAX_NUMBER; ++i ){
				if( mCellWindow[i] == null ){
					mCellWindow[i] = new CellWindow(context);
					mCellWindow[i].setVisibility(View.GONE);
				}
			}

		}
	}
	private static CellWindowManager s_Manager;
	static CellWindowManager getInstance(){
		if(s_Manager==null)
			s_Manager = new CellWindowManager();
		return s_Manager;
	}
	CellWindow[] getWindow( PlayWindow playWin,int size){
		if( mCellWindow == null || mCellWindow[0].getContext() != playWin.getContext() ){
			initManager(playWin.getContext());
		}
		// size must be at most MAX_NUMBER, or the loop indexes past the array.
		for( int i=0; i<size; ++i ){
			mCellWindow[i].initCellWindow( playWin.getCustomResource(),  playWin.getEventHandle() , playWin.getPolicy());
			if( mCellWindow[i].getParent()==null)
				playWin.addView(mCellWindow[i]);
		
		}
		
		
		return mCellWindow;
	}
	void releaseWindow( PlayWindow playWin,CellWindow[] window){
		// Removes every child of playWin, while the windows themselves stay in the pool for the
		// next getWindow.
		playWin.removeAllViews();
		return ;
	}
}
