/*
 * Runs a step-by-step dialog that creates or edits one GroupList, which every page reads from and
 * writes back to. Each forward, back or finish step validates the current page and saves its edits
 * into the wizard's groupList. Back and forward steps then switch pages and load the new page from
 * that list. Only pages that are SymbolListWizardBasePanel take part; any other panel is passed
 * over and counts as valid. Call cleanup when the dialog is finished so the pages drop their
 * references and the window is disposed.
 */
package com.rentazo.fa.view.qw.wizard;

import com.rentazo.fa.data.GroupList;
import com.rentazo.fa.view.WizardDialog;

import java.awt.Container;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class SymbolListWizard extends WizardDialog {
    private static final String TITLE = "Symbol List Wizard";
    public enum Mode {
        NEW, //New List 
        COPIED_NEW, // New list based on a copy
        EDIT // Modification to existing list
    }

    private GroupList groupList = null;
    private Mode editMode;
    private boolean showLME = false;
    /**
     * Makes dispose run super.dispose at most once, even when both cleanup and a window close call
     * it.
     */
    private AtomicBoolean disposed = new AtomicBoolean(false);

    public SymbolListWizard(Container parent, GroupList inGroupList, Mode editMode, boolean showLME) {
        super(parent, TITLE);

        // With no list passed in, the mode is forced to NEW whatever editMode says, and a new
        // empty list is built.
        if (inGroupList == null) {
            // if no group list was passed in, make one and init it as new
            this.editMode = Mode.NEW;
            groupList = new GroupList("", true);
            this.showLME = showLME;
        } else {
            this.editMode = editMode;
            groupList = inGroupList;
            // An existing LME group turns showLME on even when the caller passed false.
            this.showLME = showLME || inGroupList.isLMEGroup();
        }
        // Builds the dialog without showing it; the caller decides when it becomes visible.
        super.initDontSetVisible();
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setDefaultLocation(parent);
    }

    public GroupList getGroupList() {
        return groupList;
    }

    /**
     * Important to call this method when we are done with the dialog (like the OK or cancel button was clicked), to free
     * up references in the panels and panels subpanels within the dialog.
     */
    public void cleanup() {
        for (JPanel panel : panels) {
            if (panel instanceof SymbolListWizardBasePanel) {
                ((SymbolListWizardBasePanel) panel).cleanup();
            }
        }
        dispose();
    }

    /**
     * Disposes the window at most once; does nothing else.
     */
    @Override
    public void dispose() {
        // compareAndSet lets only the first caller through, so a second dispose call does nothing.
        if (disposed.compareAndSet(false, true)) {
            super.dispose();
        }
    }

    @Override
    protected void resize() {
        pack();
    }

    @Override
    protected void addPanels() {
        // The details page is loaded at once so its fields show the group list before the dialog
        // is displayed.
        addPanel(new SymbolListWizardDetailsPanel(this, groupList, editMode, showLME));
        loadCurrentPanelFromGroupList();
    }

    @Override
    protected void showNextPane() {
        // A failed check keeps the user on the current page and saves nothing.
        if (!isCurrentPanelValid(true)) {
            return;
        }
        // The save must come before super.showNextPane, while getCurrentPanel still returns the
        // page being left.
        saveCurrentPanelToGroupList();
        super.showNextPane();
        // After navigation getCurrentPanel is the new page, so it is filled from the list just
        // saved.
        loadCurrentPanelFromGroupList();
    }

    @Override
    public void showPreviousPane() {
        // Going back uses checkValidPrevPage, so a page can allow leaving backwards with less
        // checking.
        if (!isCurrentPanelValid(false)) {
            return;
        }
        saveCurrentPanelToGroupList();
        super.showPreviousPane();
        loadCurrentPanelFromGroupList();
    }

    @Override
    protected boolean finish() {
        // Returns false without saving when the last page fails its check.
        if (!isCurrentPanelValid(true)) {
            return false;
        }
        saveCurrentPanelToGroupList();
        return true;
    }

    /**
     * forward picks checkValid and otherwise checkValidPrevPage.
     */
    private boolean isCurrentPanelValid(boolean forward) {
        boolean valid = true;
        JPanel panel = getCurrentPanel();
        if (panel instanceof SymbolListWizardBasePanel) {
            if (forward) {
                valid = ((SymbolListWizardBasePanel) panel).checkValid();
            } else {
                valid = ((SymbolListWizardBasePanel) panel).checkValidPrevPage();
            }
        }
        return valid;
    }

    private void saveCurrentPanelToGroupList() {
        JPanel panel = getCurrentPanel();
        if (panel instanceof SymbolListWizardBasePanel) {
            GroupList groupListSaved = ((SymbolListWizardBasePanel) panel).save();
            // A null from save keeps the current list; a non-null result replaces it, so later
            // pages get whatever object the page returned.
            if (groupListSaved != null) {
                groupList = groupListSaved;
            }
        }
    }

    private void loadCurrentPanelFromGroupList() {
        JPanel panel = getCurrentPanel();
        if (panel instanceof SymbolListWizardBasePanel) {
            ((SymbolListWizardBasePanel) panel).setGroupList(groupList, editMode);
            ((SymbolListWizardBasePanel) panel).load();
        }
    }
}
