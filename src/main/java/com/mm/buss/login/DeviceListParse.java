/*
 * Parses an XML device list from a name service into Device objects, appending one to the caller's
 * list per list element, and returns the errorCode value. parseListStr cuts the text down to the
 * return element, then registers android.sax listeners. The child text listeners store each field
 * in instance fields, and the list end listener builds the Device from those fields and then
 * clears them. Because these fields live on the one shared instance, one parse must finish before
 * another starts.
 */
package com.mm.buss.login;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.mm.db.Device;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.xml.sax.Attributes;

public class DeviceListParse {	
	/**
	 * Reset to -1 at the start of each return element, so it stays -1 when no errorCode element is
	 * present.
	 */
	private int mErrorCode;
	public static final String QUICKSTR = ".hostsvc-b.example";
	public static final String DAHUASTR = ".hostsvc-a.example";
	private String mDeviceName;
	private String mDomainName;
	private String mStrPort;
	private String mLoginUserName;
	private String mLoginUserPassword;
	private String mDevSequence;
	private static DeviceListParse mInstance;
	private Device mDevice;
	
	private DeviceListParse(){
		mErrorCode = -1;
	}
	
	public static DeviceListParse instance(){
		if(mInstance == null){
			mInstance = new DeviceListParse();
		}
		
		return mInstance;
	}
	
	
	/**
	 * deviceType picks how the address is formed. Types 0 and 4 use devSequence as the ip and keep
	 * the credentials, types 1 and 2 append a host suffix, and any other type keeps domainName.
	 */
	public int parseListStr(String strResult, List<Device> list, final int deviceType){
		if(strResult == null || !strResult.contains("<return>") || !strResult.contains("</return>")){
			return -1;
		}
		int nStart = strResult.indexOf("<return>");
		int nEnd = strResult.indexOf("</return>");
	
		if(nStart == -1 || nEnd == -1){
			return -1;
		}
		// Adding 9, the length of "</return>", keeps the closing tag. For
		// "xx<return>...</return>yy" the result runs from "<return>" through "</return>".
		strResult = strResult.substring(nStart, nEnd+9); 

		
		RootElement root = new RootElement("return");
		final Element errorCode = root.getChild("errorCode");
		Element deviceListNode = root.getChild("list");
		
		root.setStartElementListener(new StartElementListener(){

			@Override
			public void start(Attributes attributes) {
				mErrorCode = -1;

			}
			
		});
		
		errorCode.setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				// A non-numeric body throws NumberFormatException, which leaves Xml.parse and is
				// caught below, so the method returns -1.
				mErrorCode = Integer.valueOf(body).intValue();
			}
		});
		
		deviceListNode.setStartElementListener(new StartElementListener() {
			
			@Override
			public void start(Attributes attributes) {
				// A fresh Device for each list element; the child listeners fill the pending
				// fields before the end listener uses them.
				mDevice = new Device();
			}
		});
		
		deviceListNode.getChild("domainName").setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				mDomainName = body;
			}
		});
		
		deviceListNode.getChild("devname").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				mDeviceName = body;
			}
		});
		deviceListNode.getChild("port").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				mStrPort = body;
			}
		});
		deviceListNode.getChild("loginUserName").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				mLoginUserName = body;
			}
		});
		deviceListNode.getChild("loginUserPassword").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				mLoginUserPassword = body;
			}
		});
		deviceListNode.getChild("devSequence").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				mDevSequence = body;
			}
		});
		deviceListNode.setEndElementListener(new EndElementListener() {
			
			@Override
			public void end() {
				// domainName is the default ip; types 0 and 4 overwrite it with the sequence
				// below.
				mDevice.setIp(mDomainName);
				mDevice.setDeviceType(deviceType);
				switch (deviceType) {
				case 0:
					mDevice.setIp(mDevSequence);
					mDevice.setUserName(mLoginUserName);
					mDevice.setPassWord(mLoginUserPassword);
					break;
				case 1:
					// The suffix starts with a dot, so "cam1" becomes "cam1.hostsvc-b.example",
					// while a name that already ends with it is left as it is.
					if(!mDomainName.endsWith(DeviceListParse.QUICKSTR)){
						mDomainName+=DeviceListParse.QUICKSTR;
						mDevice.setIp(mDomainName);
					}
					break;
				case 2:
					if(!mDomainName.endsWith(DeviceListParse.DAHUASTR)){
						mDomainName+=DeviceListParse.DAHUASTR;
						mDevice.setIp(mDomainName);
					}
					break;
				case 4:
					mDevice.setIp(mDevSequence);
					mDevice.setUserName(mLoginUserName);
					mDevice.setPassWord(mLoginUserPassword);
					break;
				default:
					break;
				}
				
				// A name of "anyType{}" or a blank name falls back to the ip chosen above, for
				// example "cam1.hostsvc-b.example" for type 1.
				if(mDeviceName.equals("anyType{}") || mDeviceName.trim().length() == 0){
					mDeviceName = mDevice.getIp();
				}
				mDevice.setDeviceName(mDeviceName);
				mDevice.setPort(mStrPort);
				list.add(mDevice);
				// Clearing stops values from one list element carrying into the next element when
				// a child tag is absent.
				clear();
			}
		});
		try {
			// The text is encoded as UTF-8 to match the declared encoding. Any exception,
			// including one thrown inside a listener, is turned into -1.
			Xml.parse(new ByteArrayInputStream(strResult.getBytes("utf-8")), Xml.Encoding.UTF_8, root.getContentHandler());
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		
		// The last errorCode read, or -1 if the document had none.
		return mErrorCode;
	}
	
	private void clear(){
		mDeviceName = null;
		mDomainName = null;
		mStrPort = null;
		mLoginUserName = null;
		mLoginUserPassword = null;
		mDevSequence = null;
		mDevice = null;
	}
	
}
