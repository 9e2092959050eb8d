/*
 * Shows a recording bar for a cell window: a status icon followed by an elapsed-time label in
 * HH:MM:SS form. startTimeCount runs a java.util.Timer that posts message 0 to handler each
 * second; handler advances the hour, minute and second counters and rewrites the label.
 * stopTimeCount posts message 10, and the same handler clears the counters and the label.
 * setRecordStartTime seeds the counters from a saved time and getCurrentRecordTime reads the label
 * back, so a count can resume from a shown value.
 */
package com.mm.uc;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.Common.CommonUtils;
import com.mm.UIControl.UCImageView;

import java.util.Timer;
import java.util.TimerTask;

public class CellWindowRecord extends LinearLayout{
	private static final int RecordButtonID 	= 0x5f000007;
	private static final int RecordTextViewID 	= 0x5f000008;
	
	private CellWindow			mParentWin;
	private IResource	   		mResource; //资源接口

	private Timer m_timer;
	private UCImageView mRecordButton;
    private TextView mRecordTextView;
    private int seconds;
    private int minutes;
    private int hours;

    public CellWindowRecord(Context context, CellWindow parentWin) {
        super(context);
        mParentWin	=  parentWin;
        mResource = parentWin.getCusResource();
        
        seconds = 0;
        minutes = 0;
        hours = 0;
        
        mRecordButton = new UCImageView(context);
        initCellWindowRecord(context); 	
    }
    
    private void initCellWindowRecord(Context context)
    {
    	this.setPadding(1, 0, 0, 0);
		this.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);  //靠左、垂直居中

    	//设置状态栏背景
    	mResource.setPlayWinBackground(this);
    	
    	//设置按钮
        AddRecordButton(context, this, RecordButtonID, 0);
        AddRecordText(context, this);
    }
        
    private int getResourceID(int statues, boolean bNormal)
    {
    	// During construction the bar has no parent yet, so the constructor's icon load gets ID 0.
    	// reLoadResource must run after the bar is attached to fetch the images for the window's
    	// toolbar title.
    	if(this.getParent() == null){
    		return 0;
    	}
    	
    	int windowIndex = mParentWin.getPageHandle().getWinIndexByPostion(mParentWin.getPosition());
    	String windowTitle = mParentWin.getPageHandle().getToolbarText(windowIndex);
    	
    	return mResource.getToolbarImageID(statues, windowTitle, bNormal);
    }
    
   
    private void AddRecordButton(Context context, CellWindowRecord parentLayout, int recordButtonID, int index)
    {
    	mRecordButton.setId(recordButtonID);
    	mRecordButton.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		
		Bitmap normalSrc = CommonUtils.loadBitmap(context, getResourceID(2, true));
		mRecordButton.setNormalSrc(normalSrc);
		
		Bitmap focusSrc = CommonUtils.loadBitmap(context, getResourceID(2, false));
		mRecordButton.setFocusSrc(focusSrc);

		mRecordButton.setTouchEnable(false);
    	parentLayout.addView(mRecordButton);
    	mRecordButton.bringToFront();  	
    	mRecordButton.setFocusState();
    }

    private void AddRecordText(Context context, CellWindowRecord parentLayout)
    {
    	LinearLayout.LayoutParams recordCntParamater = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Weight 1 lets the label take the width left over after the icon.
		recordCntParamater.weight = 1; //占剩余的权重
		
		mRecordTextView = new TextView(context);
		mRecordTextView.setId(RecordTextViewID);
		mResource.setToolbarProperty(mRecordTextView);
		mRecordTextView.setPadding(0, 0, 0, 0);
		mRecordTextView.setGravity(Gravity.CENTER_VERTICAL);  //垂直居中
		mRecordTextView.setLayoutParams(recordCntParamater);
		mRecordTextView.setSingleLine();
		parentLayout.addView(mRecordTextView);
        mRecordTextView.setText("00:00:00");
        mRecordTextView.bringToFront();
    }

    public void reLoadResource()
    {
    	Bitmap normalSrc = CommonUtils.loadBitmap(getContext(), getResourceID(2, true));
        mRecordButton.setNormalSrc(normalSrc);
		
		Bitmap focusSrc = CommonUtils.loadBitmap(getContext(), getResourceID(2, false));
		mRecordButton.setFocusSrc(focusSrc);
    }
    
    public void refreshRecordbar()
    {
    	mRecordButton.setFocusState();
    }
    
    public void startTimeCount()
    {
    	// Cancelling a running timer first keeps a second call from starting two timers, which
    	// would advance the count twice per second. The counters are not reset here.
    	if (m_timer != null) {
			m_timer.cancel();  
			m_timer = null;
		}
    	
    	m_timer = new Timer();
    	// The task runs on the timer's own thread, so it only posts a message and leaves counting
    	// and the label to handler. With zero delay the first tick is immediate, so a start from
    	// zero shows 00:00:01 at once.
    	m_timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		}, 0, 1000); // 0delay timer, 1000 repeat
    }
    
    public void stopTimeCount()
    {
    	if (m_timer != null) {
			m_timer.cancel();  
			m_timer = null;
		}
    	
    	// The reset goes through handler instead of setting the view here. It then runs on the
    	// handler's thread and after any tick already queued, which could otherwise overwrite
    	// 00:00:00.
    	Message msg = new Message();
    	msg.what = 10;
		handler.sendMessage(msg);
    }
    
    public void removeAllMsgHandle()
    {
    	if(handler != null)
    	{
    		// A null token removes every pending tick and reset message. It does not cancel
    		// m_timer, which keeps posting ticks until stopTimeCount runs.
    		handler.removeCallbacksAndMessages(null);
    	}
    }
    
    public String getCurrentRecordTime()
    {
    	String timestrString = "00:00:00";
    	if(mRecordTextView == null)
    	{
    		return timestrString;
    	}
    	
    	timestrString = mRecordTextView.getText().toString();
    	return timestrString;
    }
    
	/**
	 * The no-argument Handler binds to the looper of the thread that creates this view, so
	 * counting and label updates run there. Any what other than 10 is a one-second tick.
	 */
	final Handler handler = new Handler() 
	{
		public void handleMessage(Message msg) 
		{
			if(msg.what != 10)
			{
				seconds++;
				// Carry example: from 00:59:59 a tick makes seconds 60, which rolls minutes to 60,
				// which rolls hours to 1, giving 01:00:00. Hours have no upper limit.
				if (seconds == 60)
				{
					minutes = minutes + 1;
					seconds = 0;
				}
	
				if (minutes == 60)
				{
					hours = hours + 1;
					minutes = 0;
				}
			}
			else
			{
				seconds = 0;
				minutes = 0;
				hours = 0;
				
				mRecordTextView.setText("00:00:00");    				
				return;
			}
			
			mRecordTextView.setText(String.format("%02d:%02d:%02d", hours, minutes,seconds));
		}
	};

	public void setRecordStartTime(String timestrString)
	{
		if(mRecordTextView == null)
		{
			return;
		}
		
		// Expects at least three colon-separated integers, such as 01:02:03. Fewer parts throw
		// ArrayIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
		String[] timeArrayStrings = timestrString.split(":");
		
		hours	= Integer.parseInt(timeArrayStrings[0]);
		minutes	= Integer.parseInt(timeArrayStrings[1]);
		// The label is not updated here; the next tick shows the seeded time already advanced by
		// one second.
		seconds	= Integer.parseInt(timeArrayStrings[2]);
	}
    
}
