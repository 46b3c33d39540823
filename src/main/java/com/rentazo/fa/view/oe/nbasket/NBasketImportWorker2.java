/*
 * Applies validated import rows to the parent dialog on a background thread, handing each
 * validator's data to worker2Drop and publishing it so the dialog's progress count advances. An
 * empty list makes it ask for an empty row instead. When finished, done() passes the column
 * definitions back through worker2Finish so the parent can complete the drop and close.
 */
package com.rentazo.fa.view.oe.nbasket;

import com.rentazo.fa.view.tableimport.TIColumnDefinitionEntry;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingWorker;

public class NBasketImportWorker2 extends SwingWorker<List<NBasketImportFieldValidator>, NBasketImportFieldValidator>
{
    private final List<NBasketImportFieldValidator> fieldValidators;
    private final NBasketImportProgressDialog parent;
    private final AtomicInteger processedCount = new AtomicInteger(0);

    public NBasketImportWorker2(NBasketImportProgressDialog parent,
                                List<NBasketImportFieldValidator> fieldValidators)
    {
        this.parent = parent;
        this.fieldValidators = fieldValidators;
    }

    @Override
    protected void done()
    {
        if (this.parent != null) {
            // Column definitions are taken from the first validator; for a null or empty list this
            // is null, so worker2Finish(null) is called.
            TIColumnDefinitionEntry[] columns = (this.fieldValidators != null) && !this.fieldValidators.isEmpty() ?
                    this.fieldValidators.get(0).getColumnDefs() :
                    null;

            this.parent.worker2Finish(columns);
        }
    }

    @Override
    protected void process(List<NBasketImportFieldValidator> chunks)
    {
        // Swing may merge several publish calls into one chunk, so the running total grows by the
        // chunk size; three merged publishes add 3.
        this.processedCount.addAndGet(chunks.size());
        if (this.parent != null) {
            this.parent.setProcessedCount(this.processedCount.get());
        }
    }

    @Override
    protected List<NBasketImportFieldValidator> doInBackground() throws Exception
    {
        // Runs once, before any row is dropped.
        this.parent.updateImportValues();

        if (this.fieldValidators.size() == 0) {
            this.parent.addEmptyRow();
        } else {

            for (NBasketImportFieldValidator validator : this.fieldValidators) {
                TIColumnDefinitionEntry[] columns = validator.getColumnDefs();
                List<String>[] data = validator.getData();
                // Start row 0 is used because each validator carries only its own row data, not
                // the whole file.
                this.parent.worker2Drop(columns, data, 0, validator.getSymbolData());
                publish(validator);
            }
        }

        // Nothing uses the result; done() works from fieldValidators instead.
        return null;
    }
}
