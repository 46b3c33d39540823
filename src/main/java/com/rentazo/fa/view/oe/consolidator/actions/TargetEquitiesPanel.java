package com.rentazo.fa.view.oe.consolidator.actions;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.FeatureData;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.StrictRoundDecimalFormat;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolExchangeReplyListener;
import com.rentazo.fa.data.UniversalNumberFormat;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldCoverOrUnCover;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPortfolioId;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTerm;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.SettlementType;
import com.rentazo.fa.data.oe.SubAccount;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.data.symbol.SymbolDataFactory;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.options.TargetOption;
import com.rentazo.fa.data.tm.portfolio.CreateTargetFieldProvider;
import com.rentazo.fa.data.tm.portfolio.ModifyTargetFieldProvider;
import com.rentazo.fa.data.tm.symbol.util.SubscribeSymbols;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.SymbolExchangeRequestListener;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.autoroll.AutoRollExpiredFuturesUtil;
import com.rentazo.fa.view.common.ui.NTextField;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorButton;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorListener;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTargetTicketDefs;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketLayoutField;
import com.rentazo.fa.view.pms.complianceorderplugin.PMSComplianceOrderPlugin;
import com.rentazo.util.NCalendar;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import net.miginfocom.swing.MigLayout;

/**
 * Create Target dialog for single Equities orders
 *
 */
public class TargetEquitiesPanel extends TargetBasePanel implements QuantityCalculatorListener, SymbolExchangeReplyListener {

    private static final long serialVersionUID = -2047516920758694176L;

    private static final String ERR_BAD_SYM_TITLE = STRINGS.getString("CTD_BadSymbolTitle");
    /**
     * The first part ends with CR LF, so when it is placed before the second part the message
     * breaks onto a second line.
     */
    private static final String ERR_NO_CCYPAIRS_ALLOWED_1 = STRINGS.getString("CTD_NoCcyPairs1") + "\r\n";
    private static final String ERR_NO_CCYPAIRS_ALLOWED_2 = STRINGS.getString("CTD_NoCcyPairs2");

    private final JLabel symbolLabel = new JLabel(SYMBOL_STRING);
    private final SymbolNTextField symbolTF = new SymbolNTextField();
    /**
     * The panel is passed twice to the button. Through QuantityCalculatorListener, the methods
     * near the end of this class supply the symbol, account and side, and take back the computed
     * quantity.
     */
    private final JButton calculatorButton = new QuantityCalculatorButton(this, this);
    /**
     * Filled only by layoutCustomTicket, so it stays empty when the fixed layout is used.
     */
    private final JPanel mainTicketPanel = new JPanel();

    /**
     * Atomic, so dispose does its cleanup only once. It is also read by the symbol-complete
     * callback and by isTargetValid to skip work on a disposed panel.
     */
    private AtomicBoolean isDisposed = new AtomicBoolean(false);
    /**
     * The symbology last subscribed or handled. subscribeSymbol compares against it to avoid
     * re-subscribing the same text, and resetPanelToDefaults clears it so the same symbol typed
     * again is treated as new.
     */
    private SymbologyInfo currentSymbologyInfo = null;
    /**
     * Null until a symbol completes, setSymbolData is called, or CreateFieldProvider.getSymbolData
     * resolves it on demand.
     */
    private SymbolData symbolData = null;
    /**
     * Stays 0 until a symbol completes; then OEUtil derives it from the symbol data, and
     * CreateFieldProvider.getSecurityType reports it.
     */
    private int securityType = 0;
    /**
     * Empty until the currency editor fires or updateCurrency runs. getCurrency falls back to the
     * editor's own selection while it is empty.
     */
    private Optional<Currency> selectedCurrency = Optional.empty();
    /**
     * One instance, created in init, is registered again for each subscription made by updateItem.
     * It removes itself after each completion.
     */
    private TargetSymbolChangedListener symbolChangedListener;

    /**
     * Fallback used by CreateFieldProvider.getSymbolData. It resolves the current subscribe string
     * through SubscribeSymbols and refreshes the currency from the result. When no symbol is
     * entered it returns a new empty SymbolData from the factory, never null.
     */
    private final Supplier<SymbolData> symbolSupplier = () -> {
        String symbolString = getSymbolSubscribeString();
        if (symbolString != null && !symbolString.trim().isEmpty()) {
            SymbolData symbolData = SubscribeSymbols.getSymbolDataOnComplete(symbolString);
            // updateCurrency returns at once on null, so a failed lookup leaves the currency as it
            // was.
            updateCurrency(symbolData);
            return symbolData;
        }
        return SymbolDataFactory.newInstance();
    };

    public TargetEquitiesPanel(CreateTargetDialog createTargetDialog, OECustomTicket ticket) {
        super(createTargetDialog, OECustomTicket.SecurityType.TARGET_STOCK, true);
        // The ticket is applied before init, so initComponents finds it when it chooses between
        // the custom and fixed layouts.
        super.setCustomTicket(ticket, true); // setup wizard custom ticket
        init();
    }

    public TargetEquitiesPanel(CreateTargetDialog createTargetDialog, boolean isAddTarget, boolean allowUserRefStratRefFeature,
            boolean allowCustomTargetFieldsFeature, boolean allowExternalNotesFeature) {
        super(createTargetDialog, OECustomTicket.SecurityType.TARGET_STOCK, isAddTarget, allowUserRefStratRefFeature,
                allowCustomTargetFieldsFeature, allowExternalNotesFeature);
        // The global preference ticket for stock targets. When there is none, useCustomTickets is
        // cleared and initComponents builds the fixed layout instead.
        OECustomTicket ticket = getGlobalTargetCustomTicket();
        if (ticket != null) {
            super.setCustomTicket(ticket, false); // default custom ticket
        } else {
            useCustomTickets = false;
        }
        init();
    }

    /**
     * May return null; the second constructor handles that by falling back to the fixed layout.
     */
    private OECustomTicket getGlobalTargetCustomTicket() {
        return OECustomTargetTicketDefs.getGlobalPrefCustomTicket(OECustomTicket.TicketType.TARGET_TICKET,
                OECustomTicket.SecurityType.TARGET_STOCK);
    }

    @Override
    public SymbolData getTargetSymbolData() {
        // Null before the first symbol completes, so callers must expect null.
        return symbolData;
    }

    @Override
    public void handleAddRemoveTarget(boolean isAddTarget) {
        // The dialog owns the list of equities panels; this panel only asks it to add a new one or
        // to remove itself.
        if (isAddTarget) {
            createTargetDialog.addNewEquitiesTargetPanel();
        } else {
            createTargetDialog.removeEquitiesTargetPanel(this);
        }
    }

    @Override
    public TargetTradeType[] getAvailableSides() {
        // Includes NONE, which isTargetValid rejects, so showing it as a side never lets an
        // unsided target through.
        return TargetTradeType.values();
    }

    private void init() {
        // Components are built first because the currency listener and the font change below act
        // on them.
        initComponents();
        symbolChangedListener = new TargetSymbolChangedListener();

        // set up currency listener
        if (!wizardCustomTicket) {
            // The user's choice replaces the currency taken from the symbol until the next symbol
            // completion calls updateCurrency. Wizard-ticket panels skip this listener and rely on
            // getCurrency's fallback to the editor.
            currencyEditor.addActionListener(e -> selectedCurrency = Optional.ofNullable(currencyEditor.getSelectedCurrency()));
        }

        // Applied last so that every component added by initComponents gets the dialog font.
        View.changeFontStatic(this, LAFSettings.getDialogFont());
    }

    /**
     * Dispose
     */
    @Override
    public void dispose() {
        // Only the first caller gets true from compareAndSet, so repeated or concurrent dispose
        // calls clean up once.
        if (isDisposed.compareAndSet(false, true)) {
            super.dispose();

            // Detaches okEnabler first, so no further key events on the symbol field reach the
            // dialog's OK handling.
            symbolTF.removeKeyListener(okEnabler);

            symbolTF.clearSymbolData();
            // The listeners are copied into a list and the removals run over that copy, so
            // removing entries does not disturb the iteration.
            List<PropertyChangeListener> propertyChangeListeners = Lists.newArrayList(symbolTF.getPropertyChangeListeners());
            for (PropertyChangeListener propertyChangeListener : propertyChangeListeners) {
                symbolTF.removePropertyChangeListener(propertyChangeListener);
            }
            propertyChangeListeners.clear();
            List<FocusListener> focusListeners = Lists.newArrayList(symbolTF.getFocusListeners());
            for (FocusListener focusListener : focusListeners) {
                symbolTF.removeFocusListener(focusListener);
            }
            focusListeners.clear();
        }
    }

    /**
     * Reset panel fields to defaults
     */
    @Override
    public void resetPanelToDefaults() {
        // The symbol, and the symbology last handled, are cleared before the base reset restores
        // the other fields, so the same symbol entered again is subscribed again.
        symbolTF.setText("");
        currentSymbologyInfo = null;
        super.resetPanelToDefaults();
    }

    /**
     * Request initial focus in this panel
     */
    @Override
    public void requestInitialFocus() {

        // In the fixed layout this map is still empty, because only layoutCustomTicket fills it.
        // Focus is requested only when the base returns a component.
        Component focusComp = super.getInitialFocusField(layoutComponentMap);
        if (focusComp != null) {
            focusComp.requestFocusInWindow();
        }
    }

    private void initComponents() {
        // The shared components must exist before either layout places them, and initSymbol must
        // run before the symbol field is laid out.
        super.initCommonComponents();
        initSymbol();

        JPanel componentPanel = null;
        // With no custom ticket, the second constructor clears useCustomTickets and the hand-built
        // rows below are used instead.
        if (useCustomTickets) {
            // layout components used by the custom ticket
            layoutCustomTicket();
            componentPanel = mainTicketPanel;
        } else {
            componentPanel = createComponentPanelLegacy();
        }

        setLayout(new BorderLayout());
        add(componentPanel, BorderLayout.NORTH);
        // QA names are assigned after layout, once every component has been created.
        initComponentQANames();
    }

    private void initComponentQANames() {
        super.initCommonComponentQANames();

        // Uses the same key as the symbol's entry in the custom layout map.
        symbolTF.setName("field.symbol");

    }

    /**
     * Each row is its own MigLayout panel with labels in the first line and fields in the second,
     * and the rows are stacked in one filled column. Rows four and five and the custom-field row
     * are added only when their brand check or feature flags allow.
     */
    private JPanel createComponentPanelLegacy() {
        // The column spec "[]0px[]" places the quantity field and the calculator button side by
        // side with no gap; the last two columns grow to take the spare width.
        JPanel row1Panel = new JPanel(new MigLayout("ins 0", "[]0px[][][][fill,grow][fill,grow]", "[]1lp[fill]"));
        row1Panel.add(quantityLabel);
        // An empty label fills the cell above the calculator button, so the labels that follow
        // line up with their fields.
        row1Panel.add(new JLabel(""));
        row1Panel.add(symbolLabel);
        row1Panel.add(priceLabel);
        row1Panel.add(accountLabel);
        // "wrap" ends the label line, and the fields start the second line of the row.
        row1Panel.add(enteredByLabel, "wrap");
        row1Panel.add(quantityTF);
        row1Panel.add(calculatorButton);
        row1Panel.add(symbolTF);
        row1Panel.add(priceTF);
        row1Panel.add(accountCombo);
        row1Panel.add(enteredByTF);

        JPanel row2Panel = new JPanel(new MigLayout("ins 0", "[]0px[fill,grow][fill,grow][fill,grow]", "[]1lp[fill]"));
        // The notes label spans two columns because the notes checkbox and text field below it
        // share that space.
        row2Panel.add(internalNotesLabel, "spanx 2");
        row2Panel.add(hedgeLabel);
        row2Panel.add(refIDLabel, "wrap");
        // "gapafter 0" joins the checkbox directly to the notes text field.
        row2Panel.add(internalNotesCB, "gapafter 0");
        row2Panel.add(internalNotesTF);
        row2Panel.add(hedgeTF);
        row2Panel.add(refIDCB);

        JPanel row3Panel = new JPanel(new MigLayout("ins 0", "[fill,grow][fill,grow][fill,grow]", "[]1lp[fill]"));
        row3Panel.add(portfolioLabel);
        row3Panel.add(currencyLabel);
        row3Panel.add(expireLabel, "wrap");
        row3Panel.add(portfolioCB);
        row3Panel.add(currencyEditor);
        row3Panel.add(expireCB);

        // create optional Urgency panel
        JPanel row4Panel = null;
        // The urgency row is built only when the brand check holds; otherwise the row stays null
        // and is left out below.
        if (CompanyBrand.isSAC()) {
            // Urgency
            row4Panel = new JPanel(new MigLayout("ins 0", "[fill,120lp:pref]", "[]1lp[fill]"));
            row4Panel.add(targetUrgencyLabel, "wrap");
            row4Panel.add(targetUrgencyCB);
        }

        // create optional UserNameRef and/or StrategyRef panel
        JPanel row5Panel = null;
        // Four cases: both features, user/strategy refs only, external notes only, or neither, in
        // which case the row is left out. With both, the grow weights 40 and 60 split the spare
        // width between the refs and the notes.
        if (allowUserRefStratRefFeature && allowExternalNotesFeature) {
            row5Panel = new JPanel(new MigLayout("ins 0", "[][fill,grow 40][]0px[fill,grow 60]", "[]1lp[fill]"));
            row5Panel.add(userNameRefLabel);
            row5Panel.add(strategyRefLabel);
            row5Panel.add(externalNotesLabel, "spanx 2, wrap");
            row5Panel.add(userNameRefCB);
            row5Panel.add(strategyRefCB);
            row5Panel.add(externalNotesCB);
            row5Panel.add(externalNotesTF);
        } else if (allowUserRefStratRefFeature) {
            row5Panel = new JPanel(new MigLayout("ins 0", "[][]", "[]1lp[fill]"));
            row5Panel.add(userNameRefLabel);
            row5Panel.add(strategyRefLabel, "wrap");
            row5Panel.add(userNameRefCB);
            row5Panel.add(strategyRefCB);
        } else if (allowExternalNotesFeature) {
            row5Panel = new JPanel(new MigLayout("ins 0", "[]0px[]", "[]1lp[fill]"));
            row5Panel.add(externalNotesLabel, "spanx 2, wrap");
            row5Panel.add(externalNotesCB);
            row5Panel.add(externalNotesTF);
        }

        // create optional custom target fields panel
        JPanel customFieldsPanel = null;
        if (allowCustomTargetFieldsFeature) {
            // Five equal growing columns, one for each custom target field and its label.
            customFieldsPanel = new JPanel(new MigLayout("ins 0", "[fill,grow][fill,grow][fill,grow][fill,grow][fill,grow]", "[]1lp[fill]"));
            customFieldsPanel.add(targetCustom1Label);
            customFieldsPanel.add(targetCustom2Label);
            customFieldsPanel.add(targetCustom3Label);
            customFieldsPanel.add(targetCustom4Label);
            customFieldsPanel.add(targetCustom5Label, "wrap");
            customFieldsPanel.add(customTargetField1TF);
            customFieldsPanel.add(customTargetField2TF);
            customFieldsPanel.add(customTargetField3TF);
            customFieldsPanel.add(customTargetField4TF);
            customFieldsPanel.add(customTargetField5TF);
        }

        // A single filled column with "wrap 1" stacks each row panel under the previous one; null
        // rows are skipped.
        JPanel panel = new JPanel(new MigLayout("ins rel n n n, wrap 1, gap 2lp 3lp", "[fill]"));
        panel.add(row1Panel);
        panel.add(row2Panel);
        panel.add(row3Panel);
        if (row4Panel != null) {
            panel.add(row4Panel);
        }
        if (row5Panel != null) {
            panel.add(row5Panel);
        }
        if (customFieldsPanel != null) {
            panel.add(customFieldsPanel);
        }
        // Docked to the south edge, so the separator always sits below the last row, whatever rows
        // were added.
        panel.add(new JSeparator(), "dock south");
        return panel;
    }

    /**
     * Initialize symbol field
     */
    private void initSymbol() {

        // Sets the preferred width of the symbol field, about 13 characters.
        symbolTF.setColumns(13);
        // Typing in the symbol updates the OK state through okEnabler, the same enabler that
        // fireQuantityUpdated refreshes.
        symbolTF.addKeyListener(okEnabler);
        // Every insertion then passes through SymbolDocument's character filter and quick-entry
        // handling.
        symbolTF.setDocument(new SymbolDocument());
        // Leaving the field triggers subscribeSymbol; nothing is subscribed while the user is
        // still typing.
        symbolTF.addFocusListener(new SymbolFocusListener());
    }

    /**
     * Set edit target mode
     *
     * @param isTargetComplete true if target state is complete
     */
    @Override
    public void setEditTargetMode(boolean isTargetComplete) {
        symbolTF.setEnabled(false); // don't let user edit symbol
        // The symbol field is disabled first, then the base applies the rest of the edit mode.
        super.setEditTargetMode(isTargetComplete);
    }

    /**
     * Determine if this target is valid for sending
     *
     * @return true if this target is valid for sending
     */
    public boolean isTargetValid() {
        // A disposed panel reports true without checking any field.
        if (isDisposed.get()) {
            return true;
        }

        TargetTradeType side = getTargetSide();
        // NONE counts the same as no side.
        if (side == null || side == TargetTradeType.NONE) {
            return false;
        }

        String quantity = quantityTF.getText();
        // Only checks that the text is present; whether it is a number is not tested here.
        if (quantity == null || quantity.length() <= 0) {
            return false;
        }

        // Empty when no symbol is typed or there is no master user, so both cases fail here.
        String symbol = getSymbolSubscribeString();
        if (symbol == null || symbol.length() <= 0) {
            return false;
        }

        // validate account
        int account = getSelectedAccount();
        // Any account value at or below -1 is rejected.
        if (account <= -1) {
            return false;
        }

        // validate user name ref if applicable
        if (allowUserRefStratRefFeature) {
            // When the user/strategy ref feature is on, an empty or unselected user name ref fails
            // validation.
            String userref = (String) userNameRefCB.getSelectedItem();
            if (userref == null || userref.isEmpty()) {
                return false;
            }
        }

        // all good
        return true;
    }

    /**
     * Determine if target expiration is valid
     *
     * @param minExpirationGap - account minimum expiration minutes
     * @return true if target expiration is valid
     */
    public boolean isTargetExpireValid(long minExpirationGap) {
        // Only GTD expirations are checked; every other expiry type passes. For GTD, the end date
        // must be later than now plus the account's minimum gap.
        if (expireCB.isGTD()) {
            TimeZone timeZone = TimeZone.getTimeZone("America/New_York");
            GregorianCalendar cal = new NCalendar(timeZone);
            // The gap is in minutes and is turned into milliseconds with long arithmetic; for
            // example, a gap of 30 adds 30 × 60 × 1000 = 1,800,000 ms.
            long currentTime = cal.getTimeInMillis() + (minExpirationGap * 60 * 1000); // add minExpirationGap minutes
            OEFieldDateTime endTime = expireCB.getGTDEndDate();
            // A GTD choice with no end date set passes this check.
            if (endTime != null && endTime.getTime() <= currentTime) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Currency getCurrency() {
        // Returns the remembered currency when there is one, otherwise the editor's current
        // selection, which may be null. The editor is queried on every call, because orElse
        // evaluates its argument eagerly.
        return selectedCurrency.orElse(currencyEditor.getSelectedCurrency());
    }

    //
    // support for symbol subscription
    //

    private void subscribeSymbol() {
        String enteredText = symbolTF.getText();
        // Uses the raw text; subscribeSymbol turns it into the portfolio's subscribe string.
        subscribeSymbol(enteredText);
    }

    /**
     * Turns the entered text into a subscribe string. When no exchange was given and the
     * symbol-conflicts feature is on, it adds the configured default exchange. If none is
     * configured, it asks the server for the symbol's exchange list. Otherwise it registers for
     * completion through updateItem when the symbology differs from the one last handled.
     */
    public void subscribeSymbol(String inSymbol) {

        String subscribeString = UserData.getMasterUser().getPortfolio().getSubscribeString(inSymbol);
        SymbologyInfo symbologyInfo = new SymbologyInfo(subscribeString);
        String exchangeStr = symbologyInfo.getExchangeCode();
        boolean foundDefaultExchange = false;
        boolean symbolConflictEnabled = false;
        // without an explicit exchange, apply the default exchange from the symbol conflicts settings if applicable
        if (exchangeStr == null || exchangeStr.length() == 0) {
            // Symbol-conflict settings are read from settings collection 0: a feature flag, plus a
            // list of "SymbolCount" entries stored under keys "Symbol_0", "Symbol_1", and so on.
            SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
            SettingsData settingsData = settingsCollection.get("SYMBOL_CONFLICTS_SETTINGS");
            if (settingsData != null) {
                symbolConflictEnabled = settingsData.getBoolean("FeatureEnabled", false);
            }
            settingsData = settingsCollection.get("SYMBOL_CONFLICTS_DATA");
            if (symbolConflictEnabled && settingsData != null) {

                int symbolCount = settingsData.getInt("SymbolCount", 0);
                for (int i = 0; i < symbolCount; i++) {
                    String symbolExchStr = settingsData.get("Symbol_" + i, "");
                    // Each entry has the form "symbol,exchange". The text before the first comma
                    // is compared with the display string, and the text after it is the exchange
                    // to add. For "SYM,EX" typed as SYM, EX is piped onto the subscribe string.
                    int commaIndex = symbolExchStr.indexOf(',');
                    String symbolStr = symbolExchStr.substring(0, commaIndex);
                    if (symbologyInfo.getDisplayString().equals(symbolStr)) {
                        String exchStr = symbolExchStr.substring(commaIndex + 1);
                        subscribeString = SymbologyInfo.addExchangeToPipedSymbolString(subscribeString, exchStr);
                        foundDefaultExchange = true;
                        // Stops at the first matching entry, so later duplicates of the same
                        // symbol are ignored.
                        break;
                    }
                }
            }
        }
        boolean symbologyInfoChanged = false;
        // Compares the parse of the entered text with the symbology stored at the end of the
        // previous call; equals also handles a null currentSymbologyInfo.
        if (!symbologyInfo.equals(currentSymbologyInfo)) {
            symbologyInfoChanged = true;
        }
        // The direct path is taken when the exchange is explicit, the symbol is an option, a
        // default exchange was found, the symbol is unchanged, the conflicts feature is off, or
        // the JVM system property dontCheckMultipleExchanges is "true". Only a new, exchange-less,
        // non-option symbol with the feature on goes to the server.
        if ((exchangeStr != null && exchangeStr.length() > 0) || symbologyInfo.isOption() || foundDefaultExchange || !symbologyInfoChanged
            || !symbolConflictEnabled || Boolean.getBoolean("dontCheckMultipleExchanges")) { // don't check multiple exchanges enabled from the command line
            if (symbologyInfoChanged) {
                // Registration happens only for changed symbologies, so leaving focus again on the
                // same text does not register a second time.
                updateItem(subscribeString, null);
            }
        } else {
            // This panel is passed as the SymbolExchangeReplyListener that receives the server's
            // exchange list for the symbol.
            UserData.getMasterUser().getCurrentServerConnection().sendSymbolExchangeListRequest(symbologyInfo.getSubscribedString(),
                    new SymbolExchangeRequestListener(this, 0, symbologyInfo, null, this));
        }
        // Always recorded, including on the server-request path. That stores the symbol without an
        // exchange, so leaving focus again with the same text takes the direct path and, being
        // unchanged, does nothing.
        currentSymbologyInfo = new SymbologyInfo(subscribeString);
    }

    /**
     * Symbol changed handler
     */
    @Override
    public boolean updateItem(String updatedSymbol, Object passThruParams) {
        // Records the symbology before registering, so a later subscribeSymbol with the same
        // string sees it as unchanged.
        SymbologyInfo symbologyInfo = new SymbologyInfo(updatedSymbol);
        currentSymbologyInfo = symbologyInfo;
        // Normalises the visible text to trimmed upper case; nullToEmpty guards against a null
        // document text.
        symbolTF.setText(Strings.nullToEmpty(symbolTF.getText()).trim().toUpperCase());
        // The listener stays registered until its symbolChanged handles a completion and removes
        // itself.
        UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symbologyInfo, symbolChangedListener);
        return false;
    }

    //
    // Public Methods
    //
    public void setSymbolText(String symbol) {
        // Sets the text only. Nothing is subscribed until focus leaves the field or
        // subscribeSymbol(String) is called.
        symbolTF.setText(symbol);
    }

    /**
     * Prefers the subscribed string of the symbol data attached at the last completion; if that is
     * missing or empty, the raw text is mapped through the portfolio. Returns "" when there is no
     * master user, the text is blank, or the mapping gives null, so it never returns null.
     */
    public String getSymbolSubscribeString() {
        DataSource dataSource = UserData.getMasterUser();
        if (dataSource == null) {
            return "";
        }
        String enteredSymbolText = Strings.nullToEmpty(symbolTF.getText()).trim();
        if (enteredSymbolText.isEmpty()) {
            return "";
        }
        String subscribeString = null;
        SymbolData sd = symbolTF.getSymbolData();
        if (sd != null) {
            subscribeString = sd.getSubscribedSymbolString();
        }
        if (subscribeString == null || subscribeString.isEmpty()) {
            String enteredText = symbolTF.getText();
            subscribeString = UserData.getMasterUser().getPortfolio().getSubscribeString(enteredText);
        }
        if (subscribeString == null) {
            subscribeString = "";
        }
        return subscribeString;
    }

    public void setSymbolData(SymbolData sd) {
        // Sets only the panel's own field; the symbol data cached in the text field is untouched.
        symbolData = sd;
    }

    //
    // internal symbol listener to update ticket panel when this symbol changes
    //

    private class TargetSymbolChangedListener implements NSymbolChangedListener {

        public TargetSymbolChangedListener() {
        }

        /**
         * Symbol changed handler
         */
        @Override
        public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
            if (event.getType() != 1) { // only handle symbol complete
                return;
            }

            // dispatch GUI update to EDT
            InvokeSwing.now(() -> {
                // A disposed panel skips the UI update, but the listener is still removed below so
                // the portfolio does not keep it.
                if (!isDisposed.get()) {
                    handleSymbolCompleteOnEDT(event);
                }
                // Removal is keyed by the event's symbol data, while registration in updateItem
                // was keyed by the symbology.
                UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(event.getSymbolData(), this);
            });
        }

        @Override
        public int getChangeTypeMask() {
            // This mask asks only for change type 1, the same type that symbolChanged accepts.
            return 1;
        }
    }

    /**
     * Runs on the event thread once the symbol completes. It stores the data, picks the currency,
     * ref ID and broker data, and for new targets only sets the account, expiry, settlement and
     * sub-account defaults, so a target being modified keeps its existing values. It ends by
     * marking the dialog symbol-ready.
     */
    private void handleSymbolCompleteOnEDT(NSymbolChangedEvent event) {
        symbolData = event.getSymbolData();
        symbolTF.setText(Strings.nullToEmpty(symbolTF.getText()).trim().toUpperCase()); // ensure upper-case
        // setTextAndPosition in SymbolNTextField clears the cached data, so the data is attached
        // only after the text has been rewritten.
        symbolTF.setSymbolData(symbolData);
        // Recomputed on every completion, so a new symbol replaces the earlier security type.
        securityType = OEUtil.getSecurityType(symbolData); // initial security type
        updateCurrency(symbolData); // update currency
        refIDCB.updateDefaultRefIDList(symbolData);
        setRefID(symbolData);

        if (!isModifyTarget()) {
            setDefaultAccountName(symbolData);
            setExpiresDefault(symbolData);
            setSettleCcyDefault(symbolData);
            setSettlementTypeDefault(symbolData);
            populateSubAccountCombo(symbolData);
            // The compliance plugin is refreshed only after the account and sub-account defaults
            // above are set, and only for new targets.
            updatePMSCompliancePlugin();
        }

        setBrokerRouteSymbolData(symbolData);
        // Broker route and clearing brokers are updated in both create and modify mode.
        updateClearingBrokers();

        // enable create target
        createTargetDialog.setSymbolReady(true);

        // check for expired futures symbols
        AutoRollExpiredFuturesUtil.checkExpiredFutures(createTargetDialog, symbolData, symbolTF, this);
    }

    /**
     * Picks the currency from the exchange suffix when currency mapping is on. Otherwise, or when
     * the suffix maps to nothing, it uses the symbol's attribute, and then the default currency
     * name. It sets the editor and remembers the currency found by ID, or empty when that lookup
     * fails.
     */
    private void updateCurrency(SymbolData symbolData) {
        if (symbolData == null) return;

        SymbologyInfo symbologyInfo = symbolData.getSymbologyInfo();
        String currencyString = null;
        boolean currencyEnabled = false;

        // check for turning off currency mapping
        if (Currencies.isCurrencyMappingEnabled()) {
            String symbologySymbolString = symbologyInfo.getSymbologySymbolString();
            int dotIndex = symbologySymbolString.indexOf('.');
            int colonIndex = symbologySymbolString.indexOf(':');
            // The dot is checked before the colon, so for "A:B.C" the exchange is "C", the text
            // after the first dot; the colon is used only when there is no dot.
            if (dotIndex != -1) {
                String exchange = symbologySymbolString.substring(dotIndex + 1);
                currencyString = Currencies.getCurrencyId(exchange);
                if (currencyString != null) {
                    currencyEnabled = true;
                }
            } else if (colonIndex != -1) {
                String exchange = symbologySymbolString.substring(colonIndex + 1);
                currencyString = Currencies.getCurrencyId(exchange);
                if (currencyString != null) {
                    currencyEnabled = true;
                }
            }
        }

        if (!currencyEnabled) {
            // fall back to the symbol's currency attribute
            SymbolAttributeData sad = symbolData.getAttribute(258);
            if (sad != null) {
                String sadSymbol = sad.getFormattedString();
                if (sadSymbol != null) {
                    Currency currencyName = Currencies.getCurrencyByName(sadSymbol);
                    if (currencyName != null) {
                        currencyString = currencyName.getName();
                    }
                }
            }
        }

        if (Strings.isNullOrEmpty(currencyString)) {
            currencyString = Currencies.getDefaultCurrencyName();
        }

        // Null-checked because this method is also reached through symbolSupplier, which can run
        // whenever a create provider asks for symbol data.
        if (currencyEditor != null) {
            currencyEditor.setSelectedCurrency(currencyString);
        }

        Currency currency = Currencies.getCurrencyByID(currencyString);
        // When the lookup returns null this becomes empty, and getCurrency then falls back to the
        // editor's selection.
        selectedCurrency = Optional.ofNullable(currency);
    }

    //
    // Internal support classes
    //

    private class SymbolFocusListener implements FocusListener {

        @Override
        public void focusGained(FocusEvent e) {
            // nop
        }

        @Override
        public void focusLost(FocusEvent e) {
            // Runs on every focus loss; subscribeSymbol itself skips symbols it has already
            // handled.
            subscribeSymbol();
        }
    }

    /**
     * Text field that caches the symbol data of the last completion. Any setTextAndPosition call
     * drops the cache, so getSymbolSubscribeString falls back to mapping the raw text.
     */
    private static class SymbolNTextField extends NTextField {

        /**
         * Package-private and reached only through the three methods below.
         */
        SymbolData symbolData = null;

        @Override
        public void setTextAndPosition(String text, boolean setPos) {
            clearSymbolData();
            super.setTextAndPosition(text, setPos);
        }

        void clearSymbolData() {
            symbolData = null;
        }

        SymbolData getSymbolData() {
            return symbolData;
        }

        void setSymbolData(SymbolData symbolData) {
            this.symbolData = symbolData;
        }
    }

    //
    // Internal document class to filter characters in the symbol field
    //

    private class SymbolDocument extends PlainPatternDocument {

        private static final long serialVersionUID = -4428606694519493974L;

        /**
         * Letters, digits, period, comma, hyphen, slash, underscore and space. Each inserted chunk
         * is tested on its own, not the whole document.
         */
        private static final String ALL_LETTERS_PATTERN = "^[a-zA-Z0-9\\.,\\-/_ ]*$";

        public SymbolDocument() {
            super();
            setPattern(ALL_LETTERS_PATTERN);
        }

        @Override
        public void insertString(int nOffset, String szInserted, AttributeSet attribSet) throws BadLocationException {
            // Empty or null inserts are dropped without touching the document or the ready flag.
            if (szInserted == null || szInserted.length() == 0) {
                return;
            }

            boolean isAllowed = isPatternMatch(szInserted);
            // In quick-entry mode, a chunk with a character outside the set, such as "+", is not
            // inserted here. It is moved to the next focusable field if that field accepts it;
            // otherwise the toolkit beeps.
            if (isQuickEntryEnabled && !isAllowed) {
                // quick entry mode, check for focus transfer...
                Component component = createTargetDialog.getFocusOwner();
                if (component != null) {
                    Component nextComp = createTargetDialog.nextFocusHelper(component); // return next focus comp (if any)
                    if (nextComp != null) {
                        if (nextComp instanceof JTextField) {
                            JTextField textField = (JTextField) nextComp;
                            Document doc = textField.getDocument();
                            if (doc instanceof PlainPatternDocument) {
                                // get target pattern
                                if (((PlainPatternDocument) doc).isPatternMatch(szInserted)) {
                                    nextComp.requestFocus(); // focus transfer
                                    // setText replaces the whole text of the next field with the
                                    // chunk that was typed.
                                    textField.setText(szInserted); // and set this text in the transferred text field
                                } else {
                                    Toolkit.getDefaultToolkit().beep();
                                }
                            } else {
                                // A text field without a pattern document takes the chunk as is.
                                nextComp.requestFocus(); // focus transfer
                                textField.setText(szInserted); // and set this text in the transferred text field
                            }
                        } else {
                            // A next component that is not a text field only receives focus; the
                            // typed chunk is dropped.
                            nextComp.requestFocus();
                        }
                    }
                }
            } else {
                // perform insert
                super.insertString(nOffset, szInserted, attribSet);

                // notify create target dialog that the symbol has changed since the last symbol complete
                // this will be re-enabled after the next symbol complete
                if (!isModifyTarget()) {
                    createTargetDialog.setSymbolReady(false);
                }
            }

        }
    }

    @Override
    public String getSymbolForCalculator() {
        // Same resolution as getSymbolSubscribeString, with each source logged for the quantity
        // calculator.
        return getSymbolSubscribeStringForCalculator();
    }

    private String getSymbolSubscribeStringForCalculator() {
        DataSource dataSource = UserData.getMasterUser();
        if (dataSource == null) {
            return "";
        }
        String enteredSymbolText = Strings.nullToEmpty(symbolTF.getText()).trim();
        if (enteredSymbolText.isEmpty()) {
            return "";
        }
        String subscribeString = null;
        SymbolData sd = symbolTF.getSymbolData();
        if (sd != null) {
            subscribeString = sd.getSubscribedSymbolString();
            // Logs which source supplied the string, the cached symbol data or the mapped text,
            // for the calculator trace.
            StringOut.println("QuantityCalculator - Getting SymbolSubscribeString from SymbolData: " + subscribeString);
        }
        if (subscribeString == null || subscribeString.isEmpty()) {
            String enteredText = symbolTF.getText();
            subscribeString = UserData.getMasterUser().getPortfolio().getSubscribeString(enteredText);
            StringOut.println("QuantityCalculator - Getting SymbolSubscribeString from symbolTextField: " + subscribeString);
        }
        if (subscribeString == null) {
            subscribeString = "";
        }
        return subscribeString;
    }

    @Override
    public OEMessageAccount getAccountForCalculator() {
        // Uses the account combo directly, so the calculator sees the current selection.
        return accountCombo.getSelectedAccount();
    }

    @Override
    public void fireQuantityUpdated(long quantity) {
        // setText fires no key events, so the okEnabler key listener would not notice this change;
        // it is refreshed explicitly below.
        quantityTF.setText(Long.toString(quantity));
        if (okEnabler != null) {
            okEnabler.updateState();
        }
    }

    @Override
    public int getSideForCalculator() {
        // Takes the OE message id of the selected side.
        TargetTradeType selectedSide = getTargetSide();
        return selectedSide.getOEMessageId();
    }

    /****************************
     *
     * Create/modify target field providers
     */

    public CreateTargetFieldProvider provideCreateFields() {
        // A new provider each call; its getters read the panel at the time they are called, not
        // when the provider is created.
        return new CreateFieldProvider();
    }

    public ModifyTargetFieldProvider provideModifyFields(AbstractCalculatorProvider delegate) {
        // The delegate is required: ModifyFieldProvider's constructor throws NullPointerException
        // for null.
        return new ModifyFieldProvider(delegate);
    }

    /**
     * Create-side view of the panel. Most getters forward to panel values; fields shown only in
     * custom layouts return null when the layout does not use them.
     */
    private class CreateFieldProvider implements CreateTargetFieldProvider {
        @Override public int getAccount() {
            return getSelectedAccount();
        }

        @Override public Currency getCurrency() {
            return TargetEquitiesPanel.this.getCurrency();
        }

        @Override public String getHedgeSymbol() {
            return TargetEquitiesPanel.this.getHedgeSymbol();
        }

        @Override public String getStrategyRefText() {
            return TargetEquitiesPanel.this.getStrategyRefText();
        }

        @Override public String getUserNameRefText() {
            return TargetEquitiesPanel.this.getUserNameRefText();
        }

        @Override public OEFieldPortfolioId getPortfolioIdField() {
            return TargetEquitiesPanel.this.getPortfolioID();
        }

        @Override public String getSettleCcy() {
            return TargetEquitiesPanel.this.getSettleCcy();
        }

        @Override public SettlementType getSettlementType() {
            return TargetEquitiesPanel.this.getSettlementType();
        }

        @Override
        public String getClearingBroker() {
            String value = null;
            // Reported only when the layout shows the clearing-broker field; an empty choice is
            // also reported as null.
            if (isLayoutFieldUsed("field.clrbkr")) {
                value = TargetEquitiesPanel.this.getClearingBroker();
            }
            if (value != null && value.isEmpty()) {
                value = null; // set clearingBroker to null if empty
            }
            return value;
        }

        @Override
        public SubAccount getSubAccount() {
            SubAccount value = null;
            // Sub-account values are reported only when the layout has "field.subAccount".
            if (isLayoutFieldUsed("field.subAccount")) {
                value = TargetEquitiesPanel.this.getSubAccount();
            }
            return value;
        }

        @Override
        public String getSubAccountDisplay() {
            String value = null;
            if (isLayoutFieldUsed("field.subAccount")) {
                value = TargetEquitiesPanel.this.getDisplaySubAccount();
            }
            if (value != null && value.isEmpty()) {
                value = null; // set value to null if empty
            }
            return value;
        }

        /**
         * Parses the price text using the panel's server and display price bases. Text that fails
         * to parse gives an empty Optional, the same as blank text.
         */
        @Override public Optional<Double> getPrice() {
            String priceText = TargetEquitiesPanel.this.getPrice();
            Optional<Double> priceValue = Optional.empty();
            if (priceText != null && !priceText.isEmpty()) {
                try {
                    UniversalNumberFormat format = new UniversalNumberFormat(new StrictRoundDecimalFormat());
                    format.setPriceBases(getServerPriceBase(), getDisplayPriceBase());
                    Number numperPrice = format.parse(priceText);
                    priceValue = Optional.of(numperPrice.doubleValue());
                } catch (ParseException e) {
                    // black hole
                }
            }
            return priceValue;
        }

        @Override public int getShares() {
            // Reads the quantity field through the base's getQuantity with 0 as its argument.
            return TargetEquitiesPanel.this.getQuantity(0);
        }

        @Override public String getTargetInfo() {
            return TargetEquitiesPanel.this.getInternalNotes();
        }

        @Override public String getTargetApprovedDestList() {
            // Equities targets send no approved destination list.
            return null;
        }

        @Override public String getExternalNotes() {
            return TargetEquitiesPanel.this.getExternalNotes();
        }

        /**
         * Returns the panel's symbol data, resolving it when needed, and stores the result in the
         * panel field. With none stored, it uses the dialog's symbol data or symbolSupplier. With
         * one stored but a subscribe string that differs from the field text, for example after
         * typing a new symbol without leaving the field, it re-resolves through symbolSupplier.
         */
        @Override public SymbolData getSymbolData() {
            if (symbolData == null) {
                // symbolData was null get from createTargetDialog
                Optional<SymbolData> symbolDataOptional = createTargetDialog.getSymbolData();
                symbolData = symbolDataOptional.orElseGet(symbolSupplier);
            } else {
                // verify symbolData value
                String textFieldSymbolString = Strings.nullToEmpty(getSymbolSubscribeString());
                String subscribedSymbolString = Strings.nullToEmpty(symbolData.getSubscribedSymbolString());
                if (!textFieldSymbolString.equals(subscribedSymbolString)) {
                    symbolData = symbolSupplier.get();
                }
            }
            return symbolData;
        }

        @Override public int getSide() {
            // Maps the selected side to its OE message id.
            return getTargetSide().getOEMessageId();
        }

        @Override public OEFieldCoverOrUnCover getUnderlierPos() {
            return null;
        }

        @Override public TargetOption getTargetOption() {
            return null;
        }

        @Override public String getUserName() {
            // The user name is the text of the entered-by field.
            return enteredByTF.getText();
        }

        @Override public String getRefIDText() {
            if (isLayoutFieldUsed("field.refid")) {
                return TargetEquitiesPanel.this.getRefIDText();
            }
            return null;
        }

        @Override public OptionData getOptionData() {
            return null;
        }

        @Override public String getCallPut() {
            return null;
        }

        @Override public int getSecurityType() {
            // Still 0 if no symbol has completed.
            return securityType;
        }

        @Override public String getCustomTargetField1() {
            return TargetEquitiesPanel.this.getCustomTargetField1Text();
        }

        @Override public String getCustomTargetField2() {
            return TargetEquitiesPanel.this.getCustomTargetField2Text();
        }

        @Override public String getCustomTargetField3() {
            return TargetEquitiesPanel.this.getCustomTargetField3Text();
        }

        @Override public String getCustomTargetField4() {
            return TargetEquitiesPanel.this.getCustomTargetField4Text();
        }

        @Override public String getCustomTargetField5() {
            return TargetEquitiesPanel.this.getCustomTargetField5Text();
        }

        /**
         * Returns "SUBMITTED" when the selected account requires target compliance, otherwise "".
         * Any exception, including from a missing account, is printed and leaves "".
         */
        @Override public String getRBCTargetState() {
            String targetState = "";
            OEMessageAccount accountMessage = OEServerConnection.getAccountCollection().getAccount(getSelectedAccount());
            try {
                if (accountMessage.isTargetComplianceRequired()) {
                    targetState = "SUBMITTED";
                }
            } catch (Exception e) {
                StringOut.printException(e);
            }
            return targetState;
        }

        @Override public String getExpireText() {
            // The combo's selected item is cast to String.
            return (String) expireCB.getSelectedItem();
        }

        @Override public Date getExpireDate() {
            // Non-null only when a GTD end date is set; the date is read from that field.
            Date date = null;
            if (expireCB.getGTDEndDate() != null) {
                date = expireCB.getGTDEndDate().getDate();
            }
            return date;
        }

        @Override public String getExchange() {
            // The exchange, locate, broker instruction and option fields below return fixed null.
            return null;
        }

        @Override public String getTargetDestination() {
            return TargetEquitiesPanel.this.getTargetDestination();
        }

        @Override public String getTargetStrategy() {
            return TargetEquitiesPanel.this.getTargetStrategy();
        }

        @Override public String getTargetParameters() {
            return TargetEquitiesPanel.this.getTargetParameters();
        }

        @Override public String getShortLocate() {
            return null;
        }

        @Override public String getBrokerInstructions() {
            return null;
        }

        @Override public String getOptionExpire() {
            return null;
        }

        @Override public String getStrikePrice() {
            return null;
        }

        @Override public String getUnderlier() {
            return null;
        }

        @Override public int getNumTargets() {
            // The count and quantity totals below are always 0 from this provider.
            return 0;
        }

        @Override public int getNumBuys() {
            return 0;
        }

        @Override public int getNumSells() {
            return 0;
        }

        @Override public int getTgtLvsQty() {
            return 0;
        }

        @Override public int getNetQty() {
            return 0;
        }

        @Override public int getCompQty() {
            return 0;
        }

        @Override public String getAssgnUser() {
            return null;
        }

        /**
         * Urgency, rationale, strategy, reason code, portfolio ref, manager and fund are reported
         * only when the layout contains their fields; otherwise they are null.
         */
        @Override
        public String getTargetUrgencyWireValue() {
            if (isLayoutFieldUsed("field.target.urgency")) {
                return TargetEquitiesPanel.this.getTargetUrgencyWireValue();
            }
            return null;
        }

        @Override
        public String getTradeRationale() {
            if (isLayoutFieldUsed("field.target.tradeRationale")) {
                return TargetEquitiesPanel.this.getTradeRationale();
            }
            return null;
        }

        @Override
        public String getUserStrategy() {
            if (isLayoutFieldUsed("field.target.userStrategy")) {
                return TargetEquitiesPanel.this.getUserStrategy();
            }
            return null;
        }

        @Override
        public String getReasonCode() {
            if (isLayoutFieldUsed("field.target.reasonCode")) {
                return TargetEquitiesPanel.this.getReasonCode();
            }
            return null;
        }

        @Override
        public String getPortfolioRef() {
            if (isLayoutFieldUsed("field.target.schonfeld.portfolio")) {
                return TargetEquitiesPanel.this.getPortfolioRefId();
            }
            return null;
        }

        @Override
        public String getManager() {
            if (isLayoutFieldUsed("field.target.schonfeld.manager")) {
                return TargetEquitiesPanel.this.getManager();
            }
            return null;
        }

        @Override
        public String getFund() {
            if (isLayoutFieldUsed("field.target.schonfeld.fund")) {
                return TargetEquitiesPanel.this.getFund();
            }
            return null;
        }

        @Override
        public String getTPPComplianceParams() {
            // Unlike the modify provider, compliance values are returned whether or not the plugin
            // field is in the layout.
            return TargetEquitiesPanel.this.getPMSComplianceParams();
        }

        @Override
        public String getTPPComplianceUuid() {
            return TargetEquitiesPanel.this.getPMSComplianceUuid();
        }
    }

    /**
     * Modify field provider
     *
     */
    private class ModifyFieldProvider implements ModifyTargetFieldProvider {
        private final ModifyTargetFieldProvider delegateProvider;

        public ModifyFieldProvider(AbstractCalculatorProvider cp) {
            // Fails at construction on a null provider; the delegate is fetched once and reused by
            // every getter.
            this.delegateProvider = Objects.requireNonNull(cp).provideRequiredModifyFields();
        }

        @Override
        public OEFieldBoolean getAcceptedField() {
            return delegateProvider.getAcceptedField();
        }

        @Override
        public OEFieldLong getAccountField() {
            return delegateProvider.getAccountField();
        }

        @Override
        public OEFieldString getAssignedUserField() {
            return delegateProvider.getAssignedUserField();
        }

        @Override
        public OEFieldString getCurrencyField() {
            if (isLayoutFieldUsed("field.currency")) {
                // Uses getCurrency, so the editor's selection counts when no currency is
                // remembered.
                return new OEFieldString(348, getCurrency().getName());
            }
            return delegateProvider.getCurrencyField();
        }

        @Override
        public OEFieldString getTargetDestField() {
            if (isLayoutFieldUsed("field.target.destRoutePanel")
                    || isLayoutFieldUsed("field.target.destination")) {
                String value = getTargetDestination();
                // "none" in any letter case is sent as an empty destination.
                if (value == null || value.equalsIgnoreCase("none")) {
                    value = "";
                }
                return new OEFieldString(36969, value);
            }
            return delegateProvider.getTargetDestField();
        }

        @Override
        public OEFieldString getTargetStrategyField() {
            if (isLayoutFieldUsed("field.target.destRoutePanel")
                    || isLayoutFieldUsed("field.target.algoStrategy")) {
                String value = getTargetStrategy();
                // Null strategy and parameter values are sent as empty strings, not dropped.
                if (value == null) {
                    value = "";
                }
                return new OEFieldString(1640, value);
            }
            return delegateProvider.getTargetStrategyField();
        }

        @Override
        public OEFieldString getTargetParametersField() {
            if (isLayoutFieldUsed("field.target.destRoutePanel")
                    || isLayoutFieldUsed("field.target.algoParameters")) {
                String value = getTargetParameters();
                if (value == null) {
                    value = "";
                }
                return new OEFieldString(1641, value);
            }
            return delegateProvider.getTargetParametersField();
        }

        @Override
        public OEFieldString getTPPComplianceParamsField() {
            if (isLayoutFieldUsed("field.pms.pretade.compliance.plugin")) {
                String value = getPMSComplianceParams();
                if (value == null) {
                    value = "";
                }
                return new OEFieldString(1833, value);
            }
            return delegateProvider.getTPPComplianceParamsField();
        }

        @Override
        public OEFieldString getTPPComplianceUuidField() {
            if (isLayoutFieldUsed("field.pms.pretade.compliance.plugin")) {
                String value = getPMSComplianceUuid();
                if (value == null) {
                    value = "";
                }
                return new OEFieldString(1834, value);
            }
            return delegateProvider.getTPPComplianceUuidField();
        }

        @Override
        public OEFieldString getHedgeSymbolField() {
            if (isLayoutFieldUsed("field.target.hedge")) {
                return new OEFieldString(709, getHedgeSymbol());
            }
            return delegateProvider.getHedgeSymbolField();
        }

        @Override
        public OEFieldPortfolioId getPortfolioIdField() {
            if (isLayoutFieldUsed("field.target.portfolio")) {
                return getPortfolioID();
            }
            return delegateProvider.getPortfolioIdField();
        }

        @Override
        public OEFieldString getClearingBrokerField() {
            if (isLayoutFieldUsed("field.clrbkr")) {
                String value = getClearingBroker();
                if (value == null) {
                    value = "";
                }
                return new OEFieldString(826, value);
            }
            return delegateProvider.getClearingBrokerField();
        }

        /**
         * Price is not gated by the layout: parseable text always wins, while empty or unparseable
         * text falls back to the delegate.
         */
        @Override
        public OEFieldDouble getPriceField() {
            OEFieldDouble field = null;
            String priceText = getPrice();
            if (priceText != null && !priceText.isEmpty()) {
                try {
                    UniversalNumberFormat format = new UniversalNumberFormat(new StrictRoundDecimalFormat());
                    format.setPriceBases(getServerPriceBase(), getDisplayPriceBase());
                    Number priceN = format.parse(priceText);
                    double value = priceN.doubleValue();
                    field = new OEFieldDouble(61, value);
                } catch (ParseException e) {
                    // black hole
                }
            }
            if (field == null) {
                field = delegateProvider.getPriceField();
            }
            return field;
        }

        @Override
        public OEFieldString getSettleCcyField() {
            if (isLayoutFieldUsed("field.settlement.currency")) {
                String value = getSettleCcy();
                if (value == null) {
                    value = "";
                }
                return new OEFieldString(1216, value);
            }
            return delegateProvider.getSettleCcyField();
        }

        @Override
        public OEFieldLong getSettlementTypeField() {
            if (isLayoutFieldUsed("field.settlementtype.combo")) {
                SettlementType value = getSettlementType();
                // A visible but unset settlement type gives null, not the delegate's value.
                if (value == null) {
                    return null;
                }
                return new OEFieldLong(1302, value.getValue());
            }
            return delegateProvider.getSettlementTypeField();
        }

        @Override
        public OEFieldLong getSharesField() {
            int value = getQuantity(0);
            // A quantity of 0 falls back to the delegate's shares.
            if (value == 0) {
                return delegateProvider.getSharesField();
            }
            return new OEFieldLong(22, value);
        }

        @Override
        public OEFieldString getSubAccountField() {
            if (isLayoutFieldUsed("field.subAccount")) {
                // Sends the sub-account name here, and the display name in the next method; both
                // are "" when no sub-account is chosen.
                SubAccount subAccount = getSubAccount();
                String value = "";
                if (subAccount != null) {
                    value = subAccount.getName();
                }
                return new OEFieldString(1327, value);
            }
            return delegateProvider.getSubAccountField();
        }

        @Override
        public OEFieldString getSubAccountDisplayField() {
            if (isLayoutFieldUsed("field.subAccount")) {
                SubAccount subAccount = getSubAccount();
                String value = "";
                if (subAccount != null) {
                    value = subAccount.getDisplayName();
                }
                return new OEFieldString(1829, value);
            }
            return delegateProvider.getSubAccountDisplayField();
        }

        @Override
        public OEFieldLong getCalculatedExposedField() {
            return delegateProvider.getCalculatedExposedField();
        }

        @Override
        public OEFieldString getShortLocatedTextField() {
            return delegateProvider.getShortLocatedTextField();
        }

        @Override
        public OEFieldLong getTargetIdField() {
            return delegateProvider.getTargetIdField();
        }

        @Override
        public OEFieldString getTargetInfoField() {
            if (isLayoutFieldUsed("field.internal.notes")) {
                return new OEFieldString(45, getInternalNotes());
            }
            return delegateProvider.getTargetInfoField();
        }

        @Override
        public OEFieldString getExternalNotesField() {
            if (isLayoutFieldUsed("field.external.notes")) {
                // The security type comes from the delegate, not from this panel's field. When the
                // delegate has none, no notes field is sent even though the layout shows notes.
                OEFieldLong securityTypeField = getSecurityTypeField();
                if (securityTypeField != null) {
                    int securityType = (int) securityTypeField.getLongInteger();
                    // security types 2 and 3 use a separate external notes field id
                    if ((securityType == 2) || (securityType == 3)) {
                        return new OEFieldString(1321, getExternalNotes());
                    } else {
                        return new OEFieldString(1320, getExternalNotes());
                    }
                }
                return null;
            }
            return delegateProvider.getExternalNotesField();
        }

        @Override
        public OEFieldLong getTargetStateField() {
            return delegateProvider.getTargetStateField();
        }

        @Override
        public OEFieldString getUserDataTextField() {
            if (isLayoutFieldUsed("field.refid")) {
                return new OEFieldString(104, getRefIDText());
            }
            return delegateProvider.getUserDataTextField();
        }

        @Override
        public OEFieldString getUserNameRefTextField() {
            if (isLayoutFieldUsed("field.target.UserNameRef")) {
                return new OEFieldString(891, getUserNameRefText());
            }
            return delegateProvider.getUserNameRefTextField();
        }

        @Override
        public OEFieldString getStrategyRefTextField() {
            if (isLayoutFieldUsed("field.target.StrategyRef")) {
                return new OEFieldString(1006, getStrategyRefText());
            }
            return delegateProvider.getStrategyRefTextField();
        }

        @Override
        public OEFieldString getOatsSpecial1() {
            return delegateProvider.getOatsSpecial1();
        }

        @Override
        public OEFieldString getOatsSpecial2() {
            return delegateProvider.getOatsSpecial2();
        }

        @Override
        public OEFieldString getOatsSpecial3() {
            return delegateProvider.getOatsSpecial3();
        }

        @Override
        public OEFieldString getOatsSpecial4() {
            return delegateProvider.getOatsSpecial4();
        }

        @Override
        public OEFieldString getOatsSpecial5() {
            return delegateProvider.getOatsSpecial5();
        }

        @Override
        public OEFieldString getOatsSpecial6() {
            return delegateProvider.getOatsSpecial6();
        }

        @Override
        public OEFieldDateTime getReceivedTime() {
            return delegateProvider.getReceivedTime();
        }

        @Override
        public OEFieldString getOrderOrigination() {
            return delegateProvider.getOrderOrigination();
        }

        @Override
        public OEFieldString getDarkPoolObserver() {
            return delegateProvider.getDarkPoolObserver();
        }

        @Override
        public OEFieldString getCustomTargetField1() {
            if (isLayoutFieldUsed("field.target.custom1")) {
                return new OEFieldString(280, getCustomTargetField1Text());
            }
            return delegateProvider.getCustomTargetField1();
        }

        @Override
        public OEFieldString getCustomTargetField2() {
            if (isLayoutFieldUsed("field.target.custom2")) {
                return new OEFieldString(283, getCustomTargetField2Text());
            }
            return delegateProvider.getCustomTargetField2();
        }

        @Override
        public OEFieldString getCustomTargetField3() {
            if (isLayoutFieldUsed("field.target.custom3")) {
                return new OEFieldString(284, getCustomTargetField3Text());
            }
            return delegateProvider.getCustomTargetField3();
        }

        @Override
        public OEFieldString getCustomTargetField4() {
            if (isLayoutFieldUsed("field.target.custom4")) {
                return new OEFieldString(285, getCustomTargetField4Text());
            }
            return delegateProvider.getCustomTargetField4();
        }

        @Override
        public OEFieldString getCustomTargetField5() {
            if (isLayoutFieldUsed("field.target.custom5")) {
                return new OEFieldString(286, getCustomTargetField5Text());
            }
            return delegateProvider.getCustomTargetField5();
        }

        @Override
        public long getOriginalShares() {
            // The original values come from the target being modified, held by the base panel.
            return getOriginalQuantity();
        }

        @Override
        public double getOriginalPrice() {
            return TargetEquitiesPanel.this.getOriginalPrice();
        }

        @Override
        public OEFieldTradeType getTradeType() {
            // The trade type always comes from the panel's side, with no fallback to the delegate.
            return new OEFieldTradeType(getTargetSide().getOEMessageId());
        }

        @Override
        public OEFieldTerm getExpireField() {
            if (isLayoutFieldUsed("field.expire")) {
                return new OEFieldTerm(getExpiresTerm());
            }
            return delegateProvider.getExpireField();
        }

        @Override
        public OEFieldDateTime getExpireDateField() {
            // When the expiry field is in the layout but has no date, this returns null, not the
            // delegate's value.
            if (isLayoutFieldUsed("field.expire")) {
                OEFieldDateTime fieldDateTime = null;
                if (getExpireDate() != null) {
                    fieldDateTime = new OEFieldDateTime(getExpireDate());
                }
                return fieldDateTime;
            }
            return delegateProvider.getExpireDateField();
        }

        @Override
        public OEFieldLong getSecurityTypeField() {
            return delegateProvider.getSecurityTypeField();
        }

        @Override
        public OEFieldLong getInstrumentTypeField() {
            return delegateProvider.getInstrumentTypeField();
        }

        @Override
        public OEFieldString getSymbolField() {
            return delegateProvider.getSymbolField();
        }

        @Override
        public String getCallPut() {
            return null;
        }

        @Override
        public OptionData getOptionData() {
            return null;
        }

        @Override
        public OEFieldString getTargetOptionField() {
            return delegateProvider.getTargetOptionField();
        }

        @Override
        public OEFieldCoverOrUnCover getUnderlierPositionField() {
            return null;
        }

        @Override
        public OEFieldLong getOrderType() {
            return delegateProvider.getOrderType();
        }

        @Override
        public OEFieldString getTargetUrgencyWireValue() {
            // These fields need both their allow-modify flag and the layout field. Null panel
            // values are sent as "".
            if (OECustomTargetTicketDefs.isAllowModifyTargetUrgency() && isLayoutFieldUsed("field.target.urgency")) {
                String value = TargetEquitiesPanel.this.getTargetUrgencyWireValue();
                value = Strings.nullToEmpty(value);
                return new OEFieldString(277, value);
            }
            return delegateProvider.getTargetUrgencyWireValue();
        }

        @Override
        public OEFieldString getTradeRationale() {
            if (OECustomTargetTicketDefs.isAllowModifyTradeRationale() && isLayoutFieldUsed("field.target.tradeRationale")) {
                String value = TargetEquitiesPanel.this.getTradeRationale();
                value = Strings.nullToEmpty(value);
                return new OEFieldString(1666, value);
            }
            return delegateProvider.getTradeRationale();
        }

        @Override
        public OEFieldString getUserStrategy() {
            if (OECustomTargetTicketDefs.isAllowModifyUserStrategy() && isLayoutFieldUsed("field.target.userStrategy")) {
                String value = TargetEquitiesPanel.this.getUserStrategy();
                value = Strings.nullToEmpty(value);
                return new OEFieldString(1668, value);
            }
            return delegateProvider.getUserStrategy();
        }

        @Override
        public OEFieldString getReasonCode() {
            if (OECustomTargetTicketDefs.isAllowModifyReasonCode() && isLayoutFieldUsed("field.target.reasonCode")) {
                String value = TargetEquitiesPanel.this.getReasonCode();
                value = Strings.nullToEmpty(value);
                return new OEFieldString(1669, value);
            }
            return delegateProvider.getReasonCode();
        }

        @Override
        public OEFieldString getPortfolioRef() {
            if (OECustomTargetTicketDefs.isAllowModifyPortfolioRefId()
                    && isLayoutFieldUsed("field.target.schonfeld.portfolio")) {
                String value = getPortfolioRefId();
                value = Strings.nullToEmpty(value);
                return new OEFieldString(1672, value);
            }
            return delegateProvider.getPortfolioRef();
        }

        @Override
        public OEFieldString getManager() {
            if (OECustomTargetTicketDefs.isAllowModifyManager() && isLayoutFieldUsed("field.target.schonfeld.manager")) {
                String value = TargetEquitiesPanel.this.getManager();
                value = Strings.nullToEmpty(value);
                return new OEFieldString(1667, value);
            }
            return delegateProvider.getManager();
        }

        @Override
        public OEFieldString getFund() {
            if (OECustomTargetTicketDefs.isAllowModifyFund() && isLayoutFieldUsed("field.target.schonfeld.fund")) {
                String value = TargetEquitiesPanel.this.getFund();
                value = Strings.nullToEmpty(value);
                return new OEFieldString(1670, value);
            }
            return delegateProvider.getFund();
        }

        @Override
        public OEFieldString getAllowableTargetDestinationListField() {
            return delegateProvider.getAllowableTargetDestinationListField();
        }
    }

    /*********************************
     * Methods to support custom ticket customization
     */

    private static boolean layoutFieldDefMapInitialized = false;
    private static Map<String, OECustomTicketLayoutField> layoutFieldDefMap = new HashMap<>();

    private boolean layoutComponentMapInitialized = false;
    /**
     * Per-instance map from layout key to this panel's components. It is filled only on the
     * custom-ticket path and is also what requestInitialFocus searches.
     */
    private Map<String, OECustomTicketLayoutField> layoutComponentMap = new HashMap<>();

    private void layoutCustomTicket() {
        // The component map must be ready before the base lays the ticket out on mainTicketPanel.
        initLayoutComponentMap();
        super.layoutCustomTicket(mainTicketPanel, layoutComponentMap);
    }

    private void initLayoutComponentMap() {
        if (layoutComponentMapInitialized) {
            return;
        }

        // The definitions must exist before addLayoutComponent copies display names, hot-key flags
        // and label text from them.
        initLayoutFieldDefMap(); // populate layoutFieldDefMap

        // add layout components
        addLayoutComponent("field.tradeType.combo", sideComboBox, null);
        addLayoutComponent("field.target.addRemoveTarget", addRemoveTargetButton, null);
        addLayoutComponent("field.size", quantityTF, quantityLabel);
        addLayoutComponent("button.quantity.calculator", calculatorButton, null);
        addLayoutComponent("field.symbol", symbolTF, symbolLabel);
        addLayoutComponent("field.target.price", priceTF, priceLabel);
        addLayoutComponent("field.account", accountCombo, accountLabel);
        addLayoutComponent("field.target.enteredby", enteredByTF, enteredByLabel);
        addLayoutComponent("field.target.hedge", hedgeTF, hedgeLabel);
        addLayoutComponent("field.target.portfolio", portfolioCB, portfolioLabel);
        addLayoutComponent("field.currency", currencyEditor, currencyLabel);
        addLayoutComponent("field.expire", expireCB, expireLabel);
        addLayoutComponent("field.refid", refIDCB, refIDLabel);
        addLayoutComponent("field.settlement.currency", settleCcyCB, settleCcyLabel);
        addLayoutComponent("field.settlementtype.combo", settleTypeCB, settleTypeLabel);
        addLayoutComponent("field.target.destination", brokerRoutePanel.getDestinationComboBox(), brokerRoutePanel.getDestinationLabel());
        addLayoutComponent("field.target.algoStrategy", brokerRoutePanel.getStrategyComboBox(), brokerRoutePanel.getStrategyLabel());
        // The parameters, internal notes and external notes panels get a growing fill column spec
        // so they stretch across the ticket.
        OECustomTicketLayoutField layoutField = addLayoutComponent("field.target.algoParameters", brokerRoutePanel.getParametersPanel(),
                brokerRoutePanel.getParametersLabel());
        layoutField.setCustomProperty("ColumnSpec", "fill:default:grow");
        layoutField = addLayoutComponent("field.internal.notes", internalNotesPanel, internalNotesLabel);
        layoutField.setCustomProperty("ColumnSpec", "fill:default:grow");
        // Some entries depend on instance flags given to the constructor, others on global feature
        // checks. A key defined in the static map but not added here is absent from this panel's
        // layout.
        if (FeatureData.useClearingBroker()) {
            addLayoutComponent("field.clrbkr", clearingBrokerPanel.getClearingBrokerComboBox(),
                    clearingBrokerPanel.getClearingBrokerLabel());
        }
        if (allowExternalNotesFeature) {
            layoutField = addLayoutComponent("field.external.notes", externalNotesPanel, externalNotesLabel);
            layoutField.setCustomProperty("ColumnSpec", "fill:default:grow");
        }
        if (OESubAccountsData.isFeatureEnabled()) {
            addLayoutComponent("field.subAccount", subAccountCB, subAccountLabel);
        }
        if (allowCustomTargetFieldsFeature) {
            addLayoutComponent("field.target.custom1", customTargetField1TF, targetCustom1Label);
            addLayoutComponent("field.target.custom2", customTargetField2TF, targetCustom2Label);
            addLayoutComponent("field.target.custom3", customTargetField3TF, targetCustom3Label);
            addLayoutComponent("field.target.custom4", customTargetField4TF, targetCustom4Label);
            addLayoutComponent("field.target.custom5", customTargetField5TF, targetCustom5Label);
        }
        if (OECustomTargetTicketDefs.isAllowTargetUrgency()) {
            addLayoutComponent("field.target.urgency", targetUrgencyCB, targetUrgencyLabel);
        }
        if (OECustomTargetTicketDefs.isAllowTradeRationale()) {
            addLayoutComponent("field.target.tradeRationale", tradeRationaleCB, tradeRationaleLabel);
        }
        if (OECustomTargetTicketDefs.isAllowReasonCode()) {
            addLayoutComponent("field.target.reasonCode", reasonCodeTF, reasonCodeLabel);
        }
        if (OECustomTargetTicketDefs.isAllowUserStrategy()) {
            addLayoutComponent("field.target.userStrategy", userStrategyTF, userStrategyLabel);
        }
        if (OECustomTargetTicketDefs.isAllowSchonfeldPortfolioRef()) {
            addLayoutComponent("field.target.schonfeld.portfolio", portfolioRefIdCB, portfolioRefIdLabel);
        }
        if (OECustomTargetTicketDefs.isAllowSchonfeldManager()) {
            addLayoutComponent("field.target.schonfeld.manager", managerTF, managerLabel);
        }
        if (OECustomTargetTicketDefs.isAllowSchonfeldFund()) {
            addLayoutComponent("field.target.schonfeld.fund", fundTF, fundLabel);
        }
        if (allowUserRefStratRefFeature) {
            addLayoutComponent("field.target.UserNameRef", userNameRefCB, userNameRefLabel);
            addLayoutComponent("field.target.StrategyRef", strategyRefCB, strategyRefLabel);
        }
        if (supportPMSCompliancePlugin()) {
            // The compliance plugin is created only on this path; it is added to the layout only
            // when creation produced a plugin.
            initPMSCompliancePlugin();
            PMSComplianceOrderPlugin pmsPlugin = getPMSCompliancePlugin();
            if (pmsPlugin != null) {
                addLayoutComponent("field.pms.pretade.compliance.plugin", pmsPlugin, null);
            }
        }
        // Set last, so a later layoutCustomTicket call reuses the map without adding components
        // again.
        layoutComponentMapInitialized = true;
    }

    /**
     * Makes sure the definitions exist, then returns a new HashMap, so callers cannot add or
     * remove entries of the shared map; the field objects themselves are shared.
     */
    public static Map<String, OECustomTicketLayoutField> getLayoutFieldDefMap() {
        initLayoutFieldDefMap();
        HashMap<String, OECustomTicketLayoutField> map = new HashMap<>();
        map.putAll(layoutFieldDefMap);
        return map;
    }

    private static void initLayoutFieldDefMap() {
        if (layoutFieldDefMapInitialized) {
            return;
        }

        // add layout field def map
        addLayoutFieldDef("field.tradeType.combo", "Trade Type (Side)", false, null);
        addLayoutFieldDef("field.target.addRemoveTarget", "Add/Remove Target Button", false, null);
        addLayoutFieldDef("field.size", QUANTITY_STRING, false, QUANTITY_STRING);
        addLayoutFieldDef("button.quantity.calculator", QUANTITY_CALCULATOR_STRING, false, null);
        addLayoutFieldDef("field.symbol", SYMBOL_STRING, false, SYMBOL_STRING);
        addLayoutFieldDef("field.target.price", PRICE_STRING, false, PRICE_STRING);
        addLayoutFieldDef("field.account", ACCOUNT_STRING, false, ACCOUNT_STRING);
        addLayoutFieldDef("field.target.enteredby", ENTERED_BY_STRING, false, ENTERED_BY_STRING);
        addLayoutFieldDef("field.target.hedge", HEDGE_STRING, false, HEDGE_STRING);
        addLayoutFieldDef("field.target.portfolio", PORTFOLIO_STRING, false, PORTFOLIO_STRING);
        addLayoutFieldDef("field.currency", CURRENCY_STRING, false, CURRENCY_STRING);
        addLayoutFieldDef("field.expire", EXPIRE_STRING, false, EXPIRE_STRING);
        addLayoutFieldDef("field.refid", REF_ID_STRING, false, REF_ID_STRING);
        addLayoutFieldDef("field.settlement.currency", SETTLECCY_STRING, false, SETTLECCY_STRING);
        addLayoutFieldDef("field.settlementtype.combo", SETTLETYPE_STRING, false, SETTLETYPE_STRING);
        addLayoutFieldDef("field.target.destination", "Broker Route Destination", false, "Destination");
        addLayoutFieldDef("field.target.algoStrategy", "Broker Route Strategy", false, "Algo Strategy");
        addLayoutFieldDef("field.target.algoParameters", "Broker Route Strategy Parameters", false, "Algo Parameters");
        addLayoutFieldDef("field.internal.notes", NOTES_STRING, false, NOTES_STRING);
        if (FeatureData.useClearingBroker()) {
            addLayoutFieldDef("field.clrbkr", CLRBKR_STRING, false, CLRBKR_STRING);
        }
        // Gated by the global OECustomTargetTicketDefs flags, not the per-panel flags that
        // initLayoutComponentMap uses.
        if (OECustomTargetTicketDefs.isAllowExternalNotesFeature()) {
            addLayoutFieldDef("field.external.notes", EXTERNAL_NOTES_STRING, false, EXTERNAL_NOTES_STRING);
        }
        if (OESubAccountsData.isFeatureEnabled()) {
            addLayoutFieldDef("field.subAccount", SUB_ACCOUNT_STRING, false, SUB_ACCOUNT_STRING);
        }
        if (OECustomTargetTicketDefs.isAllowCustomTargetFieldsFeature()) {
            addLayoutFieldDef("field.target.custom1", CUSTOM_TARGET_FIELD1_STRING, false, CUSTOM_TARGET_FIELD1_STRING);
            addLayoutFieldDef("field.target.custom2", CUSTOM_TARGET_FIELD2_STRING, false, CUSTOM_TARGET_FIELD2_STRING);
            addLayoutFieldDef("field.target.custom3", CUSTOM_TARGET_FIELD3_STRING, false, CUSTOM_TARGET_FIELD3_STRING);
            addLayoutFieldDef("field.target.custom4", CUSTOM_TARGET_FIELD4_STRING, false, CUSTOM_TARGET_FIELD4_STRING);
            addLayoutFieldDef("field.target.custom5", CUSTOM_TARGET_FIELD5_STRING, false, CUSTOM_TARGET_FIELD5_STRING);
        }
        if (OECustomTargetTicketDefs.isAllowTargetUrgency()) {
            addLayoutFieldDef("field.target.urgency", TARGET_URGENCY_STRING, false, TARGET_URGENCY_STRING);
        }
        if (OECustomTargetTicketDefs.isAllowTradeRationale()) {
            addLayoutFieldDef("field.target.tradeRationale", TARGET_TRADE_RATIONALE_STRING, false, TARGET_TRADE_RATIONALE_STRING);
        }
        if (OECustomTargetTicketDefs.isAllowReasonCode()) {
            addLayoutFieldDef("field.target.reasonCode", TARGET_REASON_CODE_STRING, false, TARGET_REASON_CODE_STRING);
        }
        if (OECustomTargetTicketDefs.isAllowUserStrategy()) {
            addLayoutFieldDef("field.target.userStrategy", TARGET_USER_STRATEGY_STRING, false, TARGET_USER_STRATEGY_STRING);
        }
        if (OECustomTargetTicketDefs.isAllowSchonfeldPortfolioRef()) {
            addLayoutFieldDef("field.target.schonfeld.portfolio", TARGET_SCHONFELD_PORTFOLIO_STRING, false,
                    TARGET_SCHONFELD_PORTFOLIO_STRING);
        }
        if (OECustomTargetTicketDefs.isAllowSchonfeldManager()) {
            addLayoutFieldDef("field.target.schonfeld.manager", TARGET_SCHONFELD_MANAGER_STRING, false, TARGET_SCHONFELD_MANAGER_STRING);
        }
        if (OECustomTargetTicketDefs.isAllowSchonfeldFund()) {
            addLayoutFieldDef("field.target.schonfeld.fund", TARGET_SCHONFELD_FUND_STRING, false, TARGET_SCHONFELD_FUND_STRING);
        }
        if (OECustomTargetTicketDefs.isAllowUserRefStratRefFeature()) {
            addLayoutFieldDef("field.target.UserNameRef", USER_NAME_REF_STRING, false, USER_NAME_REF_STRING);
            addLayoutFieldDef("field.target.StrategyRef", STRATEGY_REF_STRING, false, STRATEGY_REF_STRING);
        }
        if (supportPMSCompliancePlugin()) {
            addLayoutFieldDef("field.pms.pretade.compliance.plugin", "Pretrade Compliance Panel", false, null);
        }

        layoutFieldDefMapInitialized = true;
    }

    //
    // layout helpers for custom ticket support
    //

    private OECustomTicketLayoutField addLayoutComponent(String key, Component fieldComponent, Component labelComponent) {
        // Builds this panel's layout entry for a key. The display name comes from the definition,
        // or is the key itself when there is no definition or it has no name. Any earlier entry
        // for the key is replaced.
        String displayName = null;
        OECustomTicketLayoutField fieldDef = layoutFieldDefMap.get(key);
        if (fieldDef != null) {
            displayName = fieldDef.getDisplayName();
        }
        if (displayName == null) {
            displayName = key;
        }

        OECustomTicketLayoutField ticketField = new OECustomTicketLayoutField(key, displayName, fieldComponent, labelComponent);
        // Without a definition, the entry keeps OECustomTicketLayoutField's own hot-key and label
        // defaults.
        if (fieldDef != null) {
            ticketField.setAllowHotKey(fieldDef.isAllowHotKey());
            ticketField.setDefaultLabelText(fieldDef.getDefaultLabelText());
        }
        layoutComponentMap.put(key, ticketField);
        return ticketField;
    }

    /**
     * Definitions carry no components; they only hold the key, display name, hot-key flag and
     * default label that addLayoutComponent copies.
     */
    private static OECustomTicketLayoutField addLayoutFieldDef(String key, String displayName, boolean allowHotKey, String defaultLabelText) {
        OECustomTicketLayoutField fieldDef = new OECustomTicketLayoutField(key, displayName, null, null);
        fieldDef.setAllowHotKey(allowHotKey);
        fieldDef.setDefaultLabelText(defaultLabelText);
        layoutFieldDefMap.put(key, fieldDef);
        return fieldDef;
    }

    @Override
    protected SymbolData getUnderlierSymbolData() {
        // Equities targets have no underlier, so this is always null.
        return null;
    }

}
