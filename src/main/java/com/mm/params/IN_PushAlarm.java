package com.mm.params;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Input of an alarm push subscription: the app's register id, the push servers, the device, and
 * the channels subscribed per event type.
 */
public class IN_PushAlarm {
    /** 1: old protocol, 2: config protocol. */
    public int nProtocolVersion = 1;
    public String strConfigName;
    public String strRegisterId;
    public String strAppID;
    /**
     * How long the subscription stays valid.
     */
    public long nPeriodOfValidity;
    public String strDeveloperEmail;
    public String strDeveloperPassword;
    /**
     * Key is the event type, value the channels subscribed for it. The map starts empty.
     */
    public HashMap<String, ArrayList<Integer>> mapPushList = new HashMap<String, ArrayList<Integer>>();
    public String strAuthServerAddress;
    public int nAuthServerPort;
    public String strPushServerAddress;
    public int nPushServerPort;
    public String strPushServerAddressMain;
    public int nPushServerPortMain;
    public String strDevName;
    public String strDevID;
    public String strNoAnsweredNumbers;
}
