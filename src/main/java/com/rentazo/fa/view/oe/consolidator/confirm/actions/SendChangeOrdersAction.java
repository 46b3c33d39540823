/*
 * Validation action labelled Modify Orders. Once validation succeeds it runs the base success
 * handling, commits the validator's batch and closes the view.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.actions;

import com.rentazo.fa.view.oe.consolidator.confirm.OrderConfirmPanel;

import javax.swing.AbstractAction;

public class SendChangeOrdersAction extends ValidateOrdersAction{

    public SendChangeOrdersAction(OrderConfirmPanel panel) {
        super(panel);
        putValue(AbstractAction.NAME, "Modify Orders");
        putValue(AbstractAction.SHORT_DESCRIPTION,"Modify Orders");
    }

    @Override
    protected void processValidationSuccess(BatchOrderValidator validator) {
        super.processValidationSuccess(validator);
        validator.commit();
        closeView();
    }
}
