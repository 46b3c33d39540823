/*
 * Renders a target cancel button with a red X icon, labelled "reject" for the reject display
 * string and otherwise "cancel".
 */
package com.rentazo.fa.view.tm.table.resource.renderer;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.tm.calculator.value.StringCalculatorValue;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;

import javax.swing.Icon;

public class TMTargetCancelRenderer extends TMButtonCellRenderer {
    private static final String CANCEL = STRINGS.getResourceString("tm.target.cancel");
    private static final String REJECT = STRINGS.getResourceString("tm.target.reject");
    private static final Icon CANCEL_ICON = ViewDefaults.getRedXSmall();
    /**
     * Read once, when the class loads, from the master user's feature 79. When that feature is
     * enabled, every cancel button stays disabled.
     */
    final static boolean canCancel = !UserData.getMasterUser().isFeatureEnabled(79);

    public TMTargetCancelRenderer() {
        super(CANCEL, CANCEL_ICON);
    }

    /**
     * Callers cannot enable the button while canCancel is false.
     */
    @Override
    public void setEnabled(boolean isEnabled){
        super.setEnabled(canCancel && isEnabled);
    }

    @Override
    public void setValue(Object value){
        if(value instanceof StringCalculatorValue) {
            String stringValue = ((StringCalculatorValue)value).getDisplayString();
            // Only the REJECT constant itself, compared by reference, changes the label; other
            // strings keep the text already on the reused button.
            if(stringValue == REJECT) {
                setText(REJECT);
            }
        }
        else
            setText(CANCEL);
    }

}
