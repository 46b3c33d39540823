package com.rentazo.fa.view;

import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.util.StringOut;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.DatagramChannel;
import java.util.EventObject;

/**
 * A class for sending symbols to, and receiving symbols from, other applications on your local LAN.
 */
public class SymbolUDPServer implements Runnable {

    /**
     * Placeholder for the last symbols before anything has been sent or received, so the first
     * equality checks compare against "".
     */
    public static final String EMPTY_STRING = "";

    /**
     * Size of the receive buffer; a longer datagram has its remainder discarded by
     * DatagramChannel.receive.
     */
    protected static final int MAX_SYMBOL_SIZE = 1024;

    /**
     * Suppression window in milliseconds: a symbol equal to the last one sent or received within
     * this time is not sent again.
     */
    protected static final int TIME_BETWEEN_SENDS = 3*1000; // 3 seconds

    /**
     * Starting at 0 means the first event is never suppressed, since currentTime - 3000 is far
     * above 0.
     */
    protected long lastReceivedTime = 0, lastSendTime = 0;

    protected String lastSymbolReceived = EMPTY_STRING, lastSymbolSent = EMPTY_STRING;

    protected InetSocketAddress sa;

    /**
     * The cycle group delimeter character '<'. Note that while this delimeter
     * may change with the restrictions of the socket server (i.e., router), it
     * should always change the same for other applications the communicate over
     * the socket server.
     */
    protected static final byte CYCLE_GROUP_DELIMETER = '<';

    /** The UDP socket used for asynchronous symbol sending. */
    protected DatagramChannel sendChannel;

    public static final int LINK_ON = 1;

    /**
     * Creates and starts a new SymbolUDPServer on the local host.
     * 
     * @param writePort
     *            the participants send port (remote services port). 
     * @param readPort the participants listening port.
     * @exception UnknownHostException
     *                if no IP address of the local host can be found
     */
    public SymbolUDPServer(int writePort, int readPort) throws UnknownHostException {
		this(InetAddress.getLocalHost(), writePort, readPort);
	}

	public SymbolUDPServer(String address, int writePort, int readPort) throws UnknownHostException {
		this(InetAddress.getByName(address), writePort, readPort);
	}
	
    /**
     * A port of 0 disables that direction. An IOException is only printed, so the object may end
     * up with just one direction working.
     */
    public SymbolUDPServer(InetAddress address, int writePort, int readPort) {
        if (writePort != 0) {
            try {
                StringOut.println("SymbolUDP Write port: " + writePort);
                sendChannel = DatagramChannel.open();
                sa = new InetSocketAddress(address, writePort);
                // Connecting limits the channel to this address, so every send must target sa.
                sendChannel.socket().connect(sa);
                // Registered only when sending is enabled, so sendSymbol is never reached through
                // the listener without a channel.
                EventRegistry.addListener("CycleWindow", new CycleWindowListener(this));
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            StringOut.println("SymbolUDP Write port is disabled.");
        }
        if (readPort != 0) {
            try {
                SSReadThread readThread = new SSReadThread(address, readPort);
                readThread.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            StringOut.println("SymbolUDP Read port is disabled.");
        }

    }

    /**
     * Sends a symbol to this group. This is used by the asynchronous {@link CycleWindowListener}.
     *
     * @param symbol the symbol string to send.
     * @param windowNumber the number of the window to which this "cycle" event should go
     */
    protected void sendSymbol(String symbol, int windowNumber) {

        // The listener sets this as well; setting it here keeps direct calls feeding the
        // suppression check.
        lastSymbolSent = symbol; // update for next received symbol check.
        
        StringBuffer symbolBuffer = new StringBuffer(symbol);
        //Add window number to command.
        symbolBuffer.append('<');
        // Wire format is the symbol followed by "<n>", e.g. "IBM" for window 2 becomes "IBM<2>".
        // The receiver cuts everything from the first '<'.
        symbolBuffer.append(windowNumber);
        symbolBuffer.append('>');
        
        // Wrap in buffer.
        ByteBuffer sendBuffer = ByteBuffer.wrap(symbolBuffer.toString().getBytes());
        sendBuffer.order(ByteOrder.LITTLE_ENDIAN);
        // Send buffer
        try {
            lastSendTime = System.currentTimeMillis();
            sendChannel.send(sendBuffer, sa);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The main logic for sending and receiving messages in this asynchronous
     * UDP group. Does nothing here.
     */
    public void run() {
    }

    /**
     * Notifies this object that a message has been received.
     * 
     * @param buf
     *            the ByteBuffer containing the message.
     */
    protected void receivedSymbol(ByteBuffer buf) {
        StringBuffer stringBuffer = new StringBuffer();

        int count = 0;
        // Reads at most up to the buffer limit and stops early at the first zero byte; each byte
        // becomes one char.
        final int capacity = buf.remaining();
        char c = 0;

        while (count < capacity) {
            c = (char) buf.get();
            if (c == 0) {
                break;
            }
            stringBuffer.append(c);
            count++;
        }

        String symbol = stringBuffer.toString();
        // Update time for determinating symbol suppression.
        lastReceivedTime = System.currentTimeMillis();

        int delimIdx = symbol.indexOf(CYCLE_GROUP_DELIMETER);
		// Drops the "<n>" window suffix; a message without '<' is used whole.
		String newSym = (delimIdx == -1) ? symbol : symbol.substring(0, delimIdx);
        // Stored upper-cased and without its suffix, with the receive time, for the listener's
        // suppression check, which compares it with the cycled symbol.
        lastSymbolReceived = newSym.toUpperCase();

        CycleEventManager.cycle(this, newSym.toUpperCase(), LINK_ON);
    }

	/**
	 * Sends on 5700 and listens on 5705; the non-daemon read thread keeps the JVM running.
	 */
	public static void main(String args[]) throws Exception {
		int port = 5700;
		new SymbolUDPServer(port, 5705);

	}
    
    class CycleWindowListener extends EREventListener {
        public CycleWindowListener(Object subscriber) {
            super(subscriber);
        }

        public void doEvent(EventObject event) {
            doEvent((CycleEventManager.CycleWindowEvent) event);
        }

        /**
         * Listen for cycle control link on events.
         */
        public void doEvent(CycleEventManager.CycleWindowEvent event) {
            String symbolToSend = event.symbol();
            // Sends only if the symbol differs from the last received one or 3 s have passed
            // since, and the same holds for the last sent one. With "IBM" received at t=10000, an
            // "IBM" event at 13000 is dropped and one at 13001 is sent.
            long currentTime = System.currentTimeMillis();

            // Check if symbol is being suppressed.
            if (((((currentTime- TIME_BETWEEN_SENDS) > lastReceivedTime) || !lastSymbolReceived
                    .equals(symbolToSend)))
                    && ((((currentTime - TIME_BETWEEN_SENDS) > lastSendTime) || !lastSymbolSent
                            .equals(symbolToSend)))) {
                // Set the send events
                
                lastSymbolSent = symbolToSend;
                lastSendTime = currentTime;

                sendSymbol(symbolToSend,event.windowNum());
            }
        }
    }

    
    class SSReadThread extends Thread {
        protected boolean stopped, stopping;

        protected DatagramChannel channel;

        protected ByteBuffer receiveBuffer = ByteBuffer.allocate(MAX_SYMBOL_SIZE);

        protected InetSocketAddress sa;

        public SSReadThread(InetAddress address, int multicastPort) throws IOException {
            super("SymbolUDPServer.SSReadThread");
            StringOut.println("SymbolUDP Listen port: " + multicastPort);
            this.channel = DatagramChannel.open();
            sa = new InetSocketAddress(address, multicastPort);
            // Bound on all local addresses for the port; the address argument plays no part in
            // binding.
            try {
                this.channel.socket().bind(new InetSocketAddress(multicastPort));
                this.channel.configureBlocking(true);
            } catch (IOException e) {
                this.channel.close();
                throw e;
            }
        }

        public void run() {
            stopped = false;
            while (!stopping) {
                try {
                    receiveBuffer.clear();
                    // The channel is blocking, so this waits for a datagram; a null result is
                    // skipped anyway.
                    SocketAddress sa = channel.receive(receiveBuffer);
                    if (sa == null)
                        continue;

                    // Flip so receivedSymbol reads from position 0 up to the datagram length.
                    receiveBuffer.flip();

                    receivedSymbol(receiveBuffer);
                } catch (Exception e) {
                    // Any exception ends the loop for good; the thread is not restarted.
                    this.stopping = true;
                    e.printStackTrace();
                }

            }
            stopped = true;
        }
    }

}
