/*
 * Toolbar action that opens a modal Edit Fields dialog holding a column preference panel for the
 * controller. Each click first resorts the controller's field preferences, then builds a fresh
 * dialog. When the owning component is an action group panel, the dialog preselects the column
 * preference key of the first order group. The dialog is centred on that component and blocks
 * until it closes.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.actions;

import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.consolidator.confirm.ActionGroupPanel;
import com.rentazo.fa.view.oe.consolidator.confirm.columns.ColumnPreferencePanel;
import com.rentazo.fa.view.oe.consolidator.confirm.listeners.OrderConfirmController;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderGroup;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

public class OpenColumnPreferenceAction extends AbstractAction {
    private OrderConfirmController controller;
    private Component view;

    public OpenColumnPreferenceAction(OrderConfirmController controller, Component view) {
        this.controller = controller;
        this.view = view;
        putValue(AbstractAction.NAME, "Edit Columns");
        putValue(AbstractAction.SHORT_DESCRIPTION, "Edit Columns");
        putValue(AbstractAction.SMALL_ICON, ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/gfields.svg",
                LAFSettings.getToolBarIconHeight()));
    }

    public void actionPerformed(ActionEvent e) {
        resort();
        showDialog();
    }

    private void resort() {
        // With no controller the resort is skipped, but the dialog still opens.
        if (controller != null) {
            controller.getFieldPreferences().resort();
        }
    }

    private void showDialog() {
        JDialog d = new JDialog(getParentWindow());
        d.setTitle("Edit Fields");
        ColumnPreferencePanel panel = new ColumnPreferencePanel(controller);
        d.setContentPane(panel);
        d.setPreferredSize(new Dimension(550, 400));
        // The dialog is modal, so setVisible blocks until the user closes it and dispose then
        // frees it. A new dialog is built on every click.
        d.setModal(true);
        panel.setSelectedGroup(getSelectedColumnPreferenceKey());
        d.pack();
        ViewUtil.centerOnParent(view, d);
        d.setVisible(true);
        d.dispose();
    }

    public OrderConfirmController getController() {
        return controller;
    }

    public void setController(OrderConfirmController controller) {
        this.controller = controller;
    }

    private Window getParentWindow() {
        return SwingUtilities.getWindowAncestor(view);
    }

    /**
     * Returns null when the view is not an action group panel or that panel has no order groups.
     * Only the first group's key is used.
     */
    private String getSelectedColumnPreferenceKey() {
        if (!(view instanceof ActionGroupPanel)) {
            return null;
        }
        ActionGroupPanel panel = (ActionGroupPanel) view;
        List<OrderGroup> groups = panel.getActionGroup().getOrderGroups();
        if (groups.size() == 0) {
            return null;
        }
        OrderGroup group = groups.get(0);
        return group.getColumnPreferenceKey();
    }
}
