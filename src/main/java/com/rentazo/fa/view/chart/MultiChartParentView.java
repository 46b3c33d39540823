/*
 * Builds a chart window's content around a MultiChartView and routes user input to it. The content
 * has a toolbar with two symbol fields, a link button, five mutually exclusive mouse-tool toggles,
 * overlay, spread and expand/condense buttons, and a hidden spread toolbar below it. Text entered
 * in a symbol field goes through MyActionListener and checkSymbol. These either hand a symbol to
 * the chart or, for input starting with '/', reload data for a new time frame. Key events pass
 * through ChartKeyListenerNew, which forwards them to the last clicked chart and sends plain
 * letters, digits and '/' to the first symbol field when neither symbol field has focus. The view
 * also redraws when a trend line on its first symbol changes, and disables the trend line tools
 * while a property change reports the tick interval.
 */
package com.rentazo.fa.view.chart;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.chart.TrendLineChangedListener;
import com.rentazo.fa.data.chart.TrendLineCollection;
import com.rentazo.fa.data.chart.TrendLineData;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.ChartLangBundle;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.ComboViewable;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.HasSymbolTextField;
import com.rentazo.fa.view.LinkButton;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.SymbolTextField;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.TitleListener;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NeboToggleButton;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;

/**
 * MultiChartParentView is a View that holds a complete chart control with studies and a toolbar.
 */

public class MultiChartParentView extends View implements ActionListener, ComboViewable, TrendLineChangedListener, PropertyChangeListener, HasSymbolTextField
{
	/**
	 * Passed to the toolbar and to every createToolbarButton and addTool call below, together with
	 * a key such as "spread" or "options".
	 */
	private static ResourceHandler chartBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.ChartBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

	/**
	 * Loaded once at class initialisation. ResourceBundle.getString throws
	 * MissingResourceException for an absent key, so each key read below must exist or the class
	 * fails to load.
	 */
	private static ResourceBundle resource = ResourceBundle.getBundle(ChartLangBundle.class.getName());
	protected final static String SPREAD_TOOLTIP = resource.getString("SPREAD_TOOLTIP");
	protected final static String SELECTION_TOOLTIP = resource.getString("SELECTION_TOOL_Str");
	protected final static String TABULAR_TOOLTIP = resource.getString("TABULAR_TOOL_Str");
	protected final static String TRENDLINE_TOOLTIP = resource.getString("TRENDLINE_TOOL_Str");
	protected final static String FIB_TRENDLINE_TOOLTIP = resource.getString("FIBTRENDLINE_TOOL_Str");
	protected final static String SYMBOL_OVERLAY_TOOLTIP = resource.getString("Symbol_Overlay_Str");
	/**
	 * Set as the overlay toggle's action command; actionPerformed compares against it to tell the
	 * overlay toggle apart from every other button routed to this listener.
	 */
	protected final static String SYMBOL_OVERLAY_COMMAND = resource.getString("Symbol_Overlay_CMD");
	protected final static String LINK_TOOLTIP = resource.getString("LINK_TOOL_Str");
	protected final static String TITLE_STRING = resource.getString("CPF_Title_string");

	public final static String LAYOUT_ID = "MChartV";

	protected MultiChartView mChartView;

	/**
	 * symbolTextField feeds symbol index 0 and symbolTextField2 feeds index 1; the second is shown
	 * only through setSymbol2Visible. cleanup disposes both and sets them to null.
	 */
	protected SymbolTextField symbolTextField, symbolTextField2;
	protected JLabel label2;
	protected Font textFont = FontList.getDefaultFont();
	protected NeboToggleButton spreadButton;
	protected NeboToggleButton selectionButton;
	protected NeboToggleButton tabularButton;
	protected NeboToggleButton trendLineButton;
	protected NeboToggleButton truncatedTrendLineButton;
	protected NeboToggleButton fibTrendLineButton;
	protected NeboToggleButton symbol2ToggleButton;
	protected ToolBarButton expandChartButton, condenseChartButton;

	protected LinkButton linkButton;

	protected MainFrame parentFrame;

	protected ChartKeyListenerNew keyListener;

	protected SpreadToolBar spreadToolBar;

	/**
	 * Defaults to true; this class only stores it for callers of isLoadDefaultSymbol.
	 */
	private boolean isLoadDefaultSymbol = true;

	// Prefix of a time frame change request. Typed while no symbol field has focus, it is
	// passed on to the first symbol text field.
	private final static char HOT_KEY_CHAR = '/';

	protected TitleListener titleListener;
	protected String title = "";

	/**
	 * Constructor
	 */
	public MultiChartParentView(MainFrame parentFrame)
	{
		// Shows the link button on the toolbar.
		this(parentFrame, true);
	}

	/**
	 * Constructor
	 */
	public MultiChartParentView(MainFrame parentFrame, boolean showLink)
	{
		super();

		// Created first because the constructor registers it through addViewKeyListener once the
		// components exist.
		keyListener = new ChartKeyListenerNew(this);
		setLayout(new MultiChartLayout());

		this.parentFrame = parentFrame;
		// must be created before addComponents
		mChartView = new MultiChartView(this);

		// addComponents passes mChartView to the ToolBar and places it in the main panel, so the
		// chart view has to exist before this call.
		addComponents(showLink);

		setTitle(TITLE_STRING);
		addViewKeyListener(this, getKeyListener());
		// Must follow addComponents so the mouse-tool buttons exist. Tabular is selected by
		// default, which gives the crosshair cursor.
		setChartCursor();
		addTrendlineChangedListener();

		mChartView.addNewStudy();
		// Set after the study is added; the two fractions sum to 1.
		float[] chartRatios = { 0.65f, 0.35f };
		mChartView.setChartRatios(chartRatios);
	}

	public MainFrame getFramedParent()
	{
		return parentFrame;
	}

	public KeyListener getKeyListener()
	{
		return keyListener;
	}

	/**
	 * Set the listener that is notified when the title changes
	 * 
	 * @param titleListener
	 *            The listener to notify
	 */
	public void setTitleListener(TitleListener titleListener)
	{
		this.titleListener = titleListener;
	}

	/**
	 * Get the title
	 * 
	 * @return the title
	 */
	public String getTitle()
	{
		return title;
	}

	/**
	 * Update the MainFrame's title and notify the tab title listener of the changed title
	 * 
	 * @param title
	 *            The title to use for the frame's title and tab title
	 */
	public void setTitle(String title)
	{
		this.title = title;
		// The frame title is only updated for a ChartParentFrame parent, but the listener is
		// notified for any parent.
		if (parentFrame instanceof ChartParentFrame)
		{
			parentFrame.setTitle(title);
		}
		if (titleListener != null)
		{
			titleListener.newTitle();
		}
	}

	public void addHelpMenu(JMenuBar menubar)
	{
		if (parentFrame instanceof ChartParentFrame)
			((ChartParentFrame) parentFrame).addHelpMenu(menubar);
	}

	public void setJMenuBar(JMenuBar menubar)
	{
		if (parentFrame instanceof ChartParentFrame)
			((ChartParentFrame) parentFrame).setJMenuBar(menubar);
	}

	public void setStatus(int status)
	{
		// Repainted right away so the new status shows without waiting for other changes.
		mChartView.setStatus(status);
		mChartView.repaint();
	}

	public MultiChartView getMChartView()
	{
		return mChartView;
	}

	public ToolBar getToolBar()
	{
		return toolBar;
	}

	public int getLinked()
	{
		// linkButton is built even when showLink is false; it is just not put on the toolbar, so
		// this always has a button to read.
		return linkButton.getLinkedValue();
	}

	public void setLinked(int linked)
	{
		linkButton.setLinked(linked);
	}

	/**
	 * Clears the bar model collections and reloads all data for the given time frame and bar size.
	 */
	protected void doTimeFrame(int timeFrame, int barSize)
	{
		// Bars are cleared before the request options change, so no bars of the old time frame are
		// kept when reloadAllData fetches the new ones. Frame 1000 is the tick frame chosen by
		// "/T" in checkSymbol, which also asks the chart to switch to a tick study.
		mChartView.clearBarCollections();
		if (timeFrame == 1000)
		{
			mChartView.changeToTickStudyIfNeeded();
		}
		mChartView.getHistoryRequestOptions().setTimeInterval(timeFrame);
		mChartView.getHistoryRequestOptions().setBarSize(barSize);
		mChartView.reloadAllData();
	}

	private void enableTrendLineButtons(boolean enable)
	{
		// If a trendline button is selected, select the manual
		// mode (crosshair) button before disabling the trendline buttons.
		if (!enable && (selectionButton.isSelected() || trendLineButton.isSelected() || truncatedTrendLineButton.isSelected() || fibTrendLineButton.isSelected()))
		{
			// The tools share a ButtonGroup, so selecting tabular deselects whichever trend line
			// or selection tool was active before it is disabled.
			tabularButton.setSelected(true);
			setChartCursor();
		}
		selectionButton.setEnabled(enable);
		trendLineButton.setEnabled(enable);
		truncatedTrendLineButton.setEnabled(enable);
		fibTrendLineButton.setEnabled(enable);
	}

	/**
	 * Returns true only for non-empty text not starting with '/'. Text starting with '/' is a time
	 * frame command that is applied at once through doTimeFrame, and the method returns false.
	 * Null, empty text or a lone "/" return false and change nothing.
	 */
	protected boolean checkSymbol(String symbol)
	{
		boolean isSymbol = false;
		if (symbol != null && symbol.length() > 0)
		{
			char firstChar = symbol.charAt(0);
			if (HOT_KEY_CHAR == firstChar)
			{
				if (symbol.length() > 1)
				{
					// This can be a time frame change request:
					// D for daily, W for weekly, M for monthly, T for tick,
					// or a number for the intraday bar size
					int timeFrame = 1001;
					// -1 marks an invalid or refused command; any other value, including the 0
					// left by the letter commands, reaches doTimeFrame.
					int barSize = 0;
					char secondChar = symbol.charAt(1);
					// A second character from 1 to 9 selects frame 1005, and the whole rest of the
					// text becomes the bar size. For example, "/15" gives barSize 15, or 1 while
					// the chart is analyzing an order.
					if (secondChar > '0' && secondChar <= '9')
					{
						// let's do a parse here on the whole thing
						String timeString = symbol.substring(1);
						timeFrame = 1005;
						try
						{
							barSize = Util.parseInt(timeString);
							if (mChartView.isAnalyzingOrder())
							{
								barSize = 1;
							}
						}
						catch (Exception e)
						{
							// Any exception from Util.parseInt, for example on "/5x", leaves -1,
							// so no reload happens.
							barSize = -1;
						}
					}
					else
					{
						// First make it uppercase
						if (secondChar > 'Z')
						{
							// Lower case letters sit 32 above upper case ones in ASCII: 'w' (119)
							// becomes 'W' (87) and then matches case 'W'.
							secondChar -= 32;
						}
						switch (secondChar)
						{
							case 'D':
								timeFrame = 1001;
								break;
							case 'W':
								timeFrame = 1002;
								break;
							case 'M':
								timeFrame = 1003;
								break;
							case 'T':
								timeFrame = 1000;
								// When in tick mode, always go back to default mode without days request.
								mChartView.getHistoryRequestOptions().setDaysRequest(false);
								break;
							default:
								// Unknown letters such as "/X" give -1 and no reload.
								barSize = -1;
								break;
						}
						// While an order is analyzed, every letter command is refused. For 'T' the
						// days-request reset has already been applied by then.
						if (mChartView.isAnalyzingOrder())
						{
							barSize = -1;
						}
					}
					if (barSize != -1)
					{
						doTimeFrame(timeFrame, barSize);
					}
				}
			}
			else
			{
				// It's not a time frame change, looks like a symbol
				isSymbol = true;
			}
		}
		return isSymbol;
	}

	/**
	 * Builds the toolbar in display order, puts the spread toolbar under it, and puts the toolbar
	 * panel above the chart in a BorderLayout panel.
	 */
	private void addComponents(boolean showLink)
	{
		JPanel mainPanel;

		mainPanel = new JPanel(new BorderLayout());
		toolBar = new ToolBar(mChartView);

		toolBar.setResourceHandler(chartBundle);
		// Created first; actionPerformed later ties its visibility to the overlay toggle.
		spreadButton = (NeboToggleButton) ToolBarButton.createToolbarButton(chartBundle, this, "spread", toolBar);

		label2 = new JLabel(ChartParentFrame.SYMBOL2_LABEL);
		label2.setFont(textFont);
		toolBar.add(label2);

		symbolTextField2 = new SymbolTextField(8);
		symbolTextField2.setName("field.symbol.two");
		symbolTextField2.addSymbolTextFieldChangedListener(new MyActionListener(1, symbolTextField2));
		symbolTextField2.setFont(textFont);
		toolBar.add(symbolTextField2);
		symbolTextField2.setFireOnLostFocus(true);
		// Runs before symbolTextField is created, which is why setSymbol2Visible checks
		// symbolTextField for null. symbolTextField2 and label2 are already on the toolbar, so
		// findHideableComponent can find them.
		setSymbol2Visible(false);

		// Add 0th symbol and it's link button to toolbar
		JLabel label = new JLabel(ChartParentFrame.SYMBOL1_LABEL);
		label.setFont(textFont);
		toolBar.add(label);

		symbolTextField = new SymbolTextField(8);
		symbolTextField.setName("field.symbol.one");

		symbolTextField.addSymbolTextFieldChangedListener(new MyActionListener(0, symbolTextField));
		symbolTextField.setFont(textFont);
		toolBar.add(symbolTextField);
		symbolTextField.setFireOnLostFocus(true);

		// Link button
		linkButton = new LinkButton(this);
		linkButton.setName("link.chart");
		// Only the placement depends on showLink. getLinked, setLinked, the symbol fields and the
		// key listener all use linkButton.
		if (showLink)
		{
			toolBar.add(linkButton, true);
		}

		// Separates the symbol section from the mouse tool buttons
		toolBar.add(Box.createHorizontalStrut(20), true);

		selectionButton = (NeboToggleButton) ToolBarButton.createToolbarButton(chartBundle, this, "selection", toolBar);
		tabularButton = (NeboToggleButton) ToolBarButton.createToolbarButton(chartBundle, this, "tabular", toolBar);
		trendLineButton = (NeboToggleButton) ToolBarButton.createToolbarButton(chartBundle, this, "trendline", toolBar);
		truncatedTrendLineButton = (NeboToggleButton) ToolBarButton.createToolbarButton(chartBundle, this, "truncatedtrendline", toolBar);
		fibTrendLineButton = (NeboToggleButton) ToolBarButton.createToolbarButton(chartBundle, this, "ftrendline", toolBar);
		selectionButton.setEnabled(true);
		selectionButton.addActionListener(this);
		tabularButton.setEnabled(true);
		tabularButton.addActionListener(this);
		trendLineButton.setEnabled(true);
		trendLineButton.addActionListener(this);
		truncatedTrendLineButton.setEnabled(true);
		truncatedTrendLineButton.addActionListener(this);
		fibTrendLineButton.setEnabled(true);
		fibTrendLineButton.addActionListener(this);
		// The group keeps at most one of the five tools selected, which getCurrentMouseTool relies
		// on. Tabular starts selected.
		ButtonGroup bg = new ButtonGroup();
		bg.add(selectionButton);
		bg.add(tabularButton);
		bg.add(trendLineButton);
		bg.add(truncatedTrendLineButton);
		bg.add(fibTrendLineButton);
		bg.setSelected(tabularButton.getModel(), true);
		// The buttons are added to the toolbar in a different order from their creation, with
		// tabular first.
		toolBar.add(tabularButton);
		toolBar.add(selectionButton);
		toolBar.add(trendLineButton);
		toolBar.add(truncatedTrendLineButton, true);
		toolBar.add(fibTrendLineButton, true);

		toolBar.add(Box.createHorizontalStrut(5), true);

		toolBar.addTool(chartBundle, "options");
		toolBar.addTool(chartBundle, "makedefault");
		toolBar.addTool(chartBundle, "removedefault");

		symbol2ToggleButton = (NeboToggleButton) ToolBarButton.createToolbarButton(chartBundle, this, "addSymbol", toolBar);
		// Replaces the command set by createToolbarButton so that actionPerformed sees
		// SYMBOL_OVERLAY_COMMAND for this button.
		symbol2ToggleButton.setActionCommand(SYMBOL_OVERLAY_COMMAND);
		toolBar.add(symbol2ToggleButton, true);

		toolBar.add(Box.createHorizontalStrut(5), true);
		expandChartButton = (ToolBarButton) ToolBarButton.createToolbarButton(chartBundle, this, "expand", toolBar);
		condenseChartButton = (ToolBarButton) ToolBarButton.createToolbarButton(chartBundle, this, "condense", toolBar);
		toolBar.add(expandChartButton, true);
		toolBar.add(condenseChartButton, true);

		toolBar.addResourceTools(chartBundle, "chartToolBar");

		toolBar.setFloatable(false);

		// Spread toolbar below the main toolbar, hidden until needed
		JPanel toolBarPanel = new JPanel(new BorderLayout());
		spreadToolBar = new SpreadToolBar();
		toolBarPanel.add(toolBar, BorderLayout.NORTH);
		toolBarPanel.add(spreadToolBar, BorderLayout.SOUTH);
		// Stays hidden until doSpreadButton finds the spread button selected.
		spreadToolBar.setVisible(false);

		// publish text components
		symbolTextField.setToolBar(toolBar);
		symbolTextField.setLinkButton(linkButton);

		// Add everything to main panel
		mainPanel.add(toolBarPanel, BorderLayout.NORTH);
		mainPanel.add(mChartView, BorderLayout.CENTER);

		add(mainPanel, BorderLayout.CENTER);
	}

	public void setOverlayOn(boolean overlayOn)
	{
		symbol2ToggleButton.setSelected(overlayOn);
	}

	/**
	 * cleanup any lingering events, etc.
	 */
	public void cleanup()
	{
		// Undoes the constructor's registrations. Both fields are then null, which the null checks
		// in setSymbol(SymbolData, ...) guard against.
		removeViewKeyListener(this, keyListener);
		mChartView.cleanup();
		removeTrendlineChangedListener();
		if (symbolTextField != null)
		{
			symbolTextField.dispose();
			symbolTextField = null;
		}
		if (symbolTextField2 != null)
		{
			symbolTextField2.dispose();
			symbolTextField2 = null;
		}
		spreadToolBar.cleanup();
	}

	protected LinkButton getLinkButton()
	{
		return linkButton;
	}

	public void setLoadDefaultSymbol(boolean isLoadDefaultSymbol)
	{
		this.isLoadDefaultSymbol = isLoadDefaultSymbol;
	}

	public boolean isLoadDefaultSymbol()
	{
		return isLoadDefaultSymbol;
	}

	public SymbolTextField getSymbolTextField()
	{
		return symbolTextField;
	}

	public SymbolTextField getSymbolTextField2()
	{
		return symbolTextField2;
	}

	public void setSymbol(String inSymbol)
	{
		// Targets the main field (index 0) and is not treated as an order symbol.
		setSymbol(inSymbol, 0, false);
	}

	public void setSymbol(String inSymbol, int symbolIndex, boolean isOrderSymbol)
	{
		// checkSymbol may itself perform a time frame change. Null ends with nothing done, and ""
		// only clears the chosen field without touching the chart.
		if (checkSymbol(inSymbol))
		{
			// For example, " abc " becomes "ABC" before it goes to the field and the chart.
			inSymbol = inSymbol.trim().toUpperCase();
			if (symbolIndex == 0)
			{
				symbolTextField.setText(inSymbol);
				symbolTextField.selectAll();
			}
			else
			{
				symbolTextField2.setText(inSymbol);
				symbolTextField2.selectAll();
			}
			mChartView.setSymbolString(inSymbol, symbolIndex, true, isOrderSymbol, null);
		}
		else if ("".equals(inSymbol))
		{
			if (symbolIndex == 0)
			{
				symbolTextField.setText(null);
			}
			else
			{
				symbolTextField2.setText(null);
			}
		}
	}

	public void setSymbol(SymbolData inSymbolData, int symbolIndex, boolean isOrderSymbol)
	{
		if (inSymbolData != null)
		{
			// The check uses the display string, but the field and chart receive the subscribed
			// string and the exchange.
			if (checkSymbol(inSymbolData.getDisplaySymbolString()))
			{
				if (symbolIndex == 0)
				{
					if (symbolTextField != null)
					{
						symbolTextField.setText(inSymbolData.getSubscribedSymbolString(), true, false, true, inSymbolData.getExchangeInt());
						symbolTextField.selectAll();
					}
				}
				else
				{
					if (symbolTextField2 != null)
					{
						symbolTextField2.setText(inSymbolData.getSubscribedSymbolString(), true, false, true, inSymbolData.getExchangeInt());
						symbolTextField2.selectAll();
					}
				}
				mChartView.setSymbolString(inSymbolData.getSubscribedSymbolString(), symbolIndex, true, isOrderSymbol, null);
			}
		}
	}

	public void updateSymbolText(String symbolText1, String symbolText2)
	{
		symbolTextField.setText(symbolText1);
		symbolTextField2.setText(symbolText2);
	}

	public SymbolTextField requestFocusSymbolText()
	{
		SymbolTextField focusedSymbolTextField = null;
		if (toolBar.isVisible())
		{
			// Focus is read before any request, so the second field gets focus only when it is
			// visible and the first did not already have it.
			boolean symbol1HasFocus = symbolTextField.hasFocus();
			// If the second symbol text is showing and the first doesn't have
			// focus
			// give the second one focus otherwise give the first one.
			if (symbolTextField2.isVisible() && !symbol1HasFocus)
			{
				symbolTextField2.requestFocusInWindow();
				focusedSymbolTextField = symbolTextField2;
			}
			else
			{
				symbolTextField.requestFocusInWindow();
				focusedSymbolTextField = symbolTextField;
			}
		}
		return focusedSymbolTextField;
	}

	public boolean symbolTextHasFocus()
	{
		boolean hasFocus = false;
		// Returns false while the toolbar is hidden, even if a field holds focus.
		if (toolBar.isVisible())
		{
			hasFocus = symbolTextField.hasFocus();
			if (!hasFocus)
			{
				hasFocus = symbolTextField2.hasFocus();
			}
		}
		return hasFocus;
	}

	/**
	 * save the current layout
	 */
	public void saveLayout(String name, SettingsData layout)
	{
		super.saveLayout(name, layout);
		// The key is the layout name plus "Linked"; for example, name "chart1" stores
		// "chart1Linked".
		layout.put(name + "Linked", Integer.toString(getLinked()));
		mChartView.saveLayout(name, layout);
	}

	/**
	 * Load the layout
	 */
	public void loadLayout(String name, SettingsData layout)
	{
		super.loadLayout(name, layout);
		// The link is cleared while the chart's layout loads and set to the saved value only
		// afterwards.
		setLinked(0);
		mChartView.loadLayout(name, layout);
		int linkedValue = getLinkedValue(name, layout);
		setLinked(linkedValue);
		// Toolbar visibility comes from the parent frame rather than from the layout.
		toolBar.setVisible(parentFrame.isToolBarVisible());
	}

	/*
	 * Set the current mouse tool. Also updates the buttons if needed.
	 * 
	 * @param newTool new mouse tool
	 */
	public void setCurrentMouseTool(ChartCursorMode newTool)
	{
		// Selecting one button deselects the rest through their ButtonGroup. Modes without a case
		// leave the buttons as they are, and setChartCursor runs in every case.
		switch (newTool)
		{
			case SELECTION:
				selectionButton.setSelected(true);
				break;
			case CROSS_HAIR:
				tabularButton.setSelected(true);
				break;
			case TREND_LINE:
				trendLineButton.setSelected(true);
				break;
			case TRUNCATED_TREND_LINE:
				truncatedTrendLineButton.setSelected(true);
				break;
			case FIB_TREND_LINE:
				fibTrendLineButton.setSelected(true);
				break;
			default:
				break;
		}
		setChartCursor();
	}

	public ChartCursorMode getCurrentMouseTool()
	{
		// If the buttons haven't been created, just return the default type.
		if (selectionButton == null)
		{
			return ChartCursorMode.SELECTION;
		}

		// They should never all be unset.
		ChartCursorMode currentMouseTool = ChartCursorMode.CROSS_HAIR;
		if (selectionButton.isSelected())
		{
			currentMouseTool = ChartCursorMode.SELECTION;
		}
		else if (tabularButton.isSelected())
		{
			currentMouseTool = ChartCursorMode.CROSS_HAIR;
		}
		else if (trendLineButton.isSelected())
		{
			currentMouseTool = ChartCursorMode.TREND_LINE;
		}
		else if (truncatedTrendLineButton.isSelected())
		{
			currentMouseTool = ChartCursorMode.TRUNCATED_TREND_LINE;
		}
		else if (fibTrendLineButton.isSelected())
		{
			currentMouseTool = ChartCursorMode.FIB_TREND_LINE;
		}
		return currentMouseTool;
	}

	/**
	 * implement the ActionListener interface to get events
	 */
	public void actionPerformed(ActionEvent actionEvent)
	{
		String command = actionEvent.getActionCommand();
		if (SYMBOL_OVERLAY_COMMAND.equals(command))
		{
			// The spread button is visible only while the overlay toggle is selected.
			mChartView.addSymbolOverlay();
			boolean showSecondSymbol = symbol2ToggleButton.isSelected();
			spreadButton.setVisible(showSecondSymbol);
		}
		else
		{
			// Any other command, such as one from the mouse-tool buttons, re-derives the cursor
			// from the selected button.
			setChartCursor();
		}
	}

	public void doSpreadButton()
	{
		boolean showSpread = spreadButton.isSelected();
		spreadToolBar.setVisible(showSpread);
	}

	/*
	 * Sets the mouse cursor for the chart view according to the selected mouse tool.
	 */
	public void setChartCursor()
	{
		// SELECTION keeps the default arrow; crosshair and all three trend line tools use the
		// chart's crossHairCursor.
		ChartCursorMode currentMouseTool = getCurrentMouseTool();
		Cursor cursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
		switch (currentMouseTool)
		{
			case SELECTION:
				cursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
				break;
			case CROSS_HAIR:
				cursor = mChartView.crossHairCursor;
				break;
			case TREND_LINE:
			case TRUNCATED_TREND_LINE:
			case FIB_TREND_LINE:
				cursor = mChartView.crossHairCursor;
				break;
			default:
				break;
		}
		// Stored on the view's field and also applied through setChartCursor.
		mChartView.cursor = cursor;
		mChartView.setChartCursor(cursor);
	}

	public Dimension getMinimumSize()
	{
		return mChartView.getMinimumSize();
	}

	public void setSymbol2Visible(boolean visible)
	{
		// Showing the second field moves the link button from the first field to the second.
		// Hiding it clears its text and gives the link button back to the first field.
		// setAvailable keeps the toolbar's hideable entries in step with visibility.
		symbolTextField2.setVisible(visible);
		toolBar.findHideableComponent(symbolTextField2).setAvailable(visible);
		label2.setVisible(visible);
		toolBar.findHideableComponent(label2).setAvailable(visible);

		if (!visible)
		{
			symbolTextField2.setText("");

			if (symbolTextField != null)
			{
				symbolTextField.setToolBar(toolBar); // Force to main one
				symbolTextField.setLinkButton(linkButton);
			}
			symbolTextField2.setLinkButton(null);

		}
		else
		{
			symbolTextField2.setToolBar(toolBar);
			symbolTextField2.setLinkButton(linkButton);
			if (symbolTextField != null)
			{
				symbolTextField.setLinkButton(null);
			}
		}
	}

	public String getLayoutID()
	{
		return LAYOUT_ID;
	}

	/**
	 * One instance per symbol field, holding that field's index (0 or 1) so that entered text
	 * reaches the matching chart symbol.
	 */
	class MyActionListener implements SymbolTextFieldChangedListener
	{
		private SymbolTextField textField = null;
		private int symbolIndex = 0;

		public MyActionListener(int symbolIndex, SymbolTextField textField)
		{
			this.symbolIndex = symbolIndex;
			this.textField = textField;
		}

		protected boolean isNewSymbol(String inSymbol, int inIndex)
		{
			// Always true here, so the restore branch in doTheAction runs only where a subclass
			// returns false.
			return true;
		}

		public void doTheAction(String newSubscribeSymbol)
		{
			// The SymbologyInfo string is used for the check, but the chart is given the raw
			// subscribe symbol.
			SymbologyInfo symbologyInfo = new SymbologyInfo(newSubscribeSymbol);
			String symbolString = symbologyInfo.getSymbologySymbolString();

			if (isNewSymbol(symbolString, symbolIndex))
			{
				boolean isSymbol = checkSymbol(symbolString);
				if (isSymbol)
				{
					mChartView.setSymbol(newSubscribeSymbol, symbolIndex, false);
				}
				else
				{
					// After a time frame command, the field shows the current symbol again. If no
					// symbol is loaded, the typed text stays.
					SymbolData oldSymbolData = mChartView.getCurrentSymbolData(symbolIndex);
					if (oldSymbolData != null)
					{
						textField.setTextFieldText(oldSymbolData.getDisplaySymbolString());
						textField.selectAll();
					}
				}

				// Since they refreshed - go ahead and toggle off the tool bar
				// (if it was hidden)
				// This only applies when we're in "hidden" mode.
				if (toolBar.isVisible() && !parentFrame.isWantToolBarVisible())
				{
					toggleToolBar();
					if (mChartView != null && mChartView.getLastChartClickedOn() != null)
					{
						mChartView.getLastChartClickedOn().requestFocusInWindow();
					}
				}
			}
			else
			{
				String oldString = mChartView.getSymbolString(symbolIndex);
				textField.setText(oldString);
				textField.selectAll();
			}
		}

		/**
		 * called from SymbolTextField when the text field changes
		 */
		public void symbolChanged(String newSubscribeSymbol)
		{
			// Every symbol change from the field goes through doTheAction.
			doTheAction(newSubscribeSymbol);
		}

		/**
		 * Target changes are ignored by this view.
		 */
		public void targetChanged(NTarget newTarget)
		{
		}

	} // End inner class MyActionListener

	/**
	 * Fills the view with the background color of the current color scheme.
	 */
	protected void eraseView()
	{
		ColorScheme colorScheme = getCurrentColorScheme();
		// Black is used when no colour scheme is set; otherwise the scheme's "BG1" colour is used.
		Color background = Color.black;

		if (colorScheme != null)
		{
			background = colorScheme.getColor("BG1");
		}

		Graphics graphics = getGraphics();
		graphics.setColor(background);
		graphics.fillRect(0, 0, getWidth(), getHeight());
		graphics.dispose();
	}

	/**
	 * Border layout that erases the view whenever its size changes
	 */
	class MultiChartLayout extends BorderLayout
	{
		/**
		 * Starting at 0x0 means the first layout with a non-zero size always erases.
		 */
		protected int oldWidth = 0;
		protected int oldHeight = 0;

		/**
		 * overriden from LayoutManager
		 */
		public void layoutContainer(Container target)
		{
			int newWidth = target.getWidth();
			int newHeight = target.getHeight();

			// A resize from 800x600 to 800x650 erases; a layout at the same size does not.
			if ((newWidth != oldWidth) || (newHeight != oldHeight))
			{
				eraseView();
			}
			oldWidth = newWidth;
			oldHeight = newHeight;

			// Erasing happens before the children are laid out, so they paint over the fresh
			// background.
			super.layoutContainer(target);
		}
	} // end MultiChartLayout inner class

	public void setDoDrawing(boolean doDrawing)
	{
		mChartView.setDoDrawing(doDrawing);
	}

	public void addTrendlineChangedListener()
	{
		TrendLineCollection trendLineCollection = TrendLineCollection.getMasterUserTrendlineCollection();
		// When there is no master collection, this view is not registered and gets no trend line
		// events.
		if (trendLineCollection != null)
		{
			trendLineCollection.addChangeListener(this);
		}
	}

	public void removeTrendlineChangedListener()
	{
		TrendLineCollection trendLineCollection = TrendLineCollection.getMasterUserTrendlineCollection();
		trendLineCollection.removeChangeListener(this);
	}

	public void forceRedrawIfTrendlineMatches(TrendLineData trendLineData)
	{
		String trendlineSymbol = trendLineData.getSubscribedSymbolString();
		// Only symbol index 0 is compared, ignoring case, so "abc" matches "ABC". Lines on the
		// second symbol do not cause a redraw.
		if (trendlineSymbol != null && mChartView.getCurrentSymbolData(0) != null && trendlineSymbol.equalsIgnoreCase(mChartView.getCurrentSymbolData(0).getSubscribedSymbolString()))
		{
			forceRedraw();
		}
	}

	public void trendlineAdded(TrendLineData trendLineData)
	{
		forceRedrawIfTrendlineMatches(trendLineData);
	}

	public void trendlineRemoved(TrendLineData trendLineData)
	{
		forceRedrawIfTrendlineMatches(trendLineData);
	}

	public void trendlineChanged(TrendLineData trendLineData)
	{
		forceRedrawIfTrendlineMatches(trendLineData);
	}

	/**
	 * This forces a repaint, recalculate, etc., of the chart.
	 */
	protected void forceRedraw()
	{
		mChartView.redrawAllCharts();
	}

	class ChartKeyListenerNew implements KeyListener
	{
		/**
		 * Timestamp of the last event passed to doKeyAction, used to skip an event delivered again
		 * with the same time.
		 */
		private long lastExecutionTime = 0;
		protected MultiChartParentView parentView;

		/**
		 * Constructor
		 * 
		 * @param parentView
		 *            the view whose charts receive the key events
		 */
		public ChartKeyListenerNew(MultiChartParentView parentView)
		{
			this.parentView = parentView;
		}

		public void keyPressed(KeyEvent keyEvent)
		{
			int keyCode = keyEvent.getKeyCode();
			// Only the arrow keys are acted on when pressed; other keys reach doKeyAction through
			// keyTyped.
			if (keyCode == KeyEvent.VK_LEFT || keyCode == KeyEvent.VK_RIGHT)
			{
				doKeyAction(keyEvent);
			}
			if (!keyEvent.isConsumed())
			{
				doRequestFocusSymbolText(keyEvent);
			}
		}

		public void keyReleased(KeyEvent e)
		{
		}

		public void keyTyped(KeyEvent keyEvent)
		{
			doKeyAction(keyEvent);
			if (!keyEvent.isConsumed())
			{
				doRequestFocusSymbolText(keyEvent);
			}
		}

		private void doKeyAction(KeyEvent keyEvent)
		{
			// Skip an event with the same timestamp as the last one handled
			if (keyEvent.getWhen() != lastExecutionTime)
			{
				// The key goes to the last clicked chart's graph as keyPressed if the graph has
				// focus, and in every case to mChartView.doKeyEvent.
				ChartView chartView = parentView.mChartView.getLastChartClickedOn();
				BarGraphView barGraph = chartView.getGraph();
				if (barGraph.hasFocus())
				{
					// Forward the key to the graph when it has focus
					KeyListener keyListener = chartView.getGraph().getKeyListener();
					keyListener.keyPressed(keyEvent);
				}
				parentView.mChartView.doKeyEvent(keyEvent);
			}
			lastExecutionTime = keyEvent.getWhen();
		}

		private void doRequestFocusSymbolText(KeyEvent keyEvent)
		{
			boolean tf1HasFocus = symbolTextField.hasFocus();
			boolean tf2HasFocus = symbolTextField2.hasFocus();
			// Need to check for both text fields.
			Object src = keyEvent.getSource();
			// Redirects only when neither symbol field is the source or has focus, and nothing has
			// consumed the event.
			if (!(src == symbolTextField || src == symbolTextField2) && !tf1HasFocus && !tf2HasFocus && !keyEvent.isConsumed())
			{
				// if any of the link button is selected(focused) do nothing
				JComboBox linkOptionCB = linkButton.getLinkOptionCB();
				// The event is consumed, so the link combo box keeps its keys and no symbol entry
				// starts.
				if (linkOptionCB.hasFocus() || src == linkOptionCB)
				{
					keyEvent.consume();
					return;
				}

				// If we make it here then no text fields have focus.
				char keyChar = keyEvent.getKeyChar();
				// Only unmodified keys are redirected. For example, typing "a" on a chart starts
				// symbol entry in the first field, and "/" starts a time frame command there.
				if (keyEvent.getModifiers() == 0 && (keyChar == HOT_KEY_CHAR || Character.isLetterOrDigit(keyChar)))
				{
					SymbolTextField symbolField = symbolTextField;
					if (symbolField != null)
					{
						symbolField.getKeyListener().keyTyped(keyEvent);
					}
				}
			}
		}
	} // end ChartKeyListenerNew

	public void propertyChange(PropertyChangeEvent evt)
	{
		// Interval 1000, the tick frame, disables the trend line tools; any other integer enables
		// them.
		if (evt.getPropertyName().equals("timeinterval") && evt.getNewValue() instanceof Integer)
		{
			int interval = ((Integer) evt.getNewValue()).intValue();
			enableTrendLineButtons(interval != 1000);
		}
	}

	public void setNextSymbol(String symbol)
	{
		// The next symbol always goes to the main field.
		setSymbol(symbol);
	}

}
