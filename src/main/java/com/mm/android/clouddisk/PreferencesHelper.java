/*
 * Reads and writes login settings and one serialized object in the preferences file gdmss_config,
 * opened in private mode. Each setter opens an editor, puts one value and commits it
 * synchronously. Each getter returns null, or false for the remember flag, when nothing was
 * stored. The object is kept as Java serialization bytes encoded as Base64 text.
 */
package com.mm.android.clouddisk;

import android.content.Context;
import android.content.SharedPreferences;

import com.mm.android.direct.utility.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class PreferencesHelper {

	private static final String ACCOUNT = "account";
	private static final String PASSWORD = "password";
	private static final String CLOUDTYPE = "cloudtype";
	private static final String AUTOLOGIN = "isAutoLogin";
	private static final String PRENAME = "gdmss_config";

	private Context mContext = null;
	private SharedPreferences mConfig = null;

	public PreferencesHelper(Context context) {
		mContext = context;
	}

	/**
	 * Reads the flag stored under isAutoLogin; false when it was never set.
	 */
	public boolean isRemembern() {
		return getConfig().getBoolean(AUTOLOGIN, false);
	}

	public void setRemember(boolean isRemember) {
		SharedPreferences.Editor editor = getConfig().edit();
		editor.putBoolean(AUTOLOGIN, isRemember);
		editor.commit();
	}

	public void setAccount(String account) {
		SharedPreferences.Editor editor = getConfig().edit();
		editor.putString(ACCOUNT, account);
		editor.commit();
	}

	public String getAccount() {
		return getConfig().getString(ACCOUNT, null);
	}

	public String getPassWord() {
		return getConfig().getString(PASSWORD, null);
	}

	public void setPassowrd(String password) {
		SharedPreferences.Editor editor = getConfig().edit();
		editor.putString(PASSWORD, password);
		editor.commit();
	}

	public String getCloudType() {
		return getConfig().getString(CLOUDTYPE, null);
	}

	public void setCloudType(String cloudType) {
		SharedPreferences.Editor editor = getConfig().edit();
		editor.putString(CLOUDTYPE, cloudType);
		editor.commit();

	}

	/**
	 * Opens the file on first use and keeps it, so later calls share one instance.
	 */
	private SharedPreferences getConfig() {
		if (mConfig == null) {
			mConfig = mContext.getSharedPreferences(PRENAME, 0);
		}
		return mConfig;
	}
	
	/**
	 * Serializes info, encodes the bytes as Base64 and stores the text under fileInfo; on an
	 * IOException the trace is printed and nothing is committed.
	 */
	public void SaveObjectToShared(FileInfo info) {
		SharedPreferences mySharePreferences = getConfig();
	    SharedPreferences.Editor editor = mySharePreferences.edit();
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    ObjectOutputStream oos;
	     try {
	         oos = new ObjectOutputStream(baos);
	         oos.writeObject(info);
	         String tempUser = new String(Base64.encode(baos.toByteArray()));
	         editor.putString("fileInfo", tempUser); 
	         editor.commit();
	      
	       } catch (IOException e) {
	                e.printStackTrace();
	      }
	     
	  }
	
	/**
	 * Reverses SaveObjectToShared: decodes the fileInfo string and reads one object back; on any
	 * read error the trace is printed and null is returned.
	 */
	public FileInfo getObjectFromShared(){
		SharedPreferences mySharePreferences = getConfig();
		String username = mySharePreferences.getString("fileInfo", "");
	      //从字符串中读出数据
	      byte[] mobileBytes = Base64.decode(username);
	      ByteArrayInputStream bis = new ByteArrayInputStream(mobileBytes);
	      ObjectInputStream ois;
	      FileInfo info = null;
	      try {
	           ois = new ObjectInputStream(bis);
	           try {
	              info = (FileInfo) ois.readObject();
	           } catch (ClassNotFoundException e) {
	                  e.printStackTrace();
	           }
	        } catch (StreamCorruptedException e) {
	              e.printStackTrace();
	        } catch (IOException e) {
	              e.printStackTrace();
	        }
	    	return info;
	}
	
}
