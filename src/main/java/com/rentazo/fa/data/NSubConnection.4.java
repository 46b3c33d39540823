package com.rentazo.fa.data;
import com.rentazo.connection.NRequestListener;
import com.rentazo.connection.PacketInfo;
import com.rentazo.connection.PendingRequest;
import com.rentazo.connection.ServerConnection;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.resources.oe.CurrencyBundle;
import com.rentazo.util.ByteSwap;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.StringOut;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The clock offset and pendingSettings are static, so every connection shares one offset and one
 * table of pending settings keyed by request ID.
 */
public class NSubConnection extends ServerConnection { 

  private static boolean logResponseTime = false;

  // key = requestID, value = SettingsData
  private static Hashtable<Integer, SettingsData> pendingSettings = new Hashtable<Integer, SettingsData>();

  // used to sync our time with server time
  private static int clientTimeOffset;
  private static boolean bClientTimeOffsetSet = false;
  private DataSource userData;


    /**
     * Adds each exchange mapping in a response body to ExchangeCode. It stops at the 1202 end
     * field or the end of the packet.
     */
    private void processUnsupportedExchangeMap(
      int errorCode,  byte[] tickPacket,
      int index, int requestID, int numberFields)
  {
    boolean done = false;


    // Any non-zero error code leaves the exchange mappings unchanged.
    if (errorCode == 0) // 0 is good, anything else is error!  errorCode is P1 of response packet header
    {

      // The first field after the header is read and discarded. Its ID, size and a 4-byte value
      // are passed over without checking what it is.
      int fieldID = ByteSwap.BA2INT(tickPacket, index);
      index += 4;
      int fieldSize = ByteSwap.BA2INT(tickPacket, index);
      index += 4;
      ByteSwap.BA2INT(tickPacket, index);
      index += 4;

      // read mapping fields until the end field
      while ((index < tickPacket.length) && (!done))
      {
        fieldID = ByteSwap.BA2INT(tickPacket, index);
        index += 4;
        fieldSize = ByteSwap.BA2INT(tickPacket, index);
        index += 4;

        switch (fieldID)
        {
          // Mapping fields ignore fieldSize. Each one is a null-terminated name followed by a
          // 4-byte exchange code, and index moves past exactly those bytes.
          case 1201: // MIC exchange mapping
          {
            // Get null terminated string
            int anfoCodeExchangeLength = 0;
            while (tickPacket[anfoCodeExchangeLength + index] != 0)
            {
              anfoCodeExchangeLength++;
            }
            String micCodeExchangeString = new String(tickPacket, index, anfoCodeExchangeLength );

            anfoCodeExchangeLength++;
            index += anfoCodeExchangeLength;

            // Get international exchange code
            int internationalExchange = (int) ByteSwap.BA2INT(tickPacket, index);
            index += 4;

            ExchangeCode.addMICCodeMapping(micCodeExchangeString, internationalExchange);

            break;
          }

          case 1200:
          {
            // nothing is consumed for this field
            break;
          }

          case 1203: // country code exchange mapping
          {
            // Get null terminated string
            int countryCodeLength = 0;
            while (tickPacket[countryCodeLength + index] != 0)
            {
              countryCodeLength++;
            }
            String countryCodeString = new String(tickPacket, index, countryCodeLength );

            countryCodeLength++;
            index += countryCodeLength;

            // Get international exchange code
            int intlExchange = (int) ByteSwap.BA2INT(tickPacket, index);
            index += 4;

            ExchangeCode.addCountryCodeMapping(countryCodeString, intlExchange);

            break;
            
          }

          case 1204: // MIC option exchange mapping
          {
            // Get null terminated string
            int optionExchangeName = 0;
            while (tickPacket[optionExchangeName + index] != 0)
            {
              optionExchangeName++;
            }
            String micCodeOptionExchangeString = new String(tickPacket, index, optionExchangeName );

            optionExchangeName++;
            index += optionExchangeName;

            // Get international exchange code
            int internationalOptionExchange = (int) ByteSwap.BA2INT(tickPacket, index);
            index += 4;

            ExchangeCode.addMICCodeOptionMapping(micCodeOptionExchangeString, internationalOptionExchange);


          break;
          }

          case 1205: // country code option exchange mapping
          {
            // Get null terminated string
            int optionCountryCodeLength = 0;
            while (tickPacket[optionCountryCodeLength + index] != 0)
            {
              optionCountryCodeLength++;
            }
            String countryCodeOptionString = new String(tickPacket, index, optionCountryCodeLength );

            optionCountryCodeLength++;
            index += optionCountryCodeLength;

            // Get international exchange code
            int intlOptionExchange = (int) ByteSwap.BA2INT(tickPacket, index);
            index += 4;

            ExchangeCode.addCountryCodeOptionMapping(countryCodeOptionString, intlOptionExchange);


          break;
          }

          case 1206: // BBG code option exchange mapping
          {
            // Get null terminated string
            int BBGCodeLength = 0;
            while (tickPacket[BBGCodeLength + index] != 0)
            {
              BBGCodeLength++;
            }
            String BBGCodeOptionString = new String(tickPacket, index, BBGCodeLength );

            BBGCodeLength++;
            index += BBGCodeLength;

            // Get international exchange code
            int intlBBGOptionExchange = (int) ByteSwap.BA2INT(tickPacket, index);
            index += 4;

            ExchangeCode.addBBGCodeOptionMapping(BBGCodeOptionString, intlBBGOptionExchange);



          break;
          }

          case 1202: // end of map
          {
            // The end field carries 4 more bytes, skipped so index ends past the map.
            done = true;
            index += 4;
            break;
          }


          default:
          {
            // Unknown fields are skipped by their declared size, so other field IDs do not break
            // parsing.
            index += fieldSize;
            break;
          }
        }

      }

    }

  }


  /**
   * Bundles are in the format of:
   *    950 - start of the bundle
   *    952 - currency key of the currency described by the following fields
   *    953 - the full name
   *    954 - name of the symbol mapping that the following symbol belongs to
   *    955 - the symbol for the current mapping
   *    956 - active status of the currency
   *    957 - the currency this currency depends on
   *    958 - the fixed ratio to the dependent currency
   *    959 - the currency key this rate is pegged to
   *    960 - whether or not this currency is fractional
   *    961 - whether or not the rate for the current mapping is inverted
   *    951 - end of bundle
   *
   *  This is what we expect from the server
   */
  private void processCurrencyMappingInfo(
      int errorCode, byte[] tickPacket,
      int index, int requestID, int numberFields)
  {
    boolean done = false;
    if (errorCode == 0)
    {
      String activeCurrencyKey = null;
      int fieldID;
      int fieldSize;
      String activeMapCurrency = null;
      while ((index < tickPacket.length) && (!done))
      {
        fieldID = ByteSwap.BA2INT(tickPacket, index);
        index += 4;
        fieldSize = ByteSwap.BA2INT(tickPacket, index);
        index += 4;
        int fieldIndex = 0;

        switch (fieldID)
        {
          case 950: // start of bundle
          {
        	  // Seeds the NONE entries before any server currency is read, so they exist whatever
        	  // the server sends.
        	  CurrencyBundle.CurrencyResourceBundle.add("none_key", "NONE");  //add the first one manually
              CurrencyBundle.CurrencyResourceBundle.add("NONE" + ".Full", "None");  //add the first one manually
        	  break;
          }
          case 951: // end of bundle
          {
        	  StringOut.println("CURRENCY", "CURRENCY BUNDLE MAPPING LOADED FROM SERVER");
        	  CurrencyBundle.setCurriencesToServerCall();
        	  // The end field's size is still skipped at the bottom of the loop. Nothing after
        	  // this field is read.
        	  done = true;
        	  break;
          }
          case 952: // currency key
          {
        	  while (tickPacket[index + fieldIndex] != 0)
              {
                fieldIndex++;
              }
              String currencyKey = new String(tickPacket, index, fieldIndex).trim().toUpperCase();
              index += 1;
              
              if (currencyKey != null && currencyKey.length() > 0
                      && !currencyKey.equals(activeCurrencyKey)) {
                  // The key is already uppercased, so "usd " is stored as "usd_key" -> "USD". A
                  // repeat of the current key adds nothing.
                  CurrencyBundle.CurrencyResourceBundle.add(currencyKey.toLowerCase() + "_key", currencyKey.toUpperCase());
                  activeCurrencyKey = currencyKey;
              }
              // A new currency clears the mapping name, so 955 and 961 fields are ignored until a
              // 954 field names a mapping for this currency.
              activeMapCurrency = null;
              break;
          }
          case 953: // full name
          {
        	  while (tickPacket[index + fieldIndex] != 0)
              {
                fieldIndex++;
              }
              String exchangeDesc = new String(tickPacket, index, fieldIndex).trim();
              index += 1;
              if (activeCurrencyKey != null && exchangeDesc != null && exchangeDesc.length() > 0) {
                  CurrencyBundle.CurrencyResourceBundle.add(activeCurrencyKey + ".Full", exchangeDesc);
              }
          	  break;
          }
          
          case 954: // symbol mapping name
          {
        	  while (tickPacket[index + fieldIndex] != 0)
              {
                fieldIndex++;
              }
              String symbolName = new String(tickPacket, index, fieldIndex );
              index += 1;
              
              activeMapCurrency = symbolName.toUpperCase();
              break;
          }
          
          case 955: // symbol for the current mapping
          {
        	  while (tickPacket[index + fieldIndex] != 0)
              {
                fieldIndex++;
              }
              String symbolValue = new String(tickPacket, index, fieldIndex).trim();
              index += 1;
              if (activeCurrencyKey != null && activeMapCurrency != null && symbolValue != null && symbolValue.length() > 0) {
                  // Key "EUR" with mapping "bbg" stores "EUR.Symbol.BBG", because the mapping name
                  // was uppercased when read.
                  CurrencyBundle.CurrencyResourceBundle.add(activeCurrencyKey + ".Symbol" + '.' + activeMapCurrency, symbolValue.toUpperCase());
              }
              break;
          }
          
          case 956: // active flag
          {
        	  while (tickPacket[index + fieldIndex] != 0)
              {
                fieldIndex++;
              }
              String activeFlag = new String(tickPacket, index, fieldIndex).trim();
              index += 1;
              if (activeCurrencyKey != null && activeFlag != null && activeFlag.length() > 0) {
                  // Only a value starting with 'T' is stored. Any other value leaves ".Active"
                  // unset rather than writing "false".
                  if (activeFlag.indexOf('T') == 0) {
                      CurrencyBundle.CurrencyResourceBundle.add(activeCurrencyKey + ".Active", "true");
                  }
              }          
          	  break;
          }
          
          case 957: // dependent currency
          {
        	  while (tickPacket[index + fieldIndex] != 0)
              {
                fieldIndex++;
              }
              String dependentCurrency = new String(tickPacket, index, fieldIndex).trim();
              index += 1;
              if (activeCurrencyKey != null && dependentCurrency != null && dependentCurrency.length() > 0) {
                  CurrencyBundle.CurrencyResourceBundle.add(activeCurrencyKey + ".DependentCurrency", dependentCurrency.toUpperCase());
              }
          	  break;
          }
          
          case 958: // dependent fixed ratio
          {
        	  while (tickPacket[index + fieldIndex] != 0)
              {
                fieldIndex++;
              }
              String fixedRatio = new String(tickPacket, index, fieldIndex).trim();
              index += 1;
              if (activeCurrencyKey != null && fixedRatio != null && fixedRatio.length() > 0) {
                  CurrencyBundle.CurrencyResourceBundle.add(activeCurrencyKey + ".DependentFixedRatio", fixedRatio);
              }
          	  break;
          }
          
          case 959: // pegged to currency key
          {
        	  while (tickPacket[index + fieldIndex] != 0)
              {
                fieldIndex++;
              }
              String pegged = new String(tickPacket, index, fieldIndex).trim();
              index += 1;
              if (activeCurrencyKey != null && pegged != null && pegged.length() > 0) {
                  CurrencyBundle.CurrencyResourceBundle.add(activeCurrencyKey + ".Pegged", pegged.toUpperCase());
              }
          	  break;
          }
          
          case 960: // fractional flag
          {
        	  while (tickPacket[index + fieldIndex] != 0)
              {
                fieldIndex++;
              }
              String fractional = new String(tickPacket, index, fieldIndex).trim();
              index += 1;
              if (activeCurrencyKey != null && fractional != null && fractional.length() > 0) {
                  // Only a value starting with 'F' is stored, as "false". Otherwise ".Fractional"
                  // is left unset.
                  if (fractional.indexOf('F') == 0) {
                      CurrencyBundle.CurrencyResourceBundle.add(activeCurrencyKey + ".Fractional", "false");
                  }
              }
          	  break;
          }
          
          case 961: // invert flag
          {
        	  while (tickPacket[index + fieldIndex] != 0)
              {
                fieldIndex++;
              }
              String invert = new String(tickPacket, index, fieldIndex).trim();
              index += 1;
              if (activeCurrencyKey != null && activeMapCurrency != null && invert != null && invert.length() > 0) {
                  if (invert.indexOf('T') == 0) {
                      CurrencyBundle.CurrencyResourceBundle.add(activeCurrencyKey + ".Invert" + '.' + activeMapCurrency, "true");
                  }
              }
          	  break;
          }
          
          default:
          {
        	  StringOut.println("CURRENCY", "[CURRENCY_BUNDLE_Unknown: " + fieldID +  "]");
            break;
          }
        }
        // Every field, known or not, is skipped here by its declared size. The string cases have
        // already moved one byte, so they advance fieldSize + 1 in total: fieldSize 3 moves index
        // 4 bytes past the value's start.
        index += fieldSize;
      }
    }
    else
    {
    	// On error nothing is added to CurrencyResourceBundle.
    	StringOut.println("CURRENCY", "CURRENCY BUNDLE CALL FAILED, Using default currency bundle file");
    }
  }
  
  /**
   * Handles a settings body reply only when pendingSettings holds an entry under this requestID.
   * Any other reply is ignored.
   */
  private void processGetLayoutBody(
		  int errorCode, byte[] tickPacket,
		  int index, int requestID) {
	Integer requestIDInteger = requestID;
    SettingsData settingsData = (SettingsData) pendingSettings.get(requestID); 
    if( settingsData != null )
    {
      String settingsName = settingsData.getName();
      int settingsType = settingsData.getType();
      String msg = "in processGetLayoutBody() " + settingsType + ":" + settingsName;
      StringOut.println("SETTINGS_DATA", msg);

      if( errorCode == 0 ) // positive response
      {
        // The whole packet array is stored, and index is not used to skip anything.
        settingsData.setUnZippedData( tickPacket );

        if (settingsName.equals("windowtype")) {
        	String text = "windowtype setting received from auth server: " + settingsData;
        	StringOut.printWindow(text);
        }

        if( userData.getIs2017LoadFirstTime() )
        {
          StringOut.println( "SETTINGS_DATA", "First time load, saving layout body to 2017 " +settingsType + ":" + settingsName );
          saveSetting(settingsType, settingsName, tickPacket, userData.getUserID(), userData.getDomain() );
        }
        else
        {
          StringOut.println( "SETTINGS_DATA", "Pulled layout body from 2017 " + settingsType + ":" + settingsName);
        }
      }
      else // negative response
      {
        StringOut.println("SETTINGS_DATA", "SUB_GET_LAYOUT_BODY error : 0x" + Integer.toHexString(errorCode) );
        // Retries continue until the settings object reports its request count exceeded. Then a
        // ServerMessage event is posted instead.
        if( ! settingsData.isExceedsRequestCount() )
        {
          StringOut.println( "SETTINGS_DATA", "re-requesting layout body.");
          if( userData.getIs2017LoadFirstTime() )
          {
            StringOut.println( "SETTINGS_DATA", "re-requesting layout body.");
            sendReadSettingsBody( settingsData );
          }
          else
          {
            StringOut.println( "SETTINGS_DATA", "re-requesting layout body (2017).");
            send2017ReadSettingsBody( settingsData );
          }
        }
        else // error and settingsData has maxed out its retries
        {
          StringOut.println( "SETTINGS_DATA", "exceeds request count.");
          String message = "The setting or layout named : " + settingsData.getName() + " was unable to be downloaded.  Error : 0x" + Integer.toHexString(errorCode);
          ServerMessageEvent event = new ServerMessageEvent(this, 8, 10, 20, message);
          EventRegistry.postEvent("ServerMessage", event);
        }
      }
      // The error code is set before listeners are notified so they can read it. Removal and
      // notification happen on every outcome, including after a retry has been sent.
      settingsData.setErrorCode( errorCode );
      pendingSettings.remove( requestIDInteger ); 
      settingsData.notifyListeners();
    }

  }
  

  

  private void processGetLayouts(
    int errorCode, byte[] tickPacket,      
    int index, int numberFields, PendingRequest pendingRequest)
  {
    // With no body or with an error code, the listener is still called, with type -1 and an empty
    // list.
    int type = -1;
    List<String> settingsNames = new ArrayList<String>();

    if (tickPacket.length - index > 0)
    {
      // Check for error
      if (errorCode == 0)
      {
        // Positive response, no error
        type = (int) ByteSwap.BA2INT(tickPacket, index);
        index += 4;

        // The body is the type (4 bytes), then a count (4 bytes), then that many null-terminated
        // names back to back.
        int numberOfLayouts = (int) ByteSwap.BA2INT(tickPacket, index);
        index += 4;

        for (int i = 0; i < numberOfLayouts; i++)
        {
          // Get null terminated layout name
          int layoutNameLength = 0;
          while (tickPacket[layoutNameLength + index] != 0)
          {
            layoutNameLength++;
          }
          String layoutNameString = new String(tickPacket, index, layoutNameLength );
          layoutNameLength++;
          index += layoutNameLength;
          settingsNames.add( layoutNameString );
        }

      }

    }

    // Listeners of any other type receive nothing.
    NRequestListener listener = pendingRequest.getListener();
    if (listener instanceof NSettingsListResultsListener)
    {
      ((NSettingsListResultsListener) listener).settingsListResult( errorCode, type, settingsNames );
    }

  }


  private void processHistory(
    byte[] tickPacket,      
    int index, int numberFields)
  {

  }


  private void processClockMessage(
                                   int secondaryMessage, int tickType)
  {
    long currentLongClientTime = System.currentTimeMillis();
    int currentClientTime = (int)(currentLongClientTime / 1000);
    // secondaryMessage holds server time in whole seconds. The offset is server minus client, so
    // server 1000 and client 990 give 10.
    int messageClientTimeOffset = secondaryMessage - currentClientTime;

    setClientTimeOffset(messageClientTimeOffset);
    int foo= calcCurrentServerSeconds();

    
    StringOut.println( "current Server time = " + foo);


    StringOut.println("messageClientTimeOffset = " + messageClientTimeOffset + " tickType:" + tickType);
  }

  private static void setClientTimeOffset(int inClientTimeOffset) {
    clientTimeOffset = inClientTimeOffset;
    bClientTimeOffsetSet = true;
  }


  public static int getClientTimeOffset() {
    return clientTimeOffset;
  }


  /**
   * Returns client seconds plus the last offset. Before any clock message the offset is 0, so this
   * returns plain client time.
   */
  public static int calcCurrentServerSeconds( ) {
    long currentLongClientTime = System.currentTimeMillis();
    int currentClientTime = (int)(currentLongClientTime / 1000);

    int serverSeconds = currentClientTime + clientTimeOffset;

    return serverSeconds;
  }

  private void processStats(
    byte[] tickPacket,      
    int index, int numberFields)
  {

  }
  
  
  /*
   * Subscription response packet(s)
   */
  private void processResponse(
      byte[] tickPacket,      
      int index, int numberFields, int tickTime,
                               boolean bNewInfo) throws IOException {
    int outBodyMIMEType;
    int fragment;

    // The header read here is 28 bytes: reserved 2, structure size 1, MIME type 1, service ID 2,
    // reserved 2, request ID 4, reserved 4, reserved 2, error code 4, reserved 4, fragment 1, body
    // length 1. Reading out of this order shifts every later field.
    ByteSwap.BA2SHORT(tickPacket, index); // reserved
    index += 2;
    ++index;  //structure size
    outBodyMIMEType = 0xff & tickPacket[index++];
  
    int serviceID = (int) ByteSwap.BA2SHORT(tickPacket, index);
    index += 2;
    ByteSwap.BA2SHORT(tickPacket, index); // reserved
    index += 2;
    int requestID = (int) ByteSwap.BA2INT(tickPacket, index);
    index += 4;
    ByteSwap.BA2INT(tickPacket, index); // reserved
    index += 4;
    
    ByteSwap.BA2SHORT(tickPacket, index); // reserved
    index += 2;
    
    int errorCode = (int) ByteSwap.BA2INT(tickPacket, index);
    index += 4;
    ByteSwap.BA2INT(tickPacket, index); // reserved
    index += 4;
    
    // A non-zero fragment marks the last piece of a reply. Only then are the gathered pieces
    // handed on, and only a value of exactly 1 also removes the pending request below.
    fragment = 0xff & tickPacket[index++];
    
    // The body length is one unsigned byte, so one packet carries at most 255 body bytes. Longer
    // replies arrive as several packets that addResponseInfo appends in arrival order.
    int outBodyLength = 0xff & tickPacket[index++];

    
    // Find request
    PendingRequest pendingRequest = getPendingRequest(requestID);
    // A reply with no matching request is only logged. Nothing is dispatched or reported for it,
    // but a fragment of 1 still removes the request ID below.
    if (pendingRequest == null) {
    	StringOut.println("MESSAGE", "Pending request missing for requestID:" + requestID);
    }

    if (pendingRequest != null) {
      // add all response message to the returnedInfo buffer

      if (outBodyMIMEType == 31) { // compressed body
        pendingRequest.setIsCompressed( true );
      }
      pendingRequest.addResponseInfo(tickPacket, index, outBodyLength);

      if (fragment != 0) {
        pendingRequest.setStopTime();
        if (true == logResponseTime) {

          
          String pendingString = pendingRequest.toString(true);
          
          StringOut.println("MESSAGE", pendingString);
        }

        byte[] responseArray = pendingRequest.getReturnedInfo();
        short requestMessage = pendingRequest.getMessage();

        if (responseArray != null) {
          // A failure while uncompressing replaces the server's error code. The packet then
          // carries it to processRequestPacket, and the error handling below runs for it too.
          if (pendingRequest.getCompressionError() != 0) {
            errorCode = pendingRequest.getCompressionError();
          }

          try {
            PacketInfo packetInfo = new PacketInfo(
                errorCode,
                responseArray, 0, responseArray.length,
                requestID,
                serviceID,
                numberFields,
                requestMessage,
                bNewInfo,
                tickTime,
                false,
                0);

            processRequestPacket(packetInfo);
          }
          catch (java.lang.NullPointerException e) {
            StringOut.println("processResponse is null in processRequestPacket: bad response. " + "requestMessage: "
                + requestMessage);
          }
        }
        else {
          StringOut.println("MESSAGE", "bad response. requestMessage: " + requestMessage);
        }
      }
    }

    // handle errors
    if (errorCode != 0) {

      // get error code as hex string
      String codeString = "0x" + Integer.toHexString(errorCode);

      // if this is a response to a pending request, report the error
      if (pendingRequest != null) {

        String pendingString = "code=" + codeString + " " + pendingRequest.toString(true);
        
        StringOut.println("MESSAGE", pendingString);

        short requestMessage = pendingRequest.getMessage();
        switch (requestMessage) {
          // Settings requests are woken and dropped here, so a thread waiting on this ID does not
          // block on a reply that carries only an error.
          case 806:
          case 815:
          {
            Integer requestIDInteger = requestID;
            SettingsData settingsData = (SettingsData) pendingSettings.get(requestID);

            if( settingsData != null ) {
              // wake any thread waiting on this setting
              synchronized( settingsData ) {
                settingsData.notifyAll();
              }
              pendingSettings.remove( requestIDInteger );
            }
            break;
          }
        }

        String symbolStr = pendingRequest.findSymbolString();

        String errorMessage = pendingRequest.getErrorMessage(errorCode, symbolStr);
        if (errorMessage != null) {

          SymbolData symbolInQuestion = pendingRequest.getRequestedIdentifier();
          if (symbolInQuestion != null) {
            symbolInQuestion.putAttribute(new StringAD(4151, "n/a"));
          }

          // These codes are only logged and are never posted as server messages.
          if (errorCode == 8207 || errorCode == 8206 ||
              errorCode == 259 || errorCode == 4352) {
            StringOut.println("MESSAGE", errorMessage);

          }
          else {
            if (Boolean.getBoolean("ignoreSymbolNotFound") && (errorCode == 4352 || errorCode == 4110)) {
              // these errors are ignored completely when the property is set
            }
            else {
              // 8213 is posted at severity 40 and every other reported error at 10.
              int severity = errorCode == 8213 ? 40 : 10;
              ServerMessageEvent event = new ServerMessageEvent(this, 8, 0, severity, errorMessage);

              EventRegistry.postEvent("ServerMessage", event);
            }
          }

          // notify subscription failure listeners unless the failure is one of the excluded cases
          if (!((pendingRequest.getMessage() == 2209) && (errorCode == 8207))
              && (pendingRequest.getRequestedIdentifier() == null ||
                  !pendingRequest.getRequestedIdentifier().isRequestedThroughBloomberg())
              && !(errorCode == 4110 && requestMessage == 1284)) {
            getServerPortfolioData().notifySubscriptionFailedListeners(pendingRequest.findOriginalSymbolString());
          }
        }
      }
    }

    // if this is a blast packet, remove pending request
    if (fragment == 1) {
      if (pendingRequest != null) {
        // With Bloomberg connected, error 4110 on messages 1284, 1227, 2298 or 2601 leaves the
        // symbol incomplete. Otherwise only 4110 on 1284 does.
        if( UserDataImpl.isBloombergConnected()) {
          if( errorCode != 4110 ||
              (pendingRequest.getMessage() != 1284 &&
               pendingRequest.getMessage() != 1227 &&
               pendingRequest.getMessage() != 2298 &&
               pendingRequest.getMessage() != 2601)) {
            SymbolData requestIdentifier = pendingRequest.getRequestedIdentifier();
            if( requestIdentifier != null && !requestIdentifier.isRequestedThroughBloomberg()) {
              // any-option symbols are not completed by these two request messages
              if( requestIdentifier.isAnyOption() ) {
                if( pendingRequest.getMessage() != 2634 && pendingRequest.getMessage() != 2299 ) {
                  requestIdentifier.setRequestComplete( true);
                }
              }
              else {
                requestIdentifier.setRequestComplete( true);
              }
            }
          }
        }
        else {
          // Without Bloomberg, the request's message ID is passed along with the completion.
          if( !(errorCode == 4110 && pendingRequest.getMessage() == 1284)) {
            SymbolData requestIdentifier = pendingRequest.getRequestedIdentifier();
            if( requestIdentifier != null && !requestIdentifier.isRequestedThroughBloomberg()) {
              requestIdentifier.setRequestComplete( true, pendingRequest.getMessage());
            }
          }
        }
      }

        // This runs whenever fragment is 1, even when no pending request was found.
        removePendingRequest(requestID);
    }
  }


}
