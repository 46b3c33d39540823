package com.rentazo.fa.view.oe.nbasket;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.tm.symbol.util.SymbolImport;
import com.rentazo.fa.view.oe.DoneAwayImportListener;
import com.rentazo.fa.view.oe.DoneAwayImporter;
import com.rentazo.fa.view.tableimport.TIColumnDefinitionEntry;
import com.rentazo.fa.view.tableimport.TIDataConsumer;
import com.rentazo.util.StringOut;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingWorker;

/**
 * Validates the imported rows in the background. Each row with a symbol is resolved through
 * SymbolImport, and each symbol delivered becomes one published NBasketImportFieldValidator.
 */
public
class NBasketImportWorker
        extends SwingWorker<List<NBasketImportFieldValidator>, NBasketImportFieldValidator>
{
    private final List<String>[] rowData;
    private final int startRow;
    private final AtomicInteger processedCount = new AtomicInteger(0);
    private final TIColumnDefinitionEntry[] columns;
    private final NBasketImportProgressDialog parentDialog;
    private final DoneAwayImportListener listener;
    
    /**
     * Set on the worker thread and read by the dialog after done(). timeoutErrorMessage stays null
     * unless this is true.
     */
    private AtomicBoolean hasTimeOutError = new AtomicBoolean(false);
    private String timeoutErrorMessage = null;
    
    /**
     * dataConsumer is not kept.
     */
    NBasketImportWorker(NBasketImportProgressDialog parentDialog, TIColumnDefinitionEntry[] columns, int startRow,
                        List<String>[] rowData, TIDataConsumer dataConsumer, DoneAwayImportListener listener)
    {
        this.parentDialog = parentDialog;
        this.columns = columns;
        this.startRow = startRow;
        this.rowData = rowData;
        this.listener = listener;
    }
    
    /**
     * SwingWorker runs done() on the EDT after doInBackground ends, including when it throws.
     */
    @Override
    protected void done()
    {
        if (null != this.listener) {
            this.listener.importFinished();
        }
    }
    
    /**
     * Chunks arrive in batches, so the total accumulates. For example, chunks of 3 and then 2
     * report 3 and then 5.
     */
    @Override
    protected void process(List<NBasketImportFieldValidator> chunks)
    {
        this.processedCount.addAndGet(chunks.size());
        if (this.listener != null) {
            this.listener.setProcessedCount(this.processedCount.get());
        }
    }
    
    public boolean hasTimeoutError()
    {
        return this.hasTimeOutError.get();
    }
    
    public String getTimeoutErrorMessage()
    {
        return this.timeoutErrorMessage;
    }
    
    /**
     * Find the index for the SYMBOL column.  If it is not found, return -1.
     * <p>
     * For realistic column count expectations, a simple linear search should work fine
     * to achieve the given goal.
     *
     * @return the SYMBOL column index if it is found, else -1.
     */
    private final int findSymbolColumnIndex(TIColumnDefinitionEntry[] columns)
    {
        int index = -1;
        
        int ii, limit = columns.length;
        for (ii = 0; ii < limit; ii++) {
            String title = columns[ii].getTitle();
            // The match ignores case, and the first matching column wins.
            if (DoneAwayImporter.SYMBOL.equalsIgnoreCase(title)) {
                index = ii;
                break;
            }
        }
        return index;
    }   // findSymbolColumnIndex()
    
    /**
     * Determine the list of trimmed symbol strings for the data table rows from `startRow` on.
     * If the data table is empty, there are no columns, or the symbol column cannot be located,
     * return an empty list.
     */
    private List<String> getSymbolStrings(int startRow,
                                          List<String>[] rowData,
                                          TIColumnDefinitionEntry[] columns)
    {
        // check for degenerate case no rows of data...
        if (rowData.length <= 0) {
            return ImmutableList.of();
        }
        
        // Check for degenerate case no columns are available (no columns at all...)
        if (columns.length <= 0) {
            return ImmutableList.of();
        }
        
        int symbolIndex = this.findSymbolColumnIndex(columns);
        if (symbolIndex < 0) {
            return ImmutableList.of();
        }
        
        // Otherwise extract symbol strings (nullToEmpty)
        ImmutableList.Builder<String> symbolBuilder = ImmutableList.builder();
        // The entry for rowData[ii] lands at position ii - startRow, which doInBackground relies
        // on.
        for (int ii = startRow; ii < rowData.length; ii++) {
            List<String> row = rowData[ii];
            String symbol = Strings.nullToEmpty(row.get(symbolIndex)).trim();
            symbolBuilder.add(symbol);
        }
        return symbolBuilder.build();
    }   // getSymbolStrings()
    
    @Override
    protected List<NBasketImportFieldValidator> doInBackground()
            throws Exception
    {
        // This map associates the file line number with the each parsed line so we
        // can report on errors intelligently.
        final IdentityHashMap<Object, Integer> fileLineNumbers = new IdentityHashMap<>();
        
        // Rows without a symbol string are left out of the rows to process.
        List<String> symbolStrings = this.getSymbolStrings(this.startRow, this.rowData, this.columns);
        
        // After the following loop, validSymbols and validRowData have one entry per row with a symbol.
        final ImmutableList.Builder<String> validSymbolsBuilder = ImmutableList.builder();
        final ImmutableList.Builder<List<String>> validRowBuilder = ImmutableList.builder();
        // File lines are one-based and counted over all of rowData. For example, with startRow 1
        // the row at index 1 is file line 2.
        for (int i = this.startRow; i < this.startRow + symbolStrings.size(); i++) {
            String symbolString = Strings.nullToEmpty(symbolStrings.get(i - this.startRow));
            if (symbolString.isEmpty()) {
                // row with empty symbol string
            } else {
                // row with symbol
                fileLineNumbers.put(this.rowData[i], i + 1);
                validSymbolsBuilder.add(symbolString);
                validRowBuilder.add(this.rowData[i]);
            }
        }   // for ii, rows
        
        final List<List<String>> validRowData = validRowBuilder.build();
        final List<String> validSymbols = validSymbolsBuilder.build();
        
        // One provider is built for each symbol received from the SymbolImport.
        final ImmutableList.Builder<NBasketImportFieldValidator> providersBuilder = ImmutableList.builder();
        
        final SymbolImport symbolImport = new SymbolImport(validSymbols);
        try {
            // The callback index is a position in validSymbols and validRowData, which are built
            // in the same order. Validators created before a TimeoutException stay in
            // providersBuilder and are still returned.
            symbolImport.subscribe((index, symbolData) -> {
                List<String> data = validRowData.get(index);
                // Lookup is by identity: validRowData holds the same list instances stored in
                // fileLineNumbers, so rows with equal content keep their own line numbers.
                Integer fileLineNumber = fileLineNumbers.get(data);
                
                // Defensive code: fall back to the row index if no file line number is known.
                if (fileLineNumber == null) {
                    fileLineNumber = index;
                }
                
                NBasketImportFieldValidator provider = new NBasketImportFieldValidator
                        (fileLineNumber, this.parentDialog, this.columns, data, symbolData);
                
                providersBuilder.add(provider);
                publish(provider);
            });
        }
        catch (TimeoutException ex) {
            StringOut.printException(ex);
            this.hasTimeOutError.set(true);
            String msg = ex.getMessage();
            
            // Make the message pretty by trimming off the extraneous component that only serves
            // to impede reading:
            this.timeoutErrorMessage = msg.substring(msg.indexOf("Did not receive symbols"));
        }
        
        // Release the resources held by the SymbolImport instance declared above:
        symbolImport.unsubscribe();
        
        return providersBuilder.build();
    }
}
