/*
 * Converts between lists of channel numbers and bit masks with 32 channels per int word, and maps
 * alarm event type names to localized labels. intArrayToMask and getUseFulChns are inverses for
 * masks of up to 16 words (512 channels).
 */
package com.mm.android.direct.utility;

import android.content.Context;

import com.mm.android.direct.boshi.R;

public class StringUtility {
    /**
     * Clears mask in place and returns that same array. Channel n sets bit n % 32 of word n / 32,
     * so {3, 35} gives mask[0] = 8 and mask[1] = 8. Channels must be non-negative and below 32 *
     * mask.length, or the index goes out of range.
     */
    public static int[] intArrayToMask(int[] chns, int[] mask){
        for(int i = 0; i < mask.length; i++){
        	 mask[i] = 0;
        }
        
        for(int i = 0; i < chns.length; i++){
        	int index = chns[i] / 32;
        	mask[index]  = mask[index] | (1 << (chns[i] % 32));
        }
        return mask;
    }
    
    public static int[] getUseFulChns(int[] info)
    {
    	// Reads exactly 16 words, so info needs at least 16 elements. The 512 slots cover every
    	// bit that can be set. Example: info[0] = 5 and info[1] = 1 yield {0, 2, 32}, always in
    	// ascending order.
    	int tmp[] = new int[512];
    	int count = 0;
    
    	for(int i = 0; i<16; i++)
    	{
    		for(int j = 0; j<32; j++)
    		{
    			if(((0x1<<j)&info[i]) != 0)
    			{
        			tmp[count++] = i*32+j;
    			}
    		}
    	}
    	// Trims the scratch array down to the number of set bits found.
    	int result[] = new int[count];
    	System.arraycopy(tmp, 0, result, 0, count);
    	return result;
    }

	public static final String getAlarmStringByType(Context ctx, String eventType) {
		// Uses fixed indices 0, 1, 2, 4, 5, 6, 7 and 8 of the push_type array, so the array needs
		// at least nine entries. The remaining types use their own string resources.
		String[] typeArray = ctx.getResources().getStringArray(R.array.push_type);
		String lm = "";
		// eventType must be non-null because equals is called on it. Matching is exact and
		// case-sensitive, and any unknown type falls back to the PIR alarm text.
		if (eventType.equals("AlarmLocal") || eventType.equals("AlarmIPC")) {
			lm = typeArray[8];
		} else if (eventType.equals("VideoMotion")) {
			lm = typeArray[0];
		} else if (eventType.equals("VideoBlind")) {
			lm = typeArray[1];
		} else if (eventType.equals("StorageNotExist")) {
			lm = typeArray[5];
		} else if (eventType.equals("StorageLowSpace")) {
			lm = typeArray[6];
		} else if (eventType.equals("StorageFailure")) {
			lm = typeArray[7];
		} else if (eventType.equals("NoAnswerCall")) {//未接来电
			lm = typeArray[4];
		} else if(eventType.equals("CallNoAnswered")){
			lm = typeArray[4];
		}else if (eventType.equals("FaceDetection")) {//人脸检测
			lm = typeArray[2];
		} else if(eventType.equals("PreventRemove")){//防拆报警
			lm = ctx.getString(R.string.push_type_prevent_remove);
		}else if(eventType.equals("ActiveInfrared")){//主动红外
			lm = ctx.getString(R.string.push_type_active_infrared);
		}else if(eventType.equals("GasSensor")){//煤气传感器
			lm = ctx.getString(R.string.push_type_gas_sensor);
		}else if(eventType.equals("SmokingSensor")){//烟雾传感器
			lm = ctx.getString(R.string.push_type_smoking_sensor);
		}else if(eventType.equals("UrgencyButton")){//紧急按钮(紧急开关)
			lm = ctx.getString(R.string.push_type_urgency_button);
		}else if(eventType.equals("DoorMagnetism")){//门磁
			lm = ctx.getString(R.string.push_type_door_magnetism);
		}else if(eventType.equals("Steal")){//偷盗报警
			lm = ctx.getString(R.string.push_type_steal);
		}else if(eventType.equals("Perimeter")){//周界报警
			lm = ctx.getString(R.string.push_type_perimeter);
		}else if(eventType.equals("DoorBell")){//门铃
			lm = ctx.getString(R.string.push_type_door_bell);
		}else if(eventType.equals("HeatImagingTemper")){//热成像测温
			lm = ctx.getString(R.string.push_type_temperature);
		}else if(eventType.equals("FireWarning")){//火警
			lm = ctx.getString(R.string.push_type_firewaring);
		}else if(eventType.equals("VideoUnFocus")){//视频虚焦
			lm = ctx.getString(R.string.push_type_unfocus_detection);
		}else if(eventType.equals("CrossLineDetection")){//警戒线
			lm = ctx.getString(R.string.push_type_crossLine_detection);
		}else if(eventType.equals("CrossRegionDetection")){//警戒区域
			lm = ctx.getString(R.string.push_type_crossregion_detection);
		}else if(eventType.equals("LeftDetection")){//遗留物检测
			lm = ctx.getString(R.string.push_type_left_detection);
		}else if(eventType.equals("TakenAwayDetection")){//物品搬移检测
			lm = ctx.getString(R.string.push_type_takenaway_detection);
		}else if(eventType.equals("SceneChange")){//场景变换
			lm = ctx.getString(R.string.push_type_scenechange);
		}else if(eventType.equals("AudioAnomaly")){//音频异常检测
			lm = ctx.getString(R.string.push_type_audio_detection);
		}else if(eventType.equals("VideoLoss")){//视频丢失
			lm = ctx.getString(R.string.video_loss);
		} else {
			lm = ctx.getString(R.string.remote_type_alarm_PIR);
		}
		return lm;
	}
}
