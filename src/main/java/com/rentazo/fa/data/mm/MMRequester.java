/*
 * Sends depth-of-book subscribe and unsubscribe requests over an NServerConnection. A subscribe
 * call does not send anything at once. It allocates a request id, then registers an
 * MMRequesterSymbolListener on the portfolio for the symbol string. When the portfolio reports
 * that symbol with event type 1, the listener calls doSubscribeDOB or doSubscribeDOBAtBest and
 * then removes itself. Every request payload is a 4-byte int followed by the TSymInfo output
 * buffer. Unsubscribe builds the same payload and sends it straight away under a new request id.
 */
package com.rentazo.fa.data.mm;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.connection.PendingRequest;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.NServerConnection;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.util.ByteSwap;
import com.rentazo.util.StringOut;

/**
 * MMRequester organizes depth of book requests sent over a server connection
 */
public class MMRequester {

  /**
   * Convenience overload that passes doFlush as true, so the subscription is flushed as soon as
   * the listener sends it.
   */
  public static int subscribeDepthOfBook(SymbolData symbolData, int contributorMask, NServerConnection connection,
                                         boolean atBest, NDepthRequestListener listener) {
    return subscribeDepthOfBook(symbolData, contributorMask, true, connection, atBest, listener);
  }

  /**
   * Same as the SymbolData overload, but keyed directly by a symbol string.
   */
  public static int subscribeDepthOfBook(String symbolString, int contributorMask, NServerConnection connection,
                                         boolean atBest, NDepthRequestListener listener) {
    return subscribeDepthOfBook(symbolString, contributorMask, true, connection, atBest, listener);
  }

  /**
   * Adds and listens for a symbol to be added and then subscribes to the given symbol.
   */
  public static int subscribeDepthOfBook(SymbolData inSymbolData, int contributorMask, boolean doFlush,
                                         NServerConnection connection, boolean atBest, NDepthRequestListener listener) {
    // Stays 0 when there is no connection, in which case no listener is registered and nothing is
    // ever sent.
    int requestId = 0;

    if (connection != null) {
      // The id is taken now and returned to the caller, but it only reaches the wire later, when
      // the listener fires and builds the PendingRequest with it.
      requestId = NServerConnection.getNewRequestID();

      MMRequesterSymbolListener mmRequesterSymbolListener = new MMRequesterSymbolListener(contributorMask, doFlush,
              connection, requestId, atBest, listener);
      DataSource userData = connection.getUserData();
      // Keyed by the subscribed symbol string rather than the SymbolData, so the send waits until
      // the portfolio reports that symbol with event type 1.
      userData.getPortfolio().addSymbolChangedListener(
              new SymbologyInfo(inSymbolData.getSubscribedSymbolString()), mmRequesterSymbolListener);
    }

    return requestId;
  }

  /**
   * Adds and listens for a symbol to be added and then subscribes to the given symbol.
   */
  public static int subscribeDepthOfBook(String symbolString, int contributorMask, boolean doFlush,
                                         NServerConnection connection, boolean atBest, NDepthRequestListener listener) {
    int requestId = 0;

    if (connection != null) {
      requestId = NServerConnection.getNewRequestID();
      MMRequesterSymbolListener mmRequesterSymbolListener = new MMRequesterSymbolListener(contributorMask, doFlush,
              connection, requestId, atBest, listener);

      DataSource userData = connection.getUserData();
      userData.getPortfolio().addSymbolChangedListener(new SymbologyInfo(symbolString), mmRequesterSymbolListener);
    }

    return requestId;
  }


  /**
   * Sends a depth of book subscription request for the given symbol.
   */
  protected static void doSubscribeDOB(TSymInfo tSymInfo, int contributorMask, boolean doFlush,
                                       NServerConnection connection, int requestId,
                                       NDepthRequestListener listener, SymbolData symbolData) {
    if (connection == null) {
      return;
    }

    int byteArrayOffset = 0;
    byte[] tempSymInfo = tSymInfo.getOutputBuffer();
    // Layout example: a 20-byte TSymInfo buffer gives a 24-byte request, with the mask in bytes 0
    // to 3 and the symbol in bytes 4 to 23.
    byte[] request = new byte[4 + tempSymInfo.length]; // 32 bit integer + rest of tsyminfo array
    ByteSwap.INT2BA(contributorMask, request, byteArrayOffset);
    byteArrayOffset += 4;
    System.arraycopy(tempSymInfo, 0, request, byteArrayOffset, tempSymInfo.length);
    byteArrayOffset += tempSymInfo.length;

    StringOut.println("Add DOB on:" + tSymInfo.toString() + "|RequestID: " + requestId);

    // Unlike unsubscribe, this sends a PendingRequest carrying the id and the listener, so replies
    // to this id can be routed back to the NDepthRequestListener.
    PendingRequest pendingRequest = new PendingRequest(requestId, (short) 24,
            (short) 2233, request, true, listener);
    // The TSymInfo and SymbolData are attached so they stay available with the pending request
    // when replies for it are handled.
    pendingRequest.setCallerData(tSymInfo);
    pendingRequest.setRequestedIdentifier(symbolData);
    connection.send((short) 24,
            (short) 2233,
            pendingRequest, request, doFlush);
  }

  protected static void doSubscribeDOBAtBest(TSymInfo tSymInfo, boolean doFlush,
                                             NServerConnection connection, int requestId,
                                             NDepthRequestListener listener, SymbolData symbolData) {
    if (connection == null) {
      return;
    }

    int byteArrayOffset = 0;
    byte[] tempSymInfo = tSymInfo.getOutputBuffer();
    byte[] request = new byte[4 + tempSymInfo.length]; // 32 bit integer + rest of tsyminfo array
    // No contributor mask is accepted here; the mask slot is always filled with Integer.MAX_VALUE.
    ByteSwap.INT2BA(Integer.MAX_VALUE, request, byteArrayOffset); // basically "at best"
    byteArrayOffset += 4;
    System.arraycopy(tempSymInfo, 0, request, byteArrayOffset, tempSymInfo.length);
    byteArrayOffset += tempSymInfo.length;

    StringOut.println("Add At Best DOB on:" + tSymInfo.toString() + "|RequestID: " + requestId);

    // At-best requests use the 106/2277 code pair instead of 24/2233.
    PendingRequest pendingRequest = new PendingRequest(requestId, (short) 106,
            (short) 2277, request, true, listener);
    pendingRequest.setCallerData(tSymInfo);
    pendingRequest.setRequestedIdentifier(symbolData);
    connection.send((short) 106,
            (short) 2277,
            pendingRequest, request, doFlush);
  }

  /**
   * Removes a request to receive depth of book data
   */
  public static void unSubscribeDepthOfBook(SymbolData symbolData, int contributorMask, NServerConnection connection,
                                            boolean atBest) {
    unSubscribeDepthOfBook(symbolData, contributorMask, true, connection, atBest);
  }

  /**
   * Removes a request to receive depth of book data
   */
  public static void unSubscribeDepthOfBook(SymbolData symbolData, int contributorMask, boolean doFlush,
                                            NServerConnection connection, boolean atBest) {
    // symbolData must be non-null or this throws; a null TSymInfo is tolerated because both
    // callees return early on it.
    TSymInfo tSymInfo = symbolData.getTSymInfo();

    if (!atBest) {
      // atBest must match the value used at subscribe time so the delete goes to the same code
      // pair and carries the same mask slot.
      unSubscribeDepthOfBook(tSymInfo, contributorMask, doFlush, connection);
    } else {
      unSubscribeDepthOfBookAtBest(tSymInfo, doFlush, connection);
    }
  }

  /**
   * Removes a request to receive depth of book data
   */
  public static void unSubscribeDepthOfBook(TSymInfo tSymInfo, int contributorMask, boolean doFlush, NServerConnection connection) {
    if ((connection == null) || (tSymInfo == null)) {
      return;
    }
    if (tSymInfo.getType() == 2) // type 2 symbols are skipped
    {
      return;
    }

    int byteArrayOffset = 0;
    byte[] tempSymInfo = tSymInfo.getOutputBuffer();
    // Same mask-plus-symbol layout as the subscribe request, so the server can match the delete to
    // the earlier add.
    byte[] request = new byte[4 + tempSymInfo.length]; // 32 bit integer + rest of tsyminfo array
    ByteSwap.INT2BA(contributorMask, request, byteArrayOffset);
    byteArrayOffset += 4;
    System.arraycopy(tempSymInfo, 0, request, byteArrayOffset, tempSymInfo.length);

    // A fresh id, not the one returned by subscribe, and it is sent bare without a PendingRequest,
    // so no listener is notified of any reply.
    int requestID = NServerConnection.getNewRequestID();

    StringOut.println("RM_DEL_DBOOK_WC DOB on:" + tSymInfo.toString());
    // Same first code as the subscribe (24), with 2234 instead of 2233 as the second.
    connection.send((short) 24,
            (short) 2234,
            requestID, request, doFlush);
  }

  protected static void unSubscribeDepthOfBookAtBest(TSymInfo tSymInfo, boolean doFlush, NServerConnection connection) {
    if ((connection == null) || (tSymInfo == null)) {
      return;
    }
    if (tSymInfo.getType() == 2) // type 2 symbols are skipped
    {
      return;
    }

    int byteArrayOffset = 0;
    byte[] tempSymInfo = tSymInfo.getOutputBuffer();
    byte[] request = new byte[4 + tempSymInfo.length]; // 32 bit integer + rest of tsyminfo array
    // Must carry the same Integer.MAX_VALUE as doSubscribeDOBAtBest for the at-best delete to
    // match the add.
    ByteSwap.INT2BA(Integer.MAX_VALUE, request, byteArrayOffset); // basically "at best"
    byteArrayOffset += 4;
    System.arraycopy(tempSymInfo, 0, request, byteArrayOffset, tempSymInfo.length);

    int requestID = NServerConnection.getNewRequestID();

    StringOut.println("RM_DEL_DBOOK_AT_BEST DOB on:" + tSymInfo.toString());
    // Pairs with the at-best subscribe: same first code 106, with 2278 instead of 2277.
    connection.send((short) 106,
            (short) 2278, requestID,
            request, doFlush);
  }

  /**
   * Pushes out anything queued by calls made with doFlush false; a null connection is ignored.
   */
  public static void flush(NServerConnection connection) {
    if (connection != null) {
      connection.flush();
    }
  }

}
