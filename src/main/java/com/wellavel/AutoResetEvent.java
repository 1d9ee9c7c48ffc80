/*
 * A one-waiter gate: set() opens it and wakes a thread blocked in wait(), and wait() closes it
 * again before returning.
 */
package com.wellavel;

public class AutoResetEvent {
	
	private final Object monitor = new Object();
    private volatile boolean open = false;
    
	public AutoResetEvent(boolean open) { 
    	this.open = open;
    }
    
	public void wait(int interval) {
		
    	synchronized (monitor) 
    	{
    		while(open==false){
    			try {
    				monitor.wait(interval);
    				// Marks the gate open after any wakeup, including a timeout, so a timeout ends
    				// the wait just as set() does.
    				open=true;
    				} catch (java.lang.Exception e) { }
    			}
    		open=false;
    	}
    	
    }
    
    public void set() {
        synchronized (monitor) {
            open = true;
            monitor.notify();
        }
    }
    
    public void reset() {
        open = false;
    }
    	
}
