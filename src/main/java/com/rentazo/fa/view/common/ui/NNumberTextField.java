/*
 * Numeric text field that installs a subclass-supplied NNumberDocumentFilter on its document when
 * it is built and passes any min and max limits on to that filter. A verifier clears text left as
 * a lone "-" when focus leaves, because the filter accepts that as partial input.
 */
package com.rentazo.fa.view.common.ui;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;

public abstract class NNumberTextField extends NTextField {

	private NNumberDocumentFilter numberDocumentFilter;

	protected abstract NNumberDocumentFilter createDocumentFilter();

	public NNumberTextField() {
        init2();
	}
	
    public NNumberTextField(Number min, Number max) {
        init2(min, max);
    }

	public NNumberTextField(String string) {
		super(string);
        init2();
	}
	
    public NNumberTextField(String string, Number min, Number max) {
        super(string);
        init2(min, max);
    }

	public NNumberTextField(int i) {
		super(i);
        init2();
	}
	
    public NNumberTextField(int i, Number min, Number max) {
        super(i);
        init2(min, max);
    }

    private void init2()
    {
        // our values are limited to the default numbers and the jvm limits
        numberDocumentFilter = createDocumentFilter();
        ((AbstractDocument) getDocument()).setDocumentFilter(numberDocumentFilter);
        setInputVerifier(new NegativeSignInputVerifier());
    }

    private void init2(Number min, Number max)
    {
        // our values are limited to the default numbers and the jvm limits
        init2();

        // now set our min/max values
        setMin(min);
        setMax(max);
    }

    public void setMax(Number max)
    {
        numberDocumentFilter.setMax(max);
    }

    public void setMin(Number min)
    {
        numberDocumentFilter.setMin(min);
    }

    private class NegativeSignInputVerifier extends InputVerifier
    {
        @Override
        public boolean verify(JComponent jc)
        {
            JTextField tf = (JTextField) jc;
            if("-".equals(tf.getText())) {
                tf.setText("");
            }
            // Always true, so focus is never held back; clearing "-" passes through the filter,
            // which accepts empty text.
            return true;
        }
    }
}
