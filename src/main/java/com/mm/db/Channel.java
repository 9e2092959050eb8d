package com.mm.db;

import java.io.Serializable;

/**
 * Row model for the channels table. A normal channel has num 0, 1, ... and previewNo -1; a zero
 * (multi-picture preview) channel has a negative num and previewNo giving its picture count.
 */
public class Channel implements Serializable {
    private int id;
    private int dId;
    private int num;
    private String name;
    private int previewNo = -1;
    private boolean isVTO = false;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getdId() {
        return dId;
    }

    public void setdId(int dId) {
        this.dId = dId;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPreviewNo() {
        return previewNo;
    }

    public void setPreviewNo(int previewNo) {
        this.previewNo = previewNo;
    }

    public boolean isVTO() {
        return isVTO;
    }

    public void setVTO(boolean isVTO) {
        this.isVTO = isVTO;
    }
}
