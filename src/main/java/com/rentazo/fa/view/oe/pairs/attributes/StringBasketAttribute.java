/*
 * Binds a text attribute to a JTextField in both directions: every document change is copied into
 * the parent attribute, and the setters write the field and then the parent. The settingQuietly
 * flag is raised only while setValueQuietly sets the text. While it is raised, the document
 * listener also uses the parent's quiet setter, so a quiet update stays quiet.
 */
package com.rentazo.fa.view.oe.pairs.attributes;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class StringBasketAttribute extends PairsBasketAttribute
{
    protected JTextField field = new JTextField();
    private boolean settingQuietly = false;
    
    public StringBasketAttribute(Integer ticketId, String name, int columns)
    {
        super(ticketId, name);
        field = new JTextField(columns);
        field.setName("pairs.basket.attr.textfield." + name.toLowerCase().replace(" ", ""));
        this.setComponent(field);
        // A programmatic setText fires these events too, so the parent already holds the text
        // before setValue and setValueQuietly store it again.
        field.getDocument().addDocumentListener(new DocumentListener()
        {
            @Override
            public void changedUpdate(DocumentEvent e)
            {
                superSetValue(field.getText());
            }

            @Override
            public void insertUpdate(DocumentEvent e)
            {
                superSetValue(field.getText());
            }

            @Override
            public void removeUpdate(DocumentEvent e)
            {
                superSetValue(field.getText());
            }        
        });
    }
    
    protected void superSetValue(Object value)
    {
        if (settingQuietly)
            super.setValueQuietly(value);
        else
            super.setValue(value);
    }
    
    @Override
    public void setValue(Object value)
    {
        String strValue = toStringValue(value);
        field.setText(strValue);
        super.setValue(strValue);
    }
    
    @Override
    public void setValueQuietly(Object value)
    {
        String strValue = toStringValue(value);
        settingQuietly = true;
        try
        {
            field.setText(strValue);
        }
        finally
        {
            // Cleared in finally so that a failing setText cannot leave later user edits being
            // stored quietly.
            settingQuietly = false;
        }
        super.setValueQuietly(strValue);
    }

    @Override
    public Object getValue()
    {
        // Whatever the parent holds is returned after conversion by toStringValue.
        return toStringValue(super.getValue());
    }

    @Override
    public void setEditable(boolean isEditable)
    {
        super.setEditable(isEditable);
        // The field's enabled state follows editability, so a read-only attribute's field cannot
        // be typed into.
        field.setEnabled(isEditable);
    }
}
