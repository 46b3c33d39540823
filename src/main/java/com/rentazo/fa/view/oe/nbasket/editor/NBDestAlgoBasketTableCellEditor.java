/*
 * Edits a basket row's destination and algo strategy by showing a button with the current display
 * string in the cell and opening a modeless, undecorated popup next to the cell. The popup has a
 * destination combo, a strategy combo and a strategy parameter panel. Picking a destination
 * reloads the strategy list, and picking a strategy rebuilds the parameter panel. OK writes the
 * choices into the row's BasketEntry, applies currency and ID source defaults, asks the entry to
 * reset its security ID, and stops editing. Cancel, or losing focus to anything but a
 * DateTimeDialog, cancels editing. When the reset completes, the row is refreshed on the event
 * thread.
 */
package com.rentazo.fa.view.oe.nbasket.editor;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.CustomDestinationUtils;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.algo.AlgoDestination;
import com.rentazo.fa.data.oe.algo.AlgoStrategy;
import com.rentazo.fa.data.oe.algo.AlgoStrategyList;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.basket.BasketConstants;
import com.rentazo.fa.data.oe.basket.BasketEntry;
import com.rentazo.fa.data.oe.basket.BrokerStrategyOptionsOEBAD;
import com.rentazo.fa.data.oe.basket.DestinationOEBAD;
import com.rentazo.fa.data.oe.basket.OEBasketAttributeData;
import com.rentazo.fa.data.oe.basket.ResetSecurityIDListener;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.view.DateTimeDialog;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.DestinationComboBox;
import com.rentazo.fa.view.oe.NeoDestinationComboBox;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.nbasket.NBasketEntryOEDefaultsUtil;
import com.rentazo.fa.view.oe.nbasket.NBasketTableModel;
import com.rentazo.fa.view.oe.nbasket.values.NBasketDefaultBrokerStrategyPanel;
import com.rentazo.fa.view.oe.nbasket.values.NBasketEditValuesUtil;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

/**
 * Implements ResetSecurityIDListener so that resetComplete can refresh the edited row once the
 * entry has reset its security ID.
 */
public class NBDestAlgoBasketTableCellEditor extends AbstractCellEditor implements TableCellEditor, ResetSecurityIDListener,
                                                                                   NBSuppressAutoEditCell {

    /**
     * The popup for the current edit. It is disposed and replaced on each
     * getTableCellEditorComponent call, so one editor never leaves an older popup open.
     */
    private NBasketAlgoPopUp       destAlgoPopup              = null;
    /**
     * Only shows text inside the cell; all editing happens in the popup.
     */
    private NColoredButton         destAlgoField              = null;
    private BasketEntry            entry                      = null;
    /**
     * The cell value as passed in, returned by getCellEditorValue; the popup writes its results
     * straight into the BasketEntry's attributes instead.
     */
    private OEBasketAttributeData  destinationAlgoStrategy    = null;
    /**
     * One Point reused across edits and overwritten by calculatePopupPosition.
     */
    private Point                  destAlgoEditPopupLocation  = new Point();

    /**
     * Kept so resetComplete can fire the update on the right model and row after the edit has
     * ended.
     */
    protected JTable               table;
    protected Object               value;
    protected boolean              isSelected;
    protected int                  row;
    protected int                  column;

    public NBDestAlgoBasketTableCellEditor() {
        destAlgoField = new NColoredButton();
        destAlgoField.setBackground(LAFSettings.getPanelBgColor());
        destAlgoField.setForeground(LAFSettings.getLabelFgColor());
    }

    /**
     * Returns the same attribute object the table passed in; the OK action has already applied the
     * changes to the BasketEntry.
     */
    public Object getCellEditorValue() {
        debug("getCellEditorValue");
        return destinationAlgoStrategy;
    }

    public Component getTableCellEditorComponent(final JTable table, Object value, boolean isSelected, final int row, final int column) {
        this.table = table;
        this.value = value;
        this.isSelected = isSelected;
        this.row = row;
        this.column = column;

        // Closes a popup left over from a previous edit before a new one is built.
        disposePopup();

        // The cast requires this column's values to be OEBasketAttributeData; any other type
        // throws ClassCastException.
        destinationAlgoStrategy = (OEBasketAttributeData) value;
        entry = findBasketEntry(table, row);

        destAlgoField.setFont(table.getFont());
        destAlgoField.setText(destinationAlgoStrategy.getDisplayString());
        // The popup constructor calls methods on the entry, so the model must return an entry for
        // this row.
        destAlgoPopup = new NBasketAlgoPopUp(table, table.getFont(), entry);
        // Deferred so the table has installed the editor and is showing; getLocationOnScreen in
        // calculatePopupPosition throws if the table is not showing.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                debug("show destEditPopup");
                Rectangle cellRect = table.getCellRect(row, column, true);
                calculatePopupPosition(table, cellRect);
                destAlgoPopup.setLocation(destAlgoEditPopupLocation.x, destAlgoEditPopupLocation.y);
                destAlgoPopup.setVisible(true);
            }
        });

        return destAlgoField;
    }

    /**
     * Returns null only for a null table; otherwise the table's model must be an
     * NBasketTableModel.
     */
    public BasketEntry findBasketEntry(JTable table, int row) {
        BasketEntry entry = null;
        if (table != null) {
            NBasketTableModel model = (NBasketTableModel) table.getModel();
            entry = model.getEntryAt(row);
        }

        return entry;
    }

    /**
     * Puts the popup's top-left at the cell's right edge, one pixel above the cell. If it would
     * run past the usable screen it flips to the cell's left, or moves up so its bottom meets the
     * cell bottom. Example: cell at screen x 1700 to 1799, popup 300 wide, screen ending at x
     * 1919: x starts at 1799, 1799+300 is past 1919, so x becomes 1700-300 = 1400.
     */
    private void calculatePopupPosition(JTable table, Rectangle cellRect) {
        // Packed first so the preferred size matches the current content.
        destAlgoPopup.pack();

        Dimension popupSize = destAlgoPopup.getPreferredSize();

        Point tableScreenPoint = table.getLocationOnScreen();
        int cellScreenX1 = cellRect.x + tableScreenPoint.x;
        int cellScreenY1 = cellRect.y + tableScreenPoint.y;
        int cellScreenX2 = cellScreenX1 + cellRect.width - 1;
        int cellScreenY2 = cellScreenY1 + cellRect.height - 1;
        destAlgoEditPopupLocation.x = cellScreenX1 + cellRect.width - 1;
        destAlgoEditPopupLocation.y = cellScreenY1 - 1;
        // Tries each cell corner in turn because the cell can straddle monitors; if no corner is
        // in a usable area the position is left unadjusted.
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

            // If it is off screen to the right, move the x point back a bit
            if (destAlgoEditPopupLocation.x + popupSize.width > lastXOnScreen) {
                destAlgoEditPopupLocation.x = cellScreenX1 - popupSize.width;
            }
            // If it is off screen on the bottom, move the y point back a bit
            if (destAlgoEditPopupLocation.y + popupSize.height > lastYOnScreen) {
                destAlgoEditPopupLocation.y = cellScreenY2 - popupSize.height;
            }
        }
    }

    /**
     * Used by the outer editor; the popup has its own debug with a different prefix.
     */
    private static void debug(String text) {
        StringOut.println("NBDestingationCellEditor - " + text);
    }

    private void disposePopup() {
        if (destAlgoPopup != null) {
            destAlgoPopup.dispose();
            destAlgoPopup = null;
        }
    }

    /**
     * Listens both to its own combo boxes and to its window focus, so a focus loss ends the edit.
     */
    public class NBasketAlgoPopUp extends NDialog implements ActionListener, WindowFocusListener {

        private final JLabel                               destinationLabel         = new JLabel("Destinations");
        private final JLabel                               algoStrategyLabel        = new JLabel("Strategy");
        private final NJComboBox<Object>                       destinationComboBox      = new NJComboBox<Object>();
        private final AlgoStrategyComboBox                 algoStrategyComboBox     = new AlgoStrategyComboBox();
        /**
         * Built for the entry's symbol; loadFromBasketEntry and the combo listeners rebuild it for
         * the chosen destination and strategy.
         */
        private final NBasketDefaultBrokerStrategyPanel    strategyPanel;
        private final BasketEntry                          basketEntry;

        /**
         * Size caps scaled for the display; adjustSize clamps the dialog to them.
         */
        private final int                                  MAX_WIDTH                = ScaleUtil.deriveSize(500);
        private final int                                  MAX_HEIGHT               = ScaleUtil.deriveSize(400);
        private CellConstraints                            cell                     = new CellConstraints();
        /**
         * Replaced by the table font in the constructor once init has run.
         */
        private Font                                       font                     = LAFSettings.getThemeFont();
        /**
         * Shared with the destination renderer and given the destination list in
         * populateDestinations.
         */
        private DestinationComboBox.DestinationColors      destinationColors        = new DestinationComboBox.DestinationColors();

        public NBasketAlgoPopUp(JComponent parent, Font font, BasketEntry entry) {
            super(parent, "Destination and Strategy", Dialog.ModalityType.MODELESS);
            this.basketEntry = entry;
            // Created before init, which both lays it out and fills it through
            // loadFromBasketEntry.
            strategyPanel = new NBasketDefaultBrokerStrategyPanel(entry.getRealSymbolDataNoWait(), font);
            init();
            this.font = font;
            // Gives every component built in init the table's font.
            View.changeFontStatic(getContentPane(), font);
            // Sized once now and once more after pending layout events have run.
            this.adjustSize();
            this.adjustSizeLater();
        }

        private void init() {
            // A prototype value makes the combo width independent of item text lengths.
            destinationComboBox.setPrototypeDisplayValue("mmmmmmmmmmmmmmm");
            algoStrategyComboBox.setPrototypeDisplayValue("mmmmmmmmmmmmmmm");

            initDestinationColorRenderer();

            // Columns are margin, label, gap, combo, margin; the two content rows sit between 5dlu
            // gaps.
            JPanel topPanel = new JPanel(new FormLayout("5dlu, default, 10dlu, fill:default, 5dlu", "5dlu, pref, 5dlu, pref, 5dlu"));
            topPanel.add(destinationLabel, cell.xy(2, 2));
            topPanel.add(destinationComboBox, cell.xy(4, 2));
            topPanel.add(algoStrategyLabel, cell.xy(2, 4));
            topPanel.add(algoStrategyComboBox, cell.xy(4, 4));

            JPanel mainPanel = new JPanel(new FormLayout("fill:default:grow", "default, default"));
            mainPanel.add(topPanel, cell.xy(1, 1));
            mainPanel.add(strategyPanel, cell.xy(1, 2));

            getContentPane().setLayout(new BorderLayout());
            JPanel borderPanel = new JPanel(new BorderLayout());
            borderPanel.add(new JScrollPane(mainPanel), "Center");
            borderPanel.add(createOKCancelButtonPanel(), "South");
            borderPanel.setBorder(BorderFactory.createLineBorder(LAFSettings.getWindowBorderColor()));

            getContentPane().add(borderPanel, "Center");
            this.setUndecorated(true);
            this.setResizable(true);
            // Destinations must be in the combo before loadFromBasketEntry selects one.
            populateDestinations();
            loadFromBasketEntry();

            // Listeners are added only after loading, so setting the initial selections does not
            // run the user-change path.
            destinationComboBox.addActionListener(this);
            algoStrategyComboBox.addActionListener(this);
            addWindowFocusListener(this);
        }

        private void initDestinationColorRenderer() {
            DestinationComboBox.DestColorRenderer destRenderer = new DestinationComboBox.DestColorRenderer();
            destinationComboBox.setRenderer(destRenderer);
            destRenderer.setDestinationColors(destinationColors);
            destRenderer.setComboBox(destinationComboBox);
        }

        /**
         * Restores the saved destination, then the strategy list for it, then the strategy, then
         * the parameter panel with the saved options. Custom destinations are selected by name,
         * others by their destination field object. With no AlgoDestination nothing is restored.
         */
        private void loadFromBasketEntry() {
            AlgoDestination algoDest = entry.getAlgoDestination();
            if (algoDest == null) {
                return;
            }
            if (algoDest.isCustomDestination()) {
                destinationComboBox.setSelectedItem(algoDest.getCustomDestinationName());
            }
            else {
                Object dest = algoDest.getDestinationField();
                destinationComboBox.setSelectedItem(dest);
            }
            populateAlgoStrategyCombobox(true);
            AlgoStrategy algoStrategy = entry.initAlgoStrategy();
            if (algoStrategy != null) {
                algoStrategyComboBox.setSelectedItem(algoStrategy);
            }
            updateAlgoStrategyParametersPanel(true);
        }

        private Component createOKCancelButtonPanel() {
            JButton cancelButton = new JButton(CANCEL_STRING);
            JButton OKButton = new JButton(OK_STRING);

            cancelButton.addActionListener(e -> handleCancelAction());
            OKButton.addActionListener(e-> handleOkAction());

            List<Component> buttonList = new ArrayList<Component>();
            buttonList.add(OKButton);
            buttonList.add(cancelButton);
            return createButtonPanelNew(buttonList, true, 4);
        }

        public void dispose() {
            super.dispose();
        }

        /**
         * The focus listener is removed first, because dispose takes focus away and
         * windowLostFocus would otherwise also cancel the edit that is being saved.
         */
        private void handleOkAction() {
            removeWindowFocusListener(this);
            updateBasketEntryValues();
            dispose();
            NBDestAlgoBasketTableCellEditor.this.fireEditingStopped();
        }

        /**
         * Defaults for currency and ID source follow the newly saved destination; the security ID
         * reset comes last and calls back resetComplete on this editor.
         */
        private void updateBasketEntryValues() {
            saveToBasketEntry();
            NBasketEntryOEDefaultsUtil.setDefaultCurrency(basketEntry);
            NBasketEntryOEDefaultsUtil.setDefaultIDSource(basketEntry);
            NBDestAlgoBasketTableCellEditor.this.resetSecurityID();
        }

        /**
         * No destination, meaning nothing or the blank item selected, stores "" as destination and
         * clears the strategy. A destination with no strategy, or the none strategy, clears only
         * the strategy. Otherwise the strategy's display name is stored, and its options are reset
         * before the panel writes parameters, if it has any. Sub-account and TIF are updated in
         * every case.
         */
        private void saveToBasketEntry() {
            boolean clearDest = true;
            boolean clearStrategy = true;
            String destName = null;
            Object destination = destinationComboBox.getSelectedItem();
            if (destination != null) {
                destName = getSelectedDestName();
            }
            if (destName != null) {
                clearDest = false;
                // The cast requires the entry to hold a DestinationOEBAD under DESTINATION.
                DestinationOEBAD destinationOEBAD = (DestinationOEBAD) basketEntry.getAttribute(BasketConstants.DESTINATION);
                // The original destination string is cleared only for a standard destination; a
                // custom destination name keeps it.
                if (destination instanceof OEFieldDestination) {
                    destinationOEBAD.setOriginalDestString(null);
                }
                destinationOEBAD.setValue(destination);

                AlgoStrategy brokerStrategy = algoStrategyComboBox.getSelectedStrategy();
                if (brokerStrategy != null && !brokerStrategy.isNoneStrategy()) {
                    clearStrategy = false;
                    basketEntry.setAttributeValue(BasketConstants.BROKER_STRATEGY, brokerStrategy.getDisplayName());
                    // Clears the options so that parameters of a previous strategy do not carry
                    // over when the new one has none.
                    basketEntry.setAttributeValue(BasketConstants.BROKER_STRATEGY_FIELD_OPTIONS, null);
                    if (brokerStrategy.hasAlgoParameters()) {
                        strategyPanel.saveToBasketEntry(basketEntry);
                    }
                    basketEntry.initAlgoStrategy();
                }
            }
            if (clearDest) {
                basketEntry.setAttributeValue(BasketConstants.DESTINATION, "");
                clearStrategy = true;
            }
            if (clearStrategy) {
                basketEntry.setAttributeValue(BasketConstants.BROKER_STRATEGY, "");
                basketEntry.setAttributeValue(BasketConstants.BROKER_STRATEGY_FIELD_OPTIONS, null);
            }
            NBasketEditValuesUtil.updateSubAccount(basketEntry);
            NBasketEditValuesUtil.updateTIF(basketEntry);
        }

        /**
         * The listener is removed so that losing focus during dispose does not run this method a
         * second time.
         */
        private void handleCancelAction() {
            removeWindowFocusListener(this);
            dispose();
            NBDestAlgoBasketTableCellEditor.this.fireEditingCanceled();
        }

        public void windowGainedFocus(WindowEvent e) {
            debug("focusGained");
        }

        /**
         * Any other focus loss, including a click back into the table, cancels the edit.
         */
        public void windowLostFocus(WindowEvent e) {
            debug("focusLost");
            // Losing focus to a date/time dialog opened from this popup must not cancel the edit.
            if (e.getOppositeWindow() instanceof DateTimeDialog) {
                return;
            }

            handleCancelAction();
        }

        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == destinationComboBox) {
                populateAlgoStrategyCombobox(false);
            }
            else if (e.getSource() == algoStrategyComboBox) {
                updateAlgoStrategyParametersPanel(false);
            }
        }

        /**
         * While loading, the strategy listener is not attached yet, so only the list is set. After
         * a user change the listener is detached so setting the list does not fire it, the panel
         * is rebuilt once, and the listener is attached again. The list is null when there is no
         * destination or it is not found.
         */
        private void populateAlgoStrategyCombobox(boolean isLoading) {
            if (isLoading) {
                String destName = getSelectedDestName();
                AlgoStrategyList strategyList = getAlgoStrategyList(destName);
                algoStrategyComboBox.setAlgoStrategyList(strategyList);
            }
            else {
                algoStrategyComboBox.removeActionListener(this);
                String destName = getSelectedDestName();
                AlgoStrategyList strategyList = getAlgoStrategyList(destName);
                algoStrategyComboBox.setAlgoStrategyList(strategyList);
                updateAlgoStrategyParametersPanel(false);
                algoStrategyComboBox.addActionListener(this);
            }
        }

        /**
         * Saved parameters are used only while loading; after a user change the panel is built
         * with null attributes.
         */
        private void updateAlgoStrategyParametersPanel(boolean isLoad) {
            String destName = getSelectedDestName();
            String strategy = algoStrategyComboBox.getSelectedStrategyName();
            OrderAttributes attributes = null;
            if (isLoad) {
                attributes = getAlgoParametersFromBasketEntry(basketEntry);
            }
            strategyPanel.createBrokerStrategySettingsPanel(destName, strategy, attributes);
            View.changeFontStatic(strategyPanel, font);
            adjustSizeLater();
        }

        /**
         * Returns null when the options attribute is missing, has no value, or is empty, so the
         * panel gets no saved parameters.
         */
        private OrderAttributes getAlgoParametersFromBasketEntry(BasketEntry basketEntry) {
            BrokerStrategyOptionsOEBAD parmsAttr = (BrokerStrategyOptionsOEBAD) basketEntry.getAttribute(BasketConstants.BROKER_STRATEGY_FIELD_OPTIONS);
            if (parmsAttr != null) {
                OrderAttributes attributes = (OrderAttributes) parmsAttr.getValue();
                if (attributes != null && !attributes.isEmpty()) {
                    return attributes;
                }
            }
            return null;
        }

        /**
         * Two nested invokeLater calls run the sizing after events queued by the current work and
         * by the first pass, so it sees the rebuilt panel's layout.
         */
        public void adjustSizeLater() {
            SwingUtilities.invokeLater(() -> { SwingUtilities.invokeLater(() -> adjustSize()); });
        }

        /**
         * Example with unscaled caps of 500 by 400: preferred 600 by 300 becomes 500 by 325, with
         * 25 added for the horizontal scroll bar. Preferred 450 by 450 becomes 450 by 400. A
         * clamped height can still exceed the cap by the scroll bar allowance.
         */
        private void adjustSize() {
            boolean needsHScrollBar = false;
            Dimension pref = this.getPreferredSize();
            if (pref.width > MAX_WIDTH) {
                needsHScrollBar = true;
                pref.width = MAX_WIDTH;
            }
            if (pref.height > MAX_HEIGHT) {
                pref.height = MAX_HEIGHT;
            }
            if (needsHScrollBar) {
                pref.height += ScaleUtil.deriveSize(25);
            }
            this.setSize(pref);
        }

        /**
         * A custom destination yields a list holding only its configured strategy, or an empty
         * list if that is not found. A standard destination gets the full list from
         * AlgoStrategyUtil. Otherwise the result is null.
         */
        private AlgoStrategyList getAlgoStrategyList(String destName) {
            AlgoStrategyList strategyList = null;
            SymbolData symbolData = basketEntry.getSymbolDataNoWait();
            if (destName != null) {
                AlgoDestination algoDest = AlgoStrategyUtil.getAlgoDestination(destName, symbolData, false);
                if (algoDest != null) {
                    if (algoDest.isCustomDestination()) {
                        strategyList = new AlgoStrategyList();
                        AlgoStrategy customDestStrategy = AlgoStrategyUtil.getAlgoStrategy(algoDest.getCustomDestinationName(),
                                algoDest.getCustomDestination().getStrategy());
                        if (customDestStrategy != null) {
                            strategyList.add(customDestStrategy);
                        }
                    }
                    else {
                        strategyList = AlgoStrategyUtil.getStrategyList(destName, symbolData, true, true);
                    }
                }
            }
            return strategyList;
        }

        private void populateDestinations() {
            SymbolData symbolData = basketEntry.getSymbolDataNoWait();
            Collection<Object> destList = NeoDestinationComboBox.getList(symbolData, CustomDestinationUtils.Context.OTHER,
                    OESettingsData.getDefaults(), true);
            // A blank first item lets the user choose no destination; getSelectedDestName trims it
            // to null.
            destinationComboBox.addItem(" ");
            for (Object dest : destList) {
                destinationComboBox.addItem(dest);
            }
            // The unchecked cast requires getList to return a List.
            destinationColors.setDestinationList((List<Object>) destList);
        }

        /**
         * An OEFieldDestination gives its destination string and anything else gives its toString.
         * A blank or whitespace name becomes null.
         */
        private String getSelectedDestName() {
            String destName = null;
            OEFieldDestination destField = null;
            Object destination = destinationComboBox.getSelectedItem();
            if (destination != null) {
                if (destination instanceof OEFieldDestination) {
                    destField = (OEFieldDestination) destination;
                    destName = destField.getDestination();
                }
                else {
                    destName = destination.toString();
                }
            }
            if (destName != null) {
                destName = destName.trim();
                if (destName.length() == 0) {
                    destName = null;
                }
            }
            return destName;
        }

        private void debug(String text) {
            StringOut.println("NBDestinationPopUpCellEditor - " + text);
        }
    }

    /**
     * Passes this editor as the listener so resetComplete is called back; with no entry nothing
     * happens.
     */
    protected void resetSecurityID() {
        if (entry != null) {
            entry.resetSecurityID(this);
        }
    }

    @Override
    public void resetComplete() {
        // Posted to the event thread before touching the model; row and table come from the last
        // getTableCellEditorComponent call.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                NBasketTableModel model = (NBasketTableModel) table.getModel();
                model.fireTableRowsUpdated(row, row);
            }

        });
    }

}
