/*
 * Button that shows a popup of the four arithmetic operators when pressed. When an operator is
 * chosen, it records the operator and passes the menu event on to the button's other action
 * listeners. fireActionPerformed is overridden so that a press while the popup is hidden only
 * opens the popup. getOperator returns the last chosen symbol, or null before any choice.
 */
package com.rentazo.fa.view.algoGenetics;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class AGArithmeticButton extends JButton implements ActionListener {

    JPopupMenu popupMenu;
    private String operator;

    ActionListener popupActivator = new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
            // The popup opens at the button's top-left corner.
            popupMenu.show(AGArithmeticButton.this, 0, 0);
        }
    };

    public AGArithmeticButton(String text) {
        super(text);
        initPopup();
        // The activator is also a registered listener, so both forwarding loops skip it to keep
        // forwarded events from reopening the popup.
        addActionListener(popupActivator);
    }

    private void initPopup() {
        if (popupMenu == null) {
            popupMenu = new JPopupMenu();
            addMenuItem(popupMenu, "+");
            addMenuItem(popupMenu, "-");
            addMenuItem(popupMenu, "*");
            addMenuItem(popupMenu, "/");
        }
    }

    private void addMenuItem(JPopupMenu subMenu, String name) {
        JMenuItem menuItem = new JMenuItem(name);
        // The button itself listens to every item, and each item's text is its action command, so
        // the chosen symbol arrives as the command.
        menuItem.addActionListener(this);
        subMenu.add(menuItem);
    }

    public void fireActionPerformed(ActionEvent evt) {
        // While the popup is hidden, a press only opens it and no other listener is told; while it
        // is visible, every listener except the activator receives the event.
        if (!popupMenu.isVisible()) {
            popupActivator.actionPerformed(evt);
        } else {
            // let all the other listeners trigger
            for (ActionListener l : getActionListeners()) {
                if (!l.equals(popupActivator)) {
                    l.actionPerformed(evt);
                }
            }
        }
    }

    public void actionPerformed(ActionEvent evt) {
        // The operator is stored before forwarding, so listeners calling getOperator already see
        // the new choice.
        operator = evt.getActionCommand();
        // let all the other listeners trigger
        for (ActionListener l : getActionListeners()) {
            if (!l.equals(popupActivator)) {
                l.actionPerformed(evt);
            }
        }
    }

    public String getOperator() {
        return operator;
    }
}
