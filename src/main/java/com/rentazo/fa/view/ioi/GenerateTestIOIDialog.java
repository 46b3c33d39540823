/*
 * Provides a modal dialog for building a test IOI message by hand and feeding it to the local IOI
 * message handler as if it had been received. The nested ticket panel holds the inputs and the
 * symbol data, and it turns them into an OEMessage. Submit asks the ticket for that message,
 * injects it on a background thread and then closes the dialog on the Swing thread. When the
 * dialog is opened with an existing IOI, the ticket loads that message in Replace mode: the symbol
 * is resolved first, and the other fields are filled in only once the symbol data arrives or a
 * five-second wait runs out. All dialogs share one static counter for new IOI ids.
 */
package com.rentazo.fa.view.ioi;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.IDSource;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.UserDataImpl;
import com.rentazo.fa.data.ioi.IOIConstants;
import com.rentazo.fa.data.ioi.connection.IOIMessageHandler;
import com.rentazo.fa.data.ioi.connection.IOIMessageHandlerFactory;
import com.rentazo.fa.data.ioi.connection.NeoIOIMessageHandler;
import com.rentazo.fa.data.ioi.message.IOIField;
import com.rentazo.fa.data.ioi.message.IOIMessage;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.event.RequestCompleteListener;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.oe.OEIOIMessageReceivedEvent;
import com.rentazo.fa.view.OESymbolTextField;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.fa.view.laf.LAFFocusLabel;
import com.rentazo.util.OEMessageUtil;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class GenerateTestIOIDialog extends JDialog implements ActionListener {
    private static final String MY_TITLE = "Generate Test IOI";

    private static final String OK_STRING = "Submit";
    private static final String CANCEL_STRING = "Cancel";

    /**
     * Shared id counter, seeded from the seconds since the epoch masked to the low 20 bits, so it
     * starts between 0 and 1,048,575. For example, 0x12345678 seconds gives 0x45678, which is
     * 284,280. It is static, so every dialog in the process draws from the same sequence.
     */
    private static final AtomicInteger ioiNumber = new AtomicInteger((int) ((System.currentTimeMillis() / 1000) & 0x000fffff));

    private JButton okButton = new JButton(OK_STRING);
    private JButton cancelButton = new JButton(CANCEL_STRING);
    private GenerateTestIOITicket ticket = new GenerateTestIOITicket();

    /**
     * The dialog is document-modal, so setVisible blocks this call until the dialog is hidden or
     * disposed.
     */
    public static void launchDialog(Window parent, IOIMessage ioiMessage, List<IOIField> brokerList) {
        GenerateTestIOIDialog dialog = new GenerateTestIOIDialog(parent, ioiMessage, brokerList);
        dialog.setVisible(true);
    }

    /**
     * A null ioiMessage leaves the ticket in New mode. A non-null one is loaded after layout and
     * switches the ticket to Replace.
     */
    public GenerateTestIOIDialog(Window parent, IOIMessage ioiMessage, List<IOIField> brokerList) {
        super(parent, MY_TITLE, Dialog.ModalityType.DOCUMENT_MODAL);

        this.ticket.setBrokerList(brokerList);

        this.okButton.setOpaque(false);
        this.cancelButton.setOpaque(false);

        // The window close box disposes the dialog, so listener removal in dispose runs there as
        // well as through Submit or Cancel.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        JPanel mainPanel = new JPanel(new FormLayout("fill:default:grow", "fill:default:grow, default"));

        FormLayout buttonLayout = new FormLayout("5px:grow(80), default, 5dlu, default, 5px:grow(20)", "2dlu, default, 2dlu");
        // Groups columns 2 and 4 so that the Submit and Cancel buttons get the same width.
        buttonLayout.setColumnGroups(new int[][]{{2, 4}});

        JPanel buttonPanel = new LAFButtonbarPanel(buttonLayout);
        buttonPanel.add(this.okButton, "2,2");
        buttonPanel.add(this.cancelButton, "4,2");

        mainPanel.add(this.ticket, "1,1");
        mainPanel.add(buttonPanel, "1,2");

        getContentPane().add(mainPanel);

        this.okButton.addActionListener(this);
        this.cancelButton.addActionListener(this);

        // Applies the font after every component is added, so that the ticket's inputs are
        // included.
        View.changeFontStatic(mainPanel, new Font("SansSerif", Font.PLAIN, 13));

        pack();
        setLocationRelativeTo(parent);

        // Loading runs after pack(). Its field values arrive later on the Swing thread, so the
        // window has already been sized from the empty inputs.
        if (ioiMessage != null) {
            this.ticket.loadIOIMessage(ioiMessage.getOEMessage(), false);
        }
    }

    @Override
    public void dispose() {
        // Detaches the button listeners and releases the ticket's symbol listener, so a disposed
        // dialog holds no registrations. This runs once for each dispose path: Submit, Cancel or
        // the close box.
        this.okButton.removeActionListener(this);
        this.cancelButton.removeActionListener(this);

        this.ticket.dispose();
        super.dispose();
    }

    void closeAndDispose() {
        // Posted to the Swing thread because it is also called from the background task that
        // handleOkAction starts.
        SwingUtilities.invokeLater(() -> {
            GenerateTestIOIDialog.this.setVisible(false);
            dispose();
        });
    }

    void handleOkAction() {
        // A null message means no symbol data has resolved yet. In that case nothing happens and
        // Submit stays enabled, so the user can enter a symbol and try again.
        final OEMessage message = this.ticket.createOEMessage();
        if (message != null) {
            this.okButton.setEnabled(false);
            // Submit is disabled first so that a second click cannot start another injection while
            // this one runs. Injection happens off the Swing thread, and the close is queued back
            // onto it afterwards.
            CompletableFuture.runAsync(() -> {
                injectIOIMessage(message);
                closeAndDispose();
            });
        }
    }

    void handleCancelAction() {
        closeAndDispose();
    }

    ////////////////////////
    // Event Handlers
    ////////////////////////

    @Override
    public final void actionPerformed(ActionEvent e) {
        // Dispatches on the event source, so only the two buttons this dialog registered with
        // cause any action.
        Object src = e.getSource();
        if (src == this.okButton) {
            handleOkAction();
        } else if (src == this.cancelButton) {
            handleCancelAction();
        }
    }

    private void injectIOIMessage(OEMessage ioiMessage) {
        OEIOIMessageReceivedEvent event = new OEIOIMessageReceivedEvent(this, ioiMessage);
        // The event is delivered only when the factory returns the Neo handler type. With any
        // other handler the message is dropped without notice, but the dialog still closes.
        IOIMessageHandler handler = IOIMessageHandlerFactory.getHandler(false);
        if (handler instanceof NeoIOIMessageHandler) {
            ((NeoIOIMessageHandler) handler).handleMessage(event);
        }
    }




    ///////////////////////////////////////////////////////////////////
    //                              Ticket
    ///////////////////////////////////////////////////////////////////

    private static class GenerateTestIOITicket extends JPanel
            implements SymbolTextFieldChangedListener

    {
        private final JLabel sideLabel = new LAFFocusLabel("Side");
        private final JLabel symbolLabel = new LAFFocusLabel("Symbol");
        private final JLabel sizeLabel = new LAFFocusLabel("Size");
        private final JLabel priceLabel = new LAFFocusLabel("Price");
        private final JLabel messageTypeLabel = new LAFFocusLabel("IOI Message Type");
        private final JLabel brokerLabel = new LAFFocusLabel("IOI Broker, Destination");
        private final JLabel transactionTypeLabel = new LAFFocusLabel("IOI Transaction Type");
        private final JLabel ioiIdLabel = new LAFFocusLabel("IOI Id");

        /**
         * The order here matches the side codes 1 to 4 that getSide and setSide map to and from.
         */
        private String[] sideSelections = new String[]{"Buy", "Sell", "Cross", "Trade"};
        private String[] messageTypeSelections = new String[]{IOIConstants.IOI_BROKER_TYPE_STRING,
                IOIConstants.IOI_INTERNAL_TYPE_STRING, IOIConstants.IOI_WEB_TYPE_STRING,
                IOIConstants.IOI_TRADE_AD_TYPE_STRING, IOIConstants.IOI_ACTIONABLE_TYPE_STRING};
        private String[] transactionTypeSelections = new String[]{"New", "Replace", "Cancel"};
        /**
         * This placeholder model is replaced by setBrokerList, which the dialog constructor calls
         * before anything is shown.
         */
        private String[] brokerList = new String[]{"", "No Brokers Available"};

        private JComboBox<String> sideCombo = new JComboBox<>(new DefaultComboBoxModel<>(this.sideSelections));
        private OESymbolTextField symbolField = new OESymbolTextField();
        private SizeIncrementEditor sizeField = new SizeIncrementEditor(8);
        private PriceIncrementEditor priceField = new PriceIncrementEditor(false, 8, false);
        private JComboBox<String> messageTypeCombo = new JComboBox<>(new DefaultComboBoxModel<>(this.messageTypeSelections));
        private JComboBox<String> brokerCombo = new JComboBox<>(new DefaultComboBoxModel<>(this.brokerList));
        private JComboBox<String> transactionTypeCombo = new JComboBox<>(new DefaultComboBoxModel<>(this.transactionTypeSelections));
        private JTextField ioiIDField = new JTextField();

        /**
         * Written on the Swing thread by the symbol callback and polled by the loader's background
         * task. It is volatile so that the polling loop sees the update.
         */
        private volatile SymbolData theSymbolData = null;
        /**
         * Holds the last message given to loadIOIMessage. Switching to Replace or Cancel reloads
         * the fields from it.
         */
        private OEMessage sourceMessage = null;
        /**
         * Set while loadIOIMessage changes the transaction combo itself. Without it, the combo's
         * action event would call transactionTypeChanged, which would call loadIOIMessage again.
         */
        private AtomicBoolean ignoreTransactionTypeChange = new AtomicBoolean(false);


        //////////////////////////////////////////
        // GenerateTestIOITicket Methods
        //////////////////////////////////////////

        /**
         * Constructor.
         */
        public GenerateTestIOITicket() {
            CellConstraints cell = new CellConstraints();

            this.symbolField.setColumns(10);
            this.symbolField.setMinimumSize(new Dimension(20, 20));
            this.symbolField.setFireOnLostFocus(true);
            this.symbolField.setSelectAllOnFocusGained(true);
            this.symbolField.addSymbolTextFieldChangedListener(this);

            JPanel panel = new JPanel(new FormLayout("15dlu, left:default, 20dlu, fill:default, 15dlu",
                    "15dlu, default, 5dlu, default, 10dlu, default, 5dlu, default, 5dlu, default, 5dlu, default, 5dlu, default, 5dlu, default, 5dlu, default, 5dlu, default, 15dlu"));

            panel.add(this.transactionTypeLabel, cell.xy(2, 2));
            panel.add(this.transactionTypeCombo, cell.xy(4, 2));
            panel.add(this.ioiIdLabel, cell.xy(2, 4));
            panel.add(this.ioiIDField, cell.xy(4, 4));

            panel.add(this.sideLabel, cell.xy(2, 6));
            panel.add(this.sideCombo, cell.xy(4, 6));
            panel.add(this.symbolLabel, cell.xy(2, 8));
            panel.add(this.symbolField, cell.xy(4, 8));
            panel.add(this.sizeLabel, cell.xy(2, 10));
            panel.add(this.sizeField, cell.xy(4, 10));
            panel.add(this.priceLabel, cell.xy(2, 12));
            panel.add(this.priceField, cell.xy(4, 12));
            panel.add(this.messageTypeLabel, cell.xy(2, 14));
            panel.add(this.messageTypeCombo, cell.xy(4, 14));
            panel.add(this.brokerLabel, cell.xy(2, 16));
            panel.add(this.brokerCombo, cell.xy(4, 16));

            // Selecting New before the listener is added means transactionTypeChanged does not
            // fire during construction.
            this.transactionTypeCombo.setSelectedItem("New");
            // Shows the counter's current value without reserving it. createOEMessage takes the
            // real id when a New is submitted.
            this.ioiIDField.setText(Integer.toString(ioiNumber.get()));
            // The id field is never enabled in any transaction type. Ids come from the counter or
            // from a loaded message.
            this.ioiIDField.setEnabled(false);
            // Any change to the combo, including a programmatic one, reaches
            // transactionTypeChanged unless the ignore flag is set.
            this.transactionTypeCombo.addActionListener(e -> {
                if (!GenerateTestIOITicket.this.ignoreTransactionTypeChange.get()) {
                    transactionTypeChanged();
                }
            });


            setLayout(new BorderLayout());
            add(panel);

        }

        /**
         * A blank first entry means no broker is selected, and getBroker then uses its default.
         * The list must be non-null, and each field's data must be a String, or the cast fails.
         */
        public void setBrokerList(List<IOIField> brokerList) {
            ArrayList<String> nameList = new ArrayList<>();
            nameList.add("");
            for (IOIField brokerField : brokerList) {
                nameList.add((String) brokerField.getData());
            }

            this.brokerCombo.setModel(new DefaultComboBoxModel<>(nameList.toArray(new String[nameList.size()])));
        }

        /**
         * For New, only the displayed id changes, and inputs loaded from an earlier message keep
         * their values. For Replace or Cancel, the fields are reloaded from sourceMessage, and
         * nothing is reloaded when there is none. The enable states are updated at the end in
         * every case.
         */
        private void transactionTypeChanged() {
            String typeCode = getTransactionType();
            if (typeCode.equals("N")) {
                this.ioiIDField.setText(Integer.toString(ioiNumber.get()));
            } else if (typeCode.equals("R") || (typeCode.equals("C"))) {
                //todo: build a replace/cancel message from the original message:
                if (this.sourceMessage != null) {
                    loadIOIMessage(this.sourceMessage, true);
                }
            }

            updateTransactionTypeStates();
        }

        private void updateTransactionTypeStates() {
            //Disable all inputs, then enable only those allowed for the transaction type
            this.ioiIDField.setEnabled(false);
            // The rule is: New enables every input except the id, Replace enables only size and
            // price, and Cancel enables none. Anything not listed for a mode stays disabled,
            // because of the reset that runs first.
            this.sideCombo.setEnabled(false);
            this.symbolField.setEnabled(false);
            this.messageTypeCombo.setEnabled(false);
            this.brokerCombo.setEnabled(false);
            this.sizeField.setEnabled(false);
            this.priceField.setEnabled(false);


            String typeCode = getTransactionType();
            if (typeCode.equals("N")) {
                this.sideCombo.setEnabled(true);
                this.symbolField.setEnabled(true);
                this.messageTypeCombo.setEnabled(true);
                this.brokerCombo.setEnabled(true);
                this.sizeField.setEnabled(true);
                this.priceField.setEnabled(true);
            } else if (typeCode.equals("R")) {
                this.sizeField.setEnabled(true);
                this.priceField.setEnabled(true);
            } else if (typeCode.equals("C")) {
                //Nothing else is needed (or enabled)
            }
        }


        /**
         * Dispose of the panel.
         */
        public void dispose() {
            // Removing the listener stops late symbol callbacks from reaching a disposed ticket.
            // Clearing theSymbolData makes any pending load wait stop seeing old data.
            this.symbolField.removeSymbolTextFieldChangedListener(this);
            this.symbolField.dispose();
            this.theSymbolData = null;
        }

        /**
         * SymbolTextFieldChangedListener callback.  This is the primary method for handling subscribe symbol change
         * requests.
         *
         * @param newSubscribeSymbol new subscribe symbol.
         */
        @Override
        public void symbolChanged(String newSubscribeSymbol) {
            // The snapshot callback may arrive on another thread, so the state change is posted to
            // the Swing thread. There it stores the new symbol data and resets the price field to
            // that symbol's market price. With no price attribute, the price is 0.
            SymbologyInfo symbolInfo = new SymbologyInfo(newSubscribeSymbol);
            subscribeSymbolDataSnapshot(symbolInfo, (sd, ccode) ->
                    SwingUtilities.invokeLater(() -> {
                        GenerateTestIOITicket.this.theSymbolData = sd;
                        double price = getMarketPrice(GenerateTestIOITicket.this.theSymbolData);
                        GenerateTestIOITicket.this.priceField.setSymbolData(GenerateTestIOITicket.this.theSymbolData);
                        GenerateTestIOITicket.this.priceField.setPrice(price);
                    }));
        }

        /**
         * Target change notification.
         *
         * @param newTarget new target.
         */
        @Override
        public void targetChanged(NTarget newTarget) {
        }

        /**
         * The message is stored before the null check, so a null message clears sourceMessage and
         * returns without touching any input.
         */
        public void loadIOIMessage(OEMessage message, boolean fromTransactionTypeChange) {
            this.sourceMessage = message;
            if (message == null) {
                return;
            }
            // The flag is raised around the programmatic selection of Replace, so the combo's
            // event does not loop back into this method. When called from transactionTypeChanged,
            // the combo already holds the user's choice and is left alone.
            this.ignoreTransactionTypeChange.set(true);
            if (!fromTransactionTypeChange) {
                this.transactionTypeCombo.setSelectedItem("Replace");
            }
            this.ignoreTransactionTypeChange.set(false);


            this.theSymbolData = null; //Clear it out
            // The symbol data and symbol text are cleared before the new symbol is set. The wait
            // loop below then polls for the data of this message and not of a previous symbol.
            this.symbolField.setText("", false); //Clear the symbol input
            String symbol = message.getString(623);
            SymbologyInfo info = new SymbologyInfo(symbol);

            // An exchange code is added to the symbology only when field 29 is positive. A zero or
            // negative value leaves the plain symbol.
            int exch = OEMessageUtil.getLongAsInt(29, message);
            if (exch > 0) {
                info.setExchangeCode(exch);
            }

            //Set the IOI Id:
            String id = message.getString(620);
            // The id is copied as it stands from field 620, and the counter is not touched.
            this.ioiIDField.setText(id);


            //todo  - clean up this workflow so we can wait for all inputs before loading results


            String symbolSubscribe = info.getSubscribedString();
            // The subscribed form of the symbol, including any exchange code, is what the symbol
            // field shows.
            this.symbolField.setText(symbolSubscribe, false);

            //Avoid blocking the UI thread while the symbol data loads:
            //wait up to 5 seconds for it, then load the remaining inputs with whatever we have
            CompletableFuture.runAsync(() -> {
                // Polls every 250 ms for at most 5000 ms, waiting for symbolChanged to store the
                // symbol data. After the limit, the fields are loaded anyway, and the price is
                // then set with null symbol data.
                long start = System.currentTimeMillis();
                long elapsed = 0;
                while (this.theSymbolData == null && elapsed < 5000) {
                    try {
                        Thread.sleep(250);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    elapsed = System.currentTimeMillis() - start;
                }

                // The field updates are posted to the Swing thread because this code runs on a
                // background pool thread.
                SwingUtilities.invokeLater(() -> {
                    //Broker
                    String broker = message.getString(625);
                    // Clearing the selection first means that a broker missing from the list
                    // leaves the combo empty rather than on the previous choice. The combo is not
                    // editable, so setSelectedItem does not select an unlisted value.
                    this.brokerCombo.setSelectedIndex(-1);
                    this.brokerCombo.setSelectedItem(broker);

                    double price = OEMessageUtil.getDouble(624, message);
                    setPrice(price);

                    // Missing numeric fields come back through the same OEMessageUtil calls used
                    // for price and side. Side values outside 1 to 4 become Buy in setSide.
                    int shares = OEMessageUtil.getLongAsInt(638, message);
                    this.sizeField.setValue(shares);

                    int side = OEMessageUtil.getLongAsInt(619, message);
                    setSide(side);

                    // When the load came from a transaction-type change, transactionTypeChanged
                    // has already set the enable states, so they are not set again here.
                    if (!fromTransactionTypeChange) {
                        updateTransactionTypeStates();
                    }
                });

            });
        }


        public OEMessage createOEMessage() {
            //We need valid symbol data to build this
            if (this.theSymbolData == null) {
                // Returning null is how handleOkAction knows to do nothing. All the symbology,
                // currency and id fields below depend on this data.
                return null;
            }


            OEMessage message = OEMessageFactory.createOEMessage(675);//MsgType = IOI
            OEUtil.appendSymbology(this.theSymbolData, message);
            OEUtil.addCurrency(message, this.theSymbolData);
            OEUtil.addSecurityType(message, this.theSymbolData);
            OEUtil.addInstrumentType(message, this.theSymbolData);

            // The security id field 441 is always taken from the symbol data's own security id
            // here, because no id source is passed.
            appendIdSourceAndSecurityId(this.theSymbolData, message);

            message.setLong(495, UserDataImpl.getCompanyId());

            //Add the order market code:
            message.setLong(65144, 1011);

            //Side:
            message.setLong(619, getSide());


            //Message type - (what or who created the ioi message)
            message.setString(618, getMessageType());

            //Transaction type (Cancel, Replace, New)
            String typeCode = getTransactionType();

            //IOI ids
            String ioiId = this.ioiIDField.getText();
            // Only New reserves a fresh id. Replace and Cancel send whatever id the field shows,
            // usually the one loaded from the source message.
            if (typeCode.equalsIgnoreCase("N")) {
                // A New reserves its id from the shared counter, so each New carries its own
                // number and only the next New shows the incremented one.
                ioiId = Integer.toString(ioiNumber.getAndIncrement()); //increment on new ioi
            }
            // The same value goes into both id tags.
            message.setString(620, ioiId);
            // The same id is written to both id tags.
            message.setString(621, ioiId);

            // The single-letter code from getTransactionType, which is N, R or C.
            message.setString(622, typeCode);

            //Symbol - rentazo simple symbol
            message.setString(623, this.theSymbolData.getRentazoSymbol());

            //IOIPrice
            message.setDouble(624, getPrice());

            //IOIQty
            message.setLong(638, getShares());


            //IOI Broker
            message.setString(625, getBroker("JPMS"));

            //OriginatorInfo
            message.setString(626, "PT Indicative");

            //Past Market
            message.setString(627, "Y");


            // Set the transaction and expiry times.
            final SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss M/d/yy");

            // The times are computed in GMT from one instant. The expiry is that same instant plus
            // 600,000 ms, so the two fields are exactly ten minutes apart.
            long now = System.currentTimeMillis();
            TimeZone gmtTZ = TimeZone.getTimeZone("GMT0");
            GregorianCalendar calendar = new GregorianCalendar(gmtTZ);
            calendar.setTimeInMillis(now);
            int year = calendar.get(java.util.Calendar.YEAR);
            // Calendar months are zero-based, so 1 is added. For example, MONTH 0 becomes month 1.
            int month = calendar.get(java.util.Calendar.MONTH) + 1;
            int day = calendar.get(java.util.Calendar.DAY_OF_MONTH);
            int hour = calendar.get(java.util.Calendar.HOUR_OF_DAY);
            int minute = calendar.get(java.util.Calendar.MINUTE);
            int second = calendar.get(java.util.Calendar.SECOND);

            OEFieldDateTime transactionTimeField = new OEFieldDateTime(629, year, month, day, hour, minute, second);
            // The expiry is taken from the calendar after adding the ten minutes, so day, month
            // and year roll over as needed. For example, 23:55:30 on the last day of a month
            // expires at 00:05:30 on the first day of the next month.
            long tenMinutes = now + (10 * 60 * 1000);
            calendar.setTimeInMillis(tenMinutes);
            year = calendar.get(java.util.Calendar.YEAR);
            month = calendar.get(java.util.Calendar.MONTH) + 1;
            day = calendar.get(java.util.Calendar.DAY_OF_MONTH);
            hour = calendar.get(java.util.Calendar.HOUR_OF_DAY);
            minute = calendar.get(java.util.Calendar.MINUTE);
            second = calendar.get(java.util.Calendar.SECOND);
            OEFieldDateTime expiresTimeField = new OEFieldDateTime(630, year, month, day, hour, minute, second);

            // The expiry is taken from the calendar after adding the ten minutes, so day, month
            // and year roll over as needed. For example, 23:55:30 on the last day of a month
            // expires at 00:05:30 on the first day of the next month.
            message.addField(transactionTimeField);
            message.addField(expiresTimeField);

            // get times again.

            Date nowDate = transactionTimeField.getDate();
            Date expiresDate = expiresTimeField.getDate();

            // Logs both times as read back from the fields, not as computed, with the pattern
            // hour:minute:second month/day/year.
            StringOut.println("Now:     " + formatter.format(nowDate.getTime()));
            StringOut.println("Expires: " + formatter.format(expiresDate.getTime()));

            return message;
        }

        /**
         * Maps the combo text to codes: Buy is 1, Sell 2, Cross 3 and Trade 4. Any other text
         * falls back to 1.
         */
        private int getSide() {
            int side = 0;
            String sideStr = (String) this.sideCombo.getSelectedItem();
            switch (sideStr) {
                case "Buy":
                    side = 1;
                    break;
                case "Sell":
                    side = 2;
                    break;
                case "Cross":
                    side = 3;
                    break;
                case "Trade":
                    side = 4;
                    break;
                default:
                    side = 1;
                    break;
                // TODO invalid side type
            }
            return side;
        }

        /**
         * This is the inverse of getSide. Any code outside 1 to 4 selects Buy, so a loaded message
         * with side 7 shows Buy.
         */
        private void setSide(int side) {
            String sideStr = null;

            switch (side) {
                case 1:
                    sideStr = "Buy";
                    break;
                case 2:
                    sideStr = "Sell";
                    break;
                case 3:
                    sideStr = "Cross";
                    break;
                case 4:
                    sideStr = "Trade";
                    break;
                default:
                    sideStr = "Buy";
                    break;
                // TODO invalid side type
            }

            this.sideCombo.setSelectedItem(sideStr);
        }

        /**
         * Both a null selection and the blank first entry from setBrokerList fall back to the
         * caller's default.
         */
        private String getBroker(String defaultBroker) {
            String broker = (String) this.brokerCombo.getSelectedItem();
            if (broker == null || broker.isEmpty()) {
                broker = defaultBroker;
            }

            return broker;
        }

        /**
         * A null selection falls back to the broker message type, which is also the first entry of
         * the combo.
         */
        private String getMessageType() {
            String typeStr = (String) this.messageTypeCombo.getSelectedItem();
            if (typeStr == null) {
                typeStr = IOIConstants.IOI_BROKER_TYPE_STRING;
            }

            return typeStr;
        }

        /**
         * Returns N, R or C for New, Replace or Cancel. Any other text keeps the initial N.
         */
        private String getTransactionType() {
            String typeCode = "N";
            String typeStr = (String) this.transactionTypeCombo.getSelectedItem();
            switch (typeStr) {
                case "New":
                    typeCode = "N";
                    break;
                case "Replace":
                    typeCode = "R";
                    break;
                case "Cancel":
                    typeCode = "C";
                    break;
                default:
                    //todo set default new and log error?
                    break;
            }

            return typeCode;
        }



        /**
         * A size below 1 becomes 1000. For example, an empty or zero size field sends 1000 shares.
         */
        private int getShares() {
            int shares = this.sizeField.getInteger();
            if (shares < 1) {
                //todo log
                shares = 1000;
            }

            return shares;
        }

        /**
         * An empty field or the text MKT, in any case, sends the current market price from the
         * symbol data, or 0 when there is none. Otherwise the value parsed by the price editor is
         * used.
         */
        private double getPrice() {
            double price = 0d;
            String priceStr = this.priceField.getText().trim();
            if (priceStr.isEmpty() || "MKT".equalsIgnoreCase(priceStr)) {
                //todo log
                price = getMarketPrice(this.theSymbolData);
            } else {
                price = this.priceField.getPrice();
            }

            return price;
        }

        private void setPrice(double price) {
            this.priceField.setPrice(price, this.theSymbolData);
        }


        /**
         * Reads attribute 116 as a PriceAD. The result is 0 when the symbol data or the attribute
         * is null.
         */
        private double getMarketPrice(SymbolData symbolData) {
            double mktPrice = 0d;
            if (symbolData != null) {
                PriceAD attr = (PriceAD) symbolData.getAttribute(116);
                if (attr != null) {
                    mktPrice = attr.getDoubleValue();
                }
            }

            return mktPrice;
        }


        /**
         * Passes a null id source, so appendSecurityID always takes the symbol's own security id.
         */
        private void appendIdSourceAndSecurityId(SymbolData symbolData, OEMessage message) {
            appendSecurityID(null, symbolData, message);
        }

        /**
         * Uses the first ID source that the destinations allow for this destination and writes its
         * id into field 440, replacing any earlier value. It returns null without writing when the
         * destination or symbol data is null, the symbol is an option, or no source is allowed.
         */
        private IDSource appendIDSource(OEFieldDestination destinationField, SymbolData symbolData, OEMessage message) {
            IDSource defaultIdSource = null;
            if (destinationField == null) {
                return null;
            }

            if ((symbolData == null) || symbolData.isOption()) {
                // Don't store any
                return null;
            }

            OEDestinations destinations = OEServerConnection.getDestinations();
            if (destinations != null) {
                List<IDSource> idSources = destinations.getAllowedIDSources(destinationField);
                if ((idSources != null) && !idSources.isEmpty()) {
                    defaultIdSource = idSources.get(0);
                }
            }

            if (defaultIdSource != null) {
                message.replaceField(new OEFieldString(440, defaultIdSource.getID()));
            }

            return defaultIdSource;
        }

        /**
         * An alternate id for the source's type is tried first, but only for a non-option symbol
         * with a source given. Otherwise, or when that id is null, the symbol's security id is
         * used. Nothing is written when both are null.
         */
        private void appendSecurityID(IDSource idSource, SymbolData symbolData, OEMessage message) {
            String securityID = null;
            if ((idSource != null) && (symbolData != null) && !symbolData.isAnyOption()) {
                String sourceIDType = idSource.getTypeID();
                securityID = symbolData.getAlternateID(sourceIDType);
            }

            if ((securityID == null) && (symbolData != null)) {
                securityID = symbolData.getSecurityID();
            }

            if (securityID != null) {
                message.replaceField(new OEFieldString(441, securityID));
            }
        }

        private void subscribeSymbolDataSnapshot(SymbologyInfo info, RequestCompleteListener<SymbolData> listener) {
            // Registers a one-shot listener on the master user's portfolio. Each symbol change
            // creates a new registration, and each removes itself when its own data arrives.
            UserData.getMasterUser().getPortfolio().addSymbolChangedListener(info, new NSymbolChangedListener(){
                @Override
                public int getChangeTypeMask() {
                    return 1;
                }

                @Override
                public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
                    SymbolData sd = event.getSymbolData();
                    // The listener is removed only when symbol data came back. A null result still
                    // reaches the caller with the event's error, but the listener stays
                    // registered.
                    if (sd != null) {
                        UserData.getMasterUser().getPortfolio()
                                .removeSymbolChangedListener(sd, this);
                    }
                    listener.handleRequestComplete(sd, event.getError());
                }
            });
        }
    }

}
