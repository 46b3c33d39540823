/*
 * Table cell editor that never edits in place. When a price cell is activated, it opens a
 * floating, undecorated dialog beside the cell where the user enters a new limit or stop price, or
 * clicks a quote, and the change goes to the order server as a replace message.
 * getTableCellEditorComponent asks the subclass for the row's SymbolOrderMessage, builds a
 * PriceEditPopup, places it next to the cell, then cancels the table's own edit on a later event
 * and shows the dialog. A static map from table hash code to editor lets outside code ask which
 * order is being edited and forward removals and updates, which the popup matches by order ID.
 * Send, Enter or a quote click disposes the popup and hands the price to PriceChangeHandler, which
 * runs the configured checks before sending; Close or losing focus only disposes it.
 */
package com.rentazo.fa.view.oe.editors;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.DataOEMessageFactory;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAccountType;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOrderID;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageUserVerifier;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.algo.AlgoDestination;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.message.SymbolOrderMessage;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.tm.calculator.PendingCalculators;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.ColorConstants;
import com.rentazo.fa.view.common.ui.ColoredButtonUtil;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.fa.view.oe.helpers.OEConfirmPane;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.oe.renderers.PriceFieldCellRenderer;
import com.rentazo.fa.view.spinnerkeys.SpinnerChangeVerifier;
import com.rentazo.util.OEMessageUtil;
import com.rentazo.util.OEUtil;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.table.TableCellEditor;

public abstract class PriceFieldCellEditor extends AbstractCellEditor implements TableCellEditor {
    /**
     * Passed to the PriceCellButton constructor; it is a constant true, so every cell button is
     * built with it set.
     */
    private static final boolean SUPPORT_STOP = true;

    /**
     * Holds the editor that most recently built an editor component for a table, keyed by
     * JTable.hashCode(). A later edit on the same table overwrites the entry, and nothing here
     * removes entries. The static lookup methods below reach an open popup through this map.
     */
    private static HashMap<Integer, PriceFieldCellEditor> tableEditorsMap = new HashMap<Integer, PriceFieldCellEditor>();

    /**
     * The component handed back to the table for the brief editing session; it shows the cell's
     * price text and which side of the cell the popup opened on.
     */
    private PriceFieldCellRenderer.PriceCellButton priceFieldButton =
            new PriceFieldCellRenderer.PriceCellButton(SUPPORT_STOP);
    /**
     * Non-null only between getTableCellEditorComponent and disposePopup; every reader checks both
     * null and visibility before using it.
     */
    private PriceEditPopup priceEditPopup = null;
    /**
     * Screen coordinates for the popup, reused and overwritten by each calculatePopupPosition
     * call.
     */
    private Point priceEditPopupLocation = new Point();
    /**
     * RIGHT or LEFT, telling which side of the cell the popup was placed on; reset to RIGHT at the
     * start of each edit.
     */
    private int horizontalPopupPosition = SwingConstants.RIGHT;
    private SymbolOrderMessage symbolOrderMessage = null;
    private Double originalPrice = null;
    /**
     * The cell value as passed in, returned unchanged by getCellEditorValue.
     */
    private Object originalValue = null;
    /**
     * Forwarded to each QuickSendQuotePanel; when false the quote buttons get no refresh timer and
     * change only when updateQuotes is called.
     */
    private boolean needsQuoteUpdateTimer = true;

    /**
     * Subclass hook that maps a cell to its order; a null result means no popup is built and the
     * cell just shows the button.
     */
    protected abstract SymbolOrderMessage getSymbolOrderMessage(JTable table, Object value, int row, int column);

    /**
     * Subclass hook for the starting price of orders whose type is neither 2 nor 3; see
     * getOrigPriceValue.
     */
    protected abstract Double getPriceValue(SymbolOrderMessage symbolMessage, Object value);

    /**
     * Returns the editor registered for this table only when its popup is visible and edits an
     * order whose ID matches the given one ignoring case; otherwise null, including when either
     * argument is null.
     */
    public static PriceFieldCellEditor getOrderEditor(JTable table, OrderMessage message) {
        boolean isEditing = false;
        PriceFieldCellEditor priceEditor = null;
        if (table != null && message != null) {
            priceEditor = tableEditorsMap.get(table.hashCode());
            if (priceEditor != null) {
                isEditing = priceEditor.isEditingOrder(message);
            }
        }
        return isEditing ? priceEditor : null;
    }

    /**
     * The order shown in this table's visible popup, or null when no editor is registered, the
     * popup is closed, or it has been disposed.
     */
    public static OrderMessage getEditingOrder(JTable table) {
        OrderMessage order = null;
        if (table != null) {
            PriceFieldCellEditor priceEditor = tableEditorsMap.get(table.hashCode());
            if (priceEditor != null) {
                order = priceEditor.getEditingOrder();
            }
        }
        return order;
    }

    /**
     * Routes a removal only to a popup editing that same order; the popup then closes itself.
     */
    public static void messageRemoved(JTable table, OrderMessage message) {
        PriceFieldCellEditor editor = getOrderEditor(table, message);
        if (editor != null) {
            editor.messageRemoved(message);
        }
    }

    /**
     * Routes an update only to a popup editing that same order; the popup refreshes or closes
     * depending on whether the order is still editable.
     */
    public static void messageUpdated(JTable table, OrderMessage message) {
        PriceFieldCellEditor editor = getOrderEditor(table, message);
        if (editor != null) {
            editor.messageAddedOrUpdated(message);
        }
    }

    /**
     * Does nothing when no popup is showing, so messages arriving after the popup closes are
     * dropped.
     */
    void messageRemoved(OrderMessage message) {
        if (priceEditPopup != null && priceEditPopup.isVisible()) {
            priceEditPopup.messageRemoved(message);
        }
    }

    void messageAddedOrUpdated(OrderMessage message) {
        if (priceEditPopup != null && priceEditPopup.isVisible()) {
            priceEditPopup.messageAddedOrUpdated(message);
        }
    }

    /**
     * Matching goes through isSameOrderID, so two messages whose ID text is equal ignoring case
     * count as the same order.
     */
    boolean isEditingOrder(OrderMessage inMessage) {
        boolean isEditingOrder = false;
        if (priceEditPopup != null && priceEditPopup.isVisible()) {
            OrderMessage editorOrderMessage = priceEditPopup.getOrderMessage();
            isEditingOrder = isSameOrderID(inMessage, editorOrderMessage);
        }
        return isEditingOrder;
    }

    OrderMessage getEditingOrder() {
        OrderMessage editorOrderMessage = null;
        if (priceEditPopup != null && priceEditPopup.isVisible()) {
            editorOrderMessage = priceEditPopup.getOrderMessage();
        }
        return editorOrderMessage;
    }

    /**
     * The side chosen by the last calculatePopupPosition; stays RIGHT when no popup was built for
     * the current edit.
     */
    public int getPopupEditorPosition() {
        return horizontalPopupPosition;
    }

    /**
     * needsQuoteUpdateTimer decides whether the popup's quote buttons are refreshed every 250 ms
     * by a timer.
     */
    public PriceFieldCellEditor(boolean needsQuoteUpdateTimer) {
        this.needsQuoteUpdateTimer = needsQuoteUpdateTimer;
    }

    /*-------------------------------------------------
     *    TableCellEditor interface methods
     *-------------------------------------------------*/
    @Override
    public Component getTableCellEditorComponent(JTable table,
                                                 Object value, boolean isSelected,
                                                 int row, int column) {
        //by default, JTables like to eat focus : override this default behaviour
        if (!table.getSurrendersFocusOnKeystroke()) {
            table.setSurrendersFocusOnKeystroke(true);
        }

        // Closes any popup left from a previous edit before building a new one, so each editor has
        // at most one popup.
        disposePopup();

        horizontalPopupPosition = SwingConstants.RIGHT;  // default
        originalValue = value;
        priceFieldButton.setFont(table.getFont());

        symbolOrderMessage = getSymbolOrderMessage(table, value, row, column);

        // initPriceFieldText decides whether this cell may be edited; the popup is built only when
        // it allows editing and an order was found.
        boolean canEdit = priceFieldButton.initPriceFieldText(value, symbolOrderMessage);
        if (canEdit && symbolOrderMessage != null) {
            // Pairs orders bypass the popup and are handed to the subclass, which opens its own
            // ticket.
            if (symbolOrderMessage.isPairsOrder()) {
                getPairsOrderAndShowTicket(table, symbolOrderMessage);
            } else {
                // The starting price goes into the popup, which later compares the chosen price
                // with it to decide whether anything changed.
                originalPrice = getOrigPriceValue(symbolOrderMessage, value);
                priceEditPopup =
                        new PriceEditPopup(SwingUtilities.windowForComponent(table), symbolOrderMessage,
                                           originalPrice, table.getFont());
                // Cell rectangle including intercell spacing, in table coordinates;
                // calculatePopupPosition converts it to screen coordinates after packing the
                // popup.
                Rectangle cellRect = table.getCellRect(row, column, true);
                calculatePopupPosition(table, cellRect);
                priceEditPopup.setLocation(priceEditPopupLocation.x, priceEditPopupLocation.y);
            }
        }

        // Updated after placement so the button can show the side the popup was put on.
        priceFieldButton.setState(isSelected, true, canEdit, horizontalPopupPosition);
        // Registering here is what lets the static lookup methods find this popup while it is
        // open.
        tableEditorsMap.put(table.hashCode(), this);

        //cancel the table's editing session and show the editor popup
        SwingUtilities.invokeLater(() -> {
            // Runs after the table has installed the returned component; cancelling then ends the
            // table's editing session without a value being written, leaving the modeless popup as
            // the only editor. Focus returns to the table before the dialog is shown.
            cancelCellEditing();
            debug("show priceEditPopup");
            if (priceEditPopup != null) {
                table.requestFocusInWindow();
                priceEditPopup.setVisible(true);
            }
        });

        return priceFieldButton;
    }

    protected abstract void getPairsOrderAndShowTicket(JTable table, SymbolOrderMessage symbolOrderMessage);

    /**
     * For order types 2 and 3, the ones isStop and isStopLimit test, the spinner starts at the
     * base price of field 63, the field sendPriceChange overwrites for those types; any other type
     * gets its price from the subclass. A null result is possible either way and leaves the
     * spinner at its default value.
     */
    private Double getOrigPriceValue(SymbolOrderMessage symbolOrderMessage, Object value) {
        Double price = null;
        int orderType = symbolOrderMessage.getOrderType();
        if (orderType == 2 || orderType == 3) {
            OEFieldPrice priceField = symbolOrderMessage.getPrice(63);
            if (priceField != null) {
                price = priceField.getBasePrice();
            }
        } else {
            price = getPriceValue(symbolOrderMessage, value);
        }
        return price;
    }

    /**
     * Puts the popup's left edge on the cell's last pixel column and its top one pixel above the
     * cell, then moves it to stay on screen. Example: table at screen x 200 and a cell at x 1600
     * with width 80 give x1 = 1800 and a popup x of 1879; a popup 250 wide would end at 2129, past
     * a last usable x of 1919, so it moves to 1800 - 250 = 1550 on the left and the side becomes
     * LEFT.
     */
    private void calculatePopupPosition(JTable table, Rectangle cellRect) {
        horizontalPopupPosition = SwingConstants.RIGHT;
        // Packing first makes the preferred size reflect the laid-out content before it is
        // measured.
        priceEditPopup.pack();
        Dimension popupSize = priceEditPopup.getPreferredSize();

        Point tableScreenPoint = table.getLocationOnScreen();
        int cellScreenX1 = cellRect.x + tableScreenPoint.x;    // left x of cell
        int cellScreenY1 = cellRect.y + tableScreenPoint.y;    // top y of cell
        int cellScreenX2 = cellScreenX1 + cellRect.width - 1;  // right x of cell
        int cellScreenY2 = cellScreenY1 + cellRect.height - 1; // bottom y of cell

        priceEditPopupLocation.x = cellScreenX1 + cellRect.width - 1;
        priceEditPopupLocation.y = cellScreenY1 - 1;

        // Tries the cell's four corners in turn until one falls inside a usable screen area; if
        // none does, the popup keeps its default spot with no adjustment.
        Rectangle screenArea = ILFrame.getScreenBoundsUseable(cellScreenX1, cellScreenY1);
        if (screenArea == null) {
            screenArea = ILFrame.getScreenBoundsUseable(cellScreenX2, cellScreenY1);
            if (screenArea == null) {
                screenArea = ILFrame.getScreenBoundsUseable(cellScreenX1, cellScreenY2);
                if (screenArea == null) {
                    screenArea = ILFrame.getScreenBoundsUseable(cellScreenX2, cellScreenY2);
                }
            }
        }

        if (screenArea != null) {
            int lastXOnScreen = screenArea.x + screenArea.width - 1;
            int lastYOnScreen = screenArea.y + screenArea.height - 1;

            if ((priceEditPopupLocation.x + popupSize.width) > lastXOnScreen) {
                horizontalPopupPosition = SwingConstants.LEFT;
                priceEditPopupLocation.x = cellScreenX1 - popupSize.width; // location on left side instead of right
            }
            // Vertical example: a cell spanning y 1000 to 1019, a popup 200 high and a last usable
            // y of 1079 give 999 + 200 > 1079, so the popup's bottom is aligned with the cell's
            // bottom at 1019 - 200 = 819.
            if ((priceEditPopupLocation.y + popupSize.height) > lastYOnScreen) {
                priceEditPopupLocation.y = cellScreenY2 - popupSize.height; // move up to align with bottom of cell
            }
        }
    }

    /**
     * Hides, disposes and drops the popup; with no popup it does nothing, and
     * PriceEditPopup.dispose itself ignores repeat calls.
     */
    private void disposePopup() {
        if (priceEditPopup != null) {
            if (priceEditPopup.isVisible()) {
                priceEditPopup.setVisible(false);
            }
            priceEditPopup.dispose();
            priceEditPopup = null;
        }
    }

    @Override
    public boolean isCellEditable(EventObject anEvent) {
        // Editing starts on any mouse event with at least one click that is not a drag, or on the
        // space key; other keys and other event types return false.
        if (anEvent instanceof MouseEvent) {
            MouseEvent me = (MouseEvent) anEvent;
            return (me.getID() != MouseEvent.MOUSE_DRAGGED) && (me.getClickCount() >= 1);
        }
        if (anEvent instanceof KeyEvent) {
            KeyEvent ke = (KeyEvent) anEvent;
            return ke.getKeyCode() == KeyEvent.VK_SPACE;
        }
        return false;
    }

    @Override
    public boolean shouldSelectCell(EventObject anEvent) {
        return true;
    }

    @Override
    public boolean stopCellEditing() {
        debug("stopCellEditing");
        fireEditingCanceled();
        return true;
    }

    @Override
    public void cancelCellEditing() {
        // Called on the event thread right after the editor component is installed, as well as by
        // the table itself.
        debug("cancelCellEditing");
        fireEditingCanceled();
    }

    @Override
    public Object getCellEditorValue() {
        debug("getCellEditorValue");

        return originalValue;
        // what value - doesn't matter - use the original
    }

    /**
     * Modeless undecorated dialog holding the price spinner, the optional quick-send quotes and an
     * order summary. It keeps its order, symbol data and order ID for its lifetime, closes on
     * focus loss, and reacts to order messages whose ID matches. Once isDisposed is set, every
     * incoming message is ignored.
     */
    private class PriceEditPopup extends JDialog implements WindowFocusListener,
                                                            OEMessageReceivedHandler<OEMessageReceivedEvent> {
        private NColoredButton sendButton = new NColoredButton();
        private NColoredButton closeButton = new NColoredButton();
        private QuickSendQuotePanel quickSendQuotePanel;
        private OrderSummary orderSummary;
        private SpinnerSkin.StyledPriceSpinner priceSpinner;
        private MyCommitAction myCommitAction = null;
        /**
         * The two colors of the inner frame lines drawn by FocusPaintedPanel.
         */
        private Color focusColor1 = null;
        private Color focusColor2 = null;

        private OrderMessage orderMessage = null;
        private SymbolData symbolData = null;
        private Double origPrice = null;
        /**
         * Captured once at construction; every incoming message is matched against it, ignoring
         * case.
         */
        private String orderID = null;
        /**
         * Atomic so only the first dispose does the work and message callbacks see the flag once
         * it is set.
         */
        private AtomicBoolean isDisposed = new AtomicBoolean(false);

        public PriceEditPopup(Window parent, SymbolOrderMessage message, Double price, Font font) {
            super(parent, Dialog.ModalityType.MODELESS);
            setUndecorated(true);

            orderMessage = message;
            symbolData = message.getSymbolData();
            origPrice = price;
            orderID = getOrderID(message);

            focusColor1 = LAFSettings.getFocusColor();
            // The second frame color is the focus color with alpha 80 out of 255, about a third
            // opaque.
            focusColor2 = new Color(focusColor1.getRed(), focusColor1.getGreen(), focusColor1.getBlue(), 80);

            // With market data disabled there is no quote panel, and the layout below drops that
            // column.
            if (!UserData.getMasterUser().isMarketDataDisabled()) {
                quickSendQuotePanel = new QuickSendQuotePanel(message, symbolData);
            }
            orderSummary = new OrderSummary(message, symbolData);
            JPanel priceAdjustPanel = initPriceSpinnerPanel(message, price);

            closeButton.setText("Close");

            CellConstraints cell = new CellConstraints();
            // Close sits in a column at least 40dlu wide with a growing gap on its left and a 5dlu
            // margin on its right, so it hugs the right edge.
            JPanel buttonPanel = new JPanel(new FormLayout("5dlu:grow, fill:[40dlu,default], 5dlu", "fill:default"));
            buttonPanel.add(closeButton, cell.xy(2, 1));

            FocusPaintedPanel panel = null;
            // Three content columns (price, quotes, summary) when quotes exist, two otherwise; the
            // button row spans all of them.
            if (quickSendQuotePanel != null) {
                panel = new FocusPaintedPanel(new FormLayout(
                        "2dlu, default, 1dlu, default, 1dlu, default, 2dlu",
                        "2dlu, fill:default:grow, 1dlu, default, 2dlu"));

                panel.add(priceAdjustPanel, cell.xy(2, 2));
                panel.add(quickSendQuotePanel, cell.xy(4, 2));
                panel.add(orderSummary, cell.xy(6, 2));
                panel.add(buttonPanel, cell.xyw(2, 4, 5));
            } else {
                panel = new FocusPaintedPanel(new FormLayout(
                        "2dlu, default, 1dlu, default, 2dlu",
                        "2dlu, fill:default:grow, 1dlu, default, 2dlu"));

                panel.add(priceAdjustPanel, cell.xy(2, 2));
                panel.add(orderSummary, cell.xy(4, 2));
                panel.add(buttonPanel, cell.xyw(2, 4, 3));
            }

            panel.setFocusColors(focusColor1, focusColor2);
            panel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

            // Applies the table's font to the whole panel tree so the popup text matches the cell.
            View.changeFontStatic(panel, font);

            setContentPane(panel);
            // Validated before the preferred size is read so the dialog is sized to the laid-out
            // content.
            panel.invalidate();
            panel.validate();
            Dimension pref = panel.getPreferredSize();
            setSize(pref.width, pref.height);

            // event handling
            priceSpinner.getTextField().addActionListener((ActionEvent ae) -> {
                // Enter in the price field and the Send button both go through handleOkAction,
                // which commits and reads the spinner value.
                handleOkAction();
            });

            sendButton.addActionListener((ActionEvent ae) -> {
                handleOkAction();
            });

            closeButton.addActionListener((ActionEvent ae) -> {
                handleCancelAction();
            });

            // Focus loss is what closes the popup when the user clicks elsewhere; see
            // windowLostFocus.
            addWindowFocusListener(this);
        }

        /**
         * Also assigns the priceSpinner field, which the constructor's listeners use, so it must
         * run before they are added.
         */
        private JPanel initPriceSpinnerPanel(SymbolOrderMessage message, Double price) {
            // Whether the spinner may go below zero depends on the order and symbol, as decided by
            // OEUtil.
            boolean allowNegative = OEUtil.isAllowNegativeLimitPrice(message, symbolData);
            priceSpinner =
                    SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.VERTICAL_BIG_BUTTONS, 7, false, allowNegative);
            priceSpinner.setSymbolData(symbolData);
            // A null starting price leaves the spinner at its default value.
            if (price != null) {
                priceSpinner.setPrice(price.doubleValue());
            }

            //set up typing for Enter to be Commit, not Close
            ActionMap amap = NSwingUtils.getSpinnerTextComponent(priceSpinner).getActionMap();
            // Replaced only when the text component defines this action; otherwise Enter keeps its
            // default binding and dispose has nothing to restore.
            Action origAction = amap.get("notify-field-accept");
            if (origAction != null) {
                myCommitAction = new MyCommitAction(origAction);
                amap.put("notify-field-accept", myCommitAction);
            }

            setSideColoring(message);

            sendButton.setIcon(ViewDefaults.getGreenCheckSmall());
            sendButton.setText("Send");
            sendButton.setIconTextGap(ScaleUtil.deriveSize(1));

            CellConstraints cell = new CellConstraints();
            JPanel panel =
                    new JPanel(new FormLayout("4dlu, default, 4dlu", "1dlu:grow, default, 1dlu:grow, default, 1dlu"));
            panel.add(priceSpinner, cell.xy(2, 2));
            panel.add(sendButton, cell.xy(2, 4));

            // Titled Stop Price for order types 2 and 3, matching the field the starting price
            // came from; every other type is titled Limit Price.
            if (!PriceFieldCellEditor.isStop(message) && !PriceFieldCellEditor.isStopLimit(message)) {
                panel.setBorder(ViewDefaults.getTitleBorder("Limit Price", SwingConstants.LEFT));
            } else {
                panel.setBorder(ViewDefaults.getTitleBorder("Stop Price", SwingConstants.LEFT));
            }
            return panel;
        }

        /**
         * Delegates to the replaced action but always reports itself enabled, so the key binding
         * dispatches it instead of skipping it as disabled. dispose puts the original action back.
         */
        private class MyCommitAction extends AbstractAction {
            Action origAction = null;

            public MyCommitAction(Action previous) {
                origAction = previous;
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                origAction.actionPerformed(e);
            }

            @Override
            public boolean isEnabled() {
                return true;
            }
        }

        @Override
        public void dispose() {
            // Only the first call restores the Enter binding, drops the order, disposes the child
            // panels (which stops the quote timer) and then the dialog; later calls do nothing.
            if (isDisposed.compareAndSet(false, true)) {
                if (myCommitAction != null && priceSpinner != null) {
                    ActionMap amap = NSwingUtils.getSpinnerTextComponent(priceSpinner).getActionMap();
                    amap.put("notify-field-accept", myCommitAction.origAction);
                }
                orderMessage = null;
                if (quickSendQuotePanel != null) {
                    quickSendQuotePanel.dispose();
                }
                orderSummary.dispose();
                super.dispose();
            }
        }

        public OrderMessage getOrderMessage() {
            // Null once disposed, so isEditingOrder and getEditingOrder treat a disposed popup as
            // editing nothing.
            return isDisposed.get() ? null : orderMessage;
        }

        private void handleOkAction() {
            handlePriceChange(getPrice());
        }

        /**
         * Removing the focus listener first keeps the dispose below from firing windowLostFocus
         * into handleCancelAction. The fields are copied to locals because disposePopup clears
         * orderMessage. A price equal to the starting one sends nothing; a null starting price
         * always sends.
         */
        private void handlePriceChange(double modifiedPrice) {
            removeWindowFocusListener(this);
            Double startingPrice = origPrice;
            Container parent = getParent();
            OrderMessage message = orderMessage;
            SymbolData sd = symbolData;
            PriceFieldCellEditor.this.disposePopup();
            if (startingPrice == null || modifiedPrice != startingPrice.doubleValue()) {
                // Deferred so the popup is gone before any confirmation dialog appears. The
                // order's state is checked again when the task runs, and the replace is sent only
                // if canEdit and PendingCalculators.isPending both hold then.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        boolean canEdit = message.canEdit() && PendingCalculators.isPending(message);
                        if (canEdit) {
                            new PriceChangeHandler(parent, message, sd).sendPriceChange(modifiedPrice);
                        }
                    }
                });
            }
        }

        /**
         * Closes without sending; shared by the Close button, focus loss and order removal.
         */
        private void handleCancelAction() {
            removeWindowFocusListener(this);
            PriceFieldCellEditor.this.disposePopup();
        }

        public void setMarketAndSend() {
            // Double.MAX_VALUE is the value PriceChangeHandler.sendPriceChange reads as convert to
            // market; it never equals an ordinary starting price, so it is not dropped as
            // unchanged.
            handlePriceChange(Double.MAX_VALUE);
        }

        public void setPriceAndSend(double price) {
            handlePriceChange(price);
        }

        public double getPrice() {
            // Commits the typed text first so a value typed but not yet accepted is used; if the
            // commit throws, the exception is logged and whatever price the spinner holds is
            // returned.
            try {
                priceSpinner.commitEditNotEmpty();
            } catch (Exception e) {
                StringOut.printException(e);
            }

            return priceSpinner.getPrice();
        }

        private void setSideColoring(OrderMessage message) {
            // Colors the spinner buttons by side; sides other than the five cases keep the
            // spinner's default button color.
            int side = getOrderSide(message);
            Color buttonColor = SpinnerSkin.getDefaultButtonColor();
            switch (side) {
                case 1:
                    buttonColor = OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.BUY,
                                                                      OEColorDefaults.COLOR_TYPE.BACKGROUND);
                    break;

                case 2:
                    buttonColor = OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SELL,
                                                                      OEColorDefaults.COLOR_TYPE.BACKGROUND);
                    break;

                case 3:
                    buttonColor = OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SELLSHORT,
                                                                      OEColorDefaults.COLOR_TYPE.BACKGROUND);
                    break;

                case 6:
                    buttonColor = OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SSX,
                                                                      OEColorDefaults.COLOR_TYPE.BACKGROUND);
                    break;

                // 99 never comes from the message itself; getOrderSide produces it.
                case 99:
                    buttonColor = OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.BUYCOVER,
                                                                      OEColorDefaults.COLOR_TYPE.BACKGROUND);
                    break;
            }

            priceSpinner.setButtonColor(buttonColor);
        }

        private int getOrderSide(OrderMessage message) {
            // Returns the message's trade type, except that type 1 becomes 99 when field 87 is an
            // account-type field whose display string equals the short label. Example: trade type
            // 1 with that account type yields 99, which setSideColoring paints with the BUYCOVER
            // color.
            int side = message.getTradeType();
            if (side == 1) {
                //check for short
                OEField field = message.findField(87);
                if (field instanceof OEFieldAccountType) {
                    OEFieldAccountType accountType = (OEFieldAccountType) field;
                    if (accountType.getDisplayString().equals(OrderEntryStrings.LABEL_ATYPE_SHORT)) {
                        side = 99;
                    }
                }
            }
            return side;
        }

        public void messageRemoved(OrderMessage message) {
            // The disposed check keeps a closed popup from acting; a matching removal closes it on
            // the event thread.
            if (isDisposed.get()) {
                return;
            }

            String inOrderID = getOrderID(message);
            if (orderID.equalsIgnoreCase(inOrderID)) {
                SwingUtilities.invokeLater(() -> {
                    handleCancelAction();
                });
            }
        }

        public void messageAddedOrUpdated(OrderMessage message) {
            if (isDisposed.get()) {
                return;
            }

            // Converted to an OEMessage when needed because handleUpdate takes one; the refresh
            // itself runs later on the event thread.
            String inOrderID = getOrderID(message);
            if (orderID.equalsIgnoreCase(inOrderID)) {
                OEMessage oeMessage = null;
                if (message instanceof OEMessage) {
                    oeMessage = (OEMessage) message;
                } else {
                    oeMessage = message.toOEMessage();
                }
                OEMessage finalOEMessage = oeMessage;
                SwingUtilities.invokeLater(() -> {
                    handleUpdate(finalOEMessage);
                });
            }
        }

        @Override
        public void handleMessage(OEMessageReceivedEvent e) {
            if (isDisposed.get()) {
                return;
            }
            OEMessage message = e.getMessage();

            // Only messages with ID 16 whose order ID matches are acted on; null and all other
            // messages are ignored.
            if (message != null && message.getID() == 16) {
                String inOrderID = getOrderID(message);
                if (orderID.equalsIgnoreCase(inOrderID)) {
                    SwingUtilities.invokeLater(() -> {
                        handleUpdate(message);
                    });
                }
            }
        }

        protected void handleUpdate(OEMessage message) {
            // Checked again because the popup may have closed between scheduling and running. An
            // order that can no longer be edited or is no longer pending closes the popup;
            // otherwise the summary and quotes are refreshed.
            if (!isDisposed.get()) {
                boolean canEdit = message.canEdit() && PendingCalculators.isPending(message);
                if (!canEdit) {
                    PriceFieldCellEditor.this.disposePopup();
                } else {
                    orderSummary.updateSummary(message, symbolData);
                    if (quickSendQuotePanel != null) {
                        quickSendQuotePanel.updateQuotes(message, symbolData);
                    }
                }
            }
        }

        @Override
        public void windowGainedFocus(WindowEvent e) {
            debug("focusGained");
            // Sends keyboard focus to the price text so the user can type a price at once.
            priceSpinner.getTextField().requestFocusInWindow();
        }

        @Override
        public void windowLostFocus(WindowEvent e) {
            debug("focusLost");
            // Any click outside the popup closes it without sending.
            handleCancelAction();
        }
    }

    private static boolean isSameOrderID(OrderMessage message1, OrderMessage message2) {
        // getOrderID returns empty text rather than null, so the comparison needs no null check.
        String orderID1 = getOrderID(message1);
        String orderID2 = getOrderID(message2);
        return orderID1.equalsIgnoreCase(orderID2);
    }

    private static String getOrderID(OrderMessage message) {
        String orderID = null;
        if (message != null) {
            // Reads the display string of field 253; the method never returns null.
            OEField field = message.findField(253);
            if (field != null) {
                orderID = field.getDisplayString();
            }
        }
        if (orderID == null) {
            orderID = "";
        }
        return orderID;
    }

    private static void debug(String text) {
        // All debug output goes through StringOut with this class's prefix.
        StringOut.println("PriceFieldCellEditor - " + text);
    }

    private static boolean isStop(OrderMessage orderMessage) {
        return isOrderType(orderMessage, 2);
    }

    private static boolean isStopLimit(OrderMessage orderMessage) {
        return isOrderType(orderMessage, 3);
    }

    private static boolean isOrderType(OrderMessage orderMessage, int inOrderType) {
        boolean status = false;
        // A null message is reported as no match for any order type.
        if (orderMessage != null) {
            status = inOrderType == orderMessage.getOrderType();
        }
        return status;
    }

    /**
     * Shows clickable Last, Bid and Ask prices and, when allowed, a Mkt button; a click sends that
     * price, or a market conversion, through the popup.
     */
    private class QuickSendQuotePanel extends JPanel {
        // order types that may be changed to a MKT order
        private int[] allowChangeToMkt = {1, 6, 34, 33, 27};

        private QuoteFields quoteFields = null;

        QuickSendQuotePanel(OrderMessage orderMessage, SymbolData sd) {
            // QuoteFields must exist before addComponents places its buttons; setSymbolData then
            // fills them and starts the timer if there is one.
            this.quoteFields = new QuoteFields(needsQuoteUpdateTimer);

            addComponents(quoteFields, orderMessage, sd);
            quoteFields.setSymbolData(sd);
            updateQuotes(orderMessage, sd);
        }

        public void dispose() {
            quoteFields.dispose();
        }

        private void addComponents(QuoteFields quoteFields, OrderMessage orderMessage, SymbolData sd) {
            CellConstraints cell = new CellConstraints();
            JPanel panel =
                    new JPanel(new FormLayout("2dlu, default, 1dlu, default, 2dlu", "1dlu, default, default, default, 2dlu:grow, default, 1dlu"));
            panel.add(new JLabel("Last"), cell.xy(2, 2));
            panel.add(quoteFields.lastField, cell.xy(4, 2));

            panel.add(new JLabel("Bid"), cell.xy(2, 3));
            panel.add(quoteFields.bidField, cell.xy(4, 3));

            panel.add(new JLabel("Ask"), cell.xy(2, 4));
            panel.add(quoteFields.askField, cell.xy(4, 4));

            // The Mkt row is added only when the order may become a market order; the Last, Bid
            // and Ask rows are always present.
            if (allowChangeToMarket(orderMessage, sd)) {
                panel.add(new JLabel("Mkt"), cell.xy(2, 6));
                panel.add(quoteFields.mktField, cell.xy(4, 6));
            }

            panel.setBorder(ViewDefaults.getTitleBorder("Quick Send", SwingConstants.LEFT));
            setLayout(new FormLayout("fill:default:grow,", "fill:default:grow"));
            add(panel, cell.xy(1, 1));
        }

        //can this order be changed to a MKT order - now and during revisions
        private boolean allowChangeToMarket(OrderMessage orderMessage, SymbolData symbolData) {
            // Each check returns false at once: null inputs, child orders per
            // OEMessageUtil.isMLSChildOrder, synthetic symbols, a type outside allowChangeToMkt,
            // or a destination without type 0. Only when all pass is the Mkt button shown.
            if ((orderMessage != null) && (symbolData != null)) {
                if (OEMessageUtil.isMLSChildOrder(orderMessage)) {
                    return false;
                }
                if (symbolData.isSyntheticSymbol()) {
                    return false;
                }
                int currentOrderType = orderMessage.getOrderType();
                boolean allow = false;
                for (int allowed : allowChangeToMkt) {
                    if (currentOrderType == allowed) {
                        allow = true;
                    }
                }
                if (!allow) {
                    return false;
                }

                if (!doesDestinationSupportMKT(orderMessage, symbolData)) {
                    return false;
                }

                return true;
            }
            return false;
        }

        private boolean doesDestinationSupportMKT(OrderMessage orderMessage, SymbolData symbolData) {
            // Type 0 is the order type sendPriceChange writes when converting to market, so the
            // destination's supported list must contain it; with no destination found, market is
            // not offered.
            boolean mktSupported = false;

            OEFieldDestination destField = getDestination(orderMessage, symbolData);
            if (destField != null) {
                List<Integer> supportedOrderTypes = OEView.getOrderTypesSupported(destField, symbolData, true);
                mktSupported = supportedOrderTypes.contains(0);
            }
            return mktSupported;
        }

        private OEFieldDestination getDestination(OrderMessage oeMessage, SymbolData symbolData) {
            OEFieldDestination destField = null;
            // look up the destination field of the order's destination
            OEField field = oeMessage.findField(42);
            if (field != null) {
                String destName = field.getDisplayString();
                AlgoDestination algoDest = AlgoStrategyUtil.getAlgoDestination(destName, symbolData, false);
                if (algoDest != null) {
                    destField = algoDest.getDestinationField();
                    algoDest.dispose();
                }
            }
            return destField;
        }

        public void updateQuotes(OrderMessage origMessage, SymbolData symbolData) {
            // Refreshes every quote button from the symbol data held by QuoteFields, then
            // invalidates so new text widths are laid out.
            quoteFields.updateQuotes();
            invalidate();
        }

        /**
         * Owns the quote buttons and an optional repeating 250 ms timer that rereads them from the
         * stored SymbolData. Coalescing merges queued ticks into one when the event thread falls
         * behind. dispose must be called to stop the timer.
         */
        private class QuoteFields {
            /**
             * Integer.MAX_VALUE is not an attribute ID; it marks this as the market button in
             * updateValue and in the click handler.
             */
            private QuoteButton mktField = new QuoteButton(Integer.MAX_VALUE);
            /**
             * The remaining IDs are SymbolData attribute IDs read as PriceAD values; 116 is also
             * the attribute getLastTradePrice reads.
             */
            private QuoteButton lastField = new QuoteButton(116);
            private QuoteButton bidField = new QuoteButton(35);
            private QuoteButton askField = new QuoteButton(34);
            private QuoteButton pcloseField = new QuoteButton(121);
            private QuoteButton openField = new QuoteButton(111);
            private SymbolData symbolData = null;
            private Timer updateTimer = null;

            public QuoteFields(boolean needsUpdateTimer) {

                if (needsUpdateTimer) {
                    updateTimer = new Timer(250, (e) -> {
                        updateQuotes();
                    });
                    updateTimer.setRepeats(true);
                    updateTimer.setCoalesce(true);
                }
            }

            public void setSymbolData(SymbolData sd) {
                // A non-null symbol fills the buttons at once and starts the timer; null blanks
                // them and stops it.
                symbolData = sd;
                if (sd != null) {
                    updateQuotes();
                    if (updateTimer != null) {
                        updateTimer.start();
                    }
                } else {
                    clear();
                    if (updateTimer != null) {
                        updateTimer.stop();
                    }
                }
            }

            public void updateQuotes() {
                // Read into a local once so every button in this pass uses the same SymbolData.
                SymbolData sd = symbolData;
                if (sd != null) {
                    mktField.updateValue(sd);
                    lastField.updateValue(sd);
                    bidField.updateValue(sd);
                    askField.updateValue(sd);
                    pcloseField.updateValue(sd);
                    openField.updateValue(sd);
                }
            }

            public void clear() {
                mktField.clear();
                lastField.clear();
                bidField.clear();
                askField.clear();
                pcloseField.clear();
                openField.clear();
            }

            public void dispose() {
                // The timer is stopped before the buttons are cleared so no later tick refills
                // them.
                if (updateTimer != null) {
                    updateTimer.stop();
                }

                mktField.dispose();
                lastField.dispose();
                bidField.dispose();
                askField.dispose();
                pcloseField.dispose();
                openField.dispose();
            }

            /**
             * A quote shown as a button: price holds the number behind its text, with
             * Double.MAX_VALUE meaning no quote, in which case a click does nothing. The market
             * button ignores price and always asks for a market conversion.
             */
            private class QuoteButton extends NColoredButton {
                private int symbolFieldID = -1;
                private double price = Double.MAX_VALUE;

                QuoteButton(int fieldID) {
                    this(fieldID, 6);
                }

                QuoteButton(int fieldID, int columns2) {
                    super();
                    symbolFieldID = fieldID;
                    setBorderInsets(new Insets(3, 3, 3, 5));

                    // A single space, the same placeholder setText uses for empty text, keeps the
                    // button's height while no quote is shown.
                    super.setText(" ");
                    setIcon(ViewDefaults.getGreenCheckSmall());
                    setIconTextGap(ScaleUtil.deriveSize(1));
                    setHorizontalAlignment(SwingConstants.LEFT);
                    setFocusable(false);

                    // color quote buttons using blue for a medium darkish tone
                    int lumFg = ColoredButtonUtil.getLuminence2(LAFSettings.getTextFgColor());
                    // Chooses the blend by the luminance of the theme's text color: below 100 the
                    // fixed blue and light-blue tones are mixed in at one set of weights,
                    // otherwise at another.
                    if (lumFg < 100) {
                        setForeground(LookAndFeelUtil.blendColor(LAFSettings.getTextFgColor(), new Color(
                                0x00, 0x40, 0x80), 0.25, 0.75));
                        setBackground(LookAndFeelUtil.blendColor(LAFSettings.getTextBgColor(), new Color(0xe0,
                                                                                                         0xe0, 0xf0), 0.50, 0.50));
                    } else {
                        setForeground(LookAndFeelUtil.blendColor(LAFSettings.getTextFgColor(), new Color(
                                0x00, 0x40, 0x80), 0.80, 0.20));
                        setBackground(LookAndFeelUtil.blendColor(LAFSettings.getTextBgColor(), new Color(0xe0,
                                                                                                         0xe0, 0xf0), 0.75, 0.25));
                    }

                    addActionListener(e -> {
                        // priceEditPopup is read from the outer editor when clicked; the button
                        // lives inside that popup, so it is the one showing.
                        if (symbolFieldID == Integer.MAX_VALUE) {
                            priceEditPopup.setMarketAndSend();
                        } else if (price != Double.MAX_VALUE) {
                            priceEditPopup.setPriceAndSend(price);
                        }
                    });
                }

                public void dispose() {
                    clear();
                }

                @Override
                public void setText(String str) {
                    // Null or empty text becomes a single space so clearing never collapses the
                    // text line.
                    if (str == null || str.length() == 0) {
                        str = " ";
                    }
                    super.setText(str);
                }

                public void clear() {
                    setPrice(Double.MAX_VALUE, null);
                }

                /**
                 * Stores the number and its display text together so a click sends the price that
                 * is shown.
                 */
                private void setPrice(double price, String priceString) {
                    this.price = price;
                    setText(priceString);
                }

                public void updateValue(SymbolData sd) {
                    // The market button always shows MKT; any other button shows its attribute's
                    // PriceAD value and text, or clears when the attribute is missing or of
                    // another type.
                    if (symbolFieldID == Integer.MAX_VALUE) {
                        setPrice(Integer.MAX_VALUE, "MKT");
                    } else {
                        SymbolAttributeData attr = null;
                        if (sd != null) {
                            attr = sd.getAttribute(symbolFieldID);
                        }
                        if (attr != null && attr instanceof PriceAD) {
                            double value = ((PriceAD) attr).getDoubleValue();
                            String valueStr = attr.toString();
                            setPrice(value, valueStr);
                        } else {
                            clear();
                        }
                    }
                }

                /**
                 * Keeps every quote button at least as wide as 999,999.99 in the current font plus
                 * a scaled 10-pixel margin, so the column does not jump as prices change length.
                 */
                @Override
                public Dimension getMinimumSize() {
                    FontMetrics fm = getFontMetrics(getFont());
                    int minw = fm.stringWidth("999,999.99") + ScaleUtil.deriveSize(10);
                    Dimension min = super.getMinimumSize();
                    if (min.width < minw) {
                        min.width = minw;
                    }
                    return min;
                }

                /**
                 * The preferred width never falls below the minimum computed above.
                 */
                @Override
                public Dimension getPreferredSize() {
                    Dimension pref = super.getPreferredSize();
                    Dimension min = getMinimumSize();
                    if (pref.width < min.width) {
                        pref.width = min.width;
                    }
                    return pref;
                }
            }
        }
    }

    /**
     * Read-only panel showing side, symbol, sizes, account, destination and price rows;
     * updateSummary rewrites the labels in place on each matching order update.
     */
    private class OrderSummary extends JPanel {
        private CellConstraints cell = new CellConstraints();
        private JLabel sideField = new JLabel();
        private JLabel symbolField = new JLabel();
        private JLabel quantityField = new JLabel();
        private JLabel priceField1 = new JLabel();
        private JLabel accountField = new JLabel();
        private JLabel orderTypeField1 = new JLabel();
        private JLabel orderTypeField2 = new JLabel();
        private JLabel leavesField = new JLabel();
        private JLabel priceField2 = new JLabel();
        private JLabel destField = new JLabel();

        OrderSummary(OrderMessage orderMessage, SymbolData sd) {
            JPanel orderSummaryPanel = initOrderSummaryPanel();

            setLayout(new FormLayout("fill:default, 0px:grow", "fill:default:grow"));
            add(orderSummaryPanel, cell.xy(1, 1));
            updateSummary(orderMessage, sd);
        }

        /**
         * Holds nothing that needs releasing; the popup calls it during its own dispose.
         */
        public void dispose() {
        }

        private JPanel initOrderSummaryPanel() {
            // Rows 7 and 8 hold the price lines; row 8 is made visible only for order type 3.
            JPanel panel = new JPanel(
                    new FormLayout("2dlu, default, 5dlu, default, 2dlu", "1dlu, default, default, default, default, default, default, default, 1dlu:grow"));
            panel.add(sideField, cell.xy(2, 2));
            panel.add(symbolField, cell.xy(4, 2));

            panel.add(new JLabel("Size"), cell.xy(2, 3));
            panel.add(quantityField, cell.xy(4, 3));

            panel.add(new JLabel("Leaves"), cell.xy(2, 4));
            panel.add(leavesField, cell.xy(4, 4));

            panel.add(new JLabel("Acct"), cell.xy(2, 5));
            panel.add(accountField, cell.xy(4, 5));

            panel.add(new JLabel("Dest"), cell.xy(2, 6));
            panel.add(destField, cell.xy(4, 6));

            panel.add(orderTypeField1, cell.xy(2, 7));
            panel.add(priceField1, cell.xy(4, 7));

            panel.add(orderTypeField2, cell.xy(2, 8));
            panel.add(priceField2, cell.xy(4, 8));

            panel.setBorder(ViewDefaults.getTitleBorder("Order Summary", SwingConstants.LEFT));

            return panel;
        }

        /**
         * Type 3 uses both price rows, STOP then LMT; type 2 shows the stop price in row 1 under
         * the order's type name; every other type shows the limit price there. Example: a type 3
         * order with stop 10.50 and limit 10.60 shows STOP 10.50 above LMT 10.60.
         */
        public void updateSummary(OrderMessage origMessage, SymbolData symbolData) {
            String symbol = getSymbol(origMessage, symbolData);
            String side = getSide(origMessage);
            String accountName = getAccount(origMessage);
            String quantity = getOrderQuantity(origMessage);
            String orderTypeStr = getOrderType(origMessage);
            String leaves = getLeavesQuantity(origMessage);
            String lmtPrice = getOrderLimitPrice(origMessage, symbolData);
            String stopPrice = getOrderStopPrice(origMessage, symbolData);
            String dest = getDestination(origMessage);

            symbolField.setText(symbol);
            sideField.setText(side);
            quantityField.setText(quantity);
            leavesField.setText(leaves);
            accountField.setText(accountName);
            destField.setText(dest);

            // Overwritten just below for type 3 orders.
            orderTypeField1.setText(orderTypeStr);

            int orderType = origMessage.getOrderType();
            if (orderType == 3) {
                orderTypeField1.setText("STOP");
                orderTypeField2.setText("LMT");
                priceField1.setText(stopPrice);
                priceField2.setText(lmtPrice);
                orderTypeField2.setVisible(true);
                priceField2.setVisible(true);
            } else {
                orderTypeField2.setText("");
                priceField2.setText("");
                orderTypeField2.setVisible(false);
                priceField2.setVisible(false);
                if (orderType == 2) {
                    priceField1.setText(stopPrice);
                } else {
                    priceField1.setText(lmtPrice);
                }
            }

            // Invalidated so changed label widths are picked up on the next layout.
            invalidate();
        }

        private String getSymbol(OrderMessage message, SymbolData sd) {
            return sd.getDisplaySymbolString(false);
        }

        /**
         * Display string of field 26 in upper case, or null when the field is missing.
         */
        private String getSide(OrderMessage oeMessage) {
            String value = null;
            OEField field = oeMessage.findField(26);
            if (field != null) {
                value = field.getDisplayString();
            }
            if (value != null) {
                value = value.toUpperCase();
            }
            return value;
        }

        private String getOrderType(OrderMessage oeMessage) {
            String value = null;
            OEField field = oeMessage.findField(27);
            if (field != null) {
                value = field.getDisplayString();
            }
            return value;
        }

        /**
         * Integer value of field 22, or 0 when it is missing.
         */
        private String getOrderQuantity(OrderMessage oeMessage) {
            int value = 0;
            OEField field = oeMessage.findField(22);
            if (field != null) {
                value = field.getDataAsInt();
            }
            return formatQtyString(value);
        }

        /**
         * Prefers field 37 and falls back to field 22, the one getOrderQuantity shows, so an order
         * without 37 shows its full size as leaves; 0 when neither exists.
         */
        private String getLeavesQuantity(OrderMessage oeMessage) {
            int value = 0;
            OEField field = oeMessage.findField(37);
            if (field != null) {
                value = field.getDataAsInt();
            } else {
                field = oeMessage.findField(22);
                if (field != null) {
                    value = field.getDataAsInt();
                }
            }
            return formatQtyString(value);
        }

        /**
         * With symbol data, the raw double is rounded and rendered through the symbol's server and
         * display price bases; without it, the field's own display string is used. Null when field
         * 61 is absent.
         */
        private String getOrderLimitPrice(OrderMessage oeMessage, SymbolData sd) {
            String value = null;
            OEField field = oeMessage.findField(61);
            if (field != null) {
                String display = null;
                if (sd != null) {
                    display =
                            NumberFormatUtil.roundDoubleToDollarDisplay(field.getDataAsDouble(), sd.getServerPriceBase(),
                                                                        sd.getDisplayPriceBase());
                } else {
                    display = field.getDisplayString();
                }
                value = display;
            }
            return value;
        }

        /**
         * Same formatting as the limit price but only for order types 2 and 3; every other type
         * gets null.
         */
        private String getOrderStopPrice(OrderMessage oeMessage, SymbolData sd) {
            String value = null;
            int orderType = oeMessage.getOrderType();
            if (orderType == 2 || orderType == 3) {
                OEField field = oeMessage.findField(63);
                if (field != null) {
                    String display = null;
                    if (sd != null) {
                        display = NumberFormatUtil.roundDoubleToDollarDisplay(field.getDataAsDouble(), sd
                                .getServerPriceBase(), sd.getDisplayPriceBase());
                    } else {
                        display = field.getDisplayString();
                    }
                    value = display;
                }
            }
            return value;
        }

        /**
         * The first present of fields 888, 885 and 42 wins; empty text when none exist.
         */
        private String getDestination(OrderMessage oeMessage) {
            String value = null;
            OEField field = oeMessage.findField(888);
            if (field != null) {
                value = field.getDisplayString();
            } else {
                field = oeMessage.findField(885);
                if (field != null) {
                    value = field.getDisplayString();
                } else {
                    field = oeMessage.findField(42);
                    if (field != null) {
                        value = field.getDisplayString();
                    }
                }
            }
            if (value == null) {
                value = "";
            }
            return value;
        }

        /**
         * Field 145, else field 24; empty text when neither exists.
         */
        private String getAccount(OrderMessage oeMessage) {
            String value = null;
            OEField field = oeMessage.findField(145);
            if (field != null) {
                value = field.getDisplayString();
            } else {
                field = oeMessage.findField(24);
                if (field != null) {
                    value = field.getDisplayString();
                }
            }
            if (value == null) {
                value = "";
            }
            return value;
        }

        private String formatQtyString(int value) {
            return Integer.toString(value);
        }
    }

    /**
     * One-shot sender: each instance verifies and sends one replace message, then drops its
     * references, so it must not be reused.
     */
    private static class PriceChangeHandler {
        private Container parent;
        private OrderMessage orderMessage;
        private SymbolData symbolData;

        public PriceChangeHandler(Container parent, OrderMessage orderMessage, SymbolData symbolData) {
            this.parent = parent;
            this.orderMessage = orderMessage;
            this.symbolData = symbolData;
        }

        /**
         * Returns false when a check or confirmation is declined or sendMessage reports failure. A
         * market conversion skips verifyPriceChange entirely.
         */
        public boolean sendPriceChange(double modifiedPrice) {
            double lastTradePrice = getLastTradePrice(symbolData);
            boolean isChangeToMarketOrder = false;
            if (modifiedPrice == Double.MAX_VALUE) {
                isChangeToMarketOrder = true;
            }

            // All copied fields below come from this one converted snapshot of the order.
            OEMessage origMessage = orderMessage.toOEMessage();

            boolean valid = true;
            if (!isChangeToMarketOrder) {
                valid = verifyPriceChange(parent, origMessage, modifiedPrice, symbolData);
            }

            if (valid) {
                // The replace message has ID 56 and copies a fixed set of fields from the
                // original; the order ID is a new OEFieldOrderID built from field 17.
                OEMessage replaceMessage =
                        DataOEMessageFactory.createOEMessage(56, origMessage.findField(60));
                // Tagged with the current connection ID from OEServerConnection.
                replaceMessage.addField(new OEFieldLong(51, OEServerConnection
                        .getConnectionID()));
                OEFieldOrderID orderID = new OEFieldOrderID(origMessage.findField(17));
                replaceMessage.addField(orderID);
                replaceMessage.addField(origMessage.findField(60));
                replaceMessage.addField(origMessage.findField(29));
                replaceMessage.addField(origMessage.findField(19));
                replaceMessage.addField(origMessage.findField(24));
                replaceMessage.addField(origMessage.findField(26));
                replaceMessage.addField(origMessage.findField(87));
                replaceMessage.addField(origMessage.findField(104));
                // Adds the symbol's getVolAve20 value and its tick increment at the last trade
                // price; with no last trade, that increment is taken at price 0.
                replaceMessage.addField(new OEFieldLong(1201, symbolData.getVolAve20()));
                replaceMessage.addField(new OEFieldDouble(1202, symbolData
                        .getTickIncrement(lastTradePrice)));

                // A market change sets order type 0 and puts the last trade price in field 61.
                // Otherwise the new price goes to field 63 for types 2 and 3 and to field 61 for
                // all others, the fields OrderSummary shows for those types.
                if (isChangeToMarketOrder) {
                    replaceMessage.replaceField(new OEFieldOrderType(0));
                    replaceMessage.replaceField(new OEFieldDouble(61, lastTradePrice));
                } else {
                    boolean isStop = isStop(orderMessage);
                    boolean isStopLimit = isStopLimit(orderMessage);
                    if (isStop) {
                        replaceMessage.replaceField(new OEFieldDouble(63, modifiedPrice));
                    } else if (isStopLimit) {
                        replaceMessage.replaceField(new OEFieldDouble(63, modifiedPrice));
                    } else {
                        replaceMessage.replaceField(new OEFieldDouble(61, modifiedPrice));
                    }
                }
                // The verifier receives the original message and the code 9, the same code the
                // verification settings are queried with.
                valid =
                        OEServerConnection.sendMessage(replaceMessage,
                                                       new OEMessageUserVerifier(parent, origMessage, 9));
            }

            // Cleared so the handler holds no window, order or symbol after sending.
            parent = null;
            orderMessage = null;
            symbolData = null;

            return valid;
        }

        /**
         * Attribute 116 cast to PriceAD; 0.0 when there is no symbol data or no such attribute.
         */
        private double getLastTradePrice(SymbolData sd) {
            if (sd != null) {
                PriceAD attr = (PriceAD) sd.getAttribute(116);
                if (attr != null) {
                    return attr.getDoubleValue();
                }
            }
            return 0.0d;
        }

        /**
         * Runs the enabled checks in order, and once one is declined no later one asks: spinner
         * change check, value, tick, currency limit, notional limit, then price against target.
         * For a future spread whose spinner check already ran, the value and tick checks are
         * skipped.
         */
        private boolean verifyPriceChange(Container parent, OEMessage origMessage, double modifiedPrice,
                                          SymbolData symbolData) {
            boolean valid = true; // assume good until proven otherwise

            boolean isFutureSpread = origMessage.isFutureSpread();
            boolean futureSpreadPriceVerified = false;

            OrderEntryDefaults defaults = OESettingsData.getDefaults();
            // Runs when verification for code 9 is required in general, or when the order is a
            // future spread and spread verification for code 9 is required.
            if (OESettingsData.requireVerify(9) || (isFutureSpread && OESettingsData
                    .requireVerifyFutureSpread(9))) {
                valid =
                        SpinnerChangeVerifier.verifyPriceChange(parent, defaults, origMessage, modifiedPrice, symbolData);

                if (isFutureSpread) {
                    futureSpreadPriceVerified = true;
                }
            }

            // check value setting
            if (valid && OESettingsData.requirePriceVerify(symbolData) && (!isFutureSpread || !futureSpreadPriceVerified)) {
                if (symbolData != null) {
                    valid =
                            OEConfirmPane.verifyPrice(parent, origMessage.getTradeType(), symbolData, modifiedPrice, defaults);
                }
            }

            // check tickIncrement
            if (valid && OESettingsData.requireTickVerify(symbolData) && (!isFutureSpread || !futureSpreadPriceVerified)) {
                valid = OEConfirmPane.verifyTick(parent, origMessage.getTradeType(), symbolData, modifiedPrice, defaults);
            }

            // check currency limit, if set
            if (valid && OESettingsData.requireVerifyCurrencyLimits(symbolData)) {
                // A blank currency field is looked up under NONE.
                String currencyName = origMessage.getString(348);
                if (currencyName == null || currencyName.trim().length() == 0) {
                    currencyName = "NONE";
                }
                Long currencyLimit = OESettingsData.getCurrencyLimit(currencyName, symbolData);
                if (currencyLimit != null) {
                    // tradeCost stays -1 when the price is 0 or no share count is found in field
                    // 22 or 65284. Example: 500 shares at 42.10 give 21,050, so with a limit of
                    // 20,000 a stock order asks the user to confirm.
                    double tradeCost = -1.0;
                    if (modifiedPrice != 0.) {
                        OEFieldLong fieldShares = origMessage.getLong(22);
                        if (fieldShares == null) {
                            fieldShares = (OEFieldLong) origMessage.findField(65284);
                        }
                        if (fieldShares != null) {
                            tradeCost = fieldShares.getLongInteger() * modifiedPrice;
                        }
                    }
                    if (symbolData.isStock() && tradeCost > currencyLimit.longValue()) {
                        valid = OEConfirmPane.confirmCurrencyLimit(parent, tradeCost, currencyLimit.longValue(), currencyName);
                    }
                    // When the cost cannot be determined, the user is asked whether to continue
                    // and the answer becomes the result.
                    if (tradeCost == -1.) {
                        valid =
                                OEConfirmPane
                                        .confirmWithMessage(parent, "Trade price cannot be determined.<BR/>Do you want to continue?", "Trade price cannot be determined. Do you want to continue?");
                    }
                }
            }

            // Runs for every change still valid here, with the new price passed as field 61
            // whatever the order type.
            valid = valid && OEConfirmPane.confirmNotionalLimit(parent, origMessage, null, new OEFieldPrice(61, modifiedPrice), symbolData, defaults);

            // The last check compares the price against a target through SpinnerChangeVerifier,
            // only when order price verification is turned on.
            if (valid && OESettingsData.requireOrderPriceVerification()) {
                valid = SpinnerChangeVerifier.verifyPriceAgainstTarget(parent, defaults, origMessage, modifiedPrice);
            }
            return valid;
        }
    }

    /**
     * Draws a three-line frame over its children after normal painting; it is the only visible
     * border of the undecorated popup.
     */
    private class FocusPaintedPanel extends JPanel {
        /**
         * Defaults used until setFocusColors runs; PriceEditPopup sets both.
         */
        Color focusColor1 = LAFSettings.getFocusColor();
        Color focusColor2 = LAFSettings.getFocusColor();

        public FocusPaintedPanel(LayoutManager layout) {
            super(layout);
        }

        public void setFocusColors(Color color1, Color color2) {
            focusColor1 = color1;
            focusColor2 = color2;
        }

        @Override
        public void paint(Graphics g) {

            super.paint(g);

            Graphics2D g2d = (Graphics2D) g;

            // Example: a 300x200 panel gives w 299 and h 199, so the lines are drawn at insets 0,
            // 1 and 2 with sizes 299x199, 297x197 and 295x195.
            int x = 0, y = 0, w = getWidth() - 1, h = getHeight() - 1;

            // Panels under 8 pixels in either direction get no frame, which keeps the inner
            // rectangle sizes positive.
            if (w > 6 && h > 6) {
                g2d.setColor(ColorConstants.black120);
                g2d.drawRect(x, y, w, h);

                g2d.setColor(focusColor1);
                g2d.drawRect(x + 1, y + 1, w - 2, h - 2);

                g2d.setColor(focusColor2);
                g2d.drawRect(x + 2, y + 2, w - 4, h - 4);
            }
        }
    }
}
