/*
 * Holds one Application node of the version XML: name, OS, hardware, version string and number,
 * and its packages. VersionHandler fills it through the setters while parsing.
 */
package com.mm.buss.versioncontrol;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:  应用程序节点信息<br> 
 */
public class AppInfo {
	
	private String mName; //应用程序名
	private String mSystem; //操作系统,如：Android
	private String mHardWare; //硬件系统
    private String mCurVer; //当前版本号
    /**
     * Filled from the interal_ver attribute as an int.
     */
    private int mInteralVer; //内部版本号
    private int mMinCompatiableVer; //兼容最小版本号
    /**
     * Created empty with each instance, so getPackages never returns null; the parser appends
     * through the list that getPackages returns.
     */
    private List<Package> mPackages = new ArrayList<Package>();
	public String getName() {
		return mName;
	}
	public void setName(String name) {
		this.mName = name;
	}
	public String getSystem() {
		return mSystem;
	}
	public void setSystem(String system) {
		this.mSystem = system;
	}
	public String getHardWare() {
		return mHardWare;
	}
	public void setHardWare(String hardWare) {
		this.mHardWare = hardWare;
	}
	public String getCurVer() {
		return mCurVer;
	}
	public void setCurVer(String curVer) {
		this.mCurVer = curVer;
	}
	public int getInteralVer() {
		return mInteralVer;
	}
	public void setInteralVer(int interalVer) {
		this.mInteralVer = interalVer;
	}
	public int getMinCompatiableVer() {
		return mMinCompatiableVer;
	}
	public void setMinCompatiableVer(int minCompatiableVer) {
		this.mMinCompatiableVer = minCompatiableVer;
	}
	public List<Package> getPackages() {
		return mPackages;
	}
}
