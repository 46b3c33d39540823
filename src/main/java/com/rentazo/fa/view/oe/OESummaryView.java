/*
 * Shows an account's trading totals (buys, sells, trades, shares traded, commission and commission
 * plus fees) as caption-over-value label pairs in a Swing panel, and exposes those pairs, plus net
 * money and the four GMV/NMV amounts, through getNameValuePairs. Data arrives by two paths: event
 * messages reach handleSummaryUpdate through OESummaryUpdateListener, and writeMessage routes them
 * to clearData, updateAccountInfo or putSummary, which write labels directly; position messages
 * reach queryUpdate, which stores totals in fields that updateGUI then formats. Calling
 * getQueryType sets the usingPositionServer flag, which shuts off the first path, so from then on
 * only the second drives the labels. Only the one-argument constructor registers for events,
 * through initialize, and dispose calls removeListener with the same frame-specific key. A nested
 * listener rebuilds the currency-bearing captions and column IDs when the global defaults change.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.oe.OEDataUtil;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDiscretePrice;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEPositionMessage;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.fields.SummaryFields;
import com.rentazo.fa.data.oe.positions.PositionDataListener;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.UpdateReceivedEvent;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.event.oe.PositionEvent;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.oe.helpers.OESummaryUpdateHandler;
import com.rentazo.fa.view.oe.listeners.OESummaryUpdateListener;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.SystemColor;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Holds OESummaryView class which is for the Account Panel.
 *
 */
public class OESummaryView extends View implements OESummaryGridSavable,
        OESummaryUpdateHandler, PositionDataListener {
    /**
     * Prefix of the event key this view listens on; initialize appends the frame ID, so a frame
     * "A1" gives the key "oe.view.summaryA1", and dispose rebuilds the same concatenation to
     * remove it.
     */
    private static final String viewID = "oe.view.summary";
    /**
     * Read once when the class loads, from SummaryFields.bodyColumnfieldIDs;
     * getNameValuePairsOrder copies it into a new Vector on each call.
     */
    public static Object[] columnfieldIDs = SummaryFields.bodyColumnfieldIDs;
    JScrollPane jspSummaryScroll = new JScrollPane();
    /**
     * Outer panel that holds the Totals and Returns groups; initComponents adds it to this view.
     */
    JPanel jpSummaryAll = new JPanel();
    JPanel jpTotals = new JPanel();
    JPanel jpBuys = new JPanel();
    JPanel jpSells = new JPanel();
    JPanel jpTotalTrades = new JPanel();
    JPanel jpTotalSharesTraded = new JPanel();
    JPanel jpTotalCommission = new JPanel();
    JPanel jpPercentReturn = new JPanel();
    JPanel jpPercentReturnDay = new JPanel();
    JPanel jpPercentReturnWeek = new JPanel();
    JPanel jpPercentReturnMonth = new JPanel();
    JPanel jpPercentReturnYearToDate = new JPanel();
    /**
     * Labels starting with jl hold captions and those starting with jtf hold the matching values;
     * getNameValuePairs pairs them by the caption's current text.
     */
    JLabel jlTotalCommission = new JLabel();
    JLabel jlTotalFees = new JLabel();
    JLabel jlTotalSharesTraded = new JLabel();
    JLabel jlTotalTrades = new JLabel();
    JLabel jlTotalBuys = new JLabel();
    JLabel jlTotalSells = new JLabel();
    JLabel jlPercentReturnDay = new JLabel();
    JLabel jlPercentReturnWeek = new JLabel();
    JLabel jlPercentReturnMonth = new JLabel();
    JLabel jlPercentReturnYearToDate = new JLabel();
    JLabel jlNetMoney = new JLabel();
    JLabel jlTradeGMV = new JLabel();
    JLabel jlTradeNMV = new JLabel();
    JLabel jlPendingGMV = new JLabel();
    JLabel jlPendingNMV = new JLabel();
    JLabel jtfTotalCommission = new JLabel();
    JLabel jtfTotalFees = new JLabel();
    JLabel jtfTotalSharesTraded = new JLabel();
    JLabel jtfTotalTrades = new JLabel();
    JLabel jtfTotalBuys = new JLabel();
    JLabel jtfTotalSells = new JLabel();
    JLabel jtfPercentReturnDay = new JLabel();
    JLabel jtfPercentReturnWeek = new JLabel();
    JLabel jtfPercentReturnMonth = new JLabel();
    JLabel jtfPercentReturnYearToDate = new JLabel();
    JLabel jtfNetMoney = new JLabel();
    JLabel jtfTradeGMV = new JLabel();
    JLabel jtfTradeNMV = new JLabel();
    JLabel jtfPendingGMV = new JLabel();
    JLabel jtfPendingNMV = new JLabel();
    /**
     * Set to true by getQueryType and never reset in this class; once true, handleSummaryUpdate
     * and clearData do nothing, so only queryUpdate, handleRefresh and lostConnection change the
     * display.
     */
    private boolean usingPositionServer = false;
    /**
     * Totals for the position path: queryUpdate fills them, clearValues zeroes them and updateGUI
     * formats them; putSummary writes its labels directly and never touches these.
     */
    private int totalBuys = 0;
    private int totalSells = 0;
    /**
     * Recomputed by queryUpdate as totalSells plus totalBuys on every position message.
     */
    private int totalTrades = 0;
    private double totalCommission = 0;
    /**
     * Commission plus fees; updateGUI shows it in jtfTotalFees.
     */
    private double totalCommissionPlus = 0;
    private double netMoney = 0;
    private double tradeGMV = 0;
    private double tradeNMV = 0;
    private double pendingGMV = 0;
    private double pendingNMV = 0;
    /**
     * Written by both paths: putSummary and queryUpdate both set it, and clearData and clearValues
     * both reset it to zero.
     */
    private int sharesTraded = 0;
    /**
     * Set only by updateAccountInfo; each one changes only when its field is present as an
     * OEFieldDouble.
     */
    protected double availableCash = 0;
    protected double accountValueDay = 0;
    protected double accountValueMonth = 0;
    protected double accountValueWeek = 0;
    protected double accountValueYear = 0;
    /**
     * Last commission and fee values from putSummary; they are kept between messages so that a
     * message carrying only one of the two still shows their combined sum.
     */
    protected double todaysCommission = 0;
    protected double todaysFees = 0;
    OEAccountFrame parent;
    /**
     * Created by initialize and registered under the frame-specific key; it stays null when the
     * two-argument constructor is used.
     */
    OESummaryUpdateListener updateListener = null;
    private String frameID = "";

    /**
     * Builds the components only: it registers no listeners and reads no account, so this view
     * gets no event updates unless the caller feeds it. Any exception from initComponents is
     * dropped and leaves the view partly built.
     */
    public OESummaryView(OEAccountFrame parent, String frameId) {
        this.parent = parent;
        this.frameID = frameId;
        try {
            initComponents();
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Registers listeners through initialize under the parent's frame ID, then seeds the account
     * values from the parent's current account when there is one.
     */
    public OESummaryView(OEAccountFrame parent) {
        this.parent = parent;
        initialize(parent.getFrameID());
        OEMessage account = parent.getAccount();
        if (account != null) {
            updateAccountInfo(account);
        }
    }

    public static String getViewID() {
        return viewID;
    }

    @Override
    public void dispose() {
        // Uses the same key initialize built, getViewID() plus frameID, so frameID must not change
        // between registration and disposal.
        EventRegistry.removeListener(getViewID() + frameID, this);
        EventRegistry.removeListener(OEServiceChangedEvent.EVENT_STRING, this);
    }

    /**
     * Copies fields 180, 99, 100, 101 and 102 into availableCash and the day, week, month and year
     * account values; a field that is missing or not an OEFieldDouble leaves its value unchanged,
     * so a partial message keeps the older ones.
     */
    public void updateAccountInfo(OEMessage message) {
        OEField field = message.findField(180);
        if (field instanceof OEFieldDouble)
            availableCash = ((OEFieldDouble) field).getDouble();
        field = message.findField(99);
        if (field instanceof OEFieldDouble)
            accountValueDay = ((OEFieldDouble) field).getDouble();
        field = message.findField(100);
        if (field instanceof OEFieldDouble)
            accountValueWeek = ((OEFieldDouble) field).getDouble();
        field = message.findField(101);
        if (field instanceof OEFieldDouble)
            accountValueMonth = ((OEFieldDouble) field).getDouble();
        field = message.findField(102);
        if (field instanceof OEFieldDouble)
            accountValueYear = ((OEFieldDouble) field).getDouble();
    }

    public void putSummary(OEMessage message) {
        // A local count that starts at zero on each call, so the trades label shows buys plus
        // sells from this one message only; the totalTrades field is not changed here.
        int totalTrades = 0;
        OEField field = message.findField(65292);
        if (field instanceof OEFieldLong) {
            int trades = ((OEFieldLong) field).getInteger();
            totalTrades += trades;
            jtfTotalBuys.setText(Long.toString(trades));
            jtfTotalTrades.setText(Long.toString(totalTrades));
        }
        field = message.findField(65293);
        if (field instanceof OEFieldLong) {
            int trades = ((OEFieldLong) field).getInteger();
            totalTrades += trades;
            jtfTotalSells.setText(Long.toString(trades));
            // The trades label is written after buys and again after sells, so with both fields
            // present it ends as their sum (3 buys and 5 sells show 8); with only the sells field
            // it shows the sells count alone.
            jtfTotalTrades.setText(Long.toString(totalTrades));
        }
        field = message.findField(65376);
        if (field instanceof OEFieldLong) {
            // Overwrites sharesTraded, the same field queryUpdate sets.
            sharesTraded = ((OEFieldLong) field).getInteger();
            jtfTotalSharesTraded.setText(Long.toString(sharesTraded));
        }
        field = message.findField(65309);
        if (field instanceof OEFieldDouble) {
            todaysCommission = ((OEFieldDouble) field).getDouble();
            // The fees label is also refreshed here, using the todaysFees kept from an earlier
            // message when field 131 is absent.
            jtfTotalCommission.setText(OEFieldDiscretePrice
                    .getDisplayString(todaysCommission));
            jtfTotalFees.setText(OEFieldDiscretePrice
                    .getDisplayString(todaysFees + todaysCommission));
        }
        // Read after commission, so when both fields arrive the fees label is written twice and
        // the second write, with the new fees, wins: commission 4.5 and fees 0.5 end as the
        // display string of 5.0.
        field = message.findField(131);
        if (field instanceof OEFieldDouble) {
            todaysFees = ((OEFieldDouble) field).getDouble();
            jtfTotalFees.setText(OEFieldDiscretePrice
                    .getDisplayString(todaysFees + todaysCommission));
        }

    }

    /**
     * Blanks the directly written labels and resets the shared amounts, but only while
     * usingPositionServer is false. totalBuys, totalSells, totalTrades and the commission totals
     * used by updateGUI are left as they are, and so are the account values from
     * updateAccountInfo.
     */
    public void clearData() {
        if (!usingPositionServer) {
            sharesTraded = 0;
            todaysCommission = todaysFees = 0;
            netMoney = 0;
            tradeGMV = 0;
            tradeNMV = 0;
            pendingGMV = 0;
            pendingNMV = 0;
            jtfTotalCommission.setText(OrderEntryStrings.EMPTY_STRING);
            jtfTotalFees.setText(OrderEntryStrings.EMPTY_STRING);
            jtfTotalSharesTraded.setText(OrderEntryStrings.EMPTY_STRING);
            jtfTotalTrades.setText(OrderEntryStrings.EMPTY_STRING);
            jtfTotalBuys.setText(OrderEntryStrings.EMPTY_STRING);
            jtfTotalSells.setText(OrderEntryStrings.EMPTY_STRING);
            jtfPercentReturnDay.setText(OrderEntryStrings.EMPTY_STRING);
            jtfPercentReturnWeek.setText(OrderEntryStrings.EMPTY_STRING);
            jtfPercentReturnMonth.setText(OrderEntryStrings.EMPTY_STRING);
            jtfPercentReturnYearToDate.setText(OrderEntryStrings.EMPTY_STRING);
            jtfNetMoney.setText(OrderEntryStrings.EMPTY_STRING);
            jtfTradeGMV.setText(OrderEntryStrings.EMPTY_STRING);
            jtfTradeNMV.setText(OrderEntryStrings.EMPTY_STRING);
            jtfPendingGMV.setText(OrderEntryStrings.EMPTY_STRING);
            jtfPendingNMV.setText(OrderEntryStrings.EMPTY_STRING);
        }
    }

    /*
     * Purpose: Creates jPanel and labels on it. In short it provides GUI components
     * of Account Panel.
     */
    public void initComponents() throws Exception {
        // Each Totals column is built as a two-row GridLayout panel, with the caption above the
        // value, inside the Totals FlowLayout; value labels get no click focus, a window
        // background and centred text.
        jspSummaryScroll.setSize(new Dimension(575, 75));
        jspSummaryScroll.setLocation(new Point(5, 5));
        jspSummaryScroll.setVisible(true);

        jpSummaryAll.setVisible(true);
        jpSummaryAll.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));

        jpTotals.setVisible(true);
        jpTotals.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));

        jpBuys.setVisible(true);
        jpBuys.setAlignmentY(0.0F);
        jpBuys.setAlignmentX(0.0F);
        // GridLayout(2, 0, ...) fixes two rows and derives the column count from the number of
        // children, so the caption and value added later stack vertically; of the column panels,
        // this one alone has no horizontal gap.
        jpBuys.setLayout(new GridLayout(2, 0, 0, 0));
        // A null background makes the panel take its parent's background color.
        jpBuys.setBackground(null);

        jlTotalBuys.setVisible(true);
        jlTotalBuys.setText(OrderEntryStrings.resourceHandler
                .getString("account.summary.header.total.buys"));
        jlTotalBuys.setForeground(Color.black);
        jlTotalBuys.setBackground(null);
        jlTotalBuys.setHorizontalAlignment(SwingConstants.CENTER);
        // Style 0 is Font.PLAIN; every caption and value label here uses the 10-point Dialog font.
        jlTotalBuys.setFont(new java.awt.Font("Dialog", 0, 10));

        jtfTotalBuys.setVisible(true);
        // Stops mouse clicks from requesting focus on the value label.
        jtfTotalBuys.setRequestFocusEnabled(false);
        jtfTotalBuys.setFont(new java.awt.Font("Dialog", 0, 10));
        jtfTotalBuys.setBackground(SystemColor.window);
        jtfTotalBuys.setHorizontalAlignment(SwingConstants.CENTER);

        jpSells.setVisible(true);
        jpSells.setAlignmentY(0.0F);
        jpSells.setAlignmentX(0.0F);
        jpSells.setLayout(new GridLayout(2, 0, 5, 0));
        jpSells.setBackground(null);

        jlTotalSells.setVisible(true);
        jlTotalSells.setText(OrderEntryStrings.resourceHandler
                .getString("account.summary.header.total.sells"));
        jlTotalSells.setForeground(Color.black);
        jlTotalSells.setBackground(null);
        jlTotalSells.setHorizontalAlignment(SwingConstants.CENTER);
        jlTotalSells.setFont(new java.awt.Font("Dialog", 0, 10));

        jtfTotalSells.setVisible(true);
        jtfTotalSells.setRequestFocusEnabled(false);
        jtfTotalSells.setFont(new java.awt.Font("Dialog", 0, 10));
        jtfTotalSells.setBackground(SystemColor.window);
        jtfTotalSells.setHorizontalAlignment(SwingConstants.CENTER);

        jpTotalTrades.setVisible(true);
        jpTotalTrades.setAlignmentY(0.0F);
        jpTotalTrades.setAlignmentX(0.0F);
        jpTotalTrades.setLayout(new GridLayout(2, 0, 5, 0));
        jpTotalTrades.setBackground(null);

        jlTotalTrades.setVisible(true);
        jlTotalTrades.setText(OrderEntryStrings.resourceHandler
                .getString("account.summary.header.total.trades"));
        jlTotalTrades.setForeground(Color.black);
        jlTotalTrades.setBackground(null);
        jlTotalTrades.setHorizontalAlignment(SwingConstants.CENTER);
        jlTotalTrades.setFont(new java.awt.Font("Dialog", 0, 10));

        jtfTotalTrades.setVisible(true);
        jtfTotalTrades.setRequestFocusEnabled(false);
        jtfTotalTrades.setFont(new java.awt.Font("Dialog", 0, 10));
        jtfTotalTrades.setBackground(SystemColor.window);
        jtfTotalTrades.setHorizontalAlignment(SwingConstants.CENTER);

        jpTotalSharesTraded.setVisible(true);
        jpTotalSharesTraded.setAlignmentY(0.0F);
        jpTotalSharesTraded.setAlignmentX(0.0F);
        jpTotalSharesTraded.setLayout(new GridLayout(2, 0, 5, 0));
        jpTotalSharesTraded.setBackground(null);

        jlTotalSharesTraded.setVisible(true);
        jlTotalSharesTraded
                .setText(OrderEntryStrings.resourceHandler
                        .getString("account.summary.header.total.shares.traded"));
        jlTotalSharesTraded.setForeground(Color.black);
        jlTotalSharesTraded.setBackground(null);
        jlTotalSharesTraded.setHorizontalAlignment(SwingConstants.CENTER);
        jlTotalSharesTraded.setFont(new java.awt.Font("Dialog", 0, 10));

        jtfTotalSharesTraded.setVisible(true);
        jtfTotalSharesTraded.setRequestFocusEnabled(false);
        jtfTotalSharesTraded.setFont(new java.awt.Font("Dialog", 0, 10));
        jtfTotalSharesTraded.setBackground(SystemColor.window);
        jtfTotalSharesTraded.setHorizontalAlignment(SwingConstants.CENTER);

        jpTotalCommission.setVisible(true);
        jpTotalCommission.setAlignmentY(0.0F);
        jpTotalCommission.setAlignmentX(0.0F);
        jpTotalCommission.setLayout(new GridLayout(2, 0, 5, 0));
        jpTotalCommission.setBackground(null);

        jlTotalCommission.setVisible(true);
        jlTotalCommission.setText(OrderEntryStrings.resourceHandler
                .getString("account.summary.header.total.commission"));
        jlTotalCommission.setForeground(Color.black);
        jlTotalCommission.setBackground(null);
        jlTotalCommission.setHorizontalAlignment(SwingConstants.CENTER);
        jlTotalCommission.setFont(new java.awt.Font("Dialog", 0, 10));

        jtfTotalCommission.setVisible(true);
        jtfTotalCommission.setRequestFocusEnabled(false);
        jtfTotalCommission.setFont(new java.awt.Font("Dialog", 0, 10));
        jtfTotalCommission.setBackground(SystemColor.window);
        jtfTotalCommission.setHorizontalAlignment(SwingConstants.CENTER);

        // Only alignment and caption text are set for the fees pair here; its value comes from
        // putSummary or updateGUI and reaches callers through getNameValuePairs.
        jtfTotalFees.setHorizontalAlignment(SwingConstants.CENTER);

        jlTotalFees
                .setText(OrderEntryStrings.resourceHandler
                        .getString("account.summary.header.total.commission.plus"));

        jpPercentReturn.setVisible(true);
        jpPercentReturn.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));

        jpPercentReturnDay.setVisible(true);
        jpPercentReturnDay.setLayout(new GridLayout(2, 0, 5, 0));
        jpPercentReturnDay.setBackground(null);

        jlPercentReturnDay.setVisible(true);
        // Return captions are literal text, unlike the Totals captions, which come from resource
        // lookups.
        jlPercentReturnDay.setText("Day"); //$NON-NLS-1$
        jlPercentReturnDay.setForeground(Color.black);
        jlPercentReturnDay.setHorizontalTextPosition(SwingConstants.LEFT);
        jlPercentReturnDay.setBackground(null);
        jlPercentReturnDay.setHorizontalAlignment(SwingConstants.CENTER);
        jlPercentReturnDay.setFont(new java.awt.Font("Dialog", 0, 10));

        jtfPercentReturnDay.setVisible(true);
        jtfPercentReturnDay.setRequestFocusEnabled(false);
        jtfPercentReturnDay.setFont(new java.awt.Font("Dialog", 0, 10));
        // This sample text stays until clearData blanks it; no other method in this class writes
        // the return values.
        jtfPercentReturnDay.setText("12,345,678.00"); //$NON-NLS-1$
        jtfPercentReturnDay.setBackground(SystemColor.window);
        jtfPercentReturnDay.setHorizontalAlignment(SwingConstants.CENTER);

        jpPercentReturnWeek.setVisible(true);
        jpPercentReturnWeek.setLayout(new GridLayout(2, 0, 5, 0));
        jpPercentReturnWeek.setBackground(null);

        jlPercentReturnWeek.setVisible(true);
        jlPercentReturnWeek.setText("Week"); //$NON-NLS-1$
        jlPercentReturnWeek.setForeground(Color.black);
        jlPercentReturnWeek.setHorizontalTextPosition(SwingConstants.LEFT);
        jlPercentReturnWeek.setBackground(null);
        jlPercentReturnWeek.setHorizontalAlignment(SwingConstants.CENTER);
        jlPercentReturnWeek.setFont(new java.awt.Font("Dialog", 0, 10));

        jtfPercentReturnWeek.setVisible(true);
        jtfPercentReturnWeek.setRequestFocusEnabled(false);
        jtfPercentReturnWeek.setFont(new java.awt.Font("Dialog", 0, 10));
        jtfPercentReturnWeek.setText("12,345,678.00"); //$NON-NLS-1$
        jtfPercentReturnWeek.setBackground(SystemColor.window);
        jtfPercentReturnWeek.setHorizontalAlignment(SwingConstants.CENTER);

        jpPercentReturnMonth.setVisible(true);
        jpPercentReturnMonth.setLayout(new GridLayout(2, 0, 5, 0));
        jpPercentReturnMonth.setBackground(null);

        jlPercentReturnMonth.setVisible(true);
        jlPercentReturnMonth.setText("Month"); //$NON-NLS-1$
        jlPercentReturnMonth.setForeground(Color.black);
        jlPercentReturnMonth.setHorizontalTextPosition(SwingConstants.LEFT);
        jlPercentReturnMonth.setBackground(null);
        jlPercentReturnMonth.setHorizontalAlignment(SwingConstants.CENTER);
        jlPercentReturnMonth.setFont(new java.awt.Font("Dialog", 0, 10));

        jtfPercentReturnMonth.setVisible(true);
        jtfPercentReturnMonth.setRequestFocusEnabled(false);
        jtfPercentReturnMonth.setFont(new java.awt.Font("Dialog", 0, 10));
        jtfPercentReturnMonth.setText("12,345,678.00"); //$NON-NLS-1$
        jtfPercentReturnMonth.setBackground(SystemColor.window);
        jtfPercentReturnMonth.setHorizontalAlignment(SwingConstants.CENTER);

        jpPercentReturnYearToDate.setVisible(true);
        jpPercentReturnYearToDate.setLayout(new GridLayout(2, 0, 5, 0));
        jpPercentReturnYearToDate.setBackground(null);

        jlPercentReturnYearToDate.setVisible(true);
        jlPercentReturnYearToDate.setText("Year"); //$NON-NLS-1$
        jlPercentReturnYearToDate.setForeground(Color.black);
        jlPercentReturnYearToDate.setHorizontalTextPosition(SwingConstants.LEFT);
        jlPercentReturnYearToDate.setBackground(null);
        jlPercentReturnYearToDate.setHorizontalAlignment(SwingConstants.CENTER);
        jlPercentReturnYearToDate.setFont(new java.awt.Font("Dialog", 0, 10));

        jtfPercentReturnYearToDate.setVisible(true);
        jtfPercentReturnYearToDate.setRequestFocusEnabled(false);
        jtfPercentReturnYearToDate.setFont(new java.awt.Font("Dialog", 0, 10));
        jtfPercentReturnYearToDate.setText("12,345,678.00"); //$NON-NLS-1$
        jtfPercentReturnYearToDate.setBackground(SystemColor.window);
        jtfPercentReturnYearToDate.setHorizontalAlignment(SwingConstants.CENTER);

        // Nesting order: jpSummaryAll holds Totals and Returns, each of those holds its column
        // panels, and each column holds its caption and then its value, so the add order puts the
        // caption on top in the two-row grid.
        jpSummaryAll.add(jpTotals);
        jpSummaryAll.add(jpPercentReturn);

        jpTotals.add(jpBuys);
        jpTotals.add(jpSells);
        jpTotals.add(jpTotalTrades);
        jpTotals.add(jpTotalSharesTraded);
        jpTotals.add(jpTotalCommission);

        jpBuys.add(jlTotalBuys);
        jpBuys.add(jtfTotalBuys);

        jpSells.add(jlTotalSells);
        jpSells.add(jtfTotalSells);

        jpTotalTrades.add(jlTotalTrades);
        jpTotalTrades.add(jtfTotalTrades);

        jpTotalSharesTraded.add(jlTotalSharesTraded);
        jpTotalSharesTraded.add(jtfTotalSharesTraded);

        jpTotalCommission.add(jlTotalCommission);
        jpTotalCommission.add(jtfTotalCommission);

        jpPercentReturn.add(jpPercentReturnDay);
        jpPercentReturn.add(jpPercentReturnWeek);
        jpPercentReturn.add(jpPercentReturnMonth);
        jpPercentReturn.add(jpPercentReturnYearToDate);

        jpPercentReturnDay.add(jlPercentReturnDay);
        jpPercentReturnDay.add(jtfPercentReturnDay);

        jpPercentReturnWeek.add(jlPercentReturnWeek);
        jpPercentReturnWeek.add(jtfPercentReturnWeek);

        jpPercentReturnMonth.add(jlPercentReturnMonth);
        jpPercentReturnMonth.add(jtfPercentReturnMonth);

        jpPercentReturnYearToDate.add(jlPercentReturnYearToDate);
        jpPercentReturnYearToDate.add(jtfPercentReturnYearToDate);

        add(jpSummaryAll);

        // Removing the borders of the individual text fields
        jtfTotalCommission.setBorder(BorderFactory.createEmptyBorder());
        jtfTotalFees.setBorder(BorderFactory.createEmptyBorder());
        jtfTotalSharesTraded.setBorder(BorderFactory.createEmptyBorder());

        jtfTotalTrades.setBorder(BorderFactory.createEmptyBorder());

        jtfTotalBuys.setBorder(BorderFactory.createEmptyBorder());
        jtfTotalSells.setBorder(BorderFactory.createEmptyBorder());
        jtfPercentReturnDay.setBorder(BorderFactory.createEmptyBorder());
        jtfPercentReturnWeek.setBorder(BorderFactory.createEmptyBorder());
        jtfPercentReturnMonth.setBorder(BorderFactory.createEmptyBorder());
        jtfPercentReturnYearToDate.setBorder(BorderFactory.createEmptyBorder());

        // The title border frames the five Totals columns added above.
        jpTotals
                .setBorder(new TitledBorder(new EtchedBorder(), "Totals")); //$NON-NLS-1$
        jpPercentReturn.setBorder(new TitledBorder(new EtchedBorder(),
                "Returns"));
        // The Returns group is built but hidden, so only Totals shows; clearData still blanks its
        // values.
        jpPercentReturn.setVisible(false);
        // Net money and the four GMV/NMV pairs are styled here and reach callers through
        // getNameValuePairs rather than through jpSummaryAll.
        jlNetMoney.setText(OrderEntryStrings.resourceHandler
                .getString("account.view.label.net.money"));

        jtfNetMoney.setRequestFocusEnabled(false);
        jtfNetMoney.setFont(new java.awt.Font("Dialog", 0, 10));
        jtfNetMoney.setBackground(SystemColor.window);
        jtfNetMoney.setHorizontalAlignment(SwingConstants.CENTER);

        // The caption comes from SummaryFields.formatTextWithCurrencySymbol with a {0} pattern;
        // CurrencyChangedListener recomputes these four captions when the defaults change, so the
        // pattern strings here and there must stay identical.
        String text = SummaryFields.formatTextWithCurrencySymbol("TradeGMV({0})");
        jlTradeGMV.setText(text);


        jtfTradeGMV.setRequestFocusEnabled(false);
        jtfTradeGMV.setFont(new java.awt.Font("Dialog", 0, 10));
        jtfTradeGMV.setBackground(SystemColor.window);
        jtfTradeGMV.setHorizontalAlignment(SwingConstants.CENTER);

        text = SummaryFields.formatTextWithCurrencySymbol("TradeNMV({0})");
        jlTradeNMV.setText(text);


        jtfTradeNMV.setRequestFocusEnabled(false);
        jtfTradeNMV.setFont(new java.awt.Font("Dialog", 0, 10));
        jtfTradeNMV.setBackground(SystemColor.window);
        jtfTradeNMV.setHorizontalAlignment(SwingConstants.CENTER);

        text = SummaryFields.formatTextWithCurrencySymbol("PendingGMV({0})");
        jlPendingGMV.setText(text);


        jtfPendingGMV.setRequestFocusEnabled(false);
        jtfPendingGMV.setFont(new java.awt.Font("Dialog", 0, 10));
        jtfPendingGMV.setBackground(SystemColor.window);
        jtfPendingGMV.setHorizontalAlignment(SwingConstants.CENTER);

        text = SummaryFields.formatTextWithCurrencySymbol("PendingNMV({0})");
        jlPendingNMV.setText(text);


        jtfPendingNMV.setRequestFocusEnabled(false);
        jtfPendingNMV.setFont(new java.awt.Font("Dialog", 0, 10));
        jtfPendingNMV.setBackground(SystemColor.window);
        jtfPendingNMV.setHorizontalAlignment(SwingConstants.CENTER);

    }

    /**
     * Purpose: Initializes OESummaryUpdateListener's object.
     * @param frameID
     */
    private void initialize(String frameID) {
        // Order matters: frameID is stored before the listener key is built from it, and the
        // components exist before any update can arrive. Any exception skips the remaining steps
        // silently, so a failure in initComponents leaves the view with no listeners.
        try {
            this.frameID = frameID;
            initComponents();
            updateListener = new OESummaryUpdateListener(this, this);
            // The key getViewID() plus frame ID routes updates to this frame's view only.
            EventRegistry.addListener(getViewID() + this.frameID,
                    updateListener);
            // The currency listener goes on the shared service-changed key, so every registered
            // summary view reacts to a global defaults change.
            EventRegistry.addListener(OEServiceChangedEvent.EVENT_STRING,
                    new CurrencyChangedListener(this));
        } catch (Exception e) {
            // ignore;
        }
    }

    /**
     * Purpose: This method is called to update the summary labels of the account
     * panel with a received OEMessage.
     * @param event
     */
    @Override
    public void handleSummaryUpdate(UpdateReceivedEvent event) {
        // Updates are ignored once getQueryType has switched the view to the position path;
        // updates that are not OEMessage objects are ignored too.
        if (!usingPositionServer) {
            Object obj = event.getUpdate();
            if (obj instanceof OEMessage)
                writeMessage((OEMessage) obj);
        }
    }

    /**
     * Purpose: It takes received OEMessage and depending on its type this method
     * calls the proper method to update the view.
     * @param message
     */
    public void writeMessage(OEMessage message) {
        // Dispatch by message ID: 55 calls clearData, 75 calls updateAccountInfo and 61698 calls
        // putSummary; any other ID is ignored.
        int type = message.getID();
        switch (type) {
            case 55:
                clearData();
                break;
            case 75:
                updateAccountInfo(message);
                break;
            case 61698:
                putSummary(message);
                break;
        }
    }

    /**
     * Purpose: Returns a map of label text to the value label of each component.
     * @return Hashtable
     */
    @Override
    public Map<String, JLabel> getNameValuePairs() {
        // Keys are the caption texts read at call time, so after a currency change the GMV/NMV
        // keys carry the new captions; two captions with equal text would keep only the later
        // value label.
        Map<String, JLabel> hash = new Hashtable<String, JLabel>();
        hash.put(jlTotalCommission.getText(), jtfTotalCommission);
        hash.put(jlTotalFees.getText(), jtfTotalFees);
        hash.put(jlTotalSharesTraded.getText(), jtfTotalSharesTraded);
        hash.put(jlTotalTrades.getText(), jtfTotalTrades);
        hash.put(jlTotalBuys.getText(), jtfTotalBuys);
        hash.put(jlTotalSells.getText(), jtfTotalSells);
        hash.put(jlNetMoney.getText(), jtfNetMoney);
        hash.put(jlTradeGMV.getText(), jtfTradeGMV);
        hash.put(jlTradeNMV.getText(), jtfTradeNMV);
        hash.put(jlPendingGMV.getText(), jtfPendingGMV);
        hash.put(jlPendingNMV.getText(), jtfPendingNMV);
        return hash;
    }

    @Override
    public Vector<Object> getNameValuePairsOrder() {
        // Arrays.asList wraps the array and the Vector constructor copies its elements, so callers
        // can change the result without affecting columnfieldIDs.
        return new Vector<Object>(Arrays.asList(columnfieldIDs));
    }

    @Override
    public int getQueryType() {
        // Side effect: asking for the query type switches this view to the position path for the
        // rest of its life, so handleSummaryUpdate and clearData stop acting. The value 16 is
        // returned on every call.
        usingPositionServer = true;
        return 16;
    }

    @Override
    public boolean validateMessage(OEMessage message) {
        // Only messages with ID 24605 or 24621 pass; any other ID returns false.
        int id = message.getID();
        return ((id == 24605) || (id == 24621));
    }

    @Override
    public void queryUpdate(PositionEvent positionEvent) {
        OEPositionMessage positionMessage = positionEvent.getPositionMessage();
        // Reset first, then recomputed below from the stored buys and sells.
        totalTrades = 0;
        OEFieldLong totalBuysField = positionMessage
                .getLong(65292);
        // A missing buys or sells field keeps the value from the previous position message, so the
        // sum can mix old and new counts: stored buys of 3 and a message with only sells of 5
        // gives totalTrades 8.
        if (totalBuysField != null) {
            int buys = totalBuysField.getDataAsInt();
            totalBuys = buys;
        }
        OEFieldLong totalSellsField = positionMessage
                .getLong(65293);
        if (totalSellsField != null) {
            int sells = totalSellsField.getDataAsInt();
            totalSells = sells;
        }
        totalTrades = totalSells + totalBuys;

        OEFieldLong totalEquitiesPositionField = positionMessage
                .getLong(65376);
        if (totalEquitiesPositionField != null)
            sharesTraded = totalEquitiesPositionField.getInteger();

        OEFieldDouble netMoneyField = positionMessage
                .getDouble(65463);
        // Each amount here changes only when its field is present; otherwise the last value stays,
        // or zero after clearValues.
        if (netMoneyField != null)
            netMoney = netMoneyField.getDouble();

        OEFieldDouble tradeGMVField = positionMessage
                .getDouble(65104);
        if (tradeGMVField != null)
            tradeGMV = tradeGMVField.getDouble();

        OEFieldDouble tradeNMVField = positionMessage
                .getDouble(65105);
        if (tradeNMVField != null)
            tradeNMV = tradeNMVField.getDouble();

        OEFieldDouble pendingGMVField = positionMessage
                .getDouble(65106);
        if (pendingGMVField != null)
            pendingGMV = pendingGMVField.getDouble();

        OEFieldDouble pendingNMVField = positionMessage
                .getDouble(65107);
        if (pendingNMVField != null)
            pendingNMV = pendingNMVField.getDouble();

        // Commission and commission plus fees are updated only when the message reports a
        // commission key; fees are field 131 added to field 65309, so 4.5 plus 0.5 shows 5.0 in
        // the fees label.
        if (positionMessage.hasCommissionKey()) {
            totalCommission = positionMessage.getDouble(
                    65309).getDataAsDouble();
            double fees = positionMessage.getDouble(
                    131).getDataAsDouble();
            totalCommissionPlus = totalCommission + fees;
        }

        // The display is rebuilt from every stored total after each position message, not just
        // from the fields that changed.
        updateGUI();
    }

    /**
     * Zeroes every position-path total and redraws, so the labels show formatted zero values
     * rather than the empty strings clearData writes.
     */
    public void handleRefresh() {
        clearValues();
        updateGUI();
    }

    /**
     * Resets only the position-path totals; the account values and todaysCommission and todaysFees
     * from the message path are kept.
     */
    private void clearValues() {
        sharesTraded = 0;
        totalBuys = 0;
        totalSells = 0;
        totalTrades = 0;
        totalCommission = 0;
        totalCommissionPlus = 0;
        netMoney = 0;
        tradeGMV = 0;
        tradeNMV = 0;
        pendingGMV = 0;
        pendingNMV = 0;
    }

    public void updateGUI() {
        // The formats are created on each call, and the group-separator setting below is read
        // afresh each time, so a settings change takes effect on the next redraw.
        DecimalFormat dCommaFormat = new DecimalFormat();
        DecimalFormat dNoCommaFormat = new DecimalFormat();
        DecimalFormat iCommaFormat = new DecimalFormat();
        DecimalFormat iNoCommaFormat = new DecimalFormat();
        // Decimal patterns keep two to four fraction digits: 1234.5 gives 1,234.50 with grouping
        // or 1234.50 without, and 1234.56789 rounds to 1,234.5679; the negative subpattern repeats
        // the format with a minus sign.
        dCommaFormat.applyPattern("###,##0.00##;-###,##0.00##");
        dNoCommaFormat.applyPattern("#####0.00##;-#####0.00##");
        // Integer patterns print no fraction digits: 1234567 gives 1,234,567 with grouping or
        // 1234567 without.
        iCommaFormat.applyPattern("###,###;-###,###");
        iNoCommaFormat.applyPattern("######;-######");
        String totalBuysStr;
        String totalSellsStr;
        String totalSharesTradedStr;
        String totalTradesStr;
        String totalCommissionStr;
        String totalCommissionPlusStr;
        OrderEntryDefaults defaults = OESettingsData.getDefaults();
        // Boolean.valueOf is true only for the text "true" in any letter case; a missing property
        // gives false and the ungrouped patterns.
        Boolean useGroupSep = Boolean.valueOf(defaults.getProperty(null,
                "oe.view.numeric.format.group.separator"));
        if (useGroupSep.booleanValue()) {
            totalBuysStr = iCommaFormat.format(totalBuys);
            totalSellsStr = iCommaFormat.format(totalSells);
            totalSharesTradedStr = iCommaFormat.format(sharesTraded);
            totalTradesStr = iCommaFormat.format(totalTrades);
            totalCommissionStr = dCommaFormat.format(totalCommission);
            totalCommissionPlusStr = dCommaFormat.format(totalCommissionPlus);
        } else {
            totalBuysStr = iNoCommaFormat.format(totalBuys);
            totalSellsStr = iNoCommaFormat.format(totalSells);
            totalSharesTradedStr = iNoCommaFormat.format(sharesTraded);
            totalTradesStr = iNoCommaFormat.format(totalTrades);
            totalCommissionStr = dNoCommaFormat.format(totalCommission);
            totalCommissionPlusStr = dNoCommaFormat.format(totalCommissionPlus);
        }
        jtfTotalBuys.setText(totalBuysStr);
        jtfTotalSells.setText(totalSellsStr);
        jtfTotalSharesTraded.setText(totalSharesTradedStr);
        jtfTotalTrades.setText(totalTradesStr);
        jtfTotalCommission.setText(totalCommissionStr);
        jtfTotalFees.setText(totalCommissionPlusStr);
        // These five amounts go through OEDataUtil.formatDouble with arguments 2 and 2, whatever
        // the group-separator setting.
        jtfNetMoney.setText(OEDataUtil.formatDouble(netMoney, 2, 2));
        jtfTradeGMV.setText(OEDataUtil.formatDouble(tradeGMV, 2, 2));
        jtfTradeNMV.setText(OEDataUtil.formatDouble(tradeNMV, 2, 2));
        jtfPendingGMV.setText(OEDataUtil.formatDouble(pendingGMV, 2, 2));
        jtfPendingNMV.setText(OEDataUtil.formatDouble(pendingNMV, 2, 2));

    }

    /**
     * Purpose: Called when the connection is lost; it clears the view.
     */
    @Override
    public void lostConnection() {
        // Takes the same steps as handleRefresh: the totals drop to zero and the labels are
        // rewritten.
        clearValues();
        updateGUI();
    }

    /**
     * Listens for service-changed events and, on a global defaults change, refreshes the
     * currency-dependent captions; as an inner class it can write this view's labels and read its
     * parent.
     */
    protected class CurrencyChangedListener extends EREventListener {
        public CurrencyChangedListener(Object target) {
            super(target);
        }

        @Override
        public void doEvent(EventObject event) {
            if (event instanceof OEServiceChangedEvent) {
                OEServiceChangedEvent oeEvent = (OEServiceChangedEvent) event;
                Object service = oeEvent.getService();
                if (service instanceof String) {
                    String serviceString = (String) service;
                    // Other service strings, and services that are not strings, are ignored.
                    if (serviceString.equals("global.defaults.changed")) {
                        // The change item must be an OrderEntryDefaults for this service string,
                        // or the cast throws ClassCastException.
                        OrderEntryDefaults newDefaults = (OrderEntryDefaults) oeEvent.getChangeItem();
                        // The new defaults are installed before the captions are rebuilt and
                        // before any later updateGUI reads the group-separator property.
                        OESettingsData.setDefaults(newDefaults);
                        // The static SummaryFields captions are updated as well, so code that
                        // reads them sees the same text as these labels.
                        SummaryFields.tradeGMV = SummaryFields.formatTextWithCurrencySymbol("TradeGMV({0})");
                        jlTradeGMV.setText(SummaryFields.tradeGMV);
                        SummaryFields.tradeNMV = SummaryFields.formatTextWithCurrencySymbol("TradeNMV({0})");
                        jlTradeNMV.setText(SummaryFields.tradeNMV);
                        SummaryFields.pendingGMV = SummaryFields.formatTextWithCurrencySymbol("PendingGMV({0})");
                        jlPendingGMV.setText(SummaryFields.pendingGMV);
                        SummaryFields.pendingNMV = SummaryFields.formatTextWithCurrencySymbol("PendingNMV({0})");
                        jlPendingNMV.setText(SummaryFields.pendingNMV);
                        // Re-initialize the column for changes related to Currency Symbol
                        SummaryFields.initAllColumnIDs();
                        SummaryFields.initBodyColumnfieldIDs();
                        // If account tabbed frame it needs to notify header.
                        if( parent instanceof OEAccountTabbedFrame){
                            // The header update is posted through InvokeLater instead of running
                            // inline inside the event handler.
                            new InvokeLater() {
                                @Override
                                public void run() {
                                    ((OEAccountTabbedFrame) parent).updateSummaryView();
                                }
                            }.invoke();
                        }
                    }
                }
            }
        }
    }
}
