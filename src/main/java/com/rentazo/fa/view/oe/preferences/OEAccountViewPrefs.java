/*
 * Builds the account-view preferences panel and moves its settings to and from an
 * OrderEntryDefaults. init must run first: initGUI creates the five mutually exclusive view radio
 * buttons and lays out the view, filter and display panels, then initValues reads the saved flags
 * into fields and sets every control. saveTo writes the selected view as four boolean properties,
 * with at most one of them true, along with the filter, display and tab-name settings. It compares
 * the selection with the flags captured at load time to set settingsHaveChanged, which
 * isSettingsHaveChanged reports.
 */
package com.rentazo.fa.view.oe.preferences;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.View;

import java.awt.BorderLayout;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class OEAccountViewPrefs extends View {
    /**
     * Labels are looked up in the order-entry resource bundle once, when the class loads, so every
     * instance shares the same localized text.
     */
    private static final ResourceBundle rb = OrderEntryStrings.resourceHandler;
    private static final String SELECT_VIEW = rb.getString("label.select.view");
    private static final String STANDARD_VIEW = rb.getString("label.view.standard");
    private static final String SHOW_OVERNIGHT = rb.getString("label.view.overnight");
    private static final String SHOW_DONE_AWAY = rb.getString("label.view.show.done.away");
    private static final String GROUP_BY = rb.getString("label.view.group.by");
    private static final String GROUP_BY_ORIGINAL_ORDER_ID = rb
            .getString("label.view.group.by.original.order.id");
    private static final String DISPLAY_TITLE_STRING = rb.getString("menu.label.display");

    protected ILFrame parent = null;
    /**
     * The radio buttons are created in initGUI rather than here, so they stay null until init
     * runs; setComponentNames, initValues and saveTo all dereference them.
     */
    JRadioButton standardView;
    JRadioButton showOvernight;
    JRadioButton showDoneAway;
    JRadioButton groupBySymbolSideDest;
    JRadioButton groupByOriginalOrderID;

    /**
     * Checkboxes and text fields are built with the object. Each text field starts with its
     * default tab name and is 10 columns wide, and initValues overwrites that text with the stored
     * name.
     */
    private final JCheckBox showBasketOrders = new JCheckBox(OrderEntryStrings.SHOW_BASKET_ORDERS);
    private final JCheckBox showVertialGridLines = new JCheckBox(rb
            .getString("account.view.show.vert.grid"));
    private final JCheckBox showHorizontalGridLines = new JCheckBox(rb
            .getString("account.view.show.horz.grid"));
    private final JCheckBox showFilterUserName = new JCheckBox(OrderEntryStrings.PREF_FILTER_USER);
    private final JCheckBox showFilterDest = new JCheckBox(OrderEntryStrings.PREF_FILTER_DEST);
    private final JCheckBox showFilterRefId = new JCheckBox("Ref. ID");
    private final JCheckBox showFilterMainOrderId = new JCheckBox(
            OrderEntryStrings.PREF_FILTER_MAIN_ORDER_ID);
    private final JCheckBox showFilterExchange = new JCheckBox(OrderEntryStrings.PREF_FILTER_EXCHANGE);
    private final JCheckBox showBannersCB = new JCheckBox(OrderEntryStrings.PREF_SHOW_BANNERS);
    private final JTextField orderLogTF = new JTextField(OrderEntryStrings.TAB_ORDER_LOG_STRING, 10);
    private final JTextField ordersPendingTF = new JTextField(OrderEntryStrings.TAB_SHOW_PENDING, 10);
    private final JTextField tradeHistoryTF = new JTextField(OrderEntryStrings.TAB_SHOW_HISTORY, 10);
    private final JTextField openPositionsTF = new JTextField(OrderEntryStrings.TAB_SHOW_OPEN, 10);
    private final JTextField closedPositionsTF = new JTextField(OrderEntryStrings.TAB_SHOW_CLOSE, 10);
    private final JTextField averagePricesTF = new JTextField(OrderEntryStrings.TAB_SHOW_AVERAGE, 10);

    /**
     * These four view flags are read in initValues and kept as the baseline that saveTo compares
     * against to decide whether the view choice changed.
     */
    private boolean isShowOvernight;
    private boolean isShowDoneAway;
    private boolean isGroupBy;
    private boolean isOriginalOrderID;
    /**
     * Only saveTo assigns this flag, and it starts false, so it reads false until a save has
     * happened.
     */
    private boolean settingsHaveChanged = false;
    private static final String TITLE = OrderEntryStrings.TAB_VIEWS;

    public OEAccountViewPrefs(ILFrame parent) {
        this.parent = parent;
    }

    /**
     * Static, so callers can get the tab title without creating or initializing the panel.
     */
    public static String getTitle2() {
        return TITLE;
    }

    /**
     * Builds three titled sub-panels (view choice, filters, display) and stacks them in one column
     * of this panel.
     */
    protected void initGUI() {
        setName(TITLE);

        standardView = new JRadioButton(STANDARD_VIEW);
        showOvernight = new JRadioButton(
                SHOW_OVERNIGHT);
        showDoneAway = new JRadioButton(
                SHOW_DONE_AWAY);
        groupBySymbolSideDest = new JRadioButton(GROUP_BY);
        groupByOriginalOrderID = new JRadioButton(GROUP_BY_ORIGINAL_ORDER_ID);

        // The group lets at most one view button be selected, so selecting one in initValues
        // deselects any other, and at most one branch of saveTo can match.
        final ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(standardView);
        buttonGroup.add(showOvernight);
        buttonGroup.add(showDoneAway);
        buttonGroup.add(groupBySymbolSideDest);
        buttonGroup.add(groupByOriginalOrderID);

        final CellConstraints cc = new CellConstraints();
        // Single left-aligned growing column. The buttons sit in odd rows 1, 3, 5, 7 and 9, and
        // the even rows are 1px spacers between them.
        final FormLayout layout = new FormLayout("l:p:g", "t:d, 1px, d:g, 1px, d:g, 1px, d:g, 1px, d:g");
        final PanelBuilder pBuilder = new PanelBuilder(layout);
        pBuilder.add(standardView, cc.xy(1, 1));
        pBuilder.add(showOvernight, cc.xy(1, 3));
        pBuilder.add(showDoneAway, cc.xy(1, 5));
        pBuilder.add(groupBySymbolSideDest, cc.xy(1, 7));
        pBuilder.add(groupByOriginalOrderID, cc.xy(1, 9));
        final JPanel groupPanel = pBuilder.getPanel();
        groupPanel.setBorder(ViewDefaults.getTitleBorder(SELECT_VIEW));

        // Three columns separated by 15px gaps, with rows 1, 3 and 5 split by 5px gaps. The
        // filters fill a 3-by-2 grid, and the banners checkbox spans all five columns of row 5,
        // left-aligned and vertically centered.
        final FormLayout layout3 = new FormLayout(
                "l:d:g, 15px, l:d:g, 15px, l:d:g", "d, 5px, d, 5px, d");
        final PanelBuilder pBuilder3 = new PanelBuilder(layout3);
        pBuilder3.add(showFilterUserName, cc.xy(1, 1));
        pBuilder3.add(showFilterRefId, cc.xy(3, 1));
        pBuilder3.add(showFilterMainOrderId, cc.xy(5, 1));
        pBuilder3.add(showFilterDest, cc.xy(1, 3));
        pBuilder3.add(showFilterExchange, cc.xy(3, 3));
        pBuilder3.add(showBannersCB, cc.xyw(1, 5, 5, "L,C"));
        final JPanel filterComponentsPanel = pBuilder3.getPanel();
        filterComponentsPanel.setBorder(ViewDefaults.getTitleBorder(OrderEntryStrings.PREF_FILTER_TITLE));

        // Three default-height rows with no spacer rows, so the display checkboxes stack tightly.
        final FormLayout layout2 = new FormLayout("l:d:g", "d,d,d");
        final PanelBuilder pBuilder2 = new PanelBuilder(layout2);
        pBuilder2.add(showBasketOrders, cc.xy(1, 1));
        pBuilder2.add(showVertialGridLines, cc.xy(1, 2));
        pBuilder2.add(showHorizontalGridLines, cc.xy(1, 3));
        final JPanel basketShowingPanel = pBuilder2.getPanel();
        basketShowingPanel.setBorder(ViewDefaults.getTitleBorder(DISPLAY_TITLE_STRING));


        // 5px margins on every side. The three panels take rows 2 to 4, and the last row grows to
        // absorb spare height, which keeps the panels pinned to the top.
        setLayout(new FormLayout("5px, fill:default:grow, 5px", "5px, default, default, default, 5px:grow"));
        add(groupPanel, cc.xy(2, 2));
        add(filterComponentsPanel, cc.xy(2, 3));
        add(basketShowingPanel, cc.xy(2, 4));

        // Must come after the radio buttons above are created, since it names them.
        setComponentNames();
    }

    /**
     * Gives each control a fixed component name that does not depend on the localized label text.
     */
    private void setComponentNames() {
        standardView.setName("account.view.pref.standard.view");
        showOvernight.setName("account.view.pref.show.overnight");
        showDoneAway.setName("account.view.pref.show.doneaway");
        groupBySymbolSideDest.setName("account.view.pref.group.by.symbolsidedest");
        groupByOriginalOrderID.setName("account.view.pref.group.by.originalorderid");
        showBasketOrders.setName("account.view.pref.cb.show.basket.orders");
        showVertialGridLines.setName("account.view.pref.show.vert.grid");
        showHorizontalGridLines.setName("account.view.pref.show.horz.grid");
        showFilterUserName.setName("account.view.pref.cb.show.filter.username");
        showFilterDest.setName("account.view.pref.cb.show.filter.dest");
        showFilterRefId.setName("account.view.pref.cb.show.filter.refid");
        showFilterMainOrderId.setName("account.view.pref.cb.show.filter.orderid");
        showFilterExchange.setName("account.view.pref.cb.show.filter.exchange");
        showBannersCB.setName("account.view.pref.cb.show.banners");
        orderLogTF.setName("account.view.pref.tf.orderlog");
        ordersPendingTF.setName("account.view.pref.tf.orders.pending");
        tradeHistoryTF.setName("account.view.pref.tf.trade.history");
        openPositionsTF.setName("account.view.pref.tf.open.positions");
        closedPositionsTF.setName("account.view.pref.tf.closed.positions");
        averagePricesTF.setName("account.view.pref.tf.average.prices");
    }

    /**
     * Order matters: initValues selects buttons that only exist once initGUI has run.
     */
    public void init(OrderEntryDefaults defaults) {
        initGUI();
        initValues(defaults);
    }

    /**
     * Each view flag defaults to false when absent. If several are stored as true, the first in
     * the order overnight, done away, group by symbol/side/destination, original order id wins.
     * For example, with overnight and group-by both true, only showOvernight is selected. When
     * none is true, the standard view is chosen.
     */
    protected void initValues(OrderEntryDefaults defaults) {
        isShowOvernight = defaults.getBooleanProperty(
                null, "account.view.show.overnight.only", false);
        isShowDoneAway = defaults.getBooleanProperty(null,
                "account.view.show.done.away.only", false);
        isGroupBy = defaults.getBooleanProperty(null,
                "account.view.group.by.symbol.side.destination", false);
        isOriginalOrderID = defaults.getBooleanProperty(null,
                "account.view.group.by.original.order.id", false);

        if (isShowOvernight) {
            showOvernight.setSelected(true);
        }
        else if (isShowDoneAway) {
            showDoneAway.setSelected(true);
        }
        else if (isGroupBy) {
            groupBySymbolSideDest.setSelected(true);
        }
        else if (isOriginalOrderID) {
            groupByOriginalOrderID.setSelected(true);
        }
        else {
            // default is standard showing
            standardView.setSelected(true);
        }

        // Init the Order table names
        orderLogTF.setText(defaults.getProperty(
                null, "account.view.order.log.name", OrderEntryStrings.TAB_ORDER_LOG_STRING));
        // Each tab name falls back to the same OrderEntryStrings constant used as the field's
        // initial text, so a missing key leaves the field unchanged.
        ordersPendingTF.setText(defaults.getProperty(null, "account.view.orders.pending.name",
                OrderEntryStrings.TAB_SHOW_PENDING));
        tradeHistoryTF.setText(defaults.getProperty(
                null, "account.view.trade.history.name", OrderEntryStrings.TAB_SHOW_HISTORY));
        openPositionsTF.setText(defaults.getProperty(
                null, "account.view.open.positions.name", OrderEntryStrings.TAB_SHOW_OPEN));
        closedPositionsTF.setText(defaults.getProperty(null, "account.view.closed.positions.name",
                OrderEntryStrings.TAB_SHOW_CLOSE));
        averagePricesTF.setText(defaults.getProperty(null, "account.view.average.prices.name",
                OrderEntryStrings.TAB_SHOW_AVERAGE));

        // Init the Table Filters
        showFilterUserName.setSelected(defaults.getBooleanProperty(
                null, "account.view.filter.show.username", true));
        showFilterDest.setSelected(defaults.getBooleanProperty(
                null, "account.view.filter.show.dest", true));
        showFilterRefId.setSelected(defaults.getBooleanProperty(
                null, "account.view.filter.show.refid", true));
        // The main order id and exchange filters default to off, while user name, destination, ref
        // id, banners and basket orders default to on.
        showFilterMainOrderId.setSelected(defaults.getBooleanProperty(
                null, "account.view.filter.show.mainorderid", false));
        showFilterExchange.setSelected(defaults.getBooleanProperty(
                null, "account.view.filter.show.exchange", false));
        showBannersCB.setSelected(defaults.getBooleanProperty(
                null, "account.view.filter.show.banners", true));
        showBasketOrders.setSelected(defaults.getBooleanProperty(
                null, "account.view.pending.show.basket.orders", true));

        // Init the Table Lines
        showVertialGridLines.setSelected(defaults.getBooleanProperty(
                null, "account.view.show.vert.grid", false));
        showHorizontalGridLines.setSelected(defaults.getBooleanProperty(
                null, "account.view.show.horz.grid", false));
    }

    /**
     * Writes into and returns the same defaults object passed in. The view branches test buttons
     * in a different order than initValues reads the flags, but the button group allows only one
     * selection, so at most one branch can match. Every branch writes all four view keys, so a
     * true value stored earlier for another view is always overwritten with false.
     */
    public OrderEntryDefaults saveTo(OrderEntryDefaults defaults) {
        if (groupBySymbolSideDest.isSelected()) {
            defaults.setProperty(null, "account.view.show.overnight.only", "false");
            defaults.setProperty(null, "account.view.show.done.away.only", "false");
            defaults.setProperty(null, "account.view.group.by.symbol.side.destination", "true");
            defaults.setProperty(null, "account.view.group.by.original.order.id", "false");
            // The view counts as changed when the newly chosen view was not the one loaded. For
            // example, loaded with overnight true and saved with group-by selected, isGroupBy is
            // false, so settingsHaveChanged becomes true.
            settingsHaveChanged = !isGroupBy;
        }
        else if (showOvernight.isSelected()) {
            defaults.setProperty(null, "account.view.show.overnight.only", "true");
            defaults.setProperty(null, "account.view.show.done.away.only", "false");
            defaults.setProperty(null, "account.view.group.by.symbol.side.destination", "false");
            defaults.setProperty(null, "account.view.group.by.original.order.id", "false");
            settingsHaveChanged = !isShowOvernight;
        }
        else if (showDoneAway.isSelected()) {
            defaults.setProperty(null, "account.view.show.overnight.only", "false");
            defaults.setProperty(null, "account.view.show.done.away.only", "true");
            defaults.setProperty(null, "account.view.group.by.symbol.side.destination", "false");
            defaults.setProperty(null, "account.view.group.by.original.order.id", "false");
            settingsHaveChanged = !isShowDoneAway;
        }
        else if (groupByOriginalOrderID.isSelected()) {
            defaults.setProperty(null, "account.view.show.overnight.only", "false");
            defaults.setProperty(null, "account.view.show.done.away.only", "false");
            defaults.setProperty(null, "account.view.group.by.symbol.side.destination", "false");
            defaults.setProperty(null, "account.view.group.by.original.order.id", "true");
            settingsHaveChanged = !isOriginalOrderID;
        }
        else {
            defaults.setProperty(null, "account.view.show.overnight.only", "false");
            defaults.setProperty(null, "account.view.show.done.away.only", "false");
            defaults.setProperty(null, "account.view.group.by.symbol.side.destination", "false");
            defaults.setProperty(null, "account.view.group.by.original.order.id", "false");
            // The standard view counts as a change only if some other view was loaded. When none
            // was, settingsHaveChanged is not assigned here and keeps whatever value it already
            // had.
            if (isShowOvernight || isShowDoneAway || isGroupBy || isOriginalOrderID) {
                settingsHaveChanged = true;
            }
        }

        // Filter checkboxes are stored as the strings "true" or "false". They do not affect
        // settingsHaveChanged.
        defaults.setProperty(null, "account.view.filter.show.username", String.valueOf(
                showFilterUserName.isSelected()));
        defaults.setProperty(null, "account.view.filter.show.dest",
                String.valueOf(showFilterDest.isSelected()));
        defaults.setProperty(null, "account.view.filter.show.refid",
                String.valueOf(showFilterRefId.isSelected()));
        defaults.setProperty(null, "account.view.filter.show.mainorderid", String.valueOf(
                showFilterMainOrderId.isSelected()));
        defaults.setProperty(null, "account.view.filter.show.exchange",
                String.valueOf(showFilterExchange.isSelected()));
        defaults.setProperty(null, "account.view.filter.show.banners",
                String.valueOf(showBannersCB.isSelected()));

        // Names are trimmed, and a name that is empty after trimming is replaced by the default.
        // For example, "  " trims to "" and stores TAB_ORDER_LOG_STRING, so a blank tab name is
        // never saved.
        String tfText = orderLogTF.getText().trim();
        if (tfText == null || tfText.isEmpty()) {
            tfText = OrderEntryStrings.TAB_ORDER_LOG_STRING;
        }
        defaults.setProperty(null, "account.view.order.log.name", tfText);

        tfText = ordersPendingTF.getText().trim();
        if (tfText == null || tfText.isEmpty()) {
            tfText = OrderEntryStrings.TAB_SHOW_PENDING;
        }
        defaults.setProperty(null, "account.view.orders.pending.name", tfText);

        tfText = tradeHistoryTF.getText().trim();
        if (tfText == null || tfText.isEmpty()) {
            tfText = OrderEntryStrings.TAB_SHOW_HISTORY;
        }
        defaults.setProperty(null, "account.view.trade.history.name", tfText);

        tfText = openPositionsTF.getText().trim();
        if (tfText == null || tfText.isEmpty()) {
            tfText = OrderEntryStrings.TAB_SHOW_OPEN;
        }
        defaults.setProperty(null, "account.view.open.positions.name", tfText);

        tfText = closedPositionsTF.getText().trim();
        if (tfText == null || tfText.isEmpty()) {
            tfText = OrderEntryStrings.TAB_SHOW_CLOSE;
        }
        defaults.setProperty(null, "account.view.closed.positions.name", tfText);

        tfText = averagePricesTF.getText().trim();
        if (tfText == null || tfText.isEmpty()) {
            tfText = OrderEntryStrings.TAB_SHOW_AVERAGE;
        }
        defaults.setProperty(null, "account.view.average.prices.name", tfText);

        // Basket and grid-line options are saved the same way as the filters and also leave
        // settingsHaveChanged untouched.
        defaults.setProperty(null, "account.view.pending.show.basket.orders", String.valueOf(
                showBasketOrders.isSelected()));

        defaults.setProperty(null, "account.view.show.vert.grid", String.valueOf(
                showVertialGridLines.isSelected()));
        defaults.setProperty(null, "account.view.show.horz.grid", String.valueOf(
                showHorizontalGridLines.isSelected()));

        return defaults;
    }

    /**
     * Reflects only the view radio-button choice from the latest saveTo, not changes to filters,
     * tab names or display options.
     */
    public boolean isSettingsHaveChanged() {
        return settingsHaveChanged;
    }

    /**
     * Opens the panel on its own in a frame, initialized from a freshly constructed
     * OrderEntryDefaults. init runs before the panel is added and packed, so the layout exists
     * when the frame sizes itself.
     */
    public static void main(String[] args) {
        final ILFrame frame = new ILFrame();
        final OEAccountViewPrefs prefs = new OEAccountViewPrefs(frame);
        final OrderEntryDefaults defaults = new OrderEntryDefaults();
        prefs.init(defaults);
        frame.getContentPane().setLayout(new BorderLayout());
        frame.getContentPane().add(prefs);
        frame.pack();
        frame.setVisible(true);
    }
}
