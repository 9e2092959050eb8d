/*
 * Works on motion detection configuration. Reading and saving run asynchronously through
 * MotionDetectModule. Each setter edits one field of a caller-owned CFG_MOTION_INFO in place and
 * does nothing if it is null, so nothing reaches the device until the object is passed to
 * setMotionDetectConfig. Region and sensitivity go to stuRegion[0] or to the top-level fields
 * depending on abDetectRegion, the same choice DetectAreaActivity makes when it reads the grid.
 */
package com.mm.android.direct.remoteconfig.motiondetect;

import com.company.NetSDK.CFG_MOTION_INFO;
import com.company.NetSDK.CFG_TIME_SECTION;
import com.mm.android.direct.utility.StringUtility;
import com.mm.buss.motiondetect.GetMotionDetectTask;
import com.mm.buss.motiondetect.MotionDetectModule;
import com.mm.buss.motiondetect.SetMotionDetectTask;
import com.mm.db.Device;

public class MotionDetectManager {
	/**
	 * Created on the first call to instance() and reused after that.
	 */
	private static MotionDetectManager mManager;
	
	private MotionDetectManager() {
		
	}
	
	public static MotionDetectManager instance() {
		if (mManager == null) {
			mManager = new MotionDetectManager();
		}
		
		return mManager;
	}
	
	/**
	 * The result is delivered to the listener, not returned.
	 */
	public void getMotionDetectConfig(Device device, int channelIndex, GetMotionDetectTask.OnGetMotionDetectResultListener listener) {
		MotionDetectModule.instance().getMotionDetectAsync(device, channelIndex, listener);
	}
	
	public void setMotionDetectConfig(Device device, int channelIndex, CFG_MOTION_INFO info, SetMotionDetectTask.OnSetMotionDetectResultListener listener) {
		MotionDetectModule.instance().setMotionDetectAsync(device, channelIndex, info, listener);
	}
	
	public void setMotionDetectEnable(CFG_MOTION_INFO info, boolean bEnable) {
		if (info == null) {
			return;
		}
		info.bEnable = bEnable;
	}
	
	public void setTimeSetion(CFG_MOTION_INFO info, CFG_TIME_SECTION[][] stuTimeSection) {
		if (info == null) {
			return;
		}
		info.stuTimeSection = stuTimeSection;
	}
	
	/**
	 * Writes into the existing target array in place, so that array needs at least 32 rows of 32
	 * cells, and region must not be null. For example, an 18x22 region fills rows 0-17 and columns
	 * 0-21, and zeroes columns 22-31 of those rows plus all of rows 18-31.
	 */
	public void setRegion(CFG_MOTION_INFO info, byte[][] region) {
		if (info == null) {
			return;
		}
		
		byte[][] tmp = null;
		// Same choice of target as in initData, so edits land where the grid was read from.
		if (info.abDetectRegion) {
			tmp = info.stuRegion[0].byRegion;
		} else {
			tmp = info.byRegion;
		}
		
		// copy into the 32x32 grid, zero-filling cells outside the given region
		for (int i = 0; i < 32; i++) {
			if (i < region.length) {
				for (int j = 0; j < 32; j++) {
					if (j < region[i].length) {
						tmp[i][j] = region[i][j];
					} else {
						tmp[i][j] = 0;
					}
				}
			} else {
				for (int j = 0; j < 32; j++) {
					tmp[i][j] = 0;
				}
			}
		}
	}
	
	public void setDejitterLatch(CFG_MOTION_INFO info, int nEventLatch) {
		if (info == null) {
			return;
		}
		
		info.stuEventHandler.nEventLatch = nEventLatch;
	}
	
	/**
	 * The sensitivity follows the same abDetectRegion choice as the region, going to stuRegion[0]
	 * or the top-level field.
	 */
	public void setLevel(CFG_MOTION_INFO info, int nSenseLevel) {
		if (info == null) {
			return;
		}
		
		if (info.abDetectRegion) {
			info.stuRegion[0].nSenseLevel = nSenseLevel;
		} else {
			info.nSenseLevel = nSenseLevel;
		}
	}
	
	public void setFlashLightEnable(CFG_MOTION_INFO info, boolean bFlashEnable) {
		if (info == null) {
			return;
		}
		
		info.stuEventHandler.bFlashEnable = bFlashEnable;
	}
	
	public void setFlashLatch(CFG_MOTION_INFO info, int nFlashLatch) {
		if (info == null) {
			return;
		}
		
		info.stuEventHandler.nFlashLatch = nFlashLatch;
	}
	
	public void setRecordEnable(CFG_MOTION_INFO info, boolean bRecordEnable) {
		if (info == null) {
			return;
		}
		
		info.stuEventHandler.bRecordEnable = bRecordEnable;
	}
	
	public void setRecordMask(CFG_MOTION_INFO info, int[] recordMask) {
		if (info == null) {
			return;
		}
		
		// The existing dwRecordMask array is passed to StringUtility.intArrayToMask together with
		// the list, and the call's return value is not used. abRecordMask is set after the array
		// is filled.
		StringUtility.intArrayToMask(recordMask, info.stuEventHandler.dwRecordMask);
		info.stuEventHandler.abRecordMask = true;
	}
	
	public void setRecordLatch(CFG_MOTION_INFO info, int nRecordLatch) {
		if (info == null) {
			return;
		}
		
		info.stuEventHandler.nRecordLatch = nRecordLatch;
	}
	
	public void setAlarmEnable(CFG_MOTION_INFO info, boolean bAlarmOutEn) {
		if (info == null) {
			return;
		}
		
		info.stuEventHandler.bAlarmOutEn = bAlarmOutEn;
	}
	
	public void setAlarmOutMask(CFG_MOTION_INFO info, int[] alarmOutMask) {
		if (info == null) {
			return;
		}
		
		// Same pattern as setRecordMask, for the alarm output mask and its abAlarmOutMask flag.
		StringUtility.intArrayToMask(alarmOutMask, info.stuEventHandler.dwAlarmOutMask);
		info.stuEventHandler.abAlarmOutMask = true;
	}
	
	public void setAlarmOutLatch(CFG_MOTION_INFO info, int nAlarmOutLatch) {
		if (info == null) {
			return;
		}
		
		info.stuEventHandler.nAlarmOutLatch = nAlarmOutLatch;
	}
	
	public void setSnapEnable(CFG_MOTION_INFO info, boolean bSnapshotEn) {
		if (info == null) {
			return;
		}
		
		info.stuEventHandler.bSnapshotEn = bSnapshotEn;
	}
}
