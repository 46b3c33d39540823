package com.rentazo.fa.view.oe;
import com.rentazo.event.EREventListener;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.NeboParent;
import com.rentazo.fa.view.OESymbolTextField;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.PackVertically;
import com.rentazo.fa.view.laf.LAFFocusLabel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.fa.view.oe.listeners.OEViewUpdateListener;
import com.rentazo.fa.view.pms.complianceorderplugin.PMSComplianceOrderPlugin;
import com.rentazo.fa.view.timer.SafeTimer;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.OEUtil;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.Timer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class OEView extends View
        implements OEViewBaseline, OEViewListener, OEToolBarHandler, NSymbolChangedListener, OrderTypeFilter, PackVertically {

    protected static String OE_TITLE;
    protected static String OE_STOCK_TITLE;
    protected static String OE_OPTIONS_TITLE;
    protected static String OE_FUTURES_TITLE;
    protected static String OE_FX_TITLE;
    protected static String OE_MM_TITLE;
    protected static String OE_DEPTH_TICKET_TITLE;
    protected static String CUSTOM_TEXT_1_REQUIRED;

    static {
        OE_TITLE = OrderEntryStrings.resourceHandler.getString("title.order.entry");
        OE_STOCK_TITLE = OrderEntryStrings.resourceHandler.getString("title.oe.stock");
        OE_OPTIONS_TITLE = OrderEntryStrings.resourceHandler.getString("title.oe.options");
        OE_FUTURES_TITLE = OrderEntryStrings.resourceHandler.getString("title.oe.futures");
        OE_FX_TITLE = OrderEntryStrings.resourceHandler.getString("title.oe.fx");
        OE_MM_TITLE = OrderEntryStrings.resourceHandler.getString("title.oe.montage");
        OE_DEPTH_TICKET_TITLE = OrderEntryStrings.resourceHandler.getString("title.oe.clickpad");
        CUSTOM_TEXT_1_REQUIRED = OrderEntryStrings.resourceHandler.getString("order.entry.custom.text.1.required");
    }

    public abstract void commitSpinnerFields();

    public abstract void setAccount(OEMessageAccount accountField);

    public abstract JComponent getOrderSizeComponent();

    public abstract JComponent getOrderPriceComponent();

    public abstract void setDefaultsDeferred();

    /**
     * set defaults based on a click trade
     *
     * @param message the message with the data (side, symbol, price, etc.)
     */
    public abstract void setClickTradingDefaultsDeferred(OEMessage message);

    public abstract void resendOrderMessage(OEMessage message);

    /**
     * select the blank space in the account combo-box
     */
    public void selectBlankAccount() {
        // This does nothing when there is no toolbar or the toolbar has no account combo box.
        OEToolBar toolbar = getToolBar();
        if (toolbar != null) {
            AccountComboBox accountCB = toolbar.getAccountComboBox();
            if (accountCB != null) {
                accountCB.selectBlankAccount();
            }
        }
    }

    public boolean isChangeTicket() {
        return false;
    }

    public JButton getChangeOrderButton() {
        return null;
    }

    /**
     * cycle target event simulation for ticket flipping.
     *
     * @param sd     the symbol data
     * @param target The target to select
     */
    public void simulateCycleTargetEvent(SymbolData sd, NTarget target) {
        // This does nothing when the view has no symbol text field.
        if (getSymbolTextField() != null) {
            getSymbolTextField().simulateCycleTargetEvent(sd, target);
        }
    }

    /**
     * set the symbol after receiving a click trade message
     *
     * @param message the message that contains information on how to populate the ticket
     */
    public void setClickTradingSymbol(OEMessage message) {
        // A non-empty field 787 takes precedence. When it is missing or empty, the symbol is built
        // from the message by OEUtil.getFullSymbol.
        OEField field = message.findField(787);
        String symbol = (field == null) ? null : field.getDataAsString();
        if  ((symbol == null) || (symbol.length() == 0)) {
            symbol = OEUtil.getFullSymbol(message);
        }

        if ((symbol != null) && (symbol.length() > 0)) {
            // The symbol goes to the master view's current ticket, which need not be this view.
            // masterView must be set by this point.
            OESymbolTextField symbolTextField = masterView.getCurrentView().getSymbolTextField();
            if (symbolTextField != null) {
                // set the click-trading symbol's exchange
                OEFieldLong exchangeField = (OEFieldLong) message.findField(29);
                // -1 is passed on when the message carries no field 29.
                int exchange = -1;
                if(exchangeField != null){
                    exchange = exchangeField.getDataAsInt();
                }
                symbolTextField.setText(symbol, true, false, true, exchange);
            }
        }
    }

    /**
     * set the properties of the ticket selection based on a set of click trading
     * properties
     *
     * @param message the click trading properties
     */
    public void setClickTradingDefaults(OEMessage message) {
        if (message != null) {
            // Field 26 must be an OEFieldLong when present; any other field type fails the cast.
            OEFieldLong sideField = (OEFieldLong) message.findField(26);
            if (sideField != null) {
                clickTradingSide = sideField.getInteger();
                // The side is stored even without a master view, but plugins hear of it only when
                // there is one and the side is above zero.
                if  (masterView  != null) {
                    if ( clickTradingSide  > 0 ) {
                        notifyPlugins(this, new AutoPluginActionEvent(this, 17, clickTradingSide));
                    }
                }
            }
            // getOrderSize is cast to int before being stored as double, so a fractional size is
            // cut down (150.7 becomes 150). A result of zero or less leaves the earlier
            // clickTradingSize in place.
            double clickSize = (int) getOrderSize(message);
            if (clickSize > 0.0) {
                clickTradingSize = (int) clickSize;
            }
        }

        // This runs even when message is null, so the deferred hook must accept a null message.
        setClickTradingDefaultsDeferred(message);
    }

    // Button map hooks for subclasses; the base ticket keeps no button map.
    public void updateButtonMap(Map<String, Boolean> buttonMap) {
    }

    /**
     * The base ticket returns null, so callers must handle a missing map.
     */
    public Map<String, Boolean> getButtonMap() {
        return null;
    }

    /**
     * set the level2 defaults
     *
     * @param message - the message with the level2 data
     */
    public void setLevel2Defaults(OEMessage message) {
        setLevel2Defaults(null, message, false, false);
    }

    /**
     * The trailing index comments match the constants' ordinals, so inserting or reordering
     * constants shifts every later ordinal. The titles are read from OEView's statics, so OEView's
     * static block runs before these constants are built.
     */
    public enum OEViewMorph {
        STANDARD(OE_STOCK_TITLE, "Standard"),  // 0
        CONDENSED(OE_STOCK_TITLE, "Condensed"),
        MONTAGE(OE_MM_TITLE, null),   // 2
        OPTIONS(OE_OPTIONS_TITLE, null),
        MINI(OE_STOCK_TITLE, "Quick Entry"),
        JANESTREET(OE_STOCK_TITLE, "Pro Style"),
        STANDARD_2(OE_STOCK_TITLE, "Alternate"),
        FUTURES(OE_FUTURES_TITLE, null),
        FX(OE_FX_TITLE, null),
        SIMPLE(OE_STOCK_TITLE, "Simple"),
        STANDARD_CUSTOM(OE_STOCK_TITLE, "Custom"),
        DEPTH_TICKET(OE_DEPTH_TICKET_TITLE, null);

        private final String titleString;
        private final String orderSourceTicketStyle;

        OEViewMorph(String _titleString, String orderSourceTicketStyle) {
            // A null title falls back to the stock title, so getTitle never formats a null
            // pattern.
            titleString = (_titleString == null) ? OE_STOCK_TITLE : _titleString;
            this.orderSourceTicketStyle = orderSourceTicketStyle;
        }

        public String getOrderSourceTicketStyle() {
            return orderSourceTicketStyle;
        }

        /**
         * Function to check whether the View name matches or not
         *
         * @param viewName the name of the view to check if matches this
         * @return true if viewName matches this name, else false.
         */
        public boolean isMatch(String viewName) {
            if (viewName == null) {
                return false;
            }
            // This compares against the constant name, not the ticket style text. For example,
            // "mini" matches MINI but "Quick Entry" does not.
            String thisName = this.toString();
            return (thisName.equalsIgnoreCase(viewName));
        }

        /**
         * Return the title of this view morph.
         *
         * @param accountName the account name formatted into the title
         * @return the title of this view morph.
         */
        public String getTitle(String accountName) {
            // The title is used as a MessageFormat pattern. If it holds {0}, accountName replaces
            // it, and a single quote in the title starts a quoted section rather than printing.
            return MessageFormat.format(titleString, accountName);
        }
    }

    private class RefIDActionListener implements ActionListener {
        /**
         * Invoked when an action occurs.
         */
        public void actionPerformed(ActionEvent e) {
            // Event 19 carries the toolbar's ref ID. Without a toolbar, no event is sent.
            OEToolBar toolbar = getToolBar();
            if (toolbar != null) {
                notifyPlugins(OEView.this, new AutoPluginActionEvent(OEView.this, 19, toolbar.getRefID()));
            }
        }
    }

    class OEViewMouseListener extends MouseAdapter {
        public void mousePressed(MouseEvent e) {
            // The popup trigger is checked on both press and release because platforms differ in
            // which of the two events reports it.
            if (e.isPopupTrigger() && !disablePopupMenus) {
                showPopup(e);
            }
        }

        public void mouseReleased(MouseEvent e) {
            if (e.isPopupTrigger() && !disablePopupMenus) {
                showPopup(e);
            }
        }

        public void showPopup(MouseEvent e) {
            if (e.isPopupTrigger()) {
                JPopupMenu pop = getOEPopupMenu();
                // getPopupMenu may replace or drop the base menu. A null or empty result shows
                // nothing.
                pop = getPopupMenu(pop);
                if (pop != null && pop.getComponentCount() > 0) {
                    // The menu font is applied on every showing, so the menu follows the current
                    // look-and-feel settings.
                    View.changeFontStatic(pop, LAFSettings.getMenuFont());
                    pop.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        }
    }

    /**
     * Static fields initialize in text order, so this handler must stay above the strings read
     * from it below.
     */
    protected static final ResourceHandler resources = Resource.getResource(IdeaLinkBundle.class);

    private static final String USER_VERIFICATION_PROMPT = resources.getResourceString("USER_VERIFICATION_Prompt");

    private static final String USER_VERIFICATION_RESPONSE = resources.getResourceString("USER_VERIFICATION_Response");

    // possible select user-verification option strings.
    private static final String YES_STR = resources.getResourceString("Yes_Str");

    private static final String NO_STR = resources.getResourceString("No_Str");

    private static final String OK_STR = resources.getResourceString("OK_Str");

    private static final String CANCEL_STR = resources.getResourceString("Cancel_Str");

    protected static final String URGENCY_FIELD_LABEL = "Urgency Field";

    protected static final String URGENCY_LABEL = "Urgency";

    private static final String FALSE_STRING = "false";

    private static final String TRUE_STRING = "true";

    protected static final String SETTLEMENT_CURRENCY_LABEL = OrderEntryStrings.SETTLEMENT_CURRENCY;

    protected static final String SETTLEMENT_TYPE_LABEL = OrderEntryStrings.SETTLEMENT_TYPE;

    protected static final String SYMBOL_FIELD = "ticket.oe.field.symbol";

    protected static final String SIZE_FIELD = "field.size";

    protected static final String DESTINATION_FIELD = "field.destination";

    protected static final String BROKER_STRATEGY_FIELD = "field.sub.destination";

    protected static final String ORDER_TYPE_FIELD = "field.order.type";

    protected static final String LIMIT_PRICE_FIELD = "field.limit.price";

    protected static final String BUY_LIMIT_PRICE_FIELD = "field.buy.limit.price";

    protected static final String SELL_LIMIT_PRICE_FIELD = "field.sell.limit.price";

    protected static final String STOP_PRICE_FIELD = "field.stop.price";

    protected static final String LAST_PRICE_BUTTON = "price.button.last";

    protected static final String BID_PRICE_BUTTON = "price.button.bid";

    protected static final String ASK_PRICE_BUTTON = "price.button.ask";

    protected static final String PEGGING_FIELD = "field.pegging";

    protected static final String PEG_OFFSET_FIELD = "field.peg.offset";

    protected static final String DISPLAY_SIZE_CHECKBOX = "checkbox.reserve";

    protected static final String DISPLAY_SIZE_FIELD = "field.reserve";

    protected static final String MIN_FILL_FIELD = "field.min.fill";

    protected static final String EXPIRE_FIELD = "field.expire";

    protected static final String BUY_BUTTON = "button.buy";

    protected static final String BUY_COVER_BUTTON = "button.buycover";

    protected static final String SELL_BUTTON = "button.sell";

    protected static final String SELL_SHORT_BUTTON = "button.sellshort";

    protected static final String SSX_BUTTON = "button.ssx";

    protected static final String TOGGLE_PREFIX = "toggle.";

    protected static final String BUY_TOGGLE_BUTTON = TOGGLE_PREFIX + BUY_BUTTON;

    protected static final String BUY_COVER_TOGGLE_BUTTON = TOGGLE_PREFIX + BUY_COVER_BUTTON;

    protected static final String SELL_TOGGLE_BUTTON = TOGGLE_PREFIX + SELL_BUTTON;

    protected static final String SELL_SHORT_TOGGLE_BUTTON = TOGGLE_PREFIX + SELL_SHORT_BUTTON;

    protected static final String SSX_TOGGLE_BUTTON = TOGGLE_PREFIX + SSX_BUTTON;

    protected static final String DISCR_QTY_CHECKBOX = "checkbox.disc.qty";

    protected static final String DISCR_QTY_FIELD = "field.disc.qty";

    protected static final String DISPLAY_RANGE_FIELD = "field.display.name";

    protected static final String DISCR_OFFSET_CHECKBOX = "checkbox.disc.offset";

    protected static final String DISCR_OFFSET_FIELD = "field.display.offset";

    protected static final String PRIORITY_FIELD = "field.priority";

    protected static final String PREF_MM_CHECKBOX = "checkbox.pref.mm";

    protected static final String PREF_MM_FIELD = "field.pref.mm";

    protected static final String DISPLAY_PRICE_FIELD = "field.display.price";

    protected static final String SESSIONS_FIELD = "field.sessions";

    protected static final String ACCOUNT_TYPE_BUTTON = "button.account.type";

    protected static final String CASH_MARGIN_BUTTON = "button.cashMargin";

    protected static final String PART_AON_BUTTON = "button.part";

    protected static final String SOLICITED_CHECKBOX = "checkbox.solicited";

    protected static final String PROACTIVE_CHECKBOX = "checkbox.proactive";

    protected static final String HELD_CHECKBOX = "checkbox.held";

    protected static final String TRADE_TYPE_COMBOBOX = "combobox.trade.type";

    protected static final String SEND_BUTTON = "button.send";

    protected static final String CLEAR_BUTTON = "button.clear";

    protected static final String MEMO_FIELD = "field.memo.text";

    protected static final String CUSTOM_TEXT1_FIELD = "field.custom.text1";

    protected static final String CUSTOM_TEXT2_FIELD = "field.custom.text2";

    protected static final String CUSTOM_TEXT3_FIELD = "field.custom.text3";

    protected static final String SUB_ACCOUNT_COMBOBOX = "field.combobox.subAccount";

    /**
     * The value is read from the system property once per view, defaulting to 5. A non-numeric
     * value makes construction fail with NumberFormatException.
     */
    protected final long minExpirationGap = Long.parseLong(System.getProperty("minExpirationGap", "5"));

    protected boolean listenToDestinationChanges = true;

    protected boolean drJexlImpl = false;

    protected static ResourceHandler toolBarBundle =
            ResourceManager.getResourceHandler(
                    OEToolBarBundle.class,
                    IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    /**
     * brandBundle must stay declared before RESTRICTED_ADDITIONAL_INFO, which reads it during
     * class initialization.
     */
    protected static ResourceHandler brandBundle =
            ResourceManager.getResourceHandler(
                    "com.rentazo.fa.resources.Brand",
                    IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    public static final String RESTRICTED_ADDITIONAL_INFO = brandBundle.getString("RestrictedAdditionalInfo");

    private static final String EMPTY_STRING = "";

    private boolean blockRevalidate = false;

    private AtomicBoolean trackingChangeSymbolReady = new AtomicBoolean(false);

    // set when ready to change symbol
    private AtomicBoolean changeSymbolReady = new AtomicBoolean(false);

    private final AtomicBoolean symbolUpdatePending = new AtomicBoolean(false);

    private ClickTradingFocusHandler clickTradingFocusHandler = new ClickTradingFocusHandler();

    /**
     * timer used to notify plugins of the click trading side
     */
    private final SafeTimer clickTradeTimerProvider1 = SafeTimer.newTimer(2000, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            if (masterView != null) {
                // Plugins receive the side as event 18 after 2000 ms. Any side that is not
                // positive is reported as 0.
                int side = (clickTradingSide > 0) ? clickTradingSide : 0;
                notifyPlugins(OEView.this, new AutoPluginActionEvent(OEView.this, 18, side));
            }
        }
    });

    /**
     * timer used to clear the click trading flags
     */
    private final SafeTimer clickTradeTimerProvider2 = SafeTimer.newTimer(2000, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            StringOut.println("clearClickTradingFlags...");
            // This runs 2000 ms after the timer starts and resets the click-trading state.
            clearClickTradingFlags();
            StringOut.println("clearClickTradingFlags...done");
        }
    });

    /**
     * timer used to clear the defaults deferred side
     */
    private Timer clearDeferredDefaultsSideTimer = null;

    public static String ACCOUNT_ID = ".account.number";

    public static String ACCOUNT_NAME = ".account.name";

    public static String SYMBOL_ID = ".symbol";

    public static String OPTION_SYMBOL_ID = ".optionSymbol";

    public static String ORDERTYPE_ID = ".order.type";

    public static String TIME_IN_FORCE = ".time.in.force";

    public static String DESTINATION = ".destination";

    public static String RESTRICTION = ".restriction";

    public static String ACCOUNT_TYPE = ".account.type";

    public static String LINKED_ID = ".linked";

    public static String TOOLBAR_VISIBLE = ".toolbar.visible";

    public static String EXPAND_ID = "view.expanded";

    public static String BROKER_FIELDS_EXPANDED_ID = "view.brokerFields.expanded";

    public static String HIDE_TOOLS_LID = "toolbar.hide.tools";

    private static final String SPACE = " ";

    protected boolean selfDestruct = false;

    boolean isInitializing = true;

    protected NeboParent np;
    private AutoLoadLayoutData autoLoadLayout = null;

    protected SymbolData subscribedSymbolData;

    protected SymbologyInfo subscribedSymbologyInfo;

    protected String lastSymbol;

    private Font oeFont = FontList.getDefaultFont().deriveFont((float) ScaleUtil.deriveSize(10));

    /**
     * The default wait time before starting polling thread
     */
    protected static final long WAIT_TIME = 1000;

    static String[] priorityList;

    static {
        // Index 0 is the none entry, so the remaining priorities start at index 1.
        priorityList = new String[]{OrderEntryStrings.NONE_STRING, "ECN", "SIZE", "TIME"};
    }

    private OrderEntryDefaults defaults = null;

    private NTarget selectedTarget = null;

    protected boolean isSizeBeingEdited = false;

    protected AccountListener accountActionListener = null;

    // listener for the ref ID field
    protected OEView.RefIDActionListener refIDActionListener = null;

    protected ActionItemListener aItemListener = null;

    protected OEViewMouseListener mouseListener = null;

    protected ActionCommandListener aCommandListener = null;

    protected OEViewUpdateListener updateListener;

    protected EREventListener xmlDestLoadCompleteListener;

    protected EREventListener xmlDestUpdatedListener;

    private OEMessageAccount currentAccount = null;

    private boolean needsDefault = true;

    protected OEMasterView masterView = null;

    protected boolean disablePopupMenus = false;

    public static Logger log = LoggerFactory.getLogger("oe.ticket.create");

    public static Logger symLog = LoggerFactory.getLogger("oe.ticket.symbol");

    public static Logger svcLog = LoggerFactory.getLogger("oe.ticket.service");

    public static Logger evtLog = LoggerFactory.getLogger("oe.ticket.events");

    protected OEMessage clickTradingMessage = null;

    protected Component clickTradingFocusComponent;

    protected boolean clickTradingSymbolCycled = false;

    protected boolean isLaunchedByClickTrading = false;

    protected boolean useAttachedTicketLevelIIClickTrade = false;

    protected int clickTradingSide = 0;

    protected int clickTradingSize = 0;

    protected OEMessage deferredDefaults = null;

    protected int deferredDefaultsSide = 0;

    protected String deferredDefaultsPositionRefId = null;

    private boolean isActionTicket = false;

    public boolean didComponentsChange = false;

    private static AtomicInteger instance = new AtomicInteger(0);

    public final int myInstance;

    private boolean disposingViewStyleChanged = false;

    protected JButton jbCancelLast = null;

    protected JButton jbCancelSymbol = null;

    protected JButton jbCancelAll = null;

    protected JButton jbCancelSymbolBuys = null;

    protected JButton jbCancelSymbolSells = null;

    protected DRManager drManager = null;

    protected LAFFocusLabel urgencyLabel = null;

    protected UrgencyComboBox urgencyComboBox = null;

    protected PMSComplianceOrderPlugin pmsComplianceOrderPlugin = null;

    private static File lastExampleImportFile = null;

    /**
     * Boolean.getBoolean is true only when the system property equals "true", ignoring case.
     */
    private boolean qaTestForceAccountsDifferError = Boolean.getBoolean("qaTestForceAccountsDifferError");

    public OEView() {
        super();

        // The counter is shared by every OEView subclass. The first view built gets 1, and the
        // atomic increment keeps numbers unique across threads.
        myInstance = instance.incrementAndGet();
        // This replaces the font set by the field initializer. The theme font wins, and FontList's
        // default is used only when there is no theme font.
        oeFont = checkFont(null);
    }

    public boolean isActionTicket() {
        return isActionTicket;
    }

    public void setIsActionTicket() {
        isActionTicket = true;
        // getSymbolTextField must not be null here, since an action ticket locks the symbol.
        getSymbolTextField().setEnabled(false);

        // The order input focus should start on the Size field rather than the Symbol field
        clickTradingFocusComponent = getSizeField();
    }

    public Font getCurrentFont() {
        // The stored font is re-checked, so a null set elsewhere is replaced before it is
        // returned.
        oeFont = checkFont(oeFont);
        return oeFont;
    }

    public Font setCurrentFont(Font font) {
        oeFont = checkFont(font);
        return oeFont;
    }

    public void initFont(Font newFont) {
        // Unlike changeFont, this always reapplies the font and leaves didComponentsChange alone.
        oeFont = checkFont(newFont);
        super.changeFont(oeFont);
    }

    public void changeFont(Font newFont) {
        Font lastFont = oeFont;
        oeFont = checkFont(newFont);
        // Fonts are compared with equals. Components are refreshed and flagged as changed only
        // when the font really differs.
        if (!oeFont.equals(lastFont)) {
            didComponentsChange = true;
            super.changeFont(oeFont);
        }
    }

    /**
     * The order of preference is the given font, then the theme font, then FontList's default.
     */
    private Font checkFont(Font font) {
        if (font == null) {
            font = LAFSettings.getThemeFont();
        }
        if (font == null) {
            font = FontList.getDefaultFont();
        }
        return font;
    }

    /**
     * Hook for updating the destination when the side is changed and a
     * price cross is created. The base ticket does nothing.
     *
     * @param destObject The destination that was selected for the ticket
     * @return null in the base ticket
     */
    public String doOrderTicketUpdateDestAction(Object destObject) {
        return null;
    }

    /**
     * Hook for updating the side when the destination is changed and a
     * price cross is created. The base ticket does nothing.
     *
     * @return null in the base ticket
     */
    public String doOrderTicketUpdateSideAction(int side) {
        return null;
    }

    protected void initViewFocusSettings() {
    }
}
