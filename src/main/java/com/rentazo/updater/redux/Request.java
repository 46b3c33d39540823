/*
 * Tracks one block request of a FileContainer: the block index, the request id, how often it was
 * retried and how many bytes have arrived. Nothing is synchronized.
 */
package com.rentazo.updater.redux;

public class Request
{
	FileContainer fileContainer;
	int block;
	int requestId;
	int tryCount = 0;
	/**
	 * Builds up over several addBytesReceived calls; an int overflows past about 2 GB.
	 */
	int bytesReceived = 0;

	public Request(FileContainer fileContainer, int block, int requestId)
	{
		this.fileContainer = fileContainer;
		this.block = block;
		this.requestId = requestId;
	}

	public FileContainer getFileContainer()
	{
		return fileContainer;
	}

	public int getBlock()
	{
		return block;
	}

	public int getRequestId()
	{
		return requestId;
	}

	public int getTryCount()
	{
		return tryCount;
	}

	public void retry()
	{
		tryCount++;
	}

	public void addBytesReceived(int bytes)
	{
		bytesReceived += bytes;
	}

	public int getBytesReceived()
	{
		return bytesReceived;
	}
}
