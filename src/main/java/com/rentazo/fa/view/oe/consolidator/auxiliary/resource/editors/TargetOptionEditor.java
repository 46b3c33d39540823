/*
 * Wraps a non-editable combo box listing every TargetOption value, with selection by enum or by
 * display text and pass-through action listeners.
 */
package com.rentazo.fa.view.oe.consolidator.auxiliary.resource.editors;

import com.rentazo.fa.data.tm.options.TargetOption;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.oe.options.OptionsTicketBundle;
import com.rentazo.resources.ResourceHandler;

import java.awt.event.ActionListener;

import javax.swing.JComboBox;

public class TargetOptionEditor
{
    private final static ResourceHandler resource = Resource.getResource(OptionsTicketBundle.class);
    private final static String OPEN_STR = resource.getResourceString("PositionOpen");
    private final static String CLOSE_STR = resource.getResourceString("PositionClose");
    /**
     * getEditor and getComponent both return this one combo.
     */
    private final JComboBox fEditor = new JComboBox<TargetOption>(TargetOption.values());

    public TargetOptionEditor()
    {
        fEditor.setName("target.option.editor.combo");
        fEditor.setEditable(false);
    }

    public JComboBox getEditor()
    {
        return fEditor;
    }

    public JComboBox getComponent()
    {
        return fEditor;
    }

    public TargetOption getSelectedOption()
    {
        // The cast relies on the combo holding only TargetOption items, since it is built from
        // TargetOption.values() and is not editable.
        return (TargetOption) fEditor.getSelectedItem();
    }

    public void setSelectedOption(TargetOption targetOption)
    {
        fEditor.setSelectedItem(targetOption);
    }

    public void setSelectedOption(String targetOptionText)
    {
        // Matching ignores case and checks only CLOSE's text. Any other text, unknown strings
        // included, selects OPEN, and a null argument throws NullPointerException.
        if (targetOptionText.equalsIgnoreCase(TargetOption.CLOSE.getText()))
        {
            fEditor.setSelectedItem(TargetOption.CLOSE);
        }
        else
        {
            fEditor.setSelectedItem(TargetOption.OPEN);
        }
    }

    public void addActionListener(ActionListener actionListener)
    {
        fEditor.addActionListener(actionListener);
    }

}
