/*
 * Renders table cells and shows a delayed popup describing the cell under the mouse. The first
 * render registers this renderer as mouse and motion listener on the table, and the table is kept
 * through a weak reference. Moving onto a new cell hides any popup and restarts a one-second
 * timer. When it fires, subclasses decide through isValidColumn whether the cell qualifies, supply
 * its field strings, and split the joined string into lines shown under the cell's field title. An
 * end timer hides the popup after five seconds unless the mouse is on it, and leaving the table or
 * the popup window closes it when the mouse is outside.
 */
package com.rentazo.fa.view.tm.table.resource.renderer;

import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.TransparencyUtil;
import com.rentazo.fa.view.common.ui.CustomTitle;
import com.rentazo.fa.view.common.ui.ShelfTitleAdapter;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.fa.view.tm.table.tree.ColumnValue;
import com.rentazo.fa.view.toolbar.HudFrame;
import com.rentazo.util.StringOut;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.EventListener;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTable;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import net.miginfocom.swing.MigLayout;

public abstract class AbstractToolTipTMRenderer extends TMRenderer implements MouseListener, MouseMotionListener {

    private static final long serialVersionUID = -6712721013467182334L;

    /**
     * Window holding the popup content, set by createPopup; used to test whether the mouse is over
     * the popup and to listen for exits from it.
     */
    Container parentContainer;

    private final transient PopupFactory factory = PopupFactory.getSharedInstance();

    /**
     * -1 marks no active cell; columnAtPoint and rowAtPoint also return -1 off the grid, so
     * doPopup treats both cases alike.
     */
    private int inactiveInt = -1;
    private int activeCol = this.inactiveInt;
    private int activeRow = this.inactiveInt;
    /**
     * Last mouse event seen; its screen coordinates position the popup.
     */
    private MouseEvent activeEvent = null;

    /**
     * A weak reference lets the table be collected, after which getTable returns null and the
     * mouse handlers return early.
     */
    private transient WeakReference<JTable> tableRef = null;

    private transient Popup popup = null;

    private JPanel contentPanel;
    /**
     * True when the last checked event point lay inside parentContainer below its top edge; while
     * true the end timer leaves the popup open.
     */
    private boolean popupContainsMouse;

    private Timer endTimer;

    private Timer beginTimer;

    private final transient PopupExitListener exitListener = new PopupExitListener();

    /**
     * When true, the content panel keeps JPanel's default layout instead of a zero-inset
     * MigLayout.
     */
    protected boolean usesHTML = false;

    /**
     * Five seconds in milliseconds, the end timer's delay before a popup is hidden.
     */
    final static int INITIAL_DELAY = 5 * 1000;

    private final transient ReferenceQueue<JTable> referenceQueue = new ReferenceQueue<>();

    public AbstractToolTipTMRenderer(TMTable displayProvider) {
        super(displayProvider);

    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focus, int row, int col) {
        // Replaced on every render, so it refers to the table most recently painted.
        this.tableRef = new WeakReference<>(table, this.referenceQueue);

        boolean addListener = true;
        // Searching the registered listeners keeps repeated renders from adding this renderer more
        // than once to the same table.
        EventListener[] ev = table.getListeners(MouseListener.class);
        for (int i = 0; i < ev.length; i++) {
            if (ev[i] == this) {
                addListener = false;
                break;
            }
        }
        if (addListener) {
            table.addMouseListener(this);
            table.addMouseMotionListener(this);
        }

        return super.getTableCellRendererComponent(table, value, selected, focus, row, col);
    }

    @Override
    public void mouseClicked(MouseEvent event) {

    }

    @Override
    public void mouseEntered(MouseEvent event) {
    }

    @Override
    public void mouseExited(MouseEvent event) {
        // Closes the popup unless the exit point is inside the popup window, then clears the
        // active cell so the next move into the table counts as a new cell.
        maybeClosePopupAfterExit(event);
        this.activeCol = this.inactiveInt;
        this.activeRow = this.inactiveInt;
        this.activeEvent = event;
    }

    @Override
    public void mousePressed(MouseEvent event) {

    }

    @Override
    public void mouseReleased(MouseEvent event) {

    }

    @Override
    public void mouseDragged(MouseEvent event) {

    }

    @Override
    public void mouseMoved(MouseEvent event) {

        JTable table = getTable();
        if (table == null) {
            return;
        }

        int col = table.columnAtPoint(event.getPoint());
        int row = table.rowAtPoint(event.getPoint());

        // Only a change of cell restarts the delay; moves within one cell just update the event
        // used for positioning.
        if (col != this.activeCol || row != this.activeRow) {

            this.activeCol = col;
            this.activeRow = row;

            if (this.popup != null) {
                stopTimer();
                this.popup.hide();
                this.popup = null;
            }

            startTimer();
        }

        this.activeEvent = event;
    }

    private void startTimer() {
        // A pending begin timer is restarted rather than replaced, so doPopup runs one second
        // after the latest cell change.
        if  (beginTimer != null && beginTimer.isRunning()) {
            beginTimer.restart();
        }
        else {
            // One-shot 1000 ms Swing timer; its action runs doPopup on the event dispatch thread.
            beginTimer = new Timer(1000, event -> doPopup());   
            beginTimer.setRepeats(false);
            beginTimer.start();
        }
    }

    private void maybeClosePopupAfterExit(MouseEvent event) {
        maybeClosePopupAfterExit(event, false);
    }

    protected void maybeClosePopupAfterExit(MouseEvent event, boolean forceClose) {
        if (event != null) {
            // Converted into the popup window's coordinates; a point with y of 0 or less counts as
            // outside, and with no popup window the mouse is never inside.
            Point testP = SwingUtilities.convertPoint((Component) event.getSource(), event.getPoint(), this.parentContainer);
            this.popupContainsMouse = this.parentContainer == null ? false : this.parentContainer.contains(testP) && testP.y > 0 ? true : false;
        }

        // forceClose lets a caller close the popup even while the mouse is over it.
        if (this.popup != null && (!this.popupContainsMouse || forceClose)) {
            stopTimer();
            this.popup.hide();
            this.popup = null;
        }
    }

    protected void doPopup() {
        JTable table = getTable();
        if (table == null) {
            return;
        }

        // Any popup still showing is closed first, so at most one popup exists at a time.
        if (this.popup != null) {
            stopTimer();
            this.popup.hide();
            this.popup = null;
        }

        // A -1 row or column means the mouse left the table or is off the grid.
        if (this.activeRow == -1 || this.activeCol == -1) {
            return;
        }

        Object cellValue = table.getValueAt(this.activeRow, this.activeCol);

        if (isValidColumn(cellValue)) {
            List<String> fields = getFieldList(cellValue);
            String parameters = buildParameterString(fields);

            // Positioned from the last mouse event's screen point, not from the cell bounds.
            createAndShowPopup(parameters, this.activeEvent.getXOnScreen(), this.activeEvent.getYOnScreen());
        }

    }

    private void createAndShowPopup(String parameters, int x, int y) {
        // An empty parameter string, meaning no non-empty fields, shows nothing.
        if (this.popup == null && parameters.length() > 0) {
            this.popup = createPopup(parameters, x, y);
            showPopup();
        }
    }

    private String buildParameterString(List<String> fields) {
        StringBuilder userInfoBuff = new StringBuilder();

        // Null and empty entries are skipped and each kept value gets a trailing comma, so ["A",
        // "", "B"] becomes "A,B,".
        for (String fieldObject: fields) {
            String value = fieldObject;
            if (value != null && !value.isEmpty()) {
                userInfoBuff.append(value);
                userInfoBuff.append(",");
            }
        }

        return userInfoBuff.toString();
    }

    /**
     * Strings describing the cell; null and empty entries are dropped when they are joined.
     */
    public abstract List<String> getFieldList(Object cellValue);

    /**
     * Decides whether the cell under the mouse gets a popup at all; it receives the raw table
     * value, which may be null.
     */
    public abstract boolean isValidColumn(Object cellValue);

    /**
     * Turns the comma-joined string into popup lines; Component entries are added unchanged and
     * anything else becomes a trimmed JLabel.
     */
    public abstract List<Object> splitParametersForPopupTooltip(String text);

    private JTable getTable() {
        if (this.tableRef != null && this.tableRef.get() != null) {
            return this.tableRef.get();
        }
        return null;
    }

    /**
     * Reads the table again at the active cell, so the value reflects the model at call time; null
     * when there is no table or no active cell.
     */
    public Object getCellValue() {
        JTable table = getTable();
        if (table != null && this.activeRow > -1 && this.activeCol > -1) {
            return table.getValueAt(this.activeRow, this.activeCol);
        } else {
            return null;
        }
    }

    /**
     * Values that are neither ColumnValue nor CalculatorValue leave the title empty.
     */
    protected String getCellTitle() {
        String cellTitle = "";

        Object value = getCellValue();
        if (value instanceof ColumnValue) {
            ColumnValue columnValue = (ColumnValue) value;
            if (columnValue != null) {
                cellTitle = columnValue.getField().getTitle();
            }
        } else if (value instanceof CalculatorValue) {
            cellTitle = ((CalculatorValue) value).getField().getTitle();
        }

        return cellTitle;

    }

    private void showPopup() {
        // The end timer was created by createPopup, which must run first; after stopping, it
        // restarts a fresh five-second count from when the popup shows.
        this.popup.show();
        stopTimer();
        this.endTimer.setDelay(INITIAL_DELAY);
        this.endTimer.setRepeats(false);
        this.endTimer.start();
    }

    /**
     * Builds a new end timer, the content panel and the HUD window; showPopup must follow to show
     * it and start that timer.
     */
    private Popup createPopup(String text, int x, int y) {

        // Stop the end timer if it is running.
        stopTimer();

        // creating the timer to stop the popup from showing after some time
        // starts when the popup is created, so it may need to be stopped sooner
        // than expected.
        this.endTimer = new Timer(INITIAL_DELAY, event -> {
            // The popup then stays open until an exit event from the table or the popup window
            // closes it.
            if (this.popup != null && this.popupContainsMouse) {
                // The timer expired and the popup still contains the mouse
                stopTimer();
                return;
            } else if (this.popup != null && event != null) {
                // The timer expired and the mouse isn't on the popup
                this.popup.hide();
                this.popup = null;
            }
        });

        this.contentPanel = new JPanel();

        if (!this.usesHTML) {
            this.contentPanel.setLayout(new MigLayout("inset 0 0 0 0"));
        }

        // Alpha 0 gives the panel a fully transparent background.
        this.contentPanel.setBackground(new Color(0, 0, 0, 0));

        setInfoIntoPanel(text, getCellTitle());

        HudFrame hudFrame = HudFrame.getVisualRepresentation(this.contentPanel, x, y);
        Point popupLoc = ILFrame.getLocationForPopup(x, y, hudFrame.getContentPane().getSize());
        // The offsets shift the popup 5 pixels left and 15 pixels up from the computed location.
        Popup newPopup = this.factory.getPopup(this, hudFrame.getContentPane(), popupLoc.x - 5, popupLoc.y - 15);
        try {
            JRootPane rp = hudFrame.getContentPane().getRootPane();
            this.parentContainer = rp.getParent();
            // Removing before adding keeps a single exit listener on the window if the same window
            // comes back for a later popup.
            this.parentContainer.removeMouseListener(this.exitListener);
            this.parentContainer.addMouseListener(this.exitListener);
            TransparencyUtil.setWindowOpaque((Window) this.parentContainer, false);
        } catch (NullPointerException npe) {
            printExeption(npe);
        } catch (ClassCastException cce) {
            printExeption(cce);
        }

        return newPopup;
    }

    private void printExeption(Exception ex) {
        StringOut.println(ex.getLocalizedMessage());
    }

    private void setInfoIntoPanel(String text, String cellTitle) {
        // get the panel
        if (this.contentPanel != null) {

            // set the foreground
            Color fg = this.contentPanel.getForeground();

            Font font = LAFSettings.getThemeFont();

            // set the title
            CustomTitle customTitle = new CustomTitle(new ShelfTitleAdapter(cellTitle));
            customTitle.setTitleColor(fg);
            customTitle.setAlpha(1f);
            customTitle.setFont(font);

            // MigLayout constraints centre the title, span the row, give it a minimum width of 100
            // and wrap, so parameter lines start below it.
            this.contentPanel.add(customTitle, "center, w min:100, span, wrap");

            // add the rest of the labels
            List<Object> lines = splitParametersForPopupTooltip(text);
            for (Object param: lines) {
                Component paramLabel;
                // Component entries from the subclass are added as they are.
                if (param instanceof Component) {
                    paramLabel = (Component) param;
                } else {
                    paramLabel = new JLabel(param.toString().trim());
                }

                paramLabel.setForeground(fg);
                paramLabel.setFont(font);

                this.contentPanel.add(paramLabel, "center, wrap");
            }
        }
    }

    /**
     * Stops only the end timer; the begin timer keeps running.
     */
    private void stopTimer() {
        if (this.endTimer != null) {
            this.endTimer.stop();
        }
    }

    /**
     * Registered on the popup window, so leaving the popup closes it using the same mouse-inside
     * test as leaving the table.
     */
    protected class PopupExitListener implements MouseListener {

        @Override
        public void mouseClicked(MouseEvent e) {
        }

        @Override
        public void mousePressed(MouseEvent e) {
        }

        @Override
        public void mouseReleased(MouseEvent e) {
        }

        @Override
        public void mouseEntered(MouseEvent e) {
        }

        @Override
        public void mouseExited(MouseEvent e) {
            maybeClosePopupAfterExit(e);
        }
    }
}
