/*
 * Stores and reads device records in the devices table, keeping the separate door-detail, channel
 * and alarm-channel tables in step with it. Each database method locks the DBHelper singleton, so
 * these calls run one at a time with other code that locks the same object. A device whose type is
 * 1 is handled as a DoorDevice and has an extra detail row keyed by device id; that row is read
 * back when such a device is loaded, written after it is inserted or updated, and deleted with it.
 * Cloud devices are inserted together with one channel and an alarm channel set.
 */
package com.mm.db;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class DeviceManager {


    /**
     * Lazily created single instance; it is created only inside the synchronized instance(), so
     * concurrent first calls still share one object.
     */
    private static DeviceManager deviceManager;

    public synchronized static DeviceManager instance() {
        if (deviceManager == null) {
            deviceManager = new DeviceManager();
        }
        return deviceManager;
    }

    /**
     * 根据type获取所有的设备
     */
    public List<Device> getAllDevice(int type) {
        // Locking the DBHelper instance serializes this read with every other method here; nested
        // calls into the other managers run on the same thread, so the monitor is simply
        // re-entered.
        synchronized (DBHelper.instance()) {
            List<Device> list = new ArrayList<Device>();
            Cursor cursor = null;
            try {
                cursor = DBHelper.instance().getDatabase()
                        .rawQuery("SELECT * FROM devices where type =?", new String[] {String.valueOf(type)});
                while (cursor.moveToNext()) {
                    Device device = null;
                    // The requested type decides the class for every row, since all rows share it:
                    // type 1 rows become DoorDevice with sound-only and subscribe flags copied
                    // from the detail row, and a missing detail leaves those fields at their
                    // defaults.
                    if (type == 1) {
                        device = new DoorDevice();
                        DoorDetail detail = DoorDetailManager.instance()
                                .getDetailByDeviceId(cursor.getInt(cursor.getColumnIndex("id")));
                        if (detail != null) {
                            ((DoorDevice) device).setSoundOnly(detail.getSoundonly());
                            ((DoorDevice) device).setSubscribe(detail.getSubscribe());
                        }
                    } else {
                        device = new Device();
                    }
                    device.setType(type);
                    device.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    device.setIp(cursor.getString(cursor.getColumnIndex("ip")));
                    device.setPort(cursor.getString(cursor.getColumnIndex("port")));
                    device.setUserName(cursor.getString(cursor.getColumnIndex("username")));
                    device.setPassWord(cursor.getString(cursor.getColumnIndex("password")));
                    device.setDeviceName(cursor.getString(cursor.getColumnIndex("devicename")));
                    device.setChannelCount(cursor.getInt(cursor.getColumnIndex("channelcount")));
                    device.setPreviewType(cursor.getInt(cursor.getColumnIndex("previewType")));
                    device.setTlsType(cursor.getInt(cursor.getColumnIndex("tlsType")));
                    device.setPlaybackType(cursor.getInt(cursor.getColumnIndex("playbackType")));
                    device.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                    device.setDeviceType(cursor.getInt(cursor.getColumnIndex("devicetype")));
                    // Any nonzero value counts as true here, whereas the single-device readers
                    // below test == 1, so a stored 2 reads as true here but false there.
                    device.setSupportPreview(cursor.getInt(cursor.getColumnIndex("isSupportPreview")) == 0 ? false : true);
                    list.add(device);
                }
            } catch (Exception e) {
                // On failure the rows already read stay in the list, so callers may get a partial
                // list rather than an exception.
                e.printStackTrace();
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
            return list;
        }
    }

    // 增加设备
    public boolean addDevice(Device device) {
        synchronized (DBHelper.instance()) {
            // The id and hasVTO columns are not written, so a new row takes its id from the table
            // and whatever default hasVTO has; the thirteen names line up one-to-one with the
            // thirteen bound values below.
            String sql = String.format(Locale.US,
                    "INSERT INTO devices(%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    "type", "ip", "port", "username", "password", "devicename", "channelcount", "uid", "devicetype",
                    "isSupportPreview", "previewType", "playbackType", "tlsType");
            DBHelper.instance().getDatabase().execSQL(sql,
                    new Object[] {device.getType(), device.getIp(), device.getPort(), device.getUserName(),
                            device.getPassWord(), device.getDeviceName(), device.getChannelCount(), device.getUid(),
                            device.getDeviceType(), device.isSupportPreview() ? 1 : 0, device.getPreviewType(),
                            device.getPlaybackType(), device.getTlsType()});

            // For type 1 the device must actually be a DoorDevice, or the cast throws
            // ClassCastException after the devices row has already been inserted.
            if (device.getType() == 1) {
                // The value DBHelper reports for the devices sequence, read after the INSERT, is
                // taken as the new device's id and becomes the detail row's key.
                int id = DBHelper.instance().getSequence("devices");
                DoorDetail detail = new DoorDetail(id, ((DoorDevice) device).getSubscribe(),
                        ((DoorDevice) device).getSoundOnly());
                DoorDetailManager.instance().addDetail(detail);
            }
            // Always true; failures surface as exceptions from execSQL instead of a false result.
            return true;
        }
    }

    public boolean delDeviceById(int id) {
        synchronized (DBHelper.instance()) {
            String sql =
                    String.format(Locale.US, "DELETE FROM %s where %s=?", "devices", "id");
            // The device row goes first, then its channels by did and its door detail; the last
            // two run whatever the type, so a device without children just deletes nothing there.
            DBHelper.instance().getDatabase().execSQL(sql, new String[] {String.valueOf(id)});
            ChannelManager.instance().deleteChannelsByDid(id);
            DoorDetailManager.instance().delDetailByDeviceId(id);
            return true;
        }
    }

    /**
     * 更新设备的通道数
     */
    public void updateChnCountById(int id, int count) {
        synchronized (DBHelper.instance()) {
            String sql = String.format(Locale.US, "UPDATE %s SET %s = ? WHERE %s = ?", "devices",
                    "channelcount", "id");
            // Both values are bound as text; the count is passed first because its placeholder
            // comes before the id in the statement.
            DBHelper.instance().getDatabase().execSQL(sql, new String[] {String.valueOf(count), String.valueOf(id)});
        }
    }

    // 更新设备信息
    public boolean updateDevice(Device device) {
        synchronized (DBHelper.instance()) {
            // Neither type nor uid is among the updated columns, so a device keeps those two from
            // insertion; the row is matched by device.getId().
            String sql = String.format(Locale.US,
                    "UPDATE devices SET %s=?, %s=?, %s=?, %s=?, %s=?, %s=? ,%s=? , %s=?, %s=?, %s=? , %s=? where %s=?",
                    "ip", "port", "username", "password", "devicename", "channelcount", "devicetype",
                    "isSupportPreview", "previewType", "playbackType", "tlsType", "id");
            DBHelper.instance().getDatabase().execSQL(sql,
                    new Object[] {device.getIp(), device.getPort(), device.getUserName(), device.getPassWord(),
                            device.getDeviceName(), device.getChannelCount(), device.getDeviceType(),
                            device.isSupportPreview() ? 1 : 0, device.getPreviewType(), device.getPlaybackType(),
                            device.getTlsType(), device.getId()});

            // As in addDevice, type 1 requires a DoorDevice instance; the detail row is updated
            // under the same id as the device.
            if (device.getType() == 1) {
                DoorDetail detail = new DoorDetail(((DoorDevice) device).getId(),
                        ((DoorDevice) device).getSubscribe(), ((DoorDevice) device).getSoundOnly());
                DoorDetailManager.instance().updateDetail(detail);
            }
            return true;
        }
    }

    /**
     * Writes a new devicetype only when it differs from type, loading the full row and saving all
     * columns back; for example type 2 with deviceType 5 sets devicetype to 5, while equal values
     * or an unknown id return true without writing.
     */
    public boolean upDateDeviceType(int type, int deviceType, int id) {
        if (type == deviceType)
            return true;
        Device device = getDeviceByID(id);
        if (device != null) {
            device.setDeviceType(deviceType);
            return updateDevice(device);
        } else {
            return true;
        }
    }

    public boolean updateDeviceAboutVTO(int hasVTO, int id) {
        synchronized (DBHelper.instance()) {
            // hasVTO is written only here; addDevice and updateDevice leave that column alone.
            String sql = "UPDATE devices SET hasVTO=? where id=?";
            DBHelper.instance().getDatabase().execSQL(sql, new Object[] {hasVTO, id});
            return true;
        }
    }

    /**
     * 用 channelid 查询 device，先用channelid在channels查到deviceid,
     * 再用deviceid在devices查出所在的设备
     */
    public Device getDeviceByChannelID(int channelId) {
        synchronized (DBHelper.instance()) {
            Device device = null;
            Cursor cursor = null;
            try {
                // The subquery resolves the channel's did first; if the channel or its device does
                // not exist the cursor is empty and null is returned.
                cursor = DBHelper.instance().getDatabase()
                        .rawQuery("SELECT * FROM devices WHERE id = (SELECT did FROM channels WHERE id = ?)",
                                new String[] {String.valueOf(channelId)});
                if (cursor.moveToNext()) {
                    // Always a plain Device: type is not set and no door detail is loaded, even
                    // for a type 1 row.
                    device = new Device();
                    device.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    device.setIp(cursor.getString(cursor.getColumnIndex("ip")));
                    device.setPort(cursor.getString(cursor.getColumnIndex("port")));
                    device.setUserName(cursor.getString(cursor.getColumnIndex("username")));
                    device.setPassWord(cursor.getString(cursor.getColumnIndex("password")));
                    device.setDeviceName(cursor.getString(cursor.getColumnIndex("devicename")));
                    device.setChannelCount(cursor.getInt(cursor.getColumnIndex("channelcount")));
                    device.setPreviewType(cursor.getInt(cursor.getColumnIndex("previewType")));
                    device.setTlsType(cursor.getInt(cursor.getColumnIndex("tlsType")));
                    device.setPlaybackType(cursor.getInt(cursor.getColumnIndex("playbackType")));
                    device.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                    device.setDeviceType(cursor.getInt(cursor.getColumnIndex("devicetype")));
                    device.setSupportPreview(cursor.getInt(cursor.getColumnIndex("isSupportPreview")) == 1);
                    device.setHasVTO(cursor.getInt(cursor.getColumnIndex("hasVTO")) == 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
            return device;
        }
    }

    public Device getDeviceByID(int id) {
        synchronized (DBHelper.instance()) {
            Device device = null;
            Cursor cursor = null;
            try {
                cursor = DBHelper.instance().getDatabase()
                        .rawQuery("SELECT * FROM devices where id = ?", new String[] {String.valueOf(id)});
                // A loop rather than a single check, so if several rows matched the last one would
                // be returned; no match leaves null.
                while (cursor.moveToNext()) {
                    int type = cursor.getInt(cursor.getColumnIndex("type"));
                    // Unlike getAllDevice, the class is chosen from each row's own stored type, so
                    // callers need not know it in advance.
                    if (type != 1) {
                        device = new Device();
                    } else {
                        device = new DoorDevice();

                        DoorDetail detail = DoorDetailManager.instance()
                                .getDetailByDeviceId(cursor.getInt(cursor.getColumnIndex("id")));
                        if (detail != null) {
                            ((DoorDevice) device).setSoundOnly(detail.getSoundonly());
                            ((DoorDevice) device).setSubscribe(detail.getSubscribe());
                        }

                    }
                    device.setType(type);
                    device.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    device.setIp(cursor.getString(cursor.getColumnIndex("ip")));
                    device.setPort(cursor.getString(cursor.getColumnIndex("port")));
                    device.setUserName(cursor.getString(cursor.getColumnIndex("username")));
                    device.setPassWord(cursor.getString(cursor.getColumnIndex("password")));
                    device.setDeviceName(cursor.getString(cursor.getColumnIndex("devicename")));
                    device.setChannelCount(cursor.getInt(cursor.getColumnIndex("channelcount")));
                    device.setPreviewType(cursor.getInt(cursor.getColumnIndex("previewType")));
                    device.setTlsType(cursor.getInt(cursor.getColumnIndex("tlsType")));
                    device.setPlaybackType(cursor.getInt(cursor.getColumnIndex("playbackType")));
                    device.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                    device.setDeviceType(cursor.getInt(cursor.getColumnIndex("devicetype")));
                    device.setSupportPreview(cursor.getInt(cursor.getColumnIndex("isSupportPreview")) == 1);
                    device.setHasVTO(cursor.getInt(cursor.getColumnIndex("hasVTO")) == 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
            return device;
        }
    }

    public Device getDeviceByUID(String uid) {
        synchronized (DBHelper.instance()) {
            Device device = null;
            Cursor cursor = null;
            try {
                cursor = DBHelper.instance().getDatabase()
                        .rawQuery("SELECT * FROM devices where uid = ?", new String[] {String.valueOf(uid)});
                // Same row mapping as getDeviceByID; the last matching row wins if uids repeat.
                while (cursor.moveToNext()) {
                    int type = cursor.getInt(cursor.getColumnIndex("type"));
                    if (type != 1) {
                        device = new Device();
                    } else {
                        device = new DoorDevice();
                        DoorDetail detail = DoorDetailManager.instance()
                                .getDetailByDeviceId(cursor.getInt(cursor.getColumnIndex("id")));
                        if (detail != null) {
                            ((DoorDevice) device).setSoundOnly(detail.getSoundonly());
                            ((DoorDevice) device).setSubscribe(detail.getSubscribe());
                        }
                    }
                    device.setType(type);
                    device.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    device.setIp(cursor.getString(cursor.getColumnIndex("ip")));
                    device.setPort(cursor.getString(cursor.getColumnIndex("port")));
                    device.setUserName(cursor.getString(cursor.getColumnIndex("username")));
                    device.setPassWord(cursor.getString(cursor.getColumnIndex("password")));
                    device.setDeviceName(cursor.getString(cursor.getColumnIndex("devicename")));
                    device.setChannelCount(cursor.getInt(cursor.getColumnIndex("channelcount")));
                    device.setPreviewType(cursor.getInt(cursor.getColumnIndex("previewType")));
                    device.setTlsType(cursor.getInt(cursor.getColumnIndex("tlsType")));
                    device.setPlaybackType(cursor.getInt(cursor.getColumnIndex("playbackType")));
                    device.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                    device.setDeviceType(cursor.getInt(cursor.getColumnIndex("devicetype")));
                    device.setSupportPreview(cursor.getInt(cursor.getColumnIndex("isSupportPreview")) == 1);
                    device.setHasVTO(cursor.getInt(cursor.getColumnIndex("hasVTO")) == 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
            return device;
        }
    }

    // 设备名是否已经存在
    public boolean isNameExist(String name, int type) {
        synchronized (DBHelper.instance()) {
            Cursor cursor = null;
            // count(*) always yields exactly one row, so the loop runs once and returns true for
            // any count above zero; query errors are not caught here.
            cursor = DBHelper.instance().getDatabase().rawQuery("SELECT count(*) FROM devices WHERE devicename = ? and type = ?", new String[] {name, String.valueOf(type)});
            while (cursor.moveToNext()) {
                if (cursor.getInt(0) > 0) {
                    cursor.close();
                    return true;
                }

            }
            if (null != cursor) {
                cursor.close();
            }
            return false;
        }
    }

    // 设备是否已经存在
    public boolean isDevExist(String ip, String port, int type) {
        synchronized (DBHelper.instance()) {
            Cursor cursor = null;
            // A device counts as existing when ip, port and type all match exactly; the name is
            // not compared.
            cursor = DBHelper.instance().getDatabase()
                    .rawQuery("SELECT count(*) FROM devices WHERE ip = ? and port = ? and type = ?", new String[] {ip, port, String.valueOf(type)});
            while (cursor.moveToNext()) {
                if (cursor.getInt(0) > 0) {
                    cursor.close();
                    return true;
                }

            }
            if (null != cursor) {
                cursor.close();
            }
            return false;
        }
    }

    /**
     * 插入云设备, 增加 通道
     * chnName 通道名称
     * alarmName 报警通道名称
     */
    public void insertCloudDevice(Device device, String chnName, String alarmName) {
        synchronized (DBHelper.instance()) {
            try {
                // The device is filled in place before insertion: a random UUID becomes its uid,
                // with one channel, preview type 1 and playback type 2, so the caller's object
                // carries these values afterwards.
                UUID randomUUID = UUID.randomUUID();
                device.setChannelCount(1);
                device.setUid(randomUUID.toString().trim());
                device.setPreviewType(1);
                device.setPlaybackType(2);
                DeviceManager.instance().addDevice(device);
                // The id is read again from the devices sequence after addDevice; -1 is treated as
                // no usable id, and then no channels are created.
                int devId = DBHelper.instance().getSequence("devices");
                if (devId != -1) {
                    // One channel name is built from chnName plus a two-digit number, for example
                    // "Camera" gives "Camera 01".
                    String[] names = new String[] {String.format(Locale.US, "%s %02d",
                            chnName, 1)};
                    ChannelManager.instance().insertChannelsByDid(devId, names);
                    AlarmChannelManager.instance().insertAlarmChannelByDev(devId,
                            20, alarmName);
                }

            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns regex followed by the smallest positive number not already used by a device of that
     * type, or null if the query fails.
     */
    public String getDefaultDevName(String regex, int devType) {
        List<String> listDevName = new ArrayList<String>();
        Cursor cursor = null;
        try {
            String sql = String.format("SELECT %s FROM devices where %s = ? and %s like ?",
                    "devicename", "type", "devicename");
            // The prefix is matched with LIKE, so a % or _ inside regex acts as a wildcard and may
            // fetch extra names; they only matter if they equal a candidate exactly.
            cursor = DBHelper.instance().getDatabase().rawQuery(sql,
                    new String[] {String.valueOf(devType), regex + "%"});
            while (cursor.moveToNext()) {
                listDevName.add(cursor.getString(cursor.getColumnIndex("devicename")));
            }
            String newName;
            int index = 1;
            // Tries regex1, regex2, … in turn; with names "Cam1", "Cam2" and "Cam10" the loop
            // stops at index 3 and returns "Cam3". It always ends, because the list is finite and
            // a number above every stored one is free.
            do {
                newName = regex + index;
                boolean haveSameName = false;
                for (String devName : listDevName) {
                    String name = regex + index;
                    if (devName.equals(name)) {
                        haveSameName = true;
                    }
                }
                if (!haveSameName) {
                    break;
                }
                index++;
            } while (true);
            return newName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * 是否是demo设备
     *
     * @return true为demo设备
     */
    public boolean isDHDemo(Device device) {
        // A null device is not a demo device; a non-null one must have non-null ip, since equals
        // is called on it.
        if (device == null) return false;
        // Both the ip and the port string must equal the fixed values; type is not checked.
        return device.getIp().equals("203.0.113.10") && device.getPort().equals("37777");
    }

    public int getAllDeviceCount() {
        synchronized (DBHelper.instance()) {
            int i = 0;
            Cursor cursor = null;
            try {
                // Counts rows of every type; a query failure or empty cursor leaves the result at
                // 0.
                cursor = DBHelper.instance().getDatabase().rawQuery("SELECT COUNT(*) FROM devices", null);
                if (cursor != null && cursor.moveToFirst()) {
                    i = cursor.getInt(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
            return i;
        }
    }
}
