/*
 * Shows a one-line confirmation summary for a multi-leg order. The left block describes the order
 * and totals the shares on each side; the right block shows order value and figures from the
 * subscribed symbol's attributes. Side totals are rebuilt from the OrderLegTableModel passed to
 * setOrderModel whenever an edit event arrives, and the panel's background and text colours follow
 * whichever side holds the most shares. The symbol and FX listeners only raise an atomic dirty
 * flag, which a repeating 1.5-second Swing timer polls before redrawing, while updateSummary
 * redraws at once and restarts the timer. dispose stops the timer and drops both subscriptions.
 */
package com.rentazo.fa.view.action;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.LongAD;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.NSymbolTradeBidAskChangedEvent;
import com.rentazo.fa.data.NetChangePercentAD;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.PortfolioData;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.CurrencySubscriptionException;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.resources.oe.CurrencyBundle;
import com.rentazo.fa.resources.oe.OrderTypeConstants;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.OEUtil;
import com.rentazo.util.Util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * Displays the multi-order new/edit window middle panel summary
 */

public class ConfirmMultiOrderSummaryPanel extends JPanel implements
        SingleOrderEditListener, MultiOrderEditListener, ActionListener,
        OrderTypeConstants {

    private static ResourceBundle resources = ResourceBundle
            .getBundle(DefaultActionsLangBundle.class.getName());

    /**
     * Supplies the localized buy, sell and short phrases that getOrderSizesLine puts before each
     * side's share count.
     */
    private static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    // order connection prefrences
    private static final String NOT_CONNECTED_ERROR = resources
            .getString("BCOP_NotConnectedError");

    private static final String VALUE_LABEL = "Value";

    private static final String ADV_LABEL = "%ADV";

    private static final String VOLUME_LABEL = "Volume";

    private static final String CHANGE_LABEL = "Change%";

    private static final String SHARES1M_LABEL = "$1M Shares";
    
    private static final String MULTIPLE = "Multiple";

    private static final String totalBuysPhrase = theStringBundle.getString("CTAP_TotalBuys");

    private static final String totalSellsPhrase = theStringBundle.getString("CTAP_TotalSells");

    private static final String totalShortsPhrase = theStringBundle.getString("CTAP_TotalShorts");
    
    private static final String USD_STR = CurrencyBundle.getCurrencyName("usd_key");
    
    private static final String EMPTY = "";
    
    private static final String SPACE = " ";
    
    private static final String PERCENT = "%";

    private static final String COMMA = ",   ";
    
    /**
     * Side codes compared with OrderLegInfo.getSide(), with toggleSide arguments and with
     * TradeType.fromValue. When legs are totalled in calcDominantSideType and matched in
     * getOrderInfoString, COVER counts with BUY and SSX counts with SHORT.
     */
    private static final int BUY = 1;

    private static final int COVER = 99;

    private static final int SELL = 2;

    private static final int SHORT = 3;

    private static final int SSX = 6;

    private static final Font defaultFont = FontList.getDefaultFont();
    private static final Font boldFont = defaultFont.deriveFont(Font.BOLD);
    /**
     * Reused for every add in this panel, because each xy call re-targets it just before the add
     * that consumes it.
     */
    private CellConstraints cell = new CellConstraints();

    private JPanel orderInfoPanel = null;

    private JPanel marketStatsPanel = null;

    /**
     * Each side has two value panels. Panel 1 shows the value converted into the preferred
     * currency, and panel 2 shows the value in the trading currency. updateMarketValue makes at
     * most one of each pair visible.
     */
    private JPanel valSellsPanel1 = null;

    private JPanel valSellsPanel2 = null;

    private JPanel valBuysPanel1 = null;

    private JPanel valBuysPanel2 = null;

    private JPanel advPanel = null;

    private JPanel volPanel = null;

    private JPanel s1MPanel = null;

    private JPanel chgPanel = null;

    private JLabel valSells1Label = new JLabel(VALUE_LABEL);

    private JLabel valSells1Field = new JLabel();

    private JLabel valSells2Label = new JLabel(VALUE_LABEL);

    private JLabel valSells2Field = new JLabel();

    private JLabel valBuys1Label = new JLabel(VALUE_LABEL);

    private JLabel valBuys1Field = new JLabel();

    private JLabel valBuys2Label = new JLabel(VALUE_LABEL);

    private JLabel valBuys2Field = new JLabel();

    private JLabel advLabel = new JLabel(ADV_LABEL);

    private JLabel advField = new JLabel();

    private JLabel volLabel = new JLabel(VOLUME_LABEL);

    private JLabel volField = new JLabel();

    private JLabel s1MLabel = new JLabel(SHARES1M_LABEL);

    private JLabel s1MField = new JLabel();

    private JLabel chgLabel = new JLabel(CHANGE_LABEL);

    private JLabel chgField = new JLabel();

    /**
     * order1 holds the order description, or the not-connected message; order2 holds the per-side
     * share totals line.
     */
    private JLabel order1 = new JLabel();

    private JLabel order2 = new JLabel();

    /**
     * Background used when no single side holds strictly more shares than each of the other two;
     * in that case the foreground stays black.
     */
    private static final Color mixedOrderTypeColor = Color.YELLOW;

    /**
     * Sum of all leg sizes, including legs whose side fits no bucket; this is the numerator of the
     * percent figure in getPercentADVString.
     */
    private int totalOrderSize = 0;

    /**
     * Share counts per side group. calcDominantSideType rebuilds them from the model, toggleSide
     * can move them between sells and shorts, and setSideType adds to them.
     */
    private int totalBuys = 0;

    private int totalSells = 0;

    private int totalShorts = 0;

    private double orderPrice = 0.0;

    private double displayPrice = 0.0;

    private String symbolString = "";

    private String serviceType = "";

    private String accountString = "";

    private String refIDString = "";
    

    private OrderLegTableModel myOrderModel;
    /**
     * The currency the legs are priced in. When it is null or has the id "none_key", no unit is
     * shown and no conversion is attempted.
     */
    private Currency tradingCurrency = null;
    /**
     * Reset to 1.00 on every FX resubscription, then overwritten by FX quote events.
     */
    private double conversionRate = 1.00;
    /**
     * Source of both symbol subscriptions; it is fetched once, when the panel is constructed.
     */
    private PortfolioData portfolioData = UserData.getMasterUser()
            .getPortfolio();
    
    /**
     * Null until setSymbolData subscribes. While it is null, the market stat fields stay blank and
     * limit prices use plain dollar rounding.
     */
    private SymbolData currentSymbolData = null;
    private SymbolData fxSymbolData = null;
    
    /**
     * These listener instances are kept in fields because removeSymbolChangedListener must be
     * given the same instance that was registered.
     */
    private transient NSymbolChangedListener currentSymListener = new CurrentSymInfoListener();
    private transient NSymbolChangedListener fxSymListener = new FXSymInfoListener();
 
    /**
     * Polled every 1.5 seconds; a tick redraws only when refreshDataChanged was set since the last
     * redraw.
     */
    private Timer refreshTimer = null;
    private AtomicBoolean refreshDataChanged = new AtomicBoolean(false);
 
    /**
     * Holds -1 until toggleSide is called. It affects only whether a buy-led order is coloured as
     * a buy or as a cover.
     */
    private int side = -1;
    
    /**
     * Components are built before the timer exists, and the timer exists before updateSummary
     * runs. This order matters because updateSummary's restartTimer dereferences refreshTimer and
     * doUpdateNow writes to the labels.
     */
    public ConfirmMultiOrderSummaryPanel() {
        super();
        addComponents();
        refreshTimer = new Timer(1500, this);
        refreshTimer.setRepeats(true);
        refreshTimer.setCoalesce(true);
        refreshTimer.start();
        updateSummary();
    }

    private void addComponents() {
        // Under Nimbus the labels are forced to black text so they stay readable before
        // setMessageAreaColor first runs.
        if (LookAndFeelUtil.isLookAndFeelNimbus())
        {
            valSells1Label.setForeground(Color.BLACK);
            valSells1Field.setForeground(Color.BLACK);
           
            valSells2Label.setForeground(Color.BLACK);
            valSells2Field.setForeground(Color.BLACK);
           
            valBuys1Label.setForeground(Color.BLACK);
            valBuys1Field.setForeground(Color.BLACK);
           
            valBuys2Label.setForeground(Color.BLACK);
            valBuys2Field.setForeground(Color.BLACK);
           
            advLabel.setForeground(Color.BLACK);
            advField.setForeground(Color.BLACK);
           
            volLabel.setForeground(Color.BLACK);
            volField.setForeground(Color.BLACK);
           
            s1MLabel.setForeground(Color.BLACK);
            s1MField.setForeground(Color.BLACK);
           
            chgLabel.setForeground(Color.BLACK);
            chgField.setForeground(Color.BLACK);
           
            order1.setForeground(Color.BLACK);
            order2.setForeground(Color.BLACK);
        }
        
        // Three columns: the order text on the left, a growable gap of at least 15dlu, and the
        // stats block on the right.
        setLayout(new FormLayout("left:default, 15dlu:grow, right:default",
                "fill:pref:grow"));

        // lines
        orderInfoPanel = new JPanel(new FormLayout("default",
                "pref, 1px:grow, pref"));
        // The order panel is transparent so the side colour set on this panel shows through; the
        // 1px growable middle row pushes the two lines apart.
        orderInfoPanel.setOpaque(false);
        orderInfoPanel.add(order1, cell.xy(1, 1));
        orderInfoPanel.add(order2, cell.xy(1, 3));

        // sell and buy market stats
        FormLayout marketStatsLayout = new FormLayout(
                "center:default, center:default, center:default, center:default, center:default, "
                        + "center:default, center:default, center:default", "fill:pref:grow");
        // Eight cells in fixed order: buys converted, buys local, sells converted, sells local,
        // then the four attribute-based stats.
        marketStatsPanel = new JPanel(marketStatsLayout);
        marketStatsPanel.setOpaque(false);
        valSellsPanel1 = labelFieldPanel(valSells1Label, valSells1Field);
        valSellsPanel2 = labelFieldPanel(valSells2Label, valSells2Field);
        valBuysPanel1 = labelFieldPanel(valBuys1Label, valBuys1Field);
        valBuysPanel2 = labelFieldPanel(valBuys2Label, valBuys2Field);
        // The converted-value panels start hidden. updateMarketValue shows them only after a
        // conversion that actually changed the value.
        valSellsPanel1.setVisible(false); // initially not shown
        valBuysPanel1.setVisible(false); // initially not shown
        advPanel = labelFieldPanel(advLabel, advField);
        volPanel = labelFieldPanel(volLabel, volField);
        s1MPanel = labelFieldPanel(s1MLabel, s1MField);
        chgPanel = labelFieldPanel(chgLabel, chgField);

        marketStatsPanel.add(valBuysPanel1, cell.xy(1, 1));
        marketStatsPanel.add(valBuysPanel2, cell.xy(2, 1));
        marketStatsPanel.add(valSellsPanel1, cell.xy(3, 1));
        marketStatsPanel.add(valSellsPanel2, cell.xy(4, 1));
        marketStatsPanel.add(advPanel, cell.xy(5, 1));
        marketStatsPanel.add(volPanel, cell.xy(6, 1));
        marketStatsPanel.add(s1MPanel, cell.xy(7, 1));
        marketStatsPanel.add(chgPanel, cell.xy(8, 1));

        // layouts and borders
        add(orderInfoPanel, cell.xy(1, 1));
        add(marketStatsPanel, cell.xy(3, 1));
        
        setBorder(BorderFactory.createCompoundBorder(BorderFactory
                .createLineBorder(Color.DARK_GRAY), BorderFactory
                .createEmptyBorder(2, 5, 2, 5)));
        // Applies the bold variant of the default font through View.changeFontStatic, after every
        // child has been added.
        View.changeFontStatic(this, boldFont, null);
    }

    /**
     * Stacks a label over its field in the same three-row shape as orderInfoPanel, so both text
     * lines align across the panel. The 8dlu leading column spaces adjacent stats apart.
     */
    private JPanel labelFieldPanel(Component label, Component field) {
        JPanel panel = new JPanel(new FormLayout("8dlu, center:default",
                "pref, 1px:grow, pref"));
        panel.setOpaque(false);
        panel.add(label, cell.xy(2, 1));
        panel.add(field, cell.xy(2, 3));
        return panel;
    }

    /**
     * Must be called when the panel is discarded. A running Swing Timer keeps firing and keeps
     * this panel as its listener, and both symbol subscriptions would keep delivering events.
     */
    public void dispose() {
        if (refreshTimer != null) {
            refreshTimer.stop();
            refreshTimer.removeActionListener(this);
        }

        if (portfolioData != null) {
            if (currentSymbolData != null) {
                // Each subscription is removed with the same listener object it was added with,
                // and the reference is nulled so a second dispose does nothing.
                portfolioData.removeSymbolChangedListener(currentSymbolData, currentSymListener);
                currentSymbolData = null;
            }
            if (fxSymbolData != null) {
                portfolioData.removeSymbolChangedListener(fxSymbolData, fxSymListener);
                fxSymbolData = null;
            }
        }
    }


    public void setSymbolData(String subscribedSymbolString) {
        List<FieldID> additionalFields = new ArrayList<FieldID>();
        // Asks for two extra fields, 3847 and 12040, which are the attribute ids later read by
        // getPercentChangeString and getPercentADVString. An id that FieldIDList does not return
        // is skipped rather than added as null.
        FieldID field = FieldIDList.get(3847);
        if (field != null) 
        {
            additionalFields.add(field);
        }
        field = FieldIDList.get(12040);
        if (field != null) 
        {
            additionalFields.add(field);
        }
        
        // The returned SymbolData is used right away. CurrentSymInfoListener replaces it again
        // whenever a bit-1 event arrives.
        currentSymbolData = portfolioData.addSymbolChangedListener(
                new SymbologyInfo(subscribedSymbolString), additionalFields,
                currentSymListener);
    }

    /**
     * Resubscribes the FX quote for the new currency. The redraw waits for the next timer tick
     * because this only sets the dirty flag.
     */
    public void setTradingCurrency(Currency tradingCurrency) {
        this.tradingCurrency = tradingCurrency;
        subscribeFXSymbol();
        setDataChanged();
    }

    /**
     * Picks colours from the share totals. For example, buys 500, sells 200, shorts 0 gives buy
     * colours when side is BUY and cover colours otherwise. Sells 400 against buys 100 gives sell
     * colours. A tie such as buys 300 and sells 300 gives yellow with black text. Zero total size
     * gives the cancel colours.
     */
    private void setMessageAreaColor() {
        Color bgcolor = getCancelBgColor();
        Color fgcolor = Color.BLACK;

        if (totalOrderSize == 0) {
            bgcolor = getCancelBgColor();
            fgcolor = getCancelFgColor();
        } else if ((totalBuys > totalSells)  && (totalBuys > totalShorts)  && (side == BUY)) {
            bgcolor = getBuyBgColor();
            fgcolor = getBuyFgColor();
        } else if ((totalBuys > totalSells) && (totalBuys > totalShorts) ) {
            bgcolor = getCoverBgColor();
            fgcolor = getCoverFgColor();
        } else if ((totalSells > totalBuys) && (totalSells > totalShorts)) {
            bgcolor = getSellBgColor();
            fgcolor = getSellFgColor();
        } else if ((totalShorts > totalBuys) && (totalShorts > totalSells)) {
            bgcolor = getShortBgColor();
            fgcolor = getShortFgColor();
        } else {
            bgcolor = mixedOrderTypeColor;
        }

        // The same foreground goes to every label and field, so all text contrasts with the chosen
        // background.
        setBackground(bgcolor);
        valSells1Label.setForeground(fgcolor);
        valSells1Field.setForeground(fgcolor);
        
        valSells2Label.setForeground(fgcolor);
        valSells2Field.setForeground(fgcolor);
        
        valBuys1Label.setForeground(fgcolor);
        valBuys1Field.setForeground(fgcolor);
        
        valBuys2Label.setForeground(fgcolor);
        valBuys2Field.setForeground(fgcolor);
        
        advLabel.setForeground(fgcolor);
        advField.setForeground(fgcolor);
        
        volLabel.setForeground(fgcolor);
        volField.setForeground(fgcolor);
        
        s1MLabel.setForeground(fgcolor);
        s1MField.setForeground(fgcolor);
        
        chgLabel.setForeground(fgcolor);
        chgField.setForeground(fgcolor);
        
        order1.setForeground(fgcolor);
        order2.setForeground(fgcolor);
        
    }

    /**
     * Colour keys are built as status plus "." plus side string. Foreground keys add
     * ".foreground", and the cancel colours use the canceled-status buy keys.
     */
    private Color getShortBgColor() {
        return OEColorDefaults.getColor(OrderEntryStrings.STATUS_EXECUTED + "."
                + OrderEntryStrings.SSHORT_STRING);
    } // get Short_bg_color

    private Color getSellBgColor() {
        return OEColorDefaults.getColor(OrderEntryStrings.STATUS_EXECUTED + "." + OrderEntryStrings.SELL_STRING);
    } // getSellBgColor

    private Color getBuyBgColor() {
        return OEColorDefaults.getColor(OrderEntryStrings.STATUS_EXECUTED + "." + OrderEntryStrings.BUY_STRING);
    } // getBuyBgColor

    private Color getCoverBgColor() {
        return OEColorDefaults.getColor(OrderEntryStrings.STATUS_EXECUTED + "." + OrderEntryStrings.BCOVER_STRING);
    } // getCoverBgColor

    private Color getCancelBgColor() {
        return OEColorDefaults.getColor(OrderEntryStrings.STATUS_CANCELED + "."
                + OrderEntryStrings.BUY_STRING);
    } // getCancelBgColor

    private Color getShortFgColor() {
        return OEColorDefaults.getColor(OrderEntryStrings.STATUS_EXECUTED + "."
                + OrderEntryStrings.SSHORT_STRING + "."
                + "foreground");
    } // getShortFgColor

    private Color getSellFgColor() {
        return OEColorDefaults.getColor(OrderEntryStrings.STATUS_EXECUTED + "."
                + OrderEntryStrings.SELL_STRING + "."
                + "foreground");
    } // getSellFgColor

    private Color getBuyFgColor() {
        return OEColorDefaults.getColor(OrderEntryStrings.STATUS_EXECUTED + "."
                + OrderEntryStrings.BUY_STRING + "."
                + "foreground");
    } // getBuyFgColor

    private Color getCoverFgColor() {
        return OEColorDefaults.getColor(OrderEntryStrings.STATUS_EXECUTED + "."
                + OrderEntryStrings.BCOVER_STRING + "."
                + "foreground");
    } // getCoverFgColor

    private Color getCancelFgColor() {
        return OEColorDefaults.getColor(OrderEntryStrings.STATUS_CANCELED + "."
                + OrderEntryStrings.BUY_STRING + "."
                + "foreground");
    } // getCancelFgColor

    /**
     * When this is false, doUpdateNow replaces the whole summary with the not-connected message.
     */
    private boolean connectedToOrderServer() {
        return OEServerConnection.isConnected();
    }

    /**
     * Returns this side's share of buys plus sells plus shorts as "(p%)", with p formatted by
     * roundDoubleToDollarDisplay. For example, buys 300, sells 100, shorts 0 gives 75.0 before
     * formatting. When all totals are zero the division is skipped and 0 is shown. The sells and
     * shorts variants below work the same way.
     */
    private String calcTotalBuysPercentageString() {
        // share of buys among all ordered shares (buys, sells and shorts)
        int totalOrders = totalBuys + totalSells + totalShorts;
        double percentage = 0.0;
        if (totalOrders != 0) {
            percentage = ((double) totalBuys / totalOrders) * 100.0;
        }
        // dollars.cents is good enough ...
        StringBuffer percString = new StringBuffer().append("("
                + NumberFormatUtil.roundDoubleToDollarDisplay(percentage)
                + "%)");
        return percString.toString();
    }

    private String calcTotalSellsPercentageString() {
        // see calcTotalBuysPercentageString

        int totalOrders = totalBuys + totalSells + totalShorts;
        double percentage = 0.0;
        if (totalOrders != 0) {
            percentage = ((double) totalSells / totalOrders) * 100.0;
        }
        // dollars.cents is good enough ...
        StringBuffer percString = new StringBuffer().append("("
                + NumberFormatUtil.roundDoubleToDollarDisplay(percentage)
                + "%)");
        return percString.toString();
    }

    private String calcTotalShortsPercentageString() {
        int totalOrders = totalBuys + totalSells + totalShorts;
        double percentage = 0.0;
        if (totalOrders != 0) {
            percentage = ((double) totalShorts / totalOrders) * 100.0;
        }
        // dollars.cents is good enough ...
        StringBuffer percString = new StringBuffer().append("("
                + NumberFormatUtil.roundDoubleToDollarDisplay(percentage)
                + "%)");
        return percString.toString();
    }

    public void setAccountString(String accountString) {
        this.accountString = accountString;
    }

    private void setDisplayPrice(double displayPrice) {
        this.displayPrice = displayPrice;
    }

    private void setOrderPrice(double orderPrice) {
        this.orderPrice = orderPrice;
    }

    private void setTotalOrderSize(int orderSize) {
        totalOrderSize = orderSize;
    }

    public void setRefID(String refIDString) {
        this.refIDString = refIDString;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    /**
     * Triggers an immediate redraw because the symbol appears in the first summary line.
     */
    public void setSymbol(String symbolString) {
        this.symbolString = symbolString;
        updateSummary();
    }

    public void setTotalBuys(int totalBuys) {
        this.totalBuys = totalBuys;
    }

    public void setTotalSells(int totalSells) {
        this.totalSells = totalSells;
    }

    public void setTotalShorts(int totalShorts) {
        this.totalShorts = totalShorts;
    }

    /**
     * Hands the redraw to InvokeLater. The timer restarts first, so the next tick is a full
     * interval after this update. Afterwards the texts are refreshed and then the colours are
     * chosen from the same totals.
     */
    public void updateSummary() {
        new InvokeLater() {
            public void run() {

                restartTimer();
                
                // extract relevant summary information
                doUpdateNow();

                // update our message area
                setMessageAreaColor();
            }
        }.invoke();
    }

    /**
     * Moves the larger of the sell and short totals onto the chosen side and zeroes the other. For
     * example, sells 300 and shorts 100 with SELL gives sells 300 and shorts 0, while SHORT gives
     * shorts 300 and sells 0. BUY and any other code only record the side.
     */
    public void toggleSide(int sideType) {
        side = sideType;
        switch (sideType) {

        case SELL:
            setTotalSells(Math.max(totalSells, totalShorts));
            setTotalShorts(0);
            break;

        case SHORT:
            setTotalShorts(Math.max(totalSells, totalShorts));
            setTotalSells(0);
            break;

        case BUY:
        default:
            break;
        }
    }

    /**
     * Adds to one running total without resetting it. SSX is counted with shorts, while COVER and
     * any other code fall into default and change nothing.
     */
    public void setSideType(int sideType, int orderSize) {
        switch (sideType) {
        case BUY:
            totalBuys += orderSize;
            break;

        case SELL:
            totalSells += orderSize;
            break;

        case SHORT:
        case SSX:
            totalShorts += orderSize;
            break;

        default:
            break;
        }
    }
    
    /**
     * Rebuilds all four totals from the model's legs. COVER counts as buys and SSX as shorts. A
     * leg with any other side code adds to the total size but to no side bucket.
     */
    private void calcDominantSideType() {
        int numBuys = 0;
        int numSells = 0;
        int numShorts = 0;
    	int newSize = 0;
        
        // With no model set, the totals are left exactly as they were.
        if (myOrderModel != null) {
            int numOrders = myOrderModel.getRowCount();

            for (int x = 0; x < numOrders; x++) {
                OrderLegInfo info = myOrderModel.getOrderLeg(x);
                int currSize = info.getOrderSize();
                newSize += currSize;
                switch (info.getSide()) {
                case BUY:
                case COVER:
                    numBuys += currSize;
                    break;
                case SELL:
                    numSells += currSize;
                    break;
                case SHORT:
                case SSX:
                    numShorts += currSize;
                    break;
                }
            }

            setTotalBuys(numBuys);
            setTotalSells(numSells);
            setTotalShorts(numShorts);
            setTotalOrderSize(newSize);
        }
    }

    /**
     * Recomputes the totals at once, but nothing is redrawn until the next updateSummary or a
     * dirty timer tick.
     */
    public void setOrderModel(OrderLegTableModel model) {
        myOrderModel = model;
        calcDominantSideType();
    }

    /**
     * @see com.rentazo.fa.view.action.MultiOrderEditListener#setFilter(int,
     *      boolean)
     */
    public void setFilter(int sideType, boolean setSide) {
    }

    /**
     * @see com.rentazo.fa.view.action.SingleOrderEditListener#overrideValueActionPerformed(com.rentazo.fa.view.action.OverrideValueEvent)
     */
    public void overrideValueActionPerformed(OverrideValueEvent e) {
        // Dispatches on the event id. Ids not listed, including 3005, change nothing here but
        // still cause a redraw.
        switch (e.getID()) {
        case 3001: // total size
            int newSize = e.getIntValue();
            setTotalOrderSize(newSize);
            // The override size is stored first, but when a model is set calcDominantSideType
            // replaces it with the sum of the leg sizes.
            calcDominantSideType();
            break;

        case 3002: // order price
            setOrderPrice(e.getDoubleValue());
            break;

        case 3003: // display price
            setDisplayPrice(e.getDoubleValue());
            break;

        case 3004: // account
            setAccountString(e.getStringValue());
            break;

        case 3006: // reference id
            setRefID(e.getStringValue());
            break;

        case 3007: // side
            // The totals are not recomputed afterwards, so the moved totals hold until the next
            // model-driven recalculation.
            toggleSide(e.getIntValue());
            break;

        case 3008: // symbol
            setSymbol(e.getStringValue());
            break;

        default:
            break;
        }

        // Every override event redraws, whether or not its id was handled.
        updateSummary();
    }

    /**
     * @see com.rentazo.fa.view.action.SingleOrderEditListener#singleOrderChanged(com.rentazo.fa.view.action.OrderEditEvent)
     */
    public void singleOrderChanged(OrderEditEvent e) {
        // Totals are recomputed before the redraw so the text and colours reflect the edited leg.
        calcDominantSideType();
        updateSummary();
    }

    /**
     * Redraws both text lines and all stats from current state. It is called from the
     * updateSummary task and from dirty timer ticks.
     */
    private void doUpdateNow() {
        String errorMsg = null;
        boolean errorInSend = false;
        // if not connected -> show error instead of the summary
        if (!connectedToOrderServer()) {
            errorInSend = true;
            errorMsg = NOT_CONNECTED_ERROR;
        }

        if (!errorInSend) {

            order1.setText(SPACE);

            order2.setText(SPACE);

            // Exactly one of these flags holds when one side has shares and the other two have
            // none.
            boolean isAllBuys = (totalBuys > 0) && (totalSells == 0) &&
                    (totalShorts == 0);
            boolean isAllSells = (totalBuys == 0) && (totalSells > 0) &&
                    (totalShorts == 0);
            boolean isAllShorts = (totalBuys == 0) && (totalSells == 0) &&
                    (totalShorts > 0);
            
            String orderInfo = null;
            if (isAllBuys || isAllSells || isAllShorts) {
                if (totalBuys > 0) {
                    orderInfo = getOrderInfoString(BUY);
                }
                else if (totalSells > 0) {
                    orderInfo = getOrderInfoString(SELL);
                }
                else if (totalShorts > 0) {
                    orderInfo = getOrderInfoString(SHORT);
                }
            }
            else {
                // Mixed sides, or all three totals at zero, fall back to -1, which describes every
                // leg as a "Trade".
                orderInfo = getOrderInfoString(-1);
            }
            order1.setText(fixString(orderInfo, SPACE));

            String orderSizesLine = getOrderSizesLine();
            order2.setText(fixString(orderSizesLine, SPACE));

            // Re-shown here because a previous not-connected pass hid it.
            marketStatsPanel.setVisible(true);
            // Fields are reset to a space rather than to empty text, so each label keeps its line
            // height while blank.
            valSells1Field.setText(SPACE);
            valSells2Field.setText(SPACE);
            valBuys1Field.setText(SPACE);
            valBuys2Field.setText(SPACE);
            
            advField.setText(SPACE);
            volField.setText(SPACE);
            s1MField.setText(SPACE);
            chgField.setText(SPACE);
            
            // Without symbol data the stat fields stay as single spaces, and the value panels keep
            // their last visibility.
            if (currentSymbolData != null) {
                // for the symbol loaded, update $market value
                updateMarketValue();
                
                // adv
                advField.setText(fixString(getPercentADVString(), SPACE));
                
                // vol
                volField.setText(fixString(getVolumeString(), SPACE));

                // 1M shares
                String shares1M = getSharesFor1MillionString();
                // The shares-per-million stat is hidden entirely whenever
                // getSharesFor1MillionString returns null or empty.
                if (Util.isNotEmpty(shares1M)) {
                    s1MField.setText(fixString(shares1M, SPACE));
                    s1MPanel.setVisible(true);
                }
                else {
                    s1MPanel.setVisible(false);
                }

                // change %
                chgField.setText(fixString(getPercentChangeString(), SPACE));

            } // end if symbolData
            
        } // end if not connected
        else {
            // On disconnect the stats block is hidden and only the error text remains.
            order1.setText(errorMsg);
            order2.setText(SPACE);  // clear to be sure
            marketStatsPanel.setVisible(false);
        }
        
        // Revalidation is needed because panel visibility may have changed, which alters the
        // layout.
        revalidate();
        repaint();
    }

    private String fixString(String txt) {
        return fixString(txt, SPACE);
    }
    
    /**
     * Trims the text. When the text is null or blank after trimming, returns emptyTxt instead, or
     * "?" when emptyTxt is null as well.
     */
    private String fixString(String txt, String emptyTxt) {

        if (txt != null) {
            txt = txt.trim();
        }
        if (Util.isEmpty(txt)) {
            txt = (emptyTxt != null ) ? emptyTxt : "?";
        }
        return txt;
    } // end fixString

    /**
     * Builds "side size symbol  @  type price" from the legs matching findSide, where -1 matches
     * every leg. For example, two legs of 100 and 200 with the same order type and equal price
     * strings give one type name and that price. Differing order types give "Multiple (typeA,
     * typeB)".
     */
    private String getOrderInfoString(int findSide) {
        StringBuilder confirmString = new StringBuilder();

        String sideString = EMPTY;
        if (findSide == -1) {
            sideString = "Trade";
        }
        else {
            TradeType trade = TradeType.fromValue(findSide);
            if (trade != null) {
                sideString = trade.getName();
            }
        }
            
        ArrayList<String> orderTypes = new ArrayList<String>();
        String orderPrice = null;
        int size = 0;
        // -2 means no leg has matched yet, and -1 means the matched legs use more than one order
        // type.
        int otype = -2;
        
        int numOrders = 0;
        if (myOrderModel != null) {
            numOrders = myOrderModel.getRowCount();
            for (int x = 0; x < numOrders; x++) {
                OrderLegInfo info = myOrderModel.getOrderLeg(x);
                // check size to see if it is the side we want
                boolean match = false;
                int side = info.getSide();
                int legSize = info.getOrderSize();
                // A leg matches when findSide is -1, when it equals the leg's side exactly, or
                // when both fall in the BUY/COVER group or both fall in the SHORT/SSX group.
                if (findSide == -1) {
                    size += legSize;
                    match = true;
                }
                else if (findSide == side) {
                    size += legSize;
                    match = true;
                }
                else if (findSide == BUY || findSide ==  COVER) {
                    if (side == BUY || side ==  COVER) {
                        size += legSize;
                        match = true;
                    }
                }
                else if (findSide == SSX || SHORT == findSide) {
                    if (side == SSX || SHORT == side) {
                        size += legSize;
                        match = true;
                    }
                }
                
                if (match) {
                    int orderType = info.getOrderType();
                    String orderTypeString = OEFieldOrderType.mapOrderTypeName(orderType);
                    // Each distinct, non-empty type name is kept once, in first-seen order, for
                    // the "Multiple" list.
                    if (Util.isNotEmpty(orderTypeString) &&
                            !orderTypes.contains(orderTypeString)) {
                        orderTypes.add(orderTypeString);
                    }
                    double price = info.getPrice();
                    String priceString = getLimitPriceString(orderType, price);
                    // The first matching leg fixes the type and price. A later leg with the same
                    // type but a different price string drops the price but keeps the type.
                    if (otype == -2) {
                        otype = orderType;
                        orderPrice = priceString;
                    }
                    else if (orderType != otype) {
                        // this line is multi-order
                        orderPrice = null; 
                        // Once mixed, the price is dropped and the type list printed at the end
                        // becomes the only type information.
                        otype = -1;
                    }
                    else if ((orderType == otype) &&
                            Util.notEqual(priceString, orderPrice))
                    {
                        // multiple prices, different flavors of the same type
                        orderPrice = null;
                    }
                }
            }
        }
        
        // if orders show same type, then add
      
        confirmString.append(fixString(sideString))
                    .append(SPACE).append(Integer.toString(size))
                    .append(SPACE).append(fixString(symbolString))
                    .append(SPACE).append(" @ ");
  
        // The type list is joined with ", ". When nothing matched, otype is still -2 and the else
        // branch maps that value, with an empty name shown as a space.
        if (otype == -1) {
            confirmString.append(MULTIPLE)
            .append(" (");
            for (int x = 0; x < orderTypes.size(); x++) {
                String type = orderTypes.get(x);
                if (x == 0) {
                    confirmString.append(type);
                }
                else {
                    confirmString.append(", ").append(type);
                }
            }
            confirmString.append(")");
        }
        else {
            // A single type prints its name, followed by the shared price when every matched leg
            // produced the same price string.
            String otypeString = OEFieldOrderType.mapOrderTypeName(otype);
            confirmString.append(SPACE).append(fixString(otypeString));
            if (orderPrice != null) {
                confirmString.append(SPACE).append(orderPrice);
            }
        }

        return confirmString.toString();
    } // end getOrderInfoString


    /**
     * Returns an empty string for order types that showLimitPrice rejects. Otherwise the price is
     * formatted with the symbol's server and display price bases when symbol data exists, and with
     * plain dollar rounding when it does not.
     */
    private String getLimitPriceString(int orderType, double price) {
        String priceString = EMPTY;
        if (showLimitPrice(orderType)) {
            
            if (currentSymbolData != null) {
                priceString = NumberFormatUtil.roundDoubleToDollarDisplay(price,
                        currentSymbolData.getServerPriceBase(),
                        currentSymbolData.getDisplayPriceBase());
            }
            else {
                priceString = NumberFormatUtil.roundDoubleToDollarDisplay(price);
            }
        }
        return priceString;
    } // end getLimitPriceString;
  
    /**
     * Only codes 0, 2, 4 and 255 return false; every other order type code shows a price.
     */
    private boolean showLimitPrice(int orderType) {
        boolean isLimit = true;
        // order types that carry no limit price
        switch (orderType) {
        case 0:
        case 2:
        case 4:
        case 255:
            isLimit = false;
            break;
        default:
            // display price
            break;
        }
        return isLimit;
    }
    
    
    /**
     * Joins the non-zero sides with the comma-and-spaces separator, each as phrase, count and
     * percentage. For example, buys 300 and sells 100 give the buys phrase with 300 and its 75.0
     * share, then the sells phrase with 100 and its 25.0 share. All totals at zero give an empty
     * string.
     */
    private String getOrderSizesLine() {
        StringBuffer confirmString = new StringBuffer();

        if (totalBuys > 0) {
            if (confirmString.length() > 0) {
                confirmString.append(COMMA);
            }
            confirmString
                    .append(totalBuysPhrase
                            ).append(SPACE).append(totalBuys);
            confirmString.append(SPACE).append(calcTotalBuysPercentageString());
        }

        if (totalSells > 0) {
            if (confirmString.length() > 0) {
                confirmString.append(COMMA);
            }
            confirmString
                    .append(totalSellsPhrase
                            ).append(SPACE).append(totalSells);
            confirmString.append(SPACE).append(calcTotalSellsPercentageString());
        }

        if (totalShorts > 0) {
            if (confirmString.length() > 0) {
                confirmString.append(COMMA);
            }
            confirmString
                    .append(totalShortsPhrase
                            ).append(SPACE).append(totalShorts);
            confirmString.append(SPACE).append(calcTotalShortsPercentageString());
        }
        return confirmString.toString();
    } // end getOrderSizesLine

    /**
     * Reads attribute 118, cast to LongAD, and returns its text, or null when it is absent.
     */
    private String getVolumeString() {
        String str = null;

        if (currentSymbolData != null) {
            LongAD valueAD = (LongAD) currentSymbolData
                    .getAttribute(118);
            if (valueAD != null) {
                str = valueAD.toString();
            }
        }
        return str;
    }
    
    /**
     * Reads attribute 3847, one of the extra fields requested in setSymbolData, as a
     * NetChangePercentAD and returns its text or null.
     */
    private String getPercentChangeString() {
        String str = null;

        if (currentSymbolData != null) {
            NetChangePercentAD valueAD = (NetChangePercentAD) currentSymbolData
                    .getAttribute(3847);
            if (valueAD != null) {
                str = valueAD.toString();
            }
        }
        return str;
    }
    
    /**
     * Expresses the total order size as a percentage of the attribute 12040 value, rounded to a
     * whole number. For example, 5000 shares against 250000 gives 2.0, shown as "2%". Null is
     * returned when the attribute is missing, is not a LongAD, or is zero, since zero would divide
     * by zero.
     */
    private String getPercentADVString() {
        String str = null;

        if (currentSymbolData != null) {
            Integer volAve60 = null;
            SymbolAttributeData attributeData = currentSymbolData.getAttribute(12040);
            if (attributeData instanceof LongAD) {
                volAve60 = ((LongAD) attributeData).getIntValue();
            }
            
            if (volAve60 != null && volAve60 != 0) {
                Integer size = null;
                try {
                    size = totalOrderSize;
                } catch (Exception ex) {
                    size = null;
                }
                
                if (size != null) {
                    double adv = ((double) size * 100) / volAve60;
                    str = NumberFormatUtil.roundDoubleTo(adv, 0, 0) + PERCENT; // round to integer
                }
            }
        }
        return str;
    } // getPercentVADString
    
    
    /**
     * Computes how many shares, or futures contracts, one million in the preferred currency buys
     * at the current market price. It returns null whenever a precondition fails, the price is
     * zero, conversion does not change the price, or any exception occurs.
     */
    private String getSharesFor1MillionString() {
        String str = null;
        
        if (currentSymbolData != null) {
            String prefCurrencyName = OEFieldPrice.getSystemCurrency();
            
            Currency prefCurrency = Currencies.getCurrencyByName(prefCurrencyName);
            // Shown only when currency conversion is enabled, the system currency is the USD name,
            // and a real trading currency is set.
            final boolean showShares = 
                OEFieldPrice.doConvertCurrency() && 
                prefCurrency != null && 
                prefCurrencyName != null && 
                USD_STR.equals(prefCurrencyName) && 
                tradingCurrency != null && 
                !"none_key".equals(tradingCurrency.getID());
            if (showShares) {
                // get trade
                try {
                    boolean forexSupported = true;
                    // 65285 maps to attribute 116 in getMarketPrice.
                    double price = getMarketPrice(65285);
                    
                    double adjPrice = price;
                    // adjust price for currency if necessary
                    if (price != 0 && prefCurrency.compareTo(tradingCurrency) != 0) 
                    {
                        // Any CurrencySubscriptionException is swallowed and adjPrice keeps the
                        // raw price, which the check below then treats as an unsupported
                        // conversion.
                        try {
                            adjPrice = Currencies.convertCurrency(price,
                                    symbolString,
                                    tradingCurrency.getName(),
                                    prefCurrencyName);
                        } catch (CurrencySubscriptionException e) {
                            // not supported!
                        }
                        // A converted price equal to the original is taken to mean no FX rate was
                        // available, so no figure is produced.
                        if (adjPrice == price) {
                            forexSupported = false;
                        }
                        else {
                            forexSupported = true;
                        }
                    }
                    
                    // When the currencies are the same, the conversion block is skipped and
                    // forexSupported stays true, so the raw price is used.
                    if (forexSupported && adjPrice != 0) {
                        double million = 1000000.0;
                        
                        boolean isFutureInstrumentType = SymbolDataUtil.isFuturesRelated(currentSymbolData);
                        if (isFutureInstrumentType) {
                            double tickValue = OEUtil.getTickValue(currentSymbolData);
                            double tickIncrement = currentSymbolData.getTickIncrement(price);
                            if (isFutureInstrumentType && tickIncrement != 0 && tickValue != 0) {
                                // For futures, the notional is rescaled to price-point terms. For
                                // example, tick increment 0.25 and tick value 12.5 give 20000, and
                                // at price 4000 that buys 5 contracts. For a plain stock at 50,
                                // one million divided by 50 gives 20000 shares.
                                million = (1000000.0 * tickIncrement) / tickValue;
                            }
                        }
                        
                        double shares = million / adjPrice;
                        str = NumberFormatUtil.roundDoubleTo(shares, 0, 0);
                    }
                }
                catch (Exception e) {
                    // do nothing;
                }
            }
        }
        return str;
    }

    /**
     * Sums order value per side from the model's legs. It then shows the value either converted
     * into the preferred currency (panel 1) or in the trading currency (panel 2), and sets panel
     * visibility and the Value labels to match.
     */
    private void updateMarketValue() {
        boolean forexSupported = false;
        String prefCurrencyName = OEFieldPrice.getSystemCurrency();
        Currency prefCurrency = Currencies.getCurrencyByName(prefCurrencyName);
        String prefCurrencyUnit = EMPTY;
        String tradingCurrencyUnit = EMPTY;
        
        if (prefCurrency != null && !"none_key".equals(prefCurrency.getID())) {
            prefCurrencyUnit = prefCurrency.getName();
        }
        
        if (tradingCurrency != null && !"none_key".equals(tradingCurrency.getID())) {
            tradingCurrencyUnit = tradingCurrency.getName();
        }
        
        int sizeSells = 0;
        int sizeBuys = 0;
        double tradingValueSells = 0;
        double tradingValueBuys = 0;
        double prefValueSells = 0;
        double prefValueBuys = 0;
        // One market price is fetched up front and used for every leg whose type displays as
        // market.
        double mktPrice = getMarketPrice(65285);
        boolean isFutureInstrumentType = SymbolDataUtil.isFuturesRelated(currentSymbolData);
        
        if (myOrderModel != null) {
            int numOrders = myOrderModel.getRowCount();
            for (int x = 0; x < numOrders; x++) {
                OrderLegInfo orderLeg = myOrderModel.getOrderLeg(x);
                double size = orderLeg.getOrderSize();
                double price = 0;
                int otype =  orderLeg.getOrderType();
                // Legs of a type that displays as market have no meaningful limit price, so they
                // are valued at the current market price instead.
                if (OEFieldOrderType.isDisplayAsMKT(otype)) {
                    price = mktPrice;
                }
                else {
                    price = orderLeg.getPrice();
                }
                double value = price * size;
                
                // Futures value is ticks times tick value times size. For example, price 4000 with
                // tick 0.25 and tick value 12.5 at size 2 gives 16000 × 12.5 × 2 = 400000. When
                // the tick increment or tick value is zero, price times size is kept.
                if (isFutureInstrumentType) {
                    double tickValue = OEUtil.getTickValue(currentSymbolData);
                    double tickIncrement = currentSymbolData.getTickIncrement(price);
                    if (tickIncrement != 0 && tickValue != 0) {
                        value = (price / tickIncrement) * tickValue * size;
                    }
                }

                int side = orderLeg.getSide();
                // Only BUY and COVER go to the buy side; every other side code, including SELL,
                // SHORT and SSX, is added to sells.
                if (side == BUY || side == COVER) {
                    tradingValueBuys += value;
                    sizeBuys += size; 
                }
                else {
                    tradingValueSells += value;
                    sizeSells += size;
                }
            }
        }
        
        // Conversion is attempted only when it is enabled and the trading currency is real and
        // differs from the preferred one.
        boolean convertCurrency = OEFieldPrice.doConvertCurrency() &&
                prefCurrency != null && 
                tradingCurrency != null && 
                tradingCurrency.compareTo(prefCurrency) != 0 &&
                !"none_key".equals(tradingCurrency.getID());

        try {
  
            // convert
            if (convertCurrency) {

                // Preset to the unconverted values, so a conversion that throws leaves them equal
                // and the check below marks forex as unsupported.
                prefValueSells = tradingValueSells;
                prefValueBuys = tradingValueBuys;
                try {
                    prefValueSells = Currencies.convertCurrency(tradingValueSells,
                            symbolString,
                            tradingCurrency.getName(),
                            prefCurrencyName);

                    prefValueBuys = Currencies.convertCurrency(tradingValueBuys,
                            symbolString,
                            tradingCurrency.getName(),
                            prefCurrencyName);
                }
                catch (CurrencySubscriptionException ex) {
                    // Raising the dirty flag makes the next timer tick retry once the currency
                    // subscription may have arrived.
                    setDataChanged(); // will retry at next timer event.
                }
                // An unchanged value on a side that has shares means no rate was applied, so the
                // display falls back to the local-currency panels.
                if ((prefValueSells == tradingValueSells && sizeSells > 0) ||
                    (prefValueBuys == tradingValueBuys && sizeBuys > 0)) {
                    // currencies not subscribed
                    forexSupported = false;
                }
                else {
                    forexSupported = true;
                }
            }

            // with appropriate commas
            DecimalFormat valueFormat = new DecimalFormat("#,##0.00");

            boolean showSells1 = false;
            boolean showBuys1 = false;
            boolean showSells2 = false;
            boolean showBuys2 = false;
            
            // The word Value is qualified by the side only when both sides have shares. For
            // example, sells alone show "Value", while buys and sells together show "Value Sells"
            // and "Value Buys".
            String sellLabel = (sizeBuys == 0 ) ? VALUE_LABEL : "Value Sells";
            String buyLabel = (sizeSells == 0 ) ? VALUE_LABEL : "Value Buys";
            
            valSells1Label.setText(sellLabel);
            valSells2Label.setText(sellLabel);
            valBuys1Label.setText(buyLabel);
            valBuys2Label.setText(buyLabel);

            if (convertCurrency && forexSupported) {
                String valueSellsStr = valueFormat.format(prefValueSells);
                String valueBuysStr = valueFormat.format(prefValueBuys);
                
                if (sizeSells > 0) {
                    valSells1Field.setText(valueSellsStr + SPACE + prefCurrencyUnit);
                    showSells1 = true;
                }
                if (sizeBuys > 0) {
                    valBuys1Field.setText(valueBuysStr + SPACE + prefCurrencyUnit);
                    showBuys1 = true;
                }
            }
            else {
                // display just local value in local currency
                boolean showCurrencyUnit = true;
                // No unit is appended when the trading and preferred currencies are the same.
                if (prefCurrency != null && 
                        tradingCurrency != null &&
                        tradingCurrency.compareTo(prefCurrency) == 0) {
                    // no unit needed
                    showCurrencyUnit = false;
                }
                
                String valueSellsStr = valueFormat.format(tradingValueSells);
                String valueBuysStr = valueFormat.format(tradingValueBuys);
                
                if (sizeSells > 0) {
                    
                    if (showCurrencyUnit) {
                        valSells2Field.setText(valueSellsStr + SPACE + tradingCurrencyUnit);
                    }
                    else {
                        valSells2Field.setText(valueSellsStr);
                    }
                    showSells2 = true;
                }
                
                if (sizeBuys > 0) {
                    if (showCurrencyUnit) {
                        valBuys2Field.setText(valueBuysStr + SPACE + tradingCurrencyUnit);
                    }
                    else {
                        valBuys2Field.setText(valueBuysStr);
                    }
                    showBuys2 = true;
                }
            }
            // Panels are shown only for sides with shares, and only the pair matching the chosen
            // display path is shown. Any exception above skips these calls and leaves the previous
            // visibility in place.
            valSellsPanel1.setVisible(showSells1);
            valSellsPanel2.setVisible(showSells2);
            valBuysPanel1.setVisible(showBuys1);
            valBuysPanel2.setVisible(showBuys2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns attribute 116 as a double, or 0 when it is absent.
     */
    private double getLastTrade(SymbolData sd) {
        double value = 0;
       
        PriceAD valueAD = (PriceAD) sd.getAttribute(116);
        if (valueAD != null) {
            value = valueAD.getDoubleValue();
        }
        return value;
    }
    
    /**
     * Drops any previous FX subscription before possibly creating one. A subscription is made only
     * for a non-empty currency id other than "usd_key" that CurrencyBundle reports as active,
     * keyed as that currency against "usd_key".
     */
    private void subscribeFXSymbol() {
        if (fxSymbolData != null) {
            portfolioData.removeSymbolChangedListener(fxSymbolData, fxSymListener);
            fxSymbolData = null;
        }

        conversionRate = 1.00;
        if (tradingCurrency != null) {
            String currencyID = tradingCurrency.getID();
            if (currencyID != null && currencyID.length() > 0 &&
                    !"usd_key".equals(currencyID) &&
                    CurrencyBundle.isActive(currencyID)) {
                fxSymbolData = portfolioData.addSymbolChangedListener(
                        new SymbologyInfo(CurrencyBundle.getSymbolKey(
                                currencyID, "usd_key")),
                        fxSymListener);
            }
        }
    }

    /**
     * Tracks the FX pair quote. Each event only updates conversionRate and raises the dirty flag;
     * it never touches the UI directly.
     */
    private class FXSymInfoListener implements NSymbolChangedListener {
        /**
         * @see com.rentazo.fa.data.NSymbolChangedListener#getChangeTypeMask()
         */
        public int getChangeTypeMask() {
            // 5 combines bit 1 and bit 4, the two event bits symbolChanged tests.
            return 5;
        }

        public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
            int eventType = event.getType();

            // symbol data changed
            if ((eventType & 1) == 1) {
                // On bit 1 the fresh SymbolData replaces the stored one, and its attribute 116
                // value becomes the rate.
                fxSymbolData = event.getSymbolData();
                conversionRate = getLastTrade(fxSymbolData);
                setDataChanged();
            }

            // trade/bid/ask changed
            if ((eventType & 4) == 4) {
                // On bit 4 the event is cast to the trade/bid/ask event, and the price it carries
                // becomes the rate.
                NSymbolTradeBidAskChangedEvent bidaskEvent = (NSymbolTradeBidAskChangedEvent) event;
                PriceAD price = bidaskEvent.getTradeBidAskInfo().getPrice();
                conversionRate = price.getDoubleValue();

                setDataChanged();
            }
        }
    }
    
    /**
     * Tracks the subscribed order symbol. Every delivered event marks the summary dirty, and bit 1
     * also swaps in the new SymbolData.
     */
    private class CurrentSymInfoListener implements NSymbolChangedListener {
        /**
         * @see com.rentazo.fa.data.NSymbolChangedListener#getChangeTypeMask()
         */
        public int getChangeTypeMask() {
            // 133 is 128 + 4 + 1. Only bit 1 is handled specially, but any event matching the mask
            // triggers a redraw.
            return 133;
        }

        public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
            int eventType = event.getType();

            // symbol data changed
            if ((eventType & 1) == 1) {
                currentSymbolData = event.getSymbolData();
            }
            setDataChanged();
        }
    }

    
    /**
     * Only raises the flag. The redraw itself happens on the next timer tick, which batches bursts
     * of quote events into one refresh.
     */
    private void setDataChanged() {
        refreshDataChanged.set(true);
    }

    /**
     * Clears the flag before restarting, because the immediate update that follows already covers
     * any pending change.
     */
    private void restartTimer() {
        refreshDataChanged.set(false);
        refreshTimer.stop();
        refreshTimer.start();
    }

    /**
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
        // getAndSet reads and clears the flag in one step, so a change flagged after this point is
        // picked up on the next tick. Timer ticks redraw text and stats only; colours change
        // through updateSummary.
        if (refreshTimer.isRunning()) {
            if (refreshDataChanged.getAndSet(false) == true) {
                doUpdateNow();
            }
        }
    }
    
    /**
     * Maps a price type code to the attribute that holds it, with unknown codes falling back to
     * attribute 116. Returns 0 when there is no symbol data or the attribute is missing, and
     * callers treat 0 as no price.
     */
    private double getMarketPrice(int priceType) {
        double price = 0;
        if (currentSymbolData != null) {
            // maps the price type to the symbol attribute holding the price, last trade by default
            int priceAttribute = 116;
            switch (priceType) {
            case 45167:
                priceAttribute = 111;
                break;
            case 45177:
                priceAttribute = 121;
                break;
            case 65285:
                priceAttribute = 116;
                break;
            case 65286:
                priceAttribute = 35;
                break;
            case 65287:
                priceAttribute = 34;
                break;
            case 65327:
                priceAttribute = 3851;
                break;
            default:
                break;
            }
            PriceAD valueAD = (PriceAD) currentSymbolData
                    .getAttribute(priceAttribute);
            if (valueAD != null) {
                price = valueAD.getDoubleValue();
            }
        }
        return price;
    }

}
