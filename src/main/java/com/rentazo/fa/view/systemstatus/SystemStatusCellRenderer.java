/*
 * Paints status-table cells as their field's background colour with black text, and shows the full
 * text of a message cell in a floating popup while the mouse is over it. Each render call stores
 * the cell's value, flags and position in fields before painting, and registers this renderer once
 * as a mouse and motion listener on the table it renders. Mouse movement tracks the cell under the
 * pointer. Moving onto a different cell hides the current popup, and if that cell is in the
 * message column, a new popup is built at the pointer and a 60-second timer is started to hide it.
 * The popup and timer are static, so all renderer instances share a single balloon.
 */
package com.rentazo.fa.view.systemstatus;

import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.TransparencyUtil;
import com.rentazo.fa.view.common.ui.ColoredButtonUtil;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.toolbar.HudFrame;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.EventListener;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.Timer;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import net.miginfocom.swing.MigLayout;

public class SystemStatusCellRenderer extends DefaultTableCellRenderer implements MouseListener, MouseMotionListener {

    protected JTable table;
    protected SystemStatusField value;
    protected boolean isSelected;
    protected boolean hasFocus;
    protected int row;
    protected int column;
    /**
     * Desktop text antialiasing hints, applied in paintComponent so hand-drawn text matches the
     * desktop. The toolkit may return null for this property.
     */
    protected Map<?, ?> desktopFontHints;
    /**
     * Stands in for null cell values so paintComponent and toString never dereference null. A
     * single instance is shared by all renderers.
     */
    protected final static SystemStatusField emptyField = new SystemStatusField("");

    private final PopupFactory factory = PopupFactory.getSharedInstance();
    /**
     * Cell last seen under the pointer. A popup is only rebuilt when the pointer moves to a
     * different cell.
     */
    private int activeCol = 0;
    private int activeRow = 0;
    private String cellTitle = "";
    /**
     * Static, so a popup opened through one renderer instance is hidden or replaced by any other.
     */
    private static Popup popup = null;
    private static Timer hideTimer = null;

    public SystemStatusCellRenderer() {
        Toolkit tk = Toolkit.getDefaultToolkit();
        // The key "awt.font.desktophints" is the standard AWT desktop property holding text
        // rendering hints.
        this.desktopFontHints = (Map<?, ?>) tk.getDesktopProperty("awt.font.desktophints");
    }

    @Override
    public Component getTableCellRendererComponent(JTable inTable, Object inValue, boolean inIsSelected, boolean inHasFocus, int inRow, int inColumn) {
        this.table = inTable;
        // Any non-null value that is not a SystemStatusField makes this cast throw
        // ClassCastException.
        this.value = (SystemStatusField) inValue;
        if (this.value == null) {
            this.value = SystemStatusCellRenderer.emptyField;
        }
        this.isSelected = inIsSelected;
        this.hasFocus = inHasFocus;
        this.row = inRow;
        this.column = inColumn;

        boolean addListener = true;

        // JTable calls this for every cell it paints, so the table's mouse listeners are searched
        // for this renderer first. Without the check, the renderer would be added again on every
        // render.
        EventListener[] ev = this.table.getListeners(MouseListener.class);
        for (int i = 0; i < ev.length; i++) {
            if (ev[i] == this) {
                addListener = false;
                break;
            }
        }
        if (addListener) {
            this.table.addMouseListener(this);
            this.table.addMouseMotionListener(this);
        }

        // The superclass receives the original value, which may be null, not the empty-field
        // substitute.
        return super.getTableCellRendererComponent(inTable, inValue, inIsSelected, inHasFocus, inRow, inColumn);
    }

    @Override
    public void paintComponent(Graphics inGraphics) {
        if (this.desktopFontHints != null) {
            ((Graphics2D) inGraphics).addRenderingHints(this.desktopFontHints);
        }

        Color fgColor = Color.BLACK;
        Color bgColor = this.value.getBgColor();

        final int cellRectWidth = getWidth();
        final int cellRectHeight = getHeight();

        inGraphics.setColor(bgColor);
        inGraphics.fillRect(0, 0, cellRectWidth, cellRectHeight);

        inGraphics.setColor(fgColor);
        if (this.value.toString() != null) {
            inGraphics.drawString(this.value.toString(), 2, getHeight() - 2);
        }
    }

    @Override
    public String toString() {
        return this.value.toString();
    }

    public void mouseClicked(MouseEvent event) {
    }

    public void mouseEntered(MouseEvent event) {
        // Resetting to cell 0,0 means that if the pointer enters directly over cell 0,0, no popup
        // appears until it moves to another cell.
        activeCol = 0;
        activeRow = 0;
    }

    public void mouseExited(MouseEvent event) {
        // Only the popup is hidden on exit. A running hide timer keeps going and finds popup null
        // when it fires.
        if (popup != null) {
            popup.hide();
            popup = null;
        }
    }

    public void mousePressed(MouseEvent event) {
    }

    public void mouseReleased(MouseEvent event) {
    }

    public void mouseDragged(MouseEvent event) {
    }

    /**
     * Runs for every pointer move but does work only when the row or column under the pointer
     * changes. JTable's columnAtPoint and rowAtPoint return view indices, which table.getValueAt
     * also expects.
     */
    public void mouseMoved(MouseEvent event) {
        final int col = table.columnAtPoint(event.getPoint());
        final int row = table.rowAtPoint(event.getPoint());

        if (col != activeCol || row != activeRow) {

            if (popup != null) {
                popup.hide();
                popup = null;
            }

            activeCol = col;
            activeRow = row;

            final JTableHeader header = table.getTableHeader();
            final TableColumnModel columnModel = header.getColumnModel();
            final TableColumn tc = columnModel.getColumn(col);
            final Object headerValue = tc.getHeaderValue();

            final Object cellValue = table.getValueAt(row, col);

            // A message cell is recognised by its header text equalling the message column name,
            // so renaming that header disables the popup.
            if (cellValue instanceof SystemStatusField && headerValue != null && headerValue.toString().equals(SystemStatusViewTableModel.MESSAGE_COLUMN_NAME)) {
                String cellString = ((SystemStatusField) cellValue).toString();
                // if the message string is null, popup a balloon with an empty message
                if (cellString == null) {
                    cellString = "";
                }
                // set timer to remove popup
                if (hideTimer != null) {
                    hideTimer.stop();
                }
                // Each new message cell stops the previous timer and starts a fresh one-shot
                // timer, so a balloon disappears 60 seconds after the last cell change at the
                // latest.
                hideTimer = new Timer(60 * 1000, new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        if (popup != null) {
                            popup.hide();
                            popup = null;
                        }
                    }
                });
                hideTimer.setRepeats(false);
                hideTimer.start();

                // check if a popup is already shown
                if (popup == null) {
                    // The popup is placed relative to the pointer's screen coordinates, not the
                    // cell's bounds.
                    popup = createPopup(cellString, event.getXOnScreen(), event.getYOnScreen());
                    popup.show();
                }
            }
        }
    }

    /**
     * Builds the balloon: a transparent panel holding a read-only, non-opaque text area in the
     * theme font, wrapped by HudFrame. The popup is positioned with ILFrame.getLocationForPopup
     * from the content pane size, and the hosting window is then made non-opaque where possible.
     */
    private Popup createPopup(String inMessage, int inX, int inY) {
        final JPanel contentPanel = new JPanel(new MigLayout());
        // An alpha value of 0 makes the panel fully transparent, so only the frame's own look is
        // visible behind the text.
        contentPanel.setBackground(new Color(0, 0, 0, 0));
        final Color fg = contentPanel.getForeground();

        final JTextArea jtpMessage = new JTextArea();
        jtpMessage.setOpaque(false);
        jtpMessage.setBackground(ColoredButtonUtil.black0);
        jtpMessage.setForeground(fg);
        jtpMessage.setBorder(null);
        jtpMessage.setEditable(false);
        jtpMessage.setFont(LAFSettings.getThemeFont());
        jtpMessage.setText(inMessage);
        contentPanel.add(jtpMessage, "wrap");

        final HudFrame hudFrame = HudFrame.getVisualRepresentation(contentPanel, inX, inY);

        final Point popupLoc = ILFrame.getLocationForPopup(inX, inY, hudFrame.getContentPane().getSize());

        final Popup popup = this.factory.getPopup(this, hudFrame.getContentPane(), popupLoc.x, popupLoc.y);

        // If the content pane has no root pane or parent, or the parent is not a Window, the
        // exception is swallowed and the popup is still returned with an opaque window.
        try {
            final JRootPane rp = hudFrame.getContentPane().getRootPane();
            final Container rpCont = rp.getParent();
            TransparencyUtil.setWindowOpaque((Window) rpCont, false);
        } catch (final NullPointerException e) {
            // do nothing
        } catch (final ClassCastException e) {
            // do nothing
        }

        return popup;
    }

}
