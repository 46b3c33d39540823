/*
 * Renders each combo box item by restyling one shared label on every call, except items whose text
 * equals the separator string, which get one shared horizontal separator instead. A null item
 * shows as empty text.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.view.laf.LAFSettings;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;

/**
 * Combo box renderer in the theme's text colours that draws the item "------" as a separator
 * line.
 */
public class NComboBoxRenderer extends JLabel implements ListCellRenderer<Object>
{
    /**
     * The item text drawn as a separator.
     */
    public static final String SEPARATOR = "------";

    /**
     * One separator instance serves every separator row, as the returned component is only used to
     * paint the cell.
     */
    protected final JSeparator separator = new JSeparator(JSeparator.HORIZONTAL);

    public NComboBoxRenderer()
    {
        setOpaque(true);
        setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
    }

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
        String text = value == null ? "" : value.toString();
        // Matched on toString, so any value whose text is exactly the separator string becomes a
        // line, while a null value never does.
        if (SEPARATOR.equals(text))
            return separator;
        if (isSelected)
        {
            setBackground(LAFSettings.getSelectedTextBgColor());
            setForeground(LAFSettings.getSelectedTextFgColor());
        }
        else
        {
            setBackground(LAFSettings.getTextBgColor());
            setForeground(LAFSettings.getTextFgColor());
        }
        // Taking the list's font on each call keeps the label in step with the list's current
        // font.
        setFont(list.getFont());
        setText(text);
        return this;
    }
}
