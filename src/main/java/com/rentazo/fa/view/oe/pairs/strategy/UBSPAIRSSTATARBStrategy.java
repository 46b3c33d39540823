/*
 * Sets up a ratio-spread ("R") pairs order ticket whose activation rule compares the leg 1 price
 * against (leg 2 price × ratio) + constant 1 + constant 2. The Swing panel from
 * getActivationRulePanel holds the ratio and constant inputs. Leaving any input stores the values
 * in the shared ratio and constant attributes and re-evaluates the rule, which shows both sides
 * and an In or Out of the Money label on the ticket. The three values go out on orders as the
 * ratio attribute's tag plus tags 850 and 851, and on synthetic symbols as the "Ratio", "C1" and
 * "C2" attributes, from which setup and unwind prices are computed. getActivationRulePanel must
 * run before any method that reads its text fields or labels, because it creates them.
 */
package com.rentazo.fa.view.oe.pairs.strategy;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.algoGenetics.documents.AGFloatDocument;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbol;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbolEvent;
import com.rentazo.fa.data.syntheticSymbol.multileg.MultiLegEntity;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.MonitoredPair;
import com.rentazo.fa.view.oe.pairs.FieldInteraction;
import com.rentazo.fa.view.oe.pairs.PairsLeg;
import com.rentazo.fa.view.oe.pairs.PairsUtils;
import com.rentazo.fa.view.oe.pairs.attributes.PairsAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.SymbolLegAttribute;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.math.BigDecimal;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Ratio pairs strategy; fixRatioAttr, constantAttr, valueCcyAttr, ticketView, decimals, dxform and
 * the currency conversion fields are inherited, while the Swing fields below are created only in
 * getActivationRulePanel.
 */
@SuppressWarnings("serial")
public class UBSPAIRSSTATARBStrategy extends UBSPAIRSBaseStrategy
{
    //TODO doc fields for all strategies

    public static final String LTE = "<=";
    /**
     * setCondition picks GTE when leg 0 sells and LTE when it buys.
     */
    public static final String GTE = ">=";
    public static final String MULTIPLY = "*";
    public static final String DIVIDE = "/";

    /**
     * The ratio input multiplies leg 2; a zero ratio blanks the right-hand side of the live rule
     * and is refused by the synthetic symbol validator.
     */
    JTextField txtRatio;
    JTextField txtConstant1;
    JTextField txtConstant2;

    /**
     * These show each leg's display symbol, or "Sym 1"/"Sym 2" while a leg has no symbol data.
     */
    JLabel lblSymbol1;
    JLabel lblSymbol2;

    /**
     * lblLeft shows the evaluated leg 0 price and lblRight the computed right-hand value, in the
     * row under the rule.
     */
    JLabel lblLeft;
    JLabel lblRight;
    JLabel lblInOrOut;                              // I.T.M. or O.T.M

    String logicCondition = LTE;					// can be <= or >=
    JLabel lblCondition1;                           // (leg 1) <cond>  (<leg2> * ratio) + constant
    JLabel lblCondition2;                           // (leg 1) <cond>  (<leg2> * ratio) + constant
    JLabel lblOperator;                             // always *

    Double fixRatio = null;
    Double fixConstant = null;

    /**
     * setTitle rewrites this panel's titled border, so it needs the panel to exist first.
     */
    JPanel panel;

    // on the tab: 	Ratio, C1, C2
    // unproc info:	ccy
    protected static final String[] mPairParams = {"Ratio", "C1", "C2"};

    // methods to overwrite
    @Override
    protected String getSpreadType()
    {
        // Spread type code this strategy reports.
        return "R";
    }

    /**
     * builds the activation rule panel with the ratio and constant inputs.
     */
    @Override
    protected JPanel getActivationRulePanel()
    {
        // logicCondition starts as LTE, so the rule reads "<= (" until setCondition runs with leg
        // 0's side.
        lblCondition1 = new JLabel(logicCondition + " (", SwingConstants.CENTER);
        lblCondition2 = new JLabel(logicCondition);
        lblOperator = new JLabel(MULTIPLY, SwingConstants.CENTER);
        JLabel lblPlus1 = new JLabel(") +", SwingConstants.CENTER);
        JLabel lblPlus2 = new JLabel("+", SwingConstants.CENTER);
        lblLeft = new JLabel("", SwingConstants.CENTER);
        lblRight = new JLabel("");
        lblInOrOut = new JLabel("", SwingConstants.CENTER);

        // edit points initialized
        txtRatio = new JTextField(3);
        txtConstant1 = new JTextField(3);
        txtConstant2 = new JTextField(3);

        // labels
        lblSymbol1 = new JLabel("Sym 1");
        lblSymbol2 = new JLabel("Sym 2");

        txtRatio.setHorizontalAlignment(SwingConstants.RIGHT);
        txtConstant1.setHorizontalAlignment(SwingConstants.RIGHT);
        txtConstant2.setHorizontalAlignment(SwingConstants.RIGHT);

        // Each input gets its own float document with its starting text; the constants pass an
        // extra flag that the ratio does not.
        txtRatio.setDocument(new AGFloatDocument("1.00"));
        txtConstant1.setDocument(new AGFloatDocument("0.00", true));
        txtConstant2.setDocument(new AGFloatDocument("0.00", true));

        // One listener is shared by all three inputs: leaving any of them reads all three, stores
        // the ratio and the constant sum, and refreshes the rule.
        FocusListener fl = new FocusAdapter()
        {

            @Override
            public void focusLost(FocusEvent e)
            {
                BigDecimal r  = MultiLegEntity.getBigDecimal(txtRatio.getText());
                BigDecimal c1 = MultiLegEntity.getBigDecimal(txtConstant1.getText());
                BigDecimal c2 = MultiLegEntity.getBigDecimal(txtConstant2.getText());

                fixRatioAttr.setValueQuietly(r.doubleValue());
                // Only the sum reaches constantAttr, e.g. C1 0.50 and C2 0.25 store 0.75; the
                // split survives only in the text fields and in tags 850 and 851.
                constantAttr.setValueQuietly(c1.add(c2).doubleValue());

                updateActivationRule();
            }
        };

        txtRatio.addFocusListener(fl);
        txtConstant1.addFocusListener(fl);
        txtConstant2.addFocusListener(fl);

        // Components sit in the even columns (2 symbol 1, 4 condition, 6 ratio, 8 operator, 10
        // symbol 2, 12 ") +", 14 C1, 16 "+", 18 C2), with dlu gaps between them and growing
        // margins at 1 and 19.
        String colSpec = "2dlu:grow, default, 5dlu, default, 1dlu, default, 1dlu, default, 1dlu, default, 1dlu, default, 5dlu, default, 5dlu, default, 2dlu, default, 2dlu:grow";
        // Row 2 holds the headers, row 4 the rule, row 6 the evaluated values and row 8 the money
        // status.
        String rowSpec = "2dlu:grow, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu:grow";

        panel = new JPanel(new FormLayout(colSpec, rowSpec));

        CellConstraints cc = new CellConstraints();
        panel.add(new JLabel("Ratio", SwingConstants.CENTER), cc.xy(6, 2));
        panel.add(new JLabel("Constant 1", SwingConstants.CENTER), cc.xy(14, 2));
        panel.add(new JLabel("Constant 2", SwingConstants.CENTER), cc.xy(18, 2));
        panel.add(lblSymbol1, cc.xy(2, 4));
        panel.add(lblCondition1, cc.xy(4, 4));
        panel.add(txtRatio, cc.xy(6, 4));
        panel.add(lblOperator, cc.xy(8, 4));
        panel.add(lblSymbol2, cc.xy(10, 4));
        panel.add(lblPlus1, cc.xy(12, 4));
        panel.add(txtConstant1, cc.xy(14, 4));
        panel.add(lblPlus2, cc.xy(16, 4));
        panel.add(txtConstant2, cc.xy(18, 4));
        panel.add(lblLeft, cc.xy(2, 6));
        panel.add(lblCondition2, cc.xy(4, 6));
        panel.add(lblRight, cc.xy(6, 6));
        panel.add(lblInOrOut, cc.xy(4, 8));

        // shell to put the guy in
        JPanel ap = new JPanel(new BorderLayout());
        // np is an empty left-aligned strip placed north of the form.
        JPanel np = new JPanel(new FlowLayout(FlowLayout.LEFT));

        // TODO Match Tab Color
        panel.setBorder(BorderFactory.createTitledBorder("Currency: Trading"));

        ap.add(np, BorderLayout.NORTH);
        ap.add(panel, BorderLayout.CENTER);

        return ap;
    }

    /**
     * you can add your special methods to the list
     */
    @Override
    public void defineFieldInteractions()
    {
        // call base class implementation to get all the stuff in there 1st
        super.defineFieldInteractions();

        // add listeners here
        fieldInteractions.add(
                new FieldInteraction(FieldInteraction.Type.LEG, SymbolLegAttribute.NAME)
                {
                    // Runs when a leg's symbol changes; leg numbers start at 0, so leg 0 writes to
                    // lblSymbol1 and any other leg to lblSymbol2.
                    @Override
                    public void setDerivedValues(PairsAttribute attr, PairsLeg leg)
                    {
                        String str = "Sym " + (leg.getLegNum() + 1);

                        if (leg.getSymbolData() != null)
                        {
                            str = leg.getSymbolData().getDisplaySymbolString();
                        }

                        if (leg.getLegNum() == 0)
                        {
                            lblSymbol1.setText(str);
                        }
                        else
                        {
                            lblSymbol2.setText(str);
                        }

                    }
                }
        );

        // TODO hunt for global const ?
        fieldInteractions.add(
                new FieldInteraction(FieldInteraction.Type.LEG, "Ccy")
                {
                    // A leg's Ccy change and the basket's Value Ccy change both rebuild the title,
                    // since either can change the currency it names.
                    @Override
                    public void setDerivedValues(PairsAttribute attr, PairsLeg leg)
                    {
                        // set currency in title
                        setTitle();
                    }
                }
        );

        fieldInteractions.add(
                new FieldInteraction(FieldInteraction.Type.BASKET, "Value Ccy")
                {
                    @Override
                    public void setDerivedValues(PairsAttribute attr, PairsLeg leg)
                    {
                        setTitle();
                    }
                }
        );
    }

    @Override
    public void updateActivationRule()
    {
        // Leg 0 drives the condition and the left side and leg 1 the right side, so both legs must
        // exist.
        PairsLeg leg0 = getModel(false).getLeg(0);

        setCondition(leg0.isBuySide());

        // Values come from the text fields rather than the attributes, so typed values count even
        // before focus is lost.
        BigDecimal r  = MultiLegEntity.getBigDecimal(txtRatio.getText());
        BigDecimal c1 = MultiLegEntity.getBigDecimal(txtConstant1.getText());
        BigDecimal c2 = MultiLegEntity.getBigDecimal(txtConstant2.getText());

        //LHS
        BigDecimal p1 = MultiLegEntity.getBigDecimal(PairsUtils.getPrice(leg0));
        if (p1 == null)
        {
            lblLeft.setText("");
        }
        else
        {
            // Conversion applies only to the leg named by ccyConversionLeg, checked separately for
            // each side.
            if (ccyConversionLeg == 0 && ccyConversionRate.isPresent())
                p1 = p1.multiply(ccyConversionRate.get());

            // Precision comes from decimals per leg, e.g. decimals[0] of 2 builds "%.2f" and shows
            // 101.5 as "101.50".
            String f1 = "%." + decimals[0] + "f";
            lblLeft.setText(String.format(f1, p1));
        }

        //RHS
        BigDecimal p2 = MultiLegEntity.getBigDecimal(PairsUtils.getPrice(getModel(false).getLeg(1)));
        // The right side is shown only with a leg 1 price and a non-zero ratio; otherwise p2 is
        // set to null so the status below stays blank.
        if (p2 != null && r != null && r.compareTo(BigDecimal.ZERO) != 0)
        {
            if (ccyConversionLeg == 1 && ccyConversionRate.isPresent())
                p2 = p2.multiply(ccyConversionRate.get());

            // E.g. leg 2 price 50, ratio 2, C1 1 and C2 0.5 give 100 + 1 + 0.5 = 101.5.
            p2 = p2.multiply(r).add(c1).add(c2);

            String f2 = "%." + decimals[1] + "f";
            lblRight.setText(String.format(f2, p2.doubleValue()));
        }
        else
        {
            lblRight.setText("");
            ticketView.setLabelText("");
            lblInOrOut.setIcon(null);
            p2 = null;
        }

        // Each status string finishes the font tag, so "gray>Out of the Money" yields <font
        // size="+1" color=gray>Out of the Money</font>.
        String itmStr = "gray>Out of the Money";

        // In the money when leg 0 meets the condition: leg 0 at 100 against 101.5 is in with <=
        // and out with >=; a tie counts as in under both conditions.
        if (p1 != null && p2 != null)
        {
            if (logicCondition.equals(LTE) && p1.compareTo(p2) <= 0)
            {
                itmStr = "green>In the Money";
            }
            else if (logicCondition.equals(GTE) && p1.compareTo(p2) >= 0)
            {
                itmStr = "green>In the Money";
            }
        }
        else
        {
            // With either side missing the label gets an empty font element.
            itmStr = "";
        }

        ticketView.setLabelText(
               "<html><body>" +
               "<b><font size=\"+1\" color=" + itmStr + "</font></b>" +
               "</body></html>");
    }

    protected void setCondition(boolean isFirstLegBuy)
    {
        // Buying leg 0 selects <= and selling it selects >=. Either way the ratio multiplies leg 1,
        // as the right-hand value and the pair's setup and unwind do. This updates only the labels
        // and logicCondition.
        logicCondition = (isFirstLegBuy ? LTE : GTE);
        lblCondition1.setText(logicCondition + " (");
        lblCondition2.setText(logicCondition);
        lblOperator.setText(MULTIPLY);
    }

    /**
     * The border title comes from the value currency attribute; "Buy Leg" and "Sell Leg" resolve
     * to that leg's Ccy, and any other value is shown as it stands.
     */
    protected void setTitle()
    {
        // get value ccy
        String title = valueCcyAttr.getValue().toString();

        switch (title)
        {
            case "Buy Leg":
                // With two legs the buy leg is 0 when leg 0 buys and 1 otherwise, and the sell leg
                // is the other; if that leg's Ccy is null, the literal "Buy Leg" or "Sell Leg"
                // stays in the title.
                int buyLeg = (getModel(false).getLeg(0).isBuySide() ? 0 : 1);

                if (getModel(false).getLeg(buyLeg).getLegAttribute("Ccy").getValue() != null)
                    title = getModel(false).getLeg(buyLeg).getLegAttribute("Ccy").getStringValue();

                break;

            case "Sell Leg":
                int sellLeg = (getModel(false).getLeg(0).isBuySide() ? 1 : 0);

                if (getModel(false).getLeg(sellLeg).getLegAttribute("Ccy").getValue() != null)
                    title = getModel(false).getLeg(sellLeg).getLegAttribute("Ccy").getStringValue();

                break;
        }

        panel.setBorder(BorderFactory.createTitledBorder("Currency: " + title));
    }

    // called when a leg is created. it can be used to override the default order message
    @Override
    public void messageCreatedFromLeg(OEMessage message)
    {
        // call base class implementation
        super.messageCreatedFromLeg(message);

        // add constants
        BigDecimal c1 = MultiLegEntity.getBigDecimal(txtConstant1.getText());
        BigDecimal c2 = MultiLegEntity.getBigDecimal(txtConstant2.getText());

        // add hardcoded tags for the form
        message.addField(new OEFieldString(850, (String) dxform.getOEValue(c1.doubleValue())));
        // Tags 850 and 851 carry each constant separately through dxform, and
        // legCreatedFromMessage reads them back; parent messages get them too because
        // parentMessageCreated delegates here.
        message.addField(new OEFieldString(851, (String) dxform.getOEValue(c2.doubleValue())));
    }

    @Override
    // called when the parent is created
    public void parentMessageCreated(OEMessage message)
    {
        // call specific one to override leg info
        messageCreatedFromLeg(message);
    }

    /**
     * Reverses message creation for leg 0 only: the ratio comes from the ratio attribute's order
     * tag and the constants from 850 and 851; setText fires no focus event, so neither attributes
     * nor rule labels are updated here.
     */
    @Override
    // called when we load a leg from an order msg
    public void legCreatedFromMessage(PairsLeg leg, OEMessage message)
    {
        // only leg 0 has details
        if (leg.getLegNum() == 0)
        {
            // reuse oe tags mapped into PairView
            String rStr = message.getString(fixRatioAttr.getOeId());
            // didn't do that in the messageCreatedFromLeg()
            String c1Str = message.getString(850);
            String c2Str = message.getString(851);

            txtRatio.setText(rStr);
            txtConstant1.setText(c1Str);
            txtConstant2.setText(c2Str);
        }
    }


    // SYNTHETIC SYMBOL METHODS
    // returns the list of names of the custom parameters we require for the ssym creation & listing
    @Override
    public String[] getSyntheticSymbolAttributeNames()
    {
        // The same names serve as attribute keys in createSyntheticSymbol,
        // calculateSyntheticSymbolDataAttributes and getValueForColumn.
        return mPairParams;
    }

    // validates a value entered for the given column
    @Override
    public Object validateValueForColumn(SyntheticSymbol ssym, Object value, String columnName)
            throws IllegalArgumentException
    {
        //NB : this checks even wrong columnNames, provided that elsewhere the same name is used
        try
        {
            //NB : for some reason the verifier still accepts "", without moaning, and never being called again
            Double d = Double.parseDouble(value.toString());

            // Every column is parsed as a number, but only Ratio is checked for zero: "0.0" is
            // rejected for Ratio yet accepted for C1.
            if (columnName.equals(mPairParams[0]) && d.compareTo(0.d) == 0)
            {
                throw new IllegalArgumentException(mPairParams[0] + " cannot be zero.");
            }
        }
        catch (IllegalArgumentException e)
        {
            // The zero-ratio error passes on unchanged.
            throw e;
        }
        catch (Exception e)
        {
            // Other failures, such as a NullPointerException from a null value, are reported as a
            // request for a number.
            throw new IllegalArgumentException("Please enter a number.");
        }

        // The original value is returned, not the parsed Double, so stored attributes keep their
        // text form.
        return value;
    }

    @Override
    public Object getValueForColumn(SyntheticSymbol ssym, String columnName)
    {
        MonitoredPair mPair = (MonitoredPair) ssym;

        // Setup and unwind come from attributes 3899 and 3900 written by
        // calculateSyntheticSymbolDataAttributes, and fall through to the plain lookup when symbol
        // data is null; Ratio 2, C1 1 and C2 0.5 describe as "(2 * Sym2) + 1 + 0.5".
        if ( columnName.equals("Cur Setup") && mPair.getSyntheticSymbolData() != null)
            return (PriceAD) mPair.getSyntheticSymbolData().getAttribute(3899);
        else if ( columnName.equals("Cur Unwind") && mPair.getSyntheticSymbolData() != null )
            return (PriceAD) mPair.getSyntheticSymbolData().getAttribute(3900);
        else if ( columnName.equals("Description"))
            return String.format("(%s * Sym2) + %s + %s", mPair.getAttribute(mPairParams[0]), mPair.getAttribute(mPairParams[1]), mPair.getAttribute(mPairParams[2]));

        Object att = mPair.getAttribute(columnName);

        if (att != null)
        {
            return att.toString();
        }

        // safe defaults to avoid %null-error
        if (columnName.equals(mPairParams[0]))
            return "1.0";
        else if (columnName.equals(mPairParams[1]) || columnName.equals(mPairParams[2]))
            return "0.0";

        // Unknown columns with no stored attribute yield null.
        return null;
    }

    // SHOW TICKET CHANGED METHODS
    // we need to work the ratio & constants so it can be saved & reused

    @Override
    public void openTicketEvent(SyntheticSymbolEvent mpe)
    {
        // call base class impl.
        super.openTicketEvent(mpe);

        // The base class runs first, then only saved values that are present replace the inputs;
        // the others keep their current text.
        MonitoredPair mPair = (MonitoredPair) mpe.getSyntheticSymbol();

        // load saved values
        Object att = mPair.getAttribute(mPairParams[0]);
        if (att != null)
        {
            txtRatio.setText(att.toString());
        }

        att = mPair.getAttribute(mPairParams[1]);
        if (att != null)
        {
            txtConstant1.setText(att.toString());
        }

        att = mPair.getAttribute(mPairParams[2]);
        if (att != null)
        {
            txtConstant2.setText(att.toString());
        }

        // Needed because setting the text does not trigger the focus listener.
        updateActivationRule();
    }

    // method to provide synthetic symbolData refresh directly calculating instead of using the MarketDataNetworkKeys to derive them
    @Override
    public boolean calculateSyntheticSymbolDataAttributes(SyntheticSymbol ssym)
    {
        MonitoredPair mPair = (MonitoredPair) ssym;

        // The casts rely on createSyntheticSymbol storing the raw field text.
        String ratioStr = (String) mPair.getAttribute(mPairParams[0]);
        String c1Str = (String) mPair.getAttribute(mPairParams[1]);
        String c2Str = (String) mPair.getAttribute(mPairParams[2]);

        // The flags hold what removeAttribute or setPriceADValue return, and the strings exist
        // only for the log line.
        boolean bidChanged = false, askChanged = false;
        String bidStr = "no mkt data", askStr = "no mkt data";

        BigDecimal r  = MultiLegEntity.getBigDecimal(ratioStr);
        BigDecimal c1 = MultiLegEntity.getBigDecimal(c1Str);
        BigDecimal c2 = MultiLegEntity.getBigDecimal(c2Str);

        // cur setup: leg 0 bid (34), leg 1 ask (35)
        BigDecimal l1 = MultiLegEntity.getBigDecimal(mPair.getSubscribedSymbolData(0), 34);
        BigDecimal l2 = MultiLegEntity.getBigDecimal(mPair.getSubscribedSymbolData(1), 35);

        // if any bid value is missing, we effectively don't have one for the synth either
        if (l1 == null || l2 == null)
        {
            bidChanged = mPair.getSyntheticSymbolData().removeAttribute(3899);
        }
        else
        {
            // Setup = leg 2 ask × ratio + C1 + C2 − leg 1 bid, e.g. ask 50, ratio 2, C1 1, C2 0.5,
            // bid 99 gives 100 + 1.5 − 99 = 2.5.
            BigDecimal bid = l2.multiply(r).add(c1).add(c2).subtract(l1);

            bidStr = String.format("bid=  (%s*%s) + %s + %s - %s = %s", l2, r, c1, c2, l1, bid);

            bidChanged =
                    setPriceADValue(mPair.getSyntheticSymbolData(), 3899, bid.doubleValue());
        }

        // cur unwind: leg 0 ask (35), leg 1 bid (34)
        l1 = MultiLegEntity.getBigDecimal(mPair.getSubscribedSymbolData(0), 35);
        l2 = MultiLegEntity.getBigDecimal(mPair.getSubscribedSymbolData(1), 34);

        // if a single ask value is missing, we effectively don't have one for the synth either
        if (l1 == null || l2 == null)
        {
            askChanged = mPair.getSyntheticSymbolData().removeAttribute(3900);
        }
        else
        {
            // Same formula as setup with the sides swapped: leg 2 bid × ratio + C1 + C2 − leg 1
            // ask.
            BigDecimal ask = l2.multiply(r).add(c1).add(c2).subtract(l1);

            askStr = String.format("ask=  (%s*%s) + %s + %s - %s = %s", l2, r, c1, c2, l1, ask);

            askChanged =
                    setPriceADValue(mPair.getSyntheticSymbolData(), 3900, ask.doubleValue());
        }

        // One log entry per recalculation, where a missing side reads "no mkt data".
        Log.calc(this, "%s%n\t%s (changed=%s)%n\t%s (changed=%s)", mPair.getName(), bidStr, bidChanged, askStr, askChanged);

        // True if either the setup or the unwind value changed or was removed.
        return (bidChanged || askChanged);
    }

    @Override
    public SyntheticSymbol createSyntheticSymbol()
    {
        // After the base class creates the pair, it gets the current text of the three inputs as
        // entered, read without validateValueForColumn.
        MonitoredPair mPair = (MonitoredPair) super.createSyntheticSymbol();
        mPair.putAttribute(mPairParams[0], txtRatio.getText());
        mPair.putAttribute(mPairParams[1], txtConstant1.getText());
        mPair.putAttribute(mPairParams[2], txtConstant2.getText());

        return mPair;
    }
}
