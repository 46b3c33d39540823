/*
 * Validation action labelled Send Orders. It commits pending table edits before the base
 * validation runs. On success it commits the batch, fires send success, saves the chosen grouping
 * as a user setting and closes the view.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.actions;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.view.oe.consolidator.confirm.OrderConfirmPanel;
import com.rentazo.fa.view.oe.consolidator.confirm.OrderControlPanel;

import java.awt.event.ActionEvent;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractAction;

public class SendOrdersAction extends ValidateOrdersAction {
    private static final long serialVersionUID = -3755857302246188205L;

    private OrderConfirmPanel panel;
    /**
     * Starts true and is switched off by the first successful validation and never reset, so this
     * action commits at most once.
     */
    private final AtomicBoolean allowCommit = new AtomicBoolean(true);

    public SendOrdersAction(OrderConfirmPanel panel) {
        super(panel);
        this.panel = panel;
        putValue(AbstractAction.NAME, "Send Orders");
        putValue(AbstractAction.SHORT_DESCRIPTION, "Send Orders");
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        // Commit pending edits before validating
        confirmPanel.commitEdits();
        super.actionPerformed(actionEvent);
    }

    @Override
    protected void processValidationSuccess(BatchOrderValidator validator) {
        // Only the first successful validation commits the batch
        if (allowCommit.getAndSet(false)) {
            super.processValidationSuccess(validator);
            validator.commit();
            panel.fireSendSuccess();
            saveSettings();
            closeView();
        }
    }

    private void saveSettings() {
        // The grouping choice is saved under the Confirm settings as GROUP_BY.
        SettingsData settings = new SettingsData(24, "Confirm", true);
        OrderControlPanel ocp = panel.getOrderControlPanel();
        settings.put("GROUP_BY", ocp.getGroupingBy());
        UserData.getMasterUser().saveSetting(settings);
    }
}
