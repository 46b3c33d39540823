package com.rentazo.fa.view.oe;

/**
 * implements increment type spinner with set field values and limited value range
 */
public class INCAIncrementMinFillEditor extends INCAIncrementEditor {

    /**
     * Must stay sorted ascending because the editor binary-searches it. The model stores these
     * entries as Doubles.
     */
    public static final int[] MINFILL_VALUES = new int[]{0,
                                                         1000, 2000, 3000, 4000, 5000, 6000, 7000, 8000, 9000, 10000,
                                                         15000,
                                                         25000, 50000, 100000};

    public INCAIncrementMinFillEditor() {
        this.setIncrement(MINFILL_VALUES);
    }
}
