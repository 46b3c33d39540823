package com.rentazo.fa.data.oe.orderjobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.rentazo.fa.data.dob.mls.Block;
import com.rentazo.fa.data.dob.mls.MLSDobEntry;
import com.rentazo.fa.data.oe.OEDestinationExtraInfoEntry;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbolEvent;
import com.rentazo.fa.data.syntheticSymbol.multileg.MLSStrategyCache;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.InsufficientLiquidityException;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MLSDestProviders;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpreadMgr;
import com.rentazo.fa.data.tm.tmjobs.LocalSettingsUser;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.oe.mls.MLSEditPanel;
import com.rentazo.fa.view.oe.mls.MLSFrame;
import com.rentazo.fa.view.oe.mls.MLSTicksAwayPanel;
import com.rentazo.fa.view.oe.mls.strategy.JPMMLSBaseStrategyTicket;
import com.rentazo.fa.view.oe.pairs.PairsLeg;
import com.rentazo.fa.view.oe.pairs.PairsModel;
import com.rentazo.fa.view.oe.pairs.attributes.PairsLegAttributeStub;
import com.rentazo.fa.view.oe.pairs.attributes.TimeBasketAttribute;
import com.rentazo.stubserver.oe.OrderServer;

import java.math.BigDecimal;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import com.rentazo.fa.data.tm.tmjobs.StandInSession;

/**
 * A multi-leg spread (MLS) window's strategies: the JPM-MLS destination and its extra information
 * (366) reach the program at logon, with the field its Difference strategy's "Spread Limit" is
 * sent in, and the MLS window's strategy cache has a pricer for each strategy the destination
 * offers; a spread's ticket opens at the spread's Quantity, each leg's quantity by its ratio; the
 * edit panel clears only for a delete of the spread it shows. (A multi-leg order sent with its
 * legs is PairsOrderTest's path.)
 */
class MultiLegSpreadOrderTest
{
    @Test
    @Timeout(30)
    void mlsDestinationOffersItsStrategyWithAPricer() throws Exception
    {
        LocalSettingsUser.install();
        try (OrderServer server = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start())
        {
            StandInSession.logOn(server, "alice", "alice1");
            while (spreadLimitField() == 0)
            {
                Thread.sleep(50);
            }
            MLSStrategyCache.initialize();
            assertNotNull(MLSStrategyCache.getBroker("JPM-MLS"));
            for (String strategy : MLSDestProviders.getMLSDestProvider("JPM-MLS").getStrategyNames())
            {
                assertNotNull(MLSStrategyCache.createPricer("JPM-MLS", strategy), strategy);
            }
        }
        finally
        {
            OEServerConnection.sendLogoff();
        }
    }

    /**
     * An MLS Order Ticket's End Time, made as the ticket makes it from the destination's "End Time"
     * parameter and given a spread's default end time (a US Basis spread's, text "h:mm:ss a"), is
     * that time today, so the ticket's check that the End Time is not past passes.
     */
    @Test
    @Timeout(30)
    void mlsTicketEndTimeFromASpreadDefaultIsToday() throws Exception
    {
        LocalSettingsUser.install();
        try (OrderServer server = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start())
        {
            StandInSession.logOn(server, "alice", "alice1");
            while (spreadLimitField() == 0)
            {
                Thread.sleep(50);
            }
            OEDestinationExtraInfoEntry entry = OEServerConnection.getOEDestinationExtraInfoMapping()
                .getInfo("JPM-MLS", "US Basis").getEntryList().stream()
                .filter(e -> "End Time".equals(e.getTitle())).findFirst().orElseThrow();
            TimeBasketAttribute endTime = new TimeBasketAttribute(0, "End Time", null, entry);
            endTime.setValue("11:30:00 PM");
            assertEquals(LocalDate.now(), LocalDate.ofInstant(((Date) endTime.getValue()).toInstant(), ZoneId.systemDefault()));
        }
        finally
        {
            OEServerConnection.sendLogoff();
        }
    }

    @Test
    @Timeout(30)
    void mlsTicketOpensAtTheSpreadsQuantity() throws Exception
    {
        LocalSettingsUser.install();
        try (OrderServer server = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start())
        {
            StandInSession.logOn(server, "alice", "alice1");
            while (spreadLimitField() == 0)
            {
                Thread.sleep(50);
            }
            MLSStrategyCache.initialize();
            // a Ratio spread BUY 2 AAPL / SELL 11 INTC, its Quantity kept as the setup's spinner keeps it
            MultiLegSpread spread = new MultiLegSpread();
            spread.setName("#AIR");
            spread.setDest("JPM-MLS");
            spread.setExDest("Ratio");
            spread.putAttribute("Base_Ccy", "USD");
            spread.putAttribute("Exec_Style", "Passive");
            spread.putAttribute("Leg_Out_Order_Type", "LMT");
            spread.putAttribute("Rounding", "None");
            spread.putAttribute("Default_Qty", 10.0);
            String[] symbols = { "AAPL", "INTC" };
            for (int leg = 0; leg < 2; leg++)
            {
                spread.createDefaultLeg(leg);
                spread.setSymbol(leg, symbols[leg]);
                spread.setSymbolSubscribeString(leg, symbols[leg]);
                spread.putAttribute(leg, "Side", leg == 0 ? "BUY" : "SELL");
                spread.putAttribute(leg, "Ratio", leg == 0 ? 2.0 : 11.0);
                spread.putAttribute(leg, "Ccy", "USD");
            }
            List<String> legQtys = new ArrayList<>();
            SwingUtilities.invokeAndWait(() -> {
                try
                {
                    MLSFrame frame = new MLSFrame((ILFrame) null, new SyntheticSymbolEvent(spread, -1, SyntheticSymbolEvent.Type.BUY), null, true);
                    for (PairsLeg leg : frame.getMLSTicketView().getCurrentStrategy().getModel().getLegs())
                    {
                        legQtys.add(String.valueOf(leg.getLegAttribute("Qty").getValue()));
                    }
                    frame.dispose();
                }
                catch (Exception e)
                {
                    throw new IllegalStateException(e);
                }
            });
            assertEquals(List.of("20", "110"), legQtys);
        }
        finally
        {
            OEServerConnection.sendLogoff();
        }
    }

    /**
     * The MLS edit panel, holding a new spread not yet saved, keeps it when another spread is
     * deleted and drops a spread it shows once that one is deleted (the other way round, a delete
     * in the list cleared the user's unsaved spread and left a deleted one on show).
     */
    @Test
    @Timeout(30)
    void mlsEditPanelClearsOnlyForTheDeletedSpread() throws Exception
    {
        LocalSettingsUser.install();
        try (OrderServer server = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start())
        {
            StandInSession.logOn(server, "alice", "alice1");
            while (spreadLimitField() == 0)
            {
                Thread.sleep(50);
            }
            MLSStrategyCache.initialize();
            MultiLegSpread[] shown = new MultiLegSpread[3];
            SwingUtilities.invokeAndWait(() -> {
                MLSEditPanel panel = new MLSEditPanel(null);
                MultiLegSpread deleted = new MultiLegSpread();
                deleted.setUuid("other");
                shown[0] = panel.getCurrentSpread();
                panel.stateChanged(new ChangeEvent(new SyntheticSymbolEvent(deleted, panel.getMLSManagerViewId(), SyntheticSymbolEvent.Type.DELETE)));
                shown[1] = panel.getCurrentSpread();
                shown[1].setUuid("shown");
                deleted.setUuid("shown");
                panel.stateChanged(new ChangeEvent(new SyntheticSymbolEvent(deleted, panel.getMLSManagerViewId(), SyntheticSymbolEvent.Type.DELETE)));
                shown[2] = panel.getCurrentSpread();
                panel.cleanup();
                MultiLegSpreadMgr.removeChangeListener(panel);
            });
            assertSame(shown[0], shown[1], "deleting another spread cleared the unsaved one");
            assertNotSame(shown[1], shown[2], "the deleted spread stayed on show");
        }
        finally
        {
            OEServerConnection.sendLogoff();
        }
    }

    @Test
    void mlsDepthBlockCountsWhatATakeLeaves() throws Exception
    {
        // asks of 2.5 and 3 orders at ratio 1: taking 3 takes the 2.5 whole and 1 of the 3
        List<MLSDobEntry> asks = new ArrayList<>();
        asks.add(MLSDobEntry.builder().addPrice(new BigDecimal("10")).addFractionalSize(new BigDecimal("2.5")).setIsSell(true).build());
        asks.add(MLSDobEntry.builder().addPrice(new BigDecimal("10.5")).addFractionalSize(new BigDecimal("3")).setIsSell(true).build());
        Block.MontageBlock block = new Block.MontageBlock(BigDecimal.ONE, BigDecimal.ONE, true, asks, 0, 0.01);
        block.removeBlocks(new BigDecimal("3"), null);
        assertEquals(new BigDecimal("2"), block.getRemainingBlocks());
    }

    @Test
    void mlsDepthBlockRefusesMoreThanItHolds()
    {
        // asks of 1 and 1.5 orders hold 2.5, which shows as 3 blocks but cannot fill 3
        List<MLSDobEntry> asks = new ArrayList<>();
        asks.add(MLSDobEntry.builder().addPrice(new BigDecimal("10")).addFractionalSize(BigDecimal.ONE).setIsSell(true).build());
        asks.add(MLSDobEntry.builder().addPrice(new BigDecimal("11")).addFractionalSize(new BigDecimal("1.5")).setIsSell(true).build());
        Block.MontageBlock block = new Block.MontageBlock(BigDecimal.ONE, BigDecimal.ONE, true, asks, 0, 0.01);
        assertThrows(InsufficientLiquidityException.class, () -> block.removeBlocks(new BigDecimal("3"), null));
    }

    /**
     * The Ticks Away table of a three-leg spread keeps one row per leg: the third leg's row is
     * added once and then updated in place (the other way round, its first update threw).
     */
    @Test
    void ticksAwayPanelKeepsOneRowPerLeg() throws Exception
    {
        List<Object> shown = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            MLSTicksAwayPanel panel = new MLSTicksAwayPanel(true);
            panel.setRow(2, "C", new BigDecimal("10"), BigDecimal.ONE, BigDecimal.ZERO, BigDecimal.ZERO);
            panel.setRow(2, "C", new BigDecimal("11"), BigDecimal.ONE, BigDecimal.ONE, BigDecimal.ONE);
            JTable table = (JTable) ((JScrollPane) panel.getComponent(0)).getViewport().getView();
            shown.add(table.getRowCount());
            shown.add(table.getModel().getValueAt(2, 0));
            shown.add(table.getModel().getValueAt(2, 1));
        });
        assertEquals(List.of(3, "C", 11.0), shown);
    }

    /**
     * A leg column that an MLS ticket inserts at a position in its init stands there in each leg's
     * row, not after the others.
     */
    @Test
    void mlsTicketInsertedLegColumnStandsAtItsPosition() throws Exception
    {
        List<String> names = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            JPMMLSBaseStrategyTicket ticket = new JPMMLSBaseStrategyTicket();
            ticket.setModel(new PairsModel(-1, false, null));
            ticket.addLegAttribute(new PairsLegAttributeStub(-1, null, "Ratio"));
            ticket.addLegAttribute(new PairsLegAttributeStub(-1, null, "Qty"));
            ticket.insertLegAttribute(0, new PairsLegAttributeStub(-1, null, "Ccy"));
            for (var attribute : ticket.getModel(false).createNewLeg(PairsLeg.Side.BUY, 0).getLegAttributes())
            {
                names.add(attribute.getName());
            }
        });
        assertEquals(List.of("Ccy", "Ratio", "Qty"), names.subList(PairsModel.BEGIN_COL_INSERT, PairsModel.BEGIN_COL_INSERT + 3));
    }

    /** A spread ticked in whole numbers (tick size 1) prices and rounds with no decimals. */
    @Test
    void wholeNumberTickIncrementHasNoDecimals()
    {
        assertEquals(0, MultiLegSpread.getDecimalsForTickIncrement(BigDecimal.ONE));
    }

    /** @return the order field of the destination's "Spread Limit" parameter, 0 until it came */
    private static int spreadLimitField()
    {
        var info = OEServerConnection.getOEDestinationExtraInfoMapping().getInfo("JPM-MLS", "Difference");
        List<OEDestinationExtraInfoEntry> entries = info == null ? List.of() : info.getEntryList();
        for (OEDestinationExtraInfoEntry entry : entries)
        {
            if ("Spread Limit".equals(entry.getTitle()))
            {
                return entry.getCustomFixMessageID();
            }
        }
        return 0;
    }
}
