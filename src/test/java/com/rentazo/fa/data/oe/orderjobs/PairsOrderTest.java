package com.rentazo.fa.data.oe.orderjobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.PortfolioData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldMessage;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.algo.pairs.AlgoParameterDataPairsXml;
import com.rentazo.fa.data.oe.algo.pairs.AlgoStrategyPairsXml;
import com.rentazo.fa.data.symbol.SymbolDataFactory;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.MonitoredPair;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.PairsStrategyCache;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.PairsSyntheticSymbolHandler;
import com.rentazo.fa.data.tm.compose.MultilegComposeContext;
import com.rentazo.fa.data.tm.tmjobs.LocalSettingsUser;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.view.oe.pairs.PairsLeg;
import com.rentazo.fa.view.oe.pairs.PairsModel;
import com.rentazo.fa.view.oe.pairs.attributes.PairsAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PairsLegAttributeStub;
import com.rentazo.fa.view.oe.pairs.attributes.SpinnerBasketAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.SymbolLegAttribute;
import com.rentazo.fa.view.oe.pairs.strategy.JPMPAIRSECSWORKEDORDERStrategy;
import com.rentazo.fa.view.oe.pairs.strategy.ReferencePairsStrategy;
import com.rentazo.fa.view.oe.pairsNew.PairsOrderData;
import com.rentazo.fa.view.oe.pairsNew.PairsUtil;
import com.rentazo.stubserver.oe.OrderServer;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JSpinner;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import com.rentazo.fa.data.tm.tmjobs.StandInSession;

/**
 * A pair chosen on the Pairs ticket is priced by its destination's pairs strategy, and the pair
 * order the ticket builds (parent with both legs and the spread limit) is filled, reported leg by
 * leg, each leg at its own symbol's price, and the legs make one pair order again in the trade
 * manager. The ticket lists only the destination's pairs strategies.
 */
class PairsOrderTest
{
    private final BlockingQueue<OEMessage> orderData = new LinkedBlockingQueue<>();

    @Test
    @Timeout(30)
    void pairOrderFillsLegByLeg() throws Exception
    {
        LocalSettingsUser.install();
        StandInSession.collect(this, orderData, message -> message.getID() == 16);
        try (OrderServer server = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start())
        {
            StandInSession.logOn(server, "alice", "alice1");
            // what an earlier logon left may already be there; this logon's destinations come last
            while (!(AlgoStrategyUtil.getAlgoStrategy("UBSPAIRS", "SPREAD") instanceof AlgoStrategyPairsXml)
                    || OEServerConnection.getAccountCollection().getAccountListMinusReadOnly().isEmpty()
                    || OEServerConnection.getDestinations().findDestination("UBSPAIRS") == null)
            {
                Thread.sleep(50);
            }
            // the ticket offers only the strategy it can send, not the destination's legacy ones
            PairsStrategyCache.initialize();
            OEFieldDestination destination = new OEFieldDestination(100, "UBSPAIRS");
            assertTrue(PairsStrategyCache.getModelNames(destination).contains("NEUTRAL"));
            assertEquals(List.of("SPREAD"), new ArrayList<>(PairsStrategyCache.getStrategyNames(destination)));

            MonitoredPair pair = new MonitoredPair();
            pair.setDest("UBSPAIRS");
            pair.setExDest("SPREAD");
            pair.associateHandler(true);
            pair.resetPricing();
            AlgoStrategyPairsXml strategy = ((PairsSyntheticSymbolHandler) pair.getHandler()).getAlgoStrategyClone();
            assertEquals("Symbol.Leg1.Last - Symbol.Leg2.Last", strategy.getPairsLastRule());
            AlgoParameterDataPairsXml parameters = (AlgoParameterDataPairsXml) strategy.getAlgoParameterData();
            parameters.clearLegParameterValues();
            assertTrue(parameters.setSDKParameterValue("SpreadLimit", -140.5));

            PairsOrderData data = new PairsOrderData();
            data.setAlgoStrategy(strategy);
            data.setAlgoDestination(strategy.getAlgoDestination());
            data.setIsSetup(true);
            String[] symbols = { "IBM", "MSFT" };
            for (PairsOrderData.PairsLegOrderData leg : data.getPairsLegsOrderData())
            {
                leg.setAccount(OEServerConnection.getAccountCollection().getAccountListMinusReadOnly().get(0));
                leg.setLegSymbolData(SymbolDataFactory.newInstance(symbols[leg.getLegIndex()]));
                leg.setLegSide(leg.getLegIndex() == 0 ? 1 : 2);
                leg.setLegSize(100);
            }
            OEMessage order = PairsUtil.createParentOrderMessage(data);
            for (PairsOrderData.PairsLegOrderData leg : data.getPairsLegsOrderData())
            {
                order.addField(new OEFieldMessage(PairsUtil.createLegOEMessage(data, leg, order, leg.getLegIndex()).getBytes()));
            }
            OEServerConnection.sendMessage(order);

            // the order data comes leg by leg, as the client's multi-leg readers expect it: sent, then acknowledged
            assertEquals(1, next().getLong(25).getInteger());
            assertEquals(1, next().getLong(25).getInteger());
            assertEquals(2, next().getLong(25).getInteger());
            assertEquals(2, next().getLong(25).getInteger());
            MultilegComposeContext pairOrder = null;
            for (String symbol : symbols)
            {
                OEMessage fill = next();
                pairOrder = pairOrder == null ? MultilegComposeContext.createContextFrom(fill) : pairOrder;
                pairOrder.addMessage(fill);
                assertEquals(65316, fill.getLong(25).getInteger());
                assertEquals("", OEMessage.getMultilegOrderConsistency(fill));
                assertEquals(order.getString(17), fill.getString(684));
                assertEquals(symbol, fill.getString(19));
                // each leg fills at its own symbol's price, which the client checks fills against
                double price = symbol.equals("IBM") ? 140.25 : 281.40;
                assertEquals(price, fill.getDouble(62).getDouble(), price * 0.05);
            }
            // the trade manager holds the two legs as one pair order, the row it builds from them
            assertTrue(pairOrder.isComplete());
        }
        finally
        {
            OEServerConnection.sendLogoff();
            EventRegistry.removeListener("OEMessageReceivedEvent", this);
        }
    }

    @Test
    void legacyTicketKeepsTheSpreadLimitsCents()
    {
        SpinnerBasketAttribute spreadLimit = new SpinnerBasketAttribute(1, "Spread Limit", SpinnerBasketAttribute.Flavor.PRICE, true);
        ((JSpinner) spreadLimit.getComponent()).setValue(0.25);
        assertEquals(0.25, spreadLimit.getValue());
    }

    @Test
    void legacyTicketSendsTheTradeAmountAsAPlainNumber()
    {
        assertEquals("25000000.00", new PairsAttribute.DoubleToStringValueTransformer().getOEValue(25_000_000.0));
    }

    /**
     * A monitored pair's Ratio cell cleared on the Pairs (Legacy) ticket of JPM's ECS worked order
     * strategy holds the ratio its pairs start with, 1.0, not 0, which would price the pair's
     * setup and unwind without its first leg.
     */
    @Test
    void clearedRatioOfAMonitoredPairIsOne()
    {
        assertEquals("1.0", new JPMPAIRSECSWORKEDORDERStrategy().validateValueForColumn(new MonitoredPair(), "", "Ratio"));
    }

    /**
     * A leg column that a Pairs (Legacy) strategy inserts at a position, as JPM's Price Ratio goes
     * in after Shares and Order Ratio, stands there in each leg's row, not after the others.
     */
    @Test
    void insertedLegColumnStandsAtItsPosition()
    {
        ReferencePairsStrategy strategy = new ReferencePairsStrategy();
        strategy.setModel(new PairsModel(-1, false, null));
        for (String name : new String[] { "Shares", "Order Ratio", "Limit Price" })
        {
            strategy.addLegAttribute(new PairsLegAttributeStub(-1, null, name));
        }
        strategy.insertLegAttribute(2, new PairsLegAttributeStub(-1, null, "Price Ratio"));
        PairsLeg leg = strategy.getModel(false).createNewLeg(PairsLeg.Side.BUY, 0);
        assertEquals("Price Ratio", leg.getLegAttributes().get(PairsModel.BEGIN_COL_INSERT + 2).getName());
    }

    /**
     * A leg's symbol typed again before the first symbol's data has come keeps the new symbol: the
     * first symbol's data, coming late, no longer takes the leg's place.
     */
    @Test
    @Timeout(10)
    void aLegRetypedBeforeItsDataCameKeepsTheNewSymbol() throws Exception
    {
        LocalSettingsUser.install();
        SymbolLegAttribute symbol = new SymbolLegAttribute(-1, null);
        symbol.setValue("IBM");
        symbol.setValue("MSFT");
        PortfolioData portfolio = UserData.getMasterUser().getPortfolio();
        SymbolData ibm = portfolio.getOrCreateSymbolData(new SymbologyInfo("IBM"));
        SymbolData msft = portfolio.getOrCreateSymbolData(new SymbologyInfo("MSFT"));
        // the subscriptions run in turn, so once the new symbol listens the first one is done
        StringBuilder listeners = new StringBuilder();
        while (!listeners.toString().contains("SymbolLegAttribute"))
        {
            Thread.sleep(50);
            listeners.setLength(0);
            msft.dumpListenersCompact(listeners);
        }
        ibm.notifySymbolChangedListeners(new NSymbolChangedEvent(0, 1, ibm));
        assertNull(symbol.getSymbolData());
    }

    private OEMessage next() throws InterruptedException
    {
        OEMessage message = orderData.poll(10, TimeUnit.SECONDS);
        assertTrue(message != null, "no order data came back");
        return message;
    }
}
