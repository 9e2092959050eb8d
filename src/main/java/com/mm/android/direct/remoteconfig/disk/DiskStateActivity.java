/*
 * Shows a screen that lists each hard disk of a device, using data passed in the launching Intent.
 * onCreate sets the layout and the inflater. initData then reads the device id and the
 * SDK_HARDDISK_STATE extra. initUI uses both to set the title and to add one inflated row per disk
 * with its number, status, free space and capacity. An exception while building rows is caught and
 * printed, and any rows already added stay on screen.
 */
package com.mm.android.direct.remoteconfig.disk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.company.NetSDK.SDK_HARDDISK_STATE;
import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import java.util.Locale;

/**
 * 硬盘状态信息
 * 
 */
public class DiskStateActivity   extends BaseActivity {
	
	private Device  mDevice = null;
	private SDK_HARDDISK_STATE mDiskInfo;
	private LinearLayout mParentLayout;
	private LayoutInflater mInflater;
 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		   setContentView(R.layout.disk_state); 
           mInflater = LayoutInflater.from(this);
           
		   // initData must run before initUI, which reads mDevice and mDiskInfo, and the inflater
		   // above must exist before initUI inflates rows.
		   initData();
           initUI();
	}
	
    @Override
    protected void onDestroy()
    {
        if (mParentLayout != null)
        {
            mParentLayout = null;
        }
        
        System.gc();
        super.onDestroy();
    }
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		// A missing extra yields -1; mDevice may end up null, and the title then shows an empty
		// string.
		int deviceId = getIntent().getIntExtra("deviceId", -1);
		mDevice =DeviceManager.instance().getDeviceByID(deviceId);
		
		// If disk_info is absent this is null, the loop in initUI throws, and the outer catch
		// leaves the screen with no disk rows.
		mDiskInfo =(SDK_HARDDISK_STATE)getIntent().getSerializableExtra("disk_info");
 	}
	
	/**
	 * 初始化视图
	 */
	private void initUI() {
	     try {
	    	     TextView titleView = (TextView) findViewById(R.id.title_center);  
	             titleView.setText(mDevice==null?"":mDevice.getDeviceName());
	    	     
	    	     ImageView left=(ImageView) findViewById(R.id.title_left_image);
				 left.setBackgroundResource(R.drawable.title_btn_back);
				 left.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finish();
					}
				 });
	    	      
	    		  mParentLayout = (LinearLayout) findViewById(R.id.disk_layout_parent); 
	    		  View childItem;
	    		  TextView view;
	    		  String[] diskStatus = getResources().getStringArray(R.array.hdd_report_disk_status);
	    		  for(int i=0; i<mDiskInfo.dwDiskNum; i++)
	    		  {
	    		        childItem = mInflater.inflate(R.layout.disk_state_item, null);
	    		        view = (TextView)childItem.findViewById(R.id.disk_item_name_value);
	    		        
	    		        // Adds 1 to bDiskNum, so a value of 0 shows as the disk label followed by
	    		        // 01; %02d pads single digits with a zero.
	    		        view.setText( String.format(Locale.US, getString(R.string.hdd_report_disk) + " %02d", mDiskInfo.stDisks[i].bDiskNum+1));
	    		        
	    		        view = (TextView)childItem.findViewById(R.id.disk_item_status_value);
	    		        try {
                            // Only the low four bits of dwStatus choose the label, giving an index
                            // from 0 to 15; an index past the end of hdd_report_disk_status is
                            // caught and shown as Normal.
                            view.setText(diskStatus[mDiskInfo.stDisks[i].dwStatus & 0x0F]);
                        } catch (Exception e) {
                            view.setText("Normal");
                            e.printStackTrace();
                        }
	    		        
	    		        view = (TextView)childItem.findViewById(R.id.disk_item_free_value);
	    		        String GB=null;
	    		        // Values of 1024 and up are divided by 1024 and shown with two decimals
	    		        // and G, so 3072 gives 3.00 G; smaller values show unchanged with M, so
	    		        // 512 gives 512 M. Capacity below follows the same rule.
	    		        if( mDiskInfo.stDisks[i].dwFreeSpace/1024 > 0 ){
	    		        	GB = String.format(Locale.US, "%.2f", (float)mDiskInfo.stDisks[i].dwFreeSpace/1024f) +" G";
	    		        }else{
	    		        	GB = mDiskInfo.stDisks[i].dwFreeSpace+" M";
	    		        }
	    		        view.setText(GB);
	    		        
	    		        view = (TextView)childItem.findViewById(R.id.disk_item_total_value);
	    		        String volume=null;
	    		        if( mDiskInfo.stDisks[i].dwVolume/1024 > 0 ){
	    		        	volume = String.format(Locale.US, "%.2f", (float)mDiskInfo.stDisks[i].dwVolume /1024f)+" G";
		    		      }else{
		    		    	volume = mDiskInfo.stDisks[i].dwVolume+" M";
		    		      }
	    		        view.setText(volume);
	    		        
	    		        mParentLayout.addView(childItem);
                }
		 } catch (Exception e) {
		 	    e.printStackTrace();
		 }
	}
}
