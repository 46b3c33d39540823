/*
 * Validates imported basket rows in the background. It takes the trimmed symbol column from the
 * starting row onward and keeps only rows whose symbol is not empty. It then subscribes a
 * SymbolImport over those symbols: for each callback it builds a BasketImportFieldValidator from
 * the matching row and that symbol's data and publishes it. Published validators drive progress
 * through process, and done tells the listener to collect the result with get().
 */
package com.rentazo.fa.view.oe.basket;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.tm.symbol.util.SymbolImport;
import com.rentazo.fa.view.oe.DoneAwayImportListener;
import com.rentazo.fa.view.oe.DoneAwayImporter;
import com.rentazo.fa.view.tableimport.TIColumnDefinitionEntry;
import com.rentazo.fa.view.tableimport.TIDataConsumer;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingWorker;

public class BasketImportWorker extends SwingWorker<List<BasketImportFieldValidator>, BasketImportFieldValidator> {
    private final List<String>[] rowData;
    private final int startRow;
    private final AtomicInteger processedCount = new AtomicInteger(0);
    private final TIColumnDefinitionEntry[] columns;
    private final BasketImportProgressDialog parentDialog;
    private final DoneAwayImportListener listener;

    BasketImportWorker(BasketImportProgressDialog parentDialog, TIColumnDefinitionEntry[] columns,
            int startRow,
            List<String>[] rowData,
            TIDataConsumer dataConsumer,
            DoneAwayImportListener listener) {
        this.parentDialog = parentDialog;
        this.columns = columns;
        this.startRow = startRow;
        this.rowData = rowData;
        this.listener = listener;
    }

    @Override
    protected void done() {
        // SwingWorker runs done on the event thread after doInBackground ends, including when it
        // threw, so the listener's get call sees either the list or the exception.
        if (null != this.listener) {
            this.listener.importFinished();
        }
    }

    @Override
    protected void process(List<BasketImportFieldValidator> chunks) {
        // Published validators may arrive in batches, so the count grows by each batch's size and
        // the listener always gets the running total.
        this.processedCount.addAndGet(chunks.size());
        if (this.listener != null) {
            this.listener.setProcessedCount(this.processedCount.get());
        }
    }

    /**
     * Returns the first column whose title matches the symbol title, ignoring case, or -1 when
     * there is none.
     */
    private final int findSymbolColumnIndex(TIColumnDefinitionEntry[] columns) {
        int index = -1;
        for (int ii = 0; ii < columns.length; ii++) {
            String title = columns[ii].getTitle();
            if (DoneAwayImporter.SYMBOL.equalsIgnoreCase(title)) {
                index = ii;
                break;
            }
        }
        return index;
    }

    private List<String> getSymbolStrings(int startRow, List<String>[] rowData,
            TIColumnDefinitionEntry[] columns) {
        // No rows, no columns or no Symbol column all give an empty list, so no validators are
        // built.
        if (rowData.length <= 0) {
            return ImmutableList.of();
        }
        if (columns.length <= 0) {
            return ImmutableList.of();
        }

        int symbolIndex = findSymbolColumnIndex(columns);
        if (symbolIndex < 0) {
            return ImmutableList.of();
        }

        // Symbol values
        ImmutableList.Builder<String> symbolBuilder = ImmutableList.builder();
        // One entry per row from startRow on, with null cells turned into "". For example, 5 rows
        // with startRow 1 give 4 symbols.
        for (int ii = startRow; ii < rowData.length; ii++) {
            List<String> row = rowData[ii];
            String symbol = Strings.nullToEmpty(row.get(symbolIndex)).trim();
            symbolBuilder.add(symbol);
        }
        return symbolBuilder.build();
    }

    // The return value is read through get()
    @Override
    protected List<BasketImportFieldValidator> doInBackground() throws Exception {
        List<String> symbolStrings = this.getSymbolStrings(this.startRow, this.rowData, this.columns);

        // Keep only the rows with a non-empty symbol: build a list of those symbols
        // and an associated list of corresponding row data
        ImmutableList.Builder<String> validSymbolsBuilder = ImmutableList.builder();
        ImmutableList.Builder<List<String>> validRowBuilder = ImmutableList.builder();
        // Entry i - startRow of the symbol list belongs to row i, so startRow 1 maps entry 0 back
        // to rowData[1].
        for (int i = this.startRow; i < this.startRow + symbolStrings.size(); i++) {
            String symbolString = Strings.nullToEmpty(symbolStrings.get(i - startRow));
            if (!symbolString.isEmpty()) {
                validSymbolsBuilder.add(symbolString);
                validRowBuilder.add(this.rowData[i]);
            }
        }
        List<List<String>> validRowData = validRowBuilder.build();
        List<String> validSymbols = validSymbolsBuilder.build();

        final ImmutableList.Builder<BasketImportFieldValidator> providersBuilder = ImmutableList.builder();
        SymbolImport symbolImport = new SymbolImport(validSymbols);
        symbolImport.subscribe((index, symbolData) -> {
            BasketImportFieldValidator provider = new BasketImportFieldValidator(
                    index,
                    this.parentDialog,
                    this.columns,
                    validRowData.get(index),
                    symbolData);
            providersBuilder.add(provider);
            // Each publish feeds process, which moves the dialog's progress bar.
            publish(provider);
        });
        symbolImport.unsubscribe();
        return providersBuilder.build();
    }
}
