/*
 * Keeps door push messages in the private SharedPreferences file "door_pushMessages" and converts
 * them into DoorMessageBean objects. Each value is one string of fields joined by "::": index 1 is
 * the message, 2 the event type, 3 the device id, 4 the call id, 5 the target, 6 the date time and
 * 7 the read flag (0 means unread). getDoorMessageBean also takes index 0 as the message key. The
 * entries "first" and "last" are not messages and are skipped by getMassages, clearAllMessage and
 * deleteMsgsByDeviceId. Device names are looked up through DeviceManager each time a bean is
 * built.
 */
package com.mm.android.direct.door.eventmassage;

import android.content.Context;
import android.content.SharedPreferences;

import com.mm.db.DeviceManager;
import com.mm.db.DoorDevice;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DoorMessageManager {

    /**
     * A single shared instance, created on the first instance() call.
     */
    private static DoorMessageManager mManager;

    private DoorMessageManager() {

    }

    public static DoorMessageManager instance() {

        if (null == mManager) {
            mManager = new DoorMessageManager();
        }

        return mManager;
    }

    /**
     * Builds a new list on every call from all stored message entries, using each preference key
     * as the bean's key, and returns it sorted by key in descending numeric order.
     */
    public List<DoorMessageBean> getMassages(Context context) {

        List<DoorMessageBean> allMessages = new ArrayList<DoorMessageBean>();

        SharedPreferences sharedPreferences = context.getSharedPreferences("door_pushMessages", Context.MODE_PRIVATE);

        Map<String, ?> maps = sharedPreferences.getAll();

        for (Map.Entry<String, ?> item : maps.entrySet()) {

            if (item.getKey().equals("first") || item.getKey().equals("last")) {

                continue;
            }

            // Each value is cast to String and split on "::"; the field at index 0 is ignored here
            // because the preference key already serves as the message key.
            String[] strings = ((String) (item.getValue())).split("::");

            String message = strings[1];
            String eventType = strings[2];
            int deviceId = Integer.valueOf(strings[3]);
            String callID = strings[4];
            String target = strings[5];
            String dateTime = strings[6];
            boolean isRead = Integer.valueOf(strings[7]) != 0;

            DoorDevice doorDevice = (DoorDevice) DeviceManager.instance().getDeviceByID(deviceId);
            // A device id that DeviceManager cannot find leaves the name empty instead of failing.
            String deviceName = "";
            if (doorDevice != null) {
                deviceName = doorDevice.getDeviceName();
            }

            DoorMessageBean bean = new DoorMessageBean();

            bean.mMessageKey = item.getKey();
            bean.mMessage = message;
            bean.mEventType = eventType;
            bean.mDeviceId = deviceId;
            bean.mCallID = callID;
            bean.mTarget = target;
            bean.mDateTime = dateTime;
            bean.mIsRead = isRead;
            bean.mDeviceName = deviceName;

            allMessages.add(bean);
        }

        sort(allMessages);

        return allMessages;
    }

    /**
     * Bubble sort, descending by the numeric value of mMessageKey. For example, keys "3", "10",
     * "7" end up as "10", "7", "3". Comparing as integers puts "10" ahead of "7", where a string
     * comparison would not.
     */
    private void sort(List<DoorMessageBean> allMessages) {

        for (int i = 0; i < allMessages.size(); i++) {

            for (int j = 0; j < allMessages.size() - i - 1; j++) {

                if (Integer.parseInt(allMessages.get(j).mMessageKey) < Integer.parseInt(allMessages.get(j + 1).mMessageKey)) {
                    DoorMessageBean temp = allMessages.get(j);
                    allMessages.set(j, allMessages.get(j + 1));
                    allMessages.set(j + 1, temp);
                }
            }
        }
    }

    /**
     * Removes every message key but keeps "first" and "last", applying all removals in one commit.
     */
    public void clearAllMessage(Context context) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("door_pushMessages", Context.MODE_PRIVATE);

        Map<String, ?> maps = sharedPreferences.getAll();

        Iterator<?> iterator = maps.entrySet().iterator();

        SharedPreferences.Editor editor = sharedPreferences.edit();

        while (iterator.hasNext()) {
            Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iterator.next();

            if (((String) entry.getKey()).equals("first") || ((String) entry.getKey()).equals("last")) {

                continue;
            }

            editor.remove((String) entry.getKey());
        }

        editor.commit();
    }

    /**
     * Removes a single entry by key; a key that is not stored leaves the file unchanged.
     */
    public void deleteMessageByKey(Context context, String key) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("door_pushMessages", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.remove(key);

        editor.commit();
    }

    /**
     * Removes, in one commit, every message whose field at index 3 parses to deviceId; "first" and
     * "last" are skipped before parsing.
     */
    public synchronized void deleteMsgsByDeviceId(Context context, int deviceId) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("door_pushMessages", Context.MODE_PRIVATE);

        Map<String, ?> maps = sharedPreferences.getAll();

        Iterator<?> iterator = maps.entrySet().iterator();

        SharedPreferences.Editor editor = sharedPreferences.edit();

        while (iterator.hasNext()) {
            Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iterator.next();
            
            if (((String) entry.getKey()).equals("first") || ((String) entry.getKey()).equals("last")) {

                continue;
            }

            String[] strings = ((String) (entry.getValue())).split("::");
            if((Integer.parseInt(strings[3])) == deviceId){
 
                editor.remove((String) entry.getKey());
            }
        }

        editor.commit();
    }

    /**
     * Sets the read flag by replacing the text after the last "::" with "1" and committing only
     * that key. If no entry has the key, nothing is written.
     */
    public void readMessageByKey(Context context, String key) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("door_pushMessages", Context.MODE_PRIVATE);

        Map<String, ?> maps = sharedPreferences.getAll();

        Iterator<?> iterator = maps.entrySet().iterator();

        SharedPreferences.Editor editor = sharedPreferences.edit();

        while (iterator.hasNext()) {
            Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iterator.next();

            if (((String) entry.getKey()).equals(key)) {
                String value = (String) entry.getValue();
                // For example, "…::0" is cut to "…" and becomes "…::1"; this assumes the read flag
                // is the final field.
                value = value.substring(0, value.lastIndexOf("::"));
                value += "::1";

                editor.putString(key, value);
                editor.commit();
                break;
            }
        }
    }

    /**
     * Parses a complete value string whose field at index 0 is the message key, unlike
     * getMassages, which takes the key from the preference entry; the remaining fields are read at
     * the same indexes.
     */
    public DoorMessageBean getDoorMessageBean(String value) {

        String[] strings = value.split("::");

        String messageKey = strings[0];
        String message = strings[1];
        String eventType = strings[2];
        int deviceId = Integer.valueOf(strings[3]);
        String callID = strings[4];
        String target = strings[5];
        String dateTime = strings[6];
        boolean isRead = Integer.valueOf(strings[7]) != 0;

        DoorDevice doorDevice = (DoorDevice) DeviceManager.instance().getDeviceByID(deviceId);
        String deviceName = "";
        if (doorDevice != null) {
            deviceName = doorDevice.getDeviceName();
        }

        DoorMessageBean bean = new DoorMessageBean();

        bean.mMessageKey = messageKey;
        bean.mMessage = message;
        bean.mEventType = eventType;
        bean.mDeviceId = deviceId;
        bean.mCallID = callID;
        bean.mTarget = target;
        bean.mDateTime = dateTime;
        bean.mIsRead = isRead;
        bean.mDeviceName = deviceName;

        return bean;
    }
}
