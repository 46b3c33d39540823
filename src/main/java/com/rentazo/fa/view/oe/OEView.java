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
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.oe.OEConnected;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.oe.algo.fixatdl.AlgoFixXmlLoadCompleteEvent;
import com.rentazo.fa.data.oe.algo.fixatdl.AlgoFixXmlUpdatedEvent;
import com.rentazo.fa.data.oe.helpers.OEAuthenticator;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.event.mm.MMOrderCycledEvent;
import com.rentazo.fa.event.mm.MMOrderCycledListener;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NTabbedPanel;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.common.ui.EnumComboBox;
import com.rentazo.fa.view.depthtrade.DepthTicketFrame;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.currencies.ActiveCurrencyComboBox;
import com.rentazo.fa.view.oe.futures.FuturesTicket;
import com.rentazo.fa.view.oe.fx.FxTicket;
import com.rentazo.fa.view.oe.options.OptionsTicket;
import com.rentazo.util.Util;
import java.util.EventObject;
import java.util.List;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import net.infonode.tabbedpanel.titledtab.TitledTab;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.CustomerFieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.MidAD;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEFieldDestinationTypeInfo;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEPositionMessage;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.view.depthtrade.ClickPadView;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketUtil;
import java.util.Vector;
import com.rentazo.fa.data.oe.OEFieldAccountType;
import com.rentazo.fa.data.oe.OEFieldRestrictions;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTerm;
import com.rentazo.fa.data.oe.OERefIDsData;
import com.rentazo.fa.event.UpdateReceivedEvent;
import com.rentazo.fa.view.autocomplete.AutoCompleteTextField;
import java.awt.KeyboardFocusManager;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import javax.swing.JOptionPane;
import com.google.common.base.Strings;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.oe.CustomDestinationUtils;
import com.rentazo.fa.data.oe.OEFieldMessage;
import com.rentazo.fa.data.oe.algo.AlgoDestination;
import com.rentazo.fa.data.oe.algo.AlgoStrategy;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.plugin.targetManager.TargetDetailPanel;
import com.rentazo.fa.plugin.targetManager.TargetPluginPanel;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.oc.OCFrame;
import com.rentazo.fa.view.oe.futures.FuturesChangeOrderDialog;
import java.awt.Container;
import java.awt.Window;
import java.util.regex.Pattern;
import javax.swing.FocusManager;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.browser.BrowserFrame;
import com.rentazo.fa.view.common.ui.SettingsDialog;
import com.rentazo.fa.view.oe.preferences.OrderEntryPrefs;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.view.NumberSpinner;
import com.rentazo.fa.view.common.ui.HTMLMessagePane;
import com.rentazo.fa.view.oe.helpers.OEConfirmPane;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.NCalendar;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.text.DecimalFormat;
import java.util.Collections;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.oe.LastOrderSent;
import com.rentazo.fa.data.oe.OrderCompliance;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.plugin.aggregationGroupPosition.AGPositionPendingQuantityHelper;
import com.rentazo.fa.event.RequestCompleteListener;
import com.rentazo.fa.view.LinkButton;
import com.rentazo.fa.view.oc.OCView;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTargetTicketDefs;
import com.rentazo.fa.view.oe.futures.FuturesSpreadVerifier;
import com.rentazo.fa.view.plugin.ChangeTicketPluginParent;
import com.rentazo.service.customerrules.CustomerRulesService;
import java.util.HashMap;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.SymbolNameAD;
import com.rentazo.fa.view.DockingLayout;
import com.rentazo.fa.view.ExpiredFuturesManager;
import com.rentazo.fa.view.InitialSymbolLoaded;
import com.rentazo.fa.view.autoroll.AutoRollExpiredFuturesUtil;
import com.rentazo.fa.view.mm.OEMMParentView;
import java.util.Iterator;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.oe.CustomDestination;
import com.rentazo.fa.data.oe.algo.AlgoLog;
import com.rentazo.fa.data.oe.algo.extrainfo.AlgoStrategyNone;
import com.rentazo.fa.data.oe.algo.fixatdl.rules.TicketBridge;
import com.rentazo.fa.view.action.ConfirmOrderPanel;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.oe.algo.AlgoLogDialog;
import com.rentazo.fa.view.oe.algo.AlgoStrategyView;
import java.util.Enumeration;
import java.util.Properties;
import javax.swing.JSpinner;
import com.jgoodies.forms.layout.CellConstraints;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.view.common.ui.NColoredButton;
import java.awt.Color;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import javax.swing.SwingConstants;
import javax.swing.text.Highlighter;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OETargetUrgencyData;
import com.rentazo.fa.view.SymbolTextField;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketLayoutField;
import javax.swing.BorderFactory;
import com.rentazo.fa.data.OptionTypeAD;
import com.rentazo.fa.data.PortfolioData;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataAD;
import com.rentazo.fa.data.oe.SettlementType;
import com.rentazo.fa.resources.oe.basket.OEBasketFieldBundle;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.RESTExampleImportTemplate;
import com.rentazo.fa.view.action.ClearingBrokerPanel;
import com.rentazo.fa.view.oe.marketImpact.MarketImpactListener;
import com.rentazo.fa.view.oe.marketImpact.MarketImpactParentFrame;
import java.io.FileWriter;
import java.io.IOException;
import javax.swing.JTextArea;
import com.rentazo.fa.data.oe.ExchangeUtil;
import com.rentazo.fa.data.oe.basket.PriceTypeOEBAD;
import com.rentazo.fa.view.filefilters.CustomDelimiterFilter;
import com.rentazo.fa.view.filefilters.CustomFilter;
import com.rentazo.fa.view.filefilters.FileFilterConstants;
import com.rentazo.fa.view.laf.editor.LAFOrderColors;
import com.rentazo.fa.view.laf.editor.LAFOrderColors.SideEnum;
import com.rentazo.fa.view.tm.table.TMTableUtil;
import com.rentazo.util.ExchangeCode;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.Date;
import javax.swing.JFileChooser;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributeFactory;
import com.rentazo.fa.data.plugin.FinishAbility;
import com.rentazo.fa.data.plugin.action.OrderTicketAction;
import com.rentazo.fa.data.pms.complianceorderplugin.PMSComplianceEntitlements;
import com.rentazo.fa.view.action.defaultactions.orderchangeticket.AutoSendOrderActionHandler;
import javax.swing.DefaultFocusManager;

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

    // for tracking the change symbol process.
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

    /**
     * Holds a layout loaded while disconnected until loadLayout() applies it.
     */
    private AutoLoadLayoutData autoLoadLayout = null;

    protected SymbolData subscribedSymbolData; // the actual subscribed symbol

    protected SymbologyInfo subscribedSymbologyInfo;
    /**
     * Last subscribed symbol string seen by isSymbolChanging. Null until the first call.
     */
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

    /**
     * defaults used by this view.
     */
    private OrderEntryDefaults defaults = null;

    private NTarget selectedTarget = null;

    protected boolean isSizeBeingEdited = false;

    protected AccountListener accountActionListener = null;

    // listener for the ref ID field
    protected OEView.RefIDActionListener refIDActionListener = null;

    /**
     * ItemListener for combo boxes that implement ItemListener.
     */
    protected ActionItemListener aItemListener = null;

    /**
     * mouse listener for adding popup menus.
     */
    protected OEViewMouseListener mouseListener = null;

    /**
     * action command listener.
     */
    protected ActionCommandListener aCommandListener = null;

    /**
     * event listener.
     */
    protected OEViewUpdateListener updateListener;

    protected EREventListener xmlDestLoadCompleteListener;

    protected EREventListener xmlDestUpdatedListener;
    //saves account info for e.g. the account info controls being hidden
    private OEMessageAccount currentAccount = null;

    private boolean needsDefault = true;

    protected OEMasterView masterView = null;

    protected boolean disablePopupMenus = false;
	
	// log for general order entry ticket related things
	public static Logger log = LoggerFactory.getLogger("oe.ticket.create");

    public static Logger symLog = LoggerFactory.getLogger("oe.ticket.symbol");
	
	// log for general order entry service related things
	public static Logger svcLog = LoggerFactory.getLogger("oe.ticket.service");

    /**
     * When set, checkDestination verifies customDestParent instead of the selected destination.
     */
    protected boolean isCustomDest = false;
    protected boolean isViewableParams = true;     // During new order, by default all custom destination parameters are viewable. 

    public static Logger evtLog = LoggerFactory.getLogger("oe.ticket.events");
	/**
	 * Read only when the view was launched by click trading, to keep a refID the message already
	 * carries.
	 */
	protected OEMessage clickTradingMessage = null;
    protected Component clickTradingFocusComponent = null;

    protected boolean clickTradingSymbolCycled = false;

    protected boolean isLaunchedByClickTrading = false;

    protected boolean useAttachedTicketLevelIIClickTrade = false;

    protected int clickTradingSide = 0;

    protected int clickTradingSize = 0;

    /**
     * used to store a deferred oe level 2 defaults event message.
     */
    protected OEMessage deferredDefaults = null;

    /**
     * side of the deferred level 2 defaults, 0 if none.
     */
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
    //--------------------------------------------------------------------------------------------
    protected LAFFocusLabel urgencyLabel = null;

    protected UrgencyComboBox urgencyComboBox = null;
    /**
     * The PMS pre-trade compliance plugin of the order ticket.
     */
    protected PMSComplianceOrderPlugin pmsComplianceOrderPlugin = null;

    private static File lastExampleImportFile = null;

    /**
     * Read once per instance from a JVM system property; only the literal "true", ignoring case,
     * sets it.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private boolean qaTestForceAccountsDifferError = Boolean.getBoolean("qaTestForceAccountsDifferError");

    protected String customDestName = "";   
    protected String customDestStrategy = "";
	protected OEFieldDestination customDestParent = null;
    private boolean isUserDestOutOfSyncChecked = false;

    /**
     * This is a package-private counter used only to number the log lines below.
     */
    int updateDefaultsCounter = 0;

    /**
     * Read once when the class loads. The master user must exist by then, and later changes to
     * feature 67 are not seen by this class.
     */
    private static boolean allowChangeOrderFeature =
            com.rentazo.fa.data.UserData.getMasterUser().isFeatureEnabled(67);

    /**
     * Set by subclasses once the first pack has run.
     */
    protected boolean firstPackComplete = false;
    
    protected boolean isStrategyList = false;
    protected AlgoStrategy currentAlgoStrategy = null;
    protected AlgoStrategyView currentAlgoStrategyView = null;
    private  List<Integer> origOrderAlgoParameterFieldIDs = null;
    private boolean brokerFieldsExpanded = true;

    /**
     * Only the futures list starts non-null.
     */
    private static List<String> futuresTradeButtons = new ArrayList<>();
    private static List<String> stockTradeButtons;
    private static List<String> optionTradeButtons;
    static int DR_TIMER_DELAY;

    // initialize static lists
    static {
        // static init futuresTradeButtons

        futuresTradeButtons.add("button.buy.sell");
        futuresTradeButtons.add("button.buy");
        futuresTradeButtons.add("button.buy.bid");
        futuresTradeButtons.add("button.buy.ask");
        futuresTradeButtons.add("button.buy.mkt");
        futuresTradeButtons.add("button.sell");
        futuresTradeButtons.add("button.sell.bid");
        futuresTradeButtons.add("button.sell.ask");
        futuresTradeButtons.add("button.sell.mkt");

        // static init stockTradeButtons

        stockTradeButtons = new ArrayList<String>();
        stockTradeButtons.add("button.send");
        stockTradeButtons.add("button.buy");
        stockTradeButtons.add("button.buy.bid");
        stockTradeButtons.add("button.buy.ask");
        stockTradeButtons.add("button.buy.mkt");
        stockTradeButtons.add("button.sell");
        stockTradeButtons.add("button.sell.bid");
        stockTradeButtons.add("button.sell.ask");
        stockTradeButtons.add("button.sell.mkt");
        stockTradeButtons.add("button.buycover");
        stockTradeButtons.add("button.buycover.bid");
        stockTradeButtons.add("button.buycover.ask");
        stockTradeButtons.add("button.buycover.mkt");
        stockTradeButtons.add("toggle.button.buycover");
        stockTradeButtons.add("button.sellshort");
        stockTradeButtons.add("button.sellshort.bid");
        stockTradeButtons.add("button.sellshort.ask");
        stockTradeButtons.add("button.sellshort.mkt");
        stockTradeButtons.add("toggle.button.sellshort");
        stockTradeButtons.add("button.ssx");

        // static init optionTradeButtons

        optionTradeButtons = new ArrayList<String>();
        optionTradeButtons.add("button.buy.sell");
        optionTradeButtons.add("button.send");
        optionTradeButtons.add("button.buy");
        optionTradeButtons.add("button.sell");
        optionTradeButtons.add("button.buy.bid");
        optionTradeButtons.add("button.buy.ask");
        optionTradeButtons.add("button.buy.mkt");
        optionTradeButtons.add("button.sell.bid");
        optionTradeButtons.add("button.sell.ask");
        optionTradeButtons.add("button.sell.mkt");
        optionTradeButtons.add("button.buy.open");
        optionTradeButtons.add("button.buy.close");
        optionTradeButtons.add("button.sell.open");
        optionTradeButtons.add("button.sell.close");
        optionTradeButtons.add("button.buy.bid.open");
        optionTradeButtons.add("button.buy.ask.open");
        optionTradeButtons.add("button.sell.bid.open");
        optionTradeButtons.add("button.sell.ask.open");
        optionTradeButtons.add("button.buy.bid.close");
        optionTradeButtons.add("button.buy.ask.close");
        optionTradeButtons.add("button.sell.bid.close");
        optionTradeButtons.add("button.sell.ask.close");

        //-----------------------------
        // Set DR timer delay
        //-----------------------------
        DR_TIMER_DELAY = 3000;
        // Integer.getInteger returns null when the DR_TIMER_DELAY system property is unset or not
        // a valid integer, so the 3000 default then stays. The value is read once, at class load.
        Integer VM_OPTION_DR_TIMER_DELAY = Integer.getInteger("DR_TIMER_DELAY");
        DR_TIMER_DELAY =  (VM_OPTION_DR_TIMER_DELAY != null)?VM_OPTION_DR_TIMER_DELAY:DR_TIMER_DELAY;

    }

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

    /**
     * sets level 2 defaults from level 2 matrix. this only happens if linking matches or is overridden.
     *
     * @param optionalCycleSymbol symbol from level 2 cycle
     * @param message incoming message
     * @param overrideLinking override link setting for an item action
     * @param wasCycleInEvent was cycle in event
     */
    @Override
    public void setLevel2Defaults(final String optionalCycleSymbol, final OEMessage message, final boolean overrideLinking,
                                  final boolean wasCycleInEvent) {
        evtLog.debug("level2 (depth of book/montage) event received, overrideLinkiing: " + overrideLinking);
        // A message without this field is ignored completely: no defaults are stored and the
        // symbol is left alone.
        OEFieldLong linkField = (OEFieldLong) message.findField(65377);
        if (linkField != null) {
            int eventLinkValue = linkField.getInteger();
            // Linking rule: overrideLinking always accepts. Otherwise a linked value of 0 never
            // accepts, 1 accepts any event value, and any other value must match exactly, so
            // linked 3 accepts event 3 but not event 4.
            if (overrideLinking || (getLinked() != 0 && (getLinked() == 1 || getLinked() == eventLinkValue))) {
                StringOut.println("Level2 Defaults received: " + message);
                // The message is stored before the symbol text is set, so it is already in place
                // for any handling that setText starts.
                deferredDefaults = message;
                OEField contraSideField = message.findField(65172);
                // The instanceof test covers both a missing field and a field of another type.
                // Either way the side goes back to 0, meaning none.
                if (contraSideField instanceof OEFieldLong) {
                    deferredDefaultsSide = ((OEFieldLong) contraSideField).getInteger();
                    notifyDeferredDefaultsSide();
                } else {
                    deferredDefaultsSide = 0;
                    clearDeferredDefaultsSide(true);
                }

                // A symbol from the cycle takes priority over the one carried in the message.
                String symbol = optionalCycleSymbol;
                if (symbol == null) {
                    symbol = OEUtil.getFullSymbol(message);
                }
                // Option symbols and empty symbols never go into the symbol field, though the
                // defaults above are still stored.
                if (symbol != null && symbol.length() > 0 && !SymbolDataUtil.isOption(symbol)) {
                    OESymbolTextField symbolTextField = getSymbolTextField();
                    if (symbolTextField != null) {
                        boolean didSymbolChange = false;
                        if (wasCycleInEvent) {
                            didSymbolChange = symbolTextField.setText(symbol, false);
                        } else {
                            didSymbolChange = symbolTextField.setText(symbol);
                        }
                        // If the symbol text did not change and linking was overridden, the stored
                        // defaults are applied explicitly. The call is posted to the event queue,
                        // so it runs after the current event finishes.
                        if (!didSymbolChange && overrideLinking) {
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    setDefaultsDeferred();
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * Notification from a source of pending orders that the active order has changed. Update the ticket with new order information.
     *
     * @param orderMessage new active order, from source
     */
    public void pendingOrderCycled(final OEMessage orderMessage, Object eventSource) {
        // Only views that implement MMOrderCycledListener respond, and the view that raised the
        // cycle never gets its own event back.
        if ((this instanceof MMOrderCycledListener) && this != eventSource) {
            MMOrderCycledEvent event = new MMOrderCycledEvent(eventSource, orderMessage, true);
            ((MMOrderCycledListener) this).orderCycledEvent(event);
        }
    }

    /**
     * Called when change order mode closes; does nothing by default.
     *
     * @param resetInitialFocus if true initial focus should be set on close of change mode
     */
    public void closeChangeOrderMode(boolean resetInitialFocus) {
    }

    @Override
    public OEMasterView getMasterView() {
        return masterView;
    }

    @Override
    public void setMasterView(OEMasterView masterView) {
        this.masterView = masterView;
    }

    @Override
    public void startView(NeboParent np) throws Exception {
        this.np = np;
        boolean authenticate = true;
        // && binds tighter than ||, so there are three cases. Frames launched by click trading,
        // and change tickets, skip login when already connected. Every other view always runs the
        // synchronous login.
        if (np instanceof OEParentFrame && ((OEParentFrame)np).isLaunchedByClickTrading()
            || np instanceof OEMMParentFrame && ((OEMMParentFrame)np).isLaunchedByClickTrading()
            || isChangeTicket()) {
            authenticate = !isConnected();
        }
        if (authenticate) {
            OEAuthenticator.synchronousLogin(AllApplet.getMainWindowContainer(), 15000L);
        }
    }

    public abstract boolean isViewMore();

    @Override
    public abstract OEToolBar getToolBar();

    /**
     * The global-prefs listener is not kept in a field, so only the registry holds a reference to
     * it.
     */
    public void addListeners() {
        mouseListener = new OEViewMouseListener();
        addMouseListener(mouseListener);
        aCommandListener = new OEView.ActionCommandListener(this);
        aItemListener = new OEView.ActionItemListener();
        updateListener = new OEViewUpdateListener(this, this);
        EventRegistry.addListener(OEViewUpdateListener.ORDER_ENTRY_UPDATE, updateListener);
        EventRegistry.addListener(OEViewUpdateListener.SELECT_ACCOUNT, updateListener);
        EventRegistry.addListener(OEServiceChangedEvent.EVENT_STRING, new GlobalPrefsChangedListener(this));
    }

    public void removeListeners() {
        EventRegistry.removeListener(OEViewUpdateListener.ORDER_ENTRY_UPDATE, this);
        EventRegistry.removeListener(OEViewUpdateListener.SELECT_ACCOUNT, this);
        EventRegistry.removeListener(OEServiceChangedEvent.EVENT_STRING, this);
        updateListener = null;
        // The XML listeners are removed only when their fields are set, that is, only after the
        // add methods have run.
        if (xmlDestLoadCompleteListener != null) {
            EventRegistry.removeListener("ALGO_XML_LOAD_COMPLETE_EVENT", this);
            xmlDestLoadCompleteListener = null;
        }
        if (xmlDestUpdatedListener != null) {
            EventRegistry.removeListener("ALGO_XML_UPDATED_EVENT", this);
            xmlDestUpdatedListener = null;
        }
    }

    /**
     * Registering the load-complete listener also registers the destination-updated listener.
     */
    protected void addXmlDestLoadCompleteListener() {
        xmlDestLoadCompleteListener = new EREventListener(this) {
            public void doEvent(EventObject event) {
                // Other event objects on the same key are ignored. The work is moved to the Swing
                // event thread, where the combo boxes are touched.
                if (!(event instanceof AlgoFixXmlLoadCompleteEvent)) {
                    return;
                }
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        handleXmlDestinationLoadComplete();
                    }
                });
            }
        };

        EventRegistry.addListener("ALGO_XML_LOAD_COMPLETE_EVENT", xmlDestLoadCompleteListener);
        addXmlDestUpdatedListener();
    }

    protected void addXmlDestUpdatedListener() {
        xmlDestUpdatedListener = new EREventListener(this) {
            public void doEvent(final EventObject event) {
                if (!(event instanceof AlgoFixXmlUpdatedEvent)) {
                    return;
                }
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // The destination name is read from the captured event when the posted
                        // task runs.
                        String destName = ((AlgoFixXmlUpdatedEvent)event).getDestinationName();
                        handleXmlDestinationUpdated(destName);
                    }
                });
            }
        };

        EventRegistry.addListener("ALGO_XML_UPDATED_EVENT", xmlDestUpdatedListener);
    }

    protected void handleXmlDestinationLoadComplete() {
        // Change tickets keep their destination list as it is, and the refresh is skipped.
        if (!isChangeTicket()) {
            NeoDestinationComboBox destCombo = getDestinationCB();
            if (destCombo != null) {
                destCombo.refreshDestinations();
            }
        }
    }

    protected void handleXmlDestinationUpdated(String updatedDestName) {
        // A null or empty name is ignored. The strategy list is refreshed only when the updated
        // destination matches the current selection, ignoring case.
        if (!isChangeTicket() && updatedDestName != null && !updatedDestName.isEmpty()) {
            NeoDestinationComboBox destCombo = getDestinationCB();
            if (destCombo != null) {
                OEFieldDestination currentSelectedDest = getSelectedDestination();
                if (currentSelectedDest != null) {
                    if (updatedDestName.equalsIgnoreCase(currentSelectedDest.getDestination())) {
                        triggerUpdateAlgoStrategyList();
                    }
                }
            }
        }
    }

    protected void triggerUpdateAlgoStrategyList() {
        // Implement on appropriate views
    }

    protected abstract OEFieldDestination getSelectedDestination();

    /**
     * Returns a ref to the view's symbol Text Field.
     *
     * @return a ref to the view's symbol Text Field.
     */
    public abstract OESymbolTextField getSymbolTextField();

    /**
     * Returns a ref to the view's Destination Combo Box.
     *
     * @return a ref to the view's Destination Combo Box.
     */
    public abstract NeoDestinationComboBox getDestinationCB();

    /**
     * Returns a ref to the view's Sub Strategy Combo Box.
     *
     * @return a ref to the view's Sub Strategy Combo Box.
     */
    public abstract AlgoStrategyComboBox getExDestCB();

    /**
     * Returns a ref to the view's order type
     *
     * @return a ref to the view's Order Type combo box
     */
    public abstract OrderTypeComboBox getOrderTypeCB();

    /**
     * Returns a ref to the view's limit price field
     *
     * @return a ref to the view's Limit Price Field
     */
    public abstract PriceIncrementEditor getLimitPriceField();

    /**
     * The default is null, not an empty list.
     */
    public List<PriceIncrementEditor> getLimitPriceFields() {
        return null;
    }

    /**
     * Returns a ref to the view's expires combo box
     *
     * @return a ref to the view's Expires combo box
     */
    public abstract TermComboBox getExpireCB();

    /**
     * Returns a ref to the view's most visible qty field.
     *
     * @return a ref to the view's most visible qty field.
     */
    public abstract SizeIncrementEditor getSizeField();

    /**
     * Returns a ref to the view's stop price field
     *
     * @return a ref to the view's stop price field
     */
    public abstract PriceIncrementEditor getStopPriceField();

    /**
     * Returns a ref to the view's pegging combo box
     *
     * @return a ref to the view's pegging combo box
     */
    public abstract JComboBox getPeggingCB();

    /**
     * Returns a ref to the view's offset field
     *
     * @return a ref to the view's offset field
     */
    public abstract PriceIncrementEditor getPegOffsetField();

    /**
     * Returns a ref to the view's reserve field.
     *
     * @return a ref to the view's reserve field.
     */
    public abstract INCAIncrementEditor getReserveField();

    /**
     * Returns a ref to the view's reserve check box.
     *
     * @return a ref to the view's reserve check box.
     */
    public abstract JCheckBox getReserveCheckBox();

    /**
     * Returns a ref to the view's min fill qty field.
     *
     * @return a ref to the view's min fill qty field.
     */
    public abstract INCAIncrementEditor getMinFillField();

    /**
     * Returns a ref to the view's discretionary offset field.
     *
     * @return a ref to the view's discretionary offset field.
     */
    public abstract PriceIncrementEditor getDiscrOffsetField();

    /**
     * Returns a ref to the view's discretionary offset check box.
     *
     * @return a ref to the view's discretionary offset check box.
     */
    public abstract JCheckBox getDiscrOffsetCheckBox();

    /**
     * Returns a ref to the view's discretionary quantity field.
     *
     * @return a ref to the view's discretionary quantity field.
     */
    public abstract SizeIncrementEditor getDiscrQtyField();

    /**
     * Returns a ref to the view's discretionary check box.
     *
     * @return a ref to the view's discretionary check box.
     */
    public abstract JCheckBox getDiscrQtyCheckBox();

    /**
     * Returns a ref to the view's settlement currency.
     *
     * @return a ref to the view's settlement currency.
     */
    public abstract ActiveCurrencyComboBox getSettlementCcyCB();

    /**
     * Returns a ref to the view's settlement term.
     *
     * @return a ref to the view's settlement term.
     */
    public abstract EnumComboBox getSettlementTypeCB();

    /**
     * Sets the short locate onto the view's ticket. <br>
     * Note: does not update any defaults!
     *
     * @param shortLocate new short locate to send.
     */
    public abstract void setOEActionShortLocate(String shortLocate);

    /**
     * Returns the short locate on the view's ticket. <br>
     * Note: does not update any defaults!
     *
     * @return the short locate on the view's ticket.
     */
    public abstract String getOEActionShortLocate();

    /**
     * Sets the approval ode onto the view's ticket. <br>
     * Note: does not update any defaults!
     *
     * @param approvalCode new approval code to send.
     */
    public abstract void setOEActionApprovalCode(String approvalCode);

    /**
     * Returns the approval code on the view's ticket. <br>
     * Note: does not update any defaults!
     *
     * @return the approval code on the view's ticket.
     */
    public abstract String getOEActionApprovalCode();

    /**
     * Sets the linked drop downs onto the view's ticket, updating the values from the account.
     * Return an error message if there's a problem or null if all ok. Does nothing here.
     * @param orderAttributes account attributes
     * @return error message.
     */
    public String setOEActionSubAccountRelatedFields(OrderAttributes orderAttributes) {
        return null;
    }

    /**
     * Sets the defaults objects for use on all orders for this ticket.
     *
     * @param defaults new defaults object
     */
    public void setDefaults(OrderEntryDefaults defaults) {
        this.defaults = defaults;
        // This is an identity comparison used only for logging. The global object is still stored
        // as given.
        if (this.defaults == OESettingsData.getDefaults()) {
            StringOut.println("OEView.setDefaults() called with global defaults");
        }
    }

    /**
     * get the defaults to use for future orders
     *
     * @return defaults
     */
    public OrderEntryDefaults getDefaults() {

        // Each call writes the current font onto the defaults object. The result is null until
        // defaults have been set.
        if (defaults != null) {
            defaults.setFont(getCurrentFont());
        }

        return defaults;
    }

    /**
     * update the ticket wirh the new OrderEntryDefaults
     *
     * @param defaults new defaults to use
     */
    public abstract void updateDefaults(OrderEntryDefaults defaults);

    /**
     * update the ticket wirh the new OrderEntryDefaults
     *
     * @param defaults new defaults to use
     */
    public void updateDefaults(OrderEntryDefaults defaults, boolean propagate) {

        // defaults must not be null. The logged name may be null when the properties have no
        // "Name".
        String name = defaults.getProperties().getProperty("Name");
        log.debug(getClass().getName() + " updating defaults (" + defaults.hashCode() + " - " + name + ") " + updateDefaultsCounter++);

        // Only the global instance is cloned. Any other object is stored as given and stays shared
        // with the caller.
        if (OESettingsData.getDefaults() == defaults) {
            //Clone defaults object for preference changes so OESettingsData.defaults are not modified
            //on updateViewPreferences
            defaults = (OrderEntryDefaults) defaults.clone();
        }

        // The object is stored first because handleUpdateDefaults reads it back through
        // getDefaults. Propagation comes last and passes the stored object, which is the clone if
        // one was made.
        setDefaults(defaults);
        handleUpdateDefaults();
        if (propagate && getMasterView() != null) {
            getMasterView().updateOtherViewDefaults(this, defaults);
        }
    }

    /**
     * Returns Defaults Key (Default Key) for given TradeSide.
     *
     * @param side Order Trade Side
     * @return Defaults Key
     */
    public String getPriceDefaultsKey(TradeType side) {
        // A null side, or one that is neither buy nor sell, maps to "no.side.price". A buy maps to
        // "buy.cover.price" and a sell to "sell.short.price".
        String priceDefaultsKey = "no.side.price";
        if (side != null) {
            if (TradeType.isBuy(side)) {
                priceDefaultsKey = "buy.cover.price";
            } else if (TradeType.isSell(side)) {
                priceDefaultsKey = "sell.short.price";
            }
        }
        return priceDefaultsKey;
    }

    /**
     * Updates existing order defaults with current pane's font and oe price defaults.
     *
     * @param prefs new view properties
     */
    public void getViewPreferences(OrderEntryDefaults prefs, boolean propagate) {
        // When propagate is false, nothing is copied into prefs. When true, this view's defaults
        // must be set.
        if (propagate) {
            prefs.setFont(getCurrentFont());

            String linkPrice = getDefaults().getProperty(null, "oe.key.priceLink");
            // String keys are copied only when non-empty, so an empty value here leaves any
            // existing value in prefs in place.
            if (!Util.isEmpty(linkPrice)) {
                prefs.setProperty(null, "oe.key.priceLink", linkPrice);
            }

            boolean useGlobalDefaults = getDefaults().getBooleanProperty(null, "use.global.default_prices", false);
            // Unlike the string keys, this flag is always written, with false when it is absent.
            prefs.setBooleanProperty(null, "use.global.default_prices", useGlobalDefaults);

            String buyPrice = getDefaults().getProperty(null, "buy.cover.price");
            if (!Util.isEmpty(buyPrice)) {
                prefs.setProperty(null, "buy.cover.price", buyPrice);
            }

            String sellPrice = getDefaults().getProperty(null, "sell.short.price");
            if (!Util.isEmpty(sellPrice)) {
                prefs.setProperty(null, "sell.short.price", sellPrice);
            }

            String noSidePrice = getDefaults().getProperty(null, "no.side.price");
            if (!Util.isEmpty(noSidePrice)) {
                prefs.setProperty(null, "no.side.price", noSidePrice);
            }

            OEToolBar oeToolBar = getToolBar();
            // The reference-id visibility is copied only when a toolbar exists.
            if (oeToolBar != null) {
                boolean displayRefID = oeToolBar.isVisibleRefID();
                prefs.setBooleanProperty(null, "oe.key.refrence.id.display", displayRefID);
            }

            // The master view adds the other views' preferences after this view's own.
            if (getMasterView() != null) {
                getMasterView().getOtherViewPreferences(this, prefs);
            }
        }
    }

    /**
     * Updates existing order defaults
     *
     * @param defaults new defaults; a clone of them is used by this view
     */
    public final void updateViewPreferences(OrderEntryDefaults defaults, boolean propagate, Map<String, Boolean> buttonMap) {

        // keep font settings.
        Font font = defaults.getFont(getCurrentFont());

        //Clone defaults object for preference changes so OESettingsData.defaults are not modified
        //on updateViewPreferences
        OrderEntryDefaults localDefaults = (OrderEntryDefaults) defaults.clone();

        // This view keeps its own clone, so the caller's object is never modified here.
        setDefaults(localDefaults);

        updateRefID(localDefaults);
        updateCMTA(localDefaults);

        // This re-runs the abstract updateDefaults on the clone just stored.
        updateViewPreferences();

        changeStockViewIfNecessary(localDefaults);
        updateHideClrBroker(localDefaults);
        updateStocksActionPanels(localDefaults);

        // A null buttonMap leaves the buttons unchanged.
        if (buttonMap != null) {
            updateButtonMap(buttonMap);
        }

        if (propagate && getMasterView() != null) {
            // Other views receive the caller's object, not this view's clone.
            getMasterView().updateOtherViewPreferences(this, defaults, buttonMap);
        }

        // put back font settings.
        changeFont(font);
    }

    /**
     * applies the current defaults to the view
     */
    private void handleUpdateDefaults() {
        // Unlike updateViewPreferences, this path neither updates the stocks action panels nor
        // restores the font.
        OrderEntryDefaults localDefaults = getDefaults();

        updateRefID(localDefaults);
        updateCMTA(localDefaults);
        updateDefaults(localDefaults);
        changeStockViewIfNecessary(localDefaults);
        updateHideClrBroker(localDefaults);
    }

    protected void updateStocksActionPanels(OrderEntryDefaults defaults) {

        // Options, futures and FX tickets have no stocks action panel. All other tickets need a
        // non-null master view here.
        if (this instanceof OptionsTicket
            || this instanceof FuturesTicket
            || this instanceof FxTicket) {
            return;
        }

        getMasterView().setStocksActionPanel(defaults);
        // The view is repacked because the action panel may have changed size.
        pack();

    }

    /**
     * re-applies the current defaults to the view
     */
    protected void updateViewPreferences() {
        updateDefaults(getDefaults());
    }

    /**
     * symbol name used in the view titles
     *
     * @return java.lang.String
     */
    public String getSymbolForTitle() {
        // Returns an empty string, never null, when there is no symbol data.
        String symbolName = "";
        SymbolData sd = getSymbolData();
        if (sd != null) {
            symbolName = sd.getDisplaySymbolString();
        }
        return symbolName;
    }

    public boolean isDepthTicket() {
        return false;
    }

    public String computeTitle(boolean isConnected, OEViewMorph viewType) {
        MainFrame frame = getMainFrame();
        String renamedTypeString = null;
        if (frame != null) {
            // The frame type overrides the viewType argument for depth tickets and montage frames.
            if (frame instanceof DepthTicketFrame) {
                viewType = OEViewMorph.DEPTH_TICKET;
            } else if (frame instanceof OEMMParentFrame) {
                viewType = OEViewMorph.MONTAGE;
            }
        }
        String symbolName = getSymbolForTitle();
        String companyName = "";
        if (frame != null) {
            // Computing the title also renames the selected tab as a side effect.
            setTabName(frame, symbolName);
        }
        boolean ssxTest = false;

        SymbolData sd = getSymbolData();
        if (sd != null) {
            SymbolAttributeData companyNameAD = sd.getAttribute(3852);
            if (companyNameAD != null) {
                companyName = companyNameAD.toString();
                // Only one trailing space is removed, so "ABC " becomes "ABC" but "ABC  " becomes
                // "ABC ".
                if ((companyName != null) && companyName.endsWith(" ")) {
                    companyName = companyName.substring(0, companyName.length() -
                        1);
                }
            }
            ssxTest = SymbolDataUtil.isSSXRestrictionTestInEffect(sd);
        }

        String viewTypeString = renamedTypeString != null ? renamedTypeString :
                                getTitleViewTypeString(viewType);
        String connectionString = getConnectionTitleString(isConnected);

        StringBuffer titleBuffer = new StringBuffer();
        titleBuffer.append(viewTypeString);
        if (ssxTest) {
            titleBuffer.append(" ").append(OrderEntryStrings.SSX_TEST_TITLEBAR_STRING);
        }
        // The symbol and company part appears only for a non-blank symbol. For example, with
        // symbol XYZ the title is the view type, then " - XYZ: ", then the company name, then the
        // connection string.
        if ((symbolName != null) && (symbolName.trim().length() > 0)) {
            titleBuffer.append(" - ");
            titleBuffer.append(symbolName);
            titleBuffer.append(": ");
            titleBuffer.append(companyName);
        }
        titleBuffer.append(connectionString);
        return titleBuffer.toString();
    }

    protected void setTabName(MainFrame frame, String symbolName) {
        if (frame instanceof OEParentFrame) {
            OEParentFrame oeParentFrame = (OEParentFrame) frame;
            NTabbedPanel tabbedPanel = oeParentFrame.getTabbedPanel();
            if (tabbedPanel != null) {
                final TitledTab tab = (TitledTab) tabbedPanel.getSelectedTab();
                if (tab != null && tab.getContentComponent() instanceof OEMasterView) {
                    tab.setText(symbolName);
                }
            }
        } else if (frame instanceof OEMMParentFrame) {
            OEMMParentFrame oeMMParentFrame = (OEMMParentFrame) frame;
            if (oeMMParentFrame.getOEMMView() != null) {
                NTabbedPanel tabbedPanel = oeMMParentFrame.getOEMMView().getTabbedPanel();
                if (tabbedPanel != null) {
                    final TitledTab tab = (TitledTab) tabbedPanel.getSelectedTab();
                    // Montage tabs are renamed only with a non-empty symbol, while order ticket
                    // tabs above are renamed even with an empty one.
                    if (tab != null && tab.getContentComponent() instanceof OEMasterView && symbolName != null && symbolName.length() > 0) {
                        tab.setText(symbolName);
                    }
                }
            }
        }
    }

    /**
     * build title string for views (e.g. Order Ticket, Depth Of Book Ticket)
     *
     * @param viewType view name
     * @return the title string
     */
    protected String getTitleViewTypeString(OEViewMorph viewType) {
        // Falls back to the empty resource string when there is no account.
        String accountName = OrderEntryStrings.EMPTY_STRING;
        OEMessageAccount currentAccount = getAccountInfo();
        if (currentAccount != null) {
            accountName = currentAccount.getDisplayName();
        }
        return viewType.getTitle(accountName);
    }

    /**
     * build connection status title for views
     *
     * @param isConnected is the ticket connected to the order routing server
     * @return status string
     */
    protected String getConnectionTitleString(boolean isConnected) {

        String connectionString = "";
        String connectedStatus = OrderEntryStrings.EMPTY_STRING;

        // build connect string.
        if (isConnected) {
            connectedStatus = OrderEntryStrings.resourceHandler.getString("label.status.connected");
        } else {
            connectedStatus = OrderEntryStrings.resourceHandler.getString("label.status.not.connected");
        }

        // go get the server connection name.
        String oeServer = OEServerConnection.getNServerConnectionName();

        // Format arguments: {0} is the server connection name and {1} is either "" or "SIMULATED
        // ", including its trailing space.
        Object[] connParameters = {oeServer, ""};

        // "SIMULATED " is set only when authenticated and the connected message allows clearing
        // the account.
        if (OEServerConnection.isAuthenticated()) {
            OEConnected oeConnect = OEServerConnection.getConnectedMessage();
            if (oeConnect != null && oeConnect.canClearAccount()) {
                connParameters[1] = "SIMULATED ";
            }
        }
        connectionString = MessageFormat.format(connectedStatus, connParameters);

        return connectionString;
    }

    /**
     * Returns an empty string, never null, when no symbol is subscribed.
     */
    public String getSubscribedSymbolDisplayString() {
        if (subscribedSymbolData != null) {
            return subscribedSymbolData.getDisplaySymbolString();
        } else {
            return "";
        }
    }

    /**
     * Returns an empty string, never null, when no symbol is subscribed.
     */
    public String getSubscribedSymbolString() {
        if (subscribedSymbolData != null) {
            return subscribedSymbolData.getSubscribedSymbolString();
        } else {
            return "";
        }
    }

    //////// symbol subscriptions
    public String getSubscribedSymbolRootString() {
        String subscribedStringInfo = null;
        String subscribedStringSD = null;
        if (subscribedSymbologyInfo != null) {
            subscribedStringInfo = subscribedSymbologyInfo.getSubscribedString();
        }
        if (subscribedSymbolData != null) {
            subscribedStringSD = subscribedSymbolData.getSubscribedSymbolString();
        }
        if (subscribedStringInfo == null) {
            subscribedStringInfo = "";
        }
        if (subscribedStringSD == null) {
            subscribedStringSD = "";
        }


        // A mismatch that is only a matter of case is settled in favour of the symbol data's own
        // spelling, and only for "BLT|" symbols. Every other mismatch returns the symbology
        // string. Nulls were turned into "" above, so this method never returns null.
        if (!subscribedStringInfo.equals(subscribedStringSD)) {
            String upperSubscribedStringSD = subscribedStringSD.toUpperCase();
            if (upperSubscribedStringSD.equals(subscribedStringInfo)) {
                if (upperSubscribedStringSD.startsWith("BLT|")) {
                    return subscribedStringSD;
                }
            }
        }
        return subscribedStringInfo;
    }

    public SymbolData getSubscribedSymbolData() {
        return subscribedSymbolData;
    }

    @Override
    public SymbolData getSymbolData() {
        return getSubscribedSymbolData();
    }

    public SymbolData getOrderSymbolData() {
        return getSymbolData();
    }

    /**
     * Returns the portfolio's entry only when it is the same object as the subscribed symbol data,
     * not merely equal to it. Otherwise it returns null.
     */
    public SymbolData getSubscribedSymbolData(String testSymbol) {
        SymbolData testSymbolData = UserData.getMasterUser().getPortfolio().getSymbol(testSymbol);
        if (testSymbolData == getSubscribedSymbolData()) {
            return testSymbolData;
        } else {
            return null;
        }
    }

    protected static void subscribeCompanyPosition(SymbolData symbolData) {
        // Nothing is subscribed when field 30050/4 is not in the field list.
        CustomerFieldID companyPositionField = (CustomerFieldID) FieldIDList.get(30050, 4);
        if (companyPositionField != null) {
            UserData.getMasterUser().getPortfolio().subscribeFID(symbolData, companyPositionField);
        }
    }

    protected static void subscribeShortLocateBroker(SymbolData symbolData) {
        CustomerFieldID shortLocateBrokerField = (CustomerFieldID) FieldIDList.get(30100, 4);
        if (shortLocateBrokerField != null) {
            UserData.getMasterUser().getPortfolio().subscribeFID(symbolData, shortLocateBrokerField);
        }
    }

    /**
     * This method does not assign subscribedSymbolData. Both subscription helpers and the return
     * value use whatever the field already holds.
     */
    @Deprecated
    protected SymbolData subscribeSymbol(String inSymbol, boolean doFlush) {
        symLog.debug(getClass().getName() + " subscribing to: " + inSymbol);
        setTitle();

        UserData.getMasterUser().getPortfolio().addSymbolChangedListener(new SymbologyInfo(inSymbol), this);

        subscribeCompanyPosition(subscribedSymbolData);

		// The short-locate broker field is subscribed only under this brand. The company position
		// field is always attempted.
		if (CompanyBrand.isSAC()) {
			 subscribeShortLocateBroker(subscribedSymbolData);
		}

        return subscribedSymbolData;
    }

    protected void switchSymbol(SymbolData oldSymbolData, String newSymbol) {
        if (oldSymbolData != null) {
            unsubscribeSymbol(oldSymbolData, true);
        }
        // The old data is cleared here and this method never sets it again. A blank or
        // whitespace-only symbol leaves the view with no symbology info and no listener.
        subscribedSymbolData = null;
        symLog.debug(getClass().getName() + " subscribing to: " + newSymbol);

        if (newSymbol == null || newSymbol.trim().length() == 0) {
            subscribedSymbologyInfo = null;
        } else {
            // The raw symbol is first turned into the portfolio's subscribe string, so the
            // listener is keyed on that form and not on what the user typed.
            newSymbol = UserData.getMasterUser().getPortfolio().getSubscribeString(newSymbol);
            subscribedSymbologyInfo = new SymbologyInfo(newSymbol);
            UserData.getMasterUser().getPortfolio().addSymbolChangedListener(subscribedSymbologyInfo, this);
        }
    }

    protected void unsubscribeSymbol(SymbolData symbolData, boolean doFlush) {
        if (symbolData != null) {
            symLog.debug(getClass().getName() + " un-subscribing to: " + symbolData.getSubscribedSymbolString());
            UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symbolData, this);
            // The symbology info is cleared for any non-null symbolData, even one that is not the
            // subscribed symbol.
            subscribedSymbologyInfo = null;

            if (symbolData == subscribedSymbolData) {
                subscribedSymbolData = null;
                // Plugins hear of the loss only when the subscribed symbol itself is removed, and
                // only from these three ticket types. Event 1 is always sent before event 11.
                if (this instanceof OrderEntryView || this instanceof FuturesTicket || this instanceof ClickPadView) {
                    notifyPlugins(this, new AutoPluginActionEvent(this, 1, null));
                    notifyPlugins(this, new AutoPluginActionEvent(this, 11, null));
                }
            }
        }
    }

    @Deprecated
    protected void unSubscribeSymbol(String inSymbol, boolean doFlush) {
        // inSymbol is used only in the log line. The listener is removed for the current
        // subscribed data even when that is null.
        if (subscribedSymbolData != null) {
            symLog.debug("un-subscribing to: " + inSymbol + " (" + subscribedSymbolData.getSubscribedSymbolString() + ")");
        }
        UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(subscribedSymbolData, this);
    }

    ////////////// base prices for a given instrument
    protected int getServerPriceBase() {
        // Each price base is 22 when no symbol is subscribed.
        return getSymbolServerPriceBase();
    }

    protected int getDisplayPriceBase() {
        return getSymbolDisplayPriceBase();
    }

    protected int getSymbolServerPriceBase() {
        SymbolData symbolData = getSubscribedSymbolData();
        return getSymbolServerPriceBase(symbolData);
    }

    protected int getSymbolDisplayPriceBase() {
        SymbolData symbolData = getSubscribedSymbolData();
        return getSymbolDisplayPriceBase(symbolData);
    }

    protected int getSymbolServerPriceBase(SymbolData symbolData) {
        int returnPriceBase = 22;
        if (symbolData != null) {
            returnPriceBase = symbolData.getServerPriceBase();
        }
        return returnPriceBase;
    }

    protected int getSymbolDisplayPriceBase(SymbolData symbolData) {
        int returnPriceBase = 22;
        if (symbolData != null) {
            returnPriceBase = symbolData.getDisplayPriceBase();
        }
        return returnPriceBase;
    }

    ///////////////////////////////////////////////////////////////////////
    // various methods for getting information from the currently subscribed symbol
    public double getLastPrice() {
        // Each price getter below returns 0.0 when there is no symbol data.
        return getLastPrice(getSubscribedSymbolData());
    }

    public double getBidPrice() {
        return getBidPrice(getSubscribedSymbolData());
    }

    public double getAskPrice() {
        return getAskPrice(getSubscribedSymbolData());
    }

    public double getLastPrice(SymbolData sd) {
        double lastVal = 0.0;
        if (sd != null)
            lastVal = ((PriceAD) sd.getAttribute(116)).getDoubleValue();
        return lastVal;
    }

    public double getBidPrice(SymbolData sd) {
        double bidVal = 0.0;
        if (sd != null)
            bidVal = ((PriceAD) sd.getAttribute(35)).getDoubleValue();
        return bidVal;
    }

    public double getAskPrice(SymbolData sd) {
        double askVal = 0.0;
        if (sd != null)
            askVal = ((PriceAD) sd.getAttribute(34)).getDoubleValue();
        return askVal;
    }

    public double getMidPrice() {
        double midVal = 0.0;
        SymbolData sd = getSubscribedSymbolData();
        if ((sd != null) && (sd.getAttribute(3851) != null))
            midVal = ((MidAD) sd.getAttribute(3851)).getDoubleValue();
        // A missing or zero mid falls back to the bid/ask average. For example, bid 10.00 and ask
        // 10.10 give 10.05. With no subscribed symbol both are 0.0, so the result is 0.0.
        if (midVal == 0.0) midVal = (getBidPrice() + getAskPrice()) / 2.0;
        return midVal;
    }

    public String getLastString() {
        String last = "";
        SymbolData sd = getSubscribedSymbolData();
        if (sd != null)
            last = sd.getAttribute(116).toString();
        // A blank value comes back as a single space, never as an empty string.
        return (last.length() > 0) ? last : " ";
    }

    public String getBidString() {
        String bid = "";
        SymbolData sd = getSubscribedSymbolData();
        if (sd != null)
            bid = sd.getAttribute(35).toString();
        return (bid.length() > 0) ? bid : " ";
    }

    public String getAskString() {
        String ask = "";
        SymbolData sd = getSubscribedSymbolData();
        if (sd != null)
            ask = sd.getAttribute(34).toString();
        return (ask.length() > 0) ? ask : " ";
    }

    public String getMidString() {
        // Unlike getMidPrice, sd is used without a null check, so a subscribed symbol is required.
        SymbolData sd = getSubscribedSymbolData();
        MidAD mad = (MidAD) sd.getAttribute(3851);
        if (mad == null) {
            // A missing mid attribute is created and stored on the symbol data, so this getter
            // changes the symbol.
            mad = new MidAD(3851);
            sd.putAttribute(mad);
        }
        double midVal = mad.getDoubleValue();
        if (midVal == 0.0) midVal = (getBidPrice() + getAskPrice()) / 2.0;
        return Double.toString(midVal);
    }

    protected boolean destinationIs(int typeID) {
        OEFieldDestination dest = getSelectedDestination();
        if (dest != null) {
            return destinationIs(dest, typeID);
        }
        return false;
    }

    @Override
    public boolean enableOrderTypeItem(OEFieldOrderType orderType) {
        boolean enableIt = true;

        // A null order type always stays enabled.
        if (orderType != null && isListed() && destinationIs(2)) {
            //-- order type 24 is disabled for listed symbols on destinations of type 2
            enableIt = orderType.getInteger() != 24;
        }
        return enableIt;
    }

    /**
     * Non-basic cycle types are ignored. Otherwise the view acts only when its link value is 1 or
     * equals the event's window number.
     */
    @Override
    public void changeSymbol(String symbol, CycleEventManager.CycleWindowEvent event) {
        if (!event.isBasicCycleType()) {
            return;
        }
        symLog.debug("Changing symbols, " + symbol);
        if (getLinked() == 1 || getLinked() == event.windowNum()) {
            setSymbol(symbol);
            OEMessage message = event.oeMessage();
            if (message != null) {
                setLevel2Defaults(symbol, message, false, true);
            }
        }
    }

    public void changeLinkedComponentFields(CycleEventManager.CycleWindowEvent event) {
        if (getLinked() == 1 || getLinked() == event.windowNum()) {

            if (event.isBasicCycleType()) {
                OEMessage message = event.oeMessage();
                if (message != null) {
                    // Message 61719 goes to the pending-order path instead of the level-2
                    // defaults.
                    if (message.getID() == 61719) {
                        pendingOrderCycled(message, event.getSource());
                    } else {
                        setLevel2Defaults(event.symbol(), message, true, true);
                    }
                }
            } else if (event.cycleType.equals(CycleEventManager.CycleType.ORDER_TICKET_ACTION)) {
                // Order ticket actions are handled only for linked views, the same as basic
                // cycles.
                processCycledOrderTicketAction(event.orderTicketActionMessage());
            }
        }
    }

    protected int OEMessageGetFieldIntValue(OEMessage message, int fieldID) {
        // Returns -1 when the message is null, the field is absent or the field is not an
        // OEFieldLong.
        int retInt = -1;
        if (message != null) {
            OEField field = message.findField(fieldID);
            if (field instanceof OEFieldLong) {
                retInt = ((OEFieldLong) field).getInteger();
            }
        }
        return retInt;
    }

    protected double getOrderSize(OEMessage message) {
        // Sources are tried in order 65284, 36, 22, and each later one is used only when the
        // earlier gave 0 or less. For example: 65284 missing (-1), 36 = 0, 22 = 100 gives 100.
        // When all three are missing the result is -1.
        int position = OEMessageGetFieldIntValue(message, 65284);

        // A zero from 65284 is accepted only for position messages. Any other message falls
        // through to the next field.
        if (position == 0 && message instanceof OEPositionMessage) {
            //.. allow 0 position
            return position;
        }

        if (position <= 0) {
            position = OEMessageGetFieldIntValue(message, 36);
        }
        if (position <= 0) {
            position = OEMessageGetFieldIntValue(message, 22);
        }

        return position;
    }

    public static boolean destinationIs(OEFieldDestination dest, int typeID) {
        if (dest == null) return false;
        return destinationIs(dest.getDestination(), typeID);
    }

    public static boolean destinationIs(String destName, int typeID) {
        boolean returnValue = false;
        // Returns false when no destination list is available yet or the name has no type info.
        OEDestinations destinations = OEServerConnection.getDestinations();
        if (destinations != null) {
            OEFieldDestinationTypeInfo dTInfo = destinations.findDestinationTypeInfo(destName);
            if (dTInfo != null) {
                if (dTInfo.getType() == typeID) {
                    returnValue = true;
                }
            }
        }
        return returnValue;
    }

    protected OEField createFieldExchange() {
        return OEUtil.createFieldExchange(getSubscribedSymbolString());
    }

    protected OEField createPrimaryMktListing()
    {
        return OEUtil.createPrimaryMktListing(getSubscribedSymbolString());
    }

    /**
     * Return the last trade price
     *
     * @return double price value
     * @throws ValueUndefinedException if price cannot be had
     */

    public double getLastTradePrice() throws ValueUndefinedException {

        // Unlike getLastPrice, a missing symbol throws here instead of giving 0.0.
        return getLastTradePrice(getSubscribedSymbolData());

    }

    public double getLastTradePrice(SymbolData sd) throws ValueUndefinedException {
        if (sd != null) {
            return ((PriceAD) sd.getAttribute(116)).getDoubleValue();
        } else {
            // Only a console note is printed here. The method then throws below.
            StringOut.println("Symbol Data Null - try resubscribing");
        }
        throw new ValueUndefinedException(61, "Symbol data is not available. Please wait and try again.", null);
    }

    protected void defaultDestinationCombo(OrderEntryDefaults defaults, SymbolData sym, NeoDestinationComboBox destinationCombo, boolean useDefaults) {
        defaultDestinationCombo(defaults, sym, destinationCombo, useDefaults, null);
    }

    /**
     * Destination change listening is suspended while the combo's symbol and target filter are updated,
     * then either the default destination or the previously selected item is selected.
     */
    protected void defaultDestinationCombo(OrderEntryDefaults defaults, SymbolData sym, NeoDestinationComboBox destinationCombo, boolean useDefaults, NTarget target) {
        // The selection is captured before setSymbol, which may rebuild the combo's items, so it
        // can be restored afterwards.
        Object defaultItem = destinationCombo.getSelectedItem();
        // The old flag value is saved and put back rather than set to true, so a caller that had
        // already turned listening off keeps it off.
        boolean currentListenToDestinationChanges = listenToDestinationChanges;
        listenToDestinationChanges = false;
        destinationCombo.setSymbol(sym);
        if (target != null) {
            doTargetDestinationListFilter(target, isChangeTicket(), destinationCombo);
        }
        // Listening is restored before the final selection, so only that selection can reach
        // listeners that honour the flag.
        listenToDestinationChanges = currentListenToDestinationChanges;
        if (useDefaults) {
            destinationCombo.selectDefault(sym, defaults);
        } else {
            destinationCombo.setSelectedItem(defaultItem);
        }
    }

    /**
     * get the destination list for a symbol
     *
     * @param sym SymbolData
     * @param masterList destinations to choose from
     * @return Vector
     */


    public Vector<Object> getExchangeDestinationsForSymbol(SymbolData sym, Vector<OEFieldDestination> masterList) {
        List<OEFieldDestination> list = AlgoStrategyUtil.getDestinationList(sym, masterList);
        Vector<Object> returnVector = new Vector<Object>();
        // A null list from the strategy util gives an empty vector, so callers never get null.
        if (list != null) returnVector.addAll(list);
        return returnVector;
    }

    public static OEViewBaseline createOEView(MainFrame parentFrame, boolean showToolBar, OrderEntryDefaults defaults) throws Exception {
        return createOEView(parentFrame, showToolBar, defaults, false);
    }

    /**
     * @param parentFrame              - OEMMParentFrame etc
     * @param isLaunchedByClickTrading if true, no ticket icons are removed for the parent frame
     */
    public static OEViewBaseline createOEView(MainFrame parentFrame, boolean showToolBar, OrderEntryDefaults defaults, boolean isLaunchedByClickTrading) throws Exception {
        OECustomTicket customTicket = null;
        OEView returnOEView = null;
        // get view type
        String viewType = defaults.getProperty(null, "oe.view.viewType");
        // A type that fails validation, or a custom type whose key matches no custom ticket, falls
        // back to STANDARD.
        if (viewType != null) {
            // verify if this is a valid stock view type
            boolean validStockViewType = isValidStockViewType(viewType, defaults);
            if (!validStockViewType) {
                viewType = null;
            } else if (OEViewMorph.STANDARD_CUSTOM.isMatch(viewType)) {
                String customTicketKey = defaults.getProperty(null, "oe.view.customTicketKey");
                customTicket = OECustomTicketUtil.getCustomTicketFromKey(customTicketKey);
                if (customTicket == null) {
                    //no custom ticket found for the key
                    viewType = null;
                }
            }
        }
        if (viewType == null) {
            viewType = OEViewMorph.STANDARD.toString();
        }
        // The resolved type is written back, so a rejected preference is replaced in the defaults
        // as well as here.
        defaults.setProperty(null, "oe.view.viewType", viewType);


        log.debug("creating view type = " + viewType);
        // get split button property
        boolean bSplitButtons = defaults.getBooleanProperty(null, "oe.view.splitbutton", false);
        // get map of visible buttons
        Map<String, String> visibleButtonMap = getVisibleButtonMap(defaults);
        // Each standard-family morph gets the change-order variant only when the change-order
        // feature is enabled.
        if (OEViewMorph.STANDARD.isMatch(viewType)) {
            if (!isChangeOrderFeatureSupported()) {
                returnOEView = new OEViewStandard(parentFrame, showToolBar, OEViewMorph.STANDARD, bSplitButtons, visibleButtonMap);
            } else {
                returnOEView = new OEViewStandardPlusChange(parentFrame, showToolBar, OEViewMorph.STANDARD, bSplitButtons, visibleButtonMap);
            }
        } else if (OEViewMorph.STANDARD_2.isMatch(viewType)) {
            if (!isChangeOrderFeatureSupported()) {
                returnOEView = new OEViewStandard(parentFrame, showToolBar, OEViewMorph.STANDARD_2, bSplitButtons, visibleButtonMap);
            } else {
                returnOEView = new OEViewStandardPlusChange(parentFrame, showToolBar, OEViewMorph.STANDARD_2, bSplitButtons, visibleButtonMap);
            }


        } else if (OEViewMorph.SIMPLE.isMatch(viewType)) {
            if (!isChangeOrderFeatureSupported()) {
                returnOEView = new OEViewStandard(parentFrame, showToolBar, OEViewMorph.SIMPLE, bSplitButtons, visibleButtonMap);
            } else {
                returnOEView = new OEViewStandardPlusChange(parentFrame, showToolBar, OEViewMorph.SIMPLE, bSplitButtons, visibleButtonMap);
            }


        } else if (OEViewMorph.STANDARD_CUSTOM.isMatch(viewType)) {
            if (!isChangeOrderFeatureSupported()) {
                returnOEView = new OEViewStandard(parentFrame, showToolBar, OEViewMorph.STANDARD_CUSTOM, bSplitButtons, visibleButtonMap, customTicket);
            } else {
                returnOEView = new OEViewStandardPlusChange(parentFrame, showToolBar, OEViewMorph.STANDARD_CUSTOM, bSplitButtons, visibleButtonMap, customTicket);
            }
        } else if (OEViewMorph.JANESTREET.isMatch(viewType)) {
            if (!isChangeOrderFeatureSupported()) {
                returnOEView = new OEViewStandard(parentFrame, showToolBar, OEViewMorph.JANESTREET, bSplitButtons, visibleButtonMap);
            } else {
                returnOEView = new OEViewStandardPlusChange(parentFrame, showToolBar, OEViewMorph.JANESTREET, bSplitButtons, visibleButtonMap);
            }
        } else if (OEViewMorph.CONDENSED.isMatch(viewType)) {
            returnOEView = new OEViewBasic(parentFrame, showToolBar, defaults);
        } else if (OEViewMorph.MINI.isMatch(viewType)) {
            returnOEView = new OEViewMini(parentFrame, defaults);
        } else if (OEViewMorph.FX.isMatch(viewType)) {
            returnOEView = new FxTicket(parentFrame);
        } else {
            // The fallback is also written back to the defaults, the same as the earlier fallback.
            log.error("Unsupported view type in preferences: " + viewType + ", using standard view");
            viewType = OEViewMorph.STANDARD.toString();
            defaults.setProperty(null, "oe.view.viewType", viewType);
            if (!isChangeOrderFeatureSupported()) {
                returnOEView = new OEViewStandard(parentFrame, showToolBar, OEViewMorph.STANDARD, bSplitButtons, visibleButtonMap);
            } else {
                returnOEView = new OEViewStandardPlusChange(parentFrame, showToolBar, OEViewMorph.STANDARD, bSplitButtons, visibleButtonMap);
            }
        }

        if (isLaunchedByClickTrading) {
            returnOEView.removeTicketIcons(false, false, false, false);
        } else {
            // Outside click trading, only the second removal flag varies, and it is set just for
            // an OEMMParentFrame parent.
            returnOEView.removeTicketIcons(false, parentFrame instanceof OEMMParentFrame, false, false);
        }

        // Runs after the icons are removed, on the fully built view.
        returnOEView.initLockPanelCallback();


        StringOut.println("===== created view " + viewType + " #" + returnOEView.myInstance);

        return returnOEView;
    }

    /**
     * verifies if the view type from preferences is one of the supported stock view types;
     * a custom view type also needs a custom ticket key
     */
    public static boolean isValidStockViewType(String viewName, OrderEntryDefaults localDefaults) {
        // Matching is delegated to each morph's isMatch. Types not listed here are rejected.
        boolean valid = OEViewMorph.STANDARD.isMatch(viewName) ||
                OEViewMorph.CONDENSED.isMatch(viewName) ||
                OEViewMorph.MINI.isMatch(viewName) ||
                OEViewMorph.JANESTREET.isMatch(viewName) ||
                OEViewMorph.STANDARD_2.isMatch(viewName) ||
                OEViewMorph.STANDARD_CUSTOM.isMatch(viewName) ||
                OEViewMorph.SIMPLE.isMatch(viewName);

        if (valid && OEViewMorph.STANDARD_CUSTOM.isMatch(viewName)) {
            String customTicketKey = localDefaults.getProperty(null, "oe.view.customTicketKey");
            if (Util.isEmpty(customTicketKey)) {
                valid = false;
            }
        }
        return valid;
    }

    public static boolean isChangeOrderFeatureSupported() {
        return allowChangeOrderFeature;
    }

	/**
	 * removeTicketIcons
	 *
	 * @param stocks  boolean
	 * @param options boolean
	 * @param futures boolean
	 * @param fx      boolean
	 */
	public void removeTicketIcons(boolean stocks, boolean options, boolean futures, boolean fx) {
		OEToolBar oetb = getToolBar();

		if (stocks) {
			String iconStr = OEView.toolBarBundle.getString("stockViewItem");
			Component comp = oetb.getComponent(iconStr);

			// Items already gone are skipped, so repeated calls do not fail.
			if (comp != null) {
				oetb.removeItem(comp);
			}
		}

		// The options item is removed when asked for or when the master user lacks feature 29.
		// Likewise the FX item is removed without feature 66, whatever the flags say.
		boolean optionsAllowed = UserData.getMasterUser().isFeatureEnabled(29);

		if (options || !optionsAllowed) {
			String iconStr = OEView.toolBarBundle.getString("optionViewItem");
			Component comp = oetb.getComponent(iconStr);

			if (comp != null) {
				oetb.removeItem(comp);
			}
		}

		if (futures) {
			String iconStr = OEView.toolBarBundle.getString("futuresViewItem");
			Component comp = oetb.getComponent(iconStr);

			if (comp != null) {
				oetb.removeItem(comp);
			}
		}

		boolean fxAllowed = UserData.getMasterUser().isFeatureEnabled(66);

		if (fx || !fxAllowed) {
			String iconStr = OEView.toolBarBundle.getString("fxViewItem");
			Component comp = oetb.getComponent(iconStr);

			if (comp != null) {
				oetb.removeItem(comp);
			}
		}

	}

	/**
	 * Remembers the last account name so that plugins and the refID list are refreshed only on a
	 * real change. The view's account is still set on every event.
	 */
	public class AccountListener implements ActionListener {
		String lastAccount = null;

		/**
		 * actionPerformed
		 *
		 * @param e ActionEvent
		 */
		public void actionPerformed(ActionEvent e) {
			Object obj = e.getSource();

			if (obj instanceof AccountComboBox) {
				AccountComboBox acb = (AccountComboBox) obj;

				// Events raised while the combo box ignores listeners are dropped, so selection
				// changes made in code do not re-set the account.
				if (acb.isIgnoreActionListeners()) {
					return;
				}

				OEMessageAccount oema = acb.getSelectedAccount();

				OEView.this.setAccount(oema);

				try {
					// Enter when no account has been seen yet or the name differs. A null
					// selection after a named one skips the block. A null first selection enters
					// it but leaves lastAccount null, so the next event enters again.
					if (lastAccount == null ||
							(oema != null && !lastAccount.equals(oema.getAccountName()))) {

                        if (oema != null) {
                            lastAccount = oema.getAccountName();
                        }

						// Notify plugins
						OEView.this.notifyPlugins(
								OEView.this,
								new AutoPluginActionEvent(OEView.this, 2, oema));

						// Update the refID list based on the selected account.
						OEToolBar oeToolBar = OEView.this.getToolBar();

						if (oeToolBar != null) {
							RefIDComboBox refIDCB = oeToolBar.getRefIDComboBox();

							if (refIDCB != null) {
								refIDCB.updateDefaultRefIDList(oema, true);
							}
						}

					}

					// The master view is told about the change only when keyboard focus is in an
					// auto-complete text field, and this listener is passed along with it.
					KeyboardFocusManager focusmanager =
							KeyboardFocusManager.getCurrentKeyboardFocusManager();

					Component comp = focusmanager.getFocusOwner();

					if (comp instanceof AutoCompleteTextField && OEView.this.getMasterView() != null) {
						OEView.this.getMasterView().notifyAccountChanged(oema, this);
					}
				} catch (Exception exception) {
					OEView.log.error("Error setting account", exception);
					exception.printStackTrace();
				}
			}
		}
	}

	/**
	 * Show error message on a bad destination.
	 *
	 * @param destCode destCode
	 */
	protected void showDestinationError(int destCode) {

		// destCode is matched against single values, so a code combining several of these flags,
		// or one not listed, shows no message.
		switch (destCode) {
			case 8:
				OEViewLogUtil.showErrorMessage("message.error.destination.cant.market");
				break;

			case 16:
				OEViewLogUtil.showErrorMessage("message.error.destination.cant.limit");
				break;

			case 32:
				OEViewLogUtil.showErrorMessage("message.error.destination.cant.afterhours");
				break;

			case 64:
				OEViewLogUtil.showErrorMessage("message.error.destination.cant.stop");
				break;

			case 128:
				OEViewLogUtil.showErrorMessage("message.error.destination.cant.goodtillcancel");
				break;

			case 256:
				OEViewLogUtil.showErrorMessage("message.error.destination.cant.fillorkill");
				break;

			case 512:
				OEViewLogUtil.showErrorMessage("message.error.destination.cant.goodtilldate");
				break;

			case 524288:
				OEViewLogUtil.showErrorMessage("message.error.destination.cant.stoplmt");
				break;

			default:
				break;
		}

	}

	/**
	 * isAfterHours
	 *
	 * @return true if it is past 4 PM in New York
	 */
	protected boolean isAfterHours() {
		// Compared in New York time whatever the local zone is. The cutoff is today's 16:00:00.000
		// there, and after() is strict. For example, 15:59 gives false, exactly 16:00:00.000 gives
		// false, 16:00:01 gives true, and 00:30 gives false because the cutoff moves with the
		// date. Weekends are not treated differently.
		TimeZone tz = TimeZone.getTimeZone("America/New_York");
		GregorianCalendar gcNow = new GregorianCalendar(tz);
		GregorianCalendar gcFourOClock = new GregorianCalendar(tz);
		gcFourOClock.set(Calendar.HOUR_OF_DAY, 16);
		gcFourOClock.set(Calendar.MINUTE, 0);
		gcFourOClock.set(Calendar.SECOND, 0);
		gcFourOClock.set(Calendar.MILLISECOND, 0);
		return gcNow.after(gcFourOClock);
	}

	/**
	 * checkAfterHours
	 *
	 * @param destF OEFieldDestination
	 * @return boolean
	 */
	protected boolean checkAfterHours(OEFieldDestination destF) {
		// Only destinations without flag 32 need confirmation, and only after the New York cutoff.
		// In every other case the order proceeds.
		if (!destF.allows(32)) {
			// Now see if the current time is after hours.
			if (this.isAfterHours()) {
				String msg;
				// The dialog has no parent component. Closing it without choosing returns a value
				// other than OK_OPTION, which counts as cancel.
				int answer = JOptionPane.showConfirmDialog
						(null,
								OrderEntryStrings.resourceHandler.getString("message.error.destination.cant.afterhours.anyway"),
								OrderEntryStrings.resourceHandler.getString("message.title.informational"),
								JOptionPane.OK_CANCEL_OPTION);

				// Both the prompt and the user's answer are written to StringOut as a record of
				// the verification.
				msg = OEView.USER_VERIFICATION_PROMPT +
						OrderEntryStrings.resourceHandler.getString("message.error.destination.cant.afterhours.anyway");
				StringOut.println(msg);
				msg = OEView.USER_VERIFICATION_RESPONSE +
						(answer == JOptionPane.OK_OPTION ? OEView.OK_STR : OEView.CANCEL_STR);
				StringOut.println(msg);

				// Based on the answer to the verification dialog, continue or return.
				return (answer == JOptionPane.OK_OPTION);
			}
		}

		// At this point, either the destination allows after hours orders
		//  or the time isn't after hours.
		return true;
	}

	/**
	 * Creates a string field, throwing an exception if the string value is null or empty. The `errorHint` and `source`
	 * parameters are passed to the {@link ValueUndefinedException} thrown in that case.
	 */
	protected OEFieldString createFieldString(int fieldType, String value,
											Object errorHint, Object source)
			throws ValueUndefinedException {
		// An empty string is rejected the same as null. A string of only spaces passes.
		if ((value == null) || (0 >= value.length())) {
			throw new ValueUndefinedException(fieldType, errorHint, source);
		}

		return new OEFieldString(fieldType, value);
	}

	/**
	 * createFieldAccountType
	 *
	 * @param value String
	 * @return OEFieldLong
	 * @throws ValueUndefinedException
	 */
	protected OEFieldLong createFieldAccountType(String value)
			throws ValueUndefinedException {
		// Field type 87 is reported with a fixed hint and no source.
		if ((value == null) || (0 >= value.length())) {
			throw new ValueUndefinedException(87,
					"OEFieldAccountType, select cash or margin",
					null);
		}

		return new OEFieldAccountType(value);

	}

	/**
	 * createFieldOrderType
	 *
	 * @param value String
	 * @return OEFieldLong
	 * @throws ValueUndefinedException
	 */
	protected OEFieldLong createFieldOrderType(String value,
											 Object source)
			throws ValueUndefinedException {
		if ((value == null) || (0 >= value.length())) {
			throw new ValueUndefinedException(27,
					"OEFieldOrderType, order type is missing",
					source);
		}

		return new OEFieldOrderType(value);

	}

	/**
	 * createFieldTerm
	 *
	 * @param value String
	 * @return OEFieldLong
	 * @throws ValueUndefinedException
	 */
	protected OEFieldLong createFieldTerm(String value,
										Object source)
			throws ValueUndefinedException {
		if ((value == null) || (0 >= value.length())) {
			throw new ValueUndefinedException(31,
					"OEFieldTerm, Expiration term is missing (i.e. DAY, GTC...",
					source);
		}

		return new OEFieldTerm(value);
	}

	/**
	 * createFieldTradeRestriction
	 *
	 * @param value String
	 * @return OEFieldLong
	 * @throws ValueUndefinedException
	 */
	protected OEFieldLong createFieldTradeRestriction(String value)
			throws ValueUndefinedException {
		if ((value == null) || (0 >= value.length())) {
			throw new ValueUndefinedException(30,
					"OEFieldRestrictions, all or part",
					null);
		}

		return new OEFieldRestrictions(value);

	}

	/**
	 * @param pegging
	 * @return {@link OEFieldLong} can hold values of pegging
	 */
	protected OEFieldLong getRestrictionPegging(String pegging) {
		// Unlike createFieldTradeRestriction, there is no null or empty check here.
		return new OEFieldRestrictions(pegging);
	}

	/**
	 * getConnectID
	 *
	 * @return int
	 */
	protected int getConnectID() {
		return OEServerConnection.getConnectionID();
	}

	/**
	 * getSeqNum
	 *
	 * @return int
	 */
	protected int getSeqNum() {
		return OEServerConnection.getSequenceNumber();
	}

	/**
	 * handleUpdate
	 *
	 * @param event UpdateReceivedEvent
	 */
	public void handleUpdate(UpdateReceivedEvent event) {
		// Updates are ignored unless the view is linked or the event came from this view's own
		// account search.
		boolean cameFromSearch = cameFromSearch(event.getSource());
		if (!getIsLinked() && !cameFromSearch) {
			return;
		}

		Object obj = event.getUpdate();

		if (obj instanceof OEMessage) {
			OEMessage message = (OEMessage) obj;
			switch (message.getID()) {
				case 61704:
					this.setLevel2Defaults(message);
					break;

				case 61716:
					if (!UserData.getMasterUser().isFeatureEnabled(109)) {
						int link = 1;
						OEFieldLong linkField = (OEFieldLong) message.findField(65377);

						if (linkField != null) {
							link = linkField.getInteger();
						}

						// The account is applied only when getLinked() is non-zero or the event
						// came from this view's search, and never while feature 109 is enabled.
						int linkVal = this.getLinked();
						if (linkVal != 0 || cameFromSearch) {
							this.setAccount(message);
						}
					}

					break;

				case 61719:
					pendingOrderCycled(message, event.getSource());
					break;

				default:
					break;

			}

		}

	}

	/**
	 * @param source event source
	 * @return true if this view owned the search which produced the event
	 */
	protected boolean cameFromSearch(Object source) {
		boolean fromSearch = false;

		if (source instanceof OEAccountSearch) {
			Object owner = ((OEAccountSearch) source).getOwner();
			// Ownership is checked by identity, so a search opened by another view never counts.
			fromSearch = (owner == this);
		}
		return fromSearch;
	}

	/**
	 * setAccount
	 *
	 * @param message OEMessage
	 */
	public void setAccount(OEMessage message) {
		if (message == null) {
			return;
		}

		OEField field;
		// The account comes from field 60 only when exactly one such field is present and it is an
		// OEFieldLong. Otherwise field 24 is looked up by display name under the same one-field
		// rule. A message with two or more of either field, or neither, leaves the account as it
		// was.
		int accountCount = message.findFieldsList(60).size();

		field = message.findField(60);

		if ((field instanceof OEFieldLong) && (accountCount == 1)) {
			int accountNumber = ((OEFieldLong) field).getInteger();

			setAccount(OEServerConnection.getAccountCollection().getAccount(accountNumber));
			return;
		}

		accountCount = message.findFieldsList(24).size();
		field = message.findField(24);
		if ((field instanceof OEFieldString) && (accountCount == 1)) {
			setAccount(OEServerConnection.getAccountCollection().getAccountByDisplayName(((OEFieldString) field).getString()));
			return;
		}
	}

	/**
	 * Make sure the order entry view has the right service defaults.
	 */
	protected abstract void updateService(boolean notifyPlugins);

	/**
	 * handleServiceMessage
	 *
	 * @param event OEServiceChangedEvent
	 */
	public void handleServiceMessage(final OEServiceChangedEvent event) {
		// The service is cast to String. Only "global.defaults.changed" triggers anything, and
		// plugins are notified after updateService has run.
		String service = (String) event.getService();

		if (service.equalsIgnoreCase("global.defaults.changed")) {
			updateService(true);
			// Notify plugin
			notifyPlugins(this,
					new AutoPluginActionEvent(this, 3, service));
		}

	}

	/**
	 * getExpireList
	 *
	 * @param destination OEFieldDestination
	 * @return Vector
	 */
	public static Vector<String> getExpireList(OEFieldDestination destination) {
		// Never returns null. A null destination gives an empty list, and the order of the adds
		// below is the order of the list.
		Vector<String> expireCollection = new Vector<String>();

		if (destination != null) {
			String destString = destination.getDestination();

			// DAY is left out for destinations whose name starts with JPMS-SOR, in any letter
			// case.
			if (!destString.toUpperCase().startsWith("JPMS-SOR")) {
				expireCollection.add("DAY");
			}

			if (destination.allows(128)) {
				expireCollection.add("GTC");
			}

			if (destination.allows(131072)) {
				expireCollection.add("OPG");
			}

			if (destination.allows(256)) {
				expireCollection.add("FOK");
			}

			if (destination.allows(262144)) {
				expireCollection.add("IOC");
			}

			// GTD is added once even when both flags allow it.
			if (destination.allows(512) ||
					destination.allows3(8192)) {
				expireCollection.add("GTD");
			}

			if (destination.allows(16384)) {
				expireCollection.add("DAY+");
			}

			if (destination.allows(2048)) {
				expireCollection.add("GTT");
			}

			if (destination.allows2(33554432)) {
				expireCollection.add("GTX");
			}

			if (destination.allows2(256)) {
				expireCollection.add("NOW");
			}

			if (destination.allows2(524288)) {
				expireCollection.add("EXP");
			}

			// An ArrayIndexOutOfBoundsException from these allows3 checks is printed and
			// swallowed, and entries added before it are kept. The allows3(8192) check for GTD
			// above is not inside this guard.
			try {
				if (destination.allows3(2)) {
					expireCollection.add("P-Exch");
				}

				if (destination.allows3(4)) {
					expireCollection.add("Pre/Reg");
				}

				if (destination.allows3(8)) {
					expireCollection.add("Reg");
				}

				if (destination.allows3(16)) {
					expireCollection.add("AfterHours");
				}

				if (destination.allows3(32)) {
					expireCollection.add("Pre-Open");
				}

				if (destination.allows3(512)) {
					expireCollection.add("FAK");
				}

			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}

		return expireCollection;
	}

	/**
	 * Copy the master view defaults into the local view defaults, overwriting
	 * any existing defaults.
	 *
	 * @param globalDefaults globalDefaults
	 */
	protected void copyGlobalDefaultsToLocal(OrderEntryDefaults globalDefaults) {
		OrderEntryDefaults localDefaults = getDefaults();

		// The three-argument copyProp falls back to "false" for absent keys. Calls passing null
		// keep the local value when the global key is absent.
		copyProp(globalDefaults, localDefaults, "preference.defaults.cycle", "true");
		copyProp(globalDefaults, localDefaults, "oe.view.load.price.market.close", "true");

		// Copy all the other prefs.
		copyProp(globalDefaults, localDefaults, "oe.key.refrence.id.allow.edit", "false");
		copyProp(globalDefaults, localDefaults, "oe.key.refrence.id.allow.edit.cb", "false");
		// Order default sets and custom defaults are copied as whole collections, not key by key.
		localDefaults.putOrderDefaultSets(globalDefaults.getOrderDefaultSets());

		// Copy the custom order defaults to the local view.
		CustomOrderDefaultsUtil.copyCustomDefaults(globalDefaults, localDefaults);

		copyProp(globalDefaults, localDefaults, "oe.key.requirePassword",
				"false");

		copyProp(globalDefaults, localDefaults, "oe.key.requirePriceVerification");
		copyProp(globalDefaults, localDefaults, "oe.key.priceVerificationPercent");
		copyProp(globalDefaults, localDefaults, "oe.key.priceVerificationTick");
		copyProp(globalDefaults, localDefaults, "oe.key.requireSizeVerification");
		copyProp(globalDefaults, localDefaults, "oe.key.requireSizeVerification.options");
		copyProp(globalDefaults, localDefaults, "oe.key.requireSizeVerification.futures");
		copyProp(globalDefaults, localDefaults, "oe.key.sizeVerificationAmount");
		copyProp(globalDefaults, localDefaults, "oe.key.sizeVerificationAmount.options");
		copyProp(globalDefaults, localDefaults, "oe.key.sizeVerificationAmount.futures");
		copyProp(globalDefaults, localDefaults, "oe.key.oddLotOrderVerification");
		copyProp(globalDefaults, localDefaults, "oe.key.requireVerification");
		copyProp(globalDefaults, localDefaults, "oe.key.requireVerification.allOrders", null);
		copyProp(globalDefaults, localDefaults, "oe.key.requireVerification.futureSpreads", null);
		copyProp(globalDefaults, localDefaults, "oe.key.requireVerification.cancels", null);
		copyProp(globalDefaults, localDefaults, "oe.key.requireVerification.onOrderModify", null);
		copyProp(globalDefaults, localDefaults, "oe.key.requireVerificationToEditDiffUsersOrder");
		copyProp(globalDefaults, localDefaults, "oe.key.duplicateOrderVerification");
		copyProp(globalDefaults, localDefaults, "oe.key.requireIncomingPriceVerificationPercent");
		copyProp(globalDefaults, localDefaults, "oe.key.incomingPriceVerificationPercent");
		copyProp(globalDefaults, localDefaults, "oe.key.requireSizeVerification.frontEndHardStop");
		copyProp(globalDefaults, localDefaults, "oe.key.sizeVerificationAmount.frontEndHardStop");

		copyProp(globalDefaults, localDefaults, "tms.allTargets");
		copyProp(globalDefaults, localDefaults, "tms.autoAccept");
		copyProp(globalDefaults, localDefaults, "tms.notifyAssignedTargetChanged");
		copyProp(globalDefaults, localDefaults, "tms.notifyAssignedTargetChanged.alsoBySystem");
		copyProp(globalDefaults, localDefaults, "tms.onlyMyTargets");
		copyProp(globalDefaults, localDefaults, "tms.overrideDefaultAccount");
		copyProp(globalDefaults, localDefaults, "tms.overrideDestWithTarget");
		copyProp(globalDefaults, localDefaults, "tms.overrideExpireWithTarget");
		copyProp(globalDefaults, localDefaults, "tms.overrideOrderNoteWithTarget", null);
		copyProp(globalDefaults, localDefaults, "tms.overridePriceWithTarget");
		copyProp(globalDefaults, localDefaults, "tms.overridePriceMode");
		copyProp(globalDefaults, localDefaults, "tms.overrideQuantity");
		copyProp(globalDefaults, localDefaults, "tms.overrideQuantity.leaves");
		copyProp(globalDefaults, localDefaults, "tms.overrideQuantity.minimum");
		copyProp(globalDefaults, localDefaults, "tms.overrideSideWithTarget");
		copyProp(globalDefaults, localDefaults, "tms.orderSideExactMatchTargetSide");
		copyProp(globalDefaults, localDefaults, "tms.quickEntry");
		copyProp(globalDefaults, localDefaults, "tms.requireVerificationOfTarget");
		copyProp(globalDefaults, localDefaults, "tms.requireVerificationOfCreateTarget");
		copyProp(globalDefaults, localDefaults, "tms.requireVerificationOfModifyTarget");
		copyProp(globalDefaults, localDefaults, "tms.requireVerificationOfRemoveTarget");
		copyProp(globalDefaults, localDefaults, "tms.requireVerificationNotTradingTarget");
		copyProp(globalDefaults, localDefaults, "tms.requireVerificationOtherUserOrder");
		copyProp(globalDefaults, localDefaults, "tms.requireVerificationOfOddLotQtyTarget");
		copyProp(globalDefaults, localDefaults, "tms.autoCreateTargetSelected");
		copyProp(globalDefaults, localDefaults, "tms.autoCreateTargetSelectedMode");
		copyProp(globalDefaults, localDefaults, "tms.loadTargetWithOrderPrice");

		// Default edit behaviour for change orders.
		copyProp(globalDefaults, localDefaults, "preference.defaults.changeOrder.editSize");
		copyProp(globalDefaults, localDefaults, "preference.defaults.changeOrder.editLeaves");
		copyProp(globalDefaults, localDefaults, "preference.defaults.changeOrder.editSizeLeaves");

		// Showing the adjusted target size in change order.
		copyProp(globalDefaults, localDefaults, "tms.showAdjTargetSizeInChangeOrder");

		// Updating the target quantity, price or refID from the order ticket.
		copyProp(globalDefaults, localDefaults, "tms.updateTargetQTYPriceOrRefID");
	}

	/**
	 * copyProp
	 *
	 * @param globalDefaults OrderEntryDefaults
	 * @param localDefaults  OrderEntryDefaults
	 * @param propName       String
	 */
	private void copyProp(OrderEntryDefaults globalDefaults,
						OrderEntryDefaults localDefaults,
						String propName) {
		// A key missing from the global defaults is written locally as the string "false", so
		// every key passed here ends up set in the local defaults.
		String propString = globalDefaults.getProperty(null, propName, "false");

		localDefaults.setProperty(null, propName, propString);
	}

	/**
	 * copyProp
	 *
	 * @param globalDefaults OrderEntryDefaults
	 * @param localDefaults  OrderEntryDefaults
	 * @param propName       String
	 * @param defaultValue   String
	 */
	protected void copyProp(OrderEntryDefaults globalDefaults,
						  OrderEntryDefaults localDefaults,
						  String propName,
						  String defaultValue) {
		String propString = globalDefaults.getProperty(null, propName, defaultValue);

		// A null result, from an absent key with a null default, leaves any existing local value
		// in place instead of clearing it.
		if (propString != null) {
			localDefaults.setProperty(null, propName, propString);
		}
	}

	/**
	 * @param target {@link NTarget} a target
	 * @return String representation of target
	 */
	protected String getDisplayString(NTarget target) {
		// Returns placeholder text for null so the result can go straight into a log line.
		if (target == null) {
			return "(null target)";
		}

		return target.getPreferredSymbol() +
				" side:" + target.getSideString() +
				" leaves:" + target.getLeavesQuantity() +
				" acct:" + target.getAccount() + " id: " + target.getTargetID();
	}

	/**
	 * Stores the selected target, updates the view with it and sets the refID.
	 */
	public final void handleTargetSelected(NTarget target,
										 boolean processOverridePrefs) {
		String info = "(none)";

		if (target != null) {
			info = getDisplayString(target);
		}

		StringOut.println("=== Ticket OEView handleTargetSelected: " + info);

		// selectedTarget is replaced before the view update, so updateSelectedTarget and anything
		// it calls already see the new target.
		NTarget lastTarget = selectedTarget;
		selectedTarget = target;

		// A selection counts as changed when exactly one of the old and new targets is null, or
		// both exist with different target IDs. Two nulls count as unchanged.
		boolean isSelectionChanged = false;

		// Two valid ways of detecting a different selection (handles null pointers)
		if ((lastTarget == null && target != null) ||
				(lastTarget != null && target == null)) {
			isSelectionChanged = true;
		} else if ((lastTarget != null && target != null)) {
			isSelectionChanged =
					(!lastTarget.getTargetID().equals(target.getTargetID()));
		}

		// Update the view elements affected by the target selection.
		updateSelectedTarget(target, processOverridePrefs, isSelectionChanged);

		// Update the default refID.
		OEToolBar oeToolBar = getToolBar();

		// The refID is left untouched in change-order mode or when there is no toolbar.
		if ((oeToolBar != null) && (!oeToolBar.isChangeOrderMode())) {
			String userRefID = null;

			boolean refIDEditable = OERefIDsData.isEditableCB();

			// If a target is selected, use its userRefID.
			if (target != null) {
				userRefID = target.getUserRefID();
			}

			// If the user refID is defined then show it, otherwise get the default.
			if (Util.isNotEmpty(userRefID)) {
				oeToolBar.setRefIDEnabled(true);
				oeToolBar.setRefID(userRefID);
				oeToolBar.setRefIDEditable(refIDEditable);
			} else {
				// If Click Trading order, refID may have been set on order message.
				//  Leave it, don't change it.
				boolean hasClickTradingRefID =
						(isLaunchedByClickTrading() && (clickTradingMessage != null)) &&
								(clickTradingMessage.containsOEField(64789));

				// A Click Trading ticket whose message carries field 64789 keeps the refID it
				// already has. Otherwise the default from OESettingsData for the current order
				// symbol replaces whatever is shown.
				if (!hasClickTradingRefID) {

					// If we don't have a refID on the target, supply a default refID.
					String defaultRefIDString = OESettingsData.getRefID(getOrderSymbolData());

					oeToolBar.setRefIDEnabled(true);
					oeToolBar.setRefID(defaultRefIDString);
					oeToolBar.setRefIDEditable(refIDEditable);
				}
			}
		}

	}

	/**
	 * @return the selected target, validated through the plugins
	 */
	public NTarget getSelectedTarget() {
		return getSelectedTarget(true);
	}

    /**
     * Always returns the stored target, never the plugin panel's selection. The panel is consulted
     * only to log a mismatch with a stack trace: the targets differ when exactly one is null, or
     * when both exist with different target IDs. When the stored target exists but the panel has
     * none, the mismatch is logged only if alwaysValidateTargetPluginSelectedTarget is true.
     */
    public NTarget getSelectedTarget(boolean alwaysValidateTargetPluginSelectedTarget)
    {
        NTarget theSelectedTarget = selectedTarget;

        if (masterView != null) {
            TargetPluginPanel tpPanel = masterView.getTargetPluginPanel();
            if (tpPanel != null) {

                NTarget targetPluginSelectedTarget = tpPanel.getSelectedTarget();

                // && binds tighter than ||, so these are three separate alternatives.
                if ( (theSelectedTarget == null) && (targetPluginSelectedTarget != null) ||
                     (theSelectedTarget != null) && (targetPluginSelectedTarget == null) ||
                     (theSelectedTarget != null) && (targetPluginSelectedTarget != null) && Util.notEqual(theSelectedTarget.getTargetID(), targetPluginSelectedTarget.getTargetID()) ) {


                    if (alwaysValidateTargetPluginSelectedTarget || (targetPluginSelectedTarget != null)) {

                        String selectedTargetDispStr = getDisplayString(theSelectedTarget);
                        String tpTargetDispStr = getDisplayString(targetPluginSelectedTarget);

                        StringOut.println(
                                "=== Selected target differs from target plugin target: \n     " +
                                "selected target:       " + selectedTargetDispStr + "\n     " +
                                "target plugin target:  " + tpTargetDispStr);

                        String ticketTypeDescr = "";
                        // The first matching type wins. A view of none of these types gets an
                        // empty description, apart from the montage suffix.
                        if (this instanceof FuturesTicket) ticketTypeDescr = "FuturesTicket";
                        else if (this instanceof OptionsTicket) ticketTypeDescr = "OptionsTicket";
                        else if (this instanceof OrderEntryView) ticketTypeDescr = "StockTicket";
                        if (this.isOEMontage()) ticketTypeDescr += " (OEMontage)";

                        StringOut.stackTrace(ticketTypeDescr);
                    }

                } // difference between targets
            }
        }


        return theSelectedTarget;
    }

    /**
     * Falls back to getSelectedTarget() only when there is no master view or no plugin panel. With
     * a panel present, its selection wins even when it is null.
     */
    public NTarget getTargetPluginSelectedTarget()
    {
        NTarget targetPluginSelectedTarget = getSelectedTarget();
        if (masterView != null) {
            TargetPluginPanel tpPanel = masterView.getTargetPluginPanel();
            if (tpPanel != null) {
                targetPluginSelectedTarget = tpPanel.getSelectedTarget();
            }
        }

        return targetPluginSelectedTarget;
    }

    /**
     * Returns null for change tickets and whenever no plugin panel is reachable.
     */
    public TargetDetailPanel getTargetDetailPanel()
    {
        if (!isChangeTicket()) {
            if (masterView != null) {
                TargetPluginPanel tpPanel = masterView.getTargetPluginPanel();
                if (tpPanel != null) {
                    return tpPanel.getTargetDetailPanel();
                }
            }
        }

        return null;
    }

    // returns the selected target to use for updateSize button actions
    public NTarget getTargetForUpdateSizeAction()
    {
        // Change tickets take their target from the enclosing change dialog, not from the plugin
        // panel.
        if (isChangeTicket()) {
            return getTargetForChangeTicketAction();
        }
        else {

            NTarget targetPluginSelectedTarget = getSelectedTarget();
            if (masterView != null) {
                TargetPluginPanel tpPanel = masterView.getTargetPluginPanel();
                if (tpPanel != null) {
                    // The panel result replaces the fallback even when it is null.
                    targetPluginSelectedTarget = tpPanel.getSelectedTargetOrHiddenIfOnlyOne();
                }
            }

            return targetPluginSelectedTarget;
        }
    }

    /**
     * Walks the Swing parent chain; the first enclosing stock or futures change dialog supplies
     * the target. Returns null when the ticket is in neither.
     */
    public NTarget getTargetForChangeTicketAction()
    {
        NTarget changeTicketTarget = null;
        Container parentComponent = this.getParent();
        while (parentComponent != null) {

            if (parentComponent instanceof StockChangeTicketDialog) {
                changeTicketTarget = ((StockChangeTicketDialog) parentComponent).getTargetForChangeTicketAction();
                break;
            }
            else if (parentComponent instanceof FuturesChangeOrderDialog) {
                changeTicketTarget = ((FuturesChangeOrderDialog) parentComponent).getTargetForChangeTicketAction();
                break;
            }

            parentComponent = parentComponent.getParent();
        }

        return changeTicketTarget;
    }
    // returns the currently selected targeted - The selected target that matches with the order symbol.
    protected NTarget getCurrentSelectedTarget()
    {
        NTarget currentSelectedTarget = getSelectedTarget();
        if ((currentSelectedTarget != null) && !doesTargetSymbolDataMatch(currentSelectedTarget, getOrderSymbolData())) {
            currentSelectedTarget = null;
        }
        return currentSelectedTarget;
    }

    // returns the currently selected targeted - The selected target that matches with the order symbol.
    protected NTarget getCurrentSelectedTarget(boolean alwaysValidateTargetPluginSelectedTarget)
    {
        NTarget currentSelectedTarget = getSelectedTarget(alwaysValidateTargetPluginSelectedTarget);
        if ((currentSelectedTarget != null) && !doesTargetSymbolDataMatch(currentSelectedTarget, getOrderSymbolData())) {
            currentSelectedTarget = null;
        }
        return currentSelectedTarget;
    }

    public abstract void updateSelectedTarget(NTarget target, boolean refreshQuantityField, boolean disablePopupDialogs);

    protected abstract void updateSideButtonsWithTarget(NTarget target);

    protected boolean validateTargetSymbol()
    {
        return validateTargetSymbol(null);
    }

    /**
     * Returns false only when both symbols are fully loaded, both keys are non-null and differ,
     * and neither cross-symbology match succeeds. It passes when there is no plugin target, the
     * target carries temporary symbol data, either symbol is null or not yet complete, or either
     * key is null. With a list the error is appended; with null it is shown in a modal dialog
     * instead.
     */
    protected boolean validateTargetSymbol(List<String> errorMsgList)
    {
        boolean isValid = true;

        NTarget targetPluginTarget = getTargetPluginSelectedTarget();
        if ((targetPluginTarget != null) && !targetPluginTarget.isTmpSymbolData()) {

            SymbolData targetSymbol = targetPluginTarget.getSymbolData();
            SymbolData orderTicketSymbol = getOrderSymbolData();

            if ((targetSymbol != null) && (orderTicketSymbol != null)) {
                if (targetSymbol.isRequestComplete() && orderTicketSymbol.isRequestComplete()) {
                    StringOut.println("Verify Target and Order symbol keys match");
                    String targetSymbolKey = SymbolDataUtil.getSymbolHashKey(targetSymbol);
                    String orderTicketSymbolKey = SymbolDataUtil.getSymbolHashKey(orderTicketSymbol);

                    if ((targetSymbolKey != null) && (orderTicketSymbolKey != null) && !Util.isEqual(targetSymbolKey,
                                                                                                     orderTicketSymbolKey)) {

                        StringOut.println("Order and Target symbol keys don't match. Trying different symbologies...");

                        // Log the target for debugging
                        OEMessage targetOEMessage = targetPluginTarget.getOEMessage();
                        if (targetOEMessage != null) {
                            StringOut.println("Target OEMessage");
                            StringOut.println(targetOEMessage.toString(2));
                        }

                        // If the keys differ, try matching on exchange and any one symbology, in either direction.
                        boolean partialSymbolsMatch = SymbolDataUtil.isMatchForExchangeAndAnySymbology(orderTicketSymbol, targetSymbolKey);
                        boolean symbolsOK = partialSymbolsMatch || SymbolDataUtil.isMatchForExchangeAndAnySymbology(targetSymbol, orderTicketSymbolKey);
                        if (!symbolsOK) {
                            isValid = false;

                            String descr = "The target symbol associated with this order does not match the order symbol.\n\n" +
                                           "        Target symbol:  " + targetSymbol.getDisplaySymbolString() + "  ( matching on:  " + targetSymbolKey + " )\n" +
                                           "        Order symbol:   " + orderTicketSymbol.getDisplaySymbolString() + "  ( matching on:  " + orderTicketSymbolKey + " )\n\n" +
                                           "The order or target information may not have been fully loaded.\nPlease review the order and try again.";

                            // Blank lines are collapsed for the log and the list, while the dialog
                            // keeps the original spacing.
                            String detailText = descr.replace("\n\n", "\n");
                            StringOut.println(detailText);

                            if (errorMsgList != null) {
                                errorMsgList.add(detailText);
                            }
                            else {
                                // The active window may be null, in which case JOptionPane uses
                                // its default frame.
                                Window activeWindow = FocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
                                JOptionPane.showMessageDialog(activeWindow, descr, "Error",
                                                              JOptionPane.ERROR_MESSAGE);
                            }

                        }
                    }
                }
            }
        }

        return isValid;
    }

    /**
     * isValid is tri-state. It is false only when the account numbers differ or the QA flag is
     * set, and true when they match. It stays null when there is no plugin target, no ticket
     * account or no target account, or when an exception is caught. Null is turned into true
     * below, so only a confirmed mismatch rejects the order.
     */
    protected boolean validateTicketAndTargetAccount(OEMessageAccount orderTicketOEMessageAccount, List<String> errorMsgList)
    {
        Boolean isValid = null;

        try {
            NTarget targetPluginTarget = getTargetPluginSelectedTarget();

            if ((targetPluginTarget != null) && (orderTicketOEMessageAccount != null)) {
                OEMessageAccount targetOEMessageAccount = targetPluginTarget.getOEMessageAccount();
                if (targetOEMessageAccount == null) {
                    StringOut.println("Unable to determine Target Account information");
                    // missing target account information doesn't fail the validation
                }
                // compare the Target account information and the Order Ticket account information
                else {
                    int targetAccountNumber = targetOEMessageAccount.getAccountNumber();
                    String targetAccountName = targetOEMessageAccount.getDisplayName();

                    int ticketAccountNumber = orderTicketOEMessageAccount.getAccountNumber();
                    String orderAccountName = orderTicketOEMessageAccount.getDisplayName();

                    // Accounts are compared by number only; display names appear just in the
                    // message. The QA flag forces this branch even for equal numbers.
                    if ((targetAccountNumber != ticketAccountNumber) || qaTestForceAccountsDifferError) {
                        isValid = false;
                        String descr =
                                "Account Mismatch Error\n\n" +
                                "The Target associated with this order has a different Account than \n" +
                                "the Order Ticket Account.\n\n" +
                                "        Target account:  " + targetAccountName + " (" + targetAccountNumber + ")\n" +
                                "        Order account:   " + orderAccountName + " (" + ticketAccountNumber + ")\n\n" +
                                "The Order Ticket or Target information may not have correctly loaded. \n" +
                                "Please review the order and try again.\n\n" +
                                "Note: If the problem persists you can try manually changing the \n" +
                                "order ticket to a different Symbol then staging your order again.";

                        String detailText = descr.replace("\n\n", "\n");
                        StringOut.println(detailText);

                        if (errorMsgList != null) {
                            errorMsgList.add(detailText);
                        }
                        else {
                            Window activeWindow = FocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
                            JOptionPane.showMessageDialog(activeWindow, descr, "Account Mismatch Error", JOptionPane.ERROR_MESSAGE);
                        }

                    } // Target Account doesn't match Order Ticket Account
                    else {
                        isValid = true;
                    }

                } // Target OEMessageAccount exists
            }

        }
        catch (Exception exc) {
            StringOut.printException(exc);
        }

        // we don't return false if there is a problem with the Account information but rather confirm it in the
        // log to be semi-lax about the validation.
        if ((isValid == null)) {
            StringOut.println("Warning - Unable to verify Target Account vs Order Account");
            isValid = true;
        }

        return isValid;
    }

    /**
     * The symbol criterion is fixed at true here, so the result rests on the user-name and account
     * checks, the same as shouldProcessCycledTarget. Change tickets and a null target always give
     * false.
     */
    protected boolean shouldDoCycledTargetOverrides(NTarget cycledTarget, boolean isChangeTicket)
    {
        boolean doTargetOverrides = false;

        if ((cycledTarget != null) && !isChangeTicket) {

            boolean symbolDataMatches = true;
            boolean targetUserNameMatches = doesTargetMatchUserNameCriteria(cycledTarget);
            boolean accountMatches = false;

            if (symbolDataMatches) {
                // When tms.overrideDefaultAccount is on, the target account is not compared at
                // all.
                boolean overrideDefaultAcct = getDefaults().getBooleanProperty(null, "tms.overrideDefaultAccount", false);
                if (overrideDefaultAcct) {
                    accountMatches = true; // if override account is checked ignore account criteria
                } else {
                    String targetAccount = cycledTarget.getAccount();
                    accountMatches = doesTargetAccountMatchCurrent(targetAccount);
                }
            }

            doTargetOverrides = symbolDataMatches && targetUserNameMatches && accountMatches;
        }


        return doTargetOverrides;
    }

    protected boolean shouldUpdateSideButtonsWithTarget(NTarget cycledTarget, boolean isChangeTicket)
    {
        return shouldProcessCycledTarget(cycledTarget, isChangeTicket);
    }

    /**
     * Treated as normal, not exact, matching when no defaults are available.
     */
    protected boolean isTargetSideMatchExact()
    {
        if (getDefaults() != null) {
            return getDefaults().getBooleanProperty(null, "tms.orderSideExactMatchTargetSide", false);
        }

        return false;
    }

    protected boolean isTargetSideMatchNormal()
    {
        return !isTargetSideMatchExact();
    }

    // This doesn't include a symbol check in its criteria, only the user name and account criteria.
    protected boolean shouldProcessCycledTarget(NTarget cycledTarget, boolean isChangeTicket)
    {
        boolean doCycledTarget = false;

        if ((cycledTarget != null) && !isChangeTicket) {

            boolean cycledTargetUserNameMatches = doesTargetMatchUserNameCriteria(cycledTarget);
            boolean cycledTargetAccountMatches = false;
            boolean overrideDefaultAcct = getDefaults().getBooleanProperty(null, "tms.overrideDefaultAccount", false);
            if (overrideDefaultAcct) {
                cycledTargetAccountMatches = true; // if override account is checked ignore account criteria
            } else {
                String targetAccount = cycledTarget.getAccount();
                cycledTargetAccountMatches = doesTargetAccountMatchCurrent(targetAccount);
            }

            doCycledTarget = cycledTargetUserNameMatches && cycledTargetAccountMatches;

        }

        return doCycledTarget;
    }

    /**
     * A null target matches. With tms.onlyMyTargets off every target matches; it defaults to on.
     * When on, a match needs a connected server and non-empty user names on both sides, equal
     * ignoring case. If the server is disconnected, nothing matches.
     */
    protected boolean doesTargetMatchUserNameCriteria(NTarget target)
    {
        if (target == null) {
            return true;
        }

        boolean userNameCriteriaDefault = true;
        boolean onlyMytargets = getDefaults().getBooleanProperty(null, "tms.onlyMyTargets", userNameCriteriaDefault);
        if (!onlyMytargets) {
            return true;
        }

        boolean selectTarget = false;

        String targetUserName = target.getUserName();
        String logonUserName = null;

        if (OEServerConnection.isConnected()) {
            logonUserName = OEServerConnection.getOEUserID();
        }

        if (Util.isNotEmpty(logonUserName) && Util.isNotEmpty(targetUserName)) {
            selectTarget = targetUserName.equalsIgnoreCase(logonUserName);
        }

        return selectTarget;
    }

    /**
     * A null target counts as matching. If either side has no symbol data the result is false, so
     * a target lacking symbol data never matches. Both TSymInfo values are needed for
     * equalsIgnoreCenter; otherwise the display strings are compared.
     */
    protected boolean doesTargetSymbolDataMatch(NTarget target, SymbolData symbolData)
    {
        if (target == null) {
            return true;
        }

        boolean matchingTarget = false;

        SymbolData targetSymbolData = target.getSymbolData();
        if ((targetSymbolData != null) && (symbolData != null)) {

            // The TSymInfo can be null so check first.
            if ((targetSymbolData.getTSymInfo() != null) && (symbolData.getTSymInfo() != null)) {
                if (targetSymbolData.equalsIgnoreCenter(symbolData)) {
                    matchingTarget = true;
                }
            }
            else {
                // Without TSymInfo we fall back to comparing the displayed symbol names
                String targetSymbolName = targetSymbolData.getDisplaySymbolString();
                String symbolDataName = symbolData.getDisplaySymbolString();
                if (Util.equals(targetSymbolName, symbolDataName)) {
                    matchingTarget = true;
                }
            }
        }
        return matchingTarget;
    }

    /**
     * An exception while reading account info is printed and treated as having no current account.
     * The result then depends on how Util.equals compares against null.
     */
    protected boolean doesTargetAccountMatchCurrent(String targetAccount)
    {
        String currentAccount = null;

        try {
            if (getAccountInfo() != null) {
                currentAccount = getAccountInfo().getAccountName();
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return Util.equals(targetAccount, currentAccount);
    }

    /**
     * A null filter clears any previous filter. That happens for change tickets, a missing target
     * or message, or an absent or empty destination field.
     */
    protected void doTargetDestinationListFilter(NTarget target, boolean isChangeOrderTicket, NeoDestinationComboBox destCombo)
    {
        if (isChangeOrderTicket || (target == null) || (target.getOEMessage() == null)) {
            destCombo.setDestinationFilter(null);
            return;
        }

        NeoDestinationComboBox.DestinationFilter destFilter = null;

        // get the destinations (exchanges) fields that were used to trade the target and apply them to the order

        OEField routingDestination = target.getOEMessage().findField(1790);
        // Field 45 is consulted only when 1790 is absent and the master user has feature 132.
        if ((routingDestination == null) && UserData.getMasterUser().isFeatureEnabled(132)) {
            routingDestination = target.getOEMessage().findField(45);
        }
        if (routingDestination != null) {
            String destinationList = routingDestination.getDataAsString();
            if (Util.isNotEmpty(destinationList)) {
                // Used to split the destinations into an array.
                Pattern csvDelimPtrn = Pattern.compile(",");
                // Break up the destinations.
                String[] destinations = csvDelimPtrn.split(destinationList);

                destFilter = new NeoDestinationComboBox.DestinationFilter();
                for (String dest : destinations) {
                    destFilter.addDestination(dest);
                }
            }
        }

        destCombo.setDestinationFilter(destFilter);
    }

    /**
     * Does nothing for change tickets or targets without a message. The destination in field 36969
     * is used only when it is non-empty, available in the combo for the order symbol, and
     * resolvable to an AlgoDestination. Otherwise the combo falls back to its default selection.
     */
    protected void doTargetDestinationOverride(NTarget target, boolean isChangeOrderTicket, NeoDestinationComboBox destCombo, AlgoStrategyComboBox algoCombo)
    {
        if (isChangeOrderTicket || (target == null) || (target.getOEMessage() == null)) {
            return;
        }

        boolean selectDefault = true;
        SymbolData orderSymbolData = getOrderSymbolData();

        OEField algoDest = target.getOEMessage().findField(36969);
        if (algoDest != null) {
            String algoDestStr = algoDest.getDisplayString();
            if (Util.isNotEmpty(algoDestStr) && destinationAvailable(algoDestStr, destCombo, orderSymbolData)) {

                // the algo destination string could be a standard destination or a custom destination. If it is a
                // custom destination we select the custom destination name in the destination combo.
                AlgoDestination targetAlgoDestination = AlgoStrategyUtil.getAlgoDestination(algoDestStr, orderSymbolData, true);
                if (targetAlgoDestination != null) {

                    if (targetAlgoDestination.isCustomDestination()) {
                        destCombo.setSelectedItem(targetAlgoDestination.getCustomDestinationName());
                    }
                    else {
                        destCombo.setSelectedItem(targetAlgoDestination.getDestinationField());
                    }

                    // The strategy and parameter overrides run after the destination selection change has been processed.
                    final AlgoDestination finalizedTargetAlgoDestination = targetAlgoDestination;

                    // Runs on a later event-dispatch pass. The target and symbol data are those
                    // captured now, not re-read when it runs.
                    SwingUtilities.invokeLater(() -> {

                        doTargetStrategyAndParametersOverride(target, orderSymbolData, finalizedTargetAlgoDestination, algoCombo);

                    });

                    selectDefault = false;
                }
            }
        }

        if (selectDefault) {
            destCombo.selectDefault(orderSymbolData, getDefaults());
        }

    }

    /**
     * Runs only when field 1640 is present, even on the custom-destination path, where the
     * strategy name comes from the custom destination rather than from that field. Custom path: it
     * needs both a name and a strategy, skips the none strategy and loads algo fields from the
     * custom destination settings. Standard path: the strategy comes from field 1640 and the piped
     * parameter string from field 1641.
     */
    private void doTargetStrategyAndParametersOverride(NTarget target, SymbolData symbolData, AlgoDestination targetAlgoDestination, AlgoStrategyComboBox algoCombo)
    {
        OEField algoStrategyDest = target.getOEMessage().findField(1640);
        if (algoStrategyDest != null) {

            if (targetAlgoDestination.isCustomDestination()) {
                String customDestinationName = targetAlgoDestination.getCustomDestinationName();
                String customDestStrategyName = targetAlgoDestination.getCustomDestination().getStrategy();

                if (!Strings.isNullOrEmpty(customDestinationName) && !Strings.isNullOrEmpty(customDestStrategyName)) {
                    algoCombo.setSelectedStrategy(customDestStrategyName);

                    // we now retrieve the AlgoStrategy associated with this Custom Dest. We then retrieve the custom
                    // dests configuration SettingsData and load the algo fields from it.
                    AlgoStrategy algoStrategy = AlgoStrategyUtil.getAlgoStrategy(customDestinationName, symbolData, customDestStrategyName);

                    if ((algoStrategy != null) && !algoStrategy.isNoneStrategy()) {
                        AlgoDestination customDestAlgoDest = algoStrategy.getAlgoDestination();
                        SettingsData customAlgoDestSettings = CustomDestinationUtils.getCustomDestSettingsData(customDestAlgoDest.getCustomDestinationName(), false);

                        if (customAlgoDestSettings != null) {
                            loadAlgoFieldsFromSettingsData(customAlgoDestSettings);
                        }
                    }

                }

            }
            else {
                // Standard strategy and algo params load
                String algoStrategyName = algoStrategyDest.getDisplayString();
                if (!Strings.isNullOrEmpty(algoStrategyName)) {
                    algoCombo.setSelectedStrategy(algoStrategyName);

                    OEField algoParamsField = target.getOEMessage().findField(1641);
                    if (algoParamsField != null) {
                        String algoParamString = algoParamsField.getDisplayString();
                        if (!Strings.isNullOrEmpty(algoParamString)) {
                            loadAlgoFieldsFromPipedString(algoParamString);
                        }
                    }
                }
            }
        }
    }

    /**
     * Hook with no base behaviour; subclasses react to currency changes.
     */
    public void tradingCurrencyChanged(Currency currency)
    {
        // derived classes are to override if necessary
    }

    /**
     * Prompts only when the "Target Management" plugin is active and
     * tms.requireVerificationNotTradingTarget is on, which it is by default. Only the No button
     * blocks the order. Any other result leaves it verified, yet the log records every non-Yes
     * answer as No.
     */
    protected boolean isVerifiedAgainstTarget(OEMessage oeMessage)
    {
        boolean isVerified = true;

        if ((getMasterView() != null) && getMasterView().isPluginActive("Target Management") )
        {
            boolean requireVerificationForTargetUsage = getDefaults().getBooleanProperty(null, "tms.requireVerificationNotTradingTarget", true);
            if (requireVerificationForTargetUsage) {

                boolean hasTarget = false;

                // The target can come from the target plugin selection or from target tags on the order message.
                if (getTargetPluginSelectedTarget() != null) {
                    hasTarget = true;
                }
                else {

                    // We check various tags as an orders target can come in various message formats
                    OEField oeFieldTargetId    = oeMessage.findField(36903);
                    OEField oeFieldTargetIdStr = oeMessage.findField(270);
                    OEField oeFieldTargetIdStr2 = oeMessage.findField(195);

                    // we didn't find Target info at the order top level, check for it inside a nested message ...
                    if ((oeFieldTargetId == null) && (oeFieldTargetIdStr == null) && (oeFieldTargetIdStr2 == null)) {
                        List<OEFieldMessage> nestedMessageFieldList = oeMessage.getNestedMessageList(673);
                        if ((nestedMessageFieldList != null) && !nestedMessageFieldList.isEmpty()) {
                            // Only the first nested message in group 673 is inspected.
                            OEFieldMessage oeFieldMessage = nestedMessageFieldList.get(0); // check the first leg
                            OEMessage nestedOEMessage = oeFieldMessage.getMessage();
                            oeFieldTargetId    = nestedOEMessage.findField(36903);
                            oeFieldTargetIdStr = nestedOEMessage.findField(270);
                            oeFieldTargetIdStr2 = nestedOEMessage.findField(195);
                        }
                    }

                    if ((oeFieldTargetId != null) || (oeFieldTargetIdStr != null) || (oeFieldTargetIdStr2 != null)) {
                        hasTarget = true;
                    }
                }

                if (!hasTarget) {

                    String verificationText = "Order is not associated with a target. Continue?";
                    int result = JOptionPane.showConfirmDialog(this, verificationText, "Verification Required", JOptionPane.YES_NO_OPTION);
                    if (result == JOptionPane.NO_OPTION) {
                        isVerified = false;
                    }

                    StringOut.println(USER_VERIFICATION_PROMPT + verificationText);
                    StringOut.println(USER_VERIFICATION_RESPONSE + (result == JOptionPane.YES_OPTION ? YES_STR : NO_STR));
                }
            }
        }

        return isVerified;
    }

    protected void updateHideClrBroker(OrderEntryDefaults oeDefaults)
    {
    }

    protected void updateRefID(OrderEntryDefaults oeDefaults)
    {
        updateRefID(oeDefaults, getOrderSymbolData(), true);
    }

    /**
     * Overridable. The base version ignores oeDefaults and asks OESettingsData using the symbol
     * and the cycle flag.
     */
    protected String getDefaultRefID(OrderEntryDefaults oeDefaults, SymbolData symbolData, boolean cycleDefaults)
    {
        return OESettingsData.getRefID(symbolData, cycleDefaults);
    }

    protected void updateRefID(OrderEntryDefaults oeDefaults, SymbolData symbolData, boolean cycleDefaults)
    {
        updateRefID(oeDefaults, symbolData, cycleDefaults, null);
    }

    /**
     * A non-empty refID argument overrides the default. Both toolbar flags are true only for the
     * property value "true", ignoring case, so a missing property means hidden and not editable.
     * An empty ID leaves the toolbar's current value untouched.
     */
    protected void updateRefID(OrderEntryDefaults oeDefaults, SymbolData symbolData, boolean cycleDefaults, String refID)
    {
        String defaultRefIDStr = getDefaultRefID(oeDefaults, symbolData, cycleDefaults);
        if ((refID != null) && !refID.isEmpty()) {
            defaultRefIDStr = refID;
        }
        String diplayRefIDStr = oeDefaults.getProperty(null, "oe.key.refrence.id.display");
        boolean displayRefID = false;
        if (Boolean.TRUE.toString().equalsIgnoreCase(diplayRefIDStr)) {
            displayRefID = true;
        }
        String refIDEditableStr = oeDefaults.getProperty(null, "oe.key.refrence.id.allow.edit.cb");
        boolean refIDEditable = false;
        if (Boolean.TRUE.toString().equalsIgnoreCase(refIDEditableStr)) {
            refIDEditable = true;
        }
        OEToolBar oeToolBar = getToolBar();
        if (oeToolBar != null) {
            boolean currentDisplayRefID = oeToolBar.isVisibleRefID();
            oeToolBar.setVisibleRefID(displayRefID);
            if ((defaultRefIDStr != null) && !defaultRefIDStr.isEmpty()) {
                oeToolBar.setRefID(defaultRefIDStr);
            }
            oeToolBar.setRefIDEditable(refIDEditable);
            // The frame is repacked only when visibility of the ref ID actually changed, the view
            // is visible, and the parent is not an OEMMParentFrame or an OCFrame.
            if (currentDisplayRefID != displayRefID) {
                ILFrame parent = getParentILFrame();
                if (parent != null) {
                    if (isVisible() && !(parent instanceof OEMMParentFrame) && !(parent instanceof OCFrame)) {
                        parent.pack();
                    }
                }
            }
        }
    }

    /**
     * One-shot read: the stored value is cleared, so a second call returns null until it is set
     * again.
     */
    protected String getDeferredDefaultsRefId()
    {
        String refId = deferredDefaultsPositionRefId;
        deferredDefaultsPositionRefId = null;
        return refId;
    }

	protected void updateCMTA(OrderEntryDefaults defaults) {
		String hideCMTAString = defaults.getProperty(null,
				"oe.view.hideCMTA");
		boolean hideCMTA = false;
		// Only the text "true", ignoring case, hides CMTA. A missing or any other value shows it.
		if (Boolean.TRUE.toString().equalsIgnoreCase(hideCMTAString)) {
			hideCMTA = true;
		}

		OEToolBar oeToolBar = getToolBar();
		if (oeToolBar != null) {
			// only do this if its currently different
			boolean currentHideCMTA = !oeToolBar.isVisibleCMTA();
			// The old state is read before it is overwritten, so the frame is packed only when
			// CMTA visibility really changes.
			oeToolBar.setVisibleCMTA(!hideCMTA);

			if (currentHideCMTA != hideCMTA) {
				ILFrame parent = getParentILFrame();
				// is the ticket visible?
				if (parent != null && isVisible()) {
					// don't pack the multimarket under this form
					if (!(parent instanceof OEMMParentFrame)) {
						// don't pack the OC frame
						if (!(parent instanceof OCFrame)) {
							// Packing resizes the frame. The multimarket and OC frames are skipped
							// so their layout is kept.
							parent.pack();
						}
					}
				}
			}
		}

	}

	/**
	 * Recreates the ticket when the view preferences call for a different
	 * stock view and hands the new view to the enclosing view container.
	 * 
	 * @param localDefaults the preferences to check and to apply to the new view
	 */
	public void changeStockViewIfNecessary(OrderEntryDefaults localDefaults) {
		if (!SwingUtilities.isEventDispatchThread()) {
			throw new IllegalStateException("Must be called from the Event Dispatch Thread");
		}

		// Only the plain stock tickets can morph. Options, futures and FX tickets are left
		// unchanged.
		boolean isNormalStockTicket = this instanceof OrderEntryView
				|| this instanceof OEViewBasic || this instanceof OEViewMini;
		if (!isNormalStockTicket) {
			return;
		}
		if (disposingViewStyleChanged) {
			log.debug("ignore change view check - view is being disposed #" + myInstance);
			return;
		}

		boolean changeView = false;

		String viewName = localDefaults.getProperty(null, "oe.view.viewType");
		if (viewName == null) {
			// set use standard view as default
			viewName = OEViewMorph.STANDARD.toString();
		}
		
		// An invalid stored view type is replaced by STANDARD and written back to the defaults, so
		// the next check sees the corrected value.
		if (!isValidStockViewType(viewName, localDefaults)) {
			viewName = OEViewMorph.STANDARD.toString();
			localDefaults.setProperty(null, "oe.view.viewType", viewName);
		}
		

		String currentViewType = null;
		OEViewMorph currentViewMorph = getCurrentOEViewMorph();
		if (currentViewMorph != null) {
			currentViewType = currentViewMorph.toString();
		}

		// strict comparison depends on values being uppercase
		// always normalize to uppercase
		if (viewName != null) {
			// Util.notEqual is a strict comparison, so both names are uppercased to stop a
			// case-only difference from rebuilding the ticket.
			viewName = viewName.toUpperCase();
		}

		if (currentViewType != null) {
			currentViewType = currentViewType.toUpperCase();
		}

		// remove one-shot-click-trade property
		boolean clickTradingTriggered = localDefaults.getBooleanProperty(null, "click.trading", false);
		// The click-trading flag is a one-shot value. It is read first and then removed on every
		// path, so it triggers at most once per preferences update.
		localDefaults.remove(null, "click.trading");

		boolean splitButtons = localDefaults.getBooleanProperty(null, "oe.view.splitbutton", false);

		log.debug("view old " + currentViewType + " #" + myInstance);
		log.debug("view new " + viewName);
		if (Util.notEqual(currentViewType, viewName)) {
			changeView = true;
		} // is this an original ticket?
		else if (this instanceof OrderEntryView) {

			// is the "Split button" preference set
			boolean thisSplit = ((OrderEntryView) this).getSplitButtons();
			log.debug("split old " + thisSplit + " #" + myInstance);
			log.debug("split new " + splitButtons);
			// The split-button setting is compared only when the view type is unchanged and this
			// is an OrderEntryView.
			if (thisSplit != splitButtons) {
				changeView = true;
			}

			// is there a custom ticket?
			if (OEViewMorph.STANDARD_CUSTOM.isMatch(viewName)) {
				// A custom ticket wizard skips the key and timestamp checks.
				if (!((OrderEntryView) this).isCustomTicketWizard()) {
					// is the custom ticket different?
					String customTicketKey = localDefaults.getProperty(null, "oe.view.customTicketKey");
					String thisCustomTicketKey = ((OrderEntryView) this).getCustomTicketKey();
					if (Util.notEqual(customTicketKey, thisCustomTicketKey)) {
						changeView = true;
					} else {
						OECustomTicket prefCustomTicket = OECustomTicketUtil.getCustomTicketFromKey(customTicketKey);
						// check of the timestamp is different
						OECustomTicket thisCustomTicket = ((OrderEntryView) this).getCustomTicket();
						// An edited custom ticket keeps its key but gets a new timestamp. The
						// comparison needs both tickets, so a key that no longer resolves to a
						// ticket does not force a rebuild.
						if (thisCustomTicket != null && prefCustomTicket != null && thisCustomTicket.getTimestamp() != prefCustomTicket.getTimestamp()) {
							changeView = true;
						}
					}

				}
			}
		}

		log.debug("changing view? " + changeView);

		if (!changeView) {
			// click trading was triggered - leave change order mode
			if (clickTradingTriggered) {
				closeChangeOrderMode(true);
			}
			return;
		}

		try {

			// the view has changed - find the OEViewContainer
			OEViewContainer viewContainer = null;
			// lets see if we are in a container (e.g. like the PA Ticket - could be others)
			Container parentView = this;
			// Walk up the component tree to the nearest OEViewContainer. If there is none, fall
			// back to the main frame. If neither is one, no view is created and this ticket stays
			// as it is.
			while (parentView != null) {
				if (parentView instanceof OEViewContainer) {
					viewContainer = (OEViewContainer) parentView;
					break;
				}
				parentView = parentView.getParent();
			}
			// if not then the frame is the viewContainer
			if (viewContainer == null) {
				MainFrame frame = getMainFrame();
				if (frame instanceof OEViewContainer) {
					viewContainer = (OEViewContainer) frame;
				}
			}
			// if we have a container then create the correct view and
			// notify the container that a change has occurred
			if (viewContainer != null) {

				// The link state is captured before the new view replaces this one. The raw value
				// goes to the new link button and the plain value to setLinked.
				int rawLinkValue = 0;
				int linkValue = 0;
				boolean isLinkSelected = false;
				// try and grab some of the state information of the entering
				// view

				if (getToolBar() != null) {
					rawLinkValue = getToolBar().getLinkButton()
							.getRawLinkedValue();
					linkValue = getToolBar().getLinkButton().getLinkedValue();
					isLinkSelected = getToolBar().getLinkButton().isSelected();
				}
				log.debug("oldView: linkvalue= " + linkValue);

				// has the expanded button for the broker area been toggled on?
				boolean prevBrokerFieldsExpanded = isBrokerFieldsExpanded();

				// the prev account been set
				OEMessageAccount prevAccountInfo = getAccountInfo();

				// get the symbol string from the text field if need be
				String subscribeSymbolString = getSymbolTextField().getText();
				// check the OE Symbol
				SymbolData sd = getOrderSymbolData();
				// The subscribed symbol string takes priority over whatever text is typed in the
				// symbol field.
				if (sd != null) {
					subscribeSymbolString = sd.getSubscribedSymbolString();
				}

				// create the new view
				log.debug("creating new view - diposing this view #" + myInstance);
				// Set before the new view is built so that any nested call to this method during
				// creation returns early at the check above. It is cleared again below if no view
				// is created or an exception is thrown.
				disposingViewStyleChanged = true;
				OEViewBaseline view = createOEView(getMainFrame(), isToolBarVisible(), localDefaults);

				if (view != null) {

					// fixup the new view with the old view's state
					// must be broker expanded
					view.setBrokerFieldsExpanded(prevBrokerFieldsExpanded);

					// was the account set?
					if (prevAccountInfo != null) {
						OEView nview = view.getOEView();
						if (nview != null) {
							nview.setAccountInfo(prevAccountInfo);
						}
					}

					// copy state from the toolbar
					if (view.getToolBar() != null) {
						view.getToolBar().getLinkButton().setLinked(rawLinkValue);
						view.getToolBar().getLinkButton().setSelected(isLinkSelected);
						view.getToolBar().updateAccounts();
						view.setLinked(linkValue);
					}

					// notify the view container that we have a new kind of ticket
					viewContainer.viewChanged(view);

					// get the new oe view

					OEView newView = view.getOEView();
					if (newView != null) {
						// font stuff

						Font font = getCurrentFont();
						// The new view gets a clone, so it does not share a defaults object with
						// the view being replaced.
						newView.updateDefaults((OrderEntryDefaults) localDefaults.clone(), false);
						newView.initFont(font);

						// now tell the new view to subscribe to the symbol
						newView.getSymbolTextField().setText(subscribeSymbolString);
					}

					// don't bother usnsubscribing from symbols as its a view destructor method call
					selfDestruct();
					return;
				} else {
					// No view was created, so clear the flag to let later preference changes be
					// checked again.
					disposingViewStyleChanged = false;
				}

			}
		} catch (Exception e1) {
			disposingViewStyleChanged = false;
			e1.printStackTrace();
		}

	}

	public OEViewMorph getCurrentOEViewMorph() {
		OEViewMorph viewType = null;
		// which ticket are we using ?
		if (this instanceof OptionsTicket) {
			// The order of these checks matters when a ticket matches more than one type.
			// OrderEntryView reports its own morph, and any other class gives null.
			viewType = OEViewMorph.OPTIONS;
		} else if (this instanceof FuturesTicket) {
			viewType = OEViewMorph.FUTURES;
		} else if (this instanceof FxTicket) {
			viewType = OEViewMorph.FX;
		} else if (this instanceof OrderEntryView) {
			viewType = ((OrderEntryView) this).getViewMorph();
		} else if (this instanceof OEViewBasic) {
			viewType = OEViewMorph.CONDENSED;
		} else if (this instanceof OEViewMini) {
			viewType = OEViewMorph.MINI;
		} 
		
		return viewType;
	}

	private void selfDestruct() {
		selfDestruct = true;
	}

	public OEView getOEView() {
		return this;
	}
	
	protected void addToolBarListeners(){
		// mutiple accounts
		OEToolBar oetb = getToolBar();
		if (oetb != null) {
			accountActionListener = new AccountListener();
			oetb.addActionListener(OEMenuConstants.MENU_ITEM_SET_ACCOUNT, accountActionListener);
			oetb.addItemListener(OEMenuConstants.MENU_ITEM_LINK, aItemListener);
			RefIDComboBox refIDCombo = oetb.getRefIDComboBox();
			if (refIDCombo != null){
				refIDActionListener = new RefIDActionListener();
				refIDCombo.addActionListener(refIDActionListener);
			}
		}		
	}

	public boolean isConnected() {
		// Only status 1 counts as connected.
		return (OEServerConnection.authenticationStatus() == 1);
	}

	/**
	 * Removes the toolbar listeners set up in addToolBarListeners.
	 */
	protected void removeToolBarListeners() {
		// multiple accounts
		OEToolBar oetb = getToolBar();
		if (oetb != null) {
			// The toolbar's own listeners are removed first, then the ones added in
			// addToolBarListeners.
			oetb.removeListeners();
			oetb.removeActionListener(OEMenuConstants.MENU_ITEM_SET_ACCOUNT, accountActionListener);
			oetb.removeItemListener(OEMenuConstants.MENU_ITEM_LINK,
					aItemListener);
			if (refIDActionListener != null){
				RefIDComboBox refIDCombo = oetb.getRefIDComboBox();
				if (refIDCombo != null){
					refIDCombo.removeActionListener(refIDActionListener);
				}
			}			
		}
	}

	public void setTitle() {
		if (!isVisible())
			return; // don't even bother calculating

		setTitle(computeTitle());
	}

	/**
	 * A title is set only when this view belongs to a master view and is its current view. A view
	 * without a master view never sets a title.
	 */
	protected void setTitle(String title) {
		// Ensure we're the current view before setting title. This only applies
		// to
		// MasterView components, but if it is not part of a master view, it is
		// the only
		// view and masterView variable should be null
		if (masterView != null) {
			OEView currentView = masterView.getCurrentView();
			if (currentView != null && currentView.equals(this)) {
				setTitleLater(title);
			}
		}
	}

	/**
	 * Sets the title of the parent on the Event Dispatch Thread.
	 * 
	 * @param title the new title
	 */
	protected void setTitleLater(String title) {

		// The parent is captured now, but the title is applied later on the Event Dispatch Thread.
		SwingUtilities.invokeLater(new TitleSetterEDT(np, title));

	}

	private class TitleSetterEDT implements Runnable {

		private final NeboParent parent;

		private final String title;

		public TitleSetterEDT(NeboParent parent, String title) {
			this.parent = parent;
			this.title = title;
		}

		public void run() {
			// The current view may have changed since this task was queued, so the check is
			// repeated here. Otherwise a stale view could overwrite the title.
			if (masterView == null)
				return;

			OEView currentView = masterView.getCurrentView();
			if (currentView != OEView.this) {
				return;
			}

			if (parent instanceof JDialog) {
				((JDialog) parent).setTitle(title);
			} else if (parent instanceof MainFrame) {
				((MainFrame) parent).setTitle(title);
			}
		}
	}

	protected String getTitle() {
		// Returns an empty string when the parent is not an OEParentFrame.
		String title = "";
		if (np instanceof OEParentFrame)
			title = ((OEParentFrame) np).getTitle();

		return title;
	}

	protected SymbolData getSymbolDataForDestList() {
		return getSubscribedSymbolData();
	}
	
	/**
	 * This function will update the destination list drop down
	 * so that whatever destinations change they will be in sync.
	 */
	protected void updateDests() {
		getDestinationCB().setSymbol(getSymbolDataForDestList());
		svcLog.debug("dests updated");
	}

	/**
	 * Updates the destination list and, if resetDefault is set, selects the
	 * default destination.
	 * @param resetDefault whether to select the default destination
	 */
	protected void updateDests(boolean resetDefault) {

		updateDests();
		
		if (resetDefault) {
			getDestinationCB().selectDefault(getSymbolDataForDestList(),
					getDefaults());
		}		

	}
	
	protected void defaultDestination(SymbolData sym, NeoDestinationComboBox destinationCombo) {
		
		destinationCombo.setSymbol(sym);
	}

	protected JPopupMenu getOEPopupMenu() {
		// Needs a parent frame. A view with no ILFrame fails here.
		OrderEntryMenu oepop = new OrderEntryMenu(getParentILFrame().getFrame());
		// The menu's link item is checked only when the link value is exactly 1. getIsLinked
		// treats any nonzero value as linked.
		JPopupMenu pop = oepop.OEPopupMenu(1 == getLinked());
		JMenuItem menuItem = oepop
		.getMenuItem(OEMenuConstants.MENU_ITEM_TOOLBAR);
		if (menuItem != null) {
			OEToolBar oetb = getToolBar();
			if (oetb != null) {
				menuItem.setSelected(oetb.isVisible());
			}
		}
		oepop.addLinkItemListener(new ViewItemListenerPopup());
		oepop.addActionListener(OEMenuConstants.MENU_ITEM_PREFS,
				aCommandListener);
		oepop.addActionListener(OEMenuConstants.MENU_ITEM_SET_ACCOUNT,
				aCommandListener);
		oepop.addActionListener(OEMenuConstants.MENU_ITEM_HELP, aCommandListener);
		oepop.addActionListener(OEMenuConstants.MENU_ITEM_FONT, aCommandListener);
		oepop.addActionListener(OEMenuConstants.MENU_ITEM_SET_DEFAULT, aCommandListener);		
		oepop.addItemListener(OEMenuConstants.MENU_ITEM_TOOLBAR, aItemListener);
		return pop;
	}

	protected JPopupMenu getPopupMenu(JPopupMenu defaultOEPopupMenu) {
		return defaultOEPopupMenu;
	}

	class ViewItemListenerPopup implements ItemListener {
		public void itemStateChanged(ItemEvent e) {
			Object obj = e.getSource();
			if (obj instanceof JCheckBoxMenuItem) {
				JCheckBoxMenuItem jc = (JCheckBoxMenuItem) obj;
				setIsLinked(jc.isSelected());
				OEToolBar oetb = getToolBar();
				Component comp = oetb
				.getComponent(OEMenuConstants.MENU_ITEM_LINK);
				if (comp instanceof AbstractButton) {
					((AbstractButton) comp).setSelected(!jc.isSelected());
				}
			}
		}
	}

	public boolean getIsLinked() {
		return (getLinked() != 0);
	}

	public void setIsLinked(boolean isLinked) {
		if (isLinked) {
			// true maps to link value 1 and false to 0, so other link values are lost after this
			// call.
			setLinked(1);
		} else {
			setLinked(0);
		}
	}

	class ActionItemListener implements ItemListener {
		public void itemStateChanged(ItemEvent e) {
			Object obj = e.getSource();
			// Starts as an empty string so the comparisons below stay valid for sources that are
			// neither buttons nor menu items.
			String command = "";
			boolean selected = false;
			if (obj instanceof JCheckBoxMenuItem) {
				command = ((JCheckBoxMenuItem) obj).getActionCommand();
				selected = ((JCheckBoxMenuItem) obj).isSelected();
			} else if (obj instanceof AbstractButton) {
				command = ((AbstractButton) obj).getActionCommand();
				selected = ((AbstractButton) obj).isSelected();
			}

			if (command.equals(OEMenuConstants.MENU_ITEM_EXPERT)) {
				boolean expertMode = selected;
				OEToolBar oetb = getToolBar();
				if (oetb != null) {
					Component comp = oetb.getComponent(OEMenuConstants.MENU_ITEM_EXPERT);
					if (comp instanceof AbstractButton) {
						((AbstractButton) comp).setSelected(expertMode);
					}
				}
			} 
			else if (command.equals(OEMenuConstants.MENU_ITEM_TOOLBAR)) {
				MainFrame frame = getMainFrame();
				if (frame != null) {
					frame.toggleToolBar(OEView.this);
				}
			} 
			else if (command.equals(OEMenuConstants.MENU_ITEM_LINK)) {
				StringOut.println("test sam");
			}
		}
	}

	class ActionCommandListener implements ActionListener {
		
		// parent oe View
		private OEView oeView;
		
		public ActionCommandListener(OEView oeView) {
			this.oeView = oeView;
		}
		
		public void actionPerformed(ActionEvent e) {
			
			// Each command is checked on its own, not as else-if. A single event can only match
			// one of them.
			if (e.getActionCommand().equals(OEMenuConstants.MENU_ITEM_HELP)){
				ILFrame frame = getParentILFrame();
				if(frame instanceof MainFrame){
					// pass the URL defined in the mainframe
					BrowserFrame.launchURL(((MainFrame)frame).getHelpURL());
				}

			}

			if (e.getActionCommand().equals(OEMenuConstants.MENU_ITEM_SET_ACCOUNT)) {
				OEAccountSearch searchAccounts = new OEAccountSearch(oeView);
				try {
					searchAccounts.initComponents();
					
					// Throws if there is no toolbar. The exception is caught below, and the search
					// window is then not shown.
					int linkedInt = getToolBar().getLinked();
					
					// The account search is told the parent is linked for any nonzero link value.
					searchAccounts.setParentAccountLinked(linkedInt != 0);
					
					ViewUtil.centerFrameOnParent(searchAccounts, getParentILFrame());
					searchAccounts.setVisible(true);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}

			if (e.getActionCommand().equals(OEMenuConstants.MENU_ITEM_FONT)) {
			// font selection is currently disabled
			}

			if (e.getActionCommand().equals(OEMenuConstants.MENU_ITEM_PREFS)) {
				handlePreferencesAction(e);
				
			}
			
			if (e.getActionCommand().equals(OEMenuConstants.MENU_ITEM_SET_DEFAULT)) {
				ILFrame frame = getParentILFrame();
				if (frame instanceof MainFrame) {
					//save this layout as default
					((MainFrame)frame).saveDefaultLayout();
				}
			}			

		}

	}

	protected void handlePreferencesAction(ActionEvent e) {

		OrderEntryPrefs viewPrefsPanel = new OrderEntryPrefs(getParentILFrame().getFrame());

		try {
			// hide the options preferences for the multimarket ticket
			if (getParentILFrame() instanceof OEMMParentFrame) {
				viewPrefsPanel.setShowOptionsPreferences(false);
			} // don't show the actions tab for the OC frame
			if (getParentILFrame() instanceof OCFrame) {
				viewPrefsPanel.setShowActionsTab(false);
			}
			viewPrefsPanel.setILFrame(getParentILFrame());
			viewPrefsPanel.setOEView(this);

			OrderEntryDefaults oeViewDefaults = getDefaults();
			// flushes any pending updates from the current UI
			getViewPreferences(oeViewDefaults, true);
			viewPrefsPanel.initComponents(oeViewDefaults);
			viewPrefsPanel.updateButtonMap(getButtonMap());

			SettingsDialog aDialog = new SettingsDialog(getParentILFrame()
					.getJFrame(),
					getParentILFrame().getContentPane(), viewPrefsPanel);
			aDialog.setVisible(true);
			// The button action is read as soon as setVisible returns.
			int buttonPressed = viewPrefsPanel.getButtonAction();
			// 1 means the dialog was confirmed
			if (buttonPressed == 1) {
				// The defaults are fetched again so the saved values go into the view's current
				// defaults object.
				OrderEntryDefaults defaults = getDefaults();
				viewPrefsPanel.saveDefaults(defaults);
				// is the master view and is it a new button which needs
				// to be added and update all the tickets
				updateViewPreferences(defaults, true, viewPrefsPanel.getButtonMap());

				// didComponentsChange is read after updateViewPreferences has run.
				if (didComponentsChange) {
					ILFrame parent = getParentILFrame();
					// calling pack sets the bounds of all the components
					// and so forth. in this case it is used for 
					// relayout. avoid resizing the MM view.
					if (parent instanceof OEParentFrame) {
						// Only an OEParentFrame is packed. Other parents, such as the multimarket
						// view, are only revalidated so their size is kept.
						parent.pack();
					} else {
						revalidate();
					}
				}

			}
			// The dialog and panel are disposed after both confirm and cancel. If an exception is
			// thrown above, these calls are skipped.
			aDialog.dispose();
			viewPrefsPanel.dispose();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	protected void setNeedsDefaults(boolean needsDefault) {

		this.needsDefault = needsDefault;
	}

	protected boolean isNeedsDefaults() {

		return needsDefault;
	}

	protected boolean destinationAvailable(String inDestination, NeoDestinationComboBox destinationCombo, SymbolData sd) {

		boolean isAvailable = false;
		OEFieldDestination inDest = AlgoStrategyUtil.getDestination(inDestination, sd, false);

		// A destination that cannot be resolved for this symbol is treated as unavailable.
		if (inDest == null) {
			return isAvailable;
		}

		int numItems = destinationCombo.getItemCount();
		// Stops at the first item equal to the resolved destination. Items that are not
		// OEFieldDestination are ignored.
		for (int i = 0; i < numItems && !isAvailable; i++) {
			Object item = destinationCombo.getItemAt(i);
			if (item instanceof OEFieldDestination && inDest.equals(item)) {
				isAvailable = true;
			}
		}

		return isAvailable;
	}

	/**
	 * This function does the same as the isVisible() except that it is
	 * concerned only with the toolbar, so it will tell you if the view agrees
	 * that the toolbar should be visible or now.
	 * 
	 */
	public boolean isToolBarVisible() {

		if (getToolBar() != null) {
			return getToolBar().isVisible();
		}
		// Without a toolbar, the toolbar counts as hidden.
		return false;
	}

	public void setToolBarVisible(boolean visible) {
		log.debug("toolbar visible?: " + visible);
		if (getToolBar() != null) {
			getToolBar().setVisible(visible);
		}
	}
	
	/**
	 * The master view is told only when a toolbar exists.
	 */
	@Override
	public void hideToolBar(){
		if (getToolBar() != null) {
			getToolBar().setVisible(false);
			if (getMasterView() != null)
				getMasterView().notifyToolBarVisible(false, this);
		}
	}
	
	@Override
	public void showToolBar(){	
		if (getToolBar() != null) {
			getToolBar().setVisible(true);
			if (getMasterView() != null)
				getMasterView().notifyToolBarVisible(true, this); 
		}
	}

	@Override
	public void toggleToolBar(Object source) {
		if (getToolBar() != null) {
			super.toggleToolBar(source);
			if (getMasterView() != null)
				getMasterView().notifyToolBarVisible(isToolBarVisible(), this); 
		}
	}
	
	/**
	 * With propagate set, the call goes through toggleToolBar(Object) so the master view is
	 * notified; otherwise super toggles without notifying it.
	 */
	@Override
	public void toggleToolBar(boolean propagate) {
		if (getToolBar() != null) {
			if (propagate)
				toggleToolBar(this);
			else
				super.toggleToolBar(this);
			}
	}
	
	public boolean isDisablePopupMenus() {
		return this.disablePopupMenus;
	}

	public void setDisablePopupMenus(boolean disablePopupMenus) {
		this.disablePopupMenus = disablePopupMenus;
	}		
	
	/**
	 * Both dimensions are overwritten, so only the Dimension object comes from the component's
	 * preferred size.
	 */
	public Dimension computePreferredSize(Font oeFont,JComponent comp, String string) {
		FontMetrics metrics = comp.getFontMetrics(oeFont);
		int width = metrics.stringWidth(string);
		Dimension size = comp.getPreferredSize();
		Insets in = comp.getInsets();
		int extra = 0;
		int height = metrics.getHeight();
		// Font height 15 with insets 2 and 2 gives 15 + 2 + 2 + 4 = 23.
		size.height = height + in.top + in.bottom+4;
		// A string 80 px wide with insets 3 and 3 gives 86.
		size.width = width+in.left + in.right+extra;
		return size;
		}
	
	/**
	* update expire combo's items based on the passed destination.
	**/
	protected void updateExpire(OEFieldDestination destination, OETermComboBox cboExpire) {

		// The current choice is kept across the rebuild; with none selected, the "oe.default.tif"
		// default is tried instead.
		Object saveExpire = cboExpire.getSelectedItem();
		cboExpire.removeAllItems();
		Vector<String> expireList = getExpireList(destination);
		// Sorts the vector returned by getExpireList in place before it becomes the model.
		Collections.sort(expireList);
		cboExpire.setModel(new DefaultComboBoxModel<String>(expireList));
		if (saveExpire == null) {
			saveExpire = CustomDefaultsUtil.getStringProperty(getSymbolData(),
					getDefaults(), getSubscribedSymbolRootString(), "oe.default.tif" );			 
		}
		
		// When the kept value is not offered by the new destination, destinations whose name
		// starts with this prefix fall back to "Reg".
		if (cboExpire.getItemIndex(saveExpire)<0) {
			String destString = destination.getDestination();			
			if (destString.toUpperCase().startsWith("JPMS-SOR")) {
				saveExpire = "Reg";
			}
			
		}
		cboExpire.setSelectedItem(saveExpire);
		svcLog.debug("expire field now has "+expireList.size()+" item(s), defaulted to: "+saveExpire);

	}

	protected String getIncorrectValueErrorMessage(ValueIncorrectException vie) {

		String errorStr = vie.getErrorMessage();
		// When disconnected, the connection message replaces the exception's own message.
		if (!isConnected()) {
			String key = "message.error.not.connected";
			errorStr = OrderEntryStrings.resourceHandler.getString(key);
		}
		Object hint = vie.getHint();

		return errorStr + ", " + hint.toString();

	}
	
	protected String getMissingValueErrorMessage(ValueUndefinedException vue) {

		String key = "message.error.missing.value";
		if (!isConnected()) {
			key = "message.error.not.connected";
		}
		String errorStr = OrderEntryStrings.resourceHandler.getString(key);
		Object hint = vue.getHint();
		return errorStr + ", " + hint.toString();

	}
	
	protected String getOrderErrorMessage() {

		String key = "message.error.missing.value";
		if (!isConnected()) {
			key = "message.error.not.connected";
		}
		return OrderEntryStrings.resourceHandler.getString(key);
	}

	protected void orderError() {

		String key = "message.error.missing.value";
		if (!isConnected()) {
			key = "message.error.not.connected";
		}
		OEViewLogUtil.showErrorMessage(key);

	}

	protected void missingValueError(ValueUndefinedException vue) {

		String key = "message.error.missing.value";
		if (!isConnected()) {
			key = "message.error.not.connected";
		}
		String errorStr = OrderEntryStrings.resourceHandler.getString(key);
		Object hint = vue.getHint();

		String message = "<HTML>" + errorStr + "<br>" + hint.toString() + "</HTML>";		
		message = message.replaceAll("\n", "<br>");
		String plainText = errorStr + ", " + hint.toString();
		OEConfirmPane.confirmWithMessage(this, message, plainText , false);
		
		hintMissingData(vue);
		
		StringOut.println(errorStr + ", " + hint.toString());			
	

	}

	protected void incorrectValueError(ValueIncorrectException vie) {
		

		String errorStr = vie.getErrorMessage();
		if (!isConnected()) {
			String key = "message.error.not.connected";
			errorStr = OrderEntryStrings.resourceHandler.getString(key);
		}
		Object hint = vie.getHint();

		// Newlines in the message or hint become line breaks in the HTML pane; the plain text
		// keeps them as they are.
		String message = "<HTML>" + errorStr + "<br>" + hint.toString() + "</HTML>";		
		message = message.replaceAll("\n", "<br>");
		String plainText = errorStr + ", " + hint.toString();
		OEConfirmPane.confirmWithMessage(this, message, plainText , false);
		
		// This compiles only because ValueIncorrectException is a ValueUndefinedException, so both
		// error kinds move focus to their hint control.
		hintMissingData(vie);
		
		StringOut.println(errorStr + ", " + hint.toString());

	}

	private void hintMissingData(ValueUndefinedException vue) {
		Object hintControl = vue.getHintControl();

		if (hintControl instanceof JComponent) {
			((JComponent)hintControl).requestFocus();
		}
	}

	protected OEField createField(int type, Object errorHint, Object obj) throws ValueUndefinedException {
		return createField(type, errorHint, obj, false);
	}
	
	/**
	 * The instanceof checks run in this order, and anything unmatched, a disabled combo without
	 * allowDisabledCombo, or a combo case that leaves retField null ends in
	 * ValueUndefinedException("Unknown data").
	 */
	protected OEField createField(int type, Object errorHint, Object obj, boolean allowDisabledCombo) throws ValueUndefinedException {

		if (obj instanceof NumberSpinner) {

			// Only the order type from the combo's selected string picks the case here; order
			// types 2 and 3 are the only ones that compare against the last trade price.
			SizeIncrementEditor ie = (SizeIncrementEditor) obj;
			return new OEFieldLong(type, ie.getInteger());

		}
		
		if (obj instanceof INCAIncrementEditor) {
			INCAIncrementEditor ie = (INCAIncrementEditor) obj;
			return new OEFieldLong(type, ie.getInteger());
		}

		if (obj instanceof JTextField) {

			JTextField jt = (JTextField) obj;
			return createFieldString(type, jt.getText(), errorHint, obj);

		}
		
		if (obj instanceof JComboBox) {
			
			JComboBox jcb = (JComboBox) obj;
			OEField retField = null;
			
			if (jcb.isEnabled() || allowDisabledCombo) {
			
				switch (type) {

					case 27:

						retField = createFieldOrderType((String) jcb.getSelectedItem(), jcb);
						break;
	
					case 30:
	
						retField = createFieldTradeRestriction((String) jcb.getSelectedItem());
						break;

					case 31:
		
						retField = createFieldTerm((String) jcb.getSelectedItem(), jcb);
						break;
	
					case 87:
	
						retField = createFieldAccountType((String) jcb.getSelectedItem());
						break;
	
					default:
	
						Object item = jcb.getSelectedItem();
						if (item instanceof OEFieldString) {
							if (type == 24) {
								retField = createFieldString(type, ((OEFieldString)item).getString(), errorHint, obj);
							} else if (type == 60) {
								retField = new OEFieldLong(type, ((OEFieldString)item).getID());
							}
						} else if (item instanceof String) {
							/***************
							 * check for custom destination and dest parent item name
							 */

							if (isCustomDest) {
								if (type == 42) {
									retField = createFieldString(type , customDestParent.getDestination(), errorHint, obj);

								} else if (type == 885) {
									retField = createFieldString(type, customDestParent.getDisplayString(), errorHint, obj);

								} else if (type == 888) {
									retField = createFieldString(type, customDestName, errorHint, obj);

								}
							} else {
								retField = createFieldString(type, (String) item, errorHint, obj);

							}
						} else if (item instanceof OEMessageAccount) {

							// Any exception while reading the account leaves retField null, so the
							// call ends in the "Unknown data" exception below.
							try {
								if (type == 24) {
									retField = createFieldString(type, ((OEMessageAccount) item).getAccountName(), errorHint, obj);
								} else if (type == 60) {
									retField = new OEFieldLong(type, ((OEMessageAccount) item).getAccountNumber());
								}
							} catch (Exception e) {
								// leave the field undefined
							}

						} else if (item instanceof OEFieldDestination) {
							if (type == 42) {
								retField = createFieldString(type, ((OEFieldDestination) item).getDestination(), errorHint, obj);

							} else if (type == 885) {
								retField = createFieldString(type, ((OEFieldDestination) item).getDisplayString(), errorHint, obj);

							} else if (type == 888) {
								retField = createFieldString(type, ((OEFieldDestination) item).getDisplayString(), errorHint, obj);

							}
						}
				}
				
			}
			if( retField != null ) {
				return retField;
			}
		}
		
		

		throw new ValueUndefinedException(type, "Unknown data", obj);


	}
	
	protected void addTerm(OEMessage message, OETermComboBox jcbExpire) 	
		throws ValueUndefinedException, ValueIncorrectException {
		addTerm( message, jcbExpire, true );
	}

	/**
	 * When the term is a GTD term, a missing or too-early end date either throws or, with
	 * showGTDError false, is silently left out; the label field at 427 is still added in both
	 * cases.
	 */
	protected void addTerm(OEMessage message, OETermComboBox jcbExpire, boolean showGTDError) 	
			throws ValueUndefinedException, ValueIncorrectException {
			
			String term = (String) jcbExpire.getSelectedItem();
	
			if (term != null) {
				message.replaceField( createFieldTerm(term, jcbExpire) );
	//
	// Adding GTD date and time field.
	//
				if (OETermComboBox.isGTD(term)){
					TimeZone eastern = TimeZone.getTimeZone("America/New_York");
					GregorianCalendar cal = new NCalendar(eastern);
					// minExpirationGap is in minutes, so the default 5 moves the earliest allowed
					// end time 5 * 60000 = 300000 ms past now.
					long currentTime = cal.getTimeInMillis() + minExpirationGap * 60000;			
					OEFieldDateTime endTime = jcbExpire.getGTDEndDate();
					if(endTime == null) {
						if( showGTDError ) {
							String errorStr = OrderEntryStrings.resourceHandler.getString("message.error.incorrect.value")+
								"\nThe expiration date/time is required for "+term+" orders. \n"+
								"Please reselect the order expiration to enter the date/time.";
							throw new ValueIncorrectException(31,
									 "OEFieldTerm", jcbExpire, errorStr);
						}
					}
					else if(endTime.getTime() <= currentTime) {
						if( showGTDError ) {
							String errorStr = OrderEntryStrings.resourceHandler.getString("message.error.incorrect.value")+ 
									"\nExpire Time has to be greater than Current Time + "+minExpirationGap+" minutes.";
							throw new ValueIncorrectException(31,
									 "OEFieldTerm", jcbExpire, errorStr);
						}
					}
					else {
						message.addField(endTime);
					}
				}
				// The expire label is added as field 65256 for every term when non-empty, not only
				// for GTD.
				String label = getExpireGTDLabel(jcbExpire);
				if( !Strings.isNullOrEmpty(label) ) {
					message.addField(new com.rentazo.fa.data.oe.OEFieldString(
							65256, label));
				}
				
			} else {
				throw new ValueUndefinedException(31,
										 "OEFieldTerm", jcbExpire);
			}
		
		}
	
	protected void addUserData(OEMessage orderMessage) {
		addUserData(orderMessage, getOrderSymbolData());
	}

	/**
	 * The toolbar ref ID takes priority; settings are consulted only when the toolbar is absent or
	 * its ref ID is null or empty.
	 */
	protected void addUserData(OEMessage orderMessage, SymbolData sd) {
		boolean refIDSet = false;
		OEToolBar toolBar = getToolBar();
		
		if (toolBar != null) {
			
			String refID = toolBar.getRefID();			
			if(refID != null && refID.length() > 0){
				orderMessage.replaceField(new OEFieldString(104, refID));	
				refIDSet = true;
			}
		}
		
		if (!refIDSet) {
			String refID = OESettingsData.getRefID(getOrderSymbolData());
			if(refID != null && refID.length() > 0){
				orderMessage.replaceField(new OEFieldString(104, refID));
			}
		}
	}
	
	/**
	 * Uses the same lookup order as addUserData, so the two must stay in step or a validated order
	 * could go out without field 104.
	 */
	protected boolean checkMandatoryRefIDValid() {
		if( !OERefIDsData.isRefIDMandatory() ) {
			return true;
		}
		
		boolean refIDSet = false;
		OEToolBar toolBar = getToolBar();
		
		if (toolBar != null) {
			
			String refID = toolBar.getRefID();			
			if(refID != null && refID.length() > 0){
				refIDSet = true;
			}
		}
		
		if (!refIDSet) {
			String refID = OESettingsData.getRefID(getOrderSymbolData());
			if(refID != null && refID.length() > 0){
				refIDSet = true;
			}
		}
		
		
		return refIDSet;
		
	}

	/**
	 * A label "Client Tag" gives "Client Tag [Ref ID]"; a label containing "ref" in any case is
	 * used as is; with no toolbar or label text, "Ref ID" is used.
	 */
	public String getRefIDMandatoryErrorMessage() {
       
		String fieldName = "Ref ID";
		
        OEToolBar toolBar = getToolBar();
        JLabel label = toolBar != null ? toolBar.getRefIDLabel() : null;
        if( label != null ) {
        	String name = label.getText();
        	if( name != null && !name.isEmpty() ) {
        		//see if toolbar label contains the key word: ref
        		if( name.toLowerCase().contains("ref") ) {
        			fieldName = name;
        		}
        		else {
        			fieldName = name + " [Ref ID]";
        		}
        		
        	}
        }
        return "Order is missing required data:  " + fieldName;
    }

	/**
	 * Only the editor the order type needs is read, so the other editor may be null for that type;
	 * types 0 and 4 read neither.
	 */
	protected void addPrice(OEMessage message, OEFieldOrderType orderType, PriceIncrementEditor limitPrice,
											PriceIncrementEditor stopPrice) throws ValueUndefinedException {

		switch (orderType.getInteger()) {

			case 0:
			case 4: {

				message.addField(new OEFieldDouble(61, getLastTradePrice()));
				break;

			}

			case 1:
			case 32: {

				message.addField(new OEFieldDouble(61, limitPrice.getPrice()));
				break;
			
			}

			// Both field 61 and field 63 carry the stop price for this order type.
			case 2: {

				message.addField(new OEFieldDouble(61, stopPrice.getPrice()));
				message.addField(new OEFieldDouble(63, stopPrice.getPrice()));
				break;

			}

			case 3: {

				message.addField(new OEFieldDouble(61, limitPrice.getPrice()));
				message.addField(new OEFieldDouble(63, stopPrice.getPrice()));
				break;

			}
			default: {

				message.addField(new OEFieldDouble(61, limitPrice.getPrice()));
				break;

			}
		}

	}

	/**
	 * Checks that the stop price is on the right side of the market; if not, asks the user to confirm.
	 * @return false if the stop price is on the wrong side of the market and the user did not confirm
	 * @throws ValueUndefinedException
	 */
	protected boolean checkStop(int tradeType, OEFieldOrderType orderType, double stopPrice) throws ValueUndefinedException{
		boolean returnValue = true;

		switch (orderType.getInteger()){
			case 3:
			case 2: {

				double marketPrice = getLastTradePrice();

				// Trade types 2, 3, 5 and 6 need the stop at or below the last trade, 1, 4 and 99
				// at or above it; other types always pass.
				switch (tradeType) {
					case 2:
					case 3:
					case 5:
					case 6: {
						returnValue = (stopPrice <= marketPrice);
						break;
					}
					case 1:
					case 4:
					case 99: {
						returnValue = (stopPrice >= marketPrice);
						break;
					}

				    default:
				    	returnValue = true; 
				    	break;
				}

				break;

			}
            default: 
            	returnValue = true; 
		    	break;
		}

		if (!returnValue) {
	
			Window activeWidow = FocusManager.getCurrentKeyboardFocusManager()
					.getActiveWindow();
			int answer = JOptionPane
					.showConfirmDialog(
							activeWidow,
                            OrderEntryStrings.resourceHandler
                                    .getString("message.user.error.wrong.side"),
							OrderEntryStrings.resourceHandler
									.getString("message.title.informational"),
							JOptionPane.OK_CANCEL_OPTION);
			
			StringOut.println(USER_VERIFICATION_PROMPT+OrderEntryStrings.resourceHandler.getString("message.user.error.wrong.side"));
	 		StringOut.println(USER_VERIFICATION_RESPONSE+(answer == JOptionPane.OK_OPTION ? OK_STR : CANCEL_STR));		
	 		// Choosing OK overrides the wrong-side check and the order proceeds.
	 		if (answer == JOptionPane.OK_OPTION) {	
				returnValue = true;
			}
		}
	
		return returnValue;
	}
	
	/**
	 * Shows a confirmation dialog for the order; the ref ID can be edited
	 * there when allowed by the defaults.
	 * @param order The order to confirm
	 * @param displayPrice The displayed price of the order
	 * @param leaves The leaves quantity
	 * @return true if the user confirmed the order
	 */
	protected boolean verifyOrder(OEMessage order, String displayPrice, int leaves) {
		
		String message = "";
		String plainText= "";
	
		String symbol = NewOrderVerifier.getOrderSymbolDisplayString(order);
        // Expects fields 22, 24, 60, 26 and 87 to be present with these types; a missing or
        // different field throws here.
        int size = ((OEFieldLong)order.findField(22)).getInteger();
		String account = ((OEFieldString)order.findField(24)).getString();
		
		int accountNumber = ((OEFieldLong)order.findField(60)).getInteger();
		OEMessageAccount acc = OEServerConnection.getAccountCollection().getAccount(accountNumber);
		String accountName = "";
		if (acc != null) {
			accountName = acc.getDisplayName();
		}
		
		// Account display name "Main" with account "ACC1" shows "Main (ACC1)"; with no matching
		// account the name is empty and shows " (ACC1)".
		if (accountName.equalsIgnoreCase(account)) {
			accountName = account;
		} else {
			accountName = accountName + " (" + account +")";
		}
		
		int tradeType = ((OEFieldLong)order.findField(26)).getInteger();
		int accountType = ((OEFieldLong)order.findField(87)).getInteger();
		String ttStr = NewOrderVerifier.getTradeTypeHtmlString(tradeType, accountType);
		String ttPlainStr = NewOrderVerifier.getTradeTypeString(order);
		
		Font font = LAFSettings.getConfirmFont();
		if( font == null ) {
			font = FontList.getDefaultFont().deriveFont((float) ScaleUtil.deriveSize(14));
		}
		
		RefIDComboBox refIDCombo = null;
		JPanel jpPanel1 = new JPanel(new BorderLayout());

		// Boolean.valueOf gives false for a missing property, so ref ID editing is off unless the
		// default is set to "true".
		Boolean bAllowEditRefID = Boolean.valueOf( (getDefaults().getProperty( null, "oe.key.refrence.id.allow.edit" )));

		OEField refIDF = order.findField(104);

		if (refIDF instanceof OEFieldString && bAllowEditRefID) {

			refIDCombo = new RefIDComboBox();
			refIDCombo.setSelectedItem(refIDF == null ? "" : ((OEFieldString) refIDF).getString());

			JLabel jlRefID = new JLabel(OrderEntryStrings.LABEL_REF_ID);

			JPanel extraPanel = new JPanel(new FormLayout("5px:grow, right:default, 10px, left:pref, 5px:grow",
					"10px, default"));

			extraPanel.add(jlRefID, "2, 2");
			extraPanel.add(refIDCombo, "4, 2");

			View.changeFontStatic(extraPanel, font);

			jpPanel1.add(extraPanel, BorderLayout.SOUTH);
		}
		
		// Groups thousands, e.g. 1500 shows as "1,500".
		DecimalFormat sizeFormat = new DecimalFormat("###,###");
		if (order.isOption() || order.isFuture() || order.isFutureOption()) {
			
			message = "<html><center><b>" + ttStr + "</b> " + sizeFormat.format(size) + " contracts (LvsQnty: " + sizeFormat.format(leaves) +
			") " + "of <b>" + symbol + "</b>" + " at <b>" + displayPrice + "</b> per contract " + 
			"<br>on account : " + accountName + "</html>";

			plainText = ttPlainStr + " "+sizeFormat.format(size)+" contracts (LvsQnty: " + sizeFormat.format(leaves) + ") of "+symbol+
			" at "+displayPrice+" per contract on account : " + accountName;
		} else {
			
			message = "<html><center><b>" + ttStr + "</b> " + sizeFormat.format(size) +  " shares (LvsQnty: " + sizeFormat.format(leaves) + ")"+
			" of <b>" + symbol + "</b>" + " at <b>" + displayPrice + "</b> per share " + 
			"<br>on account : " + accountName + "</html>";

			plainText = ttPlainStr + " "+sizeFormat.format(size)+" shares (LvsQnty: " + sizeFormat.format(leaves)+") of "+symbol+
			" at "+displayPrice+" per share on account : " + accountName;
		}

		HTMLMessagePane jtpMessage = new HTMLMessagePane();
		jtpMessage.setText(message);

		jpPanel1.add(jtpMessage, BorderLayout.CENTER);
		jtpMessage.setText(message);
		
		int retValue = JOptionPane.showConfirmDialog(this, jpPanel1,
										OrderEntryStrings.resourceHandler.getString("message.title.confirmation"),
										JOptionPane.YES_NO_OPTION);
		StringOut.println(USER_VERIFICATION_PROMPT+plainText);
 		StringOut.println(USER_VERIFICATION_RESPONSE+(retValue == JOptionPane.YES_OPTION ? YES_STR : NO_STR));
 		
		// An edited ref ID is written back after the dialog whatever the answer, and only when it
		// is non-blank after trimming.
		if (refIDCombo != null) {
			String refID = ((String) refIDCombo.getSelectedItem()).trim();
			if (refID.length() > 0) {
				order.replaceField(new OEFieldString(104, refID));
			}
		}
				
		return retValue == JOptionPane.YES_OPTION;
	}

    /**
     * Creates a friendly display string of the price.
     *
     */
    protected String getDisplayPrice(OEFieldOrderType orderTypeField, PriceIncrementEditor limitPriceField,
                                     PriceIncrementEditor stopPriceField)
    {
        String orderType = orderTypeField.getDisplayString();
        String priceStr = "0";
        if (orderType != null)
        {
            // Comparisons are case-sensitive. With stop 10.5 and limit 10.25, STOP gives "Stop
            // 10.5, 10.25" and SLMT gives "Stop 10.5, Limit $10.25". A null display string gives
            // "0".
            if (orderType.equals("MKT") || orderType.equals("MOC"))
                priceStr = orderType;
            else if (orderType.equals("STOP"))
                priceStr = "Stop " + stopPriceField.getText() + ", " + limitPriceField.getText();
            else if (orderType.equals("SLMT"))
                priceStr = "Stop " + stopPriceField.getText() + ", Limit $" + limitPriceField.getText();
            else
                priceStr = limitPriceField.getText();
        }
        return priceStr;
    }

    protected String getDisplayPrice(OEFieldOrderType orderTypeField, PriceIncrementEditor limitPriceField,
                                     PriceIncrementEditor stopPriceField, String currency)
    {
        String orderType = orderTypeField.getDisplayString();
        String priceStr = "0";
        if (orderType != null)
        {
            // Same layout as the method above, with the currency after each price. MKT with "USD"
            // gives "MKT (USD)".
            if (orderType.equals("MKT") || orderType.equals("MOC"))
                priceStr = orderType + " (" + currency + ")";
            else if (orderType.equals("STOP"))
                priceStr = "Stop " + stopPriceField.getText() + " (" + currency + "), " + limitPriceField.getText() + " (" + currency + ")";
            else if (orderType.equals("SLMT"))
                priceStr = "Stop " + stopPriceField.getText() + " (" + currency + "), Limit " + limitPriceField.getText() + " (" + currency + ")";
            else
                priceStr = limitPriceField.getText() + " (" + currency + ")";
        }
        return priceStr;
    }

    /**
     * Checks the order type and TIF against the selected destination to ensure that
     * the destination is capable of handling that order.
     *
     */
    protected boolean checkDestination(OEFieldOrderType oTypeF, Object destObject, OETermComboBox jcbExpire) throws ValueUndefinedException
    {
        boolean retBool = true;

        // The term field is built before the destination type check, so ValueUndefinedException
        // can be thrown even when destObject is not a destination.
        OEFieldTerm termF = (OEFieldTerm) createField(31,
                OrderEntryStrings.TIF_STRING, jcbExpire);
        // Anything other than an OEFieldDestination passes unchecked and returns true.
        if (destObject instanceof OEFieldDestination)
        {
            OEFieldDestination destF;
            // For a custom destination, destObject is only type-checked and customDestParent is
            // what gets verified.
            if (isCustomDest)
                destF = customDestParent;
            else
                destF = (OEFieldDestination) destObject;

            // A non-zero result from verifyOrderType or verifyTerm is an error code and is passed
            // to showDestinationError.
            int orderType = destF.verifyOrderType(oTypeF.getInteger());
            if (orderType != 0)
            {
                showDestinationError(orderType);
                retBool = false;
            }

            int term = destF.verifyTerm(termF.getInteger());
            if (term != 0)
            {
                showDestinationError(term);
                retBool = false;
            }

            // checkAfterHours is placed before retBool, so it always runs and can report its own
            // error even after an earlier check failed.
            retBool = checkAfterHours(destF) && retBool;
        }
        return retBool;
    }

    protected class TermComboActionListener implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            Object obj = e.getSource();
            if (obj instanceof TermComboBox)
            {
                TermComboBox cb = (TermComboBox) obj;
                // Only GTD selections on a TermComboBox are handled. Other sources and terms are
                // ignored.
                if (cb.isGTD())
                {
                    boolean showTime = true;

                    OEFieldDestination dest = getSelectedDestination();
                    if (!dest.allows(512)
                            && dest.allows3(8192))
                        showTime = false;

                    cb.setGTD(getSymbolData(), showTime);
                }
            }
        }
    }

    protected boolean sendOrder(OEMessage orderMessage)
    {
        return sendOrder(orderMessage, subscribedSymbolData);
    }

    protected boolean sendOrder(OEMessage orderMessage, SymbolData orderSymbolData)
    {
        // add the wheel fields before anything else is done with the order message
        if (OEUtil.isWheelDestination(orderMessage, orderSymbolData))
        {
            OEUtil.addWheelFields(orderMessage, orderSymbolData);
        }

        boolean orderSent = false;
        // When target verification fails nothing is sent, but the panel-lock step below still
        // runs.
        if (isVerifiedAgainstTarget(orderMessage))
        {
            //try to send the order to the OEMasterView first, otherwise send directly to server
            if (getMasterView() != null)
            {
                // The master view's own sendOrder decides the rest, so LastOrderSent is not
                // updated on this path.
                orderSent = getMasterView().sendOrder(orderMessage, orderSymbolData);
            }
            else if (SymbolDataUtil.isSpreadOrMultiLegType(orderSymbolData))
            {
                //normal order handling, but apply futures spread handling
                FuturesSpreadVerifier verifier = new FuturesSpreadVerifier(this, orderSymbolData, orderMessage);
                orderSent = OEServerConnection.sendMessage(orderMessage, verifier);
                if (orderSent)
                    LastOrderSent.setLastOrder(orderMessage);
            }
            else
            {
                // The order may be split into several messages. All of them share one compliance
                // basket, opened before the first send and closed after the last one whatever the
                // results.
                OEMessage[] orders = AGPositionPendingQuantityHelper.handleSplitOrder(orderMessage, orderSymbolData);

                int accountCompanyId = OrderCompliance.getAccountCompanyID(orderMessage);
                String basketId = OrderCompliance.beginOrderCompliance(orders, accountCompanyId);

                for(OEMessage message : orders)
                {
                    //normal order handling
                    NewOrderVerifier verifier = new NewOrderVerifier(orderMessage, orderSymbolData, OESettingsData.getDefaults(), "", "");
                    String flipSideOverride = message.getString(299);
                    // Only the exact lowercase string "false" in field 299 turns on the
                    // flipping-side override.
                    if (flipSideOverride != null && flipSideOverride.equals("false"))
                    {
                        NewOrderVerifierOverrides overrides = new NewOrderVerifierOverrides();
                        overrides.setOverrideFlippingSide(true);
                        verifier.addOverrides(overrides);
                    }

                    // orderSent is overwritten on each pass, so the method reports the result of
                    // the last split message only.
                    orderSent = OEServerConnection.sendMessage(message, verifier);
                    if (orderSent)
                        LastOrderSent.setLastOrder(message);
                }

                OrderCompliance.endOrderCompliance(basketId, accountCompanyId);
            }
        }

        //lock the order panel after sending if configured to do so
        if (OESettingsData.isLockedOrderPanel() && OESettingsData.getLockedOrderPanelMode() == 1)
        {
            //if the parent frame is a OC Frame, then try to lock the panel from within there.
            if (getMainFrame() instanceof OCFrame)
            {
                View view = ((OCFrame) getMainFrame()).getViewContainer().getView();
                if (view instanceof OCView)
                {
                    ((OCView) view).lockPanel(true);
                }
            }
            else //request from the OE panel
            {
                lockPanel(true);
            }
        }

        return orderSent;
    }

    /**
     * Notifies all plugin event handlers of this event. Plugins can take specific action based on this event.
     * @param actionEventID - identifier for the event to notify
     */
    public void fireAutoPluginActionEvent(int actionEventID)
    {
        // Only IDs 1, 2, 11 and 19 raise events. Any other ID is ignored.
        switch (actionEventID)
        {
            case 1:
                notifyPlugins(this, new AutoPluginActionEvent(this, 1, getOrderSymbolData()));
                break;
            case 2:
                try
                {
                    // A failure reading the selected account is logged at debug level and no event
                    // is sent.
                    notifyPlugins(this, new AutoPluginActionEvent(this, 2, getToolBar().getAccountComboBox().getSelectedItem()));
                }
                catch (Exception ex)
                {
                    log.debug("unable to send acount, ex=" + ex.getMessage());
                }
                break;
            case 11:
                notifyPlugins(this, new AutoPluginActionEvent(this, 11, getOrderSymbolData()));
                break;
            case 19:
                try
                {
                    if (getToolBar() != null)
                        notifyPlugins(this, new AutoPluginActionEvent(this, 19, getToolBar().getRefID()));
                }
                catch (Exception ex)
                {
                    log.debug("unable to send Ref ID, ex=" + ex.getMessage());
                }
                break;
        }
    }

    /**
     * Notifies action event listeners of the given event. The first parameter is the view that
     * generated the event, the second the event itself.
     * @param source
     * @param event
     */
    protected void notifyPlugins(OEView source, AutoPluginActionEvent event)
    {
        // The master view is preferred. Without one, the outermost ChangeTicketPluginParent
        // receives the event. That fallback forwards a null event, while the master-view path
        // drops it.
        OEMasterView masterView = getMasterView();
        if (masterView == null)
        {
            //fall back to a change ticket plugin parent
            ChangeTicketPluginParent pluginParent = getChangeTicketPluginParent();
            if (pluginParent != null)
            {
                pluginParent.notifyPlugins(event);
            }
            else
            {
                log.debug("master view is null, unable to broadcast plugin event");
            }
        }
        else if (event != null)
        {
            masterView.notifyPlugins(source, event);
        }
    }

    /**
     * Search the parents of this to find the ChangeTicketPluginParent interface type, stopping at a dialog.
     * The outermost match is returned.
     * @return ChangeTicketPluginParent - Order Entry is Parent (proxy view) for all change ticket plugins
     * @see ChangeTicketPluginParent
     */
    protected ChangeTicketPluginParent getChangeTicketPluginParent()
    {
        ChangeTicketPluginParent parent = null;

        Component comp = getParent();
        while (comp != null)
        {

            // Later matches overwrite earlier ones, so the outermost ancestor wins.
            if (comp instanceof ChangeTicketPluginParent)
            {
                parent = (ChangeTicketPluginParent) comp;
            }
            // The dialog is tested after the match check, so a JDialog that is itself a
            // ChangeTicketPluginParent is still returned. Other window types do not stop the walk.
            if (comp instanceof JDialog) //we never need to go up beyond a window
            {
                break;
            }
            comp = comp.getParent();
        }
        return parent;
    }

    public void loadLayout()
    {
        new InvokeLater()
        {
            @Override
            public void run()
            {
                // This runs deferred through InvokeLater. Clearing the field after the call means
                // a stored layout is applied only once. With nothing stored, the call does
                // nothing.
                loadLayout(autoLoadLayout);
                autoLoadLayout = null;
            }
        }.invoke();
    }

    public void loadLayout(AutoLoadLayoutData alld)
    {
        if (alld != null)
            loadLayout(alld.getName(), alld.getLayout());
    }

    @Override
    public void loadLayout(String name, SettingsData layout)
    {
        super.loadLayout(name, layout);

        // Keys are the layout name plus the suffix. TOOLBAR_VISIBLE starts with a dot and
        // HIDE_TOOLS_LID does not, so a layout named "OE1" uses "OE1.toolbar.visible" and
        // "OE1toolbar.hide.tools". saveLayout builds the same keys, and the two must stay in step.
        String layoutItem = layout.get(name + TOOLBAR_VISIBLE);
        log.debug(name + ", toolbar visible? " + layoutItem);
        boolean isVisible = true;
        if (layoutItem != null && layoutItem.equalsIgnoreCase("false"))
            isVisible = false;
        setToolBarVisible(isVisible);

        String hideToolsStr = layout.get(name + HIDE_TOOLS_LID);
        if (hideToolsStr != null)
        {
            // Only a value that reads "true" after trimming, in any case, hides the tools. Any
            // other non-null value shows them, and a missing key leaves the toolbar as it is.
            boolean hideTools = hideToolsStr.trim().compareToIgnoreCase("true") == 0;
            getToolBar().setToolsHidden(hideTools);
        }

        // Layouts loaded while disconnected are kept so that the no-argument loadLayout() can
        // apply them again later.
        if (!isConnected())
        {
            autoLoadLayout = new AutoLoadLayoutData(name, layout);
        }
    }

    @Override
    public void saveLayout(String name, SettingsData layout)
    {
        super.saveLayout(name, layout);
        log.debug(name + ", toolbar visible? " + isToolBarVisible());
        layout.put(name + TOOLBAR_VISIBLE, String.valueOf(isToolBarVisible()));
        log.debug(name + ", linked= " + getLinked());
        layout.put(name + "Linked", Integer.toString(getLinked()));

        boolean hideTools = getToolBar().isToolsHidden();
        layout.put(name + HIDE_TOOLS_LID, hideTools ? "true" : "false");
    }

    public void setLinked(int linked, boolean notify)
    {
        // Pass notify false when reacting to another view, so changes do not echo between linked
        // views.
        if (notify)
        {
            OEMasterView masterView = getMasterView();
            if (masterView != null)
            {
                masterView.notifyLinkedChanged(linked, this);
            }
        }

        OEToolBar oetb = getToolBar();
        if (oetb != null)
        {
            oetb.getLinkButton().setLinked(linked);
        }
    }

    @Override
    public void setLinked(int linked)
    {
        setLinked(linked, true);
    }

    @Override
    public int getLinked()
    {
        // Without a toolbar the view reports link group 0.
        if (getToolBar() == null)
            return 0;
        else
            return getToolBar().getLinked();
    }

    @Override
    public void oeViewLinkedChanged(int linked, Object source)
    {
        if (source == null)
            return;
        // A view ignores its own notifications. It passes notify false so the change is not
        // broadcast again to other views.
        if (this != source)
        {
            setLinked(linked, false);
            LinkButton linkButton = getToolBar().getLinkButton();
            if (linkButton != null)
            {
                linkButton.setLinked(linked);
            }
        }
    }

    //*************************************************************************
    //                          Account Handling
    //*************************************************************************

    protected void reselectAccount()
    {
        OEToolBar oetb = getToolBar();
        if (oetb != null)
        {
            AccountComboBox comboBox = oetb.getAccountComboBox();
            if (comboBox != null && comboBox.getModel().getSize() > 0)
            {
                // Setting the index again re-fires selection. When nothing is selected, -1 becomes
                // 0 and the first entry is picked. An empty combo is left alone.
                int selectedIndex = comboBox.getSelectedIndex();
                if (selectedIndex < 0)
                    selectedIndex = 0;

                comboBox.setSelectedIndex(selectedIndex);
            }
        }
    }

    public OEMessageAccount getAccountInfo()
    {
        OEToolBar oetb = getToolBar();
        // The cached account is refreshed from the toolbar only when the toolbar and its combo are
        // both visible. Otherwise the last stored account is returned, which may be null.
        if (oetb != null && oetb.isVisible())
        {
            AccountComboBox acb = oetb.getAccountComboBox();
            if (acb != null && acb.isVisible())
            {
                OEMessageAccount selectedAccount = oetb.getSelectedAccountMessage();
                if (selectedAccount != null)
                    setCurrentAccount(selectedAccount);
            }
        }

        return currentAccount;
    }

    protected void setAccountInfo(OEMessageAccount account)
    {
        if (account != null)
        {
            OEToolBar oetb = getToolBar();
            if (oetb != null)
            {
                try
                {
                    // While the toolbar blanks out the account, the given account is not stored
                    // either.
                    if (!oetb.isBlankOutAccount())
                    {
                        setCurrentAccount(account);
                        oetb.setAccountNumber(account.getAccountNumber());
                    }
                }
                catch (Exception e)
                {
                }
            }
        }
    }

    /**
    * Should be called only if this view is for change order mode.
    *
    * Sets the current account and passes it to the toolbar as the change order account.
    *
    */
    protected void setChangeOrderAccount(OEMessageAccount account)
    {
        if (account != null)
        {
            // Unlike setAccountInfo, this stores the account before touching the toolbar,
            // regardless of blank-out.
            setCurrentAccount(account);
            OEToolBar oetb = getToolBar();
            if (oetb != null)
            {
                try
                {
                    oetb.setChangeOrderAccount(account);
                }
                catch (Exception e)
                {
                }
            }
        }
    }

    protected void setAccountIfPresent(String accountName)
    {
        // Null or empty names are ignored, and lookup tries the display name before the account
        // name.
        if ((accountName != null) && (accountName.length() > 0))
        {
            OEMessageAccount account = OEServerConnection.getAccountCollection().getAccountByDisplayName(accountName);
            if (account == null)
            {
                account = OEServerConnection.getAccountCollection().getAccountByName(accountName);
            }

            if (account != null)
                setAccountInfo(account);
            else
                StringOut.println("Account not found: " + accountName);
        }
    }

    /**
     * Returns the account of the cycled target if cycled target overrides apply and
     * "tms.overrideDefaultAccount" is set in the defaults, otherwise the given default account.
     *
     * @param cycledTarget
     * @param defaultAccount
     * @return
     */
    protected String getCycledTargetOrDefaultAccount(NTarget cycledTarget, String defaultAccount)
    {
        String account = null;
        NTarget target = cycledTarget;
        if (shouldDoCycledTargetOverrides(target, isChangeTicket()))
        {
            OrderEntryDefaults defaults = getDefaults();
            boolean overrideAccount = defaults.getBooleanProperty(null,
                    "tms.overrideDefaultAccount", false);
            if (overrideAccount)
                account = target.getAccount();
        }
        // An empty target account also falls back to the default. For example, a target account of
        // "" with default "ACC1" returns "ACC1".
        if (Util.isEmpty(account))
            account = defaultAccount;
        return account;
    }

    public void updateDefaultsAccountFromRules()
    {
        // This applies only to non-change tickets whose target panel is creating a new target.
        if (isUseCustomerRulesForDefaultAccount() && !isChangeTicket())
        {
            TargetDetailPanel detailPanel = getTargetDetailPanel();
            if (detailPanel != null && detailPanel.isCreateNewTarget())
            {
                // checkTarget is false here, so no cycled-target override applies.
                setOEDefaultsAccount(getOrderDefaultSet(), false, null);
            }
        }
    }

    private void setOEDefaultsAccount(OrderDefaultSet defaultSet, boolean checkTarget, NTarget cycledTarget)
    {
        getDefaultAccountName(getOrderSymbolData(), new RequestCompleteListener<String>()
        {
            @Override
            public void handleRequestComplete(final String accountName, int ccode)
            {
                //apply the account on the event dispatch thread
                SwingUtilities.invokeLater(() ->
                {
                    String account = accountName;
                    if (checkTarget && cycledTarget != null)
                    {
                        account = getCycledTargetOrDefaultAccount(cycledTarget, account);
                    }

                    setAccount(account);
                });
            }
        });
    }

    private boolean isUseCustomerRulesForDefaultAccount()
    {
        TargetDetailPanel targetDetails = getTargetDetailPanel();
        return ((targetDetails != null) &&
                CustomerRulesService.isEnableService() &&
                OECustomTargetTicketDefs.isAllowSchonfeldFund());
    }

    /**
     * Passes the name of a default account to the listener: from the customer rules service if enabled,
     * from the oe defaults settings otherwise, or null if none is set
     * @param symbolData
     * @param accountNameListener
     */
    public void getDefaultAccountName(SymbolData symbolData, final RequestCompleteListener<String> accountNameListener)
    {
        String accountName = null;
        boolean notifyListenerNow = true;
        OrderEntryDefaults oeDefaults = OESettingsData.getDefaults();
        // With no symbol data or no defaults, the listener gets null immediately.
        if (symbolData != null && oeDefaults != null)
        {
            OrderDefaultSet defaultSet = oeDefaults.getOrderDefaultSet(symbolData);
            if (defaultSet != null)
            {
                boolean callRulesService = isUseCustomerRulesForDefaultAccount();
                if (callRulesService)
                {
                    TargetDetailPanel targetDetails = getTargetDetailPanel();
                    Map<String, Object> customMap = null;
                    String fund = targetDetails.getFund();
                    // The fund is passed to the rules service only when it is non-empty. Otherwise
                    // customMap stays null.
                    if (!Strings.isNullOrEmpty(fund))
                    {
                        customMap = new HashMap<>();
                        customMap.put("targetFund", fund);
                    }

                    // we will notify the listener after a callback
                    notifyListenerNow = false;
                    // The account arrives through this callback, possibly later, and the listener
                    // is called from there instead of below. Either way the listener is called
                    // exactly once.
                    CustomDefaultsUtil.getStringProperty(symbolData, oeDefaults, defaultSet, "oe.account.name", OrderEntryStrings.NONE_STRING, customMap, new RequestCompleteListener<String>()
                    {
                        @Override
                        public void handleRequestComplete(String accountName, int ccode)
                        {
                            //null string check, just in case
                            if (accountName != null && (accountName.isEmpty() || accountName.equalsIgnoreCase(OrderEntryStrings.NONE_STRING)))
                            {
                                accountName = null;
                            }

                            accountNameListener.handleRequestComplete(accountName, 0);
                        }

                    });
                }
                else
                {
                    accountName = CustomDefaultsUtil.getStringProperty(symbolData, oeDefaults, defaultSet, "oe.account.name", OrderEntryStrings.NONE_STRING);
                }
            }
        }

        // notify the listener immediately
        if (notifyListenerNow)
        {
            //null string check
            if (accountName != null && (accountName.isEmpty() || accountName.equalsIgnoreCase(OrderEntryStrings.NONE_STRING)))
            {
                accountName = null;
            }

            accountNameListener.handleRequestComplete(accountName, 0);
        }

    }

    public void setAccount(String accountName)
    {
        if ((accountName != null) && (accountName.length() > 0))
        {
            //first try to match on the display name
            OEMessageAccount account = OEServerConnection.getAccountCollection().getAccountByDisplayName(accountName);
            if (account == null)
            {
                //fall back to matching on the account name
                account = OEServerConnection.getAccountCollection().getAccountByName(accountName);
            }

            OEToolBar oetb = getToolBar();
            // when launched by click trading and the account is not found, take the first account in the list
            if ((account == null) && (oetb != null) && (isLaunchedByClickTrading))
            {
                OEMessageAccount tempAccount;
                Object obj = oetb.getAccountComboBox().getItemAt(1);
                if (obj instanceof OEMessageAccount)
                {
                    tempAccount = (OEMessageAccount) obj;
                    setAccount(tempAccount);
                }
            }
            else if (account != null && oetb != null)
            {
                try
                {
                    if (!oetb.isBlankOutAccount())
                    {
                        setCurrentAccount(account);
                        oetb.setAccountNumber(account.getAccountNumber());
                    }
                }
                catch (Exception e)
                {
                }
            }
            else
            {
                reselectAccount();
            }
        }
        else
        {
            reselectAccount();
        }
    }

    /**
     * Clear the currently selected account.
     */
    public void clearAccount()
    {
        setCurrentAccount(null);
        OEToolBar oetb = getToolBar();
        if (oetb != null)
        {
            // -1 clears both the combo selection and the toolbar account number.
            oetb.getAccountComboBox().setSelectedAccount(-1);
            oetb.setAccountNumber(-1);
        }

    }

    /**
     * Clear the currently selected ref ID.
     */
    public void clearRefId()
    {
        OEToolBar oetb = getToolBar();
        if (oetb != null)
        {
            //make sure defaults list is updated..
            oetb.getRefIDComboBox().updateDefaultRefIDList((SymbolData) null);

        }
    }

    protected void setCurrentAccount(final OEMessageAccount currentAccount)
    {
        this.currentAccount = currentAccount;

        //deferred update of the default ref ids for the account
        new InvokeLater(currentAccount)
        {
            @Override
            public void run()
            {
                OEToolBar oetb = getToolBar();
                if (oetb != null)
                {
                    oetb.getRefIDComboBox().updateDefaultRefIDList(currentAccount, true);
                }
            }
        }.invoke();

        if (getSymbolTextField() != null)
            getSymbolTextField().setCompanyId(OEUtil.getCompanyName(currentAccount));

        //update symbol text field if view is in multi-ticket mode..
        OEMMView oemmView = null; //first check the main frame, then the parents
        // The multi-ticket view comes from the main frame if that frame provides one. Otherwise
        // the nearest OEMMView ancestor is used.
        MainFrame mainFrame = getMainFrame();
        if (mainFrame instanceof OEMMParentFrame)
            oemmView = ((OEMMParentFrame) mainFrame).getOEMMView();

        if (oemmView == null)
        {
            Container parent = getParent();
            while (parent != null)
            {
                if (parent instanceof OEMMView)
                {
                    oemmView = (OEMMView) parent;
                    break;
                }
                parent = parent.getParent();
            }
        }

        if (oemmView != null)
            oemmView.setSymbolTextFieldCompanyId(currentAccount);
    }

    protected boolean isSymbolChanging(SymbolData symbolData)
    {
        // test for a real change in the subscribed symbol
        if (lastSymbol != null && lastSymbol.equals(symbolData.getSubscribedSymbolString()))
        {
            return false;
        }
        else
        {
            lastSymbol = symbolData.getSubscribedSymbolString();
            return true;
        }
    }

    @Override
    public void setVisible(boolean isVisible) {  //the visible callback

        // Locking happens before super.setVisible, so a locked ticket is already locked when it
        // appears.
        if (OESettingsData.isLockedOrderPanel() && isVisible) {
            lockPanel(true);
        }

        super.setVisible(isVisible);
        // The auto-plugin events are fired only when the view is shown, after the superclass has
        // made it visible.
        if (isVisible) { //update auto plugin
            fireAutoPluginActionEvent(1);
            fireAutoPluginActionEvent(11);
            fireAutoPluginActionEvent(2);
            fireAutoPluginActionEvent(4);
            fireAutoPluginActionEvent(5);
            fireAutoPluginActionEvent(19);
        } else {
            // A click-trading ticket keeps its focus component across hide; other tickets drop it.
            if (!isLaunchedByClickTrading) {
                // clear the focus component of a ticket not launched by click trading
                clickTradingFocusComponent = null;
            }
        }
    }

    protected void initLockPanelCallback() {
        // The lock button and its callback are installed only in locked-panel mode 3.
        if (OESettingsData.isLockedOrderPanel() && OESettingsData.getLockedOrderPanelMode() == 3) {
            OEToolBar toolBar = getToolBar();
            if (toolBar != null) {
                toolBar.setLockTicketButtonVisible(true);
                toolBar.setLockMethod(component -> lockPanel(true));
            }
        }
    }

    public void getInitTradingLockedStatusListener() {
        if (mainFrame != null && mainFrame.getViewContainer() != null) {
            if (mainFrame instanceof OEMMParentFrame) {
                OEMMView oemmView = ((OEMMParentFrame) mainFrame).getOEMMView();
                if (oemmView != null) {
                    OEMMParentView mmv = oemmView.getMMView();
                    if (mmv != null) {
                        OEToolBar toolBar = getToolBar();
                        if (toolBar != null) {
                            mmv.addPropertyChangeListenerToJLayer(toolBar.getTradingLockedStatusPropertyListener());
                        }
                    }
                }
            } else if (mainFrame instanceof OEViewContainer) {
                OEToolBar toolBar = getToolBar();
                if (toolBar != null) {
                    mainFrame.getViewContainer().addPropertyChangeListenerToJLayer(toolBar.getTradingLockedStatusPropertyListener());
                }
            }
        }
    }

    public void lockPanel(boolean lock) {
        if (mainFrame != null && mainFrame.getViewContainer() != null) {
            // Plugins are told about the lock change even when the frame is neither an
            // OEMMParentFrame nor an OEViewContainer and nothing else changes.
            notifyPlugins(this, new AutoPluginActionEvent(this, 20, lock));

            if (mainFrame instanceof OEMMParentFrame) {
                OEMMView oemmView = ((OEMMParentFrame) mainFrame).getOEMMView();
                if (oemmView != null) {
                    OEMMParentView mmv = oemmView.getMMView();
                    if (mmv != null) {
                        mmv.setPanelLocked(lock);
                    }
                }
            } else if (mainFrame instanceof OEViewContainer) {
                mainFrame.getViewContainer().setLocked(lock);

                OEToolBar toolBar = getToolBar();
                if (toolBar != null) {
                    AbstractButton lockButton = toolBar.getTradingLockedButton();
                    if (lockButton != null) {
                        // Armed and pressed are cleared so the button does not stay drawn as
                        // pressed. Selected mirrors the lock state.
                        lockButton.getModel().setArmed(false);
                        lockButton.getModel().setPressed(false);
                        lockButton.getModel().setSelected(lock);
                    }
                }
            }
        }
    }

    public void delayLocked() {
        if (mainFrame != null && mainFrame.getViewContainer() != null) {
            if (mainFrame instanceof OEMMParentFrame) {
                OEMMView oemmView = ((OEMMParentFrame) mainFrame).getOEMMView();
                if (oemmView != null) {
                    OEMMParentView mmv = oemmView.getMMView();
                    if (mmv != null) {
                        mmv.delayLocked();
                    }
                }
            } else {
                // Unlike lockPanel, any frame that is not an OEMMParentFrame goes through its view
                // container here.
                mainFrame.getViewContainer().delayLock();
            }
        }
    }

    public boolean isLockPanel() {
        // Reports false when there is no frame, no container, or no montage view.
        boolean locked = false;
        if (mainFrame != null && mainFrame.getViewContainer() != null) {
            if (mainFrame instanceof OEMMParentFrame) {
                OEMMView oemmView = ((OEMMParentFrame) mainFrame).getOEMMView();
                if (oemmView != null) {
                    OEMMParentView mmv = oemmView.getMMView();
                    if (mmv != null) {
                        locked = mmv.isOEPanelLocked();
                    }
                }
            } else {
                locked = mainFrame.getViewContainer().isLocked();
            }
        }

        return locked;
    }

    /**
     * Subscribes company position, plus short locate for that brand, for the current
     * subscribedSymbolData, then refreshes the title.
     */
    protected void changeSymbol() {
        symLog.debug(getClass().getName() + ", symbol changed");

        //set a subcription for the Company Position information
        subscribeCompanyPosition(subscribedSymbolData);

        // Short Locate
        if (CompanyBrand.isSAC()) {
            subscribeShortLocateBroker(subscribedSymbolData);
        }

        // make sure the correct version of the title is set
        setTitle();
    }

    protected abstract void updateSymbol(SymbolData sd);

    protected void doOptionsUpdateSubTarget() {

    }

    /**
     * start to track a updateSymbol action. Called when a action is initialized.
     * Tracking is stopped by stopTrackingChangeSymbolReady()
     */
    public void startTrackingChangeSymbolReady() {
        // Clearing ready here means a later isChangeSymbolReady check waits for this symbol change
        // only.
        this.trackingChangeSymbolReady.set(true);
        this.changeSymbolReady.set(false);
    }

    /**
     * stop the ChangeSymbolReady tracking started by startTrackingChangeSymbolReady.
     */
    public void stopTrackingChangeSymbolReady() {
        // The ready flag is left as is. Only startTrackingChangeSymbolReady resets it.
        this.trackingChangeSymbolReady.set(false);
    }

    /**
     * This may be called within startTrackingChangeSymbolReady(), in which case it tracks the function returning from earlier in the process.<br>
     * It may also be called at the completion of a later, happening-later-in-time process which is waited for via:<br>
     * <p>
     * if(getView().isChangeSymbolReady())
     *
     * @param readySourceMessage A message to output to stdout (if tracking is on) for where this method is being called.<br> If tracking is on and this param is null, there will be no output.<br> If tracking is off, there will be no output.
     */
    public void setChangeSymbolReady(String readySourceMessage) {
        if (readySourceMessage != null && this.trackingChangeSymbolReady.get()) {
            StringOut.println("updateSymbol action: setChangeSymbolReady; " + readySourceMessage);
        }
        // Set whether or not tracking is on. Tracking only controls the log line.
        this.changeSymbolReady.set(true);
    }

    /**
     * Check to see whether setChangeSymbolReady has been called
     *
     * @return true if setChangeSymbolReady has been called.
     */
    public boolean isChangeSymbolReady() {
        return this.changeSymbolReady.get();
    }

    /**
     * handle interface NSymbolChangedListener, we handle this event immediately
     */
    @Override
    public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
        symbolChangedNow(symbologyInfo, event);
    }

    protected void symbolChangedNow(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
        // Events for other symbologies are ignored. symbologyInfo must be non-null, because equals
        // is called on it.
        if (!symbologyInfo.equals(subscribedSymbologyInfo)) {
            return;
        }

        if (event.isEventType(1)) {
            symLog.debug(getClass().getName() + ", symbol changed: " + event.getSymbolData().getSubscribedSymbolString());

            SymbolData sd = event.getSymbolData();
            // This is a reference comparison. Re-sending the same SymbolData instance does no
            // work, and neither the UI update nor enableActionButtons runs.
            if (sd != subscribedSymbolData) {
                // The field is assigned on the calling thread before the deferred block runs, so
                // later events already see the new symbol.
                subscribedSymbolData = event.getSymbolData();
                new InvokeLater(subscribedSymbolData) {
                    @Override
                    public void run() {
                        OEToolBar toolBar = getToolBar();

                        if (toolBar == null) {
                            return;
                        }

                        // Cycling defaults is on when the property is absent.
                        boolean cycleDefaults = defaults.getBooleanProperty(null, "preference.defaults.cycle", true);
                        // Order matters: subscriptions and title come first, then reference ids,
                        // then the subclass symbol update, and the ready flag is set last.
                        changeSymbol();
                        updateRefID(getDefaults(), (SymbolData) getObject(), cycleDefaults, getDeferredDefaultsRefId());
                        updateSymbol((SymbolData) getObject());

                        if (getSelectedTarget(false) != null) {
                            doOptionsUpdateSubTarget();
                        }

                        setTitle();
                        toolBar.setSymbol(subscribedSymbolData);
                        // The expired-futures check only runs for the ticket that is its master
                        // view's current view inside an OEParentFrame.
                        if ((getMainFrame() instanceof OEParentFrame) && getView() == getMasterView().getCurrentView()) {
                            OEParentFrame oeParentFrame = (OEParentFrame) getMainFrame();
                            if (mainFrame instanceof InitialSymbolLoaded) {
                                // The initial symbol is marked as loaded only while a layout is
                                // loading.
                                if (ExpiredFuturesManager.getInstance().isLayoutLoading()) {
                                    ((InitialSymbolLoaded) mainFrame).setIntitalSymbolLoaded(true);
                                }
                            }
                            AutoRollExpiredFuturesUtil.checkExpiredFutures(oeParentFrame.getCurrentOEView(), subscribedSymbolData, getSymbolTextField());
                        }

                        // This is set only when a toolbar exists. Without one the run returns
                        // early and isChangeSymbolReady stays false.
                        setChangeSymbolReady("after symbol subscription was processed");
                    }
                }.invoke();

                // This runs right away on the calling thread, before the deferred symbol update
                // has run.
                if (getMasterView() != null) {
                    getMasterView().enableActionButtons();
                }
            }
        } else if (event.isEventType(2)) {
            final SymbolData sd = subscribedSymbolData;
            if (sd != null) {
                // Coalesces bursts of type-2 events into at most one queued update. Ten events
                // before the EDT gets to it cause a single updateSymbol call.
                if (symbolUpdatePending.compareAndSet(false, true)) {
                    SwingUtilities.invokeLater(() -> {
                        // The flag is cleared before updating, so an event that arrives during
                        // updateSymbol queues another pass instead of being lost.
                        symbolUpdatePending.set(false);
                        // Skipped if a type-1 event replaced the subscribed symbol after this
                        // update was queued.
                        if (sd == subscribedSymbolData) updateSymbol(sd);
                    });
                }
            }
        }
    }

    @Override
    public int getChangeTypeMask() {
        // All bits are set, so every change type passes the mask.
        return -1; // we want to be notified about all symbol changes
    }

    @Override
    public void oeViewSymbolChanged(String symbol, Object source) {
        symLog.debug(getClass().getName() + ", symbol " + symbol + " from " + source);

        if (symbol == null) {
            return;
        }

        if (source == null) {
            return;
        }

        // The ticket that raised the change is skipped, which keeps a ticket from re-applying its
        // own symbol.
        if (this == source) {
            return;
        }

        // Only visible tickets that have a symbol field follow another view's symbol.
        if (isVisible() && getSymbolTextField() != null) {
            // Views in the same ILFrame get the four-argument setText. Views anywhere else get the
            // two-argument form.
            if (source instanceof View && getParentILFrame() == ((View) source).getParentILFrame()) {
                getSymbolTextField().setText(symbol, true, false, false);
            } else {
                getSymbolTextField().setText(symbol, true);
            }
        }
    }

    protected String getSymbolDescription() {
        return getSymbolDescription(getOrderSymbolData());
    }

    protected String getSymbolDescription(SymbolData sd) {
        String symbolDesc = "";
        if (sd != null) {
            // Returns "" when there is no SymbolData, no name attribute or no value.
            SymbolNameAD symbolName = (SymbolNameAD) sd.getAttribute(3852);
            if (symbolName != null) {
                Object value = symbolName.getValue();
                if (value != null) {
                    symbolDesc = value.toString();
                    // Only one trailing space is removed. "ABC  " becomes "ABC ".
                    if (symbolDesc != null && symbolDesc.endsWith(" ")) {
                        symbolDesc = symbolDesc.substring(0, symbolDesc.length() - 1);
                    }
                }
            }
        }

        if (symbolDesc != null) {
            // Normalizes comma spacing in two passes. "A,B, C" first becomes "A,B,C", then "A, B,
            // C". Neither pattern contains regex metacharacters.
            symbolDesc = symbolDesc.replaceAll(", ", ",");
            symbolDesc = symbolDesc.replaceAll(",", ", ");
        }

        return symbolDesc;
    }

    /**
     * check whether the Destination is one of the restricted destinations
     *
     * @return boolean - true, if the destination is listed among the restricted destinations
     */
    protected boolean defaultBrokerRequiredByDestination(String destination) {
        boolean defaultBrokerRequired = false;
        OEField restrictedDestField;
        OEDestinations destinations = OEServerConnection.getDestinations();

        if (destinations != null) {
            String restrictedDest;
            // The first matching restricted destination ends the search. With no destinations this
            // returns false. destination must be non-null whenever any restricted field exists.
            for (Iterator<OEField> iterator = destinations.findFieldsIterator(829); iterator.hasNext(); ) {
                restrictedDestField = iterator.next();
                restrictedDest = restrictedDestField.getDataAsString();
                if (destination.equals(restrictedDest)) {
                    defaultBrokerRequired = true;
                    break;
                }
            }
        }

        return defaultBrokerRequired;
    }

    /**
     * This and the boolean overload must carry the same eight keys. Values are strings, and any
     * key missing from the defaults reads as "true".
     */
    public static Map<String, String> getVisibleButtonMap(OrderEntryDefaults defaults) {
        Map<String, String> visibleButtonMap = new HashMap<String, String>(8);
        String showButton = defaults.getProperty(null, "oe.view.showCancelLast", "true");
        visibleButtonMap.put("oe.view.showCancelLast", showButton);

        showButton = defaults.getProperty(null, "oe.view.showCancelSymbol", "true");
        visibleButtonMap.put("oe.view.showCancelSymbol", showButton);

        showButton = defaults.getProperty(null, "oe.view.showCancelAll", "true");
        visibleButtonMap.put("oe.view.showCancelAll", showButton);

        showButton = defaults.getProperty(null, "oe.view.showBuy", "true");
        visibleButtonMap.put("oe.view.showBuy", showButton);

        showButton = defaults.getProperty(null, "oe.view.showSell", "true");
        visibleButtonMap.put("oe.view.showSell", showButton);

        showButton = defaults.getProperty(null, "oe.view.showSellShort", "true");
        visibleButtonMap.put("oe.view.showSellShort", showButton);

        showButton = defaults.getProperty(null, "oe.view.showSSX", "true");
        visibleButtonMap.put("oe.view.showSSX", showButton);

        showButton = defaults.getProperty(null, "oe.view.buyCover", "true");
        visibleButtonMap.put("oe.view.buyCover", showButton);

        return visibleButtonMap;
    }

    /**
     * Every button gets the same value, either "true" or "false".
     */
    public static Map<String, String> getVisibleButtonMap(boolean forceShowButton) {
        Map<String, String> visibleButtonMap = new HashMap<String, String>(8);
        String showButton = Boolean.toString(forceShowButton);
        visibleButtonMap.put("oe.view.showCancelLast", showButton);
        visibleButtonMap.put("oe.view.showCancelSymbol", showButton);
        visibleButtonMap.put("oe.view.showCancelAll", showButton);
        visibleButtonMap.put("oe.view.showBuy", showButton);
        visibleButtonMap.put("oe.view.showSell", showButton);
        visibleButtonMap.put("oe.view.showSellShort", showButton);
        visibleButtonMap.put("oe.view.showSSX", showButton);
        visibleButtonMap.put("oe.view.buyCover", showButton);
        return visibleButtonMap;
    }

    public boolean isClickTradingSymbolCycled() {
        return clickTradingSymbolCycled;
    }

    public void setClickTradingSymbolCycled(boolean clickTradingSymbolCycled) {
        this.clickTradingSymbolCycled = clickTradingSymbolCycled;
    }

    public void setUseAttachedTicketLevelIIClickTrade(boolean useAttachedTicketLevelIIClickTrade) {
        this.useAttachedTicketLevelIIClickTrade = useAttachedTicketLevelIIClickTrade;
    }

    public boolean isUseAttachedTicketLevelIIClickTrade() {
        return useAttachedTicketLevelIIClickTrade;
    }

    public void clickTradingInitDone() {
        // The compliance plugin is refreshed only for tickets launched by click trading.
        if (isLaunchedByClickTrading && pmsComplianceOrderPlugin != null) {
            updatePMSComplianceOrderPlugin();
        }
    }

    public boolean isLaunchedByClickTrading() {
        return isLaunchedByClickTrading;
    }

    public void setLaunchedByClickTrading(boolean isLaunchedByClickTrading) {
        this.isLaunchedByClickTrading = isLaunchedByClickTrading;
    }

    // starts the timers that clear the click trading flags
    protected void clearClickTradingFlags(int delay) {
        clickTradeTimerProvider1.start();
        clickTradeTimerProvider2.start();
    }

    /**
     * Resets all click-trading and deferred-default state, then sends the plugins side value -2.
     */
    public void clearClickTradingFlags() {
        clickTradingMessage = null;
        isLaunchedByClickTrading = false;
        clickTradingSymbolCycled = false;

        // order side restrictions
        clickTradingSide = 0;

        clickTradingSize = 0;
        useAttachedTicketLevelIIClickTrade = false;
        deferredDefaults = null;
        deferredDefaultsSide = 0;
        StringOut.println("clearClickTradingFlags...notify plugins clear side restriction");
        notifyPlugins(this, new AutoPluginActionEvent(this, 17, Integer.valueOf(-2))); //clear any existing plugins side restriction
    }

    /**
     * Reads the hosting frame's flag, unlike isLaunchedByClickTrading, which reads this view's
     * field. Other frame types report false.
     */
    public boolean launchedByClickTrading() {
        boolean launchedByClickTrading = false;

        MainFrame mainFrame = getMainFrame();
        if (mainFrame != null) {
            if (mainFrame instanceof OEParentFrame) {
                launchedByClickTrading = ((OEParentFrame) mainFrame).isLaunchedByClickTrading();
            } else if (mainFrame instanceof OEMMParentFrame) {
                launchedByClickTrading = ((OEMMParentFrame) mainFrame).isLaunchedByClickTrading();
            }
        }

        return launchedByClickTrading;
    }

    protected void initCreateTargetField(CreateTargetTicket createTargetField, OECustomTicket customTicket) {
        if (createTargetField != null) {
            // The field is supported only when the feature is available and the custom ticket
            // defines "checkbox.create.target". Otherwise it is explicitly turned off.
            if (customTicket != null && CreateTargetTicket.isCreateTargetFeatureSupported() && customTicket.containsFieldKey("checkbox.create.target")) {
                createTargetField.setSupported(true);
                createTargetField.initSettings(customTicket.getCreateTargetSettings());
                createTargetField.setIsChangeOrder(isChangeTicket());
            } else {
                createTargetField.setSupported(false);
            }
        }
    }

    protected void notifyDeferredDefaultsSide() {
        int side = deferredDefaultsSide;
        // Only a positive side is sent to the plugins.
        if (side > 0) {
            // A pending timeout is stopped so it cannot clear the restriction being set up.
            if (clearDeferredDefaultsSideTimer != null && clearDeferredDefaultsSideTimer.isRunning()) {
                clearDeferredDefaultsSideTimer.stop();
            }
            notifyPlugins(this, new AutoPluginActionEvent(this, 17, Integer.valueOf(side))); //set up side restriction
        }
    }

    protected void clearDeferredDefaultsSide(boolean now) {
        if (clearDeferredDefaultsSideTimer != null && clearDeferredDefaultsSideTimer.isRunning()) {
            clearDeferredDefaultsSideTimer.stop();
        }

        // An immediate clear sends 0. The timeout path sends -2 instead.
        if (now) {
            deferredDefaultsSide = 0;
            notifyPlugins(this, new AutoPluginActionEvent(this, 17, Integer.valueOf(0))); // clear side restrictions
        } else {
            // The current side is re-sent before the countdown starts.
            notifyDeferredDefaultsSide();

            // The timer is created once and reused. Each call restarts the one-shot countdown, so
            // repeated calls push the clear further out.
            if (clearDeferredDefaultsSideTimer == null) {
                int delay = 2000;
                if (this instanceof OptionsTicket) {
                    // For example, an options ticket keeps the side restriction for 4000 ms
                    // instead of 2000 ms.
                    delay = 4000; // longer delay for options
                }
                clearDeferredDefaultsSideTimer = new Timer(delay, new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        deferredDefaultsSide = 0; //timeout clear side restriction
                        notifyPlugins(OEView.this, new AutoPluginActionEvent(this, 17, Integer.valueOf(-2))); // clear side restrictions
                    }

                });
                clearDeferredDefaultsSideTimer.setRepeats(false);
            }
            clearDeferredDefaultsSideTimer.start();
        }
    }

    protected JScrollPane getViewScrollPane() {
        // The search stops at an OEMasterView. A ticket inside a master view never reports an
        // outer scroll pane.
        for (Container parent = getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof OEMasterView) {
                return null;
            } else if (parent instanceof JScrollPane) {
                return (JScrollPane) parent;
            }
        }
        return null;
    }

    protected int getViewHorizontalScrollBarHeight(JScrollPane sp) {
        int h = 0;

        if (sp != null) {
            // check if an scrollbar is used
            h = sp.getHorizontalScrollBar().getHeight();
            // A height of 0 usually means the bar is not laid out or not shown. ScrollBar.width is
            // the thickness of a horizontal bar as well.
            if (h == 0) {
                // fall back to the look and feel's scroll bar width
                Integer w = (Integer) UIManager.get("ScrollBar.width");
                if (w != null) {
                    h = w.intValue();
                }
            }
        }
        // Returns 0 when there is no scroll pane.
        return h;
    }

    public boolean isOEMontage() {
        MainFrame mainFrame = getMainFrame();
        // Options-combo frames and views count as montage here too.
        if (mainFrame instanceof OEMMParentFrame || mainFrame instanceof OCFrame) {
            return true;
        } else {
            for (Container parent = getParent(); parent != null; parent = parent.getParent()) {
                if (parent instanceof OEMMView) {
                    return true;
                }
            }

            for (Container parent = getParent(); parent != null; parent = parent.getParent()) {
                if (parent instanceof OCView) {
                    return true;
                }
            }

            return false;
        }
    }

    public boolean isOptionsComboView() {
        MainFrame mainFrame = getMainFrame();
        if (mainFrame instanceof OCFrame) {
            return true;
        } else {
            for (Container parent = getParent(); parent != null; parent = parent.getParent()) {
                if (parent instanceof OCView) {
                    return true;
                }
            }

            return false;
        }
    }

    public boolean shouldResizeView() {
        // While revalidation is blocked, no resize is requested, whatever the docking state.
        if (blockRevalidate) {
            return false;
        }

        // Outside a docking layout the view always resizes. Inside one, it resizes only when it
        // floats alone.
        return !isDockingLayout() || isUnDockedAndOnlyView();
    }

    public boolean isDockingLayout() {
        return ILFrame.isDocking(this);
    }

    public boolean isDocked() {
        if (isDockingLayout()) {
            ILFrame frame = getParentILFrame(this);
            if (frame != null) {
                return frame.isDocked();
            }
        }
        return false;
    }

    public boolean isUnDockedAndOnlyView() {
        if (isDockingLayout()) {
            ILFrame frame = getParentILFrame(this);
            if (frame != null) {
                DockingLayout layout = (DockingLayout) frame.getContainerLayout();
                if (layout != null && layout.isOnlyFloatingChild()) {
                    return true;
                }
            } else {
                // Without an ILFrame, being hosted in a dialog counts as undocked and alone.
                JDialog dialog = getParentDialog(this);
                if (dialog != null) {
                    return true;
                }
            }
        }
        return false;
    }
    protected void checkFirstPack()
    {
        if (! firstPackComplete)
        {
            // The flag is set before packing. If pack returns early (view not visible, montage,
            // OCFrame), the first pack is not retried.
            firstPackComplete = true;
            pack();
        }
    }
    
    /**
     * Packs the enclosing ILFrame, or the enclosing dialog when there is no frame, and only when
     * shouldResizeView allows it.
     */
    protected void pack()
    {
        if (!isVisible())
        {
        	// GUI not yet initialized
        	return;
        }
        if (isOEMontage())
        {
            // OE is within a livemontage component which positions it on the page
            // additional pack calls will reposition it badly
            return;
        }
        
        ILFrame frame = View.getParentILFrame(this);
        if (frame != null)
        {
        	if (frame instanceof OCFrame)
        	{
        		// return here to assure our sizing is not modified
        		return;
        	}
        	
            if(shouldResizeView())
            {
                frame.pack();
            }
        }
        else
        {
            JDialog dialog = View.getParentDialog(this);
            if (dialog != null)
            {
                if(shouldResizeView())
                {
                    dialog.pack();
                }
            }
        }
    }

    protected void packVerticallyLater()
    {
        // Deferred so it runs after the events already queued on the event thread.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                packVertically();
            }
        });
    }
    
    /**
     * Keeps the window's current width and sets only its height to the preferred height. Here the
     * dialog is checked before the frame, the reverse of pack.
     */
    public void packVertically()
    {
        if (!isVisible())
        {
        	// GUI not yet initialized
        	return;
        }
        
        if(!isBlockRevalidate())
        {
            revalidate();
        }
        
        if (! isOEMontage() && shouldResizeView())
        {
            JDialog dialog = getParentDialog(this);
            if (dialog != null)
            {
                // set the frame height maximum to fit the component
                Dimension preferredDim = dialog.getPreferredSize();
                Dimension currentDim = dialog.getSize();
                
                int h = 0;
                // If the content is wider than the window, a horizontal scroll bar will show, so
                // its height plus one pixel is added. For example, a preferred height of 400 with
                // a 15-pixel bar gives 416.
                if (preferredDim.width > currentDim.width)
                {
                    JScrollPane sp = getViewScrollPane();
                    if (sp != null)
                    {
                        h = getViewHorizontalScrollBarHeight(sp);
                        preferredDim.height += (h+1);
                    }
                }
                dialog.setSize(currentDim.width, preferredDim.height);
            }
            else
            {
                ILFrame frame = getParentILFrame();
                if (frame != null)
                {
                    // set the frame height maximum to fit the component
                    Dimension preferredDim = frame.getPreferredSize();
                    Dimension currentDim = frame.getSize();
                    // With this fallback the preferred width is compared with itself, so no scroll
                    // bar height is added.
                    if (currentDim == null)
                    {
                        // frame size hasnt been set yet
                        currentDim = preferredDim;
                    }
                    
                    int h = 0;
                    if (preferredDim.width > currentDim.width)
                    {
                        JScrollPane sp = getViewScrollPane();
                        if (sp != null)
                        {
                            h = getViewHorizontalScrollBarHeight(sp);
                            preferredDim.height += (h+1);
                        }
                    }
                    frame.setSize(currentDim.width, preferredDim.height);
                }
            }
        }
    }

    public abstract void requestInitialFocus();

    public abstract void requestInitialFocus(boolean tabOrderValid);

    public void requestSymbolFocus()
    {
        OESymbolTextField symbolField = getSymbolTextField();
        if(symbolField != null)
        {
            symbolField.requestFocusInWindow();
            symbolField.selectAll();
        }
    }

    public void setInitialFocus()
    {
        setInitialFocusPrivate();
    }

    public void setBestFocus()
    {
        setInitialFocusPrivate();
    }

    private void setInitialFocusPrivate()
    {
        // The click trading component is used only when it can take focus now. Otherwise the
        // subclass's initial focus is used.
        if (clickTradingFocusComponent != null && clickTradingFocusComponent.isFocusable() && clickTradingFocusComponent.isEnabled())
        {
            NSwingUtils.setFocusInvokeLater(clickTradingFocusComponent);
        }
        else
        {
            requestInitialFocus();
        }
    }

    protected void startClickTradingFocusCheck()
    {
        clickTradingFocusHandler.startTimer();
    }

    /**
     * Retries moving focus to the click trading component on a Swing timer until it holds focus or
     * the retry limit is reached.
     */
    private class ClickTradingFocusHandler implements ActionListener
    {
        private static final int DELAY = 50;
        private static final int MAX_ITERATIONS = 20; //This minimim DELAY * MAX_ITERATIONS amount of wait time before giving up on click trading focus
        private int iterations = 0;
        private Timer timer = null;

        public ClickTradingFocusHandler()
        {
            timer = new Timer(DELAY, this);
            timer.setRepeats(true);
            // Coalescing merges ticks that queue up while the event thread is busy, so a slow UI
            // does not get a burst of focus requests.
            timer.setCoalesce(true);
            // The first tick comes at 25 ms, then one every 50 ms. The 20 focus requests go out by
            // about 975 ms, and the 21st tick, at about 1025 ms, stops the timer.
            timer.setInitialDelay(DELAY/2);
        }

        public void startTimer()
        {
            // Stopping before resetting the count restarts the full retry window if a check is
            // already running.
            timer.stop();
            iterations = 0;
            timer.start();
        }

        public void actionPerformed(ActionEvent e)
        {
            StringOut.println("Check Click Trading Focus Component " + (iterations+1));
            Component clickFocusComp = clickTradingFocusComponent;
            // With no component to focus, fall back once to the normal initial focus and stop
            // retrying.
            if (clickFocusComp == null)
            {
                timer.stop();
                setInitialFocus();
                return;
            }

            if (isFocusedComponent(clickFocusComp))
            {
                timer.stop();
            }
            else if (iterations >= MAX_ITERATIONS)
            {
                timer.stop();
            }
            else
            {
                Component comp = clickFocusComp;
                // A spinner takes focus through its text field. If that is null, the spinner
                // itself is used.
                if (comp instanceof NumberSpinner)
                {
                    comp = ((NumberSpinner)clickFocusComp).getTextField();
                }
                if (comp == null)
                {
                    comp = clickFocusComp;
                }
                if (comp != null)
                {
                    comp.requestFocusInWindow();
                }

                // Only unsuccessful attempts are counted, so the timer stops on the first tick
                // after the 20th attempt.
                ++iterations;
            }
        }

        private boolean isFocusedComponent(Component component)
        {
            if (component == null)
                return false;
            //on windows the editable spinner text field, on mac the spinner itself might have the focus
            if (component.isFocusOwner())
                return true;
            else if (component instanceof JSpinner)
            {
                JSpinner spinner = (JSpinner)component;
                JComponent editor = spinner.getEditor();
                if (editor != null && editor.isFocusOwner())
                    return true;
                Component tf = NSwingUtils.getSpinnerTextComponent(spinner);
                if (tf != null && tf.isFocusOwner())
                    return true;
            }
            return false;
        }
    } //ClickTradingFocusHandler

    protected class GlobalPrefsChangedListener extends EREventListener
    {
        public GlobalPrefsChangedListener(Object target)
        {
            super(target);
        }

        /**
         * Reacts only to an OEServiceChangedEvent whose service is the string
         * "global.defaults.changed". Other events are ignored.
         */
        public void doEvent(EventObject event)
        {
            if (event instanceof OEServiceChangedEvent)
            {
                OEServiceChangedEvent oeEvent = (OEServiceChangedEvent)event;
                Object service = oeEvent.getService();
                if ((service instanceof String) && ((String)service).equals("global.defaults.changed"))
                {
                    OrderEntryDefaults oeDefaults = OESettingsData.getDefaults();
                    // Defaults are copied at once on the delivering thread. The UI updates below
                    // are deferred to the event thread.
                    copyGlobalDefaultsToLocal(oeDefaults);
                    copyClickTradingDefaults(oeDefaults, defaults);
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            changeSymbol();
                            final boolean isSAC = CompanyBrand.isSAC();
                            // The refresh applies only when the brand check passes and a master
                            // view exists, and only to the four ticket types listed.
                            if (isSAC && getMasterView() != null)
                            {
                                OEView oeView = getMasterView().getCurrentView();
                                if (oeView instanceof OrderEntryView || oeView instanceof OEViewMini || oeView instanceof OptionsTicket || oeView instanceof FuturesTicket)
                                {
                                	oeView.refreshDRViewState();
                                    
                                    // algo amend updates
                                    oeView.updateAdjTargetDefaults();
                                }
                            }
                            
                            // Runs for every brand, after the symbol has been re-applied.
                            notifyTargetPluginGlobalPrefsChanged();
                        }
                    });
                }
            }
        }
    } //GlobalPrefsChangedListener
    
    protected void initCustomDest(String destination)
    {
    	CustomDestination customDest = CustomDestinationUtils.findCustomDestination(destination, false);
        // When the destination is not custom, only the flag is reset. The name, parent, strategy
        // and viewable flag keep their earlier values.
        isCustomDest = customDest != null;
        
        if (customDest == null)
        	return;
        
        // Keep the custom destination name so that the algo can be applied with it.
        customDestName = destination;
        customDestParent = customDest.getParentDest();
        customDestStrategy = customDest.getStrategy();
        
        isViewableParams = customDest.isViewableParams();
    }
    
    protected void setIsUserDestOutOfSyncChecked(boolean isUserDestOutOfSyncChecked)
    {
    	this.isUserDestOutOfSyncChecked = isUserDestOutOfSyncChecked;
    }
    
    /**
     * if this OE view contains a custom destination then 
     * refresh the algo strategy params
     */
    protected void loadCustomDestAlgoFields()
    {
        if(isCustomDest && currentAlgoStrategyView != null)
        {
        	// get the master user settings
        	DataSource userData = UserData.getMasterUser();
        	if(userData != null)
        	{
        		// get the custom destination settings
				SettingsData settingsData = userData.getSettingsCollection(26).get(customDestName);
				
				if (settingsData != null)
				{
					// Derived values are recomputed before the view reloads, so the view shows the
					// prepared values.
					boolean customParametersMatched = currentAlgoStrategy.loadFrom(settingsData); // destination based params
					currentAlgoStrategy.prepareValuesForOrder(getSymbolData(), false);
					currentAlgoStrategyView.loadFromStrategy(); // load view from strategy
					
					// Check for out-of-sync custom destination parameters         
					if ((customParametersMatched==false) && (isUserDestOutOfSyncChecked==false))
					{
						ConfirmOrderPanel.showOutOfSyncWarning( this, customDestName, customDestStrategy );
						
						isUserDestOutOfSyncChecked = true; // Only show the out of sync warning once per ticket instance.
						isViewableParams = true; // Allow amendment when the custom destination parameters don't match. 
					}
				}
        	}
        }
    }
    
    public boolean isBrokerFieldsExpanded()
    { return brokerFieldsExpanded; }
    
    public void setBrokerFieldsExpanded(boolean expanded)
    { brokerFieldsExpanded = expanded; }
    
    protected void clearAlgoStrategyChangeMode()
    {
    	if(currentAlgoStrategyView != null)
    		currentAlgoStrategyView.resetViewType(AlgoStrategyView.ViewType.NEW_ORDER);
    }

    protected void refreshSummaryView()
    {
    	// default implementation - do nothing
    }
    
    public boolean validateAlgoStrategyFields(OEMessage message,SymbolData sd)
    {
        boolean valid = true;
        
        if(currentAlgoStrategyView != null)
        {
        	AlgoLog log = new AlgoLog();
            valid = currentAlgoStrategyView.validate(log, new TicketBridge(message,sd));
            // Errors or warnings open the log dialog. Any answer other than OK fails validation.
            // OK keeps the result of validate, so it cannot turn a failed validation into a pass.
            if (log.hasErrors() || log.hasWarnings())
            {
            	int selection = AlgoLogDialog.showLog(getParent(), log);
            	if (selection != JOptionPane.OK_OPTION)
            		valid = false;
            }
        }
        return valid;
    }
    
    public boolean allowAlgoEnableSendButton()
    {
    	// With no algo view the send button is never held back here.
    	boolean allowEnable = true;
    	if(currentAlgoStrategyView != null)
    	{
    		allowEnable = currentAlgoStrategyView.allowEnableSendButton();
    	}
    	
    	return allowEnable;
    }
    
    protected void loadAlgoFieldsFromMessage(OEMessage message)
    {
        if(message != null && currentAlgoStrategyView != null)
        {
        	currentAlgoStrategyView.loadFrom(message);
        }
    }
    
    public void loadAlgoFieldsFromSettingsData(SettingsData settings)
    {
        if(settings != null && currentAlgoStrategyView != null)
        {
        	currentAlgoStrategy.loadFrom(settings);

        	//Adjust derived values which might be based on properties from the settings
        	currentAlgoStrategy.prepareValuesForOrder(getSymbolData(), false);
        	
        	currentAlgoStrategyView.loadFromStrategy();
        	refreshSummaryView();
        }
    }
    
    public void loadAlgoFieldsFromActionAttributes(OrderAttributes actionAttributes)
    {
        if(actionAttributes != null && currentAlgoStrategyView != null)
        {
            // For a custom destination the action attributes are not loaded, so the destination's
            // stored parameters are kept. Derived values are still recomputed.
            if(! isCustomDest)
            {
                currentAlgoStrategy.loadFrom(actionAttributes);
            }
            //Adjust derived values which might be based on properties from the action attributes
            currentAlgoStrategy.prepareValuesForOrder(getSymbolData(), false);
        	currentAlgoStrategyView.loadFromStrategy();
        	refreshSummaryView();
        }
    }

    public void loadAlgoFieldsFromPipedString(String algoParametersPipeString)
    {
        if(algoParametersPipeString != null && currentAlgoStrategyView != null)
        {
        	currentAlgoStrategy.loadFromPipedImport(algoParametersPipeString);

        	//Adjust derived values which might be based on properties from the String
        	currentAlgoStrategy.prepareValuesForOrder(getSymbolData(), false);
        	
        	currentAlgoStrategyView.loadFromStrategy();
        	refreshSummaryView();
        }
    }
    
    public void setAlgoStrategyOrderPrice(Double orderPrice)
    {
    	if(currentAlgoStrategyView != null)
    	{
    		currentAlgoStrategyView.setOrderPrice(orderPrice);
    	}
    }
    
    public void setAlgoStrategyOrderQuantity(Integer orderQuantity)
    {
    	if(currentAlgoStrategyView != null)
    	{
    		currentAlgoStrategyView.setOrderQuantity(orderQuantity);
    	}
    }
    
    public void setAlgoStrategyOrderType(Integer orderType)
    {
    	if(currentAlgoStrategyView != null)
    	{
    		currentAlgoStrategyView.setOrderType(orderType);
    	}
    }
    
    public AlgoStrategyView getAlgoStrategyView()
    {
       return currentAlgoStrategyView;  
    }
    
    protected void appendAlgoParameters(OEMessage orderMessage)
    {
        if(orderMessage != null && currentAlgoStrategyView != null)
        {
        	// update the message w/algo parameters
        	currentAlgoStrategyView.saveTo(orderMessage);

        	//FIX Tags used by Algos.
            orderMessage.deleteField(351);
            // Both tags are removed before being re-added, so a message reused from an earlier
            // order carries no stale values. With no strategy they stay absent.
            orderMessage.deleteField(1307);
            
            if(currentAlgoStrategy != null)
            {
                currentAlgoStrategy.addParametersField(orderMessage, 1307);
                currentAlgoStrategy.addParametersField(orderMessage, 351);
            }
        }
    }
    
    protected void removeOrigAlgoOrderAttributes(OEMessage orderMessage)
    {
        if (origOrderAlgoParameterFieldIDs != null && orderMessage != null)
        {
            AlgoStrategy.removeAlgoParameterFields(origOrderAlgoParameterFieldIDs, orderMessage);
        }
    }
    
    protected void preserveOrigAlgoOrderAttributes()
    {
        // Reset first so a ticket with no strategy never keeps field IDs from an earlier one.
        // removeOrigAlgoOrderAttributes then does nothing.
        origOrderAlgoParameterFieldIDs = null;
        if (currentAlgoStrategy != null)
        {
            origOrderAlgoParameterFieldIDs = currentAlgoStrategy.getAllParameterFieldIDs();
        }
    }
    
    protected void updateAlgoStrategyFieldsView(OKButtonNotifier okButtonNotifier, SymbolData sd, OEFieldDestination destination, String strategyName, boolean isChangeOrder, Map<String,Object> customData)
    {
        updateAlgoStrategyFieldsView(okButtonNotifier, sd, null, destination, strategyName, isChangeOrder, customData);
    }

    protected void updateAlgoStrategyFieldsView(OKButtonNotifier okButtonNotifier, SymbolData symbolData, SymbolData underlierSymbolData, OEFieldDestination destination, String strategyName, boolean isChangeOrder, Map<String,Object> customData)
    {
    	if(destination != null)
    	{
    		// a destination displayed as "none" is treated as no destination
    		String destDisplayName = destination.getDisplayString();
    		if(destDisplayName != null && destDisplayName.equalsIgnoreCase(AlgoStrategyNone.NONE_NAME))
    		{
    			destination = null;
    		}
    	}

    	// A blank name is normalised as well, so "", "none" and null all lead to the same strategy
    	// lookup.
    	if(strategyName != null && (strategyName.length() == 0 || strategyName.equalsIgnoreCase(AlgoStrategyNone.NONE_NAME)))
    	{
    		// a blank or "none" strategy is treated as no strategy
    		strategyName = null;
    	}
    	
        // Keep the previous strategy and view so they are disposed only after the replacement
        // panel has been built. On an unchanged change order both are cleared below, so the
        // objects still in use are kept.
        AlgoStrategy lastAlgoStrategy = this.currentAlgoStrategy;
        AlgoStrategyView lastAlgoStrategyView = this.currentAlgoStrategyView;
        boolean viewChanged = true;
                	        	
        String destinationName = null;
        // Is the current destination a custom destination
        if (isCustomDest)
        {
        	// Use original name after changing to appropriate parent
            destinationName = customDestName;
        }
        else if (destination != null)
        {
        	destinationName = destination.getDestination();
        }
        
        AlgoStrategy newAlgoStrategy = AlgoStrategyUtil.getAlgoStrategy(destinationName, strategyName);

        // if the algo (or none) is unchanged then don't destroy the algo view
        if(isChangeOrder && lastAlgoStrategy != null && lastAlgoStrategy.equals(newAlgoStrategy))
        {
        	// Clearing these stops the dispose calls below from destroying the strategy and view
        	// still in use. The existing view is then only given new symbol data, not rebuilt.
        	lastAlgoStrategyView = null;
        	lastAlgoStrategy = null;
        	viewChanged = false;
        }
        else
        {
        	this.currentAlgoStrategy = newAlgoStrategy;
        	this.currentAlgoStrategyView = AlgoStrategyView.getAlgoStrategyView(this.currentAlgoStrategy);
        	viewChanged = true;
        }
        
        if(currentAlgoStrategyView !=  null)
        {
            if (symbolData != null)
            {
                currentAlgoStrategyView.setSymbolData(symbolData);
            }
            if (underlierSymbolData != null)
            {
                currentAlgoStrategyView.setUnderlierSymbolData(underlierSymbolData);
            }
            
            if (viewChanged)
            {
	        	if (customData == null)
	        	{
	        		customData = new HashMap<String,Object>();
	        	}
	        	// When the caller passes a map, this entry is written into it and stays there
	        	// after the call. A new map is made only for null.
	        	customData.put("INCLUDE_LOGO_GRAPHIC", Boolean.FALSE);
	        	
	            currentAlgoStrategyView.createAlgoPanel((isChangeOrder) ? AlgoStrategyView.ViewType.CHANGE_ORDER : 		
	            		                                                  AlgoStrategyView.ViewType.NEW_ORDER, 
	            		                                okButtonNotifier, symbolData, customData);
	        }
        }

        // Disposal runs after the new panel exists, and only for objects that were replaced.
        if(lastAlgoStrategyView != null)
        {
        	lastAlgoStrategyView.dispose();
        }
        
        if(lastAlgoStrategy != null)
        {
        	lastAlgoStrategy.dispose();
        }
        
        // Runs last so the stored custom destination parameters are loaded into the view just
        // built or kept.
        if (isCustomDest)
        {
        	loadCustomDestAlgoFields();
        }
    }
    
    protected boolean isStrategyMutableOnChangeOrder()
    {
    	// With no strategy the order counts as mutable.
    	boolean mutable = true;
    	
    	if(currentAlgoStrategy != null)
    	{
    		mutable = currentAlgoStrategy.isMutableOnChangeOrder();
    	}
    	
    	return mutable;
    }

    /**
     * Copy some of the global click trading defaults to the local defaults
     */
    private void copyClickTradingDefaults(OrderEntryDefaults from, OrderEntryDefaults to)
    {
        // Only keys starting with "click.trading" are copied. A null value is skipped, and local
        // keys missing from the global set are left as they are.
        Properties properties = from.getProperties();
        Enumeration<?> propEnum = properties.propertyNames();
        while (propEnum.hasMoreElements())
        {
            String propName = (String)propEnum.nextElement();
            
            if (propName.startsWith("click.trading"))
            {
                String propString = from.getProperty(null, propName);
                if (propString != null)
                {
                    to.setProperty(null, propName, propString);
                }
            }
        }        
    }
    
    public boolean isBlockRevalidate()
    {
        return blockRevalidate;
    }

    public void setBlockRevalidate(boolean blockRevalidate)
    {
        this.blockRevalidate = blockRevalidate;
    }
    
    protected OrderDefaultSet getOrderDefaultSet()
    {
        return getOrderDefaultSet(getOrderSymbolData(), getDefaults());
    }

    protected OrderDefaultSet getOrderDefaultSet(SymbolData sd, OrderEntryDefaults defaults)
    {
        OrderDefaultSet defaultSet = null;
        if (sd != null && defaults != null)
        {
            // The set stored for the security and exchange ID takes priority. The per-symbol
            // lookup is tried only when it is absent. Null symbol data or defaults give null.
            String exchangeId = OrderEntryDefaults.getSecurityAndExchangeSetID(sd.getExchangeInt());
            defaultSet = defaults.getOrderDefaultSet(exchangeId);
            if (defaultSet == null)
            {
                defaultSet = defaults.getOrderDefaultSet(sd);
            }
        }
        return defaultSet;
    }

    //--------------------------------------------------------------------
    //-----------Common Action Methods common to all OEViews--------------
    //--------------------------------------------------------------------
    protected void initCancelButtons()
    {
        initCancelButtons(false);
    }

    protected void initCancelButtons(boolean usesCancelBuySell)
    {
        jbCancelLast = new CxlButton(OrderEntryStrings.CANCEL_LAST_BUTTON_STRING);
        jbCancelSymbol = new CxlButton(OrderEntryStrings.CANCEL_SYMBOL_BUTTON_STRING);
        jbCancelAll = new CxlButton(OrderEntryStrings.CANCEL_ALL_BUTTON_STRING);
        
        jbCancelLast.setName("button.cancel.last");
        jbCancelAll.setName("button.cancel.all");
        jbCancelSymbol.setName("button.cancel.symbol");
        
        // The buy and sell buttons are always created. usesCancelBuySell is only passed to their
        // constructor.
        jbCancelSymbolBuys = new CxlButton(OrderEntryStrings.CANCEL_BUYS_BUTTON_STRING, usesCancelBuySell);
        jbCancelSymbolSells = new CxlButton(OrderEntryStrings.CANCEL_SELLS_BUTTON_STRING, usesCancelBuySell);

        jbCancelSymbolBuys.setName("button.cancel.symbol.buys");
        jbCancelSymbolSells.setName("button.cancel.symbol.sells");
        
        jbCancelLast.addActionListener( new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                cancelLastAction();
            }
        });
        
        jbCancelAll.addActionListener( new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                cancelAllAction();
            }
        });
        
        jbCancelSymbol.addActionListener( new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                cancelSymbolAction();
            }
        });
                
        jbCancelSymbolBuys.addActionListener( new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                cancelSymbolBuysAction();
            }
        });
        
        jbCancelSymbolSells.addActionListener( new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                cancelSymbolSellsAction();
            }
        });
    }

    //--------------------------------------------------------------------
    //------End Common Action Methods common to all OEViews--------------
    //--------------------------------------------------------------------



   /**
    * Only jbCancelLast is null-checked, so the five cancel buttons must be created together or not
    * at all.
    */
   protected void resetCancelButtonLabels()
   {
       if ( jbCancelLast != null )
       {
           jbCancelLast.setText(  OrderEntryStrings.CANCEL_LAST_BUTTON_STRING);
           jbCancelSymbol.setText(OrderEntryStrings.CANCEL_SYMBOL_BUTTON_STRING);
           jbCancelAll.setText(   OrderEntryStrings.CANCEL_ALL_BUTTON_STRING);
           jbCancelSymbolBuys.setText(    OrderEntryStrings.CANCEL_BUYS_BUTTON_STRING);
           jbCancelSymbolSells.setText(   OrderEntryStrings.CANCEL_SELLS_BUTTON_STRING);
       }
   }

   /** Cancel button that can share a common preferred width with the
    * other cancel buttons.
    */
   private class CxlButton extends NColoredButton
   {
       /**
        * When false, this button keeps its own width and other buttons also leave its width out of
        * their common size.
        */
       boolean doCommonPreferredSize = true;
       public CxlButton(String text)
       {
           this(text, true);
       }

       public CxlButton(String text, boolean commonPrefSize)
       {
           super(text);
           doCommonPreferredSize = commonPrefSize;
           setName(text);

           // Slightly smaller margins.
           Insets buttonMargin = new Insets(1, 2, 1, 3);
           this.setMargin(buttonMargin);
           this.setPaintDisabledGray(true);
       }

       // The cancel buttons share the widest preferred width; the buys and
       // sells buttons are only included if they want the common size.
       @Override
       public Dimension getPreferredSize()
       {
           // Each width is read through getSuperPreferredSize rather than getPreferredSize.
           // Calling the overridden method on the other buttons would recurse back into this one
           // without end.
           Dimension pref = getSuperPreferredSize();
           if (doCommonPreferredSize)
           {
               // All five cancel fields must hold CxlButton instances before layout asks for a
               // size, or these casts fail. Example: widths 60, 72, 65 and 80 give every
               // common-size button a width of 80.
               Dimension pref1 = ((CxlButton)jbCancelLast).getSuperPreferredSize();
               Dimension pref2 = ((CxlButton)jbCancelAll).getSuperPreferredSize();
               Dimension pref3 = ((CxlButton)jbCancelSymbol).getSuperPreferredSize();
               if (pref1.width > pref.width)
               {
                   pref.width = pref1.width;
               }
               if (pref2.width > pref.width)
               {
                   pref.width = pref2.width;
               }
               if (pref3.width > pref.width)
               {
                   pref.width = pref3.width;
               }

               // Buys and sells count toward the shared width only if they take part in it
               // themselves.
               if (((CxlButton)jbCancelSymbolBuys).doCommonPreferredSize)
               {
                   Dimension pref4 = ((CxlButton)jbCancelSymbolBuys).getSuperPreferredSize();
                   if (pref4.width > pref.width)
                   {
                       pref.width = pref4.width;
                   }
               }
               if (((CxlButton)jbCancelSymbolSells).doCommonPreferredSize)
               {
                   Dimension pref5 = ((CxlButton)jbCancelSymbolSells).getSuperPreferredSize();
                   if (pref5.width > pref.width)
                   {
                       pref.width = pref5.width;
                   }
               }
           }
           return pref;
       }

       @Override
       public Dimension getMinimumSize()
       {
           // The minimum width is capped at 40 so a narrow panel can shrink the buttons. A width
           // below 40 is left as is.
           Dimension min = super.getMinimumSize();
           if (min.width > 40)
           {
               min.width = 40;
           }
           return min;
       }

       public Dimension getSuperPreferredSize()
       {
           return super.getPreferredSize();
       }
   }

   /**
    * Updates the background and foreground colors of the cancel last,
    * cancel symbol and cancel all buttons from OEColorDefaults.
    */
   protected void updateCancelButtonColors() {
       // Only the last, symbol and all buttons are recoloured here; buys and sells keep their
       // colours.
       if (jbCancelLast != null) {
           jbCancelLast.setBackground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.CANCELLAST, OEColorDefaults.COLOR_TYPE.BACKGROUND));
           jbCancelLast.setForeground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.CANCELLAST, OEColorDefaults.COLOR_TYPE.FOREGROUND));

           jbCancelSymbol.setBackground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.CANCELSYMBOL, OEColorDefaults.COLOR_TYPE.BACKGROUND));
           jbCancelSymbol.setForeground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.CANCELSYMBOL, OEColorDefaults.COLOR_TYPE.FOREGROUND));

           jbCancelAll.setBackground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.CANCELALL, OEColorDefaults.COLOR_TYPE.BACKGROUND));
           jbCancelAll.setForeground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.CANCELALL, OEColorDefaults.COLOR_TYPE.FOREGROUND));
       }
   }

    protected void cancelSymbolAction()
    {
        try
        {
            // CREATE BASE MESSAGE
            OEMessage orderMessage = createBaseCancelMessage(7) ;
            SymbolData symbolData = getOrderSymbolData();
            if (symbolData == null)
            {
                throw new ValueUndefinedException(19, "Symbol", getSymbolTextField());
            }
            orderMessage.addField(createFieldString(19, symbolData.getRentazoSymbol(), "Symbol", getSymbolTextField()));
            OEUtil.appendSymbology(symbolData,orderMessage);

            // CONFIRM
            StringBuilder confirmPrompt = new StringBuilder(OrderEntryStrings.resourceHandler.getString("message.confirm.cancel.my.symbol"));
            confirmPrompt.append(": ").append(symbolData.getDisplaySymbolString() );
            if (verifyCancelAction(confirmPrompt.toString()))
            {
                // SEND MESSAGE
                OEServerConnection.sendMessage(orderMessage);
            }
        }
        catch(ValueUndefinedException vue)
        {
            missingValueError(vue);
        }
        catch(Exception ex)
        {
            StringOut.stackTrace("Cancel Symbol exception");
            orderError();
        }
    }

    protected void cancelSymbolBuysAction()
    {
        // Without a symbol, an error is shown and nothing is sent.
        SymbolData symbolData = getOrderSymbolData();
        if (symbolData == null)
        {
            missingValueError(new ValueUndefinedException(19, "Symbol", getSymbolTextField()));
        }
        else
        {
            String prompt;
            String confirm;
            prompt = OrderEntryStrings.resourceHandler.getString("message.confirm.cancel.buy.symbol");
            confirm = MessageFormat.format(prompt, symbolData.getDisplaySymbolString());

            if (verifyCancelAction(confirm.toString()))
            {
                // cancelSymbolSideAction does not confirm on its own, so callers must call
                // verifyCancelAction first.
                cancelSymbolSideAction(symbolData, 1);
            }
        }
    }

    protected void cancelSymbolSellsAction()
    {
        SymbolData symbolData = getOrderSymbolData();
        if (symbolData == null)
        {
            missingValueError(new ValueUndefinedException(19, "Symbol", getSymbolTextField()));
        }
        else
        {
            String prompt;
            String confirm;
            prompt = OrderEntryStrings.resourceHandler.getString("message.confirm.cancel.sell.symbol");
            confirm = MessageFormat.format(prompt, symbolData.getDisplaySymbolString());
            if (verifyCancelAction(confirm.toString()))
            {
                // One confirmation covers two separate messages, for trade types 2 and 3. Each
                // call catches its own errors, so a failure in the first still lets the second
                // run.
                cancelSymbolSideAction(symbolData, 2);
                cancelSymbolSideAction(symbolData, 3);
            }
        }
    }

    /**
     * Sends a symbol cancel limited to one trade type. It does not ask for confirmation.
     */
    protected void cancelSymbolSideAction(SymbolData symbolData, int oeTradeType)
    {
        try
        {
            // CREATE BASE MESSAGE
            OEMessage cancelOrderMessage = createBaseCancelMessage(7);
            cancelOrderMessage.addField(createFieldString(19, symbolData.getRentazoSymbol(), "Symbol",getSymbolTextField()));
            OEUtil.appendSymbology(symbolData,cancelOrderMessage);
            // replaceField is used so the message carries only the trade type passed in.
            cancelOrderMessage.replaceField(new OEFieldTradeType(oeTradeType));

            // SEND MESSAGE
            OEServerConnection.sendMessage(cancelOrderMessage);
        }
        catch (ValueUndefinedException vue)
        {
            missingValueError(vue);
        }
        catch (Exception ex)
        {
            StringOut.println("Cancel exception");
            StringOut.printException(ex);
            orderError();
        }
    }

    protected void cancelAllAction()
    {
        try
        {
            // CREATE BASE MESSAGE
            OEMessage orderMessage = createBaseCancelMessage(8) ;

            // CONFIRM
            String confirmPrompt = OrderEntryStrings.resourceHandler.getString("message.confirm.cancel.all.mine");
            if (verifyCancelAction(confirmPrompt))
            {
                // SEND MESSAGE
                OEServerConnection.sendMessage(orderMessage);
            }
        }
        catch(ValueUndefinedException vue)
        {
            missingValueError(vue);
        }
        catch(Exception ex)
        {
            StringOut.stackTrace("Cancel All exception");
            orderError();
        }
    }

   /**
    * Cancel the last order sent.
    * Retrieves the last order from LastOrderSent to build the cancel message.
    */
    protected void cancelLastAction()
    {
        try
        {
            // Retrieve the last order
            OEMessage lastMessageSent = LastOrderSent.getLastOrder();
            // With no recorded last order, a warning is shown before any message is built or
            // confirmation asked.
            if (lastMessageSent == null)
            {
                JOptionPane.showMessageDialog(getParentILFrame(this).getFrame(),
                                              "Cancel Last Order Error\n\n" +
                                              "Unable to determine the last order sent. ",
                                              "Cancel Last Order Error",
                                              JOptionPane.WARNING_MESSAGE);
                return;
            }

            // CREATE BASE MESSAGE
            OEMessage orderMessage = createBaseCancelMessage(19);
            // ADD ORDER ID
            orderMessage.addField(lastMessageSent.findField(29));

            // CONFIRM
            String confirmPrompt = OrderEntryStrings.resourceHandler.getString("message.confirm.cancel.my.last");
            if (verifyCancelAction(confirmPrompt))
            {
                // SEND MESSAGE
                OEServerConnection.sendMessage(orderMessage);
            }
        }
        catch(ValueUndefinedException vue)
        {
            missingValueError(vue);
        }
        catch(Exception ex)
        {
            StringOut.stackTrace("Cancel Last exception");
            orderError();
        }
    }

   /**
    * Create base cancel message
    */
   private OEMessage createBaseCancelMessage(int actionField) throws Exception
   {
      // All cancels share this base. Only the action code and the fields added by the caller
      // differ.
      OEMessage cancelMessage = OEMessageFactory.createOEMessage(23);
      cancelMessage.addField(new OEFieldAction(actionField));

      OEMessageAccount currentAccount = getAccountInfo();
      // A missing account throws with a null component, so no field can be focused for it.
      if (currentAccount == null)
      {
         throw new ValueUndefinedException(24, "Account", null);
      }
      cancelMessage.addField(new OEFieldString(24, currentAccount.getAccountName()));
      cancelMessage.addField(new OEFieldLong(60, currentAccount.getAccountNumber()));
      cancelMessage.addField(OESettingsData.getIDNum());
      cancelMessage.addField(new OEFieldLong(51, getConnectID()));
      addUserData(cancelMessage);

      return cancelMessage;
   }

   /**
    * Verify cancel action.
    */
   protected boolean verifyCancelAction(String confirmCancelPrompt)
   {
       // Two independent gates, in order: the cancel confirmation dialog, then owner password
       // checking. If neither setting is on, the cancel goes ahead without asking.
       if ( OESettingsData.requireVerify( 4 ) )
       {
           boolean confirmedCancel = OEConfirmPane.confirmCancel(this, confirmCancelPrompt );
           if ( confirmedCancel == false )
           {
               return false;
           }
       }
       if ( OESettingsData.requirePass() )
       {
           switch(OEViewLogUtil.verifyOwner(getParentILFrame(this).getFrame(),
                   "username.password.order.entry.dialog.title" ) )
           {
               // -1 means the owner was not verified. An error is shown and the cancel is refused.
               case -1:
                   OEViewLogUtil.showErrorMessage("message.error.not.authorized");
                   break;
               // 0 refuses the cancel without any message.
               case 0:
                   break;
               // Any other result counts as verified.
               default:
                   return true;
           }
           return false;
       }
       return true;
   }

   public AutoPluginActionEvent getPriceChangedPluginEvent( PriceIncrementEditor priceField)
   {
       AutoPluginActionEvent event = null;
       try
       {
           String strPrice = priceField.getText();
           double dblPrice = priceField.getDouble();
           // Flag as MKT order if we should display as MKT order.
           // this still sends the price to the event.
           if (! "MKT".equals(strPrice))
           {
               // A price typed as a number is still reported as "MKT" when the selected order type
               // displays as market.
               OrderTypeComboBox cb = getOrderTypeCB();
               if (cb != null)
               {
                   Object selectedItem = cb.getSelectedItem();
                   if (selectedItem instanceof OEFieldOrderType)
                   {
                       OEFieldOrderType oeFieldOrderType = (OEFieldOrderType)selectedItem;
                       int orderType = oeFieldOrderType.getInteger();
                       if (OEFieldOrderType.isDisplayAsMKT(orderType))
                       {
                           strPrice = "MKT";
                       }
                   }
               }
           }
           Double price = null;
           if ("MKT".equals(strPrice))
           {
               // Double.MAX_VALUE marks a market price in the event's custom data, so listeners
               // can tell it apart from any real price.
               price = Double.MAX_VALUE;
           }
           else
           {
               // Other prices are rounded to the display price base before being handed to the
               // plugin.
               price = NumberFormatUtil.roundToDollarDisplay(dblPrice, getDisplayPriceBase() );
           }
           event = new AutoPluginActionEvent(priceField, 5, strPrice);
           event.setCustomData(price);

       }
       catch (Exception e)
       {
           // Any failure here returns null, so callers must handle a null event.
           e.printStackTrace();
       }
       return event;
   }

    /**
     * Returns false when the message is at JIT level, the defaults do not
     * cycle and the main frame is an OEMMParentFrame or OCFrame; the click
     * trading size must not be overridden then.
     */
    protected boolean overrideClickTradingSize(OEMessage message)
    {
        boolean allow = true;
        boolean cycleDefaults = defaults.getBooleanProperty(null, "preference.defaults.cycle",
                                true);
        // Level defaults to 1 when field 61773 is missing or is not a long field. Only level 2 can
        // block the override.
        int level = 1;
        OEField field = message.findField(61773);
        if (field instanceof OEFieldLong)
        {
            level = ((OEFieldLong)field).getInteger();
        }
        if (level == 2 && !cycleDefaults &&
            (getMainFrame() instanceof OEMMParentFrame || getMainFrame() instanceof OCFrame))
        {
            allow = false;
        }
        return allow;
    }

    // Panel that shows a summary of the currently selected target.
    protected class TargetSummaryField extends JPanel
    {
        JLabel targetLabel = new JLabel("Target: ");

        /**
         * A single space rather than empty text keeps the label at one text line's height while no
         * target is shown.
         */
        JLabel summaryLabel = new JLabel(" ")
            {
               @Override
               public void updateUI()
               {
                  // Re-applied on every look-and-feel change. The fixed colour is used only when
                  // the look and feel gives no read-only label colour.
                  super.updateUI();
                  Color fg = LAFSettings.getReadOnlyLabelColor();
                  if (fg == null)
                  {
                     fg = new Color(0, 64, 128);
                  }
                  setForeground(fg);
               }
            };
        /**
         * Never added to the panel. It serves only as a width gauge: 15 columns in the panel's
         * current font.
         */
        JTextField dummyField = new JTextField(" ");

        TargetSummaryField()
        {
            this.dummyField.setColumns(15);

            this.targetLabel.setHorizontalAlignment(SwingConstants.LEADING);
            this.targetLabel.setVerticalAlignment(SwingConstants.CENTER);
            this.targetLabel.setMinimumSize(new Dimension(0, 0));

            this.summaryLabel.setHorizontalAlignment(SwingConstants.LEADING);
            this.summaryLabel.setVerticalAlignment(SwingConstants.CENTER);
            this.summaryLabel.setMinimumSize(new Dimension(40, 0));

            CellConstraints cell = new CellConstraints();
            setLayout(new FormLayout("default, 2dlu, fill:default:grow", "center:default"));
            add(targetLabel, cell.xy(1,1));
            add(summaryLabel, cell.xy(3, 1));
        }

        public void clearTargetSummary()
        {
            summaryLabel.setText(" ");
        }

        public void updateTargetSummary()
        {
            NTarget target = getTargetPluginSelectedTarget();
            if (target == null)
            {
                summaryLabel.setText(" ");
            }
            else
            {
                String side = target.getSideString();
                String symbol = target.getPreferredSymbol();
                String size = Integer.toString(target.getOrderQty());
                String leaves = Long.toString(target.getOrderLeaves());
                // Example: side "Buy", symbol "XYZ", qty 500, leaves 200 gives "Buy  XYZ,  Size:
                // 500 Leaves: 200".
                String info = side + "  " +
                              symbol + ",  " +
                              "Size: " + size +
                              " " +
                              "Leaves: " + leaves;
                summaryLabel.setText(info);
            }
            // The new text may differ in width, so layout is redone before repainting.
            summaryLabel.invalidate();
            this.validate();
            this.repaint();
        }

        @Override
        public void setFont(Font font)
        {
            super.setFont(font);
            // setFont can be called from the JPanel constructor before field initializers run,
            // when dummyField is still null.
            if (dummyField != null)
            {
                dummyField.setFont(font);
            }
        }

        // Preferred width follows the dummy text field.
        @Override
        public Dimension getPreferredSize()
        {
            Dimension pref = super.getPreferredSize();
            Dimension textFieldPref = null;
            if (dummyField != null)
            {
                textFieldPref = dummyField.getPreferredSize();
            }
            else
            {
                textFieldPref = pref;
            }
            // Width tracks the gauge field, so the panel grows with the font. Height stays the
            // layout's own.
            pref.width = textFieldPref.width;
            return pref;
        }

        @Override
        public Dimension getMinimumSize()
        {
            Dimension pref = this.getPreferredSize();
            // Keeps the preferred height but allows shrinking to 40 pixels wide.
            pref.width = 40;
            return pref;
        }
    }

    /**
     *  If the user presses Enter in a combo or text field in the OE screen
     *  then send the order without clicking the 'send order' button.
     */
    protected class DoOrderOnEnterKeyListener extends KeyAdapter
    {
        private JButton sendButtonToClickOnEnter = null;

        public DoOrderOnEnterKeyListener(JButton sendButtonToClickOnEnter)
        {
          this.sendButtonToClickOnEnter = sendButtonToClickOnEnter;
        }

        @Override
        public void keyPressed(KeyEvent keyEvent)
        {
            // An Enter already handled by another listener must not send a second order.
            if (keyEvent.isConsumed())
            {
                return;
            }
            if  ( keyEvent.getKeyCode() == KeyEvent.VK_ENTER)
            {
                handleEnterKey(keyEvent);
            }
        }

        /**
         * Handles an Enter key press. Only acts for click trading, change and
         * action tickets. An open combo box popup or a button as source stops
         * the handling. In an unhighlighted, non-empty text field a pending
         * number spinner edit is committed and the focus moved on. Then the
         * send button (or the change order button on a change ticket) is
         * clicked, unless a pinned click trading ticket forbids it.
         */
        private void handleEnterKey(KeyEvent keyEvent)
        {
            // Return immediately unless launched from Click Trading, Change or an action ticket.
            if  (!(launchedByClickTrading() || isChangeTicket()) && !isActionTicket())
            {
                return;
            }
            Object source = keyEvent.getSource();

            // A text field inside a combo box is the combo's editor. With its popup open, Enter
            // picks the list item instead of sending.
            if ( source instanceof JTextField)
            {
                JTextField textField = (JTextField)source;
                Container parent = textField.getParent();
                if (parent instanceof JComboBox)
                {
                    // Is the combo box popup visible.
                    JComboBox jComboBox = (JComboBox)parent;
                    if (jComboBox != null && jComboBox.isPopupVisible())
                    {
                        return;
                    }
                }
                // Commit and focus steps run only for a non-empty field with no highlight. An
                // empty field or one with a highlight goes straight to the send step.
                int textlen = textField.getDocument().getLength();
                if (textlen > 0)   // There is text.
                {
                    Highlighter highlighter = textField.getHighlighter();
                    Highlighter.Highlight[] highlights = null;
                    highlights = highlighter.getHighlights();
                    if (highlights == null || highlights.length == 0)
                    {
                        NumberSpinner numberSpinner = null;
                        int levels = 0;
                        // Checks at most four ancestors, starting with the field's parent, for a
                        // NumberSpinner.
                        Component comp = parent;
                        while (comp != null)
                        {
                            if (comp instanceof NumberSpinner)
                            {
                                numberSpinner = (NumberSpinner)comp;
                                break;
                            }
                            if (++levels >= 4)  //make sure we don't go too deep...
                            {
                                break;
                            }
                            comp = comp.getParent();
                        }
                        if (numberSpinner != null)
                        {
                            // The typed value is committed before the send button is clicked.
                            // Otherwise the order would use the spinner's previous value.
                            numberSpinner.commitEditNotEmpty();
                            // Focus is moved off the field and requested back, so the field's
                            // focus-lost handling can see the value before sending.
                            textField.transferFocus();
                            textField.requestFocusInWindow();
                        }
                        else
                        {
                            textField.transferFocus();
                            textField.requestFocusInWindow();
                        }
                    }
                }
            }
            else if (source instanceof JComboBox)
            {
                JComboBox comboBox = (JComboBox)source;
                // Is the combo box popup visible.
                if (comboBox != null && comboBox.isPopupVisible())
                {
                    return;
                }
            }
            else if (source instanceof JButton)
            {
                // Enter on a button is left to the button. Sending here as well could send a
                // second order.
                return;
            }

            // Action tickets skip the pin check and always go on to the send step.
            if (!isActionTicket())
            {
                if (isClickTradingPushPinSelected() && !isChangeTicket())
                {
                    JOptionPane.showMessageDialog(OEView.this, "<html><b>'Send order when ENTER key is pressed'</b> functionality<br> is not available when the click trading ticket is pinned.", "Click Trading", JOptionPane.WARNING_MESSAGE);
                    // Consumed so no later listener acts on this Enter.
                    keyEvent.consume();
                    return;
                }
            }
            JButton button = sendButtonToClickOnEnter;
            // A change ticket clicks the change order button instead of the send button.
            if (isChangeTicket())
            {
                button = getChangeOrderButton();
            }
            // With no button, nothing is sent and the event stays unconsumed, so other listeners
            // still see it.
            if (button != null)
            {
                button.doClick();
                keyEvent.consume();
            }
        }
    }

   /**
    * Returns true if order ticket supports Do Order on Enter key when master flag
    * doOrderOnEnter is true and there is only one action button
    */
    public boolean isDoOrderOnEnterSupported(OECustomTicket customTicket)
    {
        // return TRUE only if a custom ticket is loaded, it sends orders on Enter,
        // the feature is enabled and there is ONLY ONE action Button
        boolean doOrderOnEnter = false;
        if (customTicket != null)
        {
            // A null ticket gives false. The ticket's own setting is checked first, so the master
            // user is looked up only when it is on.
            doOrderOnEnter = customTicket.isSendOrderOnEnterKey() &&
                             isDoOrderOnEnterFeatureEnabled() && hasOnlyOneTradeButton(customTicket);
        }
        return doOrderOnEnter;
    }

    /**
     * Returns true if order ticket supports "Do Order on Enter key", i.e. the
     * feature is enabled and there is only one action button. Used by the wizard,
     * independent of the ticket's own send-on-Enter setting.
     */
    public static boolean isDoOrderOnEnterSupportedWizard(OECustomTicket customTicket)
    {
        // return TRUE only if a custom ticket is loaded, the feature is enabled
        // and there is ONLY ONE action Button
        boolean doOrderOnEnter = false;
        if (customTicket != null)
        {
            doOrderOnEnter = isDoOrderOnEnterFeatureEnabled() && hasOnlyOneTradeButton(customTicket);
        }
        return doOrderOnEnter;
    }

    /**
     * This method returns true if the master user has the feature "Order Entry - Enter Sends Order" enabled.
     */
    private static boolean isDoOrderOnEnterFeatureEnabled()
    {
        try
        {
            // Any failure to read the master user counts as disabled, so Enter never sends on
            // error.
            if (!UserData.getMasterUser().isFeatureEnabled(113))
            {
                return false;
            }
        }
        catch(Exception e)
        {
            StringOut.stackTrace("Cannot get master user to enable feature Enter Sends Order");
            return false;
        }
        return true;
    }

    public int getSelectedTradeTypeIfOnlyOne()
    {
        // Always 0 here; subclasses may override.
        return( 0 );

    }

    /**
     * Security types other than futures, options and stock always give false.
     */
    private static boolean hasOnlyOneTradeButton(OECustomTicket customTicket)
    {
        String buttonKey = null;

        OECustomTicket.SecurityType securityType = customTicket.getSecurityType();
        if (OECustomTicket.SecurityType.FUTURES == securityType) {
            buttonKey = getOneAndOnlyTradeButtonKey(futuresTradeButtons, customTicket);
        }
        else if (OECustomTicket.SecurityType.OPTIONS == securityType) {
            buttonKey = getOneAndOnlyTradeButtonKey(optionTradeButtons, customTicket);
        }
        else if (OECustomTicket.SecurityType.STOCK == securityType) {
            buttonKey = getOneAndOnlyTradeButtonKey(stockTradeButtons, customTicket);
        }

        return (buttonKey != null);
    }

    /**
     * Returns null when the ticket has zero or several trade keys, or when the keyed field has no
     * component holding a JButton. A change ticket always gets the change-order button, whichever
     * key was found.
     */
    public JButton getOneAndOnlyTradeButton(OECustomTicket customTicket,
            Map<String, OECustomTicketLayoutField> componentMap)
    {
        JButton button = null;
        String buttonKey = null;

        OECustomTicket.SecurityType securityType = customTicket.getSecurityType();
        if (OECustomTicket.SecurityType.FUTURES == securityType) {
            buttonKey = getOneAndOnlyTradeButtonKey(futuresTradeButtons, customTicket);
        }
        else if (OECustomTicket.SecurityType.OPTIONS == securityType) {
            buttonKey = getOneAndOnlyTradeButtonKey(optionTradeButtons, customTicket);
        }
        else if (OECustomTicket.SecurityType.STOCK == securityType) {
            buttonKey = getOneAndOnlyTradeButtonKey(stockTradeButtons, customTicket);
        }

        if (buttonKey != null) {
            if (isChangeTicket())
                button = getChangeOrderButton(); // different ticket, different button
            else {
                OECustomTicketLayoutField layoutField = componentMap.get(buttonKey);
                if (layoutField != null) {
                    Component comp = layoutField.getFieldComponent(); // could be JButton or JPanel
                    if (comp != null) {
                        button = findJButton(comp);
                    }
                }
            }
        }

        return button;
    }

    /**
     * Returns a key only when exactly one key of the list is on the ticket. For example, only
     * "button.buy" present gives "button.buy", while "button.buy" plus "button.sell" gives null,
     * as does no key at all. List order changes which key is seen first but never the result.
     */
    private static String getOneAndOnlyTradeButtonKey(List<String> tradeButtonKeys, OECustomTicket customTicket)
    {
        String tradeButtonKey = null;

        for (String key : tradeButtonKeys) {
            if (!customTicket.containsFieldKey(key))
                continue;
            if (tradeButtonKey != null) { // discovered a second one -- not eligible
                tradeButtonKey = null;
                break;
            }
            tradeButtonKey = key; // discovered a possible only one -- could be invalidated by discoveries of later keys
        }

        return tradeButtonKey;
    }

    /**
     * Depth-first search that returns the first JButton in component order, or null when there is
     * none.
     */
    private static JButton findJButton(Component component)
    {
        if (component == null)
            return null;

        if (component instanceof JButton)
            return (JButton)component;

        if (component instanceof Container) {
            Component[] components = ((Container)component).getComponents();
            for (int i = 0; i < components.length; i++) {
                JButton button = findJButton(components[i]);
                if (button != null)
                    return button;
            }
        }

        return null;
    }

    //--------------------------------------------------------------------------------------------
    // Click Trading Methods
    //
    public boolean isClickTradingPushPinSelected()
    {
        // A market-maker parent frame takes precedence over the toolbar. With neither, push-pin
        // trading is off.
        if (mainFrame instanceof OEMMParentFrame) {
            OEMMParentFrame oeMMParentFrame = (OEMMParentFrame)mainFrame;
            OEMMParentView oeMMParentView = oeMMParentFrame.getOEMMView().getMMView();
            return oeMMParentView.isPushPinSelected();
        }
        else if (getToolBar() != null) {
            return getToolBar().isPushPinSelected();
        }

        return false;
    }

    public void closingClickTradingWindow()
    {
        getSymbolTextField().setText(""); // clear the symbol display
        // Plugins get event 1 and then event 11, and only after the symbol text is cleared.
        notifyPlugins(this,
                new AutoPluginActionEvent(this, 1, null));
        notifyPlugins(this,
                new AutoPluginActionEvent(this, 11, null));
        clearAllPMSCompliancePlugin();
    }

    //--------------------------------------------------------------------------------------------

    /** Returns false and shows an error dialog if the spinner's last commit failed while it is enabled */
    protected boolean checkSpinnerLastCommitValid(NumberSpinner spinner, JLabel spinnerLabel,
            String defaultLabel)
    {
        boolean valid = true; // innocent until proven guilty
        // Reading the flag also resets it, so a failure that happens while the spinner is disabled
        // is dropped, not reported later.
        boolean commitFailed = spinner.getAndResetLastCommitFailed();
        if (commitFailed && spinner.isEnabled()) {
            valid = false;
            String spinnerName = null;
            if (spinnerLabel != null)
                spinnerName = spinnerLabel.getText().trim();

            if (spinnerName == null || spinnerName.length() == 0)
                spinnerName = defaultLabel; // use fall-back label

            // A label like "Qty:" is shown as "Qty". A label that is only ":" ends up empty and
            // falls back to defaultLabel, so defaultLabel must not be null whenever the label may
            // be missing or blank.
            if (spinnerName.endsWith(":"))
                spinnerName = spinnerName.substring(0, spinnerName.length() - 1);
            if (spinnerName.length() == 0)
                spinnerName = defaultLabel; // use fall-back label

            String errMsg =
                "An invalid " + spinnerName + " was detected\n\n" + "The field was reset to the last valid value. \n"
                    + "Please review and re-enter the value if needed. ";
            OEViewLogUtil.showErrorString(errMsg, this);
            spinner.requestFocusInWindow();
        }

        return valid;
    }

    public void revalidateLayoutForClickTrading()
    {
        // override in subclass if necessary
    }

    /**
     * Same check as isSymbolReadyForAction; only the warning text differs.
     */
    public boolean isSymbolReadyForSend()
    {
        OEView oeView = this;
        Object parent = getParentILFrame();

        boolean ready = verifySymbolTextIsCommitted(oeView, parent);
        if (!ready)
            showNotReadyMessage(oeView, true);

        return ready;
    }

    public boolean isSymbolReadyForAction()
    {
        OEView oeView = this;
        Object parent = getParentILFrame();

        boolean ready = verifySymbolTextIsCommitted(oeView, parent);
        if (!ready)
            showNotReadyMessage(oeView, false);

        return ready;
    }

    private static void showNotReadyMessage(Component parent, boolean forSend)
    {
        String htmlText = null;

        if (forSend) {
            htmlText =
                "<html><b>Symbol Error</b><p>The symbol typed or cycled was not complete.<p>"
                    + "You must always press [Enter] or [Tab] to resolve the symbol and "
                    + "<br>update the ticket fields with the default values for that symbol "
                    + "<br>before you send the order." + "<p>Please verify your order fields are correct and send the order again.</html>";
        }
        else {
            htmlText =
                "<html><b>Symbol Error</b><p>The symbol typed or cycled was not complete.<p>"
                    + "You must always press [Enter] or [Tab] to resolve the symbol and "
                    + "<br>update the ticket fields with the default values for that symbol "
                    + "<br>before performing other actions.</html>";
        }

        HTMLMessagePane htmlMessagePane = new HTMLMessagePane();
        htmlMessagePane.setText(htmlText);

        JOptionPane.showMessageDialog(parent, htmlMessagePane, "Symbol Error", JOptionPane.WARNING_MESSAGE);

        // The dialog shows HTML, and the log gets the same text as plain lines.
        StringOut.println(htmlToPlainText(htmlText)); // allow the error to get into the log files in a legible format
    }

    // Converts HTML to plain text.
    // This converter can also be used on plain text, i.e. it will not harm plain text. 

    public static String htmlToPlainText(String html)
    {
        String plain = html;

        //
        // here's the meat, cut it down all they way down to plain text
        //
        plain = plain.replace("<br>", "\n");
        plain = plain.replace("<p>", "\n");
        plain = plain.replaceAll("&nbsp;", " ");
        plain = plain.replaceAll("&emsp;", "   ");
        // no matter what tags are left - just delete them
        plain = plain.replaceAll("\\<.*?>", "");
        // remove any remaining HTML entities
        plain = plain.replaceAll("\\&.*?\\;", "");

        return plain;
    }

    /**
     * Ready only when a symbol is subscribed and every field still checked holds one of three
     * forms of it, compared ignoring case. The third form is the non-true display string with "r"
     * appended, so if getDisplaySymbolString(false) gives "IBM", then "ibm" and "IBMr" both pass.
     * Options tickets never check the parent field.
     */
    protected static boolean verifySymbolTextIsCommitted(OEView oeView, Object parent)
    {
        SymbolData sd = oeView.getSubscribedSymbolData();
        SymbolTextField ticketSymbolField = oeView.getSymbolTextField();

        SymbolTextField parentSymbolField = null;
        if (!(oeView instanceof OptionsTicket)) {
            if (parent instanceof OEMMParentFrame) {
                OEMMParentFrame parentFrame = (OEMMParentFrame)parent;
                parentSymbolField = parentFrame.getOEMMView().getSymbolTextFieldMM();
            }
            // When the parent frame returns this ticket's own field, it is dropped so the same
            // text is not checked twice.
            if (parentSymbolField == ticketSymbolField)
                parentSymbolField = null;
        }

        boolean ready = true;

        if (sd == null) {
            ready = false;
        }
        else {
            // compare actual symbol to fields' values
            String sdDisplaySymbol1 = sd.getDisplaySymbolString(true);
            String sdDisplaySymbol2 = sd.getDisplaySymbolString(false);
            String sdDisplaySymbol3 = sdDisplaySymbol2 + "r";

            if (ticketSymbolField != null) {
                String text = ticketSymbolField.getTextField().getText();
                if (!sdDisplaySymbol1.equalsIgnoreCase(text) && !sdDisplaySymbol2.equalsIgnoreCase(text)
                    && !sdDisplaySymbol3.equalsIgnoreCase(text)) {
                    ready = false;
                }
            }
            if (ready && parentSymbolField != null) {
                String text = parentSymbolField.getTextField().getText();
                if (!sdDisplaySymbol1.equalsIgnoreCase(text) && !sdDisplaySymbol2.equalsIgnoreCase(text)
                    && !sdDisplaySymbol3.equalsIgnoreCase(text)) {
                    ready = false;
                }
            }
        }

        return ready;
    }

    static protected boolean isAccountRejectOrdersNoTargets(OEMessageAccount accountMessage)
    {
        boolean reject = false;
        if (accountMessage != null) {
            int accountType = 0;
            try {
                accountType = accountMessage.getAccountType();
            }
            catch (Exception ex) {}
            // Tests the single bit 0x40000000 (bit 30). If getAccountType throws, the type stays
            // 0, and a null message never rejects.
            reject = (accountType & 0x40000000) != 0;
        }
        return reject;
    }

    protected void createTargetStateChanged(boolean createTargetSelected)
    {
        // do nothing here, implement in subclasses
    }

    public void setActiveSymbol(String subscribeStr)
    {
        // Writes to the master view's current ticket, not necessarily this one, so masterView must
        // be set.
        OESymbolTextField symbolTextField = masterView.getCurrentView().getSymbolTextField();
        if (symbolTextField != null) {
            symbolTextField.setText(subscribeStr);
        }
    }

    public void updateAdjTargetDefaults()
    {
        // do nothing here, implement in subclasses
    }

    //--------------------------------------------------------------------------------------------

    public static class ChangeOrderAdjTarget
        extends JPanel
    {

        private OEView view = null;
        private JCheckBox adjustTargetCheckBox = new JCheckBox(OrderEntryStrings.UPDATE_TARGET_WITH_CHANGE_ORDER);
        private boolean defaultUpdateTargetSelected = false;
        private boolean updateTargetPrefEnabled = false;
        private boolean isChangeOrder = false;
        private boolean hasTarget = false;

        public ChangeOrderAdjTarget(OEView view)
        {
            super();
            this.view = view;
            // Configure the checkbox
            adjustTargetCheckBox.setBorder(BorderFactory.createEmptyBorder());
            adjustTargetCheckBox.setMargin(new Insets(0, 0, 0, 0));
            // A 2px spacer row sits above the checkbox in row 2.
            setLayout(new FormLayout("left:default:grow", "2px, default"));
            add(adjustTargetCheckBox, "1,2");
            setVisible(false);
        }

        public void updateDefaults(OrderEntryDefaults defaults)
        {
            // The preference applies only where CompanyBrand.isSAC() is true. The checkbox
            // defaults to selected only when the preference is enabled.
            updateTargetPrefEnabled = CompanyBrand.isSAC()
                && defaults.getBooleanProperty(null, "tms.showAdjTargetSizeInChangeOrder", false);
            defaultUpdateTargetSelected =
                updateTargetPrefEnabled
                    && defaults.getBooleanProperty(null, "tms.updateTargetQTYPriceOrRefID", true);
            updateVisibleState();
        }

        public boolean isAdjustTargetSize()
        {
            // A hidden or disabled checkbox never counts as adjusting, even if it is still
            // selected.
            return isChangeOrder && hasTarget && isVisible() && adjustTargetCheckBox.isEnabled()
                    && adjustTargetCheckBox.isSelected();
        }

        public void doChangeOrder(OEMessage message)
        {
            if (isAdjustTargetSize()) {
                // Field 1548 is either present and true or absent; it is never sent as false.
                message.replaceField(new OEFieldBoolean(1548, true));
            }
            else {
                // Leave the flag out when the target is not adjusted
                message.deleteField(1548);
            }
        }

        public void setOrderMessage(OEMessage message)
        {
            if (message == null) {
                hasTarget = false;
            }
            else {
                // A null message, or one without field 36903, hides the panel.
                hasTarget = message.getLong(36903) != null;
            }
            updateVisibleState();
        }

        public void setIsChangeOrder(boolean isChangeOrder)
        {
            this.isChangeOrder = isChangeOrder;
            updateVisibleState();
        }

        public void updateSize(int origOrderSize, int changeOrderSize)
        {
            revalidate();
            repaint();
        }

        private void updateVisibleState()
        {
            // Layout is redone and the checkbox reset only when visibility actually flips. A
            // user's choice therefore survives repeated updates while the panel stays visible, and
            // goes back to the default each time it reappears.
            boolean wasVisible = isVisible();
            boolean nowVisible = updateTargetPrefEnabled && isChangeOrder && hasTarget;
            setVisible(nowVisible);
            if (wasVisible != nowVisible) {
                invalidate();
                if (view != null) {
                    view.packVerticallyLater();
                }
                if (nowVisible) {
                    // Reset the selected state based on the default value
                    adjustTargetCheckBox.setSelected(defaultUpdateTargetSelected);
                }
            }
        }
    }

    /**
     * These getters return the shared static lists themselves, so changes made through them affect
     * every ticket and the one-button checks.
     */
    public static List<String> getFuturesTradeButtons()
    {
        return futuresTradeButtons;
    }

    public static List<String> getStockTradeButtons()
    {
        return stockTradeButtons;
    }

    public static List<String> getOptionTradeButtons()
    {
        return optionTradeButtons;
    }

    // urgency common methods
    // -----------------------------------------------------------------------------------------------------------
    /**
     * Create the urgency label and combo box when target urgency is allowed, and set the prototype for proper auto size.
     * CALLER MUST add the urgencyComboBox to the panel at his/her discretion
     */
    protected void initUrgencyFields()
    {
        // When urgency is not allowed, both fields stay null, and every urgency helper below then
        // does nothing or returns null.
        if (OECustomTargetTicketDefs.isAllowTargetUrgency()) {

            urgencyLabel = new LAFFocusLabel("Urgency");
            urgencyComboBox = new UrgencyComboBox();
            // The prototype fixes the combo width to that text whatever the items are.
            urgencyComboBox.setPrototypeDisplayValue("mmmmmmmm");
            urgencyLabel.setLabelFor(urgencyComboBox);

        } // end if enabled
    }

    /**
     * Load the configured notes for the selected urgency into the special instructions field
     *
     * @param specialInstructionsField
     */
    protected void checkUrgencySpecialInstructions(SpecialHandlingInstructions specialInstructionsField)
    {
        if (urgencyComboBox != null && specialInstructionsField != null) {
            String urgency = urgencyComboBox.getUrgency();
            // An empty urgency is treated the same as no selection.
            if (!Strings.isNullOrEmpty(urgency)) {
                specialInstructionsField.loadConfiguredNotes(urgency);
            }
        } // end if 
    }

    /** Get the selected urgency (if any) */
    protected String getSelectedUrgency()
    {
        String selection = null;
        if (urgencyComboBox != null) {
            String urgency = urgencyComboBox.getUrgency();
            if (!Strings.isNullOrEmpty(urgency)) {
                selection = urgency;
            }
        } // end if
        return selection;

    }

    /** Get the configured default Special Instruction for the selected urgency */
    protected String getUrgencyDefaultSpecialInstruction()
    {
        String defaultOrderType = null;
        if (urgencyComboBox != null) {
            String urgency = urgencyComboBox.getUrgency();
            if (!Strings.isNullOrEmpty(urgency)) {
                defaultOrderType = OETargetUrgencyData.getDefaultSpecialInstruction(urgency);
            }
        } // end if        
        return defaultOrderType;
    }

    /** Set the configured default Special Instruction for the selected urgency, if any */
    protected void setUrgencyDefaultSpecialInstruction(SpecialHandlingInstructions specialInstructionsField)
    {
        if (urgencyComboBox != null && specialInstructionsField != null) {
            String defaultInstruction = getUrgencyDefaultSpecialInstruction();
            if (defaultInstruction != null) {
                specialInstructionsField.setInstructions(defaultInstruction);
            }
        }
    }

    /***
     * Removes the order types that the selected urgency does not allow from the given list.
     * 
     * @param orderTypeList
     ***/
    protected void checkUrgencyFilteredOrderTypes(List<OEFieldOrderType> orderTypeList)
    {
        if (urgencyComboBox != null) {
            String urgency = urgencyComboBox.getUrgency();
            if (!Strings.isNullOrEmpty(urgency)) {
                List<OEFieldOrderType> filter = OETargetUrgencyData.getOrderTypesAllowed(urgency);
                // A null or empty allowed list means no restriction, so the list is left
                // untouched.
                if (filter != null && !filter.isEmpty()) {
                    // Look at each order type in the unfiltered list and remove if it doesn't match the allowed order types for this urgency
                    for (int x = orderTypeList.size() - 1; x >= 0; x--) {

                        OEFieldOrderType orderType = orderTypeList.get(x);
                        if (!isOrderTypeAllowed(orderType, filter)) {
                            orderTypeList.remove(x);
                        }

                    }
                }
            }
        }
    }

    /** Get the configured default Order Type for the selected urgency */
    protected String getUrgencyDefaultOrderTypes()
    {
        String defaultOrderType = null;
        if (urgencyComboBox != null) {
            String urgency = urgencyComboBox.getUrgency();
            if (!Strings.isNullOrEmpty(urgency)) {
                defaultOrderType = OETargetUrgencyData.getDefaultOrderType(urgency);
            }
        } // end if        
        return defaultOrderType;
    }

    /** Set the configured default Order Type for the selected urgency, if any */
    protected void setUrgencyDefaultOrderType()
    {
        String defaultOrderType = getUrgencyDefaultOrderTypes();
        if (defaultOrderType != null) {
            OrderTypeComboBox cb = getOrderTypeCB();
            if (cb != null) {
                // The combo box must have a selection here, or the equals call fails.
                Object selected = cb.getSelectedItem();
                if (!selected.equals(defaultOrderType)) {
                    OEFieldOrderType urgencyDefaultOType = new OEFieldOrderType(defaultOrderType);
                    cb.setSelectedItem(urgencyDefaultOType);
                }
            }
        }
    }

    public String getDRUrgencyString()
    {
        String urgency = null; // null when the urgency combo box is not showing
        // isShowing is false when the box is hidden or not in a displayed window, so the result is
        // null even when an urgency is selected.
        if (urgencyComboBox != null && urgencyComboBox.isShowing()) {
            urgency = urgencyComboBox.getUrgency();
        }

        return( urgency );
    }

    public UrgencyComboBox getDRUrgency()
    {
        UrgencyComboBox comboBox = null; // null when the urgency combo box is not showing
        if (urgencyComboBox != null && urgencyComboBox.isShowing()) {
            comboBox = urgencyComboBox;
        }

        return( comboBox );
    }

    /**
     * Set the urgency combo box to match the given target's urgency.
     *
     * @param target New urgency will be set from this target.
     */
    protected void doTargetUrgencyOverride(NTarget target)
    {
        if (OECustomTargetTicketDefs.isAllowTargetUrgency() && target != null && urgencyComboBox != null) {
            String wireValue = target.getUrgencyWireValue();
            // An empty wire value, or one with no display mapping, leaves the current selection
            // unchanged.
            if (!Util.isEmpty(wireValue)) {
                String displayValue = UrgencyComboBox.getDisplayValue(wireValue);
                if (!Util.isEmpty(displayValue)) {
                    if (drManager != null) {
                        // Detaching drManager keeps this programmatic selection from reaching it
                        // as a user action.
                        urgencyComboBox.removeActionListener(drManager); // detach the DR listener while the selection changes
                    }
                    urgencyComboBox.setSelectedItem(displayValue);
                    if (drManager != null) {
                        urgencyComboBox.addActionListener(drManager); // reset listener when done
                    }
                }
            }
            return;
        } // end if
    }

	protected void doClearingBrokerOverride(NTarget target) {
		// Change tickets keep their own values. Only new tickets take the field from the target's
		// message.
		if (isChangeTicket() || target == null || target.getOEMessage() == null) {
			return;
		}
		final ClearingBrokerPanel cbp = getToolBar().getClearingBrokersPanel();
		if (cbp != null && cbp.isVisible()) {
			final OEField field = target.getOEMessage().findField(826);
			if (field != null) {
				final String clrBkr = field.getDisplayString();
				cbp.setSelectedClearingBroker(clrBkr);
			}
		}
	}

	protected void doSettleCcyOverride(NTarget target) {
		if (isChangeTicket() || target == null || target.getOEMessage() == null) {
			return;
		}
		final ActiveCurrencyComboBox settleCcyCB = getSettlementCcyCB();
		if (settleCcyCB != null) {
			final OEField field = target.getOEMessage().findField(1216);
			if (field != null) {
				final String settleCcy = field.getDisplayString();
				settleCcyCB.setSelectedCurrency(settleCcy);
			}
		}
	}

	protected void doSettlementTypeOverride(NTarget target) {
		if (isChangeTicket() || target == null || target.getOEMessage() == null) {
			return;
		}
		final EnumComboBox settleTypeCB = getSettlementTypeCB();
		if (settleTypeCB != null) {
			final OEField field = target.getOEMessage().findField(1302);
			if (field != null) {
				final int settleTypeVal = field.getDataAsInt();
				// An unrecognised value maps to null and leaves the current selection unchanged.
				final SettlementType settleType = SettlementType.fromValue(settleTypeVal);
				if (settleType != null) {
					settleTypeCB.setSelectedItem(settleType);
				}
			}
		}
	}

	protected void resetUrgencyDefaultSelection() {
		if (!OECustomTargetTicketDefs.isAllowTargetUrgency() || urgencyComboBox == null || isChangeTicket()) {
			return;
		}
		// Detach the DR listener while resetting the selection so the programmatic change does not
		// start a Destination Recommendations request. Reattach it afterwards.
		if (drManager != null) {
			urgencyComboBox.removeActionListener(drManager);
		}
		urgencyComboBox.resetDefaultSelection();
		if (drManager != null) {
			urgencyComboBox.addActionListener(drManager);
		}
	}

	/**
	 * The label is reset even on change tickets, although resetUrgencyDefaultSelection skips the
	 * selection there.
	 */
	protected void resetUrgencyStyleDefaults() {
		if (!OECustomTargetTicketDefs.isAllowTargetUrgency() || urgencyComboBox == null) {
			return;
		}

		resetUrgencyDefaultSelection();

		if (urgencyLabel != null) {
			urgencyLabel.setText("Urgency");
			urgencyLabel.setForeground(LAFSettings.getLabelFgColor());
		}
	}

	public void refreshDRViewState() {
		getDRInstance().refreshDRViewState();
	}

	/**
	 * Defaults to null. Views with a position combo box return it.
	 */
	public JComboBox getPositionCB() {
		return null;
	}

	public JComboBox getEquityPosCB() {
		return null;
	}

	public void fireMarketImpactDataChanged() {
		getDRInstance().fireMarketImpactDataChanged();
	}

	public void fireMarketImpactDataExpired() {
		getDRInstance().fireMarketImpactDataExpired();
	}

	public void triggerDRRequest() {
		getDRInstance().triggerDRRequest();
	}

	@Override
	public DestinationRecommendationsPanel getDRPanel() {
		return getDRInstance().getDRPanel();
	}

	/**
	 * Created lazily on first use. The constructor registers on urgencyComboBox only if the combo
	 * box already exists at that moment.
	 */
	public DRManager getDRInstance() {
		if (drManager == null) {
			drManager = new DRManager();
		}
		return drManager;
	}

	protected class DRManager implements ActionListener {
		private DestinationRecommendationsPanel drPanel = null;
		private DestinationRecommendations destinationRecommendations = null;
		private DRRequestTimer drRequestTimer = null;
		private OEView oeView = null;
		private boolean showDRPanel = false;
		private int lastSelectedSize = 0;

		DRManager() {
			oeView = OEView.this;
			drPanel = new DestinationRecommendationsPanel(oeView);
			destinationRecommendations = new DestinationRecommendations();
			drRequestTimer = new DRRequestTimer();
			drPanel.setVisible(showDRPanel);
			if (urgencyComboBox != null) {
				urgencyComboBox.addActionListener(this);
			}
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == urgencyComboBox && urgencyComboBox.isShowing()) {
				triggerDRRequest();
			}
		}

		/**
		 * After dispose the timer is null, so triggerDRRequest becomes a no-op.
		 */
		public void dispose() {
			if (urgencyComboBox != null) {
				urgencyComboBox.removeActionListener(this);
			}
			if (drPanel != null) {
				drPanel.dispose();
				drPanel = null;
			}
			if (drRequestTimer != null) {
				drRequestTimer.dispose();
				drRequestTimer = null;
			}
		}

		public void viewStyleChanged() {
			refreshDRViewState();
		}

		/**
		 * Only the visible view acts. When hidden, the panel is reset and the market impact data
		 * is cleared.
		 */
		public void refreshDRViewState() {
			if (!isCurrentOEView()) {
				return;
			}
			showDRPanel = DRUtils.showDRPanel(oeView);
			drPanel.setVisible(showDRPanel);
			oeView.packVerticallyLater();
			if (showDRPanel) {
				triggerDRRequest();
			} else {
				getDRPanel().resetPanel();
				clearMarketImpactData();
			}
		}

		private boolean isCurrentOEView() {
			return oeView.isVisible();
		}

		public DestinationRecommendationsPanel getDRPanel() {
			return drPanel;
		}

		/**
		 * Size, account and side events return early when the value has not changed since the last
		 * request. Every other event type always triggers a request. Account and side are tracked
		 * only for OEViewMini.
		 */
		public void handleDRCriteriaChange(int eventType) {
			// 4: size changed
			if (eventType == 4) {
				final int currentSelectedSize = oeView.getSizeField().getInteger();
				if (currentSelectedSize == lastSelectedSize) {
					return;
				}
				else {
					lastSelectedSize = currentSelectedSize;
				}
			}
			if (oeView instanceof OEViewMini) {
				final OEViewMini oeViewMini = (OEViewMini) oeView;

				// 2: account changed
				if (eventType == 2) {
					String currentSelectedAccountName = "";

					// Any failure while reading the account name is treated as an empty name. A
					// repeated failure therefore counts as the same account and does not
					// re-trigger.
					try {
						currentSelectedAccountName = oeViewMini.getAccountInfo().getAccountName();
					}
					catch (Exception e) {
						currentSelectedAccountName = "";
					}

					// Don't trigger the DR request again if the same account is selected again.
					if (currentSelectedAccountName.equalsIgnoreCase(oeViewMini.getLastSelectedAccountName())) {
						return;
					}

					oeViewMini.setLastSelectedAccountName(currentSelectedAccountName);
				}

				// 17: side changed
				if (eventType == 17) {
					final int currentSelectedSide = oeViewMini.getTradeType();
					if (currentSelectedSide == oeViewMini.getLastSelectedTradeType()) {
						return;
					}
					oeViewMini.setLastSelectedTradeType(currentSelectedSide);
				}
			}
			triggerDRRequest();
		}

		/**
		 * Debounces requests. While the timer is pending, each call pushes the request back by
		 * DR_TIMER_DELAY. Only the first call of a burst resets the panel and clears the market
		 * impact data.
		 */
		public void triggerDRRequest() {
			if (!isCurrentOEView() || drRequestTimer == null) {
				return;
			}

			if (drRequestTimer.isTimerRunning()) {
				drRequestTimer.restartTimer();
			}
			else {
				getDRPanel().resetPanel();
				clearMarketImpactData();
				drRequestTimer.startTimer();
			}
		}

		/**
		 * The request check runs here and again on the EDT, because the panel may issue a newer
		 * request before the Runnable runs.
		 */
		public void handleDRMessage(final OEMessage message) {
			if (!DRUtils.isSameDestRecommendRequest(message, drPanel)) {
				return;
			}
			final Runnable handleDRReply = () -> {
				if (DRUtils.isSameDestRecommendRequest(message, drPanel)) {
					DRUtils.handleDestinationRecommendations(message, destinationRecommendations);
					// Replies accumulate in destinationRecommendations. The panel is shown and
					// updated only when boolean field 65229 is present and true.
					final OEFieldBoolean lastMessageField = message.getBoolean(65229);
					if (lastMessageField != null && lastMessageField.getBoolean()) {
						if (DRUtils.showDRPanel(oeView)) {
							drPanel.setVisible(true);
							oeView.packVerticallyLater();
							drPanel.updateComponents(destinationRecommendations);
							drPanel.setExpirePanelTimer(destinationRecommendations.getExpiresInMsec());
							fireMarketImpactDataChanged();
						}
						else {
							drPanel.setVisible(false);
							oeView.packVerticallyLater();
						}
					}
				}
			};
			SwingUtilities.invokeLater(handleDRReply); // run on the EDT
		}

		private void clearMarketImpactData(){
			if (!isCurrentOEView()) {
				return;
			}

			final MarketImpactParentFrame parentFrame = getParentFrame();

			if (parentFrame != null) {
				if (destinationRecommendations != null) {
					destinationRecommendations.clear();
				}

				// With the panel hidden, listeners get the "not available" text instead of empty
				// data.
				if (showDRPanel) {
					MarketImpactListener.fireDataChanged(parentFrame, null);
				}
				else {
					MarketImpactListener.fireDataMessage(parentFrame, " Market Impact data not available for selected ticket style ");
				}
			}
		}

		public void fireMarketImpactDataExpired() {
			if (!isCurrentOEView()) {
				return;
			}

			final MarketImpactParentFrame parentFrame = getParentFrame();

			if (parentFrame != null) {
				if (destinationRecommendations != null) {
					destinationRecommendations.clear();
				}
				MarketImpactListener.fireDataExpired(parentFrame);
			}
		}

		public void fireMarketImpactDataChanged() {
			if (!isCurrentOEView()) {
				return;
			}

			if (showDRPanel) {
				final MarketImpactParentFrame parentFrame = getParentFrame();

				if (parentFrame != null) {
					if (destinationRecommendations != null) {
						// Expired recommendations are never published. A fresh request is
						// triggered instead.
						if (destinationRecommendations.isExpired()) {
							triggerDRRequest();
						}
						else {
							final List<List<String>> marketImpactData = DRUtils.getMarketImpactWidgetLists(destinationRecommendations);
							MarketImpactListener.fireDataChanged(parentFrame, marketImpactData);
						}
					}
					else {
						MarketImpactListener.fireDataChanged(parentFrame, null);
					}
				}
			}
			else {
				fireMarketImpactDataMessage(" Market Impact data not available for selected ticket style ");
			}
		}

		public void fireMarketImpactDataMessage(final String message) {
			if (!isCurrentOEView()) {
				return;
			}

			final MarketImpactParentFrame parentFrame = getParentFrame();

			if (parentFrame != null) {
				MarketImpactListener.fireDataMessage(parentFrame, message);
			}
		}

		/**
		 * Returns null when the main frame is not a MarketImpactParentFrame. All market impact
		 * notifications are skipped in that case.
		 */
		private MarketImpactParentFrame getParentFrame() {
			final MainFrame mainFrame = getMainFrame();

			if (mainFrame instanceof MarketImpactParentFrame) {
				return (MarketImpactParentFrame) mainFrame;
			}
			else {
				return null;
			}
		}

		/**
		 * Runs when the timer fires. Each failed precondition drops the request silently, with no
		 * retry.
		 */
		private void doDRRequest() {
			if (!isCurrentOEView() || !DRUtils.initDR(getOEView())) {
				return;
			}
			final OEMessage drFullMessage = drPanel.requestDestinationRecommendations();
			if (drFullMessage == null) {
				return;
			}

			// Get window Num...
			final int linkNum = getLinked();
			// A link number of 0 means the ticket is not linked to a window.
			if (linkNum == 0) {
				return; // bogus link
			}

			// Get symboldata...
			final SymbolData symbolData = getOrderSymbolData();
			if (symbolData == null) {
				return; // bogus symbol
			}
			
			// This local shadows the field of the same name and serves only as a null check.
			OEMessageAccount currentAccount = getAccountInfo();
			if(currentAccount == null) {
				return;
			}
			
			// cycler event map
			CycleEventManager.cycle(new CycleEventManager.CycleEventMap(mainFrame, symbolData.getSubscribedSymbolString())
					.windowNum(Integer.valueOf(linkNum)).drFullMessage(drFullMessage).symbolData(symbolData));
		}

		// delay timer so that when the user quickly cycles through the widget drop-downs, we don't generate lots of
		// Destination Recommendations requests.
		private class DRRequestTimer implements ActionListener {
			/**
			 * Single-shot timer. DR_TIMER_DELAY is read once at construction, so later changes to
			 * it do not affect existing timers. It is 0 if never assigned.
			 */
			Timer timer = null;

			public DRRequestTimer() {
				timer = new Timer(DR_TIMER_DELAY, this);
				timer.setRepeats(false);
				timer.setCoalesce(true);
			}

			public void startTimer() {
				timer.start();
			}

			public void restartTimer() {
				timer.restart();
			}

			public boolean isTimerRunning() {
				return timer.isRunning();
			}

			public void dispose() {
				timer.stop();
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				doDRRequest();
			}
		}
	}

	/**
	 * Changes the symbol focus of the ticket, for example from a cycler message.
	 * @param symbol the symbol string to focus on
	 */
	@Override
	public void setNextSymbol(String symbol) {
		setActiveSymbol(symbol);
	}

	private OEView getView() {
		return this;
	}

	public OECustomTicket getCustomTicket() {
		return null;
	}

	public String getCustomTicketKey() {
		// Null when the view has no custom ticket.
		final OECustomTicket customTicket = getCustomTicket();
		if (customTicket != null) {
			return customTicket.getTicketKey();
		}
		return null;
	}

	public void generateBasketImportTemplate() {
		if (this instanceof HasExampleImportTemplate) {
			final ArrayList<String> headerFields = new ArrayList<String>();
			final ArrayList<String> orderRowFields = new ArrayList<String>();
			final ArrayList<String> notesAndHints = new ArrayList<String>();
			final HasExampleImportTemplate hasTemplate = (HasExampleImportTemplate) this;
			hasTemplate.createBasketImportExample(headerFields, orderRowFields, notesAndHints);
			final StringBuilder headerBuilder = new StringBuilder();
			final StringBuilder orderBuilder = new StringBuilder();
			final StringBuilder textAreaBuilder = new StringBuilder();
			final StringBuilder notesAndHintsBuilder = new StringBuilder();

			for (String text : notesAndHints) {
				notesAndHintsBuilder.append(text).append("\n");
			}

			// Fields are paired by index only up to the shorter list. Extra headers or values are
			// dropped. Null entries become empty strings.
			for (int x = 0; x < headerFields.size() && x < orderRowFields.size(); x++) {
				String header = headerFields.get(x);
				if (header == null) {
					header = "";
				}
				else {
					header = header.trim();
				}
				String orderField = orderRowFields.get(x);
				if (orderField == null) {
					orderField = "";
				}
				else {
					orderField = orderField.trim();
				}
				textAreaBuilder.append(header).append(" = ").append(orderField).append("\n");
				if (headerBuilder.length() > 0) {
					headerBuilder.append(",");
					orderBuilder.append(",");
				}
				headerBuilder.append(header);
				orderBuilder.append(orderField);
			}

			final String headers = headerBuilder.toString();
			final String orderRow = orderBuilder.toString();

			// Rows are sized as one per field plus one per note, plus 10 for the titles and CSV
			// lines.
			final JTextArea area = new JTextArea(headerFields.size() + notesAndHints.size() + 10, 80);
			area.setLineWrap(false);
			area.append(textAreaBuilder.toString());
			area.append("\n");
			area.append("Notes and Hints\n");
			area.append("======================================================\n");
			area.append(notesAndHintsBuilder.toString() + "\n");
			area.append("CSV File Example\n");
			area.append("======================================================\n");
			area.append(headers + "\n");
			area.append(orderRow + "\n");
			area.setCaretPosition(0);
			area.setFont(LAFSettings.getThemeFont());

			final JScrollPane scrollpane = new JScrollPane(area);
			if (LAFSettings.isNimbusLookAndFeel()) {
				scrollpane.setBorder(BorderFactory.createLineBorder(LAFSettings.getWindowBorderColor()));
			}

			final Container parent = View.getParentILFrame(this).getFrame();
			final String saveToFile = resources.getResourceString("SaveToField");

			final int selection = JOptionPane.showOptionDialog(parent,
					scrollpane,
					"Example Import Fields",
					JOptionPane.DEFAULT_OPTION,
					JOptionPane.PLAIN_MESSAGE,
					null, new Object[] { saveToFile, CANCEL_STR }, saveToFile);

			// Index 0 is the save button. Cancel and closing the dialog (-1) both return here.
			if (selection != 0) {
				return;
			}

			// A remembered file that has been deleted or is not a regular file is forgotten, so
			// the dialog does not start from it.
			if (lastExampleImportFile != null) {
				if (!lastExampleImportFile.exists() || !lastExampleImportFile.isFile()) {
					lastExampleImportFile = null;
				}
			}

			final FileDialog fileDialog = new FileDialog(parent, lastExampleImportFile);
			final File file = fileDialog.doFileDialog();

			if (file != null) {
				FileWriter writer = null;
				try {
					// Remembered before writing, so it is kept even if the write fails.
					lastExampleImportFile = file;
					// false overwrites any existing file rather than appending to it.
					writer = new FileWriter(file, false);
					writer.write(headers + "\n");
					writer.write(orderRow + "\n");
					writer.close();
				}
				catch (Exception e) {
					if (writer != null) {
						try {
							writer.close();
						}
						catch (IOException e1) {
							// ignore close failure
						}
					}
					JOptionPane.showMessageDialog(parent,
							"File Error - Unable to save file.\n\n " + e.getMessage(),
							"File Error",
							JOptionPane.ERROR_MESSAGE);
					e.printStackTrace();
				}
			}

			// Logged whenever save was chosen, even if the file dialog was cancelled or the write
			// failed.
			StringOut.println("Create Example Basket File Import Template\n" + headers + "\n" + orderRow);
		}
	}

	public void generateRESTImportTemplate() {
		if (this instanceof RESTExampleImportTemplate) {
			final RESTExampleImportTemplate hasTemplate = (RESTExampleImportTemplate) this;
			hasTemplate.generateOrderMessageOnly(new RequestCompleteListener<OEMessage>() {
				@Override
				public void handleRequestComplete(OEMessage orderMessage, int ccode) {
					// The completion code is ignored. The JSON is generated from whatever message
					// is returned.
					RESTExampleUtil.generateJSONFromOEMessage(orderMessage, View.getParentILFrame(OEView.this).getFrame());
				}
			});
		}
	}

	/**
	 * The Bloomberg alternate ID is used only when the portfolio's default symbology is "BLT" and
	 * the ID is non-empty. Otherwise the display symbol is used, or the placeholder "symbol". The
	 * hint is added only when Bloomberg is not used.
	 */
	public void addImportTemplateSymbolAndExchange(List<String> header,
			List<String> order,
			List<String> notesAndHints) {
		String symbol = null;
		String bloombergSymbol = null;
		boolean useBloomberg = false;

		final SymbolData symbolData = getOrderSymbolData();

		if (symbolData != null) {
			symbol = symbolData.getDisplaySymbolString(false);
			final PortfolioData portfolio = UserData.getMasterUser().getPortfolio();
			if (portfolio != null) {
				final String symbologyId = portfolio.getDefaultSymbology();
				if ("BLT".equalsIgnoreCase(symbologyId)) {
					bloombergSymbol = symbolData.getAlternateID(symbologyId);
					if (bloombergSymbol != null && bloombergSymbol.length() > 0) {
						useBloomberg = true;
					}
				}
			}
		}

		if (symbol == null) {
			symbol = "symbol";
		}

		header.add(OEBasketFieldBundle.SYMBOL_TITLE);
		if (useBloomberg) {
			order.add(bloombergSymbol);
		}
		else {
			order.add(symbol);
		}

		if (!useBloomberg) {
			notesAndHints.add("You can use Bloomberg symbols to avoid conflicts for symbols on multiple exchanges.");
		}
	}

	public void addImportTemplateOptionSymbolFields(List<String> header,
			List<String> order,
			List<String> notesAndHints) {
		// These notes are added even when the method returns early for a non-option symbol.
		notesAndHints.add("If you specify the full option string in the Symbol field, you can omit the Underlier, ExpireDate, StrikePrice, Call/Put, and Option Type fields.");

		notesAndHints
				.add("If you specify the Underlier, ExpireDate, StrikePrice, Call/Put, and Option Type fields, the Symbol field must be present but can be empty.");

		notesAndHints.add("If the Option Type (Standard, Mini, Weekly, etc) field is not specified it will default to Standard.");

		String symbol = null;
		String underlier = null;
		String expireDate = null;
		String strikePrice = null;
		String callPut = null;
		String optionType = null;
		OptionData optionData = null;

		final SymbolData symbolData = getOrderSymbolData();

		if (symbolData != null) {
			// Non-option symbols add no header or value columns.
			if (!symbolData.isAnyOption()) {
				return;
			}
			// With no symbol data, symbol stays null. generateBasketImportTemplate turns it into
			// an empty Symbol column, which the note above permits.
			symbol = symbolData.getDisplaySymbolString(false);
			// 3868: option data attribute
			final OptionDataAD optionDataAD = (OptionDataAD) symbolData.getAttribute(3868);
			if (optionDataAD != null) {
				optionData = (OptionData) optionDataAD.getValue();
			}
			if (optionData != null) {
				final SymbolData sd = optionData.getUnderlierSymbolData();
				if (sd != null) {
					underlier = sd.getDisplaySymbolString(false);
				}
				expireDate = OptionData.getExpireDayOEString(optionData.getExpireDate());
				strikePrice = optionData.getStrikePriceString();
				if (optionData.isCall()) {
					callPut = "CALL";
				}
				else {
					callPut = "PUT";
				}

				final int optype = optionData.getOptionType();
				optionType = OptionTypeAD.findOptionTypeString(optype);
			}
		}

		// Placeholders fill any value that could not be read, so every header always gets a
		// matching value.
		if (underlier == null) {
			underlier = "underlier";
		}

		if (expireDate == null) {
			// The placeholder shows the expected date layout, for example 20240119 for 19 January
			// 2024.
			expireDate = "yyyyMMdd";
		}

		if (strikePrice == null) {
			strikePrice = "strike";
		}

		if (callPut == null) {
			callPut = "CALL or PUT";
		}

		if (optionType == null) {
			optionType = "Standard";
		}

		header.add(OEBasketFieldBundle.SYMBOL_TITLE);
		order.add(symbol);

		header.add(OEBasketFieldBundle.UNDERLIER_STRING);
		order.add(underlier);

		header.add(OEBasketFieldBundle.EXPIRE_DATE_STRING);
		order.add(expireDate);

		header.add(OEBasketFieldBundle.STRIKE_PRICE_STRING);
		order.add(strikePrice);

		header.add(OEBasketFieldBundle.CALL_PUT_STRING);
		order.add(callPut);

		header.add(OEBasketFieldBundle.OPTION_TYPE_STRING);
		order.add(optionType);
	}

    protected void addImportTempleteAlgoStrategyHints(List<String> notesAndHints) {
        notesAndHints.add("Caution - The algo Parameter names are the internal names and may not match the display label.");
        notesAndHints.add("For strategies with a Start time, you may also specify values like \"Now\" or \"Now;+;5\"");
        notesAndHints
                .add("For strategies with an End time, you may also specify values like \"Close\" or \"Close;-;2\"");
    }

    /**
     * Header and order get the same number of entries so the columns stay aligned. Types 0 and 4
     * add no price. Type 2 writes the stop price as both the target offset and the stop. Type 3
     * writes both prices. Type 1 and unknown types write only the limit. For example, type 3 with
     * limit 10.5 and stop 10.0 adds three columns. A null price from an editor drops its columns.
     */
    protected void addImportTemplateOrderPrice(List<String> header, List<String> order, OEFieldOrderType orderTypeField,
            PriceIncrementEditor limitPriceField, PriceIncrementEditor stopPriceField) {
        Double limitPrice = null;
        Double stopPrice = null;

        if (orderTypeField != null) {
            switch (orderTypeField.getInteger()) {
            case 0:
            case 4: {
                break;
            }
            case 2: {
                stopPrice = stopPriceField.getPrice();
                limitPrice = stopPrice;
                break;
            }

            case 3: {
                limitPrice = limitPriceField.getPrice();
                stopPrice = stopPriceField.getPrice();
                break;
            }

            case 1:
            default:
                limitPrice = limitPriceField.getPrice();
                break;

            }
        }

        if (limitPrice != null) {
            header.add(OEBasketFieldBundle.TARGET_PRICE_TYPE_TITLE);
            order.add(PriceTypeOEBAD.STATIC_STRING);

            header.add(OEBasketFieldBundle.TARGET_PRICE_OFFSET_TITLE);
            order.add(limitPrice.toString());
        }

        if (stopPrice != null) {
            header.add(OEBasketFieldBundle.STOP_PRICE_TITLE);
            order.add(stopPrice.toString());
        }
    }

    private static class FileDialog {
        private static ResourceHandler theStringBundle = ResourceManager.getResourceHandler(
                "com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier
                        .getResourceLocationIdentifier());
        private static final String FILE_ALREADY_EXISTS_TITLE = theStringBundle.getString("ED_FileExistsTitle");
        private static final String FILE_EXISTS = theStringBundle.getString("ED_FileMsg");

        private static final String EMPTY_STRING = "";
        private static final String PERIOD_STRING = "."; //$NON-NLS-1$

        private CustomDelimiterFilter filter = null;
        private File file = null;
        private File initialFile = null;
        private Container parentContainer;

        public FileDialog(Container parentContainer, File initialFile) {
            this.parentContainer = parentContainer;
            this.initialFile = initialFile;
        }

        /**
         * Returns null when the dialog is cancelled or the user declines to overwrite. A name with
         * no period gets the selected filter's extension appended. A period anywhere in the name
         * counts as an extension.
         */
        public File doFileDialog() {
            JFileChooser fileChooser = new JFileChooser();
            changeFontStatic(fileChooser, LAFSettings.getDialog_UniCode_Font());
            if (this.initialFile != null) {
                fileChooser.setSelectedFile(initialFile);
            }
            fileChooser.setMultiSelectionEnabled(false);
            CustomDelimiterFilter defaultFilter = FileFilterConstants.getCustomFileFilter(0);
            fileChooser.addChoosableFileFilter(defaultFilter);
            fileChooser.setFileFilter(defaultFilter);

            // The fallback is stored in the field, so later calls reuse it.
            if (parentContainer == null) {
                parentContainer = AllApplet.getMainWindowContainer(); // attempt to get new,
                                                                      // current parent
            }

            int retVal = fileChooser.showDialog(parentContainer, "Save");

            if (retVal == JFileChooser.APPROVE_OPTION) {
                file = fileChooser.getSelectedFile();
                filter = fileChooser.getFileFilter() instanceof CustomDelimiterFilter chosen ? chosen : defaultFilter;
                CustomFilter cf = filter;
                if (file.getName().indexOf(PERIOD_STRING) == -1) {
                    StringBuffer newName = new StringBuffer(EMPTY_STRING);
                    newName.append(file.getAbsolutePath()).append(PERIOD_STRING).append(cf.getExtension());
                    file = new File(newName.toString());
                }
                if (file != null) {
                    int result = -1;
                    if (file.exists()) {
                        Object[] args =
                        {
                            file.getName()
                        };
                        MessageFormat message = new MessageFormat(FILE_EXISTS);
                        result = JOptionPane.showConfirmDialog(parentContainer, message.format(args),
                                FILE_ALREADY_EXISTS_TITLE, JOptionPane.YES_NO_OPTION);
                        if (result != JOptionPane.YES_OPTION) {
                            file = null;
                        }
                    }
                }
            } else {
                file = null;
            }

            return file;
        }
    }

    public boolean isDrJexlImpl() {
        return drJexlImpl;
    }

    public void setDrJexlImpl(final boolean drJexlImpl) {
        this.drJexlImpl = drJexlImpl;
    }

    /**
     * The flag is reset only when the message carries a true 65228 field. Other messages leave the
     * previous setting unchanged.
     */
    protected void drSetJexlImpl(final OEMessage message) {
        OEFieldBoolean firstMsgField = message.getBoolean(65228);
        if ((firstMsgField != null) && firstMsgField.getBoolean()) {
            setDrJexlImpl(false);
            OEFieldBoolean jexlImplField = message.getBoolean(65243);
            if ((jexlImplField != null) && jexlImplField.getBoolean()) {
                setDrJexlImpl(true);
            }
        }
    }

    /**
     * The field is cleared first, so a null or non-string field leaves it empty. The caret is
     * moved to 0 so long text shows from its start.
     */
    protected static void setCustomTextFromOEField(JTextField tf, OEField field) {
        if (tf == null) {
            return;
        }

        tf.setText(null);
        if (field instanceof OEFieldString) {
            String customText = ((OEFieldString) field).getString();
            tf.setText(customText);
            tf.setCaretPosition(0);
        }
    }

    /**
     * Unlike setCustomTextFromOEField, a null attr leaves the existing text in place.
     */
    protected static void setCustomTextFromAttr(JTextField tf, Object attr) {
        if ((tf == null) || (attr == null)) {
            return;
        }

        String customText = attr.toString();
        tf.setText(customText);
        tf.setCaretPosition(0);
    }

    /**
     * The text is trimmed. Null or blank text leaves the message untouched and does not remove a
     * field already present.
     */
    protected static void addCustomTextToMessage(String customText, OEMessage oeMsg, int fieldID) {
        if (customText != null) {
            customText = customText.trim();
            if (!customText.isEmpty()) {
                oeMsg.replaceField(new OEFieldString(fieldID, customText));
            }
        }
    }

    /**
     * Returns null unless the expiry is GTD and has an end date. The end date is read in the New
     * York zone. The local text uses the JVM default zone. The exchange text reformats the same
     * instant in the symbol's exchange zone. The local text is appended only when it differs from
     * the exchange text.
     */
    protected String getExpireGTDLabel(TermComboBox expireCombo) {
        String label = null;

        if ((expireCombo != null) && expireCombo.isGTD()) {
            String displayExch = "";
            String displayLocal = "";

            OEFieldDateTime gtdEnd = expireCombo.getGTDEndDate();
            if (gtdEnd != null) {
                StringBuilder builder = new StringBuilder();

                boolean showTime = true;

                // Some destinations show the expiry date without a time
                OEFieldDestination dest = getSelectedDestination();
                // Drops the time only when the destination lacks flag 512 and has allows3 flag
                // 8192.
                if ((dest != null) && !dest.allows(512)
                        && dest.allows3(8192)) {
                    showTime = false;
                }

                // Get exchange data
                SymbolData symbolData = getOrderSymbolData();
                ExchangeCode exchangeCode = SymbolDataUtil.getSymbolExchangeCode(symbolData);
                TimeZone exchangeTz = SymbolDataUtil.getSymbolExchangeTimeZone(symbolData);

                Date date = gtdEnd.getDate(TimeZone.getTimeZone("America/New_York"));

                if (showTime) {
                    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("M/d/yy  HH:mm:ss  z");

                    // Get local time
                    displayLocal = dateTimeFormat.format(date);

                    // Change over to the exchange TZ and format again
                    if (exchangeTz != null) {
                        dateTimeFormat.setTimeZone(exchangeTz);
                        displayExch = dateTimeFormat.format(date);
                    }

                } else {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("M/d/yy  z");

                    // Get local date
                    displayLocal = dateFormat.format(date);

                    // Change over to the exchange TZ and format again
                    if (exchangeTz != null) {
                        dateFormat.setTimeZone(exchangeTz);
                        displayExch = dateFormat.format(date);
                    }
                }

                if (displayExch != null) {
                    builder.append("Exch: ");
                    if (exchangeCode != null) {
                        builder.append(exchangeCode.getExchangeName());
                    }
                    builder.append("  ").append(displayExch);

                    if ((displayLocal != null) && Util.notEqual(displayLocal, displayExch)) {
                        builder.append("  (Local  ").append(displayLocal).append(")");
                    }
                    label = builder.toString();
                } else if (displayLocal != null) {
                    builder.append("Local  ").append(displayLocal);
                }
            }
        }

        return label;
    }

    /**
     * A null order type is never allowed. A null or empty list means no restriction. Entries are
     * matched by integer value, not by identity.
     */
    protected boolean isOrderTypeAllowed(OEFieldOrderType orderType, List<OEFieldOrderType> allowedOrderTypeList) {
        if (orderType == null) {
            return false;
        }
        if ((allowedOrderTypeList == null) || allowedOrderTypeList.isEmpty()) {
            return true;
        }

        boolean allow = false;
        for (OEFieldOrderType allowedOrderType : allowedOrderTypeList) {
            if (orderType.getInteger() == allowedOrderType.getInteger()) {
                allow = true;
                break;
            }
        }
        return allow;
    }

    protected Vector<OEFieldOrderType> getOrderTypeList(OEFieldDestination destination) {
        return getOrderTypeList(destination, getOrderSymbolData(), true);
    }

    public static Vector<OEFieldOrderType> getOrderTypeList(OEFieldDestination destination, SymbolData symbolData,
            boolean defaultSetIfEmpty) {
        Vector<OEFieldOrderType> orderTypeCollection = new Vector<>();
        List<Integer> orderTypes = getOrderTypesSupported(destination, symbolData, defaultSetIfEmpty);
        for (Integer orderType : orderTypes) {
            orderTypeCollection.add(new OEFieldOrderType(orderType.intValue()));
        }
        return orderTypeCollection;
    }

    /**
     * The list order follows the order of the checks below, and that order is the order the list
     * is shown in. allows, allows2 and allows3 test separate flag sets, so the same number in two
     * of them is two different flags.
     */
    public static List<Integer> getOrderTypesSupported(OEFieldDestination destination, SymbolData symbolData, boolean defaultSetIfEmpty) {
        List<Integer> orderTypesSupported = new ArrayList<>();

        if (destination != null) {
            if (destination.allows(8)) {
                orderTypesSupported.add(Integer.valueOf(0));
            }

            if (destination.allows(16)) {
                orderTypesSupported.add(Integer.valueOf(1));
            }

            if (destination.allows(64)) {
                orderTypesSupported.add(Integer.valueOf(2));
            }

            if (destination.allows(524288)) {
                orderTypesSupported.add(Integer.valueOf(3));
            }

            if (destination.allows(1048576)) {
                orderTypesSupported.add(Integer.valueOf(4));
            }

            if (destination.allows(8192)) {
                if (isListed(symbolData)) {
                    orderTypesSupported.add(Integer.valueOf(32));
                }
            }

            // Under destinationIs(destination, 2), type 24 is offered only for unlisted symbols.
            // For other destinations it is offered whenever the flag is set.
            if (destination.allows(4096)) {
                if (destinationIs(destination, 2)) {
                    if (!isListed(symbolData)) {
                        orderTypesSupported.add(Integer.valueOf(24));
                    }
                } else {
                    orderTypesSupported.add(Integer.valueOf(24));
                }
            }

            if (destination.allows2(16384)) {
                orderTypesSupported.add(Integer.valueOf(27));
            }

            if (destination.allows2(32768)) {
                orderTypesSupported.add(Integer.valueOf(33));
            }

            if (destination.allows2(65536)) {
                orderTypesSupported.add(Integer.valueOf(34));
            }

            if (destination.allows2(67108864)) {
                orderTypesSupported.add(Integer.valueOf(10));
            }

            if (destination.allows2(262144)) {
                orderTypesSupported.add(Integer.valueOf(17));
            }

            if (destination.allows2(4194304)) {
                orderTypesSupported.add(Integer.valueOf(6));
            }
            if (destination.allows3(16384)) {
                orderTypesSupported.add(Integer.valueOf(37));
            }
        }

        // Only when no flag matched, and the caller asked for a default, are types 0 and 1
        // supplied. A null destination ends up here too.
        if (orderTypesSupported.isEmpty() && defaultSetIfEmpty) {
            orderTypesSupported.add(Integer.valueOf(0));
            orderTypesSupported.add(Integer.valueOf(1));
        }

        return orderTypesSupported;
    }

    /**
     * Null symbols, futures and options always count as not listed.
     */
    public static boolean isListed(SymbolData sd) {
        boolean boolValue = false;
        if ((sd != null) && !sd.isFuture() && !sd.isOption()) {
            boolValue = ExchangeUtil.isListed(sd.getSubscribedSymbolString());
        }
        return boolValue;
    }

    public boolean isListed() {
        return isListed(getOrderSymbolData());
    }

    public void addPropertyChangeListenerToJLayer(PropertyChangeListener listener) {
    }

    /**
     * The selection is read before the combo is repopulated so it can be restored afterwards. With
     * no SettlementType selected, -1 is passed.
     */
    protected void updateDestinationsBySettlementType(EnumComboBox<SettlementType> settleTypeCB,
            NeoDestinationComboBox destinationCB) {
        int settleType = -1;
        if (settleTypeCB.getSelectedItem() instanceof SettlementType) {
            settleType = ((SettlementType) settleTypeCB.getSelectedItem()).getValue();
        }

        // Get the currently select destination
        OEFieldDestination dest = getSelectedDestination();

        // Update the combo box
        TMTableUtil.updateDestinationsBySettlementType(settleType, destinationCB);

        if (dest != null && destinationCB.isItemPresent(dest)) {
            // Previous selection is still present. Reset.
            destinationCB.setSelectedItem(dest);
        } else {
            // Selected item is no longer present, force reselection
            destinationCB.selectDefault(getSymbolDataForDestList(), getDefaults());
        }
    }

    public class SideToggleButton extends ValueToggleButton<SideEnum> {
        private final SideEnum[] buySideToggleValues = {SideEnum.BUY, SideEnum.BUYCOVER};
        private final SideEnum[] sellSideToggleValues = {SideEnum.SELL, SideEnum.SELLSHORT};

        private final boolean isBuySides;
        private final boolean isSellSides;
        private SideEnum[] sideToggleValues = null;
        private int targetSide = -1;
        private int defaultSide = -1;
        private SideToggleButton oppositeSidesButton = null;

        public SideToggleButton(boolean isSellSides) {
            super();
            this.isBuySides = !isSellSides;
            this.isSellSides = isSellSides;
            this.defaultSide = isBuySides ? 1 : 2;
            setSideValues(isSellSides ? sellSideToggleValues : buySideToggleValues);
            // The first click on an unselected button only selects it. Later clicks on the
            // selected button switch between its two side values. A disabled button ignores
            // clicks.
            addActionListener(ev -> {
                if (isEnabled()) {
                    if (!super.isSelected()) {
                        setSelected(true);
                    } else {
                        toggleValue();
                    }
                }
            });
        }

        public void setOppositeSidesButton(SideToggleButton oppositeSidesButton) {
            this.oppositeSidesButton = oppositeSidesButton;
        }

        @Override
        protected String getDisplayString(SideEnum value) {
            if (value == SideEnum.BUYCOVER) {
                return OrderEntryStrings.BCOVER_BUTTON_STRING;
            }
            if (value == SideEnum.SELLSHORT) {
                return OrderEntryStrings.SSELL_BUTTON_STRING;
            }
            return super.getDisplayString(value);
        }

        /**
         * Selecting one button always deselects its opposite. The opposite's setSelected(false)
         * skips this branch, so the two calls never bounce back and forth.
         */
        @Override
        public void setSelected(boolean selected) {
            super.setSelected(selected);
            setEnableToggle(selected);
            updateColors();
            if (selected && (oppositeSidesButton != null)) {
                oppositeSidesButton.setSelected(false);
            }
        }

        public void setSideValues(SideEnum[] sideToggleValues) {
            this.sideToggleValues = sideToggleValues;
            super.setToggleValues(sideToggleValues);
        }

        /**
         * Each setter acts only on the button of the matching kind. The other button ignores it.
         */
        public void setBuy() {
            if (isBuySides) {
                setSide(1);
            }
        }

        public void setBuyCover() {
            if (isBuySides) {
                setSide(99);
            }
        }

        public void setSell() {
            if (isSellSides) {
                setSide(2);
            }
        }

        public void setSellShort() {
            if (isSellSides) {
                setSide(3);
            }
        }

        public boolean isBuy() {
            return getSide() == 1;
        }

        public boolean isBuyCover() {
            return getSide() == 99;
        }

        public boolean isSell() {
            return getSide() == 2;
        }

        public boolean isSellShort() {
            return getSide() == 3;
        }

        @Override
        public void dispose() {
            super.dispose();
            this.sideToggleValues = null;
        }

        /**
         * Target sides 3 and 99 lock the toggle and force that side. Any other target unlocks the
         * toggle but does not change the current side.
         */
        public void setTargetSide(int oeside) {
            targetSide = oeside;

            if ((targetSide == 3) || (targetSide == 99)) {
                setEnableToggle(false);
                setSidePrivate(targetSide);
            } else {
                setEnableToggle(true);
            }
        }

        public void setSide(int oeside) {
            setSidePrivate(oeside);
        }

        /**
         * A target side of 3 or 99 overrides whatever side is requested. An id that matches none
         * of this button's values leaves the value null, and getSide then returns -1.
         */
        private void setSidePrivate(int oeside) {
            // a short sell or buy cover target forces that side
            if ((targetSide == 3) || (targetSide == 99)) {
                oeside = targetSide;
            }

            SideEnum side = null;
            for (SideEnum sideType : sideToggleValues) {
                if (sideType.getID() == oeside) {
                    side = sideType;
                    break;
                }
            }

            setValue(side);
        }

        public int getSide() {
            int value = -1;

            SideEnum sideE = getValue();
            if (sideE != null) {
                value = sideE.getID();
            }

            return value;
        }

        /**
         * A null side falls back to the first toggle value for colouring. After dispose, when no
         * values are left, it returns without changing colours.
         */
        @Override
        protected void valueChanged(SideEnum side) {
            if ((side == null) && (sideToggleValues == null)) {
                return;
            }

            if (side == null) {
                side = sideToggleValues[0];
            }

            Color bg = getSideBgColor(side.getID());
            Color fg = getSideFgColor(side.getID());

            setBackground(bg);
            setForeground(fg);
        }

        /**
         * When no side is set, this uses the button's default side: 1 for the buy button, 2 for
         * the sell button.
         */
        public void updateColors() {
            int side = getSide();
            if (side == -1) {
                side = defaultSide;
            }

            Color bg = getSideBgColor(side);
            Color fg = getSideFgColor(side);

            setForeground(fg);
            setBackground(bg);
        }

        /**
         * An unselected button uses the generic button colours, whatever side it holds.
         */
        @Override
        public Color getBackground() {
            Color bgColor = super.getBackground();

            if (!isSelected()) {
                bgColor = LAFSettings.getButtonBgColor();
            }

            return bgColor;
        }

        @Override
        public Color getForeground() {
            Color fgColor = super.getForeground();

            if (!isSelected()) {
                fgColor = LAFSettings.getButtonFgColor();
            }

            return fgColor;
        }

        private Color getSideBgColor(int side) {
            LAFOrderColors orderColors = LAFSettings.getOrderColors();

            return orderColors.getTradeButtonBgColor(side);
        }

        private Color getSideFgColor(int side) {
            LAFOrderColors orderColors = LAFSettings.getOrderColors();

            return orderColors.getTradeButtonFgColor(side);

        }

        /**
         * Widens this button to the opposite button's width so the pair renders equally wide; for
         * example, preferred widths of 80 and 95 both become 95. It reads getPrefSize on the other
         * button because, once the two buttons point at each other, getPreferredSize would call
         * back here without end.
         */
        @Override
        public Dimension getPreferredSize() {
            Dimension pref1 = super.getPrefSize();
            Dimension pref2 = null;

            if (oppositeSidesButton != null) {
                pref2 = oppositeSidesButton.getPrefSize();
            }

            if ((pref2 != null) && (pref2.width > pref1.width)) {
                pref1.width = pref2.width;
            }

            return pref1;
        }
    }

    /**
     * A null target, or a target side TradeType does not recognise, allows every order side. Order
     * side 6 is accepted for target side 3 even when an exact match is required.
     */
    public boolean isSideValidForTarget(int orderSide, NTarget target) {
        if (target == null) {
            return true; // if no target, allow buy/sell
        }

        TradeType targetTradeType = TradeType.fromValue(Integer.valueOf(target.getSide()));
        if (targetTradeType == null) { // no target side set, allow all orders
            return true;
        }
        int targetSide = targetTradeType.getValue();
        if (orderSide == targetSide) {
            return true;
        }
        if ((targetSide == 3) && (orderSide == 6)) {
            return true;
        }

        // In lenient mode, target side 1 also accepts sides 99 and 4, and target side 2 accepts 5,
        // 3 and 6.
        boolean lenientMatch = !isTargetSideMatchExact();

        if (lenientMatch) {
            if (targetSide == 1) {
                if ((orderSide == 1) || (orderSide == 99)
                        || (orderSide == 4)) {
                    return true;
                }
            } else if (targetSide == 2) {
                if ((orderSide == 2) || (orderSide == 5)
                        || (orderSide == 3) || (orderSide == 6)) {
                    return true;
                }
            }

        }
        return false;
    }

    public TargetPluginPanel getTargetPluginPanel() {
        TargetPluginPanel panel = null;
        if (masterView != null) {
            panel = masterView.getTargetPluginPanel();
        }

        return panel;
    }

    public void notifyCurrentActiveView(boolean isActiveView) {
        // nothing to do by default
    }

    /**
     * Compares by identity with the master's current view. Without a master view, visibility
     * decides.
     */
    public boolean isCurrentActiveView() {
        if (masterView != null) {
            return (masterView.getCurrentView() == this);
        }
        // Without a master view, fall back to visibility
        return isVisible();
    }

    /**
     * Embeds the target detail panel in the holder only when there is a target plugin and a master
     * view, this is the active view, and isTargetDetailInCustomTicket is set. In every other case
     * the holder is hidden and the plugin lays out its own detail panel.
     */
    protected void initTargetDetailsPanel(JPanel targetDetailsHolderPanel, boolean isTargetDetailInCustomTicket, OECustomTicket.SecurityType ticketSecurityType) {
        boolean hasTargetDetails = false;

        // The holder is emptied first so repeated calls never stack a second copy of the detail
        // panel.
        targetDetailsHolderPanel.removeAll();

        TargetPluginPanel targetPlugin = getTargetPluginPanel();
        if (targetPlugin != null && getMasterView() != null && isCurrentActiveView()) {
            TargetDetailPanel targetDetails = targetPlugin.getTargetDetailPanel();
            if (targetDetails != null) {
                // The ticket style is refreshed even when the panel is not embedded here, so it
                // matches the ticket wherever it is shown.
                targetDetails.refreshTicketStyleIfNotSame(ticketSecurityType, isTargetDetailInCustomTicket);
                if (isTargetDetailInCustomTicket) {
                    hasTargetDetails = true;
                    targetDetailsHolderPanel.setLayout(new FormLayout("fill:default:grow", "default"));
                    targetDetailsHolderPanel.add(targetDetails, "1,1");
                    // The font is applied after adding, so the embedded panel matches the ticket's
                    // current font.
                    View.changeFontStatic(targetDetails, getCurrentFont()); 
                }
            }
        }

        // An empty holder is hidden so it takes no room in the ticket.
        targetDetailsHolderPanel.setVisible(hasTargetDetails);

        if (!hasTargetDetails) {
            targetDetailsHolderPanel.setLayout(new BorderLayout());
            if (targetPlugin != null) {
                targetPlugin.layoutTargetPluginDetailPanel();
            }
        }
    }

    /**
     * Forwards the preference change under the same conditions that allow the detail panel to be
     * embedded.
     */
    protected void notifyTargetPluginGlobalPrefsChanged() {
        TargetPluginPanel targetPlugin = getTargetPluginPanel();
        if (targetPlugin != null && getMasterView() != null && isCurrentActiveView()) {
            TargetDetailPanel targetDetails = targetPlugin.getTargetDetailPanel();
            if (targetDetails != null) {
                targetDetails.globalPrefsChanged();
            }
        }
    }

    /**
     * Builds an UPDATE_TICKET_ACTION order ticket action from the given message
     * and runs its finish ability on a separate thread.
     */
    private void processCycledOrderTicketAction(OEMessage orderTicketActionMessage) {
        // Runs on a new thread, so this method returns before the ability has finished.
        OrderTicketAction plugin = new OrderTicketAction(OrderTicketAction.UPDATE_TICKET_ACTION);
        OrderAttributes attrs = OrderAttributeFactory.createOrderTicketActionAttributes(orderTicketActionMessage);
        ILFrame ilFrame = getParentILFrame();
        // Falls back to the static lookup when this view has no parent frame of its own.
        if (ilFrame == null) {
            ilFrame = View.getParentILFrame(this);
        }

        // The frame attribute is added only when some frame was found.
        if (ilFrame != null) {
            // attribute key of the frame the action belongs to
            attrs.put(Integer.valueOf(65334), ilFrame);
        }

        plugin.setAttributes(attrs);

        final FinishAbility ability = (FinishAbility) plugin.getAbilityCollection().getFinishAbility();
        // With no finish ability, nothing is started.
        if (ability != null) {
            Thread abilityThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    ability.performAbility(plugin);
                }
            });

            abilityThread.start(); 
        }
    }

    /**
     * @return true if limit price should be reset when tradetype is changed.
     */
    protected boolean isResetLimitPriceOnSideChange() {
        // Missing preferences and a missing key both give false.
        SettingsData ticketPricesPrefs = OEUtil.getGlobalOrderTicketPriceDefaults();
        if (ticketPricesPrefs != null) {
            return ticketPricesPrefs.getBoolean("reset.price.on.side.change", false);
        }
        return false;
    }

    /**
     * Empty hook for subclasses. The limit price listener calls it after handling a market change.
     */
    protected void checkIfLimitPriceShouldBeMarket() {
    }

    /**
     * Provides a "standard" way for our views to determine if the order type is supported.
     * Some may need/want to override/expand it.
     * 
     * @param orderType the order type to lookup
     * @return true, if the view supports the order type, false otherwise.
     */
    protected boolean supportsOrderType(int orderType) {
        // Null combo or no matching entry gives false. Null items are skipped, and every other
        // item must be an OEFieldOrderType.
        OrderTypeComboBox cb = getOrderTypeCB();

        if (cb != null) {
            for (int x = 0; x < cb.getItemCount(); x++) {
                OEFieldOrderType orderTypeField = (OEFieldOrderType) cb.getItemAt(x);

                if (orderTypeField != null) {
                    if (orderTypeField.getInteger() == orderType) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * <code>packPMSComplianceOrderPlugin</code> is a standard method an OEView
     * should call to update/repack the plugin. There is nothing to do if the PMS plugin
     * does not exist or was not added to the CM layout.
     */
    public void packPMSComplianceOrderPlugin() {
        // Does nothing unless the plugin is in the layout and this is the active view. Options
        // combo and montage views stop after revalidate and repaint, without resizing. A docked
        // view that is not the only undocked view only grows vertically.
        if (hasPMSCompliancePluginInLayout() && isCurrentActiveView()) {
            pmsComplianceOrderPlugin.invalidate();
            revalidate();
            repaint();
            if (isOptionsComboView()) {
                return;
            }
            if (isOEMontage()) {
                return;
            }
            if (isDockingLayout() && !isUnDockedAndOnlyView()) {
                packVertically();
            }
            else {
                pack();
            }
        }
    }

    protected static boolean supportPMSComplianceOrderPlugin() {
        return PMSComplianceEntitlements.supportsPMSComplianceCheck();
    }

    protected void createPMSComplianceOrderPlugin(String parentViewNameDebug, boolean isCustomTicketWizard) {
        if (supportPMSComplianceOrderPlugin()) {
            // Created at most once, so repeat calls keep the existing instance.
            if (pmsComplianceOrderPlugin == null) {
                pmsComplianceOrderPlugin = new PMSComplianceOrderPlugin(this, parentViewNameDebug, isCustomTicketWizard);
            }
        }
    }

    protected void initPMSComplianceOrderPluginNow() {
        if (hasPMSCompliancePluginInLayout()) {
            pmsComplianceOrderPlugin.initializeNow();
        }
    }

    /**
     * Saves the PMSCompliance plugin settings to the SettingsData,
     * if the plugin is in the layout.
     * 
     * @param name The layout name.
     * @param layout The layout's settings data.
     */
    public void saveLayoutPMSCompliancePlugin(String name, SettingsData layout) {
        if (hasPMSCompliancePluginInLayout()) {
            pmsComplianceOrderPlugin.saveLayout(name, layout);
        }
    }

    /**
     * Loads the PMSCompliance plugin settings from the SettingsData,
     * if the plugin is in the layout.
     * 
     * @param name The layout name.
     * @param layout The layout's settings data.
     */
    public void loadLayoutPMSCompliancePlugin(String name, SettingsData layout) {
        if (hasPMSCompliancePluginInLayout()) {
            pmsComplianceOrderPlugin.loadLayout(name, layout);
        }
    }

    protected void disposePMSComplianceOrderPlugin() {
        if (pmsComplianceOrderPlugin != null) {
            pmsComplianceOrderPlugin.dispose();
            // Cleared after dispose so hasPMSCompliancePluginInLayout returns false and later
            // plugin calls do nothing.
            pmsComplianceOrderPlugin = null;
        }
    }

    protected void clearAllPMSCompliancePlugin() {
        if (hasPMSCompliancePluginInLayout()) {
            pmsComplianceOrderPlugin.clearAllValues();
        }
    }

    /**
     * True only when the plugin exists and the custom ticket layout contains its field key. No
     * custom ticket gives false.
     */
    protected boolean hasPMSCompliancePluginInLayout() {
        if (pmsComplianceOrderPlugin == null) {
            return false;
        }

        OECustomTicket customTicket = getCustomTicket();
        return (customTicket != null ? customTicket.containsFieldKey("field.pms.pretade.compliance.plugin") : false);
    }

    protected void clearAfterSendPMSCompliancePlugin() {
        if (hasPMSCompliancePluginInLayout()) {
            pmsComplianceOrderPlugin.clearAfterSendValues();
        }
    }

    protected void updatePMSComplianceOrderPlugin() {
        // Change tickets never push order information to the plugin.
        if (hasPMSCompliancePluginInLayout() && isCurrentActiveView() && !isChangeTicket()) {

            SymbolData symbolData = getOrderSymbolData();

            int tradeType = getSelectedTradeTypeIfOnlyOne();

            // A negative trade type is sent as 0.
            if (tradeType < 0) {
                tradeType = 0;
            }

            // These stay 0 when a component is missing or cannot be read. Read errors are logged,
            // not thrown.
            long size = 0;
            double price = 0;
            int otype = 0;

            JComponent sizeComp = getOrderSizeComponent();
            if (sizeComp instanceof SizeIncrementEditor) {
                try {
                    SizeIncrementEditor sizeSpinner = (SizeIncrementEditor) sizeComp;
                    // The cast drops the fraction, so 100.9 becomes 100.
                    size = (long) sizeSpinner.getDouble();
                }
                catch (Exception ex) {
                    StringOut.printException(ex);
                }
            }

            // map the ticket's order type to the plugin's order type
            OrderTypeComboBox cb = getOrderTypeCB();
            if (null != cb) {
                Object selectedItem = cb.getSelectedItem();
                if (selectedItem instanceof OEFieldOrderType) {
                    OEFieldOrderType oeFieldOrderType = (OEFieldOrderType)selectedItem;
                    int orderType = oeFieldOrderType.getInteger();
                    // Types 2 and 3 pass through unchanged, market-display types become 0, and all
                    // others become 1. With no combo or no OEFieldOrderType selected, otype stays
                    // 0.
                    if (orderType == 2) {
                        otype = 2;
                    } 
                    else if (orderType == 3) {
                        otype = 3;          
                    } 
                    else if (OEFieldOrderType.isDisplayAsMKT(orderType)) {
                        otype = 0;         
                    } 
                    else {
                        otype = 1;
                    }
                }
            }

            // Tested on the mapped otype, not the combo's raw order type.
            if (OEFieldOrderType.isDisplayAsMKT(otype)) {
                price = getLastPrice(symbolData);
            }
            else {
                JComponent limitPriceComp = getOrderPriceComponent();
                if (limitPriceComp instanceof PriceIncrementEditor) {
                    PriceIncrementEditor limitPriceSpinner = (PriceIncrementEditor) limitPriceComp;

                    try {
                        String strPrice = limitPriceSpinner.getText();
                        // Typing "MKT" in the price field uses the last price even when the order
                        // type is not a market type.
                        boolean useMktPrice = "MKT".equalsIgnoreCase(strPrice) || OEFieldOrderType.isDisplayAsMKT(otype);

                        if (useMktPrice) {
                            price = getLastPrice(symbolData);
                        }
                        else {
                            double dblPrice = limitPriceSpinner.getDouble();
			    // Rounded to the display price base before it reaches the plugin.
			    price = NumberFormatUtil.roundToDollarDisplay(dblPrice, getDisplayPriceBase());
                        }
                    }
                    catch (Exception ex) {
                        StringOut.printException(ex);
                    }
                }
            }

            pmsComplianceOrderPlugin.setOrderInformation(symbolData, size, price, tradeType, otype);
        }
    }

    /**
     * Appends the PMS compliance fields to the message, from the plugin if it is in the layout,
     * otherwise copies the compliance params (1833) and uuid (1834) from the target's message.
     */
    protected void appendPMSComplianceFields(OEMessage message, NTarget target) {
        // Only the active view adds fields, and never on a change ticket. Without the plugin in
        // the layout, values are copied from the target's message.
        if (isCurrentActiveView() && !isChangeTicket() && message != null) {
            if (hasPMSCompliancePluginInLayout()) {
                pmsComplianceOrderPlugin.appendPMSComplianceFields(message, null);
            }
            else {
		if (target != null && target.getOEMessage() != null){
		    OEMessage targetMessage = target.getOEMessage();

		    String complianceParams = null;
		    String complianceUuid = null;

		    OEFieldString complianceParamsField = targetMessage.getOEFieldString(1833); 
		    if (complianceParamsField != null) {
			complianceParams = complianceParamsField.getString();
		    }

		    OEFieldString complianceUuidField = targetMessage.getOEFieldString(1834);
		    if (complianceUuidField != null) {
			complianceUuid = complianceUuidField.getString();
		    }            
                    
		    // Each field is replaced only when the target has it, so a missing field leaves the
		    // message's own value in place.
		    if (complianceParams != null) {
			message.replaceField(new OEFieldString(1833, complianceParams));
		    }

		    if (complianceUuid != null) {
			message.replaceField(new OEFieldString(1834, complianceUuid));
		    }

		}
            }
        }
    }

    protected void doPMSComplianceTargetOverride(NTarget target) {
        // A field missing from the target's message is passed to the plugin as null.
        if (!isChangeTicket() && target != null && target.getOEMessage() != null) {
            if (hasPMSCompliancePluginInLayout() && isCurrentActiveView()) {

                String complianceParams = null;
                String complianceUuid = null;
                OEMessage targetMessage = target.getOEMessage();
                OEFieldString compParamsField = targetMessage.getOEFieldString(1833); 
                if (compParamsField != null) {
                    complianceParams = compParamsField.getString();
                }

                OEFieldString compUuidField = targetMessage.getOEFieldString(1834);
                if (compUuidField != null) {
                    complianceUuid = compUuidField.getString();
                }            

                pmsComplianceOrderPlugin.setPMSComplianceParams(complianceParams);
                pmsComplianceOrderPlugin.setPMSComplianceUuid(complianceUuid);
            }
        }
    }

    /**
     * The command "MKTPriceOrderTypeChange" (any case) moves the ticket toward market, and any
     * other command moves it toward limit. The event's action command must not be null.
     */
    public class LimitPriceOrderTypeChangedListener implements ActionListener {
        private PriceIncrementEditor spinner = null;

        public LimitPriceOrderTypeChangedListener(PriceIncrementEditor spinner) {
            this.spinner = spinner;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            String actionCommand = e.getActionCommand();
            if (actionCommand.equalsIgnoreCase("MKTPriceOrderTypeChange")) {
                boolean changeToMarket = false;

                OrderTypeComboBox cb = getOrderTypeCB();

                if (cb != null) {
                    Object selectedItem = cb.getSelectedItem();

                    if (selectedItem instanceof OEFieldOrderType) {
                        int orderType = ((OEFieldOrderType) selectedItem).getInteger();

                        if (!OEFieldOrderType.isDisplayAsMKT(orderType)) {
                            changeToMarket = true;
                        }
                    }
                    else {
                        // safety check
                        changeToMarket = true;
                    }

                    if (changeToMarket) {
                        // 0 is the market order type
                        if (supportsOrderType(0)) {
                            // The combo is switched to market only when market is one of its
                            // entries. Otherwise the typed price is kept and selected.
                            cb.setSelectedItem("MKT");
                            KeyboardFocusManager fm = DefaultFocusManager.getCurrentKeyboardFocusManager();
                            // Focus leaves the price field once the order type has become market.
                            fm.focusNextComponent();
                        }
                        else {
                            double price = spinner.getDouble();
                            spinner.setPrice(0); // clear the value
                            spinner.setPrice(price); // set it back

                            spinner.selectAll();
                        }
                    }

                    // Called whenever a combo exists, even if nothing was changed.
                    checkIfLimitPriceShouldBeMarket();
                }
            }
            else {
                boolean changeToLimit = false;

                OrderTypeComboBox cb = getOrderTypeCB();

                if (cb != null) {
                    Object selectedItem = cb.getSelectedItem();

                    if (selectedItem instanceof OEFieldOrderType) {
                        int orderType = ((OEFieldOrderType) selectedItem).getInteger();

                        if (OEFieldOrderType.isDisplayAsMKT(orderType)) {
                            changeToLimit = true;
                        }
                    }
                    else {
                        // safety check
                        changeToLimit = true;
                    }

                    if (changeToLimit) {
                        // 1 is the limit order type
                        if (supportsOrderType(1)) {
                            cb.setSelectedItem("LMT");
                        }
                        else {
                            // When limit is not offered, the spinner itself is set to market price
                            // instead.
                            spinner.setToMarketPrice();
                            spinner.selectAll();
                        }
                    }
                }
            }
        }
    }

    /**
     * Parameters for placing an order. By default action is 1, there are no order type or price
     * overrides, no target is created and there is no auto-send handler.
     */
    public class DoOrderParams {

        int action;
        int tradeType;
        Integer overrideOrderType;
        Double overridePrice;
        boolean createTarget;
        AutoSendOrderActionHandler autoSendOrderAction;

        public DoOrderParams(int tradeType) {
            this.tradeType = tradeType;
            action = 1;
            overrideOrderType = null;
            overridePrice = null;
            createTarget = false;
            autoSendOrderAction = null;
        }

        public DoOrderParams(int tradeType, int action) {
            this.tradeType = tradeType;
            this.action = action;
            overrideOrderType = null;
            overridePrice = null;
            createTarget = false;
            autoSendOrderAction = null;            
        }

        public DoOrderParams(int tradeType, Integer overrideOrderType, Double overridePrice) {
            this.tradeType = tradeType;
            action = 1;
            this.overrideOrderType = overrideOrderType;
            this.overridePrice = overridePrice;
            createTarget = false;
            autoSendOrderAction = null;            
        }

        public int getTradeType() {
            return tradeType;
        }

        public void setTradeType(int tradeType) {
            this.tradeType = tradeType;
        }

        public int getAction() {
            return action;
        }

        public void setAction2(int action) {
            this.action = action;
        }

        public Integer getOverrideOrderType() {
            return overrideOrderType;
        }

        public void setOverrideOrderType(Integer overrideOrderType) {
            this.overrideOrderType = overrideOrderType;
        }

        public Double getOverridePrice() {
            return overridePrice;
        }

        public void setOverridePrice(Double overridePrice) {
            this.overridePrice = overridePrice;
        }

        public boolean isCreateTarget() {
            return createTarget;
        }

        public void setCreateTarget(boolean createTarget) {
            this.createTarget = createTarget;
        }

        public AutoSendOrderActionHandler getAutoSendOrderAction() {
            return autoSendOrderAction;
        }

        public void setAutoSendOrderAction(AutoSendOrderActionHandler autoSendOrderAction) {
            this.autoSendOrderAction = autoSendOrderAction;
        }
    }

    /**
     * Subclasses may override this. By default it reports the auto-send request as complete.
     */
    public void handleAfterUpdateAutoSendAction(TradeType ttype, AutoSendOrderActionHandler autoSendAction) {
        // Reports completion at once with null and -1. autoSendAction and its after-send listener
        // must not be null.
        autoSendAction.getAfterSendRequestCompleteListener().handleRequestComplete(null, -1);
    }
}
