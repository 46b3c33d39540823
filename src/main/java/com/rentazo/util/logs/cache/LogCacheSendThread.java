package com.rentazo.util.logs.cache;

import com.rentazo.log.cache.MetricLogOptions;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class LogCacheSendThread extends Thread{
	private final AtomicBoolean continueRunning = new AtomicBoolean(true);
	private volatile LogCacheManager lcm = null;
	private final AtomicInteger sendInterval;
	private String fileName = null;
	
	public LogCacheSendThread(LogCacheManager logCacheManager, String fileName) {
		super("LogCacheSendThread");
		
		this.lcm = logCacheManager; 
		this.fileName = fileName;
		// The interval is read once, so later option changes do not affect a running thread.
		sendInterval = new AtomicInteger(MetricLogOptions.getLogSendTime());
	}
	@Override
	public void run() {
		// The thread sleeps before each send, so the first send comes one full interval after
		// start.
		while(continueRunning.get()){
			try {
				Thread.sleep(sendInterval.get());
				
				sendAutomaicFiles();
			} catch (InterruptedException e) {
				//let once around the loop again.
			}
		}
	}

	/**
	 * sendAutomaicFiles - send automatic event logs 
	 */
	private void sendAutomaicFiles() {
		// lcm is nulled by close, so a pass that starts after close sends nothing.
		LogCacheManager manager = lcm;
		if(manager != null) {
			manager.sendAutomatic(fileName);
		}
	}
	
	/**
	 * close - stops the send thread, sending pending in-memory logs first
	 * unless stopping for an error
	 * 
	 * @param isStopForError - true when stopping because of an error
	 */
	public void close(boolean isStopForError){
		
		// Clearing the flag first stops further loop passes; the final send then runs on the
		// caller's thread before lcm is dropped and the sleep is interrupted.
		continueRunning.set(false);
		lcm.setIsNotClosing(false);

		if(lcm.isInMemory() && !isStopForError) {
			sendAutomaicFiles();
		}
		lcm = null;
		interrupt();
	}	
	
	/**
	 * setFileName - set log file name 
	 * 
	 * @param fileName - log file name we need to scan for logs not sent  
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
