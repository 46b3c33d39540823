/*
 * Recomputes a set of order rows for a rebalance and sends one target per valid row when OK is
 * pressed. Each row gets an initial and ending market value, an allocation share and a share
 * delta, driven by a cash amount or a percentage. initComponents builds the controls and fills the
 * details table. It also subscribes to forex updates that write a USD conversion rate into each
 * non-USD row, then runs a first calculation from the defaults. Every calculation reads and writes
 * the rows' PluginAttributes in place through the small get/set helpers, then fires editingStopped
 * so the details table and the one-row totals table refresh. Cell edits are routed by
 * EditingStoppedCellEditorListener to the calculation for the edited column, and
 * RebalanceTargetCreateFieldProvider turns a finished row into the fields a TargetMessageBuilder
 * reads.
 */
package com.rentazo.fa.view.oe.consolidator.auxiliary;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.attribute.Attribute;
import com.rentazo.fa.data.attribute.BooleanAttribute;
import com.rentazo.fa.data.attribute.DoubleAttribute;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.attribute.RawAttribute;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataAD;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldCoverOrUnCover;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPortfolioId;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OERefIDsData;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.SettlementType;
import com.rentazo.fa.data.oe.SubAccount;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributeFactory;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.SingleOrderActionCalculator;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;
import com.rentazo.fa.data.tm.calculator.Calculators;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.options.TargetOption;
import com.rentazo.fa.data.tm.portfolio.CreateTargetFieldProvider;
import com.rentazo.fa.data.tm.portfolio.TargetMessageBuilder;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.HelpAction;
import com.rentazo.fa.view.HelpContextProvider;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.NumberSpinner;
import com.rentazo.fa.view.PortfolioComboBox;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.action.IncrementActionListener;
import com.rentazo.fa.view.action.IncrementEvent;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.consolidator.auxiliary.MktValPriceType.PriceType;
import com.rentazo.fa.view.oe.consolidator.auxiliary.position.MissingCurrencyException;
import com.rentazo.fa.view.oe.consolidator.auxiliary.position.RebalanceTable;
import com.rentazo.fa.view.oe.consolidator.auxiliary.resource.editors.TMRAmountCellEditor;
import com.rentazo.fa.view.oe.consolidator.auxiliary.resource.editors.TMRPercentTableCellEditor;
import com.rentazo.fa.view.oe.consolidator.auxiliary.resource.editors.TMRSizeIncrementTableCellEditor;
import com.rentazo.fa.view.oe.currencies.ActiveCurrencyComboBox;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.tm.field.TMFieldHeader;
import com.rentazo.fa.view.tm.table.resource.renderer.AlignmentTableCellRenderer;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class BaseRebalanceDialog extends NDialog implements HelpContextProvider {

	/**
	 * Also returned by getHelpContext as the help context id.
	 */
	public static final String LAYOUT_ID = "RebalanceDlgLayoutID";

	private static final ResourceHandler stringHandler = Resource.getResource(TradeManagerLangBundle.class);
	private static final String DIALOG_TITLE = stringHandler.getResourceString("rebalance.title");
	private static final String CALCULATE_LABEL = stringHandler.getResourceString("rebalance.label.calculate");
	private static final String MISSING_CURRENCY = stringHandler.getResourceString("rebalance.error.missing.currency");
	private static final String PRICE_LABEL = stringHandler.getResourceString("rebalance.label.price");
	private static final String EXCHANGE_MISSING = stringHandler.getResourceString("rebalance.error.missing.exchange");
	private static final String PERCENT_LABEL = stringHandler.getResourceString("rebalance.label.percent");
	private static final String CASH_RESERVE_LABEL = stringHandler.getResourceString("rebalance.label.cash.reserve");
	private static final String CASH_LABEL = stringHandler.getResourceString("rebalance.label.cash");
	private static final String REBALANCE_LABEL = stringHandler.getResourceString("rebalance.label.rebalance");

	private static final String PORTFOLIO_LABEL = stringHandler.getResourceString("rebalance.label.portfolio");
	private static final String DETAILS_LABEL = stringHandler.getResourceString("rebalance.label.details");
	private static final String CASH_RESERVE_ERROR_MSG = stringHandler.getResourceString("rebalance.cash.reserve.error.msg");

	/**
	 * Column fields of the rebalance grid, looked up once by key. The calculation helpers read and
	 * write row attributes under their ids, and the set helpers only update columns already
	 * present, so most of these are seeded on every row by fillInAdditionalAttributes.
	 */
	private static final TMField CBFID_initMktVal = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65031");
	private static final TMField CBFID_initAllocPercent = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65030");
	private static final TMField CBFID_initShares = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65032");
	private static final TMField CBFID_endMktVal = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65034");
	private static final TMField CBFID_endAllocPercent = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65033");
	private static final TMField CBFID_endShares = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65035");
	private static final TMField CBFID_optionPos = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-36944");
	private static final TMField CBFID_deltaShares = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65036");
	private static final TMField CBFID_tgtQty = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-22");
	private static final TMField CBFID_qty = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65483");
	private static final TMField CBFID_modEndMktVal = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65037");
	private static final Dimension DEFAULT_DIALOG_SIZE = new Dimension(1450, 400);
	/**
	 * Shared by every dialog instance. saveDialogPosition writes the last bounds here, and
	 * initSizeAndLocation reopens at the saved corner, treating x == 0 as never saved. Only x and
	 * y are read back; the size is recomputed each time.
	 */
	private static final Rectangle DIALOG_RECT = new Rectangle(0, 0, 1450, 400); // static

	/**
	 * Maps each forex symbol subscribed for a non-USD row to its listener, so
	 * unsubscribeCurrencyUSD can remove exactly those registrations. It stays null until the first
	 * subscribeCurrencyUSD call.
	 */
	private ConcurrentHashMap<SymbolData, CurrencySymbolListener> subscribedCurrencySymbolsUSD;

	/**
	 * table holds one editable row per order; totalsTable shows a single summary row and takes its
	 * column widths from table.
	 */
	private RebalanceTable table;
	private RebalanceTable totalsTable;
	private JPanel detailsPanel;

	private final PortfolioComboBox portfolioCombo = new PortfolioComboBox();
	protected final JCheckBox openTabCB = new JCheckBox("Open New Tab");

	private final JRadioButton cashRebalanceRB = new JRadioButton(CASH_LABEL);
	private final NumberSpinner cashAmountSpinner = new NumberSpinner();
	private ActiveCurrencyComboBox cashCurrencyCombo;

	/**
	 * Amount held back from the cash figure. An empty field, or a value above the cash amount,
	 * stops finishUpdateTable from calculating.
	 */
	private final NumberField cashReserveNF = new NumberField("0");


	private final JRadioButton percentRebalanceRB = new JRadioButton(PERCENT_LABEL);

	/**
	 * Percent increase in whole percent from -100 to 100 in steps of 1; getPercent divides it by
	 * 100 before use.
	 */
	private final NumberSpinner percentAmountSpinner = SpinnerSkin.createStyledNumberSpinner(SpinnerSkin.Style.NORMAL, 6, "###.##", new SpinnerNumberModel(
			0.0,
			-100.0, 100.0, 1.0));


	/**
	 * Chooses how each row is priced. It is null until getPricePanel runs, and
	 * getPriceForCalculation allows for that.
	 */
	private JComboBox priceTypeCombo;
	private final JButton calculateButton = new JButton(CALCULATE_LABEL);

	/**
	 * Seconds subscribeCurrencyUSD waits per non-USD row for the first exchange rate before moving
	 * to the next row.
	 */
	private static final long SUBSCRIPTION_WAIT_TIME = 1L;

	/**
	 * Attached to table in getDetailsPane and removed again in cleanup.
	 */
	private final EditingStoppedCellEditorListener cellEditorListener = new EditingStoppedCellEditorListener();

	/**
	 * When selected, createTargets asks for confirmation through ConfirmTargetCreationDialog and
	 * sends its collapsed targets instead of one per row.
	 */
	private final JCheckBox collapseOrdersCB = new JCheckBox("Collapse Orders");
	private boolean inWizard = false;

	/**
	 * Dialog font in the wizard and theme font otherwise. It is set in initComponents and used for
	 * row heights and the confirmation dialog.
	 */
	private Font currentFont = null;

	public BaseRebalanceDialog(Container parent) {
		super(parent, DIALOG_TITLE, Dialog.ModalityType.DOCUMENT_MODAL);
	}

	/**
	 * Builds the dialog contents once it is known whether it runs inside the wizard.
	 */
	protected void initComponents(Collection<SingleOrderAction> entries, boolean inWizard) {
		// The panels must exist before finishUpdateTable runs, because it reads the spinners, the
		// price combo and the table that getDetailsPane creates. The first calculation fills the
		// grid from the default 0 percent before sizing, so initSizeAndLocation fits columns to
		// computed values.
		this.inWizard = inWizard;
		currentFont = inWizard ? LAFSettings.getDialogFont() : LAFSettings.getThemeFont();
		JPanel rebalancePanel = getRebalancePane();
		JPanel pricePanel = getPricePanel();
		detailsPanel = getDetailsPane(entries, inWizard);

		ActionListener okActionListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// createTargetZ returns false when no row is valid or the collapse confirmation is
				// declined, so the dialog stays open for correction.
				if (createTargetZ()) {
					// The position must be saved before close. close runs deinitComponents, which
					// sets table to null, and saveDialogPosition finds the window through table.
					saveDialogPosition();
					close();
				}
			}
		};
		ActionListener cancelActionListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				saveDialogPosition();
				close();
			}
		};
		JPanel buttonPanel = createOkCancelButtonPanel(okActionListener, cancelActionListener, new HelpAction(), true, true);

		collapseOrdersCB.setForeground(LAFSettings.getToolBarFgColor());
		collapseOrdersCB.setOpaque(false);

		collapseOrdersCB.setName("checkBox.collapseOrders");
		LAFButtonbarPanel buttonBar = new LAFButtonbarPanel(new java.awt.FlowLayout(FlowLayout.RIGHT, 10, 0));
		buttonBar.add(collapseOrdersCB);
		buttonBar.add(buttonPanel);

		finishUpdateTable(); // calculate rebalanceTable cells from defaults
		CellConstraints cell = new CellConstraints();
		setLayout(new FormLayout("5px, default, 5px:grow, default, 5px", "5px, default, fill:default:grow, 5px, default"));
		add(rebalancePanel, cell.xy(2, 2));
		add(pricePanel, cell.xy(4, 2));
		add(detailsPanel, cell.xyw(2, 3, 3));
		add(buttonBar, cell.xyw(1, 5, 5));
		initComponentNames();
		initSizeAndLocation();

	}

	/**
	 * Runs after the panels are built, since table, totalsTable and the combos are created there.
	 */
	private void initComponentNames() {
		cashRebalanceRB.setName("button.cash.rebalance");
		percentRebalanceRB.setName("button.percent.rebalance");
		cashCurrencyCombo.setName("combo.cash.currency");
		cashReserveNF.setName("field.cash.reserve");
		cashAmountSpinner.setName("field.cash.amount");
		percentAmountSpinner.setName("field.percent.amount");
		priceTypeCombo.setName("combo.price.type");
		calculateButton.setName("button.calculate");
		table.setName("table.rebalance");
		totalsTable.setName("table.totals");

		openTabCB.setName("rebalance.open_new_tab");
		portfolioCombo.setName("combo.portfolio");
	}

	@Override
	public String getHelpContext() {
		return LAYOUT_ID;
	}

	private void initSizeAndLocation() {

		// Fonts and row heights are set before pack so the packed size reflects them. The height
		// then grows by room for 4 to 10 visible rows plus 2. With a 20 px row and 2 rows,
		// prefRows is min(10, max(2, 4)) + 2 = 6, which adds 120 px. The result is capped at 700
		// px high and 1450 px wide.
		View.changeFontStatic(this, currentFont);
		setResizable(true);
		int rowHeight = calculateRowHieght();
		table.setRowHeight(rowHeight);
		totalsTable.setRowHeight(rowHeight);
		table.resizeHeaderColumnWidth();
		table.resizeAllColumns();
		pack();
		Dimension dim = getSize();
		int prefRows = Math.min(10, Math.max(table.getRowCount(), 4));
		prefRows += 2;
		dim.height += (rowHeight * prefRows);

		if (dim.height > 700) {
			dim.height = 700;
		}

		if (dim.width > DEFAULT_DIALOG_SIZE.width) {
			dim.width = DEFAULT_DIALOG_SIZE.width;
		}

		setSize(dim);
		// x == 0 means saveDialogPosition has not stored a position yet, so placement is left to
		// setDefaultLocation.
		if (DIALOG_RECT.x == 0) {
			setDefaultLocation(getParent());
		} else {
			setLocation(DIALOG_RECT.x, DIALOG_RECT.y);
		}
	}

	private int calculateRowHieght() {

		// Averages the preferred heights of a label and a text field in the current font, trims 4
		// px from the field under Nimbus, and applies an 18 px floor. For example, a 16 px label
		// with a 24 px field gives 20 under other look and feels and (16 + 20) / 2 = 18 under
		// Nimbus.
		JLabel tmpLabel = new JLabel("ABCDEFGabcdefg");
		tmpLabel.setFont(currentFont);
		int heightLabel = tmpLabel.getPreferredSize().height;

		JTextField tmpText = new JTextField("ABCDEFGabcdefg");
		tmpText.setFont(currentFont);
		int heightText = tmpText.getPreferredSize().height;
		if (LAFSettings.isNimbusLookAndFeel()) {
			heightText -= 4;
		}

		int height = (heightLabel + heightText) / 2;
		if (height < 18) {
			height = 18;
		}
		return height;
	}

	public void deinitComponents() {
		// cleanup must run before table is nulled, because it removes the editor listener from
		// table and unsubscribes the forex listeners.
		cleanup();
		removeAll();
		table = null;
	}

	private void close() {
		setVisible(false);
		deinitComponents();
		dispose();
	}

	public void setPortfolioID(OEFieldPortfolioId pid) {
		portfolioCombo.setSelectedItem(pid);
	}

	public OEFieldPortfolioId getPortfolioID() {
		// Reads the combo's editor item rather than its selected item.
		return (OEFieldPortfolioId) portfolioCombo.getEditor().getItem();
	}

	private void saveDialogPosition() {
		// table must still be attached to the dialog window when this runs.
		Window w = SwingUtilities.getWindowAncestor(table);
		DIALOG_RECT.x = w.getX();
		DIALOG_RECT.y = w.getY();
		DIALOG_RECT.height = w.getHeight();
		DIALOG_RECT.width = w.getWidth();
	}

	private static int getIntFromAttrs(PluginAttributes attrs, int id) {
		// Returns 0 when the id is absent or holds a non-integer attribute, so unseeded share
		// columns read as zero.
		int retval = 0;
		Object obj = attrs.get(id);
		if (obj instanceof IntegerAttribute) {
			retval = ((IntegerAttribute) obj).getInteger();
		}
		return retval;
	}

	private static void setIntInAttrs(PluginAttributes attrs, int id, int value) {
		// Only updates an attribute already stored as an IntegerAttribute; otherwise it does
		// nothing. That is why fillInAdditionalAttributes seeds every calculated column before any
		// calculation runs. The old value is logged before the change.
		Object obj = attrs.get(id);
		if (obj instanceof IntegerAttribute) {
			IntegerAttribute iattr = (IntegerAttribute) obj;
			OEField field = new OEFieldString(id, iattr.getValue().toString());
			Util.debug("Changing value from: " + field.debugString() + "to " + value);
			iattr.setInteger(value);
		}
	}

	private static String getStrFromAttrs(PluginAttributes attrs, int id) {
		// Returns an empty string when the id is absent or not a StringAttribute.
		String retval = "";
		Object obj = attrs.get(id);
		if (obj instanceof StringAttribute) {
			retval = ((StringAttribute) obj).getString();
		}
		return retval;
	}

	private static void setStrInAttrs(PluginAttributes attrs, int id, String value) {
		// Same rule as setIntInAttrs: an existing StringAttribute is updated and anything else is
		// left alone.
		Object obj = attrs.get(id);
		if (obj instanceof StringAttribute) {
			StringAttribute sattr = (StringAttribute) obj;
			OEField field = new OEFieldString(id, sattr.getValue().toString());
			Util.debug("Changing value from: " + field.debugString() + "to " + value);
			sattr.setString(value);
		}
	}

	private static double getDoubleFromAttrs(PluginAttributes attrs, int id, double defaultVal) throws MissingCurrencyException {
		// This getter is strict, unlike the others. A missing or non-double attribute throws
		// MissingCurrencyException with the missing-exchange text for every id except 65506, where
		// defaultVal is returned. A row with no rate stored under 514 therefore aborts whichever
		// calculation asks for it.
		double retval = defaultVal;
		Object obj = attrs.get(id);
		if (obj instanceof DoubleAttribute) {
			retval = ((DoubleAttribute) obj).getDouble();
		} else if (id != 65506) { // a missing weighting falls back to the default
			throw new MissingCurrencyException(EXCHANGE_MISSING);
		}
		return retval;
	}

	private static void setDoubleInAttrs(PluginAttributes attrs, int id, double value) {
		// Updates only an existing DoubleAttribute; a missing column stays missing.
		Object obj = attrs.get(id);
		if (obj instanceof DoubleAttribute) {
			DoubleAttribute dattr = (DoubleAttribute) obj;
			OEField field = new OEFieldString(id, dattr.getValue().toString());
			Util.debug("Changing value from: " + field.debugString() + "to " + value);
			dattr.setDouble(value);
		}
	}

	/**
	 * initial shares of row
	 */
	private static int getInitialShares(PluginAttributes attributes) {
		// Reads the signed quantity column CBFID_qty, which fillInAdditionalAttributes stores
		// negated for trade types 2 and 3. It is not the unsigned CBFID_initShares.
		return getIntFromAttrs(attributes, CBFID_qty.getID());
	}

	/**
	 * delta shares of row
	 */
	private static int getDeltaShares(PluginAttributes attributes) {
		// Returns 0 until a calculation or a cell edit has stored a delta.
		return getIntFromAttrs(attributes, CBFID_deltaShares.getID());
	}

	/**
	 * ending shares of row
	 */
	public static int getEndingShares(PluginAttributes attributes) {
		// Returns 0 when the column has not been seeded.
		return getIntFromAttrs(attributes, CBFID_endShares.getID());
	}

	/**
	 * sign of initial shares
	 */
	private static int getInitialSideSign(PluginAttributes attributes) {
		// Returns -1 only for a negative target quantity; a missing column counts as positive. The
		// cast expects any value stored there to be an IntegerAttribute.
		IntegerAttribute iattr = (IntegerAttribute) attributes.get(CBFID_tgtQty.getID());
		return (iattr != null && (iattr.getInteger() < 0)) ? -1 : 1;
	}

	/**
	 * sign of side
	 */
	public static int getSideSign(PluginAttributes attributes) {
		// Trade types 2 and 3 give -1. A null map, a missing attribute 26 or any other value gives
		// 1.
		int retval = 1;
		if (attributes != null) {
			Object obj = attributes.get(26);
			if (obj instanceof IntegerAttribute) {
				int value = ((IntegerAttribute) obj).getInteger();
				retval = (value == 2 || value == 3) ? -1 : 1;
			}
		}
		return retval;
	}

	/**
	 * sign of the weighting field
	 */
	private static int getWeightedSideSign(PluginAttributes attributes) {
		// When attribute 65508 is present, its integer is returned as stored, not reduced to ±1,
		// and callers multiply it into values and shares. Otherwise the trade-type sign from
		// getSideSign is used.
		IntegerAttribute iattr = (IntegerAttribute) attributes.get(65508);
		int retval;
		if (iattr != null) {
			retval = iattr.getInteger();
		} else {
			retval = getSideSign(attributes);
		}
		return retval;
	}

	private static double getPrice(PriceType priceType, SingleOrderAction node) {
		// A row without attributes is priced at 0, and performCalculationNewMktValue then leaves
		// its delta shares at 0 instead of dividing.
		double price = 0;
		PluginAttributes attributes = node.getAttributes();
		if (attributes != null) {
			price = priceType.getPrice(attributes);
		}
		return price;
	}

	private double getPriceForCalculation(AbstractCalculatorProvider entry) {
		SymbolData symbolData = entry.getSymbolData();

		// Prices a provider before any row attributes exist, from its SymbolData and the trade
		// type in OE field 26, or 0 when that field is not a trade-type field. It falls back to
		// PCLOSE_FIELD while priceTypeCombo is still null, as when getOrderActions runs before
		// initComponents.
		OEField field = entry.getOEField(26);
		int type = 0;
		if (field instanceof OEFieldTradeType) {
			OEFieldTradeType tType = (OEFieldTradeType) field;
			type = tType.getInteger();
		}

		PriceType priceType = PriceType.PCLOSE_FIELD;
		if (priceTypeCombo != null) {
			priceType = (PriceType) priceTypeCombo.getSelectedItem();
		}
		return priceType.getPrice(symbolData, type);
	}

	public void cleanup() {
		// Expects table and subscribedCurrencySymbolsUSD to have been created by getDetailsPane.
		portfolioCombo.cleanup();
		table.removeCellEditorListener(cellEditorListener);
		unsubscribeCurrencyUSD();
	}

	// creates and sends the targets for the table rows
	public boolean createTargetZ() {
		// Used by the OK button; returns whether targets were sent.
		return createTargets(table);
	}

	private JPanel getRebalancePane() {
		initRadioButton(cashRebalanceRB);
		initRadioButton(percentRebalanceRB);

		cashAmountSpinner.setColumns(8);
		// After a spinner step, the reserve is pulled down to the new cash amount when it would
		// exceed it. Stepping cash from 1000 to 700 with an 800 reserve sets the reserve to 700,
		// which keeps finishUpdateTable willing to calculate.
		cashAmountSpinner.addIncrementActionListener(new IncrementActionListener() {

			@Override
			public void incrementActionPerformed(IncrementEvent e) {
				if (getReserve() > getCash()) {
					cashReserveNF.setValue(cashAmountSpinner.getValue());
				}
			}
		});

		// Only USD is offered. Choosing it in the combo resubscribes every row's forex rate.
		Currency usCurrency = Currencies.getCurrencyByID("usd_key");
		Currency temporaryActiveCurrencies[] = { usCurrency };

		cashCurrencyCombo = new ActiveCurrencyComboBox(temporaryActiveCurrencies);
		cashCurrencyCombo.setPrototypeDisplayValue("mmmmmmmmmmmmmmmmmm");
		cashCurrencyCombo.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Drops the old forex listeners and registers new ones for every row, waiting up
				// to SUBSCRIPTION_WAIT_TIME per non-USD row on the calling thread.
				subscribeCurrencyUSD();
			}

		});
		cashReserveNF.setColumns(9);
		cashReserveNF.addFocusListener(new FocusListener() {

			@Override
			public void focusLost(FocusEvent e) {
				// A reserve above the cash amount is rejected with a warning and replaced by the
				// cash amount; an emptied field is reset to 0. In both cases focus is requested
				// back to the field.
				NumberField cashResField = (NumberField) e.getSource();
				double cashReserveValue = cashResField.getDouble();
				double cashValue = getCash();
				if (cashReserveValue > cashValue) {
					JOptionPane.showMessageDialog(detailsPanel, CASH_RESERVE_ERROR_MSG, REBALANCE_LABEL, JOptionPane.WARNING_MESSAGE);
					cashResField.setValue(cashValue);
					cashResField.requestFocusInWindow();
				} else {
					if (cashResField.getText().isEmpty()) {
						cashResField.setValue(0);
						cashResField.requestFocusInWindow();
					}
				}
			}

			@Override
			public void focusGained(FocusEvent e) {
			}
		});
		// button group that allows deselecting both buttons
		ButtonGroup buttonGroup = new ButtonGroup() {
			// Clicking the button that is already selected passes the test below. After the normal
			// selection the group is cleared, so neither mode is selected and performCalculationZ
			// uses an increase of 0. Clicks on the other button select it as usual.
			@Override
			public void setSelected(ButtonModel m, boolean b) {
				boolean select = b;
				if (m.equals(super.getSelection()) && m.isSelected() && b) {
					select = false;
				}
				super.setSelected(m, b);
				if (!select) {
					super.clearSelection();
				}
			}
		};

		buttonGroup.add(cashRebalanceRB);
		buttonGroup.add(percentRebalanceRB);
		// Percent mode is the default with the spinner at 0, so the first calculation adds no new
		// value and only applies the weights.
		percentRebalanceRB.setSelected(true);

		CellConstraints cc = new CellConstraints();
		JPanel rebalancePanel = new JPanel(new FormLayout("default, 2dlu, default, 3dlu, default, 4dlu, default, 1dlu, default", "default, 3dlu, default"));

		rebalancePanel.add(cashRebalanceRB, cc.xy(1, 1));
		rebalancePanel.add(cashAmountSpinner, cc.xy(3, 1));
		rebalancePanel.add(cashCurrencyCombo, cc.xy(5, 1));
		rebalancePanel.add(new JLabel(CASH_RESERVE_LABEL), cc.xy(7, 1));
		rebalancePanel.add(cashReserveNF, cc.xy(9, 1));
		rebalancePanel.add(percentRebalanceRB, cc.xy(1, 3));
		rebalancePanel.add(percentAmountSpinner, cc.xy(3, 3));

		rebalancePanel.setBorder(ViewDefaults.getTitleBorder(REBALANCE_LABEL));

		return rebalancePanel;
	}

	private void initRadioButton(JRadioButton radio) {
		// Strips margin, border and most of the icon gap, so the radio buttons take no extra space
		// in the form grid.
		NSwingUtils.setMargin(radio, new Insets(0, 0, 0, 0));
		radio.setBorder(BorderFactory.createEmptyBorder());
		radio.setIconTextGap(3);
	}

	private JPanel getPricePanel() {
		priceTypeCombo = new JComboBox(PriceType.values());
		priceTypeCombo.setPrototypeDisplayValue("mmmmmmmmmmmmmmmmmm");
		calculateButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The recalculation is queued with invokeLater, so it runs after the events
				// already pending. It runs twice. performCalculationZ reads the stored initial
				// market values before performCalculationNewMktValue refreshes them, so the second
				// pass starts from the values the first pass stored.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						finishUpdateTable();
						finishUpdateTable();
					}
				});
			}

		});

		CellConstraints cc = new CellConstraints();
		JPanel pricePanel = new JPanel(new FormLayout("fill:default", "default, 3dlu, default"));

		pricePanel.add(priceTypeCombo, cc.xy(1, 1));
		pricePanel.add(calculateButton, cc.xy(1, 3));
		pricePanel.setBorder(ViewDefaults.getTitleBorder(PRICE_LABEL));

		return pricePanel;
	}

	private SingleOrderAction getSummaryAction(RebalanceTable detailsTable) {
		SingleOrderAction summaryAction = null;
		// Builds the totals row. The first counting row is cloned, and every counting row, the
		// first included, is summarized into the clone by PortfolioCreatePanel.summarize. In the
		// wizard excluded rows do not count; outside it every row counts. Returns null when the
		// table is empty or every row is excluded.
		for (int index = 0; index < detailsTable.getRowCount(); index++) {
			SingleOrderAction node = detailsTable.getRowData(index);
			// since totals table doesn't show excluded we don't want to add
			boolean zz = true;
			if (detailsTable.isTmWizardTable()) {
				zz = !PortfolioCreatePanel.isExcluded(node);
			}

			if (zz) {
				if (summaryAction == null) {
					NeoPlugin plugin = node.clone();
					summaryAction = (SingleOrderAction) plugin;
				}
				PortfolioCreatePanel.summarize(node.getAttributes(), summaryAction.getAttributes());
			}
		}

		Object obj = (summaryAction != null) ? summaryAction.getAttributes().get(Integer.valueOf(65037)) : null;

		return summaryAction;
	}

	private void addAttribute(SingleOrderAction singleOrderAction, OEField field) {
		// Null fields are ignored, and a field whose id is already present replaces the stored
		// attribute.
		if (field != null) {
			Attribute attribute = OrderAttributeFactory.oeAttributeFactory(field, true);
			singleOrderAction.getAttributes().put(attribute.getID(), attribute);
		}
	}

	private void fillInAdditionalAttributes(SingleOrderAction singleOrderAction, AbstractCalculatorProvider entry, IntermediateTotals iTotals) {
		// Seeds a new action with quote columns, the option position and every rebalance column
		// that the set helpers later update in place. Starting values come from the provider's
		// target quantity. Initial and ending shares equal it, the signed quantity negates it for
		// trade types 2 and 3, and the end, delta and allocation columns start at 0. For 100
		// shares priced at 50, the initial market value is 5000, and a type 2 row seeds its
		// quantity as -100.
		TMField fieldID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-45172");
		// Each quote column is computed through Calculators and stored only when its field key
		// resolves.
		if (fieldID != null) {
			CalculatorValue value = Calculators.calculateComponentValue(fieldID, entry);
			OEFieldDouble last = new OEFieldDouble(fieldID.getID(), value.getDouble().doubleValue());
			addAttribute(singleOrderAction, last);

		}
		fieldID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-45091"); // bid
		if (fieldID != null) {
			CalculatorValue value = Calculators.calculateComponentValue(fieldID, entry);
			OEFieldDouble bid = new OEFieldDouble(fieldID.getID(), value.getDouble().doubleValue());
			addAttribute(singleOrderAction, bid);
		}

		fieldID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-45090"); // ask
		if (fieldID != null) {
			CalculatorValue value = Calculators.calculateComponentValue(fieldID, entry);
			OEFieldDouble ask = new OEFieldDouble(fieldID.getID(), value.getDouble().doubleValue());
			addAttribute(singleOrderAction, ask);
		}
		fieldID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-45177"); // pclose
		if (fieldID != null) {
			CalculatorValue value = Calculators.calculateComponentValue(fieldID, entry);
			OEFieldDouble pClose = new OEFieldDouble(fieldID.getID(), value.getDouble().doubleValue());
			addAttribute(singleOrderAction, pClose);
		}
		fieldID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-45258"); // lastPlus
		if (fieldID != null) {
			CalculatorValue value = Calculators.calculateComponentValue(fieldID, entry);
			OEFieldDouble lastPlus = new OEFieldDouble(fieldID.getID(), value.getDouble().doubleValue());
			addAttribute(singleOrderAction, lastPlus);
		}
		fieldID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-48907"); // mid
		if (fieldID != null) {
			CalculatorValue value = Calculators.calculateComponentValue(fieldID, entry);
			OEFieldDouble mid = new OEFieldDouble(fieldID.getID(), value.getDouble().doubleValue());
			addAttribute(singleOrderAction, mid);
		}

		// option position
		fieldID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-36944");
		SymbolData sd = entry.getSymbolData();
		// Option position is stored only for option symbols. Any display text other than the OPEN
		// text, ignoring case, is normalized to the CLOSE text.
		if ((fieldID != null) && (sd != null) && sd.isAnyOption()) {
			CalculatorValue value = Calculators.calculateComponentValue(fieldID, entry);
			String thingr = value.getDisplayString();
			String correctedStr = thingr.equalsIgnoreCase(TargetOption.OPEN.getText()) ? TargetOption.OPEN.getText() : TargetOption.CLOSE.getText();
			OEFieldString optionPos = new OEFieldString(fieldID.getID(), correctedStr);
			addAttribute(singleOrderAction, optionPos);
		}

		CalculatorValue value = Calculators.calculateComponentValue(CBFID_tgtQty, entry);
		int shares = value.getInteger();

		// Priced from the symbol data per the combo's price type and without the exchange rate.
		// performCalculationNewMktValue later replaces this value with the price-type value times
		// the stored rate.
		double price = getPriceForCalculation(entry);
		double mktValue = price * shares;

		OEFieldPrice marketValueField = new OEFieldPrice(CBFID_initMktVal.getID(), mktValue);
		addAttribute(singleOrderAction, marketValueField);

		OEFieldDouble iAlloc = new OEFieldDouble(CBFID_initAllocPercent.getID(), 0);
		addAttribute(singleOrderAction, iAlloc);

		OEFieldLong isharesField = new OEFieldLong(CBFID_initShares.getID(), shares);

		TMField sideFieldID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-26");
		CalculatorValue sideValue = Calculators.calculateComponentValue(sideFieldID, entry);
		int side = sideValue.getInteger();

		addAttribute(singleOrderAction, isharesField);

		OEFieldLong qtyField = null;
		if ((side == 3) || (side == 2)) // sells and short sells are negative sign
		{
			qtyField = new OEFieldLong(CBFID_qty.getID(), -shares);
		} else {
			qtyField = new OEFieldLong(CBFID_qty.getID(), shares);
		}
		addAttribute(singleOrderAction, qtyField);

		iAlloc = new OEFieldDouble(CBFID_endAllocPercent.getID(), 0);
		addAttribute(singleOrderAction, iAlloc);

		OEFieldLong esharesField = new OEFieldLong(CBFID_endShares.getID(), shares);
		addAttribute(singleOrderAction, esharesField);

		marketValueField = new OEFieldPrice(CBFID_endMktVal.getID(), 0);
		addAttribute(singleOrderAction, marketValueField);

		// delta shares (new shares required to get from input mkt share to new)
		addAttribute(singleOrderAction, new OEFieldLong(CBFID_deltaShares.getID(), 0));
		addAttribute(singleOrderAction, new OEFieldDouble(CBFID_modEndMktVal.getID(), 0));

		// z_side
		TMField tsideFieldID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-61738");
		// The raw trade type from OE field 26, or 0 if absent, is stored under the field keyed
		// 61738. performCalculationNewMktValue reads it back as attribute 61738 to sign delta
		// shares.
		OEField field = entry.getOEField(26);
		int type = 0;
		if (field instanceof OEFieldTradeType) {
			OEFieldTradeType tType = (OEFieldTradeType) field;
			type = tType.getInteger();
		}
		addAttribute(singleOrderAction, new OEFieldLong(tsideFieldID.getID(), type));

		TMField tmField = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-104");
		// The ref id from OE field 104 defaults to an empty string; getRefIDText reads it back
		// when targets are built.
		field = entry.getOEField(104);
		String refId = "";
		if (field instanceof OEFieldString) {
			refId = ((OEFieldString) field).getString();
		}
		addAttribute(singleOrderAction, new OEFieldString(tmField.getID(), refId));
	}

	public Collection<SingleOrderAction> getOrderActions(Collection<AbstractCalculatorProvider> entries) {
		// Totals are computed first because each seeding call receives them. The LinkedHashSet
		// keeps provider order and drops an action equal to one already added.
		IntermediateTotals iTotals = computeIntermediates(entries);
		LinkedHashSet<SingleOrderAction> actionList = new LinkedHashSet<SingleOrderAction>();
		for (AbstractCalculatorProvider entry : entries) {
			SingleOrderAction action = SingleOrderActionCalculator.createSingleOrderActionFrom(entry);
			// add price, quantity and rebalance fields
			fillInAdditionalAttributes(action, entry, iTotals);
			actionList.add(action);
		}

		return actionList;
	}

	/**
	 * compute the totals from all the entries involved in this rebalance. This set is passed into each call to fillInAdditionalAttributes.
	 */
	private IntermediateTotals computeIntermediates(Collection<AbstractCalculatorProvider> entries) {
		// Sums target quantities over all providers as returned; for example, 100 and 50 give 150.
		IntermediateTotals iTotals = new IntermediateTotals();
		TMField tgtQtyField = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-22");
		for (AbstractCalculatorProvider entry : entries) {
			CalculatorValue value = Calculators.calculateComponentValue(tgtQtyField, entry);
			iTotals.setTotalInitialPosition(iTotals.getTotalInitialPosition() + value.getInteger());
		}

		return iTotals;
	}

	private RebalanceTable initTotalsTable(RebalanceTable detailsTable) {
		RebalanceTable totalsTable = null;

		// Any exception is printed and null is returned. Registering the totals table as a cell
		// editor listener of the details table lets details edits reach it.
		try {
			totalsTable = new TotalsTable();
			SingleOrderAction summaryAction = getSummaryAction(detailsTable);
			totalsTable.addEntry(summaryAction);
			detailsTable.addCellEditorListener(totalsTable);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return totalsTable;
	}

	private class TotalsTable extends RebalanceTable {

		/**
		 * Read-only summary row under the details grid: no header, no selection and no cell
		 * editors. It returns a null renderer for column 61728, the exclusion flag.
		 */
		public TotalsTable() {
			NSwingUtils.showGrid(table, false);
			setRowSelectionAllowed(false);
			setColumnSelectionAllowed(false);
			setTableHeader(null);
			setName("table.totals");
		}

		@Override
		public boolean isSpecializedColumn(int columnModelIndex) {
			return false;
		}

		@Override
		protected AlignmentTableCellRenderer getCustomCellRenderer(TMFieldHeader header) {
			AlignmentTableCellRenderer renderer = super.getCustomCellRenderer(header, true);
			TMField fieldID = header.getField();
			if (fieldID != null) {
				if (fieldID.getID() == 61728) {
					renderer = null;
				}
			}

			return renderer;
		}

		@Override
		protected void installCellEditor(TableColumn column, TMFieldHeader header) {
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	}

	private JPanel getDetailsPane(Collection<SingleOrderAction> entries, boolean inWizard) {
		JPanel detailsPanel = null;
		try {
			// Every entry first gets a false flag under 61728, so outside the wizard isExcluded
			// starts false for all rows. subscribeCurrencyUSD runs last because it walks the rows
			// already added to table. Any exception is printed and leaves a null panel.
			table = new RebalanceTable();
			table.setIsTmWizardTable(inWizard);

			// mark every entry as not excluded
			for (SingleOrderAction entry : entries) {
				PluginAttributes attributes = entry.getAttributes();
				Attribute attribute = new BooleanAttribute(61728, false);
				attributes.put(attribute.getID(), attribute);
			}

			table.addEntryList(entries);
			NSwingUtils.showGrid(table, false);
			table.setRowSelectionAllowed(true);
			table.setColumnSelectionAllowed(false);
			table.addCellEditorListener(cellEditorListener);
			// TableCellChangedListener copies widths by column index to the totals table, so the
			// columns must keep their order to stay aligned.
			table.getTableHeader().setReorderingAllowed(false);
			// disable copy bindings
			table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_MASK), "none");

			openTabCB.setToolTipText("After OK, opens a new target tab.");

			totalsTable = initTotalsTable(table);
			JComponent scrollPaneY = createScrollingView(table, totalsTable);

			CellConstraints cc = new CellConstraints();
			JPanel portfolioPanel = new JPanel(new FormLayout("default, 2dlu, 200px, 5dlu, default, 5px:grow", "default"));
			portfolioPanel.add(new JLabel(PORTFOLIO_LABEL), cc.xy(1, 1));
			portfolioPanel.add(portfolioCombo, cc.xy(3, 1));
			portfolioPanel.add(openTabCB, cc.xy(5, 1));

			detailsPanel = new JPanel(new FormLayout("fill:default:grow", "default, 5dlu, fill:default:grow"));
			detailsPanel.add(portfolioPanel, cc.xy(1, 1));
			detailsPanel.add(scrollPaneY, cc.xy(1, 3, "C,F"));
			detailsPanel.setBorder(ViewDefaults.getTitleBorder(DETAILS_LABEL));
			// keeps the totals column widths in step with the details table
			table.getColumnModel().addColumnModelListener(new TableCellChangedListener(totalsTable));
			subscribeCurrencyUSD();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return detailsPanel;
	}

	public RebalanceTable getTable() {
		return table;
	}

	private JComponent createScrollingView(RebalanceTable table, RebalanceTable totalsTable) {
		// The details table scrolls vertically in an inner pane with no horizontal bar, and the
		// totals panel sits below it. Both go into an outer pane that scrolls only horizontally,
		// so the totals row stays visible while rows scroll and both tables shift sideways
		// together. The inner pane's vertical bar is moved to the right of the outer pane so it
		// stays on screen during horizontal scrolling.
		NSwingUtils.showVerticalLinesGrid(table);
		NSwingUtils.showVerticalLinesGrid(totalsTable);
		table.setGridColor(LAFSettings.getWindowBorderColor());
		totalsTable.setGridColor(LAFSettings.getWindowBorderColor());
		table.setFillsViewportHeight(true);

		CellConstraints cell = new CellConstraints();
		JPanel totalsPanel = new JPanel(new FormLayout("left:pref:grow", "pref"));
		totalsPanel.add(totalsTable, cell.xy(1, 1));
		totalsPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.DARK_GRAY),
				BorderFactory.createMatteBorder(2, 0, 0, 0, Color.BLACK)));

		JScrollPane innerScrollPane = new JScrollPane(table);
		// Clicks on the empty area of the scroll pane move focus to the dialog.
		innerScrollPane.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				requestFocus();
			}
		});

		innerScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		innerScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		innerScrollPane.setViewportBorder(BorderFactory.createEmptyBorder());
		innerScrollPane.setBorder(BorderFactory.createEmptyBorder());

		// position the totals panel BELOW the details scroll pane
		JPanel innerMainPanel = new JPanel(new FormLayout("default", "fill:0px:grow, fill:default"));
		innerMainPanel.add(innerScrollPane, cell.xy(1, 1));
		innerMainPanel.add(totalsPanel, cell.xy(1, 2));

		// let's put it all back in scroll pane
		JScrollPane outerScrollPane = new JScrollPane(innerMainPanel);
		outerScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		outerScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

		innerScrollPane.getViewport().setBackground(RebalanceTable.DEFAULT_BG_COLOR);
		outerScrollPane.getViewport().setBackground(RebalanceTable.DEFAULT_BG_COLOR);

		// create a scroll bar on the right
		JScrollBar innerVerticalScrollBar = innerScrollPane.getVerticalScrollBar();
		JPanel mainPanel = new JPanel(new FormLayout("fill:default:grow, default", "fill:default:grow"));
		mainPanel.add(outerScrollPane, cell.xy(1, 1));
		mainPanel.add(innerVerticalScrollBar, cell.xy(2, 1));
		if (LAFSettings.isNimbusLookAndFeel()) {
			mainPanel.setBorder(BorderFactory.createLineBorder(LAFSettings.getWindowBorderColor()));
		}
		return mainPanel;
	}

	private static double getInitialMktValue(RebalanceTable table) {
		// Sums the stored initial market values; rows with no attributes or a non-double value add
		// 0.
		double totalMktValue = 0;
		for (int index = 0; index < table.getRowCount(); index++) {
			SingleOrderAction node = table.getRowData(index);

			PluginAttributes attributes = node.getAttributes();

			if (attributes == null) {
				Util.debug("\n\n" + " *********** NULL attributes should not happen here.");
			} else {
				double mktValue = 0;
				Object mktObj = attributes.get(CBFID_initMktVal.getID());
				if (mktObj instanceof DoubleAttribute) {
					mktValue = ((DoubleAttribute) mktObj).getDouble();
				}

				totalMktValue += mktValue;
			}
		}
		return totalMktValue;
	}

	private static void finalizeCalculation(PriceType priceType, RebalanceTable table, RebalanceTable totalsTable) {

		// Signals editing stopped on both tables with the price type as the event source, so they
		// show the new attribute values, then resizes the detail columns. If this event reaches
		// EditingStoppedCellEditorListener it is ignored, since its source is none of the three
		// editor classes that listener checks.
		ChangeEvent event = new ChangeEvent(priceType);
		table.editingStopped(event);
		totalsTable.editingStopped(event);
		table.resizeAllColumns();
	}

	private static void performCalculationEditEndingShares(PriceType priceType, RebalanceTable table, RebalanceTable totalsTable) throws MissingCurrencyException {
		getInitialMktValue(table);
		// After an ending-shares edit, the delta is ending shares minus the signed quantity.
		// Ending and delta market values are shares × price × stored rate, kept as absolute
		// values. Ending 150 over a quantity of 100, at price 20 and rate 1.5, gives delta 50, an
		// ending value of 4500 and a delta value of 1500. A second pass sets each row's ending
		// allocation to its share of the summed ending values, or 0 when that sum is 0.
		double totalResultingEndingMktValue = 0;

		for (int index = 0; index < table.getRowCount(); index++) {
			SingleOrderAction node = table.getRowData(index);
			PluginAttributes attributes = node.getAttributes();

			if (attributes == null) {
				Util.debug("\n\n" + " *********** NULL attributes should not happen here.");
			} else {

				int endingShares = getEndingShares(attributes);
				int initialShares = getInitialShares(attributes);
				int deltaSharesNative = endingShares - initialShares;
				setIntInAttrs(attributes, CBFID_deltaShares.getID(), deltaSharesNative);
				double price = priceType.getPrice(attributes);
				// Throws MissingCurrencyException when no rate is stored; rows already processed
				// keep their new values.
				double exchangeRate = getDoubleFromAttrs(attributes, 514, 1.0d);

				double nativeEndingMktValue = endingShares * price;
				double endingMktValueUSD = nativeEndingMktValue * exchangeRate;
				setDoubleInAttrs(attributes, CBFID_endMktVal.getID(), Math.abs(endingMktValueUSD));
				totalResultingEndingMktValue += Math.abs(endingMktValueUSD);
				double nativeEndingDeltaMktValue = deltaSharesNative * price;
				double modifiedEndingDeltaMktValueUSD = nativeEndingDeltaMktValue * exchangeRate;

				double modifiedEndingMktValueUSD = modifiedEndingDeltaMktValueUSD;
				setDoubleInAttrs(attributes, CBFID_modEndMktVal.getID(), Math.abs(modifiedEndingMktValueUSD));
			}
		}

		for (int index = 0; index < table.getRowCount(); index++) {
			SingleOrderAction node = table.getRowData(index);
			PluginAttributes attributes = node.getAttributes();

			if (attributes == null) {
				Util.debug("\n\n" + " *********** NULL attributes should not happen here.");
			} else {

				double endingMktValueUSD = 0;
				Object mktObj = attributes.get(CBFID_endMktVal.getID());
				if (mktObj instanceof DoubleAttribute) {
					endingMktValueUSD = ((DoubleAttribute) mktObj).getDouble();
				}

				float allocPercentUSD = (totalResultingEndingMktValue != 0) ? (float) (endingMktValueUSD / totalResultingEndingMktValue) : 0;
				setDoubleInAttrs(attributes, CBFID_endAllocPercent.getID(), Math.abs(allocPercentUSD));
			}
		}

		finalizeCalculation(priceType, table, totalsTable);
	}

	private static void performCalculationEditDeltaShares(PriceType priceType, RebalanceTable table, RebalanceTable totalsTable) throws MissingCurrencyException {

		// After a delta-shares edit, ending shares become the signed quantity plus the delta, for
		// example 100 + (-30) = 70. At price 10 and rate 1, the delta value is 300 and the ending
		// value is 700. A row ending at 0 shares gets an ending value of 0. Allocations are then
		// recomputed as in the ending-shares path.
		double totalResultingEndingMktValue = 0;
		for (int index = 0; index < table.getRowCount(); index++) {
			SingleOrderAction node = table.getRowData(index);
			PluginAttributes attributes = node.getAttributes();

			if (attributes == null) {
				Util.debug("\n\n" + " *********** NULL attributes should not happen here.");
			} else {
				int delta = getDeltaShares(attributes);

				int qty = getInitialShares(attributes);
				int endingShares = qty + delta;
				setIntInAttrs(attributes, CBFID_endShares.getID(), endingShares);

				double price = priceType.getPrice(attributes);
				double exchangeRate = getDoubleFromAttrs(attributes, 514, 1.0d);

				// USD values
				double nativeEndingDeltaMktValue = Math.abs(delta * price);
				double modifiedEndingDeltaMktValueUSD = nativeEndingDeltaMktValue * exchangeRate;
				double deltaEndingMktValueUSD = modifiedEndingDeltaMktValueUSD;
				setDoubleInAttrs(attributes, CBFID_modEndMktVal.getID(), Math.abs(deltaEndingMktValueUSD));

				double endingMktValue = (endingShares == 0) ? 0 : Math.abs(endingShares * price * exchangeRate);
				setDoubleInAttrs(attributes, CBFID_endMktVal.getID(), endingMktValue);
				totalResultingEndingMktValue += endingMktValue;
			}
		}

		for (int index = 0; index < table.getRowCount(); index++) {
			SingleOrderAction node = table.getRowData(index);
			PluginAttributes attributes = node.getAttributes();

			if (attributes == null) {
				Util.debug("\n\n" + " *********** NULL attributes should not happen here.");
			} else {

				double endingMktValueUSD = 0;
				Object mktObj = attributes.get(CBFID_endMktVal.getID());
				if (mktObj instanceof DoubleAttribute) {
					endingMktValueUSD = ((DoubleAttribute) mktObj).getDouble();
				}

				float allocPercentUSD = (totalResultingEndingMktValue != 0) ? (float) (endingMktValueUSD / totalResultingEndingMktValue) : 0;
				setDoubleInAttrs(attributes, CBFID_endAllocPercent.getID(), Math.abs(allocPercentUSD));
			}
		}

		finalizeCalculation(priceType, table, totalsTable);
	}

	private static void performCalculationEditEndingMktValue(PriceType priceType, RebalanceTable table, RebalanceTable totalsTable) throws MissingCurrencyException {

		// After an ending market value edit, the change from the initial USD value is divided by
		// the rate and the price and rounded to shares. 6000 against 5000 at rate 2 and price 25
		// gives 500 native and 20 shares. Outside the wizard, the shares take the weighting sign.
		// Both market values must be stored as doubles, because getDoubleFromAttrs throws
		// otherwise.
		double totalResultingEndingMktValue = 0;
		for (int index = 0; index < table.getRowCount(); index++) {
			SingleOrderAction node = table.getRowData(index);
			PluginAttributes attributes = node.getAttributes();

			if (attributes == null) {
				Util.debug("\n\n" + " *********** NULL attributes should not happen here.");
			} else {
				double endingMarketValue = getDoubleFromAttrs(attributes, CBFID_endMktVal.getID(), 0);
				double initialMktValue = getDoubleFromAttrs(attributes, CBFID_initMktVal.getID(), 0);
				double deltaEndingMktValue = endingMarketValue - initialMktValue;
				setDoubleInAttrs(attributes, CBFID_modEndMktVal.getID(), Math.abs(deltaEndingMktValue));

				double exchangeRate = getDoubleFromAttrs(attributes, 514, 1.0d);
				double endingDeltaMktValueNative = deltaEndingMktValue / exchangeRate;

				double price = priceType.getPrice(attributes);
				// Cannot divide by 0

				if (price > 0) {
					int deltaShares = Math.round((float) (endingDeltaMktValueNative / price));
					int initialShares = getInitialShares(attributes);
					int endingShares = 0;
					if (!table.isTmWizardTable()) {
						int initialWeightedSide = getWeightedSideSign(attributes);
						deltaShares = deltaShares * initialWeightedSide;
					}
					endingShares = deltaShares + initialShares;
					setIntInAttrs(attributes, CBFID_deltaShares.getID(), deltaShares);
					setIntInAttrs(attributes, CBFID_endShares.getID(), endingShares);

				}

				// The total sums the edited ending values, including rows whose shares were left
				// unchanged.
				totalResultingEndingMktValue += Math.abs(endingMarketValue);
			}
		}

		for (int index = 0; index < table.getRowCount(); index++) {
			SingleOrderAction node = table.getRowData(index);
			PluginAttributes attributes = node.getAttributes();

			if (attributes == null) {
				Util.debug("\n\n" + " *********** NULL attributes should not happen here.");
			} else {

				double endingMktValueUSD = 0;
				Object mktObj = attributes.get(CBFID_endMktVal.getID());
				if (mktObj instanceof DoubleAttribute) {
					endingMktValueUSD = ((DoubleAttribute) mktObj).getDouble();
				}

				float allocPercentUSD = (totalResultingEndingMktValue != 0) ? (float) (endingMktValueUSD / totalResultingEndingMktValue) : 0;

				setDoubleInAttrs(attributes, CBFID_endAllocPercent.getID(), Math.abs(allocPercentUSD));
			}
		}

		finalizeCalculation(priceType, table, totalsTable);
	}

	// computes and stores the initial market value of a row in USD
	private static double getAndSetInitialMarketValue(PriceType priceType, SingleOrderAction node) throws MissingCurrencyException {

		// Uses the unsigned CBFID_initShares, so the value is |shares × price| × rate and never
		// negative. For example, 100 shares at 50 with rate 1.2 store 6000. A row without
		// attributes returns 0 and stores nothing.
		double mktValueUSD = 0;
		PluginAttributes attributes = node.getAttributes();

		if (attributes == null) {
			Util.debug("\n\n" + " *********** NULL attributes should not happen here.");
		} else {
			double price = priceType.getPrice(attributes);
			int shares = getIntFromAttrs(attributes, CBFID_initShares.getID());
			double exchangeRate = getDoubleFromAttrs(attributes, 514, 1.0d);

			double mktValueNatural = Math.abs(shares * price);
			mktValueUSD = mktValueNatural * exchangeRate;
			setDoubleInAttrs(attributes, CBFID_initMktVal.getID(), mktValueUSD);
		}

		return mktValueUSD;
	}

	private void unsubscribeCurrencyUSD() {
		// Removes each registered forex listener using the SymbolData returned at registration,
		// then empties the map. The map must already exist.
		for (SymbolData symbolData : subscribedCurrencySymbolsUSD.keySet()) {
			CurrencySymbolListener listener = subscribedCurrencySymbolsUSD.get(symbolData);
			UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symbolData, listener);
		}

		subscribedCurrencySymbolsUSD.clear();
	}

	private boolean isUSD(Currency currency) {
		return currency.getID().equals("usd_key");
	}

	private void subscribeCurrencyUSD() {
		// Rebuilds the subscriptions from scratch. USD rows get a rate of 1.0 stored directly
		// under 514. Every other row registers a CurrencySymbolListener on its currency's forex
		// symbol against USD and blocks up to SUBSCRIPTION_WAIT_TIME for the first rate. If no
		// rate arrives in time, the row has no 514 value and the next calculation fails with the
		// missing currency message. The listener stays registered and stores the rate if it
		// arrives later.
		if (subscribedCurrencySymbolsUSD != null) {
			unsubscribeCurrencyUSD();
		}
		subscribedCurrencySymbolsUSD = new ConcurrentHashMap<SymbolData, CurrencySymbolListener>();

		Currency usdCurrency = Currencies.getCurrencyByID("usd_key");

		for (int index = 0; index < table.getRowCount(); index++) {
			SingleOrderAction node = table.getRowData(index);
			PluginAttributes attributes = node.getAttributes();
			if (attributes != null) {
				Object obj = attributes.get(65335); // actual symbol data
				if (obj instanceof SymbolData) {
					SymbolData symbolData = (SymbolData) obj;

					String currencyStr = Currencies.getCurrencyString(symbolData);
					Currency currency = Currencies.getCurrencyByName(currencyStr);
					SymbologyInfo symbolInfo = new SymbologyInfo(currency.getForexSymbol(usdCurrency.getName()));

					if (isUSD(currency)) {
						OEFieldDouble rateField = new OEFieldDouble(514, 1.0);
						Attribute attribute = OrderAttributeFactory.oeAttributeFactory(rateField, true);
						attributes.put(attribute.getID(), attribute);
					} else {
						CountDownLatch subscribeLatch = new CountDownLatch(1);
						CurrencySymbolListener listener = new CurrencySymbolListener(attributes, currency, subscribeLatch);
						// The map key is the SymbolData returned here, which
						// unsubscribeCurrencyUSD passes back to removeSymbolChangedListener.
						symbolData = UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symbolInfo, listener);

						subscribedCurrencySymbolsUSD.put(symbolData, listener);
						// wait for initial symbol changed event, but don't wait
						// forever
						try {
							// A timeout is not treated as an error; the loop moves on to the next
							// row.
							if (!subscribeLatch.await(SUBSCRIPTION_WAIT_TIME, TimeUnit.SECONDS)) {
								// no exchange rate arrived in time
							}
						} catch (InterruptedException e) {
							// Restores the interrupt flag that the interrupted await cleared.
							Thread.currentThread().interrupt();
							StringOut.printException(e);
						}
					}
				}
			}
		}
	}

	private double getPercent() {
		// Converts the whole-percent spinner value to a fraction, so 5 becomes 0.05. It is 0 when
		// the spinner is missing or holds another type.
		double percent = 0;
		if (percentAmountSpinner != null) {
			Object value = percentAmountSpinner.getValue();
			if (value instanceof Number) {
				percent = ((Number) value).doubleValue();
				percent = percent / 100;
			} else if (value instanceof String) {
				percent = Double.valueOf((String) value);
				percent = percent / 100;
			}
		}

		return percent;
	}

	private double getCash() {
		// Reads the cash spinner as a number; a string value is parsed, and any other type gives
		// 0.
		double cash = 0;
		Object value = cashAmountSpinner.getValue();
		if (value instanceof Number) {
			cash = ((Number) value).doubleValue();
		} else if (value instanceof String) {
			cash = Double.valueOf((String) value);
		}

		return cash;
	}

	private double getReserve() {
		// Reads the reserve field the same way as getCash, with 0 for any other value type.
		double reserve = 0;
		Object value = cashReserveNF.getValue();
		if (value instanceof Number) {
			reserve = ((Number) value).doubleValue();
		} else if (value instanceof String) {
			reserve = Double.valueOf((String) value);
		}

		return reserve;
	}

	// runs the cash or percent rebalance selected in the dialog
	protected void performCalculationZ() throws MissingCurrencyException {

		// Turns the selected mode into the extra USD to distribute. Percent mode takes that
		// fraction of the stored initial total, so 100000 at 5% gives 5000. Cash mode takes cash
		// minus reserve, so 10000 − 2000 gives 8000. With neither button selected the increase is
		// 0. The stored total is read before performCalculationNewMktValue refreshes it.
		double newIncreaseMktValue = 0;
		boolean percentSelected = percentRebalanceRB.isSelected();
		if (percentSelected) {
			double initialMktValue = getInitialMktValue(table);
			double increaseMktPercent = getPercent();
			newIncreaseMktValue = initialMktValue * increaseMktPercent;
		} else if (cashRebalanceRB.isSelected()) {
			newIncreaseMktValue = getCash();
			double cashReserve = getReserve();
			newIncreaseMktValue = newIncreaseMktValue - cashReserve;
		}

		performCalculationNewMktValue((PriceType) priceTypeCombo.getSelectedItem(), percentSelected, newIncreaseMktValue, table, totalsTable);
	}

	private static void performCalculationNewMktValue(PriceType priceType, boolean percentSelected, double newIncreaseMktValue, RebalanceTable table, RebalanceTable totalsTable)
			throws MissingCurrencyException {
		// First refreshes every row's initial USD value and sums them. Then, per row, it stores
		// the initial allocation and reads the target weight from 65506, defaulting to that
		// allocation. The ending value is weight × (total + increase): a total of 100000, an
		// increase of 5000 and a weight of 0.2 give 21000. The delta is converted by rate and
		// price to whole shares, signed by the trade type under 61738, and added to the quantity
		// to give ending shares.
		double totalMktValue = 0;

		for (int index = 0; index < table.getRowCount(); index++) {
			SingleOrderAction node = table.getRowData(index);
			double mktValueUSD = getAndSetInitialMarketValue(priceType, node);

			totalMktValue += mktValueUSD;
		}

		for (int index = 0; index < table.getRowCount(); index++) {

			SingleOrderAction node = table.getRowData(index);
			PluginAttributes attributes = node.getAttributes();

			if (attributes == null) {
				Util.debug("\n\n" + " *********** NULL attributes should not happen here.");
			} else {

				double mktValueUSD = getDoubleFromAttrs(attributes, CBFID_initMktVal.getID(), 0);

				// A zero or negative total gives every row an initial allocation of 0, so a row
				// with no stored weight also ends at 0.
				double allocPercentUSD = (totalMktValue > 0) ? mktValueUSD / totalMktValue : 0;
				setDoubleInAttrs(attributes, CBFID_initAllocPercent.getID(), allocPercentUSD);

				double initialMktValueUSD = getDoubleFromAttrs(attributes, CBFID_initMktVal.getID(), 0);
				double targetWeightingPercent = getDoubleFromAttrs(attributes, 65506, allocPercentUSD);

				double totalMarketValue = getInitialMktValue(table);
				double endingMktValueUSD = 0;
				double deltaMktValueUSD = 0;

				// In the wizard, the stored ending value is replaced only for a zero weight, which
				// sets it to 0, or a positive weight. A negative weight keeps the previous ending
				// value with an ending allocation of 0. The delta is the absolute difference of
				// the ending and initial values after applying getWeightedSideSign and
				// getInitialSideSign.
				if (table.isTmWizardTable()) {

					double endAllocPercent = 0;

					// The cast requires the ending market value column to hold a DoubleAttribute
					// already.
					DoubleAttribute dattr = (DoubleAttribute) attributes.get(CBFID_endMktVal.getID());
					endingMktValueUSD = dattr.getDouble();

					int compareValue = Double.compare(targetWeightingPercent, 0.0);
					if (compareValue == 0) {
						// we must be in the wiz and the user must've un-excluded the row, but not set the weight
						// from 0 to some other value
						endingMktValueUSD = 0;
						endAllocPercent = 0;
					} else if (compareValue > 0) {
						endingMktValueUSD = totalMarketValue * targetWeightingPercent + targetWeightingPercent * newIncreaseMktValue;
						endAllocPercent = Math.abs(targetWeightingPercent);

					}

					Util.debug("setting CBFID_endMktVal to " + endingMktValueUSD);
					dattr.setDouble(endingMktValueUSD);
					setDoubleInAttrs(attributes, CBFID_endAllocPercent.getID(), endAllocPercent);

					int initialSide = getInitialSideSign(attributes);
					int initialWeightedSide = getWeightedSideSign(attributes);

					deltaMktValueUSD = Math.abs(endingMktValueUSD * initialWeightedSide - initialMktValueUSD * initialSide);

				} else {
					// Outside the wizard the delta stays signed: 21000 against 20000 gives +1000,
					// and a shrinking row gets a negative delta.
					endingMktValueUSD = totalMarketValue * targetWeightingPercent + targetWeightingPercent * newIncreaseMktValue;
					setDoubleInAttrs(attributes, CBFID_endMktVal.getID(), Math.abs(endingMktValueUSD));
					setDoubleInAttrs(attributes, CBFID_endAllocPercent.getID(), Math.abs(targetWeightingPercent));
					deltaMktValueUSD = endingMktValueUSD - initialMktValueUSD;

				}

				// compute shares in modified ending mkt value
				double exchangeRate = getDoubleFromAttrs(attributes, 514, 1.0d);
				// The stored delta market value stays in USD; only the share count uses the native
				// amount.
				double deltaMktValueNative = deltaMktValueUSD / exchangeRate;

				double deltaMkt = deltaMktValueUSD;
				setDoubleInAttrs(attributes, CBFID_modEndMktVal.getID(), deltaMkt);
				// side
				int deltaSide = 1;
				Object obj = attributes.get(61738);
				if (obj instanceof IntegerAttribute) {
					int side = ((IntegerAttribute) obj).getInteger();
					if ((side == 2) || (side == 3)) {
						deltaSide = -1;
					}
				}

				double price = getPrice(priceType, node);
				// A 1000 delta at rate 1 and price 50 rounds to 20 shares, and trade type 2 or 3
				// under 61738 flips it to -20. A zero price yields 0 shares.
				int deltaShares = (price != 0) ? (int) Math.round(deltaMktValueNative / price) : 0;
				int endingShares = 0;
				deltaShares = deltaShares * deltaSide;
				setIntInAttrs(attributes, CBFID_deltaShares.getID(), deltaShares);

				// ending shares stay 0 when the ending market value is 0
				if (endingMktValueUSD != 0) {
					// Ending shares are the quantity under 65483 plus the delta, so 100 + 20 gives
					// 120.
					endingShares = deltaShares + getIntFromAttrs(attributes, 65483);
				}
				setIntInAttrs(attributes, CBFID_endShares.getID(), endingShares);

				// Update Option Position field if security type is either Call
				// or Put
				int securityType = getIntFromAttrs(attributes, 245);

				// For security types 2 and 4, the position text starts from attribute 376: 0 gives
				// OPEN, anything else CLOSE. It keeps that text when ending shares move further in
				// the quantity's direction or equal it, and takes the opposite otherwise. With a
				// quantity of 10 and OPEN, ending at 15 stays OPEN and ending at 5 becomes CLOSE.
				if (securityType == 2 || securityType == 4) {
					int qty = getIntFromAttrs(attributes, 65483);

					int initialPosInt = getIntFromAttrs(attributes, 376);
					String optionPos = initialPosInt == 0 ? TargetOption.OPEN.getText() : TargetOption.CLOSE.getText();
					String initialPosOpposite = initialPosInt == 0 ? TargetOption.CLOSE.getText() : TargetOption.OPEN.getText();

					if (endingShares != qty) {
						if (qty < 0) {
							// The ending shares is small enough to cause
							// covering
							// return value is opposite of opt open/close
							optionPos = (endingShares < qty) ? optionPos : initialPosOpposite;
						} else {
							optionPos = (endingShares > qty) ? optionPos : initialPosOpposite;
						}

					}
					setStrInAttrs(attributes, CBFID_optionPos.getID(), optionPos);
				}

			}
		}

		finalizeCalculation(priceType, table, totalsTable);
	}

	/**
	 * total initial market value of the table plus the cash or percent increase.
	 */
	private static double getTotalMktValue(RebalanceTable table, boolean percentSelected, double dval) throws MissingCurrencyException {
		// Percent mode passes a fraction, so 100000 with 0.05 gives 105000. Cash mode adds the
		// amount, so 100000 with 8000 gives 108000. Throws if any row lacks its initial value as a
		// double.
		double retval = 0;
		for (int index = 0; index < table.getRowCount(); index++) {
			SingleOrderAction node = table.getRowData(index);

			PluginAttributes attributes = node.getAttributes();
			if (attributes != null) {
				double endingMktValue = getDoubleFromAttrs(attributes, CBFID_initMktVal.getID(), 0);
				retval += endingMktValue;
			}
		}

		double increaseMktValue = percentSelected ? retval * dval : dval;
		retval = retval + increaseMktValue;

		return retval;
	}


	/*
	 * perform calculation when user edited the ending % values
	 */
	private static void performClaculationEditEndingPercent(PriceType priceType, RebalanceTable table, RebalanceTable totalsTable, double totalMktValue)
			throws MissingCurrencyException {

		// After an ending-percent edit, each row's ending value becomes its allocation times the
		// total from getTotalMktValue, for example 0.3 × 105000 = 31500. Against an initial 30000
		// the delta is 1500, which at rate 1 and price 30 is 50 shares. In the wizard the side
		// signs apply to both values before subtracting; outside it the weighting sign is applied
		// to the shares. Allocations are left as entered, and rows with a non-positive price keep
		// their shares.
		for (int index = 0; index < table.getRowCount(); index++) {
			SingleOrderAction node = table.getRowData(index);

			PluginAttributes attributes = node.getAttributes();

			if (attributes == null) {
				Util.debug("\n\n" + " *********** NULL attributes should not happen here.");
			} else {
				double endingAlloc = getDoubleFromAttrs(attributes, CBFID_endAllocPercent.getID(), 0);
				double modifiedEndingMktValue = endingAlloc * totalMktValue;
				double initialMktValue = getDoubleFromAttrs(attributes, CBFID_initMktVal.getID(), 0);
				int initialSide = getInitialSideSign(attributes);
				int initialWeightedSide = getWeightedSideSign(attributes);
				double endDeltaMktValue = 0;
				if (table.isTmWizardTable()) {
					endDeltaMktValue = modifiedEndingMktValue * initialWeightedSide - initialMktValue * initialSide;
				} else {
					endDeltaMktValue = modifiedEndingMktValue - initialMktValue;
				}
				setDoubleInAttrs(attributes, CBFID_modEndMktVal.getID(), Math.abs(endDeltaMktValue));

				double endingMktValue = endingAlloc * totalMktValue;
				setDoubleInAttrs(attributes, CBFID_endMktVal.getID(), Math.abs(endingMktValue));
				double exchangeRate = getDoubleFromAttrs(attributes, 514, 1.0d);
				double endingDeltaMktValueNative = endDeltaMktValue / exchangeRate;

				double price = priceType.getPrice(attributes);
				// Cannot divide by 0

				if (price > 0) {
					int deltaShares = Math.round((float) (endingDeltaMktValueNative / price));
					int initialShares = getInitialShares(attributes);
					int endingShares = 0;
					if (!table.isTmWizardTable()) {
						deltaShares = deltaShares * initialWeightedSide;
					}
					endingShares = deltaShares + initialShares;

					setIntInAttrs(attributes, CBFID_deltaShares.getID(), deltaShares);
					setIntInAttrs(attributes, CBFID_endShares.getID(), endingShares);
				}
			}
		}

		finalizeCalculation(priceType, table, totalsTable);
	}

	/**
	 * Routes a committed cell edit to the calculation for that column. Size editors handle ending
	 * or delta shares, percent editors handle ending allocation, and amount editors handle ending
	 * market value. Unchanged values, other columns and other sources are ignored. A
	 * MissingCurrencyException is printed and reported with the missing-currency message, and rows
	 * already processed stay updated.
	 */
	private class EditingStoppedCellEditorListener implements CellEditorListener {

		@Override
		public void editingCanceled(ChangeEvent e) {
		}

		@Override
		public void editingStopped(ChangeEvent ev) {
			Object source = ev.getSource();
			if ( source instanceof TMRSizeIncrementTableCellEditor ) {
				TMRSizeIncrementTableCellEditor editor = (TMRSizeIncrementTableCellEditor)source;
				if ( editor.isValueChanged() ) {
					int fid = editor.getCBFieldID().getID();
					try {
						if ( fid == CBFID_endShares.getID() ) {

							performCalculationEditEndingShares((PriceType) priceTypeCombo.getSelectedItem(), table, totalsTable);
						} else if ( fid == CBFID_deltaShares.getID() ) {
							performCalculationEditDeltaShares((PriceType) priceTypeCombo.getSelectedItem(), table, totalsTable);

						}
					} catch (MissingCurrencyException e) {
						e.printStackTrace();
						JOptionPane.showMessageDialog(BaseRebalanceDialog.this, MISSING_CURRENCY);
					}

				}
			} else if ( source instanceof TMRPercentTableCellEditor ) {

				TMRPercentTableCellEditor editor = (TMRPercentTableCellEditor)source;
				if ( editor.isValueChanged() ) {
					int fid = editor.getCBFieldID().getID();
					// for ending percent, this yields a new ending mkt value. Also
					// we have a new mkt value and we can now recompute the deltas.

					if (fid == CBFID_endAllocPercent.getID()) {
						doCalcEndAllocPercent();


					}

				}
			} else if ( source instanceof TMRAmountCellEditor ) {

				TMRAmountCellEditor editor = (TMRAmountCellEditor)source;
				if ( editor.isValueChanged() ) {
					int fid = editor.getCBFieldID().getID();
					if (fid == CBFID_endMktVal.getID()) {

						try {
							performCalculationEditEndingMktValue((PriceType) priceTypeCombo.getSelectedItem(), table, totalsTable);
						} catch (MissingCurrencyException ex) {
							ex.printStackTrace();
							JOptionPane.showMessageDialog(BaseRebalanceDialog.this, MISSING_CURRENCY);
						}
					}
				}
			}

		}

		private double getTotalMktValue2() throws MissingCurrencyException {
			// Passes the percent as a fraction, which getTotalMktValue multiplies into the total,
			// or cash minus reserve as an amount. With no mode selected it passes 0.
			double increaseMktValue = 0;
			boolean percentSelected = percentRebalanceRB.isSelected();
			if (percentSelected) {
				increaseMktValue = getPercent();
			} else if (cashRebalanceRB.isSelected()) {
				increaseMktValue = getCash();
				double cashReserve = getReserve();
				increaseMktValue = increaseMktValue - cashReserve;
			}

			return getTotalMktValue(table, percentSelected, increaseMktValue);
		}

		private void doCalcEndAllocPercent() {
			try {
				double totalMktValue = getTotalMktValue2();

				performClaculationEditEndingPercent((PriceType) priceTypeCombo.getSelectedItem(), table, totalsTable, totalMktValue);
			} catch (MissingCurrencyException e1) {
				e1.printStackTrace();
				JOptionPane.showMessageDialog(BaseRebalanceDialog.this, MISSING_CURRENCY);
			}
		}
	}

	private static boolean isValidTarget(RebalanceTargetCreateFieldProvider target) {

		// A row is sent only if it is not excluded, its absolute delta is non-zero, its adjusted
		// side is non-zero and its account number is positive. getShares returns an absolute
		// value, so the quantity test rejects only a zero delta.
		if ((target == null) || target.isExcluded()) {
			return false;
		}
		int quantity = target.getShares();
		if (quantity <= 0) {
			return false;
		}

		int orderType = target.getSide();
		if (orderType == 0) {
			return false;
		}

		int account = target.getAccount();
		if (account <= 0) {
			return false;
		}

		return true;
	}

	private static TargetMessageBuilder createTarget(CreateTargetFieldProvider node) {
		// Returns null when building fails; createTargets leaves such rows out.
		TargetMessageBuilder retval = null;
		try {
			retval = new TargetMessageBuilder(node);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return retval;
	}

	private RebalanceTargetCreateFieldProvider getFieldProvider(SingleOrderAction node) {
		// Captures the wizard flag, price type and portfolio at call time, so targets use the
		// selections current when OK is pressed.
		return new RebalanceTargetCreateFieldProvider(node, table.isTmWizardTable(), (PriceType) priceTypeCombo.getSelectedItem(), (OEFieldPortfolioId) portfolioCombo.getEditor().getItem());
	}

	private boolean createTargets(RebalanceTable table) {
		// Returns false without sending when no row is valid, or when collapsing is selected and
		// the confirmation is declined; the OK button then leaves the dialog open. With
		// collapsing, the confirmation dialog supplies the merged builders; otherwise each valid
		// row becomes one builder. A true result means each builder in the list was asked to send.
		boolean targetsCreated = false;

		List<RebalanceTargetCreateFieldProvider> targetFieldProviders = new java.util.ArrayList<RebalanceTargetCreateFieldProvider>();

		for (int index = 0; index < table.getRowCount(); index++) {
			SingleOrderAction node = table.getRowData(index);
			RebalanceTargetCreateFieldProvider tcfp = getFieldProvider(node);
			if (isValidTarget(tcfp)) {
				targetFieldProviders.add(tcfp);
			}
		}

		if (targetFieldProviders.isEmpty()) {
			JOptionPane.showMessageDialog(BaseRebalanceDialog.this, "No targets to create.\n\n" + "Please check to make sure all information is filled in \n" + "and the "
					+ "\"+/-Shares\" are not 0.");
			return false;
		}

		// targetFieldProviders will contain all the new targets. (excluding ones
		// we can't send.)
		// so lets throw up the confirm dialog if the collapse checkbox is
		// ticked.
		// and then, once confirmed, send the appropriate targets.
		boolean confirmed = true;
		List<TargetMessageBuilder> targets = null;
		if (collapseOrdersCB.isSelected()) {
			ConfirmTargetCreationDialog dialog = new ConfirmTargetCreationDialog(this, targetFieldProviders, currentFont);
			confirmed = dialog.getConfirmation();
			if (confirmed) {
				targets = dialog.getCollapsedTargets();
			}
		}

		else {

			targets = new ArrayList<TargetMessageBuilder>();
			for (CreateTargetFieldProvider tcfp : targetFieldProviders) {
				TargetMessageBuilder target = createTarget(tcfp);
				if (target != null) {
					targets.add(target);
				}
			}
		}

		if (confirmed) {
			targetsCreated = true;
			for (TargetMessageBuilder target : targets) {
				StringOut.println(1, "sending new " + target);
				target.sendToService();
			}
		}

		return targetsCreated;
	}

	private void finishUpdateTable() {
		// Skips the calculation while the reserve exceeds the cash or the reserve field is empty.
		// In the wizard the totals row is rebuilt from the recalculated rows afterwards, leaving
		// excluded rows out.
		if (getReserve() > getCash()) {
			// Do not calculate if cash reserve is bigger than cash
			return;
		}

		if (cashReserveNF.getText().isEmpty()) {

			return;
		}

		try {
			if (table.isTmWizardTable()) {
				performCalculationZ();
				SingleOrderAction summaryAction = getSummaryAction(table);

				totalsTable.clearAndAddEntry(summaryAction);

			} else {
				performCalculationZ();
			}
		} catch (MissingCurrencyException e1) {
			e1.printStackTrace();
			JOptionPane.showMessageDialog(this, MISSING_CURRENCY);
		}
	}

	/**
	 * On any margin change, copies each details column width to the totals column at the same
	 * index as its preferred width. The totals table must have at least as many columns.
	 */
	private class TableCellChangedListener implements TableColumnModelListener {

		RebalanceTable delegate;

		public TableCellChangedListener(RebalanceTable delegate) {
			this.delegate = delegate;

		}

		@Override
		public void columnAdded(TableColumnModelEvent e) {
		}

		@Override
		public void columnMoved(TableColumnModelEvent e) {
		}

		@Override
		public void columnRemoved(TableColumnModelEvent e) {
		}

		@Override
		public void columnSelectionChanged(ListSelectionEvent e) {
		}

		@Override
		public void columnMarginChanged(ChangeEvent e) {
			Object sourceObject = e.getSource();
			if (sourceObject instanceof DefaultTableColumnModel) {
				DefaultTableColumnModel tableModel = (DefaultTableColumnModel) sourceObject;
				int count = tableModel.getColumnCount();
				for (int i = 0; i < count; i++) {
					TableColumn column = tableModel.getColumn(i);
					int width = column.getWidth();
					delegateSetWidth(width, i);
				}
			}

		}

		private void delegateSetWidth(int width, int i) {
			TableColumnModel tableModel = delegate.getColumnModel();
			TableColumn column = tableModel.getColumn(i);
			column.setPreferredWidth(width);
		}

	}

	/**
	 * Holds the sum of target quantities produced by computeIntermediates.
	 */
	private class IntermediateTotals {
		private int totalInitialPosition;

		public int getTotalInitialPosition() {
			return totalInitialPosition;
		}

		public void setTotalInitialPosition(int totalInitialPosition) {
			this.totalInitialPosition = totalInitialPosition;
		}
	}

	// Target field provider for a rebalance row, used both in and outside the wizard.
	public static class RebalanceTargetCreateFieldProvider implements CreateTargetFieldProvider {

		/**
		 * Getters look up m_attrs at call time instead of caching values, so the builder sees
		 * whatever that map holds when it reads a field.
		 */
		private final PluginAttributes m_attrs;
		private final OEFieldPortfolioId m_portfolioId;
		private final boolean m_inWizard;

		public RebalanceTargetCreateFieldProvider(SingleOrderAction action, boolean inWizard, PriceType priceType, OEFieldPortfolioId portId) {
			m_attrs = action.getAttributes();
			m_portfolioId = portId;
			m_inWizard = inWizard;
		}

		public PluginAttributes getAttrs() {
			return m_attrs;
		}

		@Override
		public OEFieldPortfolioId getPortfolioIdField() {
			return m_portfolioId;
		}

		@Override
		public int getAccount() {

			// In the wizard, the account name under attribute 24 is resolved through the account
			// collection. If that yields no account number, or outside the wizard, the integer
			// under attribute 60 is used, and 0 when neither is found.
			int accountNumber = 0;
			boolean doNonWizWay = true;

			if (m_inWizard) {

				doNonWizWay = false;

				PluginAttributes attrs = getAttrs();
				Object accountObj = attrs.get(24);

				if (accountObj instanceof StringAttribute) {
					String account = ((StringAttribute) accountObj).getString();
					OEMessageAccount mAccount = OEServerConnection.getAccountCollection().getAccountByName(account);
					if (mAccount != null) {
						try {
							accountNumber = mAccount.getAccountNumber();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}

				if (accountNumber == 0) {
					doNonWizWay = true;
				}
			}

			if (doNonWizWay) {
				Object obj = m_attrs.get(60);
				if (obj instanceof IntegerAttribute) {
					accountNumber = ((IntegerAttribute) obj).getInteger();
				}
			}

			return accountNumber;
		}

		@Override
		public String getUserName() {
			// Empty when not connected or when no user id is reported.
			String logonUserName = "";
			if (OEServerConnection.isConnected()) {
				logonUserName = OEServerConnection.getOEUserID();
				if (logonUserName == null) {
					logonUserName = "";
				}
			}

			return logonUserName;
		}

		@Override
		public TargetOption getTargetOption() {

			TargetOption targetPos = null;

			// Null when no string is stored under 36944; any text other than OPEN, ignoring case,
			// maps to CLOSE.
			Object obj = m_attrs.get(36944);
			if (obj instanceof StringAttribute) {
				targetPos = ((StringAttribute) obj).getString().equalsIgnoreCase(TargetOption.OPEN.getText()) ? TargetOption.OPEN : TargetOption.CLOSE;
			}

			return targetPos;
		}

		@Override
		public String getTargetInfo() {
			return null;
		}

		@Override
		public String getTargetApprovedDestList() {
			return null;
		}

		@Override
		public String getExternalNotes() {
			return null;
		}

		@Override
		public String getExchange() {
			return null;
		}

		@Override
		public int getSide() {

			// Adjusts the stored trade type to the delta's direction. For a negative delta, 1
			// becomes 2 and 99 becomes 3; for a positive delta, 2 becomes 1 and 3 becomes 99.
			// Other types and a zero delta keep the stored value. A missing attribute gives 0,
			// which isValidTarget rejects.
			int tradeType = 0;

			Object tObj = m_attrs.get(26);
			if (tObj instanceof IntegerAttribute) {
				tradeType = ((IntegerAttribute) tObj).getInteger();
			}

			int deltaShares = getDeltaShares();

			// flip the side when the delta goes the other way
			switch (tradeType) {
			case 1:
				if (deltaShares < 0) {
					tradeType = 2;
				}
				break;
			case 2:
				if (deltaShares > 0) {
					tradeType = 1;
				}
				break;
			case 3:
				if (deltaShares > 0) {
					tradeType = 99;
				}
				break;
			case 99:
				if (deltaShares < 0) {
					tradeType = 3;
				}
				break;
			default:
				break;
			}

			return tradeType;
		}

		private int getDeltaShares() {
			int deltaSharesNative = 0;

			Object sharesObj = m_attrs.get(CBFID_deltaShares.getID());
			if (sharesObj instanceof IntegerAttribute) {
				deltaSharesNative = ((IntegerAttribute) sharesObj).getInteger();
			}

			return deltaSharesNative;
		}

		public double getDeltaMktValue() {
			double deltaMktValue = 0;

			Object valueObj = m_attrs.get(CBFID_modEndMktVal.getID());
			if (valueObj instanceof DoubleAttribute) {
				deltaMktValue = ((DoubleAttribute) valueObj).getDouble();
			}

			return deltaMktValue;
		}

		@Override
		public int getShares() {
			// The order size is the absolute delta, and the direction is carried by getSide.
			return Math.abs(getDeltaShares());
		}

		@Override
		public String getRefIDText() {
			return getRefIDText(true);
		}

		public String getRefIDText(boolean generateIfNull) {

			// Returns the stored ref id only when ref ids are editable or the id is known, and
			// never the literal Multiple in any case; otherwise null.
			String retval = null;

			PluginAttributes attrs = getAttrs();
			Object obj = attrs.get(104);

			if (obj instanceof StringAttribute) {
				String refID = ((StringAttribute) obj).getString();
				if (OERefIDsData.isEditableCB() || OERefIDsData.containsRefID(refID)) {
					retval = refID;
				}
			}

			if ("Multiple".equalsIgnoreCase(retval)) {
				retval = null;
			}

			return retval;
		}

		@Override
		public Optional<Double> getPrice() {
			// no price is set on rebalance targets
			return Optional.empty();
		}

		@Override
		public String getHedgeSymbol() {
			return null;
		}

		@Override
		public Currency getCurrency() {
			// Resolved from the row's symbol data through its currency string.
			String currencyStr = Currencies.getCurrencyString(getSymbolData());
			return Currencies.getCurrencyByName(currencyStr);
		}

		public boolean isExcluded() {

			// In the wizard, exclusion is decided by PortfolioCreatePanel; outside it, the boolean
			// under 61728 is read, with false when it is missing.
			boolean exclude = false;

			if (m_inWizard) {
				PluginAttributes attrs = getAttrs();
				exclude = PortfolioCreatePanel.isExcluded(attrs);
			} else {
				Object excludedObj = m_attrs.get(61728);
				if (excludedObj instanceof BooleanAttribute) {
					exclude = ((BooleanAttribute) excludedObj).getBoolean();
				}
			}

			return exclude;
		}

		@Override
		public SymbolData getSymbolData() {
			SymbolData symbolData = null;

			Object obj = m_attrs.get(65335); // actual symbol data
			if (obj instanceof SymbolData) {
				symbolData = (SymbolData) obj;
			}

			return symbolData;
		}

		@Override
		public String getStrategyRefText() {
			return null;
		}

		@Override
		public String getUserNameRefText() {
			return null;
		}

		@Override
		public String getCustomTargetField1() {
			return null;
		}

		@Override
		public String getCustomTargetField2() {
			return null;
		}

		@Override
		public String getCustomTargetField3() {
			return null;
		}

		@Override
		public String getCustomTargetField4() {
			return null;
		}

		@Override
		public String getCustomTargetField5() {
			return null;
		}

		@Override
		public String getRBCTargetState() {
			// SUBMITTED when the row's account requires target compliance. Otherwise the result is
			// empty, including when the lookup or the check throws; a null account also ends in
			// the catch, since it is dereferenced inside the try.
			String targetState = "";
			OEMessageAccount accountMessage = OEServerConnection.getAccountCollection().getAccount(getAccount());

			try {
				if (accountMessage.isTargetComplianceRequired()) {
					targetState = "SUBMITTED";
				}
			} catch (Exception e) {
				StringOut.printException(e);
			}

			return targetState;
		}

		@Override
		public String getExpireText() {
			// Empty when no expiry attribute is stored. 0 gives DAY, 1 gives GTC, 2 and 5 give
			// GTD, and any other value gives DAY.
			String expireText = "";
			PluginAttributes attrs = getAttrs();
			Object expireObj = attrs.get(31);
			if (expireObj instanceof IntegerAttribute) {
				int expireType = ((IntegerAttribute) expireObj).getInteger();
				switch (expireType) {
				case 0: // day
					expireText = "DAY";
					break;
				case 1: // GTC
					expireText = "GTC";
					break;
				case 2: // GTD
				case 5:
					expireText = "GTD";
					// getExpireDate is called only to report a GTD without a date; the text stays
					// GTD either way.
					Date date = getExpireDate(); // just to report an error
					if (date == null) {
						new Throwable("\n\n" + ": Here is a GTD WITHOUT a date.").printStackTrace();
					}
					break;
				default:
					expireText = "DAY";
					break;
				}
			}

			return expireText;
		}

		@Override
		public Date getExpireDate() {
			// Decodes the raw bytes under 111 with OEFieldDateTime; null when absent or not raw.
			Date expireDate = null;

			PluginAttributes attrs = getAttrs();
			Object expireDateObj = attrs.get(111);

			if (expireDateObj instanceof RawAttribute) {
				byte[] byteA = ((RawAttribute) expireDateObj).getBytes();
				expireDate = OEFieldDateTime.getDateFromBytes(byteA);
			}

			return expireDate;
		}

		@Override
		public String getTargetDestination() {
			return null;
		}

		@Override
		public String getTargetStrategy() {
			return null;
		}

		@Override
		public String getTargetParameters() {
			return null;
		}

		@Override
		public String getTPPComplianceParams() {
			return null;
		}

		@Override
		public String getTPPComplianceUuid() {
			return null;
		}

		@Override
		public OptionData getOptionData() {

			// Null when there is no symbol or it has no option-data attribute; the cast requires
			// that attribute to be an OptionDataAD.
			OptionData optionData = null;
			SymbolData symbolData = getSymbolData();

			if (symbolData != null) {
				OptionDataAD optionDataAD = (OptionDataAD) symbolData.getAttribute(3868);

				if (optionDataAD != null) {
					optionData = (OptionData) optionDataAD.getValue();
				}
			}

			return optionData;
		}

		@Override
		public String getCallPut() {
			// Null for rows without option data.
			String callPut = null;
			OptionData optionData = getOptionData();

			if (optionData != null) {
				if (optionData.isCall()) {
					callPut = "Call";
				} else {
					callPut = "Put";
				}
			}

			return callPut;
		}

		@Override
		public int getSecurityType() {
			// 0 when the row has no symbol data.
			SymbolData symbolData = getSymbolData();
			int securityType = 0;

			if (symbolData != null) {
				securityType = OEUtil.getSecurityType(symbolData);
			}

			return securityType;
		}

		@Override
		public String getShortLocate() {
			return null;
		}

		@Override
		public String getBrokerInstructions() {
			return null;
		}

		@Override
		public String getOptionExpire() {
			return null;
		}

		@Override
		public String getStrikePrice() {
			return null;
		}

		@Override
		public String getUnderlier() {
			return null;
		}

		@Override
		public OEFieldCoverOrUnCover getUnderlierPos() {
			return null;
		}

		@Override
		public int getNumTargets() {
			return 0;
		}

		@Override
		public int getNumBuys() {
			return 0;
		}

		@Override
		public int getNumSells() {
			return 0;
		}

		@Override
		public int getTgtLvsQty() {
			return 0;
		}

		@Override
		public int getNetQty() {
			return 0;
		}

		@Override
		public int getCompQty() {
			return 0;
		}

		@Override
		public String getAssgnUser() {
			return null;
		}

		@Override
		public String getTargetUrgencyWireValue() {
			return null;
		}

		@Override
		public String getTradeRationale() {
			return null;
		}

		@Override
		public String getUserStrategy() {
			return null;
		}

		@Override
		public String getReasonCode() {
			return null;
		}

		@Override
		public String getManager() {
			return null;
		}

		@Override
		public String getFund() {
			return null;
		}

		@Override
		public String getPortfolioRef() {
			return null;
		}

		@Override
		public String getClearingBroker() {
			return null;
		}

		@Override
		public SubAccount getSubAccount() {
			return null;
		}

		@Override
		public String getSubAccountDisplay() {
			return null;
		}

		@Override
		public String getSettleCcy() {
			return null;
		}

		@Override
		public SettlementType getSettlementType() {
			return null;
		}
	}

	/*
	 * Stores the USD conversion rate of a currency when its forex symbol updates
	 */
	private class CurrencySymbolListener implements NSymbolChangedListener {
		/**
		 * Registered per non-USD row by subscribeCurrencyUSD. It writes into that row's attribute
		 * map, so every later rate overwrites 514 until unsubscribeCurrencyUSD removes the
		 * listener.
		 */
		PluginAttributes attributes;
		Currency currency;

		CountDownLatch latch;

		public CurrencySymbolListener(PluginAttributes attributes, Currency currency, CountDownLatch latch) {
			this.attributes = attributes;
			this.currency = currency;
			this.latch = latch;
		}

		@Override
		public int getChangeTypeMask() {
			return 0;
		}

		@Override
		public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
			// Handles only events with bit 1 or bit 4 of the type set, and only when attribute 116
			// of the forex symbol is a PriceAD with a returned value. The rate from
			// Currency.getConversionRate replaces 514 and releases the waiting subscribe call.
			// Further count-downs on the spent latch have no effect.
			int eventType = event.getType();
			if ((eventType & 1) == 1
					|| (eventType & 4) == 4) {

				SymbolData symbolData = event.getSymbolData();

				SymbolAttributeData attributeData = symbolData.getAttribute(116);

				if (attributeData instanceof PriceAD) {
					if (attributeData.getHasValueReturned()) {
						double rate = currency.getConversionRate(symbologyInfo, (PriceAD) attributeData);
						OEFieldDouble rateField = new OEFieldDouble(514, rate);
						Attribute attribute = OrderAttributeFactory.oeAttributeFactory(rateField, true);
						attributes.put(attribute.getID(), attribute);
						if (latch != null) {
							latch.countDown();
						}

					}
				}
			}

		}

	}
}
