package com.rentazo.api.blockprint;

/**
 * Receives the block prints of an exchange, one event per print.
 */
public interface BlockPrintRecordListener {
    void handleBlockPrintEvent(BlockPrintRecordEvent blockPrintEvent);
}
