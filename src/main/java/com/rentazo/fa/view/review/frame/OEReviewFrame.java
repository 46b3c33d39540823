/*
 * A popup window that tracks the orders of one review: it stacks a toolbar over a split pane
 * holding a summary grid and a table view, and routes incoming messages into those views. show and
 * addToShow accept only messages whose field 1340 equals the review id. The first message for each
 * new order id (field 253) is recorded in orderMap, registers the event listener once, and sends a
 * data request for the review. Received events with id 1339 are deferred through InvokeLater to
 * handleReconciliationMessage, which writes messages for known orders into the table, summary and
 * header views. dispose tears down the table view and posts a ReviewClosedMessage; loadLayout and
 * saveLayout persist the view layouts and the divider position.
 */
package com.rentazo.fa.view.review.frame;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.eventbus.EventBus;
import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.USNumberFormatUtil;
import com.rentazo.fa.data.oe.FilteredMessageListener;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.positions.PositionRequeryListener;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.NSplitPane;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.common.ui.NPopup;
import com.rentazo.fa.view.common.ui.SettingsDialog;
import com.rentazo.fa.view.oe.ColumnFieldsParentViewGlassPanel;
import com.rentazo.fa.view.oe.OEAccountView;
import com.rentazo.fa.view.oe.OEFieldsView;
import com.rentazo.fa.view.oe.OESortTableColumnModel;
import com.rentazo.fa.view.oe.OESummaryGridSavable;
import com.rentazo.fa.view.oe.OESummaryNGridTable;
import com.rentazo.fa.view.oe.OETrackingHeaderView;
import com.rentazo.fa.view.oe.OEViewLogUtil;
import com.rentazo.fa.view.review.ReconTrackingBundle;
import com.rentazo.fa.view.review.ReviewMessage;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ScaleUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/**
 * Shows the tracking of the orders of a review, modeled after the Tracking Frame.
 *
 */
public class OEReviewFrame extends NPopup implements FilteredMessageListener, PositionRequeryListener {

	// bundle for toolbar
	final static ResourceHandler toolBarBundle = ResourceManager.getResourceHandler(ReconTrackingBundle.class.getName(),
			IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

	/**
	 * Passed as the popup title by the constructor.
	 */
	public static final String TITLE = "Reviewed Tracking";

	// Listens to the reconciliation messages received for the review
	private final ReconciliationExecutionListener reviewListener = new ReconciliationExecutionListener(this);

	/**
	 * Set by compareAndSet in addOrderLogExecutionListener, so reviewListener is added to
	 * EventRegistry at most once however many orders are requested.
	 */
	private final AtomicBoolean listenerAdded = new AtomicBoolean(false);

	private OETrackingHeaderView headerView;
	private ReconSummaryView summaryView;
	private OESummaryNGridTable gridTable;
	private OrderEntryDefaults oeDefaults;

	// the layout ID of this frame.
	public final String LAYOUT_ID = "OEReconF";
	/**
	 * Appended to the layout name to form the divider key, so a layout named "Main" stores its
	 * divider under "MainDividerLocation".
	 */
	private final String DIVIDER_LOCATION_LID = "DividerLocation";

	private OEMessage trackMessage;
	private OESplitPane splitPane;
	/**
	 * Built from the current time in milliseconds and handed to both OEReviewView and
	 * ReconSummaryView.
	 */
	private String frameID = "OEMessageReceivedEvent" + String.valueOf(System.currentTimeMillis());
	/**
	 * Cleared by deInit, which is why setViewFont checks it for null.
	 */
	private OEReviewView reconView = null;
	private ActionListener columnListener = null;
	private JComponent trackingMainPanel;

	// the location of the divider between the summary view and the table view.
	private int dividerLocation = 0;

	// the id of the review that is tracked by this frame
	private final int reviewID;

	private final EventBus eventBus;

	/**
	 * Creates the frame for the given review.
	 *
	 * @param parentFrame
	 *            parent frame
	 * @param reviewID
	 *            id of the tracked review
	 * @param eventBus
	 *            bus notified when the frame is closed
	 */
	public OEReviewFrame(final JFrame parentFrame, final int reviewID, final EventBus eventBus) {
		super(parentFrame, new JPanel(), 0, 0, TITLE);
		this.reviewID = reviewID;
		// Must exist before init runs, because initializeFrame places it in the split pane and
		// attaches the column menu listener to it.
		reconView = new OEReviewView(this, frameID, null);
		this.eventBus = eventBus;

		// Must be assigned before init, since initializeFrame sets its layout and adds the
		// container panel to it.
		trackingMainPanel = getComponentActual();
		init();
		// Closing is set to hide while the frame is built and switched to dispose at the end of
		// the constructor, so a later window close goes through dispose.
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		try {
			oeDefaults = OESettingsData.getClonedDefaults();
		} catch (Exception exception) {
			// A failure while loading the cloned defaults falls back to fresh defaults, so
			// getDefaults does not return null after construction.
			oeDefaults = new OrderEntryDefaults();
		}
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
	}

	/**
	 * Destroy view
	 *
	 * @see com.rentazo.fa.view.common.ui.NPopup#dispose()
	 */
	@Override
	public void dispose() {
		// The table view is disposed first, then listeners and the popup; the ReviewClosedMessage
		// posted last carries reviewID so bus subscribers can tell which review closed.
		deInit();
		uninstallListeners();
		super.dispose();
		eventBus.post(new ReviewClosedMessage(this, reviewID));
	}

	protected void uninstallListeners() {
		EventRegistry.removeListener("OEMessageReceivedEvent", this);
	}

	int getReviewID() {
		return reviewID;
	}

	public void setState(final int state) {
		getJFrame().setState(state);
	}

	/**
	 * Ignores a null message. The listener is registered before the request is sent, so responses
	 * that arrive after the request reach reviewListener.
	 */
	private void requestOrderData(final OEMessage message) {
		if (message == null) {
			return;
		}
		addOrderLogExecutionListener();

		ReviewMessage.of(message).sendRequestMessage(reviewID);

		reconView.checkReconciliationBanner();
	}

	private boolean addOrder(final OEMessage message) {
		// Field 253 is the order key here and in handleReconciliationMessage, which drops messages
		// whose key is not in orderMap.
		final String mainOrderID = message.getString(253);

		// Returns false for an order id already present, so a repeated message neither replaces
		// the stored one nor triggers another request.
		if (orderMap.get(mainOrderID) != null) // already known, nothing to add
			return false;
		else
		// is not already there
		{
			orderMap.put(mainOrderID, message);
			return true;
		}
	}

	/**
	 * Keyed by the field 253 order id; filled by addOrder and consulted by
	 * handleReconciliationMessage to filter incoming messages.
	 */
	private HashMap<String, OEMessage> orderMap = new HashMap<String, OEMessage>();
	/**
	 * These maps are each seeded with zero under a fresh clientID whenever addToShow records a new
	 * order.
	 */
	private HashMap<Integer, Integer> clientIDMap = new HashMap<Integer, Integer>();
	private HashMap<Integer, Integer> clientQuerySizeMap = new HashMap<Integer, Integer>();
	private HashMap<Integer, Integer> clientOffsetMap = new HashMap<Integer, Integer>();
	private HashMap<Integer, Integer> clientCurrentSizeMap = new HashMap<Integer, Integer>();
	private HashMap<Integer, Integer> clientCurrentCountMap = new HashMap<Integer, Integer>();

	/**
	 * Synchronized together with show, so a check-and-add for the same order cannot interleave
	 * between the two entry points.
	 */
	public synchronized void addToShow(final OEMessage message) {
		if (!isProperID(message))
			return;

		if (addOrder(message)) {
			trackMessage = message;
			// The key is the absolute value of the low 32 bits of the current time, so two orders
			// added in the same millisecond share one clientID and the second resets its entries
			// to zero.
			final int clientID = Math.abs((int) System.currentTimeMillis());
			clientIDMap.put(clientID, 0);
			clientQuerySizeMap.put(clientID, 0);
			clientOffsetMap.put(clientID, 0);
			clientCurrentSizeMap.put(clientID, 0);
			clientCurrentCountMap.put(clientID, 0);

			requestOrderData(trackMessage);
		}
	}

	/**
	 * Returns false for a null message, a missing field 1340, or a different value; with reviewID
	 * 42, only a field 1340 of 42 passes.
	 */
	private boolean isProperID(final OEMessage message) {
		// Does the message carry the id of this review?
		if (message == null)
			return false;
		final OEField idField = message.findField(1340);
		if (idField == null)
			return false;
		if (idField.getDataAsInt() != reviewID)
			return false;
		return true;
	}

	/**
	 * Registered under "OEMessageReceivedEvent"; doEvent casts every event it receives to
	 * OEMessageReceivedEvent.
	 */
	private class ReconciliationExecutionListener extends EREventListener {

		/**
		 * Constructor accepts a target frame.
		 */
		public ReconciliationExecutionListener(final Object target) {
			super(target);
		}

		@Override
		public String toString() {
			return MoreObjects.toStringHelper(getClass()).add("name", "OEReconFrameListener").add("target", target)
					.toString();
		}

		@Override
		public void doEvent(final EventObject evt) {

			final OEMessage message = ((OEMessageReceivedEvent) evt).getMessage();

			if (message == null)
				return;

			// Only message id 1339 is forwarded from events; case 55 in
			// handleReconciliationMessage is reached only when that public method is called
			// directly.
			if (message.getID() == 1339) {

				// The handling is deferred through InvokeLater rather than done inside doEvent.
				new InvokeLater() {

					@Override
					public void run() {
						handleReconciliationMessage(message);

					}
				}.invoke();
			}
		}
	}

	/**
	 * Holds the single field 19; isReconciliationMessage only checks that the message carries it.
	 */
	private static final ImmutableList<Integer> requiredFields = ImmutableList.of(19);

	private boolean isReconciliationMessage(final OEMessage message) {

		final OEField symbol = message.findField(requiredFields.get(0));

		return symbol != null;
	}

	/**
	 * Drops messages with no order id, an order id not in orderMap, or no field 19. Ids 55 and
	 * 1339 write to all three views, differing only in which view is written first; other ids are
	 * ignored.
	 */
	public void handleReconciliationMessage(final OEMessage message) {
		// Does this message belong to our order

		final String mainOrderID = message.getString(253);

		if (mainOrderID == null) {
			return;
		}

		if (orderMap.get(mainOrderID) == null) // Order ID does not match for this message
			return;
		final MessageTableRowAdaptor rowAdaptor = new MessageTableRowAdaptor(message);
		if (isReconciliationMessage(message)) {
			switch (message.getID()) {
			case 55:

				reconView.writeMessage(rowAdaptor);
				summaryView.writeMessage(message);
				headerView.writeMessage(message);
				break;
			case 1339:

				summaryView.writeMessage(message);
				reconView.writeMessage(rowAdaptor);
				headerView.writeMessage(message);
				break;

			default:
				break;

			}

		}
	}

	/**
	 * Null-safe at both the view and the column model; asks the model to announce a sort change.
	 */
	public void sortView(final OEAccountView oeAccountView) {

		if (oeAccountView == null) {
			return;
		}

		final OESortTableColumnModel columnModel = oeAccountView.getColumnModel();

		if (columnModel == null) {
			return;
		}

		columnModel.notifySortChanged();
	}

	public void init() {
		setLocation(0, 0);

		initializeFrame();

		// The frame is placed at 0,0 and then centered on the parent only if the parent is on
		// screen.
		if (parentFrame.isShowing())
			ViewUtil.centerOnParent(getJFrame(), getContentPane());
		setResizable(true);
	}

	public void initializeFrame() {
		Font accountFont;
		headerView = new OETrackingHeaderView();
		summaryView = new ReconSummaryView(this, frameID);
		// The header view is the only entry, so the grid table renders just that view.
		final List<OESummaryGridSavable> summaryGridVector = new Vector<OESummaryGridSavable>();
		summaryGridVector.add(headerView);

		// The default font derived at a scaled size of 10 is shared by the grid table and the
		// summary view.
		accountFont = FontList.getDefaultFont().deriveFont((float) ScaleUtil.deriveSize(10));

		gridTable = new OESummaryNGridTable(summaryGridVector);
		gridTable.setFont(accountFont);
		gridTable.setNameWidth(140);
		gridTable.setTotalWidth(215);
		summaryView.setFont(accountFont);
		final JScrollPane summaryScroll = new JScrollPane(gridTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		splitPane = new OESplitPane(SwingConstants.HORIZONTAL, summaryScroll, reconView);
		final ToolBar toolBar = new ToolBar(reconView);
		toolBar.addResourceTools(toolBarBundle, "reconTrackingToolbar", false, false);
		toolBar.setFloatable(false);

		initColumnMenuItemListener();

		trackingMainPanel.setOpaque(true);
		trackingMainPanel.setLayout(new BorderLayout());

		final JPanel containerPanel = new JPanel();
		containerPanel.setLayout(new BorderLayout());
		containerPanel.add(toolBar, BorderLayout.NORTH);
		containerPanel.add(splitPane, BorderLayout.CENTER);
		containerPanel.setMinimumSize(new Dimension(200, 100));
		trackingMainPanel.add(containerPanel, BorderLayout.CENTER);

		// Initial size is 666 by 300 before any saved layout is applied.
		setSize(new Dimension(666, 300));

		final AbstractButton closeBox = getCloseBox();
		// Without a close box the method ends here, skipping only the selection-clearing listener
		// below.
		if (closeBox == null)
			return;

		closeBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// Clicking the close box clears the table selection.
				reconView.getTableView().getSelectionModel().clearSelection();
			}
		});
	}

	public void deInit() {
		// Returns at once once deInit has already run, so a second call is harmless.
		if (reconView == null)
			return;

		reconView.dispose();
		reconView = null;
	}

	public synchronized void show(final OEMessage message) {
		if (!isProperID(message))
			return;

		trackMessage = message;

		summaryView.setVisible(true);
		gridTable.setVisible(true);
		// The divider is first set to the saved location and then to 60, so after show it ends at
		// 60; the top component is replaced by summaryView instead of the scrolled grid.
		splitPane.setDividerLocation(dividerLocation);
		splitPane.setOneTouchExpandable(false);
		splitPane.setTopComponent(summaryView);
		splitPane.setDividerLocation(60);

		reconView.clearTable();
		reconView.setVisible(true);
		summaryView.writeMessage(message);

		super.setVisible(true);
		// Runs after the popup is made visible; it records the order and requests data only when
		// the order id is new.
		addToShow(message);

	}

	// Add the reconciliation listener when first used.
	private void addOrderLogExecutionListener() {
		// compareAndSet flips the flag atomically, so concurrent first calls still register only
		// once.
		if (listenerAdded.compareAndSet(false, true)) {
			EventRegistry.addListener("OEMessageReceivedEvent", reviewListener);
		}
	}

	public void setViewFont(final Font font) {
		if (font == null)
			return;

		if (reconView != null)
			reconView.setFont(font);
		if (summaryView != null)
			summaryView.setFont(font);
	}

	/**
	 * Delegates only to the table and summary views and does not call the superclass setFont.
	 */
	@Override
	public void setFont(final Font font) {
		if (font == null)
			return;

		setViewFont(font);
	}

	/**
	 * Creates a custom NSplitPane with defaults.
	 */
	class OESplitPane extends NSplitPane {
		public OESplitPane(final int newOrientation, final Component newLeftComponent, final Component newRightComponent) {
			super(newOrientation, newLeftComponent, newRightComponent);
			// Defaults: no continuous layout during drags, one-touch arrows enabled, an 8-pixel
			// divider.
			setContinuousLayout(false);
			setOneTouchExpandable(true);
			setDividerSize(8);
		}
	}

	public OrderEntryDefaults getDefaults() {
		return oeDefaults;
	}

	public OEFieldsView[] getFieldViewList() {
		// The table view is the only field view exposed for the column dialog.
		return new OEFieldsView[] { reconView };
	}

	/**
	 * clear row selections in the view
	 */
	public void clearRowSelections() {
		reconView.clearSelectedRows();
	}

	/**
	 * Load the layout for the view.
	 */
	@Override
	public void loadLayout(final String name, final SettingsData layout) {

		// The popup, the table view and the summary view each load from the same name and settings
		// before the divider is restored.
		super.loadLayout(name, layout);

		reconView.loadLayout(name, layout);

		summaryView.loadLayout(name, layout);

		// get location from name + DIVIDER_LOCATION_LID
		final String dividerLocationString = layout.get(name + DIVIDER_LOCATION_LID);

		// A missing or empty divider entry keeps the current dividerLocation and splitter
		// position.
		if (Strings.isNullOrEmpty(dividerLocationString))
			return;

		// The parsed value is also kept in dividerLocation, which show applies before moving the
		// divider to 60.
		dividerLocation = USNumberFormatUtil.parseInt(dividerLocationString);

		splitPane.setDividerLocation(dividerLocation);
	}

	/**
	 * save the layout for the view.
	 */
	@Override
	public void saveLayout(final String name, final SettingsData layout) {

		super.saveLayout(name, layout);

		reconView.saveLayout(name, layout);

		summaryView.saveLayout(name, layout);

		// Stores the current divider as text, so a divider at 120 is saved as "120" under name
		// plus "DividerLocation".
		layout.put(name + DIVIDER_LOCATION_LID, Integer.toString(splitPane.getDividerLocation()));

	}

	protected void initColumnMenuItemListener() {
		columnListener = new ColumnMenuItemHandler();
		reconView.addEditMenuActionListener(columnListener);
	}

	class ColumnMenuItemHandler implements ActionListener {
		@Override
		public void actionPerformed(final ActionEvent e) {
			final String cmd = e.getActionCommand();

			// Every other edit-menu command is ignored.
			if (!cmd.equals("Select Fields..."))
				return;

			// Snapshots the current column order and widths as the dialog's starting values.
			final Properties defaults = getCurrentColumnLayout(new Properties());

			// get (all) the account views
			final OEAccountView[] viewList = getTabAccountViews();
			// instantiate our custom glass pane
			final MyColumnFieldsParentView colDefaults = new MyColumnFieldsParentView(viewList, defaults);
			colDefaults.setTitle("Reconciliation Tracking Select Fields");

			final SettingsDialog aDialog = new SettingsDialog(OEReviewFrame.this, getContentPane(), colDefaults);
			aDialog.setVisible(true);
		}
	}

	/** Fills the given properties with the current column layout of the view. */
	protected Properties getCurrentColumnLayout(final Properties props) {
		// With a view id of "X", the column order goes under "X.order", widths under "X.widths",
		// and "default.tab" names "X"; default.tab is also written into oeDefaults.
		final String colString = OEViewLogUtil.getColumnsByString(reconView.getColumnObjects());
		final String widthString = OEViewLogUtil.getNumberArrayByString(reconView.getColumnWidths().toArray());
		props.setProperty(reconView.getViewID() + ".order", colString);
		props.setProperty(reconView.getViewID() + ".widths", widthString);
		props.setProperty("default.tab", reconView.getViewID());
		oeDefaults.setProperty(null, "default.tab", reconView.getViewID());

		// add summary
		props.setProperty("account.view.summary.grid.order", gridTable.getColumnOrderAsString());
		props.setProperty("account.view.summary.grid.widths", gridTable.getColumnWidthAsString());

		return props;
	}

	/** Get all the current Views as AccountViews. */
	private OEAccountView[] getTabAccountViews() {
		return new OEAccountView[] { reconView };
	}

	class MyColumnFieldsParentView extends ColumnFieldsParentViewGlassPanel {
		public MyColumnFieldsParentView(final OEFieldsView[] viewList, final Properties defaults) {
			super(viewList, getJFrame(), defaults);
		}

		public void setDefaultCard(final String viewID) {
			// set the selected card
			columnDefaults.setDefaultCard(viewID);
		}

		/**
		 * Dispose and cancel do nothing for this panel.
		 */
		@Override
		public void dispose() {
		}

		@Override
		public void doCancelClicked() {
		}

		@Override
		public void doOkClicked() {
			// Saves the dialog's choices into the frame's shared defaults, closes, then reloads
			// the column layout from those defaults into the table view.
			final OrderEntryDefaults props = getDefaults();
			saveDefaults(props);
			close();
			// lets load the newly saved column layout!
			setCurrentColumnLayout(props);
		}
	}

	public void setCurrentColumnLayout(final OrderEntryDefaults props) {
		reconView.loadColumnDefaults(props);
	}

	public ActionListener getActionListener() {
		// Returns the installed handler, or a new unattached one when none has been installed.
		return (columnListener == null ? new ColumnMenuItemHandler() : columnListener);
	}

	/**
	 * These listener callbacks have no effect in this frame.
	 */
	@Override
	public void initiateRequery() {
	}

	@Override
	public void setCollectionID(final int collectionID) {
	}

	@Override
	public void filteredMessage(final OEMessage message) {
	}
}
