package com.mm.android.direct.push;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A node of the push subscription tree: an alarm type group or one channel of it. A leaf holds
 * the channel id, its title, the alarm type, the channel number and whether it is checked.
 * Serializable, because the nodes travel to PushSelectActivity and back in an intent.
 */
public class PushNode implements Serializable {
    /**
     * Fixed so that serialized nodes still read back across builds of this class.
     */
    private static final long serialVersionUID = 1L;
    private int id;
    private String title;
    private String type;
    /**
     * Has no setter; only the four-argument constructor sets it, otherwise it is 0.
     */
    private int num;
    private boolean checked;
    /**
     * Starts empty, so a new node is a leaf. It is serialized with the node, so the whole subtree
     * travels in the intent and comes back as new objects.
     */
    private ArrayList<PushNode> pushItems = new ArrayList<PushNode>();

    public PushNode() {
    }

    public PushNode(int id, String title, String type, int num) {
        this.id = id;
        this.title = title;
        this.type = type;
        this.num = num;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getNum() {
        return num;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Returns the live list, so adding to it adds children to this node.
     */
    public ArrayList<PushNode> getPushItems() {
        return pushItems;
    }

    public void setPushItems(ArrayList<PushNode> pushItems) {
        this.pushItems = pushItems;
    }

    /**
     * A null list and an empty list both count as a leaf.
     */
    public boolean hasChildren() {
        return pushItems != null && pushItems.size() > 0;
    }

    /** True when a child of this node has children of its own. */
    public boolean hasGrandson() {
        // Looks one level down only; deeper levels decide nothing.
        for (PushNode child : pushItems) {
            if (child.hasChildren()) {
                return true;
            }
        }
        return false;
    }

    /** The first child whose id is childId, or null. */
    public PushNode getPushChildByChildId(int childId) {
        for (PushNode child : pushItems) {
            if (child.getId() == childId) {
                return child;
            }
        }
        return null;
    }
}
