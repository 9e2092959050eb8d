/*
 * Sets up the whole process before any activity runs. Loading the class pulls in the native
 * libraries. onCreate then publishes the singleton, starts Firebase, and creates the phone
 * database before closing it. It also configures logging for the app logger and for INetSDK, and
 * sets the INetSDK network timings. Finally it resets two saved login flags, starts Flurry only
 * when both the OEM setting and the user preference allow it, and starts the pre-login service
 * when the network check passes.
 */
package com.mm.android.direct.gdmssphone;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.LOG_SET_PRINT_INFO;
import com.company.NetSDK.NET_PARAM;
import com.flurry.android.FlurryAgent;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.mm.Component.Log.Logger;
import com.mm.Component.NameSolution.INameSolution;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.utility.SharedPreferUtility;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.prelogin.PreLoginModule;
import com.mm.db.DBHelper;
import com.mm.logic.utility.NetWorkUtility;

import java.io.File;
import java.util.ArrayList;

public class MyApplication extends Application  {

    private static MyApplication mMyApplication;
    /**
     * Static holder for whichever activity last called setMainActivity; it stays null until that
     * happens.
     */
    private static Activity mMainActivity;
    public static final String ACTION_INTENT_DEVIP = "ip";
    public static final String ACTION_INTENT_DEVPORT = "port";
    public static final String ACTION_INTENT_DISCONNECT = "disconnect";
    public static final String ACTION_INTENT_LOGINID = "loginid";

    static {
        System.loadLibrary("gnustl_shared");
        Log.d("load", "CPU = " + Build.CPU_ABI);
        if("armeabi".equals(Build.CPU_ABI)) {
            System.loadLibrary("Log");
        }
        else {
            System.loadLibrary("Log");
        }

       System.loadLibrary("ConvertInterface");
    }

    public static MyApplication getInstance() {
        return MyApplication.mMyApplication;
    }

    public void setMainActivity(Activity activity) {
        MyApplication.mMainActivity = activity;
    }

    public Activity getMainActivity() {
        return MyApplication.mMainActivity;
    }


    public void onCreate() {
        super.onCreate();
        int NWaitTime;
        int NConnectTime = 3000;
        // Assigned first because setLogFile and the log-directory lookup below reach the
        // application through getInstance().
        MyApplication.mMyApplication = this;
        UIUtility.checkInit(MyApplication.this);
        init();
        // Opens the database only long enough to run initDataBase for the phone type, then closes
        // it again.
        DBHelper.instance().init(this.getApplicationContext());
        DBHelper.instance().open();
        DBHelper.instance().initDataBase(this, DBHelper.DB_TYPE.PHONE);
        DBHelper.instance().close();
        INameSolution.instance().setUseSSL(true);
        SharedPreferences sharedPreferences = this.getSharedPreferences("dss_config",
                Context.MODE_PRIVATE);
        // Log
        this.setLogFile();
        // Skips setting the save path when external storage gives no directory, leaving LogHelper
        // with its existing path.
        File logDir = this.getInstance()
    	        .getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (logDir != null) {
            LogHelper.setLogSavePath(logDir.getPath() + "/log/");
        }
        Logger.setLogLevel(5, "");
        ArrayList<String> list = new ArrayList<String>();
        list.add("startRealPlay");
        LogHelper.setFilterTagList(list);
        LogHelper.setLogMode(true, true, true);

        LOG_SET_PRINT_INFO logPrintInfo = new LOG_SET_PRINT_INFO();
        logPrintInfo.bSetPrintStrategy = true;
        logPrintInfo.nPrintStrategy = 1;
        logPrintInfo.bSetFilePath = false;
        INetSDK.LogOpen(logPrintInfo);
        INetSDK.SetOptimizeMode(1, null);
        NET_PARAM netParam = new NET_PARAM();
        // The same wait value also feeds nGetConnInfoTime; connect time is 3000 and the
        // sub-connection spacing is 50.
        NWaitTime = 10000;
        netParam.nWaittime = NWaitTime;
        netParam.nConnectTime = NConnectTime;
        netParam.nSubConnectSpaceTime = 50;
        netParam.nGetConnInfoTime = NWaitTime;
        netParam.byNetType = 1;
        INetSDK.SetNetworkParam(netParam);

        // Resets these flags on every process start, so password protection is unticked and the
        // DDNS login state is false until set again.
        SharedPreferUtility.setPwdProtectIsChecked(this.getApplicationContext(), false);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("ddnsLogined", false);
        editor.commit();
        // Both conditions must hold: OEMConfig must hold exactly the string "true", and
        // SharedPreferUtility must allow Flurry.
        if (OEMConfig.instance().getEnableFlurry().equals("true") && 
        		SharedPreferUtility.enableFlurry(this)) {
        	FlurryAgent.setLogEvents(true);
            FlurryAgent.init(this, OEMConfig.instance().getFlurryKey());
            FlurryAgent.setCaptureUncaughtExceptions(true);
        }
        
        PreLoginModule.instance().setPreLoginDevice();
        
        if (NetWorkUtility.checkNetworkInfo(this.getApplicationContext())) {
        	INameSolution.instance().startPreLoginService(5);
        }
    }

    private void init() {
        FirebaseOptions.Builder builder = new FirebaseOptions.Builder();
        builder.setApiKey("YOUR_FIREBASE_API_KEY");
        builder.setApplicationId("YOUR_FIREBASE_SENDER_ID");
        FirebaseApp.initializeApp(this, builder.build());
    }

    /**
     * Builds the log path from the last segment of the package name. For a package ending in
     * ".gdmssphone", the path is "<downloads dir>/gdmssphone_log/gdmss". It returns early unless
     * external storage reports mounted.
     */
    private void setLogFile() {
        String state = Environment.getExternalStorageState();
        if (true != Environment.MEDIA_MOUNTED.equals(state)) {
            LogHelper.d("gdmss", "Not mount SD card!", null);
            return;
        }
        if (true == Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            LogHelper.d("gdmss", "Not allow write SD card!", null);
            return;
        }
        String name = this.getPackageName();
        int indexDot = name.lastIndexOf(".");
        String PATH = MyApplication.getInstance()
            .getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/"+name.substring(indexDot + 1)+"_log/gdmss";    
        Logger.setLogFile(PATH, 4 * 1048576, 1);
    }


}
