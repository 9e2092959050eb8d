/*
 * Builds the configManager.setConfig request that writes the device's MobilePushNotification
 * table, then encodes it as UTF-8 JSON. Callers fill the public fields, either directly or partly
 * through the five-argument constructor, and then call Serialize. Serialize nests everything as
 * {"method", "params": {"table": {registerId: settings}, "name", "channel": -1}}. It keeps no
 * state of its own, so it can be called again after fields change.
 */
package com.mm.buss.push;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 手机推送报警服务器参数
 */
public class PushSetRequest {
    public String m_registerId;
    public long m_periodOfValidity; 			 /* 有效期 */
    public String m_email;	   	   		 /* 邮箱地址 */
    public String m_passWord;
    /**
     * Keys are an event code, optionally followed by "&" and a sub-code; values are index lists,
     * and a null value is allowed.
     */
    public HashMap<String, ArrayList<Integer>> m_pushList = new HashMap();
    public String m_strAuthServerAddr;
    public int m_nAuthServerPort;
    public String m_strPushServerAddr;
    public int m_nPushServerPort;
    public String m_strPushServerAddrMain;
    public int m_nPushServerPortMain;
    public String m_strDevName;				//设备名称
    public String m_strDevID;				//设备ID
    public PushSetRequest()
    {

    }
    /**
     * Stores the caller's map itself, not a copy, so later changes to it show up in Serialize. The
     * map must not be null, because Serialize iterates it without a check. The server and device
     * fields keep their defaults (null or 0) until they are set.
     */
    public PushSetRequest(String registerId, long PeriodOfValidity, String email, String passWord, HashMap<String, ArrayList<Integer>> list)
    {
        m_registerId = registerId;
        m_periodOfValidity = PeriodOfValidity;
        m_email = email;
        m_passWord = passWord;
        m_pushList = list;
    }

    /**
     * Returns the request bytes, or null if building the JSON or encoding it fails, so callers
     * must check for null.
     */
    public byte[] Serialize()
    {
        JSONObject jsonObjGP = new JSONObject();
        try {
            JSONObject params = new JSONObject();
            params.put("ServerType", "Android");
            params.put("PeriodOfValidity", m_periodOfValidity);
            params.put("AuthServerAddr", m_strAuthServerAddr);
            params.put("AuthServerPort", m_nAuthServerPort);
            params.put("PushServerAddr", m_strPushServerAddr);
            params.put("PushServerPort", m_nPushServerPort);
            JSONObject nObj = new JSONObject();
            nObj.put("Address", m_strPushServerAddrMain);
            nObj.put("Port", m_nPushServerPortMain);
            params.put("PushServerMain", nObj);

            params.put("User",  m_email);
            params.put("Password", m_passWord);
            params.put("Certificate", "");
            params.put("SecretKey", "");
            params.put("DevName", m_strDevName);
            params.put("DevID", m_strDevID);

            JSONArray nArray = new JSONArray();

            Iterator iter = m_pushList.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                Object key = entry.getKey();
                Object value = entry.getValue();

                JSONObject nSub = new JSONObject();
                // "A&B" gives Code "A" and SubCode "B", while "A" alone gives an explicit JSON
                // null SubCode; anything after a second "&" is dropped.
                String[] strList = key.toString().split("&");
                nSub.put("Code", strList[0]);
                if(strList.length > 1)
                {
                    nSub.put("SubCode", strList[1]);
                }
                else {
                    nSub.put("SubCode", JSONObject.NULL);
                }

                if (value == null)
                {
                    // In org.json, put with a null value removes the key, so a null list leaves
                    // Indexs out of the entry.
                    nSub.put("Indexs", null);
                }
                else {
                    ArrayList<Integer> nList = (ArrayList<Integer>) value;
                    nSub.put("Indexs", new JSONArray(nList));
                }
                nArray.put(nSub);
            }
            params.put("Subscribes", nArray);

            JSONObject table = new JSONObject();
            // The register ID is the only key of the table object.
            table.put(m_registerId, params);

            JSONObject tableLast = new JSONObject();
            tableLast.put("table", table);
            tableLast.put("name","MobilePushNotification");
            tableLast.put("channel", -1);

            jsonObjGP.put("method","configManager.setConfig");
            jsonObjGP.put("params", tableLast);

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        byte[] buff = null;
        try {
            buff = jsonObjGP.toString().getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        return buff;

    }
}
