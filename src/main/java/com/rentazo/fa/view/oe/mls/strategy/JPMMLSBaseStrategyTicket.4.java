package com.rentazo.fa.view.oe.mls.strategy;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oe.OERefIDsData;
import com.rentazo.fa.data.syntheticSymbol.multileg.FxRateSubscriber;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.jpm.JPMMLSConstants;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.fa.view.oe.mls.MLSTicksAwayPanel;
import com.rentazo.fa.view.oe.pairs.AbstractMultiLegTicket;
import com.rentazo.fa.view.oe.pairs.ActivationRulePanel;
import com.rentazo.fa.view.oe.pairs.PairsLeg;
import com.rentazo.fa.view.oe.pairs.PairsMktDataListener;
import com.rentazo.fa.view.oe.pairs.attributes.CheckBoxBasketAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.ComboBoxBasketAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PairsAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PairsBasketAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PairsLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.SideLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.SpinnerBasketAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.SymbolLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.TimeBasketAttribute;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.stream.IntStream;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.event.ChangeListener;

public class JPMMLSBaseStrategyTicket extends AbstractMultiLegTicket implements PairsMktDataListener, ChangeListener, FxRateSubscriber.Listener, JPMMLSConstants {

    private CellConstraints cc = new CellConstraints();
    // Spread Panel Attributes
    protected PairsAttribute legCountAttribute;
    // END Spread Panel Attributes
    protected ActivationRulePanel rulePanel;

    // Child Order Types Panel Fields
    protected MLSTicksAwayPanel ticksAwayPanel;
    protected JSplitPane ticksAwaySplitPane;
    // END Child Order Types Panel Fields

    // MLS Order Details Panel Attributes
    protected PairsAttribute baseCcyAttr;
    protected ComboBoxBasketAttribute execStyleAttr;
    // END MLS Order Details Panel Attributes

    // MLS Execution Controls Panel Attributes
    protected SpinnerBasketAttribute pctVolAttr;
    protected TimeBasketAttribute startTimeAttr;
    protected TimeBasketAttribute endTimeAttr;
    protected SpinnerBasketAttribute maxClipPctAttribute;
    protected SpinnerBasketAttribute maxClipQtyAttribute;
    protected SpinnerBasketAttribute minClipPctAttribute;
    protected SpinnerBasketAttribute minClipQtyAttribute;
    protected PairsAttribute regionAttr;
    protected CheckBoxBasketAttribute hedgeEnabled;
    protected SpinnerBasketAttribute hedgeTargetQtyRatio;
    protected SpinnerBasketAttribute hedgeQtyNearTouchRatio;
    protected SpinnerBasketAttribute hedgeQtyFloor;
    protected SpinnerBasketAttribute hedgeTimer;
    // END MLS Execution Controls Panel Attributes

    protected JCheckBox cbxMaxClipPct;
    protected JCheckBox cbxMaxClipQty;

    NLabel lblSpreadName;
    NLabel lblWarningText;
    NLabel lblSpreadType;
    NLabel lblExecStyle;
    NLabel lblBaseCcy;
    NLabel lblRegion;
    NLabel lblChildOrderTypes;

    protected MultiLegSpread spread;

    /**
     * True only while setSpread applies the spread's default size increment.
     */
    protected boolean isSizeIncrementChangeInProgress = false;

    /**
     * Starting values chosen so the first leg ratio becomes both the max and the min.
     */
    protected Double maxRatio = 0.0;
    protected Double minRatio = Double.MAX_VALUE;

    protected SpinnerSkin.StyledSizeSpinner sizeField;
    protected SpinnerSkin.StyledPriceSpinner priceField;
    protected NColoredButton buySellButton;

    protected boolean isInTheMoneyCalcThrottled = false;

    /**
     * Exchange codes whose legs get Positions, Max Cxls and Speculate Type fields. Legs on these
     * codes are offered POSITIONS_ALL.
     */
    public static final int[] CHINA_MARKETS_TODAY = new int[]{
            186, 240
    };

    /**
     * Exchange codes whose legs get the same extra fields but only the POSITIONS choices.
     */
    public static final int[] CHINA_MARKETS = new int[]{
            185, 187, 188
    };

    /**
     * Row of hedge settings: each label and its field sit in paired columns of the form, with gap
     * columns between them.
     */
    protected JPanel getBetterHedgesPanel() {
        JPanel panel;

        panel = new JPanel(new FormLayout("2dlu, default, 10dlu, default, 1dlu, default, 5dlu," +
                " default, 1dlu, default, 5dlu," +
                " default, 1dlu, default, 5dlu," +
                " default, 1dlu, default, 5dlu," +
                " default, 5dlu:grow, default, 2dlu:grow",
                "2dlu, default:grow, 2dlu"));


        panel.add(hedgeEnabled.getComponent(), cc.xy(2, 2));
        panel.add(new JLabel("Hedge Qty to Target Qty Ratio"), cc.xy(4, 2));
        panel.add(hedgeTargetQtyRatio.getComponent(), cc.xy(6, 2));
        panel.add(new JLabel("Far to Near Touch Qty Ratio"), cc.xy(8, 2));
        panel.add(hedgeQtyNearTouchRatio.getComponent(), cc.xy(10, 2));
        panel.add(new JLabel("Qty @ Target Price"), cc.xy(12, 2));
        panel.add(hedgeQtyFloor.getComponent(), cc.xy(14, 2));
        panel.add(new JLabel("Timer"), cc.xy(16, 2));
        panel.add(hedgeTimer.getComponent(), cc.xy(18, 2));

        return panel;
    }

    /**
     * Read-only summary row; the value labels are filled by setSpread.
     */
    protected JPanel getSpreadParamsPanel() {
        JPanel panel;

        panel = new JPanel(new FormLayout("10dlu, default, 2dlu, default, 10dlu, default, 2dlu, default," +
                " 10dlu, default, 2dlu, default, 10dlu, default, 2dlu, default," +
                " 10dlu, default, 2dlu, default, 5dlu:grow, default, 2dlu:grow",
                "2dlu, default:grow, 2dlu"));

        panel.add(new JLabel("Spread Type:"), cc.xy(2, 2));
        panel.add(lblSpreadType, cc.xy(4, 2));
        panel.add(new JLabel("Posting:"), cc.xy(6, 2));
        panel.add(lblExecStyle, cc.xy(8, 2));
        panel.add(new JLabel("Base Currency:"), cc.xy(10, 2));
        panel.add(lblBaseCcy, cc.xy(12, 2));
        panel.add(new JLabel("Server:"), cc.xy(14, 2));
        panel.add(lblRegion, cc.xy(16, 2));
        panel.add(new JLabel("Child Order Types:"), cc.xy(18, 2));
        panel.add(lblChildOrderTypes, cc.xy(20, 2));

        return panel;
    }

    /**
     * Requires rulePanel to be set before the call. The divider starts 900 pixels from the left.
     */
    protected JComponent getActivationRulePanel() {
        rulePanel.setResultDecimals(4);
        rulePanel.setShowIcon(false);

        ticksAwayPanel = new MLSTicksAwayPanel(isYieldTicket());

        ticksAwaySplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, rulePanel, ticksAwayPanel);
        ticksAwaySplitPane.setDividerLocation(900);
        ticksAwaySplitPane.setDividerSize(4);

        // Preferred width is fixed at the scaled 400 whatever the content, and the minimum equals
        // the preferred size, so layouts cannot shrink this panel below it.
        JPanel panel = new JPanel(new BorderLayout()) {
            @Override
            public Dimension getPreferredSize() {
                Dimension dim = super.getPreferredSize();
                dim.width = ScaleUtil.deriveSize(400);
                return dim;
            }

            @Override
            public Dimension getMinimumSize() {
                return getPreferredSize();
            }
        };
        panel.add(ticksAwaySplitPane);
        return panel;
    }


    protected void addToPanel(JPanel panel, CellConstraints cc,
                              PairsBasketAttribute attribute, int row, int col) {
        addToPanel(panel, cc, attribute.getName(), attribute, row, col);
    }

    /**
     * The label is right-aligned in col and the component goes in col + 2, leaving col + 1 as the
     * gap column of the form layout.
     */
    protected void addToPanel(JPanel panel, CellConstraints cc, String label,
                              PairsBasketAttribute attribute, int row, int col) {
        panel.add(new JLabel(label),
                cc.xy(col, row, CellConstraints.RIGHT, CellConstraints.CENTER));
        panel.add(attribute.getComponent(), cc.xy(col + 2, row));
    }

    /**
     * Loads a spread into the ticket: spread and leg attributes, summary labels and order
     * defaults. Labels read by this method must already sit in a panel, since
     * lblChildOrderTypes.getParent() is revalidated. A null spread resets the ratio bounds and
     * skips every other step.
     */
    public void setSpread(MultiLegSpread spread) {
        this.spread = spread;

        // Reset before the leg loop so bounds from a previously loaded spread never carry over;
        // each leg's ratio then replaces these starting values.
        maxRatio = 0.0;
        minRatio = Double.MAX_VALUE;

        if (spread != null) {
            priceField.setSymbolData(spread.getSyntheticSymbolData());

            //Spread Panel Attributes
            legCountAttribute.setValue(String.valueOf(spread.getLegCount()));

            // MLS Order Details Panel Attributes
            baseCcyAttr.setValue(spread.getAttribute("Base_Ccy"));
            execStyleAttr.setValue(spread.getAttribute("Exec_Style"));
            // END MLS Order Details Panel Attributes

            String regionStr = getRegion(spread);
            // Falls back to the configured default for "MLS Region" when the spread has no region.
            if (regionStr == null) {
                regionStr = getDefaultForTitle("MLS Region");
            }

            regionAttr.setValue(regionStr);

            lblSpreadName.setText(spread.getName());
            lblWarningText.setText("");
            lblSpreadType.setText(spread.getExDest());
            String execStyle = spread.getAttribute("Exec_Style").toString();
            // Known execution style keys are shown by their display name; any other value is shown
            // as stored.
            if (execStyle.equalsIgnoreCase(JPMMLSConstants.EXECUTION_STYLE.EXEC_PASSIVE.getKey())) {
                execStyle = JPMMLSConstants.EXECUTION_STYLE.EXEC_PASSIVE.toString();
            } else if (execStyle.equalsIgnoreCase(JPMMLSConstants.EXECUTION_STYLE.EXEC_AGGRESSIVE.getKey())) {
                execStyle = JPMMLSConstants.EXECUTION_STYLE.EXEC_AGGRESSIVE.toString();
            }
            lblExecStyle.setText(execStyle);
            lblBaseCcy.setText(spread.getAttribute("Base_Ccy").toString());
            lblRegion.setText(regionStr);

            String childOrderTypes = "";
            int lmtCount = 0;
            int mktCount = 0;
            for (int i = 0; i < spread.getLegCount(); i++) {
                if (i > 0) {
                    childOrderTypes += ", ";
                }
                String s = (String) spread.getAttribute(i, "Child_Order_Type");
                childOrderTypes += s;

                if (s.equals("LMT")) {
                    lmtCount++;
                } else {
                    mktCount++;
                }
            }
            // Too many legs to list individually: summarize as counts instead
            if (spread.getLegCount() > 8) {
                // Example: 10 legs with 7 LMT and 3 MKT give "7 LMT, 3 MKT"; with 0 MKT only "7
                // LMT". Any type other than exactly "LMT" is counted as MKT.
                childOrderTypes = (lmtCount > 0 ? (lmtCount + " " + "LMT") : "");
                childOrderTypes += (lmtCount > 0 && mktCount > 0 ? ", " : "");
                childOrderTypes += (mktCount > 0 ? (mktCount + " " + "MKT") : "");
            }

            lblChildOrderTypes.setText(childOrderTypes);
            lblChildOrderTypes.getParent().revalidate();

            //Spread Leg Attributes
            for (int leg = 0; leg < spread.getLegCount(); leg++) {
                SymbolData legSymbolData = spread.getSubscribedSymbolData(leg);
                String sideStr = spread.getAttribute(leg, "Side").toString();
                // Only the exact, case-sensitive string "BUY" makes a buy leg; every other value
                // becomes SELL.
                PairsLeg.Side side = sideStr.compareTo("BUY") == 0 ? PairsLeg.Side.BUY : PairsLeg.Side.SELL;

                SideLegAttribute sideAttr = (SideLegAttribute) getAttr(leg, "Side");
                // A leg with no Side attribute yet is created in the model; an existing leg only
                // has its side updated.
                if (sideAttr == null) {
                    getModel().addLeg(side, leg);
                } else {
                    getAttr(leg, "Side").setValue(spread.getAttribute(leg, "Side"));
                }

                // -1 matches no code in the market lists, so legs without symbol data skip the
                // position, cancel and speculate fields.
                final int exchInt = legSymbolData != null ? legSymbolData.getExchangeInt() : -1;

                // Legs on either list get editable Positions, Max Cxls and Speculate Type fields.
                // The first list offers POSITIONS_ALL, the second only POSITIONS.
                if (IntStream.concat(IntStream.of(CHINA_MARKETS_TODAY), IntStream.of(CHINA_MARKETS)).anyMatch(ex -> ex == exchInt)) {
                    PairsLegAttribute legPosAttr = (PairsLegAttribute) getAttr(leg, "Positions");
                    legPosAttr.setValue(spread.getAttribute(leg, "Position"));

                    // Blank or missing positions default to "Open".
                    if (legPosAttr.getValue() == null || Util.isEmpty(legPosAttr.getStringValue())) {
                        legPosAttr.setValue("Open"); // Default to open
                    }

                    legPosAttr.setEditable(true);
                    if (IntStream.of(CHINA_MARKETS_TODAY).anyMatch(ex -> ex == exchInt)) {
                        legPosAttr.setPopupHelp(POSITIONS_ALL);
                    } else if (IntStream.of(CHINA_MARKETS).anyMatch(ex -> ex == exchInt)) {
                        legPosAttr.setPopupHelp(POSITIONS);
                    }

                    // Positions may only be set to a listed choice, never free text.
                    legPosAttr.setAllowPopupHelpItemsOnly(true);

                    PairsLegAttribute maxCxlsAttr = (PairsLegAttribute) getAttr(leg, "<html>Max<br />Cxls</html>");
                    maxCxlsAttr.setValue(spread.getAttribute(leg, "Max_Cxls"));
                    maxCxlsAttr.setEditable(true);

                    PairsLegAttribute speculateTypeAttr = (PairsLegAttribute) getAttr(leg, "<html>Speculate<br />Type</html>");
                    speculateTypeAttr.setValue(spread.getAttribute(leg, "Speculate_Type"));
                    speculateTypeAttr.setEditable(true);

                    speculateTypeAttr.setPopupHelp(SPECULATE_TYPES);
                    speculateTypeAttr.setAllowPopupHelpItemsOnly(true);
                }

                Number ratio = (Number) spread.getAttribute(leg, "Ratio");
                // Tracks the largest and smallest trade ratio across all legs; the ratio attribute
                // is cast to Number.
                maxRatio = Math.max(maxRatio, ratio.doubleValue());
                minRatio = Math.min(minRatio, ratio.doubleValue());
                getAttr(leg, "<html>Trade<br />Ratio</html>").setValue(ratio);
                getAttr(leg, SymbolLegAttribute.NAME).setValue(spread.getSymbolSubscribeString(leg));
                getAttr(leg, "<html>Price<br />Mult1</html>").setValue(spread.getAttribute(leg, "Price Ratio"));
                getAttr(leg, "<html>Price<br />Mult2</html>").setValue(spread.getAttribute(leg, "Coefficient"));
                if (isOptionsTicket()) {
                    getAttr(leg, "<html>Min<br />Price</html>").setValue(spread.getAttribute(leg, "Min Price"));
                    getAttr(leg, "<html>Max<br />Price</html>").setValue(spread.getAttribute(leg, "Max Price"));
                    if (legSymbolData != null && legSymbolData.isAnyOption()) {
                        OptionData optionData = getLegOptionData(legSymbolData);
                        if (optionData != null) {
                            getAttr(leg, "<html>Underlier</html>").setValue(optionData.getUnderlierDisplayString());
                            getAttr(leg, "<html>Expire Date</html>").setValue(optionData.getExpireDateDisplayString());
                            getAttr(leg, "<html>Strike Price</html>").setValue(optionData.getStrikePriceString());
                            getAttr(leg, "<html>Call/Put</html>").setValue(optionData.isCall() ? "CALL" : "PUT");
                        }
                    }

                    getAttr(leg, "<html>Option<br />Pos</html>").setValue(spread.getAttribute(leg, "Option_Pos"));
                    getAttr(leg, "<html>Underlier<br />Pos</html>").setValue(spread.getAttribute(leg, "Underlier_Pos"));
                }
                getAttr(leg, "Ccy").setValue(spread.getAttribute(leg, "Ccy"));
                getAttr(leg, "<html>Disp.<br />Mult.</html>").setValue(spread.getAttribute(leg, "Display_Multiplier"));

                getAttr(leg, "<html>Sub<br />Account</html>").setValue(spread.getAttribute(leg, "Sub_Acct"));
                Object attrObj = spread.getAttribute(leg, "Ref_ID");
                // A missing Ref_ID becomes "" so the default lookup below can fill it.
                String refID = attrObj == null ? "" : attrObj.toString();
                getAttr(leg, "<html>Ref ID</html>").setValue(refID);
                // These are spread-wide values, read without a leg index, so every leg gets the
                // same leg-out settings.
                Object legOutType = spread.getAttribute("Leg_Out_Order_Type");
                getAttr(leg, "<html>Leg Out<br />Order Type</html>").setValue(legOutType);
                getAttr(leg, "<html>Stop Loss<br />Ticks</html>").setValue(spread.getAttribute("Stop_Loss_Ticks"));
                getAttr(leg, "<html>Time<br />Limit</html>").setValue(spread.getAttribute("Leg_Out_Time"));
                getAttr(leg, "<html>Manage<br />Legging</html>").setValue(spread.getAttribute("Manage_Legging"));
                if (legOutType.toString().compareTo("LMT") == 0) {
                    Object legOutTicks = spread.getAttribute("Leg_Out_Ticks");
                    // Leg-out ticks are set only for an LMT leg-out type and default to 1 when the
                    // spread has none.
                    getAttr(leg, "<html>Leg Out<br />Ticks</html>").setValue(legOutTicks == null ? 1 : legOutTicks);
                }

                getAttr(leg, "<html>Lead<br />Leg?</html>").setValue(spread.getAttribute(leg, "LeadingLeg"));

                // A default Ref ID is looked up only when a ticket view with a toolbar is present
                // and the leg has symbol data.
                if (ticketView != null && ticketView.getToolBar() != null) {
                    // default refID if none exists
                    if ((refID == null || refID.trim().length() <= 0) && legSymbolData != null) {
                        refID = OERefIDsData.getDefaultID(legSymbolData);
                    }

                    if (refID != null && refID.trim().length() > 0) {
                        getAttr(leg, "<html>Ref ID</html>").setValue(refID);
                    }
                }
            }

            //END Spread Leg Attributes

            Object qty = spread.getAttribute("Default_Qty");
            // A missing Default_Qty clears the size to 0. A value that Integer.valueOf cannot
            // parse, such as "100.0", is logged and leaves the size field unchanged.
            if (qty == null) {
                sizeField.setValue(0);
            } else {
                try {
                    Integer n = Integer.valueOf(qty.toString());
                    sizeField.setValue(n);
                   Log.put(this, 4L, "size field set to: " + n);
                } catch (Exception ex) {
                   Log.err(this, "Error converting size: " + qty + " to integer", ex);
                }
            }

            // Fired after all leg attributes are filled so listeners see the complete leg set.
            fireLegsChanged();

            // This method only disables the button for an expired spread; it never re-enables it.
            if (spread.getSyntheticSymbolData().isExpired()) {
                buySellButton.setEnabled(false);
            }

            Object tickObject  = spread.getAttribute("Tick_Size");

            if (tickObject != null) {
                try {
                    Double d = Double.valueOf(tickObject.toString());
                    // Automatic step calculation is turned off before the spread's tick size is
                    // applied as the price increment. An unparsable tick size leaves both settings
                    // untouched.
                    priceField.setCalculateStepSize(false);
                    priceField.setIncrement(d);
                   Log.put(this, 4L, "price increment set to: " + d);
                } catch (Exception ex) {
                   Log.err(this, "Error converting tick size: " + tickObject + " to double", ex);
                }
            }

            Object startTime = spread.getAttribute("Default_Start_Time");
            if (startTime != null) {
                startTimeAttr.setValue(startTime.toString());
                Log.put(this, 4L, "start time set to: " + startTime.toString());
            }

            Object endTime = spread.getAttribute("Default_End_Time");
            // The "FIRST CLOSE" token, in any case, is replaced by the earliest close across the
            // legs; the log below then shows the resolved time. A missing end time sets the
            // attribute to null.
            if (endTime != null && "FIRST CLOSE".equalsIgnoreCase(endTime.toString())) {
                endTime = getEarliestClose(spread);
                endTimeAttr.setValue(endTime);
            } else {
                endTimeAttr.setValue(endTime == null ? null : endTime.toString());
            }
            Log.put(this, 4L, "end time set to: " + endTime);

            Object qtyIncr = spread.getAttribute("Default_Qty_Increment");
            if (qtyIncr != null) {
                // The flag is true only while the increment is applied. It is cleared afterwards
                // even when parsing fails, because the exception is caught inside.
                isSizeIncrementChangeInProgress = true;

                try {
                    Integer n = Integer.valueOf(qtyIncr.toString());
                    sizeField.setIncrement(n.intValue());
                   Log.put(this, 4L, "size field increment set to: " + n);
                } catch (Exception ex) {
                   Log.err(this, "Error converting size increment: " + qtyIncr + " to integer", ex);
                }

                isSizeIncrementChangeInProgress = false;

            }

            Object obj = spread.getAttribute("Default_Order_Size_Max");
            if (obj != null) {
                maxClipQtyAttribute.setValue(obj.toString());
            }

            obj = spread.getAttribute("Default_Order_Size_Min");
            if (obj != null) {
                minClipQtyAttribute.setValue(obj.toString());
            }

            obj = spread.getAttribute("Default_Order_Percent_Max");
            if (obj != null) {
                maxClipPctAttribute.setValue(obj.toString());
            }

            obj = spread.getAttribute("Default_Order_Percent_Min");
            if (obj != null) {
                minClipPctAttribute.setValue(obj.toString());
            }

            obj = spread.getAttribute("Default_Use_Order_Size");
            if (obj != null) {
                // Only "true", in any case, checks the box; any other present value unchecks it.
                // The same rule holds for the hedge flag via Boolean.valueOf.
                cbxMaxClipQty.setSelected(obj.toString().equalsIgnoreCase("true"));
            }

            obj = spread.getAttribute("Default_Use_Order_Percent");
            if (obj != null) {
                cbxMaxClipPct.setSelected(obj.toString().equalsIgnoreCase("true"));
            }

            obj = spread.getAttribute("Default_MAX_Percent_Vol");
            if (obj != null) {
                pctVolAttr.setValue(obj.toString());
            }

            // Better Hedges attribute setting
            obj = spread.getAttribute("Default_Hedge_Target_Qty_Ratio");
            if (obj != null) {
                hedgeTargetQtyRatio.setValue(obj.toString());
            }

            obj = spread.getAttribute("Default_Hedge_Near_Touch_Ratio");
            if (obj != null) {
                hedgeQtyNearTouchRatio.setValue(obj.toString());
            }

            obj = spread.getAttribute("Default_Hedge_Qty_Floor");
            if (obj != null) {
                hedgeQtyFloor.setValue(obj.toString());
            }

            obj = spread.getAttribute("Default_Hedge_Timer");
            if (obj != null) {
                hedgeTimer.setValue(obj.toString());
            }

            obj = spread.getAttribute("Default_Use_Hedge");
            if (obj != null) {
                hedgeEnabled.setSelected(Boolean.valueOf(obj.toString()));
            }

        }

        // add for sell direction
        if (spread != null && spread.isSellingOil()) {
            // Runs after all leg sides are loaded so the inversion applies to the final sides.
            invertLegSides();
        }

        // Set only for spreads with more than 10 legs; this method never clears it.
        if (spread != null && spread.getLegCount() > 10) {
            isInTheMoneyCalcThrottled = true;
        }
    }

}
