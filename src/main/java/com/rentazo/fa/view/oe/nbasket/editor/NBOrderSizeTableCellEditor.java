package com.rentazo.fa.view.oe.nbasket.editor;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * This <code>TableCellEditor</code> allows only integer values to be entered.
 * It does <i>not</i> do number format parsing validation for the input value.
 */
public class NBOrderSizeTableCellEditor extends NBasketTableCellEditor
{
    private static EmptyBorder emptyBorder = new EmptyBorder(0, 0, 0, 0);
    
    private JTextField field = null;
    
   public NBOrderSizeTableCellEditor()
    {
        // Three columns sets the field's preferred width.
        super(new JTextField(3));
        setClickCountToStart(1);
        
        field = (JTextField)getComponent();
        field.setDocument(new IntegerFieldDocument());
        
        field.setBorder(emptyBorder);
        
        field.addFocusListener(new FocusListener()
        {
            public void focusLost(FocusEvent e)
            {
            	// do nothing
            }
            
            public void focusGained(FocusEvent e)
            {
                // select the text of the field
                field.selectAll();
            }});
    }
   
   private class IntegerFieldDocument extends PlainDocument 
   {
       /**
        * At 0 the digits-only pattern applies; a negative value would allow one leading minus.
        */
       private int minValue = 0;
       private static final String positivePattern = "[\\p{javaDigit}]*";
       private static final String negativePattern = "-?[\\p{javaDigit}]*";
       
       public void insertString(int offset, String str, AttributeSet as) throws BadLocationException
       {
           // Null or empty inserts are ignored; rejected text is dropped without an error.
           if ((str == null) || (str.length() == 0)) {
           	return;
           }

           try {
           	String orig = super.getText(0, super.getLength());  
           	// The whole resulting text is checked, not just the insert. For example, inserting "5"
           	// at offset 1 into "12" tests "152".
           	String value = orig.substring(0, offset) + str + orig.substring(offset);
           	// see if we need an integer or non-negative integer 
           	if (!(value.matches((this.minValue >= 0) ? positivePattern : negativePattern)))
           		return ;	// nothing to do

           	super.insertString(offset, str, as);            
           }
           catch (Exception e) 
           {
           }
       }
   }
}
