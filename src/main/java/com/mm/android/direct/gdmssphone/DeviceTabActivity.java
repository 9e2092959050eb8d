/*
 * Hosts two tab pages in one view pager, the device-manager screen and the DDNS-manager screen,
 * each started with single-top intents. Two text views act as tab headers and switch the page on
 * click, and the page-selected callback swaps their pressed and normal backgrounds. As a result,
 * the headers follow both header clicks and swipes.
 */
package com.mm.android.direct.gdmssphone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mm.android.direct.devicemanager.DDNSManagerActivity;
import com.mm.android.direct.devicemanager.DeviceManagerFragment;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.direct.widget.TabPage;
import com.mm.android.direct.widget.TabPageActivity;

public class DeviceTabActivity extends TabPageActivity {
    private TextView mAddDevice;
    private TextView mDDNSDevice;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        UIUtility.checkInit(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_tab);
        
        // The tab pages must exist before initUI wires the headers that select them.
        initTabActivity();
        
        initUI();
    }
    
    private void initTabActivity() {
    	Intent intent = new Intent(this, DeviceManagerFragment.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        addTabPage(new TabPage("deviceAdded", intent), R.id.viewpager);
        
    	intent = new Intent(this, DDNSManagerActivity.class);
    	intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	addTabPage(new TabPage("deviceDDNS", intent), R.id.viewpager);
    	
    	initTabPage();
    }
    
    private void initUI() {
    	mAddDevice = (TextView) findViewById(R.id.device_add);
    	mAddDevice.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Index 0 is the device-add page and index 1 the DDNS page, the same mapping
				// changeTab uses for the backgrounds.
				setPage(0);				
			}
		});
    	
    	mDDNSDevice = (TextView) findViewById(R.id.device_ddns);
    	mDDNSDevice.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setPage(1);				
			}
		});
    }
    
    private void changeTab(int index) {
    	// Any index other than 0 or 1 leaves both backgrounds unchanged.
    	switch(index) {
    	case 0:
    		mAddDevice.setBackgroundResource(R.drawable.tab_left_pressed);
    		mDDNSDevice.setBackgroundResource(R.drawable.tab_right_normal);
    		break;
    	case 1:
    		mAddDevice.setBackgroundResource(R.drawable.tab_left_normal);
    		mDDNSDevice.setBackgroundResource(R.drawable.tab_right_pressed);
    		break;
    	}
    }
    
    @Override
    protected void onPageSelected(int position) {
    	super.onPageSelected(position);
    	
    	changeTab(position);
    }
}
