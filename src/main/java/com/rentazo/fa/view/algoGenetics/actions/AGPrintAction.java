/*
 * Hands the view to the shared PDF printer's algoGenetics routine when the action fires.
 */
package com.rentazo.fa.view.algoGenetics.actions;

import com.rentazo.fa.printing.PDFPrint;
import com.rentazo.fa.view.algoGenetics.AGView;

public class AGPrintAction extends AGAction {
    /**
     * Read once from the shared bundle when the class initialises.
     */
    public static final String STRATEGY_STRING = stringBundle.getString("AGPA_StrategyString");

    void doAction(AGView agView) {
        PDFPrint.instance().printAlgoGenetics(agView, true);
    }
}
