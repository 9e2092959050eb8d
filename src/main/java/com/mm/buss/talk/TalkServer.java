/*
 * Keeps one shared voice-talk session with a device behind a lazily created singleton. startTalk
 * builds a DeviceTalkTarget from the caller's login handle, optionally routed to a channel. It
 * wraps the target in a new AudioTalker, starts talk and audio sampling, and on success starts SDK
 * listening. The talker and login handle from the most recent startTalk are the state that
 * stopTalk, stopSound and the sampling methods act on, so before any startTalk those methods do
 * nothing. stopTalk stops listening, ends the talk and releases the login.
 */
package com.mm.buss.talk;

import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.audiotalk.AudioTalker;
import com.mm.audiotalk.target.DeviceTalkTarget;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 提供对讲的业务类 <br> 
 */
public class TalkServer
{	
	private static final String TAG = "TalkManager";
	/**
	 * A zero-length array serves only as the monitor object for creating the singleton.
	 */
	private static byte mInstanceLock[] = new byte[0]; // 单例创建锁
	private static TalkServer mTalkManager; // 单例实例
	private List<AudioFormat> mLocalSupportedList = new ArrayList<>();
	private AudioTalker mAudioTalker;
	private LoginHandle mLoginHandle;

    private TalkServer(){
    	mLocalSupportedList.add(new AudioFormat(2, 16000, 16));
    	mLocalSupportedList.add(new AudioFormat(2, 8000, 16));
    	mLocalSupportedList.add(new AudioFormat(4, 16000, 16));
    	mLocalSupportedList.add(new AudioFormat(4, 8000, 16));
    	mLocalSupportedList.add(new AudioFormat(1, 16000, 16));
    	mLocalSupportedList.add(new AudioFormat(1, 8000, 16));
    	mLocalSupportedList.add(new AudioFormat(2, 8192, 16));
    	mLocalSupportedList.add(new AudioFormat(4, 8192, 16));
    	mLocalSupportedList.add(new AudioFormat(1, 8192, 16));
    	mLocalSupportedList.add(new AudioFormat(2, 48000, 16));
    	mLocalSupportedList.add(new AudioFormat(4, 48000, 16));
    	mLocalSupportedList.add(new AudioFormat(1, 48000, 16));
    }

	/**
	 * 获取TalkManager实例. <br>
	 * @return TalkManager
	 */
	public static TalkServer instance()
	{
		// 这里使用同步锁的方式可避免并发时创建多个实例
		if (mTalkManager == null) {
			synchronized (mInstanceLock)
			{
				// Checked again inside the lock so that two threads that both passed the outer
				// check still create just one instance.
				if (mTalkManager == null)
				{
                    mTalkManager = new TalkServer();
				}
			}
		}
		return mTalkManager;
	}

	/**
	 * Description: 开启语音对讲 <br> 
	 * @param inParam 对讲参数
	 * @param outParam 对讲出参
	 * @return 是否成功 <br> 
	 */
	public boolean startTalk(TalkInParam inParam, TalkOutParam outParam){
		DeviceTalkTarget target = new DeviceTalkTarget();
		// The numeric SDK handle is handed to the target as its decimal string.
		target.setLoginHandle(String.valueOf(inParam.loginHandle.handle));
		target.setAutoDecideParam(true);
		target.setPackType(0);

		if (inParam.isTalkWithChannel) {
			// mTargetID must parse as a decimal integer, otherwise parseInt throws
			// NumberFormatException here, before the target is used.
			LogHelper.d("door","转发对讲："+Integer.parseInt(inParam.mTargetID),null);
			target.setTalkWithChannel(true);
			target.setTalkChannel(Integer.parseInt(inParam.mTargetID));
		} else {
			target.setTalkWithChannel(false);
		}

		mAudioTalker = new AudioTalker(target);
		// Kept so that stopTalk can stop listening on this handle and release the login by its
		// device id.
		mLoginHandle = inParam.loginHandle;

		LogHelper.d("TalkManager", "statrt call starTtalk:", null);
		int ret = mAudioTalker.startTalk();
		// Sampling starts whatever startTalk returned, which is why the failure branch stops it
		// again.
		mAudioTalker.startSampleAudio();
		LogHelper.d("TalkManager", "end startTalk:", null);

		// A return of 0 from AudioTalker.startTalk counts as failure, reported as errorCode 5;
		// success sets errorCode 0.
		if (ret == 0) {
			mAudioTalker.stopSampleAudio();
			outParam.errorCode = 5;
			return false;
		} else {
			INetSDK.StartListenEx(inParam.loginHandle.handle);
			outParam.errorCode = 0;
			return true;
		}
	}

	/**
	 * Description: 语音对讲停止 <br> 
	 * @return 是否成功 <br> 
	 */
	public boolean stopTalk(){
		if(this.mAudioTalker != null){
			if(this.mLoginHandle != null && this.mLoginHandle.handle != 0){
				INetSDK.StopListen(this.mLoginHandle.handle);
				// Zeroing the handle makes a repeated stopTalk skip StopListen for a handle that
				// has already stopped.
				this.mLoginHandle.handle = 0;
			}
			int nRet = this.mAudioTalker.stopTalk();
			LoginManager.instance().release(mLoginHandle.deviceId);
			// Returns false only when the talker's stopTalk returns 0; with no talker it returns
			// true.
			if(0 == nRet){
				return false;
			}
		}
		return true;
	}

	/**
	 * Description: 关闭语音 <br> 
	 */
	public void stopSound(){
		if(this.mAudioTalker != null){
			this.mAudioTalker.stopSound();
		}
	}

	public void stopSampleAudio()
	{
		if(this.mAudioTalker != null)
		{
			mAudioTalker.stopSampleAudio();
		}
	}

	public void startSampleAudio()
	{
		if(this.mAudioTalker != null)
		{
			mAudioTalker.startSampleAudio();
		}
	}

	public LoginHandle getLoginHandle(){
		return mLoginHandle;
	}
	
	/**
	 * Maps compression type to an SDK audio format code: 1 gives 7, 2 gives 14, 4 gives 22, and
	 * any other value, e.g. 3, falls back to 7.
	 */
	public int transferEncode(int aCompressionType) {
		// 默认为7
		int result = 7;
		// 压缩类型转换为SDK音频格式
		if (aCompressionType == 1) {
			result = 7;
		} else if (aCompressionType == 2) {
			result = 14;
		} else if (aCompressionType == 4) {
			result = 22;
		}
		return result;
	}
}
