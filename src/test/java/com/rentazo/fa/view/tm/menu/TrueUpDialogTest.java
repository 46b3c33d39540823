/*
 * Adds one target row of 1,000 shares with 1,200 already exposed to a targets details view, opens
 * the True-Up dialog on all of the table's nodes, types 50 and presses OK, then reads back the
 * edited order quantity. Even the whole target is below what is already exposed, so the expected
 * quantity is 0 rather than a negative amount. Swing work runs through invokeAndWait, and the rows
 * are added from the test thread between those calls.
 */
package com.rentazo.fa.view.tm.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rentazo.fa.data.tm.BasketKey;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.calculator.row.RowKey;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.DefaultRowComposite;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.tmjobs.LocalSettingsUser;
import com.rentazo.fa.data.tm.treetable.ColumnFormat;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.data.tm.treetable.TreeTableNodes;
import com.rentazo.fa.data.tm.treetable.TreeTableRow;
import com.rentazo.fa.view.tm.TreeTableView;
import com.rentazo.fa.view.tm.container.DetailsTMPanel;

import java.awt.Component;
import java.awt.Container;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Quantity ▸ True-Up in the Trade Manager's targets: the percent typed in the dialog gives each
 * selected target an order quantity of what is still to be exposed, never less than nothing.
 */
class TrueUpDialogTest
{
    private static final TMField QUANTITY = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65491");

    /**
     * Walks the tree depth first and returns the first component of the given type whose name
     * equals nameOrText or, for a button, whose text does. It returns null when nothing matches.
     */
    private static Component find(Container container, Class<?> type, String nameOrText)
    {
        for (Component child : container.getComponents())
        {
            if (type.isInstance(child) && (nameOrText.equals(child.getName())
                    || (child instanceof JButton && nameOrText.equals(((JButton) child).getText()))))
            {
                return child;
            }
            if (child instanceof Container)
            {
                Component found = find((Container) child, type, nameOrText);
                if (found != null)
                {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    @Timeout(60)
    void aTargetExposedBeyondItsQuantityGetsNoOrder() throws Exception
    {
        LocalSettingsUser.install();
        TMField target = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-22");
        TMField exposed = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-36871");
        RowKey key = RowKey.detailsBuilder().id("T1").field(target).build();
        // A one-element array lets the lambdas on the event thread hand the view back to the test
        // thread, because a lambda can only capture effectively final locals.
        TreeTableView[] view = new TreeTableView[1];
        SwingUtilities.invokeAndWait(() -> {
            view[0] = new TreeTableView(BasketKey.of(BasketType.TARGETS).getDetails());
            new DetailsTMPanel(view[0]);
        });
        // a target of 1,000 shares with 1,200 already exposed
        view[0].getTreeTableRowComponent().addRows(List.of(new TreeTableRow(key, ColumnFormat.empty(),
                Map.of(target, CalculatorValues.integerValue(target, 1000), exposed, CalculatorValues.integerValue(exposed, 1200)),
                new DefaultRowComposite(key, key.getKeyDomain()))));
        SwingUtilities.invokeAndWait(() -> {
            TreeTableNodes nodes = view[0].getTreeTMTable().getAllNodes();
            // Exactly one node shows that the added row reached the table, so index 0 below is
            // that target.
            assertEquals(1, nodes.size());
            TrueUpDialog dialog = new TrueUpDialog(nodes, view[0].getTreeTMTable().getTMDefaultProperties());
            ((JTextField) find(dialog.getContentPane(), JTextField.class, "field.true.up")).setText("50");
            ((JButton) find(dialog.getContentPane(), JButton.class, "OK")).doClick();
            TreeTableNode node = nodes.get(0);
            // The result is read as an edited value of the consolidated quantity field, not from
            // the row's stored values.
            assertEquals(0, node.getEditedValue(QUANTITY).getInteger(), "the overexposed target's order quantity");
            view[0].cleanup();
        });
    }
}
