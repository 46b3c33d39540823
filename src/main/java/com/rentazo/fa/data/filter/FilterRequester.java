/*
 * Builds and sends filter requests on a server connection: fetching the list, subscribing and
 * unsubscribing by short name, and flushing. Each method does nothing when the connection is null.
 * The doFlush flag is passed straight to send, so callers can queue several requests and then
 * flush once.
 */
package com.rentazo.fa.data.filter;

import com.rentazo.fa.data.NServerConnection;

public class FilterRequester
{
  protected static final byte[] filterListRequestData = { -1, -1, -1, -1, -1, -1,
      -1, -1 };

  public static void requestFilterList(NServerConnection connection)
  {
    if (connection != null)
    {
      int requestID = NServerConnection.getNewRequestID();
      connection.send((short) 11,
          (short) 1208, requestID,
          filterListRequestData, true);
    }
  }

  public static void subscribeFilter(Filter filter, boolean doFlush, NServerConnection connection)
  {
    if (connection != null)
    {
      String filterName = filter.getName();
      int length = filterName.length();
      // One byte per char, keeping only the low eight bits, then one extra byte that stays zero.
      byte data[] = new byte[length + 1];
      for (int i = 0; i < length; i++)
      {
        data[i] = (byte) filterName.charAt(i);
      }
      int requestID = NServerConnection.getNewRequestID();
      // The filter is registered with the connection under the same request ID that the following
      // send uses.
      connection.putFieldRequest(requestID, filter);
      connection.send((short) 19,
          (short) 2003, requestID,
          data, doFlush);
    }
  }

  public static void unSubscribeFilter(Filter filter, boolean doFlush, NServerConnection connection)
  {
    if (connection != null)
    {
      String filterName = filter.getName();
      int length = filterName.length();
      byte data[] = new byte[length + 1];
      for (int i = 0; i < length; i++)
      {
        data[i] = (byte) filterName.charAt(i);
      }
      int requestID = NServerConnection.getNewRequestID();
      connection.send((short) 19,
          (short) 2001, requestID,
          data, doFlush);
    }
  }
    
  public static void stopAllFilters() {
  }

    public static void flush(NServerConnection connection) {
        if ( connection != null ) {
            connection.flush();
        }
    }
}
