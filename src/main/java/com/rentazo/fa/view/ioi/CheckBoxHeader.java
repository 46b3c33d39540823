/*
 * Renders a table header cell as a check box laid over the header's normal rendering, and toggles
 * that check box when the header's side column is clicked. The constructor wires the caller's
 * ItemListener to the box and registers itself as a mouse listener on the header. On each render,
 * the header's default renderer builds its component. MyPanel then stacks the check box and that
 * component in one FormLayout cell. A press followed by a click in the side column calls doClick,
 * which notifies the ItemListener. The header is then repainted so the box shows its new state.
 */
package com.rentazo.fa.view.ioi;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.resources.FieldIDBundle;
import com.rentazo.fa.view.laf.LAFSettings;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

public class CheckBoxHeader extends DefaultTableCellRenderer implements MouseListener {
    private static final String TOOLTIP = "If checked, IOIs with the same symbol of an opposite side of the linked order ticket window will be displayed.";

    /**
     * Column index of the most recent render call, exposed through getColumn.
     */
    private int column;
    /**
     * Set on press and cleared when a click is handled, so only a click that follows a press can
     * toggle the box.
     */
    private boolean mousePressed = false;
    private JCheckBox checkbox;
    private JComponent originalRenderer = null;
    private MyPanel panel;

    public CheckBoxHeader(String title, ItemListener itemListener, JTableHeader header) {
        this.checkbox = new JCheckBox();
        this.panel = new MyPanel();
        checkbox.addItemListener(itemListener);
        checkbox.setText(title);
        checkbox.setOpaque(false);
        checkbox.setToolTipText(TOOLTIP);
        setToolTipText(TOOLTIP);
        header.addMouseListener(this);
    }

    public boolean isSelected() {
        return checkbox.isSelected();
    }

    public Component getTableCellRendererComponent(JTable table, Object
            value, boolean isSelected, boolean hasFocus, int row, int col) {
        column = col;
        TableCellRenderer delegate = findDelegate(table);

        if (delegate != null) {
            // An empty value is passed so the default header renderer draws only its background
            // and borders, while the check box supplies the text.
            originalRenderer = (JComponent) delegate.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, col);
            originalRenderer.setToolTipText(TOOLTIP);
            // Under Nimbus the delegate paints its own background; with other looks it is made
            // transparent.
            if (LAFSettings.isNimbusLookAndFeel()) {
                originalRenderer.setOpaque(true);
            }
            else {
                originalRenderer.setOpaque(false);
            }
        }

        checkbox.setFont(table.getFont());
        // Rebuilt on every render because originalRenderer may be a different component each time.
        panel.initComps();

        return panel;
    }

    private class MyPanel extends JPanel {
        MyPanel() {
            super(new FormLayout("fill:default:grow",
                    "fill:default:grow"));
            setOpaque(false);
        }

        public void initComps() {
            removeAll();
            // Both components share cell 1,1, so they overlap rather than sit side by side.
            add(checkbox, "1,1");
            add(originalRenderer, "1,1");
        }
    }


    private TableCellRenderer findDelegate(JTable table) {
        TableCellRenderer delegate = this;

        if (table != null) {
            delegate = table.getTableHeader().getDefaultRenderer();
        }

        return delegate;
    }

    public int getColumn() {
        return column;
    }

    private void handleClickEvent(JTable table, MouseEvent ev) {
        if (mousePressed) {
            mousePressed = false;
            Point point = ev.getPoint();
            // columnAtPoint gives a view index; compare in model coordinates
            int column = table.convertColumnIndexToModel(table.columnAtPoint(point));
            // JTable.getColumn throws when no column has this identifier, so the table must
            // contain a SIDE_FIELD column.
            int index = table.getColumn(FieldIDBundle.SIDE_FIELD).getModelIndex();

            if (column == index) {
                // doClick toggles the selection and notifies the ItemListener registered in the
                // constructor.
                checkbox.doClick();
            }
        }
    }

    public void mouseClicked(MouseEvent ev) {
        JTableHeader header = (JTableHeader) ev.getSource();
        handleClickEvent(header.getTable(), ev);
        // Repaints after every header click so the renderer redraws the box's current state.
        header.repaint();
    }

    public void mousePressed(MouseEvent ev) {
        mousePressed = true;
    }

    public void mouseReleased(MouseEvent ev) {

    }

    public void mouseEntered(MouseEvent ev) {

    }

    public void mouseExited(MouseEvent ev) {

    }

}
