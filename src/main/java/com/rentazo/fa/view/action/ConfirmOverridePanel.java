/*
 * Builds the override row of a multi-leg order confirmation. It holds one set of size, price,
 * display price, instruction, account, ref ID and short-locate controls, and sends each edit as an
 * OverrideValueEvent to every registered MultiOrderEditListener and as a plugin event to the
 * owning MultiLegConfirmPanel. The side toggle and the buy, sell and short checkboxes keep a bit
 * set of the side groups being edited, and isSameSide, true while at most one group is set, gates
 * most outgoing size and price events. An OrderLegTableModel, given through setOrderModel after
 * construction, supplies the leg totals, instruction choices and the mixed-account label through
 * singleOrderChanged. An AutoBorrowSingleOrderImpl built on the inner AutoBorrowSupport adapter
 * reads the panel's quantity, account and locate, and writes approved locates back.
 */
package com.rentazo.fa.view.action;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.CustomerFieldCompanyID;
import com.rentazo.fa.data.FeatureData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.OEAutoBorrowCompanyList;
import com.rentazo.fa.data.oe.OEAutoBorrowProvider;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEInstruction;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OERefIDsData;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEShortLocationsData;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.helpers.HardToBorrowHelper;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.defaultactions.MultiOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.ScaledOrderAction;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.autoborrow.AutoBorrowData;
import com.rentazo.fa.view.autoborrow.AutoBorrowSingleOrderImpl;
import com.rentazo.fa.view.autoborrow.AutoBorrowSingleOrderModel;
import com.rentazo.fa.view.autoborrow.AutoBorrowUtil;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.oe.RefIDComboBox;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorButton;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorListener;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.fa.view.oe.renderers.AllAccountRenderer;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;

public class ConfirmOverridePanel extends JPanel implements ItemListener, SingleOrderEditListener, QuantityCalculatorListener
{
	/**
	 * All localized labels below are read from this bundle once, at class load; a missing key
	 * throws MissingResourceException during static initialization and makes the class unusable.
	 */
	protected static ResourceBundle theStringBundle = ResourceBundle.getBundle(DefaultActionsLangBundle.class.getName());

	protected final static String	SIZE_LABEL = theStringBundle.getString("BCOP_SizeLabel");
	protected static final String	PRICE_LABEL = theStringBundle.getString("BCOP_PriceLabel");

	protected static final String	DISPLAY_PRICE_LABEL = theStringBundle.getString("COP_DisplayPriceLabel");
	protected static final String	ACCOUNT_LABEL = theStringBundle.getString("BCOP_AccountLabel");
	protected static final String	REF_ID_LABEL = "Ref. ID";

	protected static final String	GROUP_BOX_TITLE = theStringBundle.getString("COP_GroupTitle");
	protected static final String	SHORT_LOCATE_LABEL = theStringBundle.getString("BCOP_ShortLocateLabel");
	protected static final String	INSTRUCTION_LABEL = theStringBundle.getString("BCOP_InstructionLabel");
	protected static final String	OVERRIDE_VALUE_LABEL = theStringBundle.getString("BCOP_OverrideValuesLabel");
	protected static final String	SHORT_LABEL = theStringBundle.getString("BCOP_ShortLabel");
	protected static final String	SSX_LABEL = theStringBundle.getString("BCOP_SSXLabel");
	protected static final String	BUY_LABEL = theStringBundle.getString("BCOP_BuyLabel");
	protected static final String	COVER_LABEL = theStringBundle.getString("BCOP_CoverLabel");
	protected static final String	SELL_LABEL = theStringBundle.getString("BCOP_SellLabel");
	protected static final String	SELL_SHORT_LABEL = theStringBundle.getString("BCOP_SShortLabel");
	protected static final String	UPDATE_LABEL = theStringBundle.getString("BCOP_UpdateLabel");
	protected static final String	MULTIPLE_LABEL = theStringBundle.getString("BCOP_MultipleLabel");
	protected static final String	HELD_LABEL = theStringBundle.getString("BCOP_HELD");
	protected static final String	EMPTY_STRING = "";

	/**
	 * Side codes are compared with leg sides and passed to listeners' setFilter. setSideEnable
	 * groups them as BUY, BMINUS and COVER in the buy group, SELL and SPLUS in the sell group, and
	 * SHORT and SHRTX in the short group. BUY_EDIT, SELL_EDIT and SHORT_EDIT are the bit indexes
	 * of those groups in bitEdit.
	 */
	private final static int		BUY = 1, COVER = 99, BMINUS = 4, SELL = 2, SPLUS = 5, SHORT = 3, SHRTX = 6,
									BUY_EDIT = 0, SELL_EDIT = 1, SHORT_EDIT = 2, NUM_BIT_FIELDS = 3;

	/**
	 * Holds one bit per side group currently being edited. resetFilter clears it, and
	 * setSideEnable and the checkbox listener set it. With zero or one bit set, isSameSide is
	 * true.
	 */
	private BitSet					bitEdit; // normal and hold/minus/plus
	/**
	 * Written only by setOverrideSideType. It starts as BUY, although the toggle shows no text
	 * until a side is set.
	 */
	private int						side = BUY;
	/**
	 * setDefaults replaces this with the symbol's decimal adjust. The initial value also seeds
	 * both price spinners when they are built.
	 */
	private double					priceIncrement = .01; // 1 cent increments by default
	private int						sizeIncrement = 100; // 100 share increments by default
	/**
	 * Gives the price spinners a parseable starting value before any real price arrives.
	 */
	private double					defaultPrice = 12.5; // may be anything, we just want a number
	/**
	 * Receives override events from sendOverrideEvent and filter changes from itemStateChanged.
	 * Listeners are called in insertion order on the calling thread, and the panel's own
	 * AccountChangeListener is one of them.
	 */
	protected Vector<MultiOrderEditListener>	actionListeners; // array of classes interested in this object's OverrideValueEvent
														// messages
	protected JTextField			comboEditField; // the editor for the instructionCB which displays a MULTIPLE_LABEL when needed
	/**
	 * Stays null until setOrderModel. Some methods check for null, while shortExists,
	 * checkSizeAgainsLegs and the account listeners require the model to be set.
	 */
	private OrderLegTableModel		myOrderModel; // our model, notifies this when editing done
	private MultiLegConfirmPanel	myOwningPanel;
	private OrderLegOverridePanel	orderLegOverridePanel;

	private ClearingBrokerPanel		clearingBrokerPanel; // widget to allow the selection of a clearing broker
	/**
	 * Created in initBottomRowPanel during construction. setOverrideSideType,
	 * setShortLocatorString and notifySizeChange call it without a null check, so they need
	 * construction to have finished.
	 */
	private AutoBorrowSingleOrderImpl		autoLocateImpl		= null;
	private JPanel					shortLocationPanel;
	/**
	 * Holds the last accepted size. notifySizeChange compares new values with it to spot growth by
	 * 100, 1000 or a million, and restores it when the auto-borrow check rejects a change.
	 */
	private double					oldSize				= 0.0;
	/**
	 * getPrice returns this sentinel when the spinner text is "MKT", and setPrice(double, boolean)
	 * leaves a spinner holding it unchanged.
	 */
	public static final double		MKT_PRICE			= Double.MAX_VALUE;
	public static final String		LOAD				= null;

	private JPanel sideTogglePanel;
	private NColoredButton sideToggle;

	private JLabel priceLabel;
	private JCheckBox sellCheck;
	private JCheckBox sShortCheck;

	private JLabel sizeLabel;
	private JLabel dPriceLabel;
	private JLabel accountLabel;
	private JLabel instructionLabel;

	private AccountComboBox accountCB;
	private JComboBox instructionCB;
	private NJComboBox shortLocationCB;

	private JButton updateButton;
	private JCheckBox buyCheck;
	private JLabel refIDLabel;
	private RefIDComboBox refidCB;

	private PriceIncrementEditor dPriceSpinner;
	private ConfirmOrderPanel.PriceSpinnerWithIsEditing priceSpinner;
	private ConfirmOrderPanel.SizeSpinnerWithIsEditing sizeSpinner;

	private QuantityCalculatorButton qtyCalcButton;
	private JPanel sizeWarningPanel;
	private JLabel sizeWarningLabel;

	// In case of target refid, we want to have a fallback for the refid to be restored if one is specified in the widget
	private String			lastNonTargetRefId	= null;
	private JPanel topRowPanel = null;
	private JPanel bottomRightPanel = null;
	private CellConstraints cell = new CellConstraints();		// layout management cell constraints
	private ConfirmOrderPanel.LastBidAskPanel lastBidAskPanel = null;
	/**
	 * updateSize sets this to false while it writes the summed leg size into the spinner, so
	 * notifySizeChange ignores that write instead of sending it back out as a user override.
	 */
	private boolean performAction = true;						// when updating values, we need to ignore events that result

	/**
	 * Set by setSymbolData and used for the exchange code, the short-location lists and the
	 * calculator symbol. getSymbolData reads the price spinner's copy instead.
	 */
	private SymbolData symbolData = null;
	// Defaults for selected font and unselected font
	private static Font defaultFont1 = LAFSettings.getDefaultFont();
	/**
	 * Both fonts are static, so the constructor's branded reassignment changes them for every
	 * later instance. defaultFont1 goes on every component, and defaultFont2 then goes on all but
	 * the excludeFont list.
	 */
	private static Font defaultFont2 = defaultFont1;

	/**
	 * Labels and similar components that keep defaultFont1 when addComponents applies
	 * defaultFont2.
	 */
	private List<Component> excludeFont = new ArrayList<Component>();

	/**
	 * overridePanel may be null; initBottomRowPanel checks it. When the clearing-broker feature is
	 * on, the owner's order action must be a MultiOrderAction, because it is cast during
	 * construction.
	 */
	public ConfirmOverridePanel(MultiLegConfirmPanel inOwner, OrderLegOverridePanel overridePanel)
	{
		myOwningPanel = inOwner;
		this.orderLegOverridePanel = overridePanel;

		if (CompanyBrand.isSAC())
		{
			// Set SAC default font
			defaultFont1 = LAFSettings.getDefaultFont();
			// In the branded case the secondary font is one point larger; for example, a 12pt
			// default gives 13pt for components not in excludeFont.
			defaultFont2 = defaultFont1.deriveFont((float)(defaultFont1.getSize()+1));
		}

		// A new BitSet has every bit clear, so isSameSide is true until a side group is enabled.
		bitEdit = new BitSet(NUM_BIT_FIELDS);
		actionListeners = new Vector<MultiOrderEditListener>(); // new vector for all listeners
		// Must run after actionListeners exists, because createShortLocationPanel registers an
		// AccountChangeListener into it.
		addComponents();
	}

	/**
	 * Releases the auto-borrow helper and the last bid/ask panel. The null checks let this run
	 * even if construction stopped before either was created.
	 */
	public void cleanup()
	{
		if ( autoLocateImpl != null )
		{
			autoLocateImpl.cleanup();
		}

		if (lastBidAskPanel != null)
		{
			lastBidAskPanel.cleanup();
		}
	}

	/**
	 * For a non-blank symbol, reads the per-symbol decimal adjust (default .01) and tick
	 * multiplier (default 1) and pushes both to the two price spinners. It also switches the size
	 * spinner to lot-size stepping taken from the symbol data. A null or blank symbol leaves all
	 * increments as they were. Any exception is printed and swallowed, which can leave the
	 * spinners partly updated.
	 */
	protected void setDefaults(String symbol)
	{
		if ((symbol != null) && (symbol.trim().length() > 0))
		{
			try
			{
				OrderEntryDefaults defaults = OESettingsData.getDefaults();
				// getSymbolData reads from priceSpinner, so the spinner must already hold the
				// symbol; setSymbolData sets it before calling this method.
				priceIncrement = CustomDefaultsUtil.getDoubleProperty(getSymbolData(), defaults, symbol,
						"oe.default.decimal.adjust", .01);
				int priceMultiplier = CustomDefaultsUtil.getIntProperty(getSymbolData(), defaults, symbol,
						"oe.default.tick.multiplier", 1);
				sizeSpinner.setLotSizeSpinning(true);
				sizeSpinner.setIncrement(getSymbolData());
				priceSpinner.setPriceIncrement(priceIncrement);
				priceSpinner.setIncrementMultiplier(priceMultiplier);
				dPriceSpinner.setPriceIncrement(priceIncrement);
				dPriceSpinner.setIncrementMultiplier(priceMultiplier);
			}
			catch (Exception e)
			{
				StringOut.printException(e);
			}
		}
	}

	/**
	 * Only the order action's attributes are searched, and only when the owner has no symbol data.
	 * When the owner already has symbol data, this method changes nothing.
	 */
	private void findSymbol()
	{
		SymbolData symbolData = myOwningPanel.getSymbolData();
		if (symbolData == null)
		{
			NeoAction action = myOwningPanel.getOrderAction();
			if (action != null)
			{
				OrderAttributes attributes = (OrderAttributes) action.getAttributes();
				if (attributes != null)
				{
					// Applies the value stored under key 65335 only if it is a SymbolData. The
					// cast of the attributes to OrderAttributes throws ClassCastException for any
					// other attribute type.
					Object temp = attributes.get(65335);
					if (temp instanceof SymbolData)
					{
						symbolData = (SymbolData) temp;
						setSymbolData(symbolData);
					}
				}
			}
		}
	}

	/**
	 * Builds every control, wires the listeners, and lays out the top row (labels above fields),
	 * the bottom row, the update panel, fonts and component names. The order matters: the spinners
	 * must exist before findSymbol writes symbol data into them, and accountCB must exist before
	 * createShortLocationPanel reads its selected account.
	 */
	private void addComponents()
	{
		// Side: Toggle button
		sideToggle	= new SideToggle();
		// The 4px leading column offsets the side toggle from the panel edge.
		sideTogglePanel = new JPanel(new FormLayout("4px, fill:default:grow", "fill:pref"));
		sideTogglePanel.add(sideToggle, "2,1");

		// labels
		sizeLabel	= new JLabel(SIZE_LABEL);
		priceLabel	= new JLabel(PRICE_LABEL);
		dPriceLabel	= new JLabel(DISPLAY_PRICE_LABEL);
		instructionLabel = new JLabel(INSTRUCTION_LABEL);
		accountLabel = new JLabel(ACCOUNT_LABEL);
		refIDLabel = new JLabel(REF_ID_LABEL);

		// Size Warning Panel
		this.sizeWarningPanel = new JPanel(new FormLayout("5px, fill:default:grow", "fill:pref"));
		this.sizeWarningLabel = new JLabel();
		this.sizeWarningLabel.setForeground(Color.RED);
		this.sizeWarningPanel.add(sizeWarningLabel, "2,1");

		qtyCalcButton = new QuantityCalculatorButton(this, this);

		sizeSpinner	= new ConfirmOrderPanel.SizeSpinnerWithIsEditing(6);
		priceSpinner = new ConfirmOrderPanel.PriceSpinnerWithIsEditing(defaultPrice, false, priceIncrement, false);
		dPriceSpinner = new PriceIncrementEditor(defaultPrice, false, priceIncrement, false);
		dPriceSpinner.setColumns(6);
		// Runs only after both price spinners exist, because setSymbolData writes symbol data and
		// increments into them.
		findSymbol();

		buyCheck	= new JCheckBox();
		sellCheck	= new JCheckBox();
		sShortCheck = new JCheckBox();
		updateButton = new JButton();

		// Setting the font triggers SideToggle.setFont, which measures the widest side label so
		// the toggle's width stays fixed when its text changes.
		sideToggle.setFont(FontList.getDefaultFont().deriveFont((float)ScaleUtil.deriveSize(10)));
		sideToggle.setFocusPainted(false);
		sideToggle.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
					// A click first clears the filter checkboxes, then flips the side within its
					// pair (sell and short, buy and cover), which re-enables only the new side's
					// checkbox. It then selects the first leg in the owner.
					resetFilter();
					toggleSideButtonText();
					myOwningPanel.selectLeg(0);
				}
			}
		);

		sizeSpinner.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				// Every spinner change goes through notifySizeChange, which skips writes made by
				// updateSize and sends nothing while more than one side group is selected.
				notifySizeChange();
			}
		});


		// The size spinner takes the spare width, and the quantity calculator button sits at its
		// right.
		JPanel sizePanel = new JPanel(new FormLayout("fill:default:grow, 1px, default", "fill:default:grow"));
		sizePanel.add(sizeSpinner, "1,1");
		sizePanel.add(qtyCalcButton, "3,1,L,C");

		// init with any valid price
		priceSpinner.setPrice(defaultPrice);
		priceSpinner.addIncrementActionListener(new IncrementActionListener()
		{
			public void incrementActionPerformed(IncrementEvent e)
			{
				// Acts only when a single side group is edited and the price text passes
				// validation.
				if (isSameSide() && priceSpinner.warnOnInvalidPriceText(true))
				{
					String doubleString = priceSpinner.getCurrentEditValue();
					double priceValue = 0.0;
					try
					{
						NumberFormat nf = priceSpinner.getCurrentNumberFormat();
						Number num = nf.parse(doubleString);
						priceValue = num.doubleValue();
					}
					catch (ParseException nfe)
					{
						StringOut.println("COP Cannot parse: "+doubleString);
					}

					// If parsing fails, only a log line is written and priceValue stays 0.0, so
					// 0.0 is what this event carries. The plugin event carries the raw text.
					triggerEvent(3002, priceValue);
					myOwningPanel.notifyPlugins( new AutoPluginActionEvent(priceSpinner,
							5, doubleString) );
				}
			}
		});

		dPriceSpinner.setPrice(defaultPrice);
		dPriceSpinner
				.addIncrementActionListener(new IncrementActionListener()
				{
					public void incrementActionPerformed(IncrementEvent e)
					{
						if (isSameSide())
						{
							// The validation result is not used here, unlike in the price
							// listener.
							priceSpinner.warnOnInvalidPriceText();

							String doubleString = dPriceSpinner.getCurrentEditValue();
							double dPriceValue = 0.0;
							try
							{
								NumberFormat nf = dPriceSpinner.getCurrentNumberFormat();
								Number num = nf.parse(doubleString);
								dPriceValue = num.doubleValue();
							}
							catch (ParseException nfe)
							{
								StringOut.println("COP Cannot parse: " + doubleString);
								// Unlike the price listener, a parse failure here returns before
								// any event is sent.
								return;
							}

							triggerEvent(3003, dPriceValue);
						}
					}
				});

		instructionCB = initInstructionComboBox();
		instructionCB.setEditable(false);
		// The instruction combo stays non-editable, but its editor text field is kept so
		// setOverrideAccount and singleOrderChanged can write MULTIPLE_LABEL into it when legs
		// have different accounts.
		comboEditField = (JTextField)(instructionCB.getEditor().getEditorComponent());
		comboEditField.setBorder(null); // take out the black line

		// Create account combo box
		accountCB = initAccountComboBox();

		accountCB.setEditable(true);
		accountCB.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Actions fired while the combo is not on screen, such as selections made before
				// the panel is displayed, send nothing.
				if (accountCB.isShowing())
				{
					// Sends the display name under 3004 and the account number under 3005. When
					// the selection is not an account, these are null and -1.
					triggerEvent(3004, getAccount());
					triggerEvent(3005, getAccountID());

					Object selectedItem = accountCB.getSelectedItem();
					if (selectedItem instanceof OEMessageAccount)
					{
						myOwningPanel.notifyPlugins( new AutoPluginActionEvent(this,
																 			   2,
																 			   selectedItem) );

						// If only one destination, set the corresponding auto borrow provider combo box
						String dest = null;
						// A destination is passed only when the model has exactly one leg;
						// otherwise it stays null. The model must already be set.
						if (myOrderModel.getRowCount()==1)
						{
							OrderLegInfo info = myOrderModel.getOrderLeg(0);
							dest = info.getDestination();
						}
						// Re-points the short-locate choices at the newly selected account, the
						// single-leg destination and the symbol.
						AutoBorrowUtil.setComboBoxToAccount(shortLocationCB, (OEMessageAccount)selectedItem, dest, symbolData);
					}
				}
			}
		});
		// Unlike the action listener, this runs on every selection change, including programmatic
		// ones. The listeners are attached after initAccountComboBox selects the blank account, so
		// that first selection triggers neither of them.
		accountCB.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent event)
			{
				// The clearing broker refresh runs only when the feature is on and the order has
				// one leg, which is the same condition under which initBottomRowPanel creates
				// clearingBrokerPanel.
				if (FeatureData.useClearingBroker() && ((MultiOrderAction) myOwningPanel.getOrderAction()).size() == 1)
				{
					OrderLegInfo info = myOrderModel.getOrderLeg(0);
					int exchangeCode = 0;
					if (symbolData != null)
					{
						exchangeCode = symbolData.getExchangeInt();
					}
					clearingBrokerPanel.updateClearingBrokers(accountCB.getSelectedAccount(),
							ClearingBrokerPanel.defaultBrokerRequiredByDestination(info.getDestination()), exchangeCode);
					clearingBrokerPanel.setDefaultClearBroker(info.getDestination());
				}

				// Reaches autoLocateImpl, which initBottomRowPanel creates later in the
				// constructor. Any item change must come after construction.
				autoLocateImpl.updateState();

				// Reloads the ref ID list for the new account.
				refidCB.updateDefaultRefIDList(accountCB.getSelectedAccount(), true);
			}
		});

		refidCB = new RefIDComboBox();
		refidCB.getEditor().getEditorComponent().addKeyListener(new KeyListener()
		{
			public void keyTyped(KeyEvent e) {}

			public void keyReleased(KeyEvent e) {}

			public void keyPressed(KeyEvent e)
			{
				// Events already consumed by another listener are left alone.
				if (!e.isConsumed())
				{
					int key = e.getKeyCode();
					boolean isDropDownVisible = refidCB.isPopupVisible();
					// Enter presses the owner's default button unless the drop-down is open, in
					// which case the combo keeps the key for its own selection.
					if ((key == KeyEvent.VK_ENTER) && !isDropDownVisible)
					{
						// Enter in the ref id editor acts as the panel's default button,
						// unless the drop-down is open and needs the key itself
						myOwningPanel.enterDoClick();
						e.consume();
					}
				}
			}
		});
		// The prototype value fixes the preferred width no matter what the list holds.
		refidCB.setPrototypeDisplayValue("mmmmmm"); // pick
																							// big
																							// size
		refidCB.setEditable(OERefIDsData.isEditableCB());
		// When ref IDs are not kept per account, the list and the default come from the symbol
		// here. The account item listener reloads the list whenever the account changes.
		if (! OERefIDsData.hasRefIdByAccount())
		{
			refidCB.updateDefaultRefIDList(getSymbolData());
			String defaultRefID = OERefIDsData.getDefaultID(getSymbolData());
			if (defaultRefID != null)
			{
				// Passing false records the default as lastNonTargetRefId, so it can be restored
				// after a target ref ID is cleared.
				setRefID(defaultRefID, false); // store as NON target ref id
			}
		}

		refidCB.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Fires on every action, including selections made by setRefID. The plugin event
				// is sent only when the selection is a String.
				triggerEvent(3006, getRefID());

				Object selectedItem = refidCB.getSelectedItem();
				if (selectedItem instanceof String)
				{
					myOwningPanel.notifyPlugins( new AutoPluginActionEvent(this,
																 		   19,
																 		   selectedItem) );
				}
			}
		});

		buyCheck.setText(BUY_LABEL);
		initCheckBox(buyCheck);
		// The panel itself is the ItemListener for all three checkboxes, and itemStateChanged
		// tells them apart by source.
		buyCheck.addItemListener(this);

		sellCheck.setText(SELL_LABEL);
		initCheckBox(sellCheck);
		sellCheck.addItemListener(this);

		sShortCheck.setText(SELL_SHORT_LABEL);
		initCheckBox(sShortCheck);
		sShortCheck.addItemListener(this);

		updateButton.setText(UPDATE_LABEL);
		// The button is enabled only while two or more side groups are selected (see
		// updateEnableControls). It then pushes the current value of every enabled spinner to all
		// listeners without checking isSameSide.
		updateButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Disabled spinners are skipped, so a value whose field is turned off is not
				// overridden.
				if (sizeSpinner.isEnabled())
				{
					triggerEvent(3001, getSizeString());
					myOwningPanel.notifyPlugins( new AutoPluginActionEvent(sizeSpinner,
																 		   4,
																 		   getSizeString()) );
				}

				if (priceSpinner.isEnabled())
				{
					triggerEvent(3002, getPrice());
					myOwningPanel.notifyPlugins( new AutoPluginActionEvent(priceSpinner,
																 		   5,
																 		   Double.toString(getPrice())) );
				}

				if (dPriceSpinner.isEnabled())
				{
					triggerEvent(3003, getDisplayPrice());
				}
			}
		});

		// Update panel
		JPanel updatePanel = new JPanel( new FormLayout("left:default, 5px, default", "4px:grow, pref, 4px, pref, 4px, pref, 4px:grow") );
		// The checkboxes are stacked in column 1 at rows 2, 4 and 6, with the update button
		// spanning rows 2 to 4 beside them. The growing edge rows center the group vertically.
		updatePanel.add(buyCheck, cell.xy(1,2));
		updatePanel.add(sellCheck, cell.xy(1,4));
		updatePanel.add(sShortCheck, cell.xyw(1, 6, 2, "L,C") );
		updatePanel.add(updateButton, cell.xywh(3, 2, 1, 3, "L,C") );

		// Hide the Update panel for scaled orders
		NeoAction	action = myOwningPanel.getMultiOrderAction();
		// Scaled orders get no update panel, but the checkboxes still exist and still drive the
		// filters.
		if (action instanceof ScaledOrderAction)
		{
			updatePanel.setVisible(false);
		}

		// The top row Panel with Size below the Size label, Price below the Price Label and so on
		
		FormLayout topRowLayout = null;

		// Both variants have seven columns, the toggle plus six fields, and rows for labels,
		// fields and the warning. Nimbus gets 2px gaps and other look-and-feels 4px.
		if (LookAndFeelUtil.isLookAndFeelNimbus())
		{
			topRowLayout = new FormLayout(
					// pref is Side
					"pref, 2px, fill:default:grow, 2px, fill:default:grow, 2px, fill:default:grow, 2px, fill:default:grow, 2px, fill:default:grow, 2px, fill:default:grow",
					"pref, 1px, fill:pref:grow, 4px, fill:pref:grow");
		}
		else
		{
			topRowLayout = new FormLayout(
				// pref is Side
				"pref, 4px, fill:default:grow,  4px, fill:default:grow, 4px, fill:default:grow, 4px, fill:default:grow, 4px, fill:default:grow, 4px, fill:default:grow",
				"pref, 1px, fill:pref:grow, 4px, fill:pref:grow"
			);
		}


		// Each label sits in row 1 directly above its field in row 3; the side toggle has no label
		// above it.
		topRowPanel = new JPanel( topRowLayout );

		topRowPanel.add(sideTogglePanel, cell.xy(1,3));
		topRowPanel.add(sizeLabel, cell.xy(3,1));
		topRowPanel.add(sizePanel, cell.xy(3,3));
		topRowPanel.add(priceLabel, cell.xy(5,1));
		topRowPanel.add(priceSpinner, cell.xy(5,3));
		topRowPanel.add(dPriceLabel, cell.xy(7,1));
		topRowPanel.add(dPriceSpinner, cell.xy(7,3));
		topRowPanel.add(instructionLabel, cell.xy(9,1));
		topRowPanel.add(instructionCB, cell.xy(9,3));
		topRowPanel.add(accountLabel, cell.xy(11,1));
		topRowPanel.add(accountCB, cell.xy(11,3));
		topRowPanel.add(refIDLabel, cell.xy(13,1));
		topRowPanel.add(refidCB, cell.xy(13,3));
		// The size warning spans all 13 columns under the fields.
		topRowPanel.add(sizeWarningPanel, cell.xyw(1,5,13));

		// Labels listed here keep defaultFont1 when defaultFont2 is applied.
		excludeFont.add(sizeLabel);
		excludeFont.add(priceLabel);
		excludeFont.add(dPriceLabel);
		excludeFont.add(instructionLabel);
		excludeFont.add(accountLabel);
		excludeFont.add(refIDLabel);
		excludeFont.add(sizeLabel);
		excludeFont.add(sizeWarningLabel);

		// Must run before the fonts are applied, because it adds the short-locate and clearing
		// broker labels to excludeFont.
		JPanel bottomRowPanel = initBottomRowPanel( excludeFont );

		JPanel rowsPanel = null;
		if (LookAndFeelUtil.isLookAndFeelNimbus())
		{
			rowsPanel = new JPanel(new FormLayout("fill:default:grow", "pref, 2dlu, pref"));
		}
		else
		{
			rowsPanel = new JPanel(new FormLayout("fill:default:grow", "pref, 3dlu, pref"));
		}
		rowsPanel.add(topRowPanel, cell.xy(1,1));
		rowsPanel.add(bottomRowPanel, cell.xy(1,3));

		// Set Proper Fonts
		View.changeFontStatic(rowsPanel, defaultFont1);
		// Fonts are applied in passes: first defaultFont1 everywhere, then defaultFont2 on
		// everything outside excludeFont, then bold on the warning. Swapping the first two passes
		// would overwrite defaultFont2 everywhere.
		View.changeFontStatic(rowsPanel, defaultFont2, excludeFont);
        View.changeFontStatic(sizeWarningPanel, defaultFont1.deriveFont(Font.BOLD));

		// Add Override and update panels to root
		setLayout(new FormLayout("default, 3dlu, default, 3dlu", "fill:pref:grow"));
		// The root layout places the rows on the left and the update panel on the right, with 3dlu
		// gaps.
		add(rowsPanel, cell.xy(1,1));
		add(updatePanel, cell.xy(3,1));

		// Runs last, when every named component exists, including shortLocationCB from
		// initBottomRowPanel.
		addComponentNames();
	}

	/**
	 * init the bottom row panel with the Last Ask, Last Bid and the default
	 * Short Location panel and the clearing broker panel if clearing broker is enabled and
	 * the order action contains only one leg
	 */
	private JPanel initBottomRowPanel( List<Component> excludeFont )
	{
		// Short Location panel with Auto-Locate button
		shortLocationPanel = createShortLocationPanel( excludeFont );

		// Created after shortLocationPanel and shortLocationCB because AutoBorrowSupport reads
		// both, so they must exist before updateState runs.
		autoLocateImpl = new AutoBorrowSingleOrderImpl( new AutoBorrowSupport() );
		JComponent autoLocateComp = autoLocateImpl.getComponent();
		autoLocateImpl.updateState();

		// Adding the short location Panel and the auto locate Button
		FormLayout bottomRightLayout = new FormLayout("default, 0px, default", "fill:default:grow");
		// The short-locate panel sits at column 1 and the auto-locate component at column 3, with
		// no gap.
		bottomRightPanel = new JPanel( bottomRightLayout );
		bottomRightPanel.add(shortLocationPanel, cell.xy(1,1));
		bottomRightPanel.add(autoLocateComp, cell.xy(3,1));

		// Without the feature, or with more than one leg, clearingBrokerPanel stays null;
		// getClearingBroker then returns null and setClearingBroker does nothing.
		if (FeatureData.useClearingBroker() && ((MultiOrderAction) myOwningPanel.getOrderAction()).size() == 1)
		{
			clearingBrokerPanel = new ClearingBrokerPanel(); // create the clearing broker panel if feature on
			excludeFont.add(clearingBrokerPanel.getClearingBrokerLabel());
			// Appending a gap and a column turns three columns into five, so getColumnCount gives
			// 5 and the broker panel lands in the new last column.
			bottomRightLayout.appendColumn(ColumnSpec.decode("5px"));
			bottomRightLayout.appendColumn(ColumnSpec.decode("default"));
			int col = bottomRightLayout.getColumnCount();
			bottomRightPanel.add(clearingBrokerPanel, cell.xy(col,1));
		}

		// Stays null when no leg override panel was given.
		PriceIncrementEditor legPriceSpinner = null;
		if (orderLegOverridePanel != null)
		{
			legPriceSpinner = orderLegOverridePanel.getPriceSpinner();
		}

		// Create the panel showing the Last Ask, Last Bid
		lastBidAskPanel = new ConfirmOrderPanel.LastBidAskPanel(symbolData, priceSpinner, legPriceSpinner);

		// The first column takes all spare width, pushing the content to the right edge.
		FormLayout bottomRowLayout = null;
		bottomRowLayout = new FormLayout("5px:grow, default, default, default", "top:default");

		JPanel bottomRowPanel = new JPanel( bottomRowLayout );

		// Adding the last bid ask panel
		if (lastBidAskPanel.isAnyShowing())
		{
			// The spacer between the panels is added only when bid/ask is shown, so the bid/ask
			// panel can line up under the price spinner.
			bottomRowPanel.add(lastBidAskPanel, cell.xy(2,1));
			bottomRowPanel.add(new BottomRowSpacer(), cell.xy(3,1));
			bottomRowPanel.add(bottomRightPanel, cell.xy(4,1));
		}
		else
		{
			bottomRowPanel.add(bottomRightPanel, cell.xy(4,1));
		}

		return bottomRowPanel;
	}

	/**
	 * Every side checkbox starts disabled and only setSideEnable enables it. Margins are zeroed to
	 * keep the update panel compact.
	 */
	private void initCheckBox(JCheckBox checkbox)
	{
		checkbox.setFocusPainted(false);
		checkbox.setEnabled(false);
		NSwingUtils.setMargin(checkbox, new Insets(0, 0, 0, 0));
	}

	/**
	 * Fixed names for the main controls so they can be looked up by name.
	 */
	private void addComponentNames()
	{
		comboEditField.setName("field.combo.edit");
		sideToggle.setName("button.sell");
		sellCheck.setName("field.sell");
		sShortCheck.setName("field.sell.short");
		accountCB.setName("field.accounts");
		instructionCB.setName("field.instruction");
		shortLocationCB.setName("field.short.locate");
		updateButton.setName("button.update");
		buyCheck.setName("field.buy");
		dPriceSpinner.setName("field.display.price");
		priceSpinner.setName("field.price");
		sizeSpinner.setName("field.size");
	}

	protected JPanel createShortLocationPanel( List<Component> excludeFont )
	{
		// Put together short location combo box, model and renderer
		String destination = null;
		// During construction the model is still null, so the initial list is built without a
		// destination. setOrderModel re-points it later.
		if (myOrderModel != null)
		{
			OrderLegInfo orderLeg = myOrderModel.getOrderLeg(0);
			if (orderLeg != null)
			{
				destination = orderLeg.getDestination();
			}
		}

		// Needs accountCB to exist already. The list starts with a blank entry followed by the
		// locations for the account, destination and symbol.
		shortLocationCB = new NJComboBox<Object>( OEShortLocationsData.getLocationsWithBlank(accountCB.getSelectedAccount(), destination, symbolData) );
		// Editable with auto-completion, so a locate that is not in the list can still be typed.
		shortLocationCB.setEditable(true);
		AutoCompleteDecorator.decorate(shortLocationCB);

		shortLocationCB.setPrototypeDisplayValue("mmmmmm");

		// Narrows the editor to 6 columns when it is a text field.
		Component editorComp = shortLocationCB.getEditor().getEditorComponent();
		if ( editorComp instanceof JTextField )
		{
			((JTextField)editorComp).setColumns(6);
		}

		JLabel shortLocateLabel = new JLabel(SHORT_LOCATE_LABEL);
		excludeFont.add(shortLocateLabel);

		// Registers on this panel's own listener list, so AccountChangeListener hears the panel's
		// own override events, including account changes.
		addChangeListener(new AccountChangeListener());

		JPanel shortPanel = new JPanel( new FormLayout("default, 2dlu, fill:default", "fill:default:grow") );
		shortPanel.add(shortLocateLabel, "1,1");
		shortPanel.add(shortLocationCB, "3,1");

		return shortPanel;
	}

	public boolean hasShortLocator()
	{
		boolean hasLocator = false;

		// A hidden panel counts as no locator, even when the combo still holds text.
		if ( shortLocationPanel.isVisible() )
		{
			String location = getShortLocatorString();
			if ( location != null && location.length() > 0 )
			{
				hasLocator = true;
			}
		}

		return hasLocator;
	}

	public String getShortLocatorString()
	{
		String returnValue = (String)shortLocationCB.getSelectedItem();
		// On an editable combo the editor's current item is used, so typed text counts even before
		// it is committed as a selection. Both values must be Strings, or the cast throws.
		if (shortLocationCB.isEditable())
		{
			returnValue = (String)shortLocationCB.getEditor().getItem();
		}
		// A null value is returned as null; anything else comes back trimmed, so whitespace alone
		// becomes empty.
		if (returnValue != null)
		{
			returnValue = returnValue.trim();
		}
		return returnValue;
	}

	public void setShortLocatorString(String shortLocation)
	{
		shortLocationCB.setSelectedItem(shortLocation);

		// The auto-borrow helper is told about every change, including clears to an empty string.
		autoLocateImpl.shortLocateChanged(shortLocation);
	}

	 // return the currently selected instruction as a string
    protected String getSelectedInstructionString()
    {
    	// String items such as the NONE entry come back as they are, an OEInstruction gives its
    	// instruction text, and anything else, including no selection, gives an empty string.
    	String returnString = "";
    	
        Object selectedInstructionObject = instructionCB.getSelectedItem();
        if (selectedInstructionObject instanceof String)
        {
            returnString = (String)selectedInstructionObject;
        }
        else if (selectedInstructionObject instanceof OEInstruction)
        {
            returnString = ((OEInstruction)selectedInstructionObject).getInstruction();
        }
        return returnString;
    }

	// implementation of the ItemListener interface
	class InstructionListener implements ItemListener
	{
		/**
		 * A selection change produces both a deselect and a select item event, and each one sends
		 * the current selection under 3010.
		 */
		public void itemStateChanged(ItemEvent e)
		{
			triggerEvent(3010, getSelectedInstructionString());
		}
	}

	/**
	 * Each overload wraps the value in an OverrideValueEvent with this panel as source and command
	 * "valueChanged", then dispatches it at once.
	 */
	protected void triggerEvent(int eventId, String value)
	{
		OverrideValueEvent actionEvent = new OverrideValueEvent(this, eventId, "valueChanged", value);
		sendOverrideEvent(actionEvent);
	}

	/**
	 * Defaults redistribute to true. Only the three-argument form can send false.
	 */
	protected void triggerEvent(int eventId, int value)
	{
		triggerEvent(eventId, value, true);
	}

	/**
	 * singleOrderChanged passes false for totals derived from the legs, and notifySizeChange
	 * passes the order action's overrideSize().
	 */
	protected void triggerEvent(int eventId, int value, boolean redistribute)
	{
		OverrideValueEvent actionEvent = new OverrideValueEvent(this, eventId, "valueChanged", value, redistribute);
		sendOverrideEvent(actionEvent);
	}

	protected void triggerEvent(int eventId, double value)
	{
		OverrideValueEvent actionEvent = new OverrideValueEvent(this, eventId, "valueChanged", value);
		sendOverrideEvent(actionEvent);
	}

	protected void sendOverrideEvent(OverrideValueEvent actionEvent)
	{
		MultiOrderEditListener l = null;
		// Dispatch is synchronous and in registration order; an exception from one listener stops
		// the listeners after it.
		for (int i = 0; i < actionListeners.size(); i++)
		{
			l = actionListeners.get(i);
			l.overrideValueActionPerformed(actionEvent);
		}
	}

	protected void setSize(int size) // directly set the spinner, but no actual
										// override to ConfirmOrderPanel!
	{
		sizeSpinner.setValue(Integer.toString(size));

		myOwningPanel.notifyPlugins( new AutoPluginActionEvent(sizeSpinner,
															   4,
															   Integer.toString(size)) );
	}

	/**
	 * Writes through the spinner's protected setter, then runs notifySizeChange explicitly so the
	 * usual size checks and events follow.
	 */
	protected void setSizeProtected(int size)
	{
		sizeSpinner.setValueProtected(Integer.toString(size));
		notifySizeChange();

		myOwningPanel.notifyPlugins( new AutoPluginActionEvent(sizeSpinner,
															   4,
															   Integer.toString(size)) );
	}	
	public void setSizeString(String sizeString, boolean canOverrideSize)
	{
		sizeSpinner.setValue(sizeString);
		notifySizeChange();
		// The override event is sent only when a single side group is edited and the caller allows
		// it. The spinner value and notifySizeChange run either way.
		if ( isSameSide() && canOverrideSize )
		{
			triggerEvent(3001, getSizeString());
			
			myOwningPanel.notifyPlugins( new AutoPluginActionEvent(sizeSpinner,
																   4,
																   sizeString) );
		}
	}


	public void updateAutoPluginFields()
	{
    	// Re-sends the current size edit text, price and ref ID to plugins only; no override
    	// events are fired.
    	myOwningPanel.notifyPlugins( new AutoPluginActionEvent(sizeSpinner,
				   											   4,
				   											   getSizeCurrentEditValue()) );

		// Notify Price Change plugin event
    	myOwningPanel.notifyPlugins( new AutoPluginActionEvent(priceSpinner,
		 											 		   5,
		 											 		   Double.toString(getPrice())) );
    	
		//  Notify Reference ID Change plugin event
		Object selectedItem = refidCB.getSelectedItem();
		if (selectedItem instanceof String)
		{
			myOwningPanel.notifyPlugins( new AutoPluginActionEvent(this,
																   19,
																   selectedItem) );
		}
	}

	public void updatePanelWithSelectedTarget(NTarget selectedTarget)
	{
		String	userRefID = null;

		// remember the last non-target refid
		if (selectedTarget != null)
		{
			userRefID = selectedTarget.getUserRefID();
		}

		// Either branch re-applies the global editability and enables the combo.
		boolean refIDEditable = OERefIDsData.isEditableCB();

		if (Util.isNotEmpty(userRefID))
		{
			// The current ref ID is saved as the fallback only while the combo is enabled. Passing
			// true below keeps the target's ID out of that fallback.
			if (this.refidCB.isEnabled())
			{
				this.lastNonTargetRefId = getRefID();
			}

			this.setRefID(userRefID, true);

			refidCB.setEditable(refIDEditable);
			refidCB.setEnabled(true);
		}
		else
		{
			// With no target ref ID, the last user ID is restored, falling back to the symbol
			// default when none was saved. For example, after "ABC" is chosen and a target with
			// "T1" is selected, clearing the target shows "ABC" again.
			userRefID = this.lastNonTargetRefId;
			if (Util.isEmpty(userRefID))
			{
				userRefID = OERefIDsData.getDefaultID(getSymbolData());
			}

			this.setRefID(userRefID, false);

			refidCB.setEditable(refIDEditable);
			refidCB.setEnabled(true);
		}
	}

	/**
	 * Writes only the spinner; no override or plugin event is sent.
	 */
	public void setPrice(double price) // set price but do not generate a
										// OverrideValueEvent
	{
		priceSpinner.setPrice(price);
	}

	/**
	 * Change the side in the leg override panel when the side is changed in the
	 * order ticket
	 */
	public void doSideOverride(int inSide)
	{
		// Only switches inside a pair cause a toggle. Current BUY with COVER requested toggles to
		// COVER, while BUY with SELL requested changes nothing. BMINUS, SPLUS and SHRTX never
		// toggle.
		boolean doToggle = false;

		int currentSide = getSide();
		if (inSide != currentSide)
		{
			// Toggle leg override panel if switching between buy/cover
			if ((inSide == BUY || inSide == COVER) &&
					(currentSide == BUY || currentSide == COVER))
			{
				doToggle = true;
			}
			// Toggle leg override panel if switching between sell/short
			if ((inSide == SELL || inSide == SHORT) &&
					(currentSide == SELL || currentSide == SHORT))
			{
				doToggle = true;
			}
		}

		// Repeats the same three steps as a click on the side toggle.
		if (doToggle)
		{
			resetFilter();
			toggleSideButtonText();
			myOwningPanel.selectLeg(0);
		}
	}

	public void setPrice(double inPrice, boolean override)
	{
		if (override)
		{
			// A spinner currently showing MKT is not overwritten.
			if (getPrice() != MKT_PRICE)
			{
				priceSpinner.setPrice(inPrice);
			}
		}
		// Only an overriding call made with a single side group selected sends 3002. Plugins are
		// told the current price either way, and for MKT that is the text of MKT_PRICE.
		if (isSameSide() && override)
		{
			triggerEvent(3002, getPrice());
		}
		myOwningPanel.notifyPlugins( new AutoPluginActionEvent(priceSpinner,
															   5,
															   Double.toString(getPrice())) );
	}

	/**
	 * Writes the display price spinner only; no event is sent.
	 */
	public void setDisplayPrice(double inDisplayPrice)
	{
		dPriceSpinner.setPrice(inDisplayPrice);
	}

	/**
	 * The override flag gates both the write and the 3003 event, and the event also needs a single
	 * side group.
	 */
	public void setDisplayPrice(double inDisplayPrice, boolean override)
	{
		if (override)
		{
			dPriceSpinner.setPrice(inDisplayPrice);
		}
		if (isSameSide() && override)
		{
			triggerEvent(3003, getDisplayPrice());
		}
	}

	/**
	 * Returns the spinner's displayed text; getSizeCurrentEditValue returns the edit still in
	 * progress.
	 */
	protected String getSizeString()
	{
		return sizeSpinner.getText();
	}

	protected String getSizeCurrentEditValue()
	{
		return sizeSpinner.getCurrentEditValue();
	}

	/**
	 * Protected so a subclass can supply a different instruction combo. The prototype value fixes
	 * its width.
	 */
	protected JComboBox initInstructionComboBox()
	{
		final JComboBox	comboBox = new NJComboBox<Object>();
		comboBox.setPrototypeDisplayValue("mmmmmmm");
		return comboBox;
	}
	
	protected AccountComboBox initAccountComboBox()
	{
		final AccountComboBox	acctComboBox = new AccountComboBox(false);
		acctComboBox.setPrototypeDisplayValue("mmmmmmm");
		
		// Read-only accounts are left out of the list.
		List<OEMessageAccount> accountCollection = OEServerConnection.getAccountCollection().getAccountListMinusReadOnly();
		acctComboBox.setData(accountCollection);
	
		// Add the blank account and select it in the first combo box
		acctComboBox.insertBlankAccount();
		// Selecting the blank entry means no account is chosen at first. No listeners are attached
		// yet, so nothing fires.
		acctComboBox.selectBlankAccount();
	
		acctComboBox.setRenderer(new AllAccountRenderer());
		
		return acctComboBox;
	}	

	/**
	 * A Vector allows duplicates, so a listener added twice receives every event twice; remove
	 * drops only the first occurrence.
	 */
	public void addChangeListener(MultiOrderEditListener ovl)
	{
		actionListeners.add(ovl);
	}

	public void removeChangeListener(MultiOrderEditListener ovl)
	{
		actionListeners.remove(ovl);
	}

	public int getOrderSize()
	{
		int orderSize = 0;
		String editValue = sizeSpinner.getText();

		try
		{
			// Parses with the default-locale number format, then truncates. In an English locale
			// "1,500" gives 1500 and "2.7" gives 2. Unparseable text such as an empty field is
			// logged and gives 0.
			NumberFormat nf = NumberFormat.getNumberInstance();
			Number num = nf.parse(editValue);
			orderSize = num.intValue();
		}
		catch (ParseException nfe)
		{
			StringOut.println("COP.getOrderSize() Cannot parse: "+editValue);
		}
		return orderSize;
	}

	public void setSizeEnabled(boolean enable)
	{
		qtyCalcButton.setEnabled(enable);
		sizeSpinner.setEnabled(enable);
		// Disabling also resets the spinner to the sum of the leg sizes. Without a model the
		// spinner is not touched.
		if (!enable)
		{
			updateSize();
		}
	}

	public double getPrice()
	{
		String priceString = priceSpinner.getText();
		double returnPrice = 0d;

		// The literal "MKT" maps to the sentinel. Any other text is parsed with the spinner's
		// current format, and on failure the exception is printed and 0.0 is returned.
		if (priceString.equals("MKT"))
		{
			returnPrice = MKT_PRICE;
		}
		else
		{
			try
			{
				NumberFormat nf = priceSpinner.getCurrentNumberFormat();
				Number num = nf.parse(priceString);
				returnPrice = num.doubleValue();
			}
			catch (ParseException e)
			{
				StringOut.printException(e);
			}
		}
		return returnPrice;
	}

	/**
	 * Return the account combo box
	 */
	public AccountComboBox getAccountComboBox()
	{
		return this.accountCB;
	}

	public double getDisplayPrice()
	{
		double returnVal = 0d;
		try
		{
			// No MKT handling here; text that fails to parse gives 0.0 after the exception is
			// printed.
			Number num = dPriceSpinner.getCurrentNumberFormat().parse(dPriceSpinner.getText());
			returnVal = num.doubleValue();
		}
		catch (ParseException e)
		{
			StringOut.printException(e);
		}

		return returnVal;
	}

	public void setAccount(int accountNumber)
	{
		accountCB.setSelectedAccount(accountNumber);
		// Sends the display name under 3004, or null when the number matched no account. The
		// combo's action listener may also fire 3004 while the panel is showing.
		triggerEvent(3004, getAccount());
	}

	public int getAccountID()
	{
		// -1 stands for no account selected. An exception from getAccountNumber is printed and
		// also leaves -1.
		int accountID = -1;
		Object selectedItem = accountCB.getSelectedItem();
		if (selectedItem instanceof OEMessageAccount)
		{
			try
			{
				accountID = ((OEMessageAccount)selectedItem).getAccountNumber();
			}
			catch (Exception e)
			{
				StringOut.printException(e);
			}
		}
		return accountID;
	}

	public String getAccount()
	{
		String accountString = null;
		Object selectedItem = accountCB.getSelectedItem();
		if (selectedItem instanceof OEMessageAccount)
		{
			accountString = ((OEMessageAccount)selectedItem).getDisplayName();
		}
		return accountString;
	}

	public void setRefID(String refID, boolean isTargetRefId)
	{
		// The combo is made editable for a moment so setSelectedItem accepts an ID missing from
		// the list, then the previous editability is restored. The selection fires the action
		// listener, which sends 3006.
		boolean isEditable = refidCB.isEditableComboBox();
		refidCB.setEditable(true);
		refidCB.setSelectedItem(refID);
		refidCB.setEditable(isEditable);

		// Non-target IDs become the fallback that updatePanelWithSelectedTarget restores.
		if (!isTargetRefId)
		{
			this.lastNonTargetRefId = getRefID();
		}
	}

	/**
	 * The selection must be a String or null, or the cast throws.
	 */
	public String getRefID()
	{
		return (String)refidCB.getSelectedItem();
	}

	public void updateEnableControls()
	{
		boolean enableOverrideUpdateButton = true;

		// With zero or one side group selected the button stays disabled; with two or three it is
		// enabled.
		if (isSameSide())
		{
			// No override filter -- update button should be disabled
			enableOverrideUpdateButton &= false;
		}

		updateButton.setEnabled(enableOverrideUpdateButton);
		// Enabling the button also pushes every enabled spinner's value to the listeners at once,
		// just as clicking Update would.
		if (enableOverrideUpdateButton)
		{
			if (sizeSpinner.isEnabled())
			{
				triggerEvent(3001, getSizeString());
				myOwningPanel.notifyPlugins( new AutoPluginActionEvent(sizeSpinner,
																	   4,
																	   getSizeString()) );
			}

			if (priceSpinner.isEnabled())
			{
				triggerEvent(3002, getPrice());
				myOwningPanel.notifyPlugins( new AutoPluginActionEvent(priceSpinner,
																	   5,
																	   Double.toString(getPrice())) );
			}

			if (dPriceSpinner.isEnabled())
			{
				triggerEvent(3003, getDisplayPrice());
			}
		}
	}

	//---- Inner Classes
	private class SideToggle extends NColoredButton
	{
		/**
		 * Scratch button used to measure label widths without changing this button's own text.
		 */
		private NColoredButton tmpButton = null;
		/**
		 * Widest of the four side labels plus 8 pixels; getPreferredSize can only raise it.
		 */
		private int maxPrefWidth = 0;

		/**
		 * The width is recomputed for each new font. For example, label widths of 40, 48, 36 and
		 * 52 give 60. The SSX label is not measured.
		 */
		public void setFont(Font font)
		{
			if (tmpButton == null)
			{
				tmpButton = new NColoredButton();
			}
			tmpButton.setFont(font);

			int max = 0;

			Dimension pref = null;

			tmpButton.setText(SELL_LABEL);
			pref = tmpButton.getPreferredSize();
			if (pref.width > max)
			{
				max = pref.width;
			}

			tmpButton.setText(SHORT_LABEL);
			pref = tmpButton.getPreferredSize();
			if (pref.width > max)
			{
				max = pref.width;
			}

			tmpButton.setText(BUY_LABEL);
			pref = tmpButton.getPreferredSize();
			if (pref.width > max)
			{
				max = pref.width;
			}

			tmpButton.setText(COVER_LABEL);
			pref = tmpButton.getPreferredSize();
			if (pref.width > max)
			{
				max = pref.width;
			}
			
			this.maxPrefWidth = max + 8;

			super.setFont(font);
		}

		/**
		 * Acts as a ratchet: a natural width below the stored maximum is raised to it, and a
		 * larger one, such as the SSX label, becomes the new maximum, so the toggle never shrinks.
		 */
		public Dimension getPreferredSize()
		{
			Dimension dim = super.getPreferredSize();

			if (dim.width < this.maxPrefWidth)
			{
				dim.width = this.maxPrefWidth;
			}
			else
			{
				this.maxPrefWidth = dim.width;
			}

			return dim;
		}

		/**
		 * Minimum equals preferred so the layout cannot squeeze the toggle.
		 */
		public Dimension getMinimumSize()
		{
			return getPreferredSize();
		}
	}

	//-- END INNER CLASSES


	private void toggleSideButtonText() // called only when the sideButton is
										// clicked.
	{
		// The next side is chosen from the current label text. SSX or empty text returns before
		// the repack and plugin event.
		String buttonText = this.sideToggle.getText();
		if (buttonText.equals(SELL_LABEL))
		{
			setOverrideSideType(SHORT);
		}
		else if (buttonText.equals(SHORT_LABEL))
		{
			setOverrideSideType(SELL);
		}
		else if (buttonText.equals(BUY_LABEL))
		{
			setOverrideSideType(COVER);
		}
		else if (buttonText.equals(COVER_LABEL))
		{
			setOverrideSideType(BUY);
		}
		else
		{
			// None of the buttons is currently presented.
			return;
		}

		// The owner repacks because the side change can show or hide the short-locate panel.
		myOwningPanel.repack();
		myOwningPanel.notifyPlugins( new AutoPluginActionEvent( this.sideToggle,
				17,
				Integer.valueOf(getSide()) ) );
	}

	public int getSide()
	{
		return side;
	}

	public void setSymbolData(SymbolData symbolData) // sets decimal / tick
														// adjust, also has
														// masterID embedded
														// into it
	{
		// The spinners need symbol data before setDefaults, because getSymbolData reads it from
		// priceSpinner. symbolData must not be null, since its symbol string is read at once.
		priceSpinner.setSymbolData(symbolData);
		dPriceSpinner.setSymbolData(symbolData);
		setDefaults(symbolData.getSubscribedSymbolString());
		// Listeners get the subscribed symbol string under 3008 after the increments are updated.
		triggerEvent(3008, symbolData.getSubscribedSymbolString());
		priceSpinner.setSymbolData(symbolData);
		dPriceSpinner.setSymbolData(symbolData);
		// The field is stored after the events, so listeners reacting to 3008 still see the
		// previous field value.
		this.symbolData = symbolData;
		if (lastBidAskPanel != null)
		{
			lastBidAskPanel.setSymbolData(symbolData);
		}

	}

	/**
	 * Returns the price spinner's copy, which can be set even when the symbolData field is not.
	 */
	private SymbolData getSymbolData()
	{
		return priceSpinner.getSymbolData();
	}

	public void setPriceMarket()
	{
		// MKT mode also disables the price field, so Update and updateEnableControls skip the
		// price.
		priceSpinner.setToMarketPrice(); // special value for MKT orders
		priceSpinner.setEnabled(false);
	}

	public void setPriceEnabled(boolean enable)
	{
		priceSpinner.setEnabled(enable);

		// A disabled field shows "0.0", so getPrice then returns 0.0.
		if (!enable)
		{
			priceSpinner.getTextField().setText("0.0");
		}
	}

	public void setDisplayPriceEnabled(boolean enable)
	{
		dPriceSpinner.setEnabled(enable);

		if (!enable)
		{
			dPriceSpinner.getTextField().setText("0.0");
		}
	}

	/**
	 * Unticking a selected box fires itemStateChanged, which clears its bit and turns that group's
	 * filters off. clear() then covers boxes that were not selected.
	 */
	public void resetFilter()
	{
		buyCheck.setEnabled(false);
		buyCheck.setSelected(false);
		sellCheck.setEnabled(false);
		sellCheck.setSelected(false);
		sShortCheck.setEnabled(false);
		sShortCheck.setSelected(false);
		bitEdit.clear();
	}

	/**
	 * Groups accumulate: enabling BUY and then SELL leaves two bits set, so isSameSide becomes
	 * false. Unknown codes are ignored.
	 */
	public void setSideEnable(int side)
	{
		switch (side)
		{
			case BUY:
			case BMINUS:
			case COVER:
				buyCheck.setEnabled(true);
				// Ticking a box that was not ticked fires itemStateChanged, which turns that
				// group's filters on in every listener; the bit is also set directly below.
				buyCheck.setSelected(true);
				bitEdit.set(BUY_EDIT, true);
				break;
			case SELL:
			case SPLUS:
				sellCheck.setEnabled(true);
				sellCheck.setSelected(true);
				bitEdit.set(SELL_EDIT, true);
				break;
			case SHORT:
			case SHRTX:
				sShortCheck.setEnabled(true);
				sShortCheck.setSelected(true);
				bitEdit.set(SHORT_EDIT, true);
				break;
			default:
				break;
		}
	}

	/**
	 * The side is stored before the branch, so an unknown value is stored even though it only
	 * prints a stack trace. Each known side sets its label, sends 3007 with the side and enables
	 * its group.
	 */
	public void setOverrideSideType(int side)
	{
		this.side = side;

		boolean showShortLocator = false;
		// Short and SSX always show the locate panel, buy and sell never do, and cover shows it
		// only when some leg is SHORT.
		if (side == BUY)
		{
			this.sideToggle.setText(BUY_LABEL);
			triggerEvent(3007, this.side);
			setSideEnable(side);
		}
		else if (side == SHORT)
		{
			this.sideToggle.setText(SHORT_LABEL);
			triggerEvent(3007, this.side);
			setSideEnable(side);
			showShortLocator = true;
		}
		else if (side == SHRTX)
		{
			this.sideToggle.setText(SSX_LABEL);
			triggerEvent(3007, this.side);
			setSideEnable(side);
			showShortLocator = true;
		}
		else if (side == SELL)
		{
			this.sideToggle.setText(SELL_LABEL);
			triggerEvent(3007, this.side);
			setSideEnable(side);
		}
		else if (side == COVER)
		{
			if (shortExists())
			{
				showShortLocator = true;
			}
			this.sideToggle.setText(COVER_LABEL);
			triggerEvent(3007, this.side);
			setSideEnable(side);
		}

		else if (side == 0)
		{
			// no side set, nothing to show
		}

		else
		{
			System.out.println("***** ERROR *****");
			(new Throwable()).printStackTrace(); // will print the entire stack
													// trace
		}

		// The locate panel must be shown or hidden before updateState, because AutoBorrowSupport
		// checks its visibility.
		setShortLocationPanelVisible(showShortLocator);
		autoLocateImpl.updateState();
	}
	
	/**
	 * Sets the short location panel visible, unless the feature is turned on to do so automatically with AutoBorrow
	 * @param visible
	 */
	private void setShortLocationPanelVisible( boolean visible )
	{
		// Feature 70 keeps the panel hidden whatever the side asks for, which also makes
		// hasShortLocator and shouldShowAutoLocate false.
		if ( UserData.getMasterUser().isFeatureEnabled(70) )
		{
			visible = false;
		}

		this.shortLocationPanel.setVisible(visible);
	}

	protected boolean shortExists()
	{
		boolean shortExists = false;
		int numOrders = myOrderModel.getRowCount();
		// Stops at the first leg whose side is exactly SHORT; SHRTX legs do not count. Needs the
		// model to be set.
		for (int x = 0; x < numOrders && !shortExists; x++)
		{
			OrderLegInfo info = myOrderModel.getOrderLeg(x);
			int side = info.getSide();
			if (side == SHORT)
			{
				shortExists = true;
			}
		}
		return shortExists;
	}

	/**
	 * For example, only buy selected gives 1 bit and true, buy plus sell gives 2 bits and false,
	 * and no selection gives 0 bits and true.
	 */
	public boolean isSameSide()
	{
		return bitEdit.cardinality() <= 1;
	}

	// ItemListener for the side filter checkboxes
	public void itemStateChanged(ItemEvent e)
	{ // only for checkboxes
		// Each checkbox flips its own bit and switches every side code of its group on or off in
		// all listeners.
		Object source = e.getItemSelectable();
		boolean selected = false;
		if (e.getStateChange() == ItemEvent.SELECTED)
		{
			selected = true;
		}

		if (source == buyCheck)
		{
			bitEdit.set(BUY_EDIT, selected);
			MultiOrderEditListener l = null;
			for (int i = 0; i < actionListeners.size(); i++)
			{
				l = actionListeners.get(i);
				l.setFilter(BUY, selected);
				l.setFilter(COVER, selected);
				l.setFilter(BMINUS, selected);
			}
		}
		else if (source == sellCheck)
		{
			bitEdit.set(SELL_EDIT, selected);
			MultiOrderEditListener l = null;
			for (int i = 0; i < actionListeners.size(); i++)
			{
				l = actionListeners.get(i);
				l.setFilter(SELL, selected);
				l.setFilter(SPLUS, selected);
			}
		}

		else if (source == sShortCheck)
		{
			bitEdit.set(SHORT_EDIT, selected);
			MultiOrderEditListener l = null;
			for (int i = 0; i < actionListeners.size(); i++)
			{
				l = actionListeners.get(i);
				l.setFilter(SHORT, selected);
				l.setFilter(SHRTX, selected);
			}
		}
	}

	public void setOverrideAccount(int multiAccount, boolean sameAccount)
	{
		// When all legs share one account, that account is selected, or the blank entry for -1.
		// Otherwise MULTIPLE_LABEL is written into the instruction editor field.
		if (sameAccount)
		{
			if (multiAccount != -1)
			{
				accountCB.setSelectedAccount(multiAccount);
			}
			else
			{
				accountCB.selectBlankAccount();
			}
		}
		else
		{
			if (comboEditField != null)
			{
				comboEditField.setText(MULTIPLE_LABEL);
			}
		}
	}

	// implementation of the SingleOrderEditListener interface
	@Override
	public void singleOrderChanged(OrderEditEvent e)
	{
		// Without a model nothing happens. Otherwise the total of all leg sizes becomes the panel
		// size.
		if (myOrderModel != null)
		{
			int newSize = updateSize();
			// redistribute false tells listeners the total came from the legs, so it should not be
			// split back across them. For example, legs of 100 and 200 send 300.
			triggerEvent(3001, newSize, false);
			myOwningPanel.notifyPlugins( new AutoPluginActionEvent(sizeSpinner,
					4, Integer.toString(newSize)) );

			// Accounts are compared against the first leg; the first mismatch writes
			// MULTIPLE_LABEL and stops. When all match, the display is left as it was.
			OrderLegInfo info = myOrderModel.getOrderLeg(0); // get the zeroeth one to compare
			int account = -1;
			if (info != null)
			{
				int numOrders = myOrderModel.getRowCount();
				account = info.getAccount();
				for (int x = 1; x < numOrders; x++)
				{
					info = myOrderModel.getOrderLeg(x);
					if (info.getAccount() != account)
					{
						// these accounts are different
						comboEditField.setText(MULTIPLE_LABEL);
						return;
					}
				}
			}
		}
	}

	/**
	 * Sums the leg sizes and writes the total into the spinner with performAction off, so
	 * notifySizeChange ignores the write. Without a model it returns 0 and leaves the spinner
	 * alone.
	 */
	private int updateSize()
	{
		int newSize = 0;
		if (myOrderModel != null)
		{
			int numOrders = myOrderModel.getRowCount();
			for (int x = 0; x < numOrders; x++)
			{
				newSize += myOrderModel.getOrderLeg(x).getOrderSize();
			}
			performAction = false;
			this.sizeSpinner.setValue(Integer.valueOf(newSize));
			// Compares the new total against the model's leg list to set or clear the warning.
			checkSizeAgainsLegs(newSize);
			performAction = true;
		}
		return newSize;
	}

	/**
	 * Sets a warning from the entered size and the leg total. For example, 1000 entered with legs
	 * of 300 and 650 (950) shows the "less than" message, legs totalling 1050 show "exceed", and
	 * equal totals clear it. Needs the model.
	 */
	private void checkSizeAgainsLegs(int size)
	{
		int legsTotalSize = 0;
		legsTotalSize = this.myOrderModel.getOrderLegList().stream().mapToInt(OrderLegInfo::getOrderSize).sum();
		if (legsTotalSize < size)
		{
			this.sizeWarningLabel.setText("Leg sizes are less than quantity entered due to exchange rounding preferences");
		}
		else if (legsTotalSize > size)
		{
			this.sizeWarningLabel.setText("Leg sizes exceed quantity entered due to exchange rounding preferences");
		}
		else
		{
			this.sizeWarningLabel.setText("");
		}
	}

	/**
	 * model must not be null; its row count is read right away. Instructions are filled for a
	 * single leg, and the short-locate combo is pointed at the selected account.
	 */
	public void setOrderModel(OrderLegTableModel model)
	{
		myOrderModel = model;
		adjustInstructionEnable();

		// Point the short locate combo box at the selected account and destination
		OEMessageAccount msgAccount = null;
		Object selectedItem = accountCB.getSelectedItem();
		if (selectedItem instanceof OEMessageAccount)
		{
			msgAccount = (OEMessageAccount)selectedItem;
		}
		String dest = null;
		// The destination is used only for a single-leg order; with several legs it stays null.
		if (myOrderModel.getRowCount()==1)
		{
			OrderLegInfo info = myOrderModel.getOrderLeg(0);
			dest = info.getDestination();
		}
		AutoBorrowUtil.setComboBoxToAccount(shortLocationCB, msgAccount, dest, symbolData);
	}

	protected void adjustInstructionEnable()
	{
		if (myOrderModel != null)
		{
			int numOrders = myOrderModel.getRowCount();

			// Only orders with zero or one leg get instructions from a destination; getOrderLeg(0)
			// may return null with no legs, which is checked.
			if (numOrders <= 1)
			{
				OrderLegInfo orderLeg = myOrderModel.getOrderLeg(0);
				if (orderLeg != null)
				{
					String destination = orderLeg.getDestination();
					populateDefaultInstructions(destination);
					
					String defaultInstruction = orderLeg.getInstruction();
					
					if (defaultInstruction != null)
					{
						setInstruction(defaultInstruction);
					}
					
					// The listener is added after the combo is filled and the leg's instruction
					// selected, so those changes do not send 3010. Each call adds one more
					// InstructionListener.
					instructionCB.addItemListener(new InstructionListener());
				}
			}
		}
	}
	
	/**
	 * Selects the first OEInstruction whose text matches exactly. String items such as NONE are
	 * never matched, and no match leaves the selection unchanged.
	 */
	protected void setInstruction(String instruction)
	{
		for (int i = 0; i < instructionCB.getItemCount(); i++)
		{
			Object item = instructionCB.getItemAt(i);
			
			if (item instanceof OEInstruction)
			{
				OEInstruction listItem = (OEInstruction)item;
			
				if (listItem.getInstruction().equals(instruction))
				{
					instructionCB.setSelectedIndex(i);
					return;
				}
			}
		}
	}	

	/**
	 * Clears the combo and adds NONE first when the destination asks for it. It then adds each
	 * instruction that lists the symbol's exchange code or code 15; without symbol data every
	 * instruction is added.
	 */
	private void populateDefaultInstructions(String destinationString)
	{
		instructionCB.removeAllItems();
		OEDestinations destinations = OEServerConnection.getDestinations();
		if (destinations != null)
		{
			OEFieldDestination destination = destinations.findDestination(destinationString);
			if (destination != null)
			{
			    boolean showNone = destinations.isShowNoneInstruction(destination);
			    if (showNone)
				{
					instructionCB.addItem(OrderEntryStrings.NONE_STRING);
				}
				List<OEInstruction> instructions = destinations.getInstructions(destination);
				for (OEInstruction instruction : instructions)
				{
					boolean addInstruction = true;
					SymbolData symbolData = myOwningPanel.getSymbolData();
					if (symbolData != null)
					{
						int exchangeCode = symbolData.getExchangeInt();
						boolean containsExchange = instruction.containsExchange(exchangeCode);
						if (!containsExchange && !instruction.containsExchange(15))
						{
							addInstruction = false;
						}
					}
					if (addInstruction)
					{
						instructionCB.addItem(instruction);
					}
				}
			}
		}
		// add NONE even if we are not able to find destination
		if ((instructionCB.getItemCount() == 0))
		{
			// NONE is added whenever nothing else was, for example when the destination is unknown
			// or every instruction was filtered out.
			instructionCB.addItem(OrderEntryStrings.NONE_STRING);
		}
	}

	public void setDefaultFocusComponent(String focusField)
	{
		// "price" in any case focuses the price field and any other value the size field; a null
		// focusField throws.
		if (focusField.equalsIgnoreCase("price"))
		{
			priceSpinner.getTextField().requestFocusInWindow();
		}
		else
		{
			sizeSpinner.getTextField().requestFocusInWindow();
		}
	}

	public ConfirmOrderPanel.PriceSpinnerWithIsEditing getPriceSpinner()
	{
		return priceSpinner;
	}

	public ConfirmOrderPanel.SizeSpinnerWithIsEditing getSizeSpinner()
	{
		return sizeSpinner;
	}

	private void notifySizeChange()
	{
		// Nothing happens during updateSize writes or while more than one side group is edited.
		if (performAction && isSameSide())
		{
			sizeSpinner.warnOnInvalidSizeText(oldSize);
			String valueStr = sizeSpinner.getValue().toString();
			int intValue = 0;
			try
			{
				NumberFormat nf = NumberFormat.getNumberInstance();
				Number tempNum = nf.parse(valueStr);
				double doubleValue = tempNum.doubleValue();
				// Values below 1 are only remembered as oldSize; no override is sent, and the
				// warning is then checked against 0.
				if (doubleValue < 1.0)
				{
					oldSize = doubleValue;
				}
				else
				{
					intValue = (int) doubleValue;
					// Sizes are truncated, so 150.7 becomes 150. If the auto-borrow helper refuses
					// the new quantity, the spinner goes back to oldSize and no events are sent.
					if (!autoLocateImpl.confirmSizeChange(SwingUtilities.windowForComponent(sizeSpinner), intValue))
					{
						sizeSpinner.setDouble(oldSize);
						return;
					}
					// value grew by exactly 100, 1000 or 1000000 times: move focus to the next field
					if (intValue == oldSize * 100.0 || intValue == oldSize * 1000.0 || intValue == oldSize * 1E06)
					{
						// For example, with oldSize 5, typing 500 matches the ×100 case and focus
						// moves on.
						KeyboardFocusManager fm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
						fm.focusNextComponent();
					}
					oldSize = doubleValue;
					// Whether listeners redistribute the size is decided by the order action's
					// overrideSize(). The owner's action must be a MultiOrderAction.
					triggerEvent(3001, intValue, ((MultiOrderAction) myOwningPanel.getOrderAction()).overrideSize());
				}
				myOwningPanel.notifyPlugins( new AutoPluginActionEvent(sizeSpinner,
						4, valueStr) );
				autoLocateImpl.updateState();
				// Plugins and auto-locate see the raw text first, then the warning is recomputed
				// against the integer size.
				checkSizeAgainsLegs(intValue);
			}
			catch (ParseException pe)
			{
				StringOut.println("COP Cannot parse: " + valueStr);
			}
		}
	}

	/**
	 * Object arguments go straight into the model. String arguments go through the superclass's
	 * setValue.
	 */
	protected class MultiConfirmSizeEditor extends SizeIncrementEditor
	{
		public void setValue(Object value) {
			super.getModel().setValue(value);
		}

		public void setValue(String value)
		{
			super.setValue(value);
		}
	}

	// when you access an account other than ALL that has a default Locate Firm,
	// you should get that default locate firm to show up.
	class AccountChangeListener implements MultiOrderEditListener
	{
		/**
		 * Reacts only to 3004, the panel's own account event. It puts the account's default locate
		 * firm into the short-locate combo, which also tells the auto-borrow helper.
		 */
		public void overrideValueActionPerformed(OverrideValueEvent e)
		{
			int eventID = e.getID();
			// Other event ids are ignored, and nothing happens when no account is selected.
			if (eventID == 3004)
			{
				OEMessageAccount selectedItem = accountCB.getSelectedAccount();
				if (selectedItem != null)
				{
					String defaultLocateFirm = selectedItem.getDefaultLocateFirm();
					if (defaultLocateFirm == null)
					{
						defaultLocateFirm = "";
					}
					// A hard-to-borrow symbol for the account's company blanks the default, and so
					// does feature 70, leaving the locate empty.
					boolean isHTB = HardToBorrowHelper.isHardToBorrowCustomerFieldSymbol(myOwningPanel.getSymbolData(), getCompanyName());
					if (isHTB)
					{
						defaultLocateFirm = "";
					}

					if ( UserData.getMasterUser().isFeatureEnabled(70) )
					{
						defaultLocateFirm = "";
					}
					setShortLocatorString(defaultLocateFirm);
				}
			}
		}

		/**
		 * Typed text is looked up by account name and a selected account is used as it is.
		 * Anything else gives a null company ID, which is passed on to the hard-to-borrow check
		 * unchanged.
		 */
		private CustomerFieldCompanyID getCompanyName()
		{
			// get the account, based on the new status of the account field
			OEMessageAccount messageAccount = null;
			AccountComboBox accountCB = getAccountComboBox();

			Object selectedObj = accountCB.getSelectedItem();
			if (selectedObj instanceof String)
			{
				messageAccount = OEServerConnection.getAccountCollection().getAccountByName((String)selectedObj);
			}
			else if (selectedObj instanceof OEMessageAccount)
			{
				messageAccount = (OEMessageAccount)selectedObj;
			}

			CustomerFieldCompanyID companyID = null;
			if (messageAccount != null)
			{
				companyID = new CustomerFieldCompanyID(messageAccount);
			}

            return companyID;
		}

		/**
		 * Side filter changes are ignored.
		 */
		public void setFilter(int sideType, boolean setSide)
		{
			// don't care
		}
	}



	//============================================================================================================
	// Clearing broker related
	//============================================================================================================

	/**
	 * @return the selected clearing broker in the show short panel combo box
	 */
	public String getClearingBroker()
	{
		// Returns null when there is no broker panel, and also when the selected broker is an
		// empty string.
		String clearingBroker = null;
		if (clearingBrokerPanel != null)
		{
			clearingBroker = clearingBrokerPanel.getSelectedClearingBroker();
			
			if (clearingBroker!=null && clearingBroker.length()==0) clearingBroker = null;
		}
		return clearingBroker;
	}

	/**
	 * Set the clearing broker value to the one passed in parameter
	 * the value will be selected in the combo box
	 */
	public void setClearingBroker(String clrBkr)
	{
		if (clearingBrokerPanel != null)
		{
			clearingBrokerPanel.setSelectedClearingBroker(clrBkr);
		}
	}

	/**
	 * Notification of order cancellation
	 */
	public void notifyCanceled()
	{
		if (autoLocateImpl != null)
		{
			autoLocateImpl.notifyCanceled();
		}
	}

	/**
	 * Stores the auto borrow data in the attributes, plus the locate and loan reference when approved
	 */
	public void saveAutoBorrowAttributes(OrderAttributes attributes, String shortLocate)
	{
		// The auto-borrow data is always written to the attributes. Only an approved result also
		// stores the locate under 61744 and the loan reference under 61745, replacing any values
		// already there.
		AutoBorrowData data = autoLocateImpl.getAutoBorrowData(shortLocate);
		data.saveTo(attributes);

		if (data.isApproved())
		{
			StringAttribute locationAttribute = new StringAttribute(61744,
					shortLocate);
			attributes.put(Integer.valueOf(61744), locationAttribute);
			StringAttribute approvalAttribute = new StringAttribute(61745,
					data.getLoanReferenceId());
			attributes.put(Integer.valueOf(61745), approvalAttribute);
		}
	}

	/**
	 * Adapter through which the auto-borrow helper reads this panel's size, locate, symbol,
	 * account and providers, and through which its results are written back.
	 */
	class AutoBorrowSupport implements AutoBorrowSingleOrderModel
	{
		public int getOrderQuantity(boolean commitSize)
		{
			int size = 0;
			// With commitSize, a pending edit is committed first; a failure is ignored and the
			// displayed text is read anyway. Empty text gives 0.
			if ( commitSize )
			{
				try
				{
					sizeSpinner.commitEditNotEmpty();
				}
				catch (Exception e)
				{
				}
			}
			if ( !Util.isEmpty( sizeSpinner.getText() ) )
			{
				size = sizeSpinner.getInteger();
			}
			return size;
		}

		public String getShortLocate()
		{
			return getShortLocatorString();
		}

		public SymbolData getSymbolData()
		{
			return ConfirmOverridePanel.this.getSymbolData();
		}

		public OEMessageAccount getAccount()
		{
			return getAccountForCalculator();
		}

		/**
		 * Providers come from the master list for the selected account's company; with no account
		 * selected this returns null.
		 */
		public Vector<OEAutoBorrowProvider> getAutoBorrowProviders()
		{
			Object selectedItem = accountCB.getSelectedItem();
			if (selectedItem instanceof OEMessageAccount)
			{
				OEMessageAccount oeMessageAccount = (OEMessageAccount)selectedItem;
				return OEAutoBorrowCompanyList.getMasterList().getAutoBorrowListForCompany(oeMessageAccount);
			}
			return null;
		}

		/**
		 * Auto-locate shows only for short or SSX sides, single-leg orders and a visible
		 * short-locate panel. For example, a single-leg SHORT with feature 70 on gives false
		 * because the panel is hidden.
		 */
		public boolean shouldShowAutoLocate()
		{
			boolean sellShort = false;
			int side = getSide();
			if (side == SHORT || side == SHRTX)
			{
				sellShort = true;
			}
			boolean isMultiLeg = ((MultiOrderAction)myOwningPanel.getOrderAction()).size() > 1;

			return sellShort && !isMultiLeg && shortLocationPanel.isVisible();
		}

		public boolean allowProviderChange()
		{
			return true;
		}

		/**
		 * A provider change keeps the locate when it is "AUTO" in any case or equals the
		 * provider's locate ID. A null provider also keeps it. Any other locate is cleared.
		 */
		public void autoBorrowProviderChanged(OEAutoBorrowProvider provider)
		{
			String shortLocate = getShortLocatorString();
			if ( !shortLocate.equalsIgnoreCase("AUTO") &&
				 provider != null &&
				 !shortLocate.equalsIgnoreCase(provider.getLocateId()) )
			{
				setShortLocatorString("");
			}
		}

		/**
		 * On success the locate and the approved quantity are written back, the quantity through
		 * setSize. On failure both fields are left as they were.
		 */
		public void autoLocateComplete(boolean success, AutoBorrowData data)
		{
			if ( success )
			{
				setShortLocatorString(data.getShortLocate());
				setSize(data.getApprovedQuantity());
			}
		}

		/**
		 * Clearing the auto-locate also clears the typed locate.
		 */
		public void autoLocateCleared(AutoBorrowData data)
		{
			setShortLocatorString("");
		}
	}

	/**
	 * Hides only the toggle; the side and the filters keep their values.
	 */
	public void setSideToggleVisible(boolean visible)
	{
		this.sideTogglePanel.setVisible(visible);
	}

	// Quantity Calculator Integration
	@Override
	public int getSideForCalculator()
	{
		return this.getSide();
	}

	// Quantity Calculator Integration
	@Override
	public OEMessageAccount getAccountForCalculator()
	{
		// Returns null when the selection is the blank entry or typed text.
		OEMessageAccount account = null;
		Object selectedItem = this.accountCB.getSelectedItem();
		if (selectedItem instanceof OEMessageAccount)
		{
			account = (OEMessageAccount) selectedItem;
		}

		return account;
	}

	// Quantity Calculator Integration
	@Override
	public String getSymbolForCalculator()
	{
		// Reads the symbolData field, which must already be set or this throws.
		return this.symbolData.getSubscribedSymbolString();
	}

	// Quantity Calculator Integration
	@Override
	public void fireQuantityUpdated(long quantity)
	{
		// The long quantity is narrowed to int, so values above Integer.MAX_VALUE wrap.
		this.setSize((int)quantity);
	}

	/**
	 * Filler whose width places the bid/ask panel centered under the price spinner and makes the
	 * bottom-right panel end at the top row's right edge.
	 */
	private class BottomRowSpacer extends JComponent
	{
		public Dimension getPreferredSize()
		{
			// get the bounds of all components in case resize occurs
			int topRowWidth = topRowPanel.getPreferredSize().width;
			int bottomRightWidth = bottomRightPanel.getPreferredSize().width;

			// find the x pos of the center of the price spinner
			Rectangle priceSpinnerBounds = priceSpinner.getBounds();
			// Before the first layout the spinner's bounds are all zero, so the center starts at
			// 0.
			int centerX = priceSpinnerBounds.x + priceSpinnerBounds.width/2;

			// find the x pos of the end of the last bid & last ask panel
			// when it is centered under the price spinner
			int lastBidAskWidth = lastBidAskPanel.getPreferredSize().width;
			int labelWidth = lastBidAskPanel.getBidLabel().getWidth();
			// Worked case: spinner x 100 and width 80 give center 140; a bid/ask width of 120 and
			// a label width of 30 give an end of 140 + 60 - 30 = 170.
			int lastBidAskEndX = centerX + lastBidAskWidth/2 - labelWidth;

			// compute the width or the filler be sure it is at least 0
			int fillerWidth = topRowWidth - lastBidAskEndX - bottomRightWidth;

			// Continuing the case, a top row of 600 and a right panel of 250 give 600 - 170 - 250
			// = 180. A negative result becomes 0.
			if (fillerWidth < 0)
			{
				fillerWidth = 0;
			}

			return new Dimension(fillerWidth, 10);
		}

		/**
		 * A minimum width of 0 lets the spacer collapse when space runs short; the height stays at
		 * 10.
		 */
		public Dimension getMinimumSize()
		{
			return new Dimension(0,10);
		}

		/**
		 * The maximum equals the preferred width, so the spacer never grows past the computed
		 * filler.
		 */
		public Dimension getMaximumSize()
		{
			return getPreferredSize();
		}
	}

}
