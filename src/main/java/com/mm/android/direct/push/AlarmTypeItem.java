package com.mm.android.direct.push;

/**
 * One alarm type of the message filter: the text shown and the type key that the filter uses.
 */
public class AlarmTypeItem {
    /**
     * Both fields stay null until set.
     */
    private String showType;
    /**
     * The filter uses this key, not showType.
     */
    private String keyType;

    public String getShowType() {
        return showType;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }

    public String getKeyType() {
        return keyType;
    }

    public void setKeyType(String keyType) {
        this.keyType = keyType;
    }
}
