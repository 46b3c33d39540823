/*
 * Tracks asynchronous settlement-date requests sent over the master user's server connection.
 * requestSettlementDate registers a proxy listener in a static concurrent map keyed by request id
 * and then sends the request. handleSettlementDateResponse receives that id back as callerData,
 * removes the proxy and passes the result on to the caller's listener. cancelRequestSettlementDate
 * removes and clears the proxy, so a late reply for that id is dropped. Request ids come from a
 * process-wide counter.
 */
package com.rentazo.allocationBunching;

import com.rentazo.fa.data.UserData;
import com.rentazo.util.StringOut;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class SettlementDateUtil {

  /**
   * Seeded with the current time in milliseconds; incrementAndGet gives increasing, unique ids
   * within the process. The first id is the seed plus one.
   */
  private static AtomicLong uniqueID = new AtomicLong(java.lang.System.currentTimeMillis());

  public interface SettlementDateListener {
    void handleSettlementDateReply(SettlementDateData data);
  }

  /**
   * The request inputs are fixed at construction. settlementDate and errorCode stay 0 until a
   * reply fills them in, just before the listener is called.
   */
  public static class SettlementDateData {

    private final long requestId;
    private final int exchangeId;
    private final long tradeTimestamp;
    private long settlementDate = 0;
    private int errorCode = 0;

    public SettlementDateData(long requestId, int exchangeId, long tradeTimestamp) {
      this.requestId = requestId;
      this.exchangeId = exchangeId;
      this.tradeTimestamp = tradeTimestamp;
    }

    public int getExchangeId() {
      return exchangeId;
    }

    public long getTradeTimestamp() {
      return tradeTimestamp;
    }

    public long getSettlementDate() {
      return settlementDate;
    }

    public void setSettlementDate(long settlementDate) {
      this.settlementDate = settlementDate;
    }

    public int getErrorCode() {
      return errorCode;
    }

    public void setErrorCode(int errorCode) {
      this.errorCode = errorCode;
    }

    public long getRequestId() {
      return requestId;
    }
  }

  /**
   * Pending requests by id. Each entry is removed by the first response or by a cancel, so a
   * request is delivered at most once.
   */
  private static ConcurrentHashMap<Long, ProxyResultsListener> map = new ConcurrentHashMap<Long, ProxyResultsListener>();
  private SettlementDateUtil() {}

  public static long getRequestId() {
    return uniqueID.incrementAndGet();
  }

  public static void requestSettlementDate(long requestId, int exchangeId, long tradeTimestamp,
                                           SettlementDateListener replyListener) {
    // An id of 0 means none was given, and a fresh one is generated. A caller that wants to cancel
    // later should get its id from getRequestId first, because the generated id is not returned.
    if (requestId == 0) {
      requestId = getRequestId();
    }
    GregorianCalendar calendar = new GregorianCalendar();
    calendar.setTimeInMillis(tradeTimestamp);
    // "hh" with "a" gives a 12-hour time with an AM/PM marker, and "z" adds the zone name. It is
    // used for logging only.
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mma z");
    StringOut.println("Settlement Date - request for exchange " + exchangeId + " order date/time "
        +  format.format(calendar.getTime()) + " #" + requestId);
    SettlementDateData data = new SettlementDateData(requestId, exchangeId, tradeTimestamp);
    ProxyResultsListener proxyListener = new ProxyResultsListener(data, replyListener);
    // The proxy is registered before sending, so a reply that arrives quickly still finds it.
    // Reusing an id replaces the earlier pending proxy.
    map.put(requestId, proxyListener);
    UserData.getMasterUser().getCurrentServerConnection().sendGetSettlementDate(exchangeId, tradeTimestamp, requestId);
  }

  /**
   * Only a Long callerData is treated as a request id. Other types, unknown ids and ids that were
   * already answered are ignored, because remove returns null for them.
   */
  public static void handleSettlementDateResponse(int errorCode, long settlementDate, Object callerData) {
    if (callerData instanceof Long) {
      long requestId = (Long)callerData;

      ProxyResultsListener proxy = map.remove(requestId);
      if (proxy != null) {
        proxy.handleReply(errorCode, settlementDate);
      }
    }
  }

  public static void cancelRequestSettlementDate(long requestId) {
    ProxyResultsListener proxy = map.remove(requestId);
    if (proxy != null) {
      proxy.dispose();
    }
  }

  private static class ProxyResultsListener {

    private SettlementDateListener listener = null;
    private SettlementDateData data = null;

    ProxyResultsListener(SettlementDateData data, SettlementDateListener listener) {
      this.data = data;
      this.listener = listener;
    }

    public void dispose() {
      listener = null;
      data = null;
    }

    /**
     * Fields are copied to locals before dispose() clears them, so the listener still receives the
     * data. A settlement date of 0 or less is logged as "not available", but it is still delivered
     * together with the error code.
     */
    public void handleReply(int errorCode, long settlementDate) {
      SettlementDateData tmpData = data;
      SettlementDateListener tmpListener = listener;
      String requestIdStr = " #";
      if (tmpData != null) {
        requestIdStr += tmpData.getRequestId();
      }

      if (settlementDate > 0) {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(settlementDate);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mma z");
        StringOut.println("Settlement Date - reply: " + format.format(calendar.getTime()) + requestIdStr);
      } else {
        StringOut.println("Settlement Date - reply: not available" + requestIdStr);
      }

      dispose();
      // Both fields are null if the proxy was already disposed, and then nothing is delivered.
      if (tmpListener != null && tmpData != null) {
        tmpData.setErrorCode(errorCode);
        tmpData.setSettlementDate(settlementDate);
        tmpListener.handleSettlementDateReply(tmpData);
      }
    }
  }
}
