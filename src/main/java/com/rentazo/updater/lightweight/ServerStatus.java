/*
 * Grades a server by its most recent response time against two thresholds, keeping that time and
 * the resulting status.
 */
package com.rentazo.updater.lightweight;

public class ServerStatus {
	public static final int OK_STATUS = 1;
	public static final int OK_LOW = 2;
	public static final int OK_WARNING = 3;
	public static final int OK_HIGH = 4;
	public static final int OK_CRITICAL = 5;
	
	protected static final int NUM_RESPONSES = 5;

	public static final int DEFAULT_WARNING_TIME = 5000;
	public static final int DEFAULT_CRITICAL_TIME = 15000;
	

    /* server data members.
     */
    
	protected long lastResponse;
    protected int currentStatus = OK_STATUS;
    protected int serverID;
	protected long maxOKStatusResponseTime; //max response time for ok status
	protected long maxWarningStatusResponseTime;//max response time for warning status
    
	public ServerStatus(int serverID){
		this.serverID = serverID;
		// The OK ceiling takes DEFAULT_WARNING_TIME and the warning ceiling takes
		// DEFAULT_CRITICAL_TIME.
		maxOKStatusResponseTime = DEFAULT_WARNING_TIME;
		maxWarningStatusResponseTime = DEFAULT_CRITICAL_TIME;
	}
	
	public int addResponse(long response){
		lastResponse = response;

		return checkResponse();
	}

	
	protected  int checkResponse() {
		
		int newStatus = OK_STATUS;
		
		// Both comparisons are strict. For example, 5000 stays OK_STATUS, 5001 gives OK_LOW, 15000
		// stays OK_LOW and 15001 gives OK_WARNING.
		if(lastResponse > maxOKStatusResponseTime){
			newStatus = ServerStatus.OK_LOW;
			
			if(lastResponse > maxWarningStatusResponseTime){
				newStatus = ServerStatus.OK_WARNING;
			}			
		}
		
		if(currentStatus != newStatus){
			currentStatus = newStatus;
		}
		
		return newStatus;
	}


	
}
