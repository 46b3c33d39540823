package com.rentazo.fa.data.ioi;

import java.util.EventObject;

import com.rentazo.fa.data.ioi.message.IOIMessage;

/**
 * Tells a sub collection's listeners what changed. The action is one of MESSAGE_ADDED (1),
 * MESSAGE_REMOVED (2), MESSAGE_CHANGED (3), CLEAR_ALL (4), SUB_REFRESH_MESSAGE_ADDED (5),
 * REFRESH_COMPLETE (6), STARTING_BLOB (7), STARTING_SUB_REFRESH (8) and SUB_REFRESH_COMPLETE (9).
 */
public class IOISubCollectionChangedEvent extends EventObject
{
	private static final long serialVersionUID = 1L;

	public static final int MESSAGE_ADDED = 1;
	public static final int MESSAGE_REMOVED = 2;
	public static final int MESSAGE_CHANGED = 3;
	public static final int CLEAR_ALL = 4;
	public static final int SUB_REFRESH_MESSAGE_ADDED = 5;
	public static final int REFRESH_COMPLETE = 6;
	public static final int STARTING_BLOB = 7;
	public static final int STARTING_SUB_REFRESH = 8;
	public static final int SUB_REFRESH_COMPLETE = 9;

	private final int action;
	private final transient IOIMessage message;

	/**
	 * @param message the message concerned, or null for the actions about the whole collection
	 */
	public IOISubCollectionChangedEvent(IOISubCollection source, int action, IOIMessage message)
	{
		super(source);
		this.action = action;
		this.message = message;
	}

	public int getAction()
	{
		return action;
	}

	public IOIMessage getMessage()
	{
		return message;
	}

	@Override
	public String toString()
	{
		return "IOISubCollectionChangedEvent[" + action + (message == null ? "" : ", " + message.getMsgId()) + "]";
	}
}
