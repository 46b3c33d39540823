package com.rentazo.fa.view.oe.acct.posrecon;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;

import org.junit.jupiter.api.Test;

/**
 * A position that only the order server reports lands among the reconciled rows, whose file side
 * is filled from the server's.
 */
class PosReconTableRowTest {

    @Test
    void aServerRowKeepsItsQuantityWhenReconciled() {
        OEMessage position = OEMessageFactory.createOEMessage();
        position.addField(new OEFieldLong(36, 100));
        PosReconTableRow row = new PosReconTableRow(position, true);

        row.duplicateInfo();

        assertEquals("100", row.getCurrentQty());
        assertEquals("100", row.getSourceQty());
    }
}
