/*
 * HTTP handler that gives every instance a process-wide, increasing sequence number and records
 * the newest one in a static field; it does nothing with response messages itself.
 */
package com.android.custom.http;

import android.os.Message;

import java.util.concurrent.atomic.AtomicLong;

public class VideoHttpHandler extends BaseHttpHandler {
	public static AtomicLong uniqueId = new AtomicLong(0L); 
    public static Long nextSequenceId = null;  
    /**
     * The field initializer runs before the constructor body, so the first handler created gets 1,
     * the second 2, and so on.
     */
    public Long sequenceId = nextId();  
	
    public VideoHttpHandler() {
    	// After construction, nextSequenceId holds the id of the handler created most recently.
    	nextSequenceId = sequenceId;
	}
    private static synchronized long nextId() {  
        /**
         * 1.atomic原子操作，多线程并发时一次只允许一个线程操作。 
         * 2.这里返回的是递增之后的值 
         */  
        return uniqueId.incrementAndGet();  
    }  
	
	@Override
	protected void onMessageHandle(Message msg) {
		
	}

}
