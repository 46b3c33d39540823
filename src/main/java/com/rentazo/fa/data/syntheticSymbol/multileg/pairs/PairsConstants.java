package com.rentazo.fa.data.syntheticSymbol.multileg.pairs;

/**
 * Names shared by the pairs ticket, its preferences and its order checks.
 */
public interface PairsConstants
{
    /** Title of the reference ID settings. */
    String REF_ID_TITLE = "Reference IDs";

    /** A pair has two legs. */
    int PAIRS_LEG_COUNT = 2;

    /** Values of a pairs leg's setup/unwind field (841). */
    String PAIRS_SETUP = "Setup";
    String PAIRS_UNWIND = "Unwind";
}
