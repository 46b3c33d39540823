package com.rentazo.allocationBunching.view;
import com.rentazo.allocationBunching.ABConstants;
import com.rentazo.allocationBunching.data.commission.ABAbstractCommissionData;
import com.rentazo.allocationBunching.data.commission.ABCommissionInfo;
import com.rentazo.allocationBunching.data.commission.ICommissionEvaluator;
import com.rentazo.allocationBunching.data.commission.SecurityType;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.view.NumberField;
import com.rentazo.util.OEUtil;
import java.awt.Color;
import java.awt.SystemColor;
import java.text.MessageFormat;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Panel for one allocation leg that checks commission entries against the account's minimums and
 * shows value, commission plus fees, and net money.
 */
public class AllocateLegBasePanel extends JPanel implements OEMessageReceivedHandler<OEMessageReceivedEvent> {

    /**
     * The normal colour of the total field, put back on each recompute after a minimum or maximum
     * override has turned it red.
     */
    private Color TOTALS_FGCOLOR = TOTALS_FGCOLOR_DEFAULT;

    private final NumberField settleFxRateField = new NumberField(formatFxRate);

    private final JCheckBox noCommissionCheckbox = new JCheckBox();

    private final JRadioButton centsRadio = new JRadioButton();
    private final JRadioButton basisPointsRadio = new JRadioButton();
    private final JRadioButton flatRateRadio = new JRadioButton();

    private final NumberField centsField = new NumberField(formatDoubleCents);
    private final NumberField basisPointsField = new NumberField(formatDoubleCents);
    private final NumberField flatRateField = new NumberField(formatDouble);
    
    private final FeeTypeComboBox feeTypeCombo = new FeeTypeComboBox(true, true);

    private final NumberField feeAmountField = new NumberField(formatDouble);

    private final NumberField valueField = new NumberField(formatDouble);
    private final NumberField totalCommPlusFeesField = new NumberField(formatDouble);
    private final NumberField netMoneyField = new NumberField(formatDouble);

    private final ExecuteSettleCurrencyComboBox flatRateCurrencyCombo = new ExecuteSettleCurrencyComboBox();
    private final ExecuteSettleCurrencyComboBox feeCurrencyCombo = new ExecuteSettleCurrencyComboBox();
    
    private OEMessage origMessage = null;
    
    private int unallocatedQty = 0;
    private double avgPriceDefault = 0.0;

    private final OtherFeeRate otherFeeRate;

    private boolean initializing = true;
    private SymbolData symbolData = null;

    /**
     * Returns a bit mask of problems: 1 cents, 2 flat fee, 4 other fee, 8 no account commission
     * info, 16 basis points, 32 FX rate. Zero means the entries pass, and the no-commission
     * checkbox returns zero at once. Only the last failing check's message is shown.
     */
    private int checkFees(ABCommissionInfo abcInfo) {
        int errorMask = 0;
        String errorString = "";
        double dCentsMin = 0;
        double dFlatFeeMin = 0;
        double dMiscMin = 0;
        double dBasisPointsMin = 0;

        if (allowNoCommission() && noCommissionCheckbox.isSelected()) {
            return 0;
        }

        int security = getSecurityTypeId();
        ABCommissionInfo abInfo = getCommissionInfo(abcInfo.getRefNode());

        if (abInfo != null) {
            ABAbstractCommissionData commissionData = null;
            // Security type ids: 2 and 4 use option commissions, 1 uses futures commissions
            if (security == 2 || security == 4) {
                commissionData = abInfo.getOptionsCommissions();
            } else if (security == 1) {
                commissionData = abInfo.getFuturesCommissions();
            } else {
                commissionData = abInfo.getStockCommissions();
            }
            if (commissionData != null) {
                if (commissionData.getUseCents() && centsRadio.isSelected()) {
                    double dCentsValue = centsField.getDouble();
                    dCentsMin = commissionData.getCentsMin();
                    if (Double.compare(dCentsValue, dCentsMin) < 0) {
                        errorString = MessageFormat.format(ABConstants.CENTS_FEE_WARNING, Double.toString(dCentsMin));
                        errorMask = errorMask | 1;
                    }
                }

                if (commissionData.getUseFlatFee() && flatRateRadio.isSelected()) {
                    double dFlatFeeValue = flatRateField.getDouble();
                    dFlatFeeMin = commissionData.getFlatFeeMin();
                    if (Double.compare(dFlatFeeValue, dFlatFeeMin) < 0) {
                        errorString = MessageFormat.format(ABConstants.FLAT_FEE_WARNING, Double.toString(dFlatFeeMin));
                        errorMask = errorMask | 2;
                    }
                }

                if (commissionData.getUseBasisPoints() && basisPointsRadio.isSelected()) {
                    double dBasisPointsValue = basisPointsField.getDouble();
                    dBasisPointsMin = commissionData.getBasisPointsMin();
                    if (Double.compare(dBasisPointsValue, dBasisPointsMin) < 0) {
                        errorString = MessageFormat.format(ABConstants.BASIS_POINTS_WARNING, Double.toString(dBasisPointsMin));
                        errorMask = errorMask | 16;
                    }
                }

                String feeType = feeTypeCombo.getSelectedFeeType();
                if (commissionData.getUseMisc() && feeType != null) {
                    double dMiscValue = feeAmountField.getDouble();
                    dMiscMin = commissionData.getMiscMin();
                    if (Double.compare(dMiscValue, dMiscMin) < 0) {
                        errorString = MessageFormat.format(ABConstants.OTHER_FEE_WARNING, Double.toString(dMiscMin));
                        errorMask = errorMask | 4;
                    }
                }

                double max = commissionData.getMaximumTotal();
                double min = commissionData.getMinimumTotal();

                // Non-trading accounts take their limits from the evaluator when one exists;
                // trading accounts keep the limits from the commission data.
                if (!abInfo.getTradingAccount()) {
                    ICommissionEvaluator commissionEvaluator = abInfo.getCommissionEvaluator(getExchange(), getDestination(),
                        getSecurityType(), getNumShares(), avgPriceDefault);
                    if (commissionEvaluator != null) {
                        max = commissionEvaluator.getMaximumFee();
                        min = commissionEvaluator.getMinimumFee();
                    }
                }

                totalCommPlusFeesField.setForeground(SystemColor.controlText);
                // The minimum is applied before the maximum, so if the maximum is below the
                // minimum the maximum wins.
                if (totalCommPlusFeesField.getDouble() < min) {
                    totalCommPlusFeesField.setValue(min);
                    totalCommPlusFeesField.setToolTipText("The total commission has been overridden with a default minimum amount");
                    totalCommPlusFeesField.setForeground(Color.red);
                }

                // A maximum of zero or less means no cap.
                if ((max > 0.0) && (max < totalCommPlusFeesField.getDouble())) {
                    totalCommPlusFeesField.setValue(max);
                    totalCommPlusFeesField.setToolTipText("The total commission has been overridden with a default maximum amount");
                    totalCommPlusFeesField.setForeground(Color.red);
                }
            }
        } else {
            errorString = ABConstants.ACCOUNT_WARNING + " " + abcInfo.getLongName();
            errorMask = errorMask | 8;
        }

        // Check FX rate
        if (errorMask == 0) {
            double fxRate = settleFxRateField.getDouble();
            // Rejects zero and negative rates as well as values too small to use.
            if (fxRate < 0.000001) {
                errorString = "Invalid value for Settle FxRate";
                errorMask = errorMask | 32;
            }
        }

        // After the dialog, each failing field is reset to its minimum, so a second check on
        // unchanged input passes those fields.
        if (errorMask != 0) {
            JOptionPane.showMessageDialog(this, errorString, ABConstants.COMMISSION_WARNING, JOptionPane.ERROR_MESSAGE);

            if ((errorMask & 1) != 0) {
                centsField.setValue(dCentsMin);
            }
            if ((errorMask & 2) != 0) {
                flatRateField.setValue(dFlatFeeMin);
            }
            if ((errorMask & 4) != 0) {
                setFeeAmountField(dMiscMin);
            }
            if ((errorMask & 16) != 0) {
                basisPointsField.setValue(dBasisPointsMin);
            }
        }

        return errorMask;
    }

    private static boolean isZero(double v) {
        // Tolerance of 1e-9 so that a tick value or increment that is near zero is not used as a
        // divisor.
        return (v > -0.000000001 && v < 0.000000001);
    }
        
    private void computeTotals(boolean calculateOtherFeeFromRate) {
        computeTotals(calculateOtherFeeFromRate, null);
    }
    
    private void computeTotals(boolean calculateOtherFeeFromRate, OtherFeeRate optionalUpdatedOtherFeeRates) {
        // Skipped while the panel is loading, so field changes made by the loader do not trigger
        // partial recomputes.
        if (initializing) {
            return;
        }
        updateParentTotalAveragePrice();
        
        // A rate object counts as new only when it is a different instance from the stored one.
        boolean hasNewOtherFeeRates = optionalUpdatedOtherFeeRates != null && optionalUpdatedOtherFeeRates != otherFeeRate;
        if (calculateOtherFeeFromRate || hasNewOtherFeeRates) {
            computeOtherFeeFromRate(optionalUpdatedOtherFeeRates);
        }
        
        // The other fee is still recomputed, but with no commission the value, total and net money
        // fields are left as they are.
        if (allowNoCommission() && noCommissionCheckbox.isSelected()) {
            return;
        }

        int size = 0;
        
        double legAvgPriceAmountExec = 0;
        double legAvgPriceAmountSettle = 0;
        
        double valueSettle = 0;
        double netMoneySettle = 0;

        Double commissionAmount = null;
        Double otherFeeAmount = null;
        
        Currency executeCurrency = getExecuteCurrency();
        Currency settleCurrency = getSettleCurrency();
        
        // If no commission entry is chosen, the commission stays null and adds nothing to the
        // total.
        Currency commissionCurrency = settleCurrency;
        Currency otherFeeCurrency = settleCurrency;
        double fxRate = settleFxRateField.getDouble();

        size = getNumShares();
        legAvgPriceAmountExec = getLegAveragePrice();
        legAvgPriceAmountSettle = convertCurrency(legAvgPriceAmountExec, executeCurrency, executeCurrency, settleCurrency, fxRate);

        // Compute the commission
        if (centsRadio.isSelected() && centsField.getText().length() > 0) {
            // A cents value is in the execute currency
            commissionCurrency = executeCurrency;
            commissionAmount = centsField.getDouble();
            // Cents per share become an amount, e.g. 2 cents on 500 shares is 0.02 * 500 = 10.0.
            commissionAmount = commissionAmount / 100.0;
            commissionAmount = commissionAmount * size;
            
        } else if (flatRateRadio.isSelected() && flatRateField.getText().length() > 0) {
            // A flat rate fee is in the currency chosen in its combo box
            commissionCurrency = flatRateCurrencyCombo.getCurrency();
            commissionAmount = flatRateField.getDouble();
            
        } else if (basisPointsRadio.isSelected() && basisPointsField.getText().length() > 0) {
            // If adding a basis point then the value will be in the execute currency.
            commissionCurrency = executeCurrency;
            commissionAmount = basisPointsField.getDouble();
            // For example, 5 basis points on 200 shares at 50.0 is 5 * 0.0001 * 200 * 50 = 5.0, or
            // 500.0 for options.
            commissionAmount = commissionAmount * 0.0001 * size * legAvgPriceAmountExec;

            // The multiplier for options is 100
            SecurityType securityType = getSecurityType();
            if (securityType == SecurityType.OPTION || securityType == SecurityType.FUTURE_OPTION) {
                commissionAmount = commissionAmount * 100.0;
            }
        }
            
        // Option legs are valued per 100 units, so 3 contracts count as 300.
        int sizeContract = size;
        double legPriceAmount = legAvgPriceAmountSettle;
        SecurityType securityType = getSecurityType();
        
        if (securityType == SecurityType.OPTION || securityType == SecurityType.FUTURE_OPTION) {
            sizeContract = size * 100;
            
        } else if (securityType == SecurityType.FUTURE) {
            SymbolData sd = symbolData;
            if (sd != null) {
                double tickValue = OEUtil.getTickValue(sd);
                double tickIncrement = sd.getTickIncrement(legAvgPriceAmountSettle);
                if (!isZero(tickIncrement) && !isZero(tickValue)) {
                    // Turns a price into money per contract, e.g. tick value 12.5 over increment
                    // 0.25 gives 50 per point, so a price of 100 is worth 5000.
                    legPriceAmount = (tickValue / tickIncrement) * legAvgPriceAmountSettle;
                }
            }
        }

        valueSettle = sizeContract * legPriceAmount;
        // Net money starts equal to the value; fees are applied below.
        netMoneySettle = sizeContract * legPriceAmount;

        String feeType = feeTypeCombo.getSelectedFeeType();
        if (feeType != null && feeAmountField.getText().length() > 0) {
            otherFeeCurrency = feeCurrencyCombo.getCurrency();
            otherFeeAmount = feeAmountField.getDouble();
        }

        // Convert the commission and other fee, then add them together
        double totalCommissionAndFees = 0.0;
        if (commissionAmount != null) {
            // Commission and other fee are converted with the same FX rate as the leg price before
            // being added together.
            commissionAmount = convertCurrency(commissionAmount, commissionCurrency, executeCurrency, settleCurrency, fxRate);
        }
        if (otherFeeAmount != null) {
            otherFeeAmount = convertCurrency(otherFeeAmount, otherFeeCurrency, executeCurrency, settleCurrency, fxRate);
        }
        if (commissionAmount != null) {
            totalCommissionAndFees += commissionAmount.doubleValue();
        }
        if (otherFeeAmount != null) {
            totalCommissionAndFees += otherFeeAmount.doubleValue();
        }
        
        totalCommPlusFeesField.setValue(totalCommissionAndFees);
        totalCommPlusFeesField.setToolTipText(null);
        totalCommPlusFeesField.setForeground(TOTALS_FGCOLOR);
        
        // Add or subtract the totals to value depending on whether the leg is Buy or Sell.

        boolean isSell = isSell(origMessage);
        // A sell receives value less fees and a buy pays value plus fees, e.g. value 10000 and
        // fees 15 give 9985 or 10015.
        if (isSell) {
            netMoneySettle = netMoneySettle - totalCommissionAndFees;
        } else {
            netMoneySettle = netMoneySettle + totalCommissionAndFees;
        }

        valueField.setValue(valueSettle);
        netMoneyField.setValue(netMoneySettle);
    }

    /**
     * Transfers values from the action to the panel.
     */
    public void updatePanelFromAction(NeoAction allocationAction, Integer unallocatedQty, boolean isOriginalValue) {
        // Stays true until every field is loaded, so listener-driven recomputes are ignored during
        // loading.
        this.initializing = true;

        loadDefaultsFromOriginalMessage();
        
        // A null quantity keeps the previous unallocated quantity.
        if (unallocatedQty != null) {
            this.unallocatedQty = unallocatedQty.intValue();
        }

        OrderAttributes attributes = (OrderAttributes)allocationAction.getAttributes();
        // An action without attributes falls back to the parent selection and field defaults.
        if (attributes == null) {
            setSelectedIndexToParent();
            initFieldDefaults();
        } else {
            loadFromActionAttributes(attributes, isOriginalValue);
        }
        
        updateComponentState();
        
        // Must be cleared before the recompute, because computeTotals returns at once while
        // initializing is true.
        this.initializing = false;
    
        // True forces the other fee to be recomputed from its rate.
        computeTotals(true);
    }

    /**
     * Transfers values from the panel to the action.
     */
    public void updateActionFromPanel(NeoAction allocationAction) {
        if (allocationAction != null) {
            ABCommissionInfo commissionInfo = getSelectedAccountCommissionInfo();

            OrderAttributes attributes = (OrderAttributes)allocationAction.getAttributes();
            
            OEMessage originalOrderMessage = getOriginalOrderMessage();

            // Without commission info for the selected account nothing is saved.
            if (attributes != null && commissionInfo != null) {
                // Cleared first so that values from an earlier save do not remain beside the new
                // ones.
                attributes.clear();
                
                updateActionFromOriginalMessage(allocationAction, originalOrderMessage);
                saveToActionAttributes(attributes, originalOrderMessage, commissionInfo);
            }
        }
    }
}
