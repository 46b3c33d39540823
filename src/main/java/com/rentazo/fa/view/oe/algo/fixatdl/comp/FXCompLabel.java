/*
 * Shows a read-only text label for a layout control. Its text is the control's init value or, when
 * that resolves to null, the control's label. initComponent builds the JLabel lazily, decides from
 * the parameter and the control's override flag whether to mark it as required, then sets the text
 * and, when needed, the required icon. The label's height follows dummyField so it lines up with
 * editable fields beside it. setControlValue writes straight to the label, so it needs
 * initComponent to have run first.
 */
package com.rentazo.fa.view.oe.algo.fixatdl.comp;

import com.rentazo.fa.data.oe.algo.fixatdl.FXAlgoUtil;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.ControlLabelT;
import com.rentazo.fa.view.oe.algo.AlgoStrategyView;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class FXCompLabel extends FXComponent {
    private ControlLabelT control = null;
    private JLabel component = null;
	private Object lastNonNullValue = null;

    private String componentValue = null;

    public FXCompLabel(ControlLabelT control) { 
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
            // Required marking starts from the parameter's required flag. When the control sets
            // its override flag, the control's own flag replaces that value, so a required
            // parameter can still show an unmarked label and the reverse.
            boolean isShowRequired = false;
            
            ParameterT parameter = getParameter();
            if (parameter != null) {
                if (parameter.isRequired()) {
                    isShowRequired = true;
                }            
            }
            
            if (control.isOverrideShowAsRequired()) {
                isShowRequired = control.isShowLabelAsRequired();
            }
            
            this.component = new JLabel() {
            	// The font is copied to dummyField so that the height taken from it in
            	// getPreferredSize is measured with the same font as this label's text.
            	public void setFont(Font font) {
            		if (dummyField != null) {
            			dummyField.setFont(font);
            		}
            		super.setFont(font);
            	}
            	
            	/**
            	 * We override this label to force it to be the same height as the equivalent dummy field
            	 */
            	public Dimension getPreferredSize() {
            		Dimension pref = super.getPreferredSize();
            		if (dummyField != null) {
            			Dimension dim = dummyField.getPreferredSize();
            			pref.height = dim.height;
            		}
            		
            		return pref;
            	}
            	
            	// minimum size follows the preferred size
            	public Dimension getMinimumSize() {
            		return getPreferredSize();
            	}
            };

            this.component.setVerticalAlignment(JLabel.CENTER);
            applyBaseSettings(this.component);
           
            initComponentValue();

            // The icon is added only after the text is set, and only when a required icon was
            // loaded; a null icon leaves the label plain. The gap of 2 separates the icon from the
            // text.
            if ((this.component != null) && isShowRequired && (AlgoStrategyView.REQUIRED_IMAGE_ICON != null)) {
                Icon labelIcon = AlgoStrategyView.REQUIRED_IMAGE_ICON;
                
                this.component.setIcon(labelIcon);
                this.component.setIconTextGap(2);
            }
        }
    }

    private void initComponentValue() {
        Object value = super.getInitComponentValue(getInitValue());
        // With no init value, the label starts with the control's label text instead of being
        // blank.
        if (value == null) {
            value = getLabel();
        }
        setControlValue(value);
    }

    public void setControlValue(Object value) {
    	value = checkNullValueString(value);
    	
    	componentValue = FXAlgoUtil.toStringValue(value);
    	
        if (componentValue != null) {
            component.setText(componentValue);
        } else {
            component.setText("");
        }

        // lastNonNullValue only moves forward on non-null values, so clearing the label keeps the
        // previous text available through getLastNotNullControlValue.
        Object currentValue = getControlValue();
        if (currentValue != null) {
        	lastNonNullValue = currentValue;
        }
    }
    
    /**
     * The display value is the label's current text, which is an empty string rather than null
     * after a null value is set.
     */
    public String toDisplayValue() { return component.getText(); }

    public Object getControlValue() {
    	return componentValue;
    }

	public Object getLastNotNullControlValue() {
		return lastNonNullValue;
	}

	public void initActions() {}
    
    /**
     * The label keeps no saved state: getComponentState returns null and loadComponentState
     * ignores its input.
     */
    public String getComponentState() { return null; }

    public void  loadComponentState(String stateString) {}
}
