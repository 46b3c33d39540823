/*
 * Builds a right-click menu of percentage presets that rewrite the quantity cell of table rows.
 * Each show or pre-show rebuilds the menu and captures the rows to act on, along with the
 * minimum-share setting. A preset's label is parsed back into a fraction when it is clicked. Each
 * captured row then gets a new quantity: a percent of its original target quantity, optionally
 * reduced by the exposed quantity, and clamped between zero and original minus exposed. The plain
 * True-Up, % of ADV and optional $ Value items hand off to their own action classes.
 */
package com.rentazo.fa.view.tm.menu;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.tm.TMProperties;
import com.rentazo.fa.data.tm.calculator.Calculators;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.calculator.value.SymbolCalculatorValue;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.data.tm.treetable.TreeTableNodes;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.oe.consolidator.resource.TMTargetQtyCalcAction;
import com.rentazo.fa.view.tm.field.TMFieldHeader;
import com.rentazo.fa.view.tm.menu.action.PercentOfADVAction;
import com.rentazo.fa.view.tm.menu.action.TrueUpAction;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.util.Util;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

public class QuantityPopupMenu extends NPopupMenu implements ActionListener {

    private static final String PERCENT = "%";
    private static final String EMPTY = "";
    private static final String TRUE_UP = "True-Up";
    private static final String PERCENT_ADV = "% of ADV";
    private static final String ORIGINAL_STRING = " Original";
    private static final String TARGET_QTY_CALC_STRING = "$ Value";

    /**
     * These three are resolved once, at class load. QUANTITY_FIELD is both the column whose header
     * gates editing and the field written back. The other two supply the inputs and the ceiling
     * (original minus exposed).
     */
    private static final TMField QUANTITY_FIELD = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65491");
    private static final TMField ORIGINAL_TARGET_QUANTITY_FIELD = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-22");
    private static final TMField EXPOSED_QUANTITY_FIELD = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-36871");

    private final TMTable table;
    /**
     * Set only in init and read by computeQuantity, so a preset click only uses the configured
     * value after a show or preShowInit has run.
     */
    private int minShares;
    /**
     * Starts empty, so a click before any init changes no row. Afterwards it holds the rows
     * captured by the most recent init.
     */
    private List<TreeTableNode> selectedNodes = ImmutableList.of();

    public QuantityPopupMenu(TMTable table) {
        this.table = table;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The items get no explicit action command, so Swing returns the item label here, for
        // example "50% Original" or "50% True-Up".
        String action = e.getActionCommand();

        // The bare "True-Up" item has its own TrueUpAction listener and is skipped. A label
        // containing "True-Up" subtracts exposed quantity (useOriginal false); any other label,
        // the Original presets, uses useOriginal true.
        if (!action.equals(TRUE_UP)) {

            if (action.indexOf(TRUE_UP) != -1) {
                double percentQuantity = getPercentQuantity(action);
                setValueForEachItem(table, percentQuantity, false);
            } else {
                double percentQuantity = getPercentQuantity(action);
                setValueForEachItem(table, percentQuantity, true);
            }
        }
    }

    /**
     * Turns a preset label into a fraction. It falls back to 1.0 (100%) unless the parsed number
     * is positive.
     */
    private double getPercentQuantity(String action) {
        double returnValue = 1;
        // Every "%" is removed, so "50% True-Up" becomes "50 True-Up" before Util.parseInt. A
        // positive result n becomes n/100 rounded to two places: 50 gives 0.5, 33 gives 0.33.
        String value = action.replaceAll("\\%", EMPTY);
        if (value != null) {

            int percentInt = Util.parseInt(value);
            if (percentInt > 0) {
                returnValue = Util.round(percentInt / 100., 2);
            }
        }
        return returnValue;
    }

    /**
     * Adds the configured minShares to the call and passes the rest straight through to
     * Calculators.computePercentQuantity.
     */
    private int computeQuantity(TMProperties tmProperties, SymbolData symbolData, int quantity, double percent) {
        return Calculators.computePercentQuantity(tmProperties, symbolData, minShares, quantity, percent);
    }

    /**
     * Writes a new quantity into every captured row, but only when the quantity column exists in
     * this table and is editable.
     */
    private void setValueForEachItem(TMTable table, double percent, boolean useOriginal) {
        TMFieldHeader header = table.getFieldHeaderByFieldID(QUANTITY_FIELD);

        // A null header means the quantity column is not part of this table, so nothing is
        // changed.
        if (header == null) {
            return;
        }

        if (!header.isEditable()) {
            System.out.println("Not Editable: " + header.getField());
            return;
        }
        for (TreeTableNode node : selectedNodes) {
            // Values come from the row via getOrCalculateValue. The symbol cell supplies
            // SymbolData only when it is a SymbolCalculatorValue; otherwise null is passed on.
            CalculatorValue symbol = node.getOrCalculateValue(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-19"));
            CalculatorValue original = node.getOrCalculateValue(ORIGINAL_TARGET_QUANTITY_FIELD);
            CalculatorValue exposed = node.getOrCalculateValue(EXPOSED_QUANTITY_FIELD);
            int originalQuantity = original.getInteger();
            int exposedQuantity = exposed.getInteger();
            int quantity = 0;
            SymbolData nodeSymbolData = null;
            if (symbol instanceof SymbolCalculatorValue) {
                nodeSymbolData = ((SymbolCalculatorValue) symbol).getSymbolData();
            }
            quantity = computeQuantity(table.getTMDefaultProperties(), nodeSymbolData, originalQuantity, percent);
            // This writes a value computed by calculateQuantityValue from freshly run calculators.
            // A second QUANTITY_FIELD value, computed from the row's own values, is written at the
            // end of the loop and comes last.
            node.setEditedValue(calculateQuantityValue(table.getTMDefaultProperties(), nodeSymbolData, node, percent,
                                                       useOriginal));
            // Example: original 1000, exposed 300, and computeQuantity returns 500. The Original
            // preset keeps 500, since it is within 700. True-Up gives 500-300=200. If
            // computeQuantity returns 1000, both are capped at 700. A negative result becomes 0.
            if (!useOriginal) {
                quantity -= exposedQuantity;
            }
            if (quantity > (originalQuantity - exposedQuantity)) {
                quantity = originalQuantity - exposedQuantity;
            }
            if (quantity < 0) {
                quantity = 0;
            }
            node.setEditedValue(CalculatorValues.integerValue(QUANTITY_FIELD, quantity));
        }
    }

    /**
     * Applies the same subtract, cap and floor rules as the loop above. Here the original and
     * exposed quantities come from running each field's calculator against dataProvider rather
     * than from the row's getOrCalculateValue.
     */
    private CalculatorValue calculateQuantityValue(TMProperties tmProperties, SymbolData symbolData, Composite dataProvider, double percent,
                                                   boolean useOriginal) {
        CalculatorValue original = ORIGINAL_TARGET_QUANTITY_FIELD.getCalculator().calculateCompositeValue(ORIGINAL_TARGET_QUANTITY_FIELD,
                                                                                                          dataProvider);
        CalculatorValue exposed = EXPOSED_QUANTITY_FIELD.getCalculator().calculateCompositeValue(EXPOSED_QUANTITY_FIELD, dataProvider);
        int originalQuantity = original.getInteger();
        int exposedQuantity = exposed.getInteger();
        int quantity = computeQuantity(tmProperties, symbolData, originalQuantity, percent);
        if (!useOriginal) {
            quantity -= exposedQuantity;
        }
        if (quantity > (originalQuantity - exposedQuantity)) {
            quantity = originalQuantity - exposedQuantity;
        }
        if (quantity < 0) {
            quantity = 0;
        }
        return CalculatorValues.integerValue(QUANTITY_FIELD, quantity);
    }

    @Override
    public void show(Component invoker, int x, int y, boolean extendedMenu) {
        if (extendedMenu) {
            super.show(invoker, x, y);
        } else {
            show(invoker, x, y);
        }
    }

    @Override
    public void show(Component invoker, int x, int y) {

        // The menu stays hidden when every selected row is a cash item. Because allMatch is true
        // on an empty stream, an empty selection also shows nothing.
        TreeTableNodes nodes = table.getSelectedNodes();
        if (nodes.stream().allMatch(node -> node.firstSymbolData().isPresent()
                && node.firstSymbolData().get().isCashItem())) {
            return;
        }
        init(nodes);
        super.show(invoker, x, y);
    }

    @Override
    public void preShowInit(Component invoker, int x, int y) {
        // Pre-show captures every row of the table, not just the selection, so later preset clicks
        // apply to all rows.
        init(table.getAllNodes());
        super.preShowInit(invoker, x, y);
    }

    private void init(TreeTableNodes selectedNodes) {
        // An immutable copy is taken, so later selection changes in the table do not alter the
        // rows a click acts on.
        this.selectedNodes = ImmutableList.copyOf(selectedNodes);
        TMProperties defaults = table.getTMDefaultProperties();
        // Read again on every init, with 100 used when the property is absent.
        minShares = defaults.getIntProperty("dash2.view.quantity.minimum.shares", 100);
        initMenu(defaults, selectedNodes);
    }

    private void initMenu(TMProperties defaults, TreeTableNodes selectedNodes) {
        // Clears the previous items so repeated shows do not stack duplicate presets.
        removeAll();

        // Original preset labels have the form value+"%"+" Original", for example "20% Original".
        // The four defaults are 20, 50, 70 and 100.
        int value = defaults.getIntProperty("dash2.view.quantity.percent1", 20);
        JMenuItem item = new JMenuItem(value + PERCENT + ORIGINAL_STRING);

        item.addActionListener(this);
        add(item);

        value = defaults.getIntProperty("dash2.view.quantity.percent2", 50);
        item = new JMenuItem(value + PERCENT + ORIGINAL_STRING);

        item.addActionListener(this);
        add(item);

        value = defaults.getIntProperty("dash2.view.quantity.percent3", 70);
        item = new JMenuItem(value + PERCENT + ORIGINAL_STRING);

        item.addActionListener(this);
        add(item);

        value = defaults.getIntProperty("dash2.view.quantity.percent4", 100);
        item = new JMenuItem(value + PERCENT + ORIGINAL_STRING);

        item.addActionListener(this);
        add(item);
        add(new JSeparator());

        // True-Up preset labels have the form value+"% True-Up", for example "70% True-Up". That
        // is the substring actionPerformed looks for.
        value = defaults.getIntProperty("dash2.view.quantity.trueup.percent1", 20);
        item = new JMenuItem(value + PERCENT + ' ' + TRUE_UP);

        item.addActionListener(this);
        add(item);

        value = defaults.getIntProperty("dash2.view.quantity.trueup.percent2", 50);
        item = new JMenuItem(value + PERCENT + ' ' + TRUE_UP);

        item.addActionListener(this);
        add(item);

        value = defaults.getIntProperty("dash2.view.quantity.trueup.percent3", 70);
        item = new JMenuItem(value + PERCENT + ' ' + TRUE_UP);

        item.addActionListener(this);
        add(item);

        value = defaults.getIntProperty("dash2.view.quantity.trueup.percent4", 100);
        item = new JMenuItem(value + PERCENT + ' ' + TRUE_UP);

        item.addActionListener(this);
        add(item);

        add(new JSeparator());

        item = new JMenuItem(TRUE_UP);

        // This item goes to TrueUpAction with the same node set, not to this class's listener.
        // Ctrl+T triggers it as well.
        item.addActionListener(new TrueUpAction(selectedNodes));

        KeyStroke trueUpAccelerator = KeyStroke.getKeyStroke('T', InputEvent.CTRL_MASK);
        item.setAccelerator(trueUpAccelerator);
        add(item);

        item = new JMenuItem(PERCENT_ADV);

        item.addActionListener(new PercentOfADVAction(selectedNodes));

        add(item);

        // Boolean.getBoolean is true only when the JVM system property target.qty.calc is set to
        // "true", ignoring case.
        if (Boolean.getBoolean("target.qty.calc")) {
            add(new JSeparator());

            item = new JMenuItem(TARGET_QTY_CALC_STRING);

            item.addActionListener(new TMTargetQtyCalcAction(table));

            add(item);
        }
    }

    /**
     * Factory used to create one menu per table.
     */
    public static Function<TMTable, QuantityPopupMenu> QUANTITY_MENU = QuantityPopupMenu::new;

}
