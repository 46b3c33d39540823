/*
 * Carries one outgoing message (group, message code, request ID, payload bytes and a flush flag)
 * for ServerWriteQueue. It renders itself for logs by scanning ServerConstants reflectively for a
 * field with the same value and a matching name prefix. Successful lookups are cached in static
 * maps shared by every instance.
 */
package com.rentazo.updater.lightweight;

import java.lang.reflect.Field;
import java.util.HashMap;

public class ServerWritePacket {
	private short group;
    private short message;
    private int requestID;
    private byte[] data;
    private boolean doFlush;
    
    public ServerWritePacket(short group, short message, int requestID,
			byte[] data, boolean doFlush) {
		super();
		setGroup(group);
		setMessage(message);
		setRequestID(requestID);
		// The payload array is kept by reference, not copied. Changes the caller makes before the
		// queue writes it end up on the wire.
		setData(data);
		setDoFlush(doFlush);
	}
    
	public byte[] getData() {
		return data;
	}
	public void setData(byte[] data) {
		this.data = data;
	}
	public boolean isDoFlush() {
		return doFlush;
	}
	public void setDoFlush(boolean doFlush) {
		this.doFlush = doFlush;
	}

	public short getGroup() {
		return group;
	}

	public void setGroup(short group) {
		this.group = group;
	}

	public short getMessage() {
		return message;
	}

	public void setMessage(short message) {
		this.message = message;
	}

	public int getRequestID() {
		return requestID;
	}

	public void setRequestID(int requestID) {
		this.requestID = requestID;
	}
    
	/**
	 * For group 68 and message 6901 this yields "ST_UPDATE : SUB_GET_FILE : ". Because extraData
	 * is empty, the string always ends with the trailing separator.
	 */
	public String toString() {
		String returnString;
		final String extraData = "";
		
		returnString = findGroupName(getGroup()) + " : "
				+ findMessageName(getMessage()) + " : " + extraData;
		return returnString;
	}
	
	
	
	private static String findMessageName(int message) {
		String messageName = guessMessageName(message);
		if (messageName == null) {
			messageName = Integer.toString(message);
		}

		return messageName;
	}

	private static HashMap<Integer, String> cachedFieldNames = new HashMap<Integer, String>();

	/**
	 * Tries the cache first, then reads each declared ServerConstants field as an int; byte and
	 * short values widen, and any read that throws is skipped. It stops at the first field whose
	 * value matches and whose name starts with SUB_ or RM_. Only hits are cached, so an unknown
	 * code is rescanned on every call before falling back to its decimal string.
	 */
	private static String guessMessageName(int message) {
		String messageName;

		messageName = cachedFieldNames.get(message);
		if (messageName == null) {// lets guess based on the ServerConstants
									// fields
			Class<?> infoClass = ServerConstants.class;
			Field[] fields = infoClass.getDeclaredFields();
			for (int i = 0; i < fields.length && messageName == null; i++) {
				try {
					int fieldID = fields[i].getInt(fields[i]);
					if (fieldID == message) {
						String name = fields[i].getName();
						if (name.startsWith("SUB_") || name.startsWith("RM_")) {
							cachedFieldNames.put(message, name);
							messageName = name;
						}
					}
				} catch (Exception ex) {
				}
			}
		}
		if (messageName == null) {
			messageName = Integer.toString(message);
		}
		return messageName;
	}

	private static HashMap<Integer, String> cachedGroupNames = new HashMap<Integer, String>();

	/**
	 * Same scan and caching as guessMessageName, but it accepts only ST_ names, so 201 resolves to
	 * ST_IDEALINK here.
	 */
	private static String guessGroupName(int group) {
		String groupName;

		groupName = cachedGroupNames.get(group);
		if (groupName == null) {// lets guess based on the ServerConstants
								// fields
			Class<?> infoClass = ServerConstants.class;
			Field[] fields = infoClass.getDeclaredFields();
			for (int i = 0; i < fields.length && groupName == null; i++) {
				try {
					int fieldID = fields[i].getInt(fields[i]);
					if (fieldID == group) {
						String name = fields[i].getName();
						if (name.startsWith("ST_")) {
							cachedGroupNames.put(group, name);
							groupName = name;
						}
					}
				} catch (Exception ex) {
				}
			}
		}
		if (groupName == null) {
			groupName = Integer.toString(group);
		}
		return groupName;
	}

	private static String findGroupName(int group) {
		String groupName = guessGroupName(group);
		if (groupName == null) {
			groupName = Integer.toString(group);
		}

		return groupName;
	}
	
}
