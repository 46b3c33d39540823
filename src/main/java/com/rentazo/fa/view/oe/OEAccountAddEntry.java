/*
 * A non-modal entry dialog collects a position (side, size, symbol, price, exchange, account,
 * currency, ref ID, account type and valid-from date) and sends it to the order entry server as an
 * OEMessage. Callers construct it and then call initComponents, which builds the grid and wires
 * the listeners. Typing a symbol or leaving the exchange combo starts a symbol lookup through the
 * master user's portfolio. SymbolInfoListener and updateComponents then fill the exchange and
 * currency and re-enable the controls, with symbolData as the state they share. On OK,
 * sendPosition checks symbol, size, price and account in that order and adds the fields from
 * symbolData; the dialog closes only if the message was sent.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEFieldAccountType;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDouble;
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
import com.rentazo.fa.data.oe.ntarget.NTarget;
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
import com.rentazo.fa.view.SymbolTextField;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.currencies.CurrencyComboBox;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.fa.view.oe.renderers.AccountRenderer;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.NCalendar;
import com.rentazo.util.OEUtil;
import com.rentazo.util.SpringUtilities;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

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
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.MessageFormat;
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
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class OEAccountAddEntry extends NDialog
{

    protected static ResourceHandler doneAwayBundle = Resource.getResource(DoneAwayLangBundle.class);

    protected static final String SUBSCRIPTION_SOURCE = "com.rentazo.fa.view.oe.OEAccountAddEntry";

    /**
     * Pixel inset used for the top, left and right of emptyBorder; its bottom inset is zero.
     */
    static final int borderWidth = 4;

    /**
     * sendPosition compares the selected side item to these constants with equals, so the side
     * combo must be filled from them and not from other strings.
     */
    static final String buyString = OrderEntryStrings.BOUGHT_STRING;
    static final String sellString = OrderEntryStrings.SOLD_STRING;

    /**
     * One listener instance is shared by every lookup; removeSymbolChangedListener is passed this
     * same instance, so it must not be replaced while a registration is live.
     */
    private SymbolInfoListener symbolListener = new SymbolInfoListener();
    /**
     * Latest symbol data returned by the portfolio, null until the first lookup; written by the
     * symbol, exchange and symbol-info listeners and read by sendPosition to add symbol-derived
     * fields.
     */
    SymbolData symbolData = null;

    JLabel jlLongShort = new JLabel(AddEntryResourceHandler.getString("add.entry.buy.sell"), JLabel.RIGHT);
    JLabel jlSize = new JLabel(AddEntryResourceHandler.getString("add.entry.size"),JLabel.RIGHT);
    JLabel jlSymbol = new JLabel(AddEntryResourceHandler.getString("add.entry.symbol"),JLabel.RIGHT);
    JLabel jlPrice = new JLabel(AddEntryResourceHandler.getString("add.entry.price"),JLabel.RIGHT);
    JLabel jlDestination = new JLabel(AddEntryResourceHandler.getString("add.entry.dest"),JLabel.RIGHT);
    JLabel jlRefID = new JLabel("Ref. ID",JLabel.RIGHT);
    JLabel jlAccount = new JLabel(AddEntryResourceHandler.getString("add.entry.account"),JLabel.RIGHT);
    JLabel jlValidFromDate = new JLabel(AddEntryResourceHandler.getString("add.entry.valid.from"),JLabel.RIGHT);
    JLabel exchangeLabel = new JLabel(AddEntryResourceHandler.getString("add.entry.exchange"), JLabel.RIGHT);
    JLabel currencyLabel = new JLabel(AddEntryResourceHandler.getString("add.entry.currency"));
    /**
     * Holds ExchangeCode items plus the "------" separator string added in initComponents, so
     * every reader checks instanceof ExchangeCode before using the selection.
     */
    JComboBox exchangeComboBox = new JComboBox(ExchangeCode.supportedExchanges);
    private String previousSymbol;
    /**
     * Exchange for which focusLost last started a lookup; null until then, so the first focus loss
     * with a symbol present always triggers one.
     */
    private ExchangeCode previousExchangeCode;

    JComboBox jcbLongShort = new JComboBox();
    SizeIncrementEditor incSize = new SizeIncrementEditor();
    SymbolTextField jtfSymbol = new SymbolTextField();
    /**
     * The pattern allows up to nine decimals and no grouping, so 12.5 displays as "12.5";
     * sendPosition reads the raw text, not the committed value.
     */
    NumberField incPrice = new NumberField(new DecimalFormat("0.#########"));
    JTextField jtfDestination = new JTextField();
    RefIDComboBox refIDCombo = new RefIDComboBox();
    AccountComboBox jcbAccount = new AccountComboBox(false);

    JCheckBox jcbShort = new JCheckBox();
    JRadioButton jrbCash = new JRadioButton();
    JRadioButton jrbMargin = new JRadioButton();
    JButton calendarButton = new JButton();
    JButton okButton = new JButton(AddEntryResourceHandler.getString("add.entry.ok"));
    JButton cancelButton = new JButton(AddEntryResourceHandler.getString("add.entry.cancel"));

    // borders
    EmptyBorder emptyBorder = new EmptyBorder(borderWidth, borderWidth, 0, borderWidth);

    CurrencyComboBox currencyComboBox = new CurrencyComboBox();

    /**
     * Used as the owner of error boxes and calendar dialogs.
     */
    private Container parentContainer;

    public OEAccountAddEntry(Container parentFrame)
    {
        super(parentFrame, "", false);

        // Kept so getParentContainer can hand the same owner to JOptionPane and CalendarDialog.
        parentContainer = parentFrame;

        // Installed here so negative prices are reverted from the first edit, before
        // initComponents runs.
        incPrice.setInputVerifier(new PositiveInputVerifier());

        ViewUtil.centerOnParent(parentFrame, this);
    }

    public void setAccount(OEMessageAccount account)
    {
        // The list is loaded in initComponents, so this is meant for after that call; a null
        // account throws inside the try and leaves the current selection untouched.
        try {
            jcbAccount.setSelectedAccount(account.getAccountNumber());
        }
        catch (Exception e) {
        }
    }

    /**
     * Builds the layout and adds listeners on each call, so it is meant to run once, after the
     * constructor and before the dialog is shown.
     */
    public void initComponents() throws Exception
    {
        jtfSymbol.addSymbolTextFieldChangedListener(new SymbolTextFieldListener());

        exchangeComboBox.setRenderer(new ComboBoxRenderer());
        exchangeComboBox.setOpaque(true);
        exchangeComboBox.addFocusListener(new ExchangeFocusListener());
        // The separator goes right after the priority exchanges; ComboBoxRenderer draws it as a
        // divider, and the instanceof checks keep it from being used as an exchange.
        exchangeComboBox.insertItemAt("------", ExchangeCode.getPriorityCount());
        exchangeComboBox.setSelectedItem(ExchangeCode.findExchangeCode(13));

        jrbCash.setText(AddEntryResourceHandler.getString("add.entry.cash"));
        jrbMargin.setText(AddEntryResourceHandler.getString("add.entry.margin"));
        calendarButton.setText(AddEntryResourceHandler.getString("add.entry.date"));
        jcbShort.setText(AddEntryResourceHandler.getString("add.entry.short"));

        setResizable(false);
        setTitle(AddEntryResourceHandler.getString("add.entry.add.entry"));
        // Size starts at 0 with a range of 0 up to Integer.MAX_VALUE, so sendPosition rejects the
        // entry until the user raises it, and its intValue never overflows.
        incSize.setValue(Integer.valueOf(0));
        incSize.setMaximum(new Double(Integer.MAX_VALUE));
        incSize.setMinimum(new Double(0));
        incSize.setLotSizeSpinning(true);
        // symbolData is still null here; setExchangeAndCurrencyIfAvailable sets the increment
        // again once a symbol resolves.
        incSize.setIncrement(symbolData);
        // USD is a first choice only; the saved default read below overrides it when it resolves.
        Currency usCurrency = Currencies.getCurrencyByID("usd_key");
        currencyComboBox.setOpaque(true);
        currencyComboBox.setSelectedCurrency(usCurrency.getID());
        currencyComboBox.setRenderer(new ComboBoxRenderer());

        // The first item added becomes the combo's selection, so the side starts as bought.
        jcbLongShort.addItem(buyString);
        jcbLongShort.addItem(sellString);

        JPanel jpAccountType = new JPanel();
        jpAccountType.add(jcbShort);
        jpAccountType.add(jrbCash);
        jpAccountType.add(jrbMargin);
        // The group makes cash and margin exclusive, with cash preselected; the short box stays
        // outside the group and takes precedence in sendPosition.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(jrbMargin);
        buttonGroup.add(jrbCash);
        jrbCash.setSelected(true);

        // Widens the calendar button to fit a sample date so the label does not resize when a date
        // is picked.
        ViewUtil.resizeField(calendarButton.getFont(), calendarButton, "Mar. 31, 2003");

        LAFButtonbarPanel okButtonPanel = new LAFButtonbarPanel(new FlowLayout(FlowLayout.TRAILING, 5, 3));

        okButtonPanel.add(okButton);
        okButtonPanel.add(cancelButton);

        // default account

        jcbAccount.setRenderer(new AccountRenderer());
        jcbAccount.setData(OEServerConnection.getAccountCollection().getAccountList());
        // Editable, so the user can type; sendPosition adds account fields only when the selection
        // is an OEMessageAccount, so typed text adds none.
        jcbAccount.setEditable(true);
        // Every account action reloads the ref ID choices for the newly selected account.
        jcbAccount.addActionListener(ev -> refIDCombo.updateDefaultRefIDList(jcbAccount.getSelectedAccount(), true));

        JPanel primPanel = new JPanel();
        primPanel.setLayout(new SpringLayout());
        primPanel.add(jlLongShort);
        primPanel.add(jcbLongShort);
        primPanel.add(jlSize);
        primPanel.add(incSize);
        primPanel.add(jlSymbol);
        primPanel.add(jtfSymbol);
        primPanel.add(jlPrice);
        primPanel.add(incPrice);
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
        primPanel.add(jlValidFromDate);
        primPanel.add(calendarButton);

        // makeCompactGrid needs exactly rows × columns children; the twenty adds above fill 5 rows
        // of 4 in add order, so adding or removing a component means changing these counts.
        SpringUtilities.makeCompactGrid(primPanel, 5, 4, 5, 5, 5, 5);

        getContentPane().add(primPanel, BorderLayout.CENTER);
        getContentPane().add(okButtonPanel, BorderLayout.SOUTH);

        OrderEntryDefaults defaults = null;
        try {
            // Reads the saved default currency from a cloned settings copy; any failure, including
            // a class that fails to initialize or load, is caught so the dialog still builds with
            // USD.
            defaults = OESettingsData.getClonedDefaults();
            String strCurrencyValue = defaults.getProperty(null,"oe.currency.string.id","usd_key");
            Currency defaultCurrency = Currencies.getCurrencyByID(strCurrencyValue);
            if(defaultCurrency != null)
                currencyComboBox.setSelectedCurrency(defaultCurrency.getID());

        }
        catch (Exception e) {
            StringOut.println("services null, defaults null");
        }
        catch (ExceptionInInitializerError eiie) {
            StringOut.println("services null, defaults null");
        }
        catch (NoClassDefFoundError e) {
        }

        // Applies the dialog font to the whole tree before pack, so the packed size reflects the
        // final font.
        View.changeFontStatic(this, LAFSettings.getDialogFont());

        // Packed after every component and the font are in place so the fixed, non-resizable size
        // fits them.
        pack();

        okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                okButtonActionPerformed();
            }
        });

        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                cancelButtonActionPerformed();
            }
        });

        calendarButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                calendarActionPerformed(e);
            }
        });

        // Gives components fixed names that do not depend on the localized labels.
        setComponentNames();

    }

    private void setComponentNames()
    {
        exchangeComboBox.setName("oe.add.entry.combo.exchange"); //NON-NLS
        jcbLongShort.setName("oe.add.entry.combo.long.short"); //NON-NLS
        incSize.setName("oe.add.entry.field.size"); //NON-NLS
        jtfSymbol.setName("oe.add.entry.field.symbol"); //NON-NLS
        incPrice.setName("oe.add.entry.price"); //NON-NLS
        jtfDestination.setName("oe.add.entry.field.destination"); //NON-NLS
        refIDCombo.setName("oe.add.entry.field.ref.id"); //NON-NLS
        jcbAccount.setName("oe.add.entry.combo.account"); //NON-NLS
        jcbShort.setName("oe.add.entry.cb.short"); //NON-NLS
        jrbCash.setName("oe.add.entry.button.cash"); //NON-NLS
        jrbMargin.setName("oe.add.entry.button.margin"); //NON-NLS
        calendarButton.setName("oe.add.entry.button.calendar"); //NON-NLS
        okButton.setName("oe.add.entry.button.ok"); //NON-NLS
        cancelButton.setName("oe.add.entry.button.cancel"); //NON-NLS
        currencyComboBox.setName("oe.add.entry.combo.currency"); //NON-NLS
    }

    public void cancelButtonActionPerformed()
    {
        // Closes without sending anything.
        close();
    }

    public void okButtonActionPerformed()
    {
        // The dialog stays open when sendPosition fails, leaving focus on the field it rejected.
        if (sendPosition()) {
            close();
        }
    }

    protected Container getParentContainer()
    {
        return parentContainer;
    }

    private void showError(String error)
    {
        // showMessageDialog blocks until the user dismisses the box, which is owned by the parent
        // container and not by this dialog.
        JOptionPane.showMessageDialog(getParentContainer(), error,
                OrderEntryStrings.resourceHandler.getString("message.title.informational"), JOptionPane.INFORMATION_MESSAGE);
    }

    private boolean sendPosition()
    {
        // Builds the message field by field; each failed check shows an error, focuses the
        // offending field and returns false before anything is sent.
        OEMessage message = OEMessageFactory.createOEMessage(76);

        // Buy gives side 1, sold gives 2, and sold with the Short box ticked gives 3; any other
        // item leaves 0, which is still added.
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

        // The symbol is uppercased before sending; an empty field falls through to the
        // invalid-symbol error at the end.
        String valueStr = jtfSymbol.getText().toUpperCase();

        if (valueStr.length() > 0) // symbol
        {
            // The typed symbol goes in first; when symbolData is present it is replaced by the
            // resolved symbol, if non-empty.
            OEFieldString fieldString = new OEFieldString(19, valueStr);

            message.addField(fieldString);

            // Uses whatever symbolData the listeners last stored; no check ties it to the text now
            // in the symbol field.
            if (symbolData != null)
            {
                String symbol = symbolData.getRentazoSymbol();

                if (symbol != null && symbol.length() > 0) {
                    fieldString = new OEFieldString(19, symbol);
                    message.replaceField(fieldString);
                }

                OEUtil.appendAlternateIDs(symbolData, message);
                // When attribute 1589 is present, its string form is written as field 882 through
                // replaceField.
                SymbolAttributeData issuerAD = symbolData.getAttribute(1589);
                if(issuerAD != null) {
                    fieldString = new OEFieldString(882, issuerAD.toString());
                    message.replaceField(fieldString);
                }

                // security type, instrument type, futures maturity day, options fields
                OEUtil.addSecurityType(message,symbolData);
                OEUtil.addInstrumentType(message,symbolData);
                OEUtil.addFuturesMaturityDay(message,symbolData);
                OEUtil.addOptionFields(message,symbolData);
            }

            // The spinner value is truncated, so 2.7 gives 2 and 0.5 gives 0, which is then
            // rejected as an invalid size.
            int size = ((Number) incSize.getValue()).intValue();

            if (size > 0) // QTY
            {
                OEFieldLong fieldSize = new OEFieldLong(36, size);

                message.addField(fieldSize);

                // The price must be non-blank and parse with Util.parseDouble; blank text or a
                // NumberFormatException both end in the invalid-price error.
                boolean priceInvalid = true;

                valueStr = incPrice.getText();

                if (valueStr.trim().length() > 0) {
                    try {
                        message.addField(new OEFieldDouble(62, Util.parseDouble(incPrice.getText())));
                        priceInvalid = false;
                    }
                    catch (NumberFormatException e) {
                        priceInvalid = true;
                    }
                } else {
                    priceInvalid = true;
                }

                if (priceInvalid) {
                    showError(AddEntryResourceHandler.getString("add.entry.error.invalid.price"));

                    incPrice.requestFocus();
                    return false;
                }

                // account
                obj = jcbAccount.getSelectedItem();
                if (obj instanceof OEMessageAccount) {
                    OEMessageAccount oema = (OEMessageAccount) obj;

                    try {
                        message.addField(new OEFieldString(24, oema.getAccountName()));
                        message.addField(new OEFieldLong(60, oema.getAccountNumber()));
                        // The account's ref ID is set as the message type field; if any account
                        // getter throws, the invalid-account error is shown.
                        OEFieldLong typeRefID = new OEFieldLong(76, oema.getRefID());
                        message.setType(typeRefID);
                    }
                    catch (Exception e) {
                        showError(AddEntryResourceHandler.getString("add.entry.error.invalid.account"));

                        jcbAccount.requestFocus();
                        return false;
                    }
                }

                // account type
                int atype = 0;

                if (jcbShort.isSelected()) {
                    atype |= 4;
                } else if (jrbCash.isSelected()) {
                    atype |= 1;
                } else if (jrbMargin.isSelected()) {
                    atype |= 2;
                }

                message.addField(new OEFieldAccountType(atype));

                // valid start date
                message.addField(getDateTime(calendarButton.getText()));

                valueStr = jtfDestination.getText();
                if (valueStr.trim().length() > 0) {
                    message.addField(new OEFieldString(42, valueStr));
                }

                // A blank ref ID after trimming adds no field 104.
                valueStr = ((String) refIDCombo.getSelectedItem()).trim();
                if (valueStr.length() > 0) {
                    message.addField(new OEFieldString(104,valueStr));
                }

                // exchange
                Object exchangeItem = exchangeComboBox.getSelectedItem();
                if (exchangeItem instanceof ExchangeCode) {
                    int exchangeId = ((ExchangeCode) exchangeItem).getExchangeCodeInt();
                    message.addField(new OEFieldExchange(exchangeId));
                }

                // currency
                OEUtil.addCurrency(message,currencyComboBox.getSelectedCurrency());

                // The ID number and connection ID are added last, just before sending; true is
                // returned as soon as sendMessage is called.
                message.addField(OESettingsData.getIDNum());
                message.addField(new OEFieldLong(51, OEServerConnection.getConnectionID()));

                OEServerConnection.sendMessage(message);

                return true;
            } else {
                // The message is filled with the truncated size, so a size of 0 is shown as 0.
                showError(MessageFormat.format(AddEntryResourceHandler.getString("add.entry.error.invalid.size"),
                        new Object[]{Integer.valueOf(size)}));

                incSize.requestFocus();

                return false;
            }
        } else {
            showError(AddEntryResourceHandler.getString("add.entry.error.invalid.symbol"));

            jtfSymbol.requestFocus();

            return false;
        }
    }

    private void close()
    {
        // Hides the dialog, then releases its native resources.
        setVisible(false);
        dispose();
    }

    /**
     * Parses button text with the default-locale date format; text that fails, such as the today
     * label, returns the calendar as NCalendar's constructor left it.
     */
    private GregorianCalendar getHistoryGC(String sDate)
    {
        GregorianCalendar gc = new NCalendar();

        try {
            DateFormat df = DateFormat.getDateInstance();
            Date date = df.parse(sDate);

            gc.setTime(date);
        }
        catch (ParseException e) {
        }

        return gc;
    }

    /**
     * Converts a formatted date into the button label: today or any later date becomes the today
     * label, as does unparsable text, while past dates keep their formatted string.
     */
    private String getHistory(String inDate)
    {
        String sDate = inDate;

        try {
            DateFormat df = DateFormat.getDateInstance();
            OEFieldDateTime history = new OEFieldDateTime(df.parse(sDate));

            // A picked date after now is shown as today, so the button never displays a future
            // valid-from date.
            if (history.isToday() || history.compareTo(new OEFieldDateTime(System.currentTimeMillis())) > 0) {
                sDate = OrderEntryStrings.LABEL_TODAY;
            }
        }
        catch (ParseException pe) {
            if (!sDate.equals(OrderEntryStrings.LABEL_TODAY)) {
                sDate = OrderEntryStrings.LABEL_TODAY;
            }
        }

        return sDate;
    }

    private OEFieldDateTime getDateTime(String sDate)
    {
        // Starts from the current time, which is kept when parsing fails.
        OEFieldDateTime dtF = new OEFieldDateTime(System.currentTimeMillis());

        try {
            DateFormat df = DateFormat.getDateInstance();

            dtF = new OEFieldDateTime(df.parse(sDate));
        }
        catch (ParseException pe) {
        }

        return dtF;
    }

    /**
     * Positions a calendar near the source button and seeds it with the button's current date. The
     * calendar button's action listener passes an ActionEvent, so that click takes the non-mouse
     * branch and anchors at the button's top-left corner.
     */
    public void calendarActionPerformed(AWTEvent e)
    {
        CalendarDialog cd;

        if (e instanceof MouseEvent) {
            Point point = ((MouseEvent) e).getPoint();
            Object obj = e.getSource();

            if (obj instanceof JButton) {
                // For a mouse event, the click point is relative to the button, so adding the
                // button's screen location gives the click's screen position.
                Point screenPoint = ((JButton) obj).getLocationOnScreen();
                point.x += screenPoint.x;
                point.y += screenPoint.y;

                cd = new CalendarDialog(getParentContainer(), getHistoryGC(((JButton) obj).getText()), new Point(point.x, point.y));
            } else
            {
                cd = new CalendarDialog(getParentContainer(), new Point(point.x, point.y));
            }
        } else {
            Object obj = e.getSource();

            if (obj instanceof JButton) {
                Point screenPoint = ((JButton) obj).getLocationOnScreen();

                cd = new CalendarDialog(getParentContainer(), getHistoryGC(((JButton) obj).getText()), new Point(screenPoint.x, screenPoint.y));
            } else {
                cd = new CalendarDialog(getParentContainer());
            }
        }

        cd.setVisible(true);

        DateFormat df = DateFormat.getDateInstance();

        // The result is read right after setVisible returns; only a button action of 1 updates the
        // label, and any other result leaves it as it was.
        if (cd.getButtonAction() == 1) {
            Object obj = e.getSource();

            if (obj instanceof JButton) {
                ((JButton) obj).setText(getHistory(df.format(cd.getSelectedDate())));
            }
        }

        cd.dispose();
    }

    // restores the last valid value when a negative number is entered
    private class PositiveInputVerifier extends InputVerifier
    {
        /**
         * Always returns true, so focus is never held. Negative text is replaced with the field's
         * committed value, so typing -5 over a committed 12.5 restores "12.5". Text that fails to
         * parse, or input that is not a JFormattedTextField, is left as it is.
         */
        public boolean verify(JComponent input)
        {
            if (input instanceof JFormattedTextField) {
                JFormattedTextField formattedTextField = (JFormattedTextField) input;
                String text = formattedTextField.getText();
                NumberFormat formatter = DecimalFormat.getInstance();
                try {
                    Number value = formatter.parse(text);
                    double amount = value.doubleValue();
                    String string;

                    if (amount < 0) {
                        string = formattedTextField.getFormatter().valueToString(formattedTextField.getValue());
                        formattedTextField.setText(string);
                    }
                } catch (ParseException e) {
                } catch (ClassCastException e) {
                }
            }

            return true;
        }
    }

    class ExchangeFocusListener implements FocusListener
    {
        public void focusGained(FocusEvent e)
        {
            return;
        }

        public void focusLost(FocusEvent e)
        {
            // Starts a new lookup only when an exchange is selected, the symbol field is non-empty
            // and the exchange differs from previousExchangeCode.
            Object selectedExchange = exchangeComboBox.getSelectedItem();
            if (!(selectedExchange instanceof ExchangeCode)) {
                return;
            }
            ExchangeCode exchangeCode = (ExchangeCode) selectedExchange;
            String symbolString = jtfSymbol.getText();
            if (symbolString != null && symbolString.length() > 0) {
                // the null check on the following statement is for going directly to
                // this combo before the combo has been selected.
                if (previousExchangeCode == null || previousExchangeCode.getExchangeCodeInt() != exchangeCode.getExchangeCodeInt()) {
                    // Recorded before the lookup, so leaving focus again with the same exchange
                    // does not subscribe a second time.
                    previousExchangeCode = exchangeCode;
                    exchangeComboBox.setBackground(LAFSettings.getTextBgColor());
                    exchangeComboBox.setForeground(LAFSettings.getTextFgColor());
                    ComboBoxRenderer exchangeRender = (ComboBoxRenderer) exchangeComboBox.getRenderer();
                    exchangeRender.changeColors(LAFSettings.getTextFgColor());
                    // The combos and OK stay disabled until updateComponents sees a complete
                    // request and re-enables them, so a half-resolved symbol cannot be sent.
                    exchangeComboBox.setEnabled(false);

                    currencyComboBox.setBackground(LAFSettings.getTextBgColor());
                    currencyComboBox.setForeground(LAFSettings.getTextFgColor());
                    ComboBoxRenderer currencyRenderer = (ComboBoxRenderer) currencyComboBox.getRenderer();
                    currencyRenderer.changeColors(LAFSettings.getTextFgColor());
                    currencyComboBox.setEnabled(false);

                    okButton.setEnabled(false);
                    // The portfolio's subscribe string for the typed symbol is paired with the
                    // chosen exchange code.
                    String subscribeString = UserData.getMasterUser().getPortfolio().getSubscribeString(symbolString);
                    SymbologyInfo symbologyInfo = new SymbologyInfo(subscribeString);
                    symbologyInfo.setExchangeCode(exchangeCode.getExchangeCodeInt());
                    if (symbolData != null) {
                        // Drops the previous registration so that symbol's later updates no longer
                        // reach symbolListener.
                        UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symbolData, symbolListener);
                    }
                    symbolData = UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symbologyInfo, symbolListener);
                    // Handles data that is already complete on return; otherwise
                    // SymbolInfoListener finishes once the request completes.
                    updateComponents(symbolData);
                }
            }
        }
    }

    class SymbolTextFieldListener implements SymbolTextFieldChangedListener
    {
        public void symbolChanged(String newSubscribeSymbol)
        {
            // Registers the new subscribe symbol and updates at once when the returned data is
            // already complete; otherwise SymbolInfoListener fills the form later.
            symbolData = UserData.getMasterUser().getPortfolio().addSymbolChangedListener(
                    new SymbologyInfo(newSubscribeSymbol), symbolListener);
            updateComponents(symbolData);
        }

        public void targetChanged(NTarget newTarget)
        {
            return;
        }
    }

    class SymbolInfoListener implements NSymbolChangedListener
    {
        public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event)
        {
            // Stores the data even when it is incomplete, so sendPosition sees the latest state.
            symbolData = event.getSymbolData();
            // this complete check must be here AND at the updateComponents method.
            if (symbolData != null && symbolData.isRequestComplete()) {
                updateComponents(symbolData);
                // Deregisters after the first complete update, so each lookup fills the form once.
                UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symbolData, symbolListener);
            }
        }

        public int getChangeTypeMask()
        {
            return 1;
        }
    }

    /**
     * Caches normal and selected colors from LAFSettings; changeColors can swap them.
     */
    class ComboBoxRenderer extends NComboBoxRenderer
    {
        private Color background = LAFSettings.getTextBgColor();
        private Color foreground = LAFSettings.getTextFgColor();
        private Color selectedBg = LAFSettings.getSelectedTextBgColor();
        private Color selectedFg = LAFSettings.getSelectedTextFgColor();

        public ComboBoxRenderer()
        {
            setFont(LAFSettings.getDialogFont());
        }

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
            // A null value renders as an empty string; the separator item returns the inherited
            // separator component instead of this label.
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
            setText(str);
            return this;
        }

        public void changeColors(Color fg)
        {
            // Passing the text foreground restores normal colors and passing the text background
            // inverts them; any other color leaves them unchanged, and every shown caller passes
            // the foreground.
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

    void updateComponents(SymbolData symbolData)
    {
        // Does nothing until the request is complete. The lambdas capture this parameter, which
        // hides the field, so later changes to the field do not alter the queued work.
        if (symbolData != null && symbolData.isRequestComplete()) {
            String symbol = symbolData.getSubscribedSymbolString();
            if (symbolData.isSymbolValid()) {
                SwingUtilities.invokeLater(() -> setExchangeAndCurrencyIfAvailable(symbolData, symbol));
            } else {
                SwingUtilities.invokeLater(() -> applyCurrencyMapping(symbolData, symbol));
            }
            // invokeLater runs tasks in posting order, so re-enabling happens after the exchange
            // and currency are filled.
            SwingUtilities.invokeLater(() -> {
                exchangeComboBox.setEnabled(true);
                currencyComboBox.setEnabled(true);
                okButton.setEnabled(true);
            });
        }
    }
    /**
     * Marks the fields red for an invalid symbol, then fills what it can. Without currency
     * mapping, the call below resets the colors of whatever it fills.
     */
    private void applyCurrencyMapping(SymbolData symbolData, String subscribeString)
    {
        exchangeComboBox.setBackground(Color.RED);
        exchangeComboBox.setForeground(Color.WHITE);
        currencyComboBox.setBackground(Color.RED);
        currencyComboBox.setForeground(Color.BLACK);
        jtfSymbol.setBackground(Color.RED);
        jtfSymbol.setForeground(Color.WHITE);
        System.out.println(symbolData.getDisplaySymbolString() + " is invalid");
        // With currency mapping enabled, passing null skips exchange selection and symbol
        // recoloring, so the fields stay red while the currency is derived from the symbol's
        // suffix.
        setExchangeAndCurrencyIfAvailable(Currencies.isCurrencyMappingEnabled() ? null : symbolData, subscribeString);
    }

    private void setExchangeAndCurrencyIfAvailable(SymbolData symbolData, String subscribeString)
    {
        // With data, the exchange is chosen from its exchange number; a number with no
        // ExchangeCode selects null, clearing the combo so no exchange field is sent.
        if (symbolData != null) {
            int exchangeId = symbolData.getExchangeInt();
            ExchangeCode exchangeCode = ExchangeCode.findExchangeCode(exchangeId);
            exchangeComboBox.setSelectedItem(exchangeCode);
            if (exchangeCode != null) {
                exchangeComboBox.setBackground(LAFSettings.getTextBgColor());
                exchangeComboBox.setForeground(LAFSettings.getTextFgColor());
                ComboBoxRenderer exchangeRender = (ComboBoxRenderer) exchangeComboBox.getRenderer();
                exchangeRender.changeColors(LAFSettings.getTextFgColor());
                incSize.setIncrement(symbolData);
            }

            // Attribute 258 is read as a String currency name; if it is missing or unknown, the
            // default currency key is used, and the combo colors are reset only when the attribute
            // exists.
            SymbolAttributeData sad = symbolData.getAttribute(258);
            Currency usCurrency = (sad != null) ? Currencies.getCurrencyByName((String) sad.getValue()) : null;
            if (usCurrency == null) {
                usCurrency = Currencies.getCurrencyByID(Currencies.DEFAULT_CURRENCY_KEY);
            }
            currencyComboBox.setSelectedCurrency(usCurrency.getID());
            if (sad != null) {
                currencyComboBox.setBackground(LAFSettings.getTextBgColor());
                currencyComboBox.setForeground(LAFSettings.getTextFgColor());
                ComboBoxRenderer currencyRenderer = (ComboBoxRenderer) currencyComboBox.getRenderer();
                currencyRenderer.changeColors(LAFSettings.getTextFgColor());
            } else {
                showError("Exchange and Currency unavailable, Setting Currency to Default.");
            }
            // Only a valid symbol clears the red on the symbol field; invalid symbols keep it.
            if (symbolData.isSymbolValid()) {
                jtfSymbol.setBackground(LAFSettings.getTextBgColor());
                jtfSymbol.setForeground(LAFSettings.getTextFgColor());
            }
        }else if(Currencies.isCurrencyMappingEnabled()) {
            SymbologyInfo symbologyInfo = new SymbologyInfo(subscribeString);
            String symbologySymbolString = symbologyInfo.getSymbologySymbolString();
            // The exchange suffix comes from after the first '.', or after the first ':' if there
            // is no dot; for example "ABC.XY" gives "XY" and "A.B:C" gives "B:C". A string with
            // neither separator changes nothing and shows no error.
            int dotIndex = symbologySymbolString.indexOf('.');
            int colonIndex = symbologySymbolString.indexOf(':');
            if(dotIndex != -1){
                String exchange = symbologySymbolString.substring(dotIndex+1);
                String currencyId = Currencies.getCurrencyId(exchange);
                if(currencyId  != null){
                    currencyComboBox.setSelectedCurrency(currencyId);
                }else {
                    showError("Exchange and Currency unavailable, Setting Currency to Default.");
                }
            }else if(colonIndex != -1){
                String exchange = symbologySymbolString.substring(colonIndex+1);
                String currencyId = Currencies.getCurrencyId(exchange);
                if (currencyId != null) {
                    currencyComboBox.setSelectedCurrency(currencyId);
                } else {
                    showError("Exchange and Currency unavailable, Setting Currency to Default.");
                }
            }
        }
    }
}
