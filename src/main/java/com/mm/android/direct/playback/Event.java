/*
 * Holds a boolean flag that threads set and clear under this object's monitor; the picture manager
 * pairs it with wait and notify to signal a finished download.
 */
package com.mm.android.direct.playback;

public class Event
{
    public Event(boolean bsetevent)
    {
        synchronized(this)
        {
            bSet = bsetevent;
        }
    }
    public boolean bSet = false;
    public void setEvent(){
        synchronized(this)
        {
            bSet = true;
        }        
    }
    public void resetEvent(){
        synchronized(this)
        {
            bSet = false;
        }        
    }
}
