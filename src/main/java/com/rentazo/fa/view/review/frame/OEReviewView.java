/*
 * Shows reconciliation review messages as rows of a log table and keeps its layout and export
 * hooks. writeMessage is the entry point: message ID 55 empties the table and the ReviewMessages
 * store, and ID 1339 adds the message as a new row unless the store already holds it. After either
 * case checkReconciliationBanner shows or hides the review banner, based on whether the store has
 * reviews. Each row adaptor registers for symbol changes, so that findField can later resolve
 * quote, custom and analytics values. saveLayout and loadLayout write and read column names, IDs,
 * types, widths, formats and the sort under keys built from the layout name.
 */
package com.rentazo.fa.view.review.frame;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.primitives.Ints;
import com.google.common.util.concurrent.AbstractScheduledService;
import com.rentazo.fa.data.CustomAD;
import com.rentazo.fa.data.DoubleAD;
import com.rentazo.fa.data.FieldFormattingHints;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.StringAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.USNumberFormatUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.analytics.AnalyticsFactory;
import com.rentazo.fa.data.analytics.AnalyticsField;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.fields.LogFields;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.printing.NPrintable;
import com.rentazo.fa.printing.PDFPrint;
import com.rentazo.fa.view.ExportableComponent;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.oe.CopySelectedAction;
import com.rentazo.fa.view.oe.MultiLinedInfoFrame;
import com.rentazo.fa.view.oe.OEAccountView;
import com.rentazo.fa.view.oe.OELogViewZ;
import com.rentazo.util.OEUtil;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public final class OEReviewView extends OELogViewZ implements NPrintable, ExportableComponent {
    /**
     * View name returned by getViewName.
     */
    private static String REVIEW_NAME = OrderEntryStrings.REVIEW;

    private static final String NUM_COLUMNS_LID = "NumFields";
    private static final String COLUMN_NAME_LID = "FieldName";
    private static final String COLUMN_TYPE_LID = "FieldType";
    private static final String COLUMN_ID_LID = "FieldID";
    private static final String COLUMN_FORMAT_LID = "FieldFormat";
    private static final String COLUMN_WIDTH_LID = "FieldWidth";
    private static final String SORT_COLUMN_INDEX_LID = "SortIndex";
    private static final String SORT_COLUMN_ASCENDING_LID = "SortAscending";

    /**
     * Dialog created against the parent frame's window and closed in deinit.
     */
    private final MultiLinedInfoFrame infoFrame;
    private final OEReviewFrame parentFrame;
    /**
     * Holds every 1339 message already added, so writeMessage can drop duplicates and the banner
     * can check hasReviews; ID 55 clears it.
     */
    private final ReviewMessages reconManager;

    public OEReviewView(OEReviewFrame parentFrame, String frameID, List<Integer> statusIDs) {
        super(null, frameID, statusIDs, LogFields.reconFieldIDs, LogFields.reconFieldIDs);

        this.parentFrame = parentFrame;
        infoFrame = new MultiLinedInfoFrame(parentFrame.getJFrame());

        reconManager = ReviewMessages.buildEmpty();
    }

    /**
     * Hides the banner panel straight away, then sets its review flag once on the event thread.
     * The scheduler starts with zero delay and the task calls stopAsync after its first iteration,
     * so the 2 second period never produces a second run.
     */
    public void checkReconciliationBanner() {
        this.getBanneredPanel().setUserVisible(false);

        // update the review banner once on a background scheduler, then stop
        AbstractScheduledService reviewBannerTimer = new AbstractScheduledService() {

            @Override
            protected void runOneIteration() throws Exception {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // The review flag is set to true only when the store holds no reviews.
                        getBanneredPanel().setShowReview(!reconManager.hasReviews());
                    }
                });
                stopAsync();
            }

            @Override
            protected Scheduler scheduler() {
                return AbstractScheduledService.Scheduler.newFixedDelaySchedule(0, 2, TimeUnit.SECONDS);
            }
        };
        reviewBannerTimer.startAsync();
    }

    /**
     * Installs the copy key binding and popup menu, then names the table for lookup.
     */
    @Override
    public void init() {
        installCopyOptions();
        addComponentNames();
    }

    /**
     * Ctrl+C on the table and the popup's copy item share one CopySelectedAction, so both copy the
     * same selection.
     */
    private void installCopyOptions() {
        KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_C, 2);
        CopySelectedAction copyAction = new CopySelectedAction(this, COPY_SELECTED_MENU);

        getTableView().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyStroke, COPY_SELECTED_MENU);
        getTableView().getActionMap().put(COPY_SELECTED_MENU, copyAction);

        tableModel.startDrawDelay(4000);

        rowMenuHandler = new OEAccountView.RowMenuItemHandler();
        rowPopupMenu = new NPopupMenu();
        JMenuItem copySelectedMenuItem = new JMenuItem(copyAction);
        copySelectedMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK));
        rowPopupMenu.add(copySelectedMenuItem);
    }

    private final void addComponentNames() {
        getTableView().setName("order.reconciliation.table");
    }

    @Override
    public final void deinit() {
        // When there is no info frame, this returns before super.deinit runs.
        if (infoFrame == null) {
            return;
        }
        infoFrame.setVisible(false);
        infoFrame.dispose();
        super.deinit();
    }

    public final void clearTable() {
        tableModel.clearTable();
    }

    @Override
    public final JScrollPane createTable() {
        JScrollPane scrollPane = super.createTable();
        getTableView().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        return scrollPane;
    }

    @Override
    public final void writeMessage(MessageTableRowAdaptor rowAdaptor) {
        if (null == rowAdaptor) {
            // early bail out
            return;
        }
        int type = rowAdaptor.getOrderMessage().getID();
        switch (type) {
            // Clears the rows and the duplicate store together. It sets refresh so that later rows
            // are added with the flag !refresh false and are scrolled to.
            case 55: {
                // clear log
                refresh = true;
                tableModel.clearTable();
                setRenderTable(false);
                reconManager.clear();
                checkReconciliationBanner();
                break;
            }
            case 1339: {
                // Only messages not seen before get a row; a repeat returns before any table
                // change or banner check.
                if (null == rowAdaptor.getOrderMessage()) {
                    return;
                }
                OEMessage message = rowAdaptor.getOrderMessage();

                if (reconManager.contains(message)) {
                    return;
                } else {
                    reconManager.addMessage(message);
                }
                // Read before addRow, because adding a row can move the view off the bottom.
                wasAtBottom = isAtBottom() || refresh;

                int row = tableModel.addRow(new ReconMessageTableRowAdaptor(message), !refresh);
                // Marks the new row dirty so that it is repainted.
                tableModel.setRowDirty(row);

                if (wasAtBottom) {
                    tableView.ensureVisibleRow(row);
                }
                // After the banner check there is no break, so control falls into default, which
                // only breaks.
                checkReconciliationBanner();
            }
            default: {
                break;
            }
        }
    }

    @Override
    protected final int getLastSelectedRow() {
        return -1;
    }

    @Override
    public void handleLogMessage(OEMessage message) {
        // do nothing
    }

    @Override
    public final void saveLayout(String name, SettingsData layout) {
        super.saveLayout(name, layout);
        int numOfColumns = columnModel.getColumnCount();
        layout.put(name + NUM_COLUMNS_LID, Integer.toString(numOfColumns));

        for (int i = 0; i < numOfColumns; i++) {
            TableColumn tc = columnModel.getColumn(i);

            if (tc == null) {
                continue;
            }
            int columnWidth = tc.getWidth();
            layout.put(name + COLUMN_WIDTH_LID + i, Integer.toString(columnWidth));

            String columnName = (String) tc.getHeaderValue();
            layout.put(name + COLUMN_NAME_LID + i, columnName);

            // Looked up by model index, because the view index can differ after columns are moved.
            OELogViewItem headerItem = tableModel.getHeaderItemAt(tc.getModelIndex());
            if (tableView.getFormattingHints(i) != null) {
                tableView.getFormattingHints(i).saveLayout(name + COLUMN_FORMAT_LID + i, layout);
            }

            if (headerItem != null) {
                layout.put(name + COLUMN_ID_LID + i, Integer.toString(headerItem.getMessageInfoID()));
                layout.put(name + COLUMN_TYPE_LID + i, getTypeString(headerItem.getAllTypes()));
            }
        }

        // Saved after the loop, so the sort survives together with the column list.
        layout.put(name + SORT_COLUMN_INDEX_LID, Integer.toString(columnModel.getSortColumnIndex()));
        layout.put(name + SORT_COLUMN_ASCENDING_LID, Boolean.toString(columnModel.getAscending()));

    }

    /**
     * Joins the types with commas: {3, 7} gives "3,7" and null gives "". getTypesFromString
     * reverses this.
     */
    private final String getTypeString(int[] types) {
        if (types == null) {
            return "";
        }

        return Joiner.on(",").skipNulls().join(Ints.asList(types));
    }

    @Override
    public final void loadLayout(String name, SettingsData layout) {
        super.loadLayout(name, layout);
        String numColumnsString = layout.get(name + NUM_COLUMNS_LID);
        if (numColumnsString == null) {
            return;
        }

        int numColumns = USNumberFormatUtil.parseInt(numColumnsString);

        List<OELogViewItem> itemList = new Vector<OELogViewItem>();
        List<Integer> widthsList = new Vector<Integer>();
        List<Object> order = new Vector<Object>();

        for (int i = 0; i < numColumns; i++) {

            String colName = layout.get(name + COLUMN_NAME_LID + i);
            int colID = layout.getInt(name + COLUMN_ID_LID + i, -1);

            // Columns with IDs from 20000 to 29999 are placed by their saved name, and all others
            // by their numeric ID, so the order list holds both Strings and Integers.
            if (colID >= 20000 && colID < 30000) {
                order.add(colName);
            } else {
                order.add(colID);
            }
            String colType = layout.get(name + COLUMN_TYPE_LID + i);
            final int[] types = getTypesFromString(colType);

            String colWidth = layout.get(name + COLUMN_WIDTH_LID + i);
            Integer width = Integer.valueOf(colWidth);
            widthsList.add(width);
            // Headers are rebuilt from the saved ID, types and name alone.
            OELogViewItem oeLogViewItem = new OELogViewItem(colID, types, colName, null);

            itemList.add(oeLogViewItem);
        }

        // Headers must be set before the order and widths are applied, because those act on the
        // columns the headers create.
        tableModel.setHeaderItems(itemList);

        setColumnNewOrder(order);
        setColumnWidths(widthsList, false);

        // Formatting hints are restored by view index, matching how saveLayout stored them.
        for (int i = 0; i < numColumns; i++) {
            FieldFormattingHints hints = new FieldFormattingHints();
            hints.loadLayout(name + COLUMN_FORMAT_LID + i, layout);
            tableView.setFormattingHints(i, hints);
        }

        String sortColumnNum = layout.get(name + SORT_COLUMN_INDEX_LID);
        Integer colNum = Integer.valueOf(sortColumnNum);
        columnModel.setSortColumn(colNum.intValue());
        String isAscending = layout.get(name + SORT_COLUMN_ASCENDING_LID);
        // Any value other than "true" (case ignored), including a missing one, gives descending.
        boolean ascending = "true".equalsIgnoreCase(isAscending);
        columnModel.setAscending(ascending);

    }

    /**
     * Parses the comma list from getTypeString. "3,7" gives [3, 7] and null gives []. A single bad
     * token discards every type: "" splits to one empty token, which fails to parse, so it also
     * gives [].
     */
    private final int[] getTypesFromString(String typeStr) {

        List<Integer> typeList = new ArrayList<Integer>();
        if (typeStr == null) {
            return Ints.toArray(typeList);
        }
        Iterable<String> strings = Splitter.on(",").split(typeStr);
        try {
            for (String string : strings) {
                typeList.add(Integer.valueOf(string));
            }
        } catch (NumberFormatException exception) {
            return Ints.toArray(new ArrayList<Integer>());
        }

        return Ints.toArray(typeList);
    }

    public final OEReviewFrame getParentFrame() {
        return parentFrame;
    }

    @Override
    public final String getViewName() {
        return REVIEW_NAME;
    }

    @Override
    public final void print(boolean showPreview) {
        PDFPrint.instance().printTable(getTableView().getModel(), "Reviewed Tracking", PDFPrint.ORIENTATION.LANDSCAPE,
                true);
    }

    @Override
    public final TableModel getExportableTableModel() {
        return getTableView().getModel();
    }

    @Override
    public final TableModel getExportableTableModelSelected() {
        return getTableView().getModel();
    }

    @Override
    public final JTable getExportableTable() {
        return getTableView();
    }

    /**
     * Table row for one review message. It resolves the message's symbol through the portfolio and
     * gains SymbolData when the symbol change arrives.
     */
    private class ReconMessageTableRowAdaptor extends MessageTableRowAdaptor implements NSymbolChangedListener {

        ReconMessageTableRowAdaptor(OEMessage message) {
            super(message);

            // Field 19 supplies the symbol, which the portfolio turns into the string used to
            // subscribe.
            String symbol = message.getString(19);
            String subscribeSymbol = UserData.getMasterUser().getPortfolio().getSubscribeString(symbol);
            SymbologyInfo symbologyInfo = new SymbologyInfo(subscribeSymbol);
            int exchangeID = getExchange(message);

            // An exchange of 0 (field 29 missing) leaves the code unset on the symbology info.
            if (exchangeID != 0) {
                symbologyInfo.setExchangeCode(exchangeID);
            }
            UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symbologyInfo, this);

        }

        /**
         * Reads field 29 as a long field; returns 0 when the message lacks it.
         */
        private int getExchange(final OEMessage message) {
            int exchange = 0;
            OEFieldLong field = (OEFieldLong) message.findField(29);
            if (field != null) {
                exchange = field.getInteger();
            }
            return exchange;
        }

        @Override
        public Object findField(int fieldType, int[] dataTypes) {
            Object value = null;
            if (5 == fieldType) {
                if (dataTypes.length != 1 || !AnalyticsFactory.getInstance()
                        .isAccountSymbolTTypeInitialField(dataTypes[0])) {
                    for (int dataType : dataTypes) {
                        value = findField(dataType);
                        if (null != value && !((OEField) value).getDisplayString().trim().isEmpty()) {
                            return value;
                        }
                    }
                } else {
                    try {
                        value = AnalyticsFactory.getInstance().getAccountSymbolTTypeInitialField(dataTypes[0], null);
                    } catch (IllegalArgumentException e) {
                        value = null;
                    }
                }

                // When no candidate had text, this is the last value looked up, which may be blank
                // or null.
                return value;
            } else if (8 == fieldType) {
                OEField orderIdField = orderMessage.findField(253);
                String orderID = orderIdField.getDisplayString();
                AnalyticsField anaField = AnalyticsFactory.getInstance().getFieldValue(orderID, dataTypes[0]);
                if (null != anaField) {
                    value = anaField;
                }
                return value;

            } else if (null != symbolData) {
                for (int dataType : dataTypes) {
                    value = symbolData.getAttribute(dataType);
                    // Custom attributes are computed from this row's message and wrapped as
                    // DoubleAD for numbers or as StringAD for other values. A null result leaves
                    // the CustomAD itself as the value.
                    if (value instanceof CustomAD) {
                        CustomAD customAD = (CustomAD) value;
                        Object objValue = customAD.getValue(orderMessage);
                        if (objValue instanceof Number) {
                            value = new DoubleAD(customAD.getParent(), customAD.getID().getAttributeID());
                            ((DoubleAD) value).setValue(Double.valueOf(((Number) objValue).doubleValue()));
                        } else if (objValue != null) {
                            value = new StringAD(customAD.getParent(), customAD.getID().getAttributeID());
                            ((StringAD) value).setValue(objValue.toString());
                        }
                    }

                    // Only a subscribed field ends the search. An unsubscribed one is subscribed
                    // to for later redraws and the loop moves on, so the result can come from the
                    // last data type.
                    if (null != value && symbolData.isFieldSubscribed(dataType)) {
                        return value;
                    } else if (!symbolData.isFieldSubscribed(dataType)) {
                        // field is not subscribed yet, subscribe to it
                        FieldID missingFieldID = FieldIDList.get(dataType);
                        if (null != missingFieldID) {
                            symbolData.subscribeFID(missingFieldID);
                        }
                    }
                }
                return value;
            } else {
                return value;
            }
        }

        @Override
        public int getChangeTypeMask() {
            return 1;
        }

        @Override
        public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {

            final SymbolData symbolData = event.getSymbolData();
            // Acts once. It stores the symbol data, replaces the message's field 571 entries with
            // the symbol's alternate IDs, and stops listening.
            if (symbolData != null && (event.getType() & 1) != 0) {
                super.setSymbolData(symbolData);
                orderMessage.deleteAllField(571);
                OEUtil.appendAlternateIDs(symbolData, orderMessage);
                UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symbolData, this);

                // Finds the row on the calling thread and fires the repaint on the event thread; a
                // row already removed (-1) is skipped.
                final int row = tableModel.findRow(this);
                if (row >= 0) {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            tableModel.fireTableRowsUpdated(row, row);
                        }
                    });
                }
            }
        }
    }
}
