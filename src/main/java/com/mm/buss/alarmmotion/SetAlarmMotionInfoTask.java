/*
 * Writes a caller-built CFG_ALARMIN_INFO as the "Alarm" configuration of one channel through
 * CommonConfigServer, using the login handle passed to doTask. The error code, 0 on success, goes
 * to the listener in onPostExecute if one is set.
 */
package com.mm.buss.alarmmotion;

import com.company.NetSDK.CFG_ALARMIN_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.buss.commonconfig.CommonConfigServer;
import com.mm.db.Device;
import com.mm.params.IN_SetNewDevConfig;
import com.mm.params.OUT_SetNewDevConfig;

/**
 * 	设置报警布防信息
 *
 */
public class SetAlarmMotionInfoTask extends BaseTask {
	private int mChannelNum;
    private CFG_ALARMIN_INFO mAlarmInfo;
    private OnSetAlarmInfoResultListener mListener;

    public SetAlarmMotionInfoTask(Device loginDevice, int channelNum,CFG_ALARMIN_INFO info,OnSetAlarmInfoResultListener listener)
	{
		this.mLoginDevice = loginDevice;
		this.mChannelNum = channelNum;
		this.mListener = listener;
		// The object is kept by reference, so changes made to it before the task runs are what
		// gets written.
		this.mAlarmInfo = info;
	}
	
	@Override
	protected void onPostExecute(final Integer result) {
		if (mListener != null) {//返回设置结果
            mListener.OnSetAlarmInfoResult(result);
		}
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... uuid) {
		//修改报警配置命令
        IN_SetNewDevConfig inParam = new IN_SetNewDevConfig();
        // This is the same command name AlarmMotionServer reads with, so a read and a write
        // address the same configuration.
        inParam.nCommand = "Alarm";
        inParam.nChannelID = mChannelNum;
		inParam.nCommandObject = mAlarmInfo;
        OUT_SetNewDevConfig outParam = new OUT_SetNewDevConfig();
        //设置参数
        if(!CommonConfigServer.instance().setNewDevConfig(loginHandle.handle,inParam,outParam)){
            return outParam.nErrorCode;
        }

        return 0;
	}

    /**
     *	设置报警布防信息  事件监听器
     */
    public interface   OnSetAlarmInfoResultListener
    {
        void OnSetAlarmInfoResult(int error);
    }
}
