/*
 * Manages a client socket connection to one typed server, plus a static registry of connections
 * reached through ServerInfo. init registers the connection and can open the socket through
 * doConnect, which builds counted, buffered streams and starts the write queue that send feeds.
 * startReading then starts a reader thread and a packet-queue thread. Subclasses supply
 * processTick, setupReaders, disconnect and the empty hooks, while the packet parsers here walk a
 * byte array by index and return the advanced index. A keep-alive actor, never started for type 16
 * servers, sends an empty flushed packet every five seconds until stopKeepAlive.
 */
package com.rentazo.connection;

import akka.actor.ActorRef;
import akka.actor.Cancellable;
import akka.actor.Props;
import akka.actor.UntypedAbstractActor;

import com.google.common.io.CountingInputStream;
import com.google.common.io.CountingOutputStream;
import com.rentazo.common.data.TSymInfo;
import com.rentazo.connection.debug.DebugFrame;
import com.rentazo.updater.lightweight.NSocket;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.data.NServerConnection;
import com.rentazo.fa.data.RemoteRequestService;
import com.rentazo.fa.data.RetrieveDebugFile;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.UserDataImpl;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.actor.PathId;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;
import com.rentazo.util.ByteSwap;
import com.rentazo.util.StringOut;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import scala.concurrent.duration.Duration;
import scala.concurrent.duration.FiniteDuration;

public abstract class ServerConnection extends NConnection {
    protected CryptStore userID;
    protected String userDomainName;
    protected CryptStore userPassword;
    protected int clientAddress;
    protected int clientPort;
    private boolean tcpNoDelay = false;
    protected ServerInfo serverInfo;
    protected Object connectObject = new Object();
    protected boolean connectionClosing = false;
    private ServerWriteQueue serverWriteQueue;
    /**
     * Static and shared by every instance: getConnection, addServer, removeConnection and init all
     * work on it, and clearConnections replaces it outright.
     */
    private static ServerCollection connections = new ServerCollection();
    private ActorRef keepAliveRef;

    private static RetrieveDebugAdapter retrieveDebugAdapter = RetrieveDebugFile.getInstance();
    private static RemoteRequestServiceAdapter remoteRequestServiceAdapter = RemoteRequestService.getInstance();

    public static ServerConnection getConnection(int serverType) {
        return getConnection(serverType, true);
    }

    /**
     * Synchronized on the class so lookups do not interleave. Returns the connection attached to
     * the highest-tier server of the given type, or null when no server of that type is registered
     * or none has a connection yet; bConnect is not consulted here.
     */
    public static synchronized ServerConnection getConnection(int serverType, boolean bConnect) {
        ServerConnection thisConnection = null;

        ServerInfo serverInfo = connections.findHighestTierServer(serverType);
        if (serverInfo != null) {
            thisConnection = serverInfo.getConnection();
        }

        return thisConnection;
    }

    public static void addServer(ServerInfo newServerInfo) {
        connections.addServer(newServerInfo);
    }

    // a place to put normally thrown away data to get rid of it
    private final byte[] dummyBuffer = new byte[4096];

    /**
     * readFully blocks until all 4096 bytes of dummyBuffer are filled, so this discards exactly
     * that many bytes and throws if the stream ends first.
     */
    public void readResponseAndThrowAway() throws Exception {
        dataInputStream.readFully(dummyBuffer);
    }

    /**
     * Although this is an instance method, it acts on the static registry: it closes every
     * attached connection, clears each back-link, then swaps in an empty collection so later
     * lookups return null.
     */
    public void clearConnections() {
        Enumeration<ServerInfo> connectionsEnum = connections.allServers();

        while (connectionsEnum.hasMoreElements()) {
            ServerInfo serverInfo = connectionsEnum.nextElement();
            ServerConnection sConn = serverInfo.getConnection();
            if (sConn != null) {
                sConn.closeConnection();
                serverInfo.setConnection(null);
            }
        }
        connections = new ServerCollection();
    }

    public static void removeConnection(ServerInfo serverInfo) {
        connections.removeServer(serverInfo);
    }

    public void setUserLoginInfo(CryptStore userID, String userDomainName, CryptStore userPassword) {
        this.userID = userID;
        this.userDomainName = userDomainName;
        this.userPassword = userPassword;
    }

    public String getIpAddress() {
        return serverInfo.getIpAddress();
    }

    public int getPort() {
        return serverInfo.getPort();
    }

    public ServerConnection(ServerInfo serverInfo, boolean bConnect, boolean tcpNoDelay) {
        setTcpNoDelay(tcpNoDelay);
    }

    public ServerConnection(ServerInfo serverInfo, boolean bConnect, boolean tcpNoDelay,
                            NServerConnection.SubConnectionType subConnectionType) {
        super(serverInfo, subConnectionType);
        setTcpNoDelay(tcpNoDelay);
    }

    /**
     * Order matters here: serverInfo must be assigned before connect(), because doConnect reads
     * the address and port from it. Registration and the back-link come after the type check so
     * that getConnection only finds a fully configured connection. The debug frames are built
     * later on the Swing event thread, and any earlier frames are disposed first.
     */
    protected void init(final ServerInfo serverInfo, boolean bConnect) {
        if (DEBUG && isIncludeSubConnectionType) {
            SwingUtilities.invokeLater(() -> {
                if (debugWindow != null)
                    debugWindow.dispose();

                if (debugWriteWindow != null)
                    debugWriteWindow.dispose();

                debugWindow = new DebugFrame(serverInfo.getIpAddress() + "." +
                        description + ".read", LOGGING);
                debugWriteWindow = new DebugFrame(serverInfo.getIpAddress() + "." +
                        description + ".write", LOGGING);
            });
        }

        initializeReadQueue();

        this.serverInfo = serverInfo;
        if (bConnect) {
            connect();
        }

        // Type 16 servers use the 4.1 header format and fail when nothing arrives; startKeepAlive
        // also skips this type.
        if (serverInfo.getType() == 16) {
            setUse41Headers(true);
            setFailOnNoRead(true);
        }

        connections.addServer(serverInfo);
        serverInfo.setConnection(this);
        setupReaders();
    }

    public Object getConnectObject() {
        return connectObject;
    }

    /**
     * Turns a connect, I/O or illegal-argument failure into a false return after logging it, so
     * init goes on registering the connection even when the socket did not open. Other runtime
     * exceptions still propagate.
     */
    public boolean connect() {
        boolean connected = false;
        try {
            doConnect();
            connected = true;
        } catch (ConnectException connectException) {
            StringOut.println(connectException);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException illegalArgumentException) {
            StringOut.println(illegalArgumentException);
        }

        return connected;
    }

    public void doConnect() throws IOException {
        StringOut.println("Connecting to " + serverInfo.getIpAddress() + ":" + serverInfo.getPort());
        socket = NSocket.createSocket(serverInfo.getIpAddress(), serverInfo.getPort(), isTcpNoDelay());

        StringOut.println("SECURITY", "Connected to " + serverInfo.getIpAddress() + ":" + serverInfo.getPort());

        // Counting wraps buffering, so the counts reflect bytes the protocol code reads or writes,
        // not bytes the socket moves.
        countingInputStream = new CountingInputStream(new BufferedInputStream(socket.getInputStream()));
        dataInputStream = new NDataInputStream(countingInputStream);
        countingOutputStream = new CountingOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        dataOutputStream = new NDataOutputStream(countingOutputStream);

        // The write queue exists only from this point on; until doConnect succeeds, send drops
        // packets because serverWriteQueue is still null.
        serverWriteQueue = new ServerWriteQueue(this, dataOutputStream);
        serverWriteQueue.start();

        InetAddress myAddress = socket.getLocalAddress();
        // Records the hash code of the local InetAddress, not its raw bytes; getLocalIPAddress
        // returns the bytes.
        clientAddress = myAddress.hashCode();
        clientPort = socket.getLocalPort();

        StringOut.println("SECURITY", "connection:" + toString());
    }

    /**
     * Nulling the reference lets a later startKeepAlive create a fresh actor.
     */
    protected void stopKeepAlive() {
        if (keepAliveRef != null) {
            TMSystem.system().stop(keepAliveRef);
            keepAliveRef = null;
        }
    }

    /**
     * Idempotent: a second call while an actor exists does nothing. The actor receives this
     * connection as its constructor argument and gets a unique name derived from the KeepAlive
     * class.
     */
    protected void startKeepAlive() {
        if (keepAliveRef == null) {

            if (serverInfo.getType() != 16) {

                keepAliveRef = TMSystem.system().actorOf(Props.create(KeepAlive.class, this),
                        PathId.fromClass(KeepAlive.class).toAkkaUniqueId());
            }
        }
    }

    /**
     * Polls available() about every 10 ms until at least 4 bytes are buffered or LOGIN_TIMEOUT
     * (10000 ms) has passed. Interrupts during the wait are swallowed and polling continues.
     * Because the default value and the check are shared, a real 0x200c read from the stream also
     * ends in the IOException.
     */
    protected int readNonBlockingBSInt() throws IOException {
        // 0x200c doubles as the timeout marker
        int returnCode = 0x200c;
        long startTime = System.currentTimeMillis();
        long currentTime = startTime;
        int bytesAvailable = dataInputStream.available();

        while (bytesAvailable < 4 && currentTime - LOGIN_TIMEOUT < startTime) {
            bytesAvailable = dataInputStream.available();
            currentTime = System.currentTimeMillis();
            if (bytesAvailable < 4) {
                synchronized (dataInputStream) {
                    try {
                        dataInputStream.wait(10);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }

        if (bytesAvailable >= 4) {
            returnCode = readBSInt();
        }

        if (returnCode == 0x200c) {
            throw new IOException("Read request timed out.");
        }

        return returnCode;
    }

    /**
     * Shared scratch buffer for readString and readPascalString, so those two calls must not run
     * concurrently on one connection.
     */
    private final byte[] nameBuffer = new byte[MAX_NAME_SIZE];

    private static final int LOGIN_TIMEOUT = 10000;

    protected static final int MAX_NAME_SIZE = 64;

    /**
     * Consumes the login reply field by field in the fixed wire order, with ints and shorts read
     * byte-swapped and strings null-terminated. The values are discarded, so the call only
     * advances the stream past the reply; the read order must match the server's layout exactly.
     */
    public void readLoginResponse() throws IOException {
        int serverReleaseNumber = readBSInt();
        int goodConnection = readBSInt();
        String serverResponse = readString();
        String introMessage = readString();
        int sessionId = readBSInt();
        int minSpace = readBSInt();
        int minSpaceWarningLevel = readBSInt();
        int mailIssue = readBSInt();
        String userName = readString();
        String userName2 = readString();
        String userName3 = readString();
        int accessNumber = readBSShort();
        String publicName = readString();
        int officeId = readBSShort();
        int role = readBSShort();
        int distributionChannel = readBSShort();
        String brokerCode = readString();
        String branchCode = readString();
    }

    @Override
    public void flush() {
        try {
            // Synchronizing on a null dataOutputStream throws NullPointerException, which the
            // outer catch reports; I/O failures during flush are logged rather than thrown.
            synchronized (dataOutputStream) { // todo need to lock out both flushable streams
                try {
                    dataOutputStream.flush();
                } catch (IOException e) {
                    StringOut.printException(e);
                }
            }
        } catch (NullPointerException e) {
            StringOut.println("dataOutputStream is null");
        }
    }

    /**
     * Reads one byte at a time, so it blocks until size bytes have arrived; a size of zero or less
     * reads nothing.
     */
    protected void skip(int size) throws IOException {
        for (int i = 0; i < size; i++) {
            readByte();
        }
    }

    protected String readString() throws IOException {
        // null terminated string of at most MAX_NAME_SIZE bytes
        int readByte = -1;
        int i;

        // The loop stops after the byte that was zero, so i counts the terminator as well. For
        // example, bytes 'A','B',0 leave i = 3 and the result is the 2 byte string "AB". If 64
        // bytes arrive without a zero, the result is the first 63.
        for (i = 0; i < MAX_NAME_SIZE && (readByte != 0); i++) {
            readByte = readByte();
            nameBuffer[i] = (byte) readByte;
        }

        return new String(nameBuffer, 0, i - 1);
    }

    /**
     * Example: a size of 5 followed by "ACME" and a zero gives i = 5 and returns "ACME". Bytes
     * past index 63 are still read from the stream but not stored, so a long name is cut to 63
     * characters. A size of 0 reads no bytes and returns "" because of the max(0, ...) clamp.
     */
    protected String readPascalString() throws IOException {
        // this is a strange format.  its actually sort of a gigantic
        // pascal string with a terminating null character (size includes the
        // null) at the end.
        int companyNameSize = readBSInt();
        int readByte = -1;
        int i;

        for (i = 0; i < companyNameSize && (readByte != 0); i++) {
            readByte = readByte();
            if (i < nameBuffer.length) {
                nameBuffer[i] = (byte) readByte;
            }
        }

        return new String(nameBuffer, 0, Math.max(0, Math.min(i, nameBuffer.length) - 1));
    }

    public boolean getConnectionClosing() {
        return connectionClosing;
    }

    /**
     * The flag is set before the connection is deregistered and disconnected, so
     * getConnectionClosing already reports true while disconnect runs.
     */
    public void closeConnection() {
        connectionClosing = true;
        removeConnection(serverInfo);
        disconnect();
    }

    public abstract void disconnect();

    /**
     * True only when the socket and both streams exist and a read thread is running and not
     * stopping; a connection whose reader was never started reports false.
     */
    public boolean isConnected() {
        if (socket != null && dataInputStream != null && dataOutputStream != null && readThread != null && !readThread.stopped && !readThread.stopping) {
            return true;
        } else {
            return false;
        }
    }

    public void startReading() {
        startReading(false);
    }

    private final Object readSync = new Object();

    private boolean use41Headers;

    /**
     * The packet-queue thread is started first, so the queue already has a consumer when the
     * reader thread begins producing packets. readSync keeps a start from interleaving with
     * stopReading.
     */
    public void startReading(boolean dummyConnection) {
        synchronized (readSync) {
            readPacketQueueThread = new ReadPacketQueueThread(this, readPacketQueue);
            readPacketQueueThread.start();

            readThread = new ReadServerThread(this, dummyConnection);
            readThread.start();
        }
    }

    /**
     * Stops the reader before the queue thread that drains it, and nulls both fields so
     * isConnected reports false and startReading can create new threads.
     */
    public void stopReading() {
        synchronized (readSync) {
            if (readThread != null) {
                readThread.flushAndStop();
                readThread.interrupt();
                readThread = null;
            }

            if (readPacketQueueThread != null) {
                readPacketQueueThread.flushAndStop();
                readPacketQueueThread.interrupt();
                readPacketQueueThread = null;
            }
        }
    }

    /**
     * The first byte at index is an unsigned tick count, from 0 to 255. Each processTick call
     * consumes one tick and returns the index after it. A nonzero errorCode returns index
     * untouched, leaving the packet unread.
     */
    protected int processTicks(int errorCode, byte[] tickPacket, int index, boolean bNewInfo, int requestID, int serviceID) throws IOException {
        if (errorCode != 0)
            return index;

        int numOfTicks = tickPacket[index++] & 0xff;

        for (int i = 0; i < numOfTicks; i++) {
            index = processTick(errorCode, tickPacket, index, bNewInfo, requestID, serviceID);
        }
        return index;
    }

    /**
     * Unlike processTicks, this walks ticks until the end of the packet instead of using a count
     * byte. Any exception is printed and swallowed, and the index reached so far is returned.
     */
    protected int processTicks64(int errorCode, byte[] tickPacket, int index, boolean bNewInfo, int requestID, int serviceID, PendingRequest pendingReq) throws IOException {
        //TODO - why this try block?

        try {
            // Setting the system property alwaysFailoverToBloomberg to true forces the failover
            // error code for every request.
            Boolean alwaysFailoverToBloomberg = Boolean.getBoolean("alwaysFailoverToBloomberg");

            if (alwaysFailoverToBloomberg != null && alwaysFailoverToBloomberg) {
                errorCode = 0x1100;
            }

            boolean isConnected = UserDataImpl.isBloombergConnected();

            int exchInt = pendingReq.getExchange();

            // The failover path is taken only while isBloombergConnected reports true, and then
            // when the error code, the request's exchange or its message number is in the listed
            // set. Otherwise an error only notifies the symbol.
            if ((errorCode == 0x1100 || errorCode == 0x100e ||
                    exchInt == 1 || exchInt == 247 || exchInt == 248 || exchInt == 250 ||
                    exchInt == 249 || exchInt == 201 || exchInt == 202 ||
                    pendingReq.getMessage() == 1556 ||
                    pendingReq.getMessage() == 2634 ||
                    pendingReq.getMessage() == 2299) && isConnected)
                return doBloomberg(errorCode, tickPacket, index, bNewInfo, requestID, serviceID, pendingReq);

            if (errorCode != 0) {
                notifySymbolOfError(errorCode, tickPacket, index, bNewInfo, requestID, serviceID);
                return index;
            } else {
                while (index < tickPacket.length) {
                    index = processTick(errorCode, tickPacket, index, bNewInfo, requestID, serviceID);
                }

                // After a successful message 1556 reply for a request with a positive exchange,
                // the symbol's TSymInfo is flagged through setWasNoRightsErrorCode.
                if (pendingReq.getMessage() == 1556) {
                    SymbolData symbolData = pendingReq.getRequestedIdentifier();
                    if (symbolData != null) {
                        TSymInfo tSymInfo = symbolData.getTSymInfo();
                        if (tSymInfo != null) {
                            if (exchInt > 0) {
                                tSymInfo.setWasNoRightsErrorCode(true);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return index;
    }

    /**
     * Consumes the rest of the packet first so the caller gets an index at the end of the data. It
     * then flags the symbol so its exchange is not overridden when an exchange was given, and
     * passes the pending request to the master user's current alternate connection to resolve and
     * subscribe.
     */
    public int doBloomberg(int errorCode, byte[] tickPacket, int index, boolean bNewInfo, int requestID,
                           int serviceID, PendingRequest pendingReq) throws IOException {
        int exchInt = pendingReq.getExchange();

        while (index < tickPacket.length)
            index = processTick(errorCode, tickPacket, index, bNewInfo, requestID, serviceID);

        StringOut.println("SYMBOL", "Failed to subscribe to symbol " + pendingReq.getSymbol() +
                " to our servers with an error code of " + errorCode + " Request ID=" + pendingReq.getRequestID() +
                " - now attempting to get data via BLOOMBERG API");

        SymbolData symbolData = pendingReq.getRequestedIdentifier();
        if (symbolData != null) {
            TSymInfo tSI = symbolData.getTSymInfo();

            if (tSI != null) {
                if (exchInt > 0) {
                    tSI.setDontOverrideExchange(true);
                }
            }
        }

        ((UserDataImpl) UserData.getMasterUser()).getCurrentBloombergConnection().resolveAndSubscribe(pendingReq);
        return index;
    }

    /**
     * Empty hook that subclasses can override; it is called when processTicks64 sees a nonzero
     * error without taking the failover path.
     */
    protected void notifySymbolOfError(int errorCode, byte[] tickPacket, int index, boolean bNewInfo, int requestID, int serviceID) {

    }

    @Override
    public abstract int processTick(int errorCode, byte[] tickPacket, int index, boolean bNewInfo, int requestID, int serviceID) throws IOException;

    private void processClockMessage(int secondaryMessage) {
    }


    /**
     * Layout from index: a 2 byte field id, 1 byte size, 1 byte type, then three byte-swapped 4
     * byte ints for message, secondary message and text length, then the text. The length counts a
     * trailing null, hence messageSize - 1. For example, a length of 6 over "HELLO\0" gives
     * "HELLO". The read is clamped to the bytes left in the packet.
     */
    protected void processMessage(byte[] tickPacket, int index, int numberFields) {
        int fieldId = ByteSwap.BA2SHORT(tickPacket, index);
        index += 2;
        int fieldSize = tickPacket[index++] & 0xff;
        int fieldType = tickPacket[index++] & 0xff;
        int message = ByteSwap.BA2INT(tickPacket, index);
        index += 4;
        int secondaryMessage = ByteSwap.BA2INT(tickPacket, index);
        index += 4;
        int messageSize = ByteSwap.BA2INT(tickPacket, index);
        index += 4;

        String messageString = null;

        if (messageSize > 0) {
            int available = Math.max(0, tickPacket.length - index);
            messageString = new String(tickPacket, index, Math.min(messageSize - 1, available));
        }

        processMessage(message, secondaryMessage, messageString);
    }

    /**
     * Messages 1 and 8 become a ServerMessageEvent posted to the "ServerMessage" channel. Messages
     * 21 and 24 are passed to the debug adapter on a new thread, while 22 runs the remote request
     * adapter on the caller's thread. Messages 24 and 26 upper-case the text, so they expect
     * messageString to be non-null. Codes not listed here are ignored.
     */
    public void processMessage(int message, int secondaryMessage, String messageString) {
        switch (message) {
            case 1:
            case 8:

                ServerMessageEvent event = new ServerMessageEvent(this, 8, 0, 30, messageString);
                EventRegistry.postEvent("ServerMessage", event);

                break;

            case 2:
                processClockMessage(secondaryMessage);
                break;

            case 17:
                StringOut.println("NEO_SERVICE_DISCONNECTION:" + secondaryMessage);
                break;

            case 18:
                StringOut.println("NEO_SERVICE_RECONNECTION:" + secondaryMessage);
                reconnectService(secondaryMessage);
                break;

            case 19:
                StringOut.println("SYMBOL", "NEO_SYMBOL_REFRESH_REQUEST:");
                reResolveEverything();
                break;

            case 21:
                StringOut.println("LOG", "NEO_DEBUG_FILE_MESSAGE:" + secondaryMessage);
                new Thread(() -> getRetrieveDebugAdapter().processMessage(secondaryMessage)).start();
                break;

            case 22:
                StringOut.println("LOG", "NEO_DEBUG_FILE_MESSAGE:" + secondaryMessage);
                getRemoteRequestServiceAdapter().processMessage(secondaryMessage, messageString);
                break;

            case 24:
                StringOut.println("LOG", "NEO_DEBUG_FILE_MESSAGE_ADDITIONAL:" + secondaryMessage + ":" + messageString);
                new Thread(() -> getRetrieveDebugAdapter().processMessage(secondaryMessage, messageString.toUpperCase())).start();
                break;

            case 26:
                StringOut.println("SYMBOL", "NEO_REFRESH_A_SYMBOL: " + messageString);
                refreshSingleSymbol(messageString.toUpperCase());
                break;

            case 25:
                StringOut.println("NEO_REFRESH_OPTCHAINS:");
                clearOptionChains();
                break;
        }
    }

    /**
     * This hook and the three after it are empty here and do nothing unless a subclass overrides
     * them.
     */
    protected void reResolveEverything() {

    }

    protected void refreshSingleSymbol(String symbolString) {

    }

    protected void clearOptionChains() {

    }

    protected void reconnectService(int serviceType) {
    }


    /**
     * The adapters are static so one replacement affects every connection; the setters allow
     * swapping in other implementations.
     */
    public static RetrieveDebugAdapter getRetrieveDebugAdapter() {
        return retrieveDebugAdapter;
    }

    public static void setRetrieveDebugAdapter(RetrieveDebugAdapter retrieveDebugAdapter) {
        ServerConnection.retrieveDebugAdapter = retrieveDebugAdapter;
    }

    public static RemoteRequestServiceAdapter getRemoteRequestServiceAdapter() {
        return remoteRequestServiceAdapter;
    }

    public static void setRemoteRequestServiceAdapter(RemoteRequestServiceAdapter remoteRequestServiceAdapter) {
        ServerConnection.remoteRequestServiceAdapter = remoteRequestServiceAdapter;
    }

    /**
     * Wraps the arguments, together with loginSecureSocketData, into a packet for the write queue
     * thread. When no queue exists yet the packet is dropped without any notice.
     */
    public void send(short inGroup, short inMessage, int inRequestID, byte[] inData, boolean doFlush) {
        if (serverWriteQueue != null)
            serverWriteQueue.addPacket(new ServerWritePacket(inGroup, inMessage, inRequestID, inData, doFlush, loginSecureSocketData));
    }

    public void doRequestError(Exception e) {
        StringOut.printException(e);
    }

    public int getLocalPort() {
        int myPort = 0;
        if (socket != null) {
            myPort = socket.getLocalPort();
        }

        return myPort;
    }

    /**
     * Needs a socket: unlike getLocalPort, which returns 0 before connecting, this fails when
     * socket is null.
     */
    public byte[] getLocalIPAddress() {
        InetAddress myAddress = socket.getLocalAddress();
        return myAddress.getAddress();
    }

    public ServerInfo getServerInfo() {
        return serverInfo;
    }

    public abstract void setupReaders();

    @Override
    public String toString() {
        if (serverInfo != null) {
            return serverInfo.toString();
        } else {
            return super.toString();
        }
    }

    public boolean isTcpNoDelay() {
        return tcpNoDelay;
    }

    public void setTcpNoDelay(boolean tcpNoDelay) {
        this.tcpNoDelay = tcpNoDelay;
    }

    public boolean use41Headers() {
        return use41Headers;
    }

    private void setUse41Headers(boolean use41Headers) {
        this.use41Headers = use41Headers;
    }

    public ServerWriteQueue getServerWriteQueue() {
        return serverWriteQueue;
    }

    public abstract void setConnectionLost(boolean connectionLost);

    /**
     * Hidden actor class that allows each ServerConnection to keep itself alive.
     */
    private static class KeepAlive extends UntypedAbstractActor {

        private static final String KEEP_ALIVE_FORMAT = "%s KeepAlive for ServerConnection id=%s, name=%s on thread=%s%n";

        private Cancellable schedulerCancel;
        private final FiniteDuration TIMER_DURATION = Duration.create(5, TimeUnit.SECONDS);
        private final byte[] dummyRequest = new byte[0];

        private final ServerConnection serverConnection;

        private KeepAlive(ServerConnection serverConnection) {
            this.serverConnection = serverConnection;
        }

        @Override
        public void preStart() throws Exception {
            super.preStart();
            startTimer();

            StringOut.format(KEEP_ALIVE_FORMAT, "Starting", getConnectionId(), getConnectionName(), getSelf().toString());
        }

        @Override
        public void postStop() throws Exception {
            super.postStop();
            stopTimer();

            StringOut.format(KEEP_ALIVE_FORMAT, "Stopping", getConnectionId(), getConnectionName(), getSelf().toString());
        }

        @Override
        public void onReceive(Object message) throws Throwable {
            // Compared by identity, so only the exact TIMER_DELTA instance the scheduler sends
            // triggers a keep-alive.
            if (message == ActorInfo.TIMER_DELTA) { // Time to send keep alive
                sendKeepAlive();
            } else {
                unhandled(message);
            }
        }

        private String getConnectionId() {
            if (serverConnection == null) {
                return "NULL_CONNECTION_ID";
            }

            return Integer.toHexString(System.identityHashCode(serverConnection));
        }

        private String getConnectionName() {
            if (serverConnection == null) {
                return "NULL_CONNECTION_NAME";
            }

            return serverConnection.toString();
        }

        /**
         * Skipped until the connection has an output stream. Otherwise it queues an empty group 0,
         * message 0, request 0 packet with flushing on.
         */
        private void sendKeepAlive() {
            if (serverConnection == null) {
                return;
            }

            if (serverConnection.dataOutputStream == null) {
                return;
            }

            serverConnection.send((short) 0, (short) 0, 0, dummyRequest, true);
        }

        private void stopTimer() {
            if (schedulerCancel != null && !schedulerCancel.isCancelled()) {
                schedulerCancel.cancel();
            }
        }

        /**
         * Cancels any previous schedule first so preStart never leaves two timers. The first tick
         * fires after 5 seconds and then every 5 seconds, delivered to this actor.
         */
        private void startTimer() {
            stopTimer();
            schedulerCancel = getContext().system().scheduler()
                    .schedule(TIMER_DURATION, TIMER_DURATION,
                            getSelf(), ActorInfo.TIMER_DELTA, getContext().dispatcher(), getSelf());
        }
    }
}
