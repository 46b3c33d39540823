/*
 * Provides a dockable popup keypad that builds an amount in a CcyAmountTextField one key at a
 * time. The popup's anchor component is that text field, and the amount, currency and validity
 * getters and setters all go through it; the currency is also kept in selectedCcy. Key clicks
 * reach the inner panel's KeypadActionListener, which edits the field text and then passes the key
 * to each registered amount listener as a "KEY" property change. The Close key parses the text and
 * then calls close(), which resets the panel and moves focus off the field.
 */
package com.rentazo.fa.view.oe.fx.ui;

import com.rentazo.fa.msg.FxTrading.Ccy;
import com.rentazo.fa.view.oe.fx.CcyAmountTextField;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jdesktop.animation.timing.Animator;

/**
 * Popup amount keypad
 * 
 * 
 */
public class AmountKeypadUI extends DockablePopupUI implements ActionListener, EntryValidation {
	public static final String AMOUNT_KEYPAD = "Keypad";

	float fraction;
	Animator animator;
	private static final String SETTINGS_KEY = "AMOUNT_KEYPAD";
	AmountKeypadPanel amountKeypadPanel;
	Ccy selectedCcy;
	List<PropertyChangeListener> amountListeners = new ArrayList<PropertyChangeListener>();

	public AmountKeypadUI() {
		super(new CcyAmountTextField());
		setTitle(AMOUNT_KEYPAD);
		// The panel must exist before addPopupBehavior, which takes it together with SETTINGS_KEY.
		this.amountKeypadPanel = new AmountKeypadPanel(this);
		// Two darker() steps make the keypad background two shades darker than the panel's default
		// colour.
		amountKeypadPanel.setBackground(amountKeypadPanel.getBackground().darker().darker());
		addPopupBehavior(amountKeypadPanel, SETTINGS_KEY);
		((JTextField) getComponent()).setDisabledTextColor(Color.black);
	}

	public String getViewId() {
		return this.amountKeypadPanel.getClass().getCanonicalName();
	}

	public double getAmount() {
		return ((CcyAmountTextField) getComponent()).getAmount();
	}

	public void setAmount(double amount) {
		((CcyAmountTextField) getComponent()).setAmount(amount);
	}

	public Ccy getCcy() {
		return selectedCcy;
	}

	/**
	 * Keeps selectedCcy and the field's currency in step; getCcy returns the stored value, not one
	 * read back from the field.
	 */
	public void setCcy(Ccy ccy) {
		this.selectedCcy = ccy;
		((CcyAmountTextField) getComponent()).setCcy(ccy);
	}

	/**
	 * Resolves the code through Ccy.getCcy and then delegates to setCcy(Ccy), so both overloads
	 * end by updating the field.
	 */
	public void setCcy(String ccyCode) {
		this.selectedCcy = Ccy.getCcy(ccyCode);
		setCcy(this.selectedCcy);
	}

	@Override
	public void close() {
		// Runs the superclass close first, then resets the keypad panel and passes focus from the
		// amount field to the next component.
		super.close();
		amountKeypadPanel.reset();
		getComponent().transferFocus();
	}

	public void addAmountListener(PropertyChangeListener propertyChangeListener) {
		amountListeners.add(propertyChangeListener);
	}

	public void removeAmountListener(PropertyChangeListener propertyChangeListener) {
		amountListeners.remove(propertyChangeListener);
	}

	@Override
	public boolean isEntryValid() {
		return ((CcyAmountTextField) getComponent()).isEntryValid();
	}

	@Override
	public void setEntryValid(boolean b) {
		((CcyAmountTextField) getComponent()).setEntryValid(b);
	}

	@Override
	public void clear() {
		// Clears the currency and the text and marks the entry valid again, so an empty field is
		// not flagged as an error.
		this.selectedCcy = null;
		((JTextField) getComponent()).setText("");
		setEntryValid(true);
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		// An action sent to the popup itself only disposes it, without the panel reset and focus
		// move that close() performs.
		dispose();
	}

	@Override
	public void timingEvent(float fraction) {
		// Stores the animation progress and repaints the wrapping layer so the next paint can use
		// the new fraction.
		this.fraction = fraction;
		layer.repaint();
	}

	// Shows or hides the keypad's close button
	public void setCloseButtonVisable(boolean b) {
		amountKeypadPanel.btnClose.setVisible(b);
	}

	@Override
	public void docked() {

		// A docked keypad hides its Close button, and undocking shows it again.
		amountKeypadPanel.btnClose.setVisible(false);

	}

	@Override
	public void undocked() {
		amountKeypadPanel.btnClose.setVisible(true);

	}

	/**
	 * Popup panel which shows the amount keypad
	 * 
	 * 
	 */
	class AmountKeypadPanel extends JPanel {
		/**
		 * Every key button prefers a size of buttonWidth by 18 pixels.
		 */
		int buttonWidth = 35;
		Font smallFont = new Font("Arial", Font.PLAIN, getFont().getSize() - 2);
		ActionListener listener;

		String BACK = "<-", CLOSE = "Close", NOOP = " ";
		JButton btnBack, btnClose;
		/**
		 * The fifteen keys fill the 5 by 3 grid row by row: 7 8 9, 4 5 6, 1 2 3, blank 0 point,
		 * back 000 Close.
		 */
		String[] keys = { "7", "8", "9", "4", "5", "6", "1", "2", "3", NOOP, "0", ".", BACK, "000", CLOSE };

		/**
		 * Creates the buttons and the various associated listeners & layouts
		 * */
		public AmountKeypadPanel(ActionListener listener) {
			this.listener = listener;

			KeypadActionListener actionListener = new KeypadActionListener();

			JPanel gridPanel = new JPanel(new GridLayout(5, 3, 3, 3));

			for (int i = 0; i < keys.length; i++) {
				// A blank key becomes an empty label, so the grid keeps the slot but offers
				// nothing to click.
				if (keys[i].trim().length() == 0) {
					gridPanel.add(new JLabel(NOOP));
				} else {
					addButton(gridPanel, keys[i], actionListener);
				}
			}
			setLayout(new BorderLayout(10, 10));
			add(gridPanel, BorderLayout.CENTER);
		}

		private void addButton(JPanel gridPanel, String label, KeypadActionListener actionListener) {
			JButton b = new JButton();
			// The back key shows an icon instead of text. btnBack is kept so the listener can
			// recognise the back button, and btnClose is kept so docking can hide or show it.
			if (label.equals(BACK)) {
				btnBack = b;
				b.setIcon(ViewDefaults.getMoveLeftImageIcon());
			} else {
				b.setText(label);
				if (label.equals(CLOSE)) {
					btnClose = b;
				}
			}
			b.setFont(smallFont);

			if (actionListener != null)
				b.addActionListener(actionListener);
			b.setPreferredSize(new Dimension(buttonWidth, 18));
			gridPanel.add(b);
		}

		public void reset() {
		}

		class KeypadActionListener implements ActionListener {
			/** Handles clicks on any of the keypad buttons */
			@Override
			public void actionPerformed(ActionEvent evt) {
				// A text key uses its label as its action command, so key holds a digit, "000",
				// "." or "Close".
				String key = evt.getActionCommand();
				if (key.equals(NOOP))
					return;

				// Close keypad
				CcyAmountTextField txtField = (CcyAmountTextField) AmountKeypadUI.this.getComponent();
				// Close is handled before any text editing, so it never reaches the amount
				// listeners.
				if (key.equals(CLOSE)) {
					txtField.parseAmount();// set value and entry valid flag
					AmountKeypadUI.this.close();
					return;
				}

				String amtStr = txtField.getText();
				// Back is recognised by its source and drops the last character, so "120" becomes
				// "12". Any other key is appended, so "12" followed by "000" becomes "12000".
				if (evt.getSource().equals(btnBack) && amtStr.length() > 0) {
					amtStr = amtStr.substring(0, amtStr.length() - 1);
				} else {
					amtStr += key;
				}
				txtField.setText(amtStr);
				// notify amount listeners
				String propName = "KEY";
				// Listeners receive a null old value and the raw key as the new value, not the
				// resulting amount text.
				PropertyChangeEvent propEvt = new PropertyChangeEvent(AmountKeypadUI.this, propName, null, evt
						.getActionCommand());
				for (PropertyChangeListener p : amountListeners) {
					p.propertyChange(propEvt);
				}
			}
		}
	}

}
