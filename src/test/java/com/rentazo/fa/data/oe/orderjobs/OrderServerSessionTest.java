package com.rentazo.fa.data.oe.orderjobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldExchange;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOrderID;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributeFactory;
import com.rentazo.fa.data.oe.pending.OEPendingOrdersCollection;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;
import com.rentazo.fa.data.tm.tmjobs.LocalSettingsUser;
import com.rentazo.fa.data.tm.tmjobs.StandInSession;
import com.rentazo.fa.view.OEMessageCollector;
import com.rentazo.fa.view.oe.ModifyCustomTextAction;
import com.rentazo.fa.view.oe.OEAccountView;
import com.rentazo.stubserver.oe.OrderServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Change and Cancel of the account windows' working orders: a stop order sent by the ticket's
 * order action is held by the client's working orders; the order action handed the order's own
 * fields with a new size changes it, and the cancel the account windows build takes it out.
 */
class OrderServerSessionTest
{
    @Test
    @Timeout(30)
    void aWorkingOrderIsChangedAndCanceled() throws Exception
    {
        LocalSettingsUser.install();
        OEPendingOrdersCollection working = OEPendingOrdersCollection.getInstance();
        try (OrderServer server = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start())
        {
            StandInSession.logOn(server, "alice", "alice1");
            SingleOrderAction stop = new SingleOrderAction();
            stop.initAction();
            for (OEField field : List.of(new OEFieldLong(60, 10001), new OEFieldString(24, "ALICE-CASH"),
                    new OEFieldString(19, "IBM"), new OEFieldLong(26, 1), new OEFieldLong(27, 2), new OEFieldLong(22, 100),
                    new OEFieldPrice(61, 130.0), new OEFieldPrice(63, 130.0)))
            {
                stop.getAttributes().put(field.getID(), OrderAttributeFactory.oeAttributeFactory(field, true));
            }
            OEServerConnection.sendMessage(stop.createOEMessage());
            OEMessage order = await(working, row -> row.getLong(37).getInteger() == 100);
            assertTrue(order.canEdit() && order.canCancel());

            SingleOrderAction change = new SingleOrderAction();
            change.initAction();
            Enumeration<?> fields = order.getFields();
            while (fields.hasMoreElements())
            {
                OEField field = (OEField) fields.nextElement();
                change.getAttributes().put(field.getID(), OrderAttributeFactory.oeAttributeFactory(field, true));
            }
            change.getAttributes().put(22, OrderAttributeFactory.oeAttributeFactory(new OEFieldLong(22, 200), true));
            OEServerConnection.sendMessage(change.createOEMessage());
            order = await(working, row -> row.getLong(37).getInteger() == 200);

            OEAccountView.cancelOrder(null, order, false);
            for (int i = 0; i < 200 && !working.getPendingOrders().isEmpty(); i++)
            {
                Thread.sleep(50);
            }
            assertEquals(List.of(), working.getPendingOrders());
        }
        finally
        {
            OEServerConnection.sendLogoff();
        }
    }

    /**
     * Modify Custom Text of a working order, saved in its dialog: the stand-in changes the order
     * and sends it again with the text; Delete Stale Order then takes it out of the working orders.
     */
    @Test
    @Timeout(30)
    void aWorkingOrdersCustomTextIsChangedAndTheStaleOrderDeleted() throws Exception
    {
        LocalSettingsUser.install();
        OEPendingOrdersCollection working = OEPendingOrdersCollection.getInstance();
        try (OrderServer server = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start())
        {
            StandInSession.logOn(server, "alice", "alice1");
            OEMessage stop = StandInSession.stopBuy("T1", 10001, "KO", 64, 100);
            stop.addField(new OEFieldLong(29, 13));
            OEServerConnection.sendMessage(stop);
            OEMessage order = await(working, row -> true);

            OEMessageCollector selected = new OEMessageCollector() {
                public List<OrderMessage> getSelectedOEMessageList()
                {
                    return List.of(order);
                }

                public JComponent getOEMessageListParent()
                {
                    return null;
                }
            };
            ModifyCustomTextAction modify = new ModifyCustomTextAction(selected, ModifyCustomTextAction.CustomTextNumber.CTN_1);
            SwingUtilities.invokeLater(() -> modify.actionPerformed(null));
            JComboBox<?> text = null;
            while (text == null)
            {
                Thread.sleep(100);
                text = find(Window.getWindows(), JComboBox.class, "custom.text.combo");
            }
            JComboBox<?> combo = text;
            SwingUtilities.invokeAndWait(() -> {
                combo.setSelectedItem("hedgeko");
                find(Window.getWindows(), JOptionPane.class, null).setValue("Save");
            });
            OEMessage changed = await(working, row -> "hedgeko".equals(row.getString(1318)));

            OEServerConnectionImpl.deleteStaleOrder(10001, (OEFieldOrderID) changed.findField(17),
                    (OEFieldExchange) changed.findField(29), "stuck");
            for (int i = 0; i < 200 && !working.getPendingOrders().isEmpty(); i++)
            {
                Thread.sleep(50);
            }
            assertEquals(List.of(), working.getPendingOrders());
        }
        finally
        {
            OEServerConnection.sendLogoff();
        }
    }

    /** the first showing component of the type (of the name, when one is given) in the components */
    private static <T> T find(Component[] components, Class<T> type, String name)
    {
        for (Component component : components)
        {
            if (component.isShowing() && type.isInstance(component) && (name == null || name.equals(component.getName())))
            {
                return type.cast(component);
            }
            T found = component instanceof Container ? find(((Container) component).getComponents(), type, name) : null;
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }

    /** waits for the one working order the client holds to be as asked */
    private static OEMessage await(OEPendingOrdersCollection working, Predicate<OEMessage> asked) throws InterruptedException
    {
        while (true)
        {
            List<?> orders = working.getPendingOrders();
            if (orders.size() == 1 && asked.test((OEMessage) orders.get(0)))
            {
                return (OEMessage) orders.get(0);
            }
            Thread.sleep(50);
        }
    }
}
