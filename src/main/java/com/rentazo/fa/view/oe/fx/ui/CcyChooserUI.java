/*
 * Provides a dockable popup for choosing a currency, pairing a three-letter text field with a
 * scrollable panel of currency buttons. Typed text is matched to a currency when Enter is pressed
 * or focus leaves the field. Button clicks alternate between the Ccy and Contra sides shown by two
 * radio buttons. Each chooser serves one side, set by isCcy: it keeps a clicked currency only for
 * its own side, but reports every click to its selection listeners as a CCY or CONTRA property
 * change. A first click disables its button, a second click closes the popup, and close resets the
 * panel for the next use.
 */
package com.rentazo.fa.view.oe.fx.ui;

import com.rentazo.fa.msg.FxTrading.Ccy;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import org.jdesktop.animation.timing.Animator;

/**
 * Popup CCY chooser
 * 
 * 
 */
public class CcyChooserUI extends DockablePopupUI implements ActionListener, EntryValidation {

	public final static String CCY = "CCY";
	public final static String CONTRA = "CONTRA";
	public static final String CURRENCY_CHOOSER = "Currency Chooser";

	private static final String SETTINGS_KEY = "CCY_CHOOSER";

	float fraction;
	Animator animator;
	CcyPickerPanel ccyPickerPanel;
	Ccy selectedCcy;
	boolean isValid = true;
	Border validBorder;
	boolean isCcy = true;
	boolean isShiftKeyDown = false;

	List<PropertyChangeListener> ccySelectionListeners = new ArrayList<PropertyChangeListener>();

	/** Constructs a popup with a ccy picker panel and a field to edit the ccy */
	public CcyChooserUI(boolean isCcy) {
		// The three columns match the three-character limit that CcyDocument sets below.
		super(new JTextField("", 3));
		this.isCcy = isCcy;
		this.ccyPickerPanel = new CcyPickerPanel();
		((JTextField) getComponent()).setDocument(new CcyDocument());
		addPopupBehavior(ccyPickerPanel, SETTINGS_KEY);

		// reset the click count on a click inside the popup polygon
		component.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (getComponent().isEnabled() && getPolygon().contains(e.getPoint())) {
					ccyPickerPanel.clickCount = 0;
				}
			}
		});

		// store a reference to the original border
		validBorder = getComponent().getBorder();
		((JTextField) getComponent()).setDisabledTextColor(Color.black);

		// autofill on enter and on focus loss
		((JTextField) getComponent()).addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				autofill(((JTextField) getComponent()).getText());
			}
		});
		getComponent().addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				autofill(((JTextField) getComponent()).getText());
			}
		});

	}

	/**
	 * Accepts an insert only when the whole string fits within three characters, and upper-cases
	 * it. Text that would go over the limit is dropped rather than cut, so pasting "EURO" into an
	 * empty field inserts nothing. Null inserts are ignored.
	 */
	class CcyDocument extends PlainDocument {
		int lengthLimit = 3;

		@Override
		public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
			if (str == null)
				return;
			if ((getLength() + str.length()) <= lengthLimit) {
				super.insertString(offset, str.toUpperCase(), attr);
			}
		}
	}

	public String getViewId() {
		return this.ccyPickerPanel.getClass().getCanonicalName();
	}

	@Override
	public void docked() {
		// reset click count if docked
		ccyPickerPanel.clickCount = 0;
	}

	@Override
	public void undocked() {
		// reset click count if undocked
		ccyPickerPanel.clickCount = 0;
	}

	public Ccy getCcy() {
		return selectedCcy;
	}

	public void setCcy(String code) {
		// A null or blank code clears the selection but leaves the field text and the validity
		// flag unchanged.
		if (code == null || code.trim().length() == 0) {
			selectedCcy = null;
		} else {
			selectedCcy = Ccy.getCcy(code);
			((JTextField) component).setText(selectedCcy.getCode());
			setEntryValid(true);
		}
	}

	public void addCcySelectionListener(PropertyChangeListener propertyChangeListener) {
		ccySelectionListeners.add(propertyChangeListener);
	}

	public void removeCcySelectionListener(PropertyChangeListener propertyChangeListener) {
		ccySelectionListeners.remove(propertyChangeListener);
	}

	/** Selects CCY matching user input string, or removes selection */
	public void autofill(String str) {
		// Input is trimmed and upper-cased, so " us" becomes "US"; blank input changes nothing.
		String s = str.trim().toUpperCase();
		if (s.length() > 0) {
			Ccy matchCcy = null;
			// The first currency in Ccy.getCcys() order whose code starts with the prefix wins, so
			// when several codes share a prefix, the earliest one is chosen.
			for (Ccy c : Ccy.getCcys()) {
				if (c.getCode().startsWith(s)) {
					matchCcy = c;
					break;
				}
			}
			if (matchCcy != null) {
				// Listeners are told of a match only when it differs from the current selection,
				// so re-entering the selected code sends no event.
				if (selectedCcy == null || !matchCcy.getCode().equals(selectedCcy.getCode())) {
					selectedCcy = matchCcy;
					((JTextField) component).setText(selectedCcy.getCode());
					setEntryValid(true);
					String propName = isCcy ? CCY : CONTRA;
					PropertyChangeEvent propEvt = new PropertyChangeEvent(this, propName, null, selectedCcy.getCode());
					for (PropertyChangeListener p : ccySelectionListeners) {
						p.propertyChange(propEvt);
					}
				}
			} else {
				// With no match the selection is cleared and the entry marked invalid, while the
				// typed text stays in the field.
				selectedCcy = null;
				setEntryValid(false);
			}
		}
	}

	@Override
	public boolean isEntryValid() {
		// Validity is recomputed from selectedCcy on every call, so after clear() this returns
		// false even though clear set the flag to true.
		setEntryValid(selectedCcy != null);
		return isValid;
	}

	@Override
	public void setEntryValid(boolean b) {
		isValid = b;
	}

	@Override
	public void clear() {
		this.selectedCcy = null;
		((JTextField) getComponent()).setText("");
		setEntryValid(true);
	}

	/** Closes the popup and selects the ccy named by the action command */
	@Override
	public void actionPerformed(ActionEvent evt) {
		// The action command is taken as a currency code, and it is applied only after the popup
		// is disposed.
		dispose();
		setCcy(evt.getActionCommand());
	}

	@Override
	public void timingEvent(float fraction) {
		this.fraction = fraction;
		layer.repaint();
	}

	@Override
	public void close() {
		super.close();
		ccyPickerPanel.reset();
	}

	/**
	 * Popup panel which shows the CCY chooser
	 * 
	 * 
	 */
	class CcyPickerPanel extends JPanel {
		/**
		 * The radio buttons show which side the next button click is for; CcyListener switches
		 * them after every click.
		 */
		JRadioButton btnCcy, btnContra;
		int ccyButtonWidth = 66;
		int ccyButtonHeight = 18;
		Font smallFont = new Font("Arial", Font.PLAIN, getFont().getSize() - 2);

		/**
		 * clickCount counts button clicks since the last reset, and firstSelectedCcyButton holds
		 * the button disabled by the first click.
		 */
		int clickCount = 0;
		CcyButton firstSelectedCcyButton = null;

		/**
		 * Creates the panel of CCY buttons & the various associated listeners &
		 * layouts
		 * */
		public CcyPickerPanel() {
			CcyListener ccyListener = new CcyListener();

			JPanel ccyButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
			this.btnCcy = new JRadioButton("Ccy", isCcy);
			this.btnContra = new JRadioButton("Contra", !isCcy);

			btnCcy.setPreferredSize(new Dimension(ccyButtonWidth, ccyButtonHeight));
			btnContra.setPreferredSize(new Dimension(ccyButtonWidth, ccyButtonHeight));
			ccyButtonPanel.add(btnCcy);
			ccyButtonPanel.add(btnContra);

			// add USD EUR as the first rows
			String ccyExceptions = "USD EUR ";
			// USD and EUR come first. The loop below skips them by searching ccyExceptions for the
			// code followed by a space, so only whole codes match: "US " is not found in "USD EUR
			// ".
			addButton(ccyButtonPanel, Ccy.getCcy("USD"), ccyListener);
			addButton(ccyButtonPanel, Ccy.getCcy("EUR"), ccyListener);

			Ccy[] ccyByAlpha = Ccy.getCcys();
			// The other currencies follow in Ccy's natural ordering, and entries with empty codes
			// are skipped.
			Arrays.sort(ccyByAlpha);

			for (Ccy c : ccyByAlpha) {
				if (c.getCode().length() == 0 || ccyExceptions.contains(c.getCode() + " "))
					continue;
				addButton(ccyButtonPanel, c, ccyListener);
			}

			final ButtonGroup bg = new ButtonGroup();
			bg.add(btnCcy);
			bg.add(btnContra);

			setLayout(new BorderLayout());
			JScrollPane scrollPane = new JScrollPane(ccyButtonPanel);
			add(scrollPane);

			// The resize listener recomputes the panel's preferred size whenever the picker is
			// resized or shown.
			addComponentListener(new CcyButtonResizeListener(scrollPane, ccyButtonPanel));
		}

		private void addButton(JPanel ccyGridPanel, Ccy c, CcyListener ccyListener) {
			CcyButton b = new CcyButton(c.getCode(), c.getName(), c.getFlagImage(), ccyListener);
			ccyGridPanel.add(b);
		}

		/**
		 * Restores the radio selection to this chooser's own side and re-enables the button that a
		 * first click disabled.
		 */
		public void reset() {
			clickCount = 0;
			(isCcy ? btnCcy : btnContra).setSelected(true);
			if (firstSelectedCcyButton != null) {
				firstSelectedCcyButton.setEnabled(true);
				firstSelectedCcyButton = null;
			}
		}

		/**
		 * This listener is used to resize the CCY button panel according to
		 * the size of the scroll pane
		 * */
		class CcyButtonResizeListener implements ComponentListener {

			JScrollPane scrollPane;
			JPanel panel;

			CcyButtonResizeListener(JScrollPane scrollPane, JPanel panel) {
				this.scrollPane = scrollPane;
				this.panel = panel;
			}

			@Override
			public void componentResized(ComponentEvent e) {
				// round down for common widths. fine if larger.
				int cols = Math.max(1, scrollPane.getSize().width / ccyButtonWidth);
				// The height gives one row of ccyButtonHeight per cols buttons, plus a spare row.
				// It counts the currencies plus two, since the radio buttons share the panel. With
				// 40 currencies and a pane 200 pixels wide, that is 3 columns and (42 / 3 + 1) *
				// 18 = 270 pixels.
				int rows = ((Ccy.getCcys().length + 2) / cols + 1) * ccyButtonHeight;
				panel.setPreferredSize(new Dimension(cols, rows));
			}

			@Override
			public void componentHidden(ComponentEvent e) {
			}

			@Override
			public void componentMoved(ComponentEvent e) {
			}

			@Override
			public void componentShown(ComponentEvent e) {
				// Showing the panel runs the same size calculation as a resize.
				componentResized(e);
			}
		}

		/**
		 * This class is used for all CCY button in the panel
		 * */
		class CcyButton extends JButton {

			public CcyButton(String code, String name, BufferedImage flagImage, CcyListener listener) {
				// The button text is the code, which also serves as its action command, so
				// listeners read the code from getActionCommand.
				super(code);
				setIconTextGap(2);
				Insets insets = getMargin();
				// The left and right margins shrink to 2 pixels so the code and flag fit in the 66
				// by 18 button.
				insets.left = 2;
				insets.right = 2;
				setMargin(insets);
				setFont(smallFont);
				setToolTipText(name);
				addActionListener(listener);
				setPreferredSize(new Dimension(ccyButtonWidth, ccyButtonHeight));
				if (flagImage != null) {
					ImageIcon imgIcon = new ImageIcon(flagImage);
					setIcon(imgIcon);
				}
			}
		}

		/**
		 * This class is the listener which listens for clicks on the buttons in
		 * the panel
		 * */
		class CcyListener implements ActionListener {
			@Override
			public void actionPerformed(ActionEvent evt) {
				// Example for a Ccy-side chooser: a first click on EUR finds Ccy selected,
				// switches to Contra, sets this chooser to EUR, sends CCY "EUR" and disables that
				// button. A following click on USD is for the Contra side, so only CONTRA "USD" is
				// sent, and a count of 2 closes the picker.
				clickCount++;
				String propName = CONTRA;
				if (btnCcy.isSelected()) {
					btnContra.setSelected(true);
					propName = CCY;
				} else {
					btnCcy.setSelected(true);
				}

				// select the ccy if the click is for this chooser's side
				if ((isCcy && propName.equals(CCY)) || (!isCcy && propName.equals(CONTRA))) {
					setCcy(evt.getActionCommand());
				}

				// notify listeners
				PropertyChangeEvent propEvt = new PropertyChangeEvent(CcyChooserUI.this, propName, null, evt
						.getActionCommand());
				for (PropertyChangeListener p : ccySelectionListeners) {
					p.propertyChange(propEvt);
				}

				// the first click disables its button, the second click closes
				// the ccy picker panel
				if (clickCount == 1) {
					// Disabling the first choice stops the same currency from being picked for
					// both sides.
					firstSelectedCcyButton = (CcyButton) evt.getSource();
					firstSelectedCcyButton.setEnabled(false);
				} else if (clickCount >= 2) {
					close();
				}
			}
		}
	}
}
