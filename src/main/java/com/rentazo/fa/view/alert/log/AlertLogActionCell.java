/*
 * Supplies the action column of the alert log table: a panel with an OK button and an X button,
 * used as a renderer that paints each row and as an editor that receives clicks. Both look up the
 * AlertLogRow by model index and call updateState, which shows, enables and greys the buttons from
 * the row's alert scheme and acknowledged flag. OK acknowledges the alert, posts an
 * AlertMessageActionEvent and schedules a row repaint. X acknowledges the alert and schedules
 * removal of the row. Each action ends editing, and the table reads the chosen command through
 * getCellEditorValue.
 */
package com.rentazo.fa.view.alert.log;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.alert.AlertBase;
import com.rentazo.fa.data.alert.AlertScheme;
import com.rentazo.fa.event.alert.AlertMessageActionEvent;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.alert.AlertImages;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class AlertLogActionCell
{
    /**
     * Shared by every panel built after class initialisation; when set, the panel constructor
     * replaces the X text with this icon.
     */
    private static Icon deleteIcon = null;

    static
    {
        if (AlertImages.DELETE_ICON != null) {
           deleteIcon = ViewDefaults.getRedXXSmall();
        }
    }

    /**
     * Receives presses on the buttons; one instance keeps the edited row in row, model and logRow
     * from getTableCellEditorComponent until a button action or a cancel.
     */
    public static class Editor extends OkDeleteComponent implements TableCellEditor, ActionListener
    {
        public static final String OK_ACTION_COMMAND = "ok";

        public static final String DELETE_ACTION_COMMAND = "delete";

        /**
         * One event object is reused for every notification, since its only content is this editor
         * as the source.
         */
        private ChangeEvent changeEvent = null;

        private Vector<CellEditorListener> listenerList = new Vector<>();

        private transient MouseAdapter mouseAdapter = null;

        private AlertLogTableModel model = null;

        private AlertLogTableModel.AlertLogRow logRow = null;

        /**
         * Model index of the row being edited, or -1 when no edit is active.
         */
        private int row = -1;

        /**
         * Result read by the table: OK_ACTION_COMMAND, DELETE_ACTION_COMMAND, or null after a
         * cancel or before any action.
         */
        private String value = null;

        public Editor()
        {
            changeEvent = new ChangeEvent(this);
            okButton.addActionListener(this);
            deleteButton.addActionListener(this);
            // Presses that land on the panel outside the two buttons cancel the edit, so a click
            // on the empty cell area changes nothing.
            mouseAdapter = new MouseAdapter()
            {
                public void mousePressed(MouseEvent e)
                {
                    ignoreAction();
                }
            };
            addMouseListener(mouseAdapter);
        }

        /**
         * After this the buttons no longer reach actionPerformed and presses on the panel no
         * longer cancel editing.
         */
        public void cleanup()
        {
            removeMouseListener(mouseAdapter);

            if (okButton != null)
            {
                okButton.removeActionListener(this);
            }

            if (deleteButton != null)
            {
                deleteButton.removeActionListener(this);
            }
        }

        /**
         * Dispatches by comparing the event source with the two buttons; events from any other
         * source are ignored.
         */
        public void actionPerformed(ActionEvent e)
        {
            Object src = e.getSource();

            if (src == okButton)
            {
                okAction(e);
            }
            else if (src == deleteButton)
            {
                deleteAction(e);
            }
        }

        private void ignoreAction()
        {
            // ignore
            value = null;
            cancelCellEditing();
        }

        private void okAction(ActionEvent e)
        {
            value = OK_ACTION_COMMAND;
            // Column header rows carry no alert, so nothing is acknowledged or posted for them;
            // the event uses the table model as its source.
            if (logRow != null && !logRow.isColumnHeaders() && model != null)
            {
                logRow.getAlertEvent().setAcknowledged(true);
                AlertMessageActionEvent event =
                    new AlertMessageActionEvent(model, logRow.getAlertEvent(), AlertMessageActionEvent.Action.ACKNOWLEDGED);
                EventRegistry.postEvent("AlertMessageActionEvent", event);
            }
            // row and model are copied into finals because stopCellEditing below clears both
            // before the deferred runnable runs; the repaint is queued on the event thread, so it
            // runs after editing has ended and the renderer shows the acknowledged state.
            if (model != null && row >= 0)
            {
                final int row2 = row;
                final AlertLogTableModel model2 = model;


                SwingUtilities.invokeLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        model2.fireTableRowsUpdated(row2, row2);
                    }
                });
            }
            stopCellEditing();
        }

        private void deleteAction(ActionEvent e)
        {
            value = DELETE_ACTION_COMMAND;
            // Unlike OK, no AlertMessageActionEvent is posted here; the alert is only flagged
            // acknowledged before its row is dropped.
            if (logRow != null && !logRow.isColumnHeaders())
            {
                logRow.getAlertEvent().setAcknowledged(true);
            }
            // Removal is deferred with the same captured copies, so the row is removed only after
            // stopCellEditing has notified the table's listeners.
            if (model != null && row >= 0)
            {
                final int row2 = row;
                final AlertLogTableModel model2 = model;
                SwingUtilities.invokeLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        model2.removeLogRow(row2, true);
                    }
                });
            }
            stopCellEditing();
        }

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isRowSelected, int row, int col)
        {
            // this.row is the model index converted from the view index, and logRow is looked up
            // using the same model index.
            this.row = table.convertRowIndexToModel(row);
            model = (AlertLogTableModel) table.getModel();
            logRow = model.getLogRowAt(this.row);
            setFont(table.getFont());
            if (colorScheme != null)
            {
                // Striping uses the view index row, not this.row, so alternating colours follow
                // the order shown on screen even when the table is sorted.
                setBackground(getBgColor(row, isRowSelected, table));
            }
            // Sets the buttons for this particular row, because the same panel is reused for every
            // edited row.
            updateState(logRow);
            setPaintFocus(false);
            setRowSelected(isRowSelected);
            return this;
        }


        public Object getCellEditorValue()
        {
            return value;
        }

        /**
         * Only mouse events can start an edit, and a drag event is refused; keyboard and other
         * requests return false.
         */
        public boolean isCellEditable(EventObject eo)
        {
            if (eo instanceof MouseEvent)
            {
                MouseEvent e = (MouseEvent) eo;
                if (e.getID() == MouseEvent.MOUSE_DRAGGED)
                {
                    // drags never start editing
                    return false;
                }
                return true;
            }
            return false;
        }


        public boolean shouldSelectCell(EventObject eo)
        {
            return true;
        }

        /**
         * Cancel also clears value, so the table reads null; stopCellEditing keeps value, so the
         * chosen command stays readable after editing ends.
         */
        public void cancelCellEditing()
        {
            row = -1;
            model = null;
            value = null;
            fireEditingCanceled();
        }

        /**
         * Always accepts, since the cell holds no input to validate.
         */
        public boolean stopCellEditing()
        {
            row = -1;
            model = null;
            fireEditingStopped();
            return true;
        }

        public void addCellEditorListener(CellEditorListener listener)
        {
            listenerList.addElement(listener);
        }

        public void removeCellEditorListener(CellEditorListener listener)
        {
            listenerList.removeElement(listener);
        }

        /**
         * Walks the vector from the end, so a listener that removes itself during its callback
         * does not cause the next listener to be skipped.
         */
        protected void fireEditingStopped()
        {
            for (int i = listenerList.size() - 1; i >= 0; i--)
            {
                (listenerList.elementAt(i)).editingStopped(changeEvent);
            }
        }

        protected void fireEditingCanceled()
        {
            for (int i = listenerList.size() - 1; i >= 0; i--)
            {
                (listenerList.elementAt(i)).editingCanceled(changeEvent);
            }
        }

    }

    /**
     * Draws the same buttons for cells that are not being edited; one instance is reconfigured for
     * each cell every time it is painted.
     */
    public static class Renderer extends OkDeleteComponent implements TableCellRenderer
    {

        private AlertLogTableModel.AlertLogRow logRow = null;

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
                                                       int column)
        {
            setFont(table.getFont());
            if (colorScheme != null)
            {
                setBackground(getBgColor(row, isSelected, table));
            }
            setPaintFocus(false);
            setRowSelected(isSelected);
            AlertLogTableModel model = (AlertLogTableModel) table.getModel();
            // Converts to the model index before the lookup, so sorting or filtering does not pair
            // a row with another row's alert.
            logRow = model.getLogRowAt(table.convertRowIndexToModel(row));
            updateState(logRow);
            return this;
        }


    }

    /**
     * Base panel for both renderer and editor: it lays out the two buttons and paints either the
     * header-row gradient or the plain background, plus an optional dotted focus box.
     */
    private static class OkDeleteComponent extends JPanel
    {

        private static final Color DELETE_BUTTON_FG = new Color(220, 0, 0);

        /**
         * Must be set through setColorScheme for striping; getBgColor, getFgColor and
         * getSelectedBorderColor dereference it, so they need it set, and the callers skip setting
         * the background while it is null.
         */
        ColorScheme colorScheme = null;

        JButton okButton = new JButton("OK");

        JButton deleteButton = new JButton("X");

        private boolean paintFocus = false;
        private boolean isColumnHeaderRow = false;
        private boolean isRowSelected = false;


        OkDeleteComponent()
        {
            // Column one takes the spare width for OK and column two stays at its preferred size
            // for X; each is at least 20 pixels wide, and the single row fills the cell height.
            super(new FormLayout("fill:[20px,default]:grow, fill:[20px,default]",
                                 "fill:default:grow"));
            if (deleteIcon != null)
            {
                deleteButton.setIcon(deleteIcon);
                deleteButton.setText(null);
                deleteButton.setHorizontalAlignment(SwingConstants.CENTER);
                deleteButton.setHorizontalTextPosition(SwingConstants.CENTER);
            }

            Font font = okButton.getFont();
            font = font.deriveFont(Font.BOLD, 9.0f);
            okButton.setFont(font);
            deleteButton.setFont(font);
            okButton.setOpaque(false);
            deleteButton.setOpaque(false);

            // Under Nimbus both buttons get a one-pixel margin on every side and OK loses its
            // border; otherwise only a one-pixel top margin is kept.
            if (LAFSettings.isNimbusLookAndFeel())
            {
                NSwingUtils.setMargin(okButton, new Insets(1, 1, 1, 1));
                NSwingUtils.setMargin(deleteButton, new Insets(1, 1, 1, 1));
                okButton.setBorder(BorderFactory.createEmptyBorder());
            }
            else
            {
                NSwingUtils.setMargin(okButton, new Insets(1, 0, 0, 0));
                NSwingUtils.setMargin(deleteButton, new Insets(1, 0, 0, 0));
            }
            okButton.setVerticalAlignment(SwingConstants.CENTER);
            deleteButton.setVerticalAlignment(SwingConstants.CENTER);
            okButton.setIconTextGap(0);
            deleteButton.setIconTextGap(0);

            deleteButton.setForeground(new Color(220, 0, 0));
            add(okButton, "1,1");
            add(deleteButton, "2,1");

        }


        /**
         * Last font passed to setFont, compared by identity so the bold button font is derived
         * only when a different Font object arrives.
         */
        private Font lastFont = null;

        public void setFont(Font font)
        {
            super.setFont(font);
            // okButton is still null while the JPanel constructor installs look-and-feel defaults,
            // which can call setFont before this class's field initialisers have run.
            if (okButton != null && lastFont != font)
            {
                lastFont = font;
                // A 12-point table font gives 10-point bold buttons; a 9-point font gives 7, which
                // is raised to the 8-point floor.
                int size = font.getSize() - 2;
                if (size < 8)
                {
                    size = 8;
                }
                Font buttonFont = font.deriveFont(Font.BOLD, size);
                okButton.setFont(buttonFont);
                deleteButton.setFont(buttonFont);
            }
        }


        public void setRowSelected(boolean isSelected)
        {
            isRowSelected = isSelected;
        }


        public JButton getAddButton()
        {
            return okButton;
        }

        public JButton getDeleteButton()
        {
            return deleteButton;
        }

        public void setPaintFocus(boolean paintFocus)
        {
            this.paintFocus = paintFocus;
        }

        /**
         * Resets both buttons to visible, enabled and default colours first, because one panel is
         * reused for many rows and must not carry over the previous row's state.
         */
        public void updateState(AlertLogTableModel.AlertLogRow logRow)
        {
            okButton.setVisible(true);
            okButton.setEnabled(true);
            deleteButton.setVisible(true);
            deleteButton.setEnabled(true);

            isColumnHeaderRow = false;
            okButton.setForeground(Color.BLACK);
            deleteButton.setForeground(DELETE_BUTTON_FG);

            if (logRow != null)
            {
                // Header rows hide OK but keep X visible and enabled.
                if (logRow.isColumnHeaders())
                {
                    isColumnHeaderRow = true;
                    okButton.setVisible(false);
                    okButton.setEnabled(false);
                }
                else
                {
                    // With no scheme mustAck stays false, so OK is hidden and X enabled; with no
                    // alert event both buttons keep the defaults set above.
                    boolean mustAck = false;
                    AlertBase event = logRow.getAlertEvent();
                    if (event != null)
                    {
                        AlertScheme scheme = logRow.getAlertEvent().getAlertScheme();
                        if (scheme != null)
                        {
                            // Acknowledgment is required when the scheme asks for it, when it asks
                            // the row to flash until the user acts, or when the level is CRITICAL.
                            // An unacknowledged CRITICAL alert shows an enabled OK and a disabled
                            // X; once acknowledged, OK stays visible but disabled and X becomes
                            // enabled.
                            mustAck = scheme.isMustAcknowledegAlert() || scheme.isFlashLogRowUntilUserAction()
                                      || AlertScheme.AlertLevel.CRITICAL.equals(scheme.getAlertLevel());
                        }
                        okButton.setVisible(mustAck);
                        okButton.setEnabled(mustAck && !logRow.getAlertEvent().isAcknowledeged());
                        deleteButton.setEnabled(logRow.getAlertEvent().isAcknowledeged() ||
                                !mustAck);
                    }
                }
            }

            // Greys the text of any button left disabled, overriding the colours set at the top of
            // this method.
            if (!okButton.isEnabled())
            {
                okButton.setForeground(Color.LIGHT_GRAY);
            }

            if (!deleteButton.isEnabled())
            {
                deleteButton.setForeground(Color.LIGHT_GRAY);
            }
        }

        public void setColorScheme(ColorScheme colorScheme)
        {
            this.colorScheme = colorScheme;
        }

        /**
         * Selected rows use the table's selection background; otherwise even rows get BG and odd
         * rows get BG1, so row 3 is painted with BG1.
         */
        public Color getBgColor(int row, boolean isSelected, JTable table)
        {
            Color bgColor = table.getBackground();
            if (!isSelected)
            {
                bgColor = colorScheme.getColor("BG");
                if (row % 2 != 0)
                {
                    bgColor = colorScheme.getColor("BG1");
                }
            }
            else
            {
                bgColor = table.getSelectionBackground();
            }
            return bgColor;
        }

        /**
         * Selected cells use the table's selection foreground; otherwise FG from the colour scheme
         * is used.
         */
        public Color getFgColor(boolean isSelected, JTable table)
        {
            Color fgColor = table.getForeground();
            if (!isSelected)
            {
                fgColor = colorScheme.getColor("FG");
            }
            else
            {
                fgColor = table.getSelectionForeground();
            }
            return fgColor;
        }

        public void paint(Graphics g)
        {
            Graphics2D g2 = (Graphics2D) g;
            // Turns on text antialiasing on the Graphics before the panel and its buttons paint,
            // so the small bold labels are drawn smoothed.
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            super.paint(g);
        }

        public void paintChildren(Graphics g)
        {
            super.paintChildren(g);

            // Drawn after the children so the dotted box lies on top of the buttons; the stroke is
            // one pixel on and one off, and subtracting 1 from width and height keeps the right
            // and bottom edges inside the panel.
            if (paintFocus)
            {
                Dimension dim = getSize();
                Insets insets = getInsets();

                Graphics2D g2 = (Graphics2D) g;
                float integers[] = new float[]{1, 1};
                BasicStroke bs = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10, integers, 0);
                g2.setStroke(bs);

                g2.setColor(Color.DARK_GRAY);
                Rectangle2D rect = new Rectangle2D.Float(insets.left, insets.top,
                                                         dim.width - 1 - (insets.left + insets.right),
                                                         dim.height - 1 - (insets.top + insets.bottom));
                g2.draw(rect);

            }
        }

        public void paintComponent(Graphics g)
        {
            super.paintComponent(g);

            // Works on a copy of the Graphics and disposes it, so the paint and colour set here do
            // not carry over into the child buttons' painting.
            Graphics2D g2 = (Graphics2D) g.create();
            int w = getWidth();
            int h = getHeight();

            // Header rows get a vertical gradient between the colours from AlertLogCellRenderer
            // plus top and bottom lines, highlighted when selected; other rows are filled with the
            // background set from getBgColor.
            if (isColumnHeaderRow)
            {
                GradientPaint gp = new GradientPaint(0, 0, AlertLogCellRenderer.TOP_COLOR, 0, h,
                                                     AlertLogCellRenderer.BOTTOM_COLOR);
                g2.setPaint(gp);
                g2.fillRect(0, 0, w, h);

                if (isRowSelected)
                {
                    g2.setColor(getSelectedBorderColor());
                }
                else
                {
                    g2.setColor(Color.DARK_GRAY);
                }
                g2.drawLine(0, 0, w - 1, 0);
                g2.drawLine(0, h - 1, w - 1, h - 1);
            }
            else
            {
                g2.setColor(getBackground());
                g2.fillRect(0, 0, w, h);
            }
            g2.dispose();
        }


        private static final Color selectedBorderColorDefault = new Color(32, 64, 180);

        private Color getSelectedBorderColor()
        {
            // Falls back to a fixed blue when the scheme defines no HILITE colour.
            Color color = colorScheme.getColor("HILITE");
            if (color == null)
            {
                color = selectedBorderColorDefault;
            }
            return color;
        }


    }
}
