package com.rentazo.fa.plugin.targetManager;

import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.StrictRoundDecimalFormat;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UniversalNumberFormat;
import com.rentazo.fa.data.attribute.Attribute;
import com.rentazo.fa.data.attribute.DoubleAttribute;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.CurrencySubscriptionException;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.resources.FieldIDBundle;
import com.rentazo.fa.view.IncrementEditorRoundingAlert;
import com.rentazo.fa.view.action.defaultactions.orderchangeticket.OEActionUtil;
import com.rentazo.fa.view.oe.SchonfeldPortfolioRefIdComboBox;
import com.rentazo.fa.view.oe.TradeRationaleComboBox;
import com.rentazo.fa.view.oe.UrgencyComboBox;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorListener;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;
import java.util.List;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class TargetDetailPanel extends JPanel implements QuantityCalculatorListener
{
// ------------------------------ FIELDS ------------------------------

    private TargetPluginPanel parentTargetPluginPanel = null;

    private TargetSizeField sizeTextField = new TargetSizeField();
    private JTextField priceTextField = new JTextField();
    private JTextField hedgeTextField = new JTextField();
    private UrgencyComboBox urgencyCB = null;
    private TradeRationaleComboBox tradeRationaleCB = null;
    private SchonfeldPortfolioRefIdComboBox portfolioRefCB = null;
    private JTextField reasonCodeTextField = null;
    private JTextField userStrategyTextField = null;

    private final JPanel formPanel = new JPanel();

    private Long orderSize = null;
    private SymbolData symbolData = null;

// -------------------------- OTHER METHODS --------------------------
    private void handleApplyUpdateSizeAction(OrderAttributes orderAttributes, int updateSizeMode, List<String> returnErrors)
    {
        // Snapshot the shared fields once so every branch below works from the same symbol and
        // order size, even if the fields are replaced while this runs.
        final SymbolData symbolData = this.symbolData;
        int sizeFinal;
        boolean wasRounded = false;
        Integer newTargetSize = null;
        Integer currentTargetSize = null;
        Long currentOrderSize = orderSize;

        try
        {
            // The size field is read on the event thread and this call blocks until the read is
            // done. If the read fails, currentTargetSize stays null and modes 2 to 5 report an
            // error instead of changing the size.
            InvokeLater invoker = new InvokeLater()
            {
                public void run()
                {
                    Integer qty = getTargetSizeNullIfEmpty();
                    setObject(qty);
                }
            };
            invoker.invokeAndWait();
            currentTargetSize = (Integer) invoker.getObject();
        }
        catch (Exception e)
        {
            StringOut.printException(e);
        }

        // Get order attributes
        Integer quantity = getIntegerValue(orderAttributes, 64776);
        Integer operator = getIntegerValue(orderAttributes, 64777);
        String notionalCurrency = getStringValue(orderAttributes, 64782);
        String notionalPriceType = getStringValue(orderAttributes, 64783);
        Double notionalAmount = getDoubleValue(orderAttributes, 64781);
        Integer numberLotsAdj = getIntegerValue(orderAttributes, 64779);

        // 0 means increment, anything else decrement
        if (operator == null)
        {
            // A missing operator is treated as increment.
            operator = 0;
        }

        // Handle the different cases
        if (updateSizeMode == 3)
        {
            // Static step. Example: current 100, decrement 250 gives -150, clamped to 0.
            if (currentTargetSize != null && quantity != null)
            {
                int qty = 0;
                if (operator == 0)
                {
                    qty = currentTargetSize + quantity;
                }
                else
                {
                    qty = currentTargetSize - quantity;
                }
                if (qty < 0)
                {
                    qty = 0;
                }
                newTargetSize = qty;
            }
            else
            {
                returnErrors.add("Unable to Update Target Size by Static Increment/Decrement<br>");
            }
        }
        else if (updateSizeMode == 4)
        {
            if (currentTargetSize != null && numberLotsAdj != null)
            {
                int qty = -1;
                int changeValue = 0;
                long roundLotValue = Long.MIN_VALUE;

                // If symbolData is null, changeValue stays 0, so the lot adjustment leaves the
                // size unchanged.
                if (symbolData != null)
                {
                    // get roundlot quantity
                    SymbolAttributeData roundLotSizeSAD = symbolData.getAttribute(2352);
                    // symbol does not have round lot quantity,
                    // get default quantity
                    if (roundLotSizeSAD == null || ((Long) roundLotSizeSAD.getValue()).longValue() == 0)
                    {
                        // Falls back to the configured default size, or 100 if it is not set.
                        // Example: 3 lots become 300.
                        double adjustValue = CustomDefaultsUtil.getDoubleProperty(symbolData,
                                OESettingsData.getDefaults(), symbolData
                                        .getSubscribedSymbolString(), "oe.default.size", 100);
                        changeValue = (int) (numberLotsAdj * adjustValue);
                    }
                    else
                    {
                        roundLotValue = ((Long) roundLotSizeSAD.getValue()).longValue();
                        double adjustValue = roundLotValue;
                        changeValue = (int) (numberLotsAdj * adjustValue);
                    }
                }

                // roundLotValue keeps its Long.MIN_VALUE marker when the default size was used or
                // symbolData is null, so rounding only happens against a real round lot. With
                // round lot 100, 2 lots and a current size of 250, increment gives 250 + 200 - 50
                // = 400. Decrement only drops the remainder, giving 200, and does not subtract the
                // lot change.
                if (roundLotValue != Long.MIN_VALUE
                        && currentTargetSize % roundLotValue != 0)
                {
                    wasRounded = true;
                    if (operator == 0)
                    {
                        qty = (int) (currentTargetSize + ((changeValue)
                                - (currentTargetSize % roundLotValue)));
                    }
                    else
                    {
                        qty = (int) (currentTargetSize - (currentTargetSize % roundLotValue));
                    }
                }
                else
                {
                    if (operator == 0)
                    {
                        qty = currentTargetSize + changeValue;
                    }
                    else
                    {
                        qty = currentTargetSize - changeValue;
                    }
                }
        
                if (qty < 0)
                {
                    qty = 0;
                }
                newTargetSize = qty;
            }
            else
            {
                returnErrors.add("Unable to Update Target Size by Lot Increment/Decrement<br>");
            }
        }
        else if (updateSizeMode == 2)
        {
            StringBuilder message = new StringBuilder();

            if (currentTargetSize != null && notionalAmount != null && symbolData != null)
            {
                if (getNotionalCalcError(symbolData, message, false))
                {
                    returnErrors.add(message.toString());
                }
                else
                {
                    // Without explicit settings, the notional is in USD and priced from the last
                    // price.
                    String currencyStr = "USD";
                    if (notionalCurrency != null)
                    {
                        currencyStr = notionalCurrency;
                    }
                    String priceTypeStr = FieldIDBundle.LAST_STRING;
                    if (notionalPriceType != null)
                    {
                        priceTypeStr = notionalPriceType;
                    }

                    Currency currency = Currencies.getCurrencyByID(currencyStr);
                    Currency symbolCurrency = null;
                    SymbolAttributeData sad = symbolData.getAttribute(258);
                    if (sad != null)
                    {
                        String sadSymbol = sad.getFormattedString();
                        if (sadSymbol != null)
                        {
                            symbolCurrency = Currencies.getCurrencyByName(sadSymbol);
                        }
                    }

                    double notionalPrice = notionalAmount;
                    if (symbolCurrency == null)
                    {
                        returnErrors.add("Unable to Update Target Size for Notional Value: Unable to get symbol currency.<br>");
                        // Returning here skips both the order size check and the field update, so
                        // the size field keeps its old value.
                        return;
                    }

                    if (symbolCurrency.compareTo(currency) != 0)
                    {
                        try
                        {
                            notionalPrice =
                                    Currencies.convertCurrency(notionalAmount, symbolData.getSubscribedSymbolString(), currency.getName(),
                                            symbolCurrency.getName());
                        }
                        catch (CurrencySubscriptionException e)
                        {
                            // If the conversion fails, the unconverted amount is used and the
                            // calculation goes on.
                            StringOut.printException(e);
                        }
                    }

                    double symbolPrice = OEActionUtil.getPriceFromType(symbolData, priceTypeStr, 0);
                    int qty = 0;

                    if (symbolPrice == 0)
                    {
                        returnErrors
                                .add("Unable to Update Target Size for Notional Value: Price is 0.0. You can only use Notional with positive prices.<br>");
                        return;
                    }

                    // Example: notional 10000 at price 50 gives 200 shares. For a future with
                    // ratio 50, that becomes 4 contracts.
                    double dblQty = notionalPrice / symbolPrice;

                    if (symbolData.isFuture())
                    {
                        double tickRatio = 1;
                        double tickValue = OEUtil.getTickValue(symbolData);
                        double tickIncrement = symbolData.getTickIncrement(symbolPrice);

                        if ((tickValue > 0) && (tickIncrement > 0))
                        {
                            tickRatio = tickValue / tickIncrement;
                            dblQty = dblQty / tickRatio;
                        }
                        else
                        {
                            returnErrors
                                    .add("Unable to Update Target Size for Notional Value: Tick Value or Tick Increment is 0.0. " +
                                            "You can only use Notional with positive values.<br>");
                            return;
                        }
                    }

                    // The cast to long truncates the fraction before rounding. Unlike the other
                    // modes, the result is not clamped at zero here.
                    qty = (int) OEActionUtil.getNotionalRoundedValue(symbolData, (long) dblQty);
                    newTargetSize = qty;
                }
            }
            else
            {
                returnErrors.add("Unable to Update Target Size for Notional Value<br>");
            }
        }
        else if (updateSizeMode == 5)
        {
            StringBuilder message = new StringBuilder();

            if (currentTargetSize != null && notionalAmount != null && symbolData != null)
            {
                if (getNotionalCalcError(symbolData, message, true))
                {
                    returnErrors.add(message.toString());
                }
                else
                {
                    // A copy of the operator, fixed for the rest of this branch.
                    final int incDecOperator = operator;
                    String currencyStr = "USD";
                    if (notionalCurrency != null)
                    {
                        currencyStr = notionalCurrency;
                    }
                    String priceTypeStr = FieldIDBundle.LAST_STRING;
                    if (notionalPriceType != null)
                    {
                        priceTypeStr = notionalPriceType;
                    }

                    double symbolPrice = OEActionUtil.getPriceFromType(symbolData, priceTypeStr, 0);

                    Currency currency = Currencies.getCurrencyByID(currencyStr);
                    Currency symbolCurrency = null;
                    SymbolAttributeData sad = symbolData.getAttribute(258);
                    if (sad != null)
                    {
                        String sadSymbol = sad.getFormattedString();
                        if (sadSymbol != null)
                        {
                            symbolCurrency = Currencies.getCurrencyByName(sadSymbol);
                        }
                    }

                    double notionalPrice = notionalAmount;
                    if (symbolCurrency == null)
                    {
                        returnErrors.add("Unable to Update Target Size for Notional Increment/Decrement: Unable to get symbol currency.<br>");
                        return;
                    }

                    if (symbolCurrency.compareTo(currency) != 0)
                    {
                        try
                        {
                            notionalPrice =
                                    Currencies.convertCurrency(notionalAmount, symbolData.getSubscribedSymbolString(), currency.getName(),
                                            symbolCurrency.getName());
                        }
                        catch (CurrencySubscriptionException e)
                        {
                            StringOut.printException(e);
                        }
                    }

                    long shareCt = currentTargetSize;
                    long newSize = 0;

                    double currentNotional;
                    double newNotional = 0;

                    if (symbolPrice == 0)
                    {
                        returnErrors
                                .add("Unable to Update Target Size for Notional Increment/Decrement: Price is 0.0. You can only use Notional with positive prices.<br>");
                        return;
                    }

                    // With no current size, one unit's price is taken as the starting notional.
                    // For futures, this value is recomputed below from shareCt, so a size of 0
                    // starts from 0 there.
                    currentNotional = shareCt != 0 ? (shareCt * symbolPrice) : symbolPrice;

                    if (symbolData.isFuture())
                    {
                        double tickRatio = 1;
                        double tickValue = OEUtil.getTickValue(symbolData);
                        double tickIncrement = symbolData.getTickIncrement(symbolPrice);

                        if ((tickValue > 0) && (tickIncrement > 0))
                        {
                            tickRatio = tickValue / tickIncrement;
                            // The price is scaled by the tick ratio, so the division below gives
                            // contracts. Example: price 50, tick value 12.5, tick increment 0.25:
                            // ratio 50, so each contract is worth 2500.
                            currentNotional = (shareCt * tickRatio) * symbolPrice;
                            symbolPrice = symbolPrice * tickRatio;
                        }
                        else
                        {
                            returnErrors
                                    .add("Unable to Update Target Size for Notional Increment/Decrement: Tick Value or Tick Increment is 0.0. " +
                                            "You can only use Notional with positive values.<br>");
                            return;
                        }
                    }

                    if (incDecOperator == 0)
                    {
                        newNotional = currentNotional + notionalPrice;
                    }
                    else
                    {
                        newNotional = currentNotional - notionalPrice;
                    }

                    // Example for shares: 100 at 50 gives 5000; adding 2000 gives 7000 / 50 = 140
                    // before rounding.
                    double dblNewSize = newNotional / symbolPrice;
                    newSize = OEActionUtil.getNotionalRoundedValue(symbolData, (long) dblNewSize);

                    if (newSize < 0)
                    {
                        newSize = 0;
                    }
                    newTargetSize = (int) newSize;
                }
            }
            else
            {
                returnErrors.add("Unable to Update Target Size for Notional Increment/Decrement<br>");
            }
        }
        else
        {
            // Any other mode sets the target directly to the given quantity. If that attribute is
            // missing, newTargetSize is null and nothing below runs.
            newTargetSize = quantity;
        }

        // Check to ensure that the target quantity is not less than the order quantity
        if (newTargetSize != null)
        {
            if (currentOrderSize != null)
            {
                // The order size is compared as an int.
                int currentSize = currentOrderSize.intValue();
                if (newTargetSize < currentSize)
                {
                    returnErrors.add("Unable to Update Target Size to a value smaller than the Order Size<br>");
                }
            }

            // Make the change on the UI
            sizeFinal = newTargetSize;
            // Final copies are needed for capture by the anonymous class.
            final boolean wasRoundedFinal = wasRounded;
            try
            {
                (new InvokeLater()
                {
                    @Override
                    public void run()
                    {
                        setTargetSizeField(sizeFinal);

                        // Display the rounded alert, if necessary
                        if (wasRoundedFinal)
                        {
                            // The alert only appears when the lot branch snapped the size to a
                            // round lot multiple.
                            IncrementEditorRoundingAlert roundedAlert = new IncrementEditorRoundingAlert(sizeTextField,
                                    "Size Rounded to next Round Lot Quantity");
                            roundedAlert.showRoundedAlertPopup();
                        }
                    }
                }).invokeAndWait();
            }
            catch (Exception e)
            {
                StringOut.printException(e);
            }
        }
    }

    /**
     * Returns true if the symbol type cannot use the notional calculator. The prefix is always
     * appended, even when there is no error, so callers should read msgString only on true. The
     * first matching type decides the message.
     */
    private boolean getNotionalCalcError(SymbolData symbolData, StringBuilder msgString, boolean isIncDecCalculation)
    {
        // Check if the order ticket can handle calculations for this symbol type
        boolean hasError = false;
        if (isIncDecCalculation)
        {
            msgString.append("Unable to Update Target Size for Notional Increment/Decrement: ");
        }
        else
        {
            msgString.append("Unable to Update Target Size for Notional Value: ");
        }
        if (SymbolDataUtil.isSpreadOrMultiLegType(symbolData))
        {
            msgString.append("Spreads or multileg symbols are not supported in the calculator");
            hasError = true;
        }
        else if (symbolData.isAnyOption())
        {
            msgString.append("Options are not supported in the calculator");
            hasError = true;
        }
        else if (symbolData.isCashItem())
        {
            msgString.append("Cash symbols are not supported in the calculator");
            hasError = true;
        }
        else if (symbolData.isIndex())
        {
            msgString.append("Indices are not supported in the calculator");
            hasError = true;
        }
        return hasError;
    }
    /**
     * Returns null when the attribute is missing or is not a StringAttribute. No conversion
     * between attribute types is attempted.
     */
    private String getStringValue(OrderAttributes orderAttributes, int fieldID)
    {
        String strValue = null;
        Attribute attr = (Attribute) orderAttributes.get(fieldID);
        if (attr instanceof StringAttribute)
        {
            strValue = ((StringAttribute) attr).getString();
        }
        return strValue;
    }
    /**
     * Returns null when the attribute is missing or is not an IntegerAttribute.
     */
    private Integer getIntegerValue(OrderAttributes orderAttributes, int fieldID)
    {
        Integer value = null;
        Attribute attr = (Attribute) orderAttributes.get(fieldID);
        if (attr instanceof IntegerAttribute)
        {
            value = ((IntegerAttribute) attr).getInteger();
        }
        return value;
    }
    /**
     * Returns null when the attribute is missing or is not a DoubleAttribute.
     */
    private Double getDoubleValue(OrderAttributes orderAttributes, int fieldID)
    {
        Double value = null;
        Attribute attr = (Attribute) orderAttributes.get(fieldID);
        if (attr instanceof DoubleAttribute)
        {
            value = ((DoubleAttribute) attr).getDouble();
        }
        return value;
    }
    /**
     * Relayout is queued on the event thread and runs after the current event. The parent window
     * is repacked only when one is set.
     */
    private void doRePack()
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                formPanel.invalidate();
                TargetDetailPanel.this.revalidate();
                if (parentTargetPluginPanel != null)
                {
                    parentTargetPluginPanel.pack();
                }
            }
        });
    }
    public int getTargetSize()
    {
        return getTargetSizeField();
    }
    private void setTargetSizeField(int qty)
    {
        sizeTextField.setValue(qty);
    }
    /**
     * An empty field reads as 0. Use getTargetSizeNullIfEmpty when empty must differ from zero. A
     * value of the wrong type is printed and also reads as 0.
     */
    private int getTargetSizeField()
    {
        int qty = 0;
        try
        {
            // sizeTextField is editable,
            // allow for null
            Integer value = (Integer) sizeTextField.getValue();
            if (value != null)
            {
                qty = value.intValue();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return qty;
    }
    /**
     * Returns null for an empty field or a value that cannot be read.
     */
    private Integer getTargetSizeNullIfEmpty()
    {
        Integer qty = null;
        try
        {
            // sizeTextField is editable,
            // allow for null
            Integer value = (Integer) sizeTextField.getValue();
            if (value != null)
            {
                qty = value;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return qty;
    }
    /**
     * Zero clears the field, so a zero price and no price look the same. Without a symbol, the
     * price is shown to 4 decimals instead of the symbol's price bases.
     */
    private void setTargetPriceField(double price)
    {
        if (price == 0.0)
        {
            priceTextField.setText("");
        }
        else
        {
            String priceStr;
            if (symbolData != null)
            {
                priceStr = NumberFormatUtil.roundDoubleToDollarDisplay(price, symbolData.getServerPriceBase(), symbolData.getDisplayPriceBase());
            }
            else
            {
                priceStr = NumberFormatUtil.roundDoubleTo(price, 4);
            }
            priceTextField.setText(priceStr);
        }
    }
    /**
     * An empty or unparseable field reads as 0, matching the cleared field written for a zero
     * price.
     */
    private double getTargetPriceField()
    {
        double price = 0D;
        try
        {
            UniversalNumberFormat format = new UniversalNumberFormat(new StrictRoundDecimalFormat());
            format.setPriceBases(getServerPriceBase(), getDisplayPriceBase());
            String priceString = priceTextField.getText().trim();
            if (Util.isNotEmpty(priceString))
            {
                Number number = format.parse(priceString);
                price = number.doubleValue();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return price;
    }
    /**
     * Returns null for an empty field and also when parsing fails.
     */
    private Double getTargetPriceNullIfEmpty()
    {
        Double price = null;
        try
        {
            String priceString = priceTextField.getText().trim();
            if (Util.isNotEmpty(priceString))
            {
                UniversalNumberFormat format = new UniversalNumberFormat(new StrictRoundDecimalFormat());
                format.setPriceBases(getServerPriceBase(), getDisplayPriceBase());
                Number number = format.parse(priceString);
                price = number.doubleValue();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return price;
    }
    private void setHedgeSymbolField(String hedgeSymbol)
    {
        hedgeTextField.setText(hedgeSymbol);
    }
    private String getHedgeSymbolField()
    {
        return hedgeTextField.getText().trim();
    }
    /**
     * An unknown or empty wire value selects the first item, if there is one, rather than leaving
     * the previous selection.
     */
    public void setTargetUrgencyWireValue(String wireValue)
    {
        if (urgencyCB != null)
        {
            String displayValue = UrgencyComboBox.getDisplayValue(wireValue);
            if (!Util.isEmpty(displayValue))
            {
                // if display value is not empty
                // then set the selected urgency field
                urgencyCB.setSelectedItem(displayValue);
            }
            else if (urgencyCB.getItemCount() > 0)
            {
                // else set selection to first urgency field
                urgencyCB.setSelectedIndex(0);
            }
        }
    }
    /**
     * Maps the selected display value back to its wire value. Returns null if there is no combo
     * box or nothing is selected.
     */
    private String getTargetUrgencyWireValue()
    {
        if (urgencyCB != null)
        {
            String displayValue = (String) urgencyCB.getSelectedItem();
            if (!Util.isEmpty(displayValue))
            {
                return UrgencyComboBox.getWireValue(displayValue);
            }
        }
        return null;
    }
    private String getTargetUrgencyDisplayValue()
    {
        if (urgencyCB != null)
        {
            return urgencyCB.getUrgency();
        }
        return null;
    }
    /**
     * A value not in the list is added, so a stored rationale is kept as is. An empty value
     * selects the first item.
     */
    public void setTradeRationale(String value)
    {
        if (tradeRationaleCB != null)
        {
            if (!Util.isEmpty(value))
            {
                // if value is not empty
                // then set the selected trade rationale field
                tradeRationaleCB.setSelectedItemAddIfMissing(value);
            }
            else if (tradeRationaleCB.getItemCount() > 0)
            {
                // else set selection to first trade rationale field
                tradeRationaleCB.setSelectedIndex(0);
            }
        }
    }
    /**
     * An empty selection is returned as null.
     */
    private String getTradeRationale()
    {
        if (tradeRationaleCB != null)
        {
            String value = (String) tradeRationaleCB.getSelectedItem();
            if (!Util.isEmpty(value))
            {
                return value;
            }
        }
        return null;
    }
    private void setReasonCode(String value)
    {
        if (reasonCodeTextField != null)
        {
            reasonCodeTextField.setText(value);
        }
    }
    /**
     * Blank text is returned as null, so empty and missing read the same way.
     */
    private String getReasonCode()
    {
        String value = null;
        if (reasonCodeTextField != null)
        {
            value = reasonCodeTextField.getText().trim();
            if (value.isEmpty())
            {
                value = null;
            }
        }
        return value;
    }
    private void setUserStrategy(String value)
    {
        if (userStrategyTextField != null)
        {
            userStrategyTextField.setText(value);
        }
    }
    /**
     * Blank text is returned as null, the same as when the field does not exist.
     */
    private String getUserStrategy()
    {
        String value = null;
        if (userStrategyTextField != null)
        {
            value = userStrategyTextField.getText().trim();
            if (value.isEmpty())
            {
                value = null;
            }
        }
        return value;
    }
    /**
     * A value not in the list is added. An empty value selects the first item, if there is one.
     */
    public void setPortfolioRefId(String value)
    {
        if (portfolioRefCB != null)
        {
            if (!Util.isEmpty(value))
            {
                // if value is not empty
                // then set the selected portfolio ref field
                portfolioRefCB.setSelectedItemAddIfMissing(value);
            }
            else if (portfolioRefCB.getItemCount() > 0)
            {
                // else set selection to first portfolio ref field
                portfolioRefCB.setSelectedIndex(0);
            }
        }
    }
}
