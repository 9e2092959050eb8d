/*
 * Hands Runnables to one lazily created pool of five threads; extra tasks queue until a thread is
 * free.
 */
package com.mm.android.clouddisk;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolFactory {   
    private ExecutorService mThreadPool;  
    private static ThreadPoolFactory mInstance = null;  
   
    public static ThreadPoolFactory getInstance(){   
        if (mInstance == null){   
            mInstance = new ThreadPoolFactory();   
        }   
        return mInstance;   
    }   
   
    private ThreadPoolFactory(){   
        mThreadPool = Executors.newFixedThreadPool(5);   
    }   
   
    public void execute(Runnable r){   
        mThreadPool.submit(r);   
    }   
    
    /**
     * Interrupts running tasks and drops queued ones; the singleton keeps this pool afterwards.
     */
    public void stopAll(){
    	mThreadPool.shutdownNow();
    }
}
