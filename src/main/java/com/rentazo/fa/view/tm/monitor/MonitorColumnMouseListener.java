/*
 * A mouse listener for the monitor table that refocuses the table on every press and release and,
 * on the platform's popup trigger, shows a context menu for the column under the pointer. Both
 * press and release are checked because platforms differ on which event is the popup trigger. The
 * menu offers hiding that column, choosing fields and opening monitor settings, each acting on the
 * same monitor panel.
 */
package com.rentazo.fa.view.tm.monitor;

import com.rentazo.fa.resources.OrderEntryBundle;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.tb.NTBMenuItem;
import com.rentazo.fa.view.tm.container.MonitorTMPanel;
import com.rentazo.resources.ResourceHandler;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class MonitorColumnMouseListener extends MouseAdapter {
    /**
     * The labels are resolved once from the order entry bundle when the class loads.
     */
    private static final ResourceHandler STRINGS = Resource.getResource(OrderEntryBundle.class);
    private static String DELETE_COL_MENU = STRINGS.getString("menu.label.hide.column");
    private static String SETTINGS_COL_MENU = STRINGS.getString("menu.label.pref");
    private final MonitorTMPanel monitorPanel;

    public MonitorColumnMouseListener(MonitorTMPanel monitorPanel) {
        this.monitorPanel = monitorPanel;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        monitorPanel.getTable().requestFocus();
        if (e.isPopupTrigger()) {
            showPopup(e);
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        monitorPanel.getTable().requestFocus();
        if (e.isPopupTrigger()) {
            showPopup(e);
        }
    }

    private void showPopup(MouseEvent mouseEvent) {
        JTable table = monitorPanel.getTable();
        // The point is taken in table coordinates so that columnAtPoint and the visible rectangle
        // use the same space.
        MouseEvent me = SwingUtilities.convertMouseEvent(table, mouseEvent, table);
        Point point = me.getPoint();
        int colIndex = table.columnAtPoint(point);
        // A negative index means the point is not over any column, so no menu is shown.
        if (colIndex < 0) {
            return;
        }
        NPopupMenu popup = new NPopupMenu();
        appendStandardPopupMenu(popup, colIndex, table);
        Rectangle rect = table.getVisibleRect();
        int x = point.x;
        int y = point.y;

        // A point outside the visible rectangle is shifted down by its top; with the visible rect
        // at y=200 and a point at y=50, the menu opens at y=250.
        if (!rect.contains(x, y)) {
            y += rect.y;
        }
        popup.show(table, x, y, false);
    }

    private NPopupMenu appendStandardPopupMenu(NPopupMenu popup, int columnIndex, JTable table) {
        JMenuItem deleteColMenuItem = new JMenuItem(DELETE_COL_MENU);
        deleteColMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The column index is captured when the menu is built, so the removal targets the
                // column that was clicked, even if the click on the item comes later.
                monitorPanel.removeColumn(columnIndex);
            }
        });
        popup.add(deleteColMenuItem);
        NTBMenuItem insertColumnMenuItem = new NTBMenuItem();
        // Both actions get the monitor panel, so field selection and settings apply to the table
        // this menu was opened on.
        MonitorFieldsAction insertColumnAction = new MonitorFieldsAction(monitorPanel);
        insertColumnAction.putValue(Action.NAME, "Select Fields...");
        insertColumnMenuItem.setAction(insertColumnAction);
        popup.add(insertColumnMenuItem);

        popup.add(new JSeparator(SwingConstants.HORIZONTAL));

        NTBMenuItem settingsMenuItem = new NTBMenuItem();
        MonitorSettingsAction settingsAction = new MonitorSettingsAction(monitorPanel);
        settingsAction.putValue(Action.NAME, SETTINGS_COL_MENU);
        settingsMenuItem.setAction(settingsAction);
        popup.add(settingsMenuItem);

        return popup;
    }


}
