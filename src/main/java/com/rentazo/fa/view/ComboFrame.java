package com.rentazo.fa.view;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.event.ClosedWindowEvent;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.blockPrint.BlockPrintParentView;
import com.rentazo.fa.view.chart.MultiChartParentView;
import com.rentazo.fa.view.common.ui.NeboToggleButton;
import com.rentazo.fa.view.filter.FilterParentView;
import com.rentazo.fa.view.filter.ReverseFilterView;
import com.rentazo.fa.view.filter.local.Filterable;
import com.rentazo.fa.view.filter.local.LocalFilterTable;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.mm.MMParentView;
import com.rentazo.fa.view.news.NewsView;
import com.rentazo.fa.view.quickquote.QQParentView;
import com.rentazo.fa.view.qw.QWView;
import com.rentazo.fa.view.ts.TSParentView;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

/**
 * The ComboFrame serves as a window which can contain
 * IdeaLink components together in a unified way.
 */

public class ComboFrame extends MainFrame implements
		NeboParent,
		WindowListener,
		ActionListener,
		Filterable,
		LinkedComponent,
		HasActiveSymbol
{
	public static final String LAYOUT_ID = "COMBO";

	private static final String SELECTED_LAYOUT_LID = "CLayout";

	private static final ResourceHandler theStringBundle = ResourceManager.getResourceHandler(
			"com.rentazo.fa.resources.lang.IdeaLinkBundle",
			IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

	private static final ResourceHandler resourceHandler = ResourceManager.getResourceHandler(
			"com.rentazo.fa.resources.ComboBundle",
			IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

	private static final String NEW_MENU = theStringBundle.getString("New_Menu");
	private static final String REMOVE_MENU = theStringBundle.getString("CFRemove_Menu");
	private static final String REMOVE_MENU_ITEM = theStringBundle.getString("CFRemove_btn");
	private static final String VIEW_MENU = theStringBundle.getString("MENU_View");
	private static final String SET_DEFAULT_MENU_ITEM = theStringBundle.getString("MENU_SetDefault");

	/**
	 * These labels double as the action commands matched in actionPerformed, because a JMenuItem
	 * with no explicit command reports its own text; renaming one changes both.
	 */
	private static final String CHART_MENU_ITEM = "Chart";
	private static final String FILTER_MENU_ITEM = "Filter";
	private static final String MONTAGE_MENU_ITEM = "Montage";
	private static final String NEWS_MENU_ITEM = "News";
	private static final String QQ_MENU_ITEM = "QuickQuote";
	private static final String QW_MENU_ITEM = "QuoteWatch";
	private static final String REVERSEFILTER_MENU_ITEM = "Reverse Filter";
	private static final String TIMEANDSALES_MENU_ITEM = "Time & Quotes";
	private static final String BLOCKPRINT_MENU_ITEM = "Block Print Ticker";

	private NeboToggleButton twobythreeButton, threebytwoButton, sixbyoneButton, onebysixButton;

	/**
	 * These IDs are persisted under name + "CLayout", so changing a value breaks layouts already
	 * saved. 0 means no toggle selected and matches none of them.
	 */
	private static final int TWO_BY_THREE = 1;
	private static final int THREE_BY_TWO = 2;
	private static final int SIX_BY_ONE = 3;
	private static final int ONE_BY_SIX = 4;

	// Define the font list object that Combo Frames will use
	private static final FontList fontList = FontList.getMasterList();
	private static Font menuFont = LAFSettings.getDefaultFont();

	/** Defines the status of the Combo Frames linked-digit button.
	 */
	private final LinkButton linkButton;

	/** The menubar which lives at the top of the frame.  There are
	 * options here to add Tools to the frame and to remove them.
	 */
	private final JMenuBar	menuBar = new NMenuBar();

	/** The container object which Tools get added to.
	 */
	private final ComboView 		comboView;

	/** A wrapper panel for the comboview and the toolBar
	 */
	private final JPanel 			mainPanel = new JPanel (new BorderLayout());

	/** Controls used to locate and close associated tools
	 */
	private final ToolBar			toolBar;

	private JMenu newMenu, removeMenu, viewMenu;

	/**
	 * Order matters here: ToolBar is built around comboView, and addToolBar() places linkButton on
	 * that toolbar, so both must exist first. DISPOSE_ON_CLOSE routes a window close through
	 * dispose(), which cleans up the contained views.
	 */
	public ComboFrame()
	{
		super();
		comboView = new ComboView(this);
		toolBar	= new ToolBar(comboView);
		linkButton = new LinkButton(this);
		addToolBar();
		mainPanel.add(this.comboView, BorderLayout.CENTER);
		this.getContentPane().add(mainPanel);
		fillMenuBar();
		this.setJMenuBar(this.menuBar);
		this.addWindowListener(this);
		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		// This will update the frame title with combo/quote & status
		comboView.newTitle();

	}

	private void fillMenuBar()
	{
		// Populate the menu bar with all the information about what
		// applications can be opened from a Combo Frame.
		newMenu = new JMenu(NEW_MENU);
		newMenu.setFont(menuFont);

		// Each tool appears only when the master user has the matching feature enabled. Remove and
		// Set Default entries are always added.
		if (UserData.getMasterUser().isFeatureEnabled(2))
			addNewMenu(CHART_MENU_ITEM, newMenu);

		if (UserData.getMasterUser().isFeatureEnabled(4))
			addNewMenu(FILTER_MENU_ITEM, newMenu);

		if (UserData.getMasterUser().isFeatureEnabled(5))
			addNewMenu(MONTAGE_MENU_ITEM, newMenu);

		if (UserData.getMasterUser().isFeatureEnabled(6))
			addNewMenu(NEWS_MENU_ITEM, newMenu);

		if (UserData.getMasterUser().isFeatureEnabled(11))
			addNewMenu(QQ_MENU_ITEM, newMenu);

		if (UserData.getMasterUser().isFeatureEnabled(12))
			addNewMenu(QW_MENU_ITEM, newMenu);

		if (UserData.getMasterUser().isFeatureEnabled(13))
			addNewMenu(REVERSEFILTER_MENU_ITEM, newMenu);

		if (UserData.getMasterUser().isFeatureEnabled(14))
			addNewMenu(TIMEANDSALES_MENU_ITEM, newMenu);

		if (UserData.getMasterUser().isFeatureEnabled(131))
			addNewMenu(BLOCKPRINT_MENU_ITEM, newMenu);

		menuBar.add(newMenu);

		// Populate the remove menu
		removeMenu = new JMenu(REMOVE_MENU);
		addNewMenu(REMOVE_MENU_ITEM, removeMenu);
		removeMenu.setFont(menuFont);
		menuBar.add(removeMenu);

		// Instantiate the window menu for the Combo View
		WindowMenu windowMenu = new WindowMenu();
		menuBar.add(windowMenu);

		// Populate the view menu with default layout opions
		viewMenu = new JMenu(VIEW_MENU);

		addNewMenu(SET_DEFAULT_MENU_ITEM, viewMenu);
		viewMenu.setFont(menuFont);
		menuBar.add(viewMenu);
	}

	/**
	 * Add a new menu item onto the passed in menu.
	 */
	private void addNewMenu(String inMenuName, JMenu menu)
	{
		JMenuItem	menuItem = new JMenuItem(inMenuName);

		menuItem.addActionListener(this);
		menuItem.setFont(menuFont);
		menu.add(menuItem);
	}

	/**
	 * Obtain the set of filtered rows from the currently selected view of the comvo view.
	 * @see com.rentazo.fa.view.filter.local.Filterable.getFilterTable
	 *
	 * @return The <code>LocalFilterTable</code> from the currently Selected view.
	 */
	@Override
	public LocalFilterTable getFilterTable() {
		// Returns null when no view is selected or the selected view is not Filterable.
		LocalFilterTable table = null;
		View view = comboView.getLastSelectedView();

		if (view instanceof Filterable) {
			Filterable filterableView = (Filterable) view;
			table = filterableView.getFilterTable();
		}
		return table;
	}

	/**
	 * Handles the actions generated by the menu and toolbar associated with this ComboFrame.
	 *
	 * @param e <code>ActionEvent</code> which specifies the action to be taken
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		View addedView = null;
		String cmd = e.getActionCommand();
		// Each view is added to comboView before its saved default is applied. The ID names the
		// setting, e.g. "ChartF" reads "ChartFDefault".
		if (CHART_MENU_ITEM.equals(cmd)) {
			MultiChartParentView 	view = new MultiChartParentView(this, true);
			comboView.addView(view);
			loadDefaultLayout(view, "ChartF");
			addedView = view;
		}
		else if (FILTER_MENU_ITEM.equals(cmd)) {
			FilterParentView 	view = new FilterParentView(this);
			view.init();
			comboView.addView(view);
			loadDefaultLayout(view, "FilterF");
			addedView = view;
		}
		else if (MONTAGE_MENU_ITEM.equals(cmd)) {
			MMParentView 	view = new MMParentView(this, true, true);
			comboView.addView(view);
			loadDefaultLayout(view, "MMF");
			addedView = view;
		}
		else if (NEWS_MENU_ITEM.equals(cmd)) {
			NewsView 	view = new NewsView(this, true);
			view.doSearch();
			comboView.addView(view);
			loadDefaultLayout(view, "NEWS");
			addedView = view;
		}
		else if (QQ_MENU_ITEM.equals(cmd)) {
			QQParentView		view = new QQParentView(this);
			comboView.addView(view);
			view.reAddComponents();
			loadDefaultLayout(view, "QuickQuoteF");
			addedView = view;
		}
		else if (QW_MENU_ITEM.equals(cmd)) {
			QWView view = new QWView(this);
			comboView.addView(view);
			loadDefaultLayout(view, "QuoteF");
			addedView = view;
		}
		else if (REVERSEFILTER_MENU_ITEM.equals(cmd)) {
			ReverseFilterView view = new ReverseFilterView(this, true);
			comboView.addView(view);
			loadDefaultLayout(view, "RFL");
			addedView = view;
		}
		else if (TIMEANDSALES_MENU_ITEM.equals(cmd)) {
			TSParentView view = new TSParentView(this, true);
			comboView.addView(view);
			loadDefaultLayout(view, "TSF");
			addedView = view;
		}
		else if (BLOCKPRINT_MENU_ITEM.equals(cmd)) {
			BlockPrintParentView view = new BlockPrintParentView(this);
			comboView.addView(view);
			loadDefaultLayout(view, "BPF");
			addedView = view;
		}
		else if (SET_DEFAULT_MENU_ITEM.equals(cmd)) {
			saveComboDefaultLayout();
		}
		else if (REMOVE_MENU_ITEM.equals(cmd)) {
			comboView.removeCurrentView();
		}
		else if ("twobythree".equals(cmd)) {
			comboView.setNumRowsAndColumns(2, 3);
		} else if ("threebytwo".equals(cmd)) {
			comboView.setNumRowsAndColumns(3, 2);
		} else if ("sixbyone".equals(cmd)) {
			comboView.setNumRowsAndColumns(6, 1);
		} else if ("onebysix".equals(cmd)) {
			comboView.setNumRowsAndColumns(1, 6);
		}
		// Match the new view's toolbar visibility to the frame's
		if ((addedView != null) && (this.isToolBarVisible() != addedView.isToolBarVisible())) {
			addedView.toggleToolBar();
		}
	}

	/**
	 * Load the default layout for the user.  Assumes that Defaults are stored
	 * within the user's settings collection.
	 *
	 * @param view <code>View</code> which defined the new view object
	 * @param windowID <code>String</code> specific id associated with the view
	 */
	public void loadDefaultLayout(View view, String windowID)
	{
		SettingsCollection setColl = null;

		// Does nothing when settings collection 0 or the "<windowID>Default" entry is missing,
		// leaving the view as constructed.
		setColl = UserData.getMasterUser().getSettingsCollection(0);

		if (setColl != null)
		{
			SettingsData	settingsData = null;
			settingsData = setColl.get(windowID + "Default");

			if (settingsData != null)
			{
				view.loadLayout(windowID + "Default", settingsData);
			}
		}
	}

	@Override
	public void windowActivated(WindowEvent e) {}
	@Override
	public void windowClosed(WindowEvent e) {}
    @Override
    public void windowDeactivated(WindowEvent e) {}
    @Override
    public void windowIconified(WindowEvent e) {}
    @Override
    public void windowDeiconified(WindowEvent e) {}
    @Override
    public void windowOpened(WindowEvent e) {}

    /** Posts a closed-window event when this frame is closing.
	 */
    @Override
    public void windowClosing(WindowEvent e)
	{
		// Other listeners learn of the close through the "ClosedWindow" event; cleanup itself
		// happens in dispose().
		ClosedWindowEvent cWindowEvent = new ClosedWindowEvent(this, this);
		EventRegistry.postEvent ("ClosedWindow", cWindowEvent);
	}

    @Override
    public void setStatus(int status)
	{
	}

    @Override
    public Dimension getMinimumSize()
	{
    	// The frame's minimum size is whatever the contained combo view requires.
    	return comboView.getMinimumSize();
	}

    @Override
    public void toggleToolBar() {

        // The new state is the opposite of the toolbar's current visibility. The menu bar hides
        // with it, and super records the flag that loadLayout later reads.
        boolean visible = !toolBar.isVisible();
        menuBar.setVisible(visible);
        toolBar.setVisible(visible);
        comboView.toggleToolBar();
        super.setToolBarVisible(visible);
    }

    @Override
    public boolean isToolBarVisible() {
        return toolBar.isVisible();
    }

	@Override
	public String getLayoutID() {
		return LAYOUT_ID;
	}

    @Override
    public void loadLayout(String name, SettingsData layout) {
		super.loadLayout (name, layout);

		int linkedValue = View.getLinkedValue(name, layout);

		setLinked (linkedValue);
		linkButton.setLinked (linkedValue);
		// 0 is the fallback and matches no case in setSelectedButtonID, so the toggle already
		// selected stays selected.
		int selectedButton = layout.getInt(name + SELECTED_LAYOUT_LID, 0);
		setSelectedButtonID(selectedButton);
        // Toolbar and menu bar share one visibility, as in toggleToolBar. The flag is read from
        // super because toolBar itself is being reset here.
        toolBar.setVisible(super.isToolBarVisible());
        menuBar.setVisible(super.isToolBarVisible());
		comboView.loadLayout(name, layout);
		toolBar.setWindowLayoutLocked (getIsLockedWindow());
    }

	@Override
	public void saveLayout(String name, SettingsData layout) {
		super.saveLayout(name, layout);
		int selectedButton = getSelectedButtonID();
		// Written as a string but read back with getInt in loadLayout. For name "W1" the key is
		// "W1CLayout".
		layout.put(name + SELECTED_LAYOUT_LID, Integer.toString(selectedButton));
		comboView.saveLayout(name, layout);
		// Stored under name + "Linked", e.g. "W1Linked".
		layout.putInt(name + "Linked", getLinked());
    }

	@Override
	public void changeSymbol(String symbol, CycleEventManager.CycleWindowEvent event) {

		// Only basic cycle events are handled. Events this frame sent are ignored so a symbol
		// change is not applied back to its source. Others pass on only when the link value
		// accepts them.
		if(!event.isBasicCycleType()) {
			return;
		}
		if (event.getSource() != this) {
			if (event.shouldHandleCycle(getLinked())) {
				comboView.changeSymbol(symbol, event);
			}
		}
	}

	/** Sets the linked-digit button for this frame to the requested value.  See LinkedComponent
	 * interface class for an enumeration of allowable values.
	 * @param linked
	 */
	@Override
	public void setLinked (int linked)
	{
		linkButton.setLinked (linked);
	}

	@Override
	public int getLinked()
	{
		return linkButton.getLinkedValue();
	}

	@Override
	public void toFront()
	{
		super.toFront();
	}

	@Override
	public void dispose()
	{
		// Release all the resources associated with the view we contain
		comboView.cleanup();
		super.dispose();
	}

    /**
     * Can only be called one time per tool.
     */
    private void addToolBar()
	{
        toolBar.setFloatable(false);
		// Add link button as first member of toolbar
		linkButton.setName("link.combo");
		toolBar.add(linkButton);
		toolBar.add(Box.createHorizontalStrut(15));

		// add the myriad of radio buttons for the new screen configurations:
		twobythreeButton = createToggleButton("twobythree");
		threebytwoButton = createToggleButton("threebytwo");
		sixbyoneButton = createToggleButton("sixbyone");
		onebysixButton = createToggleButton("onebysix");

		ButtonGroup bg = new ButtonGroup();
		bg.add(twobythreeButton);
		bg.add(threebytwoButton);
		bg.add(sixbyoneButton);
		bg.add(onebysixButton);
		// The group keeps exactly one layout toggle selected, so getSelectedButtonID matches at
		// most one branch. 2 by 3 is selected initially.
		bg.setSelected(twobythreeButton.getModel(), true);

		toolBar.add(twobythreeButton);
		toolBar.add(threebytwoButton);
		toolBar.add(sixbyoneButton);
		toolBar.add(onebysixButton);

		toolBar.addResourceTools(resourceHandler, "comboToolBar");
        // Docking frames hand the toolbar to their view container; other frames show it above the
        // combo view.
        if (isDockingFrame()) {
            getViewContainer().setToolBar(toolBar);
        } else {
            mainPanel.add(toolBar, BorderLayout.NORTH);
        }
        toolBar.updateFont();
    }

	private void setSelectedButtonID(int selectedButtonID) {
		switch (selectedButtonID) {
			case TWO_BY_THREE:
				twobythreeButton.setSelected(true);
				break;
			case THREE_BY_TWO:
				threebytwoButton.setSelected(true);
				break;
			case SIX_BY_ONE:
				sixbyoneButton.setSelected(true);
				break;
			case ONE_BY_SIX:
				onebysixButton.setSelected(true);
				break;
		}
	}

	public String getSelectedLayoutID() {
		return comboView.getSelectedLayoutID();
	}

	private int getSelectedButtonID() {
		int returnID = 0;
		if (twobythreeButton.isSelected()) {
			returnID = TWO_BY_THREE;
		} else if (threebytwoButton.isSelected()) {
			returnID = THREE_BY_TWO;
		} else if (sixbyoneButton.isSelected()) {
			returnID = SIX_BY_ONE;
		} else if (onebysixButton.isSelected()) {
			returnID = ONE_BY_SIX;
		}
		return returnID;
	}

    /**
     * Creates a ToggleButton given a stem of its resources.
     */
    private NeboToggleButton createToggleButton(String name)
	{
		// Resources are looked up by stem, e.g. "twobythreeImage" and "twobythreeTooltip".
		URL url = resourceHandler.getResource(name + "Image");
		String tipText = resourceHandler.getResourceString(name + "Tooltip");
		ImageIcon imageIcon = new ImageIcon(url);
		NeboToggleButton button = new NeboToggleButton(imageIcon) {
			@Override
			public float getAlignmentY() {
				return 0.5f;
			}
		};

		button.setToolTipText(tipText);
		button.addActionListener(this);
		// The stem is the command actionPerformed matches.
		button.setActionCommand(name);
		button.setName(name);

		button.setFocusPainted(false);
		button.setRolloverEnabled(true);

		return button;
    }

	public ComboView getComboView()
	{
		return comboView;
	}

	/**
	 * Set the default for the entire frame.
	 */
	public void saveComboDefaultLayout()
	{
		// Calls MainFrame's version directly, saving the whole frame; the override below saves
		// only the selected view.
		super.saveDefaultLayout();
	}
	
	/**
	 * Remove the default for the entire frame.
	 */
	public void removeComboDefaultLayout()
	{
		super.removeDefaultLayout();
	}

	/**
	 * Save the default layout for the specified combo view frame.
	 * Save the layout of the current View displayed and set that layout
	 * as the default layout for all windows of that type.
	 */
	@Override
	public void saveDefaultLayout()
	{
		// Saves the selected view's layout as the default for its layout type, under windowID +
		// "Default". If no view is selected, an empty SettingsData is still saved under that key.
		View	 		view = comboView.getLastSelectedView();
		String			windowID	=	comboView.getSelectedLayoutID();
		SettingsData 	defaultFrameLayout = null;

		defaultFrameLayout = new SettingsData (0, windowID + "Default", true);
		// If the combo view is not empty then save the
		// default layout for this combo frame

		if (view != null)
		{
			view.saveLayout(windowID + "Default", defaultFrameLayout);
		}

		DataSource 	userData = null;
		userData = UserData.getMasterUser();

		userData.saveSetting(defaultFrameLayout);
	}

	/**
	 * Remove the default layout stored for the currently selected
	 * layout type of the combo view.
	 */
	@Override
	public void removeDefaultLayout() {
		// Deletes the stored default for the selected layout type only if one exists.
		String windowID	=	comboView.getSelectedLayoutID();
		SettingsCollection setColl = null;
		setColl = UserData.getMasterUser().getSettingsCollection(0);

		if (setColl != null) {
			SettingsData settingsData = null;
			settingsData = setColl.get(windowID + "Default");

			if (settingsData != null) {
				DataSource userData = UserData.getMasterUser();
				userData.deleteSetting(settingsData);
			}
		}
	}

	@Override
	public String getHelpContext()
	{
		return getLayoutID();
	}

	/**
	 * Returns a single-element list with the currently combo's underlying symbol.
	 * If no symbol is defined for the currently selected combo view, null is returned.
	 */
	@Override
	public List<String> getActiveSymbolList() {

		List<String> retval = null;
		View view = comboView.getLastSelectedView();

		// Returns null when the selected view has no symbol field, the field has no text, or no
		// subscribed string can be derived.
		if (view instanceof HasSymbolTextField) {

			// extract the symbol field from the active wrapped Tool.
			SymbolTextField stf = ((HasSymbolTextField) view).getSymbolTextField();
			String symbol = stf.getText();
			if (symbol != null) {
				// if we have a symbol, attempt to get the symbology like IBM/CTA from
				// it and then get the subscribed string based on it then turn that
				// into a list of 1.
				SymbologyInfo si = new SymbologyInfo(symbol);
				String sdStr = si.getSubscribedString();
				if (sdStr != null) {
					retval = new ArrayList<String>(1);
					retval.add(sdStr);
				}
			}
		}
		return retval;
	}

	/**
	 * Sets the symbol of the first view in the combo view.
	 */
	@Override
	public void setActiveSymbol(String value) {

		// Targets the first component in the combo view, not the last selected view that the
		// getters above use.
		Component comp = comboView.getComponent(0);
		if (comp instanceof HasSymbolTextField) {
			SymbolTextField stf = ((HasSymbolTextField) comp).getSymbolTextField();
			stf.notifyListeners(value);
		}
	}

}
