/*
 * Shows a dialog for viewing one account's position in a symbol and changing its profit-and-loss
 * adjustment value. showIt fills every widget through setFields from an account and an order
 * message, reusing the widgets that initGUI created. When an account is given, only the adjustment
 * field is left editable, unless its lookup fails. On OK the dialog hides and sends the account
 * number, symbol text and adjustment value to OEServerConnectionImpl; Cancel only hides it. init
 * must run before showIt, because it creates the widgets and builds the grid around them.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.NumberField;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.wonderly.awt.Packer;

public class OEAdjustProfitDialog extends NDialog implements ActionListener
{

    OEMessage originalOrderMessage;

    JLabel accountLabel;
    JLabel averagePriceLabel;
    JLabel currentPLLabel;
    JLabel symbolLabel;
    JLabel quantityLabel;
    JLabel adjustValueLabel;


    JTextField accountTextField;
    NumberField averagePriceTextField;
    NumberField currentPLTextField;
    JTextField symbolTextField;
    NumberField quantityTextField;
    NumberField adjustValueTextField;
    
    
	/**
	 * setAccountTextField replaces this on every setFields call, including with null.
	 * doAdjustProfit reads its account number.
	 */
	OEMessageAccount forAccount = null;

	/**
	 * When true, showIt opens the dialog even without an account; main sets it.
	 */
	protected boolean testing=false;

    public OEAdjustProfitDialog(Container parent)
    {
        this(parent, OrderEntryStrings.resourceHandler.getString("adjust.profit.title"), true);
    }

    public OEAdjustProfitDialog(Container parent, String titl, boolean mod)
    {
        super(parent, titl, mod);
    }

    protected void init()
    {
        initGUI();
    }

    protected void initGUI()
    {
        accountLabel = new JLabel(OrderEntryStrings.resourceHandler.getString("adjust.profit.account"));
        accountLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        averagePriceLabel = new JLabel(OrderEntryStrings.resourceHandler.getString("adjust.profit.averagePrice"));
        currentPLLabel = new JLabel(OrderEntryStrings.resourceHandler.getString("adjust.profit.currentPL"));
        symbolLabel = new JLabel(OrderEntryStrings.resourceHandler.getString("adjust.profit.symbol"));
        quantityLabel = new JLabel(OrderEntryStrings.resourceHandler.getString("adjust.profit.quantity"));
        adjustValueLabel = new JLabel(OrderEntryStrings.resourceHandler.getString("adjust.profit.adjustValue"));


        // Creates every field widget with no data, so the packing below gets non-null components.
        // showIt later refills these same widgets rather than building new ones.
        setFields(null,null);
        

        JPanel itemsPanel = new JPanel();
        itemsPanel.setBorder(BorderFactory.createTitledBorder(this.title));

        // Grid: labels sit in column 0 and fields in column 1, with a 10-pixel strut in column 2,
        // then a second label/field pair in columns 3 and 4. Rows 1, 3 and 5 hold items
        // (account/symbol, average price/quantity, current P&L/adjustment), and rows 2 and 4 hold
        // 10-pixel vertical spacers.
        Packer packer = new Packer(itemsPanel);

        // build packing information
        packer.pack(accountLabel).gridx(0).gridy(1).fillx().left();
        packer.pack(accountTextField).gridx(1).gridy(1).fillx();
        packer.pack(Box.createHorizontalStrut(10)).gridx(2).gridy(1);

        packer.pack(Box.createVerticalStrut(10)).gridx(1).gridy(2);

        packer.pack(averagePriceLabel).gridx(0).gridy(3).fillx().left();
        packer.pack(averagePriceTextField).gridx(1).gridy(3);
        packer.pack(Box.createHorizontalStrut(10)).gridx(2).gridy(3);

        packer.pack(Box.createVerticalStrut(10)).gridx(1).gridy(4);

        packer.pack(currentPLLabel).gridx(0).gridy(5).fillx().left().padx(5);
        packer.pack(currentPLTextField).gridx(1).gridy(5);
        packer.pack(Box.createHorizontalStrut(10)).gridx(2).gridy(5);

        packer.pack(symbolLabel).gridx(3).gridy(1).fillx().left();
        packer.pack(symbolTextField).gridx(4).gridy(1).fillx();


        packer.pack(quantityLabel).gridx(3).gridy(3).fillx().left();
        packer.pack(quantityTextField).gridx(4).gridy(3).fillx();


        packer.pack(adjustValueLabel).gridx(3).gridy(5).fillx().left().padx(5);
        packer.pack(adjustValueTextField).gridx(4).gridy(5).fillx();
        

        JPanel mpanel = new JPanel();
        mpanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        mpanel.setLayout(new BorderLayout());

        mpanel.add(itemsPanel, BorderLayout.CENTER);

        JPanel bpanel = this.createOkCancelButtonPanel(this, this);

        mpanel.add(bpanel, BorderLayout.SOUTH);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(mpanel, BorderLayout.CENTER);
    }

    protected void setFields(OEMessageAccount account, OEMessage message)
    {
        // The symbol must be filled before setAdjustField, which looks up the value by the symbol
        // field's current text. The account field comes last because it records forAccount. The
        // numeric arguments are message field IDs.
        averagePriceTextField = setDecimalField(averagePriceTextField, message, 68, false);
        currentPLTextField = setDecimalField(currentPLTextField, message, 65321, false);
        symbolTextField = setTextField(symbolTextField, message, 19, false);
        quantityTextField = setNumberField(quantityTextField, message, 65284, false);
        adjustValueTextField = setAdjustField(adjustValueTextField, account);
        accountTextField = setAccountTextField(accountTextField, account);

    }

    protected JTextField setAccountTextField(JTextField textField, OEMessageAccount message)
    {
        if (textField == null)
        {
            textField = new JTextField();
        }
        this.forAccount = message;

        if(forAccount != null)
        {
        	textField.setText(forAccount.getDisplayName());
        	textField.setEditable(false);
        }

        return textField;
    }


    protected double getAdjustValue(int accountNumber, String symbol)
    {
        // The stored adjustment is looked up by account number and symbol in the collection held
        // by OEServerConnectionImpl.
        return OEServerConnectionImpl.getAjustCollection().getAdjustValue(accountNumber, symbol);
    }


    protected NumberField setAdjustField(NumberField textField, OEMessageAccount message)
    {
        if (textField == null)
        {
            textField = new NumberField(8);
        }

        try
        {
            // With no account the lookup is skipped, and the field keeps its previous value. A
            // failed lookup is printed, and the field is cleared and made read-only.
            if(message != null && this.symbolTextField!= null)
            {
	            double adjustValue = getAdjustValue(message.getAccountNumber(), this.symbolTextField
	                                                .getText());
	
	            textField.setValue(adjustValue);
            }
            textField.setEditable(true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            textField.setText("");
            textField.setEditable(false);
        }

        return textField;
    }

    protected NumberField setDecimalField(NumberField textField, OEMessage message, int fieldID, boolean editable)
    {
        if (textField == null)
        {
            textField = new NumberField(8);
        }

        if (message != null)
        {
            // A message without this field leaves the widget's current text unchanged.
            OEField field = message.findField(fieldID);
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
            // Built with the grouped whole-number pattern "#,###", which formats 12345 as 12,345,
            // unlike the decimal fields built with NumberField(8).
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
        textField.setEditable(editable);

        return textField;
    }

    public void showIt(OEMessageAccount account, OEMessage message)
    {
    	// With no account outside testing, only the error is shown: the fields are not refilled
    	// and the dialog stays hidden.
    	if(account ==null && !testing)
    	{
    		OEViewLogUtil.showErrorMessage("message.error.account.name.missing");
    	}
    	else
    	{
    		setFields(account, message);
    		// pack sizes the dialog to the refilled fields before it is placed relative to its
    		// parent and shown.
    		this.pack();
    		this.setDefaultLocation(getParent());
    		setVisible(true);
    	}
    }

    public void hideIt()
    {
    	this.setVisible(false);
    }

    protected void doAdjustProfit()
    {
        try
        {
        	// Uses forAccount from the last setFields call together with the current contents of
        	// the symbol and adjustment fields. Any exception from these reads or from the server
        	// call is reported under the missing-account message key.
        	OEServerConnectionImpl.changeAccountPLAdjustValue(this.forAccount.getAccountNumber(), this.symbolTextField.getText(),  this.adjustValueTextField.getDouble() );
        }
        catch (Exception e)
        {
            OEViewLogUtil.showErrorMessage("message.error.account.name.missing");
        }

    }

    public static void main(String args[])
    {
        javax.swing.JFrame fr = new javax.swing.JFrame();
        fr.setVisible(true);
        OEAdjustProfitDialog dlg = new OEAdjustProfitDialog(fr.getContentPane());
        dlg.testing = true;
        // init builds the widgets. The message below carries the field IDs that setFields reads,
        // plus field 60.
        dlg.init();

        OEMessage m = OEMessageFactory.createOEMessage();
        m.addField(new OEFieldLong(60, 1));
        m.addField(new OEFieldDouble(68, 1.0));
        m.addField(new OEFieldDouble(65321, 1.0));
        m.addField(new OEFieldString(19, "none"));
        m.addField(new OEFieldLong(65284, 1));

        // testing is true, so a null account still fills and shows the dialog.
        dlg.showIt(null, m);

        System.exit(0);
    }
    
    public void actionPerformed(ActionEvent e)
    {
        if (e.getActionCommand().equals(OK_STRING))
        {
            // The dialog hides before the server call, so any error from doAdjustProfit appears
            // after it has closed.
            this.hideIt();
            doAdjustProfit();

        }
        else if (e.getActionCommand().equals(CANCEL_STRING))
        {
            this.hideIt();
        }
    }
}
