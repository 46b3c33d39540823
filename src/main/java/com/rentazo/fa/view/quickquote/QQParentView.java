/*
 * Builds a quick-quote window: a toolbar above a vertically scrolling QQView, with one subscribed
 * symbol tied to both. Symbol entry comes from a plain SymbolTextField, or from a property model
 * when property-button toolbars are enabled. Either path calls back into symbolChanged, which
 * re-subscribes through the portfolio and refreshes titles. An inner listener keeps the latest
 * SymbolData from portfolio events and runs the expired-futures check. addComponents creates view
 * and toolBar, so it must run before any method that uses them.
 */
package com.rentazo.fa.view.quickquote;

import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.print.PrintOptions;
import com.rentazo.fa.event.SymbolListener;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.printing.NPrintable;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.ColorSchemeCollection;
import com.rentazo.fa.view.ComboViewable;
import com.rentazo.fa.view.ExpiredFuturesManager;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.HasSymbolTextField;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.InitialSymbolLoaded;
import com.rentazo.fa.view.LinkButton;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.SymbolSettable;
import com.rentazo.fa.view.SymbolTextField;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.TitleListener;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.autoroll.AutoRollExpiredFuturesUtil;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.toolbar.selection.AbstractPropertyButton;
import com.rentazo.fa.view.toolbar.selection.DefaultSymbolViewPropertyModel;
import com.rentazo.fa.view.toolbar.selection.LinkedSymbolPropertyButton;
import com.rentazo.fa.view.toolbar.selection.SymbolToolBarViewButtonFactory;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.KeyListener;
import java.awt.print.PageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class QQParentView extends View implements SymbolSettable, ComboViewable, QQContainer,
                                      NPrintable, SymbolTextFieldChangedListener, HasSymbolTextField {
  /****************************************************************************
   *					Static Variables
   ****************************************************************************/

   private static final long serialVersionUID = 7954540257519723361L;
  /**
   * Returned by getLayoutID.
   */
  public final static String	LAYOUT_ID	= "QQView";

  /**
   * Java initialises statics in textual order, so this bundle must be declared before TITLE and
   * LINK_TOOLTIP, which read from it.
   */
  protected static ResourceHandler theStringBundle =
    ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
                                       IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

  /** The resource bundle containing strings for Quick Quote */
	protected static ResourceHandler resourceHandler =
    ResourceManager.getResourceHandler("com.rentazo.fa.resources.QQBundle", IdeaLinkResourceLocationIdentifier
                                     .getResourceLocationIdentifier());

	protected static final String TITLE = theStringBundle.getString("QQ_Frame_Title");
  public static final String LINK_TOOLTIP = theStringBundle.getString("LINK_TOOL_Str");
  /**
   * Appended to the layout name to form the key for the tools-hidden flag, which loadLayout reads
   * and saveLayout writes.
   */
  protected static final String HIDE_TOOLS_LID = "HideTools";

  /****************************************************************************
   *					Instance Variables
   ****************************************************************************/

  /** Panel which holds the tool bar and the view */
  protected JPanel mainPanel;

  /** if part of a ViewFrame this is the parentframe */
	protected MainFrame	parentFrame	= null;

  /**
   * Set from the portfolio's return value in setSymbol and overwritten by QQSymbolListener events.
   * cleanup resets it to null, so null means no subscription is being tracked.
   */
  protected SymbolData currentSymbolData;

	/**
	 * Raw string last passed to setSymbol; cleanup does not clear it, and getTitle falls back to
	 * it when there is no SymbolData.
	 */
	protected String symbol;

  /** The Font of the QuickQuote Window */
  protected Font	textFont	= FontList.getDefaultFont();

  /** Listens to subscription events concerning the symbol it is currently subscribed to */
	protected QQSymbolListener	symbolListener	= new QQSymbolListener();

  /** Fields for user to add symbol */
  protected LinkButton linkButton;
  /**
   * Created only when property-button toolbars are off and null otherwise; many methods branch on
   * this null to pick the entry mode.
   */
  private SymbolTextField symbolTextField;

  /** The model for this view's button style toolbar */
	private DefaultSymbolViewPropertyModel viewPropertyModel = null;

  /**
   * Created in addComponents and used by almost every method.
   */
  protected QQView view;

	/****************************************************************************
   *					Constructors
   ****************************************************************************/

  /*
	 * Create a new QuickQuote Window
	 */
	public QQParentView(MainFrame parentFrame) {
		// addComponents must come before the colour scheme and mouse-listener calls, because both
		// dereference view, which is null until it runs.
		this.parentFrame = parentFrame;
    setMainFrame(parentFrame);
		addComponents();
		ColorScheme	colorScheme = ColorSchemeCollection.getMasterList().getCurrentColorScheme();
    setCurrentColorScheme(colorScheme);
    // After addComponents the view sits inside the scroll pane, so its parent exists here and
    // receives the view's menu listener.
    setViewParentMouseListener();
    addViewKeyListener(this, getKeyListener(), toolBar);
	}

	public void reAddComponents() {
		view.reAddComponents();
	}

	public void toggleToolBar() {
    // Flips the current visibility. setWantToolBarVisible records the chosen state separately from
    // the component's actual visibility.
    boolean showBar = !toolBar.isVisible();
		toolBar.setVisible(showBar);
    requestSymbolTextFocus();
    toolBar.setWantToolBarVisible(showBar);
	}

	public boolean isToolBarVisible() {
	  return toolBar.isVisible();
	}

  public KeyListener getKeyListener() {
		// Prefers the text field's key listener, falls back to the property model's edit listener,
		// and returns null only if neither exists.
		return (symbolTextField != null) ? symbolTextField.getKeyListener() :
		       (viewPropertyModel != null ? viewPropertyModel.getEditKeyListener() : null);
	}

	public void print(boolean showPreview) {
		// Printing is handed to the view, which receives this object as the printable source.
		view.print(this);
	}

	public String getWindowName() {
		return TITLE;
	}

	public PageFormat getPageFormat() {
		return PrintOptions.loadPageFormat();
	}

	/**
	 * Quick quote always prints as a single page.
	 */
	public int getNumberOfPages() {
		return 1;
	}

  public void setViewParentMouseListener() {
		// Normally the scroll pane's viewport, because addComponents wraps the view.
		Container parent = view.getParent();
		if (parent != null) {
			parent.addMouseListener(view.getMenuListener());
		}
	}

	public void setCurrentColorScheme(ColorScheme colorScheme) {
    super.setCurrentColorScheme(colorScheme);
		// The scheme is passed on so the inner view repaints with the same colours as this panel.
		view.setCurrentColorScheme(colorScheme);
	}

	public void setInitialFocus() {
    // Without a text field (property-button mode), the toolbar's own editor takes the focus.
    if (symbolTextField != null)
      symbolTextField.requestFocusInWindow();
    else toolBar.requestEditorTextFocus();
	}

	public void setBestFocus() {
    // With the toolbar hidden there is no editor to focus, so focus goes to this panel on a later
    // pass of the event thread.
    if (isToolBarVisible()) setInitialFocus();
    else NSwingUtils.setFocusInWindowInvokeLater(this);
	}

  /*****************************************************************************/
  /*
   *	Creates gui and adds Listeners
   */
	protected void addComponents() {
		setLayout(new BorderLayout());
    mainPanel = new JPanel(new BorderLayout());

		// Picks one of two entry modes: a property model with factory-built buttons, or a label,
		// symbol field and link button added by hand.
		if (ToolBar.usePropertyButtonToolBars()) {

			viewPropertyModel = new DefaultSymbolViewPropertyModel(true);
			SymbolToolBarViewButtonFactory toolBarFactory = new SymbolToolBarViewButtonFactory(false, true);
			toolBarFactory.setModel(viewPropertyModel);
			toolBar = new ToolBar(this, toolBarFactory, viewPropertyModel);

			// Both the model and the toolbar report symbol edits to this object, so symbolChanged
			// runs whichever one fires.
			viewPropertyModel.addSymbolTextFieldChangedListener(this);
			toolBar.addSymbolTextFieldChangedListener(this);

		} else {
			toolBar = new ToolBar(this);
			JLabel label = new JLabel(theStringBundle.getString("Symbol_lbl"));
			label.setFont(textFont);
			toolBar.add(label);

			// The field's edits also come back through symbolChanged; select-all on focus means
			// typing replaces the old symbol.
			symbolTextField = new SymbolTextField();
			symbolTextField.addSymbolTextFieldChangedListener(this);
			symbolTextField.setFont(textFont);
      toolBar.add(symbolTextField);
      symbolTextField.setRequestFocusEnabled(true);
      symbolTextField.setSelectAllOnFocusGained(true);
      symbolTextField.setName("field.symbol");
			linkButton = new LinkButton(this);
			linkButton.setName("link.qq");
			toolBar.add(linkButton, true);
			toolBar.setLinkButton(linkButton);

			// The field is given the link button and toolbar so it can act on them directly.
			symbolTextField.setLinkButton(linkButton);
			symbolTextField.setToolBar(toolBar);
		}

		toolBar.setFloatable(false);
		// Adds the tools described under the "quickQuoteToolBar" key of the Quick Quote bundle, in
		// either mode.
		toolBar.addResourceTools(resourceHandler, "quickQuoteToolBar");

		view = new QQView(this);
		// Only the classic mode has a field to share with the view.
		if (symbolTextField != null) {
			view.setSymbolTextField(symbolTextField);
		}

		// wrap the view in a scrollpane to deal with vertical overflow.
		JScrollPane scrollPane =
      new JScrollPane(view, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                      JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

    // Toolbar sits above the scrolling view; the horizontal scrollbar is never shown, so the view
    // must fit the width.
    mainPanel.add(toolBar, BorderLayout.NORTH);
    mainPanel.add(scrollPane, BorderLayout.CENTER);
    add(mainPanel, BorderLayout.CENTER);
  }

  public SymbolTextField getSymbolTextField() {
    return symbolTextField;
  }

  /**
   * setSymbol sets currentSymbolData before updateTitle runs, so the new title already uses the
   * new data.
   */
  protected void newSymbol(String symbolString) {
		setSymbol(symbolString);
		updateTitle();
	}

  /*****************************************************************************
   *					Public Methods
   ****************************************************************************/

  public void loadLayout(String name, SettingsData layout) {
    super.loadLayout(name, layout);

		// Key written by saveLayout; null when the layout holds no symbol.
		String newSymbol = layout.get(name + "Symbol");

    // The view restores its own settings before the symbol text is applied.
    view.loadLayout(name, layout);

    // The symbol is restored only when the layout allows it and a classic field exists; in
    // property-button mode nothing is set here.
    if (layout.isLoadSymbol() && ((newSymbol != null) && (symbolTextField != null))) {
			symbolTextField.setText(newSymbol, false);
		}

		if (linkButton != null) {
			int linkedValue = getLinkedValue(name, layout);
			linkButton.setLinked(linkedValue);
		}
		// Toolbar visibility follows the parent frame rather than any value saved in this layout.
		toolBar.setVisible(parentFrame.isToolBarVisible());

		String hideToolsStr = layout.get(name + HIDE_TOOLS_LID);
		if (hideToolsStr != null) {
			// Only "true", trimmed and in any case, hides the tools: " TRUE " hides them, while
			// "yes" or "1" shows them.
			boolean hideTools = hideToolsStr.trim().compareToIgnoreCase("true") == 0;
      toolBar.setToolsHidden(hideTools);
		}
		ILFrame frame = getParentILFrame();
		// Lock state is copied only when the parent frame is a MainFrame; otherwise the toolbar
		// keeps its current lock state.
		if (frame instanceof MainFrame) {
			MainFrame mainFrame = (MainFrame) frame;
			toolBar.setWindowLayoutLocked(mainFrame.getIsLockedWindow());
		}
  }

	public void saveLayout(String name, SettingsData layout) {
    super.saveLayout(name, layout);
    // Saved as a decimal string under the "Linked" key; link state is stored only in classic mode.
    if (linkButton != null)
			layout.put(name + "Linked", Integer.toString(linkButton.getLinkedValue()));

    // only store a symbol if there's symbol data
		SymbolData symbolData = getCurrentSymbolData();
		if (symbolData != null) {
      String symbolString = symbolData.getSubscribedSymbolString();
      if (symbolString != null) {
      // The stored string is rebuilt with the current data's exchange code, so the exchange is
      // restored along with the symbol.
      SymbologyInfo symbologyValue = new SymbologyInfo(symbolString);
      symbologyValue.setExchangeCode(getSymbolData().getExchangeInt());
      String symbolString2 = symbologyValue.getSubscribedString();
				layout.put(name + "Symbol", symbolString2);
      }
		}

		boolean hideTools = toolBar.isToolsHidden();
		// Always written as "true" or "false", which loadLayout parses back.
		layout.put(name + HIDE_TOOLS_LID, hideTools ? "true" : "false");

		// save the view's layout
		view.saveLayout(name, layout);
	}

	public void setSymbol(String inSymbol) {
    if (inSymbol != null) {
      // A null symbol is ignored and the old subscription stays. Otherwise cleanup(false) drops
      // the old portfolio listener and keeps the text field alive.
      cleanup(false);

    	symbol = inSymbol;
			// The portfolio registers symbolListener for the new symbol and returns its
			// SymbolData; later events may replace this value.
			currentSymbolData = UserData.getMasterUser().getPortfolio()
				.addSymbolChangedListener(new SymbologyInfo(symbol), symbolListener);

			view.setSymbol(inSymbol);
      if (symbolTextField != null) {
    	  // Selecting the text lets the next keystroke replace the symbol just set.
    	  symbolTextField.selectAll();
      }
    }
	}

  public String getSymbol() {
    return symbol;
  }

  public void cleanup() {
    // Full cleanup also disposes the text field, unlike the partial cleanup used when the symbol
    // changes.
    cleanup(true);
  }

  public void cleanup(boolean cleanupModel) {
    // The view is told whether to clean its model too; the text field is released only on full
    // cleanup.
    view.cleanup(cleanupModel);
    if (cleanupModel && symbolTextField != null) {
      symbolTextField.removeSymbolTextFieldChangedListener(this);
      symbolTextField.dispose();
    }
    // The listener is removed using the stored SymbolData, and nulling it stops a second cleanup
    // from removing it again.
    if (currentSymbolData != null) {
      UserData.getMasterUser().getPortfolio()
        .removeSymbolChangedListener(currentSymbolData, symbolListener);
      currentSymbolData = null;
    }
  }

 // implement QQContainer.
	public QQView getQqView() {
		// QQContainer access, the same as getView.
		return getView();
	}

	public QQView getView() {
		return view;
	}

	public SymbolData getSymbolData() {
		return getCurrentSymbolData();
	}

	/*
	 * @return the symbol data of the most recently received event
	 */
	public SymbolData getCurrentSymbolData() {
		return currentSymbolData;
	}

  protected String		title	= TITLE;
	protected TitleListener titleListener;

  // implement QQContainer.
	public void setTitleListener(TitleListener titleListener) {
		this.titleListener = titleListener;
	}

	/** @return the title of this frame */
	public String getTitle() {
    // With data, the display symbol and the company-name attribute are used. For symbol "ABC" with
    // no company attribute the result is "ABC:" + TITLE + "  ", with two trailing spaces.
    String companyName = "";
    String symbol = getSymbol();
    SymbolData sd = getCurrentSymbolData();
    if (sd != null) {
      // 3852 is the company name attribute
      SymbolAttributeData companyNameAD =
        sd.getAttribute(3852);
      if (companyNameAD != null)
        companyName = companyNameAD.toString();
      symbol = sd.getDisplaySymbolString();
    }

    String title = TITLE;
    // A null or empty symbol gives the bare TITLE.
    if ((symbol != null) && (symbol.length() > 0))
      title = symbol + ":"	+ TITLE + "  " + companyName;

      return title;
	}

	public void updateTitle() {
		// tell all listener views that the title has changed.
		if (parentFrame instanceof QQFrame) {
			parentFrame.setTitle(getTitle());
		}
		if (titleListener != null) {
			titleListener.newTitle();
		}
          // The active linked button also gets the current SymbolData so it shows the same symbol
          // as the view.
          AbstractPropertyButton button = toolBar.getActiveButton();
          if (button instanceof LinkedSymbolPropertyButton)
            ((LinkedSymbolPropertyButton)button).setSymbolData(getCurrentSymbolData());
	}

  public String getLayoutID() {
    return LAYOUT_ID;
  }

  public Dimension getMinimumSize() {
		// A 10x10 minimum lets enclosing layouts shrink this panel almost freely.
		return new Dimension(10, 10);
	}

  public Font getFont() {
    // The view's font is reported, and setFont applies the same font to both panels.
    return view.getFont();
	}

	public void setFont(Font inFont) {
    super.setFont(inFont);
    view.setFont(inFont);
	}

	public void requestSymbolTextFocus() {
		// Tries the toolbar editor first, then the text field. If the editor did not take focus,
		// or the toolbar is hidden, the main panel also asks for focus.
		boolean toolbarFocus = false;
		if (toolBar.isVisible()) {
			toolbarFocus = toolBar.requestEditorTextFocus();
			if (!toolbarFocus && (symbolTextField != null)) {
				symbolTextField.requestFocusInWindow();
			}
		}
		if (!toolbarFocus) {
			mainPanel.requestFocusInWindow();
		}
	}

	/**
	 * Called by the field, model or toolbar: newSymbol re-subscribes and updates titles, then the
	 * toolbar is synced to the same symbol.
	 */
	public void symbolChanged(String newSubscribeSymbol) {
		newSymbol(newSubscribeSymbol);
		toolBar.setSymbol(newSubscribeSymbol);
	}

	public int getLinked() {
		return toolBar.getLinked();
	}

	/**
	 * Targets are not used by this view.
	 */
	public void targetChanged(NTarget newTarget) {	}

	public void setActiveSymbol(String subscribedSymbolString) {
		// Only classic mode has a field to update; in property-button mode this does nothing.
		if (symbolTextField != null) {
			symbolTextField.setText(subscribedSymbolString, false, false, false);
		}
	}

  /**
   * Returns null, not an empty list, when there is no data or no subscribed string; otherwise a
   * one-element list.
   */
  public List<String> getActiveSymbolDataList() {
    ArrayList<String> retval = null;
    SymbolData sd = getSymbolData();
    String sdStr = sd == null ? null : sd.getSubscribedSymbolString();
    if (sdStr != null) {
      retval = new ArrayList<String>(1);
      retval.add(sdStr);
    }
    return retval;
  }

  public void setNextSymbol(String symbol) {
		// In property-button mode the symbol is written into the active linked button under
		// "SymbolText", then the button is cycled and applied through the model. If the active
		// button is not a linked one, nothing happens.
		if (ToolBar.usePropertyButtonToolBars() && symbolTextField == null) {
			AbstractPropertyButton activeButton = toolBar.getActiveButton();
			if (activeButton instanceof LinkedSymbolPropertyButton) {
				LinkedSymbolPropertyButton linkedSymbolPropertyButton = (LinkedSymbolPropertyButton)activeButton;
				linkedSymbolPropertyButton.setText(symbol);
				linkedSymbolPropertyButton.setValue("SymbolText", symbol);
				toolBar.cycleSelectedButton(linkedSymbolPropertyButton);
				viewPropertyModel.setButton(linkedSymbolPropertyButton, true);
			}
		}
		else {
          symbolTextField.setText(symbol, true, false, false);
		}
	}

  /**
   * Gives the inner listener a reference to the outer instance.
   */
  QQParentView getQQParentView() { return this; }

	/**
	 * Registered with the portfolio in setSymbol and removed in cleanup.
	 */
	class QQSymbolListener extends SymbolListener {

    public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
			// Acts only on events of type 1; events of any other type are ignored.
			if (event.getType() == 1) {
				// While a layout is loading, the host frame is told the first symbol has arrived.
				if (mainFrame instanceof InitialSymbolLoaded && ExpiredFuturesManager.getInstance().isLayoutLoading()) {
					((InitialSymbolLoaded)mainFrame).setIntitalSymbolLoaded(true);
				}
				// The event's data replaces the stored SymbolData; the expired-futures check runs
				// only when that data is non-null.
				currentSymbolData = event.getSymbolData();
        if (currentSymbolData != null) {
          // The futures check gets whichever entry control matches the mode: the active linked
          // button, or the symbol text field.
          if (ToolBar.usePropertyButtonToolBars() && getSymbolTextField() == null) {
            AbstractPropertyButton activeButton = toolBar.getActiveButton();
            if (activeButton instanceof LinkedSymbolPropertyButton) {
              AutoRollExpiredFuturesUtil.checkExpiredFutures(getQQParentView(),
                  currentSymbolData, (LinkedSymbolPropertyButton)activeButton);
            }
          } else {
            AutoRollExpiredFuturesUtil.checkExpiredFutures(getQQParentView(),
                currentSymbolData, getSymbolTextField());
          }
        }
      }
    }
  } // end inner listener class
}
