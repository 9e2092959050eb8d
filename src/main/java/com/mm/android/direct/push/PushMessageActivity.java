/*
 * Shows the stored push alarm messages of one device as a list that can be filtered by alarm
 * category. Each message is a "::"-separated string. onCreate reads the device and an initial list
 * from the intent. refreshList then reloads from PushMessageManager, keeps only this device's
 * messages in the shared message list, and InitData turns them into display maps in mDeviceList,
 * which myAdapter renders. Read flags and single deletions go straight to the per-device
 * SharedPreferences file, while clearing a category goes through PushMessageManager on a worker
 * thread. Tapping a row opens PushEventsTabActivity, and new pushes arrive through onReceive while
 * the activity is registered with CCTVDataCenter.
 */
package com.mm.android.direct.push;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.direct.boshi.R;
import com.mm.android.direct.c2dm.C2DMReciveListenter;
import com.mm.android.direct.c2dm.CCTVDataCenter;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.SDCardUtil;
import com.mm.android.direct.utility.StringUtility;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.direct.widget.PullToRefreshListView;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.utility.TimeUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as the CCTVDataCenter receive listener from onCreate until onDestroy, so each incoming push
 * triggers onReceive and a list reload.
 */
public class PushMessageActivity extends BaseActivity implements C2DMReciveListenter
{
    /**
     * Prefix of the per-device preferences file name: the file is "pushMessage_" plus the device
     * id, and each entry maps an alarm key (field 7) to the full message string.
     */
    private static final String PREFERENCE = "pushMessage";    
    private ProgressDialog mProgressDialog;
    private myAdapter mAdapter;
    private BitmapFactory.Options mOptions;
    /**
     * Raw "::" messages for the current device and filter. refreshList and getMessageByType clear
     * and refill this list in place. Field order: 0 device name, 1 device id, 2 zero-based
     * channel, 3 push type, 4 alarm time, 5 alarm id, 6 push kind, 7 alarm key, 8 read flag (10
     * for missed-call types).
     */
    private ArrayList<String> message = new ArrayList<String>();
    private String mFacePicturePath;
    private Bitmap mBitmap;
    private static final String TAG = "DownFacePictureTask";
    
    /**
     * Key of the selected filter: "all", "input", "system", or a single alarm type passed as is to
     * PushMessageManager.
     */
    private String mCurrentType;
    private Device mDevice;
    /**
     * Display rows built by InitData and replaced by a new list on every rebuild; the adapter
     * reads this field directly rather than the list it was constructed with.
     */
    private List<Map<String, String>> mDeviceList;
    private AlarmTypePopWindow mPopupWindow;
    
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);        
        
        setContentView(R.layout.device_manager);
        
        // Starts unfiltered so the first refreshList asks PushMessageManager for every type.
        mCurrentType = "all";

        
        mOptions = new BitmapFactory.Options();
        mOptions.inSampleSize = 1;
		// The face picture folder is resolved only while the main activity exists; face thumbnails
		// and face folder deletion both build their paths from it.
		if (CCTVMainActivity.instance != null)
		{
            mFacePicturePath = SDCardUtil.getFacePicturePath(this);
		}		
        
        //get device id
        checkPush();
        
        // checkPush must run first because refreshList reads mDevice.getId().
        refreshList();

        // Builds mDeviceList before InitUI, because the adapter created there is given this list.
        InitData(message);        
        
        InitUI();
        
        // Registered last so onReceive cannot fire before mAdapter exists, and onReceive also
        // returns early while mAdapter is null.
        CCTVDataCenter.instance().setReciveListener(this);
    }

    /**
    	 * 按返回键把BATCH中每条记录的是否已读都改成1
    	 */
    private void readDeviceAllMessage(){
    	// Marks every listed message as read in preferences. The rewrite replaces whatever follows
    	// the last "::" with "1", so the read flag must be the final field. Any malformed message
    	// throws, and the exception is caught, which stops the loop at that message.
    	try {
    		SharedPreferences mySharedPreferences = getSharedPreferences(PREFERENCE + "_"+mDevice.getId(), 0);
        	for(int i = 0; i < message.size() ; i++){
        		String one = message.get(i);
        		// For example, a standard message has at least nine fields, so str[8] is its read
        		// flag; shorter messages throw ArrayIndexOutOfBoundsException and end the loop.
        		String[] str = one.split("::");
        		String alarmKey = str[7];
        		String pushType = str[3];
        		String isread = str[8];
        		// Missed-call messages carry two extra fields, which moves their read flag from
        		// index 8 to index 10.
        		if(pushType.equals("NoAnswerCall") || pushType.equals("CallNoAnswered"))
        		{
        			isread = str[10];
        		}
        		if(isread.equals("0"))
        		{
        			// Only unread entries are rewritten, so already-read ones cost no preference
        			// write; the key stays the alarm key, which replaces the stored value.
        			String message = one.substring(0, one.lastIndexOf("::")) + "::1";
        			SharedPreferences.Editor editor = mySharedPreferences.edit();
            		editor.putString(alarmKey, message);
            		editor.commit();
        		}
        	}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back marks everything read and finishes with the reverse slide animation; the key is
    	// still passed on to the superclass afterwards.
    	if(keyCode == KeyEvent.KEYCODE_BACK){    		
    		readDeviceAllMessage();
    		finish();
    		overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
    	}
    	return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Reads the launch extras. A push notification that asks for the push tab forwards straight to
     * PushEventsTabActivity; any other launch supplies the message list and device id.
     */
    private void checkPush()
    {
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            // Both flags default to false, so an intent missing either one takes the list branch.
            boolean isPushEvent = extras.getBoolean("isPushEvent", false);
            boolean isGoToPushTab = extras.getBoolean("isGoToPushTab", false);
            if (isPushEvent && isGoToPushTab)
            { 
                String msg = extras.getString("msg");
                if (msg != null)
                {
                    // The device id is field 1 of the pushed message.
                    String[] str = msg.split("::");
                    mDevice = DeviceManager.instance().getDeviceByID(Integer.valueOf(str[1]));
                }
                // Forwards the raw extra even when it is null, in which case mDevice stays unset.
                goPushTabActivity(extras.getString("msg"), extras.getInt("pushType"));
            }
            else
            {
                // The null check is overwritten on the next line; the result is whatever list the
                // extra holds, possibly null.
                if (message == null)
                {
                    message = new ArrayList<String>();
                }
                message = extras.getStringArrayList("msg");
                mDevice = DeviceManager.instance().getDeviceByID(extras.getInt("deviceID"));
            }
        }
    }
    
    
    @Override
    protected void onRestart() {
    	// 从别的activity回到当前页面时更新列表
    	Log.e("PushMessageActivity", "onRestart refresh");
    	// Reloads from storage when returning from another activity, because the detail screen may
    	// have changed read flags or deleted messages.
    	refreshList();
    	super.onRestart();
    	
    }
    
    
    @Override
    protected void onDestroy()
    {
    	// Unregisters before teardown so a late push does not call back into a finishing activity.
    	CCTVDataCenter.instance().setReciveListener(null);
        dismissDialog();   
		if (mBitmap != null)
		{
			mBitmap.recycle();
			mBitmap = null;
		}
        super.onDestroy();
    }
    
    /**
     * Returns true when the external storage path has more than 30 MB free (30 × 1024 × 1024 =
     * 31457280 bytes). For example, 8000 free blocks of 4096 bytes gives 32768000 bytes, so it
     * returns true.
     */
    private boolean checkSDCard()
    {
        StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize = sf.getBlockSize();
        long availCount = sf.getAvailableBlocks();
        long sdCardSize = availCount * blockSize;
        // more than 30 MB free
        if (sdCardSize > 31457280L)
        {
            return true;
        }
        else
        {
            return false;
        }        
    }
    
    /**
     * Wires the title bar (back, filter dropdown, clear all), builds the alarm category popup, and
     * attaches the adapter and click handlers to the list. It relies on mDeviceList and mDevice
     * being set first.
     */
    private void InitUI()
    {
        /*set title*/
        final RelativeLayout titleLayout = (RelativeLayout)findViewById(androidx.media.R.id.title);        
        ImageView btnBack = (ImageView)titleLayout.findViewById(R.id.title_left_image);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setBackgroundResource(R.drawable.title_btn_back);
        // The title back button behaves like the hardware back key, but it also reports RESULT_OK
        // to the caller.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	readDeviceAllMessage();
            	setResult(RESULT_OK);
                finish();             
                overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
            }
        });
        final TextView titleText = (TextView)titleLayout.findViewById(R.id.title_center);
        titleText.setText(R.string.push_all_alarm);
        
        final ImageView centerImage = (ImageView)findViewById(R.id.title_center_image);
        centerImage.setVisibility(View.VISIBLE);
        
        View centerParent = findViewById(R.id.title_center_parent);
        // Tapping the title opens the category popup under the title bar and dims the main
        // activity's background; the popup's onDismiss undoes both.
        centerParent.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                centerImage.setSelected(true);
                mPopupWindow.showAsDropDown(titleLayout, 0, 0);
                if (CCTVMainActivity.instance != null)
                {
                    CCTVMainActivity.instance.showPopBg();
                }
            }
        });
        
        ImageView btnSetting = (ImageView) findViewById(R.id.title_right_image);
        btnSetting.setBackgroundResource(R.drawable.title_btn_clearall);
        btnSetting.setVisibility(View.VISIBLE);
        // Clear all: it does nothing but show a toast when the device's preferences file is empty;
        // otherwise it asks for confirmation.
        btnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The emptiness check looks at the whole per-device file, not just the current
                // filter.
                SharedPreferences mySharedPreferences = getSharedPreferences(PREFERENCE + "_"+mDevice.getId(), 0);
                Map<String, ?> msg = mySharedPreferences.getAll();
                if (msg.isEmpty())
                {
                    showToast(R.string.push_no_data);
                    return;
                }

                new AlertDialog.Builder(PushMessageActivity.this)                               
                    .setTitle(R.string.bosh_msg_title)
                    .setMessage(R.string.common_msg_del_allpush_confirm)
                    .setCancelable(false)
                    .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mProgressDialog = ProgressDialog.show(PushMessageActivity.this, getString(R.string.common_msg_wait), getString(R.string.common_msg_wait));
                            mProgressDialog.setCancelable(false);
                            // Snapshot of the listed messages taken before the thread starts,
                            // because refreshList clears and refills the shared message list.
                            final ArrayList<String> cleared = new ArrayList<String>(message);
                            new Thread(){
                                public void run()
                                {
                                    // Deletes the stored messages of the selected category for
                                    // this device, then removes each snapshot message's picture
                                    // folders.
                                    PushMessageManager.instance(PushMessageActivity.this)
                                        .detMsgByAlarmType(mCurrentType, ""+mDevice.getId());

                                    for (String one : cleared)
                                    {
                                        deleteMessagePictures(one);
                                    }
                                    

                                    dismissDialog();  
                                    // Tells the caller the data changed; the list reload then runs
                                    // on the UI thread.
                                    setResult(RESULT_CANCELED, null);
                                    runOnUiThread(new Runnable() {
                                        
                                        @Override
                                        public void run() {
                                            refreshList();
                                            
                                        }
                                    });
                                }
                            }.start();
                        }
                    })
                    .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .show();
            }
        });
        
        // Popup entries pair a display label with the filter key. The "input" and "system" keys
        // are composite groups that refreshList expands into several alarm types.
        ArrayList<AlarmTypeItem> alarmTypeList = new ArrayList<AlarmTypeItem>();
        AlarmTypeItem alarmTypeItem = new AlarmTypeItem();
        alarmTypeItem.setShowType(getString(R.string.push_all_alarm));
        alarmTypeItem.setKeyType("all");
        alarmTypeList.add(alarmTypeItem);
        
        alarmTypeItem = new AlarmTypeItem();
        alarmTypeItem.setShowType(StringUtility.getAlarmStringByType(this, "VideoMotion"));
        alarmTypeItem.setKeyType("VideoMotion");
        alarmTypeList.add(alarmTypeItem);
        
        alarmTypeItem = new AlarmTypeItem();
        alarmTypeItem.setShowType(getString(R.string.input_alarm));
        alarmTypeItem.setKeyType("input");
        alarmTypeList.add(alarmTypeItem);
        
        alarmTypeItem = new AlarmTypeItem();
        alarmTypeItem.setShowType(getString(R.string.system_alarms));
        alarmTypeItem.setKeyType("system");
        alarmTypeList.add(alarmTypeItem);

        alarmTypeItem = new AlarmTypeItem();
        alarmTypeItem.setShowType(StringUtility.getAlarmStringByType(this, "VideoLoss"));
        alarmTypeItem.setKeyType("VideoLoss");
        alarmTypeList.add(alarmTypeItem);
        
        alarmTypeItem = new AlarmTypeItem();
        alarmTypeItem.setShowType(StringUtility.getAlarmStringByType(this, "VideoBlind"));
        alarmTypeItem.setKeyType("VideoBlind");
        alarmTypeList.add(alarmTypeItem);
        
        
        // The popup is as wide as the parent and as tall as the alarmtype_list_height dimension.
        mPopupWindow = new AlarmTypePopWindow(this, alarmTypeList, ViewGroup.LayoutParams.FILL_PARENT, getResources().getDimensionPixelOffset(R.dimen.alarmtype_list_height));
        
        // Choosing a category changes the title and the filter key, then reloads the list.
        mPopupWindow.setAlarmTypeListPopListener(new AlarmTypePopWindow.AlarmTypeListPopListener() {
            
            @Override
            public void onDismiss() {
                centerImage.setSelected(false);
                if (CCTVMainActivity.instance != null)
                {
                    CCTVMainActivity.instance.hindPopBg();
                }
            }
            
            @Override
            public void onClick(AlarmTypeItem item) {
                titleText.setText(item.getShowType());
                mCurrentType = item.getKeyType();

                refreshList();
            }
        });
          
        // mDeviceList must already exist here; getCount and getView read the field, so later
        // rebuilds are still shown after notifyDataSetChanged.
        mAdapter = new myAdapter(this, R.layout.push_message_item, mDeviceList);        

        // Tapping a row marks it read, and it opens the detail screen unless the message is a
        // storage alarm.
        PullToRefreshListView deviceListView = (PullToRefreshListView) findViewById(R.id.device_listview);
        deviceListView.setAdapter(mAdapter);
        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Ignores a tap that follows another tap too quickly, so the detail screen is not
                // opened twice.
                if (UIUtility.isFastDoubleClick())
                {
                    return;
                }
                               
                int pushType = 0;
                RelativeLayout layout = (RelativeLayout)view;
                TextView tv = (TextView)layout.getChildAt(0);
                // getView stores the full raw message as the hint of the row's first child and the
                // push kind as its text.
                String msg = tv.getHint().toString();

                try {
                    SharedPreferences mySharedPreferences = getSharedPreferences(PREFERENCE + "_"+mDevice.getId(), 0);
                    String[] str = msg.split("::");
                    String alarmKey = str[7];
                    // The same rewrite as readDeviceAllMessage: everything after the last "::"
                    // becomes "1", and the result is stored under the alarm key.
                    String message = msg.substring(0, msg.lastIndexOf("::")) + "::1";
                    SharedPreferences.Editor editor = mySharedPreferences.edit();
                    editor.putString(alarmKey, message);
                    editor.commit();
                    
                    String pushType2 = str[3];
                    // Storage alarms only get marked read and refreshed; they never reach
                    // openPushTabActivity.
                    if (pushType2.equals("StorageNotExist") || pushType2.equals("StorageLowSpace") || pushType2.equals("StorageFailure"))
                    {
                    	refreshList();
                    	return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // If the text is not a number, pushType keeps its default of 0.
                    pushType = Integer.parseInt(tv.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                openPushTabActivity(msg, pushType);
            }

        });
        
        // Long press deletes one message after confirmation: its preference entry, its picture
        // folders, and its entry in the message list, followed by a reload.
        deviceListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){                 
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {                 
                // The row's alarm key is also the preference key of the stored message.
                String sql = ((String)mDeviceList.get((int)id).get("alarmKey")).toString();
                final String key = sql;                
                new AlertDialog.Builder(PushMessageActivity.this)                               
                    .setTitle(R.string.common_msg_title)
                    .setMessage(R.string.common_msg_del_confirm)
                    .setCancelable(false)
                    .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        	//用于存储报警信息
                            SharedPreferences mySharedPreferences = getSharedPreferences(PREFERENCE + "_"+mDevice.getId(), 0);
                            // Pictures are deleted only when the preference still holds the
                            // message, since the folder paths come from its fields.
                            String value = mySharedPreferences.getString(key, null);
                            if (value != null)
                            {
                                deleteMessagePictures(value);
                            }
                                           
                            SharedPreferences.Editor editor = mySharedPreferences.edit();
                            editor.remove(key);
                            editor.commit();

                            if((message != null) && (message.size() > 0)){
                            	message.remove(position - 1);
                            }

                            refreshList();
                        }
                    })
                    .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    })
                    .show(); 
                return true;
            }         
        });
    }
    
    /**
     * Deletes the alarm and face pictures of one stored message. The image folder is built from
     * the package suffix, starting with the last "." ("a.b.c" gives "sdcard/.c/pushImage/"), the
     * "pushId" from the "demoDevice" preferences, the alarm id from field 5, and the alarm time
     * converted from field 4.
     */
    private void deleteMessagePictures(String msg)
    {
        // Needs at least six fields: the time (4) and the alarm id (5) pick the folders.
        String[] str = msg.split("::");
        String AlarmTime = str[4];
        String alarmId = str[5];
        String packageName = getPackageName();
        // The time folder name comes from TimeUtils converting the "yyyy-MM-dd HH:mm:ss" alarm
        // time. The face folder below is the face path plus the alarm id.
        UIUtility.DeleteFolder("sdcard/"+packageName.substring(packageName.lastIndexOf("."))
        				+"/pushImage/"
        				+getSharedPreferences("demoDevice", 0).getString("pushId",null)+"/"	// pushID
        				+alarmId+"/"
        				+TimeUtils.getConStringByString(AlarmTime,"yyyy-MM-dd HH:mm:ss")+"/");
        UIUtility.DeleteFolder(mFacePicturePath + alarmId + "/");
    }

    /**
     * Opens the detail screen for a tapped row. Kinds 2 and 3 open it at once. With storage
     * mounted, kind 0 also needs more than 30 MB free and kind 1 opens directly; without storage,
     * a toast is shown.
     */
    private void openPushTabActivity(String msg, int pushType)
    {
    	// Missed-call kinds skip the storage checks; the comment below says they start an
    	// immediate call-back.
    	if(pushType == 2 || pushType == 3){
    		// 未接来电状态下直接开启立刻回拨
    		goPushTabActivity(msg, pushType);
    	}
        // Kind 0 needs room on storage, so it is refused with a "full" toast when checkSDCard
        // returns false.
        if(android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
        {
            switch (pushType)
            {
            case 0:
                if (checkSDCard() == true)
                {
                    goPushTabActivity(msg, pushType);
                }
                else
                {
                    showToast(R.string.common_msg_sdcard_full);
                }
                break;
            case 1:
                goPushTabActivity(msg, pushType);
            default:
                break;
            }
        }
        else
        {
            showToast(R.string.pb_sdcard_not_exist);
        }
    }
    
    /**
     * Starts PushEventsTabActivity with the message and push kind, using the forward slide
     * animation.
     */
    private void goPushTabActivity(String msg, int pushType)
    {
    	// Reuses this activity's own launch intent, so its other extras (such as isPushEvent or
    	// deviceID) go along, with msg and pushType replaced.
    	Intent intent = getIntent();        	
    	intent.putExtra("msg", msg);
    	intent.putExtra("pushType", pushType);
    	intent.setClass(PushMessageActivity.this, PushEventsTabActivity.class);
    	startActivity(intent);
    	overridePendingTransition(R.anim.activity_right, R.anim.activity_left);   	   	
    }
    
    /**
     * Dismisses and clears the progress dialog only while it is showing; a dialog that is no
     * longer showing keeps its reference.
     */
    private void dismissDialog()
    {
        if (mProgressDialog != null)
        {
            if (mProgressDialog.isShowing())
            {
                mProgressDialog.dismiss();  
                mProgressDialog = null;
            }
        }
    }
    
    /**
     * Rebuilds mDeviceList from raw messages. Each row stores the key, the localized type, the
     * device label, the one-based channel, the time, the id, the push kind and the read flag, and
     * the rows are then sorted newest key first. A null or empty input leaves an empty list.
     */
    private void InitData(ArrayList<String> messageList)
    {
        mDeviceList = null;
        mDeviceList = new ArrayList<Map<String, String>>();
        
        // A new empty list is installed before this return, so the adapter then shows no rows.
        if ((messageList == null) || (messageList.size() == 0))
        {
        	return;
        }

        for(int i = 0; i < messageList.size(); i++)
        {
            String msg = messageList.get(i);
            String[] str = msg.split("::");
            String pushType = str[3];
            String deviceName = str[0];
            // Field 2 is zero-based; for example, "0" is shown as channel 1. getView later
            // subtracts 1 again for the face download.
            int channelNum = Integer.parseInt(str[2]) + 1;
            String alarmType = StringUtility.getAlarmStringByType(getApplicationContext(), pushType);
            String AlarmTime = str[4];
            String alarmKey = "0";
            String alarmPushType = "0";
            String isReaded = "0";
            // Key, kind and read flag default to "0" if trailing fields are missing; the exception
            // is caught, so a short message still gets a row.
            try {
				alarmKey = str[7];
				// Missed-call messages get push kind "3" and take their read flag from field 10;
				// all others use fields 6 and 8.
				if(pushType.equals("NoAnswerCall") || pushType.equals("CallNoAnswered")){
					alarmPushType = String.valueOf(3);
					isReaded = str[10];
				}
				else
				{
					alarmPushType = str[6];
					isReaded = str[8];
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
            
            Map<String, String> item = new HashMap<String, String>();
            item.put("alarmKey", alarmKey);
            item.put("alarmType", alarmType);   
            item.put("alarmKeyType", pushType);   
            // Device-level alarms (storage, network, temperature, power) show only the device
            // name. All other alarms add a channel name, or "channel label + number".
            if (str[3].equals("StorageNotExist") || str[3].equals("StorageLowSpace") || str[3].equals("StorageFailure")
            		|| str[3].equals("NetAbort") || str[3].equals("NetArp")
            		|| str[3].equals("TemperatureAlarm") || str[3].equals("PowerFault"))
            {
               item.put("alarmDevice", deviceName);     
            }
            else
            {
                Device device = DeviceManager.instance().getDeviceByID(Integer.valueOf(str[1]));
                if (device != null)
                {
                    // Multi-channel devices use the stored channel name; if ChannelManager has
                    // none, no alarmDevice entry is put.
                    if (device.getChannelCount() > 1)
                    {
                        Channel channelActivity = ChannelManager.instance().getChannelByDIDAndNum(Integer.valueOf(str[1]), Integer.valueOf(Integer.valueOf(str[2])));
                        if (channelActivity != null)
                        {
                            item.put("alarmDevice", deviceName+" - "+channelActivity.getName());
                        }
                    }
                    else
                    {
                        item.put("alarmDevice", deviceName+" - "+getString(R.string.remote_chn_num)+" "+channelNum);
                    }
                    
                }
                else
                {
                    item.put("alarmDevice", deviceName+" - "+getString(R.string.remote_chn_num)+" "+channelNum);
                }
            }
            item.put("channelNum", channelNum+"");
            item.put("deviceId", str[1]);   
            item.put("alarmTime", AlarmTime);                                    
            item.put("alarmMsg", msg);
            item.put("alarmPushType", alarmPushType);
            item.put("alarmId", str[5]);
            item.put("alarmRead", isReaded);
            mDeviceList.add(item);
        }        
        // Newest first, assuming larger alarm keys are newer.
        sort(mDeviceList);      
    }
    
    /**
     * Bubble sort by the alarm key parsed as an int, in descending order. For example, keys 5, 12,
     * 7 end as 12, 7, 5. A non-numeric key throws NumberFormatException.
     */
    private void sort(List<Map<String, String>> list)
    {
        for(int i = 0; i < list.size(); i++){
            for(int k = 0; k < list.size()-i-1; k++){
                // Swaps when the left key is smaller, so after pass i the i+1 smallest keys sit at
                // the end.
                if(Integer.parseInt(list.get(k).get("alarmKey")) < Integer.parseInt(list.get(k+1).get("alarmKey"))){
                    Map<String, String> map = list.get(k);
                    list.set(k, list.get(k+1));
                    list.set(k + 1, map);
                }
            } 
        }  
    }

    /**
     * Renders mDeviceList rows with a ViewHolder. Read rows are grey and unread rows are white,
     * and face detection rows show a thumbnail loaded from disk or downloaded.
     */
    private class myAdapter extends ArrayAdapter<Object> implements DownFacePictureTask.OnDownLoadFacePicListener 
    {
        private int mResource;
        private LayoutInflater mInflater;
        class ViewHolder
        {
            TextView AlarmMsg;
            TextView AlarmName;
            TextView AlarmTime;
            TextView AlarmType;
            ImageView AlarmIcon;
            ImageView AlarmFace;
        }
        
        /**
         * Counts the current mDeviceList rather than the list given to the constructor, because
         * InitData replaces that list on each reload.
         */
        public int getCount()
        {
            return mDeviceList.size();
        }
        
        public myAdapter(Context context, int textViewResourceId, List list){
            super(context, textViewResourceId, list);
            mInflater = LayoutInflater.from(context);
            mResource = textViewResourceId;
        }
        
        public View getView(int position, View convertView,ViewGroup parent){
            final ViewHolder holder;     

            if(convertView == null){    
                holder = new ViewHolder();                
                convertView = mInflater.inflate(mResource, null);  
                holder.AlarmMsg = (TextView)convertView.findViewById(R.id.push_id);
                holder.AlarmName = (TextView)convertView.findViewById(R.id.push_device);
                holder.AlarmTime = (TextView)convertView.findViewById(R.id.push_time);
                holder.AlarmType = (TextView)convertView.findViewById(R.id.push_type_name);
                holder.AlarmIcon = (ImageView)convertView.findViewById(R.id.push_type);
                holder.AlarmFace = (ImageView)convertView.findViewById(R.id.push_img);
                convertView.setTag(holder);     
            }
            else{      
                holder = (ViewHolder)convertView.getTag();   
            }

            // Clears any background left on a recycled row view.
            convertView.setBackgroundResource(0);

             
            String deviceid = ((String)mDeviceList.get(position).get("deviceId")).toString();     
            String channelNum = ((String)mDeviceList.get(position).get("channelNum")).toString();   
            String alarmId = ((String)mDeviceList.get(position).get("alarmId")).toString();
            String devicename = ((String)mDeviceList.get(position).get("alarmDevice")).toString();      
            String time = ((String)mDeviceList.get(position).get("alarmTime")).toString();
            String type = ((String)mDeviceList.get(position).get("alarmType")).toString();
            String alarmKeyType = ((String)mDeviceList.get(position).get("alarmKeyType")).toString();
            
            String isReaded = ((String)mDeviceList.get(position).get("alarmRead")).toString();
            
            // Read rows (flag "1") get the read icon and grey text (127,127,127); any other flag
            // counts as unread.
            if (isReaded.equals("1"))
            {
                holder.AlarmIcon.setImageResource(R.drawable.alarm_body_readedmessage_n);
                holder.AlarmName.setTextColor(Color.rgb(127, 127, 127));
                holder.AlarmTime.setTextColor(Color.rgb(127, 127, 127));
                holder.AlarmType.setTextColor(Color.rgb(127, 127, 127));
            }
            else
            {
                holder.AlarmIcon.setImageResource(R.drawable.push_newmessage_s);
                holder.AlarmName.setTextColor(Color.rgb(255, 255, 255));
                holder.AlarmTime.setTextColor(Color.rgb(255, 255, 255));
                holder.AlarmType.setTextColor(Color.rgb(255, 255, 255));
            }
            
            String alarmMsg = ((String)mDeviceList.get(position).get("alarmMsg")).toString();
        	// Drops the text up to and including the first "-", which for a "yyyy-MM-dd HH:mm:ss"
        	// time leaves "MM-dd HH:mm:ss".
        	String shortTime = time.substring(time.indexOf("-") + 1);
            String pushType = ((String)mDeviceList.get(position).get("alarmPushType")).toString();
            // The hidden hint carries the raw message, and the text carries the push kind; the
            // item click handler reads both back from this child.
            holder.AlarmMsg.setHint(alarmMsg);
            holder.AlarmMsg.setText(pushType);
            holder.AlarmTime.setText(devicename);
            holder.AlarmName.setText(type + "     " + shortTime);
            holder.AlarmType.setVisibility(View.GONE);
            holder.AlarmType.setText(type);
            
            holder.AlarmFace.setVisibility(View.GONE);
            
            // Every row first hides the face view so recycled views do not keep a face from
            // another row; only FaceDetection rows show it again.
            if (alarmKeyType.equals("FaceDetection"))
            {
            	holder.AlarmFace.setVisibility(View.VISIBLE);
            	holder.AlarmFace.setImageResource(R.drawable.eventlist_face);
            	    	
            	String currentPosition = String.valueOf(position);
            	// Tags the image view with its position, presumably so a download can tell whether
            	// the view still belongs to that row.
            	holder.AlarmFace.setTag(currentPosition);
            	
            	SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
				Date date = null;
				try {
					date = sdf.parse(time);
				} catch (ParseException e) {
					e.printStackTrace();
				}

            	Calendar c = Calendar.getInstance() ;           	
            	c.setTime(date);
            	int year = c.get(Calendar.YEAR);
            	int month = c.get(Calendar.MONTH);
            	int day = c.get(Calendar.DATE);
            	int hour = c.get(Calendar.HOUR_OF_DAY);
            	int minute = c.get(Calendar.MINUTE);
            	int second = c.get(Calendar.SECOND);
            	// The file name is the alarm time as 14 digits. Calendar months start at 0, hence
            	// month+1; for example, 9:05:07 gives "090507" in the last six places.
            	String fileName = String.format("%04d%02d%02d%02d%02d%02d", year,month+1,day,hour,minute,second);
            	String faceDir = mFacePicturePath + alarmId + "/";
            	String facePath = faceDir+fileName+".jpg";
            	String faceThumbPath = faceDir+fileName+"thumb.jpg";
            	// A thumbnail on disk is decoded and shown at 64×64; otherwise DownFacePictureTask
            	// fetches it from the device.
            	if (new File(faceThumbPath).exists() == true)
            	{
            		mBitmap = BitmapFactory.decodeFile(faceThumbPath, null);		
                    if (mBitmap != null)
                    {
                        // The scaled copy replaces mBitmap, the field that onDestroy recycles.
                        mBitmap = Bitmap.createScaledBitmap(mBitmap, 64, 64, false);
                        holder.AlarmFace.setImageBitmap(mBitmap);
                    }
            	}
            	else
            	{
            		// Converts the stored one-based channel back to zero-based for the task.
            		int did = Integer.parseInt(deviceid);
            		Device device = DeviceManager.instance().getDeviceByID(did);
            		
                	// The task receives the image view, the device, the channel, the position tag,
                	// the target folder and paths, and the alarm time.
                	DownFacePictureTask task = new DownFacePictureTask(holder.AlarmFace, device, 
                			Integer.parseInt(channelNum)-1, currentPosition, faceDir, facePath, faceThumbPath, time, this);
                	task.execute(new String[0]);
            	}
            	
            }
            return convertView;
        }

		/**
		 * Download completion callback; it does nothing here.
		 */
		@Override
		public void OnDownLoadFacePic(int position, String picUrl,
				String facePicturePath) 
		{
		}
    }
    
    /**
     * Called by CCTVDataCenter for a new push, possibly off the UI thread. It reloads the list on
     * the UI thread, and any exception from the reload is swallowed.
     */
    public void onReceive()
    {
		// Skips the reload while finishing or before InitUI has created the adapter.
		if (isFinishing() || mAdapter == null)
		{
			return;
		}
        this.runOnUiThread(new Runnable()
        {
            public void run()
            {            

                try
                {
                	refreshList();
                }
                catch (Exception e)
                {
                }
            }
        });
    }
    
    
    /**
     * Reloads from PushMessageManager for the current filter. "input" merges AlarmLocal and
     * AlarmIPC, "system" merges seven device-level types, and any other key is queried directly.
     * The result is then filtered to this device, and the rows are rebuilt.
     */
    private void refreshList(){
        /**
    	 * 按报警类型取不同类型的报警信息
    	 */
    	
    	ArrayList<String> curList= new ArrayList<String>();
    	// The composite filters query each type separately and append only non-null, non-empty
    	// results, so the merged order follows the query order until sort runs.
    	if(mCurrentType == "input"){
    		ArrayList<String> list1 = PushMessageManager.instance(PushMessageActivity.this).getMsgByAlarmType("AlarmLocal", ""+mDevice.getId());
    		ArrayList<String> list2 = PushMessageManager.instance(PushMessageActivity.this).getMsgByAlarmType("AlarmIPC", ""+mDevice.getId());
        	if(list1 != null && list1.size()>0){
    			curList.addAll(list1);
        	}
        	if(list2 != null && list2.size()>0){
    			curList.addAll(list2);
        	}
    	}else if(mCurrentType == "system"){
    		// These seven types match the device-level set that InitData labels with the device
    		// name alone.
    		ArrayList<String> list1 = PushMessageManager.instance(PushMessageActivity.this).getMsgByAlarmType("StorageNotExist", ""+mDevice.getId());
        	ArrayList<String> list2 = PushMessageManager.instance(PushMessageActivity.this).getMsgByAlarmType("StorageLowSpace", ""+mDevice.getId());
        	ArrayList<String> list3 = PushMessageManager.instance(PushMessageActivity.this).getMsgByAlarmType("StorageFailure", ""+mDevice.getId());
        	ArrayList<String> list4 = PushMessageManager.instance(PushMessageActivity.this).getMsgByAlarmType("NetAbort", ""+mDevice.getId());
        	ArrayList<String> list5 = PushMessageManager.instance(PushMessageActivity.this).getMsgByAlarmType("NetArp", ""+mDevice.getId());
        	ArrayList<String> list6 = PushMessageManager.instance(PushMessageActivity.this).getMsgByAlarmType("TemperatureAlarm", ""+mDevice.getId());
        	ArrayList<String> list7 = PushMessageManager.instance(PushMessageActivity.this).getMsgByAlarmType("PowerFault", ""+mDevice.getId());
        	if(list1 != null && list1.size()>0){
    			curList.addAll(list1);
        	}
        	if(list2 != null && list2.size()>0){
    			curList.addAll(list2);
        	}
        	if(list3 != null && list3.size()>0){
    			curList.addAll(list3);
        	}
        	if(list4 != null && list4.size()>0){
    			curList.addAll(list4);
        	}
        	if(list5 != null && list5.size()>0){
    			curList.addAll(list5);
        	}
        	if(list6 != null && list6.size()>0){
    			curList.addAll(list6);
        	}
        	if(list7 != null && list7.size()>0){
    			curList.addAll(list7);
        	}
    	}else{
    		// "all" and single-type keys are passed straight through, and the returned list is
    		// used as is.
    		curList = PushMessageManager.instance(PushMessageActivity.this).getMsgByAlarmType(mCurrentType, ""+mDevice.getId());
    	}
    	// Empties the shared list in place, so with no matches the rebuild shows an empty list.
    	if(message != null){
    		message.clear();
    	}else{
    		message = new ArrayList<String>();
    	}
    	
    	// getMessageByType clears message again before filling it.
    	if(curList.size()>0){
    		getMessageByType(curList, mDevice.getId());
    	}
    	//按对应报警类型显示
        InitData(message);
        if (mAdapter != null)
        {
        	mAdapter.notifyDataSetChanged();        	
        }
    }
    
    /**
     * Replaces the contents of message with the entries of parmList whose field 1 equals deviceId,
     * logging each kept entry.
     */
    private void getMessageByType(ArrayList<String> parmList, int deviceId){
    	if(message != null){
    		message.clear();
    	}else{
    		message = new ArrayList<String>();
    	}
    	
    	for(String one : parmList){
    		String[] strings = one.split("::");
    		// Compares as strings, so "7" matches device 7 but "07" would not.
    		if(strings[1].equals(""+deviceId)){
    			message.add(one);
    			Log.e("refresh message", one);
    		}
    	}
    }
}
