/*
 * Turns text dropped on the table into basket rows. A drop of plain text opens a
 * BasketTableImportDialog built from the column definitions prepared at construction. doDrop2 then
 * receives the mapped columns and parsed rows. It copies the dialog's basket name, reference ID,
 * side and multiplier, and builds one BasketEntry per row. Each cell is adjusted (quantity
 * scaling, side flip, price reformatting), validated, stored as an attribute and linked to its
 * entry. Each entry's algo strategy is then turned into broker strategy options. Account cells are
 * resolved to accounts by display name, then account name, then numeric ID.
 */
package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UniversalNumberFormat;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.CustomDestinationUtils;
import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.algo.AlgoDestination;
import com.rentazo.fa.data.oe.algo.AlgoStrategy;
import com.rentazo.fa.data.oe.basket.AlgoParametersOEBAD;
import com.rentazo.fa.data.oe.basket.BasketConstants;
import com.rentazo.fa.data.oe.basket.BasketData;
import com.rentazo.fa.data.oe.basket.BasketEntry;
import com.rentazo.fa.data.oe.basket.BasketTableField;
import com.rentazo.fa.data.oe.basket.BrokerStrategyOptionsOEBAD;
import com.rentazo.fa.data.oe.basket.DoubleOEBAD;
import com.rentazo.fa.data.oe.basket.IntegerOEBAD;
import com.rentazo.fa.data.oe.basket.OEBADValidator;
import com.rentazo.fa.data.oe.basket.OEBasketAttributeData;
import com.rentazo.fa.data.oe.basket.OEBasketFieldList;
import com.rentazo.fa.data.oe.basket.OrderSideOEBAD;
import com.rentazo.fa.data.oe.basket.SymbolOEBAD;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.oe.basket.OEBasketFieldBundle;
import com.rentazo.fa.resources.oe.basket.TIOptionColumns;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.oe.DoneAwayImporter;
import com.rentazo.fa.view.tableimport.BasketTableImportDialog;
import com.rentazo.fa.view.tableimport.TIColumnDefinitionEntry;
import com.rentazo.fa.view.tableimport.TIColumnDefinitionEntry.TIColumnDefinitionType;
import com.rentazo.fa.view.tableimport.TIColumnDefinitions;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

/**
 * Base class for importing data into the canvas.<br>
 * It serves only as a base class, and can't be instantiated.
 */

public abstract class ImportBasketTable extends BasketTable implements DropTargetListener {
    /**
     * Shared handler for the localized strings. The bundle-based title constants below are looked
     * up once, at class initialization, and are later compared case-insensitively with imported
     * column names.
     */
    public static ResourceHandler theStringBundle = ResourceManager.getResourceHandler(
            "com.rentazo.fa.resources.lang.IdeaLinkBundle",
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    
    public static final String IGNORE_STRING = theStringBundle.getString("BT_Ignore");
    public static final String ORDER_SIZE_STR = theStringBundle.getString("OEBFB_OrderSize");
    public static final String ORDER_SIDE_STR = theStringBundle.getString("OEBFB_OrderSide");
    public static final String ACCOUNT_STR = theStringBundle.getString("OEBFB_Account");
    /**
     * A literal rather than a bundle lookup. It detects a reference-ID column in imported data,
     * and findField also uses it to locate the reference-ID field by exact title.
     */
    public static final String REF_ID_STR = "Ref. ID";
    public static final String MULTIPLE_IDS_STR = theStringBundle.getString("BTIP_MultipleIDs_Str");
    public static final String SELL_STR = theStringBundle.getString("BTIP_Sell_Str");
    public static final String EMPTY_STR = "";
    /**
     * Reuses the order-entry destination filter string. Both destination column titles and
     * imported column names are compared against it.
     */
    public static final String DEST_STR = OrderEntryStrings.PREF_FILTER_DEST;
    public static final String BRK_STRAT_STR = theStringBundle.getString("OEBFB_BrokerStrategy");
    public static final String PRICE_OFFSET_STR = theStringBundle.getString("OEBFB_TargetPriceOffset");
    public static final String PARAMETERS = theStringBundle.getString("OEBFB_AlgoParameters");
    
    private PrimeSymbolSubscribeListener primeSymbolSubscribeListener = new PrimeSymbolSubscribeListener();
    private Collection<SymbolData> subscribedSymbolDatas = new ArrayList<SymbolData>();
    
    private DropTarget dropTarget;
    private String importFileName;
    
    /**
     * Set from the import dialog by updateImportValues and applied to every row of the following
     * import. A multiplier of 0 (the initial value) leaves order sizes unscaled, because only
     * values above 0 are applied.
     */
    private String importedBasketName;
    private String importedReferenceID;
    private String importedSide;
    private double importedMultiplier = 0;
    
    /**
     * Built once by createColumnDefinitions and handed to each new import dialog.
     */
    private TIColumnDefinitions columnDefinitions;
    protected BasketExplorerView basketExplorerView;
    
    ////////////////////////////////////////////////////////////
    
    /**
     * @param tableFieldID The ID of the table field list
     * @param bd BasketData
     */
    public ImportBasketTable(String tableFieldID, BasketData bd, BasketExplorerView basketExplorerView) {
        // Order matters: the default and required fields must be set before
        // createColumnDefinitions and addDefaultColumnsAndRows, since both read them. The same
        // drop target is registered on this component, on the scroll pane viewport and on the
        // inner table, so a drop anywhere over the table reaches drop().
        super(bd);
        this.basketExplorerView = basketExplorerView;
        setDefaultFields(OEBasketFieldList.getTableFields(tableFieldID));
        setRequiredFields(OEBasketFieldList.getRequiredTableFields(tableFieldID));
        dropTarget = new DropTarget(this, DnDConstants.ACTION_COPY, this, true);
        View.setDropTarget(this, dropTarget);
        
        // The viewport also gets the target, so the empty area below the last row accepts drops
        // too.
        JViewport viewPort = this.scrollPane.getViewport();
        viewPort.setDropTarget(dropTarget);
        createColumnDefinitions();
        
        // The default layout loads before the default columns and the first empty row are added;
        // only this constructor does it.
        loadDefaultLayout();
        addDefaultColumnsAndRows();
        getTable().setDropTarget(dropTarget);
    }
    
    ////////////////////////////////////////////////////////////
    
    /**
     * @param tableFieldID The ID of the table field list
     * @param bd BasketData
     */
    public ImportBasketTable(String tableFieldID, BasketData bd) {
        // Variant with no explorer view. The drop target is attached only to this component, not
        // to the viewport or inner table, and no default layout is loaded.
        super(bd);
        this.basketExplorerView = null;
        setDefaultFields(OEBasketFieldList.getTableFields(tableFieldID));
        setRequiredFields(OEBasketFieldList.getRequiredTableFields(tableFieldID));
        dropTarget = new DropTarget(this, DnDConstants.ACTION_COPY, this, true);
        createColumnDefinitions();
        
        addDefaultColumnsAndRows();
    }
    
    ////////////////////////////////////////////////////////////////////
    
    public void cleanup() {
        // Drops the explorer view reference after the superclass cleanup has run.
        super.cleanup();
        this.basketExplorerView = null;
    }
    
    public void resetTableName() {
        // Renames the table from the stored import file name, using the explorer view's parent
        // view.
        ImportTableModifierPanel.resetTableName(this, this.importFileName, basketExplorerView.getParentView());
    }
    
    ///////////////////////////////////////////////////////////////////////////
    
    private static boolean isRequired(BasketTableField inField, BasketTableField[] requiredFields) {
        // Matches by field ID, not by title, and stops at the first hit. An empty requiredFields
        // array yields false.
        boolean isRequired = false;
        for (int i = 0; (i < requiredFields.length) && (isRequired == false); i++) {
            if (requiredFields[i].getID() == inField.getID()) {
                isRequired = true;
            }
        }
        return isRequired;
    }
    
    ///////////////////////////////////////////////////////////////////////////
    
    private void addDefaultColumnsAndRows() {
        // Adds every default field as a column, then exactly one blank entry, because the loop
        // runs once. The row-number column width is reset only after that row exists.
        BasketTableField[] defaultFields = getDefaultFields();
        BasketTableModel model = getModel();
        model.addColumns(defaultFields);
        for (int i = 0; i < 1; i++) {
            BasketEntry newBasketEntry = new BasketEntry(getAnalyticFieldsIDs());
            addCurrentAttributes(newBasketEntry);
            model.addRow(newBasketEntry);
        }
        reSetRowNumColumnWidth();
    }
    
    ///////////////////////////////////////////////////////////////////////////
    
    public void dragEnter(DropTargetDragEvent dtde) {
        // The drag callbacks only log, and dragOver does nothing, so nothing is rejected while
        // dragging; acceptance is decided entirely in drop().
        StringOut.println("dragEnter");
    }
    
    public void dragOver(DropTargetDragEvent dtde) {
    }
    
    public void dropActionChanged(DropTargetDragEvent dtde) {
        StringOut.println("dropActionChanged");
    }
    
    public void dragExit(DropTargetEvent dte) {
        StringOut.println("dragExit");
    }
    
    /**
     * Accepts only drops offering the string flavor while canAddEntries() is true; anything else
     * is rejected. dropComplete(true) is signaled before doDrop shows the import dialog.
     * Exceptions from reading the transfer data are logged and swallowed.
     */
    public void drop(DropTargetDropEvent e) {
        StringOut.println("drop");
        if (e.isDataFlavorSupported(DataFlavor.stringFlavor) && canAddEntries()) {
            e.acceptDrop(DnDConstants.ACTION_COPY);
            try {
                Transferable tr = e.getTransferable();
                Object data = tr.getTransferData(DataFlavor.stringFlavor);
                if (data instanceof String) {
                    e.dropComplete(true);
                    doDrop((String) data);
                    fireTableDataChanged();
                }
            }
            catch (Exception ex) {
                StringOut.println("lost one    " + ex);
                ex.printStackTrace();
            }
        } else {
            StringOut.println("Rejected");
            e.rejectDrop();
        }
    }
    
    /**
     * Updates the account company of each row through the account cell editor.
     * It requires that the title of the account column be exactly
     * OEBasketFieldBundle.ACCOUNT_TITLE.
     */
    public void handleAcctCompany(TIColumnDefinitionEntry[] columns) {
        // Maps each column entry to a default field by exact title, then runs the account-company
        // update on those fields.
        BasketTableField[] columnFields = new BasketTableField[columns.length];
        handleDropColumnData(columns, columnFields);
        handleAcctCompany(columnFields);
    }
    
    private void handleAcctCompany(BasketTableField[] columnFields) {
        // Runs only when no mapped column carries the company-name title. The account column is
        // located by the identifier ACCOUNT_TITLE. For every row whose editor at that column is an
        // AccountBasketTableCellEditor, a task is queued.
        if (findField(OEBasketFieldBundle.COMPANY_NAME_TITLE, columnFields) == null) {
            final BasketNTable table = getTable();
            final int columnIndex = table.getColumnModel().getColumnIndex(OEBasketFieldBundle.ACCOUNT_TITLE);
            // We would rather not do this, but we have to for the editor:
            for (int rowIndex = 0; rowIndex < table.getRowCount(); rowIndex++) {
                final TableCellEditor tce = table.getCellEditor(rowIndex, columnIndex);
                if (tce instanceof AccountBasketTableCellEditor) {
                    // The row index is copied to a final local because the anonymous Runnable can
                    // only capture effectively final variables.
                    final int rowIndex2 = rowIndex;
                    // Each update runs later on the event dispatch thread, after this method
                    // returns. The editor component is first prepared for that row so that
                    // updateAcctCompany acts on that row's cell.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            tce.getTableCellEditorComponent(table, null, false, rowIndex2, columnIndex);
                            ((AccountBasketTableCellEditor) tce).updateAcctCompany();
                        }
                    });
                }
            }
        }
    }
    
    /**
     * Holds the most recently opened import dialog. updateImportValues reads from it, so doDrop
     * must have run before doDrop2.
     */
    BasketTableImportDialog zdialog;
    public void doDrop(String inData) {
        // This local shadows the field of the same name but holds the same object via the getter.
        TIColumnDefinitions columnDefinitions = getColumnDefinitions();
        zdialog = new BasketTableImportDialog(this, columnDefinitions, inData);
        zdialog.setVisible(true);
    }
    
    private void updateImportValues() {
        // These should be super fast...
        this.importedBasketName = zdialog.getBasketName();
        this.importedReferenceID = zdialog.getReferenceID();
        this.importedSide = zdialog.getSide();
        this.importedMultiplier = zdialog.getMultiplier();
    }
    
    /**
     * columns[i] maps to columnFields[i] by exact title. Titles that match no default field, such
     * as the ignore column, map to null, and those cells are skipped. Rows before startRow are
     * skipped. A non-null sd is set on every new entry. Rows go in as non-target entries.
     */
    public void doDrop2(TIColumnDefinitionEntry[] columns, List<String>[] data, int startRow, SymbolData sd) {
        BasketTableField[] columnFields = new BasketTableField[columns.length];
        handleDropColumnData(columns, columnFields);
        updateImportValues();
        handleDropRowData(data, startRow, columnFields, false, sd);
    }
    
    ////////////////////////////////////////////////////////////
    
    class PrimeSymbolSubscribeListener implements NSymbolChangedListener {
        public void symbolChanged(SymbologyInfo symbolInToExecuteOn, NSymbolChangedEvent event) {
        }
        
        public int getChangeTypeMask() {
            return 0;
        }
    }
    
    public void setImportFileName(String inFileName) {
        importFileName = inFileName;
    }
    
    public String getImportFileName() {
        return importFileName;
    }
    
    public String getBasketName() {
        return importedBasketName;
    }
    
    ////////////////////////////////////////////////////////////////////
    
    private static BasketTableField findField(String title, BasketTableField[] defaultFields) {
        BasketTableField returnField = null;
        for (int i = 0; i < defaultFields.length && returnField == null; i++) {
            if (defaultFields[i] != null) {
                String fieldTitle = defaultFields[i].getTitle();
                if (fieldTitle.equals(title)) {
                    returnField = defaultFields[i];
                }
            }
        }
        return returnField;
    
    }
    
    /**
     * columnFields must be at least as long as columns; both callers allocate them with equal
     * length.
     */
    private void handleDropColumnData(TIColumnDefinitionEntry[] columns, BasketTableField[] columnFields) {
        BasketTableField[] defaultFields = getDefaultFields();
        
        for (int i = 0; i < columns.length; i++) {
            String columnTitle = columns[i].getTitle();
            columnFields[i] = findField(columnTitle, defaultFields);
        }
    }
    
    /**
     * Any active cell edit is stopped before rows are added to the model. refIDColumnFound is
     * declared outside the row loop, so once any row has a reference-ID cell, the flag stays true
     * for all later rows.
     */
    private void handleDropRowData(List<String>[] rowData, int startRow, BasketTableField[] columnFields, boolean isTarget,
            SymbolData symbolData) {
        stopEditing();
        BasketTableModel model = getModel();
        
        int numColumns;
        String cellData = null;
        OEBasketAttributeData attributeData;
        BasketEntry entry;
        OEBADValidator validator;
        BasketTableField colJ = null;
        BasketTableField field;
        boolean refIDColumnFound = false;
        for (int i = startRow; i < rowData.length; i++) {
            entry = new BasketEntry(model.getAnalyticFieldsIDs());
            if (symbolData != null) {
                entry.setSymbolData(symbolData);
            }
            if (isTarget) {
                entry.setIsTarget(true);
            }
            
            // The cell count comes from each row's own list. A row with more cells than mapped
            // columns raises an index exception for each extra cell; the per-cell catch logs it
            // and moves on.
            numColumns = rowData[i].size();
            for (int j = 0; j < numColumns; j++) {
                try {
                    colJ = columnFields[j];
                    
                    if (colJ != null) {
                        cellData = rowData[i].get(j);
                        // Null cells become empty strings, and every value is trimmed before the
                        // column-specific rules below.
                        if (cellData == null) {
                            cellData = "";
                        }
                        cellData = cellData.trim();
                        
                        String colName = colJ.getColumnName();
                        if (colName == null) {
                            colName = "";
                        }
                        
                        String tmp = colJ.toString();
                        
                        // Fields whose toString is AcctCompany are never stored on the entry.
                        if ((tmp != null) && tmp.equals("AcctCompany")) {
                            // Don't put it in the basket, we're going to try to
                            // match up to an
                            // account via a shortname or a company name
                            continue;
                        } else if (REF_ID_STR.equalsIgnoreCase(colName)) {
                            refIDColumnFound = true;
                            if (cellData == null) {
                                cellData = "";
                            }
                        } else if (ORDER_SIZE_STR.equalsIgnoreCase(colName)) {
                            // Example: multiplier 1.5 and cell "100" gives 100 * 1.5 = 150.0,
                            // rounded to 150, stored as "150". Text that is not an integer, such
                            // as "100.5", throws NumberFormatException; the per-cell catch handles
                            // it, so that cell gets no attribute.
                            if (importedMultiplier > 0) {
                                cellData = Long.toString(Math.round(Integer.parseInt(cellData) * importedMultiplier));
                            }
                        } else if (ORDER_SIDE_STR.equalsIgnoreCase(colName)) {
                            // Only when the dialog side equals SELL_STR, ignoring case, is each
                            // row's side replaced by its opposite.
                            if (SELL_STR.equalsIgnoreCase(importedSide)) {
                                cellData = OrderSideOEBAD.getOpposite(cellData);
                            }
                        }
                        else if (PRICE_OFFSET_STR.equalsIgnoreCase(colName)) {
                            // Empty offsets are left alone. Otherwise the text is parsed with the
                            // symbol's server and display price bases when symbol data is
                            // available. A Long result, such as 5, becomes Double 5.0. It is
                            // written back as Double.toString ("5.0") under the decimal system
                            // format, or reformatted by the same formatter otherwise.
                            if (!cellData.isEmpty()) {
                                UniversalNumberFormat format = new UniversalNumberFormat();
                                // FIXME: the symbol data may not have been retrieved yet, or it may be null, in which case it's probably better to look it up
                                SymbolData sd = entry.getSymbolDataBlocking();
                                if (sd != null) {
                                    format.setPriceBases(sd.getServerPriceBase(), sd.getDisplayPriceBase());
                                }
                                Number priceObj = null;
                                try {
                                    priceObj = (Number) format.parseObject(cellData);
                                }
                                catch (ParseException pe) {
                                    pe.printStackTrace();
                                }
                                if (priceObj instanceof Long) {
                                    priceObj = Double.valueOf(priceObj.doubleValue());
                                }
                                if (NumberFormatUtil.getSystemFormatType() == NumberFormatUtil.PriceFormatType.Decimal) {
                                    cellData = priceObj.toString();
                                } else {
                                    cellData = format.format(priceObj);
                                }
                            }
                        }
                        
                        // Each cell gets a fresh attribute instance, bound to its entry before
                        // validation and setValue.
                        attributeData = colJ.createNewInstanceOfAD();
                        if (attributeData instanceof SymbolOEBAD && symbolData != null) {
                            // set the temp symbol data so that setValue doesn't try
                            // to retrieve it when it's not in the symbology
                            ((SymbolOEBAD) attributeData).setTempSymbolData(symbolData);
                        }
                        attributeData.setParentBasketEntry(entry);
                        
                        validator = colJ.getValidator();
                        // A field with no validator accepts any value.
                        boolean doSetValue = (validator == null) ? true : validator.isValid(cellData);
                        
                        // A destination that fails its validator gets a second check. It passes if
                        // any active destination for the entry's symbol has a display name equal
                        // to the cell, ignoring case. Without symbol data it stays rejected.
                        if (!doSetValue && (DoneAwayImporter.DESTINATION.equalsIgnoreCase(colName) || DEST_STR.equalsIgnoreCase(colName))) {
                            SymbolData sd = entry.getSymbolDataBlocking();
                            if (sd != null) {
                                // Just checks for existance of valid destinations...
                                boolean found = false;
                                Vector<OEFieldDestination> destinations = OEServerConnection.getActiveDestinations(sd,
                                        false);
                                for (OEFieldDestination dest : destinations) {
                                    String destName = dest.getDisplayString();
                                    if ((destName != null) && destName.equalsIgnoreCase(cellData)) {
                                        found = true;
                                        break;
                                    }
                                }
                                doSetValue = found;
                            }
                        }
                        
                        // The attribute is added even when rejected; in that case it simply never
                        // receives the cell value.
                        entry.putAttribute(attributeData);
                        
                        if (!doSetValue) {
                            System.out.println("doSetValue==false for " + cellData + ", colJ=" + colJ);
                        } else {
                            // Runs only when no account short-name column was mapped. If the cell
                            // resolves to an account, the cell becomes the account name. A
                            // short-name attribute is also added, set to the account's display
                            // name when that passes the field's validator.
                            if (ACCOUNT_STR.equalsIgnoreCase(colName)) {
                                field = findField(OEBasketFieldBundle.ACCT_SHORT_TITLE, columnFields);
                                if (field == null) {
                                    OEMessageAccount oeMessageAccount = getAccount(cellData);
                                    if (oeMessageAccount != null) {
                                        cellData = oeMessageAccount.getAccountName();
                                        String displayName = oeMessageAccount.getDisplayName();
                                        // Looked up among the default fields rather than the
                                        // mapped columns, because no short-name column was mapped.
                                        BasketTableField basketTableField = findField(OEBasketFieldBundle.ACCT_SHORT_TITLE, getDefaultFields());
                                        if (basketTableField != null) {
                                            OEBasketAttributeData newAttributeData = basketTableField.createNewInstanceOfAD();
                                            newAttributeData.setParentBasketEntry(entry);
                                            
                                            doSetValue = true;
                                            validator = basketTableField.getValidator();
                                            if (validator != null) {
                                                doSetValue = validator.isValid(displayName);
                                            }
                                            entry.putAttribute(newAttributeData);
                                            if (doSetValue) {
                                                newAttributeData.setValue(displayName);
                                            }
                                        }
                                    }
                                }
                            }
                            // We can stick it right in the attribute set into the basket.
                            attributeData.setValue(cellData);
                        }
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    com.rentazo.util.StringOut.println("error parsing column: " + colJ + " value: " + cellData + " exception: " + ex.toString());
                }
            }
            
            // When the import had no reference-ID column and the dialog supplied a non-empty
            // reference ID, every entry gets a reference-ID attribute. Its value is set only if it
            // passes the field's validator, but the attribute is added either way.
            if (!refIDColumnFound) {
                if ((this.importedReferenceID != null) && (this.importedReferenceID.length() > 0)) {
                    field = findField(REF_ID_STR, defaultFields);
                    attributeData = field.createNewInstanceOfAD();
                    attributeData.setParentBasketEntry(entry);
                    boolean setValue = true;
                    validator = field.getValidator();
                    if (validator != null) {
                        setValue = validator.isValid(this.importedReferenceID);
                    }
                    if (setValue) {
                        attributeData.setValue(this.importedReferenceID);
                    }
                    entry.putAttribute(attributeData);
                }
            }
            
            // We need to postprocess this entry
            addCurrentAttributes(entry);
            // The entry is added to the model first; algo processing runs after that.
            model.addRow(entry, false, false);
            postProcessEntry(entry, isTarget);
        }
    }
    
    /**
     * Algo parameters are processed only for non-target entries.
     */
    private void postProcessEntry(BasketEntry entry, boolean isTarget) {
        if (!isTarget) {
            processAlgoParameters(entry);
        }
    }
    
    /**
     * Builds broker strategy options from the entry's algo strategy and stops early if there is no
     * strategy or no destination. For a custom destination, attributes come from names and symbol
     * data, and the strategy loads from the custom destination's settings when they exist.
     * Otherwise, a non-empty algo-parameters string is loaded as piped text. If neither branch
     * applies, attributes stays null and nothing is stored.
     */
    private void processAlgoParameters(BasketEntry entry) {
        AlgoStrategy strategy = entry.initAlgoStrategy();
        if (strategy == null) {
            return;
        }
        AlgoDestination algoDest = strategy.getAlgoDestination();
        if (algoDest == null) {
            // We don't have a strategy
            // to handle these parameters...
            return;
        }
        SymbolData symbolData = entry.getSymbolDataBlocking();
        BrokerStrategyOptionsOEBAD strategyOptionsOEBAD = (BrokerStrategyOptionsOEBAD) entry.getAttribute(BasketConstants.BROKER_STRATEGY_FIELD_OPTIONS);
        OrderAttributes attributes = null;
        
        String algoParameters = null;
        AlgoParametersOEBAD algoParameterOEBAD = (AlgoParametersOEBAD) entry.getAttribute(BasketConstants.ALGO_PARAMETERS);
        if (algoParameterOEBAD != null) {
            String value = algoParameterOEBAD.getParametersString();
            if ((value != null) && (value.length() > 0)) {
                algoParameters = value;
            }
        }
        // The custom branch stores the custom destination name under both 885 and 888, while the
        // parameter branch stores the display name and the name there.
        if (algoDest.isCustomDestination()) {
            attributes = new OrderAttributes();
            attributes.put(new StringAttribute(42, algoDest.getName()));
            attributes.put(new StringAttribute(885, algoDest.getCustomDestinationName()));
            attributes.put(new StringAttribute(888, algoDest.getCustomDestinationName()));
            attributes.put(new StringAttribute(106, strategy.getName()));
            attributes.put(new StringAttribute(1244, strategy.getDisplayName()));
            attributes.put(Integer.valueOf(65335), symbolData);
            SettingsData customDestSettingsData = CustomDestinationUtils.getCustomDestSettingsData(algoDest.getCustomDestinationName(),
                    false);
            if (customDestSettingsData != null) {
                // may be null if no settings files are present
                strategy.loadFrom(customDestSettingsData);
                strategy.saveTo(attributes, symbolData);
            }
        } else if (algoParameters != null) {
            // Use Algo Parameters if they are specified
            attributes = new OrderAttributes();
            attributes.put(new StringAttribute(42, algoDest.getName()));
            attributes.put(new StringAttribute(885, algoDest.getDisplayName()));
            attributes.put(new StringAttribute(888, algoDest.getName()));
            attributes.put(new StringAttribute(106, strategy.getName()));
            attributes.put(new StringAttribute(1244, strategy.getDisplayName()));
            attributes.put(Integer.valueOf(65335), symbolData);
            strategy.loadFromPipedImport(algoParameters);
            strategy.saveTo(attributes, symbolData);
        }
        // A broker strategy options attribute is created and added only when needed, then given
        // the attribute set.
        if ((attributes != null) && (!attributes.isEmpty())) {
            if (strategyOptionsOEBAD == null) {
                strategyOptionsOEBAD = new BrokerStrategyOptionsOEBAD(BasketConstants.BROKER_STRATEGY_FIELD_OPTIONS);
                entry.addIfNotExists(strategyOptionsOEBAD);
            }
            strategyOptionsOEBAD.setValue(attributes);
        }
        // Reached only when both a strategy and a destination exist; it runs after any options
        // have been stored.
        strategy.dispose();
    }
    
    public void parseStream(StringBuffer inString) {
        // Only logs the buffer; nothing is parsed here.
        StringOut.println(inString);
    }
    
    public String[] readRow(StringTokenizer rowST) {
        // Tokens are counted before any are consumed, so the array holds exactly the remaining
        // tokens in order. A tokenizer with no tokens left yields an empty array.
        int numTokens = rowST.countTokens();
        String[] rowStrings = new String[numTokens];
        for (int i = 0; i < rowStrings.length; i++) {
            rowStrings[i] = rowST.nextToken();
        }
        return rowStrings;
    }
    
    public TIColumnDefinitions getColumnDefinitions() {
        return columnDefinitions;
    }
    
    /**
     * Adds one definition per default field, in default-field order. The type comes from the
     * field's attribute class: symbol, double (price), integer, otherwise string. Destination,
     * reference ID, broker strategy, algo parameters, expire date, strike price and TIF titles get
     * extra trailing strings. A final ignore entry of type NONE, never required, is appended last.
     */
    private void createColumnDefinitions() {
        this.columnDefinitions = new TIColumnDefinitions();
        TIColumnDefinitionEntry ce;
        for (int i = 0; i < defaultFields.length; i++) {
            String title = defaultFields[i].getTitle();
            OEBasketAttributeData attributeData = defaultFields[i].createNewInstanceOfAD();
            TIColumnDefinitionType typeID = TIColumnDefinitionType.STRING;
            if (attributeData instanceof SymbolOEBAD) {
                typeID = TIColumnDefinitionType.SYMBOL;
            } else if (attributeData instanceof DoubleOEBAD) {
                typeID = TIColumnDefinitionType.PRICE;
            } else if (attributeData instanceof IntegerOEBAD) {
                typeID = TIColumnDefinitionType.INTEGER;
            }
            // Relies on requiredFields having been set before this runs, which both constructors
            // ensure.
            boolean isRequired = isRequired(defaultFields[i], this.requiredFields);
            if (title.equalsIgnoreCase(DEST_STR)) {
                ce = new TIColumnDefinitionEntry(title, typeID, isRequired, true, false, "Destination");
            } else if (title.equalsIgnoreCase(REF_ID_STR)) {
                ce = new TIColumnDefinitionEntry(title, typeID, isRequired, true, false, "ReferenceID");
            } else if (title.equalsIgnoreCase(BRK_STRAT_STR)) {
                ce = new TIColumnDefinitionEntry(title, typeID, isRequired, true, false, "Broker Strategy");
            } else if (title.equalsIgnoreCase(PARAMETERS)) {
                ce = new TIColumnDefinitionEntry(title, typeID, isRequired, true, false, "Algo Parameters");
            } else if (title.equalsIgnoreCase(OEBasketFieldBundle.UNDERLIER_STRING)) {
                ce = new TIColumnDefinitionEntry(title, typeID, isRequired, true, false);
            } else if (title.equalsIgnoreCase(OEBasketFieldBundle.CALL_PUT_STRING)) {
                ce = new TIColumnDefinitionEntry(title, typeID, isRequired, true, false);
            } else if (title.equalsIgnoreCase(OEBasketFieldBundle.EXPIRE_DATE_STRING)) {
                ce = new TIColumnDefinitionEntry(title, typeID, isRequired, true, false, TIOptionColumns.OPTION_EXPIRE_DATE_TITLES);
            } else if (title.equalsIgnoreCase(OEBasketFieldBundle.STRIKE_PRICE_STRING)) {
                ce = new TIColumnDefinitionEntry(title, typeID, isRequired, true, false, TIOptionColumns.STRIKE_PRICE_TITLES);
            } else if (title.equalsIgnoreCase(OEBasketFieldBundle.TIF_TITLE)) {
                ce = new TIColumnDefinitionEntry(title, typeID, isRequired, true, false, "Expire", "Expires");
            } else {
                ce = new TIColumnDefinitionEntry(title, typeID, isRequired, true, false);
            }
            
            columnDefinitions.addDefinition(ce);
        }
        ce = new TIColumnDefinitionEntry(IGNORE_STRING, TIColumnDefinitionType.NONE, false, false, false);
        columnDefinitions.addDefinition(ce);
    }
    
    /**
     * Lookups run in order: display name, then account name, then integer account ID. Example:
     * "12" that matches no name is tried as account 12. A non-numeric value such as "ABC" that
     * matches no name throws NumberFormatException inside the try, which is caught, so null is
     * returned. A null collection also yields null.
     */
    public static OEMessageAccount getAccount(String accountData) {
        OEMessageAccount account = null;
        OEAccountCollection collection = OEServerConnection.getAccountCollection();
        if (collection != null) {
            account = collection.getAccountByDisplayName(accountData);
            if (account == null) {
                account = collection.getAccountByName(accountData);
            }
            if (account == null) {
                try {
                    account = collection.getAccount(Integer.parseInt(accountData));
                }
                catch (java.lang.NumberFormatException ex) {
                }
            }
        }
        return account;
    }
    
}
