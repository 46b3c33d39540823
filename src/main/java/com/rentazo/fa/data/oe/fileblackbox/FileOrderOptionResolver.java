/*
 * Guards option resolution before handing it to ImportOptionResolver. After dispose, or when rows
 * are null or empty, or the start row is negative, the listener is completed at once with two
 * nulls. The AtomicBoolean makes sure super.dispose runs at most once, even across threads.
 */
package com.rentazo.fa.data.oe.fileblackbox;

import com.rentazo.fa.data.symbol.ImportOptionResolver;
import com.rentazo.util.StringOut;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class FileOrderOptionResolver extends ImportOptionResolver  {

    private AtomicBoolean disposed = new AtomicBoolean(false);
    
    public void handleOptions(OptionImportColumns importColumns, List<List<String>> parsedRowsData, int startingDataRow, ParseOptionsListener param) {

        if (disposed.get())
        {
            // The listener is still completed, with nulls, even after disposal.
            StringOut.stackTrace("FileOrderOptionResolver called after disposed");
            param.parseOptionsComplete(null, null);
            return;
        }
            
        // Runs before the input checks, so it happens on empty input too.
        super.clearCurrentTask();
        
        if (parsedRowsData == null || parsedRowsData.size() == 0 || startingDataRow < 0) 
        {
            param.parseOptionsComplete(null, null);
            return;
        }

        super.resolveOptionParts(importColumns, parsedRowsData, startingDataRow, param);
    }

    @Override
    public void dispose()
    {
        // Only the first caller's compareAndSet succeeds; later calls do nothing.
        if (disposed.compareAndSet(false, true))
            super.dispose();
    }
}
