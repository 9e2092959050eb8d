/*
 * Handles incoming alarm push strings as a process-wide singleton, in the parse, trim, save,
 * notify order that BaseDataCenter.handleMessage drives. parsePushMsg matches a message to a
 * stored device, channel and push subscription, and sets the shared fields isVTOCallEvent and
 * pushItem. packageAndsavePushMsg and showNotification then read those fields later in the same
 * call. Each device keeps its history in its own SharedPreferences file, which holds numbered
 * "::"-joined records plus "first" and "last" counters. Once that file is full, checkMsgNum drops
 * the oldest record together with its image folder.
 */
package com.mm.android.direct.c2dm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.utility.StringUtility;
import com.mm.android.direct.utility.UIUtility;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.PushItem;
import com.mm.db.PushManager;
import com.mm.logic.utility.TimeUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CCTVDataCenter extends BaseDataCenter {
    private static CCTVDataCenter cctvDataCenter = null;
    private boolean isVTOCallEvent = false;
    /**
     * Compared against every entry in the preference file, including the "first" and "last"
     * integers, so 52 entries means 50 stored messages.
     */
    private static final int MESSAGECOUNT = 52;
    private static final String PREFERENCE = "pushMessage";
    /**
     * The subscription matched by the latest parsePushMsg call; it is non-null whenever mIsBelong
     * was set true, which is the only case in which the later steps run.
     */
    private PushItem pushItem = null;

    private CCTVDataCenter () {
        
    }
    
    /**
     * synchronized keeps lazy creation to one instance across threads; all messages then share
     * this instance's fields.
     */
    public static synchronized CCTVDataCenter instance() {
        if(null == cctvDataCenter){
            cctvDataCenter = new CCTVDataCenter();
        }
        return cctvDataCenter;
    }

    @Override
    /**
     * if the stored entries reach MESSAGECOUNT, delete the first message.
     */
    protected void checkMsgNum(Context ctx) {
        SharedPreferences pre = ctx.getSharedPreferences(PREFERENCE
                + "_" + msgHolder.mDeviceId, Context.MODE_PRIVATE);
        // "first" is the key of the oldest kept record and "last" the key the next record will
        // use; both default to 0 for a device with no history.
        int first = pre.getInt("first", 0);
        int last = pre.getInt("last", 0);
        SharedPreferences.Editor editor = pre.edit();
        Map<String, ?> data = pre.getAll();
        if(data.size() >= MESSAGECOUNT){
            LogHelper.d("C2DM", "over count", null);
            // Skips gaps by advancing until a stored key is found; if first passes last, the
            // lookup below returns null and nothing is deleted.
            while (!data.containsKey(String.valueOf(first))){
                first++;
                if(first > last){
                    break;
                }
            }
            String firstMsg = (String)data.get(String.valueOf(first));
            if(null != firstMsg){
                // Fields 4 and 5 are the time and the push item id, in the order
                // packageAndsavePushMsg writes them.
                String[] temp = firstMsg.split("::");
                String date = temp[4];
                String ID = temp[5];
                //It will produce a folder that name is pushID.
                String packageName = ctx.getPackageName();
                // substring keeps the leading dot, so a package ending in ".app" gives a folder
                // named ".app" under sdcard.
                String string = packageName.substring(packageName.lastIndexOf("."));
                UIUtility.DeleteFolder("sdcard/" + string + "/pushImage/"
                        + ctx.getSharedPreferences("demoDevice", 0).getString("pushId", null)
                        + "/" + ID+ "/" + TimeUtils.getConStringByString(date, "yyyy-MM-dd HH:mm:ss") + "/");
                editor.remove(String.valueOf(first));
                // Only one record is dropped per message, so the file stays at the limit rather
                // than shrinking.
                first++;
                editor.putInt("first", first);
                editor.commit();
            }else {
                
                LogHelper.d("C2DM", "delete push msg error", null);
            }
        }
        
    }

    @Override
    protected String packageAndsavePushMsg(Context ctx) {
        // device name , device id ,channel num,aliarm type,time  
        SharedPreferences pre = ctx.getSharedPreferences(PREFERENCE
                + "_" + msgHolder.mDeviceId, Context.MODE_PRIVATE);
        // "last" doubles as the key for the new record; for a new device it is 0.
        int num = pre.getInt("last", 0);
        SharedPreferences.Editor editor = pre.edit();
        String last = null;
        // Call records insert the target and call id before the trailing "0", giving 11 fields
        // instead of 9.
        if (isVTOCallEvent) {
            last = msgHolder.mStrDevName + "::" + msgHolder.mDeviceId + "::"
                    + msgHolder.mStrChnNum + "::" + msgHolder.mStrAlarmType
                    + "::" + msgHolder.mStrDateTime  + "::" +pushItem.getId()
                    + "::" +pushItem.getPushType() + "::" + num 
                    + "::" + msgHolder.mTarget + "::" + msgHolder.mCallID + "::" + "0";
        } else {
            last = msgHolder.mStrDevName + "::" + msgHolder.mDeviceId + "::"
                    + msgHolder.mStrChnNum + "::" + msgHolder.mStrAlarmType
                    + "::" + msgHolder.mStrDateTime  + "::" + pushItem.getId()
                    + "::" +pushItem.getPushType()  + "::" + num + "::" + "0";
        }
        LogHelper.d("C2DM", "deal message : " + last, null);
        editor.putString(String.valueOf(num), last);
        num++;
        // After the very first record is written num becomes 1, so "first" is set to 0 to point at
        // that record.
        if(num == 1){
            editor.putInt("first", 0);
        }
        editor.putInt("last", num);
        editor.commit();
        // The returned record becomes the "msg" extra of the notification intent.
        return last;
    }

    @Override
    protected void showNotification(Context ctx, String tickText) {
        // display notification detail in notificationBar
        String alirmStr = StringUtility.getAlarmStringByType(ctx, this.msgHolder.mStrAlarmType);
        String title = "";
        String contextText = "";
        
        contextText = msgHolder.mStrDevName;
        contextText = StringUtility.getAlarmStringByType(ctx, msgHolder.mStrAlarmType)
                + "    " + msgHolder.mStrDateTime;
        if(null != msgHolder){
            Device dev = DeviceManager.instance().getDeviceByID(msgHolder.mDeviceId);
            if(null != dev && !msgHolder.mStrAlarmType.isEmpty()){
                // For these device-wide alarm types the title is just the device name. For other
                // types a multi-channel device gets "device - channel", while a single-channel
                // device, an unknown channel, an unknown device or an empty alarm type leaves the
                // title empty.
                if (msgHolder.mStrAlarmType.equals("StorageNotExist")
                        || msgHolder.mStrAlarmType.equals("StorageLowSpace")
                        || msgHolder.mStrAlarmType.equals("StorageFailure")
                        || msgHolder.mStrAlarmType.equals("NetAbort")
                        || msgHolder.mStrAlarmType.equals("NetArp")
                        || msgHolder.mStrAlarmType.equals("TemperatureAlarm")
                        || msgHolder.mStrAlarmType.equals("PowerFault")) {
                    title = msgHolder.mStrDevName;
                } else {
                    int chnCount = dev.getChannelCount();
                    if(chnCount > 1){
                        Channel chn = ChannelManager.instance()
                                .getChannelByDIDAndNum(msgHolder.mDeviceId, 
                                Integer.valueOf(msgHolder.mStrChnNum));
                        if(null != chn){
                            alirmStr = StringUtility.getAlarmStringByType(ctx, msgHolder.mStrAlarmType);
                            title = msgHolder.mStrDevName + " - " +chn.getName();
                        }else{
                            title = "";
                        }
                    }
                }
            }
        }
        // The title line and the alarm-and-time line are joined by a newline and used as both the
        // ticker and the content title.
        String notifyText = title + "\n" + contextText;
        Notification notification = null;
        NotificationManager notificationManager = (NotificationManager) ctx
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder notificationBuilder = new Notification.Builder(ctx);
        
        notificationBuilder.setTicker(notifyText);
        notificationBuilder.setDefaults(Notification.DEFAULT_SOUND);
        // The pattern alternates off and on durations in milliseconds: wait 100, vibrate 250, wait
        // 100, vibrate 500.
        notificationBuilder.setVibrate(new long[]{100,250,100,500});
        
        notificationBuilder.setSmallIcon(R.drawable.small_base_icon);

        Intent intent = new Intent();
        intent.putExtra("type", true);
        intent.putExtra("msg", tickText);
        intent.putExtra("pushType",pushItem.getPushType());
        intent.putExtra("source", 7);
        if (isVTOCallEvent) {
            intent.putExtra("NoAnswerCall", true);
        }
        // NEW_TASK is required to start an activity from a non-activity context; CLEAR_TOP reuses
        // an existing MainActivity instead of stacking another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(ctx, MainActivity.class);

        // Persist the notification ID so each notification gets a unique one
        SharedPreferences sp = ctx.getSharedPreferences("dss_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        // The counter also serves as the PendingIntent request code, so FLAG_UPDATE_CURRENT does
        // not overwrite the extras of earlier notifications' intents.
        int id = sp.getInt("notifyID", 0) + 1;
        ed.putInt("notifyID", id);
        ed.commit(); 
              
        notification = notificationBuilder
        .setContentIntent(PendingIntent.getActivity(ctx, id, intent, PendingIntent.FLAG_UPDATE_CURRENT))
        .setContentTitle(notifyText)
        .setContentText(msgHolder.mStrDateTime)
        .setAutoCancel(true).build();

        // API 26 and later require a channel; creating one with an existing id does not duplicate
        // it. The notification is rebuilt here so it carries the channel id.
        if(Build.VERSION.SDK_INT  > 25){
            NotificationChannel mChannel = new NotificationChannel(
            "Alarm", "Alarm", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(mChannel);
            notification = notificationBuilder.setChannelId("Alarm").build();
        }
        notificationManager.notify(id, notification);
        // The listener set through setReciveListener is told only after the notification is
        // posted.
        if (mListener != null) {
            mListener.onReceive();
        }
    }

    @Override
    protected PushMsgHolder parsePushMsg(String msg) {
        // Reset at the start so the call flag from an earlier message does not carry into this
        // one.
        isVTOCallEvent = false;
        PushMsgHolder holder = new PushMsgHolder();
        // The body and an optional JSON part are separated by "::||", with the pipes escaped for
        // the regex; "a::b::1::NoAnswerCall::t::x::||{...}" splits into two parts.
        String msgs[] = msg.split("::\\|\\|");
        String body[] = null;
        // Fields 0 to 4 must exist; a shorter body throws ArrayIndexOutOfBoundsException.
        body = msgs[0].split("::");
        holder.mStrDevName = body[0];    // device name
        holder.mStrUID = body[1];        // device uid
        holder.mStrChnNum = body[2];     // Channel num
        holder.mStrAlarmType = body[3];  // AlarmType
        holder.mStrDateTime = body[4];  // DateTime
        Device dev = DeviceManager.instance().getDeviceByUID(holder.mStrUID);
        // Only devices of type 0 are accepted; an unknown UID or any other type marks the message
        // as not belonging, and handleMessage stops there.
        if(null != dev && dev.getType() == 0){  
            holder.mIsBelong = true;
            holder.mDeviceId = dev.getId();
            holder.mStrDevName = dev.getDeviceName();
            int chnCount = dev.getChannelCount()-1;
            int currentChn = Integer.valueOf(holder.mStrChnNum);
            // Clamps the channel to the highest index: on a 4-channel device chnCount is 3, so
            // channel "6" becomes "3". A non-numeric channel throws at the valueOf above.
            if(chnCount < currentChn){
                holder.mStrChnNum = String.valueOf(chnCount);
            }
            if (msgs.length == 2) {
                JSONObject jsonMessage;
                try {
                    // A JSON part without "EventDetail", or a call event without "CallId", throws
                    // JSONException, and the message is then dropped.
                    jsonMessage = new JSONObject(msgs[1])
                            .getJSONObject("EventDetail");
                    if (jsonMessage != null) {
                        if (holder.mStrAlarmType.equals("NoAnswerCall")) {
                            isVTOCallEvent = true;
                            holder.mTarget = body[5];
                            holder.mCallID = jsonMessage.getString("CallId");
                        } else if (holder.mStrAlarmType.equals("CallNoAnswered")) {
                            isVTOCallEvent = true;
                            holder.mTarget = "NULL";
                            holder.mCallID = jsonMessage.getString("CallId");
                        } else if (holder.mStrAlarmType.equals("ProfileAlarmTransmit")) {
                            holder.mSenseMethod = jsonMessage.getString("SenseMethod");
                        }
                    }
                } catch (JSONException e) {
                    holder.mIsBelong = false;
                    e.printStackTrace();
                }
            } else {
                // message without JSON event detail
                if (holder.mStrAlarmType.equals("NoAnswerCall")) {
                    isVTOCallEvent = true;
                    holder.mTarget = body[5];
                    holder.mCallID = body[6];
                } else if (holder.mStrAlarmType.equals("CallNoAnswered")) {
                    isVTOCallEvent = true;
                    holder.mTarget = "NULL";
                    holder.mCallID = body[5];
                }
            }
            // Looks up the channel with the possibly clamped number.
            Channel chn = ChannelManager.instance().getChannelByDIDAndNum(holder.mDeviceId, Integer.valueOf(holder.mStrChnNum));
            // Without a channel record or a push subscription for this channel and alarm type the
            // message is dropped.
            pushItem = null == chn ? null : PushManager.instance().getPushItemByChannelIDAndType(chn.getId(), holder.mStrAlarmType);
            if(null == pushItem){
                holder.mIsBelong = false;
            }
        }else{
            holder.mIsBelong = false;
        }
        return holder;
    }

}
