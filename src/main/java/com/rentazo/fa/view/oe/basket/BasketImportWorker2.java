/*
 * Runs each field validator's data drop off the event thread and reports progress to the progress
 * dialog. doInBackground hands every validator's column definitions, data and symbol data to the
 * dialog's worker2Drop, then publishes that validator. process runs on the event thread with
 * batches of published validators, adds their count to a running total and shows it. done passes
 * the first validator's column definitions to worker2Finish, and process and done skip the dialog
 * when it is null.
 */
package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.view.tableimport.TIColumnDefinitionEntry;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingWorker;

public class BasketImportWorker2 extends SwingWorker<List<BasketImportFieldValidator>, BasketImportFieldValidator>
{
    private final BasketImportProgressDialog parent;
    private final List<BasketImportFieldValidator> fieldValidators;
    /**
     * Running total of published validators. publish may merge several items into one process
     * call, so each call adds its chunk size rather than one.
     */
    private final AtomicInteger processedCount = new AtomicInteger(0);

    public BasketImportWorker2(final BasketImportProgressDialog parent, final List<BasketImportFieldValidator> fieldValidators)
    {
        this.parent = parent;
        this.fieldValidators = fieldValidators;
    }

    @Override
    protected void done()
    {
        if (this.parent != null)
        {
            // With no validators the columns are null; otherwise only the first validator's
            // definitions are passed on.
            TIColumnDefinitionEntry[] columns = (this.fieldValidators == null || this.fieldValidators.isEmpty())
                    ? null
                    : this.fieldValidators.get(0).getColumnDefs();
            this.parent.worker2Finish(columns);
        }
    }

    @Override
    protected void process(final List<BasketImportFieldValidator> chunks)
    {
        this.processedCount.addAndGet(chunks.size());
        if (this.parent != null)
        {
            this.parent.setProcessedCount(this.processedCount.get());
        }
    }

    @Override
    protected List<BasketImportFieldValidator> doInBackground() throws Exception
    {
        for (BasketImportFieldValidator validator : this.fieldValidators)
        {
            TIColumnDefinitionEntry[] columns = validator.getColumnDefs();
            List<String>[] data = validator.getData();
            this.parent.worker2Drop(columns, data, 0, validator.getSymbolData());
            publish(validator);
        }

        // Results reach the dialog through its callbacks, so get() on this worker yields null.
        return null;
    }
}
