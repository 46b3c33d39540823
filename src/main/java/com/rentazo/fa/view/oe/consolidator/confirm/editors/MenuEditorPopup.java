/*
 * A popup menu of fixed string values that writes the chosen value into table cells. Each item's
 * action stores its label as the selected value and fires the popup's action, which by default
 * builds and runs a PopupEditCommand. That command edits the column under the point where the
 * popup last appeared, which setVisible records in the invoker's coordinates. So the popup must
 * have been shown on a JTable or JTableHeader before an item is chosen. The rows come from the
 * table's current selection.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.editors;

import com.rentazo.fa.view.NPopupMenu;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class MenuEditorPopup extends NPopupMenu {
    private Action action;
    private String selectedValue;
    private Point location;

    public MenuEditorPopup(String[] options) {

        setOptions(options);
    }

    /**
     * The default action is created on first use; setAction replaces it, so a caller can route the
     * chosen value elsewhere.
     */
    public Action getAction() {
        if (action == null) {
            action = createDefaultAction();
        }
        return action;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    public String getSelectedValue() {
        return selectedValue;
    }

    public void setSelectedValue(String selectedValue) {
        this.selectedValue = selectedValue;
    }


    public void setOptions(String[] options) {
        // Existing items are cleared first, so a second call replaces the options rather than
        // appending to them.
        removeAll();
        for (String option : options) {
            Action action = createMenuItemAction(option);
            add(new JMenuItem(action));
        }
    }

    private void selectValue(String value) {

        selectedValue = value;
        // The action receives a null event; the default action does not read it.
        getAction().actionPerformed(null);
    }

    private void performDefaultAction() {
        Component c = getInvoker();
        JTable table;
        if (c instanceof JTable || c instanceof JTableHeader) {
            if (c instanceof JTable) {
                table = (JTable) c;
            } else {
                table = ((JTableHeader) c).getTable();
            }
            Point p = getLastVisibleLocation();
            int column = table.getColumnModel().getColumnIndexAtX(p.x);
            TableColumnModel tcm = table.getColumnModel();
            TableColumn tc = tcm.getColumn(column);
            // The view column found from x is turned into a model index because the command writes
            // to the model; with moved columns the view index would hit the wrong one.
            column = tc.getModelIndex();
            int[] rows = table.getSelectedRows();

            Object value = getSelectedValue();

            PopupEditCommand cmd = new PopupEditCommand(c, table, rows, column, value);
            cmd.execute();
        }
    }


    private Action createDefaultAction() {
        return new AbstractAction() {
            public void actionPerformed(ActionEvent evt) {
                performDefaultAction();
            }
        };
    }

    private Action createMenuItemAction(final String label) {
        Action action = new AbstractAction() {
            public void actionPerformed(ActionEvent evt) {
                selectValue(label);
            }
        };
        action.putValue("ShortDescription", label);
        action.putValue("Name", label);
        return action;
    }


    /* (non-Javadoc)
    * @see javax.swing.JComponent#setVisible(boolean)
    */
    @Override
    public void setVisible(boolean b) {
        super.setVisible(b);
        Component c = getInvoker();
        if (b) {
            if (c instanceof JTable || c instanceof JTableHeader) {
                Point loc = this.getLocation();
                Container parent = getParent();
                // The popup's location is relative to its parent, so it is converted into the
                // invoker's coordinates; its x then fits getColumnIndexAtX in
                // performDefaultAction.
                loc = SwingUtilities.convertPoint(parent, loc, c);
                location = loc;
            }
        }

    }

    private Point getLastVisibleLocation() {
        return location;
    }

}
