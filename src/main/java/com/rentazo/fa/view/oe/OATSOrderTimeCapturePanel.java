/*
 * A Swing panel that captures an order-received time, up to five special-handling instructions and
 * an order origination, and mirrors them into an OatsOrderTimeCapture model. The constructor
 * builds the widgets and layout, then creates a fresh model; if the master user has feature 46
 * enabled, it turns capture on and preselects NH. Item and focus listeners write each combo choice
 * and the free text into the current model as they change. getOatsInformation copies the received
 * time and free text in on demand, and setOatsInformation swaps in another model and pushes its
 * values to the widgets. Fields are enabled only when both the capture flag and panelEnabled allow
 * it, and order origination is also locked in modify mode.
 */
package com.rentazo.fa.view.oe;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OatsOrderTimeCapture;
import com.rentazo.fa.view.AlgoParamTimeButton;
import com.rentazo.fa.view.DateButton;
import com.rentazo.fa.view.common.ui.NFormDataChangeManager;
import com.rentazo.util.StringComparator;

import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class OATSOrderTimeCapturePanel extends JPanel {
    public final static String ADD_STR = "ADD";
    public final static String AON_STR = "AON";
    public final static String CNH_STR = "CNH";
    public final static String DIR_STR = "DIR";
    public final static String E_W_STR = "E.W";
    public final static String FOK_STR = "FOK";
    public final static String IO_STR = "IO";
    public final static String IOC_STR = "IOC";
    public final static String LOO_STR = "LOO";
    public final static String LOC_STR = "LOC";
    public final static String MAO_STR = "MAO";
    public final static String MAC_STR = "MAC";
    public final static String MOC_STR = "MOC";
    public final static String MOO_STR = "MOO";
    public final static String MQT_STR = "MQT";
    public final static String NH_STR = "NH";
    public final static String OVD_STR = "OVD";
    public final static String PEG_STR = "PEG";
    public final static String RSV_STR = "RSV";
    public final static String S_W_STR = "S.W";
    public final static String SCL_STR = "SCL";
    public final static String TMO_STR = "TMO";
    public final static String TS_STR = "TS";
    public final static String WRK_STR = "WRK";
    public final static String CND_STR = "CND";
    public final static String IDX_STR = "IDX";

    private static String[] handlingOATSCodeList = {"", ADD_STR, AON_STR, CND_STR, CNH_STR, DIR_STR, E_W_STR, FOK_STR, IDX_STR, IO_STR, IOC_STR, LOO_STR, LOC_STR,
            MAO_STR, MAC_STR, MOC_STR, MOO_STR, MQT_STR, NH_STR, OVD_STR, PEG_STR, RSV_STR, S_W_STR, SCL_STR, TMO_STR, TS_STR, WRK_STR};

    private static String[] handlingCATCodesList = {"ALG", AON_STR, CND_STR, "CSH", DIR_STR, "DNI", "DNR", FOK_STR,
            IO_STR, LOC_STR, LOO_STR, "M", MAC_STR, "MOB", OVD_STR, PEG_STR, "P", "R", "SMT", "SR", "WDP"};

    /**
     * Merged, sorted code list that all four special-handling combos are built from, so each
     * offers the same choices.
     */
    private static Vector<String> specialHandlingCodes = new Vector<String>();

    static {

        // Merges the two code arrays, keeping the first copy of each code. The 27 OATS entries and
        // 21 CAT entries share 10 codes (AON, CND, DIR, FOK, IO, LOC, LOO, MAC, OVD, PEG), giving
        // 38 distinct codes.
        List<String> list = new ArrayList<String>();

        for (String code : handlingOATSCodeList) {
            if (!list.contains(code))
                list.add(code);
        }

        for (String code : handlingCATCodesList) {
            if (!list.contains(code))
                list.add(code);
        }
        Collections.sort(list, new StringComparator());
        specialHandlingCodes.addAll(list);
    }

    /**
     * The selected label itself, such as "Broker/Dealer (W)", is what the origination listener
     * stores in the model.
     */
    private String[] orderOriginationList = {"Customer/Firm (F)", "Broker/Dealer (W)"};

    // Components
    private JCheckBox enablePanelCB = new JCheckBox(orderReceivedTimeString, false);
    private JLabel orderReceivedLabel = new JLabel(orderReceivedTime);
    private JLabel timeZoneLabel = new JLabel();
    private AlgoParamTimeButton timeButton = new AlgoParamTimeButton(false);
    private JComboBox specialInstruction1 = new JComboBox(specialHandlingCodes);
    private JComboBox specialInstruction2 = new JComboBox(specialHandlingCodes);
    private JComboBox specialInstruction3 = new JComboBox(specialHandlingCodes);
    private JComboBox specialInstruction4 = new JComboBox(specialHandlingCodes);
    /**
     * Free-text fifth instruction, pushed to the model on focus loss and again by
     * getOatsInformation.
     */
    private JTextField specialInstruction5 = new JTextField(10);
    private JComboBox orderOrigination = new JComboBox(orderOriginationList);

    /**
     * Captured once in init, so the zone label reflects daylight status at construction time only.
     */
    private TimeZone timeZone;
    private DateButton dateButton;
    /**
     * External gate combined with the capture flag in enableFields; it starts true, so only
     * setEnablePanel can turn it off.
     */
    private boolean panelEnabled = true;
    /**
     * When true, order origination stays disabled whatever the other flags say.
     */
    private boolean isModifyMode = false;

    // Data Model
    private OatsOrderTimeCapture oatsCapture;

    private static final String orderReceivedTimeString = "Customer Order Received Time (OATS Phase III)";
    private static final String orderReceivedTime = "Order Received Time";
    private static final String specialHandlingString = "Special Handling";

    public OATSOrderTimeCapturePanel() {
        // Uses a default border gap of 5 pixels.
        this(5);
    }

    public OATSOrderTimeCapturePanel(int borderGap) {
        init(borderGap);
        // The model must exist before the preselection below, because setting the combo fires
        // SpecialInstruction1ItemListener, which writes into oatsCapture.
        oatsCapture = new OatsOrderTimeCapture();
        if (UserData.getMasterUser().isFeatureEnabled(46)) {
            oatsCapture.setDoOatsReceivedTime(true);
            enablePanelCB.setSelected(true);
            specialInstruction1.setSelectedItem(NH_STR);
            enableFields(true);
        }
    }

    private void init(int borderGap) {
        Calendar rightNow = Calendar.getInstance();
        timeZone = rightNow.getTimeZone();
        boolean daylight = false;
        // The daylight short name is chosen only for a zone that observes daylight time and is in
        // it at this instant; otherwise the standard short name is shown.
        if (timeZone.useDaylightTime()) {
            daylight = timeZone.inDaylightTime(rightNow.getTime());
        }
        timeZoneLabel.setText(timeZone.getDisplayName(daylight, TimeZone.SHORT));

        enablePanelCB.setMargin(new Insets(0, 0, 0, 0));
        // Shows up to 15 of the 38 codes before the list scrolls.
        specialInstruction1.setMaximumRowCount(15);
        specialInstruction2.setMaximumRowCount(15);
        specialInstruction3.setMaximumRowCount(15);
        specialInstruction4.setMaximumRowCount(15);
        specialInstruction1.addItemListener(new SpecialInstruction1ItemListener());
        specialInstruction2.addItemListener(new SpecialInstruction2ItemListener());
        specialInstruction3.addItemListener(new SpecialInstruction3ItemListener());
        specialInstruction4.addItemListener(new SpecialInstruction4ItemListener());
        specialInstruction5.addFocusListener(new SpecialInstruction5FocusListener());
        orderOrigination.addItemListener(new OrderOriginationItemListener());

        dateButton = new DateButton(true, false);
        dateButton.setMargin(new Insets(2, 5, 2, 5));
        // The date button is disabled, so users cannot change its day here; only init and
        // setOatsInformation(…, true) change it.
        dateButton.setEnabled(false);
        timeButton.setCalendarAlwaysOnTop(true);

        // Initialize the layout
        // ---------------------------------------------
        JPanel rowOne = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
        rowOne.add(orderReceivedLabel);
        rowOne.add(timeButton);
        rowOne.add(timeZoneLabel);
        rowOne.add(dateButton);

        JPanel rowTwo = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        rowTwo.add(specialInstruction1);
        rowTwo.add(specialInstruction2);
        rowTwo.add(specialInstruction3);
        rowTwo.add(specialInstruction4);
        rowTwo.add(specialInstruction5);
        rowTwo.add(orderOrigination);

        // With borderGap 5, the columns are "5px, fill:default:grow, 5px" and the rows "5px,
        // default, 6px, default, 5px". Row one goes in cell 2,2 and row two in cell 2,4, with 6px
        // between them.
        String gap = Integer.toString(borderGap) + "px";
        setLayout(new FormLayout(gap + ", fill:default:grow, " + gap, gap + ", default, 6px, default, " + gap));

        add(rowOne, "2,2");
        add(rowTwo, "2,4");

        // Start with today's date and no time selected
        dateButton.setCalendar((GregorianCalendar) rightNow);
        // No time is picked yet, so getOatsReceivedDate needs either "now" or a chosen time before
        // it can be called.
        timeButton.setCalendar(null);

        setComponentNames();
        // Fields start enabled even when capture is off, until setOatsInformation or
        // setEnablePanel recomputes their state from the checkbox.
        enableFields(true);
    }

    /**
     * Gives each input a fixed component name so it can be looked up by name.
     */
    private void setComponentNames() {
        timeButton.setName("oats.button.time");
        specialInstruction1.setName("oats.field.inst1");
        specialInstruction2.setName("oats.field.inst2");
        specialInstruction3.setName("oats.field.inst3");
        specialInstruction4.setName("oats.field.inst4");
        specialInstruction5.setName("oats.field.inst5");
        orderOrigination.setName("oats.field.order.origination");
        dateButton.setName("oats.button.date");
    }

    /**
     * Sets the OATS Information into the Panel
     */
    public void setOatsInformation(OatsOrderTimeCapture oatsCapture) {
        // Leaves the date button as it is.
        setOatsInformation(oatsCapture, false);
    }

    public void setOatsInformation(OatsOrderTimeCapture oatsCapture, boolean setDateButton) {
        // The passed model replaces the panel's own, so later listener writes go into the caller's
        // object.
        this.oatsCapture = oatsCapture;
        enablePanelCB.setSelected(oatsCapture.isDoOatsReceivedTime());
        GregorianCalendar cal = (GregorianCalendar) Calendar.getInstance();
        cal.setTimeInMillis(oatsCapture.getOrderReceivedTime());
        GregorianCalendar now = (GregorianCalendar) Calendar.getInstance();
        // The time button is cleared rather than set from the model's stored received time.
        timeButton.setCalendar(null);
        // Only when asked does the date button reset to today.
        if (setDateButton)
            dateButton.setCalendar(now);
        // These combos are not editable, so a code that is not in the list leaves the combo's
        // previous choice showing. A null value clears the choice, and the listeners skip null.
        specialInstruction1.setSelectedItem(oatsCapture.getSpecialInstruction1());
        specialInstruction2.setSelectedItem(oatsCapture.getSpecialInstruction2());
        specialInstruction3.setSelectedItem(oatsCapture.getSpecialInstruction3());
        specialInstruction4.setSelectedItem(oatsCapture.getSpecialInstruction4());
        specialInstruction5.setText(oatsCapture.getSpecialInstruction5());
        orderOrigination.setSelectedItem(oatsCapture.getOrderOrigination());
        // Re-applies enabling from the model's capture flag, still gated by panelEnabled and
        // modify mode.
        enableFields(oatsCapture.isDoOatsReceivedTime());
    }

    /**
     * Gets the OATS Information from the Panel
     */
    public OatsOrderTimeCapture getOatsInformation() {
        // The received time and the free text are not written live while typing, so they are
        // refreshed here. Text typed without the field losing focus would otherwise be missed.
        if (oatsCapture != null) {
            oatsCapture.setOrderReceivedTime(getOatsReceivedDate());
            oatsCapture.setSpecialInstruction5(specialInstruction5.getText());
        }
        return oatsCapture;
    }

    /**
     * Enables or disables the panel checkbox and its fields
     */
    public void setEnablePanel(boolean panelEnabled) {
        this.panelEnabled = panelEnabled;
        enablePanelCB.setEnabled(panelEnabled);
        // The checkbox state stands in for the capture flag when enabling is recomputed.
        enableFields(enablePanelCB.isSelected());
    }

    /**
     * This is so the Trade form changes when the data changes
     * 
     * @param formDataListener
     */
    public void initFormDataListener(NFormDataChangeManager formDataListener) {
        formDataListener.addComponent(timeButton);
        formDataListener.addComponent(specialInstruction1);
        formDataListener.addComponent(specialInstruction2);
        formDataListener.addComponent(specialInstruction3);
        formDataListener.addComponent(specialInstruction4);
        formDataListener.addComponent(specialInstruction5);
        formDataListener.addComponent(orderOrigination);
    }

    private void enableFields(boolean isEnabled) {
        // Each input needs both isEnabled and panelEnabled: with panelEnabled false, every field
        // is disabled even if capture is on.
        timeButton.setEnabled(isEnabled && panelEnabled);
        timeZoneLabel.setEnabled(isEnabled && panelEnabled);
        specialInstruction1.setEnabled(isEnabled && panelEnabled);
        specialInstruction2.setEnabled(isEnabled && panelEnabled);
        specialInstruction3.setEnabled(isEnabled && panelEnabled);
        specialInstruction4.setEnabled(isEnabled && panelEnabled);
        specialInstruction5.setEnabled(isEnabled && panelEnabled);
        orderOrigination.setEnabled(isEnabled && panelEnabled && !isModifyMode);
    }

    /**
     * In "now" mode this returns the server's current time. Otherwise it takes the time of day
     * from the time button and the month, day and year from the date button. For example, 14:05:00
     * picked on the time button with a different day on the date button gives 14:05:00 on the date
     * button's day. Outside "now" mode a time must have been picked, since its calendar is
     * dereferenced.
     */
    public long getOatsReceivedDate() {
        long retval = 0;

        if (timeButton.isNow()) {

            retval = OatsOrderTimeCapture.getNowOfServer();

        } else {
            Calendar receivedTime = Calendar.getInstance();

            receivedTime.setTimeInMillis(timeButton.getCalendar().getTimeInMillis());

            Calendar dateCalendar = dateButton.getCalendar();

            int month = dateCalendar.get(Calendar.MONTH);
            int day = dateCalendar.get(Calendar.DATE);
            int year = dateCalendar.get(Calendar.YEAR);

            receivedTime.set(Calendar.MONTH, month);
            receivedTime.set(Calendar.DATE, day);
            receivedTime.set(Calendar.YEAR, year);

            retval = receivedTime.getTimeInMillis();
        }
        return retval;
    }

    public boolean isTimeNow() {
        return timeButton.isNow();
    }

    private class SpecialInstruction1ItemListener implements ItemListener {
        @Override
        public void itemStateChanged(ItemEvent e) {
            if (specialInstruction1.getSelectedItem() != null) {
                // A null selection is skipped, so the model keeps its previous first instruction.
                oatsCapture.setSpecialInstruction1(specialInstruction1.getSelectedItem().toString());
            }
        }
    }

    /**
     * Same as the first listener, for the second instruction.
     */
    private class SpecialInstruction2ItemListener implements ItemListener {
        @Override
        public void itemStateChanged(ItemEvent e) {
            if (specialInstruction2.getSelectedItem() != null) {
                oatsCapture.setSpecialInstruction2(specialInstruction2.getSelectedItem().toString());
            }
        }
    }

    /**
     * Same as the first listener, for the third instruction.
     */
    private class SpecialInstruction3ItemListener implements ItemListener {
        @Override
        public void itemStateChanged(ItemEvent e) {
            if (specialInstruction3.getSelectedItem() != null) {
                oatsCapture.setSpecialInstruction3(specialInstruction3.getSelectedItem().toString());
            }
        }
    }

    /**
     * Same as the first listener, for the fourth instruction.
     */
    private class SpecialInstruction4ItemListener implements ItemListener {
        @Override
        public void itemStateChanged(ItemEvent e) {
            if (specialInstruction4.getSelectedItem() != null) {
                oatsCapture.setSpecialInstruction4(specialInstruction4.getSelectedItem().toString());
            }
        }
    }

    private class SpecialInstruction5FocusListener implements FocusListener {
        @Override
        public void focusGained(FocusEvent e) {

        }

        @Override
        public void focusLost(FocusEvent e) {
            // Pushes the free text to the model each time the field loses focus.
            oatsCapture.setSpecialInstruction5(specialInstruction5.getText());
        }
    }

    private class OrderOriginationItemListener implements ItemListener {
        @Override
        public void itemStateChanged(ItemEvent e) {
            if (orderOrigination.getSelectedItem() != null) {
                // Stores the full display label, not just the letter in parentheses.
                oatsCapture.setOrderOrigination(orderOrigination.getSelectedItem().toString());
            }
        }
    }

    /**
     * Returns false only when the computed received time is strictly later than the local clock;
     * an equal time counts as valid.
     */
    public boolean isTimeValid() {
        boolean timeValid = true;
        long receivedTime = getOatsReceivedDate();
        long currentTime = System.currentTimeMillis();

        if (receivedTime > currentTime) {
            timeValid = false;
        }
        return timeValid;
    }

    public void setFocus() {
        timeButton.requestFocus();
    }

    /**
     * Setting true disables order origination at once. Setting false does not re-enable it until
     * the next enableFields call.
     */
    public void setEditTargetMode(boolean isModify) {
        this.isModifyMode = isModify;
        if (isModify) {
            orderOrigination.setEnabled(false);
        }
    }

}
