/*
 * Extends the risk-arbitrage PAIRS ticket with a second basket ratio stored under RATIO2, so one
 * ratio can be shown as the buy ratio and the other as the sell ratio. init adds a spinner for
 * this ratio. getParamPanel places it between the first ratio and cash. valueChanged keeps it in
 * step with the main leg's price multiplier. The remaining overrides move the value between the
 * ticket's basket attribute and the monitored pair's string attribute: they default it, validate
 * it, copy it in both directions, describe it, and pass it into price calculations.
 */
package com.rentazo.fa.view.oe.pairs.strategy;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbol;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.MonitoredPair;
import com.rentazo.fa.view.oe.pairs.AbstractMultiLegStrategy;
import com.rentazo.fa.view.oe.pairs.attributes.PairsAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PairsLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.SpinnerBasketAttribute;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;

/**
 * Risk Arbitrage type PAIRS ticket that adds a second ratio to the basket,
 * so a buy-side ratio and a sell-side ratio can be set separately.
 */

public class CSFBPAIRSDUALRATIOStrategy extends CSFBPAIRSRISKARBStrategy {
    /**
     * The same string serves as the basket attribute name, the monitored pair attribute key and
     * the column name, so all of them must stay identical.
     */
    protected static final String RATIO2 = "Ratio2"; //name of the second ratio column

    protected SpinnerBasketAttribute ratio2;
    /**
     * The initial text is replaced in postInit depending on the ticket mode.
     */
    protected JLabel ratio2Label = new JLabel("Buy Ratio: ");

    /**
     * Initializes this instance.
     *
     * @return true for successful; false otherwise
     */
    public boolean init() {
        isRatioLocked = false;

        // The parent's result is what this method returns, but the second ratio is added whether
        // that result is true or false.
        boolean retValue = super.init();

        // The spinner uses the PRICE flavor and FIX tag 848, and its value is sent as a string. It
        // starts at 1.0 because that value is set directly on the JSpinner component.
        ratio2 = new SpinnerBasketAttribute(getTicketId(), RATIO2, SpinnerBasketAttribute.Flavor.PRICE);
        ratio2.oeId(848).
                transform(new PairsAttribute.DoubleToStringValueTransformer());
        ((JSpinner) ratio2.getComponent()).setValue(1.0);
        addBasketAttribute(ratio2);

        return retValue;
    }

    /**
     * Creates and returns the param panel composite.
     *
     * @return the param panel
     */
    public JPanel getParamPanel() {
        CellConstraints cc = new CellConstraints();
        // Column 2 holds the labels, column 4 the editors and column 6 the suggest button. Rows 2,
        // 4, 6 and 8 hold limit, ratio, second ratio and cash, with 2dlu gaps between them.
        JPanel paramPanel = new JPanel(
                new FormLayout("8dlu, left:[35dlu,default], 2dlu, fill:[90px,default,120px], 2dlu, 8dlu:grow",
                        "3dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 3dlu"));
        paramPanel.add(new JLabel(limit.getName() + ": "), cc.xy(2, 2));
        paramPanel.add(ratioLabel, cc.xy(2, 4));
        paramPanel.add(ratio2Label, cc.xy(2, 6));
        paramPanel.add(new JLabel(cash.getName() + ": "), cc.xy(2, 8));

        paramPanel.add(limit.getComponent(), cc.xy(4, 2));
        paramPanel.add(ratio.getComponent(), cc.xy(4, 4));
        paramPanel.add(ratio2.getComponent(), cc.xy(4, 6));
        paramPanel.add(cash.getComponent(), cc.xy(4, 8));
        paramPanel.add(btnSuggestLimitPrice, cc.xy(6, 2));

        paramPanel.setBorder(ViewDefaults.getTitleBorder(BLANK));
        return paramPanel;
    }

    public void postInit() {
        super.postInit();

        // SETUP mode labels the second ratio as the buy ratio; every other mode labels it as the
        // sell ratio.
        if (this.getCurrentMode().equals(AbstractMultiLegStrategy.Mode.SETUP)) {
            this.ratio2Label.setText("Buy Ratio: ");
        } else {
            this.ratio2Label.setText("Sell Ratio: ");
        }
    }

    /**
     * Method to take action when an attribute has changed
     *
     * @param attr the changed attribute
     */
    public void valueChanged(PairsAttribute attr) {
        // The parent always handles the change first. The flag below only limits the extra work in
        // this method.
        super.valueChanged(attr);

        if (isChangeInProgress) {return;}

        // While this flag is set, any valueChanged call that arrives before it is cleared returns
        // right after the parent's handling. This covers calls that follow from the setValue calls
        // below.
        isChangeInProgress = true;

        if (attr instanceof PairsLegAttribute) {
            if (attr.getName().equals(SHARES)) {
                //copy the main leg's ratio into the second basket ratio
                if (((PairsLegAttribute) attr).getLeg().getLegNum() == mainQtyLeg) {
                    PairsAttribute legRatio = getModel(false)
                            .getLeg(mainQtyLeg).getLegAttribute(PRICE_MULTIPLIER);
                    PairsAttribute basketRatio = getModel(false).getBasketAttribute(RATIO2);
                    if (legRatio != null && legRatio.getValue() != null &&
                            basketRatio != null) {
                        basketRatio.setValue(legRatio.getValue());
                    }
                }
            }
        }

        // When syncValues returns true for the multiplier and RATIO2 pair, the main leg's shares
        // are recomputed from the basket "Qty" attribute.
        if (syncValues(attr, PRICE_MULTIPLIER, RATIO2, mainQtyLeg)) {
            PairsAttribute qtyAttr = getModel(false).getBasketAttribute("Qty");
            setSharesFromQty(qtyAttr, mainQtyLeg);
        }

        isChangeInProgress = false;
    }

    public Object validateValueForColumn(SyntheticSymbol ssym, Object value,
                                         String columnName) throws IllegalArgumentException {
        super.validateValueForColumn(mPair, value, columnName);

        //add column-specific validation code below here
        if (value != null) {

            // For RATIO2, a blank value becomes "1.0". A parseable value such as "1.25" is
            // returned unchanged, and "abc" throws. Other columns return their value unchanged
            // after the parent check, and the parent's return value is discarded.
            if (RATIO2.equals(columnName)) {
                //return the default "1.0" if the value is blank
                //return the value if it is a valid number
                //throw IllegalArgumentException if the value is invalid
                if (value.toString().trim().length() == 0) {
                    return "1.0";
                } else {
                    try {
                        Double.parseDouble(value.toString());
                    } catch (Exception ex) {
                        throw new IllegalArgumentException("Expecting a number.");
                    }
                }
            }
        }

        return value;
    }


    /**
     * If the mPair was not successfully populated from the ticket this method
     * will return null.
     */
    public MonitoredPair createSyntheticSymbol() {
        //first call the parent version
        MonitoredPair mPair = super.createSyntheticSymbol();

        //add any specialized behavior below here
        try {
            // This puts "1.0" under RATIO2 first, and the ticket's value then overwrites it when
            // that value is non-null. Any exception is logged, and the pair is still returned.
            initializeSyntheticSymbol(mPair);
            if (getModel(false).getBasketAttribute(RATIO2).getValue() != null) {
                mPair.putAttribute(RATIO2,
                        getModel(false).getBasketAttribute(RATIO2).getValue().toString());
            }
        } catch (Exception e) {
            Log.err(this, "Error creating monitored pair from ticket", e);
        }

        return mPair;
    }


    public String[] getSyntheticSymbolAttributeNames() {
        // Attribute names in column order: first ratio, second ratio, then cash.
        final String columns[] = {
                "Ratio",
                RATIO2,
                "Cash",
        };
        return (columns);
    }

    public void initializeSyntheticSymbol(SyntheticSymbol ssym) {
        //default behavior
        super.initializeSyntheticSymbol(ssym);

        //add specialized behavior below here
        MonitoredPair mPair = (MonitoredPair) ssym;
        mPair.putAttribute(RATIO2, "1.0");
    }


    public void fill(MonitoredPair mPair, int leg1, int leg2) {
        super.fill(mPair, leg1, leg2);

        //add specialized behavior below here
        Object ratioAtt = mPair.getAttribute(RATIO2);
        if (ratioAtt != null) {
            try {
                // The pair stores the ratio as a string, so it is parsed before being placed in
                // the basket. An unparsable value is logged, and the basket keeps its previous
                // value.
                Double d = Double.parseDouble(ratioAtt.toString());
                getModel(false).getBasketAttribute(RATIO2).setValue(d);
            } catch (NumberFormatException e) {
                Log.err(this, "Unable to set " + RATIO2 + " attribute from monitored pair value (expecting double): " + mPair.getAttribute(RATIO2).toString());
            }
        }
    }

    public boolean calculateSyntheticSymbolDataAttributes(SyntheticSymbol ssym) {
        MonitoredPair mPair = (MonitoredPair) ssym;

        // 1.0 is used when the pair has no RATIO2. An unparsable value returns false without
        // running the calculation.
        double ratio2 = 1.0d;
        Object mPairAtt = mPair.getAttribute(RATIO2);
        if (mPairAtt != null) {
            try {
                ratio2 = Double.parseDouble(mPairAtt.toString());
            } catch (Exception e) {
                return false;
            }
        }
        return calculateSyntheticSymbolDataAttributes(mPair, ratio2);
    }

    public void suggestLimitPrice() {
        PairsAttribute basketRatio = getModel(false).getBasketAttribute(RATIO2);
        // The basket value must be a non-null Double for this unboxing cast to succeed.
        double ratio2 = (Double) basketRatio.getValue();
        suggestLimitPrice(ratio2);
    }

    public Object getValueForColumn(SyntheticSymbol ssym, String columnName) {
        MonitoredPair mPair = (MonitoredPair) ssym;
        // For example, Ratio "2", RATIO2 "1.5" and Cash "100" give "Ratios = 2 : 1.5, Cash = 100".
        // If any of the three is missing, the result is blank.
        if (columnName.equals("Description")) {
            Object ratio = mPair.getAttribute("Ratio");
            Object ratio2 = mPair.getAttribute(RATIO2);
            Object cash = mPair.getAttribute("Cash");
            if (ratio != null && ratio2 != null && cash != null) {
                return "Ratios = " + ratio.toString() + " : " + ratio2.toString() + ", Cash = " + cash.toString();
            } else {
                return BLANK;
            }
        } else {
            return super.getValueForColumn(mPair, columnName);
        }
    }

}
