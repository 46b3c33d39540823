/*
 * Opens the report manager window owned by the main frame that the triggering event resolves to;
 * with no such frame it only prints a message.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.view.oe.reporting.ReportManagerFrame;
import com.rentazo.util.StringOut;

import java.awt.event.ActionEvent;

public class AdhocReportsAction extends ViewAction {
    private static final long serialVersionUID = -2712499303330354564L;

    @Override
    public void actionPerformed(ActionEvent e) {
        MainFrame parentFrame = getParentMainFrame(e);

        if (parentFrame != null) {
            // The new window is not stored, so each action opens another one.
            new ReportManagerFrame(parentFrame.getJFrame());
        } else {
            StringOut.println("AdhocReportsAction: Parent frame is null.");
        }
    }
}
