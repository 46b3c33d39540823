package com.rentazo.fa.view.oe.acct.posrecon;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTabbedPane;

/**
 * Tabbed pane of the position reconciliation view. A reconciliation tab added to it is titled with
 * its account's display name and gets the tab's own title component with a close button.
 */
public class PosReconTabbedPane extends JTabbedPane {

    @Override
    public void insertTab(String title, Icon icon, Component component, String tip, int index) {
        if (component instanceof PosReconTab) {
            PosReconTab tab = (PosReconTab) component;
            String name = tab.getDisplayName();
            super.insertTab(name, icon, component, tip == null ? name : tip, index);
            setTabComponentAt(indexOfComponent(component), tab.getButtonTab(this));
        } else {
            super.insertTab(title, icon, component, tip, index);
        }
    }
}
