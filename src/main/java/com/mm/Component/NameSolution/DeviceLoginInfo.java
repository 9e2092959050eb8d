package com.mm.Component.NameSolution;

/**
 * What INameSolution needs to reach and log in to one device: for an address device
 * (LoginDeviceType 2) the address in domain and the port; for DDNS (1) the domain; for P2P (0) the
 * serial number in deviceSequence and the relay servers to try.
 */
public class DeviceLoginInfo {
	public String deviceID;
	public String user;
	public String passWord;
	public int port;
	public int isNetSDKOpt;
	public int LoginDeviceType;
	public String deviceSequence;
	public String[] p2pServer;
	public String domain;
}
