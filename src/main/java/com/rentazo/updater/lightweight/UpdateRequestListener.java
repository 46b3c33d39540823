package com.rentazo.updater.lightweight;

/**
 * This interface represents a client wishing to receive responses to Intelligent Link
 * update requests.
 * 
 *
 */
public interface UpdateRequestListener 
{
	/**
	 * Responds asynchronously to requests to send a file to the Intelligent Link.
	 * 
	 * @param request the file request to be sent to the Intelligent Link.
	 */
	public void requestReceived(byte[] request);
	
}
