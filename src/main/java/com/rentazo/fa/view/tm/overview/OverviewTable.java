/*
 * Shows portfolio summary rows in a Swing table. Each row is added to a base event list and then
 * passes through a chain of Glazed Lists views: one turns bean property changes into list updates,
 * one filters by user name and one sorts when headers are clicked, before reaching the table
 * model. Columns come from a replaceable list of summary fields that the table format reads on
 * every call, so changing the layout means rebuilding the columns and re-adding the rows. The
 * scroll pane shows either the table or a message pane, depending on whether any row passes the
 * filter, and an atomic flag tracks which one is showing. Alignment hints are keyed by field
 * message id, drive the cell renderer, and are saved and restored with column layouts.
 */
package com.rentazo.fa.view.tm.overview;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.FilterList;
import ca.odell.glazedlists.GlazedLists;
import ca.odell.glazedlists.ObservableElementList;
import ca.odell.glazedlists.SortedList;
import ca.odell.glazedlists.gui.AbstractTableComparatorChooser;
import ca.odell.glazedlists.gui.TableFormat;
import ca.odell.glazedlists.gui.WritableTableFormat;
import ca.odell.glazedlists.matchers.Matcher;
import ca.odell.glazedlists.swing.DefaultEventTableModel;
import ca.odell.glazedlists.swing.TableComparatorChooser;

import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.FieldFormattingHints;
import com.rentazo.fa.data.FormattingHintable;
import com.rentazo.fa.data.fields.AlignmentHint;
import com.rentazo.fa.data.oe.OEFieldPortfolioId;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.calculator.value.StringCalculatorValue;
import com.rentazo.fa.data.tm.overview.PortfolioSummaryData;
import com.rentazo.fa.data.tm.overview.PortfolioSummaryField;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.HTMLMessagePane;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.CopySelectedAction;
import com.rentazo.fa.view.tm.TMViews;
import com.rentazo.fa.view.tm.TradeManagerView;
import com.rentazo.fa.view.tm.table.ColumnLayout;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * The Swing table showing the portfolio overview rows
 */
public class OverviewTable implements OverviewTableComponent, FormattingHintable {

    /**
     * These fields are kept out of COMPLETE_FIELD_INFO, so setLayoutOrder can never turn them into
     * columns.
     */
    private static final ImmutableList<PortfolioSummaryField> EXCLUDED_FIELD_INFO = ImmutableList.of(
            PortfolioSummaryField.szPORTFOLIO_ID, PortfolioSummaryField.UNASSIGNED_TARGET_COUNT);

    /**
     * This must be declared after EXCLUDED_FIELD_INFO, because static initializers run in textual
     * order and buildCompleteFieldInfo reads that list.
     */
    private static final Map<Integer, PortfolioSummaryField> COMPLETE_FIELD_INFO = buildCompleteFieldInfo();

    /**
     * The same resource text serves as the action's label and as the key that links the input map
     * entry to the action map entry.
     */
    private static final String COPY_SELECTED_MENU = OrderEntryStrings.resourceHandler.getString("menu.label.copy.selected");

    private final JScrollPane fScrollPane;
    private final JTable fTable;
    private final TableFormat<PortfolioSummaryData> tableFormat;
    private final EventList<PortfolioSummaryData> eventList;
    private final ObservableElementList<PortfolioSummaryData> observedList;
    private final FilterList<PortfolioSummaryData> filteredList;
    private final SortedList<PortfolioSummaryData> sortedList;
    private final DefaultEventTableModel<PortfolioSummaryData> listModel;
    /**
     * The table format and the renderer read this list on every call, so column count, titles and
     * values always follow the list currently held here.
     */
    private List<PortfolioSummaryField> selectedFieldInfo;
    private Font font;
    /**
     * It is true while the table is in the viewport and false while the message pane is; getAndSet
     * lets the header be installed only on the change from false to true.
     */
    private final AtomicBoolean isColHeaderVisible = new AtomicBoolean(false);
    private final TableComparatorChooser<PortfolioSummaryData> tcc;
    /**
     * Hints are keyed by field message id, not by column position, so a hint stays with its field
     * when columns are dragged or the layout is rebuilt.
     */
    private final Hashtable<Integer, FieldFormattingHints> formatHints = new Hashtable<Integer, FieldFormattingHints>();
    /**
     * The colour is read once when the class loads, so NOTHING_HERE_TEXT keeps it even if the
     * look-and-feel setting changes later.
     */
    private static String linkColor =
            HTMLMessagePane.getHTMLHexStringFromColor(LAFSettings.getHtmlLinkColor());

    /**
     * Only a link target for the message text; the hyperlink listener ignores the URL and reacts
     * to any activated link.
     */
    private static final String DUMB_URL = "http://portfolios.example";

    private static final String NOTHING_HERE_TEXT =
            "<html>" +
                    "There are no portfolios loaded." +
                    "<br><br>" +
                    "If you loaded a list please ensure you have an account selected or open the <br>" +
                    "<font color=\"" + linkColor + "\">" +
                    "<a href=\"" + DUMB_URL + "\">targets</a>" + "</font>" +
                    " view by selecting 'Show' and then 'Targets' in the toolbar." +
                    "</html>";

    /**
     * Any font set on this pane is enlarged by three points, so a 12-point font is drawn at 15
     * points.
     */
    private final HTMLMessagePane nothingHerePane = new HTMLMessagePane(NOTHING_HERE_TEXT) {
        @Override
        public void setFont(Font font) {
            super.setFont(new Font(font.getName(), font.getStyle(), font.getSize() + 3));
        }
    };

    /**
     * With no arguments, every field in COMPLETE_FIELD_INFO becomes a column, in that map's order.
     */
    public OverviewTable() {
        this(COMPLETE_FIELD_INFO.values());
    }

    public OverviewTable(Collection<PortfolioSummaryField> selectedFieldInfo) {
        this(LAFSettings.getDialogFont(), selectedFieldInfo);
    }

    /**
     * The construction order matters: the list chain and the model must exist before the JTable,
     * the JTable must exist before initFormattingHints counts its columns, and setFont comes last
     * to size the rows.
     */
    @SuppressWarnings("unchecked")
    public OverviewTable(Font font, Collection<PortfolioSummaryField> selFieldInfo) {
        // copy the selected field info so we have our own version and we can
        // publish active/order the columns
        //
        this.selectedFieldInfo =
                Lists.newArrayList(selFieldInfo);

        // The format is writable only so that isEditable can open the button editor on the name
        // column; setColumnValue returns the row unchanged, so an edit never alters data.
        tableFormat = new WritableTableFormat<PortfolioSummaryData>() {
            public int getColumnCount() {
                return selectedFieldInfo.size();
            }

            public String getColumnName(int column) {
                return selectedFieldInfo.get(column).getTitle();
            }

            // Values are looked up by the field's message id; only the name column is formatted
            // here, and every other column is formatted in the renderer.
            public Object getColumnValue(PortfolioSummaryData baseObject, int column) {
                PortfolioSummaryField fi = selectedFieldInfo.get(column);

                // the portfolio name column gets its value formatted
                //
                if (fi.equals(PortfolioSummaryField.szOE_TARGET_PORTFOLIO_NAME)) {
                    return PortfolioSummaryData.getFormattedValue(fi, baseObject.getData(fi.getMsgId()));
                }

                return baseObject.getData(fi.getMsgId());
            }

            // Returning true for the name column is what lets a click reach PortfolioOpenEditor
            // and its button.
            public boolean isEditable(PortfolioSummaryData baseObject, int columnIndex) {
                PortfolioSummaryField fi = selectedFieldInfo.get(columnIndex);

                // only the portfolio name column (open button) is editable
                //
                if (fi.equals(PortfolioSummaryField.szOE_TARGET_PORTFOLIO_NAME)) {
                    return true;
                }

                return false;
            }

            public PortfolioSummaryData setColumnValue(PortfolioSummaryData baseObject, Object editedValue, int column) {
                return baseObject;
            }
        };

        eventList =
                new BasicEventList<PortfolioSummaryData>();

        // Each row's bean property changes are reported as list updates, so the filter, the sort
        // and the table all refresh when a row changes in place.
        observedList =
                new ObservableElementList<PortfolioSummaryData>(eventList,
                        GlazedLists.beanConnector(PortfolioSummaryData.class));


        // construct the filter list
        filteredList =
                new FilterList<PortfolioSummaryData>(observedList);
        // construct the sorted list
        sortedList =
                new SortedList<PortfolioSummaryData>(filteredList);
        // The model reads sortedList, so a table row index points into the filtered, sorted view
        // and not into eventList.
        listModel =
                new DefaultEventTableModel<PortfolioSummaryData>(sortedList,
                        tableFormat);
        fTable = new JTable(listModel);
        // The same renderer handles every column: it formats the value for its field, then applies
        // that field's alignment hint if one is set.
        fTable.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
            public Component getTableCellRendererComponent(JTable table, Object value,
                                                           boolean isSelected, boolean hasFocus, int row, int column) {
                // get the correct field information
                //
                int modelIndex =
                        table.getColumnModel().getColumn(column).getModelIndex();

                PortfolioSummaryField fi = selectedFieldInfo.get(modelIndex);

                String formattedValue = PortfolioSummaryData.getFormattedValue(fi, value);
                column =
                        table.convertColumnIndexToModel(column);

                JLabel component =
                        (JLabel) super.getTableCellRendererComponent(table, formattedValue, isSelected, hasFocus,
                                row, column);

                // If there is no hint, or its alignment is null or DECIMAL, the label keeps the
                // renderer's default alignment.
                if (formatHints.containsKey(fi.getMsgId())) {
                    // apply the alignment hint of the column

                    AlignmentHint alignmentHint = formatHints.get(fi.getMsgId()).getAligmentHint();

                    if ((alignmentHint != null) &&
                            // decimal alignment keeps the default
                            (alignmentHint != AlignmentHint.DECIMAL)) {
                        int alignmentValue = getAlignmentFromHintID(alignmentHint.getID());
                        component.setHorizontalAlignment(alignmentValue);
                    }
                }

                return (component);
            }
        });

        // Columns keep their own widths and the scroll pane scrolls sideways, rather than
        // squeezing all columns into the visible width.
        fTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // This gives every current column an explicit LEFT hint, so getColumnLayouts saves an
        // alignment for each field from the start.
        initFormattingHints();
        fTable.getTableHeader().addMouseListener(
                new OverviewTableColumnMouseListener(this, fTable));
        fTable.addMouseListener(
                new OverviewTableRowMouseListener(fTable));

        // add the copy selected cell action/KeyStroke
        //
        KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_C,
                InputEvent.CTRL_MASK);

        CopySelectedAction copyAction = new CopySelectedAction(fTable,
                COPY_SELECTED_MENU);

        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT fires Ctrl+C when focus is on the table or on a child
        // such as an open cell editor.
        fTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(ks,
                COPY_SELECTED_MENU);

        fTable.getActionMap().put(COPY_SELECTED_MENU, copyAction);

        fTable.setName("table.portfolio.overview");

        // Header clicks sort sortedList, and keyboard modifiers allow sorting by several columns;
        // the chooser is kept so dispose can release it.
        tcc =
                TableComparatorChooser.install(fTable, sortedList,
                        AbstractTableComparatorChooser.MULTIPLE_COLUMN_KEYBOARD);

        // nothing here text setup
        //
        nothingHerePane.addHyperlinkListener(
                new HyperlinkListener() {
                    public void hyperlinkUpdate(HyperlinkEvent e) {
                        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                            showTargetsTab();
                        }
                    }
                });

        // The viewport switches between nothingHerePane and fTable as rows pass the filter or drop
        // out of it.
        fScrollPane = new JScrollPane();

        // start with the nothing here pane being displayed
        //
        fScrollPane.setViewportView(nothingHerePane);
        fScrollPane.getViewport().setBackground(LAFSettings.getPanelBgColor());

        // attach the cell renderers/editors to their columns to provide
        // custom handling for some columns (ie portfolio open button)
        //
        installCellRenderersAndEditors();

        setFont(font);
    }

    /**
     * It is deferred with invokeLater so the panel opens after the hyperlink event finishes;
     * nothing opens if the pane is not inside a TradeManagerView.
     */
    private void showTargetsTab() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                View view = TMViews.getParentView(nothingHerePane);

                if (view instanceof TradeManagerView) {
                    ((TradeManagerView) view).openBasketPanel(BasketType.TARGETS, "");
                }
            }
        });
    }

    /**
     * Hint ids map to Swing alignment constants: for example, 1 gives RIGHT and 2 gives CENTER,
     * while 0 and any unknown id give LEFT.
     */
    public int getAlignmentFromHintID(int id) {
        int value = JTextField.LEFT;

        switch (id) {
            case 0: // left
            {
                value = JTextField.LEFT;
                break;
            }
            case 1: // right
            {
                value = JTextField.RIGHT;
                break;
            }
            case 2: // center
            {
                value = JTextField.CENTER;
                break;
            }
            default: // left
            {
                value = JTextField.LEFT;
                break;
            }
        }

        return value;
    }

    /**
     * The column count comes from the table's column model, which matches selectedFieldInfo once
     * the model has built its columns; any existing hint for these message ids is replaced with
     * LEFT.
     */
    private void initFormattingHints() {
        int totalColumns = 0;

        FieldFormattingHints ffh = null;

        AlignmentHint hint = AlignmentHint.LEFT;

        PortfolioSummaryField fi = null;

        totalColumns =
                fTable.getColumnModel().getColumnCount();

        for (int x = 0; x < totalColumns; x++) {
            fi =
                    selectedFieldInfo.get(x);

            if (fi != null) {
                int msgId =
                        fi.getMsgId();

                ffh =
                        new FieldFormattingHints();

                ffh.setAligmentHint(hint);

                formatHints.put(msgId, ffh);
            }
        }

        // This repaints every cell so the new hints are used.
        listModel.fireTableDataChanged();
    }

    /**
     * column is a view index and is turned into a model index into selectedFieldInfo, and an
     * index outside the table throws. The new hint replaces the old one for that field's message id.
     */
    public void setFormattingHints(int column, FieldFormattingHints ffh) {
        int modelColumn = fTable.convertColumnIndexToModel(column);
        PortfolioSummaryField fi = selectedFieldInfo.get(modelColumn);

        if (fi != null) {
            formatHints.put(fi.getMsgId(), ffh);

            // force an update of the cells for the selected column
            //
            for (int i = 0; i < fTable.getRowCount(); i++) {
                listModel.fireTableCellUpdated(i, modelColumn);
            }

            listModel.fireTableDataChanged();
        }
    }

    /**
     * A view column outside 0 to count minus one gives null instead of throwing; otherwise the
     * result is the hint stored for the field's message id, which may also be null.
     */
    public FieldFormattingHints getFormattingHints(int column) {
        if (column < 0) {
            return null;
        }

        if (column >= fTable.getColumnCount()) {
            return null;
        }

        FieldFormattingHints ffh = null;

        PortfolioSummaryField fi =
                selectedFieldInfo.get(fTable.convertColumnIndexToModel(column));

        if (fi != null) {
            ffh =
                    formatHints.get(fi.getMsgId());
        }

        return (ffh);
    }

    /**
     * This is a view index, and it is -1 when no column is selected; getFormattingHints turns -1
     * into null.
     */
    public int getFormattingColumn() {
        return (fTable.getSelectedColumn());
    }

    /**
     * The live table is returned, so a caller's put or remove changes how cells render.
     */
    public Hashtable<Integer, FieldFormattingHints> getFormatHints() {
        return (formatHints);
    }

    public Collection<PortfolioSummaryField> getCompleteFieldInfo() {
        return COMPLETE_FIELD_INFO.values();
    }

    /**
     * This returns the list currently held; setFieldLayoutOrder replaces it, so a reference kept
     * from before that call no longer matches the columns.
     */
    public Collection<PortfolioSummaryField> getSelectedFieldInfo() {
        return selectedFieldInfo;
    }

    /**
     * Columns are rebuilt from message ids in the given order, and ids missing from
     * COMPLETE_FIELD_INFO are skipped; for example, ids for fields A, an excluded field, and B
     * give columns A and B, and the name column is put first if it is absent.
     */
    public void setLayoutOrder(List<Integer> fieldLayoutOrder) {
        selectedFieldInfo.clear();

        for (Integer fid : fieldLayoutOrder) {
            PortfolioSummaryField fInfo =
                    COMPLETE_FIELD_INFO.get(fid);

            if (fInfo != null) {
                selectedFieldInfo.add(fInfo);
            }
        }

        setFieldLayoutOrder(selectedFieldInfo);
    }

    /**
     * columnIndex is a view index, but the field removed is the one at that column's model index;
     * if the name column is removed, setFieldLayoutOrder puts it back at position 0.
     */
    public void removeColumn(int columnIndex) {
        TableColumn col = fTable.getColumnModel().getColumn(columnIndex);

        if (col == null) {
            return;
        }

        List<PortfolioSummaryField> tmp = Lists.newArrayList(getSelectedFieldInfo());

        int index = col.getModelIndex();

        // didn't find it.
        if (index >= tmp.size()) {
            return;
        }

        tmp.remove(index);

        // remove the column and reset the layout
        setFieldLayoutOrder(tmp);
    }

    /**
     * The clear runs through InvokeLater; the viewport is not switched here, because only
     * removeEvent and setUserNameFilter bring back the message pane.
     */
    public void clearData() {
        new InvokeLater() {
            public void run() {
                eventList.clear();
            }
        }.invoke();
    }

    /**
     * Each field is visited in model order, and its view column gives the actual width; entries
     * are keyed by layout id, and a field with no hint is saved with a null alignment.
     */
    public Map<String, ColumnLayout> getColumnLayouts() {
        Map<String, ColumnLayout> colLayouts = Maps.newHashMap();
        TableColumnModel tcm = fTable.getColumnModel();

        for (int colIndex = 0; colIndex < selectedFieldInfo.size(); colIndex++) {
            PortfolioSummaryField fInfo =
                    selectedFieldInfo.get(colIndex);

            String layoutId =
                    fInfo.getLayoutId();

            TableColumn ttc =
                    tcm.getColumn(fTable.convertColumnIndexToView(colIndex));

            int columnWidth =
                    ttc.getWidth();

            FieldFormattingHints ffh =
                    formatHints.get(fInfo.getMsgId());

            AlignmentHint alignment =
                    ffh == null ? null : ffh.getAligmentHint();

            ColumnLayout cl =
                    new ColumnLayout(layoutId, columnWidth, alignment);

            colLayouts.put(layoutId, cl);
        }

        return colLayouts;
    }

    /**
     * Saved widths and alignments are matched by layout id; a field with no saved entry keeps its
     * width and hint, and a null saved alignment leaves the current hint in place.
     */
    public void setColumnLayouts(Map<String, ColumnLayout> colLayouts) {
        installCellRenderersAndEditors();
        TableColumnModel tableColModel =
                fTable.getColumnModel();

        for (int colIndex = 0; colIndex < selectedFieldInfo.size(); colIndex++) {
            PortfolioSummaryField fInfo =
                    selectedFieldInfo.get(colIndex);

            String layoutId =
                    fInfo.getLayoutId();

            ColumnLayout cLayout =
                    colLayouts.get(layoutId);

            if (cLayout != null) {
                TableColumn tColumn =
                        tableColModel.getColumn(fTable.convertColumnIndexToView(colIndex));

                tColumn.setPreferredWidth(cLayout.getColumnWidth());

                AlignmentHint cAlign =
                        cLayout.getColumnAlignment();

                if (cAlign != null) {
                    FieldFormattingHints ffh =
                            new FieldFormattingHints();

                    ffh.setAligmentHint(cAlign);

                    formatHints.put(fInfo.getMsgId(), ffh);
                }
            }
        }
    }

    /**
     * Only the name column gets the button renderer and editor, and a new pair is created each
     * time this runs.
     */
    private void installCellRenderersAndEditors() {
        TableColumnModel tableColModel =
                fTable.getColumnModel();

        for (int colIndex = 0; colIndex < selectedFieldInfo.size(); colIndex++) {
            PortfolioSummaryField fInfo =
                    selectedFieldInfo.get(colIndex);

            // attach the custom renderers and editors if
            // we are handling a portfolio open button
            //
            if (fInfo.equals(PortfolioSummaryField.szOE_TARGET_PORTFOLIO_NAME)) {
                TableColumn tColumn =
                        tableColModel.getColumn(fTable.convertColumnIndexToView(colIndex));

                tColumn.setCellRenderer(new PortfolioOpenRenderer());

                tColumn.setCellEditor(new PortfolioOpenEditor(fTable, listModel));
            }
        }
    }

    /**
     * This runs through InvokeLater; the comparator chooser is released first while sortedList
     * still exists, and the table model is released last.
     */
    public void dispose() {
        new InvokeLater()
        {
            public void run()

            {
                tcc.dispose();
                eventList.clear();
                eventList.dispose();
                filteredList.dispose();
                sortedList.dispose();
                listModel.dispose();
            }
        }.

                invoke();
    }

    public JTable getJTable() {
        return fTable;
    }

    public JScrollPane getComponent() {
        return fScrollPane;
    }

    /**
     * The table and its header replace the message pane only once a row passes the user name
     * filter. getAndSet makes the swap happen once, until removeEvent or setUserNameFilter resets
     * the flag.
     */
    public void addEvent(final PortfolioSummaryData psd) {
        // This runs through InvokeLater, so callers may add rows from any thread; the table
        // replaces the message pane only when at least one row passes the current filter.
        new InvokeLater() {
            public void run() {
                eventList.add(psd);

                if (!filteredList.isEmpty()) {
                    showTableOnce();
                }
            }
        }.

                invoke();
    }

    /**
     * The row is removed by equality from the base list; if no remaining row passes the filter,
     * the message pane replaces the table.
     */
    public void removeEvent(final PortfolioSummaryData event) {
        new InvokeLater() {
            public void run() {
                eventList.remove(event);

                if (filteredList.isEmpty()) {
                    showNothingHerePane();
                }
            }
        }.

                invoke();
    }

    private void showTableOnce() {
        // only install the column header once
        //
        if (!isColHeaderVisible.getAndSet(true)) {
            fScrollPane.setViewportView(fTable);
            fScrollPane.setColumnHeaderView(fTable.getTableHeader());
        }
    }

    /**
     * Clearing the flag lets the next showTableOnce install the table and its header again.
     */
    private void showNothingHerePane() {
        // mark the header invisible so it is installed again on the next add.
        //
        isColHeaderVisible.set(false);

        // show the nothing here pane when no rows remain
        //
        fScrollPane.setViewportView(nothingHerePane);
        fScrollPane.setColumnHeaderView(null);
        fScrollPane.setRowHeaderView(null);
    }

    /**
     * index is a view index into the column model.
     */
    public void setColumnWidth(int index, int newWidth) {
        fTable.getColumnModel().getColumn(index).setPreferredWidth(newWidth);
    }

    /**
     * The font is kept so setFieldLayoutOrder can apply it again after rebuilding the columns; row
     * height is the font's line height, so a font whose height is 16 gives 16-pixel rows.
     */
    public void setFont(Font font) {
        this.font =
                font;

        fTable.setFont(font);
        fTable.getTableHeader().setFont(font);

        FontMetrics fm =
                fTable.getFontMetrics(font);

        fTable.setRowHeight(fm.getHeight());
    }

    /**
     * This must run on the Swing thread. It rebuilds everything in order: copy the field list,
     * ensure the name column, save the rows, empty the list, drop the columns, reset the format,
     * then restore the header, the editors and the rows.
     */
    public void setFieldLayoutOrder(Collection<PortfolioSummaryField> newFieldInfo) {
        InvokeSwing.checkAccessThread();

        // avoid reference issues and list modification concurrently nonsense
        // by reinstantiating our own new list based on the incoming one.
        this.selectedFieldInfo = Lists.newArrayList(newFieldInfo);

        // ensure that we always have a szOE_TARGET_PORTFOLIO_NAME column so users
        // don't get stuck.
        if (!selectedFieldInfo.contains(PortfolioSummaryField.szOE_TARGET_PORTFOLIO_NAME)) {
            // Putting the name column at index 0 means its button is always present, even when a
            // saved layout leaves it out.
            selectedFieldInfo.add(0, PortfolioSummaryField.szOE_TARGET_PORTFOLIO_NAME);
        }

        fScrollPane.setRowHeaderView(null);
        fScrollPane.setColumnHeader(null);

        // The rows are copied before eventList is cleared, because they are re-added once the
        // columns have been rebuilt.
        ImmutableList<PortfolioSummaryData> rowCopy =
                ImmutableList.copyOf(eventList);

        eventList.clear();
        deleteAllColumns();
        // Setting the format again makes the model report a structure change, so the JTable can
        // build its columns from the new field list.
        listModel.setTableFormat(tableFormat);
        fTable.setFont(font);

        // The table is shown again only if it was showing before; otherwise the message pane stays
        // until addEvent finds a row that passes the filter.
        if (isColHeaderVisible.get()) {
            fScrollPane.setViewportView(fTable);
            fScrollPane.setColumnHeaderView(fTable.getTableHeader());
        }

        installCellRenderersAndEditors();

        // Each row goes through addEvent, which queues it with InvokeLater and swaps in the table
        // once a row passes the filter.
        for (PortfolioSummaryData psd : rowCopy) {
            addEvent(psd);
        }
    }

    private void deleteAllColumns()
    {
        Enumeration<TableColumn> tableColumnEnum =
                fTable.getColumnModel().getColumns();

        while (tableColumnEnum.hasMoreElements())
        {
            TableColumn tableColumn = tableColumnEnum.nextElement();

            fTable.removeColumn(tableColumn);
        }
    }

    /**
     * This table does not keep title bar actions, so this method stores nothing and the copy
     * method below always returns an empty map.
     */
    public void installTitleBarAction(PortfolioSummaryData psd, AbstractAction action) {
        // nothing to do here.
    }

    public Map<PortfolioSummaryData, AbstractAction> getTitleBarActionCopy() {
        return ImmutableMap.<PortfolioSummaryData, AbstractAction>of();
    }

    /**
     * The change runs through InvokeSwing.now. A null or empty filter removes the matcher so every
     * row shows; otherwise a row passes if its user name is blank, equals the filter ignoring
     * case, or is "everyone" or MULTIPLE. For example, with filter "bob", rows "BOB", "" and
     * "Everyone" pass, while "alice" does not.
     */
    public void setUserNameFilter(final String userNameFilter) {
        InvokeSwing.now(new Runnable() {
            public void run() {
                if (Strings.isNullOrEmpty(userNameFilter)) {
                    filteredList.setMatcher(null);
                }

                else {
                    filteredList.setMatcher(new Matcher<PortfolioSummaryData>() {
                        public boolean matches(PortfolioSummaryData psd) {
                            String psdValue = psd.getUserName();

                            if ((psdValue == null) ||
                                    psdValue.trim().isEmpty()) {
                                return true;
                            }

                            // certain values are always included in the filter
                            //
                            if (psdValue.equalsIgnoreCase(userNameFilter)) {
                                return true;
                            }

                            if (psdValue.equalsIgnoreCase("everyone")) {
                                return true;
                            }

                            if (psdValue.equalsIgnoreCase(StringCalculatorValue.MULTIPLE)) {
                                return true;
                            }

                            return false;
                        }
                    });
                }

                // The viewport follows the filtered result: the message pane when no row passes,
                // and the table otherwise.
                if (filteredList.isEmpty()) {
                    showNothingHerePane();
                } else {
                    showTableOnce();
                }
            }
        });
    }

    /**
     * Builds a table model from copies of the current rows and columns,
     * so it can be exported without influencing this table.
     *
     * @return a table model over the copied rows and columns
     */

    public TableModel getExportableTableModel() {
        // The copy is taken from eventList, so it includes rows hidden by the user name filter and
        // keeps insertion order rather than the sorted order.
        return (new ExportModel(ImmutableList.copyOf(eventList),
                ImmutableList.copyOf(selectedFieldInfo)));
    }

    /**
     * ImmutableMap keeps insertion order, so the map follows enum declaration order; two fields
     * with the same message id would make build throw.
     */
    static Map<Integer, PortfolioSummaryField> buildCompleteFieldInfo() {
        ImmutableMap.Builder<Integer, PortfolioSummaryField> builder =
                new ImmutableMap.Builder<Integer, PortfolioSummaryField>();

        for (PortfolioSummaryField fInfo : PortfolioSummaryField.values()) {
            if (!EXCLUDED_FIELD_INFO.contains(fInfo)) {
                builder.put(fInfo.getMsgId(), fInfo);
            }
        }

        return builder.build();
    }

    ///////////////////////////////////////////////////////////////////////////
    ///                         Inner Classes                               ///
    ///////////////////////////////////////////////////////////////////////////

    static class PortfolioOpenRenderer extends DefaultTableCellRenderer {
        /**
         * One button is reused for every cell; the table only paints it, so it never receives
         * clicks.
         */
        private final JButton button =
                new JButton();

        public PortfolioOpenRenderer() {
        }

        public Component getTableCellRendererComponent(JTable table,
                                                       Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // The value is the name column's value, already formatted by getColumnValue.
            button.setText(value.toString());
            button.setFont(table.getFont());

            return button;
        }
    }

    /**
     * Handles the open button for opening the basket panel of this portfolio
     */
    static class PortfolioOpenEditor
            extends AbstractCellEditor
            implements TableCellEditor, ActionListener {
        private final JButton button =
                new JButton();

        private final JTable table;
        private final DefaultEventTableModel<PortfolioSummaryData> tableModel;

        /**
         * This is set when editing starts and read when the button is clicked, so the click opens
         * the portfolio of the row being edited.
         */
        private String portfolioLongName = "";

        public PortfolioOpenEditor(JTable table,
                                   DefaultEventTableModel<PortfolioSummaryData> tm) {
            this.table = table;
            this.tableModel = tm;

            button.addActionListener(this);
        }

        public Object getCellEditorValue() {
            return button.getText();
        }

        /**
         * row indexes the model directly, which holds because sorting happens in sortedList and
         * not in a JTable row sorter. The button shows the short name, while the long name is kept
         * for opening the panel.
         */
        public Component getTableCellEditorComponent(JTable table, Object value,
                                                     boolean isSelected, int row, int column) {
            // get the selected portfolio name for the display string
            //
            PortfolioSummaryData psd = tableModel.getElementAt(row);

            OEFieldPortfolioId pfId =
                    new OEFieldPortfolioId(psd.getPortfolioName());

            portfolioLongName = pfId.getDisplayString();
            String portfolioShortName = pfId.getPortfolioName();

            button.setText(portfolioShortName);
            button.setFont(table.getFont());

            return button;
        }

        /**
         * Called by the AWT event listener for the button.
         */
        public void actionPerformed(ActionEvent e) {
            // The panel opens only inside a TradeManagerView, and the edit is then stopped so the
            // next click starts a fresh edit.
            View view = TMViews.getParentView(table);

            if (view instanceof TradeManagerView) {
                ((TradeManagerView) view).openBasketPanel(BasketType.PORTFOLIO,
                        portfolioLongName);
            }

            fireEditingStopped();
        }
    }

    /**
     * This applies the same accept rules as the matcher in setUserNameFilter, as a Guava
     * predicate; an empty user name, including from the no-argument constructor, accepts every
     * row.
     */
    static class UserNamePredicate implements Predicate<PortfolioSummaryData> {
        final String userName;

        UserNamePredicate() {
            this("");
        }

        UserNamePredicate(String userName) {
            this.userName = userName;
        }

        public boolean apply(PortfolioSummaryData psd) {
            if (this.userName.isEmpty()) {
                return true;
            }

            String psdValue =
                    psd.getUserName();

            if ((psdValue == null)
                    || psdValue.trim().isEmpty()) {
                return true;
            }

            // certain values are always included in the filter
            //
            if (psdValue.equalsIgnoreCase(userName)) {
                return true;
            }

            if (psdValue.equalsIgnoreCase("everyone")) {
                return true;
            }

            if (psdValue.equalsIgnoreCase(StringCalculatorValue.MULTIPLE)) {
                return true;
            }

            return false;
        }
    }
}
