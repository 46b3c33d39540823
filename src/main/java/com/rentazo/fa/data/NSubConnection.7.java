package com.rentazo.fa.data;
import com.rentazo.allocationBunching.SettlementDateUtil;
import com.rentazo.common.data.TSymInfo;
import com.rentazo.connection.NRequestListener;
import com.rentazo.connection.PacketInfo;
import com.rentazo.connection.PendingRequest;
import com.rentazo.connection.ServerConnection;
import com.rentazo.connection.ServerConstants;
import com.rentazo.connection.ServerWritePacket;
import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.identity.provider.IdentityProviderConstants;
import com.rentazo.fa.event.AccessTokenEvent;
import com.rentazo.fa.event.ReadTSymEvent;
import com.rentazo.fa.event.ServerEventBus;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.util.ByteSwap;
import com.rentazo.util.Debug;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collection;
import java.util.EventObject;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// Connection to a server service: handles symbol resolution responses, settings layout transfers,
// OAuth token handling, sending and tracking pending requests, and symbol subscribe, unsubscribe
// and refresh operations.
public class NSubConnection extends ServerConnection {

   private DataSource userData;

   private final NServerConnection serverConnection;

   /**
    * Always ends in finishResolveSymbol, even on an error or an empty packet, so the pending
    * request's listener is always answered. Fields start 10 bytes past the header start: bytes of
    * 1, 1, 2 and 4, then the feed byte and the field count.
    */
   private void processExtendedSymbol(int errorCode, byte[] tickPacket, int index, boolean bNewInfo, int requestID, int serviceID) throws IOException {
      TSymInfo tSymInfo = null;
      int numberFields = 0;
      if (errorCode == 0 && tickPacket.length > 0) {
         int originalIndex = index;
         // Skip the old header stuff
         int tickType = tickPacket[index++] & 0xFF;
         int tickSize = tickPacket[index++] & 0xFF;
         // The short and int values are discarded; only the 2- and 4-byte advances matter for
         // alignment.
         ByteSwap.BA2SHORT(tickPacket, index);
         index += 2;
         ByteSwap.BA2INT(tickPacket, index);
         index += 4;

         int dataFeed = tickPacket[index++] & 0xFF;

         // Read as a signed byte, so a count above 127 comes out negative and no fields are
         // walked.
         numberFields = tickPacket[index++];
         // index is passed by value, so findSymbols gets the same field start.
         String completeMatchingString = findCompleteMatchingString(tickPacket, index, numberFields);
         if (serverConnection.getQuoteReader() != null) {
            tSymInfo = ((QuoteReader) serverConnection.getQuoteReader()).findSymbols(tickPacket, index, numberFields, requestID);
            if (tSymInfo != null && completeMatchingString != null) {
               tSymInfo.setMatchingString(completeMatchingString);
            }
         }
      }
      // Reached on error, on an empty packet, with no quote reader, or when findSymbols returned
      // null. The placeholder takes symbol and exchange from the pending request.
      if (tSymInfo == null) { // create a fake TSymInfo since one wasn't created
         StringOut.println("SYMBOL", "NSubConnection.processExtendedSymbol(). no tSymInfo " + errorCode + " on symbol " + findRequestSymbolString(requestID) + " requestID: " + requestID);
         tSymInfo = new TSymInfo();
         PendingRequest pendingRequest = getPendingRequest(requestID);
         if (pendingRequest != null) {
            SymbologyInfo symbologyInfo = (pendingRequest.getCallerData() instanceof SymbologyInfo) ? (SymbologyInfo) pendingRequest.getCallerData() :
                  new SymbologyInfo(findRequestSymbolString(requestID));
            tSymInfo.setSymbol(symbologyInfo.getSymbologySymbolString());
            if (!Util.isEmpty(symbologyInfo.getExchangeCode())) {
               tSymInfo.setUseExtendedStructure(true);
               // Integer.valueOf throws NumberFormatException for a non-numeric exchange code.
               tSymInfo.setExchange(Integer.valueOf(symbologyInfo.getExchangeCode()));
            }
         }
         // A missing TSymInfo is never reported as success.
         if (errorCode == 0) {
            errorCode = 13570;
         }
         tSymInfo.setErrorCode(errorCode);
      }

      finishResolveSymbol(errorCode, tickPacket, index, bNewInfo, requestID, serviceID, tSymInfo, true);
   }

   private String findRequestSymbolString(int requestID) {
      String symbolString = "";
      PendingRequest pendingRequest = getPendingRequest(requestID);
      if (pendingRequest != null) {
         symbolString = pendingRequest.findOriginalSymbolString();
      }
      return symbolString;
   }

   /**
    * Routes a resolve result three ways. Codes 4352 and 4110 go to the Bloomberg connection when
    * one is connected. Code 8207 resends the original payload as group 11, message 1299. Every
    * other code, success included, goes to the request's listener.
    */
   private void finishResolveSymbol(int errorCode, byte[] tickPacket, int index, boolean bNewInfo, int requestID, int serviceID, TSymInfo tSymInfo, boolean containsTicks) throws IOException {
      if (errorCode != 0) {
         StringOut.println("SYMBOL", "NSubConnection.finishResolveSymbol() error " + errorCode + " on symbol " + findRequestSymbolString(requestID) + " requestID: " + requestID);
      }
      // check if we always want to failover to bloomberg regardless of errorcode
      Boolean alwaysFailoverToBloomberg = Boolean.getBoolean("alwaysFailoverToBloomberg");
      if (null != alwaysFailoverToBloomberg && alwaysFailoverToBloomberg) {
         errorCode = 4352;
      }
      // if our servers are unable to map the symbol then failover to bloomberg if configured for bloomberg
      boolean isConnected = com.rentazo.fa.data.UserDataImpl.isBloombergConnected();
      // Without a Bloomberg connection these two codes fall through to the listener branch like
      // any other error.
      if ((errorCode == 4352  ||
            errorCode == 4110) && isConnected) {
         PendingRequest pendingRequest = getPendingRequest(requestID);
         if ( pendingRequest != null ) {

            // The cast assumes the caller data is a SymbologyInfo or null. resolveAndSubscribe is
            // still called when it is null.
            SymbologyInfo si = (SymbologyInfo)pendingRequest.getCallerData();
            if ( si != null ) {

               StringOut.println("SYMBOL", "Failed to resolve symbol " + si.getSubscribedString() +
                     " to our servers with an error code of " + errorCode +
                     " Request ID=" + pendingRequest.getRequestID() +
                     " - now attempting to get data via BLOOMBERG API");
            }

            ((com.rentazo.fa.data.UserDataImpl)UserData.getMasterUser())
                  .getCurrentBloombergConnection().resolveAndSubscribe(pendingRequest);
         }

      } else if (errorCode != 8207) {
         PendingRequest pendingRequest = getPendingRequest(requestID);
         if (pendingRequest != null) {
            NRequestListener listener = pendingRequest.getListener();
            if (listener instanceof NSymbolResolveListener) {
               // && binds tighter than ||, so message 2225 always goes to the orphan-option
               // callback, while 2242 does so only when the TSymInfo is an option. isOption is
               // evaluated only for 2242.
               if ((pendingRequest.getMessage() == 2225 ||
                     pendingRequest.getMessage() == 2242 && tSymInfo.isOption())
                     && listener instanceof NOrphanOptionSymbolResolveListener) {
                  ((NOrphanOptionSymbolResolveListener) listener).orphanOptionSymbolResolved(errorCode, (SymbologyInfo) pendingRequest.getCallerData(), tSymInfo);
               } else {
                  ((NSymbolResolveListener) listener).symbolResolved(errorCode, (SymbologyInfo) pendingRequest.getCallerData(), tSymInfo);
               }
            }
         }
         // Diagnostic only: a success with bytes but no symbol logs a stack and a dump of the
         // whole packet.
         if (errorCode == 0 && tickPacket.length > 0 && (tSymInfo == null || tSymInfo.getSymbol() == null || tSymInfo.getSymbol().trim().length() == 0)) {
            Util.printStack("NSubConnection.finishResolveSymbol(). TSymInfo is incorrect: " + tSymInfo);
            String tickPacketString = Debug.calcByteString(tickPacket, 0, tickPacket.length, 16);
            StringOut.println("SYMBOL", "NSubConnection.finishResolveSymbol()\n" + tickPacketString);
         }
         // If there is some data in the packet, treat it as a regular tick
         if (errorCode == 0 && tickPacket.length > 0 && containsTicks) {
            // Ticks are reread from offset 0, not from index, so the whole packet is handed on.
            processAllTicks(errorCode, tickPacket, 0, bNewInfo, requestID, serviceID);
         }
      } else {
         // this is coming from the server... resend the request with RM_RES_WILD_STRING
         PendingRequest pendingRequest = getPendingRequest(requestID);
         if (pendingRequest != null) {
            byte[] originalRequest = pendingRequest.getRequestData();
            // The resend gets a fresh request id but keeps the listener and caller data. The old
            // pending entry is not removed here.
            int newRequestID = NServerConnection.getNewRequestID();
            PendingRequest newPendingRequest = new PendingRequest(newRequestID, (short) 11,
                  (short) 1299, originalRequest, true, pendingRequest.getListener());
            newPendingRequest.setCallerData(pendingRequest.getCallerData());
            StringOut.println("SYMBOL", "NSubConnection.finishResolveSymbol() resending resolve with RM_RES_WILD_STRING " + findRequestSymbolString(requestID) + " requestID: " + newPendingRequest.getRequestID());
            send((short) 11,
                  (short) 1299, newPendingRequest,
                  originalRequest, true);
         }
      }
   }

   /**
    * Each field is a 2-byte id, a size byte, a type byte, then size bytes of data. Example: fields
    * of 3 and 5 bytes starting at 20 end at 20 + 7 + 9 = 36. Trailing bytes become the matching
    * string. The result is null when fewer than two bytes remain.
    */
   private String findCompleteMatchingString(byte[] tickPacket, int index, int numberFields) {
      String completeMatchingString = null;
      for (int i = 0; i < numberFields; i++) {
         ByteSwap.BA2SHORT(tickPacket, index);
         index += 2;
         int fieldSize = tickPacket[index++] & 0xFF;
         int fieldType = tickPacket[index++] & 0xFF;
         index += fieldSize;
      }
      if (index < tickPacket.length - 1) {
         completeMatchingString = Util.createStringFromBytes(tickPacket, index);
      }
      return completeMatchingString;
   }

   /**
    * The listener receives a null TSymInfo on an error or an empty packet.
    */
   private void processResolveWildString(int errorCode, byte[] tickPacket, int index, boolean bNewInfo, int requestID, int serviceID) {
      TSymInfo tSymInfo = null;
      if (errorCode == 0 && tickPacket.length > 0) {
         tSymInfo = new TSymInfo(tickPacket, index, true);
      }
      PendingRequest pendingRequest = getPendingRequest(requestID);
      if (pendingRequest != null) {
         NRequestListener listener = pendingRequest.getListener();
         if (listener instanceof NSymbolResolveListener) {
            ((NSymbolResolveListener) listener).symbolResolved(errorCode, (SymbologyInfo) pendingRequest.getCallerData(), tSymInfo);
         }
      }
   }

   /**
    * The resolved TSymInfo replaces the one on a matching subscribed symbol before the listener
    * hears of it.
    */
   private void processResolveString(int errorCode, byte[] tickPacket, int index, int requestID) {
      TSymInfo tSymInfo = null;
      if (errorCode == 0 && tickPacket.length > 0) {
         tSymInfo = new TSymInfo(tickPacket, index);
         // move the TSymInfo to the subscribed symbol if found
         SymbolData symbolData = getServerPortfolioData().getSymbol(tSymInfo.getSymbol());
         if (symbolData != null) {
            symbolData.setTSymInfo(tSymInfo, true);
         }
      }
      PendingRequest pendingRequest = getPendingRequest(requestID);
      if (pendingRequest != null) {
         NRequestListener listener = pendingRequest.getListener();
         if (listener instanceof NSymbolResolveListener) {
            ((NSymbolResolveListener) listener).symbolResolved(errorCode, (SymbologyInfo) pendingRequest.getCallerData(), tSymInfo);
         }
      }
   }

   /**
    * The first 8 bytes are a little-endian count of seconds; an error or a shorter packet gives 0.
    * Example: 86400 becomes 86400000 ms. Nothing is reported once the request is no longer
    * pending.
    */
   private void processGetSettlementDateResponse(int errorCode, byte[] tickPacket, int requestID) {
      long settlementDate = 0L;
      if (errorCode == 0 && tickPacket.length >= 8) {
         try {
            ByteBuffer byteBuffer = ByteBuffer.wrap(tickPacket);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            settlementDate = byteBuffer.getLong();
         } catch (Exception e) {
            StringOut.printException(e);
            // A parse failure turns a success into 8209.
            errorCode = 8209;
         }
      }
      PendingRequest pendingRequest = getPendingRequest(requestID);
      if (pendingRequest != null) {
         settlementDate *= 1000L; // seconds to milliseconds
         Object callerData = pendingRequest.getCallerData();
         SettlementDateUtil.handleSettlementDateResponse(errorCode, settlementDate, callerData);
      }
   }

   /**
    * The reply is a run of records, each a 4-byte fid, a 4-byte size, then size bytes of
    * null-terminated text. Unknown fids are skipped by their size. Fewer than 8 bytes count as an
    * error.
    */
   private void processOAuthTokenResponse(PacketInfo packetInfo) {
      byte[] tickPacket = packetInfo.getTickPacket();
      if (packetInfo.getErrorCode() == 0 && tickPacket.length >= 8) {
         int index = 0;
         do {
            int fid = ByteSwap.BA2INT(tickPacket, index);
            index += 4;
            int size = ByteSwap.BA2INT(tickPacket, index);
            index += 4;
            switch (fid) {
               case 2455:
                  // size includes the terminating null, hence size - 1.
                  String token = new String(tickPacket, index, size - 1);
                  userData.setUserAccessToken(new CryptStore(token));
                  StringOut.println("Received OAuth token");
                  ServerEventBus.getInstance().post(new AccessTokenEvent(new CryptStore(token), IdentityProviderConstants.TokenType.JWT_AUTH));
                  break;
               case 2456:
                  String ip = new String(tickPacket, index, size - 1);
                  userData.setAuthServiceIP(ip);
                  StringOut.println("Auth service ip: " + ip);
                  break;
               case 2457:
                  String name = new String(tickPacket, index, size - 1);
                  userData.setAuthServiceDNSName(name);
                  StringOut.println("Auth service DNS name:" + name);
                  break;
            }
            index += size;
         } while (index < tickPacket.length);
      } else {
         StringOut.println("Error getting OAuth token. Error: " + ServerConstants.getNameOfError(packetInfo.getErrorCode()));
      }
   }

   @Override
   public void send(short inGroup, short inMessage, int inRequestID, byte[] inData, boolean doFlush) {
      send(inGroup, inMessage, inRequestID, inData, null, doFlush, true);
   }

   public void send(short inGroup, short inMessage, int inRequestID, byte[] inData, NRequestListener listener, boolean doFlush) {
      send(inGroup, inMessage, inRequestID, inData, listener, doFlush, true);
   }

   /**
    * Only requests with a nonzero group are tracked as pending; group 0 is sent untracked.
    */
   public void send(short inGroup, short inMessage, int inRequestID, byte[] inData, NRequestListener listener, boolean doFlush, boolean trackResponseTime) {
      if (inGroup != 0) {
         PendingRequest pendingRequest = new PendingRequest(inRequestID, inGroup,
               inMessage, inData, trackResponseTime, listener);
         addPendingRequest(pendingRequest);
      }
      doSend(inGroup, inMessage, inRequestID, inData, doFlush);
   }

   /**
    * For a pending request the caller built itself, as with the 8207 resend.
    */
   public void send(short inGroup, short inMessage, PendingRequest pendingRequest, byte[] inData, boolean doFlush) {
      addPendingRequest(pendingRequest);
      doSend(inGroup, inMessage, pendingRequest.getRequestID(), inData, doFlush);
   }

   /**
    * Before login only messages 1290 and 12 go out at once. Others are queued with their pending
    * request, looked up by id, so it must be registered before this call; the send overloads do
    * that.
    */
   protected void doSend(short inGroup, short inMessage, int inRequestID, byte[] inData, boolean doFlush) {
      // if we are already logged in then send the packet immediately
      if (isConnected() || inMessage == 1290 ||
            inMessage == 12) {
         super.send(inGroup, inMessage, inRequestID, inData, doFlush);
      } else {
         PendingRequest pendingRequest = serverConnection.getPendingRequest(inRequestID);
         userData.sendAfterLogin(new ServerWritePacket(inGroup, inMessage, inRequestID,
               inData, pendingRequest, doFlush));
      }
   }

   /**
    * Passes the domain and then the user id as the last two arguments.
    */
   public void sendLayout(int settingsType, String settingsName, byte[] inData, boolean doFlush) throws IOException {
      // Send the layout up to the server.
      String domainName = userData.getDomain();
      String userID = userData.getUserID();
      sendLayout(settingsType, settingsName, inData, doFlush, domainName, userID);
   }

   /**
    * Splits the data into packets of at most 15360 bytes, each a new request on group 10, message
    * 816. Each carries four ints (16 bytes), the four null-terminated strings and one chunk.
    * Example: strings totalling 40 bytes give chunks of 15304, so 40000 bytes go as 15304, 15304
    * and 9392. Empty data sends nothing.
    */
   public void sendLayout(int settingsType, String settingsName, byte[] inData, boolean doFlush, String userName, String domainName) throws IOException {

      if (settingsName == null || inData == null) {
         StringOut.println("SETTINGS_DATA",
               "NULL PASSED to sendLayout(). settingsName=" + settingsName + ", inData=" + inData);
         return;
      }
      StringOut.println("SETTINGS_DATA", "Sending layout (2017) " + settingsType + ":" + settingsName);
      byte[] domainNameByteArray = getNullTerminatedByteArray(domainName);
      byte[] settingsNameByteArray = getNullTerminatedByteArray(settingsName);
      byte[] userIDByteArray = getNullTerminatedByteArray(userName);
      byte[] layoutVersionByteArray = getNullTerminatedByteArray("2017_1");

      int bytesWritten = 0;
      int totalBytesToWrite = inData.length;
      int maxChunkSize = 15360 -
            settingsNameByteArray.length - domainNameByteArray.length - userIDByteArray.length - layoutVersionByteArray.length -
            (4 * 4);
      if (maxChunkSize < 0) {
         StringOut.println("SETTINGS_DATA", "Settings name too big");
         return;
      }
      ByteBuffer byteBuffer = ByteBuffer.allocate(15360);
      byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
      int bytesLeftToWrite = totalBytesToWrite;
      while (bytesWritten < inData.length) {
         byteBuffer.clear();
         int requestID = NServerConnection.getNewRequestID();
         PendingRequest pendingRequest = new PendingRequest(requestID,
               (short) 10,
               (short) 816, null, false, null);

         addPendingRequest(pendingRequest);

         // Only the last chunk shrinks, since maxChunkSize never grows back.
         if (bytesLeftToWrite < maxChunkSize) {
            maxChunkSize = bytesLeftToWrite;
         }
         // write to packet the data...
         byteBuffer.putInt(bytesWritten); // start index
         byteBuffer.putInt(totalBytesToWrite); // length
         byteBuffer.putInt(maxChunkSize); // current size
         byteBuffer.putInt(settingsType); // settings type
         byteBuffer.put(domainNameByteArray); // domain
         byteBuffer.put(settingsNameByteArray); // settings name
         byteBuffer.put(userIDByteArray); //user id
         byteBuffer.put(layoutVersionByteArray); // layout version
         byteBuffer.put(inData, bytesWritten, maxChunkSize);
         bytesWritten += maxChunkSize;
         bytesLeftToWrite -= maxChunkSize;
         // Copies just the bytes written, not the whole 15360-byte buffer.
         int sizeOfArray = byteBuffer.position();
         byteBuffer.position(0);
         byte[] data = new byte[sizeOfArray];
         byteBuffer.get(data);

         send((short) 10,
               (short) 816, requestID, data, doFlush);
      }
   }

   private final Map<Integer, ServerWritePacket> sentAndPendingRequests = new ConcurrentHashMap<Integer, ServerWritePacket>();

   private int newsGroupRequestID;

   /**
    * Clears both the shared and the local map.
    */
   public void removePendingRequest(int requestID) {
      serverConnection.removePendingRequest(requestID);
      sentAndPendingRequests.remove(requestID);
   }

   /**
    * Group 0 is never recorded, matching send.
    */
   public void addSentAndPendingRequest(int requestID, ServerWritePacket request) {
      if (request.getGroup() != 0) {
         sentAndPendingRequests.put(requestID, request);
      }
   }

   public void addPendingRequest(PendingRequest request) {
      serverConnection.addPendingRequest(request);
   }

   public int getLocalPendingRequestSize() {
      return sentAndPendingRequests.size();
   }

   public void printLocalPendingRequests() {
      Collection<ServerWritePacket> values = sentAndPendingRequests.values();
      for (ServerWritePacket packet : values) {
         StringOut.println("Pending request group: " + packet.getGroup() +
               " message: " + packet.getMessage() +
               " requestID: " + packet.getRequestID());
      }
   }

   public void printPendingRequests() {
      serverConnection.printPendingRequests();
   }

   public int getPendingRequestSize() {
      return serverConnection.getPendingRequestSize();
   }

   public PendingRequest getPendingRequest(int requestID) {
      return serverConnection.getPendingRequest(requestID);
   }

   /**
    * Renews only what this sub connection carries. Service 0 means all: each subscriber renews
    * every supported service routed here.
    */
   public void renewSubscriptions(int serviceType) {
      // Make sure the subConnection that this call is being routed to is the one corresponding to the given service
      if (serverConnection.getSubConnection(serviceType, false) == this || serviceType == 0) {
         Iterator<Subscriber> subscribersIterator = serverConnection.getSubscriberIterator();
         while (subscribersIterator.hasNext()) {
            Subscriber subscriber = subscribersIterator.next();
            if (subscriber.serviceTypeSupported(serviceType) || serviceType == 0) {
               if (serviceType == 0) {
                  int[] supportedServices = subscriber.getServiceTypesSupported();
                  for (int i = 0; i < supportedServices.length; i++) {
                     int supportedService = supportedServices[i];
                     if (serverConnection.getSubConnection(supportedService, false) == this) {
                        subscriber.renewSubscriptions(supportedService);
                     }
                  }
               } else {
                  subscriber.renewSubscriptions(serviceType);
               }
            }
         }
      }
   }

   public void unSubscribeSymbol(SymbolData inSymbolData) {
      unSubscribeSymbol(inSymbolData, true);
   }

   public void unSubscribeSymbol(SymbolData inSymbolData, boolean doFlush) {
      TSymInfo symInfo = inSymbolData.getTSymInfo();
      unSubscribeSymbol(symInfo, doFlush);
   }

   /**
    * Uses group 11, message 1201 under a new request id that is not stored on the symbol data. A
    * null TSymInfo sends nothing.
    */
   private void unSubscribeSymbol(TSymInfo symInfo, boolean doFlush) {
      if (symInfo != null) {
         byte[] data = symInfo.getOutputBuffer();

         int requestID = NServerConnection.getNewRequestID();

         StringOut.println("SYMBOL", "Sending unsubscribe symbol:" + symInfo.toString());

         send((short) 11,
               (short) 1201, requestID, data, doFlush);
      }
   }

   class RefreshTSymListener extends EREventListener {
      public RefreshTSymListener(Object target) {
         super(target);
      }

      @Override
      public void doEvent(EventObject event) {
         if (event instanceof ReadTSymEvent) {
            doEvent((ReadTSymEvent) event);
         }
      }

      /**
       * Removes itself before refreshing, so each registration causes one refresh.
       */
      public void doEvent(ReadTSymEvent event) {
         String symbol = event.getSymbolData().getSubscribedSymbolString();
         EventRegistry.removeListener("ReadTSym" + symbol, this.getTarget());
         sendRefresh(event.getSymbolData().getTSymInfo(), event.getSymbolData());
      }
   }

   /**
    * Nothing is sent for a null TSymInfo, though a request id is still drawn.
    */
   public void sendRefresh(TSymInfo tsymInfo, SymbolData inSymbolData) {
      int requestID = NServerConnection.getNewRequestID();

      if (tsymInfo != null) {
         byte[] data = tsymInfo.getOutputBuffer();

         short refreshID = 1521;
         inSymbolData.setRequestID(requestID);
         send((short) 14, refreshID, requestID, data, true);

         // The pending request exists only after send, so it is looked up afterwards to attach the
         // symbol data.
         PendingRequest pendingRequest = getPendingRequest(requestID);
         if (pendingRequest != null) {
            pendingRequest.setRequestedIdentifier(inSymbolData);
         }
      }
   }

   public void subscribeSymbol(SymbolData inSymbolData) {
      subscribeSymbol(inSymbolData, true);
   }

   /**
    * Options go to subscribeOption, and no TSymInfo means nothing is sent.
    */
   public void subscribeSymbol(SymbolData inSymbolData, boolean doFlush) {
      if (inSymbolData.getTSymInfo() == null) {
         return;
      }

      boolean isOption = inSymbolData.isOption();

      if (isOption) {
         subscribeOption(inSymbolData, doFlush);
         return;
      }

      short singleMessage = 1284;
      int requestID = NServerConnection.getNewRequestID();
      // Set before sending so replies can be matched to this symbol.
      inSymbolData.setRequestID(requestID);

      // Get the outgoing array of data containing the TSymInfo
      TSymInfo tsym = inSymbolData.getTSymInfo();
      TSymInfo tsymSubscribe = tsym.getRentazoTSymInfo();

      byte[] data = null;

      // The flag is cleared here, so the SDK request form applies to one subscribe only.
      boolean isSDKTmpSubscription = inSymbolData.getAndClearSDKTmpSubscription();

      if (isSDKTmpSubscription) {
         data = getSDKTmpRequestBytes(tsymSubscribe);

         StringOut.println("SYMBOL", "Sending Internal SDK subscribe symbol: " + tsymSubscribe.toString() + " requestID:" + requestID);
      }

      // Otherwise the request will be a normal request so get the default buffer
      if (data == null) {
         data = tsymSubscribe.getOutputBuffer();

         StringOut.println("SYMBOL", "Sending subscribe symbol: " + tsymSubscribe.toString() + " requestID:" + requestID);
      }

      send((short) 11,
            singleMessage, requestID, data, null, doFlush);

      PendingRequest pendingRequest = getPendingRequest(requestID);
      if (pendingRequest != null) {
         pendingRequest.setRequestedIdentifier(inSymbolData);
      }
   }

}
