/*
 * Opens a TCP socket to a host and port, applying the no-delay flag and the ConnectionConstants
 * buffer size to both the send and receive buffers before connecting, so they hold from the first
 * byte. The connect has no timeout, so it blocks until it succeeds or throws IOException.
 */
package com.rentazo.updater.lightweight;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NSocket
{
    private static Logger log = LoggerFactory.getLogger("NSocket");

    public static Socket createSocket(String inHost, int inPort, boolean tcpNodelay) throws IOException
    {
        Socket retVal = null;
        int tcpBufferSize = ConnectionConstants.getBufferSize();
        log.debug("Setting a TCP buffer size of " + tcpBufferSize);
        retVal = new Socket();
        retVal.setTcpNoDelay(tcpNodelay);
        retVal.setSendBufferSize(tcpBufferSize);
        retVal.setReceiveBufferSize(tcpBufferSize);

        log.debug("Connecting to socket " + inHost + ":" + inPort);
        retVal.connect(new InetSocketAddress(inHost, inPort));
        return retVal;
    }

   
}
