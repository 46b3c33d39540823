/*
 * Builds a Swing panel where order rows are loaded by dropping text onto it, mapped to fields
 * through a table-import dialog, shown in a four-column table, and sent as orders on request. A
 * drop runs the dialog and turns each selected row into an ImportData, which reads its cells
 * through an ImportColumn-to-index map. The new rows replace the contents of the shared event list
 * that backs both the table and the row-count label. Send copies that list into an OrdersPackage
 * for an actor, which subscribes to each row's symbol and, as each symbol completes, builds an
 * order message from the symbol data and the row and sends it on a future. getComponent must run
 * before the panel is used, since it lays out the widgets and attaches every listener.
 */
package com.rentazo.fa.view.tm.debug;

import akka.actor.ActorRef;
import akka.actor.Props;
import akka.actor.TypedActor;
import akka.actor.TypedActorExtension;
import akka.actor.UntypedAbstractActor;
import akka.dispatch.Futures;
import akka.dispatch.OnComplete;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.event.ListEvent;
import ca.odell.glazedlists.event.ListEventListener;
import ca.odell.glazedlists.gui.TableFormat;
import ca.odell.glazedlists.swing.DefaultEventTableModel;

import com.google.common.base.Optional;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.actor.PathId;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.debug.MarketLogin;
import com.rentazo.fa.data.tm.debug.OELogin;
import com.rentazo.fa.data.tm.symbol.CompleteSymbolKey;
import com.rentazo.fa.data.tm.symbol.RequestSymbolKey;
import com.rentazo.fa.data.tm.symbol.actor.AbstractSymbolSubscriber;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.tableimport.TIColumnDefinitionEntry;
import com.rentazo.fa.view.tableimport.TIColumnDefinitions;
import com.rentazo.fa.view.tableimport.TableImportDialog;
import com.rentazo.fa.view.tm.TradeManagerView;
import com.rentazo.resources.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

import scala.concurrent.Future;

@SuppressWarnings({"StaticMethodOnlyUsedInOneClass", "ClassWithTooManyMethods"})
public class TMImportOrdersContainer implements ActionListener
{

    // Columns shown in the table, in this order; DEST and PRICE are still read from each row when
    // an order is built, but are not displayed.
    final List<ImportColumn> columns     = ImmutableList.<ImportColumn>builder()
                                                .add(ImportColumn.SYMBOL)
                                                .add(ImportColumn.SIDE)
                                                .add(ImportColumn.QUANTITY)
                                                .add(ImportColumn.ACCOUNT)
                                                .build();
    final JPanel fPanel           = new JPanel(new MigLayout("ins 0"));
    final OrderTableFormat         tableFormat  = new OrderTableFormat();
    // Single source of the imported rows: the table model reads it, the drop handler replaces its
    // contents, the list listener refreshes the count label and Send snapshots it.
    final EventList<ImportData>    orders       = new BasicEventList<>();
    final DefaultEventTableModel<ImportData> tableModel = new DefaultEventTableModel<>(orders, tableFormat);
    final JTable                   ordersTable  = new JTable(tableModel);

    final JButton                  add          = new JButton("Add");
    final JButton                  remove       = new JButton("Remove");
    final JButton                  doImport     = new JButton("Import");
    final JButton                  send         = new JButton("Send");
    final JLabel                   info         = new JLabel();


    // Each container instance creates its own sender actor when it is constructed, before
    // getComponent runs; the actor's unique id is derived from the actor class through PathId.
    private final ActorRef orderSender = TMSystem.system().actorOf(
            Props.create(OrderSender.class),
            PathId.fromClass(OrderSender.class).toAkkaUniqueId());

    // Meant to be called once: each call adds the widgets to the panel again and registers the
    // button listeners, drop target and list listener again, so every event would then be handled
    // more than once.
    public JComponent getComponent() {
        final JScrollPane scrollPane = new JScrollPane(ordersTable);
        // The table spans the three button rows, the buttons sit in the second column, and Send
        // shares the last row with the count label through split 2.
        fPanel.add(scrollPane, "spany 3, grow, push");
        fPanel.add(add, "ay top, growx, wrap");
        fPanel.add(remove, "skip 1, ay top, growx, wrap");
        fPanel.add(doImport, "skip 1, ay top, growx, pushy, wrap");
        fPanel.add(send, "ax left, split 2");
        fPanel.add(info, "growx, spanx");

        add.setActionCommand(ADD_OE_MESSAGE);
        add.addActionListener(this);
        remove.setActionCommand(REMOVE_OE_MESSAGE);
        remove.addActionListener(this);
        doImport.setActionCommand(IMPORT_OE_MESSAGE);
        doImport.addActionListener(this);
        send.setActionCommand(SEND_OE_MESSAGE);
        send.addActionListener(this);

        fPanel.setPreferredSize(new Dimension(600, 100));

        // Copy drops onto the panel go to OrderDropHandler, which is the path by which rows enter
        // the list.
        final DropTarget dropTarget = new DropTarget(fPanel, DnDConstants.ACTION_COPY, new OrderDropHandler(), true);
        View.setDropTarget(fPanel, dropTarget);
        // Registered here rather than at construction, so the count label only starts tracking the
        // list once the component is built.
        orders.addListEventListener(new DataEventListener());

        return fPanel;
    }

    // Action commands that tie each button to its case in actionPerformed.
    final static String ADD_OE_MESSAGE = "add.oe.message";
    final static String REMOVE_OE_MESSAGE = "remove.oe.message";
    final static String IMPORT_OE_MESSAGE = "import.oe.message";
    final static String SEND_OE_MESSAGE   = "send.oe.message";

    // Dispatches on the action command set in getComponent; an IOException from the file step is
    // printed and the panel stays as it was.
    @Override public void actionPerformed(ActionEvent e)
    {
        switch(e.getActionCommand()) {
            case ADD_OE_MESSAGE:
                try {
                    openMessageFile();
                }
                catch (IOException e1) {
                    e1.printStackTrace();
                }
                break;
            case REMOVE_OE_MESSAGE:
                break;
            case IMPORT_OE_MESSAGE:
                break;
            case SEND_OE_MESSAGE:
                // The list is copied on the event thread so the actor works on a fixed snapshot,
                // and later drops do not change rows already handed over. The null sender gives
                // the actor no reply address.
                orderSender.tell(new OrdersPackage(ImmutableList.copyOf(orders)), null);
                break;
        }
    }

    public void setName(String name)
    {
        fPanel.setName(name);
    }

    // Shows a file chooser in the dialog font and hands the chosen file to parseFile only when the
    // user approves; cancel or close returns without reading anything.
    private void openMessageFile() throws IOException
    {
        final JFileChooser fc = new JFileChooser();

        View.changeFontStatic(fc, LAFSettings.getDialog_UniCode_Font());
        //In response to a button click:
        int returnVal = fc.showOpenDialog(fPanel);

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File file = fc.getSelectedFile();
            parseFile(file);
        }
    }

    private void parseFile(File file) throws IOException
    {
    }

    // Logical fields an order row can carry; each row maps these to cell indexes of the imported
    // table.
    private enum ImportColumn
        {SYMBOL, SIDE, QUANTITY, ACCOUNT, DEST, PRICE;

        /**
         * Walks the selected import columns by position and records which index feeds each field.
         * SYMBOL and PRICE are found by definition type, QUANTITY by an INTEGER column with an
         * alternate title equal to QUANTITY ignoring case, and SIDE, ACCOUNT and DEST by column
         * title. A later column of the same kind overwrites an earlier one, and unmatched fields
         * are left out, so getData returns empty for them. Example: a STRING column titled DEST at
         * index 4 maps DEST to 4.
         */
        private static Map<ImportColumn, Integer> createColumnMapping(TIColumnDefinitionEntry[] columns) {
            EnumMap<ImportColumn, Integer> eMap = Maps.newEnumMap(ImportColumn.class);
            for (int i = 0; i < columns.length; i++) {
                TIColumnDefinitionEntry entry = columns[i];
                switch (entry.getType()) {
                    case SYMBOL:
                        eMap.put(SYMBOL, i);
                        break;
                    case PRICE:
                        eMap.put(PRICE, i);
                        break;
                    // Only INTEGER columns are checked for quantity, so a quantity column imported
                    // under another type is never mapped.
                    case INTEGER:
                        for (String altTitle : entry.getAltTitles()) {
                            if (altTitle.equalsIgnoreCase(QUANTITY.name())) {
                                eMap.put(QUANTITY, i);
                            }
                        }
                        break;
                    // STRING, NONE and any other type land here and are matched by title alone.
                    default:
                        if (entry.getTitle().equalsIgnoreCase(SIDE.name())) {
                            eMap.put(SIDE, i);
                        }
                        else if (entry.getTitle().equalsIgnoreCase(ACCOUNT.name())) {
                            eMap.put(ACCOUNT, i);
                        }
                        else if (entry.getTitle().equalsIgnoreCase(DEST.name())) {
                            eMap.put(DEST, i);
                        }
                        break;
                }
            }
            return Maps.immutableEnumMap(eMap);
        }
    }

    // Builds a fresh definition set on each call holding every column the import dialog offers,
    // including ones the mapping does not use; definitions are added in this order.
    private static TIColumnDefinitions getColumnDefinitions()
    {
        TIColumnDefinitions columnDefinitions = new TIColumnDefinitions();
        columnDefinitions.addDefinition(symbolEntry);
        columnDefinitions.addDefinition(quantityEntry);
        columnDefinitions.addDefinition(sideEntry);
        columnDefinitions.addDefinition(targetPriceEntry);
        columnDefinitions.addDefinition(refIDEntry);
        columnDefinitions.addDefinition(accountEntry);
        columnDefinitions.addDefinition(messageEntry);
        columnDefinitions.addDefinition(portfolioEntry);
        columnDefinitions.addDefinition(currencyEntry);
        columnDefinitions.addDefinition(usernameRefEntry);
        columnDefinitions.addDefinition(strategyRefEntry);
        columnDefinitions.addDefinition(destEntry);
        columnDefinitions.addDefinition(ignoreEntry);
        return columnDefinitions;
    }

    @SuppressWarnings("ParameterHidesMemberVariable")
    class OrderTableFormat implements TableFormat<ImportData>
    {
        @Override public int getColumnCount()
        {
            return columns.size();
        }

        @Override public String getColumnName(int column)
        {
            return columns.get(column).name();
        }

        /**
         * Resolves the table column to its field and reads that field from the row, showing an
         * empty cell when the row has no value for it.
         */
        @Override public Object getColumnValue(ImportData baseObject, int column)
        {
            ImportColumn iColumn = columns.get(column);
            String value = baseObject.getData(iColumn);
            return value == null ? "" : value;
        }
    }

    private class OrderDropHandler extends DropTargetAdapter
    {
        /**
         * Only string drops are accepted. The drop is confirmed before the dialog opens, and the
         * dialog's results are read right after setVisible returns; on OK the list is cleared and
         * refilled, on cancel the existing rows stay.
         */
        @Override public void drop(DropTargetDropEvent e)
        {
            if(e.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                e.acceptDrop(DnDConstants.ACTION_COPY);
                try {
                    Transferable t = e.getTransferable();
                    Object transferData = t.getTransferData(DataFlavor.stringFlavor);
                    if (transferData instanceof String) {
                        e.dropComplete(true);
                        final TIColumnDefinitions colDefs = getColumnDefinitions();
                        final TableImportDialog dialog = new TableImportDialog(fPanel, colDefs, (String)transferData);
                        dialog.setVisible(true);
                        if (dialog.getOkButtonClicked()) {
                            orders.clear();
                            TIColumnDefinitionEntry[] columns = dialog.getSelectedColumns();
                            // The mapping is built once per drop and shared by every row created
                            // from it.
                            Map<ImportColumn, Integer> columnDefinitions = ImportColumn.createColumnMapping(columns);
                            int startRow = dialog.getStartingRow();
                            List<String>[] rowData = dialog.getSelectedRowData();
                            // Rows before the starting row are skipped; for example, a starting
                            // row of 1 over five rows drops the row at index 0 and yields four
                            // orders.
                            for (int i = startRow; i < rowData.length; i++) {
                                ImportData importData = new ImportData(columnDefinitions, rowData[i]);
                                orders.add(importData);
                            }
                        }
                    }
                }
                catch(Exception exception) {
                    // Any failure while reading the transfer, running the dialog or building rows
                    // is printed; rows added before the failure remain in the list.
                    exception.printStackTrace();
                }
            } else {
                System.out.println("Drop Rejected");
                e.rejectDrop();
            }
        }
    }

    // One imported row together with the field-to-index map used to read it. It keeps Object
    // identity for equality, which OrderSender relies on to track which rows it has already sent.
    private static class ImportData
    {
        private final List<String> data;
        private final Map<ImportColumn, Integer> columns;

        private ImportData(Map<ImportColumn, Integer> columnDefinitions, List<String> data)
        {
            // Guava copies reject null keys, values and elements, so a row containing a null cell
            // throws here.
            this.columns = ImmutableMap.copyOf(columnDefinitions);
            this.data = ImmutableList.copyOf(data);
        }

        /**
         * Returns the cell for a field, or an empty string when the field is unmapped or the row
         * is shorter than the mapped index; for example, QUANTITY mapped to 3 on a two-cell row
         * gives empty. Callers can therefore test isEmpty instead of null.
         */
        String getData(ImportColumn column) {
            Integer dataIndex = columns.get(column);
            if (dataIndex == null) {
                return "";
            }
            if (dataIndex >= data.size()) {
                return "";
            }
            return data.get(dataIndex);
        }
    }

    // Launches the panel on its own: logs in to the market and order servers from the arguments or
    // the named defaults, then builds the frame on the event thread, where Swing components must
    // be created.
    public static void main(String[] args)
    {
        MarketLogin.loginOrElse(args, MarketLogin.SAVBETA);
        OELogin.loginOrElse(args, OELogin.SAVOEDEV);
        SwingUtilities.invokeLater(new Runnable() {
            @Override public void run()
            {
                LookAndFeelUtil.installLafNimbus();
                final JFrame frame = new JFrame();
                frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
                Container c = frame.getContentPane();
                c.setLayout(new BorderLayout());
                final TMImportOrdersContainer orders = new TMImportOrdersContainer();
                c.add(orders.getComponent(), BorderLayout.CENTER);
                frame.pack();
                frame.setVisible(true);
            }
        });
    }
    // The resource handler must be initialised before the label strings below, which read it in
    // declaration order during class initialisation.
    private static ResourceHandler  STRINGS           = Resource.getResource(IdeaLinkBundle.class);

    private static final String SYMBOL                   = STRINGS.getString("TMSRN_Symbol");
    private static final String ORIG_QTY                 = STRINGS.getString("TMSRN_TrgtQty");
    private static final String ORIGINAL_QUANTITY        = STRINGS.getString("TMSRN_TrgtQty4");
    private static final String ORIGQTY                  = STRINGS.getString("TMSRN_TrgtQty5");
    private static final String TARGET_QUANTITY          = STRINGS.getString("TMSRN_SharesQty");
    private static final String QUANTITY                 = STRINGS.getString("TMSRN_TrgtQty3");
    private static final String QTY                      = STRINGS.getString("TMSRN_Qty");
    private static final String SIDE                     = STRINGS.getString("TMSRN_Side");
    private static final String TARGET_PRICE             = STRINGS.getString("TMSRN_TrgtPx");
    private static final String USER_REF_ID              = STRINGS.getString("TMSRN_UserRefID");
    private static final String USERNAME_REF             = STRINGS.getString("TMSRN_User_Name_Ref");
    private static final String STRATEGY_REF             = STRINGS.getString("TMSRN_Strategy_Ref");
    private static final String INFO                     = STRINGS.getString("TMSRN_Info");
    private static final String ACCOUNT                  = STRINGS.getString("TMSRN_Account");
    private static final String CURRENCY                 = STRINGS.getString("TMSRN_Currency");
    private static final String IGNORE                   = TradeManagerView.TM_STRINGS.getString("CB_Ignore");
    private static final String PORTFOLIO                = STRINGS.getString("TMSRM_Portfolio");

    private static final TIColumnDefinitionEntry symbolEntry        = new TIColumnDefinitionEntry(SYMBOL, TIColumnDefinitionEntry.TIColumnDefinitionType.SYMBOL, true, true, false);
    private static final TIColumnDefinitionEntry quantityEntry      = new TIColumnDefinitionEntry(ORIG_QTY, TIColumnDefinitionEntry.TIColumnDefinitionType.INTEGER, true, true, false, QTY, TARGET_QUANTITY, QUANTITY, ORIGINAL_QUANTITY, ORIGQTY);
    private static final TIColumnDefinitionEntry sideEntry          = new TIColumnDefinitionEntry(SIDE, TIColumnDefinitionEntry.TIColumnDefinitionType.STRING, true, true, false, "Buy/Sell");
    private static final TIColumnDefinitionEntry targetPriceEntry   = new TIColumnDefinitionEntry(TARGET_PRICE, TIColumnDefinitionEntry.TIColumnDefinitionType.PRICE, false, true, false, "Target Price");
    private static final TIColumnDefinitionEntry refIDEntry         = new TIColumnDefinitionEntry(USER_REF_ID, TIColumnDefinitionEntry.TIColumnDefinitionType.STRING, false, true, false);
    private static final TIColumnDefinitionEntry accountEntry       = new TIColumnDefinitionEntry(ACCOUNT, TIColumnDefinitionEntry.TIColumnDefinitionType.STRING, true, true, false);
    private static final TIColumnDefinitionEntry messageEntry       = new TIColumnDefinitionEntry(INFO, TIColumnDefinitionEntry.TIColumnDefinitionType.STRING, false, true, false);
    private static final TIColumnDefinitionEntry ignoreEntry        = new TIColumnDefinitionEntry(IGNORE, TIColumnDefinitionEntry.TIColumnDefinitionType.NONE, false, false, false);
    private static final TIColumnDefinitionEntry currencyEntry      = new TIColumnDefinitionEntry(CURRENCY, TIColumnDefinitionEntry.TIColumnDefinitionType.STRING, false, true, false);
    private static final TIColumnDefinitionEntry portfolioEntry     = new TIColumnDefinitionEntry(PORTFOLIO, TIColumnDefinitionEntry.TIColumnDefinitionType.STRING, false, false, false);
    private static final TIColumnDefinitionEntry  usernameRefEntry    = new TIColumnDefinitionEntry(USERNAME_REF, TIColumnDefinitionEntry.TIColumnDefinitionType.STRING, false, true, false, "Username Ref");
    private static final TIColumnDefinitionEntry  strategyRefEntry    = new TIColumnDefinitionEntry(STRATEGY_REF, TIColumnDefinitionEntry.TIColumnDefinitionType.STRING, false, true, false, "Strategy Ref");
    // The DEST entry is titled with the literal DEST, so its title matches the DEST field in
    // createColumnMapping.
    private static final TIColumnDefinitionEntry  destEntry           = new TIColumnDefinitionEntry("DEST", TIColumnDefinitionEntry.TIColumnDefinitionType.STRING, false, true, false, "Dest");

    // Actor that turns a package of rows into orders. It stops the subscribers from the previous
    // package, starts one symbol subscriber per row, and sends each row's order once that row's
    // symbol completes.
    private static class OrderSender extends UntypedAbstractActor
    {
        /**
         * Maps each requested symbol key to the rows waiting on it; entries are added for every
         * package and never removed.
         */
        private final SetMultimap<RequestSymbolKey, ImportData> symbols = HashMultimap.create();
        /**
         * Subscribers for the current package only; they are stopped and cleared when the next
         * package arrives.
         */
        private final Set<ActorRef> subscribers = Sets.newHashSet();
        /**
         * Rows already handed to the send step, compared by identity; if Send is pressed again on
         * the same list, rows sent by an earlier package are skipped.
         */
        private final Set<ImportData> sent = Sets.newHashSet();

        @Override public void onReceive(Object msg) throws Exception
        {
            if (msg instanceof OrdersPackage) {
                final OrdersPackage ordersPackage = (OrdersPackage) msg;

                for (ActorRef subscriber : subscribers) {
                    getContext().stop(subscriber);
                }
                subscribers.clear();
                // Each order gets its own symbol subscriber. The key-to-order link is kept so that
                // a completed key can be traced back to its rows.
                for (ImportData importData : ordersPackage.importDatum) {
                    final String symbol = importData.getData(ImportColumn.SYMBOL);
                    // The key is built from the symbol text alone, so a row with no mapped symbol
                    // column asks for an empty symbol.
                    final RequestSymbolKey symbolKey = RequestSymbolKey.builder().primarySymbol(symbol).build();
                    symbols.put(symbolKey, importData);
                    TypedActorExtension parentFactory = TypedActor.get(TMSystem.system());
                    final ActorRef symbolSubscriber = parentFactory.getActorRefFor(AbstractSymbolSubscriber.createSymbolSubscriberActor(
                            parentFactory,
                            getSelf(),
                            symbolKey,
                            AbstractCalculatorProvider.SymbolDomain.PRIMARY));
                    subscribers.add(symbolSubscriber);
                }
                // The subscriber set holds only this package's subscribers, and each is told to
                // subscribe.
                for (ActorRef subscriber : subscribers) {
                    // This actor is passed both as the subscriber's owner and as the sender, and
                    // CompleteSymbolKey messages are handled below.
                    subscriber.tell(ActorInfo.SYMBOL_SUBSCRIBE, getSelf());
                }
            }
            else if (msg instanceof CompleteSymbolKey) {
                handleSymbolComplete((CompleteSymbolKey) msg);
            }
        }

        /**
         * Looks up every row waiting on the completed key and sends each one not yet sent. Rows
         * whose keys compare equal share one entry set, so the first completion sends them all and
         * later completions find them in sent.
         */
        private void handleSymbolComplete(CompleteSymbolKey csk) throws Exception
        {
            final RequestSymbolKey rsk = csk.getRequestedSymbolKey();
            for (final ImportData importData : symbols.get(rsk)) {
                if (sent.contains(importData)) {
                    continue;
                }
                // The row is marked before its message is built, so if building throws, the row is
                // not tried again on a later completion.
                sent.add(importData);
                final ImportOrderDataProvider dataProvider = new ImportOrderDataProvider(csk.getSymbolData(), importData);
                final OEMessage orderMessage = TMOrderTestUtil.createOrderMessage(dataProvider);

                // The send runs as a future on the actor system dispatcher, outside this actor's
                // message handling, and its outcome is only printed.
                final Future<OrderMessage> sendFuture = Futures.future(new Callable<OrderMessage>()
                {
                    @Override public OrderMessage call() throws Exception
                    {
                        OEServerConnection.sendMessage(orderMessage);
                        return orderMessage;
                    }
                }, TMSystem.system().dispatcher());
                sendFuture.onComplete(new OnComplete<OrderMessage>()
                {
                    @Override public void onComplete(Throwable throwable,
                            OrderMessage result) throws Throwable
                    {
                        if (throwable != null) {
                            throwable.printStackTrace();
                            return;
                        }
                        // On success, prints one field of the sent message as confirmation.
                        System.out.println("Sent --> " + result.getString(19));
                    }
                }, TMSystem.system().dispatcher());
            }
        }
    }

    // Message carrying the row snapshot from the panel to the actor; it copies the rows again so
    // it holds its own immutable list.
    private static class OrdersPackage {
        ImmutableList<ImportData> importDatum;

        private OrdersPackage(Iterable<ImportData> importDatum)
        {
            this.importDatum = ImmutableList.copyOf(importDatum);
        }
    }

    private class DataEventListener implements ListEventListener<ImportData>
    {
        @Override public void listChanged(ListEvent<ImportData> listChanges)
        {
            // Each change to the list rewrites the count label from the list's current size.
            info.setText("#Orders: " + orders.size());
        }
    }

    // Adapts one imported row plus its completed symbol data to the order-building interface,
    // filling defaults where the row leaves a field empty.
    private static class ImportOrderDataProvider implements TMOrderDataProvider
    {
        final SymbolData symbolData;
        final ImportData importData;
        final SecureRandom random = new SecureRandom();

        private ImportOrderDataProvider(SymbolData symbolData, ImportData importData)
        {
            this.symbolData = symbolData;
            this.importData = importData;
        }

        @Override public SymbolData getSymbolData()
        {
            return symbolData;
        }

        /**
         * An empty side defaults to BUY; any other text goes to TradeType.fromString as written.
         */
        @Override public TradeType getSide()
        {
            String side = importData.getData(ImportColumn.SIDE);
            if (side.isEmpty()) {
                side = TradeType.BUY.name();
            }
            return TradeType.fromString(side);
        }

        /**
         * An empty quantity is replaced by a random int from SecureRandom; otherwise the text is
         * parsed with Integer.valueOf, which throws NumberFormatException for non-numeric text
         * such as 100.5.
         */
        @Override public Integer getQuantity()
        {
            int quantity = 0;
            String quantityText = importData.getData(ImportColumn.QUANTITY);
            if (quantityText.isEmpty()) {
                quantity = random.nextInt();
            }
            else {
                quantity = Integer.valueOf(quantityText);
            }
            return quantity;
        }

        /**
         * An empty or unmapped price gives 0.0; other text is parsed with Double.valueOf, so 12.50
         * gives 12.5.
         */
        @Override public Double getPrice()
        {
            double price = 0d;
            String priceText = importData.getData(ImportColumn.PRICE);
            if (!priceText.isEmpty()) {
                price = Double.valueOf(priceText);
            }
            return price;
        }

        /**
         * The account is looked up by display name in the server's account collection; an unmapped
         * column passes an empty name.
         */
        @Override public OEMessageAccount getAccount()
        {
            String accountName = importData.getData(ImportColumn.ACCOUNT);
            OEAccountCollection collection = OEServerConnection.getAccountCollection();
            return collection.getAccountByDisplayName(accountName);
        }

        /**
         * Falls back to a fixed destination when the row has none.
         */
        @Override public String getDestination()
        {
            String dest = importData.getData(ImportColumn.DEST);
            if (dest.isEmpty()) {
                dest = "ARCA";
            }
            return dest;
        }

        /**
         * Imported rows carry no portfolio target or put/call value, so both of these methods
         * return absent.
         */
        @Override public com.google.common.base.Optional<Long> getPortfolioTargetId()
        {
            return Optional.absent();
        }

        @Override public com.google.common.base.Optional<Long> getPutOrCall()
        {
            return Optional.absent();
        }
    }

}
