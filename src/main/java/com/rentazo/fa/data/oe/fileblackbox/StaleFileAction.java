package com.rentazo.fa.data.oe.fileblackbox;

/**
 * What file order processing does with a file that is older than the stale age when it is found.
 */
public enum StaleFileAction
{
    /** Process it like any other file. */
    PROCESS,
    /** Move it to the skipped directory without processing it. */
    SKIP,
    /** Ask the user whether to process it; when declined it is skipped. */
    CONFIRM
}
