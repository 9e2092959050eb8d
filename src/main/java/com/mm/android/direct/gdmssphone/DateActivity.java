/*
 * Lets the user pick a date and then a start and end time, and returns them to the caller as
 * intent extras. The OK button works in two steps: the first click hides the date picker, records
 * the date and shows the time pickers, and the second click validates the times and finishes. When
 * the "picture" extra is set, two paired listeners keep the end time after the start time and no
 * more than TIMESEC minutes later. Each listener swaps a no-op listener onto the other picker
 * while it changes that picker, so the two do not keep triggering each other.
 */
package com.mm.android.direct.gdmssphone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;

public class DateActivity extends BaseActivity {
	/**
	 * Length of the picture-mode window in minutes; it is multiplied by 60000 where milliseconds
	 * are needed.
	 */
	private static final int TIMESEC = 10;
	private int mYear, mMonth, mDay, mStartHour, mStartMinute, mEndHour, mEndMinute;
	private DatePicker mDatePick;
	private TimePicker mTimeStart;
	private TimePicker mTimeEnd;
	private LinearLayout mTimeLayout;
	
	private OnTimeChangedListener mStartTimeListener;
	private OnTimeChangedListener mNullTimeListener;
	private OnTimeChangedListener mEndTimeListener;
	
	private boolean mIsPicture = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.date_widgets);
		
		Intent intent = getIntent();
		mIsPicture = intent.getBooleanExtra("picture", false);
		
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
		android.R.drawable.ic_dialog_info);
		
		mDatePick = (DatePicker)findViewById(R.id.datePicker);
		
		mTimeLayout = (LinearLayout)findViewById(R.id.time_layout);
		
		mTimeStart = (TimePicker)findViewById(R.id.timePicker);
		mTimeStart.setIs24HourView(true);
		mTimeEnd = (TimePicker)findViewById(R.id.timePicker2);
		mTimeEnd.setIs24HourView(true);
		mTimeStart.setFocusable(true);
		mTimeStart.setFocusableInTouchMode(true);
		mTimeEnd.setFocusable(true);
		mTimeEnd.setFocusableInTouchMode(true);
		
		mStartTimeListener = new OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				// Times are compared as minutes since midnight; for example, a start of 8:00 with
				// an end of 9:00 gives a distance of 60, so the end becomes 8:10.
				int end = mTimeEnd.getCurrentHour() * 60 + mTimeEnd.getCurrentMinute();
				int start = hourOfDay*60 + minute;
				int distance = end - start;
				// The end picker gets the no-op listener while it is changed here, so
				// mEndTimeListener does not run and move the start picker back.
				mTimeEnd.setOnTimeChangedListener(mNullTimeListener);
				if(distance>TIMESEC){
					hourOfDay = (start+TIMESEC)/60;
					minute = (start+TIMESEC)%60;
					mTimeEnd.setCurrentHour(hourOfDay);
					mTimeEnd.setCurrentMinute(minute);
				}
				else if(distance<=0){
					mTimeEnd.setCurrentHour(hourOfDay);
					mTimeEnd.setCurrentMinute(minute);
				}
				mTimeEnd.setOnTimeChangedListener(mEndTimeListener);
			}
		};
		
		mEndTimeListener = new OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				int end = hourOfDay*60 + minute;
				int start = mTimeStart.getCurrentHour() * 60 + mTimeStart.getCurrentMinute();
				int distance = end - start;
				mTimeStart.setOnTimeChangedListener(mNullTimeListener);
				if(distance>TIMESEC){
					// The mirror case: an end of 9:00 with a start of 8:00 moves the start to
					// 8:50.
					hourOfDay = (end-TIMESEC)/60;
					minute = (end-TIMESEC)%60;
					mTimeStart.setCurrentHour(hourOfDay);
					mTimeStart.setCurrentMinute(minute);
				}
				else if(distance<=0){
					mTimeStart.setCurrentHour(hourOfDay);
					mTimeStart.setCurrentMinute(minute);
				}
				mTimeStart.setOnTimeChangedListener(mStartTimeListener);
			}
		};
		
		mNullTimeListener = new OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {}
		};
		
		try
		{
			Time time = new Time();
			time.setToNow();
			// Default times: the end is the current hour and the start is one hour earlier;
			// picture mode then sets the start to ten minutes before now.
			mTimeEnd.setCurrentHour(time.hour);
			mTimeStart.setCurrentHour(time.hour-1);
			if(mIsPicture){
				time.set(time.toMillis(true)-TIMESEC*60000);
				mTimeStart.setCurrentHour(time.hour);
				mTimeStart.setCurrentMinute(time.minute);
			}
			
			// Only picture mode installs the coupling listeners, so in the other mode the pickers
			// move independently.
			if(mIsPicture){
				mTimeStart.setOnTimeChangedListener(mStartTimeListener);
				mTimeEnd.setOnTimeChangedListener(mEndTimeListener);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		final Button ok = (Button)findViewById(R.id.date_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mDatePick.getVisibility() == View.VISIBLE){
					mDatePick.setVisibility(View.GONE);
					mTimeLayout.setVisibility(View.VISIBLE);
					mYear = mDatePick.getYear();
					// DatePicker months count from zero, so 1 is added to store months as 1 to 12.
					mMonth = mDatePick.getMonth()+1;
					mDay = mDatePick.getDayOfMonth();
					setTitle(getTitleStr(R.string.pb_pick_time));
				}
				else{
					// Clearing focus before reading the pickers makes them take any value still
					// being typed.
					mTimeStart.clearFocus();
					mTimeEnd.clearFocus();
					mTimeStart.invalidate();
					mTimeEnd.invalidate();
					mStartHour = mTimeStart.getCurrentHour();
					mStartMinute = mTimeStart.getCurrentMinute();
					mEndHour = mTimeEnd.getCurrentHour();
					mEndMinute = mTimeEnd.getCurrentMinute();
			
					if (!ValidForInput()) {
						showToast(R.string.pb_time_restrict);
						return;
					}
					// In picture mode the returned end is limited to start plus TIMESEC, even if
					// the pickers show a longer span.
					if(mIsPicture){
						int end = mEndHour * 60 + mEndMinute;
						int start = mStartHour*60 + mStartMinute;
						int distance = end - start;
						if(distance>TIMESEC){
							start = start+TIMESEC;
							mEndHour = start/60;
							mEndMinute= start%60;
						}
					}
					Intent data = new Intent();
					data.putExtra("year", mYear);
					data.putExtra("month", mMonth);
					data.putExtra("day", mDay);
					data.putExtra("startHour", mStartHour);
					data.putExtra("startMinute", mStartMinute);
					data.putExtra("endHour", mEndHour);
					data.putExtra("endMinute", mEndMinute);
					setResult(RESULT_OK, data);
					DateActivity.this.finish();
				}
				// The keyboard is hidden after both steps, including when validation fails.
				InputMethodManager inputMethodManager = (InputMethodManager) DateActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(ok.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});

		Button cancel = (Button)findViewById(R.id.date_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				DateActivity.this.finish();
			}
		});
		
	}

	/**
	 * Both times fall on the same day, so the end must be strictly later: 10:30 to 10:30 fails,
	 * and so does any end hour below the start hour.
	 */
	private boolean ValidForInput() {
		int mStartHour = this.mStartHour;
		int mStartMinute = this.mStartMinute;
		int mEndHour = this.mEndHour;
		int mEndMinute = this.mEndMinute;
		if (mEndHour - mStartHour < 0)
			return false;
		// 结束时间小时和开始时间小时一样，结束分钟要大于开始分钟
		if (mEndHour == mStartHour)
			if (mEndMinute - mStartMinute <= 0)
				return false;
		return true;
	}
	
	/**
	 * Appends one backspace character for each byte that the string, in the default charset, falls
	 * short of 15; strings of 15 bytes or more are returned unchanged.
	 */
	private String getTitleStr(int resId){
		String str = getString(resId);
		int len = 15 - str.getBytes().length;
		if(len <= 0)
			return str;
		for(int i = 0; i < len; i++){
			str += "\b";
		}
		
		return str;
	}

}
