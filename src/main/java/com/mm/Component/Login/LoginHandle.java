/*
 * Plain holder with public fields for a device login result, returned by INameSolution's native
 * login calls.
 */
package com.mm.Component.Login;

public class LoginHandle {
	public long handle;
	public int errorCode;
	public int channelNumber;
	public int alarmInNumber;
	public int alarmOutNumber;
	public int diskNumber;
	
	public int  lockLeftTime;
	public int  byLeftLogTimes;
	public int  dvrType; 
	 
	public String deviceId;
	
	public String serialNumber;
}
