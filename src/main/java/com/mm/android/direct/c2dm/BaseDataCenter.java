package com.mm.android.direct.c2dm;

import android.content.Context;

/**
 * Template for handling one push message: parse, drop if not ours, trim the store, save, then
 * notify. Subclasses supply each step.
 */
public abstract class BaseDataCenter implements IDataCenter {
    
    protected PushMsgHolder msgHolder;
    protected String pushMsg;
    protected C2DMReciveListenter mListener = null;
    //each dataCenter contains different message handle policy.
    //by the pushMessage type that send by cloud.
    //we can get the type(CCTV,VMS,VTO) and DeviceID  sperate by special char
    //dela with the message and handle message  by the type and DeviceId
    
    public BaseDataCenter(){
        msgHolder = new PushMsgHolder();
    }
    
    public void setReciveListener(C2DMReciveListenter l){
        mListener = l;
    }
    
    @Override
    public void handleMessage(Context ctx, String msg) {
        //step 1: pase the messageData
        pushMsg = msg;
        // msgHolder is replaced on every message, and the later steps read this field, so calls
        // are not safe to run at the same time.
        msgHolder = parsePushMsg(msg);
        //Cloud will send the message have been deleted .so check out the valid first
        if(!msgHolder.mIsBelong){
            return;
        }
        
        //step 2: check the lre total .if over the max ,for a valid push message,delete the first
        checkMsgNum(ctx);
        
        //step 3: persistent the data to SharedPreferences
        String savedMsg = packageAndsavePushMsg(ctx);
        
        //step 4: show notification in notification bar
        showNotification(ctx, savedMsg);
    }
    
    protected abstract PushMsgHolder parsePushMsg(String msg);
    
    protected abstract void checkMsgNum(Context ctx);

    protected abstract String packageAndsavePushMsg(Context ctx);
    
    protected abstract void showNotification(Context ctx,String tickText);
}
