package com.rentazo.fa.view.common.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.HashMap;
import java.util.Map;

import javafx.embed.swing.JFXPanel;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

class ScrollablePopup
    extends JPopupMenu
{
    JFXPanel panel;

    JList<String> list;

    DefaultListModel<String> model = new DefaultListModel<>();

    /**
     * Keyed by item text: adding the same text twice adds two rows but keeps only the last
     * listener, which both rows then fire.
     */
    Map<String, ActionListener> actionListeners = new HashMap<>();

    String selectedItem = null;

    public ScrollablePopup()
    {
        setLayout(new BorderLayout());
        list = new JList<>(model);

        add(new JScrollPane(list), BorderLayout.CENTER);

        // forward mouse over motion to selection change
        list.addMouseMotionListener(new MouseMotionAdapter()
        {
            public void mouseMoved(MouseEvent e)
            {
                // locationToIndex returns the nearest row, so hovering below the last row selects
                // the last row.
                list.setSelectedIndex(list.locationToIndex(e.getPoint()));
            }
        });

        // forward mouse clicks to actions
        list.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                // Fires for the selection, which hovering has already moved to the row under the
                // pointer.
                fireActionEvent(list.getSelectedValue());
            }
        });

        // forward key presses to actions
        list.getActionMap().put("ENTER", new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
               fireActionEvent(list.getSelectedValue());
            }
        });
        list.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "ENTER");
    }

    /**
     * Override JPopupMenu to layout the JList before showing
     */
    public void show(Component invoker, int x, int y)
    {
        list.setBackground(invoker.getBackground());
        if (selectedItem != null) {
            list.setSelectedValue(selectedItem, true);
        }
        // Fixed 240x400 size whatever the number of items.
        setPopupSize(new Dimension(240, 400));
        pack();
        setInvoker(invoker);

        // display the menu at the specified location
        Point invokerOrigin = invoker.getLocationOnScreen();
        // Positioned relative to the invoker's screen location, so the invoker must be showing on
        // screen.
        setLocation((int) invokerOrigin.getX() + x, (int) invokerOrigin.getY() + y);
        setVisible(true);
        // Focus moves to the list so the Enter binding, registered for the focused list, works at
        // once.
        list.requestFocus();
    }

    /**
     * Set the item to be selected when the menu is initially opened.
     * @param item the item to select
     */
    public void setSelectedItem(String item) {
        selectedItem = item;
    }

    /**
     * Add an item to the list
     * @param item the item
     * @param l action to run when the item is selected
     */
    public void addItem(String item, ActionListener l) {
        model.addElement(item);
        actionListeners.put(item, l);
    }

    /**
     * Fire off notifications to any registered listeners.
     * @param item the name of the item that was clicked.
     */
    private void fireActionEvent(String item) {
        ActionListener l = actionListeners.get(item);
        if (l != null) {
            l.actionPerformed(new ActionEvent(list, 0, item));
        }
        // Hides even when no listener matches, such as a click with no selection.
        setVisible(false);
    }
}
