/*
 * Builds a Swing view for searching instruments, made of a search control bar, a refinement panel
 * on the left, and a results page stacked above a quote grid on the right. Control edits go
 * through a single debounce timer into the nested query manager. The manager sends a count query
 * first. When the counts come back they are loaded into the refinement panel, and only then is a
 * page query sent. Replies arrive through a listener callback and are moved onto the event thread;
 * any reply whose sequence id differs from the latest query sent is dropped. A shared
 * suppressQuery flag stops programmatic control changes from running searches. Layout save and
 * load store the criteria, splitter positions and symbol-key visibility under a versioned key
 * prefix.
 */
package com.rentazo.fa.view.symbollookup;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.InstrumentTypeEnum;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.symbollookup.SLConstants;
import com.rentazo.fa.data.symbollookup.SLCriteria;
import com.rentazo.fa.data.symbollookup.SLExchanges;
import com.rentazo.fa.data.symbollookup.SLResultsCount;
import com.rentazo.fa.data.symbollookup.SLResultsPage;
import com.rentazo.fa.data.symbollookup.SearchBy;
import com.rentazo.fa.data.symbollookup.SearchMatchType;
import com.rentazo.fa.data.symbollookup.SymbolLookupQueryService;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.ColoredRoundBorder;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NColoredToggleButton;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFToolbarPanel;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.oe.userspread.qw.HasSymbol;
import com.rentazo.fa.view.oe.userspread.qw.QWBasic;
import com.rentazo.fa.view.oe.userspread.qw.QWBasicConfig;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.FontUIResource;

/**
 * Performs symbol lookup queries.
 */

public class SymbolLookupView extends View implements SLConstants
{

	// settings keys
	private static final String LAYOUT_ID = "SYMBOL_LOOKUP";
	/**
	 * Appended to every layout name before keys are read or written, so the name "Main" becomes
	 * "Main.SL2." and its keys read like "Main.SL2.SearchBy". Changing this suffix means stored
	 * keys written under the old suffix are no longer found.
	 */
	private static final String LAYOUT_VERSION = ".SL2.";

	/**
	 * Instrument types are stored one id per key with an index suffix ("InstrumentType0",
	 * "InstrumentType1", ...), and the loop in loadLayout probes these keys.
	 */
	private static final String LAYOUT_INSTRUMENT = "InstrumentType";
	private static final String LAYOUT_SEARCHBY = "SearchBy";
	private static final String LAYOUT_SEARCHMATCH = "SearchMatch";

	/**
	 * Splitter divider positions are stored in pixels; loadLayout reads -1 when a key is absent.
	 */
	private static final String LAYOUT_SPLITPANE_LOCATION = "SplitpaneDividerLocation";
	private static final String LAYOUT_SPLITPANE_2_LOCATION = "Splitpane2DividerLocation";
	private static final String LAYOUT_SHOW_SYMBOL_KEY = "ShowSymbolKey";

	/**
	 * Supplies the localized labels below, plus the image, rollover, pressed and tooltip resources
	 * that createIconButton looks up for the paging buttons.
	 */
	private static final ResourceHandler resources = ResourceManager.getResourceHandler(
			"com.rentazo.fa.resources.lang.SymbolLookupBundle", IdeaLinkResourceLocationIdentifier
					.getResourceLocationIdentifier());
	/**
	 * Supplies the tool definitions that SLToolBar adds under the "symbolLookupToolBar" prefix.
	 */
	private static final ResourceHandler toolBarResources = ResourceManager.getResourceHandler(
			"com.rentazo.fa.resources.SymbolLookupToolBarBundle", IdeaLinkResourceLocationIdentifier
					.getResourceLocationIdentifier());

	/**
	 * Resolved once, when the class loads, from the lookup bundle.
	 */
	public static final String YES_STR = resources.getString("SLF_Yes");
	public static final String NO_STR = resources.getString("SLF_No");

	private static final String SEARCH_STR = resources.getString("SLF_Search");
	private static final String CLEAR_STR = resources.getString("SLF_Clear");

	private static final String PREV_PAGE_STRING = resources.getString("SLF_PrevPage");
	private static final String NEXT_PAGE_STRING = resources.getString("SLF_NextPage");
	/**
	 * Used as the tooltip of the page-number label in the paging panel.
	 */
	private static final String PAGE_NUMBER_STRING = resources.getString("SLF_PageNumber");
	private static final String SYMBOL_KEY = resources.getString("SLF_SymbolKey");

	/**
	 * Label of the grid's popup menu item; unlike the labels above, it is a literal and not read
	 * from the bundle.
	 */
	private static final String COPY_SYMBOL = "Copy Symbol";

	private static final String EMPTY_STR = "";
	/**
	 * Field ids handed to the quote grid as its starting columns.
	 */
	private static int[] initialQWFieldIDs = new int[] { 3841, 116, 35, 34, 3846, 3845, 3847, 104, 108, 118, 3852 };

	/**
	 * Both combos stay null until initComponents runs, so addListeners, restoreDefaults and
	 * loadLayout must run after it.
	 */
	private JComboBox<SearchBy> searchByCombo = null;
	private JComboBox<SearchMatchType> searchMatchTypeCombo = null;

	private final JTextField searchTermTextField = new JTextField();
	private final NColoredButton searchButton = new NColoredButton(SEARCH_STR);
	private final NColoredButton clearButton = new NColoredButton(CLEAR_STR);

	/**
	 * Stays null if the SVG cannot be loaded; in that case the search button keeps its text label.
	 */
	private Icon searchIcon = null;

	/**
	 * Refinement, results-page and grid panels are created in initComponents and disposed in
	 * disposeListeners.
	 */
	private SLRefinementPanel refinementPanel;
	private SLResultsPagePanel resultsPagePanel;
	private QWBasicPanel qwBasicPanel;
	/**
	 * layoutDividerLocationLR is -1 until a layout supplies a value; while it is -1,
	 * updateSplitterLocationsNow derives a location from the pane size instead.
	 */
	private JSplitPane splitpaneLR = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
	private int layoutDividerLocationLR = -1;
	private JSplitPane splitpaneTB = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
	private int layoutDividerLocationTB = -1;

	/**
	 * Each listener is kept in a field so disposeListeners can detach exactly the instance that
	 * was added.
	 */
	private ItemListener searchByItemListener;
	private ItemListener searchMatchTypeItemListener;

	private KeyAdapter searchTermKeyAdapter;
	private DocumentListener searchTermDocumentListener;
	private ActionListener searchButtonActionListener;
	private ActionListener clearButtonActionListener;

	/**
	 * Built in init from the master user's entitlements, before initComponents passes it to the
	 * refinement panel.
	 */
	private SLExchanges exchanges = null;

	/**
	 * One timer serves every trigger, so a later trigger replaces both the pending delay and the
	 * initial-search flag of an earlier one.
	 */
	private DoSearchTimer triggerSearchTimer = new DoSearchTimer();

	/**
	 * Null when the view is hosted in a frame; in dialog mode it holds the constructor's security
	 * type and goes to the refinement panel.
	 */
	private Integer dialogSecurityType = null;

	/**
	 * Created by the field initializer, so its progress bar and paging panel already exist when
	 * initComponents places them.
	 */
	private QueryManager queryManager = new QueryManager(this);

	/**
	 * Guard to stop the query from executing in certain circumstances - eg. when restoring the saved layout
	 */
	private boolean suppressQuery = false;

	/*
	 * Parent contexts
	 */
	private boolean isDialog = false;

	/**
	 * Set only by the dialog constructor; doCycleOut sends the chosen symbol here instead of
	 * cycling it out.
	 */
	private SymbolLookupDialog parentDialog;

	/**
	 * doCycleOut treats a link number of 0 the same as 1.
	 */
	private int parentLinkNum = 1;
	private MainFrame parentFrame;

	/**
	 * Working copy of the view's preferences: setPrefs copies values into it, getPrefs copies them
	 * out, and sendQuery reads exchange mode and issuer grouping from it.
	 */
	private SLPrefs preferences = new SLPrefs();

	/**
	 * Built with the master user's entitlements when the view is constructed; QueryManager
	 * registers itself as the listener on every query it sends.
	 */
	private SymbolLookupQueryService symbolLookupQueryService = new SymbolLookupQueryService(
			UserData.getMasterUser().getUserEntitlements());
	/**
	 * Created only by SLToolBar.addControlPanel and never in dialog mode, which is why every use
	 * checks it for null.
	 */
	private NColoredToggleButton symbolKeyToggleButton;
	private SymbolLookupKeyView7 symbolLookupKeyView7;

	/**
	 * Toggled by the key button and restored by loadLayout; it decides whether the key view is
	 * docked on the east edge.
	 */
	private boolean showSymbolKey = false;

	public SymbolLookupView(MainFrame parentFrame, int mainFrameLinkNum)
	{
		this.parentFrame = parentFrame;
		this.parentLinkNum = mainFrameLinkNum;
		this.isDialog = false;

		// init runs from both constructors after the parent context is set, because initComponents
		// branches on isDialog and reads parentFrame or parentDialog.
		init();
	}

	public SymbolLookupView(SymbolLookupDialog parentDialog, int securityType)
	{
		this.parentDialog = parentDialog;
		// The int is auto-boxed into the Integer field, so in dialog mode the value is never null.
		this.dialogSecurityType = securityType;
		this.isDialog = true;
		init();
	}

	/**
	 * The order of steps matters. The exchanges must exist before the refinement panel is built,
	 * components must exist before listeners are attached, and listeners must be in place before
	 * restoreDefaults changes the controls under suppression.
	 */
	@SuppressWarnings("deprecation")
	private void init()
	{
		// Saves and restores the previous flag value instead of forcing it to false, so a nested
		// suppressing caller does not lift an outer suppression early.
		boolean prevSuppressQuery = this.suppressQuery;
		this.suppressQuery = true;
		try
		{
			this.exchanges = new SLExchanges(UserData.getMasterUser().getUserEntitlements());

			initComponents();
			initComponentNames();
			addListeners();

			restoreDefaults();
		} finally
		{
			this.suppressQuery = prevSuppressQuery;
		}

		// Runs only after the flag has been restored. Because restoreDefaults has just emptied the
		// term, this call only clears results and stops the timer.
		triggerInitialSearchNow();
	}

	/**
	 * Uses the saved divider position when there is one. Otherwise the left/right divider goes to
	 * 20% of the current width, so a width of 1000 gives 200. The top/bottom divider goes to 70%
	 * of the height, so a height of 600 gives 420.
	 */
	public void updateSplitterLocationsNow()
	{
		// update LR splitter location
		int location = -1;
		if (this.layoutDividerLocationLR != -1)
			location = this.layoutDividerLocationLR;
		else
		{
			Dimension dim = this.splitpaneLR.getSize();
			// Before the pane is laid out its size is zero, so the fractions are taken from the
			// default frame size less a scaled margin.
			if (dim.height > 0 && dim.width > 0)
				location = (int) (dim.width * 0.2);
			else
				location = (int) ((SymbolLookupFrame.defaultFrameWidth - ScaleUtil.deriveSize(20)) * 0.2);
		}
		if (location != -1)
			this.splitpaneLR.setDividerLocation(location);

		// update TB splitter location
		if (this.layoutDividerLocationTB != -1)
			location = this.layoutDividerLocationTB;
		else
		{
			Dimension dim = this.splitpaneTB.getSize();
			if (dim.height > 0 && dim.width > 0)
				location = (int) (dim.height * 0.7);
			else
				location = (int) ((SymbolLookupFrame.defaultFrameHeight - ScaleUtil.deriveSize(80)) * 0.7);
		}
		if (location != -1)
			this.splitpaneTB.setDividerLocation(location);
	}

	/**
	 * The toolBar field is inherited from View. addControlPanel(true, true) reaches the SLToolBar
	 * override, which creates the symbol key toggle, so addSymbolKeyListener has to run after it.
	 */
	private void initToolBar()
	{
		this.toolBar = new SLToolBar(this);
		this.toolBar.addControlPanel(true, true);
		addSymbolKeyListener();
	}

	/**
	 * Does nothing in dialog mode, where the toggle is never created.
	 */
	private void addSymbolKeyListener()
	{
		if (this.symbolKeyToggleButton != null)
		{
			symbolKeyToggleButton.addActionListener(ev -> handleShowHideSymbolKeyAction());
		}
	}

	public SLPrefs getPreferences()
	{
		return this.preferences;
	}

	/**
	 * Cycles out the subscribe string, or passes it to the parent dialog.
	 */
	public void doCycleOut(Object source, SymbologyInfo symbologyInfo)
	{
		// In a dialog the subscribed string goes to the dialog and nothing is cycled out; in a
		// frame it is cycled through the event manager.
		if (isDialog)
		{
			if (this.parentDialog != null)
				this.parentDialog.setSymbolStr(symbologyInfo.getSubscribedString());
		} else
		{
			// Link 1, or 0 mapped to 1, broadcasts to every link; any other number, for example 3,
			// cycles only to that link.
			int linkNum = 1;
			if (this.parentLinkNum != 0)
				linkNum = this.parentLinkNum;

			if (linkNum == 1)
				CycleEventManager.cycleAll(source, symbologyInfo.getSubscribedString());
			else
				CycleEventManager.cycle(source, symbologyInfo.getSubscribedString(), linkNum);
		}
	}

	/**
	 * Resets the search criteria.
	 */
	@SuppressWarnings("deprecation")
	private void restoreDefaults()
	{
		// The term is cleared before the combos are reset. That way the item listeners fired by
		// setSelectedItem see an empty term and stop the timer instead of scheduling a search.
		boolean prevSuppressQuery = this.suppressQuery;
		this.suppressQuery = true;
		try
		{
			this.searchTermTextField.setText("");
			this.searchByCombo.setSelectedItem(SearchBy.ALL);
			this.searchMatchTypeCombo.setSelectedItem(SearchMatchType.BEGINS_WITH);
			this.queryManager.clearAllResults();
			this.refinementPanel.clearResults();
			this.resultsPagePanel.clearResults();
			// The grid receives an empty symbol list, applied later on the event thread by
			// setSymbols.
			this.qwBasicPanel.clearSymbols(); // clear user spread
			this.searchTermTextField.requestFocusInWindow();
		} finally
		{
			this.suppressQuery = prevSuppressQuery;
		}
	}

	@Override
	public void setInitialFocus()
	{
		this.searchTermTextField.requestFocusInWindow();
	}

	@SuppressWarnings("deprecation")
	private void initComponents()
	{
		// When the icon loads, the button shows only the icon and moves its label into the
		// tooltip.
		initImageIcons();

		if (this.searchIcon != null)
		{
			this.searchButton.setIcon(this.searchIcon);
			this.searchButton.setText(" ");
			this.searchButton.setHorizontalTextPosition(SwingConstants.CENTER);
			this.searchButton.setToolTipText(SEARCH_STR);
			this.searchButton.setBorderPainted(false);
		}

		// Left and right are set to 10 after getBorderInsets, so the horizontal padding is 10
		// whatever that call leaves in the object.
		Insets buttonInsets = new Insets(4, 10, 4, 10);
		this.searchButton.getBorderInsets(buttonInsets);
		buttonInsets.left = 10;
		buttonInsets.right = 10;
		this.searchButton.setBorderInsets(buttonInsets);
		this.clearButton.setBorderInsets(buttonInsets);

		// create panels
		this.refinementPanel = new SLRefinementPanel(this, dialogSecurityType, exchanges);

		// create components
		JLabel searchByLabel = new JLabel("  " + SEARCH_STR);

		// A row count of 20 lets the popup show up to 20 entries before it scrolls.
		this.searchByCombo = new JComboBox<>(SearchBy.values());
		this.searchByCombo.setMaximumRowCount(20);
		this.searchMatchTypeCombo = new JComboBox<>(SearchMatchType.values());

		this.searchTermTextField.setColumns(15);

		JLabel tmpLabel = new JLabel("Temp");
		tmpLabel.setFont(LAFSettings.getThemeFont());

		// Only the minimum width is forced, to a scaled 60; the minimum height stays at the
		// preferred height.
		initComboMinimimumSize(this.searchByCombo, ScaleUtil.deriveSize(60));
		initComboMinimimumSize(this.searchMatchTypeCombo, ScaleUtil.deriveSize(60));

		resultsPagePanel = new SLResultsPagePanel(this);
		qwBasicPanel = new QWBasicPanel();

		// Both components belong to QueryManager, which shows and hides the progress bar and
		// enables the paging buttons.
		JComponent progressBar = this.queryManager.getProgressBar();
		JPanel pagingPanel = this.queryManager.getPagingPanel();

		// crate search controls panel
		CellConstraints cell = new CellConstraints();

		// Odd columns hold components and even columns are gaps. The term field's column fills,
		// the progress bar has a fixed 60dlu, and the 5dlu:grow gap takes any extra width ahead of
		// the paging panel.
		FormLayout controlsLayout = new FormLayout(
				"default, 3dlu, default, 1dlu, default, 5dlu, fill:default, 1dlu, default, 1dlu, default, 5dlu, fill:60dlu, 5dlu:grow, default",
				"center:default");
		// Grouping columns 9 and 11 gives the search and clear buttons equal widths.
		controlsLayout.addGroupedColumn(9);
		controlsLayout.addGroupedColumn(11);

		JPanel controlsPanel = new JPanel(controlsLayout);
		controlsPanel.setOpaque(false);

		// add components
		int column = 1;
		controlsPanel.add(searchByLabel, cell.xy(column, 1));
		column += 2;
		controlsPanel.add(this.searchByCombo, cell.xy(column, 1));
		column += 2;
		controlsPanel.add(this.searchMatchTypeCombo, cell.xy(column, 1));
		column += 2;
		controlsPanel.add(this.searchTermTextField, cell.xy(column, 1));
		column += 2;

		controlsPanel.add(this.searchButton, cell.xy(column, 1));
		column += 2;

		controlsPanel.add(this.clearButton, cell.xy(column, 1));
		column += 2;

		// "F,C" stretches the progress bar across its column and centres it vertically.
		controlsPanel.add(progressBar, cell.xy(column, 1, "F,C"));
		column += 2;
		controlsPanel.add(pagingPanel, cell.xy(column, 1));

		// create toolbar
		LAFToolbarPanel tbPanel = null;
		// In a frame, the controls go into the toolbar, and the paging panel is added again on its
		// right. Because a Swing component has a single parent, that second add moves the paging
		// panel out of the controls panel.
		if (!this.isDialog)
		{
			initToolBar();
			this.toolBar.add(controlsPanel);
			this.toolBar.addRight(pagingPanel);
		} else
		{
			// In dialog mode there is no toolbar, only a plain themed panel with a 1dlu left
			// margin and 2dlu top and bottom margins.
			tbPanel = new LAFToolbarPanel(new FormLayout("1dlu, fill:default:grow", "2dlu, fill:default:grow, 2dlu"));
			tbPanel.add(controlsPanel, cell.xy(2, 2));
		}

		// create splitpanes
		this.splitpaneTB.setDividerSize(8);
		this.splitpaneTB.setTopComponent(this.resultsPagePanel);
		this.splitpaneTB.setBottomComponent(this.qwBasicPanel);
		this.splitpaneTB.setResizeWeight(0.7);

		this.splitpaneLR.setDividerSize(8);
		this.splitpaneLR.setLeftComponent(this.refinementPanel);
		this.splitpaneLR.setRightComponent(splitpaneTB);

		// This runs before the view is shown and before any layout is loaded, so both dividers
		// take the default-frame fallbacks.
		updateSplitterLocationsNow();

		// create main panel
		FormLayout formLayout = new FormLayout("fill:default:grow", "fill:default:grow");

		JPanel mainPanel = new JPanel(formLayout);
		mainPanel.add(this.splitpaneLR, cell.xy(1, 1));
		// A zero minimum size lets the split pane shrink below its children's preferred sizes.
		mainPanel.setMinimumSize(new Dimension(0, 0));

		// add to view
		setLayout(new BorderLayout());
		if (!this.isDialog)
			add(this.toolBar, BorderLayout.NORTH);
		else
			add(tbPanel, BorderLayout.NORTH);

		add(mainPanel, BorderLayout.CENTER);

		// The parent's title becomes the key view's title.
		String title = "";
		if (parentFrame != null)
			title = parentFrame.getTitle();
		else if (parentDialog != null) title = parentDialog.getTitle();

		// When this feature is enabled, the toggle is hidden and the key view is never built, so
		// showHideSymbolKey has nothing to show.
		if (UserData.getMasterUser().isFeatureEnabled(190))
		{
			if (this.symbolKeyToggleButton != null)
				this.symbolKeyToggleButton.setVisible(false);
		} else
		{
			symbolLookupKeyView7 = new SymbolLookupKeyView7(title);
			if (symbolLookupKeyView7 != null && symbolKeyToggleButton != null)
			{
				// The toggle is enabled only when the key view has a browser to display.
				boolean enableHelp = symbolLookupKeyView7.getBrowser() != null;
				symbolKeyToggleButton.setEnabled(enableHelp);
			}
		}

		// Focus is requested later because the field is not yet showing while the constructor
		// runs.
		NSwingUtils.setFocusInWindowInvokeLater(this.searchTermTextField);

		changeFont(LAFSettings.getThemeFont());

		// The controls and paging panels are also given the theme font directly; in frame mode
		// both have been moved into the toolbar.
		changeFont(controlsPanel, LAFSettings.getThemeFont());
		changeFont(pagingPanel, LAFSettings.getThemeFont());
	}

	private void initComponentNames()
	{
		// Stable component names, independent of the localized labels.
		this.searchByCombo.setName("field.searchby");
		this.searchMatchTypeCombo.setName("field.searchMatchType");
		this.searchTermTextField.setName("field.search");

		this.searchButton.setName("button.search");
		this.clearButton.setName("button.clear");
	}

	private void addListeners()
	{
		// A combo change fires two item events, one for deselect and one for select. Both call
		// triggerInitialSearch, and the timer restart merges them into one search.
		this.searchByCombo.addItemListener(this.searchByItemListener = new ItemListener()
		{
			@Override
			public void itemStateChanged(ItemEvent e)
			{
				triggerInitialSearch();
			}
		});

		this.searchMatchTypeCombo.addItemListener(this.searchMatchTypeItemListener = new ItemListener()
		{
			@Override
			public void itemStateChanged(ItemEvent e)
			{
				triggerInitialSearch();
			}
		});

		// Enter runs the search at once, bypassing the 1.5 second delay.
		this.searchTermTextField.addKeyListener(this.searchTermKeyAdapter = new KeyAdapter()
		{
			@Override
			public void keyReleased(KeyEvent e)
			{
				if (e.getKeyCode() == KeyEvent.VK_ENTER)
					SymbolLookupView.this.triggerInitialSearchNow();
			}
		});

		this.searchTermTextField.getDocument()
				.addDocumentListener(this.searchTermDocumentListener = new DocumentListener()
				{
					// Remembers the text at the last change so that events which leave the text
					// unchanged, such as attribute-only changes, do not restart the search.
					String lastTerm = null;

					@Override
					public void removeUpdate(DocumentEvent e)
					{
						searchTermChanged();
					}

					@Override
					public void insertUpdate(DocumentEvent e)
					{
						searchTermChanged();
					}

					@Override
					public void changedUpdate(DocumentEvent e)
					{
						searchTermChanged();
					}

					private void searchTermChanged()
					{
						// Typing "I", "B", "M" in quick succession restarts the timer three times,
						// so a single count search runs 1.5 seconds after the last key.
						String term = SymbolLookupView.this.searchTermTextField.getText();
						if (!Util.isEqual(term, lastTerm))
						{
							this.lastTerm = term;

							SymbolLookupView.this.triggerInitialSearch();
							if (term.length() == 0)
							{
								SymbolLookupView.this.queryManager.clearAllResults();
								SymbolLookupView.this.refinementPanel.clearResults();
								SymbolLookupView.this.resultsPagePanel.clearResults();
							}
						}
					}
				});

		this.searchButton.addActionListener(this.searchButtonActionListener = new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Focus returns to the term field before the search runs.
				SymbolLookupView.this.searchTermTextField.requestFocusInWindow();
				SymbolLookupView.this.triggerInitialSearchNow();
			}
		});

		this.clearButton.addActionListener(this.clearButtonActionListener = new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// restoreDefaults empties the term, so the call that follows only clears results
				// and stops any pending timer.
				SymbolLookupView.this.restoreDefaults();
				SymbolLookupView.this.triggerInitialSearchNow();
			}
		});

		// Wires the paging buttons, which belong to QueryManager.
		this.queryManager.addListeners();
	}

	/**
	 * Saves a stamped set of defaults for all symbol lookup screens
	 */
	public void saveStampedDefaultsAction()
	{
		// Replaces any stored entry named "SYMBOL_LOOKUP" in settings collection 0: the old entry
		// is deleted, a fresh one is filled by saveLayout and then saved.
		DataSource masterUser = UserData.getMasterUser();
		SettingsCollection settingsCollection = masterUser.getSettingsCollection(0);
		SettingsData settingsData = settingsCollection.get(LAYOUT_ID);
		if (settingsData != null)
			masterUser.deleteSetting(settingsData);

		settingsData = new SettingsData(0, LAYOUT_ID);
		saveLayout(LAYOUT_ID, settingsData);
		masterUser.saveSetting(settingsData);
	}

	/**
	 * Clears the stamped defaults for all symbol lookup screens
	 */
	public void clearStampedDefaultsAction()
	{
		// Looks up the same "SYMBOL_LOOKUP" entry in collection 0 and passes it to deleteSetting.
		DataSource masterUser = UserData.getMasterUser();
		SettingsCollection settingsCollection = masterUser.getSettingsCollection(0);
		SettingsData settingsData = settingsCollection.get(LAYOUT_ID);
		masterUser.deleteSetting(settingsData);
	}

	@Override
	public void dispose()
	{
		// The timer is stopped before listeners and panels are disposed, so a pending search
		// cannot fire against disposed components.
		super.dispose();
		if (symbolLookupKeyView7 != null) symbolLookupKeyView7.dispose();
		if (this.triggerSearchTimer != null)
			this.triggerSearchTimer.dispose();

		disposeListeners();
	}

	/**
	 * Each listener field is set to null after removal, so a second call skips those removals; the
	 * panel dispose calls at the end run every time.
	 */
	private void disposeListeners()
	{
		if (this.searchByItemListener != null)
		{
			this.searchByCombo.removeItemListener(this.searchByItemListener);
			this.searchByItemListener = null;
		}

		if (this.searchMatchTypeItemListener != null)
		{
			this.searchMatchTypeCombo.removeItemListener(this.searchMatchTypeItemListener);
			this.searchMatchTypeItemListener = null;
		}

		if (this.searchTermKeyAdapter != null)
		{
			this.searchTermTextField.removeKeyListener(this.searchTermKeyAdapter);
			this.searchTermKeyAdapter = null;
		}

		if (this.searchTermDocumentListener != null)
		{
			this.searchTermTextField.getDocument().removeDocumentListener(this.searchTermDocumentListener);
			this.searchTermDocumentListener = null;
		}

		if (this.searchButtonActionListener != null)
		{
			this.searchButton.removeActionListener(this.searchButtonActionListener);
			this.searchButtonActionListener = null;
		}

		if (this.clearButtonActionListener != null)
		{
			this.clearButton.removeActionListener(this.clearButtonActionListener);
			this.clearButtonActionListener = null;
		}

		this.queryManager.disposeListeners();

		this.refinementPanel.dispose();

		resultsPagePanel.dispose();

		this.qwBasicPanel.dispose();
	}

	/**
	 * A new criteria object is built from the current control values and the page size in the
	 * preferences, and the refinement panel then adds its own settings, including the symbol types
	 * that saveLayout stores. Passing true marks the criteria as a count query.
	 */
	private SLCriteria getSearchCriteria(boolean isInitialCountQuery)
	{
		SLCriteria criteria = new SLCriteria();
		criteria.setIsCountQuery(isInitialCountQuery);
		criteria.setSearchText(this.searchTermTextField.getText());
		criteria.setSearchBy((SearchBy) this.searchByCombo.getSelectedItem());
		criteria.setSearchMatchType((SearchMatchType) this.searchMatchTypeCombo.getSelectedItem());
		criteria.setPrefPageSize(this.preferences.getResultsPageSize());

		this.refinementPanel.getSearchCriteria(criteria);

		return criteria;
	}

	public void triggerNextPageAction()
	{
		this.queryManager.nextPageAction();
	}

	public void triggerPrevPageAction()
	{
		this.queryManager.prevPageAction();
	}

	/**
	 * Called by QueryManager on the event thread, only for a reply that passed the sequence check.
	 */
	private void setPageResults(SLResultsPage pageResults)
	{
		this.resultsPagePanel.setPageResults(pageResults);
	}

	/**
	 * The refinement panel is reloaded with suppression on, so its change callbacks cannot
	 * schedule another search. After that, a non-zero total sends the page query at once as a
	 * non-initial search; a total of 0 sends nothing.
	 */
	private void setCountResults(SLResultsCount countResults)
	{
		//reloading the refinement controls with the same values should not trigger a refresh query
		this.suppressQuery = true;
		this.refinementPanel.loadFromCountResults(countResults);
		this.suppressQuery = false;

		// received count results have been applied to the refinement controls - now send page query
		if (countResults.getTotalResultsCount() > 0)
			refinementCriteriaChangedNow();
	}

	/**
	 * Looks up resources by suffixing the given prefix: for prefix "X" it reads "XImage",
	 * "XRollover", "XPressed" and "XTooltip". The image and rollover icons are scaled to the
	 * toolbar icon height, while the pressed icon is loaded at its own size. The custom border is
	 * painted when the button is selected and has a selected icon, on rollover, or while it is
	 * armed and pressed.
	 */
	private static final NColoredButton createIconButton(ResourceHandler rh, String toolResourceName)
	{
		Icon icon = null;
		URL url = rh.getResource(toolResourceName + "Image");
		icon = ImageUtil.loadImageIcon(url, LAFSettings.getToolBarIconHeight());
		final NColoredButton button = new NColoredButton(icon);
		url = rh.getResource(toolResourceName + "Rollover");
		if (url != null)
		{
			icon = ImageUtil.loadImageIcon(url, LAFSettings.getToolBarIconHeight());
			button.setRolloverIcon(icon);
		}

		ColoredRoundBorder border = new ColoredRoundBorder()
		{
			@Override
			public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
			{
				if (c instanceof AbstractButton)
				{
					AbstractButton b = (AbstractButton) c;

					ButtonModel model = b.getModel();
					if (b.isSelected())
					{
						if (b.getSelectedIcon() != null) super.paintBorder(c, g, x, y, width, height);
					} else if (b.isSelected()
							|| (b.isRolloverEnabled() && model.isRollover())
							|| (model.isArmed() && model.isPressed()))
					{
						super.paintBorder(c, g, x, y, width, height);
					}
				}
			}
		};

		border.setBorderInsets(new Insets(1, 1, 1, 1));
		button.setMyBorder(border);

		url = rh.getResource(toolResourceName + "Pressed");
		if (url != null)
		{
			button.setPressedIcon(new ImageIcon(url));
		}

		final String toolTip = rh.getResourceString(toolResourceName + "Tooltip");
		if (toolTip != null) button.setToolTipText(toolTip);

		return button;
	}

	public void getPrefs(SLPrefs prefs)
	{
		// Copies this view's preferences into the caller's object; the caller's object is the
		// target.
		this.preferences.saveTo(prefs);
	}

	public void setPrefs(SLPrefs prefs)
	{
		// The preferences are copied in and pushed to the refinement and results panels under
		// suppression, and a single search then runs once the flag has been restored.
		boolean prevSuppressQuery = this.suppressQuery;
		this.suppressQuery = true;
		try
		{
			prefs.saveTo(this.preferences);

			this.refinementPanel.loadPrefs(preferences);
			this.resultsPagePanel.loadFromPrefs(preferences);
		} finally
		{
			this.suppressQuery = prevSuppressQuery;
		}

		triggerInitialSearchNow();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void loadLayout(String name, SettingsData settingsData)
	{
		// With null settings, the whole restore is skipped, and only the toggle and the key panel
		// are synced to the current flag below.
		if (settingsData != null)
		{
			// Every key below uses the versioned name, for example "Main.SL2.", while
			// super.loadLayout and the grid receive that same prefix.
			name = name + LAYOUT_VERSION;
			super.loadLayout(name, settingsData);

			this.qwBasicPanel.loadLayout(name, settingsData);

			// preferences
			SLPrefs prefs = new SLPrefs();

			// setPrefs restores the preferences and runs a search immediately. The combo changes
			// made further down can schedule another search through their item listeners when the
			// term is not empty.
			prefs.loadLayout(name, settingsData);
			// update controls from prefs
			this.setPrefs(prefs);

			// search criteria
			SLCriteria criteria = new SLCriteria();

			// load instrument types if they are stored; stop after two missing indexes
			int notFoundCount = 0;
			int index = 0;
			while (notFoundCount < 2)
			{
				int id = settingsData.getInt(name + LAYOUT_INSTRUMENT + index, -1);
				if (id == -1)
					notFoundCount++;
				else
				{
					InstrumentTypeEnum symbolType = InstrumentTypeEnum.lookup(id);
					if (symbolType != null) criteria.addSymbolType(symbolType);
				}
				index++;
			}
			// The criteria object here only collects values; the refinement panel takes the symbol
			// types.
			this.refinementPanel.setLayoutSymbolTypes(criteria.getSymbolTypes());

			// load search by from layout - if exists
			String savedSearchBy = settingsData.get(name + LAYOUT_SEARCHBY);
			// When a key is absent, the combo keeps its current selection.
			if (savedSearchBy != null)
			{
				criteria.setSearchBy(SearchBy.lookupLayoutValue(savedSearchBy));
				this.searchByCombo.setSelectedItem(criteria.getSearchBy());
			}

			// load search match type from layout - if exists
			String savedSearchOption = settingsData.get(name + LAYOUT_SEARCHMATCH);
			if (savedSearchOption != null)
			{
				criteria.setSearchMatchType(SearchMatchType.lookupLayoutValue(savedSearchOption));
				this.searchMatchTypeCombo.setSelectedItem(criteria.getSearchMatchType());
			}

			// The loaded positions are also kept in the fields, so a later
			// updateSplitterLocationsNow reuses them instead of the fractions.
			this.layoutDividerLocationLR = settingsData.getInt(name + LAYOUT_SPLITPANE_LOCATION, -1);
			if (this.layoutDividerLocationLR != -1)
				this.splitpaneLR.setDividerLocation(this.layoutDividerLocationLR);

			this.layoutDividerLocationTB = settingsData.getInt(name + LAYOUT_SPLITPANE_2_LOCATION, -1);
			if (this.layoutDividerLocationTB != -1)
				this.splitpaneTB.setDividerLocation(this.layoutDividerLocationTB);

			// Only the flag is set here; the toggle state and the key panel are synced after the
			// if block.
			setShowSymbolKey(settingsData.getBoolean(name + LAYOUT_SHOW_SYMBOL_KEY, false));
			// NOTE: triggerInitialSearchNow(); executed in setPrefs
		}
		if (symbolKeyToggleButton != null)
		{
			symbolKeyToggleButton.setSelected(isShowSymbolKey());
		}
		showHideSymbolKey(isShowSymbolKey());
	}

	@SuppressWarnings("deprecation")
	@Override
	public void saveLayout(String name, SettingsData settingsData)
	{
		// The parent frame saves under the plain name first; this view then writes its own keys
		// under the versioned name.
		if (this.parentFrame != null)
		{
			this.parentFrame.saveLayout(name, settingsData);
		}

		name = name + LAYOUT_VERSION;
		super.saveLayout(name, settingsData);

		// save user spread
		this.qwBasicPanel.saveLayout(name, settingsData);

		// save preferences
		this.resultsPagePanel.saveToPrefs(preferences);

		this.preferences.saveLayout(name, settingsData);

		// save search criteria

		// save refinement symbol types
		SLCriteria criteria = this.getSearchCriteria(false);
		// Types are written with indexes from 0 upward, so two types produce "InstrumentType0" and
		// "InstrumentType1", which matches the probing loop in loadLayout.
		List<InstrumentTypeEnum> symbolTypes = criteria.getSymbolTypes();

		if (symbolTypes != null && symbolTypes.size() > 0)
		{
			int index = 0;
			for (InstrumentTypeEnum symbolType : symbolTypes)
			{
				int id = symbolType.getId();
				settingsData.putInt(name + LAYOUT_INSTRUMENT + index, id);
				index++;
			}
		}
		this.refinementPanel.setLayoutSymbolTypes(criteria.getSymbolTypes());

		// save last active search by
		if (criteria.getSearchBy() != null)
			settingsData.put(name + LAYOUT_SEARCHBY, criteria.getSearchBy().getLayoutValue());

		// save last active search match type
		if (criteria.getSearchMatchType() != null)
			settingsData.put(name + LAYOUT_SEARCHMATCH, criteria.getSearchMatchType().getLayoutValue());

		// Divider positions are saved in pixels, as the split panes report them.
		int dividerLocationLR = this.splitpaneLR.getDividerLocation();
		settingsData.putInt(name + LAYOUT_SPLITPANE_LOCATION, dividerLocationLR);

		int dividerLocationTB = this.splitpaneTB.getDividerLocation();
		settingsData.putInt(name + LAYOUT_SPLITPANE_2_LOCATION, dividerLocationTB);

		settingsData.putBoolean(name + LAYOUT_SHOW_SYMBOL_KEY, isShowSymbolKey());
	}

	/**
	 * The preferred height is kept and only the width is replaced, so the combo can shrink
	 * horizontally but not vertically.
	 */
	private void initComboMinimimumSize(JComboBox combo, int width)
	{
		Dimension pref = combo.getPreferredSize();
		pref.width = width;
		combo.setMinimumSize(pref);
	}

	/**
	 * Clears the existing results
	 */
	private void clearResultsTable()
	{
		// Clears only the table, leaving the paging state alone; the paging actions call it before
		// they request another page.
		this.resultsPagePanel.clearResults();
	}

	/**
	 * Counts, page state and the table are all cleared, so the next query starts with counts. A
	 * non-empty term restarts the 1.5 second timer; an empty term cancels any pending search.
	 */
	private void triggerInitialSearch()
	{
		this.queryManager.clearAllResults();
		this.refinementPanel.clearResults();
		this.resultsPagePanel.clearResults();
		String term = this.searchTermTextField.getText();
		if (term == null || term.length() == 0)
			triggerSearchTimer.stopTrigger();
		else
			triggerSearchTimer.trigger(true /* initialSearch */);
	}

	private void triggerInitialSearchNow()
	{
		// Same as triggerInitialSearch, but the search runs synchronously instead of after the
		// delay.
		this.queryManager.clearAllResults();
		this.refinementPanel.clearResults();
		this.resultsPagePanel.clearResults();
		String term = this.searchTermTextField.getText();
		if (term == null || term.length() == 0)
			triggerSearchTimer.stopTrigger();
		else
			triggerSearchTimer.triggerNow(true /* initialSearch */);
	}

	public void refinementCriteriaChanged()
	{
		// Only page results are cleared and the counts are kept, so the search that follows goes
		// straight to a page query. If no counts have arrived yet, sendQuery turns it into a count
		// query.
		this.queryManager.clearPageResults();
		this.resultsPagePanel.clearResults();
		String term = this.searchTermTextField.getText();
		if (term == null || term.length() == 0)
			triggerSearchTimer.stopTrigger();
		else
			triggerSearchTimer.trigger(false /* initialSearch */);
	}

	public void refinementCriteriaChangedNow()
	{
		// Runs the page search at once; setCountResults uses it to follow a count reply with its
		// first page.
		this.queryManager.clearPageResults();
		this.resultsPagePanel.clearResults();
		String term = this.searchTermTextField.getText();
		if (term == null || term.length() == 0)
			triggerSearchTimer.stopTrigger();
		else
			triggerSearchTimer.triggerNow(false /* initialSearch */);
	}

	/**
	 * Trigger using a timer mechanism to suppress intermediate lookups.
	 */
	private class DoSearchTimer implements ActionListener
	{
		/**
		 * A single non-repeating 1.5 second timer. Every restart pushes the fire time back, so
		 * only the last trigger in a burst runs a search.
		 */
		private Timer timer = null;
		/**
		 * Holds the flag from the most recent trigger. If a term edit (true) is followed within
		 * the delay by a refinement change (false), the search runs as a page search; but the term
		 * edit had already cleared the counts, so sendQuery upgrades it to a count query.
		 */
		private boolean isInitialSearch = true;

		public DoSearchTimer()
		{
			timer = new Timer(1500, this);
			timer.setRepeats(false);
			timer.setCoalesce(true);
		}

		public void stopTrigger()
		{
			timer.stop();
		}

		public void trigger(boolean isInitialSearch)
		{
			this.isInitialSearch = isInitialSearch;
			timer.restart();
		}

		public void triggerNow(boolean isInitialSearch)
		{
			// Stops any pending fire first, so the search is not run a second time when the delay
			// ends.
			this.isInitialSearch = isInitialSearch;
			timer.stop();
			doSearch();
		}

		public void dispose()
		{
			timer.stop();
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			doSearch();
		}

		public void doSearch()
		{
			// The flag is checked when the search runs, not when it is triggered. A timer started
			// during suppression still searches if it fires after the flag has been restored.
			if (suppressQuery)
				return;

			SLCriteria criteria = getSearchCriteria(isInitialSearch);
			// Criteria that fail isValidForSearch are dropped without a query.
			if (criteria.isValidForSearch())
				queryManager.doSearch(criteria);
		}
	}

	static void printMsg(String msg)
	{
		// Every message gets the "SymbolLookup - " prefix.
		StringOut.println("SymbolLookup - " + msg);
	}

	/**
	 * Shared by every view in the process and seeded with the current time. Each query takes a
	 * fresh, larger id, which never equals the 0 that marks "no active query".
	 */
	private static AtomicLong querySequenceIds = new AtomicLong(System.currentTimeMillis());

	/**
	 * Manages active queries for counts and symbol pages
	 */
	private class QueryManager implements SymbolLookupQueryService.SLQueryListener
	{
		/**
		 * The paging panel holds the count label, the previous/next buttons and the page number,
		 * all updated by updatePagingState and the reply handlers.
		 */
		private JPanel pagingPanel;
		private NLabel countLabel;
		private JLabel pageNumLabel;
		private NColoredButton prevPageButton;
		private NColoredButton nextPageButton;
		private JProgressBar progressBar = new JProgressBar();

		/**
		 * Active queries. Sequence id's are used to track which of the active queries are the most recent.
		 */
		private AtomicLong currentCountQuerySequenceId = new AtomicLong(0L);
		/**
		 * These hold the id of the latest count and page query sent. Resetting them to 0 makes
		 * every reply still in flight stale.
		 */
		private AtomicLong currentPageQuerySequenceId = new AtomicLong(0L);

		private SLCriteria countCriteria = null;
		private SLResultsCount countResults = null;

		private SLCriteria pageCriteria = null;
		private SLResultsPage pageResults = null;
		/**
		 * Maps a page index to the start index of its first result row. It is filled as pages
		 * arrive and read by prevPageAction.
		 */
		private HashMap<Integer, Integer> pageStartIndexCache = new HashMap<Integer, Integer>();

		/**
		 * Current Page Displayed
		 */
		private int currentPage = 0;

		/**
		 * Current Page start / stop
		 */
		private int currentPageStartIndex = 0;
		/**
		 * The last index reported by the latest page reply; nextPageAction starts the next page
		 * one past it instead of adding a page size.
		 */
		private int currentPageLastIndex = 0;

		private ActionListener prevPageActionListener;
		private ActionListener nextPageActionListener;

		/**
		 * The outer view is passed in explicitly, because this object is created during field
		 * initialization.
		 */
		private SymbolLookupView parentView;

		public QueryManager(SymbolLookupView parentView)
		{
			this.parentView = parentView;

			// create components
			this.countLabel = new NLabel(" ");

			// The bar stays hidden until sendQuery starts progress, and a reply or a clear hides
			// it again.
			this.progressBar.setString("Searching");
			this.progressBar.setStringPainted(true);
			this.progressBar.setVisible(false);

			this.pageNumLabel = new JLabel();
			this.pageNumLabel.setToolTipText(PAGE_NUMBER_STRING);

			// The localized previous and next strings act as resource prefixes for the button
			// images and tooltips.
			this.prevPageButton = createIconButton(resources, PREV_PAGE_STRING);
			this.nextPageButton = createIconButton(resources, NEXT_PAGE_STRING);

			this.prevPageButton.setName("button.prevpage");
			this.nextPageButton.setName("button.nextpage");

			// The count label sits in column 1, the previous button in 5, the page number in 7 and
			// the next button in 9; column 3 is left empty as a gap.
			this.pagingPanel = new JPanel(new FormLayout(
					"default, 5dlu, default, 3dlu, default, 2dlu, default, 2dlu, default, 5dlu", "center:default"));
			this.pagingPanel.setOpaque(false);

			// add components
			CellConstraints cc = new CellConstraints();
			this.pagingPanel.add(this.countLabel, cc.xy(1, 1));
			this.pagingPanel.add(this.prevPageButton, cc.xy(5, 1));
			this.pagingPanel.add(this.pageNumLabel, cc.xy(7, 1));
			this.pagingPanel.add(this.nextPageButton, cc.xy(9, 1));

			// Sets the page label to "1" and disables both paging buttons, because there is no
			// page and no reply yet.
			clearAllResults();
		}

		public JComponent getProgressBar()
		{
			return this.progressBar;
		}

		public JPanel getPagingPanel()
		{
			return this.pagingPanel;
		}

		/**
		 * Set the count results.
		 */
		@Override
		public void setCountResults(final SLResultsCount results)
		{
			// The service may call back on another thread, so the reply is handled on the event
			// thread.
			SwingUtilities.invokeLater(() ->
			{
				QueryManager.this.setCountResultsPrivate(results);
			});
		}

		private void setCountResultsPrivate(SLResultsCount results)
		{
			SLCriteria criteria = results.getCriteria();
			long activeQueryNum = this.currentCountQuerySequenceId.get();
			long resultsQueryNum = criteria.getSequenceID();
			// If counts 101 and then 102 were sent and the reply for 101 arrives, the active id is
			// 102, so that reply is logged and dropped.
			if (activeQueryNum != resultsQueryNum)
			{
				printMsg("count results received for query " + resultsQueryNum + " but current active count query is "
						+ activeQueryNum);
				return;
			}

			stopProgress();

			this.countResults = results;
			this.countCriteria = criteria;

			// New counts reset paging to page 0 with a start index of 0, and the cache is seeded
			// so page 0 always maps to 0.
			this.currentPageStartIndex = 0;
			this.currentPage = 0;
			this.pageStartIndexCache.clear();
			this.pageStartIndexCache.put(0, 0);

			updatePagingState();

			// The view loads the counts into the refinement panel and, for a non-zero total, sends
			// the first page query.
			if (this.parentView != null)
				this.parentView.setCountResults(this.countResults);
		}

		/**
		 * Set the page results.
		 */
		@Override
		public void setPageResults(final SLResultsPage results)
		{
			// As with counts, the page reply is moved onto the event thread before it is checked.
			SwingUtilities.invokeLater(() ->
			{
				QueryManager.this.setPageResultsPrivate(results);
			});
		}

		private void setPageResultsPrivate(SLResultsPage results)
		{
			SLCriteria criteria = results.getSearchCriteria();

			long activeQueryNum = this.currentPageQuerySequenceId.get();
			long resultsQueryNum = criteria.getSequenceID();
			// A page reply is also dropped unless its id matches the latest page query, so after a
			// page change only the newest request is shown.
			if (activeQueryNum != resultsQueryNum)
			{
				printMsg("symbol page results received for query " + resultsQueryNum
						+ " but current active page query is " + activeQueryNum);
				return;
			}

			stopProgress();

			this.pageResults = results;
			this.pageCriteria = criteria;

			//update start/last page numbers
			int startIndex = criteria.getStartIndex();

			int resultsCount = results.getResultsCountMinusIssuerRows();
			// For start index 50 and 25 rows, lastIndex is 74 and the label reads "Results  51-75
			// of  300" when the total is 300. The label is one-based and the indexes are
			// zero-based.
			int lastIndex = startIndex + resultsCount - 1;

			this.currentPageStartIndex = startIndex;
			this.currentPageLastIndex = results.getPageLastIndex();

			this.currentPage = criteria.getPageIndex();

			// Records where this page starts, so moving back to it later asks for the same rows.
			this.pageStartIndexCache.put(this.currentPage, this.currentPageStartIndex);

			if (results.getTotalMatchCount() == 0)
				countLabel.setText("Results  0");
			else
				countLabel.setText("Results  " + (startIndex + 1) + "-" + (lastIndex + 1) + "  of  "
						+ results.getTotalMatchCount());
			countLabel.invalidate();

			updatePagingState();

			if (this.parentView != null)
				this.parentView.setPageResults(this.pageResults);
		}

		private void clearAllResults()
		{
			// A zero id makes any count reply still in flight stale; page state is then cleared as
			// well.
			this.currentCountQuerySequenceId.set(0L);
			this.countCriteria = null;
			this.countResults = null;
			clearPageResults();
		}

		private void clearPageResults()
		{
			// After this clear, updatePagingState disables both buttons, because the page is back
			// to 0 and no page reply is held.
			stopProgress();

			this.currentPageQuerySequenceId.set(0L);
			this.currentPage = 0;
			this.currentPageStartIndex = 0;
			this.currentPageLastIndex = 0;

			this.pageStartIndexCache.clear();

			this.pageCriteria = null;
			// The old reply is disposed before the reference is dropped.
			if (this.pageResults != null)
			{
				this.pageResults.dispose();
				this.pageResults = null;
			}

			this.countLabel.setText(" ");
			updatePagingState();
		}

		private void startProgress()
		{
			// An indeterminate bar is used because a query reports no progress amount.
			this.progressBar.setIndeterminate(true);
			this.progressBar.setVisible(true);
		}

		private void stopProgress()
		{
			this.progressBar.setValue(0);
			this.progressBar.setIndeterminate(false);
			this.progressBar.setVisible(false);
		}

		private boolean hasNextPage()
		{
			// Next is available only when the latest reply says there are more pages; with no
			// reply, there is no next page.
			return this.pageResults != null && this.pageResults.hasMorePages();
		}

		private boolean hasPrevPage()
		{
			return this.currentPage > 0;
		}

		private void updatePagingState()
		{
			this.pageNumLabel.setText(Integer.toString(this.currentPage + 1));
			this.prevPageButton.setEnabled(hasPrevPage());
			this.nextPageButton.setEnabled(hasNextPage());
		}

		/**
		 * Requires a previous page and a page query to copy from. The page number changes at once,
		 * and both buttons stay disabled until the reply re-enables them.
		 */
		private void prevPageAction()
		{
			int page = this.currentPage;
			if (hasPrevPage() && this.pageCriteria != null)
			{
				this.parentView.setInitialFocus();
				this.parentView.clearResultsTable();

				page--;
				this.currentPage = page;
				pageNumLabel.setText(Integer.toString(page + 1));
				this.prevPageButton.setEnabled(false);
				this.nextPageButton.setEnabled(false);
				this.countLabel.setText(" ");

				// Moving from page 2 to page 1 uses the start index cached when page 1 was last
				// shown.
				int startIndex = this.pageStartIndexCache.get(page);

				// A copy is modified, so the stored criteria of the shown page stay unchanged
				// until the reply replaces them.
				SLCriteria criteria = this.pageCriteria.getCopy();
				criteria.setStartIndex(startIndex);
				criteria.setPageIndex(page);
				criteria.setIsCountQuery(false);
				sendQuery(criteria);
			}
		}

		public void nextPageAction()
		{
			int page = this.currentPage;
			if (hasNextPage() && this.pageCriteria != null)
			{
				this.parentView.setInitialFocus();
				this.parentView.clearResultsTable();

				page++;
				this.currentPage = page;
				pageNumLabel.setText(Integer.toString(page + 1));
				this.prevPageButton.setEnabled(false);
				this.nextPageButton.setEnabled(false);
				this.countLabel.setText(" ");

				// If the shown page ended at index 74, the next page starts at 75.
				int startIndex = this.currentPageLastIndex + 1;
				SLCriteria criteria = this.pageCriteria.getCopy();
				criteria.setPageIndex(page);
				criteria.setStartIndex(startIndex);
				criteria.setIsCountQuery(false);
				sendQuery(criteria);
			}
		}

		private void disposeListeners()
		{
			if (this.prevPageActionListener != null)
			{
				this.prevPageButton.removeActionListener(this.prevPageActionListener);
				this.prevPageActionListener = null;
			}
			if (this.nextPageActionListener != null)
			{
				this.nextPageButton.removeActionListener(this.nextPageActionListener);
				this.nextPageActionListener = null;
			}
		}

		private void addListeners()
		{
			this.prevPageButton.addActionListener(this.prevPageActionListener = new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					prevPageAction();
				}
			});
			this.nextPageButton.addActionListener(this.nextPageActionListener = new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					nextPageAction();
				}
			});
		}

		public void doSearch(SLCriteria searchCriteria)
		{
			// Copies the criteria, so the later changes made in sendQuery do not touch the
			// caller's object.
			SLCriteria criteria = searchCriteria.getCopy();
			sendQuery(criteria);
		}

		private void sendQuery(SLCriteria criteria)
		{
			// Invalid criteria are dropped before progress starts.
			if (!criteria.isValidForSearch()) return;

			//if counts have not been received, get counts before sending page query
			if (this.countResults == null && !criteria.isCountQuery())
				criteria.setIsCountQuery(true);

			// Non-entitled exchanges are included for every exchange mode except ENTITLED_ONLY.
			boolean showNonEntitledExchanges = (preferences.getShowExchangeMode() != SLPrefs.ShowExchangeMode.ENTITLED_ONLY);
			criteria.setIncludeNonEntitledExchanges(showNonEntitledExchanges);

			boolean expandIssuerGroups = preferences.isExpandIssuerGroups();
			criteria.setExpandIssuerGroups(expandIssuerGroups);

			startProgress();
			if (criteria.isCountQuery())
				sendCountsQuery(criteria);
			else
				sendSymbolPageQuery(criteria);
		}

		private void sendCountsQuery(SLCriteria criteria)
		{
			criteria.setIsCountQuery(true);

			// The new id is recorded as current before the query goes out, so even an immediate
			// reply passes the sequence check.
			long seq = SymbolLookupView.querySequenceIds.incrementAndGet();
			criteria.setSequenceId(seq);
			this.currentCountQuerySequenceId.set(seq);
			printMsg("counts query " + seq + " ->  " + criteria.toString());
			symbolLookupQueryService.sendCountsQuery(criteria, this);
		}

		private void sendSymbolPageQuery(SLCriteria criteria)
		{
			// Page queries take ids from the same global counter as count queries but are tracked
			// in their own field.
			criteria.setIsCountQuery(false);
			long seq = SymbolLookupView.querySequenceIds.incrementAndGet();
			criteria.setSequenceId(seq);
			this.currentPageQuerySequenceId.set(seq);
			printMsg("symbol page query " + seq + " ->  " + criteria.toString());
			symbolLookupQueryService.sendSymbolPageQuery(criteria, this);
		}
	}

	private class SLToolBar extends ToolBar
	{
		public SLToolBar(SymbolLookupView view)
		{
			// Tools are added from the toolbar bundle with the lock-window option requested, and
			// the "LockWindow" tool is then removed.
			super(view);

			setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 0));
			setFloatable(false);

			addResourceTools(SymbolLookupView.toolBarResources, "symbolLookupToolBar", /* showLockWindow */true);

			removeTool("LockWindow");

			View.changeFontStatic(this, LAFSettings.getThemeFont());
		}

		@Override
		public void addControlPanel(boolean includeToolToggleButton, boolean includeSymbolKeyTable)
		{

			// The key toggle is added only when requested and only outside dialog mode, so dialog
			// views never get one.
			super.addControlPanel(includeToolToggleButton, includeSymbolKeyTable);

			//add symbol key control panel
			if (includeSymbolKeyTable && !isDialog)
			{
				symbolKeyToggleButton = new NColoredToggleButton();
				symbolKeyToggleButton.setToolTipText("Hide/Show Acme Symbol Key");
				symbolKeyToggleButton.setVerticalTextPosition(SwingConstants.CENTER);
				symbolKeyToggleButton.setHorizontalTextPosition(SwingConstants.LEFT);
				symbolKeyToggleButton.setText(" " + SYMBOL_KEY + " ");
				JPanel insetPanel = new JPanel(new FormLayout("1dlu, default, 5dlu", "center:default:grow"));
				insetPanel.add(symbolKeyToggleButton, "2,1");
				insetPanel.setOpaque(false);
				controlPanel.add(insetPanel, "y 0, id exptButn");
			}
		}

	}

	private void initImageIcons()
	{
		// Loads the search SVG at toolbar icon height; initComponents checks the result for null
		// before using it.
		this.searchIcon = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/glookup.svg",
				LAFSettings.getToolBarIconHeight());
	}

	private boolean isShowSymbolKey()
	{
		return showSymbolKey;
	}

	private void setShowSymbolKey(boolean showSymbolKey)
	{
		this.showSymbolKey = showSymbolKey;
	}

	/**
	 * Flips the stored flag and applies it; the toggle button's selected state changes through its
	 * own click.
	 */
	private void handleShowHideSymbolKeyAction()
	{
		setShowSymbolKey(!isShowSymbolKey());
		showHideSymbolKey(isShowSymbolKey());
	}

	public void showHideSymbolKey(boolean showSymbolKey)
	{
		// Deferred to the event thread. The key view is docked on the east edge or removed, and
		// the layout is then redone; nothing happens when the key view was never built.
		SwingUtilities.invokeLater(() ->
		{
			if (symbolLookupKeyView7 != null)
			{
				if (showSymbolKey)
					SymbolLookupView.this.add(symbolLookupKeyView7, BorderLayout.EAST);
				else SymbolLookupView.this.remove(symbolLookupKeyView7);

				invalidate();
				revalidate();
			}
		});
	}

	void handleAddToQWAction(ArrayList<String> subscribeStrings)
	{
		// Null or empty lists are ignored.
		if (qwBasicPanel != null && subscribeStrings != null && !subscribeStrings.isEmpty())
		{
			qwBasicPanel.handleInsertSymbols(subscribeStrings);
		}
	}

	private class QWBasicPanel extends JPanel implements ListSelectionListener
	{

		/**
		 * The grid component; its table is exposed separately as qwTable for selection, font and
		 * size settings.
		 */
		private SymbolLookupQW qwBasic;
		private JTable qwTable;

		QWBasicPanel()
		{
			initComponents();
		}

		public void clearSymbols()
		{
			// An empty list clears the grid through the same deferred path as setSymbols.
			setSymbols(new ArrayList<String>());
		}

		public void dispose()
		{
			if (this.qwTable != null)
			{
				this.qwTable.getSelectionModel().removeListSelectionListener(this);
			}
			if (this.qwBasic != null)
			{
				this.qwBasic.dispose();
			}
		}

		@SuppressWarnings("deprecation")
		public void setSymbols(List<String> subscribeSymbols)
		{
			SwingUtilities.invokeLater(() ->
			{
				QWBasicPanel.this.qwBasic.setSymbols(subscribeSymbols);
			});
		}

		public void handleInsertSymbols(List<String> subscribeSymbols)
		{
			// Walks the list backwards, inserting each item at row 0, so the original order ends
			// up at the top: for ["A","B","C"], C is inserted first, then B above it, then A.
			// Duplicates are not checked.
			for (int x = subscribeSymbols.size() - 1; x >= 0; x--)
				this.handleInsertSymbolAt(subscribeSymbols.get(x), 0, false);
		}

		public void handleInsertSymbolAt(String subscribeSymbol, int rowIndex, boolean ignoreDuplicates)
		{
			// Null or empty symbols are skipped.
			if (subscribeSymbol == null || subscribeSymbol.isEmpty()) return;

			boolean doInsert = true;
			if (ignoreDuplicates)
			{
				// With ignoreDuplicates, a symbol is not inserted when an existing row's
				// subscribed string matches it ignoring case.
				List<SymbolData> list = qwBasic.getSymbolDataList(false);
				if (list != null && !list.isEmpty())
				{
					for (SymbolData sd : list)
					{
						if (sd != null && subscribeSymbol.equalsIgnoreCase(sd.getSubscribedSymbolString()))
						{
							doInsert = false;
							break;
						}
					}
				}
			}

			if (doInsert) qwBasic.insertSymbolAt(new QWSymbol(subscribeSymbol), rowIndex);
		}

		private void initComponents()
		{

			//create components
			QWBasicConfig config = new QWBasicConfig();
			// Rows cycle out on link 1, and the copy, cut, paste, insert, delete and field actions
			// are all enabled.
			config.setCycleOutLinkedState(1);
			config.setEnableClickTradingActions(true);
			config.setEnableCopyRowsAction(true);
			config.setEnableCutRowsAction(true);
			config.setEnablePasteRowsAction(true);
			config.setEnableInsertRowAction(true);
			config.setEnableDeleteRowAction(true);
			config.setEnableFieldAlignAction(true);
			config.setEnableFieldDeleteAction(true);
			config.setEnableFieldSelectAction(true);

			this.qwBasic = new SymbolLookupQW(initialQWFieldIDs, config);
			this.qwTable = this.qwBasic.getTable();
			qwTable.setName("qwTable");

			NSwingUtils.showGrid(qwTable, false);
			qwTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			// The preferred viewport is a scaled 100 by 100; setFont later resizes it to five
			// visible rows.
			qwTable.setPreferredScrollableViewportSize(new Dimension(ScaleUtil.deriveSize(100), ScaleUtil
					.deriveSize(100)));

			//create header
			JComponent titleDivider = ViewDefaults.getTitleDivider("Symbol Lookup QuoteWatch", 0);

			//create layout
			setLayout(new FormLayout("fill:default:grow", "default, fill:default:grow"));

			// Row 1 holds the title divider and row 2 holds the grid, which takes any extra
			// height.
			add(titleDivider, "1,1");
			add(this.qwBasic, "1,2");

			//add listeners
			qwTable.getSelectionModel().addListSelectionListener(this);
		}

		@Override
		public void setFont(Font font)
		{

			super.setFont(font);

			// Fonts pushed by look-and-feel updates arrive as FontUIResource and reach only the
			// panel. Fonts set explicitly also go to the table, which is then sized to show five
			// rows.
			if (!(font instanceof FontUIResource))
			{
				this.qwBasic.setTableFont(font);
				NSwingUtils.setPreferredViewRows(this.qwTable, 5);
			}
		}

		@Override
		public void valueChanged(ListSelectionEvent e)
		{

		}

		public void loadLayout(String name, SettingsData layout)
		{
			if (this.qwBasic != null)
			{
				// The grid keys go under a ".qw" suffix; the name already ends in a dot, so
				// "Main.SL2." becomes "Main.SL2..qw".
				String prefix = name + ".qw";
				this.qwBasic.loadLayout(prefix, layout);

			}
		}

		public void saveLayout(String name, SettingsData layout)
		{
			if (this.qwBasic != null)
			{
				String prefix = name + ".qw";
				this.qwBasic.saveLayout(prefix, layout);
			}
		}

		/**
		 * Wraps a plain subscribe string so it can be inserted through insertSymbolAt.
		 */
		private class QWSymbol implements HasSymbol
		{

			String symbol;

			public QWSymbol(String symbol)
			{
				this.symbol = symbol;
			}

			@Override
			public String getSymbolSubscribeString()
			{
				return symbol;
			}
		}

		/**
		 * Extends the grid with a "Copy Symbol" popup item, added after a separator.
		 */
		private class SymbolLookupQW extends QWBasic
		{

			JMenuItem copySymbolMI = null;

			public SymbolLookupQW(int[] initialFieldIDs, QWBasicConfig config)
			{
				super(initialFieldIDs, config);
				// postInit runs after the superclass constructor.
				postInit();
			}

			@Override
			protected JPopupMenu initTablePopupMenu(JTable table)
			{

				JPopupMenu popup = super.initTablePopupMenu(table);

				popup.add(new JSeparator());

				this.copySymbolMI = new JMenuItem(new CopySymbolAction());
				popup.add(this.copySymbolMI);

				return popup;
			}

			@Override
			protected void updatePopupMenuItemsState()
			{
				super.updatePopupMenuItemsState();

				// The copy item is enabled only when exactly one row is selected and that row's
				// symbol data has error code 0.
				int selectedRowCount = getSelectedRowCount();

				boolean enable = false;
				if (selectedRowCount == 1)
				{
					SymbolData sd = getSelectedRowSymbolData();
					if (sd != null && sd.getErrorCode() == 0)
						enable = true;
				}
				copySymbolMI.setEnabled(enable);
			}

			private void handleCopySymbol()
			{
				if (getSelectedRowCount() > 0)
				{
					SymbolData sd = getSelectedRowSymbolData();
					if (sd != null)
						postToClipboard(sd.getDisplaySymbolString(false), this);
				}
			}

			private class CopySymbolAction extends AbstractAction
			{

				public CopySymbolAction()
				{
					putValue(Action.NAME, COPY_SYMBOL);
				}

				@Override
				public void actionPerformed(ActionEvent e)
				{
					handleCopySymbol();
				}
			}
		}
	}

	private static void postToClipboard(String str, ClipboardOwner owner)
	{
		// Null or empty strings leave the clipboard untouched.
		if (str != null && str.length() > 0)
		{
			StringSelection stringSelection = new StringSelection(str);
			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			clipboard.setContents(stringSelection, owner);
		}
	}
}
