/*
 * Text field for a currency amount that holds the parsed value in amount and reformats its text
 * with the Ccy helpers. The document filters keystrokes and calls back isEntryValid on removals.
 * parseAmount runs on Enter, on focus loss and when the currency changes, and updates amount and
 * the text together.
 */
package com.rentazo.fa.view.oe.fx;

import com.rentazo.fa.msg.FxTrading.Ccy;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.fx.ui.EntryValidation;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.ParseException;

import javax.swing.JTextField;
import javax.swing.border.Border;

@SuppressWarnings("serial")
public class CcyAmountTextField extends JTextField implements EntryValidation {
	boolean isValid = true;
	Border validBorder = getBorder();
	Ccy ccy;
	double amount;


	public CcyAmountTextField() {
		super(15);
		setDocument(new CcyAmountDocument(this));
		setDisabledTextColor(Color.black);
        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              parseAmount();
            }
        });
        addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                parseAmount();
            }
        });
		
	}

	public boolean isEntryValid() {
		if (isEnabled()) {
			// Valid means the text is not blank; while disabled, the last result is returned
			// unchanged.
			setEntryValid(getText().trim().length() > 0);
		}
		return isValid;
	}

	public void setEntryValid(boolean valid) {
		isValid = valid;
	}

	public void clear() {
		setText("");
		// Empty text is marked valid here, unlike what isEntryValid gives for an enabled field.
		setEntryValid(true);
	}

	
	public Ccy getCcy() {
		return ccy;
	}
	
	public void setCcy(Ccy c) {
		// Reparses only when the currency code changes or either currency is null, so the text is
		// reformatted for the new currency.
		if (c == null || ccy ==null || ! ccy.getCode().equals(c.getCode())) {
			ccy = c;
			parseAmount();
		}
	}
	
	public void setEnabled(boolean enable) {
		super.setEnabled(enable);
		if (enable == false) {
			// Black matches the disabled text color set in the constructor.
			setForeground(Color.black);
		}
		else {
			setForeground(LAFSettings.getTextFgColor());
		}
	}

	public void parseAmount() {
	   try {
			Number n = Ccy.getAmountFormatter(ccy).parse(getText());
			amount = n.doubleValue();
			// Zero is shown as empty text. On a parse failure the amount is reset to zero and the
			// text is cleared.
			setText(amount == 0 ? "" : Ccy.formatAmount(ccy, amount)); 
	   } catch (ParseException ex) {
		   amount = 0;
		   setText("");
	   }
	   isEntryValid();
	}

	public double getAmount() {
		return amount;
	}
	
	public void setAmount(double d) {
		amount = d;
		// Unlike parseAmount, zero is formatted here rather than shown as empty, and validity is
		// not rechecked.
		setText(Ccy.formatAmount(ccy, amount));
	}

}
