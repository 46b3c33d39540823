/*
 * Changes the quantity or price of the orders selected in the confirmation view by a step entered
 * in a number spinner. A combo box picks QTY or PRICE, and each mode shows its own spinner and
 * radio pair, Shares/Percent or Tick/Bps. actionPerformed rebuilds the layout and the spinner
 * models whenever any of these changes. Controller callbacks through OrderConfirmListener work out
 * whether editing is allowed and whether PRICE is offered. Focus on the active spinner's text
 * field snapshots the selected order keys; a later spinner change or focus loss builds an
 * OrderModificationModel from mode, step and value and runs a ModifyOrdersCommand on those orders.
 */
package com.rentazo.fa.view.oe.consolidator.confirm;

import com.google.common.collect.ImmutableList;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.TickIncrementAD;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.NumberSpinner;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.oe.consolidator.confirm.actions.ModifyOrdersCommand;
import com.rentazo.fa.view.oe.consolidator.confirm.components.EnhancedJTable;
import com.rentazo.fa.view.oe.consolidator.confirm.listeners.OrderConfirmController;
import com.rentazo.fa.view.oe.consolidator.confirm.listeners.OrderConfirmListener;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderConfirmModel;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderConfirmRow;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderModificationModel;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.StringOut;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;


public class OrderModificationPanel extends JPanel implements OrderConfirmListener, ActionListener, ChangeListener, FocusListener {

    private static final long serialVersionUID = 3766831871565899500L;
    /**
     * Indexes into selectSizeOrPrice. They are also passed to initLayout to choose which spinner
     * and radio pair to show.
     */
    private static final int QTY_INDEX = 0;
    private static final int PRICE_INDEX = 1;
    private JRadioButton percentButton;
    private JRadioButton sharesButton;
    private JRadioButton tickButton;
    private JRadioButton bpsButton;
    /**
     * Built once in the constructor and only given new models afterwards, so adding and removing
     * listeners always targets the same two instances.
     */
    private final SizeIncrementEditor sizeSpinner;
    private final PriceIncrementEditor priceSpinner;
    private JComboBox<String> selectSizeOrPrice;
    private OrderModificationModel model;
    private OrderConfirmController orderController;
    /**
     * focusGained sets this back to true; other code reads and sets it through isSpinnerReset and
     * setSpinnerReset.
     */
    private boolean spinnerReset = true;
    /**
     * Holds the keys, from the controller model's getOrderKey, of the orders captured when the
     * spinner gained focus. modifyOrders acts on these rather than on the live selection, so the
     * target set stays fixed while the user edits.
     */
    private final List<String> selectedOrdersToActUpon = new ArrayList<String>();
    /**
     * focusLost sets this so that the next modifyOrders clears the captured keys and zeroes the
     * spinner after it has run.
     */
    private boolean clearOrdersToActUpon = false;

    /**
     * The spinners must exist before createComponents lays them out, and updateSpinnerValues reads
     * the radio buttons that createComponents makes. Listeners go on last, after the initial
     * models are in place, in the same remove, update, add order that actionPerformed uses.
     */
    public OrderModificationPanel() {
        model = new OrderModificationModel();
        sizeSpinner = initSizeSpinner();
        priceSpinner = initPriceSpinner();
        createComponents();
        initLayout(QTY_INDEX);
        setBorder(ViewUtil.getTitleBorder("Modify Selected Items"));
        updateSpinnerValues();
        addSpinnerListeners();
    }

    private void createComponents() {
        sharesButton = new JRadioButton("Shares");
        percentButton = new JRadioButton("Percent");
        sharesButton.addActionListener(this);
        percentButton.addActionListener(this);
        ButtonGroup group1 = new ButtonGroup();
        group1.add(sharesButton);
        group1.add(percentButton);
        sharesButton.setSelected(true);
        sharesButton.setName("button.shares");
        percentButton.setName("button.percent");
        tickButton = new JRadioButton("Tick");
        bpsButton = new JRadioButton("Bps");
        tickButton.addActionListener(this);
        bpsButton.addActionListener(this);
        ButtonGroup group2 = new ButtonGroup();
        group2.add(tickButton);
        group2.add(bpsButton);
        tickButton.setSelected(true);
        tickButton.setName("button.tick");
        bpsButton.setName("button.bps");
        // Must run before initLayout, which adds selectSizeOrPrice to the panel.
        createList();
        selectSizeOrPrice.setName("field.combobox.modify.type");
        initLayout(QTY_INDEX);
    }

    /**
     * Afterwards model and selectSizeOrPrice are null, so getModel, modifyOrders and
     * actionPerformed cannot be used again.
     */
    public void cleanup() {
        removeListeners();
        selectedOrdersToActUpon.clear();
        orderController = null;
        model = null;
        selectSizeOrPrice = null;
    }

    /**
     * Only the spinner of the selected mode gets listeners, so only edits in the visible spinner
     * reach stateChanged and the focus handlers. Calling removeListeners first keeps the panel
     * from being registered twice.
     */
    private void addSpinnerListeners() {
        removeListeners();
        if (selectSizeOrPrice.getSelectedIndex() == QTY_INDEX) {
            sizeSpinner.addChangeListener(this);
            sizeSpinner.getTextField().addFocusListener(this);
        } else {
            priceSpinner.addChangeListener(this);
            priceSpinner.getTextField().addFocusListener(this);
        }
    }

    /**
     * Detaches the panel from both spinners whatever the mode, so callers can reattach just the
     * right one.
     */
    private void removeListeners() {
        sizeSpinner.removeChangeListener(this);
        sizeSpinner.getTextField().removeFocusListener(this);
        priceSpinner.removeChangeListener(this);
        priceSpinner.getTextField().removeFocusListener(this);
    }

    private SizeIncrementEditor initSizeSpinner() {
        SizeIncrementEditor spinner = new SizeIncrementEditor();
        spinner.setName("field.size");
        spinner.setColumns(6);
        return spinner;

    }

    private PriceIncrementEditor initPriceSpinner() {
        PriceIncrementEditor spinner = new PriceIncrementEditor(false, true);
        spinner.setName("field.price");
        spinner.setColumns(6);
        return spinner;

    }

    /**
     * Update the spinner's values to reflect changes in stored data.
     */
    private void updateSpinnerValues() {
        // Installs fresh models at value 0, bounded by the int range. Shares step by 100 and
        // percent by 1. Tick uses the first selected order's increment when one can be found,
        // otherwise 0.1. Bps steps by 1.
        if (sharesButton.isSelected()) {
            SpinnerModel spinnerModel = new SpinnerNumberModel(0.0, -2147483648, 2147483647, 100);
            sizeSpinner.setModel(spinnerModel);
        } else {
            SpinnerModel spinnerModel = new SpinnerNumberModel(0.0, -2147483648, 2147483647, 1);
            sizeSpinner.setModel(spinnerModel);
        }
        if (tickButton.isSelected()) {
            // Returns false only when there is no selected order or the first one has no symbol
            // data; in that case the 0.1 step below is used.
            boolean isIncrementFound = setIncrementMultiplierValues(priceSpinner);
            if (!isIncrementFound) {
                SpinnerModel spinnerModel = new SpinnerNumberModel(0.0, -2147483648, 2147483647, .1);
                priceSpinner.setModel(spinnerModel);
            }
        } else {
            SpinnerModel spinnerModel = new SpinnerNumberModel(0.0, -2147483648, 2147483647, 1);
            priceSpinner.setModel(spinnerModel);
        }
    }

    /**
     * Recreate the layout based on the change.
     *
     * @param actionEvent
     */
    public void actionPerformed(final ActionEvent actionEvent) {
        // Listeners come off first so that the resets and new models below cannot reach
        // stateChanged.
        removeListeners();
        // Runs for the combo box and for all four radio buttons. The layout is rebuilt for the
        // selected mode, and that mode's spinner is zeroed and committed, so the old step is not
        // carried into the new unit.
        if (selectSizeOrPrice.getSelectedIndex() == QTY_INDEX) {

            if (sharesButton.isSelected()) {
                removeAll();
                initLayout(QTY_INDEX);
                revalidate();
            } else {
                removeAll();
                initLayout(QTY_INDEX);
                revalidate();
            }
            sizeSpinner.setValue(0);
            sizeSpinner.commitEditNotEmpty();
        } else {
            if (tickButton.isSelected()) {
                removeAll();
                initLayout(PRICE_INDEX);
                revalidate();
            } else {
                removeAll();
                initLayout(PRICE_INDEX);
                revalidate();
            }
            priceSpinner.setValue(0);
            priceSpinner.commitEditNotEmpty();
        }
        // New models are built from the current radio choices; then only the visible spinner gets
        // listeners again.
        updateSpinnerValues();
        addSpinnerListeners();
        repaint();
    }


    /*   Form listeners   */

    public void stateChanged(final ChangeEvent e) {
        // Each spinner change applies the current step to the captured orders. It does nothing
        // until focusGained has captured some.
        modifyOrders();
    }

    /**
     * Items follow the QTY_INDEX and PRICE_INDEX order. The prototype value sets the combo's width
     * from a fixed string rather than from its items, which change between one and two entries.
     */
    private void createList() {
        selectSizeOrPrice = new JComboBox<String>(new String[]{"QTY", "PRICE"});
        selectSizeOrPrice.setPrototypeDisplayValue("mmmmmm");
        selectSizeOrPrice.addActionListener(this);
    }

    private void initLayout(final int index) {
        // A two-by-two grid: the mode combo and its spinner on top, the mode's radio pair below.
        // Only the components for index are added, so mode switches call removeAll first.
        FormLayout layout = new FormLayout("p, 2dlu, p", "p, 2dlu, p");

        setLayout(layout);
        CellConstraints cc = new CellConstraints();
        add(selectSizeOrPrice, cc.xy(1, 1));

        if (index == QTY_INDEX) {
            add(sizeSpinner, cc.xy(3, 1));
            add(sharesButton, cc.xy(1, 3));
            add(percentButton, cc.xy(3, 3));
        }
        if (index == PRICE_INDEX) {
            add(priceSpinner, cc.xy(3, 1));
            add(tickButton, cc.xy(1, 3));
            add(bpsButton, cc.xy(3, 3));
        }
        revalidate();
    }

    public OrderConfirmController getOrderController() {
        return orderController;
    }

    public void setOrderController(OrderConfirmController orderController) {
        // Stores whatever OrderConfirmController.replace returns when given this panel and the old
        // and new controllers.
        this.orderController = OrderConfirmController.replace(this, this.orderController, orderController);
    }

    public JComboBox<String> getList() {
        return selectSizeOrPrice;
    }

    public JRadioButton getPercentButton() {
        return percentButton;
    }

    public JRadioButton getSharesButton() {
        return sharesButton;
    }

    public JRadioButton getTickButton() {
        return tickButton;
    }

    public JRadioButton getBpsButton() {
        return bpsButton;
    }

    /**
     * When available, the combo is rebuilt to offer only QTY if allMarketOrders is true, or QTY
     * and PRICE otherwise. The rebuild happens only when the item count differs, so repeated calls
     * with the same flags keep the chosen mode. The radio pairs are reset and the spinner models
     * rebuilt on every available call. When not available, only the enabled state changes.
     */
    public void setTargetsAvailable(final boolean available, final boolean allMarketOrders) {
        if (available) {
            if (allMarketOrders) {
                if (selectSizeOrPrice.getItemCount() != 1) {
                    removeAll();

                    // The action listener is detached while the items change, so the selection
                    // events from removeAllItems and setSelectedIndex do not run actionPerformed.
                    selectSizeOrPrice.removeActionListener(this);
                    selectSizeOrPrice.removeAllItems();
                    selectSizeOrPrice.addItem("QTY");

                    selectSizeOrPrice.setSelectedIndex(QTY_INDEX);

                    selectSizeOrPrice.addActionListener(this);
                    initLayout(QTY_INDEX);
                }
            } else {
                if (selectSizeOrPrice.getItemCount() != 2) {
                    removeAll();

                    selectSizeOrPrice.removeActionListener(this);
                    selectSizeOrPrice.removeAllItems();
                    selectSizeOrPrice.addItem("QTY");
                    selectSizeOrPrice.addItem("PRICE");
                    selectSizeOrPrice.setSelectedIndex(QTY_INDEX);

                    selectSizeOrPrice.addActionListener(this);
                    initLayout(QTY_INDEX);
                }
            }

            percentButton.setEnabled(available);
            sharesButton.setEnabled(available);
            tickButton.setEnabled(available);
            bpsButton.setEnabled(available);
            sizeSpinner.setEnabled(available);
            priceSpinner.setEnabled(available);
            selectSizeOrPrice.setEnabled(available);

            // Each pair shares a ButtonGroup, so the second setSelected wins: shares for QTY and
            // tick for PRICE.
            if (selectSizeOrPrice.getSelectedIndex() == QTY_INDEX) {
                percentButton.setSelected(true);
                sharesButton.setSelected(true);
            } else {
                bpsButton.setSelected(true);
                tickButton.setSelected(true);
            }
            // For ticks, the rebuilt price model reads the symbol data of the currently selected
            // orders.
            removeListeners();
            updateSpinnerValues();
            addSpinnerListeners();
        } else {
            percentButton.setEnabled(available);
            sharesButton.setEnabled(available);
            tickButton.setEnabled(available);
            bpsButton.setEnabled(available);
            sizeSpinner.setEnabled(available);
            priceSpinner.setEnabled(available);
            selectSizeOrPrice.setEnabled(available);
        }
    }

    public void fireUpdate() {
    }

    /*
    *  model access
    *
     */

    public OrderModificationModel getModel() {
        // Refreshes mode, step and value from the widgets on every call, so the returned model
        // reflects the current UI.
        updateModel();
        return model;
    }

    private void updateModel() {
        model.setMode(getModificationMode());
        model.setStep(getModificationStep());
        model.setValue(getModificationValue());
    }

    // 0 = quantity, 1 = price
    private int getModificationMode() {
        // Index 0 maps to 0. Every other index maps to 1, including -1 when nothing is selected.
        return selectSizeOrPrice.getSelectedIndex() == QTY_INDEX ? 0 : 1;
    }

    // 0 = shares, 1 = percent, 2 = ticks, 3 = bps
    private int getModificationStep() {
        // Only the pair of the current mode counts: in QTY mode shares gives 0 and percent gives
        // 1; in PRICE mode tick gives 2 and bps gives 3.
        if (getModificationMode() == 0) {
            if (sharesButton.isSelected())
                return 0;
            return 1;
        }
        if (tickButton.isSelected())
            return 2;
        return 3;
    }

    /**
     * Commits pending text before reading it. On any exception the error is printed and 0.0 is
     * returned.
     */
    private Double getModificationValue() {
        double doubleValue = 0.0;
        try {
            if (selectSizeOrPrice.getSelectedIndex() == QTY_INDEX) {
                sizeSpinner.commitEditNotEmpty();
                doubleValue = sizeSpinner.getDouble();
            } else {
                priceSpinner.commitEditNotEmpty();
                doubleValue = Double.valueOf(priceSpinner.getValue().toString());
            }

        } catch ( Exception e ) {
            StringOut.printException(e);
        }
        return doubleValue;
    }

    public void modifyOrders() {
      {
            // An OrderConfirmPanel ancestor is needed to build the command, so nothing happens
            // while this panel is not inside one.
            OrderConfirmPanel view = (OrderConfirmPanel) SwingUtilities.getAncestorOfClass(OrderConfirmPanel.class, this);
            if (view == null)
                return;

            // Works on the keys captured in focusGained, not on the current table selection.
            if (selectedOrdersToActUpon == null || selectedOrdersToActUpon.size() == 0)
                return;
            List<OrderConfirmRow> orders = new ArrayList<OrderConfirmRow>();
            // Keys are resolved against the controller's order map as it stands when the method
            // runs.
            HashMap<String, OrderConfirmRow> ordersByKey = orderController.getModel().getOrdersByKey();
            for (String orderKey : selectedOrdersToActUpon) {
                OrderConfirmRow order = ordersByKey.get(orderKey);
                orders.add(order);
            }
            // getModel first refreshes mode, step and value from the widgets.
            OrderModificationModel model = getModel();
            ModifyOrdersCommand command = new ModifyOrdersCommand(model, orders, view, this);
            command.execute();
            // Runs only after a focus loss. The keys and flag are cleared before the spinner goes
            // back to 0, so any change event from that reset finds no keys and returns early. The
            // next edit needs a new focusGained capture.
            if (clearOrdersToActUpon) {
                selectedOrdersToActUpon.clear();
                clearOrdersToActUpon = false;
                if (selectSizeOrPrice.getSelectedIndex() == QTY_INDEX) {
                    sizeSpinner.setValue(0);
                    sizeSpinner.commitEditNotEmpty();
                } else {
                    priceSpinner.setValue(0);
                    priceSpinner.commitEditNotEmpty();
                }
            }
        }
    }

    /**
     * With no controller this returns an empty immutable list, so callers can call size() without
     * a null check.
     */
    private List<OrderConfirmRow> getSelectedOrders() {
        OrderConfirmController controller = getOrderController();
        if (controller == null)
            return ImmutableList.of();
        return controller.getAvailableSelectedOrders();
    }

    /*
    * OrderConfirmListener Methods
     */
    public void orderCheckedChanged(OrderConfirmModel model) {
        // A check change also refreshes the model from the widgets.
        updateEnabledState();
        updateModel();
    }

    public void orderEnabledChanged(OrderConfirmModel model) {
        updateEnabledState();
    }

    public void orderModeChanged(OrderConfirmModel model) {
        updateEnabledState();
    }

    public void orderSelectionChanged(OrderConfirmModel model) {
        updateEnabledState();
    }

    /**
     * Editing is enabled only in execute or replace mode with at least one available selected
     * order. PRICE is dropped from the combo when every selected order's field 27 integer is 0,
     * 255 or 4. With no selection allMarketOrders stays true, but then available is false and only
     * the enabled state changes. A controller must already be set.
     */
    private void updateEnabledState() {
        OrderConfirmController ctrl = getOrderController();
        boolean validMode = ctrl.isExecuteMode() || ctrl.isReplaceMode();
        boolean validSelections = getSelectedOrders().size() > 0;
        boolean allMarketOrders = true;
        List<OrderConfirmRow> selectedOrders = getSelectedOrders();
        for (OrderConfirmRow oData : selectedOrders) {
            int oType = ((OEFieldLong) oData.getForwardingMessage().getField(27)).getInteger();
            if (oType != 0 && oType != 255 && oType != 4) {
                allMarketOrders = false;
            }
        }
        setTargetsAvailable(validMode && validSelections, allMarketOrders);
    }

    /*
     *  Focus changed methods
     */

    public void focusGained(FocusEvent e) {
        // Each focus gain on the active spinner's text field replaces the snapshot with the keys
        // of the orders selected now.
        List<OrderConfirmRow> selectedOrders = getSelectedOrders();
        selectedOrdersToActUpon.clear();
        for (OrderConfirmRow order : selectedOrders) {
            String key = orderController.getModel().getOrderKey(order);
            selectedOrdersToActUpon.add(key);
        }

        spinnerReset = true;
    }

    public void focusLost(FocusEvent e) {
        // The snapshot is kept only when focus moves forward by traversal to an EnhancedJTable.
        // Any other focus loss marks the keys for clearing, commits the text and applies the
        // modification at once.
        boolean bTravForward = false;
        boolean bFromTable = false;
        Component comp = e.getOppositeComponent();
        if (comp instanceof EnhancedJTable) {
            bFromTable = true;
        }
        if (e instanceof FocusEvent) {
            FocusEvent.Cause cause = e.getCause();
            bTravForward = (cause == FocusEvent.Cause.TRAVERSAL_FORWARD);
        }

        if ((bTravForward && bFromTable)) {
            // Keep the orders to act upon.
        } else {
            clearOrdersToActUpon = true;   //During modify reset these orders.
            if (selectSizeOrPrice.getSelectedIndex() == QTY_INDEX) {
                sizeSpinner.commitEditNotEmpty();
            } else {
                priceSpinner.commitEditNotEmpty();
            }
            modifyOrders();
        }


    }

    public boolean isSpinnerReset() {
        return spinnerReset;
    }

    public void setSpinnerReset(final boolean spinnerReset) {
        this.spinnerReset = spinnerReset;
    }

    /**
     * Looks only at the first selected order. If its tick increment attribute is present and
     * positive, that becomes the step and the multiplier comes from "oe.default.tick.multiplier"
     * (default 1). Otherwise the step is "oe.default.decimal.adjust" (default 0.01) and the
     * multiplier stays 1. For example, with no tick attribute and no override, the spinner steps
     * by 0.01. The spinner is cast to PriceIncrementEditor to pass on symbol data, increment and
     * multiplier.
     */
    private boolean setIncrementMultiplierValues(NumberSpinner spinner) {
        List<OrderConfirmRow> list = getSelectedOrders();
        if (list.size() > 0) {
            SymbolData symbolData = list.get(0).getSymbolData();
            if (symbolData != null) {
                double increment = 0.0;
                TickIncrementAD tickIncrementAD = (TickIncrementAD) symbolData.getAttribute(3888);
                if (tickIncrementAD != null) {
                    increment = tickIncrementAD.getDoubleValue();
                }

                String setId = OrderEntryDefaults.getSecurityAndExchangeSetID(symbolData.getExchangeInt());
                OrderEntryDefaults oeDefaults = OESettingsData.getDefaults();
                int incrementMultiplier = 1;
                if ( increment > 0 ) {
                    incrementMultiplier = CustomDefaultsUtil.getIntProperty(symbolData, oeDefaults, setId, "oe.default.tick.multiplier", incrementMultiplier);
                } else {
                    increment = CustomDefaultsUtil.getDoubleProperty(symbolData, oeDefaults, setId, "oe.default.decimal.adjust", .01);
                }

                SpinnerModel spinnerModel = new SpinnerNumberModel(0.0, -2147483648, 2147483647, increment);
                spinner.setModel(spinnerModel);
                ((PriceIncrementEditor) spinner).setSymbolData(symbolData);
                ((PriceIncrementEditor) spinner).setIncrement(increment);
                ((PriceIncrementEditor) spinner).setIncrementMultiplier(incrementMultiplier);
                return true;
            }
        }
        return false;
    }
}
