/*
 * Collects the fields of an add-entry order message in a modal dialog and builds that message from
 * them. After construction, initComponents lays out the widgets, applies the saved default
 * currency and prefills from an optional message through loadValues. The OK button starts
 * disabled. Leaving the symbol field, or picking a new exchange, subscribes the symbol through the
 * master user's portfolio, and SymbolInfoListener later selects the exchange and currency, marks
 * bad input red and re-enables OK. getMessage then reads the widgets, plus the looked-up
 * symbolData, into a new OEMessage, or shows an error and returns null. symbolData, previousSymbol
 * and previousExchangeCode are shared by the listeners and getMessage.
 */
package com.rentazo.fa.view.oe.consolidator.auxiliary;

import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAccountType;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldExchange;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.DoneAwayLangBundle;
import com.rentazo.fa.resources.oe.AddEntryResourceHandler;
import com.rentazo.fa.view.CalendarDialog;
import com.rentazo.fa.view.NComboBoxRenderer;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.RefIDComboBox;
import com.rentazo.fa.view.oe.currencies.CurrencyComboBox;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.fa.view.oe.renderers.AccountRenderer;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.NCalendar;
import com.rentazo.util.OEUtil;
import com.rentazo.util.SpringUtilities;
import com.rentazo.util.StringOut;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.ButtonGroup;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * This class contains the data-entry dialog box for creating an add entry message
 */
public class CreateEntry extends NDialog {

    /**
     * Shared resource handler that supplies the exchange and currency label texts.
     */
    protected static ResourceHandler doneAwayBundle = Resource.getResource(DoneAwayLangBundle.class);

    protected static final String SUBSCRIPTION_SOURCE = "com.rentazo.fa.view.oe.OEAccountAddEntry";

    /**
     * Inset in pixels for emptyBorder's top, left and right sides; its bottom inset is zero.
     */
    static final int borderWidth = 4;
    /**
     * buyString and sellString are the only two items of jcbLongShort; getMessage and loadValues
     * compare the selection to them with equals to choose side codes.
     */
    static final String buyString = OrderEntryStrings.BOUGHT_STRING;

    static final String sellString = OrderEntryStrings.SOLD_STRING;

    /**
     * A single listener instance is passed both when a lookup is registered and when it is removed
     * in _symbolChanged, so every lookup reports to the same handler.
     */
    private SymbolInfoListener symbolListener = new SymbolInfoListener();
    /**
     * Latest lookup result; null until the first lookup. SymbolFocusListener sets it from the
     * registration call, and each callback overwrites it, so it can still be incomplete when first
     * stored.
     */
    SymbolData symbolData = null;

    JLabel jlLongShort = new JLabel(AddEntryResourceHandler.getString("add.entry.buy.sell"), SwingConstants.TRAILING);
    JLabel jlSize = new JLabel(AddEntryResourceHandler.getString("add.entry.size"), SwingConstants.TRAILING);
    JLabel jlSymbol = new JLabel(AddEntryResourceHandler.getString("add.entry.symbol"), SwingConstants.TRAILING);
    JLabel jlPrice = new JLabel(AddEntryResourceHandler.getString("add.entry.price"), SwingConstants.TRAILING);
    JLabel jlDestination = new JLabel(AddEntryResourceHandler.getString("add.entry.dest"), SwingConstants.TRAILING);
    JLabel jlRefID = new JLabel("Ref. ID", SwingConstants.TRAILING);
    JLabel jlAccount = new JLabel(AddEntryResourceHandler.getString("add.entry.account"), SwingConstants.TRAILING);
    JLabel exchangeLabel = new JLabel(doneAwayBundle.getString("ExchangeComboBox_label"), SwingConstants.TRAILING);
    /**
     * Holds the supported exchanges; initComponents inserts a "------" separator entry among them.
     */
    JComboBox exchangeComboBox = new JComboBox(ExchangeCode.supportedExchanges);
    /**
     * Last trimmed symbol text a lookup was started for, so leaving the field without editing it
     * does not subscribe again.
     */
    private String previousSymbol;

    /**
     * Last exchange that an exchange listener started a lookup for; null until the first such
     * lookup.
     */
    private ExchangeCode previousExchangeCode;

    /**
     * Items are added in initComponents after the listener that enables the short checkbox.
     */
    JComboBox jcbLongShort = new JComboBox();
    SizeIncrementEditor incSize = new SizeIncrementEditor();
    JTextField jtfSymbol = new JTextField();
    /**
     * Accepts up to four decimal places; negative entries are reverted by PositiveInputVerifier.
     */
    NumberField incPrice = new NumberField(new DecimalFormat("0.####"));
    JTextField jtfDestination = new JTextField();
    RefIDComboBox refIDCombo = new RefIDComboBox();
    AccountComboBox jcbAccount = new AccountComboBox(false);
    /**
     * Enabled only while sellString is selected in jcbLongShort; when checked it turns a sell into
     * side 3 and sets account type 4.
     */
    JCheckBox jcbShort = new JCheckBox();
    JRadioButton jrbCash = new JRadioButton();
    JRadioButton jrbMargin = new JRadioButton();
    JButton okButton = new JButton(AddEntryResourceHandler.getString("add.entry.ok"));
    JButton cancelButton = new JButton(AddEntryResourceHandler.getString("add.entry.cancel"));
    EmptyBorder emptyBorder = new EmptyBorder(borderWidth, borderWidth, 0, borderWidth);
    CurrencyComboBox currencyComboBox = new CurrencyComboBox();
    JLabel currencyLabel = new JLabel(doneAwayBundle.getString("CurrencyComboBox_label"));

    /**
     * Kept so error and calendar dialogs open over the caller's container.
     */
    private Container parentContainer;

    /**
     * Stays false when the dialog is closed by cancel or any route other than OK; only
     * okButtonActionPerformed sets it.
     */
    boolean okButtonPressed = false;

    /**
     * The Constructor.
     * 
     * @param parentFrame
     *                   Container
     */

    public CreateEntry(Container parentFrame) {
        // Modal with an empty title; initComponents sets the real title.
        super(parentFrame, "", true);

        parentContainer = parentFrame;

        // Installed here, so it applies before any input reaches the price field.
        incPrice.setInputVerifier(new PositiveInputVerifier());

        ViewUtil.centerOnParent(parentFrame, this);
        // Stays disabled until _symbolChanged finishes a symbol lookup, so a message cannot be
        // confirmed before exchange and currency are resolved.
        okButton.setEnabled(false);

    }

    /**
     * Sets the current account to be shown in the account comboBox.
     * 
     * @param account
     */
    public void setAccount(OEMessageAccount account) {
        // Any exception, including the NullPointerException from a null account, is swallowed and
        // the combo selection stays as it was.
        try {
            jcbAccount.setSelectedAccount(account.getAccountNumber());
        } catch (Exception nfe) {
        }
    }

    /**
     * Method to initialize the parents components.
     * 
     * @param message an order message to prefill fields.
     */
    public void initComponents(OEMessage message) throws Exception {
        // Must run once, after the constructor and before the dialog is shown. Each call adds
        // listeners again and inserts another separator entry.
        jtfSymbol.addFocusListener(new SymbolFocusListener());
        exchangeComboBox.setRenderer(new ComboBoxRenderer());
        // The separator sits at index getPriorityCount. ComboBoxRenderer draws it as a separator,
        // and ExchangeActionListener reverts any selection of it.
        exchangeComboBox.insertItemAt("------", ExchangeCode.getPriorityCount());
        // The default exchange is chosen before ExchangeActionListener is attached, so it starts
        // no lookup. It also becomes that listener's initial lastItem.
        exchangeComboBox.setSelectedItem(ExchangeCode.findExchangeCode(13));
        exchangeComboBox.addActionListener(new ExchangeActionListener());
        jrbCash.setText(AddEntryResourceHandler.getString("add.entry.cash"));
        jrbMargin.setText(AddEntryResourceHandler.getString("add.entry.margin"));
        jcbShort.setText(AddEntryResourceHandler.getString("add.entry.short"));

        setResizable(false);

        setTitle(AddEntryResourceHandler.getString("add.entry.add.entry"));
        // Size range is 0 to Integer.MAX_VALUE in steps of 100, starting at 0.
        incSize.setValue(Integer.valueOf(0));
        incSize.setMaximum(Integer.MAX_VALUE);
        incSize.setMinimum(0.0);
        incSize.setIncrement(100);

        // set the default selected currency id
        Currency usCurrency = Currencies.getCurrencyByID("usd_key"); //   $NON-NLS-1$
        // Selects the "usd_key" currency first, so USD stays selected if reading the saved
        // defaults below fails.
        currencyComboBox.setSelectedCurrency(usCurrency.getID());
        currencyComboBox.setRenderer(new ComboBoxRenderer());

        // Registered before the items are added. The first addItem selects buyString and fires
        // SELECTED, so the short checkbox starts disabled.
        jcbLongShort.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    jcbShort.setEnabled(e.getItem().equals(sellString));
                }
            }
        });

        jcbLongShort.addItem(buyString);
        jcbLongShort.addItem(sellString);

        // Holds the short checkbox next to the cash and margin radios.
        JPanel jpAccountType = new JPanel();
        jpAccountType.add(jcbShort);
        jpAccountType.add(jrbCash);
        jpAccountType.add(jrbMargin);

        // Only cash and margin are mutually exclusive. The short checkbox is independent, and
        // getMessage gives it precedence over either radio.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(jrbMargin);
        buttonGroup.add(jrbCash);
        // Cash is the account type when nothing is prefilled.
        jrbCash.setSelected(true);

        JPanel okButtonPanel = new JPanel(new java.awt.FlowLayout(FlowLayout.TRAILING));
        okButtonPanel.add(okButton);
        okButtonPanel.add(cancelButton);

        jcbAccount.setRenderer(new AccountRenderer());
        // Account choices come from the server connection. The combo is editable, so its selection
        // can also be typed text rather than an OEMessageAccount.
        jcbAccount.setData(OEServerConnection.getAccountCollection().getAccountList());
        jcbAccount.setEditable(true);
        JPanel primPanel = new JPanel();

        //Use SpringLayout to set up.

        primPanel.setLayout(new SpringLayout());

        // Seven label/component pairs in this order fill the 7-row, 2-column grid built by
        // makeCompactGrid below; adding a row means changing that row count too.
        primPanel.add(jlLongShort);
        primPanel.add(jcbLongShort);

        primPanel.add(jlSymbol);
        primPanel.add(jtfSymbol);

        primPanel.add(exchangeLabel);
        primPanel.add(exchangeComboBox);

        primPanel.add(jlAccount);
        primPanel.add(jcbAccount);

        primPanel.add(currencyLabel);
        primPanel.add(currencyComboBox);

        primPanel.add(jlRefID);
        primPanel.add(refIDCombo);

        primPanel.add(jcbShort);
        primPanel.add(jpAccountType);

        // Lay out the panel.
        SpringUtilities.makeCompactGrid(primPanel, 7, 2, //rows, cols
                5, 5, //initX, initY
                5, 5); //xPad, yPad

        getContentPane().add(primPanel, BorderLayout.CENTER);
        getContentPane().add(okButtonPanel, BorderLayout.SOUTH);

        // Overrides the USD default with the saved "oe.currency.string.id" setting. Exceptions,
        // initializer errors and missing classes are all caught, leaving the earlier currency
        // selected.
        OrderEntryDefaults defaults = null;
        try {
            defaults = OESettingsData.getClonedDefaults();
            String strCurrencyValue = defaults.getProperty(null, "oe.currency.string.id",
                    "usd_key");
            Currency defaultCurrency = Currencies.getCurrencyByID(strCurrencyValue);
            if (defaultCurrency != null) {
                currencyComboBox.setSelectedCurrency(defaultCurrency.getID());
            }
        } catch (Exception services_null) {
            StringOut.println("services null, defaults null"); //$NON-NLS-1$            
        } catch (ExceptionInInitializerError ex) {
            StringOut.println("services null, defaults null"); //$NON-NLS-1$                    
        } catch (NoClassDefFoundError ex) {
        }
        // Packs after every panel is added, so the dialog is sized to its full content.
        pack();

        okButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                okButtonActionPerformed();
            }
        });
        cancelButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                cancelButtonActionPerformed();
            }
        });

        // loadValues runs after all listeners exist, so its selections fire them; for example,
        // prefilling a sell enables the short checkbox.
        setComponentNames();
        loadValues(message);

    }

    /**
     * give all the components a name.
     */
    private void setComponentNames() {
        // Fixed names that identify each widget regardless of the localized label texts.
        exchangeComboBox.setName("oe.add.entry.combo.exchange"); //$NON-NLS-1$        
        jcbLongShort.setName("oe.add.entry.combo.long.short"); //$NON-NLS-1$        
        incSize.setName("oe.add.entry.field.size"); //$NON-NLS-1$        
        jtfSymbol.setName("oe.add.entry.field.symbol"); //$NON-NLS-1$        
        incPrice.setName("oe.add.entry.price"); //$NON-NLS-1$        
        jtfDestination.setName("oe.add.entry.field.destination"); //$NON-NLS-1$        
        refIDCombo.setName("oe.add.entry.field.ref.id"); //$NON-NLS-1$        
        jcbAccount.setName("oe.add.entry.combo.account"); //$NON-NLS-1$        
        jcbShort.setName("oe.add.entry.cb.short"); //$NON-NLS-1$        
        jrbCash.setName("oe.add.entry.button.cash"); //$NON-NLS-1$        
        jrbMargin.setName("oe.add.entry.button.margin"); //$NON-NLS-1$        
        okButton.setName("oe.add.entry.button.ok"); //$NON-NLS-1$        
        cancelButton.setName("oe.add.entry.button.cancel"); //$NON-NLS-1$        
        currencyComboBox.setName("oe.add.entry.combo.currency"); //$NON-NLS-1$        
    }

    /**
     * preset the fields of the component based on data in the given message
     *
     * @param message order message.
     */
    protected void loadValues(OEMessage message) {
        // A null message leaves every default from initComponents in place.
        if (message == null) {
            return;
        }

        // Trade types 1 and 99 select buy, and every other value selects sell. The short checkbox
        // is set from account type 4 below, not from the side.
        int side = message.getTradeType();
        if (side == 1 || side == 99) {
            jcbLongShort.setSelectedItem(buyString);
        } else {
            jcbLongShort.setSelectedItem(sellString);
        }

        // The account number from field 60 is narrowed with intValue before selection.
        Long accountNumber = message.getLongValue(60);
        if (accountNumber != null) {
            jcbAccount.setSelectedAccount(accountNumber.intValue());
        }

        // A ref ID from field 104 is selected in refIDCombo as given.
        String refID = message.getString(104);
        if (refID != null) {
            refIDCombo.setSelectedItem(refID);
        }
        // Both radios are cleared first so that field 87 decides which one is selected.
        jrbMargin.setSelected(false);
        jrbCash.setSelected(false);

        // Values 2, 1 and 4 of field 87 select margin, cash and the short checkbox, the same codes
        // getMessage writes back; any other value or field type changes nothing.
        OEField field = message.findField(87);
        if (field instanceof OEFieldAccountType) {
            OEFieldAccountType accountTypeField = (OEFieldAccountType) field;
            if (accountTypeField.getInteger() == 2) {
                jrbMargin.setSelected(true);
            } else if (accountTypeField.getInteger() == 1) {
                jrbCash.setSelected(true);
            } else if (accountTypeField.getInteger() == 4) {
                jcbShort.setSelected(true);
            }
        }

        // The symbol is only placed in the field here. Focus is requested there, so leaving the
        // field fires SymbolFocusListener, which starts the lookup that enables OK.
        String symbol = message.getSymbol();
        jtfSymbol.setText(symbol);
        jtfSymbol.requestFocus();
    }

    /**
     * Event handler for cancel button.
     */
    public void cancelButtonActionPerformed() {
        // Closes without setting okButtonPressed, so isOKButtonPressed reports false.
        close();
    }

    /**
     * Event handler for ok button.
     */
    public void okButtonActionPerformed() {
        // The flag is set before close, so it is already true when a caller checks
        // isOKButtonPressed.
        okButtonPressed = true;
        close();
    }

    /**
     * @return whether or not the ok button was pressed
     */
    public boolean isOKButtonPressed() {
        return okButtonPressed;
    }

    /**
     * @return get the parent
     */
    protected Container getParentContainer() {
        return parentContainer;
    }

    /**
     * Shown as an informational dialog over the parent container, with a localized title.
     */
    private void showError(String error) {
        JOptionPane.showMessageDialog(getParentContainer(), error,
                OrderEntryStrings.resourceHandler.getString("message.title.informational"), JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Creates the new order.
     * 
     * @return the add entry message, or null if the input is invalid
     */
    public OEMessage getMessage() {

        // Message type 76. A valid account later replaces the type with its ref ID through
        // setType.
        OEMessage message = OEMessageFactory.createOEMessage(76);

        // side stays 0 unless the selection equals one of the two strings. The trade type field is
        // added only when the selection is a String.
        int side = 0;
        Object obj = jcbLongShort.getSelectedItem();
        if (obj instanceof String) {
            String valueStr = (String) obj;
            if (valueStr.equals(buyString)) {
                side = 1;
            } else if (valueStr.equals(sellString)) {
                if (jcbShort.isSelected()) {
                    side = 3;
                } else {
                    side = 2;
                }
            }
            message.addField(new OEFieldTradeType(side));
        }
        // Uppercased but not trimmed here; SymbolFocusListener trims the field when it loses
        // focus. For example, "ibm" becomes "IBM", and empty text takes the error branch at the
        // end.
        String valueStr = (jtfSymbol.getText()).toUpperCase();
        if (valueStr.length() > 0) {
            message.addField(new OEFieldString(19, valueStr));
            // When a lookup result exists, its own symbol replaces the typed one, and its
            // alternate IDs, security and instrument type, futures maturity and option fields are
            // copied in.
            if (symbolData != null) {
                // replace the symbol with the rentazo symbol
                String symbol = symbolData.getRentazoSymbol();
                if (symbol != null && symbol.length() > 0) {
                    message.replaceField(new OEFieldString(19, symbol));
                }

                OEUtil.appendAlternateIDs(symbolData, message);

                // Attribute 1589 is copied into field 882 as text; replaceField is used so the
                // value appears only once.
                SymbolAttributeData issuerAD = symbolData.getAttribute(1589);
                if (issuerAD != null) {
                    message.replaceField(new OEFieldString(882, issuerAD.toString()));
                }

                OEUtil.addSecurityType(message, symbolData);
                OEUtil.addInstrumentType(message, symbolData);
                // add future and options type instruments
                OEUtil.addFuturesMaturityDay(message, symbolData);
                OEUtil.addOptionFields(message, symbolData);

            }

            // Field 36 is always written as 0.
            message.addField(new OEFieldLong(36, 0));

            // Account fields are added only when the selection is an OEMessageAccount; typed text
            // leaves the message without them.
            obj = jcbAccount.getSelectedItem();
            if (obj instanceof OEMessageAccount) {
                OEMessageAccount oema = (OEMessageAccount) obj;
                // If any account getter throws, an error is shown, focus returns to the account
                // combo and the partly built message is discarded.
                try {
                    message.addField(new OEFieldString(24, oema.getAccountName()));
                    message.addField(new OEFieldLong(60, oema.getAccountNumber()));
                    //  for add entry type this is userRefID tag 76
                    OEFieldLong typeRefID = new OEFieldLong(76, oema.getRefID());
                    message.setType(typeRefID);
                } catch (Exception e) {
                    showError(AddEntryResourceHandler.getString("add.entry.error.invalid.account")); //$NON-NLS-1$
                    jcbAccount.requestFocus();
                    return null;
                }
            }

            // At most one branch runs, so atype ends as a single code. Short checked with cash
            // selected gives 4; cash alone gives 1; margin alone gives 2; none gives 0.
            int atype = 0;
            if (jcbShort.isSelected()) {
                atype |= 4;
            } else if (jrbCash.isSelected()) {
                atype |= 1;
            } else if (jrbMargin.isSelected()) {
                atype |= 2;
            }

            message.addField(new OEFieldAccountType(atype));
            // Timestamped with the current time when getMessage is called, not when the dialog
            // opened.
            message.addField(getDateTime());

            {
                // Destination is added only when it is not blank, and the untrimmed text is sent.
                valueStr = jtfDestination.getText();
                if (valueStr.trim().length() > 0) {
                    message.addField(new OEFieldString(42, valueStr));
                }
            }
            // A blank or missing ref ID is left out; otherwise the trimmed text goes into field
            // 104.
            if (refIDCombo != null && refIDCombo.getSelectedItem() != null) {
                valueStr = ((String) refIDCombo.getSelectedItem()).trim();
                if (valueStr.length() > 0) {
                    message.addField(new OEFieldString(104, valueStr));
                }
            }

            // add exchange
            ExchangeCode exchangeCode = (ExchangeCode) exchangeComboBox.getSelectedItem();
            // The separator cannot remain selected, because ExchangeActionListener reverts it, so
            // the selection here is an ExchangeCode.
            int exchangeId = exchangeCode.getExchangeCodeInt();
            message.addField(new OEFieldExchange(exchangeId));

            // add currency
            OEUtil.addCurrency(message, currencyComboBox.getSelectedCurrency());

            // Appends the ID number field from OESettingsData, then the current connection ID as
            // field 51.
            message.addField(OESettingsData.getIDNum());

            message.addField(new OEFieldLong(51, OEServerConnection.getConnectionID()));
            return message;
        } else {
            // An empty symbol shows an error, returns focus to the symbol field and yields null.
            showError(AddEntryResourceHandler.getString("add.entry.error.invalid.symbol")); //$NON-NLS-1$
            jtfSymbol.requestFocus();
            return null;
        }
    }

    /**
     * Hides the dialog first so a modal setVisible(true) call returns, then releases its
     * resources.
     */
    private void close() {
        setVisible(false);
        dispose();
    }

    /**
     * Parses the text with the default-locale date format. Unparsable text leaves gc as NCalendar
     * created it.
     */
    private GregorianCalendar getHistoryGC(String sDate) {
        GregorianCalendar gc = new NCalendar();
        try {
            DateFormat df = DateFormat.getDateInstance();
            Date date = df.parse(sDate);
            gc.setTime(date);
        } catch (ParseException pe) {
        }
        return gc;
    }

    /**
     * Returns LABEL_TODAY for today, for any later date and for text that will not parse; an
     * earlier date comes back unchanged. For example, yesterday's formatted date is returned as
     * given.
     */
    private String getHistory(String inDate) {
        String sDate = inDate;
        try {
            DateFormat df = DateFormat.getDateInstance();
            OEFieldDateTime history = new OEFieldDateTime(df.parse(sDate));
            if (history.isToday() || history.compareTo(new OEFieldDateTime(System.currentTimeMillis())) > 0) {
                sDate = OrderEntryStrings.LABEL_TODAY;
            }
        } catch (ParseException pe) {
            if (!sDate.equals(OrderEntryStrings.LABEL_TODAY)) {
                sDate = OrderEntryStrings.LABEL_TODAY;
            }
        }
        return sDate;
    }

    /**
     * Builds a date-time field for the current system time.
     */
    private OEFieldDateTime getDateTime() {
        OEFieldDateTime dt_f;
        dt_f = new OEFieldDateTime(System.currentTimeMillis());
        return dt_f;
    }

    /**
     * Event handler for calendar button.
     * 
     * @param e the triggering event
     */
    public void calendarActionPerformed(AWTEvent e) {
        // For a mouse event, the click point is relative to the source, so the button's screen
        // location is added. A click at (10,5) on a button at screen (300,200) opens the calendar
        // at (310,205). A non-button source uses the raw point.
        CalendarDialog cd;
        if (e instanceof MouseEvent) {
            Point point = ((MouseEvent) e).getPoint();
            Object obj = e.getSource();
            if (obj instanceof JButton) {
                Point screenPoint = ((JButton) obj).getLocationOnScreen();
                point.x += screenPoint.x;
                point.y += screenPoint.y;
                cd = new CalendarDialog(getParentContainer(), getHistoryGC(((JButton) obj).getText()),
                        new java.awt.Point(point.x, point.y));
            } else {
                cd = new CalendarDialog(getParentContainer(), new java.awt.Point(point.x, point.y));
            }
        } else {
            // Other events place the calendar at the source button's screen corner, or use
            // CalendarDialog's default position when the source is not a button.
            Object obj = e.getSource();
            if (obj instanceof JButton) {
                Point screenPoint = ((JButton) obj).getLocationOnScreen();
                cd = new CalendarDialog(getParentContainer(), getHistoryGC(((JButton) obj).getText()),
                        new java.awt.Point(screenPoint.x, screenPoint.y));
            } else {
                cd = new CalendarDialog(getParentContainer());
            }
        }
        // setVisible blocks until the modal calendar closes. The button text changes only when
        // getButtonAction returns 1, becoming the formatted choice as filtered by getHistory.
        cd.setVisible(true);
        DateFormat df = DateFormat.getDateInstance();
        if (cd.getButtonAction() == 1) {
            Object obj = e.getSource();
            if (obj instanceof JButton) {
                ((JButton) obj).setText(getHistory(df.format(cd.getSelectedDate())));
            }
        }
        cd.dispose();
    }

    /**
     * Reverts a negative entry to the field's last committed value. For example, with 12.5
     * committed, typing -3 restores "12.5". Unparsable text is left alone. verify always returns
     * true, so focus is never held in the field.
     */
    private class PositiveInputVerifier extends InputVerifier {

        @Override
        public boolean verify(JComponent input) {
            if (input instanceof JFormattedTextField) {
                JFormattedTextField formattedTextField = (JFormattedTextField) input;
                String text = formattedTextField.getText();
                NumberFormat formatter = DecimalFormat.getInstance();
                try {
                    double value = formatter.parse(text).doubleValue();
                    if (value < 0) {
                        String string = formattedTextField.getFormatter().valueToString(formattedTextField.getValue());
                        formattedTextField.setText(string);
                    }
                } catch (ParseException parseEx) {
                } catch (ClassCastException cce) {
                }
            }
            return true;
        }
    }

    /**
     * Marks exchange, currency and symbol red, then, if currency mapping is enabled, maps the text
     * after the first '.' of the symbology string to a currency. The text after the first ':' is
     * used only when there is no '.'. For example, "ABC.XY" looks up "XY". The currency selection
     * is kept when no mapping exists.
     */
    private void applyCurrencyMapping(String subscribeString) {
        exchangeComboBox.setBackground(Color.RED);
        exchangeComboBox.setForeground(Color.WHITE);
        currencyComboBox.setBackground(Color.RED);
        currencyComboBox.setForeground(Color.BLACK);
        jtfSymbol.setBackground(Color.RED);
        jtfSymbol.setForeground(Color.WHITE);
        System.out.println(symbolData.getDisplaySymbolString() + " is invalid"); //$NON-NLS-1$
        //map exchange if symbol does not have currency attribute
        // check for currency mapping...
        if (Currencies.isCurrencyMappingEnabled()) {
            SymbologyInfo symbologyInfo = new SymbologyInfo(subscribeString);
            String symbologySymbolString = symbologyInfo.getSymbologySymbolString();
            int dotIndex = symbologySymbolString.indexOf('.');
            int colonIndex = symbologySymbolString.indexOf(':');
            if (dotIndex != -1) {
                String exchange = symbologySymbolString.substring(dotIndex + 1);
                String currencyId = Currencies.getCurrencyId(exchange);
                if (currencyId != null) {
                    currencyComboBox.setSelectedCurrency(currencyId);
                }
            } else if (colonIndex != -1) {
                String exchange = symbologySymbolString.substring(colonIndex + 1);
                String currencyId = Currencies.getCurrencyId(exchange);
                if (currencyId != null) {
                    currencyComboBox.setSelectedCurrency(currencyId);
                }
            }
        }
    }

    /**
     * Repeats ExchangeActionListener's lookup logic, triggered on focus loss instead of on
     * selection.
     */
    class ExchangeFocusListener implements FocusListener {

        @Override
        public void focusGained(FocusEvent e) {
        }

        @Override
        public void focusLost(FocusEvent e) {
            // Needs a non-empty symbol and an exchange that differs from the last one looked up.
            ExchangeCode exchangeCode = (ExchangeCode) exchangeComboBox.getSelectedItem();
            String symbolString = jtfSymbol.getText();
            if (symbolString != null && symbolString.length() > 0
                    && (previousExchangeCode == null || previousExchangeCode.getExchangeCodeInt() != exchangeCode.getExchangeCodeInt())) {
                previousExchangeCode = exchangeCode;

                // set colors to valid
                exchangeComboBox.setBackground(LAFSettings.getTextBgColor());
                exchangeComboBox.setForeground(LAFSettings.getTextFgColor());
                ComboBoxRenderer exchangeRender = (ComboBoxRenderer) exchangeComboBox.getRenderer();
                exchangeRender.changeColors(LAFSettings.getTextFgColor());
                exchangeComboBox.setEnabled(false);

                currencyComboBox.setBackground(LAFSettings.getTextBgColor());
                currencyComboBox.setForeground(LAFSettings.getTextFgColor());
                ComboBoxRenderer currencyRenderer = (ComboBoxRenderer) currencyComboBox.getRenderer();
                currencyRenderer.changeColors(LAFSettings.getTextFgColor());
                currencyComboBox.setEnabled(false);

                okButton.setEnabled(false);

                // subscribe here so we can get what the currency should be
                // based on the exchange.
                String subscribeString = UserData.getMasterUser().getPortfolio().getSubscribeString(symbolString);
                SymbologyInfo symbologyInfo = new SymbologyInfo(subscribeString);
                symbologyInfo.setExchangeCode(exchangeCode.getExchangeCodeInt());

                // add symbol change listener
                UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symbologyInfo, symbolListener);
            }
        }
    }

    /**
     * lastItem is read when initComponents creates this listener, so it starts as the default
     * exchange.
     */
    class ExchangeActionListener implements ActionListener {

        private Object lastItem = exchangeComboBox.getSelectedItem();

        @Override
        public void actionPerformed(ActionEvent e) {
            Object item = exchangeComboBox.getSelectedItem();
            // Choosing the separator restores the previous exchange. The nested action event that
            // setSelectedItem fires then sees an ExchangeCode and continues normally.
            if (!(item instanceof ExchangeCode)) {
                exchangeComboBox.setSelectedItem(lastItem);
                return;
            }
            lastItem = item;
            ExchangeCode exchangeCode = (ExchangeCode) item;
            String symbolString = jtfSymbol.getText();
            // Starts a lookup only when there is a symbol and the exchange differs from
            // previousExchangeCode, so reselecting the same exchange does nothing.
            if (symbolString != null && symbolString.length() > 0
                    && (previousExchangeCode == null || previousExchangeCode.getExchangeCodeInt() != exchangeCode.getExchangeCodeInt())) {
                // Exchange, currency and OK stay disabled until _symbolChanged re-enables them for
                // this lookup.
                previousExchangeCode = exchangeCode;

                // set colors to valid
                exchangeComboBox.setBackground(LAFSettings.getTextBgColor());
                exchangeComboBox.setForeground(LAFSettings.getTextFgColor());
                ComboBoxRenderer exchangeRender = (ComboBoxRenderer) exchangeComboBox.getRenderer();
                exchangeRender.changeColors(LAFSettings.getTextFgColor());
                exchangeComboBox.setEnabled(false);

                currencyComboBox.setBackground(LAFSettings.getTextBgColor());
                currencyComboBox.setForeground(LAFSettings.getTextFgColor());
                ComboBoxRenderer currencyRenderer = (ComboBoxRenderer) currencyComboBox.getRenderer();
                currencyRenderer.changeColors(LAFSettings.getTextFgColor());
                currencyComboBox.setEnabled(false);

                okButton.setEnabled(false);

                // subscribe here so we can get what the currency should be
                // based on the exchange.
                String subscribeString = UserData.getMasterUser().getPortfolio().getSubscribeString(symbolString);
                // The portfolio's subscribe string is kept, but its exchange is replaced with the
                // selected one. The registration's return value is not stored here, so symbolData
                // changes only through the callback.
                SymbologyInfo symbologyInfo = new SymbologyInfo(subscribeString);
                symbologyInfo.setExchangeCode(exchangeCode.getExchangeCodeInt());

                // add symbol change listener
                UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symbologyInfo, symbolListener);
            }
        }
    }

    class SymbolFocusListener implements FocusListener {

        @Override
        public void focusGained(FocusEvent e) {
        }

        @Override
        public void focusLost(FocusEvent e) {
            // Trimmed text is written back before the comparison, so "IBM " and "IBM" count as the
            // same symbol.
            jtfSymbol.setText(jtfSymbol.getText().trim());
            String symbolString = jtfSymbol.getText();
            // The comparison is case-sensitive and runs on the trimmed text, so "ibm" after "IBM"
            // starts a new lookup.
            if (symbolString != null && symbolString.length() > 0 && !symbolString.equals(previousSymbol)) {
                previousSymbol = symbolString;

                // set colors to valid
                jtfSymbol.setBackground(LAFSettings.getTextBgColor());
                jtfSymbol.setForeground(LAFSettings.getTextFgColor());
                // Exchange, currency and OK stay disabled until the lookup result reaches
                // _symbolChanged.
                exchangeComboBox.setEnabled(false);
                currencyComboBox.setEnabled(false);
                okButton.setEnabled(false);

                // subscribe here so we can get the exchange and currency of
                // the symbol.
                String subscribeString = UserData.getMasterUser().getPortfolio().getSubscribeString(symbolString);
                // The registration returns symbol data right away; it may be incomplete until a
                // callback replaces it.
                symbolData = UserData.getMasterUser().getPortfolio()
                        .addSymbolChangedListener(new SymbologyInfo(subscribeString), symbolListener);
            }
        }
    }

    /**
     * Receives lookup results from the portfolio and applies the complete ones to the widgets on
     * the Swing event thread.
     */
    class SymbolInfoListener implements NSymbolChangedListener {

        @Override
        public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
            symbolData = event.getSymbolData();
            symbolData.getSubscribedSymbolString();
            // Incomplete results only update symbolData; the widgets change once isRequestComplete
            // is true.
            if (symbolData.isRequestComplete()) {
                // The lambda reads the symbolData field when it runs, not when it is queued, so a
                // later callback's data can be the one applied.
                SwingUtilities.invokeLater(() -> _symbolChanged(symbolData));
            }
        }

        /**
         * Whatever the result, the lookup ends here: the listener is removed, and exchange,
         * currency and OK are re-enabled. A valid symbol with a known currency attribute leaves
         * all three fields in normal colors; any other case goes to applyCurrencyMapping.
         */
        private void _symbolChanged(SymbolData symbolData) {
            String symbol = symbolData.getSubscribedSymbolString();
            if (symbolData.isSymbolValid()) {

                // select the exchange of the symbol
                int exchangeId = symbolData.getExchangeInt();
                ExchangeCode exchangeCode = ExchangeCode.findExchangeCode(exchangeId);
                // Selecting the symbol's exchange fires ExchangeActionListener; that starts a new
                // lookup only if the exchange differs from previousExchangeCode.
                exchangeComboBox.setSelectedItem(exchangeCode);

                // set exchange to valid
                exchangeComboBox.setBackground(LAFSettings.getTextBgColor());
                exchangeComboBox.setForeground(LAFSettings.getTextFgColor());
                ComboBoxRenderer exchangeRender = (ComboBoxRenderer) exchangeComboBox.getRenderer();
                exchangeRender.changeColors(LAFSettings.getTextFgColor());

                // check for currency, if not found then map it from the exchange
                SymbolAttributeData sad = symbolData.getAttribute(258);
                // Attribute 258 holds a currency name, resolved with getCurrencyByName; a missing
                // attribute or an unknown name leads to the mapping fallback.
                Currency usCurrency = (sad == null) ? null : Currencies.getCurrencyByName((String) sad.getValue());
                if (usCurrency != null) {
                    currencyComboBox.setSelectedCurrency(usCurrency.getID());

                    // set currency to valid
                    currencyComboBox.setBackground(LAFSettings.getTextBgColor());
                    currencyComboBox.setForeground(LAFSettings.getTextFgColor());
                    ComboBoxRenderer currencyRenderer = (ComboBoxRenderer) currencyComboBox.getRenderer();
                    currencyRenderer.changeColors(LAFSettings.getTextFgColor());

                    // set symbol to valid
                    jtfSymbol.setBackground(LAFSettings.getTextBgColor());
                    jtfSymbol.setForeground(LAFSettings.getTextFgColor());

                } else {

                    applyCurrencyMapping(symbol);
                }

            } else {
                applyCurrencyMapping(symbol);
            }

            // Removal is keyed by the symbol data, while registration used a SymbologyInfo.
            UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symbolData, symbolListener);

            exchangeComboBox.setEnabled(true);
            currencyComboBox.setEnabled(true);
            okButton.setEnabled(true);
        }

        @Override
        public int getChangeTypeMask() {
            // Change type mask passed to the portfolio with this listener.
            return 1;
        }
    }

    /**
     * Draws the "------" entry with the inherited separator component and other entries with the
     * current color scheme; changeColors switches that scheme.
     */
    class ComboBoxRenderer extends NComboBoxRenderer {

        private Color background = LAFSettings.getTextBgColor();
        private Color foreground = LAFSettings.getTextFgColor();
        private Color selectedBg = LAFSettings.getSelectedTextBgColor();
        private Color selectedFg = LAFSettings.getSelectedTextFgColor();

        public ComboBoxRenderer() {
        }

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                boolean cellHasFocus) {
            // A null value renders as empty text.
            String str = (value == null) ? "" : value.toString();
            if (str.equals("------")) {
                return separator;
            }
            if (isSelected) {
                setBackground(selectedBg);
                setForeground(selectedFg);
            } else {
                setBackground(background);
                setForeground(foreground);
            }
            setFont(list.getFont());
            setText(str);
            return this;
        }

        /**
         * The normal text foreground restores the normal scheme, and the text background inverts
         * every color. Any other color leaves the scheme unchanged.
         */
        public void changeColors(Color fg) {
            if (fg.equals(LAFSettings.getTextFgColor())) {
                foreground = LAFSettings.getTextFgColor();
                selectedFg = LAFSettings.getSelectedTextFgColor();
                background = LAFSettings.getTextBgColor();
                selectedBg = LAFSettings.getSelectedTextBgColor();
            } else if (fg.equals(LAFSettings.getTextBgColor())) {
                foreground = LAFSettings.getTextBgColor();
                selectedFg = LAFSettings.getSelectedTextBgColor();
                background = LAFSettings.getTextFgColor();
                selectedBg = LAFSettings.getSelectedTextFgColor();
            }
        }
    }

    /**
     * Standalone launch: opens an empty frame and the dialog with no prefilled message, and
     * swallows any setup exception.
     */
    public static void main(String[] args) {
        final JFrame frame = new JFrame();
        frame.setVisible(true);
        final CreateEntry oeAddEntry = new CreateEntry(frame);
        try {
            oeAddEntry.initComponents(null);
            oeAddEntry.setVisible(true);
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    oeAddEntry.toFront();
                }
            });
        } catch (Exception e) {
        }
    }
}
