/*
 * Renders symbol lookup table cells, styling each row by the text in the model's entitled column.
 * When a look-and-feel theme is active, colours come from the theme, with alternating row
 * backgrounds from its colour scheme; rows that are not entitled get italic text with a
 * luminosity-shifted foreground. Without a theme, such rows use fixed greys instead. Tables whose
 * model is not a SymbolLookupTableModel keep the default renderer colours.
 */
package com.rentazo.fa.view.symbollookup.old;

import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.laf.LookAndFeelUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

public class SymbolLookupCellRenderer extends DefaultTableCellRenderer
{
    /**
     * Holds the last value rendered; it is read only by toString.
     */
    private Object value = null;

    /**
     * Captured from the first rendered cell and reused afterwards, so the italic variant is
     * derived only once.
     */
    private Font origFont = null;
    private Font italicFont = null;

    private Color BASIC_FG = Color.BLACK;
    /**
     * Fixed greys used only when no theme is active.
     */
    private Color DISENTITLED_TEXT_COLOR = new Color(144, 144, 144);
    private Color SELECTED_DISENTITLED_TEXT_COLOR = new Color(120, 120, 120);

    public SymbolLookupCellRenderer()
    {
        super();
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        Component renderer = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        Font font = renderer.getFont();
        if (italicFont == null || origFont == null)
        {
            origFont = font;
            // ORing in ITALIC keeps any existing bold style.
            italicFont = font.deriveFont(font.getStyle() | Font.ITALIC);
        }
        this.value = value;
        TableModel model = table.getModel();
        if (model instanceof SymbolLookupTableModel)
        {
            // Entitlement is read from the same row's entitled column, not from the cell value, so
            // every cell in a row shares the same styling.
            String entitledStr = ((SymbolLookupTableModel) model).getValueAt(row, SymbolLookupTableModel.ENTITLED_COLUMN_INDEX).toString();
            boolean isEntitled = SymbolLookupView.YES_STR.equalsIgnoreCase(entitledStr);
            Color fg = isSelected ? table.getSelectionForeground() : BASIC_FG;
            Color bg = isSelected ? table.getSelectionBackground() : table.getBackground();
            LAFTheme theme = LookAndFeelUtil.getCurrentTheme();
            if (theme != null)
            {
                // The font is reset on each call because the renderer component is reused across
                // cells; without this, italics from a non-entitled row would carry over to the
                // next cell.
                renderer.setFont(origFont);
                if (isSelected)
                {
                    fg = theme.getSelectedTextFgColor();
                    bg = theme.getSelectedTextBgColor();
                }
                else
                {
                    ColorScheme scheme = theme.getColorScheme();
                    if (scheme != null)
                    {
                        Color bgOddRow = scheme.getColor("BG");
                        Color bgEvenRow = scheme.getColor("BG1");
                        // Row 0 and every even row get BG1; odd rows get BG.
                        if ((row % 2) == 0)
                        {
                            bg = bgEvenRow;
                        }
                        else
                        {
                            bg = bgOddRow;
                        }
                        fg = scheme.getColor("FG");
                    }
                }
                // Non-entitled rows go italic and have their foreground pushed away from its
                // current brightness.
                if (!isEntitled)
                {
                    renderer.setFont(italicFont);
                    int lumFg = ImageUtil.getLuminosity(fg);
                    int lumBg = ImageUtil.getLuminosity(bg);
                    // if there is a lot of difference between the foreground and background luminosity, let's apply more strength to the intensity change
                    int amt = (Math.abs(lumFg - lumBg)) / 25;
                    // Dark text is lightened and light text darkened. For example, foreground
                    // luminosity 20 on background 220 gives a step of 8, and the text is lightened
                    // by 8. Foreground 200 on background 30 gives a step of 6, and the text is
                    // darkened by 6.
                    if (lumFg < 60)
                    {
                        fg = ImageUtil.getLighterColor(fg, amt);
                    }
                    else
                    {
                        fg = ImageUtil.getDarkerColor(fg, amt);
                    }
                }
            }
            else
            {
                if (!isEntitled)
                {
                    if (isSelected)
                    {
                        fg = SELECTED_DISENTITLED_TEXT_COLOR;
                    }
                    else
                    {
                        fg = DISENTITLED_TEXT_COLOR;
                    }
                }
            }
            // Colours are set on every call because the shared component would otherwise keep the
            // previous cell's colours.
            renderer.setForeground(fg);
            renderer.setBackground(bg);
        }
        return renderer;
    }

    public String toString()
    {
        return value.toString();
    }
}
