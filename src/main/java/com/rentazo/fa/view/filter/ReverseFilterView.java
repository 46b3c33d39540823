/*
 * Builds a symbol-driven view with a toolbar above a ReverseFilterTable, and passes symbol changes
 * from the toolbar into the table, the window title and saved layouts. The constructor runs init,
 * which calls addComponents first so that mainPanel and the toolbar exist before the table is
 * created and placed under them. In property-button mode the DefaultSymbolViewPropertyModel
 * supplies the symbol editor and symbolTextField and linkButton stay null; otherwise a classic
 * SymbolTextField and LinkButton are built. Edits reach symbolChanged, and loadLayout and
 * saveLayout share name-prefixed keys so the symbol, link state, toolbar visibility and font are
 * restored.
 */
package com.rentazo.fa.view.filter;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.printing.NPrintable;
import com.rentazo.fa.printing.PDFPrint;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ColorSchemeCollection;
import com.rentazo.fa.view.ComboViewable;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.HasSymbolTextField;
import com.rentazo.fa.view.LinkButton;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.SymbolSettable;
import com.rentazo.fa.view.SymbolTextField;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.TitleListener;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.toolbar.selection.AbstractPropertyButton;
import com.rentazo.fa.view.toolbar.selection.DefaultSymbolViewPropertyModel;
import com.rentazo.fa.view.toolbar.selection.LinkedSymbolPropertyButton;
import com.rentazo.fa.view.toolbar.selection.SymbolToolBarViewButtonFactory;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The Reverse Filter view.
 */
public class ReverseFilterView extends View implements SymbolSettable, ComboViewable, NPrintable, SymbolTextFieldChangedListener,
		HasSymbolTextField {

	/** The id used to identify this view's layout. */
	public static final String LAYOUT_ID = "RFView";
	/**
	 * theStringBundle supplies the shared UI strings, and resourceHandler feeds addResourceTools
	 * for the toolbar; both are static so the static string constants below can be read when the
	 * class loads.
	 */
	private static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
			IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	private static ResourceHandler resourceHandler = ResourceManager.getResourceHandler("com.rentazo.fa.resources.ReverseFilterBundle",
			IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

	public static final String LINK_TOOLTIP = theStringBundle.getString("LINK_TOOL_Str");

	/** The view title. */
	private static final String TITLE = theStringBundle.getString("RF_Frame_Title");
	/**
	 * Suffixes appended to the layout name to form settings keys; saveLayout and loadLayout must
	 * use the same ones.
	 */
	private static final String SHOW_TOOLBAR_LID = "show_toolbar";
	private static final String HIDE_TOOLS_LID = "HideTools";

	private JPanel mainPanel;
	/**
	 * Kept so updateTitle can set the frame title, which it does only when the frame is a
	 * ReverseFilterFrame.
	 */
	private MainFrame parentFrame = null;

	/** The main table that displays the symbols that meet the Reverse Filter criteria. */
	private ReverseFilterTable table;

	/** The Link Button selectable from the toolbar. */
	private LinkButton linkButton;

	/** The text field to use to get a new symbol to display. */
	private SymbolTextField symbolTextField;

	/**
	 * Set only in property-button toolbar mode; in classic mode it stays null and symbolTextField
	 * and linkButton are used instead.
	 */
	private DefaultSymbolViewPropertyModel viewPropertyModel;

	/**
	 * The title listener for this view.
	 */
	private TitleListener titleListener;

	/**
	 * Instantiates a new reverse filter view.
	 * 
	 * @param parentFrame
	 *            the parent frame
	 */
	public ReverseFilterView(MainFrame parentFrame) {
		this(parentFrame, true);
	}

	/**
	 * Instantiates a new reverse filter view.
	 * 
	 * @param parentFrame
	 *            the parent frame
	 * @param showLink
	 *            the show link
	 */
	public ReverseFilterView(MainFrame parentFrame, boolean showLink) {
		this.parentFrame = parentFrame;
		setMainFrame(parentFrame);
		init(showLink);
	}

	/**
	 * Order matters: addComponents creates mainPanel, which the table panel is added to, and
	 * setComponentNames needs the table to exist. The key listener comes from getKeyListener, so
	 * it depends on which toolbar mode addComponents chose.
	 */
	private void init(boolean showLink) {
		addComponents(showLink);
		JPanel mainViewPanel = new JPanel(new BorderLayout());
		setLayout(new BorderLayout());
		table = new ReverseFilterTable(this);
		setComponentNames();
		mainViewPanel.add(table, BorderLayout.CENTER);

		mainPanel.add(mainViewPanel, BorderLayout.CENTER);

		add(mainPanel, BorderLayout.CENTER);

		addViewKeyListener(this, getKeyListener());

		Font font = FontList.getThemeFont();

		// The theme font is applied to the whole view and again to the table; loadLayout may later
		// replace it with a saved font.
		changeFont(font);
		table.setTableFont(FontList.getThemeFont());
		setCurrentColorScheme(ColorSchemeCollection.getMasterList().getThemeColorScheme(true));
	}

	/**
	 * Returns the classic field's listener when that field exists, otherwise the property model's
	 * edit listener, or null when neither exists.
	 */
	public KeyListener getKeyListener() {
		if (symbolTextField != null) {
			return symbolTextField.getKeyListener();
		}
		else {
			return viewPropertyModel != null ? viewPropertyModel.getEditKeyListener() : null;
		}
	}

	@Override
	public void loadLayout(String name, SettingsData layout) {
		super.loadLayout(name, layout);
		// Keys are the layout name plus a suffix, e.g. name "RF1" reads "RF1Symbol". The symbol is
		// read here but applied only after the table has loaded its own layout.
		String newSymbol = layout.get(name + "Symbol");
		// The link state is restored only in classic mode, where a link button exists.
		if (linkButton != null) {
			int linkedValue;

			linkedValue = getLinkedValue(name, layout);

			linkButton.setLinked(linkedValue);
		}
		table.loadLayout(name, layout);
		if (newSymbol != null && symbolTextField != null) {
			symbolTextField.setText(newSymbol, false);
		}

		// A missing key defaults to true, so toggleToolBar is called only when false was stored.
		boolean showToolbar = layout.getBoolean(name + SHOW_TOOLBAR_LID, true);
		if (!showToolbar) {
			toggleToolBar();
		}

		String hideToolsStr = layout.get(name + HIDE_TOOLS_LID);
		if (hideToolsStr != null) {
			// After trimming, only "true" in any letter case hides the tools, e.g. " TRUE " hides
			// them and "yes" shows them.
			boolean hideTools = hideToolsStr.trim().compareToIgnoreCase("true") == 0;
			toolBar.setToolsHidden(hideTools);
		}
		// With no stored font the theme font set in init stays.
		Font font = layout.getFont(name, null);
		if (font != null) {
			changeFont(font);
		}
	}

	@Override
	public void saveLayout(String name, SettingsData layout) {
		super.saveLayout(name, layout);
		// Writes the keys loadLayout reads; "Linked" is written only when a link button exists.
		table.saveLayout(name, layout);
		if (linkButton != null) {
			layout.putInt(name + "Linked", linkButton.getLinkedValue());
		}
		layout.put(name + "Symbol", getSymbol());

		// The toolbar flag is always written, true or false, so a later load sees the current
		// state.
		if (!isToolBarVisible()) {
			layout.putBoolean(name + SHOW_TOOLBAR_LID, false);
		}
		else {
			layout.putBoolean(name + SHOW_TOOLBAR_LID, true);
		}

		boolean hideTools = toolBar.isToolsHidden();
		// Stored as the strings "true" or "false", which loadLayout parses back.
		layout.put(name + HIDE_TOOLS_LID, hideTools ? "true" : "false");
	}

	private void newSymbol(String symbolString) {
		// Expects a non-null string; an empty one is ignored and leaves the table's symbol
		// unchanged.
		if (symbolString.length() > 0) {
			setSymbol(symbolString);
		}
	}

	@Override
	public void setSymbol(String inSymbol) {
		// Null is ignored. The table gets the symbol first; in classic mode the field then shows
		// it fully selected, while in property-button mode only the table is updated here.
		if (inSymbol != null) {
			table.setSymbol(inSymbol);
			if (symbolTextField != null) {
				symbolTextField.setText(inSymbol);
				symbolTextField.selectAll();
			}
		}
	}

	@Override
	public void cleanup() {
		table.cleanup();
		if (symbolTextField != null) {
			symbolTextField.dispose();
		}
	}

	@Override
	public void setTitleListener(final TitleListener titleListener) {
		this.titleListener = titleListener;
	}

	@Override
	public String getTitle() {
		// Both parts start empty, so absent data or attribute leave them blank rather than null.
		String companyName = "";
		String symbol = "";

		SymbolData sd = getCurrentSymbolData();
		if (sd != null) {
			SymbolAttributeData companyNameAD = sd.getAttribute(3852);
			if (companyNameAD != null) {
				companyName = companyNameAD.toString();
			}
			symbol = sd.getDisplaySymbolString();
		}

		String title = TITLE;

		// With no symbol the title is just TITLE; otherwise symbol "ABC" gives "ABC:" + TITLE +
		// two spaces + the attribute's text, which is empty if that attribute is absent.
		if (symbol != null && symbol.length() > 0) {
			title = symbol + ":" + TITLE + "  " + companyName;
		}

		return title;
	}

	public SymbolData getCurrentSymbolData() {
		return table.getCurrentSymbolData();
	}

	@Override
	public void updateTitle() {
		// The frame title changes only inside a ReverseFilterFrame; the listener, if set, is told
		// in either case.
		if (parentFrame instanceof ReverseFilterFrame) {
			parentFrame.setTitle(getTitle());
		}
		if (titleListener != null) {
			titleListener.newTitle();
		}
	}

	/**
	 * Creates mainPanel and assigns the inherited toolBar field; every later step in init relies
	 * on both.
	 */
	private void addComponents(boolean showLink) {
		mainPanel = new JPanel(new BorderLayout());

		if (ToolBar.usePropertyButtonToolBars()) {
			viewPropertyModel = new DefaultSymbolViewPropertyModel(true);
			SymbolToolBarViewButtonFactory toolBarFactory = new SymbolToolBarViewButtonFactory(false, true);
			toolBarFactory.setModel(viewPropertyModel);
			toolBar = new ToolBar(this, toolBarFactory, viewPropertyModel);
			// In this mode the view listens to both the model and the toolbar for symbol edits.
			viewPropertyModel.addSymbolTextFieldChangedListener(this);
			toolBar.addSymbolTextFieldChangedListener(this);
		}
		else {
			toolBar = new ToolBar(this);

			JLabel label = new JLabel(theStringBundle.getString("Symbol_lbl"));
			toolBar.add(label);

			symbolTextField = new SymbolTextField();
			symbolTextField.addSymbolTextFieldChangedListener(this);
			toolBar.add(symbolTextField);
			symbolTextField.setRequestFocusEnabled(true);

			toolBar.addSeparator();

			// Created even when showLink is false, so the field, the toolbar and saveLayout still
			// get a button; showLink only decides whether it appears on the toolbar.
			linkButton = new LinkButton(this);
			if (showLink) {
				toolBar.add(linkButton, true);
			}

			symbolTextField.setToolBar(toolBar);
			symbolTextField.setLinkButton(linkButton);
			toolBar.setLinkButton(linkButton);

		}
		toolBar.setFloatable(false);
		// Adds the tools described under "reverseFilterToolBar" in the reverse filter bundle.
		toolBar.addResourceTools(resourceHandler, "reverseFilterToolBar");
		mainPanel.add(toolBar, BorderLayout.NORTH);

	}

	@Override
	public String getLayoutID() {
		return LAYOUT_ID;
	}

	@Override
	public void print(boolean showPreview) {

		// Prints the table inside the ReverseFilterTable in landscape with an empty header string.
		PDFPrint.instance().printTable(table.getTable(), "", PDFPrint.ORIENTATION.LANDSCAPE, showPreview);
	}

	public void requestSymbolTextFocus() {
		// Does nothing while the toolbar is hidden, unlike setInitialFocus, which does not check.
		if (toolBar.isVisible()) {
			if (symbolTextField != null) {
				symbolTextField.requestFocusInWindow();
			}
			else {
				toolBar.requestEditorTextFocus();
			}
		}
	}

	@Override
	public void setInitialFocus() {
		if (symbolTextField != null) {
			symbolTextField.requestFocusInWindow();
		}
		else {
			toolBar.requestEditorTextFocus();
		}
	}

	public ReverseFilterTable getTable() {
		return table;
	}

	public void setTable(ReverseFilterTable table) {
		this.table = table;
	}

	@Override
	public SymbolTextField getSymbolTextField() {
		return symbolTextField;
	}

	@Override
	public void symbolChanged(String newSubscribeSymbol) {
		newSymbol(newSubscribeSymbol);
		toolBar.setSymbol(newSubscribeSymbol);
		updateTitle();
	}

	public void setComponentNames() {
		table.setName("table.reverse.filter");
		// The symbol field and link button only exist with the classic toolbar.
		if (symbolTextField != null) {
			symbolTextField.setName("field.symbol");
		}
		if (linkButton != null) {
			linkButton.setName("link.reverse.filter");
		}

	}

	@Override
	public void targetChanged(NTarget newTarget) {

	}

	public String getSymbol() {
		String symbolString = "";
		// Returns an empty string while no table is set.
		if (table != null) {
			symbolString = table.getSymbol();
		}
		return symbolString;
	}

	public List<String> getActiveSymbolDataList() {
		// Returns null, not an empty list, when there is no current symbol data or no subscribed
		// string; otherwise a one-element list.
		List<String> retval = null;
		SymbolData sd = getCurrentSymbolData();
		String sdStr = sd == null ? null : sd.getSubscribedSymbolString();
		if (sdStr != null) {
			retval = new ArrayList<String>(1);
			retval.add(sdStr);
		}
		return retval;
	}

	@Override
	public void setNextSymbol(String symbol) {
		// In property-button mode the symbol goes to the active button only if it is a
		// LinkedSymbolPropertyButton: its text and "SymbolText" value are set, the toolbar cycles
		// its selection, and the model gets the button. Any other active button ignores the
		// symbol. In classic mode it goes through setSymbol.
		if (ToolBar.usePropertyButtonToolBars() && (symbolTextField == null)) {
			AbstractPropertyButton activeButton = toolBar.getActiveButton();
			if (activeButton instanceof LinkedSymbolPropertyButton) {
				LinkedSymbolPropertyButton linkedSymbolPropertyButton = (LinkedSymbolPropertyButton) activeButton;
				linkedSymbolPropertyButton.setText(symbol);
				linkedSymbolPropertyButton.setValue("SymbolText", symbol);
				toolBar.cycleSelectedButton(linkedSymbolPropertyButton);
				viewPropertyModel.setButton(linkedSymbolPropertyButton, true);
			}
		}
		else {
			setSymbol(symbol);
		}
	}

}
