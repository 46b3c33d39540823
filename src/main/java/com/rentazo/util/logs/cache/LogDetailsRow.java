/*
 * Holds one cached log record: entry ID, file name, user, type, subtype, timestamp, message and a
 * sent-to-server flag. Constructors fill progressively more of these fields; the rest are set
 * through setters. The record can be rendered as a string or as a JSON object. Each rendering has
 * a full form and a "message details" form that leaves out USER_ID.
 */
package com.rentazo.util.logs.cache;

import org.json.JSONObject;

public class LogDetailsRow {

	/**
	 * Kept as text; the constructors and setEntryID convert numbers with String.valueOf, so 42
	 * becomes "42". It stays null until one of them sets it.
	 */
	private String entryID = null;
	private String	fileName = null;
	private String	userID = null;
	private String 	type = null;
	private String	subType = null;
	/**
	 * Starts at 0 rather than null, but setTimeStampLong can still store null.
	 */
	private Long	timeStamp = 0l;
	private String	message = null;
	private boolean sentToServer = false;
	
	public LogDetailsRow() {
	}
	public LogDetailsRow(String fileName) {
			this.fileName = fileName;
	}
	public LogDetailsRow(int entryID, String fileName) {
		this.fileName = fileName;
		this.entryID = String.valueOf(entryID);
	}
	public LogDetailsRow(int entryID, String fileName, String type) {
		this.fileName = fileName;
		this.entryID = String.valueOf(entryID);
		this.type = type;
	}
	public LogDetailsRow(int entryID, String fileName, String type, String subType) {
		this.fileName = fileName;
		this.entryID = String.valueOf(entryID);
		this.type = type;
		this.subType = subType;
	}
	public LogDetailsRow(int entryID, String fileName, String type, String subType, String userID) {
		this.fileName = fileName;
		this.entryID = String.valueOf(entryID);
		this.type = type;
		this.subType = subType;
		this.userID = userID;
	}	
	/**
	 * Only this constructor sets timeStamp and sentToServer; no constructor sets message, so
	 * callers must use setMessage.
	 */
	public LogDetailsRow(int entryID, String fileName, String type, String subType, String userID, long timeStamp, boolean sentToServer) {
		this.fileName = fileName;
		this.entryID = String.valueOf(entryID);
		this.type = type;
		this.subType = subType;
		this.userID = userID;
		this.timeStamp = timeStamp;
		this.sentToServer = sentToServer;
	}	
	/**
	 * When entryID was never set, String.valueOf gives the text "null" rather than a null
	 * reference.
	 */
	public String getEntryID() {
		return String.valueOf(entryID);
	}
	public void setEntryID(long entryID) {
		this.entryID = String.valueOf(entryID);
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String file) {
		this.fileName = file;
	}
	public String getUserID() {
		return userID;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getSubType() {
		return subType;
	}
	public void setSubType(String subType) {
		this.subType = subType;
	}
	public Long getTimeStamp() {
		return timeStamp;
	}
	public void setTimeStampLong(Long time) { 
		this.timeStamp = time;
	}
	public  String getMessageStr() {
		return message;
	}	
	public  void setMessage(String msg) {
		message = msg;
	}
	@Override
	public String toString() {
		return "ENTRY_ID" + "=" + String.valueOf(entryID) + ", " +
			   "FILE_NAME" + "=" + fileName + ", " +
			   "USER_ID" + "=" + userID + ", " +
			   "TYPE" + "=" + type + ", " +
			   "SUB_TYPE" + "=" + subType + ", " +
			   "TIMESTAMP_LONG" + "=" + String.valueOf(timeStamp) + ", " +
			   "MESSAGE" + "=" + message;	
	}
	
	/**
	 * Same layout as toString but without USER_ID.
	 */
	public String getMessageDetailsToString() {
		return "ENTRY_ID" + "=" + String.valueOf(entryID) + ", " +
				   "FILE_NAME" + "=" + fileName + ", " +
				   "TYPE" + "=" + type + ", " +
				   "SUB_TYPE" + "=" + subType + ", " +
				   "TIMESTAMP_LONG" + "=" + String.valueOf(timeStamp) + ", " +
				   "MESSAGE" + "=" + message;	
		}
	
	/**
	 * The timestamp key is "TIMESTAMP" here, while the string forms use "TIMESTAMP_LONG". With
	 * org.json, put with a null value removes the key, so unset fields are left out of the object.
	 */
	public JSONObject getJSONObj() {		
		JSONObject obj = new JSONObject();

		obj.put("ENTRY_ID",entryID);
		obj.put("FILE_NAME",fileName);
		obj.put("USER_ID",userID);
		obj.put("TYPE",type);
		obj.put("SUB_TYPE",subType);
		obj.put("TIMESTAMP",timeStamp);
		obj.put("MESSAGE",message);
	    
	    return obj;
	}
	
	/**
	 * Same keys as getJSONObj except USER_ID.
	 */
	public JSONObject getMessageDetailsJSONObj() {		
		JSONObject obj = new JSONObject();

		obj.put("ENTRY_ID",entryID);
		obj.put("FILE_NAME",fileName);
		obj.put("TYPE",type);
		obj.put("SUB_TYPE",subType);
		obj.put("TIMESTAMP",timeStamp);
		obj.put("MESSAGE",message);
	    
	    return obj;
	}
	
	public void setSentToServer(boolean sentToServer) {
		this.sentToServer = sentToServer;
	}
	
	/**
	 * Boxes the primitive field, so the result is never null.
	 */
	public Boolean getSentToServer() {
		return sentToServer;
	}
}
