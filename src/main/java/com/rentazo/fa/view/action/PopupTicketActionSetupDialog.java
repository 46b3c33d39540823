/*
 * Wizard dialog that edits a PopupTicketAction through the one PopupTicketActionSetupPanel that
 * addPanels adds. The constructor stores the action before calling init. getOkButtonClicked
 * reports the inherited click flag, and updateValues copies the panel's settings into a given
 * action. resize takes the packed size, adds any extra preferred width or height among the panels,
 * and enforces a scaled 400 by 400 minimum.
 */
package com.rentazo.fa.view.action;

import com.rentazo.fa.data.plugin.action.defaultactions.PopupTicketAction;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.WizardDialog;
import com.rentazo.util.ScaleUtil;

import java.awt.Container;
import java.awt.Dimension;
import java.util.ResourceBundle;

import javax.swing.JPanel;

public class PopupTicketActionSetupDialog extends WizardDialog {

    private static ResourceBundle resources = ResourceBundle.getBundle(DefaultActionsLangBundle.class.getName());
    private static final String TITLE = resources.getString("PopupTicketAction_SetupTitle");

    private PopupTicketAction action;
    private PopupTicketActionSetupPanel actionPanel;
    private boolean isActionEdit = false;

    public PopupTicketActionSetupDialog(Container parent, PopupTicketAction action, boolean isActionEdit) {
        super(parent, TITLE);

        this.action = action;
        this.isActionEdit = isActionEdit;
        // Runs only after action is stored, since addPanels hands action to the panel it creates.
        super.init();
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    @Override
    protected void resize() {
        pack();
        final Dimension pref = getSize();
        int firstPanelWidth = -1;
        int firstPanelHeight = -1;
        int maxWidth = -1;
        int maxHeight = -1;
        int index = 0;
        // Grows the packed size by how far the largest panel exceeds the first one. For example, a
        // packed 500x300 with panels of 300x200 and 450x250 becomes 650x350; the height is then
        // raised to 400 when sizes are unscaled.
        for (JPanel panel : panels) {
            final Dimension dim = panel.getPreferredSize();
            maxWidth = Math.max(dim.width, maxWidth);
            maxHeight = Math.max(dim.height, maxHeight);

            if (index == 0) {
                firstPanelWidth = dim.width;
                firstPanelHeight = dim.height;
            }
            ++index;
        }
        if (maxWidth > firstPanelWidth) {
            pref.width += maxWidth - firstPanelWidth;
        }
        if (maxHeight > firstPanelHeight) {
            pref.height += maxHeight - firstPanelHeight;
        }
        final int minW = ScaleUtil.deriveSize(400);
        final int minH = ScaleUtil.deriveSize(400);
        if (pref.width < minW) {
            pref.width = minW;
        }
        if (pref.height < minH) {
            pref.height = minH;
        }
        setSize(pref);
        // Positioning relative to the parent is skipped when there is none.
        if (parent != null) {
            setDefaultLocation(parent);
        }
    }

    @Override
    protected void addPanels() {
        actionPanel = new PopupTicketActionSetupPanel(this, action);
        addPanel(actionPanel);
    }


    @Override
    public void showPreviousPane() {
        super.showPreviousPane();
    }

    @Override
    public boolean getOkButtonClicked() {
        return okButtonClicked;
    }

    /**
     * Does nothing if addPanels has not yet created the panel.
     */
    public void updateValues(PopupTicketAction action) {
        if (actionPanel != null) {
            actionPanel.updateActionFromPanel(action);
        }
    }
}
