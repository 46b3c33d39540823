/*
 * Runs a two-step portfolio rebalance wizard as a document-modal dialog. Rows of current holdings
 * come from a position query on selected accounts, an imported file or the Add form. Each row's
 * symbol is subscribed through a shared listener and a CountDownLatch, and a SwingWorker fetches
 * each row's FX rate against the usd_key currency; performCalculation then writes prices,
 * converted market values and allocation percents, and the totals row is rebuilt. Next opens a
 * second instance of this class, overridden inside finishDialog, for the target weights, and
 * computeTargetOrderActions pairs current and weighted rows into resize, close-out and buy-in
 * actions for PortfolioRebalancePanel. Row attributes are keyed by numeric IDs, with SymbolData
 * under 65335, the FX rate under 514 and the exclusion flag under 61728, and close() must run to
 * release the subscriptions.
 */
package com.rentazo.fa.view.oe.consolidator.auxiliary;

import com.google.common.collect.Lists;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.allocationBunching.AllocateTradeActionFrame;
import com.rentazo.connection.ServerConstants;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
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
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataAD;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldCoverOrUnCover;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPortfolioId;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldTerm;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEPositionMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.OETradeMessage;
import com.rentazo.fa.data.oe.OEUserCancelException;
import com.rentazo.fa.data.oe.SettlementType;
import com.rentazo.fa.data.oe.SubAccount;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.data.oe.helpers.OEAuthenticator;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributeFactory;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.oe.positions.PositionDataCollection;
import com.rentazo.fa.data.oe.positions.PositionDataListener;
import com.rentazo.fa.data.oe.positions.PositionQuery;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.SingleOrderActionCalculator;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.options.TargetOption;
import com.rentazo.fa.data.tm.portfolio.CreateTargetFieldProvider;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.event.oe.PositionEvent;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.MessageUI;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.PortfolioComboBox;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.oe.WeightedPortfolioImporter;
import com.rentazo.fa.view.oe.consolidator.attribute.AggregateAttribute;
import com.rentazo.fa.view.oe.consolidator.auxiliary.position.MissingCurrencyException;
import com.rentazo.fa.view.oe.consolidator.auxiliary.position.TMRebalanceFieldIDs;
import com.rentazo.fa.view.oe.consolidator.auxiliary.resource.editors.PISymbolTableCellEditor;
import com.rentazo.fa.view.oe.consolidator.auxiliary.resource.editors.TMRPercentTableCellEditor;
import com.rentazo.fa.view.oe.consolidator.auxiliary.resource.editors.TMRSizeIncrementTableCellEditor;
import com.rentazo.fa.view.oe.helpers.Authentication;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.tableimport.TIDataConsumer;
import com.rentazo.fa.view.tm.field.TMFieldHeader;
import com.rentazo.fa.view.tm.table.resource.renderer.AlignmentTableCellRenderer;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayer;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.Border;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import net.miginfocom.swing.MigLayout;

public class PortfolioCreatePanel extends NDialog {
	static ResourceHandler STRINGS = Resource.getResource(TradeManagerLangBundle.class);
	private static final String DIALOG_TITLE = STRINGS.getResourceString("rebalance.title");
	private static final String CALCULATE_LABEL = STRINGS.getResourceString("rebalance.label.calculate");
	private static final String MISSING_CURRENCY = STRINGS.getResourceString("rebalance.error.missing.currency");

	private static final String PRICE_LABEL = STRINGS.getResourceString("rebalance.label.price");
	public final static String TOTALS_STR = STRINGS.getResourceString("rebalance.label.totals");
	/**
	 * Seconds. Every latch wait in this class passes this value with TimeUnit.SECONDS, so each
	 * wait for a close price or an FX rate blocks its caller for at most one second.
	 */
	private static final long SUBSCRIPTION_WAIT_TIME = 1;

	/**
	 * Static and mutable, so the last saved bounds are shared by every dialog of this class in the
	 * JVM, including the weighting step that opens later.
	 */
	public static Dimension DEFAULT_SIZE = new Dimension(640, 540);
	/**
	 * saveDialogPosition writes the closing window's bounds here and the constructor reads them
	 * back when the next dialog opens.
	 */
	public static Rectangle DIALOG_RECT = new Rectangle(0, 0, DEFAULT_SIZE.width, DEFAULT_SIZE.height);

	/**
	 * Each TMField is looked up once per dialog from its string key; row attributes are stored and
	 * read under the field's numeric getID(), not under the key.
	 */
	private final TMField initialMarketValueFieldID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65031");
	private final TMField initialAllocationPercent = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65030");
	private final TMField initialAllocationPercentN = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-61737");
	private final TMField initialSharesFieldID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65032");
	private final TMField deltaSharesFieldID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65036");
	private final TMField endingMarketValueFieldID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65034");
	private final TMField endingAllocationPercent = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65033");
	private final TMField endingSharesFieldID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65035");
	private final TMField tgtQtyFieldID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-22");
	private final TMField qtyFieldID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65483");
	private final TMField modifiedEndingMarketValueFieldID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65037");

	/**
	 * The portfolio ID is held only as this combo's editor item, through setPortfolioID and
	 * getPortfolioID.
	 */
	private final PortfolioComboBox portfolioCB = new PortfolioComboBox();
	private final JComboBox priceTypeCombo = new JComboBox(MktValPriceType.PriceType.values());
	private final EditingStoppedCellEditorListener cellEditorListener = new EditingStoppedCellEditorListener();
	/**
	 * Maps each FX listener to the SymbolData it is registered on, so unsubscribeCurrencyUSD can
	 * remove exactly those registrations. The map is emptied at the start of every
	 * subscribeCurrencyUSD pass.
	 */
	private final ConcurrentHashMap<CurrencySymbolListener, SymbolData> subscribedCurrencySymbolsUSD = new ConcurrentHashMap();
	/**
	 * One listener instance serves all row symbol subscriptions; symbolUnsubscribe must be given
	 * this same instance to remove a row's registration.
	 */
	private final CurrentSymInfoListener symbolChangeListener = new CurrentSymInfoListener();
	/**
	 * Replaced for every batch by intSubscriptionLatch and counted down by CurrentSymInfoListener,
	 * once per distinct symbol whose close price arrives.
	 */
	private CountDownLatch symbolSubscribedCountDownLatch;
	/**
	 * Symbols still waiting for a close price. CurrentSymInfoListener removes a symbol when it
	 * counts the latch down, so a later update for the same symbol does not count again.
	 */
	private final Set<String> symbolsSet = new HashSet<>();

	protected PortfolioInitialTable detailsTable;
	protected PortfolioInitialTable totalsTable;

	protected MessageUI viewUI;

	/**
	 * The panel factories, the table factory and getFieldIDs called here are overridable. The
	 * weighting step built in finishDialog overrides them, so these calls set the layout of both
	 * steps.
	 */
	public PortfolioCreatePanel(final Container parent, List<AbstractCalculatorProvider> targetList) {
		super(parent, DIALOG_TITLE, Dialog.ModalityType.DOCUMENT_MODAL);
		setResizable(true);
		JPanel rebalancePanel = createRebalancePanel();
		JPanel pricePanel = createPricePanel();
		JPanel weightingPanel = createWeightingPanel();
		// The details table must exist before the totals table, because createTotalsTable
		// summarizes its rows and registers the totals table as its cell editor listener.
		detailsTable = createDetailsTable(getFieldIDs());
		detailsTable.setName("table.details");
		detailsTable.setShowVerticalLines(false);
		detailsTable.setShowGrid(false);
		detailsTable.setIntercellSpacing(new Dimension(0, 0));
		detailsTable.setRowSelectionAllowed(true);
		detailsTable.setColumnSelectionAllowed(false);
		detailsTable.addCellEditorListener(cellEditorListener);
		detailsTable.getTableHeader().setReorderingAllowed(false);
		JScrollPane scrollPane = new JScrollPane(detailsTable);
		scrollPane.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Clicking the empty area of the scroll pane moves focus to the dialog.
				PortfolioCreatePanel.this.requestFocus();
			}
		});
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		// An empty provider list, as finishDialog and the test harness pass, leaves the table
		// empty until accounts or a file are loaded.
		Collection<SingleOrderAction> actionList = createOrderActionsFromCalculatorProviders(targetList);
		final JPanel detailsPanel = new JPanel(new MigLayout("fill, insets 0 0 0 0"));
		Border border = ViewDefaults.getTitleBorder(getTableTitle(), 0, 5);
		detailsPanel.setBorder(border);
		JButton addButton = new JButton("Add");
		addButton.setName("button.add");
		addButton.setAction(new AddRowAction());
		detailsPanel.add(addButton, "right, bottom");

		detailsPanel.add(scrollPane, "wrap, pushx, sgx tables");
		// The summary row is built from the rows present at this point.
		// SubscribeCurrencyUSDSwingWorker.done() rebuilds it after later loads and recalculations.
		totalsTable = createTotalsTable(detailsTable);
		totalsTable.setTableHeader(null);
		totalsTable.setIntercellSpacing(new Dimension(0, 0));
		Dimension size = totalsTable.getPreferredSize();
		// don't constrain width
		size.setSize(size.width, totalsTable.getRowHeight());
		detailsPanel.add(new JLabel(TOTALS_STR), "right");
		JScrollPane totalsScrollPane = new JScrollPane(totalsTable);
		totalsScrollPane.setPreferredSize(size);
		totalsScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		totalsScrollPane.setEnabled(false);
		detailsPanel.add(totalsScrollPane, "sgx tables");
		// Column margin changes in the details table are copied to the totals table by index, so
		// the summary cells stay under their columns when the user resizes.
		detailsTable.getColumnModel().addColumnModelListener(new TableCellChangedListener(totalsTable));
		detailsTable.addEntryList(actionList);
		JPanel buttonPanel = createButtonPanel();
		JPanel mainPanel = new JPanel(new MigLayout("insets 0 5 0 5, gap 0, fill"));
		mainPanel.add(rebalancePanel, "top, pushx");
		if (weightingPanel != null)
			mainPanel.add(weightingPanel, "top, pushx, pushy, growy, gapbefore 5, gapafter 5");
		mainPanel.add(pricePanel, "top, grow, wrap");
		mainPanel.add(detailsPanel, "center, pushy, span, growy 100, wrap");
		viewUI = new MessageUI();
		JLayer<JComponent> layer = new JLayer<JComponent>(mainPanel, viewUI);
		setLayout(new BorderLayout(0, 0));
		add(layer, BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.SOUTH);
		detailsTable.resizeHeaderColumnWidth();
		detailsTable.resizeAllColumns();
		pack();
		// The packed size is replaced by the saved size, or by the 640 by 540 default on first
		// use.
		setSize(DIALOG_RECT.width, DIALOG_RECT.height);
		// An x of 0 is read as no saved position, which includes a window saved at the left screen
		// edge; the dialog is then centred on its owner window.
		if (DIALOG_RECT.x == 0) {
			setLocationRelativeTo(SwingUtilities.getWindowAncestor(detailsTable));
		} else {
			setLocation(DIALOG_RECT.x, DIALOG_RECT.y);
		}
	}

	/**
	 * Puts the ID 65030 on the details table's editor exclusion list. The weighting step in
	 * finishDialog overrides this with an empty list.
	 */
	protected PortfolioInitialTable createDetailsTable(Collection<TMField> fieldIDs) {
		return new PortfolioInitialTable(fieldIDs) {
			@Override
			protected long[] getEditorsExclusionList() {
				long[] list = { 65030 };
				return list;
			}
		};
	}

	/**
	 * Reads the bounds through detailsTable's window ancestor, so it has to run before close()
	 * disposes the window; the OK, Cancel, Previous and Next handlers call it first.
	 */
	public void saveDialogPosition() {
		Window window = SwingUtilities.getWindowAncestor(detailsTable);
		DIALOG_RECT.x = window.getX();
		DIALOG_RECT.y = window.getY();
		DIALOG_RECT.height = window.getHeight();
		DIALOG_RECT.width = window.getWidth();
	}

	/**
	 * The LinkedHashSet keeps provider order and drops an action equal to one already added.
	 */
	public Collection<SingleOrderAction> createOrderActionsFromCalculatorProviders(Iterable<AbstractCalculatorProvider> calculatorProviders) {

		final LinkedHashSet<SingleOrderAction> actionList = new LinkedHashSet<>();
		for (AbstractCalculatorProvider calculatorProvider : calculatorProviders) {
			SingleOrderAction action = SingleOrderActionCalculator.createSingleOrderActionFrom(calculatorProvider);
			actionList.add(action);
		}
		return actionList;
	}
	/**
	 * The latch must exist before getAction runs, because fillInAdditionalAttributes subscribes
	 * each row symbol through the shared listener that counts it down. The method then blocks its
	 * caller for up to one second waiting for close prices, and returns the rows whether or not
	 * the prices arrived.
	 */
	public Collection<SingleOrderAction> createOrderActionsFromOrderMessages(Collection<OEMessage> messages) {

		intSubscriptionLatch(messages);
		final LinkedHashSet<SingleOrderAction> actionList = new LinkedHashSet<>();
		for (OEMessage message : messages) {
			SingleOrderAction action = getAction(message);
			actionList.add(action);
		}
		deinitSubscriptionLatch();
		return actionList;
	}

	/**
	 * The boolean result of await is not checked, so after a timeout the rows are priced by a
	 * later recalculation.
	 */
	private void deinitSubscriptionLatch() {
		try {
			symbolSubscribedCountDownLatch.await(SUBSCRIPTION_WAIT_TIME, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			StringOut.println("Subscription time out " + SUBSCRIPTION_WAIT_TIME + " " + TimeUnit.SECONDS);
		}
	}

	/**
	 * symbolsSet is added to and not cleared here, so the latch count covers the distinct symbols
	 * of this batch plus any still pending from an earlier one. Example: messages for AAA, BBB and
	 * AAA with an empty set give a count of 2.
	 */
	private void intSubscriptionLatch(Collection<OEMessage> positions) {
		// initialize symbolSubscribedCountDownLatch, symbolsSet
		for (OEMessage message : positions) {
			final String symbol = message.getSymbol();
			symbolsSet.add(symbol);
		}
		symbolSubscribedCountDownLatch = new CountDownLatch(symbolsSet.size());
	}

	/**
	 * Each message field is converted by OrderAttributeFactory and stored under its attribute ID;
	 * a field the factory rejects is logged and skipped, and the row is still built.
	 * fillInAdditionalAttributes runs last, so its computed attributes replace any converted ones
	 * with the same ID.
	 */
	private SingleOrderAction getAction(OEMessage orderMessage) {

		final SingleOrderAction singleOrderAction = new SingleOrderAction();
		singleOrderAction.initAction();
		singleOrderAction.setName(orderMessage.getSymbol() + ".action");
		Enumeration<?> fields = orderMessage.getFields();
		while (fields.hasMoreElements()) {
			final OEField field = (OEField) fields.nextElement();
			try {
				Attribute attribute = OrderAttributeFactory.oeAttributeFactory(field, true);
				singleOrderAction.getAttributes().put(attribute.getID(), attribute);
			} catch (Exception ex) {
				StringOut.println(1, "OrderAttributeFactory can't deal with field: " + field.getID());
			}
		}

		fillInAdditionalAttributes(singleOrderAction, orderMessage);
		return singleOrderAction;
	}

	/**
	 * Removes every FX listener that initPriceFXRate registered on the master user's portfolio,
	 * then forgets them.
	 */
	private void unsubscribeCurrencyUSD() {
		for (CurrencySymbolListener listener : subscribedCurrencySymbolsUSD.keySet()) {
			SymbolData symbolData = subscribedCurrencySymbolsUSD.get(listener);
			UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symbolData, listener);
		}
		subscribedCurrencySymbolsUSD.clear();
	}

	/**
	 * Old FX listeners are dropped first, so repeated Calculate clicks or reloads do not stack
	 * registrations. Runs on the SwingWorker background thread, because each row in a currency
	 * other than usd_key can block for up to one second.
	 */
	private void subscribeCurrencyUSD() {
		unsubscribeCurrencyUSD();
		final Currency usd = Currencies.getCurrencyByID("usd_key");
		for (int index = 0; index < detailsTable.getRowCount(); index++) {
			SingleOrderAction node = detailsTable.getRowData(index);
			initPriceFXRate(node.getAttributes());
		}
	}

	/**
	 * Needs the row's SymbolData under 65335; rows without it are left unchanged. A usd_key
	 * currency gets rate 1.0 at once. Any other currency subscribes to the pair's forex symbol,
	 * waits up to one second for CurrencySymbolListener, then computes the rate here as well from
	 * attribute 116. The currency string is stored under 348 whenever symbol data exists.
	 */
	private void initPriceFXRate(PluginAttributes attributes) {
		if (attributes != null) {
			final Currency usd = Currencies.getCurrencyByID("usd_key");
			Object obj = attributes.get(65335);
			if (obj instanceof SymbolData) {
				SymbolData symbolData = (SymbolData) obj;
				String currencyStr = Currencies.getCurrencyString(symbolData);
				Currency currency = Currencies.getCurrencyByName(currencyStr);
				// The pair symbol is built before the usd_key test, so it is built for every row
				// that has symbol data.
				SymbologyInfo symbolInfo = new SymbologyInfo(currency.getForexSymbol(usd.getName()));
				OEFieldDouble rateField = null;
				if (isUSD(currency)) {
					rateField = new OEFieldDouble(514, 1.0);
				} else {
					try {
						CountDownLatch subscribeLatch = new CountDownLatch(1);
						final CurrencySymbolListener listener = new CurrencySymbolListener(attributes, currency, subscribeLatch);
						symbolData = UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symbolInfo, listener);
						// A null result means no subscription was made. The row then gets no rate
						// attribute, and performCalculation flags it as excluded.
						if (symbolData != null) {
							subscribedCurrencySymbolsUSD.put(listener, symbolData);
							// The await result is ignored. After a timeout the rate is still
							// computed from whatever attribute 116 holds at that moment.
							if (false == subscribeLatch.await(SUBSCRIPTION_WAIT_TIME, TimeUnit.SECONDS)) {

							}
							SymbolAttributeData attributeData = symbolData.getAttribute(116);
							double rate = currency.getConversionRate(symbolInfo, (PriceAD)attributeData);
							rateField = new OEFieldDouble(514, rate);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();

					}  catch(Exception ex) {
						ex.printStackTrace();
					}
				}
				// rateField stays null when the subscription returned null or an exception was
				// printed, which leaves any earlier rate attribute in place.
				if (rateField != null) {
					Attribute attribute = OrderAttributeFactory.oeAttributeFactory(rateField, true);
					attributes.put(attribute.getID(), attribute);
				}
				StringAttribute sattr = new StringAttribute(348, currencyStr);
				attributes.put(348, sattr);
			}
		}
	}

	private boolean isUSD(Currency currency) {
		return currency.getID().equals("usd_key");
	}

	/**
	 * Adds up the integer initial-share attributes of the given rows; rows with another attribute
	 * type or none add nothing. The ending total is set equal to the running initial total, so
	 * rows of 100 and 50 shares give 150 for both.
	 */
	private IntermediateTotals computeIntermediatesActions(Collection<SingleOrderAction> entries) {
		IntermediateTotals iTotals = new IntermediateTotals();
		for (SingleOrderAction entry : entries) {
			Object obj = entry.getAttributes().get(initialSharesFieldID.getID());
			if (obj instanceof IntegerAttribute) {
				IntegerAttribute value = (IntegerAttribute) obj;
				iTotals.setTotalInitialPosition(iTotals.getTotalInitialPosition() + value.getInteger());
				iTotals.setTotalEndingPosition(iTotals.getTotalInitialPosition());
			}

		}
		return iTotals;
	}

	/**
	 * Sums the initial market values that performCalculation wrote. A row with null attributes or
	 * without a DoubleAttribute counts as 0.
	 */
	private double getInitialMktValue(Collection<SingleOrderAction> entries) {
		double totalMktValue = 0.0;
		for (SingleOrderAction node : entries) {
			PluginAttributes attributes = node.getAttributes();
			if (attributes != null) {
				double mktValue = 0.0;
				Object mktObj = attributes.get(this.initialMarketValueFieldID.getID());
				if (mktObj instanceof DoubleAttribute) {
					mktValue = ((DoubleAttribute) mktObj).getDouble();
				}
				totalMktValue += mktValue;
			}
		}
		return totalMktValue;
	}

	/**
	 * A null field is ignored, so results of findField can be passed in directly. An existing
	 * attribute with the same ID is replaced.
	 */
	private void addAttribute(SingleOrderAction singleOrderAction, OEField field) {
		if (field != null) {
			Attribute attribute = OrderAttributeFactory.oeAttributeFactory(field, true);
			singleOrderAction.getAttributes().put(attribute.getID(), attribute);
		}
	}

	/**
	 * Adds the computed columns a loaded position row needs before its first calculation. Shares
	 * hold the absolute position and qty carries the sign: trade types 2 and 3 negate it, so a
	 * position of -200 with type 2 gives shares 200 and qty -200. Market value and previous close
	 * start at 0 until performCalculation fills them, and the exclusion flag 61728 starts false.
	 */
	private void fillInAdditionalAttributes(final SingleOrderAction singleOrderAction, OEMessage entry) {

		int shares = 0;

		if (entry instanceof OETradeMessage) {
			shares = ((OETradeMessage) entry).getPosition();
		} else {
			shares = entry.getNumShares();
		}
		shares = Math.abs(shares);
		OEFieldLong sharesField = new OEFieldLong(initialSharesFieldID.getID(), shares);
		addAttribute(singleOrderAction, sharesField);
		OEField tradeType = entry.findField(26);
		addAttribute(singleOrderAction, tradeType);

		int qty = shares;
		if (tradeType != null) {
			switch (tradeType.getDataAsInt()) {
				case 2:
				case 3:
					qty *= -1;
			}
		}
		final OEFieldLong qtyField = new OEFieldLong(65483, qty);
		addAttribute(singleOrderAction, qtyField);

		final OEFieldPrice marketValueField = new OEFieldPrice(initialMarketValueFieldID.getID(), 0.0);
		addAttribute(singleOrderAction, marketValueField);
		// An allocation percent present in the message, as from a weighted file, is kept.
		// Otherwise 0 is stored, so performCalculation finds a DoubleAttribute to update.
		OEFieldDouble iAlloc = (OEFieldDouble) entry.findField(initialAllocationPercent.getID());
		if (iAlloc == null) {
			iAlloc = new OEFieldDouble(initialAllocationPercent.getID(), 0.0);
		}
		addAttribute(singleOrderAction, iAlloc);
		final String fullSymbol = OEUtil.getFullSymbol(entry);
		final SymbologyInfo symInfo = new SymbologyInfo(fullSymbol);
		// Subscribes with the shared CurrentSymInfoListener, which counts the batch latch down
		// when this symbol's close price arrives.
		final SymbolData symbolData = symbolSubscribe(symInfo, symbolChangeListener);
		singleOrderAction.getAttributes().put(65335, symbolData);
		TMField fieldID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-45177");
		if (fieldID != null) {
			final OEFieldDouble pClose = new OEFieldDouble(fieldID.getID(), 0.0);
			addAttribute(singleOrderAction, pClose);
		}
		Attribute attribute = new BooleanAttribute(61728, false);
		singleOrderAction.getAttributes().put(attribute.getID(), attribute);

	}

	/**
	 * Prices the row from its SymbolData and trade type 26 with the price type selected in the
	 * combo; the PCLOSE_FIELD default is replaced by that selection.
	 */
	private double getPriceForCalculation(final SingleOrderAction singleOrderAction) {
		SymbolData symbolData = getSymbolData(singleOrderAction);

		int type = 0;
		Object obj = singleOrderAction.getAttributes().get(26);
		if (obj instanceof IntegerAttribute) {
			type = ((IntegerAttribute) obj).getInteger();
		}

		MktValPriceType.PriceType priceType = MktValPriceType.PriceType.PCLOSE_FIELD;
		if (priceTypeCombo != null) {
			priceType = (MktValPriceType.PriceType) priceTypeCombo.getSelectedItem();
		}
		return priceType.getPrice(symbolData, type);
	}

	private SymbolData getSymbolData(final SingleOrderAction singleOrderAction) {
		SymbolData symbolData = null;
		Object obj = singleOrderAction.getAttributes().get(65335);
		if (obj instanceof SymbolData) {
			symbolData = (SymbolData) obj;
		}
		return symbolData;
	}

	/**
	 * Releases the three kinds of registration this dialog holds: the cell editor listener, the FX
	 * listeners and the row symbol listeners. deinitComponents calls it, so close() runs it before
	 * disposing the window.
	 */
	public void cleanup() {
		portfolioCB.cleanup();
		detailsTable.removeCellEditorListener(cellEditorListener);
		unsubscribeCurrencyUSD();
		unsubscribeRowSymbols();
	}

	/**
	 * The registrations are found only through the current rows, so this must run before the table
	 * is cleared, as updateTable does.
	 */
	private void unsubscribeRowSymbols() {
		for (int index = 0; index < detailsTable.getRowCount(); index++) {
			SingleOrderAction node = detailsTable.getRowData(index);
			SymbolData symbolData = (node == null ? null : getSymbolData(node));
			if (symbolData != null) {
				symbolUnsubscribe(symbolData, symbolChangeListener);
			}
		}
	}

	/**
	 * Next hides this dialog while finishDialog opens the weighting and rebalance steps. The
	 * dialog closes only when finishDialog reports the rebalance was confirmed; otherwise it is
	 * shown again with its rows intact.
	 */
	protected JPanel createButtonPanel() {

		JPanel buttonPanel = createOkCancelButtonPanel(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				PortfolioCreatePanel.this.setVisible(false);
				boolean done = finishDialog();
				PortfolioCreatePanel.this.saveDialogPosition();
				if (done) {
					PortfolioCreatePanel.this.close();
				} else {
					PortfolioCreatePanel.this.setVisible(true);
				}
			}
		}, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				PortfolioCreatePanel.this.saveDialogPosition();
				PortfolioCreatePanel.this.close();
			}
		});
		getOKButton().setText("Next");
		return buttonPanel;
	}

	/**
	 * Returns the rows whose exclusion flag 61728 is not set, in table order. getExcludedTableRows
	 * returns the other rows; finishDialog and the weighting step's Next use both.
	 */
	private Collection<SingleOrderAction> getTableRows(PortfolioInitialTable table) {
		final ArrayList<SingleOrderAction> rowList = new ArrayList<>();
		if (table != null) {

			int rowcnt = table.getRowCount();
			for (int index = 0; index < rowcnt; index++) {
				SingleOrderAction node = table.getRowData(index);
				if (isExcluded(node) == false) {
					rowList.add(node);
				}
			}
		}
		return rowList;
	}

	private Collection<SingleOrderAction> getExcludedTableRows(PortfolioInitialTable table) {
		final ArrayList<SingleOrderAction> rowList = new ArrayList<>();
		if (table != null) {

			int rowcnt = table.getRowCount();
			for (int index = 0; index < rowcnt; index++) {
				SingleOrderAction node = table.getRowData(index);
				if (isExcluded(node) == true) {
					rowList.add(node);
				}
			}
		}
		return rowList;
	}

	/**
	 * Presents one row's attributes through CreateTargetFieldProvider. Side, shares, price,
	 * currency, account, symbol and option data come from the row, and many other getters return
	 * null or 0. The price type is captured at construction, so later combo changes do not affect
	 * an existing provider.
	 */
	class AttributeTargetCreateFieldProvider implements CreateTargetFieldProvider {
		PluginAttributes attributes;
		MktValPriceType.PriceType priceType;

		public AttributeTargetCreateFieldProvider(SingleOrderAction action) {
			this.attributes = action.getAttributes();
			this.priceType = (MktValPriceType.PriceType) priceTypeCombo.getSelectedItem();
		}

		@Override
		public String getUserName() {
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
			return null;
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

		/**
		 * Starts from trade type 26 and switches it when the signed delta shares are negative:
		 * type 1 becomes 2 and type 3 becomes 99. Other types, and deltas that are not negative,
		 * keep the stored type. Example: type 1 with delta -300 gives 2.
		 */
		@Override
		public int getSide() {
			int tradeType = 0;
			int shares = getDeltaShares();
			Object tObj = attributes.get(26);
			if (tObj instanceof IntegerAttribute) {
				tradeType = ((IntegerAttribute) tObj).getInteger();
			}
			if (tradeType == 1) {
				if (shares < 0) {
					tradeType = 2;
				}
			} else if (tradeType == 3) {
				if (shares < 0) {
					tradeType = 99;
				}
			}
			return tradeType;
		}

		/**
		 * Reads the signed delta-shares attribute; a missing or non-integer attribute gives 0.
		 */
		private int getDeltaShares() {
			int deltaSharesNative = 0;
			Object sharesObj = attributes.get(deltaSharesFieldID.getID());
			if (sharesObj instanceof IntegerAttribute) {
				deltaSharesNative = ((IntegerAttribute) sharesObj).getInteger();
			}
			return deltaSharesNative;
		}

		@Override
		public int getShares() {
			return Math.abs(getDeltaShares());
		}

		@Override
		public String getRefIDText() {
			// Uses the shared static ID generator, so two providers asked within the same second
			// still get different IDs.
			return getUniqueTargetId();
		}

		@Override
		public Optional<Double> getPrice() {
			return Optional.of(priceType.getPrice(getSymbolData(), attributes));
		}

		@Override
		public OEFieldPortfolioId getPortfolioIdField() {
			// Casts the combo editor's current item, which is the value setPortfolioID stores.
			return (OEFieldPortfolioId) portfolioCB.getEditor().getItem();
		}

		@Override
		public String getHedgeSymbol() {
			return null;
		}

		@Override
		public Currency getCurrency() {
			String currencyStr = Currencies.getCurrencyString(getSymbolData());
			return Currencies.getCurrencyByName(currencyStr);
		}

		@Override
		public int getAccount() {
			int accountNumber = 0;
			Object obj = attributes.get(60);
			if (obj instanceof IntegerAttribute) {
				accountNumber = ((IntegerAttribute) obj).getInteger();
			}
			return accountNumber;
		}

		@Override
		public SymbolData getSymbolData() {
			SymbolData symbolData = null;
			Object obj = attributes.get(65335);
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

		/**
		 * Returns "SUBMITTED" when the row's account requires target compliance and "" otherwise.
		 * An exception from the check, including one from a null account, is printed and leaves
		 * "".
		 */
		@Override
		public String getRBCTargetState() {
			String targetState = "";
			final OEMessageAccount accountMessage = OEServerConnection.getAccountCollection().getAccount(getAccount());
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
			return null;
		}

		@Override
		public Date getExpireDate() {
			return null;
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

		/**
		 * Reads option data from symbol attribute 3868 when it is present. A row without it gives
		 * null, and getCallPut then returns null.
		 */
		@Override
		public OptionData getOptionData() {
			OptionData optionData = null;
			SymbolData symbolData = getSymbolData();
			if (symbolData != null) {
				final OptionDataAD optionDataAD = (OptionDataAD) symbolData.getAttribute(3868);
				if (optionDataAD != null) {
					optionData = (OptionData) optionDataAD.getValue();
				}
			}
			return optionData;
		}

		@Override
		public String getCallPut() {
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
			SymbolData symbolData = getSymbolData();
			return OEUtil.getSecurityType(symbolData);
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
		public String getSettleCcy() {
			return null;
		}

		@Override
		public SettlementType getSettlementType() {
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
		public String getTPPComplianceParams() {
			return null;
		}

		@Override
		public String getTPPComplianceUuid() {
			return null;
		}
	}

	/**
	 * The first non-excluded row is cloned as the base, then every non-excluded row, including
	 * that first one, is summarized into it. Returns null when the table has no non-excluded row.
	 */
	private SingleOrderAction getSummaryAction(final PortfolioInitialTable detailsTable) {
		SingleOrderAction summaryAction = null;
		int rowcount = detailsTable.getRowCount();
		for (int index = 0; index < rowcount; index++) {
			SingleOrderAction node = detailsTable.getRowData(index);
			if (node != null) {
				if (isExcluded(node) == false) {
					if (summaryAction == null) {
						// The clone's attributes are plain attributes, not AggregateAttribute
						// instances. summarize therefore replaces each one with a fresh aggregate
						// on first use, and the first row's values are not counted twice.
						NeoPlugin plugin = node.clone();
						summaryAction = (SingleOrderAction)plugin;
					}
					summarize(node.getAttributes(), summaryAction.getAttributes());
				}
			}
		}

		return summaryAction;
	}

	/**
	 * Adds every Attribute in the row to the aggregate stored under the same ID, creating that
	 * aggregate from TMRebalanceFieldIDs the first time the ID is seen. Values that are not
	 * Attribute instances are skipped. The whole row is also passed to add, so an aggregate can
	 * read other columns of the row.
	 */
	public static void summarize(PluginAttributes attributes, PluginAttributes summaryAttributes) {

		for (Object obj : attributes.values()) {

			if (obj instanceof Attribute) {

				Attribute attribute = (Attribute) obj;

				Object sumObj = summaryAttributes.get(attribute.getID());
				if (sumObj instanceof AggregateAttribute) {
					((AggregateAttribute) sumObj).add(attribute, attributes);
				}
				else {
					AggregateAttribute aAtt =	TMRebalanceFieldIDs.getAggregrateAttriubute(attribute.getID());
					aAtt.add(attribute, attributes);
					summaryAttributes.put(aAtt.getID(), aAtt);
				}

			}
		}
	}


	/**
	 * Uses the same field list as the details table, so column indexes line up for
	 * TableCellChangedListener. The table is read-only, drops the renderer for the 61728 column
	 * and excludes its editors.
	 */
	private PortfolioInitialTable createTotalsTable(PortfolioInitialTable detailsTable) {
		SingleOrderAction summaryAction = getSummaryAction( detailsTable);

		final PortfolioInitialTable totalsTable = new PortfolioInitialTable(getFieldIDs()) {
			protected AlignmentTableCellRenderer getCustomCellRenderer(final TMFieldHeader header) {
				AlignmentTableCellRenderer renderer = super.getCustomCellRenderer(header);
				final TMField fieldID = header.getField();
				if (fieldID != null) {
					if (fieldID.getID() == 61728) {
						renderer = null;
					}
				}
				return renderer;
			}
			public boolean isCellEditable(final int row, final int column) {
				return false;
			}
			protected long[] getEditorsExclusionList() {
				long[] list = { 61728, 65030 };
				return list;
			}
		};
		totalsTable.addEntry(summaryAction);
		totalsTable.setShowVerticalLines(false);
		totalsTable.setShowGrid(false);
		totalsTable.setIntercellSpacing(new Dimension(0, 0));
		totalsTable.setPreferredScrollableViewportSize(new Dimension(800, 200));
		totalsTable.setRowSelectionAllowed(false);
		totalsTable.setColumnSelectionAllowed(false);
		// The totals table also receives the details table's cell editor events.
		detailsTable.addCellEditorListener(totalsTable);
		return totalsTable;
	}

	private JPanel createPricePanel() {
		JPanel pricePanel = new JPanel();
		Dimension dim = priceTypeCombo.getPreferredSize();
		dim.setSize(200, dim.height);
		priceTypeCombo.setPreferredSize(dim);

		JButton calculateButton = new JButton(CALCULATE_LABEL);
		// Calculate does not compute directly: the worker resubscribes FX rates in the background
		// and recalculates in done().
		calculateButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				runSubscribeWorker();
			}
		});
		ColumnSpec[] colSpec = { FormFactory.GLUE_COLSPEC, FormFactory.PREF_COLSPEC, FormFactory.GLUE_COLSPEC };
		RowSpec[] rowSpec = { FormFactory.DEFAULT_ROWSPEC, FormFactory.LINE_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC };
		FormLayout layout = new FormLayout(colSpec, rowSpec);
		CellConstraints cc = new CellConstraints();
		pricePanel.setLayout(layout);
		pricePanel.add(priceTypeCombo, cc.xy(2, 1));
		pricePanel.add(calculateButton, cc.xy(2, 3));
		pricePanel.setBorder(ViewDefaults.getTitleBorder(PRICE_LABEL));
		priceTypeCombo.setName("combo.price.type");
		calculateButton.setName("button.calculate");
		return pricePanel;
	}

	protected JPanel createWeightingPanel() {
		return null;
	}

	/**
	 * Sends an editingStopped event, with the price type as its source, to both tables, then
	 * resizes the detail columns to fit the new values.
	 */
	private void finalizeCalculation(MktValPriceType.PriceType priceType) {
		ChangeEvent event = new ChangeEvent(priceType);
		detailsTable.editingStopped(event);
		totalsTable.editingStopped(event);
		detailsTable.resizeAllColumns();
	}

	/**
	 * Makes two passes over the details table. The first prices each non-excluded row, reads its
	 * FX rate and writes its converted market value, summing the values and the allocation
	 * percents stored so far; rows it cannot price or convert are flagged excluded. The second
	 * pass turns each row's value into its share of the total and a normalized percent.
	 */
	private void performCalculation(MktValPriceType.PriceType priceType) throws MissingCurrencyException {
		// Next is enabled by any calculation, including one that flags rows.
		getOKButton().setEnabled(true);
		getOKButton().setToolTipText("Advance to 'next' Panel");
		final TMField pcloseFieldID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-45177");
		// The column for field key 45177 is renamed to the chosen price type, and the per-row
		// prices computed below are written into that column.
		TMFieldHeader header = detailsTable.getFieldHeaderByFieldID(pcloseFieldID);
		if (header != null) {
			Object columnObject = detailsTable.getColumn(header.getHeaderName());
			if (header instanceof RebalanceTMFieldHeader && columnObject != null) {
				((TableColumn) columnObject).setHeaderValue(priceType.toString());
				((RebalanceTMFieldHeader) header).setHeaderName(priceType.toString());
				detailsTable.getTableHeader().repaint();
			}
		}
		boolean showError = false;
		ArrayList<String> errorSymbols = new ArrayList<>();
		double totalAllocationPercent = 0.0;
		double totalMktValue = 0;
		for (int index = 0; index < detailsTable.getRowCount(); index++) {
			SingleOrderAction node = detailsTable.getRowData(index);
			if (node != null) {
				if (isExcluded(node) == false) {
					PluginAttributes attributes = node.getAttributes();
					if (attributes != null) {
						int shares = 0;
						Object obj = attributes.get(initialSharesFieldID.getID());
						if (obj instanceof IntegerAttribute) {
							shares = ((IntegerAttribute) obj).getInteger();
						}

						double price = 0;
						obj = attributes.get(65335);
						SymbolData symbolData = null;
						if (obj instanceof SymbolData) {
							symbolData = (SymbolData) obj;
							Object tObj = attributes.get(26);
							if (tObj instanceof IntegerAttribute) {
								price =	priceType.getPrice((SymbolData) obj, ((IntegerAttribute) tObj).getInteger());
								// A zero price is handled one of three ways. A resolved, valid
								// symbol that passes the outer test keeps 0 silently. An
								// unresolved or invalid symbol is flagged excluded and listed in
								// the error dialog. A symbol that fails the outer test (valid,
								// resolved or otherwise subscribed, but with no value for this
								// price type) is flagged and only logged.
								if (Double.compare(price, 0.0) == 0) {
									if (!symbolData.isSymbolResolved() && !symbolData.isSubscribedThroughBloomberg()
											|| symbolData.isSymbolValid() == false
											|| priceType.isHasValue(symbolData, ((IntegerAttribute) tObj).getInteger())) {
										if (symbolData.isSymbolResolved() && symbolData.isSymbolValid() == true) {
										} else {
											showError = true;
											errorSymbols.add(symbolData.getRentazoSymbol());
											price =	priceType.getPrice((SymbolData) obj, ((IntegerAttribute) tObj).getInteger());
											Object selectButtonAtt = attributes.get(61728);
											if (selectButtonAtt != null) {
												((BooleanAttribute) selectButtonAtt).setBoolean(true);
											}
											StringOut.println("symbol invalid " + symbolData + ", " + symbolData.isSubscribed() + ", " + symbolData.isSymbolResolved()+ ", " + symbolData.isSymbolValid());
										}
									} else {
										price = priceType.getPrice((SymbolData) obj, ((IntegerAttribute) tObj).getInteger());
										Object selectButtonAtt = attributes.get(61728);
										if (selectButtonAtt != null) {
											((BooleanAttribute) selectButtonAtt).setBoolean(true);
										}
										StringOut.println("price invalid " + symbolData + ", " + symbolData.isSubscribed() + ", " + symbolData.isSymbolResolved()+ ", " + symbolData.isSymbolValid());
									}
								}
								TMField fieldID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-45177");
								Object mktObj = attributes.get(fieldID.getID());
								if (mktObj instanceof DoubleAttribute) {
									((DoubleAttribute) mktObj).setDouble(price);
								}
							}
						}
						// Without attribute 514 the FX rate hasn't arrived. The row is excluded and,
						// when it has symbol data, listed, and this pass uses a rate of 1.0 for it.
						double exchangeRate = 1.0;
						obj = attributes.get(514);
						if (obj instanceof DoubleAttribute) {
							exchangeRate = ((DoubleAttribute) obj).getDouble();
						} else {
							if (symbolData != null) {
								showError = true;
								errorSymbols.add(symbolData.getRentazoSymbol());
							}
							Object selectButtonAtt = attributes.get(61728);
							if (selectButtonAtt != null) {
								((BooleanAttribute) selectButtonAtt).setBoolean(true);
							}

						}
						// Example: 200 shares at 45.0 with a rate of 1.1 give 9000.0 natural and
						// 9900.0 converted.
						double mktValueNatural = shares * price;
						double mktValueUSD = mktValueNatural * exchangeRate;
						totalMktValue += mktValueUSD;

						obj = attributes.get(initialMarketValueFieldID.getID());
						if (obj instanceof DoubleAttribute) {
							DoubleAttribute dattr = (DoubleAttribute) obj;
							dattr.setDouble(mktValueUSD);
						}

						// Read again because this pass may have just set the flag; that row's
						// percent is then left out of totalAllocationPercent.
						final boolean exclude = isExcluded(node);
						obj = attributes.get(initialAllocationPercent.getID());
						if (obj instanceof DoubleAttribute) {
							if (exclude == false) {
								totalAllocationPercent += ((DoubleAttribute) obj).getDouble();
							}
						}
					}
				}
			}
		}

		// A single dialog lists every symbol collected in this pass; a symbol that lacks both a
		// price and a rate appears twice.
		if (showError) {

			showError(errorSymbols);
		}
		// The percent is value over total when both are positive, so rows worth 6000 and 4000
		// become 0.6 and 0.4; a row with no value keeps its stored percent. The normalized value
		// divides by the total summed in the first pass: stored weights 30 and 20 give 0.6 and
		// 0.4, and a total at or below 0.0001 gives 0. Excluded rows are set to 0 and get no
		// normalized value.
		for (int index = 0; index < detailsTable.getRowCount(); index++) {
			SingleOrderAction node = detailsTable.getRowData(index);
			PluginAttributes attributes = node.getAttributes();
			if (attributes != null) {
				final boolean exclude = isExcluded(node);

				double mktValueUSD = 0.0;
				Object mktObj = attributes.get(initialMarketValueFieldID.getID());
				if (mktObj instanceof DoubleAttribute) {
					mktValueUSD = ((DoubleAttribute) mktObj).getDouble();
				}

				Object obj = attributes.get(initialAllocationPercent.getID());
				if (obj instanceof DoubleAttribute) {
					DoubleAttribute dattr = (DoubleAttribute) obj;
					if (exclude == true) {
						dattr.setDouble(0);

					} else {
						double allocPercentUSD = dattr.getDouble();
						if (totalMktValue > 0.0 && mktValueUSD > 0.0) {
							allocPercentUSD = mktValueUSD / totalMktValue;
						}
						dattr.setDouble(allocPercentUSD);
						double allocPercentNormalized = 0.0;
						if (totalAllocationPercent > 0.0001) {
							allocPercentNormalized = dattr.getDouble()/totalAllocationPercent;
						}

						OEFieldDouble allocNormalField = new OEFieldDouble( initialAllocationPercentN.getID(),	allocPercentNormalized);
						addAttribute(node, allocNormalField);
					}
				}
			}
		}
		finalizeCalculation(priceType);
		detailsTable.repaint();
	}

	/**
	 * Package-private. The weighting step overrides it with a Target Portfolio version whose file
	 * load requires weights.
	 */
	JPanel createRebalancePanel() {
		JLabel label = new JLabel("Select Initial Portfolio or Holdings");
		JButton selectAccountsButton = new JButton("Select Accounts");
		selectAccountsButton.setAction(new SelectAccountsAction());
		JButton loadFileButton = new JButton("Load File");
		loadFileButton.setAction(new LoadFileAction(false));
		JPanel initialPortfolioPanel = new JPanel(new MigLayout("fill, insets 0 0 0 0"));
		initialPortfolioPanel.add(label);
		initialPortfolioPanel.add(selectAccountsButton, "wrap, right");
		initialPortfolioPanel.add(loadFileButton, "skip, right, growx");
		initialPortfolioPanel.setBorder(ViewUtil.getTitleBorder("Initial Portfolio"));
		selectAccountsButton.setName("button.select.accounts");
		loadFileButton.setName("button.load.file");
		return initialPortfolioPanel;
	}


	/**
	 * Checks only subscribed symbols. One that still lacks a rate attribute after
	 * initPriceFXRate's wait is flagged excluded and reported on its own.
	 */
	void checkSymbol(final SymbolData symbolData, final	PluginAttributes attributes) {
		if (symbolData.isSubscribed()) {
			Object obj = attributes.get(514);
			if (obj instanceof DoubleAttribute) {

			} else {
				List<String> errorSymbols = Lists.newArrayList();
				errorSymbols.add(symbolData.getRentazoSymbol());
				Object selectButtonAtt = attributes.get(61728);
				if (selectButtonAtt != null) {
					 ((BooleanAttribute) selectButtonAtt).setBoolean(true);
				}
				showError(errorSymbols );
			}

		}
	}

	/**
	 * Symbols are joined with ", " and an HTML break follows every tenth. The last comma is then
	 * removed, so A, B and C read "A, B, C ".
	 */
	void showError(List<String> errorSymbols) {
		int lineBrkCount = 0;
		StringBuffer symbolsBuff = new StringBuffer();
		for (String symbol : errorSymbols) {
			symbolsBuff.append(symbol + ", ");
			lineBrkCount++;
			if (lineBrkCount > 9) {
				lineBrkCount = 0;
				symbolsBuff.append("<br>");
			}
		}
		int index = symbolsBuff.lastIndexOf(",");
		symbolsBuff.deleteCharAt(index);

		JOptionPane
				.showMessageDialog(
						PortfolioCreatePanel.this,
						"<html>"
								+ "Unable to subscribe to Symbol or Currency data for symbol(s) <br>"
								+ symbolsBuff + "<br>" + "Entries will be excluded.</html>");
	}

	class AddRowAction extends AbstractAction {

		public AddRowAction() {

			Icon icon = null;
			try {
				Util.getImageResourceFolder();
				icon = ImageUtil
						.loadImageIcon(
								"/com/rentazo/fa/resources/images/SVG/plus.svg",
								18);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (icon != null) {
				putValue(Action.SMALL_ICON, icon);
		}

		}


		/**
		 * Opens CreateEntry prefilled from rowMessage, a blank form when that is null, and returns
		 * its message only if OK was pressed. Any exception is printed and gives null.
		 */
		private OEMessage getOrderMessage(OEMessage rowMessage) {
			OEMessage orderMessage = null;

			CreateEntry oeAddEntry = new CreateEntry(PortfolioCreatePanel.this);

			try {
				oeAddEntry.initComponents(rowMessage);
				ViewUtil.centerOnParent(PortfolioCreatePanel.this, oeAddEntry);
				oeAddEntry.setVisible(true);
				if (oeAddEntry.isOKButtonPressed()) {
					orderMessage = oeAddEntry.getMessage();
				}
			} catch (Exception ex) {
				StringOut.printException( ex);
			}
			return orderMessage;
		}


		/**
		 * The selected row's OrderAttributes are turned back into a message to prefill the form.
		 * The new action gets its own latch round, so this blocks for up to one second waiting for
		 * the close price.
		 */
		private SingleOrderAction getOrderAction(SingleOrderAction selectedRow) {
			SingleOrderAction soAction = null;
			OEMessage rowMessage = null;
			if ( selectedRow != null) {
				final PluginAttributes pAttributes =	selectedRow.getAttributes();
				if ( pAttributes instanceof OrderAttributes) {
					final OrderAttributes oAttributes = (OrderAttributes)pAttributes;
					rowMessage =		OrderAttributeFactory.createOrderMessage( oAttributes);
				}
			}

			OEMessage orderMessage =	getOrderMessage( rowMessage);
			if (orderMessage != null) {
				ArrayList<OEMessage> messages = new ArrayList<>();
				messages.add(orderMessage);
				intSubscriptionLatch(messages);
				soAction = getAction(orderMessage);
				deinitSubscriptionLatch();
			}
			return soAction;
		}

		/**
		 * The selected row serves only as a template, and cancelling the entry form adds nothing.
		 */
		public void actionPerformed( ActionEvent e) {
			if (detailsTable != null) {
				boolean editSymbol = false;
				SingleOrderAction selectedRow = null;
				int index = detailsTable.getSelectedRow();
				if ( index >= 0) {
					// copy from row
					selectedRow = detailsTable.getRowData(index);
				}

				selectedRow =	getOrderAction( selectedRow);
				if (	selectedRow == null) {
					return;
				}

				// The clone gets its FX rate at once and its initial shares zeroed, so a copied
				// row starts with no holding whatever its template held.
				SingleOrderAction clonedRow = (SingleOrderAction) selectedRow.clone();

				initPriceFXRate(clonedRow.getAttributes());

				Object attribute = clonedRow.getAttributes().get(initialSharesFieldID.getID());
				if (attribute instanceof IntegerAttribute) {
					((IntegerAttribute) attribute).setInteger(0);
				} else if (attribute instanceof DoubleAttribute) {
					((DoubleAttribute) attribute).setDouble(0);
				}

				// insert as first row
				detailsTable.addEntry(clonedRow, 0);
				// Resubscribes FX rates for all rows and recalculates in the worker's done().
				runSubscribeWorker();
				// make new row visible
				NSwingUtils.makeRowVisible(detailsTable, 0);
				detailsTable.invalidate();
				detailsTable.revalidate();

				// start editing
				if (editSymbol) {
					boolean success = detailsTable.editCellAt(0, 1);
					if (success) {
						detailsTable.getEditorComponent()
								.requestFocusInWindow();

						detailsTable.changeSelection(0, 1, false, true);
					}
				} else {
					// editSymbol is false here, so editing starts in column 4 of the new row.
					boolean success = detailsTable.editCellAt(0, 4);
					if (success) {
						detailsTable.getEditorComponent()
								.requestFocusInWindow();

						detailsTable.changeSelection(0, 1, false, true);
					}
				}
			}
		}

	}

	class SelectAccountsAction extends AbstractAction {

		public SelectAccountsAction() {
			putValue("Name", "Select Accounts");
		}

		/**
		 * The listeners are created before the dialog that takes them and are handed it afterwards
		 * through setParent, so they can dispose it.
		 */
		public void actionPerformed(ActionEvent e) {
			OKActionListener okListener = new OKActionListener();
			CancelActionListener cancel = new CancelActionListener();
			AccountSelectionDialog asd = new AccountSelectionDialog(
					PortfolioCreatePanel.this, okListener, cancel);
			okListener.setParent(asd);
			cancel.setParent(asd);
			asd.setVisible(true);
		}
	}

	/**
	 * requireWeight is passed to the importer. It is false for the current-portfolio step and true
	 * for the weighting step.
	 */
	class LoadFileAction extends AbstractAction {
		boolean requireWeight;

		public LoadFileAction(boolean requireWeight) {
			this.requireWeight = requireWeight;
			putValue("Name", "Load File");
		}

		public void actionPerformed(ActionEvent e) {
			final String fileData = ViewUtil
					.fileDialog(PortfolioCreatePanel.this);
			if (fileData != null) {
				final ArrayList<OEMessage> messages = new ArrayList<>();

				// The importer calls processImportMessage for each parsed row and processComplete
				// at the end. The rows are built then, whatever the success flag, and replace the
				// table contents.
				WeightedPortfolioImporter.INSTANCE.importData(PortfolioCreatePanel.this, fileData, new TIDataConsumer() {
					public void processImportMessage( final OEMessage parsedImportMessage) {
						messages.add(parsedImportMessage);
					}

					public void processComplete(boolean success) {
						final Collection<SingleOrderAction> orderActions = createOrderActionsFromOrderMessages(messages);
						updateTable(orderActions);
					}

					@Override
					public int getCreatedMessageType() {
						return 16;
					}
				}, false, requireWeight);
			}
		}
	}

	class OKActionListener implements ActionListener {
		AccountSelectionDialog dialog = null;

		public void setParent(AccountSelectionDialog selectionDialog) {
			dialog = selectionDialog;
		}

		/**
		 * The selection dialog is disposed before the query is sent. An empty or null selection
		 * does nothing.
		 */
		public void actionPerformed(ActionEvent e) {
			final List<OEFieldLong> accounts = dialog.getSelectedAccounts();
			dialog.dispose();
			if (accounts != null && !accounts.isEmpty()) {
				StringOut.println(accounts);
				requestPositionData( new AllocateTradeActionFrame.RequestDoneResponder() {
					public void requestDone() {
						ArrayList<OEMessage> messages = new ArrayList<>();
						for (String key : symbolPositionMap.keySet()) {
							List<OEMessage> positions = symbolPositionMap.get(key);
							for (OEMessage message : positions) {
								// A term field 31 with value 0 is deleted, so later code that
								// tests attribute 31 for null treats the position as having no
								// term and fills one in.
								OEField field = message.findField(31);
								if (field instanceof OEFieldTerm) {
									int tmp = ((OEFieldTerm) field).getInteger();
									if (tmp == 0) {
										message.deleteField(31);
									}
								}
								messages.add(message);
							}
						}
						final Collection<SingleOrderAction> orderActions = createOrderActionsFromOrderMessages(messages);
						updateTable(orderActions);

					}
				}, accounts);
			}
		}

	}

	/**
	 * Iterators over this list do not throw when QueryResponder clears it inside a callback.
	 */
	List<PositionDataListener> positionDataListeners =		new CopyOnWriteArrayList<>();
	/**
	 * Maps each symbol to its position messages. QueryResponder fills it, and the OK listener's
	 * requestDone flattens it.
	 */
	HashMap<String, List<OEMessage>> symbolPositionMap = new HashMap<>();

	/**
	 * Unregisters any earlier query's listeners so only the new QueryResponder receives updates.
	 * It then submits message type 24617, with field 24580 set to 1 and the chosen account fields.
	 * With no accounts the responder is called directly.
	 */
	protected void requestPositionData( final AllocateTradeActionFrame.RequestDoneResponder responder, final List<OEFieldLong> accounts) {
		PositionDataCollection positionDataCollection =	PositionDataCollection.getInstance();
		positionDataCollection.removeListeners(positionDataListeners);
		positionDataListeners.clear();
		positionDataListeners.add(new QueryResponder(responder));
		int queryType = 1;
		OEMessage queryMessage = OEMessageFactory.createOEMessage(24617);
		PositionQuery query = new PositionQuery(queryMessage, queryType, true);
		query.setToRequestResponse();
		query.getQueryMessage().addField( new OEFieldLong( 24580,	1));
		int tmp = accounts.size();
		if( tmp > 0) {
			// we have selected accounts
			query.getQueryMessage().addAll(accounts);
			positionDataCollection.submitQuery(query, positionDataListeners);
		} else {
			StringOut.println("no accounts selected");
			responder.requestDone();
		}
	}

	/**
	 * Message 24586 appends to the symbol's list, 24631 empties the map, and 24613 unregisters the
	 * listeners and calls the responder. Other IDs and null messages are ignored.
	 */
	class QueryResponder implements PositionDataListener {
		AllocateTradeActionFrame.RequestDoneResponder responder = null;

		public QueryResponder(AllocateTradeActionFrame.RequestDoneResponder responder) {
			this.responder = responder;
		}

		public int getQueryType() {
			return 16;
		}

		public void lostConnection() {
		}

		public boolean validateMessage(OEMessage message) {
			return true;
		}

		public void queryUpdate( PositionEvent obj) {
			StringOut.println(obj);
			OEPositionMessage message = obj.getPositionMessage();
			if(message != null) {
				String key;
				switch (message.getID()) {
					case 24586:
						key = message.getSymbol();
						List<OEMessage> positionList = symbolPositionMap.get(key);
						if(positionList == null) {
							positionList = new ArrayList<>();
							symbolPositionMap.put(key, positionList);
						}
						positionList.add(message);
						break;
					case 24613:
						PositionDataCollection positionDataCollection =	PositionDataCollection.getInstance();
						positionDataCollection.removeListeners(positionDataListeners);
						positionDataListeners.clear();

						responder.requestDone();
						break;
					case 24631:
						symbolPositionMap.clear();
						break;
				}
			}
		}
	}

	class CancelActionListener implements ActionListener {
		AccountSelectionDialog dialog = null;

		public void setParent(AccountSelectionDialog selectionDialog) {
			dialog = selectionDialog;
		}

		public void actionPerformed(ActionEvent e) {
			dialog.dispose();
		}

	}

	/**
	 * When the system property noMarketDataInAccount is true, as read by Boolean.getBoolean, the
	 * listener is attached to dummy symbol data instead.
	 */
	protected SymbolData symbolSubscribe(SymbologyInfo symbologyInfo, final NSymbolChangedListener listener) {
		SymbolData symbolData = null;
		if (Boolean.getBoolean("noMarketDataInAccount") == true) {
			symbolData = UserData.getMasterUser().getPortfolio().addListenerToDummySymbolData(symbologyInfo, listener);
		} else {
			symbolData =	UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symbologyInfo, listener);
		}
		return symbolData;
	}

	protected void symbolUnsubscribe(SymbolData symbolData, final	NSymbolChangedListener listener) {
		UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symbolData, listener);
	}

	private class CurrentSymInfoListener implements NSymbolChangedListener {

		public CurrentSymInfoListener() {
		}

		public int getChangeTypeMask() {
			return 133;
		}

		/**
		 * Ignores events with bit 1 set and reacts to bit 0x80. A symbol of the current batch
		 * counts the latch down once, when PCLOSE_FIELD has a value, whatever price type is
		 * selected.
		 */
		public void symbolChanged(final SymbologyInfo symbologyInfo, final NSymbolChangedEvent event) {

			int eventType = event.getType();
			if ((eventType & 1) != 1) {
				if ((eventType & 0x80) == 0x80) {
					final SymbolData symbolData = event.getSymbolData();
					final String symbol = symbolData.getRentazoSymbol();
					if (symbolsSet.contains(symbol) &&
							MktValPriceType.PriceType.PCLOSE_FIELD.isHasValue(symbolData, 0)) {
						symbolsSet.remove(symbol);
						symbolSubscribedCountDownLatch.countDown();
					}
				}
			}
		}

	}

	/**
	 * Runs through InvokeLater with the entries as its object. Old row subscriptions are removed
	 * before the table is cleared, each new row starts with the exclusion flag false, and the
	 * worker then fetches FX rates and recalculates. An exception is printed and leaves the table
	 * as far as it got.
	 */
	public void updateTable(final Collection<SingleOrderAction> entries) {
		new InvokeLater(entries) {

			@Override
			public void run() {
				try {

					Collection<SingleOrderAction> entries = (Collection<SingleOrderAction>) getObject();
					unsubscribeRowSymbols();
					detailsTable.clearEntryList();
					for (SingleOrderAction entry : entries) {
						PluginAttributes attributes = entry
								.getAttributes();
						Attribute attribute = new BooleanAttribute(
								61728, false);
						attributes.put(attribute.getID(), attribute);
					}
					detailsTable.addEntryList(entries);
					detailsTable.resizeHeaderColumnWidth();
					detailsTable.resizeAllColumns();
					runSubscribeWorker();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.invoke();
	}

	/**
	 * Each call starts a new worker, whose done() rebuilds the totals row.
	 */
	private void runSubscribeWorker() {
		new SubscribeCurrencyUSDSwingWorker().execute();
	}

	private class SubscribeCurrencyUSDSwingWorker extends	SwingWorker<Object, Object> {
		/**
		 * After subscribing, waits up to three times for 100 ms while FX symbol data is not yet
		 * subscribed. The semaphore is local and nothing notifies it, so each attempt is a plain
		 * pause.
		 */
		protected Object doInBackground() throws Exception {
			subscribeCurrencyUSD();
			int unscribed = 0;
			int attempts = 0;
			Object semaphore = new Object();
			do {
				synchronized (semaphore) {
					semaphore.wait(100);
					attempts++;
					for (SymbolData symbolData : subscribedCurrencySymbolsUSD.values()) {
						if (!symbolData.isSubscribed()) {
							unscribed++;
						}
					}
				}
			} while (unscribed > 0 && attempts < 3);
			return null;
		}

		/**
		 * done() runs on the Swing event thread after doInBackground, so the calculation and the
		 * table changes happen there.
		 */
		@Override
		protected void done() {
			totalsTable.clearEntryList();
			computeNormalizedPercent();
			final SingleOrderAction summaryAction =	getSummaryAction( detailsTable);
			totalsTable.addEntry(summaryAction);
		}

	}


	/**
	 * The weighting step overrides this with the weighting field list.
	 */
	protected Collection<TMField> getFieldIDs() {
		return PortfolioInitialFieldIDs.getDefaultPositionFieldIDs();
	}

	protected String getTableTitle() {
		return "Current Portfolio";
	}

	/**
	 * Collects the current rows, then opens a second PortfolioCreatePanel as the weighting step.
	 * That dialog is document-modal, so setVisible(true) returns only after it closes. Its Next
	 * copies its included and excluded rows into the captured lists and sets nextButtonPressed.
	 * Returns true only when the OK of PortfolioRebalancePanel was pressed.
	 */
	protected boolean finishDialog() {

		final AtomicBoolean finished = new AtomicBoolean(false);
		final Collection<SingleOrderAction> currentPortfolioActions = getTableRows(detailsTable);
		final AtomicBoolean nextButtonPressed = new AtomicBoolean(false);
		final ArrayList<SingleOrderAction> weightedPortfolioActions = new ArrayList<SingleOrderAction>();
		final Collection<SingleOrderAction> weightedExcludedPortfolioActions = new ArrayList<SingleOrderAction>();
		final AtomicBoolean useSpecifiedWeighting = new AtomicBoolean(true);
		final PortfolioCreatePanel wpanel = new PortfolioCreatePanel(parent, new ArrayList<AbstractCalculatorProvider>()) {

			protected PortfolioInitialTable createDetailsTable(
					Collection<TMField> fieldIDs) {
				return new PortfolioInitialTable(
						fieldIDs) {
					@Override
					protected long[] getEditorsExclusionList() {
						final long[] list = {};
						return list;
					}
				};
			}

			// Inside this subclass, detailsTable is the weighting dialog's own inherited table.
			protected PortfolioInitialTable getTable() {
				return detailsTable;
			}

			protected JPanel createRebalancePanel() {
				JLabel label = new JLabel("Select Target Portfolio or Holdings");
				JButton selectAccountsButton = new JButton("Select Accounts");
				selectAccountsButton.setAction(new SelectAccountsAction());
				JButton loadFileButton = new JButton("Load File");
				loadFileButton.setAction(new LoadFileAction(true));
				JPanel initialPortfolioPanel = new JPanel(
						new MigLayout("fill, insets 0 0 0 0"));
				initialPortfolioPanel.add(label);
				initialPortfolioPanel.add(selectAccountsButton, "wrap, right");
				initialPortfolioPanel.add(loadFileButton,
						"skip, right, growx");
				initialPortfolioPanel.setBorder(ViewUtil
						.getTitleBorder("Target Portfolio"));
				selectAccountsButton.setName("button.select.accounts");
				loadFileButton.setName("button.load.file");
				return initialPortfolioPanel;
			}

			protected JPanel createWeightingPanel() {
				JPanel panel = new JPanel(new MigLayout("fill, insets 0 0 0 0"));
				JRadioButton specifiedWeighting = new JRadioButton(
						"Use Specified Weighting");
				specifiedWeighting.setName("button.specified.weighting");
				specifiedWeighting.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						Object source = e.getSource();
						if (source instanceof JRadioButton) {
							useSpecifiedWeighting
									.set(((JRadioButton) source).isSelected());
						}
					}
				});
				JRadioButton normalizeWeighting = new JRadioButton(
						"Use Normalized Weighting");
				normalizeWeighting.setName("button.normalize.weighting");
				normalizeWeighting.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						Object source = e.getSource();
						if (source instanceof JRadioButton) {
							useSpecifiedWeighting
									.set(!((JRadioButton) source).isSelected());
						}
					}
				});
				ButtonGroup buttonGroup = new ButtonGroup();
				buttonGroup.add(specifiedWeighting);
				buttonGroup.add(normalizeWeighting);
				specifiedWeighting.setSelected(true);
				panel.add(specifiedWeighting, "wrap");
				panel.add(normalizeWeighting);
				panel.setBorder(ViewDefaults
						.getTitleBorder("Weighting Method"));
				return panel;
			}

			protected JPanel createButtonPanel() {
				final JButton nPrevButton = new JButton("Previous");
				nOKButton = new JButton("Next");
				nCancelButton = new JButton(CANCEL_STRING);
				nPrevButton.setName("button.prev");
				nOKButton.setName("button.ok");
				nCancelButton.setName("button.cancel");
				nPrevButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						saveDialogPosition();
						close();
					}
				});
				nOKButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// PortfolioCreatePanel.this is the outer current-portfolio dialog, so that
						// dialog recalculates, while the row lists are copied from the weighting
						// table.
						PortfolioCreatePanel.this.runSubscribeWorker();
						weightedPortfolioActions.clear();
						weightedPortfolioActions.addAll(getTableRows(getTable()));
						weightedExcludedPortfolioActions.clear();
						weightedExcludedPortfolioActions.addAll(getExcludedTableRows(getTable()));
						// Calls the override below, which only sets nextButtonPressed.
						finishDialog();
						saveDialogPosition();
						close();
					}
				});
				nCancelButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						saveDialogPosition();
						close();
					}
				});
				installKeyboardActions(nOKButton, nCancelButton);
				List<JButton> buttonList = new ArrayList<JButton>();
				buttonList.add(nPrevButton);
				buttonList.add(nOKButton);
				buttonList.add(nCancelButton);
				return createButtonPanel(buttonList, true);
			}

			protected Collection<TMField> getFieldIDs() {
				return PortfolioInitialFieldIDs.getWeightingFieldIDs();
			}

			protected String getTableTitle() {
				return "Weighting";
			}

			protected boolean finishDialog() {
				nextButtonPressed.set(true);
				return true;
			}
		};
		wpanel.setResizable(true);
		wpanel.setTitle(getTitle());
		wpanel.pack();
		wpanel.setVisible(true);
		// Previous and Cancel close without setting the flag, so finishDialog returns false and
		// the first dialog is shown again.
		if (nextButtonPressed.get() == true) {

			// null means the user cancelled the close-out question, and then no rebalance panel
			// opens.
			final Collection<SingleOrderAction> targetOrderActions = computeTargetOrderActions(currentPortfolioActions, weightedPortfolioActions,
							weightedExcludedPortfolioActions, useSpecifiedWeighting);
			if (targetOrderActions != null && !targetOrderActions.isEmpty()) {
				PortfolioRebalancePanel rpanel = new PortfolioRebalancePanel(parent, targetOrderActions);
				rpanel.getOKButton().addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						finished.set(true);
					}
				});
				rpanel.setPortfolioID( getPortfolioID());
				rpanel.setTitle(getTitle());
				rpanel.setResizable(true);
				rpanel.setVisible(true);
			}
		}
		return finished.get();
	}

	/**
	 * Rows are matched with SingleOrderAction.equals. A current row found in the weighted list is
	 * resized to its weight; a current row missing from it is closed out after confirmation; a
	 * weighted row missing from the current list is bought in. Returns null when the close-out
	 * question is cancelled.
	 */
	private Collection<SingleOrderAction> computeTargetOrderActions(
			final Collection<SingleOrderAction> currentPortfolioActions,
			final ArrayList<SingleOrderAction> weightedPortfolioActions,
			final Collection<SingleOrderAction> weightedExcludedPortfolioActions,
			final AtomicBoolean useSpecificWeighting) {
		final Collection<SingleOrderAction> targetList = new ArrayList<>();
		final Collection<SingleOrderAction> closeOutList = new ArrayList<SingleOrderAction>(currentPortfolioActions);

		// A current row without a term takes one from the equal weighted row, whether that row is
		// included or excluded.
		for (SingleOrderAction closeOutAction : closeOutList) {
			PluginAttributes closeOutAttributes = closeOutAction.getAttributes();
			if (closeOutAttributes.get(31) == null) {
				if (weightedPortfolioActions.contains(closeOutAction)	== true) {
					setTermBasedOnWeightedActions(weightedPortfolioActions, closeOutAction);
				} else if (weightedExcludedPortfolioActions.contains(closeOutAction)	== true) {
					setTermBasedOnWeightedActions(weightedExcludedPortfolioActions, closeOutAction);
				}
			}
		}

		final Collection<SingleOrderAction> zeroWeightedList = new ArrayList<SingleOrderAction>();
		// Weighted rows at or below 0.0001 specified percent are dropped, so a current row with
		// zero weight ends up in the close-out list.
		for (SingleOrderAction action : weightedPortfolioActions) {
			PluginAttributes attributes = action.getAttributes();
			Object initialPercentObj = attributes.get(initialAllocationPercent.getID());
			if (initialPercentObj instanceof DoubleAttribute) {
				if (((DoubleAttribute) initialPercentObj).getDouble() <= 0.0001) {
					zeroWeightedList.add(action);
				}
			}
		}
		weightedPortfolioActions.removeAll(zeroWeightedList);
		closeOutList.removeAll(weightedPortfolioActions);
		boolean doCloseOut = true;
		if (closeOutList.isEmpty() == false) {
			StringBuffer messageBuffer = new StringBuffer();
			for (SingleOrderAction action : closeOutList) {
				String description = getActionDescription(action);
				messageBuffer.append(description + "\n");
			}
			final JLabel topLabel = new JLabel(
					"The following are not listed in the Target Portfolio:");
			final JTextArea textArea = new JTextArea(messageBuffer.toString());
			final JScrollPane scrollPane = new JScrollPane(textArea);
			scrollPane.setPreferredSize(new Dimension(500, 393));
			final JLabel bottomLabel = new JLabel("Close these Positions?");
			final JPanel messagePanel = new JPanel(new BorderLayout(10, 10));
			messagePanel.add(topLabel, BorderLayout.NORTH);
			messagePanel.add(scrollPane, BorderLayout.CENTER);
			messagePanel.add(bottomLabel, BorderLayout.SOUTH);
			// Yes closes these rows out. No removes them from the current list, so they are
			// neither resized nor counted in the total market value.
			final int option = JOptionPane.showConfirmDialog(
					PortfolioCreatePanel.this, messagePanel, "Closing Positions",
					JOptionPane.YES_NO_CANCEL_OPTION);
			if (option == JOptionPane.CANCEL_OPTION) {
				return null;
			} else if (option == JOptionPane.NO_OPTION) {
				doCloseOut = false;
				currentPortfolioActions.removeAll(closeOutList);
			}
		}

		final Collection<SingleOrderAction> buyInList = new ArrayList<>(weightedPortfolioActions);
		buyInList.removeAll(currentPortfolioActions);
		final ArrayList<SingleOrderAction> list = new ArrayList<>(weightedPortfolioActions);
		final IntermediateTotals iTotals = computeIntermediatesActions(list);
		// The total is summed after any No-branch removal. Example: a total of 100000 at weight
		// 0.25 and converted price 50 gives 500 ending shares; a holding of 300 gives a delta of
		// 200.
		double totalMarketValue = getInitialMktValue(currentPortfolioActions);
		for (SingleOrderAction currentAction : currentPortfolioActions) {
			int index = list.indexOf(currentAction);
			if (index > -1) {
				SingleOrderAction weightedAction = list.get(index);
				final SingleOrderAction targetAction =
						computeTargetAction(currentAction,
								weightedAction, totalMarketValue,
								true, useSpecificWeighting.get());
				if (targetAction != null) {
					final PluginAttributes cAttributes = currentAction.getAttributes();
					Object initialSideObj = cAttributes.get(26);
					int initialSide = 0;
					if (initialSideObj instanceof IntegerAttribute) {
						initialSide = ((IntegerAttribute) initialSideObj).getInteger();
					}
					// verifySide compares the new side with the held row's trade type.
					verifySide( targetAction, initialSide);
					targetList.add(targetAction);
				}
			}
		}

		if (doCloseOut) {
			for (SingleOrderAction closeOutAction : closeOutList) {
				SingleOrderAction targetAction = computeCloseOutTargetAction(	closeOutAction,	totalMarketValue,	useSpecificWeighting.get());
				if (targetAction != null) {
					targetList.add(targetAction);
				}
			}
		}
		for (SingleOrderAction buyInAction : buyInList) {
			SingleOrderAction targetAction = computeBuyInTargetAction(buyInAction, totalMarketValue, useSpecificWeighting.get());
			if (targetAction != null) {
				targetList.add(targetAction);
			}
		}
		return targetList;
	}

	/**
	 * Moves term 31, and attribute 111 when present, from the first equal weighted row to the
	 * current row and removes them from that row. When the equal row has no term, or no row is
	 * equal, term 0 is stored.
	 */
	private void setTermBasedOnWeightedActions(
			Collection<SingleOrderAction> weightedActions,
			SingleOrderAction closeOutAction) {
		PluginAttributes closeOutAttributes = closeOutAction.getAttributes();
		if (closeOutAttributes.get(31) == null) {
			boolean termIsSet = false;
			for (SingleOrderAction weightedAction : weightedActions) {
				if (closeOutAction.equals(weightedAction)	== true) {
					PluginAttributes weightedAttributes = weightedAction.getAttributes();
					if (weightedAttributes.get(31) != null) {
						closeOutAttributes.put(31, weightedAttributes.get(31));
						weightedAttributes.remove(Integer.valueOf(31));
						termIsSet = true;
						RawAttribute expireAttr = (RawAttribute)weightedAttributes.get(111);
						if(expireAttr != null) {
							closeOutAttributes.put(111, expireAttr);
							weightedAttributes.remove(Integer.valueOf(111));
						}
					}
					break;
				}
			}
			if (!termIsSet) {
				IntegerAttribute attr = new IntegerAttribute(31, 0);
				closeOutAttributes.put(31, attr);
			}
		}
	}

	/**
	 * Builds one close-out line: a tab, the preferred or fallback symbol and a comma, the trade
	 * type's display string, then the initial share count.
	 */
	private String getActionDescription(
			SingleOrderAction action) {
		final StringBuffer description = new StringBuffer();
		PluginAttributes attributes = action.getAttributes();
		if (attributes != null) {
			final SymbolData symbolData = getSymbolData(action);
			description.append("\t");
			if (symbolData != null) {
				String symbol = symbolData.getPreferredSymbolString();
				if (symbol == null) {
					symbol = symbolData.getRentazoSymbol();
				}
				description.append(symbol);
				description.append(", ");
			}
			Object obj = attributes.get(26);
			if (obj instanceof IntegerAttribute) {
				int type = ((IntegerAttribute) obj).getInteger();
				description.append(OEFieldTradeType.getDisplayString(true,
						false, type));
				description.append(" ");
			}
			obj = attributes.get(initialSharesFieldID.getID());
			if (obj instanceof IntegerAttribute) {
				int size = ((IntegerAttribute) obj).getInteger();
				description.append(size);
			}
		}
		return description.toString();
	}


	/**
	 * Groups trade types 2 with 3 and 1 with 99; any other first value gives false. Example: (2,3)
	 * gives true and (1,2) gives false.
	 */
	private boolean ttypesAreSame(int ttype1, int ttype2) {
		boolean retval = false;
		if(ttype1 == 2 || ttype1 == 3) {
			retval = ttype2 == 2 || ttype2 == 3;
		} else if ((ttype1 == 1)
				|| (ttype1 == 99)) {
			retval = ttype2 == 1 || ttype2 == 99;
		}
		return retval;
	}

	/**
	 * Acts only when trade type, initial shares and ending shares are all integer attributes.
	 * Within the same group as the held side, an ending market value below the initial one
	 * switches to the other group, choosing 99 or 3 when qty is negative and 1 or 2 otherwise:
	 * type 1 with qty 500 and values 20000 then 15000 gives 2. A held type 3 now typed 1 with
	 * fewer ending shares becomes 99. The resulting side is stored under 61738.
	 */
	private void verifySide( final SingleOrderAction targetAction, int initialTType) {
		final	PluginAttributes attributes =	targetAction.getAttributes();
		if (attributes != null) {
			Object attObj = attributes.get(initialSharesFieldID.getID());
			if (attObj instanceof IntegerAttribute) {
				int initialShares = ((IntegerAttribute) attObj).getInteger();
				attObj = attributes.get(endingSharesFieldID.getID());
				if (attObj instanceof IntegerAttribute) {
					int endingShares= ((IntegerAttribute) attObj).getInteger();

					attObj = attributes.get(26);
					if (attObj instanceof IntegerAttribute) {
						IntegerAttribute trade_type_attr = (IntegerAttribute) attObj;
						int tType = trade_type_attr.getInteger();
						int targetSide = tType;

						if( ttypesAreSame(tType, initialTType)) {
							IntegerAttribute iattr = (IntegerAttribute) attributes.get(qtyFieldID.getID());
							int qty = (iattr == null ? 0 : iattr.getInteger());
							DoubleAttribute dattr = (DoubleAttribute) attributes.get(65031);
							double initMktValue = dattr.getDouble();
							dattr = (DoubleAttribute) attributes.get(65034);
							double endMktValue = dattr.getDouble();
							if( endMktValue < initMktValue) {
								if(tType == 2 || tType == 3 ) {
									targetSide = (qty < 0) ? 99 : 1;
									trade_type_attr.setInteger( targetSide);
								} else if ((tType == 1) || (tType == 99)) {
									targetSide = (qty < 0) ? 3 : 2;
									trade_type_attr.setInteger( targetSide);
								}
							}
						} else if(initialTType == 3 && tType == 1 && endingShares < initialShares) {
							trade_type_attr.setInteger( 99);
							targetSide = trade_type_attr.getInteger();
						}
						attributes.put( 61738, new IntegerAttribute(61738, targetSide));
					}
				}

			}
		}

	}


	/**
	 * The empty current action means zero held shares, so the delta equals the full ending share
	 * count. The account comes from the weighted row; a name the account collection does not know
	 * is replaced by the default account's name, and 61716 is set true.
	 */
	private SingleOrderAction computeBuyInTargetAction(
			SingleOrderAction buyInAction, double totalMarketValue,
			boolean useSpecifiedWeights) {

		final SingleOrderAction emptyOrderAction = new SingleOrderAction();
		emptyOrderAction.initAction();
		emptyOrderAction.setName("empty");
		SingleOrderAction targetAction = computeTargetAction(
				emptyOrderAction, buyInAction, totalMarketValue, false,
				useSpecifiedWeights);

		Object sideObject =
				targetAction.getAttributes().get(26);
		if (sideObject instanceof IntegerAttribute) {
			int side = ((IntegerAttribute) sideObject).getInteger();
			targetAction.getAttributes().put(61738, new IntegerAttribute(61738, side));
		}
		targetAction.getAttributes().put(61716,  new BooleanAttribute( 61716, true));
		OEMessageAccount defaultAccount = getDefaultAccount();
		Object obj = targetAction.getAttributes().get(24);
		if (obj instanceof StringAttribute) {
			try {
				OEMessageAccount account =		OEServerConnectionImpl.getAccountCollection().getAccountByName(	((StringAttribute) obj).getString());
				if( account == null) {
					((StringAttribute)obj).setValue( defaultAccount.getAccountName());
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		return targetAction;
	}

	/**
	 * Takes the first account that is not read-only.
	 */
	private OEMessageAccount getDefaultAccount() {
		return OEServerConnectionImpl.getAccountCollection().getAccountListMinusReadOnly().get( 0);
	}

	private SingleOrderAction computeCloseOutTargetAction(SingleOrderAction closeOutAction, double totalMarketValue, boolean useSpecifiedWeights) {
		final SingleOrderAction emptyOrderAction = new SingleOrderAction();
		emptyOrderAction.initAction();
		emptyOrderAction.setName("empty");
		emptyOrderAction.getAttributes().putAll( closeOutAction.getAttributes());

		emptyOrderAction.getAttributes().remove( Integer.valueOf(initialAllocationPercent.getID()));
		emptyOrderAction.getAttributes().remove( Integer.valueOf(initialAllocationPercentN.getID()));
		SingleOrderAction targetAction = computeTargetAction(
				closeOutAction, emptyOrderAction, totalMarketValue, true,
				useSpecifiedWeights);
		if (targetAction != null) {
			final PluginAttributes attributes = targetAction.getAttributes();
			Object allocObj = attributes.get(endingAllocationPercent.getID());
			if (allocObj instanceof DoubleAttribute) {
				((DoubleAttribute) allocObj).setDouble(0);
			}

			Object sideObject = attributes.get(26);
			if (sideObject instanceof IntegerAttribute) {
				int side = ((IntegerAttribute) sideObject).getInteger();

				if (side == 2) {
					attributes.put(26, new IntegerAttribute(26, 1));
					attributes.put (61738,	new IntegerAttribute(61738, 1));
				} else if (side == 3) {
					attributes.put(26, new IntegerAttribute(26, 99));
					attributes.put (61738,	new IntegerAttribute(61738, 99));
				} else if ((side == 1) || (side == 99)) {
					attributes.put(26, new IntegerAttribute(26, 2));
					attributes.put (61738,	new IntegerAttribute(61738, 2));
					Object deltaSharesObj = attributes.get(deltaSharesFieldID.getID());		// TM_DELTA_SHARES
					if (deltaSharesObj instanceof IntegerAttribute) {
						final IntegerAttribute deltaSharesAtt = (IntegerAttribute) deltaSharesObj;
						deltaSharesAtt.setInteger(Math.abs(deltaSharesAtt.getInteger()));
					}
				}
			}
		}

		return targetAction;
	}


	/**
	 * Copies one price attribute of the symbol data into the action as a double field. A null
	 * field ID or a missing attribute adds nothing.
	 */
	private void addAttribute(final SingleOrderAction singleOrderAction, final PluginAttributes attributes, final SymbolData symbolData, TMField fieldID, int sdAttributeID) {
		if( fieldID != null) {
			final SymbolAttributeData priceAD = symbolData.getAttribute( sdAttributeID);
			if( priceAD != null) {
				OEFieldDouble field = new OEFieldDouble(fieldID.getID(), ((PriceAD)priceAD).getDoubleValue());
				addAttribute(singleOrderAction, field);
			}
		}
	}

	/**
	 * Builds a fresh action from the weighted row's attributes; without SymbolData there, it
	 * returns the initialized action with none of the computed fields. With preserveAccount,
	 * account 24 and number 60 come from the current row, or from the default account when
	 * missing, and 61716 is set true when the name is missing.
	 */
	private SingleOrderAction computeTargetAction(SingleOrderAction currentAction, SingleOrderAction weightedAction, double totalMarketValue, boolean preserveAccount, boolean useSpecifiedWeighting) {
		final SingleOrderAction singleOrderAction = new SingleOrderAction();
		singleOrderAction.initAction();
		// The action is named with this dialog's toString().
		singleOrderAction.setName(toString());
		final PluginAttributes wAttributes = weightedAction.getAttributes();
		final PluginAttributes cAttributes = currentAction.getAttributes();
		Object obj = wAttributes.get(65335);
		if (obj instanceof SymbolData) {
			SymbolData symbolData = (SymbolData) obj;
			singleOrderAction.getAttributes().putAll(wAttributes);
			if (preserveAccount == true) {
				Object accountObject = cAttributes.get(24);
				if (accountObject != null && accountObject.toString().length() > 0) {
					singleOrderAction.getAttributes().put(24, accountObject);
				} else {
					singleOrderAction.getAttributes().put(61716,  new BooleanAttribute( 61716, true));
					OEMessageAccount defaultAccount = getDefaultAccount();
					String accountName = "";
					try {
						accountName = defaultAccount.getAccountName();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					StringAttribute accountStringAttribute = new StringAttribute(	24, accountName);
					singleOrderAction.getAttributes().put(24, accountStringAttribute);
				}
				Object aNumber = cAttributes.get(60);
				if( aNumber == null) {
					OEMessageAccount defaultAccount = getDefaultAccount();
					try {
						int aNum = defaultAccount.getAccountNumber();
						aNumber = new IntegerAttribute(	60, aNum);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if( aNumber != null) {
					singleOrderAction.getAttributes().put(60, aNumber);
				}
			}

			singleOrderAction.getAttributes().put(65335, symbolData);
			TMField fieldID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-45172");
			addAttribute( singleOrderAction, wAttributes, symbolData, fieldID, 116);
			fieldID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-45091");
			addAttribute( singleOrderAction, wAttributes, symbolData, fieldID, 35);
			fieldID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-45090");
			addAttribute( singleOrderAction, wAttributes, symbolData, fieldID, 34);
			fieldID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-45177");
			addAttribute( singleOrderAction, wAttributes, symbolData, fieldID, 121);
			fieldID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-45258");
			addAttribute( singleOrderAction, wAttributes, symbolData, fieldID, 202);
			fieldID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-48907");
			addAttribute( singleOrderAction, wAttributes, symbolData, fieldID, 3851);
			// Prices with the weighted row's trade type and the selected price type, then converts
			// with attribute 514; a missing rate leaves the price unchanged.
			double price = getPriceForCalculation(weightedAction);
			double priceUSD = price;

			Object exchangeObj = wAttributes.get(514);
			if (exchangeObj instanceof DoubleAttribute) {
				priceUSD = price * ((DoubleAttribute) exchangeObj).getDouble();
			}
			IntegerAttribute	iattr = (IntegerAttribute) cAttributes.get(initialSharesFieldID.getID());
			int currentShares = ( iattr == null ? 0 : iattr.getInteger());
			// The side signs come from PortfolioRebalancePanel.getSideSign. tgtQty and qty store
			// the held shares times the held sign.
			final int currentSide = PortfolioRebalancePanel.getSideSign(cAttributes);
			final int weightedSide = PortfolioRebalancePanel.getSideSign(wAttributes);

			final OEFieldLong sideField = new OEFieldLong(65508, weightedSide);
			addAttribute(singleOrderAction, sideField);
			obj = cAttributes.get(initialSharesFieldID.getID());
			if (obj instanceof IntegerAttribute) {
				currentShares = ((IntegerAttribute) obj).getInteger();
			}
			OEFieldLong initialSharesDelta =
					new OEFieldLong(tgtQtyFieldID.getID(), currentShares*currentSide);
			addAttribute(singleOrderAction, initialSharesDelta);

			final OEFieldLong qtyField =
					new OEFieldLong(qtyFieldID.getID(), currentShares*currentSide);
			addAttribute(singleOrderAction, qtyField);
			double currentValue = currentShares * priceUSD;
			double weightedPercent = 0.0;
			if (useSpecifiedWeighting) {
				obj = wAttributes.get(initialAllocationPercent.getID());
			} else {
				obj = wAttributes.get(initialAllocationPercentN.getID());
			}
			if (obj instanceof DoubleAttribute) {
				weightedPercent = ((DoubleAttribute) obj).getDouble();
			}
			// Example with both side signs 1: a total of 200000 at weight 0.1 gives 20000; a price
			// of 40 at rate 1.25 gives 50, so 400 ending shares; a holding of 250 gives a delta of
			// 150. Specified weighting reads initialAllocationPercent and normalized weighting
			// reads initialAllocationPercentN.
			double newValue = totalMarketValue * weightedPercent;
			int newShares = ROUNDToNearest100(newValue / priceUSD);
			int deltaShares = (newShares * weightedSide) - (currentShares * currentSide);
			obj = singleOrderAction.getAttributes().get(26);
			if (obj instanceof IntegerAttribute) {
				int side = ((IntegerAttribute) obj).getInteger();
				// When the copied trade type is 3, the delta is made non-negative here.
				if (side == 3) {
					deltaShares = Math.abs(deltaShares);
				}
			}
			initialSharesDelta =
					new OEFieldLong(
							initialSharesFieldID.getID(),
											currentShares
							);

			addAttribute(singleOrderAction, initialSharesDelta);
			OEFieldPrice marketValueField = new OEFieldPrice(initialMarketValueFieldID.getID(), currentValue);
			addAttribute(singleOrderAction, marketValueField);
			double currentPercent = 0.0;
			obj = cAttributes.get(initialAllocationPercent.getID());
			if (obj instanceof DoubleAttribute) {
				currentPercent = ((DoubleAttribute) obj).getDouble();
			}
			OEFieldDouble iAlloc = new OEFieldDouble(initialAllocationPercent.getID(), currentPercent);
			addAttribute(singleOrderAction, iAlloc);

			iAlloc = new OEFieldDouble(endingAllocationPercent.getID(), weightedPercent);
			addAttribute(singleOrderAction, iAlloc);

			iAlloc = new OEFieldDouble(65506, weightedPercent);
			addAttribute(singleOrderAction, iAlloc);

			OEField endingSharesField = new OEFieldLong(
					endingSharesFieldID.getID(), newShares );

			addAttribute(singleOrderAction, endingSharesField);
			marketValueField = new OEFieldPrice(endingMarketValueFieldID.getID(), newValue);
			addAttribute(singleOrderAction, marketValueField);


			// The delta is stored as an absolute value, and the direction is carried by the side
			// attributes.
			addAttribute(singleOrderAction, new OEFieldLong(deltaSharesFieldID.getID(), Math.abs(deltaShares)));
			addAttribute(singleOrderAction, new OEFieldDouble(modifiedEndingMarketValueFieldID.getID(), 0.0));

			// A term copied from the weighted row is kept. Otherwise the current row's term is
			// used, with 5 mapped to 2, and for term 2 the raw bytes of attribute 111 are copied
			// as a date-time field.
			if (singleOrderAction.getAttributes().get(31) == null) {
				obj = cAttributes.get(31);
				if (obj != null) {
					int termValue = 0;
					if (obj instanceof IntegerAttribute) {
						termValue = ((IntegerAttribute) obj).getInteger();
					} else if (obj instanceof Integer) {
						termValue = (Integer) obj;
					}
					if (termValue == 5) {
						termValue = 2;
					}

					OEFieldTerm tfield = new OEFieldTerm(termValue);

					addAttribute(singleOrderAction, tfield);
					if (termValue == 2) {
						obj = cAttributes.get(111);
						if (obj instanceof RawAttribute) {
							byte[] byteA = ((RawAttribute) obj).getBytes();
							final OEFieldDateTime dtfield =
									new OEFieldDateTime(111, byteA);
							addAttribute(singleOrderAction, dtfield);
						}
					}

				}
			}

		}
		return singleOrderAction;
	}

	/**
	 * Math.round gives the nearest whole number with halves rounded up: 412.5 gives 413 and 412.4
	 * gives 412. A NaN, as from 0 divided by a zero price, gives 0.
	 */
	private int ROUNDToNearest100(double d) {
		 return (int) Math.round(d);
	}

	/**
	 * Stored in the combo editor. finishDialog passes this dialog's value on to the rebalance
	 * panel.
	 */
	public void setPortfolioID(OEFieldPortfolioId pid) {
		 portfolioCB.getEditor().setItem(pid);
	}

	public OEFieldPortfolioId getPortfolioID() {
	  return  (OEFieldPortfolioId) portfolioCB.getEditor().getItem();
	}

	protected void deinitComponents() {
		cleanup();
		removeAll();
	}

	/**
	 * Hides the window first, then releases subscriptions and components, and disposes last.
	 */
	public void close() {
		setVisible(false);
		deinitComponents();
		dispose();
	}

	/**
	 * A null action, a missing flag or a flag that is not a BooleanAttribute all count as
	 * included.
	 */
	public static boolean isExcluded(SingleOrderAction action) {
		boolean excluded = false;
		if( action != null) {
			excluded = isExcluded( action.getAttributes());
		}
		return excluded;
	}

	public static boolean isExcluded(PluginAttributes attributes) {
		boolean excluded = false;
		if ( attributes != null) {
			Object excludedObj = attributes.get( 61728);
			if( excludedObj instanceof BooleanAttribute) {
				excluded = ((BooleanAttribute) excludedObj).getBoolean();
			}
		}
		return excluded;
	}

	private class EditingStoppedCellEditorListener implements CellEditorListener {



		public void editingCanceled(ChangeEvent e) {
		}

		/**
		 * Recalculates after an initial-shares or percent edit. A symbol edit moves the row to the
		 * new symbol: it unsubscribes the old SymbolData, subscribes the cell text, stores the
		 * result under 65335, fetches the FX rate and reports a missing one. A symbol edit does
		 * not recalculate.
		 */
		public void editingStopped(ChangeEvent ev) {
			Object source = ev.getSource();
			if (source instanceof TMRSizeIncrementTableCellEditor) {

				TMField fieldID = ((TMRSizeIncrementTableCellEditor)source).getCBFieldID();
				if (fieldID.getID() == initialSharesFieldID.getID()) {

					computeNormalizedPercent();
				}
			}else if (source instanceof PISymbolTableCellEditor) {

				PISymbolTableCellEditor cellEditor = (PISymbolTableCellEditor) source;
				final SingleOrderAction selectedEntry = cellEditor.getSelectedEntry();
				if (selectedEntry != null) {
					final SymbolData previousSymbolData = cellEditor.getSymbolData();
					symbolUnsubscribe(previousSymbolData, symbolChangeListener);
					Object  cellValue = cellEditor.getCellEditorValue();
					if( cellValue instanceof Attribute) {
						SymbologyInfo symInfo =	new SymbologyInfo(cellValue.toString());
						final SymbolData symbolData = symbolSubscribe(symInfo, symbolChangeListener);
						PluginAttributes attrs = selectedEntry.getAttributes();
						attrs.put(65335, symbolData);
						initPriceFXRate(attrs);
						checkSymbol( symbolData,	attrs);
					}
				}
			}
			else if (source instanceof TMRPercentTableCellEditor) {
				computeNormalizedPercent();
			}
		}
	}

	/**
	 * Runs performCalculation with the selected price type. A MissingCurrencyException shows the
	 * localized missing-currency message.
	 */
	private void computeNormalizedPercent() {
		try {
			performCalculation((MktValPriceType.PriceType) priceTypeCombo.getSelectedItem());
		} catch (MissingCurrencyException e1) {
			e1.printStackTrace();
			JOptionPane.showMessageDialog(PortfolioCreatePanel.this, MISSING_CURRENCY );
		}
	}

	private class TableCellChangedListener implements TableColumnModelListener {

		PortfolioInitialTable delegate;

		public TableCellChangedListener(PortfolioInitialTable delegate) {
			this.delegate = delegate;
		}

		public void columnAdded(TableColumnModelEvent e) {
		}

		public void columnRemoved(TableColumnModelEvent e) {
		}

		public void columnMoved(TableColumnModelEvent e) {
		}

		/**
		 * Copies every column width by index to the delegate. Both tables come from the same field
		 * list, so the indexes match.
		 */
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

		public void columnSelectionChanged(ListSelectionEvent e) {
		}

	}

	private class CurrencySymbolListener implements NSymbolChangedListener {
		PluginAttributes attributes;
		Currency		 currency;
		CountDownLatch		latch;

		CurrencySymbolListener(PluginAttributes attributes, Currency currency, CountDownLatch latch) {
			this.attributes = attributes;
			this.currency = currency;
			this.latch = latch;
		}

		@Override
		public int getChangeTypeMask() {

			return 0;
		}

		/**
		 * Reacts to event bits 1 or 4 once attribute 116 has a value: it recomputes the rate,
		 * writes it under 514 and counts the latch down. Later updates rewrite the rate, and extra
		 * countDown calls on a latch already at zero do nothing.
		 */
		@Override
		public void symbolChanged(final SymbologyInfo symbologyInfo,	final NSymbolChangedEvent event) {
			int eventType = event.getType();
			if ((eventType & 1) == 1
					|| (eventType & 4) == 4) {
				final SymbolData	 symbolData = event.getSymbolData();
				SymbolAttributeData  attributeData = symbolData.getAttribute( 116);
				if( attributeData instanceof PriceAD && attributeData.getHasValueReturned()) {
					double rate = currency.getConversionRate( symbologyInfo, (PriceAD)attributeData);
					OEFieldDouble rateField = new OEFieldDouble(514, rate);
					final Attribute attribute = OrderAttributeFactory.oeAttributeFactory(rateField, true);
					attributes.put(attribute.getID(), attribute);
					symbologyInfo.getOriginalString();
					latch.countDown();
				}

			}
		}
	}

	/**
	 * Holds the running share totals for computeIntermediatesActions.
	 */
	private class IntermediateTotals {
		int totalInitialPosition;
		int totalEndingPosition;

		public int getTotalInitialPosition() {
			return totalInitialPosition;
		}
		public void setTotalInitialPosition(int totalInitialPosition) {
			this.totalInitialPosition = totalInitialPosition;
		}
		public int getTotalEndingPosition() {
			return totalEndingPosition;
		}
		public void setTotalEndingPosition(int totalEndingPosition) {
			this.totalEndingPosition = totalEndingPosition;
		}
	}


	/**
	 * Standalone harness. It registers for OEMessageReceivedEvent, logs in user data, then
	 * authenticates to the order server and opens the dialog when message 65 arrives.
	 */
	static class TestPortfolioCreatePanel
	implements OEMessageReceivedHandler<OEMessageReceivedEvent> {
		protected OEMessageReceivedListener<OEMessageReceivedEvent> messageListener;
		Container parent;

		public TestPortfolioCreatePanel(final Container parent) {
			this.parent = parent;
			init();
		}

		public void addListeners() {
			messageListener = new OEMessageReceivedListener <OEMessageReceivedEvent> (this, this );
			EventRegistry.addListener( "OEMessageReceivedEvent" , messageListener );
		}

		public void removeListeners() {
			EventRegistry.removeListener( "OEMessageReceivedEvent" , this );
			messageListener = null;
		}

		protected void init() {

			addListeners();
			initUserData();
			authenticateToOrderServer();
		}

		public boolean initUserData() {
	        boolean success = false;
	        final UserData userData = new UserData( new CryptStore( "sampleuser"),new CryptStore( "sampleuser"),"domain");
	        if( ServerConstants.NERR_LOGIN_SUCCESS == userData.login()) {
	            success = true;
	        }
	        return success;
	    }


		/**
		 * Blocks for up to 15000 ms. A cancelled or failed login is printed and returns false.
		 */
		protected boolean authenticateToOrderServer() {
			boolean connected = false;
			try {
				Authentication authentication = new Authentication();
				OEAuthenticator.setAuthentificationInfoRequestor(authentication);
				connected = OEAuthenticator.synchronousLogin(null, 15000);
			} catch ( OEUserCancelException canceled ) {
				StringOut.println( canceled );
				StringOut.println("user canceled");
			}  catch ( Exception ex ) {
				StringOut.println( ex );
			}
			if ( !connected ) {
				StringOut.println("Not Connected");
			}
			return connected;
		}

		@Override
		public void handleMessage(OEMessageReceivedEvent e) {
			OEMessage message = e.getMessage();
			int type = message.getID();
			switch ( type ) {
				case 7:
					StringOut.println( message.toString());
					break;
				case 65:
					StringOut.println("logged in");
					doDialog();
					break;
				case 61701:
					StringOut.println("login failed or disconnected");
					break;
			}
		}

		private void doDialog() {
			PortfolioCreatePanel rpanel = new PortfolioCreatePanel(parent, new ArrayList<AbstractCalculatorProvider>());
			rpanel.setResizable(true);
			rpanel.setVisible(true);
		}
	}

	private static final Object timeLock = new Object();
	private static long lastSecsUniqueTargetId = 0;

	/**
	 * ID is the logon user name plus a five-digit second count. The count is wall-clock seconds
	 * modulo 86400, the UTC time of day. Example:
	 * 3725 gives "03725". A second not later than the last one issued yields last + 1, so IDs from
	 * this JVM keep increasing even within one second. %05d pads but never truncates, so counts
	 * past 99999 print with more digits.
	 */
	public static String getUniqueTargetId() {
		synchronized(timeLock) {
			long systemTimeSecs = System.currentTimeMillis() / 1000L;
			long secsSinceStartOfDay = systemTimeSecs % 86400L;
			if (lastSecsUniqueTargetId >= secsSinceStartOfDay) {
				lastSecsUniqueTargetId++;
				secsSinceStartOfDay = lastSecsUniqueTargetId;
			} else {
				lastSecsUniqueTargetId = secsSinceStartOfDay;
			}
			return getLogonUserName() + String.format("%05d", secsSinceStartOfDay);
		}
	}

	/**
	 * Returns an empty string when not connected or when the server gives no user ID; the method
	 * synchronizes on the class.
	 */
	public static synchronized String getLogonUserName() {
		String logonUserName = "";
		if (OEServerConnection.isConnected()) {
			logonUserName = OEServerConnection.getOEUserID();
			if (logonUserName == null) {
				logonUserName = "";
			}
		}

		return logonUserName;
	}

	/**
	 * The frame is shown at once, but the dialog appears only after the login message reaches
	 * handleMessage.
	 */
	public static void main(String[] args) {
		JFrame frame = new JFrame();
		new TestPortfolioCreatePanel(frame);
		frame.setVisible( true);
	}
}
