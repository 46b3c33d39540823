package com.rentazo.fa.view.oe.consolidator.confirm;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;

import java.util.List;

/**
 * Value object to store the data for the candidate rows being shown to the user in the confirm spinner changes dialog
 */
public class CBSpinnerChangesConfirmDialogData {

    /**
     * represents the entry (order) to be displayed/evaluated.
     */
    private final AbstractCalculatorProvider entry; 
    
    /**
     * represents the error message to be displayed as to why the row has been disabled.
     */
    private final String error;
    
    /**
     * indicates if the row should be enabled for selection, or disabled. When false, 'selected' should be false as well 
     */
    private final boolean enabled;

    /**
     * indicates if the row is selected for batch processing
     */
    private boolean selected = true;
    
    private final OEField changedField;
    
    private final List<OEField> changedFields;

    /**
     * Creates the row data for an entry with a single changed field.
     */
    public CBSpinnerChangesConfirmDialogData(final AbstractCalculatorProvider entry, final OEField changedField, 
    										final String error, final boolean passedValidation) {
        // Exactly one of changedField and changedFields is set per constructor; the other stays
        // null.
        this.entry = entry;
        this.changedField = changedField;
        // A null error becomes "" so the Validation Issue cell is blank, not "null".
        this.error = error == null ? "" : error;
        this.enabled = passedValidation;
        // Rows that failed validation start unchecked. The dialog only lets enabled rows be
        // edited, so they stay unchecked there.
        this.selected = passedValidation;
        this.changedFields = null;
    }

    /**
     * Creates the row data for an entry with several changed fields.
     */
    public CBSpinnerChangesConfirmDialogData(final AbstractCalculatorProvider entry, final List<OEField> changedFields, 
    										final String error, final boolean passedValidation) {
        this.entry = entry;
        this.changedField = null;
        this.error = error == null ? "" : error;
        this.enabled = passedValidation;
        this.selected = passedValidation;
        this.changedFields = changedFields;

    }

    public AbstractCalculatorProvider getEntry() {
        return entry;
    }

    public String getError() {
        return error;
    }

    public boolean getEnabled() {
        return enabled;
    }

    /**
     * @return the selected
     */
    public boolean getSelected() {
        return this.selected;
    }

    /**
     * @return the changedField
     */
    public OEField getChangedField() {
        return this.changedField;
    }

    /**
     * @return the changedFields
     */
    public List<OEField> getChangedFields() {
        return this.changedFields;
    }

    /**
     * @param selected the selected to set
     */
    public void setSelected(boolean selected) {
        // Not checked against enabled; the dialog's linked-row update checks only enabled rows.
        this.selected = selected;
    }

}
