/*
 * Table cell renderer and editor for yes/no values stored as two configured strings. A cell counts
 * as checked only when its text equals trueString, and the editor checkbox writes trueString or
 * falseString back into the table on each toggle. Rendering uses an inner checkbox that paints its
 * own row background. In string mode it uses a label showing a checkmark or trueString instead. It
 * can also leave the last row without a checkbox.
 */
package com.rentazo.fa.view.common.ui.xtable;

import com.rentazo.fa.view.laf.LAFSettings;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventObject;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;

import sun.swing.DefaultLookup;

/**
 * Renders a table cell as a JCheckbox. Alternatively renders as a JLabel with String values, or a checkmark symbol,
 * depending on if an appropriate font exists on this machine. Saves values as Strings.
 */
public class CheckboxRenditor extends XTableRenditor implements ActionListener {
    /**
     * Set once at class load if a font family named CHECKMARK_FONT is installed.
     */
    private static boolean hasCheckmarkFont = false;
    public static final String CHECKMARK_FONT = "Arial Unicode MS";
    public static final String CHECKMARK = "<html><font face=\"" + CHECKMARK_FONT + "\">&#x2713;</font></html>";

    static {
        // The match on the family name is exact and case-sensitive, and the scan stops at the
        // first hit.
        final String[] fontNames = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        for (final String s : fontNames) {
            if (s.equals(CHECKMARK_FONT)) {
                hasCheckmarkFont = true;
                break;
            }
        }
    }

    String trueString, falseString;
    JCheckBox editor = new JCheckBox();
    boolean useStringRenderer = false;// render as a label with text instead of a checkbox

    RenditorCheckBox rendererCheckbox = new RenditorCheckBox();
    /**
     * When true, the last table row shows the superclass component instead of a checkbox.
     */
    boolean omitLastRow;
    /**
     * Alternate row color from the look and feel, looked up on the first render and cached.
     */
    Color alternateRowColor = null;
    /**
     * Selection state of the cell being rendered, read by RenditorCheckBox when it paints.
     */
    boolean isSelected = false;

    public CheckboxRenditor(final String trueString, final String falseString, final boolean omitLastRow) {
        this.trueString = trueString;
        this.falseString = falseString;
        this.omitLastRow = omitLastRow;
        configureEditor(editor);
        editor.setHorizontalAlignment(SwingConstants.CENTER);
        editor.addActionListener(this);
        // Non-opaque so the checkbox does not clear its own area; RenditorCheckBox paints the
        // background itself.
        rendererCheckbox.setOpaque(false);
        rendererCheckbox.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        rendererCheckbox.setMargin(new Insets(1, 1, 1, 1));
        rendererCheckbox.setHorizontalAlignment(SwingConstants.CENTER);
    }

    @Override
    public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected,
            final int row, final int column) {

        super.getTableCellEditorComponent(table, value, isSelected, row, column);
        // Any value other than trueString, including null and falseString, starts unchecked.
        editor.setSelected(value != null && trueString.equals(value.toString()));

        return editor;
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
            final boolean hasFocus, final int row, final int column) {
        final Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        this.isSelected = isSelected;

        final boolean checkmarkSelected = value != null && trueString.equals(value.toString());

        if (useStringRenderer) {
            String text = "";
            if (checkmarkSelected) {
                // Unchecked cells show empty text; checked cells show the checkmark only when its
                // font is installed, and trueString otherwise.
                text = hasCheckmarkFont ? CHECKMARK : trueString;
            }
            ((JLabel) c).setText(text);
            return c;
        }

        rendererCheckbox.setFont(c.getFont());
        if (alternateRowColor == null) {
            alternateRowColor = DefaultLookup.getColor(table, table.getUI(), "Table.alternateRowColor");
        }
        // if we omitting renderer on last row,
        // and we're on the last row,
        // abort after setting row colors
        if (omitLastRow && table.getRowCount() == row + 1) {
            // The last row keeps the table colors but shows no checkbox.
            setRendererColors(c, table, isSelected, row, column);
            return c;
        }
        setRendererColors(rendererCheckbox, table, isSelected, row, column);

        rendererCheckbox.setSelected(checkmarkSelected);

        return rendererCheckbox;
    }

    @Override
    public Object getCellEditorValue() {
        // A value that matched neither string becomes falseString once it is edited and left
        // unchecked.
        return editor.isSelected() ? trueString : falseString;
    }

    @Override
    public boolean isCellEditable(final EventObject e) {
        return true;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // Each toggle writes straight into the table at the edit position, without waiting for
        // editing to stop.
        table.setValueAt(getCellEditorValue(), editRow, editCol);
    }

    class RenditorCheckBox extends JCheckBox {
        public RenditorCheckBox() {
            super();
        }

        @Override
        protected void paintComponent(final Graphics g) {
            try {
                final Dimension sz = getSize();
                // Odd, unselected rows get the alternate color when one was found; all other rows
                // use bgColor.
                final Color color = CheckboxRenditor.this.row % 2 != 0 && !CheckboxRenditor.this.isSelected
                        && CheckboxRenditor.this.alternateRowColor != null ? CheckboxRenditor.this.alternateRowColor
                        : CheckboxRenditor.this.bgColor;
                g.setColor(color);
                // Fills to one pixel short of the right and bottom edges except under Nimbus, then
                // super draws the box on top.
                final int x = LAFSettings.isNimbusLookAndFeel() ? 0 : 1;
                g.fillRect(0, 0, sz.width - x, sz.height - x);
            } catch (final Exception e) {
                e.printStackTrace();
            }
            super.paintComponent(g);
        }
    }
}
