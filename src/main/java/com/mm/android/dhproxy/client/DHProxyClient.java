/*
 * Wraps a native proxy library behind an instance that stores the handle returned at
 * initialization. init or initWithName must succeed first: each stores the native result in
 * mHandle and reports success unless that result is 0 or -1. Until then every other public method
 * returns -1 without entering native code. Once a valid handle is stored, each of those methods
 * logs it and forwards the call with mHandle added as the handle argument.
 */
package com.mm.android.dhproxy.client;

import android.util.Log;

public class DHProxyClient {
	static{
		// Runs once when the class is initialized; if the library cannot be found the JVM throws
		// UnsatisfiedLinkError and the class cannot be used.
		System.loadLibrary("DHProxyClient");
	}
	
	/**
	 * Stays -1 until initialization; every method treats both 0 and -1 as having no valid handle.
	 */
	private int mHandle = -1;
	/**
	 * 1.初始化P2PServer
	 * @param szMsgName
	 * @param nMsgPort
	 * @param szHost
	 * @return 
	 */
	private native int Init(String szMsgName, int nMsgPort, String szHost);
	/**
	 * 2.初始化P2PServer，带token
	 * @param szMsgName
	 * @param nMsgPort
	 * @param szToken
	 * @param szHost
	 * @return
	 */
	private native int InitWithName(String szMsgName, int nMsgPort, String szToken, String szHost);
	
	/**
	 * 3.申请端口转发
	 * @param ip
	 * @param handle
	 * @param port
	 * @param internalPort
	 * @return
	 */
	private native int AddPort(String ip, int handle, int port, int internalPort);
	/**
	 * 4.删除端口转发
	 * @param nMappingID
	 * @param handle
	 * @return
	 */
	private native int DelPort(int nMappingID, int handle);
	/**
	 * 5.查询转发状态
	 * @param nMappingID
	 * @param handle
	 * @return
	 */
	private native int PortStatus(int nMappingID, int handle);
	/**
	 * 6.查询p2p代理状态
	 * @return
	 */
	private native int Status(int handle);
	/**
	 * 7.查询p2pserver-id状态
	 * @param szMsgName
	 * @return
	 */
	private native int Query(String szMsgName, int handle);
	/**
	 * 8.查询p2p代理带宽信息
	 * @param pData
	 * @return
	 */
	private native int QueryRate(int pData, DHProxyRateParam rateParam, int handle);
	/**
	 * 9.设置P2P SDK参数
	 * @param nOption
	 * @param ponValue
	 * @return
	 */
	private native int P2PSetOption(int nOption, int ponValue, int handle);
	
	/**
	 * 10.获取P2P SDK参数
	 * @param nOption
	 * @return
	 */
	private native int P2PGetOption(int nOption, int handle);
	/**
	 * 11.停止P2P SDK
	 * @return
	 */
	private native int Exit(int handle);
	
	public boolean init(String szMsgName, int nMsgPort, String szHost){
		// The handle is overwritten even when initialization fails, so a failed re-init discards
		// an earlier valid handle.
		mHandle = Init(szMsgName, nMsgPort, szHost);
		if(mHandle == 0 || mHandle == -1){
			return false;
		}else{
			Log.d("init proxy",""+mHandle );
			return true;
		}
	}
	
	public boolean initWithName(String szMsgName, int nMsgPort, String szToken, String szHost){
		// Same success rule as init; the token is passed through unchanged as the third native
		// argument.
		mHandle = InitWithName(szMsgName, nMsgPort, szToken, szHost);
		if(mHandle == 0 || mHandle == -1){
			return false;
		}else{
			Log.d("proxy",""+mHandle );
			return true;
		}
	}
	
	/**
	 * ip, port and internalPort pass through unchanged, and the stored handle is inserted as the
	 * second native argument.
	 */
	public int addPort(String ip, int port, int internalPort){
		if(mHandle == 0 || mHandle == -1){
			return -1;
		}
		Log.d("addPort proxy",""+mHandle );
		return AddPort(ip, mHandle, port, internalPort);
	}
	
	public int delPort(int nMappingID ){
		if(mHandle == 0 || mHandle == -1){
			return -1;
		}
		Log.d("delPort proxy",""+mHandle );
		return DelPort(nMappingID, mHandle);
	}
	
	public int portStatus(int nMappingID ){
		if(mHandle == 0 || mHandle == -1){
			return -1;
		}
		Log.d("portStatus proxy",""+mHandle );
		return PortStatus(nMappingID, mHandle);
	}
	
	public int status(){
		if(mHandle == 0 || mHandle == -1){
			return -1;
		}
		Log.d("status proxy",""+mHandle );
		return Status(mHandle);
	}
	
	public int query(String szMsgName ){
		if(mHandle == 0 || mHandle == -1){
			return -1;
		}
		Log.d("query proxy",""+mHandle );
		return Query(szMsgName, mHandle);
	}
	
	public int queryRate(int pData, DHProxyRateParam rateParam){
		if(mHandle == 0 || mHandle == -1){
			return -1;
		}
		Log.d("proxy",""+mHandle );
		return QueryRate(pData, rateParam, mHandle);
	}
	
	public int p2pSetOption(int nOption, int ponValue){
		if(mHandle == 0 || mHandle == -1){
			return -1;
		}
		Log.d("p2pSetOption proxy",""+mHandle );
		return P2PSetOption(nOption, ponValue, mHandle);
	}
	
	public int p2pGetOption(int nOption){
		if(mHandle == 0 || mHandle == -1){
			return -1;
		}
		Log.d("proxy",""+mHandle );
		return P2PGetOption(nOption, mHandle);
	}
	
	/**
	 * Guarded like the other calls, so calling exit before a successful init returns -1 without
	 * reaching native code.
	 */
	public int exit(){
		if(mHandle == 0 || mHandle == -1){
			return -1;
		}
		Log.d("exit proxy",""+mHandle );
		return Exit(mHandle);
	}
}
