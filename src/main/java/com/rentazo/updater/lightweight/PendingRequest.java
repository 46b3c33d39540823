/*
 * Tracks one outstanding request from creation until its reply is complete: its ID, group, message
 * and sent data, the reply chunks appended in arrival order, and the time from construction to
 * setStopTime. getReturnedInfo returns the assembled reply, inflating it first when it is marked
 * compressed, and records a compression error that callers read afterwards. Progress listeners are
 * told the size of each appended chunk, on the thread that appends it.
 */
package com.rentazo.updater.lightweight;

import com.rentazo.updater.listeners.PendingRequestProgressListener;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PendingRequest
{
    private Logger log = LoggerFactory.getLogger(this.getClass());
    protected int requestID;
    protected short group;
    protected short message;
    protected byte[] requestData;
    protected boolean isCompressed = false;
    /**
     * Holds reply chunks in arrival order; nothing clears it, so each getReturnedInfo call sees
     * every chunk added so far.
     */
    protected ByteArrayOutputStream info = new ByteArrayOutputStream();
    /**
     * Set in the constructor, so timings include the time spent writing the request.
     */
    protected long creationTime;
    /**
     * 0 means not yet stopped; toString and calcRoundTripTime check for that.
     */
    protected long stopTime;
    protected boolean trackResponseTime;
    /**
     * Set to 1 when inflating fails and never reset.
     */
    private int compressionError;
    private List<PendingRequestProgressListener> progressListeners = new CopyOnWriteArrayList<PendingRequestProgressListener>();
    /**
     * Exclusive upper bound on the size prefix of a compressed reply; a prefix of 0 or less, or of
     * this value or more, is rejected.
     */
    protected static final int MAX_ORIGINAL_SIZE = 9000000;


    public PendingRequest(int inRequestID ,short inGroup, short inMessage, byte[] inData, boolean inTrackResponseTime)
    {
        setGroup(inGroup);
        setMessage(inMessage);
        setRequestID(inRequestID);
        setRequestData(inData);
        setTrackResponseTime(inTrackResponseTime);
        creationTime = System.currentTimeMillis();
    }


    public void setRequestID(int requestID)
    {
        this.requestID = requestID;
    }


    public void setRequestData(byte[] requestData)
    {
        this.requestData = requestData;
    }


    public void setGroup(short group)
    {
        this.group = group;
    }


    public void setMessage(short message)
    {
        this.message = message;
    }

    public void setIsCompressed(boolean inCompressed)
    {
        isCompressed = inCompressed;
    }

    public boolean getIsCompressed()
    {
        return isCompressed;
    }

    public int getRequestID()
    {
        return requestID;
    }

    public short getGroup()
    {
        return group;
    }

    public short getMessage()
    {
        return message;
    }

    public byte[] getRequestData()
    {
        return requestData;
    }

    public long getCreationTime()
    { return creationTime;
    }

    /**
     * Copies the buffer on each call. When the reply is compressed, it reads a 4-byte uncompressed
     * size at offset 0 and inflates the rest from offset 4. It returns null for an out-of-range
     * size, a failed inflate or any exception.
     */
    public byte[] getReturnedInfo()
    {
        byte[] retVal = info.toByteArray();
        if (isCompressed)
        {
            int uncompressedSize = 0;
            try
            {
                uncompressedSize = ByteSwap.BA2INT(retVal, 0);
                if((uncompressedSize <= 0) || (uncompressedSize >= MAX_ORIGINAL_SIZE))
                {
                    log.debug("uncompressedSize:" + uncompressedSize);
                    retVal = null;
                }
                else
                {
                byte[] outputbuffer = Util.inflate(retVal, 4 , uncompressedSize);
                    retVal = outputbuffer;
                    if(retVal==null)
                    {
                        compressionError = 1;
                        log.error("error uncompressing response:" + this.toString());
                    }
                }
            }
            catch(Exception e)
            {
                log.error("uncompressedSize:" + uncompressedSize, e);
                retVal = null;
            }
        }
        return retVal;
    }

    /**
     * Appends inNumBytes starting at inStartingIndex, then tells progress listeners that count.
     */
    public void addResponseInfo(byte[] inInfo, int inStartingIndex, int inNumBytes)
    {
        info.write(inInfo, inStartingIndex, inNumBytes);
        fireBytesAdded(inNumBytes);
    }

    public long getElapsedTime()
    {
        long retVal;
        long time = System.currentTimeMillis();
        retVal = time - creationTime;
        return retVal;
    }


    /**
     * Example: message 6901, 250 ms elapsed, ID 7 and inShowTime true give "6901: took 250
     * milliseconds. rqst id: 7"; info is always empty.
     */
    public String toString(boolean inShowTime)
    {
        String retVal;
        String message = Integer.toString(this.message);

        String info = "";
        long stopTime = this.stopTime;
        // While the request is still running, the elapsed time is measured up to now without
        // setting stopTime.
        if (stopTime == 0)
        {
            stopTime = System.currentTimeMillis();
        }
        long sumTime = stopTime - creationTime;
        String time = "";
        if (inShowTime)
        {
            time = " took " + sumTime + " milliseconds.";
        }
        retVal = message + ":" + info + time + " rqst id: " + requestID;
        return retVal;
    }

    public long getStopTime()
    {
        return stopTime;
    }


    public void setStopTime(long stopTime)
    {
        this.stopTime = stopTime;
    }

    public void setStopTime()
    {
        setStopTime(System.currentTimeMillis());
    }

    /**
     * Sets the stop time on first use when it is unset, so later calls return the same value.
     */
    public long calcRoundTripTime()
    {
        if (stopTime == 0)
        {
            setStopTime();
        }
        return stopTime - creationTime;
    }


    public boolean isTrackResponseTime()
    {
        return trackResponseTime;
    }


    public void setTrackResponseTime(boolean trackResponseTime)
    {
        this.trackResponseTime = trackResponseTime;
    }


    /**
     * Maps 8206 and 8207 to fixed texts and any other code to "Error id" plus its decimal value.
     * The 8207 text starts with the group name, which is empty for groups other than 10, 11 and
     * 50, e.g. group 68 yields " Service not available in the requested domain".
     */
    public String getErrorMessage(int inCode)
    {
        String retVal = null;
        switch (inCode)
        {
            case 8206:
            {
                retVal = "Response timed out";
            }
            break;
            case 8207:
            {
                retVal = getGroupName() + " Service not available in the requested domain";
            }
            break;
            default:
            {
                retVal = "Error id " + inCode;
            }
        }
        return retVal;
    }

    public String getGroupName()
    {
        return getGroupName(group);
    }

    /**
     * getGroupName() passes the group here; unlisted numbers give an empty string.
     */
    public static String getGroupName(int inMessage)
    {
        String retVal = "";
        switch (inMessage)
        {
            case 10:
            {
                retVal = "Authentication";
            }
            break;
            case 11:
            {
                retVal = "Router";
            }
            break;
            case 50:
            {
                retVal = "Quote";
            }
            break;
        }

        return retVal;
    }

    public int getCompressionError()
    {
        return compressionError;
    }

    /**
     * Runs on the thread calling addResponseInfo; the copy-on-write list lets listeners be removed
     * during a call.
     */
    private void fireBytesAdded(int byteSize)
    {
        for(PendingRequestProgressListener listener:progressListeners)
        {
            listener.pendingBytesAdded(requestID, byteSize);
        }
    }

    public void addPendingRequestProgressListener(PendingRequestProgressListener inListener)
    {
        progressListeners.add(inListener);
    }

    public void removePendingRequestProgressListener(PendingRequestProgressListener inListener)
    {
        progressListeners.remove(inListener);
    }

}
