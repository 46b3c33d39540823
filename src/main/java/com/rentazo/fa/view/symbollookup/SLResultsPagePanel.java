/*
 * Shows one page of symbol-lookup results in a table where issuer rows can be expanded into their
 * symbol rows, and turns the selection into subscribe strings for drag, double-click and a popup
 * menu, and into tab-separated text for Ctrl+C. The inner model maps each displayed SLRow and
 * column property id to a cell value. Edits from the issuer column either toggle an issuer's
 * expansion or ask the parent view for the next or previous page. Every expand or collapse asks
 * the shared SLResultsPage to rebuild its display list, then reloads the model from it, so the
 * page and the model stay paired through setPageResults. Column choice and widths come from the
 * ColumnInfo enum and round-trip through SLPrefs. Automatic column creation is off after
 * construction, so every column change rebuilds the TableColumns explicitly before widths are
 * applied.
 */
package com.rentazo.fa.view.symbollookup;

import com.rentazo.fa.data.symbollookup.SLConstants;
import com.rentazo.fa.data.symbollookup.SLResultsPage;
import com.rentazo.fa.data.symbollookup.SLRow;
import com.rentazo.fa.data.symbollookup.SLRowIssuer;
import com.rentazo.fa.data.symbollookup.SLRowIssuerContinues;
import com.rentazo.fa.data.symbollookup.SLRowSymbol;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.common.ui.ArrayListTableModel;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The panel is also the ActionListener for its own popup menu items, the double-click follow-up
 * and the Ctrl+C keystroke, all told apart by action command.
 */
public class SLResultsPagePanel extends JPanel implements ActionListener
{
    /**
     * Localized header strings for every column come from this bundle; it is read once during
     * class initialization, so the names below stay fixed for the life of the class.
     */
    private static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.SymbolLookupBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    /**
     * Display headers looked up once from the bundle; ColumnInfo uses them as column names, and
     * lookUpName matches saved keys against them.
     */
    public static final String EXCHANGE_COLUMN_NAME = theStringBundle.getString("SLTM_ExchangeColumn");
    public static final String EXCHANGE_CODE_COLUMN_NAME = theStringBundle.getString("SLTM_ExchangeCodeColumn");
    public static final String ENTITLED_COLUMN_NAME = theStringBundle.getString("SLTM_EntitledColumn");
    public static final String CURRENCY_COLUMN_NAME = theStringBundle.getString("SLTM_CurrencyColumn");
    public static final String TYPE_COLUMN_NAME = theStringBundle.getString("SLTM_TypeColumn");
    public static final String COMPANY_COLUMN_NAME = theStringBundle.getString("SLTM_CompanyColumn");
    public static final String TICKER_COLUMN_NAME = theStringBundle.getString("SLTM_TickerColumn");
    public static final String BLOOMBERG_COLUMN_NAME = theStringBundle.getString("SLTM_BloombergColumn");
    public static final String RIC_COLUMN_NAME = theStringBundle.getString("SLTM_RicColumn");
    public static final String SEDOL_COLUMN_NAME = theStringBundle.getString("SLTM_SedolColumn");
    public static final String FIGI_COLUMN_NAME = theStringBundle.getString("SLTM_FigiColumn");
    public static final String ISIN_COLUMN_NAME = theStringBundle.getString("SLTM_IsinColumn");
    public static final String CUSIP_COLUMN_NAME = theStringBundle.getString("SLTM_CusipColumn");
    public static final String GLA_COLUMN_NAME = theStringBundle.getString("SLTM_GlaColumn");
    public static final String ISSUER_COLUMN_NAME = theStringBundle.getString("SLTM_Issuer");

    public static final String EXPIRE_EXC_TZ_COLUMN_NAME = theStringBundle.getString("SLTM_ExpiresExchTz");

    public static final String BBG_UISSUER_COLUMN_NAME = theStringBundle.getString("SLTM_BloombergUnderlierIssuer");

    public static final String DATAFEED_TICKER_COLUMN_NAME = theStringBundle.getString("SLTM_DatafeedTicker");

    /**
     * Property ids that the model stores per column and that getPropertyValue and isCellEditable
     * compare against; ISSUER_COLUMN_ID also locates the column that gets the issuer editor.
     */
    public static String ISSUER_COLUMN_ID = "issuer";
    public static String ENTITLED_COLUMN_ID = "entitled";
    public static String EXPIRE_EXC_TZ_COLUMN_ID = "expiresExchangeTz";
    private static String EXCHANGE_COLUMN_ID = "exchange";
    private static String EXCHANGE_CODE_COLUMN_ID = "exchangeCode";
    private static String CURRENCY_COLUMN_ID = "currency";
    private static String TYPE_COLUMN_ID = "symbolType";
    private static String COMPANY_COLUMN_ID = "company";
    private static String TICKER_COLUMN_ID = "ticker";
    private static String BLOOMBERG_COLUMN_ID = "bloomberg";
    private static String RIC_COLUMN_ID = "ric";
    private static String SEDOL_COLUMN_ID = "sedol";
    private static String FIGI_COLUMN_ID = "figi";
    private static String ISIN_COLUMN_ID = "isin";
    private static String CUSIP_COLUMN_ID = "cusip";
    private static String GLA_COLUMN_ID = "gla";

    public static String BBG_UISSUER_COLUMN_ID = "bgui";
    private static String DATAFEED_TICKER_COLUMN_ID = "datafeedTicker";

    /**
     * Placed only between subscribe strings when several symbol rows are dragged, never after the
     * last one.
     */
    private static final String TRANSFERHANLDER_DELIMITER = "\n";
    /**
     * Action commands shared by the popup menu items and actionPerformed, where they are compared
     * case-insensitively.
     */
    private static final String EXPAND_ALL_COMMAND = "expand.all";
    private static final String COLLAPSE_ALL_COMMAND = "collapse.all";
    private static final String VIEW_IN_QW_COMMAND = "viewInQW";

    // list of columns that can be in the table and can be selected via edit prefs.
    // columns that are not displayed by default have isDefaultField=false
    public enum ColumnInfo
    {
        /**
         * Declaration order matters: getList and initDefaultColumns walk values() in this order,
         * so the six entries marked true give the default columns ISSUER, EXCHANGE, TICKER, TYPE,
         * DESCRIPTION and BLOOMBERG in that order. Widths are in pixels as handed to TableColumn.
         */
        ISSUER(ISSUER_COLUMN_ID, 100, ISSUER_COLUMN_NAME, true),

        EXCHANGE(EXCHANGE_COLUMN_ID, 160, EXCHANGE_COLUMN_NAME, true),
        EXCH_CODE(EXCHANGE_CODE_COLUMN_ID, 80, EXCHANGE_CODE_COLUMN_NAME, false), // non default
        TICKER(TICKER_COLUMN_ID, 100, TICKER_COLUMN_NAME, true),
        TYPE(TYPE_COLUMN_ID, 100, TYPE_COLUMN_NAME, true),
        DESCRIPTION(COMPANY_COLUMN_ID, 160, COMPANY_COLUMN_NAME, true),

        BLOOMBERG(BLOOMBERG_COLUMN_ID, 120, BLOOMBERG_COLUMN_NAME, true),

        RIC(RIC_COLUMN_ID, 80, RIC_COLUMN_NAME, false), // non default
        SEDOL(SEDOL_COLUMN_ID, 100, SEDOL_COLUMN_NAME, false),  // non default
        FIGI(FIGI_COLUMN_ID, 100, FIGI_COLUMN_NAME, false),  // non default
        ISIN(ISIN_COLUMN_ID, 100, ISIN_COLUMN_NAME, false),   // non default
        CUSIP(CUSIP_COLUMN_ID, 80, CUSIP_COLUMN_NAME, false),   // non default
        GLA(GLA_COLUMN_ID, 120, GLA_COLUMN_NAME, false),   // non default
        CURRENCY(CURRENCY_COLUMN_ID, 50, CURRENCY_COLUMN_NAME, false),   // non default
        ENTITLED(ENTITLED_COLUMN_ID, 50, ENTITLED_COLUMN_NAME, false),  // non default
        EXPIRES(EXPIRE_EXC_TZ_COLUMN_ID, 80, EXPIRE_EXC_TZ_COLUMN_NAME, false),  // non default
        BBG_UISSUER(BBG_UISSUER_COLUMN_ID, 100, BBG_UISSUER_COLUMN_NAME, false),

        DFT(DATAFEED_TICKER_COLUMN_ID, 100, DATAFEED_TICKER_COLUMN_NAME, false);

        /**
         * The id is the property stored for a model column and matched by lookUpID; defaultWidth
         * is also the fallback when prefs hold no width or a negative one.
         */
        final String id;
        final int defaultWidth;
        final String name;
        final boolean isDefaultField;

        private ColumnInfo(String id, int defaultWidth, String name, boolean isDefaultField)
        {
            this.id = id;
            this.defaultWidth = defaultWidth;
            this.name = name;
            this.isDefaultField = isDefaultField;
        }

        public String getID()
        {
            return id;
        }

        public int getDefaultWidth()
        {
            return defaultWidth;
        }

        public String getName()
        {
            return name;
        }

        public boolean isDefaultField()
        {
            return isDefaultField;
        }

        /**
         * Resolves a saved key that may be either an id or a display header. The id match wins,
         * and the name is tried only when no id matches, so 'ticker' hits TICKER by id. Returns
         * null when neither matches.
         */
        public static ColumnInfo lookUp(String key)
        {
            ColumnInfo field = lookUpID(key);
            if (field == null)
            {
                field = lookUpName(key);
            }
            return field;
        }

        /**
         * Linear, case-insensitive scan over all constants; the first match is returned, and a
         * null id matches nothing, so the result is null.
         */
        public static ColumnInfo lookUpID(String id)
        {
            ColumnInfo all[] = ColumnInfo.values();
            for (ColumnInfo field : all)
            {
                if (field.id.equalsIgnoreCase(id))
                {
                    return field;
                }
            }
            return null;
        }

        /**
         * Same scan against the localized header, so whether a name matches depends on the current
         * bundle strings.
         */
        public static ColumnInfo lookUpName(String name)
        {
            ColumnInfo all[] = ColumnInfo.values();
            for (ColumnInfo field : all)
            {
                if (field.name.equalsIgnoreCase(name))
                {
                    return field;
                }
            }
            return null;
        }

        /**
         * Returns a new, modifiable list of all constants in declaration order; changing the list
         * does not affect the enum.
         */
        public static List<ColumnInfo> getList()
        {
            ColumnInfo all[] = ColumnInfo.values();
            ArrayList<ColumnInfo> list = new ArrayList<ColumnInfo>(all.length);
            for (ColumnInfo info : all)
            {
                list.add(info);
            }
            return list;
        }

        /**
         * The display header is the string form, so any Swing list or combo that renders these
         * constants shows the localized name.
         */
        @Override
        public String toString()
        {
            return getName();
        }
    }


    private Color SELECTION_COLOR = new Color(224, 224, 255);

    private JScrollPane tableScrollPane;
    private SLTable table;
    private SLTableModel tableModel;

    /**
     * Kept in a field so dispose can remove the same instance from both the table and its
     * viewport.
     */
    private MouseAdapter tableMouseAdapter;   // handles double click and popup menu

    /**
     * Receives page changes, cycle-out on double click and the View in QW list; it is set only by
     * the constructor.
     */
    private SymbolLookupView parentView = null;

    /**
     * Table over an SLTableModel that routes editing of the issuer column to one shared issuer
     * editor.
     */
    private class SLTable extends JTable
    {
        /**
         * The single editor that getCellEditor returns for the issuer column; this class's
         * tableModel field points at the same model the panel keeps.
         */
        private SLCellEditorIssuer cellEditor = new SLCellEditorIssuer();
        private SLTableModel tableModel = null;

        public SLTable()
        {
            super(new SLTableModel()); // will init its own columns.
            // The model's constructor already set the default column list, so the TableColumns are
            // rebuilt from it here and then sized from the ColumnInfo defaults.
            tableModel = (SLTableModel) super.getModel();
            createDefaultColumnsFromModel(); // automatically re-creates based on new model columns...
            tableModel.initDefaultColumnWidths(this);

            // Turned off only after the columns exist. From here on, structure changes do not
            // rebuild TableColumns, so loadFromPrefs and initColumnsToDefault call
            // createDefaultColumnsFromModel themselves, and widths set afterwards are kept.
            setAutoCreateColumnsFromModel(false);
            setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            NSwingUtils.showGrid(this, false);

            setCellSelectionEnabled(false); // don't allow cell selection
            setColumnSelectionAllowed(false); // don't allow column selection
            setRowSelectionAllowed(true); // allow row selection
            // With auto-resize off, columns keep their set widths and the scroll pane scrolls
            // horizontally instead of squeezing them.
            setAutoResizeMode(AUTO_RESIZE_OFF);

            NSwingUtils.showGrid(this, false);

            this.setBackground(LAFSettings.getColorScheme().getBackgroundColor());
            this.setForeground(LAFSettings.getColorScheme().getForegroundColor());
            this.setSelectionBackground(LAFSettings.getSelectedTextBgColor());
            this.setSelectionForeground(LAFSettings.getSelectedTextFgColor());

            // Both String and Object cells get the custom renderer, so columns reporting either
            // class use it.
            this.setDefaultRenderer(String.class, new SLCellRenderer());
            this.setDefaultRenderer(Object.class, new SLCellRenderer());

            // The issuer column is a default column, so its view index is valid here. The column
            // also gets its own editor instance, but getCellEditor below returns the shared field
            // for that column.
            int modelColumn = tableModel.getPropertyColumn(SLResultsPagePanel.ISSUER_COLUMN_ID);
            int viewColumn = this.convertColumnIndexToView(modelColumn);
            TableColumn tcolumn = this.getColumnModel().getColumn(viewColumn);
            tcolumn.setCellEditor(new SLCellEditorIssuer());

            this.setFont(LAFSettings.getThemeFont());
            // Row height is derived from the theme font that was just set.
            NSwingUtils.initRowHeight(this, LAFSettings.getThemeFont());

        }

        /**
         * Looks up where the issuer column sits in the view on every call, because columns can be
         * reordered or replaced from prefs. When the requested view column is that one, the shared
         * issuer editor is used; otherwise JTable's normal editor choice applies.
         */
        public TableCellEditor getCellEditor(int row, int column)
        {
            int modelColumn = tableModel.getPropertyColumn(SLResultsPagePanel.ISSUER_COLUMN_ID);
            int viewColumn = this.convertColumnIndexToView(modelColumn);

            if (viewColumn == column)
            {
                return cellEditor;
            }
            else
            {
                return super.getCellEditor(row, column);
            }
        }
    }

    /**
     * Row model over the flat display list of the current SLResultsPage; it keeps the page so that
     * expansion changes can rebuild that list and reload it.
     */
    public class SLTableModel extends ArrayListTableModel<SLRow>
    {
        /**
         * Null until the first setPageResults. setAllExpanded checks for that; setPropertyValue on
         * an issuer row uses it directly.
         */
        SLResultsPage pageResults = null;

        public SLTableModel()
        {
            // model initializes its own columns
            initDefaultColumns();
            this.setDefaultEditable(false);
        }

        public void setPageResults(SLResultsPage pageResults)
        {
            this.pageResults = pageResults; // used to update page when row expanded/collapsed
            // A collapsed issuer is expanded before loading when it is the only top-level row and
            // there are no pages before or after. A search that finds a single issuer on a single
            // page therefore shows its symbols at once, but the same issuer with a next page stays
            // collapsed.
            boolean hasOtherPages = pageResults.hasMorePages() || pageResults.hasPrevPages();
            List<SLRow> list = pageResults.getResultsTopLevelTree();
            if (list != null && (list.size() == 1) && !hasOtherPages)
            {
                SLRow row = list.get(0);
                if (row instanceof SLRowIssuer)
                {
                    SLRowIssuer issuerRow = (SLRowIssuer) row;
                    if (!issuerRow.isExpanded())
                    {
                        issuerRow.setExpanded(true);
                        // The display list must be rebuilt after changing expansion and before it
                        // is read below.
                        pageResults.updateDisplayedResults();
                    }
                }
            }
            // The model's rows are the flattened display list rather than the top-level tree.
            setObjectList(pageResults.getResultsDisplay());
        }

        // returns true if the modelColumn points to a table column whose data is displayed as an issuer column
        public boolean isIssuerColumn(int modelColumn)
        {
            boolean isIssuer = false;
            String property = super.getColumnProperty(modelColumn);
            isIssuer = SLResultsPagePanel.ISSUER_COLUMN_ID.equalsIgnoreCase(property);
            return isIssuer;
        }

        /**
         * Sets the six columns whose ColumnInfo is marked as default, in enum order, with headers
         * and property ids in matching positions. Only the model changes; the table's TableColumns
         * must be rebuilt separately.
         */
        public void initDefaultColumns()
        {
            ArrayList<String> headerList = new ArrayList<String>();
            ArrayList<String> propertyList = new ArrayList<String>();

            ColumnInfo all[] = ColumnInfo.values();
            for (ColumnInfo field : all)
            {
                if (field.isDefaultField())
                {
                    headerList.add(field.getName());
                    propertyList.add(field.getID());
                }
            }
            setColumns(headerList, propertyList);
        }

        /**
         * Applies the ColumnInfo default widths, converting each model index to its view index
         * first; a column whose property is not a known id keeps its width. Both width and
         * preferred width are set.
         */
        public void initDefaultColumnWidths(JTable table)
        {
            int columnCount = getColumnCount();
            for (int modelColumn = 0; modelColumn < columnCount; modelColumn++)
            {
                String propertyId = getColumnProperty(modelColumn);
                ColumnInfo info = ColumnInfo.lookUpID(propertyId);
                if (info != null)
                {
                    int viewColumn = table.convertColumnIndexToView(modelColumn);
                    TableColumn column = table.getColumnModel().getColumn(viewColumn);
                    int width = info.getDefaultWidth();
                    column.setWidth(width);
                    column.setPreferredWidth(width);
                }
            }
        }

        /**
         * Only the issuer column is editable, and only on issuer and continuation rows; that is
         * how a click in that column reaches setPropertyValue to expand, collapse or change page.
         * Symbol rows are never editable here.
         */
        public boolean isCellEditable(SLRow row, String property)
        {
            boolean editable = false;
            if (SLResultsPagePanel.ISSUER_COLUMN_ID.equalsIgnoreCase(property))
            {
                editable = ((row instanceof SLRowIssuer) || (row instanceof SLRowIssuerContinues));
            }
            return editable;
        }

        /**
         * Chooses the value by row type and property id. Symbol rows fill every column. Issuer
         * rows fill only the issuer, exchange, exchange code, type, entitled, company and
         * underlier-issuer columns. Continuation rows fill only the issuer column. Anything else,
         * and any null getter result, yields an empty string, so this method never returns null.
         */
        protected Object getPropertyValue(SLRow row, String property)
        {
            Object value = null;

            if (row instanceof SLRowSymbol)
            {
                SLRowSymbol entry = (SLRowSymbol) row;

                if (property.equals(SLResultsPagePanel.ISSUER_COLUMN_ID))
                {
                    value = entry.getIssuer();
                }

                else if (property.equals(SLResultsPagePanel.TICKER_COLUMN_ID))
                {
                    value = entry.getTicker();
                }
                else if (property.equals(SLResultsPagePanel.EXCHANGE_COLUMN_ID))
                {
                    value = entry.getExchangeDesc();
                }
                else if (property.equals(SLResultsPagePanel.EXCHANGE_CODE_COLUMN_ID))
                {
                    value = entry.getExchangeName();
                }
                else if (property.equals(SLResultsPagePanel.TYPE_COLUMN_ID))
                {
                    value = entry.getTypeDisplay();
                }
                else if (property.equals(SLResultsPagePanel.COMPANY_COLUMN_ID))
                {
                    value = entry.getSymbolDescription();
                }
                else if (property.equals(SLResultsPagePanel.BLOOMBERG_COLUMN_ID))
                {
                    value = entry.getBloomberg();
                }
                else if (property.equals(SLResultsPagePanel.RIC_COLUMN_ID))
                {
                    value = entry.getRIC();
                }
                else if (property.equals(SLResultsPagePanel.SEDOL_COLUMN_ID))
                {
                    value = entry.getSEDOL();
                }
                else if (property.equals(SLResultsPagePanel.FIGI_COLUMN_ID))
                {
                    value = entry.getFIGI();
                }
                else if (property.equals(SLResultsPagePanel.ISIN_COLUMN_ID))
                {
                    value = entry.getISIN();
                }
                else if (property.equals(SLResultsPagePanel.CUSIP_COLUMN_ID))
                {
                    value = entry.getCUSIP();
                }
                else if (property.equals(SLResultsPagePanel.GLA_COLUMN_ID))
                {
                    value = entry.getGLA();
                }
                else if (property.equals(SLResultsPagePanel.DATAFEED_TICKER_COLUMN_ID))
                {
                    value = entry.getDatafeedTicker();
                }

                else if (property.equals(SLResultsPagePanel.CURRENCY_COLUMN_ID))
                {
                    value = entry.getCurrency();
                }
                else if (property.equals(SLResultsPagePanel.ENTITLED_COLUMN_ID))
                {
                    // Entitlement is shown as the shared yes or no string rather than as a
                    // Boolean.
                    value = (entry.isEntitled() ? SLConstants.YES_STR : SLConstants.NO_STR);
                }

                else if (property.equals(SLResultsPagePanel.EXPIRE_EXC_TZ_COLUMN_ID))
                {
                    value = entry.getExpireDateExchangeTz();
                }

                else if (property.equals(SLResultsPagePanel.BBG_UISSUER_COLUMN_ID))
                {
                    value = entry.getBloombergUnderlierIssuer();
                }
            }
            else if (row instanceof SLRowIssuer)
            {
                SLRowIssuer entry = (SLRowIssuer) row;

                if (property.equals(SLResultsPagePanel.ISSUER_COLUMN_ID))
                {
                    // Issuer rows show their display name in the issuer column, not the issuer
                    // value used on symbol rows.
                    value = entry.getIssuerDisplayName();
                }

                else if (property.equals(SLResultsPagePanel.EXCHANGE_COLUMN_ID))
                {
                    value = entry.getExchangeDesc();
                }
                else if (property.equals(SLResultsPagePanel.EXCHANGE_CODE_COLUMN_ID))
                {
                    value = entry.getExchangeName();
                }
                else if (property.equals(SLResultsPagePanel.TYPE_COLUMN_ID))
                {
                    value = entry.getTypeDisplay();
                }

                else if (property.equals(SLResultsPagePanel.ENTITLED_COLUMN_ID))
                {
                    value = (entry.isEntitled() ? SLConstants.YES_STR : SLConstants.NO_STR);
                }

                else if (property.equals(SLResultsPagePanel.COMPANY_COLUMN_ID))
                {
                    value = entry.getTypeDisplay();
                    value = entry.getSymbolDescription();
                }
                else if (property.equals(SLResultsPagePanel.BBG_UISSUER_COLUMN_ID))
                {
                    value = entry.getBloombergUnderlierIssuer();
                }
            }
            else if (row instanceof SLRowIssuerContinues)
            {
                SLRowIssuerContinues entry = (SLRowIssuerContinues) row;

                if (property.equals(SLResultsPagePanel.ISSUER_COLUMN_ID))
                {
                    value = entry.getIssuerDisplayName();
                }
            }

            if (value == null)
            {
                value = "";
            }
            return value;
        }


        /**
         * Receives edits from the issuer column editor. A continuation row turns any edit into a
         * page change, next when it continues to the next page and previous otherwise, ignoring
         * the value. An issuer row expands or collapses only when the value is a Boolean. Symbol
         * rows are ignored.
         */
        protected void setPropertyValue(SLRow row, String property, Object value)
        {
            if (!(row instanceof SLRowSymbol))
            {
                if (row instanceof SLRowIssuerContinues)
                {
                    SLRowIssuerContinues srow = (SLRowIssuerContinues) row;
                    if (srow.isContinuesToNext())
                    {
                        parentView.triggerNextPageAction();
                    }
                    else
                    {
                        parentView.triggerPrevPageAction();
                    }
                }
                else if (row instanceof SLRowIssuer)
                {
                    SLRowIssuer entry = (SLRowIssuer) row;
                    if (property.equals(SLResultsPagePanel.ISSUER_COLUMN_ID)) // is always issuer column
                    {
                        if (value instanceof Boolean)
                        {
                            entry.setExpanded(((Boolean) value).booleanValue());
                            pageResults.updateDisplayedResults();  // by expanding moves other data in display list.
                            // The issuer's index can change after reloading, so it is looked up
                            // again in the new list and converted to a view row before being
                            // selected.
                            setObjectList(pageResults.getResultsDisplay());

                            // if expanded, make this row still be selected.
                            int mrow = super.getObjectIndex(entry);
                            int vrow = table.convertRowIndexToView(mrow);
                            // Adds to the current selection rather than replacing it.
                            table.addRowSelectionInterval(vrow, vrow);
                        }
                    }
                }
            }
        }

        public void expandAllIssuerGroups()
        {
            setAllExpanded(true);
        }

        public void collapseAllIssuerGroups()
        {
            setAllExpanded(false);
        }

        /**
         * Expands or collapses every top-level issuer and leaves other rows as they are, then
         * rebuilds and reloads the display once for all of them.
         */
        private void setAllExpanded(boolean isExpand)
        {
            // no results have been set yet when the popup is used before any search
            List<SLRow> list = pageResults != null ? pageResults.getResultsTopLevelTree() : null;
            // An empty or missing tree skips the rebuild; the scroll to the first row below still
            // runs.
            if (list != null && list.size() > 0)
            {
                // go through all the top level rows; if any are SLRowIssuer's, expand or collapse them
                Iterator<SLRow> it = list.iterator();
                while (it.hasNext())
                {
                    SLRow iter = it.next();
                    if (iter instanceof SLRowIssuer)
                    {
                        SLRowIssuer issuerRow = (SLRowIssuer) iter;
                        issuerRow.setExpanded(isExpand); // val of 'expand' will depend what action was chosen...
                    }
                }
                pageResults.updateDisplayedResults();    // by expanding moves other data in display list.
                setObjectList(pageResults.getResultsDisplay());

            }
            // Scrolls the table to its first row in every case.
            NSwingUtils.makeRowVisible(table, 0);
        }

        public int getColumnAlignment(int c)
        {
            // Every column is left-aligned, whatever its index.
            return SwingConstants.LEFT;
        }

        public SLRow getRowObjectAt(int rowIndex)
        {
            // The index is a model index; callers convert from the view index first.
            return super.getObjectAt(rowIndex);
        }

        public void setRows(List<SLRow> results)
        {
            super.setObjectList(results);
        }

        public void clear()
        {
            super.clearObjectList();
        }
    }

    /**
     * Drag source for the table: dragging exports the selected symbols as newline-separated
     * subscribe strings.
     */
    private class MyTransferHandler extends TransferHandler
    {
        public int getSourceActions(JComponent c)
        {
            // Only move is offered as a source action.
            return MOVE;
        }

        public Transferable createTransferable(JComponent c)
        {
            // Returns null, so nothing is exported, when the source is not a JTable, no symbol
            // rows are selected, or none of them yields a subscribe string. Selected issuer rows
            // contribute their child symbols through getSelectedSLRowSymbols.
            StringSelection strSelection = null;

            if (c instanceof JTable)
            {
                List<SLRowSymbol> list = getSelectedSLRowSymbols();

                if (!list.isEmpty())
                {
                    String transferString = getTransferString(list);
                    if (transferString != null && transferString.length() > 0)
                    {
                        strSelection = new StringSelection(transferString.toString());
                    }
                }
            }
            return strSelection;
        }

        /**
         * Builds one subscribe string per row from its ticker and numeric exchange with id type
         * "T". Rows with an empty ticker or an empty result are skipped, and the delimiter goes
         * only between entries, so rows giving s1, an empty ticker and s2 produce "s1\ns2".
         * Returns null when nothing was appended.
         */
        private String getTransferString(List<SLRowSymbol> list)
        {
            StringBuilder strBuilder = new StringBuilder();

            for (SLRowSymbol symbolRow : list)
            {
                int exchangeId = symbolRow.getExchangeInt();
                String symbol = symbolRow.getTicker();

                if (symbol == null || symbol.length() <= 0)
                {
                    continue;
                }
                SymbologyInfo info = new SymbologyInfo(symbol);
                info.setExchangeCode(exchangeId);
                info.setIdType("T");
                // The subscribed string is refreshed after exchange and id type are set and before
                // it is read, as in every other place that builds one in this class.
                info.updateSubscribedString();
                String subscribeString = info.getSubscribedString();
                if (subscribeString.length() > 0)
                {
                    if (strBuilder.length() > 0)
                    {
                        strBuilder.append(TRANSFERHANLDER_DELIMITER);
                    }
                    strBuilder.append(subscribeString);
                }
            }
            if (strBuilder.length() > 0)
            {
                return strBuilder.toString();
            }
            return null;
        }
    }

    public SLResultsPagePanel(SymbolLookupView view)
    {
        parentView = view;

        // init must run first because it creates the table and scroll pane used on the next lines.
        init();
        table.setName("table.symbollookup");
        setLayout(new BorderLayout());
        add(tableScrollPane, BorderLayout.CENTER);
        // A zero minimum size lets enclosing layouts shrink the panel fully.
        setMinimumSize(new Dimension(0, 0));
    }

    /**
     * Detaches the shared mouse adapter from the table and the viewport; nulling it makes a second
     * call do nothing. The keyboard action and the transfer handler stay installed.
     */
    public void dispose()
    {
        if (tableMouseAdapter != null)
        {
            table.removeMouseListener(tableMouseAdapter);
            tableScrollPane.getViewport().removeMouseListener(tableMouseAdapter);
            tableMouseAdapter = null;
        }
    }

    public void setPageResults(SLResultsPage pageResults)
    {
        // Loads the page into the model, which may auto-expand a lone issuer, then scrolls back to
        // the top.
        tableModel.setPageResults(pageResults);
        tableScrollPane.getVerticalScrollBar().setValue(0);
    }

    public void clearResults()
    {
        // Empties the model's rows; the page the model holds is not cleared.
        tableModel.clear();
    }

    /**
     * init from the table's default columns.
     */
    public void initColumnsToDefault()
    {
        // Order matters: the model's column list changes first, then TableColumns are rebuilt from
        // it because automatic creation is off, then widths are applied to the new columns.
        tableModel.initDefaultColumns();
        this.table.createDefaultColumnsFromModel();
        tableModel.initDefaultColumnWidths(table);
    }

    private void init()
    {
        table = new SLTable();
        // The panel's tableModel field refers to the same model the table created in its
        // constructor.
        tableModel = (SLTableModel) table.getModel();
        // Ctrl+C while the table has focus sends the command "Copy" to actionPerformed, which
        // copies the selected rows as text.
        KeyStroke copy = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK, false);
        table.registerKeyboardAction(this, "Copy", copy, JComponent.WHEN_FOCUSED);
        tableScrollPane = new JScrollPane(table);
        // Initial viewport size of 800 by 400 pixels, used before layout gives the scroll pane its
        // real size.
        table.setPreferredScrollableViewportSize(new Dimension(800, 400));
        // The viewport background matches the table so the area below the last row looks the same.
        tableScrollPane.getViewport().setBackground(LAFSettings.getColorScheme().getBackgroundColor());
        addListeners();
    }

    private void addListeners()
    {
        // One adapter serves both the table and the viewport, so the popup can also open over
        // empty space below the rows.
        tableMouseAdapter = new SLTableMouseAdapter();
        table.addMouseListener(tableMouseAdapter);
        tableScrollPane.getViewport().addMouseListener(tableMouseAdapter);

        // add drag support from the Symbol Lookup table:
        table.setDragEnabled(true);
        // Dragging out the selected symbols as subscribe strings goes through this handler.
        table.setTransferHandler(new MyTransferHandler());
    }

    /**
     * Walks the columns in view order so the saved list keeps the user's column order, pairing
     * each known column with its current width; a column whose property matches no ColumnInfo is
     * left out.
     */
    public void saveToPrefs(SLPrefs prefs)
    {
        TableColumnModel columnModel = table.getColumnModel();
        int columnCount = columnModel.getColumnCount();

        ArrayList<ColumnInfo> columns = new ArrayList<ColumnInfo>();
        HashMap<ColumnInfo, Integer> widths = new HashMap<ColumnInfo, Integer>();

        for (int viewColumn = 0; viewColumn < columnCount; viewColumn++)
        {
            int modelColumn = table.convertColumnIndexToModel(viewColumn);
            String columnProperty = tableModel.getColumnProperty(modelColumn);

            TableColumn tc = columnModel.getColumn(viewColumn);
            int columnWidth = tc.getWidth();

            // lookUp accepts either an id or a header name.
            ColumnInfo info = ColumnInfo.lookUp(columnProperty);
            if (info != null)
            {
                columns.add(info);
                widths.put(info, Integer.valueOf(columnWidth));
            }
        }
        prefs.setSelectedColumns(columns, widths);
    }

    /**
     * set columns and widths by the information passed in from the prefs object...
     *
     * @param prefs from which to get columns and widths and re-display columns in table
     */
    public void loadFromPrefs(SLPrefs prefs)
    {
        // An empty or missing list leaves the current columns as they are.
        List<ColumnInfo> list = prefs.getSelectedColumns();
        if (list == null || list.size() == 0)
        {
            return;  // if no columns stored, then change nothing, i.e. stay as we were...
        }

        HashMap<ColumnInfo, Integer> widthsMap = prefs.getColumnWidths();

        ArrayList<String> columnHeaders = new ArrayList<String>();
        ArrayList<String> columnIDs = new ArrayList<String>();
        ArrayList<Integer> columnWidths = new ArrayList<Integer>();

        for (ColumnInfo field : list)
        {
            columnHeaders.add(field.getName());
            columnIDs.add(field.getID());
            Integer w = null;
            if (widthsMap != null)
            {
                w = widthsMap.get(field);
            }
            // A missing or negative saved width falls back to the ColumnInfo default; prefs
            // holding TICKER at 150 and RIC with no width give widths of 150 and 80.
            if (w == null || w.intValue() < 0)
            {
                w = field.getDefaultWidth();
            }
            columnWidths.add(w);
        }

        if (columnIDs.size() > 0)
        {
            // Model columns are replaced, TableColumns are rebuilt explicitly because automatic
            // creation is off, and the structure change is fired without rebuilding them again.
            // Right after creation, view index c is therefore the c-th saved column and gets its
            // width.
            tableModel.setColumns(columnHeaders, columnIDs);
            this.table.createDefaultColumnsFromModel();
            tableModel.fireTableStructureChanged();
            TableColumnModel columnModel = table.getColumnModel();
            for (int c = 0; c < columnIDs.size(); c++)
            {
                TableColumn column = columnModel.getColumn(c);
                int width = columnWidths.get(c).intValue();
                column.setWidth(width);
                column.setPreferredWidth(width);
            }
            // Marks the panel for layout again after the column set changed.
            this.revalidate();
        }
    }

    public void actionPerformed(ActionEvent e)
    {
        if (EXPAND_ALL_COMMAND.equalsIgnoreCase(e.getActionCommand()))
        {
            tableModel.expandAllIssuerGroups();
        }
        else if (COLLAPSE_ALL_COMMAND.equalsIgnoreCase(e.getActionCommand()))
        {
            tableModel.collapseAllIssuerGroups();
        }
        else if (VIEW_IN_QW_COMMAND.equalsIgnoreCase(e.getActionCommand()))
        {
            // View in QW: each selected symbol with a ticker, including the children of a selected
            // issuer, becomes a subscribe string, and the list, which may be empty, goes to the
            // parent view.
            ArrayList<String> subscribeStrings = new ArrayList<String>();

            List<SLRowSymbol> selected = getSelectedSLRowSymbols();

            for (SLRowSymbol symbolLookupRow : selected)
            {
                int exchangeId = symbolLookupRow.getExchangeInt();
                String symbol = symbolLookupRow.getTicker();

                if (symbol != null && symbol.length() > 0)
                {
                    SymbologyInfo info = new SymbologyInfo(symbol);
                    info.setExchangeCode(exchangeId);
                    info.setIdType("T");
                    info.updateSubscribedString();
                    subscribeStrings.add(info.getSubscribedString());
                }
            }
            this.parentView.handleAddToQWAction(subscribeStrings);
        }
        else if (e.getActionCommand().compareTo("Copy") == 0)
        {
            // Copy: each selected row becomes one line, with cells in view column order separated
            // by tabs and every line ending in a newline; two selected rows over three columns
            // give "a\tb\tc\nd\te\tf\n". Values come from table.getValueAt, so they follow the
            // view's column order.
            StringBuffer buffer = new StringBuffer();
            int numcols = table.getColumnCount();
            int numrows = table.getSelectedRowCount();
            int[] rowsselected = table.getSelectedRows();
            if (numrows == -1)
            {
                return;
            }

            for (int i = 0; i < numrows; i++)
            {
                int row = rowsselected[i];
                for (int column = 0; column < numcols; column++)
                {
                    Object value = table.getValueAt(row, column);
                    if (value == null)
                    {
                        value = "";
                    }
                    buffer.append(value);
                    if (column < numcols - 1)
                    {
                        buffer.append("\t");
                    }
                }
                buffer.append("\n");
            }
            StringSelection stsel = new StringSelection(buffer.toString());
            Clipboard system = Toolkit.getDefaultToolkit().getSystemClipboard();
            // The selection is placed on the system clipboard and also acts as its own clipboard
            // owner.
            system.setContents(stsel, stsel);
        }
    }

    /**
     * Handles double clicks and the popup trigger for the table and its viewport.
     */
    private class SLTableMouseAdapter extends MouseAdapter
    {
        public void mouseClicked(MouseEvent me)
        {
            // A double click on a symbol row with a ticker asks the parent view to cycle out that
            // symbol. Any double click that hits a row then also queues View in QW for the current
            // selection.
            if (me.getClickCount() == 2)
            {
                int viewRow = table.rowAtPoint(new Point(me.getX(), me.getY()));
                // A double click below the last row hits no row and does nothing.
                if (viewRow == -1)
                {
                    return;
                }
                int modelRow = table.convertRowIndexToModel(viewRow);
                SLRow row = tableModel.getRowObjectAt(modelRow);
                if (row instanceof SLRowSymbol)
                {
                    SLRowSymbol symbolLookupRow = (SLRowSymbol) row;
                    int exchangeId = symbolLookupRow.getExchangeInt();
                    String symbol = symbolLookupRow.getTicker();

                    if (symbol != null && symbol.length() > 0)
                    {
                        SymbologyInfo info = new SymbologyInfo(symbol);
                        info.setExchangeCode(exchangeId);
                        info.setIdType("T");
                        info.updateSubscribedString();

                        if (SLResultsPagePanel.this.parentView != null)
                        {
                            SLResultsPagePanel.this.parentView.doCycleOut(table, info);
                        }
                    }
                }
                // Queued with invokeLater so it runs after this mouse event has been handled, as a
                // separate View in QW action.
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        actionPerformed(new ActionEvent(SLResultsPagePanel.this, ActionEvent.ACTION_PERFORMED, VIEW_IN_QW_COMMAND)); // VIEW IN QW COMMAND
                    }
                });
            }

            else
            {
                // Clicks that are not double clicks are also checked for the popup trigger.
                checkPopup(me);
            }
        }

        public void mousePressed(MouseEvent me)
        {
            // Pressed and released are both checked because platforms differ on which of them is
            // the popup trigger.
            checkPopup(me);
        }

        public void mouseReleased(MouseEvent me)
        {
            checkPopup(me);
        }

        private void checkPopup(MouseEvent me)
        {
            if (me.isPopupTrigger())
            {
                JPopupMenu popupMenu = createPopupMenu();
                if (popupMenu != null)
                {
                    popupMenu.show(me.getComponent(), me.getX(), me.getY());
                }
            }
        }

        /**
         * Builds a fresh menu on each trigger, and every item sends its command to the panel's
         * actionPerformed. View in QW comes first, then a separator and the expand and collapse
         * items. Never returns null.
         */
        private JPopupMenu createPopupMenu()
        {
            JPopupMenu popupMenu = new JPopupMenu();

            JMenuItem expandMenuItem = new JMenuItem("Expand All  Issuer / Root  Groups");
            expandMenuItem.setActionCommand(EXPAND_ALL_COMMAND); // EXPAND COMMAND
            expandMenuItem.addActionListener(SLResultsPagePanel.this);

            JMenuItem collapseMenuItem = new JMenuItem("Collapse All  Issuer / Root  Groups");
            collapseMenuItem.setActionCommand(COLLAPSE_ALL_COMMAND); // COLLAPSE_COMMAND
            collapseMenuItem.addActionListener(SLResultsPagePanel.this);

            JMenuItem viewInQWMenuItem = new JMenuItem("View in QW");
            viewInQWMenuItem.setActionCommand(SLResultsPagePanel.VIEW_IN_QW_COMMAND); // VIEW IN QW COMMAND
            viewInQWMenuItem.addActionListener(SLResultsPagePanel.this);

            popupMenu.add(viewInQWMenuItem);

            popupMenu.addSeparator();
            popupMenu.add(expandMenuItem);
            popupMenu.add(collapseMenuItem);

            return popupMenu;
        }
    }

    /**
     * Collects the symbol rows behind the current selection: a selected symbol row counts itself,
     * and a selected issuer row counts all its child symbol rows. Continuation rows add nothing,
     * and an empty selection gives an empty list.
     */
    private List<SLRowSymbol> getSelectedSLRowSymbols()
    {
        List<SLRowSymbol> list = new ArrayList<SLRowSymbol>();

        // if only one item is selected, then figure out what row was selected. if this is an issuer,
        // then use this issuer's children.
        int[] selRows = table.getSelectedRows();
        if (selRows.length == 1)
        {
            int viewRow = selRows[0];
            int modelRow = table.convertRowIndexToModel(viewRow);
            SLRow slRow = tableModel.getRowObjectAt(modelRow);
            if (slRow instanceof SLRowSymbol)
            {
                list.add((SLRowSymbol) slRow);
            }
            else if (slRow instanceof SLRowIssuer)
            {
                SLRowIssuer issuerRow = (SLRowIssuer) slRow;
                List<SLRowSymbol> children = issuerRow.getChildrenSymbolRows();
                if (children != null && children.size() > 0)
                {
                    list.addAll(children);
                }
            }
        }
        else // if actual multiple rows are selected, then get these rows and go through them to get the
        {    // children if parents are selected.
            for (int i = 0; i < selRows.length; i++)
            {
                int viewRow = selRows[i];
                int modelRow = table.convertRowIndexToModel(viewRow);
                SLRow slRow = tableModel.getRowObjectAt(modelRow);
                if (slRow instanceof SLRowSymbol)
                {
                    // A directly selected symbol row is skipped when the list's contains check
                    // finds it already there; an issuer's children are appended as given.
                    if (!list.contains(slRow))
                    {
                        list.add((SLRowSymbol) slRow);
                    }
                }
                else if (slRow instanceof SLRowIssuer)
                {
                    SLRowIssuer issuerRow = (SLRowIssuer) slRow;
                    List<SLRowSymbol> children = issuerRow.getChildrenSymbolRows();
                    if (children != null && children.size() > 0)
                    {
                        list.addAll(children);
                    }
                }
            }
        }
        return list;
    }
}
