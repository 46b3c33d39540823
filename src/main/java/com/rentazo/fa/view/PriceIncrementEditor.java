package com.rentazo.fa.view;

import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.TickIncrementAD;
import com.rentazo.fa.data.UniversalNumberFormat;
import com.rentazo.fa.data.algoGenetics.AGInputParameter;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentListener;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Our standard numeric editor with the ability to increment or decrement the
 * value by a set amount at a time. Our standard price values that we show are an amount and
 * an optional base (decimal,fraction,decimal fraction).
 *
 */
public class PriceIncrementEditor extends NumberSpinner {

	/** a string bundle */
	protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler(
		IdeaLinkBundle.class.getName(),
		IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

	/** a default actions resources bundle */
	protected static ResourceHandler defaultActionsBundle =
		ResourceManager.getResourceHandler(
			DefaultActionsLangBundle.class.getName(),
			IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

	/** Invalid price title. */
	protected static final String INVALID_PRICE_TITLE = defaultActionsBundle.getString("BCOP_InvalidPriceTitle");

	/** Invalid text message. */
	protected static final String INVALID_TEXT_MESSAGE = defaultActionsBundle.getString("BCOP_InvalidTextMessage");

	/** Invalid text value delimiter. */
	protected static final String INVALID_TEXT_DELIM = defaultActionsBundle.getString("BCOP_InvalidTextValueDelimiter");

	Logger log = LoggerFactory.getLogger("OrderPriceIncrementEditor");

	/** market price text, value of the "M" key */
	public static final String MARKET_TEXT = theStringBundle.getString("PIE_MarketLabel");

	/**
	 * Close price text. 
	 */
	public static final String MARKET_ON_CLOSE_TEXT = "CLO";

	/** isBuyLimitPriceField */
	private boolean isBuyLimitPriceField = false;

	/** isSellLimitPriceField */
	private boolean isSellLimitPriceField = false;

	/** allowEditOnMarket - if TRUE, M key will set MARKET text */
	private boolean allowEditOnMarket = false;
	
	/** limitPriceFieldEnabled - if TRUE, and allowEditOnMarket, the field is editable */
	private boolean limitPriceFieldEnabled = true;
		
	/** isMarketPrice */
	private boolean isMarketPrice = false;

	/** wasMarketPrice */
	private boolean wasMarketPrice = false;

	/** is Market on close allowed */
	protected boolean isMarketOnCloseAllowed = false;

	/** Allow type-ahead for MKT/LMT order type. */
	protected boolean isTypeAheadForOrderType = false;

	private static boolean disableSelectAllOnMouseRelease =
		Boolean.getBoolean("disableSelectAllOnMouseRelease");

	/** market price used for real current market price */
	protected double marketPrice = 0d;

	/** ctrlMultiplier */
	protected int ctrlMultiplier = 5;

	/** defaultMinimum */
	protected Double defaultMinimum = 0d;

	/** defaultMaximum */
	protected Double defaultMaximum = Double.MAX_VALUE;

	/** defaultIncrement */
	protected double defaultIncrement;

	/** model */
	protected NSpinnerModel model;

	/** universalNumberFormat */
	protected UniversalNumberFormat universalNumberFormat = new UniversalNumberFormat();

	/** priceBase */
	protected int priceBase = 22;

	/** isAGInputEnabled */
	protected boolean isAGInputEnabled = false;

	/** allowNegative */
	protected boolean allowNegative = false;

	protected boolean allowMinValueUpdateOnSymbolChange = true;

	private boolean calculateStepSize = true;

	private IncrementEditorRoundingAlert alert;

	/**
	 * Default (empty) constructor.
	 */
	public PriceIncrementEditor() {
		this(true);
	}

	/**
	 * Constructor with market price flag.
	 * 
	 * @param setToMarket (<code>boolean</code>ual) specifies whether or not
	 * to start as a market price editor
	 */
	public PriceIncrementEditor(boolean setToMarket) {
		this(setToMarket, 0);
	}

	/**
	 * Constructor with market price flag and negative price indicator.
	 * 
	 * @param setToMarket (<code>boolean</code>ual)
	 * @param allowNegative (<code>boolean</code>ean) specifies whether or not negative
	 * numbers are allowed.
	 */
	public PriceIncrementEditor(boolean setToMarket, boolean allowNegative) {
		this(setToMarket, 0, allowNegative);
	}

	/**
	 * Constructor with number of columns and market price flag.
	 * 
	 * @param setToMarket (<code>boolean</code>ual)
	 * @param textFieldWidth (<code>int</code>eger) number of columns for
	 * the text field
	 */
	public PriceIncrementEditor(boolean setToMarket, int textFieldWidth) {
		this(setToMarket, textFieldWidth, false);
	}

	/**
	 * Constructor with number of columns, market price flag, and negative price indicator.
	 * 
	 * @param setToMarket (<code>boolean</code>ual)
	 * @param textFieldWidth (<code>int</code>) number of columns for
	 * the text field
	 * @param allowNegative (<code>boolean</code>ean) specifies whether or not
	 * negative numbers are allowed.
	 */
	public PriceIncrementEditor(boolean setToMarket, int textFieldWidth, boolean allowNegative) {
		setIsMarketPrice(setToMarket);

		init(textFieldWidth);

		// The default increment is still 0 here, so the first setIncrement call after construction
		// becomes the default.
		model.setStepSize(0.05);

		if (isMarketPrice()) {
			// This must come after init, which creates the editor that setValue writes market text
			// into.
			setToMarketPrice();
		}

		// Initialize the allowNegative value if a value was passed in.
		this.allowNegative = allowNegative;
		if (allowNegative) {
			model.setMinimum(- Double.MAX_VALUE);
		}
	}

	/**
	 * Constructor with negative number and default increment value indicator.
	 * 
	 * @param defaultPrice <code>double</code> price.
	 * @param setToMarket <code>boolean</code>ual indicates whether or not it is a market
	 * price.
	 * @param defaultIncrement <code>double</code> value indicates the increment amount.
	 * @param allowNegative <code>boolean</code>ual indicating whether or not negative numbers
	 * should be allowed.
	 */
	public PriceIncrementEditor(
		double defaultPrice,
		boolean setToMarket,
		double defaultIncrement,
		boolean allowNegative) {
		this.defaultIncrement = defaultIncrement;
		setIsMarketPrice(setToMarket);

		final int DEFAULT_COLUMN_WIDTH = 4;
		// The editor must exist before setPrice, which reads and writes the text field.
		init(DEFAULT_COLUMN_WIDTH);

		setPrice(defaultPrice);

		model.setStepSize(defaultIncrement);

		// Initialize the allowNegative value if a value was passed in.
		this.allowNegative = allowNegative;
		if (allowNegative) {
			model.setMinimum(- Double.MAX_VALUE);
		} else {
			model.setMinimum(0d);
		}
	}

	private void init(int width) {
		logDebug("created with isMarketPrice: " + isMarketPrice());

		initModel();

		//  make the edit box a little smaller
		JFormattedTextField sizeTextField = sizeNumberEditor.getTextField();
		sizeTextField.setColumns(width);

		// Market and close texts do not parse as numbers, so COMMIT keeps them in the field when
		// focus is lost instead of reverting.
		if (isMarketPrice() || isMarketOnCloseAllowed) {
			sizeTextField.setFocusLostBehavior(JFormattedTextField.COMMIT);
		}
		SizeKeyListener sizeKeyListener = new SizeKeyListener();
		sizeTextField.addKeyListener(sizeKeyListener);

		SizeFocusListener sizeFocusListener = new SizeFocusListener(sizeTextField);
		sizeTextField.addFocusListener(sizeFocusListener);

		if (!disableSelectAllOnMouseRelease) {
			sizeTextField.addMouseListener(sizeFocusListener);
			sizeTextField.addMouseMotionListener(sizeFocusListener);
		}

		// Empty border is being used to prevent gray border around field.
		sizeTextField.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

		// Forward focus from the spinner to its text field.
		addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				sizeNumberEditor.getTextField().requestFocus();
			}
		});

		// Alert shown when a spinner step rounds the value to a valid increment.
		alert = new IncrementEditorRoundingAlert(this);
	}


	public void showPriceSetToDefaultAlert() {
		showPriceSetToDefaultAlert("Ticket limit price updated to default value");
	}

	public void showPriceSetToDefaultAlert(String message) {
		// A new alert is made for each call and shown later on the event thread.
		IncrementEditorRoundingAlert priceAlert = new IncrementEditorRoundingAlert(this, message);
		SwingUtilities.invokeLater(() -> {
			priceAlert.showRoundedAlertPopup();
		});
	}

	public void setLenientParse(boolean lenient) {
		if (universalNumberFormat != null) {
			universalNumberFormat.setLenientParse(lenient);
		}
	}

	/**
	 * 
		 * Determine if the ParseException might actually be okay.
	 * @param e
	 *  
	 */
	protected boolean isParseExceptionOK(ParseException e) {
		boolean ok = false;

		JFormattedTextField sizeTextField = sizeNumberEditor.getTextField();
		String currentText = sizeTextField.getText().toUpperCase();

		// Any non-empty prefix of the market or close text is accepted, so partial typing such as
		// the first letter is not marked as a failed commit. The length check is needed because
		// the empty string is a prefix of every string.
		if (MARKET_TEXT.startsWith(currentText) && currentText.length() > 0) {
			ok = true;
		} else if (MARKET_ON_CLOSE_TEXT.startsWith(currentText) && currentText.length() > 0) {
			ok = true;
		} else if ("M".equals(currentText) && isAllowEditOnMarket()) {
			ok = true;
		} else if (model.isAllowEmptyValue() && currentText.trim().isEmpty()) {
			ok = true;
		} else {
			ok = false;
		}

		return ok;
	}

	/**
	 * initModel
	 */
	protected void initModel() {
		// The start value and step are placeholders; constructors and symbol changes replace the
		// step size and minimum.
		model = new NSpinnerModel(0d, defaultMinimum, defaultMaximum, 100d);
		setModel(model);

		sizeNumberEditor = new JSpinner.NumberEditor(this, "#,###.00##");
		setEditor(sizeNumberEditor);

		((NumberFormatter) getFormattedTextField().getFormatter()).setFormat(universalNumberFormat);
	}

	/**
	 * NSpinnerModel
	 */
	protected class NSpinnerModel extends NeoSpinnerNumberModel {
		private SymbolData symbolData;
		private int incrementMultiplier = 1;

		double singleIncrement = 0.d;

		/**
		 * NSpinnerModel
		 */
		public NSpinnerModel(Double value, Double minimum, Double maximum, Double stepSize) {
			super(value, minimum, maximum, stepSize, false);
		}

		/**
		 * @see com.rentazo.fa.view.NumberSpinner.NeoSpinnerNumberModel#setAllowEmptyValue(boolean)
		 */
		public void setAllowEmptyValue(boolean allowEmpty) {
			super.setAllowEmptyValue(allowEmpty);
		}

		/**
		 * setValue
		 * @param value
		 */
		public void setValue(Object value) {
			super.setValue(value);
			logDebug("model setValue: " + value);
		}

		/**
		 * getNextValue
		 * @return java.lang.Object
		 */
		@Override
		public Object getNextValue() {
			calculateStepSize(true);

			Object value;

			// The first spin from market only fills in the stored market price and leaves market
			// mode. It does not step.
			if (isMarketPrice()) {
				value = marketPrice;
				setIsMarketPrice(false);
				setWasMarketPrice(true);

				// The order type listener is notified on a later event, after the spinner has
				// finished computing its value.
				if (isAllowEditOnMarket()) {
					// Decouple listener notification from spinner.
					SwingUtilities.invokeLater(() -> {
						notifyLimitPriceOrderTypeChangedListener(false);
					});
				}

			}  else {
				value = getValue();

				if (value instanceof Double) {
					// Round up if the value is not on a valid increment.
					BigDecimal quotientRemainder = getQuotientRemainder((Double) value);
					if (quotientRemainder.doubleValue() != 0.0) {
						// Decouple rounded alert from spinner.
						SwingUtilities.invokeLater(() -> {
							alert.showRoundedAlertPopup();
						});
						// Rounded down value plus the increment.
						return (Double) value + (getSingleIncrement() - quotientRemainder.doubleValue());
					}
				}

				// Value is already a valid increment so just increment.
				value = super.getNextValue();
			}

			return value;
		}

		/**
		 * getPreviousValue
		 * @return java.lang.Object
		 */
		@Override
		public Object getPreviousValue() {
			calculateStepSize(false);

			Object value;

			if (isMarketPrice()) {
				value = marketPrice;
				setIsMarketPrice(false);
				setWasMarketPrice(true);

				if (isAllowEditOnMarket()) {
					// Decouple listener notification from spinner.
					SwingUtilities.invokeLater(() -> {
						notifyLimitPriceOrderTypeChangedListener(false);
					});
				}
			} else {
				value = getValue();

				if (value instanceof Double) {
					// Round down if the value is not on a valid increment.
					BigDecimal quotientRemainder = getQuotientRemainder((Double) value);
					if (quotientRemainder.doubleValue() != 0.0) {
						// Decouple rounded alert from spinner.
						SwingUtilities.invokeLater(() -> {
							alert.showRoundedAlertPopup();
						});
						// Rounded down value.
						return (Double) value - quotientRemainder.doubleValue();
					}
				}

				// Value is already a valid increment so just decrement.
				value = super.getPreviousValue();
			}

			// When the step would go below the minimum, the minimum is returned instead of null,
			// so the spinner stops at the floor.
			if (value == null) {
				value = super.getMinimum();
			}

			return value;
		}

		/**
		 * getQuotientRemainder;
		 * @param value
		 * @return the remainder after the value is divided by the increment amount.
		 */
		private BigDecimal getQuotientRemainder(Double value) {
			if (singleIncrement == 0.0) {
				return new BigDecimal("0");
			}

			BigDecimal bdValue = new BigDecimal(String.valueOf(value));
			BigDecimal bdIncrement = new BigDecimal(String.valueOf(getSingleIncrement()));

			// BigDecimal.remainder throws on a zero divisor, so the zero check above must come
			// first. Building from String.valueOf keeps the short decimal form, so 10.03 and 0.05
			// are divided as written and not as their binary expansions. The result is cut to 10
			// places with DOWN, so tiny leftovers past that scale count as on an increment.
			return bdValue.remainder(bdIncrement).setScale(10, RoundingMode.DOWN);

		}

		/**
		 * calculateStepSize
		 * @param isNextValue
		 */
		private void calculateStepSize(boolean isNextValue) {
			// With tick calculation turned off, rounding uses the default increment and the step
			// size set by setIncrement or setPriceIncrement is left alone.
			if (!calculateStepSize) {
				singleIncrement = defaultIncrement;
				return;
			}
			// With no symbol, or when neither branch applies, the step size is left as it is and
			// singleIncrement keeps its previous value.
			if (getSymbolData() != null) {
				// Subclasses can supply a different value to look up the tick for. The null
				// default means the current model value is used.
				Object currentValueO = getValueForTickIncrement();
				if (currentValueO == null) {
					currentValueO = getValue();
				}
				if (currentValueO instanceof Number) {
					double incrementValue =
						getSymbolData().getTickIncrementForUISpinnersOnly(
							((Number) currentValueO).doubleValue());
					TickIncrementAD tickIncrementAttribute =
						(TickIncrementAD) symbolData.getAttribute(3888);
					if (incrementValue > 0.0) {
						if (!isNextValue) {
							// Move the current value down a bit to get the increment below it
							double aBit = incrementValue * Math.pow(10.0, -1.0);
							double currentDoubleValueMinusABit = ((Number) currentValueO).doubleValue() - aBit;
							incrementValue =
								getSymbolData().getTickIncrementForUISpinnersOnly(currentDoubleValueMinusABit);
						}

						if (incrementValue == 0d) {
							incrementValue = 0.01;
						}
						// singleIncrement keeps the unmultiplied tick for the off-increment
						// rounding. Only the step size gets the multiplier.
						singleIncrement = incrementValue;
						// The multiplier is applied only when the symbol has this tick increment
						// attribute with a non-zero value. Otherwise the step is the plain tick.
						if (tickIncrementAttribute != null && tickIncrementAttribute.getDoubleValue() != 0d) {
							incrementValue = incrementValue * getIncrementMultiplier();
						}

						setStepSize(incrementValue);
					} else if (!NumberFormatUtil.isDecimal(getSymbolData().getDisplayPriceBase())) {
						double denominator =
							NumberFormatUtil.getPriceBaseDenominator(getSymbolData().getDisplayPriceBase());
						// Fractional display bases step by one unit of the fraction. For example,
						// a denominator of 32 gives 1/32 = 0.03125.
						incrementValue = 1 / denominator;

						if (incrementValue == 0d) {
							incrementValue = 0;
						}
						singleIncrement = incrementValue;
						if (tickIncrementAttribute != null && tickIncrementAttribute.getDoubleValue() != 0d) {
							incrementValue = incrementValue * getIncrementMultiplier();
						}

						setStepSize(incrementValue);
					}

				}
			}
		}

		public SymbolData getSymbolData() {
			return symbolData;
		}

		public void setSymbolData(SymbolData symbolData) {
			this.symbolData = symbolData;
		}

		public int getIncrementMultiplier() {
			//can't add a negative here, so make sure we smooth things out.
			return Math.max(incrementMultiplier, 1);
		}

		public void setIncrementMultiplier(int incrementMultiplier) {
			this.incrementMultiplier = incrementMultiplier;
		}

		private double getSingleIncrement() {
			return singleIncrement;
		}
	}


	protected Object getValueForTickIncrement() {
		return null;
	}

	/**
	 * selectAllLater
	 */
	private void selectAllLater() {
		// select the current value once gained focus
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				selectAll();
			}
		});
	}

	/**
	 * selectAllNow
	 */
	private void selectAllNow() {
		JTextField textField = getTextField();
		NSwingUtils.selectAll(textField);
	}

	/**
	 * selectAll
	 */
	public void selectAll() {
		JFormattedTextField sizeTextField = sizeNumberEditor.getTextField();
		ViewUtil.selectAll(sizeTextField, sizeNumberEditor);
	}

	/**
	 * getCurrentNumberFormat
	 * @return java.text.NumberFormat
	 */
	public NumberFormat getCurrentNumberFormat() {
		NumberFormat returnFormat = universalNumberFormat;

		// This changes and returns the shared format instance, so every user of
		// universalNumberFormat sees the symbol's price bases.
		if (getSymbolData() != null) {
			universalNumberFormat.setPriceBases(
				getSymbolData().getServerPriceBase(),
				getSymbolData().getDisplayPriceBase());
		}
		return returnFormat;
	}

	/**
	 * commitEdit
	 * @exception java.text.ParseException
	 */
	public void commitEdit() throws ParseException {
		if (!isAllowEditOnMarket()) {
			super.commitEdit();
		} else {
			// permit 'normal' commits and allow any commits that occur when
			// 'limit' field is currently a valid limit price
			String tempText = getTextField().getText();

			// Market text cannot be parsed, so the commit is skipped only while the field is
			// market and shows exactly that text.
			if (!(isMarketPrice() && tempText.equalsIgnoreCase(MARKET_TEXT))) {
				super.commitEdit();
				logDebug("limitPriceField and not market, committing value " + tempText + "...");
			}
		}
	}

	/**
	 * commitPrice
	 */
	public void commitPrice() {
		commitPrice(false);
	}

	/**
	 * commitPrice
	 */
	public void commitPrice(boolean clearIsMarketPrice) {
		// The flag is cleared first, so it always reflects this commit alone. Parse failures are
		// recorded here instead of being thrown.
		setLastCommitFailed(false);

		try {
			JFormattedTextField sizeTextField =
				sizeNumberEditor.getTextField();
			sizeTextField.commitEdit();

			if (clearIsMarketPrice) {
				setIsMarketPrice(false);
			}
		} catch (ParseException e1) {
			if (!isParseExceptionOK(e1)) {
				setLastCommitFailed(true);
			}
		}
	}

	/**
	 * SizeFocusListener class
	 */
	class SizeFocusListener extends SelectAllMouseReleasedFocusListener {
		/**
		 * SizeFocusListener
		 * @param textField
		 */
		public SizeFocusListener(JTextField textField) {
			super(textField);
		}

		/**
		 * focusGained
		 * @param e
		 */
		public void focusGained(FocusEvent e) {
			logDebug("focus gained");

			// A key posted before focus arrived is replayed. Its character replaces the text and a
			// key-released event is queued, so release handling runs as if it had been typed. The
			// stored key is then cleared so it is replayed only once.
			if (postedKeyEvent == null) {
				if (!disableSelectAllOnMouseRelease) {
					super.focusGained(e);
				}

				// Work around focus issues with JFormattedTextField.
				klugdeForJFormattedTextFieldFocusIssue();

				super.selectAllNow();

			} else {
				// Replay the posted key into the text field.
				JFormattedTextField fTextField = sizeNumberEditor.getTextField();
				fTextField.setText(String.valueOf(postedKeyEvent.getKeyChar()));

				EventQueue evtq = Toolkit.getDefaultToolkit().getSystemEventQueue();
				Date date = new Date();
				evtq.postEvent(
					new KeyEvent(
						sizeNumberEditor,
						KeyEvent.KEY_RELEASED,
						date.getTime(),
						0,
						0,
						postedKeyEvent.getKeyChar()));

				postedKeyEvent = null;
			}
		}

		/**
		 * focusLost
		 * @param e
		 */
		public void focusLost(FocusEvent e) {
			setLastCommitFailed(false);
			logDebug("focus lost");

			if (!disableSelectAllOnMouseRelease) {
				super.focusLost(e);
			}

			JFormattedTextField sizeTextField =
				sizeNumberEditor.getTextField();

			try {
				if (isAllowEditOnMarket()) {
					if (isMarketPrice()) {
						StringOut.println(
							"PriceIncrementEditor (focusLost) - limitPriceField and was/is marketPrice");
					} else {
						sizeTextField.commitEdit();
						setIsMarketPrice(false);
					}
				} else {
					sizeTextField.commitEdit();
					setIsMarketPrice(false);
				}
			} catch (ParseException e1) {
				// On an unacceptable parse failure, the text is put back to the model's value and
				// the failure is recorded for callers.
				if (!isParseExceptionOK(e1)) {
					Object value = getValue();
					setText(value == null ? "" : value.toString());
					setLastCommitFailed(true);
				}
			}
		}

		/**
		 * klugdeForJFormattedTextFieldFocusIssue 
		 * fix for focus listener bugs in JFormattedTextField
		 */
		private void klugdeForJFormattedTextFieldFocusIssue() {
			JFormattedTextField field = getFormattedTextField();
			field.setText(field.getText());
			
		}
	}

	/**
	 * SizeKeyListener class
	 */
	class SizeKeyListener implements KeyListener {
		private boolean handledAddSubtractNumKeypad = false;

		/**
		 * keyPressed
		 * @param e
		 */
		public void keyPressed(KeyEvent e) {
			if (e.isConsumed()) {
				return;
			}

			//flag to reset - on a multikey (ex ctrl or shift) press we will
			// not reached the keyPressed method
			handledAddSubtractNumKeypad = false;

			final int keyCode = e.getKeyCode();

			// Only the numeric keypad's plus and minus keys spin, so the main keyboard's minus can
			// still be typed as a negative sign. Nothing spins while the field is empty.
			if ((keyCode == KeyEvent.VK_ADD || keyCode == KeyEvent.VK_SUBTRACT)
				&& e.getKeyLocation() == KeyEvent.KEY_LOCATION_NUMPAD
				&& !isEmptyText() && isIncDecOnPlusMinus()) {
				JFormattedTextField field = getFormattedTextField(); 
				String currentValue = field.getText();

				// Trim surrounding whitespace for decimal price bases.
				if (currentValue != null) {
					String newCurrentValue = currentValue.trim();

					if (newCurrentValue.length() != currentValue.length()) {
						if (NumberFormatUtil.isDecimal(getPriceBase())) {
							currentValue = newCurrentValue;
							field.setText(newCurrentValue);
						}
					}
				}

				// Only spin for the numeric keypad keys.
				if (keyCode == KeyEvent.VK_ADD) {
					// The flag makes keyTyped and keyReleased consume the matching events, so the
					// '+' or '-' character never reaches the text.
					handledAddSubtractNumKeypad = true;
					e.consume();

					doIncrementSpinner();

				} else if (keyCode == KeyEvent.VK_SUBTRACT) {
					handledAddSubtractNumKeypad = true;
					e.consume();

					doDecrementSpinner();
				}
			}
		}

		/**
		 * keyReleased
		 * @param e
		 */
		public void keyReleased(KeyEvent e) {
			final int keyCode = e.getKeyCode();
			// The release of a keypad key that already spun is swallowed, so it does not trigger
			// parseAndSetInput or an action event.
			if (handledAddSubtractNumKeypad
				&& (keyCode == KeyEvent.VK_ADD || keyCode == KeyEvent.VK_SUBTRACT)) {
				e.consume();

				return;
			}
			handledAddSubtractNumKeypad = false;

			JFormattedTextField field = getFormattedTextField();
			String currentValue = field.getText();
			if (currentValue != null) {
				String newCurrentValue = currentValue.trim();

				if (newCurrentValue.length() != currentValue.length()) {
					// Trim surrounding whitespace for decimal price bases.
					if (NumberFormatUtil.isDecimal(getPriceBase())) {
						field.setText(newCurrentValue);
					}
				}

				if (isAllowEditOnMarket()) {
					// While market, the field stays market as long as the text is the market text
					// or a bare "M"; anything else may switch it to limit.
					if (isMarketPrice()
						&& !MARKET_TEXT.equalsIgnoreCase(currentValue)
						&& !"M".equalsIgnoreCase(currentValue)) {
						doChangeToLimit(e, field, currentValue, newCurrentValue);
					}
				} else {
					// Without edit-on-market, any text other than the market text ends market mode
					// at once.
					if (isMarketPrice() && !MARKET_TEXT.equalsIgnoreCase(currentValue)) {
						setIsMarketPrice(false);
					}
				}
			}

			if (keyCode == KeyEvent.VK_UP || keyCode == KeyEvent.VK_KP_UP) {
				// Ctrl with an arrow moves by ctrlMultiplier steps; for example, a 0.05 step times
				// 5 gives 0.25.
				if ((e.getModifiers() & KeyEvent.CTRL_MASK) != 0) {
					doMultiplyIncrement(ctrlMultiplier);
				}
			} else if (keyCode == KeyEvent.VK_DOWN
				|| keyCode == KeyEvent.VK_KP_DOWN) {
				if ((e.getModifiers() & KeyEvent.CTRL_MASK) != 0) {
					doMultiplyDecrement(ctrlMultiplier);
				}
			} else {
				parseAndSetInput(e);
				fireActionEvent();
			}
		}

		/**
		 * doChangeToLimit
		 * @param event
		 * @param field
		 * @param currentValue
		 * @param newCurrentValue
		 */
		private void doChangeToLimit(
			KeyEvent event,
			JFormattedTextField field, String currentValue, String newCurrentValue) {
			if (isMarketPrice()) {
				// Stay on market unless the text is a number or the start of one.
				boolean isNumber = false;
				try {
					getCurrentNumberFormat().parse(currentValue).doubleValue();
					isNumber = true;
				} catch (Exception ex) {
					isNumber = false;
				}

				// A lone sign or separator is the start of a number, so it also switches to limit.
				// Any other text that does not parse restores the market text.
				if (!"-".equalsIgnoreCase(currentValue)
					&& !".".equalsIgnoreCase(currentValue)
					&& !",".equalsIgnoreCase(currentValue)
					&& !isNumber) {
					setValue(MARKET_TEXT);
					selectAll();
				} else {
					setIsMarketPrice(false);

					// The listener and the text restore run later on the event thread, after the
					// current key event is finished.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							notifyLimitPriceOrderTypeChangedListener(false);

							if (isLimitPriceFieldEnabled()) {
								field.setText(newCurrentValue);
							}
						}
					});
				}
				// The key is consumed in both cases, so nothing else handles it after the switch
				// decision.
				event.consume();
			}
		}

		/**
		 * keyTyped
		 * @param e
		 */
		public void keyTyped(KeyEvent e) {
			final int keyChar = e.getKeyChar();
			// Drops the character produced by a keypad key that already spun the value.
			if (handledAddSubtractNumKeypad) {
				if (keyChar == '+' || keyChar == '-') {
					e.consume();
					return;
				}
			}
			handledAddSubtractNumKeypad = false;
		}
	}

	/**
	 * parseAndSetInput
	 * @param e
	 */
	public void parseAndSetInput(KeyEvent e) {
		char c = e.getKeyChar();

		parseAndSetInput(c);

		// Without edit-on-market the event is left alone. With it, every key is consumed here, and
		// typing M requests a switch to market.
		if (!isAllowEditOnMarket()) {
			return;
		}

		if (c == 'M' || c == 'm') {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					notifyLimitPriceOrderTypeChangedListener(true);
				}
			});
		}

		e.consume();
	}

	/**
	 * parseAndSetInput
	 * @param c
	 */
	public void parseAndSetInput(char c) {

	}

	public JFormattedTextField getFormattedTextField() {
		DefaultEditor spinner = (DefaultEditor) getEditor();
		return spinner.getTextField();
	}

	/**
	 * Returns the <code>JTextField</code> which displays the value.</p>
	 * 
	 * @return the <code>JTextField</code> which displays the value,
	 * or null if not found.
	 */
	public JTextField getTextField() {
		JTextField textField = null;
		DefaultEditor spinner = (DefaultEditor) getEditor();
		Object obj = spinner.getTextField();
		if (obj instanceof JTextField) {
			textField = (JTextField) obj;
		}

		return textField;
	}

	/**
	 * setEnabled
	 * This will disable the field but will not gray it out
	 * @param enabled
	 */
	public void setEnabled(boolean enabled) {
		// Nothing happens when the state does not change. The field turns non-editable rather than
		// disabled, so it is not grayed out.
		if (isEnabled() != enabled) {
			JTextField textField = getTextField();
			if (textField != null) {
				textField.setEditable(enabled);
				super.setEnabled(enabled);
			} else {
				super.setEnabled(enabled);
			}

		}
	}

	/**
	 * warnOnInvalidPriceText false.
	 * @return boolean
	 */
	public boolean warnOnInvalidPriceText() {
		return warnOnInvalidPriceText(false);
	}

	/**
	 * warnOnInvalidPriceText
	 * @return boolean
	 */
	public boolean warnOnInvalidPriceText(boolean resetNowIfInvalid) {
		String priceText = getCurrentEditValue();
		logDebug("price text= " + priceText);

		boolean valid = false;

		// Mkt price.
		if (!(isMarketPrice() || wasMarketPrice())
			|| !priceText.equalsIgnoreCase(MARKET_TEXT)) {
			// Allow commodity close price text for price field.
			if (isMarketOnCloseAllowed && priceText.equalsIgnoreCase(PriceIncrementEditor.MARKET_ON_CLOSE_TEXT)) {
				valid = true;
				// A lone "." or text with an inner space is always valid.
			} else if (priceText.equals(".") || priceText.indexOf(' ') > 0) {
				valid = true;
			} else {
				try {
					getCurrentNumberFormat().parse(priceText).doubleValue();
					valid = true;
				} catch (ParseException ex) {
					valid = false;
				}
			}
		} else {
			valid = true;
		}

		if (!valid) {
			NOptionPane.showMessageDialog(
				this,
				INVALID_TEXT_DELIM + priceText + INVALID_TEXT_DELIM + INVALID_TEXT_MESSAGE,
				INVALID_PRICE_TITLE,
				NOptionPane.WARNING_MESSAGE);
			// Resetting puts the model's value back into the text and clears the failed commit
			// flag.
			if (resetNowIfInvalid) {
				Object value = getValue();
				setText(value == null ? "" : value.toString());
				setLastCommitFailed(false);
			}
		}

		return valid;
	}

	/**
	 * Gets the editor value without committing it, from the SPinner text field.
	 * @return java.lang.String representing the editor value from the text filed
	 */
	public String getCurrentEditValue() {
		JFormattedTextField textField = sizeNumberEditor.getTextField();
		// An empty field falls back to getText, which may render the model value or return an
		// empty string.
		if (textField.getText().length() > 0) {
			return textField.getText();
		} else {
			return getText();
		}
	}

	/**
	 * doMultiplyIncrement
	 * @param multiplier
	 */
	private void doMultiplyIncrement(int multiplier) {
		// Spinning from market starts at the stored market price, not from the market text.
		if (isMarketPrice()) {
			model.setValue(marketPrice);
			setIsMarketPrice(false);
		}

		if (model.getNumber() == null) {
			return;
		}

		double increment = model.getStepSize().doubleValue();
		double currentValue = model.getNumber().doubleValue();

		//handle MAXFLOAT since we are always adding more and more, that after
		// you ctrl+up it goes negative ...
		if (currentValue == Double.MAX_VALUE) {
			return;
		}

		currentValue = currentValue + (increment * multiplier);

		Double max = (Double) model.getMaximum();

		// The result is clamped to the model maximum and the minimum below; for example, with a
		// minimum of 0, 0.10 - 0.25 gives 0.
		if (currentValue > max.doubleValue()) {
			currentValue = max.doubleValue();
		}

		model.setValue(new Double(currentValue));
	}

	/**
	 * doMultiplyDecrement
	 * @param multiplier
	 */
	private void doMultiplyDecrement(int multiplier) {
		if (isMarketPrice()) {
			model.setValue(marketPrice);
			setIsMarketPrice(false);
		}

		if (model.getNumber() == null) {
			return;
		}

		double increment = model.getStepSize().doubleValue();
		double currentValue = model.getNumber().doubleValue();

		//handle MINFLOAT
		if (currentValue == Double.MIN_VALUE) {
			return;
		}

		currentValue = currentValue - (increment * multiplier);

		Double min = (Double) model.getMinimum();

		if (currentValue < min.doubleValue()) {
			currentValue = min;
		}

		model.setValue(new Double(currentValue));
	}

	/**
	 * Adds an <code>DocumentListener</code> to this object
	 * @param listener <code>DocumentListener</code> the Document Listener
	 */
	public void addDocumentListener(DocumentListener listener) {
		sizeNumberEditor.getTextField().getDocument().addDocumentListener(listener);
	}

	/** 
	 * Gets the price base.
	 * @return int representing the current price base. 
	 */
	int getPriceBase() {
		return priceBase;
	}

	/**
	 * setPriceBases
	 * @param serverPriceBase
	 * @param priceBase
	 */
	private void setPriceBases(int serverPriceBase, int priceBase) {
		// Only a change of display base does anything, so repeated calls for the same symbol keep
		// the current increment and format.
		if (this.priceBase != priceBase) {
			universalNumberFormat.setPriceBases(serverPriceBase, priceBase);
			this.priceBase = priceBase;
			double increment = 0d;

			// Each fractional base maps to one unit of its fraction; for example, base 8 gives 1/8
			// = 0.125. Decimal bases use the default increment. Unlisted bases leave the increment
			// at 0, which is passed on as the step size.
			switch (priceBase) {
				case 0:
				case 21:
				case 22:
				case 23:
				case 24:
				case 25:
				case 26:
				case 27:
				case 28:
				case 29:
					increment = defaultIncrement;
					break;
				case 2:
					increment = .5d;
					break;
				case 4:
					increment = 0.25d;
					break;
				case 8:
					increment = 0.125d;
					break;
				case 16:
					increment = 0.0625d;
					break;
				case 32:
					increment = 0.03125d;
					break;
				case 33:
					increment = 0.015625d;
					break;
				case 34:
					increment = 0.0078125d;
					break;
				case 35:
					increment = 0.00390625d;
					break;
				case 64:
					increment = 0.015625d;
					break;
				case 65:
					increment = 0.0078125d;
					break;
				case 66:
					increment = 0.00390625d;
					break;
				case 67:
					increment = 0.0078125d;
					break;
				case 68:
					increment = 0.00390625d;
					break;
				case 69:
					increment = 0.001953125d;
					break;
				case 70:
					increment = 0.001953125d;
					break;
				case 71:
					increment = 0.0009765625d;
					break;
				default:
					break;
			}

			// The formatter is swapped before the step size changes, so the displayed value is
			// re-rendered in the new base first.
			setFormatter();

			// setIncrement always changes the model step size. The default increment changes only
			// if none was set yet.
			setIncrement(increment);
		}
	}

	/**
	 * setFormatter
	 */
	protected void setFormatter() {
		NumberFormat oldNumberFormat =
			(NumberFormat) ((NumberFormatter) getFormattedTextField().getFormatter()).getFormat();

		// Universal number format convert currency and scale based on base.
		NumberFormat newNumberFormat = getCurrentNumberFormat();

		// Preserve value.
		boolean wasMKT = "MKT".equalsIgnoreCase(getText());
		boolean wasEmpty = getNumber() == null;
		double value = getDouble();

		if (oldNumberFormat != newNumberFormat) {
			((NumberFormatter) getFormattedTextField().getFormatter()).setFormat(newNumberFormat);
		}

		// No reason to restore the previous value if the editor was empty or MKT.
		// The formatters will put it back. Need to avoid doing the text update since it will trigger
		// stateChanged and actionPerformed again and put back a value that is maybe not what you intended.
		if (!wasEmpty && !wasMKT) {
			getFormattedTextField().setText(newNumberFormat.format(Double.valueOf(value)));
		}
	}

	public SpinnerNumberModel getSpinnerModel() {
		return model;
	}

	/**
	 * setAllowEmptyValue
	 * @param allowEmpty
	 */
	public void setAllowEmptyValue(boolean allowEmpty) {
		model.setAllowEmptyValue(allowEmpty);

		// This replaces the formatter factory set up in initModel. The new formatter uses the
		// current number format, so it should be called after the symbol is set.
		NumberFormatter formatter = new NeoNumberFormatter(model, getCurrentNumberFormat(), allowEmpty);
		DefaultFormatterFactory factory = new DefaultFormatterFactory(formatter);
		sizeNumberEditor.getTextField().setFormatterFactory(factory);
	}

	public boolean isAllowEmptyValue() {
		return model.isAllowEmptyValue();
	}

	public boolean isCalculateStepSize() {
		return calculateStepSize;
	}

	public void setCalculateStepSize(boolean calculateStepSize) {
		this.calculateStepSize = calculateStepSize;
	}

	/**
	 * setText
	 * @param text
	 */
	public void setText(String text) {
		this.setValue(text);
	}

	/**
	 * setText
	 * @param text
	 * @param serverPriceBase
	 * @param displayPriceBase
	 */
	public void setText(String text, int serverPriceBase, int displayPriceBase) {
		setPriceBases(serverPriceBase, displayPriceBase);
		this.setText(text);
	}

	/**
	 * setPrice
	 * @param value
	 */
	public void setPrice(double value) {
		boolean prevTextIsMKT = false;
		double prevMarketPrice = this.marketPrice;
		String text = sizeNumberEditor.getTextField().getText();

		prevTextIsMKT = MARKET_TEXT.equalsIgnoreCase(text) || MARKET_ON_CLOSE_TEXT.equalsIgnoreCase(text);

		// When the field shows market or close text and the stored market price equals the new
		// price, the model is moved off that value first. The setValue below is then a real change
		// and the text is replaced. A zero price is excluded because setting 0 twice would not
		// differ.
		if (prevTextIsMKT && prevMarketPrice == value && value != 0) {
			try {
				setValueQuietly(0d);
			} catch (Exception e) {
			}
		}

		setValue(new Double(value));

		//marketPrice must be set after setValue();
		this.marketPrice = value;
		this.setIsMarketPrice(false);
	}

	/**
	 * Set the symbol data first, then set the price.
	 * 
	 * @param value double
	 * @param symbolData SymbolData
	 */
	public void setPrice(double value, SymbolData symbolData) {
		setSymbolData(symbolData); // Need to format double to string.  Only a symbol can do that.
		this.setPrice(value);
	}

	/**
	 * setPrice
	 * @param price
	 */
	public void setPrice(String price) {
		try {
			double myDouble = this.getCurrentNumberFormat().parse(price).doubleValue();

			this.setPrice(myDouble);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * setPriceIncrement
	 * @param priceIncrement
	 */
	public void setPriceIncrement(double priceIncrement) {
		setDefaultIncrement(priceIncrement);
		synchronized (getTreeLock()) {
			model.setStepSize(priceIncrement);
		}
	}

	/**
	 * setColumns
	 * @param width
	 */
	public void setColumns(int width) {
		sizeNumberEditor.getTextField().setColumns(width);
		super.setColumns(width);
	}

	/**
	 * getNumber
	 * @return java.lang.Number
	 */
	public Number getNumber() {
		Number retVal = null;

		String editorText = sizeNumberEditor.getTextField().getText();
		// Blank text gives null here even when the model still holds a number; getDouble returns
		// that number, or 0.
		if (model != null && editorText.trim().length() > 0) {
			Number num = model.getNumber();
			if (num != null) {
				retVal = num.doubleValue();
			}
		}

		return retVal;
	}

	/**
	 * getDouble
	 * @return double
	 */
	public double getDouble() {
		double retVal = 0;

		if (model != null) {
			Number num = model.getNumber();
			if (num != null) {
				retVal = num.doubleValue();
			}
		}

		return retVal;
	}

	/**
	 * getInteger
	 * @return int
	 */
	public int getInteger() {
		int retVal = 0;

		if (model != null) {
			Number num = model.getNumber();
			if (num != null) {
				retVal = num.intValue();
			}
		}

		return retVal;
	}

	/**
	 * getText
	 * @return java.lang.String
	 */
	public String getText() {
		String retVal = "";

		String editorText = sizeNumberEditor.getTextField().getText();

		// Text is returned in this order: an input parameter reference, market text, close text,
		// then the model number in the current format. An empty allowed value gives an empty
		// string.
		if (isAGInputEnabled && AGInputParameter.isInputParameterReference(editorText)) {
			// Special case - Algo Genetics input parameter.
			retVal = editorText;
		} else if (editorText.compareToIgnoreCase(MARKET_TEXT) == 0) {
			retVal = MARKET_TEXT;
		} else if (editorText.equalsIgnoreCase(MARKET_ON_CLOSE_TEXT)) {
			retVal = MARKET_ON_CLOSE_TEXT;
		} else if (model != null) {
			Number num = model.getNumber();
			if (num != null || !model.isAllowEmptyValue()) {
				NumberFormat numberFormat = getCurrentNumberFormat();

				retVal = numberFormat.format(model.getNumber());
			}
		}

		return retVal;
	}

	/**
	 * setToMarketPrice
	 */
	public void setToMarketPrice() {
		this.setIsMarketPrice(true);
		setWasMarketPrice(true);
		setValue(MARKET_TEXT);
	}

	/**
	 * getPrice
	 * @return double
	 */
	public double getPrice() {
		double returnPrice = 0;

		try {
			Number num = model.getNumber();
			if (num != null) {
				returnPrice = num.doubleValue();
			}
		} catch (NumberFormatException e) {
			returnPrice = 0;
		}

		return returnPrice;
	}

	/**
	 * getStepSize
	 * @return java.lang.Number
	 */
	public Number getStepSize() {
		return model.getStepSize();
	}

	/**
	 * Sets the default increment of the editor.
	 * @param d double value to set for the increment.
	 */
	public void setDefaultIncrement(double d) {
		setDefaultIncrement(d, false);
	}

	/**
	 * Sets the default increment of the editor.
	 * @param d double value to set for the increment.
	 * @param overrideExistingDefault if <code>true</code> always sets the default, otherwise
	 * it is only set when no default exists yet.
	 */
	public void setDefaultIncrement(double d, boolean overrideExistingDefault) {
		// default increment is the first increment.
		if (defaultIncrement == 0d || overrideExistingDefault) {
			defaultIncrement = d;
		}
	}

	/**
	 * setIncrement
	 * @param d
	 */
	public void setIncrement(double d) {
		setDefaultIncrement(d);

		synchronized (getTreeLock()) {
			model.setStepSize(d);
		}
	}

	/** 
	 * Disables the update of the minimum value in the spinner when the symbol changes.
	 */
	public void disableMinValueUpdateOnSymbolChange() {
		allowMinValueUpdateOnSymbolChange = false;
	}
	/** 
	 * Sets the minimum value for the spinner.
	 * @param value <code>double</code> minimum value.
	 */
	public void setMinimum(double value) {
		model.setMinimum(value);
	}
	/**
	 * Sets the maximum value for the spinner.
	 * @param value <code>double</code> maximum value.
	 */
	public void setMaximum(double value) {
		model.setMaximum(value);
	}

	/**
	 * set the increment with a string fraction.
	 * @param incrementStr fractional number
	 */
	public void setIncrementFraction(String incrementStr) {
		final double increment = NumberFormatUtil.getDoubleFromFraction(incrementStr);
		setDefaultIncrement(increment);

		synchronized (getTreeLock()) {
			model.setStepSize(increment);
		}
	}

	/**
	 * setValue
	 * 
	 * @param valueStr String representation of the value.
	 * @param serverPriceBase <code>int</code> representing the server price base.
	 * @param displayPriceBase <code>int</code> representing the display price base.
	 */
	public void setValue(String valueStr, int serverPriceBase, int displayPriceBase) {
		setPriceBases(serverPriceBase, displayPriceBase);
		setValue(valueStr);
	}

	/**
	 * setValue
	 * 
	 * @param valueBefore String representation of the value.
	 */
	public void setValue(String valueBefore) {

		String valueStr = valueBefore;

		if (valueStr != null) {
			// Trim first
			valueStr = valueStr.trim();
		}

		logDebug("value set to: " + valueStr);

		try {
			// Null or blank input clears the text. The model value is set to null only when the
			// model allows an empty value; otherwise the model keeps its number.
			if (valueStr != null && valueStr.length() > 0) {
				if (isAGInputEnabled && AGInputParameter.isInputParameterReference(valueStr)) {
					// Special case - Algo Genetics input parameter.
					sizeNumberEditor.getTextField().setText(valueStr);
				} else if (valueStr.equalsIgnoreCase(MARKET_TEXT)) {
					sizeNumberEditor.getTextField().setText(MARKET_TEXT);
				} else if (valueStr.equalsIgnoreCase(MARKET_ON_CLOSE_TEXT)) {
					// Allow commodity close price text for price field.
					sizeNumberEditor.getTextField().setText(MARKET_ON_CLOSE_TEXT);
				} else {
					// A failed parse only logs; the model keeps its value and no action event is
					// fired.
					Number num = getCurrentNumberFormat().parse(valueStr);
					Double d = num.doubleValue();

					model.setValue(d);

					marketPrice = num.doubleValue(); //Must be set after calling setValue(); next lines;
					fireStateChanged();
				}
			} else {
				try {
					sizeNumberEditor.getTextField().setText("");

					// when setting to blank for tickets with a relaxed null + allowed EMPTY, call the model
					// directly to allow setting as we want
					if (sizeNumberEditor.getModel() instanceof NeoSpinnerNumberModel
						&& ((NeoSpinnerNumberModel) sizeNumberEditor.getModel())
							.isAllowEmptyValue()) {
						sizeNumberEditor.getModel().setValue(null);
						fireStateChanged();
					}
				} catch (Exception e) {
				}
			}
			// Every path that does not throw fires an action event, including market, close and
			// cleared text.
			fireActionEvent();
		} catch (NumberFormatException nfe) { 
			StringOut.println("PriceIncEd:  NumberFormatException on ]" + valueStr + "[");
		} catch (ParseException pe) { 
			StringOut.println("PriceIncEd:  ParseException on ]" + valueStr + "[");
		}
	}

    /** postedKeyEvent */
	KeyEvent postedKeyEvent = null;

    /**
     * postKeyEvent
     * @param e
     */
	public void postKeyEvent(KeyEvent e) {
		postedKeyEvent = e;
	}

	/**
	 * main
	 * @param args
	 */
	public static void main(String[] args) {
		try {
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		} catch (Exception e) {
		}

		JFrame frame = new JFrame();
		frame.getContentPane().setLayout(new BorderLayout());
		frame.setSize(400, 500);
		frame.setVisible(true);

		PriceIncrementEditor priceIncrementEditor =
			new PriceIncrementEditor(111.58203125, false, .1, false);

		// The second call changes the display base back to a decimal one. The increment returns to
		// the default of 0.1 given in the constructor.
		priceIncrementEditor.setPriceBases(-1, 33);
		priceIncrementEditor.setPriceBases(-1, 28);

		frame.getContentPane().add(priceIncrementEditor, BorderLayout.NORTH);

		frame.invalidate();
		frame.validate();
	}

	/**
	 * Set the flag indicating if we accept market or close price as users
	 * input.
	 * @param isMarketOnCloseAllowed flag indicating if we accept market or
	 * close price as users input.
	 */
	public void setMarketOnCloseAllowed(boolean isMarketOnCloseAllowed) {
		this.isMarketOnCloseAllowed = isMarketOnCloseAllowed;
	}

	/**
	 * Allow type-ahead for MKT/LMT order type.
	 * @param value <true> if type-ahead is allowed for LMT/MKT orders.
	 */
	public void setTypeAheadForOrderType(boolean value) {
		this.isTypeAheadForOrderType = value;
	}

	public SymbolData getSymbolData() {
		return model.getSymbolData();
	}

	public void setSymbolData(SymbolData symbolData) {
		if (symbolData != null) {
			// Price bases are set first, so the formatter and the base increment match the new
			// symbol before the model sees it.
			setPriceBases(symbolData.getServerPriceBase(), symbolData.getDisplayPriceBase());

			if (allowMinValueUpdateOnSymbolChange) {
				// Spreads and multi-leg symbols can have negative prices, so their minimum is
				// opened regardless of allowNegative.
				if (SymbolDataUtil.isSpreadOrMultiLegType(symbolData)) {
					model.setMinimum(- Double.MAX_VALUE);
				} else if (allowNegative) {
					model.setMinimum(- Double.MAX_VALUE);
				} else {
					model.setMinimum(0d);
				}
			}

			// setFormatter reads the number format through the model's symbol, so the model must
			// hold the new symbol before the formatter is reset.
			if (symbolData != model.getSymbolData()) {
				model.setSymbolData(symbolData);

				// Reset formatter here otherwise formatting will be wrong if symbol is changing
				// to or from a fractional symbol.
				setFormatter();
			}
		} else {
			// Fall back to the default price bases.
			setPriceBases(-1, 22);
		}

		// A null symbol also reaches here and clears the model's symbol, which stops tick-based
		// step calculation.
		model.setSymbolData(symbolData);
	}

	public int getIncrementMultiplier() {
		return model.getIncrementMultiplier();
	}

	public void setIncrementMultiplier(int incrementMultiplier) {
		model.setIncrementMultiplier(incrementMultiplier);
	}

	public boolean isMarketPrice() {
		return isMarketPrice;
	}

	public void setIsMarketPrice(boolean isSet) {
		this.isMarketPrice = isSet;

		// Ensure the text field uses the correct focus lost behavior.
		if (isAllowEditOnMarket()) {
			if (!isSet && !isMarketOnCloseAllowed) {
				JFormattedTextField sizeTextField =
	 				 sizeNumberEditor.getTextField();
				// COMMIT_OR_REVERT throws away text that does not parse when focus is lost. Once
				// the field is no longer market, and close text is not allowed, a bad number
				// reverts to the last value.
				sizeTextField.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
			} else {
				JFormattedTextField sizeTextField =
	 				 sizeNumberEditor.getTextField();
				// COMMIT leaves text that does not parse in place on focus loss, so market or
				// close text survives leaving the field.
				sizeTextField.setFocusLostBehavior(JFormattedTextField.COMMIT);
			}
		}
	}

	public boolean wasMarketPrice() {
		return wasMarketPrice;
	}

	public void setWasMarketPrice(boolean isSet) {
		this.wasMarketPrice = isSet;
	}

	/**
	 * isAGInputEnabled
	 * @return boolean - whether this field allows Algo Genetics input parameter values.
	 */
	public boolean isAGInputEnabled() {
		return isAGInputEnabled;
	}

	/**
	 * setAGInputEnabled
	 * @param - boolean - whether this field allows Algo Genetics input parameter values.
	 */
	public void setAGInputEnabled(boolean isAGInputEnabled) {
		this.isAGInputEnabled = isAGInputEnabled;
	}

	/**
	 * Set allowing negative numbers.  If true, the model minimum is set to -Double.MAX_VALUE,
	 * otherwise to 0.
	 * @param allow
	 */
	public void setAllowNegative(boolean allow) {
		this.allowNegative = allow;

		if (allowNegative) {
			model.setMinimum(- Double.MAX_VALUE);
		} else { 
			model.setMinimum(0d);
		}
	}

	public boolean isAllowNegative() {
		return allowNegative;
	}

	public boolean isBuyLimitPriceField() {
		return isBuyLimitPriceField;
	}

	/**
	 * setIsBuyLimitPriceField
	 */
	public void setIsBuyLimitPriceField() {
		this.isBuyLimitPriceField = true;
		this.isSellLimitPriceField = false;
	}

	public boolean isSellLimitPriceField() {
		return isSellLimitPriceField;
	}

	/**
	 * setIsSellLimitPriceField
	 */
	public void setIsSellLimitPriceField() {
		this.isBuyLimitPriceField = false;
		this.isSellLimitPriceField = true;
	}

	public boolean isNormalLimitPriceField() {
		return !isBuyLimitPriceField() && !isSellLimitPriceField();
	}

	private static boolean debugSpinner = Boolean.getBoolean("debugPriceIncrementEditor");

	private void logDebug(String text) {
		if (debugSpinner) {
			StringOut.println("debugPriceIncrementEditor: " + text);
		}
		// Messages always go to the logger at debug level. They are also printed when the
		// debugPriceIncrementEditor property is set.
		log.debug(text);
	}

	public boolean isAllowEditOnMarket() {
		return allowEditOnMarket;
	}

	/**
	 * setAllowEditOnMarket - allows editing the field while it shows the market price.
	 */
	public void setAllowEditOnMarket() { 
		setAllowEditOnMarket(true);
	}

	/**
	 * 
	 * setAllowEditOnMarket
	 * @param allow
	 */
	public void setAllowEditOnMarket(boolean allow) {
		allowEditOnMarket = false;

		boolean noEditOnMKT = Boolean.getBoolean("NoEditOnMKTLimitPrice");

		if (!noEditOnMKT && allow) {
			allowEditOnMarket = true;
		}
	}

	/**
	 * setLimitPriceFieldEnabled
	 * @param value
	 */
	public void setLimitPriceFieldEnabled(boolean value) {
		// With edit-on-market, this only records the flag and can enable the component, never
		// disable it. Without it, the component itself is enabled or disabled.
		if (isAllowEditOnMarket()) {
			limitPriceFieldEnabled = value;

			if (!isEnabled() && value) {
				setEnabled(value);
			}
		} else {
			setEnabled(value);
		}
	}

	public boolean isLimitPriceFieldEnabled() {
		if (isAllowEditOnMarket()) {
			return limitPriceFieldEnabled && isEnabled();
		} else {
			return isEnabled();
		}
	}

	/** limitPriceOrderTypeChangedListener */
	private ActionListener limitPriceOrderTypeChangedListener = null;

	/**
	 * addLimitPriceOrderTypeChanged
	 * @param list
	 */
	public void addLimitPriceOrderTypeChanged(ActionListener list) {
		// Only one listener is kept, and adding one replaces the previous one.
		limitPriceOrderTypeChangedListener = list;
	}

	/**
	 * removeLimitPriceOrderTypeChanged
	 * @param list
	 */
	public void removeLimitPriceOrderTypeChanged(ActionListener list) {
		if (limitPriceOrderTypeChangedListener == list) {
			limitPriceOrderTypeChangedListener = null;
		}
	}

	/**
	 * notifyLimitPriceOrderTypeChangedListener
	 * @param isChangeToMKT
	 */
	public void notifyLimitPriceOrderTypeChangedListener(boolean isChangeToMKT) {
		if (limitPriceOrderTypeChangedListener != null) {
			String orderType = isChangeToMKT ? "MKTPriceOrderTypeChange" : "LMTPriceOrderTypeChange";

			// The market flag is set before the listener runs, so the listener sees the field
			// already in market mode.
			if (isChangeToMKT) {
				setIsMarketPrice(true);
			}

			ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, orderType);

			limitPriceOrderTypeChangedListener.actionPerformed(event);
		}
	}
}
