/*
 * Modal dialog that shows one position from a message, mostly in read-only controls, and lets the
 * user change its price and quantity with two spinners. init runs initGui, which first calls
 * setFields(null) to create every control with defaults and then lays them out. showIt later calls
 * setFields(message) again; this reuses the same controls and fills them from message fields
 * looked up by numeric ID, so initGui must run first or the filled controls are never added to the
 * dialog. On OK the dialog hides and doEditPosition sends the account number, symbol, side, edited
 * price and quantity, currency, exchange and notes to changeOvernightPosition. The testing flag
 * lets showIt proceed without an account.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldExchange;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.DateButton;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.oe.currencies.CurrencyComboBox;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

public class EditPositionDialog extends NDialog implements ActionListener
{
    // Dialog Title
    public static final String TITLE = OrderEntryStrings.resourceHandler.getString("dialog.title.edit.positions");

    // Labels in the dialog
    JLabel symbolLabel;
    JLabel priceLabel;
    JLabel editPriceLabel;
    JLabel fromDateLabel;
    JLabel sideLabel;
    JLabel quantityLabel;
    JLabel editQuantityLabel;
    JLabel currencyLabel;
    JLabel noteLabel;
    JLabel exchangeLabel;

    // Fields in the dialog
    JTextField symbol;
    /**
     * Read-only display of the loaded price; editPrice holds the value that is actually sent.
     */
    NumberField price;
    PriceIncrementEditor editPrice;
    DateButton date;
    JTextField side;
    JTextField notes;
    /**
     * Read-only display of the loaded quantity; editQuantity holds the value that is sent.
     */
    NumberField quantity;
    SizeIncrementEditor editQuantity;
    CurrencyComboBox currency;
    JComboBox exchange;

    // Data Needed
    OEMessageAccount account;

    // Helps in testing
    boolean testing = false;

    /**
     * Controls are not built here; init must be called before showIt.
     */
    public EditPositionDialog(Container parent)
    {
        super(parent, TITLE, true);
    }

    protected void initGui()
    {
        symbolLabel = new JLabel(OrderEntryStrings.resourceHandler.getString("edit.position.symbol"));
        priceLabel = new JLabel(OrderEntryStrings.resourceHandler.getString("edit.position.price"));
        editPriceLabel = new JLabel(OrderEntryStrings.resourceHandler.getString("edit.position.edit.price"));
        fromDateLabel = new JLabel(OrderEntryStrings.resourceHandler.getString("edit.position.valid.from.date"));
        sideLabel = new JLabel(OrderEntryStrings.resourceHandler.getString("edit.position.side"));
        quantityLabel = new JLabel(OrderEntryStrings.resourceHandler.getString("edit.position.quantity"));
        editQuantityLabel = new JLabel(OrderEntryStrings.resourceHandler.getString("edit.position.edit.quantity"));
        currencyLabel = new JLabel(OrderEntryStrings.resourceHandler.getString("edit.position.currency"));
        exchangeLabel = new JLabel(OrderEntryStrings.resourceHandler.getString("edit.position.exchange"));
        noteLabel = new JLabel(OrderEntryStrings.resourceHandler.getString("edit.position.notes"));

        // Creates each control with its defaults so the add calls below never receive a null
        // component.
        setFields(null);

        JPanel itemsPanel = new JPanel();
        itemsPanel.setBorder(BorderFactory.createTitledBorder(OrderEntryStrings.resourceHandler.getString("edit.position.title")));
        // Layout the entries using a SpringLayout.
        SpringLayout layout = new SpringLayout();
        itemsPanel.setLayout(layout);

        // Add order matters: the grid fills row by row, two label/control pairs per row.
        itemsPanel.add(symbolLabel);
        itemsPanel.add(symbol);
        itemsPanel.add(exchangeLabel);
        itemsPanel.add(exchange);

        itemsPanel.add(priceLabel);
        itemsPanel.add(price);
        itemsPanel.add(editPriceLabel);
        itemsPanel.add(editPrice);

        itemsPanel.add(fromDateLabel);
        itemsPanel.add(date);

        itemsPanel.add(sideLabel);
        itemsPanel.add(side);

        itemsPanel.add(quantityLabel);
        itemsPanel.add(quantity);
        itemsPanel.add(editQuantityLabel);
        itemsPanel.add(editQuantity);
        itemsPanel.add(currencyLabel);
        itemsPanel.add(currency);

        itemsPanel.add(noteLabel);
        itemsPanel.add(notes);

        // Arrange the items panel into a compact grid.
        JPanel mainPanel = new JPanel();
        mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        mainPanel.setLayout(new BorderLayout());
        mainPanel.add(itemsPanel, BorderLayout.CENTER);
        // Five rows by four columns matches the 20 components added above; adding or removing one
        // requires changing these counts.
        SpringUtilities.makeCompactGrid(itemsPanel, 5, 4, // rows, cols
            5, 5, // initX, initY
            5, 5); // xPad, yPad
        // The button panel is built with this dialog as both arguments, and actionPerformed below
        // handles the OK and Cancel commands.
        JPanel buttonPanel = this.createOkCancelButtonPanel(this, this);
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);

        this.getContentPane().setLayout(new BorderLayout());
        this.getContentPane().add(mainPanel, BorderLayout.CENTER);
    }

    protected void setFields(OEMessage message)
    {
        // Each setter takes the current control and returns it, creating it first when null; this
        // lets the same method serve both initGui and showIt.
        symbol = setTextField(symbol, message, 19, false);
        price = setDecimalField(price, message, 65298, false);
        boolean has65298 = (message != null) && (message.findField(65298) != null);
        // If field 65298 is missing or gave no text, the price is read from 24601 instead.
        if ((price.getText().length() == 0) || ((message != null) && !has65298))
            price = setDecimalField(price, message, 24601,
                false);
        // The spinner starts from the same field the price display used: 65298 when present,
        // otherwise 24601.
        if (has65298)
            editPrice = setPriceSpinner(editPrice, message, 65298);
        else
            editPrice = setPriceSpinner(editPrice, message, 24601);

        date = setTimeButton(date, message, 110);
        side = setTextField(side, message, 26, false);
        // Notes is the only text field left editable; symbol and side are shown read-only.
        notes = setTextField(notes, message, 1203, true);
        // Options read quantity from field 65369 and all other positions read it from 65284. A
        // null message takes the second branch.
        if ((message != null) && (message.isOption()))
        {
            quantity = setNumberField(quantity, message, 65369, false);
            editQuantity = setNumberSpinner(editQuantity, message,
                65369);
        }
        else
        {
            quantity = setNumberField(quantity, message, 65284, false);
            editQuantity = setNumberSpinner(editQuantity, message, 65284);
        }
        currency = setCurrency(currency, message);
        exchange = setExchange(exchange, message);
    }

    protected CurrencyComboBox setCurrency(CurrencyComboBox currency, OEMessage message)
    {

        if (currency == null)
        {
            // A newly created combo starts on the currency registered under "usd_key".
            currency = new CurrencyComboBox();
            Currency usCurrency = Currencies.getCurrencyByID("usd_key");
            currency.setSelectedCurrency(usCurrency.getID());
        }

        if (message != null)
        {
            // Field 348 is applied only when it is a string field; otherwise the previous
            // selection stays.
            OEField field = message.findField(348);
            if (field instanceof OEFieldString)
            {
                String currencyStr = ((OEFieldString) field).getDisplayString();
                currency.setSelectedCurrency(currencyStr);
            }
        }
        // Currency is shown for reference only and is always disabled.
        currency.setEnabled(false);
        return currency;
    }

    protected DateButton setTimeButton(DateButton timeButton, OEMessage message, int fieldID)
    {
        if (timeButton == null)
        {
            timeButton = new DateButton();
            // A new button starts at the current date and time until a message supplies field 110.
            timeButton.setCalendar(new GregorianCalendar());

        }

        if (message != null)
        {
            OEField field = message.findField(fieldID);
            // Only a date-time field replaces the calendar; any other field type is ignored.
            if (field instanceof OEFieldDateTime)
            {
                OEFieldDateTime dateTime = (OEFieldDateTime) field;
                timeButton.setCalendar(dateTime.getCal());
            }
        }
        timeButton.setEnabled(false);
        return timeButton;
    }

    protected NumberField setDecimalField(NumberField textField, OEMessage message, int fieldID, boolean editable)
    {
        if (textField == null)
        {
            // The 8 here is passed to the NumberField constructor; setNumberField instead passes a
            // DecimalFormat.
            textField = new NumberField(8);
        }

        if (message != null)
        {
            OEField field = message.findField(fieldID);
            // An absent field leaves the previous text. When the dialog is reused, a message
            // without this field still shows the value from the last message.
            if (field != null)
            {
                textField.setText(field.getDisplayString());
            }
        }
        textField.setEditable(editable);

        return textField;
    }

    protected NumberField setNumberField(NumberField textField, OEMessage message, int fieldID, boolean editable)
    {
        if (textField == null)
        {
            textField = new NumberField(new DecimalFormat("#,###"));
        }

        if (message != null)
        {
            OEField field = message.findField(fieldID);
            if (field != null)
            {
                textField.setText(field.getDisplayString());
            }
        }
        textField.setEditable(editable);

        return textField;
    }

    protected SizeIncrementEditor setNumberSpinner(SizeIncrementEditor spinner, OEMessage message, int fieldID)
    {
        if (spinner == null)
        {
            spinner = new SizeIncrementEditor(8);

            // The minimum of zero is set only when the spinner is created.
            spinner.setMinimum(0d);
        }

        if (message != null)
        {
            OrderEntryDefaults defaults = OESettingsData.getDefaults(false);
            // The step size comes from the symbol's default order size. For example, a default of
            // "1,000" gives steps of 1000. Missing or unparsable text falls back to 100. With no defaults at
            // all, the increment is left as it was.
            double d = 100;
            if (defaults != null)
            {
                String symbol = message.getSymbol();
                try
                {
                    // NumberFormat.parse reads a leading number and ignores trailing text, so "250
                    // lots" gives a step of 250.
                    Number numberVal = NumberFormat.getInstance().parse(
                        defaults.getProperty(symbol, "oe.default.size", "100"));
                    d = numberVal.doubleValue();
                }
                catch (ParseException e)
                {
                    d = 100;
                }
                spinner.setIncrement(d);
            }

            OEField field = message.findField(fieldID);
            if (field != null)
            {
                // The value is set from the field's display string, not from a numeric getter.
                spinner.setValue(field.getDisplayString());
            }
        }

        return spinner;
    }

    protected PriceIncrementEditor setPriceSpinner(PriceIncrementEditor spinner, OEMessage message, int fieldID)
    {
        if (spinner == null)
        {
            spinner = new PriceIncrementEditor();
            spinner.setColumns(8);
            spinner.setMinimum(0d);
        }

        if (message != null)
        {
            OrderEntryDefaults defaults = OESettingsData.getDefaults(false);
            // The step comes from "oe.default.decimal.adjust" for the symbol, defaulting to 1.0.
            // With no defaults object, the spinner's increment stays unchanged.
            double d = 1;
            if (defaults != null)
            {
                String symbol = message.getSymbol();
                d = defaults.getDoubleProperty(symbol, "oe.default.decimal.adjust", 1.0);
                spinner.setIncrement(d);
            }

            OEField field = message.findField(fieldID);
            if (field != null)
            {
                spinner.setValue(field.getDisplayString());
            }
        }

        return spinner;
    }

    protected JTextField setTextField(JTextField textField, OEMessage message, int fieldID, boolean editable)
    {
        if (textField == null)
        {
            textField = new JTextField();
        }

        if (message != null)
        {
            OEField field = message.findField(fieldID);
            if (field != null)
            {
                textField.setText(field.getDisplayString());
            }
        }
        // Editability is reapplied on every call, not only when the field is created.
        textField.setEditable(editable);
        return textField;
    }

    protected JComboBox setExchange(JComboBox comboBox, OEMessage message)
    {
        if (comboBox == null)
        {
            // If not already created, create it. set it to ALL exchanges.
            comboBox = new JComboBox(ExchangeCode.allExchanges);
        }
        if (message != null)
        {
            OEField field = message.findField(29);
            // Only an exchange-typed field changes the selection; otherwise the previous exchange
            // stays selected.
            if (field instanceof OEFieldExchange)
            {
                OEFieldExchange exchangeField = (OEFieldExchange) field;
                ExchangeCode exchangeCode = exchangeField.getExchangeCode();
                comboBox.setSelectedItem(exchangeCode);
            }
        }
        comboBox.setEnabled(false);
        return comboBox;
    }

    protected void setTitle(OEMessageAccount account)
    {
        if (account != null)
        {
            String accountName = account.getDisplayName();
            // TITLE is used as a MessageFormat pattern with the account's display name as argument
            // {0}. A null account leaves the title unchanged.
            String newTitle = MessageFormat.format(TITLE, new Object[] {accountName});
            this.setTitle(newTitle);
        }
    }

    protected void init()
    {
        initGui();
    }

    public void showIt(OEMessageAccount account, OEMessage message)
    {
        // Without an account, and outside testing, only an error is shown and the dialog never
        // opens.
        if ((account == null) && (!testing))
        {
            OEViewLogUtil.showErrorMessage("message.error.account.name.missing");
        }
        else
        {
            this.account = account;
            // Fields are filled before pack so that the sizing reflects the loaded text.
            setFields(message);
            this.pack();
            this.setDefaultLocation(getParent());
            setTitle(this.account);
            this.setVisible(true);

        }
    }

    public void hideIt()
    {
        this.setVisible(false);
    }

    protected void doEditPosition()
    {
        try
        {
            // Converts the side text back to a trade-type ID.
            int tradeType = OEFieldTradeType.getTradeTypeID(side.getText());
            String notesText = notes.getText();
            ExchangeCode exchangeCode = (ExchangeCode) exchange.getSelectedItem();
            if (exchangeCode != null)
            {
                // Price and quantity come from the editable spinners, not from the read-only
                // fields.
                OEServerConnectionImpl.changeOvernightPosition(this.account.getAccountNumber(), symbol.getText(),
                    tradeType, editPrice.getDouble(), editQuantity.getInteger(), currency.getSelectedCurrency(),
                    exchangeCode.getExchangeCodeInt(), notesText);
            }
            else
            {
                OEViewLogUtil.showErrorMessage("message.error.exchange.invalid");
            }
        }
        catch (Exception e)
        {
            // Any failure, including a null account or an error from the server call, shows the
            // missing-account message whatever the real cause.
            OEViewLogUtil.showErrorMessage("message.error.account.name.missing");
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {

        if (e.getActionCommand().equals(OK_STRING))
        {
            // The dialog is hidden before the change is sent, so a failed send reports an error
            // but does not reopen the dialog.
            this.hideIt();
            doEditPosition();
        }
        else if (e.getActionCommand().equals(CANCEL_STRING))
        {
            this.hideIt();
        }
    }

    /**
     * Manual harness: testing is set so that a null account is accepted, a message is built with a
     * few fields, and the process exits once showIt returns.
     */
    public static void main(String[] args)
    {
        JFrame frame = new JFrame();
        frame.setVisible(true);
        EditPositionDialog dialog = new EditPositionDialog(frame.getContentPane());
        dialog.testing = true;
        dialog.init();
        {
            OEMessage message = OEMessageFactory.createOEMessage();
            message.addField(new OEFieldLong(60, 1));
            message.addField(new OEFieldDouble(68, 1.0));
            message.addField(new OEFieldDouble(65321, 1.0));
            message.addField(new OEFieldString(19, "none"));
            message.addField(new OEFieldLong(65284, 1));
            dialog.showIt(null, message);
        }
        System.exit(0);
    }
}
