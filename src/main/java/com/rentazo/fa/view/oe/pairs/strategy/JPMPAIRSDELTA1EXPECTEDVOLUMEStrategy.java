/*
 * Turns the TWAP pair strategy into an expected-volume variant for one buy leg and one sell leg.
 * It switches off the end time before the parent's init runs, then adds a percent-of-volume
 * spinner and an urgency combo for each side. The bottom panel holds the start time and one panel
 * per side, where two radio buttons choose which of that side's two inputs is active. When each
 * leg's order message is built, both tags are stripped and only the selected value for that leg's
 * side is added back. The parent message keeps neither tag.
 */
package com.rentazo.fa.view.oe.pairs.strategy;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.view.oe.pairs.attributes.ComboBoxBasketAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.SpinnerBasketAttribute;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class JPMPAIRSDELTA1EXPECTEDVOLUMEStrategy extends JPMPAIRSDELTA1TWAPStrategy {

    /**
     * Title used to look up the FIX id, kept apart from the PCT_VOL display label, which only
     * names the attribute and its on-screen label.
     */
    protected static final String EIE_PCT_VOL = "Max % of Vol";
    protected static final String BUY = "BUY_";
    protected static final String SELL = "SELL_";

    protected static final String PCT_VOL = "% of Volume";
    protected static final String URGENCY = "Urgency";
    protected static final String[] URGENCY_OPTIONS = { "Low", "Medium", "High" };
    /**
     * Matched to URGENCY_OPTIONS by index, so choosing "Medium" sends "2".
     */
    protected static final String[] URGENCY_OE_VALUES = { "1", "2", "3" };

    protected SpinnerBasketAttribute buyPctVolAttr;
    protected ComboBoxBasketAttribute buyUrgencyAttr;

    protected SpinnerBasketAttribute sellPctVolAttr;
    protected ComboBoxBasketAttribute sellUrgencyAttr;

    /**
     * Created when the object is built rather than in init, because messageCreatedFromLeg reads
     * their selection state.
     */
    protected JRadioButton rbtnBuyPctVol = new JRadioButton();
    protected JRadioButton rbtnBuyUrgency = new JRadioButton();
    protected JRadioButton rbtnSellPctVol = new JRadioButton();
    protected JRadioButton rbtnSellUrgency = new JRadioButton();

    /**
     * The parent's init reads useEndTime to decide whether to create endTimeAttr, so it must be
     * set before super.init(); setting it afterwards would leave the end-time attribute in place.
     */
    @Override
    public boolean init() {
        useEndTime = false; // no end time for this strategy
        super.init();

        // BUY_ % of Vol
        buyPctVolAttr = new SpinnerBasketAttribute(getTicketId(), BUY + PCT_VOL, SpinnerBasketAttribute.Flavor.PERCENT);
        // The default of 1.00 lies inside the 1 to 50 percent range set on the next two lines.
        buyPctVolAttr.defaultValue(1.00);
        buyPctVolAttr.setMinPercent(1);
        buyPctVolAttr.setMaxPercent(50);
        // The buy and sell spinners get the same FIX id, and so do the two urgency combos, so only
        // the message side tells them apart in messageCreatedFromLeg.
        buyPctVolAttr.oeId(getFixIdForTitle(EIE_PCT_VOL));
        buyPctVolAttr.transform(dxform);
        addBasketAttribute(buyPctVolAttr);

        // BUY_ Urgency
        buyUrgencyAttr = new ComboBoxBasketAttribute(getTicketId(), BUY + URGENCY, URGENCY_OPTIONS);
        // The combo displays "Low"/"Medium"/"High" but sends the matching "1"/"2"/"3".
        buyUrgencyAttr.oeId(getFixIdForTitle(URGENCY));
        buyUrgencyAttr.setOeValues(URGENCY_OE_VALUES);
        addBasketAttribute(buyUrgencyAttr);

        // SELL_ % of Vol
        sellPctVolAttr = new SpinnerBasketAttribute(getTicketId(), SELL + PCT_VOL, SpinnerBasketAttribute.Flavor.PERCENT);
        sellPctVolAttr.defaultValue(1.00);
        sellPctVolAttr.setMinPercent(1);
        sellPctVolAttr.setMaxPercent(50);
        sellPctVolAttr.oeId(getFixIdForTitle(EIE_PCT_VOL));
        sellPctVolAttr.transform(dxform);
        addBasketAttribute(sellPctVolAttr);

        // SELL_ Urgency
        sellUrgencyAttr = new ComboBoxBasketAttribute(getTicketId(), SELL + URGENCY, URGENCY_OPTIONS);
        sellUrgencyAttr.oeId(getFixIdForTitle(URGENCY));
        sellUrgencyAttr.setOeValues(URGENCY_OE_VALUES);
        addBasketAttribute(sellUrgencyAttr);

        return true;
    }

    @Override
    protected JPanel getBottomPanel() {
        CellConstraints cc = new CellConstraints();
        String rowSpec = "fill:[20px,default,25px]";

        JPanel timePanel = new JPanel(new FormLayout("2dlu, left:[35dlu,default], 2dlu, fill:default, 2dlu, 2dlu:grow",
                "3dlu, " + rowSpec + ", 3dlu:grow"));
        addToPanel(timePanel, cc, startTimeAttr, 2, 2);
        timePanel.setBorder(BorderFactory.createTitledBorder("Trading Horizon"));

        // Each call builds its own ButtonGroup, so the buy and sell choices are independent of
        // each other.
        JPanel buyPanel = createSideLegPanel(rowSpec, buyPctVolAttr, buyUrgencyAttr, rbtnBuyPctVol, rbtnBuyUrgency);
        buyPanel.setBorder(BorderFactory.createTitledBorder("Buy Leg"));

        JPanel sellPanel = createSideLegPanel(rowSpec, sellPctVolAttr, sellUrgencyAttr, rbtnSellPctVol, rbtnSellUrgency);
        sellPanel.setBorder(BorderFactory.createTitledBorder("Sell Leg"));

        JPanel mainPanel = new JPanel(
                new FormLayout("1dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu:grow",
                        "1dlu, fill:default, 2dlu, fill:default, 2dlu"));
        // Columns 4, 6 and 8 are the content columns between the dlu spacer columns, placing time,
        // buy and sell side by side.
        mainPanel.add(timePanel, cc.xy(4, 2));
        mainPanel.add(buyPanel, cc.xy(6, 2));
        mainPanel.add(sellPanel, cc.xy(8, 2));

        return mainPanel;
    }

    /**
     * Groups one side's two radio buttons, starts with percent of volume selected and urgency
     * disabled, attaches one listener to both buttons, and lays the radios out beside their
     * labelled inputs on two rows.
     */
    private JPanel createSideLegPanel(String rowSpec, SpinnerBasketAttribute pctVolAttr,
            ComboBoxBasketAttribute urgencyAttr, JRadioButton rbtnPctVol, JRadioButton rbtnUrgency) {
        CellConstraints cc = new CellConstraints();

        ButtonGroup bg = new ButtonGroup();
        bg.add(rbtnPctVol);
        bg.add(rbtnUrgency);
        // The selection is made before the listener is attached, so no event fires here; that is
        // why the urgency component is disabled by hand on the next line.
        rbtnPctVol.setSelected(true);
        urgencyAttr.getComponent().setEnabled(false);

        RbtnListener rbtnListener = new RbtnListener(pctVolAttr, urgencyAttr, rbtnPctVol, rbtnUrgency);
        rbtnPctVol.addItemListener(rbtnListener);
        rbtnUrgency.addItemListener(rbtnListener);

        JPanel panel = new JPanel(new FormLayout(
                "2dlu, default, 2dlu, left:[35dlu,default], 2dlu, left:[35dlu,default], 2dlu, fill:default, 2dlu, 2dlu:grow",
                "3dlu, " + rowSpec + ", 2dlu, " + rowSpec + ", 3dlu:grow"));

        panel.add(rbtnPctVol, cc.xy(2, 2));
        // With row 2 and col 4, addToPanel puts the label at column 4 and the spinner at column 6;
        // urgency below uses row 4 with the same columns.
        addToPanel(panel, cc, PCT_VOL, pctVolAttr, 2, 4);

        panel.add(rbtnUrgency, cc.xy(2, 4));
        addToPanel(panel, cc, URGENCY, urgencyAttr, 4, 4);

        return panel;
    }

    /**
     * Keeps one side's two inputs enabled opposite to each other, following whichever radio button
     * is selected.
     */
    class RbtnListener implements ItemListener {

        SpinnerBasketAttribute pctVolAttr;
        ComboBoxBasketAttribute urgencyAttr;
        JRadioButton rbtnPctVol;
        JRadioButton rbtnUrgency;

        public RbtnListener(SpinnerBasketAttribute pctVolAttr, ComboBoxBasketAttribute urgencyAttr,
                JRadioButton rbtnPctVol, JRadioButton rbtnUrgency) {
            this.pctVolAttr = pctVolAttr;
            this.urgencyAttr = urgencyAttr;
            this.rbtnPctVol = rbtnPctVol;
            this.rbtnUrgency = rbtnUrgency;
        }

        /**
         * Both buttons fire events on every selection change, and the handler reads
         * rbtnPctVol.isSelected() instead of the event, so select and deselect events both leave
         * the same state.
         */
        @Override
        public void itemStateChanged(ItemEvent e) {
            pctVolAttr.getComponent().setEnabled(rbtnPctVol.isSelected());
            urgencyAttr.getComponent().setEnabled(!rbtnPctVol.isSelected());
        }
    }

    @Override
    public void messageCreatedFromLeg(OEMessage message) {
        // delete pct vol and urgency tags
        message.deleteAllField(buyPctVolAttr.getOeId());
        // Because both sides share these two ids, deleting by the buy ids also removes any sell
        // copies of the tags.
        message.deleteAllField(buyUrgencyAttr.getOeId());

        // set correct field for buy or sell message
        if (message.getTradeType() == 1) {
            // Trade type 1 takes the buy panel's choice; any other trade type falls through to the
            // sell panel's choice.
            if (rbtnBuyPctVol.isSelected()) {
                message.addField(new OEFieldString(buyPctVolAttr.getOeId(), buyPctVolAttr.getOEValue().toString()));
            } else {
                message.addField(new OEFieldString(buyUrgencyAttr.getOeId(), buyUrgencyAttr.getOEValue().toString()));
            }
        } else {
            if (rbtnSellPctVol.isSelected()) {
                message.addField(new OEFieldString(sellPctVolAttr.getOeId(), sellPctVolAttr.getOEValue().toString()));
            } else {
                message.addField(new OEFieldString(sellUrgencyAttr.getOeId(), sellUrgencyAttr.getOEValue().toString()));
            }
        }
    }

    /**
     * The parent message is stripped of both tags, so only leg messages carry percent of volume or
     * urgency.
     */
    @Override
    public void parentMessageCreated(OEMessage message) {
        // delete pct vol and urgency tags
        message.deleteAllField(buyPctVolAttr.getOeId());
        message.deleteAllField(buyUrgencyAttr.getOeId());
    }
}
