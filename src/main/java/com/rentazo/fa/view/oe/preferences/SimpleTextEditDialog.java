/*
 * Shows a modal dialog that asks for one line of text. The constructor places a prompt label, a
 * text field and an OK/Cancel button panel. doEdit sizes and places the dialog, then shows it.
 * Because the dialog is modal, setVisible(true) blocks until actionPerformed hides it. doEdit then
 * returns the trimmed text if OK was pressed and null otherwise.
 */
package com.rentazo.fa.view.oe.preferences;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.util.ScaleUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class SimpleTextEditDialog extends NDialog implements ActionListener {

    private JTextField      textField   = new JTextField(20);
    private JLabel          promptLabel = new JLabel();
    private boolean         okPressed   = false;
    private Component       myParent    = null;

    public SimpleTextEditDialog(Component parent,
                                String title, 
                                String prompt) {    	
        this(parent, title, prompt, null);
    }

    public SimpleTextEditDialog(Component parent, 
                                String title, 
                                String prompt, 
                                String initValue) {    	
    	// The owner is the window that contains parent, and DOCUMENT_MODAL makes setVisible(true)
    	// in doEdit block until the dialog is hidden.
    	super(SwingUtilities.getWindowAncestor(parent), title, Dialog.ModalityType.DOCUMENT_MODAL);
       
        myParent = parent;
		
		promptLabel.setText(prompt);
		
		if (initValue != null) {
		    textField.setText(initValue);
		}

		CellConstraints cellConstraints = new CellConstraints();

		JPanel buttonPanel = createOkCancelButtonPanel(this, this);
		
		JPanel wrapperPanel = new JPanel(new FormLayout("6dlu:grow, default, 6dlu:grow", 
		                                                "6dlu:grow(40), default, 5dlu, default, 6dlu:grow(60)"));
		wrapperPanel.add(promptLabel, cellConstraints.xy(2, 2));
		wrapperPanel.add(textField, cellConstraints.xy(2, 4));

		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(wrapperPanel, BorderLayout.CENTER);
		this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		
		View.changeFontStatic(getContentPane(), LAFSettings.getDialogFont());
	}

	public String doEdit() {		
		return doEdit(true);	
	}
	
	public String doEdit(boolean returnNullIfEmpty) {	    
		pack();
		
		Dimension accountEntryDlgDimension = getSize();
		// Pads the packed size, scaled by ScaleUtil, so the field is not cramped; for example,
		// 300x120 becomes 300+deriveSize(80) by 120+deriveSize(60).
		setSize(accountEntryDlgDimension.width + ScaleUtil.deriveSize(80), accountEntryDlgDimension.height + ScaleUtil.deriveSize(60));
		
		setLocationRelativeTo(myParent);
		setVisible(true);
		
		String value = null;
		
		// Cancel or closing the window leaves value null, whatever returnNullIfEmpty is.
		if (okPressed) {
	        value = clean(textField.getText(), returnNullIfEmpty);
		}
	
		return value;
	}
	
	public boolean okPressed() {
		return okPressed;
	}

    /**
     * Trims the text, so "  abc " becomes "abc"; a blank entry becomes null when returnNullIfEmpty
     * is true and "" when it is false.
     */
    private String clean(String str, boolean returnNullIfEmpty) {
        
        if (str != null) {
            
            str = str.trim();
            
            if (str.length() == 0 && returnNullIfEmpty) {
                str = null;
            }
        }
       
        return str;
    }

	@Override
	public void actionPerformed(ActionEvent e) {
		
		// Any other source, such as Cancel, only hides the dialog, which lets the blocked doEdit
		// continue with okPressed unchanged.
		if (e.getSource() == super.getOKButton()) {
			okPressed = true;
		} 

		setVisible(false);		
	}
}
