/*
 * Passes one spinner a number, then a reference parameter, then the number again through
 * setSpinnerData, and checks that getSpinnerData reads back the number.
 */
package com.rentazo.fa.view.algoGenetics.nodes;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.rentazo.fa.data.algoGenetics.AGInputParameter;
import com.rentazo.fa.view.NumberSpinner;

/**
 * AlgoGenetics Smart Orders node: the ratio column's one spinner editor serves every row.
 */
class SmartOrdersNodeTest {

    @Test
    void aNumericRatioEditedAfterAReferenceRatioShowsTheNumber() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // The model allows values from 1 to 1000 in steps of 1, so 5 is within its range.
            NumberSpinner spinner = new NumberSpinner(new SpinnerNumberModel(1, 1, 1000, 1));
            SmartOrdersNode.setSpinnerData(spinner, "5");
            SmartOrdersNode.setSpinnerData(spinner, AGInputParameter.getInputParameterReference("RATIO"));
            SmartOrdersNode.setSpinnerData(spinner, "5");
            assertEquals("5", SmartOrdersNode.getSpinnerData(spinner));
        });
    }
}
