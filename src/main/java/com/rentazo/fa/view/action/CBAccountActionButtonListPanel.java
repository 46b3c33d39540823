/*
 * An action-button list panel for account tables: it builds its own popup menu and marks the
 * definitions it produces as account-selection only. A static helper enables the buttons on every
 * action-button panel inside a table's parent container.
 */
package com.rentazo.fa.view.action;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.view.HelpAction;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.tm.container.AbstractTMPanel;
import com.rentazo.fa.view.tm.container.ActionButtonTMPanel;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.fa.view.tm.table.TMTableUtil;

import java.awt.Component;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

public class CBAccountActionButtonListPanel extends CBActionButtonListPanel
{
    public CBAccountActionButtonListPanel(int orientation, int enabledMask, Component parentComp)
    {
        super(orientation, enabledMask, parentComp);
    }

    protected void setupPopupMenu()
    {
        popupMenu = new NPopupMenu();
        popupMenu.setFont(menuFont);

        JMenuItem addMI = new JMenuItem(SETUP_FILTER_ACTION_ITEM);
        popupMenu.add(addMI);
        addMI.setFont(menuFont);
        addMI.addActionListener(this);

        syncMI = new JMenuItem(SYNC_WITH_ORDER_LIBRARIES);
        syncMI.setFont(menuFont);
        syncMI.addActionListener(this);

        popupMenu.add(new JSeparator());

        lockButtonsMI = new JCheckBoxMenuItem(LOCK_BUTTONS_ITEM);
        popupMenu.add(lockButtonsMI);
        lockButtonsMI.setFont(menuFont);
        lockButtonsMI.addActionListener(this);
        // The checkbox starts with the current lock state when the menu is built.
        lockButtonsMI.setState(isButtonsLocked());

        // The help entry and its separator appear only when the master user has this feature
        // enabled, and the help action uses this panel as its source.
        if (UserData.getMasterUser().isFeatureEnabled(58)) {
            popupMenu.add(new JSeparator());
            JMenuItem helpMI = new JMenuItem(HELP_MENU_ITEM);
            helpMI.setFont(menuFont);
            HelpAction helpAction = new HelpAction();
            helpAction.setSource(this);
            helpMI.addActionListener(helpAction);
            popupMenu.add(helpMI);
        }
    }

    protected ActionButtonDefinition getActionButtonDefinition()
    {
        ActionButtonDefinition actionDef = super.getActionButtonDefinition();
        // Every definition this panel produces is limited to account selection, on top of the
        // settings from the base class.
        actionDef.setAccountSelectionOnly(true);
        return actionDef;
    }
    
    /**
     * This finds the table's parent container and enables the buttons of each of its sub-panels
     * that is an ActionButtonTMPanel, skipping the others.
     */
    public static void enableActionButtons(TMTable table) {
        final AbstractTMPanel parentPanel= TMTableUtil.getParentContainer(table);
        parentPanel.subPanels()
        	.filter(p -> p instanceof ActionButtonTMPanel)
        	.map(p -> (ActionButtonTMPanel) p)
        	.forEach(b -> b.enableActionButtons());
    }
}
