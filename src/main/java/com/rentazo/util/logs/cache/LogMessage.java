/*
 * Combines one user-details object and one log-row-details object into a single log entry, which
 * can be produced as a string or as one merged JSON object. Most getters pass straight through to
 * whichever of the two objects holds the field.
 */
package com.rentazo.util.logs.cache;

import org.json.JSONObject;

public class LogMessage {
	private final LogDetailsUser userDetails;
	private final LogDetailsRow logRowDetails;
	LogMessage(LogDetailsUser userDetails, LogDetailsRow logRowDetails){
			this.userDetails = userDetails;
			this.logRowDetails = logRowDetails;
	}

	public String getString(){
		return userDetails.toString() + logRowDetails.getMessageDetailsToString();
	}
	
	/**
	 * Starts from a copy of the user fields, then puts each row-detail key in turn, so a key
	 * present in both ends up with the row-detail value.
	 */
	public JSONObject getJSON(){
		JSONObject userDetailsJSON = userDetails.getJSONObj();
		JSONObject logRowDetailsJSON = logRowDetails.getMessageDetailsJSONObj();
		JSONObject retval = new JSONObject(userDetailsJSON, JSONObject.getNames(userDetailsJSON));
        for(final String rowDeatilsKey : JSONObject.getNames(logRowDetailsJSON)){
        	retval.put(rowDeatilsKey, logRowDetailsJSON.get(rowDeatilsKey));
        }
        return retval;
	}

	public String getEntryID(){
		return logRowDetails.getEntryID();
	}
	public String getOEPort() {
		return userDetails.getOePort();
	}

	public String getDomain() {
		return userDetails.getDomain();
	}

	public String getHomeCompany() {
		return userDetails.getHomeCompany();
	}

	public String getOEIP() {
		return userDetails.getOeIP();
	}
	
	public String getSubType() {
		return logRowDetails.getSubType();
	}

	public String getFileName() {
		return logRowDetails.getFileName();
	}

	public Long getTimestamp() {
		return logRowDetails.getTimeStamp();
	}

	public String getAuthIP() {
		return userDetails.getAuthIP();
	}

	public String getMessage() {
		return (logRowDetails.getMessageStr());
	}

	public String getMDLogin() {
		return userDetails.getMdLogin();
	}
	
	public String getAuthPort() {
		return userDetails.getAuthPort();
	}

	public String getVersion() {
		return userDetails.getVersion();
	}

	public String getPrimaryConn() {
		return userDetails.getPrimaryConnection();
	}

	public String getOELogin() {
		return userDetails.getOELogin();
	}
	
	public String getType() {
		return logRowDetails.getType();
	}

	/**
	 * Delegates with no argument; the user-details object decides what value is set.
	 */
	public void setOELogin() {
		userDetails.setOELogin();
	}

}
