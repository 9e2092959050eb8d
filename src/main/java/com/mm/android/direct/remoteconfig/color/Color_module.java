/*
 * Keeps one channel's video color settings between fetch and save. getColorConfig records the
 * device and channel and hands ColorModule a reused AV_CFG_ChannelVideoColor; setColorConfig and
 * resert send that same object back. getColorConfig must run first, because it sets the device,
 * channel and object that the other methods use.
 */
package com.mm.android.direct.remoteconfig.color;

import com.company.NetSDK.AV_CFG_ChannelVideoColor;
import com.company.NetSDK.AV_CFG_VideoColor;
import com.mm.buss.color.ColorModule;
import com.mm.db.Device;

public class Color_module {
	public  AV_CFG_ChannelVideoColor mVideoColor;
	
	private Device mDevice;
	private int mChannelNum;
	
	public void getColorConfig(Device device, int channelNo){
		this.mDevice = device;
		this.mChannelNum = channelNo;
		
		if( mVideoColor == null ){
			mVideoColor = new AV_CFG_ChannelVideoColor();
		}
		
		ColorModule.instance().getColorConfig(mDevice, mChannelNum, mVideoColor);
	}
	
	public void resert(){
		// Sets all four values of entry 0 to 50 and saves at once.
		AV_CFG_VideoColor curConfig = mVideoColor.stuColor[0];
		curConfig.nBrightness = 50;
		curConfig.nContrast = 50;
		curConfig.nHue = 50;
		curConfig.nSaturation = 50;
		setColorConfig();
	}
	
	public void setColorConfig(){
		ColorModule.instance().setColorConfig(mDevice, mChannelNum, mVideoColor);
	}
	
	/**
	 * 当前仅使用 0 通道
	 */
    public AV_CFG_VideoColor getVideoColor()
    {
        return mVideoColor.stuColor[0];
    }
}
