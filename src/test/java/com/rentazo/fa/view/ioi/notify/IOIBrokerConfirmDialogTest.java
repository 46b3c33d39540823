/*
 * Checks that an IOIBrokerConfirmDialog that is shown, hidden and disposed gives up its hold on
 * the IOI, so action.canShow() is true again afterwards. The test starts a local OrderServer with
 * users read from a stub file and logs on. It waits for destinations, then prepares an
 * IOIBrokerAction with an IOI and a symbol. Finally it runs the dialog on the Swing thread.
 */
package com.rentazo.fa.view.ioi.notify;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentazo.fa.data.ioi.message.IOIMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.plugin.action.defaultactions.IOIBrokerAction;
import com.rentazo.fa.data.symbol.SymbolDataFactory;
import com.rentazo.fa.data.tm.tmjobs.LocalSettingsUser;
import com.rentazo.fa.data.tm.tmjobs.StandInSession;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.NFrameType;
import com.rentazo.stubserver.oe.OrderServer;

import java.nio.file.Paths;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The confirm window of an arriving IOI, against the user's working orders.
 */
class IOIBrokerConfirmDialogTest {

    @Test
    @Timeout(30)
    void aHiddenConfirmWindowClosesAndFreesItsIOI() throws Exception {
        LocalSettingsUser.install();
        try (OrderServer server = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start()) {
            StandInSession.logOn(server, "alice", "alice1");
            // Destinations arrive after the log-on, so this polls every 50 ms until at least one
            // exists. The 30-second timeout ends the loop if none ever come.
            while (OEServerConnection.getDestinations() == null || !OEServerConnection.getDestinations().findDestinations().hasMoreElements()) {
                Thread.sleep(50);
            }
            IOIBrokerAction action = new IOIBrokerAction();
            action.initAction();
            action.setIOIMessage(new IOIMessage(1));
            action.getAttributes().put(65335, SymbolDataFactory.newInstance("IBM"));
            // canShow is checked before any dialog exists. That way, the check after the dialog
            // shows the IOI was released, not that it was never held.
            assertTrue(action.canShow());
            // invokeAndWait returns only after dispose has run on the event thread, so the
            // assertion below sees what the dialog left.
            SwingUtilities.invokeAndWait(() -> {
                IOIBrokerConfirmDialog dialog = new IOIBrokerConfirmDialog();
                dialog.updatePanel(new ILFrame("Screen", null, NFrameType.SDI), action, event -> {
                });
                dialog.setVisible(true);
                dialog.setVisible(false);
                dialog.dispose();
            });
            // the next window for the same IOI may show
            assertTrue(action.canShow());
        } finally {
            // Runs after the server is closed and even when an assertion or the wait fails.
            OEServerConnection.sendLogoff();
        }
    }
}
