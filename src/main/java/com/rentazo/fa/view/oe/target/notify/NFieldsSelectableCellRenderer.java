package com.rentazo.fa.view.oe.target.notify;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JList;

/**
 * Renderer of the available fields list: a field that is already among the selected fields is
 * shown in bold and in the muted selected colour, the others in the list's plain font.
 */
public class NFieldsSelectableCellRenderer extends NFieldsCellRenderer
{
    private final Font plainFont;
    private final Font selectedFont;

    public NFieldsSelectableCellRenderer(Font font)
    {
        this.plainFont = font;
        this.selectedFont = font.deriveFont(Font.BOLD);
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
        Component comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        boolean chosen = value instanceof NotifyFieldsItem && ((NotifyFieldsItem) value).getSelected();
        comp.setFont(chosen ? selectedFont : plainFont);
        if (chosen && !isSelected && DEF_SELECTED_COLOR != null)
        {
            comp.setForeground(DEF_SELECTED_COLOR);
        }
        return comp;
    }
}
