package com.rentazo.fa.view.tm.table.resource.renderer;

import com.rentazo.fa.data.fields.AlignmentHint;
import com.rentazo.fa.data.tm.calculator.field.CancelChangeCalculator;
import com.rentazo.fa.data.tm.calculator.field.SizePriceChangeCalculator;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.multileg.Multileg;
import com.rentazo.fa.data.tm.treetable.TreeTableNodes;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.oe.OEMultiLegOrderUtils;
import com.rentazo.fa.view.tm.resource.TMImageBundle;
import com.rentazo.fa.view.tm.table.tree.AbstractTreeTableNode;
import com.rentazo.fa.view.tm.table.tree.ColumnValue;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.StringOut;

import java.awt.Component;
import java.util.Optional;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Base button renderer for all the buttons available.
 * Makes sure the button is visible at all times, only it's enabled property might be modified.
 */
public abstract class TMButtonCellRenderer extends JButton implements AlignmentTableCellRenderer, TableCellRenderer {
    static final ResourceHandler STRINGS = Resource.getResource(TradeManagerLangBundle.class);
    static final ResourceHandler IMAGES = Resource.getResource(TMImageBundle.class);

    public TMButtonCellRenderer(String title, Icon icon) {
        super(title, icon);
        // Empty border so the button fills the cell without the default button border.
        super.setBorder(BorderFactory.createEmptyBorder());
    }

    public TMButtonCellRenderer(String title) {
        super(title);
        super.setBorder(BorderFactory.createEmptyBorder());
    }

    /**
     * One button instance is returned for every cell, so state is set on each call. A boolean
     * calculator value enables the button by its value, and any string calculator value enables
     * it. A plain String enables it only when it parses as "true", ignoring case. Anything else,
     * null included, disables it.
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // to make sure the button if visible, enabled property might be set below.
        // enable the button if value is true;
        boolean enabled = false;
        CalculatorValue entryValue;

        if (value instanceof ColumnValue) {
            ColumnValue columnValue = (ColumnValue) value;
            entryValue = columnValue.getCalculatorValue();
        } else if (value instanceof CalculatorValue) {
            entryValue = (CalculatorValue) value;
        } else {
            entryValue = null;
        }

        if (entryValue != null) {
            if (entryValue.getBasicValueType() == CalculatorValue.BasicValueType.BOOLEAN) {
                enabled = entryValue.getBoolean();
            } else if (entryValue.getBasicValueType() == CalculatorValue.BasicValueType.STRING) {
                enabled = true;
            }
            // Subclass hook, called only when a calculator value was found.
            setValue(entryValue);
        } else if (value instanceof String) {
            enabled = Boolean.parseBoolean(value.toString());
        }

        setEnabled(enabled);

        return this;
    }

    @Override
    public void setAlignmentHint(AlignmentHint alignmentHint) {
    }

    protected void setValue(Object value) {
    }

    /**
     * @param value node possible to edit (order) check.
     * @return true if the node is an editable order row without targets.
     */
    public static boolean isEnabledOrderRow(Object value) {
        AbstractTreeTableNode treeTableNode = getTreeTableNode(value);
        if (treeTableNode == null) {
            return false;
        }
        return !(treeTableNode.hasTargets()) && treeTableNode.hasOrders() && treeTableNode.isEditable();
    }

    /**
     * @param value order row with PendingAction that must be checked.
     * @return true if action required is in-queue.
     */
    public static boolean isEnabledPendingRow(Object value, CancelChangeCalculator.PendingAction pendingAction) {
        AbstractTreeTableNode treeTableNode = getTreeTableNode(value);
        if (treeTableNode == null) {
            return false;
        }
        if (!treeTableNode.hasOrders()) {
            return false;
        }

        // One order with an actionable pending action is enough to enable the row.
        Iterable<OrderCalculatorProvider> orderCalculatorProviders = treeTableNode.getOrders();

        for (OrderCalculatorProvider orderCalculatorProvider : orderCalculatorProviders) {
            boolean isPending = CancelChangeCalculator.isPendingAndActionable(orderCalculatorProvider, pendingAction);
            if (isPending) {
                return true;
            }
        }

        return false;
    }

    /**
     * True when a node with orders and no synthetics has at least one order that is an MLS tail. A
     * row with synthetics is never a leg row here.
     */
    public static boolean isMLSLegRow(Object value) {
        AbstractTreeTableNode treeTableNode = getTreeTableNode(value);
        if (treeTableNode == null) {
            return false;
        } else if (!treeTableNode.hasOrders()) {
            return false;
        }
        if (treeTableNode.hasSynthetics()) {
            return false;
        }

        return treeTableNode.getOrders().stream().
                map(c -> c.getOrderMessage()).
                anyMatch(m -> Multileg.isTail(Multileg.MLS, m));
    }

    public static boolean isMLSHeadRow(Object value) {
        AbstractTreeTableNode treeTableNode = getTreeTableNode(value);
        return (treeTableNode != null) && treeTableNode.isHeadFor(Multileg.MLS);

    }

    public static boolean isChangeEnabledMLSHead(Object value) {
        AbstractTreeTableNode treeTableNode = getTreeTableNode(value);
        // The node may be null here and is passed on as is.
        return OEMultiLegOrderUtils.isChangeableMLSHead(treeTableNode);
    }

    /**
     * @param value node with PendingAction that must be checked.
     * @return true if the pendingAction requested is in-queue.
     */
    public static boolean isChangeEnabledPendingRow(Object value, SizePriceChangeCalculator.PendingChangeAction pendingAction) {
        AbstractTreeTableNode treeTableNode = getTreeTableNode(value);
        if (treeTableNode == null) {
            return false;
        }

        // When a target exists, its answer is final. Orders are consulted only for nodes without a
        // target.
        Optional<TargetCalculatorProvider> target = TreeTableNodes.firstTargetCalculatorProvider(treeTableNode);
        if (target.isPresent()) {
            return SizePriceChangeCalculator.isPendingAndActionable(target.get(), pendingAction);
        }

        if (!treeTableNode.hasOrders()) {
            return false;
        }

        Iterable<OrderCalculatorProvider> orderCalculatorProviders = treeTableNode.getOrders();

        for (OrderCalculatorProvider orderCalculatorProvider : orderCalculatorProviders) {
            boolean isPending = SizePriceChangeCalculator.isPendingAndActionable(orderCalculatorProvider, pendingAction);
            if (isPending) {
                return true;
            }
        }

        return false;

    }

    /**
     * Callers must pass a ColumnValue or null, since any other type fails the cast. Null logs a
     * warning and returns null, which the static checks above treat as false.
     */
    protected static AbstractTreeTableNode getTreeTableNode(Object value) {
        ColumnValue columnValue = ((ColumnValue) value);
        if (columnValue == null) {
            StringOut.println("Warning: columnValue is null");
            return null;
        }
        return columnValue.getTreeTableNode();
    }
}
