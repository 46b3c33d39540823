/*
 * Resolves option contracts for imported spreadsheet rows. It takes the parsed rows and the column
 * indexes for symbol, underlier, expiration, call/put, strike and option type, decides whether any
 * row describes an option, looks each option up against option-chain data, and writes the resolved
 * symbol and parts back into the row lists. resolveOptionParts aborts any previous task and queues
 * a ResolveDataTask on a single worker thread. The task wraps every row from the starting row in
 * an ImportRowWrapper, groups complete rows by underlier so each chain is subscribed once, and
 * requests single-option lookups for symbols ending in ",O". It then polls until all rows are
 * done, the task is aborted or a timeout passes, while chain and option callbacks fill the
 * wrappers and advance a ProgressUpdater. The per-row errors are handed to the
 * ParseOptionsListener on the Swing event thread, and the task then drops its references.
 */
package com.rentazo.fa.data.symbol;

import com.google.common.base.Strings;
import com.rentazo.connection.ServerConstants;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oc.OCDataReceivedListener;
import com.rentazo.fa.data.oc.OCPortfolio;
import com.rentazo.fa.data.oc.OptionChain;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataRefreshListener;
import com.rentazo.fa.data.oc.OptionTypeBitSet;
import com.rentazo.fa.data.oe.basket.BasketExecutionException;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.lang.TIPreviewLangBundle;
import com.rentazo.fa.resources.oe.basket.TIOptionColumns;
import com.rentazo.util.StringOut;
import com.rentazo.util.ThreadFactories;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

public class ImportOptionResolver {

    /**
     * Localized texts, loaded once per class; every error message key read by the task and the row
     * wrappers comes from this bundle.
     */
    private static final ResourceBundle stringBundle = ResourceBundle.getBundle(TIPreviewLangBundle.class.getName());

    /**
     * Prefix that getErrors puts before the 1-based row number of each reported error.
     */
    private static String ERROR_ROW_PREFIX = stringBundle.getString("tipreview.row");
    /**
     * Default column titles, used to name required columns in the missing-column message built by
     * OptionImportColumns.
     */
    public static final String DEF_SYMBOL_TITLE = "Symbol";
    public static final String DEF_UNDERLIER_TITLE = TIOptionColumns.UNDERLIER_DEFAULT_TITLE;
    public static final String DEF_EXPIRE_DATE_TITLE = TIOptionColumns.OPTION_EXPIRE_DATE_DEFAULT_TITLE;
    public static final String DEF_STRIKE_PRICE_TITLE = TIOptionColumns.STRIKE_PRICE_DEFAULT_TITLE;
    public static final String DEF_CALL_PUT_TITLE = TIOptionColumns.CALL_PUT_DEFAULT_TITLE;
    public static final String DEF_OPTION_TYPE_TITLE = TIOptionColumns.OPTION_TYPE_DEFAULT_TITLE;

    /**
     * Option type assigned when the type cell is blank or not one of OptionTypeBitSet.NAMES.
     */
    private static final String STANDARD = "Standard";
    /**
     * Canonical call/put spellings: setCallPut stores them, isCall/isPut compare against them and
     * setOptionData writes them back into the row.
     */
    private static final String CALL = "Call";
    private static final String PUT = "Put";

    /**
     * Gates the symbol-data subscription and its polling branch; when set it also doubles the
     * polling timeout before the 30 second cap.
     */
    private static final boolean DO_SYMBOL_DATA = false;

    /**
     * Flipped once by dispose; any later resolveOptionParts call reports completion at once with
     * null results instead of queuing work.
     */
    private AtomicBoolean disposed = new AtomicBoolean(false);

    /**
     * The one task whose results may still reach a listener; each new request aborts and replaces
     * it.
     */
    private ResolveDataTask currentTask = null;
    /**
     * A single worker thread, so queued tasks run one at a time in submission order, and an
     * aborted task that has not started leaves at its first abort check.
     */
    private final ExecutorService taskExecutor = Executors.newSingleThreadExecutor(
            ThreadFactories.newFactory(ImportOptionResolver.class.getSimpleName() + "ImportOptionManager"));

    /**
     * The compareAndSet makes repeated calls harmless. shutdown refuses new work but lets a
     * running task continue until its polling loop sees the abort flag.
     */
    public void dispose() {
        if (disposed.compareAndSet(false, true)) {
            clearCurrentTask();
            taskExecutor.shutdown();
        }
    }

    /**
     * Same as the full overload with no progress reporting.
     */
    public void resolveOptionParts(OptionImportColumns importColumns, List<List<String>> parsedData, int startingDataRow, ParseOptionsListener parseListener) {
        resolveOptionParts(importColumns, parsedData, startingDataRow, null, parseListener);
    }

    /**
     * Early exits (resolver disposed, null or empty data, negative start) call the listener
     * synchronously on the caller's thread with (null, null). Otherwise the listener is called
     * later from the Swing event thread with the collected errors.
     */
    public void resolveOptionParts(OptionImportColumns importColumns, List<List<String>> parsedData, int startingDataRow,
                                   ProgressUpdater progressUpdater, ParseOptionsListener parseListener) {
        if (disposed.get()) {
            StringOut.stackTrace("ImportOptionResolver called after disposed");
            parseListener.parseOptionsComplete(null, null);
            return;
        }
        // The previous task is aborted before the input is checked, so even a rejected request
        // cancels the callback of the earlier one.
        clearCurrentTask();
        if (parsedData == null || parsedData.size() == 0 || startingDataRow < 0) {
            parseListener.parseOptionsComplete(null, null);
            return;
        }
        // Rows before startingDataRow are never read or modified by the task.
        currentTask = new ResolveDataTask(importColumns, parsedData, startingDataRow, parseListener, progressUpdater);
        taskExecutor.execute(currentTask);
    }

    /**
     * Only raises the task's abort flag; the task releases its own state when it next checks the
     * flag.
     */
    protected void clearCurrentTask() {
        if (currentTask != null) {
            currentTask.abortTask();
            currentTask = null;
        }
    }


    /**
     * Returns "" for a missing row, a null cell or any out-of-range column, including -1, so
     * absent columns read as blank. Unlike getDataValueAt it does not trim, so a cell holding only
     * spaces counts as non-blank in the detection scan.
     */
    private static String getRowDataValue(List<List<String>> parsedData, int row, int column) {
        String data = null;
        if (parsedData != null && row >= 0 && row < parsedData.size()) {
            List<String> rowData = parsedData.get(row);
            if (rowData != null && column >= 0 && column < rowData.size()) {
                data = rowData.get(column);
            }
        }
        if (data == null) {
            data = "";
        }
        return data;
    }

    /**
     * One resolution run over a snapshot of the column indexes and the shared row lists. doRun
     * runs on the worker thread, while the inner listeners are called back by the option and
     * symbol subscriptions. The abort and disposed flags let those late callbacks tell that their
     * results are no longer wanted.
     */
    private static final class ResolveDataTask implements Runnable {
        /**
         * Index of the first data row in parsedData; wrappers are created from here to the end.
         */
        private int startingRow = 0;

        private OptionImportColumns columns = null;

        private ProgressUpdater progressUpdater = null;

        /**
         * Collects error lines (per task, and per row in getErrors) for the listener alongside
         * errorList.
         */
        private BasketExecutionException basketException = null;

        /**
         * Display strings for the listener; entries from rows take the form prefix, row number,
         * colon, message.
         */
        private List<String> errorList = null;

        /**
         * The caller's own row lists; setOptionData and setOptionType edit rows inside it in
         * place.
         */
        private List<List<String>> parsedData = null;

        private List<ImportRowWrapper> wrappers = null;

        // Values are either a single ImportRowWrapper or a list of wrappers sharing the same key
        private HashMap<SymbologyInfo, Object> commonUnderlierMap = new HashMap<SymbologyInfo, Object>();

        /**
         * Same single-or-list layout as commonUnderlierMap, keyed by subscribed symbol, filled
         * only by subscribeSymbolData.
         */
        private HashMap<SymbologyInfo, Object> commonSymbolMap = new HashMap<SymbologyInfo, Object>();

        private ParseOptionsListener parseListener = null;

        /**
         * Set by abortTask; it suppresses notification and progress, and callbacks that see it
         * leave their rows untouched.
         */
        private AtomicBoolean abort = new AtomicBoolean(false);

        /**
         * Set once by dispose, after which updateProgress and the chain callback ignore new
         * results.
         */
        private AtomicBoolean disposed = new AtomicBoolean(false);

        /**
         * errorList is a CopyOnWriteArrayList, so concurrent additions need no extra locking. The
         * exception object is labelled with the resolver's class name.
         */
        ResolveDataTask(OptionImportColumns indexes, List<List<String>> parsedData, int startingRow, ParseOptionsListener parseListener, ProgressUpdater progressUpdater) {
            this.columns = indexes;
            this.parsedData = parsedData;
            this.parseListener = parseListener;
            this.startingRow = startingRow;
            this.progressUpdater = progressUpdater;
            errorList = new CopyOnWriteArrayList<String>();
            basketException = new BasketExecutionException(ImportOptionResolver.class.getSimpleName());
        }

        /**
         * Keeps the full text as one errorList entry and adds each non-blank trimmed line
         * separately to basketException. For example "A\n\nB" gives one list entry and two
         * exception errors, "A" and "B".
         */
        private void addError(String error) {
            if (error != null && !error.isEmpty()) {
                this.errorList.add(error);

                String[] errorNoNewLines = error.split("\n");
                for (int x = 0; x < errorNoNewLines.length; x++) {
                    String errorDescription = errorNoNewLines[x].trim();
                    if (errorDescription.isEmpty()) {
                    } else {
                        basketException.addOrderError(errorNoNewLines[x].trim());
                    }
                }
            }
        }

        /**
         * If doRun throws, the listener is called right here on the worker thread with whatever
         * has been gathered so far, not through invokeLater, and the abort flag is not checked.
         */
        public void run() {
            try {
                doRun();
            } catch (Exception e) {
                StringOut.printException(e);
                if (parseListener != null) {
                    parseListener.parseOptionsComplete(errorList, basketException);
                }
            }
        }

        /**
         * In order: detect whether any row carries option parts, check that the required columns
         * exist, build the wrappers, start the subscriptions, poll for completion, and finally
         * notify and release everything.
         */
        private void doRun() {
            // A task aborted before it ran gives no callback at all.
            if (abort.get()) {
                dispose();
                return;
            }
            if (parsedData == null || parsedData.size() == 0) {
                notifyAndDispose();
                return;
            }

            boolean needsOptionResolve = false;

            // Either the expiration date column or the deprecated month column counts as an
            // expiration column.
            boolean hasExpiresColumn = (columns.expireDateColumn != -1 || columns.expireMonthDeprecatedColumn != -1);

            // Counts how many of the root, call/put and strike columns are mapped, from 0 to 3.
            int otherOptionColumns = 0;
            if (columns.rootColumn != -1) {
                otherOptionColumns++;
            }
            if (columns.callPutColumn != -1) {
                otherOptionColumns++;
            }
            if (columns.strikePriceColumn != -1) {
                otherOptionColumns++;
            }
            // Resolution is skipped when there is an expiration column but fewer than two other
            // option columns, or when there is no symbol column. For example, columns symbol,
            // expiration and root give 1 other column, so the scan is skipped. Columns symbol,
            // root and strike give 2, so rows are scanned.
            if (hasExpiresColumn && otherOptionColumns < 2) {
            } else {
                if (columns.symbolColumn == -1) {
                } else {
                    if ((otherOptionColumns > 1) || hasExpiresColumn) {
                        // The scan stops at the first row with any non-blank option part; a single
                        // such row makes the whole import go through option resolution.
                        for (int row = startingRow; row < parsedData.size(); row++) {
                            String root = getRowDataValue(parsedData, row, columns.rootColumn);
                            String expDate = getRowDataValue(parsedData, row, columns.expireDateColumn);
                            String expMonth = getRowDataValue(parsedData, row, columns.expireMonthDeprecatedColumn);
                            String callPut = getRowDataValue(parsedData, row, columns.callPutColumn);
                            String strikePrice = getRowDataValue(parsedData, row, columns.strikePriceColumn);
                            // The deprecated month column counts only when the expiration date
                            // cell is blank.
                            boolean hasExpires = !expDate.isEmpty() || (expDate.isEmpty() && !expMonth.isEmpty());
                            if (!root.isEmpty() || hasExpires || !callPut.isEmpty() || !strikePrice.isEmpty()) {
                                needsOptionResolve = true;
                                break;
                            }
                        }
                    }
                }
            }

            if (!needsOptionResolve) {
                notifyAndDispose();
                return;
            }

            // Once option content is found, every required column must be mapped, or the task
            // reports the missing-column message as its only error.
            if (needsOptionResolve && columns.isMissingRequiredOptionColumn()) {
                addError(columns.getMissingRequiredColumnsMsg());
                notifyAndDispose();
                return;
            }

            // Each row is reported twice: once when its wrapper is built and once when its option
            // lookup finishes or is skipped. With 11 rows and startingRow 1, the count is 20.
            int count = (parsedData.size() - startingRow);
            count *= 2;
            if (progressUpdater != null) {
                progressUpdater.initCountAndWaitForMonitor(count);
                progressUpdater.start();
            }

            // Each wrapper parses and validates its cells in its constructor, so format errors
            // already exist when the list returns.
            wrappers = createWrappers(columns, errorList, parsedData, startingRow);

            if (wrappers == null || wrappers.size() == 0) {
                notifyAndDispose();
                return;
            }

            // Rows with errors are marked done for both lookups, so the polling loop does not wait
            // for them.
            if (!abort.get()) {
                for (ImportRowWrapper wrapper : wrappers) {
                    wrapper.addMissingInfoErrors();
                    if (wrapper.hasErrors()) {
                        wrapper.setDone();
                    }
                }
            }

            // Subscriptions start only here, so commonUnderlierMap is filled before the timeout
            // below is sized from it.
            if (!abort.get()) {
                if (DO_SYMBOL_DATA) {
                    subscribeSymbolData();
                }
                subscribeOptionData();
            }

            // The budget grows with the rows and the distinct underliers and is capped at 30
            // seconds. For example, 500 rows over 40 underliers give 10000 + 1000 + 800 = 11800
            // ms.
            long maxTime = 10000 + (wrappers.size() * 2) + (commonUnderlierMap.size() * 20);
            if (DO_SYMBOL_DATA) {
                maxTime *= 2;
            }
            if (maxTime > 30000) {
                maxTime = 30000;
            }

            // Poll until every row is resolved, the task is aborted or the timeout expires
            long startTime = System.currentTimeMillis();
            // The abort flag is checked on every pass, so clearCurrentTask or dispose ends the
            // wait within one 200 ms sleep.
            for (; ; ) {
                if (abort.get()) {
                    break;
                }
                try {
                    if (DO_SYMBOL_DATA) {
                        if (!checkAllSymbolDataDone(false)) {
                            if (System.currentTimeMillis() - startTime > maxTime) {
                                checkAllSymbolDataDone(true);
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                    if (!checkAllOptionsDone(false)) {
                        // On timeout the check runs once more with error posting on. It returns at
                        // the first pending row, so only that row gets the timed-out message
                        // before the loop ends.
                        if (System.currentTimeMillis() - startTime > maxTime) {
                            checkAllOptionsDone(true);
                            break;
                        }
                        // An interrupt during this sleep is swallowed by the catch below, and the
                        // loop simply polls again.
                        Thread.sleep(200);
                    }
                    else {
                        break;
                    }
                } catch (InterruptedException ee) {
                }
            }

            // Reached after completion, abort or timeout; notifyAndDispose sends nothing if the
            // task was aborted.
            notifyAndDispose();
        }

        /**
         * Wrapper i belongs to parsedData row startingRow + i. Each wrapper adds one progress
         * unit, the first half of the count set in doRun.
         */
        private List<ImportRowWrapper> createWrappers(OptionImportColumns columns, List<String> errorList, List<List<String>> parsedData, int startingRow) {
            List<ImportRowWrapper> rowWrappers = new ArrayList<ImportRowWrapper>(parsedData.size());
            for (int row = startingRow; row < parsedData.size(); row++) {
                List<String> rowData = parsedData.get(row);
                ImportRowWrapper wrapper = new ImportRowWrapper(row, rowData, columns);
                rowWrappers.add(wrapper);
                updateProgress(1);
            }
            return rowWrappers;
        }

        /**
         * Guarded so the cleanup runs once. Nulling the fields lets late callbacks find nothing to
         * update, while their checks on abort and disposed skip the work.
         */
        private void dispose() {
            if (disposed.compareAndSet(false, true)) {
                if (wrappers != null) {
                    for (ImportRowWrapper wrapper : wrappers) {
                        wrapper.dispose();
                    }
                }
                errorList = null;
                basketException = null;
                wrappers = null;
                parseListener = null;
                columns = null;
                parsedData = null;
                commonUnderlierMap = null;
                commonSymbolMap = null;
                progressUpdater = null;
            }
        }

        /**
         * Only sets the flag; the worker and any callback still in flight react when they next
         * check it.
         */
        public void abortTask() {
            abort.set(true);
        }

        /**
         * Progress is reported only while the task is neither aborted nor disposed.
         */
        private void updateProgress(int count) {
            if (progressUpdater != null) {
                if (!(abort.get() || disposed.get())) {
                    progressUpdater.updateProgress(count);
                }
            }
        }

        /**
         * Appends every row's errors to errorList and basketException in row order before
         * notifying. An aborted task skips both steps but is still disposed.
         */
        private void notifyAndDispose() {
            if (!abort.get()) {
                if (wrappers != null && wrappers.size() > 0) {
                    for (ImportRowWrapper wrapper : wrappers) {
                        if (wrapper.hasErrors()) {
                            wrapper.getErrors(errorList, basketException);
                        }
                    }
                }
                notifyComplete();
            }
            dispose();
        }

        /**
         * The references are copied into locals because dispose runs right after this call and
         * nulls the fields before the queued Runnable executes on the Swing thread.
         */
        private void notifyComplete() {
            final ParseOptionsListener listener = parseListener;
            final List<String> errors = errorList;
            final BasketExecutionException bexception = basketException;
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // Checked again on the Swing thread, so an abort that lands after queuing
                    // still suppresses the callback.
                    if (!abort.get()) {
                        if (listener != null) {
                            listener.parseOptionsComplete(errors, bexception);
                        }
                    }
                }
            });
        }

        /**
         * A row is pending when it has no errors and its option lookup has not finished. The
         * method stops at the first pending row, so with postTimeoutError it marks only that row.
         * The leading colon of the message is removed later by getErrors.
         */
        private boolean checkAllOptionsDone(boolean postTimeoutError) {
            for (ImportRowWrapper wrapper : wrappers) {
                if (!wrapper.hasErrors() && !wrapper.isOptionDone()) {
                    if (postTimeoutError) {
                        wrapper.addError(": timed out waiting for option symbol information");
                    }
                    return false;
                }
            }
            return true;
        }

        /**
         * Same check as checkAllOptionsDone, applied to the symbol-data flag.
         */
        private boolean checkAllSymbolDataDone(boolean postTimeoutError) {
            for (ImportRowWrapper wrapper : wrappers) {
                if (!wrapper.hasErrors() && !wrapper.isSymbolDataDone()) {
                    if (postTimeoutError) {
                        wrapper.addError(": timed out waiting for symbol data information");
                    }
                    return false;
                }
            }
            return true;
        }

        /**
         * Sorts rows into three paths. Rows with errors or already done just count progress. Rows
         * with all four option parts are grouped under one chain subscription per underlier. Rows
         * whose symbol ends with ",O" get a single-option request, and every other row is marked
         * done with no lookup.
         */
        private void subscribeOptionData() {
            if (abort.get()) {
                return;
            }
            // The option-chain service registered on the master user under the name "OCPortfolio".
            OCPortfolio ocPortfolio = (OCPortfolio) UserData.getMasterUser().getSubscriber("OCPortfolio");

            for (ImportRowWrapper wrapper : wrappers) {
                // The second progress unit for rows that need no lookup; rows that do get theirs
                // from the callbacks.
                if (wrapper.hasErrors() || wrapper.isOptionDone()) {
                    updateProgress(1);
                    continue;
                }
                String symbol = wrapper.getSymbol();
                boolean haveAllOptionInfo = wrapper.haveAllOptionInfo();
                if (haveAllOptionInfo) {
                    // Group rows by underlier so each option chain is subscribed only once
                    String underlier = UserData.getMasterUser().getPortfolio().getSubscribeString(wrapper.getUnderlier());
                    // The key is the portfolio's subscribe string for the underlier cell, not the
                    // raw cell text.
                    SymbologyInfo info = new SymbologyInfo(underlier);
                    Object wrapperOrList = commonUnderlierMap.get(info);
                    // The first row for a key is stored alone, the second turns the entry into a
                    // two-element list, and later rows are appended to that list.
                    if (wrapperOrList == null) {
                        commonUnderlierMap.put(info, wrapper);
                    } else if (wrapperOrList instanceof ImportRowWrapper) {
                        ImportRowWrapper firstWrapper = (ImportRowWrapper) wrapperOrList;
                        ArrayList<ImportRowWrapper> list = new ArrayList<ImportRowWrapper>();
                        list.add(firstWrapper);
                        list.add(wrapper);
                        commonUnderlierMap.put(info, list);
                    } else {
                        @SuppressWarnings("unchecked")
                        ArrayList<ImportRowWrapper> list = (ArrayList<ImportRowWrapper>) wrapperOrList;
                        list.add(wrapper);
                    }
                    // Progress for grouped rows is reported when their chain arrives, not here.
                    continue;
                }

                // This suffix test is case-sensitive, unlike isPossibleOption, which upper-cases
                // the symbol first.
                if (!Strings.isNullOrEmpty(symbol) && symbol.endsWith(",O")) {
                    ocPortfolio.requestOrphanOptionData(symbol, false, new MyOptionDataRefreshListener(columns, wrapper));
                } else {
                    // With no complete parts and no option-style symbol there is nothing to look
                    // up, so the row is finished as it stands.
                    wrapper.setOptionIsDone();
                    updateProgress(1);
                }
            }

            // Chains are subscribed only after every row has been grouped, so each listener
            // receives the complete set of rows for its underlier.
            for (SymbologyInfo info : commonUnderlierMap.keySet()) {
                Object wrapperOrList = commonUnderlierMap.get(info);
                ocPortfolio.subscribeOptionChain(info, new MyOCDataReceivedListener(columns, wrapperOrList));
            }
        }

        /**
         * Handles the first chain delivered for one underlier and applies it to the single row or
         * row list that was grouped under it.
         */
        private class MyOCDataReceivedListener implements OCDataReceivedListener {
            OptionImportColumns columns;
            ImportRowWrapper wrapper;
            List<ImportRowWrapper> wrapperList;
            /**
             * Ensures only the first delivery is processed and the chain is unsubscribed only
             * once.
             */
            AtomicBoolean isDone = new AtomicBoolean(false);

            MyOCDataReceivedListener(OptionImportColumns columns, Object wrapperOrList) {
                this.columns = columns;
                if (wrapperOrList instanceof ImportRowWrapper) {
                    this.wrapper = (ImportRowWrapper) wrapperOrList;
                } else {
                    this.wrapperList = (List<ImportRowWrapper>) wrapperOrList;
                }
            }

            /**
             * This listener takes no part in conflict handling and always answers false.
             */
            @Override
            public boolean ocPriorityConflict() {
                return false;
            }

            @Override
            public boolean ocConflictReceived(int errorCode, OptionChain chain, SymbolData underlierSymbolData) {
                return false;
            }

            /**
             * A non-zero errorCode fails every row in the group with a message showing the code in
             * hex; for example, code 31 reads "Error 0x1f getting option chain for underlier ...".
             * A zero code resolves each row against the chain. Either way the listener then
             * unsubscribes from the underlier.
             */
            @Override
            public void ocDataReceived(int errorCode, OptionChain optionChain, SymbolData underlierSymbolData) {
                if (isDone.compareAndSet(false, true)) {
                    if (!abort.get() && !disposed.get()) {
                        if (errorCode != 0) {
                            ImportRowWrapper firstWrapper = wrapper != null ? wrapper
                                    : (wrapperList != null && !wrapperList.isEmpty() ? wrapperList.get(0) : null);
                            String error = "Error 0x" + Integer.toHexString(errorCode) + " getting option chain for underlier "
                                    + (firstWrapper != null ? firstWrapper.getUnderlier() : null);
                            if (wrapper != null) {
                                wrapper.setOptionIsDone();
                                wrapper.addError(error);
                                updateProgress(1);
                            } else {
                                if (wrapperList != null && wrapperList.size() > 0) {
                                    for (ImportRowWrapper w : wrapperList) {
                                        w.setOptionIsDone();
                                        w.addError(error);
                                    }
                                    // A failed group reports all its rows' progress in one update;
                                    // on success processWrapperOptionChain reports one unit per
                                    // row.
                                    updateProgress(wrapperList.size());
                                }
                            }
                        } else {
                            if (wrapper != null) {
                                processWrapperOptionChain(optionChain, wrapper);
                            } else {
                                if (wrapperList != null && wrapperList.size() > 0) {
                                    for (ImportRowWrapper w : wrapperList) {
                                        processWrapperOptionChain(optionChain, w);
                                    }
                                }
                            }
                        }
                    }
                    // This runs even when the task was aborted or disposed, so the subscription is
                    // always released after the first delivery. The symbol is taken from the
                    // underlier data, or failing that from the chain's own symbol data.
                    String underlier = null;
                    if (underlierSymbolData != null) {
                        underlier = underlierSymbolData.getSubscribedSymbolString();
                    } else {
                        if (optionChain != null && optionChain.getSymbolData() != null) {
                            underlier = optionChain.getSymbolData().getSubscribedSymbolString();
                        }
                    }
                    if (underlier != null) {
                        StringOut.println("TIPreviewTableModel - unsubscribing from option chain for: " + underlier);
                        OCPortfolio ocPortfolio = (OCPortfolio) UserData.getMasterUser().getSubscriber("OCPortfolio");
                        ocPortfolio.unsubscribe(underlier);
                    }
                }
            }

            /**
             * Finds the chain's expiration matching the row's date by year, month and day, narrows
             * to calls or puts of the row's option type on that expiration, and picks the entry
             * whose strike string matches the row's strike. On a match the option is written back
             * into the row, and in every case the row is marked done with one progress unit.
             */
            private void processWrapperOptionChain(OptionChain optionChain, ImportRowWrapper wrapper) {
                if (abort.get()) {
                    return;
                }
                boolean successful = true;
                int dateIndex = -1;

                String foundSymbol = null;
                OptionData foundOptionData = null;

                Date expireDate = wrapper.getExpireDate();
                // A date is only absent when parsing failed; such a row has an error or lacks
                // expireDateStr, so it is not normally grouped here.
                if (expireDate == null) {
                    successful = false;
                }

                if (successful) {
                    // Only the calendar fields are compared, in the default time zone, so time of
                    // day is ignored.
                    GregorianCalendar calendar = new GregorianCalendar();
                    calendar.setTime(expireDate);
                    int expireYear = calendar.get(Calendar.YEAR);
                    int expireMonth = calendar.get(Calendar.MONTH) + 1;
                    int expireDay = calendar.get(Calendar.DAY_OF_MONTH);
                    GregorianCalendar optionDates[] = optionChain.getOptionDates();
                    if (optionDates != null && optionDates.length > 0) {
                        for (int i = 0; i < optionDates.length; i++) {
                            GregorianCalendar optionDate = optionDates[i];
                            int optionYear = optionDate.get(Calendar.YEAR);
                            int optionMonth = optionDate.get(Calendar.MONTH) + 1;
                            int optionDay = optionDate.get(Calendar.DAY_OF_MONTH);
                            if (expireYear == optionYear && expireMonth == optionMonth && expireDay == optionDay) {
                                dateIndex = i;
                                break;
                            }
                        }
                    } else {
                        // A chain with no dates also leaves dateIndex at -1, so the row gets both
                        // this message and the invalid-expiration message.
                        wrapper.addError("option chain had no dates");
                    }

                    if (dateIndex == -1) {
                        wrapper.addError(stringBundle.getString("tipreview.err.expmonth.invalid"));
                        successful = false;
                    }
                }

                if (successful) {

                    // Starts from the row's type name, defaulting to Standard.
                    OptionTypeBitSet optionTypeBitSet = new OptionTypeBitSet();
                    optionTypeBitSet.setFromName(wrapper.getOptionType());
                    // Bit 0 is added so that entries whose option type is 0 also pass the filter;
                    // the second matching pass below relies on them being present.
                    optionTypeBitSet.set(0);
                    BitSet datesMask = new BitSet();
                    datesMask.set(dateIndex);

                    OptionData opData[] = null;
                    // Grouped rows always hold CALL or PUT, because setCallPut stores nothing else
                    // and grouping needs a non-blank value.
                    if (wrapper.isCall()) {
                        opData = optionChain.getCallOptions(datesMask, Integer.MAX_VALUE, 1, optionTypeBitSet);
                    } else if (wrapper.isPut()) {
                        opData = optionChain.getPutOptions(datesMask, Integer.MAX_VALUE, 1, optionTypeBitSet);
                    }
                    // Retry with all option types when none matched the requested type
                    if (opData != null && opData.length == 0) {
                        // The retry widens to every type but is still limited to the single
                        // matched expiration.
                        optionTypeBitSet.setAll();
                        if (wrapper.isCall()) {
                            opData = optionChain.getCallOptions(datesMask, Integer.MAX_VALUE, 1, optionTypeBitSet);
                        } else if (wrapper.isPut()) {
                            opData = optionChain.getPutOptions(datesMask, Integer.MAX_VALUE, 1, optionTypeBitSet);
                        }
                    }

                    if (opData != null && opData.length > 0) {
                        String strikePrice;
                        try {
                            // A numeric strike is reformatted by NumberFormatUtil into the display
                            // form that is compared against the chain's strike strings;
                            // non-numeric text is compared as typed, ignoring case.
                            strikePrice = NumberFormatUtil.roundDoubleToDollarDisplay(Double.valueOf(wrapper.getStrikePrice()));
                        } catch (NumberFormatException e) {
                            strikePrice = wrapper.getStrikePrice();
                        }
                        // First pass: an entry with the requested strike whose non-zero type is in
                        // the bit set.
                        for (int j = 0; j < opData.length; j++) {
                            if (strikePrice.equalsIgnoreCase(opData[j].getStrikePriceString())) {
                                if (optionTypeBitSet.get(opData[j].getOptionType()) && opData[j].getOptionType() != 0) {
                                    foundSymbol = opData[j].getDisplaySymbolString();
                                    foundOptionData = opData[j];
                                    break;
                                }
                            }
                        }
                        // Second pass, used only when the first found nothing: an entry with the
                        // requested strike and type 0.
                        if (foundSymbol == null) {
                            for (int j = 0; j < opData.length; j++) {
                                if (strikePrice.equalsIgnoreCase(opData[j].getStrikePriceString())) {
                                    if (opData[j].getOptionType() == 0) {
                                        foundSymbol = opData[j].getDisplaySymbolString();
                                        foundOptionData = opData[j];
                                        break;
                                    }
                                }
                            }
                        }

                        if (foundSymbol == null) {
                            // The message shows the strike as it was stored, with commas already
                            // removed by setStrikePrice.
                            wrapper.addError(stringBundle.getString("tipreview.err.strikePrice") + " [" + wrapper.getStrikePrice() + "]");
                            successful = false;
                        }
                    }
                }

                // Only a found option is written back; setOptionData then overwrites the row's
                // cells with the chain's own strings.
                if (successful && foundSymbol != null) {
                    wrapper.setOptionData(foundOptionData, columns);
                }
                // Marked done on every path, so the polling loop stops waiting for this row
                // whether or not a match was found.
                wrapper.setOptionIsDone();
                updateProgress(1);
            }
        }


        /**
         * One-shot callback for a single option requested by symbol. A null result or a non-zero
         * error records a resolve error on the row; otherwise the returned data is written back
         * into the row.
         */
        private class MyOptionDataRefreshListener implements OptionDataRefreshListener {
            OptionImportColumns columns;
            ImportRowWrapper wrapper;

            MyOptionDataRefreshListener(OptionImportColumns columns, ImportRowWrapper wrapper) {
                this.columns = columns;
                this.wrapper = wrapper;
            }

            @Override
            public void dataRefreshed(OptionData refreshOptionData) {
                // Taking the row and clearing the field makes the handling run only once, even if
                // refreshes keep arriving.
                ImportRowWrapper wrapper = this.wrapper;
                this.wrapper = null;
                if (wrapper != null) {
                    if (!abort.get()) {
                        if (refreshOptionData == null) {
                            wrapper.addError(stringBundle.getString("tipreview.err.symbol.resolve"));
                        } else if (refreshOptionData.getError() == 0) {
                            wrapper.setOptionData(refreshOptionData, columns);
                        } else {
                            wrapper.addError(stringBundle.getString("tipreview.err.symbol.resolve"));
                        }
                        wrapper.setOptionIsDone();
                        updateProgress(1);
                    }
                    // After the first refresh the listener drops its column mapping and
                    // unregisters itself from the option data, when data was supplied.
                    columns = null;
                    if (refreshOptionData != null) {
                        refreshOptionData.removeOptionDataRefreshListener(this);
                    }
                }
            }
        }

        /**
         * Groups rows by subscribed symbol in the same single-or-list layout as the option path
         * and adds one symbol listener per distinct symbol. Rows with errors or a blank symbol are
         * marked done straight away with one progress unit.
         */
        private void subscribeSymbolData() {
            if (abort.get()) {
                return;
            }
            for (ImportRowWrapper wrapper : wrappers) {
                if (wrapper.hasErrors()) {
                    wrapper.setSymbolDataIsDone();
                    updateProgress(1);
                    continue;
                }
                String symbol = wrapper.getSymbol();
                if (Strings.isNullOrEmpty(symbol)) {
                    wrapper.setSymbolDataIsDone();
                    updateProgress(1);
                } else {
                    symbol = UserData.getMasterUser().getPortfolio().getSubscribeString(symbol);
                    SymbologyInfo info = new SymbologyInfo(symbol);
                    Object wrapperOrList = commonSymbolMap.get(info);
                    if (wrapperOrList == null) {
                        commonSymbolMap.put(info, wrapper);
                    } else if (wrapperOrList instanceof ImportRowWrapper) {
                        ImportRowWrapper firstWrapper = (ImportRowWrapper) wrapperOrList;
                        ArrayList<ImportRowWrapper> list = new ArrayList<ImportRowWrapper>();
                        list.add(firstWrapper);
                        list.add(wrapper);
                        commonSymbolMap.put(info, list);
                    } else {
                        @SuppressWarnings("unchecked")
                        ArrayList<ImportRowWrapper> list = (ArrayList<ImportRowWrapper>) wrapperOrList;
                        list.add(wrapper);
                    }
                }
            }
            for (SymbologyInfo info : commonSymbolMap.keySet()) {
                Object wrapperOrList = commonSymbolMap.get(info);
                UserData.getMasterUser().getPortfolio().addSymbolChangedListener(info, new SymbolListener(wrapperOrList));
            }
        }

        /**
         * One-shot listener for a symbol's data that copies the result, or an error message, into
         * every row grouped under that symbol, then removes itself from the portfolio.
         */
        public class SymbolListener implements NSymbolChangedListener {
            ImportRowWrapper wrapper;
            List<ImportRowWrapper> wrapperList;
            AtomicBoolean isDone = new AtomicBoolean(false);

            SymbolListener(Object wrapperOrList) {
                if (wrapperOrList instanceof ImportRowWrapper) {
                    this.wrapper = (ImportRowWrapper) wrapperOrList;
                } else {
                    this.wrapperList = (List<ImportRowWrapper>) wrapperOrList;
                }
            }

            @Override
            public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
                if (abort.get()) {
                    return;
                }
                // Events other than type 1 are ignored, and this matches the mask returned by
                // getChangeTypeMask.
                if (event.isEventType(1)) {
                    // Only the first matching event is applied, each row gets one progress unit,
                    // and the listener is then removed.
                    if (isDone.compareAndSet(false, true)) {
                        SymbolData sd = event.getSymbolData();
                        int errNum = event.getError();
                        if (errNum == 0) {
                            if (wrapper != null) {
                                wrapper.setSymbolData(sd);
                                wrapper.setSymbolDataIsDone();
                                updateProgress(1);
                            } else {
                                if (wrapperList != null && wrapperList.size() > 0) {
                                    for (ImportRowWrapper wrapper : wrapperList) {
                                        wrapper.setSymbolData(sd);
                                        wrapper.setSymbolDataIsDone();
                                        updateProgress(1);
                                    }
                                }
                            }
                        } else {
                            String errorStr = "Error subscribing to symbol = " + wrapper.getSymbol() + ", " + errNum + ":" + ServerConstants.getNameOfError(errNum);
                            if (wrapper != null) {
                                wrapper.addError(errorStr);
                                wrapper.setSymbolDataIsDone();
                                updateProgress(1);
                            } else {
                                if (wrapperList != null && wrapperList.size() > 0) {
                                    for (ImportRowWrapper wrapper : wrapperList) {
                                        wrapper.addError(errorStr);
                                        wrapper.setSymbolDataIsDone();
                                        updateProgress(1);
                                    }
                                }
                            }
                        }
                        UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(sd, this);
                    }
                }
            }

            /**
             * Asks for events of type 1 only; symbolChanged tests for the same type.
             */
            public int getChangeTypeMask() {
                return 1;
            }
        }
    }


    /**
     * One imported row. The constructor reads and normalizes the row's cells; each row carries its
     * own error list and two completion flags, one for the option lookup and one for symbol data.
     * The row list is shared with the caller, so resolved values written here change the caller's
     * data.
     */
    private static final class ImportRowWrapper {
        private String symbol = null;
        private String underlier = null;
        private String expireDateStr = null;
        private Date expireDate = null;
        private String callPut = null;
        private String strikePrice = null;
        private String optionType = STANDARD;

        /**
         * Index into parsedData, not relative to the starting row.
         */
        private int rowIndex = -1;
        private List<String> rowData = null;

        /**
         * Guards errors, because callbacks can add errors while the worker thread polls hasErrors.
         */
        private Object errorsLock = new Object();
        private List<String> errors = null;

        private OptionData optionData = null;
        private SymbolData symbolData = null;

        /**
         * The polling loop reads these; the constructor never sets them, and the task or a
         * callback must set them for every row.
         */
        private AtomicBoolean isOptionDone = new AtomicBoolean(false);
        private AtomicBoolean isSymbolDataDone = new AtomicBoolean(false);

        /**
         * setSymbol must run before setOptionType, which reads the symbol to choose a replacement
         * cell value. A non-blank expiration date cell wins over the deprecated month cell.
         */
        public ImportRowWrapper(int rowIndex, List<String> rowData, OptionImportColumns columns) {
            this.rowIndex = rowIndex;
            this.rowData = rowData;

            String symbol = getDataValueAt(columns.symbolColumn);
            String underlier = getDataValueAt(columns.rootColumn);
            String expDate = getDataValueAt(columns.expireDateColumn);
            String expMonthOld = getDataValueAt(columns.expireMonthDeprecatedColumn);
            String callPut = getDataValueAt(columns.callPutColumn);
            String strikePrice = getDataValueAt(columns.strikePriceColumn);
            String optionType = getDataValueAt(columns.optionTypeColumn);

            setSymbol(symbol);
            setUnderlier(underlier);
            if (expDate != null && expDate.length() > 0) {
                setExpireDate(expDate);
            } else {
                setExpireDate(expMonthOld);
            }
            setCallPut(callPut);
            setStrikePrice(strikePrice);
            setOptionType(columns.optionTypeColumn, optionType);
        }

        /**
         * Drops every reference, including the lock, once the task no longer needs this row.
         */
        public void dispose() {
            symbol = null;
            underlier = null;
            expireDateStr = null;
            expireDate = null;
            callPut = null;
            strikePrice = null;
            optionType = null;
            rowData = null;
            errorsLock = null;
            errors = null;
            optionData = null;
            symbolData = null;
        }

        /**
         * Trims the cell and turns a missing cell or column into "", so setters never receive
         * null.
         */
        private String getDataValueAt(int column) {
            String value = null;
            if (column >= 0 && rowData != null && column < rowData.size()) {
                value = rowData.get(column);
            }
            if (value == null) {
                value = "";
            } else {
                value = value.trim();
            }
            return value;
        }

        /**
         * True when any option part is present, or when there is none but the symbol ends with
         * ",O" in any case.
         */
        public boolean isPossibleOption() {
            if (!this.haveSomeOptionInfo()) {
                if (symbol == null || !symbol.toUpperCase().endsWith(",O")) {
                    return false;
                }
            }
            return true;
        }

        /**
         * The expiration counts only if it parsed, because expireDateStr is set only on a
         * successful parse.
         */
        public boolean haveAllOptionInfo() {
            return !(Strings.isNullOrEmpty(underlier) ||
                    Strings.isNullOrEmpty(expireDateStr) ||
                    Strings.isNullOrEmpty(callPut) ||
                    Strings.isNullOrEmpty(strikePrice));
        }

        /**
         * Note that a row can have neither all nor no option info; addMissingInfoErrors reports
         * each blank part in that case.
         */
        public boolean haveNoOptionInfo() {
            return Strings.isNullOrEmpty(underlier) &&
                    Strings.isNullOrEmpty(expireDateStr) &&
                    Strings.isNullOrEmpty(callPut) &&
                    Strings.isNullOrEmpty(strikePrice);
        }

        public boolean haveSomeOptionInfo() {
            return !Strings.isNullOrEmpty(underlier) ||
                    !Strings.isNullOrEmpty(expireDateStr) ||
                    !Strings.isNullOrEmpty(callPut) ||
                    !Strings.isNullOrEmpty(strikePrice);
        }

        public List<String> getRowData() {
            return rowData;
        }

        public int getRowIndex() {
            return rowIndex;
        }

        /**
         * One more than the index; a row at index 1 under a header at index 0 is reported as row
         * 2.
         */
        public int getRowNumber() {
            return rowIndex + 1;
        }

        /**
         * Marks both lookups finished so the polling loop stops waiting for this row.
         */
        public void setDone() {
            isOptionDone.set(true);
            isSymbolDataDone.set(true);
        }

        public boolean isOptionDone() {
            return isOptionDone.get();
        }

        public void setOptionIsDone() {
            isOptionDone.set(true);
        }

        public boolean isSymbolDataDone() {
            return isSymbolDataDone.get();
        }

        public void setSymbolDataIsDone() {
            isSymbolDataDone.set(true);
        }

        public String getSymbol() {
            return symbol;
        }

        private void setSymbol(String inSymbol) {
            this.symbol = inSymbol;
        }

        public SymbolData getSymbolData() {
            return symbolData;
        }

        public void setSymbolData(SymbolData symbolData) {
            this.symbolData = symbolData;
        }

        public OptionData getOptionData() {
            return optionData;
        }

        // Stores the resolved option and writes its parts back into the row's columns
        public void setOptionData(OptionData optionData, OptionImportColumns columns) {
            // A null option stores null and leaves the row cells unchanged.
            this.optionData = optionData;

            if (optionData != null) {
                String symbol = optionData.getDisplaySymbolString();
                String root = optionData.getUnderlierDisplayString();
                String expDataStr = optionData.getExpireDateDisplayString();
                String callPut = ((optionData.isCall()) ? CALL : PUT);
                String strikePrice = optionData.getStrikePriceString();
                String optionType = OptionTypeBitSet.getOptionTypeName(optionData.getOptionType());

                // The field keeps the display symbol without a suffix, while the symbol cell
                // receives it with ",O" appended.
                this.symbol = symbol;

                // The symbol cell is only replaced, never appended, unlike the option-part columns
                // below.
                if (columns.symbolColumn >= 0 && columns.symbolColumn < rowData.size()) {
                    String optionSymbol = symbol + ",O";
                    rowData.remove(columns.symbolColumn);
                    rowData.add(columns.symbolColumn, optionSymbol);
                }

                // Replacing by remove then add keeps the other cells in place. An index equal to
                // the row length appends the value, and a larger index is skipped. For a 3-cell
                // row, rootColumn 3 is appended but 5 is ignored.
                if (columns.rootColumn >= 0) {
                    if (columns.rootColumn < rowData.size()) {
                        rowData.remove(columns.rootColumn);
                        rowData.add(columns.rootColumn, root);
                    } else if (columns.rootColumn == rowData.size()) {
                        rowData.add(columns.rootColumn, root);
                    }
                }

                // Only one expiration cell is written: the date column when mapped, otherwise the
                // deprecated month column.
                if (columns.expireDateColumn != -1) {
                    if (columns.expireDateColumn < rowData.size()) {
                        rowData.remove(columns.expireDateColumn);
                        rowData.add(columns.expireDateColumn, expDataStr);
                    } else if (columns.expireDateColumn == rowData.size()) {
                        rowData.add(columns.expireDateColumn, expDataStr);
                    }
                } else if (columns.expireMonthDeprecatedColumn != -1) {
                    if (columns.expireMonthDeprecatedColumn < rowData.size()) {
                        rowData.remove(columns.expireMonthDeprecatedColumn);
                        rowData.add(columns.expireMonthDeprecatedColumn, expDataStr);
                    } else if (columns.expireMonthDeprecatedColumn == rowData.size()) {
                        rowData.add(columns.expireMonthDeprecatedColumn, expDataStr);
                    }
                }

                if (columns.callPutColumn != -1) {
                    if (columns.callPutColumn < rowData.size()) {
                        rowData.remove(columns.callPutColumn);
                        rowData.add(columns.callPutColumn, callPut);
                    } else if (columns.callPutColumn == rowData.size()) {
                        rowData.add(columns.callPutColumn, callPut);
                    }
                }

                if (columns.strikePriceColumn != -1) {
                    if (columns.strikePriceColumn < rowData.size()) {
                        rowData.remove(columns.strikePriceColumn);
                        rowData.add(columns.strikePriceColumn, strikePrice);
                    } else if (columns.strikePriceColumn == rowData.size()) {
                        rowData.add(columns.strikePriceColumn, strikePrice);
                    }
                }

            }
        }

        public String getUnderlier() {
            return underlier;
        }

        private void setUnderlier(String inUnderlier) {
            underlier = inUnderlier;
        }

        public Date getExpireDate() {
            return expireDate;
        }

        /**
         * Blank input leaves the date unset without error. Unparseable text records an
         * invalid-format error and leaves both the date and expireDateStr null, so the row no
         * longer counts as having an expiration.
         */
        private void setExpireDate(String expDateStr) {
            if (!Strings.isNullOrEmpty(expDateStr)) {
                Date expDate = parseExpireDateString(expDateStr);
                if (expDate != null) {
                    this.expireDate = expDate;
                    this.expireDateStr = expDateStr;
                } else {
                    addError(getInvalidDateFormatMsg(expDateStr));
                }
            }
        }

        public boolean isCall() {
            // Only the canonical values stored by setCallPut can match.
            return callPut != null && CALL.equalsIgnoreCase(callPut);
        }

        public boolean isPut() {
            return callPut != null && PUT.equalsIgnoreCase(callPut);
        }

        /**
         * Accepts "call", "c", "put" or "p" in any case and stores CALL or PUT; anything else
         * records an error and leaves the value null.
         */
        private void setCallPut(String inCallPut) {
            if (!Strings.isNullOrEmpty(inCallPut)) {
                if (inCallPut.equalsIgnoreCase("call") || inCallPut.equalsIgnoreCase("c")) {
                    this.callPut = CALL;
                } else if (inCallPut.equalsIgnoreCase("put") || inCallPut.equalsIgnoreCase("p")) {
                    this.callPut = PUT;
                } else {
                    this.addError(stringBundle.getString("tipreview.err.callput.parameter"));
                }
            }
        }

        public String getStrikePrice() {
            return strikePrice;
        }

        /**
         * Thousands separators are removed, so "1,250" is stored as "1250"; other characters are
         * kept.
         */
        private void setStrikePrice(String inStrikePrice) {
            if (!Strings.isNullOrEmpty(inStrikePrice)) {
                inStrikePrice = inStrikePrice.replaceAll(",", "");
                strikePrice = inStrikePrice;
            }
        }

        public String getOptionType() {
            return optionType;
        }

        /**
         * A recognized name is kept as typed in any case. An unrecognized name in a mapped column
         * has its cell overwritten with Standard when the symbol is blank, or cleared otherwise.
         * The field always ends up holding Standard when the input was blank or unrecognized.
         */
        private void setOptionType(int optionTypeColumn, String inOptionType) {
            String optionType = null;
            if (!Strings.isNullOrEmpty(inOptionType)) {
                boolean foundValidType = false;
                for (int index = 0; index < OptionTypeBitSet.NAMES.length; index++) {
                    if (inOptionType.equalsIgnoreCase(OptionTypeBitSet.NAMES[index])) {
                        optionType = inOptionType;
                        foundValidType = true;
                        break;
                    }
                }
                if (!foundValidType && optionTypeColumn != -1) {
                    // Relies on setSymbol having run first; getDataValueAt never yields null, so
                    // isEmpty is reached safely.
                    if (symbol.isEmpty()) {
                        rowData.set(optionTypeColumn, STANDARD);
                    } else {
                        rowData.set(optionTypeColumn, "");
                    }
                }
            } else if (optionTypeColumn != -1 && rowData.size() == optionTypeColumn) {
                // A blank type is filled in only when the column falls just past the end of the
                // row; a blank cell already inside the row is left as it is.
                rowData.add(optionTypeColumn, STANDARD);
            }
            if (optionType == null) {
                optionType = STANDARD;
            }
            this.optionType = optionType;
        }

        /**
         * Rows with a symbol need no parts. A row with no symbol and no parts gets the
         * symbol-missing error; otherwise each blank part gets its own error.
         */
        public void addMissingInfoErrors() {
            if (!Strings.isNullOrEmpty(symbol)) {
                return;
            }
            if (this.haveNoOptionInfo()) {
                addError(stringBundle.getString("tipreview.err.symbol.missing"));
            } else if (this.haveSomeOptionInfo()) {
                if (Strings.isNullOrEmpty(underlier)) {
                    addError(stringBundle.getString("tipreview.err.root.missing"));
                }
                if (Strings.isNullOrEmpty(expireDateStr)) {
                    addError(stringBundle.getString("tipreview.err.expmonth.missing"));
                }
                if (Strings.isNullOrEmpty(callPut)) {
                    addError(stringBundle.getString("tipreview.err.callput.missing"));
                }
                if (Strings.isNullOrEmpty(strikePrice)) {
                    addError(stringBundle.getString("tipreview.err.strikeprice.missing"));
                }
            }
        }

        /**
         * True as soon as any error was recorded, whether from parsing, validation, lookup or
         * timeout.
         */
        public boolean hasErrors() {
            boolean hasErrors = false;
            synchronized (errorsLock) {
                hasErrors = errors != null && errors.size() > 0;
            }
            return hasErrors;
        }

        /**
         * Each error becomes prefix, row number, ": " and message in inErrorList. For example a
         * timeout on index 4 reads prefix + "5: timed out waiting...". The non-blank errors go to
         * basketException under the zero-based index as one batch.
         */
        public void getErrors(List<String> inErrorList, BasketExecutionException basketException) {
            synchronized (errorsLock) {
                if (errors != null && errors.size() > 0) {
                    List<String> exceptionErrorsList = new ArrayList<String>();
                    for (String error : errors) {
                        if (error != null) {
                            // Removes the leading colon that the timeout messages carry, so they
                            // read cleanly after the ": " separator.
                            if (error.startsWith(":")) {
                                error = error.substring(1);
                            }
                            StringBuilder builder = new StringBuilder(error.length() + 10);
                            builder.append(ERROR_ROW_PREFIX).append(getRowNumber());
                            builder.append(": ").append(error);
                            inErrorList.add(builder.toString());
                            // Errors that are blank once line breaks are collapsed still appear in
                            // the display list but are left out of the exception.
                            String errorNoNewLines = error.replace("\n", " ").trim();
                            if (errorNoNewLines.isEmpty()) {
                            } else {
                                exceptionErrorsList.add(error.trim());
                            }
                        }
                    }
                    if (!exceptionErrorsList.isEmpty()) {
                        basketException.addOrderError(getRowIndex(), exceptionErrorsList);
                    }
                }
            }
        }

        /**
         * Every stored error ends with one trailing newline, and an identical text is kept only
         * once. "bad date" and "bad date\n" both become the same single entry.
         */
        public void addError(String errorIn) {
            StringBuilder builder = new StringBuilder(errorIn.length() + 16);
            builder.append(errorIn);
            if (!errorIn.endsWith("\n")) {
                builder.append("\n");
            }
            String errorStr = builder.toString();
            synchronized (errorsLock) {
                if (errors == null) {
                    errors = new ArrayList<String>();
                }
                if (!errors.contains(errorStr)) {
                    errors.add(errorStr);
                }
            }
        }

        /**
         * Tries each pattern of EXPIRE_DATE_FORMATS in order and returns the first successful
         * parse, or null if none parses. SimpleDateFormat.parse reads from the start of the text
         * and may ignore trailing characters, so pattern order decides ambiguous input.
         */
        private static Date parseExpireDateString(String dateString) {
            for (String dateFormat : TIOptionColumns.EXPIRE_DATE_FORMATS) {
                Date date = null;
                // A new formatter per attempt, since SimpleDateFormat instances are not
                // thread-safe.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
                try {
                    date = simpleDateFormat.parse(dateString);
                } catch (ParseException e) {
                }

                if (date != null) {
                    return date;
                }
            }
            return null;
        }

        /**
         * The localized message wraps the offending text between two bundle strings.
         */
        private static String getInvalidDateFormatMsg(String invalidData) {
            return stringBundle.getString("tipreview.expmonth.value")
                    + invalidData
                    + stringBundle.getString("tipreview.invalidformat");
        }
    }

    /**
     * Column indexes into each row list, where -1 means the column is not mapped; the task reads
     * them as a snapshot set up by the caller.
     */
    public static class OptionImportColumns {
        public int symbolColumn = -1;
        public int rootColumn = -1;
        public int expireDateColumn = -1;
        public int expireMonthDeprecatedColumn = -1;
        public int callPutColumn = -1;
        public int strikePriceColumn = -1;
        public int optionTypeColumn = -1;

        /**
         * Symbol, underlier, call/put, strike and at least one of the two expiration columns must
         * all be mapped for an option import.
         */
        public boolean isMissingRequiredOptionColumn() {
            boolean result = false;
            if (symbolColumn == -1 ||
                    rootColumn == -1 ||
                    (expireDateColumn == -1 && expireMonthDeprecatedColumn == -1) ||
                    callPutColumn == -1 ||
                    strikePriceColumn == -1) {
                result = true;
            }
            return result;
        }

        /**
         * A fixed explanation, then the bundle's missing-fields label, then each unmapped required
         * column joined by ", " in the order symbol, underlier, expiration, strike, call/put. With
         * only root and strike unmapped, the list is the underlier title, then the strike title.
         */
        public String getMissingRequiredColumnsMsg() {
            StringBuilder sb = new StringBuilder("The Symbol, " + DEF_UNDERLIER_TITLE + ", " + DEF_EXPIRE_DATE_TITLE + ", " + DEF_CALL_PUT_TITLE + " and " + DEF_STRIKE_PRICE_TITLE + " are all required fields for an Option import.\nPlease verify the import file contains all of these fields.\n\n");
            boolean first = true;
            sb.append(stringBundle.getString("tipreview.err.missingfields"));
            if (symbolColumn == -1) {
                if (!first) {
                    sb.append(", ");
                }
                first = false;
                sb.append(DEF_SYMBOL_TITLE);
            }
            if (rootColumn == -1) {
                if (!first) {
                    sb.append(", ");
                }
                first = false;
                sb.append(DEF_UNDERLIER_TITLE);
            }
            if (expireDateColumn == -1 && expireMonthDeprecatedColumn == -1) {
                if (!first) {
                    sb.append(", ");
                }
                first = false;
                sb.append(DEF_EXPIRE_DATE_TITLE);
            }
            if (strikePriceColumn == -1) {
                if (!first) {
                    sb.append(", ");
                }
                first = false;
                sb.append(DEF_STRIKE_PRICE_TITLE);
            }
            if (callPutColumn == -1) {
                if (!first) {
                    sb.append(", ");
                }
                first = false;
                sb.append(DEF_CALL_PUT_TITLE);
            }
            return sb.toString();
        }
    }

    /**
     * Receives both values as null for early exits. Otherwise it receives the row-prefixed error
     * strings and the exception holding the same errors.
     */
    public interface ParseOptionsListener {
        void parseOptionsComplete(List<String> errors, BasketExecutionException basketException);
    }

    /**
     * Called by the task in the order initCountAndWaitForMonitor, start, then updateProgress; the
     * units reported add up to at most the initial count.
     */
    public interface ProgressUpdater {
        boolean initCountAndWaitForMonitor(int count);

        void start();

        void updateProgress(int count);

        void dispose();
    }
}
