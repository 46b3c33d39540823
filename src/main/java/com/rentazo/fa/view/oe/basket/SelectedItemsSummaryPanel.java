package com.rentazo.fa.view.oe.basket;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.oe.basket.BasketConstants;
import com.rentazo.fa.data.oe.basket.BasketEntry;
import com.rentazo.fa.data.oe.basket.BasketNumberIdentifier;
import com.rentazo.fa.data.oe.basket.OEBasketAttributeDataID;
import com.rentazo.fa.data.oe.basket.OrderSideOEBAD;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.NPanel;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;

/**
 * This calculates the Dollar Value & Sharesfor
 * the selected items in an Order/Execution Blotter
 */
public class SelectedItemsSummaryPanel extends JPanel implements BasketTableSelectionChangedListener
{
    // the value '0' as a String
    protected static final String ZERO_STRING = "0";

    // the Resource Handler for the String Bundle
    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    // the Title String
    protected static final String TITLE_STRING = theStringBundle.getString("SISP_Title");

    // the Buy Dollar Value
    protected static final String BUY_DOLLAR_VALUE = theStringBundle.getString("SISP_BuyDollarValue");

    // the Cover Dollar Value
    protected static final String COVER_DOLLAR_VALUE = theStringBundle.getString("SISP_CoverDollarValue");

    // the Sell Dollar Value
    protected static final String SELL_DOLLAR_VALUE = theStringBundle.getString("SISP_SellDollarValue");

    // the Short Dollar Value
    protected static final String SHORT_DOLLAR_VALUE = theStringBundle.getString("SISP_ShortDollarValue");

    // the Net Dollar Value
    protected static final String NET_DOLLAR_VALUE = theStringBundle.getString("SISP_NetDollarValue");

    // the Buy Shares
    protected static final String BUY_SHARES = theStringBundle.getString("SISP_BuyShares");

    // the Cover Shares
    protected static final String COVER_SHARES = theStringBundle.getString("SISP_CoverShares");

    // the Sell Shares
    protected static final String SELL_SHARES = theStringBundle.getString("SISP_SellShares");

    // the Short Shares
    protected static final String SHORT_SHARES = theStringBundle.getString("SISP_ShortShares");

    // the Net Shares
    protected static final String NET_SHARES = theStringBundle.getString("SISP_NetShares");

    // the Buy Dollar Label
    protected JLabel buyDollar = new JLabel(BUY_DOLLAR_VALUE);

    // the Cover Dollar Label
    protected JLabel coverDollar = new JLabel(COVER_DOLLAR_VALUE);

    // the Sell Dollar Label
    protected JLabel sellDollar = new JLabel(SELL_DOLLAR_VALUE);

    // the Short Dollar Label
    protected JLabel shortDollar = new JLabel(SHORT_DOLLAR_VALUE);

    // the Net Dollar Label
    protected JLabel netDollar = new JLabel(NET_DOLLAR_VALUE);

    // the Buy Dollar Value Label
    protected JLabel buyDollarValue = new JLabel(ZERO_STRING);

    // the Cover Dollar Value Label
    protected JLabel coverDollarValue = new JLabel(ZERO_STRING);

    // the Sell Dollar Value Label
    protected JLabel sellDollarValue = new JLabel(ZERO_STRING);

    // the Short Dollar Value Label
    protected JLabel shortDollarValue = new JLabel(ZERO_STRING);

    // the Net Dollar Value Label
    protected JLabel netDollarValue = new JLabel(ZERO_STRING);

    // the Buy Shares Label
    protected JLabel buyShares = new JLabel(BUY_SHARES);

    // the Cover Shares Label
    protected JLabel coverShares = new JLabel(COVER_SHARES);

    // the Sell Shares Label
    protected JLabel sellShares = new JLabel(SELL_SHARES);

    // the Short Shares Label
    protected JLabel shortShares = new JLabel(SHORT_SHARES);

    // the Net Shares Label
    protected JLabel netShares = new JLabel(NET_SHARES);

    // the Buy Shares Value Label
    protected JLabel buySharesValue = new JLabel(ZERO_STRING);

    // the Cover Shares Value Label
    protected JLabel coverSharesValue = new JLabel(ZERO_STRING);

    // the Sell Shares Value Label
    protected JLabel sellSharesValue = new JLabel(ZERO_STRING);

    // the Short Shares Value Label
    protected JLabel shortSharesValue = new JLabel(ZERO_STRING);

    // the Net Shares Value Label
    protected JLabel netSharesValue = new JLabel(ZERO_STRING);

    // the Basketable
    protected BasketTable table;

    // the OEBasketAttributeID that represents the OrderSize
    protected OEBasketAttributeDataID orderSizeID = BasketConstants.BLOTTER_ORDER_SIZE;

    // the ActionListener for recalc
    protected SelectedItemsSummaryPanelRecalcActionListener recalcActionListener = new SelectedItemsSummaryPanelRecalcActionListener();

    // the Timer used for recalcing
    protected Timer recalcTimer;

    // the sleep time for the recalc
    protected static final int SLEEP_TIME = 5000;

    /**
     * Constructor
     * @param table  the Basketable
     */
    public SelectedItemsSummaryPanel(BasketTable table)
    {
        // The table may be null, as in main; the listener hookup and every recalculation then do
        // nothing, and all value labels stay at "0".
        this.table = table;

        addComponents();

        setupSelectionListeners();

        // do initial calculation
        calculateValues();

        // The timer starts only after the first calculation, so the labels show totals at once.
        // From then on the totals are refreshed every SLEEP_TIME ms even when the selection does
        // not change, which picks up new prices and sizes.
        initRecalc();
    }

    /**
     * Add the components to the view
     */
    protected void addComponents()
    {
        CellConstraints cell = new CellConstraints();
        // Columns are margin, dollar caption, gap, dollar value, wider gap, share caption, gap,
        // share value, margin. Rows 2, 4, 6, 8 and 10 hold buy, cover, sell, short and net, with
        // 1dlu spacer rows between them.
        JPanel panel = new JPanel(new FormLayout( "5px, default, 5dlu, default, 15dlu, default, 5dlu, default, 5px",
            "3px, default, 1dlu, default, 1dlu, default, 1dlu, default, 1dlu, default, 4px"));
        panel.add(buyDollar, cell.xy(2,2));
        panel.add(buyDollarValue, cell.xy(4,2));
        panel.add(coverDollar, cell.xy(2,4));
        panel.add(coverDollarValue, cell.xy(4,4));
        panel.add(sellDollar, cell.xy(2,6));
        panel.add(sellDollarValue, cell.xy(4,6));
        panel.add(shortDollar, cell.xy(2,8));
        panel.add(shortDollarValue, cell.xy(4,8));
        panel.add(netDollar, cell.xy(2,10));
        panel.add(netDollarValue, cell.xy(4,10));

        panel.add(buyShares, cell.xy(6,2));
        panel.add(buySharesValue, cell.xy(8,2));
        panel.add(coverShares, cell.xy(6,4));
        panel.add(coverSharesValue, cell.xy(8,4));
        panel.add(sellShares, cell.xy(6,6));
        panel.add(sellSharesValue, cell.xy(8,6));
        panel.add(shortShares, cell.xy(6,8));
        panel.add(shortSharesValue, cell.xy(8,8));
        panel.add(netShares, cell.xy(6,10));
        panel.add(netSharesValue, cell.xy(8,10));

        panel.setBorder(ViewDefaults.getTitleBorder(TITLE_STRING));
        NPanel.addCentered(panel, this);
    }

    /**
     * Hook up listeners for user actions
     */
    protected void setupSelectionListeners()
    {
        if (table != null)
        {
            table.addSelectionChangedListener(this);
        }
    }

    /**
     * Listener for selection changed
     * @param lse the ListSelectionEvent
     */
    @Override
    public void selectionChanged(ListSelectionEvent lse)
    {
        // Skips the burst of events fired while a selection is still being dragged, so only the
        // final selection is totalled.
        if (!lse.getValueIsAdjusting())
        {
            calculateValues();
        }
    }

    /**
     * Calculate the values based on the user selection
     */
    protected void calculateValues()
    {
        // The labels are set only after every row has been totalled, so an exception partway
        // through leaves the previous totals on screen.
        try
        {
            if (table != null)
            {
                double buyValue = 0.0;
                double coverValue = 0.0;
                double sellValue = 0.0;
                double shortValue = 0.0;
                double netValue = 0.0;

                double buyShares = 0.0;
                double coverShares = 0.0;
                double sellShares = 0.0;
                double shortShares = 0.0;
                double netShares = 0.0;

                // Get the selected rows
                int[] rows = table.getSelectedRows();
                for (int i=0; i < rows.length; i++)
                {
                    BasketEntry basketEntry =  table.getEntryAt(rows[i]);
                    // Null entries are skipped. A missing size, bid or ask counts as 0.
                    if (basketEntry != null)
                    {
                        OrderSideOEBAD orderSideAD = (OrderSideOEBAD) basketEntry.getAttribute(BasketConstants.ORDER_SIDE);
                        // Entries with no order side are left out of every total, net included.
                        if (orderSideAD != null)
                        {
                            double orderSize = 0.0;
                            double bidPrice = 0.0;
                            double askPrice = 0.0;

                            // The size comes from whatever attribute getOrderSizeID returns, so
                            // setOrderSizeID changes what every share and dollar figure is based
                            // on.
                            BasketNumberIdentifier orderSizeAD = (BasketNumberIdentifier) basketEntry.getAttribute(getOrderSizeID());
                            if (orderSizeAD != null)
                                orderSize = orderSizeAD.getDoubleValue();

                            BasketNumberIdentifier bidPriceAD = (BasketNumberIdentifier) basketEntry.getAttribute(BasketConstants.BID_PRICE);
                            if (bidPriceAD != null)
                                bidPrice = bidPriceAD.getDoubleValue();

                            BasketNumberIdentifier askPriceAD = (BasketNumberIdentifier) basketEntry.getAttribute(BasketConstants.ASK_PRICE);
                            if (askPriceAD != null)
                                askPrice = askPriceAD.getDoubleValue();

                            int orderSide = orderSideAD.getIntValue();
                            double orderPrice = 0.0;
                            // Sides 1 and 16 count as buys and 2 as cover, both valued at the ask.
                            // Sides 4 and 32 count as sells and 8 and 64 as shorts, both valued at
                            // the bid. Any other side keeps orderPrice at 0, so it adds nothing to
                            // any dollar total.
                            switch (orderSide)
                            {
                                case 1:
                                case 16:
                                    orderPrice = askPrice * orderSize;  // Amount in dollars
                                    buyValue += orderPrice;
                                    buyShares += orderSize;
                                    break;
                                case 2:
                                    orderPrice = askPrice * orderSize;  // Amount in dollars
                                    coverValue += orderPrice;
                                    coverShares += orderSize;
                                    break;
                                case 4:
                                case 32:
                                    orderPrice = bidPrice * orderSize;  // Amount in dollars
                                    sellValue += orderPrice;
                                    sellShares += orderSize;
                                    // The sell and short totals stay positive; only the amounts
                                    // carried into net are negated.
                                    orderPrice = orderPrice * -1.0 ;
                                    orderSize = orderSize *-1.0;
                                    break;
                                case 8:
                                case 64:
                                    orderPrice = bidPrice * orderSize;  // Amount in dollars
                                    shortValue += orderPrice;
                                    shortShares += orderSize;
                                    orderPrice = orderPrice * -1.0 ;
                                    orderSize = orderSize *-1.0;
                                    break;
                                default:
                                    orderSize = 0.0;
                                    break;
                            }

                            // Example: a buy of 200 at ask 10.50 gives 2100 and a sell of 100 at
                            // bid 10.40 gives 1040. Net value is 2100 - 1040 = 1060 and net shares
                            // are 200 - 100 = 100.
                            netValue += orderPrice; // Will be + or - depending on side
                            netShares += orderSize; // Will be + or - depending on side
                        }
                    }
                }

                buyDollarValue.setText(NumberFormatUtil.roundDoubleToDollarDisplay(buyValue));
                coverDollarValue.setText(NumberFormatUtil.roundDoubleToDollarDisplay(coverValue));
                sellDollarValue.setText(NumberFormatUtil.roundDoubleToDollarDisplay(sellValue));
                shortDollarValue.setText(NumberFormatUtil.roundDoubleToDollarDisplay(shortValue));
                netDollarValue.setText(NumberFormatUtil.roundDoubleToDollarDisplay(netValue));

                // The cast truncates toward zero, so 150.7 shares show as 150 and a net of -150.7
                // shows as -150.
                buySharesValue.setText(Integer.toString((int)buyShares));
                coverSharesValue.setText(Integer.toString((int)coverShares));
                sellSharesValue.setText(Integer.toString((int)sellShares));
                shortSharesValue.setText(Integer.toString((int)shortShares));
                netSharesValue.setText(Integer.toString((int)netShares));

                repaint();
            }
        }
        catch (Exception e)
        {
        }

    }

    /**
     * Return the OrderSizeID
     * @return the OrderSizeID
     */
    public OEBasketAttributeDataID getOrderSizeID()
    {
        return orderSizeID;
    }

    /**
     * The new ID takes effect on the next recalculation, at most SLEEP_TIME ms later or on the
     * next selection change.
     */
    public void setOrderSizeID(OEBasketAttributeDataID orderSizeID)
    {
        this.orderSizeID = orderSizeID;
    }

    /**
     * Builds the panel with no table, so it shows only the layout and captions with zero values.
     */
    public static void main(String args[]) // just for testing
    {
        try
        {
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        }
        catch (Exception e)
        { }

        JFrame frame = new JFrame();
        frame.setBounds(100, 100, 500, 400);
        SelectedItemsSummaryPanel panel = new SelectedItemsSummaryPanel(null);

        frame.getContentPane().setLayout(new BorderLayout());
        frame.getContentPane().add(panel, BorderLayout.NORTH);
        frame.setVisible(true);
    }

    /**
     * Stop the recalc timer
     */
    public void cleanup()
    {
        // A running Swing timer keeps firing and keeps this panel reachable, so owners call this
        // when the panel is discarded.
        recalcTimer.stop();
    }

    /**
     *  setup & start the recalc timer
     */
    protected void initRecalc()
    {
        // Replaces the listener made at field initialisation. The timer repeats, calling
        // calculateValues on the event dispatch thread every 5000 ms.
        recalcActionListener = new SelectedItemsSummaryPanelRecalcActionListener();
        recalcTimer = new Timer(SLEEP_TIME,  recalcActionListener);
        recalcTimer.start();
    }

    /** The class used for Recalculation */
    class SelectedItemsSummaryPanelRecalcActionListener implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            calculateValues();
        }
    }
}
