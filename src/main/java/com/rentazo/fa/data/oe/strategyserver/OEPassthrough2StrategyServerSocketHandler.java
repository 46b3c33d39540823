package com.rentazo.fa.data.oe.strategyserver;

import com.rentazo.event.EventRegistry;
import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.data.USNumberFormatUtil;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.helpers.OEAuthenticator;
import com.rentazo.fa.event.oe.strategyserver.PassthroughOEEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.IntHashtable;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * This class implements a non-blocking listening socket on localhost which
 * accepts null-delimited messages: a field count followed by fields, each made
 * of a field name, a byte size and the field data. The fields carry the name of
 * a destination OE strategy and the encoded passthrough data. Individual
 * messages are distinct and have no interdependencies, however there may be
 * multiple successions of unrelated messages on a single connection.
 *
 * @see OEAuthenticator
 * @see PassthroughOEEvent
 */
public final class OEPassthrough2StrategyServerSocketHandler extends Thread {
	private static final ResourceHandler theStringBundle = ResourceManager.getResourceHandler(IdeaLinkBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	private static final String OELOGIN_REQUIRED = theStringBundle.getString("PASSTHRU_OELOGIN_REQUIRED");

	/**
	 * Loop a Selector to manage all Sockets
	 */
	private static Selector selector;

	/**
	 * Input read buffer for Sockets
	 */
	private ByteBuffer buffer;

	/**
	 * port identifier -> MessagePieces instance
	 */
	private static final IntHashtable incomingPiecesHash = new IntHashtable();

	/**
	 * port identifier -> outgoing message queue
	 */
	private static final IntHashtable outgoingMessageQueuesHash = new IntHashtable();

	private static final Object outgoingLock = new Object();

	/**
	 * Opened ServerSocket instance
	 */
	private ServerSocketChannel serverSocket;

	private boolean bStopping = false;

	/**
	 * Constructor for constructing instance and setting Thread name
	 *
	 * @throws BindException
	 */
	public OEPassthrough2StrategyServerSocketHandler(int port) throws BindException {
		this.buffer = ByteBuffer.allocateDirect(1024);

		setName(getClass().getSimpleName());
		try {
			serverSocket = ServerSocketChannel.open();
			serverSocket.socket().bind(new InetSocketAddress("localhost", port));
			selector = Selector.open();
			serverSocket.configureBlocking(false);
			serverSocket.register(selector, SelectionKey.OP_ACCEPT);
		} catch (IOException e) {
			if (e instanceof BindException) {
				try {
					serverSocket.close();
				} catch (IOException ignored) {
				}
				throw (BindException) e;
			}
			e.printStackTrace();

		}
	}

	public void run() {
		SelectionKey key = null;
		while (!bStopping) {
			try {
				int n = selector.select();
				examineOutputQueue();
				if (n == 0) {
					continue;
				}

				Iterator<SelectionKey> it = selector.selectedKeys().iterator();

				while (it.hasNext()) {
					key = it.next();
					if (key.isAcceptable()) {
						stronglyEncourageOELogin();

						// Handles the accept of the socket.
						ServerSocketChannel server = (ServerSocketChannel) key.channel();
						SocketChannel channel = server.accept();

						registerChannel(selector, channel, SelectionKey.OP_READ);

						int remotePort = channel.socket().getPort();
						// initialize a MsgPiece for specified port identifier
						incomingPiecesHash.put(remotePort, new MessagePieces(remotePort));
						// initialize an outbound queue
						Vector<PassthroughOEEvent> outputQueue = new Vector<PassthroughOEEvent>();
						synchronized (outgoingLock) {
							outgoingMessageQueuesHash.put(remotePort, outputQueue);
						}
					}
					if (key.isReadable()) {

						// Hand off to a method which reads from the socket.
						readDataFromSocket(key);

						// Allow OP_READ again
						int interestOps = key.interestOps();
						interestOps |= SelectionKey.OP_READ;
						key.interestOps(interestOps);
						key.selector().wakeup();
					}
					if (key.isWritable()) {
						writeDataToSocket(key);

					}
					it.remove();
				}
			} catch (Exception e) {
				if (key != null) {
					try {
						SelectableChannel channel = key.channel();
						if (channel instanceof SocketChannel) {
							SocketChannel socketChannel = (SocketChannel) channel;
							int remotePort = socketChannel.socket().getPort();

							incomingPiecesHash.remove(remotePort);
							synchronized (outgoingLock) {
								outgoingMessageQueuesHash.remove(remotePort);
							}
							socketChannel.close();
						}

					} catch (IOException ignored) {

					}
				}
			}
		}
	}

	/**
	 * This method reads the incoming data from the SocketChannel set in the
	 * SelectionKey.
	 * 
	 * @param key
	 * @throws IOException
	 */
	private void readDataFromSocket(SelectionKey key) throws IOException {
		SocketChannel socketChannel = (SocketChannel) key.channel();
		int remotePort = socketChannel.socket().getPort();
		MessagePieces messagePieces = (MessagePieces) incomingPiecesHash.get(remotePort);

		int count;
		buffer.clear();
		while ((count = socketChannel.read(buffer)) > 0) {
			// Flip the buffer.
			buffer.flip();
			// Allocate space and read from buffer
			byte[] bBuffer = new byte[count];
			buffer.get(bBuffer, 0, count);
			messagePieces.parseMessage(bBuffer);
			// Disallow READ
			key.interestOps(key.interestOps() & ~SelectionKey.OP_READ);
			// Clear out buffer to prepare for next read.
			buffer.clear();
		}
		if (count < 0) {
			// This will result in an exception being thrown later.

			incomingPiecesHash.remove(remotePort);
			synchronized (outgoingLock) {
				outgoingMessageQueuesHash.remove(remotePort);
			}
			socketChannel.close();
		}
	}

	private void writeDataToSocket(SelectionKey key) throws IOException {
		final byte nullByte = (byte) 0;
		synchronized (outgoingLock) {
			SocketChannel socketChannel = (SocketChannel) key.channel();
			final int eventPort = socketChannel.socket().getPort();
			ByteBuffer pending = (ByteBuffer) key.attachment();
			if (pending != null) {
				socketChannel.write(pending);
				if (pending.hasRemaining()) {
					return;
				}
				key.attach(null);
			}
			Vector<PassthroughOEEvent> outputQueue = (Vector<PassthroughOEEvent>) outgoingMessageQueuesHash.get(eventPort);
			if (outputQueue != null && !outputQueue.isEmpty()) {
				// Get the head of the outbound piece queue
				PassthroughOEEvent passthroughEvent = outputQueue.remove(0);

				// Pack the fields
				String numFields = "2";
				String strategyFieldName = "strategyname";
				byte[] strategyFieldData = passthroughEvent.getStrategyName().getBytes();
				String strategyFieldSize = Integer.toString(strategyFieldData.length);
				String passthroughFieldName = "passthrough";
				byte[] passthroughFieldData = passthroughEvent.getPassthroughData();
				String passthroughFieldSize = Integer.toString(passthroughFieldData.length);
				// Pack overview
				// <number fields><null byte>
				// <strategy field name><null byte>
				// <strategy field byte size><null byte>
				// <strategy field data (no trailing null)>
				// <passthrough field name><null byte>
				// <passthrough field byte size><null byte>
				// <passthrough field data (no trailing null)>

				// Calc size for ByteBuffer
				final int bufferSize = numFields.length() //
						+ 1 // null byte
						+ strategyFieldName.length() //
						+ 1 // null byte
						+ strategyFieldSize.length() //
						+ 1 // null byte
						+ strategyFieldData.length //
						+ passthroughFieldName.length() //
						+ 1 // null byte
						+ passthroughFieldSize.length() //
						+ 1 // null byte
						+ passthroughFieldData.length //
				;
				ByteBuffer buffer = ByteBuffer.allocateDirect(bufferSize);

				buffer.put(numFields.getBytes());
				buffer.put(nullByte);

				buffer.put(strategyFieldName.getBytes());
				buffer.put(nullByte);

				buffer.put(strategyFieldSize.getBytes());
				buffer.put(nullByte);

				buffer.put(strategyFieldData);
				// assume NO trailing null byte

				buffer.put(passthroughFieldName.getBytes());
				buffer.put(nullByte);

				buffer.put(passthroughFieldSize.getBytes());
				buffer.put(nullByte);

				buffer.put(passthroughFieldData);
				// assume NO trailing null byte

				// Flip buffer and write data
				buffer.flip();
				socketChannel.write(buffer);
				if (buffer.hasRemaining()) {
					key.attach(buffer);
					key.interestOps(key.interestOps() | SelectionKey.OP_WRITE);
					return;
				}

				// We removed the message we just sent from the outbound
				// passthrough message queue. Deregister Write interest if
				// the outbound queue is now empty.
				if (outputQueue.isEmpty()) {
					key.interestOps(key.interestOps() & ~SelectionKey.OP_WRITE);

				} else {

					// In order for this selection key to fire off additional
					// writes, it has to be : INTERESTED in sending more
					// outbound data
					// AND
					// THERE is more to send.
					key.interestOps(key.interestOps() | SelectionKey.OP_WRITE);
					key.selector().wakeup();
				}
			} else {
				key.interestOps(key.interestOps() & ~SelectionKey.OP_WRITE);
			}
		}
	}

	private void registerChannel(Selector selector, SocketChannel channel, int ops) throws IOException {
		if (channel == null) {
			return;
		}
		channel.configureBlocking(false);
		channel.register(selector, ops);
	}

	/**
	 * Queues a passthrough event to be sent to the client connection
	 * identified by the event.
	 * 
	 * @param event
	 */
	public static void queueOutgoingData(PassthroughOEEvent event) {
		synchronized (outgoingLock) {
			int eventPort = Util.parseInt(event.getClientConnectionID());
			Vector<PassthroughOEEvent> outputQueue = (Vector<PassthroughOEEvent>) outgoingMessageQueuesHash.get(eventPort);
			if (outputQueue != null) {
				outputQueue.add(event);

				// Force return from select to parse outbound message queues
				selector.wakeup();
			}
		}
	}

	/**
	 * Registers write interest for every client whose outbound queue is not
	 * empty.
	 */
	protected void examineOutputQueue() {
		synchronized (outgoingLock) {
			Enumeration<?> keyEnum = outgoingMessageQueuesHash.keys();
			while (keyEnum.hasMoreElements()) {
				Integer portInteger = (Integer) keyEnum.nextElement();
				int clientPort = portInteger.intValue();
				Vector<PassthroughOEEvent> outputQueue = (Vector<PassthroughOEEvent>) outgoingMessageQueuesHash.get(clientPort);
				if (!outputQueue.isEmpty()) {
					SelectionKey targetKey = null;
					Iterator<?> iter = selector.keys().iterator();
					while (iter.hasNext()) {
						SelectionKey key = (SelectionKey) iter.next();
						SelectableChannel channel = key.channel();
						if (channel instanceof SocketChannel) {
							SocketChannel socketChannel = (SocketChannel) channel;
							if (socketChannel.socket().getPort() == clientPort) {
								targetKey = key;
								targetKey.interestOps(targetKey.interestOps() | SelectionKey.OP_WRITE);
								break;
							}
						}
					}
					if (targetKey == null) {
						StringOut.println("Error, can't find selection key for port: " + clientPort + " [" + outputQueue.get(0) + "]");
					}
				}
			}
		}
	}

	/**
	 * Attempts an OE login if not authenticated and posts a server message if
	 * still not authenticated.
	 */
	protected void stronglyEncourageOELogin() {
		if (!OEServerConnection.isAuthenticated()) {
			OEAuthenticator.synchronousLogin(null);
		}

		if (!OEServerConnection.isAuthenticated()) {
			ServerMessageEvent event = new ServerMessageEvent(this, 8, 0, 30, OELOGIN_REQUIRED);
			EventRegistry.postEvent("ServerMessage", event);
		}
	}

	class MessagePieces {

		public static final String STRATEGY_NAME_FIELD = "strategyname";

		public static final String PASSTHROUGH_FIELD = "passthrough";

		//
		// overall message state
		//
		protected int port;

		protected byte[] buffer;

		protected int fieldsRemaining;

		protected String strategyName;

		protected byte[] passthroughData;

		//
		// current field state
		//
		protected String fieldName;

		protected int fieldSize;

		protected byte[] fieldData;

		protected boolean haveNumFields;

		protected boolean haveFieldName;

		protected boolean haveFieldSize;

		public MessagePieces(int port) {
			this.port = port;
			startFromScratch();
		}

		private void startFromScratch() {
			resetBetweenFields();
			//
			// remainder is overall state between messages
			//
			haveNumFields = false;
			fieldsRemaining = -1;
			strategyName = null;
			passthroughData = null;
		}

		private void resetBetweenFields() {
			//
			// be specific that we're re-setting all pertinent fields here
			//
			haveFieldName = false;
			haveFieldSize = false;
			fieldName = null;
			fieldSize = -1;
			fieldData = null;
		}

		private void parseMessage(byte[] bBuffer) {
			boolean done = true;

			if (buffer == null) {
				buffer = new byte[bBuffer.length];
				System.arraycopy(bBuffer, 0, buffer, 0, bBuffer.length);
			} else {
				// make room for new bytes read
				byte[] newBuffer = new byte[buffer.length + bBuffer.length];
				System.arraycopy(buffer, 0, newBuffer, 0, buffer.length);
				System.arraycopy(bBuffer, 0, newBuffer, buffer.length, bBuffer.length);
				buffer = newBuffer;
			}

			do {
				done = true;

				//
				// First, read NumFields
				//
				if (!haveNumFields) {
					if (buffer != null && buffer.length > 0) {
						int nullIdx = findNullInBuffer();
						if (nullIdx > 0) {
							String numFields = new String(buffer, 0, nullIdx).trim();
							try {
								fieldsRemaining = USNumberFormatUtil.parseInt(numFields);
								removeBufferFrontChunk(nullIdx + 1);
								haveNumFields = true;
							} catch (NumberFormatException nfe) {
								StringOut.println("Unable to parse number of fields in OEPassthrough2StrategyServerSocketHandler: " + nfe);
							}
						}
					}
				}

				//
				// Next, read fieldName, then fieldByteSize, then fieldBytes
				//
				if (haveNumFields) {
					//
					// First, read field name
					//
					if (!haveFieldName) {
						int nullIdx = findNullInBuffer();
						if (nullIdx > 0) {
							fieldName = new String(buffer, 0, nullIdx).trim().toLowerCase();
							removeBufferFrontChunk(nullIdx + 1);
							haveFieldName = true;
						}
					}

					//
					// Then, read field size
					//
					if (haveFieldName) {
						if (!haveFieldSize) {
							int nullIdx = findNullInBuffer();
							if (nullIdx > 0) {
								String fieldSizeStr = new String(buffer, 0, nullIdx).trim();
								try {
									fieldSize = USNumberFormatUtil.parseInt(fieldSizeStr);
									removeBufferFrontChunk(nullIdx + 1);
									haveFieldSize = true;
								} catch (NumberFormatException nfe) {
									StringOut.println("Unable to parse number Field Size in OEPassthrough2StrategyServerSocketHandler: " + nfe);
								}
							}
						}

						if (haveFieldSize && buffer != null && buffer.length >= fieldSize) {
							fieldData = new byte[fieldSize];
							System.arraycopy(buffer, 0, fieldData, 0, fieldSize);
							removeBufferFrontChunk(fieldSize);

							if (buffer != null && buffer.length > 0) {
								done = false;
							}

							//
							// finalize a (completely parsed) field
							//
							fieldsRemaining--;
							if (STRATEGY_NAME_FIELD.equalsIgnoreCase(fieldName)) {
								strategyName = new String(fieldData).trim();
							} else if (PASSTHROUGH_FIELD.equalsIgnoreCase(fieldName)) {
								passthroughData = fieldData;
							} else {
								StringOut.println("OEPassthrough2StrategyServerSocketHandler encountered unknown field: " + fieldName);
							}

							//
							// be specific about what to reset between fields
							//
							resetBetweenFields();

							//
							// at end of message?
							//
							if (fieldsRemaining == 0) {
								//
								// finalize a (completely parsed) message
								//
								postOEServerBoundMessage();

								//
								// be specific about what to reset between
								// messages
								//
								startFromScratch();
							}
						}
					}
				}
			} while (!done);
		}

		private void postOEServerBoundMessage() {
			stronglyEncourageOELogin();
			PassthroughOEEvent passthroughEvent = new PassthroughOEEvent(this, Integer.toString(port), strategyName, passthroughData, true);
			EventRegistry.postEvent("PassthroughOEEvent", passthroughEvent);
			try {
				StringOut.println("Post a passthrough message to OE server: " + passthroughEvent);
			} catch (Exception ignored) {
			}
		}

		private void removeBufferFrontChunk(int bytes) {
			int newSize = buffer.length - bytes;
			if (newSize <= 0) {
				buffer = null;
			} else {
				byte[] newBuffer = new byte[newSize];
				System.arraycopy(buffer, bytes, newBuffer, 0, newSize);
				buffer = newBuffer;
			}
		}

		private int findNullInBuffer() {
			int nullIdx = -1;
			if (buffer != null) {
				for (int i = 0; i < buffer.length; i++) {
					if (buffer[i] == (byte) 0) {
						nullIdx = i;
						break;
					}
				}
			}
			return nullIdx;
		}
	}

	public static void main(String[] args) {
		try {
			OEPassthrough2StrategyServerSocketHandler handler = new OEPassthrough2StrategyServerSocketHandler(58033);
			OEPassthrough2StrategyServerSocketHandler.MessagePieces mp = handler.new MessagePieces(58033);

			byte[] buffer1 = { //
			(byte) '2', // num fields
					(byte) 0, //
					(byte) 's', (byte) 't', (byte) 'r', (byte) 'a', //
					(byte) 't', (byte) 'e', (byte) 'g', (byte) 'y', //
					(byte) 'n', (byte) 'a', (byte) 'm', (byte) 'e', // fn
					(byte) 0, //
					(byte) '1'// fs
			};
			byte[] buffer2 = { //
			(byte) '4' // fs
			};
			byte[] buffer3 = { //
			(byte) 0, //
					(byte) 'S', (byte) 'i', (byte) 'm', (byte) 'p', (byte) 'l', (byte) 'e' // fd
			};
			byte[] buffer4 = { //
			(byte) 'S', (byte) 't', (byte) 'r', (byte) 'a', //
					(byte) 't', (byte) 'e', (byte) 'g', (byte) 'y' // fd
			};
			byte[] buffer5 = { //
			(byte) 'p', (byte) 'a', (byte) 's', (byte) 's', //
					(byte) 't', (byte) 'h', (byte) 'r', (byte) 'o', //
					(byte) 'u', (byte) 'g', (byte) 'h', // fn
					(byte) 0, //
					(byte) '5', // fs
					(byte) 0, //
					(byte) 'a'// FD
			};
			byte[] buffer6 = new byte[0];
			byte[] buffer7 = {
					//
					(byte) 'b', (byte) 'c', (byte) 'd', (byte) 'e' //
			};

			OEPassthrough2StrategyServerSocketHandler.MessagePieces mp2 = handler.new MessagePieces(58034);

			mp2.parseMessage(buffer1);
			mp2.parseMessage(buffer2);
			mp2.parseMessage(buffer3);
			mp2.parseMessage(buffer4);

			mp.parseMessage(buffer1);
			mp2.parseMessage(buffer5);
			mp2.parseMessage(buffer6);
			mp.parseMessage(buffer2);
			mp.parseMessage(buffer3);
			mp.parseMessage(buffer4);
			mp.parseMessage(buffer5);
			mp.parseMessage(buffer6);
			mp.parseMessage(buffer7);
			mp2.parseMessage(buffer7);
		} catch (BindException e) {
			e.printStackTrace();
		}
	}
}
