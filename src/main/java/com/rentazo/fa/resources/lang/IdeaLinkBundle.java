/*
 * Builds the application's table of display text. A block of static fields is set up when the
 * class loads: brand values read through a ResourceHandler, and the currency and percent signs of
 * the default locale. loadObjects then passes a long run of key/value pairs, one per call, to the
 * inherited loadObject. Values that mention money, percentages or the program name are built from
 * CURRENCY_SYMBOL, PERCENT_CHAR and PROGRAM_NAME, which class initialization sets before any
 * instance method can run. The table object is held in a single static field, which every instance
 * reads and replaces through getObjectTable and setObjectTable.
 */
package com.rentazo.fa.resources.lang;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ClassResourceBundle;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.Util;

import java.text.DecimalFormatSymbols;
import java.util.Hashtable;

/**
 * Only silences a static-analysis warning that carries this name. It changes nothing at run time.
 */
@SuppressWarnings("OverlyComplexClass")
public class IdeaLinkBundle extends ClassResourceBundle {
    /**
     * Read once, during class initialization, from DecimalFormatSymbols for the default formatting
     * locale; for a US English locale this gives "$". If the default locale changes after the
     * class has loaded, neither this field nor any table text built from it in loadObjects follows
     * the change.
     */
    public final static String CURRENCY_SYMBOL = DecimalFormatSymbols.getInstance().getCurrencySymbol();
    /**
     * Percent sign of the same default locale, also fixed at class load; for most locales it is
     * '%'. Many values in loadObjects splice this char in, so their text reflects the locale only
     * as it was at initialization, while a few others write a literal '%' and never vary.
     */
    public final static char PERCENT_CHAR = DecimalFormatSymbols.getInstance().getPercent();
    /**
     * The PERCENT_CHAR value as a String, for callers that need a String rather than a char;
     * loadObjects itself uses the char.
     */
    public final static String PERCENT_STRING = Character.toString(PERCENT_CHAR);

    /**
     * Image subfolder name returned by Util.getImageResourceFolder when the class loads.
     * IMAGE_DIRECTORY appends it directly to "images/".
     */
    public final static String folder = Util.getImageResourceFolder();
    /**
     * Plain concatenation with no separator added after folder, so any slash that must follow the
     * subfolder has to come from folder itself. For example, a folder of "x/" gives "images/x/".
     * loadObjects then appends "strategies/" to this value when it builds the FX logo path.
     */
    public final static String IMAGE_DIRECTORY = "images/" + folder;
    /**
     * Brand resource handler, looked up once by base name and the shared location identifier.
     * Static initializers run in textual order, and the brand fields below refer to this one by
     * simple name. If this declaration moved below them, those references would be rejected as
     * illegal forward references.
     */
    private final static ResourceHandler theBrandBundle =
            ResourceManager.getResourceHandler("com.rentazo.fa.resources.Brand", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    /**
     * Fetched from the brand handler a single time, at class initialization. loadObjects copies
     * this value into the table under homePageURL rather than repeating a literal.
     */
    public final static String HOMEPAGE_URL = theBrandBundle.getString("HomePageURL");
    /**
     * Holds the same text as the literal that loadObjects stores under privacyPolicyURL. The two
     * are separate literals, so an edit to one is not seen by the other.
     */
    public final static String PRIVACY_POLICY_URL = "https://support.vendor.example/privacypolicy.html";
    /**
     * Same relationship as the privacy link: the literal stored under towPageURL is an independent
     * copy of this text.
     */
    public final static String TOWPAGE_URL = "http://www.vendor.example/TOW2.html";
    /**
     * Read from the brand handler under ProgramName. loadObjects bakes this value into RD_Msg1, so
     * that table entry carries the brand's program name fixed at the moment the text is built.
     */
    public final static String PROGRAM_NAME = theBrandBundle.getString("ProgramName");
    /**
     * DDE_SERVER_NAME and RTD_SERVER_NAME both come from the brand handler, and loadObjects copies
     * each into the table under a key spelled like the brand key.
     */
    public final static String DDE_SERVER_NAME = theBrandBundle.getString("DDEServerName");
    public final static String RTD_SERVER_NAME = theBrandBundle.getString("RTDServerName");
    /**
     * Read from the brand handler under buildDate. loadObjects does not put this value into the
     * table, so it is reachable only through the constant.
     */
    public final static String BUILD_DATE = theBrandBundle.getString("buildDate");

    /**
     * This constant and the ones that follow it down to HOTKEY_COL_HDR are plain English literals
     * with no locale input. Some share their text with table values; for instance SYMBOL_STRING
     * and Symbol_Str both read "Symbol". They are independent copies, so changing one does not
     * change the other.
     */
    public final static String DELETE_STRING = "Delete";

    public final static String LOG_STRING = "Log";
    public final static String SYMBOL_STRING = "Symbol";
    public final static String EXCHANGE_STRING = "Exchange";
    public final static String TIME_STRING = "Time";
    public final static String PRICE_STRING = "Price";
    public final static String SIZE_STRING = "Size";
    public final static String BID_STRING = "Bid";
    public final static String ASK_STRING = "Ask";
    public final static String QUANTITY_STRING = "Quantity";
    public final static String LAST_STRING = "Last";
    public final static String LAST_PLUS_STRING = "Last+";
    public final static String HIGH = "High";
    public final static String LOW = "Low";
    public final static String HOTKEY_COL_HDR = "Hotkey";

    private final static String GENERAL_STRING = "General";
    private final static String FONT_STRING = "Font";
    /**
     * Single table shared by every instance: the field is static, starts as null, and stays null
     * until setObjectTable is first called. Protected access also lets subclasses read or assign
     * it directly, bypassing the accessors.
     */
    protected static Hashtable<String, Object> objectTable = null;

    /**
     * Returns the shared static table rather than one held per instance. Every IdeaLinkBundle
     * therefore sees the same object, and all of them see null before the first setObjectTable
     * call.
     */
    @Override
    public Hashtable<String, Object> getObjectTable() {
        return objectTable;
    }

    /**
     * Replaces the table for all instances at once, because the target is static. When several
     * calls occur, the table from the last call is the one every instance sees afterwards.
     */
    @Override
    public void setObjectTable(Hashtable<String, Object> objectTable) {
        // The class-name qualifier is what separates the static field from the parameter of the
        // same name. Written as a bare objectTable = objectTable, the line would assign the
        // parameter to itself and leave the field untouched.
        IdeaLinkBundle.objectTable = objectTable;
    }

    /**
     * Makes one inherited loadObject call per entry, in source order, grouped under comments that
     * name the screen or component using the text. Keys are plain strings, and some contain dots,
     * spaces or punctuation. Several values are assembled at call time from CURRENCY_SYMBOL,
     * PERCENT_CHAR or PROGRAM_NAME, all of which class initialization has already set. Other
     * values are placeholder patterns, HTML fragments, or sentence pieces meant to be joined with
     * other text.
     */
    @Override
    public void loadObjects()
    {
        // The first entries reuse values computed at class load instead of literals: homePageURL
        // takes HOMEPAGE_URL from the brand handler, while the two links after it are written out
        // in full.
        loadObject("homePageURL", HOMEPAGE_URL);
        loadObject("privacyPolicyURL", "https://support.vendor.example/privacypolicy.html");
        loadObject("towPageURL", "http://www.vendor.example/TOW2.html");
        loadObject("homePagePath", "");

        // Both server names pass through the static fields from the brand handler. A change in the
        // brand resource therefore alters these two values without any edit to this method.
        loadObject("DDEServerName", DDE_SERVER_NAME);
        loadObject("RTDServerName", RTD_SERVER_NAME);

        // General strings used throughout the application
        loadObject("Loading_Msg", "Loading...");
        loadObject("OK_Str", "OK");
        // Next_Str and Back_Str carry their arrow characters inside the stored text ("Next>" and
        // "<Back"), so the arrows are part of the value itself.
        loadObject("Next_Str", "Next>");
        loadObject("Back_Str", "<Back");
        loadObject("Apply_Str", "Apply");
        loadObject("Finish_Str", "Finish");
        loadObject("Cancel_Str", "Cancel");
        loadObject("Change_Str", "Change");
        loadObject("Close_Str", "Close");
        loadObject("Insert_Str", "Insert");
        // Menu texts such as Options_mi and Print_mi end in three ASCII periods, not a single
        // ellipsis character. Keep the same form when adding similar entries so the menus look
        // alike.
        loadObject("Options_mi", "Preferences...");
        loadObject("Print_mi", "Print...");
        loadObject("HelpMenu", "Help");
        loadObject("Yes_Str", "Yes");
        loadObject("No_Str", "No");
        loadObject("Send_Str", "Send");
        loadObject("Preferences_Str", "Preferences");
        loadObject("Search_Str", "Search");
        loadObject("Clear_Str", "Clear");
        loadObject("ClearLog_mi", "Clear Log");
        loadObject("Symbol_Str", "Symbol");
        loadObject("Multiple_Str", "Multiple");
        loadObject("Wave_Str", "Wave");
        loadObject("HideField_Str", "Remove Field");
        loadObject("ChooseColor_Str", "Choose Color");
        loadObject("Copy_Str", "Copy");
        loadObject("Replace_Str", "Replace");
        // Symbol_lbl holds the short form "Sym:" with a trailing colon, while Symbol_Str holds the
        // full word without one. The two keys are not interchangeable.
        loadObject("Symbol_lbl", "Sym:");
        loadObject("Exchange_lbl", "Exchange:");
        loadObject("Error_Str", "Error");
        loadObject("Stock_Str", "Stock");
        loadObject("Index_Str", "Index");
        loadObject("Future_Str", "Future");
        loadObject("SaveToField", "Save to File");
        loadObject("General_Str", "General");
        loadObject("Font_Str", "Font");

        // MaxGroupListDialog
        loadObject("MGLD_Title", "Symbol List");
        loadObject("MGLD_Browse", "Browse...");
        loadObject("MGLD_TitledPrompt", "Include Symbols from this File");
        loadObject("MGLD_AccountTitle", "Include Symbols from these Accounts");
        loadObject("MGLD_CustomerFields", "Include Symbols from this Customer Field");
        loadObject("MGLD_NamePrompt", "Symbol List Name:");
        loadObject("MGLD_ReloadPrompt", "Reload every:");
        loadObject("MGLD_Minute", "minute(s).");
        loadObject("MGLD_AvailableAccounts", "Available Accounts:");
        loadObject("MGLD_SelectedAccounts", "Selected Accounts:");
        // MGLD_Add and MGLD_Remove store only the arrow glyphs ">>" and "<<", with no words, as
        // the labels for moving accounts between the available and selected lists.
        loadObject("MGLD_Add", ">>");
        loadObject("MGLD_Remove", "<<");
        // Starts with a newline followed by a space, so when this text is shown as multi-line text
        // the message begins on its second line.
        loadObject("MGLD_LoginRequired", "\n Log in to enable accounts");
        loadObject("MGLD_SymbolSetsToInclude", "Symbol Sets to Include:");
        loadObject("MGLD_Include", "Include");
        loadObject("MGLD_SymbolSet", "Symbol Set");
        loadObject("MGLD_PendingOrders", "All Pending Orders");
        loadObject("MGLD_OpenTargets", "All Open Targets");
        loadObject("MGLD_PendingTargets", "All Pending Targets");
        loadObject("MGLD_AllTargets", "All Targets");
        loadObject("MGLD_OpenPositions", "Open Positions");
        loadObject("MGLD_ClosedPositions", "Closed Positions");
        loadObject("MGLD_TradedToday", "Traded Today");
        loadObject("MGLD_MyPendingOrders", "My Pending Orders");
        loadObject("MGLD_MyOpenTargets", "My Open Targets");
        loadObject("MGLD_MyPendingTargets", "My Pending Targets");
        loadObject("MGLD_MyTargets", "My Targets");

        // Actions
        loadObject("QuoteAction_FilterName", "Filter");
        // The sample spread is built as CURRENCY_SYMBOL + " 0.05 spread". With a "$" locale this
        // reads "$ 0.05 spread", with a space between sign and amount. The summary also contains
        // "\n\n", which splits it into two paragraphs.
        loadObject("QuoteAction_FilterSummary", "A quote filter saves the trader time by displaying only the symbols in their group meeting user defined criteria. You can create a filter that will display all the securities in your group that are trading two times their average twenty-day volume, trading above yesterday's high, and currently have a " + CURRENCY_SYMBOL + " 0.05 spread.\n\nOn creation of the filter you will set the frequency that the filter will execute as well as the exact criteria you define.");
        loadObject("NeoAction_MultiOrderName", "Multi Order");
        // NeoAction_MultiOrderSummary and NeoAction_ScaledOrderSummary below hold the same text,
        // currency splice included. An edit meant for both must be made in both places.
        loadObject("NeoAction_MultiOrderSummary", "This Action allows you to send up to 10 different orders with a single click. You will first name the Action. Next, you will be prompted to select the number of orders. Next, you will cycle through two screens to define each individual order. Finally, you will set the totals and confirmation options.\n\nExample: You may configure the Action to send two different orders. One order could be a Limit order for 75 percent of your total quantity, " + CURRENCY_SYMBOL + " 0.10 away from the market. The second order might be a Market order for the remaining 25 percent of the total size.");
        loadObject("NeoAction_SingleOrderName", "Single Order");
        loadObject("NeoAction_TM_SingleOrderName", "Portfolio Order");
        // The single-order summary here and NeoAction_CustomSingleOrderSummary further down also
        // share identical text, including the CURRENCY_SYMBOL example of a 0.10 offset.
        loadObject("NeoAction_SingleOrderSummary", "This Action allows you to send an order with a single click. You will first be prompted to name the Action. During the setup of the Action, two screens are used to define the order and confirmation options.\n\nExample: You may configure the Action to send a Limit order for 50,000 shares, " + CURRENCY_SYMBOL + " 0.10 away from the market.");
        loadObject("NeoAction_BrokerOrderName", "Broker Order");
        // This summary describes a Limit-or-Market broker window. The custom broker summary below
        // reuses most of its sentences, but the wording differs, so the two keys are not copies.
        loadObject("NeoAction_BrokerOrderSummary", "This Action allows you to configure a confirmation window that can send a Limit or Market order. During the setup you will be allowed to choose the destinations you would like to exclude from the Destination menu, as well as the default Limit Price and quantity. The Broker Action is designed to maximize your screen display by using one generic button that you may configure dynamically to send either a Limit or Market order.");
        loadObject("NeoAction_ScaledOrderName", "Bundled Order");
        loadObject("NeoAction_ScaledOrderSummary", "This Action allows you to send up to 10 different orders with a single click. You will first name the Action. Next, you will be prompted to select the number of orders. Next, you will cycle through two screens to define each individual order. Finally, you will set the totals and confirmation options.\n\nExample: You may configure the Action to send two different orders. One order could be a Limit order for 75 percent of your total quantity, " + CURRENCY_SYMBOL + " 0.10 away from the market. The second order might be a Market order for the remaining 25 percent of the total size.");
        loadObject("NeoAction_CustomBrokerOrderName", "Custom Broker Order");
        loadObject("NeoAction_CustomBrokerOrderSummary", "This Action allows you to configure a confirmation window that can send a customized Broker order. During the setup you will be allowed to choose the destinations you would like to exclude from the Destination menu, as well as the default Limit Price and quantity. You may also configure which fields are allowed on the confirmation window. The Broker Action is designed to maximize your screen display by using one generic button that you may configure dynamically to send a broker order.");
        loadObject("NeoAction_CustomSingleOrderName", "Custom Single Order");
        loadObject("NeoAction_CustomSingleOrderSummary", "This Action allows you to configure a confirmation window that can send a customized order with a single click. You will first be prompted to name the Action. During the setup of the Action, two screens are used to define the order and confirmation options.\n\nExample: You may configure the Action to send a Limit order for 50,000 shares, " + CURRENCY_SYMBOL + " 0.10 away from the market.");
        loadObject("NeoAction_PairsOrderName", "Pairs Order");
        loadObject("NeoAction_PairsOrderSummary", "This Action allows you to configure a confirmation window that can send a Pairs order. During the setup you will be allowed to set the default direction, size, account and account type.");
        loadObject("NeoAction_PopupTicketName", "Popup Ticket Action");
        loadObject("NeoAction_PopupTicketSummary", "This Action allows you to configure a popup custom ticket window. During the setup you will be allowed to select the custom ticket to use and to configure the ticket defaults.");
        loadObject("AccountAction_QueryName", "Search");
        loadObject("AccountAction_QuerySummary", "An account search allows the trader to set up searches so that trades can be easily displayed and found.");

        // Order Ticket
        loadObject("NeoAction_OrderTicketName", "Order Ticket");
        loadObject("NeoAction_OrderTicketSummary", "Order Ticket - inprogress.");

        // Integration
        loadObject("IntegrationAction_UpdateTicket", "update-order");

        // allocation
        loadObject("AllocationAction_Summary", "This allows the trader to predefine common allocation schemes.");

        // trade manager
        loadObject("TradeManagerAction_Name", "Trade Manager");
        loadObject("TradeManagerAction_Summary", "Allows the trader to quickly set order Size, Price and/or Route.");
        loadObject("SupervisorAction_Name", "Trade Supervisor");
        loadObject("OrderChangeTicketQueryAction_OrderTicket_Name", "Order Ticket");
        loadObject("OrderChangeTicketQueryAction_ChangeTicket_Name", "Change Ticket");
        loadObject("OrderChangeTicketQueryAction_OrderTicket_Summary", "This Action allows you to configure Order Ticket actions that update values/attributes within the OETicket/OEMontage windows.");
        loadObject("OrderChangeTicketQueryAction_ChangeTicket_Summary", "This Action allows you to configure Change Ticket actions that update values/attributes within the OETicket/OEMontage windows.");

        // Modify Order Change Confirm
        loadObject("MOCC_PriceAction", "Adjust the price by " + CURRENCY_SYMBOL);
        loadObject("MOCC_PriceNote", "Note: Modifying the series will change each order by " + CURRENCY_SYMBOL);
        loadObject("MOCC_SizeAction", "Adjust the quantity by ");
        // Contains the placeholder {0}, filled when the text is run through MessageFormat.
        // MOCC_SizeAction just above has no placeholder and ends in a trailing space instead.
        loadObject("MOCC_SizeNote", "Note: Modifying the series will only change the initiating order by {0}. Adjusting the size across all orders according to the orginal percentages is not currently supported.");
        loadObject("MOCC_CancelAction", "Cancel the Order");
        loadObject("MOCC_CancelNote", "Note: Modifying the series will cancel all the orders in this series.");
        loadObject("MOCC_ConfirmTitle", "Confirm Order");
        // Stores a period followed by one space, which reads as the delimiter for numbered items.
        loadObject("MOCC_NumDelim", ". ");
        loadObject("MOCC_StartTitle", "You have selected to:");
        loadObject("MOCC_MainQuestion", "This order is a part of a series of orders.  Would you like to change only this order or apply this change to the entire series?");
        loadObject("MOCC_ButtonSeries", "Modify the Series");
        loadObject("MOCC_ButtonOrder", "Modify Only This Order");
        loadObject("MOCC_ButtonNothing", "Do Nothing");


        // Action Button Definition Dialog

        loadObject("ABDD_Title", "Define Button");
        // The embedded "\n" splits this message into two lines. The single-quoted menu name inside
        // it is plain text here, because the string has no placeholder syntax around it.
        loadObject("ABLP_ActionNotFoundError", "The action associated with this button has been deleted.  \nPlease right-click, select 'Edit Button...' and select another action.");

        // Action Configuration Panel
        loadObject("ACP_NameLabel", "Name:");
        loadObject("ACP_SelectActionPrompt", "Select an Action:");
        loadObject("ACP_SelectAccountPrompt", "Select an Account:");
        loadObject("ACP_ComponentPrompt", "Select a Component:");
        // Two-line message: the "\n" separates the statement that the actions cannot be created or
        // edited from its reason.
        loadObject("ACD_BadOrderLibraries", "Single and Multi-Order Actions cannot be created/edited.\nThere are currently no Order Libraries configured for the available destinations.");
        // Uses two spaces after the first sentence, like several other messages in this table. The
        // spacing is stored exactly as written.
        loadObject("MOCA_NoSymbol", "This action cannot be completed.  Please enter a symbol and ensure that the focused window accepts single symbols only.");

        // Component Names
        loadObject("Component_OrderEntry", "Order Entry");
        loadObject("Component_Quote", "Quote");
        loadObject("Component_Other", "Other");
        loadObject("Component_AccountAction", "Account");
        loadObject("Component_AllocationBunchingAction", "Allocations");
        loadObject("Component_RoutingAction", "Strategy");
        loadObject("Component_Slicing", "Slicing");
        loadObject("Component_TradeManager", "Trade Manager");
        loadObject("Component_OrderChangeAction", "Order/Change Tickets");
        loadObject("Component_Supervisor", "Trade Supervisor");

        // Order verieties
        loadObject("PluginVariety_AccountQuery", "Search");
        loadObject("PluginVariety_OrderCustomBroker", "CustomBroker");
        loadObject("PluginVariety_OrderBroker", "Broker");
        loadObject("PluginVariety_OrderCustomSingle", "CustomSingle");
        loadObject("PluginVariety_OrderSingle", "Single");
        loadObject("PluginVariety_OrderMulti", "Multi");
        loadObject("PluginVariety_OrderScaled", "Bundled");
        loadObject("PluginVariety_Ticket", "Ticket");
        loadObject("PluginVariety_OrderPairs", "Pairs");
        loadObject("PluginVariety_OrderPortfolio", "Portfolio");
        loadObject("PluginVariety_QuoteFilter", "Filter");
        loadObject("PluginVariety_SlicingLiquidity", "Liquidity");
        loadObject("PluginVariety_SlicingScheduled", "Scheduled");
        loadObject("PluginVariety_OrderTicket", "OrderTicket");
        loadObject("PluginVariety_ChangeTicket", "ChangeTicket");
        loadObject("PluginVariety_PopupTicket", "Popup Ticket Action");
        // Pop-up Integrated Execution
        loadObject("PIE_MarketLabel", "MKT");

        // STS_ keys cover the ticker tape preferences: titles, labels for the direction and speed
        // choices, and field selection captions.
        loadObject("STS_TYPE_TITLE", "Ticker Type");
        loadObject("STS_DIRECTION_TITLE", "Ticker Direction");
        loadObject("STS_STYLE_TITLE", "Ticker Style");
        loadObject("STS_PERFORMANCE_TITLE", "Visual Quality");
        loadObject("STS_PERFORMANCE_LESS", "Less");
        loadObject("STS_PERFORMANCE_MORE", "More");
        loadObject("STS_PERFORMANCE_LABEL", "Performance");
        loadObject("STS_PRICE_LABEL", "Price");
        loadObject("STS_NEWS_LABEL", "News");
        loadObject("STS_LTOR_LABEL", "Left to Right");
        loadObject("STS_RTOL_LABEL", "Right to Left");
        loadObject("STS_VERTICAL_LABEL", "Vertical");
        loadObject("STS_CYCLE_LABEL", "Cycle Symbols:");
        loadObject("STS_FILTER_LABEL", "Filter Trades");
        loadObject("STS_GREATER_LABEL", "Show Trades with Sizes Greater Than or Equal to");
        loadObject("STS_HIGH_LABEL", "Show Symbols at Day High");
        loadObject("STS_LOW_LABEL", "Show Symbols at Day Low");
        loadObject("STS_SLOWER_LABEL", "Slower");
        loadObject("STS_FASTER_LABEL", "Faster");
        loadObject("STS_MULTIPLY_LABEL", "\u00d7 100");
        loadObject("STS_FIELDS_NOTE", "Note: Blank cells will not be displayed");
        loadObject("STS_SELECTED_FIELDS", "Selected Fields");
        loadObject("STS_FIELD_LIST", "Available Fields");
        loadObject("STS_PREVIEW", "Preview:");
        loadObject("STS_ADVANCED", "Display Settings");
        loadObject("STS_FieldTitle", "Ticker Field Settings");
        loadObject("STS_PrefTitle", "Ticker Tape Preferences");
        loadObject("STS_WindowName", "Ticker Tape");

        // Action Rename Dialog
        loadObject("ARD_PluginName", " Name:");
        loadObject("ARD_RenameTitle", "Rename ");
        loadObject("ARD_NameConflictPrompt", "This action name already exists.  Please choose another name.");

        // plugin extra strings
        loadObject("OrderSlicingStrategy_Liquidity", "Liquidity");
        // The slice example is built as "10 " + PERCENT_CHAR + " of the total", which gives "10 %
        // of the total", with a space before the sign. The "\n\n" splits the text into two
        // paragraphs.
        loadObject("OrderSlicingStrategy_LiquiditySummary", "This Order Slicing Strategy allows you to send an order using a liquidity-based slicing scheme via the Strategy Server. You will first be prompted to name the Order Slicing Strategy. During the setup of the Strategy, you will define the mininum & maximum shares, and the maximum delay for new orders. A minimum & maximum price can also be defined.\n\nExample: You may configure the Strategy to send order slices every 45 seconds, with each slice consisting of 10 " + PERCENT_CHAR + " of the total order size.");
        loadObject("OrderSlicingStrategy_Scheduled", "Scheduled");
        loadObject("OrderSlicingStrategy_ScheduledSummary", "This Order Slicing Strategy allows you to send an order at a given time via the Strategy Server. You will first be prompted to name the Order Slicing Strategy. ");
        loadObject("SOSSCP_TimeLabel", "Start Order At:");
        loadObject("SOSSCD_Title", "Scheduled Order Slicing Strategy");
        loadObject("OSCP_SelectTypePrompt", "Select an Order Slicing Type:");
        loadObject("BCOP_PriceLabel", "Price");
        loadObject("BAP_PriceOffset", "Offset:");
        loadObject("LOSSP_OrLabel", "or");
        // Writes a literal "%" instead of PERCENT_CHAR. This label stays "%" whatever locale was
        // in effect when the class loaded.
        loadObject("LOSSP_PercentLabel", "%");
        loadObject("LOSSP_SharesLabel", "Shares");
        loadObject("LOSSP_MinimumSharesLabel", "Minimum Shares");
        loadObject("LOSSP_MaximumSharesLabel", "Maximum Shares");
        loadObject("LOSSP_MinimumPriceLabel", "Minimum Price");
        loadObject("LOSSP_MaximumPriceLabel", "Maximum Price");
        loadObject("LOSSP_LowerPhrase", "(whichever is lower)");
        loadObject("LOSSP_MaxDelayPhrase", "Maximum delay between slices");
        loadObject("LOSSP_SecondsPeriod", "seconds");
        loadObject("LOSSP_Feedback", "Feedback");
        loadObject("LOSSP_FeedbackColor", "Feedback Color");

        // Authenticated Application
        // AA means AuthenticatedApplication
        loadObject("AA_DuplicateUser_Err", "Sorry, someone else is already logged into this account.");
        loadObject("AA_Save_Layout", "Would you like to save the current layout before quitting?");
        loadObject("AA_Save_Layout_Prompt", "Do not prompt again.");
        loadObject("AA_OE_Authenticating", "Authenticating to Order Entry Server");
        loadObject("AA_Windows_String", "Window");
        loadObject("AA_NoTrader_Err", "Incorrect router login.  Please use fill in later.");
        loadObject("AA_HaveYouAllocated", "Have you Allocated?");
        // The "\n" puts the warning about working orders on a second line below the question.
        loadObject("AA_Exit_Confirm_Prompt", "Are you sure you want to exit?\nLogging out will NOT cancel any working orders.");
        // Two-line banner. The number of reconnect attempts is written into the text as a fixed
        // digit, not as a placeholder, so it does not follow any setting.
        loadObject("AA_BBG_Disconnect_Banner", "Acme stopped reconnecting to BBG DAPI after 3 attempts. \nBBG DAPI is disconnected.");
        // Contains "\n\n", so the message shows as two paragraphs. The quoted menu item name uses
        // single quotes as plain characters.
        loadObject("AA_BBG_Disconnect_Alert", "Market data will not update for Bloomberg-sourced exchanges due to disconnect from BBG DAPI.\n\nThe BBG DAPI can be manually reconnected selecting 'Reconnect to BBG Terminal' under the Menu button on the launchpad.");
        // Three lines separated by "\n"; the final line is the question "Attempt to reconnect
        // now?".
        loadObject("AA_BBG_Reconnect_Message", "Acme cannot connect to Bloomberg Desktop API. \nPlease validate that your Bloomberg Desktop session is logged on. \nAttempt to reconnect now?");
        loadObject("AA_BBG_Reconnect_Title", "Bloomberg DAPI is Disconnected");
        loadObject("AA_TPP_End_Points_Fail_Load_Message", "TPP End Points failed to load, please review log file for the rest service and error.");


        // LayoutPanelFoundation
        loadObject("Save_Layout_Menu", "Save");
        loadObject("SaveAs_Layout_Menu", "Save As...");
        loadObject("Edit_Layout_Menu", "Manage Layouts...");
        loadObject("Restore_Layout_Menu", "Layout Restore...");
        loadObject("Save_Locked_Menu", "Save Locked Layout");
        loadObject("Load_Locked_Menu", "Load Locked Layout");
        // Locked_Layout_Name and Locked_Layout_Display_Name hold different text. The readable form
        // shown to users is the display entry two lines down.
        loadObject("Locked_Layout_Name", "~4~LOCKED*LAYOUT~7~");
        // Uses "%s", the java.util.Formatter conversion. For example, String.format with the
        // argument "News" produces "A feature is not enabled for this login. The News window will
        // not open."
        loadObject("Feature_Not_Enabled", "A feature is not enabled for this login. The %s window will not open.");
        loadObject("Locked_Layout_Display_Name", "LOCKED LAYOUT");
        loadObject("LPF_DrawSpeed_Menu", "Draw Speed...");
        loadObject("LPF_UseDockingLayout_Menu", "Docking");
        loadObject("LPF_UseMDI_Menu", "Container");
        loadObject("LPF_UseSDI_Menu", "Floating");
        loadObject("LPF_GridSnapOn_Menu", "Turn Align Windows to Grid ON");
        loadObject("LPF_GridSnapOff_Menu", "Turn Align Windows to Grid OFF");
        loadObject("LPF_GridSnapOn_Prompt", "Align Windows to Grid is now on.");
        loadObject("LPF_GridSnapOff_Prompt", "Align Windows to Grid is now off for all windows.");
        loadObject("LPF_ChangePassword_Menu", "Change Password...");
        loadObject("LPF_FileBB_Menu", "File Order Processing...");
        loadObject("LPF_MaxAll_Menu", "Show All Windows");
        loadObject("LPF_MinAll_Menu", "Minimize All Windows");
        loadObject("LPF_MoveAll_Menu", "Move All Windows");
        // Begins with a space and takes {0}. Under MessageFormat, the argument "2" yields "
        // --Order Server 2 Connected", keeping the leading space.
        loadObject("LPF_OESERVER_CONNECTED", " --Order Server {0} Connected");
        // Single-paragraph explanation, shown in the draw speed dialog together with
        // LPF_DrawSpeed_title and LPF_DrawSpeed_String.
        loadObject("LPF_DrawSpeed_prompt", "Increasing the draw speed will increase the frequency that the T&Q and Montage windows are drawn and will increase the demands on your system's resources.");
        loadObject("LPF_DrawSpeed_title", "Set Draw Speed");
        loadObject("LPF_DrawSpeed_String", "Draw Speed");
        loadObject("LPF_NavSetup_Menu", "Setup Navigation Hotkeys...");
        loadObject("LPF_GlobalPreferences_Menu", "Preferences...");
        loadObject("LPF_GeneralOrderEntryPrefs_Menu", "Order Entry Preferences");
        loadObject("LPF_GeneralMarketDataPrefs_Menu", "Market Data Preferences");
        loadObject("LPF_WindowName", "Order Entry");
        loadObject("LPF_Symbology_Menu", "Symbology");
        loadObject("LPF_ContainerLayout_Menu", "Windowing Style");
        loadObject("LPF_TSE_Data", " (TKS data provided by Example Bank)");
        loadObject("LPF_SoundSetup_Menu", "Setup Alert Sounds");
        loadObject("LPF_FieldColorPrefs_Menu", "Market Data Field Coloring");
        loadObject("LPF_NavToolTipSetup_Menu", "Setup Navigation Tooltips...");
        loadObject("LPF_SymbolConflicts_Menu", "Symbol Conflicts...");
        loadObject("LPF_AutoAwayTime_Menu", "Automatic Away Timer");
        loadObject("LPF_PersonalInformation_Menu", "My Profile...");
        loadObject("LPF_PriceForat_label", "Pricing Format:");
        loadObject("LPF_PriceForat_Fractional", "Fractional");
        loadObject("LPF_PriceForat_Decimal", "Decimal");
        loadObject("LPF_PriceForat_Exchange", "Exchange");
        loadObject("LPF_PriceForat_Warning", "Warning");
        // The "\n" splits the pricing-format warning into a first line about views and a second
        // line advising a restart.
        loadObject("LPF_PriceForat_Warning_Msg", "Some views may not respond dynamically to Pricing Format changes.\nYou may need to close and restart your application.");

        // LPF_AutoShutdown_ keys hold the prompt, titles, the seven weekday names and the
        // Daily/Weekly choices for automatic shutdown. The full weekday names here differ from the
        // two-letter CD_ABBR_ forms used by the calendar.
        loadObject("LPF_AutoShutdown_prompt", "Set preferences to automatically shutdown the application.");
        loadObject("LPF_AutoShutdown_String", "Auto Shutdown");
        loadObject("LPF_AutoShutdown_Time", "Shutdown Time");
        loadObject("LPF_AutoShutdown_SUNDAY", "Sunday");
        loadObject("LPF_AutoShutdown_MONDAY", "Monday");
        loadObject("LPF_AutoShutdown_TUESDAY", "Tuesday");
        loadObject("LPF_AutoShutdown_WEDNESDAY", "Wednesday");
        loadObject("LPF_AutoShutdown_THUSDAY", "Thursday");
        loadObject("LPF_AutoShutdown_FRIDAY", "Friday");
        loadObject("LPF_AutoShutdown_SATURDAY", "Saturday");
        loadObject("LPF_AutoShutdown_daily", "Daily");
        loadObject("LPF_AutoShutdown_weekly", "Weekly");

        // The three CheckForUpdates_ keys hold the prompt, the time label and the dialog title for
        // scheduling update checks.
        loadObject("CheckForUpdates_prompt", "Schedule the time to check for Software Updates");
        loadObject("CheckForUpdates_time", "Check for Updates Time");
        loadObject("CheckForUpdates_title", "Software Updates");

        loadObject("New_Menu", "New");
        loadObject("Layout_Menu", "Layouts");
        loadObject("Preference_Menu", "Preferences");

        // Used for label on Add Layout dialog
        loadObject("Layout_name_label", "Layout Name:");
        // Used for message in Layout dialogs
        loadObject("Layout_msg", "Please enter a name.");
        // Used for message for replace
        loadObject("Layout_confirmDlg_1", "This layout already exists.\nReplace?");
        loadObject("Layout_confirmDlg_2", "Confirm replace");

        // used by LogPasswordValidationDialog
        loadObject("LPV_PasswordError", "Sorry, we are unable to change your password at this time.");

        // Used for OE Admin menu
        loadObject("OEAdmin_Menu", "Administration");
        loadObject("EditOEUsers_Menu", "Edit OE Users...");
        loadObject("EditOEAccounts_Menu", "Edit OE Accounts...");
        loadObject("EditOECompanies_Menu", "Edit OE Companies...");

        loadObject("UserLayoutRestore", "Layout Restore...");
        loadObject("System_Status_Menu", "System Status");

        // used by SaveLayoutDialog
        loadObject("Layout_Dialog_Message", "Layout Name:");
        loadObject("Layout_Dialog_Title", "Save Layout");

        // used by LayoutPanel
        loadObject("Layout_noShowDlg", "This layout cannot be shown with the current Windowing Style.");

        // An HTML string with {0} inside it. The double quotes around Home are Java escapes and
        // contain no single quotes, so MessageFormat changes nothing except {0}. For example,
        // "Floating" gives "…layout in Floating Mode.…".
        loadObject("Layout_noHomeShowDlg", "<html>Notice: Could not load \"Home\" layout in {0} Mode. <br>To view your \"Home\" layout, you will need to change<br>your Window Style to the style it was saved in.</html>");

        ///////
        // New Symbol Conflict Dialog
        ///////
        loadObject("SCD_SymbolConflicts", "Symbol Conflicts");

        //Enable always take select exchange check box label
        loadObject("SCD_SymbolConflicts_Enable", "Enable");

        // Holds an HTML fragment whose <br/> splits the checkbox text over two lines.
        loadObject("SCD_OptionRootConflicts_Disable", "<html>Do not prompt<br/>on multiple roots</html>");

        //Region Priority label
        loadObject("SCD_SymbolConflicts_RegionPriority", "Region Priority");

        //Symbol Default text
        loadObject("SCD_SymbolDefaults", "Symbol Defaults");

        loadObject("SCD_RemoveSelected", "Remove Selected");

        loadObject("SCD_ClearAll", "Clear All");

        ///////
        // New Option Conflict Dialog
        ///////
        loadObject("OCD_OptionConflicts", "Option Chain Conflicts");

        //Option Default text
        loadObject("OCD_OptionDefaults", "Option Chain Defaults");

        //Option Default text
        loadObject("OCD_AllOptionExchanges", "All Option Exchanges");

        loadObject("OCD_AllOptionRoots", "All");

        //Option Default text
        loadObject("OCD_ClearRootsTitle", "Remove Roots");

        //Option Default text
        loadObject("OCD_ClearRootsPrompt", "You have specific roots saved on selected Issuers\n\nWould you like to remove the root defaults for the\nIssuers where you have saved defaults?");

        ///////
        // New Spread Matrix Dialog
        ///////
        loadObject("SMD_SpreadMatrixExpiryFilters", "Spread Matrix Expiry Filters");

        loadObject("SMD_RemoveSelected", "Remove Selected");

        loadObject("SMD_RemoveAll", "Remove All");

        loadObject("SMD_Add", "Add");

        loadObject("SMD_Issuer", "Issuer");

        loadObject("SMD_DisplayExpiries", "Display Expiries");

        //Enable spread matrix filtering
        loadObject("SMD_SpreadMatrixFiltering_Enable", "Enable Spread Matrix Filtering");

        loadObject("SMD_AddFilterToPreferences_Enable", "Add Selected Expiries to Market Data Pereferences");

        loadObject("SMD_AllExpiryFilters", "All Expiry Filters");

        ///////
        // New Symbol Conflict Table Model
        ///////
        loadObject("SCTM_Symbol", "Symbol");
        loadObject("SCTM_Exchange", "Exchange");
        loadObject("SCTM_Region", "Region");

        ///////
        // New Option Conflict Table Model
        ///////
        loadObject("OCTM_Issuer", "Issuer");
        loadObject("OCTM_Roots", "Roots");

        ///////
        // New Symbol Conflict Resolution Dialog
        ///////

        //Label for Dialog
        loadObject("SCRD_SymbolConflicts_Title", "Multiple Exchanges");

        loadObject("SCRD_AlwaysUseSelected", "Add Selected Choice to Market Data Preferences");

        // Tooltip naming the menu path, with a comma instead of an arrow.
        // OCRD_AlwaysUseSelectedTip below follows the same pattern for option chain conflicts.
        loadObject("SCRD_AlwaysUseSelectedTip", "To Modify Use Market Data Preferences, Symbol Conflicts");

        //Prompt - symbol {0} with HTML wrapper
        loadObject("SCRD_PromptMessage", "<html><b>{0}</b> is available across multiple exchanges.<br/>Please select an exchange.</html>");

        ///////
        // New Option Conflict Resolution Dialog
        ///////

        //Label for Dialog
        loadObject("OCRD_SymbolConflicts_Title", "Multiple Options");

        loadObject("OCRD_AlwaysUseSelectedTip", "To Modify Use Market Data Preferences, Option Chain Conflicts");

        //Prompt - issuer {0} on {1} with HTML wrapper
        loadObject("OCRD_PromptMessage", "<html>Please select the options to load on issuer:<br/><center><b>{0}</b> on {1}</center></html>");

        //Error Prompt - {2} is filter root
        loadObject("OCRD_PromptMessageError", "<html>{2} is currently being filtered.<br/>Please adjust your filter criteria for <b>{0}</b> on {1}</center></html>");

        loadObject("OCRD_AllOptions", "All Options, All Roots");

        // View QuickQuote
        loadObject("QQ_Frame_Title", "QuickQuote");

        // View WorldClock
        loadObject("WC_Frame_Title", "WorldClock");
        loadObject("WC_LocalTime_Title", "Local Time");
        loadObject("WCSDP_ClockSettings", "Clock Settings");
        loadObject("WCSDP_ClockDisplayStyle", "Clock Display Style");
        loadObject("WCSDP_ClockDigital", "Digital");
        loadObject("WCSDP_ClockAnalog", "Analog");
        loadObject("WCSDP_ClockAnalogAndDigital", "Analog and Digital");
        loadObject("WCSDP_ClockAnalogSettings", "Analog Settings");
        // The parenthetical warning about hour numbers is part of the stored label, so the whole
        // sentence appears as the checkbox text.
        loadObject("WCSDP_AnalogHourNumbers", "Display Hour Numbers (Might not show if Clock is too small)");
        loadObject("WCSDP_AnalogAMPM", "Display AM/PM");
        loadObject("WCSDP_AnalogFlat", "Flatten Clock Face (No Glass)");

        // Preference Panel
        loadObject("WCSDP_Exchanges", "Exchanges");

        // View QuickQuote Print
        loadObject("QQV_Print_Title", "QuickQuote - ");

        // LayoutManager
        loadObject("Done_Str", "Done");
        loadObject("Add_Str", "Add...");
        loadObject("Edit_Str", "Edit...");
        loadObject("Delete_Str", "Delete");
        loadObject("Active_Str", "Load Layout");
        loadObject("Col_FastLoad", "Fast Load");
        loadObject("Col_Name", "Layout Name");
        loadObject("Col_HotKey", "Hotkey");

        // Reconnection Dialog
        loadObject("Connect_Str", "Connect");
        loadObject("Reconnect_Str", "Reconnect");
        // PROGRAM_NAME is concatenated at call time, so the stored text already contains the brand
        // program name followed by " cannot connect to the ". RD_Msg2 begins with ". \n", so the
        // two read as the start and end of one sentence with a name between them.
        loadObject("RD_Msg1", PROGRAM_NAME + " cannot connect to the ");
        loadObject("RD_Msg2", ". \nTry Again?");

        // Save Symbol List Dialog
        loadObject("GLC_LabelString", "Save Filter Results As:");
        // Tooltip with one "\n". The single quotes around Group List are plain characters, since
        // no formatter syntax surrounds them.
        loadObject("GLC_ToolTipString", "This Will Save the Filter Results as a 'Group List'\nWhich Can Be Recalled Later from a QuoteWatch Window");
        loadObject("GLS_LabelString", "Group List:");
        loadObject("GLS_SaveString", "Save");
        loadObject("GLS_EditString", "Edit...");
        // Two-line tooltip. The single-quoted names are literal text, and the line break falls
        // after "QuoteWatch,".
        loadObject("GLS_ToolTipString", "To create a 'Group List' enter your symbols into QuoteWatch,\nthen type the list's name here and click the 'Save' button.");
        loadObject("GLS_CB_ToolTipString", "Select a name from the list, or type a new name and click 'Save symbols as group' button.");
        loadObject("GLS_CB_LabelString", "type name here");
        loadObject("GLD_Title", "Group List");
        // Trailing three periods, like the other menu-style entries in this table.
        loadObject("GLD_Create_Managed_Group_Str", "Managed Group...");

        // Change Password Dialog
        loadObject("CPW_Title", "Change Password");
        loadObject("CPW_Title_OE", "Change Order Entry Password");
        loadObject("CPW_OldPassword", "Current Password");
        loadObject("CPW_New1Password", "New Password");
        loadObject("CPW_New2Password", "Confirm New Password");
        // Both CPW mismatch errors use a two-space pad before "\n", so the stored text has
        // trailing spaces on the first line.
        loadObject("CPW_OldDontMatchErr", "The Current Password is not correct.  \nPlease re-enter your Current Password.");
        loadObject("CPW_NewDontMatchErr", "Your New Password entries do not match.  \nPlease re-enter your New Password.");
        // The limits of 8 and 63 characters appear here only as message text. Nothing in this
        // class checks a password length, so changing a limit means editing the message as well.
        loadObject("CPW_MinLengthPasswordErr", "Please enter a New Password of at least 8 characters.");
        loadObject("CPW_MaxLengthPasswordErr", "Please enter a New Password of no more than 63 characters.");
        loadObject("CPW_EmptyCurrentPasswordErr", "Please enter your Current Password.");
        loadObject("CPW_EmptyNew1PasswordErr", "Please enter the New Password.");
        loadObject("CPW_EmptyNew2PasswordErr", "Please enter the Confirm New Password.");
        loadObject("CPW_OldNewSamePasswordErr", "The New Password cannot be the same as your Current Password.");
        loadObject("CPW_ErrorTitle", "Change Password Error");
        // Same text as LPV_PasswordError earlier, under a separate key.
        loadObject("CPW_ChangePasswordError", "Sorry, we are unable to change your password at this time.");


        ///////
        // View ChangeUsername
        ///////

        //Main title
        loadObject("CWUN_Title", "Change Wall Street Source Username");
        loadObject("CWUN_Username", "Enter your New Username:");

        //////
        //ViewCombo
        //////
        loadObject("Combo_Frame_Title", "Combo Window:");

        // CFRemove_Menu and CFRemove_btn are two separate entries, holding "Remove" and "Remove
        // Pane".
        loadObject("CFRemove_Menu", "Remove");

        //Right click: remove combo pane button
        loadObject("CFRemove_btn", "Remove Pane");

        ///////
        // Custom Field Creation dialogs
        ///////

        // Main Title
        loadObject("CFCDTitle_Create_String", "Create a Custom Field");
        loadObject("CFCDTitle_Edit_String", "Edit a Custom Field");
        // Two-line question; the "\n" puts the replace question on its own line.
        loadObject("CFCDExists_String", "A custom field already exists with this name.\nDo you want to replace it?");
        loadObject("CFCDCustomSystemField_String", "A read-only custom field already exists with this name.\nYou cannot replace it, try renaming your field.");
        loadObject("CFCDCustomeSystemField_String", "A read-only custom field already exists with this name.\nYou cannot replace it, try renaming your field.");
        // Each read-only-field message below has two lines: the first says the name exists, the
        // second tells the user to rename.
        loadObject("CFCDSystemField_String", "A read-only field already exists with this name.\nYou cannot replace it, try renaming your field.");
        loadObject("CFCDValidateExpression_String", "Validate Expression");
        loadObject("CFCDValidExpression_String", "Expression Valid");
        loadObject("CFCDInvalideExpression_String", "Expression Invalid");
        loadObject("CFCDFieldsNotFoundError_String", "fields not found");
        loadObject("CFCDFieldsNotFoundMessage_String", "The following fields not found:");
        loadObject("CFCDInvalidCommentError_String", "invalid placeholders found");
        loadObject("CFCDInvalidCommentMessage_String", "Replace the following placeholders:");
        loadObject("CFCDCircularReferenceError_String", "circular reference found");
        loadObject("CFCDCircularReferenceMessage_String", "Following Fields contain circular references:");
        loadObject("CFCDAlertEnabled_String", "Enable for use in alerts");
        // The "\n" separates the warning that enabling cannot be undone from the confirmation
        // question.
        loadObject("CFCDAlertEnabledWarning_String", "Enabling a field for use in alerts cannot be undone.\nAre you sure you wish to continue?");

        // "titled" border Field Description names
        loadObject("CFCDFieldDescription_String", "Field Description");
        loadObject("CFCDFieldDefinition_String", "Field Definition");

        loadObject("CFCDFieldReadOnly_String", "(Read Only)");
        loadObject("CFCDFieldName_String", "Field Name:");
        loadObject("CFCDFieldFormat_String", "Format as:");
        loadObject("CFCDFieldFormatType_Decimal", "Decimal");
        loadObject("CFCDFieldFormatType_Price", "Price");
        loadObject("CFCDFieldFormatType_Integer", "Integer");
        loadObject("CFCDFieldFormatType_Percent", "Percent");
        loadObject("CFCDFieldFormatType_String", "String");
        loadObject("CFCDFieldAggregation_String", "Summary Rollups Method:");
        loadObject("CFCDFieldAggregationTip_String", "Method used when aggregating this field in the Summary of Trade Manager and Account+");
        loadObject("CFCDFieldAggregationType_None", "None");
        loadObject("CFCDFieldAggregationType_Count", "Count");
        loadObject("CFCDFieldAggregationType_Value", "Value");
        loadObject("CFCDFieldAggregationType_Sum", "Sum");
        loadObject("CFCDFieldAggregationType_Avg", "Average");
        loadObject("CFCDFieldAggregationType_WgtAvg", "Weighted Average");
        loadObject("CFCDFieldWgtAvg_String", "Weighted Average Formula:");
        loadObject("CFCDFieldAggregationType_Count_Target", "Count (Target)");
        loadObject("CFCDFieldAggregationType_Value_Target", "Value (Target)");
        loadObject("CFCDFieldAggregationType_Sum_Target", "Sum (Target)");
        loadObject("CFCDFieldAggregationType_Avg_Target", "Average (Target)");
        loadObject("CFCDFieldAggregationType_WgtAvg_Target", "Weighted Avg (Target)");
        // The default formula text names CompQty, AvgPx, PendQty and Entry__Price. The first three
        // match column texts loaded under TMSRN_ keys further down, so renaming one of those
        // columns leaves this default naming the old text.
        loadObject("CFCDFieldWgtAvgDefault_String", "(CompQty * AvgPx) + (PendQty * Entry__Price)");

        // Button data organized as label|inserted text|tooltip

        // Command buttons
        loadObject("CFCDClearButton_Data", "Clear|clear|Clears the selected text or the entire expression if no text is selected");
        loadObject("CFCDUndoButton_Data", "Undo|undo|Undoes that last change to the expression");
        loadObject("CFCDRedoButton_Data", "Redo|redo|Redoes the previous undo");

        // Logic buttons
        loadObject("CFCDGroupButton_Data", "( )|group|Groups the selected math or logical statement");
        // The inserted part holds "\n\t", so the If template spans two lines with the braces line
        // indented by a tab. Each placeholder in it is listed in CFCDInvalidComments_Data, which
        // marks an expression invalid until those placeholders are replaced.
        loadObject("CFCDIfButton_Data", "If|if (/*Logic_Field*/   /*Logic_Operator*/   /*Logic_Field*/)\n\t{ /*Return_If_True_Value*/ }\n|if (logic_test) { value }");
        // Same template shape as If, with an else prefix. The tooltip part shows the compact form
        // of the statement.
        loadObject("CFCDElseIfButton_Data", "Else If|else if (/*Logic_Field*/   /*Logic_Operator*/   /*Logic_Field*/)\n\t{ /*Return_If_True_Value*/ }\n|else if (logic_test) { value }");
        loadObject("CFCDElseButton_Data", "Else|else { /*Return_If_False_Value*/ }\n|else { value }");
        // The inserted text " and " and " or " include leading and trailing spaces, so each joins
        // the surrounding expression tokens without the user typing spaces.
        loadObject("CFCDAndButton_Data", "And| and |Logical And");
        loadObject("CFCDOrButton_Data", "Or| or |Logical Or");

        // Boolean buttons
        loadObject("CFCDEqualToButton_Data", "=| == |Logical Equals");
        loadObject("CFCDNotEqualButton_Data", "!=| != |Logical Not Equals");
        loadObject("CFCDGreaterThanButton_Data", ">|> |Logical Greater Than");
        loadObject("CFCDGreaterEqualButton_Data", ">=| >= |Logical Greater Than or Equal To");
        loadObject("CFCDLessThanButton_Data", "<| < |Logical Less Than");
        loadObject("CFCDLessEqualButton_Data", "<=| <= |Logical Less Than or Equal To");

        // Math buttons
        loadObject("CFCDPlusButton_Data", "+| + |Mathmatical Addition");
        loadObject("CFCDMinusButton_Data", "-| - |Mathmatical Subtraction");
        loadObject("CFCDTimesButton_Data", "*| * |Mathmatical Multiplication");
        loadObject("CFCDDivideButton_Data", "/| / |Mathmatical Divide");
        loadObject("CFCDSumButton_Data", "Sum|SUM(/*Value1...*/,   /*ValueN*/)|Mathmatical Sumation, Sum(1,2,3,4,5,6) = 21");
        // Count of the six values 1 through 6 is 6, which matches the tooltip.
        loadObject("CFCDCountButton_Data", "Count|Count(/*Value1...*/,   /*ValueN*/)|Mathmatical Count, Count(1,2,3,4,5,6) = 6");
        // Average example: 21 divided by 6 is 3.5.
        loadObject("CFCDAverageButton_Data", "Average|AVERAGE(/*Value1...*/,   /*ValueN*/)|Mathmatical Average, Average(1,2,3,4,5,6) = 3.5");
        // Max of 1..6 is 6 and Min of 1..6 is 1, as the two tooltips state.
        loadObject("CFCDMaxButton_Data", "Max|MAX(/*Value1...*/,   /*ValueN*/)|Mathmatical Maximum, Max(1,2,3,4,5,6) = 6");
        loadObject("CFCDMinButton_Data", "Min|MIN(/*Value1...*/,   /*ValueN*/)|Mathmatical Minimum, Min(1,2,3,4,5,6) = 1");
        // Sample standard deviation of 1..6: the mean is 3.5, the squared deviations sum to 17.5,
        // and dividing by n−1 = 5 gives 3.5. Its square root is about 1.8708, the figure in the
        // tooltip.
        loadObject("CFCDStDevButton_Data", "StDev|STDEV(/*Value1...*/,   /*ValueN*/)|Mathmatical Sample Standard Deviation, StDev(1,2,3,4,5,6) = 1.8708");
        loadObject("CFCDAbsButton_Data", "Abs|ABS(/*Value*/)|Mathmatical Absolute Value, Abs(-10) = 10");
        loadObject("CFCDPowButton_Data", "Pow|POW(/*Base*/,   /*Exponent*/)|Mathmatical Power Of, Pow(2,3) = 8");
        // Sqrt(16) = 4 and Round(12.3456, 2) = 12.35, with the third decimal 5 rounding the
        // hundredths up from 12.34.
        loadObject("CFCDSqrtButton_Data", "Sqrt|SQRT(/*Value*/)|Mathmatical Square Root, Sqrt(16) = 4");
        loadObject("CFCDRoundButton_Data", "Round|ROUND(/*Value*/,   /*Precision*/)|Mathmatical Round, Round(12.3456, 2) = 12.35");

        // Time buttons
        loadObject("CFCDNowButton_Data", "Now|NOW()|Current Time, Local System Current Time");
        // The default pattern 'HH:mm' sits in single quotes inside the inserted text. In the
        // common Java date-time pattern letters it means 24-hour hours and minutes, for example
        // 14:05.
        loadObject("CFCDFormatTimeButton_Data", "Format Time|FormatTime(/*Time1*/, 'HH:mm')|Format Time, Formats the Given Time as a String Using the Given Format");
        // Both time-difference calls return Time1 − Time2. For Time1 10:30 and Time2 10:00, the
        // minutes call gives 30 and the seconds call gives 1800.
        loadObject("CFCDTimeDiffMinsButton_Data", "Time Difference Minutes|TimeDiffMins(/*Time1*/,   /*Time2*/)|Time Difference, Returns Time1 - Time2 in Minutes");
        loadObject("CFCDTimeDiffSecsButton_Data", "Time Difference Seconds|TimeDiffSeconds(/*Time1*/,   /*Time2*/)|Time Difference, Returns Time1 - Time2 in Seconds");

        // placeholders that make an expression invalid
        // If a statement or action has a new placeholder, add it to this list.
        loadObject("CFCDInvalidComments_Data", "/*Logic_Field*/ /*Logic_Operator*/ /*Return_If_True_Value*/ /*Return_If_False_Value*/ /*Value1...*/ /*ValueN*/ /*Value*/ /*Base*/ /*Exponent*/ /*Precision*/ /*Time1*/ /*Time2*/");


        // Field Ranking
        loadObject("FieldTree_DefaultType_Name", "Market Data");
        loadObject("FieldTree_FilterType_Name", "Filter");
        loadObject("FieldTree_CustomType_Name", "Custom Fields");
        loadObject("FieldTree_OptionsType_Name", "Option Fields");
        loadObject("FieldTree_CustomerType_Name", "Customer Fields");
        loadObject("FieldTree_OrderAggregateType_Name", "Aggregate Orders");
        loadObject("FieldTree_IoiType_Name", "IOI Fields");
        loadObject("FieldTree_TargetType_Name", "Target Fields");
        loadObject("FieldTree_AnalyticType_Name", "Order Analytics");
        loadObject("FieldTree_TimeAndQuoteType_Name", "T&Q Fields");
        loadObject("FieldTree_TimeAndQuoteType_Name", "T&Q Fields");
        loadObject("FieldTree_OrderEntryType_Name", "Orders");

        // QuickQuote Font Dialog
        loadObject("CFont_Title", "QuickQuote Preferences");
        loadObject("CFont_WindowName", "QuickQuote");
        loadObject("CFont_Font", "Font");

        ///////
        // Custom Field Creation View
        ///////
        loadObject("CFCVTitle_String", "Create a Custom Field");

        //Defaulf Field Description panel name
        loadObject("CFCVDefaultFieldName_String", "Field Name");

        ///////
        // CustomFieldIDListdialog
        ///////

        // buttons
        loadObject("CFIDAdd_String", "Add..");
        loadObject("CFIDEdit_String", "Edit..");
        loadObject("CFIDDelete_String", "Delete");
        // Starts with lower-case "is in use." and contains two "\n", so it reads as the
        // continuation of a sentence that begins with a field name.
        loadObject("CFIDDeleteQuestion_String", "is in use.\nIf this field is deleted, it will be removed from the table.\nDelete anyway?");
        // Begins with a space and ends with "\n", another sentence tail that follows a field name.
        loadObject("CFIDDependent_String", " cannot be deleted yet.\nOther fields are dependent on this field. Please delete the other fields first.\n");
        // Uses "%1$s", the Formatter conversion with an explicit argument index 1. For example,
        // String.format with "MyField" gives "Are you sure you want to delete field "MyField"?".
        loadObject("CFIDDeleteVerify_String", "Are you sure you want to delete field \"%1$s\"?");

        ///////
        // CompositeAlertsDefsDlg
        ///////
        loadObject("CAD_Recursive_Error", "Error Circular Field");

        // used by FieldSelectorDialog
        loadObject("FID_SelectDispFld", "Select Display Field");

        // used by FieldsListView
        loadObject("AFV_Field_Title", "Default");
        // AFV_ titles are short group names for the field list tabs. FIDListView_ entries below
        // add the prompt, account and find labels of the same view.
        loadObject("AFV_Filters_Title", "Filter");
        loadObject("AFV_Custom_Title", "Custom");
        loadObject("AFV_Customer_Title", "Customer");
        loadObject("AFV_OrderEntry_Title", "OE Fields");
        loadObject("AFV_TimeAndSales_Title", "Time and Quotes");
        loadObject("AFV_Montage_Title", "Montage");
        loadObject("FIDListView_Prompt", "Ctrl-click to select multiple fields");
        loadObject("FIDListView_Select_Accounts", "Select Accounts");
        loadObject("FIDListView_Selected_Accounts", "Selected Accounts");
        loadObject("FIDListView_AvailableFields", "Available Fields");
        loadObject("FIDListView_CustomFields", "Custom Fields");
        loadObject("FIDListView_Find", "Find:");

        // used by FilterPanel
        loadObject("SFV_NumOfFilters_Prompt", "Symbols are in ");
        loadObject("SFV_Of_String", " of the ");
        loadObject("SFV_Filters_String", " filters.");

        // used by LogOptionsPanel
        loadObject("LOP_Title", "Log");
        loadObject("LOP_Time", "Time");
        loadObject("LOP_FieldsToDisplay", "Fields to Display");

        // Used by Filter Viewer
        loadObject("FV_Filter_String", "Filter");
        loadObject("FV_Log_String", "Log");

        loadObject("FT_DispOpt_menu", "Display");
        loadObject("FT_Select_menu", "Select Filters...");
        loadObject("FT_Filter_menu", "Filters");

        // used by FilterListSaveDialog
        loadObject("FLS_LabelString", "Filter List:");
        loadObject("FLS_SaveString", "Save");
        loadObject("FLS_DeleteString", "Delete");
        loadObject("FLS_PromptString", "type name here");

        // used by ReverseFilterOptionsDialog
        loadObject("RFOD_Title", "Reverse Filter Preferences");

        // used by FilterOptionsDialog
        loadObject("FOD_Title", "Filter Preferences");
        loadObject("FOD_Exchange_Label", "In Exchange:");
        loadObject("FOD_Show_Top_Label", "Only Show Top");
        // FOD_Symbols_Label ends with "(" and FOD_Symbols_Label1 starts with " Max)", so the pair
        // brackets a number, as in "Symbols (50 Max)".
        loadObject("FOD_Symbols_Label", "Symbols (");
        loadObject("FOD_Symbols_Label1", " Max)");
        loadObject("FOD_NSYE_String", "NYSE");
        loadObject("FOD_Nasdaq_String", "Nasdaq");
        loadObject("FOD_AMEX_String", "AMEX");
        loadObject("FOD_Group_String", "And symbols are in group:");
        // FOD_Options holds "General", the same text as General_Str near the top, under a separate
        // key.
        loadObject("FOD_Options", "General");
        loadObject("FOD_AutocyclePeriod", "Autocycle period:");
        loadObject("FOD_Seconds", "seconds");

        // used by FilterListDialog
        loadObject("FLD_Title", "Select a Filter");
        loadObject("FLD_Select_Button", "Select");

        // used by FilterLogViewer
        loadObject("FL_TimeColumn", "Time");
        loadObject("FL_SymbolColumn", "Symbol");

        // used by FilterViewer
        loadObject("RF_Frame_Title", "Reverse Filter");
        loadObject("RFT_NameColumn", "Filter Name");
        loadObject("RFT_RankColumn", "Ranking");
        loadObject("RFT_NoFilterFound", "No filter found.");
        loadObject("RFT_PrintTitle", "Reverse Filter");
        // RFT_ForString and RFT_OfString carry a space on both sides, so they can join other words
        // without extra spacing.
        loadObject("RFT_ForString", " for ");
        loadObject("RFT_OfString", " of ");

        loadObject("FL_Font_menu", "Font");
        loadObject("FL_FontSize_menu", "Font Size");

        // used by FontDialog
        loadObject("FD_Font_Label", "Font:");
        loadObject("FD_Size_Label", "Size:");
        loadObject("FD_Title", "Select a Font:");
        // FD_Title and FD_TitleNoColon differ only by the trailing colon. Choose the key that
        // matches where the text sits.
        loadObject("FD_TitleNoColon", "Select a Font");
        loadObject("FD_Select_Button", "Select");
        loadObject("FD_NormalStr", "Normal");
        loadObject("FD_PlainStr", "Plain");
        loadObject("FD_BoldStr", "Bold");
        loadObject("FD_ItalicStr", "Italic");
        loadObject("FD_BoldItalicStr", "Bold Italic");
        loadObject("FD_StyleLabel", "Style:");
        // Sample text for the font preview; the digits show how numbers render in the chosen font.
        loadObject("FD_SampleText", "Sample Text 1234567890");
        loadObject("FD_FontSmoothing", "Enable Font Smoothing");
        loadObject("FD_FontSmoothingCells", "Enable Font Smoothing in Table Cells");

        // used by DefineDescriptionPanel
        loadObject("DDP_DescriptionPrompt", "Enter a Description:");
        loadObject("DDP_Add", "Add");
        loadObject("DDP_Remove", "Remove");

        // used by MainMontagePanelView
        loadObject("MM_Frame_Title", "Montage");
        loadObject("MMPV_DispOpt_menu", "Display");
        loadObject("MMPV_ShowQuickQuote_mi", "Show QuoteWatch");
        loadObject("MMPV_ShowTicker_mi", "Show Ticker");
        loadObject("MMPV_ShowMM_mi", "Show Montage");
        loadObject("MMPV_Print_Title", "Market Makers - ");
        // Begins and ends with a space, which pads the disclaimer from whatever text is shown
        // beside it.
        loadObject("MMPV_NYLQ_Disclaimer", " NYLQ is not a BBO; NYLQ size includes NYSE BBO size ");

        // used by MarketMakerTable
        loadObject("MMT_SizeColumn", "Size");
        loadObject("MMT_PriceColumn", "Price");
        loadObject("MMT_TimeColumn", "Time");
        loadObject("MMT_CenterColumn", "Center");
        loadObject("MMT_SymbolColumn", "Symbol");
        loadObject("MMT_SymbolDisplayColumn", "Symbol Display");
        // Long checkbox label kept among the MarketMakerTable column names, although it is not a
        // column title.
        loadObject("MMT_UseCallPutTables", "Use separate Call/Put Tickers");

        // used by MarketMakerOptionsDialog
        loadObject("MMOD_Title", "Montage Preferences");
        loadObject("MMOD_WindowName", "Montage");
        loadObject("MMOD_MakeDefault", "Make Default");

        // used by MarketMakerViewModel
        loadObject("MMVM_BidIDString", "Bid ID");
        loadObject("MMVM_BidPriceString", "Bid Price");
        loadObject("MMVM_BidSizeString", "Bid Size");
        loadObject("MMVM_BidTimeString", "Bid Time");
        loadObject("MMVM_BidTotalsString", "Bid Totals");
        loadObject("MMVM_BidOrderSizeString", "Bid Orders");
        loadObject("MMVM_BidNumOrdersString", "Bid #Orders");
        loadObject("MMVM_BidAvgPxString", "Bid AvgPx");
        loadObject("MMVM_AskIDString", "Ask ID");
        loadObject("MMVM_AskPriceString", "Ask Price");
        loadObject("MMVM_AskSizeString", "Ask Size");
        loadObject("MMVM_AskTimeString", "Ask Time");
        loadObject("MMVM_AskTotalsString", "Ask Totals");
        loadObject("MMVM_AskOrderSizeString", "Ask Orders");
        loadObject("MMVM_AskNumOrdersString", "Ask #Orders");
        loadObject("MMVM_AskAvgPxString", "Ask AvgPx");

        // futures header strings
        loadObject("MMVM_CPBidString", "Bid CP");
        loadObject("MMVM_CPAskString", "Ask CP");
        loadObject("MMVM_CQBidString", "Bid CQ");
        loadObject("MMVM_CQAskString", "Ask CQ");
        loadObject("MMVM_IPBidString", "Bid IP");
        loadObject("MMVM_IPAskString", "Ask IP");
        loadObject("MMVM_IQBidString", "Bid IQ");
        loadObject("MMVM_IQAskString", "Ask IQ");

        // used by MarketMakerViewModel TSE
        loadObject("MMVM_CombinedIDString", "ID");
        loadObject("MMVM_CombinedPriceString", "Price");
        loadObject("MMVM_CombinedSizeString", "Size");
        loadObject("MMVM_CombinedTimeString", "Time");
        loadObject("MMVM_CombinedTotalsString", "Totals");
        loadObject("MMVM_CombinedOrderSizeString", "Orders");
        loadObject("MMVM_CombinedNumOrdersString", "#Orders");
        loadObject("MMVM_CombinedAvgPxString", "AvgPx");
        loadObject("MMVM_CombinedAggrNumberString", "Aggr");
        loadObject("MMVM_CombinedMaskString", "Mask");
        loadObject("MMVM_CombinedPositionString", "Pos");

        // futures header strings
        loadObject("MMVM_CPCombinedString", "Bid/Ask CP");
        loadObject("MMVM_CQCombinedString", "Bid/Ask CQ");
        loadObject("MMVM_IPCombinedString", "Bid/Ask IP");
        loadObject("MMVM_IQCombinedString", "Bid/Ask IQ");

        loadObject("MMVM_CPBidHeaderString", "CP Bid");
        loadObject("MMVM_CPAskHeaderString", "CP Ask");
        loadObject("MMVM_CQBidHeaderString", "CQ Bid");
        loadObject("MMVM_CQAskHeaderString", "CQ Ask");
        loadObject("MMVM_IPBidHeaderString", "IP Bid");
        loadObject("MMVM_IPAskHeaderString", "IP Ask");
        loadObject("MMVM_IQBidHeaderString", "IQ Bid");
        loadObject("MMVM_IQAskHeaderString", "IQ Ask");

        // Asian futures montage
        loadObject("MMVM_AsianMontPriceString", "Price");

        //Asian montage
        loadObject("MMVM_BidIDHeaderString", "ID");
        loadObject("MMVM_BidPriceHeaderString", "Bid");
        loadObject("MMVM_BidSizeHeaderString", "BSize");
        loadObject("MMVM_BidTimeHeaderString", "Time");
        loadObject("MMVM_BidTotalsHeaderString", "Totals");
        loadObject("MMVM_BidAggrNumberString", "B Aggr");
        loadObject("MMVM_BidMaskString", "B Mask");
        loadObject("MMVM_BidPositionString", "B Pos");
        loadObject("MMVM_BidOrderSizeHeaderString", "Orders");
        loadObject("MMVM_BidNumOrdersHeaderString", "#Orders");
        loadObject("MMVM_BidAvgPxHeaderString", "BAvgPx");
        loadObject("MMVM_AskIDHeaderString", "ID");
        loadObject("MMVM_AskPriceHeaderString", "Ask");
        loadObject("MMVM_AskSizeHeaderString", "ASize");
        loadObject("MMVM_AskTimeHeaderString", "Time");
        loadObject("MMVM_AskTotalsHeaderString", "Totals");
        loadObject("MMVM_AskAggrNumberString", "A Aggr");
        loadObject("MMVM_AskMaskString", "A Mask");
        loadObject("MMVM_AskPositionString", "A Pos");
        loadObject("MMVM_AskOrderSizeHeaderString", "Orders");
        loadObject("MMVM_AskNumOrdersHeaderString", "#Orders");
        loadObject("MMVM_AskAvgPxHeaderString", "AAvgPx");
        loadObject("MMVM_AsianMontHeaderString", "Price");

        // Order Slicing
        loadObject("MMV_NoOrderSlicing", "No Slicing");
        loadObject("MMV_OrderSlicingSetup", "Order Slicing Setup...");
        loadObject("MMSKOS_Price", "Price:");
        loadObject("MMSKOS_DisplayPrice", "Display Price:");
        loadObject("MMSKOS_OriginalQty", "Org Qty:");

        // used by MontageViewModel
        loadObject("MMSKV_JoinBid", "Join Bid");
        loadObject("MMSKV_JoinAsk", "Join Ask");
        loadObject("MMSKV_MMLevel", "MM Lvl");
        loadObject("MMSKV_Bid", "Buys");
        loadObject("MMSKV_NextBid", "NextBid");
        loadObject("MMSKV_Ask", "Sells");
        loadObject("MMSKV_NextAsk", "NextAsk");
        loadObject("MMSKV_CancelSym", "Cxl Sym");
        loadObject("MMSKV_CancelSide", "Cxl Side");
        loadObject("MMSKV_HitBid", "Hit Bid");
        loadObject("MMSKV_TakeOffer", "Take Offer");
        loadObject("MMSKV_JoinOffer", "Join Offer");
        loadObject("MMSKV_Top", "Top");
        loadObject("MMSKV_TopBidTT", "Select the top bid");
        loadObject("MMSKV_NextBidTT", "Select the next bid");
        loadObject("MMSKV_TopAskTT", "Select the top ask");
        loadObject("MMSKV_NextAskTT", "Select the next ask");
        // MessageFormat number subformat with the DecimalFormat pattern "$#.##". The dollar sign
        // is a literal prefix here and does not follow CURRENCY_SYMBOL. For example, 2 and 1.257
        // give "Change price from $2 to $1.26?".
        loadObject("MMSKV_ConfirmPriceChange", "Change price from {0,number,$#.##} to {1,number,$#.##}?");
        // Same question without a number subformat, so the caller supplies already-formatted price
        // text for {0} and {1}.
        loadObject("MMSKV_ConfirmPriceChangeNoFormat", "Change price from {0} to {1}?");
        loadObject("MMSKV_ConfrimSizeChange", "Change size from {0} to {1}?");
        loadObject("MMSKV_ConfrimParamChange", "Change {0} from {1} to {2}?");
        loadObject("MMSKV_ConfrimOrderTypeChange", "Change order type from {0} to {1}?");
        loadObject("MMSKV_ConfrimSymbolCancel", "Cancel all shown orders?");
        // Takes one argument, the side word. Under MessageFormat, {0} = "buy" gives "Cancel all
        // shown buy orders?", using the lower-case words in MMSKV_Buy and MMSKV_Sell just below.
        loadObject("MMSKV_ConfrimSymbolSideCancel", "Cancel all shown {0} orders?");
        loadObject("MMSKV_Buy", "buy");
        loadObject("MMSKV_Sell", "sell");

        // used by MontageIOIViewModel
        loadObject("MMIOI_Display", "Display Indications of Interest in Montage");
        loadObject("MMIOI_ValidUntil", "Valid Until");
        loadObject("MMIOI_DisplayAll", "Display all indications");
        loadObject("MMIOI_DisplayValid", "Display only valid indications");
        // MMIOI_DisplayValidOrRecent and MMIOI_DisplayRecent both end without a number, and
        // MMIOI_minutes supplies the unit word that follows.
        loadObject("MMIOI_DisplayValidOrRecent", "Display indications that are valid or have expired in the last");
        loadObject("MMIOI_DisplayRecent", "Display indications that are valid and have been sent in the last");
        loadObject("MMIOI_minutes", "minutes");
        loadObject("MMIOI_Brokers", "Brokers");
        loadObject("MMIOI_AllBrokers", "All Brokers");
        loadObject("MMIOI_AvailableBrokers", "Available Brokers");
        loadObject("MMIOI_SelectedBrokers", "Selected Brokers");

        // used by MontageOptionsPanel - NYSEOpenBook
        loadObject("MMOP_ToB", "Top of Book:");
        loadObject("MMOP_ShowMM", "Show MMs");
        loadObject("MMOP_ShowECN", "Show ECNs");
        loadObject("MMOP_OB", "NYSE OpenBook:");
        loadObject("MMOP_OB_Title", "NYSE OpenBook ");
        loadObject("MMOP_NYOB", "NYOB");
        loadObject("MMOP_DoB", "Depth of Book:");
        loadObject("MMOP_ARCA", "ARCA");
        loadObject("MMOP_BATS", "BATS");
        loadObject("MMOP_BTRD", "BTRD");
        loadObject("MMOP_CHIX", "Chi-X");
        loadObject("MMOP_EDGAX", "EDGX/EDGA");
        loadObject("MMOP_ISLD", "NSDQ");
        loadObject("MMOP_TSX", "TSX");
        loadObject("MMOP_TURQ", "TURQ");
        loadObject("MMOP_CMEB", "CMEB");
        loadObject("MMOP_TotalOrOpenView", "TotalView/OpenView");
        loadObject("MMOP_TOVDepth", "Depth on MMs");
        loadObject("MMOP_TierDisplay", "Tier Display:");
        loadObject("MMOP_RegularTiers", "Regular Tiers");
        loadObject("MMOP_CollapseTiers", "Collapse Tiers");
        loadObject("MMOP_CentsTiers", "Cents per Tier");
        loadObject("MMOP_BasisTiers", "Basis Points per Tier");
        loadObject("MMOP_CollapseOrders", "Collapse Orders in Tiers");
        // Each Hint entry repeats its option name and adds the condition under which the option is
        // not available.
        loadObject("MMOP_CollapseOrders_Hint", "Collapse Orders in Tiers - Not available with Regular Tiers");
        loadObject("MMOP_CollapseMarketData", "Collapse Market Data in Tiers");
        loadObject("MMOP_CollapseMarketData_Hint", "Collapse Market Data in Tiers - Not available with Regular Tiers");
        loadObject("MMOP_AtBestDepth", "At Best");
        loadObject("MMOP_Misc", "Miscellaneous");
        loadObject("MMOP_SizeDivideBy100", "Show Size Divided by 100");
        loadObject("MMOP_AutoSuppressMM", "Auto Suppress  MMakers/NYOB");
        loadObject("MMOP_RemoveCrossedMM", "Remove Crossed MMs");
        loadObject("MMOP_SingleClickPriceUpdate", "Single Click to Update Price in Ticket or Action Confirm");
        loadObject("MMOP_AsianMontage", "Vertical View");
        // MMOP_AsianMontage_Hint and MMOP_DualScrollBars_Hint name each other, one for each of the
        // two options that exclude one another.
        loadObject("MMOP_AsianMontage_Hint", "Vertical View - Not available with Dual Scroll Bars");
        loadObject("MMOP_DualScrollBars", "Dual Scroll Bars");
        loadObject("MMOP_DualScrollBars_Hint", "Dual Scroll Bars - Not available with Vertical View");
        loadObject("MMOP_ShowSweep", "Show Montage Sweep (Single Sided Linked Tickets)");

        // used by FileBBSetupView
        loadObject("FBBSV_FilePath", "Order Drop Folder:");
        loadObject("FBBSV_Select", "Select...");
        loadObject("FBBSV_PollingDelay", "Polling Delay:");
        // Unit word shown beside the polling delay field; the delay is given in milliseconds, not
        // seconds.
        loadObject("FBBSV_Milliseconds", "milliseconds");
        loadObject("FBBSV_Processing", "Turn Order Processing");
        loadObject("FBBSV_On", "On");
        loadObject("FBBSV_Off", "Off");
        loadObject("FBBSV_Confirm", "Confirm Orders before sending");
        loadObject("FBBSV_ImportTitle", "Select");
        loadObject("FBBSV_FilePrefix", "File Prefix (optional):");

        // used by CustodianPluginPreferencePanel
        loadObject("CPluginPP_Display", "Display Custodian Plugin by Default");
        loadObject("CPluginPP_Title", "Custodian Plugin");

        // used by OESRLocPreferencePanel
        loadObject("OESLPP_NewLocationPrompt", "Location name");
        loadObject("OESLPP_BorderTitle", "Short Locates");
        loadObject("OESLPP_Title", "Short Locates");
        loadObject("OESLPP_Add", "Add...");
        loadObject("OESLPP_Remove", "Remove");

        // used by OEReportsPreferencePanel
        loadObject("OEREPP_BorderTitle", "Reports Emails");
        loadObject("OEREPP_Title", "Reports Emails");
        loadObject("OEREPP_NewEmailPrompt", "Email address");

        // used by TMSOrderTicketPreferencePanel
        loadObject("TMSOTPP_NewLocationPrompt", "Location name");
        loadObject("TMSOTPP_BorderTitle", "Notes");
        loadObject("TMSOTPP_Title", "Notes");
        loadObject("TMSOTPP_Add", "Add...");
        loadObject("TMSOTPP_Remove", "Remove");

        // used by OESOrderDestinationDialog
        loadObject("OESODTitle", "Short Locate Required");
        // HTML text whose <br> splits the prompt into two centered lines.
        loadObject("OESOP_Prompt", "<html><center>Enter the firm that will deliver securities and<br>the approval code as applicable.</center></html>");
        loadObject("OESOP_Symbol", "Symbol:");
        loadObject("OESOP_Size", "Size:");
        loadObject("OESOP_Firm", "Short Locate:");
        loadObject("OESOP_Approval", "Approval Code / Notes:");
        loadObject("OESOP_Loan", "Loan Rate:");
        // HTML text with Java-escaped double quotes around OK, which show as ordinary quote marks.
        loadObject("OESOP_Help", "<html><center>By clicking \"OK\" you are representing that<br>you have located stock for delivery.</center></html>");
        // Same pattern as HTCBD_Prompt further down: {0} takes a symbol, for example "ABC is not
        // on the Easy to Borrow List".
        loadObject("OESOP_Header", "{0} is not on the Easy to Borrow List");

        // used by OEReferenceIDPreferencePanel
        loadObject("OERIDPP_NewPrompt", "Ref ID Name");
        loadObject("OERIDPP_BorderTitle", "Reference IDs");
        loadObject("OERIDPP_Title", "Reference IDs");
        loadObject("OERIDPP_Add", "Add...");
        loadObject("OERIDPP_Remove", "Remove");
        loadObject("OERIDPP_MakeDefault", "Set Default");
        loadObject("OERIDPP_RemoveDefault", "Clear Default");
        loadObject("OERIDPP_DisplayRefID", "Display Ref ID field in Ticket");
        loadObject("OERIDPP_RefIDEditable", "Allow user to manually enter Ref IDs not in the list");
        loadObject("OERIDPP_RefIDEditableOnConfirm", "Allow Edit at Order Confirmation");

        // used by OEDescriptionPreferencePanel
        loadObject("OEDESCPP_NewPrompt", "Enter Description:");
        loadObject("OEDESCPP_BorderTitle", "Descriptions");
        loadObject("OEDESCPP_Title", "Description");
        loadObject("OEDESCPP_Add", "Add...");
        loadObject("OEDESCPP_Remove", "Remove");

        // used by OEInfoTabPreferencePanel
        loadObject("OEDESCPP_AutoCalc", "Disable Automatic Calculation of Shares");
        loadObject("OEDESCPP_LinkAccount", "Link Account");
        loadObject("OEDESCPP_AllocatedTotals", "Allocated Trade Totals");
        loadObject("OEDESCPP_AllocatedTotalsShowBuys", "Show Buy Totals Line");
        loadObject("OEDESCPP_AllocatedTotalsShowSells", "Show Sell Totals Line");
        loadObject("OEDESCPP_AllocatedTotalsShowAll", "Show Combined Totals Line");
        loadObject("OEDESCPP_AllocatedTotalsColor", "Colorize Buy/Sell Total Lines");

        // View OrderEntry
        loadObject("OE_Frame_Title", "Order Entry");

        // View Options
        loadObject("OC_Frame_Title", "Options");

        //new Filter Panel
        loadObject("OC_Frame_Filter_Warning", "No Options displayed due to filtering criteria. Please click to edit...");

        // View Options Print
        loadObject("OCPV_Print_Title", "Options - ");

        // Login dialog
        loadObject("OEL_Frame_Title", "Order Server Authentication");
        loadObject("OEL_IPAddress_Title", "Server IP Address");
        // Ends in a trailing space, unlike the two backup labels after it, which carry their
        // number 2 or 3 inside the text.
        loadObject("OEL_BackupIPAddress1_Title", "Backup Server IP Address ");
        loadObject("OEL_BackupIPAddress2_Title", "Backup Order Entry Server IP Address 2");
        loadObject("OEL_BackupIPAddress3_Title", "Backup Order Entry Server IP Address 3");
        loadObject("OEL_Username", "User Name");
        loadObject("OEL_Password", "Password");

        // used by OptionsChainTableModel
        loadObject("OCSTM_StrikeColumn", "Strike");
        loadObject("OCSTM_ExpireColumn", "Expiration");

        // used by OptionChainSettingsDialog
        loadObject("OCS_Composite_String", "Composite");
        loadObject("OCS_ISE_String", "ISE");
        loadObject("OCS_CBOE_String", "CBOE");
        loadObject("OCS_AMEX_String", "AMEX");
        loadObject("OCS_PCX_String", "NYSE");
        loadObject("OCS_PHLX_String", "PHLX");
        loadObject("OCS_BOX_String", "BOX");
        loadObject("OCS_NASD_String", "NASD");
        loadObject("OCS_BATS_String", "BATS");
        loadObject("OCS_C2_String", "C2");
        loadObject("OCS_NAS_BX_String", "NAS BX");
        loadObject("OCS_MIA_String", "MIA");
        loadObject("OCS_GEM_String", "GEM");
        loadObject("OCS_EDGX_String", "EDGX");
        loadObject("OCS_ISE_Mercury_String", "ISE Mercury");
        loadObject("OCS_MIAX_PEARL_String", "MIAX PEARL");
        loadObject("OCS_MIAX_EMERALD_String", "MIAX EMERALD");
        loadObject("OCS_MEMX_String", "MEMX");

        loadObject("OCS_ShowAll_String", "Show All");

        // Range
        loadObject("OCS_AtTheMoney_String", "At The Money");
        // OCS_1_String through OCS_30_String each hold their own number as text, 1 to 30. The At
        // The Money, All Months and All in List entries around them complete the choices.
        loadObject("OCS_1_String", "1");
        loadObject("OCS_2_String", "2");
        loadObject("OCS_3_String", "3");
        loadObject("OCS_4_String", "4");
        loadObject("OCS_5_String", "5");
        loadObject("OCS_6_String", "6");
        loadObject("OCS_7_String", "7");
        loadObject("OCS_8_String", "8");
        loadObject("OCS_9_String", "9");
        loadObject("OCS_10_String", "10");
        loadObject("OCS_11_String", "11");
        loadObject("OCS_12_String", "12");
        loadObject("OCS_13_String", "13");
        loadObject("OCS_14_String", "14");
        loadObject("OCS_15_String", "15");
        loadObject("OCS_16_String", "16");
        loadObject("OCS_17_String", "17");
        loadObject("OCS_18_String", "18");
        loadObject("OCS_19_String", "19");
        loadObject("OCS_20_String", "20");
        loadObject("OCS_21_String", "21");
        loadObject("OCS_22_String", "22");
        loadObject("OCS_23_String", "23");
        loadObject("OCS_24_String", "24");
        loadObject("OCS_25_String", "25");
        loadObject("OCS_26_String", "26");
        loadObject("OCS_27_String", "27");
        loadObject("OCS_28_String", "28");
        loadObject("OCS_29_String", "29");
        loadObject("OCS_30_String", "30");

        loadObject("OCS_AllMonths_String", "All Months");

        loadObject("OCS_AllInList_String", "All in List");

        loadObject("OCS_QuickAccess_TabName", "Quick Access");

        // used by OptionsPreferenceDialog
        loadObject("OCOOptionsString", "Options Preferences");
        loadObject("OCOOptionsWindowName", "Options");
        // OCOOptionsTabString holds "General", another separate copy of the same word used
        // elsewhere in this table.
        loadObject("OCOOptionsTabString", "General");

        loadObject("OCOOptionsGreekString", "Greeks");

        loadObject("OCGOP_Underlier", "Underlier:");
        loadObject("OCGOP_UseUnderlierPrice", "Use Price Field:");
        loadObject("OCGOP_UseFixedUnderlierPrice", "Use Fixed Price:");

        loadObject("OCGOP_Option", "Option Premium:");
        loadObject("OCGOP_UseOptionPrice", "Use Price Field:");
        loadObject("OCGOP_UseFixedOptionPrice", "Use Fixed Price:");

        loadObject("OCGOP_Volatility", "Volatility:");
        // Several OCGOP_ keys spell "Volatilty" or "Volatiltiy". The keys must be used exactly as
        // written, whatever the spelling of the visible values.
        loadObject("OCGOP_UseVolatiltyType", "Use Volatility Type:");
        loadObject("OCGOP_UseFixedVolatilty", "Use Fixed Volatility:");
        loadObject("OCGOP_ImpliedVolatiltiy", "Implied Volatility");
        loadObject("OCGOP_ATMImpliedVolatiltiy", "ATM Implied Volatility");
        loadObject("OCGOP_OptLiveImpliedVolatiltiy", "OptLive Implied Volatility");
        loadObject("OCGOP_SettledImpliedVolatiltiy", "Settled Implied Volatility");
        loadObject("OCGOP_MedianImpliedVolatiltiy", "Median Implied Volatility");
        loadObject("OCGOP_HistoricVolatiltiy", "Historic Volatility");

        loadObject("OCGOP_Expiration", "Expiration:");
        loadObject("OCGOP_UseExpiration", "Use Expiration Date");
        loadObject("OCGOP_UseFixedExpiration", "Use Fixed Number Of Days:");
        loadObject("OCGOP_InterestRateTitle", "Interest Rate");
        // Built as "Interest Rate  " + PERCENT_CHAR + ":", with two spaces before the sign, giving
        // "Interest Rate  %:" in a '%' locale.
        loadObject("OCGOP_InterestRate", "Interest Rate  " + PERCENT_CHAR + ":");
        // HTML string with a <br> and a literal "%" inside "(0.0%)". That sign is written out and
        // does not follow PERCENT_CHAR.
        loadObject("OCGOP_InterestRateFutures", "<html>Interest rate for Options on Futures<br>will be zero (0.0%)</html>");

        // Preference Apply to group
        loadObject("OCGOP_ApplyToTitle", "Apply Settings To");
        loadObject("OCGOP_UseSingleOption", "Single Option:");
        loadObject("OCGOP_UseOptionChain", "Underlier:");
        loadObject("OCGOP_UseAllOptionsKeepCurrent", "All options. Keep existing settings.");
        loadObject("OCGOP_UseAllOptionsClearAll", "All options. Clear existing settings.");

        loadObject("OCGOP_BlackScholes", "Black&Scholes");
        loadObject("OCGOP_Binomial", "CRR Binomial");
        loadObject("OCGOP_PricingModel", "Pricing Model");

        ///////
        // News View Settings
        ///////

        // News preferences dialog
        loadObject("NOD_Title", "News Preferences");
        loadObject("NODWindowName", "News");
        loadObject("NOD_Genereal_Tab", "General");

        // used by NewsOptionsPanel
        loadObject("NOP_MaxNum_Headlines", "(max ");
        loadObject("NOP_MaxNum_Headlines1", ")");
        loadObject("NOP_Num_Headlines", "Maximum number of Headlines");
        loadObject("NOP_EndDate", "End Date");
        loadObject("NOP_Today", "Today");

        // News
        loadObject("News_Frame_Title", "News");
        // Upper-case identifier, not display text like the frame title above it.
        loadObject("News_Layout_Id", "NEWS");
        loadObject("News_Search", "Search");
        loadObject("News_Story", "Story");

        // used by NewsListView
        loadObject("NLV_Time_Str", "Time");
        loadObject("NLV_Source_Str", "Source");
        loadObject("NLV_Subject_Str", "Subject");

        // used by NewsStoryView
        loadObject("NStoryV_RetrievingStoryString", "Retrieving story");
        loadObject("NStoryV_NoNewsString", "No news");

        // used by NewsSearchView
        loadObject("NSV_Title_Str", "News Search");
        loadObject("NSV_Symbol_Str", "Symbols:");
        loadObject("NSV_Keywords_Str", "Keywords:");
        loadObject("NSV_Source_Str", "Source:");
        loadObject("NSV_Search_Str", "Search");
        loadObject("NSV_Clear_Str", "Clear");
        loadObject("NSV_SearchingForNews", "Searching for news");

        // New News View
        loadObject("NEWS_Label_RefineSearch", "Refine Search");
        loadObject("NEWS_Label_SourceCheckbox", "Sources");
        loadObject("NEWS_Label_QWListCheckbox", "QW Lists");
        loadObject("NEWS_Label_CheckboxesTooltip", "To add symbols to the refinement list, enter them into the symbol cycling text field.");
        loadObject("NEWS_Label_SymbolLinking", "Sym:");
        loadObject("NEWS_Label_Keywords", "Keywords: ");
        // Begins with "\n " and has a second "\n " in the middle, so as multi-line text it starts
        // on the second line and puts the CTRL + click hint on a line of its own.
        loadObject("NEWS_Label_EmtpyStoryPanel", "\n Select a news story to display. \n CTRL + click to open a story in a new tab.");
        loadObject("NEWS_Label_StoryPanelRetrieving", "Retrieving News Story");

        // Search options
        //Conditions
        loadObject("NEWS_Search_All", "All");
        loadObject("NEWS_Search_Headline", "Headline");
        loadObject("NEWS_Search_Body", "Body");
        loadObject("NEWS_Search_Contains", "Contains");
        loadObject("NEWS_Search_BeginsWith", "Begins With");
        loadObject("NEWS_Search_EndsWith", "Ends With");

        // Layout Keys
        loadObject("NEWS_Layout_HorizontalDividerKey", "horizontalDividerLocation");
        loadObject("NEWS_Layout_VerticalDividerKey", "verticalDividerLocation");
        loadObject("NEWS_Layout_LinkedSymbolKey", "linkedSymbolNews");
        loadObject("NEWS_Layout_SymbolRefinementKey", "symbolRefinementList");
        loadObject("NEWS_Layout_SelectedRefinementsKey", "selectedRefinements");
        loadObject("NEWS_Layout_ColumnNamesKey", "columnNames");
        loadObject("NEWS_Layout_NumberOfColumnsKey", "numberOfColumns");
        loadObject("NEWS_Layout_ColumnWidthsKey", "columnWidth");
        loadObject("NEWS_Label_ExpandedCheckboxesKey", "expandedCheckboxes");

        // Preference Keys
        loadObject("NEWS_Preferences_MaxNumHeadlines", "maxNumberHeadlinesPreference");
        loadObject("NEWS_Preferences_NewsFont", "newsFontPreference");
        loadObject("NEWS_Preferences_NewsColorScheme", "newsColorSchemePreference");

        // Columns
        loadObject("NEWS_Time_Field", "Time");
        loadObject("NEWS_Source_Field", "Source");
        loadObject("NEWS_Headline_Field", "Headline");
        loadObject("NEWS_StorySymbols_Field", "Symbols");
        loadObject("NEWS_StoryCategories_Field", "Categories");
        loadObject("NEWS_StoryExchange_Field", "Exchange");

        // MyLayoutRestore
        loadObject("MyLayoutRestore_Frame_Title", "Layout Restore");

        // QuoteWatch Options Panel
        loadObject("QWOP_NumRows", "Set number of rows in table to:");
        loadObject("QWOP_AutocyclePeriod", "Autocycle period:");
        // Fragment ending a bracketed maximum, like NOP_MaxNum_Headlines1, but here the text holds
        // " max)".
        loadObject("QWOP_MaxNumRows", " max)");
        loadObject("QWOP_Seconds", "seconds");
        loadObject("QWOD_Title", "QuoteWatch Preferences");
        loadObject("QWOD_LME_Title", "LME Preferences");
        loadObject("QWOD_WindowName", "QuoteWatch");
        loadObject("QWOD_Options", "Table");

        // The below strings are used by both quick quote and exchanges panel
        loadObject("Connected_Str", "connected");
        loadObject("TryingCnct_Str", "trying to connect");

        // QuoteWatch PopUp Menu
        loadObject("QW_Rem_Column_menu", "Remove Field");
        loadObject("QW_Del_Column_menu", "Delete Field");
        loadObject("QW_Font_menu", "Font...");
        loadObject("QW_Edit_menu", "Edit");
        loadObject("QW_AddPane_menu", "Add Pane");
        loadObject("QW_RemovePane_menu", "Remove Pane");
        loadObject("QW_UnsortColumn", "Unsort");
        loadObject("QW_InsertNextContract_mi", "Insert Next Contract");
        loadObject("QW_OpenSpreadMatrix", "View In Spread Matrix");
        loadObject("QW_InsertNextContracts_mi", "Insert Next Contract(s)...");
        loadObject("QW_InsertContracts", "Insert Contracts");
        loadObject("QW_RollToNextContract_mi", "Roll To Next Contract");
        loadObject("QW_CreateMLS", "Create MultiLeg Spread (MLS)");
        loadObject("QW_OpenBM", "Open Base Metals");
        loadObject("QW_Create_USBasisSpread", "Create US Basis Spread");
        loadObject("QW_Create_USBasisFlySpread", "Create US Basis Fly Spread");
        // Question text for removing a pane that still holds symbols; QW_RemovePane_Title supplies
        // the matching dialog title.
        loadObject("QW_RemovePane_Warning", "This pane contains symbols that will be lost. Remove pane anyway?");
        loadObject("QW_RemovePane_Title", "Remove Pane");

        // QuoteWatch view title
        loadObject("QW_Frame_Title", "QuoteWatch");

        // QuoteWatch Light view line
        loadObject("QW_Lite_Frame_Title", "QuoteWatch Lite");

        // Charts Light view title
        loadObject("Charts_Lite_Frame_Title", "Charts Lite");

        // FX Ticket
        loadObject("FX_Ticket_Frame_Title", "FX Ticket");
        loadObject("FX_Ticket_PM_Frame_Title", "Precious Metals");

        // Bloomberg Grid
        loadObject("FX_Grid_Frame_Title", "FX Grid");

     // symphony etc
        loadObject("Symphony_Title", "Symphony");
        loadObject("Cfs_Html_Frame_Title", "Customer Fields");
        loadObject("Cfs_Html_Shortable_Frame_Title", "Update Shortable Quantity - ");

        // LME view title
        loadObject("LME_Frame_Title", "LME");

        // FilterPanelFields
        loadObject("FPF_Title_String", "Filter");

        // StudyMenu (popup when right clicked on chart)
        loadObject("SM_TimeFrame_menu", "Time Frame...");
        loadObject("SM_StudySetup_menu", "Study Setup...");
        loadObject("SM_AddChart_menu", "Add Pane");
        loadObject("SM_RemChart_menu", "Remove Pane");
        loadObject("SM_MenuBar_menu", "Menu Bar");
        loadObject("SM_Edit_menu", "Edit");
        loadObject("SM_DispOpt_menu", "View");
        loadObject("SM_ExpChart_menu", "Expand Chart");
        loadObject("SM_CondChart_menu", "Condense Chart");
        loadObject("SM_ViewAllChart_menu", "View All");
        loadObject("SM_ViewNormalChart_menu", "View Normal");
        loadObject("SM_Grids_menu", "Grids...");
        loadObject("MC_ColorOptions_menu", "Color Schemes...");

        // The Study sublist
        loadObject("SLT_Title", "Available Studies: ");
        loadObject("SLT_Help", "Drag a study and drop it on the desired chart pane.");

        // StudyStrip
        loadObject("SSP_Title", "Studies");
        loadObject("SSP_AddStudy", "Add Study...");
        loadObject("SSP_RemoveStudy", "Remove Study");
        loadObject("SSP_MoveStudyUp", "Move Study Up");
        loadObject("SSP_MoveStudyDown", "Move Study Down");
        loadObject("SSP_StudyParameters", "Edit Study Parameters...");

        // For ratio spreads
        loadObject("SSP_Sym1String", "Sym1");
        loadObject("SSP_Sym2String", "Sym2");

        ///////
        // Chart View Setting for App-Launcher
        ///////

        //used by SymbolSearchDialog
        loadObject("SSD_Title_Str", "Chart Setup");

        //used by ConnectionSetupDialog - Connection Setup

        //Title
        loadObject("CSD_Title_Str", "Connection Setup");

        //Adminstration Server
        loadObject("CSD_AServer_Str", "Authentication Server");
        //Backup Server
        loadObject("CSD_BServer_Str", "Backup Authentication Server 1");
        //Backup Server 2
        loadObject("CSD_BServer2_Str", "Backup Authentication Server 2");
        //Backup Server 3
        loadObject("CSD_BServer3_Str", "Backup Authentication Server 3");

        //Host Label
        loadObject("CSD_Host_Str", "Host:");
        //Port Label
        loadObject("CSD_Port_Str", "Port:");

        //Username Label
        loadObject("CSD_Username_Str", "Username:");
        //Password Label
        loadObject("CSD_Password_Str", "Password:");

        //Proxy Settings Panel border string
        loadObject("CSD_ProxySettings_Str", "Proxy Settings");
        //Proxy Server Panel border string
        loadObject("CSD_ProxyServer_Str", "Proxy Server");
        //Authentication Panel name
        loadObject("CSD_Authentication_Str", "Authentication");
        //Protocl Panel name
        loadObject("CSD_Protocol_Str", "Protocol");

        //DataReset Label
        loadObject("CSD_Reset_Str", "Reset");

        //Protocol radio button label for reference panel
        loadObject("CSD_SOCKS_Str", "SOCKS");
        loadObject("CSD_HTTP_Str", "HTTP");

        //Connection Type radio button label for reference panel
        loadObject("CSD_ConnectionType_Str", "Connection Type");
        loadObject("CSD_DirectConnect_Str", "Direct Connect");
        loadObject("CSD_Tunnel_Str", "HTTP Tunnel");
        loadObject("CSD_ConnectProxy_Str", "Connect using proxy");

        loadObject("CSC_OrderEntryServer_Str", "Order Entry Server");
        loadObject("CSC_Backup1OrderEntryServer_Str", "Backup Order Entry Server 1");
        loadObject("CSC_Backup2OrderEntryServer_Str", "Backup Order Entry Server 2");
        loadObject("CSC_Backup3OrderEntryServer_Str", "Backup Order Entry Server 3");

        //Error to display when the port number is invalid in connection setup
        loadObject("CSC_InvalidPortNumMessage_Str", "Invalid Port Number");

        loadObject("CSC_EnableCustomFields_Str", "Enable Custom Fields");

        // GenericCellRenderer
        loadObject("FB_Symbol_Title", "Symbol");
        loadObject("FB_SymbolDisplay_Title", "Symbol Display");
        loadObject("FB_Last_Title", "Last");
        loadObject("FB_Last_Plus_Title", "Last+");
        loadObject("FB_High", "High");
        loadObject("FB_Low", "Low");
        loadObject("FB_Net_Title", "Net");
        loadObject("FB_Color_Pack", "Color Pack");
        loadObject("FB_Bid_Title", "Bid");
        loadObject("FB_Ask_Title", "Ask");
        loadObject("FB_High_Title", "High");
        // FB_High_Title and FB_Low_Title repeat the text of FB_High and FB_Low above under
        // different keys.
        loadObject("FB_Low_Title", "Low");
        loadObject("FB_Volume_Title", "Volume");
        loadObject("FB_ASize_Title", "ASize");
        loadObject("FB_BSize_Title", "BSize");
        // FB_BS_Total_Title and FB_AS_Total_Title hold the same text as FB_BSTotalOptions_Title
        // and FB_ASTotalOptions_Title in the options block below.
        loadObject("FB_BS_Total_Title", "BSTotalSize(Options)");
        loadObject("FB_AS_Total_Title", "ASTotalSize(Options)");
        loadObject("FB_LSize_Title", "LSize");
        loadObject("FB_LastSize_Title", "LastSize");
        loadObject("FB_BSxAS_Title", "BSxAS");
        loadObject("FB_PClose_Title", "PClose");
        loadObject("FB_Stop_Price_Title", "Stop Price");
        loadObject("FB_Entry_Price_Title", "Entry Price");
        loadObject("FB_Open_Title", "Open");
        loadObject("FB_TickVolume_Title", "TicVol");
        // Built from PERCENT_CHAR, so it reads "Change%" in a '%' locale. The "Change%+" entry
        // just after writes a literal "%" that stays fixed.
        loadObject("FB_NetChangePercent_Title", "Change" + PERCENT_CHAR);
        loadObject("FB_NetChangePercentPlus_Title", "Change%+");
        // Gives "Range%" in a '%' locale. The empty string after PERCENT_CHAR adds nothing to the
        // value.
        loadObject("FB_RangePercent_Title", "Range" + PERCENT_CHAR + "");
        loadObject("FB_Limit_Up_Title", "Limit-UpPx");
        loadObject("FB_Limit_Down_Title", "Limit-DownPx");
        loadObject("FB_QuoteTrend_Title", "Trend");
        loadObject("FB_Trajectory_Title", "Trajectory");
        // ChangeOp, VolAve and the weighted VolAve entry below all take PERCENT_CHAR in the same
        // way. The weighted one appends "W" after the sign.
        loadObject("FB_ChangeOPPercent_Title", "ChangeOp" + PERCENT_CHAR);
        loadObject("FB_NetOpen_Title", "NetOp");

        loadObject("FB_Name_Title", "Exchange Description");
        loadObject("FB_Exchange_Title", "Exchange");
        loadObject("FB_Mid_Title", "Mid");
        loadObject("FB_Mean_Title", "Mean");
        loadObject("FB_CAsk_Title", "CAsk");

        loadObject("FB_CBid_Title", "CBid");
        loadObject("FB_CMid_Title", "CMid");

        loadObject("FB_MinSinceOpen_Title", "MinSinceOpen");
        loadObject("FB_OpenTime_Title", "OpenTime");
        loadObject("FB_CloseTime_Title", "CloseTime");
        loadObject("FB_OpenDateTime_Title", "OpenDateTime");
        loadObject("FB_CloseDateTime_Title", "CloseDateTime");

        loadObject("FB_VolAvePercent_Title", "VolAve" + PERCENT_CHAR);
        loadObject("FB_Arrival_Title", "Arrival");
        loadObject("FB_VolAvePercentWeighted_Title", "VolAve" + PERCENT_CHAR + "W");
        loadObject("FB_Cusip_Title", "Cusip");
        loadObject("FB_Figi_Title", "FIGI");
        loadObject("FB_Sedol_Title", "SEDOL");
        loadObject("FB_Isin_Title", "ISIN");
        loadObject("FB_OpenI_Title", "OpenInt");
        loadObject("FB_TotalDFlow_Title", "TotalMFlow");
        loadObject("FB_TotalVol_Title", "TotalVol");
        loadObject("FB_VWAP_Title", "VWAP");

        loadObject("FB_SPREAD_RATIOS_Title", "Spread Ratios");
        loadObject("FB_TradeMCenter_Title", "TrdMktCtr");
        loadObject("FB_BidMCenter_Title", "BidMktCtr");
        loadObject("FB_AskMCenter_Title", "AskMktCtr");
        // FB_FormT_Title holds "Last+", the same text as FB_Last_Plus_Title, under a different
        // key.
        loadObject("FB_FormT_Title", "Last+");
        loadObject("FB_FormTSize_Title", "LSize+");
        loadObject("FB_FormTSize_F_Title", "LSize+F");
        loadObject("FB_FormTNet_Title", "Net+");
        loadObject("FB_ExchangeCode_Title", "Exch");
        loadObject("FB_PrimaryListing_Title", "PrimaryListing");
        loadObject("FB_Issuer_Title", "Issuer");
        loadObject("FB_BBGUndelierIssuer_Title", "BBG Und Issuer");
        loadObject("FB_TickValue_Title", "TickValue");
        loadObject("FB_TheoreticalOpenPrice_Title", "TheorOpen");
        loadObject("FB_ExchangeNum_Title", "Exchange #");
        loadObject("FB_Currency_Title", "Currency");
        loadObject("FB_RIC_Title", "RIC");
        loadObject("FB_Bloomberg_Title", "Bloomberg");
        loadObject("FB_GL_Title", "GL");
        loadObject("FB_DFT_Title", "Datafeed ID");
        loadObject("FB_RENTAZO_Title", "TickerID");
        loadObject("FB_TickIncrement_Title", "TickIncrement");
        loadObject("FB_Auction_Title", "Auction");
        loadObject("FB_MDSource_Title", "MDSource");
        loadObject("FB_TickIncrID_Title", "TickIncrID");
        loadObject("FB_CME_Price_Multiplier_Title", "CME Price Multiplier");
        loadObject("FB_CME_Strike_Price_Multiplier_Title", "CME Strike Price Multiplier");
        loadObject("FB_BrokerBuy_Title", "BrokerBuy");
        loadObject("FB_BrokerSell_Title", "BrokerSell");
        loadObject("FB_ECNTrade_Title", "ECNTrade");
        loadObject("FB_ECNSize_Title", "ECNSize");
        loadObject("FB_ECNVolume_Title", "ECNVol");

        // Options fields
        loadObject("FB_CurrentVolatility_Title", "CurVo");
        loadObject("FB_Delta_Title", "Delta");
        loadObject("FB_Gamma_Title", "Gamma");
        loadObject("FB_ImpliedVolatility_Title", "ImpVol");
        loadObject("FB_IntrinsicValue_Title", "Intrin");
        loadObject("FB_Lambda_Title", "Lambda");
        loadObject("FB_OP_TV_Title", "OP-TV");
        loadObject("FB_Rho_Title", "Rho");
        loadObject("FB_Theta_Title", "Theta");
        loadObject("FB_TheoreticalValue_Title", "ThVal");
        loadObject("FB_TVP_Title", "TVP");
        loadObject("FB_Vega_Title", "Vega");
        loadObject("FB_Underlyer_Title", "Underlier");
        loadObject("FB_CallPut_Title", "Call/Put");
        loadObject("FB_StrikePrice_Title", "StrikePrice");
        loadObject("FB_ExpireDate_Title", "ExpireDate");
        loadObject("FB_DaysToExpire_Title", "DaysToExpire");
        loadObject("FB_OptionType_Title", "OptionType");
        loadObject("FB_OptExercise_Title", "Exercise");
        loadObject("FB_BSTotalOptions_Title", "BSTotalSize(Options)");
        loadObject("FB_ASTotalOptions_Title", "ASTotalSize(Options)");
        loadObject("FB_BSxASTotalOptions_Title", "BSxAS(Options)");
        loadObject("FB_ContrSize_Title", "ContrSize");
        loadObject("FB_ValOnePoint_Title", "ValOnePoint");
        loadObject("FB_ContrUnits_Title", "ContrUnits");

        // Combos/defs field strings - for order entry
        loadObject("FB_InstType_Title", "InstType");
        loadObject("FB_Strategy_Desc_Title", "Description");

        loadObject("FB_TradingStatus_Title", "Quote State");
        loadObject("FB_SSX_Restriction_Title", "SSX Restriction");
        loadObject("FB_SSX_Test", "SSX Test");
        loadObject("FB_Price_Base", "PriceBase");

        loadObject("FB_Country_Flag", "Flag");
        loadObject("FB_Country_Code", "Country");
        loadObject("FB_Company_Logo", "Company Logo");
        loadObject("FB_SettlePx", "SettlePx");

        loadObject("FB_StrikeQty_Title", "StrkQty");
        loadObject("FB_PremMult_Title", "PremMult");
        loadObject("FB_StrkMult_Title", "StrkMult");

        // QuoteRequest
        loadObject("FB_SettlementType", "SettleType");

        // For order entry
        loadObject("FB_TradingStatus_Code_1", "Opening Delay");
        // The key suffixes are single characters: the digits 1 to 6, the letters H, Q, T and P,
        // and the symbols !, @, # and ~. Codes 2 and H share "Halted Trading", 3 and T share
        // "Resumed Trading", and ~ and P share the LULD pause text.
        loadObject("FB_TradingStatus_Code_2", "Halted Trading");
        loadObject("FB_TradingStatus_Code_3", "Resumed Trading");
        loadObject("FB_TradingStatus_Code_4", "No Open/No Resume");
        loadObject("FB_TradingStatus_Code_5", "Price Indication");
        loadObject("FB_TradingStatus_Code_6", "Trading Range Indication");
        loadObject("FB_TradingStatus_Code_H", "Halted Trading");
        loadObject("FB_TradingStatus_Code_Q", "Quotation Resumption");
        loadObject("FB_TradingStatus_Code_T", "Resumed Trading");
        loadObject("FB_TradingStatus_Code_!", "Circuit Breaker Halt 1");
        loadObject("FB_TradingStatus_Code_@", "Circuit Breaker Halt 2");
        loadObject("FB_TradingStatus_Code_#", "Circuit Breaker Halt 3");
        loadObject("FB_TradingStatus_Code_~", "Volatility Trading Pause (LULD)");
        loadObject("FB_TradingStatus_Code_P", "Volatility Trading Pause (LULD)");

        // The SSX restriction codes 0, 1 and 2 map to the no-test, test and continued-test texts.
        loadObject("FB_SSX_Restriction_Code_0", "No SSX Price Test");
        loadObject("FB_SSX_Restriction_Code_1", "SSX Price Test");
        loadObject("FB_SSX_Restriction_Code_2", "SSX Price Test Cont.");

        loadObject("FB_PE_Title", "PE");
        loadObject("FB_EPSy_Title", "EPSy");
        loadObject("FB_EPSq_Title", "EPSq");
        loadObject("FB_Capital_Title", "Capital");
        loadObject("FB_1MoHigh_Title", "1MoHigh");
        loadObject("FB_1MoLow_Title", "1MoLow");
        loadObject("FB_1WeekHigh_Title", "1WeekHigh");
        loadObject("FB_1WeekLow_Title", "1WeekLow");
        loadObject("FB_52WkHigh_Title", "52WkHigh");
        loadObject("FB_52WkLow_Title", "52WkLow");
        loadObject("FB_P2Close_Title", "P2Close");
        loadObject("FB_P2Low_Title", "P2Low");
        loadObject("FB_P2Open_Title", "P2Open");
        loadObject("FB_P2Volume_Title", "P2Volume");
        // FB_PClose_Title is loaded here a second time with the text "PClose", the same text it
        // received earlier in this method.
        loadObject("FB_PClose_Title", "PClose");
        loadObject("FB_PLow_Title", "PLow");
        loadObject("FB_POpen_Title", "POpen");
        loadObject("FB_PVolume_Title", "PVolume");
        loadObject("FB_VolAvg20_Title", "VolAvg20");
        loadObject("FB_SharesM_Title", "SharesM");
        loadObject("FB_xDivDate_Title", "xDivDate");
        loadObject("FB_EarnM_Title", "EarnM");
        loadObject("FB_Beta_Title", "Beta");
        loadObject("FB_Divd_Title", "Div'd");
        loadObject("FB_Yield_Title", "Yield");
        loadObject("FB_PHigh_Title", "PHigh");
        loadObject("FB_P2High_Title", "P2High");
        loadObject("FB_SAM_Title", "SAM");
        loadObject("FB_Voltility_CC_Title", "Volt_CC");
        loadObject("FB_VolAvg60_Title", "VolAvg60");
        loadObject("FB_VolHi60_Title", "VolHi60");
        loadObject("FB_Avg20DayRng_Title", "Avg20DayRng");
        // The moving-average and indicator keys carry their period inside both the key and the
        // value, for example FB_PMAV_200_Title holds "P_MAV_200".
        loadObject("FB_PMAV_199_Title", "P_MAV_199");
        loadObject("FB_PMAV_200_Title", "P_MAV_200");
        loadObject("FB_PMAV_49_Title", "P_MAV_49");
        loadObject("FB_PMAV_50_Title", "P_MAV_50");
        loadObject("FB_PMAV_19_Title", "P_MAV_19");
        loadObject("FB_PMAV_20_Title", "P_MAV_20");
        loadObject("FB_PMAV_99_Title", "P_MAV_99");
        loadObject("FB_PMAV_100_Title", "P_MAV_100");
        loadObject("FB_PMAV_4_Title", "P_MAV_4");
        loadObject("FB_PMAV_9_Title", "P_MAV_9");
        loadObject("FB_PMAV_12_Title", "P_MAV_12");
        loadObject("FB_PADX_14_Title", "P_ADX_14");
        loadObject("FB_PRSI_8_Title", "P_RSI_8");
        loadObject("FB_PRSI_14_Title", "P_RSI_14");
        loadObject("FB_PBBTop_20_Title", "P_BBTop_20");
        loadObject("FB_PBBBot_20_Title", "P_BBBot_20");
        loadObject("FB_PEMA_4_Title", "P_EMA_4");
        loadObject("FB_PEMA_9_Title", "P_EMA_9");
        loadObject("FB_PEMA_19_Title", "P_EMA_19");
        loadObject("FB_PEMA_49_Title", "P_EMA_49");
        loadObject("FB_PEMA_99_Title", "P_EMA_99");
        loadObject("FB_PEMA_199_Title", "P_EMA_199");
        loadObject("FB_SalesM_Title", "SalesM");
        loadObject("FB_projEPSy_Title", "projEPSy");
        loadObject("FB_prevEPSq_Title", "prevEPSq");
        loadObject("FB_FiveYr_Title", "FiveYr");
        loadObject("FB_InstHeld_Title", "InstHeld");
        loadObject("FB_YrHigh_Title", "YrHigh");
        loadObject("FB_YrLow_Title", "YrLow");

        // News headlines payload display
        loadObject("FB_LastNewsTime", "NewsTime");
        loadObject("FB_NumNewsStories", "News");
        // Truncated column text "Volum", kept in the value as written.
        loadObject("FB_VolumeTruncated", "Volum");

        loadObject("FB_TradeLotSize_Title", "TradeLotSize");
        loadObject("FB_RoundLotSize_Title", "RoundLotSize");

        // Open auction fields
        loadObject("FB_OISharesPaired", "OISharesPaired");
        loadObject("FB_OISharesImbalance", "OISharesImbalance");
        loadObject("FB_OIImbalanceSide", "OIImbalanceSide");
        loadObject("FB_OICurrentRefPrice", "OICurrentRefPrice");
        loadObject("FB_OIFarIndicativePrice", "OIFarIndicativePrice");
        loadObject("FB_OINearIndicativePrice", "OINearIndicativePrice");
        loadObject("FB_OINoIndicativePrice", "OINoIndicativePrice");
        loadObject("FB_OIPriceVariation", "OIPriceVariation");
        loadObject("FB_OILiveUpdate", "OILiveUpdate");
        loadObject("FB_OITime", "OITime");

        // pairs columns
        loadObject("FB_SynPairsSetup", "Pair Setup");
        loadObject("FB_SynPairsUnwind", "Pair Unwind");

        loadObject("FB_BaseMetalsOrder", "Base Metals Order");

        // types used to display order qualifiers in order table cell renderers
        loadObject("FB_Held", "Paused");

        loadObject("held.string.held", "Paused");
        loadObject("held.string.hold", "Pause");
        loadObject("held.string.release", "Release");
        loadObject("held.string.working", "Working...");

        // Button tooltip string.
        loadObject("held.string.holdrelease", "Pause/Release");

        // Confirmation hold/release dialog title.
        loadObject("held.title.hold.orders", "Pause Orders");
        loadObject("held.title.release.orders", "Release Orders");

        // Confirmation hold/release dialog header messages.
        loadObject("held.cb.hold.orders.header.msg", "The following orders will be placed in a Paused state. \n Uncheck the box in the \"Pause\" column for order(s) you don't want to pause.");
        loadObject("held.cb.release.orders.header.msg", "The following orders will be released from a Paused state. \n Uncheck the box in the \"Release\" column for order(s) you don't want to release.");
        // The key HeldQty has no prefix, and its value "PausedQty" uses the same paused wording as
        // the other held texts.
        loadObject("HeldQty", "PausedQty");

        // No pending orders message.
        loadObject("held.pending.message", "There are no pending orders to cancel");

        // Cell Renderer type strings for the Multi Period fields
        loadObject("FB_VWAP_PERIOD_Title", "VWAP (Period)");
        loadObject("FB_HIGH_PERIOD_Title", "High (Period)");
        loadObject("FB_LOW_PERIOD_Title", "Low (Period)");
        loadObject("FB_AVG_SPREAD_PERIOD_Title", "Average Spread (Period)");
        loadObject("FB_LRGST_SPREAD_PERIOD_Title", "Largest Spread (Period)");
        loadObject("FB_SMLST_SPREAD_PERIOD_Title", "Smallest Spread (Period)");
        loadObject("FB_TICK_COUNT_PERIOD_Title", "Tick Count (Period)");
        loadObject("FB_DELTA_BID_PERIOD_Title", "Delta Bid (Period)");
        loadObject("FB_DELTA_ASK_PERIOD_Title", "Delta Ask (Period)");
        loadObject("FB_DELTA_LAST_PERIOD_Title", "Delta Last (Period)");
        loadObject("FB_DELTA_VOL_PERIOD_Title", "Delta Volume (Period)");
        loadObject("FB_BLOCK_COUNT_PERIOD_Title", "Block Count (Period)");
        loadObject("FB_BLOCK_VOL_PERIOD_Title", "Block Volume (Period)");
        loadObject("FB_EZBorrow_Title", "EZBorrow");

        // Term (LME)
        loadObject("FB_VWAP_Term", "VWAP Term");
        loadObject("FB_Last_Term", "Last Term");


        // T&S Frame
        loadObject("TS_Frame_Title", "Time And Quotes");
        loadObject("TS_Mode_Live", "Live");
        loadObject("TS_Mode_Bounded", "Bounded");
        loadObject("TS_DateTimeDialogTitle", "Choose Date/Time Range");
        loadObject("TS_DateTimeDialogStart", " Start Time");
        loadObject("TS_DateTimeDialogEnd", " End Time");

        // Multi-symbol T&S Frame
        loadObject("TSGroup_Frame_Title", "Group Time And Sales");
        // The angle brackets are part of the stored text "<PAUSED>". The text does not start with
        // <html>, so it holds no HTML markup.
        loadObject("TSGroup_Title_Paused", "<PAUSED>");
        loadObject("TSGroup_Remove_Button", "Remove Button");
        loadObject("TSGroup_Select_Symbol_List", "Select QW Symbol List");
        // The three bracketed debug texts ([pause], [resume], [preferences set]) are stored
        // alongside the user-facing strings.
        loadObject("TSGroup_PauseDebug", "[pause]");
        loadObject("TSGroup_ResumeDebug", "[resume]");
        loadObject("TSGroup_PrefsSetDebug", "[preferences set]");
        // Takes the list name as {0}, inside square brackets. For example, "Tech" gives "Error -
        // Symbol List [Tech] Not Found".
        loadObject("TSGroup_ListNotFound", "Error - Symbol List [{0}] Not Found");
        loadObject("TSGroup_ValuePrefCcy", "Value (pref ccy)");
        loadObject("TSGroup_ValueTradeCcy", "Value (trade ccy)");

        // Multi-symbol T&S Preferences Panel
        loadObject("TSGroupPref_LoadBorder", "Load");
        loadObject("TSGroupPref_SettingsBorder", "Settings");
        loadObject("TSGroupPref_ShowSizeGE", "Show if Size >=");
        loadObject("TSGroupPref_Stock", "Stock");
        loadObject("TSGroupPref_Options", "Options");
        loadObject("TSGroupPref_Futures", "Futures");
        loadObject("TSGroupPref_Shares", "Shares");
        loadObject("TSGroupPref_Contracts", "Contracts");
        loadObject("TSGroupPref_ShowValueGE", "Show if Notional Value >=");
        // HTML with three <br> breaks, so the note shows on four lines. It refers to a preference
        // tab written in square brackets.
        loadObject("TSGroupPref_CurrencyInfo", "<html>The preferred currency can be set<br>in your global preferences under the<br>[ Order Preferences ] [ General ] tab");

        loadObject("TSGroup_NewHigh", "New High");
        loadObject("TSGroup_NewLow", "New Low");

        // Multi-symbol T&S - updating the preferred symbols list
        loadObject("TSGroup_UpdateSymbolList", "Update Symbol List");
        loadObject("TSGroup_NoChanges", "no changes");
        // Each of the two symbol-list change messages takes one bracketed {0}, for example "added
        // symbols: [ABC, XYZ]".
        loadObject("TSGroup_AddedSymbols", "added symbols: [{0}]");
        loadObject("TSGroup_RemovedSymbols", "removed symbols: [{0}]");

        // Multi-symbol T&S - pulling in a symbol list from QW via Dynamic buttons
        loadObject("TSGroup_LoadSymbolList", "Load Symbol List [{0}]");
        loadObject("TSGroup_DeletedListError", "Error - Symbol List [{0}] was Deleted");

        // used by TimeAndSalesTableModel
        loadObject("TS_TimeColumn", "Time");
        loadObject("TS_TradePriceColumn", "Price");
        loadObject("TS_TradeSizeColumn", "Size");
        loadObject("TS_TradeSizeFColumn", "SizeF");
        loadObject("TS_TradeExchangeColumn", "Exchange");
        loadObject("TS_BidPriceColumn", "Bid Price");
        loadObject("TS_BidExchangeColumn", "Bid Exchange");
        loadObject("TS_BidBrokerColumn", "Broker Buy");
        loadObject("TS_AskPriceColumn", "Ask Price");
        loadObject("TS_AskExchangeColumn", "Ask Exchange");
        loadObject("TS_AskBrokerColumn", "Broker Sell");
        loadObject("TS_BSASColumn", "BSxAS");
        loadObject("TS_TypeColumn", "Type");
        loadObject("TS_CenterColumn", "Center");
        loadObject("TS_SymbolColumn", "Symbol");

        // used by TimeAndSalesOptionsPanel
        loadObject("TSOD_Title", "Time And Quotes Preferences");
        loadObject("TSOD_WindowName", "Time And Quotes");
        loadObject("TSOD_General_Tab", "General");
        loadObject("TSOP_Trade", "Trade");
        loadObject("TSOP_Bid", "Bid");
        loadObject("TSOP_Ask", "Ask");
        loadObject("TSOP_FormT", "FormT");
        loadObject("TSOP_ECN", "ECN");
        loadObject("TSOP_VolumeOnly", "Volume Only");
        loadObject("TSOP_ECN_Title", "Show ECN Trades");
        loadObject("TSOP_ECN_INET", "INET");
        loadObject("TSOP_ECN_BRUT", "BRUT");
        loadObject("TSOP_ECN_ARCA", "ARCA");
        loadObject("TSOP_NumTicks", "Max # of Ticks ");
        loadObject("TSOP_TrailingMins", "Trailing Minutes ");
        loadObject("TSOP_SizeDivideBy100", "Show Size Divided by 100");

        // TSOP_BlockSizePercent and TSOP_PercentOfADV write a literal "%" directly and do not use
        // PERCENT_CHAR.
        loadObject("TSOP_BlockSizePercent", "Minimum Block Size");
        loadObject("TSOP_PercentOfADV", "% of ADV");

        loadObject("STB_Multiplier", "Multiplier:");
        loadObject("STB_Multiplier2", "Multiplier2:");
        loadObject("STB_Math", "Math");
        loadObject("CPF_Symbol2_lbl", "Sym2:");

        // Time Frame Popup menu items
        loadObject("TFL_Daily_menuItem", "Daily");
        loadObject("TFL_Weekly_menuItem", "Weekly");
        loadObject("TFL_Monthly_menuItem", "Monthly");
        loadObject("TFL_Tick_menuItem", "Tick");
        // Minute time frames run from 1 to 90 minutes. TFL_Other_menuItem ends in three periods
        // for a custom choice.
        loadObject("TFL_1Min_menuItem", "1 Min");
        loadObject("TFL_3Min_menuItem", "3 Min");
        loadObject("TFL_5Min_menuItem", "5 Min");
        loadObject("TFL_10Min_menuItem", "10 Min");
        loadObject("TFL_15Min_menuItem", "15 Min");
        loadObject("TFL_30Min_menuItem", "30 Min");
        loadObject("TFL_60Min_menuItem", "60 Min");
        loadObject("TFL_90Min_menuItem", "90 Min");
        loadObject("TFL_Other_menuItem", "Other...");


        // View SystemStatus
        loadObject("SSF_Frame_Title", "System Status");
        loadObject("SSF_Confirm", "Confirm");
        loadObject("SSPV_Clear_Button", "Clear");
        loadObject("SSPV_Sys_Mesgs", "System Messages");
        loadObject("SSPV_OEDest_Button", "OE Destination Status");

        // SystemStatusViewModel
        loadObject("SSVTM_SeverityColumn", "Severity");
        loadObject("SSVTM_MessageColumn", "Message");

        // SystemStatusResources
        loadObject("SSR_Low", "Low");
        loadObject("SSR_Medium", "Medium");
        loadObject("SSR_Critical", "Critical");
        loadObject("SSR_Unknown", "Unknown");

        loadObject("SSR_AuthService", "Auth");
        loadObject("SSR_RouterService", "Router");
        loadObject("SSR_QuoteService", "Quote");
        loadObject("SSR_NewsService", "News");
        loadObject("SSR_PriceService", "Price");
        loadObject("SSR_HistoryService", "History");
        loadObject("SSR_IntradayService", "Intraday");
        loadObject("SSR_OEService", "OE");
        loadObject("SSR_FieldService", "Field");
        loadObject("SSR_FilterService", "Filter");
        loadObject("SSR_HistFieldService", "HistField");
        loadObject("SSR_RemoteService", "Remote");
        loadObject("SSR_MasterService", "Master");
        loadObject("SSR_StatsService", "Stats");
        loadObject("SSR_DBookService", "DBook");
        loadObject("SSR_OptChainService", "OptChain");
        loadObject("SSR_RFilterService", "RFilter");
        loadObject("SSR_HotKeyService", "Hotkey");
        loadObject("SSR_AnalyticsService", "Analytics");
        loadObject("SSR_TranslationService", "Translation");
        loadObject("SSR_DBookAtBestService", "DBook At Best");
        loadObject("SSR_BloombergService", "Bloomberg Desktop");
        loadObject("SSR_ForexQuoteService", "FX");
        loadObject("SSR_CustomerIntegrationHTML", "CI");
        loadObject("SSR_CustomerFieldsHTML", "CFS");
        loadObject("SSR_TppService", "TPP");

        // View SystemStatusOptionsPanel
        loadObject("SSOD_Title", "System Status Preferences");
        loadObject("SSOD_WindowName", "System Status");
        // Contains "\n\n", so the text shows as two paragraphs: an explanation, then the
        // instruction to choose a level.
        loadObject("SSOP_Prompt", "The System Status window is sensitive to different severity levels of the messages that are received.\n\nPlease select the severity level of the messages that will cause the System Status window to automatically be displayed.");
        loadObject("SSOP_SeverityLevelLabel", "Show System Status Window upon Receipt of:");
        // The four SSOP_ choices run from all messages down to none, matching the Low, Medium and
        // Critical severities listed under SSR_.
        loadObject("SSOP_Low", "All Messages");
        loadObject("SSOP_Med", "Medium and Critical Messages");
        loadObject("SSOP_Critical", "Critical Messages Only");
        loadObject("SSOP_None", "No Messages");

        // View OE Destination Status
        loadObject("OED_Frame_Title", "OE Destination Status");

        // OE Destination Status Table View Model
        loadObject("OEDSVTM_Available_Label", "Available");
        loadObject("OEDSVTM_Unavailable_Label", "Unavailable");
        loadObject("OEDSVTM_Listed_Label", "Listed");
        loadObject("OEDSVTM_OTC_Label", "OTC");

        // View OE Destination Status Options Panel
        loadObject("OEDSOD_Title", "OE Destination Status Preferences");
        loadObject("OEDSOD_WindowName", "OE Destination Status");
        loadObject("OEDSOD_Error", "Configuration Error");
        loadObject("OEDSOD_No_Display_Warning", "You must select at least one destination status (Available/Unavailable).");
        loadObject("OEDSOD_Flash_Minutes_Warning", "Flash status changes (in minutes) must be greater than zero.");
        loadObject("OEDSOP_Status_Title", "Connection Status:");
        loadObject("OEDSOP_View_Avail_Dests", "View Available Destinations");
        loadObject("OEDSOP_View_Unavail_Dests", "View Unavailable Destinations");
        loadObject("OEDSOP_Flash_Status_Mesg", "Flash status changes for");
        loadObject("OEDSOP_Minutes_Label", "Minutes");
        loadObject("OEDSOP_Group_By_Title", "Grouping:");
        loadObject("OEDSOP_Group_By_Label", "Group Display By:");
        loadObject("OEDSOP_Status_Label", "Status");

        loadObject("SSSTV_Sym_Subs", "Subscribed Symbols");
        loadObject("SSSTV_Total_Syms", "Total Subscribed Symbols: ");
        loadObject("SSSVTM_SymbolColumn", "Symbol");

        //  Frame Menu
        loadObject("FMLink_menuItem", "Link Window");
        loadObject("FMPageSetup_menuItem", "Page Setup...");
        loadObject("FMPrintPreview_menuItem", "Print Preview...");

        // Export menu
        loadObject("FMExport_menuItem", "Export");
        loadObject("FMExport_tabName", "Export");

        ////AutoExport
        loadObject("AE_Title", "Auto Export");

        ////Custom Alert Defs Importer
        loadObject("ACDI_DeletedActionErrMsg", "Custom Alerts with deleted actions:\r\n");

        // used by AlertMenuView
        loadObject("AMV_SaveAlerts_mi", "Save Alerts");
        loadObject("AMV_NewAlert_mi", "New Alert...");
        loadObject("AMV_DeleteAlert_mi", "Delete Alert");
        loadObject("AMV_EditAlert_mi", "Edit Alert...");
        loadObject("AMV_CopyAndEditAlert_mi", "Copy and Edit Alert...");


        // used by AlertViewer
        loadObject("AMV_BasicTab", "Basic Alerts");
        loadObject("AMV_CustomTab", "Custom Alerts");
        loadObject("AMV_TrendlineTab", "Trendline Alerts");
        loadObject("AMV_LogTab", "Alert Log");

        // used by AlertOptionsDialog
        loadObject("AOD_Title", "Alert Preferences");
        loadObject("AOD_WindowName", "Alert");
        loadObject("AOD_LogFieldHeader", "Log Fields to Display");
        loadObject("AOD_SoundBorderTitle", "Sound Preferences");
        loadObject("AOD_SoundBorderWindowName", "Sound");

        // used by AlertOptionsPanel
        loadObject("AOD_LogFieldsTab", "Log Fields");
        loadObject("AOD_NotifyTab", "Notification");
        loadObject("AOD_ShowAlert", "Show Alert Message Box");
        loadObject("AOD_AutoFocus", "Auto Focus");
        loadObject("AOD_AutoMinimize", "Auto Minimize");
        loadObject("AOD_TimerSeconds", "Seconds");
        loadObject("AOD_ActionLabel", "Action");
        loadObject("AOD_SymbolLabel", "Symbol");
        loadObject("AOD_TimeString", "Time");
        loadObject("AOD_AlertTypeString", "Alert Type");
        loadObject("AOD_AlertCriteriaString", "Alert Criteria");
        loadObject("AOD_AfterFireMessage", "Leave alerts on after firing");
        loadObject("AOD_RequiredFields", "Default Log Fields");
        loadObject("AOD_CustomFields", "Additional Log Fields");
        loadObject("AOD_AlertMessage", "Alert Message");

        // used by ActionButtonPanelView
        loadObject("ABV_Symbol", "Symbol");
        loadObject("ABV_HighAlert", "High Alert");
        loadObject("ABV_LowAlert", "Low Alert");
        loadObject("ABV_VolAlert", "Volume Alert");
        loadObject("ABV_BlockAlert", "Block Alert");
        loadObject("ABV_NewHigh", "New High");
        loadObject("ABV_NewLow", "New Low");
        loadObject("ABV_LogAlert", "Log Alert");
        loadObject("ABV_LogList", "Log List");
        loadObject("ABV_Ignore", "Ignore");
        loadObject("ABV_LogToggleLabel", "Log");
        loadObject("ABV_ImportLabel", "Import");
        loadObject("ABV_Enabled", "Enabled");

        // used by AddBasicAlertEditorDialog
        loadObject("ABEDTitle_String", "Basic Alert");
        loadObject("ABEDBorder_String", "Select Alert Criteria:");
        loadObject("ABED_AlertCriteria", "Alert Criteria");
        loadObject("ABED_NoSymError_Msg", "You don't have a symbol");
        loadObject("ABED_NoSymError_Title", "Basic Alert Error");
        loadObject("ABED_NoValueError_Msg", "You must have at least one value");
        loadObject("ABED_NoValueError_Title", "Basic Alert Error");

        // used by AddTrendlineEditorDialog
        loadObject("ATLEDTitle_String", "Trendline Alert");
        // ATLEDWarning_String1 and ATLEDWarning_String2 split one sentence across two keys. The
        // first ends mid-sentence and the second completes it.
        loadObject("ATLEDWarning_String1", "Warning! Due to \"empty bars\" intraday trendline trigger points");
        loadObject("ATLEDWarning_String2", "may be slightly off on thinly traded stocks.");
        loadObject("ATLEDActionOptions_String", "Action Options");

        // used by AddCustomAlertEditorDialog
        loadObject("ACEDTitle_String", "Custom Alert");
        loadObject("ACEDBorder1_String", "Alert Criteria");
        loadObject("ACEDBorder2_String", "Preview");
        loadObject("ACEDSymbol_String", "Symbol");
        loadObject("ACEDField1String", "Field 1");
        loadObject("ACEDConditionString", "Cond");
        loadObject("ACEDField2String", "Field 2");
        loadObject("ACEDMathString", "Math");
        loadObject("ACEDValueString", "Value");
        loadObject("ACED_IncompleteAlertTitle", "Incomplete Custom Alert");
        loadObject("ACED_IncompleteAlertMsg", "Your alert is incomplete");
        loadObject("ACED_Ready", "READY");
        loadObject("ACED_Incomplete", "INCOMPLETE");

        // used by AlertsViewMenu
        loadObject("AlertLinkOptionString", "Link Window");
        loadObject("AlertAlwaysOnString", "Always ON");
        loadObject("AlertShowPopupString", "Show Popup");
        loadObject("AlertAction", "Action");
        loadObject("AddActionString", "Add Action...");
        loadObject("EditActionString", "Edit Action...");


//       User Filter Contants

        // used by FilterFrame
        loadObject("FilterFrame_Username", "User Name:");
        // FilterFrame_ labels for the user name, linked-symbol and disable options of a filter,
        // with FilterFrame_Title as the frame caption.
        loadObject("FilterFrame_LinkedSymbol", "Linked symbol only");
        loadObject("FilterFrame_DisableFilter", "Disable this filter");
        loadObject("FilterFrame_Title", "Filter");

//       Action Contants

        // Lables used by NeoActionProperties
        loadObject("NeoAction_Name", "Name:");
        loadObject("NeoAction_Type", "Type:");
        loadObject("NeoAction_TriggerKey", "Trigger Key:");
        loadObject("NeoAction_Attributes", "Attributes:");
        loadObject("NeoAction_Abilities", "Abilities:");

        //used by LocalFilterConstructionWizard
        // View Label String
        loadObject("LFCW_RuleViewTitle", "Select Filter Criteria");
        // Setup Label String
        loadObject("LFCW_SetupTitle", "Local Filter Setup");
        // Time Interval Label String
        loadObject("LFCW_TimeIntLabel", "Time Interval");
        // Every Tick Label String
        loadObject("LFCW_EveryTickLabel", "Every Tick");
        // Include Only Symbols Checkox String
        loadObject("LFCW_TodaysSymsLabel", "Include Only Symbols That Have Traded Today");
        // Add Rule Label String
        loadObject("LFCW_AddRuleLabel", "Add Rule");
        // Modify Rule Label String
        loadObject("LFCW_ModifyRuleLabel", "Modify Rule");
        // Must be in group
        loadObject("LFCW_InGroupLabel", "Must Be In Group");
        // Must NOT be in group
        loadObject("LFCW_NotInGroupLabel", "Must Not Be In Group");
        // Delete Rule Label String
        loadObject("LFCW_DeleteRuleLabel", "Delete Rule");
        // Delete All Rules Label String
        loadObject("LFCW_DeleteAllRulesLabel", "Delete All Rules");
        // Move Up Label String
        loadObject("LFCW_MoveUpLabel", "Move Rule Up");
        // Move Down Label String
        loadObject("LFCW_MoveDownLabel", "Move Rule Down");
        // Getting List of Symbols That Traded Today Message String
        loadObject("LFCW_TodaysSymsMessage", "symbols traded today");
        // Duplicate Rule Title String
        loadObject("LFCW_DuplicateRule", "Duplicate Rule");
        // Duplicate Rule Message String
        loadObject("LFCW_DuplicateRuleMessage", "This rule already exists");
        // Incomplete Rule Title String
        loadObject("LFCW_IncompleteRule", "Incomplete Rule");
        // Incomplete Rule String
        loadObject("LFCW_IncompleteRuleMessage", "Your rule is incomplete");
        // "Every" String
        loadObject("LFCW_EveryString", "Every");
        // "Seconds" String
        loadObject("LFCW_SecondsString", "Seconds");
        // "Rules" String
        loadObject("LFCW_RulesString", "Rules");

        // Delete All Warning Message String
        loadObject("LFCW_DeleteAllWarningMessage", "Do you want to delete all of your rules?");
        // Delete All Warning Title String
        loadObject("LFCW_DeleteAllWarningTitle", "Confirm Delete All");

        // used by AccountFilterCreationDialog
        //Account Filter Creation Dialog
        loadObject("AFCD_Title", "Account Search Setup");

        // used by AllocationActionSetupDialog
        //AllocationActionSetupDialog  Dialog
        loadObject("AASD_Title", "Allocation Action Setup");

        // used by SymbolListView
        loadObject("SLSVClearAll_Str", "Remove All");
        // SLSV, AFUSP and AFDSP button labels share the same pattern: Remove All, Remove, Move Up,
        // Move Down, an item-type label, an Add label and Sort List.
        loadObject("SLSVInsertGroup_Str", "Insert Group...");
        loadObject("SLSVRemove_Str", "Remove");
        loadObject("SLSVMoveUp_Str", "Move Up");
        loadObject("SLSVMoveDown_Str", "Move Down");
        loadObject("SLSVSymbols_Str", "Symbol(s)");
        loadObject("SLSVAddSymbols_Str", "Add Symbol(s)");
        loadObject("SLSVSortList_Str", "Sort List");
        loadObject("SLSVGroupList_Str", "Symbol List");

        // used by SymbolSearchPanelVariety
        //Required Panel Text
        loadObject("AFSSPTitle_Str", "Symbol Search");
        loadObject("AFSSPPrompt_Str", "Select the symbols you would like to search for.");

        // used by UserFilterCreationPanel
        //Required Panel Text
        loadObject("AFUSPTitle_Str", "User Search");
        loadObject("AFUSPPrompt_Str", "Select the users you would like to search for.");

        //User Filter List View
        loadObject("AFUSPClearAll_Str", "Remove All");
        loadObject("AFUSPRemove_Str", "Remove");
        loadObject("AFUSPMoveUp_Str", "Move Up");
        loadObject("AFUSPMoveDown_Str", "Move Down");
        loadObject("AFUSPUsers_Str", "User(s)");
        loadObject("AFUSPAddUsers_Str", "Add Users(s)");
        loadObject("AFUSPSortList_Str", "Sort List");

        // used by TimeFilterCreationPanel
        //Required Panel Text
        loadObject("AFTSPTitle_Str", "Time Search");
        loadObject("AFTSPPrompt_Str", "Select which day you would like to search.");

        //Other Text
        loadObject("AFTSPFrom_Str", "Today minus ");
        loadObject("AFTSPDays_Str", "days.");
        loadObject("AFTSPTo_Str", "Until today minus ");


        // used by OrderEntryTargetsToolBar
        //Title For Pop Up menu
        loadObject("OEATTB_UserName_Str", "User:");
        loadObject("OEATTB_RefID_Str", "Ref ID:");
        loadObject("OEATTB_MainOrderID_Str", "Main Order ID:");
        loadObject("OEATTB_Dest_Str", "Dest:");

        //User Filter Type List View
        loadObject("OEATTB_Search_Str", "Search");
        loadObject("OEATTB_Clear_Str", "Clear");

        // used by SearchTypePanel
        //Required Panel Text
        loadObject("AFSTPTitle_Str", "Search Type");
        loadObject("AFSTPPrompt_Str", "Select the type of search you wish to perform.");
        //Selections
        loadObject("AFSTPSymbol_Str", "Symbol");
        loadObject("AFSTPUser_Str", "User");
        loadObject("AFSTPTime_Str", "Time");
        loadObject("AFSTPDestination_Str", "Destination");
        loadObject("AFSTPAccount_Str", "Account");

        // used by DestinationFilterSetupDialog
        //Required Panel Text
        loadObject("AFDSPTitle_Str", "Destination Search");
        loadObject("AFDSPPrompt_Str", "Select the destinations you would like to search for.");

        //User Filter List View
        loadObject("AFDSPClearAll_Str", "Remove All");
        loadObject("AFDSPRemove_Str", "Remove");
        loadObject("AFDSPMoveUp_Str", "Move Up");
        loadObject("AFDSPMoveDown_Str", "Move Down");
        loadObject("AFDSPDestinations_Str", "Destination(s)");
        loadObject("AFDSPAddDestinations_Str", "Add Destination(s)");
        loadObject("AFDSPSortList_Str", "Sort List");

        // used by ConfirmTakeOwnershipDialog
        //Button titles
        loadObject("CTOD_Take_Ownership", "Take Ownership");
        loadObject("CTOD_Release_Ownership", "Release Ownership");
        //Title
        loadObject("CTOD_Title_Take", "Confirm Take Ownership");
        loadObject("CTOD_Title_Release", "Confirm Release Ownership");
        //Text
        loadObject("CTOD_Take_Text", "You have requested to take ownership of the following orders.\nBy taking ownership all the targets will be assigned to your user.");
        loadObject("CTOD_Release_Text", "By releasing ownership your targets will be Unassigned until another user accepts them.");

        // PopUp Menu Titles Used Throughout application
        loadObject("MENU_View", "View");
        loadObject("MENU_SetDefault", "Set Default");
        loadObject("MENU_ClearDefault", "Clear Default");
        loadObject("MENU_Toolbar", "Toolbar");

        // used by TableImportDialog
        loadObject("TID_Title", "Import Table");

        // used by TableImportPanelTableSide
        loadObject("TIPT_ErrorPrompt", "Sorry, cannot import the data, please try again.");
        // TIPT_UniqueError and TIPT_RequiredError begin with a space, so each reads as the tail of
        // a sentence after a column name.
        loadObject("TIPT_UniqueError", " can only be selected once.");
        loadObject("TIPT_RequiredError", " is required.");
        loadObject("TIPT_ParsingErrorPrompt", "Data could not be parsed properly. \nDo you want to continue?");

        // used by BasketToolBarView
        loadObject("BV_BasketName", "Current Basket Name ");
        loadObject("BV_StrategyCode", "Strategy ");
        loadObject("BV_NoSyntheticSymbols", "Synthetic symbols cannot be traded through the Basket");

        // used by BasketManagementPanel
        loadObject("BMP_Title", "Baskets");

        // used by BasketOrderEntryAccountingDialog
        loadObject("NMT_Message", "Basket contains orders associated to targets that are not owned by you.");
        // Begins with a space and a "\n", so it continues the NMT_Message text on a new line.
        loadObject("NMT_Message_INSTRUCT", " \nYou can cancel or exclude these from the order");

        // used by BasketOrderEntryRestrictionDialog
        loadObject("BRD_Title", "Basket Contains Restricted Symbols");
        loadObject("BRD_Message", "Basket contains restricted symbols.");
        loadObject("BRD_Message2", "Do you want to continue without the restricted symbol orders?");
        loadObject("BRD_Continue", "Continue");
        loadObject("BRD_CancelBasket", "Cancel Basket");

        // used by BasketOrderEntryRestrictionSaleDialog
        loadObject("BRSD_Title", "Basket Contains Hard To Borrow Symbols");
        loadObject("BRSD_Message", "Basket contains hard to borrow symbols.");
        loadObject("BRSD_Message2", "Do you want to continue without the these orders?");
        loadObject("BRSD_Continue", "Continue");
        loadObject("BRSD_CancelBasket", "Cancel Basket");

        // used by BasketInsufficientSharesDialog
        loadObject("BISD_Short_Title", "Sell Orders Exceed Position");
        loadObject("BISD_Cover_Title", "Buy Orders Exceed Position");

        // Six BISD message keys hold exactly the same sentence. Each must be edited on its own if
        // the wording is to change everywhere.
        loadObject("BISD_Short_Message", "The following order(s) have a position violation. Do you want to continue?");
        loadObject("BISD_Cover_Message", "The following order(s) have a position violation. Do you want to continue?");
        loadObject("BISD_Sell_Message", "The following order(s) have a position violation. Do you want to continue?");
        loadObject("BISD_Buy_Message", "The following order(s) have a position violation. Do you want to continue?");
        loadObject("BISD_Change_Short_Message", "The following order(s) have a position violation. Do you want to continue?");
        loadObject("BISD_Change_Cover_Message", "The following order(s) have a position violation. Do you want to continue?");

        // The four change labels pair as opposites: Sells↔Shorts and Buys↔Covers.
        loadObject("BISD_ChangeToShorts", "Change Sells to Shorts");
        loadObject("BISD_ChangeToCovers", "Change Buys to Covers");
        loadObject("BISD_ChangeToSells", "Change Shorts to Sells");
        loadObject("BISD_ChangeToBuys", "Change Covers to Buys");
        loadObject("BISD_CancelBasket", "Cancel Basket");

        loadObject("BISD_Position_Violation_Message", "The following order(s) have a position violation.");

        loadObject("BVD_Approve_All", "Approve All Trades");
        loadObject("BVD_Notional_Limits_Title", "Notional Limits Exceeded");
        loadObject("BVD_Currency_Limits_Title", "Currency Limits Exceeded");

        // BasketHardToBorrowDialog
        loadObject("BHTBD_Title", "Short Locates Required");
        // BHTBD_Message1 to Message3 each contain one "\n", so every message spans two lines.
        loadObject("BHTBD_Message1", "The following securities are not 'Easy to Borrow'. Enter the firm(s) that will\ndeliver securities and approval codes as applicable.");
        loadObject("BHTBD_Message2", "After selecting a default short locate, individual short locates may be selected\nby clicking on the cells in the table below.");
        loadObject("BHTBD_Message3", "By clicking 'Send Basket' you are representing that you have located\nstock for delivery.");
        loadObject("BHTBD_SendBasket", "Send Basket");
        loadObject("BHTBD_CancelBasket", "Cancel Basket");

        loadObject("BSHTBD_Title", "Confirm Orders");
        loadObject("BSHTBD_Message1", "The following securities are on the 'Hard to Borrow' list.\nPlease call stock loan for a locate.");
        loadObject("BSHTBD_Message2", "After selecting a default short locate, individual short locates\nmay be selected by clicking on the cells in the table below.");

        // BasketHardToBorrowTableModel
        loadObject("BHTBTM_SymbolColumn", "Symbol");
        loadObject("BHTBTM_ShortLocateColumn", "Short Locate");
        loadObject("BHTBTM_ApprovalColumn", "Approval Code / Notes");

        loadObject("HTBC_StartShrtQty", "StartShrtQty");
        loadObject("HTBC_TrdShrtQty", "TrdShrtQty");
        loadObject("HTBC_PendShrtQty", "PendShrtQty");
        loadObject("HTBC_RemShrtQty", "RemShrtQty");

        // used by BasketManagementDialog
        loadObject("BMD_Title", "Basket Management");
        loadObject("BMD_LoadIntoCurrentBasket", "Replace Current");
        loadObject("BMD_AppendCurrentBasket", "Append to Current");
        loadObject("BMD_LoadIntoNewBasket", "Add Selected");
        loadObject("BMD_LoadNewBasket", "Load Basket");
        loadObject("BMD_DeleteBasket", "Delete Basket");

        // BasketDefaultsDialog
        loadObject("BDVD_Title", "Default Basket Values");
        loadObject("BDVD_ApplyAll", "Apply to All Orders");
        loadObject("BDVD_ApplySelected", "Apply to Selected Orders");
        loadObject("BDVD_InfoMsg", "No valid entries in basket.\nCannot set default values without 1 or more valid entries.");
        // BDVD_MoreValues and BDVD_LessValues hold "More >>" and "<< More", so the arrow flips
        // while the word stays the same.
        loadObject("BDVD_MoreValues", "More >>");
        loadObject("BDVD_LessValues", "<< More");
        loadObject("BDVD_SelectAll", "Select All");

        // BasketTabOrderDialogPanel
        loadObject("BTOD_Title", "Basket Tab Order");
        loadObject("BTOD_MoveUp", "Move Up");
        loadObject("BTOD_MoveDown", "Move Down");
        loadObject("BTOD_AutoOrder", "Auto Order");

        // BlotterGeneratePanel
        loadObject("BGP_GenerateTitle", "Blotter");
        loadObject("BGP_Generate", "Generate Blotter");
        loadObject("BGP_GenerateTT", "Generate a blotter from the initial and target baskets");

        // used by BasketLogicImplementation
        loadObject("BlT_Slice", "Slice Selected Orders...");
        loadObject("BlT_ErrorPrompt", "The basket is unable to be sliced because some orders are missing information.  Please provide the following information and then slice the orders again.");

        // used by OrderExecuteTerminal
        loadObject("OEST_Execute", "Execute Selected Orders...");

        loadObject("BSFP_Title", "Filter");
        loadObject("BSFP_Long", "Long");
        loadObject("BSFP_Short", "Short");

        loadObject("BFP_Title", "Filter");
        loadObject("BFP_Buy", "Buy");
        loadObject("BFP_Cover", "Cover");
        loadObject("BFP_Sell", "Sell");
        loadObject("BFP_Short", "Short");

        // BasketSlicingDialog
        loadObject("BSD_Title", "Slice Orders");
        // Built as "…greater than 100" + PERCENT_CHAR + ".\nAdjust … 100" + PERCENT_CHAR + " or
        // less.". In a '%' locale it reads "100%." and, after a line break, "100% or less.".
        loadObject("BSD_PercentageTooBig_err", "The total sliced percentage cannot be greater than 100" + PERCENT_CHAR + ".\nAdjust the slice amounts so they are 100" + PERCENT_CHAR + " or less.");

        // ResetBasketAcknowledgementDialog
        loadObject("RBA_Title", "Reset Basket");
        loadObject("RBA_Message", "Copy or Replace the current basket?");

        // BasketSlicingVariety
        loadObject("BSV_Name", "Slice Name:");
        loadObject("BSV_NumOfSlices", "# of Slices:");
        loadObject("BSV_SliceQuantity_Title", "Slice Quantity From");
        loadObject("BSV_SliceQuantity_Unsliced", "Unsliced Quantity");
        loadObject("BSV_SliceQuantity_Original", "Original Quantity");
        loadObject("BSV_Multiplier", "Multiplier:");
        loadObject("BSV_TotalSliced", "Total Sliced:");
        // The empty string comes first so that + concatenates into a String. Without it, the
        // argument would be the bare char PERCENT_CHAR, not text.
        loadObject("BSV_TotalSlicedPer", "" + PERCENT_CHAR);
        loadObject("BSV_Slice", "Slice");
        loadObject("BSV_NoGreaterthanOriginal_prompt", "The total quantity will not be greater than the original blotter size.");

        // BasketSlicingPercentageVariety
        loadObject("BSPD_Title", "Slice and Execute Orders");
        loadObject("BSPV_Name", "Slice Name:");
        loadObject("BSPV_Percent", "Percent:");
        loadObject("BSPV_SliceQuantity_Leaves", "Leaves Quantity");

        // EquityOrderChangeOrderPanel
        loadObject("EWCOP_ChangeTitle", "Change Selected Orders");
        loadObject("EWCOP_OrderTypeTitle", "of Type");

        // EquityOrderWorkspaceCancelOrderPanel
        loadObject("EWCOP_CancelTitle", "Cancel Orders");
        loadObject("EWCOP_CancelSelected", "Cancel Selected");
        loadObject("EWCOP_CancelAll", "Cancel All");
        loadObject("EWCOP_ChangeSelected", "Change Orders");
        loadObject("EWCOP_ChangeAll", "Change All");

        // SlicingExecutionPanel
        loadObject("SEP_ExecuteSelected", "Execute Selected");
        loadObject("SEP_ExecuteAll", "Execute All");

        // BasketBrokerStrategySetupDialog
        loadObject("BBSSP_Title", "Broker Strategy Settings");
        loadObject("BBSSP_None", "None");

        // BasketExecutionPanel
        loadObject("BEP_Title", "Slice/Execute Options");
        loadObject("BEP_SliceSelected", "Slice Selected...");
        loadObject("BEP_SliceAll", "Slice...");
        loadObject("BEP_SliceAndExecute", "Slice and Execute...");
        loadObject("BEP_SliceAndExecuteAll", "Slice and Execute All");

        // also BasketSlicingFrame
        loadObject("BEP_DefaultSliceName", "All");

        // BasketManagementTab
        loadObject("BMTN_Initial", "Initial Portfolio");
        loadObject("BMTN_Target", "Target Portfolio");
        loadObject("BMTN_Blotter", "Blotter");

        // also BasketBlotterContainer
        loadObject("BMTN_BlotterSummary", "Summary");

        // OrderEntryBasketFrameBlotterModel
        loadObject("OEBFB_RowNum", ".");
        loadObject("OEBFB_Symbol", "Symbol");
        loadObject("OEBFB_InitialQuantity", "Quantity");
        loadObject("OEBFB_TargetQuantity", "Quantity");
        loadObject("OEBFB_Side", "Side");
        loadObject("OEBFB_Destination", "Dest");
        loadObject("OEBFB_Account", "Account");
        loadObject("OEBFB_AcctShort", "AcctShort");
        loadObject("OEBFB_Price", "Price");

        // also BasketFrameBlotterModel
        loadObject("OEBFB_OrderSize", "Order Size");
        loadObject("OEBFB_BlotterOrderSize", "Order Size");
        loadObject("OEBFB_BlotterTotalOrderSize", "Total Size");
        loadObject("OEBFB_OrderSide", "Side");
        // Here the following " Sliced" literal already makes the expression a String, so the
        // leading "" does not change the result. The Sent and Filled entries follow the same form.
        loadObject("OEBFB_PercentSliced", "" + PERCENT_CHAR + " Sliced");
        loadObject("OEBFB_PercentSent", "" + PERCENT_CHAR + " Sent");
        loadObject("OEBFB_PercentFilled", "" + PERCENT_CHAR + " Filled");
        loadObject("OEBFB_InitialAvePrice", "Ave. Price");
        loadObject("OEBFB_PricingFormula", "Default Pricing");
        loadObject("OEBFB_OrderPricing", "Pricing");
        loadObject("OEBFB_TargetPriceType", "Price Type");
        loadObject("OEBFB_TargetPriceOffset", "Price Offset");
        loadObject("OEBFB_TargetPriceOffsetType", "Offset Type");
        loadObject("OEBFB_InsideMarket", "Inside Market");
        loadObject("OEBFB_OrderType", "Order Type");
        loadObject("OEBFB_TIF", "TIF");

        // BasketFrame_Awt
        loadObject("OEBFB_DollarFactorPercent", PERCENT_CHAR + " of Total " + CURRENCY_SYMBOL);
        loadObject("OEBFB_QuantityFactorPercent", PERCENT_CHAR + " of Total Size");
        loadObject("OEBFB_QuantityFilled", "Filled");
        loadObject("OEBFB_CompletedQuantityFilled", "Completed Filled");
        loadObject("OEBFB_PendingOrdersQuantity", "Pending Orders Quantity");
        loadObject("OEBFB_SlicingStrategy", "Slicing Strategy");
        loadObject("OEBFB_OrderInstruction", "Instruction");
        loadObject("OEBFB_DisplayPrice", "Display Price");
        loadObject("OEBFB_DiscretionQuantity", "Disc Quantity");
        loadObject("OEBFB_DisplaySize", "Display Size");
        loadObject("OEBFB_SecurityID", "Security ID");
        loadObject("OEBFB_IDSource", "ID Source");
        loadObject("OEBFB_Currency", "Order Currency");
        loadObject("OEBFB_PegType", "Peg Type");
        loadObject("OEBFB_ShortLocation", "Short Locate");
        loadObject("OEBFB_StopPrice", "Stop Price");
        loadObject("OEBFB_SingleAction", "Action");
        loadObject("OEBFB_BrokerStrategy", "BkrStrat");
        loadObject("OEBFB_BrokerStrategyField", "Broker Strategy Field");
        loadObject("OEBFB_BrokerStrategyFieldOptions", "Broker Strategy Field Options");
        loadObject("OEBFB_AlgoParameters", "Parameters");
        loadObject("OEBFB_Urgency", "Urgency");
        loadObject("OEBFB_UserDest", "UserDest");
        loadObject("OEBFB_QuantitySent", "Sent");
        loadObject("OEBFB_Last", "Last");
        loadObject("OEBFB_Bid", "Bid");
        loadObject("OEBFB_Ask", "Ask");
        loadObject("OEBFB_Mid", "Mid");
        loadObject("OEBFB_OptionPosition", "Option Pos");
        loadObject("OEBFB_EquityPosition", "Equity Pos");
        loadObject("OEBFB_PriceDifference", "PxDiff");
        // also BasicTMEquitiesTableModel
        loadObject("OEBFB_BPSDifference", "BPS Difference");
        loadObject("OEBFB_CompanyName", "AcctCompany");

        // used by BasketExecutionVariety
        loadObject("BEV_ErrorPrompt", "The basket is unable to be executed because some orders are missing information.  Please provide the following information and then execute the orders again.");
        loadObject("BEV_ExecutionErrorPrompt", "The following orders have not been executed.");
        loadObject("BEV_NoSharesLeft", "Order has not been executed because it is already filled.");
        loadObject("BEV_ShortCancelled", "The short order was cancelled.");
        loadObject("BEV_Restricted", "The symbol is restricted.");
        loadObject("BEV_NotSent", "Order not sent.");
        loadObject("BEV_OrdersCancelledByUser", "Orders cancelled by user");

        // Legacy Basket

        loadObject("Basket_Frame_Title", "Legacy Basket");

        // used by BasketFrame
        loadObject("BF_BasketExists", "This basket already exists. Do you want to replace the existing basket?");
        loadObject("BF_MaxTabsReached", "Tab Limit Reached");
        loadObject("BF_BasketNoName", "Please enter a name for the basket.");
        loadObject("BF_BasketNamePrompt", "Please enter the name for this basket");
        loadObject("BF_BasketNamePromptTitle", "Rename Basket");
        loadObject("BF_RemoveBasketNamed", "Remove Basket Named \"{0}\" ?");
        loadObject("BF_RemoveBasket", "Remove Basket");
        loadObject("BF_CloseBasketNamed", "Close Basket Named \"{0}\" ?");
        loadObject("BF_CloseBasket", "Close Basket");

        // used by BasketFrameTabs
        loadObject("TVC_RemoveThisTab", "Remove This Tab");
        loadObject("TVC_RemoveTabNamed", "Remove Tab Named \"{0}\" ?");
        loadObject("TVC_ReorderTabs", "Reorder Tabs");
        loadObject("TVC_CloseBasketTab", "Close Basket");
        loadObject("TVC_CloseNamedBasketTab", "Close Basket \"{0}\" ?");

        // used by BasketErrorsReportFrame
        loadObject("BERF_Title", "Basket Errors");

        // used by BasketErrors
        loadObject("BEE_ErrorString", "Entry is missing the field: ");

        // used by BasketErrorsReportTable
        loadObject("BERT_Row", "Row");
        loadObject("BERT_Error", "Error");

        // used by BasketToolbar
        loadObject("BT_Ignore", "Ignore");
        loadObject("BT_RestoreDefaults", "Restore Factory Default Fields");

        // used by SortTable (table popup menu)
        loadObject("BT_SortUp", "Sort Up");
        loadObject("BT_SortDown", "Sort Down");

        // used by CalculateQuantityDialog
        loadObject("CQP_Title", "Calculate Quantity");

        // also CalculateQuantityFrame_Swt
        loadObject("CQP_UserInput", "User Input");
        loadObject("CQP_TotalQuantity", "Total Quantity");
        // Built as "Total " + CURRENCY_SYMBOL + "  Amount", with two spaces after the sign. With
        // "$" it reads "Total $  Amount".
        loadObject("CQP_TotalAmount", "Total " + CURRENCY_SYMBOL + "  Amount");

        // use by ExecutionSlicesTerminalPanel
        loadObject("ESTP_TotalLeaves", "Total Leaves");

        // used by BasketStatsTerminalPanel
        loadObject("BSTP_Title", "Totals");
        loadObject("BSTP_TotalOriginal", "Total Original Shares");
        loadObject("BSTP_TotalSliced", "Total Sliced Shares");
        loadObject("BSTP_TotalExecuted", "Total Executed Shares");
        loadObject("BSTP_TotalPercentComplete", "Total " + PERCENT_CHAR + " Complete");

        // used by ExecutedItemsStatsPanel
        loadObject("EISP_Title", "Executed Items");

        // used by BasketSentItemsStatsPanel
        loadObject("BSSIP_Title", "Sent Items");

        // used by BasketSelectedItemsStatsPanel
        loadObject("SISP_Title", "Selected Items");
        // Currency sign first, then " Value", for example "$ Value". The SISP_…DollarValue entries
        // below also use two spaces after the sign.
        loadObject("SISP_DollarValueColumn", CURRENCY_SYMBOL + " Value");
        loadObject("SISP_ShareValueColumn", "Share Value");

        loadObject("SISP_BuyRow", "BUY");
        loadObject("SISP_CoverRow", "COVER");
        loadObject("SISP_SellRow", "SELL");
        loadObject("SISP_ShortRow", "SHORT");
        loadObject("SISP_TotalRow", "TOTAL");
        loadObject("SISP_NetRow", "NET");

        loadObject("SISP_BuyDollarValue", "BUY " + CURRENCY_SYMBOL + "  Value");
        loadObject("SISP_CoverDollarValue", "COVER " + CURRENCY_SYMBOL + "  Value");
        loadObject("SISP_SellDollarValue", "SELL " + CURRENCY_SYMBOL + "  Value");
        loadObject("SISP_ShortDollarValue", "SHORT " + CURRENCY_SYMBOL + "  Value");
        loadObject("SISP_NetDollarValue", "NET " + CURRENCY_SYMBOL + "  Value");
        loadObject("SISP_BuyShares", "BUY Shares");
        loadObject("SISP_CoverShares", "COVER Shares");
        loadObject("SISP_SellShares", "SELL Shares");
        loadObject("SISP_ShortShares", "SHORT Shares");
        loadObject("SISP_NetShares", "NET Shares");

        // used by ImportEntriestMenuPanel
        loadObject("ITMP_Title", "Edit Entries");
        loadObject("ITMP_AddEntry", "Add Entry");
        loadObject("ITMP_RemoveEntry", "Remove Entry(s)");
        loadObject("ITMP_LoadFile", "Load File...");
        loadObject("ITMP_LoadAccount", "Load Account...");
        loadObject("ITMP_AddEntryTT", "Add a row to the table");
        loadObject("ITMP_RemoveEntryTT", "Removes the selected row or rows");
        loadObject("ITMP_LoadFileTT", "Allows to load a file to populate the table.");
        loadObject("ITMP_LoadAccountTT", "Populates the table from holdings in your account.");
        loadObject("ITMP_Generate", "Generate List");
        loadObject("ITMP_GenerateTT", "Generate the blotter based upon any entries in the initial and target holdings tables.");
        loadObject("ITMP_CannotEditTT", "Sorry, but entries cannot be added or removed after slicing your basket.");
        loadObject("ITMP_ImportTitle", "Import");
        loadObject("ITMP_CSVString", "Text (comma delimited)");
        loadObject("ITMP_TEXTString", "Text");

        // used by OETicketOrderTypeAdapterDialog
        loadObject("OTOEBAD_MKT", "MKT");
        loadObject("OTOEBAD_Limit", "Limit");

        // used by OrderEntryCommonAdvancedFieldsDialog
        loadObject("BECA_Title", "Advanced");
        loadObject("BECA_Field", "Field");
        loadObject("BECA_Value", "Value");
        loadObject("BECA_DisplaySize", "Display Size");
        loadObject("BECA_ReferenceID", "Reference ID");
        loadObject("BECA_ShortLocate", "Short Locate");
        loadObject("BECA_SingleAction", "Action");

        // used by OrderEntryBasketChangeDialog 
        loadObject("BEC_Title", "Change Orders");
        loadObject("BEC_Exchange", "Exchange");
        loadObject("BEC_OrderType", "OrderType");
        loadObject("BEC_Destination", "Dest");
        loadObject("BEC_TIF", "TIF");
        // The angle brackets in "<ALL>" are literal text, the same text CPD_All holds further
        // down.
        loadObject("BEC_All", "<ALL>");
        loadObject("BEC_SlicedCannotEdit", "Sorry, but this field cannot be changed after slicing your basket.");

        // used by OrderEntryHoldingTableEditChangePanel
        loadObject("THEC_Title", "Change Positions");
        loadObject("THEC_Side", "Side");
        loadObject("THEC_Quantity", "Quantity");
        loadObject("THEC_Price", "Price");
        loadObject("THEC_PriceOffset", "Offset");
        loadObject("THEC_PriceOffsetType", "Type");
        loadObject("THEC_Inside", "Inside");
        loadObject("THEC_Account", "AcctShort");
        loadObject("THEC_SliceStrategy", "Slice Strategy");
        loadObject("THEC_Update", "Update");
        loadObject("THEC_Plus", "+");

        // used by IntradayHoldingsEditChangePanel
        loadObject("IHEC_Title", "Change Positions");
        loadObject("IHEC_Side", "Side");
        loadObject("IHEC_Quantity", "Quantity");
        loadObject("IHEC_Account", "Account");
        loadObject("IHEC_Update", "Update");
        loadObject("IHEC_Price", "Ave Price");

        // used by OrderEntryShortSellTicketPanelVariety
        loadObject("SOEBAD_Long", "Long");
        loadObject("SOEBAD_Short", "Short");

        // used by OrderEntryTerminalOrderTypeAdapterDialog
        loadObject("POTOEBAD_Basis", "Basis");
        loadObject("POTOEBAD_Cents", "Cents");
        loadObject("POTOEBAD_Dollars", "Dollars");
        loadObject("POTOEBAD_Ticks", "Ticks");

        // also OrderEntryPegVariety
        loadObject("PTOEBAD_Last", "Last");
        loadObject("PTOEBAD_Bid", "Bid");
        loadObject("PTOEBAD_Ask", "Ask");
        loadObject("PTOEBAD_Mid", "Mid");
        loadObject("PTOEBAD_Static", "Static");
        loadObject("PTOEBAD_Entry", "Entry Price");

        // also OrderEntrySideVariety
        loadObject("OSOEBAD_Buy", "Buy");
        loadObject("OSOEBAD_BuyCover", "BuyCover");
        loadObject("OSOEBAD_Buy_Cover", "Buy Cover");
        loadObject("OSOEBAD_Sell", "Sell");
        loadObject("OSOEBAD_SellShort", "SellShort");
        loadObject("OSOEBAD_Sell_Short", "Sell Short");
        loadObject("OSOEBAD_BuyMinus", "Buy-");
        loadObject("OSOEBAD_SellPlus", "Sell+");
        loadObject("OSOEBAD_SellShortExempt", "SSx");

        // used by AutoBasketTemplatesImportPanelSettings
        loadObject("BTIP_BasketInfo_Str", "Basket Information");
        loadObject("BTIP_BasketName_Str", "Basket Name:");

        // or MultiReference ID
        loadObject("BTIP_ReferenceID_Str", "Reference ID:");
        // Literal angle-bracketed text "<multiple IDs>"; it has no <html> prefix.
        loadObject("BTIP_MultipleIDs_Str", "<multiple IDs>");
        loadObject("BTIP_ReverseSide_Str", "Reverse side");
        loadObject("BTIP_Buy_Str", "Buy");
        loadObject("BTIP_Sell_Str", "Sell");
        loadObject("BTIP_Multiplier_Str", "Multiplier:");
        loadObject("TIP_Delimiters_Str", "Delimiters");
        loadObject("TIP_Tab_Str", "Tab");
        loadObject("TIP_Space_Str", "Space");
        loadObject("TIP_Comma_Str", "Comma");
        loadObject("TIP_Semicolon_Str", "Semicolon");
        loadObject("TIP_ConsecutiveDelimiters_Str", "Treat consecutive delimiters as one?");
        loadObject("TIP_Preview_Str", "Preview");
        loadObject("TIP_SaveAs_Str", "Save As...");
        loadObject("TIP_Templates_Str", "Templates");
        loadObject("TIP_Save_Msg", "Save Template as:");
        loadObject("TIP_Delete_Str", "Delete");
        loadObject("TIP_RowStart_Str", "Start on row:");
        loadObject("TIP_RowStart_Title", "Starting Row");
        loadObject("TIP_SettingExists_Msg", "That template already exists. Do you want to replace it?");

        // sync of saved OE Action Permissions with updated Order Library Permissions
        loadObject("ASUI_SyncTitle", "Synchronize OE Action Permissions with Order Libraries?");
        loadObject("ASUI_SyncMessage", "You have chosen to synchronize the permissions of your saved OE Actions with the current settings of the OE Server's Order Libraries.\nOnly the permission information will be copied from the Order Libraries to your saved OE Actions.\nOther values will not be copied from the Order Libraries.\nDo you wish to continue with the synchronization?");
        loadObject("ASUI_SyncNotDone", "Synchronization of OE Action permissions with the Order Libraries was not completed.");
        loadObject("ASUI_SyncComplete", "Synchronization of OE Action permissions is complete.\n");
        // ASUI_SyncOutOf and ASUI_SyncModified are fragments. With two counts they read, for
        // example, "3 out of 10 actions were modified."
        loadObject("ASUI_SyncOutOf", " out of ");
        loadObject("ASUI_SyncModified", " actions were modified.");
        loadObject("ASUI_SyncLibrariesNotReady", "Synchronization of OE Action permissions with the Order Libraries was not completed.\nThe Order Libraries were not yet ready.\nPlease try again.");

        //used by LinkingButtonMenuItems.java
        loadObject("LB_All", "All");
        //Linking menu item string for the button group title
        loadObject("LB_LinkMI", "Linking On");
        //Linking menu item string for the button group title
        loadObject("LB_LinkMI_Out", "Linking On - Outbound");
        //Channel menu item string for the button group title
        loadObject("LB_ChannelMI", "Channel");
        // LB_1 through LB_5 hold their own digit as the channel label.
        loadObject("LB_1", "1");
        loadObject("LB_2", "2");
        loadObject("LB_3", "3");
        loadObject("LB_4", "4");
        loadObject("LB_5", "5");

        //Added for right click symbol list popups
        //Label for Edit right click menu - edits right clicked symbol
        loadObject("LSPB_Edit", "Edit Symbol...");
        //Label for Delete right click menu - removes right clicked symbol
        loadObject("LSPB_Delete", "Delete Symbol");
        //Label for row flag checkbox in right click menu
        loadObject("LSPB_Flag", "Show Country Flag");
        //Label for display area radio buttons - displays symbols as symbols
        loadObject("LSPB_DispAsSymbol", "Display As Symbol");
        //Label for display area radio buttons - displays symbols as description
        loadObject("LSPB_DispAsDescription", "Display As Description");

        //Label for option sensitive quick quote right click
        loadObject("LOSPB_EditRoots", "Edit Exchange/Root Filter...");

        //Label for remove button in QW
        loadObject("QWLPB_Remove", "Remove Button");
        //Label for delete symbol list in QW
        loadObject("QWLPB_Delete", "Delete Symbol List");
        //Label for copy symbol list in QW
        loadObject("QWLPB_Copy", "Copy Symbol List");
        //Label for new symbol list list in QW
        loadObject("QWLPB_New", "New Symbol List");
        //Label for cycle through symbol list in QW
        loadObject("QWLPB_Select", "Select Symbol List");
        //Label for save on top of symbol list in QW
        loadObject("QWLPB_Save", "Save Symbol List");
        //Label for edit symbol list in QW
        loadObject("QWLPB_Edit", "Edit Symbol List...");
        //Label for delete symbol list confirmation title
        loadObject("QWLPB_Delete_Title", "Confirm Delete Symbol List");
        //Label for delete symbol list confirmation message
        loadObject("QWLPB_Delete_Message", "<html><body>Are you sure you want to delete the symbol list <b>{0}</b>?</body></html>");

        //USED BY LayoutManager
        loadObject("LM_Clear", "Clear");
        loadObject("LM_SetHotKey", "Set Hotkey");
        loadObject("LM_RemoveHotKey", "Remove Hotkey");
        // Takes the layout name as {0}; the multiple-layout message below has no placeholder.
        loadObject("LM_DeleteConfirmMessageSingle", "Are you sure you want to delete layout {0}?");
        loadObject("LM_DeleteConfirmMessageMultiple", "Are you sure you want to delete the selected layouts?");
        loadObject("LM_DeleteConfirmTitle", "Confirm Layout Deletion");
        loadObject("LM_LayoutTitle", "Available Layouts");
        loadObject("LM_LoadLayout", "Load Layout");
        loadObject("LM_DeleteLayout", "Delete Layout");
        loadObject("LM_ImportLayout", "Import Layout");
        loadObject("LM_ExportLayout", "Export Layout");
        loadObject("LM_KeySequence", "Key Sequence");
        loadObject("LM_KeyNone", "None");
        loadObject("LM_OverwriteTitle", "Overwrite existing layout?");
        // The sign comes from PERCENT_CHAR, so in a '%' locale the text holds "%s" between escaped
        // double quotes, the Formatter conversion for one string argument. In a locale with a
        // different percent sign, that sign takes its place.
        loadObject("LM_OverwriteMessage", "Layout \"" + PERCENT_CHAR + "s\" already exists.  Do you want to overwrite it with the imported layout?");

        loadObject("RN_KeyNone", "None");
        loadObject("RN_KeyMultiple", "Multiple");
        loadObject("RN_AssetStocks", "Stocks");
        loadObject("RN_AssetFutures", "Futures");
        loadObject("RN_AssetOptions", "Options");

        // used by ClosePositionMenuPreferencePanel (Close Positions Preferences)
        loadObject("CPPP_Title", "Close Positions");
        loadObject("CPPP_RoundingTitle", "Rounding:");
        // HTML text whose "General Preferences > Order Defaults" uses a plain ">" character within
        // the text.
        loadObject("CPPP_RoundingSettingsMoved", "<html>Rounding Settings have moved to <br/>General Preferences > Order Defaults.<html>");
        loadObject("CPPP_RoundingDisable", "Disable Rounding when Closing Positions");
        loadObject("CPPP_DefaultDest", "Default Destination:");
        loadObject("CPPP_ListedDest", "Listed");
        loadObject("CPPP_OTCDest", "OTC");
        loadObject("CPPP_OptionsDest", "Options");
        loadObject("CPPP_FuturesDest", "Futures");
        // CPPP_TotalLessThan ends in a space and CPPP_SharesLabel begins with one, so the pair
        // surrounds a number, for example "If total position is less than 100 Shares".
        loadObject("CPPP_TotalLessThan", "If total position is less than ");
        loadObject("CPPP_SharesLabel", " Shares");
        loadObject("CPPP_CloseEntire", "Close entire position");
        loadObject("CPPP_DontSend", "Do not send order");
        // Built as "Default " + PERCENT_CHAR, for example "Default %".
        loadObject("CPPP_PercentageLabel", "Default " + PERCENT_CHAR);
        loadObject("CPPP_OverrideLabel", "Override Closing");

        // used by ClosePositionsDialog (Close Positions Workspace)
        loadObject("CPD_Title", "Close Positions");
        loadObject("CPD_Send", "Send");
        loadObject("CPD_Symbol", "Symbol: ");
        loadObject("CPD_AllPositions", "All Positions");
        loadObject("CPD_AllLongs", "All Long Positions");
        loadObject("CPD_AllShorts", "All Short Positions");
        loadObject("CPD_Exchange", "Exchange:");
        loadObject("CPD_All", "<ALL>");

        // used by RankingEngine
        loadObject("RE_ReadNullRankingErrorMsg", "ERROR: Tried to read a ranking item that was null.");
        loadObject("RE_CannotRunRankingEngineErrorMsg", "ERROR: The ranking engine cannot run, the ranking data is null or no symbol provider.");

        // used by RankingEditorDialog
        loadObject("REV_Title", "Ranking");
        loadObject("REV_Field", "Field");
        loadObject("REV_Weighting", "Weighting");
        loadObject("REV_Ascending", "Ascending");
        loadObject("REV_Descending", "Descending");
        loadObject("REV_Every", "Every");
        loadObject("REV_Seconds", "Seconds");
        loadObject("REV_Name", "Name");
        loadObject("REV_NeedTimeValueString", "You need a time value for this ranking.");
        loadObject("REV_NeedRankingNameString", "You need a name for this ranking.");
        loadObject("REV_MissingDataString", "Missing Data");

        // used by RankingSetupView
        loadObject("RSV_UserDefinedRankings", "User Defined Rankings");
        loadObject("RSV_DefineRanking", "Define Ranking");
        loadObject("RSV_AddRanking", "Add Ranking");
        loadObject("RSV_DeleteRanking", "Delete Ranking");
        loadObject("RSV_EditRanking", "Edit Ranking");
        loadObject("RSV_DuplicateRanking", "Duplicate Ranking");
        loadObject("RSV_RenameRanking", "Rename Ranking");
        loadObject("RSV_DisableRanking", "Disable Current Ranking");
        loadObject("RSV_Ranking", "Ranking");
        loadObject("RSV_ConfirmDeleteRequest", "Are you sure you want to delete ");
        loadObject("RSV_ConfirmDeleteString", "Confirm delete");
        loadObject("RSV_EnterRankingName", "Enter a name for this ranking");
        loadObject("RSV_RankingNameAlreadyExists", "A ranking with that name already exists.");
        loadObject("RSV_NameAlreadyExists", "Name already exists");
        loadObject("RSV_NewRankingName", "New ranking name");

        // used by OECompanyAccount
        loadObject("OECA_InstitutionalString", "Institutional(A)");
        loadObject("OECA_CombinedString", "Combined(C)");
        loadObject("OECA_EmployeeString", "Employee(E)");
        loadObject("OECA_IndividualString", "Individual(I)");
        loadObject("OECA_ProprietaryString", "Proprietary(P)");
        loadObject("OECA_RetailString", "Retail(R)");
        loadObject("OECA_UnknownString", "Unknown(U)");
        loadObject("OECA_WholesaleString", "Wholesale(W)");
        loadObject("OECA_ErrorString", "Error(X)");

        loadObject("OECA_ResetDailyString", "Reset Daily To");
        loadObject("OECA_ResetAccountDailyString", "Reset account daily to this amount");
        // Built from CURRENCY_SYMBOL, for example "Max $ in Position". OECA_MinCommissions, just
        // below, writes "$" as a literal instead.
        loadObject("OECA_MaxDollarInPosString", "Max " + CURRENCY_SYMBOL + " in Position");

        // used by OECompanyPanel
        loadObject("OECA_CommissionsString", "Commissions");
        loadObject("OECA_CentsPerShareString", "Cents/Share ");
        loadObject("OECA_MinCommissions", "Minimum Commission $");
        loadObject("OECA_AcctSettings", "Account Settings");

        // used by OECompanySelectionPanel
        loadObject("OECA_EditAcctInfo", "Edit Account Information");

        // also OECompanySettingPanelVariety
        loadObject("OECA_BeginOfDayString", "Beginning of Day");
        loadObject("OECA_BeginOfWeekString", "Beginning of Week");
        loadObject("OECA_BeginOfMonthString", "Beginning of Month");

        // also TPPContextMenuListener
        loadObject("OECA_LongShortString", "Long/Short");
        loadObject("OECA_BunchReportString", "Bunch Report");
        loadObject("OECA_PortfolioReportString", "Portfolio Report");
        loadObject("OECA_DailyString", "Daily");
        loadObject("OECA_CoverString", "Cover");
        loadObject("OECA_FullReportString", "Full Report");
        loadObject("OECA_UseNewReportString", "Use New Report");

        // used by LayoutDialog
        loadObject("LD_TitleString", "Layout Manager");
        loadObject("LD_Close_Str", "Close");
        loadObject("LD_NoPrompt", "Do not prompt to save layout when exiting application.");

        // used by AutoExportOptionsPanel
        loadObject("AEOP_AutoExportOn", "Auto Export ON");
        loadObject("AEOP_AutoExportOff", "Auto Export OFF");
        loadObject("AEOP_TimeInterval", "Time Interval");
        loadObject("AEOP_Seconds", "second(s)");
        loadObject("AEOP_DestFile", "Destination File");
        loadObject("AEOP_Browse", "Browse");
        loadObject("AEOP_SetTimeInterval", "Setting time interval to: ");
        loadObject("AEOP_On", "ON");
        loadObject("AEOP_Off", "OFF");
        loadObject("AEOP_AutoExport", "Auto Export ");

        // used by AutoExportAccountPanel
        loadObject("AEAccount_AutoExportOn", "Auto Export ON");
        loadObject("AEAccount_AutoExportOff", "Auto Export OFF");
        loadObject("AEAccount_TimeInterval", "Time Interval");
        loadObject("AEAccount_Minutes", "minute(s)");
        loadObject("AEAccount_Seconds", "seconds");
        loadObject("AEAccount_DestFile", "Destination File");
        loadObject("AEAccount_Browse", "Browse");
        // The three AEAccount interval prompts each end with ": " and name their unit (min, sec,
        // time of day) inside the text.
        loadObject("AEAccount_SetTimeInterval", "Set time interval (min): ");
        loadObject("AEAccount_SetTimeIntervalSeconds", "Set time interval (sec): ");
        loadObject("AEAccount_SetTimeOfDay", "Set time of day interval: ");
        loadObject("AEAccount_On", "ON");
        loadObject("AEAccount_Off", "OFF");
        loadObject("AEAccount_AutoExport", "Auto Export ");

        //Used by AutoExportInfo
        loadObject("AEAccount_AutoExportTabTitle", "Auto Export ");
        loadObject("AEAccount_AutoExportIntervalBorderTitle", "Export Interval");
        loadObject("AEAccount_TimeStamp", "Include Time Stamp on File Export");
        loadObject("AEAccount_TimeStampOnFilename", "Append Time Stamp on Export Filename");

        // Profit and Loss
        loadObject("PL_ProfitAndLossTabTitle", "P&L");
        loadObject("PL_ProfitAndLossBorder", "Calculating Profit and Loss Using");
        // Two clauses separated by a comma and two spaces, describing how prices are chosen in and
        // out of hours. The entry below uses the same spacing.
        loadObject("PL_BidAskDuring", "Bid/Ask else Last+ for In Hours,  Last for Pre/Post Hours");
        loadObject("PL_BidShortAskLong", "Ask on Short,  Bid on Long,  else Last+");
        loadObject("PL_LastPrice", "Last Price");
        loadObject("PL_MidPrice", "Mid Price");
        loadObject("PL_SecurityStocks", "Stocks");
        loadObject("PL_SecurityOptions", "Options");
        loadObject("PL_SecurityFutures", "Futures");
        loadObject("PL_LAST+", "Last+ Price");

        //used by AssetsUnderManagementEditPanel
        loadObject("AM_AssetsUnderManagementTitle", "Assets");
        loadObject("AM_Apply", "Apply");
        loadObject("AM_AssetTitle", "Set Assets Under Management");

        //used by CalendarDialog
        loadObject("CalendarDialogTitle", "Choose Date");
        loadObject("TimeDialogTitle", "Choose Time");
        loadObject("CD_ROLL_BACK_MONTH", "Roll calendar back one month.");
        loadObject("CD_ADVANCE_MONTH", "Advance calendar ahead one month.");
        loadObject("CD_ROLL_BACK_YEAR", "Roll calendar back one year.");
        loadObject("CD_ADVANCE_YEAR", "Advance calendar ahead one year.");
        loadObject("CD_TODAY", "Today");
        // CD_ABBR_ day abbreviations are two letters each, Su to Sa, in the same Sunday-first
        // order as the LPF_AutoShutdown_ full names.
        loadObject("CD_ABBR_SUNDAY", "Su");
        loadObject("CD_ABBR_MONDAY", "Mo");
        loadObject("CD_ABBR_TUESDAY", "Tu");
        loadObject("CD_ABBR_WEDNESDAY", "We");
        loadObject("CD_ABBR_THUSDAY", "Th");
        loadObject("CD_ABBR_FRIDAY", "Fr");
        loadObject("CD_ABBR_SATURDAY", "Sa");
        loadObject("CD_NOW", "Set to Current Time");
        loadObject("CD_IncludeSeconds", "Include Seconds");

        //used by SoundOptionsDialog
        loadObject("SOD_WaveSoundFile", "Wave Sound File");
        loadObject("SOD_ChooseSoundFile", "Choose Sound File");

        loadObject("SOD_Sounds", "Sounds");
        loadObject("SOD_PlayMySoundsOnlyOrders", "Play sounds on my orders only.");
        loadObject("SOD_PlayMySoundsOnlyTargets", "Play sounds on my targets only.");
        loadObject("SOD_PlaySound", "Play Sound");
        loadObject("SOD_Close", "Close");

        //used by ExportDialog
        loadObject("ED_Export", "Export");
        loadObject("ED_FileExistsTitle", "File already exists");
        loadObject("ED_FileMsg", "File {0} exists.  Overwrite?");
        loadObject("ED_SetDestFile", "Set Destination File");

        //used by OrderEntryToolBarPanel
        loadObject("OETB_Acount", "Acct:");
        loadObject("OETB_ClearingBroker", "Clearing Broker:");
        loadObject("OETB_CMTA", "CMTA:");

        //used by OrderChangeDialog

        loadObject("OCD_Title", "Change Order");
        loadObject("OCD_Change", "Change");
        loadObject("OCD_Close", "Close");

        //used by OrderChangeTableModel
        loadObject("OCV_Leaves", "LvsQty");
        loadObject("OCV_Underlyer", "Underlier");
        loadObject("OCV_Size", "Size");
        loadObject("OCV_ExpMonth", "Exp. Month");
        loadObject("OCV_Strike", "Strike");
        loadObject("OCV_Position", "Position");
        loadObject("OCV_Destination", "Destination");
        loadObject("OCV_ExDest", "Ex Dest");
        loadObject("OCV_Expire", "Expire");
        loadObject("OCV_OrderType", "Order Type");
        loadObject("OCV_LimitPrice", "Limit Price");
        loadObject("OCV_EquityPos", "Equity Pos");

        //used by DateTimeDialog
        loadObject("DTD_Hour", "Hour");
        loadObject("DTD_Minute", "Minute");
        loadObject("DTD_Seconds", "Seconds");
        loadObject("DTD_Zone", "Zone");

        //used by OEModifyUserVariety
        loadObject("OEMUV_ConfirmMessage", "You are attempting to {0} {1}''s {2} order\nDo you want to continue?");
        // Same as the entry above, with a fourth argument {3} for the order id in parentheses.
        loadObject("OEMUV_MultConfirmMessage", "You are attempting to {0} {1}''s {2} order (id: {3})\nDo you want to continue?");
        loadObject("OEMUV_Title", "Confirm Order");
        loadObject("OEMUV_CancelString", "cancel");
        loadObject("OEMUV_ChangeString", "change");

        //used by CancelTargetDialog
        loadObject("CTAP_Symbol", "Symbol: ");
        loadObject("CTAP_TotalSize", "Total Size: ");
        loadObject("CTAP_OrderType", "Order Type: ");
        loadObject("CTAP_Account", "Account: ");
        loadObject("CTAP_TotalBuys", "Buys: ");
        loadObject("CTAP_TotalSells", "Sells: ");
        loadObject("CTAP_TotalShorts", "Shorts: ");
        loadObject("CTAP_Service", "Service: ");

        // used by OrderConfirmationAdapter
        loadObject("OCA_ConfirmPrice", "Confirm Price");
        // OCA_ConfirmTick is the same title as OCA_ConfirmPrice with a parenthetical about tick
        // range.
        loadObject("OCA_ConfirmTick", "Confirm Price (Outside of Tick Range)");
        loadObject("OCA_Market", "Market");
        loadObject("OCA_Price", "Price");
        loadObject("OCA_Difference", "Difference");
        loadObject("OCA_Ticks", "Ticks Away");

        //used by AlertActionConfigurationDialog
        loadObject("AACD_TitleString", "Action Configuration");
        loadObject("AACD_Save", "Save");
        loadObject("AACD_Clear", "Clear");
        loadObject("AACD_UseValues", "Use Values?");
        loadObject("AACD_Action", "Action: ");
        loadObject("AACD_Size", "Size: ");
        loadObject("AACD_Price", "Price: ");
        loadObject("AACD_Offset", "Offset: ");

        //used by FlexibleSymbolIdentifyingSetupDialog
        loadObject("FSISD_Url", "URL: ");
        loadObject("FSISD_IdentifySymbol", "Identify symbol");
        loadObject("FSISD_DefineBrowserTab", "Define Browser Tab");
        // Holds the bracketed token "[LINKED_SYMBOL]" as text, rather than a sentence.
        loadObject("FSISD_LinkedSymbol", "[LINKED_SYMBOL]");
        loadObject("FSISD_FindSymbolMessage", "Use this to highlight the symbol in the URL.  This will search for a likely candidate for a symbol.  If it is incorrect, simply locate the symbol manually and highlight it.");

        //used by RuleTreeView
        loadObject("RTV_NoRulesMsg", "You have no rules");
        loadObject("RTV_NoRulesTitle", "Missing Rules");

        //used by LayoutShortcutAddDialog
        loadObject("LSAD_HotKey", "Hotkey:");
        loadObject("LSAD_Set", "Set");
        loadObject("LSAD_Clear", "Clear");
        //used by LayoutShortcutAddDialog - for right click menu that loads layout in memory
        loadObject("LSAD_LoadLayoutMsg", "Load layout in system memory");

        //used by OEAdminUsersDialog
        loadObject("OEAEU_Close", "Close");
        loadObject("OEAEU_Add", "Add");
        loadObject("OEAEU_Edit", "Edit");
        loadObject("OEAEU_Delete", "Delete");
        loadObject("OEAEU_EditUsers", "Edit Users");

        //used by OEMultipleOrderVariety
        loadObject("OEMDV_Message", "Warning: This is the same order that you just sent.\nDo you want to continue?");
        loadObject("OEMDV_Title", "Confirm Order");

        //used by CommissionEditDialog
        loadObject("CED_SideStr", "Side:");
        loadObject("CED_SymbolStr", "Symbol:");
        loadObject("CED_OrderIDStr", "OrderID:");
        loadObject("CED_AccountStr", "Account:");
        loadObject("CED_FlatRateStr", "Flat Rate:");
        loadObject("CED_CentsShareStr", "Cents/Share:");
        loadObject("CED_BasisPointsStr", "Basis Points:");
        loadObject("CED_EditCommTitle", "Edit Commissions");

        // used by HardToBorrowConfirmationDialog
        loadObject("HTBCD_Title", "Confirm Order");
        // {0} takes the symbol, for example "ABC is not on the Easy to Borrow List".
        loadObject("HTBCD_Prompt", "{0} is not on the Easy to Borrow List");
        // The &nbsp; gives the last HTML line some content, so it keeps its height.
        loadObject("HTBCD_Prompt2WithAutoBorrow", "<html><center>Please use the Auto Locate button to automatically locate shares.<br>&nbsp;");
        // HTML text that takes two arguments after "contact": {0} and {1}, joined by " at ".
        loadObject("HTBCD_Prompt3WithAutoBorrow", "<html><center>Please use the Auto Locate button to automatically locate shares, <br>or contact {0} at {1}.");
        loadObject("HTBCD_Prompt2", "Please specify a locate.");
        loadObject("HTBCD_LocatePrompt", "Short Locate");
        loadObject("HTBCD_ContinuePrompt", "Would you like to continue?");
        loadObject("HTBCD_ETBPrompt", "You are attempting to Short");
        loadObject("HTBCD_ETBPromptNew", "You are attempting to Short {0} shares of {1}.");
        // HTML text with {0} for the adjusted share count, for example "adjusted to 500 shares.".
        loadObject("HTBCD_PartialPrompt", "<html><center>Your order was only partially located. <br>The quantity will be adjusted to {0} shares.");
        // the locate broker qty message strings
        loadObject("HTBCD_PromptQtySufficient", "Locate Broker is Valid");
        loadObject("HTBCD_Prompt2QtySufficient", "The locate broker {0} has enough shares available.");
        loadObject("HTBCD_PromptQtyInsufficient", "Locate Broker's Threshold Exceeded");
        // Takes three arguments in order: the broker, the share count and the symbol. For example,
        // "XB", 1000 and "ABC" give "The locate broker XB does not have 1000 shares of ABC
        // available."
        loadObject("HTBCD_Prompt2QtyInsufficient", "The locate broker {0} does not have {1} shares of {2} available.");
        loadObject("HTBCD_PromptQtyNotFound", "Locate Broker Not Found");
        loadObject("HTBCD_Prompt2QtyNotFound", "The locate broker was not found in the threshold list.");

        // used by the locate panel
        loadObject("JPM_AllLocated", "All shorts already have a locate specified.");
        loadObject("JPM_AutoLocate", "Auto Locate");
        loadObject("JPM_AutoLocateAll", "Auto Locate All");
        loadObject("JPM_LocateMessage", "Locate Message");
        loadObject("JPM_Qty", "Qty");
        loadObject("JPM_Status", "Locate Status");
        loadObject("JPM_NoAutoLocate", "No Auto Locate");

        // used by AutoBorrow Strings
        loadObject("AB_AcceptPartial", "Accept Partial Locate");
        loadObject("AB_AcceptQuestion", "Accept?");
        loadObject("AB_Auto", "Auto Only");
        loadObject("AB_AutoManualLocate", "Auto / Manual Locate");
        loadObject("AB_Both", "Both (Auto / Manual)");
        loadObject("AB_ClientInfo", "Client User Information");
        loadObject("AB_ClientTraderId", "Client User Login");
        loadObject("AB_ClientTraderName", "Client User Name");
        loadObject("AB_ClientTraderPhone", "Client User Phone");
        loadObject("AB_ConfigPanelTitle", "Auto Borrow");
        loadObject("AB_ConfigPanelTitle2", "Short Locate Auto Borrow");
        loadObject("AB_LocateCanceled", "Locate request canceled.");
        loadObject("AB_LocatePrefs", "Locate Preferences");
        loadObject("AB_LocateWindowName", "Locate");
        loadObject("AB_MissingSymbolData", "Missing symbol data.");
        loadObject("AB_MissingUserValue", "Missing User account field: {0}");
        loadObject("AB_MissingValue", "Missing value for: {0}");
        loadObject("AB_NoCancel", "No / Cancel");
        loadObject("AB_NoLoginUser", "[ OE login user information currently not available ]");
        loadObject("AB_NoUserContactInfo", "? [ please contact your user system administrator ]");
        loadObject("AB_QtyInvalid", "Quantity must be greater than 0.");
        // Starts and ends with a newline, and the final line holds only a space. {0} is the
        // approved locate quantity.
        loadObject("AB_SizeGTLocate", "\nStock Loan approved a Locate quantity of {0} shares.\nYou will need to request a new Locate if you exceed this quantity.\n\nDo you want to continue?\n ");
        loadObject("AB_SizeGTLocate2", "The Order Quantity exceeds the Locate Quantity approved by Auto Borrow.");
        loadObject("AB_SizeGTLocateTitle", "Size exceeds Locate Quantity");
        loadObject("AB_WaitDialogTitle", "Requesting Locate from {0}...");
        loadObject("AB_YesAccept", "Yes / Accept");
        // This key contains a space ("ABStatus_In Progress"), so a lookup must match the space
        // exactly.
        loadObject("ABStatus_In Progress", "In progress...");
        loadObject("ABStatus_FullApprove", "Approved");
        loadObject("ABStatus_PartialApprove", "Partial Approve");
        loadObject("ABStatus_Accepted", "Accepted");
        loadObject("ABStatus_Rejected", "Unable to Locate");
        loadObject("ABStatus_Cancel", "Cancel...");
        loadObject("ABStatus_Canceled", "Canceled");
        loadObject("ABStatus_Error", "Error");

        // titles & labels
        loadObject("AB_REQUEST_APPROVED_TITLE", "Locate Request Approved");
        loadObject("AB_REQUEST_APPROVED", "Your Locate request has been approved.");
        loadObject("AB_PARTIAL_APPROVED_TITLE", "Partial Approval");
        loadObject("AB_PARTIAL_APPROVED", "Your Locate request has been partially approved.");
        loadObject("AB_REQUEST_REJECTED_TITLE", "Unable to Auto-Locate");
        loadObject("AB_REQUEST_REJECTED", "We were unable to fill your Locate request.");
        loadObject("AB_REASON_COMMENTS", "Reason / Comments");
        loadObject("AB_SYMBOL_TXT", "Symbol");
        loadObject("AB_QUANTITY", "Quantity");
        loadObject("AB_REQUESTED_QTY", "Requested Quantity");
        loadObject("AB_APPROVED_QTY", "Approved Quantity");
        loadObject("AB_LOCATE_REQUEST_ID", "Request Id");
        loadObject("AB_LOAN_REFERENCE_ID", "Loan Reference Id");
        loadObject("AB_RATE_INDICATOR", "Rate Indicator");
        loadObject("AB_RATE", "Rate");
        loadObject("AB_ERROR_CODE", "Error Code");
        loadObject("AB_ERROR_TYPE", "Error Type");
        loadObject("AB_ERROR_MESSAGE", "Error Message");
        loadObject("AB_STOCK_LOAN_LOCATE_ERROR", "Stock Loan Locate Error");
        loadObject("AB_CONTACT_STOCK_LOAN", "Please contact {0} at {1} for assistance.");
        loadObject("AB_ROUTER_ERROR", "Router Error");
        loadObject("AB_ROUTER_ERROR_FULL", "A router error was reported for the Stock Loan Locate service.");
        loadObject("AB_SERVICE_ERROR", "The Stock Loan Locate service is unavailable.");
        loadObject("AB_CANCELED_RESPONSE", "Canceled");
        loadObject("AB_UNDELIVERABLE_MSG", "Undeliverable Message");
        loadObject("AB_UNDELIVERABLE_MSG_ID", "Undeliverable Message Id");

        // header strings
        loadObject("AB_LOCATE_PATTERN", "Locate: {0} {1}, loan={2}, req={3}");
        loadObject("AB_SENDING_REQUEST_TITLE", "Sending Locate Request");
        loadObject("AB_SENDING_REQUEST", "Sending Locate request to Stock Loan . . . please wait.");
        loadObject("AB_SENDING_REQUEST_FORMAT", "Sending Locate Request: {0} {1}, req={2}");
        // Uses <br> and <b> tags with {0} inside the bold span, for example "<b>400 shares</b>".
        loadObject("AB_CONFIRM_PARTIAL_QTY", "Would you like to accept this Locate and change <br> your Order Quantity to <b>{0} shares</b>?");

        loadObject("AB_GENERAL_REQUEST_ERROR", "An error has occurred processing your request.");
        loadObject("AB_MISSING_FIELD_ERROR", "Missing Field Error");
        loadObject("AB_MISSING_FIELD_FORMAT", "Missing Field: field={0} - {1}");
        loadObject("AB_FIELD_ID", "Field ID");
        loadObject("AB_STATUS", "Status");
        loadObject("AB_NOT_AVAILABLE", "(not available)");

        // logged strings
        loadObject("AB_APPROVED_FORMAT", "Approved: {0} {1}, rate={2}{3}, loan={4}, req={5}");
        loadObject("AB_APPROVED_FORMAT_NO_RATE", "Approved: {0} {1}, loan={2}, req={3}");
        loadObject("AB_PARTIAL_APPROVE_FORMAT", "Partial Approval: {0} {1}, rate={2}{3}, loan={4}, req={5}");
        loadObject("AB_PARTIAL_APPROVE_FORMAT_NO_RATE", "Partial Approval: {0} {1}, loan={2}, req={3}");
        // Unlike the other logged formats, the rejection format has "req=" before "loan=", and
        // takes {1} and {2} in that order.
        loadObject("AB_REJECTED_FORMAT", "Unable to Locate: {0} req={1}, loan={2}");
        loadObject("AB_LOCATE_ERROR_FORMAT", "Locate Error: [{0}] {1}");

        // view TargetManager
        loadObject("TMSRN_AvgFillPx", "AvgPx");
        loadObject("TMSRN_TrgtPx", "TgtPx");
        loadObject("TMSRN_InitAsk", "Initial Ask");
        loadObject("TMSRN_Ask", "Ask");
        loadObject("TMSRN_DeltaAsk", "Delta Ask");
        loadObject("TMSRN_InitBid", "Initial Bid");
        loadObject("TMSRN_Bid", "Bid");
        loadObject("TMSRN_DeltaBid", "Delta Bid");
        loadObject("TMSRN_InitLastPx", "Initial Last");
        loadObject("TMSRN_LastPx", "Last");
        loadObject("TMSRN_DeltaLastPx", "Delta Last");
        loadObject("TMSRN_InitVolume", "Initial Volume");
        loadObject("TMSRN_Volume", "Volume");
        loadObject("TMSRN_DeltaVolume", "Delta Volume");
        loadObject("TMSRN_InitTime", "Start Time");
        loadObject("TMSRN_GmtInitTime", "Start Time(GMT)");
        loadObject("TMSRN_TMTime", "Time");
        loadObject("TMSRN_TimeDate", "Time-Date");
        loadObject("TMSRN_GmtTimeDate", "Time-Date(GMT)");
        loadObject("TMSRN_Time", "Completed Time");
        loadObject("TMSRN_DeltaTime", "Delta Time");
        loadObject("TMSRN_Account", "Account");
        loadObject("TMSRN_AcctShort", "AcctShort");
        loadObject("TMSRN_Action", "Action");
        loadObject("TMSRN_Side", "Side");
        loadObject("TMSRN_TrgtQty", "OrigQty");
        loadObject("TMSRN_SharesQty", "SharesQty");
        loadObject("TMSRN_TargetQty", "TgtQty");
        loadObject("TMSRN_TrgtQty3", "Quantity");
        loadObject("TMSRN_TrgtQty4", "Original Quantity");
        loadObject("TMSRN_TrgtQty5", "Orig Qty");
        loadObject("TMSRN_Qty", "Qty");
        loadObject("TMSRN_Symbol", "Symbol");
        loadObject("TMSRN_TrgtAssignQty", "AssgnQty");
        loadObject("TMSRN_TrgtUnassignQty", "Unassigned Qty");
        loadObject("TMSRN_TrgtLeavesQty", "Leaves Qty");
        loadObject("TMSRN_ExposedOrdQty", "ExpQty");
        loadObject("TMSRN_CompletedQty", "CompQty");
        loadObject("TMSRN_OrdOpenQty", "PendQty");
        loadObject("TMSRN_SharesWithOverfillQty", "Shares w/ Overfill");
        loadObject("TMSRN_TrgtID", "TgtID");
        loadObject("TMSRN_RefID", "Ref. ID");
        loadObject("TMSRN_OrdID", "Order ID");
        loadObject("TMSRN_OrigOrdID", "Original Order ID");
        // The three value columns attach CURRENCY_SYMBOL directly or after a space, giving "Lvs$",
        // "Comp$" and "Total $" in a "$" locale.
        loadObject("TMSRN_LeavesValue", "Lvs" + CURRENCY_SYMBOL);
        loadObject("TMSRN_CompletedValue", "Comp" + CURRENCY_SYMBOL);
        loadObject("TMSRN_TotalValue", "Total " + CURRENCY_SYMBOL);

        loadObject("TMSRN_UserName", "User Name");
        loadObject("TMSRN_AssignedUserName", "AssgnUser");
        loadObject("TMSRN_Info", "Info");
        loadObject("TMSRN_ApprovedList", "ApprovedDests");
        loadObject("TMSRN_ExternalNotes", "External Notes");
        loadObject("TMSRN_UserRefID", "User Ref ID");
        loadObject("TMSRN_Strategy_Ref", "Strategy Ref");
        loadObject("TMSRN_User_Name_Ref", "User Name Ref");
        loadObject("TMSRN_Target_Urgency", "Urgency");
        loadObject("TMSRN_Trade_Rationale", "Rationale");
        loadObject("TMSRN_User_Strategy", "User Strategy");
        loadObject("TMSRN_Reason_Code", "Reason Code");
        loadObject("TMSRN_Portfolio_RefId", "PortfolioRefId");

        loadObject("TMSRN_Manager", "Manager");
        loadObject("TMSRN_Fund", "Fund");
        loadObject("TMSRN_SettleCcy", "SettleCcy");
        loadObject("TMSRN_SettlementType", "SettleType");
        loadObject("TMSRN_ClrBkr", "ClrBkr");
        loadObject("TMSRN_SubAccount", "SubAccount");
        loadObject("TMSRN_SubAccount_Display", "SubAccount Display Name");
        // Custom1 to Custom5 are generic headers for five configurable target fields.
        loadObject("TMSRN_Custom_Target_Field1", "Custom1");
        loadObject("TMSRN_Custom_Target_Field2", "Custom2");
        loadObject("TMSRN_Custom_Target_Field3", "Custom3");
        loadObject("TMSRN_Custom_Target_Field4", "Custom4");
        loadObject("TMSRN_Custom_Target_Field5", "Custom5");
        loadObject("TMSRN_Target_DestRouteFields", "Target Route Panel (All fields)");

        loadObject("TMSRN_Expire", "Expire");
        loadObject("TMSRN_Memo", "Memo");
        loadObject("TMSRN_Brkr_Inst", "BrkrInst");
        loadObject("TMSRN_Short_Locate", "Short Locate");

        loadObject("TMSRN_TargetPendingTab", "Target Pending");
        loadObject("TMSRN_TargetCompletedTab", "Target Completed");
        loadObject("TMSRN_UnassignedOrdersTab", "Unassigned Orders");

        loadObject("TMSRN_Accept", "Accept");
        loadObject("TMSRN_Cancel", "Cancel");

        loadObject("TMSRN_OrderLeaves", "OrdLvs");
        loadObject("TMSRN_Exchange", "Exch");

        // New instrument fields for target manager
        loadObject("TMSRN_CUSIP", "CUSIP");
        loadObject("TMSRN_GLA", "GLA");
        loadObject("TMSRN_RENTAZO", "TickerID");
        loadObject("TMSRN_RIC", "RIC");
        loadObject("TMSRN_SEDOL", "SEDOL");
        loadObject("TMSRN_ISIN", "ISIN");
        loadObject("TMSRN_BLOOMBERG", "Bloomberg");

        loadObject("TMSRN_PreferredSymbol", "Preferred Symbol");

        loadObject("TMSRN_OATSReceivedTime", "OATS Received Time");

        loadObject("TMSRN_OATSInstructions", "OATS Instructions");

        loadObject("TMSRN_Currency", "Currency");

        loadObject("TMSRM_Portfolio", "Portfolio");
        // TMSRM_ messages hold validation texts for target edits: a time in the future, a missing
        // currency, and a quantity below ExpQty.
        loadObject("TMSRM_CreationTimeError", "OATS Received Time cannot have a value that is in the future.");
        loadObject("TMSRM_NoCurrencyError", "Cannot find currency.");
        loadObject("TMSRM_InvalidTargetQuantityError", "Cannot modify quantity to a value that is less than ExpQty.");

        loadObject("TMSRN_TrgtDest", "TgtDest");

        loadObject("TMSUT_UnassignedTargets", "Unassigned Targets");
        loadObject("TMSUT_UnassignedUser", "unassigned");

        // used by Buttons on TargetManager
        loadObject("TMSM_Accept", "Accept");
        loadObject("TMSM_AcceptAll", "Accept All");
        // TMSM percent buttons join a number with PERCENT_CHAR, for example "75%". The Accept
        // entry joins the word with a space before the sign.
        loadObject("TMSM_AcceptPercent", "Accept " + PERCENT_CHAR);
        loadObject("TMSM_100Percent", "100" + PERCENT_CHAR);
        loadObject("TMSM_75Percent", "75" + PERCENT_CHAR);
        loadObject("TMSM_50Percent", "50" + PERCENT_CHAR);
        loadObject("TMSM_25Percent", "25" + PERCENT_CHAR);
        loadObject("TMSM_AcceptUnassigned", "Accept All Unassigned");

        // view TargetManager used by TMSevtEngine
        // Error Strings

        // CancelExecutionEvt
        loadObject("TMSEVT_CancelExecution_ExecID", "Execution ExecID is not set.");
        loadObject("TMSEVT_CancelExecution_OrdID", "Execution OrdID is not set.");
        loadObject("TMSEVT_CancelExecution_Cancelled", "Execution is already cancelled.");

        // CancelSubTargetEvt
        loadObject("TMSEVT_CancelSubTarget_Cancelled", "SubTarget is already cancelled.");
        loadObject("TMSEVT_CancelSubTarget_TrgtIDnotRefID", "Target TrgtID not equal to SubTarget RefID.");
        loadObject("TMSEVT_CancelSubTarget_RefID", "SubTarget RefID is not set.");
        loadObject("TMSEVT_CancelSubTarget_TrgtID", "SubTarget TrgtID is not set.");

        // CancelOrderEvt
        loadObject("TMSEVT_CancelOrderEvt_OrdID", "Order OrdID is not set.");
        loadObject("TMSEVT_CancelOrderEvt_TrgtID", "Order TrgtID is not set.");
        loadObject("TMSEVT_CancelOrderEvt_RefID", "Order RefID is not set.");
        loadObject("TMSEVT_CancelOrderEvt_TrgtIDnotSubTrgtID", "Order TrgtID not equal to SubTarget TrgtID.");
        loadObject("TMSEVT_CancelOrderEvt_RefIDnotTrgtID", "SubTarget RefID not equal to Target TrgtID.");
        loadObject("TMSEVT_CancelOrderEvt_Cancelled", "Order is already cancelled.");
        loadObject("TMSEVT_CancelOrderEvt_Filled", "Order is already filled.");

        // CancelTargetEvt
        loadObject("TMSEVT_CancelTargetEvt_Username", "UserName is not set.");
        loadObject("TMSEVT_CancelTargetEvt_Cancelled", "Target is already cancelled.");
        loadObject("TMSEVT_CancelTargetEvt_RefID", "Target RefID is not set.");
        loadObject("TMSEVT_CancelTargetEvt_TrgtID", "Target TrgtID is not set.");
        loadObject("TMSEVT_CancelTargetEvt_LoggedIn", "User is not logged in to OEServer.");

        // CorrectOrderEvt
        loadObject("TMSEVT_CorrectOrderEvt_OrdID", "Order OrdID is not set.");
        loadObject("TMSEVT_CorrectOrderEvt_TrgtID", "Order TrgtID is not set.");
        loadObject("TMSEVT_CorrectOrderEvt_RefID", "Order RefID is not set.");
        loadObject("TMSEVT_CorrectOrderEvt_TrgtIDnotSubTrgtID", "Order TrgtID not equal to SubTarget TrgtID.");
        loadObject("TMSEVT_CorrectOrderEvt_RefIDnotTrgtID", "SubTarget RefID not equal to Target TrgtID.");
        loadObject("TMSEVT_CorrectOrderEvt_OrignotNewOrderAccount", "Orig Order Account not equal to new Order Account.");
        loadObject("TMSEVT_CorrectOrderEvt_OrderSidenotNewOrderSide", "Orig Order Side not equal to new Order Side.");
        loadObject("TMSEVT_CorrectOrderEvt_SymbolnotNewSymbol", "Orig Order Symbol not equal to new Order Symbol.");
        loadObject("TMSEVT_CorrectOrderEvt_Cancelled", "Order is already cancelled.");
        // Several correction messages state the failing comparison as text, such as "OrdQty <= 0."
        // and "OrdQty < OrdFillQty". They are fixed strings with no numbers filled in.
        loadObject("TMSEVT_CorrectOrderEvt_OrdQtyless0", "OrdQty <= 0.");
        loadObject("TMSEVT_CorrectOrderEvt_OrdQtylessOrdFillQty", "OrdQty < OrdFillQty");
        loadObject("TMSEVT_CorrectOrderEvt_SubCancelled", "SubTarget is cancelled.");
        loadObject("TMSEVT_CorrectOrderEvt_OrdQtygreatLeaveQty", "Delta OrdQty > SubTarget TrgtLeavesQty.");
        loadObject("TMSEVT_CorrectOrderEvt_NoFieldsMod", "No Order fields have been modified.");

        // CorrectSubTargetEvt
        loadObject("TMSEVT_CorrectSubTargetEvt_TrgtID", "SubTarget TrgtID is not set.");
        loadObject("TMSEVT_CorrectSubTargetEvt_RefID", "SubTarget RefID is not set.");
        loadObject("TMSEVT_CorrectSubTargetEvt_Cancelled", "SubTarget is cancelled.");
        loadObject("TMSEVT_CorrectSubTargetEvt_SubTargnotOrigSubTarg", "Orig SubTarget Account not equal to new SubTarget Account.");
        loadObject("TMSEVT_CorrectSubTargetEvt_SidenotNewSide", "Orig SubTarget Side not equal to new SubTarget Side.");
        loadObject("TMSEVT_CorrectSubTargetEvt_SymbolnotNewSymbol", "Orig SubTarget Symbol not equal to new SubTarget Symbol.");
        loadObject("TMSEVT_CorrectSubTargetEvt_TrgtQtyless0", "TrgtQty <= 0.");
        loadObject("TMSEVT_CorrectSubTargetEvt_TrgtQtylessOrdQty", "TrgtQty < OrdQty");
        loadObject("TMSEVT_CorrectSubTargetEvt_TrgtQtylessAssignQty", "TrgtQty < TrgtAssignQty.");
        loadObject("TMSEVT_CorrectSubTargetEvt_Cancelled", "Target is cancelled.");
        loadObject("TMSEVT_CorrectSubTargetEvt_TrgtQtygreatUnassignQty", "Delta TrgtQty > Target TrgtUnassignQty.");
        loadObject("TMSEVT_CorrectSubTargetEvt_Username", "UserName is not set.");
        loadObject("TMSEVT_CorrectSubTargetEvt_FieldsMod", "No SubTarget fields have been modified.");

        // CorrectTargetEvt
        loadObject("TMSEVT_CorrectTargetEvt_LoggedIn", "User is not logged in to OEServer.");
        loadObject("TMSEVT_CorrectTargetEvt_TrgtID", "Target TrgtID is not set.");
        loadObject("TMSEVT_CorrectTargetEvt_RefID", "Target RefID is not set.");
        loadObject("TMSEVT_CorrectTargetEvt_Cancelled", "Target is cancelled.");
        loadObject("TMSEVT_CorrectTargetEvt_AccountnotNewAccount", "Orig target Account not equal to new target Account.");
        loadObject("TMSEVT_CorrectTargetEvt_SidenotTargSide", "Orig target Side not equal to new target Side.");
        loadObject("TMSEVT_CorrectTargetEvt_TrgtPxless0", "TrgtPx <= 0.0");
        loadObject("TMSEVT_CorrectTargetEvt_TrgtQtyless0", "TrgtQty <= 0.");
        loadObject("TMSEVT_CorrectTargetEvt_TrgtQtylessOrdQty", "TrgtQty < OrdQty");
        loadObject("TMSEVT_CorrectTargetEvt_TrgtQtylessAssignQty", "TrgtQty < TrgtAssignQty.");
        loadObject("TMSEVT_CorrectTargetEvt_Username", "UserName is not set.");
        loadObject("TMSEVT_CorrectTargetEvt_NoTargMod", "No target fields have been modified.");

        // NewOrderEvt
        loadObject("TMSEVT_NewOrderEvt_TrgtID", "SubTarget TrgtID is not set.");
        loadObject("TMSEVT_NewOrderEvt_RefID", "SubTarget RefID is not set.");
        loadObject("TMSEVT_NewOrderEvt_OrdIDnotOrigOrdID", "Order OrdID != Order OrigOrdID");
        loadObject("TMSEVT_NewOrderEvt_Cancelled", "SubTarget is cancelled.");
        // States the rule that acceptance is capped at TrgtLeavesQty plus overfill; the cap is
        // text only in this class.
        loadObject("TMSEVT_NewOrderEvt_TrgtLeavesplusOverfill", "Can not accept more than TrgtLeavesQty plus overfill");

        // NewSubTargetEvt
        loadObject("TMSEVT_NewSubTargetEvt_TargetNull", "Target is null.");
        loadObject("TMSEVT_NewSubTargetEvt_TrgtID", "Target TrgtID is not set.");
        loadObject("TMSEVT_NewSubTargetEvt_RefID", "Target RefID is not set.");
        // The p1 and p2 fragments surround a share count, for example "Can not accept 200 shares."
        loadObject("TMSEVT_NewSubTargetEvt_p1_CannotAccept", "Can not accept ");
        loadObject("TMSEVT_NewSubTargetEvt_p2_CannotAccept", " shares.");

        // NewTargetEvt
        loadObject("TMSEVT_NewTargetEvt_LoggedIn", "User is not logged in to OEServer.");
        loadObject("TMSEVT_NewTargetEvt_Account", "Account not set.");
        // Ends with ": ", ready for the account name to follow it.
        loadObject("TMSEVT_NewTargetEvt_InvalidAccount", "Invalid account: ");
        loadObject("TMSEVT_NewTargetEvt_InvalidSide", "Invalid side.");
        loadObject("TMSEVT_NewTargetEvt_TrgtPxless0", "TrgtPx <= 0.0");
        loadObject("TMSEVT_NewTargetEvt_TrgtQtyless0", "TrgtQty <= 0.");
        loadObject("TMSEVT_NewTargetEvt_UsernamenotUsername", "UserName != Logon UserName");
        loadObject("TMSEVT_NewTargetEvt_TargetName", "target name:");
        loadObject("TMSEVT_NewTargetEvt_LogonName", "logon name:");
        loadObject("TMSEVT_NewTargetEvt_Username", "serName is not set.");

        //used in RMI
        loadObject("RMI_LaunchError", "Error: Could not initialize RMI.  Failed to launch ");

        //used in OEPassThroughToDestComponent
        loadObject("PASSTHRU_OELOGIN_REQUIRED", "Error: Must be logged into order entry server to utilize passthrough messaging.");

        //used in MainLauncherMenuSpec
        loadObject("CLOSE_ALL_WINDOWS", "Close All Windows");

        // Added for mapping user preferences
        loadObject("ActionProp_TypeDisplayName", "Actions");
        // Trigger Key Data
        loadObject("ActionProp_SystemStatus", "{0} hotkey selected. Order on {1} initiated.");
        // Symbol Data
        loadObject("ActionProp_MultiSymbol", "{0} hotkey selected. Order not sent. Window must be subscribed to a symbol and cannot be multi-symbol.");
        loadObject("ActionProp_UnknownHotkey", "<Unknown>");
        loadObject("LayoutProp_TypeDisplayName", "Layouts");
        loadObject("NavProp_TypeDisplayName", "Navigation");
        loadObject("AlertProp_TypeDisplayName", "Alert");
        loadObject("AlertProp_NewBasicAlert", "New Basic Alert");
        loadObject("AlertProp_NewCustomAlert", "New Custom Alert");

        //Added to MappedHotkeyConstants
        loadObject("ClickTradingProp_TypeDisplayName", "ClickTrading");
        loadObject("ClickTradingProp_LeftLevel1Bid", "Left Level 1 Bid");
        loadObject("ClickTradingProp_LeftLevel1BSize", "Left Level 1 BSize");
        loadObject("ClickTradingProp_LeftLevel1Ask", "Left Level 1 Ask");
        loadObject("ClickTradingProp_LeftLevel1ASize", "Left Level 1 ASize");
        loadObject("ClickTradingProp_LeftLevel1Last", "Left Level 1 Last");
        loadObject("ClickTradingProp_LeftLevel1LSize", "Left Level 1 LSize");
        loadObject("ClickTradingProp_RightLevel1Bid", "Right Level 1 Bid");
        loadObject("ClickTradingProp_RightLevel1BSize", "Right Level 1 BSize");
        loadObject("ClickTradingProp_RightLevel1Ask", "Right Level 1 Ask");
        loadObject("ClickTradingProp_RightLevel1ASize", "Right Level 1 ASize");
        loadObject("ClickTradingProp_RightLevel1Last", "Right Level 1 Last");
        loadObject("ClickTradingProp_RightLevel1LSize", "Right Level 1 LSize");
        loadObject("TargetProp_TypeDisplayName", "Targets");
        loadObject("TargetProp_NewBuyTarget", "Create Buy Target");
        loadObject("TargetProp_NewCoverTarget", "Create Cover Target");
        loadObject("TargetProp_CreateNewTarget", "Create New Target");
        loadObject("TargetProp_NewSellTarget", "Create Sell Target");
        loadObject("TargetProp_NewShortTarget", "Create Short Target");
        loadObject("TargetProp_ModifyTarget", "Modify Selected Target");
        loadObject("OrderManagementProp_TypeDisplayName", "Order Management");
        loadObject("OrderManagementProp_Cancel", "Cancel Pending Orders");
        loadObject("OrderManagementProp_Change", "Change Pending Orders");

        //used in HotkeyTableModels
        //Name column string
        loadObject("HKTTM_NameColumn", "Name");
        //Hotkey column string
        loadObject("HKTTM_HotkeyColumn", "Hotkey");

        //Function column string
        loadObject("HKTTM_FunctionColumn", "Function");
        //Duplicate Hotkeys message
        loadObject("HKTTM_DuplicateWarning", "Hotkey \"{0}\" is assigned to:\n{1} \"{2}\" \n\nSelecting \"Yes\" will delete this association.\nWould you like to continue?");
        //Used when a duplicate key is detected - Confirm title
        loadObject("HKTTM_DuplicateTitle", "Confirm");
        //Hotkey group names
        loadObject("HKTTM_AllHotkeys", "All Hotkeys");
        // HKTTM_ hotkey group names, from All Hotkeys down to the combined order-entry ticket
        // group.
        loadObject("HKTTM_LayoutHotkeys", "Layout Hotkeys");
        loadObject("HKTTM_ActionHotkeys", "Order Entry Hotkeys");
        loadObject("HKTTM_NavHotkeys", "Navigation Hotkeys");
        loadObject("HKTTM_AlertHotkeys", "Alert Hotkeys");
        loadObject("HKTTM_ClickTradingHotkeys", "ClickTrading Hotkeys");
        loadObject("HKTTM_TargetHotkeys", "Target Hotkeys");
        loadObject("HKTTM_OrderChangeHotkeys", "Order/Change Tickets Hotkeys");
        loadObject("HKTTM_OrderManagementHotkeys", "Order Management Hotkeys");
        loadObject("HKTTM_ActionOrderChangeHotkeys", "Order Entry Order/Change Tickets Hotkeys");

        //Used by SelectOELoginDialog
        loadObject("SOELD_Title", "Connect to order server ");

        //Used Pending Orders Table
        loadObject("POS_Title", "Order Notification");
        loadObject("POS_Filter", "Filter");
        loadObject("POS_Clear", "Clear");
        // Ends in a trailing space, so "SIMULATED " is meant to come before another word.
        loadObject("POS_Simulated_Title", "SIMULATED ");
        loadObject("POS_UserName", "User Name:");
        loadObject("POS_Other", "Other:");

        //Dashboard Custom View Menu
        loadObject("CFV_SelectView", "Select View");

        //MonthPnL for Accoun PnL
        loadObject("MPALPApply", "Apply");
        //MonthPnL Title for Account PnL
        loadObject("MPALPTitle", "Set Month P&L");
        loadObject("MPALPTabTitle", "Month P&L");

        //used by View ContAlgos
        loadObject("COS_TitleString", "Contingent Order Strategies");

        // COSAction
        loadObject("COSA_StatusStart", "Start");
        loadObject("COSA_StatusStop", "Stop");
        loadObject("COSA_AddActionName", "Add New");
        loadObject("COSA_AddActionDlgPrefix", "Create");
        loadObject("COSA_EditActionName", "Edit");
        loadObject("COSA_EditActionDlgPrefix", "Edit");
        loadObject("COSA_DeleteActionName", "Delete");
        loadObject("COSA_SendActionName", "Re-Send");

        // COSMainPanel
        loadObject("COSMP_NoStrategy", "No Strategy Selected.");
        loadObject("COSMP_ConfirmDeleteTitle", "Confirm Delete");
        loadObject("COSMP_ConfirmDeleteText", "Are you sure you want to delete strategy: ");
        loadObject("COSMP_StrategyTab", "Strategies");
        loadObject("COSMP_TextViewTab", "Details");
        loadObject("COSMP_HistoryTab", "Log");
        // HTML text with a centered paragraph: a bold sentence followed by a blockquote that
        // explains the unconfirmed changes.
        loadObject("COSMP_ServerDownText", "<html><body><p align=\"center\"><br><b>The Strategy was not accepted by the Strategy Server.</b><blockquote>You have changes/additions to strategies that have NOT been confirmed as received by the strategy server. The strategy server may be down or it may have rejected your strategy. The strategy will be sent as soon as the server is up.</blockquote></body></html>");
        loadObject("COSCSD_ConfirmStopTitleString", "Confirm Stop Strategy");
        loadObject("COSMP_ConfimrStopTitleString", "Confirm Stop Strategy");
        // HTML warning with an <h4> heading, a <br>, and a <p> before the closing question.
        // COSCSD_BodyString below uses the same opening without the question.
        loadObject("COSMP_ConfirmStopString", "<html><body><h4>Warning!</h4>Stopping this strategy will turn this strategy off.<br>This will cause no new orders to be sent.<p><br>Are you sure you want to stop this strategy?</body></html>");

        // COSMainTableModel
        loadObject("COSMT_NameColumn", "Name");
        loadObject("COSMT_StatusColumn", "Status");
        loadObject("COSMT_StartTimeColumn", "Start Time");
        loadObject("COSMT_DurationColumn", "Duration");
        loadObject("COSMT_DescriptionColumn", "Description");

        // view ContingentAlgoStrategy
        loadObject("COSCLP_FieldLabel", "Field");
        loadObject("COSCLP_ConstantLabel", "Constant");
        loadObject("COSCLP_ActiveLabel", "Deactivate Leg");
        loadObject("COSCLP_ConfigLabel", "Configure Order...");
        loadObject("COSCLP_CondLabel", "Cond");
        loadObject("COSCLP_Symbol1Label", "Symbol1");
        loadObject("COSCLP_Data1Label", "Field1");
        loadObject("COSCLP_Symbol2Label", "Symbol2");
        loadObject("COSCLP_Data2Label", "Field2");
        loadObject("COSCLP_Math1Label", "Math");
        loadObject("COSCLP_Math2Label", "Math");
        loadObject("COSCLP_ValueLabel", "Value");
        loadObject("COSCLP_Value1Label", "Value1");
        loadObject("COSCLP_Value2Label", "Value2");
        loadObject("COSCLP_ThresholdPrefix", "Must be true");
        loadObject("COSCLP_ThresholdSuffix", "consecutive time(s)");
        loadObject("COSCLP_ConfigDlgTitle", "Contingent Orders");
        // The ECI forms ask for Field1, Cond and Field2 or Value1. The longer forms also ask for
        // Symbol1 and Symbol2.
        loadObject("COSCLP_FieldRequiredECI", "Please enter values for Field1, Cond and Field2.");
        loadObject("COSCLP_ConstantRequiredECI", "Please enter values for Field1, Cond and Value1.");
        loadObject("COSCLP_FieldRequired", "Please enter values for Symbol1, Field1, Cond, Symbol2 and Field2.");
        loadObject("COSCLP_ConstantRequired", "Please enter values for Symbol1, Field1, Cond, and Value1.");
        loadObject("COSCLP_WarningPrefix", "Strategy #");
        loadObject("COSCLP_WarnIncomplete", "Some required data is blank.");
        loadObject("COSCLP_WarnNoAction", "No action has been configured.");
        loadObject("COSCLP_WarnNoPlugin", "Unable to load Plugin description for: ");
        // Begins with an escaped double quote, the closing mark of a value quoted in preceding
        // text. For example, a symbol shown as "XYZ followed by this text reads as a complete
        // quoted sentence.
        loadObject("COSCLP_WarnBadSymbol", "\" is not a known, valid symbol");
        // Built with PERCENT_CHAR inside escaped quotes: a number may be followed by "%".
        loadObject("COSCLP_WarnBadValue", "\" is not a valid value, expecting a number, which can optionally by followed by \"" + PERCENT_CHAR + "\"");
        loadObject("COSCLP_WarnNoMath", "Please select a condition for the value \"");
        loadObject("COSCLP_WarnNoValue", "Please enter a value for the condition \"");
        // COSCLP_WarnBadMath1 and COSCLP_WarnBadMath2 bracket an expression in quotes, for
        // example: The expression "X > X" does not make sense; it will never be true.
        loadObject("COSCLP_WarnBadMath1", "The expression \"");
        loadObject("COSCLP_WarnBadMath2", "\" does not make sense; it will never be true.");
        // Uses "\r\n" as the line break, like the destination warning below, giving a two-line
        // message.
        loadObject("COSCLP_WarnNoShares", "The selected action does not define a number of shares.\r\nPlease select a size to override.");
        loadObject("COSCLP_WarnNoDest", "The selected action does not define a destination.\r\nPlease edit the action to select a destination or choose another action.");


        // view ContAlgo
        loadObject("COSMLSP_Title", " Contingent Order Strategy");

        // ContAlgoPanel
        loadObject("COSMLSP_DeleteButton", "Delete");
        loadObject("COSMLSP_AddButton", "Add New");
        loadObject("COSMLSP_SaveButton", "Save");
        loadObject("COSMLSP_CreateButton", "Create");
        loadObject("COSMLSP_NameLabel", "Name: ");
        loadObject("COSMLSP_StartLabel", "Enable At: ");
        loadObject("COSMLSP_DurationLabel", "Valid For: ");
        loadObject("COSMLSP_NameBlankWarning", "Name cannot be blank.\r\nPlease enter a name for this strategy.");
        loadObject("COSMLSP_NameNotUniqueWarning", "A strategy with this name already exists.Please enter a unique name for this strategy");
        // Contains a CRLF line break and escaped quotes around Valid for. The not-a-number variant
        // below has the same layout.
        loadObject("COSMLSP_DurationBlankWarning", "\"Valid for\" must be greater than zero.\r\nPlease enter a positive number.");
        loadObject("COSMLSP_DurationNotNumberWarning", "\"Valid for\" is not a not number.\r\nPlease enter a whole number.");
        loadObject("COSMLSP_StartTimeNotSetWarning", "Please select a start time.");
        loadObject("COSMLSP_StartTimeNotFutureWarning", "Please select a time in the future");
        loadObject("COSMLSP_StartTimeNotSetLabel", "Click to set Date and Time");
        loadObject("COSMLSP_SaveWarning", "Error saving strategy");
        loadObject("COSMLSP_ConfirmCloseTitle", "Confirm Close");
        loadObject("COSMLSP_ConfirmCloseText", "Do you want to save the changes to this strategy?");

        // ContAlgoActionConfigurationDialog
        loadObject("COSACD_TitleString", "Action Configuration");
        loadObject("COSACD_Save", "Save");
        loadObject("COSACD_Clear", "Clear");
        loadObject("COSACD_UseValues", "Override Values?");
        loadObject("COSACD_Action", "Action: ");
        loadObject("COSACD_Size", "Size: ");
        loadObject("COSACD_Price", "Price: ");
        loadObject("COSACD_Offset", "Offset: ");
        loadObject("COSACD_Symbol", "Symbol: ");
        loadObject("COSACD_Account", "Account: ");
        loadObject("COSACD_Warn_Incomplete", "Please enter both a Symbol and an Action");
        loadObject("COSACD_LimitPrice", "Limit Price: ");

        // ConfirmContAlgoStrategyStopDialog
        loadObject("COSCSD_TitleString", "Confirm Stop Strategy");
        loadObject("COSCSD_DontStop", "Leave Strategy Running");
        loadObject("COSCSD_StopAndCancel", "Cancel All Open Orders");
        loadObject("COSCSD_StopAndLeave", "Leave Open Orders in Market");
        loadObject("COSCSD_BodyString", "<html><body><h4>Warning!</h4>Stopping this strategy will turn this strategy off.<br>This will cause no new orders to be sent.</body></html>");

        // used by SymbolNamedropperAddDialog
        loadObject("SNAD_PUT", "PUT");
        loadObject("SNAD_CALL", "CALL");

        loadObject("SIG_TitleString", "Basket Strategy Selection");
        loadObject("SIG_OK", "OK");
        loadObject("SIG_Cancel", "Cancel");
        loadObject("SIG_BasketNameLabel", "Basket Name: ");
        loadObject("SIG_BasketBorderTitle", "Basket");
        loadObject("SIG_ColumnLevel", "Level");
        loadObject("SIG_ColumnName", "Aggression Level");
        loadObject("SIG_ColumnMinHours", "Min. Hours");
        loadObject("SIG_ColumnMaxHours", "Max. Hours");
        loadObject("SIG_ColumnEstHours", "Est. Hours");
        loadObject("SIG_ColumnEstVolume", "Est. Volume");
        loadObject("SIG_StrategyBorderTitle", "Strategies");
        loadObject("SIG_OrdersBorderTitle", "Strategy Orders (for Selected Strategy)");
        loadObject("SIG_ColumnSide", "Side");
        loadObject("SIG_ColumnSymbol", "Symbol");
        loadObject("SIG_ColumnSize", "Size");
        loadObject("SIG_ColumnHours", "Hours");
        loadObject("SIG_ColumnRate", "Participation Rate");
        loadObject("SIG_ColumnStrategy", "Strategy");
        loadObject("SIG_ColumnSigVAR", "SigVAR (cents/share)");
        loadObject("SIG_ColumnImpactCost", "Impact Cost (basis pts)");
        loadObject("SIG_ColumnExecutionRisk", "Execution Risk (basis pts)");
        // Three lines separated by "\r\n". The worked example in the text, 2.5 hours = 2:30:00,
        // shows that half an hour is 30 minutes.
        loadObject("SIG_FormatErrorHours", "Invalid Hours\r\nPlease enter a number of hours in HH:MM:SS format\r\nor as a decimal, example 2.5 = 2:30:00");
        loadObject("SIG_FormatErrorRate", "Invalid Participation Rate\r\nPlease enter a number");
        loadObject("SIG_RequestButtonLabel", "Get TEMPO Strategies");
        loadObject("SIG_ErrorNoBlotterEntries", "There are no entries on the blotter. Please enter at least one Symbol, Size and Side.");
        loadObject("SIG_ErrorSideNotSupported", "Only Buy, Sell, and Sell Short orders are supported.");
        loadObject("SIG_ErrorNoEntries", "");
        loadObject("SIG_WaitMessage", "Waiting for TEMPO reply...");
        loadObject("SIG_ErrorOnSendPrefix", "Unable to send request.\r\n");
        loadObject("SIG_ErrorOnReceivePrefix", "Unable to calculate strategies\r\n\r\n");
        loadObject("SIG_ErrorOnReceive", "Error handling response.");
        loadObject("SIG_ErrorTimeout", "Error handling request.\r\nService not responding, please try again later.");
        loadObject("SIG_ConfigMappingError", "Unable to set strategy data from reply into basket.\r\nBroker strategies are not configured correctly for TEMPO.\r\nPlease contact Customer Support.");
        loadObject("SIG_ParamsLoadedMessage", "Your basket has been updated with the TEMPO parameters you selected.");
        loadObject("SIG_ParamsLoadedTitleSuffix", " - TEMPO Parameters Loaded");

        // OEPriceStreamPanel
        loadObject("OEPrice_TradedAwayFromMarketError", "{0} traded at {1} which is {2} away from the market.");
        loadObject("OEPrice_TradedAwayFromMarketError_far", "far");

        loadObject("TABLE_IMPORT_SymbolColumn", "Symbol");
        loadObject("TABLE_IMPORT_ExchangeColumn", "Exchange");

        loadObject("IOI_Cancelled", "CANCELLED");
        loadObject("IOI_Updated", "UPDATED");

        // IOI Table Model columns
        loadObject("IOI_Side_Title", "Buy/Sell");
        loadObject("IOI_Symbol_Key", "IOISymbol");
        loadObject("IOI_Symbol_Title", "Symbol");
        loadObject("IOI_Price_Title", "Price");
        loadObject("IOI_Quantity_Title", "Quantity");
        loadObject("IOI_Broker_Title", "Broker");
        loadObject("IOI_Id", "ID");
        loadObject("IOIOEDisconnectedTitle", "- Not Connected to OE Server");
        loadObject("LINK_TOOL_Str", "Link window");
        loadObject("IOI_Time_Title", "Sent Time");
        loadObject("IOI_Valid_Title", "Valid Until");
        loadObject("IOI_Natural_Title", "Natural");
        loadObject("IOI_Actionable_Title", "Actionable");
        loadObject("IOI_Info_Title", "Info");
        loadObject("IOI_Trade_Title", "Trade");
        loadObject("IOI_Trader_Title", "Trader");
        loadObject("IOI_PreferredSymbol_Title", "Preferred Symbol");
        loadObject("IOI_HitRate_Title", "Hit Rate");

        // IOI_DISPLAY_ entries map the actionable states to display texts.
        loadObject("IOI_DISPLAY_ACTIONABLE", "Actionable");
        loadObject("IOI_DISPLAY_ACTIONABLE_EXPIRED", "Expired");
        loadObject("IOI_DISPLAY_NOT_ACTIONABLE", "");

        // CTDBondFrame
        loadObject("CTD_Bond_Title", "MLS CTD Bond");

        // Strings from marketdata property Settings
        loadObject("JPM_Ask_Yield_Title", "Ask Yield");
        loadObject("JPM_Bid_Yield_Title", "Bid Yield");

        loadObject("BC_Ask_Yield_Title", "Ask Yield (Example Fund)");
        loadObject("BC_Bid_Yield_Title", "Bid Yield (Example Fund)");

        // Field Ranking names
        loadObject("OptStrat_TitleString", "Spreads");
        loadObject("TgtOptStrat_TitleString", "Target Spread");

        loadObject("TargetSpreadTradeString", "Target Spread Trade...");
        loadObject("TargetPairsTradeString", "Target Pairs Trade...");
        loadObject("TargetPairsTradeUnwindString", "Target Pairs Trade (Unwind)...");
        loadObject("TargetFXTradeString", "Target FX Trade...");
        loadObject("TargetMLSTradeString", "Target MLS Trade...");

        // UDS support
        loadObject("TargetUDSTradeString", "Target UDS Trade...");
        loadObject("TargetUDSCreateString", "Create UDS from Targets...");

        loadObject("TargetBaseMetalsTradeString", "Target Base Metals Trade...");
        loadObject("UDSNameField", "UDS Name/Note");

        // used by OEStockOrderVariety
        loadObject("OESO_Symbol_Restricted_TITLE", "Restricted Symbol: ");
        loadObject("OESO_Symbol_Restricted", " is on the restricted list.");
        loadObject("OESO_Symbol_Restricted_Override", "If you would like to override this restriction press OK.");

        // soft reject compliance
        loadObject("OESO_Compliance_TITLE", "Compliance Stop: ");
        loadObject("OESO_Compliance_Soft_Reject", " order was stopped by compliance");
        loadObject("OESO_Compliance_Soft_Reject_Override", "To override press OK");


        // used in Basket and BasketExecutionVariety
        loadObject("BOV_TARGET_OVER_FILL", "Target {0} is over filled due to combined quantity ({1}) of individual orders");
        loadObject("BOV_TARGET_OVER_FILL_TITLE", "Target Over Fill");
        loadObject("BOV_TARGET_UNDER_FILL", "Shares ({0}) For Target {1} cannot be modified below current filled amount {2}");
        loadObject("BOV_TARGET_UNDER_FILL_TITLE", "Target Over Fill");
        loadObject("BOV_ORDER_UNDER_FILL", "Shares ({0}) For Order {1} cannot be modified below current filled amount {2}");
        loadObject("BOV_ORDER_UNDER_FILL_TITLE", "Order Under Fill");
        loadObject("BOV_TARGET_NOT_ASSIGNED_USER_TITLE", "Target Over Fill");
        // Uses "''" for the possessive, which MessageFormat turns into one apostrophe. For
        // example, "Sam" and "S1" give "You are attempting to trade against Sam's (S1) target.",
        // followed by a line break and the question.
        loadObject("BOV_TARGET_NOT_ASSIGNED_USER", "You are attempting to trade against {0}''s ({1}) target.\nDo you want to continue?");
        // {0} is the destination name, and the "\n" puts the instruction on a second line.
        // PAIRS_DestinationInactive holds the first sentence alone.
        loadObject("BOV_DESTINATION_INACTIVE", "Destination {0} is currently inactive.\nPlease select a different destination");

        // used by CreateTargetsDialog
        loadObject("CTD_Title_New", "Target New");
        loadObject("CTD_Title_Modify", "Target Modify");
        loadObject("CTD_Title_Clone", "Target Clone");

        loadObject("CTD_Quantity", "Quantity");
        loadObject("CTD_QuantityCalculator", "Quantity Calculator");
        loadObject("CTD_Symbol", "Symbol");
        loadObject("CTD_UnderLier", "Underlier");
        loadObject("CTD_Expiration", "Expiration");
        loadObject("CTD_Strike", "Strike");
        loadObject("CTD_Price", "Price");
        loadObject("CTD_CallPut", "Call/Put");
        loadObject("CTD_Account", "Account");
        loadObject("CTD_Sub_Account", "SubAccount");
        loadObject("CTD_EnteredBy", "Entered By");
        // The 127-character limits appear only in these two labels. Nothing in this class enforces
        // them.
        loadObject("CTD_Notes", "Internal Notes (Max 127 chars)");
        loadObject("CTD_ExternalNotes", "External Notes (Max 127 chars)");
        loadObject("CTD_Hedge", "Hedge");
        loadObject("CTD_Currency", "Currency");
        loadObject("CTD_Expire", "Expire");
        loadObject("CTD_AddTarget", "Add Target");
        loadObject("CTD_RemoveTarget", "Remove Target");
        loadObject("CTD_Tab_Equities", "Equities/Futures/FX");
        loadObject("CTD_Tab_Options", "Options");
        loadObject("CTD_BadSymbolTitle", "Invalid Symbol");
        loadObject("CTD_NoCcyPairs1", "Cannot create target for currency pairs.");
        loadObject("CTD_NoCcyPairs2", " is not a valid entry.");
        loadObject("CTD_OptionPosition", "Option Pos.");
        loadObject("CTD_UnderlierPosition", "Underlier Pos.");
        loadObject("CTD_RefID", "Ref. ID");
        loadObject("CTD_ClrBkr", "ClrBkr");
        loadObject("CTD_SettleCcy", "Settle Ccy");
        loadObject("CTD_SettleType", "Settle Type");

        // USED BY BasicTMOptionsTableModel and BasicTMEquitiesTableModel - And Symbol Filter
        loadObject("oc.fields.dialog.title", "Select " + PERCENT_CHAR + "1 Fields");
        // {0} receives the list of tab names after a "\n". The list name inside escaped quotes is
        // plain text.
        loadObject("oc.fields.leave.one.item.message", "At least one item must be left in the \"Selected Fields:\" list for the following tabs:\n{0}");

        // Pairs - used by many classes
        loadObject("PAIRS_TitleString", "Pairs Trading");
        loadObject("PAIRS_SetupTitleString", "Pairs Setup Monitor");
        loadObject("PAIRS_TicketTitleString", "Pairs Order Ticket");
        loadObject("PAIRS_SymbolAttributeName", "Symbol");
        loadObject("PAIRS_SizeAttributeName", "Size");
        loadObject("PAIRS_DisplaySizeAttributeName", "Display Size");
        loadObject("PAIRS_CashAttributeName", "Cash");
        // Contains "\n", so the column title "Sell Short?" is split over two lines. The ratio
        // titles below do the same with "Order" and "Price".
        loadObject("PAIRS_ShortSellAttributeName", "Sell \n Short?");
        loadObject("PAIRS_RoundLotAttributeName", "Round Lot");
        loadObject("PAIRS_NameAttributeName", "Name");
        loadObject("PAIRS_DollarNeutralAttributeName", "Dollar Neutral");
        loadObject("PAIRS_SpreadLimitAttributeName", "Spread Limit");
        loadObject("PAIRS_MinExecQtyAttributeName", "Min Exec Qty");
        loadObject("PAIRS_ShortLocateAttributeName", "Loc");
        loadObject("PAIRS_ShortLocateIDAttributeName", "Loc ID");
        loadObject("PAIRS_OrderRatioAttributeName", "Order\nRatio");
        loadObject("PAIRS_PriceRatioAttributeName", "Price\nRatio");
        loadObject("PAIRS_Yes", "Yes");
        loadObject("PAIRS_No", "No");
        loadObject("PAIRS_Error", "Error");
        loadObject("PAIRS_Warning", "Warning");
        loadObject("PAIRS_DollarNeutralBuySide", "Yes - Quantity on BUY side");
        loadObject("PAIRS_DollarNeutralSellSide", "Yes - Quantity on SELL side");
        loadObject("PAIRS_BasketParameters", "Basket Parameters");
        // Takes the parameter name as {0} inside escaped quotes.
        loadObject("PAIRS_RequiredParamNotFound", "Required parameter \"{0}\" not found.");
        loadObject("PAIRS_SuggestionButton", "S");

        loadObject("PAIRS_NoAccountSelected", "No account selected.");
        loadObject("PAIRS_NoBrokerSelected", "No destination (broker) selected.");
        loadObject("PAIRS_DestinationInactive", "Destination {0} is currently inactive.");
        loadObject("PAIRS_NoStrategySelected", "No strategy selected.");
        // For TShadeOEAwtPairsScrollPane
        loadObject("PAIRS_BuyLeg", "Buy Leg");
        loadObject("PAIRS_SellLeg", "Sell Leg");
        loadObject("PAIRS_PairsBuy", "Pairs Buy");
        loadObject("PAIRS_PairsSell", "Pairs Sell");
        // For IPairsOrderLeg
        loadObject("PAIRS_NoValidLegs", "No valid legs to send.");
        loadObject("PAIRS_Requires1BuyOrder", "There must be at least 1 buy order.");
        // Uses {0} for the count. The singular form above has the number 1 written out.
        loadObject("PAIRS_RequiresNBuyOrders", "There must be at least {0} buy orders.");
        loadObject("PAIRS_Requires1SellOrder", "There must be at least 1 sell order.");
        loadObject("PAIRS_RequiresNSellOrders", "There must be at least {0} sell orders.");
        loadObject("PAIRS_MissingSymbolData", "Missing symbol data.");
        loadObject("PAIRS_SymbolNotFound", "Symbol not found");
        // For PairsOrderDialog
        loadObject("PAIRS_PairsOrder", "Pairs Order");
        loadObject("PAIRS_CancelRejectedByDest", "Cancels were rejected by the destination.");
        loadObject("PAIRS_UnableToReplaceOrders", "Unable to replace orders.");
        loadObject("PAIRS_ErrorHasOccurred", "Sorry, an error has occurred.");
        loadObject("PAIRS_SystemErrorHasOccurred", "A system error has occurred.");
        loadObject("PAIRS_TicketCannotBePopulated", "The ticket cannot be populated with the given order data.");
        loadObject("PAIRS_SelectBrokerAndModel", "Please select a broker and model");
        loadObject("PAIRS_DestExtraInfoMappingsNotAvail", "Unable to get destination extra info mappings");
        loadObject("PAIRS_ExtraInfoNotAvail", "Unable to get extra info for Broker: {0}, model name: {1}");
        // For PairsOrderFactory
        loadObject("PAIRS_BuildOrConfigProblem", "This is most likely due to build and or configuration problems.");
        loadObject("PAIRS_NoClassDefFound", "The following strategies had errors loading support for pairs:");
        loadObject("PAIRS_Destination", "Destination");
        loadObject("PAIRS_Broker", "Broker");
        loadObject("PAIRS_SpreadFormula", "Spread Formula");
        loadObject("PAIRS_Strategy", "Strategy");
        // For PairsOrderLegSide
        loadObject("PAIRS_MinimumValueError", "{0} value {1} is less than minimum allowed: {2}");
        loadObject("PAIRS_MaximumValueError", "{0} value {1} is more than maximum allowed: {2}");
        loadObject("PAIRS_ValueNotAllowedError", "{0} value cannot be {1}");
        loadObject("PAIRS_InvalidConfiguration", "Pairs Strategy - Invalid Configuration");
        // For PairsOrderVerifierLimits
        loadObject("PAIRS_Shares", "Shares");
        // For PairsOrderVerifierRestriction
        loadObject("PAIRS_Ratio", "Ratio");
        loadObject("PAIRS_Spread", "Spread");
        // For SyntheticPairsOrderDialog
        loadObject("PAIRS_LegSize", "Leg Size");
        loadObject("PAIRS_StopLoss", "Stop Loss");
        loadObject("PAIRS_Send", "Send");
        loadObject("PAIRS_ClearEsc", "Clear/ESC");
        loadObject("PAIRS_Replace", "Replace");
        // For AbstractPairsStrategy
        loadObject("PAIRS_CancelingPairsOrders", "Canceling pairs orders...");
        loadObject("PAIRS_OrderBrokerNotFound", "Broker {0} listed in order cannot be found.");
        loadObject("PAIRS_VerifyRequiredFields", "Verifying required leg order fields.");
        loadObject("PAIRS_VerifyMissingTradeType", "Leg order message missing trade type.");
        loadObject("PAIRS_VerifyMissingOrderType", "Leg order message missing order type.");
        loadObject("PAIRS_VerifyMissingDest", "Leg order message missing destination.");
        loadObject("PAIRS_VerifyMissingAccount", "Account information not found.");
        loadObject("PAIRS_VerifyMissingSize", "Leg order message missing shares.");
        loadObject("PAIRS_VerifySizeCannotBeZero", "Shares cannot be 0.");
        loadObject("PAIRS_VerifyMissingPrice", "Leg order message missing price.");
        loadObject("PAIRS_VerifyRestricted", "Verifying symbol trade restrictions.");
        loadObject("PAIRS_ConfirmOrderSize", "Verifying order size.");
        loadObject("PAIRS_ConfirmOrderSizeCancel", "Order size limit exceeded - user canceled.");
        loadObject("PAIRS_ConfirmOddLotSize", "Verifying odd lot order size.");
        loadObject("PAIRS_ConfirmOddLotSizeCancel", "Odd lot declined - user canceled.");
        loadObject("PAIRS_ConfirmPriceLimit", "Verifying currency limits.");
        loadObject("PAIRS_ConfirmPriceLimitCancel", "Currency limit exceeded - user canceled.");
        loadObject("PAIRS_ConfirmPriceLimitUnknown", "Trade price cannot be determined.");
        loadObject("PAIRS_CurrencyLimitNotConfirmed", "Currency limit not confirmed - user canceled.");
        loadObject("PAIRS_longQtyThresholdSizeChangeHandledError", "Long quantity threshold not confirmed - user canceled.");
        loadObject("PAIRS_Continue", "Do you want to continue?");
        loadObject("PAIRS_VerifyCompanyPosition", "Verifying company position requirements.");
        loadObject("PAIRS_VerifyCompanyPositionSellError", "Company position sell requirements check failed.");
        loadObject("PAIRS_VerifyCompanyPositionBuyError", "Company position buy requirements check failed.");
        loadObject("PAIRS_VerifyMandatoryRefID", "RefID is mandatory");

        loadObject("PAIRS_ChangedToSellShort", "Changed to Sell Short.");
        loadObject("PAIRS_ChangedToBuyCover", "Changed to Buy Cover.");
        loadObject("PAIRS_HardToBorrowError", "Hard to borrow requirements check failed.");
        // HTML text with two <br> breaks and a trailing &nbsp;, the same device
        // HTCBD_Prompt2WithAutoBorrow uses to keep its last line's height.
        loadObject("PAIRS_ConfirmShortSellPrompt", "<html><center>Please confirm that you would like<br>to send one or more SHORT SELL orders.<br>&nbsp;</center></html>");
        loadObject("PAIRS_ConfirmShortSell", "Confirm Short Sell");
        loadObject("PAIRS_ShortSellLocateRequired", "Short Sell requires a Short Locate specified.");
        loadObject("PAIRS_ShortSellLocateIDRequired", "Short Sell requires a Short Locate ID/Approval.");
        loadObject("PAIRS_ConfirmShortSellCancel", "Short Sell not confirmed - user canceled.");

        // For PairsSendMenuPanel
        loadObject("PAIRS_DuplicateOrderNotSent", "Duplicate order not sent.");
        // For PairsOrderableTableModelBase
        loadObject("PAIRS_AdjustedPrice", "Adj Price");
        // For WorkspacePairsActivePanel
        loadObject("PAIRS_InTheMoney", "<html><body><font color=green size=+1>In the Money</font></body></html>");
        loadObject("PAIRS_OutOfTheMoney", "<html><body><font color=gray size=+1>Out of the Money</font></body></html>");
        // For workspacePairsTerminalPanel
        loadObject("PAIRS_Invert", "Invert");
        loadObject("PAIRS_NewTicketTooltip", "New Pairs Ticket");

        // **** PAIRS TICKET STRINGS
        // Columns
        loadObject("PAIRS_UBS_Quantity", "Quantity");
        loadObject("PAIRS_UBS_RefPrice", "Ref Price");
        loadObject("PAIRS_UBS_ReferencePrice", "Reference Price");
        loadObject("PAIRS_UBS_Price", "Price");
        loadObject("PAIRS_UBS_Value", "Value");

        // Order Entry Options
        loadObject("PAIRS_UBS_OrderOptions", "Order Entry Options");
        loadObject("PAIRS_UBS_LinkQtyTo", "Adjust Quantity");
        loadObject("PAIRS_UBS_NotLinked", "Not Linked");
        loadObject("PAIRS_UBS_TargetValue", "Notional");
        loadObject("PAIRS_UBS_SpreadRatio", "Spread Ratio");
        loadObject("PAIRS_UBS_SizeRatio", "This Ratio");
        loadObject("PAIRS_UBS_QtyRatio", "(ratio applies to leg quantities)");
        loadObject("PAIRS_UBS_NotionalRatio", "(ratio applies to leg values)");
        loadObject("PAIRS_UBS_BuySellQtyRatio", "Buy/Sell Qty Ratio");
        loadObject("PAIRS_UBS_SellBuyQtyRatio", "Sell/Qty Qty Ratio");
        loadObject("PAIRS_UBS_BuySellRatio", "Buy/Sell Ratio");

        // Activation Rule
        loadObject("PAIRS_UBS_ActivationRule", "Activation Rule");

        // Spread Parameters
        loadObject("PAIRS_UBS_SpreadParams", "Spread Parameters");
        loadObject("PAIRS_UBS_SpreadType", "Spread Type");

        loadObject("PAIRS_UBS_SpreadTypeRiskArb", "Risk Arb");
        loadObject("PAIRS_UBS_SpreadTypeBuySell", "Buy/Sell");
        loadObject("PAIRS_UBS_SpreadTypeRatio", "Ratio");
        loadObject("PAIRS_UBS_SpreadTypePercentReturn", "% Return");
        loadObject("PAIRS_UBS_SpreadTypeCustom1", "Custom");
        loadObject("PAIRS_UBS_SpreadTypeCustom2", "Custom 2");

        loadObject("PAIRS_UBS_Spread", "Spread");
        loadObject("PAIRS_UBS_Ratio", "Ratio");
        loadObject("PAIRS_UBS_Cash", "Cash");
        loadObject("PAIRS_UBS_Limit", "Limit");

        loadObject("PAIRS_UBS_BuySymbol", "BUY");
        loadObject("PAIRS_UBS_SellSymbol", "SELL");
        loadObject("PAIRS_UBS_Close", "PClose");
        loadObject("PAIRS_UBS_Last", "Last");
        loadObject("PAIRS_UBS_Open", "Open");

        // Trade Parameters
        loadObject("PAIRS_UBS_TradeParameters", "Trade Parameters");
        loadObject("PAIRS_UBS_StartTime", "Start Time");
        loadObject("PAIRS_UBS_EndTime", "End Time");
        loadObject("PAIRS_UBS_TimeNow", "NOW");
        loadObject("PAIRS_UBS_TimeClose", "CLOSE");

        // Trade Style
        loadObject("PAIRS_UBS_TradeStyle", "Trade Style");

        loadObject("PAIRS_UBS_TradeStyleReactive", "Reactive");
        loadObject("PAIRS_UBS_TradeStylePreemptive", "Preemptive");
        loadObject("PAIRS_UBS_TradeStyleCustom1", "Custom");
        loadObject("PAIRS_UBS_TradeStyleCustom2", "Custom 2");

        loadObject("PAIRS_UBS_PercentVolume", "% Volume");
        loadObject("PAIRS_UBS_NoCap", "No Cap");
        loadObject("PAIRS_UBS_User", "User Entered");

        // Exit Rule
        loadObject("PAIRS_UBS_Return", "Return");
        // The key itself contains "%" ("PAIRS_UBS_%Return"), and its value has a literal "%".
        loadObject("PAIRS_UBS_%Return", "% Return");
        loadObject("PAIRS_UBS_CurrentSpread", "Current Spread");
        loadObject("PAIRS_UBS_TargetSpread", "Target Spread");

        // Primary Leg Qty
        loadObject("PAIRS_UBS_PrimaryQty", "Quantity");
        loadObject("PAIRS_UBS_QtyOptions", "Primary Leg Size");

        // Secondary Leg Qty
        loadObject("PAIRS_UBS_BuyLegSize", "Buy Leg Size");
        loadObject("PAIRS_UBS_SellLegSize", "Sell Leg Size");
        loadObject("PAIRS_UBS_QtyLinkOption", "Link Leg Sizes By");

        loadObject("PAIRS_UBS_AmountType", "Amount Type");

        // Pairs defaults strings
        //
        loadObject("PAIRS_DEFS_NAME", "Name");
        loadObject("PAIRS_DEFS_SAVED_DEFAULT", "Saved Default");
        loadObject("PAIRS_DEFS_TICKET_VALUE", "Ticket Value");

        // The key ends with "?"; lookups must include the question mark.
        loadObject("PAIRS_DEFS_SAVE?", "Save?");
        // HTML with a centered body, a bold verb and a <br /> break. The clear and clear-all
        // entries follow the same layout.
        loadObject("PAIRS_DEFS_SAVE", "<html><body align=\"center\"><b>Save</b> Selected<br />Ticket Values</body></html>");
        loadObject("PAIRS_DEFS_CLEAR", "<html><body align=\"center\"><b>Delete</b> Selected<br />Defaults</body></html>");
        loadObject("PAIRS_DEFS_CLEAR_ALL", "<html><body align=\"center\"><b>Delete All</b> Defaults <br /> for All Brokers </body></html>");
        loadObject("PAIRS_DEFS_SELECT_ALL", "Select All?");

        loadObject("PAIRS_DEFS_CONFIRM", "Confirm");
        loadObject("PAIRS_DEFS_CONFIRM_DELETE_ALL", "Delete All Saved Defaults?");
        loadObject("PAIRS_DEFS_NOT_CURRENT_TICKET", "Ticket Values Available for Current Ticket Only");
        loadObject("PAIRS_DEFS_NO_SAVED_DATA", "No Defaults Saved");

        //for FrameNormalizer
        loadObject("XML_DefaultMsg", "There were system errors handling the data.\r\nCheck the log for details");
        loadObject("XML_SystemErrors", "System Errors");

        // for quoteWatch manage Accounts
        loadObject("ORGANIZE_ACCOUNTS", "Organize Accounts...");

        // auth verify prompt/response
        loadObject("USER_VERIFICATION_Preference", "USER VERIFICATION PREFERENCE: ");
        loadObject("USER_VERIFICATION_Prompt", "USER VERIFICATION PROMPT: ");
        loadObject("USER_VERIFICATION_Response", "USER VERIFICATION RESPONSE: ");

        // Ends with "of ", ready for an amount to follow it.
        loadObject("ORDER_OVERFILLED_STRING", "This order would exceed the overfill allowance of ");

        loadObject("MUST_BE_CORRECTED_STRING", "This error must be corrected.");

        // Takes the broker as {0} and the quantity or symbol text as {1}. Two spaces separate the
        // sentences.
        loadObject("NOT_ENOUGH_SHORT_QTY_STRING", "{0} broker does not have enough quantity to cover this short sale of {1}.  Another broker must be chosen.");

        // for change ticket
        loadObject("INSUFFICIENT_QTY", "Insufficient Quantity");
        // Takes four arguments: the new size, the order, the locate broker and the threshold.
        loadObject("OVER_THRESHOLD_WARNING", "The changed size of {0} on the {1} order will exceed the locate broker {2} threshold of {3}");

        loadObject("OPSPREAD_Execute", "Send");
        loadObject("OPSPREAD_Clear", "Clear");
        loadObject("OPSPREAD_Edit", "Edit");
        loadObject("OPSPREAD_NewEdit", "New/Edit...");
        loadObject("OPSPREAD_Invert", "Invert");
        loadObject("OPSPREAD_StockLeg", "Stock Leg");
        loadObject("OPSPREAD_Underlier", "Underlier");
        loadObject("OPSPREAD_LegCount", "# Legs");
        loadObject("OPSPREAD_Dest", "Destination");
        loadObject("OPSPREAD_ExDest", "Strategy-Ex Dest");
        loadObject("OPSPREAD_Expire", "Expire");
        loadObject("OPSPREAD_OrderType", "Order Type");
        loadObject("OPSPREAD_LimitPrice", "Limit Price");
        loadObject("OPSPREAD_Fill", "Fill");
        loadObject("OPSPREAD_UnderlierError", "Unable to generate strategy, no market data for underlier.");

        loadObject("OPSPREAD_DebitCredit", "Debit / Credit");
        loadObject("OPSPREAD_Debit", "Debit");
        loadObject("OPSPREAD_Credit", "Credit");

        loadObject("OPSPREAD_LegIndex", "Leg#");
        loadObject("OPSPREAD_Side", "Buy/Sell");
        loadObject("OPSPREAD_Quantity", "Quantity");
        loadObject("OPSPREAD_Ratio", "Ratio");
        loadObject("OPSPREAD_Multiplier", "Multiplier");
        loadObject("OPSPREAD_Size", "Size");
        loadObject("OPSPREAD_Type", "Call/Put");
        loadObject("OPSPREAD_Exp", "ExpMonth");
        loadObject("OPSPREAD_Strike", "Strike");
        loadObject("OPSPREAD_Pos", "Position");
        loadObject("OPSPREAD_Symbol", "Option");

        loadObject("OPSPREAD_Bid", "Bid");
        loadObject("OPSPREAD_Ask", "Ask");
        loadObject("OPSPREAD_Mid", "Mid");
        loadObject("OPSPREAD_RefId", "Ref. ID");
        loadObject("OPSPREAD_TableHelp", "Alt-Down or right-click in cells for popup list");

        //synthetic strategy stuff
        loadObject("SYNOPSPREAD_WaveCount", "Number of waves:");
        // The help text's example checks out: the whole-number factors of 70 are 1, 2, 5, 7, 10,
        // 14, 35 and 70. Each is a valid wave count because it splits 70 contracts evenly.
        loadObject("SYNOPSPREAD_WaveCountHelp", "Orders can be broken into a set number of waves. Each wave<br />must have a whole number of contracts, thus the available<br />settings are the whole number factors of quantity. For example,<br />if the quantity is 70, you can send 1, 2, 5, 7, 10, 14, 35, or 70 waves");

        loadObject("SYNOPSPREAD_WaveTiming", "Time between waves (secs):");
        loadObject("SYNOPSPREAD_WaveTimingMin", "Min:");
        loadObject("SYNOPSPREAD_WaveTimingMax", "Max:");
        // Uses <br /> breaks without a leading <html>, like the other SYNOPSPREAD help texts. The
        // slider help starts with its own <br />.
        loadObject("SYNOPSPREAD_WaveTimingHelp", "The time between when one wave completes until the next wave begins<br />is arbitrarily determined between these minimum and maximum values.<br />Set them equal to each other to fix the time between waves.");
        loadObject("SYNOPSPREAD_WaveTimingSliderHelp", "<br />If only one indicator triangle is showing, click to the right or left to separate.");

        loadObject("SYNOPSPREAD_TimeToLive", "Non-lean timeout (secs):");
        loadObject("SYNOPSPREAD_Seconds", "(secs)");
        loadObject("SYNOPSPREAD_TimeToLiveHelp", "Specifies the time until non-filled non-lean legs are canceled.<br />You will be notified via pop-up if lean leg is left exposed after cancel.");

        // Destination Management
        loadObject("OETDPP_Title", "Destinations");
        loadObject("OETDPP_DestinationsAvailable", "Destinations Available");
        loadObject("OETDPP_UserDefined", "User Defined Destinations");
        loadObject("OETDPP_Add", "Add...");
        loadObject("OETDPP_Edit", "Edit...");
        loadObject("OETDPP_Delete", "Delete");
        loadObject("OETDPP_Duplicate", "Duplicate");
        loadObject("OETDPP_Rename", "Rename...");
        loadObject("OETDPP_ConfirmDeleteText", "Delete User Defined Destination: ");
        loadObject("OETDPP_ConfirmDeleteTitle", "Confirm Delete");
        // The 23-character limit is text only here. The "\n" puts it on the second line.
        loadObject("OETDPP_RenameText", "Enter a new name for this destination\n(23 characters max)");
        loadObject("OETDPP_RenameTitle", "Rename Custom Destination");
        loadObject("OETDPP_DestExists", "A destination already exists with that name");
        loadObject("OETDPP_DestExistsTitle", "Duplicate Destination");
        loadObject("OETDPP_OEServerConnectionLost", "OE server connection has been lost");
        loadObject("DCD_CreateCustomDestination", "Create User Defined Destination");
        loadObject("DCD_EditCustomDestination", "Edit User Defined Destination");
        loadObject("DCD_CustomDestinationName", "User Defined Destination Name:");
        loadObject("DCD_ParentDestination", "Parent Destination:");
        loadObject("DCD_BrokerStrategy", "Broker Strategy:");
        loadObject("DCD_Create", "Create...");
        loadObject("DED_BrokerStrategyParameters", "Parameters");
        loadObject("DED_Save", "Save");
        loadObject("DED_AllowViewable", "Allow the parameters to be viewable in the OE Ticket");
        loadObject("DED_NoParameters", "(no parameters)");

        //Docking Layout Manager
        loadObject("DOCKINGLAYOUT_MSG_ScreensMoved", "Some windows were not visible when loading this layout. \nThese windows were moved to a visible location.");
        // These keys use dotted lower-case names such as accounts.manage.tooltip, unlike the
        // underscore prefixes used elsewhere in the table.
        loadObject("accounts.manage.tooltip", "Manage Accounts");
        loadObject("accounts.manage.pin.tooltip", "Add Manage Accounts panel to Window");
        loadObject("accounts.title.information", "Information");
        loadObject("accounts.title.properties", "Account Properties");
        loadObject("accounts.display.name", "Display Name");
        loadObject("accounts.long.name", "Account Name");
        loadObject("accounts.num", "Account Number");
        loadObject("accounts.title.requery", "Refresh Accounts");
        loadObject("accounts.title.clear", "Clear Subscribed");
        loadObject("accounts.title.manage", "Manage Accounts");
        loadObject("accounts.total.subscribed", "Total Subscribed:");
        loadObject("accounts.multiple", "(multiple selected)");
        loadObject("security.not.in.portfolio", "This security is currently not in your portfolio.");
        loadObject("reverse.your.position", "This will reverse your position.");
        loadObject("confirm.size.for.str", "Confirm Quantity for ");
        loadObject("confirm.size.str", "Quantity ");
        loadObject("confirm.max.size.str", "Max Quantity ");
        loadObject("odd.lot.str", "Order Quantity is an Odd Lot Quantity ");
        loadObject("odd.order.qty.str", "Order Quantity ");
        loadObject("round.lot.size.str", "Round Lot Size ");

        // The logo path is built as "com/rentazo/fa/resources/" + IMAGE_DIRECTORY +
        // "strategies/…". With a folder of "x/" the full path becomes
        // "com/rentazo/fa/resources/images/x/strategies/…", so the separators depend on the folder
        // value.
        loadObject("FX_LogoPng", "com/rentazo/fa/resources/" + IMAGE_DIRECTORY + "strategies/jpm.jpg");
        // Two lines separated by "\r\n", ending with the instruction to contact support.
        loadObject("FX_NoQuoteService", "FX Quote Service is currently not available.\r\nPlease contact Customer Support.");

        loadObject("FX_Amount", "Amount");
        loadObject("FX_Ccy", "Ccy");
        loadObject("FX_Contra", "Contra");
        loadObject("FX_Base", "Base");
        loadObject("FX_SpotRate", "Spot Rate");
        loadObject("FX_FwdPts", "Fwd Pts");
        loadObject("FX_MarkUp", "Mark Up (Pips)");
        loadObject("FX_DealRate", "Deal Rate");
        loadObject("FX_ContraAmount", "Contra Amount");
        loadObject("FX_StlDate", "Settlement Date");
        loadObject("FX_BaseRate", "Eqv. Rate");
        loadObject("FX_BaseRateSymbol", " ");
        // Begins with a space, so it reads as a suffix after another text such as a currency code.
        loadObject("FX_BaseAmount", " Eqv. Amount");
        loadObject("FX_Buy", "BUY");
        loadObject("FX_Sell", "SELL");

        loadObject("FX_TicketIncomplete", "Ticket Incomplete");
        loadObject("FX_NoAccountSelected", "No account selected");
        loadObject("FX_InvalidCcy", "Please enter a valid currency code.");
        loadObject("FX_InvalidContraCcy", "Please enter a valid contra currency code.");
        loadObject("FX_InvalidAmount", "Please enter an amount.");
        loadObject("FX_CcysCantMatch", "Please enter 2 different currencies.");

        loadObject("FX_RequestQuote", "Request Quote");
        loadObject("FX_BookTrade", "Book Trade");
        loadObject("FX_Cancel", "Cancel");
        loadObject("FX_Clear", "Clear");
        loadObject("FX_CancelTooltip", "Cancels quote stream, leaves entered data");
        loadObject("FX_ClearTooltip", "Cancels quote stream, erases entered data");
        // Both switch tooltips tell users that the UP and DOWN arrow keys activate the switch from
        // the keyboard.
        loadObject("FX_SwitchSideTooltip", "Switches BUY and SELL. Use UP or DOWN arrows in amount field to activate via keyboard");
        loadObject("FX_SwitchCcysTooltip", "Switches currencies. Use UP or DOWN arrows in either currency field to activate via keyboard");

        loadObject("message.error.noFuturesSpreadFromActions", "You cannot send Futures Spread orders from here. Please use the Futures ticket. ");

        loadObject("FXT_TitleString", "FX Trading");
        loadObject("FXP_TitleString", "FX Pricing and Admin");

        // background panel
        loadObject("LPBP_Default", "Type Value");
        loadObject("LPBP_Symbol", "Type Symbol");
        loadObject("LPBP_GroupName", "Type Group Name");

        // MLS
        loadObject("MLS_TitleString", "MLS");
        loadObject("MLSChildOrders_TitleString", "MLS Child Orders");

        // ASPasswordVerificationDialog use to verify password.
        loadObject("ASPVD_Title", "Auth Server Password Verify");
        loadObject("ASPVD_Notes", "Password verification is required to change 'User Information'.");
        loadObject("ASPVD_Password", "Password:");
        loadObject("ASPVD_IncorrectPassword", "Incorrect Password");
        loadObject("ASPVD_IncorrectPasswordMessage", "The password is incorrect.\nPlease re-enter your password.");

        //STRING INFORMATION for PRICE BASE DIALOG SWING STYLE
        loadObject("PBDS_FRACTION_HALF", "Halves");
        loadObject("PBDS_FRACTION_QUARTERS", "Quarters");
        loadObject("PBDS_FRACTION_EIGHTS", "Eighths");
        loadObject("PBDS_FRACTION_SIXTEENTHS", "Sixteenths");
        loadObject("PBDS_FRACTION_THIRTYSECONDS", "ThirtySeconds");

        loadObject("PBDS_F32ND_WHOLE", "Whole 32nds");
        loadObject("PBDS_F32ND_HALF", "Half 32nds");
        loadObject("PBDS_F32ND_QUARTER", "Quarter 32nds");
        loadObject("PBDS_F32ND_EIGHTH", "Eighth 32nds");

        loadObject("PBDS_F64TH_WHOLE", "Whole 64ths");
        loadObject("PBDS_F64TH_HALF", "Half 64ths");
        loadObject("PBDS_F64TH_QUARTER", "Quarter 64ths");
        loadObject("PBDS_F64TH_EIGTH", "Eighth 64ths");

        loadObject("PBDS_DECIMAL", "Decimal");
        // The JSON_STATUS_ values are upper-case tokens, and the FATAL one has no separator
        // ("FATALERROR").
        loadObject("JSON_STATUS_SUCCESS", "SUCCESS");
        loadObject("JSON_STATUS_FAILURE", "FAILURE");
        loadObject("JSON_STATUS_FATAL", "FATALERROR");

        loadObject("JSON_SPREAD_SUCCESS", "Spread Strategy Created");
        loadObject("JSON_SPREAD_FAILURE", "Failed to Create Spread Strategy");
        loadObject("JSON_SPREAD_ADDED", "Leg Added");
        loadObject("JSON_SPREAD_NO_DATA", "Not Enough Data Present");
        loadObject("JSON_SPREAD_NO_OPTION", "Option Not Found");

        loadObject("toolbar.refresh", "Refresh");

        //used in Block Print Table
        loadObject("BP_LME_Frame_Title", "Block Print");
        loadObject("BP_IssuerColumn", "Issuer");
        loadObject("BP_InstTypeColumn", "InstType");
        loadObject("BP_TradePriceColumn", "Price");
        loadObject("BP_TradeSizeColumn", "Size");
        loadObject("BP_TimeColumn", "Time");
        loadObject("BP_DescriptionColumn", "Description");
        loadObject("BP_BloombergColumn", "Bloomberg");
        loadObject("BP_RICColumn", "RIC");
        loadObject("BP_TickerIDColumn", "TickerID");
        loadObject("BP_CenterColumn", "Center");

        //BPV Preferences
        //BlockPrintOptionsDialog
        loadObject("BPOD_Title", "Block Print Preferences");
        loadObject("BPOD_WindowName", "Block Print");
        loadObject("BPOD_General_Tab", "General");

        //used by BlockPrintOptionsPanel
        loadObject("BPOP_NumTicks", "Max # of Ticks: ");
        loadObject("BPOP_TrailingMins", "Trailing Minutes: ");
        loadObject("BPOP_SizeDivideBy100", "Show Size Divided by 100");
        loadObject("BPOP_VisualWarnings", "Visual Warnings");
        loadObject("BPOP_DisplayVisualWarnings", "Display visual warnings when using column filtering (Ctrl-D)");

        // column filtering
        loadObject("column.filter.name", "Filter ");
        loadObject("column.clear.all.filters", "Clear All Filters");

        //marketdataserver constants
        loadObject("end_point", "ItemEndPoints");
        loadObject("refIdEndPoint", "RefIdsByEndPoint.rest");
        loadObject("refIdEndPointSymbol", "RefIdSymbolByEndPoint.rest");
        loadObject("refIdEndPointAccount", "RefIdAccountByEndPoint.rest");
    }
}
