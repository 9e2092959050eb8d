/*
 * Reads a three-digit number from three wheels found in a given view, one each for the ones, tens
 * and hundreds places, each using a 0 to 9 numeric adapter. The constructor computes a text size
 * and sets up the wheels, so the view must already contain the three wheel ids.
 */
package com.mm.android.direct.widget.wheel;

import android.content.Context;
import android.view.View;

import com.mm.android.direct.boshi.R;

public class PTZWheel 
{
	private WheelView wv_l;//个位
	private WheelView wv_m;//十位
	private WheelView wv_h;//百位
	
	private NumericWheelAdapter adapterL1 = new NumericWheelAdapter(0, 9);
	private NumericWheelAdapter adapterM1 = new NumericWheelAdapter(0, 9);
	private NumericWheelAdapter adapterH = new NumericWheelAdapter(0, 9);
	
	private View view;
	
	private int textSize;
	public PTZWheel(Context context,View view)
	{
		this.view = view;
		// Text size is a quarter of the ptz_view_height dimension in pixels, e.g. 200 px gives 50.
		textSize = context.getResources().getDimensionPixelOffset(R.dimen.ptz_view_height)  / 4;
		initNumWheel();
	}
	
	public View getView()
	{
		return view;
	}
	public int getHeigh()
	{
		// Height of the hundreds wheel; before layout this is 0.
		return wv_h.getHeight();
	}
	public int getCurrentNum()
	{
		// Wheel item indices are weighted by place, e.g. hundreds 1, tens 2 and ones 3 give 123.
		int num = this.wv_l.getCurrentItem()+this.wv_m.getCurrentItem()*10+this.wv_h.getCurrentItem()*100;
		return num;
	}
	private void initNumWheel()
	{
		this.wv_l = (WheelView) view.findViewById(R.id.wheel1);
		this.wv_m = (WheelView) view.findViewById(R.id.wheel10);
		this.wv_h = (WheelView) view.findViewById(R.id.wheel100);
		
		this.wv_l.setBgRes(R.drawable.wheel_bg);
		this.wv_m.setBgRes(R.drawable.wheel_bg);
		this.wv_h.setBgRes(R.drawable.wheel_bg);
		
		
		this.wv_l.setAdapter(adapterL1);
		// Only the ones wheel gets an explicit starting item, index 1, set after its adapter.
		this.wv_l.setCurrentItem(1);
		this.wv_m.setAdapter(adapterM1);
		this.wv_h.setAdapter(adapterH);
		
		this.wv_l.setCyclic(true);
		this.wv_m.setCyclic(true);
		this.wv_h.setCyclic(true);
		this.wv_l.setTextSize(textSize);
		this.wv_m.setTextSize(textSize);
		this.wv_h.setTextSize(textSize);
		
	}
}
