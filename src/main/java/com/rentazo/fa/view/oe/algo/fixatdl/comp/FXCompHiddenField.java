/*
 * Holds a string value for a layout control that never appears on screen. The value starts from
 * the control's init value, resolved through the base class, and is stored as a string. It is also
 * copied into a JLabel whose visibility is forced off. getFieldComponent builds that label lazily,
 * and setControlValue writes to the label directly, so initComponent must run before any value is
 * set.
 */
package com.rentazo.fa.view.oe.algo.fixatdl.comp;

import com.rentazo.fa.data.oe.algo.fixatdl.FXAlgoUtil;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.ControlHiddenFieldT;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class FXCompHiddenField extends FXComponent {
    private ControlHiddenFieldT control = null;
    private String componentValue = null;
	private Object lastNonNullValue = null;
    private JLabel component = null;

    public FXCompHiddenField(ControlHiddenFieldT control) { 
        super(control);
        this.control = control;
    }

    public void dispose() { 
    	super.dispose();
        control = null;
        component = null;
        componentValue = null;
    }

    public String getInitValue() { return control.getInitValue(); }

    public JComponent getFieldLabel()     { return null; }
    public JComponent getFieldComponent() { initComponent(); return component; }

    public void initComponent() {
        if (this.component == null) {
            // The anonymous label ignores requests to show it, so layout code that calls
            // setVisible(true) on every field still leaves this one hidden.
            this.component = new JLabel() {
                public void setVisible(boolean visible) {
                    super.setVisible(false);
                }
            };
            super.setVisible(false);

            applyBaseSettings(this.component);
            
            setEnabled(true);
           
            initComponentValue();
            
        }
    }

    public void setVisible(boolean visible) {
        // a hidden field is never shown
        super.setVisible(false);
    }

    private void initComponentValue() {
        Object value = super.getInitComponentValue(getInitValue());
        setControlValue(value);
    }

    public void setControlValue(Object value) {
    	// A null-value marker is turned into null first. toStringValue then gives the stored
    	// string, and a null result clears the label text instead of passing null to it.
    	value = checkNullValueString(value);

    	componentValue = FXAlgoUtil.toStringValue(value);

        if (componentValue != null) {
            component.setText(componentValue);
        } else {
            component.setText("");
        }

        // getControlValue returns the string just stored, so lastNonNullValue keeps the most
        // recent non-null value and stays unchanged when the new value is null.
        Object currentValue = getControlValue();
        if (currentValue != null) {
        	lastNonNullValue = currentValue;
        }
    }

    public Object getControlValue() {
    	return componentValue;
    } 
    
    public String toDisplayValue() { return null; }

	public Object getLastNotNullControlValue() {
		return lastNonNullValue;
	}

	public void initActions() {}
}
