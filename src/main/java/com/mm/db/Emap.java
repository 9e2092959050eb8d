/*
 * Data holder for one row of the emap table: an integer id with a name, a path and a description,
 * plus the table and column names that EmapManager reads by. The three-argument constructor leaves
 * the id at 0, so the id is set separately, as EmapManager does when it loads a row.
 */
package com.mm.db;

public class Emap {
    public static final String TAB_NAME = "emap";
    public static final String COL_ID = "id";
    public static final String COL_NAME = "name";
    public static final String COL_PATH = "path";
    public static final String COL_DESC = "desc";

    private int emapId;
    private String emapName;
    private String emapPath;
    private String emapDesc;

    public Emap() {
    }

    public Emap(String emapName, String emapPath, String emapDesc) {
        this.emapName = emapName;
        this.emapPath = emapPath;
        this.emapDesc = emapDesc;
    }

    public int getEmapId() {
        return emapId;
    }

    public void setEmapId(int emapId) {
        this.emapId = emapId;
    }

    public String getEmapName() {
        return emapName;
    }

    public void setEmapName(String emapName) {
        this.emapName = emapName;
    }

    public String getEmapPath() {
        return emapPath;
    }

    public void setEmapPath(String emapPath) {
        this.emapPath = emapPath;
    }

    public String getEmapDesc() {
        return emapDesc;
    }

    public void setEmapDesc(String emapDesc) {
        this.emapDesc = emapDesc;
    }

}
