/*
 * Speaks a request/response protocol over the inherited server connection to fetch update file
 * blocks, file metadata, and version or package data. The file and version request methods
 * register a PendingRequest in a collection shared by all instances, then write a fixed header and
 * payload while holding the dataOutputStream lock. Incoming ticks reach processTick, which passes
 * response ticks to processResponse. That method appends each chunk to the pending entry with the
 * matching request ID. On the last chunk it sends the assembled reply, chosen by the entry's
 * message number, to a handler that notifies the registered listeners.
 */
package com.rentazo.updater.lightweight;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NServerConnection extends ServerConnection
{
    Logger log = LoggerFactory.getLogger(this.getClass());
    protected AnonymousUserData userData;
    /**
     * Receives file, file-info and connection-error callbacks; copy-on-write lists let listeners
     * be added or removed while a handler is iterating, each loop seeing a snapshot.
     */
    protected List<UpdateListener> updateRecievedListeners = new CopyOnWriteArrayList<UpdateListener>();
    /**
     * Receives the raw payload of version and package replies, each call on its own new thread.
     */
    protected List<UpdateRequestListener> updateRqstListeners = new CopyOnWriteArrayList<UpdateRequestListener>();
    /**
     * When true, send writes the request without registering a pending entry for it.
     */
    private boolean dummyConnection;
    /**
     * Static and shared by every instance; when true, processResponse logs each completed request
     * with its elapsed time.
     */
    protected static boolean logResponseTime = false;
    /**
     * Static, so replies are matched by request ID across every connection instance; an entry is
     * added before its request bytes are written and removed when a chunk with blast 1 is
     * processed or when writing its segment fails.
     */
    static protected PendingRequestCollection pendingRequestCollection = new PendingRequestCollection();

    public NServerConnection(ServerInfo inServerInfo, boolean connect)
    {
        super(inServerInfo, connect);
    }

    public void setUserData(AnonymousUserData userData)
    {
        this.userData = userData;
    }

    @Override
    public void disconnect()
    {
        // Runs while holding connectObject, so other code locking that object waits until teardown
        // ends; the reader is stopped before the socket is closed.
        synchronized (connectObject)
        {
            log.debug("disconnect from " + serverInfo.getIpAddress() + ":" + serverInfo.getPort() + " on port:" + this.getLocalPort());
            this.stopReading();
            try
            {
                if (socket != null)
                {
                    socket.close();
                }
            }
            catch (Exception ex)
            {
                log.error(ex.getLocalizedMessage(), ex);
            }
            // The send methods lock dataOutputStream, so they must not be called after this until
            // a new connection sets it again.
            socket = null;
            dataInputStream = null;
            dataOutputStream = null;
            if (serverWriteQueue != null)
            {
                serverWriteQueue.cancel();
            }
            serverWriteQueue = null;
            connectionClosing = false;
            timer.cancel();
        }
    }

    @Override
    public void doConnect() throws IOException
    {
        super.doConnect();
    }

    /**
     * Requests one block of a file and returns its pending entry; the reply later reaches the
     * update listeners through processGetFile. The length field covers the 4-byte block number
     * plus the name and its null terminator, e.g. name "a.jar" gives 5 + 5 = 10.
     */
    public PendingRequest sendGetFile(String inName, int inBlockNum) throws IOException
    {
        PendingRequest pendingRequest = null;
        byte[] nameArray = getNullTerminatedByteArray(inName);
        int id = getNewRequestID();
        log.debug("requesting block " + inBlockNum + " for " + inName + " [rqst id: " + id + "]");
        // Holding the stream lock keeps this request's fields contiguous when other threads send
        // at the same time.
        synchronized (dataOutputStream)
        {
            pendingRequest = new PendingRequest(id, (short) 68, (short) 6901, null, false);
            // Registered before any byte is written, so a fast reply read on another thread still
            // finds its entry; a reply with no entry is only logged.
            pendingRequestCollection.addRequest(pendingRequest);
            this.writeBSShort(68);
            this.writeBSShort(6901);
            this.writeBSInt(id);
            this.writeBSInt(clientAddress);
            this.writeBSShort(clientPort);
            this.writeByte(255); //version
            this.writeBSInt(inName.length() + 5); //length of request data
            this.writeBSInt(inBlockNum);
            this.write(nameArray);
            this.flush();
        }
        return pendingRequest;
    }

    /**
     * Asks for a file's block count, last block size, the 16 bytes read into md5Sum, and its name;
     * a null name sends nothing. The length field is the name plus its null terminator, e.g.
     * "a.jar" gives 6, and the reply is handled by processGetFileInfo.
     */
    public void sendGetFileInfo(String inName) throws IOException
    {
        log.debug("Requesting file Info for: " + inName);
        if (inName != null)
        {
            byte[] nameArray = getNullTerminatedByteArray(inName);
            synchronized (dataOutputStream)
            {
                int id = getNewRequestID();
                PendingRequest pendingRequest = new PendingRequest(id, (short) 68, (short) 6902, null, false);
                pendingRequestCollection.addRequest(pendingRequest);
                this.writeBSShort(68);
                this.writeBSShort(6902);
                this.writeBSInt(id);
                this.writeBSInt(clientAddress);
                this.writeBSShort(clientPort);
                this.writeByte(255); //version
                this.writeBSInt(inName.length() + 1); //length of request data
                this.write(nameArray);
                this.flush();
            }
        }
    }

    /**
     * Sends inVerData with message 6906; the reply goes to processVersionRequest.
     */
    public void sendRequestVersion(String inVerData) throws IOException
    {
        _sendRequestVersion((short) 6906, inVerData);
    }

    /**
     * Same transport with message 6917; the reply goes to processPackagesRequest.
     */
    public void sendRequestPackages(String inVerData) throws IOException
    {
        _sendRequestVersion((short) 6917, inVerData);
    }

    /**
     * Sends the text as one request, or, when it is longer than 16349 characters, splits its bytes
     * into 16349-byte segments, each sent as its own request with its own ID and pending entry.
     */
    private void _sendRequestVersion(short inMessageId, String inVerData) throws IOException
    {
        log.debug("sendRequest :" + inMessageId);
        int blast = 1;
        int offset = 0;
        // The lock is held across all segments, so no other request is written between them.
        synchronized (dataOutputStream)
        {
            if (inVerData.length() > 16349)
            {
                ByteArrayInputStream bais = new ByteArrayInputStream(inVerData.getBytes());
                byte[] bytes = new byte[16349];
                int len;
                // Example: 40000 characters that encode to one byte each give segments of 16349,
                // 16349 and 7302 bytes with offsets 0, 1 and 2.
                while ((len = bais.read(bytes)) > 0)
                {
                    log.debug("Sending offset " + offset);
//TODO - unicode
                    String segment = new String(bytes, 0, len);
                    // Only the segment after which no input remains is marked last with blast 1;
                    // earlier segments carry 0.
                    blast = 0;
                    if (bais.available() == 0)
                    {
                        blast = 1;
                    }
                    _sendReqVersionSegment(inMessageId, segment, offset, blast);
                    // The offset counts segments, not bytes.
                    offset++;
                }
            }
            else
            {
                // Short text goes as a single segment at offset 0, marked last.
                _sendReqVersionSegment(inMessageId, inVerData, 0, 1);
            }
        }
    }

    /**
     * The caller must hold the dataOutputStream lock. A write failure is logged, the segment's
     * pending entry is dropped, and an unchecked exception ends the send.
     */
    private void _sendReqVersionSegment(short inMessageId, String inVerData, int inOffset, int inBlast)
    {
        // The ID is taken before the try so the catch can remove the entry registered here.
        int id = getNewRequestID();
        try
        {
            log.debug("XML Size: " + inVerData.length() + " segment: " + inOffset + " blast: " + inBlast);
            PendingRequest pendingRequest = new PendingRequest(id, (short) 68, inMessageId, null, false);
            pendingRequestCollection.addRequest(pendingRequest);

            this.writeBSShort(68);
            this.writeBSShort(inMessageId);
            this.writeBSInt(id);
            this.writeBSInt(clientAddress);
            this.writeBSShort(clientPort);
            this.writeByte(255); //version
            // Covers the 4-byte offset, the 1-byte blast flag, the text and its trailing zero
            // byte; e.g. 100 characters give 106.
            this.writeBSInt(inVerData.length() + 1 + 5); //length of request data
            this.writeBSInt(inOffset);
            this.writeByte(inBlast);
            this.writeBytes(inVerData);
            this.writeByte(0);
            this.flush();
        }
        catch (IOException ioe)
        {
            log.error(ioe.getLocalizedMessage(), ioe);
            pendingRequestCollection.removeRequest(id);
            throw new RuntimeException(ioe);
        }

    }

    /**
     * Connects, then writes a header with group 0, message 5 and version byte 0, with no length or
     * payload, and creates no pending entry. The int reply is read while the stream lock is still
     * held, so no other request is written before it arrives.
     */
    @Override
    public int loginNoAuth() throws IOException
    {
        int retVal = 0;
        doConnect();
        synchronized (dataOutputStream)
        {
            this.writeBSShort(0);
            this.writeBSShort(5);
            int id = getNewRequestID();
            this.writeBSInt(id);
            this.writeBSInt(clientAddress);
            this.writeBSShort(clientPort);
            this.writeByte(0);

            this.flush();
            retVal = readNonBlockingBSInt();
        }
        return retVal;
    }

    /**
     * Parses one tick starting at inIndex and returns the index of the next one. The header holds
     * type and size bytes, a 2-byte stream type, a 4-byte time, a data-feed byte and a version
     * byte. Example: inIndex 100 with tickSize 40 returns 150. When inErrCode is nonzero, nothing
     * is read and inIndex comes back unchanged.
     */
    @Override
    public int processTick(int inErrCode, byte[] inTickPacket, int inIndex, boolean inNewInfo, int inServerVersion, int inRealtimeDataFeed) throws IOException
    {
        if (inErrCode != 0)
        {
            return inIndex;
        }
        int startingIndex = inIndex;
        // Masking with 0xFF reads the byte as 0 to 255 instead of a signed value.
        int tickType = inTickPacket[inIndex++] & 0xFF;
        int tickSize = inTickPacket[inIndex++] & 0xFF;
        int streamType = ByteSwap.BA2SHORT(inTickPacket, inIndex);
        inIndex += 2;
        int tickTime = ByteSwap.BA2INT(inTickPacket, inIndex);
        inIndex += 4;
        int dataFeed = inTickPacket[inIndex++] & 0xFF;
        int tickVersion = inTickPacket[inIndex++];
        switch (tickType)
        {
            case 3: //Heartbeat;
            {
                log.debug("Heart Beat");
            }
            break;
            case 20: //Response;
            {
                // inIndex now points just past the 10-byte tick header, at the response header.
                processResponse(inTickPacket, inIndex, tickVersion, tickTime, inNewInfo);
            }
            break;
            default:
            {
                log.debug("Unknown ticktype:" + tickType);
            }

        }

        // the tick header is 10 bytes long
        return startingIndex + tickSize + 10;
    }

    /**
     * Reads a 28-byte response header, then appends the following size bytes to the pending entry
     * for the header's request ID. When a chunk's blast is nonzero, it assembles the whole reply
     * and sends it on by the message number stored in the entry, not by any field in this tick.
     */
    protected void processResponse(byte[] inTickPacket, int inIndex, int inTickVersion, int inTickTime, boolean inNewInfo) throws IOException
    {
        PendingRequest pendingRequest = null;
        int errCode = 0;
        int group = ByteSwap.BA2SHORT(inTickPacket, inIndex);
        inIndex += 2;
        int packetLen = inTickPacket[inIndex++] & 0xFF;
        int fieldType = inTickPacket[inIndex++] & 0xFF;
        int serviceID = ByteSwap.BA2SHORT(inTickPacket, inIndex);
        inIndex += 2;

        errCode = ByteSwap.BA2SHORT(inTickPacket, inIndex);
        inIndex += 2;
        int requestID = ByteSwap.BA2INT(inTickPacket, inIndex);
        inIndex += 4;
        int subRouter = ByteSwap.BA2INT(inTickPacket, inIndex);
        inIndex += 4;
        int maxSubRqsts = ByteSwap.BA2SHORT(inTickPacket, inIndex);
        inIndex += 2;
        int serverErrorCode = ByteSwap.BA2INT(inTickPacket, inIndex);
        inIndex += 4;
        int dataLen = ByteSwap.BA2INT(inTickPacket, inIndex);
        inIndex += 4;
        // A nonzero value marks the final chunk of the reply.
        int blast = inTickPacket[inIndex++] & 0xFF; //is last
        // A single byte, so one chunk carries at most 255 data bytes.
        int size = inTickPacket[inIndex++] & 0xFF; //size of the data in this tick

        pendingRequest = pendingRequestCollection.get(requestID);
        if (pendingRequest == null)
        {
            log.error("Error: pending request missing for requestID:" + requestID);
        }

        if (pendingRequest != null)
        {
            // Field type 31 marks the reply as compressed; getReturnedInfo then inflates it.
            if (fieldType == 31)
            {
                pendingRequest.setIsCompressed(true);
            }
            // Chunks are appended in arrival order, so they must arrive in sequence to reassemble
            // correctly.
            pendingRequest.addResponseInfo(inTickPacket, inIndex, size);

            if (blast != 0)
            {
                pendingRequest.setStopTime();
                if (logResponseTime)
                {
                    String output = pendingRequest.toString(true);
                    log.debug(output);
                }
                // Reading the assembled reply comes first, because that call sets the compression
                // error checked just below.
                byte[] info = pendingRequest.getReturnedInfo();
                short requestMsg = pendingRequest.getMessage();
                if (info != null)
                {
                    if (pendingRequest.getCompressionError() != 0)
                    {
                        serverErrorCode = pendingRequest.getCompressionError();
                    }
                    // Handlers receive the full reassembled reply from offset 0, together with the
                    // server error code.
                    PacketInfo pi = new PacketInfo(serverErrorCode, info, 0, info.length, requestID, serviceID, inTickVersion, requestMsg, inNewInfo, inTickTime, false, 0);
                    switch (requestMsg)
                    {
                        case 6901:
                        {
                            processGetFile(pi);
                            break;
                        }
                        case 6902:
                        {
                            processGetFileInfo(pi);
                            break;
                        }
                        case 6906:
                        {
                            processVersionRequest(pi);
                            break;
                        }
                        case 6917:
                        {
                            processPackagesRequest(pi);
                            break;
                        }
                        default:
                        {
                            log.warn("Unknown requestMessage: " + requestMsg);
                        }
                    }
                }
                else
                {
                    log.error("bad response. requestMessage: " + requestMsg);
                }
            }
        }
        // Runs for every chunk, even one with no matching entry; the detailed message is logged
        // only when the entry exists.
        if (serverErrorCode != 0)
        {
            String resp = "0x" + Integer.toHexString(serverErrorCode);
            if (pendingRequest != null)
            {
                String output = "code=" + resp + " " + pendingRequest.toString(true);
                log.debug(output);
                String errMsg = pendingRequest.getErrorMessage(serverErrorCode);
                //TODO - send error message to listeners
                if (errMsg != null)
                {
                    log.error(errMsg);
                }
            }
        }
        // The entry is removed only when blast is exactly 1; any later chunk with the same ID then
        // finds no entry and is logged as missing.
        if (blast == 1)
        {
            pendingRequestCollection.removeRequest(requestID);
        }
    }

    /**
     * Decodes a file-info reply for every update listener: bytes 0 to 3 hold the block count, 4 to
     * 7 the last block size, 8 to 23 the bytes copied into md5Sum, and a null-terminated name
     * starts at 24. Parse errors are logged, and listeners still receive whatever was read, with
     * defaults of 0 and an empty name.
     */
    synchronized private void processGetFileInfo(PacketInfo inPi)
    {
        StringBuilder fileName = new StringBuilder();
        byte[] md5Sum = new byte[16];
        int numBlocks = 0;
        int lastBlockSize = 0;
        if (inPi.getErrorCode() != 0)
        {
            String errMessage = "";
            switch (inPi.getErrorCode())
            {
                case 8206:
                    errMessage = "Packet error code " + "NERR_SUB_RESPONSE_TIMEDOUT";
                    break;
                case 8210:
                    errMessage = "Invalid Request";
                    break;
                default:
                    // Example: code 8211 produces "Process get file info error: 2013", the
                    // hexadecimal form.
                    errMessage = "Process get file info error: " + Integer.toHexString(inPi.getErrorCode());
                    break;
            }
            for (UpdateListener listener : updateRecievedListeners)
            {
                listener.fileReceivedError(inPi.getRequestID(), inPi.getErrorCode(), errMessage);
            }
        }
        else
        {
            try
            {
                int index = 0;
                byte[] bytes = inPi.getTickPacket();
                numBlocks = ByteSwap.BA2INT(bytes, index);
                index += 4;
                lastBlockSize = ByteSwap.BA2INT(bytes, index);
                index += 4;
                // j runs from 8 to 23, so exactly 16 bytes fill md5Sum.
                for (int i = 0, j = index; j < 24; j++, i++)
                {
                    md5Sum[i] = bytes[j];
                }
                int c = -1;
                for (index = 24; index < bytes.length; )
                {
                    c = bytes[index];
                    if (c == 0)
                    {
                        break;
                    }
                    // Each byte becomes one char, so names are read as single-byte text.
                    fileName.append((char) c);
                    index++;
                }
            }
            catch (Exception e)
            {
                log.error(e.getLocalizedMessage(), e);
            }
            for (UpdateListener listener : updateRecievedListeners)
            {
                listener.fileInfoReceived(fileName.toString(), md5Sum, numBlocks, lastBlockSize);
            }
        }
    }

    /**
     * Forwards a connection error text to every update listener; being synchronized, it never runs
     * alongside a response handler on this instance.
     */
    @Override
    protected synchronized void processConnectionError(String inMessage)
    {
        log.error("NServerConnection - Connection error: " + inMessage);
        for (UpdateListener listener : updateRecievedListeners)
        {
            listener.connectionError(inMessage);
        }
    }

    /**
     * Decodes one file block: block number, data size, null-terminated name, then size data bytes.
     * Example: name "a.jar" ends with its terminator at index 13, so data spans 14 to 14 + size.
     * If fewer bytes remain, data stays null and listeners are still called with null.
     */
    synchronized private void processGetFile(PacketInfo inPi)
    {
        StringBuilder fileName = new StringBuilder();
        int block = -1;
        byte[] data = null;
        if (inPi.getErrorCode() != 0)
        {
            String errMessage = "";
            switch (inPi.getErrorCode())
            {
                case 8206:
                    errMessage = "Packet error code " + "NERR_SUB_RESPONSE_TIMEDOUT";
                    break;
                default:
                    errMessage = "Process get file error: " + Integer.toHexString(inPi.getErrorCode());
                    break;
            }
            for (UpdateListener listener : updateRecievedListeners)
            {
                listener.fileReceivedError(inPi.getRequestID(), inPi.getErrorCode(), errMessage);
            }
        }
        else
        {
            try
            {
                int index = 0;
                byte[] bytes = inPi.getTickPacket();
                block = ByteSwap.BA2INT(bytes, index);
                index += 4;
                int size = ByteSwap.BA2INT(bytes, index);
                index += 4;
                int c = -1;
                for (; index < bytes.length; )
                {
                    c = bytes[index];
                    if (c == 0)
                    {
                        break;
                    }
                    fileName.append((char) c);
                    index++;
                }
                // Skips the name's null terminator.
                index++;
                if ((index + size) <= bytes.length)
                {
                    data = Arrays.copyOfRange(bytes, index, index + size);
                }
                log.debug("block: " + block + " size: " + size + " file: " + fileName.toString());
                // The listener loop sits inside the try, so a parse failure or an exception from
                // one listener is logged and the remaining listeners are not called.
                for (UpdateListener listener : updateRecievedListeners)
                {
                    listener.fileReceived(fileName.toString(), data, block);
                }
            }
            catch (Exception e)
            {
                log.error(e.getLocalizedMessage(), e);
            }
        }
    }

    /**
     * Logs errors 8207 and 5379 with fixed texts and others in hexadecimal. On success it starts
     * one new thread per request listener, all given the same byte array, so this handler returns
     * without waiting for any listener.
     */
    synchronized private void processPackagesRequest(final PacketInfo inPi)
    {
        if (inPi.getErrorCode() != 0)
        {
            if (inPi.getErrorCode() == 8207)
            {
                log.error("Update service not found");
            }
            else if (inPi.getErrorCode() == 5379)
            {
                log.error("Missing data in version request [0x" + Integer.toHexString(5379) + "]");
            }
            else
            {
                log.error("Process ver rqst error: " + Integer.toHexString(inPi.getErrorCode()));
            }
        }
        else
        {
            final byte[] bytes = inPi.getTickPacket();
            if (bytes == null || bytes.length == 0)
            {
                // A missing or empty payload reaches no listener.
                log.warn("Empty tick packet for version request");
                return;
            }
            for (final UpdateRequestListener listener : updateRqstListeners)
            {
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        listener.requestReceived(bytes);
                    }
                }).start();
            }
        }
    }

    /**
     * Same handling as processPackagesRequest, for replies to message 6906.
     */
    synchronized private void processVersionRequest(final PacketInfo inPi)
    {
        if (inPi.getErrorCode() != 0)
        {
            if (inPi.getErrorCode() == 8207)
            {
                log.error("Update service not found");
            }
            else if (inPi.getErrorCode() == 5379)
            {
                log.error("Missing data in version request [0x" + Integer.toHexString(5379) + "]");
            }
            else
            {
                log.error("Process ver rqst error: " + Integer.toHexString(inPi.getErrorCode()));
            }
        }
        else
        {
            final byte[] bytes = inPi.getTickPacket();
            if (bytes == null || bytes.length == 0)
            {
                log.warn("Empty tick packet for version request");
                return;
            }
            for (final UpdateRequestListener listener : updateRqstListeners)
            {
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        listener.requestReceived(bytes);
                    }
                }).start();
            }
        }
    }

    /**
     * Sends with response-time tracking turned on.
     */
    @Override
    public void send(short inGroup, short inMessage, int inRequestID, byte[] inData, boolean inFlushNow)
    {
        send(inGroup, inMessage, inRequestID, inData, inFlushNow, true);
    }

    /**
     * Registers a pending entry for any nonzero group before ServerConnection writes the request;
     * group 0 traffic goes untracked, so no reply to it can be matched in processResponse.
     */
    public void send(short inGroup, short inMessage, int inRequestID, byte[] inData, boolean inFlushNow, boolean inTrackResponseTime)
    {
        if (inGroup != 0)
        {
            PendingRequest pendingRequest = new PendingRequest(inRequestID, inGroup, inMessage, inData, inTrackResponseTime);
            if (!dummyConnection)
            {
                pendingRequestCollection.addRequest(pendingRequest);
            }

        }
        super.send(inGroup, inMessage, inRequestID, inData, inFlushNow);
    }

    /**
     * Encodes with the platform default charset and appends one zero byte; new arrays start
     * zeroed, so the last element needs no assignment. Example: "ab" gives {'a', 'b', 0}.
     */
    protected byte[] getNullTerminatedByteArray(String inString)
    {
//TODO - Unicode
        byte[] bytes = inString.getBytes();
        byte[] nullTerminatedBytes = new byte[bytes.length + 1]; //add room for the null char
        System.arraycopy(bytes, 0, nullTerminatedBytes, 0, bytes.length);
        return nullTerminatedBytes;
    }

    /**
     * A listener added twice is stored and called twice; remove takes out one occurrence.
     */
    public void addUpdateListener(UpdateListener inListener)
    {
        updateRecievedListeners.add(inListener);
    }

    public void removeUpdateListener(UpdateListener inListener)
    {
        updateRecievedListeners.remove(inListener);
    }

    public void addUpdateRequestListener(UpdateRequestListener inListener)
    {
        updateRqstListeners.add(inListener);
    }

    public void removeUpdateRequestListener(UpdateRequestListener inListener)
    {
        updateRqstListeners.remove(inListener);
    }
}
