/*
 * Links the two legs of a pairs order ticket so that editing one leg's size, notional value or
 * ratio recomputes the other leg, and shows the link controls in a small calculator panel. Spinner
 * edits are caught by per-leg listeners and queued on a single-thread executor. Each task runs the
 * matching run method on the Swing thread, then waits until a chain of completion callbacks clears
 * inCalculate, so edits are handled one at a time. Leg holds one leg's spinners, symbol data and
 * currency, and converts between size and notional using a quote price, futures tick scaling and,
 * when the currencies differ, an asynchronous FX conversion. The link mode (none, size ratio or
 * notional value) comes from radio buttons, is written into the ticket preferences, and is saved
 * to a MonitoredPair or restored from one in two steps, preload and then finish. Once the
 * calculator is turned off or disposed, queued work and late callbacks do nothing.
 */
package com.rentazo.fa.view.oe.pairsNew;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.PortfolioData;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.MonitoredPair;
import com.rentazo.fa.data.syntheticSymbol.pricers.PairsPricer;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.NumberSpinner;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.action.IncrementActionListener;
import com.rentazo.fa.view.action.IncrementEvent;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.oe.customTicket.cm.NotionalValuePrice;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.ThreadFactories;
import com.rentazo.util.Util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Created by one PairsTicket, which it asks for the ticket kind and each leg's side, and whose
 * size and price spinners it is handed through setLegSizeFields and setLegPriceFields.
 */
public class PairsSizeCalculator {
	/**
	 * Read once from the JVM system property of this name; debug() also logs whenever the
	 * StringOut dev level is 2 or more, whatever this flag holds.
	 */
	private static final boolean DEBUG = Boolean.getBoolean ("debugPairsSizeCalculator");

	private static final String CALCULATOR_TITLE      = "Quantity Calculator";
	private static final String SIZE_RATIO_LABEL      = "Size Ratio";
	private static final String VALUE_RATIO_LABEL     = "Value Ratio";
	private static final String NOTIONAL_LABEL        = "Value";

	private static final String APPLY_TOOLTIP	= "Refresh calculations based on current market quotes";
	private static final String NO_FX_RATE		= "(no fx rate)";
	private static final String NO_CURRENCY		= "(no currency)";
	private static final String DOLLAR_NEUTRAL	= "(dollar neutral)";

	private static final String EMPTY			= "";
	private static final String SPACE			= " ";

	/**
	 * Used as the spinners' starting ratio, as the fallback when a saved size ratio is absent, and
	 * as the fixed 1.0 that leg 2 keeps when the read-only ratios are recomputed.
	 */
	private static final double DEFAULT_RATIO = 1.0;

	private JPanel calculatorPanel = null;
	private Leg leg1 = null;
	private Leg leg2 = null;
	private JLabel priceUsedLabel = new InsetLabel ("Notional Pricing");
	private NJComboBox priceUsedCombo;

	private JRadioButton linkDisabledRadio = new JRadioButton ("None");
	private JRadioButton linkSizeRatioRadio = new JRadioButton (SIZE_RATIO_LABEL);
	private JRadioButton linkNotionalValueRadio = new JRadioButton ("Notional Value");

	/**
	 * Checked when a task is queued, again when it runs, and at the start of each leg conversion,
	 * so turning the calculator off through setPairsPrefs drops pending work instead of running it
	 * against a hidden panel.
	 */
	private AtomicBoolean calculatorOn = new AtomicBoolean(false);
	/**
	 * Handshake between the executor thread and the Swing thread: submitTask sets it before
	 * running a task, and the last completion callback of that task's chain clears it, which lets
	 * the executor start the next queued task.
	 */
	private AtomicBoolean inCalculate = new AtomicBoolean(false);
	private AtomicBoolean disposed = new AtomicBoolean(false);

	/**
	 * Set when saved notional values are restored before both legs have symbol data; while set,
	 * size changes are ignored and symbol arrival recomputes sizes from those notionals rather
	 * than overwriting them from stale sizes.
	 */
	private boolean inValueOverride = false;

	/**
	 * These two flags always hold opposite values, since only setLastEditedWasSize and
	 * setLastEditedWasValue change them; they decide whether a refresh or a symbol change works
	 * from size to notional or from notional to size.
	 */
	private boolean lastEditedWasValue = false;
	private boolean lastEditedWasSize = true;

	private PairsTicket pairsTicket = null;
	/**
	 * Placeholder preferences so the constructor has something to apply; setPairsPrefs replaces
	 * this reference with the caller's object, and the combo listener and updateLinkRatioState
	 * then write into whichever object is current.
	 */
	private PairsTicketPrefs prefs = new PairsTicketPrefs (PairsViewType.DEFAULT_TICKET);

	/**
	 * One thread only, so the calculation tasks queued by submitTask run strictly in the order
	 * they were submitted.
	 */
	private final ExecutorService eventExecutor = Executors.newSingleThreadExecutor(ThreadFactories.newFactory(getClass().getSimpleName() + "Event"));

	/******************************************************************************/

	PairsSizeCalculator (PairsTicket pairsTicket) {
		// Order matters here: initComponents places leg1's refresh button, so both legs must exist
		// first, and setPairsPrefs uses the panel and combo that initComponents builds.
		this.pairsTicket = pairsTicket;
		leg1 = new Leg (1);
		leg2 = new Leg (2);
		initComponents();
		setPairsPrefs (prefs);
	}

	public void dispose () {
		// compareAndSet lets only the first call tear down; later calls find the flag already true
		// and do nothing.
		if (disposed.compareAndSet (false, true)) {
			calculatorOn.set(false);
			leg1.dispose();
			leg2.dispose();
			// shutdown lets already-queued tasks run, but each one rechecks isDisposed first and
			// returns without touching the UI.
			eventExecutor.shutdown();
		}
	}

	private boolean isDisposed () {
		return disposed.get();
	}

	/******************************************************************************/

	private void initComponents () {
		initInsets (linkDisabledRadio);
		initInsets (linkSizeRatioRadio);
		initInsets (linkNotionalValueRadio);

		NLabel dollarNeutralLabel = new NLabel (DOLLAR_NEUTRAL);
		dollarNeutralLabel.setFontSizeAdjustPct (0.85);
		// Indents the small note by the width of a bare radio button plus its icon gap, so it
		// lines up under the text of the notional radio button.
		dollarNeutralLabel.setBorder (BorderFactory.createEmptyBorder (0, getRadioTextInset(linkNotionalValueRadio), 0, 0));

		ButtonGroup linkRatioGroup = new ButtonGroup();
		linkRatioGroup.add (linkDisabledRadio);
		linkRatioGroup.add (linkSizeRatioRadio);
		linkRatioGroup.add (linkNotionalValueRadio);
		// Starts unlinked; setPairsPrefs later selects the mode from the preferences.
		linkDisabledRadio.setSelected (true);

		// Lists the pricing choices NotionalValuePrice offers; the prototype value only sets the
		// combo's width and is not a selection.
		priceUsedCombo = new NJComboBox<> (new DefaultComboBoxModel (new Vector (NotionalValuePrice.getList (true))));
		priceUsedCombo.setName ("combo.price");
		priceUsedCombo.setPrototypeDisplayValue (NotionalValuePrice.SellAsk_BuyBid);  // this makes the combo narrower

		InsetLabel linkRatioLabel = new InsetLabel ("Link Legs By");
		linkRatioLabel.setFontBold();

		CellConstraints cell = new CellConstraints();

		JPanel linkRatioPanel = new JPanel (
			new FormLayout ("5dlu, left:default:grow",
							"default, 2dlu, default, 2dlu, default, 2dlu, default, 0dlu, default"));

		linkRatioPanel.add (linkRatioLabel       , cell.xyw (1, 1, 2));
		linkRatioPanel.add (linkDisabledRadio    , cell.xy (2, 3));
		linkRatioPanel.add (linkSizeRatioRadio   , cell.xy (2, 5));
		linkRatioPanel.add (linkNotionalValueRadio, cell.xy (2, 7));
		linkRatioPanel.add (dollarNeutralLabel   , cell.xy (2, 9));

		JPanel priceUsedPanel = new JPanel (new FormLayout ("fill:default", "default, default"));
		priceUsedPanel.add (priceUsedLabel, cell.xy (1, 1));
		priceUsedPanel.add (priceUsedCombo, cell.xy (1, 2));

		calculatorPanel = new JPanel (new FormLayout ("0dlu:grow, default, 0dlu, left:default, 5dlu, 0dlu:grow", "2dlu, default, 8dlu, default, 2dlu"));

		calculatorPanel.add (linkRatioPanel     , cell.xy  (4, 2));
		calculatorPanel.add (leg1.applyNotionalButton, cell.xy  (2, 4, "C,B"));
		calculatorPanel.add (priceUsedPanel     , cell.xy  (4, 4));

		calculatorPanel.setBorder (ViewDefaults.getTitleBorder (CALCULATOR_TITLE, 0));

		// Picking a pricing choice stores it in the current preferences and reapplies them all,
		// which also resets the link radio buttons from those preferences and reruns
		// updateLinkRatioState.
		priceUsedCombo.addActionListener (e -> {
			Object price = priceUsedCombo.getSelectedItem();
			if (price instanceof NotionalValuePrice) {
				prefs.setNotionalValuePrice ((NotionalValuePrice) price);
				setPairsPrefs (prefs);
			}
		});

		// Each radio button reapplies the link state, which restyles the fields and starts a
		// recalculation in the newly chosen mode.
		linkDisabledRadio    .addActionListener (e -> updateLinkRatioState());
		linkSizeRatioRadio   .addActionListener (e -> updateLinkRatioState());
		linkNotionalValueRadio.addActionListener (e -> updateLinkRatioState());
	}

	// Indent that lines text up with the label text of the given radio button
	// (width of a bare radio button plus the icon-text gap)

	private int getRadioTextInset (JRadioButton radio) {
		// Measures an unlabelled radio button with the same zero margins, so its preferred width
		// is about the width of the radio icon alone.
		JRadioButton tmpRadio = new JRadioButton();
		initInsets (tmpRadio);
		Dimension pref = tmpRadio.getPreferredSize();
		int indent = pref.width;
		// Falls back to a fixed 18 pixels when the measured width comes out under 5.
		if (indent < 5) {
			indent = 18;
		}
		indent += radio.getIconTextGap();
		return indent;
	}

	/******************************************************************************/

	public boolean saveToMonitoredPair (MonitoredPair mPair, PairsTicket.MPairSaveSettings saveWhat) {
		return saveToMonitoredPair (mPair, saveWhat, null, true /* commit */);
	}

	/*****************************************************************************
	 * Clears any previously saved calculator state from the pair, then saves
	 * the link mode and the values needed to restore it.
	 */

	@SuppressWarnings("UnusedParameters")
	public boolean saveToMonitoredPair (MonitoredPair mPair, PairsTicket.MPairSaveSettings saveWhat, List<String> errorsNotUsed, boolean commitNotUsed) {
		// Attribute codes written here and read back by preloadFromMonitoredPair and
		// runLoadFromMonitoredPair: LegsLinkedBy is 0 for none, 1 for size ratio and 2 for
		// notional value; LinkedBySaveType is 1 when sizes are saved and 2 when values are saved.
		if (mPair != null && !isDisposed()) {
			// clear any previously saved state
			mPair.removeAttribute ("LegsLinkedBy");
			mPair.removeAttribute ("LinkedBySaveType");
			mPair.removeAttribute (0, "SizeRatio");
			mPair.removeAttribute (1, "SizeRatio");
			mPair.removeAttribute (0, "ValueRatio");
			mPair.removeAttribute (1, "ValueRatio");
			mPair.removeAttribute (0, "NotionalValue");
			mPair.removeAttribute (1, "NotionalValue");

			// With nothing to save, the old attributes are still removed first, so the pair ends
			// up with no calculator state at all.
			if (saveWhat == null) {
				// nothing to do
				return true;
			}
			// A turned-off calculator is saved as unlinked, whatever radio button is selected.
			if (isCalculatorOff() || linkDisabledRadio.isSelected()) {
				if (saveWhat.isSaveLegSize()) {
					// that's all we need to do
					mPair.putAttribute ("LegsLinkedBy", Integer.valueOf (0));
					mPair.putAttribute ("LinkedBySaveType", Integer.valueOf (1));
				}
				else if (saveWhat.isSaveLegValue()) {
					// Unlinked but saving values keeps both notionals, so a later load can rebuild
					// the sizes from them; if either field is empty, only the mode attributes are
					// written.
					mPair.putAttribute ("LegsLinkedBy", Integer.valueOf (0));
					mPair.putAttribute ("LinkedBySaveType", Integer.valueOf (2));

					Long value1 = leg1.getLegNotionalValue();
					Long value2 = leg2.getLegNotionalValue();
					if (value1 != null && value2 != null) {
						mPair.setLegNotionalValue (0, value1);
						mPair.setLegNotionalValue (1, value2);
					}
				}
			}
			else if (linkSizeRatioRadio.isSelected()) {
				// Size-ratio mode stores only the two ratios; sizes are left to whatever else
				// saves the pair, and nothing is written when saveWhat asks for values.
				if (saveWhat.isSaveLegSize()) {
					mPair.putAttribute ("LegsLinkedBy", Integer.valueOf (1));
					mPair.putAttribute ("LinkedBySaveType", Integer.valueOf (1));
					Double ratio1 = leg1.getLegSizeRatio();
					Double ratio2 = leg2.getLegSizeRatio();
					if (ratio1 != null && ratio2 != null) {
						mPair.setLegSizeRatio (0, ratio1);
						mPair.setLegSizeRatio (1, ratio2);
					}
				}
			}
			else if (linkNotionalValueRadio.isSelected()) {
				// Notional mode stores both legs' values; a leg whose notional text is empty
				// returns null, and then neither value is stored.
				if (saveWhat.isSaveLegValue()) {
					mPair.putAttribute ("LegsLinkedBy", Integer.valueOf (2));
					mPair.putAttribute ("LinkedBySaveType", Integer.valueOf (2));
					Long value1 = leg1.getLegNotionalValue();
					Long value2 = leg2.getLegNotionalValue();
					if (value1 != null && value2 != null) {
						mPair.setLegNotionalValue (0, value1);
						mPair.setLegNotionalValue (1, value2);
					}
				}
			}
		}

		// Returns true in every case, including a null pair or a disposed calculator.
		return true;
	}

	/******************************************************************************/

	// sets up the link mode only; the values are loaded by finishLoadFromMonitoredPair

	public void preloadFromMonitoredPair (MonitoredPair mPair) {
		// First half of a load: it only picks the link mode and the last-edited direction,
		// synchronously; finishLoadFromMonitoredPair then queues the part that writes field
		// values.
		if (mPair == null || isCalculatorOff() || isDisposed()) {
			return;
		}

		debug (0, "preloadFromMonitoredPair");

		// Resets both ratios to 1.0 before reading the pair, so a pair with no saved ratios does
		// not inherit those of the previously loaded pair.
		leg1.setLegSizeRatio (1.0);
		leg2.setLegSizeRatio (1.0);

		leg1.setLegValueRatio (1.0);
		leg2.setLegValueRatio (1.0);

		linkDisabledRadio.setSelected (true);
		setLastEditedWasSize();

		// A missing attribute is treated like mode 0; any other number leaves the none radio
		// button selected.
		Integer mode = (Integer) mPair.getAttribute ("LegsLinkedBy");

		// An unlinked pair saved by value marks value as last edited, so the later refresh turns
		// the saved notionals into sizes instead of the reverse.
		if (mode == null || mode == 0) {
			Integer saveWhat = (Integer) mPair.getAttribute ("LinkedBySaveType");

			if (saveWhat != null) {
				if (saveWhat == 2) {
					setLastEditedWasValue();
				}
			}

			return;
		}

		// The radio button is set directly here without updateLinkRatioState, so no recalculation
		// starts until the queued load finishes.
		if (mode == 1) {
			setLastEditedWasSize();
			linkSizeRatioRadio.setSelected (true);
		}
		else if (mode == 2) {
			setLastEditedWasValue();
			linkNotionalValueRadio.setSelected (true);
		}
	}

	/******************************************************************************/

	public void finishLoadFromMonitoredPair (MonitoredPair mPair) {
		// Does nothing when the calculator is off, because submitTask would drop the task anyway.
		if (mPair == null || isCalculatorOff() || isDisposed()) {
			return;
		}
		debug (0, "finishLoadFromMonitoredPair");
		// Queued behind any pending tasks; the values are applied on the Swing thread when the
		// executor reaches it.
		handleLoadFromMonitoredPair (mPair);
	}

	/******************************************************************************/

	private void setLastEditedWasSize() {
		debug (0, "LastEditedWasSize");
		lastEditedWasSize = true;
		lastEditedWasValue = false;
	}

	private void setLastEditedWasValue() {
		debug (0, "LastEditedWasValue");
		lastEditedWasSize = false;
		lastEditedWasValue = true;
	}

	/******************************************************************************/
	/*                                                                            */
	/******************************************************************************/

	private boolean areSymbolsLoaded() {
		// A leg counts as loaded once either the subscribed symbol data or the temporary one
		// passed to subscribeSymbolData is present.
		return leg1.getCurrentSymbolData() != null && leg2.getCurrentSymbolData() != null;
	}

	/******************************************************************************/

	public JLabel getSizeRatioLabel (int legIndex)  { return legIndex == 0 ? leg1.sizeRatioLabel  : leg2.sizeRatioLabel; }
	public JLabel getValueRatioLabel (int legIndex) { return legIndex == 0 ? leg1.valueRatioLabel : leg2.valueRatioLabel; }
	public JLabel getValueLabel  (int legIndex)     { return legIndex == 0 ? leg1.valueLabel      : leg2.valueLabel; }

	public JSpinner getSizeRatioField  (int legIndex)  { return legIndex == 0 ? leg1.sizeRatioSpinner : leg2.sizeRatioSpinner; }
	public JSpinner getValueRatioField (int legIndex)  { return legIndex == 0 ? leg1.valueRatioSpinner : leg2.valueRatioSpinner; }
	public JSpinner getValueField      (int legIndex)  { return legIndex == 0 ? leg1.notionalValueSpinner : leg2.notionalValueSpinner; }
	public JLabel getValueCurrencyLabel      (int legIndex) { return legIndex == 0 ? leg1.prefCurrencyLabel : leg2.prefCurrencyLabel; }

	public JLabel getLinkedSizeField (int legIndex)  { return legIndex == 0 ? leg1.linkedSize : leg2.linkedSize; }
	public JLabel getLinkedValueField (int legIndex)  { return legIndex == 0 ? leg1.linkedValue : leg2.linkedValue; }

	/**
	 * With none selected, updateLinkRatioState recomputes the read-only ratios directly on the
	 * calling thread instead of queuing a task.
	 */
	public void setRatioDisabled() {
		linkDisabledRadio.setSelected (true);
		updateLinkRatioState();
	}

	/******************************************************************************/

	public void setLegSymbolData (int legIndex, SymbolData symbolData) {
		if (isDisposed()) { return; }

		// Indexes other than 0 and 1 match neither leg and only revalidate the panel.
		int legNum = legIndex+1;
		if (legNum == 1) {
			debug (1, "set leg symbol data " + symbolData);
			leg1.subscribeSymbolData (symbolData);
		}
		else if (legNum == 2) {
			debug (2, "set leg symbol data " + symbolData);
			leg2.subscribeSymbolData (symbolData);
		}

		// Revalidates because a new symbol can change the width of the currency labels.
		calculatorPanel.revalidate();
	}

	/******************************************************************************/

	public void setLegSizeFields (SpinnerSkin.StyledSizeSpinner sizeSpinner1, SpinnerSkin.StyledSizeSpinner sizeSpinner2) {
		if (isDisposed()) { return; }
		leg1.setLegSizeField (sizeSpinner1);
		leg2.setLegSizeField (sizeSpinner2);
	}

	/******************************************************************************/

	public void setLegPriceFields (SpinnerSkin.StyledPriceSpinner priceSpinner1, SpinnerSkin.StyledPriceSpinner priceSpinner2) {
		if (isDisposed()) { return; }
		leg1.setLegPriceField (priceSpinner1);
		leg2.setLegPriceField (priceSpinner2);
	}

	/******************************************************************************/

	public void setPairsPrefs (PairsTicketPrefs prefs) {
		// May be called repeatedly; each call reapplies every setting from the given object, and
		// later edits write back into that same object.
		if (isDisposed()) { return; }

		debug (0, "setPairsPrefs");

		this.prefs = prefs;

		// The old state is read before the flag changes, so only an off-to-on transition queues
		// the turn-on recalculation.
		boolean wasOff = isCalculatorOff();
		calculatorOn.set (prefs.isShowCalculator());
		boolean nowOn = isCalculatorOn();

		calculatorPanel.setVisible (prefs.isShowCalculator());

		NotionalValuePrice priceUsed = prefs.getNotionalValuePrice();
		if (priceUsed != null) {
			priceUsedCombo.setSelectedItem (priceUsed);
		}
		else {
			priceUsedCombo.setSelectedItem (NotionalValuePrice.Last);
		}

		// Resets to none first, so a ticket that is not a normal ticket always stays unlinked,
		// whatever the preferences say.
		linkDisabledRadio.setSelected (true);
		if (pairsTicket.isNormalTicket()) {
			if (prefs.isLinkLegsBySizeRatio()) {
				linkSizeRatioRadio.setSelected (true);
			}
			else if (prefs.isLinkLegsByNotionalValue()) {
				linkNotionalValueRadio.setSelected (true);
			}
		}

		// Applied to both legs before updateLinkRatioState, so any recalculation it starts already
		// uses the new increment and currency.
		leg1.setPreferences (prefs);
		leg2.setPreferences (prefs);

		// Runs even while the calculator is off; the field styling is applied, but the queued
		// recalculation is dropped by submitTask.
		updateLinkRatioState();

		// Queued after updateLinkRatioState has possibly queued its own task, so the turn-on
		// refresh runs last.
		if (wasOff && nowOn) {
			handleCalculatorTurnedOn();
		}
	}

	/******************************************************************************/

	public void globalPreferencesChanged() {
		handleGlobalPrefsChanged();
	}

	/******************************************************************************/

	public void setupUnwindChanged() {
		// Ignored while the calculator is off, so no refresh task is queued.
		if (isCalculatorOn()) {
			debug (0, "setupUnwindChanged");
			handleSetupUnwindChanged();
		}
	}

	/******************************************************************************/

	public JPanel getCalculatorPanel() { return calculatorPanel; }

	/******************************************************************************/

	public void clearFieldValues() {
		// Resets ratios to 1.0 and notional values to 0 without starting a recalculation, because
		// the setters detach the listeners while they write.
		if (isDisposed() || isCalculatorOff()) { return; }
		leg1.clearFieldValues();
		leg2.clearFieldValues();
		calculatorPanel.revalidate();
	}

	/******************************************************************************/

	private boolean isCalculatorOff() {
		return ! calculatorOn.get();
	}

	private boolean isCalculatorOn() {
		return calculatorOn.get();
	}

	/******************************************************************************/

	private void updateLinkRatioState() {
		if (isDisposed()) {
			return;
		}

		// Every highlighted field is first reset to the plain background, so switching modes never
		// leaves an old field tinted orange.
		Color origBG = LAFSettings.getTextBgColor();
		Color ratioBG = LAFTheme.blendColor (Color.ORANGE, origBG, 0.3, 0.7);

		leg1.sizeRatioSpinner.getTextField().setBackground (origBG);
		leg2.sizeRatioSpinner.getTextField().setBackground (origBG);

		leg1.valueRatioSpinner.getTextField().setBackground (origBG);
		leg2.valueRatioSpinner.getTextField().setBackground (origBG);

		// Only leg 1 is null-checked; the size spinners of both legs are set together through
		// setLegSizeFields.
		if (leg1.sizeSpinner != null) {
			leg1.sizeSpinner.getTextField().setBackground (origBG);
			leg2.sizeSpinner.getTextField().setBackground (origBG);
		}

		leg1.notionalValueSpinner.getTextField().setBackground (origBG);
		leg2.notionalValueSpinner.getTextField().setBackground (origBG);

		// Size-ratio mode makes the size ratios and sizes the inputs, shows the size link bracket
		// and tints those fields; the value ratio fields are disabled.
		if (linkSizeRatioRadio.isSelected()) {
			leg1.linkedSize.setLinked (true);
			leg2.linkedSize.setLinked (true);

			leg1.sizeRatioLabel.setEnabled (true);
			leg2.sizeRatioLabel.setEnabled (true);

			leg1.sizeRatioSpinner.setEnabled (true);
			leg2.sizeRatioSpinner.setEnabled (true);

			leg1.linkedValue.setLinked (false);
			leg2.linkedValue.setLinked (false);

			leg1.valueRatioLabel.setEnabled (false);
			leg2.valueRatioLabel.setEnabled (false);

			leg1.valueRatioSpinner.setEnabled (false);
			leg2.valueRatioSpinner.setEnabled (false);

			leg1.sizeRatioSpinner.getTextField().setBackground (ratioBG);
			leg2.sizeRatioSpinner.getTextField().setBackground (ratioBG);

			if (leg1.sizeSpinner != null) {
				leg1.sizeSpinner.getTextField().setBackground (ratioBG);
				leg2.sizeSpinner.getTextField().setBackground (ratioBG);
			}
		}
		else if (linkNotionalValueRadio.isSelected()) {
			leg1.linkedSize.setLinked (false);
			leg2.linkedSize.setLinked (false);

			leg1.sizeRatioLabel.setEnabled (false);
			leg2.sizeRatioLabel.setEnabled (false);

			leg1.sizeRatioSpinner.setEnabled (false);
			leg2.sizeRatioSpinner.setEnabled (false);

			leg1.linkedValue.setLinked (true);
			leg2.linkedValue.setLinked (true);

			leg1.valueRatioLabel.setEnabled (true);
			leg2.valueRatioLabel.setEnabled (true);

			leg1.valueRatioSpinner.setEnabled (true);
			leg2.valueRatioSpinner.setEnabled (true);

			leg1.valueRatioSpinner.getTextField().setBackground (ratioBG);
			leg2.valueRatioSpinner.getTextField().setBackground (ratioBG);

			leg1.notionalValueSpinner.getTextField().setBackground (ratioBG);
			leg2.notionalValueSpinner.getTextField().setBackground (ratioBG);
		}
		else { // none
			leg1.linkedSize.setLinked (false);
			leg2.linkedSize.setLinked (false);

			leg1.sizeRatioLabel.setEnabled (false);
			leg2.sizeRatioLabel.setEnabled (false);

			leg1.sizeRatioSpinner.setEnabled (false);
			leg2.sizeRatioSpinner.setEnabled (false);

			leg1.linkedValue.setLinked (false);
			leg2.linkedValue.setLinked (false);

			leg1.valueRatioLabel.setEnabled (false);
			leg2.valueRatioLabel.setEnabled (false);

			leg1.valueRatioSpinner.setEnabled (false);
			leg2.valueRatioSpinner.setEnabled (false);
		}

		// Stores the mode as 1 for size ratio, 2 for notional and 0 for none, then recalculates:
		// size mode spreads leg 1's size, notional mode spreads leg 1's value, and none only
		// refreshes the ratios.
		if (linkSizeRatioRadio.isSelected()) {
			prefs.setRatiosMode (1);
			handleLeg1SizeChanged();
		}
		else if (linkNotionalValueRadio.isSelected()) {
			prefs.setRatiosMode (2);
			handleLeg1NotionalChanged();
		}
		else { // isDisabled
			prefs.setRatiosMode (0);
			updateReadOnlyRatios();
		}
	}

	/*******************************************************************************************************************
	 * Events (processed asynchronously on an executor thread)
	 *******************************************************************************************************************/

	private void handleGlobalPrefsChanged () {
		// Each handle method only queues its run method through submitTask; the leg number is used
		// for log prefixes, and -1 means the task is not about one leg.
		submitTask (-1, "handleGlobalPrefsChanged", () -> runGlobalPrefsChanged());
	}

	private void handleLoadFromMonitoredPair (MonitoredPair mPair) {
		submitTask (-1, "handleLoadFromMonitoredPair", () -> runLoadFromMonitoredPair (mPair));
	}

	private void handleCalculatorTurnedOn () {
		submitTask (-1, "handleCalculatorTurnedOn", () -> runCalculatorTurnedOn());
	}

	private void handleSetupUnwindChanged () {
		submitTask (-1, "handleSetupUnwindChanged", () -> runSetupUnwindChanged());
	}

	private void handleLeg1SymbolDataChanged () {
		submitTask (1, "handleLeg1SymbolDataChanged", () -> runLeg1SymbolDataChanged());
	}

	private void handleLeg2SymbolDataChanged () {
		submitTask (2, "handleLeg2SymbolDataChanged", () -> runLeg2SymbolDataChanged());
	}

	private void handleLeg1SizeChanged () {
		submitTask (1, "handleLeg1SizeChanged", () -> runLeg1SizeChanged());
	}

	private void handleLeg2SizeChanged () {
		submitTask (2, "handleLeg2SizeChanged", () -> runLeg2SizeChanged());
	}

	private void handleLeg1NotionalChanged () {
		submitTask (1, "handleLeg1NotionalChanged", () -> runLeg1NotionalChanged());
	}

	private void handleLeg2NotionalChanged () {
		submitTask (2, "handleLeg2NotionalChanged", () -> runLeg2NotionalChanged());
	}

	private void handleLeg1RatioChanged () {
		submitTask (1, "handleLeg1RatioChanged", () -> runLeg1RatioChanged());
	}

	private void handleLeg2RatioChanged () {
		submitTask (2, "handleLeg2RatioChanged", () -> runLeg2RatioChanged());
	}

	private void handleApplyRefresh () {
		submitTask (-1, "handleApplyRefresh", () -> runApplyRefresh());
	}

	/**
	 * Checks the gate on the caller's thread so nothing is queued while the calculator is off or
	 * disposed.
	 */
	private void submitTask (int legNumber, String name, Runnable runnable) {
		if (isDisposed() || isCalculatorOff()) {
			return;
		}
		eventExecutor.submit (() -> {
			// Rechecked on the executor thread, because the calculator may have been turned off or
			// disposed while the task waited in the queue.
			if (isDisposed() || isCalculatorOff()) { return; } // recheck after queuing
			debug (legNumber, name + " inCalculate");
			// A flag still set from a timed-out task is only logged; the new task runs anyway.
			if (inCalculate.getAndSet (true)) {
				debug (legNumber, name + " called when already inCalculate");
			}
			try {
				// invokeAndWait runs the work on the Swing thread, but the completion callback may
				// come later through invokeLater after an FX conversion, which is why the loop
				// below waits on the flag rather than on this call.
				SwingUtilities.invokeAndWait (() -> runnable.run());
			}
			catch (Exception e) {
				StringOut.printException (e);
			}
			// wait until the calculation callbacks clear inCalculate, giving up after 3 seconds
			long elapsed = 0;
			// Polls every 20 ms; a chain that never clears the flag holds up the queue for about 3
			// seconds before the next task may start.
			long start = System.currentTimeMillis();
			while (inCalculate.get()) {
				try {
					Thread.sleep (20);
				}
				catch (Exception e) {
					StringOut.printException (e);
				}
				elapsed = System.currentTimeMillis() - start;
				if (elapsed >= 3000) {
					debug (legNumber, name + " inCalculate waited " + elapsed + " msec - not waiting anymore");
					break;
				}
			}
			debug (legNumber, name + " inCalculate done");
			// Cleared here as well, so a timed-out or failed chain does not block the next task's
			// wait.
			inCalculate.set (false);
		});
	}

	/******************************************************************************/

	private void runLoadFromMonitoredPair (MonitoredPair mPair) {
		// This method clears inCalculate itself on every path, since none of its steps ends in a
		// completion callback.
		if (mPair == null || isCalculatorOff() || isDisposed()) {
			inCalculate.set (false);
			return;
		}

		debug (0, "runLoadFromMonitoredPair");

		// Repeats the reset from preloadFromMonitoredPair, because other tasks may have changed
		// the ratios between the two calls.
		leg1.setLegSizeRatio (1.0);
		leg2.setLegSizeRatio (1.0);

		leg1.setLegValueRatio (1.0);
		leg2.setLegValueRatio (1.0);

		linkDisabledRadio.setSelected (true);

		Integer mode = (Integer) mPair.getAttribute ("LegsLinkedBy");

		// Unlinked pairs only get values back when they were saved by value; a pair saved by size
		// needs nothing here.
		if (mode == null || mode == 0) {
			Integer saveWhat = (Integer) mPair.getAttribute ("LinkedBySaveType");

			if (saveWhat != null) {
				if (saveWhat == 2) {
					Long value1 = mPair.getLegNotionalValue (0);
					Long value2 = mPair.getLegNotionalValue (1);
					if (value1 != null && value2 != null) {
						// If a leg still lacks symbol data, inValueOverride keeps the restored
						// values from being replaced by a size-to-notional pass once that leg's
						// symbol arrives.
						if (!areSymbolsLoaded()) {
							// both symbols don't exist or there is a partial load
							inValueOverride = true;
						}
						leg1.setLegNotionalValue (value1);
						leg2.setLegNotionalValue (value2);
					}
				}
				else if (saveWhat == 1) {
					// nothing is needed
				}
			}
		}
		else if (mode == 1) {
			// A missing saved ratio falls back to 1.0 through DEFAULT_RATIO.
			double ratio1 = mPair.getLegSizeRatio (0, DEFAULT_RATIO);
			double ratio2 = mPair.getLegSizeRatio (1, DEFAULT_RATIO);

			leg1.setLegSizeRatio (ratio1);
			leg2.setLegSizeRatio (ratio2);

			linkSizeRatioRadio.setSelected (true);
		}
		else if (mode == 2) {
			Long value1 = mPair.getLegNotionalValue (0);
			Long value2 = mPair.getLegNotionalValue (1);

			if (value1 != null && value2 != null) {
				// Same guard as in the unlinked case: restored values win over calculation until
				// both symbols are loaded.
				if (!areSymbolsLoaded()) {
					// both symbols don't exist or there is a partial load
					inValueOverride = true;
				}
				leg1.setLegNotionalValue (value1);
				leg2.setLegNotionalValue (value2);
			}

			linkNotionalValueRadio.setSelected (true);
		}

		// Restyles the fields for the restored mode and queues a fresh recalculation behind this
		// task; the queued work runs only after inCalculate is cleared below.
		updateLinkRatioState();
		inCalculate.set (false);
	}

	/******************************************************************************/

	private void runLeg1SymbolDataChanged () {
		// Runs when the subscribed symbol data arrives: the currency state and FX check are
		// refreshed first, so the recalculation sees whether a notional can be shown.
		leg1.symbolCurrencyChanged();

		// Works from notional to size when notional is the link mode, the user last edited a
		// value, or restored values are being kept; otherwise the current size gives the new
		// notional.
		if (linkNotionalValueRadio.isSelected() || lastEditedWasValue || inValueOverride) {
			runLeg1NotionalChanged();
		}
		else {
			runLeg1SizeChanged();
		}

		// Cleared only once both legs are loaded, so the first of two arriving symbols still keeps
		// the restored values.
		if (areSymbolsLoaded()) {
			inValueOverride = false; // trust calculations from now on
		}
	}

	/******************************************************************************/

	private void runLeg2SymbolDataChanged () {
		leg2.symbolCurrencyChanged();

		if (linkNotionalValueRadio.isSelected() || lastEditedWasValue || inValueOverride) {
			runLeg2NotionalChanged();
		}
		else {
			runLeg2SizeChanged();
		}

		if (areSymbolsLoaded()) {
			inValueOverride = false; // trust calculations from now on
		}
	}

	/******************************************************************************
	 * A size change...
	 *    compute a new notional for this leg
	 *    if ratio mode then update the other legs fields
	 *      compute the other leg by ratios
	 *      compute the other leg notional
	 *    else
	 *      update the read only ratios
	 */

	private void runLeg1SizeChanged () {
		debug (0, "runLeg1SizeChanged");

		// While restored values are kept, a size change does nothing except release the executor.
		if (inValueOverride) {
			inCalculate.set (false);
		}
		else {
			// Leg 1's notional is updated first; the callback then spreads the change to leg 2 in
			// the current mode, and every branch ends by clearing inCalculate.
			leg1.updateNotionalValueFromSize (() -> {
				if (linkSizeRatioRadio.isSelected()) {
					updateLeg2SizeUsingRatios();
					leg2.updateNotionalValueFromSize (() -> {
						updateReadOnlyRatios();
						inCalculate.set (false);
					});
				}
				else if (linkNotionalValueRadio.isSelected()) {
					updateLeg2NotionalUsingRatios();
					leg2.updateSizeFromNotionalValue (() -> {
						updateReadOnlyRatios();
						inCalculate.set (false);
					});
				}
				else { // none
					updateReadOnlyRatios();
					inCalculate.set (false);
				}
			});
		}
	}

	/******************************************************************************/

	private void runLeg2SizeChanged () {
		debug (0, "runLeg2SizeChanged");

		if (inValueOverride) {
			inCalculate.set (false);
		}
		else {
			leg2.updateNotionalValueFromSize (() -> {
				if (linkSizeRatioRadio.isSelected()) {
					updateLeg1SizeUsingRatios();
					leg1.updateNotionalValueFromSize (() -> {
						updateReadOnlyRatios();
						inCalculate.set (false);
					});
				}
				else if (linkNotionalValueRadio.isSelected()) {
					updateLeg1NotionalUsingRatios();
					leg1.updateSizeFromNotionalValue (() -> {
						updateReadOnlyRatios();
						inCalculate.set (false);
					});
				}
				else { // none
					updateReadOnlyRatios();
					inCalculate.set (false);
				}
			});
		}
	}

	/******************************************************************************/

	private void runLeg1NotionalChanged () {
		// Mirror of the size path: leg 1's size comes from its notional, then leg 2 follows,
		// either by size ratio or by copying the notional.
		debug (0, "runLeg1NotionalChanged");
		leg1.updateSizeFromNotionalValue (() -> {
			if (linkSizeRatioRadio.isSelected()) {
				updateLeg2SizeUsingRatios();
				leg2.updateNotionalValueFromSize (() -> {
					updateReadOnlyRatios();
					inCalculate.set (false);
				});
			}
			else if (linkNotionalValueRadio.isSelected()) {
				updateLeg2NotionalUsingRatios();
				leg2.updateSizeFromNotionalValue (() -> {
					updateReadOnlyRatios();
					inCalculate.set (false);
				});
			}
			else { // none
				updateReadOnlyRatios();
				inCalculate.set (false);
			}
		});
	}

	/******************************************************************************/

	private void runLeg2NotionalChanged () {
		debug (0, "runLeg2NotionalChanged");
		leg2.updateSizeFromNotionalValue (() -> {
			if (linkSizeRatioRadio.isSelected()) {
				updateLeg1SizeUsingRatios();
				leg1.updateNotionalValueFromSize (() -> {
					updateReadOnlyRatios();
					inCalculate.set (false);
				});
			}
			else if (linkNotionalValueRadio.isSelected()) {
				updateLeg1NotionalUsingRatios();
				leg1.updateSizeFromNotionalValue (() -> {
					updateReadOnlyRatios();
					inCalculate.set (false);
				});
			}
			else { // none
				updateReadOnlyRatios();
				inCalculate.set (false);
			}
		});
	}

	/******************************************************************************/

	private void runLeg1RatioChanged () {
		debug (0, "runLeg1RatioChanged");
		// In notional mode the value ratios are fixed at 1.0, so a ratio edit resyncs leg 2's
		// size, copies leg 2's notional to leg 1 and resizes leg 1.
		if (linkNotionalValueRadio.isSelected()) {
			leg2.updateSizeFromNotionalValue (() -> {
				updateLeg1NotionalUsingRatios();
				leg1.updateSizeFromNotionalValue (() -> {
					updateReadOnlyRatios();
					inCalculate.set (false);
				});
			});
		}
		else if (linkSizeRatioRadio.isSelected()) {
			// In size-ratio mode leg 1's size is rederived from leg 2's size using both ratios,
			// and leg 1's notional follows.
			updateLeg1SizeUsingRatios();
			leg1.updateNotionalValueFromSize (() -> {
				updateReadOnlyRatios();
				inCalculate.set (false);
			});
		}
		else {
			inCalculate.set (false);
		}
	}

	/******************************************************************************/

	private void runLeg2RatioChanged () {
		debug (0, "runLeg2RatioChanged");
		if (linkNotionalValueRadio.isSelected()) {
			leg1.updateSizeFromNotionalValue (() -> {
				updateLeg2NotionalUsingRatios();
				leg2.updateSizeFromNotionalValue (() -> {
					updateReadOnlyRatios();
					inCalculate.set (false);
				});
			});
		}
		else if (linkSizeRatioRadio.isSelected()) {
			updateLeg2SizeUsingRatios();
			leg2.updateNotionalValueFromSize (() -> {
				updateReadOnlyRatios();
				inCalculate.set (false);
			});
		}
		else {
			inCalculate.set (false);
		}
	}

	/******************************************************************************/

	private void runSetupUnwindChanged() {
		debug (0, "runSetupUnwindChanged");
		runApplyRefresh();
	}

	/******************************************************************************/

	private void runApplyRefresh () {
		// A refresh recomputes from leg 1 in a linked mode, so leg 1 is always the source after
		// the refresh button is pressed.
		if (linkSizeRatioRadio.isSelected()) {
			runLeg1SizeChanged();
		}
		else if (linkNotionalValueRadio.isSelected()) {
			runLeg1NotionalChanged();
		}
		else if (linkDisabledRadio.isSelected()) {
			// Unlinked legs refresh each leg separately, in the direction of the last edit,
			// chaining leg 1 and then leg 2 through callbacks.
			if (inValueOverride || lastEditedWasValue) {
				leg1.updateSizeFromNotionalValue (() -> leg2.updateSizeFromNotionalValue (() -> {
					updateReadOnlyRatios();
					inCalculate.set (false);
				}));
			}
			else {
				leg1.updateNotionalValueFromSize (() -> leg2.updateNotionalValueFromSize (() -> {
					updateReadOnlyRatios();
					inCalculate.set (false);
				}));
			}
		}
	}

	/******************************************************************************/

	private void runGlobalPrefsChanged() {
		// recalculate both notional values from the current sizes
		leg1.updateNotionalValueFromSize (() -> leg2.updateNotionalValueFromSize (() -> {
			// In the linked modes the callbacks in the run methods maintain the ratios, so only
			// the unlinked display is recomputed here.
			if (linkDisabledRadio.isSelected()) {
				updateReadOnlyRatios();
			}
			inCalculate.set (false);
		}));
	}

	/******************************************************************************/

	private void runCalculatorTurnedOn() {
		debug (0, "runCalculatorTurnedOn");

		// Turning on always treats size as the last edit, so notionals follow the sizes already on
		// the ticket.
		setLastEditedWasSize();

		if (linkDisabledRadio.isSelected()) {
			leg1.updateNotionalValueFromSize (() -> leg2.updateNotionalValueFromSize (() -> {
				updateReadOnlyRatios();
				inCalculate.set (false);
			}));
		}
		else {
			// Goes through the normal size path, so in notional mode leg 2's size is rederived
			// from leg 1's value.
			runLeg1SizeChanged(); // so ratios match sizes
		}
	}

	/******************************************************************************/
	/******************************************************************************/

	/*****************************************************************************
	 * update size using ratios with leg2 the source
	 */

	private void updateLeg1SizeUsingRatios() {
		Long size1;
		Long size2 = leg2.getLegSize();
		Double ratio2 = leg2.getLegSizeRatio();
		Double ratio1 = leg1.getLegSizeRatio();

		// With leg 2 at 300 and ratios leg 1 1.0 and leg 2 2.0, leg 1 becomes 1.0 * 300 / 2.0 +
		// 0.5 = 150.5, truncated to 150; a null size, a null ratio or a zero source ratio leaves
		// leg 1 unchanged.
		size1 = calculateOther (size2, ratio2, ratio1);
		if (size1 != null) {
			leg1.setLegSize (size1);
		}
	}

	/******************************************************************************
	 * update size using ratios with leg1 the source
	 */

	private void updateLeg2SizeUsingRatios() {
		Long size2;
		Long size1 = leg1.getLegSize();
		Double ratio1 = leg1.getLegSizeRatio();
		Double ratio2 = leg2.getLegSizeRatio();

		// With leg 1 at 500 and ratios leg 1 2.5 and leg 2 1.0, leg 2 becomes 1.0 * 500 / 2.5 +
		// 0.5 = 200.5, truncated to 200.
		size2 = calculateOther (size1, ratio1, ratio2);
		if (size2 != null) {
			leg2.setLegSize (size2);
		}
	}

	/*****************************************************************************
	 * update notional using absolute value with leg2 the source
	 */

	private void updateLeg1NotionalUsingRatios() {
		Long value2 = leg2.getLegNotionalValue();
		// Copies leg 2's notional as it is, so both legs carry the same value; an empty leg 2
		// field gives null, which setLegNotionalValue ignores.
		leg1.setLegNotionalValue (value2);
	}

	/*****************************************************************************
	 * update notional using absolute value with leg1 the source
	 */

	private void updateLeg2NotionalUsingRatios() {
		Long value1 = leg1.getLegNotionalValue();
		leg2.setLegNotionalValue (value1);
	}

	/******************************************************************************/

	private void updateReadOnlyRatios() {
		// With this false, the updates below keep leg 2's ratio at 1.0 and express leg 1 relative
		// to it.
		boolean normalizeLeg1 = false; // hard wired

		if (linkDisabledRadio.isSelected()) {
			// update size ratios for diagnostic info
			// update value ratios for diagnostic info
			updateReadOnlySizeRatios (normalizeLeg1);
			updateReadOnlyValueRatios (normalizeLeg1);
		}
		else if (linkSizeRatioRadio.isSelected()) {
			// size ratios are inputs, so only the value ratios are updated
			updateReadOnlyValueRatios (normalizeLeg1);
		}
		else if (linkNotionalValueRadio.isSelected()) {
			// value ratios are inputs, so only the size ratios are updated
			updateReadOnlySizeRatios (normalizeLeg1);
		}
	}

	/******************************************************************************/

	private void updateReadOnlySizeRatios(boolean normalizeLeg1) {
		Long size1 = leg1.getLegSize();
		Long size2 = leg2.getLegSize();
		// Sizes 500 and 200 give leg 1 the ratio 200 * ... no: calculateOtherRatio(1.0, 200, 500)
		// = 500 * 1.0 / 200 = 2.5, so leg 1 shows 2.5 and leg 2 shows 1.0; an empty size or a zero
		// leg 2 size gives null and both ratios stay as they were.
		Double ratio1 = DEFAULT_RATIO;
		Double ratio2 = DEFAULT_RATIO;
		if (normalizeLeg1) {
			ratio2 = calculateOtherRatio (ratio1, size1, size2);
		}
		else {
			ratio1 = calculateOtherRatio (ratio2, size2, size1);
		}

		if (ratio1 != null && ratio2 != null) {
			leg1.setLegSizeRatio (ratio1);
			leg2.setLegSizeRatio (ratio2);
		}
	}

	/*****************************************************************************/

	private void updateReadOnlyValueRatios(boolean normalizeLeg1) {
		Long value1 = leg1.getLegNotionalValue();
		Long value2 = leg2.getLegNotionalValue();
		Double ratio1 = DEFAULT_RATIO;
		Double ratio2 = DEFAULT_RATIO;

		if (normalizeLeg1) {
			ratio2 = calculateOtherRatio (ratio1, value1, value2);
		}
		else {
			// Same scheme on notional values, e.g. 30000 and 10000 would give leg 1 a ratio of
			// 3.0; setLegValueRatio replaces whatever it is given with 1.0, so the displayed value
			// ratios stay at 1.0.
			ratio1 = calculateOtherRatio (ratio2, value2, value1);
		}

		if (ratio1 != null && ratio2 != null) {
			leg1.setLegValueRatio (ratio1);
			leg2.setLegValueRatio (ratio2);
		}
	}

	/******************************************************************************/

	private class Leg implements NSymbolChangedListener {
		/**
		 * legNumber is 1 or 2 and picks which handle method an event calls; legIndex is legNumber
		 * - 1 and is the index the ticket uses for the leg's side.
		 */
		private final int legNumber;
		private final int legIndex;

		private JLabel sizeRatioLabel  = new InsetLabel (SIZE_RATIO_LABEL);
		private JLabel valueRatioLabel = new InsetLabel (VALUE_RATIO_LABEL);
		private JLabel valueLabel = new InsetLabel (NOTIONAL_LABEL);

		/**
		 * Bracket shown beside the two legs' linked fields; updateLinkRatioState shows it only in
		 * the matching mode.
		 */
		private VerticalFieldLink linkedSize = new VerticalFieldLink();
		private VerticalFieldLink linkedValue = new VerticalFieldLink();

		private SpinnerSkin.StyledSizeSpinner sizeSpinner = null;
		private SpinnerSkin.StyledPriceSpinner priceSpinner = null;

		private SpinnerSkin.StyledNumberSpinner sizeRatioSpinner = null;
		private SpinnerSkin.StyledNumberSpinner valueRatioSpinner = null;

		private CurrencyLabel prefCurrencyLabel = new CurrencyLabel (EMPTY);
		private SpinnerSkin.StyledSizeSpinner notionalValueSpinner;
		private SpinnerModel notionalValueSpinnerModel;

		private ToolBarButton applyNotionalButton;

		/**
		 * Resolved from the symbol's data when a symbol is set, and compared with the preferred
		 * notional currency before every conversion.
		 */
		private Currency legSymbolCurrency = null;

		/**
		 * legSymbolData is the subscribed data delivered by the portfolio listener;
		 * tmpLegSymbolData is the data passed in directly and is used until the subscribed copy
		 * arrives.
		 */
		private SymbolData legSymbolData = null;
		private SymbolData tmpLegSymbolData = null;

		/**
		 * -1 means no size or value has been recorded, so the next edit event is never dropped as
		 * a repeat.
		 */
		private long lastSizeSet = -1;
		private long lastNotionalValue = -1;

		private Double lastSizeRatioSet = null;
		private Double lastValueRatioSet = null;

		/**
		 * Recomputed by initRoundingPrefs before each rounding, so these starting values are only
		 * defaults.
		 */
		private String roundingBehaviorSetting = "oe.default.rounding.none";
		private int roundingQuantityValue = 100;

		private SizeRatioListener sizeRatioListener;
		private ValueRatioListener valueRatioListener;
		private NotionalListener notionalListener;
		private SizeListener sizeListener;
		private PriceListener priceListener;

		/**************************************************************************/

		Leg (int legNumber) {
			this.legNumber = legNumber;
			this.legIndex  = legNumber-1;
			initLeg();
		}

		/**************************************************************************/

		private void initLeg () {
			// Ratios run from 0 to 1,000,000 in steps of 0.1, showing up to four decimal places.
			sizeRatioSpinner = SpinnerSkin.createStyledNumberSpinner (SpinnerSkin.Style.NORMAL, 4, "#0.0###", new NumberSpinner.NeoSpinnerNumberModel (1.0, 0.0, 1e6, 0.1, false));
			sizeRatioSpinner.setValue (1.0); // default value
			sizeRatioSpinner.setName ("leg" + (legIndex+1) + ".field.sizeRatio");

			valueRatioSpinner = SpinnerSkin.createStyledNumberSpinner (SpinnerSkin.Style.NORMAL, 4, "#0.0###", new NumberSpinner.NeoSpinnerNumberModel (1.0, 0.0, 1e6, 0.1, false));
			valueRatioSpinner.setValue (1.0); // default value
			valueRatioSpinner.setName ("leg" + (legIndex+1) + ".field.sizeRatio");

			// Notional values run from 0 to 999,999,999 and may be left empty; an empty field
			// reads back as null in getLegNotionalValue.
			notionalValueSpinner = SpinnerSkin.createStyledSizeSpinner (SpinnerSkin.Style.NORMAL, 7);
			notionalValueSpinner.setMinimum (0.0);
			notionalValueSpinner.setMaximum (999_999_999.0);
			notionalValueSpinner.setColumns (7);
			notionalValueSpinner.setRoundLotIncrement (1000.0);
			notionalValueSpinner.setAllowEmptyValue (true);
			notionalValueSpinner.setNotionalValueFieldSettings (true, true);
			notionalValueSpinner.setName ("field.notionalValue");
			notionalValueSpinnerModel = notionalValueSpinner.getModel();

			String filename = "images/SVG/grefresh.svg";
			Icon imageIcon  = ImageUtil.loadNSVGIcon ("/com/rentazo/fa/resources/" + filename, LAFSettings.getToolBarIconHeight(), LAFSettings.getTextFgColor());

			applyNotionalButton = new ToolBarButton (imageIcon, null);
			applyNotionalButton.setToolTipText (APPLY_TOOLTIP);
			applyNotionalButton.setFocusable (false);
			applyNotionalButton.setName ("button.applyNotionalValue");
			// Each leg builds its own refresh button, but only leg 1's is placed on the panel.
			applyNotionalButton.addActionListener (e -> handleApplyRefresh());

			notionalListener = new NotionalListener();
			sizeRatioListener = new SizeRatioListener();
			valueRatioListener = new ValueRatioListener();
			sizeListener = new SizeListener();
			priceListener = new PriceListener();

			// The size and price listeners are attached later, once the ticket hands over those
			// spinners.
			addNotionalListeners();
			addRatioListeners();
		}

		public void dispose() {
			// Unregisters from whichever symbol data is current, the subscribed one or else the
			// temporary one.
			PortfolioData portfolioData = UserData.getMasterUser().getPortfolio();
			SymbolData currentSD = getCurrentSymbolData();
			if (portfolioData != null && currentSD != null) {
				portfolioData.removeSymbolChangedListener (currentSD, this);
			}

			removeNotionalListeners();
			removeRatioListeners();
			removeSizeListeners();
			removePriceListeners();
		}

		/**************************************************************************/

		public void setLegSizeField (SpinnerSkin.StyledSizeSpinner sizeSpinner) {
			this.sizeSpinner = sizeSpinner;
			addSizeListeners();
		}

		public void setLegPriceField (SpinnerSkin.StyledPriceSpinner priceSpinner) {
			this.priceSpinner = priceSpinner;
			addPriceListener();
		}

		public void setPreferences (PairsTicketPrefs prefs) {
			// The currency is cleared first, so with null preferences the label shows no currency.
			prefCurrencyLabel.setCurrency (null);

			if (prefs != null) {
				// The step size is set on the model only when it is a SpinnerNumberModel; the
				// round-lot increment is set on the spinner in every case.
				if (notionalValueSpinnerModel instanceof SpinnerNumberModel) {
					((SpinnerNumberModel) notionalValueSpinnerModel).setStepSize (prefs.getNotionalSpinnerIncrement());
				}

				notionalValueSpinner.setRoundLotIncrement    (prefs.getNotionalSpinnerIncrement());
				notionalValueSpinner.setNotionalValueFieldSettings (prefs.isNotionalMultiplierEnabled(), true);
				notionalValueSpinner.setEnableRoundingAlert (false);
				prefCurrencyLabel.setCurrency (getNotionalCurrencyName());
			}
		}

		/******************************************************************************/

		private String getNotionalCurrencyName() {
			String name = null;
			if (prefs != null) {
				Currency prefCurrency = prefs.getNotionalValueCurrency();
				if (prefCurrency != null) {
					name = prefCurrency.getName();
				}
			}
			return name;
		}

		/******************************************************************************/

		public void clearFieldValues() {
			// Writes through the setters, which detach the listeners, so clearing fires no
			// recalculation.
			setLegSizeRatio (DEFAULT_RATIO);
			setLegValueRatio (DEFAULT_RATIO);
			clearFxRateNotSupported();
			setLegNotionalValue (0L);
		}

		/******************************************************************************/

		private void addRatioListeners() {
			sizeRatioListener .addEditListeners();
			valueRatioListener.addEditListeners();
		}

		private void removeRatioListeners() {
			sizeRatioListener .removeEditListeners();
			valueRatioListener.removeEditListeners();
		}

		/******************************************************************************/

		private void addNotionalListeners () {
			notionalListener.addEditListeners();
		}

		private void removeNotionalListeners() {
			notionalListener.removeEditListeners();
		}

		/******************************************************************************/

		private void addSizeListeners() {
			sizeListener.addEditListeners();
		}

		private void removeSizeListeners() {
			sizeListener.removeEditListeners();
		}

		/******************************************************************************/

		private void addPriceListener() {
			priceListener.addEditListeners();
		}

		private void removePriceListeners() {
			priceListener.removeEditListeners();
		}

		/******************************************************************************/

		private void setFxRateNotSupported() {
			// Clearing the text makes getLegNotionalValue return null, so later saves, ratio
			// updates and copies skip this leg until a conversion succeeds.
			notionalValueSpinner.setEnabled (false);
			notionalValueSpinner.getTextField().setText (EMPTY);
			prefCurrencyLabel.setText (NO_FX_RATE);
			prefCurrencyLabel.setCurrency (null);
		}

		/******************************************************************************/

		private void clearFxRateNotSupported() {
			notionalValueSpinner.setEnabled (true);
			prefCurrencyLabel.setText (EMPTY);
			prefCurrencyLabel.setCurrency (getNotionalCurrencyName());
		}

		/******************************************************************************/
		/*                                                                            */
		/******************************************************************************/

		public SymbolData getCurrentSymbolData() {
			// Falls back to the temporary data so calculations can start before the subscription
			// delivers its copy.
			SymbolData sd = legSymbolData;
			if (sd == null)
				sd = tmpLegSymbolData;
			return sd;
		}

		/******************************************************************************/
		/*                                                                            */
		/******************************************************************************/

		public void subscribeSymbolData (SymbolData inSymbolData) {
			/*
			 * If the new symbol has a subscribed symbol string, subscribe to portfolio data.
			 */

			SymbolData prevSD = getCurrentSymbolData();

			// The subscribed copy is dropped at once, so until the portfolio listener delivers the
			// new one the leg works from the data passed in.
			legSymbolData = null;
			tmpLegSymbolData = inSymbolData;

			// The currency comes from the passed-in data right away, before any subscription
			// result arrives.
			updateLegSymbolCurrency (inSymbolData);

			PortfolioData portfolioData = UserData.getMasterUser().getPortfolio();

			if (inSymbolData != null) {
				String subscribedSymbolString = null;

				if (inSymbolData != null) {
					subscribedSymbolString = inSymbolData.getSubscribedSymbolString();
				}

				// Without a subscribed symbol string no listener is added, so
				// setSubscribedLegSymbolData is never called and no recalculation is queued for
				// this symbol.
				if (subscribedSymbolString != null && subscribedSymbolString.length() > 0) {
					portfolioData.addSymbolChangedListener (new SymbologyInfo (subscribedSymbolString), this);
				}
			}

			// The new listener is added before the previous one is removed.
			if (prevSD != null) {
				portfolioData.removeSymbolChangedListener (prevSD, this);
			}
		}

		/**************************************************************************/

		/*****************************************************************************
		 * Called when the subscribed symbol data arrives: resets the last values
		 * seen and queues a recalculation for this leg.
		 */

		private void setSubscribedLegSymbolData (SymbolData symbolData) {
			// Forgets the last values seen, so the first edit after a symbol change is not dropped
			// as a repeat of a value set for the old symbol.
			lastSizeSet = -1;
			lastNotionalValue = -1;
			lastSizeRatioSet = null;
			lastValueRatioSet = null;

			legSymbolData = symbolData;

			if (legNumber == 1) {
				handleLeg1SymbolDataChanged();
			}
			else {
				handleLeg2SymbolDataChanged();
			}
		}

		/**************************************************************************/

		public void updateLegSymbolCurrency (SymbolData symbolData) {
			if (symbolData != null) {
				legSymbolCurrency = Currencies.getCurrencyByName (getSymbolCurrencyName (symbolData));
			}
			else {
				legSymbolCurrency = null;
			}
		}

		/******************************************************************************/

		private void symbolCurrencyChanged() {
			// A currency whose ID is none_key is treated as no currency: the notional field is
			// disabled and emptied, and the label shows the no-currency note.
			boolean haveSymbolCurrency = legSymbolCurrency != null && !"none_key".equals (legSymbolCurrency.getID());
			if (haveSymbolCurrency) {
				notionalValueSpinner.setEnabled (true);
				prefCurrencyLabel.setText (EMPTY);
				prefCurrencyLabel.setCurrency (getNotionalCurrencyName());
				checkFxConversionRate();
			}
			else {
				notionalValueSpinner.setEnabled (false);
				notionalValueSpinner.getTextField().setText (EMPTY);
				if (prefCurrencyLabel != null) {
					prefCurrencyLabel.setText (NO_CURRENCY);
					prefCurrencyLabel.setCurrency (null);
				}
			}
		}

		/******************************************************************************/

		private String getSymbolCurrencyName (SymbolData symbolData) {
			String symbolCurrencyName = null;
			if (symbolData != null) {
				// The formatted string of attribute 258, upper-cased, is the name looked up in
				// Currencies; a missing attribute gives null.
				SymbolAttributeData sad = symbolData.getAttribute (258);
				if (sad != null) {
					String formattedString = sad.getFormattedString();
					if (formattedString != null) {
						symbolCurrencyName = formattedString.toUpperCase();
					}
				}
			}
			return symbolCurrencyName;
		}

		/******************************************************************************/

		private double getPriceForCalculations() {
			Double price = null;

			SymbolData sd = getCurrentSymbolData();

			if (prefs != null && prefs.getNotionalValuePrice() != null && sd != null) {
				// Buy sides use the buy price of the chosen pricing, sell sides the sell price,
				// and any other side the plain price.
				int legSide = pairsTicket.getLegSide (legIndex);

				if (OEFieldTradeType.isBuyType (legSide)) {
					price = prefs.getNotionalValuePrice().getBuyPrice (sd);
				}
				else if (OEFieldTradeType.isSellType (legSide)) {
					price = prefs.getNotionalValuePrice().getSellPrice (sd);
				}
				else {
					price = prefs.getNotionalValuePrice().getPrice (sd);
				}
			}

			// A missing price becomes 0.0, which every caller then treats as "cannot calculate".
			if (price == null) {
				price = 0.0;
			}

			if (isZero (price)) {
				debug (legNumber, "Warning! notional value price field is 0.0");
			}

			return price;
		}

		/******************************************************************************/

		@Override
		public int getChangeTypeMask() {
			// Mask 1 matches the event bit checked in symbolChanged below.
			return 1;
		}

		/******************************************************************************/

		@Override
		public void symbolChanged (SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
			if (isDisposed()) { return; }

			int eventType = event.getType();

			// Only events with bit 1 set replace the leg's symbol data and queue a recalculation.
			if ((eventType & 1) == 1) {
				setSubscribedLegSymbolData (event.getSymbolData());
			}
		}

		/*****************************************************************************
		 * Size to notional.
		 * Compute a new notional from the current size field.
		 * Does nothing if the size field isn't filled or currency information is missing.
		 * Converts to the preferred notional currency when it differs from the
		 * symbol currency.
		 */

		public void updateNotionalValueFromSize (OperationComplete listener) {
			boolean isValid = true;
			SymbolData symbolData = null;
			Currency prefCurrency = null;
			Currency symbolCurrency = null;
			boolean haveCurrencies = false;
			boolean isSameCurrency = false;
			double price = 0.0;
			Long size = null;

			debug (legNumber, "updateNotionalValueFromSize");

			// Every invalid case below still runs the listener, so the chain goes on and
			// inCalculate is cleared.
			if (isDisposed() || isCalculatorOff()) {
				isValid = false;
			}
			if (isValid) {
				// Reads the edit text, so a number being typed counts before it is committed.
				size = getLegSize(); // returns null if not a valid number
				if (size == null) {
					debug (legNumber, "ignore update notional value from size (size is null)");
					isValid = false;
				}
			}
			if (isValid) {
				symbolData = getCurrentSymbolData();
				if (symbolData == null) {
					debug (legNumber, "ignore update notional value from size (current symbol data is null)");
					isValid = false;
				}
			}
			if (isValid) {
				price = getPriceForCalculations();
				if (isZero (price)) {
					debug (legNumber, "ignore update notional value from size (price field is 0.0)");
					isValid = false;
				}
			}
			if (isValid) {
				prefCurrency = prefs.getNotionalValueCurrency();
				symbolCurrency = legSymbolCurrency;
				// Both currencies must be present and not none_key; isSameCurrency decides between
				// a direct result and an FX conversion.
				haveCurrencies = prefCurrency != null && ! ("none_key".equals (prefCurrency.getID()))
								 && symbolCurrency != null && ! ("none_key".equals (symbolCurrency.getID()));
				isSameCurrency = haveCurrencies && prefCurrency.compareTo (symbolCurrency) == 0;
				if (!haveCurrencies) {
					debug (legNumber, "ignore update notional value from size (missing currency information)");
					isValid = false;
				}
			}

			// Runs the listener synchronously and leaves the notional field untouched.
			if (!isValid) {
				// complete and return
				listener.run();
				return;
			}
			else {
				debug (legNumber, "begin update notional value from size");
			}

			debug (legNumber, "size " + size + ", price " + price + ", updating notional value");
			// For a stock, size 200 at price 50.25 gives 10050; for a futures contract the product
			// is scaled by tick value over tick increment before any currency conversion.
			double inValue = getFuturesAdjustedNotionalValue (price * size, price, true, symbolData);

			// Same currency: the value is written now and the chain continues synchronously.
			if (isSameCurrency) {
				setNotionalValue (isSameCurrency, true, inValue, inValue, symbolCurrency, prefCurrency, size);
				// complete and return
				listener.run();
			}
			else {
				// snapshot the values used by the asynchronous fx callback
				SymbolData fSymbolData = symbolData;
				Currency fPrefCurrency = prefCurrency;
				Currency fSymbolCurrency = symbolCurrency;
				boolean fIsSameCurrency = isSameCurrency;
				Long fSize = size;

				// Converts from the symbol currency into the preferred one; the listener runs only
				// after the FX callback, so inCalculate stays set while the conversion is pending.
				Currencies.convertCurrency (inValue, fSymbolData.getSubscribedSymbolString(), symbolCurrency.getName(), prefCurrency.getName(), true, new Currencies.FxRateListener() {
					@Override
					public void handleFxRateEvent (final Currencies.FxRateEvent event) {
						if (isDisposed()) { return; }

						// The result is moved onto the Swing thread before touching the fields.
						SwingUtilities.invokeLater (() -> {
							boolean fxRateSupported = false;
							double adjValue = inValue;
							if (event.getError() == 0) {
								adjValue = event.getConvertedPrice();
								// A converted amount within 1e-9 of the input counts as no rate
								// unless the input was zero, so an unchanged amount leaves the
								// notional marked as unconvertible.
								if (!isEqual (adjValue, inValue) || isZero (inValue)) {
									debug (legNumber, "converted " + inValue + " " + fSymbolCurrency.getName() + " to " + adjValue + " " + fPrefCurrency.getName() + " using rate " + event.getConversionRate());
									fxRateSupported = true;
								}
							}
							setNotionalValue (fIsSameCurrency, fxRateSupported, inValue, adjValue, fSymbolCurrency, fPrefCurrency, fSize);
							// complete and return
							listener.run();
						});
					}
				});
			}
		}

		/******************************************************************************/

		// For futures, scales between a price * size value and a notional value using
		// tick value / tick increment; reverse goes from price * size to notional

		private double getFuturesAdjustedNotionalValue (double value, double price, boolean reverse, SymbolData symbolData) {
			// Without symbol data, or for a symbol that is not futures-related, the value passes
			// through unchanged.
			if (symbolData == null) {
				return value;
			}

			double adjValue = value;

			boolean isFutureInstrumentType = SymbolDataUtil.isFuturesRelated (symbolData);

			if (isFutureInstrumentType) {
				double tickValue = OEUtil.getTickValue (symbolData);
				double tickIncrement = symbolData.getTickIncrement (price);

				// For example, tick value 12.5 and tick increment 0.25 at price 4500: 2 contracts
				// give 9000 * 12.5 / 0.25 = 450000, and the forward direction turns 450000 back
				// into 9000, which divided by the price gives 2 again.
				if (!isZero (tickIncrement) && !isZero (tickValue)) {
					if (!reverse) {
						adjValue = value * tickIncrement / tickValue;
					}
					else {
						adjValue = value * tickValue / tickIncrement;
					}
				}
			}

			return adjValue;
		}

		/******************************************************************************/

		/*****************************************************************************
		 * Notional to size.
		 * Compute a new size from the current notional value.
		 * Converts the notional to the symbol currency when it differs from the
		 * preferred notional currency, computes the quantity and rounds it.
		 */

		private void updateSizeFromNotionalValue (OperationComplete listener) {
			boolean isValid = true;
			SymbolData symbolData = null;
			Currency prefCurrency = null;
			Currency symbolCurrency = null;
			boolean haveCurrencies = false;
			boolean isSameCurrency = false;
			double price = 0.0;

			debug (legNumber, "updateSizeFromNotionalValue");

			if (isDisposed() || isCalculatorOff()) {
				isValid = false;
			}
			if (isValid) {
				symbolData = getCurrentSymbolData();
				if (symbolData == null) {
					debug (legNumber, "ignore update size from notional value (current symbol data is null)");
					isValid = false;
				}
			}
			if (isValid) {
				price = getPriceForCalculations();
				if (isZero (price)) {
					debug (legNumber, "ignore update size from notional value (price field is 0.0)");
					isValid = false;
				}
			}
			if (isValid) {
				prefCurrency = prefs.getNotionalValueCurrency();
				symbolCurrency = legSymbolCurrency;
				haveCurrencies = prefCurrency != null && ! ("none_key".equals (prefCurrency.getID()))
								 && symbolCurrency != null && ! ("none_key".equals (symbolCurrency.getID()));
				isSameCurrency = haveCurrencies && prefCurrency.compareTo (symbolCurrency) == 0;
				if (!haveCurrencies) {
					debug (legNumber, "ignore update size from notional value (missing currency information)");
					isValid = false;
				}
			}

			if (!isValid) {
				// complete and return
				listener.run();
				return;
			}
			else {
				debug (legNumber, "begin update size field from notional value");
			}

			// An empty notional field counts as 0, which leads to a size of 0.
			Long prefValueLong = getLegNotionalValue();
			double prefValue = prefValueLong == null ? 0.0 : prefValueLong;

			// Same currency: no FX step; the quantity is the adjusted notional divided by the
			// price, truncated, then rounded by the order defaults.
			if (isSameCurrency) {
				clearFxRateNotSupported();

				if (!isZero (price)) {
					double value = getFuturesAdjustedNotionalValue (prefValue, price, false, symbolData);
					// For example, 10000 at price 33 gives 303 after truncation, and "nearest"
					// with a rounding quantity of 100 makes it 300.
					long qty = (long) (value / price);
					long roundedQty = getRoundedValue (qty);
					debug (legNumber, "set size field to " + roundedQty + " based on value " + value);
					setLegSize (roundedQty);
				}

				// complete and return
				listener.run();
			}
			else {
				// snapshot the values used by the asynchronous fx callback
				Currency fPrefCurrency = prefCurrency;
				Currency fSymbolCurrency = symbolCurrency;
				double fPrice = price;
				SymbolData fSymbolData = symbolData;

				// The opposite direction to updateNotionalValueFromSize: from the preferred
				// currency into the symbol currency, using the same price snapshot inside the
				// callback.
				Currencies.convertCurrency (prefValue, fSymbolData.getSubscribedSymbolString(), prefCurrency.getName(), symbolCurrency.getName(), true, new Currencies.FxRateListener() {
					@Override
					public void handleFxRateEvent (Currencies.FxRateEvent event) {
						if (isDisposed()) { return; }

						SwingUtilities.invokeLater (() -> {
							boolean fxRateSupported = false;
							double adjValue = prefValue;

							if (event.getError() == 0) {
								adjValue = event.getConvertedPrice();
								if (!isEqual (adjValue, prefValue) || isZero (prefValue)) {
									debug (legNumber, "converted " + prefValue + " " + fPrefCurrency.getName() + " to " + adjValue + " " + fSymbolCurrency.getName() + " using rate " + event.getConversionRate());
									fxRateSupported = true;
								}
							}

							// On failure the size is left as it was and the notional field is
							// emptied and disabled; the listener still runs so the chain
							// completes.
							if (! (fxRateSupported)) {
								debug (legNumber, "unable to convert " + prefValue + " " + fPrefCurrency.getName() + " to " + fSymbolCurrency.getName());
								setFxRateNotSupported();
							}
							else {
								clearFxRateNotSupported();

								double value = getFuturesAdjustedNotionalValue (adjValue, fPrice, false, fSymbolData);
								long qty = (long) (value / fPrice);
								long roundedQty = getRoundedValue (qty);
								debug (legNumber, "set size field to " + roundedQty + " based on value " + value);
								setLegSize (roundedQty);
							}

							// complete and return
							listener.run();
						});
					}
				});
			}
		}

		/******************************************************************************/

		private void checkFxConversionRate() {
			if (isDisposed()) { return; }

			// if no symbol then don't bother checking
			SymbolData sd = getCurrentSymbolData();
			if (sd == null || prefs == null) {
				return;
			}

			Currency prefCurrency = prefs.getNotionalValueCurrency();
			Currency symbolCurrency = legSymbolCurrency;
			boolean haveCurrencies = prefCurrency != null && ! ("none_key".equals (prefCurrency.getID()))
									 && symbolCurrency != null && ! ("none_key".equals (symbolCurrency.getID()));
			boolean isDifferentCurrencies = haveCurrencies && prefCurrency.compareTo (symbolCurrency) != 0;
			// Only checks whether a rate exists, by converting a sample amount of 1000; the result
			// is used just to switch the not-supported display on or off.
			if (isDifferentCurrencies) {
				// test with any value, let's use 1000
				final double inValue = 1000;

				Currencies.convertCurrency (inValue, sd.getSubscribedSymbolString(), symbolCurrency.getName(), prefCurrency.getName(), true, new Currencies.FxRateListener() {
					@Override
					public void handleFxRateEvent (final Currencies.FxRateEvent event) {
						if (isDisposed()) { return; }

						boolean fxRateSupported = false;
						double adjValue = inValue;
						// Same rule as the other conversions: an unchanged amount counts as no
						// rate.
						if (event.getError() == 0) {
							adjValue = event.getConvertedPrice();
							if (!isEqual (adjValue, inValue) || isZero (inValue)) {
								fxRateSupported = true;
							}
						}
						if (!fxRateSupported) {
							debug (legNumber, "unable to convert " + prefCurrency.getName() + " to " + symbolCurrency.getName());
							setFxRateNotSupported();
						}
						else {
							debug (legNumber, "convert " + symbolCurrency.getName() + " to " + prefCurrency.getName() + " -> rate " + event.getConversionRate());
							clearFxRateNotSupported();
						}
					}
				});
			}
		}

		/******************************************************************************/

		private class SizeRatioListener implements IncrementActionListener, ChangeListener {
			/**
			 * Listens for increment actions; the change listener is also registered but does
			 * nothing.
			 */
			private void addEditListeners() {
				if (sizeRatioSpinner != null) {
					sizeRatioSpinner.addIncrementActionListener (this);
					sizeRatioSpinner.addChangeListener (this);
				}
			}

			private void removeEditListeners() {
				if (sizeRatioSpinner != null) {
					sizeRatioSpinner.removeIncrementActionListener (this);
					sizeRatioSpinner.removeChangeListener (this);
				}
			}

			@Override
			public void incrementActionPerformed (IncrementEvent e) {
				debug (legNumber, "Ratio Spinner increment event");
				doEvent();
			}

			/**
			 * Plain model changes are ignored, so only increment actions start a recalculation.
			 */
			@Override
			public void stateChanged (ChangeEvent e) { }

			private void doEvent() {
				if (isCalculatorOff()) { debug (legNumber, "ignore size ratio change (calculator is off)"); return; }

				if (sizeRatioSpinner == null) { debug (legNumber, "ignore size ratio change (ratio spinner is null)"); return; }

				Double ratio = getLegSizeRatio();
				if (ratio == null) { debug (legNumber, "ignore size ratio change (ratio is null)"); return; }

				// A ratio equal to the last one set by code or by the user is not resubmitted.
				if (lastSizeRatioSet != null && ratio == lastSizeRatioSet) { debug (legNumber, "ignore size ratio change (same as last ratio) " + ratio); return; }

				lastSizeRatioSet = ratio;

				if (legNumber == 1) {
					handleLeg1RatioChanged();
				}
				else {
					handleLeg2RatioChanged();
				}
			}
		}

		/******************************************************************************/

		private class ValueRatioListener implements IncrementActionListener, ChangeListener {
			private void addEditListeners() {
				if (valueRatioSpinner != null) {
					valueRatioSpinner.addIncrementActionListener (this);
					valueRatioSpinner.addChangeListener (this);
				}
			}

			private void removeEditListeners() {
				if (valueRatioSpinner != null) {
					valueRatioSpinner.removeIncrementActionListener (this);
					valueRatioSpinner.removeChangeListener (this);
				}
			}

			@Override
			public void incrementActionPerformed (IncrementEvent e) {
				debug (legNumber, "Ratio Spinner increment event");
				doEvent();
			}

			@Override
			public void stateChanged (ChangeEvent e) { }

			private void doEvent() {
				if (isCalculatorOff()) { debug (legNumber, "ignore value ratio change (calculator is off)"); return; }

				if (valueRatioSpinner == null) { debug (legNumber, "ignore value ratio change (ratio spinner is null)"); return; }

				Double ratio = getLegValueRatio();
				if (ratio == null) { debug (legNumber, "ignore value ratio change (ratio is null)"); return; }

				if (lastValueRatioSet != null && ratio == lastValueRatioSet) { debug (legNumber, "ignore value ratio change (same as last ratio) " + ratio); return; }

				lastValueRatioSet = ratio;

				if (legNumber == 1) {
					handleLeg1RatioChanged();
				}
				else {
					handleLeg2RatioChanged();
				}
			}
		}

		/******************************************************************************/

		private class SizeListener implements IncrementActionListener, ChangeListener {
			private void addEditListeners() {
				if (sizeSpinner != null) {
					sizeSpinner.addIncrementActionListener (this);
					sizeSpinner.addChangeListener (this);
				}
			}

			private void removeEditListeners() {
				if (sizeSpinner != null) {
					sizeSpinner.removeIncrementActionListener (this);
					sizeSpinner.removeChangeListener (this);
				}
			}

			@Override
			public void incrementActionPerformed (IncrementEvent e) {
				debug (legNumber, "Size Spinner increment event");
				doEvent();
			}

			@Override
			public void stateChanged (ChangeEvent e) { }

			private void doEvent() {
				if (isCalculatorOff()) { debug (legNumber, "ignore size change (calculator is off)"); return; }

				if (sizeSpinner == null) { debug (legNumber, "ignore size change (size spinner is null)"); return; }

				// While the spinner commits its text, the event is ignored.
				if (sizeSpinner.isCommitting()) { debug (legNumber, "ignore size change (size spinner is committing)"); return; }

				Long size = getLegSize();
				if (size == null) { debug (legNumber, "ignore size change (size is null)"); return; }

				// A size equal to the last one seen is dropped, unless nothing has been recorded
				// yet (-1).
				if (size == lastSizeSet && (lastSizeSet != -1)) { debug (legNumber, "ignore size change (same as last size) " + size); return; }

				setLastEditedWasSize();
				lastSizeSet = size;

				debug (legNumber, "handle size change to " + size);

				if (legNumber == 1) {
					handleLeg1SizeChanged();
				}
				else {
					handleLeg2SizeChanged();
				}
			}
		}

		/******************************************************************************/

		private class NotionalListener implements IncrementActionListener {
			/**
			 * Only increment actions are watched on the notional field; no change listener is
			 * added.
			 */
			private void addEditListeners() {
				notionalValueSpinner.addIncrementActionListener (this);
			}

			private void removeEditListeners() {
				notionalValueSpinner.removeIncrementActionListener (this);
			}

			@Override
			public void incrementActionPerformed (IncrementEvent e) {
				if (isCalculatorOff()) { debug (legNumber, "ignore notional value change (calculator is off)"); return; }

				if (notionalValueSpinner == null) { debug (legNumber, "ignore notional value change (notional spinner is null)"); return; }

				if (notionalValueSpinner.isCommitting()) { debug (legNumber, "ignore notional value change (notional spinner is committing)"); return; }

				Long value = getLegNotionalValue();
				if (value == null) { debug (legNumber, "ignore notional value change (value is null)"); return; }

				if (value == lastNotionalValue && (lastNotionalValue != -1)) { debug (legNumber, "ignore notional value change (same as last value) " + value); return; }

				setLastEditedWasValue();
				lastNotionalValue = value;

				debug (legNumber, "handle notional value change to " + value);

				if (legNumber == 1) {
					handleLeg1NotionalChanged();
				}
				else {
					handleLeg2NotionalChanged();
				}
			}
		}

		/******************************************************************************/

		private class PriceListener implements IncrementActionListener, ChangeListener {
			private void addEditListeners() {
				if (priceSpinner != null) {
					priceSpinner.addIncrementActionListener (this);
					priceSpinner.addChangeListener (this);
				}
			}
			private void removeEditListeners() {
				if (priceSpinner != null) {
					priceSpinner.removeIncrementActionListener (this);
					priceSpinner.removeChangeListener (this);
				}
			}
			@Override
			public void incrementActionPerformed (IncrementEvent e) {
				debug (legNumber, "Price Spinner increment event");
				doEvent();
			}
			@Override
			public void stateChanged (ChangeEvent e) { }

			private void doEvent() {
				if (isCalculatorOff()) { return; }

				if (priceSpinner != null) {
					// price changes currently trigger no recalculation
				}
			}
		}

		/******************************************************************************/

		private long getRoundedValue (long inQuantity) {
			// Rounds to a multiple of the order-default quantity, and only when that quantity is
			// greater than 1. With a quantity of 100: "nearest" turns 1250 into 1200 (remainder 50
			// is not above 50) and 1251 into 1300. "up" turns 1201 into 1300 and leaves 1200 as
			// it is. "down" turns 1299 into 1200. "none" and unknown settings leave the quantity
			// unchanged.
			long roundedQuantity = inQuantity;
			// The order defaults are reread on each call, so a change to them applies to the next
			// rounding.
			initRoundingPrefs();
			final int rounding = roundingQuantityValue;

			// A rounding quantity of 1 or less returns the quantity unchanged whatever the
			// behaviour setting.
			if (rounding > 1) {
				switch (roundingBehaviorSetting) {
					case "oe.default.rounding.nearest": {
						// The remainder is compared with half the quantity as a double, so for a
						// quantity of 100 a remainder of exactly 50 rounds down.
						if ( (inQuantity % rounding) > (rounding / 2.0))
							roundedQuantity = inQuantity / rounding * rounding + rounding;
						else
							roundedQuantity = inQuantity / rounding * rounding;
						break;
					}

					case "oe.default.rounding.up": {
						if ((inQuantity % rounding) != 0)
							roundedQuantity = inQuantity / rounding * rounding + rounding;
						break;
					}

					case "oe.default.rounding.down": {
						roundedQuantity = inQuantity / rounding * rounding;
						break;
					}

					case "oe.default.rounding.none":
					default: {
						break;
					}
				}
			}
			return roundedQuantity;
		}

		/*****************************************************************************/

		private void initRoundingPrefs() {
			// Reset first, so when no defaults or no default set exist, rounding is off.
			roundingBehaviorSetting = "oe.default.rounding.none";
			roundingQuantityValue = 100;
			OrderEntryDefaults oeDefaults = OESettingsData.getDefaults();
			if (oeDefaults != null) {
				SymbolData sd = getCurrentSymbolData();
				OrderDefaultSet orderDefaultSet = oeDefaults.getOrderDefaultSet (sd);
				if (orderDefaultSet != null) {
					roundingBehaviorSetting = orderDefaultSet.getProperty ("oe.default.rounding.behavior", "oe.default.rounding.none");
					if (!"oe.default.rounding.none".equals (roundingBehaviorSetting)) {
						// The quantity is either a fixed value from the defaults or, by default,
						// the symbol's attribute 2352; when that is missing or zero, the default
						// order size is used, and 100 if that is missing too.
						String roundingQuantitySetting = orderDefaultSet.getProperty ("oe.default.rounding.quantity.string", "oe.default.rounding.quantity.lot.string");
						switch (roundingQuantitySetting) {
							case "oe.default.rounding.quantity.static.string": {
								roundingQuantityValue = orderDefaultSet.getIntProperty ("oe.default.rounding.quantity.static.value", 100);
								break;
							}
							case "oe.default.rounding.quantity.lot.string":
							default: {
								// Relies on the caller having checked that symbol data exists
								// before rounding.
								SymbolAttributeData roundLotSize = sd.getAttribute (2352);
								if (roundLotSize != null && ((Long) roundLotSize.getValue()).intValue() != 0) {
									roundingQuantityValue = ((Long) roundLotSize.getValue()).intValue();
								}
								else {
									roundingQuantityValue = orderDefaultSet.getIntProperty ("oe.default.size", 100);
								}
								break;
							}
						}
					}
				}
			}
		}

		/******************************************************************************/

		private void setNotionalValue (boolean isSameCurrency, boolean fxRateSupported, double inValue, double adjValue, Currency symbolCurrency, Currency prefCurrency, long size) {
			// A callback arriving after the calculator is turned off or disposed leaves the fields
			// as they are.
			if (isDisposed() || isCalculatorOff()) {
				return;
			}

			long value;

			// Same currency uses the unconverted value; otherwise the converted one is used,
			// passed through Util.strictRound with zero places and then cast to long.
			if (isSameCurrency) {
				value = (long) Util.strictRound (inValue, 0);
			}
			else if (fxRateSupported) {
				value = (long) Util.strictRound (adjValue, 0);
			}
			else {
				value = -1; // garbage
			}

			// Focus is noted before the write so that a user typing in the field has the new value
			// selected afterwards.
			boolean hadFocus = notionalValueSpinner.hasFocus() || notionalValueSpinner.getTextField() != null && notionalValueSpinner.getTextField().hasFocus();

			if (!isSameCurrency && !fxRateSupported) {
				debug (legNumber, "unable to convert " + inValue + " " + symbolCurrency.getName() + " to " + prefCurrency.getName());
				setFxRateNotSupported();
			}
			else {
				clearFxRateNotSupported();
				setLegNotionalValue (value);
				if (hadFocus) {
					notionalValueSpinner.selectAll();
				}
			}
		}

		/******************************************************************************/
		/*                                                                            */
		/******************************************************************************/

		/*****************************************************************************
		 * Sets the size ratio without firing the ratio listeners.
		 */

		public void setLegSizeRatio (Double ratio) {
			if (sizeRatioSpinner == null || ratio == null) {
				return;
			}
			// Recorded before writing, so a later increment event with this same ratio is dropped
			// by the ratio listener.
			lastSizeRatioSet = ratio;
			// The listeners are detached around the write so that setting a value from code does
			// not queue another recalculation.
			removeRatioListeners();
			sizeRatioSpinner.setValue (ratio);
			addRatioListeners();
		}

		/******************************************************************************/

		/*****************************************************************************
		 * Returns the ratio rounded to six decimal places, or null if it is zero.
		 */

		public Double getLegSizeRatio() {
			Double ratio = null;

			// A spinner value that is not a Number, or that rounds to zero, gives null, which
			// makes calculateOther and the saves skip this leg.
			if (sizeRatioSpinner != null) {
				Object value = sizeRatioSpinner.getValue();
				if (value instanceof Number) {
					double val = ((Number) value).doubleValue();
					val = PairsPricer.roundValue (val, 6); // format ratio to six decimal places to reduce round trip error
					// For example, a ratio of 0.0000004 rounds to 0 at six places and is treated
					// as no ratio.
					if (!isZero (val)) {
						ratio = val;
					}
				}
			}

			return ratio;
		}

		/******************************************************************************/

		public void setLegValueRatio (Double ratio) {
			// value ratios are currently always 1.0
			ratio = DEFAULT_RATIO;
			if (valueRatioSpinner == null || ratio == null) {
				return;
			}
			// Rounded to six places before it is stored, the same way getLegSizeRatio rounds what
			// it reads.
			double val = PairsPricer.roundValue (ratio, 6); // format ratio to six decimal places to reduce round trip error
			ratio = val;
			lastValueRatioSet = ratio;
			removeRatioListeners();
			valueRatioSpinner.setValue (ratio);
			addRatioListeners();
		}

		public Double getLegValueRatio() {
			// value ratios are currently always 1.0
			return DEFAULT_RATIO;
		}

		/*****************************************************************************
		 *****************************************************************************
		 **   SIZE & NOTIONAL                                                          *
		 **   SIZE & NOTIONAL                                                          *
		 **   SIZE & NOTIONAL                                                          *
		 *****************************************************************************/

		public void setLegSize (Long size) {
			// Also records lastSizeSet, so an echo event with this size from the spinner is
			// dropped.
			if (sizeSpinner == null || size == null) { return; }
			lastSizeSet = size;
			removeSizeListeners();
			sizeSpinner.setValue (size);
			addSizeListeners();
		}

		public Long getLegSize() {
			Long size = null;

			if (sizeSpinner != null) {
				// Reads the edit text as an integer, so a half-typed or non-numeric entry gives
				// null and calculations that need a size are skipped.
				Integer value = sizeSpinner.getCurrentEditTextAsInteger();
				if (value != null) {
					size = value.longValue();
				}
			}

			return size;
		}

		/******************************************************************************/
		/******************************************************************************/

		public void setLegNotionalValue (Long value) {
			// A null value is ignored, which is how copying from a leg with an empty field leaves
			// this leg unchanged.
			if (notionalValueSpinner == null || value == null) { return; }
			debug (legNumber, "setLegNotionalValue " + value);
			lastNotionalValue = value;
			removeNotionalListeners();
			notionalValueSpinner.setValue (value);
			addNotionalListeners();
		}

		/******************************************************************************/

		public Long getLegNotionalValue() {
			Long value = null;

			if (notionalValueSpinner != null) {
				// Empty text means no value even when the model still holds a number.
				String text = notionalValueSpinner.getTextField().getText();
				if (text != null && text.length() > 0) {
					Object valueObject = notionalValueSpinner.getValue();
					if (valueObject instanceof java.lang.Number) {
						value = ((Number) valueObject).longValue();
					}
				}
			}

			return value;
		}
	}

	/*******************************************************************************************************************
	 *******************************************************************************************************************
	 **
	 **   UI Utils
	 **
	 *******************************************************************************************************************
	 *******************************************************************************************************************/

	private class CurrencyLabel extends JLabel {
		/**
		 * The label text and currency are kept apart so either can change without losing the
		 * other; both are shown as currency, a space, then the label.
		 */
		private String myLabel    = null;
		private String myCurrency = null;

		/***********************************************************************************************************************/

		// shows the currency name followed by the label text

		CurrencyLabel (String text) {
			setText (text);
			setBorder (BorderFactory.createEmptyBorder());
		}

		/***********************************************************************************************************************/

		@Override
		public void setText (String text) {
			if (text != null) {
				text = text.trim();
			}
			myLabel = text;
			doSetText();
		}

		/***********************************************************************************************************************/

		public void setCurrency (String currency) {
			if (currency != null) {
				currency = currency.trim();
			}
			myCurrency = currency;
			doSetText();
		}

		/***********************************************************************************************************************/

		private void doSetText() {
			if (myLabel == null) {
				myLabel = EMPTY;
			}
			if (myCurrency == null) {
				myCurrency = EMPTY;
			}

			// With no currency the prefix is a single space, so the not-supported notes appear as
			// " (no fx rate)" or " (no currency)".
			String prefix = myCurrency + SPACE;

			// Drops a prefix the label already carries, so setting the same text again does not
			// repeat the currency.
			if (myLabel.startsWith (prefix)) {
				myLabel = myLabel.substring (prefix.length());
			}

			super.setText (prefix + myLabel);
			revalidate();
		}
	}

	/********************************************************************************************************************/
	/********************************************************************************************************************/
	/********************************************************************************************************************/

	private static void debug (int legNumber, String text) {
		// Logging is on if the system property is set or the dev level is 2 or more; leg numbers
		// of 0 and -1 both print without a leg prefix.
		boolean debug = DEBUG;

		if (StringOut.getDevLevel() >= 2) {
			debug = true;
		}

		if (debug) {
			if (legNumber > 0) {
				StringOut.println ("Pairs Ticket - " + CALCULATOR_TITLE + " - " + "Leg " + legNumber + " - " + text);
			}
			else {
				StringOut.println ("Pairs Ticket - " + CALCULATOR_TITLE + " - " + text);
			}
		}
	}

	/********************************************************************************************************************/

	private static Long calculateOther (Long valueA, Double ratioA, Double ratioB) {
		if (valueA == null || ratioA == null || ratioB == null) {
			return null;
		}
		if (isZero (ratioA)) {
			return null; // not defined
		}
		// Adding 0.5 before the cast rounds halves up for positive results: 150.5 becomes 150, but
		// 150.6 becomes 151.
		double valueBDouble = ratioB * valueA / ratioA + 0.5; // 'cause cast truncates
		long valueBLong = (long) valueBDouble;
		return valueBLong;
	}

	/********************************************************************************************************************/

	private static Double calculateOtherRatio (Double ratioA, Long valueOrSizeA, Long valueOrSizeB) {
		if (ratioA == null || valueOrSizeA == null || valueOrSizeB == null) {
			return null;
		}

		if (valueOrSizeA == 0) {
			return null;
		}
		// For ratio 1.0, A = 200 and B = 500 this gives 2.5; a zero A returns null instead of
		// dividing by zero.
		double ratioBDouble = valueOrSizeB * ratioA / valueOrSizeA;
		return ratioBDouble;
	}

	/*****************************************************************************
	 * True if the value is within 1e-9 of zero.
	 */

	private static boolean isZero (double value) {
		return value > -0.000000001 && value < 0.000000001;
	}

	/******************************************************************************/

	private static boolean isEqual (double value1, double value2) {
		// The tolerance is absolute, so two large notionals that differ by a tiny fraction still
		// compare as different.
		double diff = value1 - value2;
		return isZero (diff);
	}

	/*****************************************************************************/

	private static void initInsets (AbstractButton radioOrCheckBox) {
		// Zero margins on every side so radio buttons line up with the labels in the form layout.
		NSwingUtils.setMargin (radioOrCheckBox, new Insets (0, 0, 0, 0));
	}

	/*******************************************************************************************************************/

	private class InsetLabel extends NLabel {
		InsetLabel (String text) {
			setText (text);
		}

		@Override
		public void setText (String text) {
			// Pads non-empty text with a space at each end; text already starting with a space is
			// left alone, so padded text set again is not padded twice.
			if (text != null && text.length() > 0 && text.charAt (0) != ' ') {
				text = " " + text + " ";
			}
			super.setText (text);
		}
	}

	/*******************************************************************************************************************/

	private class VerticalFieldLink extends JLabel {
		VerticalFieldLink() {
			// A 5 by 2 pixel label with a matte border on the top, left and bottom draws a small
			// bracket joining the fields beside it.
			setPreferredSize (new Dimension (5, 2));
			setBorder (BorderFactory.createMatteBorder (1, 1, 1, 0, LAFSettings.getWindowBorderColor()));
		}

		/**
		 * Linking only shows or hides the bracket; it does not change any field.
		 */
		private void setLinked (boolean flag) {
			setVisible (flag);
		}
	}

	/*******************************************************************************************************************/

	private interface OperationComplete extends Runnable {}
}
