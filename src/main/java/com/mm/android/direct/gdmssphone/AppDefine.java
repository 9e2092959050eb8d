/*
 * Collects the app's shared constants in one interface: window and buffer sizes, stream selectors,
 * intent extra keys, preference names, storage folder names, split modes, push event type strings,
 * event ids, dialog values and activity request and result codes. Nested interfaces group related
 * values, so callers write names such as AppDefine.IntentKey.DEVICE_ID. All fields are implicitly
 * public static final. Those set from literals are compile-time constants that are copied into the
 * classes that use them, so changing a value means rebuilding those classes too.
 */
package com.mm.android.direct.gdmssphone;

public interface AppDefine {

	/**
	 * Evaluates to 256.
	 */
	int WINDOWCOUNT = 16 * 16;
	/**
	 * Sums to 30720.
	 */
	int BUFFERLEN = 20480 + 10240;
	int CHANNELBUFLEN = 1024;
	int MAX_RESOLUTION = 2073600;
	/**
	 * Holds the four-letter text NULL, not a null reference, so it must be compared with equals
	 * and never with == null.
	 */
	String STRING_NULL = "NULL";
	/**
	 * Declares two int constants on one line, with 0 for the normal mode and 1 for the push mode.
	 */
	int NORMALMODE = 0, PUSHMODE = 1;
	int SHOW_MAX_TIPS = 8;
	int SHOW_HOR_MAX_TIPS = 5;
	int SURFACEVIEW_COUNT = 16;
	/**
	 * Unlike the literal constants, this is read from the Java runtime once, when the interface is
	 * initialised. It reflects the processor count the VM reports at that moment and is not
	 * inlined into other classes.
	 */
	int CPU_NUMS = Runtime.getRuntime().availableProcessors();
	int POOL_SIZE = 3;
	String VERSION_PLUS = "plus";
	String VERSION_LITE = "lite";
	String OPEN_MULTI_CHANNELS = "multiopen";
	String OPEN_ONE_CHANNEL = "singleopen";

	/**
	 * Live preview numbers its streams from 0, with 0 for main and 1 for sub.
	 */
	int PREVIEW_MAIN_STREAM = 0;
	int PREVIEW_SUB_STREAM = 1;

	/**
	 * Playback numbers its streams from 1, not 0. The value 1 means sub in preview but main in
	 * playback, so the two sets must not be mixed.
	 */
	int PLAYBACK_MAIN_STREAM = 1;
	int PLAYBACK_SUB_STREAM = 2;

	interface TAG {
		String PREVIEW_TAG = "RealplayerManager";
		String C2DM_TAG = "C2DM";
	}

	/**
	 * Holds the extra keys shared by the code that sends data and the code that reads it; both
	 * sides must use the same text for a value to arrive.
	 */
	interface IntentKey {
		String TIME = "time";
		String CHANNEL_ID = "channel_id";
		String ALARM_INFO = "alarmMotionInfo";
		String SSID = "ssid";
		String SSID_PWD = "ssidPassword";
		String DEVICE_ID = "deviceId";
		String TALK_ID = "talkId";
		String CHOSED_CHANNELS = "usefulChannel";
		String DISK_INFO = "disk_info";
		String DEV_PLAYBACK_TYPE = "devPlaybackType";
		String DEV_PREVIEW_TYPE = "devPreviewType";
		String STATUS_BACKGROUND = "status_background";
		String ENCODE_CAPS = "encode_caps";
		String ENCODE_INFO = "encode_info";
		String ENCODE_VIDEO_STANDAR = "encode_video_standar";
		String ALARMOUT_COUNT = "alarmOutCount";
		String ALARMIN_COUNT = "alarmInCount";
		String CHANNEL_NAMES = "channelNames";
		String ALARM_OUT_CHANNEL = "alarmout_channel";
		String SOURCE = "source";
		String FLASH_LIGHT_INFO= "flashLightInfo";
		String GROUP_MODEL = "group_model";
		String GUIDE_ISFIRTIN = "isFirstIn";
		String GUIDE_CAN_CANCLE = "isCanCanle";
		String PUSH_IS_REPUSH = "isRepush";
		String PUSH_PUSH_TYPE = "pushType";
		String PUSH_PUSH_MSG = "msg";
		String PUSH_PUSH_TIME = "pushTime";
		String PUSH_IS_PUSH_EVENT = "isPushEvent";
		/**
		 * Has the same text as PUSH_TYPE_NOANSWER_CALL below.
		 */
		String PUSH_IS_VTO ="NoAnswerCall";
		String PUSH_IS_GOTO_PUSHTAB ="isGoToPushTab";
		String DVR_TYPE=  "dvrType";
		String SHSRED_ENABLE_FLURRY =  "flurryEnable";
		String RECORD_PLAN = "recordPlan";
		String MOTION_DETECT = "motionDetect";
		String BLIND_DETECT = "blindDetect";
		String DEVICE_TYPE = "deviceType";
		
		
		String DEV_SN = "devSN";
		String DEV_NAME = "devName";
		String DEV_USERNAME = "devUsername";
		String DEV_PWD = "devPassword";
		String DEV_TLS_TYPE = "devTlsType";
		String CHANNEL_NUM = "channelNum";
		String TYPE = "type";
	}

	interface SharedDefine {
		String SHSRED_SPLASH_GUIDE = "start_guide";
		String SHSRED_PREVIEW_GUIDE = "preview_guide";
		String SHSRED_DSS_CONFIG = "dss_config";
		String SHSRED_DSS_PSD = "dss_password";
		String SHSRED_IN_MEMORY_POSITION = "in_memory_position";
		String SHSRED_PUSH_MESSAGE = "pushMessage";
		String SHSRED_DOOR_PREVIEW_GUIDE = "door_preview_guide";
	}

	/**
	 * Every folder name ends with a slash, so appending a file name gives a relative path
	 * directly: snapshot/ plus a.jpg gives snapshot/a.jpg.
	 */
	interface FilePathDefine {
		String DOOR = "door/";
		String VIDEO = "video/";
		String SNAPSHOT = "snapshot/";
	}

	interface PlayerFlagDefine {
		/**
		 * PREVIEW_WINCELL and PLAYBACK_WINCELL hold the same text, so wherever they are used they
		 * address one and the same key.
		 */
		String PREVIEW_WINCELL = "winCell";
		String PLAYBACK_WINCELL = "winCell";
		String STATUS_FRAME = "framePlay";
		String RECORD_START_TIME = "startTime";
	}

	/**
	 * Each value is the mode number itself (1, 4, 6, 9, 16), not a consecutive index, so these
	 * values cannot index an array of modes directly.
	 */
	interface SplitModeDefine {
		int SPLIT_MODE_ONE = 1;
		int SPLIT_MODE_FOUR = 4;
		int SPLIT_MODE_SIX = 6;
		int SPLIT_MODE_NINE = 9;
		int SPLIT_MODE_SIXTEEN = 16;
	}

	/**
	 * Sets two limits: 7 days per week and at most 6 sections per day.
	 */
	interface TimeSection {
		int DAYS_OF_WEEK = 7;
		int MAX_COUNT_OF_TS = 6;
	}

	/**
	 * Timeouts in milliseconds, so 5000 is five seconds and 10000 is ten seconds.
	 */
	interface WaitTime {
		int TIME_OUT_5SEC = 5000;
		int TIME_OUT_10SEC = 10000;
	}

	enum CENTER_ICON_MODE {
		NORMAL, REFRASH, PROGRESSBAR, NONE
	}

	/**
	 * The push request values run from 100 to 104, while the push view selectors below run from 0
	 * to 3, so the two sets never overlap.
	 */
	int PUSH_REQUEST_PLAYBACK = 101;
	int PUSH_REQUEST_PLAYBACK_IMG = 102;
	int PUSH_REQUEST_DISK = 103;
	int PUSH_REQUEST_REAPLAY = 104;
	int PUSH_RETURN = 100;
	int PUSH_PLAYBACK_VIDEO = 0;
	int PUSH_PLAYBACK_PIC = 1;
	int PUSH_PREVIEW = 2;
	int PUSH_NOANSWER_CALL = 3;
	
	String PUSH_TYPE_CALL_NOANSWERED = "CallNoAnswered"; //门口机无应答呼叫推送
	String PUSH_TYPE_NOANSWER_CALL = "NoAnswerCall";	//(用户主动呼叫VTO无应答后推送		
	String	PUSH_TYPE_VIDEO_MOTION = "VideoMotion";
	String	PUSH_TYPE_VIDEO_BLIND = "VideoBlind";
	String	PUSH_TYPE_STORAGE_FAILURE = "StorageFailure";
	String	PUSH_TYPE_STORAGE_NOT_EXIST = "StorageNotExist";
	String	PUSH_TYPE_STORAGE_LOW_SPACE = "StorageLowSpace";
	String	PUSH_TYPE_ALARM_LOCAL = "AlarmLocal";
	String	PUSH_TYPE_VIDEO_LOSS = "VideoLoss";
	String	PUSH_TYPE_NETWORK = "NetAbort";
	String	PUSH_TYPE_IP = "NetArp";
	String	PUSH_TYPE_REMOTE_IPC = "AlarmIPC";
	String	PUSH_TYPE_RROFILEALARM_TRANSMIT = "ProfileAlarmTransmit";
	String	PUSH_TYPE_SCENE_CHANGE = "SceneChange";
	String	PUSH_TYPE_AUDIO_DETECTION = "AudioAnomaly";
	String	PUSH_TYPE_LEFT_DETECTION = "LeftDetection";
	String	PUSH_TYPE_TAKEAWAY_DETECTION = "TakenAwayDetection";
	String PUSH_TYPE_FACE_DETECTION = "FaceDetection";
	String PUSH_TYPE_HIGH_TEMPERATURE ="HighTemperature";
	String PUSH_TYPE_LOW_TEMPERATURE ="LowTemperature";
	String PUSH_TYPE_TEMPERATUREALARM ="TemperatureAlarm";
	String PUSH_TYPE_TEMPERATURE ="HeatImagingTemper";
	
	String PUSH_TYPE_BATTERY = "PowerFault";
	String PUSH_TYPE_FIRE = "FireWarning";
	
	String	PUSH_TYPE_VIDEO_ABNORMAL_DETECTION = "VideoAbnormalDetection";//视频异常检测
	String	PUSH_TYPE_CROSS_LINE_DETECTION = "CrossLineDetection"; //越界检测
	String	PUSH_TYPE_CROSS_REFION_DETECTION = "CrossRegionDetection"; //区域入侵检测
	
	interface EventId {

		int EVENT_OPEN_PREVIEW_CHANNEL = 0;
		int EVENT_OPEN_PREVIEW_VIEW = 1;
		int EVENT_SHOWTOAST = 2;
		int EVENT_SHOWPROGRESS = 3;
		int EVENT_HIDEPROGRESS = 4;
		int EVENT_START_PREVIEW = 5;
		int EVENT_LOGIN_CLOUD_ACCOUNT = 6;
		int EVENT_DELETE_DEVICE = 7;
		int EVENT_DEVICE_CANCEL = 8;
		int EVENT_PUSH_PUSHTYPE = 9;
		int EVENT_PUSH_VIDEO_MOTION = 10;
		int EVENT_PUSH_VIDEO_BLIND = 11;
		int EVENT_PUSH_FACE_DETECT = 12;
		int EVENT_PUSH_ALARM_LOCAL = 13;
		int EVENT_PUSH_STORAGE = 14;
		int EVENT_MODIFY_ALARMOUT_NAME = 14;
		int EVENT_ENCODETYPE_SPINNER = 15;
		int EVENT_RESOLUTION_SPINNER = 16;
		int EVENT_FRAMERATE_SPINNER = 17;
		int EVENT_BITRATETYPE_SPINNER = 18;
		int EVENT_QUALITY_SPINNER = 19;
		int EVENT_BITRATE_SPINNER = 20;
		int EVENT_PUSH_NEW_MESSAGE_NUM = 22;
		int EVENT_PUSH_NEW_MESSAGE = 23;
		int EVENT_DEVICETYPE_SPINNER = 24;
		int EVENT_LIVE_STREAM_SPINNER = 25;
		int EVENT_PLAYBACK_STREAM_SPINNER = 26;
		int EVENT_REFRESH_DEVICELIST = 27;
		int EVENT_TEST_ADD_DEVICE = 28;
		int EVENT_UPDATE_DEVICE = 29;
		int EVENT_ACCOUNTTYPE_SPINNER = 30;
		int EVENT_CONFIG_CHANGE = 31;
		int EVENT_LOCALSET_PTZ_SPINNER = 32;
		int EVENT_LOCALSET_CAPTURE_SPINNER = 33;
		int EVENT_LOCALSET_PUSH_SPINNER = 34;
		int EVENT_LOCALSET_REALTIME_SPINNER = 35;
		int EVENT_LOCALSET_PROTECTION_SPINNER = 36;
		int EVENT_DISKTITLE_SPINNER = 37;
		int EVENT_DELETE_DEVICE_SUCCESS = 38;
		int EVENT_GUIDE_LIVE = 39;
		int EVENT_GUIDE_PLAYBACK = 40;
		int EVENT_REPUSH_SAVE = 41;
		int EVENT_REPUSH_CANCLE = 42;
		int EVENT_HIDE_ALARMOUT = 43;
	}

	/**
	 * Dialog kinds use 1 to 6 and push sources use 7 to 9 in one running sequence, so a single int
	 * is enough to tell them apart.
	 */
	interface IntentValue {

		int DIALOG_PSD_PROTECTION = 1;
		int DIALOG_MODIFY_ALARMOUT = 2;
		int DIALOG_ADD_EMAP = 3;
		int DIALOG_MODIFY_EMAP = 4;
		int DIALOG_ADD_GROUP = 5;
		int DIALOG_MODIFY_GROUP = 6;
		int PUSH_RESOURCE_CCTV = 7;
		int PUSH_RESOURCE_DOOR = 8;
		int PUSH_RESOURCE_DOOR_CALL = 9;
	}

	/**
	 * Request codes are even numbers from 100 to 150. Result codes sit just after their request
	 * code, as in 100/101 or 128 with 129 and 130, so all values here stay distinct.
	 */
	interface IntentCode {

		int ALARMOUT_CONFIG_REQUEST_CODE = 100;
		int ALARMOUT_CONFIG_RESULT_CODE = 101;
		int MDY_ALARMOUT_REQUEST_CODE = 102;
		int MDY_ALARMOUT_RESULT_CODE = 103;
		int QUERY_DISK_REQUEST_CODE = 104;
		int QUERY_DISK_RESULT_CODE = 105;
		int CHANNEL_CONFIG_REQUEST_CODE = 106;
		int CHANNEL_CONFIG_RESULT_CODE = 107;
		int ENCODE_MODE_REQUEST_CODE = 108;
		int RESOLUTION_REQUEST_CODE = 110;
		int FRAME_RATE_REQUEST_CODE = 112;
		int BIT_RATE_CONTROL_REQUEST_CODE = 114;
		int QUALITY_REQUEST_CODE = 116;
		int COMMON_SPINNER_REQUEST_CODE = 118;
		int OPEN_DEVICE_LIST = 120;
		int OPEN_TALK_LIST_REQUEST_CODE = 122;
		int CAPTUER_REQUEST_CODE = 124;
		int SMARTCONFIG_REQUEST_CODE = 126; // smartconfig requestcode

		int PUSH_REQUEST_CODE = 128;
		int PUSH_SUCCESS_RESUIL_CODE = 129;
		int PUSH_CANLCE_RESUIL_CODE = 130;

		int SETTING_PTZ_REQUEST_CODE = 132;
		int SETTING_CAPTURE_REQUEST_CODE = 134;
		int SETTING_PUSH_REQUEST_CODE = 136;
		int SETTING_PLAYBACK_REQUEST_CODE = 138;
		int UPDATE_PASSWORD_REQUEST_CODE = 140;
		int DIALOG_REQUEST_CODE = 142;
		int DEVICE_UPDATA_REQUEST_CODE = 144;
		int DEVICE_ADD_REQUEST_CODE = 146;
		int PUSH_SELECT_REQUEST_CODE = 148;
        int OPEN_PLAYBACK_LIST = 150;
	}
}
