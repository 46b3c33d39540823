package com.rentazo.fa.view.tm.menu;

import com.google.common.base.Function;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.fa.view.tm.table.resource.renderer.ChannelCellRenderer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JMenuItem;

/**
 * Right click menu for channels.
 */
public class ChannelLinkOutMenu extends NPopupMenu implements ActionListener {

    /** The TM Table. */
    private final TMTable tmTable;

    /**
     * Construct the right click channels menu.
     *
     * @param tmTable Trade Manager Table is the object in which the menu item will be set.
     */
    public ChannelLinkOutMenu(final TMTable tmTable) {
        this.tmTable = tmTable;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // Only menu items are handled; their text is the channel applied to every selected row.
        final Object source = e.getSource();
        if (source instanceof JMenuItem) {
            final JMenuItem menuItem = (JMenuItem)source;
            final List<TreeTableNode> nodes = this.tmTable.getSelectedNodes();
            for (TreeTableNode node : nodes) {
                // The text is stored both as the row's edited value and in the renderer's saved
                // channels under the node ID.
                node.setEditedValue(CalculatorValues
                        .stringValue(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65079"), menuItem.getText()))
                ;
                ChannelCellRenderer.SAVED_CHANNELS.put(node.getID(), menuItem.getText());
            }
            // Link out only when one row is selected; otherwise just repaint.
            if (nodes.size() == 1) {
                // Link-out uses the parsed channel text for the only selected row.
                ChannelCellRenderer.doLinkOutEvent(this.tmTable, nodes.get(0), ChannelCellRenderer.parseChannelText(menuItem.getText()));
            } else {
                tmTable.getComponent().repaint();
            }
        }
    }

    /** Function to generate menu. */
    public static Function<TMTable, ChannelLinkOutMenu> CHANNEL_LINKOUT_MENU = ChannelLinkOutMenu::new;
}
