/*
 * Account summary header that keeps one label per configured summary field, each wrapped in a
 * HeaderField that holds the number shown. Labels are created during initialize. They are indexed
 * by field name for the grid-saving interface and by message field ID for updates. An update
 * listener is registered under the view ID plus the frame ID. Messages flow through
 * handleSummaryUpdate and writeMessage: one type clears the fields, one clears and reloads account
 * info, and one fills the summary values. Several totals are computed as sums of field pairs.
 * Buying-power values captured from account info are written back by clearData after each clear.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageAccountGroup;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OESummaryViewItem;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.fields.SimpleHeaderSummaryFields;
import com.rentazo.fa.data.oe.fields.SummaryFields;
import com.rentazo.fa.event.UpdateReceivedEvent;
import com.rentazo.fa.view.oe.helpers.OESummaryUpdateHandler;
import com.rentazo.fa.view.oe.listeners.OESummaryUpdateListener;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class OESummaryHeaderView
        extends com.rentazo.fa.view.View implements OESummaryGridSavable, OESummaryUpdateHandler

{

    private final static String viewID = "oe.view.summary.header";

    protected Map<String, JLabel> headerFields = new Hashtable<String, JLabel>();
    protected com.rentazo.util.IntHashtable indexHeaderFields = new com.rentazo.util.IntHashtable();

    private double startingbuyingPower = 0;

    private double startIntradayBuyingPower = 0;
    private double startCompanyBuyingPower = 0;

    protected com.rentazo.fa.data.oe.OEFieldDateTime accountInfoTime;
    private OEAccountFrame parent = null;
    OESummaryUpdateListener updateListener = null;
    private String frameID = "";

    /**
     * Static and shared by every instance; the second constructor may replace it with a filtered
     * copy, which then applies to all views created afterwards.
     */
    public static OESummaryViewItem[] columnfieldIDs = SummaryFields.headerColumnfieldIDs;

    static
    {
        // Only a "history" system property of zero or less switches to the simple field set; an
        // unset property keeps the full set.
        Integer historyLvl = Integer.getInteger("history");
        if(null != historyLvl && historyLvl.intValue() <=0) {
            columnfieldIDs = SimpleHeaderSummaryFields.headerColumnfieldIDs;
        }
    }

    /**
     * This constructor neither filters the field list nor loads account info from the parent.
     */
    public OESummaryHeaderView(OEAccountFrame parent, String frameId)
    {
        frameID = frameId;
        initialize(frameId);
        this.parent = parent;
    }

    public OESummaryHeaderView(OEAccountFrame parent)
    {
        // When feature 88 is disabled, companyBuyPwrField is removed from the static list before
        // labels are built, so that field gets no label.
        if (!UserData.getMasterUser().isFeatureEnabled(88))
        {
            List<OESummaryViewItem> tempIDs = new ArrayList<OESummaryViewItem>();
            for (int i = 0; i < columnfieldIDs.length; i++)
            {
                if (columnfieldIDs[i] != SummaryFields.companyBuyPwrField)
                {
                    tempIDs.add(columnfieldIDs[i]);
                }
            }
            columnfieldIDs = tempIDs.toArray(new OESummaryViewItem[tempIDs.size()]);
        }

        initialize(parent.getFrameID());
        this.parent = parent;
        if(parent != null)
        {
            OEMessage account = parent.getAccount();
            if(account != null)
            {
                this.updateAccountInfo(account);
            }
        }

    }

    public static String getViewID()
    {
        return viewID;
    }

    /**
     * Resets field 65295 to zero, records the account time from field 110 or else the current
     * time, and captures the starting buying-power values that clearData restores. It then sets
     * the visibility of fields 191 and 65375 from the parent's account type.
     */
    public void updateAccountInfo(OEMessage message)
    {
        getSummaryHeaderField(65295).setValue(0);

        OEField field = message.findField(110);
        if (field instanceof com.rentazo.fa.data.oe.OEFieldDateTime)
        {
            accountInfoTime = (com.rentazo.fa.data.oe.OEFieldDateTime) field;
        }
        else
        {
            accountInfoTime = new com.rentazo.fa.data.oe.OEFieldDateTime(System.currentTimeMillis());
        }

        // Uses field 180, falling back to field 98 when 180 is not a double.
        startingbuyingPower = putBuyingPower(message);
        putSummaryField(message, 65534);

        startIntradayBuyingPower = putSummaryField(message, 191);

        if (UserData.getMasterUser().isFeatureEnabled(88))
        {
            startCompanyBuyingPower = putSummaryField(message, 4417);
        }

        // Hidden first so the field stays hidden if the day-trading check throws.
        setVisibleHeaderField(191, false);

        try
        {
            // DayTrading
            boolean showit = isTypeDayTrading(parent.getAccount());
            setVisibleHeaderField(191, showit);
        }
        catch (Exception ex)
        {
            ex.printStackTrace(System.out);
        }

        // A failure here is ignored and leaves field 65375's visibility as it was.
        try
        {
            // Cash only
            boolean showit = parent.getAccount().isTypeCash() && !parent.getAccount().isTypeMargin();
            setVisibleHeaderField(65375, showit);
        }
        catch (Exception exc)
        {
        }
    }

    /**
     * For an account group, returns false only when a member account that can be found in the
     * collection is not day trading; missing members are skipped. An empty group, or a null
     * account, yields true.
     */
    private boolean isTypeDayTrading(OEMessageAccount account) throws Exception
    {
        boolean isDayTrading = true;

        if (account instanceof OEMessageAccountGroup)
        {
            OEMessageAccountGroup groupAcct = (OEMessageAccountGroup) account;
            List<OEField> acctNumFields = groupAcct.findFieldsVector(60);

            OEAccountCollection accountCollection = OEServerConnection.getAccountCollection();
            for (OEField acctNumField : acctNumFields)
            {
                OEMessageAccount acct = accountCollection.getAccount(acctNumField.getDataAsInt());
                if (null != acct && !acct.isTypeDayTrading())
                {
                    isDayTrading = false;
                    break;
                }
            }
        }
        else
        {
            if (null != account)
            {
                isDayTrading = account.isTypeDayTrading();
            }
        }

        return isDayTrading;
    }

    /**
     * Does nothing when no label exists for the field ID.
     */
    protected void setVisibleHeaderField(int fieldID, boolean visible)
    {
        Object obj = indexHeaderFields.get(fieldID);
        if (obj instanceof HeaderField)
        {
            JLabel label = ((HeaderField) obj).getLabel();
            label.setVisible(visible);
        }
    }

    /**
     * Reads field 180, or field 98 when 180 is not a double, and defaults to 0 when neither is.
     * Writes the result into field 180's label and returns the stored value, or 0 if that label
     * does not exist.
     */
    protected double putBuyingPower(OEMessage message)
    {
        double returnValue = 0;
        double buyingPower = 0;
        OEField field = message.findField(180);
        if (field instanceof com.rentazo.fa.data.oe.OEFieldDouble)
        {
            buyingPower = ((com.rentazo.fa.data.oe.OEFieldDouble) field).getDouble();
        }
        else
        {
            field = message.findField(98);
            if (field instanceof com.rentazo.fa.data.oe.OEFieldDouble)
            {
                buyingPower = ((com.rentazo.fa.data.oe.OEFieldDouble) field).getDouble();
            }
        }
        Object obj = indexHeaderFields.get(180);
        if (obj instanceof HeaderField)
        {
            HeaderField headerField = (HeaderField) obj;
            headerField.setValue(buyingPower);
            returnValue = headerField.getValue();
        }
        return returnValue;
    }

    /**
     * A missing field, or one that is neither long nor double, leaves the label's previous value,
     * which is then returned. Returns 0 when there is no label for the ID.
     */
    protected double putSummaryField(OEMessage message, int fieldID)
    {
        double returnValue = 0;
        OEField field = message.findField(fieldID);
        Object obj = indexHeaderFields.get(fieldID);
        if (obj instanceof HeaderField)
        {
            HeaderField headerField = (HeaderField) obj;
            if (field instanceof com.rentazo.fa.data.oe.OEFieldLong)
            {
                headerField.setValue(((com.rentazo.fa.data.oe.OEFieldLong) field).getInteger());
            }
            else if (field instanceof com.rentazo.fa.data.oe.OEFieldDouble)
            {
                double dVal = ((com.rentazo.fa.data.oe.OEFieldDouble) field).getDouble();
                // A company buying power of 0.0 is shown as N/A
                if (fieldID == 4417 && dVal == 0.0)
                {
                    headerField.setValueNA();
                }
                else
                {
                    headerField.setValue(((com.rentazo.fa.data.oe.OEFieldDouble) field).getDouble());
                }
            }

            returnValue = headerField.getValue();
        }
        return returnValue;
    }

    /**
     * Sets a computed value directly, with no message lookup; returns 0 when no label exists for
     * the ID.
     */
    protected double putSummaryField(int fieldID_toAddTo, double value)
    {
        double returnValue = 0;
        Object obj = indexHeaderFields.get(fieldID_toAddTo);
        if (obj instanceof HeaderField)
        {
            HeaderField headerField = (HeaderField) obj;
            headerField.setValue(value);
            returnValue = headerField.getValue();
        }
        return returnValue;
    }

    /**
     * Adds to the label's current value instead of replacing it; for example, a current value of
     * 100 plus 25 shows 125.
     */
    protected double addToSummaryFieldDouble(int fieldID_toAddTo, double value)
    {
        double returnValue = 0;
        Object obj = indexHeaderFields.get(fieldID_toAddTo);
        if (obj instanceof HeaderField)
        {
            HeaderField headerField = (HeaderField) obj;

            headerField.setValue(headerField.getValue() + value);
            returnValue = headerField.getValue();
        }
        return returnValue;
    }

    protected void clearAllHeaderFields()
    {
        java.util.Enumeration enumeration = indexHeaderFields.elements();
        while (enumeration.hasMoreElements())
        {
            Object obj = enumeration.nextElement();
            if (obj instanceof HeaderField)
            {
                HeaderField headerField = (HeaderField) obj;
                JLabel label = headerField.getLabel();
                // The value is zeroed first because setValue also writes formatted text, which the
                // next line then blanks.
                headerField.setValue(0);
                label.setText(OrderEntryStrings.EMPTY_STRING);
            }
        }
    }

    public void putSummary(OEMessage message)
    {
        putSummaryField(message, 65295);
        putSummaryField(message, 65294);
        double stockValue = putSummaryField(message, 65308);

        // Field 65375 accumulates the stock value on top of whatever it already holds instead of
        // taking it outright.
        addToSummaryFieldDouble(65375, stockValue);
        putSummaryField(message, 65367);
        putSummaryField(message, 65368);

        double closePL = putSummaryField(message, 65313);
        double unRealPL = putSummaryField(message, 65307);
        // Field 65299 is closed plus unrealized P&L; for example, 150 and -40 give 110. Field
        // 65374 below is built the same way from the day values.
        putSummaryField(65299, closePL + unRealPL);
        double closedDayPL = putSummaryField(message, 65321);
        double unRealDayPL = putSummaryField(message, 65320);
        putSummaryField(65374, closedDayPL + unRealDayPL);
        putSummaryField(message, 180);

        putSummaryField(message, 191);

        if (UserData.getMasterUser().isFeatureEnabled(88))
        {
            putSummaryField(message, 4417);
        }

        putSummaryField(message, 65369);
        putSummaryField(message, 65370);

        putSummaryField(message, 65372);

        putSummaryField(message, 65373);

        putSummaryField(message, 65371);
    }

    /**
     * Returns null when the key has no label.
     */
    synchronized public HeaderField getSummaryHeaderField(int key)
    {
        Object object = indexHeaderFields.get(key);
        if (object instanceof HeaderField)
            return (HeaderField) object;

        return null;
    }

    /**
     * Keeps the open-order count through the clear, truncated to an int, then writes the starting
     * buying-power values back into the zeroed fields.
     */
    public void clearData()
    {
        HeaderField openOrdersField = this.getSummaryHeaderField(65295);
        int openOrders = (int) openOrdersField.getValue();
        clearAllHeaderFields();
        openOrdersField.setValue(openOrders);
        addToSummaryFieldDouble(180, startingbuyingPower);
        addToSummaryFieldDouble(191, startIntradayBuyingPower);
        addToSummaryFieldDouble(4417, startCompanyBuyingPower);
    }

    public void dispose()
    {
        EventRegistry.removeListener(getViewID() + frameID, this);
    }

    protected void initComponent(JLabel contentField, OESummaryViewItem fieldID)
    {
        contentField.setRequestFocusEnabled(false);
        contentField.setFont(new Font(Font.DIALOG, Font.PLAIN, 10));
        contentField.setBackground(java.awt.SystemColor.window);
        contentField.setHorizontalAlignment(SwingConstants.CENTER);
        contentField.setBorder(BorderFactory.createEmptyBorder());

        HeaderField headerField = new HeaderField(contentField);
        headerFields.put(fieldID.toString(), contentField);
        // Indexed by message field ID so updates can find the label; a repeated ID replaces the
        // earlier entry.
        indexHeaderFields.put(fieldID.getMessageInfoID(), headerField);
    }

    /**
     * Labels are created in the order of columnfieldIDs.
     */
    public void initComponents() throws Exception
    {
        for (int i = 0; i < columnfieldIDs.length; i++)
        {
            initComponent(new JLabel(), columnfieldIDs[i]);
        }
    }

    /**
     * Creates the header fields and registers for summary updates.
     */
    private void initialize(String frameID)
    {
        // Any exception during setup is swallowed, so a failure can leave the view with partial
        // labels and no registered listener.
        try
        {
            this.frameID = frameID;
            initComponents();
            updateListener = new OESummaryUpdateListener(this, this);
            EventRegistry.addListener(getViewID() + this.frameID, updateListener);
        }
        catch (Exception exception)
        {

        }
    }

    /**
     * Pairs a label with the numeric value it displays; every setter updates both together.
     */
    private static class HeaderField
    {
        public JLabel label = null;
        public double value = 0;

        public HeaderField(JLabel label)
        {
            setLabel(label);
        }


        public JLabel getLabel()
        {
            return label;
        }


        public void setLabel(JLabel label)
        {
            this.label = label;
        }


        public double getValue()
        {
            return value;
        }

        public void setValue(double value)
        {
            this.value = value;
            // Doubles are shown through OEFieldDiscretePrice's display format; the int overload
            // shows plain digits.
            setText(com.rentazo.fa.data.oe.OEFieldDiscretePrice.getDisplayString(value));
        }

        /**
         * The value is stored as 0, so sums and restores built on this field treat N/A as zero.
         */
        public void setValueNA()
        {
            this.value = 0;
            setText("N/A");
        }

        public void setValue(int value)
        {
            this.value = value;
            setText(Long.toString(value));
        }

        public void setText(String text)
        {
            label.setText(text);
        }
    }


    public void handleSummaryUpdate(UpdateReceivedEvent event)
    {
        Object obj = event.getUpdate();
        if (obj instanceof OEMessage)
        {
            writeMessage((OEMessage) obj);
        }
    }

    /**
     * Type 55 only clears the fields. Type 75 clears using the previous starting values, then
     * reloads account info, which captures new ones. Type 61698 fills the summary. Every other
     * type is ignored.
     */
    public void writeMessage(OEMessage message)
    {
        int type = message.getID();
        switch (type)
        {
            case 55:
                clearData();
                break;
            case 75:
                clearData();
                updateAccountInfo(message);
                break;
            case 61698:
                putSummary(message);
                break;
            default:
                break;
        }
    }

    public Map<String, JLabel> getNameValuePairs()
    {
        return headerFields;
    }

    public Vector<Object> getNameValuePairsOrder()
    {
        // The Vector copies the elements, so changes to it do not touch the static array.
        return new Vector<Object>(Arrays.asList(columnfieldIDs));
    }
}
