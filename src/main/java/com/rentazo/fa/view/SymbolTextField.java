package com.rentazo.fa.view;

import com.google.common.base.Strings;
import com.rentazo.allocationBunching.view.AllocationToolBar;
import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.CustomerFieldCompanyID;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.ILFieldID;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.StringAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.future.spreads.FuturesExchangeRequestListener;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.autoroll.AutoRollExpiredFuturesUtil;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.gridtable.NGridTableComponent;
import com.rentazo.fa.view.gridtable.NGridTableStringCellEditor;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.layout.GlobalHotKeyManager;
import com.rentazo.fa.view.oc.OCFrame;
import com.rentazo.fa.view.oe.OEExecutionTrackingToolBar;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.StockChangeTicket;
import com.rentazo.fa.view.oe.SymbolTFToolBar;
import com.rentazo.fa.view.quickquote.QQContainer;
import com.rentazo.fa.view.quickquote.QQView;
import com.rentazo.fa.view.toolbar.ShelfButtonSymbolToggle;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.KeyboardFocusManager;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.ComboBoxEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.plaf.ColorUIResource;
import javax.swing.text.Document;

public class SymbolTextField extends JPanel
        implements SymbolTextFieldChangedListener, LinkedComponent, FocusListener, SymbolTextFieldExchangeReplyListener {

    private static final String EMPTY_STRING = "";
    /**
     * Text whose symbology symbol starts with this character is handed to listeners as-is instead
     * of being subscribed, and doKeyEvent accepts it as a first typed character alongside letters
     * and digits.
     */
    private static final char HOT_KEY_CHAR = '/';

    // We set the min height here because it prevents the overflow button in toolbars from displaying when
    // the component is actually small enough fit in the shown part of the toolbar
    private static final int minHeight = 18;
    /**
     * Lower and upper clamps, in pixels, for the measured text width in resizeCombo; after the
     * fixed 30-pixel button allowance the panel's preferred width therefore falls between 70 and
     * 150.
     */
    private static final int defaultTextWidth = 40;
    private static final int widestAllowedWidth = 120;

    //---------------------------------------------------------------------------------------------------------------
    // Working variables
    //---------------------------------------------------------------------------------------------------------------
    private static final HistoryManager historyManager = new HistoryManager();

    /**
     * Drop-down whose editor is textField; its list is rebuilt from the shared history, and its
     * fireActionEvent override decides what Enter, arrow keys, mouse picks and focus events do.
     */
    protected final SymbolTextFieldComboBox comboBox = new SymbolTextFieldComboBox();
    /**
     * Assigned in the constructor before addComponents runs, because the overridden
     * addFocusListener registers listeners on this editor as well as on the panel.
     */
    protected final SymbolComboBoxEditor textField;

    /**
     * Subscribed data for the current symbol, or null when nothing is subscribed; updateItem sets
     * it together with currentSymbologyInfo and unsubscribeSymbol clears both, so code here treats
     * the pair as moving in step.
     */
    protected SymbolData symbolData;
    /**
     * The symbology of the symbol last accepted by updateItem; updateItem compares incoming text
     * against it to decide whether the symbol changed.
     */
    private SymbologyInfo currentSymbologyInfo;
    /**
     * When false, handleFocusEvent neither resolves the typed text nor fires an action event on
     * focus loss.
     */
    private boolean fireOnLostFocus = true;
    private boolean selectAllOnFocusGained = false;
    /**
     * Set by doKeyEvent just before it pulls focus into the editor, so the character it has just
     * placed there is not selected and then overwritten by the next keystroke; handleFocusGained
     * resets it after one use.
     */
    private boolean ignoreSelectAllOnFocusGainedOnce = false;
    /**
     * When false, canAcceptSymbol rejects option symbologies and updateItem leaves the current
     * subscription and display untouched.
     */
    private boolean acceptOptions = true;
    /**
     * Turned off through enablePromptForExchange; when false setText never starts a server
     * exchange request on its own.
     */
    private boolean promptForExchange = true;
    /**
     * True from sendExchangeRequest until the active ExchangeListener resolves, times out, errors
     * or is cancelled; updateItem also clears it. While true, setText sends further text through
     * the exchange-request branch instead of subscribing directly.
     */
    private boolean isRequestingExchanges = false;
    /**
     * Only the listener stored here may complete a request, so a reply to an older request,
     * arriving after a newer one was sent, is ignored.
     */
    private ExchangeListener activeExchangeListener = null;
    /**
     * When true, clearCycledTargetIfDifferentSymbol keeps the cycled target even if the loaded
     * symbol differs from it.
     */
    private boolean suppressAutoClearTarget = false;
    /**
     * Restriction state of the current symbol as last reported; updateItem uses it to treat a
     * focus-lost entry with a trailing 'r' as the same symbol.
     */
    private boolean lastSymbolRestriction = false;
    private CustomerFieldCompanyID lastCustomerFieldCompanyId;
    /**
     * When set, keyReleased moves focus to this component as soon as a digit is typed.
     */
    private Component autoTabOutComponent = null;

    /**
     * Link button whose linked state and value decide whether this field sends cycles in
     * notifyNewSymbol and accepts them in CycleWindowListener.
     */
    private LinkButton linkButton;
    private ShelfButtonSymbolToggle toggleButton;
    /**
     * The toolbar that doKeyEvent may show temporarily when the user starts typing, and that
     * actionPerformed hides again on Enter.
     */
    private ToolBar toolBar;       // toolbar containing the button - auto show when text added
    private ToolBar linkedToolBar; // linkable toolbar - don't need to be visible to get the events

    /**
     * Target received with a cycle event or from simulateCycleTargetEvent; cleared when a loaded
     * symbol no longer matches it.
     */
    private NTarget cycledTarget;
    /**
     * Container given to the two-argument constructor; when set, the exchange conflict dialog uses
     * it as owner instead of the enclosing frame. Local variables named parent in setText and
     * resizeCombo hide this field.
     */
    private Container parent;
    /**
     * One listener instance registered with the portfolio for whichever symbol is current;
     * unsubscribeSymbol removes it before a new symbol is added.
     */
    private final NSymbolChangedListener symbolListener = new SymbolTextFieldSymbolChangedListener();
    /**
     * Copy-on-write list, so a listener may add or remove listeners while notifyListeners is
     * iterating without a ConcurrentModificationException.
     */
    private final List<SymbolTextFieldChangedListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Column count set through setColumns or setColumnsPlusComboPrototype; -1 means none, so
     * resizeCombo measures the displayed text instead of trusting the editor's column width.
     */
    private int columnsSet = -1;

    //---------------------------------------------------------------------------------------------------------------
    // Working variables - CYCLING
    //---------------------------------------------------------------------------------------------------------------
    private final CycleWindowListener cycleWindowListener = new CycleWindowListener(this);
    /**
     * When false, notifyNewSymbol never broadcasts a cycle event, whatever the parameters ask for.
     */
    private boolean cycleOut = true; // if true, send event to everyone
    /**
     * When true, notifyNewSymbol broadcasts only for SetTextParams marked user-initiated, as set
     * by Enter, mouse picks and focus loss.
     */
    private boolean cycleOutOnlyIfSourceOfUserEdit = false; // if true, allows suppression of cycles from certain fields
    //---------------------------------------------------------------------------------------------------------------
    // Working variables - HISTORY
    //---------------------------------------------------------------------------------------------------------------
    private SymbologyInfo lastSymbologyInfo = null;
    /**
     * Explicit company used for display strings and restriction checks; when null, getCompanyId
     * falls back to the master user's home company.
     */
    private CustomerFieldCompanyID companyId;

    /**
     * Copied from each incoming basic cycle event before the link checks run, and read back
     * through allowCycleExpiredFutures.
     */
    private boolean cycleExpiredFutures = false;

    //---------------------------------------------------------------------------------------------------------------
    // Constructors
    //---------------------------------------------------------------------------------------------------------------
    public SymbolTextField() {
        // Zero columns leaves the editor's width to resizeCombo, which then measures the displayed
        // text.
        this(0);
    }

    public SymbolTextField(Container parent, int numOfChar) {
        // The delegated constructor runs first, so addComponents and the first resizeCombo see
        // this.parent as null.
        this(numOfChar);
        this.parent = parent;
    }

    /**
     * Registers for cycle events straight away, so every constructed field receives them until
     * dispose removes the registration.
     */
    public SymbolTextField(int numOfChar) {
        setOpaque(false);
        EventRegistry.addListener("CycleWindow", cycleWindowListener);

        // The editor must exist before addComponents, whose addFocusListener call is routed to it
        // as well as to the panel.
        textField = new SymbolComboBoxEditor(numOfChar);
        comboBox.setEditor(textField);
        comboBox.setEditable(true);

        setName("field.symbol");
        addComponents();
    }

    /**
     * Shows a symbol as if a cycle had delivered it: the given data's subscribed string wins,
     * otherwise the target's data supplies it, and with neither the field is cleared. Nothing is
     * broadcast or looked up, and listeners get targetChanged only when a target was given.
     */
    public void simulateCycleTargetEvent(SymbolData sd, NTarget target) {
        cycledTarget = target;
        String symbol = null;

        if( sd != null ) {
            symbol = sd.getSubscribedSymbolString();
        }

        if( symbol == null && target != null ) {
            sd = target.getSymbolData();
            if( sd != null ) {
                symbol = sd.getSubscribedSymbolString();
            }
        }

        if( symbol == null ) {
            symbol = EMPTY_STRING;
        }

        // No cycle, not from focus loss and no exchange lookup, so this only subscribes and
        // displays.
        setText(symbol, false, false, false);

        if( cycledTarget != null ) {
            notifyListeners(cycledTarget);
        }
    }

    /**
     * Puts the combo in the centre of a BorderLayout, sizes it, and registers the panel as focus
     * listener on itself and the editor so focusGained can pass focus on.
     */
    private void addComponents() {
        setLayout(new BorderLayout());

        add(comboBox, BorderLayout.CENTER);
        // At this point the panel has no parent yet, so resizeCombo finds no toolbar and only sets
        // the preferred size.
        resizeCombo();
        addFocusListener(this);
    }

    //---------------------------------------------------------------------------------------------------------------
    // Misc GUI control methods for subclasses
    //---------------------------------------------------------------------------------------------------------------
    public void selectAll() {
        textField.selectAll();
    }

    public void setSelectionStart(int selectionStart) {
        textField.setSelectionStart(selectionStart);
    }

    public void setSelectionEnd(int selectionEnd) {
        textField.setSelectionEnd(selectionEnd);
    }

    /**
     * Writes the editor text only; no lookup, subscription or listener notification takes place.
     */
    public void setTextFieldText(String text) {
        textField.setText(text);
    }

    //---------------------------------------------------------------------------------------------------------------
    // Miscellaneous Methods
    //---------------------------------------------------------------------------------------------------------------

    public boolean setText(String text) {
        // Defaults used by plain setText: cycle to linked windows, not from focus loss, look up
        // exchanges, and no forced exchange.
        return setText(text, true, false, true);
    }

    public boolean setText(String text, boolean cycleSymbol) {
        return setText(text, cycleSymbol, false, true);
    }

    public boolean setText(String text, boolean cycleSymbol, boolean fromFocusLost) {
        return setText(text, cycleSymbol, fromFocusLost, true);
    }

    public boolean setText(String text, boolean cycleSymbol, boolean fromFocusLost, boolean lookupExhangeInfo) {
        return setText(text, cycleSymbol, fromFocusLost, lookupExhangeInfo, -1);
    }

    /**
     * Packs the flags into SetTextParams; an exchange of -1 means no exchange is forced on the
     * symbol.
     */
    public boolean setText(String text, boolean cycleSymbol, boolean fromFocusLost, boolean lookupExhangeInfo, int exchange) {
        SetTextParams params = new SetTextParams();
        params.setCycleSymbol(cycleSymbol);
        params.setFromFocusLost(fromFocusLost);
        params.setLookupExhangeInfo(lookupExhangeInfo);
        params.setExchange(exchange);
        return setText(text, params);
    }

    /**
     * Marks a setText call in progress, so calls made from inside it, for example by listeners it
     * notifies, return at once instead of running the resolution again.
     */
    private AtomicBoolean inSetText = new AtomicBoolean(false);

    /**
     * Changes the symbol shown in the field; re-entrant calls are ignored and return true.
     */
    public boolean setText(String text, SetTextParams params) {
        // A nested call, or any call after dispose, does nothing and reports true; the Enter
        // handler in the combo treats that true as a change and fires its action event.
        if( !inSetText.getAndSet(true) && !disposed ) {
            boolean symbolChanged = false;

            try {
                // Non-empty text is resolved and subscribed; null or empty text goes to the
                // clearing branch further down.
                if( text != null && text.length() > 0 ) {
                    // turn code number into symbol
                    String subscribeString = UserData.getMasterUser().getPortfolio().getSubscribeString(text);

                    SymbologyInfo securitySymbologyInfo = new SymbologyInfo(subscribeString);

                    String securityString = securitySymbologyInfo.getSymbologySymbolString();
                    // A leading hot-key character hands the raw text to listeners only; nothing is
                    // subscribed and symbolChanged stays false, though lastSymbologyInfo is still
                    // updated below.
                    if( securityString.length() > 0 && securityString.charAt(0) == HOT_KEY_CHAR ) {
                        notifyListeners(text);
                    } else if( subscribeString != null && subscribeString.length() > 0 ) {
                        String exchangeStr = securitySymbologyInfo.getExchangeCode();

                        // A forced exchange replaces the parsed one only when ExchangeCode
                        // recognises the number; an unknown number leaves the parsed exchange in
                        // place.
                        if( params.getExchange() != -1 ) {
                            ExchangeCode exchangeCode = ExchangeCode.getExchangeCode(params.getExchange());
                            if( exchangeCode != null ) {
                                exchangeStr = exchangeCode.getExchangeName();
                                securitySymbologyInfo.setExchangeCode(params.getExchange());
                            }
                        }

                        // Only a symbol with no exchange code goes through preferred-exchange and
                        // server lookup; one that already carries an exchange is subscribed
                        // directly in the outer else.
                        if( securitySymbologyInfo.getExchangeCode().isEmpty() ) {
                            int defaultExchange = 0;
                            // A non-blank exchange string is parsed into the default exchange;
                            // blank leaves 0, which is what triggers the lookup branch below.
                            if( exchangeStr != null && exchangeStr.trim().length() > 0 ) {
                                defaultExchange = NumberFormatUtil.getInt(exchangeStr);
                            }

                            // A non-zero default exchange skips the lookup and subscribes
                            // directly; 0 first tries the user's preferred-exchange list and then,
                            // if allowed, the server.
                            if( defaultExchange == 0 ) {
                                boolean havePreferredExchange = false;

                                boolean symbolConflictEnabledPref = false;
                                SettingsCollection settingsCollection = UserData.getMasterUser()
                                        .getSettingsCollection(0);

                                // Both settings come from settings collection 0 of the master
                                // user; with the feature flag absent or off, neither the preferred
                                // list nor the server prompt is used.
                                SettingsData settingsData = settingsCollection.get("SYMBOL_CONFLICTS_SETTINGS");
                                if( settingsData != null ) {
                                    symbolConflictEnabledPref = settingsData
                                            .getBoolean("FeatureEnabled", false);
                                }

                                settingsData = settingsCollection.get("SYMBOL_CONFLICTS_DATA");
                                if( symbolConflictEnabledPref && settingsData != null ) {
                                    String defaultExchangeStr;
                                    int symbolCount = settingsData.getInt("SymbolCount", 0);

                                    // Scans the preferred entries and stops at the first whose
                                    // symbol part equals the display string; for the entry
                                    // "XYZ,26" the comma sits at index 3, so the symbol part is
                                    // "XYZ" and "26" is appended to the piped subscribe string.
                                    for( int i = 0; i < symbolCount; i++ ) {
                                        // symbol is in format XYZ,26  for symbol XYZ, exchange 26
                                        String symbolExchStr = settingsData.get("Symbol_" + i, "");
                                        int commaIndex = symbolExchStr.indexOf(',');
                                        String symbolStr = symbolExchStr.substring(0, commaIndex);

                                        if( securitySymbologyInfo.getDisplayString().equals(symbolStr) ) {
                                            defaultExchangeStr = symbolExchStr.substring(commaIndex + 1);

                                            subscribeString = SymbologyInfo.addExchangeToPipedSymbolString(subscribeString,
                                                    defaultExchangeStr);
                                            havePreferredExchange = true;
                                            break;
                                        }
                                    }
                                }


                                // Finds the nearest ToolBar ancestor, if any; some toolbar types
                                // switch off the exchange prompt below.
                                Container parent = getParent();
                                while( parent != null && !(parent instanceof ToolBar) ) {
                                    parent = parent.getParent();
                                }

                                // Finds an enclosing StockChangeTicket; entering a symbol inside
                                // one never prompts for an exchange.
                                Container changeTicket = getParent();
                                while( changeTicket != null && !(changeTicket instanceof StockChangeTicket) ) {
                                    changeTicket = changeTicket.getParent();
                                }

                                boolean symbologyInfoChanged = false;

                                // Compares with the previous text entered, not with the subscribed
                                // symbol, so entering the same text twice in a row never prompts
                                // twice.
                                if( !securitySymbologyInfo.equals(lastSymbologyInfo) ) {
                                    symbologyInfoChanged = true;
                                }

                                // Prompting needs the feature flag, this field's promptForExchange
                                // setting and the caller's lookup flag all true; the checks that
                                // follow can only turn it off.
                                boolean doPromptForExchanges = symbolConflictEnabledPref && promptForExchange
                                        && params.isLookupExhangeInfo();

                                // Boolean.getBoolean reads a JVM system property, so starting with
                                // -DdontCheckMultipleExchanges=true disables the prompt
                                // everywhere.
                                if( Boolean.getBoolean("dontCheckMultipleExchanges") ) {
                                    doPromptForExchanges = false;
                                }

                                // don't prompt for exchange if we already found a preferred exchange!
                                // don't prompt for exchange if we just called with the same symbol (not field)
                                if( havePreferredExchange || !symbologyInfoChanged || securitySymbologyInfo.isOption() ) {
                                    doPromptForExchanges = false;
                                }

                                // don't prompt for exchange if from TYPE symbol tool bar
                                if( parent instanceof SymbolTFToolBar || parent instanceof AllocationToolBar
                                    || parent instanceof OEExecutionTrackingToolBar ) {
                                    doPromptForExchanges = false;
                                }

                                if( changeTicket instanceof StockChangeTicket ) {
                                    doPromptForExchanges = false;
                                }

                                // While a request is pending, a new request is sent only for
                                // different text, and the new ExchangeListener replaces the old as
                                // active; the same text during a pending request does nothing and
                                // returns false.
                                if( doPromptForExchanges || isRequestingExchanges ) {
                                    if( symbologyInfoChanged || !isRequestingExchanges ) {
                                        // The enclosing frame becomes the dialog owner unless the
                                        // two-argument constructor supplied a parent container.
                                        Component parentComp = ViewUtil.getFrame(this);
                                        sendExchangeRequest(
                                                new ExchangeListener(parentComp, defaultExchange, securitySymbologyInfo, params, this),
                                                securitySymbologyInfo);
                                    }
                                } else {
                                    // No prompt wanted and nothing pending, so the symbol as
                                    // resolved so far, possibly with a preferred exchange
                                    // appended, is subscribed now.
                                    symbolChanged = updateItem(subscribeString, params);
                                }
                            } else {
                                symbolChanged = updateItem(subscribeString, params);
                            }
                        } else {
                            symbolChanged = updateItem(subscribeString, params);
                        }
                    }

                    // Recorded even while an exchange request is pending, so that re-entering the
                    // same text while waiting does not send another request.
                    lastSymbologyInfo = securitySymbologyInfo;
                } else {
                    // Kept before cleanup, which nulls symbolData, so the code can tell whether
                    // clearing actually removed a subscription.
                    SymbolData previousSymbolData = symbolData;
                    cleanup();
                    textField.setText(EMPTY_STRING);
                    // Clears the combo selection too, so the history list does not keep showing
                    // the previous pick.
                    comboBox.setSelectedIndex(-1);

                    // Listeners are told only when something was subscribed before;
                    // notifyNewSymbol then sends no cycle because symbolData is null and passes an
                    // empty string to listeners.
                    if( previousSymbolData != null ) {
                        notifyNewSymbol(params);
                        symbolChanged = true;
                        // White is mapped to the look-and-feel text background by the editor's
                        // setBackground override.
                        setSymbolBackgroundColor(Color.WHITE.getRGB());
                    }
                }
            } catch( Exception e ) {
                // Any exception during resolution is logged and swallowed, and the method returns
                // whatever symbolChanged held when it was thrown.
                StringOut.printException(e);
            } finally {
                // Released in finally so a failed call cannot leave every later setText ignored.
                inSetText.set(false);
            }

            return symbolChanged;
        }

        return true;
    }

    // parameters for work in this class
    public static class SetTextParams {
        /**
         * Parameters for resolving and displaying a symbol without broadcasting a cycle or asking
         * the server for exchanges.
         */
        public static SetTextParams getSetTextOnlyInstance() {
            SetTextParams params = new SetTextParams();
            params.setCycleSymbol(false);
            params.setLookupExhangeInfo(false);
            return params;
        }

        /**
         * Defaults: cycle on, not from focus loss, not user-initiated, exchange lookup on, no
         * forced exchange.
         */
        private boolean cycleSymbol = true;
        private boolean fromFocusLost = false;
        private boolean userInitiated = false;
        private boolean lookupExhangeInfo = true;
        private int exchange = -1;
        private boolean cycleExpiredFutures = false;

        public SetTextParams() {
        }

        /**
         * A null source leaves all defaults in place.
         */
        public SetTextParams(SetTextParams sourceParams) {
            if( sourceParams != null ) {
                setCycleSymbol(sourceParams.isCycleSymbol());
                setFromFocusLost(sourceParams.isFromFocusLost());
                setUserInitiated(sourceParams.isUserInitiated());
                setLookupExhangeInfo(sourceParams.isLookupExhangeInfo());
                setExchange(sourceParams.getExchange());
            }
        }

        public void setCycleSymbol(boolean cycleSymbol) {
            this.cycleSymbol = cycleSymbol;
        }

        public boolean isCycleSymbol() {
            return cycleSymbol;
        }

        public void setFromFocusLost(boolean fromFocusLost) {
            this.fromFocusLost = fromFocusLost;
        }

        public boolean isFromFocusLost() {
            return fromFocusLost;
        }

        public void setUserInitiated(boolean userInitiated) {
            this.userInitiated = userInitiated;
        }

        public boolean isUserInitiated() {
            return userInitiated;
        }

        public boolean isLookupExhangeInfo() {
            return lookupExhangeInfo;
        }

        public void setLookupExhangeInfo(boolean lookupExhangeInfo) {
            this.lookupExhangeInfo = lookupExhangeInfo;
        }

        public void setExchange(int exchange) {
            this.exchange = exchange;
        }

        public int getExchange() {
            return exchange;
        }

        /**
         * updateItem sets this when the newly subscribed symbol is an expired future and auto-roll
         * is on.
         */
        public void setCycleExpiredFutures(boolean cycleExpiredFutures) {
            this.cycleExpiredFutures = cycleExpiredFutures;
        }
    }


    /**
     * Called by ExchangeListener after the user picked an exchange in the conflict dialog; the
     * params are copied and fromFocusLost forced off so the focus-loss checks in updateItem cannot
     * discard that choice.
     */
    @Override
    public boolean updateItemFromConflict(String subscribeString, Object passThruParams) {
        SetTextParams params = new SetTextParams((SetTextParams) passThruParams);
        params.setFromFocusLost(false);
        // don't lookup exchanges, as they've been done and the SymbolTextField has been updated with the symbolWithExchange
        // from the resolve dialog
        return updateItem(subscribeString, params);
    }

    /**
     * Applies a resolved subscribe string: decides whether it differs from the current symbol and,
     * if so and allowed, swaps the subscription and notifies; otherwise it refreshes the display
     * and tells an enclosing OEView that nothing changed. Returns whether a change was detected.
     */
    @Override
    public boolean updateItem(String subscribeString, Object passThruParams) {
        SetTextParams params = (SetTextParams) passThruParams;
        // Clearing this here ends any pending exchange request, so a late reply to it fails the
        // active check in ExchangeListener.
        isRequestingExchanges = false;
        SymbologyInfo symbologyInfo = new SymbologyInfo(subscribeString);
        boolean symbolsDisplayTheSame = false;
        // The current display string comes from loaded data using the company id, or from the
        // current symbology when no data exist, and is compared case-insensitively.
        String currentDisplaySymbol = EMPTY_STRING;
        if( symbolData != null ) {
            currentDisplaySymbol = symbolData.getDisplaySymbolString(getCompanyId());
        } else if( getCurrentSymbologyInfo() != null ) {
            currentDisplaySymbol = getCurrentSymbologyInfo().getDisplayString();
        }

        symbolsDisplayTheSame = symbologyInfo.getDisplayString().equalsIgnoreCase(currentDisplaySymbol);

        // See if symbol is changing
        boolean symbolChanged = !symbologyInfo.equals(getCurrentSymbologyInfo());

        Boolean symbolTypesDiffer = null;

        // VERY SPECIFIC PATH CHECK TO PREVENT FORWARD FOCUS CALLING SET TEXT WITH A FRESH EXCHANGE.
        if( symbolChanged && symbolsDisplayTheSame &&
            symbologyInfo.getIdType().equals(getCurrentSymbologyInfo().getIdType())
            && symbolData != null && symbolData.isRequestComplete() ) {
            String proposedExchangeString = symbologyInfo.getExchangeCode();
            if( proposedExchangeString != null && proposedExchangeString.length() > 0 ) {
                try {
                    int proposedExchange = Integer.parseInt(proposedExchangeString);
                    int currentExchange = symbolData.getExchangeInt();
                    if( currentExchange == proposedExchange ) {
                        symbolChanged = false;
                    }
                } catch( Exception exc ) {
                } // do nothing
            } else {
                // With no exchange in the new string, a matching symbol type also counts as
                // unchanged; a mismatch is recorded so the focus-loss suppression below does not
                // apply.
                String proposedSymbolType = symbologyInfo.getSymbolType();
                if( proposedSymbolType != null && proposedSymbolType.length() > 0 ) {
                    int symbolType = symbolData.getTSymInfo().getType();
                    boolean sameSymbolTypes = symbologyInfo.symbolTypesMatch(symbolType);
                    if( sameSymbolTypes ) {  // for news symbols (string)
                        symbolChanged = false;
                    } else {
                        symbolTypesDiffer = true;
                    }
                }
            }
        }

        // Don't allow "symbol change" on focus lost and if it's the same symbol, but change the display
        if( symbolChanged && params.isFromFocusLost() && symbolTypesDiffer == null ) {
            if( getCurrentSymbologyInfo() != null && symbolsDisplayTheSame ) {
                symbolChanged = false;
            }

            // if there is a restricted symbol, try without the 'r' and see if it equals the currently selected symbol
            if( symbolChanged && lastSymbolRestriction && symbologyInfo.getDisplayString().length() > 1 && (symbologyInfo.getDisplayString().endsWith("r") || symbologyInfo.getDisplayString().endsWith("r".toUpperCase())) ) {
                String newSymbol = symbologyInfo.getSymbologySymbolString();
                newSymbol = newSymbol.substring(0, (newSymbol.length() - 1)); // strip off the 'R'
                if( newSymbol.equals(getCurrentSymbologyInfo().getSymbologySymbolString()) ) {
                    symbolChanged = false;
                }
            }
        }

        if( symbolChanged ) {
            // A rejected option leaves subscription and display untouched.
            if( canAcceptSymbol(symbologyInfo) ) {
                // The old portfolio listener is removed before the new one is added, so events for
                // the previous symbol stop reaching this field.
                cleanup();

                setCurrentSymbologyInfo(symbologyInfo);
                lastSymbologyInfo = symbologyInfo;

                // The portfolio returns the symbol's data, which may still be loading; the
                // listener's load event then fills in the display later.
                symbolData = UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symbologyInfo, symbolListener);

                // if the symbol is already loaded, didn't we just miss an update if we didn't update?
                if( symbolData != null && symbolData.isRequestComplete() ) {
                    historyManager.addItemToHistory(symbolData);
                    updateTextFieldDisplayText(symbolData);
                }

                // do this after symbol data is set!!!!
                if(symbolData != null && symbolData.isFuture() && symbolData.isExpired() && UserData.isAutoRollExpiredFutures()){
                    params.setCycleExpiredFutures(true);
                }
                notifyNewSymbol(params);

                // need to update so symbol size stays correct
                String sizeString = "WWWWW"; // so we can start bigger if showing a text ...
                if( symbolData != null ) {
                    sizeString = symbolData.getDisplaySymbolString(getCompanyId());
                }

                resizeCombo(sizeString);
            }
        } else {
            // No change: the display is refreshed to the loaded symbol's canonical text, and the
            // enclosing order entry view is told it may proceed.
            updateTextFieldDisplayText(symbolData);
            setOEViewChangeSymbolReady();
        }
        return symbolChanged;
    }

    /**
     * Walks up from this panel to the nearest OEView ancestor and, when one is found, tells it the
     * symbol change is finished without a new symbol.
     */
    private void setOEViewChangeSymbolReady() {
        // inform the OEView that symbol did in fact not change
        OEView oeView = null;
        for( Container comp = this; comp != null; comp = comp.getParent() ) {
            if( comp instanceof OEView ) {
                oeView = (OEView) comp;
                break;
            }
        }
        if( oeView != null ) {
            oeView.setChangeSymbolReady("symbol field determined symbol did not change");
        }
    }

    /**
     * Only complete data are shown. In issuer mode of the toggle button, attribute 1589 is shown
     * when it is a StringAD, otherwise the display symbol; only the normal mode also resizes the
     * combo.
     */
    private void updateTextFieldDisplayText(SymbolData symbolData) {
        if( symbolData != null && symbolData.isRequestComplete() ) {
            if( toggleButton != null && toggleButton.getButtonState() == ShelfButtonSymbolToggle.ButtonState.ISSUER ) {
                SymbolAttributeData sad = symbolData.getAttribute(1589);
                if( sad instanceof StringAD ) {
                    textField.setText(sad.getFormattedString());
                } else {
                    textField.setText(symbolData.getDisplaySymbolString(getCompanyId()));
                }
            } else {
                String display = symbolData.getDisplaySymbolString(getCompanyId());
                textField.setText(display);
                resizeCombo(display);
            }
        }
    }

    /**
     * Sizes the field for the text currently in the editor.
     */
    public void resizeCombo() {
        resizeCombo(getText());
    }

    /**
     * Computes and applies the preferred size. Without a column setting, the text plus a space is
     * measured; e.g. a measured width of 25 is raised to 40 and becomes a preferred width of 70,
     * while 200 is cut to 120 and becomes 150.
     */
    private void resizeCombo(String symbolDisplayString) {
        // Captured before revalidate, because the toolbar's overflow handling below can move focus
        // away from the editor.
        boolean hasFocus = hasFocus();

        Container parent = getParent();
        while( parent != null && !(parent instanceof ToolBar) ) {
            parent = parent.getParent();
        }

        if( symbolDisplayString == null ) {
            symbolDisplayString = EMPTY_STRING;
        }
        // Clearing the stored preferred size first makes getPreferredSize return the layout's own
        // size instead of the one set on the previous call.
        setPreferredSize(null); // don't let other settings mess with a simple search
        Dimension pref = getPreferredSize();
        Dimension textPref = textField.getPreferredSize();
        pref.height = textPref.height;

        int width = 0;

        // must be calc'd if columns not set by someone else
        if( columnsSet > 0 ) { // trust the columns setting to handle the size
            width = textPref.width;
        } else { // must figure out the size based on the current text
            FontMetrics metrics = textField.getFontMetrics(textField.getFont());
            width = metrics.stringWidth(symbolDisplayString + " "); // add space to make sure it's beyond the end
            // so we never have '...' on the end
            int columns = textField.getColumns();
            // With columns from the constructor, the width is raised to at least the editor's
            // preferred width and the width of that many 'm' characters plus a space.
            if( columns > 0 ) {
                String prototype = getPrototypeForColumns(columns);
                int prototypeWidth = metrics.stringWidth(prototype + " "); // add space to make sure it's beyond the end
                // so we never have '...' on the end
                if( width < textPref.width ) {
                    width = textPref.width;
                }
                if( width < prototypeWidth ) {
                    width = prototypeWidth;
                }
            }
        }

        // we have to set it ourselves because when auto-reduced by the layout manager, sometimes it insists
        // on hiding part of the label text
        if( width > widestAllowedWidth ) {
            width = widestAllowedWidth;
        } else if( width < defaultTextWidth ) {
            width = defaultTextWidth;
        }

        // ALWAYS add 30 pixels for the button width
        pref.width = width + 30;

        if( pref.height < minHeight ) {
            pref.height = minHeight;
        }

        setPreferredSize(pref);
        revalidate();
        // Inside a toolbar the overflow button is recomputed, and if the editor had focus it is
        // asked for focus again on a later event-queue turn.
        if( parent instanceof ToolBar ) {
            ((ToolBar) parent).adjustOverflowButton();

            // don't lose focus
            if( hasFocus ) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        textField.requestFocus();
                    }
                });
            }
        }
    }

    /**
     * Builds c copies of "m", e.g. 3 gives "mmm"; zero or a negative count gives an empty string.
     */
    private String getPrototypeForColumns(int c) {
        StringBuilder builder = new StringBuilder();

        for( int x = 0; x < c; x++ ) {
            builder.append("m");
        }
        return builder.toString();
    }

    /**
     * Decides whether to broadcast the new symbol and then always tells local listeners the
     * current subscribed string, or an empty string when nothing is current.
     */
    private void notifyNewSymbol(SetTextParams params) {
        if( symbolData != null ) {
            // The caller's cycle flag can only be narrowed here: cycling out off cancels it, and
            // user-edit-only mode cancels it for calls not marked user-initiated.
            boolean shouldCycle = params.isCycleSymbol();
            if( !isCycleOut() ) {
                shouldCycle = false;
            } else if( isCycleOutOnlyIfSourceOfUserEdit() ) {
                if( !params.isUserInitiated() ) {
                    shouldCycle = false;
                }
            }

            // Broadcasting needs a linked toolbar with a non-zero value or a linked link button;
            // shouldSymbolCycle repeats that test and adds the expired-futures rule.
            if( shouldCycle &&
                ((linkedToolBar != null && linkedToolBar.getLinked() != 0)
                 || (getLinkButton() != null && getLinkButton().isLinked())) ) {
                // check the cycle flag for expired futures cycling
                if( shouldCycle && shouldSymbolCycle() ) {
                    // The event carries this field as source, which its own CycleWindowListener
                    // uses to ignore it.
                    CycleEventManager.cycle(this, getCurrentSymbologyInfo().getSubscribedString());
                }
            }
        }

        String newString = EMPTY_STRING;
        if( getCurrentSymbologyInfo() != null ) {
            newString = getCurrentSymbologyInfo().getSubscribedString();
        }
        notifyListeners(newString);
    }

    /**
     * Only option symbologies can be rejected, and only when acceptOptions is false.
     */
    private boolean canAcceptSymbol(SymbologyInfo symbologyInfo) {
        boolean canAccept = true;

        if( symbologyInfo.isOption() ) {
            if( !acceptOptions ) {
                canAccept = false;
            }
        }
        return canAccept;
    }

    /**
     * The int is an RGB value, e.g. Color.WHITE.getRGB(), which the editor's setBackground maps to
     * the look-and-feel background.
     */
    private void setSymbolBackgroundColor(int color) {
        textField.setBackground(new Color(color));
    }

    /**
     * Focus is reported for the editor rather than the panel; a call made before the constructor
     * assigns textField reports false.
     */
    public boolean hasFocus() {
        boolean hasFocus = false;

        if( textField != null ) {
            hasFocus = textField.hasFocus();
        }

        return hasFocus;
    }

    //---------------------------------------------------------------------------------------------------------------
    // Overridden Methods
    //---------------------------------------------------------------------------------------------------------------

    public Dimension getPreferredSize() {
        return super.getPreferredSize();
    }

    public Dimension getMaximumSize() {
        return super.getMaximumSize();
    }

    public Dimension getMinimumSize() {
        return super.getMinimumSize();
    }

    public void setSize(Dimension dim) {
        super.setSize(dim);
    }

    public void setPreferredSize(Dimension dim) {
        super.setPreferredSize(dim);
    }

    public void setMinimumSize(Dimension dim) {
        super.setMinimumSize(dim);
    }

    public void setMaximumSize(Dimension dim) {
        super.setMaximumSize(dim);
    }

    /**
     * The combo is given the same name, "field.symbol" from the constructor unless changed later.
     */
    public void setName(String name) {
        super.setName(name);
        comboBox.setName(name);
    }

    public void setFireOnLostFocus(boolean fireOnLostFocus) {
        this.fireOnLostFocus = fireOnLostFocus;
    }

    /**
     * Consumed events are not passed on, and an exception from the superclass handling is printed
     * rather than propagated to the caller.
     */
    public void processKeyEvent(KeyEvent keyEvent) {
        if( !keyEvent.isConsumed() ) {
            try {
                super.processKeyEvent(keyEvent);
            } catch( Exception ex ) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Set by dispose; afterwards setText returns at once and focus loss no longer resolves text.
     */
    private boolean disposed = false;
    /**
     * Cached by getParentFrame on first use.
     */
    private ILFrame parentFrame;

    /**
     * Drops the subscription and unregisters from cycle events; setText returns without acting
     * afterwards.
     */
    public void dispose() {
        unsubscribeSymbol();

        EventRegistry.removeListener("CycleWindow", cycleWindowListener.getTarget());

        disposed = true;
    }

    private void cleanup() {
        unsubscribeSymbol();
    }

    /**
     * Removes the portfolio listener and clears symbolData and currentSymbologyInfo together; it
     * does nothing when no data are held.
     */
    protected void unsubscribeSymbol() {
        if( symbolData != null ) {
            UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symbolData, symbolListener);
            symbolData = null;
            setCurrentSymbologyInfo(null);
        }
    }

    /**
     * Every focus listener is added to both the panel and the editor, so callers see focus changes
     * of the editor, which is the component that actually holds focus.
     */
    public synchronized void addFocusListener(FocusListener focusListener) {
        super.addFocusListener(focusListener);
        textField.addFocusListener(focusListener);
    }


    //---------------------------------------------------------------------------------------------------------------
    // ProcessActionEvent Methods
    //---------------------------------------------------------------------------------------------------------------

    public void setSelectAllOnFocusGained(boolean selectAllOnFocusGained) {
        this.selectAllOnFocusGained = selectAllOnFocusGained;
    }

    /**
     * After this, resizeCombo trusts the editor's column width, so the "mmmmm" argument is not
     * measured on this path.
     */
    public void setColumns(int prefColumns) {
        columnsSet = prefColumns;
        textField.setColumns(prefColumns);
        resizeCombo("mmmmm");
    }

    // specially for QQ or other places where space is so tight - we must manage it ourselves
    public void setColumnsPlusComboPrototype(int prefColumns) {
        columnsSet = prefColumns;
        textField.setColumns(prefColumns);

        StringBuilder builder = new StringBuilder();
        for( int x = 0; x < prefColumns; x++ ) {
            builder.append("m");
        }
        comboBox.setPrototypeDisplayValue(builder.toString());
        resizeCombo("mmmmm");
    }

    /**
     * Lets another component push a typed key into the editor's doKeyEvent, which uses the event
     * source to decide whether to take it.
     */
    public void forwardKeyTyped(KeyEvent keyEvent) {
        if( textField != null ) {
            textField.keyTyped(keyEvent);
        }
    }

    //---------------------------------------------------------------------------------------------------------------
    // Symbol ComboBox Editor
    //---------------------------------------------------------------------------------------------------------------
    public class SymbolComboBoxEditor extends JTextField implements ComboBoxEditor, KeyListener, ActionListener {

        /**
         * Time of the last keystroke taken from another component; an event from the editor itself
         * within 30 of it is consumed in doKeyEvent.
         */
        private long lastExecutionTime = 0;
        /**
         * Read once per editor from a JVM system property; when true, the
         * select-all-on-mouse-release listener is not installed and its focus handling is skipped.
         */
        private boolean disableSelectAllOnMouseRelease = Boolean.getBoolean("disableSelectAllOnMouseRelease");

        /**
         * The editor listens to its own keys and Enter, installs the focus listener that drives
         * handleFocusGained and handleFocusLost, and selects all on a double click.
         */
        public SymbolComboBoxEditor(int numOfChars) {
            super(numOfChars);
            addKeyListener(this);
            MyFocusListener focusListener = new MyFocusListener(this);
            super.addFocusListener(focusListener);
            if( !disableSelectAllOnMouseRelease ) {
                addMouseListener(focusListener);
                addMouseMotionListener(focusListener);
            }
            addActionListener(this);
            addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent me) {
                    if( me.getClickCount() > 1 ) {
                        selectAll();
                    }
                }
            });

            // Accepts only string drops while enabled and editable; the text is applied on a later
            // event-queue turn with cycling on. A non-string or null value still completes the
            // drop, and any exception is logged.
            setDropTarget(new DropTarget() {
                public synchronized void drop(DropTargetDropEvent event) {
                    try {
                        if( event.isDataFlavorSupported(DataFlavor.stringFlavor) && isEnabled() && isEditable() ) {

                            event.acceptDrop(DnDConstants.ACTION_COPY);

                            Object data = event.getTransferable().getTransferData(DataFlavor.stringFlavor);
                            if( data instanceof String ) {
                                String symbol = (String) data;
                                StringOut.println("SymbolTextField drop symbol: " + symbol);
                                SwingUtilities.invokeLater(() -> SymbolTextField.this.setText(symbol, true));

                            } else if( data == null ) {
                                StringOut.println("SymbolTextField dropped value is null");
                            } else {
                                final String msg = "SymbolTextField dropped value is not a String - value class is "
                                                   + data.getClass().getSimpleName();
                                StringOut.println(msg);
                            }
                            event.dropComplete(true);
                        } else {
                            String msg =
                                    "SymbolTextField drop rejected: drop data must be a String or field is disabled or field is not editable";
                            StringOut.println(msg);
                            event.rejectDrop();
                        }
                    } catch( Exception ex ) {
                        StringOut.println("SymbolTextField drop exception");
                        StringOut.printException(ex);
                    }
                }
            });
        }

        /**
         * Plain white is replaced by the look-and-feel text background; ColorUIResource values
         * pass unchanged so the look and feel's own colours install as given.
         */
        @Override
        public void setBackground(Color color) {
            if( !(color instanceof ColorUIResource) ) {
                if( Color.WHITE.equals(color) ) {
                    color = LAFSettings.getTextBgColor();
                }
            }
            super.setBackground(color);
        }

        public Component getEditorComponent() {
            return this;
        }

        /**
         * Called by the combo when its selection changes; a null item clears the text, and the
         * whole text is selected afterwards.
         */
        public void setItem(Object anObject) {
            String text = anObject != null ? anObject.toString() : EMPTY_STRING;
            setText(text);
            selectAll();
        }

        public Object getItem() {
            return getText();
        }

        /**
         * Selects all only when select-on-focus is enabled and no typed key just asked to skip it;
         * the one-shot skip is then cleared.
         */
        public void handleFocusGained(FocusEvent focusEvent) {
            if( selectAllOnFocusGained && !ignoreSelectAllOnFocusGainedOnce ) {
                selectAll();
            }

            ignoreSelectAllOnFocusGainedOnce = false;
        }

        /**
         * Empty text on focus loss clears the symbol without cycling; any other text goes to the
         * combo's handleFocusEvent for resolution.
         */
        public void handleFocusLost(FocusEvent focusEvent) {
            String text = getText();

            if( text != null && text.length() == 0 ) {
                SymbolTextField.this.setText(text, false, true); // no cycle, from focus lost
            } else {
                comboBox.handleFocusEvent(focusEvent);
            }
        }

        //---------------------------------------------------------------------------------------------------------------
        // SymbolButtonField KeyListener Methods
        //---------------------------------------------------------------------------------------------------------------

        public void keyTyped(KeyEvent keyEvent) {
            doKeyEvent(keyEvent);
        }

        public void keyPressed(KeyEvent keyEvent) {
        }

        /**
         * With an auto-tab component, a digit keeps only the characters before the first digit,
         * e.g. "AB3" becomes "AB", and focus moves on with the keystroke. F8 to F11 append their
         * hot-key string, uppercased, unless the text already ends with it.
         */
        public void keyReleased(KeyEvent keyEvent) {
            // If we get a number and we have a field associated with this symbolfield,
            // send the current character to our associated field.
            if( autoTabOutComponent != null && Character.isDigit(keyEvent.getKeyChar()) ) {
                StringBuffer sbuf = new StringBuffer();
                for( int i = 0; i < getText().length() && !Character.isDigit(getText().charAt(i)); i++ ) {
                    sbuf.append(getText().charAt(i));
                }
                setText(sbuf.toString());
                // this gets hit when in Symbol field a number is entered which moves focus to the auto tab out component
                OEView.forwardFocusWithKeystroke(autoTabOutComponent, keyEvent);
            } else if( GlobalHotKeyManager.isF8_F11(keyEvent.getKeyCode()) ) {
                String hkval = GlobalHotKeyManager.getBloombergStringFromCode(keyEvent.getKeyCode());
                if( !Strings.isNullOrEmpty(hkval) ) {
                    String text = getText().trim();
                    if( !text.endsWith(hkval) ) {
                        text = text + " " + hkval;
                    }
                    setText(text.toUpperCase());
                    keyEvent.consume();
                }
            }
        }

        public void doKeyEvent(KeyEvent keyEvent) {
            // Reject keystrokes from QQ editing the Symbol field:
            // the symbol field no longer lives in the toolbar and so was not receiving
            // processKeyEvents when the cell editor was trying to move a letter in the
            // symbol field component via doKeyEvent - if there is a symbol field associated
            // with this control and that field is editing, stop propagating the keystroke.
            boolean isEventSourceFromQQView = false;
            // Walks the source component's ancestors to learn whether the keystroke comes from
            // inside a QQView.
            if( keyEvent.getSource() instanceof JComponent ) {
                Container parent = ((JComponent) keyEvent.getSource()).getParent();
                while( parent != null ) {
                    if( parent instanceof QQView ) {
                        isEventSourceFromQQView = true;
                        break;
                    }
                    parent = parent.getParent();
                }
            }

            /*
             * If the tool bar is set
             *  and it is in a view
             *   and that view is a QQContainer with the symbol field visible
             *     and you're editing the symbol in the grid
             *     then don't lose focus
             */
            boolean haveSymbolField = false;
            boolean isEditingSymbolField = false;
            // Only a QQView source inside a QQContainer toolbar view is checked for a symbol
            // column.
            if( toolBar != null && isEventSourceFromQQView ) {
                View view = toolBar.getParentView();
                if( view instanceof QQContainer ) {
                    QQContainer qqc = (QQContainer) view;
                    QQView qqView = qqc.getQqView();
                    if( qqView != null ) {
                        List<ILFieldID> fieldIDs = qqView.getFieldVector();
                        NGridTableComponent symbolComponent = null;
                        for( ILFieldID fid : fieldIDs ) {
                            if( !(fid instanceof FieldID) ) {
                                continue;
                            } // avoid static field id's
                            FieldID fieldID = (FieldID) fid;
                            // Only the field with ID 3841 is looked at, and the first one found
                            // ends the loop.
                            if( fieldID.getID() != 3841 ) {
                                continue;
                            }

                            haveSymbolField = true;
                            symbolComponent = qqc.getQqView().getGridTableBody().getComponent(OrderEntryStrings.SYMBOL_STRING);
                            if( symbolComponent != null && symbolComponent.isEditing() ) {
                                isEditingSymbolField = true;
                            }
                            break;
                        }
                        // With the toolbar hidden, a symbol column present but not editing, and no
                        // Alt key, the grid's symbol cell editor is opened and seeded with the
                        // typed character; the cast requires that editor to be an
                        // NGridTableStringCellEditor.
                        if( !toolBar.isVisible() && haveSymbolField && !isEditingSymbolField && symbolComponent != null
                            && !keyEvent.isAltDown() ) {
                            symbolComponent.showCellEditor();
                            NGridTableStringCellEditor cellEditor = (NGridTableStringCellEditor) symbolComponent
                                    .getCellEditor();
                            char c = keyEvent.getKeyChar();
                            cellEditor.setText(String.valueOf(c));
                            isEditingSymbolField = true;
                        }
                    }
                }
            }
            // Keystrokes from a QQView, or while the grid's symbol cell is editing, are left alone
            // by this field.
            if( isEventSourceFromQQView || (haveSymbolField && isEditingSymbolField)
                || (!isEventSourceFromQQView && !haveSymbolField && isEditingSymbolField) ) {
                // see the explanation above
            } else if( isEditableField(keyEvent.getSource()) && keyEvent.getSource() != this ) {
                return;
            } else if( ((keyEvent.getSource() == this) || keyEvent.isConsumed()) ) {
                if( (keyEvent.getWhen() - lastExecutionTime) < 30 ) {
                    keyEvent.consume();  // when doing the focuser by key stroke, we may get fireAction not in the
                    // same thread
                }
                return;
            } else {
                int modifiers = keyEvent.getModifiersEx();
                // if modifiers is nothing (late for a prior event?) or just SHIFT - proceed
                if( (modifiers == 0) || ((modifiers & KeyEvent.SHIFT_DOWN_MASK) != 0) ) {
                    char keyChar = keyEvent.getKeyChar();

                    // Letters, digits and the hot-key character start a new entry, unless the key
                    // came from the link button's option combo.
                    if( (Character.isLetterOrDigit(keyChar) || (keyChar == HOT_KEY_CHAR))
                        // If this is coming from the link button, don't allow it.
                        // Happens when hitting links with the keyboard.
                        && (linkButton == null || linkButton.getLinkOptionCB() != keyEvent.getSource()) ) {
                        // This replaces the editor text with the single typed character;
                        // resolution happens later on Enter or focus loss.
                        setText(String.valueOf(keyChar));

                        // A hidden toolbar is shown and marked as not wanted, so actionPerformed
                        // hides it again on Enter; focus is requested asynchronously through
                        // NSwingUtils.
                        if( toolBar != null && !toolBar.isVisible() ) {
                            toolBar.setVisible(true);
                            toolBar.setWantToolBarVisible(false); // remove when focus is lost
                            ignoreSelectAllOnFocusGainedOnce = true; // to override selectAll during focus gained, when
                            // we type keys
                            NSwingUtils.setFocusInvokeLater(SymbolTextField.this);  // asynchronous
                        } else {
                            ignoreSelectAllOnFocusGainedOnce = true; // to override selectAll during focus gained, when
                            // we type keys
                            requestFocus();
                        }

                        // Consumed so the originating component does not also process the
                        // character.
                        keyEvent.consume(); // this is needed because we are giving focus back to symbolField
                    }
                }

                // update last execution Time.
                lastExecutionTime = keyEvent.getWhen();
            }
        }

        /**
         * Text fields and combo boxes count as editable sources whose keystrokes are left to them.
         */
        private boolean isEditableField(Object source) {
            return (source instanceof JTextField || source instanceof JComboBox);
        }

        /**
         * Enter hides a toolbar that doKeyEvent showed only for typing, and lets the enclosing
         * frame choose the next focus owner.
         */
        public void actionPerformed(ActionEvent actionEvent) {
            // If we are in the mode where we started programmatically showing the toolbar,
            // then disappear it again as soon as the user hits the enter key.
            if( toolBar != null && toolBar.isVisible() && !toolBar.isWantToolBarVisible() ) {
                toolBar.setVisible(false);
                ILFrame parentFrame = View.getParentILFrame(toolBar);
                if( parentFrame != null ) {
                    parentFrame.setBestFocus();
                }
            }
        }

        public void setText(String text) {
            super.setText(text);
        }

        /**
         * Skips the request when the editor already owns focus and reports true in that case.
         */
        public boolean requestFocus(boolean temporary) {
            boolean likelyToSucceed = true;
            Component focusComponent = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
            if( focusComponent != this ) {
                likelyToSucceed = super.requestFocus(temporary);
            }
            return likelyToSucceed;
        }

        public void requestFocus() {
            // if the focus owner is already the symbol field, don't need it again
            Component focusComponent = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
            if( focusComponent != this ) {
                super.requestFocus();
            }
        }

        /**
         * Places the caret at the end and drags it back to 0, so the whole text is selected with
         * the caret at the start; an IllegalArgumentException from the caret calls is ignored.
         */
        public void selectAll() {
            try {
                Document doc = getDocument();
                if( doc != null ) {
                    setCaretPosition(doc.getLength());
                    moveCaretPosition(0);
                }
            } catch( IllegalArgumentException excp ) {
            }
        }

        /**
         * Decides at each focus gain whether the base select-all-on-release tracking runs for that
         * gain and the following loss, then always hands the event to the editor's own focus
         * handlers.
         */
        private class MyFocusListener extends SelectAllMouseReleasedFocusListener {
            boolean ignoreOnce = false;

            public MyFocusListener(JTextField textField) {
                super(textField);
            }

            public void focusGained(FocusEvent e) {
                if( !disableSelectAllOnMouseRelease ) {
                    // Tracking is skipped when select-on-focus is off or a typed key asked to skip
                    // it once.
                    ignoreOnce = !selectAllOnFocusGained || ignoreSelectAllOnFocusGainedOnce;
                    if( ignoreOnce ) {
                        super.resetEventSequenceTracking();
                    } else {
                        super.focusGained(e);
                    }
                }
                handleFocusGained(e);
            }

            public void focusLost(FocusEvent e) {
                if( !disableSelectAllOnMouseRelease ) {
                    // A skipped gain also skips the matching loss, and the flag is cleared for the
                    // next pair.
                    if( ignoreOnce ) {
                        ignoreOnce = false;
                        super.resetEventSequenceTracking();
                    } else {
                        super.focusLost(e);
                    }
                }
                handleFocusLost(e);
            }
        }
    }

    //---------------------------------------------------------------------------------------------------------------
    // ComboBoxEditor Supporting Methods
    //---------------------------------------------------------------------------------------------------------------

    public void setAutoTabOutComponent(Component autoTabOutComponent) {
        this.autoTabOutComponent = autoTabOutComponent;
    }

    public void setEditable(boolean editable) {
        textField.setEditable(editable);
    }

    //---------------------------------------------------------------------------------------------------------------
    // Listener
    //---------------------------------------------------------------------------------------------------------------
    public void addSymbolTextFieldChangedListener(SymbolTextFieldChangedListener listener) {
        // Listeners receive symbolChanged with subscribe strings or raw hot-key text, and
        // targetChanged with cycled targets.
        listeners.add(listener);
    }

    public void removeSymbolTextFieldChangedListener(SymbolTextFieldChangedListener listener) {
        listeners.remove(listener);
    }

    public void notifyListeners(String newSymbolString) {
        for( SymbolTextFieldChangedListener listener : listeners ) {
            listener.symbolChanged(newSymbolString);
        }
    }

    private void notifyListeners(NTarget newTarget) {
        for( SymbolTextFieldChangedListener listener : listeners ) {
            listener.targetChanged(newTarget);
        }
    }

    //---------------------------------------------------------------------------------------------------------------
    // ComboBox
    //---------------------------------------------------------------------------------------------------------------

    class SymbolTextFieldComboBox extends NJComboBox {

        /**
         * Commits the editor text as the combo's selected item.
         */
        public void stopEditing() {
            setSelectedItem(getEditor().getItem());
        }

        public void addActionListener(ActionListener actionListener) {
            super.addActionListener(actionListener);
        }

        /**
         * Reports the shared history size rather than the model size, after removing options when
         * CompanyBrand.isSAC() is true.
         */
        public int getItemCount() {
            return historyManager.getHistoryListSize();
        }

        /**
         * Before the history list is filled, recognises the editor text as the loaded symbol in
         * either its restricted or unrestricted form, records that symbol in history unless
         * CompanyBrand.isSAC() is true, refills the list, restores the display text and selects
         * it.
         */
        protected synchronized void prepareForShowing() {
            /* before populating, use what is in SymbolTextField and update it if the symbolData is set and has
             * the same name as what is currently in the symbol field
             */
            String currentText = textField.getText();
            boolean hasSymbolData = false;
            SymbolData sd = symbolData;
            if( sd != null && sd.isRequestComplete() ) {
                String strRestricted = sd.getDisplaySymbolString(getCompanyId());
                String strNormal = sd.getDisplaySymbolString(false);
                // Restricted means the company-specific display differs from the plain one, e.g.
                // "ABCr" against "ABC"; both comparisons ignore case.
                boolean isRestricted = !strNormal.equalsIgnoreCase(strRestricted);
                if( isRestricted && currentText.equalsIgnoreCase(strRestricted) ) {
                    hasSymbolData = true;
                    currentText = strNormal;
                } else if( !isRestricted && currentText.equalsIgnoreCase(strNormal) ) {
                    hasSymbolData = true;
                    currentText = strNormal;
                }
            }

            if( !CompanyBrand.isSAC() ) {
                if( hasSymbolData ) {
                    historyManager.addItemToHistory(sd);
                }
            }
            fillComboBoxWithHistory();

            if( hasSymbolData ) {
                updateTextFieldDisplayText(sd);
            }

            textField.selectAll();
        }

        /**
         * Replaces every combo item with the history copy, newest first.
         */
        private void fillComboBoxWithHistory() {
            removeAllItems();
            List<SymbologyInfo> history = historyManager.getHistoryListCopyForComboFill();
            for( int i = 0; i < history.size(); i++ ) {
                addItem(history.get(i));
            }
        }

        /**
         * Dispatches on the AWT event being handled: mouse releases apply the picked item later,
         * focus events go to handleFocusEvent, and keys never fire directly, Enter instead firing
         * after resolution on a later event-queue turn.
         */
        public void fireActionEvent() {
            AWTEvent currentEvent = EventQueue.getCurrentEvent();
            boolean shouldFireEvent = true;

            if( currentEvent instanceof MouseEvent ) {

                String selectedText = EMPTY_STRING;
                int exchange = -1;
                Object selectedItem = getSelectedItem();
                if( selectedItem instanceof SymbologyInfo ) {
                    // give full subscribed string ...
                    selectedText = ((SymbologyInfo) selectedItem).getSubscribedString();

                    // An unparseable exchange code leaves -1, so the item is applied without a
                    // forced exchange.
                    String exchangeIdStr = ((SymbologyInfo) selectedItem).getExchangeCode();
                    if( exchangeIdStr != null && exchangeIdStr.length() > 0 ) {
                        try {
                            exchange = Integer.parseInt(exchangeIdStr);
                        } catch( Exception ex ) {
                        }
                    }
                } else if( selectedItem != null ) {
                    selectedText = selectedItem.toString();
                }

                // Only a release with an item selected applies it; the action event is fired for
                // every mouse event either way.
                if( selectedItem != null && currentEvent.getID() == MouseEvent.MOUSE_RELEASED ) {
                    final int exchangeF = exchange;
                    final String selectedTextF = selectedText;

                    // Deferred to a later event-queue turn, so the combo finishes handling the
                    // current mouse event before setText runs.
                    SwingUtilities.invokeLater(() -> {
                        SetTextParams params = new SetTextParams();
                        params.setCycleSymbol(true);
                        params.setFromFocusLost(false);
                        params.setUserInitiated(true);
                        params.setLookupExhangeInfo(true);
                        params.setExchange(exchangeF);
                        setText(selectedTextF, params);
                    });
                    shouldFireEvent = true;
                }
            } else if( currentEvent instanceof FocusEvent ) {
                shouldFireEvent = false; // ALWAYS fire separately for a focus event
                handleFocusEvent((FocusEvent) currentEvent);
            } else if( currentEvent instanceof KeyEvent ) {
                KeyEvent keyEvent = (KeyEvent) currentEvent;
                // Consuming the key stops a second pass through here from handling the same Enter.
                if( keyEvent.getKeyCode() == KeyEvent.VK_ENTER && !keyEvent.isConsumed() ) {
                    keyEvent.consume();
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            boolean shouldFire = false;
                            String symbolString = textField.getText();
                            // Only search if it is not currently assigned.
                            if( symbolData != null && symbolData.getDisplaySymbolString(getCompanyId())
                                    .equalsIgnoreCase(symbolString) ) {
                                shouldFire = true;
                                textField.setText(symbolData.getDisplaySymbolString(getCompanyId()));
                                textField.selectAll();
                            } else {
                                SetTextParams params = new SetTextParams();
                                params.setCycleSymbol(true);
                                params.setFromFocusLost(false);
                                params.setUserInitiated(true);
                                params.setLookupExhangeInfo(true);
                                params.setExchange(-1);
                                shouldFire = setText(symbolString, params);
                                textField.selectAll();
                            }
                            if( shouldFire ) {
                                SymbolTextFieldComboBox.super.fireActionEvent();
                            }
                        }
                    });
                }
                // Up and down copy the display string of the newly selected history item into the
                // editor after the combo has moved its selection.
                if( keyEvent.getKeyCode() == KeyEvent.VK_DOWN ) {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            SymbologyInfo selectedSymInfo = (SymbologyInfo) getSelectedItem();
                            if( selectedSymInfo != null ) {
                                textField.setText(selectedSymInfo.getDisplayString());
                                textField.selectAll();
                            }
                        }
                    });
                } else if( keyEvent.getKeyCode() == KeyEvent.VK_UP ) {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            SymbologyInfo selectedSymInfo = (SymbologyInfo) getSelectedItem();
                            if( selectedSymInfo != null ) {
                                textField.setText(selectedSymInfo.getDisplayString());
                                textField.selectAll();
                            }
                        }
                    });
                }
                // no direct action for a key stroke; ENTER is handled in the invokeLater above
                shouldFireEvent = false;
            }

            if( shouldFireEvent ) {
                super.fireActionEvent();
            }
        }

        /**
         * Ignores focus moving to the combo itself. On focus loss with firing enabled, text
         * differing from the loaded symbol is resolved with cycling on and the focus-lost flag
         * set; resolution is skipped once disposed.
         */
        public void handleFocusEvent(FocusEvent event) {
            boolean shouldFireEvent = false;
            if( event.getOppositeComponent() != this ) {
                shouldFireEvent = (event.getID() == FocusEvent.FOCUS_LOST
                                   && SymbolTextField.this.fireOnLostFocus);
                if( shouldFireEvent && !disposed ) {
                    String symbolString = textField.getText();
                    // Only search if it is not currently assigned.
                    if( symbolData != null && symbolData.getDisplaySymbolString(getCompanyId())
                            .equalsIgnoreCase(symbolString) ) {
                        textField.setText(symbolData.getDisplaySymbolString(getCompanyId()));
                    } else {
                        SetTextParams params = new SetTextParams();
                        params.setCycleSymbol(true);
                        params.setFromFocusLost(true);
                        params.setUserInitiated(true);
                        params.setLookupExhangeInfo(true);
                        params.setExchange(-1);
                        setText(symbolString, params);
                    }
                }
            }

            if( shouldFireEvent ) {
                super.fireActionEvent();
            }
        }
    }

    //---------------------------------------------------------------------------------------------------------------
    // Cycling Support
    //---------------------------------------------------------------------------------------------------------------
    class CycleWindowListener extends EREventListener {
        /**
         * The target is the SymbolTextField, which dispose passes to EventRegistry when
         * unregistering.
         */
        public CycleWindowListener(Object target) {
            super(target);
        }

        /**
         * Moves handling onto the event thread through InvokeLater and casts the event to a
         * CycleWindowEvent there.
         */
        public void doEvent(EventObject event) {
            new InvokeLater(event) {
                public void run() {
                    EventObject event = (EventObject) getObject();
                    CycleWindowListener.this.doEvent((CycleEventManager.CycleWindowEvent) event);
                }
            }.invoke();
        }

        /**
         * Applies a cycle from another window when link settings match; the symbol is set without
         * cycling it again and without exchange lookup.
         */
        public void doEvent(CycleEventManager.CycleWindowEvent event) {
            // ignore cycle messages sent by this component
            if( event.getSource() == SymbolTextField.this ) return;

            // Only basic cycle events are handled; the expired-futures flag is recorded for those
            // before the link checks.
            if( !event.isBasicCycleType() ) return;

            setCycleExpiredFutures(event.cycleExpiredFutures());

            LinkButton linkButton = getLinkButton();

            ILFrame frame = View.getParentILFrame(SymbolTextField.this);
            ILFrame sourceFrame = View.getParentILFrame(event.getSource());

            // Cycles inside the same OCFrame are ignored.
            if( frame == sourceFrame && frame instanceof OCFrame ) {
                return;
            }

            boolean doSetText = false;
            // Nothing is applied unless the link button is linked and not internally disabled.
            if( linkButton != null && linkButton.isLinked() && !linkButton.isInternalDisabled() ) {
                int myLinkedValue = linkButton.getLinkedValue();
                int eventLinkedValue = event.windowNum();

                // A cycle from a combo frame carries that frame's linked value instead of the
                // window number.
                ComboFrame comboFrame = event.comboFrame();
                if( comboFrame != null ) {
                    eventLinkedValue = comboFrame.getLinked();
                }

                // Inside the same combo frame the raw window number is used, and a linked value of
                // 1 on this field accepts any number.
                if( frame instanceof ComboFrame ) {
                    if( comboFrame != null && comboFrame == frame ) { // we really are the same combo frame
                        eventLinkedValue = event.windowNum();

                        if( myLinkedValue == eventLinkedValue || myLinkedValue == 1 ) {
                            doSetText = true;
                        }

                    } else { // combo to outside a combo
                        // combo-field to outside-button
                        // [A,A]
                        // [A,B]
                        // [A,ALL]
                        // [ALL,*]
                        int comboLinkedValue = ((ComboFrame) frame).getLinked();
                        // From outside the combo both this field and the combo must accept the
                        // event value, where 1 accepts any; e.g. field 3, event 3, combo 1 is
                        // accepted, but field 3, event 3, combo 2 is not.
                        if( (myLinkedValue == eventLinkedValue && (comboLinkedValue == eventLinkedValue || comboLinkedValue == 1))
                            || (myLinkedValue == 1 && (comboLinkedValue == eventLinkedValue || comboLinkedValue == 1)) ) {
                            doSetText = true;
                        }
                    }
                } else if( eventLinkedValue != 0 ) { // outside-field to outside-button
                    if( myLinkedValue == eventLinkedValue || myLinkedValue == 1 ) {
                        doSetText = true;
                    }
                }

                if( doSetText ) {
                    // The target is stored before setText so listeners that react to the symbol
                    // change can read it, and they get targetChanged afterwards.
                    NTarget target = event.target();
                    if( target != null ) {
                        setCycledTargetPrivate(target);
                    }

                    // we are in cycle processing here, so don't cycle the symbol again
                    setText(event.symbol(), false, false, false);

                    if( target != null ) {
                        notifyListeners(target);
                    }
                }
            }
        }
    }

    /**
     * Looks the frame up once and caches it; a later move to another frame is not reflected.
     */
    private ILFrame getParentFrame() {
        if( parentFrame == null ) {
            parentFrame = View.getParentILFrame(this);
        }
        return parentFrame;
    }

    /**
     * Carries the symbology and the portfolio event together into an InvokeLater task.
     */
    class SymbologyInfoSymbolChangedEvent {
        protected final SymbologyInfo symbologyInfo;
        protected final NSymbolChangedEvent event;

        public SymbologyInfoSymbolChangedEvent(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
            this.symbologyInfo = symbologyInfo;
            this.event = event;
        }
    }

    //*************** SymbolTextFieldSymbolChangedListener.java ****************
    class SymbolTextFieldSymbolChangedListener implements NSymbolChangedListener {
        /**
         * Reacts to portfolio events for the subscribed symbol: event type 1 updates restriction,
         * history, colour, display, cycled target and swappable symbol; type 512 only restriction;
         * type 1024 re-subscribes the symbol.
         */
        public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
            // set the symbol display to the symbol typed as soon as it's loaded

            if( event.isEventType(1) ) {
                // Events for other symbols are ignored, except that a synthetic symbol also
                // matches when the symbologies differ only in id type.
                if( symbologyInfo.equals(getCurrentSymbologyInfo())
                    || (event.getSymbolData().isSyntheticSymbol()
                        && symbologyInfo.equalsIgnoreIdType(getCurrentSymbologyInfo())) ) {
                    CustomerFieldCompanyID companyId = getCompanyId();
                    // Restriction is recorded on the calling thread; the display work runs later
                    // on the event thread.
                    setLastSymbolRestriction(event.getSymbolData().isRestricted(null, companyId), companyId);

                    new InvokeLater(new SymbologyInfoSymbolChangedEvent(symbologyInfo, event)) {
                        public void run() {
                            SymbologyInfoSymbolChangedEvent symbologyInfoSymbolChangedEvent = (SymbologyInfoSymbolChangedEvent) getObject();
                            SymbolData sd = symbologyInfoSymbolChangedEvent.event.getSymbolData();

                            historyManager.addItemToHistory(sd);
                            setTextColor(sd);
                            if( sd != null && sd.isRequestComplete() ) {
                                updateTextFieldDisplayText(sd);
                                textField.selectAll();
                            }

                            // A target cycled in for a different symbol is dropped once the new
                            // symbol's data arrive.
                            clearCycledTargetIfDifferentSymbol(sd);
                            View view = View.getFirstParentView(textField);
                            MainFrame frame = (view != null) ? view.getMainFrame() : null;
                            // Inside a combo frame the view holds the swappable symbol; otherwise
                            // the main frame does.
                            if( frame instanceof ComboFrame ) {
                                view.setSwappableSymbol(event.getSymbolData());
                            } else if( frame != null ) {
                                view.getMainFrame().setSwappableSymbol(event.getSymbolData());
                            }
                        }
                    }.invoke();


                }
            } else if( event.isEventType(512) ) {
                CustomerFieldCompanyID companyId = getCompanyId();
                setLastSymbolRestriction(event.getSymbolData().isRestricted(null, companyId), companyId);
            } else if( event.isEventType(1024) ) {
                new InvokeLater(new SymbologyInfoSymbolChangedEvent(symbologyInfo, event)) {
                    public void run() {

                        setText(EMPTY_STRING, false, true);
                        setText(symbologyInfo.getSubscribedString(), false, true);

                    }
                }.invoke();
            }
        } // symbolChange method

        /**
         * The mask is returned unchanged; symbolChanged acts only on event types 1, 512 and 1024.
         */
        public int getChangeTypeMask() {
            return 1537;
        }
    }

    public boolean isAcceptOptions() {
        return acceptOptions;
    }

    public void setAcceptOptions(boolean acceptOptions) {
        this.acceptOptions = acceptOptions;
    }

    public LinkButton getLinkButton() {
        return linkButton;
    }

    public void setLinkButton(LinkButton linkButton) {
        // notifyNewSymbol, shouldSymbolCycle, getLinked and CycleWindowListener read this button's
        // linked state.
        this.linkButton = linkButton;
    }

    public ShelfButtonSymbolToggle getToggleButton() {
        return toggleButton;
    }

    public void setToggleButton(ShelfButtonSymbolToggle toggleButton) {
        this.toggleButton = toggleButton;
    }

    private SymbologyInfo getCurrentSymbologyInfo() {
        return currentSymbologyInfo;
    }

    private void setCurrentSymbologyInfo(SymbologyInfo currentSymbologyInfo) {
        this.currentSymbologyInfo = currentSymbologyInfo;
    }

    /**
     * When the restriction or company changed, recolours on the event thread and, for a
     * restriction change only, rewrites the display text; the new values are stored at once,
     * before that task runs.
     */
    private void setLastSymbolRestriction(boolean inLastSymbolRestriction, CustomerFieldCompanyID inLastCustomerFieldCompanyId) {
        final boolean restrictionChanged = (inLastSymbolRestriction != lastSymbolRestriction);
        boolean customerFieldCompanyChanged = !Util.equals(inLastCustomerFieldCompanyId, lastCustomerFieldCompanyId);
        if( customerFieldCompanyChanged || restrictionChanged ) {
            new InvokeLater() {
                public void run() {
                    if( symbolData != null ) {
                        setTextColor(symbolData);
                        if( restrictionChanged ) {
                            textField.setText(symbolData.getDisplaySymbolString(getCompanyId()));
                        }
                    }
                }
            }.invoke();
        }

        lastCustomerFieldCompanyId = inLastCustomerFieldCompanyId;
        lastSymbolRestriction = inLastSymbolRestriction;
    }

    /**
     * The background colour comes from FieldIDList for the given data and company; null data leave
     * it as it is.
     */
    private void setTextColor(SymbolData inSymbolData) {
        if( inSymbolData != null ) {
            setSymbolBackgroundColor(FieldIDList.findSymbolColor(inSymbolData, getCompanyId()));
        }
    }

    public String getDisplayString() {
        return textField.getText();
    }

    /**
     * Subscribed string of the current symbol, or an empty string when none is current.
     */
    public String getCurrentSubscribeString() {
        String currentSubscribeString = EMPTY_STRING;
        if( currentSymbologyInfo != null ) {
            currentSubscribeString = currentSymbologyInfo.getSubscribedString();
        }
        return currentSubscribeString;
    }

    /**
     * Goes through the combo's fireActionEvent, so the outcome depends on which AWT event is being
     * processed when this is called.
     */
    public void doSymbolAction() {
        comboBox.fireActionEvent();
    }

    /**
     * Adds the listener to the editor; earlier key listeners stay registered.
     */
    public void setKeyListener(KeyListener symbolKeyListener) {
        textField.addKeyListener(symbolKeyListener);
    }

    public String getText() {
        return textField.getText();
    }

    /**
     * Compares TSymInfo values when both symbols have them; otherwise falls back to comparing the
     * given data's symbology with the current one.
     */
    public boolean isThisTheCurrentSymbol(SymbolData inSymbolData) {
        // try to use TSymInfo - in some cases, the SymbolData.equals() is not getting a match
        boolean isCurrent = false;
        if( inSymbolData != null && symbolData != null && inSymbolData.getTSymInfo() != null && symbolData.getTSymInfo() != null ) {
            isCurrent = symbolData.getTSymInfo().equals(inSymbolData.getTSymInfo());
        } else if( inSymbolData != null ) {
            isCurrent = isThisTheCurrentSymbol(inSymbolData.getSymbologyInfo());
        }
        return isCurrent;
    }

    /**
     * False when either symbology is missing.
     */
    public boolean isThisTheCurrentSymbol(SymbologyInfo inSymbologyInfo) {
        boolean isCurrent = false;
        if( inSymbologyInfo != null && getCurrentSymbologyInfo() != null && getCurrentSymbologyInfo().equals(inSymbologyInfo) ) {
            isCurrent = true;
        }
        return isCurrent;
    }

    /**
     * Unlike getText, this is built from the loaded data, and is empty when nothing is subscribed.
     */
    public String getDisplaySymbolString() {
        String displayString = EMPTY_STRING;
        if( symbolData != null ) {
            displayString = symbolData.getDisplaySymbolString(getCompanyId());
        }
        return displayString;
    }

    public ToolBar getToolBar() {
        return toolBar;
    }

    public void setToolBar(ToolBar toolBar) {
        this.toolBar = toolBar;
    }

    public ToolBar getLinkedToolBar() {
        return linkedToolBar;
    }

    public void setLinkedToolBar(ToolBar linkedToolBar) {
        this.linkedToolBar = linkedToolBar;
    }

    public KeyListener getKeyListener() {
        return textField;
    }

    public JTextField getTextField() {
        return textField;
    }

    /**
     * Both fields can still be null if this runs from the superclass constructor, before the field
     * initialisers and constructor body have set them.
     */
    public void setFont(Font font) {
        if( textField != null ) {
            textField.setFont(font);
        }
        if( comboBox != null ) {
            comboBox.setFont(font);
        }
    }

    /**
     * These four methods are added so that if (symbolTextField.requestFocus()
     * in Row View it sets to its textField.
     */
    public boolean requestFocusInWindow() {
        return textField.requestFocusInWindow();
    }

    public boolean isFocusOwner() {
        return textField.isFocusOwner();
    }

    public boolean requestFocus(boolean temporary) {
        return textField.requestFocus(temporary);
    }

    public void requestFocus() {
        textField.requestFocus();
    }

    /**
     * As a SymbolTextFieldChangedListener this field shows the new symbol without cycling it or
     * looking up exchanges.
     */
    public void symbolChanged(String newSubscribeSymbol) {
        setText(newSubscribeSymbol, false, false, false);
    }

    public void setLinked(int linked) {
        // not implemented for this class.
    }

    /**
     * A linked toolbar's value wins over the link button's; 0 when neither is set.
     */
    public int getLinked() {
        int linkedValue = 0;
        if( getLinkedToolBar() != null ) {
            linkedValue = getLinkedToolBar().getLinked();
        } else if( getLinkButton() != null ) {
            linkedValue = getLinkButton().getLinkedValue();
        }
        return linkedValue;
    }

    public void changeSymbol(String inSymbol, CycleEventManager.CycleWindowEvent event) {
    }

    /**
     * Focus on the panel is passed to the editor, which is where typing happens.
     */
    public void focusGained(FocusEvent event) {
        // Have to use a text field and not the overall field since our requestFocus for this object may be delayed
        // during a symbol change
        textField.getEditorComponent().requestFocus();
    }

    public void focusLost(FocusEvent event) {
    }

    /**
     * The combo is enabled or disabled with the panel, which also governs drops into the editor.
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        comboBox.setEnabled(enabled);
    }

    public NTarget getCycledTarget() {
        return cycledTarget;
    }

    /**
     * Clears the cycled target when its symbol differs from the newly loaded one, ignoring
     * centres; a target with no symbol data, or suppression, keeps it.
     */
    private void clearCycledTargetIfDifferentSymbol(SymbolData newTextFieldSymbolData) {
        if( cycledTarget != null && !suppressAutoClearTarget ) {
            // If the symbol has changed, the target must be cleared.
            // The underlying symbol may change (i.e. 5:1 split) while the same symbol name is used,
            // so the centers are ignored when comparing
            SymbolData targetSymbolData = cycledTarget.getSymbolData();
            if( targetSymbolData != null && !targetSymbolData.equalsIgnoreCenter(newTextFieldSymbolData) ) {
                clearCycledTarget();
            }
        }
    }

    private void setCycledTargetPrivate(NTarget target) {
        cycledTarget = target;
    }

    public void clearCycledTarget() {
        setCycledTargetPrivate(null);
    }

    /**
     * When true, newly loaded symbols never clear the cycled target.
     */
    public void setSuppressAutoClearTarget(boolean suppress) {
        suppressAutoClearTarget = suppress;
    }

    public void targetChanged(NTarget newTarget) {
    }

    private boolean isCycleOut() {
        return cycleOut;
    }

    public void setCycleOut(boolean cycleOut) {
        this.cycleOut = cycleOut;
    }

    private boolean isCycleOutOnlyIfSourceOfUserEdit() {
        return cycleOutOnlyIfSourceOfUserEdit;
    }

    /**
     * One-way switch; nothing here turns this mode off again.
     */
    public void setCycleOutOnlyIfSourceOfUserEdit() {
        this.cycleOutOnlyIfSourceOfUserEdit = true;
    }

    public void enablePromptForExchange(boolean promptForExchange) {
        this.promptForExchange = promptForExchange;
    }

    /**
     * The listener is made active and the flag set before the timer and the send, so even an
     * immediate reply finds itself active; any earlier listener stops being active.
     */
    public void sendExchangeRequest(ExchangeListener exchangeListener, SymbologyInfo securitySymbologyInfo) {
        activeExchangeListener = exchangeListener;
        isRequestingExchanges = true;
        exchangeListener.startTimeOutTimer();

        UserData.getMasterUser().getCurrentServerConnection().sendSymbolExchangeListRequest(
                securitySymbologyInfo.getSubscribedString(), exchangeListener);
    }

    //*************** ExchangeListener.java ****************
    private final class ExchangeListener implements FuturesExchangeRequestListener {
        private final Component parentComp;
        private final int defaultExchange;
        private final SymbologyInfo symbologyInfo;
        /**
         * Passed on to updateItem when the request completes; the forced exchange and lookup flag
         * are changed on it when an exchange is chosen.
         */
        private final SetTextParams passThruParams;
        private final SymbolTextFieldExchangeReplyListener listener;
        /**
         * Created on the first start; a restart reuses it.
         */
        private Timer exchangeRequestTimedOutTimer = null;

        private ExchangeListener(Component parentComp, int defaultExchange, SymbologyInfo symbologyInfo,
                                 SetTextParams passThruParams, SymbolTextFieldExchangeReplyListener listener) {
            this.parentComp = parentComp;
            this.defaultExchange = defaultExchange;
            this.symbologyInfo = symbologyInfo;
            this.passThruParams = passThruParams;
            this.listener = listener;
        }

        /**
         * True only for the latest request while it is still pending.
         */
        private boolean isActiveExchangeListener() {
            if( activeExchangeListener == this && isRequestingExchanges ) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Checks and ends the pending request in one step, so only one of reply, error, timeout or
         * dialog outcome goes on to apply the symbol.
         */
        private boolean isActiveExchangeListenerReset() {
            if( activeExchangeListener == this && isRequestingExchanges ) {
                isRequestingExchanges = false;
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void exchangesReceived(final List<ExchangeCode> exchanges) {
            stopTimeOutTimer();
            if( isActiveExchangeListener() ) {

                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        if( isActiveExchangeListener() ) {
                            // More than one exchange opens the conflict dialog, exactly one is
                            // applied directly, and none falls back to the default exchange
                            // number.
                            if( exchanges.size() > 1 ) {
                                Container container = SymbolTextField.this.parent != null ? SymbolTextField.this.parent
                                        : (Container) parentComp;
                                SymbolConflictResolutionDialog symbolConflictDialog = new SymbolConflictResolutionDialog(
                                        container, symbologyInfo, exchanges);

                                ExchangeCode code = symbolConflictDialog.getSelectedExchange();
                                // A null choice means the user cancelled: the request ends without
                                // a symbol and focus goes back to the owner.
                                if( code == null ) {
                                    // user canceled symbol, reset active now!
                                    isActiveExchangeListenerReset();
                                    if( parentComp != null ) {
                                        parentComp.requestFocus();
                                    }
                                } else {
                                    addSymbolFromConflict(symbologyInfo, code);
                                }
                            } else if( exchanges.size() == 1 ) {
                                addSymbolAndExit(symbologyInfo, exchanges.get(0));
                            } else {
                                addSymbolAndExit(symbologyInfo, ExchangeCode.getExchangeCode(defaultExchange));
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void errorReceived(int errorCode) {
            stopTimeOutTimer();
            if( isActiveExchangeListener() ) {

                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        if( errorCode == 261 || errorCode == 4352 || errorCode == 8204 ) {
                            addSymbolAndExit(symbologyInfo, null);
                        } else {
                            isActiveExchangeListenerReset();
                        }
                    }
                });
            }
        }

        /**
         * When this request is still the active one, applies the exchange to both the symbology
         * and the parameters, turns lookup off on the parameters, and hands the subscribed string
         * to updateItem.
         */
        private void addSymbolAndExit(SymbologyInfo symbologyInfo, ExchangeCode exchange) {
            if( isActiveExchangeListenerReset() ) {
                if( symbologyInfo == null || symbologyInfo.getSubscribedString() == null ) {
                    return;
                } else {
                    if( exchange != null ) {
                        symbologyInfo.setExchangeCode(exchange.getExchangeCodeInt());
                        passThruParams.setExchange(exchange.getExchangeCodeInt());
                        passThruParams.setLookupExhangeInfo(false);
                    }

                    listener.updateItem(symbologyInfo.getSubscribedString(), passThruParams);
                }
            }
        }

        /**
         * Same as addSymbolAndExit but goes through updateItemFromConflict, so the user's choice
         * is not dropped by the focus-loss rules.
         */
        private void addSymbolFromConflict(SymbologyInfo symbologyInfo, ExchangeCode exchange) {
            if( isActiveExchangeListenerReset() ) {
                if( symbologyInfo == null || symbologyInfo.getSubscribedString() == null ) {
                    return;
                } else {
                    if( exchange != null ) {
                        symbologyInfo.setExchangeCode(exchange.getExchangeCodeInt());
                        passThruParams.setExchange(exchange.getExchangeCodeInt());
                        passThruParams.setLookupExhangeInfo(false); // from conflict dialog, don't show again!
                    }

                    listener.updateItemFromConflict(symbologyInfo.getSubscribedString(), passThruParams);
                }
            }
        }

        private void stopTimeOutTimer() {
            if( exchangeRequestTimedOutTimer != null && exchangeRequestTimedOutTimer.isRunning() ) {
                exchangeRequestTimedOutTimer.stop();
            }
        }

        /**
         * Single-shot 10 * 1000 ms timer that reports error 8204 if no reply stops it first;
         * restarting cancels the previous countdown.
         */
        public void startTimeOutTimer() {
            if( exchangeRequestTimedOutTimer == null ) {
                exchangeRequestTimedOutTimer = new Timer(10 * 1000, new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        errorReceived(8204);
                    }
                });
                exchangeRequestTimedOutTimer.setRepeats(false);
            } else if( exchangeRequestTimedOutTimer.isRunning() ) {
                exchangeRequestTimedOutTimer.stop();
            }
            exchangeRequestTimedOutTimer.start();
        }
    } // ExchangeListener

    //*************** SymbologyInfoItem.java ****************
    private static class SymbologyInfoItem extends SymbologyInfo {
        /**
         * Non-null after construction; the constructor reads its subscribed string and so requires
         * non-null data.
         */
        private SymbolData symbolData = null;

        public SymbologyInfoItem(SymbolData symbolData) {
            super(symbolData.getSubscribedSymbolString());
            this.symbolData = symbolData;
        }

        public void setSymbolData(SymbolData symbolData) {
            this.symbolData = symbolData;
            super.setSymbologyString(symbolData.getSubscribedSymbolString());
        }

        public SymbolData getSymbolData() {
            return symbolData;
        }

        /**
         * Loaded data decide option status where present, so the history filter sees options
         * however their string is written.
         */
        public boolean isOption() {
            if( symbolData != null ) {
                return symbolData.isAnyOption();
            } else {
                return super.isOption();
            }
        }

        /**
         * The unrestricted display string, which the combo shows and stripAllAlternateIDs compares
         * against.
         */
        public String toString() {
            if( symbolData != null ) {
                return symbolData.getDisplaySymbolString(false);
            }
            return EMPTY_STRING;
        }
    } // SymbologyInfoItem

    //*************** HistoryManager.java ****************
    private static class HistoryManager {
        /**
         * Largest number of items kept; addItemToHistory trims the oldest beyond it.
         */
        private final int HISTORY_MAX_SIZE = 25;
        private final ArrayList<SymbologyInfoItem> history = new ArrayList<SymbologyInfoItem>(HISTORY_MAX_SIZE);
        /**
         * Guards the list, which is shared by every SymbolTextField through the static
         * historyManager.
         */
        private final Object historyLock = new Object();

        /**
         * Adds a loaded symbol with an exchange above 0 at the front of a copy, removes older
         * entries matching its alternate IDs, trims to 25 and swaps the copy in; e.g. 25 items
         * plus one new gives 26, and the last is dropped.
         */
        public void addItemToHistory(SymbolData symbolData) {
            // prevent adding to history if it's invalid
            boolean valid = (symbolData != null && symbolData.isRequestComplete() && symbolData.getExchangeInt() > 0);

            if( !valid ) return;

            // Options are never recorded when CompanyBrand.isSAC() is true.
            if( CompanyBrand.isSAC() && symbolData.isAnyOption() ) {
                return; // SAC policy do not show
            }

            List<SymbologyInfoItem> copyList = getHistoryListCopyPrivate();
            stripAllAlternateIDs(symbolData, copyList);

            SymbologyInfoItem item = new SymbologyInfoItem(symbolData);
            copyList.add(0, item);

            while( copyList.size() > HISTORY_MAX_SIZE ) {
                copyList.remove(copyList.size() - 1);
            }

            setHistoryListPrivate(copyList);
        }

        /**
         * Removes history entries equal, ignoring case, to any non-empty alternate ID of the
         * symbol and, for an option, to its own symbol string; iterating backwards keeps removals
         * from skipping entries.
         */
        private static void stripAllAlternateIDs(SymbolData sd, List<SymbologyInfoItem> list) {
            if( sd == null || list == null || list.size() == 0 ) {
                return; // nothing to do
            }

            String thisSymbol;

            if( sd.isAnyOption() ) {
                // Strip out the option symbol itself as well
                String sdStr = sd.getRentazoSymbol();
                for( int x = list.size() - 1; x >= 0; x-- ) {
                    final SymbologyInfoItem thisInfo = list.get(x);
                    thisSymbol = thisInfo.toString();
                    if( sdStr != null && sdStr.equalsIgnoreCase(thisSymbol) ) {
                        list.remove(x);
                    }
                }
            }

            // STRIP OUT ENTRIES MATCHING ANY ALTERNATE ID OF THE SYMBOL
            for( int x = list.size() - 1; x >= 0; x-- ) {
                final SymbologyInfoItem thisInfo = list.get(x);
                thisSymbol = thisInfo.toString();
                for( String symbology : SymbologyInfo.ALL_SYMBOLOGIES ) {
                    final String altSymbol = sd.getAlternateID(symbology);
                    if( altSymbol != null && altSymbol.length() > 0 && altSymbol.equalsIgnoreCase(thisSymbol) ) {
                        list.remove(x);
                        break;
                    }
                }
            }
        }

        /**
         * Removes options first when CompanyBrand.isSAC() is true, so the count matches what the
         * combo will show.
         */
        public int getHistoryListSize() {
            int size = 0;
            synchronized( historyLock ) {
                stripOptionsFromHistoryIfSAC();
                size = history.size();
            }
            return size;
        }

        /**
         * Returns a copy, so filling the combo does not hold the lock or see later changes.
         */
        public List<SymbologyInfo> getHistoryListCopyForComboFill() {
            ArrayList<SymbologyInfo> list = new ArrayList<SymbologyInfo>();
            synchronized( historyLock ) {
                stripOptionsFromHistoryIfSAC();
                list.addAll(history);
            }
            return list;
        }

        private List<SymbologyInfoItem> getHistoryListCopyPrivate() {
            ArrayList<SymbologyInfoItem> list = new ArrayList<SymbologyInfoItem>();
            synchronized( historyLock ) {
                list.addAll(history);
            }
            return list;
        }

        /**
         * Replaces the shared list's contents under the lock; null is ignored.
         */
        private void setHistoryListPrivate(List<SymbologyInfoItem> list) {
            if( list != null ) {
                synchronized( historyLock ) {
                    history.clear();
                    history.addAll(list);
                }
            }
        }

        /**
         * Walks backwards so removing an entry does not skip the next one.
         */
        private void stripOptionsFromHistoryIfSAC() {
            if( CompanyBrand.isSAC() ) {
                synchronized( historyLock ) {
                    for( int x = history.size() - 1; x >= 0; x-- ) {
                        final SymbologyInfoItem info = history.get(x);
                        if( info.isOption() ) {
                            history.remove(x);
                        }
                    }
                }
            }
        }
    } // HistoryManager

    /**
     * Falls back to the master user's home company whenever no company has been set.
     */
    public CustomerFieldCompanyID getCompanyId() {
        CustomerFieldCompanyID returnCompanyId = this.companyId;
        if( returnCompanyId == null ) {
            returnCompanyId = UserData.getMasterUser().getHomeCompany();
        }
        return returnCompanyId;
    }

    /**
     * Null restores the home-company fallback; with a subscribed symbol, restriction is recomputed
     * for the resulting company so colour and display can follow.
     */
    public void setCompanyId(CustomerFieldCompanyID companyId) {
        this.companyId = companyId;
        if( symbolData != null ) {
            companyId = getCompanyId();
            setLastSymbolRestriction(symbolData.isRestricted(null, companyId), companyId);
        }
    }

    /**
     * True when the field is linked and the symbol may be cycled. With auto-roll on, it first
     * waits for incomplete data, with a limit of 2000, and refuses expired futures; it reads
     * symbolData and so requires it to be non-null.
     */
    private boolean shouldSymbolCycle(){
        boolean doCycle = true;
        if(UserData.isAutoRollExpiredFutures()) {
            if (!symbolData.isRequestComplete()) {
                AutoRollExpiredFuturesUtil.waitForSymbolToComplete(symbolData, 2000);
            }

            if (symbolData.isFuture() && symbolData.isExpired()) {
                // expired futures are not cycled when auto roll is on
                doCycle = false;
            }
        }

        if(((linkedToolBar != null && linkedToolBar.getLinked() != 0)
             || (getLinkButton() != null && getLinkButton().isLinked())) && doCycle ){
            return true;
        }

        return false;
    }

    /**
     * Reports the expired-futures flag of the last basic cycle event received.
     */
    public boolean allowCycleExpiredFutures() {
        return cycleExpiredFutures;
    }

    public void setCycleExpiredFutures(boolean cycleExpiredFutures) {
        this.cycleExpiredFutures = cycleExpiredFutures;
    }
}
