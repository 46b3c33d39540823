package com.rentazo.fa.view.oe.futures;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.RESTExampleImportTemplate;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.action.defaultactions.orderchangeticket.OEActionUtil;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.oe.CreateTargetTicket;
import com.rentazo.fa.view.oe.OEMMParentFrame;
import com.rentazo.fa.view.oe.OEParentFrame;
import com.rentazo.fa.view.oe.OEToolBar;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.OrderTypeComboBox;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorListener;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketLayoutField;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.OEUtil;
import com.rentazo.util.Util;
import java.awt.Font;
import java.awt.Toolkit;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FuturesTicket extends OEView implements
        OrderEntryConstants,
        SymbolTextFieldChangedListener,
        OKButtonNotifier,
        HasExampleImportTemplate,
        QuantityCalculatorListener,
        RESTExampleImportTemplate {

    private static final Logger futuresLog = LoggerFactory.getLogger(FuturesTicket.class);

    /**
     * Read once at construction, so a change to the market data setting does not affect an open
     * ticket.
     */
    protected final boolean noMarketData = UserData.getMasterUser().isMarketDataDisabled();
    /**
     * Dropdown for available order types
     */
    protected final OrderTypeComboBox orderTypeCombo = new OrderTypeComboBox(this);
    /**
     * Input field for order size
     */
    protected final SpinnerSkin.StyledSizeSpinner sizeField = SpinnerSkin.createStyledSizeSpinner(SpinnerSkin.Style.NORMAL, 6);
    /**
     * Input field for the limit price
     */
    protected final SpinnerSkin.StyledPriceSpinner limitPriceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 7, false, true);
    protected final SpinnerSkin.StyledPriceSpinner buyLimitPriceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 7, false, true);
    protected final SpinnerSkin.StyledPriceSpinner sellLimitPriceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 7, false, true);
    /**
     * Input field for the display size
     */
    protected final SpinnerSkin.StyledINCASpinner displaySizeField = SpinnerSkin.createStyledINCASpinner(SpinnerSkin.Style.NORMAL, 6);
    /**
     * Input field for the stop price
     */
    protected final SpinnerSkin.StyledPriceSpinner stopPriceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 7, false, true);
    /**
     * Size and force size inputs
     */
    protected final SizeLeavesComp sizeLeavesFields = new SizeLeavesComp();
    /**
     * Buttons that indicate Last, Bid, Ask and Mid prices
     */
    private final PriceButton lastPriceButton = new PriceButton(" ", true);
    private final PriceButton bidPriceButton = new PriceButton(" ", true);
    private final PriceButton askPriceButton = new PriceButton(" ", true);
    private final PriceButton midPriceButton = new PriceButton(" ", true);
    /**
     * Radio buttons that let the user select buy or sell
     */
    protected final JRadioButton buyRadio = new JRadioButton(BUY_STRING, true);
    protected final JRadioButton sellRadio = new JRadioButton(SELL_STRING);
    protected final NColoredButton buySellButton = new NColoredButton(BUY_STRING.toUpperCase()) {
        @Override
        public void setFont(Font font) {
            // Each call scales the font passed in, so a 12pt font becomes 18pt bold. Passing
            // getFont() back in would scale the already enlarged font again.
            float newSize = (float) (font.getSize() * 1.5);
            Font newFont = font.deriveFont(font.getStyle() | Font.BOLD, newSize);
            super.setFont(newFont);
        }
    };
    // Target stuff
    private final CreateTargetTicket createTargetField = new CreateTargetTicket(this);
    protected JPanel ticketButtonBar = null;
    private final JPanel mainStylePanel = new JPanel();
    protected ViewStyle viewStyle = DEFAULT_FUTURES_VIEW_STYLE;
    private OECustomTicket customTicket = null;

    /**
     * Returns NaN when market data is disabled, or when loading at close is turned off and the
     * market is not open or the symbol data is null. An explicit limit-field side takes precedence
     * over the selected trade type.
     */
    private double getDefaultPrice(Optional<TradeType> limitFieldSide) {
        double price = Double.NaN;
        SymbolData sd = getOrderSymbolData();
        boolean doLoadPrice = getDefaults().getBooleanProperty(null, "oe.view.load.price.market.close", true);
        if (!noMarketData && (doLoadPrice || (sd != null && sd.isMarketOpen()))) {
            if (getDefaults().containsKey(null, "use.global.default_prices")) {
                boolean useGlobalDefaults = getDefaults().getBooleanProperty(null, "use.global.default_prices", false);
                TradeType side = limitFieldSide.isPresent() ? limitFieldSide.get() : getSelectedTradeTypeForPriceDefaults();
                String priceDefaultKey = getPriceDefaultsKey(side);
                String sidePriceDefault = useGlobalDefaults ? OEUtil.getGlobalOrderTicketPriceDefaults().get(priceDefaultKey) : getDefaults().getProperty(null, priceDefaultKey);
                // An empty side-specific default falls back to the price-link button, as it does
                // when the global-defaults key is absent.
                if (!Util.isEmpty(sidePriceDefault)) {
                    price = OEActionUtil.getPriceFromOffsetString(sidePriceDefault, sd);
                    // A side default that parses to NaN yields 0, so this branch never returns
                    // NaN.
                    if (Double.isNaN(price)) {
                        price = 0;
                    }
                } else {
                    price = getLegacyDefaultPrice();
                }
            } else {
                price = getLegacyDefaultPrice();
            }
        }
        return price;
    }

    /**
     * @return the price of the button chosen by the price link preference, falling back to the last price
     */
    private double getLegacyDefaultPrice() {
        double price;
        String linkPrice = getDefaults().getProperty(null, "oe.key.priceLink");
        if (linkPrice.equals("mid")) {
            price = midPriceButton.getPrice();
        } else if (linkPrice.equals("bid")) {
            price = bidPriceButton.getPrice();
        } else if (linkPrice.equals("ask")) {
            price = askPriceButton.getPrice();
        } else {
            price = lastPriceButton.getPrice();
        }
        // A linked price of 0, for example an empty bid, falls back to the last price. Any
        // unrecognised link value already uses last.
        if (price == 0) {
            price = lastPriceButton.getPrice();
        }
        return price;
    }

    /**
     * @return text of the price button chosen by the price link preference, "0" when blank
     */
    private String getLegacyDefaultPriceString() {
        String priceString;
        String linkPrice = getDefaults().getProperty(null, "oe.key.priceLink");
        if (linkPrice.equals("mid")) {
            priceString = midPriceButton.getText();
        } else if (linkPrice.equals("bid")) {
            priceString = bidPriceButton.getText();
        } else if (linkPrice.equals("ask")) {
            priceString = askPriceButton.getText();
        } else {
            priceString = lastPriceButton.getText();
        }
        if (priceString != null && priceString.trim().isEmpty()) {
            priceString = "0";
        }
        return priceString;
    }

    private void updateSizeDefaults(OrderEntryDefaults defaults) {
        futuresLog.debug("");
        // In a custom layout that focuses size before symbol, the default size is not applied,
        // which leaves a size entered before the symbol untouched.
        if (viewStyle == ViewStyle.CUSTOM && customTicket != null) {
            if (isLayoutFieldUsed("field.symbol")) {
                if (customTicket.isFieldAFocusBeforeFieldB("field.size", "field.symbol")
                        || customTicket.isFieldAFocusBeforeFieldB("field.size.bigButton", "field.symbol")) {
                    return; // size field comes before the symbol field in focus order
                }
            }
        }
        // No default size is applied while a click-trading symbol cycle is in progress.
        if (!clickTradingSymbolCycled) {
            int defaultSize = CustomDefaultsUtil.getIntProperty(getSubscribedSymbolData(), defaults, getFuturesSetID(), "oe.default.initialSize", 1);
            int size = getCycledTargetOrDefaultSize(defaultSize);
            // A size the user is typing is never overwritten, and plugins are notified only when
            // the default is actually applied.
            if (!sizeField.isUserRecentlyTyping()) {
                futuresLog.debug("setting default size to: " + size);
                sizeField.commitEditNotEmpty();
                sizeField.setValue(Integer.valueOf(size));
                notifyPlugins(this, new AutoPluginActionEvent(sizeField, 4, Integer.toString(size)));
            }
        }
    }

    protected void updatePriceSpinnerSymbolData() {
        setPriceIncrementsPriceBase();
        SymbolData symbolData = getSymbolData();
        limitPriceField.setSymbolData(symbolData);
        buyLimitPriceField.setSymbolData(symbolData);
        sellLimitPriceField.setSymbolData(symbolData);
        stopPriceField.setSymbolData(symbolData);
    }

    protected void updateSpinnerDefaults(OrderEntryDefaults defaults) {
        futuresLog.debug("");
        // The multiplier must be set before the decimal branch, which reads it back through
        // getPriceMultiplier. The fractional branch sets no increment multiplier.
        setPriceMultiplier(CustomDefaultsUtil.getIntProperty(getSymbolData(), defaults, getFuturesSetID(), "oe.default.tick.multiplier", 1));
        String incType = defaults.getProperty(null, "oe.key.incrementType");
        // Comparing against the literal means a missing increment type takes the decimal branch,
        // with a 0.01 step by default.
        if ("fractional".equalsIgnoreCase(incType)) {
            limitPriceField.setIncrementFraction(defaults.getProperty(null, "oe.key.fractionalAdjustAmount"));
            buyLimitPriceField.setIncrementFraction(defaults.getProperty(null, "oe.key.fractionalAdjustAmount"));
            sellLimitPriceField.setIncrementFraction(defaults.getProperty(null, "oe.key.fractionalAdjustAmount"));
            stopPriceField.setIncrementFraction(defaults.getProperty(null, "oe.key.fractionalAdjustAmount"));
        } else {
            double priceIncrement = CustomDefaultsUtil.getDoubleProperty(getSymbolData(), defaults, getFuturesSetID(), "oe.default.decimal.adjust", 0.01);
            futuresLog.info("Default price increment value is " + priceIncrement);
            limitPriceField.setIncrement(priceIncrement);
            buyLimitPriceField.setIncrement(priceIncrement);
            sellLimitPriceField.setIncrement(priceIncrement);
            stopPriceField.setIncrement(priceIncrement);

            limitPriceField.setIncrementMultiplier(getPriceMultiplier());
            buyLimitPriceField.setIncrementMultiplier(getPriceMultiplier());
            sellLimitPriceField.setIncrementMultiplier(getPriceMultiplier());
            stopPriceField.setIncrementMultiplier(getPriceMultiplier());
        }

        // Symbol data is pushed to the price spinners after their increments are set.
        updatePriceSpinnerSymbolData();

        sizeLeavesFields.setIncrement(getSymbolData());

        displaySizeField.setLotSizeSpinning(true);
        displaySizeField.setIncrement(getSymbolData());
    }

    @Override
    public void setClickTradingDefaultsDeferred(OEMessage message) {
        // now handle deferred settings
        OEFieldString sField = (OEFieldString) message.findField(212);
        if (sField != null) {
            String focusField = sField.getDataAsString();
            if (focusField.equalsIgnoreCase("buySellSend")) {
                clickTradingFocusComponent = buySellButton;
            } else if (focusField.equalsIgnoreCase("price")) {
                if (isLimitPriceFieldUsed()) {
                    clickTradingFocusComponent = limitPriceField;
                } else {
                    int ttype = message.getTradeType();
                    // A trade type of 0 falls back to whichever side-specific price field is in
                    // use, buy first. When no matching field is used, the focus component is left
                    // as it was.
                    if (ttype != 0) {
                        if (OEFieldTradeType.isBuyType(ttype) && isBuyLimitPriceFieldUsed()) {
                            clickTradingFocusComponent = buyLimitPriceField;
                        } else if (OEFieldTradeType.isSellType(ttype) && isSellLimitPriceFieldUsed()) {
                            clickTradingFocusComponent = sellLimitPriceField;
                        }
                    } else {
                        if (isBuyLimitPriceFieldUsed()) {
                            clickTradingFocusComponent = buyLimitPriceField;
                        } else if (isSellLimitPriceFieldUsed()) {
                            clickTradingFocusComponent = sellLimitPriceField;
                        }
                    }
                }
            } else { // size & default
                clickTradingFocusComponent = sizeField;
            }
        }

        // The message must be stored before the init step runs, because
        // setClickTradingDefaultsInit reads clickTradingMessage rather than taking the message as
        // an argument.
        clickTradingMessage = message;

        setClickTradingDefaultsInit();

        // The deferred defaults run only when the frame was launched by click trading or the
        // symbol was cycled. Frames of other types never run them.
        if (mainFrame instanceof OEParentFrame) {
            if (((OEParentFrame) mainFrame).isLaunchedByClickTrading() || clickTradingSymbolCycled) {
                setClickTradingDefaultsDeferred();
            }
        } else if (mainFrame instanceof OEMMParentFrame) {
            if (((OEMMParentFrame) mainFrame).isLaunchedByClickTrading() || clickTradingSymbolCycled) {
                setClickTradingDefaultsDeferred();
            }
        }
    }

    protected void setClickTradingDefaultsDeferred() {
        // A null message skips all defaulting but still starts the focus check at the end.
        OEMessage message = clickTradingMessage; // store in local var. when calling later on.
        if (message != null) {
            OEFieldOrderType orderType = (OEFieldOrderType) orderTypeCombo.getSelectedItem();
            if (orderType != null) {
                // check for price
                String oTypeStr = orderType.getDisplayString();
                // The runnable runs only after this method returns, so for MKT, MOC and MOO it
                // disables the price fields after the price, size and side below have been filled
                // in.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        if (oTypeStr.equalsIgnoreCase("MKT") || oTypeStr.equalsIgnoreCase("MOC") || oTypeStr.equalsIgnoreCase("MOO")) {
                            limitPriceField.setLimitPriceFieldEnabled(false);
                            buyLimitPriceField.setEnabled(false);
                            sellLimitPriceField.setEnabled(false);
                        }
                    }
                });
            }

            //set price field
            OEField field = message.findField(61);
            // Only a double-valued field sets the price. A field of any other type leaves the
            // prices unchanged.
            if (field instanceof OEFieldDouble) {
                OEFieldOrderType otype = getOrderType();
                if (otype != null) {
                    // Order types shown as market get the market price and disabled price fields.
                    // Otherwise all three limit fields receive the same price.
                    if (OEFieldOrderType.isDisplayAsMKT(otype.getInteger())) {
                        limitPriceField.setToMarketPrice();
                        limitPriceField.setLimitPriceFieldEnabled(false);
                        if (isBuyLimitPriceFieldUsed()) {
                            buyLimitPriceField.setToMarketPrice();
                            buyLimitPriceField.setEnabled(false);
                        }
                        if (isSellLimitPriceFieldUsed()) {
                            sellLimitPriceField.setToMarketPrice();
                            sellLimitPriceField.setEnabled(false);
                        }
                    } else {
                        double price = ((OEFieldDouble) field).getDouble();
                        limitPriceField.setPrice(price);
                        buyLimitPriceField.setPrice(price);
                        sellLimitPriceField.setPrice(price);
                    }
                } else {
                    double price = ((OEFieldDouble) field).getDouble();
                    limitPriceField.setPrice(price);
                    buyLimitPriceField.setPrice(price);
                    sellLimitPriceField.setPrice(price);
                }
            }

            //set size
            if (overrideClickTradingSize(message)) {
                int size = OEMessageGetFieldIntValue(message, 22);
                // A negative size leaves the size field unchanged.
                if (size >= 0 && !sizeField.isUserRecentlyTyping()) { // got a size from message
                    sizeField.setValue(size);
                }
            }

            //set side
            OEFieldLong sideField = (OEFieldLong) message.findField(26);
            if (sideField != null) {
                int iSide = sideField.getInteger();
                // Side values other than 1 and 2 keep the current radio selection, but the button
                // is refreshed either way.
                if (iSide == 2) {
                    sellRadio.setSelected(true);
                } else if (iSide == 1) {
                    buyRadio.setSelected(true);
                }
                updateBuySellButton();
            }

            //get account
            OEFieldString sField = (OEFieldString) message.findField(145);
            if (sField != null) {
                setAccount(sField.getString());
            } else {
                // Without an account in the message, the preferred account is applied later, and
                // only if none is selected or defaults cycling is on.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        updatePrefAccount(true);
                    }
                });
            }

            //get refId
            OEField refField = message.findField(64789);
            if (refField instanceof OEFieldString) {
                OEToolBar oeToolBar = getToolBar();
                oeToolBar.setRefID(refField.getDataAsString());
            }

            setTitle();

            clearClickTradingFlags(2000);

            NTarget target = getSelectedTarget();
            // Target overrides are rechecked only when the target matches the order symbol.
            if (target != null && doesTargetSymbolDataMatch(target, getOrderSymbolData())) {
                recheckTargetOverrides(target);
            }
        }
        startClickTradingFocusCheck();
    }

    /**
     * @param iSide - to select buy or sell
     */
    public void setSelectedSide(int iSide) {
        if (iSide == 2) {
            sellRadio.setSelected(true);
        } else if (iSide == 1) {
            buyRadio.setSelected(true);
        }
        updateBuySellButton();
    }

    @Override
    public void revalidateLayoutForClickTrading() {
        if (ticketButtonBar != null) {
            ticketButtonBar.invalidate();
            if (mainStylePanel != null) {
                mainStylePanel.validate();
                mainStylePanel.repaint();
            }
        }
    }

    /**
     * With false, the configured account is always applied. With true, it is applied only when no
     * account is selected or defaults cycling is on, which is the default. An empty configured
     * name never changes the account.
     */
    private void updatePrefAccount(boolean onCycleDefaultsOrIfEmptyOnly) {
        // no account set yet so need to update account from order entry property
        boolean doUpdateAccount = true;
        OrderEntryDefaults localDefaults = getDefaults();
        if (onCycleDefaultsOrIfEmptyOnly) {
            doUpdateAccount = false;
            OEMessageAccount selectedAccount = getAccountInfo();
            if (selectedAccount == null) {
                doUpdateAccount = true;
            } else if (localDefaults != null) {
                boolean cycleDefaults = localDefaults.getBooleanProperty(null, "preference.defaults.cycle", true);
                if (cycleDefaults) {
                    doUpdateAccount = true;
                }
            }
        }
        if (doUpdateAccount) {
            String value = CustomDefaultsUtil.getStringProperty(getSymbolData(), localDefaults, getFuturesSetID(), "oe.account.name");
            if (Util.isNotEmpty(value)) {
                setAccount(value);
            }
        }
    }

    private void setClickTradingDefaultsInit() {
        if (mainFrame instanceof OEParentFrame) {
            // Returns early only for the two known frame types. Any other frame continues and
            // relies on the message null check.
            if (!((OEParentFrame) mainFrame).isLaunchedByClickTrading() && clickTradingMessage == null) {
                return;
            }
        } else if (mainFrame instanceof OEMMParentFrame) {
            if (!((OEMMParentFrame) mainFrame).isLaunchedByClickTrading() && clickTradingMessage == null) {
                return;
            }
        }

        OEMessage message = clickTradingMessage; // store in local var. when calling later on.
        if (message != null) {
            // this is a repeat of the side handling in the deferred defaults
            OEFieldLong sideField = (OEFieldLong) message.findField(26);
            if (sideField != null) {
                int iSide = sideField.getInteger();
                if (iSide == 2) {
                    sellRadio.setSelected(true);
                } else if (iSide == 1) {
                    buyRadio.setSelected(true);
                }
                updateBuySellButton();
            }
        }
    }

    /**
     * Inserts first, then cuts everything past maxSize from the end of the text, not from the
     * inserted part. With a limit of 4, inserting "x" at offset 0 into "1234" gives "x1234", which
     * is cut to "x123" with the caret at 1. A maxSize of -1 means no limit.
     */
    class LimitLenDocument extends PlainDocument {
        private int maxSize = -1;
        private JTextField field = null;

        public LimitLenDocument(int maxChars, JTextField field) {
            maxSize = maxChars;
            this.field = field;
        }

        @Override
        public void insertString(int insertOffset, String str, AttributeSet attr) throws BadLocationException {
            // Null or empty insertions are dropped without touching the document or the caret.
            if (Util.isEmpty(str)) {
                return;
            }

            int insertLen = str.length();

            super.insertString(insertOffset, str, attr);

            if (maxSize != -1) {
                int fieldLen = this.getLength();
                if (fieldLen > maxSize) {
                    Toolkit.getDefaultToolkit().beep();
                    super.remove(maxSize, fieldLen - maxSize);
                    int cursorOffs = insertOffset + insertLen;
                    // The caret goes just after the inserted text, or to the end when that
                    // position was cut off.
                    if (cursorOffs < maxSize) {
                        if (field != null) {
                            field.setCaretPosition(cursorOffs);
                        }
                    } else {
                        if (field != null) {
                            field.setCaretPosition(maxSize);
                        }
                    }
                }
            }
        }

        @Override
        public void remove(int offs, int len) throws BadLocationException {
            super.remove(offs, len);
        }
    }

    /**
     * Only an OEParentFrame is disposed. Any other frame is left open.
     */
    protected void disposeParent() {
        if (mainFrame instanceof OEParentFrame) {
            ((OEParentFrame) mainFrame).dispose();
        }
    }

    /**
     * Returns whether this ticket is configured to use the mouse incrementers for each of the spinners
     */
    public boolean isMouseIncrement() {
        return getDefaults().getBooleanProperty(null, "oe.view.futures.mouseIncrements", false);
    }

    /**
     * Returns whether this ticket is configured to use StyleA
     */
    public boolean isStyleA() {
        return this.viewStyle == ViewStyle.STYLEA;
    }

    /**
     * Returns whether this ticket is configured to use StyleB
     */
    public boolean isStyleB() {
        return this.viewStyle == ViewStyle.STYLEB;
    }

    /**
     * Returns whether this ticket is configured to use styles B or C or Custom styles
     */
    public boolean isStyleBorCorCustom() {
        // Custom tickets count here even when their style is not B or C.
        return this.viewStyle == ViewStyle.STYLEB || this.viewStyle == ViewStyle.STYLEC || isCustomTicket();
    }

    /**
     * Lists the different styles for the futures ticket
     */
    public static enum ViewStyle {
        STYLEA("styleA", "Style A"),
        STYLEB("styleB", "Style B"),
        STYLEC("styleC", "Style C"),
        CUSTOM("styleCustom", "Custom");

        private final String preferenceKey;
        private final String orderSourceTicketStyle;

        ViewStyle(String prefKey, String orderSourceTicket) {
            this.preferenceKey = prefKey;
            this.orderSourceTicketStyle = orderSourceTicket;
        }

        public String getOrderSourceTicketStyle() {
            return orderSourceTicketStyle;
        }

        public String getPreferenceKey() {
            return preferenceKey;
        }

        /**
         * Matching ignores case. Returns null for a null or unknown key.
         */
        public static ViewStyle lookupPreferenceKey(String prefKey) {
            ViewStyle result = null;
            if (prefKey != null) {
                ViewStyle[] all = ViewStyle.values();
                for (ViewStyle item : all) {
                    if (prefKey.equalsIgnoreCase(item.getPreferenceKey())) {
                        result = item;
                        break;
                    }
                }
            }
            return result;
        }
    }

    @Override
    public void clickTradingInitDone() {
        setColorRenderedButtons(true);
        setRenderedButtonsColor();
        super.clickTradingInitDone();

        // The target field is set up only after the base click-trading initialisation has
        // finished.
        super.initCreateTargetField(createTargetField, customTicket);
    }

    /**
     * Initialises the map on first use and returns the live instance, not a copy.
     */
    public Map<String, OECustomTicketLayoutField> getLayoutComponentMap() {
        initLayoutComponentMap();
        return layoutComponentMap;
    }

    private boolean layoutComponentMapInitialized = false;

    private Map<String, OECustomTicketLayoutField> layoutComponentMap = new HashMap<>();

    /**
     * Returns a new map on every call, so callers can add or remove entries without changing the
     * shared definitions. The field objects themselves are shared.
     */
    public static Map<String, OECustomTicketLayoutField> getLayoutFieldDefMap() {
        initLayoutFieldDefMap();
        Map<String, OECustomTicketLayoutField> map = new HashMap<>();
        map.putAll(layoutFieldDefMap);
        return map;
    }

    private static boolean layoutFieldDefMapInitialized = false;

    private static Map<String, OECustomTicketLayoutField> layoutFieldDefMap = new HashMap<>();

}
