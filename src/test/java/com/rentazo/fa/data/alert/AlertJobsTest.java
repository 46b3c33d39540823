package com.rentazo.fa.data.alert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.alert.template.AlertTemplate;
import com.rentazo.fa.data.alert.template.AlertTemplateCollection;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.tm.tmjobs.LocalSettingsUser;
import com.rentazo.fa.event.alert.AlertLogEvent;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.view.alert.AlertServerMessageService;
import com.rentazo.fa.view.alert.AlertState;
import com.rentazo.fa.view.alert.AlertsOnOrderDialog;
import com.rentazo.fa.view.alert.orders.AlertExpressionComponent;
import com.rentazo.fa.view.alert.orders.OrderAlertTable;
import com.rentazo.fa.view.alert.orders.OrderAlertTableModel;
import com.rentazo.fa.view.alert.popup.AlertHeadlessDialog;
import com.rentazo.fa.view.alert.popup.AlertTitlePanel;
import com.rentazo.stubserver.oe.OrderServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JLayer;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import com.rentazo.fa.data.tm.tmjobs.StandInSession;

/**
 * The Alerts window's jobs against the order stand-in's alert service: the service's kinds and
 * templates load (a price template leaving its level for the user to give), a basic high alert
 * under the symbol's price fires on the stand-in's quote and hands its Alert Log row the symbol's
 * data though no window has the symbol open, an order alert made from the "Order
 * Filled" template fires for no order it is not on, and put on two orders in the Alert Selection is
 * listed checked on both and stays on one when taken off the other (then listed as on only some
 * of the two), then fires when that one fills but not when the other fills, modified it shows
 * its new definition in the Custom Alerts table, and a basic alert without a symbol is not sent.
 */
class AlertJobsTest
{
    private final BlockingQueue<OEMessage> fired = new LinkedBlockingQueue<>();
    private final BlockingQueue<OEMessage> put = new LinkedBlockingQueue<>();
    private final BlockingQueue<AlertLogEvent> logged = new LinkedBlockingQueue<>();

    /** asked on the event thread: another thread may see a dialog still being built as showing */
    private static void await(BooleanSupplier condition, String what) throws Exception
    {
        boolean[] met = new boolean[1];
        long end = System.currentTimeMillis() + 10_000;
        do
        {
            Thread.sleep(50);
            SwingUtilities.invokeAndWait(() -> met[0] = condition.getAsBoolean());
        }
        while (!met[0] && System.currentTimeMillis() < end);
        assertTrue(met[0], what);
    }

    private OEMessage nextFire() throws InterruptedException
    {
        OEMessage message = fired.poll(10, TimeUnit.SECONDS);
        assertNotNull(message, "no alert fired");
        return message;
    }

    /**
     * Opens the Alert Selection on the orders, as right-click > View/Edit Alerts on Orders does, and
     * waits for the service's answer; its only row is the one order alert.
     */
    private static AlertsOnOrderDialog selection(String... orders) throws Exception
    {
        SwingUtilities.invokeLater(() -> new AlertsOnOrderDialog(null, Arrays.asList(orders)));
        AlertsOnOrderDialog[] dialog = new AlertsOnOrderDialog[1];
        await(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof AlertsOnOrderDialog && w.isShowing()
                && table(dialog[0] = (AlertsOnOrderDialog) w).getModel().getRowCount() == 1), "no alert listed");
        return dialog[0];
    }

    private static JTable table(AlertsOnOrderDialog dialog)
    {
        return (JTable) ((JScrollPane) dialog.getContentPane().getComponent(1)).getViewport().getView();
    }

    private static Boolean state(AlertsOnOrderDialog dialog) throws Exception
    {
        Boolean state = ((AlertState) table(dialog).getModel().getValueAt(0, 0)).getState();
        SwingUtilities.invokeAndWait(dialog::dispose);
        return state;
    }

    /** Ticks or clears the order alert and presses OK, then waits for the service's answer. */
    private void choose(AlertsOnOrderDialog dialog, boolean on) throws Exception
    {
        SwingUtilities.invokeAndWait(() -> {
            table(dialog).getModel().setValueAt(on, 0, 0);
            ((JButton) ((Container) dialog.getContentPane().getComponent(2)).getComponent(1)).doClick();
        });
        assertNotNull(put.poll(10, TimeUnit.SECONDS), "the choice was not answered");
    }

    @Test
    void priceAndOrderAlertsFire() throws Exception
    {
        LocalSettingsUser.install().setUserID("alice");
        StandInSession.collect(this, fired, message -> message.getID() == 0xC01C);
        StandInSession.collect(this, put, message -> message.getID() == 49178 || message.getID() == 49179);
        EventRegistry.addListener("AlertLogEvent", new EREventListener(this) {
            @Override
            public void doEvent(EventObject event)
            {
                logged.add((AlertLogEvent) event);
            }
        });
        try (OrderServer server = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start())
        {
            StandInSession.logOn(server, "alice", "alice1");
            AlertServerMessageService service = AlertServerMessageService.instance();
            service.setServiceAvailable(true);
            await(service::isAlertingStarted, "alerting did not start");
            assertNotNull(AlertOnTypeCollection.instance().getAlertOnTypeById(1));
            assertEquals(4, AlertTemplateCollection.instance().size());
            // a price template leaves its level to the user: the alert editor refuses its definition
            // until the level's placeholder is replaced
            AlertTemplate up = AlertTemplateCollection.instance().getAll().stream()
                    .filter(t -> "Price Crosses Up".equals(t.getTitle())).findFirst().get();
            assertFalse(new AlertExpressionComponent(new Alert(up.getMessage().deepCopy())).isCriteriaValid(new ArrayList<>(), false));

            Alert high = BasicAlertUtil.createBasicAlert("IBM", 1.0, "1", false, BasicAlertUtil.HIGH, null);
            high.addField(new OEFieldString(49292, "basic"));
            assertTrue(AlertServerMessageUtil.sendAddAlert(high.getMessage()));
            await(() -> AlertCollection.instance().getAlertById(high.getId()) != null, "the alert was not added");
            OEMessage fire = nextFire();
            assertEquals(high.getId(), fire.getString(49186));
            assertFalse(fire.getBooleanValue(49199), "a once-only alert stays active after firing");
            // its Alert Log row gets IBM's data to subscribe, though no window has IBM open
            AlertLogEvent log = logged.poll(10, TimeUnit.SECONDS);
            assertEquals("IBM", log.getSymbolData().getDisplaySymbolString(), "the log row got no symbol data");

            AlertTemplate filled = AlertTemplateCollection.instance().getAll().stream()
                    .filter(t -> "Order Filled".equals(t.getTitle())).findFirst().get();
            Alert onFill = filled.createSymbolAlertFromTemplate(null, null);
            assertTrue(AlertServerMessageUtil.sendAddAlert(onFill.getMessage()));
            await(() -> AlertCollection.instance().getAlertById(onFill.getId()) != null, "the order alert was not added");
            // on no order yet, it does not fire when one fills
            OEServerConnection.sendMessage(StandInSession.limitBuy("A3", 10001, "KO", 61.50, 100));

            // put on two orders, the order alert is listed checked on both; taken off one, it stays on the other
            choose(selection("A1", "A2"), true);
            assertTrue(state(selection("A1", "A2")));
            choose(selection("A2"), false);
            assertTrue(state(selection("A1")));
            assertFalse(state(selection("A2")));
            // asked on both again, it is listed as on some of them, not as on both
            assertNull(state(selection("A1", "A2")), "an alert on one of the orders is listed as on both");

            // it fires for the order it is on, not for the one it was taken off: the KO and MSFT
            // orders fill first, so a fire for either would come before the IBM one's
            OEServerConnection.sendMessage(StandInSession.limitBuy("A2", 10001, "MSFT", 410.50, 100));
            OEServerConnection.sendMessage(StandInSession.limitBuy("A1", 10001, "IBM", 140.25, 100));
            fire = nextFire();
            assertEquals(onFill.getId(), fire.getString(49186));
            assertEquals("IBM", fire.getString(19), "the order alert fired on an order it is not on");

            // modified, the order alert reaches the Custom Alerts row and its Edit dialog as the service took it
            OrderAlertTableModel customAlerts = new OrderAlertTableModel();
            Alert rejected = new Alert(onFill.getMessage().deepCopy());
            rejected.setExpression("Order.Status == 'Rejected'");
            assertTrue(AlertServerMessageUtil.sendModifyAlert(rejected));
            await(() -> rejected.getExpression().equals(customAlerts.getAlertAt(0).getExpression()), "the row keeps the old definition");

            Alert noSymbol = BasicAlertUtil.createBasicAlert(null, 1.0, "1", false, BasicAlertUtil.LOW, null);
            noSymbol.addField(new OEFieldString(49292, "basic"));
            assertFalse(AlertServerMessageUtil.sendAddAlert(noSymbol.getMessage()));
        }
        finally
        {
            OEServerConnection.sendLogoff();
            EventRegistry.removeListener("OEMessageReceivedEvent", this);
            EventRegistry.removeListener("AlertLogEvent", this);
        }
    }

    /**
     * A fired alert's popup, which cannot be resized, moves when the user drags it by its edge,
     * as it does when dragged by its middle.
     */
    @Test
    void alertPopupMovesWhenDraggedByItsEdge() throws Exception
    {
        LocalSettingsUser.install();
        JPanel content = new JPanel();
        content.setPreferredSize(new Dimension(200, 100));
        AlertHeadlessDialog[] popup = new AlertHeadlessDialog[1];
        SwingUtilities.invokeAndWait(() -> {
            popup[0] = new AlertHeadlessDialog(null, content, "Market Data Alerts");
            popup[0].setLocation(300, 300);
            popup[0].setVisible(true);
        });
        await(content::isShowing, "the popup did not show");
        SwingUtilities.invokeAndWait(() -> {
            // pressed 5 pixels inside its left edge, halfway down, and dragged 40 pixels right
            Component layer = SwingUtilities.getAncestorOfClass(JLayer.class, content);
            Component under = SwingUtilities.getDeepestComponentAt(layer, 5, layer.getHeight() / 2);
            Point at = new Point(5, layer.getHeight() / 2);
            SwingUtilities.convertPointToScreen(at, layer);
            Point local = new Point(at);
            SwingUtilities.convertPointFromScreen(local, under);
            int x = popup[0].getX();
            under.dispatchEvent(new MouseEvent(under, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                    InputEvent.BUTTON1_DOWN_MASK, local.x, local.y, at.x, at.y, 1, false, MouseEvent.BUTTON1));
            under.dispatchEvent(new MouseEvent(under, MouseEvent.MOUSE_DRAGGED, System.currentTimeMillis(),
                    InputEvent.BUTTON1_DOWN_MASK, local.x + 40, local.y, at.x + 40, at.y, 0, false, MouseEvent.NOBUTTON));
            assertEquals(x + 40, popup[0].getX(), "the popup did not follow the drag");
            popup[0].dispose();
        });
    }

    /** The Custom Alerts table, its columns put in reverse order and its layout saved, loads in that order. */
    @Test
    void customAlertsTableLoadsItsSavedColumnOrder()
    {
        LocalSettingsUser.install();
        OrderAlertTableModel model = new OrderAlertTableModel();
        OrderAlertTable saved = new OrderAlertTable(model);
        for (int c = 1; c < saved.getColumnCount(); c++)
        {
            saved.moveColumn(c, 0);
        }
        SettingsData layout = new SettingsData(0, "layout");
        saved.saveLayout("Custom", layout);
        OrderAlertTable loaded = new OrderAlertTable(model);
        loaded.loadLayout("Custom", layout);
        for (int c = 0; c < saved.getColumnCount(); c++)
        {
            assertEquals(saved.convertColumnIndexToModel(c), loaded.convertColumnIndexToModel(c), "column " + c);
        }
        model.cleanup();
    }

    /** The alert popup's title bar, its buttons put in place of the title, holds no title label under them. */
    @Test
    void alertPopupTitleBarHoldsOnlyItsButtons()
    {
        LocalSettingsUser.install();
        AlertTitlePanel panel = new AlertTitlePanel(false);
        JPanel buttons = new JPanel();
        panel.setTitleContentPanel(buttons);
        assertEquals(Arrays.asList(buttons), Arrays.asList(((Container) panel.getComponent(0)).getComponents()));
    }
}
