/*
 * Builds a list of AppInfo objects from version-description XML through SAX callbacks.
 * startDocument gives a fresh list. startElement copies the tag's attributes into a map and, by
 * tag name, opens an AppInfo, fills its system and version fields, opens a Package or adds a
 * market name. endElement appends the finished AppInfo and clears the open Package. System,
 * Version and Package take effect only inside an open Application, and Market only inside an open
 * Package.
 */
package com.mm.buss.versioncontrol;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Description: 版本信息XML解析 <br> 
 */
public class VersionHandler extends DefaultHandler {

	/*XML 文件节点*/
	private final static String APPLICATION = "Application";
	private final static String SYSTEM = "System";
	private final static String VERSION = "Version";
	private final static String PACKGER = "Package";
	private final static String MARKET = "Market";
	
	/*XML 节点属性*/
	private final static String NAME = "name";
	private final static String OS = "os";
	private final static String HARDWARE = "hardware";
	private final static String CUR_VER = "cur_ver";
	private final static String INTERAL_VER = "interal_ver";
	private final static String URL = "url";
	private final static String TYPE = "type";
	
	/**
	 * Rebuilt on each start tag and nulled on each end tag, so it is valid only within
	 * startElement.
	 */
	private HashMap<String, String> mTempMap = null; //节点属性
	private AppInfo mCurAppInfoNode = null; //节点
	private Package mCurPackage = null;
	
	private List<AppInfo> mAppInfos = null; //应用程序节点集合
	
	public VersionHandler() {
	}
	
	/**
	 * Null until parsing starts, since the list is created in startDocument.
	 */
	public List<AppInfo> getList() {
		return mAppInfos;
	}
	
	@Override
	public void startDocument() throws SAXException {
		mAppInfos = new ArrayList<AppInfo>();
	}
	
	/* 不加载外部实体 */
	@Override
	public InputSource resolveEntity(String publicId, String systemId) throws IOException, SAXException {
		// Every external entity resolves to empty input, so references pull in no outside content.
		return new InputSource(new StringReader(""));
	}
	
	/*
	 * sax 解析起始节点标签
	 * @param uri 命名空间URI
	 * @param localName 无前缀的标签名，如<abc>
	 * @param qName 包含前缀的标签名字，如<ns:abc>
	 * @param attributes 标签节点所包含的属性
	 * */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		mTempMap = new HashMap<String, String>();
		if(attributes != null) {
			for(int i = 0; i < attributes.getLength(); i++) {
				// Keys are qualified names, so an attribute written with a prefix is not found by
				// the bare names above.
				String key = attributes.getQName(i);
				String value = attributes.getValue(i);
				mTempMap.put(key, value);
			}
		}
		
		if(qName.equals(APPLICATION)) {
			mCurAppInfoNode = new AppInfo();
			mCurAppInfoNode.setName(mTempMap.get(NAME));
		} else if(qName.equals(SYSTEM)) {
			if(mCurAppInfoNode != null) {
				mCurAppInfoNode.setSystem(mTempMap.get(OS));
				mCurAppInfoNode.setHardWare(mTempMap.get(HARDWARE));
			}
				
		} else if(qName.equals(VERSION)) {
			if(mCurAppInfoNode != null) {
				mCurAppInfoNode.setCurVer(mTempMap.get(CUR_VER));
				// Integer.valueOf throws NumberFormatException when interal_ver is absent or not
				// numeric, which ends the parse.
				mCurAppInfoNode.setInteralVer(Integer.valueOf(mTempMap.get(INTERAL_VER)));
			}
		} else if(qName.equals(PACKGER)) {
			if(mCurAppInfoNode != null) {
				mCurPackage = new Package();
				mCurPackage.setmType(mTempMap.get(TYPE));
				mCurPackage.setmURL(mTempMap.get(URL));
				
				List<Package> list = mCurAppInfoNode.getPackages();
				// The package joins its application as soon as it opens, so Market names added
				// later reach it through the same object.
				list.add(mCurPackage);
	
			}
		} else if(qName.equals(MARKET)) {
			if(mCurPackage != null) {
				mCurPackage.getmMarkets().add(mTempMap.get(NAME));
			}
		}
			
		
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		mTempMap = null;
		if(qName.equals(APPLICATION)) {
			// The application is stored only when its closing tag arrives.
			mAppInfos.add(mCurAppInfoNode);
			mCurAppInfoNode = null;
		} else if(qName.equals(PACKGER)) {
			mCurPackage = null;
		}
		super.endElement(uri, localName, qName);
	}

	/**
	 * Text content is ignored; all values come from attributes.
	 */
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
	}
	
}
