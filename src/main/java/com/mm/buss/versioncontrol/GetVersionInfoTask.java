/*
 * Looks up update metadata for this app. In the background it parses a package XML with a SAX
 * VersionHandler, reading a file in the SD card's snapshot folder when one exists and otherwise
 * fetching it over HTTP. The parsed AppInfo list is kept in a field. Back on the UI thread, that
 * list is narrowed to the Android entry for the given hardware, then to the package of the given
 * type. The listener gets 1 with that package and the entry's internal version, or 0 with null and
 * 0.
 */
package com.mm.buss.versioncontrol;

import android.os.AsyncTask;
import android.os.Environment;

import com.mm.android.direct.utility.SDCardUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * Description: 获取版本信息（优先读取本地XML，否则从服务器下载） <br> 
 */
public class GetVersionInfoTask extends AsyncTask<String, Integer, Integer>{
    private static final String URL = "http://update.example/package.xml";
    /**
     * Filled in doInBackground and read afterwards in onPostExecute.
     */
    private List<AppInfo> mAppInfos;
    private OnGetVersionInfoResultListener mListener;
    private String mType; //包类型
    private String mHardWare;
    public interface OnGetVersionInfoResultListener {
    	void OnGetVersionInfoResult(int n, Package p, int VersionCode);
    }
    
    public GetVersionInfoTask(OnGetVersionInfoResultListener listener, String aType, String aHardWare) {
		mListener = listener;
		mType = aType;
		mHardWare = aHardWare;
	}
    
    /**
     * Gives the path only when external storage is mounted and the file exists; null makes
     * doInBackground use the network instead.
     */
    private String getLocalXML() {
    	if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
        	String path = SDCardUtil.getSDCardPath() + "/snapshot/gDMSSPackage.xml";
        	File xml = new File(path);
    	    if( xml.exists() )
    	    	return path;
    	}
    	return null;
    }

	@Override
	protected Integer doInBackground(String... params) {
		// Stays 0 when any caught exception ends the work early, so failures reach the listener as
		// 0.
		int result = 0;
		try {
			
	        SAXParserFactory parserFactory = SAXParserFactory.newInstance();
	        SAXParser parser = parserFactory.newSAXParser();
	        VersionHandler handler = new VersionHandler();
	        String path = getLocalXML();
	        if(path == null) {
				URL url = new URL(URL);
		        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		        // Connection attempts give up after five seconds.
		        conn.setConnectTimeout(5000);
		        conn.setRequestMethod("GET");
		        conn.connect();
		        InputStream inStream = conn.getInputStream();
		        parser.parse(inStream, handler);
		        inStream.close();
	        } else {
	        	FileInputStream inStream = new FileInputStream(path);
		        parser.parse(inStream, handler);
		        inStream.close();
	        }
	        mAppInfos = handler.getList();
			// A non-null list counts as success even when empty; onPostExecute then reports 0 for
			// an empty result.
			result = (mAppInfos != null) ? 1 : 0;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(Integer result) {
		
		if(result == 0 && mListener != null) {
			mListener.OnGetVersionInfoResult(result, null, 0);
			return;
		}
		
		List<Package> list = null;
		int i = 0;
		for(AppInfo info : mAppInfos) {
			String os = info.getSystem();
			String hardWare = info.getHardWare();
			// Only the first AppInfo whose system is "Android" and whose hardware equals mHardWare
			// is used.
			if("Android".equals(os) && mHardWare.equals(hardWare)) {
				list = info.getPackages();
				i = info.getInteralVer();
				break;
			}
		}
		
		if( list == null || list.size() == 0)
		{
			if( mListener != null )
				mListener.OnGetVersionInfoResult(0, null, 0);
			return;
		}
		
		for(Package p : list) {
			// The comparison is exact and case-sensitive, and the first matching package wins.
			if(mType.equals(p.getmType())) {
				if(mListener != null)
					mListener.OnGetVersionInfoResult(1, p, i);
				return;
			}
		}
		
		if(mListener != null) 
			mListener.OnGetVersionInfoResult(0, null, 0);
	}
}
