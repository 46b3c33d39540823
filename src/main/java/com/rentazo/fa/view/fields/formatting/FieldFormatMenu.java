/*
 * Swing submenu for choosing the alignment of the column a FormattingHintable is currently
 * formatting. Each time the popup opens, MenuPopupMenuListener reads that column's
 * FieldFormattingHints, clears and enables all check items, then selects the one matching the
 * stored alignment and disables the rest for a tree table's tree column or for a QWTable column
 * drawn by a right-justified renderer. Choosing an item makes MenuActionListener map its label to
 * an AlignmentHint and write it back as that column's hints. Both listeners read the shared
 * hintable when they run, so the column is the one current at that moment.
 */
package com.rentazo.fa.view.fields.formatting;

import com.rentazo.fa.data.FieldFormattingHints;
import com.rentazo.fa.data.FormattingHintable;
import com.rentazo.fa.data.fields.AlignmentHint;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.qw.QWTable;
import com.rentazo.fa.view.qw.cell.RightJustifiedStringQuoteTableCellRenderer;
import com.rentazo.fa.view.tm.table.tree.TreeTMTable;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class FieldFormatMenu extends JMenu {
    /**
     * MenuActionListener maps an item back to an alignment by its label text, so changing a label
     * changes which hint it sets.
     */
    private JCheckBoxMenuItem leftMI = new JCheckBoxMenuItem("Left");
    private JCheckBoxMenuItem rightMI = new JCheckBoxMenuItem("Right");
    private JCheckBoxMenuItem centerMI = new JCheckBoxMenuItem("Center");
    private JCheckBoxMenuItem decimalMI = new JCheckBoxMenuItem("Decimal");
    MenuActionListener menuActionListener;
    /**
     * Source of the formatting column and its hints, and target of the updated hints; read by both
     * inner listeners each time they run.
     */
    FormattingHintable hintable;

    public FieldFormatMenu(FormattingHintable hintable, boolean doDecimal) {
        // Uses the look-and-feel menu font.
        this(hintable, doDecimal, LAFSettings.getMenuFont());
    }

    public FieldFormatMenu(FormattingHintable hintable, boolean doDecimal, Font font) {
        super("Field Alignment");

        menuActionListener = new MenuActionListener();
        setFont(font);
        this.hintable = hintable;

        // Selection and enabled state are rebuilt each time the popup is about to show, so they
        // follow the hints as they are then rather than at construction.
        getPopupMenu().addPopupMenuListener(new MenuPopupMenuListener());

        leftMI.addActionListener(menuActionListener);
        rightMI.addActionListener(menuActionListener);
        centerMI.addActionListener(menuActionListener);

        leftMI.setFont(font);
        rightMI.setFont(font);
        centerMI.setFont(font);
        add(leftMI);
        add(rightMI);
        add(centerMI);

        // Without doDecimal the decimal item is never added or listened to, though the popup
        // listener still resets it.
        if (doDecimal) {
            decimalMI.setFont(font);
            decimalMI.addActionListener(menuActionListener);
            add(decimalMI);

        }
    }

    class MenuPopupMenuListener implements PopupMenuListener {
        @Override
        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {

            // Column and hints are fetched on each opening; the hints may be null when the column
            // has none.
            int formattingColumn = hintable.getFormattingColumn();
            FieldFormattingHints hints = hintable.getFormattingHints(formattingColumn);
            // Every item is cleared and enabled first, since an earlier opening may have selected
            // or disabled some.
            leftMI.setSelected(false);
            rightMI.setSelected(false);
            centerMI.setSelected(false);
            decimalMI.setSelected(false);
            leftMI.setEnabled(true);
            rightMI.setEnabled(true);
            centerMI.setEnabled(true);
            decimalMI.setEnabled(true);

            boolean isTMTableTreeColumn = false;

            // the tree column of a tree table is always left aligned
            if (hintable instanceof TreeTMTable) {
                // The column index is turned into its TableColumn through the column model to test
                // for the tree column; missing hints are replaced by a fresh object so the
                // forced-left branch below still runs.
                if (((TreeTMTable) hintable).isTreeColumn(((TreeTMTable) hintable).getColumnModel().getColumn(
                    formattingColumn))) {
                    isTMTableTreeColumn = true;

                    if (hints == null) {
                        hints = new FieldFormattingHints();
                    }
                }
            }

            // For any other column with null hints, nothing is selected and all items stay
            // enabled.
            if (hints != null) {

                AlignmentHint selectedHint = hints.getAligmentHint();

                // The tree column shows Left whatever its stored hint says.
                if (isTMTableTreeColumn) {
                    selectedHint = AlignmentHint.LEFT;
                }

                // Example: a tree column ends with Left checked and Right, Center and Decimal
                // disabled; an ordinary column with a DECIMAL hint only gets Decimal checked.
                switch (selectedHint) {
                    case LEFT:
                        leftMI.setSelected(true);
                        if (isTMTableTreeColumn) {
                            rightMI.setEnabled(false);
                            centerMI.setEnabled(false);
                            decimalMI.setEnabled(false);
                        }
                        break;
                    case RIGHT:
                        rightMI.setSelected(true);
                        // Only the renderer for row 0 of this column is checked to decide whether
                        // Right is locked in.
                        if (hintable instanceof QWTable
                                && ((QWTable) hintable).getTable().getCellRenderer(0, formattingColumn) instanceof RightJustifiedStringQuoteTableCellRenderer) {
                            leftMI.setEnabled(false);
                            centerMI.setEnabled(false);
                            decimalMI.setEnabled(false);
                        }
                        break;
                    case CENTER:
                        centerMI.setSelected(true);
                        break;
                    case DECIMAL:
                        decimalMI.setSelected(true);
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        }

        @Override
        public void popupMenuCanceled(PopupMenuEvent e) {
        }
    }

    class MenuActionListener implements ActionListener {
        public MenuActionListener() {
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // LEFT is the result when the source is not a menu item or its text matches none of
            // the four labels.
            AlignmentHint alignment = AlignmentHint.LEFT;
            if (e.getSource() instanceof JMenuItem) {
                JMenuItem item = (JMenuItem) e.getSource();
                // Label comparison ignores case.
                String text = item.getText();
                if (text.equalsIgnoreCase("Left")) {
                    alignment = AlignmentHint.LEFT;
                }
                else {

                    if (text.equalsIgnoreCase("Right")) {
                        alignment = AlignmentHint.RIGHT;
                    }
                    else {
                        if (text.equalsIgnoreCase("Center")) {
                            alignment = AlignmentHint.CENTER;
                        }
                        else {
                            if (text.equalsIgnoreCase("Decimal")) {
                                alignment = AlignmentHint.DECIMAL;
                            }
                        }
                    }
                }
            }
            if (hintable != null) {
                int formattingColumn = hintable.getFormattingColumn();
                FieldFormattingHints hints = hintable.getFormattingHints(formattingColumn);
                // A column without hints gets a new FieldFormattingHints, so the first choice
                // creates its hints; otherwise the returned hints object is updated and passed
                // back through setFormattingHints.
                if (hints == null) {
                    hints = new FieldFormattingHints();
                }
                hints.setAligmentHint(alignment);
                hintable.setFormattingHints(formattingColumn, hints);
            }
        }
    }
}
