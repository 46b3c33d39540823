/*
 * Renders NotifyFieldsItem entries in a JList as text labels. Unselected items are recolored with
 * a foreground chosen once from the current look-and-feel text color.
 */
package com.rentazo.fa.view.oe.target.notify;

import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

public class NFieldsCellRenderer extends DefaultListCellRenderer
{

    public final static Color DEF_COLOR1 = Color.BLACK;
    public final static Color DEF_SELECTED_COLOR1 = new Color(0x80, 0x80, 0x80);
    public static Color DEF_COLOR = null;
    public static Color DEF_SELECTED_COLOR = null;

    /**
     * Set after the first render. The colors are static and shared by all instances, but each
     * renderer instance recomputes them once.
     */
    private boolean themeColorsDone = false;

    private void initThemeColors()
    {
        if (!themeColorsDone)
        {
            final Color fg = LAFSettings.getTextFgColor();
            final int lum = ImageUtil.getLuminosity(fg);

            // Example: a theme text color with luminosity 200 is kept as DEF_COLOR, while one with
            // luminosity 40 is replaced by black.
            if (lum > 127)
            {
                DEF_COLOR = fg;
                DEF_SELECTED_COLOR = LAFTheme.blendColor(DEF_COLOR, Color.DARK_GRAY, 0.6, 0.4);
            }
            else
            {
                DEF_COLOR = DEF_COLOR1;
                DEF_SELECTED_COLOR = DEF_SELECTED_COLOR1;
            }

            themeColorsDone = true;
        }
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
        initThemeColors();

        // DefaultListCellRenderer returns itself, so label and the setters below act on the same
        // component.
        final JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        setText(value == null ? "" : value.toString());
        setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
        setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
        // The list must hold only NotifyFieldsItem or null. Any other element makes this cast
        // throw ClassCastException.
        final NotifyFieldsItem fieldItem = (NotifyFieldsItem) value;

        if (fieldItem != null)
        {
            // Selected items keep the list's selection foreground so they contrast with the
            // selection background.
            if (!isSelected)
            {
                label.setForeground(DEF_COLOR);
            }
        }
        return label;
    }

}
