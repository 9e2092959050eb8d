/*
 * Holds one row of the groups table: id, name, a window model number that starts at -1, and an
 * ordered map from channel id to display name. GroupManager stores only the map's keys as a comma
 * list and rebuilds the names when it loads the group.
 */
package com.mm.db;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Group {
    public static final String TAB_NAME = "groups";
    public static final String COL_ID = "id";
    public static final String COL_NAME = "name";
    public static final String COL_CHANNELMAP = "channelMap";
    public static final String WIN_MODEL = "winModel";

    private int groupWinModel = -1;
    private int gtoupId;
    private String groupName;
    /**
     * LinkedHashMap keeps insertion order, so the stored comma list and getChannelIds follow the
     * order channels were added; getChannelMap hands out this same map, which GroupManager fills
     * directly.
     */
    private Map<Integer, String> channelMap = new LinkedHashMap<Integer, String>();

    public int getGroupWinModel() {
        return groupWinModel;
    }

    public void setGroupWinModel(int groupWinModel) {
        this.groupWinModel = groupWinModel;
    }

    public int getGroupId() {
        return gtoupId;
    }

    public void setGroupId(int gtoupId) {
        this.gtoupId = gtoupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public Map<Integer, String> getChannelMap() {
        return channelMap;
    }

    public List<Integer> getChannelIds() {
        List<Integer> ids = new ArrayList<>();
        for (Map.Entry<Integer, String> entry : channelMap.entrySet()) {
            ids.add(entry.getKey());
        }
        return ids;
    }

}
