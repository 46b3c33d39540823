/*
 * Shows hazy items for one symbol in a single-selection table, under a toolbar that holds a symbol
 * field, a link button, filter and clear buttons and resource-defined tools, with a right-click
 * menu for options and view settings. A committed symbol goes through setSymbol, which resolves
 * symbol data, builds an upper-cased filter with anything from the first comma onward removed, and
 * refills the table from HazyData. Items that arrive later through hazyItemAdded are added only
 * when they match that filter. Layouts save and restore the symbol, link, font, toolbar
 * visibility, table and data settings under keys prefixed with the view name.
 */
package com.rentazo.fa.view.hazy;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.symbol.SymbolDataFactory;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.HazyLangBundle;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.ColorSchemeCollection;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.LinkButton;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.SymbolSettable;
import com.rentazo.fa.view.SymbolTextField;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewMenu;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.toolbar.ShelfButton;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

@SuppressWarnings({"ClassWithTooManyMethods"})
public class HazyView extends View implements SymbolSettable,HazyListener, SymbolTextFieldChangedListener {

  private static final String EMPTY_STRING = "";

  // string ids
  private static final String SYMBOL_STRING_LID = "Symbol";

  // resource bundles
	protected static ResourceHandler resourceHandler = ResourceManager.getResourceHandler( "com.rentazo.fa.resources.hazy.HazyBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier() );
  // Static initializers run in text order, so these bundles must be declared above the constants
  // that read strings from them.
  protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler( "com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier() );
  protected static final ResourceHandler hazyLangBundle = Resource.getResource(HazyLangBundle.class);

  // Button captions are looked up once, when the class is loaded, so changing the language bundle
  // later does not relabel existing buttons.
  private static final String SEARCH_STRING = hazyLangBundle.getString("HF_Filter");
  private static final String CLEAR_STRING = hazyLangBundle.getString("HF_Clear");

  // general
  protected static final Font menuFont = LAFSettings.getMenuFont();

  protected static final String OPTIONS_MENU_ITEM = theStringBundle.getString( "Options_mi" );
  protected static final String HELP_MENU_ITEM = theStringBundle.getString( "HelpMenu" );

  protected NPopupMenu mainPopup;
  // Width in pixels of the horizontal struts placed around the filter and clear buttons.
  private static final int GAP_SIZE = 4;

  // Receives the current symbol filter as its title through updateTitle.
  private HazyFrame parentFrame;

  // gui
  private JPanel mainPanel;
  private HazyTable hazyTable;
  private SymbolTextField symbolTextField;
  private LinkButton linkButton;
  // Starts empty, and hazyItemAdded treats an empty filter as accept-everything, so every item is
  // shown until a symbol is set.
  protected String symbolFilter = EMPTY_STRING;

  // data
  protected HazyData hazyData;

  // gui stuff
  protected PopupMenuListener menuListener;
  protected NPopupMenu popupMenu;
  protected ViewMenu viewMenu;
  protected boolean colorEntireRow = true;
  private ShelfButton filterSymbol;
  private ShelfButton clearSymbol;
  private Font currentFont;
  // Last symbol resolved by setSymbol; getActiveSymbolDataList reports its subscribed string.
  private SymbolData currentSymbolData;

  // Components are built before HazyData is created, so hazyData is still null while
  // initComponents runs.
  public HazyView( HazyFrame frame ) {
    super();

    // A null font makes getCurrentFont fall back to the component's own font.
    currentFont = null;
    parentFrame = frame;
    initComponents();
    initView();
  }

  protected void initComponents() {
    setLayout( new BorderLayout() );

    mainPanel = new JPanel( new BorderLayout() );

    // The toolbar goes into mainPanel's NORTH slot, so mainPanel must already exist here.
    addToolBar();

    hazyTable = new HazyTable( new HazyTableModel(), this );
    hazyTable.setRowSelectionAllowed( true );
    hazyTable.setShowVerticalLines( false );
    hazyTable.setColumnSelectionAllowed( false );
    hazyTable.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
    hazyTable.setShowGrid( false );
    hazyTable.setIntercellSpacing( new Dimension( 0, 0 ) );

    JScrollPane ticketPane = new JScrollPane( hazyTable );

    mainPanel.add(ticketPane, BorderLayout.CENTER);
    add( mainPanel, BorderLayout.CENTER );

    ColorScheme colorScheme = ColorSchemeCollection.getMasterList().getCurrentColorScheme();
    setCurrentColorScheme( colorScheme );
    // Passing null applies the theme font through setCurrentFont.
    setCurrentFont(null);

    // Must follow table creation because the popup listener is attached to hazyTable.
    setupPopupMenu();
  }

  protected void addToolBar() {

    toolBar = new ToolBar( this );
    toolBar.setFloatable( false );

    JLabel label = new JLabel( theStringBundle.getString( "Symbol_lbl" ) );
    toolBar.add( label );

    symbolTextField = new SymbolTextField();
    symbolTextField.setName( "field.symbol" );
    // The field also notifies its listeners when focus leaves it, so a symbol can be committed
    // without pressing a button.
    symbolTextField.setFireOnLostFocus( true );
    symbolTextField.addSymbolTextFieldChangedListener( this );
    toolBar.add( symbolTextField );

    symbolTextField.setRequestFocusEnabled( true );

    linkButton = new LinkButton( this );
    linkButton.setName( "link.hazy" );
    toolBar.add( linkButton );
    // The link button is reached later through the field, which is how getLinked and setLinked
    // find it.
    symbolTextField.setLinkButton( linkButton );
    toolBar.addSeparator();
    symbolTextField.setToolBar( toolBar );

    // filter symbol bar
    filterSymbol = new ShelfButton(SEARCH_STRING);
    filterSymbol.addActionListener( new java.awt.event.ActionListener() {

      public void actionPerformed( ActionEvent e ) {
        doFilterSymbol();
      }
    } );

    // clear symbol bar
    clearSymbol = new ShelfButton(CLEAR_STRING);
    clearSymbol.addActionListener( new java.awt.event.ActionListener() {

      public void actionPerformed( ActionEvent e ) {
        doClearSymbol();
      }
    } );

    toolBar.add( Box.createHorizontalStrut( GAP_SIZE ) );
    toolBar.add( filterSymbol.getComponent() );
    toolBar.add( Box.createHorizontalStrut( GAP_SIZE ) );
    toolBar.add( clearSymbol.getComponent() );
    toolBar.add( Box.createHorizontalStrut( GAP_SIZE ) );

    // Extra tools described under the "hazyToolBar" key are appended after the filter and clear
    // buttons.
    toolBar.addResourceTools( resourceHandler, "hazyToolBar" );
    toolBar.updateFont();

    mainPanel.add( toolBar, BorderLayout.NORTH );

  }

  protected void setupPopupMenu() {
    popupMenu = new NPopupMenu();
    popupMenu.setFont( menuFont );

    JMenuItem optionsMI = new JMenuItem( OPTIONS_MENU_ITEM );
    popupMenu.add( optionsMI );
    optionsMI.setFont( menuFont );
    optionsMI.addActionListener( new java.awt.event.ActionListener() {

      public void actionPerformed( ActionEvent e ) {
        doOptionAction();
      }
    } );


    viewMenu = new ViewMenu( this );
    popupMenu.add( viewMenu );

    menuListener = new PopupMenuListener();
    // Mouse events on the table do not reach the view's own listener, so the same listener is
    // added to both.
    addMouseListener( menuListener );
    hazyTable.addMouseListener( menuListener );
  }

  public void initView() {
    hazyData = new HazyData( this );
  }

  // Empties the table and cached data, then turns on both hazy and tradeable data.
  public void loadDefaultSettings() {
    clearAllData();
    setShowHazyData( true );
    setShowTradeableData( true );
  }

  public void setInitialFocus() {
    symbolTextField.requestFocusInWindow();
  }

  // Reads a packed RGB int with black as the default; new Color(int) ignores alpha bits, so the
  // result is always opaque.
  protected Color loadFGRowColor( OrderEntryDefaults defaults ) {
    int rgbColor = defaults.getIntProperty( null,
            "account.view.foregroundColor",
            Color.BLACK.getRGB() );
    return new Color( rgbColor );
  }

  // Same as the foreground reader, with white as the default.
  protected Color loadBGRowColor( OrderEntryDefaults defaults ) {
    int rgbColor = defaults.getIntProperty( null,
            "account.view.backgroundColor",
            Color.WHITE.getRGB() );
    return new Color( rgbColor );
  }

  public void cleanup() {
    hazyData.cleanup();
    symbolTextField.dispose();
  }

  public int getLinked() {
    return symbolTextField.getLinkButton().getLinkedValue();
  }

  public void setLinked( int linked ) {
    symbolTextField.getLinkButton().setLinked( linked );
  }

  // Falls back to a new SymbolData from the factory when the master portfolio has no entry for the
  // symbol.
  public void setSymbol(String symbol) {
    currentSymbolData = UserData.getMasterUser().getPortfolio().getSymbol( symbol );
    if (currentSymbolData == null) {
      currentSymbolData = SymbolDataFactory.newInstance( symbol );
    }

    // Example: a display string "abc,1" becomes "ABC,1", then "ABC" after the cut at the comma;
    // one without a comma is only upper-cased.
    String displayString = currentSymbolData.getDisplaySymbolString().toUpperCase();

    //get rid of version
    int index = displayString.indexOf( "," );
    if ( index != -1 ) {
      displayString = displayString.substring( 0, index );
    }

    setSymbolFilter( displayString );

    if ( symbolTextField != null ) {
      // The field shows the symbol as given, not the trimmed filter, and selecting it lets the
      // next keystroke replace it.
      symbolTextField.setText( symbol );

      //highlight
      symbolTextField.selectAll();
    }

    // The table is emptied first, so a null list from hazyData leaves it empty rather than showing
    // the previous symbol's rows.
    hazyTable.clearAllItems();
    Collection<HazyItem> hazyList = hazyData.getHazyList(displayString);
    if (hazyList != null) {
      hazyTable.addAllItems(hazyList);
    }

    updateTitle();
  }

  public void updateTitle() {
    parentFrame.updateTitle(getSymbolFilter());
  }

  public String getSymbolFilter() {
    return symbolFilter;
  }

  public void setSymbolFilter( String symbol ) {
    symbolFilter = symbol;
  }

  public void doSymbolAction(String newSubscribeSymbol) {
    // grab the value
    setSymbol( newSubscribeSymbol );
  }

  // An empty or null filter accepts every item; otherwise the match is exact ignoring case, so
  // filter "ABC" accepts "abc" but not "ABCD".
  public void hazyItemAdded( HazyItem hazyItem ) {
    String filter = getSymbolFilter();
    if ( filter != null && filter.length() > 0 ) {
      if ( hazyItem.getSymbolString().equalsIgnoreCase( filter ) ) {
        hazyTable.addHazyItem(hazyItem);
      }
    } else {
      hazyTable.addHazyItem(hazyItem);
    }
  }

  /**
   * updates the data; mainly when symbols are changed
   */
  public void  updateDataList(List<HazyItem> dataList) {
     // Appends to the table without clearing it first.
     hazyTable.addAllItems(dataList);
  }

  // Both fields are checked for null because this can run before hazyData or hazyTable has been
  // created.
  public void clearAllData() {
    if (hazyData != null) {
      hazyData.clearAllData();
    }

    if (hazyTable != null) {
      hazyTable.clearAllItems();
    }
  }

  // Restores state saved by saveLayout; the link is held at 0 while the symbol is restored, and
  // the saved link value is applied afterwards.
  @SuppressWarnings({"MagicNumber"})
  public void loadLayout( String name, SettingsData layout ) {
    super.loadLayout(name, layout);

    setLinked( 0 );

    hazyTable.loadLayout(name, layout);

    // The symbol is stored under the view name followed by "Symbol".
    String newSymbol = layout.get( name + SYMBOL_STRING_LID );
    setSymbol(newSymbol);

	   Font font = layout.getFont( name,  FontList.getThemeFont());
    setCurrentFont( font );
    int linkedValue = getLinkedValue(name, layout);
    setLinked(linkedValue);

    // Only "true", ignoring case, shows the toolbar; any other stored value hides it, and a
    // missing key leaves it as it is.
    String showToolbar = layout.get(name + "show_toolbar");
    if (showToolbar != null) {
      if (showToolbar.compareToIgnoreCase("true") == 0) {
        viewMenu.setToolBarCheckBox(true);
        showToolBar();
      } else {
        viewMenu.setToolBarCheckBox(false);
        hideToolBar();
      }
    }
    
    // Wipes the rows that setSymbol just loaded, before hazyData restores its own settings from
    // the layout.
    clearAllData();

    hazyData.loadLayout( name, layout );
  }

  // Writes the keys loadLayout reads: name+"Symbol", name+"Linked", name+"show_toolbar", plus the
  // font and the table and data settings.
  public void saveLayout( String name, SettingsData layout ) {
    super.saveLayout(name, layout);
    layout.put( name + SYMBOL_STRING_LID, getSymbolFilter() );
    hazyTable.saveLayout(name, layout);
    layout.put( name + "Linked", Integer.toString( getLinked() ) );
    layout.put( name + SYMBOL_STRING_LID, getSymbolFilter() );

    Font font = getCurrentFont();
    layout.putFont( name, font);

    if(!isToolBarVisible()) {
      layout.put(name + "show_toolbar", "false");
    } else {
      layout.put(name + "show_toolbar", "true");
    }

    hazyData.saveLayout( name, layout );
  }

  public int getSourceType() {
    return hazyData.getSourceType();
  }

  public void setSourceType( int type ) {
    hazyData.setSourceType( type );
  }

  // Nothing is applied unless the dialog reports that OK was clicked.
  public void doOptionAction() {
    // create the dialog
    HazyOptionsDialog dialog = new HazyOptionsDialog( getParentILFrame().getFrame(), this  );
    if ( dialog.getOkButtonClicked() ) {
      //set the properties
      setCurrentFont(dialog.getFont());
      setColorProperties(dialog.getColorProperties());

      // there are four sets of changes that can be made:
      // show / don't show tradeable data; show / don't show hazy data; switch source type; number of rows
      // setting either of the first three changes all cascade down and refresh data
      // setting the fourth just cascades down

      // apply the new row count

      int newMaxRows;
      int oldMaxRows;
      // The old row count is read before setMaxRows so that a change in rows alone can still be
      // detected below.
      oldMaxRows = getMaxRows();
      newMaxRows = dialog.getMaxAccounts();
      setMaxRows(newMaxRows);

      // figure out if we're not going to cascade the settings in any case...

      boolean isShowTradeable;
      boolean isShowHazy;
      int sourceType;
      boolean tradeableViewChanged;
      boolean hazyViewChanged;
      boolean sourceTypeChanged;

      isShowTradeable = dialog.getShowTradeableData();
      isShowHazy = dialog.getShowHazyData();
      sourceType = dialog.getTradeableType();
      // Each flag is compared with the current state to decide whether data must be cleared and
      // reloaded.
      tradeableViewChanged = isShowTradeable != getShowTradeableData();
      hazyViewChanged = isShowHazy != getShowHazyData();
      sourceTypeChanged = sourceType != getSourceType();

      // if any of the above three have changed, we'll cascade them down any ways...
      if ( tradeableViewChanged || hazyViewChanged || sourceTypeChanged ) {

        // clean out the current items
        clearAllData();
        // if the source type changed, reset it
        if ( sourceTypeChanged ) {
          // The source type is set first, so the show or refresh steps below work against the new
          // source.
          setSourceType( sourceType );
        }

        // if the tradeable view type changed, make the change
        if ( tradeableViewChanged ) {
          setShowTradeableData( isShowTradeable );
        } else {

          // if it didn't change, we still need to refresh the tradeable data with the new source/view

          HazyData.refreshTradeableData();
        }

        // if the hazy view type changed, make the change
        if ( hazyViewChanged ) {
          setShowHazyData( isShowHazy );
        } else {

          // if it didn't change, we still need to refresh the hazy data with the new source/view

          HazyData.refreshHazyData();
        }
      } else {
        // no need to refresh data -- only rows have changed...
        if ( oldMaxRows != newMaxRows ) {
          // Reached only when none of the three data settings changed; for example, going from 20
          // to 50 rows with the same flags clears the table and refetches for the current filter.
          refreshVisibleData();
        }
      }

      // Runs after every OK, because a font change alone also needs the header re-laid out.
      resizeHeader();

    }

  }

  public void setMaxRows( int numRows ) {
    hazyTable.setMaxRows( numRows );
  }

  public int getMaxRows() {
    return hazyTable.getMaxRows();
  }

  public void setColorProperties( HazyColorProperties colorProperties ) {
    hazyData.setColorProperties( colorProperties );
  }

  public HazyColorProperties getColorProperties() {
    return hazyData.getColorProperties();
  }

  /**
   * issue a global refresh against the rows
   */
  public void performGlobalRefresh() {
    hazyData.refreshAllData();
  }

  /**
   * issue a refresh of all the column data including symbol
   */
  public void refreshVisibleData() {
    // Clears the rows and asks hazyData to refetch for the current filter.
    hazyTable.clearAllItems();
    hazyData.refreshData( getSymbolFilter() );
  }

  /**
   * fetch the hazy data for the filtered symbol
   */
  public void doFilterSymbol() {
    // Lets the field commit its current text instead of calling setSymbol directly.
    symbolTextField.doSymbolAction();
  }

  /**
   * clear the symbol field
   */
  public void doClearSymbol() {
    // Only empties the text; the current filter and the table rows stay as they are.
    symbolTextField.setText(EMPTY_STRING);
  }

  public boolean getShowTradeableData() {
    return hazyData.getShowTradeableData();
  }

  public boolean getShowHazyData() {
    return hazyData.getShowHazyData();
  }

  public void  setShowTradeableData( boolean showTradeableData) {
    hazyData.setShowTradeableData( showTradeableData );
  }

  public void setShowHazyData(boolean showHazyData) {
    hazyData.setShowHazyData(showHazyData);
  }

  /**
   * sets the font used by this view, falling back to the theme font when none is given
   *
   * @param font the font to use when drawing text.
   */
  public void setCurrentFont(Font font) {
    // Null is replaced with the theme font before it is stored and applied.
    if(font == null) {
      font = FontList.getThemeFont();
    }
    currentFont = font;
    changeFont( font );
  }

  public Font getCurrentFont() {
    // Resolved lazily from the component font and then cached.
    if(currentFont == null) {
      currentFont = super.getFont();
    }
    return currentFont;
  }

  // menu interface
  class PopupMenuListener extends MouseAdapter {

    /**
     * Swing reports the popup trigger on press on some platforms and on release on others, so both
     * events are checked.
     */
    public void mousePressed( MouseEvent me ) {
      showPopup( me );
    }

    public void mouseReleased( MouseEvent me ) {
      showPopup( me );
    }

    private void showPopup( MouseEvent me ) {
      if ( me.isPopupTrigger() && popupMenu != null ) {
        popupMenu.show( me.getComponent(), me.getX(), me.getY() );
      }
    }
  } // end PopupMenuListener

  // Notification from the symbol field; it takes the same path as every other symbol change.
  public void symbolChanged(String newSubscribeSymbol) {
    doSymbolAction(newSubscribeSymbol);
  }

   // Invalidates and revalidates the header and table, then resizes and repaints the header so
   // column sizes follow font or row changes.
   public void resizeHeader() {

    hazyTable.getTableHeader().invalidate();
    hazyTable.validate();
    hazyTable.getTableHeader().validate();
    hazyTable.getTableHeader().resizeAndRepaint();
    hazyTable.getTableHeader().revalidate();

  }

  public void targetChanged(NTarget newTarget) {
  }

  // Returns null, not an empty list, when no symbol is set or it has no subscribed string;
  // otherwise a one-element list.
  public List<String> getActiveSymbolDataList() {
    ArrayList<String> retval = null;
    String sdStr = (currentSymbolData == null) ? null : currentSymbolData.getSubscribedSymbolString();
    if (sdStr != null) {
      retval = new ArrayList<String>(1);
      retval.add(sdStr);
    }
    return retval;
  }
}
