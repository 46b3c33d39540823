package com.rentazo.fa.data.oe.orderjobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentazo.connection.ServerConstants;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.IntegerAD;
import com.rentazo.fa.data.MontageEntry;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.mm.MMSubCollectionData;
import com.rentazo.fa.data.mm.NDepthChangedListener;
import com.rentazo.fa.data.mm.NDepthPortfolio;
import com.rentazo.fa.data.mm.NDepthSubscription;
import com.rentazo.fa.data.mm.NDepthSubscriptionID;
import com.rentazo.fa.data.oe.OEAutoBorrowCompanyList;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTerm;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageAutoBorrow;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.OEVerifierFactory;
import com.rentazo.fa.data.oe.OptionsStrings;
import com.rentazo.fa.data.oe.fields.OEColumnFields;
import com.rentazo.fa.data.oe.helpers.OEAuthenticator;
import com.rentazo.fa.data.oe.pending.OEMontageEntry;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributeFactory;
import com.rentazo.fa.data.oe.positions.OEFieldDataCollectionAggregationGroups;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.defaultactions.ScaledOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleLeggedOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.mm.MMSortInfo;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.plugin.bluejay.AUMSplitOrderView;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.NFrameType;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.action.MultiConfirmOrderDialog;
import com.rentazo.fa.view.action.OrderActionCreateBrokerStrategyPanel;
import com.rentazo.fa.view.action.OrderActionCreateDefaultSettings;
import com.rentazo.fa.view.action.OrderEditEvent;
import com.rentazo.fa.view.action.OrderLegInfo;
import com.rentazo.fa.view.action.OrderLegListPanel;
import com.rentazo.fa.view.action.OverrideValueEvent;
import com.rentazo.fa.view.action.PluginParentPanelInterface;
import com.rentazo.fa.view.action.SingleOrderActionPanel;
import com.rentazo.fa.view.action.defaultactions.SingleOrderInitializeAbility;
import com.rentazo.fa.view.autoborrow.AutoBorrowData;
import com.rentazo.fa.view.autoborrow.AutoBorrowMessageHandler;
import com.rentazo.fa.view.autoborrow.AutoBorrowStateObserver;
import com.rentazo.fa.view.autoborrow.AutoBorrowUtil;
import com.rentazo.fa.view.depthtrade.ClickPadView;
import com.rentazo.fa.view.depthtrade.ClickPadViewOld;
import com.rentazo.fa.view.depthtrade.DepthOrderCancel;
import com.rentazo.fa.view.depthtrade.DepthTicketFrame;
import com.rentazo.fa.view.depthtrade.DepthTicketView;
import com.rentazo.fa.view.depthtrade.DepthTradingPrefs;
import com.rentazo.fa.view.mm.MMSpinnerKeysView;
import com.rentazo.fa.view.mm.MMViewModel;
import com.rentazo.fa.view.oc.OCFrame;
import com.rentazo.fa.view.oe.OEMMParentFrame;
import com.rentazo.fa.view.oe.OEShortOverridePanel;
import com.rentazo.fa.view.oe.OEVerifierCreator;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorDialog;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorListener;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.fa.view.oe.options.OptionsTicket;
import com.rentazo.fa.view.plugin.bundled.BundledTableData;
import com.rentazo.fa.view.util.ClickTradingUtil;
import com.rentazo.stubserver.md.MarketDataServer;
import com.rentazo.stubserver.md.SymbolList;
import com.rentazo.stubserver.md.UserList;
import com.rentazo.stubserver.oe.OrderServer;
import com.rentazo.util.OEUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.EnumSet;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import com.rentazo.fa.data.tm.tmjobs.StandInSession;

/**
 * Orders as the tickets build them, sent to the order stand-in with alice logged on to both
 * stand-ins: the order ticket's Send, and a click on the depth's best ask; an order action's
 * confirm as it opens, and one made on the limit library; the working shares of Order Update; and QuoteWatch's traded net of the
 * chosen accounts.
 */
class TicketOrdersTest
{
    @TempDir
    static Path settings;
    static MarketDataServer marketData;
    static OrderServer orders;
    static UserData user;
    static final BlockingQueue<OEMessage> orderData = new LinkedBlockingQueue<>();

    @BeforeAll
    static void logOn() throws Exception
    {
        Path data = Paths.get("stubs", "data", "md");
        marketData = new MarketDataServer(new UserList(data.resolve("users.txt")), new SymbolList(data.resolve("symbols.txt")), settings);
        user = new UserData(new CryptStore("alice"), new CryptStore("alice1"), "demo", "localhost", marketData.start(0));
        assertEquals(ServerConstants.NERR_LOGIN_SUCCESS, user.login());
        StandInSession.collect(TicketOrdersTest.class, orderData, message -> message.getID() == 16);
        OEVerifierFactory.oeVerifierCreator = new OEVerifierCreator();
        orders = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start();
        StandInSession.logOn(orders, "alice", "alice1");
    }

    @AfterAll
    static void logOff() throws Exception
    {
        OEServerConnection.sendLogoff();
        EventRegistry.removeListener("OEMessageReceivedEvent", TicketOrdersTest.class);
        orders.close();
        user.dispose();
        marketData.stop();
    }

    /** the order data of the symbol that reports the action, skipping the others */
    private static OEMessage report(String symbol, int action) throws InterruptedException
    {
        while (true)
        {
            OEMessage message = orderData.poll(10, TimeUnit.SECONDS);
            assertTrue(message != null, "no order data with action " + action + " came back for " + symbol);
            if (symbol.equals(message.getSymbol()) && message.getLong(25).getInteger() == action)
            {
                return message;
            }
        }
    }

    private static void account(OEMessage ticket)
    {
        ticket.replaceField(new OEFieldLong(60, 10001));
        ticket.replaceField(new OEFieldString(24, "ALICE-CASH"));
        ticket.replaceField(new OEFieldString(42, "DEMO"));
        ticket.replaceField(new OEFieldLong(87, 1));
        ticket.replaceField(new OEFieldTerm(1));
    }

    /** the order a ticket's order action sends for the ticket's message */
    private static void send(OEMessage ticket)
    {
        SingleOrderAction action = new SingleOrderAction();
        action.initAction();
        Enumeration<?> fields = ticket.getFields();
        while (fields.hasMoreElements())
        {
            OEField field = (OEField) fields.nextElement();
            if (field.getID() != 25 && field.getID() != 51 && field.getID() != 49 && field.getID() != 435)
            {
                action.getAttributes().put(field.getID(), OrderAttributeFactory.oeAttributeFactory(field, true));
            }
        }
        OEServerConnection.sendMessage(action.createOEMessage());
    }

    /**
     * The order ticket's Send: the ticket's order in a scaled order action, finished (checked by
     * the order verifier) and sent.
     */
    @Test
    @Timeout(30)
    void ticketSendFillsTheOrder() throws Exception
    {
        SymbolData msft = symbol("MSFT");
        OEMessage ticket = OEMessageFactory.createOEMessage(23);
        account(ticket);
        ticket.setSymbol("MSFT");
        ticket.addField(new OEFieldLong(29, msft.getExchangeInt()));
        ticket.setTradeType(1);
        ticket.setOrderType(1);
        ticket.setNumShares(100);
        ticket.addField(new OEFieldPrice(61, ((PriceAD) msft.getAttribute(116)).getDoubleValue()));
        SingleOrderAction single = new SingleOrderAction();
        single.initAction();
        single.getAttributes().put(65335, msft);
        Enumeration<?> fields = ticket.getFields();
        while (fields.hasMoreElements())
        {
            OEField field = (OEField) fields.nextElement();
            single.getAttributes().put(field.getID(), OrderAttributeFactory.oeAttributeFactory(field, true));
        }
        ScaledOrderAction action = new ScaledOrderAction("ticket");
        action.createSingleActionList(1);
        action.getActionAt(0).setAttributes(single.getAttributes());
        action.getAttributes().put(65335, msft);
        action.finish();
        assertTrue(action.allSubActionsCompleted(), "the order verifier refused the ticket's order");
        action.sendMessages();
        assertEquals(100, report("MSFT", 65316).getLong(38).getInteger());
    }

    /**
     * The bundled ticket laddered down over three rows for two shares: its rows hold 0, 1 and 1,
     * and its two orders are those of the rows with shares, one share each.
     */
    @Test
    @Timeout(30)
    void bundledOrdersAreTheRowsWithShares() throws Exception
    {
        BundledTableData rows = new BundledTableData();
        rows.setAggressiveFactor(-2);
        rows.setRowCount(3);
        rows.setTotalQuantity(2);
        SingleOrderAction confirming = new SingleOrderAction();
        confirming.initAction();
        ScaledOrderAction orders = new ScaledOrderAction("bundle");
        rows.updateOrders(confirming, orders);
        assertEquals(2, orders.getActions().size());
        for (NeoAction order : orders.getActions())
        {
            assertEquals(1, ((IntegerAttribute) order.getAttributes().get(22)).getInteger());
        }
    }

    /**
     * The AUM split of a one-share IBM order over two rows: the first row takes the share and the
     * second none, so its one order is the first row's, of one share.
     */
    @Test
    @Timeout(30)
    void aumSplitOrdersAreTheRowsWithShares() throws Exception
    {
        PluginParentPanelInterface parent = (PluginParentPanelInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {PluginParentPanelInterface.class}, (proxy, method, args) -> null);
        SymbolData ibm = symbol("IBM");
        FutureTask<ScaledOrderAction> split = new FutureTask<>(() ->
        {
            AUMSplitOrderView view = new AUMSplitOrderView(parent);
            view.actionPerformed(new AutoPluginActionEvent(parent, 1, ibm));
            view.actionPerformed(new AutoPluginActionEvent(parent, 4, "1"));
            SingleOrderAction confirming = new SingleOrderAction();
            confirming.initAction();
            confirming.getAttributes().put(22, new IntegerAttribute(22, 1));
            ScaledOrderAction orders = new ScaledOrderAction("split");
            view.updateOrders(confirming, orders);
            return orders;
        });
        SwingUtilities.invokeLater(split);
        List<NeoAction> orders = split.get(20, TimeUnit.SECONDS).getActions();
        assertEquals(1, orders.size());
        assertEquals(1, ((IntegerAttribute) orders.get(0).getAttributes().get(22)).getInteger());
    }

    /**
     * An order action's confirm window, as it opens before an account is chosen, fills its short
     * locates for no account: the blank locate, chosen.
     */
    @Test
    @Timeout(30)
    void actionConfirmOpensBeforeAnAccountIsChosen() throws Exception
    {
        JComboBox<String> locates = new JComboBox<>();
        assertEquals("", AutoBorrowUtil.setComboBoxToAccount(locates, null, "DEMO", symbol("IBM")));
        assertEquals("", locates.getSelectedItem());
    }

    /**
     * The Auto Borrow button's locate with Accept Partial Yes, of more shares than the order
     * stand-in's stock loan can lend (stock-loan.txt: 1000 MSFT), asked for by lena (the user of
     * its own with Stock Loan) from the provider of her company's auto borrow data: approved in
     * part, for the shares there are.
     */
    @Test
    @Timeout(60)
    void aLocateOfMoreThanTheLoanCoversIsApprovedInPart() throws Exception
    {
        BlockingQueue<String> answers = new LinkedBlockingQueue<>();
        AutoBorrowStateObserver observer = (AutoBorrowStateObserver) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { AutoBorrowStateObserver.class }, (proxy, method, args) ->
                {
                    if (args != null && args.length == 3 && args[1] instanceof OEMessageAutoBorrow)
                    {
                        answers.add(method.getName() + " " + ((OEMessageAutoBorrow) args[1]).getAvailableQuantity());
                    }
                    return null;
                });
        OEServerConnection.sendLogoff();
        StandInSession.logOn(orders, "lena", "lena1");
        try
        {
            OEServerConnectionImpl.requestAutoBorrowCompanyList();
            while (OEAutoBorrowCompanyList.getMasterList().getAllAutoBorrowLists().isEmpty())
            {
                Thread.sleep(50);
            }
            AutoBorrowData locate = new AutoBorrowData();
            locate.setAutoBorrowProvider(OEAutoBorrowCompanyList.getMasterList().getAllAutoBorrowLists().get(0));
            locate.setSymbolData(symbol("MSFT"));
            locate.setRequestedQuantity(1500);
            AutoBorrowMessageHandler handler = new AutoBorrowMessageHandler();
            handler.newLocate(locate, null, true, false, observer, null);
            assertEquals("onPartialApprove 1000", answers.poll(20, TimeUnit.SECONDS));
            handler.shutdown();
        }
        finally
        {
            OEServerConnection.sendLogoff();
            StandInSession.logOn(orders, "alice", "alice1");
        }
    }

    /**
     * The Short Locate Required window's OK, as the tickets' hard-to-borrow check opens it on the
     * order it goes on to send: the order carries the locate chosen (384).
     */
    @Test
    @Timeout(30)
    void theShortLocateWindowsOkPutsTheLocateOnTheOrder() throws Exception
    {
        SymbolData msft = symbol("MSFT");
        OEMessage order = OEMessageFactory.createOEMessage(23);
        account(order);
        order.setSymbol("MSFT");
        order.setTradeType(3);
        order.setNumShares(100);
        FutureTask<Void> ok = new FutureTask<>(() ->
        {
            new OEShortOverridePanel(order, null, msft, new JButton(), "GS", "", false).jbOKActionPerformed(false);
            return null;
        });
        SwingUtilities.invokeLater(ok);
        ok.get(20, TimeUnit.SECONDS);
        assertEquals("GS", order.getString(384));
    }

    /**
     * A Single Order action made on the order server's Limit library at DEMO with Price Ask, as its
     * setup pages fill it in: the action is a limit order (27 = 1) priced at the ask.
     */
    @Test
    @Timeout(30)
    void limitLibraryActionBuysAtTheAsk() throws Exception
    {
        while (OEServerConnection.getOrderLibrary() == null || !OEServerConnection.getOrderLibrary().isReady())
        {
            Thread.sleep(50);
        }
        SingleOrderAction action = new SingleOrderAction();
        action.initAction();
        action.getAttributes().put(315, new StringAttribute(315, "Limit"));
        action.getAttributes().put(42, new StringAttribute(42, "DEMO"));
        action.getAttributes().put(65328, new IntegerAttribute(65328, 65287));
        FutureTask<Void> pages = new FutureTask<>(() ->
        {
            SingleOrderActionPanel order = new SingleOrderActionPanel(new JButton(), action);
            SingleOrderInitializeAbility.fillInActionInfo(action, order,
                    new OrderActionCreateDefaultSettings(new JButton(), action, order, true, false, false),
                    new OrderActionCreateBrokerStrategyPanel(null), null);
            return null;
        });
        SwingUtilities.invokeLater(pages);
        pages.get(20, TimeUnit.SECONDS);
        assertEquals(1, ((IntegerAttribute) action.getAttributes().get(27)).getInteger());
        assertEquals(65287, ((IntegerAttribute) action.getAttributes().get(65328)).getInteger());
    }

    /**
     * A Single Order action made Good-Till-Date on the day 53 weeks ahead, so in the next year:
     * the action keeps the 265 weekdays up to that day (65363), not a count within one year.
     */
    @Test
    @Timeout(30)
    void goodTillDateInTheNextYearKeepsItsWeekdays() throws Exception
    {
        while (OEServerConnection.getOrderLibrary() == null || !OEServerConnection.getOrderLibrary().isReady())
        {
            Thread.sleep(50);
        }
        SingleOrderAction action = new SingleOrderAction();
        action.initAction();
        action.getAttributes().put(315, new StringAttribute(315, "Limit"));
        action.getAttributes().put(42, new StringAttribute(42, "DEMO"));
        GregorianCalendar endDate = new GregorianCalendar();
        endDate.add(GregorianCalendar.DAY_OF_MONTH, 53 * 7);
        FutureTask<Void> pages = new FutureTask<>(() ->
        {
            SingleOrderActionPanel order = new SingleOrderActionPanel(new JButton(), action)
            {
                @Override
                public int getSelectedTIF()
                {
                    return 5;
                }

                @Override
                public OEFieldDateTime getGTD()
                {
                    return new OEFieldDateTime(endDate.getTime());
                }
            };
            SingleOrderInitializeAbility.fillInActionInfo(action, order,
                    new OrderActionCreateDefaultSettings(new JButton(), action, order, true, false, false),
                    new OrderActionCreateBrokerStrategyPanel(null), null);
            return null;
        });
        SwingUtilities.invokeLater(pages);
        pages.get(20, TimeUnit.SECONDS);
        assertEquals(53 * 5, ((IntegerAttribute) action.getAttributes().get(65363)).getInteger());
    }

    /**
     * A Single Order action made with Account Type Margin, fired: its confirm window sends the
     * order with the action's account type (87 = 2), not cash.
     */
    @Test
    @Timeout(30)
    void aSingleOrderActionsConfirmKeepsItsAccountType() throws Exception
    {
        SymbolData ge = symbol("GE");
        SingleOrderAction single = new SingleOrderAction();
        single.initAction();
        single.getAttributes().put(65335, ge);
        single.getAttributes().put(26, new IntegerAttribute(26, 1));
        single.getAttributes().put(22, new IntegerAttribute(22, 100));
        single.getAttributes().put(87, new IntegerAttribute(87, 2));
        single.getAttributes().put(31, new IntegerAttribute(31, 1));
        single.getAttributes().put(24, new StringAttribute(24, "ALICE-MARGIN"));
        single.getAttributes().put(42, new StringAttribute(42, "DEMO"));
        SingleLeggedOrderAction action = new SingleLeggedOrderAction();
        action.createSingleActionList(1);
        action.getActionAt(0).setAttributes(single.getAttributes());
        action.getAttributes().put(65335, ge);
        FutureTask<Void> confirm = new FutureTask<>(() ->
        {
            MultiConfirmOrderDialog dialog = new MultiConfirmOrderDialog(new ILFrame("Screen", null, NFrameType.SDI), null, action);
            dialog.updatePanel(action);
            dialog.updateValues(action);
            dialog.dispose();
            return null;
        });
        SwingUtilities.invokeLater(confirm);
        confirm.get(20, TimeUnit.SECONDS);
        assertEquals(2, ((IntegerAttribute) action.getActionAt(0).getAttributes().get(87)).getInteger());
    }

    /**
     * A multi-leg confirm whose second leg takes both its price and its display price from the
     * first leg: an edit of the first leg to price 10.00 and display price 9.90 gives the second
     * leg price 10.00 and display price 9.90, not the display price as its price.
     */
    @Test
    @Timeout(30)
    void aLegPricedFromTheFirstKeepsItsPriceAndTakesTheDisplayPrice() throws Exception
    {
        FutureTask<OrderLegInfo> edit = new FutureTask<>(() ->
        {
            OrderLegListPanel legs = new OrderLegListPanel();
            OrderLegInfo first = new OrderLegInfo(new SingleOrderAction());
            OrderLegInfo second = new OrderLegInfo(new SingleOrderAction());
            second.getAction().getAttributes().put(65328, new IntegerAttribute(65328, 1));
            second.getAction().getAttributes().put(65331, new IntegerAttribute(65331, 1));
            legs.addOrderLeg(first);
            legs.addOrderLeg(second);
            first.setPrice(10.0);
            first.setDisplayPrice(9.9);
            legs.singleOrderChanged(new OrderEditEvent(legs, 1001, "Update", 0, first));
            return second;
        });
        SwingUtilities.invokeLater(edit);
        OrderLegInfo second = edit.get(20, TimeUnit.SECONDS);
        assertEquals(10.0, second.getPrice());
        assertEquals(9.9, second.getDisplayPrice());
    }

    /**
     * A multi-leg confirm's total size set to 100000 over two legs of 33.3 % each: the legs first
     * come to 594 shares over the scaled total, so five whole lots come off the legs in turn and
     * the part lot left off the next leg, both legs ending at 32997.
     */
    @Test
    @Timeout(30)
    void aNewTotalSizeOverLegsOfOddPercentagesTakesTheLastLotOffTheNextLeg() throws Exception
    {
        FutureTask<List<OrderLegInfo>> resize = new FutureTask<>(() ->
        {
            OrderLegListPanel legs = new OrderLegListPanel();
            for (int i = 0; i < 2; i++)
            {
                OrderLegInfo leg = new OrderLegInfo(new SingleOrderAction());
                leg.setPercentSize(33.3);
                legs.addOrderLeg(leg);
            }
            legs.overrideValueActionPerformed(new OverrideValueEvent(legs, 3001, "Size", 100000));
            return List.of(legs.getOrderLeg(0), legs.getOrderLeg(1));
        });
        SwingUtilities.invokeLater(resize);
        List<OrderLegInfo> legs = resize.get(20, TimeUnit.SECONDS);
        assertEquals(32997, legs.get(0).getOrderSize());
        assertEquals(32997, legs.get(1).getOrderSize());
    }

    /**
     * The ticket's Quantity Calculator rounding up to lots of 100, for a value of 2,000 at a
     * custom price of 10: the 200 shares are whole lots already and stay 200.
     */
    @Test
    @Timeout(60)
    void theCalculatorsRoundUpKeepsAQuantityOfWholeLots() throws Exception
    {
        OrderDefaultSet set = OESettingsData.getDefaults().getOrderDefaultSetNoDefault(OrderEntryDefaults.getKeyBySymbolDataType(symbol("IBM")));
        String behavior = set.getProperty("oe.default.rounding.behavior");
        String step = set.getProperty("oe.default.rounding.quantity.string");
        String lot = set.getProperty("oe.default.rounding.quantity.static.value");
        set.setProperty("oe.default.rounding.behavior", "oe.default.rounding.up");
        set.setProperty("oe.default.rounding.quantity.string", "oe.default.rounding.quantity.static.string");
        set.setProperty("oe.default.rounding.quantity.static.value", "100");
        QuantityCalculatorListener ticket = new QuantityCalculatorListener()
        {
            @Override
            public String getSymbolForCalculator()
            {
                return "IBM";
            }

            @Override
            public OEMessageAccount getAccountForCalculator()
            {
                return null;
            }

            @Override
            public int getSideForCalculator()
            {
                return 1;
            }

            @Override
            public void fireQuantityUpdated(long quantity)
            {
            }
        };
        JFrame frame = new JFrame();
        QuantityCalculatorDialog[] dialog = new QuantityCalculatorDialog[1];
        try
        {
            SwingUtilities.invokeAndWait(() ->
            {
                frame.setVisible(true);
                dialog[0] = new QuantityCalculatorDialog(frame.getContentPane(), ticket);
            });
            whenSet(() -> ((JLabel) named(dialog[0], "label.symbol")).getText().isEmpty() ? null : "");
            SwingUtilities.invokeAndWait(() ->
            {
                JComboBox<?> price = (JComboBox<?>) named(dialog[0], "combo.price.for.calc");
                for (int i = 0; i < price.getItemCount(); i++)
                {
                    if (((Enum<?>) price.getItemAt(i)).name().equals("CUSTOM"))
                    {
                        price.setSelectedIndex(i);
                    }
                }
                JTextField custom = (JTextField) named(dialog[0], "field.price.for.calc");
                custom.setText("10");
                custom.postActionEvent();
                ((SizeIncrementEditor) named(dialog[0], "spinner.value")).setValue("2000");
            });
            assertEquals("200", whenSet(() ->
            {
                String quantity = ((JLabel) named(dialog[0], "label.quantity")).getText();
                return quantity.isEmpty() || quantity.equals("0") ? null : quantity;
            }));
        }
        finally
        {
            set.setProperty("oe.default.rounding.behavior", behavior);
            set.setProperty("oe.default.rounding.quantity.string", step);
            set.setProperty("oe.default.rounding.quantity.static.value", lot);
            SwingUtilities.invokeAndWait(() ->
            {
                if (dialog[0] != null)
                {
                    dialog[0].dispose();
                }
                frame.dispose();
            });
        }
    }

    private static SymbolData symbol(String symbol, FieldID... fields) throws InterruptedException
    {
        SymbolData symbolData = user.getPortfolio().addSymbolChangedListener(new SymbologyInfo(symbol), List.of(fields), new NSymbolChangedListener()
        {
            @Override
            public void symbolChanged(SymbologyInfo inSymbologyInfo, NSymbolChangedEvent inEvent)
            {
            }

            @Override
            public int getChangeTypeMask()
            {
                return 0;
            }
        });
        while (!(symbolData.getAttribute(116) instanceof PriceAD) || ((PriceAD) symbolData.getAttribute(116)).getDoubleValue() <= 0)
        {
            Thread.sleep(50);
        }
        return symbolData;
    }

    /**
     * A click on the best ask of the depth, as the montage's and Depth Trader's click trading
     * builds its ticket for the symbol, buys at that price.
     */
    @Test
    @Timeout(30)
    void clickOnTheDepthsBestAskBuysThere() throws Exception
    {
        SymbolData ibm = symbol("IBM");
        CompletableFuture<MMSortInfo> book = new CompletableFuture<>();
        NDepthPortfolio depth = (NDepthPortfolio) user.getSubscriber("DepthPortfolio");
        depth.addDepthChangedListener(new SymbologyInfo("IBM"), new NDepthSubscription.Builder().build(), new NDepthChangedListener.NDepthChangedAdapter()
        {
            @Override
            public void collectionSorted(MMSortInfo e)
            {
                if (e.getAskSort().length > 0)
                {
                    book.complete(e);
                }
            }
        }, NDepthSubscriptionID.getNextID(), null);
        double bestAsk = book.get(20, TimeUnit.SECONDS).getAskSort()[0].getPriceDoubleValue();

        OEMessage ticket = ClickTradingUtil.getOEMessage(ibm, 1);
        account(ticket);
        ticket.setTradeType(1);
        ticket.setOrderType(1);
        ticket.setNumShares(200);
        ticket.addField(new OEFieldPrice(61, bestAsk));
        send(ticket);
        OEMessage filled = report("IBM", 65316);
        assertEquals(200, filled.getLong(38).getInteger());
        assertEquals(bestAsk, filled.getDoubleValue(62), 1e-9);
        assertEquals(3, filled.getLong(245).getInteger());
    }

    /**
     * Order Update's Working, the pending buy quantity of the window's account as it asks for it:
     * two working buy stops of one symbol, one placed while the window shows it, add up.
     */
    @Test
    @Timeout(30)
    void orderUpdateWorkingAddsUpTheSymbolsWorkingOrders() throws Exception
    {
        OEServerConnection.sendMessage(StandInSession.stopBuy("U1", 10001, "GE", 12, 200));
        report("GE", 2);
        int group = OEFieldDataCollectionAggregationGroups.getInstance().addTemporaryAggregationGroup(10001);
        OELogViewItem working = (OELogViewItem) OEColumnFields.pendingLongQty.cloneWithGroupID(group);
        SymbolData ge = symbol("GE", working);
        OEServerConnection.sendMessage(StandInSession.stopBuy("U2", 10001, "GE", 12, 100));
        report("GE", 2);
        assertEquals(300, value(ge, working, 300));
    }

    /**
     * QuoteWatch's Traded Net Qty of KO and GE, bought in both accounts: with ALICE-CASH chosen
     * (Select Accounts) KO shows what ALICE-CASH bought, though GE's query starts after KO's;
     * once ALICE-MARGIN is chosen instead and Select Fields' OK subscribes the columns again, what
     * ALICE-MARGIN bought, and a later trade of ALICE-CASH no longer counts; GE's Exposed Net,
     * held by ALICE-CASH alone, then adds none of it to ALICE-MARGIN's new order, and MSFT's
     * Pending Long Qty, of a stop of ALICE-CASH alone, drops to 0. With both accounts chosen, KO's
     * Traded Net Qty, Quantity Open and Exposed Net are the sums of both, at once and after a fill
     * of either.
     */
    @Test
    @Timeout(60)
    void quoteWatchsTradedNetFollowsTheChosenAccounts() throws Exception
    {
        OESettingsData.getDefaults().setProperty(null, "market.data.accounts.list", "ALICE-CASH");
        buy("Q1", 10001, "KO", 120);
        buy("Q2", 10002, "KO", 50);
        buy("Q0", 10001, "GE", 30);
        OEServerConnection.sendMessage(StandInSession.stopBuy("Q5", 10001, "MSFT", 300, 30));
        report("MSFT", 2);
        SymbolData msft = symbol("MSFT", OEColumnFields.pendingLongQty);
        SymbolData ko = symbol("KO", OEColumnFields.netQuantity);
        SymbolData ge = symbol("GE", OEColumnFields.netQuantity, OEColumnFields.exposedNetQuantity);
        assertEquals(30, value(ge, OEColumnFields.netQuantity, 30));
        assertEquals(120, value(ko, OEColumnFields.netQuantity, 120));
        assertEquals(30, value(msft, OEColumnFields.pendingLongQty, 30));

        OESettingsData.getDefaults().setProperty(null, "market.data.accounts.list", "ALICE-MARGIN");
        ko.subscribeFIDs(List.of(OEColumnFields.netQuantity));
        ge.subscribeFIDs(List.of(OEColumnFields.netQuantity));
        msft.subscribeFIDs(List.of(OEColumnFields.pendingLongQty));
        assertEquals(50, value(ko, OEColumnFields.netQuantity, 50));
        assertEquals(0, value(msft, OEColumnFields.pendingLongQty, 0));
        OEServerConnection.sendMessage(StandInSession.stopBuy("Q6", 10002, "GE", 45, 7));
        report("GE", 2);
        assertEquals(7, value(ge, OEColumnFields.exposedNetQuantity, 7));
        buy("Q3", 10001, "KO", 10);
        buy("Q4", 10002, "GE", 5);
        assertEquals(5, value(ge, OEColumnFields.netQuantity, 5));
        assertEquals(50, value(ko, OEColumnFields.netQuantity, 50));

        // both accounts chosen: KO, held in both (130 and 50), shows their sums, and so after a fill
        OESettingsData.getDefaults().setProperty(null, "market.data.accounts.list", "ALICE-CASH|ALICE-MARGIN");
        OEServerConnection.sendMessage(StandInSession.stopBuy("Q7", 10002, "KO", 90, 15));
        report("KO", 2);
        ko.subscribeFIDs(List.of(OEColumnFields.netQuantity, OEColumnFields.openQty, OEColumnFields.exposedNetQuantity,
                OEColumnFields.pendingNetQty));
        assertEquals(180, value(ko, OEColumnFields.netQuantity, 180));
        assertEquals(180, value(ko, OEColumnFields.openQty, 180));
        assertEquals(180, exposedLessPending(ko, 180));
        buy("Q8", 10002, "KO", 5);
        assertEquals(185, value(ko, OEColumnFields.netQuantity, 185));
        assertEquals(185, value(ko, OEColumnFields.openQty, 185));
        assertEquals(185, exposedLessPending(ko, 185));
        buy("Q9", 10001, "KO", 5);
        assertEquals(190, value(ko, OEColumnFields.netQuantity, 190));
        assertEquals(190, exposedLessPending(ko, 190));
    }

    /**
     * The symbol's Exposed Net less its Pending Net Qty (the working orders of the chosen accounts,
     * which other tests' orders may join), the traded net it adds them to, once that is the one
     * expected, or 10 s have passed.
     */
    private static int exposedLessPending(SymbolData symbolData, int expected) throws InterruptedException
    {
        IntegerAD exposed = (IntegerAD) symbolData.getAttribute(OEColumnFields.exposedNetQuantity.getID());
        IntegerAD pending = (IntegerAD) symbolData.getAttribute(OEColumnFields.pendingNetQty.getID());
        long end = System.currentTimeMillis() + 10_000;
        while (exposed.getIntValue() - pending.getIntValue() != expected && System.currentTimeMillis() < end)
        {
            Thread.sleep(50);
        }
        return exposed.getIntValue() - pending.getIntValue();
    }

    /**
     * A saved layout's QuoteWatch, loaded over the one it was saved from, asks for its symbol on its
     * exchange, which gives it symbol data of its own: that joins the pending query the old
     * window's already runs, and shows the symbol's Pending Long Qty again.
     */
    @Test
    @Timeout(30)
    void aLoadedQuoteWatchShowsThePendingOfItsSymbol() throws Exception
    {
        OESettingsData.getDefaults().setProperty(null, "market.data.accounts.list", "ALICE-CASH");
        OEServerConnection.sendMessage(StandInSession.stopBuy("L1", 10001, "IBM", 150, 40));
        report("IBM", 2);
        SymbolData saved = symbol("IBM", OEColumnFields.pendingLongQty);
        assertEquals(40, value(saved, OEColumnFields.pendingLongQty, 40));
        SymbolData loaded = symbol("T|IBM||13|||", OEColumnFields.pendingLongQty);
        assertEquals(40, value(loaded, OEColumnFields.pendingLongQty, 40));
    }

    /** a limit buy of the account, once the stand-in filled it */
    private static void buy(String id, int account, String symbol, int shares) throws InterruptedException
    {
        OEServerConnection.sendMessage(StandInSession.limitBuy(id, account, symbol, 60, shares));
        report(symbol, 65316);
    }

    /** the symbol's whole number field once it is the expected one, or 10 s have passed */
    private static int value(SymbolData symbolData, FieldID field, int expected) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 10_000;
        while (((IntegerAD) symbolData.getAttribute(field.getID())).getIntValue() != expected && System.currentTimeMillis() < end)
        {
            Thread.sleep(50);
        }
        return ((IntegerAD) symbolData.getAttribute(field.getID())).getIntValue();
    }

    /**
     * Order Montage, then Depth Trader, on one symbol: the second window's depth also lists the
     * user's working order that the first window's depth already holds, and, though the symbol's
     * depth refresh came before it joined, hears that its refresh is complete, which gives a
     * Montage its sub-collection.
     */
    @Test
    @Timeout(30)
    void aSecondDepthWindowOfTheSymbolListsTheWorkingOrders() throws Exception
    {
        OEMessage stop = StandInSession.stopBuy("D1", 10001, "AAPL", 250, 100);
        stop.addField(new OEFieldLong(29, symbol("AAPL").getExchangeInt()));
        OEServerConnection.sendMessage(stop);
        report("AAPL", 2);
        NDepthPortfolio depth = (NDepthPortfolio) user.getSubscriber("DepthPortfolio");
        BlockingQueue<MontageEntry> montage = new LinkedBlockingQueue<>();
        BlockingQueue<MontageEntry> depthTrader = new LinkedBlockingQueue<>();
        for (BlockingQueue<MontageEntry> window : List.of(montage, depthTrader))
        {
            BlockingQueue<MMSubCollectionData> refreshed = new LinkedBlockingQueue<>();
            depth.addDepthChangedListener(new SymbologyInfo("AAPL"),
                    new NDepthSubscription.Builder().showOrders(true).showAllAccounts(true).viewID(window.hashCode()).build(),
                    new NDepthChangedListener.NDepthChangedAdapter()
                    {
                        @Override
                        public void entryPut(SymbologyInfo symbol, MontageEntry entry)
                        {
                            if (entry instanceof OEMontageEntry && "AAPL".equals(((OEMontageEntry) entry).getMessage().getSymbol()))
                            {
                                window.add(entry);
                            }
                        }

                        @Override
                        public void refreshComplete(MMSubCollectionData subCollection)
                        {
                            refreshed.add(subCollection);
                        }
                    }, NDepthSubscriptionID.getNextID(), null);
            assertTrue(window.poll(10, TimeUnit.SECONDS) != null, "the window's depth lists no working order");
            assertTrue(refreshed.poll(10, TimeUnit.SECONDS) != null, "the window's depth never completes its refresh");
        }
    }

    /**
     * Order Montage with two of the user's working orders, a buy stop and a sell stop: the sell,
     * once chosen, stays the selected order (the one Cxl Order cancels) while the book updates,
     * rather than the selection going back to the first buy.
     */
    @Test
    @Timeout(60)
    void theOrderMontageKeepsTheChosenSellSelectedThroughBookUpdates() throws Exception
    {
        OEMessage sell = placeStop("M1", "KO", 2, 60, 80);
        // the newer order, which the montage selects first
        placeStop("M2", "KO", 1, 64, 120);

        OEMMParentFrame frame = openMontage("KO");
        try
        {
            MMViewModel montage = frame.getMMParentView().getMmView().getTableModel();
            int[] orders = new int[2];
            long end = System.currentTimeMillis() + 20_000;
            while ((orders[0] == 0 || orders[1] == 0) && System.currentTimeMillis() < end)
            {
                Thread.sleep(100);
                SwingUtilities.invokeAndWait(() -> {
                    orders[0] = montage.getEditableBidCount();
                    orders[1] = montage.getEditableAskCount();
                });
            }
            assertTrue(orders[0] > 0 && orders[1] > 0, "the montage does not list both orders");
            // the sell chosen, as a double-click on it chooses it
            String[] selected = new String[1];
            SwingUtilities.invokeAndWait(() -> {
                montage.selectOrder(sell);
                selected[0] = selectedOrderID(montage);
            });
            assertEquals("M1", selected[0]);

            assertTrue(updates(montage, 3) >= 3, "the book did not update");
            SwingUtilities.invokeAndWait(() -> selected[0] = selectedOrderID(montage));
            assertEquals("M1", selected[0]);
        }
        finally
        {
            SwingUtilities.invokeAndWait(frame::dispose);
        }
    }

    /**
     * Order Montage with a chosen buy that is not the newest order: opening an order window logs
     * on again, which asks for the working orders again; the chosen buy stays selected (the one
     * Cxl Order cancels), while a buy placed after the choice is still selected by Auto Select.
     */
    @Test
    @Timeout(90)
    void theOrderMontageKeepsTheChosenOrderSelectedWhenAWindowLogsOnAgain() throws Exception
    {
        placeStop("R1", "INTC", 1, 32, 60);
        placeStop("R2", "INTC", 2, 28, 40);

        OEMMParentFrame frame = openMontage("INTC");
        try
        {
            MMViewModel montage = frame.getMMParentView().getMmView().getTableModel();
            OEMessage[] shown = new OEMessage[2];
            long end = System.currentTimeMillis() + 20_000;
            while ((shown[0] == null || shown[1] == null) && System.currentTimeMillis() < end)
            {
                Thread.sleep(100);
                SwingUtilities.invokeAndWait(() -> {
                    shown[0] = orderMessage(montage.getTopBid(true));
                    shown[1] = orderMessage(montage.getTopAsk(true));
                });
            }
            assertTrue(shown[0] != null && shown[1] != null, "the montage does not list both orders");
            // the first buy chosen, as a double-click on it chooses it
            String[] selected = new String[1];
            SwingUtilities.invokeAndWait(() -> {
                montage.selectOrder(shown[0]);
                selected[0] = selectedOrderID(montage);
            });
            assertEquals("R1", selected[0]);
            // the montage compares times in whole seconds
            Thread.sleep(1_100);

            // an order ticket opening, which logs on again while connected
            OEAuthenticator.synchronousLogin(null, 15_000L);
            OEMessage[] again = new OEMessage[2];
            end = System.currentTimeMillis() + 20_000;
            while ((again[0] == shown[0] || again[1] == shown[1]) && System.currentTimeMillis() < end)
            {
                Thread.sleep(100);
                SwingUtilities.invokeAndWait(() -> {
                    again[0] = orderMessage(montage.getTopBid(true));
                    again[1] = orderMessage(montage.getTopAsk(true));
                });
            }
            assertTrue(again[0] != shown[0] && again[1] != shown[1], "the working orders were not asked for again");
            updates(montage, 3);
            SwingUtilities.invokeAndWait(() -> selected[0] = selectedOrderID(montage));
            assertEquals("R1", selected[0]);

            // a newer order is one placed in a later second than the last selection, which the
            // rebuild may have renewed (it picks the first buy, R1, when it drops the choice)
            Thread.sleep(1_100);
            placeStop("R3", "INTC", 1, 33, 75);
            end = System.currentTimeMillis() + 20_000;
            while (!"R3".equals(selected[0]) && System.currentTimeMillis() < end)
            {
                Thread.sleep(100);
                SwingUtilities.invokeAndWait(() -> selected[0] = selectedOrderID(montage));
            }
            assertEquals("R3", selected[0]);
        }
        finally
        {
            SwingUtilities.invokeAndWait(frame::dispose);
        }
    }

    /**
     * Order Montage with the user's MSFT buy stop-limit chosen: the 0.01 price step down moves its
     * stop, the size key adds 100 to its size, each a replace, which the stand-in answers with the
     * order replaced.
     */
    @Test
    @Timeout(60)
    void theOrderMontagesPriceAndSizeKeysReplaceTheChosenOrder() throws Exception
    {
        OEMessage stopLimit = StandInSession.stopBuy("K1", 10001, "MSFT", 281, 100);
        stopLimit.setOrderType(3);
        stopLimit.addField(new OEFieldPrice(63, 282));
        stopLimit.addField(new OEFieldLong(29, symbol("MSFT").getExchangeInt()));
        OEServerConnection.sendMessage(stopLimit);
        OEMessage order = report("MSFT", 2);

        OEMMParentFrame frame = openMontage("MSFT");
        try
        {
            MMViewModel montage = frame.getMMParentView().getMmView().getTableModel();
            MMSpinnerKeysView keys = frame.getMMParentView().getMmSpinnerKeys();
            choose(montage, order);
            enabled(keys, "mm.spinner.join.bid");
            SwingUtilities.invokeAndWait(() -> keys.valueChanged(1, "0.01", false, 1));
            order = report("MSFT", 11);
            assertEquals(281.99, order.getDoubleValue(63), 1e-9);
            assertEquals(281, order.getDoubleValue(61), 1e-9);

            choose(montage, order);
            enabled(keys, "mm.spinner.join.bid");
            SwingUtilities.invokeAndWait(() -> keys.valueChanged(3, "100", true, 1));
            assertEquals(200, report("MSFT", 11).getLong(22).getInteger());
        }
        finally
        {
            SwingUtilities.invokeAndWait(frame::dispose);
        }
    }

    /**
     * Order Montage with the user's MSFT buy stop-limit above the market and sell stop-limit below
     * it, each at the top of its side: Join Bid moves the chosen buy's stop, Join Offer the chosen
     * sell's, to the market's best bid and offer, not to the user's own order's price; the chosen
     * buy's row then shows its new stop, the price the keys move.
     */
    @Test
    @Timeout(60)
    void theOrderMontagesJoinKeysTakeTheMarketsPriceNotTheUsersOwn() throws Exception
    {
        SymbolData msft = symbol("MSFT");
        long bid = Math.round(((PriceAD) msft.getAttribute(35)).getDoubleValue());
        OEMessage buy = placeStopLimit("J1", 1, bid + 8, bid + 9);
        OEMessage sell = placeStopLimit("J2", 2, bid - 8, bid - 9);

        OEMMParentFrame frame = openMontage("MSFT");
        try
        {
            MMViewModel montage = frame.getMMParentView().getMmView().getTableModel();
            MMSpinnerKeysView keys = frame.getMMParentView().getMmSpinnerKeys();
            choose(montage, buy);
            press(keys, "mm.spinner.join.bid");
            double stop = report("MSFT", 11).getDoubleValue(63);
            assertEquals(((PriceAD) msft.getAttribute(35)).getDoubleValue(), stop, 0.5);
            MontageEntry[] row = new MontageEntry[1];
            assertTrue(whenSet(() -> (row[0] = montage.getSubCollection().get(buy.getString(253), false)) != null
                    && row[0].getPriceDoubleValue() == stop ? row[0] : null) != null, "the row does not show the new stop " + stop + ": " + row[0]);

            choose(montage, sell);
            press(keys, "mm.spinner.join.ask");
            assertEquals(((PriceAD) msft.getAttribute(34)).getDoubleValue(), report("MSFT", 11).getDoubleValue(63), 0.5);
        }
        finally
        {
            SwingUtilities.invokeAndWait(frame::dispose);
        }
    }

    /** the stand-in's report of a working MSFT stop-limit order of the user's (side 1 buy, 2 sell), once it accepts it */
    private static OEMessage placeStopLimit(String id, int side, double stop, double limit) throws InterruptedException
    {
        OEMessage order = StandInSession.stopBuy(id, 10001, "MSFT", limit, 100);
        order.setOrderType(3);
        order.setTradeType(side);
        order.addField(new OEFieldPrice(63, stop));
        order.addField(new OEFieldLong(29, symbol("MSFT").getExchangeInt()));
        OEServerConnection.sendMessage(order);
        return report("MSFT", 2);
    }

    /** presses the spinner key once it is enabled, not waiting for a dialog the press may open */
    private static void press(MMSpinnerKeysView keys, String name) throws Exception
    {
        JButton key = enabled(keys, name);
        SwingUtilities.invokeLater(key::doClick);
    }

    /** the spinner key once it is enabled, which it is when the keys have the montage's chosen order */
    private static JButton enabled(MMSpinnerKeysView keys, String name) throws Exception
    {
        JButton key = (JButton) named(keys, name);
        assertTrue(whenSet(() -> key.isEnabled() ? key : null) != null, name + " is not enabled");
        return key;
    }

    /**
     * The Options window on IBM for a user with no option position default: once the ticket has
     * its option (its destinations listed), Open/Close shows the blank entry Buy checks for, not
     * no entry at all (on which Buy failed, sending nothing and telling nothing).
     */
    @Test
    @Timeout(30)
    void optionsTicketsPositionStartsBlank() throws Exception
    {
        OCFrame[] frame = new OCFrame[1];
        SwingUtilities.invokeAndWait(() -> {
            frame[0] = new OCFrame(null, null);
            frame[0].setVisible(true);
            frame[0].getOCView().setSymbol("IBM");
        });
        Object[] destinationAndPosition = whenSet(() -> {
            Object destination = ((JComboBox<?>) named(frame[0].getOCView(), "field.destination")).getSelectedItem();
            return destination == null ? null
                    : new Object[] { destination, ((JComboBox<?>) named(frame[0].getOCView(), "field.position")).getSelectedItem() };
        });
        SwingUtilities.invokeAndWait(frame[0]::dispose);
        assertTrue(destinationAndPosition != null, "the ticket never got IBM's option");
        assertEquals(OptionsStrings.POS_BLANK_LABEL, destinationAndPosition[1]);
    }

    /**
     * The Options window's Buy of a put chosen in it: the order and so its fill carry the option's
     * alternate ids, the "BLT" one by which PvB finds the fill's market data (an option's quote gave
     * none, and PvB charted nothing for option fills). The put, as the call the window chooses
     * first was subscribed by the test before and its subscription may not answer again.
     */
    @Test
    @Timeout(30)
    void optionsTicketsOrderCarriesTheOptionsAlternateIds() throws Exception
    {
        OCFrame[] frame = new OCFrame[1];
        SwingUtilities.invokeAndWait(() -> {
            frame[0] = new OCFrame(null, null);
            frame[0].setVisible(true);
            frame[0].getOCView().setSymbol("IBM");
        });
        Container view = frame[0].getOCView();
        assertTrue(whenSet(() -> ((JComboBox<?>) named(view, "field.strike.price")).getItemCount() > 0 ? view : null) != null,
                "the window never got IBM's options");
        SwingUtilities.invokeAndWait(() -> ((AbstractButton) named(view, "radio.put")).doClick());
        OptionsTicket ticket = (OptionsTicket) SwingUtilities.getAncestorOfClass(OptionsTicket.class, named(view, "field.size"));
        assertTrue(whenSet(() -> ticket.getOrderSymbolData() != null && "IBMO1927140.000".equals(ticket.getOrderSymbolData().getRentazoSymbol())
                && ((JComboBox<?>) named(view, "field.destination")).getSelectedItem() != null ? ticket : null) != null, "the ticket never got the put");
        SwingUtilities.invokeAndWait(() -> {
            ((JComboBox<?>) named(view, "field.position")).setSelectedItem(OptionsStrings.OPEN_LABEL);
            ((JComboBox<?>) named(view, "field.destination")).setSelectedItem("DEMO");
            ((JComboBox<?>) named(view, "field.order.type")).setSelectedItem("LMT");
            ((SpinnerSkin.StyledSizeSpinner) named(view, "field.size")).setValue(Integer.valueOf(3));
            ((JButton) named(view, "button.buy.sell")).doClick();
        });
        OEMessage filled = report("IBMO1927140.000", 65316);
        SwingUtilities.invokeAndWait(frame[0]::dispose);
        assertTrue(filled.findFieldsVector(571).stream().anyMatch(id -> "BLT|IBMO1927140.000 Equity".equals(((OEFieldString) id).getString())),
                "the option's fill carries no BLT alternate id: " + filled.findFieldsVector(571));
    }

    /**
     * Ctrl+Up in the Options window's size field, which keeps its default bounds, steps the size
     * up five steps and Ctrl+Down steps it back (both failed with a ClassCastException on those
     * bounds and left the size as it was).
     */
    @Test
    @Timeout(30)
    void optionsTicketsCtrlArrowsStepTheSize() throws Exception
    {
        double[] sizes = new double[3];
        SwingUtilities.invokeAndWait(() -> {
            OCFrame frame = new OCFrame(null, null);
            SpinnerSkin.StyledSizeSpinner size = (SpinnerSkin.StyledSizeSpinner) named(frame.getOCView(), "field.size");
            size.setValue(Integer.valueOf(300));
            sizes[2] = 5 * (int) size.getIncrement();
            JTextField field = size.getTextField();
            // the field's key listeners get the releases, as from a field with the focus
            for (int key : new int[] { KeyEvent.VK_UP, KeyEvent.VK_DOWN })
            {
                KeyEvent release = new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), InputEvent.CTRL_DOWN_MASK, key, KeyEvent.CHAR_UNDEFINED);
                for (KeyListener listener : field.getKeyListeners())
                {
                    listener.keyReleased(release);
                }
                sizes[key == KeyEvent.VK_UP ? 0 : 1] = size.getNumber().doubleValue();
            }
            frame.dispose();
        });
        assertTrue(sizes[2] > 0, "the size field has no step");
        assertEquals(300 + sizes[2], sizes[0]);
        assertEquals(300, sizes[1]);
    }

    /**
     * The Options window, with the limit price reset on a side change, told by an order action to
     * sell before it has an option: the side turns to Sell and the price is reset (this failed with a
     * NullPointerException on the missing option).
     */
    @Test
    @Timeout(30)
    void optionsTicketsSideChangesBeforeItHasAnOption() throws Exception
    {
        SettingsData prices = OEUtil.getGlobalOrderTicketPriceDefaults();
        prices.putBoolean("reset.price.on.side.change", true);
        user.getSettingsCollection(0).add(prices);
        String[] side = new String[2];
        try
        {
            SwingUtilities.invokeAndWait(() -> {
                OCFrame frame = new OCFrame(null, null);
                OptionsTicket ticket = (OptionsTicket) SwingUtilities.getAncestorOfClass(OptionsTicket.class, named(frame.getOCView(), "field.size"));
                try
                {
                    side[0] = ticket.doOrderTicketUpdateSideAction(2);
                    side[1] = ((JButton) named(frame.getOCView(), "button.buy.sell")).getText();
                }
                finally
                {
                    frame.dispose();
                }
            });
        }
        finally
        {
            user.getSettingsCollection(0).remove(prices);
        }
        assertEquals(null, side[0]);
        assertEquals(OptionsStrings.SELL_LABEL, side[1]);
    }

    /**
     * The Depth Trader's pad with its options fields (Ticket Style A With Options Fields), given an
     * option by a user with no option position default: Open/Close shows the blank entry its
     * order check looks for, not no entry at all (on which a click in the depth failed with a
     * NullPointerException, sending nothing and telling nothing).
     */
    @Test
    @Timeout(30)
    void depthTradersPositionStartsBlank() throws Exception
    {
        FutureTask<DepthTicketFrame> opened = new FutureTask<>(DepthTicketFrame::new);
        SwingUtilities.invokeAndWait(opened);
        DepthTicketFrame frame = opened.get();
        ClickPadView pad = (ClickPadView) frame.getTicketOEView();
        SwingUtilities.invokeAndWait(() -> {
            frame.setVisible(true);
            DepthTicketView view = (DepthTicketView) SwingUtilities.getAncestorOfClass(DepthTicketView.class, pad);
            DepthTradingPrefs prefs = view.getPreferences();
            prefs.setTicketStyle(DepthTradingPrefs.CLICKPAD_VIEW_STYLEA_OPTIONS);
            view.setPreferences(prefs);
            pad.setSymbol("IBMC1927130.000");
        });
        JComboBox<?> position = (JComboBox<?>) named(pad, "field.option.position");
        Object chosen = whenSet(() -> position.isEnabled() ? position.getSelectedItem() : null);
        SwingUtilities.invokeAndWait(frame::dispose);
        assertEquals(OptionsStrings.POS_BLANK_LABEL, chosen);
    }

    /**
     * The Depth Trader's pad: a word typed at the start of a memo already at its 120-character cap
     * is cut, and the memo typed before keeps its end (which the cut used to drop).
     */
    @Test
    @Timeout(30)
    void depthTradersMemoKeepsItsEndAtTheCap() throws Exception
    {
        FutureTask<DepthTicketFrame> opened = new FutureTask<>(DepthTicketFrame::new);
        SwingUtilities.invokeAndWait(opened);
        DepthTicketFrame frame = opened.get();
        ClickPadView pad = (ClickPadView) frame.getTicketOEView();
        Field memoField = ClickPadView.class.getDeclaredField("memoTextField");
        memoField.setAccessible(true);
        JTextField memo = (JTextField) memoField.get(pad);
        String typed = "a".repeat(119) + "z";
        String[] kept = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            memo.setText(typed);
            try
            {
                memo.getDocument().insertString(0, "new ", null);
            }
            catch (Exception e)
            {
                throw new IllegalStateException(e);
            }
            kept[0] = memo.getText();
            frame.dispose();
        });
        assertEquals(typed, kept[0]);
    }

    /**
     * The Depth Trader's cancel of a working order of an option spread (message type 2) that
     * belongs to no order group: the cancel goes out and the order is canceled (it used to end in
     * a NullPointerException, sending nothing).
     */
    @Test
    @Timeout(30)
    void depthTradersCancelOfASpreadOrderCancelsIt() throws Exception
    {
        OEMessage stop = StandInSession.stopBuy("DS1", 10001, "KO", 70, 100);
        stop.addField(new OEFieldLong(681, 2));
        OEServerConnection.sendMessage(stop);
        OEMessage working = report("KO", 2);
        assertTrue(new DepthOrderCancel(null, false, null).cancelOrder(working));
        report("KO", 6);
    }

    /**
     * The Depth Trader's older pad, built in each standard style in a Depth Trader window (each
     * failed with a NullPointerException, adding order type buttons it never made).
     */
    @Test
    @Timeout(30)
    void depthTradersOlderPadBuildsInEachStandardStyle() throws Exception
    {
        FutureTask<DepthTicketFrame> opened = new FutureTask<>(DepthTicketFrame::new);
        SwingUtilities.invokeAndWait(opened);
        DepthTicketFrame frame = opened.get();
        DepthTicketView view = (DepthTicketView) SwingUtilities.getAncestorOfClass(DepthTicketView.class, frame.getTicketOEView());
        AtomicInteger built = new AtomicInteger();
        SwingUtilities.invokeAndWait(() -> {
            for (ClickPadViewOld.ViewStyle style : EnumSet.of(ClickPadViewOld.ViewStyle.STYLEA, ClickPadViewOld.ViewStyle.STYLEB, ClickPadViewOld.ViewStyle.STYLEC))
            {
                new ClickPadViewOld(frame, view, style, null, false, true).dispose();
                built.incrementAndGet();
            }
            frame.dispose();
        });
        assertEquals(3, built.get());
    }

    /** what read gives on the event thread, read every 100 ms until it is not null, for at most 20 s */
    private static <T> T whenSet(Supplier<T> read) throws Exception
    {
        List<T> value = new ArrayList<>(Collections.singletonList(null));
        long end = System.currentTimeMillis() + 20_000;
        while (value.get(0) == null && System.currentTimeMillis() < end)
        {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> value.set(0, read.get()));
        }
        return value.get(0);
    }

    private static Component named(Container parent, String name)
    {
        for (Component child : parent.getComponents())
        {
            Component found = name.equals(child.getName()) ? child : child instanceof Container ? named((Container) child, name) : null;
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }

    /** chooses the order in the montage, as a double-click on it does, once the montage lists it */
    private static void choose(MMViewModel montage, OEMessage order) throws Exception
    {
        String[] selected = new String[1];
        long end = System.currentTimeMillis() + 20_000;
        while (!order.getString(17).equals(selected[0]) && System.currentTimeMillis() < end)
        {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> {
                montage.selectOrder(order);
                selected[0] = selectedOrderID(montage);
            });
        }
    }

    /** a working stop order of the user's (side 1 buy, 2 sell) on the symbol's exchange, once the stand-in accepts it */
    private static OEMessage placeStop(String id, String symbol, int side, double price, int shares) throws InterruptedException
    {
        OEMessage stop = StandInSession.stopBuy(id, 10001, symbol, price, shares);
        stop.setTradeType(side);
        stop.addField(new OEFieldLong(29, symbol(symbol).getExchangeInt()));
        OEServerConnection.sendMessage(stop);
        report(symbol, 2);
        return stop;
    }

    /** an Order Montage window opened on the symbol */
    private static OEMMParentFrame openMontage(String symbol) throws Exception
    {
        OEMMParentFrame[] frame = new OEMMParentFrame[1];
        SwingUtilities.invokeAndWait(() -> {
            try
            {
                frame[0] = new OEMMParentFrame();
            }
            catch (Exception e)
            {
                throw new IllegalStateException(e);
            }
            frame[0].setVisible(true);
            frame[0].getMMParentView().setSymbol(symbol);
        });
        return frame[0];
    }

    /** the montage's table updates counted until there are the given number, or 20 s have passed */
    private static int updates(MMViewModel montage, int count) throws Exception
    {
        AtomicInteger updates = new AtomicInteger();
        SwingUtilities.invokeAndWait(() -> montage.addTableModelListener(e -> updates.incrementAndGet()));
        long end = System.currentTimeMillis() + 20_000;
        while (updates.get() < count && System.currentTimeMillis() < end)
        {
            Thread.sleep(100);
        }
        return updates.get();
    }

    private static OEMessage orderMessage(MontageEntry entry)
    {
        return entry instanceof OEMontageEntry ? ((OEMontageEntry) entry).getMessage() : null;
    }

    private static String selectedOrderID(MMViewModel montage)
    {
        MontageEntry order = montage.getSelectedOrder();
        return order instanceof OEMontageEntry ? ((OEMontageEntry) order).getMessage().getString(17) : null;
    }
}
