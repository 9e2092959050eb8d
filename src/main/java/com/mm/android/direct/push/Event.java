/*
 * Holds a boolean flag, set and cleared under the object's own lock, whose monitor one thread
 * waits on while another sets it and notifies.
 */
package com.mm.android.direct.push;

public class Event {
    public boolean bSet = false;
    
    public Event(boolean bDown) {
        synchronized (this) {
            bSet = bDown;
        } 
    }
    
    public void setEvent() {
        synchronized(this) {
            bSet = true;
        }
    }
    
    public void resetEvent() {
        synchronized (this) {
            bSet = false;
        }
    }  
}
