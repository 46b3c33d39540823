/*
 * Shows running tracking-summary totals as a row of centered labels, one for each entry in
 * SummaryFields.trackingColumnFieldIDs. Construction registers each label twice: under the item's
 * toString in headerFields, which getNameValuePairs exposes, and, wrapped in a HeaderField that
 * also keeps a numeric value, under the item's message info ID in indexHeaderFields. Updates find
 * the label through that numeric ID. handleSummaryUpdate passes OEMessage updates to putSummary,
 * which copies selected message fields into their labels; the add and increment methods accumulate
 * onto the stored value; writeMessage clears everything for one message type.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OESummaryViewItem;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.fields.SummaryFields;
import com.rentazo.fa.event.UpdateReceivedEvent;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.oe.helpers.OESummaryUpdateHandler;
import com.rentazo.fa.view.oe.listeners.OESummaryUpdateListener;
import com.rentazo.util.IntHashtable;

import java.awt.Font;
import java.awt.SystemColor;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class OETrackingHeaderView extends View implements OESummaryGridSavable, OESummaryUpdateHandler {

    private static final String viewID = "oe.view.tracking.summary.header";

    /**
     * Returns the unique identifier of this view class. <br>
     *
     * @return a String that represents the unique identifier of this view.
     */
    public static String getViewID() {
        return viewID;
    }

    /**
     * <code>columnfieldIDs</code> are used, in this view to order the fields
     * from left to right over the tracking summary grid.
     */
    public static Object[] columnfieldIDs = SummaryFields.trackingColumnFieldIDs;

    protected Map<String, JLabel> headerFields = new Hashtable<>();

    /**
     * This object will use indexHeaderFields to hold key MessageInfo ID and
     * value HeaderField, to reduce complexities in finding a matching field.
     */
    protected IntHashtable indexHeaderFields = new IntHashtable();

    OESummaryUpdateListener updateListener = null;

    /**
     * CLASS CONSTRUCTOR<br>
     * Constructs an <code>OETrackingHeaderView</code> object.<br>
     *
     */
    public OETrackingHeaderView() {

        super();
        // initialize discards any exception from initComponents, so after a failure partway
        // through, the view keeps only the labels registered before it.
        initialize();
    }

    /**
     * Does nothing when no HeaderField is registered under fieldID.
     */
    protected void setVisibleHeaderField(int fieldID, boolean visible) {

        Object obj = indexHeaderFields.get(fieldID);

        if (obj instanceof HeaderField) {
            JLabel label = ((HeaderField) obj).getLabel();
            label.setVisible(visible);
        }
    }

    /**
     * When the message field is neither an OEFieldLong nor an OEFieldDouble, or is absent, the
     * stored value is left as it was but is still returned. The result is 0.0 only when no
     * HeaderField is registered for fieldID.
     */
    protected double putSummaryField(OEMessage message, int fieldID) {
        double returnValue = 0.0;
        OEField field = message.findField(fieldID);

        Object obj = indexHeaderFields.get(fieldID);

        if (obj instanceof HeaderField) {
            HeaderField headerField = (HeaderField) obj;
            if (field instanceof OEFieldLong) {
                headerField.setValue(((OEFieldLong) field).getInteger());
            } else if (field instanceof OEFieldDouble) {
                headerField.setValue(((OEFieldDouble) field).getDouble());
            }
            returnValue = headerField.getValue();

        }
        return returnValue;
    }

    /**
     * Overwrites rather than accumulates, and always renders through the double format. Returns
     * 0.0 when the ID has no HeaderField.
     */
    protected double putSummaryField(int fieldID_toAddTo, double value) {

        double returnValue = 0.0;
        Object obj = indexHeaderFields.get(fieldID_toAddTo);

        if (obj instanceof HeaderField) {
            HeaderField headerField = (HeaderField) obj;
            headerField.setValue(value);
            returnValue = headerField.getValue();
        }

        return returnValue;
    } // putSummaryField(int, double)

    /**
     * Adds to the stored value and re-renders the label; for example, a stored 3.0 plus 2.5 gives
     * 5.5, which is then returned. An unregistered ID changes nothing and yields 0.0.
     */
    public double addToSummaryFieldDouble(int fieldID_toAddTo, double value) {
        double returnValue = 0.0;
        Object obj = indexHeaderFields.get(fieldID_toAddTo);

        if (obj instanceof HeaderField) {
            HeaderField headerField = (HeaderField) obj;
            headerField.setValue(headerField.getValue() + value);
            returnValue = headerField.getValue();
        }

        return returnValue;
    }

    /**
     * The int is widened to double, so the label is formatted by the double path rather than with
     * Long.toString.
     */
    public void addToSummaryField(int fieldID, int value) {
        addToSummaryFieldDouble(fieldID, value);
    }

    public double incSummaryField(int fieldID) {
        return addToSummaryFieldDouble(fieldID, 1.0);
    }

    /*
     * Resets every header field value to zero and clears its label text.
     */
    protected void clearAllHeaderFields() {

        // setValue(0) picks the int overload, which writes "0" to the label; the following setText
        // then blanks it, so a cleared field shows nothing instead of zero.
        for (Enumeration<?> enumeration = indexHeaderFields.elements(); enumeration.hasMoreElements();) {
            Object obj = enumeration.nextElement();

            if (obj instanceof HeaderField) {
                HeaderField headerField = (HeaderField) obj;
                JLabel label = headerField.getLabel();

                headerField.setValue(0);
                label.setText(OrderEntryStrings.EMPTY_STRING);
            }
        }

    }

    /**
     * Each call overwrites these five header values from the message, and the return values are
     * not used.
     */
    public void putSummary(OEMessage message) {
        putSummaryField(message, 65383);
        putSummaryField(message, 65385);
        putSummaryField(message, 65387);
        putSummaryField(message, 65384);
        putSummaryField(message, 65386);
    }

    /**
     * The message argument is ignored; every registered field is cleared.
     */
    public void clearData(OEMessage message) {
        clearAllHeaderFields();
    }

    @Override
    public void dispose() {
    }

    /**
     * Pairs one label with the number it displays. Each setValue overload stores the number and
     * rewrites the label text at once, while setText changes only the text.
     */
    public class HeaderField {

        public JLabel label = null;
        public double value = 0.0;

        public HeaderField(JLabel label) {
            setLabel(label);
        }

        public JLabel getLabel() {
            return label;
        }

        public void setLabel(JLabel label) {
            this.label = label;
        }

        public double getValue() {
            return value;
        }

        public void setValue(double value) {
            this.value = value;
            // Doubles are shown through OEViewLogUtil.formatDouble with both numeric arguments
            // zero. The int overload below uses Long.toString instead.
            setText(OEViewLogUtil.formatDouble(value, 0, 0));
        }

        public void setValue(int value) {
            this.value = value;
            setText(Long.toString(value));
        }

        public void setText(String text) {
            label.setText(text);
        }

    } // class HeaderField

    protected void initComponent(JLabel contentField, OESummaryViewItem fieldID) {
        contentField.setRequestFocusEnabled(false);
        contentField.setFont(new Font("Dialog", Font.PLAIN, 10));
        contentField.setBackground(SystemColor.window);
        contentField.setHorizontalAlignment(SwingConstants.CENTER);
        contentField.setBorder(BorderFactory.createEmptyBorder());
        HeaderField headerField = new HeaderField(contentField);
        // Hashtable.put replaces an earlier label that has the same toString key.
        headerFields.put(fieldID.toString(), contentField);
        indexHeaderFields.put(fieldID.getMessageInfoID(), headerField);
    }

    public void initComponents() throws Exception {

        // Labels are created in array order, which getNameValuePairsOrder also reports.
        for (int i = 0; i < columnfieldIDs.length; i++) {
            initComponent(new JLabel(), (OESummaryViewItem) columnfieldIDs[i]);
        } // for
    }

    /**
     * Initialize the class.
     */
    private void initialize() {
        try {
            initComponents();
        } catch (Exception e) {
            // initialization errors are ignored
        }
    }

    @Override
    public void handleSummaryUpdate(UpdateReceivedEvent event) {
        Object obj = event.getUpdate();
        // Updates whose payload is not an OEMessage are ignored.
        if (obj instanceof OEMessage) {
            putSummary((OEMessage) obj);
        }

    }

    public void writeMessage(OEMessage message) {
        int type = message.getID();

        // Only message ID 55 triggers a clear; every other ID is ignored.
        switch (type) {
            case 55:
                clearData(message);
                break;
            default:
                break;
        } // switch

    }

    @Override
    public Map<String, JLabel> getNameValuePairs() {
        return headerFields;
    }

    @Override
    public Vector<Object> getNameValuePairsOrder() {
        // Builds a new Vector on each call, so callers may change it without affecting
        // columnfieldIDs.
        return new Vector<>(Arrays.asList(columnfieldIDs));
    }

}
