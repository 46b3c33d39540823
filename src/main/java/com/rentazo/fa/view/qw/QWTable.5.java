package com.rentazo.fa.view.qw;
import com.rentazo.fa.data.CustomerFieldGroups;
import com.rentazo.fa.data.CustomerFieldSymbolListChangedListener;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.FieldFormattingHints;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.FormattingHintable;
import com.rentazo.fa.data.GroupList;
import com.rentazo.fa.data.ILFieldID;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.USNumberFormatUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.filter.Filter;
import com.rentazo.fa.data.filter.FilterList;
import com.rentazo.fa.data.symbolList.SymbolListFactory;
import com.rentazo.fa.data.symbolList.SymbolListListener;
import com.rentazo.fa.data.symbolList.SymbolListSource;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.AutoExport;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.LinkedComponent;
import com.rentazo.fa.view.QuoteTableModel;
import com.rentazo.fa.view.SortTableColumnModel;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewMenu;
import com.rentazo.fa.view.globalgroup.GlobalGroup;
import com.rentazo.fa.view.globalgroup.GlobalGroupRepository;
import com.rentazo.fa.view.globalgroup.GlobalGroupResultListener;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;
import java.awt.Font;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A table view that shows quotes for one symbol group. It registers itself as a listener on global
 * groups, customer field groups or a symbol list source, depending on which group is loaded, and
 * each call to loadSymbols removes those registrations first.
 */
public class QWTable extends View implements ListSelectionListener, TableColumnModelListener, LinkedComponent, GlobalGroupResultListener, ClipboardOwner, CustomerFieldSymbolListChangedListener, SymbolListListener, FormattingHintable {

        private final QWKeyedTable ktable;

        private final QuoteTableModel model;

        protected ViewMenu viewMenu;

        private Action editTitleRowAction;

        private Action insertTotalsRowAction;

        private Action editTotalsRowAction;

        private QWSortTableColumnModel columnModel;

        private AutoExport autoExport;

        private QWView parentQWView = null;

        private SymbolListSource symbolListSource;

        /**
         * True only while moveSelectionDown runs. Callers can read it through isMovingSelection.
         */
        private boolean movingSelection = false;

        /**
         * Cleared while moveSelectionDown shifts rows one at a time, and restored in a finally
         * block before the single syncSaveSymbolsInGroup call.
         */
        private boolean allowSavingSymbols = true;

        private boolean showFilterFields = true;

        /**
         * Section titles are stored in the symbol column with a "::" prefix. The dialog shows the
         * title without the prefix, and the prefix is added back on save. For example, "::Energy"
         * is offered as "Energy", and entering "Oil" stores "::Oil". Cancelling or entering a
         * blank title leaves the row unchanged.
         */
        private void editTitleRowAction() {
                if (!isSymbolEditable()) return;
                int row = ktable.getSelectedRow();
                if (row >= 0 && model.isSectionTitle(row)) {
                        String title = model.getSymbol(row);
                        if (title.startsWith("::"))
                                title = title.substring("::".length());
                        title = (String) JOptionPane.showInputDialog(getDialogParent(), "Section Title",
                                        "Edit Section Title", JOptionPane.QUESTION_MESSAGE, null, null, title);
                        // A null result means the dialog was cancelled.
                        if (title != null) title = title.trim();
                        if (title != null && title.length() > 0) {
                                int column = findSymbolColumn();
                                // Keeps the prefix from being doubled if the user typed it.
                                if (title.startsWith("::"))
                                        model.setValueAt(title, row, column);
                                else
                                        model.setValueAt("::" + title, row, column);
                                // Keeps the edited symbol cell selected after the value changes.
                                this.ktable.setRowSelectionInterval(row, row);
                                this.ktable.setColumnSelectionInterval(column, column);
                                saveSymbolsInGroup();
                        }
                }
        }

        /**
         * Inserts a totals row, prefixed "::+", at the selected index, which pushes the selected
         * row down by one. Nothing is inserted unless a non-blank title is confirmed, so
         * cancelling leaves the table as it was.
         */
        private void insertTotalsRowAction() {
                if (!isSymbolEditable()) return;
                int row = ktable.getSelectedRow();
                if (row >= 0) {
                        String totalsStr = getDefaultSectionTitleForTotalsRow(row);
                        if (totalsStr == null) {
                                totalsStr = "Totals";
                        }
                        String title = (String) JOptionPane.showInputDialog(getDialogParent(), "Totals Row Title",
                                        "Insert Totals Row Title", JOptionPane.QUESTION_MESSAGE, null, null, totalsStr);
                        if (title != null) title = title.trim();
                        if (title != null && title.length() > 0) {
                                // The new row takes index row, so the title below is written to
                                // the inserted row and not to the one that was selected.
                                model.insertEmptyRowAt(row);
                                int column = findSymbolColumn();
                                if (title.startsWith("::+"))
                                        model.setValueAt(title, row, column);
                                else
                                        model.setValueAt("::+" + title, row, column);
                                this.ktable.setRowSelectionInterval(row, row);
                                this.ktable.setColumnSelectionInterval(column, column);
                                saveSymbolsInGroup();
                        }
                }
        }

        /**
         * Scans upward from the row above and stops at the first section title or totals row. For
         * example, with rows "::Energy", "XOM", "CVX" and row 3, the result is "Energy Totals". If
         * a totals row is met first, or there is no title above, or row is negative, the result is
         * "Totals". It never returns null.
         */
        public String getDefaultSectionTitleForTotalsRow(int row) {
                String totalsStr = null;
                if (row >= 0) {
                        for (int r = row - 1; r >= 0; r--) {
                                String str = model.getSymbol(r);
                                if (model.isSectionTitle(str)) {
                                        // Only the two-character "::" prefix is stripped before "
                                        // Totals" is appended.
                                        totalsStr = str.substring("::".length()) + " Totals";
                                        break;
                                } else if (model.isTotalsRow(str)) {
                                        break;
                                }
                        }
                }
                if (totalsStr == null) {
                        totalsStr = "Totals";
                }
                return totalsStr;
        }

        /**
         * Same flow as editTitleRowAction, but for totals rows and their "::+" prefix. The prefix
         * is stripped for the dialog and added back unless the user typed it.
         */
        private void editTotalsRowAction() {
                if (!isSymbolEditable()) return;
                int row = ktable.getSelectedRow();
                if (row >= 0 && model.isTotalsRow(row)) {
                        String title = model.getSymbol(row);
                        if (title.startsWith("::+"))
                                title = title.substring("::+".length());
                        title = (String) JOptionPane.showInputDialog(getDialogParent(), "Totals Row",
                                        "Edit Totals Row Title", JOptionPane.QUESTION_MESSAGE, null, null, title);
                        if (title != null) title = title.trim();
                        if (title != null && title.length() > 0) {
                                int column = findSymbolColumn();
                                if (title.startsWith("::+"))
                                        model.setValueAt(title, row, column);
                                else
                                        model.setValueAt("::+" + title, row, column);
                                this.ktable.setRowSelectionInterval(row, row);
                                this.ktable.setColumnSelectionInterval(column, column);
                                saveSymbolsInGroup();
                        }
                }
        }

        public boolean isMovingSelection() {
                return movingSelection;
        }

        /**
         * True only for a non-null future whose attribute 1588 is present and holds a non-null
         * value. A null symData or a non-future gives false.
         */
        private boolean isNextFutureContract(SymbolData symData) {
                boolean retval = false;
                boolean shouldShowNextContract = null != symData && symData.isFuture();
                if (shouldShowNextContract) {
                        SymbolAttributeData symAtrData = symData
                                        .getAttribute(1588);
                        String nextContractSym = null == symAtrData
                                        ? null
                                        : (String) symAtrData.getValue();

                        retval = null != nextContractSym;
                }
                return retval;
        }

        public boolean isShowFilterFields() {
                return showFilterFields;
        }

        /**
         * Loads symbols as well as the layout, and uses table index 0.
         */
        @Override
        public void loadLayout(String name, SettingsData layout) {
                loadLayout(name, layout, true, 0);
        }

        /**
         * Every setting key is the given name plus a suffix, so several tables can share one
         * SettingsData. Columns are loaded before the sort state, so the stored sort index is
         * checked against the new column count. Auto export is started last, after everything else
         * is applied.
         */
        public void loadLayout(String name, SettingsData layout, boolean loadSymbols, int tableIndex) {
                // Auto export is created on first use, so loadLayout can be called before any
                // other setup.
                if (autoExport == null) {
                        initAutoExport();
                }
                autoExport.loadLayout(name, layout);

                String schemeName = layout.get(name + "COLOR");
                if (schemeName != null) {
                        setCurrentColorScheme(schemeName);
                }

                // A bad row count is logged and ignored, and the remaining settings still load.
                String numOfRowsString = layout.get(name + "QWNumRows");
                if (numOfRowsString != null) {
                        try {
                                int numOfRows = USNumberFormatUtil.parseInt(numOfRowsString);
                                setNumOfRows(numOfRows);
                        } catch (NumberFormatException e) {
                                StringOut.println("numOfRowsString:" + numOfRowsString);
                                e.printStackTrace();
                        }
                }

                // Toolbar settings apply only inside a QWView. A value of "true" (in any case)
                // only ticks the checkbox. Any other value unticks it and hides the toolbar. A
                // missing key changes nothing.
                if (parentQWView != null) {
                        // should we display the toolbar?
                        String showToolbar = layout.get(name + "show_toolbar");
                        if (showToolbar != null) {
                                if (showToolbar.compareToIgnoreCase("true") == 0) {
                                        if (viewMenu != null) {
                                                viewMenu.setToolBarCheckBox(true);
                                        }
                                } else {
                                        if (viewMenu != null) {
                                                viewMenu.setToolBarCheckBox(false);
                                                parentQWView.getToolBar().setVisible(false);
                                        }
                                }
                        }
                }
                // A font failure is logged and does not stop the rest of the layout from loading.
                try {
                        Font font = layout.getFont(name, FontList.getThemeFont());
                        setTableFont(font);
                } catch (Exception e) {
                        e.printStackTrace();
                }

                loadLayoutColumnsPrivate(name, layout);
                if (loadSymbols) {
                        // If the layout names a group that exists in settings collection 2,
                        // symbols come from that group. Otherwise they come from this layout under
                        // name.
                        String groupName = layout.get(name + "QWGroupName");
                        DataSource userData = UserData.getMasterUser();
                        SettingsCollection settingsCollection = userData.getSettingsCollection(2);
                        SettingsData groupList = null;
                        if (settingsCollection != null && groupName != null) {
                                groupList = settingsCollection.get(groupName);
                        }
                        if (groupList != null) {
                                loadSymbols(groupName, groupList, false, tableIndex);
                        } else {
                                loadSymbols(name, layout, false, tableIndex);
                        }
                }

                TableColumnModel tcm = ktable.getColumnModel();
                if (tcm instanceof SortTableColumnModel) {
                        SortTableColumnModel stcm = (SortTableColumnModel) tcm;
                        // The default of -1 means no stored sort. An index outside the current
                        // column count is ignored, for example a stored 7 with 5 columns.
                        int sortColumnIndex = layout.getInt(name + "SortIndex", -1);
                        boolean ascending = layout.getBoolean(name + "SortAscending", false);
                        if (sortColumnIndex >= 0 && sortColumnIndex < tcm.getColumnCount())
                                stcm.setSortColumnAscending(sortColumnIndex, ascending);
                }

                // The header is re-laid out later on the event thread, after the column changes
                // have settled.
                SwingUtilities.invokeLater(() -> {
                        ktable.invalidate();
                        ktable.validate();
                        ktable.getTableHeader().resizeAndRepaint();
                        ktable.getTableHeader().revalidate();
                });

                if (autoExport.isOn()) {
                        autoExport.startAutoExport();
                }

        }

        public void loadLayoutColumns(String name, SettingsData layout) {
                loadLayoutColumnsPrivate(name, layout);
                SwingUtilities.invokeLater(() -> {
                        ktable.invalidate();
                        ktable.validate();
                        ktable.getTableHeader().resizeAndRepaint();
                        ktable.getTableHeader().revalidate();
                });
        }

        /**
         * Replaces all columns using the keys NumFields, FieldNameN, FieldTypeN, FieldIDN,
         * FieldFormatN and FieldWidthN. If NumFields is missing or not a number, the existing
         * columns are kept, because removeAllColumns runs only after the count parses.
         */
        private void loadLayoutColumnsPrivate(String name, SettingsData layout) {

                String numColumnsString = layout.get(name + "NumFields");
                if (numColumnsString != null) {
                        try {
                                int numColumns = Util.parseInt(numColumnsString);

                                // we are going to overwrite existing columns
                                removeAllColumns();

                                List<ILFieldID> newFids = new Vector<ILFieldID>();
                                FilterList filterList = (FilterList) UserData.getMasterUser().getSubscriber("FilterList");
                                for (int i = 0; i < numColumns; i++) {
                                        int fieldID = layout.getInt(name + "FieldID" + i, -1);
                                        String columnName = layout.get(name + "FieldName" + i);
                                        String columnTypeString = layout.get(name + "FieldType" + i);
                                        // An unparseable field type is logged and falls back to 0.
                                        int fieldType = 0;
                                        try {
                                                fieldType = USNumberFormatUtil.parseInt(columnTypeString);
                                        } catch (Exception e) {
                                                StringOut.println("columnTypeString:" + columnTypeString);
                                                e.printStackTrace();
                                        }

                                        // A field is looked up by name and type first, then by
                                        // numeric ID. Fields that match neither way are left out.
                                        FieldID fid = FieldIDList.get(columnName, fieldType);
                                        if (fid == null && fieldID != -1)
                                                fid = FieldIDList.get(fieldID, fieldType);

                                        if (fid != null) {
                                                newFids.add(fid);
                                                // For fields of type 1, the filter with the same
                                                // title is subscribed when it exists.
                                                if (fid.getType() == 1) {
                                                        // Filter is named by field title
                                                        Filter filter = filterList.getFilter(fid.getTitle());
                                                        if (filter != null)
                                                                filter.subscribe(false);
                                                }
                                        }
                                }
                                // The resolved fields are added in one call, at the current column
                                // count.
                                model.addColumnsAt(newFids, ktable.getColumnCount());

                                // set the formatting
                                for (int i = 0; i < numColumns; i++) {
                                        FieldFormattingHints hints = new FieldFormattingHints();
                                        hints.loadLayout(name + "FieldFormat" + i, layout);
                                        ktable.setFormattingHints(i, hints);
                                }

                                TableColumnModel columnModel = ktable.getColumnModel();
                                for (int i = 0; i < numColumns; i++) {
                                        String columnWidthString = layout.get(name + "FieldWidth" + i);

                                        try {
                                                int columnWidth = USNumberFormatUtil.parseInt(columnWidthString);

                                                // A width is applied only to columns that have a
                                                // non-empty name. An unparseable width is logged and
                                                // skipped for that column alone.
                                                String cName = ktable.getColumnName(i);
                                                if (cName != null && cName.length() > 0) {
                                                        TableColumn tc = columnModel.getColumn(i);
                                                        tc.setPreferredWidth(columnWidth);
                                                }
                                        } catch (NumberFormatException e) {
                                                StringOut.println("columnWidthString:" + columnWidthString);
                                                e.printStackTrace();
                                        }
                                }
                        } catch (NumberFormatException e) {
                                StringOut.println("numColumnsString:" + numColumnsString);
                                e.printStackTrace();
                        }
                }
        }

        /**
         * Chooses where the symbols come from based on the group kind, and registers this table as
         * a listener there. Only global groups keep the default symbology type "T". Customer field
         * and plain groups use the portfolio default, and pairs and spreads groups use their
         * source's default.
         */
        private void loadManagedGroup(final GroupList groupList, boolean initPositions) {
                StringOut.println("Loading Managed Group: " + groupList.getName());
                final List<String> symbolList;
                String symbologyIDType = "T";
                if (groupList.isGlobalGroup()) {
                        // A global group is created and added to the repository the first time it
                        // is used. If it already exists, it is given the new group list and the
                        // initPositions flag.
                        GlobalGroup globalGroup = GlobalGroupRepository.INSTANCE.getGlobalGroup(groupList.getName());
                        if (globalGroup == null) {
                                globalGroup = new GlobalGroup(groupList);
                                GlobalGroupRepository.INSTANCE.addGlobalGroup(groupList.getName(), globalGroup);
                                if (groupList.containsPositionItem()) {
                                        // wait briefly for the position items of the new group
                                        try {
                                                // Waits one second after creating a new global group
                                                // that contains position items, before its symbol
                                                // list is read.
                                                Thread.sleep(1000);
                                        } catch (InterruptedException e) {
                                                e.printStackTrace();
                                        }
                                }
                        } else {
                                globalGroup.setGroupList(groupList, initPositions);
                        }
                        globalGroup.addResultListener(this);
                        symbolList = globalGroup.getSymbolList();
                } else if (groupList.isCustomerFieldGroup()) {
                        symbolList = groupList.getSymbolList();
                        symbologyIDType = UserData.getMasterUser().getPortfolio().getDefaultSymbology();
                        CustomerFieldGroups.getInstance().addSymbolListChangedListener(groupList.getCustomerFieldID(), this);
                } else if (groupList.isMonitoredPairsGroup() || groupList.isUserSpreadsGroup()) {
                        symbolList = groupList.getSymbolList();
                        symbolListSource = SymbolListFactory.getSymbolListSource(groupList);
                        symbologyIDType = symbolListSource.getDefaultSymbologyType();
                        symbolListSource.addSymbolListListener(this);
                } else {
                        symbolList = groupList.getSymbolList();
                        symbologyIDType = UserData.getMasterUser().getPortfolio().getDefaultSymbology();
                }

                int currentNumOfRows = model.getRowCount();
                int numOfSymbols = symbolList.size();
                // The row count is capped at the model maximum. The table grows when needed but
                // never shrinks here.
                if (numOfSymbols > QuoteTableModel.getMaxNumRows()) numOfSymbols = QuoteTableModel.getMaxNumRows();

                if (numOfSymbols > currentNumOfRows) {
                        setNumOfRows(numOfSymbols);
                }

                List<String> symbols = new ArrayList<String>(numOfSymbols);
                // Null entries are kept as null. Entries that contain character 124, section
                // titles and totals rows are only trimmed. All other entries are converted to
                // subscribed strings using the group's symbology type.
                for (String symbolString : symbolList) {
                        if (symbolString != null) {
                                symbolString = symbolString.trim();
                                if (symbolString.indexOf(124) == -1 && !model.isSectionTitle(symbolString) && !model.isTotalsRow(symbolString)) {
                                        SymbologyInfo symbologyInfo = new SymbologyInfo(symbolString);
                                        symbologyInfo.setIdType(symbologyIDType);
                                        symbolString = symbologyInfo.getSubscribedString();
                                }
                        }
                        symbols.add(symbolString);
                }
                // The sort state is read when the runnable runs. initUnSortedList is called after
                // the reset and before the sort, so it sees the loaded order.
                SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                                boolean doSort = false;
                                int sortIndex = 0;
                                boolean isAscending = true;
                                if (columnModel != null && columnModel.isHeaderSortIconVisible()) {
                                        doSort = true;
                                        sortIndex = columnModel.getSortColumnIndex();
                                        isAscending = columnModel.getAscending();
                                }

                                model.resetSymbolsNow(symbols);
                                if (parentQWView != null) {
                                        parentQWView.initUnSortedList();
                                }
                                if (doSort) {
                                        model.sort(sortIndex, isAscending);
                                }

                        }
                });
        }

        /**
         * Does anything only while a symbol list source is registered and the group supports one.
         * Unlike loadManagedGroup, it grows the table on the event thread, inside the runnable.
         */
        private void handleSymbolListChanged(GroupList groupList) {
                if (groupList != null && symbolListSource != null) {
                        if (!groupList.isSymbolListSourceSupported()) return;

                        StringOut.println("QWTable - Handle Symbol List Changed: " + groupList.getName());
                        List<String> symbolList = new ArrayList<String>();
                        symbolListSource.getSymbolList(symbolList);
                        String symbologyIDType = symbolListSource.getDefaultSymbologyType();
                        List<String> symbols = new ArrayList<String>(symbolList.size()); // symbol list
                        // composed of symbol strings
                        for (String symbolString : symbolList) {
                                if (symbolString != null) {
                                        symbolString = symbolString.trim();
                                        if (symbolString.indexOf(124) == -1 && !model.isSectionTitle(symbolString) && !model.isTotalsRow(symbolString)) {
                                                SymbologyInfo symbologyInfo = new SymbologyInfo(symbolString);
                                                symbologyInfo.setIdType(symbologyIDType);
                                                symbolString = symbologyInfo.getSubscribedString();
                                        }
                                }
                                symbols.add(symbolString);
                        }
                        SwingUtilities.invokeLater(() -> {
                                int numOfSymbols = symbols.size();
                                if (numOfSymbols > QuoteTableModel.getMaxNumRows()) numOfSymbols = QuoteTableModel.getMaxNumRows();
                                int currentNumOfRows = model.getRowCount();
                                if (numOfSymbols > currentNumOfRows) {
                                        setNumOfRows(numOfSymbols);
                                }
                                boolean doSort = false;
                                int sortIndex = 0;
                                boolean isAscending = true;
                                if (columnModel != null && columnModel.isHeaderSortIconVisible()) {
                                        doSort = true;
                                        sortIndex = columnModel.getSortColumnIndex();
                                        isAscending = columnModel.getAscending();
                                }
                                model.resetSymbolsNow(symbols);
                                if (parentQWView != null) {
                                        parentQWView.initUnSortedList();
                                }
                                if (doSort) {
                                        model.sort(sortIndex, isAscending);
                                }
                        });
                }
        }

        /**
         * A name starting with "Frame" is used as it is. Any other name is replaced by the
         * layout's "Name" entry, with nameIn as the default. The NS key sets the count and
         * defaults to the current row count. Entries are read from key name + "S" + i, with
         * "Column" + tableIndex appended only when QWPaneCount is non-zero. For example, name
         * "Q1", two panes and table 1 give the key "Q1S0Column1".
         */
        private void loadSymbolList(String nameIn, SettingsData layout, int tableIndex) {
                try {
                        String name;
                        if (nameIn.startsWith("Frame")) {
                                name = nameIn;
                        } else {
                                name = layout.get("Name", nameIn);
                        }

                        int currentNumOfRows = model.getRowCount();
                        int numOfSymbols = layout.getInt(name + "NS", currentNumOfRows);
                        if (numOfSymbols > QuoteTableModel.getMaxNumRows()) numOfSymbols = QuoteTableModel.getMaxNumRows();

                        if (numOfSymbols > currentNumOfRows) {
                                setNumOfRows(numOfSymbols);
                        }

                        int numPanes = layout.getInt(name + "QWPaneCount", 0);
                        String columnStr = "";
                        if (numPanes != 0) {
                                columnStr = "Column" + tableIndex;
                        }

                        final List<String> symbols = new ArrayList<String>(numOfSymbols); // symbol list
                        // composed of symbol strings
                        for (int i = 0; i < numOfSymbols; i++) {
                                // Missing entries are added as null. Any string starting with
                                // "::", which also covers "::+" totals rows, is kept as it is.
                                // Other strings always get symbology type "T".
                                String symbolString = layout.get(name + "S" + i + columnStr);
                                if (symbolString != null && symbolString.indexOf(124) == -1 && !symbolString.startsWith("::")) {
                                        SymbologyInfo symbologyInfo = new SymbologyInfo(symbolString);
                                        symbologyInfo.setIdType("T");
                                        symbolString = symbologyInfo.getSubscribedString();
                                }
                                symbols.add(symbolString);
                        }

                        // No sort is re-applied on this path.
                        SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                        model.resetSymbolsNow(symbols);
                                        if (parentQWView != null) {
                                                parentQWView.initUnSortedList();
                                        }

                                }
                        });
                } catch (Exception e) {
                        e.printStackTrace();
                }
        }

        public void loadSymbols(String name, SettingsData layout) {
                loadSymbols(name, layout, true, 0, true);
        }

        public void loadSymbols(String name, SettingsData layout, boolean initPositions) {
                loadSymbols(name, layout, true, 0, initPositions);
        }

        public void loadSymbols(String name, SettingsData layout, boolean repaint, int tableIndex) {
                loadSymbols(name, layout, repaint, tableIndex, true);
        }

        /**
         * Any open cell edit is cancelled first so it is not applied to a row whose symbol is
         * being replaced. All listener registrations are then dropped so that only the newly
         * loaded group can notify this table.
         */
        public void loadSymbols(String name, SettingsData layout, boolean repaint, int tableIndex, boolean initPositions) {
                cancelCellEditing();

                // Remove self as result listener from existing global groups
                List<GlobalGroup> globalGroups = GlobalGroupRepository.INSTANCE.getGlobalGroups();
                for (GlobalGroup listener : globalGroups)
                        listener.removeResultListener(this);

                // Remove self as change listener from existing customer field groups
                CustomerFieldGroups.getInstance().removeSymbolListChangedListener(this);

                // Remove self as change listener from existing symbol list source
                if (symbolListSource != null) {
                        symbolListSource.removeSymbolListListener(this);
                        // From here on, only a monitored pairs or user spreads group sets this
                        // again. Until then, handleSymbolListChanged ignores changes.
                        symbolListSource = null;
                }

                GroupList groupList = null;
                if (layout instanceof GroupList) {
                        groupList = (GroupList) layout;
                }

                if (groupList != null) {
                        setCurrentGroupList(groupList);
                }

                // Plain symbol groups and layouts that are not groups are read from settings keys.
                if (groupList != null && !groupList.isNormalSymbolGroup()) {
                        loadManagedGroup(groupList, initPositions);
                } else {
                        loadSymbolList(name, layout, tableIndex);
                }
                if (repaint) {
                        ktable.invalidate();
                        ktable.repaint();
                }
        }

        @Override
        public void lostOwnership(Clipboard clipboard, Transferable contents) {
        }

        /**
         * Only fromIndex is range-checked here. toIndex is passed through unchecked.
         */
        public void moveColumn(int fromIndex, int toIndex) {
                if (fromIndex >= 0 && fromIndex < model.getColumnCount()) {
                        model.moveColumn(fromIndex, toIndex);
                }
        }

        /**
         * Does nothing unless the last selected row is above the model's last row. Rows are moved
         * from the bottom up, so each one moves into a slot already cleared by the row below it.
         * For example, selected rows 2 and 3 in a 10-row table move 3 to 4 first, then 2 to 3.
         */
        public void moveSelectionDown() {
                movingSelection = true;
                int rows[] = ktable.getSelectedRows();
                if (rows.length > 0 && rows[rows.length - 1] < model.getNumOfRows() - 1) {
                        try {
                                allowSavingSymbols = false;
                                for (int i = rows.length - 1; i >= 0; i--) {
                                        int row = rows[i];
                                        rows[i] = row + 1;
                                        model.moveRowDown(row);
                                        if (i == 0)
                                                ktable.setRowSelectionInterval(row + 1, row + 1);
                                        else
                                                ktable.addRowSelectionInterval(row + 1, row + 1);
                                }
                                // reselect the new rows
                                for (int i = 0; i < rows.length; i++) {
                                        int newRow = rows[i];
                                        if (i == 0)
                                                ktable.setRowSelectionInterval(newRow, newRow);
                                        else
                                                ktable.addRowSelectionInterval(newRow, newRow);
                                }
                                scrollToDisplaySelectedRows();
                        } finally {
                                allowSavingSymbols = true;
                        }
                        // Runs once after all moves, outside the try block, so saving is already
                        // re-enabled.
                        syncSaveSymbolsInGroup();
                }
                // This is reset even when no rows were moved.
                movingSelection = false;
        }
}
