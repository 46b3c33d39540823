/*
 * A list cell renderer that shows a NeoAction by its display name and passes any other value to
 * the default rendering, which uses that value's string form.
 */
package com.rentazo.fa.view.action;

import com.rentazo.fa.data.plugin.action.NeoAction;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class ActionRenderer extends DefaultListCellRenderer {
    public Component getListCellRendererComponent(
            JList list,
            Object value,
            int index,
            boolean isSelected,
            boolean cellHasFocus) {
        if (value instanceof NeoAction) {
            return super.getListCellRendererComponent(
                    list,
                    ((NeoAction) value).getDisplayName(),
                    index,
                    isSelected,
                    cellHasFocus);
        }
        return super.getListCellRendererComponent(
                list,
                value,
                index,
                isSelected,
                cellHasFocus);
    }
}
