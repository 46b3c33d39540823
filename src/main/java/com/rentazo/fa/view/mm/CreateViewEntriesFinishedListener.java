package com.rentazo.fa.view.mm;

/**
 * Listener for when CreateViewEntries worker is finished
 */
public interface CreateViewEntriesFinishedListener {

    /**
     * When the MMViewEntries are built, this callback will send them.
     * @param viewEntries sent when ready
     */
    void finished(MMViewEntries viewEntries);
}
