/*
 * Thin wrappers over private SharedPreferences files. Values are read with defaults and written
 * with commit(), which writes synchronously before returning.
 */
package com.mm.android.direct.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferUtility
{
    public static boolean enableFlurry(Context ctx)
    {
    	SharedPreferences preferences=ctx.getSharedPreferences("dss_config", Context.MODE_PRIVATE);
    	// Defaults to true when the key has never been written.
    	return preferences.getBoolean("flurryEnable", true);
    }
    
	public static void setPwdProtectIsChecked(Context context, boolean isChecked)
	{
		SharedPreferences.Editor sharedata = context.getSharedPreferences("dss_password", Context.MODE_PRIVATE).edit();
		sharedata.putBoolean("IsLogin", isChecked);
		sharedata.commit();
	}
	
	public static boolean getPwdProtectIsChecked(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences("dss_password", Context.MODE_PRIVATE);
		boolean isChecked = sp.getBoolean("IsLogin", false);
		return isChecked;
	}
	
	/**
	 * Stores the uuid under "Position" in its own preferences file, separate from "dss_config".
	 */
	public static void setInMemoryPosition(Context ctx, String uuid)
	{
		SharedPreferences.Editor sharedata = ctx.getSharedPreferences("in_memory_position", Context.MODE_PRIVATE).edit();
		sharedata.putString("Position", uuid);
		sharedata.commit();
	}
	

	/**
	 * Returns true until setRePush stores false under the same key in "dss_config". Nothing in
	 * this class sets it back to true.
	 */
	public static boolean showRePush(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences("dss_config", Context.MODE_PRIVATE);
		boolean isReupdate = sp.getBoolean("show_re_push",true);
		return isReupdate;
	}
	public static void setRePush(Context context)
	{
		SharedPreferences.Editor sharedata = context.getSharedPreferences("dss_config", Context.MODE_PRIVATE).edit();
		sharedata.putBoolean("show_re_push", false);
		sharedata.commit();
	}
}
