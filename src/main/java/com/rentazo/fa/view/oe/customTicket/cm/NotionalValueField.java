/*
 * Shows an editable notional value next to a refresh button and keeps it in step with the ticket's
 * order size, using a price taken from the configured settings. setNotionalValueSettings turns the
 * feature on, and setSymbolData then subscribes to portfolio symbol changes. CurrentSymbolListener
 * stores the delivered symbol data and derives the trading currency from it.
 * updateNotionalValueFromSize turns price times size into a value, adjusts it for futures,
 * converts it to the preferred currency when needed, and writes the field on the event dispatch
 * thread. The refresh button and spinner increments run the reverse path: the value is divided by
 * price, rounded by the order defaults and written to the size component. lastSizeSet and
 * lastNotionalValue are shared by both paths to skip repeats, and listeners are detached around
 * every programmatic write so one path cannot trigger the other.
 */
package com.rentazo.fa.view.oe.customTicket.cm;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.PortfolioData;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.oe.OrderTypeConstants;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.NumberSpinner;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.action.IncrementActionListener;
import com.rentazo.fa.view.action.IncrementEvent;
import com.rentazo.fa.view.laf.LAFFocusLabel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Panel holding only the refresh button and the spinner; the currency label is built here but
 * returned through getJLabel so the host can place it elsewhere.
 */
public class NotionalValueField extends JPanel
        implements OrderTypeConstants {
    private static final String VALUE_LABEL = "Value";
    private static final String APPLY_TOOLTIP =
            "Refresh order size from notional value based on current market data quotes";
    private static final String EMPTY = "";
    private static final String SPACE = " ";

    private OEView ticketOEView;

    /**
     * Text is composed as the currency name, a space, then the label word; see
     * CurrencyLabel.doSetText.
     */
    private CurrencyLabel valuePrefCurrencyLabel = new CurrencyLabel(VALUE_LABEL);

    private SpinnerSkin.StyledSizeSpinner notionalValueField;
    private SpinnerModel notionalValueSpinnerModel;
    private ToolBarButton applyNotionalButton;

    /**
     * A null value means the feature is off; setNotionalValueSettings keeps the enabled flag equal
     * to settings != null.
     */
    private OECustomTicket.NotionalValueSettings settings = null;
    /**
     * Null, or a currency whose ID is "none_key", counts as having no trading currency: both
     * calculations are skipped and the field is disabled.
     */
    private Currency tradingCurrency = null;
    private SymbolData currentSymbolData = null;
    /**
     * -1 means unknown; an unknown value never matches, so the next calculation is never skipped
     * because of it.
     */
    private long lastSizeSet = -1;
    /**
     * Holds the rounded value last written or last used to set the size. It is reset to -1 on a
     * symbol change and by setUnavailableValues.
     */
    private long lastNotionalValue = -1;

    private transient NSymbolChangedListener currentSymListener = new CurrentSymbolListener();
    private transient NotionalValueListener notionalEditListener;
    private transient SizeSpinnerListener quantityEditListener;

    /**
     * Checked at the start of public entry points and inside FX callbacks, since a conversion
     * answer can arrive after dispose.
     */
    private AtomicBoolean disposed = new AtomicBoolean(false);
    /**
     * getAndSet makes the enter and leave methods act once per transition, so repeated failures or
     * successes do not redo the UI changes.
     */
    private AtomicBoolean fxRateNotSupportedSet = new AtomicBoolean(false);

    private boolean enabled = false;

    /**
     * These three hold whatever getRoundingQuantity read last; with no order defaults they keep
     * these starting values, so a lot of 100 applies.
     */
    private String roundingBehaviorSetting = "oe.default.rounding.none";
    private String roundingQuantitySetting = "oe.default.rounding.quantity.lot.string";
    private int roundingQuantityValue = 100;


    public NotionalValueField(OEView ticket) {
        super();

        ticketOEView = ticket;

        notionalValueField = SpinnerSkin.createStyledSizeSpinner(SpinnerSkin.Style.NORMAL, 7);
        notionalValueField.setMinimum(0d);
        // Upper bound of 99,999,999 in the notional currency.
        double maxNotionalValue = 99999999d;
        notionalValueField.setMaximum(maxNotionalValue);
        notionalValueField.setColumns(7);
        notionalValueField.setIncrement(100);
        // With an empty value allowed, getNotionalFieldValue reads empty text as 0.
        notionalValueField.setAllowEmptyValue(true);
        // The first flag is later replaced by the settings' K/M multiplier flag in
        // setNotionalValueSettings.
        notionalValueField.setNotionalValueFieldSettings(true, true);
        notionalValueField.setName("field.notionalValue");
        // Kept so setNotionalValueSettings can change the step size, which it does only when this
        // is a SpinnerNumberModel.
        notionalValueSpinnerModel = notionalValueField.getModel();
        Util.getImageResourceFolder();
        String filename = "images/SVG/grefresh.svg";
        // The icon is scaled to the toolbar icon height and drawn in the look-and-feel text
        // colour.
        Icon imageIcon =
                ImageUtil.loadNSVGIcon("/com/rentazo/fa/resources/" + filename, LAFSettings.getToolBarIconHeight(),
                        LAFSettings.getTextFgColor());
        applyNotionalButton = new ToolBarButton(imageIcon, null);
        applyNotionalButton.setToolTipText(APPLY_TOOLTIP);
        // Clicking the button leaves keyboard focus where it was.
        applyNotionalButton.setFocusable(false);
        applyNotionalButton.setName("button.applyNotionalValue");

        // Two columns: the button at its natural width, then the spinner taking the remaining
        // width.
        super.setLayout(
                new FormLayout("default, fill:default:grow", "fill:default:grow"));

        add(applyNotionalButton, "1, 1");
        add(notionalValueField, "2, 1");

        applyNotionalButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A click runs the value-to-size calculation with the text currently in the field.
                updateSizeFromNotionalValue();
            }
        });
        // Size listening exists only when the order size component is a NumberSpinner. Otherwise
        // quantityEditListener stays null and the add and remove helpers do nothing.
        notionalEditListener = new NotionalValueListener(notionalValueField);
        if (ticketOEView != null) {
            JComponent comp = ticketOEView.getOrderSizeComponent();
            if (comp instanceof NumberSpinner) {
                NumberSpinner sizeSpinner = (NumberSpinner) comp;
                quantityEditListener = new SizeSpinnerListener(sizeSpinner);
            }
        }
        // The listeners are attached once here. Every later programmatic write detaches and
        // reattaches them.
        addNotionalValueListeners();
        addQuantityListeners();

        // Links the label to the spinner so focus goes to the spinner when the label is used.
        valuePrefCurrencyLabel.setLabelFor(notionalValueField);
    }

    /**
     * The currency prefix is cleared first, so the label shows no currency when settings are null.
     * Step size and the multiplier flag come from the new settings, and the enabled flag is
     * computed last.
     */
    public void setNotionalValueSettings(OECustomTicket.NotionalValueSettings aSettings) {
        settings = aSettings;
        valuePrefCurrencyLabel.setCurrency(null);
        if (settings != null) {
            if (notionalValueSpinnerModel instanceof SpinnerNumberModel) {
                ((SpinnerNumberModel) notionalValueSpinnerModel).setStepSize(settings.getSpinnerIncrement());
            }
            notionalValueField.setNotionalValueFieldSettings(aSettings.isKmMultiplierEnabled(), true);
            valuePrefCurrencyLabel.setCurrency(getNotionalCurrencyName());
        }
        enabled = (settings != null);
    }

    public JLabel getJLabel() {
        return valuePrefCurrencyLabel;
    }

    /**
     * Clears the "(no fx rate)" state and writes 0 with the increment listener detached, so the
     * reset does not drive a size update.
     */
    public void clearFieldValue() {

        clearFxRateNotSupported();
        removeNotionalValueListeners();
        notionalValueField.setValue(0L);
        addNotionalValueListeners();

    }

    /**
     * Drops the symbol subscription and resets the field but keeps the instance usable, unlike
     * dispose.
     */
    public void clear() {
        if (disposed.get()) {
            return;
        }

        PortfolioData portfolioData = UserData.getMasterUser().getPortfolio();
        if ((portfolioData != null) && (currentSymbolData != null)) {
            portfolioData.removeSymbolChangedListener(currentSymbolData, currentSymListener);
            currentSymbolData = null;
        }

        clearFieldValue();
    }

    /**
     * compareAndSet lets only the first call tear down. Later calls, and the methods guarded by
     * disposed, then do nothing.
     */
    public void dispose() {
        if (disposed.compareAndSet(false, true)) {
            enabled = false;
            PortfolioData portfolioData = UserData.getMasterUser().getPortfolio();
            if ((portfolioData != null) && (currentSymbolData != null)) {
                portfolioData.removeSymbolChangedListener(currentSymbolData, currentSymListener);
                currentSymbolData = null;
            }

            removeNotionalValueListeners();
            removeQuantityListeners();

            ticketOEView = null;
            valuePrefCurrencyLabel = null;
            tradingCurrency = null;
            currentSymListener = null;
            notionalEditListener = null;
            settings = null;
        }
    }

    /**
     * Does nothing while disabled, so settings must be applied before the symbol. The old
     * subscription is removed first. A new one is made only when the subscribed symbol string is
     * non-empty, otherwise currentSymbolData stays null. A null symbol clears the trading currency
     * directly, without running tradingCurrencyChanged.
     */
    public void setSymbolData(SymbolData symbolData) {
        if (disposed.get()) {
            return;
        }

        if (enabled) {
            PortfolioData portfolioData = UserData.getMasterUser().getPortfolio();
            if (currentSymbolData != null) {
                portfolioData.removeSymbolChangedListener(currentSymbolData, currentSymListener);
                currentSymbolData = null;
            }

            if (symbolData != null) {
                String subscribedSymbolString = null;
                if (symbolData != null) {
                    subscribedSymbolString = symbolData.getSubscribedSymbolString();
                }

                if ((subscribedSymbolString != null) && (subscribedSymbolString.length() > 0)) {
                    // The returned SymbolData becomes current at once; later changes to it arrive
                    // through CurrentSymbolListener.
                    currentSymbolData =
                            portfolioData.addSymbolChangedListener(new SymbologyInfo(subscribedSymbolString), currentSymListener);
                }
            } else {
                tradingCurrency = null;
            }
        }
    }

    /**
     * Called from the symbol listener. The currency is looked up by the upper-cased name from
     * getSymbolCurrencyName, and the UI is refreshed only when Util.notEqual reports a change.
     */
    private void setTradingCurrency(SymbolData symbolData) {
        if (enabled) {
            Currency prevCurrency = tradingCurrency;
            if (symbolData != null) {
                tradingCurrency = Currencies.getCurrencyByName(getSymbolCurrencyName(symbolData));
            } else {
                tradingCurrency = null;
            }
            if (Util.notEqual(prevCurrency, tradingCurrency)) {
                tradingCurrencyChanged();
            }
        }
    }

    /**
     * A null currency, or one with ID "none_key", falls back to the current symbol's own currency.
     * For example, passing a "none_key" currency for a symbol whose currency attribute reads "usd"
     * looks up "USD". Without current symbol data the empty currency is kept and the field is
     * disabled.
     */
    public void setTradingCurrency(Currency aTradingCurrency) {
        if (disposed.get()) {
            return;
        }

        if (enabled) {
            boolean haveTradingCurrency =
                    ((aTradingCurrency != null) && (!"none_key".equals(aTradingCurrency.getID())));
            if (!haveTradingCurrency && (currentSymbolData != null)) {
                aTradingCurrency = Currencies.getCurrencyByName(getSymbolCurrencyName(currentSymbolData));
            }
            Currency prevCurrency = tradingCurrency;
            tradingCurrency = aTradingCurrency;
            if (Util.notEqual(prevCurrency, tradingCurrency)) {
                tradingCurrencyChanged();
            }
        }
    }

    private void tradingCurrencyChanged() {
        // The UI change is posted to the event dispatch thread because callers may run on other
        // threads, such as the symbol listener.
        SwingUtilities.invokeLater(() -> {
            boolean haveTradingCurrency =
                    ((tradingCurrency != null) && (!"none_key".equals(tradingCurrency.getID())));
            if (haveTradingCurrency) {
                notionalValueField.setEnabled(true);
                valuePrefCurrencyLabel.setText(VALUE_LABEL);
                valuePrefCurrencyLabel.setCurrency(getNotionalCurrencyName());
                // Probes the conversion rate at once, so "(no fx rate)" can appear before the user
                // enters a value.
                checkFxConversionRate();
            } else {
                notionalValueField.setEnabled(false);
                // Clearing the text makes getNotionalFieldValue read 0 until a value is written
                // again.
                notionalValueField.getTextField().setText(EMPTY);
                if (valuePrefCurrencyLabel != null) {
                    valuePrefCurrencyLabel.setText("(no currency)");
                    valuePrefCurrencyLabel.setCurrency(null);
                }
            }
        });
    }

    /**
     * Returns null when there are no settings or no preferred currency; CurrencyLabel then shows
     * an empty prefix.
     */
    private String getNotionalCurrencyName() {
        String name = null;
        if (settings != null) {
            Currency prefCurrency = settings.getCurrency();
            if (prefCurrency != null) {
                name = prefCurrency.getName();
            }
        }
        return name;
    }

    /**
     * Reads the symbol attribute with ID 258 and upper-cases its formatted text. The result is
     * null when the symbol, the attribute or its text is missing.
     */
    private String getSymbolCurrencyName(SymbolData symbolData) {
        String symbolCurrencyName = null;
        if (symbolData != null) {
            SymbolAttributeData sad = symbolData.getAttribute(258);
            if (sad != null) {
                String formattedString = sad.getFormattedString();
                if (formattedString != null) {
                    symbolCurrencyName = formattedString.toUpperCase();
                }
            }
        }
        return symbolCurrencyName;
    }

    /**
     * The price comes from the settings' configured price field for the current symbol. A missing
     * price becomes 0.0 with a warning, and callers treat any price <= 0 as "cannot calculate".
     */
    private double getPriceForCalculations() {
        Double price = null;

        if ((settings != null) && (settings.getPriceField() != null) && (currentSymbolData != null)) {
            // get price from the configured price field of the settings object
            price = settings.getPriceField().getPrice(currentSymbolData);
        }

        if (price == null) {
            // return a 0.0 value if price is null
            price = 0.0d;
        }

        if (price == 0.0d) {
            StringOut.print("Warning! notional value price field is 0.0");
        }

        return price.doubleValue();
    }

    /**
     * getRoundingQuantity is called first because it also refreshes roundingBehaviorSetting. With
     * a step of 100 and quantity 250: up gives 300, down gives 200, and nearest gives 200 because
     * a remainder of exactly half is not above 50. Quantity 251 gives 300 with nearest. A step of
     * 1 or less returns the quantity unchanged.
     */
    private long getRoundedValue (long quantity) {
        long roundedValue = quantity;
        int rounding = 0;
        rounding = getRoundingQuantity();
        if (rounding > 1) {
            switch (roundingBehaviorSetting) {
                case "oe.default.rounding.up":
                    // The step is added only when there is a remainder, so 300 stays 300 when
                    // rounding up.
                    if ((quantity % rounding) == 0)
                        roundedValue = quantity;
                    else
                        roundedValue = (quantity / rounding) * rounding + rounding;
                    break;
                case "oe.default.rounding.down":
                    roundedValue = (quantity / rounding) * rounding;
                    break;
                case "oe.default.rounding.nearest":
                    if ((quantity % rounding) > (rounding / 2.0d))
                        roundedValue = (quantity / rounding) * rounding + rounding;
                    else
                        roundedValue = (quantity / rounding) * rounding;
                    break;
                case "oe.default.rounding.none":
                default:
                    roundedValue = quantity;
                    break;
            } // end switch
        }
        return roundedValue;
    }

    /**
     * Reads the order defaults for the current symbol and updates the cached behaviour and step.
     * When the behaviour is "none" the step is not re-read, so the previous value is returned, but
     * getRoundedValue then ignores it.
     */
    private int getRoundingQuantity() {

        OrderEntryDefaults oeDefaults = OESettingsData.getDefaults();
        if (oeDefaults != null) {
            OrderDefaultSet orderDefaultSet = oeDefaults.getOrderDefaultSet(currentSymbolData);
            if (orderDefaultSet != null) {
                roundingBehaviorSetting = orderDefaultSet.getProperty("oe.default.rounding.behavior", "oe.default.rounding.none");

                if (!"oe.default.rounding.none".equals(roundingBehaviorSetting)) {
                    roundingQuantitySetting = orderDefaultSet.getProperty("oe.default.rounding.quantity.string", "oe.default.rounding.quantity.lot.string");
                    switch (roundingQuantitySetting) {
                        // Lot mode uses the symbol attribute with ID 2352 when it is non-zero,
                        // otherwise the default order size, which falls back to 100. The attribute
                        // value is cast to Long.
                        case "oe.default.rounding.quantity.lot.string": {
                            SymbolAttributeData roundLotSize = currentSymbolData.getAttribute(2352); // get it from currentSymbolData
                            if ((roundLotSize != null) && (((Long) roundLotSize.getValue()).longValue() != 0)) {
                                roundingQuantityValue = ((Long) roundLotSize.getValue()).intValue();
                            } else {
                                roundingQuantityValue = orderDefaultSet.getIntProperty("oe.default.size", 100);
                            }
                        }
                        break;
                        // Static mode takes a fixed configured step, defaulting to 100.
                        case "oe.default.rounding.quantity.static.string":
                            roundingQuantityValue = orderDefaultSet.getIntProperty("oe.default.rounding.quantity.static.value", 100);
                            break;
                        // Any unrecognised quantity setting behaves like lot mode.
                        default: {
                            SymbolAttributeData roundLotSize = currentSymbolData.getAttribute(2352); // get it from currentSymbolData

                            if ((roundLotSize != null) && (((Long) roundLotSize.getValue()).longValue() != 0)) {
                                roundingQuantityValue = ((Long) roundLotSize.getValue()).intValue();
                            } else {
                                roundingQuantityValue = orderDefaultSet.getIntProperty("oe.default.size", 100);
                            }
                        }
                    }
                }

            }
        }
        return roundingQuantityValue;
    }

    /**
     * Empty text yields 0. Otherwise the spinner's Number is truncated to a long, and any
     * non-Number value yields 0.
     */
    private long getNotionalFieldValue() {
        long value = 0L;

        String text = notionalValueField.getTextField().getText();
        if ((text == null) || (text.length() == 0)) {
            return value;
        }

        Object valueObject = notionalValueField.getValue();
        if (valueObject instanceof Number) {
            value = ((Number) valueObject).longValue();
        }
        return value;
    }

    /**
     * Returns -1 when there is no ticket or the size component is not a SizeIncrementEditor;
     * callers stop on -1. A fractional size is truncated.
     */
    private long getOrderSizeFieldValue() {
        long size = -1;
        if (ticketOEView != null) {
            JComponent comp = ticketOEView.getOrderSizeComponent();
            if (comp instanceof SizeIncrementEditor) {
                SizeIncrementEditor sizeSpinner = (SizeIncrementEditor) comp;
                size = (long) sizeSpinner.getDouble();
            }
        }
        return size;
    }

    /**
     * Used only for futures-related symbols with non-zero tick data. reverse=true turns price×size
     * into money (value×tickValue/tickIncrement); reverse=false undoes it. Example: tick increment
     * 0.25, tick value 12.5, price 4000, size 2 gives 8000×12.5/0.25 = 400000. Forward,
     * 400000×0.25/12.5 = 8000, and dividing by the price gives back a size of 2.
     */
    private double getFuturesAdjustedNotionalValue(double value, double price, boolean reverse) {
        double adjValue = value;

        // is the currentSymbolData futures related?
        boolean isFutureInstrumentType = SymbolDataUtil.isFuturesRelated(currentSymbolData);

        if (isFutureInstrumentType) {
            double tickValue = OEUtil.getTickValue(currentSymbolData);
            double tickIncrement = currentSymbolData.getTickIncrement(price);
            if ((tickIncrement != 0.0d) && (tickValue != 0.0d)) {
                if (!reverse) {
                    adjValue = value * tickIncrement / tickValue;
                } else {
                    adjValue = value * tickValue / tickIncrement;
                }
            }
        }

        return adjValue;
    }

    /**
     * Registered with change mask 1 and reacts only to events carrying that bit.
     */
    private class CurrentSymbolListener implements NSymbolChangedListener {

        public int getChangeTypeMask() {
            return 1;
        }

        public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
            if (disposed.get()) {
                return;
            }

            int eventType = event.getType();
            if ((eventType & 1) == 1) {
                // The new symbol data replaces the current one, and both last values are reset so
                // the next calculation cannot be skipped as a repeat.
                currentSymbolData = event.getSymbolData();
                lastSizeSet = -1;
                lastNotionalValue = -1;
                setTradingCurrency(currentSymbolData);
            }
        }
    } // *** END CurrentSymbolListener

    /**
     * Non-forced update: it is skipped when the size equals the last size written or used.
     */
    public void updateNotionalValueFromSize() {
        updateNotionalValueFromSize(false);
    }

    /**
     * Runs the size-to-value path. It returns early when there is no size component, no symbol, an
     * unchanged size (unless forced), or missing price or tick data; the last case also shows the
     * reason in the tooltip. Nothing happens unless both the preferred and the trading currency
     * are present.
     */
    public void updateNotionalValueFromSize(boolean forceUpdate) {
        if (disposed.get()) {
            return;
        }

        long size = getOrderSizeFieldValue();

        if (size == -1) {
            return;
        }

        if (currentSymbolData == null) {
            debug("ignore size change (current symbol data is null)");
            return;
        }

        if ((lastSizeSet != -1) && (size == lastSizeSet) && (!forceUpdate)) {
            debug("ignore size change (same as last size) " + size);
            return;
        }

        double price = getPriceForCalculations();

        if (!checkAndUpdateValuesAvailability(price)) {
            return;
        }

        // on each calculation clear any leftover tool-tip
        notionalValueField.setToolTipText(null);

        if (price <= 0.0d) {
            debug("ignore size change (price field <= 0.0)");
            return;
        }

        debug("size changed to " + size + ", updating notional value");

        Currency prefCurrency = settings.getCurrency();
        Currency symbolCurrency = tradingCurrency;
        // Both currencies must exist and neither may have ID "none_key"; otherwise the method ends
        // without touching the field.
        boolean haveCurrencies =
                ((prefCurrency != null) && (!"none_key".equals(prefCurrency.getID()))) &&
                        ((symbolCurrency != null) && (!"none_key".equals(symbolCurrency.getID())));
        final boolean isSameCurrency = haveCurrencies && (prefCurrency.compareTo(symbolCurrency) == 0);

        if (haveCurrencies) {
            // For a plain symbol, price 50 and size 200 give 10000 in the trading currency;
            // futures are scaled as in getFuturesAdjustedNotionalValue.
            double inValue = getFuturesAdjustedNotionalValue (price * size, price, true);

            if (isSameCurrency) {
                // With the same currency no conversion is needed, so the raw value is passed as
                // both the input and the adjusted value.
                setNotionalValueLater(isSameCurrency, true, inValue, inValue, symbolCurrency, prefCurrency, size, price);
            } else {
                final double inValueFinal = inValue;
                // The conversion runs asynchronously from the symbol currency to the preferred
                // currency; the result arrives in the listener below.
                Currencies.convertCurrency(inValue, currentSymbolData.getSubscribedSymbolString(), symbolCurrency.getName(),
                        prefCurrency.getName(), true,
                        new Currencies.FxRateListener() {
                            public void handleFxRateEvent(Currencies.FxRateEvent event) {
                                if (disposed.get()) {
                                    return;
                                }
                                boolean fxRateSupported = false;
                                final double inValue = inValueFinal;
                                double adjValue = inValue;

                                if (event.getError() == 0) {
                                    adjValue = event.getConvertedPrice();
                                    // The conversion counts as successful only when the amount
                                    // changed, or the input was 0. A reply equal to a non-zero
                                    // input is treated as having no rate.
                                    if ((adjValue != inValue) || (inValue == 0.0d)) {
                                        debug("converted " + inValue + " " + symbolCurrency.getName() + " to " + adjValue + " " +
                                                prefCurrency.getName() + " using rate " + event.getConversionRate());
                                        fxRateSupported = true;
                                    }
                                }

                                setNotionalValueLater(isSameCurrency, fxRateSupported, inValue, adjValue,
                                        symbolCurrency, prefCurrency, size, price);
                            }
                        });
            }
        }
    }

    /**
     * Records the size at once on the calling thread and rounds the value to a whole unit, so
     * 10000.4 becomes 10000. A failed conversion uses -1. The field is then written on the event
     * dispatch thread.
     */
    private void setNotionalValueLater(final boolean isSameCurrency,
                                       final boolean fxRateSupported,
                                       final double inValue,
                                       final double adjValue,
                                       final Currency symbolCurrency,
                                       final Currency prefCurrency,
                                       final long size,
                                       final double price) {
        final long value;

        lastSizeSet = size;
        final long prevNotionalValue = lastNotionalValue;
        if (isSameCurrency) {
            value = (long) Util.strictRound(inValue, 0);
            lastNotionalValue = value;
        } else {
            if (fxRateSupported) {
                value = (long) Util.strictRound(adjValue, 0);
                lastNotionalValue = value;
            } else {
                value = -1;
            }
        }

        // A failed conversion (-1) passes this check unless the previous value was also -1, so the
        // failure branch still runs.
        if ((prevNotionalValue != -1) && (prevNotionalValue == value)) {
            debug("ignore set notional value (value is same as last value) " + value);
            return;
        }

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Focus is captured before the write so the text can be reselected afterwards,
                // letting the user keep typing over it.
                boolean hadFocus = (notionalValueField.hasFocus() ||
                        ((notionalValueField.getTextField() != null) && (notionalValueField.getTextField().hasFocus())));

                if (isSameCurrency) {
                    clearFxRateNotSupported();
                    notionalValueField.setEnabled(true);
                    // The increment listener is detached during setValue so the write cannot start
                    // the reverse, value-to-size calculation.
                    removeNotionalValueListeners();
                    notionalValueField.setValue(value);
                    addNotionalValueListeners();
                    if (hadFocus) {
                        notionalValueField.selectAll();
                    }
                } else {
                    if (fxRateSupported) {
                        clearFxRateNotSupported();
                        notionalValueField.setEnabled(true);
                        removeNotionalValueListeners();
                        notionalValueField.setValue(value);
                        addNotionalValueListeners();
                        if (hadFocus) {
                            notionalValueField.selectAll();
                        }
                    } else {
                        debug("unable to convert " + inValue + " " + symbolCurrency.getName() + " to " +
                                prefCurrency.getName());
                        setFxRateNotSupported();
                    }
                }
            }
        });

    }

    /**
     * Disables and empties the field and shows "(no fx rate)"; this runs only on the first failure
     * after a success or a reset.
     */
    private void setFxRateNotSupported() {
        if (!fxRateNotSupportedSet.getAndSet(true)) {
            notionalValueField.setEnabled(false);
            notionalValueField.getTextField().setText(EMPTY);
            valuePrefCurrencyLabel.setText("(no fx rate)");
            valuePrefCurrencyLabel.setCurrency(null);
        }
    }

    /**
     * Undoes setFxRateNotSupported only if it is in effect, restoring the "Value" label with the
     * preferred currency.
     */
    private void clearFxRateNotSupported() {
        if (fxRateNotSupportedSet.getAndSet(false)) {
            notionalValueField.setEnabled(true);
            valuePrefCurrencyLabel.setText(VALUE_LABEL);
            valuePrefCurrencyLabel.setCurrency(getNotionalCurrencyName());
        }
    }

    /**
     * Runs the value-to-size path. Example, same currency, plain symbol, lot 100, nearest
     * rounding: a value of 10030 at price 50 gives 200.6, which is truncated to 200 and then
     * rounded to 200. Unlike the forward path, a missing price or tick data simply returns without
     * a tooltip.
     */
    private void updateSizeFromNotionalValue() {
        if (disposed.get() || (currentSymbolData == null)) {
            return;
        }

        if (currentSymbolData == null) {
            debug("ignore update size from notional value (current symbol data is null)");
            return;
        }

        double price = getPriceForCalculations();

        if (!hasRequiredDataForCalculations(price)) {
            return;
        }

        if (price <= 0.0d) {
            debug("ignore update size from notional value (price field <= 0.0)");
            return;
        }

        debug("begin update size field from notional value");

        Currency prefCurrency = settings.getCurrency();
        Currency symbolCurrency = tradingCurrency;
        boolean haveCurrencies =
                ((prefCurrency != null) && (!"none_key".equals(prefCurrency.getID()))) &&
                        ((symbolCurrency != null) && (!"none_key".equals(symbolCurrency.getID())));
        final boolean isSameCurrency = haveCurrencies && (prefCurrency.compareTo(symbolCurrency) == 0);

        if (haveCurrencies) {
            // Read once here so the async callback converts the value as it was at the click, even
            // if the field changes meanwhile.
            final double origValue = getNotionalFieldValue();
            if (isSameCurrency) {
                clearFxRateNotSupported();
                double value = getFuturesAdjustedNotionalValue(origValue, price, false);

                long qty = (long) (value / price);
                long roundedQty = getRoundedValue(qty);

                doSetSize(roundedQty, origValue);
            } else {
                // This converts in the opposite direction to the forward path: from the preferred
                // currency into the symbol currency, so the value can be divided by a price quoted
                // in the symbol currency.
                Currencies.convertCurrency(origValue, currentSymbolData.getSubscribedSymbolString(), prefCurrency.getName(),
                        symbolCurrency.getName(), true,
                        new Currencies.FxRateListener() {
                            public void handleFxRateEvent(Currencies.FxRateEvent event) {
                                if (disposed.get()) {
                                    return;
                                }
                                boolean fxRateSupported = false;
                                double adjValue = origValue;

                                if (event.getError() == 0) {
                                    adjValue = event.getConvertedPrice();
                                    if ((adjValue != origValue) || (origValue == 0.0d)) {
                                        debug("converted " + origValue + " " + prefCurrency.getName() + " to " + adjValue + " " +
                                                symbolCurrency.getName() + " using rate " + event.getConversionRate());
                                        fxRateSupported = true;
                                    }
                                }

                                if (!fxRateSupported) {
                                    debug("unable to convert " + origValue + " " + prefCurrency.getName() + " to " +
                                            symbolCurrency.getName());
                                    setFxRateNotSupported();
                                } else {
                                    clearFxRateNotSupported();
                                    // The converted value is scaled back for futures before
                                    // dividing by the price, then rounded by the order defaults.
                                    double value = getFuturesAdjustedNotionalValue(adjValue, price, false);

                                    long qty = (long) (value / price);
                                    long roundedQty = getRoundedValue(qty);

                                    doSetSize(roundedQty, origValue);
                                }
                            }
                        });
            }
        }
    }

    /**
     * Returns false when the price is not positive, or when a futures symbol lacks positive tick
     * data. In that case the field is emptied and disabled on the event dispatch thread, with the
     * reason as its tooltip.
     */
    private boolean checkAndUpdateValuesAvailability(double price) {
        boolean shouldCalculate = price > 0.0;
        StringBuilder toolTipBuffer = new StringBuilder(shouldCalculate ? "" : "Can't Calculate - Price is missing or not positive");
        if (shouldCalculate && !hasRequiredDataForCalculations(price)) {
            shouldCalculate = false;
            toolTipBuffer.append("Can't Calculate - Tick Value or Tick Increment is missing");
        }
        if (!shouldCalculate) {
            String toolTipReason = toolTipBuffer.toString();
            SwingUtilities.invokeLater(() -> setUnavailableValues(toolTipReason));
        }
        return shouldCalculate;
    }

    /**
     * A plain symbol needs only a positive price; a futures-related one also needs positive tick
     * value and tick increment.
     */
    private boolean hasRequiredDataForCalculations(double price) {
        // If there's no price attribute, we can't calculate
        if (price <= 0.0d)
            return false;
        // If it's futures, we also need values for Tick Value and Tick Increment
        if (SymbolDataUtil.isFuturesRelated(currentSymbolData)) {
            double tickValue = OEUtil.getTickValue(currentSymbolData);
            double tickIncrement = currentSymbolData.getTickIncrement(price);
            if ((tickValue <= 0.0d) || (tickIncrement <= 0.0d)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Resetting lastNotionalValue ensures the next valid calculation is written rather than
     * skipped as a repeat.
     */
    private void setUnavailableValues(String tooltipText) {
        notionalValueField.setValue(EMPTY);
        notionalValueField.setToolTipText(tooltipText);
        notionalValueField.setEnabled(false);
        lastNotionalValue = -1;
    }

    /**
     * Skips the write when the size equals the last size, or when the rounded value equals the
     * last value, so pressing refresh twice with the same value sets the size only once. Both last
     * values are recorded before the write is posted.
     */
    private void doSetSize(final long roundedQty, double origNotionalFieldValueUnadjusted) {
        if ((lastSizeSet == roundedQty) && (lastSizeSet != -1)) {
            debug("ignore set size (same as last size) " + roundedQty);
            return;
        }

        long value = (long) Util.strictRound(origNotionalFieldValueUnadjusted, 0);
        if ((lastNotionalValue != -1) && (lastNotionalValue == value)) {
            debug("ignore set size (notional value is same as last value) " + value);
            return;
        }

        debug("set size field to " + roundedQty + "based on notional value " + value);

        lastSizeSet = roundedQty;
        lastNotionalValue = value;

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (ticketOEView != null) {
                    JComponent comp = ticketOEView.getOrderSizeComponent();
                    if (comp instanceof SizeIncrementEditor) {
                        // The size listeners are detached while the size is written, so the change
                        // is not treated as a user edit.
                        removeQuantityListeners();
                        SizeIncrementEditor sizeSpinner = (SizeIncrementEditor) comp;
                        sizeSpinner.setValue(roundedQty);
                        addQuantityListeners();
                    }
                }
            }
        });
    }

    /**
     * When the currencies differ, converts a probe amount of 1000 from the symbol currency to the
     * preferred one. An unchanged amount or an error marks the rate as unsupported, and the label
     * is updated to match. Matching or missing currencies cause no probe.
     */
    private void checkFxConversionRate() {
        if (disposed.get()) {
            return;
        }

        if ((currentSymbolData != null) && (settings != null)) {

            Currency prefCurrency = settings.getCurrency();
            Currency symbolCurrency = tradingCurrency;
            boolean haveCurrencies =
                    ((prefCurrency != null) && (!"none_key".equals(prefCurrency.getID()))) &&
                            ((symbolCurrency != null) && (!"none_key".equals(symbolCurrency.getID())));
            boolean isDifferentCurrencies = haveCurrencies && (prefCurrency.compareTo(symbolCurrency) != 0);

            if (isDifferentCurrencies) {
                double inValue = 1000d;
                Currencies.convertCurrency(inValue, currentSymbolData.getSubscribedSymbolString(), symbolCurrency.getName(),
                        prefCurrency.getName(), true,
                        new Currencies.FxRateListener() {
                            public void handleFxRateEvent(Currencies.FxRateEvent event) {
                                if (disposed.get()) {
                                    return;
                                }
                                boolean fxRateSupported = false;
                                double inValue = 1000d;
                                double adjValue = inValue;

                                if (event.getError() == 0) {
                                    adjValue = event.getConvertedPrice();
                                    if (adjValue != inValue) {
                                        fxRateSupported = true;
                                    }
                                }

                                if (!fxRateSupported) {
                                    debug("unable to convert " + prefCurrency.getName() + " to " + symbolCurrency.getName());
                                    // Posted to the event dispatch thread because these calls
                                    // change Swing components.
                                    SwingUtilities.invokeLater(() -> setFxRateNotSupported());
                                } else {
                                    debug("convert " + symbolCurrency.getName() + " to " + prefCurrency.getName() + " -> rate " + event.getConversionRate());
                                    SwingUtilities.invokeLater(() -> clearFxRateNotSupported());
                                }
                            }
                        });
            }
        }
    }

    private void addNotionalValueListeners() {
        notionalEditListener.addEditListeners();
    }

    private void removeNotionalValueListeners() {
        notionalEditListener.removeEditListeners();
    }

    // Listen for increment actions on the notional value field
    private class NotionalValueListener implements IncrementActionListener {

        /**
         * The spinner whose increment actions are watched; passed in from the constructor as the
         * notional value field.
         */
        private NumberSpinner spinner = null;

        public NotionalValueListener(NumberSpinner aSpinner) {
            spinner = aSpinner;
        }

        private void addEditListeners() {
            spinner.addIncrementActionListener(this);
        }

        private void removeEditListeners() {
            spinner.removeIncrementActionListener(this);
        }

        public void incrementActionPerformed(IncrementEvent e) {
            // Increments that occur while the spinner is committing its text are ignored; other
            // increments recalculate the size from the value.
            if (!notionalValueField.isCommitting()) {
                updateSizeFromNotionalValue();
            }
        }
    }

    /**
     * Null-safe because the size listener exists only for a NumberSpinner size component.
     */
    private void addQuantityListeners() {
        if (quantityEditListener != null) {
            quantityEditListener.addEditListeners();
        }
    }

    private void removeQuantityListeners() {
        if (quantityEditListener != null) {
            quantityEditListener.removeEditListeners();
        }
    }

    // Listen for document edits of the order size field
    private class SizeSpinnerListener implements DocumentListener, IncrementActionListener {

        /**
         * The ticket's order size spinner, given by the constructor.
         */
        private NumberSpinner spinner = null;

        public SizeSpinnerListener(NumberSpinner aSpinner) {
            spinner = aSpinner;
        }

        /**
         * Attaches to the size text field's Document, so typed text changes reach this listener.
         */
        private void addEditListeners() {
            spinner.getTextField().getDocument().addDocumentListener(this);
        }

        private void removeEditListeners() {
            spinner.getTextField().getDocument().removeDocumentListener(this);
        }

        public void insertUpdate(DocumentEvent e) {
        }

        public void removeUpdate(DocumentEvent e) {
        }

        public void changedUpdate(DocumentEvent e) {
        }

        public void incrementActionPerformed(IncrementEvent e) {
        }
    }

    /**
     * Label that shows a currency prefix before a caption. The constructor adds a 22-pixel empty
     * left inset outside any border the look and feel already set.
     */
    private static class CurrencyLabel extends LAFFocusLabel {
        private String myLabel = null;
        private String myCurrency = null;

        CurrencyLabel(String text) {
            super();
            setText(text);
            Border innerBorder = getBorder();
            if (innerBorder != null) {
                Border border =
                        BorderFactory.createCompoundBorder(
                                BorderFactory.createEmptyBorder(0, 22, 0, 0), innerBorder);
                setBorder(border);
            } else {
                setBorder(BorderFactory.createEmptyBorder(0, 22, 0, 0));
            }
        }

        /**
         * Text is trimmed and stored as the caption; the shown text is then rebuilt with the
         * current currency.
         */
        public void setText(String text) {
            if (text != null) {
                text = text.trim();
            }

            myLabel = text;
            doSetText();
        }

        /**
         * Trimmed and stored; null is shown as an empty prefix.
         */
        public void setCurrency(String currency) {
            if (currency != null) {
                currency = currency.trim();
            }

            myCurrency = currency;
            doSetText();
        }

        /**
         * Builds "<currency> <caption>". A caption already starting with that prefix is stripped
         * first, so setText("USD Value") with currency USD still shows "USD Value". A missing
         * currency leaves a leading space, as in " Value".
         */
        private void doSetText() {
            if (myLabel == null) {
                myLabel = EMPTY;
            }
            if (myCurrency == null) {
                myCurrency = EMPTY;
            }

            String prefix = myCurrency + SPACE;
            if (myLabel.startsWith(prefix)) {
                myLabel = myLabel.substring(prefix.length());
            }

            super.setText(prefix + myLabel);
            revalidate();
        }
    }

    /**
     * Prints only at developer output level 2 or higher.
     */
    private void debug(String text) {
        if (StringOut.getDevLevel() >= 2) {
            StringOut.println("Notional Value Field - " + text);
        }
    }



}
