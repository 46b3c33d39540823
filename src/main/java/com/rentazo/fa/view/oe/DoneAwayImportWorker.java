/*
 * Runs a done-away import on a Swing background thread. From each row at or after startRow it
 * takes the trimmed symbol cell, drops rows whose symbol is empty, and passes the remaining
 * symbols to a SymbolImport. That SymbolImport's callback builds one field validator per row and
 * keeps the valid ones. Each valid validator is published, so process() on the event thread adds
 * it to a running count that goes to the listener. done() then tells the listener the import
 * ended. The listener must be set before execute for it to see either call.
 */
package com.rentazo.fa.view.oe;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.tm.symbol.util.SymbolImport;
import com.rentazo.fa.view.tableimport.TIColumnDefinitionEntry;
import com.rentazo.fa.view.tableimport.TIDataConsumer;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingWorker;

public class DoneAwayImportWorker extends SwingWorker<List<DoneAwayImportFieldValidator>, DoneAwayImportFieldValidator> {
    final TIColumnDefinitionEntry[] columns;
    final DoneAwayImportProgressDialog parentDialog;
    final Queue<DoneAwayImportFieldValidator> importFieldValidators = new ConcurrentLinkedQueue<>();
    final TIDataConsumer dataConsumer;
    private final List<String>[] rowData;
    private final int startRow;
    /**
     * Written from the background thread for invalid rows and from the event thread in process(),
     * so it needs to be atomic.
     */
    private final AtomicInteger processedCount = new AtomicInteger(0);
    private DoneAwayImportListener listener;

    /**
     * startRow is an index into rowData; rows before it are never read.
     */
    DoneAwayImportWorker(DoneAwayImportProgressDialog parentDialog, TIColumnDefinitionEntry[] columns, int startRow, List<String>[] rowData, TIDataConsumer dataConsumer) {
        this.parentDialog = parentDialog;
        this.rowData = rowData;
        this.startRow = startRow;
        this.columns = columns;
        this.dataConsumer = dataConsumer;
    }

    public void setImportListener(DoneAwayImportListener listener) {
        this.listener = listener;
    }

    /**
     * SwingWorker calls this on the event thread once doInBackground ends, whether it returned,
     * threw or was cancelled.
     */
    @Override
    protected void done() {
        if (null != listener) {
            listener.importFinished();
        }
    }

    /**
     * Receives published validators in batches on the event thread; the listener is given the
     * total, which also includes invalid rows already counted by the background thread.
     */
    @Override
    protected void process(List<DoneAwayImportFieldValidator> chunks) {
        processedCount.addAndGet(chunks.size());
        if (listener != null) {
            listener.setProcessedCount(processedCount.get());
        }
    }

    /**
     * Returns the first column whose title equals SYMBOL ignoring case, or -1 when none does or
     * the array is empty.
     */
    private final int findSymbolColumnIndex(TIColumnDefinitionEntry[] columns) {
        int index = -1;

        for (int i = 0; i < columns.length; i++) {
            String title = columns[i].getTitle();

            if (DoneAwayImporter.SYMBOL.equalsIgnoreCase(title)) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Returns one trimmed symbol per row from startRow to the end, with null cells as empty
     * strings, so entry i belongs to row startRow + i. Any early return gives an empty list, and
     * the caller then keeps no rows. A row shorter than the symbol column makes get throw, which
     * ends the background task with that exception.
     */
    private List<String> getSymbolStrings(
            int startRow,
            List<String>[] rowData,
            TIColumnDefinitionEntry[] columns) {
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

        ImmutableList.Builder<String> symbolBuilder = ImmutableList.builder();

        for (int i = startRow; i < rowData.length; i++) {
            List<String> row = rowData[i];
            String symbol = Strings.nullToEmpty(row.get(symbolIndex)).trim();
            symbolBuilder.add(symbol);
        }

        return symbolBuilder.build();
    }

    @Override
    protected List<DoneAwayImportFieldValidator> doInBackground()
            throws Exception {
        List<String> symbolStrings =
                getSymbolStrings(startRow, rowData, columns);

        // Keyed by row identity to map each kept row back to its line in the file
        IdentityHashMap<Object, Integer> fileLineNumbers =
                new IdentityHashMap<>();

        ImmutableList.Builder<List<String>> validRowBuilder =
                ImmutableList.builder();

        ImmutableList.Builder<String> validSymbolsBuilder =
                ImmutableList.builder();

        // The second bound keeps the index inside symbolStrings, which is empty when no symbol
        // column was found. Kept rows go into validSymbols and validRowData in the same order, so
        // position k in one matches position k in the other.
        for (int row = startRow; row < rowData.length && row - startRow < symbolStrings.size(); row++) {
            String symbolString =
                    Strings.nullToEmpty(symbolStrings.get(row - startRow));

            if (!symbolString.isEmpty()) {
                fileLineNumbers.put(rowData[row], Integer.valueOf(row + 1));

                validSymbolsBuilder.add(symbolString);

                validRowBuilder.add(rowData[row]);
            }
        }

        final List<List<String>> validRowData = validRowBuilder.build();
        final List<String> validSymbols = validSymbolsBuilder.build();

        final ImmutableList.Builder<DoneAwayImportFieldValidator> providersBuilder =
                ImmutableList.builder();

        // The callback's rowIndex is a position in validSymbols, and it picks the matching row
        // from validRowData.
        SymbolImport symbolImport = new com.rentazo.fa.data.tm.symbol.util.SymbolImport(validSymbols);
        symbolImport.subscribe((rowIndex, symbol) -> {
            List<String> data = validRowData.get(rowIndex);

            Integer fileLineNumber = fileLineNumbers.get(data);
            // Falls back to rowIndex, the position among kept rows, when the row has no recorded
            // line.
            if (fileLineNumber == null) {
                fileLineNumber = Integer.valueOf(rowIndex);
            }

            DoneAwayImportFieldValidator provider = new DoneAwayImportFieldValidator(
                    fileLineNumber,
                    parentDialog,
                    columns,
                    data,
                    dataConsumer,
                    symbol);
            if (provider.isValid()) {
                providersBuilder.add(provider);
                publish(provider);
            } else {
                // Rows that are invalid are counted here directly. Only valid rows
                // go through publish().
                processedCount.incrementAndGet();
            }
        });
        // The returned list holds only providers added by callbacks that ran before this point.
        symbolImport.unsubscribe();

        return providersBuilder.build();
    }
}
