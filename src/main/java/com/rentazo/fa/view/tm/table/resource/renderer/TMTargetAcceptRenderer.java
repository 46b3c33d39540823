/*
 * Renders a target accept button with a green check icon, labelled "accept", "modify" or "pending
 * cancel".
 */
package com.rentazo.fa.view.tm.table.resource.renderer;

import com.rentazo.fa.data.tm.calculator.value.StringCalculatorValue;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;

import javax.swing.Icon;

public class TMTargetAcceptRenderer extends TMButtonCellRenderer {
    private static final String ACCEPT = STRINGS.getResourceString("tm.target.accept");
    private static final String ACCEPT_MODIFY = STRINGS.getResourceString("target.status.modify");
    private static final String ACCEPT_CANCEL = STRINGS.getResourceString("target.status.pending.cancel");
    private static final Icon ACCEPT_ICON = ViewDefaults.getGreenCheckSmall();

    public TMTargetAcceptRenderer() {
        super(ACCEPT, ACCEPT_ICON);
    }

    /**
     * A StringCalculatorValue whose display string is the ACCEPT_MODIFY or ACCEPT_CANCEL constant
     * itself, compared by reference, selects that label. Any other value, null included, sets
     * ACCEPT. A string value that matches neither keeps whatever text the reused button already
     * had.
     */
    @Override
    public void setValue(Object value) {
        if (value instanceof StringCalculatorValue) {
            String stringValue = ((StringCalculatorValue) value).getDisplayString();
            if (stringValue == ACCEPT_MODIFY) {
                setText(ACCEPT_MODIFY);
            } else if (stringValue == ACCEPT_CANCEL) {
                setText(ACCEPT_CANCEL);
            }
        } else {
            setText(ACCEPT);
        }
    }
}
