/*
 * Default TIDataConsumer that sends each parsed import message straight to the server, ignores
 * completion and reports a fixed created-message type.
 */
package com.rentazo.fa.view.tableimport;

import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;

public class DefaultTIDataConsumer implements TIDataConsumer
{
	public DefaultTIDataConsumer()
	{
		
	}
	
	public void processImportMessage(OEMessage parsedImportMessage)
	{
		// Basic implementation, just send to server
		OEServerConnection.sendMessage(parsedImportMessage);
	}

	/**
	 * Completion is ignored whether or not the import succeeded.
	 */
	public void processComplete(boolean success)
	{
	
	}
	
	public int getCreatedMessageType()
	{
		// Fixed message type code, returned the same on every call.
		return(197);
	}
	
}
