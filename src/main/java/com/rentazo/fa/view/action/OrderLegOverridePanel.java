/*
 * Swing panel that shows one leg of a multi-leg order as a grid of size, price, offset, account,
 * instruction and optional clearing-broker editors, and writes edits back into that leg. The
 * owning MultiLegConfirmPanel supplies the symbol and the multi-order action while the panel is
 * built. orderLegChanged either loads a leg, enabling the editors and then narrowing each one to
 * what the action's attributes permit and allow to change, or clears the panel when the shown leg
 * is cleared. The update button copies the fields into the shared OrderLegInfo and notifies
 * SingleOrderEditListeners, while each leg event also notifies DestinationChangedListeners.
 * Listeners between fields keep price, display price and peg offset consistent, and keep display
 * and minimum-fill sizes within the order size.
 */
package com.rentazo.fa.view.action;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.FeatureData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEInstruction;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.defaultactions.MultiOrderAction;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.NumberSpinner;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.INCAIncrementMinFillEditor;
import com.rentazo.fa.view.oe.INCAIncrementReserveEditor;
import com.rentazo.fa.view.oe.OrderEntryView;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.oe.renderers.AllAccountRenderer;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.PanelBorderDisplayer;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultFocusManager;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Provides the ability to update information about a single Multileg order
 * within a GUI. This panel should have a group of orders sent to it using the
 * orderLegChanged method. The selected order can be updated using the different
 * fields available. If no order is selected all fields are disabled.
 *
 */
@SuppressWarnings( { "MagicNumber" })
public class OrderLegOverridePanel extends JPanel implements OrderLegChangeListener, ActionListener {

	protected static FontList fontList;
	// Base font for the controls; addComponents gives the spinners a size derived from it by
	// ScaleUtil, while the account and instruction combos use it unscaled.
	protected static Font defaultFont = FontList.getMasterList().getFont("Button");

	private static final int SPINNER_COLUMNS = 7;

	// Localized texts for the label constants below are read once during class initialization, so
	// a missing key makes getString throw MissingResourceException and class initialization fails.
	protected static ResourceBundle theStringBundle = ResourceBundle.getBundle(DefaultActionsLangBundle.class
			.getName());

	protected static final String SIZE_LABEL = theStringBundle.getString("OLOP_SizeLabel");
	protected static final String PRICE_LABEL = theStringBundle.getString("OLOP_PriceLabel");
	protected static final String DISP_PRICE_LABEL = theStringBundle.getString("OLOP_DisplayPriceLabel");
	protected static final String HELD_LABEL = theStringBundle.getString("OLOP_Held");
	protected static final String STOP_PRICE_LABEL = theStringBundle.getString("OLOP_StopPriceLabel");
	protected static final String DISPLAY_LABEL = theStringBundle.getString("OLOP_DisplayLabel");
	protected static final String MIN_FILL_LABEL = theStringBundle.getString("OLOP_MinFillLabel");
	protected static final String PEG_OFFSET_LABEL = theStringBundle.getString("OLOP_PegOffsetLabel");
	protected static final String DISC_OFFSET_LABEL = theStringBundle.getString("OLOP_DiscretionaryOffsetLabel");
	protected static final String DISC_QTY_LABEL = theStringBundle.getString("OLOP_DiscretionaryQtyLabel");
	protected static final String ACCOUNT_LABEL = theStringBundle.getString("OLOP_AccountLabel");
	protected static final String UPDATE_LABEL = theStringBundle.getString("OLOP_UpdateLabel");
	protected static final String INSTRUCTION_LABEL = theStringBundle.getString("OLOP_InstructionLabel");
	
	protected static final String EMPTY_STRING = "";
    public static final String LOAD = null;
    
	protected PriceIncrementEditor priceSpinner;
	protected PriceIncrementEditor dispPriceSpinner;
	protected PriceIncrementEditor stopPriceSpinner;
	protected PriceIncrementEditor pegOffsetSpinner;
	protected PriceIncrementEditor discrOffsetSpinner;
	protected SizeIncrementEditor sizeSpinner;
	protected SizeIncrementEditor discrQtySpinner;
	protected INCAIncrementReserveEditor displaySpinner;
	protected INCAIncrementMinFillEditor minFillSpinner;
	protected AccountComboBox accountCB;
	protected ClearingBrokerPanel clearingBrokerPanel;
	protected JComboBox instructionCB;
	protected NColoredButton updateButton;

	private JLabel sizeLabel;
	private JLabel priceLabel;
	private JLabel dispPriceLabel;
	private JLabel stopPriceLabel;
	private JLabel displayLabel;
	private JLabel minFillLabel;
	private JLabel pegOffsetLabel;
	private JLabel discrOffsetLabel;
	private JLabel discrQtyLabel;
	private JLabel accountLabel;
	private JLabel instructionLabel;

	private java.util.List<SingleOrderEditListener> listenerList;
	private java.util.List<DestinationChangedListener> destListenerList;

	// When true, addComponents draws panel borders through PanelBorderDisplayer; it starts false
	// and nothing in this class changes it.
	private boolean showPanels = false;
	// Index of the leg being edited, or -1 when none; orderLegChanged compares clear events
	// against it, and triggerOrderEditEvent sends it with each update.
	protected int selectedIndex = -1;
	// Leg currently shown; actionPerformed writes the edited fields into this object in place, and
	// the account listener reads its destination.
	protected OrderLegInfo orderLegInfo;

	// Tick size for the price-type editors, 0.01 until setDefaults reads the per-symbol setting.
	private double priceIncrement = 0.01;
	private int sizeIncrement = 100;
	private double oldDispPrice = 0.0d;
	// Last peg offset text written by the price and display-price listeners; it is compared
	// case-insensitively so an unchanged offset is not written again.
	private String oldPegOffsetString = EMPTY_STRING;

	// Supplies the symbol and the multi-order action; addComponents reads both while building, so
	// it must be non-null when the panel is constructed.
	protected MultiLegConfirmPanel myOwningPanel;
	private SymbolData symbolData;

	// The listener lists are created before addComponents, and the panel ends up disabled until a
	// leg is selected.
	public OrderLegOverridePanel(MultiLegConfirmPanel myOwningPanel) {
		this.myOwningPanel = myOwningPanel;
		listenerList = new ArrayList<SingleOrderEditListener>();
		destListenerList = new ArrayList<DestinationChangedListener>();
		addComponents();
		setBorder(BorderFactory.createCompoundBorder(ViewDefaults.getTitleBorder(null), BorderFactory.createEmptyBorder(0, 5, 0, 2)));
	}

	// Applies per-symbol tick settings to the editors; a null or blank symbol leaves the current
	// increments untouched.
	protected void setDefaults(String symbol) {
		if (symbol != null && symbol.trim().length() > 0) {
			try {
				OrderEntryDefaults defaults = OESettingsData.getDefaults();

				// Tick size and tick multiplier come from the symbol's custom defaults, with 0.01
				// and 1 passed as the fallback values.
				priceIncrement = CustomDefaultsUtil.getDoubleProperty(symbolData, defaults, defaults, "oe.default.decimal.adjust", 0.01);

				int priceMultiplier = CustomDefaultsUtil.getIntProperty(symbolData, defaults, defaults, "oe.default.tick.multiplier", 1);

				// Size-type editors take their step from the symbol data with lot-size spinning
				// on, while the five price-type editors get the same tick size, multiplier and
				// symbol.
				sizeSpinner.setLotSizeSpinning(true);
				sizeSpinner.setIncrement(symbolData);

				priceSpinner.setIncrementMultiplier(priceMultiplier);
				priceSpinner.setSymbolData(symbolData);
				priceSpinner.setIncrement(priceIncrement);
				dispPriceSpinner.setIncrement(priceIncrement);
				dispPriceSpinner.setSymbolData(symbolData);
				dispPriceSpinner.setIncrementMultiplier(priceMultiplier);
				stopPriceSpinner.setIncrement(priceIncrement);
				stopPriceSpinner.setSymbolData(symbolData);
				stopPriceSpinner.setIncrementMultiplier(priceMultiplier);

				displaySpinner.setLotSizeSpinning(true);
				displaySpinner.setIncrement(symbolData);
				minFillSpinner.setLotSizeSpinning(true);
				minFillSpinner.setIncrement(symbolData);

				pegOffsetSpinner.setIncrement(priceIncrement);
				pegOffsetSpinner.setSymbolData(symbolData);
				pegOffsetSpinner.setIncrementMultiplier(priceMultiplier);
				discrOffsetSpinner.setIncrement(priceIncrement);
				discrOffsetSpinner.setSymbolData(symbolData);
				discrOffsetSpinner.setIncrementMultiplier(priceMultiplier);
				discrQtySpinner.setLotSizeSpinning(true);
				discrQtySpinner.setIncrement(symbolData);

			} catch (Exception e) {
				// The exception is printed and swallowed, so editors configured before the failure
				// keep their new settings and the rest keep their old ones.
				StringOut.printException(e);
			}
		}
	}

	// Looks up the symbol only when the owning panel has none, reading it from the order action's
	// attributes under a fixed key and pushing a SymbolData found there through setSymbolData;
	// otherwise nothing changes here.
	private void findSymbol() {
		SymbolData symbolData = myOwningPanel.getSymbolData();
		if (symbolData == null) {
			NeoAction action = myOwningPanel.getOrderAction();
			if (action != null) {
				OrderAttributes attributes = (OrderAttributes) action.getAttributes();
				if (attributes != null) {
					Object temp = attributes.get(65335);
					if (temp instanceof SymbolData) {
						symbolData = (SymbolData) temp;
						setSymbolData(symbolData);
					}
				}
			}

		}
	}

	// Creates the editors and labels, wires the cross-field listeners, builds the account,
	// clearing-broker and instruction controls, and lays everything out in a three-column form.
	@SuppressWarnings("MagicNumber")
	protected void addComponents() {

		Font newfont = defaultFont.deriveFont(ScaleUtil.deriveSizeFloat(12));

		sizeSpinner = new SizeIncrementEditor(SPINNER_COLUMNS);
		sizeSpinner.setFont(newfont);
		priceSpinner = new PriceIncrementEditor(false, SPINNER_COLUMNS);
		priceSpinner.setFont(newfont);
		dispPriceSpinner = new PriceIncrementEditor(false, SPINNER_COLUMNS);
		dispPriceSpinner.setFont(newfont);
		stopPriceSpinner = new PriceIncrementEditor(false, SPINNER_COLUMNS);
		stopPriceSpinner.setFont(newfont);
		displaySpinner = new INCAIncrementReserveEditor();
        displaySpinner.setColumns(SPINNER_COLUMNS);
		displaySpinner.setFont(newfont);
		minFillSpinner = new INCAIncrementMinFillEditor();
        minFillSpinner.setColumns(SPINNER_COLUMNS);
		minFillSpinner.setFont(newfont);
		pegOffsetSpinner = new PriceIncrementEditor(false, SPINNER_COLUMNS);
		pegOffsetSpinner.setFont(newfont);
		discrOffsetSpinner = new PriceIncrementEditor(false, SPINNER_COLUMNS);
		discrOffsetSpinner.setFont(newfont);
		discrQtySpinner = new SizeIncrementEditor(SPINNER_COLUMNS);
		discrQtySpinner.setFont(newfont);

		// Runs after all nine editors exist, because setSymbolData and setDefaults configure them.
		findSymbol();

		sizeLabel = new JLabel(SIZE_LABEL);
		priceLabel = new JLabel(PRICE_LABEL);
		dispPriceLabel = new JLabel(DISP_PRICE_LABEL);
		stopPriceLabel = new JLabel(STOP_PRICE_LABEL);
		displayLabel = new JLabel(DISPLAY_LABEL);
		minFillLabel = new JLabel(MIN_FILL_LABEL);
		pegOffsetLabel = new JLabel(PEG_OFFSET_LABEL);
		discrOffsetLabel = new JLabel(DISC_OFFSET_LABEL);
		discrQtyLabel = new JLabel(DISC_QTY_LABEL);
		accountLabel = new JLabel(ACCOUNT_LABEL);
		instructionLabel = new JLabel(INSTRUCTION_LABEL);

		sizeLabel.setHorizontalAlignment(SwingConstants.CENTER);
		priceLabel.setHorizontalAlignment(SwingConstants.CENTER);
		dispPriceLabel.setHorizontalAlignment(SwingConstants.CENTER);
		stopPriceLabel.setHorizontalAlignment(SwingConstants.CENTER);
		displayLabel.setHorizontalAlignment(SwingConstants.CENTER);
		minFillLabel.setHorizontalAlignment(SwingConstants.CENTER);
		pegOffsetLabel.setHorizontalAlignment(SwingConstants.CENTER);
		discrOffsetLabel.setHorizontalAlignment(SwingConstants.CENTER);
		discrQtyLabel.setHorizontalAlignment(SwingConstants.CENTER);
		accountLabel.setHorizontalAlignment(SwingConstants.CENTER);
		instructionLabel.setHorizontalAlignment(SwingConstants.CENTER);

		// The size and discretionary-qty editors each get their own SizeIncrementActionListener,
		// so each keeps its own previous size for the focus-advance check.
		sizeSpinner.addIncrementActionListener(new SizeIncrementActionListener(sizeSpinner));
        sizeSpinner.getSizeTextField().addFocusListener(new SizeFocusListener());

		priceSpinner.addIncrementActionListener(new IncrementActionListener() {

			public void incrementActionPerformed(IncrementEvent e) {
				priceSpinner.warnOnInvalidPriceText(true);
			}

		});

		// Recomputes the peg offset as display price minus price, rounded to four places; e.g.
		// price 10.00 and display price 10.05 give 0.05. The offset is written only when the peg
		// field is already non-zero and the text differs from the last value written, so a zero
		// peg offset stays zero.
		priceSpinner.addChangeListener(new ChangeListener() {

			public void stateChanged(ChangeEvent e) {
				// Don't change when the peg or dsp qtys are changing
				if ((e.getSource() != pegOffsetSpinner) && (e.getSource() != discrOffsetSpinner)) {
					double currPriceValue = priceSpinner.getPrice();
					double currDispPriceValue = dispPriceSpinner.getPrice();
					double newPegAndDispOffsetValue = currDispPriceValue - currPriceValue;
					newPegAndDispOffsetValue = generalizedRound(newPegAndDispOffsetValue, 4);

					Double newValue = new Double(newPegAndDispOffsetValue);
					String newValueString = newValue.toString();

					if (!newValueString.equalsIgnoreCase(oldPegOffsetString) && (pegOffsetSpinner.getDouble() != 0.0d)) {
						oldPegOffsetString = newValueString;
						pegOffsetSpinner.setText(newValueString);
					}
				}
			}
		});


		// Lowering the minimum lets the display price hold negative values, as is also done for
		// the peg and discretionary offsets.
		dispPriceSpinner.setMinimum(-Double.MAX_VALUE);
		dispPriceSpinner.addIncrementActionListener(new IncrementActionListener() {

			public void incrementActionPerformed(IncrementEvent e) {
				dispPriceSpinner.warnOnInvalidPriceText();
			}

		});

        // Same peg-offset recomputation as the price listener, so editing either price keeps the
        // offset equal to their difference.
        dispPriceSpinner.addChangeListener(new ChangeListener() {

			public void stateChanged(ChangeEvent e) {
				// Don't change when the peg or dsp qtys are changing
				if ((e.getSource() != pegOffsetSpinner) && (e.getSource() != discrOffsetSpinner)) {
					double currPriceValue = priceSpinner.getPrice();
					double currDispPriceValue = dispPriceSpinner.getPrice();
					double newPegAndDispOffsetValue = currDispPriceValue - currPriceValue;
					newPegAndDispOffsetValue = generalizedRound(newPegAndDispOffsetValue, 4);

					Double newValue = new Double(newPegAndDispOffsetValue);
					String newValueString = newValue.toString();

					if (!newValueString.equalsIgnoreCase(oldPegOffsetString) && (pegOffsetSpinner.getDouble() != 0.0d)) {
						oldPegOffsetString = newValueString;
						pegOffsetSpinner.setText(newValueString);
					}
				}
			}
		});

		displaySpinner.getTextField().addFocusListener(new FocusListener() {

			public void focusGained(FocusEvent ev) {
			}

			public void focusLost(FocusEvent ev) {

				// On leaving the display field, a display size above the order size is cut back to
				// the order size, e.g. size 500 with display 800 becomes 500; otherwise the
				// display maximum is refreshed from the order size.
				if (displaySpinner.getEditorValue() > sizeSpinner.getInteger()) {
					displaySpinner.setText(String.valueOf(sizeSpinner.getInteger()));
				} else {
					displaySpinner.setMaximum(sizeSpinner.getDouble());
				}
			}
		});


		pegOffsetSpinner.setMinimum(-Double.MAX_VALUE);
		pegOffsetSpinner.addIncrementActionListener(new IncrementActionListener() {

			public void incrementActionPerformed(IncrementEvent e) {
				pegOffsetSpinner.warnOnInvalidPriceText();
			}

		});

        // Derives the display price as price plus peg offset, e.g. 10.00 + 0.05 = 10.05, but only
        // while the display-price field is enabled, so a leg whose display price is not permitted
        // keeps the zero set by initializeComponents.
        pegOffsetSpinner.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				if (dispPriceSpinner.isEnabled()) {
					double priceValue = priceSpinner.getPrice();
					double pegOffsetValue = pegOffsetSpinner.getPrice();
					double newDisplayPriceValue = priceValue + pegOffsetValue;

					// Comparing with the last pushed value stops this listener and the price
					// listeners from setting the same number back and forth.
					if (newDisplayPriceValue != oldDispPrice) {
						oldDispPrice = newDisplayPriceValue;
						dispPriceSpinner.setPrice(newDisplayPriceValue);
					}
				}
			}
		});

		discrOffsetSpinner.setMinimum(-Double.MAX_VALUE);

		discrQtySpinner.addIncrementActionListener(new SizeIncrementActionListener(discrQtySpinner));

		// The account list leaves out read-only accounts and gets a blank entry that starts
		// selected; initializeComponents returns to that blank entry when feature 109 is enabled
		// for the master user.
		accountCB = new AccountComboBox(false);
		List<OEMessageAccount> accountCollection = OEServerConnection.getAccountCollection().getAccountListMinusReadOnly();
		accountCB.setData(accountCollection);
		accountCB.insertBlankAccount();
		accountCB.selectBlankAccount();
		accountCB.setRenderer(new AllAccountRenderer());
		accountCB.setFont(defaultFont);
		// With clearing brokers in use, a change of account reloads the broker list for the new
		// account and reapplies the destination's default broker; it reads orderLegInfo, so a leg
		// must be set before the account changes.
		accountCB.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent event) {
				if (FeatureData.useClearingBroker()) {
					if (clearingBrokerPanel != null)  {
						int exchangeCode = 0;
						if (symbolData != null) {
							exchangeCode = symbolData.getExchangeInt();
						}
						clearingBrokerPanel.updateClearingBrokers(accountCB.getSelectedAccount(), ClearingBrokerPanel.defaultBrokerRequiredByDestination(orderLegInfo.getDestination()), exchangeCode);
						clearingBrokerPanel.setDefaultClearBroker(orderLegInfo.getDestination());	
					}	
				}
			}
		});
		accountCB.setEditable(true);
		// The cast relies on the combo editor component being a JTextField, as with Swing's
		// default combo editor.
		JTextField comboEditField = (JTextField) accountCB.getEditor().getEditorComponent();
		comboEditField.setBorder(null);
		JPanel accountPanel = new JPanel(new BorderLayout());		
		accountPanel.add(accountCB);
		
		// A clearing-broker panel exists only when the feature is on and the owning action holds
		// more than one order; the same test at layout time decides whether its controls are
		// added. When the feature is on, the action must be a MultiOrderAction for the cast to
		// succeed.
		if (FeatureData.useClearingBroker() && ((MultiOrderAction)myOwningPanel.getOrderAction()).size() > 1)  {
			clearingBrokerPanel = new ClearingBrokerPanel(1);
		} 		
		
		instructionCB = new NJComboBox<Object>();
		instructionCB.setFont(defaultFont);
		instructionCB.setEditable(false);
		// The prototype value sets the combo's preferred width, so it does not change as
		// instruction lists of different lengths are loaded.
		instructionCB.setPrototypeDisplayValue("mmmmmmmm");
		comboEditField = (JTextField) instructionCB.getEditor().getEditorComponent();
		comboEditField.setBorder(null);

		updateButton = new NColoredButton();
		updateButton.setText(UPDATE_LABEL);
		updateButton.setFocusPainted(false);
		// The action command is the localized update label, and actionPerformed matches on that
		// same string.
		updateButton.setActionCommand(UPDATE_LABEL);
		updateButton.addActionListener(this);

		CellConstraints cc = new CellConstraints();
		FormLayout l = null;
		
		// Fields sit in columns 2, 4 and 6 with narrow gap columns between them; rows run label,
		// field, gap from row 2 to row 20, and Nimbus gets slightly smaller gaps.
		if (LAFSettings.isNimbusLookAndFeel()) {
			l = new FormLayout("2px, fill:default, 2px, fill:default, 2px, fill:default, 3px",
				 	   "2px, default, 1px, fill:default, 3px, default, 1px, fill:default, 3px, default, 1px, fill:default, 3px, default, 1px, fill:default, 3px, default, 1px, fill:default, 4px");
		 } else {
			 l = new FormLayout("2px, fill:default, 3px, fill:default, 3px, fill:default, 3px",
			 	  		  "2px, default, 2px, fill:default, 4px, default, 2px, fill:default, 4px, default, 2px, fill:default, 4px, default, 2px, fill:default, 4px, default, 2px, fill:default, 4px");	 
		 }

		setLayout(l);
		add(sizeLabel, cc.xy(2, 2));
		add(sizeSpinner, cc.xy(2, 4));
		add(priceLabel, cc.xy(4, 2));
		add(priceSpinner, cc.xy(4, 4));
		add(dispPriceLabel, cc.xy(6, 2));
		add(dispPriceSpinner, cc.xy(6, 4));
		add(stopPriceLabel, cc.xy(2, 6));
		add(stopPriceSpinner, cc.xy(2, 8));
		add(displayLabel, cc.xy(4, 6));
		add(displaySpinner, cc.xy(4, 8));
		add(minFillLabel, cc.xy(6, 6));
		add(minFillSpinner, cc.xy(6, 8));
		add(pegOffsetLabel, cc.xy(2, 10));
        add(pegOffsetSpinner, cc.xy(2, 12));
		add(discrOffsetLabel, cc.xy(4, 10));
		add(discrOffsetSpinner, cc.xy(4, 12));
		add(discrQtyLabel, cc.xy(6, 10));
		add(discrQtySpinner, cc.xy(6, 12));
		// Account and instruction span columns 2 to 4, which leaves column 6 for the clearing
		// broker and the update button.
		add(accountLabel, cc.xyw(2, 14, 3));
		add(accountPanel, cc.xyw(2, 16, 3));
		if (FeatureData.useClearingBroker() && ((MultiOrderAction)myOwningPanel.getOrderAction()).size() > 1)  {
			add(clearingBrokerPanel.getClearingBrokerLabel(), cc.xy(6, 14));
			add(clearingBrokerPanel.getClearingBrokerComboBox(), cc.xy(6, 16));
		} 		
		add(instructionLabel, cc.xyw(2, 18, 3));
		add(instructionCB, cc.xyw(2, 20, 3));
		add(updateButton, cc.xy(6, 20));

		if (showPanels) {
			PanelBorderDisplayer.displayPanelBorders(this);
		}

		// Starts disabled, so nothing can be edited or updated before orderLegChanged loads a leg.
		disableAllComponents(this);
		
		addComponentNames();
		
	}

    private void addComponentNames() {
        priceSpinner.setName("legoverride.field.price");
        dispPriceSpinner.setName("legoverride.field.disp.price");
        stopPriceSpinner.setName("legoverride.field.stop.price");
        pegOffsetSpinner.setName("legoverride.field.peg.offset");
        discrOffsetSpinner.setName("legoverride.field.disct.offset");
        sizeSpinner.setName("legoverride.field.size");
        discrQtySpinner.setName("legoverride.field.disc.qty");
        displaySpinner.setName("legoverride.field.display");
        minFillSpinner.setName("legoverride.field.min.fill");
        accountCB.setName("legoverride.field.accounts");
        instructionCB.setName("legoverride.field.instruction");
        updateButton.setName("legoverride.button.update");
        
    }

	// Rounds to iPlaces decimals by scaling, rounding to a whole number and scaling back; e.g.
	// 0.125 with 2 places gives 12.5, rounds to 13 and returns 0.13, while -0.125 gives -12.5,
	// which Math.round takes up to -12, so -0.12 is returned.
	private double generalizedRound(double d, int iPlaces) {
		double dShift = Math.pow(10.0f, iPlaces);
		double returnD = Math.round(d * dShift);

		return returnD / dShift;
	}

	protected void disableAllComponents(JPanel panel) {
		traverseAndEnableComponents(panel, false);
	}

	// Recurses into nested panels, which reaches the account combo inside its wrapper panel, and
	// toggles only NumberSpinner, JComboBox and NColoredButton components; labels are left as they
	// are and are set field by field in initializeComponents.
	protected void traverseAndEnableComponents(JPanel panel, boolean enable) {
		Component[] componentArray = panel.getComponents();
		for (int i = 0; i < componentArray.length; i++) {
			Component component = componentArray[i];
			if (component instanceof JPanel) {
				traverseAndEnableComponents((JPanel) component, enable);
			} else if ((component instanceof NumberSpinner) || (component instanceof JComboBox)
					|| (component instanceof NColoredButton)) {
				component.setEnabled(enable);
			}
		}
	}

	protected void enableAllComponents(JPanel panel) {
		traverseAndEnableComponents(panel, true);
	}

	/**
	 * Sets the size of the discretionary order qty.
	 *
	 * @param size
	 */
	public void setDiscretionaryQty(int size) {
		discrQtySpinner.setValue(Integer.valueOf(size));
	}

	/**
	 * Sets the size of the discretionary order qty.
	 *
	 * @param size
	 */
	public void setDiscretionaryQty(String size) {
		discrQtySpinner.setValue(size);
	}

	/**
	 * Returns the value of the discretionary qty.
	 *
	 * @return
	 */
	public int getDiscretionaryQty() {
		return discrQtySpinner.getInteger();
	}

	/**
	 * Sets the value of the minfill field.
	 *
	 * @param size
	 */
	public void setMinFillSize(int size) {
		minFillSpinner.setValue(size);
	}

	/**
	 * Sets the value of the minfill field.
	 *
	 * @param size
	 */
	public void setMinFillSize(String size) {
		minFillSpinner.setValue(size);
	}

	/**
	 * Returns the value of the minimum fill.
	 *
	 * @return
	 */
	public int getMinFillSize() {
		return minFillSpinner.getInteger();
	}

	/**
	 * Sets the value of the display field.
	 *
	 * @param size
	 */
	public void setDisplaySize(int size) {
		displaySpinner.setValue(size);
	}

	/**
	 * Sets the value of the display field.
	 *
	 * @param size
	 */
	public void setDisplaySize(String size) {
		displaySpinner.setValue(size);
	}

	/**
	 * Returns the value of the display size.
	 *
	 * @return
	 */
	public int getDisplaySize() {
		return displaySpinner.getInteger();
	}

	/**
	 * Sets the order size.
	 *
	 * @param size
	 */
	public void setOrderSize(int size) {
		// Also caps the display and minimum-fill editors at the new size.
		sizeSpinner.setValue(Integer.valueOf(size));
		displaySpinner.setMaximum(size);
		minFillSpinner.setMaximum(size);
	}

	/**
	 * Sets the order size.
	 *
	 * @param size
	 */
	public void setOrderSize(String size) {
		// The text must parse as a plain integer for the maxima: Integer.parseInt throws
		// NumberFormatException on text such as 1,000 or 12.5, and by then the size field has
		// already been set.
		sizeSpinner.setValue(size);
		displaySpinner.setMaximum(Integer.parseInt(size));
		minFillSpinner.setMaximum(Integer.parseInt(size));
	}

	/**
	 * Returns the order size. This is the order size of the order not the order
	 * passed in that is not filled.
	 *
	 * @return int value of the size field.
	 */
	public int getOrderSize() {
		return sizeSpinner.getInteger();
	}

	/**
	 * Sets the value of the displayOffset.
	 *
	 * @param offset
	 */
	public void setDisplayOffset(String offset) {
		discrOffsetSpinner.setPrice(offset);
	}

	/**
	 * Sets the value of the displayOffset.
	 *
	 * @param offset
	 */
	public void setDisplayOffset(double offset) {
		discrOffsetSpinner.setPrice(offset);
	}

	/**
	 * Returns the display offset displayed in this panel.
	 *
	 * @return
	 */
	public double getDisplayOffset() {
		return discrOffsetSpinner.getPrice();
	}

	/**
	 * Sets the value of the stop price.
	 *
	 * @param price
	 */
	public void setStopPrice(String price) {
		stopPriceSpinner.setPrice(price);
	}

	/**
	 * Sets the value of the stop price.
	 *
	 * @param price
	 */
	public void setStopPrice(double price) {
		stopPriceSpinner.setPrice(price);
	}

	/**
	 * Returns the current value of the stop price displayed in this panel.
	 *
	 * @return
	 */
	public double getStopPrice() {
		return stopPriceSpinner.getPrice();
	}

	/**
	 * Sets the value of the display price.
	 *
	 * @param price
	 */
	public void setDisplayPrice(String price) {
		dispPriceSpinner.setPrice(price);
	}

	/**
	 * Sets the value of the disp price.
	 *
	 * @param price
	 */
	public void setDisplayPrice(double price) {
		dispPriceSpinner.setPrice(price);
	}

	/**
	 * Returns the value of the display price displayed in this panel.
	 *
	 * @return
	 */
	public double getDisplayPrice() {
		return dispPriceSpinner.getPrice();
	}

	/**
	 * Sets the value of the price.
	 *
	 * @param dPrice
	 */
	public void setPrice(double dPrice) {
		priceSpinner.setPrice(dPrice);
	}

	/**
	 * Returns the current value of the price in this panel.
	 *
	 * @return
	 */
	public double getPrice() {
		return priceSpinner.getPrice();
	}

	/**
	 * Sets the specified Clearing Broker to this panel
	 * @param clrBkr The specified clearing broker to set
	 */
	public void setClearingBroker(String clrBkr){
		// Without a clearing-broker panel the call does nothing.
		if(clearingBrokerPanel != null){
			clearingBrokerPanel.setSelectedClearingBroker(clrBkr);
		}
	}
 
	
	/**
	 * Test driver.
	 *
	 * @param args
	 */
	public static void main(String[] args) {

		try {
			// A look and feel that cannot be loaded is ignored, and the current one stays.
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		} catch (Exception ex) {
		}

		JFrame frame = new JFrame();
		OrderLegOverridePanel orderLegOverride = new OrderLegOverridePanel(null);
		frame.getContentPane().setLayout(new BorderLayout());
		frame.getContentPane().add(orderLegOverride, BorderLayout.CENTER);
		frame.setSize(300, 300);
		frame.setVisible(true);
	}

	// An event with ID 4001 stores the index and the leg, enables the editors and fills them.
	// Another event clears the panel only when its index matches the leg being shown, and events
	// for other legs leave the panel alone. Destination listeners are then notified with the
	// event's leg, unless that leg is null.
	public void orderLegChanged(OrderLegChangedEvent e) {
		if (e.getID() == 4001) {
			selectedIndex = e.getSelectedIndex();
			// Enabling comes before initializeComponents so that the permission and mutability
			// checks there can disable single editors afterward; in the reverse order every editor
			// would stay enabled.
			enableAllComponents(this);
			// Assigned before the fields are filled because the account combo's item listener,
			// which can fire while the account is selected, reads orderLegInfo.
			orderLegInfo = e.getOrderLegInfo();
			initializeComponents(orderLegInfo);
		} else if (e.getSelectedIndex() == (selectedIndex)) {
			initializeComponents(null);
			disableAllComponents(this);
			selectedIndex = -1;
			orderLegInfo = null;
		}
		triggerOrderLegChangedEvent(e.getOrderLegInfo());
	}

	// Fills the editors from a leg. For each field, when the action's attributes permit it, the
	// value is loaded, the editor is enabled only if the attribute is mutable, and the label is
	// enabled; otherwise both are disabled and the value is zeroed. A null leg zeroes the editors
	// and blanks the account.
	@SuppressWarnings({"IfStatementWithTooManyBranches"})
	private void initializeComponents(OrderLegInfo info) {
		if (info != null) {

			// Setup Reserve/Min-fill components
            int incrementType = 1;
			// Reserve and minimum-fill editors use increment type 2 when the destination matches
			// type 3, and type 1 otherwise.
			if (OrderEntryView.destinationIs(info.getDestination(), 3)) {
                incrementType = 2;
			}

			OrderAttributes orderAttributes = (OrderAttributes) info.getAction().getAttributes();

			if (orderAttributes.isPermissibleAttribute(1)) {
				sizeSpinner.setValue(Integer.valueOf(info.getOrderSize()));
				boolean isMutable = orderAttributes.isMutableAttribute(1);
				sizeSpinner.setEnabled(isMutable);
				sizeLabel.setEnabled(true);
			}
			else {
				sizeLabel.setEnabled(false);
				sizeSpinner.setEnabled(false);
				sizeSpinner.setDouble(0);
			}

			if (orderAttributes.isPermissibleAttribute(8)) {
				priceLabel.setEnabled(true);
				// Order types shown as market get a disabled price field holding the market price,
				// even when the price attribute is mutable.
				if (OEFieldOrderType.isDisplayAsMKT(info.getOrderType())) {
					priceSpinner.setEnabled(false);
					priceSpinner.setToMarketPrice();
				} else {
					priceSpinner.setPrice(info.getPrice());
					boolean isMutable = orderAttributes.isMutableAttribute(8);
					priceSpinner.setEnabled(isMutable);
				}
			}
			else {
				priceLabel.setEnabled(false);
				priceSpinner.setEnabled(false);
				priceSpinner.setPrice(0.0);
			}

			// Display price needs both the attribute permission and a non-zero value in the
			// IntegerAttribute stored under key 65331; a zero value disables the field just as a
			// missing permission does.
			if (orderAttributes.isPermissibleAttribute(4096)) { 
				IntegerAttribute displayPriceTypeAttribute = (IntegerAttribute) orderAttributes.get(65331);
				int displayPriceType = displayPriceTypeAttribute.getInteger();
				if (displayPriceType != 0) {
					dispPriceSpinner.setPrice(info.getDisplayPrice());
					boolean isMutable = orderAttributes.isMutableAttribute(4096);
					dispPriceSpinner.setEnabled(isMutable);
					dispPriceLabel.setEnabled(true);
				}
				else {
					dispPriceLabel.setEnabled(false);
					dispPriceSpinner.setEnabled(false);
					dispPriceSpinner.setPrice(0.0);
				}
			}
			else {
				dispPriceLabel.setEnabled(false);
				dispPriceSpinner.setEnabled(false);
				dispPriceSpinner.setPrice(0.0);
			}

			if (orderAttributes.isPermissibleAttribute(16)) {
				stopPriceSpinner.setPrice(info.getStopPrice());
				boolean isMutable = orderAttributes.isMutableAttribute(16);
				stopPriceSpinner.setEnabled(isMutable);
				stopPriceLabel.setEnabled(true);
			}
			else {
				stopPriceLabel.setEnabled(false);
				stopPriceSpinner.setEnabled(false);
				stopPriceSpinner.setPrice(0.0);
			}

            if (orderAttributes.isPermissibleAttribute(512)) {
                // The maximum is set to the order size before the increment type and value are
                // applied, and a stored display qty above the order size is reset to 0; e.g. size
                // 200 with display 500 shows 0.
                displaySpinner.setMaximum(info.getOrderSize());
                displaySpinner.setIncrementType(incrementType, info.getDisplayQty());
                if (info.getOrderSize() < info.getDisplayQty()){
                    displaySpinner.setInteger(0);
                }
                boolean isMutable = orderAttributes.isMutableAttribute(512);
                displaySpinner.setEnabled(isMutable);
                displayLabel.setEnabled(true);
            }
            else {
				displayLabel.setEnabled(false);
				displaySpinner.setEnabled(false);
				displaySpinner.setInteger(0);
			}

			// Minimum fill gets the same maximum, but a stored value above the order size is not
			// reset here.
			if (orderAttributes.isPermissibleAttribute(1024)) {
				minFillSpinner.setMaximum(info.getOrderSize());
                minFillSpinner.setIncrementType(incrementType, info.getMinFill());
				boolean isMutable = orderAttributes.isMutableAttribute(1024);
				minFillSpinner.setEnabled(isMutable);
				minFillLabel.setEnabled(true);
			}
			else {
				minFillLabel.setEnabled(false);
				minFillSpinner.setEnabled(false);
				minFillSpinner.setInteger(0);
			}

			// peg offset
			if (orderAttributes.isPermissibleAttribute(128)) {
				pegOffsetSpinner.setPrice(info.getPegOffset());
				boolean isMutable = orderAttributes.isMutableAttribute(128);
				pegOffsetSpinner.setEnabled(isMutable);
				pegOffsetLabel.setEnabled(true);
			}
			else {
				pegOffsetLabel.setEnabled(false);
				pegOffsetSpinner.setEnabled(false);
				pegOffsetSpinner.setPrice(0.0);
			}

			if (orderAttributes.isPermissibleAttribute(8192)) {
				discrOffsetSpinner.setPrice(info.getDiscretionaryOffset());
				boolean isMutable = orderAttributes.isMutableAttribute(8192);
				discrOffsetSpinner.setEnabled(isMutable);
				discrOffsetLabel.setEnabled(true);
			}
			else {
				discrOffsetLabel.setEnabled(false);
				discrOffsetSpinner.setEnabled(false);
				discrOffsetSpinner.setPrice(0.0);
			}

			// disc qty
			if (orderAttributes.isPermissibleAttribute(2048)) {
				discrQtySpinner.setValue(Integer.valueOf(info.getDiscretionaryQty()));
				boolean isMutable = orderAttributes.isMutableAttribute(2048);
				discrQtySpinner.setEnabled(isMutable);
				discrQtyLabel.setEnabled(true);
			}
			else {
				discrQtyLabel.setEnabled(false);
				discrQtySpinner.setEnabled(false);
				discrQtySpinner.setDouble(0);
			}

			// The instruction list is rebuilt for the leg's destination before the stored
			// instruction is picked, since setInstruction can only select items already in the
			// combo.
			if (orderAttributes.isPermissibleAttribute(64)) {
				String destinationString = info.getDestination();
				populateDefaultInstructions(destinationString);
				setInstruction(info.getInstruction());
				boolean isMutable = orderAttributes.isMutableAttribute(64);
				instructionCB.setEnabled(isMutable);
				instructionLabel.setEnabled(true);
			}
			else {
				instructionLabel.setEnabled(false);
				instructionCB.setEnabled(false);
				instructionCB.setSelectedItem(EMPTY_STRING);
			}

			// With master-user feature 109 enabled the account stays blank; otherwise the leg's
			// account is selected.
			if (UserData.getMasterUser().isFeatureEnabled(109)) {
				accountCB.selectBlankAccount();
			} else {
				accountCB.setSelectedAccount(info.getAccount());
			}
			
			// Reloads the broker list for the selected account and applies the destination
			// default. The leg's stored broker for its account then replaces that default, but
			// only when the destination does not require its default and the stored name is
			// non-empty.
			if (FeatureData.useClearingBroker() && clearingBrokerPanel !=null)  {
				String storedBroker = info.getClearingBroker(info.getAccount());
				boolean defaultRequired = ClearingBrokerPanel.defaultBrokerRequiredByDestination(info.getDestination());
				int exchangeCode = 0;
				if (symbolData != null) {
					exchangeCode = symbolData.getExchangeInt();
				}
				clearingBrokerPanel.updateClearingBrokers(accountCB.getSelectedAccount(), defaultRequired, exchangeCode);
				clearingBrokerPanel.setDefaultClearBroker(info.getDestination());
				
				if (!defaultRequired && storedBroker != null && storedBroker.length() > 0) {
					clearingBrokerPanel.setSelectedClearingBroker(storedBroker);
				} 				
			} 
		} else {
			// Without a leg, the numeric editors go back to zero and the account combo to an empty
			// selection; the instruction combo keeps its items.
			sizeSpinner.setValue(Integer.valueOf(0));
			priceSpinner.setPrice(0.0);
			dispPriceSpinner.setPrice(0.0);
			stopPriceSpinner.setPrice(0.0);
			displaySpinner.setValue(0);
			minFillSpinner.setValue(0);
			pegOffsetSpinner.setPrice(0.0);
			discrOffsetSpinner.setPrice(0.0);
			discrQtySpinner.setValue(Integer.valueOf(0));
			accountCB.setSelectedItem(EMPTY_STRING);
		}
	}

	// Selects the first OEInstruction whose code equals the given text; plain-string items such as
	// NONE are skipped, and a null or unmatched instruction leaves the current selection as it is.
	protected void setInstruction(String instruction) {
		for (int i = 0; i < instructionCB.getItemCount(); i++) {
			Object item = instructionCB.getItemAt(i);
			if (item instanceof OEInstruction) {
				OEInstruction listItem = (OEInstruction) item;
				if (listItem.getInstruction().equals(instruction)) {
					instructionCB.setSelectedIndex(i);
					return;
				}
			}
		}
	}

	// Rebuilds the instruction choices for a destination: NONE comes first when the destination
	// asks for it, followed by its instructions filtered by the symbol's exchange. An unknown
	// destination or a missing destination list leaves only the fallback NONE added at the end.
	private void populateDefaultInstructions(String destinationString) {

		instructionCB.removeAllItems();

		// use the destination to fill in the combo box
		OEDestinations destinations = OEServerConnection.getDestinations();

		if (destinations != null) {
			OEFieldDestination destination = destinations.findDestination(destinationString);

			if (destination != null) {

				boolean showNone = destinations.isShowNoneInstruction(destination);
				if (showNone) {
					instructionCB.addItem(OrderEntryStrings.NONE_STRING);
				}

				List<OEInstruction> instructions = destinations.getInstructions(destination);
				for (OEInstruction instruction : instructions) {

					boolean addInstruction = true;

					// Uses the owning panel's symbol rather than the symbolData field. An
					// instruction is kept when no symbol is known, when it lists the symbol's
					// exchange, or when it lists exchange code 15; otherwise it is dropped.
					SymbolData symbolData = myOwningPanel.getSymbolData();
					if (symbolData != null) {
						int exchangeCode = symbolData.getExchangeInt();
						boolean containsExchange = instruction.containsExchange(exchangeCode);

						if (containsExchange == false) {
							if (instruction.containsExchange(15) == false) {
								addInstruction = false;
							}
						}
					}

					if (addInstruction) {
						instructionCB.addItem(instruction);
					}
				}
			}
		}

		// at least show NONE, even if the destination list is wrong
		if (instructionCB.getItemCount() == 0) {
			instructionCB.addItem(OrderEntryStrings.NONE_STRING);
		}

	}

	// Returns the text to store for the selected instruction: a plain string item as it is, an
	// OEInstruction's code, or an empty string when nothing is selected.
	protected String getSelectedInstructionString() {

		String returnString = "";

		Object selectedInstructionObject = instructionCB.getSelectedItem();
		if (selectedInstructionObject instanceof String) {
			returnString = (String) selectedInstructionObject;
		} else if (selectedInstructionObject instanceof OEInstruction) {
			returnString = ((OEInstruction) selectedInstructionObject).getInstruction();
		}

		return returnString;
	}

	// Handles the update button. It relies on orderLegInfo being set, since the button is disabled
	// at construction and again whenever the shown leg is cleared.
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals(UPDATE_LABEL)) {
            orderLegInfo.setOrderSize(sizeSpinner.getInteger());
            orderLegInfo.setPrice(priceSpinner.getDouble());
            orderLegInfo.setDisplayPrice(dispPriceSpinner.getDouble());
            orderLegInfo.setStopPrice(stopPriceSpinner.getDouble());
            orderLegInfo.setDisplayQty(displaySpinner.getInteger());
            orderLegInfo.setMinFill(minFillSpinner.getInteger());
            orderLegInfo.setPegOffset(pegOffsetSpinner.getDouble());
            orderLegInfo.setDiscretionaryOffset(discrOffsetSpinner.getDouble());
            orderLegInfo.setDiscretionaryQty(discrQtySpinner.getInteger());
            orderLegInfo.setInstruction(getSelectedInstructionString());
			// Disabled fields are copied too, so values zeroed by initializeComponents are stored
			// as zero in the leg.
			orderLegInfo.setSingleChanged();

			// Only an OEMessageAccount selection changes the leg's account; the blank entry or
			// typed text leaves it as it was. The clearing broker is stored under that account
			// number.
			Object selectedItem = accountCB.getSelectedItem();
			if (selectedItem instanceof OEMessageAccount) {
				try {
					int accountNumber = ((OEMessageAccount)selectedItem).getAccountNumber();
					orderLegInfo.setAccount(accountNumber);
					if (clearingBrokerPanel != null) {
						if (clearingBrokerPanel.getSelectedClearingBroker() != null) {
							orderLegInfo.setClearingBroker(accountNumber, clearingBrokerPanel.getSelectedClearingBroker());
						}
					}

				} catch (Exception ex) {
					// The exception is printed, and the edit event is still sent with whatever was
					// set before the failure.
					ex.printStackTrace();
				}
			}

			triggerOrderEditEvent(this.orderLegInfo);
		}

	}

	public void addSingleOrderEditListener(SingleOrderEditListener oel) {
		listenerList.add(oel);
	}

	public void removeSingleOrderEditListener(SingleOrderEditListener oel) {
		listenerList.remove(oel);
	}

	public void addDestinationChangedListener(DestinationChangedListener listener) {
		destListenerList.add(listener);
	}

	public void removeDestinationChangedListener(DestinationChangedListener listener) {
		destListenerList.remove(listener);
	}

	private OEFieldDestination findDestination(String destinationString) {
		OEDestinations destinations = OEServerConnection.getDestinations();
		return destinations.findDestination(destinationString);
	}

	// Sends the leg's resolved destination and broker strategy to destination listeners; a null
	// leg sends nothing.
	protected void triggerOrderLegChangedEvent(OrderLegInfo orderLegInfo) {
		if (orderLegInfo != null) {
			DestinationChangedEvent destinationChangedEvent = new DestinationChangedEvent(this,
					findDestination(orderLegInfo.getDestination()), orderLegInfo.getBrokerStrategy());
			for (DestinationChangedListener destinationChangedListener : destListenerList) {
				destinationChangedListener.destinationChanged(destinationChangedEvent);
			}
		}
	}

	// Notifies edit listeners in registration order with event ID 1001, the update command and the
	// selected leg index.
	protected void triggerOrderEditEvent(OrderLegInfo oli) {
		OrderEditEvent oee = new OrderEditEvent(this, 1001, UPDATE_LABEL, selectedIndex, oli);
		for (int i = 0; i < listenerList.size(); i++) {
			SingleOrderEditListener oel = listenerList.get(i);
			oel.singleOrderChanged(oee);
		}
	}

	// Moves keyboard focus on when a new size is exactly 1,000 or 1,000,000 times the previous
	// one, e.g. 5 becoming 5000 or 5000000. oldSize starts at 0, so a first parsed value of 0 also
	// matches.
	private static class SizeIncrementActionListener implements IncrementActionListener {

		protected SizeIncrementEditor incrementEditor;
		private int oldSize = 0;

		public SizeIncrementActionListener(SizeIncrementEditor incrementEditor) {
			this.incrementEditor = incrementEditor;
		}

		public void incrementActionPerformed(IncrementEvent e) {
			incrementEditor.warnOnInvalidSizeText(oldSize);

            String intValue = incrementEditor.getCurrentEditValue();
			int orderSize = 0;
			try {
				// Parsing uses the default locale's number format, so grouping such as 1,500 is
				// read as 1500 where commas group digits; text that cannot be parsed is printed
				// and counts as 0.
				Number num = NumberFormat.getNumberInstance().parse(intValue);
				orderSize = num.intValue();
			} catch (ParseException nfe) {
				nfe.printStackTrace();
			}

			// move focus on when the entered size is a thousand or million times the previous one
			if (orderSize == oldSize * 1000 || orderSize == oldSize * 1000000) {
				if (ViewUtil.childHasFocus((Component) e.getSource())) {
					KeyboardFocusManager fm = DefaultFocusManager.getCurrentKeyboardFocusManager();
					fm.focusNextComponent();
				}
			}
			// The parsed size becomes the reference for the next increment event, even when
			// parsing failed and it is 0.
			oldSize = orderSize;
		}
	}

	public JButton getUpdateButton() {
		return updateButton;
	}

	public PriceIncrementEditor getPriceSpinner() {
		return priceSpinner;
	}

	public SizeIncrementEditor getSizeSpinner() {
		return sizeSpinner;
	}

	public AccountComboBox getAccountComboBox() {
		return accountCB;
	}

	// Stores the symbol, hands it to the five price editors and reapplies the tick defaults from
	// its security ID; symbolData must be non-null because it is dereferenced here.
	public  void setSymbolData(SymbolData symbolData) {
		this.symbolData = symbolData;
		priceSpinner.setSymbolData(symbolData);
		dispPriceSpinner.setSymbolData(symbolData);
		stopPriceSpinner.setSymbolData(symbolData);
		pegOffsetSpinner.setSymbolData(symbolData);
		discrOffsetSpinner.setSymbolData(symbolData);
		setDefaults(symbolData.getSecurityID());
	}

	// On leaving the order-size field, keeps the display size within the new order size and sets
	// the display and minimum-fill maxima to that size.
	private class SizeFocusListener implements FocusListener {

		public void focusGained (FocusEvent e) {

		}

		public void focusLost (FocusEvent e) {
			String formatedText = ((JFormattedTextField) e.getSource()).getText();
			try {
				// The text goes through the field's own formatter, whose result is cast to Double;
				// text the formatter rejects throws ParseException, which is swallowed and leaves
				// the other fields untouched.
				Double val = (Double) ((JFormattedTextField) e.getSource()).getFormatter().stringToValue(formatedText);
				double sizeSpinnerVal = val.doubleValue();
				// A size below the current display size zeroes the display; e.g. size 300 with
				// display 500 sets the display to 0 and its maximum to 300.
				if (sizeSpinnerVal < displaySpinner.getEditorValue()) {
					displaySpinner.setInteger(0);
					displaySpinner.setValue(0);
					displaySpinner.setMaximum(sizeSpinnerVal);
 				}  else if (sizeSpinnerVal >= displaySpinner.getEditorValue()) {
					displaySpinner.setMaximum(sizeSpinnerVal);
					// When the display is 0 and the leg's stored display qty fits the new size,
					// that stored value is restored; e.g. raising the size to 1000 with a stored
					// display of 400 brings back 400.
					if (displaySpinner.getEditorValue() == 0d && orderLegInfo.getDisplayQty() <=  sizeSpinnerVal) {
                        displaySpinner.setInteger(orderLegInfo.getDisplayQty());
						displaySpinner.setValue(orderLegInfo.getDisplayQty());
					}
                }
				// The minimum-fill maximum follows the size in both branches.
				minFillSpinner.setMaximum(sizeSpinnerVal);

			} catch (ParseException e1) {
			}
        }
	}

}
