/*
 * Holds one channel's video colour settings for a device: getColorConfig stores the device and
 * channel and fills mVideoColor through ColorModule, after which getVideoColor, resert and
 * setColorConfig work on the first colour entry and write it back.
 */
package com.mm.android.direct.color;

import com.company.NetSDK.AV_CFG_ChannelVideoColor;
import com.company.NetSDK.AV_CFG_VideoColor;
import com.mm.buss.color.ColorModule;
import com.mm.db.Device;

public class Color_module
{
    public AV_CFG_ChannelVideoColor mVideoColor;

    private Device mDevice;

    private int mChannelNum;

    public void getColorConfig(Device dev, int nChannelNum)
    {
        this.mDevice = dev;
        this.mChannelNum = nChannelNum;
        // The buffer is created once and reused on later loads.
        if (null == mVideoColor)
        {
            mVideoColor = new AV_CFG_ChannelVideoColor();
        }

        ColorModule.instance().getColorConfig(dev, nChannelNum, mVideoColor);
        
    }

    /**
     * 还原
     */
    public void resert()
    {
        // Requires getColorConfig to have run; sets brightness, contrast, hue and saturation to 50
        // and pushes them to the device at once.
        AV_CFG_VideoColor videoColor = mVideoColor.stuColor[0];
        videoColor.nBrightness = 50;
        videoColor.nContrast = 50;
        videoColor.nHue = 50;
        videoColor.nSaturation = 50;

        setColorConfig();
    }

    /**
     * 设置视频配置，数据的来源为当前保存到mVideoColor中的配置值
     */
    public void setColorConfig()
    {
        ColorModule.instance().setColorConfig(mDevice, mChannelNum, mVideoColor);
    }

    public AV_CFG_VideoColor getVideoColor()
    {
        AV_CFG_VideoColor colorSetting = mVideoColor.stuColor[0];

        return colorSetting;
    }
}
