package com.rentazo.fa.data.oe.orderjobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributeFactory;
import com.rentazo.fa.data.oe.pending.OEPendingOrdersCollection;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;
import com.rentazo.fa.data.tm.tmjobs.LocalSettingsUser;
import com.rentazo.fa.data.tm.tmjobs.StandInSession;
import com.rentazo.fa.view.oe.OEAccountView;
import com.rentazo.stubserver.oe.OrderServer;

import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.List;
import java.util.function.Predicate;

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
