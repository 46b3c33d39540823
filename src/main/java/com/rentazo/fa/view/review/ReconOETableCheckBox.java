package com.rentazo.fa.view.review;

import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.view.oe.SideColors;
import com.rentazo.fa.view.oe.renderers.OETableCheckBox;

/**
 * Overrides the OETableCheckBox renderer just for the Recon Window so that reconciled orders can be clicked and unclicked.
 */
public class ReconOETableCheckBox extends OETableCheckBox {

    /**
     * Constructor.
     *
     * @param sideColors
     *         The side colors associated with the check box.
     */
    public ReconOETableCheckBox(SideColors sideColors) {
        super(sideColors);
    }

    /**
     * Updates this checkbox to reflect the data in the passed-in message.
     *
     * @param message
     *         The message which contains the data to update this checkbox to.
     */
    @Override
    public void updateWithMessage(OEMessage message) {
        super.updateWithMessage(message);
        // Enabled state and check mark come from the Reviewer for this message. They are set after
        // the base update, so they win over any state it set.
        final Reviewer reviewer = Reviewer.of(message);
        setEnabled(reviewer.canReview());
        setSelected(reviewer.isReviewed());
    }

    /**
     * Updates this checkbox when there is no related field in the passed-in message.
     *
     * @param message
     *         The message which contains the data to update this checkbox to.
     */
    @Override
    public void updateWithoutMessage(OEMessage message) {
        super.updateWithoutMessage(message);
        // Field 61728 changes only for a selected row. If it is missing it is added as true;
        // otherwise its value is flipped.
        OEFieldBoolean booleanValue = (OEFieldBoolean) message.findField(61728);
        if (isRowSelected()) {

            if (booleanValue == null) {
                OEFieldBoolean field = new OEFieldBoolean(61728, true);
                message.addField(field);
                setSelected(true);
            } else {
                // Shows the inverse of the old value, which is the value stored on the next line.
                setSelected(booleanValue.getBoolean() ? false : true);
                booleanValue.setBoolean(!booleanValue.getBoolean() ? true : false);
                message.replaceField(booleanValue);
            }

            // Added as true on every toggle of a selected row, whichever way the toggle went.
            OEFieldBoolean field = new OEFieldBoolean(65185, true);
            message.addField(field);
        }
        // Runs whether or not the row was selected.
        transferFocusBackward();
    }

}
