/*
 * Parses a pipe-delimited instrument identifier (id type, symbol, symbol type, exchange, center,
 * country) into fields, then runs a second pass over the symbol field that can pull a type or
 * exchange out of comma suffixes. It also rebuilds wire strings and lookup keys from those fields.
 * Parsing runs from the String constructor or setSymbologyString, which first records the raw
 * input and then marks the cached id keys dirty so their getters rebuild them lazily from the
 * current fields. The equality methods compare field by field, with case rules that depend on the
 * id type, and hashCode uses only the upper-cased symbol so it agrees with them. Several static
 * helpers work directly on raw piped strings without building an instance.
 */
package com.rentazo.fa.event;

import com.rentazo.util.StringOut;

import java.io.Serializable;
import java.util.StringTokenizer;
import java.util.concurrent.atomic.AtomicBoolean;

public class SymbologyInfo implements Serializable
{
   private static final long serialVersionUID = 4796821702776838995L;
   /**
    * Separates the fields of the piped form; indexOf and contains treat it as a literal, so it
    * needs no escaping.
    */
   public static final String SYMBOLOGY_DELIMETER = "|";
   /**
    * Appended after the symbol and optional center when getSubscribedStringToSend sends an option
    * in the comma form.
    */
   public static final transient String optionExtension = ",O";
   private static final transient String commaExtension = ",";
   /**
    * Delimiter for the suffixes read by parseRentazoSymbolString; the tokenizer is built to return
    * it as a token of its own.
    */
   private static final transient String rentazoDelimeter = ",";
   private static final transient String SPACE_STRING = " ";
   private static final String EMPTY_STRING = "";

   /**
    * One letter that indicates what type of contract this is. Values are:
    * <p/>F = Future - S = Stock (Equity) - O = Oldstyle option - Q = Futures
    * option - F = Futures contract - I = Index and other equity related products
    * (ETF's, mutual funds) - B = Basket - C = Cash (Spread markets) - X - Contracts to load
    * which are expired - Z = Bond - D = Future Spread - T = Intercommodity Spread -
    * L = MultiLeg Spread - N = Option Spread
    * <p/>
    * P=Index Option
    * E=EuroIndex Future
    * R=EuroIndex Option
    */
   public static final String FUTURE_SYMBOL_TYPE = "F";
   public static final String STOCK_SYMBOL_TYPE = "S";
   public static final String OPTIONS_SYMBOL_TYPE = "O";
   public static final String FUTURE_OPTIONS_SYMBOL_TYPE = "Q";
   public static final String INDEX_AND_OTHER_SYMBOL_TYPE = "I";
   public static final String BASKET_SYMBOL_TYPE = "B";
   public static final String CASH_SYMBOL_TYPE = "C";
   public static final String INDEX_OPTIONS_SYMBOL_TYPE = "P";
   public static final String EUROPEAN_INDEX_SYMBOL_TYPE = "E";
   public static final String EUROPEAN_INDEX_OPTIONS_SYMBOL_TYPE = "R";
   public static final String TO_LOAD_EXPIRED_CONTRACT_SYMBOL_TYPE = "X";
   public static final String MUTUAL_FUND_MONEY_MARKET_SYMBOL_TYPE = "";
   public static final String BOND_SYMBOL_TYPE = "Z";
   public static final String FUTURE_SPREAD_SYMBOL_TYPE = "D";
   public static final String INTERCOMMODITY_SPREAD_SYMBOL_TYPE = "T";
   public static final String MULTILEG_SPREAD_SYMBOL_TYPE = "L";
   public static final String OPTION_SPREAD_SYMBOL_TYPE = "N";
   public static final String LME_FUTURE_PROMPT_SYMBOL_TYPE = "M";
   public static final String LME_SPREAD_CARRY_SYMBOL_TYPE = "Y";


   /**
    * Symbology identifiers that indicate what type of symbology is used. Values
    * are:
    * <p/>
    * T = Rentazo S = Sedol P = Cusip R = Reuters Ric I = Isin BLT = Bloomberg
    * (Local Ticker) GLA BGID = FIGI BUID = Bloomberg Unique DFT = Datafeed Ticker
    */
   public static final String RENTAZO_SYMBOLOGY = "T";
   public static final String SEDOL_SYMBOLOGY = "S";
   public static final String CUSIP_SYMBOLOGY = "P";
   public static final String RIC_SYMBOLOGY = "R";
   public static final String GLA_SYMBOLOGY = "GLA";
   public static final String ISIN_SYMBOLOGY = "I";
   public static final String BLOOMBERG_SYMBOLOGY = "BLT";
   public static final String FIGI_SYMBOLOGY = "BGID";
   public static final String BLOOMBERG_UNIQUE_SYMBOLOGY = "BUID";
   public static final String DATAFEED_TICKER_SYMBOLOGY = "DFT";

   public static final String[] ALL_SYMBOLOGIES = {RENTAZO_SYMBOLOGY, SEDOL_SYMBOLOGY, CUSIP_SYMBOLOGY, FIGI_SYMBOLOGY, BLOOMBERG_UNIQUE_SYMBOLOGY,
         RIC_SYMBOLOGY, GLA_SYMBOLOGY, ISIN_SYMBOLOGY, BLOOMBERG_SYMBOLOGY};
   /**
    * Valid suffixes of a Bloomberg style symbol.
    */
   public static final String[] BLOOMBERG_SUFFIX_TYPES = {"EQUITY", "COMDTY", "INDEX", "CURNCY", "GOVT", "CORP", "MTGE", "M-MKT", "MUNI", "PFD", "CLIENT"};

   /**
    * The empty-string defaults let the getters and string builders run on an instance that was
    * never parsed, such as one from the no-arg constructor or from a null string.
    */
   private String idType = EMPTY_STRING;
   private String symbologySymbolString = EMPTY_STRING;
   private String symbolType = EMPTY_STRING;
   private String exchangeCode = EMPTY_STRING;
   private String centerCode = EMPTY_STRING;
   private String countryCode = EMPTY_STRING;
   /**
    * The raw input as last passed to setSymbologyString, kept unchanged while the fields hold the
    * parsed parts.
    */
   private String originalString = EMPTY_STRING;

   /**
    * Zero-based position of each pipe field; in "T|ABC|O|12|xcbo|US|" field 3 is "12". Fields past
    * position 5 are walked but not stored.
    */
   private static final int ID_INDEX = 0;
   private static final int SYMBOL_INDEX = 1;
   private static final int SYMBOL_TYPE_INDEX = 2;
   private static final int EXCHANGE_INDEX = 3;
   private static final int CENTER_INDEX = 4;
   private static final int COUNTRY_INDEX = 5;

   public SymbologyInfo()
   {
   }

   /**
    * A null string leaves every field at its empty default.
    */
   public SymbologyInfo(String inSymbolString)
   {
      setSymbologyString(inSymbolString);
   }

   public static SymbologyInfo createSymbologyInfo(String inSymbolString)
   {
      return new SymbologyInfo(inSymbolString);
   }

   /**
    * Copies only the parsed fields, so the new instance starts with dirty id keys and an empty
    * subscribed-string cache, and rebuilds them from the copied values on first use.
    */
   public SymbologyInfo(SymbologyInfo inSymbologyInfo)
   {
      this.idType = inSymbologyInfo.idType;
      this.symbologySymbolString = inSymbologyInfo.symbologySymbolString;
      this.symbolType = inSymbologyInfo.symbolType;
      this.exchangeCode = inSymbologyInfo.exchangeCode;
      checkDebugExchange3Issue(exchangeCode);
      this.centerCode = inSymbologyInfo.centerCode;
      this.countryCode = inSymbologyInfo.countryCode;
      this.originalString = inSymbologyInfo.originalString;
   }

   public void setSymbologyString(String inSymbolString)
   {
      if (inSymbolString != null)
      {
         // Recorded before parsing, so getOriginalString returns the input even when the no-pipe
         // branch parses nothing.
         setOriginalString(inSymbolString);
         parseSymbologyString(inSymbolString);
      }
   }

   protected void parseSymbologyString(String inSymbolString)
   {
      int delimeterIndex = inSymbolString.indexOf(SYMBOLOGY_DELIMETER);
      int startIndex = 0;
      if (delimeterIndex != -1)
      {
         int delimeterCount = 0;
         String token;

         while (delimeterIndex != -1)
         {
            // A null token marks an empty field between two adjacent delimiters.
            token = null;

            // For an empty field the stored value is kept, but delimeterCount still advances
            // below, so later fields stay in their positions.
            if (startIndex != delimeterIndex)
            {
               // store the token
               // and intern a copy so that comparisons can be easier
               token = inSymbolString.substring(startIndex, delimeterIndex).intern();
            }
            // setup next start
            startIndex = (delimeterIndex + 1);

            // find the next delimeter
            delimeterIndex = inSymbolString.indexOf(SYMBOLOGY_DELIMETER, startIndex);

            if (token != null)
            {
               switch (delimeterCount)
               {
                  case ID_INDEX:
                     // keep the idType as sent, as an interned string
                     this.idType = token;
                     break;
                  case SYMBOL_INDEX:
                     this.symbologySymbolString = token;
                     break;
                  case SYMBOL_TYPE_INDEX:
                     // Types are stored upper-case here, and isOption and symbolTypesMatch compare
                     // against upper-case letters.
                     this.symbolType = token.toUpperCase();
                     break;
                  case EXCHANGE_INDEX:
                     this.exchangeCode = token;
                     checkDebugExchange3Issue(exchangeCode);
                     break;
                  case CENTER_INDEX:
                     // Centers are stored lower-case; getCenterCode upper-cases them again for
                     // options.
                     this.centerCode = token.toLowerCase();
                     break;
                  case COUNTRY_INDEX:
                     this.countryCode = token;
                     break;
               }
            }
            delimeterCount++;

            // if this is the last token and it is a blank space then
            // set the current delimiter index to the rest of the string
            // for input like T|QQQ|S|||YEOUROP||| we want to catch the
            // last delim with nothing in it
            if ((delimeterIndex == -1) && (startIndex < inSymbolString.length()))
            {
               // For "T|ABC|O" this makes "O" the third field. On the next pass startIndex lies
               // past the end, indexOf returns -1, the check above fails, and the loop exits.
               delimeterIndex = inSymbolString.length();
            }
         }
         // Runs after the pipe fields are stored, so a comma suffix in the symbol field overrides
         // them. For "T|ABC,O,12|S|" the type becomes "O", the exchange "12", and the symbol is
         // cut back to "ABC".
         parseRentazoSymbolString(symbologySymbolString);
      }
      else
      {
         // With no pipe, the string is parsed only while no idType is set; on an already parsed
         // instance the call just records originalString and marks the keys dirty.
         if ((idType == null) || (idType.length() == 0))
         {
            // this is just a rentazo symbol string,
            // so here we determine the type of symbol and exchangeId
            this.idType = RENTAZO_SYMBOLOGY;
            parseRentazoSymbolString(inSymbolString);
         }
      }

      // Set on both branches so getIDTypeAndIDString and getIDTypeAndIDStringAndIDExchange rebuild
      // from the new fields.
      idAndStringDirty = true;
      idAndStringAndExchangeDirty = true;
   }

   /**
    * Walks the piped string with the same loop as parseSymbologyString but keeps only field 1,
    * without interning or the comma pass. A string with no pipe, or with an empty second field,
    * gives the empty string.
    */
   public static String getSymbolString(String inSymbolString)
   {
      String symbolStr = EMPTY_STRING;
      int delimeterIndex = inSymbolString.indexOf(SYMBOLOGY_DELIMETER);
      int startIndex = 0;
      if (delimeterIndex != -1)
      {
         int delimeterCount = 0;
         String token;

         while (delimeterIndex != -1)
         {
            token = null;

            if (startIndex != delimeterIndex)
            {
               // store the token
               token = inSymbolString.substring(startIndex, delimeterIndex);
            }
            // setup next start
            startIndex = (delimeterIndex + 1);

            // find the next delimeter
            delimeterIndex = inSymbolString.indexOf(SYMBOLOGY_DELIMETER, startIndex);

            if (token != null)
            {
               switch (delimeterCount)
               {
                  case SYMBOL_INDEX:
                     symbolStr = token;
                     break;
               }
            }
            delimeterCount++;

            // if this is the last token and it is a blank space then
            // set the current delimiter index to the rest of the string
            // for input like T|QQQ|S|||YEOUROP||| we want to catch the
            // last delim with nothing in it
            if ((delimeterIndex == -1) && (startIndex < inSymbolString.length()))
            {
               delimeterIndex = inSymbolString.length();
            }
         }
      }
      return symbolStr;
   }

   /**
    * Keeps everything up to and including the third pipe, drops the fourth field, and keeps the
    * rest from the fourth pipe on. For example, "T|ABC|O|old|xcbo||" with "12" gives
    * "T|ABC|O|12|xcbo||". The input needs at least four pipes, or a substring index goes out of
    * range.
    */
   public static String addExchangeToPipedSymbolString(String pipedSymbolString, String exchangeString)
   {
      String ending;
      String beginning;
      int p1, p2, p3, p4;
      p1 = pipedSymbolString.indexOf('|');
      beginning = pipedSymbolString.substring(0, p1 + 1);
      ending = pipedSymbolString.substring(p1 + 1);
      p2 = ending.indexOf('|');
      beginning = beginning + ending.substring(0, p2 + 1);
      ending = ending.substring(p2 + 1);
      p3 = ending.indexOf('|');
      beginning = beginning + ending.substring(0, p3 + 1);
      ending = ending.substring(p3 + 1);
      p4 = ending.indexOf('|');
      ending = ending.substring(p4);
      return beginning + exchangeString + ending;
   }

   /**
    * Both strings are fully parsed, so comma suffixes are stripped first: "T|ABC,O,12|" and
    * "T|ABC|" both give "T|ABC" and match. The symbols are compared case-sensitively here, unlike
    * in equals. Two null strings both give "|".
    */
   public static boolean haveSameIDTypeAndIDString(String symbol1, String symbol2)
   {
      return (new SymbologyInfo(symbol1).getIDTypeAndIDString().equals
            (new SymbologyInfo(symbol2).getIDTypeAndIDString()));
   }

   /**
    * The first token, if it is not a comma, becomes the root symbol. Each part after a comma sets
    * symbolType when it is one character long and exchangeCode when it is longer, and a later part
    * overwrites an earlier one of the same kind. For "ABC,O,12" this yields symbol "ABC", type "O"
    * and exchange "12"; the type taken here is not upper-cased. With no comma, only the symbol is
    * set, to the whole input.
    */
   protected void parseRentazoSymbolString(String inSymbolString)
   {
      symbologySymbolString = inSymbolString;
      StringTokenizer stringTokenizer = new StringTokenizer(inSymbolString, rentazoDelimeter, true);
      String rootString = inSymbolString;
      int i = 0;
      while (stringTokenizer.hasMoreTokens())
      {
         String token = stringTokenizer.nextToken();
         if (rentazoDelimeter.equals(token))
         {
            // A trailing comma has no part after it and changes nothing.
            if (stringTokenizer.hasMoreTokens())
            {
               token = stringTokenizer.nextToken();
               if (token.length() == 1)
               {
                  symbolType = token;
               }
               else if (token.length() > 1)
               {
                  exchangeCode = token;
                  checkDebugExchange3Issue(exchangeCode);
               }
            }
         }
         else
         {
            if (i == 0)
            {
               // The counter i grows once per loop pass and not for the part consumed after a
               // comma, so it is zero only for the very first token.
               rootString = token;
            }
         }
         i++;
      }
      symbologySymbolString = rootString;
   }

   /**
    * Returns the centerCode, upper-cased for options.
    */
   public String getCenterCode()
   {
      // isOption accepts O, Q, P and R, so those types show an upper-case center while the stored
      // value stays lower-case.
      if (isOption())
      {
         return centerCode.toUpperCase();
      }
      return centerCode;
   }

   public String getCountryCode()
   {
      return this.countryCode;
   }

   public String getExchangeCode()
   {
      return this.exchangeCode;
   }

   public String getIdType()
   {
      return this.idType;
   }

   public void setIdType(String idType)
   {
      // Only the two id keys are marked dirty; the subscribed-string cache keeps its value.
      this.idType = idType;
      idAndStringDirty = true;
      idAndStringAndExchangeDirty = true;
   }

   public String getSymbologySymbolString()
   {
      return this.symbologySymbolString;
   }

   public String getSymbolType()
   {
      return (this.symbolType);
   }

   public String getDisplayString()
   {
      // With id type T, symbol ABC and center xcbo this gives "ABC xcbo", or "ABC XCBO" for an
      // option type. Any other id type shows the symbol alone.
      String displayString = this.symbologySymbolString;
      // Only Rentazo ids show the center, appended after a space.
      if (RENTAZO_SYMBOLOGY.equalsIgnoreCase(this.idType))
      {
         if ((centerCode != null) && (centerCode.length() > 0))
         {
            displayString = displayString + SPACE_STRING + getCenterCode();
         }
      }
      return displayString;
   }

   /**
    * Form the subscribed string that we should hand back to our client.
    */
   private String subscribedString = EMPTY_STRING;
   public String getSubscribedString()
   {
      String returnSubscribedString = subscribedString;
      if ((returnSubscribedString != null) && (returnSubscribedString.length() > 0))
      {
         return returnSubscribedString;
      }

         // Builds id|symbol|type|exchange|center|| with the sixth (country) field left blank, for
         // example "T|ABC|S|12|xcbo||". With no symbol the result stays empty and is cached as
         // empty, so the next call tries again.
         if ((symbologySymbolString != null) && (symbologySymbolString.length() > 0))
         {
            String newSymbolType = symbolType;
            // Interning makes equal subscribed strings share one instance.
            returnSubscribedString = new StringBuilder()
                  .append(idType)
                  .append(SYMBOLOGY_DELIMETER)
                  .append(symbologySymbolString)
                  .append(SYMBOLOGY_DELIMETER)
                  .append(newSymbolType)
                  .append(SYMBOLOGY_DELIMETER)
                  .append(exchangeCode).append(SYMBOLOGY_DELIMETER)
                  .append(centerCode)
                  .append(SYMBOLOGY_DELIMETER)
                  .append(SYMBOLOGY_DELIMETER).toString().intern();
         }

      subscribedString = returnSubscribedString;
      return returnSubscribedString;
   }

   /**
    * Rebuilds the cache from the current fields every time, even when the symbol is empty. It is
    * meant for use after fields change through setters that do not clear the cache.
    */
   public void updateSubscribedString()
   {
      String newSymbolType = symbolType;
      subscribedString = new StringBuilder()
            .append(idType)
            .append(SYMBOLOGY_DELIMETER)
            .append(symbologySymbolString)
            .append(SYMBOLOGY_DELIMETER)
            .append(newSymbolType)
            .append(SYMBOLOGY_DELIMETER)
            .append(exchangeCode).append(SYMBOLOGY_DELIMETER)
            .append(centerCode)
            .append(SYMBOLOGY_DELIMETER)
            .append(SYMBOLOGY_DELIMETER).toString().intern();
   }

   /**
    * Return a subscribed string that we can send to the server, to represent this SymbologyInfo.
    * This converts any options to their older syntax and returns its subscribed string.
    */
   public String getSubscribedStringToSend()
   {
      // A local that shadows the cache field, so this method neither reads nor fills the
      // subscribedString cache.
      String subscribedString = EMPTY_STRING;
      String newSymbolType;

         if ((symbologySymbolString != null) && (symbologySymbolString.length() > 0))
         {
            // Options go out in the comma form: the symbol, then a space and the lower-cased
            // center if there is one, then ",O" whatever the option letter is, for example "ABC
            // xcbo,O".
            if (isOption())
            {
               String center = getCenterCode();
               center = center.toLowerCase();
               subscribedString = getSymbologySymbolString();
               if (center.length() > 0)
               {
                  subscribedString += SPACE_STRING + center;
               }
               subscribedString += optionExtension;
            }
            else
            {
               newSymbolType = symbolType;
               // Stocks, and any symbol that has an exchange, are sent with a blank type field.
               // For example, type F with exchange 12 gives "T|XYZ||12|...".
               if (STOCK_SYMBOL_TYPE.equals(symbolType))
               {
                  newSymbolType = "";
               }
               if (exchangeCode != null && exchangeCode.length() > 0)
               {
                  newSymbolType = "";
               }
               // Built fresh on each call and not interned.
               subscribedString = new StringBuilder()
                     .append(idType)
                     .append(SYMBOLOGY_DELIMETER)
                     .append(symbologySymbolString)
                     .append(SYMBOLOGY_DELIMETER)
                     .append(newSymbolType)
                     .append(SYMBOLOGY_DELIMETER)
                     .append(exchangeCode).append(SYMBOLOGY_DELIMETER)
                     .append(centerCode)
                     .append(SYMBOLOGY_DELIMETER)
                     .append(SYMBOLOGY_DELIMETER).toString();
            }
         }

      return subscribedString;
   }


   public boolean isOption()
   {
      boolean isOption;
      String code = getSymbolType();
      // Case is ignored, and a null type gives false because equalsIgnoreCase(null) is false.
      isOption = ((OPTIONS_SYMBOL_TYPE.equalsIgnoreCase(code)) ||
            (FUTURE_OPTIONS_SYMBOL_TYPE.equalsIgnoreCase(code)) ||
            (INDEX_OPTIONS_SYMBOL_TYPE.equalsIgnoreCase(code)) ||
            (EUROPEAN_INDEX_OPTIONS_SYMBOL_TYPE.equalsIgnoreCase(code)));
      return isOption;
   }

   /**
    * Declared down here, but like every field initializer it runs before any constructor body, so
    * the dirty flags set while parsing in the constructor are not reset afterwards.
    */
   private boolean idAndStringDirty = true;
   private String idAndString = null;

   public String getIDTypeAndIDString()
   {
      if (idAndStringDirty)
      {
         // For id type T and symbol ABC this gives "T|ABC". It is rebuilt only after parsing or
         // setIdType marks it dirty.
         idAndString = this.idType + SYMBOLOGY_DELIMETER + this.symbologySymbolString;
         idAndStringDirty = false;
      }
      return idAndString;
   }

   private boolean idAndStringAndExchangeDirty = true;
   private String idAndStringAndExchange = null;

   public String getIDTypeAndIDStringAndIDExchange()
   {
      if (idAndStringAndExchangeDirty)
      {
         // "T|ABC" with exchange 12 becomes "T|ABC|12"; a null or empty exchange adds nothing.
         // setExchangeCode also marks this key dirty.
         idAndStringAndExchange = this.idType + SYMBOLOGY_DELIMETER + this.symbologySymbolString;
         if (exchangeCode != null && exchangeCode.length() > 0)
         {
            idAndStringAndExchange += SYMBOLOGY_DELIMETER + this.exchangeCode;
         }
         idAndStringAndExchangeDirty = false;
      }
      return idAndStringAndExchange;
   }

   public void setExchangeCode(int exchangeID)
   {
      // Stored as the decimal text, so 12 becomes "12".
      setExchangeCode(Integer.toString(exchangeID));
   }

   public void setExchangeCode(String exchangeID)
   {
      // The subscribed-string cache is cleared and the exchange key marked dirty; the plain id key
      // has no exchange in it and is left alone.
      subscribedString = EMPTY_STRING;
      idAndStringAndExchangeDirty = true;
      this.exchangeCode = exchangeID;
      checkDebugExchange3Issue(exchangeCode);
   }

   public void setCenterCode(String centerCode)
   {
      // Stored lower-case like parsed centers; a null argument throws NullPointerException.
      this.centerCode = centerCode.toLowerCase();
   }

   @Override
   public String toString()
   {
      return (this.getDisplayString());
   }

   @Override
   public int hashCode()
   {
      int hashCode;
      String subscribeString = this.getSymbologySymbolString();

      // Only the upper-cased symbol is hashed, so objects that equals treats as equal (their
      // symbols match ignoring case) hash alike. Distinct instruments that share a symbol land in
      // one bucket.
      hashCode = subscribeString.toUpperCase().hashCode();
      return hashCode;
   }

   @Override
   public boolean equals(Object obj)
   {
      boolean equals = true;
      if (obj instanceof SymbologyInfo)
      {
         SymbologyInfo inSymbologyInfo = (SymbologyInfo) obj;
         // Each check runs only when this object's field is non-null, so a null field on this side
         // is not compared at all.
         if (this.idType != null)
         {
            if (!this.idType.equals(inSymbologyInfo.idType))
            {
               equals = false;
            }
         }
         if (equals && (this.symbologySymbolString != null))
         {
            if (!this.symbologySymbolString.equalsIgnoreCase(inSymbologyInfo.symbologySymbolString))
            {
               equals = false;
            }
         }
         // RIC symbols are compared case-sensitively
         if (equals && RIC_SYMBOLOGY.equals(this.idType) && (this.symbologySymbolString != null) && !this.symbologySymbolString.equals(inSymbologyInfo.symbologySymbolString))
         {
            // The case-insensitive check above has already passed, so this rejects only RIC
            // symbols that differ in case.
            equals = false;
         }
         if (equals && (this.symbolType != null))
         {
            if (!this.symbolType.equalsIgnoreCase(inSymbologyInfo.symbolType))
            {
               equals = false;
            }
         }

         if (equals)
         {
            // The exchange is skipped only for BLT ids whose symbol is null or ends in a Bloomberg
            // suffix, so "ABC US EQUITY" with exchange 12 equals the same symbol with no exchange.
            // In every other case it is compared ignoring case.
            if (!BLOOMBERG_SYMBOLOGY.equals(this.idType) || (symbologySymbolString != null && !this.isBloombergStyleSymbol()))
            {
               if (exchangeCode != null)
               {
                  if (!exchangeCode.equalsIgnoreCase(inSymbologyInfo.exchangeCode))
                  {
                     equals = false;
                  }
               }

            }
         }

         if (equals)
         {
            // Country code is never compared by equals.
            if (this.centerCode != null)
            {
               if (!this.centerCode.equalsIgnoreCase(inSymbologyInfo.centerCode))
               {
                  equals = false;
               }
            }
         }
      }
      else
      {
         equals = false;
      }
      return equals;
   }

   public boolean equalsIgnoreIdType(Object obj)
   {
      // Runs the same checks as equals without the idType comparison, so "T|ABC" and "S|ABC" with
      // matching other fields are equal. The RIC and BLT rules still follow this object's idType.
      boolean equals = true;
      if (obj instanceof SymbologyInfo)
      {
         SymbologyInfo inSymbologyInfo = (SymbologyInfo) obj;
         if (symbologySymbolString != null)
         {
            if (!symbologySymbolString.equalsIgnoreCase(inSymbologyInfo.symbologySymbolString))
            {
               equals = false;
            }
         }
         // RIC symbols are compared case-sensitively
         if (equals && RIC_SYMBOLOGY.equals(idType) && (symbologySymbolString != null) && !symbologySymbolString.equals(inSymbologyInfo.symbologySymbolString))
         {
            equals = false;
         }
         if (equals && (symbolType != null))
         {
            if (!symbolType.equalsIgnoreCase(inSymbologyInfo.symbolType))
            {
               equals = false;
            }
         }

         if (equals)
         {
            if (!BLOOMBERG_SYMBOLOGY.equals(idType) || (symbologySymbolString != null && !this.isBloombergStyleSymbol()))
            {
               if (exchangeCode != null)
               {
                  if (!exchangeCode.equalsIgnoreCase(inSymbologyInfo.exchangeCode))
                  {
                     equals = false;
                  }
               }
            }
         }

         if (equals)
         {
            if (centerCode != null)
            {
               if (!centerCode.equalsIgnoreCase(inSymbologyInfo.centerCode))
               {
                  equals = false;
               }
            }
         }
      }
      else
      {
         equals = false;
      }
      return equals;
   }

   /**
    * BLT symbol is a Bloomberg symbol if it has " EQUITY", " COMDTY", etc. as a suffix.
    */
   public boolean isBloombergStyleSymbol()
   {
      return isBloombergStyleSymbol(symbologySymbolString);
   }

   /**
    * BLT symbol is a Bloomberg symbol if it has " EQUITY", " COMDTY", etc. as a suffix.
    */
   public static boolean isBloombergStyleSymbol(String inSymbolString)
   {
      boolean isBBGStyle = false;
      if (inSymbolString == null || inSymbolString.isEmpty())
      {
         return isBBGStyle;
      }
      // Upper-cases first, so "abc us equity" matches. The suffix must follow a space, and a
      // suffix directly before a pipe also counts, so a whole piped string such as "BLT|ABC US
      // EQUITY|S|" can be tested. Null or empty input gives false.
      String symbol = inSymbolString.toUpperCase();
      for (int x = 0; x < BLOOMBERG_SUFFIX_TYPES.length; x++)
      {
         String bbgType = SPACE_STRING + BLOOMBERG_SUFFIX_TYPES[x];
         if (symbol.endsWith(bbgType))
         {
            isBBGStyle = true;
            break;
         }
         String bbgIfPipe = SPACE_STRING + BLOOMBERG_SUFFIX_TYPES[x] + SYMBOLOGY_DELIMETER;
         if (symbol.contains(bbgIfPipe))
         {
            isBBGStyle = true;
            break;
         }
      }
      return isBBGStyle;
   }

   public void setSymbologySymbolString(String symbologySymbolString)
   {
      // Sets the symbol as given, with no comma parsing.
      this.symbologySymbolString = symbologySymbolString;
   }

   public void setSymbolType(String symbolType)
   {
      // Upper-cased like a pipe-parsed type; a null argument throws NullPointerException.
      this.symbolType = symbolType.toUpperCase();
   }

   public void setCountryCode(String countryCode)
   {
      this.countryCode = countryCode;
   }

   public String getOriginalString()
   {
      return originalString;
   }

   public void setOriginalString(String originalString)
   {
      this.originalString = originalString;
   }

   public boolean symbolTypesMatch(int inSymbolType)
   {
      boolean symbolTypesMatch = false;
      // Codes 1, 2, 3, 19 and 20 mean the same types as in getSymbolTypeFromInstrumentId, and the
      // comparison is case-sensitive. Any other code gives false.
      switch (inSymbolType)
      {
         case 1:
            if (SymbologyInfo.STOCK_SYMBOL_TYPE.equals(getSymbolType()))
            {
               symbolTypesMatch = true;
            }
            break;
         case 2:
            if (SymbologyInfo.OPTIONS_SYMBOL_TYPE.equals(getSymbolType()))
            {
               symbolTypesMatch = true;
            }
            break;
         case 3:
            if (SymbologyInfo.FUTURE_OPTIONS_SYMBOL_TYPE.equals(getSymbolType()))
            {
               symbolTypesMatch = true;
            }
            break;
         case 19:
            if (SymbologyInfo.LME_FUTURE_PROMPT_SYMBOL_TYPE.equals(getSymbolType()))
            {
               symbolTypesMatch = true;
            }
            break;
         case 20:
            if (SymbologyInfo.LME_SPREAD_CARRY_SYMBOL_TYPE.equals(getSymbolType()))
            {
               symbolTypesMatch = true;
            }
            break;
      }
      return symbolTypesMatch;
   }

   /**
    * This method can be overriden to allow for individually unique subscription resolution.
    * Default is that SymbologyInfo has a symbology string emmedded in information.
    *
    * @return True if a subscription string could be identified.
    */
   public boolean canSubscribe()
   {
      boolean canSubscribe = false;
      // Goes through the getter, so a subclass that overrides getSymbologySymbolString changes the
      // result.
      if ((getSymbologySymbolString() != null) && (getSymbologySymbolString().length() > 0))
      {
         canSubscribe = true;
      }
      return canSubscribe;
   }

   /**
    * Compares the passed object only by Id Type, Id, Type, Exchange and Country.
    * Does not check for Center matches.
    */
   public boolean equalsIgnoreCenter(SymbologyInfo inSymbologyInfo)
   {
      // Unlike equals, this compares the exchange for BLT ids as well and also compares the
      // country. A null field on this side skips that check.
      boolean equals = true;
      if (this.idType != null)
      {
         if (!this.idType.equals(inSymbologyInfo.idType))
         {
            equals = false;
         }
      }
      if (equals && (this.symbologySymbolString != null))
      {
         if (!this.symbologySymbolString.equalsIgnoreCase(inSymbologyInfo.symbologySymbolString))
         {
            equals = false;
         }
      }
      // RIC symbols are compared case-sensitively
      if (equals && RIC_SYMBOLOGY.equals(this.idType) && (this.symbologySymbolString != null) && !this.symbologySymbolString.equals(inSymbologyInfo.symbologySymbolString))
      {
         equals = false;
      }
      if (equals && (this.symbolType != null))
      {
         if (!this.symbolType.equalsIgnoreCase(inSymbologyInfo.symbolType))
         {
            equals = false;
         }
      }
      if (equals && (this.exchangeCode != null))
      {
         if (!this.exchangeCode.equalsIgnoreCase(inSymbologyInfo.exchangeCode))
         {
            equals = false;
         }
      }
      if (equals && (this.countryCode != null))
      {
         if (!this.countryCode.equalsIgnoreCase(inSymbologyInfo.countryCode))
         {
            equals = false;
         }
      }

      return equals;
   }

   /**
    * Return one of the defined SymbolTypes based on the instrumentId.
    */
   public static String getSymbolTypeFromInstrumentId(int instrumentId)
   {
      String symbolType = EMPTY_STRING;

      // Codes 11 and 13 both map to the mutual fund constant, while 16 and any unknown code leave
      // the EMPTY_STRING default.
      switch (instrumentId)
      {
         case 0:
            symbolType = FUTURE_SYMBOL_TYPE;
            break;
         case 1:
            symbolType = STOCK_SYMBOL_TYPE;
            break;
         case 2:
            symbolType = OPTIONS_SYMBOL_TYPE;
            break;
         case 3:
            symbolType = FUTURE_OPTIONS_SYMBOL_TYPE;
            break;
         case 4:
            symbolType = INDEX_AND_OTHER_SYMBOL_TYPE;
            break;
         case 5:
            symbolType = BASKET_SYMBOL_TYPE;
            break;
         case 6:
            symbolType = CASH_SYMBOL_TYPE;
            break;
         case 7:
            symbolType = INDEX_OPTIONS_SYMBOL_TYPE;
            break;
         case 8:
            symbolType = EUROPEAN_INDEX_SYMBOL_TYPE;
            break;
         case 9:
            symbolType = EUROPEAN_INDEX_OPTIONS_SYMBOL_TYPE;
            break;
         case 10:
            symbolType = TO_LOAD_EXPIRED_CONTRACT_SYMBOL_TYPE;
            break;
         case 11:
            symbolType = MUTUAL_FUND_MONEY_MARKET_SYMBOL_TYPE;
            break;
         case 12:
            symbolType = BOND_SYMBOL_TYPE;
            break;
         case 13:
            symbolType = MUTUAL_FUND_MONEY_MARKET_SYMBOL_TYPE;
            break;
         case 14:
            symbolType = FUTURE_SPREAD_SYMBOL_TYPE;
            break;
         case 15:
            symbolType = INTERCOMMODITY_SPREAD_SYMBOL_TYPE;
            break;
         case 16:
            symbolType = EMPTY_STRING;
            break;
         case 17:
            symbolType = MULTILEG_SPREAD_SYMBOL_TYPE;
            break;
         case 18:
            symbolType = OPTION_SPREAD_SYMBOL_TYPE;
            break;
         case 19:
            symbolType = LME_FUTURE_PROMPT_SYMBOL_TYPE;
            break;
         case 20:
            symbolType = LME_SPREAD_CARRY_SYMBOL_TYPE;
            break;
         default:
            break;
      }
      return symbolType;
   }

   /*
    * Use this method to get an ID that works for Hash Tables.
    * Using Resolved symbol pair as search criteria
    * IdType | SymbolString | IdExchange | CenterId
    */

   public final String getResolvedSymbolCacheKey()
   {
      return getResolvedSymbolCacheKey(this);
   }

   /**
    * The layout is id|symbol||exchange|center|| with the symbol type left out. For an option with
    * center xcbo this gives "T|ABC||12|XCBO||", since getCenterCode upper-cases option centers. A
    * null argument gives null.
    */
   public static final String getResolvedSymbolCacheKey(SymbologyInfo symbologyInfo)
   {
      if (symbologyInfo == null)
      {
         return null;
      }
      StringBuilder stringBuilder = new StringBuilder(32);
      stringBuilder.append(symbologyInfo.getIdType())
            .append(SYMBOLOGY_DELIMETER)
            .append(symbologyInfo.getSymbologySymbolString())
            .append(SYMBOLOGY_DELIMETER)
            .append(SYMBOLOGY_DELIMETER)
            .append(symbologyInfo.getExchangeCode())
            .append(SYMBOLOGY_DELIMETER)
            .append(symbologyInfo.getCenterCode())
            .append(SYMBOLOGY_DELIMETER)
            .append(SYMBOLOGY_DELIMETER);

      return stringBuilder.toString();
   }

   /**
    * Shared by every instance; compareAndSet lets exactly one caller win, so the trace prints at
    * most once per loaded class.
    */
   private static AtomicBoolean exchange3IssueDebugPrinted = new AtomicBoolean(false);
   /**
    * Called wherever exchangeCode is assigned (the copy constructor, both parsers and
    * setExchangeCode). It prints a stack trace showing the calling path the first time any
    * instance gets exchange code "3".
    */
   private static void checkDebugExchange3Issue(String exchange)
   {
      if ("3".equals(exchange)) {
         // This fires for every instance that gets exchange 3. To reduce noise,
         // we only want it to print once (atomically).
         if (exchange3IssueDebugPrinted.compareAndSet(false,true)) {
            StringOut.stackTrace("debugExchange3Issue - exchange is being set to 3");
         }
      }
   }

}
