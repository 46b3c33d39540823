/*
 * Turns one imported table row into the values needed to create a target, with a log of messages
 * that says what was accepted, warned about or rejected. The constructor takes the column
 * definitions, the row's cell strings and the symbol data that has already been looked up.
 * process() first handles the symbol cell and derives a currency from the symbol. It then
 * dispatches every other cell by its column title into fields, and postProcess resolves the
 * [empty] and [default] markers and the expiry defaults. Each handled cell may append a plain or
 * HTML-coloured entry to messages, clear isValid or set hasWarnings. finalizeOEMessage, once
 * called, requires an account and fills a missing currency, and the overridden getters then expose
 * the parsed values, some with fallbacks taken from the symbol's option data.
 */
package com.rentazo.fa.view.tm.targetimport;

import com.google.common.base.CharMatcher;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UniversalNumberFormat;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataAD;
import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEFieldCoverOrUnCover;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPortfolioId;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OERefIDsData;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OETargetUrgencyData;
import com.rentazo.fa.data.oe.OptionsStrings;
import com.rentazo.fa.data.oe.OrderEntryFieldStrings;
import com.rentazo.fa.data.oe.OrderTerm;
import com.rentazo.fa.data.oe.SchonfeldPortfolioRefIdData;
import com.rentazo.fa.data.oe.SettlementType;
import com.rentazo.fa.data.oe.SubAccount;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.tm.options.TargetOption;
import com.rentazo.fa.data.tm.portfolio.CreateTargetFieldProvider;
import com.rentazo.fa.resources.FieldIDBundle;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.DoneAwayLangBundle;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.resources.oe.options.OptionsTicketBundle;
import com.rentazo.fa.view.oe.consolidator.actions.TargetTradeType;
import com.rentazo.fa.view.tableimport.TIColumnDefinitionEntry;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.NCalendar;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Optional;

/**
 * State builds up in fields across calls. process is not idempotent, because every call appends to
 * messages again, and cleanup clears only the messages.
 */
public class TargetImportFieldProvider implements CreateTargetFieldProvider {
   /**
    * Column titles are read from these resource bundles when the class loads. A file column
    * matches only when its header equals the bundle text, ignoring case, so changing a bundle
    * string changes which headers are recognised.
    */
   final private static ResourceHandler theStringBundle = Resource.getResource(IdeaLinkBundle.class);
   final private static ResourceHandler doneAwayBundle = Resource.getResource(DoneAwayLangBundle.class);
   private final static ResourceHandler OPTIONS_STRINGS = Resource.getResource(OptionsTicketBundle.class);

   public final static String SYMBOL = theStringBundle.getString("TMSRN_Symbol");
   private final static String ORIG_QTY = theStringBundle.getString("TMSRN_TrgtQty");
   private final static String SIDE = theStringBundle.getString("TMSRN_Side");
   private final static String TARGET_PRICE = theStringBundle.getString("TMSRN_TrgtPx");
   private final static String USER_REF_ID = theStringBundle.getString("TMSRN_UserRefID");
   private final static String INFO = theStringBundle.getString("TMSRN_Info");
   private final static String TARGET_APPROVED_DESTS = theStringBundle.getString("TMSRN_ApprovedList");
   private final static String ACCOUNT = theStringBundle.getString("TMSRN_Account");
   private final static String CURRENCY = theStringBundle.getString("TMSRN_Currency");
   private final static String PORTFOLIO = theStringBundle.getString("TMSRM_Portfolio");
   private final static String TARGET_URGENCY = theStringBundle.getString("TMSRN_Target_Urgency");
   private final static String TRADE_RATIONALE = theStringBundle.getString("TMSRN_Trade_Rationale");
   private final static String USER_STRATEGY = theStringBundle.getString("TMSRN_User_Strategy");
   private final static String REASON_CODE = theStringBundle.getString("TMSRN_Reason_Code");
   private final static String PORTFOLIO_REFID = theStringBundle.getString("TMSRN_Portfolio_RefId");
   private final static String MANAGER = theStringBundle.getString("TMSRN_Manager");
   private final static String FUND = theStringBundle.getString("TMSRN_Fund");
   private final static String CLRBKR = theStringBundle.getString("TMSRN_ClrBkr");
   private final static String SETTLECCY = theStringBundle.getString("TMSRN_SettleCcy");
   private final static String SETTLETYPE = theStringBundle.getString("TMSRN_SettlementType");
   private final static String SUBACCOUNT = theStringBundle.getString("TMSRN_SubAccount");
   private final static String SUBACCOUNT_DISPLAY = theStringBundle.getString("TMSRN_SubAccount_Display");

   private final static String OPTION_POS = doneAwayBundle.getString("DAI_Option.Pos");
   private final static String STRATEGY_REF_ID = theStringBundle.getString("TMSRN_Strategy_Ref");
   private final static String USER_NAME_REF_ID = theStringBundle.getString("TMSRN_User_Name_Ref");
   private final static String TARGET_DEST = theStringBundle.getString("TMSRN_TrgtDest");
   private final static String EXCHANGE = theStringBundle.getString("TMSRN_Exchange");
   private final static String CUSTOM_TARGET_FIELD1_STRING = theStringBundle.getString("TMSRN_Custom_Target_Field1");
   private final static String CUSTOM_TARGET_FIELD2_STRING = theStringBundle.getString("TMSRN_Custom_Target_Field2");
   private final static String CUSTOM_TARGET_FIELD3_STRING = theStringBundle.getString("TMSRN_Custom_Target_Field3");
   private final static String CUSTOM_TARGET_FIELD4_STRING = theStringBundle.getString("TMSRN_Custom_Target_Field4");
   private final static String CUSTOM_TARGET_FIELD5_STRING = theStringBundle.getString("TMSRN_Custom_Target_Field5");

   private final static String EXPIRE_STRING = theStringBundle.getString("TMSRN_Expire");
   private final static String MEMO_STRING = theStringBundle.getString("TMSRN_Memo");
   private final static String BRKR_INST_STRING = theStringBundle.getString("TMSRN_Brkr_Inst");
   private final static String SHORT_LOCATE_STRING = theStringBundle.getString("TMSRN_Short_Locate");

   //option table columns
   private final static String EXP_MONTH = doneAwayBundle.getString("DAI_Exp.Month");
   private final static String STRIKE_PRICE = doneAwayBundle.getString("DAI_Strike.Price");
   private final static String CALLPUT = doneAwayBundle.getString("DAI_CallPut");
   private final static String OPTION_TYPE = doneAwayBundle.getString("DAI_Option.Type");
   private final static String ROOT = doneAwayBundle.getString("DAI_Root");
   private final static String UNDERLIER_POS = OPTIONS_STRINGS.getString("EquityPosLabel");

   /**
    * A trimmed cell equal to one of these markers, ignoring case, is resolved in postProcess.
    * [empty] forces an empty string for the settlement, sub-account, clearing broker, portfolio
    * ref, fund and manager fields. [default] triggers a lookup for portfolio ref, fund, manager
    * and expire.
    */
   private final static String EMPTY_INDICATOR = "[empty]";
   private final static String DEFAULT_INDICATOR = "[default]";
   
   /**
    * isValid turns false with each red error entry except the currency one, and hasWarnings turns
    * true with the orange odd-lot and urgency entries. Neither flag is reset anywhere in this
    * class.
    */
   boolean isValid = true;
   boolean hasWarnings = false;
   String symbol = "";
   String info = "";
   String targetApprovedDestList = "";
   String externalNotes = "";
   String userRefId = "";
   String userName = "";
   String hedge = "";
   String userNameRefId = "";
   String strategyRefId = "";
   String expire = "";
   String tgtDest = "";
   String tgtStrategy = "";
   String tgtParameters = "";
   String shortLocate = "";
   String exchange = "";
   Date expireDate = null;
   String customTargetField1 = "";
   String customTargetField2 = "";
   String customTargetField3 = "";
   String customTargetField4 = "";
   String customTargetField5 = "";
   String expireMonth = "";
   String callPut = "";
   String strikePrice = "";
   String optionType = "";
   String root = "";
   String underlierPos = "";
   /**
    * These fields start as null rather than empty so that postProcess can tell an absent column
    * (null) from a present one. Their handlers store non-null values: the fund, manager and
    * similar handlers apply nullToEmpty.
    */
   String targetUrgency = null;
   String tradeRationale = null;

   String userStrategy = null;

   String reasonCode = null;
   String portfolioRefId = null;
   String manager = null;
   String fund = null;
   String clrBkr = null;
   String settleCcy = null;
   String settlementType = null;
   String subAccountName = null;
   String subAccountDisplay = null;
   SubAccount subAccount = null;
   /**
    * A quantity of 0 or an empty price means no usable value was parsed. sideData stays NONE when
    * the side column is missing or unrecognised.
    */
   int quantity = 0;
   Optional<Double> price = Optional.empty();
   boolean isOption = false;
   TargetTradeType sideData = TargetTradeType.NONE;
   Currency currency = null;
   TargetOption targetOption = null;
   /**
    * Set when the account cell named something that no lookup resolved, so hasAccount still
    * reports an account column even though account stays null.
    */
   private boolean badAccountWasSpecifiedInFile = false;
   /**
    * accNum caches the number field built from account. getAccount and finalizeOEMessage rebuild
    * it when it is null. portfolioField is set only when the portfolio cell passes
    * OEUtil.isPortfolioIdValid.
    */
   private OEMessageAccount account = null;
   private OEFieldLong accNum = null;
   private OEFieldPortfolioId portfolioField = null;
   /**
    * Human-readable import log, one entry per reported field. Errors are wrapped in red bold HTML
    * and warnings in orange. checkCurrency also scans this list to decide whether a currency was
    * already recorded.
    */
   final List<String> messages = Lists.newArrayList();
   /**
    * Taken from the row's cell count, not from the column definitions. Both loops that index
    * columns assume it holds at least this many entries.
    */
   private final int numColumns;

   private final SymbolData symbolData;
   private OptionData optionData = null;
   private final List<TIColumnDefinitionEntry> columns;
   private List<String> colData;

   /**
    * Stores references only; nothing is parsed until process runs. symbolData may be null: the
    * symbol cell is then reported as an error, and the odd-lot, expiry-default, currency and notes
    * checks that need it are skipped.
    */
   public TargetImportFieldProvider(List<TIColumnDefinitionEntry> columns, List<String> colData, SymbolData symbolData) {
      this.columns = columns;
      this.colData = colData;
      this.numColumns = colData.size();
      this.symbolData = symbolData;
   }

   /**
    * The symbol cell goes first so that this.symbol and the fallback currency exist before the
    * other cells are handled; the option-position handler reads this.symbol. If no column carries
    * the symbol title, symbolIndex is -1 and every cell is processed in column order. postProcess
    * must come last because it inspects the values all cells left behind.
    */
   public void process() {
      final int symbolIndex = findAndProcessSymbolIndex(colData);
      for (int j = 0; j < this.numColumns; j++) {
         if (j != symbolIndex) {
            String cellData = this.colData.get(j);
            cellData = cellData.trim();
            processCellData(j, cellData);
         }
      }
      postProcess();
   }

   
   /**
    * Replaces [empty] markers with empty strings and resolves [default]
    * markers for portfolio ref id, fund, manager and expire.
    */
   private void postProcess()
   { 
      // All [empty] checks run before any [default] resolution. A field given as [empty] becomes
      // "", which is neither null nor [default], so the lookups below leave it alone. Example:
      // manager [empty] with portfolio ref [default] keeps manager empty, while an absent fund is
      // still derived.
      boolean settlementTypeIsEmpty = EMPTY_INDICATOR.equalsIgnoreCase(this.settlementType);
      boolean settlementCcyIsEmpty = EMPTY_INDICATOR.equalsIgnoreCase(this.settleCcy);
      boolean subAccountNameIsEmpty = EMPTY_INDICATOR.equalsIgnoreCase(this.subAccountName);
      boolean subAccountDisplayIsEmpty = EMPTY_INDICATOR.equalsIgnoreCase(this.subAccountDisplay);
      boolean clrBkrIsEmpty = EMPTY_INDICATOR.equalsIgnoreCase(this.clrBkr);
      boolean portfolioRefIdIsEmpty = EMPTY_INDICATOR.equalsIgnoreCase(this.portfolioRefId);
      boolean fundIsEmpty = EMPTY_INDICATOR.equalsIgnoreCase(this.fund);
      boolean managerIsEmpty = EMPTY_INDICATOR.equalsIgnoreCase(this.manager);
      
      if (settlementTypeIsEmpty)
      {
         this.settlementType = "";
      }
      
      if (settlementCcyIsEmpty)
      {
         this.settleCcy = "";
      }
     
      if (subAccountNameIsEmpty)
      {
         this.subAccountName = "";
      }
      
      if (subAccountDisplayIsEmpty)
      {
         this.subAccountDisplay = "";
      }
      
      if (clrBkrIsEmpty)
      {
         this.clrBkr = "";
      }
      
      if (portfolioRefIdIsEmpty)
      {
         this.portfolioRefId = "";
      }
      
      if (fundIsEmpty)
      {
         this.fund = "";
      }
      
      if (managerIsEmpty)
      {
         this.manager = "";
      }
      
      // When a portfolio ref id is present, a [default] id is first replaced by the configured
      // default item. Fund and manager are then derived from the resulting id, and this fills them
      // when they are absent (null) as well as when they are [default].
      if (this.portfolioRefId != null)
      {
         if (DEFAULT_INDICATOR.equalsIgnoreCase(portfolioRefId))
         {
            this.portfolioRefId = SchonfeldPortfolioRefIdData.getDefaultItem();
         }
         
         if (this.fund == null || DEFAULT_INDICATOR.equalsIgnoreCase(this.fund))
         {
            this.fund = SchonfeldPortfolioRefIdData.getPortfolioFund(this.portfolioRefId);
         }
         
         if (this.manager == null || DEFAULT_INDICATOR.equalsIgnoreCase(this.manager))
         {
            this.manager = SchonfeldPortfolioRefIdData.getPortfolioManager(this.portfolioRefId);
         }
      }
      else // [default] fund or manager without a portfolio ref id
      {
         // Without a ref id, fund and manager are looked up only when they are explicitly
         // [default], using an empty ref id. A non-empty result sets portfolioRefId to "", so
         // getPortfolioRef returns an empty string instead of null.
         if (DEFAULT_INDICATOR.equalsIgnoreCase(this.fund))
         {
            this.fund = SchonfeldPortfolioRefIdData.getPortfolioFund("");
            if (!Strings.isNullOrEmpty(this.fund)) 
            {
               this.portfolioRefId = "";   
            }
         }
         
         if (DEFAULT_INDICATOR.equalsIgnoreCase(this.manager))
         {
            this.manager = SchonfeldPortfolioRefIdData.getPortfolioManager("");  
            if (!Strings.isNullOrEmpty(this.manager)) 
            {
               this.portfolioRefId = "";   
            }
         }
      }
      
      // "" is the initial value of expire, so a row with no expire column also takes the symbol's
      // default term, the same as an explicit [default].
      if (DEFAULT_INDICATOR.equalsIgnoreCase(this.expire) || "".equalsIgnoreCase(this.expire))
      {
         setExpireDefault();
      }
   }

   /**
    * Handles only the first column whose title matches SYMBOL and immediately derives a currency
    * from the symbol. It returns that column's index so process can skip it, or -1 when there is
    * no symbol column.
    */
   private int findAndProcessSymbolIndex(List<String> colData) {
      int colIndex = -1;
      // need to find both symbol and currency
      int index = 0;
      while (index < this.numColumns && !CURRENCY.equalsIgnoreCase(this.columns.get(index).getTitle())) {
         index++;
      }
      boolean symbolIndexFound = false;
      index = 0;
      while (!symbolIndexFound && index < this.numColumns) {
         if (SYMBOL.equalsIgnoreCase(this.columns.get(index).getTitle())) {
            String cellData = colData.get(index);
            cellData = cellData.trim();
            processCellData(index, cellData);
            // symbol index found - make sure a currency is set
            symbolIndexFound = true;
            colIndex = index;
            checkCurrency();
         }
         index++;
      }
      return colIndex;
   }

   /**
    * Dispatches on the column title through an if/else chain compared ignoring case. The first
    * matching title wins, and unmatched titles store nothing. CharMatcher.whitespace trims Unicode
    * whitespace, which is wider than String.trim, and nullToEmpty turns a null cell into "". A
    * null title returns before finishOnImport runs.
    */
   private void processCellData(int index, String cellData) {

      final String dataStr = CharMatcher.whitespace().trimFrom(Strings.nullToEmpty(cellData));

      final String title = this.columns.get(index).getTitle();
      if (dataStr == null || title == null) {
         return;
      }
      // A display symbol string starting with ERROR~ is treated as an error: that string is echoed
      // in red and the row becomes invalid. Otherwise the subscribed symbol string is stored and
      // logged in upper case.
      if (SYMBOL.equalsIgnoreCase(title)) {
         if (this.symbolData == null) {
            String symbolError = "<b style='color:red'>" + "Symbol: " + cellData + " [No SYMBOL_COMPLETE event]" + "</b>";//$NON-NLS-1$
            this.messages.add(symbolError);
            this.isValid = false;
         }
         else {
            if (this.symbolData.getDisplaySymbolString().startsWith("ERROR~")) {//$NON-NLS-1$
               String symbolError = "<b style='color:red'>" + "Symbol: " + cellData + " [" + this.symbolData.getDisplaySymbolString() + "]" + "</b>";//$NON-NLS-1$

               this.messages.add(symbolError);
               this.isValid = false;
            }
            else {
               this.symbol = this.symbolData.getSubscribedSymbolString();
               this.messages.add("Symbol: " + this.symbol.toUpperCase());
            }
         }
      }
      else if (ORIG_QTY.equalsIgnoreCase(title)) {
         // A parse failure leaves quantity at 0, which falls through to the red message in the
         // else branch. Only positive whole quantities are accepted.
         String quantityData = dataStr;
         this.quantity = 0;
         try {
            this.quantity = Util.parseInt(quantityData);
         }
         catch (NumberFormatException nfe) {
            // no error message here, since quantity message below will come
            StringOut.printException(nfe);
         }
         if (this.quantity > 0) {
            // The odd-lot check runs only when a symbol exists and the
            // tms.requireVerificationOfOddLotQtyTarget default is true. Example: quantity 150 with
            // a round lot of 100 gives 150 % 100 = 50, so an orange warning is added but the row
            // stays valid. A round lot of 0 is skipped before the modulo.
            if (this.symbolData != null && OESettingsData.getDefaults().getBooleanProperty(null, "tms.requireVerificationOfOddLotQtyTarget", false)) {
               // 2352: round lot size attribute
               SymbolAttributeData roundLotSize = this.symbolData.getAttribute(2352);
               if (roundLotSize != null && ((Long) roundLotSize.getValue()) != 0 && this.quantity % ((Long) roundLotSize.getValue()) != 0) {
                  this.messages.add("<b style='color:orange'>" + "Quantity (" + this.quantity + ") is an Odd Lot Size. Round Lot Size: " + ((Long) roundLotSize.getValue()) + "</b>");
                  this.hasWarnings = true;
               }
            }

            try {
               this.messages.add("Quantity: " + quantityData);
            }
            catch (Exception e) {
               if (quantityData == null || quantityData.length() <= 0) {
                  quantityData = "empty";
               }
               this.messages.add("<b style='color:red'>" + "Quantity: " + quantityData + "</b>");
               this.isValid = false;
            }
         }
         else {
            this.messages.add("<b style='color:red'>" + "Quantity: " + quantityData + "</b>");
            this.isValid = false;
         }
      }
      else if (EXCHANGE.equalsIgnoreCase(title)) {
         final String exchangedataStr = dataStr;
         // The exchange is stored as typed; only the logged copy is upper-cased.
         this.exchange = dataStr;
         this.messages.add("Exch: " + exchangedataStr.toUpperCase());
      }
      else if (SIDE.equalsIgnoreCase(title)) {
         final String sideValue = dataStr;
         // An unrecognised side comes back as NONE and is reported in red with the raw text
         // quoted. getSide then returns NONE's message id.
         sideData = TargetTradeType.createTradeTypeBaseFromSideString(sideValue);
         if (sideData.equals(TargetTradeType.NONE)) {
            this.messages.add("<b style='color:red'>" + "Buy/Sell: \"" + dataStr + "\"" + "</b>");
            this.isValid = false;
         }
         else {
            this.messages.add("Buy/Sell: " + sideData.getName());
         }
      }
      else if (TARGET_PRICE.equalsIgnoreCase(title)) {
         // An empty cell leaves price empty, which is not an error. The symbol's server and
         // display price bases drive parsing when a symbol exists. A null parse result also leaves
         // price empty without a message; only a NumberFormatException marks the row invalid.
         final String priceData = dataStr;
         try {
            if (!dataStr.isEmpty()) {
               ParsePosition pp = new ParsePosition(0);

               UniversalNumberFormat format = new UniversalNumberFormat();

               if (this.symbolData != null) {
                  format.setPriceBases(this.symbolData.getServerPriceBase(), this.symbolData.getDisplayPriceBase());
               }
               Number priceNumber = format.parse(priceData, pp);
               if (priceNumber != null) {
                  this.price = Optional.of(priceNumber.doubleValue());
               }
            }
         }
         catch (NumberFormatException nfe) {
            this.messages.add("<b style='color:red'>" + "TrgtPrice: " + priceData + "</b>");
            this.isValid = false;
         }
      }
      else if (USER_REF_ID.equalsIgnoreCase(title)) {
         // An empty user ref id here is replaced again by finishOnImport at the end of this same
         // call.
         this.userRefId = dataStr;
         
      }
      else if (STRATEGY_REF_ID.equalsIgnoreCase(title)) {
         this.strategyRefId = dataStr;
      }
      else if (USER_NAME_REF_ID.equalsIgnoreCase(title)) {
         this.userNameRefId = dataStr;
      }
      else if (TARGET_DEST.equalsIgnoreCase(title)) {
         this.tgtDest = dataStr;
      }
      else if (FieldIDBundle.TARGET_ALGO_STRATEGY.equalsIgnoreCase(title)) {
         this.tgtStrategy = dataStr;
      }
      else if (FieldIDBundle.TARGET_ALGO_PARAMETERS.equalsIgnoreCase(title)) {
         this.tgtParameters = dataStr;
      }
      else if (CUSTOM_TARGET_FIELD1_STRING.equalsIgnoreCase(title)) {
         this.customTargetField1 = dataStr;
      }
      else if (CUSTOM_TARGET_FIELD2_STRING.equalsIgnoreCase(title)) {
         this.customTargetField2 = dataStr;
      }
      else if (CUSTOM_TARGET_FIELD3_STRING.equalsIgnoreCase(title)) {
         this.customTargetField3 = dataStr;
      }
      else if (CUSTOM_TARGET_FIELD4_STRING.equalsIgnoreCase(title)) {
         this.customTargetField4 = dataStr;
      }
      else if (CUSTOM_TARGET_FIELD5_STRING.equalsIgnoreCase(title)) {
         this.customTargetField5 = dataStr;
      }
      else if (SHORT_LOCATE_STRING.equalsIgnoreCase(title)) {
         // An empty cell keeps the previous value, unlike most columns, which overwrite their
         // field with "".
         if (!dataStr.isEmpty()) {
            this.shortLocate = dataStr;
         }
      }
      else if (MEMO_STRING.equalsIgnoreCase(title)) {
         // Memo and broker-instruction cells both feed externalNotes, each only for its kind of
         // symbol and only when non-empty: futures-related for memo, and stock, stock option or
         // index for broker instructions. If both qualify, the later column in the row wins.
         if (this.symbolData != null && SymbolDataUtil.isFuturesRelated(this.symbolData)) {
            if (!dataStr.isEmpty()) {
               this.externalNotes = dataStr;
            }
         }
      }
      else if (BRKR_INST_STRING.equalsIgnoreCase(title)) {
         if (this.symbolData != null && (this.symbolData.isStock() || this.symbolData.isStockOption() || this.symbolData.isIndex())) {
            if (!dataStr.isEmpty()) {
               this.externalNotes = dataStr;
            }
         }
      }

      else if (EXPIRE_STRING.equalsIgnoreCase(title)) {
         // Expiry is resolved in this order: a recognised order term, then a free-form date, then
         // the symbol's default. DAY expires at the start of tomorrow in the system time zone. A
         // literal GTD is rejected because it carries no date. Any other term keeps only its name,
         // with a null date.
         String errMsg = null;

         OrderTerm term = OrderTerm.fromString(dataStr);
         if (term != null) {
            if (term.equals(OrderTerm.DAY)) {
               LocalDateTime tomorrow = LocalDate.now().plusDays(1).atStartOfDay();
               try {
                  this.expireDate = Date.from(tomorrow.atZone(ZoneId.systemDefault()).toInstant());
                  this.expire = term.getName();
               }
               catch (Exception e) {
                  StringOut.printException(e);
               }
            }
            else {
               if (dataStr.equalsIgnoreCase("GTD")) {
                  this.expireDate = null;
                  this.expire = dataStr;
                  errMsg = "Invalid use of GTD: use a specific date rather than 'GTD'";
               }
               else {
                  this.expireDate = null;
                  this.expire = term.getName();
               }
            }
         }
         else {
            // A parsed date is stored as a GTD expiry with that date. Text that is neither a term
            // nor a date falls back to setExpireDefault without an error of its own.
            Date tmp = parseDateString(dataStr);
            if (tmp == null) {
               setExpireDefault();
            }
            else {
               this.expireDate = tmp;
               this.expire = "GTD";
            }
         }

         // The permission check takes precedence and also applies to a parsed date, since a parsed
         // date sets expire to GTD. The past-date check runs only when no other error exists, so a
         // GTD-literal error is not overwritten.
         if (!isTargetExpireGtcGtdEnabled() && ("GTC".equalsIgnoreCase(this.expire) || "GTD".equalsIgnoreCase(this.expire))) {
            errMsg = "You don't have permission to import " + this.expire + " targets";
         }
         else if (Strings.isNullOrEmpty(errMsg) && this.expireDate != null && !isValidDate(this.expireDate)) {
            errMsg = "Date passed: " + this.expireDate.toString();
         }

         if (!Strings.isNullOrEmpty(errMsg)) {
            this.messages.add("<b style='color:red'>" + "Expire Error: " + errMsg + "</b>");
            this.isValid = false;
         }
      }
      else if (ACCOUNT.equalsIgnoreCase(title)) {
         // A non-empty name that no lookup resolves marks the row invalid and sets
         // badAccountWasSpecifiedInFile. An empty cell that resolves to nothing adds no message
         // here, and finalizeOEMessage reports the missing account later.
         final String accountData = dataStr;
         this.account = findAccountMessage(accountData);
         if (this.account != null) {
            this.messages.add("Account: " + accountData);
            this.accNum = getAccountNumberField(this.account);
         }
         else if (!Strings.isNullOrEmpty(accountData)) {
            this.badAccountWasSpecifiedInFile = true;
            this.messages.add("<b style='color:red'>" + "Account: " + accountData + "</b>");
            this.isValid = false;
         }
      }
      else if (INFO.equalsIgnoreCase(title)) {
         this.info = dataStr;
      }
      else if (TARGET_APPROVED_DESTS.equalsIgnoreCase(title)) {
         this.targetApprovedDestList = dataStr;
      }
      else if (CURRENCY.equalsIgnoreCase(title)) {
         // An unknown currency name is logged in red and leaves currency null, but it does not
         // clear isValid.
         final String currencyData = dataStr;
         this.currency = Currencies.getCurrencyByName(currencyData);
         if (this.currency != null) {
            this.messages.add("Currency: " + this.currency.getName());
         }
         else {
            this.messages.add("<b style='color:red'>" + "Currency: " + currencyData + "</b>");
         }
      }
      else if (PORTFOLIO.equalsIgnoreCase(title)) {

         // A portfolio whose display string is blank is ignored. A non-blank one that fails
         // validation is an error.
         final OEFieldPortfolioId pField = OEUtil.createOEFieldPortfolioId(dataStr);
         if (OEUtil.isPortfolioIdValid(pField)) {
            this.portfolioField = pField;
            this.messages.add("Portfolio: " + pField.getDisplayString() + "");
         }
         else if (!pField.getDisplayString().isEmpty()) {
            this.messages.add("<b style='color:red'>Portfolio Name: " + pField + "</b> is not a valid name.");
            this.isValid = false;
         }
      }
      else if (OPTION_POS.equalsIgnoreCase(title)) {
         // isOption depends on this.symbol, which process fills first: a symbol that ends in ",O"
         // after trimming counts as an option. Any value other than close, ignoring case and
         // including an empty value, gives OPEN.
         this.isOption = this.symbol.trim().endsWith(",O");
         final String optionPos = dataStr;
         this.targetOption = TargetOption.OPEN;
         if (optionPos.equalsIgnoreCase("close")) {
            this.targetOption = TargetOption.CLOSE;
         }
         this.messages.add("Option Pos: " + optionPos);
      }
      else if (EXP_MONTH.equalsIgnoreCase(title)) {
         this.expireMonth = dataStr;
      }
      else if (CALLPUT.equalsIgnoreCase(title)) {
         this.callPut = dataStr;
      }
      else if (STRIKE_PRICE.equalsIgnoreCase(title)) {
         this.strikePrice = dataStr;
      }
      else if (OPTION_TYPE.equalsIgnoreCase(title)) {
         this.optionType = dataStr;
      }
      else if (ROOT.equalsIgnoreCase(title)) {
         this.root = dataStr;
      }
      else if (UNDERLIER_POS.equalsIgnoreCase(title)) {
         this.underlierPos = dataStr;
      }
      else if (TARGET_URGENCY.equalsIgnoreCase(title)) {
         this.targetUrgency = getTargetUrgencyFromString(dataStr);
      }
      else if (TRADE_RATIONALE.equalsIgnoreCase(title)) {
         this.tradeRationale = getTradeRationaleFromString(dataStr);
      }
      else if (USER_STRATEGY.equalsIgnoreCase(title)) {
         this.userStrategy = getTrimmedString(dataStr);
      }
      else if (REASON_CODE.equalsIgnoreCase(title)) {
         this.reasonCode = getTrimmedString(dataStr);
      }
      else if (PORTFOLIO_REFID.equalsIgnoreCase(title)) {
         // These handlers store non-null trimmed strings, so once its column is seen each field is
         // non-null. postProcess relies on this to tell present columns from absent ones.
         this.portfolioRefId = Strings.nullToEmpty(getTrimmedString(dataStr));
      }
      else if (MANAGER.equalsIgnoreCase(title)) {
         this.manager = Strings.nullToEmpty(getTrimmedString(dataStr));
      }
      else if (FUND.equalsIgnoreCase(title)) {
         this.fund = Strings.nullToEmpty(getTrimmedString(dataStr));
      }
      else if (CLRBKR.equalsIgnoreCase(title)) {
         this.clrBkr = Strings.nullToEmpty(getTrimmedString(dataStr));
      }
      else if (SETTLECCY.equalsIgnoreCase(title)) {
         this.settleCcy = Strings.nullToEmpty(getTrimmedString(dataStr));
      }
      else if (SUBACCOUNT.equalsIgnoreCase(title)) {
         this.subAccountName = Strings.nullToEmpty(getTrimmedString(dataStr));
      }
      else if (SUBACCOUNT_DISPLAY.equalsIgnoreCase(title)) {
         this.subAccountDisplay = Strings.nullToEmpty(getTrimmedString(dataStr));
      }
      else if (SETTLETYPE.equalsIgnoreCase(title)) {
         this.settlementType = Strings.nullToEmpty(getTrimmedString(dataStr));
      }

      // Runs after every dispatched cell. The default user ref id therefore appears as soon as any
      // cell is processed, and it comes back if a later user ref id cell is empty.
      finishOnImport();
   }

   /**
    * Fills userRefId from OERefIDsData only while it is empty and a symbol exists, so a non-empty
    * value from the file is never replaced.
    */
   private void finishOnImport() {
      // default the user ref id when none was given
      if (this.userRefId.equals("") && this.symbolData != null) {
         this.userRefId = OERefIDsData.getDefaultID(this.symbolData);
      }
   }

   /**
    * Null-tolerant trim: null is returned unchanged, and any other string comes back trimmed.
    */
   public String getTrimmedString(String str) {
      if (str != null) {
         str = str.trim();
      }
      return str;
   }

   /**
    * Overridable hook; the base behaviour only trims.
    */
   protected String getTradeRationaleFromString(String str) {
      return getTrimmedString(str);
   }

   /**
    * Maps the text to its wire value. When nothing matches, it substitutes the configured default
    * item's wire value and records an orange warning, so an unknown urgency never invalidates the
    * row.
    */
   protected String getTargetUrgencyFromString(String urgencyString) {
      String wireValue = OETargetUrgencyData.getWireValueFromString(urgencyString, false);
      if (wireValue == null) {
         wireValue = OETargetUrgencyData.getDefaultItemWireValue();
         this.messages.add("<b style='color:orange'>" + "Urgency (" + urgencyString + ") not defined. (Default value [" + wireValue + "] will be used)" + "</b>");
         this.hasWarnings = true;
      }
      return wireValue;
   }

   /**
    * Tries the locale date styles SHORT, MEDIUM, LONG and FULL, then two fixed patterns that
    * include a time, and returns the first successful parse or null. Dots become slashes first so
    * dotted input can match the slash patterns. A ParseException is swallowed so the next format
    * is tried. DateFormat.parse(String) may stop before the end of the text, so an earlier
    * date-only format can match a string that carries a time. Null input throws.
    */
   public static Date parseDateString(String dateStr) {
      Date retval = null;
      DateFormat[] dateFormats = {
          DateFormat.getDateInstance(DateFormat.SHORT), DateFormat.getDateInstance(DateFormat.MEDIUM),
          DateFormat.getDateInstance(DateFormat.LONG), DateFormat.getDateInstance(DateFormat.FULL),
          new SimpleDateFormat("hh:mm:ss a M/d/yy"), //$NON-NLS-1$
          new SimpleDateFormat("M/d/yyyy HH:mm"),}; //$NON-NLS-1$
      String str = dateStr.replace('.', '/');
      for (int i = 0; i < dateFormats.length; ++i) {
         try {
            retval = dateFormats[i].parse(str);
            if (retval != null) {
               break;
            }
         }
         catch (ParseException e) {

         }
      }
      return retval;
   }

   public boolean hasWarnings() {
      return this.hasWarnings;
   }

   public boolean isValid() {
      return this.isValid;
   }

   public boolean isOption() {
      return this.isOption;
   }

   /**
    * Returns the live list, not a copy, so callers see later additions and see it emptied by
    * cleanup.
    */
   public List<String> getMessages() {
      return this.messages;
   }

   /**
    * Builds the account number field lazily when an account exists without one. Returns 0 when
    * there is no account or the field could not be built.
    */
   @Override
   public int getAccount() {
      if (this.accNum == null && this.account != null) {
         this.accNum = getAccountNumberField(this.account);
      }

      if (this.accNum != null) {
         return this.accNum.getInteger();
      }

      return 0;
   }

   /**
    * Also true when an account column named an account that could not be resolved, so an
    * unresolved file value still counts as specified.
    */
   public boolean hasAccount() {
      return this.account != null || this.badAccountWasSpecifiedInFile;
   }

   /**
    * A failed lookup replaces any earlier account with null and adds no message, unlike the
    * account column handler, which logs a red error.
    */
   public void setAccountName(String accountName) {
      this.account = findAccountMessage(accountName);

      if (this.account != null) {
         this.messages.add("Account: " + accountName);
         this.accNum = getAccountNumberField(this.account);
      }
   }

   @Override
   public Currency getCurrency() {
      return this.currency;
   }

   @Override
   public String getHedgeSymbol() {
      return this.hedge;
   }

   @Override
   public OEFieldPortfolioId getPortfolioIdField() {
      return this.portfolioField;
   }

   /**
    * Empty when the price column is missing, blank or did not parse to a number.
    */
   @Override
   public Optional<Double> getPrice() {
      return this.price;
   }

   @Override
   public int getShares() {
      return this.quantity;
   }

   @Override
   public int getSide() {
      return this.sideData.getOEMessageId();
   }

   @Override
   public SymbolData getSymbolData() {
      return this.symbolData;
   }

   @Override
   public String getTargetInfo() {
      return this.info;
   }

   @Override
   public String getTargetApprovedDestList() {
      return this.targetApprovedDestList;
   }

   @Override
   public String getExternalNotes() {
      return this.externalNotes;
   }

   @Override
   public TargetOption getTargetOption() {
      return this.targetOption;
   }

   @Override
   public String getUserName() {
      return this.userName;
   }

   @Override
   public String getRefIDText() {
      return this.userRefId;
   }

   @Override
   public String getStrategyRefText() {
      return this.strategyRefId;
   }

   @Override
   public String getUserNameRefText() {
      return this.userNameRefId;
   }

   @Override
   public String getCustomTargetField1() {
      return this.customTargetField1;
   }

   @Override
   public String getCustomTargetField2() {
      return this.customTargetField2;
   }

   @Override
   public String getCustomTargetField3() {
      return this.customTargetField3;
   }

   @Override
   public String getCustomTargetField4() {
      return this.customTargetField4;
   }

   @Override
   public String getCustomTargetField5() {
      return this.customTargetField5;
   }

   @Override
   public String getExpireText() {
      return this.expire;
   }

   @Override
   public Date getExpireDate() {
      return this.expireDate;
   }

   @Override
   public String getExchange() {
      return this.exchange;
   }

   @Override
   public String getTargetDestination() {
      return this.tgtDest;
   }

   @Override
   public String getTargetStrategy() {
      return this.tgtStrategy;
   }

   @Override
   public String getTargetParameters() {
      return this.tgtParameters;
   }

   /**
    * Returns SUBMITTED when the resolved account requires target compliance, otherwise "". An
    * exception from that check is logged and yields "".
    */
   @Override
   public String getRBCTargetState() {
      String targetState = "";
      if (this.account != null) {
         try {
            if (this.account.isTargetComplianceRequired()) {
               targetState = "SUBMITTED";
            }
         }
         catch (Exception e) {
            StringOut.printException(e);
         }
      }
      return targetState;
   }

   @Override
   public String getTPPComplianceUuid() {
      return null;
   }

   @Override
   public String getTPPComplianceParams() {
      return null;
   }

   /**
    * Run after process. A missing account is a hard error; otherwise the account number field is
    * built if absent. checkCurrency runs again but adds nothing when a currency message is already
    * present.
    */
   public void finalizeOEMessage() {
      if (this.account == null) {
         this.messages.add("<b style='color:red'>" + "Account is required - unable to load or determine account" + "</b>");
         this.isValid = false;
      }
      else if (this.accNum == null) {
         this.accNum = getAccountNumberField(this.account);
      }
      checkCurrency();
   }

   /**
    * Skipped without symbol data. A currency counts as already set when any message contains the
    * CURRENCY title text. Otherwise the currency attribute's string form is looked up by name,
    * falling back to the usd_key currency when the attribute or its value is null. An unknown
    * attribute name leaves currency null and logs nothing.
    */
   private void checkCurrency() {
      if (this.symbolData != null) {
         boolean currencySet = false;
         for (String message : this.messages) {
            if (message.contains(CURRENCY)) {
               currencySet = true;
               break;
            }
         }
         if (!currencySet) {
            // 258: currency attribute
            SymbolAttributeData attribute = this.symbolData.getAttribute(258);
            if (attribute != null && attribute.getValue() != null) {

               String currencyName = attribute.toString();
               this.currency = Currencies.getCurrencyByName(currencyName);

               if (this.currency != null) {
                  this.messages.add("Currency: " + this.currency.getName());
               }
            }
            else {
               // set to USD
               this.currency = Currencies.getCurrencyByID("usd_key");
               if (this.currency != null) {
                  this.messages.add("Currency: " + this.currency.getName());
               }
            }
         }
      }
   }

   /**
    * Reads oe.default.target.tif from the symbol's order default set. DAY gives start-of-tomorrow
    * in the system zone. GTD is rejected because no date comes with it. Any other value is copied
    * as the expire text with a null date. Without a symbol, defaults or a default set, expire and
    * expireDate are left untouched.
    */
   private void setExpireDefault() {
      if (symbolData == null) {
         return;
      }
      
      String errMsg = null;
      OrderEntryDefaults oeDefaults = OESettingsData.getDefaults();
      if (oeDefaults != null) {
         OrderDefaultSet defaultSet = oeDefaults.getOrderDefaultSet(this.symbolData);
         if (defaultSet != null) {
            String expiresDefault = defaultSet.getProperty("oe.default.target.tif");
            if ("DAY".equalsIgnoreCase(expiresDefault)) {
               LocalDateTime tomorrow = LocalDate.now().plusDays(1).atStartOfDay();
               try {
                  this.expireDate = Date.from(tomorrow.atZone(ZoneId.systemDefault()).toInstant());
                  this.expire = "DAY";
               }
               catch (Exception e) {
                  StringOut.printException(e);
               }
            }
            else if ("GTD".equalsIgnoreCase(expiresDefault)) {
               this.expireDate = null;
               this.expire = expiresDefault;
               errMsg = "GTD default value is not supported: use a specific date rather than 'GTD'";
            }
            else {
               this.expireDate = null;
               this.expire = expiresDefault;
            }
         }
      }

      if (!Strings.isNullOrEmpty(errMsg)) {
         this.messages.add("<b style='color:red'>" + "Expire Error: " + errMsg + "</b>");
         this.isValid = false;
      }
   }

   /**
    * Clears only the message log; the validity and warning flags and all parsed values are kept.
    */
   void cleanup() {
      this.messages.clear();
   }

   /**
    * True when inDate is at or after the time held by a freshly created NCalendar; an equal
    * instant counts as valid.
    */
   private boolean isValidDate(Date inDate) {
      Calendar todayCal = new NCalendar();
      Calendar inCal = new NCalendar();
      inCal.setTime(inDate);
      if (!inCal.before(todayCal)) {
         return true;
      }
      return false;
   }

   // feature 97 allows GTC/GTD target expiry
   public static boolean isTargetExpireGtcGtdEnabled() {
      // Queried from the master user on every call rather than cached, so each expire cell sees
      // the current setting.
      final boolean retval = UserData.getMasterUser().isFeatureEnabled(97);
      return retval;
   }

   /**
    * Re-reads the option data attribute on every call when a symbol exists and caches it in
    * optionData. If the attribute is missing, the previously cached value, initially null, is
    * returned.
    */
   @Override
   public OptionData getOptionData() {
      if (this.symbolData != null) {
         // 3868: option data attribute
         final OptionDataAD optionDataAD = (OptionDataAD) this.symbolData.getAttribute(3868);
         if (optionDataAD != null) {
            this.optionData = (OptionData) optionDataAD.getValue();
         }
      }

      return this.optionData;
   }

   /**
    * Option data from the symbol wins and yields the call or put label. Only without option data
    * does the file's call/put column text come back, which may be "".
    */
   @Override
   public String getCallPut() {
      String callPut = null;

      if (this.optionData == null) {
         this.optionData = getOptionData();
      }

      if (this.optionData != null) {
         if (this.optionData.isCall()) {
            callPut = OptionsStrings.CALL_LABEL;
         }
         else {
            callPut = OptionsStrings.PUT_LABEL;
         }
      }
      else {
         callPut = this.callPut;
      }

      return callPut;
   }

   @Override
   public int getSecurityType() {
      return OEUtil.getSecurityType(this.symbolData);
   }

   @Override
   public String getShortLocate() {
      return shortLocate;
   }
   
   /**
    * Broker instructions from the file are routed into getExternalNotes; this getter returns null.
    */
   @Override
   public String getBrokerInstructions() {
      return null;
   }

   @Override
   public String getOptionExpire() {
      return this.expireMonth;
   }

   /**
    * Uses the symbol's strike only when its option data reports itself complete. Otherwise it
    * falls back to the strike price column text.
    */
   @Override
   public String getStrikePrice() {
      String strikePrice = null;
      final OptionData op = getOptionData();
      if (op != null) {
         if (op.isOptionDataComplete()) {
            strikePrice = op.getStrikePriceString();
         }
      }

      if (strikePrice == null) {
         strikePrice = this.strikePrice;
      }
      return strikePrice;
   }

   /**
    * Prefers the underlier symbol from the option data and falls back to the root column when
    * there is no option data or no underlier.
    */
   @Override
   public String getUnderlier() {
      String underlier = null;
      final OptionData op = getOptionData();
      if (op != null) {
         final SymbolData symData = op.getUnderlierSymbolData();
         if (symData != null) {
            underlier = symData.getRentazoSymbol();
         }
      }

      if (underlier == null)
         underlier = this.root;

      return underlier;
   }

   /**
    * Starts from a field built with true. Only a value equal, ignoring case, to the cover string
    * switches it to false; null, empty or any other text keeps the initial field.
    */
   @Override
   public OEFieldCoverOrUnCover getUnderlierPos() {
      OEFieldCoverOrUnCover underlierPosField = new OEFieldCoverOrUnCover(395, true);

      if (this.underlierPos == null || this.underlierPos.isEmpty()) {
         // nothing to set, return the default field
         return underlierPosField;
      }
      
      if (underlierPos.equalsIgnoreCase(OrderEntryFieldStrings.BOOLEAN_COVER_STRING)) {
         underlierPosField = new OEFieldCoverOrUnCover(395, false);
      }
      
      return underlierPosField;
   }

   /**
    * Tries the display name, then the name, then a numeric account number. Example: "1234",
    * matched by neither name, is looked up as number 1234, while "ABC" throws a
    * NumberFormatException that is swallowed, so null comes back. A missing account collection
    * also yields null.
    */
   private static OEMessageAccount findAccountMessage(String accountData) {
      OEMessageAccount account = null;

      final OEAccountCollection collection = OEServerConnection.getAccountCollection();
      if (collection != null) {
         account = collection.getAccountByDisplayName(accountData);
         if (account == null) {
            // account not found via display name - look via naming
            account = collection.getAccountByName(accountData);
         }
         if (account == null) {
            try {
               // account not found via naming - look via number
               account = collection.getAccount(Integer.parseInt(accountData));
            }
            catch (NumberFormatException e) {
               // account not found via number
            }
         }
      }
      return account;
   }

   /**
    * Wraps the account number in an OEFieldLong. An exception while reading it is logged and
    * yields null, which getAccount then reports as 0.
    */
   private static OEFieldLong getAccountNumberField(OEMessageAccount account) {
      OEFieldLong accountField = null;
      if (account != null) {
         try {
            accountField = new OEFieldLong(60, account.getAccountNumber());
         }
         catch (Exception e) {
            StringOut.printException(e);
         }
      }
      return accountField;
   }

   /**
    * The aggregate counts below are fixed at 0 for an imported row, and getAssgnUser returns null;
    * nothing in this class computes them.
    */
   @Override
   public int getNumTargets() {
      return 0;
   }

   @Override
   public int getNumBuys() {
      return 0;
   }

   @Override
   public int getNumSells() {
      return 0;
   }

   @Override
   public int getTgtLvsQty() {
      return 0;
   }

   @Override
   public int getNetQty() {
      return 0;
   }

   @Override
   public int getCompQty() {
      return 0;
   }

   @Override
   public String getAssgnUser() {
      return null;
   }

   @Override
   public String getTargetUrgencyWireValue() {
      return this.targetUrgency;
   }

   @Override
   public String getTradeRationale() {
      return this.tradeRationale;
   }

   @Override
   public String getUserStrategy() {
      return this.userStrategy;
   }

   @Override
   public String getReasonCode() {
      return this.reasonCode;
   }

   @Override
   public String getPortfolioRef() {
      return this.portfolioRefId;
   }

   @Override
   public String getManager() {
      return this.manager;
   }

   @Override
   public String getFund() {
      return this.fund;
   }

   @Override
   public String getClearingBroker() {
      return this.clrBkr;
   }

   /**
    * Upper-cases the stored value in place, so the field itself changes on the first call; null
    * stays null.
    */
   @Override
   public String getSettleCcy() {
      if (this.settleCcy != null)
      {
         this.settleCcy = this.settleCcy.toUpperCase();
      }
      
      return this.settleCcy;
   }

   /**
    * Returns null for an absent, empty or unrecognised settlement type. valueOf is reached only
    * after SettlementType.isValid accepts the string.
    */
   @Override
   public SettlementType getSettlementType() {
      SettlementType retval = null;
      if (SettlementType.isValid(this.settlementType)) {
         retval = SettlementType.valueOf(this.settlementType);
      }
      return retval;
   }

   /**
    * Builds a new SubAccount on every call from the name and display fields, with the remaining
    * four arguments null. Both fields are null when their columns are absent.
    */
   @Override
   public SubAccount getSubAccount() {
      this.subAccount = new SubAccount(this.subAccountName, this.subAccountDisplay, null, null, null, null);
      return this.subAccount;
   }

   @Override
   public String getSubAccountDisplay() {
      return this.subAccountDisplay;
   }
}
