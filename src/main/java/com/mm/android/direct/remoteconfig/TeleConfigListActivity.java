/*
 * Builds and drives a device's remote-configuration menu: a two-level tree read from a raw XML
 * resource, trimmed by a capability query, whose leaf rows each fetch one kind of config from the
 * device and open its editor. onCreate resolves the device id, parses the tree and starts
 * QueryAlarmCapsTask; OnQueryAlarmCapsResult then drops entries the device can't support. Clicks
 * on top-level rows expand or collapse them in mParentList, the visible rows, which is filled from
 * mAllList, every parsed entry. Clicks on leaves start an async fetch whose result arrives in one
 * of the callback methods; that method hides the progress dialog and starts the matching editor
 * activity.
 */
package com.mm.android.direct.remoteconfig;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.CFG_ALARMIN_INFO;
import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.CFG_FLASH_LIGHT;
import com.company.NetSDK.CFG_MOTION_INFO;
import com.company.NetSDK.CFG_RECORD_INFO;
import com.company.NetSDK.CFG_SHELTER_INFO;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.ListElement;
import com.mm.android.direct.gdmssphone.baseclass.BaseListActivity;
import com.mm.android.direct.push.PushConfigActivity;
import com.mm.android.direct.remoteconfig.alarmmotion.AlarmMotionActivity;
import com.mm.android.direct.remoteconfig.blinddetect.BlindDetectConfigActivity;
import com.mm.android.direct.remoteconfig.blinddetect.BlindDetectManager;
import com.mm.android.direct.remoteconfig.encode.ChannelConfigActivity;
import com.mm.android.direct.remoteconfig.encode.EncodeManager;
import com.mm.android.direct.remoteconfig.flashlight.FlashlightConfigActivity;
import com.mm.android.direct.remoteconfig.motiondetect.MotionDetectConfigActivity;
import com.mm.android.direct.remoteconfig.motiondetect.MotionDetectManager;
import com.mm.android.direct.remoteconfig.recordplan.RecordPlanConfigActivity;
import com.mm.android.direct.remoteconfig.recordplan.RecordPlanManager;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.alarmmotion.AlarmMotionModule;
import com.mm.buss.blinddetect.GetBlindDetectTask;
import com.mm.buss.commonconfig.ConfigManager;
import com.mm.buss.login.LoginModule;
import com.mm.buss.motiondetect.GetMotionDetectTask;
import com.mm.buss.recordplan.GetRecordPlanTask;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.params.EncodeCapabilities;
import com.mm.params.VideoStandar;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the result listener for several managers and tasks, so each fetch started from a leaf
 * click comes back into one of the callback methods below.
 */
public class TeleConfigListActivity extends BaseListActivity implements EncodeManager.EncodeCallback, AlarmMotionModule.AlarmMotionCallBack, GetMotionDetectTask.OnGetMotionDetectResultListener, GetBlindDetectTask.OnGetBlindDetectResultListener, GetRecordPlanTask.OnGetRecordPlanResultListener, ConfigManager.ConfigCallback, QueryAlarmCapsTask.OnQueryAlarmCapsResultListener
{
    /**
     * Overwritten by initData from the "id" extra after onCreate first reads "deviceId", so the
     * later read is the value checkCaps and every fetch use.
     */
    private int mDeviceId;
    private Device mDevice;
    /**
     * The rows the adapter shows, in display order; top-level entries go in during parsing and
     * children are spliced in or out as rows expand or collapse.
     */
    private List<ListElement> mParentList = new ArrayList<ListElement>();
    /**
     * Every entry parsed from the XML, kept as the source that expansion copies children from.
     */
    private List<ListElement> mAllList = new ArrayList<ListElement>();
    private ListElement mCurrentElement;
    private TreeViewAdapter mAdapter = null;
    
    /**
     * Capability flags; mHasFlash is also passed on to the alarm and motion editors as
     * "flashLightInfo".
     */
    private boolean mHasAlarm = true;
    private boolean mHasFlash = true;
    /**
     * Nothing in this class sets this to true, so a successful capability query always removes the
     * PIR entry.
     */
    private boolean mHasPir = false;
    /**
     * References to the entries that the capability result may remove, located by id in checkCaps.
     */
    private ListElement mPirAlarm = null;
    private ListElement mFlashAlarm = null;
    private ListElement mAlarm = null;
    
    public static final String ACTION_INTENT_DISCONNECT = "disconnect";
    /**
     * Pixels of left padding per tree level, used to indent rows in getView.
     */
    private static final int EXPANDWIDTH = 35;
    
    /**
     * Leaf ids compared against ListElement.getId() in onListItemClick to choose which config to
     * fetch.
     */
    private static final int MOTION_DETECT = 11;
    private static final int BLIND_DETECT = 12;
    private static final int PIR_ALARM = 21;
    private static final int FLASHLIGHT = 22;
    private static final int ALARM = 23;
    private static final int TIME_SECTION = 41;
    private static final int STREAM = 31;
    private static final int PASSWORD = 51;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // getViewElement must run before checkCaps, because the capability callback calls
        // notifyDataSetChanged on the adapter it creates.
        mDeviceId = getIntent().getIntExtra("deviceId", -1);
        setContentView(R.layout.listtree);
        getViewElement();
        initData();
        checkCaps();
    }
    
    @Override
    protected void onResume()
    {
        // The managers are singletons holding one callback each, so registering in every onResume
        // points them back at this activity whenever it returns to the foreground.
        EncodeManager.instance().setCallback(this);
        AlarmMotionModule.instance().setCallback(this);
        ConfigManager.instance().setCallback(this);
        super.onResume();
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
    }
    
    /**
     * Shows a progress dialog, rebuilds mAllList from the XML, remembers the entries that
     * capabilities may remove, then queries the device; OnQueryAlarmCapsResult hides the dialog
     * and trims the list.
     */
    private void checkCaps()
    {
        showProgressDialog(R.string.common_msg_connecting, false);
        mDevice = DeviceManager.instance().getDeviceByID(mDeviceId);
        // With no stored device there is nothing to query, so the dialog is dismissed and the list
        // stays empty.
        if (null == mDevice)
        {
            hindProgressDialog();
            return;
        }
        
        mAllList.clear();
        List<ListElement> tmpList = parseDemosXml();
        mAllList.addAll(tmpList);
        
        mPirAlarm = null;
        mFlashAlarm = null;
        mAlarm = null;
        
        // When an id occurs more than once, the last matching entry wins, since each match
        // overwrites the field.
        for (ListElement element : mAllList)
        {
            if (element.getId() == PIR_ALARM)
            {
                mPirAlarm = element;
            }
            if (element.getId() == FLASHLIGHT)
            {
                mFlashAlarm = element;
            }
            if (element.getId() == PIR_ALARM)
            {
                mPirAlarm = element;
            }
            if (element.getId() == 2)
            {
                mAlarm = element;
            }
        }
        // Runs asynchronously; its result arrives in OnQueryAlarmCapsResult.
        QueryAlarmCapsTask queryTask = new QueryAlarmCapsTask(mDevice, this);
        queryTask.execute();
        
    }
    
    private void clear()
    {
        hindProgressDialog();
    }
    
    /**
     * Dismisses any progress dialog before finishing, and plays the backward slide animation.
     */
    private void exit()
    {
        clear();
        finish();
        overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back goes through exit() so the progress dialog is dismissed and the back animation is
        // used.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onDestroy()
    {
        clear();
        super.onDestroy();
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, final int position, long id)
    {
        super.onListItemClick(l, v, position, id);
        // Ignores a second tap that comes right after the previous one, so one fetch is not
        // started twice.
        if (UIUtility.isFastDoubleClick())
        {
            return;
        }
        // position indexes mParentList because the adapter is built from that list.
        mCurrentElement = mParentList.get(position);
        
        // Leaf rows start a fetch for channel 0 behind a progress dialog; the matching callback
        // later hides it and opens the editor. Ids with no case do nothing.
        if (mCurrentElement.isMhasChild() == false)
        {
            switch (mCurrentElement.getId())
            {
                case TIME_SECTION:
                {
                    showProgressDialog(R.string.common_msg_wait, false);
                    RecordPlanManager.instance().getRecordPlanConfig(mDevice, 0, this);
                    break;
                }
                case FLASHLIGHT:
                {
                    showProgressDialog(R.string.common_msg_wait, false);
                    CFG_FLASH_LIGHT cfgFlashLight = new CFG_FLASH_LIGHT();
                    // The result comes to onGetNewDevConfigResult, which opens the flashlight
                    // editor only when the returned object is a CFG_FLASH_LIGHT.
                    ConfigManager.instance().getNewDevConfigAsync(mDevice, 0, "FlashLight", cfgFlashLight);
                    break;
                }
                case BLIND_DETECT:
                {
                    showProgressDialog(R.string.common_msg_wait, false);
                    BlindDetectManager.instance().getBlindDetectConfig(mDevice, 0, this);
                    break;
                }
                case ALARM:
                {
                    showProgressDialog(R.string.common_msg_wait, false);
                    // The result arrives in onGetAlarmInfoConfig through the callback registered
                    // in onResume.
                    AlarmMotionModule.instance().getAlarmMotionInfoAsync(mDevice, 0);
                    break;
                }
                case PASSWORD:
                {
                    // Push settings are reached through a direct login on a worker thread instead
                    // of a manager callback.
                    getPush();
                    break;
                }
                case STREAM:
                {
                    showProgressDialog(R.string.common_msg_wait, false);
                    // Channel names, encode config and caps come back in onGetEncodeConfigEX,
                    // which opens the channel editor.
                    EncodeManager.instance().getEncodeConfigEx(mDevice, 0);
                    
                    break;
                }
                case MOTION_DETECT:
                {
                    showProgressDialog(R.string.common_msg_wait, false);
                    MotionDetectManager.instance().getMotionDetectConfig(mDevice, 0, this);
                    break;
                }
            }
        }
        else
        {
            // Collapsing removes the run of rows right after this one whose level is deeper,
            // stopping at the first row at the same or a shallower level. For a level-0 parent
            // with two level-1 children, rows position+1 and position+2 are removed and the scan
            // stops at the next level-0 row.
            if (true == mCurrentElement.isExpanded())
            {
                mCurrentElement.setExpanded(false);
                List<ListElement> tempList = new ArrayList<ListElement>();
                
                for (int k = position + 1; k < mParentList.size(); k++)
                {
                    if (mCurrentElement.getLevel() < ((ListElement) mParentList.get(k)).getLevel())
                    {
                        tempList.add((ListElement) mParentList.get(k));
                    }
                    else
                        break;
                }
                mParentList.removeAll(tempList);
                mAdapter.notifyDataSetChanged();
            }
            else
            {
                mCurrentElement.setExpanded(true);
                // Only top-level rows get children inserted; children are level 1 and have no
                // children of their own.
                if (!mCurrentElement.isMhasParent())
                {
                    int Id = (mCurrentElement.getId());
                    // Walks mAllList backwards while inserting each match at position+1, so the
                    // children end up in the order they had in the XML.
                    for (int j = mAllList.size() - 1; j > 0; j--)
                    {
                        if (Id == ((ListElement) mAllList.get(j)).getParent())
                        {
                            ((ListElement) mAllList.get(j)).setExpanded(false);
                            mParentList.add(position + 1, (ListElement) mAllList.get(j));
                        }
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    }
    
    /**
     * Logs in on a background thread, reads the alarm input count and opens the push settings; the
     * login entry is released and the dialog hidden whether or not login worked.
     */
    private void getPush()
    {
        final Device pushedDevice = DeviceManager.instance().getDeviceByID(mDeviceId);
        showProgressDialog(R.string.common_msg_wait, false);
        new Thread()
        {
            @Override
            public void run()
            {
                long loginHandle = loginDevice(mDeviceId, false);
                if (loginHandle != 0)
                {
                    Integer alarmInCount = new Integer(0);
                    // Asks the device for IO control state type 1 with a 5000 ms timeout; if the
                    // query fails the count sent on is 0.
                    boolean ret = INetSDK.QueryIOControlState(loginHandle, 1, null, alarmInCount, 5000);
                    if (!ret)
                    {
                        alarmInCount = Integer.valueOf(0);
                    }
                    gotoPushConfig(loginHandle, alarmInCount, pushedDevice);
                }
                // Releases the login keyed by the device id as a string, pairing with the login
                // made in loginDevice.
                LoginManager.instance().release(String.valueOf(mDeviceId));
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        hindProgressDialog();
                    }
                });
            }
            
        }.start();
    }
    
    /**
     * Returns the handle from LoginModule, where 0 means the login failed; then, unless isRefresh
     * is set, the error text for its errorCode is shown as a toast on the UI thread.
     */
    private long loginDevice(int loginId, final boolean isRefresh)
    {
        Device device = DeviceManager.instance().getDeviceByID(loginId);
        final LoginHandle loginHandle = LoginModule.instance().getLoginHandle(device);
        long loginRet = loginHandle.handle;
        if (loginRet == 0)
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (!isRefresh)
                    {
                        showToast(ErrorHelper.getError(loginHandle.errorCode, TeleConfigListActivity.this));
                    }
                }
            });
        }
        return loginRet;
    }
    
    /**
     * Opens PushConfigActivity for a result with the device's name, id, uid and alarm input count,
     * and a zoom animation.
     */
    private void gotoPushConfig(long loginHandle, int alarmInCount, Device pushedDevice)
    {
        final Intent intent = new Intent();
        intent.putExtra("isDirectVTO", false);
        intent.putExtra("name", pushedDevice.getDeviceName());
        intent.putExtra("deviceId", pushedDevice.getId());
        intent.putExtra("uid", pushedDevice.getUid());
        intent.putExtra("alarmInCount", alarmInCount);
        intent.setClass(TeleConfigListActivity.this, PushConfigActivity.class);
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
    }
    
    /**
     * Reads the "id" extra, replacing the "deviceId" value that onCreate read earlier; -1 when
     * absent.
     */
    private void initData()
    {
        mDeviceId = getIntent().getIntExtra("id", -1);
    }
    
    /**
     * Sets up the title bar back button and title, and binds the tree adapter to the list.
     */
    private void getViewElement()
    {
        ImageView leftImageView = (ImageView)findViewById(R.id.title_left_image);
        leftImageView.setBackgroundResource(R.drawable.title_btn_back);
        leftImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                exit();
            }
        });
        TextView centerTextView = (TextView)findViewById(R.id.title_center);
        centerTextView.setText(R.string.fun_remote_config);
        mAdapter = new TreeViewAdapter(this);
        setListAdapter(mAdapter);
    }
    
    /**
     * Renders mParentList as a flat list, using level-based padding and row styles to look like a
     * tree.
     */
    private class TreeViewAdapter extends BaseAdapter
    {
        class ViewHolder
        {
            ImageView Expandicon;
            ImageView channelIcon;
            ImageView deviceIcon;
            TextView channelName;
            TextView deviceName;
        }
        
        private LayoutInflater mInflater;
        private int mIconCollapse;
        private int mIconExpand;
        
        public TreeViewAdapter(Context context)
        {
            mInflater = LayoutInflater.from(context);
            mIconCollapse = R.drawable.cameralist_rightopen_select;
            mIconExpand = R.drawable.cameralist_downopen_select;
        }
        
        @Override
        public int getCount()
        {
            return (mParentList == null) ? 0 : mParentList.size();
        }
        
        /**
         * Returns the position itself, not the entry; callers read entries from mParentList
         * directly.
         */
        @Override
        public Object getItem(int position)
        {
            return position;
        }
        
        @Override
        public long getItemId(int position)
        {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.changel_item, null);
                holder = new ViewHolder();
                holder.Expandicon = (ImageView)convertView.findViewById(R.id.changel_id);
                holder.deviceIcon = (ImageView)convertView.findViewById(R.id.changel_icon);
                holder.deviceName = (TextView)convertView.findViewById(R.id.changel_item_dname);
                holder.channelName = (TextView)convertView.findViewById(R.id.changel_item_cname);
                holder.channelIcon = (ImageView)convertView.findViewById(R.id.change_item_icon);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
            }
            // Recycled views keep whatever state the last row left, so visibility, icons, text
            // size, typeface and background are reset before the row type is applied.
            convertView.setVisibility(View.VISIBLE);
            int level = mParentList.get(position).getLevel();
            // Indents the expand icon by level * 35 px, so a level-0 row gets 0 and a level-1 row
            // 35 before the leaf branch adjusts it.
            holder.Expandicon.setPadding(level * EXPANDWIDTH, holder.Expandicon.getPaddingTop(), 0, holder.Expandicon.getPaddingBottom());
            ListElement p = (ListElement)mParentList.get(position);
            holder.channelIcon.setVisibility(View.GONE);
            holder.channelName.setTextSize(13);
            holder.channelName.setTypeface(null, Typeface.NORMAL);
            holder.deviceIcon.setVisibility(View.GONE);
            convertView.setBackgroundResource(0);
            
            // A top-level row shows its name large and bold, with an arrow that shows whether it
            // is expanded.
            if (!p.isMhasParent())
            {
                convertView.setBackgroundResource(R.drawable.cameralist_list_bg_selector);
                holder.channelName.setVisibility(View.VISIBLE);
                holder.channelName.setText(p.getName());
                holder.channelName.setTextSize(18);
                holder.channelName.setTypeface(null, Typeface.BOLD);
                holder.deviceName.setVisibility(View.GONE);
                holder.Expandicon.setVisibility(View.VISIBLE);
                holder.Expandicon.setImageResource(p.isExpanded() ? mIconExpand : mIconCollapse);
            }
            else
            {
                // A leaf row shows its name in the device-name field and hides the expand icon,
                // keeping its space; (level - 1) * 35 gives level 1 no padding.
                if (!p.isMhasChild())
                {
                    convertView.setBackgroundResource(R.drawable.cameralist_list_bg_selector);
                    holder.Expandicon.setPadding((level - 1) * EXPANDWIDTH, holder.Expandicon.getPaddingTop(), 0, holder.Expandicon.getPaddingBottom());
                    holder.Expandicon.setVisibility(View.INVISIBLE);
                    holder.deviceIcon.setVisibility(View.GONE);
                    holder.deviceIcon.setImageResource(R.drawable.dss_channel);
                    holder.deviceName.setVisibility(View.VISIBLE);
                    holder.deviceName.setText(p.getName());
                    holder.channelName.setVisibility(View.GONE);
                }
            }
            return convertView;
        }
    }
    
    /**
     * Parses R.raw.tele_config into ListElements with SAX listeners; top-level entries are also
     * added to mParentList so they are visible before any row is expanded.
     */
    private List<ListElement> parseDemosXml()
    {
        final List<ListElement> items = new ArrayList<ListElement>();
        
        RootElement root = new RootElement("items");
        Element item = root.getChild("item");
        // One mutable holder is reused for every item: child-element listeners set fields on it
        // and the item end listener copies it. A field missing from an item therefore keeps the
        // previous item's value.
        final ListElement currentItem = new ListElement(0, 0, "", true, true, 0, "", 0, false, 0, 0, 0);
        
        item.setEndElementListener(new EndElementListener()
        {
            public void end()
            {
                // Copies the holder into a new element, so entries added to the lists don't change
                // when the next item is parsed.
                ListElement entry = new ListElement(currentItem.getId(), currentItem.getNum(), currentItem.getName(), currentItem.isMhasParent(), currentItem.isMhasChild(),
                        currentItem.getParent(), currentItem.getParentName(), currentItem.getLevel(), currentItem.isExpanded(), currentItem.getIsOnline(), currentItem.getIsFavorite(), currentItem.getGroupId());
                if (entry.isMhasChild())
                {
                    mParentList.add(entry);
                }
                items.add(entry);
            }
        });
        item.getChild("id").setEndTextElementListener(new EndTextElementListener()
        {
            public void end(String b)
            {
                currentItem.setId(Integer.parseInt(b));
            }
        });
        
        item.getChild("num").setEndTextElementListener(new EndTextElementListener()
        {
            public void end(String b)
            {
                currentItem.setNum(Integer.parseInt(b));
            }
        });
        item.getChild("parent").setEndTextElementListener(new EndTextElementListener()
        {
            public void end(String b)
            {
                // A parent of -1 marks a top-level group at level 0 that has children; any other
                // value makes a level-1 leaf whose parent is the group with that id.
                if (Integer.parseInt(b) == -1)
                {
                    currentItem.setMhasParent(false);
                    currentItem.setMhasChild(true);
                    currentItem.setLevel(0);
                }
                else
                {
                    currentItem.setMhasParent(true);
                    currentItem.setMhasChild(false);
                    currentItem.setLevel(1);
                }
                currentItem.setParent(Integer.parseInt(b));
            }
        });
        item.getChild("title").setEndTextElementListener(new EndTextElementListener()
        {
            public void end(String b)
            {
                // The title text is a resource name, resolved to an id within this package and
                // then to its string, so the label follows the device locale.
                int id = getResources().getIdentifier(b, null, getPackageName());
                currentItem.setName(getString(id));
            }
        });
        try
        {
            Xml.parse(getResources().openRawResource(R.raw.tele_config), Xml.Encoding.UTF_8, root.getContentHandler());
        }
        catch (Exception e)
        {
            // A parse failure is rethrown unchecked, so a bad resource stops the activity instead
            // of showing an empty menu.
            throw new RuntimeException(e);
        }
        return items;
    }
    
    /**
     * Shows a modal, non-cancelable message from any thread; confirming it also finishes the
     * activity when exit is true.
     */
    private void showMyDialog(final String msg, final boolean exit)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Skips the dialog once the activity is finishing, since showing a dialog then can
                // throw.
                if (isFinishing())
                {
                    return;
                }
                try
                {
                    hindProgressDialog();
                    AlertDialog.Builder builder = new AlertDialog.Builder(TeleConfigListActivity.this);
                    builder.setTitle(R.string.common_msg_title).setMessage(msg)
                            .setCancelable(false).setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            if (exit)
                            {
                                exit();
                            }
                        }
                    }).show();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }
    
    /**
     * 获取编码回调函数
     */
    @Override
    public void onGetEncodeConfig(int ret, CFG_ENCODE_INFO info, EncodeCapabilities encodeCapabilities, VideoStandar videoStandar)
    {
        // Opens the channel editor without channel names; the STREAM click asks for the EX
        // variant, which passes them.
        if (isFinishing())
        {
            hindProgressDialog();
            return;
        }
        if (ret != 0)
        {
            hindProgressDialog();
            showToast(ErrorHelper.getError(ErrorHelper.GET_CONFIG_ERROR, this));
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("deviceId", mDeviceId);
        intent.setClass(TeleConfigListActivity.this, ChannelConfigActivity.class);
        this.startActivity(intent);
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
        hindProgressDialog();
    }
    
    @Override
    public void onGetEncodeConfigEX(int ret, CFG_ENCODE_INFO info, EncodeCapabilities encodeCapabilities, VideoStandar videoStandar, ArrayList<String> videoSourceNames)
    {
        // If the activity is already finishing, only the dialog is dismissed and no editor is
        // opened.
        if (isFinishing())
        {
            hindProgressDialog();
            return;
        }
        if (ret != 0)
        {
            hindProgressDialog();
            this.showToast(ErrorHelper.getError(ErrorHelper.GET_CONFIG_ERROR, this));
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("deviceId", mDeviceId);
        // Passes the device's video source names to the channel editor, alongside the device id.
        intent.putStringArrayListExtra("channelNames", videoSourceNames);
        intent.setClass(TeleConfigListActivity.this, ChannelConfigActivity.class);
        TeleConfigListActivity.this.startActivity(intent);
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
        hindProgressDialog();
    }
    
    @Override
    public void onGetAlarmInfoConfig(int ret, LoginHandle loginHandle, Integer channelCount, Integer alarmOutCount, CFG_ALARMIN_INFO alarmInfo)
    {
        if (isFinishing())
        {
            hindProgressDialog();
            return;
        }
        // The dialog is hidden before branching, so it closes on both the error and success paths.
        hindProgressDialog();
        if (ret != 0)
        {
            showToast(ErrorHelper.getError(ErrorHelper.GET_CONFIG_ERROR, this));
        }
        else
        {
            Intent intent = new Intent();
            intent.putExtra("deviceId", mDeviceId);
            intent.putExtra("dvrType", loginHandle.dvrType);
            // Counts arrive as Integer objects and are unboxed into the extras.
            intent.putExtra("alarmInCount", channelCount.intValue());
            intent.putExtra("alarmOutCount", alarmOutCount.intValue());
            intent.putExtra("alarmMotionInfo", alarmInfo);
            intent.putExtra("flashLightInfo", mHasFlash);
            intent.setClass(TeleConfigListActivity.this, AlarmMotionActivity.class);
            TeleConfigListActivity.this.startActivity(intent);
            overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
        }
    }
    
    @Override
    public void OnGetMotionDetectResult(int ret, LoginHandle loginHandle, int alarmOutMask, CFG_MOTION_INFO motionDetect)
    {
        if (isFinishing())
        {
            hindProgressDialog();
            return;
        }
        // On failure a toast is shown but the editor still opens, with a null config extra.
        if (ret != 0)
        {
            motionDetect = null;
            this.showToast(ErrorHelper.getError(ErrorHelper.GET_CONFIG_ERROR, this));
        }
        Intent intent = new Intent();
        intent.putExtra("deviceId", mDeviceId);
        intent.putExtra("dvrType", loginHandle.dvrType);
        intent.putExtra("flashLightInfo", mHasFlash);
        intent.putExtra("motionDetect", motionDetect);
        intent.putExtra("alarmout_channel", alarmOutMask);
        intent.setClass(TeleConfigListActivity.this, MotionDetectConfigActivity.class);
        TeleConfigListActivity.this.startActivity(intent);
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
        hindProgressDialog();
    }
    
    @Override
    public void OnGetBlindDetectResult(int ret, LoginHandle loginHandle, int alarmOutMask, CFG_SHELTER_INFO blindDetect)
    {
        if (isFinishing())
        {
            hindProgressDialog();
            return;
        }
        if (ret != 0)
        {
            blindDetect = null;
            this.showToast(ErrorHelper.getError(ErrorHelper.GET_CONFIG_ERROR, this));
        }
        Intent intent = new Intent();
        intent.putExtra("deviceId", mDeviceId);
        intent.putExtra("dvrType", loginHandle.dvrType);
        // Sent under the "motionDetect" key, the key the blind-detect editor reads in this code.
        intent.putExtra("motionDetect", blindDetect);
        intent.putExtra("alarmout_channel", alarmOutMask);
        intent.setClass(TeleConfigListActivity.this, BlindDetectConfigActivity.class);
        TeleConfigListActivity.this.startActivity(intent);
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
        hindProgressDialog();
    }
    
    @Override
    public void OnGetRecordPlanResult(int ret, CFG_RECORD_INFO recordPlan)
    {
        // The dialog is hidden first, so it also closes when the activity is finishing.
        hindProgressDialog();
        if (isFinishing())
        {
            return;
        }
        if (ret != 0)
        {
            recordPlan = null;
            this.showToast(ErrorHelper.getError(ErrorHelper.GET_CONFIG_ERROR, this));
        }
        Intent intent = new Intent();
        intent.putExtra("deviceId", mDeviceId);
        intent.putExtra("deviceId", mDeviceId);
        intent.putExtra("recordPlan", recordPlan);
        intent.setClass(TeleConfigListActivity.this, RecordPlanConfigActivity.class);
        TeleConfigListActivity.this.startActivity(intent);
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }
    
    @Override
    public void onGetNewDevConfigResult(int ret, int nChn, Object object)
    {
        hindProgressDialog();
        if (isFinishing())
        {
            return;
        }
        if (ret != 0)
        {
            this.showToast(ErrorHelper.getError(ErrorHelper.GET_CONFIG_ERROR, this));
            return;
        }
        
        // Only a flashlight object opens an editor, the one type this screen requests through
        // getNewDevConfigAsync; other result types are ignored.
        if (object instanceof CFG_FLASH_LIGHT)
        {
            Intent intent = new Intent();
            intent.putExtra("deviceId", mDeviceId);
            intent.putExtra("flashLightInfo", (CFG_FLASH_LIGHT)object);
            intent.setClass(TeleConfigListActivity.this, FlashlightConfigActivity.class);
            TeleConfigListActivity.this.startActivity(intent);
            overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
        }
    }
    
    /**
     * Saving happens in the editor screens, so set-result callbacks are left empty here.
     */
    @Override
    public void OnSetNewDevConfigResult(int ret)
    {
    
    }
    
    @Override
    public void onSetEncodeConfig(int ret)
    {
    
    }
    
    @Override
    public void onSetEncodeConfigEX(int ret)
    {
    
    }
    
    @Override
    public void onSetAlarmInfoConfig(int ret)
    {
    
    }
    
    /**
     * Hides the dialog and, on error, shows the error in a dialog that closes this screen when
     * confirmed. On success it removes the unsupported entries and refreshes the list.
     */
    @Override
    public void OnQueryAlarmCapsResult(int ret, int AlarmCount, boolean bFlash)
    {
        hindProgressDialog();
        if (ret != 0)
        {
            showMyDialog(ErrorHelper.getError(ret, this), true);
        }
        else
        {
            // Any alarm count above zero enables the alarm entry; for example an AlarmCount of 0
            // makes mHasAlarm false, removing that entry from both lists.
            mHasAlarm = AlarmCount > 0 ? true : false;
            mHasFlash = bFlash;
            if (!mHasPir)
            {
                // Removing a null reference leaves the list unchanged, so an entry that was never
                // found is harmless.
                mAllList.remove(mPirAlarm);
            }
            if (!mHasFlash)
            {
                // The flashlight entry is removed only from mAllList, so later expansions skip it;
                // it is a child, so it is not yet in mParentList.
                mAllList.remove(mFlashAlarm);
            }
            if (!mHasAlarm)
            {
                mAllList.remove(mAlarm);
                // This entry is also removed from mParentList, so the row disappears at once if it
                // is already shown there.
                mParentList.remove(mAlarm);
            }
            mAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * These query callbacks carry results this screen does not use, so they are left empty.
     */
    @Override
    public void OnQueryNewSystemInfoResult(int ret, int nChn, Object object)
    {
    
    }

    @Override
    public void OnQueryIOControlResult(int ret, int nChn, Object object) {
        
    }
    
}
