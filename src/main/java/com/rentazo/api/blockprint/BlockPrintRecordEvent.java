/*
 * Carries one block print record to a listener; the record is set once and cannot change.
 */
package com.rentazo.api.blockprint;

/**
 * Delivers one block print.
 */
public class BlockPrintRecordEvent {
    private final BlockPrintRecord record;

    public BlockPrintRecordEvent(BlockPrintRecord record) {
        this.record = record;
    }

    public BlockPrintRecord getRecord() {
        return record;
    }
}
