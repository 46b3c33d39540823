package com.rentazo.updater.lightweight;

/**
 * Callbacks for file requests and connection errors. Unlike the other file callbacks, fileReceived
 * carries no client or request ID.
 */
public interface UpdateListener 
{
	/**
	 * Called when information about a requested file has been received.
	 * 
	 * @param fileName the name of the file.
	 * @param updatePacket the received packet data.
	 * @param clientId the client Id of the request sender.
	 * @param requestId the request Id of the request.
	 */
	public void fileInfoReceived(String fileName, byte[] updatePacket, int clientId, int requestId);
		
	/**
	 * Called when a file request failed.
	 * 
	 * @param clientId the client Id of the request sender.
	 * @param requestId the request Id of the request.
	 * @param errorMessage a description of the error.
	 */
	public void fileReceivedError(int clientId, int requestId, String errorMessage);
	
	/**
	 * Called when the connection reports an error.
	 * 
	 * @param message a description of the error.
	 */
	public void connectionError(String message);
	
	/**
	 * Provides the requested file.
	 * 
	 * @param fileName the name of the file.
	 * @param fileData the data of the file.
	 * @param timestamp the timestamp of the file.
	 */
	public void fileReceived(String fileName, byte[] fileData, int timestamp);		
}
