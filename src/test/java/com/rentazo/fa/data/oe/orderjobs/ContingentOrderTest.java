package com.rentazo.fa.data.oe.orderjobs;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentazo.fa.data.cos.COSAction;
import com.rentazo.fa.data.cos.COSModel;
import com.rentazo.fa.data.cos.COSTrigger;
import com.rentazo.fa.data.cos.COStrategy;
import com.rentazo.fa.data.cos.COStrategyElement;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributeFactory;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;
import com.rentazo.fa.data.tm.tmjobs.LocalSettingsUser;
import com.rentazo.fa.view.cos.COSMultiLegStrategyPanel;
import com.rentazo.stubserver.oe.OrderServer;

import java.nio.file.Paths;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.Level;
import com.rentazo.fa.data.tm.tmjobs.StandInSession;

/**
 * A contingent order strategy, built and published as the Contingent Orders window does (buy 2
 * IBM once IBM's last price is above 1), is carried out by the order server's strategy server: the
 * client's model of the strategy then holds the action's order, completed, which Track Executions
 * lists under IBM, and the strategy is completed.
 */
class ContingentOrderTest
{
    @Test
    @Timeout(30)
    void strategyWhoseTriggerHoldsSendsItsOrderAndCompletes() throws Exception
    {
        COStrategy strategy = runStrategy("BuyIBM", ">", "GTC", COStrategy.State.COMPLETED);
        assertEquals(COStrategy.State.COMPLETED, strategy.getStatusCode());
        COSModel.StatusMinder minder = COSModel.getStatusMinders().get(strategy.getKey());
        assertEquals(1, minder.orders.size());
        assertEquals(List.of("Completed"), List.copyOf(minder.orderStatus.values()));
        // on IBM's exchange in the symbols file
        assertTrue(StandInSession.tracked(minder.orders.values().iterator().next(), "IBM", 13), "Track Executions lists the order");
    }

    /**
     * A strategy whose trigger never holds is ended by the strategy server when its window passes;
     * the client's strategy then is EXPIRED.
     */
    @Test
    @Timeout(30)
    void strategyWhoseWindowPassesExpires() throws Exception
    {
        assertEquals(COStrategy.State.EXPIRED, runStrategy("NeverIBM", "<", "Seconds", COStrategy.State.EXPIRED).getStatusCode());
    }

    /**
     * A strategy saved after every leg panel was deleted has no legs; its edit form still opens.
     */
    @Test
    @Timeout(30)
    void editFormOpensOnStrategyWithNoLegs()
    {
        LocalSettingsUser.install().setUserID("alice");
        COSModel.init(COSModel.Type.CLIENT);
        COStrategy strategy = new COStrategy();
        strategy.setName("NoLegs");
        strategy.setKey("alice", System.currentTimeMillis());
        DefaultMutableTreeNode root = COSModel.getNode(COSModel.getRootKey());
        strategy.setLink(null, COStrategyElement.Conjunction.NONE, root.getChildCount(), 0, 0);
        COSModel.insertNodeInto(strategy, root, root.getChildCount());
        try
        {
            assertDoesNotThrow(() -> new COSMultiLegStrategyPanel(null).setStrategy(strategy));
        }
        finally
        {
            COSModel.removeNode(strategy);
        }
    }

    /**
     * Builds and publishes, as the window does, a strategy to buy 2 IBM once IBM's last price is
     * <i>math</i> 1, valid for 2 of the duration type from a second ago, and waits for the state.
     */
    private static COStrategy runStrategy(String name, String math, String durationType, COStrategy.State awaited)
            throws Exception
    {
        LocalSettingsUser.install().setUserID("alice");
        // with debug logging the model also writes its strategies to files in the working folder
        ((ch.qos.logback.classic.Logger) LoggerFactory.getLogger("ds.contingent")).setLevel(Level.INFO);
        COSModel.init(COSModel.Type.CLIENT);
        try (OrderServer server = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start())
        {
            StandInSession.logOn(server, "alice", "alice1");

            SingleOrderAction buy = new SingleOrderAction();
            buy.initAction();
            buy.getAttributes().put(60, OrderAttributeFactory.oeAttributeFactory(new OEFieldLong(60, 10001), true));
            buy.getAttributes().put(24, OrderAttributeFactory.oeAttributeFactory(new OEFieldString(24, "ALICE-CASH"), true));
            buy.getAttributes().put(26, OrderAttributeFactory.oeAttributeFactory(new OEFieldLong(26, 1), true));
            buy.getAttributes().put(27, OrderAttributeFactory.oeAttributeFactory(new OEFieldLong(27, 1), true));
            buy.getAttributes().put(22, OrderAttributeFactory.oeAttributeFactory(new OEFieldLong(22, 2), true));
            buy.getAttributes().put(61, OrderAttributeFactory.oeAttributeFactory(new OEFieldPrice(61, 150.0), true));

            COStrategy strategy = new COStrategy();
            strategy.setName(name);
            strategy.setKey("alice", System.currentTimeMillis());
            strategy.setStartTime(System.currentTimeMillis() - 1000);
            strategy.setDuration(2);
            strategy.setDurationType(durationType);
            strategy.setStatusCode(COStrategy.State.ACTIVE);
            COSTrigger trigger = new COSTrigger();
            trigger.setStrategy(strategy);
            trigger.setSymbol1("IBM");
            trigger.setDataElement1("Last Price");
            trigger.setMath1(math);
            trigger.setValue1("1");
            trigger.setThreshold(1);
            COSAction action = new COSAction();
            action.setStrategy(strategy);
            action.setActionName("BuyTwo");
            action.setSymbol("IBM");
            // the window adds the action's symbol to the order message
            OEMessage order = buy.createOEMessage();
            order.addField(new OEFieldString(19, "IBM"));
            action.setOEMessages(new Object[] { order });
            trigger.setLink(strategy, COStrategyElement.Conjunction.IF, 0, 0, 0);
            action.setLink(strategy, COStrategyElement.Conjunction.THEN, 1, 0, 0);
            strategy.setFirstTrigger(trigger);
            strategy.setFirstAction(action);
            DefaultMutableTreeNode root = COSModel.getNode(COSModel.getRootKey());
            strategy.setLink(null, COStrategyElement.Conjunction.NONE, root.getChildCount(), 0, 0);
            trigger.setKey();
            action.setKey();
            action.putStrategyNameInMessages(strategy.getKey());
            DefaultMutableTreeNode node = COSModel.insertNodeInto(strategy, root, root.getChildCount());
            COSModel.insertNodeInto(trigger, node, 0);
            COSModel.insertNodeInto(action, node, 1);
            COSModel.saveAndPublish(strategy);

            for (int i = 0; i < 150 && strategy.getStatusCode() != awaited; i++)
            {
                Thread.sleep(100);
            }
            return strategy;
        }
        finally
        {
            OEServerConnection.sendLogoff();
        }
    }
}
