/*
 * Runs a dedicated thread that drains an unbounded queue of ServerWritePackets and writes each one
 * to the ServerConnection, so addPacket never waits on the socket. Each packet is written and
 * flushed while holding the NDataOutputStream's lock. Other writers that synchronize on that same
 * stream therefore cannot interleave inside a packet.
 */
package com.rentazo.updater.lightweight;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerWriteQueue extends Thread {
	private Logger log = LoggerFactory.getLogger(getClass());
	
	private final BlockingQueue<ServerWritePacket> writeQueue = new LinkedBlockingQueue<ServerWritePacket>();
	private final NDataOutputStream dataOutputStream;
	private final ServerConnection connection;
	/**
	 * Initialised from the logSends system property via Boolean.getBoolean and changeable later
	 * through setLogSends.
	 */
	private boolean logSends = Boolean.getBoolean("logSends");

	
	
	public ServerWriteQueue(ServerConnection connection, NDataOutputStream dataOutputStream) {
		super(ServerWriteQueue.class.getSimpleName());
		if(connection == null){
			throw new IllegalArgumentException("parameter 'connection' cannot be null");
		}
		if(dataOutputStream == null){
			throw new IllegalArgumentException("parameter 'dataOutputStream' cannot be null");
		}
		this.connection = connection;
		this.dataOutputStream = dataOutputStream;
	}

	public void addPacket(ServerWritePacket packet){
		writeQueue.add(packet);
	}
	@Override
	public void run() {
		// take() blocks until a packet arrives. Catching the InterruptedException clears the
		// interrupt flag, so interrupt() sets it again and the loop ends. Any other exception is
		// logged and the loop keeps running.
		while(!isInterrupted()){
			try {	
				ServerWritePacket packet = writeQueue.take();
				if(packet != null){
					writePacket(packet);
				}
			} catch (InterruptedException e) {
				interrupt();
			}catch(Exception e){
				log.error(e.getLocalizedMessage(),e);
			}
		}
	}

	/**
	 * Writes group, message, request ID, the connection's client address and port, one 0xFF byte,
	 * the payload length and the payload, then flushes. Any failure, including a null payload, is
	 * logged and the packet is dropped without a retry.
	 */
	private void writePacket(ServerWritePacket packet) {
		try {
			synchronized (dataOutputStream) {
				connection.writeBSShort(packet.getGroup());
				connection.writeBSShort(packet.getMessage());
				connection.writeBSInt(packet.getRequestID());
				connection.writeBSInt(connection.clientAddress); // clientIP
				connection.writeBSShort(connection.clientPort);
				connection.writeByte(0xFF); // convertBuf

				connection.writeBSInt(packet.getData().length);
				connection.write(packet.getData(), false);
				connection.flush();
	
				if (packet.getMessage() != 0
						&& logSends) {
					log.debug("Sending:" + packet.toString());
				}
			}

		} catch (Exception e) {
			log.error(e.getLocalizedMessage(),e);
		}
	}

	/**
	 * Only sets the interrupt flag. The loop exits at its next check, and packets still queued are
	 * not written.
	 */
	public void cancel() {
		interrupt();
	}

	public void setLogSends(boolean logSends) {
		this.logSends = logSends;
	}

}
