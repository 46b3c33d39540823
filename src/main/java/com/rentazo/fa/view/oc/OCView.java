/*
 * Builds the option chain window. It has a symbol toolbar, a quote grid, and a master table of
 * call, put and strike tables under an expiration tab strip; in combo style a montage and an
 * options ticket sit below. State flows through an OCDataStateModel: user actions on the level
 * combos, expiration combo, tabs and toolbar push settings or selections into the model. The
 * model's events return through OptionDataStateListener to handleUpdateDataState, which rebuilds
 * the expiration combo and tabs and reselects the matching entry. The inOCDataModelEvent flag
 * tells the listeners whether a change came from the model or from the user, so the two paths do
 * not feed each other. Levels, fonts, preferences and divider positions are written by saveLayout
 * and restored by loadLayout, and divider placement is deferred through the Swing event queue.
 */
package com.rentazo.fa.view.oc;

import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.ILFieldID;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.flags.FlagImageCache;
import com.rentazo.fa.data.oc.OCGreekOptionManager;
import com.rentazo.fa.data.oc.OCGreekOptions;
import com.rentazo.fa.data.oc.OptionChain;
import com.rentazo.fa.data.oc.OptionConflictData;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionExerciseTypeBitSet;
import com.rentazo.fa.data.oc.OptionRootData;
import com.rentazo.fa.data.oc.OptionTypeBitSet;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OETradeMessage;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.event.ObjectReadyListener;
import com.rentazo.fa.event.qw.ChangeAllFieldEvent;
import com.rentazo.fa.event.qw.ChangeOneFieldEvent;
import com.rentazo.fa.printing.NPrintable;
import com.rentazo.fa.printing.PDFPrint;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.resources.oc.OCBundle;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.ColorSchemeCollection;
import com.rentazo.fa.view.ComboViewable;
import com.rentazo.fa.view.DockingLayout;
import com.rentazo.fa.view.HelpAction;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.LinkButton;
import com.rentazo.fa.view.LinkedComponent;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.NSplitPane;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.NeboParent;
import com.rentazo.fa.view.SymbolSettable;
import com.rentazo.fa.view.SymbolTextField;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.TitleListener;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewContainer;
import com.rentazo.fa.view.ViewMenu;
import com.rentazo.fa.view.banner.BanneredPanel;
import com.rentazo.fa.view.common.ui.NSplitPane2;
import com.rentazo.fa.view.future.spreads.FutureContract;
import com.rentazo.fa.view.gridtable.NGridTableComponent;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.editor.LAFOptionTypeColors;
import com.rentazo.fa.view.mm.MMParentView;
import com.rentazo.fa.view.mm.MMView;
import com.rentazo.fa.view.mm.MMViewContainer;
import com.rentazo.fa.view.oe.OEMasterView;
import com.rentazo.fa.view.oe.OEToolBar;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.consolidator.actions.CreateTargetDialog;
import com.rentazo.fa.view.oe.consolidator.actions.TargetTradeType;
import com.rentazo.fa.view.oe.options.OptionsTicket;
import com.rentazo.fa.view.preferences.MDPrefsPanelOptionTypes;
import com.rentazo.fa.view.quickquote.QQContainer;
import com.rentazo.fa.view.quickquote.QQView;
import com.rentazo.fa.view.toolbar.selection.AbstractPropertyButton;
import com.rentazo.fa.view.toolbar.selection.LinkedPropertyButton;
import com.rentazo.fa.view.toolbar.selection.LinkedSymbolPropertyButton;
import com.rentazo.fa.view.util.ClickTradingLevelIUtil;
import com.rentazo.fa.view.util.ClickTradingUtil;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

import net.infonode.tabbedpanel.Tab;
import net.infonode.tabbedpanel.TabAdapter;
import net.infonode.tabbedpanel.TabLayoutPolicy;
import net.infonode.tabbedpanel.TabStateChangedEvent;
import net.infonode.tabbedpanel.titledtab.TitledTab;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Besides being a view, this class is the Supplier of the create-target dialog that init hands to
 * every call and put table. Through get, all those tables share one dialog instance until it is
 * closed.
 */
public class OCView extends View implements SymbolSettable, ComboViewable, QQContainer, NPrintable, MMViewContainer, SymbolTextFieldChangedListener,
		LinkedComponent, Supplier<CreateTargetDialog> {
	private static final Logger log = LoggerFactory.getLogger(OCView.class);
	private static final String LAYOUT_ID = "OCView";
	/**
	 * Suffixes appended to the layout id given to loadLayout and saveLayout, so each saved window
	 * keeps its own entries, for example id + "SplitL" for the quote grid divider.
	 */
	private static final String LAST_SPLIT_LOCATION_LID = "SplitL";
	private static final String LAST_BOTTOM_SPLIT_LOCATION_LID = "BottomSplitL";
	private static final String LAST_BIG_SPLIT_LOCATION_LID = "BigSplitL";
	private static final String HIDE_TOOLS_LID = "HideTools";
	private static final String LEVEL_LID = "CLevel";
	private static final String QUICK_ACCESS_LEVEL_LID = "CQuickLevel";

	/**
	 * Bundle for the shared strings used below (level names, exchange names, titles, menu items);
	 * resourceHandler supplies the toolbar tool resources.
	 */
	private static final ResourceHandler theStringBundle = ResourceManager
			.getResourceHandler(IdeaLinkBundle.class.getName(), IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

	private static final ResourceHandler resourceHandler = ResourceManager.getResourceHandler(OCBundle.class.getName(),
			IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

	/**
	 * Same as the two-argument constructor with showLink true.
	 */
	public OCView(MainFrame parent) {
		this(parent, true);
	}

	public OCView(MainFrame parent, boolean showLink) {
		parentFrame = parent;
		OCView.this.defaultFont = LAFSettings.getThemeFont();
		currentFont = defaultFont;
		setMainFrame(parent);
		// The model is created and the listener registered before init runs, because init builds
		// the toolbar, ticket and tables on top of this model.
		ocDataModel = new OCDataStateModel(this);
		ocDataModel.addOCDataStateListener(ocDataStateListener);
		// Model notifications are held while init builds the components that the listener touches.
		// They are resumed in the finally block, so an exception thrown by init cannot leave the
		// model permanently silent.
		ocDataModel.pauseNotifications();
		try {
			init(showLink);
		} finally {
			ocDataModel.resumeNotifications();
		}
	}

	/**
	 * Pairs a component with the role it plays in the chain (quote grid, call side or put side);
	 * getFieldViews returns a list of these.
	 */
	public static class OCViewType {
		private final OCType type;
		private final JComponent viewComponent;

		public enum OCType {
			/**
			 * CALL and PUT share the display text "Call/Put", so only the enum constant tells the
			 * two sides apart.
			 */
			QQUOTE("QuickQuote"), CALL("Call/Put"), PUT("Call/Put");

			private final String display;

			private OCType(String display) {
				this.display = display;
			}

			public String getDisplay() {
				return display;
			}
		}

		public OCViewType(OCType type, JComponent viewComponent) {
			super();
			this.type = type;
			this.viewComponent = viewComponent;
		}

		public OCType getType() {
			return type;
		}

		public JComponent getViewComponent() {
			return viewComponent;
		}
	}

	/**
	 * Order is fixed: the quote grid, the main call table, the main put table, then every quick
	 * access call table, then every quick access put table. With two quick access expirations per
	 * side this gives 3 + 2 + 2 = 7 entries.
	 */
	public List<OCViewType> getFieldViews() {
		List<OCViewType> fieldViews = Lists.newArrayList();
		fieldViews.add(new OCViewType(OCViewType.OCType.QQUOTE, getQqView()));
		fieldViews.add(new OCViewType(OCViewType.OCType.CALL, masterTable.getCallTable()));
		fieldViews.add(new OCViewType(OCViewType.OCType.PUT, masterTable.getPutTable()));
		for (OCTable table : masterTable.getQuickAccessCallTables()) {
			fieldViews.add(new OCViewType(OCViewType.OCType.CALL, table));
		}
		for (OCTable table : masterTable.getQuickAccessPutTables()) {
			fieldViews.add(new OCViewType(OCViewType.OCType.PUT, table));
		}
		return fieldViews;
	}

	/**
	 * addComponents must run first because it creates mainPanel, the toolbar and the three combos
	 * used below. The combo action listeners are attached only near the end, so the default
	 * selections made while building do not reach setStrikeLevels or the model.
	 */
	protected void init(boolean showLink) {
		setLayout(new BorderLayout());
		addComponents(showLink);
		JPanel mainViewPanel = new JPanel(new BorderLayout());
		JPanel ocViewPanel = new JPanel(new BorderLayout());
		// The tab strip carries no visible content (ExpirationDateItemNoPanel has zero size), so
		// its preferred height is reduced by the content border insets. For example, top 2 and
		// bottom 2 take 4 pixels off; when the look and feel reports no insets, 4 is removed
		// directly.
		expirationDateTabPane = new NTabbedPane() {
			@Override
			public Dimension getPreferredSize() {
				Dimension pref = super.getPreferredSize();
				Insets tabAreaInsets = UIManager.getInsets("TabbedPane.contentBorderInsets");
				if (tabAreaInsets != null) {
					pref.height -= (tabAreaInsets.top + tabAreaInsets.bottom);
				} else {
					pref.height -= 4;
				}
				return pref;
			}
		};

		// Starts hidden; setupExpireTabPane shows it when expirations are displayed as tabs.
		expirationDateTabPane.setVisible(false);
		expirationDateTabPane.setTabLayoutPolicy(TabLayoutPolicy.SCROLLING);
		expirationDateTabPane.setEnabled(true);
		expirationDateTabPane.setBorder(BorderFactory.createEmptyBorder(1, 0, 0, 0));
		expirationDateTabPane.setFocusable(false);
		ocViewPanel.add(expirationDateTabPane, BorderLayout.NORTH);
		{
			// init casts parentFrame to OCFrame here and again through the quick access names, so
			// any other MainFrame fails this cast.
			String quickAccessLayoutName = ((OCFrame) parentFrame).getQuickAccessLayoutName();
			String quickAccessOCFrameName = ((OCFrame) parentFrame).getQuickAccessOCFrameName();
			masterTable = new OCMasterTable(this, quickAccessLayoutName, quickAccessOCFrameName);
			// Each call and put table, including the quick access ones, receives this view as
			// supplier, so they all open the same dialog returned by get.
			masterTable.getPutTable().setCreateTargetDialogSupplier(this);
			masterTable.getCallTable().setCreateTargetDialogSupplier(this);
			for (OCTable table : masterTable.getQuickAccessCallTables()) {
				table.setCreateTargetDialogSupplier(this);
			}
			for (OCTable table : masterTable.getQuickAccessPutTables()) {
				table.setCreateTargetDialogSupplier(this);
			}
			ocViewPanel.add(masterTable, BorderLayout.CENTER);
		}

		bannerPanel = new BanneredPanel(ocViewPanel);
		bannerPanel.setMiscBackground(Color.RED);
		// Clicking the misc banner (which the expiration rebuild fills with FILTERED_DATA_WARNING)
		// opens the option chain conflict dialog of the model.
		bannerPanel.addMouseListener2(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				ocDataModel.displayOptionChainConflictDialog(null, true);
			}
		}, BanneredPanel.BannerType.MISC);

		mainViewPanel.add(bannerPanel, BorderLayout.CENTER);

		// The quote grid starts with the field list from getDefaultQQFields. Its scroll pane never
		// scrolls horizontally, so columns must fit the width.
		qqView = new QQView(this, true, false, getDefaultQQFields());
		qqView.getGridTableBody().setName("gridtable.optionchain");
		JScrollPane qqScrollPane = new JScrollPane(qqView, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		qqViewMasterTableSplitPane = new NSplitPane2(JSplitPane.VERTICAL_SPLIT, qqScrollPane, mainViewPanel);
		qqViewMasterTableSplitPane.setOneTouchExpandable(true);
		qqViewMasterTableSplitPane.setDividerSize(8);
		// lastQQMasterTableSpitPaneLocation starts at 65 pixels and is later replaced from the
		// layout or from the current divider.
		qqViewMasterTableSplitPane.setDividerLocation(lastQQMasterTableSpitPaneLocation);

		// The ticket shares ocDataModel with the chain. Any exception while starting it is logged
		// and construction continues, so the rest of the window is still built.
		ticket = new OptionsTicket(parentFrame, OptionsTicket.WindowStyle.COMPONENT, ocDataModel);
		try {
			OEToolBar toolbar = ticket.getToolBar();
			if (toolbar != null && toolbar.getLinkButton() != null) {
				toolbar.getLinkButton().setVisible(false);
			}
			// mainFrame is cast to NeboParent, so the frame must implement it for the ticket to
			// start.
			ticket.startView((NeboParent)mainFrame);
			ticket.removeTicketIcons(true, true, true, true);
			if (ticket.getSymbolTextField() != null) {
				ticket.getSymbolTextField().setLinkedToolBar(toolBar);
			}
		} catch (Exception e) {
			log.error("unable to start oe view", e);
		}

		oeMasterView = new OEMasterView(null, ticket, null, true, parentFrame.getFrameType());
		oeMasterView.setCurrentView(OEMasterView.OPTION_VIEW, false);

		ticketViewContainter = new ViewContainer();
		ticketViewContainter.setView(oeMasterView);
		ticketViewContainter.setLocked(OESettingsData.isLockedOrderPanel());
		// The lock button on the ticket toolbar appears only when the order panel is locked and
		// the locked-mode setting equals 3. Its action relocks both the ticket and the montage
		// through lockPanel.
		if (OESettingsData.isLockedOrderPanel() && OESettingsData.getLockedOrderPanelMode() == 3) {
			ToolBar toolBar = ticket.getToolBar();
			if (toolBar != null) {
				toolBar.setLockTicketButtonVisible(true);
				toolBar.setLockMethod((c) -> lockPanel(true));
			}
		}

		// Ticket icons are removed a second time after the ticket has been placed in its
		// container.
		ticket.removeTicketIcons(true, true, true, true);
		// The roots-or-dates display mode is pushed to both the ticket and the model, so that both
		// list expirations the same way as this view.
		ticket.setDisplayAsRoots(generalOptionPreferences.getDisplayAsRoots());
		ocDataModel.setDisplayAsRoots(generalOptionPreferences.getDisplayAsRoots());

		// The override makes locking the montage also lock the ticket container, so the two panels
		// in the bottom half always lock together.
		mmParentView = new MMParentView(parentFrame, true, false, false) {
			@Override
			public void setPanelLocked(boolean newLocked) {
				super.setPanelLocked(newLocked);
				ticketViewContainter.setLocked(newLocked);
			}
		};

		// The montage's own toolbar starts hidden; toggleToolBar can bring it back when the
		// montage has focus.
		if (mmParentView.isToolBarVisible()) {
			mmParentView.toggleToolBar();
		}
		mmParentView.lockSpinners(OESettingsData.isLockedOrderPanel());

		// Layout tree in combo style: mainSplitPane (vertical) holds the quote grid and master
		// table split on top, and the montage and ticket split below.
		mmViewTicketSplitPane = new NSplitPane(JSplitPane.HORIZONTAL_SPLIT, mmParentView, ticketViewContainter);
		mmViewTicketSplitPane.setOneTouchExpandable(true);
		mmViewTicketSplitPane.setDividerLocation(lastMMViewTicketSplitLocation);
		mmViewTicketSplitPane.setDividerSize(8);

		mainSplitPane = new NSplitPane(JSplitPane.VERTICAL_SPLIT, qqViewMasterTableSplitPane, mmViewTicketSplitPane);
		mainSplitPane.setOneTouchExpandable(true);
		mainSplitPane.setDividerLocation(defaultMainSplitLocation);
		mainSplitPane.setDividerSize(8);
		// A resize weight of 1 gives all extra height to the top half when the window grows; the
		// bottom keeps its size.
		mainSplitPane.setResizeWeight(1);

		// Standard style mounts only the upper split pane. The montage and ticket still exist and
		// can be swapped in later by setIsComboStyle.
		if (isComboStyle()) {
			mainPanel.add(mainSplitPane, BorderLayout.CENTER);
			log.debug("Options started in Combo style");
		} else {
			mainPanel.add(qqViewMasterTableSplitPane, BorderLayout.CENTER);
			log.debug("Options started in Standard style");
		}

		add(mainPanel, BorderLayout.CENTER);

		expirationDateCB.addActionListener(expirationDateListener);
		levelCB.addActionListener(levelListener);
		quickAccessLevelCB.addActionListener(quickLevelListener);
		// The lock state is mirrored both ways. A lock property change on the ticket layer locks
		// or unlocks the montage spinners, and a change on the spinners does the same for the
		// ticket container.
		ticketViewContainter.addPropertyChangeListenerToJLayer((evt) -> {
			if (evt.getNewValue() instanceof Boolean) {
				mmParentView.lockSpinners((Boolean)evt.getNewValue());
			}
		});
		mmParentView.addPropertyChangeListenerToSpinners(evt -> {
			if (evt.getNewValue() instanceof Boolean) {
				ticketViewContainter.setLocked((Boolean)evt.getNewValue());
			}
		});
		mmParentView.setLockedMethod((c) -> mmParentView.setPanelLocked(true));

		// The main strike table header hosts the full level combo and the expiration combo. Quick
		// access strike tables share the same expiration combo but use the shorter quick access
		// level combo.
		masterTable.getStrikeTable().setHeaderEditors(levelCB, expirationDateCB);
		for (OCStrikeTable table : masterTable.getQuickAccessStrikeTables()) {
			table.setHeaderEditors(quickAccessLevelCB, expirationDateCB);
		}
		addViewKeyListener(this, toolBar);
		setCurrentColorScheme(ColorSchemeCollection.getMasterList().getCurrentColorScheme());
		setCurrentFont(defaultFont);

		// setupPopupMenu needs qqView, masterTable and toolBar to exist, since it registers its
		// mouse listener on them; setupLinkage needs the ticket and montage.
		setupPopupMenu();

		setupLinkage();
	}

	/**
	 * The menu has Options, Select Fields (delegating to the quote grid), the shared View menu,
	 * and a Help item only when the user has feature 58 enabled.
	 */
	protected void setupPopupMenu() {
		popupMenu = new NPopupMenu();
		popupMenu.setFont(menuFont);
		JMenuItem optionsMI = new JMenuItem(OCView.OPTIONS_MENU_ITEM);
		popupMenu.add(optionsMI);
		optionsMI.setFont(menuFont);
		optionsMI.setActionCommand("preferences");
		OCOptionAction optionAction = new OCOptionAction();
		optionAction.setOcView(this);
		optionsMI.addActionListener(optionAction);

		JMenuItem selectFieldsMI = new JMenuItem("Select Fields...");
		popupMenu.add(selectFieldsMI);
		selectFieldsMI.addActionListener(qqView.getSelectFieldsListener());
		selectFieldsMI.setFont(menuFont);

		viewMenu = new ViewMenu(this);
		popupMenu.add(viewMenu);

		if (UserData.getMasterUser().isFeatureEnabled(58)) {
			popupMenu.add(new JSeparator());
			JMenuItem helpMI = new JMenuItem(OCView.HELP_MENU_ITEM);
			helpMI.setFont(menuFont);
			HelpAction helpAction = new HelpAction();
			helpAction.setSource(this);
			helpMI.addActionListener(helpAction);
			popupMenu.add(helpMI);
		}
		// The listener goes through the overridden addMouseListener below, so it lands on the
		// child components rather than on this panel.
		menuListener = new PopupMenuListener();
		addMouseListener(menuListener);
	}

	/**
	 * Routes the listener to the master table, the quote grid and the toolbar instead of this
	 * panel, so right-clicks on those children open the popup. It may only be called after init
	 * has created all three.
	 */
	@Override
	public synchronized void addMouseListener(MouseListener l) {
		masterTable.addMouseListener(l);
		qqView.setMouseListener(l);
		toolBar.addMouseListener(l);
	}

	public MMParentView getMontage() {
		return mmParentView;
	}

	/**
	 * Returns the linked value of the selected property button when it is a LinkedPropertyButton,
	 * otherwise 0. saveLayout stores this value under id + "Linked".
	 */
	@Override
	public int getLinked() {
		int linked = 0;
		{
			AbstractPropertyButton selectedButton = toolBar.getSelectedPropertyButton();
			if (selectedButton instanceof LinkedPropertyButton) {
				linked = ((LinkedPropertyButton)selectedButton).getLinkedValue();
			}
		}
		return linked;
	}

	@Override
	public void setLinked(int linked) {
	}

	@Override
	public void setInitialFocus() {
		toolBar.requestEditorTextFocus();
	}

	/**
	 * Unlike setInitialFocus, focus is only requested while the toolbar is visible.
	 */
	public void requestSymbolTextFocus() {
		if (toolBar.isVisible()) {
			toolBar.requestEditorTextFocus();
		}
	}

	@Override
	public SymbolTextField getSymbolTextField() {
		return null;
	}

	/**
	 * Order matters: levels and quick access level are restored and pushed to the combos first,
	 * then the master table, quote grid, montage and preferences. Preference-driven fields and
	 * divider locations come after, and notifySettingsChanged runs last so the model receives the
	 * final values once.
	 */
	@Override
	public void loadLayout(String id, SettingsData data) {
		super.loadLayout(id, data);
		setLinked(0); // OC is never linked to a view. Property buttons take care of binding
		oeMasterView.loadLayout(id, data);

		// Integer.MAX_VALUE is the show-all level and is used when the layout has no saved level.
		int newLevel = data.getInt(id + OCView.LEVEL_LID, Integer.MAX_VALUE);

		currentQuickAccessLevel = data.getInt(id + OCView.QUICK_ACCESS_LEVEL_LID, DEFAULT_QUICK_ACCESS_LEVEL);
		// The stored quick access level is used directly as the combo index, so a default of 2
		// selects index 2.
		quickAccessLevelCB.setSelectedIndex(currentQuickAccessLevel);

		currentLevel = newLevel;
		// Because currentLevel is assigned before the combo is moved, the level listener that
		// fires finds the same value in setStrikeLevels and does not notify the model a second
		// time.
		selectStrikeLevel(currentLevel);

		masterTable.loadLayout(id, data);

		qqView.loadLayout(id, data);
		mmParentView.loadLayout(id, data);
		// Older layouts may need their option type settings migrated before
		// generalOptionPreferences reads them on the next line.
		MDPrefsPanelOptionTypes.checkOptionTypesNeedMigrated(this, id, data);
		generalOptionPreferences.loadLayout(id, data);
		ticket.setDisplayAsRoots(generalOptionPreferences.getDisplayAsRoots());
		ocDataModel.setDisplayAsRoots(generalOptionPreferences.getDisplayAsRoots());

		// The combo flag comes from the preferences just loaded, and setIsComboStyle then rebuilds
		// mainPanel to match it.
		final boolean combo = isComboStyle();
		setIsComboStyle(combo);

		centerMask = generalOptionPreferences.getCenterMask();
		updateCenterMaskDisplay();
		defExpMonths = generalOptionPreferences.getDefaultExpirationMonths();
		displayAsTabs = generalOptionPreferences.getDisplayAsTabs();
		displayAsRoots = generalOptionPreferences.getDisplayAsRoots();
		displayQuickAccess = generalOptionPreferences.getDisplayQuickAccess();
		quickAccessExpirations = generalOptionPreferences.getQuickAccessExpirations();
		ocDataModel.setNumberOfContracts(generalOptionPreferences.getNumberOfContracts());
		masterTable.setHideFutureOptionRows(generalOptionPreferences.getHideFutureOptionRows());

		// The master table only switches between its normal and quick access views when the loaded
		// preference differs from what it currently shows.
		masterTable.setQuickAccessFromPreferences(displayQuickAccess, quickAccessExpirations);
		if (displayQuickAccess != masterTable.isQuickAccessSelected()) {
			masterTable.switchMPViews(displayQuickAccess);
		}

		setupExpireTabPane(displayAsTabs);

		Font newFont = data.getFont(id, defaultFont);
		setCurrentFont(newFont);

		lastQQMasterTableSpitPaneLocation = data.getInt(id + LAST_SPLIT_LOCATION_LID, lastQQMasterTableSpitPaneLocation);

		// Bottom and big split locations are read only in combo style. An absent big location
		// yields -1, which marks it as unknown.
		if (combo) {
			lastMainSplitLocation = data.getInt(id + LAST_BIG_SPLIT_LOCATION_LID, -1);
			lastMMViewTicketSplitLocation = data.getInt(id + LAST_BOTTOM_SPLIT_LOCATION_LID, lastMMViewTicketSplitLocation);
		}
		// The toolbar is changed only when the layout contains the key; layouts without it keep
		// the current toolbar state.
		String showToolbar = data.get(id + SHOW_TOOLBAR);
		if (showToolbar != null) {
			if (showToolbar.compareToIgnoreCase(TRUE_STR) == 0) {
				viewMenu.setToolBarCheckBox(true);
				showToolBar();
			} else {
				viewMenu.setToolBarCheckBox(false);
				hideToolBar(); // we only want the OC toolbar hidden, not both
			}
		}

		String hideToolsStr = data.get(id + HIDE_TOOLS_LID);
		if (hideToolsStr != null) {
			boolean hideTools = hideToolsStr.trim().compareToIgnoreCase(TRUE_STR) == 0;
			toolBar.setToolsHidden(hideTools);
		}
		// The loaded locations are copied into the layout* fields so
		// updateSplitPaneLayoutLocations can reapply them later, for example after docking.
		layoutQQMasterTableSpitPaneLocation = lastQQMasterTableSpitPaneLocation;

		layoutMMViewTicketSplitLocation = lastMMViewTicketSplitLocation;

		layoutMainSplitLocation = lastMainSplitLocation;

		// Applied through the event queue because divider locations set before the panes are laid
		// out would be overridden by the first layout pass.
		updateSplitPaneLocationsLater(lastQQMasterTableSpitPaneLocation, lastMMViewTicketSplitLocation, lastMainSplitLocation, true);

		notifySettingsChanged();
	}

    /**
     * A layoutQQMasterTableSpitPaneLocation of -1 means no layout has been loaded, and nothing is
     * done. When the view is docked, a one-shot 200 ms timer delays the reapply to give the
     * docking container time to settle.
     */
    public void updateSplitPaneLayoutLocations() {
		if (layoutQQMasterTableSpitPaneLocation != -1) {
			if (ILFrame.isDocking(this)) {
				Timer timer = new Timer(200, new ActionListener() {
                    @Override
					public void actionPerformed(ActionEvent e) {
						updateSplitPaneLocationsLater(layoutQQMasterTableSpitPaneLocation, layoutMMViewTicketSplitLocation, layoutMainSplitLocation, true);

					}
				});
				timer.setRepeats(false);
				timer.start();
			} else {
				updateSplitPaneLocationsLater(layoutQQMasterTableSpitPaneLocation, layoutMMViewTicketSplitLocation, layoutMainSplitLocation, true);
			}
		}
	}

	/**
	 * Two nested invokeLater calls let pending layout events run before any divider moves. In
	 * combo style a third deferral sets the upper divider after the main and bottom ones.
	 * isLoadLayoutRelated is true for layout loads and false when preferences change, and only
	 * then is the master table's own split reapplied.
	 */
	private void updateSplitPaneLocationsLater(final int last, final int lastBottom, final int lastBig, final boolean isLoadLayoutRelated) {
		SwingUtilities.invokeLater(new Runnable() {
            @Override
			public void run() {
				SwingUtilities.invokeLater(new Runnable() {
                    @Override
					public void run() {
						lastQQMasterTableSpitPaneLocation = last;
						lastMMViewTicketSplitLocation = lastBottom;
						lastMainSplitLocation = lastBig;

						if (isComboStyle()) {
							mainSplitPane.setDividerLocation(lastMainSplitLocation);
							mmViewTicketSplitPane.setDividerLocation(lastMMViewTicketSplitLocation);
							SwingUtilities.invokeLater(new Runnable() {
								@Override
								public void run() {
									lastQQMasterTableSpitPaneLocation = last;
									qqViewMasterTableSplitPane.setDividerLocation(lastQQMasterTableSpitPaneLocation);
									mmParentView.initSplitterLocationsLater();
									// make sure this takes effect after the component becomes visible
									if (isLoadLayoutRelated) {
										masterTable.updateSplitPaneLayoutLocation();
									}
								}
							});
						} else {
							qqViewMasterTableSplitPane.setDividerLocation(lastQQMasterTableSpitPaneLocation);
							// make sure this takes effect after the component becomes visible
							if (isLoadLayoutRelated) {
								masterTable.updateSplitPaneLayoutLocation();
							}
						}
					} // end of run()
				}); // end of invokeLater first Runnable ...
			} // end of run()
		});
	}

	/**
	 * Current divider positions are read back into the last* fields before being written, so the
	 * saved values are also the ones reused on the next style change. Bottom and big splits are
	 * written only in combo style.
	 */
	@Override
	public void saveLayout(String id, SettingsData data) {
		super.saveLayout(id, data);
		masterTable.saveLayout(id, data);
		qqView.saveLayout(id, data);
		mmParentView.saveLayout(id, data);
		data.put(id + LEVEL_LID, Integer.toString(currentLevel));
		data.put(id + QUICK_ACCESS_LEVEL_LID, Integer.toString(currentQuickAccessLevel));
		oeMasterView.saveLayout(id, data);
		data.put(id + "Linked", Integer.toString(getLinked()));
		data.putFont(id, currentFont);
		generalOptionPreferences.saveLayout(id, data);
		lastQQMasterTableSpitPaneLocation = qqViewMasterTableSplitPane.getDividerLocation();
		data.put(id + LAST_SPLIT_LOCATION_LID, Integer.toString(lastQQMasterTableSpitPaneLocation));
		if (isComboStyle()) {
			lastMMViewTicketSplitLocation = mmViewTicketSplitPane.getDividerLocation();
			data.put(id + LAST_BOTTOM_SPLIT_LOCATION_LID, Integer.toString(lastMMViewTicketSplitLocation));
			lastMainSplitLocation = mainSplitPane.getDividerLocation();
			data.put(id + LAST_BIG_SPLIT_LOCATION_LID, Integer.toString(lastMainSplitLocation));
		}

		// Toolbar visibility and tools-hidden are saved as "true" or "false" strings, matching the
		// case-insensitive comparisons in loadLayout.
		if (!isToolBarVisible()) {
			data.put(id + SHOW_TOOLBAR, FALSE_STR);
		} else {
			data.put(id + SHOW_TOOLBAR, TRUE_STR);
		}

		boolean hideTools = toolBar.isToolsHidden();
		data.put(id + HIDE_TOOLS_LID, hideTools ? TRUE_STR : FALSE_STR);
	}

	@Override
	public void cleanup() {
		cleanup(true);
	}

	/**
	 * cleanup(false) runs on every underlier change and only drops the current symbol and resets
	 * the quote grid. cleanup(true) also disposes the toolbar, detaches and disposes the model,
	 * and tears down the ticket, montage, order view and create-target dialog. After that the
	 * ticket is null.
	 */
	public void cleanup(boolean cleanHeavyStuff) {
		if (currentSymbolData != null) {
			currentSymbolData = null;
		}
		if (cleanHeavyStuff) {
			masterTable.cleanup(cleanHeavyStuff);
		}
		qqView.cleanup(cleanHeavyStuff);
		if (cleanHeavyStuff) {
			toolBar.dispose();
			if (ocDataModel != null && ocDataStateListener != null) {
				ocDataModel.removeOCDataStateListener(ocDataStateListener);
				ocDataModel.dispose();
			}
			if (ticket != null) {
				ticket.cleanup(cleanHeavyStuff);
				ticket = null;
			}
			if (mmParentView != null) {
				mmParentView.cleanup(cleanHeavyStuff);
			}
			oeMasterView.dispose();
			createTargetOptional.ifPresent(Window::dispose);
			createTargetOptional = Optional.empty();
			// Tabs received the toolbar as a key listener when the expiration lists were built, so
			// it is detached here.
			for (int i = 0; i < expirationDateTabPane.getTabCount(); i++) {
				Tab tab = expirationDateTabPane.getTabAt(i);
				tab.removeKeyListener(toolBar);
			}
		}
	}

	protected TitleListener titleListener;

	@Override
	public void setTitleListener(TitleListener tl) {
		titleListener = tl;
	}

	/**
	 * The title takes the form symbol + ":" + TITLE + two spaces + the text of attribute 3852 when
	 * a symbol is shown. It falls back to TITLE alone when there is no symbol data or the display
	 * symbol is empty.
	 */
	@Override
	public String getTitle() {
		String companyName = "";
		String symbol = null;
		SymbolData sd = currentSymbolData;
		if (sd != null) {
			symbol = sd.getDisplaySymbolString();
			SymbolAttributeData companyNameAD = sd.getAttribute(3852);
			if (companyNameAD != null) {
				companyName = companyNameAD.toString();
			}
		}
		String title = TITLE;
		if (symbol != null && symbol.length() > 0) {
			title = symbol + ":" + TITLE + "  " + companyName;
		}
		return title;
	}

	/**
	 * The frame title is set only when the host is an OCFrame; a registered TitleListener is
	 * notified either way.
	 */
	@Override
	public void updateTitle() {
		if (parentFrame instanceof OCFrame) {
			parentFrame.setTitle(getTitle());
		}
		if (titleListener != null) {
			titleListener.newTitle();
		}
	}

	public void setCurrentFont(Font font) {
		currentFont = font;
		changeFont(currentFont);
	}

	/**
	 * Font changes stop at the options ticket and the montage, whose fonts are managed separately
	 * in combo style. Every other child gets the new font through the base class.
	 */
	@Override
	public void changeFont(Component comp, Font font) {
		if (comp instanceof OptionsTicket) {
			// OC font change handled separately for combo
			return;
		}
		if (comp instanceof MMParentView) {
			// OC font change handled separately for combo
			return;
		}
		super.changeFont(comp, font);
	}

	@Override
	public void setCurrentColorScheme(ColorScheme cs) {
		super.setCurrentColorScheme(cs);
		qqView.setCurrentColorScheme(cs);
		masterTable.setCurrentColorScheme(cs);
	}

	/**
	 * Creates the toolbar bound to the model, and creates the combos before any listener is
	 * attached. The expiration combo starts with just the All in list item, and the level combos
	 * get their default indexes.
	 */
	private void addComponents(boolean showLink) {
		mainPanel = new JPanel(new BorderLayout());
		OptionSymbolToolBarViewButtonFactory toolBarFactory = new OptionSymbolToolBarViewButtonFactory(true, false, generalOptionPreferences.getLinkOutBoundDefault());
		toolBarFactory.setModel(ocDataModel);
		toolBar = new ToolBar(this, toolBarFactory, ocDataModel);
		toolBar.addSymbolTextFieldChangedListener(this);

		expirationDateCB = new ExpirationDateCB();
		// The prototype value fixes the combo width from a sample date string instead of measuring
		// every item.
		expirationDateCB.setPrototypeDisplayValue("25/MAY/09 ");
		expirationDateCB.setName("field.month");
		expirationDateCB.setFont(currentFont);
		expirationDateCB.setMaximumRowCount(20);
		expirationDateCB.addItem(new ExpirationDateItem(ALL_IN_LIST, null));

		levelCB = new JComboBox<String>(levels);
		levelCB.setName("field.level");
		levelCB.setFont(currentFont);
		levelCB.setMaximumRowCount(20);
		// levelCB indexes are level + 1 (index 0 is show all and index 1 is at the money), so
		// index 6 selects level 5, matching DEFAULT_AT_THE_MONEY_LEVEL.
		levelCB.setSelectedIndex(6); // default 5 levels

		quickAccessLevelCB = new JComboBox<String>(quickAccess_Levels);
		quickAccessLevelCB.setName("quick.access.level");
		quickAccessLevelCB.setFont(currentFont);
		quickAccessLevelCB.setMaximumRowCount(6);
		// The quick access list has no show-all entry, so index 2 selects the third item,
		// TWO_STRING.
		quickAccessLevelCB.setSelectedIndex(2); // default 2 levels

		toolBar.addResourceTools(resourceHandler, "ocToolBar");

		centerMaskDisplay = new JLabel();
		centerMaskDisplay.setForeground(Color.BLUE);
		updateCenterMaskDisplay();

		mainPanel.add(toolBar, BorderLayout.NORTH);

	}

	@Override
	public String getLayoutID() {
		return OCView.LAYOUT_ID;
	}

	@Override
	public QQView getQqView() {
		return qqView;
	}

	/**
	 * Field ids for the initial quote grid columns, turned into ILFieldID objects by
	 * getDefaultQQFields.
	 */
	private static int defaultFieldIDs[] = { 116, 3845, 3847, 35, 34, 3853, 104, 108, 3858, 118, 3856, 3921 };

	protected static final String EMPTY_STRING = "";
	/**
	 * This text is both the label of the first combo item and the key isAllInList compares
	 * against, case-insensitively.
	 */
	private static final String ALL_IN_LIST = OCView.theStringBundle.getString("OCS_AllInList_String");

	private static List<ILFieldID> getDefaultQQFields() {
		return FieldIDList.createFieldList(defaultFieldIDs);
	}

	/**
	 * Size of mainPanel recorded by resetLastBigSplitLocation; setIsComboStyle compares it with
	 * the current size to decide whether the saved divider still fits.
	 */
	private Dimension lastSize = null;

	/**
	 * Only meaningful in combo style, where mainSplitPane is showing; it captures both the panel
	 * size and the divider position.
	 */
	public void resetLastBigSplitLocation() {
		if (isComboStyle()) {
			lastSize = mainPanel.getSize();
			lastMainSplitLocation = mainSplitPane.getDividerLocation();
		}
	}

	/**
	 * Moves qqViewMasterTableSplitPane between mainPanel and the top of mainSplitPane, since a
	 * Swing component can have only one parent. The flag is stored in the preferences first, so
	 * isComboStyle reflects the new style during the move.
	 */
	public void setIsComboStyle(boolean isCombo) {
		generalOptionPreferences.setComboStyle(isCombo);
		if (isCombo) {
			mainPanel.remove(qqViewMasterTableSplitPane);
			mainSplitPane.setLeftComponent(qqViewMasterTableSplitPane);
			mainPanel.add(mainSplitPane);
			boolean sizeChanged = false;
			Dimension dim = mainPanel.getSize();
			if (lastSize != null && !dim.equals(lastSize)) {
				sizeChanged = true;
			}
			// When the panel was resized since the last snapshot, or no positive location is
			// known, the divider is placed later at 60 percent of the height. That proportional
			// position needs a laid-out size. The result is stored back as the new last location.
			if (sizeChanged || lastMainSplitLocation <= 0) {
				// no usable saved location yet, so place the divider once it is shown
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						mainSplitPane.setDividerLocation(0.6);
						lastMainSplitLocation = mainSplitPane.getDividerLocation();
					}
				});
			} else {
				mainSplitPane.setDividerLocation(lastMainSplitLocation);
			}
			log.debug("Options set to Combo style");
		} else {
			mainPanel.remove(mainSplitPane);
			mainPanel.add(qqViewMasterTableSplitPane);
			log.debug("Options set to Standard style");
		}
	}

	/**
	 * Style lives in generalOptionPreferences, so replacing the preferences object through
	 * setGeneralOptionPreferences changes the answer.
	 */
	public boolean isComboStyle() {
		return generalOptionPreferences.isComboStyle();
	}

	/**
	 * A fresh window with no property buttons gets one linked button with link value 1. It is
	 * outbound only if the preference says so. Entering edit mode and selecting the button are
	 * deferred until the toolbar is shown.
	 */
	@Override
	public void initDefaults() {
		if (toolBar != null && toolBar.getPropertyButtonCount() == 0) {
			// Create and add one linked button
			final LinkedPropertyButton newButton = toolBar.createLegacyLinkedButton();
			newButton.setLinkedOn(true);
			newButton.setLinkedOn_Outbound(false);
			if (generalOptionPreferences.getLinkOutBoundDefault()) {
				newButton.setLinkedOn_Outbound(true);
			}
			newButton.setLinkedValue(1);
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					newButton.setEditMode(true);
					newButton.setButtonSelected(true);
				}
			});
		}
		// quick access is off by default for the normal option window
		displayQuickAccess = false;
		// Quick access starts off, with 4 expirations configured for when it is turned on.
		quickAccessExpirations = 4;
		masterTable.setQuickAccessFromPreferences(displayQuickAccess, quickAccessExpirations);
		if (displayQuickAccess != masterTable.isQuickAccessSelected()) {
			masterTable.switchMPViews(displayQuickAccess);
		}
	}

	/**
	 * Saving goes through the shared greek option manager, so other chains looking up the same
	 * symbols see the change.
	 */
	public void setGreekOptions(OCGreekOptions newOptions) {
		OCGreekOptionManager.getMasterManager().addGreekOptionAndSave(newOptions);
	}

	/**
	 * With a current symbol, the options are looked up by the selected call, put and underlier,
	 * then updated with those symbols and the days to expiry. Without a symbol, the manager's
	 * entry for three null keys is returned instead.
	 */
	public OCGreekOptions getGreekOptions() {
		OCGreekOptions greekOptions = null;
		SymbolData symbolData = currentSymbolData;
		if (symbolData != null) {
			String underlierString = symbolData.getSecurityID();
			String callString = masterTable.getCurrentSelectedCallSymbolString();
			String putString = masterTable.getCurrentSelectedPutSymbolString();
			int daysToExpire = masterTable.getCurrentSelectedDaysToExpire();
			greekOptions = OCGreekOptionManager.getMasterManager().findGreekOptions(callString, putString, underlierString);
			greekOptions.setUnderlierSymbolString(underlierString);
			greekOptions.setCallOptionString(callString);
			greekOptions.setPutOptionString(putString);
			greekOptions.setOptionDaysToExpire(daysToExpire);
		}
		if (greekOptions == null) {
			greekOptions = OCGreekOptionManager.getMasterManager().findGreekOptions(null, null, null);
		}
		return greekOptions;
	}

	private OptionsTicket ticket;

	private MMParentView mmParentView;

	/**
	 * In combo style the toggle follows keyboard focus: the ticket toolbar if focus is in the
	 * ticket, the montage toolbar if it is in the montage. Otherwise it goes by the source type,
	 * and only then to this view's own toolbar. Showing the ticket toolbar also refreshes its
	 * accounts.
	 */
	@Override
	public void toggleToolBar(Object source) {
		if (isComboStyle()) {
			Component focusedComp = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
			if (focusedComp != null) {
				if (OptionsTicket.contains(ticket, focusedComp)) {
					ticket.toggleToolBar(false);
					if (ticket.isToolBarVisible()) {
						ticket.getToolBar().updateAccounts();
					}
				} else if (MMParentView.contains(mmParentView, focusedComp)) {
					mmParentView.toggleToolBar();
				} else {
					if (source instanceof OEView) {
						ticket.toggleToolBar(false);
						if (ticket.isToolBarVisible()) {
							ticket.getToolBar().updateAccounts();
						}
					} else if (source instanceof MMView) {
						mmParentView.toggleToolBar();
					} else {
						super.toggleToolBar(this);
					}
				}
			} else {
				super.toggleToolBar(this);
			}
		} else {
			super.toggleToolBar(this);
		}
	}

	/**
	 * Prints every JTable of the master table plus the quote grid, titled with the display symbol
	 * or an empty string when no symbol is loaded.
	 */
	@Override
	public void print(boolean isPreview) {
		List<JTable> tableList = masterTable.getJTables();
		String symbolString = "";
		if (currentSymbolData != null) {
			symbolString = currentSymbolData.getDisplaySymbolString();
		}
		PDFPrint.instance().printOptions(tableList, qqView.getGridTableBody(), symbolString, true);
	}

	/**
	 * Both press and release are checked, because Swing reports the popup trigger on press on some
	 * platforms and on release on others.
	 */
	private class PopupMenuListener extends MouseAdapter {
		@Override
		public void mousePressed(MouseEvent me) {
			showPopup(me);
		}

		@Override
		public void mouseReleased(MouseEvent me) {
			showPopup(me);
		}

		/**
		 * Clicks on the toolbar never open the chain menu. When click trading is enabled and the
		 * grid column under the click is enabled for it, the click belongs to click trading and
		 * the menu is suppressed.
		 */
		private void showPopup(MouseEvent me) {
			if (me.getSource() instanceof ToolBar) {
				return;
			}
			boolean clickTradingEnabledForColumn = false;
			OrderEntryDefaults defaultsClone = OESettingsData.getClonedDefaults();
			if (ClickTradingUtil.isClickTradingEnabled(defaultsClone)) {
				Point point = me.getPoint();
				NGridTableComponent nGridTableComponent = qqView.getGridTableBody().findComponent(point);
				if (null != nGridTableComponent) {
					JComponent nameComp = nGridTableComponent.getNameComponent();
					if (nameComp instanceof JLabel) {
						String columnName = ((JLabel)nameComp).getText();
						clickTradingEnabledForColumn = ClickTradingLevelIUtil.isColumnEnabledForClickTrading(columnName);
					}
				}
			}
			if (!clickTradingEnabledForColumn) {
				if (me.isPopupTrigger() && popupMenu != null) {
					popupMenu.show(me.getComponent(), me.getX(), me.getY());
				}
			}
		}
	}

	/**
	 * The montage and the ticket live inside this window, so their link buttons lose all listeners
	 * and are internally disabled. Their symbol fields are also unhooked from each other, which
	 * stops either from relinking outside the chain.
	 */
	private void setupLinkage() {
		LinkButton mmLinkButton = mmParentView.getLinkButton();
		LinkButton optionsTicketLinkButton = ticket.getToolBar().getLinkButton();
		SymbolTextField mmSymbolTextField = mmParentView.getSymbolTextField();
		SymbolTextField optionsTicketSymbolTextField = ticket.getSymbolTextField();
		// Remove all links...
		if (mmLinkButton != null) {
			mmLinkButton.removeAllLinkButtonChangedListeners();
		}
		if (optionsTicketLinkButton != null) {
			optionsTicketLinkButton.removeAllLinkButtonChangedListeners();
		}
		if (mmSymbolTextField != null && optionsTicketSymbolTextField != null) {
			mmSymbolTextField.removeSymbolTextFieldChangedListener(optionsTicketSymbolTextField);
			optionsTicketSymbolTextField.removeSymbolTextFieldChangedListener(mmSymbolTextField);
		}
		if (mmLinkButton != null) {
			mmLinkButton.setInternalDisabled(true);
		}
		if (optionsTicketLinkButton != null) {
			optionsTicketLinkButton.setInternalDisabled(true);
		}
	}

	private void setupExpireTabPane(boolean visible) {
		setupExpireTabPane(visible, false);
	}

	/**
	 * Showing tabs disables the expiration editor in the strike table headers and hiding them
	 * enables it, so exactly one expiration control is active. The tab listener is attached only
	 * while the tabs are visible.
	 */
	private void setupExpireTabPane(boolean visible, boolean quickAccessChanged) {
		boolean isVisible = expirationDateTabPane.isVisible();
		expirationDateTabPane.setVisible(visible);
		masterTable.getStrikeTable().setExpirationHeaderEnabled(!visible);
		for (OCStrikeTable table : masterTable.getQuickAccessStrikeTables()) {
			table.setExpirationHeaderEnabled(!visible);
		}
		if (visible) {
			expirationDateTabPane.addTabListener(expirationDateTabListener);
			if (isVisible != visible || quickAccessChanged) {
				// The All in list entry exists only in the combo, not in the tabs, so the tab
				// count is compared against that offset. The first tab is selected later, once the
				// tab pane has laid out, and the combo is moved to the same item.
				int allOffset = isAllInListPresent() ? 1 : 0;
				if (expirationDateTabPane.getTabCount() > allOffset || (quickAccessChanged && displayQuickAccess)) {
					// select the first tab once the tab pane has been laid out
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							Tab tab = expirationDateTabPane.getTabAt(0);
							expirationDateTabPane.setSelectedTab(tab);
							JComponent comp = tab.getContentComponent();
							if (comp instanceof ExpirationDateItemNoPanel) {
								ExpirationDateItem data = ((ExpirationDateItemNoPanel)comp).getData();
								if (data != null) {
									expirationDateCB.setSelectedItem(data);
								}
							}
						}
					});
				}
			}
		} else {
			expirationDateTabPane.removeTabListener(expirationDateTabListener);
		}
		// An empty visible strip gets a placeholder tab, and the current font is applied to any
		// tabs just added.
		checkExpirationTabCount();
		View.changeFontStatic(expirationDateTabPane, currentFont);
	}

	public LinkButton getLinkButton() {
		return null;
	}

	public void readjustTicker() {
		boolean ADJUST = false;
		if (ADJUST && (!isDockingLayout() || isUnDockedAndOnlyView()) && isComboStyle()) {
			int splitPaneHeight = mainSplitPane.getHeight();
			int ticketHeight = oeMasterView.getHeight();
			Dimension ticketPref = oeMasterView.getPreferredSize();
			if (ticketHeight != ticketPref.height) {
				Insets insets = mainSplitPane.getInsets();
				int dividerSize = mainSplitPane.getDividerSize();
				int newLocation = splitPaneHeight - dividerSize - ticketPref.height - insets.top - insets.bottom - 1;
				if (newLocation < 0) {
					newLocation = 0;
				}
				mainSplitPane.setDividerLocation(newLocation);
			}
			mainSplitPane.invalidate();
			mainSplitPane.validate();
		}
	}

	public boolean isDockingLayout() {
		return ILFrame.isDocking(this);
	}

	/**
	 * True only in a docking layout whose container reports this view as its only floating child;
	 * any non-docking frame returns false.
	 */
	public boolean isUnDockedAndOnlyView() {
		if (isDockingLayout()) {
			ILFrame frame = View.getParentILFrame(this);
			if (frame != null) {
				DockingLayout layout = (DockingLayout)frame.getContainerLayout();
				if (layout != null && layout.isOnlyFloatingChild()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The warning applies only when the root-conflicts feature is enabled (the default when
	 * unset), data is present and a conflict exists. The combo must then hold nothing, or for a
	 * non-future underlier only the All in list item. Example: a stock chain whose combo holds
	 * just All in list returns true.
	 */
	public boolean isAllDataBeingFiltered() {
		boolean dataFiltered = false;
		SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
		SettingsData settings = settingsCollection.get("OPTION_ROOT_CONFLICTS_SETTINGS");
		if (settings != null) {
			dataFiltered = settings.getBoolean("FeatureEnabled", true);
		}
		if (dataFiltered && ocDataModel.isDataPresent() && ocDataModel.isOptionChainConflictPresent()) {
			// only the "all in list" entry (or nothing) is left after filtering
			dataFiltered = expirationDateCB.getItemCount() == 0
					|| (!ocDataModel.isFutureUnderlier() && expirationDateCB.getItemCount() == 1);
		} else {
			dataFiltered = false;
		}
		return dataFiltered;
	}

	public GeneralOptionPreferences getGeneralOptionPreferences() {
		return generalOptionPreferences;
	}

	/**
	 * A selected option root overrides the preferences whether or not the chain shows roots.
	 */
	public OptionTypeBitSet getOptionTypeBitSet() {
		OptionRootData rootData = ocDataModel.getSelectedOptionRoot();
		if (rootData != null) {
			return OptionRootData.getOptionTypeBitSet(rootData);
		}
		return generalOptionPreferences.getOptionTypeBitSet();
	}

	/**
	 * The root's exercise type is used only in roots mode and only when it is zero or more; a
	 * negative value falls back to the preferences.
	 */
	public OptionExerciseTypeBitSet getExerciseTypeBitSet() {
		if (generalOptionPreferences.getDisplayAsRoots()) {
			OptionRootData rootData = ocDataModel.getSelectedOptionRoot();
			if (rootData != null && rootData.getRootExerciseType() >= 0) {
				return OptionRootData.getExerciseTypeBitSet(rootData);
			}
		}
		return generalOptionPreferences.getExerciseTypeBitSet();
	}

	/**
	 * Priority: a positive exchange on the selected root, then the chain's filter exchange, and -1
	 * when there is no chain.
	 */
	public int getFilterExchange() {
		OptionRootData rootData = ocDataModel.getSelectedOptionRoot();
		if (rootData != null && rootData.getRootExchange() > 0) {
			return rootData.getRootExchange();
		}
		if (ocDataModel.getOptionChain() != null) {
			return ocDataModel.getOptionChain().getFilterOptionExchange();
		}
		return -1;
	}

	public OptionConflictData getCurrentOptionConflictData() {
		OptionChain optionChain = ocDataModel.getOptionChain();
		if (optionChain != null) {
			return optionChain.getUserSelectedConflictData();
		}
		return null;
	}

	/**
	 * Applies a new preferences object. The toolbar factory is updated before the fields are
	 * replaced. Display modes are compared with the old ones to decide what to reset. The
	 * expiration selection is cleared, the tables and tabs are rebuilt, and the model is reloaded
	 * on the event queue.
	 */
	public void setGeneralOptionPreferences(GeneralOptionPreferences generalOptionPreferences) {
		ticket.setDisplayAsRoots(generalOptionPreferences.getDisplayAsRoots());
		ocDataModel.setDisplayAsRoots(generalOptionPreferences.getDisplayAsRoots());
		OptionSymbolToolBarViewButtonFactory factory = (OptionSymbolToolBarViewButtonFactory)toolBar.getButtonFactory();
		factory.setLinkOutboundByDefault(generalOptionPreferences.getLinkOutBoundDefault());
		this.generalOptionPreferences = generalOptionPreferences;
		setIsComboStyle(isComboStyle());
		centerMask = generalOptionPreferences.getCenterMask();
		updateCenterMaskDisplay();
		defExpMonths = generalOptionPreferences.getDefaultExpirationMonths();
		// Switching between tabs and combo, or between dates and roots, makes the old selection
		// meaningless, so the combo goes back to its first item and All in list becomes the
		// remembered choice.
		boolean resetExpireSelection = displayAsTabs != generalOptionPreferences.getDisplayAsTabs()
				|| displayAsRoots != generalOptionPreferences.getDisplayAsRoots();
		displayAsTabs = generalOptionPreferences.getDisplayAsTabs();
		displayAsRoots = generalOptionPreferences.getDisplayAsRoots();
		boolean oldDisplayQuickAccess = displayQuickAccess;
		displayQuickAccess = generalOptionPreferences.getDisplayQuickAccess();
		int oldQuickAccessExpirations = quickAccessExpirations;
		quickAccessExpirations = generalOptionPreferences.getQuickAccessExpirations();
		boolean quickAccessChanged = oldDisplayQuickAccess != displayQuickAccess
				|| oldQuickAccessExpirations != quickAccessExpirations;
		masterTable.setQuickAccessFromPreferences(displayQuickAccess, quickAccessExpirations);
		if (resetExpireSelection) {
			lastNonNullSelectionWasAllInList = true;
			if (!displayAsTabs && expirationDateCB.getItemCount() > 0) {
				expirationDateCB.setSelectedIndex(0);
			}
		}
		// Clearing the model's expiration and root makes the next data event pick a selection that
		// fits the new settings.
		ocDataModel.setSelectedExpirationAndRoot(null, null);
		ocDataModel.setNumberOfContracts(generalOptionPreferences.getNumberOfContracts());
		masterTable.setHideFutureOptionRows(generalOptionPreferences.getHideFutureOptionRows());
		// Only a changed expiration count rebuilds the quick access tables. New strike tables then
		// need the quick level and expiration combos attached again.
		if (oldQuickAccessExpirations != quickAccessExpirations) {
			masterTable.adjustQuickAccessExpirationsTables();
			for (OCStrikeTable table : masterTable.getQuickAccessStrikeTables()) {
				table.setHeaderEditors(quickAccessLevelCB, expirationDateCB);
			}
		}
		// The tab listener is removed so switching the master table view does not fire tab
		// selections; setupExpireTabPane re-adds it when tabs are visible.
		expirationDateTabPane.removeTabListener(expirationDateTabListener);
		masterTable.switchMPViews(displayQuickAccess);
		setupExpireTabPane(displayAsTabs, quickAccessChanged);
		notifySettingsChanged();
		masterTable.calculateAndSetSelectedOptions(true);
		// Deferred so the rebuilt components are in place. Property data on the toolbar is
		// cleared, and when an underlier is loaded the model is cleared and reloaded from the
		// selected linked button.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				updateTitle();
				toolBar.clearAllPropertyData();
				if (ocDataModel.getUnderlierSymbolData() != null) {
					ocDataModel.clearAll();
					AbstractPropertyButton selectedButton = toolBar.getSelectedPropertyButton();
					if (selectedButton instanceof LinkedPropertyButton) {
						ocDataModel.setButton(selectedButton, true);
					}
				}
			}
		});
		updateSplitPaneLocationsLater(lastQQMasterTableSpitPaneLocation, lastMMViewTicketSplitLocation, lastMainSplitLocation, false);
	}

	/**
	 * Sets the ticket layout style for the clicked view type; the custom ticket key is stored only
	 * for the custom style with a non-empty key. The trade target arrives through a callback, and
	 * only then are the click trading defaults applied to the ticket.
	 */
	public void updateOptionTicketFromClickTrading(final OrderEntryDefaults defaults, final SymbolData symbolData, final String columnName,
			String viewType, final int sideType, final boolean alsoLoad, final String price, final String size, String customTicketKey,
			boolean openPaused, final boolean cursorOverBuySell, final int clickTradingLevel) {
		String optionsStyle = ClickTradingUtil.getOptionStyle(viewType);
		defaults.setProperty(null, "oe.view.optionsLayoutStyle", optionsStyle);
		if (optionsStyle.equalsIgnoreCase("styleCustom") && customTicketKey != null && !customTicketKey.isEmpty()) {
			defaults.setProperty(null, "oe.view.options.customTicketKey", customTicketKey);
		}
		ticket.updateDefaults(defaults, false);
		ticket.setClickTradingSymbolCycled(true);
		ticket.setLaunchedByClickTrading(true);
		ClickTradingUtil.getOrderEntryTradeDataTarget(defaults, symbolData, sideType, alsoLoad, new ObjectReadyListener<NTarget>() {
			@Override
			public void objectReady(NTarget target, int ccode) {
				ticket.setClickTradingDefaults(ClickTradingUtil.getOEMessage(defaults, symbolData, columnName, sideType, alsoLoad, false, price, size,
						target, cursorOverBuySell, clickTradingLevel));
			}
		});
		ClickTradingUtil.checkOpenPaused(parentFrame, oeMasterView, openPaused);
		ClickTradingUtil.setCursorOverBuySellSendButton(oeMasterView, cursorOverBuySell);
	}

	/**
	 * Acts only when the ticket already has an option symbol. The ticket symbol is changed only if
	 * the clicked one differs, and the ticket is then marked as cycled and launched by click
	 * trading before the target is fetched asynchronously.
	 */
	public void updateOptionTicketFromClickTrading(final OrderEntryDefaults defaults, final SymbolData symbolData, final String columnName,
			String viewType, final int sideType, final boolean alsoLoad, String customTicketKey, boolean openPaused, final boolean cursorOverBuySell) {
		String optionsStyle = ClickTradingUtil.getOptionStyle(viewType);
		defaults.setProperty(null, "oe.view.optionsLayoutStyle", optionsStyle);
		if (optionsStyle.equalsIgnoreCase("styleCustom") && customTicketKey != null && !customTicketKey.isEmpty()) {
			defaults.setProperty(null, "oe.view.options.customTicketKey", customTicketKey);
		}
		ticket.updateDefaults(defaults, false);
		String currentOptionSymbol = ticket.getCurrentRentazoOptionSymbol();
		if (currentOptionSymbol != null) {
			OEMessage oeMessage = ClickTradingUtil.getOEMessage(symbolData, sideType);
			String symbolString = getClickTradingRentazoSymbol(oeMessage);
			if (!ticket.isSameSymbol(symbolString)) {
				setClickTradingSymbol(oeMessage);
			}
			ticket.setClickTradingSymbolCycled(true);
			ticket.setCycledByClickTrading(true);
			ticket.setLaunchedByClickTrading(true);
			ClickTradingUtil.getOrderEntryTradeDataTarget(defaults, symbolData, sideType, alsoLoad, false, null, new ObjectReadyListener<NTarget>() {
				@Override
				public void objectReady(NTarget target, int ccode) {
					ticket.setClickTradingDefaults(ClickTradingUtil.getOEMessage(defaults, symbolData, columnName, sideType, alsoLoad, false, false, -1,
							null, -1.0, -1L, target, cursorOverBuySell, 1));
				}
			});
			ClickTradingUtil.checkOpenPaused(parentFrame, oeMasterView, openPaused);
			ClickTradingUtil.setCursorOverBuySellSendButton(oeMasterView, cursorOverBuySell);
		}
	}

	/**
	 * Null or empty symbols leave the ticket unchanged.
	 */
	public void setClickTradingSymbol(OEMessage message) {
		String symbol = getClickTradingRentazoSymbol(message);
		if (symbol != null && symbol.length() > 0) {
			ticket.setSymbol(symbol);
		}
	}

	/**
	 * Trade messages are converted with the fixed symbology "T"; other messages use their full
	 * symbol. getClickTradingSymbol differs only in using the user's default symbology.
	 */
	public String getClickTradingRentazoSymbol(OEMessage message) {
		String symbol;
		if (message instanceof OETradeMessage) {
			String symbologySymbol = "T";
			symbol = OEUtil.getSubscribedSymbolString((OETradeMessage)message, symbologySymbol);
		} else {
			symbol = OEUtil.getFullSymbol(message);
		}
		return symbol;
	}

	public String getClickTradingSymbol(OEMessage message) {
		String symbol;
		if (message instanceof OETradeMessage) {
			String symbologySymbol = UserData.getMasterUser().getPortfolio().getDefaultSymbology();
			symbol = OEUtil.getSubscribedSymbolString((OETradeMessage)message, symbologySymbol);
		} else {
			symbol = OEUtil.getFullSymbol(message);
		}
		return symbol;
	}

	/**
	 * Locks the ticket container and the montage spinners together; nothing happens before the
	 * order view exists.
	 */
	public void lockPanel(boolean lock) {
		if (oeMasterView != null) {
			ticketViewContainter.setLocked(lock);
			mmParentView.lockSpinners(lock);
		}
	}

	/**
	 * Column ids are pushed to every call and put table except the sender and its opposite side,
	 * which already hold the new columns.
	 */
	protected void applyNewQuickAccessFIDs(List<ILFieldID> newFids, OCTable sender, OCTable opposite) {
		OCTable callTable = masterTable.getCallTable();
		OCTable putTable = masterTable.getPutTable();
		if (!callTable.equals(sender) && !callTable.equals(opposite)) {
			callTable.applyQuickAccessFIDs(newFids);
		}
		if (!putTable.equals(sender) && !putTable.equals(opposite)) {
			putTable.applyQuickAccessFIDs(newFids);
		}
		for (OCTable table : masterTable.getQuickAccessCallTables()) {
			if (!table.equals(sender) && !table.equals(opposite)) {
				table.applyQuickAccessFIDs(newFids);
			}
		}
		for (OCTable table : masterTable.getQuickAccessPutTables()) {
			if (!table.equals(sender) && !table.equals(opposite)) {
				table.applyQuickAccessFIDs(newFids);
			}
		}
	}

	/**
	 * Only the two known event types are handled; any other event is ignored.
	 */
	protected void applyQuickTablesActionEvent(ActionEvent evt, List<ILFieldID> columnIds, Map<String, Integer> columnSizes, OCTable sender,
			OCTable opposite) {
		if (evt instanceof ChangeOneFieldEvent) {
			ChangeOneFieldEvent cofe = (ChangeOneFieldEvent)evt;
			applyQuickTablesChangeOneFieldEvent(cofe, columnIds, columnSizes, sender, opposite);
		} else if (evt instanceof ChangeAllFieldEvent) {
			applyQuickTablesChangeAllFieldEvent(columnIds, columnSizes, sender, opposite);
		}
	}

	private void applyQuickTablesChangeOneFieldEvent(ChangeOneFieldEvent cofe, List<ILFieldID> columnIds, Map<String, Integer> columnSizes,
			OCTable sender, OCTable opposite) {
		OCTable callTable = masterTable.getCallTable();
		OCTable putTable = masterTable.getPutTable();
		// 1 deletes a column, 2 moves a column
		int eventID = cofe.getID();
		// Action events are blocked while each table is edited, so the deletion, move or resize is
		// not broadcast back into this method. After the column edit, widths are synced from
		// columnSizes.
		if (!callTable.equals(sender) && !callTable.equals(opposite)) {
			callTable.setActionEventsBlocked(true);
			if (eventID == 1) {
				callTable.deleteColumn(cofe.getFromIndex());
			} else if (eventID == 2) {
				callTable.moveColumn(cofe.getFromIndex(), cofe.getToIndex());
			}
			callTable.resizeColumns(columnIds, columnSizes);
			callTable.setActionEventsBlocked(false);
		}
		if (!putTable.equals(sender) && !putTable.equals(opposite)) {
			putTable.setActionEventsBlocked(true);
			if (eventID == 1) {
				putTable.deleteColumn(cofe.getFromIndex());
			} else if (eventID == 2) {
				putTable.moveColumn(cofe.getFromIndex(), cofe.getToIndex());
			}
			putTable.resizeColumns(columnIds, columnSizes);
			putTable.setActionEventsBlocked(false);
		}
		for (OCTable table : masterTable.getQuickAccessCallTables()) {
			if (!table.equals(sender) && !table.equals(opposite)) {
				table.setActionEventsBlocked(true);
				if (eventID == 1) {
					table.deleteColumn(cofe.getFromIndex());
				} else if (eventID == 2) {
					table.moveColumn(cofe.getFromIndex(), cofe.getToIndex());
				}
				table.resizeColumns(columnIds, columnSizes);
				table.setActionEventsBlocked(false);
			}
		}
		for (OCTable table : masterTable.getQuickAccessPutTables()) {
			if (!table.equals(sender) && !table.equals(opposite)) {
				table.setActionEventsBlocked(true);
				if (eventID == 1) {
					table.deleteColumn(cofe.getFromIndex());
				} else if (eventID == 2) {
					table.moveColumn(cofe.getFromIndex(), cofe.getToIndex());
				}
				table.resizeColumns(columnIds, columnSizes);
				table.setActionEventsBlocked(false);
			}
		}
	}

	/**
	 * A change of all fields only copies column widths; each table manages its own column set.
	 */
	private void applyQuickTablesChangeAllFieldEvent(List<ILFieldID> columnIds, Map<String, Integer> columnSizes, OCTable sender, OCTable opposite) {
		OCTable callTable = masterTable.getCallTable();
		OCTable putTable = masterTable.getPutTable();
		if (!callTable.equals(sender) && !callTable.equals(opposite)) {
			callTable.resizeColumns(columnIds, columnSizes);
		}
		if (!putTable.equals(sender) && !putTable.equals(opposite)) {
			putTable.resizeColumns(columnIds, columnSizes);
		}
		for (OCTable table : masterTable.getQuickAccessCallTables()) {
			if (!table.equals(sender) && !table.equals(opposite)) {
				table.resizeColumns(columnIds, columnSizes);
			}
		}
		for (OCTable table : masterTable.getQuickAccessPutTables()) {
			if (!table.equals(sender) && !table.equals(opposite)) {
				table.resizeColumns(columnIds, columnSizes);
			}
		}
	}

	/**
	 * The label text is built from centerMask bits in a fixed order. For example, 0x5 yields
	 * FILLER + COMPOSITE_STRING + DIVIDER + CBOE_STRING + FILLER. DIVIDER goes only between names,
	 * and a mask of 0 gives an empty label with no fillers.
	 */
	private void updateCenterMaskDisplay() {
		StringBuilder sb = new StringBuilder();
		if ((centerMask & 0x1) == 0x1) {
			sb.append(FILLER);
			sb.append(COMPOSITE_STRING);
		}
		if ((centerMask & 0x8) == 0x8) {
			if (sb.length() > 0) {
				sb.append(DIVIDER);
			}
			sb.append(AMEX_STRING);
		}
		if ((centerMask & 0x100) == 0x100) {
			if (sb.length() > 0) {
				sb.append(DIVIDER);
			}
			sb.append(BATS_STRING);
		}
		if ((centerMask & 0x40) == 0x40) {
			if (sb.length() > 0) {
				sb.append(DIVIDER);
			}
			sb.append(BOX_STRING);
		}
		if ((centerMask & 0x200) == 0x200) {
			if (sb.length() > 0) {
				sb.append(DIVIDER);
			}
			sb.append(C2_STRING);
		}
		if ((centerMask & 0x4) == 0x4) {
			if (sb.length() > 0) {
				sb.append(DIVIDER);
			}
			sb.append(CBOE_STRING);
		}
		if ((centerMask & 0x2) == 0x2) {
			if (sb.length() > 0) {
				sb.append(DIVIDER);
			}
			sb.append(ISE_STRING);
		}
		if ((centerMask & 0x80) == 0x80) {
			if (sb.length() > 0) {
				sb.append(DIVIDER);
			}
			sb.append(NASD_STRING);
		}
		if ((centerMask & 0x10) == 0x10) {
			if (sb.length() > 0) {
				sb.append(DIVIDER);
			}
			sb.append(PCX_STRING);
		}
		if ((centerMask & 0x20) == 0x20) {
			if (sb.length() > 0) {
				sb.append(DIVIDER);
			}
			sb.append(PHLX_STRING);
		}
		if ((centerMask & 0x400) == 0x400) {
			if (sb.length() > 0) {
				sb.append(DIVIDER);
			}
			sb.append(NAS_BX_STRING);
		}
		if ((centerMask & 0x800) == 0x800) {
			if (sb.length() > 0) {
				sb.append(DIVIDER);
			}
			sb.append(MIA_STRING);
		}
		if ((centerMask & 0x1000) == 0x1000) {
			if (sb.length() > 0) {
				sb.append(DIVIDER);
			}
			sb.append(GEM_STRING);
		}
		if ((centerMask & 0x2000) == 0x2000) {
			if (sb.length() > 0) {
				sb.append(DIVIDER);
			}
			sb.append(EDGX_STRING);
		}
		if ((centerMask & 0x4000) == 0x4000) {
			if (sb.length() > 0) {
				sb.append(DIVIDER);
			}
			sb.append(ISE_MERCURY_STRING);
		}
		if ((centerMask & 0x8000) == 0x8000) {
			if (sb.length() > 0) {
				sb.append(DIVIDER);
			}
			sb.append(MIAX_PEARL_STRING);
		}
		if ((centerMask & 0x10000) == 0x10000) {
			if (sb.length() > 0) {
				sb.append(DIVIDER);
			}
			sb.append(MIAX_EMERALD_STRING);
		}
		if ((centerMask & 0x20000) == 0x20000) {
			if (sb.length() > 0) {
				sb.append(DIVIDER);
			}
			sb.append(MEMX_STRING);
		}
		// The trailing filler is added only when at least one name was written, matching the
		// leading filler that comes only with the composite bit.
		if (sb.length() > 0) {
			sb.append(FILLER);
		}
		centerMaskDisplay.setText(sb.toString());
	}

	public int getCenterMask() {
		return centerMask;
	}

	/**
	 * Sends the current level, quick access level, default expiration months and center mask to
	 * the model in one call.
	 */
	public void notifySettingsChanged() {
		ocDataModel.settingsChanged(currentLevel, currentQuickAccessLevel, defExpMonths, centerMask);
	}

	// -----------------------------------------------------------------------------------------------
	// ------------ privates

	private MainFrame parentFrame = null;

	private Font defaultFont = null;
	private Font currentFont = null;
	private QQView qqView;
	/**
	 * Initial main divider position in pixels, used before any layout is loaded.
	 */
	private int defaultMainSplitLocation = 400;
	/**
	 * Locations captured from the last loaded layout; -1 means no layout has been loaded yet.
	 */
	private int layoutQQMasterTableSpitPaneLocation = -1;
	private int layoutMMViewTicketSplitLocation = -1;
	private int layoutMainSplitLocation = -1;
	private int lastQQMasterTableSpitPaneLocation = 65;
	private int lastMMViewTicketSplitLocation = 300;
	/**
	 * -1 marks an unknown main divider location, which setIsComboStyle treats as a reason to place
	 * it proportionally.
	 */
	private int lastMainSplitLocation = -1;
	private BanneredPanel bannerPanel;
	private JPanel mainPanel;
	private NSplitPane2 qqViewMasterTableSplitPane;
	private NSplitPane mmViewTicketSplitPane;
	private NSplitPane mainSplitPane;
	private OCMasterTable masterTable;
	private PopupMenuListener menuListener;
	private NPopupMenu popupMenu;
	private ViewMenu viewMenu; // Delegate to ViewMenu
	private OEMasterView oeMasterView;

	private SymbolData currentSymbolData;
	private OCDataStateModel ocDataModel = new OCDataStateModel(this);
	private OptionDataStateListener ocDataStateListener = new OptionDataStateListener();
	/**
	 * True only while OptionDataStateListener handles a model event; the combo and selection
	 * handlers read it to tell model changes from user changes.
	 */
	private boolean inOCDataModelEvent = false;
	private GeneralOptionPreferences generalOptionPreferences = new GeneralOptionPreferences();
	/* whether the option is call or put, or both */
	@SuppressWarnings("unused")
	private boolean isCall = true;
	private ExpirationDateCB expirationDateCB;
	private NTabbedPane expirationDateTabPane;
	private ExpirationDateTabListener expirationDateTabListener = new ExpirationDateTabListener();
	private ExpirationDateActionListener expirationDateListener = new ExpirationDateActionListener();
	/**
	 * Expirations currently listed, consulted by isExpirationDateShowing when All in list is
	 * selected.
	 */
	private List<GregorianCalendar> expirationDateList = new ArrayList<GregorianCalendar>();
	private JComboBox levelCB;
	private LevelActionListener levelListener = new LevelActionListener();
	private static final String SHOW_ALL = OCView.theStringBundle.getString("OCS_ShowAll_String");
	private static final String AT_THE_MONEY = OCView.theStringBundle.getString("OCS_AtTheMoney_String");
	private static final String ONE_STRING = OCView.theStringBundle.getString("OCS_1_String");
	private static final String TWO_STRING = OCView.theStringBundle.getString("OCS_2_String");
	private static final String THREE_STRING = OCView.theStringBundle.getString("OCS_3_String");
	private static final String FOUR_STRING = OCView.theStringBundle.getString("OCS_4_String");
	private static final String FIVE_STRING = OCView.theStringBundle.getString("OCS_5_String");
	private static final String SIX_STRING = OCView.theStringBundle.getString("OCS_6_String");
	private static final String SEVEN_STRING = OCView.theStringBundle.getString("OCS_7_String");
	private static final String EIGHT_STRING = OCView.theStringBundle.getString("OCS_8_String");
	private static final String NINE_STRING = OCView.theStringBundle.getString("OCS_9_String");
	private static final String TEN_STRING = OCView.theStringBundle.getString("OCS_10_String");
	private static final String ELEVEN_STRING = OCView.theStringBundle.getString("OCS_11_String");
	private static final String TWELVE_STRING = OCView.theStringBundle.getString("OCS_12_String");
	private static final String THIRTEEN_STRING = OCView.theStringBundle.getString("OCS_13_String");
	private static final String FOURTEEN_STRING = OCView.theStringBundle.getString("OCS_14_String");
	private static final String FIFTEEN_STRING = OCView.theStringBundle.getString("OCS_15_String");
	private static final String SIXTEEN_STRING = OCView.theStringBundle.getString("OCS_16_String");
	private static final String SEVENTEEN_STRING = OCView.theStringBundle.getString("OCS_17_String");
	private static final String EIGHTEEN_STRING = OCView.theStringBundle.getString("OCS_18_String");
	private static final String NINETEEN_STRING = OCView.theStringBundle.getString("OCS_19_String");
	private static final String TWENTY_STRING = OCView.theStringBundle.getString("OCS_20_String");
	private static final String TWENTY_ONE_STRING = OCView.theStringBundle.getString("OCS_21_String");
	private static final String TWENTY_TWO_STRING = OCView.theStringBundle.getString("OCS_22_String");
	private static final String TWENTY_THREE_STRING = OCView.theStringBundle.getString("OCS_23_String");
	private static final String TWENTY_FOUR_STRING = OCView.theStringBundle.getString("OCS_24_String");
	private static final String TWENTY_FIVE_STRING = OCView.theStringBundle.getString("OCS_25_String");
	private static final String TWENTY_SIX_STRING = OCView.theStringBundle.getString("OCS_26_String");
	private static final String TWENTY_SEVEN_STRING = OCView.theStringBundle.getString("OCS_27_String");
	private static final String TWENTY_EIGHT_STRING = OCView.theStringBundle.getString("OCS_28_String");
	private static final String TWENTY_NINE_STRING = OCView.theStringBundle.getString("OCS_29_String");
	private static final String THIRTY_STRING = OCView.theStringBundle.getString("OCS_30_String");
	public static final String COMPOSITE_STRING = OCView.theStringBundle.getString("OCS_Composite_String");
	public static final String ISE_STRING = OCView.theStringBundle.getString("OCS_ISE_String");
	public static final String CBOE_STRING = OCView.theStringBundle.getString("OCS_CBOE_String");
	public static final String AMEX_STRING = OCView.theStringBundle.getString("OCS_AMEX_String");
	public static final String PCX_STRING = OCView.theStringBundle.getString("OCS_PCX_String");
	public static final String PHLX_STRING = OCView.theStringBundle.getString("OCS_PHLX_String");
	public static final String BOX_STRING = OCView.theStringBundle.getString("OCS_BOX_String");
	public static final String NASD_STRING = OCView.theStringBundle.getString("OCS_NASD_String");
	public static final String BATS_STRING = OCView.theStringBundle.getString("OCS_BATS_String");
	public static final String C2_STRING = OCView.theStringBundle.getString("OCS_C2_String");
	public static final String NAS_BX_STRING = OCView.theStringBundle.getString("OCS_NAS_BX_String");
	public static final String MIA_STRING = OCView.theStringBundle.getString("OCS_MIA_String");
	public static final String GEM_STRING = OCView.theStringBundle.getString("OCS_GEM_String");
	public static final String EDGX_STRING = OCView.theStringBundle.getString("OCS_EDGX_String");
	public static final String ISE_MERCURY_STRING = OCView.theStringBundle.getString("OCS_ISE_Mercury_String");
	public static final String MIAX_PEARL_STRING = OCView.theStringBundle.getString("OCS_MIAX_PEARL_String");
	public static final String MIAX_EMERALD_STRING = OCView.theStringBundle.getString("OCS_MIAX_EMERALD_String");
	public static final String MEMX_STRING = OCView.theStringBundle.getString("OCS_MEMX_String");
	public static final String FILTERED_DATA_WARNING = OCView.theStringBundle.getString("OC_Frame_Filter_Warning");

	public static final String QUICK_ACCESS_STRING = OCView.theStringBundle.getString("OCS_QuickAccess_TabName");

	/**
	 * The array order defines the combo index: 0 show all, 1 at the money, then one to thirty.
	 * Level n therefore sits at index n + 1.
	 */
	private static final String[] levels = { SHOW_ALL, AT_THE_MONEY, ONE_STRING, TWO_STRING, THREE_STRING, FOUR_STRING, FIVE_STRING, SIX_STRING, SEVEN_STRING,
			EIGHT_STRING, NINE_STRING, TEN_STRING, ELEVEN_STRING, TWELVE_STRING, THIRTEEN_STRING, FOURTEEN_STRING, FIFTEEN_STRING, SIXTEEN_STRING,
			SEVENTEEN_STRING, EIGHTEEN_STRING, NINETEEN_STRING, TWENTY_STRING, TWENTY_ONE_STRING, TWENTY_TWO_STRING, TWENTY_THREE_STRING, TWENTY_FOUR_STRING,
			TWENTY_FIVE_STRING, TWENTY_SIX_STRING, TWENTY_SEVEN_STRING, TWENTY_EIGHT_STRING, TWENTY_NINE_STRING, THIRTY_STRING };

	// ***************************************************************************************/
	// 'Level' drop-down for the Quick Access pane
	private JComboBox quickAccessLevelCB;
	private LevelActionListener quickLevelListener = new LevelActionListener();
	/**
	 * Quick access has no show-all entry, so level values line up with indexes 0 to 4.
	 */
	private static final String[] quickAccess_Levels = { AT_THE_MONEY, ONE_STRING, TWO_STRING, THREE_STRING, FOUR_STRING };
	protected static final int DEFAULT_QUICK_ACCESS_LEVEL = 2;
	protected static final int QUICK_ACCESS_MAX_LEVELS = 4;
	private int currentQuickAccessLevel = DEFAULT_QUICK_ACCESS_LEVEL;
	// ***************************************************************************************/

	private static final int AT_THE_MONEY_LEVEL = 0;
	/**
	 * Default strike level of 5, shown at levelCB index 6.
	 */
	private static final int DEFAULT_AT_THE_MONEY_LEVEL = 5;

	private int currentLevel = DEFAULT_AT_THE_MONEY_LEVEL;
	private JLabel centerMaskDisplay;
	/**
	 * Starts with only bit 0x1 set, so the label shows just the composite name.
	 */
	private int centerMask = 1;
	private static final String DIVIDER = " | ";
	private static final String FILLER = "   "; // need 3 blank spaces for display
											// purposes
	private static final String SHOW_TOOLBAR = "show_toolbar";
	private static final String FALSE_STR = "false";
	private static final String TRUE_STR = "true";

	/**
	 * defExpMonths starts at ALL_MONTHS (0) and is replaced from the preferences. It is passed to
	 * every expiration list builder.
	 */
	private static int ALL_MONTHS = 0;
	private int defExpMonths = ALL_MONTHS;

	private boolean displayAsTabs = true;
	private boolean displayAsRoots = false;
	/**
	 * Remembers whether the user's last real choice was All in list, so handleSelectExpirationDate
	 * can restore it in combo mode after a rebuild clears the selection.
	 */
	private boolean lastNonNullSelectionWasAllInList = true;

	/**
	 * Package-private flag shared with other classes of this package.
	 */
	boolean displayQuickAccess = false;
	private int quickAccessExpirations = QUICK_ACCESS_MAX_LEVELS;
	// ***************************************************************************************/

	private ViewContainer ticketViewContainter;

	/**
	 * One class serves both level combos; the event source decides which level it sets. Show all
	 * maps to Integer.MAX_VALUE and at the money maps to 0. Any other item text is parsed as a
	 * number, and if parsing fails the level stays at 0.
	 */
	private class LevelActionListener implements ActionListener {
		public LevelActionListener() {
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			int newLevel = AT_THE_MONEY_LEVEL;

			boolean isQuickAccess = e.getSource().equals(quickAccessLevelCB);

			// obtain selected level
			String selectedItem = (String)((JComboBox)e.getSource()).getSelectedItem();
			if (SHOW_ALL.equals(selectedItem)) {
				// show all levels
				newLevel = Integer.MAX_VALUE;
			} else if (AT_THE_MONEY.equals(selectedItem)) {
				newLevel = AT_THE_MONEY_LEVEL;
			} else {
				try {
					newLevel = Util.parseInt(selectedItem);
				} catch (NumberFormatException e1) {
				}
			}
			setStrikeLevels(newLevel, isQuickAccess);
		}
	}

	/**
	 * Maps currentLevel to a levelCB index: Integer.MAX_VALUE to 0, at the money (0) to 1, and any
	 * other n to n + 1. For example, level 5 selects index 6.
	 */
	private void selectStrikeLevel(int level) {
		int selectedIndex = 0;
		switch (currentLevel) {
		case AT_THE_MONEY_LEVEL:
			selectedIndex = AT_THE_MONEY_LEVEL + 1;
			break;
		case Integer.MAX_VALUE:
			selectedIndex = 0;
			break;
		default:
			selectedIndex = currentLevel + 1;
			break;
		}
		levelCB.setSelectedIndex(selectedIndex);
	}

	/**
	 * The model is notified only when the value actually changes, so re-selecting the same level
	 * costs nothing.
	 */
	private void setStrikeLevels(int levels, boolean isQuickAccess) {
		if (isQuickAccess) {
			if (currentQuickAccessLevel != levels) {
				currentQuickAccessLevel = levels;
				notifySettingsChanged();
			}
		} else {
			if (currentLevel != levels) {
				currentLevel = levels;
				notifySettingsChanged();
			}
		}
	}

	private static final String HELP_MENU_ITEM = OCView.theStringBundle.getString("HelpMenu");
	private static final String OPTIONS_MENU_ITEM = OCView.theStringBundle.getString("Options_mi");

	private static final String TITLE = OCView.theStringBundle.getString("OC_Frame_Title");
	private static final Font menuFont = LAFSettings.getMenuFont();

	/**
	 * Every tab whose content carries an expiration item gets its icon and colors rebuilt;
	 * placeholder and quick access tabs are skipped.
	 */
	public void setTabFlagIconVisible(boolean flagIconVisible) {
		for (int i = 0; i < expirationDateTabPane.getTabCount(); i++) {
			Tab tab = expirationDateTabPane.getTabAt(i);
			JComponent comp = tab.getContentComponent();
			if (comp instanceof ExpirationDateItemNoPanel && tab instanceof TitledTab) {
				ExpirationDateItem item = ((ExpirationDateItemNoPanel)comp).getData();
				initTabIconAndColor((TitledTab)tab, flagIconVisible, item);
			}
		}
	}

	/**
	 * Uses the quick access level while the quick access view is shown. Any level above 30, such
	 * as Integer.MAX_VALUE for show all, is sent to the ticket as -1.
	 */
	protected void updateTicketStrikeLevels() {
		if (ticket != null) {
			int level = masterTable.isQuickAccessSelected() ? currentQuickAccessLevel : currentLevel;
			if (level > 30) {
				level = -1;
			}
			ticket.setStrikeLevels(level);
		}
	}

	/**
	 * Rebuilds the expiration combo and tab strip from dates. The combo and tab listeners are
	 * removed first, so the rebuild does not fire selections into the model. Key listeners on old
	 * tabs are detached before the tabs are removed.
	 */
	private void updateExpirationDatesComboBoxByDates(final OCDataStateModel.OCDataStateEvent ds) {
		ArrayList<GregorianCalendar> datesList = new ArrayList<GregorianCalendar>();
		masterTable.getExpirationDateLists(datesList, defExpMonths, ocDataModel.getOptionChain());
		expirationDateList.clear();
		expirationDateCB.removeActionListener(expirationDateListener);

		expirationDateCB.removeAllItems();
		// Only non-future underliers offer All in list; a future chain lists each contract's
		// expirations instead.
		if (!ds.isFutureUnderlier()) {
			expirationDateCB.addItem(new ExpirationDateItem(ALL_IN_LIST, null));
		}
		expirationDateTabPane.removeTabListener(expirationDateTabListener);
		for (int i = expirationDateTabPane.getTabCount() - 1; i >= 0; i--) {
			Tab tab = expirationDateTabPane.getTabAt(i);
			tab.removeKeyListener(toolBar);
			expirationDateTabPane.removeTab(tab);
		}

		// First pass over future contracts: a date seen for the first time goes into
		// noConflictDateList, and a date seen again is taken out. Only dates offered by exactly
		// one contract remain; a date shared by contracts A and B gets the contract symbol
		// appended to its label.
		if (ds.isFutureUnderlier()) {
			// dates offered by only one contract do not need the contract symbol in their name
			List<GregorianCalendar> noConflictDateList = new ArrayList<GregorianCalendar>();
			List<FutureContract> futureContracts = ds.getFutureContracts();
			if (futureContracts != null) {
				for (FutureContract futureContract : futureContracts) {
					datesList = new ArrayList<GregorianCalendar>();
					if (futureContract.getOptionChain() != null) {
						OCMasterTable.getExpirationDateLists(datesList, defExpMonths, futureContract.getOptionChain(), getGeneralOptionPreferences()
								.getOptionTypeBitSet(), getGeneralOptionPreferences().getExerciseTypeBitSet(), getFilterExchange());
						for (GregorianCalendar date : datesList) {
							if (date != null) {
								if (expirationDateList.contains(date)) {
									noConflictDateList.remove(date);
								} else {
									noConflictDateList.add(date);
									expirationDateList.add(date);
								}
							}
						}
					}
				}
			}

			// Second pass builds the entries. Tab colors alternate between even and odd contract
			// indexes. The quick access tab is built once, from the first contract that has a
			// chain, and holds its first quickAccessExpirations dates.
			if (futureContracts != null) {
				List<OptionChain> quickAccessOptionChains = new ArrayList<OptionChain>();
				Color color1 = LAFSettings.getLabelFgColor();
				Color color2 = LAFSettings.getReadOnlyLabelColor();
				int contractIndex = 0;
				boolean quickAccessLoaded = false;
				for (FutureContract futureContract : futureContracts) {
					Color tabColor = (contractIndex % 2) == 0 ? color1 : color2;
					datesList = new ArrayList<GregorianCalendar>();
					if (futureContract.getOptionChain() != null) {
						quickAccessOptionChains.add(futureContract.getOptionChain());
						OCMasterTable.getExpirationDateLists(datesList, defExpMonths, futureContract.getOptionChain(), getGeneralOptionPreferences()
								.getOptionTypeBitSet(), getGeneralOptionPreferences().getExerciseTypeBitSet(), getFilterExchange());
						if (displayQuickAccess && !quickAccessLoaded) {
							JPanel quickAccessPanel = new JPanel();
							if (!datesList.isEmpty()) {
								List<GregorianCalendar> quickAccessDateList = datesList.stream().limit(quickAccessExpirations).collect(Collectors.toList());

								if (!quickAccessDateList.isEmpty()) {
									for (GregorianCalendar dateQ : quickAccessDateList) {
										if (dateQ != null) {
											String dateQStr = convertDateToString(dateQ);
											if (!noConflictDateList.contains(dateQ)) {
												dateQStr = dateQStr + " " + futureContract.getSymbolData().getRentazoSymbol();
											}
											ExpirationDateItem ediQ = new ExpirationDateItem(dateQStr, dateQ, futureContract.getSymbolData(), contractIndex);
											quickAccessPanel.add(new ExpirationDateItemNoPanel(ediQ));
										}
									}
								}
							}
							expirationDateTabPane.addTab(QUICK_ACCESS_STRING, quickAccessPanel);
							quickAccessLoaded = true;
						}
						for (GregorianCalendar date : datesList) {
							if (date != null) {
								String dateStr = convertDateToString(date);
								if (!noConflictDateList.contains(date)) {
									dateStr = dateStr + " " + futureContract.getSymbolData().getRentazoSymbol();
								}
								ExpirationDateItem edi = new ExpirationDateItem(dateStr, date, futureContract.getSymbolData(), contractIndex);
								expirationDateCB.addItem(edi);
								expirationDateTabPane.addTab(dateStr, new ExpirationDateItemNoPanel(edi), tabColor);
								expirationDateList.add(date);
							}
						}
					}
					contractIndex++;
				}
				masterTable.setQuickAccessOptionChains(quickAccessOptionChains);
			}
		} else {
			// Non-future chains get at most one quick access tab, placed before the date tabs,
			// with the first quickAccessExpirations dates.
			if (displayQuickAccess) {
				JPanel quickAccessPanel = new JPanel();
				if (!datesList.isEmpty()) {
					List<GregorianCalendar> quickAccessDateList = datesList.stream().limit(quickAccessExpirations).collect(Collectors.toList());
					if (!quickAccessDateList.isEmpty()) {
						for (GregorianCalendar dateQ : quickAccessDateList) {
							if (dateQ != null) {
								String dateQStr = convertDateToString(dateQ);
								ExpirationDateItem ediQ = new ExpirationDateItem(dateQStr, dateQ);
								quickAccessPanel.add(new ExpirationDateItemNoPanel(ediQ));
							}
						}
					}
				}
				expirationDateTabPane.addTab(QUICK_ACCESS_STRING, quickAccessPanel);
			}

			for (GregorianCalendar date : datesList) {
				if (date != null) {
					String dateStr = convertDateToString(date);
					ExpirationDateItem edi = new ExpirationDateItem(dateStr, date);
					expirationDateCB.addItem(edi);
					expirationDateTabPane.addTab(dateStr, new ExpirationDateItemNoPanel(edi));
					expirationDateList.add(date);
				}
			}
		}
		checkExpirationTabCount();
		setTabFlagIconVisible(false);
		View.changeFontStatic(expirationDateTabPane, currentFont);
		// A future chain selects its first contract date at once. Otherwise the selection is
		// cleared and handleSelectExpirationDate picks one from the model's event.
		if (ds.isFutureUnderlier() && expirationDateCB.getItemCount() > 0) {
			expirationDateCB.setSelectedIndex(0);
		} else {
			expirationDateCB.setSelectedIndex(-1);
		}
		expirationDateCB.addActionListener(expirationDateListener);
		// re-add ToolBar KeyListener to tabs
		for (int i = 0; i < expirationDateTabPane.getTabCount(); i++) {
			Tab tab = expirationDateTabPane.getTabAt(i);
			tab.addKeyListener(toolBar);
		}
		// The banner shows the filtered warning only while isAllDataBeingFiltered holds, and is
		// cleared otherwise.
		if (isAllDataBeingFiltered()) {
			bannerPanel.setMiscString(FILTERED_DATA_WARNING);
		} else {
			bannerPanel.setMiscString(null);
		}
		setupExpireTabPane(displayAsTabs);
	}

	/**
	 * An empty strip that is visible and has no quick access tab gets a blank placeholder tab
	 * whose item is null.
	 */
	private void checkExpirationTabCount() {
		if (expirationDateTabPane.getTabCount() == 0 && expirationDateTabPane.isVisible() && !displayQuickAccess) {
			expirationDateTabPane.addTab("        ", new ExpirationDateItemNoPanel(null));
		}
	}

	/**
	 * Same rebuild as by dates, but each entry is an option root with its own expiration. Flag
	 * icons follow the selected symbol button's setting. Conflict labeling is not needed here,
	 * since each root string already identifies the entry.
	 */
	private void updateExpirationDatesComboBoxByRoots(final OCDataStateModel.OCDataStateEvent ds) {
		ArrayList<OptionRootData> rootList = new ArrayList<OptionRootData>();
		OCMasterTable.getExpirationRootLists(rootList, defExpMonths, ocDataModel.getOptionChain(), getGeneralOptionPreferences().getOptionTypeBitSet(),
				getGeneralOptionPreferences().getExerciseTypeBitSet(), -1);

		boolean displayFlags = false;

		LinkedPropertyButton button = ds.getPropertyButton();
		if (button instanceof LinkedSymbolPropertyButton) {
			displayFlags = ((LinkedSymbolPropertyButton)button).isDisplayFlagIcon();
		}
		expirationDateCB.removeActionListener(expirationDateListener);
		expirationDateCB.removeAllItems();
		if (!ds.isFutureUnderlier()) {
			expirationDateCB.addItem(new ExpirationDateItem(ALL_IN_LIST, null));
		}
		expirationDateTabPane.removeTabListener(expirationDateTabListener);
		for (int i = expirationDateTabPane.getTabCount() - 1; i >= 0; i--) {
			Tab tab = expirationDateTabPane.getTabAt(i);
			tab.removeKeyListener(toolBar);
			expirationDateTabPane.removeTab(tab);
		}

		if (ds.isFutureUnderlier()) {
			List<FutureContract> futureContracts = ds.getFutureContracts();
			if (futureContracts != null) {
				List<OptionChain> quickAccessOptionChains = new ArrayList<OptionChain>();
				Color color1 = LAFSettings.getLabelFgColor();
				Color color2 = LAFSettings.getReadOnlyLabelColor();
				int contractIndex = 0;
				boolean quickAccessLoaded = false;
				for (FutureContract futureContract : futureContracts) {
					Color tabColor = (contractIndex % 2) == 0 ? color1 : color2;
					rootList = new ArrayList<OptionRootData>();
					if (futureContract.getOptionChain() != null) {
						quickAccessOptionChains.add(futureContract.getOptionChain());
						OCMasterTable.getExpirationRootLists(rootList, defExpMonths, futureContract.getOptionChain(), getGeneralOptionPreferences()
								.getOptionTypeBitSet(), getGeneralOptionPreferences().getExerciseTypeBitSet(), -1);
						if (displayQuickAccess && !quickAccessLoaded) {
							JPanel quickAccessPanel = new JPanel();
							if (!rootList.isEmpty()) {
								List<OptionRootData> quickAccessRootList = rootList.stream().limit(quickAccessExpirations).collect(Collectors.toList());
								if (!quickAccessRootList.isEmpty()) {
									for (OptionRootData rootQ : quickAccessRootList) {
										if (rootQ != null) {
											String rootQStr = rootQ.getRootPlusExpireStringStyle2();
											ExpirationDateItem ediQ = new ExpirationDateItem(rootQStr, rootQ.getRootExpire(), rootQ);
											quickAccessPanel.add(new ExpirationDateItemNoPanel(ediQ));
										}
									}
								}
							}
							expirationDateTabPane.addTab(QUICK_ACCESS_STRING, quickAccessPanel);
							quickAccessLoaded = true;
						}
						for (OptionRootData root : rootList) {
							if (root != null) {
								String rootStr = root.getRootPlusExpireStringStyle2();
								ExpirationDateItem edi = new ExpirationDateItem(rootStr, root.getRootExpire(), root, futureContract.getSymbolData(),
										contractIndex);
								expirationDateCB.addItem(edi);
								// A leading space is added to tab titles when needFontAdjustFont
								// reports SansSerif at size 11.
								expirationDateTabPane.addTab(needFontAdjustFont() ? " " + rootStr : rootStr, new ExpirationDateItemNoPanel(edi), tabColor);
							}
						}
					}
					contractIndex++;
				}
				masterTable.setQuickAccessOptionChains(quickAccessOptionChains);
			}
		} else {
			if (displayQuickAccess) {
				JPanel quickAccessPanel = new JPanel();
				if (!rootList.isEmpty()) {
					List<OptionRootData> quickAccessRootList = rootList.stream().limit(quickAccessExpirations).collect(Collectors.toList());
					if (!quickAccessRootList.isEmpty()) {
						for (OptionRootData rootQ : quickAccessRootList) {
							if (rootQ != null) {
								String rootQStr = rootQ.getRootPlusExpireStringStyle2();
								ExpirationDateItem ediQ = new ExpirationDateItem(rootQStr, rootQ.getRootExpire(), rootQ);
								quickAccessPanel.add(new ExpirationDateItemNoPanel(ediQ));
							}
						}
					}
				}
				expirationDateTabPane.addTab(QUICK_ACCESS_STRING, quickAccessPanel);
			}
			for (OptionRootData root : rootList) {
				if (root != null) {
					String rootStr = root.getRootPlusExpireStringStyle2();
					ExpirationDateItem edi = new ExpirationDateItem(rootStr, root.getRootExpire(), root);
					expirationDateCB.addItem(edi);
					expirationDateTabPane.addTab(needFontAdjustFont() ? " " + rootStr : rootStr, new ExpirationDateItemNoPanel(edi));
				}
			}
		}
		setTabFlagIconVisible(displayFlags);
		View.changeFontStatic(expirationDateTabPane, currentFont);
		if (ds.isFutureUnderlier() && expirationDateCB.getItemCount() > 0) {
			expirationDateCB.setSelectedIndex(0);
		} else {
			expirationDateCB.setSelectedIndex(-1);
		}
		expirationDateCB.addActionListener(expirationDateListener);
		// re-add ToolBar KeyListener to tabs
		for (int i = 0; i < expirationDateTabPane.getTabCount(); i++) {
			Tab tab = expirationDateTabPane.getTabAt(i);
			tab.addKeyListener(toolBar);
		}
		if (isAllDataBeingFiltered()) {
			bannerPanel.setMiscString(FILTERED_DATA_WARNING);
		} else {
			bannerPanel.setMiscString(null);
		}
		setupExpireTabPane(displayAsTabs);
	}

	/**
	 * Tab styling applies only in roots mode. An option type flag suppresses the country flag.
	 * Turning option types off removes all option type coloring. Future chains return before any
	 * color is set. When option type colors are not shown, odd contract indexes use the read-only
	 * label color.
	 */
	private void initTabIconAndColor(TitledTab tab, boolean showFlagIcon, ExpirationDateItem item) {
		tab.setIcon(null);
		if (!displayAsRoots) {
			return;
		}
		boolean showOptionTypeColor = generalOptionPreferences.isDisplayOptionTypeColor();
		boolean showOptionTypeFlag = generalOptionPreferences.isDisplayOptionTypeFlag();
		boolean showOptionTypeOff = generalOptionPreferences.isDisplayOptionTypeOff();
		if (showOptionTypeFlag) {
			showFlagIcon = false;
		}
		LAFOptionTypeColors colors = LAFSettings.getOptionTypeColors();
		JComponent comp = tab.getContentComponent();
		if (comp instanceof ExpirationDateItemNoPanel) {
			ExpirationDateItem data = ((ExpirationDateItemNoPanel)comp).getData();
			if (data != null) {
				OptionRootData root = data.getExpirationRoot();
				if (showOptionTypeFlag) {
					showFlagIcon = false;
				}
				int optionType = root.getRootOptionType();
				boolean optionTypeIsColored = colors.isEnableColor(optionType);
				if (showOptionTypeOff) {
					optionTypeIsColored = false;
				}
				if (!optionTypeIsColored) {
					showOptionTypeFlag = false;
					showOptionTypeColor = false;
				}
				// don't set colors for future contracts
				if (ocDataModel != null && ocDataModel.isFutureUnderlier()) {
					return;
				}
				Color fgColor = LAFSettings.getLabelFgColor();
				Color bgColor = LAFSettings.getPanelBgColor();
				if (showOptionTypeColor) {
					LAFOptionTypeColors.LAFOptionTypeColor color = colors.getColorPref(optionType);
					if (color != null) {
						fgColor = color.getFgColor();
						bgColor = color.getBgColor();
					}
				} else {
					int contractIndex = item.getFutureContractIndex();
					if (contractIndex != -1) {
						// flip back and forth
						if ((contractIndex % 2) != 0) {
							fgColor = LAFSettings.getReadOnlyLabelColor();
						}
					}
				}
				expirationDateTabPane.setTabColors(tab, fgColor, bgColor);
				if (showOptionTypeFlag) {
					LAFOptionTypeColors.LAFOptionTypeColor color = colors.getColorPref(optionType);
					if (color != null) {
						tab.setIcon(new OptionTypeColorIcon(color.getFgColor(), color.getBgColor(), color.getIconText()));
					}
				}
				// The exchange flag is set after the option type icon, so when both apply the flag
				// replaces it.
				if (showFlagIcon) {
					ExchangeCode exchangeCode = ExchangeCode.getExchangeCode(root.getRootExchange());
					BufferedImage image = FlagImageCache.instance().getImage(exchangeCode.getCountryCode());
					tab.setIcon(new ImageIcon(image));
				}
			}
		}
	}

	/**
	 * The All in list item, when present, is always at index 0 of the combo.
	 */
	private boolean isAllInListPresent() {
		boolean haveAllInList = false;
		if (expirationDateCB.getItemCount() > 0) {
			ExpirationDateItem firstItem = (ExpirationDateItem)expirationDateCB.getItemAt(0);
			haveAllInList = firstItem.isAllInList();
		}
		return haveAllInList;
	}

	/**
	 * A null model or an option type of -1 counts as showing; otherwise the model's current option
	 * type bit decides.
	 */
	public boolean isOptionTypeShowing(int optionType) {
		boolean showing = true;
		if (ocDataModel != null && optionType != -1) {
			OptionTypeBitSet optionTypeBitSet = ocDataModel.getCurrentOptionTypes();
			if (!optionTypeBitSet.get(optionType)) {
				showing = false;
			}
		}
		return showing;
	}

	/**
	 * A null expiration is never showing. With All in list selected, any listed expiration counts.
	 * With an item selected, it must equal that item's date. With nothing selected, the master
	 * table's all-in-list flag or its selected expiration decides.
	 */
	public boolean isExpirationDateShowing(GregorianCalendar expiration) {
		boolean showing = false;
		if (expiration != null) {
			ExpirationDateItem currentSelectedItem = (ExpirationDateItem)expirationDateCB.getSelectedItem();
			if (currentSelectedItem != null) {
				if (currentSelectedItem.isAllInList()) {
					showing = expirationDateList.contains(expiration);
				} else {
					showing = Util.equals(expiration, currentSelectedItem.getExpirationDate());
				}
			} else {
				boolean isShowAlll = masterTable.isDisplayAllInList();
				if (isShowAlll) {
					showing = expirationDateList.contains(expiration);
				} else {
					// no combo selection, so check the master table
					GregorianCalendar c = masterTable.getSelectedExpiration();
					if (Util.equals(expiration, c)) {
						showing = true;
					}
				}
			}
		}
		return showing;
	}

	private class ExpirationDateCB extends JComboBox {
		@Override
		public void setSelectedIndex(int index) {
			super.setSelectedIndex(index);
		}

		@Override
		public void setSelectedItem(Object anObject) {
			super.setSelectedItem(anObject);
		}
	}

	/**
	 * Runs only inside a model event. First it restores a selection the rebuild cleared: All in
	 * list in combo mode, or in tab mode the first real date, which is also pushed to the model.
	 * Then it selects the combo item and tab matching the model's expiration, root and future
	 * contract.
	 */
	private void handleSelectExpirationDate(GregorianCalendar expiration, FutureContract futureContract, OptionRootData rootData) {
		if (!inOCDataModelEvent) {
			return;
		}
		ExpirationDateItem currentSelectedItem = (ExpirationDateItem)expirationDateCB.getSelectedItem();

		if (currentSelectedItem == null && expirationDateCB.getItemCount() > 0) {
			// the combo box may not fire an item change when the new item equals the previous one
			if (!displayAsTabs) {
				if (lastNonNullSelectionWasAllInList && isAllInListPresent()) {
					expirationDateCB.setSelectedIndex(0);
					currentSelectedItem = (ExpirationDateItem)expirationDateCB.getSelectedItem();
				}
			} else if (expiration == null) {
				if (isAllInListPresent() && expirationDateCB.getItemCount() > 1) {
					expirationDateCB.setSelectedIndex(1);
				} else if (expirationDateCB.getItemCount() > 0) {
					expirationDateCB.setSelectedIndex(0);
				}
				currentSelectedItem = (ExpirationDateItem)expirationDateCB.getSelectedItem();
				ocDataModel.setSelectedExpirationAndRoot(currentSelectedItem.getExpirationDate(), rootData);
			}
		}
		// When All in list is selected and the model reports an expiration, the combo keeps All in
		// list and no single date is picked.
		if (expiration != null && (currentSelectedItem == null || !currentSelectedItem.isAllInList())) {
			// select the item matching the expiration
			int comboIndex = -1;
			for (int i = 0; i < expirationDateCB.getItemCount(); i++) {
				Object item = expirationDateCB.getItemAt(i);
				if (item instanceof ExpirationDateItem) {
					ExpirationDateItem edi = (ExpirationDateItem)item;
					if (expiration.equals(edi.getExpirationDate())) {
						if (displayAsRoots) {
							if (rootData == null || rootData.equals(edi.getExpirationRoot())) {
								if (futureContract == null || futureContract.getSymbolData().equalsIgnoreCenter(edi.getFutureSymbol())) {
									comboIndex = i;
									break;
								}
							}
						} else {
							if (futureContract == null || futureContract.getSymbolData().equalsIgnoreCenter(edi.getFutureSymbol())) {
								comboIndex = i;
								break;
							}
						}
					}
				}
			}
			// If no item matches, comboIndex stays -1 and the combo is cleared.
			expirationDateCB.setSelectedIndex(comboIndex);
			if (comboIndex >= 0) {
				// Tabs have no All in list entry but may have a quick access tab first. For
				// example, combo index 3 with All in list gives tab 2, which becomes tab 3 when a
				// quick access tab exists and the normal view is shown.
				int tabIndex = comboIndex;
				if (isAllInListPresent()) {
					tabIndex = tabIndex - 1;
				}
				if ((tabIndex >= 0) && (tabIndex < expirationDateTabPane.getTabCount())) {
					if (displayQuickAccess) {
						if (masterTable.isQuickAccessSelected()) {
							expirationDateTabPane.setSelectedIndex(0);
						} else {
							expirationDateTabPane.setSelectedIndex(tabIndex + 1);
						}
					} else {
						expirationDateTabPane.setSelectedIndex(tabIndex);
					}
					Tab tab = expirationDateTabPane.getSelectedTab();
					if (tab != null) {
						expirationDateTabPane.scrollTabToVisibleArea(tab);
					}
				}
			}
		}
	}

	/**
	 * The choice is always recorded and the master table told whether All in list is active. Only
	 * user-driven selections (outside a model event) of a real date push the contract, expiration
	 * and root to the model, which keeps the model's own echoes from looping back.
	 */
	private class ExpirationDateActionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			ExpirationDateItem selectedItem = (ExpirationDateItem)expirationDateCB.getSelectedItem();
			if (selectedItem != null) {
				lastNonNullSelectionWasAllInList = selectedItem.isAllInList();
				StringOut.println("==== OCView Expiration selected Date Item is " + selectedItem.toString() + " AllInList "
						+ (selectedItem.isAllInList() ? "true" : "false"));
				if (masterTable != null) {
					masterTable.setDisplayAllInList(selectedItem.isAllInList());
				} else {
					StringOut.println("==== OCView MasterTable is NULL");
				}
				if (!inOCDataModelEvent) {
					if (!selectedItem.isAllInList()) {
						// update the expiration and contract
						if (selectedItem.getFutureSymbol() != null) {
							ocDataModel.setFutureContract(selectedItem.getFutureSymbol(), false);
							StringOut.println("==== OCView Contract is set to " + selectedItem.getFutureSymbol());
						} else {
							StringOut.println("==== OCView Contract Symbol is NULL ");
						}
						ocDataModel.setSelectedExpirationAndRoot(selectedItem.getExpirationDate(), selectedItem.getExpirationRoot());
						StringOut.println("==== OCView Expiration is set to " + selectedItem.getExpirationDate() + ", Expiration Root is set to "
								+ selectedItem.getExpirationRoot());
					}
				}
				if (masterTable != null) {
					masterTable.getStrikeTable().repaint();
				}
			} else {
				StringOut.println("==== OCView Expiration selected Date Item is NULL ");
			}
		}
	}

	/**
	 * Returns null for a null date; callers skip null dates before calling.
	 */
	private static String convertDateToString(GregorianCalendar optionDate) {
		String dateString = null;
		if (optionDate != null) {
			dateString = OptionData.getExpireDateDisplayString(optionDate);
		}
		return dateString;
	}

	/**
	 * One combo entry or tab payload. Date mode fills only the date, futures add the contract
	 * symbol and index, and roots mode adds the root. futureContractIndex is -1 when there is no
	 * contract.
	 */
	private class ExpirationDateItem {
		private final String name;
		private final GregorianCalendar expirationDate;
		private final SymbolData futureSymbol;
		private final OptionRootData expirationRoot;
		private final int futureContractIndex;

		private ExpirationDateItem(String name, GregorianCalendar expirationDate) {
			this.name = name;
			this.expirationDate = expirationDate;
			this.futureSymbol = null;
			this.expirationRoot = null;
			this.futureContractIndex = -1;
		}

		private ExpirationDateItem(String name, GregorianCalendar expirationDate, SymbolData futureSymbol, int contractIndexNumber) {
			this.name = name;
			this.expirationDate = expirationDate;
			this.futureSymbol = futureSymbol;
			this.expirationRoot = null;
			this.futureContractIndex = contractIndexNumber;
		}

		private ExpirationDateItem(String name, GregorianCalendar expirationDate, OptionRootData expirationRoot) {
			this.name = name;
			this.expirationDate = expirationDate;
			this.futureSymbol = null;
			this.expirationRoot = expirationRoot;
			this.futureContractIndex = -1;
		}

		private ExpirationDateItem(String name, GregorianCalendar expirationDate, OptionRootData expirationRoot, SymbolData futureSymbol,
				int contractIndexNumber) {
			this.name = name;
			this.expirationDate = expirationDate;
			this.futureSymbol = futureSymbol;
			this.expirationRoot = expirationRoot;
			this.futureContractIndex = contractIndexNumber;
		}

		public String getName() {
			return name;
		}

		public GregorianCalendar getExpirationDate() {
			return expirationDate;
		}

		public SymbolData getFutureSymbol() {
			return futureSymbol;
		}

		public int getFutureContractIndex() {
			return futureContractIndex;
		}

		public OptionRootData getExpirationRoot() {
			return expirationRoot;
		}

		/**
		 * All in list is recognized by its label text alone, not by a missing date.
		 */
		public boolean isAllInList() {
			return ALL_IN_LIST.equalsIgnoreCase(name);
		}

		@Override
		public String toString() {
			return name;
		}

		/**
		 * The hash uses only the name, which keeps it consistent with equals: equal items always
		 * have equal names.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((name == null) ? 0 : name.hashCode());
			return result;
		}

		/**
		 * Equality compares the name and the root but not the date or contract. The tab listener
		 * relies on this to find its item in the combo.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (!(obj instanceof ExpirationDateItem)) {
				return false;
			}
			ExpirationDateItem other = (ExpirationDateItem)obj;
			if (name == null) {
				if (other.name != null) {
					return false;
				}
			} else if (!name.equals(other.name)) {
				return false;
			}
			if (expirationRoot == null) {
				if (other.expirationRoot != null) {
					return false;
				}
			} else if (!expirationRoot.equals(other.expirationRoot)) {
				return false;
			}

			return true;
		}
	}

	/**
	 * Invisible content for a tab: it carries an expiration item and takes no space, so the
	 * strip's height comes from the tab titles alone.
	 */
	private class ExpirationDateItemNoPanel extends JPanel {
		final ExpirationDateItem data;

		public ExpirationDateItemNoPanel(final ExpirationDateItem data) {
			this.data = data;
		}

		public ExpirationDateItem getData() {
			return data;
		}

		@Override
		public Dimension getPreferredSize() {
			return new Dimension(0, 0);
		}

		@Override
		public Dimension getMaximumSize() {
			return new Dimension(0, 0);
		}

		@Override
		public Dimension getMinimumSize() {
			return new Dimension(0, 0);
		}
	}

	@Override
	public SymbolData getSymbolData() {
		return currentSymbolData;
	}

	/**
	 * Returns the subscribed symbol of the current underlier, or null when none is loaded.
	 */
	public String getSymbol() {
		String underlier = null;
		if (currentSymbolData != null) {
			underlier = currentSymbolData.getSubscribedSymbolString();
		}
		return underlier;
	}

	/**
	 * Null or empty symbols are logged and ignored; anything else goes to the model, which answers
	 * with a data event.
	 */
	@Override
	public void setSymbol(String symbol) {
		log.debug("#### symbol: " + symbol);

		if (Util.isEmpty(symbol)) {
			log.debug("#### set symbol called with null or empty symbol string");
			return;
		}

		ocDataModel.setSymbolText(symbol);
	}

	/**
	 * Loads the new symbol and also shows it on the toolbar.
	 */
	@Override
	public void symbolChanged(String newSubscribeSymbol) {
		setSymbol(newSubscribeSymbol);
		toolBar.setSymbol(newSubscribeSymbol);
	}

	@Override
	public void targetChanged(NTarget newTarget) {
		ticket.targetChanged(newTarget);
	}

	@Override
	public void changeSymbol(String inSymbol, CycleEventManager.CycleWindowEvent event) {
	}

	/**
	 * Provides access to the OCDataStateModel.
	 * 
	 * @return OCDataStateModel
	 */
	public OCDataStateModel getOCDataStateModel() {
		return ocDataModel;
	}

	/**
	 * The flag brackets each model event, so the combo and selection handlers know they are
	 * reacting to the model. handleUpdateDataState catches exceptions itself, so the flag is reset
	 * afterwards.
	 */
	private class OptionDataStateListener implements OCDataStateModel.OCDataStateListener {
		@Override
		public void dataStateChanged(final OCDataStateModel.OCDataStateEvent event) {
			inOCDataModelEvent = true;
			handleUpdateDataState(event);
			inOCDataModelEvent = false;
		}

		@Override
		public void buttonChanged(final OCDataStateModel.OCButtonChangeEvent event) {
		}
	}

	/**
	 * Leaving the quick access tab switches the master table back to its normal view. Picking the
	 * item already selected in the combo recalculates the options, because the combo would fire
	 * nothing. The quick access tab is recognized by its title.
	 */
	private class ExpirationDateTabListener extends TabAdapter {
		@Override
		public void tabSelected(TabStateChangedEvent tabEvent) {
			Tab tab = tabEvent.getCurrentTab();
			Tab previousTab = tabEvent.getPreviousTab();
			StringOut.println("==== OCView switching Tabs from " + (previousTab != null ? previousTab.toString() : "") + " to "
					+ (tab != null ? tab.toString() : ""));
			if (tab != null) {
				JComponent comp = tab.getContentComponent();
				if (comp instanceof ExpirationDateItemNoPanel) {
					ExpirationDateItem data = ((ExpirationDateItemNoPanel)comp).getData();
					if (data != null) {
						if (previousTab != null && QUICK_ACCESS_STRING.equals(previousTab.toString())) {
							masterTable.switchMPViews(false);
						}
						ExpirationDateItem previousExpDate = (ExpirationDateItem)expirationDateCB.getSelectedItem();
						if (data.equals(previousExpDate)) {
							masterTable.calculateAndSetSelectedOptions(true);
						} else {
							expirationDateCB.setSelectedItem(data);
						}
						StringOut.println("==== OCView Expiration Date switched to " + data.toString());
					}
				} else if (QUICK_ACCESS_STRING.equals(tab.toString())) {
					masterTable.switchMPViews(true);
					masterTable.calculateAndSetSelectedOptions(true);
					StringOut.println("==== OCView Expiration Date switched to " + QUICK_ACCESS_STRING);
				}
			}
		}
	}

	/**
	 * Order of the steps: the master table sees the event first. An underlier change cleans up the
	 * old symbol and loads the new one into the quote grid, and a changed chain or display setting
	 * rebuilds the expiration lists. Then the expiration selection is synced, and the selected
	 * option is pushed to the montage and the open create-target dialog.
	 */
	private void handleUpdateDataState(final OCDataStateModel.OCDataStateEvent ds) {
		try {
			boolean prevSectionUpdated = false;
			boolean displayPrefsChanged = false;
			isCall = ds.isCallList;
			if (masterTable != null) {
				masterTable.dataStateChanged(ds);
			}

			if (ds.isDisplayedCentersChanged() || ds.isDisplayedExpirationMonthsChanged() || ds.isDisplayedOptionLevelsChanged()
					|| ds.isDisplayedQuickAccessOptionLevelsChanged()) {
				displayPrefsChanged = true;
			}

			if (ds.isUnderlierChanged()) {
				prevSectionUpdated = true;
				log.debug("#### underlier symbol changed - cleanup previous symbol");
				cleanup(false);
				String underlierSymbol = OCView.EMPTY_STRING;
				FutureContract futureContract = ds.getSelectedFutureContract();
				SymbolData sd = (futureContract != null ? futureContract.getSymbolData() : ds.getUnderlierSymbolData());
				if (sd != null) {
					underlierSymbol = sd.getSubscribedSymbolString();
				}
				currentSymbolData = sd;
				qqView.setSymbol(underlierSymbol);
				// When the exchange provides no underlier market data, there is no price to center
				// strikes on, so the main level goes to show all (index 0) and quick access to
				// index 2.
				if (sd != null && sd.exchangeHasNoUnderlierMarketData()) {
					levelCB.setSelectedIndex(0);
					quickAccessLevelCB.setSelectedIndex(2);
				}
			} else if (ds.isSelectedFutureChanged()) {
				// FuturePropertyButton's symbol
				String underlierSymbol = OCView.EMPTY_STRING;
				FutureContract futureContract = ds.getSelectedFutureContract();
				SymbolData sd = (futureContract != null ? futureContract.getSymbolData() : null);
				if (sd != null) {
					underlierSymbol = sd.getSubscribedSymbolString();
				}
				currentSymbolData = sd;
				qqView.setSymbol(underlierSymbol);
			}

			if (displayPrefsChanged || ds.isOptionChainChanged()) {
				prevSectionUpdated = true;
				if (displayAsRoots) {
					updateExpirationDatesComboBoxByRoots(ds);
				} else {
					updateExpirationDatesComboBoxByDates(ds);
				}
			}

			if (prevSectionUpdated || ds.isSelectedExpirationChanged()) {
				GregorianCalendar expiration = ds.getSelectedExpiration();
				handleSelectExpirationDate(expiration, ds.getSelectedFutureContract(), ds.getSelectedRootData());
			}

			// After any earlier section ran, the selected option is pushed again, even if it did
			// not change; a null option sends an empty symbol to the dialog.
			if (prevSectionUpdated || ds.isSelectedOptionChanged()) {
				String symbol = null;
				OptionData optionData = ds.getSelectedOptionData();
				if (optionData != null) {
					symbol = optionData.getSubscribedSymbolString();
				}
				if (isComboStyle()) {
					mmParentView.syncSymbol(symbol);
				}
				String symbolString = Strings.nullToEmpty(symbol);
				createTargetOptional.map(t -> t.getTargetOptionsPanel(0)).ifPresent(p -> p.setSymbolText(symbolString, true));
			}
			// Strike levels and the title are refreshed on every event, whatever changed.
			updateTicketStrikeLevels();
			updateTitle();
		} catch (Exception e) {
			StringOut.printException(e);
		}
	}

	/**
	 * True only for the SansSerif font at size 11, the case in which roots mode pads tab titles
	 * with a space.
	 */
	private boolean needFontAdjustFont() {
		boolean retValue = false;
		if (currentFont.getName().equals("SansSerif") && currentFont.getSize() == 11) {
			retValue = true;
		}
		return retValue;
	}

	/**
	 * Returns null, not an empty list, when no symbol is loaded.
	 */
	public List<String> getActiveSymbolDataList() {
		List<String> retval = null;
		SymbolData sd = getSymbolData();
		String sdStr = (sd == null ? null : sd.getSubscribedSymbolString());
		if (sdStr != null) {
			retval = new ArrayList<String>(1);
			retval.add(sdStr);
		}
		return retval;
	}

	/**
	 * A null string is ignored; otherwise the model loads the symbol just as setSymbol does.
	 */
	public void setActiveSymbolData(String subscribeStr) {
		if (subscribeStr != null) {
			ocDataModel.setSymbolText(subscribeStr);
		}
	}

	// ********************************************* //
	// **** ComboViewable support **** //
	// ********************************************* //
	public SymbolData getSelectedButtonSymbolData() {
		SymbolData symbolData = null;
		// The OCView does not have a
		// SymbolTextField but has a selected LinkedPropertyButton which
		// can contain a symbol
		// Obtain the button and get the symbol on the button
		// if it has one
		AbstractPropertyButton selectedButton = toolBar.getSelectedPropertyButton();
		symbolData = toolBar.waitForSymbolToSubscribe(selectedButton);
		return symbolData;
	}

	public boolean isAllSymbolsLoaded() {
		// The OCView does not have a
		// SymbolTextField but has a selected LinkedPropertyButton which
		// can contain a symbol
		// Obtain the button and get the symbol on the button
		// if it has one
		AbstractPropertyButton selectedButton = toolBar.getSelectedPropertyButton();
		SymbolData symbolData = toolBar.getSymbolDataFromButton(selectedButton);
		return (symbolData != null);
	}

	/**
	 * Holds the single dialog shared by all tables; it is empty until get first runs and again
	 * after the dialog closes.
	 */
	private Optional<CreateTargetDialog> createTargetOptional = Optional.empty();

	/**
	 * Builds the dialog lazily in buy mode and reuses it on later calls. Closing or disposing it
	 * removes the listener, disposes it and clears the holder, so the next call builds a fresh
	 * one.
	 */
	@Override
	public CreateTargetDialog get() {
		if (!createTargetOptional.isPresent()) {
			CreateTargetDialog createTargetDialog = new CreateTargetDialog(parentFrame.getFrame(), TargetTradeType.BUY, null, false, null,
					CreateTargetDialog.TargetDialogMode.NEW);
			createTargetDialog.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosed(WindowEvent e) {
					super.windowClosed(e);
					discard(e.getWindow());
				}

				@Override
				public void windowClosing(WindowEvent e) {
					super.windowClosing(e);
					discard(e.getWindow());
				}

				// The identity check ignores events from any other window, and an empty holder
				// means the dialog was already discarded by the other close event.
				private void discard(Window window) {
					if (!createTargetOptional.isPresent()) {
						return;
					}
					CreateTargetDialog createTargetDialog = createTargetOptional.get();
					if (Objects.equal(window, createTargetDialog)) {
						createTargetDialog.removeWindowListener(this);
						createTargetDialog.dispose();
						createTargetOptional = Optional.empty();
					}
				}
			});
			createTargetOptional = Optional.of(createTargetDialog);
		}
		return createTargetOptional.get();
	}
}
