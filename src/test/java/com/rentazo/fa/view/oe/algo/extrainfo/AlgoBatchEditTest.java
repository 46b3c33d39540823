/*
 * Opens the batch-edit popup for a String parameter whose stored value is RISKARB-1 and presses OK
 * without editing, then checks that the stored value is unchanged. The whole test runs inside
 * invokeAndWait, so a failed assert reaches JUnit wrapped in an InvocationTargetException.
 */
package com.rentazo.fa.view.oe.algo.extrainfo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.rentazo.fa.data.oe.OEDestinationExtraInfoEntry;
import com.rentazo.fa.data.oe.algo.AlgoBatchEditParameter;
import com.rentazo.fa.data.oe.algo.extrainfo.ParameterValueExtraInfo;
import com.rentazo.fa.view.oe.algo.AlgoBatchEditInfo;

/**
 * Batch edit of an algo parameter across the orders of a confirm table.
 */
class AlgoBatchEditTest {

    @Test
    void confirmingTheTextEditorUnchangedKeepsTheStoredValue() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            OEDestinationExtraInfoEntry entry = new OEDestinationExtraInfoEntry();
            entry.setType("String");
            ParameterValueExtraInfo pvalue = new ParameterValueExtraInfo(entry);
            pvalue.setEntryValue("RISKARB-1");
            AlgoBatchEditInfo info = new AlgoBatchEditInfo();
            info.setBatchEditParameter(new AlgoBatchEditParameter("PairID", pvalue));
            // An empty listener, since the test reads only the parameter's value afterwards and
            // not what the listener is given.
            info.setListener(batchEditInfo -> { });

            AlgoBatchEditExtraInfo.getBatchEditPopup(info).doOkAction();

            assertEquals("RISKARB-1", pvalue.getEntryValue());
        });
    }
}
