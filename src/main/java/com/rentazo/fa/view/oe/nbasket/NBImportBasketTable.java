/*
 * Builds a Swing basket table that takes tab- or text-style data dropped onto it and turns each
 * data row into a BasketEntry. The outer class sets the field lists, registers one DropTarget on
 * the table, its viewport and its inner table, and starts with default columns and one empty row.
 * The inner ImportSupport holds the import state: the dialog, basket name, reference ID, side,
 * multiplier and time-zone flag. A drop opens the import dialog and copies its values. doDrop2
 * then matches the chosen column titles to import fields and builds rows, and doDropFinish applies
 * the multiplier, renames the table and refreshes it. doDrop2 reads the copied side and reference
 * ID for every row, so updateImportValues must run before it.
 */
package com.rentazo.fa.view.oe.nbasket;

import com.rentazo.fa.data.FieldID;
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
import com.rentazo.fa.data.oe.basket.AccountOEBAD;
import com.rentazo.fa.data.oe.basket.AcctShortOEBAD;
import com.rentazo.fa.data.oe.basket.AlgoParametersOEBAD;
import com.rentazo.fa.data.oe.basket.BasketConstants;
import com.rentazo.fa.data.oe.basket.BasketData;
import com.rentazo.fa.data.oe.basket.BasketEntry;
import com.rentazo.fa.data.oe.basket.BasketTableField;
import com.rentazo.fa.data.oe.basket.BrokerStrategyOptionsOEBAD;
import com.rentazo.fa.data.oe.basket.DoubleOEBAD;
import com.rentazo.fa.data.oe.basket.IntegerOEBAD;
import com.rentazo.fa.data.oe.basket.NBasketEntryUtil;
import com.rentazo.fa.data.oe.basket.OEBADValidator;
import com.rentazo.fa.data.oe.basket.OEBasketAttributeData;
import com.rentazo.fa.data.oe.basket.OEBasketFieldList;
import com.rentazo.fa.data.oe.basket.OrderSideOEBAD;
import com.rentazo.fa.data.oe.basket.SymbolOEBAD;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.resources.oe.basket.OEBasketFieldBundle;
import com.rentazo.fa.resources.oe.basket.TIOptionColumns;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.oe.DoneAwayImporter;
import com.rentazo.fa.view.tableimport.NBasketTableImportDialog;
import com.rentazo.fa.view.tableimport.TIColumnDefinitionEntry;
import com.rentazo.fa.view.tableimport.TIColumnDefinitions;
import com.rentazo.util.StringOut;

import java.awt.datatransfer.DataFlavor;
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
import java.util.Vector;

import javax.swing.JViewport;

/**
 * Basket table that accepts string drops and imports them through ImportSupport; it is its own
 * DropTargetListener, so the drag callbacks below are the ones the DropTarget built in the
 * constructor invokes.
 */
public abstract class NBImportBasketTable
    extends NBasketTable
    implements DropTargetListener
{
    /**
     * Title of the catch-all column definition that createColumnDefinitions appends after all
     * field definitions.
     */
    public static final String                   IGNORE_STRING   = NBasketFrame.theStringBundle.getString("BT_Ignore");
    public static final String                   ORDER_SIZE_STR  = NBasketFrame.theStringBundle.getString("OEBFB_OrderSize");
    public static final String                   ORDER_SIDE_STR  = NBasketFrame.theStringBundle.getString("OEBFB_OrderSide");
    public static final String                   ACCOUNT_STR     = NBasketFrame.theStringBundle.getString("OEBFB_Account");
    /**
     * Plain literal used in two ways: it is compared, ignoring case, against each imported column
     * name to detect a reference ID column, and it is the title used to find the field that
     * receives the dialog's reference ID.
     */
    public static final String                   REF_ID_STR      = "Ref. ID";
    public static final String                   CLEARING_BROKER_STR = OrderEntryStrings.CLEARING_BROKER_STRING;
    public static final String                   SETTLE_CURRENCY_STR = OrderEntryStrings.SETTLEMENT_CURRENCY;
    public static final String                   SETTLEMENT_TYPE_STR = OrderEntryStrings.SETTLEMENT_TYPE;
    public static final String                   MULTIPLE_IDS_STR = NBasketFrame.theStringBundle.getString("BTIP_MultipleIDs_Str");
    /**
     * Compared, ignoring case, with the side chosen in the dialog; on a match every imported order
     * side value is replaced by its opposite.
     */
    public static final String                   SELL_STR          = NBasketFrame.theStringBundle.getString("BTIP_Sell_Str");
    /**
     * Substituted for null cell values and null column names so the later trim and comparisons
     * never run on null.
     */
    public static final String                   EMPTY_STR         = "";
    public static final String                   DEST_STR         = OrderEntryStrings.PREF_FILTER_DEST;
    public static final String                   BRK_STRAT_STR     = NBasketFrame.theStringBundle.getString("OEBFB_BrokerStrategy");
    public static final String                   PRICE_OFFSET_STR  = NBasketFrame.theStringBundle.getString("OEBFB_TargetPriceOffset");
    public static final String                   PARAMETERS        = NBasketFrame.theStringBundle.getString("OEBFB_AlgoParameters");

    /**
     * Explorer view used for renaming, cancelling, applying the size multiplier and adding empty
     * entries; cleanup sets it to null, so none of those methods may be called after cleanup.
     */
    private NBasketExplorerView basketExplorerView;

    /**
     * Created at field initialisation because the constructor calls createColumnDefinitions on it
     * before anything else uses it.
     */
    private ImportSupport importSupport = new ImportSupport();

    public NBImportBasketTable(String                inBasketID,
                               BasketData            tableMD,
                               NBasketExplorerView           inBasketExplorerView)
    {
        // The field lists must be set before importSupport.createColumnDefinitions runs, because
        // ImportSupport reads the import fields once and caches them.
        super(tableMD);

        basketExplorerView = inBasketExplorerView;

        setAllBasketFields    (OEBasketFieldList.getNewBasketAllFields());
        setDefaultFields      (OEBasketFieldList.getNewBasketDefaultFields());
        setRequiredFields     (OEBasketFieldList.getNewBasketRequiredFields());
        setImportFields(OEBasketFieldList.getNewBasketImportFields());

        // The same DropTarget with copy action is registered on the component, the scroll pane's
        // viewport and the inner table, so a drop over rows or over the empty viewport area
        // reaches drop().
        dropTarget = new DropTarget(this, DnDConstants.ACTION_COPY, this, true);
        View.setDropTarget(this, dropTarget);
        JViewport viewPort = scrollPane.getViewport();
        viewPort.setDropTarget(dropTarget);
        getTable().setDropTarget(dropTarget);

        // Column definitions are built first, then the default columns are added, then a single
        // empty row carrying the current attributes, and column widths are fitted last to that
        // content.
        importSupport.createColumnDefinitions();
        initDefaultBasketColumns();
        addEmptyBasketEntryRow();
        adjustColumnWidths();
    }

    /**
     * Releases the parent's resources and then drops both references; any later call that
     * delegates to importSupport or basketExplorerView would hit null.
     */
    @Override
    public void cleanup()
    {
        super.cleanup();
        importSupport.cleanup();
        importSupport = null;
        basketExplorerView = null;
    }

    public String getImportedBasketName()
    {
        return importSupport.getImportedBasketName();
    }

    /**
     * Renames this table in the parent view to the basket name copied from the dialog, which is
     * null until updateImportValues has run.
     */
    public void resetTableName()
    {
        String importedBasketName = importSupport.getImportedBasketName();
        basketExplorerView.getParentView().resetTableName(this, importedBasketName, false);
    }

    /**
     * Removes the parent frame's current basket, which is the basket being imported when the
     * import is abandoned.
     */
    public void wasCanceled()
    {
        basketExplorerView.getParentFrame().removeCurrentBasket(false);
    }

    /**
     * Adds one model column per default field, in the order the default field list gives.
     */
    private void initDefaultBasketColumns()
    {
        BasketTableField []defaultFields = getDefaultFields();
        NBasketTableModel tableModel = getModel();
        tableModel.addColumns(defaultFields);
    }

    /**
     * The entry is built with the table's analytic field IDs and receives the current attributes
     * before it is added, so the starting row matches rows added later.
     */
    private void addEmptyBasketEntryRow()
    {
        BasketEntry basketEntry = new BasketEntry(getAnalyticFieldsIDs());

        addCurrentAttributes(basketEntry);

        NBasketTableModel tableModel = getModel();
        tableModel.addRow(basketEntry, true, true);
    }

    /**
     * Assigned once in the constructor and shared by all three components that accept drops.
     */
    private DropTarget dropTarget;

    /**
     * Only logs; acceptance is decided in drop().
     */
    public void dragEnter(DropTargetDragEvent dtde)
    {
        StringOut.println("dragEnter");
    }

    /**
     * Left empty so a drag is never rejected while moving; the flavor and canAddEntries checks
     * happen only at drop time.
     */
    public void dragOver(DropTargetDragEvent dtde)
    {
    }

    public void dropActionChanged(DropTargetDragEvent dtde)
    {
        StringOut.println("dropActionChanged");
    }

    public void dragExit(DropTargetEvent dte)
    {
        StringOut.println("dragExit");
    }

    /**
     * Accepts a drop only when it offers the string flavor and canAddEntries allows new rows;
     * otherwise it is rejected. Completion is reported before the import dialog opens, so the drag
     * source is released while the user maps columns. Any failure while reading the data or
     * importing is logged, and the drop stays accepted.
     */
    public void drop(DropTargetDropEvent e)
    {
        StringOut.println("drop");

        if   (   e.isDataFlavorSupported(DataFlavor.stringFlavor)
              && canAddEntries()  )
        {
            e.acceptDrop(DnDConstants.ACTION_COPY);
            try
            {
                Object data = e.getTransferable().getTransferData(DataFlavor.stringFlavor);
                if   (data instanceof String)
                {
                    e.dropComplete(true);
                    String feed = (String) data;
                    importSupport.doDrop(feed);

                    fireTableDataChanged();
                }
            }
            catch (Exception ee)
            {
                StringOut.println("lost one    "+ee);
                StringOut.printException(ee);
            }
        }
        else
        {
            StringOut.println("Rejected");
            e.rejectDrop();
        }
    }

    /**
     * Returns the first field whose title equals inTitle exactly, with case counted, skipping null
     * slots; a null title or no match gives null. The array may hold nulls for unmapped columns.
     */
    private static BasketTableField findField(String inTitle, BasketTableField []inFields)
    {
        BasketTableField returnField = null;

        if (inTitle != null)
        {
            for   (int i = 0; i < inFields.length; i++)
            {
                BasketTableField curField = inFields[i];
                if (curField == null)
                {
                    continue;
                }
                String curTitle = curField.getTitle();
                if (inTitle.equals(curTitle))
                {
                    returnField = curField;
                    break;
                }
            }
        }

        return returnField;
    }

    /**
     * Same exact, first-match title search as the array overload, used on the cached import field
     * list.
     */
    private static BasketTableField findField(String inTitle, Collection<BasketTableField> inFields)
    {
        BasketTableField returnField = null;

        if (inTitle != null)
        {
            for(BasketTableField curField : inFields)
            {
                if(curField == null)
                {
                    continue;
                }

                String curTitle = curField.getTitle();
                if(inTitle.equals(curTitle))
                {
                    returnField = curField;
                    break;
                }
            }
        }

        return returnField;
    }

    public void doDrop(String inText)
    {
        importSupport.doDrop(inText);
    }

    /**
     * Ends any cell edit in progress before imported rows are appended, so an open editor does not
     * act on a model that is changing under it.
     */
    public void doDrop2(TIColumnDefinitionEntry []inColumnDefArray,
                        List<String> []inData,
                        int                                    inStartRow,
                        SymbolData                       inSymbolData)
    {
        stopEditing();
        importSupport.doDrop2(inColumnDefArray, inData, inStartRow, inSymbolData);
    }

    /**
     * Runs after the rows are built: applies the multiplier, renames the table from the dialog's
     * basket name, then refreshes the model and refits the column widths to the imported data.
     */
    public void doDropFinish(TIColumnDefinitionEntry []inColumnDefArray)
    {
        importSupport.doDropFinish(inColumnDefArray);
        resetTableName();
        fireTableDataChanged();
        adjustColumnWidths();
    }

    public String getImportFileName()
    {
        return importSupport.getImportFileName();
    }

    public void setImportFileName(String inName)
    {
        importSupport.setImportFileName(inName);
    }

    /**
     * Holds the state of one import and does the row building; it reads and writes the outer
     * table's model and fields through the enclosing instance.
     */
    private class ImportSupport
    {
        private TIColumnDefinitions columnDefinitions;
        private NBasketTableImportDialog       importDialog      ;
        private String                  importedReferenceID;
        private String                  importedBasketName ;
        private String                  importedSide       ;
        /**
         * Copied from the dialog; only values above 1.0 are passed on to the explorer view.
         */
        private double                  importedMultiplier = 0;
        private String                  importFileName     ;
        /**
         * Passed to loadFromPipedImport so piped algo parameters are read in local time when the
         * dialog's option is set.
         */
        private boolean                 importedAlgoParamsUseLocalTz = false;
        /**
         * Lazily filled cache of usable import fields; stays null until the first call to
         * getImportFields.
         */
        private List<BasketTableField>              importFields = null;

        ImportSupport()
        {
        }

        public void cleanup()
        {
        }

        public String getImportedBasketName()
        {
            return importedBasketName;
        }

        public String getImportFileName()
        {
            return importFileName;
        }

        public void setImportFileName(String inName)
        {
            importFileName = inName;
        }

        /**
         * Keeps only non-null fields that have an ID, taken from the table's import fields on the
         * first call. Later calls return the same list, so changes to the table's import fields
         * after that point are not seen here.
         */
        List<BasketTableField> getImportFields()
        {
            if(importFields == null)
            {
                importFields = new ArrayList<>();

                BasketTableField []allFields = NBImportBasketTable.this.getImportFields();

                for(BasketTableField allField : allFields)
                {
                    if((allField != null) && (allField.getID() != null))
                    {
                        importFields.add(allField);
                    }
                }
            }

            return importFields;
        }

        /**
         * Needs columnDefinitions to be built already, which the outer constructor does. The
         * dialog's values are copied before it is shown, so the import state holds the dialog's
         * initial values even before the user changes them.
         */
        public void doDrop(String inText)
        {
            TIColumnDefinitions colDefs = getColumnDefinitions();

            importDialog = new NBasketTableImportDialog(NBImportBasketTable.this, colDefs, inText);

            updateImportValues();

            importDialog.setVisible(true);
        }

        /**
         * columnFieldArray runs parallel to the column definitions: slot i holds the field for
         * imported column i, and each row cell j is read through slot j.
         */
        public void doDrop2(TIColumnDefinitionEntry []inColumnDefArray,
                            List<String> []inData,
                            int                                    inStartRow,
                            SymbolData                       inSymbolData)
        {
            BasketTableField []                columnFieldArray = new BasketTableField [inColumnDefArray.length];

            handleDropColumnData(inColumnDefArray, columnFieldArray);
            handleDropRowData(inData, inStartRow, columnFieldArray, false, inSymbolData);
        }

        /**
         * Only a multiplier above 1.0 reaches the explorer: for example 2.5 is applied, while 1.0
         * or the initial 0 leaves the explorer's multiplier unchanged.
         */
        public void doDropFinish(TIColumnDefinitionEntry []inColumnDefArray)
        {
            if (importedMultiplier > 1.0)
            {
                basketExplorerView.setSizeMultiplier(importedMultiplier);
            }
        }

        /**
         * Copies the dialog's current settings into this object; the row-building code reads these
         * fields and never reads the dialog directly.
         */
        public void updateImportValues()
        {
            importedBasketName = importDialog.getBasketName ();
            importedReferenceID = importDialog.getReferenceID();
            importedSide       = importDialog.getSide       ();
            importedMultiplier = importDialog.getMultiplier ();
            importedAlgoParamsUseLocalTz = importDialog.isAlgoParamsInLocalTime();
        }

        /**
         * Matches each column definition's title to an import field with findField; a title that
         * matches no import field leaves a null slot, and handleDropRowData skips those cells.
         * inFieldArray must be at least as long as inColumnDefArray.
         */
        private void handleDropColumnData(TIColumnDefinitionEntry []inColumnDefArray,
                                          BasketTableField []inFieldArray)
        {
            List<BasketTableField> basketFields = getImportFields();

           for (int i = 0; i < inColumnDefArray.length; i++)
           {
               TIColumnDefinitionEntry curColumnDef = inColumnDefArray[i];

               String curTitle = curColumnDef.getTitle();

               BasketTableField curBasketField = findField(curTitle, basketFields);
               inFieldArray[i] = curBasketField;
           }
        }

        /**
         * Adds to whatever table the explorer view currently returns, not necessarily this one,
         * and does nothing when it returns null.
         */
        public void addEmptyEntry()
        {
            NBasketTable table = basketExplorerView.getNBasketTable();
            if(table != null)
            {
                table.addEmptyEntry(true, false);
            }
        }

        /**
         * Builds one BasketEntry for each data row from inStartRow to the end. For each cell it
         * may rewrite the text, then creates an attribute, validates the text and sets it. After
         * the cells it may fill the reference ID, adds the entry to the model and runs
         * postProcessEntry. Errors are caught per cell, so one bad value loses only that cell, not
         * the row.
         */
        private void handleDropRowData(List<String> []   inData      ,
                                       int                                        inStartRow,
                                       BasketTableField []                       inFieldArray,
                                       boolean                                    inIsTarget ,
                                       SymbolData                           inSymbolData)
        {
            NBasketTableModel tableModel = getModel();
            Collection<FieldID> analyticIDs = tableModel.getAnalyticFieldsIDs();
            for (int i = inStartRow; i < inData.length; i++)
            {
                boolean refIDColumnFound = false;
                BasketEntry basketEntry = new BasketEntry(analyticIDs);
                basketEntry.setSavedFile(true);
                // Symbol data given by the caller is set on the entry here and also on each symbol
                // attribute below.
                if (inSymbolData != null)
                {
                    basketEntry.setSymbolData(inSymbolData);
                }
                // doDrop2 always passes false, so rows built from a drop are never marked as
                // targets and always go through postProcessEntry.
                if (inIsTarget)
                {
                    basketEntry.setIsTarget(true);
                }

                int curRowSize = inData[i].size();
                String cellData = null;
                BasketTableField colJ = null;

                // Cells are paired with inFieldArray by index. A row longer than that array raises
                // an index error that the per-cell catch logs, so the extra cells are lost.
                for (int j = 0; j < curRowSize; j++)
                {
                    try
                    {
                        colJ = inFieldArray[j];
                        if   (colJ == null)
                        {
                            continue;
                        }
                        cellData = inData[i].get(j);
                        if   (cellData == null)
                        {
                            cellData = NBImportBasketTable.EMPTY_STR;
                        }
                        // Trimming makes whitespace-only cells empty, which the checks below treat
                        // the same as missing values.
                        cellData = cellData.trim();
                        String colName = colJ.getColumnName();
                        if   (colName == null)
                        {
                            colName = NBImportBasketTable.EMPTY_STR;
                        }
                        {
                            // A column whose field prints as AcctCompany is skipped entirely: no
                            // attribute is created for it, and the account step fills the company
                            // name later.
                            String tmp = colJ.toString();
                            if   (   tmp != null
                                  && tmp.equals("AcctCompany"))
                            {
                                continue;
                            }
                        }
                        // A non-empty reference ID cell marks that the row already has its own ID,
                        // which stops the dialog's reference ID from being added below.
                        if (REF_ID_STR.equalsIgnoreCase(colName))
                        {
                            if   (cellData == null || cellData.length() == 0)
                            {
                                cellData = NBImportBasketTable.EMPTY_STR;
                            }
                            else
                            {
                                refIDColumnFound = true;
                            }
                        }
                        else if (ORDER_SIDE_STR.equalsIgnoreCase(colName))
                        {
                            // For example, when the dialog side matches SELL_STR, each side cell
                            // is replaced with the value OrderSideOEBAD.getOpposite returns for it
                            // before validation.
                            if(SELL_STR.equalsIgnoreCase(importedSide))
                            {
                                cellData = OrderSideOEBAD.getOpposite(cellData);
                            }
                        }
                        else if (PRICE_OFFSET_STR.equalsIgnoreCase(colName))
                        {
                            // Parses the offset with the symbol's server and display price bases
                            // when symbol data is available. A Long result is widened to Double,
                            // so the cell text 5 becomes 5.0 under the decimal system format;
                            // other formats write the number back through the same formatter. When
                            // parsing fails, priceObj stays null and the cell text is kept
                            // unchanged.
                            if(!cellData.isEmpty())
                            {
                                UniversalNumberFormat universalNumberFormat = new UniversalNumberFormat();

                                SymbolData symbolData = basketEntry.getSymbolDataBlocking();
                                if(symbolData != null)
                                {
                                    universalNumberFormat.setPriceBases(symbolData.getServerPriceBase(), symbolData.getDisplayPriceBase());
                                }

                                Number priceObj = null;
                                try
                                {
                                    priceObj = (Number) universalNumberFormat.parseObject(cellData);
                                }
                                catch(ParseException ex)
                                {
                                    ex.printStackTrace();
                                }

                                if(priceObj instanceof Long)
                                {
                                    priceObj = priceObj.doubleValue();
                                }

                                if(priceObj != null && NumberFormatUtil.getSystemFormatType() == NumberFormatUtil.PriceFormatType.Decimal)
                                {
                                    cellData = priceObj.toString();
                                }
                                else if(priceObj != null)
                                {
                                    cellData = universalNumberFormat.format(priceObj);
                                }
                            }
                        }

                        // Each cell gets a fresh attribute, tied to the row's entry before
                        // validation, because validators and setters may need the parent entry.
                        OEBasketAttributeData ad = colJ.createNewInstanceOfAD();
                        if(ad instanceof SymbolOEBAD && inSymbolData != null)
                        {
                            SymbolOEBAD symbolAD = (SymbolOEBAD)ad;
                            symbolAD.setTempSymbolData(inSymbolData);
                        }

                        ad.setParentBasketEntry(basketEntry);

                        OEBADValidator theValidator = colJ.getValidator();
                        boolean doSetValue = true;
                        if (theValidator != null)
                        {
                            doSetValue = theValidator.isValid(cellData);
                        }

                        // A destination that fails validation is still accepted if it matches,
                        // ignoring case, the display string of an active destination for the
                        // entry's symbol. Without symbol data it stays rejected.
                        if   (   !doSetValue
                              &&   (   DoneAwayImporter.DESTINATION.equalsIgnoreCase(colName)
                                    || DEST_STR.equalsIgnoreCase(colName))  )
                        {
                            SymbolData curSymbolData = basketEntry.getSymbolDataBlocking();
                            if (curSymbolData != null)
                            {
                                boolean contains = false;
                                Vector<OEFieldDestination> dests = OEServerConnection.getActiveDestinations(curSymbolData, false);
                                for(OEFieldDestination destination : dests)
                                {
                                    String curDestName = destination.getDisplayString();
                                    if (   curDestName != null
                                        && curDestName.equalsIgnoreCase(cellData))
                                    {
                                        contains = true;
                                        break;
                                    }
                                }
                                doSetValue = contains;
                            }
                        }

                        // The attribute is stored even when its value is rejected, so the entry
                        // has the column but no value from this cell.
                        basketEntry.putAttribute(ad);
                        if   (!doSetValue)
                        {
                            StringOut.println("doSetValue==false for "+cellData+", colJ="+colJ);
                            continue;
                        }

                        // Runs only when no AcctShort column was mapped. getAccount resolves the
                        // cell by display name, name or numeric ID; on success the Account cell is
                        // rewritten to the account name and a separate AcctShort attribute
                        // receives the display name, if its validator allows it. If no account is
                        // found, the cell text is kept as imported.
                        if (ACCOUNT_STR.equalsIgnoreCase(colName))
                        {
                            // without an imported AcctShort column, resolve the account and fill AcctShort from it

                            BasketTableField testField = findField(OEBasketFieldBundle.ACCT_SHORT_TITLE, inFieldArray);
                            if(testField == null)
                            {
                                OEMessageAccount oeMessageAccount = NBImportBasketTable.getAccount(cellData);
                                if (oeMessageAccount != null)
                                {
                                    cellData = oeMessageAccount.getAccountName();
                                    String displayName = oeMessageAccount.getDisplayName();

                                    BasketTableField field = findField(OEBasketFieldBundle.ACCT_SHORT_TITLE, getAllBasketFields());
                                    if(field != null)
                                    {
                                        OEBasketAttributeData accountShortData = field.createNewInstanceOfAD();
                                        accountShortData.setParentBasketEntry(basketEntry);

                                        boolean bSetValue = true;
                                        OEBADValidator validator = field.getValidator();
                                        if (validator != null)
                                        {
                                            bSetValue = validator.isValid(displayName);
                                        }

                                        basketEntry.putAttribute(accountShortData);
                                        if (bSetValue)
                                        {
                                            accountShortData.setValue(displayName);
                                        }
                                    }
                                }
                            }
                        }

                        // Sets the possibly rewritten text; the checks above have already skipped
                        // ignored, unmapped and rejected cells.
                        ad.setValue(cellData);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                        StringOut.println("error parsing column: "+colJ+" value: "+cellData+" exception: "+ex.toString());
                    }
                }

                // Fills the dialog's reference ID only for rows without a non-empty ID cell. The
                // attribute is stored even when the validator rejects the value, in which case it
                // holds no value.
                if   (   !refIDColumnFound
                      && importedReferenceID != null
                      && importedReferenceID.length() > 0)
                {
                    BasketTableField refIDField = findField(REF_ID_STR, getAllBasketFields());
                    OEBasketAttributeData ad = refIDField.createNewInstanceOfAD();

                    ad.setParentBasketEntry(basketEntry);

                    boolean doSetValue = true;
                    OEBADValidator theValidator = refIDField.getValidator();
                    if (theValidator != null)
                    {
                        doSetValue = theValidator.isValid(importedReferenceID);
                    }

                    if   (doSetValue)
                    {
                        ad.setValue(importedReferenceID);
                    }
                    basketEntry.putAttribute(ad);
                }
                // Current attributes are added after the imported ones. Post-processing runs after
                // the row is in the model, so the model already holds the entry when account and
                // algo data change.
                addCurrentAttributes(basketEntry);
                tableModel.addRow(basketEntry, false, false);

                postProcessEntry(basketEntry, inIsTarget);
            }
        }


        /**
         * Target entries are left as imported. Other entries get, in order, account resolution,
         * algo parameter conversion, then sub-account and reference ID updates; symbol data is
         * fetched once and shared by the last three steps.
         */
        private void postProcessEntry(BasketEntry inBasketEntry, boolean inIsTarget)
        {
            if   (!inIsTarget)
            {
                SymbolData symbolData = inBasketEntry.getSymbolDataBlocking();
                updateAccountInfo(inBasketEntry);
                processAlgoParameters(inBasketEntry, symbolData);
                NBasketEntryUtil.updateSubAccountFieldsAfterImport(inBasketEntry);
                NBasketEntryUtil.updateRefIdsAfterImport(inBasketEntry, symbolData);
            }
        }

        /**
         * The account is taken from the Account attribute first and from AcctShort only when that
         * yields none. The one resolved account is then written to AcctShort, Account and company
         * name. Any exception ends the three writes quietly, so for example a failure on AcctShort
         * leaves the other two unset.
         */
        private void updateAccountInfo(BasketEntry inBasketEntry)
        {
            OEMessageAccount alternatedOEBNAccount = null;

// have account name in normal account attrib?

            AccountOEBAD accountOEBA = (AccountOEBAD) inBasketEntry.getAttribute(BasketConstants.ACCOUNT);
            if (accountOEBA != null)
            {
                alternatedOEBNAccount = accountOEBA.getAccountValue();
            }

// else have account name in acctShort attrib?

            if (alternatedOEBNAccount == null)
            {
                AcctShortOEBAD acctShortOEBA = (AcctShortOEBAD) inBasketEntry.getAttribute(BasketConstants.ACCT_SHORT);
                if (acctShortOEBA != null)
                {
                    alternatedOEBNAccount = acctShortOEBA.getAccountValue();
                }
            }

// if either attrib had account, set all acct fields

            if (alternatedOEBNAccount != null)
            {
                try
                {
                    inBasketEntry.setAttributeValue(BasketConstants.ACCT_SHORT, alternatedOEBNAccount);
                    inBasketEntry.setAttributeValue(BasketConstants.ACCOUNT, alternatedOEBNAccount);
                    inBasketEntry.setAttributeValue(BasketConstants.COMPANY_NAME, alternatedOEBNAccount);
                }
                catch(Exception ex)
                {
                    //ignore
                }
            }
        }

        /**
         * Converts the entry's algo strategy into order attributes stored in the broker strategy
         * options attribute. It does nothing without a strategy or destination. A custom
         * destination is built from its saved settings and ignores piped text. Otherwise the piped
         * parameter text is used when present; with neither, nothing is written.
         */
        private void processAlgoParameters(BasketEntry inBasketEntry, SymbolData inSymbolData)
        {
            AlgoStrategy algoStrategy = inBasketEntry.initAlgoStrategy();
            if (algoStrategy == null)
            {
                return;
            }

            AlgoDestination destination = algoStrategy.getAlgoDestination();
            if (destination == null)
            {
                return;
            }

            // An existing options attribute is reused and overwritten below; one is created only
            // when it is missing and there is something to store.
            BrokerStrategyOptionsOEBAD strategyTags = (BrokerStrategyOptionsOEBAD) inBasketEntry.getAttribute(BasketConstants.BROKER_STRATEGY_FIELD_OPTIONS);

            OrderAttributes orderTags = null;
            String pipedParametersText = null;
            AlgoParametersOEBAD algoParametersOEBAD = (AlgoParametersOEBAD) inBasketEntry.getAttribute(BasketConstants.ALGO_PARAMETERS);
            if (algoParametersOEBAD != null)
            {
                String text = algoParametersOEBAD.getParametersString();
                if (   text != null
                    && text.length() > 0  )
                {
                    pipedParametersText = text;
                }
            }

            if (destination.isCustomDestination())
            {
                orderTags = new OrderAttributes();

                // The custom branch writes six fixed keys, and its second and third keys both
                // carry the custom destination name. If no saved settings are found, only these
                // six entries are stored.
                orderTags.put(new StringAttribute(42, destination.getName()));
                orderTags.put(new StringAttribute(885, destination.getCustomDestinationName()));
                orderTags.put(new StringAttribute(888, destination.getCustomDestinationName()));
                orderTags.put(new StringAttribute(106, algoStrategy.getName()));
                orderTags.put(new StringAttribute(1244, algoStrategy.getDisplayName()));
                // This key holds the SymbolData object itself rather than a string attribute.
                orderTags.put(Integer.valueOf(65335), inSymbolData);

                SettingsData customDest = CustomDestinationUtils.getCustomDestSettingsData(destination.getCustomDestinationName(), false);
                if (customDest != null)
                {
                    algoStrategy.loadFrom(customDest);
                    algoStrategy.prepareValuesForOrder(inSymbolData, false);
                    algoStrategy.saveTo(orderTags, inSymbolData);
                }
            }
            else if (pipedParametersText != null)
            {
                orderTags = new OrderAttributes();

                // Same six keys as the custom branch, but the second key gets the destination's
                // display name and the third its plain name. The piped text is loaded with the
                // dialog's time-zone flag before values are prepared and saved.
                orderTags.put(new StringAttribute(42, destination.getName()));
                orderTags.put(new StringAttribute(885, destination.getDisplayName()));
                orderTags.put(new StringAttribute(888, destination.getName()));
                orderTags.put(new StringAttribute(106, algoStrategy.getName()));
                orderTags.put(new StringAttribute(1244, algoStrategy.getDisplayName()));
                orderTags.put(Integer.valueOf(65335), inSymbolData);
                algoStrategy.loadFromPipedImport(pipedParametersText, importedAlgoParamsUseLocalTz);
                algoStrategy.prepareValuesForOrder(inSymbolData, false);
                algoStrategy.saveTo(orderTags, inSymbolData);
            }

            // Stores only a non-empty tag set, so an entry whose strategy produced nothing keeps
            // any existing options unchanged.
            if (   orderTags != null
                && !orderTags.isEmpty())
            {
                if (strategyTags == null)
                {
                    strategyTags = new BrokerStrategyOptionsOEBAD(BasketConstants.BROKER_STRATEGY_FIELD_OPTIONS);
                    inBasketEntry.addIfNotExists(strategyTags);
                }
                strategyTags.setValue(orderTags);
            }
            // The strategy built by initAlgoStrategy is disposed once its values have been saved
            // into the tags.
            algoStrategy.dispose();
        }

        private TIColumnDefinitions getColumnDefinitions()
        {
            return columnDefinitions;
        }

        /**
         * Builds one definition per cached import field, then appends the ignore definition last.
         * The type comes from the field's attribute class: symbol becomes SYMBOL, double becomes
         * PRICE, integer becomes INTEGER and anything else STRING. Only symbol columns are
         * required. The result replaces columnDefinitions, which doDrop hands to the dialog.
         */
        private void createColumnDefinitions()
        {
            TIColumnDefinitions theColDefs = new TIColumnDefinitions();

            List<BasketTableField> importBasketFields = getImportFields();
            for(BasketTableField field : importBasketFields)
            {
                String colName = field.getTitle();
                OEBasketAttributeData ad = field.createNewInstanceOfAD();

                TIColumnDefinitionEntry.TIColumnDefinitionType typeID = TIColumnDefinitionEntry.TIColumnDefinitionType.STRING;

                if   (ad instanceof SymbolOEBAD)
                {
                    typeID = TIColumnDefinitionEntry.TIColumnDefinitionType.SYMBOL;
                }
                else if (ad instanceof DoubleOEBAD)
                {
                    typeID = TIColumnDefinitionEntry.TIColumnDefinitionType.PRICE;
                }
                else if (ad instanceof IntegerOEBAD)
                {
                    typeID = TIColumnDefinitionEntry.TIColumnDefinitionType.INTEGER;
                }

                boolean isRequired = false;

                if   (ad instanceof SymbolOEBAD)
                {
                    isRequired = true;
                }

                TIColumnDefinitionEntry theEntry;

                // Titles are compared ignoring case, and the first matching branch decides which
                // extra title strings the entry gets; fields with no branch of their own get none.
                if (colName.equalsIgnoreCase(NBImportBasketTable.DEST_STR))
                {
                    theEntry = new TIColumnDefinitionEntry(colName, typeID , isRequired, true, false, "Destination");
                }
                else if (colName.equalsIgnoreCase(NBImportBasketTable.REF_ID_STR))
                {
                    theEntry = new TIColumnDefinitionEntry(colName, typeID, isRequired, true, false, "ReferenceID", "Reference ID", "Ref ID", "RefID");
                }
                else if (colName.equalsIgnoreCase(NBImportBasketTable.CLEARING_BROKER_STR))
                {
                    theEntry = new TIColumnDefinitionEntry(colName, typeID, isRequired, true, false, "ClearingBroker", "Clearing Broker", "ClearBroker", "Clear Broker", "Clear Bkr", "Clr Bkr");
                }
                else if (colName.equalsIgnoreCase(NBImportBasketTable.SETTLE_CURRENCY_STR))
                {
                    theEntry = new TIColumnDefinitionEntry(colName, typeID, isRequired, true, false, "settleCcy", "Settlement Currency");
                }
                else if (colName.equalsIgnoreCase(NBImportBasketTable.SETTLEMENT_TYPE_STR))
                {
                    theEntry = new TIColumnDefinitionEntry(colName, typeID, isRequired, true, false, "SettleType", "Settlement Type");
                }
                else if (colName.equalsIgnoreCase(NBImportBasketTable.PRICE_OFFSET_STR))
                {
                    theEntry = new TIColumnDefinitionEntry(colName, typeID, isRequired, true, false, "Price");
                }
                else if (colName.equalsIgnoreCase(NBImportBasketTable.BRK_STRAT_STR))
                {
                    theEntry = new TIColumnDefinitionEntry(colName, typeID, isRequired, true, false, "Broker Strategy");
                }
                else if (colName.equalsIgnoreCase(NBImportBasketTable.PARAMETERS))
                {
                    theEntry = new TIColumnDefinitionEntry(colName, typeID, isRequired, true, false, "Algo Parameters");
                }
                else if (colName.equalsIgnoreCase(OEBasketFieldBundle.UNDERLIER_STRING))
                {
                    theEntry = new TIColumnDefinitionEntry(colName, typeID, isRequired, true, false);
                }
                else if (colName.equalsIgnoreCase(OEBasketFieldBundle.CALL_PUT_STRING))
                {
                    theEntry = new TIColumnDefinitionEntry(colName, typeID, isRequired, true, false);
                }
                else if (colName.equalsIgnoreCase(OEBasketFieldBundle.EXPIRE_DATE_STRING))
                {
                    theEntry = new TIColumnDefinitionEntry(colName, typeID, isRequired, true, false, TIOptionColumns.OPTION_EXPIRE_DATE_TITLES);
                }
                else if (colName.equalsIgnoreCase(OEBasketFieldBundle.STRIKE_PRICE_STRING))
                {
                    theEntry = new TIColumnDefinitionEntry(colName, typeID, isRequired, true, false, TIOptionColumns.STRIKE_PRICE_TITLES);
                }
                else if (colName.equalsIgnoreCase(OEBasketFieldBundle.EQUITY_POSITION_TITLE))
                {
                    theEntry = new TIColumnDefinitionEntry(colName, typeID, isRequired, true, false, TIOptionColumns.UNDERLIER_POS_TITLES);
                }
                else if (colName.equalsIgnoreCase(OEBasketFieldBundle.OPTION_POSITION_TITLE))
                {
                    theEntry = new TIColumnDefinitionEntry(colName, typeID, isRequired, true, false, TIOptionColumns.OPTION_POS_TITLES);
                }
                else if (colName.equalsIgnoreCase(OEBasketFieldBundle.SHORT_LOCATION_TITLE))
                {
                    theEntry = new TIColumnDefinitionEntry(colName, typeID, isRequired, true, false, "Locate", "Short Locate");
                }
                else if (colName.equalsIgnoreCase(OEBasketFieldBundle.TIF_TITLE))
                {
                    theEntry = new TIColumnDefinitionEntry(colName, typeID, isRequired, true, false, "Expire", "Expires");
                }
                else if (colName.equalsIgnoreCase("Sub Account"))
                {
                    theEntry = new TIColumnDefinitionEntry(colName, typeID, isRequired, true, false, "SubAccount", "SubAccnt");
                }
                else if (colName.equalsIgnoreCase("CustomText1"))
                {
                    theEntry = new TIColumnDefinitionEntry(colName, typeID, isRequired, true, false, "CustText1");
                }
                else if (colName.equalsIgnoreCase("CustomText2"))
                {
                    theEntry = new TIColumnDefinitionEntry(colName, typeID, isRequired, true, false, "CustText2");
                }
                else if (colName.equalsIgnoreCase("CustomText3"))
                {
                    theEntry = new TIColumnDefinitionEntry(colName, typeID, isRequired, true, false, "CustText3");
                }
                else if (colName.equalsIgnoreCase("BrkrInst"))
                {
                    theEntry = new TIColumnDefinitionEntry(colName, typeID, isRequired, true, false, "Special Handling", "Broker Instruction");
                }
                else if (colName.equalsIgnoreCase("Custom Basket Name"))
                {
                    theEntry = new TIColumnDefinitionEntry(colName, typeID, isRequired, true, false, "BasketName", "Basket Name", "Wave Value", "WaveValue");
                }
                else
                {
                    theEntry = new TIColumnDefinitionEntry(colName, typeID, isRequired, true, false);
                }
                theColDefs.addDefinition(theEntry);
            }

            // Typed NONE with all flags false, so it carries no field; its title finds no match
            // among the import fields, and a column mapped to it is skipped during import unless
            // an import field shares that title.
            TIColumnDefinitionEntry theIgnoreDef = new TIColumnDefinitionEntry(IGNORE_STRING, TIColumnDefinitionEntry.TIColumnDefinitionType.NONE,
                                                                          false, false, false);

            theColDefs.addDefinition(theIgnoreDef);

            columnDefinitions = theColDefs;
        }
    }

    /**
     * Searches by display name, then by name, then by the text parsed as an integer ID. For
     * example, 1234 with no name match is looked up as account 1234, while non-numeric text with
     * no name match gives null. It also returns null when there is no account collection.
     */
    public static OEMessageAccount getAccount(String accountName)
    {
        OEMessageAccount found = null;

        OEAccountCollection accounts = OEServerConnection.getAccountCollection();
        if(accounts != null)
        {
            found = accounts.getAccountByDisplayName(accountName);
            if(found == null)
            {
                found = accounts.getAccountByName(accountName);
            }

            if(found == null)
            {
                try
                {
                    int accountId = Integer.parseInt(accountName);
                    found = accounts.getAccount(accountId);
                }
                catch(NumberFormatException ex)
                {
                    //ignore
                }
            }
        }

        return found;
    }

    /**
     * Lets the dialog side refresh the copied import settings before rows are built.
     */
    public void updateImportValues()
    {
        importSupport.updateImportValues();
    }

    /**
     * Delegates to ImportSupport, which adds the row to the explorer view's current table.
     */
    public void addEmptyEntry()
    {
        importSupport.addEmptyEntry();
    }
}
