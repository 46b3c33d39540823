/*
 * Builds a time-and-sales panel with a toolbar on top and a vertical split below it, holding a
 * quick-quote view above the trade table view (TSView). Symbol entry from the toolbar arrives
 * through symbolChanged and goes to setSymbol. setSymbol releases the previous registration,
 * registers newSymListener with the portfolio, and passes the symbol to both child views. Period
 * data and ticks are forwarded to the quick-quote view, and colour and font changes are passed to
 * both children. Layout state is stored under keys made of the layout name plus a suffix, and
 * loadLayout and saveLayout use the same keys. Portfolio events replace currentSymbolData and
 * trigger an expired-futures check.
 */
package com.rentazo.fa.view.ts;

import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.ILFieldID;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.TradeBidAskInfo;
import com.rentazo.fa.data.USNumberFormatUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.ts.TSPeriodCalcData;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.printing.NPrintable;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.ColorSchemeCollection;
import com.rentazo.fa.view.ComboViewable;
import com.rentazo.fa.view.ExpiredFuturesManager;
import com.rentazo.fa.view.ExportableComponent;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.HasSymbolTextField;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.InitialSymbolLoaded;
import com.rentazo.fa.view.LinkButton;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.SymbolTextField;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.TitleListener;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.autoroll.AutoRollExpiredFuturesUtil;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.common.ui.NSplitPane2;
import com.rentazo.fa.view.quickquote.QQContainer;
import com.rentazo.fa.view.quickquote.QQView;
import com.rentazo.fa.view.toolbar.selection.AbstractPropertyButton;
import com.rentazo.fa.view.toolbar.selection.DefaultSymbolViewPropertyModel;
import com.rentazo.fa.view.toolbar.selection.LinkedSymbolPropertyButton;
import com.rentazo.fa.view.toolbar.selection.SymbolToolBarViewButtonFactory;
import com.rentazo.fa.view.ts.TSView.TimeMode;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.table.TableModel;

public class TSParentView extends View implements ComboViewable, NPrintable,
		SymbolTextFieldChangedListener, QQContainer, ExportableComponent, HasSymbolTextField {

	/**
	 * Returned by getLayoutID to identify this kind of view in saved layouts.
	 */
	public static final String LAYOUT_ID = "TSPView";

	// ResourceHandler //
	protected static ResourceHandler theStringBundle = ResourceManager
			.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

	protected static final String TITLE = theStringBundle.getString("TS_Frame_Title");
	protected static final String MODE_LIVE = theStringBundle.getString("TS_Mode_Live");
	protected static final String MODE_BOUNDED = theStringBundle.getString("TS_Mode_Bounded");
	public static final String LINK_TOOLTIP = theStringBundle.getString("LINK_TOOL_Str");

	/**
	 * These suffixes are appended to the layout name passed to loadLayout and saveLayout, so the
	 * name "TS1" stores the symbol under "TS1Symbol" and the divider under "TS1SplitLocation".
	 */
	protected static final String SYMBOL_STRING_LID = "Symbol";
	protected static final String SHOW_TOOLBAR_LID = "show_toolbar";
	private static final String LAST_SPLIT_LOCATION_LID = "SplitLocation";
	private static final String LOAD_QQ_VIEW_LID = "LoadQQView";
	private static final String HIDE_TOOLS_LID = "HideTools";
	private static final int DEFAULT_QQUOTE_HEIGHT = 135;

	/**
	 * Raw symbol string last passed to setSymbol; getTitle falls back to it when no SymbolData is
	 * available.
	 */
	protected String symbol;
	/**
	 * Returned by the portfolio when setSymbol registers, replaced by NewSymInfoListener on events
	 * of type 1, and cleared by cleanup.
	 */
	protected SymbolData currentSymbolData;

	protected TSView tsView;
	private QQView qqView;
	protected JPanel mainPanel;

	protected Font textFont = FontList.getDefaultFont();

	// Member Data //
	protected MainFrame parentFrame;
	protected static ResourceHandler resourceHandler = ResourceManager.getResourceHandler(
			"com.rentazo.fa.resources.TSBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

	/**
	 * The same instance is registered in setSymbol and removed in cleanup, so removal matches the
	 * earlier registration.
	 */
	protected NewSymInfoListener newSymListener;

	protected NSplitPane2 verticalSplitPane;

	// Mode Combo //
	protected NJComboBox tsViewModeCB;

	/**
	 * Delegates with showLink true, so the link button is added to the classic toolbar.
	 */
	public TSParentView(MainFrame parentFrame) {
		this(parentFrame, true);
	}

	/**
	 * The order of steps matters: addComponents creates mainPanel and the toolbar, which must
	 * exist before the split pane is added to mainPanel, and both child views must exist before
	 * the colour scheme is applied.
	 */
	public TSParentView(MainFrame parentFrame, boolean showLink) {

		super();

		this.parentFrame = parentFrame;

		setMainFrame(parentFrame);

		// Set up main panel and corresponding layots manager //
		setLayout(new BorderLayout());

		tsView = new TSView(this);

		// Creates mainPanel and toolBar; in property-button mode symbolTextField and linkButton
		// stay null.
		addComponents(showLink);

		// The quick-quote view starts with the default field list and is registered for
		// font-change notifications from this view.
		qqView = new QQView(this, true, true, getDefaultQQFields());
		qqView.addFontChangeListener(this);

		// The quick-quote view scrolls vertically when needed but never horizontally.
		JScrollPane qqScrollPane = new JScrollPane(qqView,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		// Set up the split layout //
		verticalSplitPane = new NSplitPane2(JSplitPane.VERTICAL_SPLIT,
				qqScrollPane, tsView);

		// One-touch arrows let the user collapse the quick-quote area; loadLayout can also restore
		// a collapsed divider at location 0.
		verticalSplitPane.setOneTouchExpandable(true);

		verticalSplitPane.setDividerSize(8);

		mainPanel.add(verticalSplitPane, BorderLayout.CENTER);

		// Applied only after both child views are built, so the override below reaches tsView and
		// qqView as well.
		ColorScheme colorScheme = ColorSchemeCollection.getMasterList()
				.getCurrentColorScheme();

		// Now apply the color scheme //
		setCurrentColorScheme(colorScheme);

		add(mainPanel, BorderLayout.CENTER);
		// The listener may be null if neither a symbol text field nor a property model exists.
		addViewKeyListener(this, getKeyListener());

		// Created last, so setSymbol must not run before construction finishes or a null listener
		// would be registered.
		newSymListener = new NewSymInfoListener();
	}

	// field ids shown in the quick quote view by default
	private static int[] defaultFieldIDs = {3911, 3910, 3912, 3908, 3909, 3907, 3913};

	/**
	 * Builds a new field list from the static id array on every call.
	 */
	private static List<ILFieldID> getDefaultQQFields() {
		return FieldIDList.createFieldList(defaultFieldIDs);
	}

	/**
	 * Passes calculated period data to the quick-quote view; each forwarding method below guards
	 * against a null qqView.
	 */
	public void setNewPeriodData(List<TSPeriodCalcData> trades, SymbologyInfo inSymbologyInfo){

		if (qqView != null){
			qqView.setNewPeriodData(trades, inSymbologyInfo);
		}
	}

	public void clearPeriodData(){

		if (qqView != null){
			qqView.clearPeriodData();
		}
	}

	public void addPeriodTick(TSPeriodCalcData periodData, TradeBidAskInfo tradeInfo) {
		if (qqView != null){
			qqView.addPeriodTick(periodData, tradeInfo);
		}
	}

	public void removePeriodTick() {
		if (qqView != null){
			qqView.removePeriodTick();
		}
	}

	/**
	 * The base view is updated first, then the table view and the quick-quote view.
	 */
	public void setCurrentColorScheme(ColorScheme newCS) {

		super.setCurrentColorScheme(newCS);

		tsView.setCurrentColorScheme(newCS);
		if (qqView != null){
			qqView.setCurrentColorScheme(newCS);
		}

	}

	/**
	 * The table gets the font through setTableFont, while the quick-quote view gets it through its
	 * component font.
	 */
	public void setTableFont(Font newFont) {

		tsView.setTableFont(newFont);
		if (qqView != null){
			qqView.setFont(newFont);
		}

	}

	// Key Listener for commands //
	public KeyListener getKeyListener() {
		// Prefers the classic symbol field's key listener, then the property model's edit
		// listener, and otherwise returns null.
		return symbolTextField != null ? symbolTextField.getKeyListener()
				: viewPropertyModel != null ? viewPropertyModel.getEditKeyListener() : null;
	}

	/**
	 * Reads the link state from the toolbar, while setLinked writes it to the link button, which
	 * exists only in classic toolbar mode; in property-button mode setLinked does nothing.
	 */
	public int getLinked() {
		return toolBar.getLinked();
	}

	public void setLinked(int linked) {
		if (linkButton != null) linkButton.setLinked(linked);
	}

	/**
	 * Besides flipping visibility, records the choice on the parent frame and moves focus back to
	 * symbol entry.
	 */
	public void toggleToolBar() {
		boolean showBar = !toolBar.isVisible();
		toolBar.setVisible(showBar);
		this.requestSymbolTextFocus();
		this.parentFrame.setWantToolBarVisible(showBar);
	}

	public boolean isToolBarVisible() {
		return toolBar.isVisible();
	}

	/**
	 * Restores base state, link mode, toolbar visibility and tools, table settings, symbol,
	 * quick-quote settings and divider position, in that order.
	 */
	public void loadLayout(String name, SettingsData layout) {
		super.loadLayout(name, layout);

		// first dissociate the link mode of the ts data, since this is a new request and wants to be different from all the others.
		setLinked(0);

		// set the tool bar visibility
		toolBar.setVisible(parentFrame.isToolBarVisible());

		// also set the value on the link button
		int linkedValue = getLinkedValue(name, layout);
		setLinked(linkedValue);
		if (linkButton != null) linkButton.setLinked(linkedValue);

		ILFrame frame = getParentILFrame();
		if (frame instanceof MainFrame) {

			// if we are locked then we set the locked state in the toolbar
			MainFrame mainFrame = (MainFrame) frame;
			// Passes the frame's window-lock state to the toolbar, but only when the parent frame
			// is a MainFrame.
			this.toolBar.setWindowLayoutLocked(mainFrame.getIsLockedWindow());

		}

		// grab the value for the tool visibility
		String hideToolsStr = layout.get(name + HIDE_TOOLS_LID);
		if (hideToolsStr != null) {

			// parse it and set it
			boolean hideTools = hideToolsStr.trim().compareToIgnoreCase("true") == 0;
			this.toolBar.setToolsHidden(hideTools);
		}

		tsView.loadLayout(name, layout);

		// The symbol is restored only when the layout asks for symbols to be loaded and a classic
		// symbol field exists.
		if (layout.isLoadSymbol()) {
			String newSymbol = layout.get(name + SYMBOL_STRING_LID);
			if (newSymbol != null && symbolTextField != null){
				symbolTextField.setText(newSymbol, false);
			}
		}

		// load the qq view layout if one was saved
		if (qqView != null){
			// The flag defaults to false, so a layout saved without quick-quote data leaves the
			// quick-quote view unchanged.
			if (layout.getBoolean(name + LOAD_QQ_VIEW_LID, false)){
				qqView.loadLayout(name, layout);
			}
		}	

		// load up our split pane position
		String lastSplitPaneLocationString = layout.get(name + LAST_SPLIT_LOCATION_LID);
		if (lastSplitPaneLocationString != null) {

			try {
				// Values below 5 collapse the pane, so "3" becomes 0 and "120" stays 120; text
				// that cannot be parsed gives -1 and leaves the current divider in place.
				loadedVerticalSplitPaneLocation = USNumberFormatUtil.parseInt(lastSplitPaneLocationString);
				if (loadedVerticalSplitPaneLocation < 5){
					loadedVerticalSplitPaneLocation = 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
				loadedVerticalSplitPaneLocation = -1;
			}

			if (loadedVerticalSplitPaneLocation != -1) {
				this.verticalSplitPane.setDividerLocation(loadedVerticalSplitPaneLocation);
			}
		}
	}

	/**
	 * -1 means no divider position was loaded.
	 */
	private int loadedVerticalSplitPaneLocation = -1;

	/**
	 * Writes the keys that loadLayout reads, plus the "Linked" and show_toolbar entries.
	 */
	public void saveLayout(String name, SettingsData layout) {
		super.saveLayout(name, layout);

		// saving the link value..
		layout.put(name + "Linked", Integer.toString(getLinked()));

		// if we dont have symbol data then just dont save the symbol.
		if (getSymbolData() != null) {
			// The symbol is rebuilt with the exchange code from the current SymbolData before it
			// is stored, so the saved string carries that exchange.
			String layoutSymbol = getSymbolData().getSubscribedSymbolString();
			if (layoutSymbol != null){
				SymbologyInfo symbologyValue = new SymbologyInfo(layoutSymbol);
				symbologyValue.setExchangeCode(getSymbolData().getExchangeInt());
				String _layoutSymbol = symbologyValue.getSubscribedString();
				layout.put(name + SYMBOL_STRING_LID, _layoutSymbol);
			}
		}

		// save off the toolband visibility
		if (this.isToolBarVisible() == false) {
			// Stored for the layout, but loadLayout takes toolbar visibility from the parent frame
			// instead of this key.
			layout.putBoolean(name + SHOW_TOOLBAR_LID, false);
		} else {
			layout.putBoolean(name + SHOW_TOOLBAR_LID, true);
		}

		boolean hideTools = this.toolBar.isToolsHidden();
		layout.put(name + HIDE_TOOLS_LID, hideTools ? "true" : "false");

		// save off the split pane
		int location = verticalSplitPane.getDividerLocation();
		layout.put(name + LAST_SPLIT_LOCATION_LID, Integer.toString(location));

		tsView.saveLayout(name, layout);

		if (qqView != null){
			// Writes the flag that makes loadLayout restore the quick-quote settings.
			layout.putBoolean(name + LOAD_QQ_VIEW_LID, true);
			qqView.saveLayout(name, layout);
		}
	}

	/**
	 * Loads data for the new symbol by default.
	 */
	public void setSymbol(String inSymbol) {
		setSymbol(inSymbol, true);
	}

	/**
	 * A null symbol is ignored. Otherwise, the old portfolio registration is removed before the
	 * new one is made, so only one registration stays active.
	 */
	public void setSymbol(String inSymbol, boolean loadData) {

		if (inSymbol != null) {

			// cleanup data but not the model
			cleanup(false);

			symbol = inSymbol;

			// register for changes of the new symbol //
			currentSymbolData = UserData.getMasterUser().getPortfolio()
			.addSymbolChangedListener(new SymbologyInfo(symbol), newSymListener);

			tsView.setSymbol(inSymbol, loadData);
			qqView.setSymbol(inSymbol);

			// The field shows the subscribed form of the symbol; when there is no data or no
			// classic field, the table status is cleared.
			if (currentSymbolData != null && symbolTextField != null){
				symbolTextField.setText(currentSymbolData.getSubscribedSymbolString());
			} else {
				tsView.setStatus("");
			}

			if (symbolTextField != null){
				symbolTextField.selectAll();
			}
			// Refreshes the parent window title, which getTitle builds from the new symbol and the
			// pause state.
			parentFrame.updateTitle();
		}
	}

	public int getTradeBidAskFlag() {

		return tsView.getTradeBidAskFlag();
	}

	public void setMaxNumTicks(int maxNumTicks) {

		tsView.setMaxNumTicks(maxNumTicks);
	}

	public int getMaxNumTicks() {
		return tsView.getMaxNumTicks();
	}

	public void setTradeBidAskFlag(int tradeBidAskFlag) {

		tsView.setTradeBidAskFlag(tradeBidAskFlag);
	}

	public String getSymbol() {
		return symbol;
	}

	/**
	 * Full teardown, which also disposes the classic symbol field.
	 */
	public void cleanup() {

		// cleanup data AND the model
		cleanup(true);
	}

	/**
	 * With cleanupModel false, used by setSymbol, the symbol field survives and only the views and
	 * the portfolio registration are released.
	 */
	public void cleanup(boolean cleanupModel) {

		tsView.cleanup(cleanupModel);
    qqView.cleanup(cleanupModel);
		if (currentSymbolData != null) {
			UserData.getMasterUser().getPortfolio()
			.removeSymbolChangedListener(currentSymbolData, newSymListener);
			currentSymbolData = null;
		}
		
		if (cleanupModel && symbolTextField != null)
			symbolTextField.dispose();
	}

	// updates title in parent window (frames or popup windows)
	protected TitleListener titleListener;

	public void setTitleListener(TitleListener titleListener) {
		this.titleListener = titleListener;
	}

	/**
	 * With symbol "IBM" and no pause, the result is " IBM:" + TITLE + "  " + the attribute text;
	 * when paused it begins with "<PAUSED>  IBM:". An empty or null symbol gives TITLE alone.
	 */
	public String getTitle() {
		String companyName = "";
		String symbol = getSymbol();
		SymbolData sd = getCurrentSymbolData();
		if (sd != null) {
			// The text of attribute 3852, if present, is appended after the title.
			SymbolAttributeData companyNameAD = sd.getAttribute(3852);
			if (companyNameAD != null) companyName = companyNameAD.toString();
			symbol = sd.getDisplaySymbolString();
		}
		String renamedTitle = null;
		String title = renamedTitle != null ? renamedTitle : TITLE;
		if (symbol != null && symbol.length() > 0) {
			String pauseStr = "";
			if (tsView.isPaused) { pauseStr = "<PAUSED> "; }
			title =    pauseStr + " " + symbol + ":" + (renamedTitle != null ? renamedTitle : TITLE) + "  " + companyName;
		}
		return title;
	}

	public void updateTitle() {
		// The frame title is set only for TimeAndSalesFrame parents, but any registered title
		// listener is always notified.
		if (parentFrame instanceof TimeAndSalesFrame) {
			parentFrame.setTitle(getTitle());
		}
		if (titleListener != null) {
			titleListener.newTitle();
		}
	}

	public SymbolData getSymbolData() {
		return getCurrentSymbolData();
	}

	// SYMBOL
	public SymbolData getCurrentSymbolData() {
		return currentSymbolData;
	}

	// TS View
	public TSView getTSView() {
		return tsView;
	}

	protected LinkButton linkButton;

	protected SymbolTextField symbolTextField;

	protected DefaultSymbolViewPropertyModel viewPropertyModel = null;

	/**
	 * Builds one of two toolbar modes: a property-button toolbar driven by a shared model, or a
	 * classic toolbar with a label, a symbol field and an optional link button.
	 */
	private void addComponents(boolean showLink) {
		// Add components to this panel //
		mainPanel = new JPanel(new BorderLayout());

		if (ToolBar.usePropertyButtonToolBars()) {
			viewPropertyModel = new DefaultSymbolViewPropertyModel(true);
			SymbolToolBarViewButtonFactory factory = new SymbolToolBarViewButtonFactory(false, true);
			factory.setModel(viewPropertyModel);
			toolBar = new ToolBar(this, factory, viewPropertyModel);
			viewPropertyModel.addSymbolTextFieldChangedListener(this);
			toolBar.addSymbolTextFieldChangedListener(this);
		} else {

			toolBar = new ToolBar(this);

			// Add the label for the symbol chooser //
			JLabel label = new JLabel(theStringBundle.getString("Symbol_lbl"));
			label.setFont(textFont);
			toolBar.add(label);

			// Add the symbol chooser
			symbolTextField = new SymbolTextField();
			// Set it's name
			symbolTextField.setName("field.symbol");

			// Symbol entry in the field comes back to this view through symbolChanged.
			symbolTextField.addSymbolTextFieldChangedListener(this);
			symbolTextField.setFont(textFont);

			toolBar.add(symbolTextField);
			symbolTextField.setRequestFocusEnabled(true);
			linkButton = new LinkButton(this);
			linkButton.setName("link.ts");
			int addAt = 3 + 1;

			// Even when the link button is not added to the toolbar, the symbol field and the
			// toolbar still hold references to it.
			if (showLink) {
				addAt++;
				toolBar.add(linkButton, true);
			}

			symbolTextField.setLinkButton(linkButton);
			symbolTextField.setToolBar(toolBar);

			// give the tool bar a refrence to the link button
			toolBar.setLinkButton(linkButton);
		}

		// A toolbar that cannot float stays fixed in the north of mainPanel.
		toolBar.setFloatable(false);

		// Add combo box for selecting the time and sales mode
		Object[] objects = { MODE_LIVE, MODE_BOUNDED };
		// Index 0 is live and index 1 is bounded, matching the indexes setMode selects.
		tsViewModeCB = new NJComboBox<Object>(objects);
		this.tsViewModeCB.setSelectedIndex(0);
		this.tsViewModeCB.addItemListener(new ItemListener() {

			public void itemStateChanged(ItemEvent e) {
				// Only SELECTED events are handled, so the DESELECTED event that comes with each
				// change is ignored.
				if (e.getStateChange() == ItemEvent.SELECTED) {

					int index = tsViewModeCB.getSelectedIndex();
					// Going from live to bounded does not change the mode directly; it clicks the
					// ChooseDates button so a date range can be chosen first. Going from bounded
					// to live sets the mode at once, and any other pairing does nothing.
					if (tsView.getMode() == TimeMode.LIVE && index == 1) {

						// we are currently live and want to become bounded
						// so show the date chooser!
						Component chooseDateBtn = toolBar.getNamedButton("ChooseDates");
						if (chooseDateBtn instanceof JButton) {
							((JButton) chooseDateBtn).doClick();
						}
					} else if (tsView.getMode() == TimeMode.BOUNDED && index == 0) {

						// we are currently bounded and want to become live
						// so lets set it live
						tsView.setMode(TimeMode.LIVE);
					}
				}
			}
		});
		toolBar.add(tsViewModeCB);

		// Adds toolbar tools defined under "tsToolBar" in the TSBundle resources.
		toolBar.addResourceTools(resourceHandler, "tsToolBar");

		toolBar.addSeparator(new Dimension(4,16));

		Component begDateBtn = toolBar.getNamedButton("ChooseDates");
		// tricky but it works for getting action
		TSDateAction[] actions = begDateBtn.getListeners(TSDateAction.class);

		mainPanel.add(toolBar, BorderLayout.NORTH);

		toolBar.getComponentCount();
	}

	public String getLayoutID() {
		return LAYOUT_ID;
	}

	/**
	 * Nothing happens while the toolbar is hidden; otherwise focus goes to the classic field or to
	 * the toolbar's editor in property-button mode.
	 */
	public void requestSymbolTextFocus(){

		if (toolBar.isVisible()){
			if (this.symbolTextField != null) {
				this.symbolTextField.requestFocusInWindow();
			} else {
				this.toolBar.requestEditorTextFocus();
			}
		}
	}

	public void setInitialFocus(){

		this.requestSymbolTextFocus();
	}

	public void print(boolean showPreview) {

		tsView.print(showPreview);
	}

	/**
	 * Called by the symbol field or the property model; the toolbar is synced after the view has
	 * switched symbols.
	 */
	public void symbolChanged(String newSubscribeSymbol) {
		this.setSymbol(newSubscribeSymbol);
		this.toolBar.setSymbol(newSubscribeSymbol);
	}

	public void targetChanged(NTarget newTarget){
		//WE CAN DO NOTHING HERE.
	}

	/**
	 * Only changes the combo selection; the item listener then acts if the view's current mode
	 * differs from the selection.
	 */
	public void setMode(TimeMode mode) {

		switch (mode) {

		case LIVE:
			this.tsViewModeCB.setSelectedIndex(0);
			break;

		case BOUNDED:
			this.tsViewModeCB.setSelectedIndex(1);
			break;
		}
	}

	class NewSymInfoListener implements NSymbolChangedListener {

		/**
		 * Gets the particular change types that this listener is interested in.
		 * All types will be sent.
		 */
		public int getChangeTypeMask() {
			// -1 has every bit set, so the mask matches all change types.
			return -1;
		}

		/**
		 * A property of the symbol has been changed or modified.
		 */
		public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {

			// Only events of type 1 are handled.
			if (event.getType() == 1) {
				// While a layout is loading, the frame is told its initial symbol has arrived.
				if(TSParentView.this.mainFrame instanceof InitialSymbolLoaded && ExpiredFuturesManager.getInstance().isLayoutLoading()){
					((InitialSymbolLoaded)TSParentView.this.mainFrame).setIntitalSymbolLoaded(true);						
				}

				// The data is replaced before the expiry check, so the check sees the latest
				// symbol data.
				currentSymbolData = event.getSymbolData();
				checkExpiredFutures();
			}
		}
	}


	//***************************************************************************************************************//
	// QQContainer Interface Implementation
	//***************************************************************************************************************//
	public QQView getQqView(){
		return qqView;
	}

	public SymbolTextField getSymbolTextField(){
		return this.symbolTextField;
	}


	//***************************************************************************************************************//
	// Exportable Interface Implementation
	//***************************************************************************************************************//	

	public TableModel getExportableTableModel() {

		// Exports come straight from the table view's model and table.
		return tsView.model;
	}

	public JTable getExportableTable() {

		return tsView.table;
	}

	public TableModel getExportableTableModelSelected() {
		// No selection-only model is offered.
		return null;
	}

	public void exportData() {
		this.tsView.exportData();
	}

	/**
	 * Returns null rather than an empty list when there is no subscribed symbol; otherwise a
	 * one-element list.
	 */
	public List<String> getActiveSymbolDataList() {
		ArrayList<String> retval = null;
		SymbolData sd = this.getSymbolData();
		String sdStr = sd == null ? null : sd.getSubscribedSymbolString();
		if (sdStr != null) {
			retval = new ArrayList<String>(1);
			retval.add(sdStr);
		}
		return retval;
	}

	private void checkExpiredFutures() {

		// In property-button mode without a classic field, the active toolbar button is checked
		// only if it is a LinkedSymbolPropertyButton; otherwise the classic symbol field is used.
		if (ToolBar.usePropertyButtonToolBars() && getSymbolTextField() == null) {
			AbstractPropertyButton activeButton = toolBar.getActiveButton();
			if(activeButton instanceof LinkedSymbolPropertyButton) {
				AutoRollExpiredFuturesUtil.checkExpiredFutures(this, currentSymbolData, (LinkedSymbolPropertyButton) activeButton);
			}			
		} else {
			AutoRollExpiredFuturesUtil.checkExpiredFutures(this, currentSymbolData, getSymbolTextField());
		}
	}

	public void setNextSymbol(String symbol) {
		// In property-button mode, the active linked button takes the new symbol text and value,
		// is cycled, and is pushed into the model, which then drives the symbol change; other
		// button types are ignored, and classic mode calls setSymbol directly.
		if (ToolBar.usePropertyButtonToolBars() && getSymbolTextField() == null) {
			AbstractPropertyButton activeButton = toolBar.getActiveButton();
			if(activeButton instanceof LinkedSymbolPropertyButton) { 
				LinkedSymbolPropertyButton linkedSymbolPropertyButton = (LinkedSymbolPropertyButton) activeButton;
				linkedSymbolPropertyButton.setText(symbol);
				linkedSymbolPropertyButton.setValue("SymbolText", symbol);
				toolBar.cycleSelectedButton(linkedSymbolPropertyButton);
				viewPropertyModel.setButton(linkedSymbolPropertyButton, true);
			}
		} else {
			setSymbol(symbol);
		}
	}
}
