package com.rentazo.fa.view.oe.acct.posrecon;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class PosReconTableMouseListener extends MouseAdapter {

    private final ReasonPopupMenu popup;
    private final PosReconTable table;

    public PosReconTableMouseListener(PosReconTable table, int reasonColIndex) {
        this.table = table;
        this.popup = new ReasonPopupMenu(table);
    }

    @Override
    public void mousePressed(MouseEvent me) {
        Object source = me.getSource();

        // Only presses inside the reason header open the popup, at the press point; all other
        // presses are ignored.
        if (table.isPointInReasonHeader(me.getPoint())) {
            popup.show(me.getComponent(), me.getX(), me.getY());
        }
    }

}
