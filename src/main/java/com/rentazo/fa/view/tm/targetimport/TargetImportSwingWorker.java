/*
 * Runs a target import on a SwingWorker background thread. It takes the symbol column from each
 * imported row, hands the symbols to SymbolImport, and builds a TargetImportFieldProvider for each
 * row that SymbolImport reports back. Valid providers are collected, returned and published.
 * Invalid ones are only counted. Warnings and errors are gathered as HTML-wrapped strings. When
 * the customer rules service is enabled, every provider is finalized only after a batch account
 * lookup has finished or timed out. The listener gets running counts and, in done(), the final
 * count and all messages.
 */
package com.rentazo.fa.view.tm.targetimport;

import com.google.common.base.Strings;
import com.google.common.collect.ForwardingList;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.rentazo.fa.data.oe.OERefIDsData;
import com.rentazo.fa.data.oe.OETargetUrgencyData;
import com.rentazo.fa.data.oe.OETradeRationaleData;
import com.rentazo.fa.data.oe.SchonfeldPortfolioRefIdData;
import com.rentazo.fa.data.tm.symbol.util.SymbolImport;
import com.rentazo.fa.event.RequestCompleteListener;
import com.rentazo.fa.view.tableimport.TIColumnDefinitionEntry;
import com.rentazo.service.customerrules.CustomerRulesBatchRequest;
import com.rentazo.service.customerrules.CustomerRulesEntry;
import com.rentazo.service.customerrules.CustomerRulesService;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import javax.swing.SwingWorker;

public class TargetImportSwingWorker extends SwingWorker<List<TargetImportFieldProvider>, TargetImportFieldProvider> {

    /**
     * Each entry is one HTML-wrapped message group. It is filled during doInBackground and handed
     * to the listener in done().
     */
    private final List<String> allMessages = Lists.newArrayList();

    /**
     * Incremented both in process() on the event thread and on the worker thread for invalid
     * providers, so it must be atomic.
     */
    private final AtomicInteger processedCount = new AtomicInteger(0);
    private final List<TIColumnDefinitionEntry> columns;
    private final ImportRows importRows;
    private TargetImportListener listener;

    /**
     * Rows before startRow are dropped. For example, a rowData array of length 5 with startRow 1
     * gives four import rows, indexed 0 to 3.
     */
    public TargetImportSwingWorker(TIColumnDefinitionEntry[] columns, int startRow, List<String>[] rowData) {
        this.importRows = new ImportRows(startRow, rowData);
        this.columns = ImmutableList.copyOf(columns);
    }

    public void setImportListener(TargetImportListener listener) {
        this.listener = listener;
    }

    @Override
    protected void done() {
        // done() runs after doInBackground returns, so this final count also includes invalid
        // providers that were counted without a listener call.
        if (listener != null) {
            listener.setProcessedCount(processedCount.get());
            listener.importFinished(allMessages);
        }
    }

    /* (non-Javadoc)
     * @see javax.swing.SwingWorker#process(java.util.List)
     */
    @Override
    protected void process(List<TargetImportFieldProvider> chunks) {
        // SwingWorker may merge several publish() calls into one chunk list. Three published
        // providers can arrive together and add 3 at once.
        int count = this.processedCount.addAndGet(chunks.size()); //chunks = updated targets
        if (this.listener != null) {
            this.listener.setProcessedCount(count);
        }
    }

    // Counts a single target as processed and notifies the listener.
    protected void processOne() {
        int count = this.processedCount.incrementAndGet();
        if (this.listener != null) {
            this.listener.setProcessedCount(count);
        }
    }

    /**
     * Returns the first column whose title matches SYMBOL, ignoring case, or -1 if no column
     * matches.
     */
    private final int findSymbolColumnIndex(List<TIColumnDefinitionEntry> columns){
        int index = -1;
        for (int i = 0; i < columns.size(); i++) {
            String title = columns.get(i).getTitle();
            if (TargetImportFieldProvider.SYMBOL.equalsIgnoreCase(title)) {
                index = i;
                break;
            }
        }
        return index;
    }

    private List<String> getSymbolStrings(ImportRows importRows, List<TIColumnDefinitionEntry> columns) {
        int symbolIndex = findSymbolColumnIndex(columns);
        // With no symbol column, the empty list makes doInBackground also add "No symbols found.",
        // so two messages are reported.
        if (symbolIndex < 0) {
            appendErrorMessage("Could not find symbol column.");
            return ImmutableList.of();
        }
        // A row too short for the symbol column gives an empty symbol, so each row yields one.
        return importRows.stream()
                .map(r -> symbolIndex < r.size() ? r.get(symbolIndex) : "")
                .map(Strings::nullToEmpty)
                .collect(ImmutableList.toImmutableList());
    }

    /* (non-Javadoc)
     * @see javax.swing.SwingWorker#doInBackground()
     */
    @Override
    protected List<TargetImportFieldProvider> doInBackground() throws Exception {
        long startImportTime = System.currentTimeMillis();
        StringOut.println("Target Import - start");

        List<String> symbolStrings = getSymbolStrings(this.importRows, this.columns);
        if (symbolStrings.isEmpty()) {
            appendErrorMessage("No symbols found.");
            return ImmutableList.of();
        }

        // The subscription callback uses its index to read importRows, so the symbol list must
        // line up with the rows one to one.
        if (symbolStrings.size() != this.importRows.size()) {
            appendErrorMessage(String.format("Symbol count (%d) does not match target row count (%d)%n",
                                             symbolStrings.size(), this.importRows.size()));
            return ImmutableList.of();
        }

        OETargetUrgencyData.checkReload();
        OETradeRationaleData.checkReload();
        OERefIDsData.checkReload();
        SchonfeldPortfolioRefIdData.checkReload();

        List<TargetImportFieldProvider> allProviders = new ArrayList<>();
        // The result list. Additions to it are made under a lock on the list itself.
        List<TargetImportFieldProvider> validProviders = new ArrayList<>();

        SymbolImport symbolImport = new SymbolImport(symbolStrings);
        // The index i follows symbolStrings order, so it selects the matching import row; the log
        // shows it 1-based. Without the rules service each provider is finalized right away. With
        // it, finalizing waits until account names have been looked up.
        symbolImport.subscribe((i, symbolData) -> {
            List<String> row = this.importRows.get(i);
            String rowString = row.stream().collect(Collectors.joining(","));
            StringOut.format("<Target Import> row %d: %s%n", i + 1, rowString);
            TargetImportFieldProvider provider = new TargetImportFieldProvider(this.columns, row, symbolData);
            allProviders.add(provider);
            provider.process();
            if ( !CustomerRulesService.isEnableService()){
                providerProcessComplete(provider, validProviders, false);
            }
        });

        StringOut.println("Target Import - initial target count: " + allProviders.size());

        long processTime = System.currentTimeMillis() - startImportTime;
        StringOut.println("Target Import - initial process time msec: " + processTime);
        // On the rules path, providers are finalized in the order they were created, after the
        // account lookup. Invalid ones notify the listener through processOne().
        if (CustomerRulesService.isEnableService()) {
            doCustomerRulesService(allProviders);
            for(TargetImportFieldProvider provider: allProviders){
                providerProcessComplete(provider, validProviders, true);
            }
        }
        // Unsubscribes only after every provider on either path has been finalized.
        symbolImport.unsubscribe();

        processTime = System.currentTimeMillis() - startImportTime;
        StringOut.println("Target Import - total process time msec: " + processTime);

        return validProviders;
    }

    private void providerProcessComplete(TargetImportFieldProvider provider, List<TargetImportFieldProvider> validProviders, boolean isCustomerRules) {

        // The provider's message is finalized before the validity and warning checks read its
        // state.
        provider.finalizeOEMessage();
        if (provider.isValid()) {
            synchronized (validProviders) {
                validProviders.add(provider);
            }
            // publish() leads to process() on the event thread, which is where valid providers are
            // counted.
            publish(provider); //publishing target
        }else if (isCustomerRules) {
            // Invalid providers are never published, so process() never counts them. They are
            // counted here instead. On the rules path the listener is told at once; otherwise the
            // new count shows up with the next process() call or when the import finishes.
            processOne();
        } else{
            processedCount.incrementAndGet();
        }
        // A provider that is invalid or has warnings adds one joined entry to allMessages.
        if (provider.hasWarnings() || !provider.isValid()) {
            appendErrorMessages(provider.getMessages());
        }

    }

    /**
     * Looks up account names in one batch for the providers that lack an account. It returns early
     * if there are no providers, no service instance, or none missing an account. Each entry
     * carries its provider as the caller object so the reply can be matched back, and it passes
     * the fund as targetFund when one is set.
     */
    private void doCustomerRulesService(List<TargetImportFieldProvider> allProviders){
        if (allProviders == null || allProviders.isEmpty()) {
            return;
        }
        CustomerRulesService service = CustomerRulesService.getInstance();
        if (service == null) {
            return;
        }
        final List<TargetImportFieldProvider> providersNeedingAccount = new ArrayList<>();
        for (TargetImportFieldProvider provider : allProviders) {
            if (!provider.hasAccount()) {
                providersNeedingAccount.add(provider);
            }
        }
        if (providersNeedingAccount.size() == 0) {
            return;
        }
        final long startRules = System.currentTimeMillis();
        StringOut.println("Target Import - start rules service processing");
        final AtomicInteger inProcessCount = new AtomicInteger(providersNeedingAccount.size());
        final AtomicBoolean timeoutAbort = new AtomicBoolean(false);
        CustomerRulesBatchRequest request = new CustomerRulesBatchRequest("oe.account.name");
        for (TargetImportFieldProvider provider : providersNeedingAccount) {
            CustomerRulesEntry entry = new CustomerRulesEntry(provider.getSymbolData());
            entry.setCallerObject(provider);
            String fund = provider.getFund();
            if ( !Strings.isNullOrEmpty(fund)){
                entry.putValue("targetFund", fund);
            }
            request.addRequestEntry(entry);
        }
        service.batchRequest(request, new RequestCompleteListener<CustomerRulesBatchRequest>() {
            // A reply that arrives after the timeout is ignored. Account names are applied only
            // when ccode is 0, but any reply clears inProcessCount and ends the wait.
            public void handleRequestComplete(CustomerRulesBatchRequest request, int ccode) {
                if (timeoutAbort.get()) {
                    return;
                }
                if (ccode == 0) {
                    List<CustomerRulesEntry> entryList = request.getEntryList();
                    for (CustomerRulesEntry entry : entryList) {
                        if (timeoutAbort.get()) {
                            break;
                        }
                        final TargetImportFieldProvider provider = (TargetImportFieldProvider) entry.getCallerObject();
                        String accountName = entry.getStringValue("oe.account.name");
                        if (!Strings.isNullOrEmpty(accountName)) {
                            provider.setAccountName(accountName);
                        }
                    }
                }
                inProcessCount.set(0);
            }
        });
        // wait for the rules service reply, giving up after 10 seconds
        while (inProcessCount.get() > 0) {
            long diff = System.currentTimeMillis() - startRules;
            if (diff > 10000) {
                timeoutAbort.set(true);
            }
            try {
                Thread.sleep(100);
            } catch (Exception e) { }
            if (timeoutAbort.get()) {
                break;
            }
        }
        long processTime = System.currentTimeMillis() - startRules;
        StringOut.println("Target Import - rules service process time msec: " + processTime);
    }

    private void appendErrorMessages(Iterable<String> errorMessages) {
        // All messages share one HTML wrapper and are separated by semicolons. For example, ["a",
        // "b"] becomes "<html>a;b</html>".
        allMessages.add(StreamSupport.stream(errorMessages.spliterator(), false).collect(Collectors.joining(";", "<html>", "</html>")));
    }

    private void appendErrorMessage(String errorMessage) {
        allMessages.add(new StringBuilder("<html>").append(errorMessage).append("</html>").toString());
    }

    /**
     * setProcessedCount is called on the event thread from process() and done(). On the rules path
     * it is also called from processOne() on the worker thread.
     */
    public interface TargetImportListener {
        void setProcessedCount(int processedCount);

        void importFinished(List<String> allMessages);
    }

    /**
     * An unmodifiable list of row copies that starts at the given start index. All List methods
     * delegate to it.
     */
    static class ImportRows extends ForwardingList<List<String>> {
        private final List<List<String>> rows;

        ImportRows(int startIndex, List<String>[] rows) {
            this.rows = Arrays.stream(rows, startIndex, rows.length)
                    .map(ImmutableList::copyOf)
                    .collect(ImmutableList.toImmutableList());
        }

        /**
         * Returns "" for a negative index, a row past the end or a cell past the end of its row.
         * For a row of 2 cells, columnIndex 3 gives "".
         */
        String getValue(int rowIndex, int columnIndex) {
            if (rowIndex < 0 || columnIndex < 0) {
                return "";
            }
            if (rowIndex < size()) {
                List<String> row = this.rows.get(rowIndex);
                if (columnIndex < row.size()) {
                    return row.get(columnIndex);
                }
            }
            return "";
        }

        @Override
        protected List<List<String>> delegate() {
            return this.rows;
        }
    }
}
