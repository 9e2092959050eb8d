/*
 * Maps numeric error codes to localized message text from app resources. getError covers the
 * custom codes above 20000 and the negative login and device codes, and getTalkError covers
 * talk-session result codes. Each method picks a resource id in a switch and resolves it through
 * the given Context, so callers get display text rather than ids.
 */
package com.mm.android.direct.utility;

import android.content.Context;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.boshi.R;

public class ErrorHelper
{

    /**
     * Custom codes are 20000 plus a small offset. 20002 has no case in getError, so it takes the
     * default branch and yields the connect-failed text.
     */
    public static final int BASE_CUSTOM_ERROR = 20000;
    
    public static final int UNKNOW_ERROR = 20001;
    
    public static final int GET_CONFIG_ERROR = 20003;
    
    public static final int SET_CONFIG_ERROR = 20004;
    
    public static final int NO_ALARMOUT_CHANNEL = 20005;
    /**
     * Returns "" when ctx is null. Otherwise it starts from the login-timeout string, so codes
     * listed without their own assignment keep that text. Example: SET_CONFIG_ERROR (20004)
     * selects the save-config-failed string.
     */
    public static String getError(int error, Context ctx)
    {
        if (ctx == null)
        {
        	return "";
        }
        int strId = R.string.login_timeout;
        switch (error)
        {
            case NO_ALARMOUT_CHANNEL:
            	strId = R.string.remote_no_alarm_out;
            	break;
            case GET_CONFIG_ERROR:
            	strId = R.string.common_msg_get_cfg_failed;
            	break;
            case SET_CONFIG_ERROR:
            	strId = R.string.common_msg_save_cfg_failed;
            	break;
            case UNKNOW_ERROR:
                strId = R.string.common_msg_unknow_error;
                break;
            case -2147483543:
                strId = R.string.login_user_in_black_list;
                break;
            case -2147483545:
                strId = R.string.login_user_logined;
                break;
            case -2147483548:
            case -2147483547:
                strId = R.string.login_psw_error;
                break;
            case -2147483544:
                strId = R.string.login_user_locked;
                break;
            case -2147483538:
            	strId = R.string.login_out_of_max_con;
            	break;
            case -2147483540:
            	strId = R.string.common_connect_failed;
            	break;
            case -2147483542:
            	strId = R.string.login_system_busy;
            	break;
            case -2147483624:
            	strId = R.string.pb_no_record;
            	break;
            case -2147483623:
            case -2147483269:
            case -2147483136:
            	strId = R.string.common_msg_no_permission;
            	break;
            case -2147483569:
            	strId = R.string.common_msg_dev_not_supported;
            	break;
            case -2147483499:
            	strId = R.string.common_msg_pwd_modify_not_allowed;
            	break;
            case -2147483135:
            	strId = R.string.common_msg_pwd_modify_low_safe;
            	break;
            case -2147483497:
            	strId = R.string.common_msg_pwd_modify_dif_pwd;
            	break;
            case -2147483498:
            	strId = R.string.common_msg_pwd_modify_pwd_error;
            	break;
            case -2147483562:
            	strId = R.string.common_msg_pwd_modify_exceed_times;
            	break;
            case -2147483546:
            case -2147483541:
            	// 保持登录超时提示
            	break;
            default:
                // Unmatched codes are logged twice, once in full and once masked to their low 16
                // bits, then -1 flags the fallback below.
                LogHelper.d("errorcode", error + "", null);
                LogHelper.d("errorcode", (error & 65535) + "", null);
                strId = -1;
                break;
        }
        
        // -1 is not a resource id, so it is replaced by the generic connect-failed string instead
        // of being passed to getString.
        if(strId == -1){
        	return ctx.getString(R.string.common_connect_failed);
        }
        return ctx.getString(strId);
    }

    /**
     * Codes 2, 3 and 4 get specific messages. Any other value, including 0, keeps the generic
     * talk-failed text. Unlike getError, this method does not null-check ctx.
     */
    public static String getTalkError(int error, Context ctx){
    	int strId = R.string.preview_talk_failed;
    	switch(error){
    	case 2:
    		strId = R.string.preview_talk_not_supportd;
    		break;  
    	case 4:
    		strId = R.string.talk_session_existed;
    		break;
    	case 3:
    		strId = R.string.preview_talk_format_not_support;
    		break;
    	}
    	return ctx.getString(strId);
    }
}
