package com.rentazo.fa.view.oe;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.fa.util.OSUtil;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.OESymbolTextField;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.RESTExampleImportTemplate;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.fa.view.laf.LAFFocusCheckBox;
import com.rentazo.fa.view.laf.LAFFocusLabel;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorButton;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorListener;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.fa.view.oe.pretrade.PretradeSizeInterface;
import com.rentazo.fa.view.oe.pretrade.alert.PretradeAlertListener;
import java.awt.Dimension;
import java.awt.Insets;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Abstract base for order-entry tickets. It owns the shared ticket controls and builds the ticket
 * rows, button bar and expand panel in the arrangement chosen by viewMorph.
 */
public abstract class OrderEntryView extends OEView implements OrderEntryConstants, SymbolTextFieldChangedListener,
    OKButtonNotifier, PretradeSizeInterface, PretradeAlertListener, QuantityCalculatorListener,
    HasExampleImportTemplate, RESTExampleImportTemplate {

    /**
     * One constraints object is reused for every add call in this class.
     */
    private final CellConstraints cell = new CellConstraints();
    /**
     * Row spec for the component row of every ticket row, read each time a row is laid out. A
     * subclass that changes it must do so before the layout methods run.
     */
    protected String COMP_ROW_SPEC = "fill:p";

    protected final JLabel jlSymbol = new LAFFocusLabel(OrderEntryStrings.SYMBOL_STRING);
    protected final JLabel jlOrderType = new LAFFocusLabel(OrderEntryStrings.ORDER_STRING);
    protected final JLabel jlLimitPrice = new LAFFocusLabel(OrderEntryStrings.PRICE_STRING);
    protected final JLabel jlStopPrice = new LAFFocusLabel(OrderEntryStrings.STOP_TITLE_STRING);
    protected final JLabel jlDestination = new LAFFocusLabel(OrderEntryStrings.DEST_STRING);
    protected final JLabel jlSubDestination = new LAFFocusLabel(OrderEntryStrings.BROKER_STRATEGY_STRING);

    protected OESymbolTextField jtfSymbol = new OESymbolTextField(4);
    protected final OrderTypeComboBox jcbOrderType = new OrderTypeComboBox(this);
    protected final NeoDestinationComboBox jcbDestination = new NeoDestinationComboBox(this);
    protected final AlgoStrategyComboBox jcbSubDestination = new StrategyComboBox();

    protected final SpinnerSkin.StyledPriceSpinner jtfLimitPrice = SpinnerSkin.createStyledPriceSpinner(
        SpinnerSkin.Style.NORMAL, 6, false);
    protected final SpinnerSkin.StyledPriceSpinner jtfStopPrice = SpinnerSkin.createStyledPriceSpinner(
        SpinnerSkin.Style.NORMAL, 6, false);
    protected final SpinnerSkin.StyledINCASpinner jtfReserve = SpinnerSkin.createStyledINCASpinner(
        SpinnerSkin.Style.NORMAL, 5);

    protected final SizeLeavesLabelPanel sizeLeavesLabels = new SizeLeavesLabelPanel();
    protected final SizeLeavesComp sizeLeavesFields = new SizeLeavesComp();
    protected final JLabel jlLast = new LAFFocusLabel(OrderEntryStrings.LAST_STRING);
    protected final JLabel jlAsk = new LAFFocusLabel(OrderEntryStrings.ASK_STRING);
    protected final JLabel jlBid = new LAFFocusLabel(OrderEntryStrings.BID_STRING);
    protected final JLabel jlPegging = new LAFFocusLabel(OrderEntryStrings.PEGGING_STRING);
    protected final JLabel jlPegOffset = new LAFFocusLabel(OrderEntryStrings.PEGGING_OFFSET_STRING);

    ///////// the "other" segment's controls
    // the display size is the same as the "reserve" size, hence this is a check box
    protected final LAFFocusCheckBox jcbReserve = new LAFFocusCheckBox(OrderEntryStrings.DISPLAY_STRING);
    protected final JLabel jlMinFill = new LAFFocusLabel(OrderEntryStrings.MIN_FILL_STRING);
    protected final JLabel jlExpire = new LAFFocusLabel(OrderEntryStrings.TIF_STRING);

    protected final PriceButton jbLast = new PriceButton(" ", "price.button.last");
    protected final PriceButton jbBid = new PriceButton(" ", "price.button.bid");
    protected final PriceButton jbAsk = new PriceButton(" ", "price.button.ask");
    protected final JComboBox jcbPegging = new JComboBox();
    protected final PriceIncrementEditor jtfPegOffset = new PriceIncrementEditor(false, 4);
    protected final INCAIncrementMinFillEditor jtfMinFill = new INCAIncrementMinFillEditor();
    protected final OETermComboBox jcbExpire = new OETermComboBox(this);
    protected TradeTypeButton jbBuy = new TradeTypeButton(OrderEntryStrings.BUY_BUTTON_STRING, "button.buy", 1);
    protected TradeTypeButton jbSell = new TradeTypeButton(OrderEntryStrings.SELL_BUTTON_STRING, "button.sell", 2);
    protected TradeTypeButton jbSellShort = new TradeTypeButton(OrderEntryStrings.SSELL_BUTTON_STRING,
        "button.sellshort", 3);
    protected SellShortExemptButton jbSSX = new SellShortExemptButton(OrderEntryStrings.SSELL_EXEMPT_BUTTON_STRING,
        "button.ssx", 6);
    protected TradeTypeButton jbBuyCover = new TradeTypeButton(OrderEntryStrings.BCOVER_BUTTON_STRING,
        "button.buycover", 99);
    protected final LAFFocusCheckBox jcbDiscrOffset = new LAFFocusCheckBox(OrderEntryStrings.DISPLAY_OFFSET_STRING);
    protected final PriceIncrementEditor jtfDiscrOffset = new PriceIncrementEditor(false, 5);
    protected QuantityCalculatorButton quantityCalcButton = new QuantityCalculatorButton(this, this);
    private JPanel ticketButtonPanel = null;

    /**
     * Read once when the ticket is built. The layouts check it to leave out the Last, Bid and Ask
     * controls, so a later change to the user's setting has no effect on an existing ticket.
     */
    protected final boolean noMarketData = UserData.getMasterUser().isMarketDataDisabled();
    protected final OEViewMorph viewMorph;
    private final boolean bSplitButtons;

    /**
     * Row one with order type and prices before destination. Odd rows are 1dlu spacers; labels go
     * in row 2 and controls in row 4. Column 3 has no label because the quantity calculator sits
     * beside the size fields.
     */
    protected JPanel layoutRowOneStandard1() {
        int checkBoxHeight = getCheckBoxHeight();
        FormLayout layout = new FormLayout(
            "p:grow, fill:p:grow, d, d:grow, p:grow, p:grow, [60dlu,d]:grow, [50dlu,d]:grow",
            "1dlu, [" + checkBoxHeight + "px,p], 1dlu, " + COMP_ROW_SPEC);

        JPanel onePanel = new JPanel(layout);

        onePanel.add(jlSymbol, cell.xy(1, 2));
        onePanel.add(sizeLeavesLabels, cell.xy(2, 2));
        onePanel.add(jlOrderType, cell.xy(4, 2));
        onePanel.add(jlLimitPrice, cell.xy(5, 2));
        onePanel.add(jlStopPrice, cell.xy(6, 2));
        onePanel.add(jlDestination, cell.xy(7, 2));
        onePanel.add(jlSubDestination, cell.xy(8, 2));

        onePanel.add(jtfSymbol, cell.xy(1, 4));
        onePanel.add(sizeLeavesFields, cell.xy(2, 4));
        onePanel.add(quantityCalcButton, cell.xy(3, 4));
        onePanel.add(jcbOrderType, cell.xy(4, 4));
        onePanel.add(jtfLimitPrice, cell.xy(5, 4));
        onePanel.add(jtfStopPrice, cell.xy(6, 4));
        onePanel.add(jcbDestination, cell.xy(7, 4));
        onePanel.add(jcbSubDestination, cell.xy(8, 4));

        return onePanel;
    }

    /**
     * Same controls as layoutRowOneStandard1, but with destination and strategy ahead of order
     * type and prices. The 60dlu and 50dlu minimums stay with the destination and strategy
     * columns.
     */
    protected JPanel layoutRowOneStandard2() {
        int checkBoxHeight = getCheckBoxHeight();
        FormLayout layout = new FormLayout(
            "p:grow, fill:p:grow, d, [60dlu,d]:grow, [50dlu,d]:grow, d:grow, p:grow, p:grow",
            "1dlu, [" + checkBoxHeight + "px,p], 1dlu, " + COMP_ROW_SPEC);

        // A fresh local instance that shadows the shared field for this method.
        CellConstraints cell = new CellConstraints();

        JPanel onePanel = new JPanel(layout);

        onePanel.add(jlSymbol, cell.xy(1, 2));
        onePanel.add(sizeLeavesLabels, cell.xy(2, 2));
        onePanel.add(jlDestination, cell.xy(4, 2));
        onePanel.add(jlSubDestination, cell.xy(5, 2));
        onePanel.add(jlOrderType, cell.xy(6, 2));
        onePanel.add(jlLimitPrice, cell.xy(7, 2));
        onePanel.add(jlStopPrice, cell.xy(8, 2));

        onePanel.add(jtfSymbol, cell.xy(1, 4));
        onePanel.add(sizeLeavesFields, cell.xy(2, 4));
        onePanel.add(quantityCalcButton, cell.xy(3, 4));
        onePanel.add(jcbDestination, cell.xy(4, 4));
        onePanel.add(jcbSubDestination, cell.xy(5, 4));
        onePanel.add(jcbOrderType, cell.xy(6, 4));
        onePanel.add(jtfLimitPrice, cell.xy(7, 4));
        onePanel.add(jtfStopPrice, cell.xy(8, 4));

        return onePanel;
    }

    /**
     * The buy-side buttons are on the left and the sell-side buttons on the right. Their columns
     * have no label, and the label row uses plain preferred height rather than the check-box
     * height.
     */
    protected JPanel layoutRowOneSimple() {
        FormLayout layout = new FormLayout("p, p, p:grow, fill:p:grow, p:grow, [60dlu,d]:grow, p, p",
            // columns: buy, buy cover, symbol, leaves, limit price, destination, sell, sell short
            "1dlu, p, 1dlu, " + COMP_ROW_SPEC + ", 2px");

        CellConstraints cell = new CellConstraints();

        JPanel onePanel = new JPanel(layout);

        onePanel.add(jlSymbol, cell.xy(3, 2));
        onePanel.add(sizeLeavesLabels, cell.xy(4, 2));
        onePanel.add(jlLimitPrice, cell.xy(5, 2));
        onePanel.add(jlDestination, cell.xy(6, 2));

        onePanel.add(jbBuy, cell.xy(1, 4));
        onePanel.add(jbBuyCover, cell.xy(2, 4));
        onePanel.add(jtfSymbol, cell.xy(3, 4));
        onePanel.add(sizeLeavesFields, cell.xy(4, 4));
        onePanel.add(jtfLimitPrice, cell.xy(5, 4));
        onePanel.add(jcbDestination, cell.xy(6, 4));
        onePanel.add(jbSell, cell.xy(7, 4));
        onePanel.add(jbSellShort, cell.xy(8, 4));

        return onePanel;
    }

    /**
     * Measures a borderless, marginless check box whose text has both capitals and descenders, and
     * never returns less than 18 px. A preferred height of 16 gives 18 and 21 gives 21. Label rows
     * use it as a minimum height ("[18px,p]"), so a row holding a check box such as jcbReserve
     * lines up with rows holding plain labels.
     */
    protected int getCheckBoxHeight() {
        JCheckBox checkBox = new JCheckBox();
        checkBox.setText("ABCgy");
        checkBox.setBorder(BorderFactory.createEmptyBorder());
        checkBox.setMargin(new Insets(0, 0, 0, 0));
        Dimension pref = checkBox.getPreferredSize();
        int h = pref.height;
        if (h < 18) {
            h = 18;
        }

        return h;
    }

    /**
     * Returns the second row of the ticket, laid out for the current view morph.
     */
    protected JPanel layoutRowTwo() {
        JPanel panel = null;
        if (viewMorph == OEView.OEViewMorph.SIMPLE) {
            panel = layoutRowTwoSimple();
        }
        else {
            panel = layoutRowTwoStandard();
        }
        return panel;
    }

    protected JPanel layoutRowTwoStandard() {
        int checkBoxHeight = getCheckBoxHeight();
        // Unlike the other rows, the label row is "fill", so the reserve check box is stretched to
        // the full row height.
        FormLayout layout = new FormLayout(
            "d:grow, d:grow, d:grow, [40dlu,d]:grow, d:grow, d:grow, d:grow, [40dlu,d]:grow",
            "3dlu, fill:[" + checkBoxHeight + "px,p], 1dlu, " + COMP_ROW_SPEC + ", 2px");
        // Columns 1 to 3 share one width, so the Last, Bid and Ask buttons stay equal. When market
        // data is off those columns stay in the layout but hold nothing.
        layout.setColumnGroups(new int[][] { { 1, 2, 3 } });

        JPanel twoPanel = new JPanel(layout);

        if (!noMarketData) {
            twoPanel.add(jlLast, cell.xy(1, 2));
            twoPanel.add(jlBid, cell.xy(2, 2));
            twoPanel.add(jlAsk, cell.xy(3, 2));
        }

        twoPanel.add(jlPegging, cell.xy(4, 2));
        twoPanel.add(jlPegOffset, cell.xy(5, 2));
        twoPanel.add(jcbReserve, cell.xy(6, 2));
        twoPanel.add(jlMinFill, cell.xy(7, 2));
        twoPanel.add(jlExpire, cell.xy(8, 2));

        if (!noMarketData) {
            if (OSUtil.isMac()) {
                twoPanel.add(jbLast, cell.xy(1, 4));
                twoPanel.add(jbBid, cell.xy(2, 4));
                twoPanel.add(jbAsk, cell.xy(3, 4));
            }
            else {
                twoPanel.add(jbLast, cell.xy(1, 4));
                twoPanel.add(jbBid, cell.xy(2, 4));
                twoPanel.add(jbAsk, cell.xy(3, 4));
            }
        }

        twoPanel.add(jcbPegging, cell.xy(4, 4));
        twoPanel.add(jtfPegOffset, cell.xy(5, 4));
        twoPanel.add(jtfReserve, cell.xy(6, 4));
        twoPanel.add(jtfMinFill, cell.xy(7, 4));
        twoPanel.add(jcbExpire, cell.xy(8, 4));

        return twoPanel;
    }

    protected JPanel layoutRowTwoSimple() {
        int checkBoxHeight = getCheckBoxHeight();

        // Only the middle four columns hold controls. The outer columns get 30 of the 100 grow
        // weight each, so 200 px of spare width gives 60 px to each edge and 20 px to each middle
        // column, keeping the controls centred.
        FormLayout layout = new FormLayout(
            "10dlu:grow(30), d:grow(10), [40dlu,d]:grow(10), d:grow(10), d:grow(10), 10dlu:grow(30)",
            "3dlu, [" + checkBoxHeight + "px,p], 1dlu, " + COMP_ROW_SPEC + ", 2px");
        JPanel twoPanel = new JPanel(layout);

        // row 1
        twoPanel.add(jlOrderType, cell.xy(2, 2));
        twoPanel.add(jlExpire, cell.xy(3, 2));
        twoPanel.add(jcbDiscrOffset, cell.xy(4, 2));
        twoPanel.add(jcbReserve, cell.xy(5, 2));

        // row 2
        twoPanel.add(jcbOrderType, cell.xy(2, 4));
        twoPanel.add(jcbExpire, cell.xy(3, 4));
        twoPanel.add(jtfDiscrOffset, cell.xy(4, 4));
        twoPanel.add(jtfReserve, cell.xy(5, 4));

        return twoPanel;
    }

    protected JPanel layoutButtonsPanel() {
        JPanel buttonsPanel = null;
        if (viewMorph == OEView.OEViewMorph.SIMPLE) {
            buttonsPanel = layoutButtonsPanelSimple();
        }
        else if (viewMorph == OEView.OEViewMorph.STANDARD_CUSTOM) {
            buttonsPanel = layoutButtonsPanelCustom();
        }
        else if (viewMorph == OEView.OEViewMorph.JANESTREET) {
            buttonsPanel = layoutButtonsPanelJaneStreet();
        }
        else {
            buttonsPanel = layoutButtonsPanelStandard();
        }
        // Every morph's button bar is also kept in ticketButtonPanel, so calling this again
        // replaces the stored panel.
        ticketButtonPanel = buttonsPanel;
        return buttonsPanel;
    }

    protected JPanel layoutButtonsPanelStandard() {
        JPanel panelLeft;
        JPanel panelCenter;
        JPanel panelRight;

        if (bSplitButtons) {
            panelLeft = new JPanel(new FormLayout("5px, d, d", "2px, pref, 2px"));
            panelLeft.add(jbBuy, cell.xy(2, 2));
            panelLeft.add(jbBuyCover, cell.xy(3, 2));

            // Holds nothing; it only takes up spare width, pushing the buy side left and the sell
            // side right.
            panelCenter = new JPanel(new FormLayout("10dlu:grow", "2px, pref, 2px"));

            panelRight = new JPanel(new FormLayout("1dlu:grow, 10dlu, d, d, d, 5px", "2px, pref, 2px"));
            panelRight.add(jbSell, cell.xy(3, 2));
            panelRight.add(jbSellShort, cell.xy(5, 2));
            panelRight.add(jbSSX, cell.xy(5, 2));
        }
        else // standard
        {
            panelLeft = new JPanel(new FormLayout("5px, d, d, d, d, d", "2px, pref, 2px"));
            panelLeft.add(jbBuy, cell.xy(2, 2));
            panelLeft.add(jbSell, cell.xy(3, 2));
            panelLeft.add(jbSellShort, cell.xy(4, 2));
            panelLeft.add(jbSSX, cell.xy(5, 2));
            panelLeft.add(jbBuyCover, cell.xy(6, 2));

            panelCenter = new JPanel(new FormLayout("10dlu:grow", "2px, pref, 2px"));

            panelRight = new JPanel(new FormLayout("1dlu:grow, 10dlu, d, d, d, 5px", "2px, pref, 2px"));
            panelRight.add(jbCancelLast, cell.xy(3, 2));
            panelRight.add(jbCancelSymbol, cell.xy(4, 2));
            panelRight.add(jbCancelAll, cell.xy(5, 2));
        }

        // Transparent so the button bar's own background shows through all three sections.
        panelLeft.setOpaque(false);
        panelCenter.setOpaque(false);
        panelRight.setOpaque(false);

        LAFButtonbarPanel buttonsPanel = new LAFButtonbarPanel();
        buttonsPanel.setLayout(new BoxLayout(buttonsPanel, BoxLayout.X_AXIS));
        buttonsPanel.add(panelLeft);
        buttonsPanel.add(panelCenter);
        buttonsPanel.add(panelRight);

        return buttonsPanel;
    }

    protected JPanel layoutButtonsPanelJaneStreet() {
        FormLayout lLayout = new FormLayout("5px, [80px,d], 1dlu, d, 0dlu, d, 5px", "2px, pref, 2px");
        // The two buttons in columns 4 and 6 always share one width; the trade-type box is at
        // least 80 px wide.
        lLayout.setColumnGroups(new int[][] { { 4, 6 } });
        JPanel panelLeft = new JPanel(lLayout);
        panelLeft.setOpaque(false);

        panelLeft.add(jcbTradeType, cell.xy(2, 2));
        panelLeft.add(jbClear, cell.xy(4, 2));
        panelLeft.add(jbSend, cell.xy(6, 2));

        FormLayout cLayout = new FormLayout("10dlu:grow, d, 10dlu, d, 10dlu:grow",
                "2px, pref, 2px");
        JPanel panelCenter = new JPanel(cLayout);
        panelCenter.setOpaque(false);

        FormLayout rLayout = new FormLayout("1dlu:grow, d, 10dlu, d, d, d, 5px",
                "2px, pref, 2px");
        JPanel panelRight = new JPanel(rLayout);
        panelRight.setOpaque(false);
        panelRight.add(jbCancelLast, cell.xy(4, 2));
        panelRight.add(jbCancelSymbol, cell.xy(5, 2));
        panelRight.add(jbCancelAll, cell.xy(6, 2));

        LAFButtonbarPanel buttonsPanel = new LAFButtonbarPanel();
        buttonsPanel.setLayout(new BoxLayout(buttonsPanel, BoxLayout.X_AXIS));
        buttonsPanel.add(panelLeft);
        buttonsPanel.add(panelCenter);
        buttonsPanel.add(panelRight);

        return buttonsPanel;
    }

    /**
     * Empty because the simple ticket puts its trade buttons in row one.
     */
    protected JPanel layoutButtonsPanelSimple() {
        LAFButtonbarPanel buttonsPanel = new LAFButtonbarPanel();
        buttonsPanel.setLayout(new BoxLayout(buttonsPanel, BoxLayout.X_AXIS));
        buttonsPanel.setBorder(null);

        return buttonsPanel;
    }

    /** Initialization of expandopanel **/
    private void initExpandPanel() {
        initCheckBox(jcbPrefMM);
        initCheckBox(jcbDiscrOffset);
        initCheckBox(jcbDiscrQty);

        jcbPrefMM.setHorizontalTextPosition(SwingConstants.TRAILING);
        jlDisplayPrice.setHorizontalAlignment(SwingConstants.CENTER);
        // Negative infinity is not used as the floor; the most negative double lets the offset go
        // below zero with no practical limit.
        jtfDiscrOffset.setMinimum(-Double.MAX_VALUE);
        // The discretion controls start disabled and have to be enabled elsewhere before the user
        // can edit them.
        ViewUtil.setEnabledComponent(jcbDiscrOffset, false);
        ViewUtil.setEnabledComponent(jtfDiscrOffset, false);
        ViewUtil.setEnabledComponent(jcbDiscrQty, false);
        ViewUtil.setEnabledComponent(jtfDiscrQty, false);

        jlDisplayRange.setVisible(false);
        jtfDisplayRange.setVisible(false);

        // The proactive and solicited boxes are drawn without border or background so they sit
        // flush with the panel behind them.
        jcbProactive.setBorder(BorderFactory.createEmptyBorder());
        jcbProactive.setOpaque(false);
        jcbSolicited.setBorder(BorderFactory.createEmptyBorder());
        jcbSolicited.setOpaque(false);

        // A brand setting can lock the solicited flag.
        if (CompanyBrand.booleanValue("disableSolicitedCheckbox")) {
            jcbSolicited.setEnabled(false);
        }

        jlPriority.setHorizontalAlignment(SwingConstants.CENTER);

        // Listeners are added here, so running this more than once would fire each toggle's
        // handler twice.
        jtbAccountType.setText(OrderEntryStrings.LABEL_ATYPE_CASH);
        jtbAccountType.addActionListener(new AccountTypeListener());

        jtbPart.setText(OrderEntryStrings.PART_TITLE_STRING);
        jtbPart.addActionListener(new PartListener());
    }

    /**
     * Unlike the second row, the custom morph has its own expand panel here.
     */
    protected JPanel layoutExpandPanel() {
        if (viewMorph == OEView.OEViewMorph.SIMPLE) {
            return layoutExpandPanelSimple();
        }
        else if (viewMorph == OEView.OEViewMorph.STANDARD_CUSTOM) {
            return layoutExpandPanelCustom();
        }
        return layoutExpandPanelStandard();
    }
}
