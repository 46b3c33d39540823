package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.basket.BasketConstants;
import com.rentazo.fa.data.oe.basket.BasketData;
import com.rentazo.fa.data.oe.basket.BasketEntry;
import com.rentazo.fa.data.oe.basket.BasketSettingsData;
import com.rentazo.fa.data.oe.basket.BasketStore;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.resources.oe.basket.OEBasketBundle;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.HomeDirectoryUtil;
import com.rentazo.util.ScaleUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * View of one basket: the explorer in the centre, the top and bottom panels around it, and a
 * toolbar with the strategy code and the basket name. topVisible and bottomVisible record the
 * panels' visibility so it survives clearCurrentBasket and is written to saved layouts.
 */
public class BasketView extends View
{
    protected static final ResourceHandler resourceHandler =
          ResourceManager.getResourceHandler( OEBasketBundle.class,
                                              IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier()
          );
    protected static final ResourceHandler theStringBundle = ResourceManager.getResourceHandler( IdeaLinkBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier() );
    protected static final String          EMPTY_STRING = "";
    protected static final String          BASKET_NAME = theStringBundle.getString( "BV_BasketName" );
    protected static final String          STRATEGY_CODE = theStringBundle.getString( "BV_StrategyCode" );
    private static final String TOOLBAR_VISIBLE_STRING = "TBVisible";
    private static final String HIDE_TOOLS_LID = "HideTools";
    private static final String STRATEGY_CODE_FILENAME = "strategycodes.properties";
    protected BasketFrame          parentFrame;
    protected BasketExplorerView   basketExplorerView;
    protected BasketTopView        basketTopView;
    protected BasketBottomView     basketBottomView;
    /**
     * The text field to hold the current basket's name in the tool bar.
     */
    protected JTextField           basketNameTF = new JTextField();
    /**
     * The Strategy Codes combo box.
     */
    protected JComboBox            jcbStrategyCode;
    /**
     * The main panel that is located in the center of the view.
     */
    protected JPanel               mainPanel;
    private boolean isInitialView = false;
    private boolean topVisible = true;
    private boolean bottomVisible = true;

    static Logger log = LoggerFactory.getLogger(BasketView.class);

    // Save/load flags
    protected static final String SHOW_TOP    = "showtop";
    /**
     * These equal the literal keys that loadLayout and saveLayout use. Editing them alone does not
     * change what is stored.
     */
    protected static final String SHOW_BOTTOM = "showbottom";

    public BasketView( BasketFrame parentFrame )
    {
        this.parentFrame = parentFrame;
        addComponents();
    }

    private Font getViewFont()
    {
        Font font = LAFSettings.getThemeFont();
        // Caps the theme font at the scaled size derived from 14. Smaller theme fonts are used
        // unchanged.
        if ( font.getSize() > ScaleUtil.deriveSizeFloat( 14 ) )
        {
            font = font.deriveFont( ScaleUtil.deriveSizeFloat( 14 ) );
        }
        return font;
    }

    /**
     * Construction of the UI components.
     */
    protected void addComponents()
    {
        mainPanel = new JPanel( new BorderLayout() );

        // create the three resizable components
        basketExplorerView = new BasketExplorerView( this );
        // The top and bottom views are built from the explorer, so the explorer must exist first.
        basketTopView = new BasketTopView( basketExplorerView );
        basketBottomView = new BasketBottomView( basketExplorerView );

        // add the three components
        mainPanel.add( basketExplorerView, BorderLayout.CENTER );
        mainPanel.add( basketTopView, BorderLayout.NORTH );
        mainPanel.add( basketBottomView, BorderLayout.SOUTH );

        setLayout( new BorderLayout() );
        add( mainPanel, BorderLayout.CENTER );

        addToolbar();

        changeFont( getViewFont() );

        // make sure the blotter is selected initially
        basketExplorerView.selectBlotterNode();
    }

    /**
     * Replaces the explorer, top and bottom views with fresh ones,
     * keeping the current visibility of the top and bottom views.
     */
    protected void clearCurrentBasket()
    {
        // The old views are cleaned up before being replaced. The new top and bottom views get the
        // remembered flags, so a panel the user hid stays hidden when another basket is loaded.
        basketExplorerView.cleanup();
        basketTopView.cleanup();
        basketBottomView.cleanup();

        mainPanel.remove( basketExplorerView );
        mainPanel.remove( basketTopView );
        mainPanel.remove( basketBottomView );

        basketExplorerView = new BasketExplorerView( this );
        basketTopView = new BasketTopView( basketExplorerView );
        basketBottomView = new BasketBottomView( basketExplorerView );
        basketTopView.setVisible( topVisible );
        basketBottomView.setVisible( bottomVisible );

        mainPanel.add( basketExplorerView, BorderLayout.CENTER );
        mainPanel.add( basketTopView, BorderLayout.NORTH );
        mainPanel.add( basketBottomView, BorderLayout.SOUTH );

        changeFont( getViewFont() );

        // Forces a fresh layout pass over the replaced children of mainPanel.
        invalidate();
        validate();
    }


    /**
     * Quickly releases resources for GC.
     */
    @Override
    public void cleanup()
    {
        // The null checks let cleanup run again once the fields have been cleared.
        if( basketExplorerView != null )
        {
            basketExplorerView.cleanup();
        }
        if( basketTopView != null )
        {
            basketTopView.cleanup();
        }
        if( basketBottomView != null )
        {
            basketBottomView.cleanup();
        }
        basketExplorerView = null;
        basketTopView = null;
        basketBottomView = null;
        parentFrame = null;
    }

    public BasketExplorerView getBasketExplorerView()
    {
        return basketExplorerView;
    }

    /**
     * Displays the toolbar.
     */
    protected void addToolbar()
    {
        // BEGIN Strategy Code Combo Box
        Properties strateyCodeProperties = loadStrategyCodeProperties();
        // The property values, not the keys, become the combo items, and they are sorted as
        // strings. With the default file the only item is "PR".
        Vector<String> codes = getStrategyCodesVector( strateyCodeProperties );

        // now sort the strategy codes in ascending order
        Collections.sort( codes );

        // now create the strategy code combo box
        JLabel strategyCodesLabel = new JLabel( STRATEGY_CODE );

        jcbStrategyCode = new JComboBox<>( codes );
        Dimension prefSize = jcbStrategyCode.getPreferredSize();
        // Preferred, minimum and maximum are all pinned to a width of 50, with the height taken
        // from the combo's own preferred size.
        prefSize.width = 50;
        jcbStrategyCode.setPreferredSize( prefSize );
        jcbStrategyCode.setMaximumSize( prefSize );
        jcbStrategyCode.setMinimumSize( prefSize );
        // END Strategy Code Combo Box

        // now add the basket name text field
        JLabel basketNameLabel = new JLabel( BASKET_NAME );
        // Every view starts with a generated unique name. The field is read-only and changes only
        // through setCurrentBasketName.
        basketNameTF.setText( BasketData.generateUniqueBasketName() );
        basketNameTF.setEditable( false );

        toolBar = new ToolBar( this );

        // Pins the field to the preferred size of the generated name so it keeps that width in the
        // toolbar.
        prefSize = basketNameTF.getPreferredSize();
        basketNameTF.setPreferredSize( prefSize );
        basketNameTF.setMaximumSize( prefSize );
        basketNameTF.setMinimumSize( prefSize );

        // now order the components the order we want to place them in the tool bar
        toolBar.add( strategyCodesLabel );
        toolBar.add( jcbStrategyCode );
        toolBar.addSeparator( new Dimension( 10, 10 ) );

        toolBar.add( basketNameLabel );
        toolBar.add( basketNameTF );

        // enableDeleteBasketButton below looks up the "removebasket" component, so it must run
        // after these tools are added.
        toolBar.addResourceTools( resourceHandler, "oebToolBar" );
        toolBar.setFloatable( false );
        add( toolBar, BorderLayout.NORTH );

        // can't delete the blotter
        enableDeleteBasketButton( false );

        // this will update the toolbar fonts with a change of size - used font
        toolBar.updateFont();
    }

    /**
     * Enables/disable the remove basket button from the tool bar.
     * @param enable true to enable, otherwise disable.
     */
    public void enableDeleteBasketButton( boolean enable )
    {
        // Assumes the toolbar holds a JButton under "removebasket". Otherwise this throws
        // ClassCastException or NullPointerException.
        JButton removeButton = ( JButton ) toolBar.getToolBarComponent( "removebasket" );
        removeButton.setEnabled( enable );
    }

    /**
     * Toggles the tool bar on and off.
     */
    @Override
    public void toggleToolBar()
    {
        // toggle the state of visibility of the toolbar
        boolean showBar = !toolBar.isVisible();
        toolBar.setVisible(showBar);
        parentFrame.setWantToolBarVisible( showBar );
    }

    @Override
    public boolean isToolBarVisible()
    {
        return toolBar.isVisible();
    }


    /**
     * Toggles visibility of the top panel.
     */
    public void showHideTopPanel()
    {
        // The new flag comes from the panel's actual visibility, so the flag and the panel agree
        // after every toggle.
        topVisible = !basketTopView.isVisible();
        basketTopView.setVisible( topVisible );
    }

    /**
     * Toggles visibility of the bottom panel.
     */
    public void showHideBottomPanel()
    {
        bottomVisible = !basketBottomView.isVisible();
        basketBottomView.setVisible( bottomVisible );
    }

    public void setTopVisible( boolean b )
    {
        // Only the flag changes. The top view picks it up at the next clearCurrentBasket, and
        // saveLayout overwrites it from the panel's real visibility.
        topVisible = b;
    }

    public boolean isTopVisible()
    {
        return topVisible;
    }

    /**
     * Retrieves the current basket name, which was either set during a load
     * operation or generated during initialization of the basket view. This
     * method is called when saving a basket.
     *
     * @return The basket name.
     */
    public String getCurrentBasketName()
    {
        return basketNameTF.getText();
    }

    /**
     * Sets the basket's name as displayed in the tool bar.
     *
     * @param basketName The basket's name.
     */
    public void setCurrentBasketName( String basketName )
    {
        log.debug("basket name set to: " + basketName);
        basketNameTF.setText( basketName );
        // Needs parentFrame, so this throws after cleanup. The tab name and title are refreshed
        // because getName falls back to the basket name.
        parentFrame.getTabbedViewContainer().updateCurrentViewName();
        parentFrame.resetTitle();
    }

    /**
     * Gets the currently selected strategy code from the tool bar.
     *
     * @return The strategy code.
     */
    public String getStrategyCode()
    {
        // Null when the combo box has no items.
        return ( String ) jcbStrategyCode.getSelectedItem();
    }

    /**
     * Attempts to load a properties file containing strategy codes for
     * placement in the tool bar. If the file cannot be found or fails
     * to load properly for some reason, a default strategy code will be
     * entered, and placed into a new properties file for future use.
     *
     * @return A new properties object holding the strategy codes.
     */
    protected Properties loadStrategyCodeProperties()
    {
        Properties strategyCodeProperties = new Properties();

        try
        {
            // Looks in the startup directory first, then relative to the working directory.
            File readPropertiesFile = new File( HomeDirectoryUtil.findStartupDirectory(), STRATEGY_CODE_FILENAME );
            if( !readPropertiesFile.exists() )
            {
                readPropertiesFile = new File( STRATEGY_CODE_FILENAME );
            }

            // try to load the properties from a file
            try( FileInputStream in = new FileInputStream( readPropertiesFile ) )
            {
                strategyCodeProperties.load( in );
            }
        }

        catch( IOException e )
        {
            // fill in a default strategy code
            strategyCodeProperties.setProperty( "Portfolio Realignment (stock only)", "PR" );

            // Reaching here on any read failure leaves just the default entry. It is written to
            // the startup directory even if the file that failed to load was elsewhere. A failed
            // write is only printed, and the default is still returned.
            try
            {
                // and now save it to the startup directory
                File writePropertiesFile = new File( HomeDirectoryUtil.findStartupDirectory(), STRATEGY_CODE_FILENAME );
                try( FileOutputStream out = new FileOutputStream( writePropertiesFile ) )
                {
                    strategyCodeProperties.store( out, "Strategy Codes for BasketView combo box" );
                }
            }
            catch( IOException ioe )
            {
                ioe.printStackTrace();
            }
        }

        return strategyCodeProperties;
    }

    /**
     * Converts a set of properties to a vector.
     *
     * @param properties The properties to be converted.
     *
     * @return A vector of strings.
     */
    protected Vector<String> getStrategyCodesVector( Properties properties )
    {
        Vector<String> codes = new Vector<>();

        // pull out the values (not the keys) and add them to the vector
        for( Object object : properties.values() )
        {
            // The cast holds for values read by Properties.load, which are always strings.
            codes.add( ( String ) object );
        }

        return codes;
    }

    @Override
    public void loadLayout( String name, SettingsData layout )
    {
        // Keys are the layout name followed by the flag, e.g. name "B1" gives "B1showtop". A
        // missing key means visible, and a true value leaves the panel as it is; only false hides
        // it.
        topVisible = layout.getBoolean( name + "showtop", true );
        bottomVisible = layout.getBoolean( name + "showbottom", true );

        if ( !topVisible )
        {
            basketTopView.setVisible( false );
        }
        if ( !bottomVisible )
        {
            basketBottomView.setVisible( false );
        }

        ILFrame frame = getParentILFrame();
        if (frame instanceof MainFrame)
        {
            MainFrame mainFrame = (MainFrame)frame;
            // The lock state is applied only when the parent frame is a MainFrame.
            toolBar.setWindowLayoutLocked( mainFrame.getIsLockedWindow() );
        }

        boolean visible = layout.getBoolean(name + TOOLBAR_VISIBLE_STRING,true);
        toolBar.setVisible( visible );

        String hideToolsStr = layout.get(name+HIDE_TOOLS_LID);
        if ( hideToolsStr != null)
        {
            // Anything other than "true" (ignoring case and surrounding spaces) shows the tools.
            // An absent key leaves the toolbar unchanged.
            boolean hideTools = hideToolsStr.trim().compareToIgnoreCase( "true" ) == 0;
            toolBar.setToolsHidden( hideTools );
        }

        // restore slices
        basketExplorerView.loadLayout( name, layout);
    }

    /**
     * Looks up an existing basket with the specified name in the main
     * basket store.
     *
     * @param basketName The name of the basket to locate.
     * @return A reference to the basket.
     */
    public BasketSettingsData findBasket( String basketName )
    {
        return BasketStore.getMainStore().get( basketName );
    }

    @Override
    public void saveLayout( String name, SettingsData layout )
    {
        // Refreshes the flags from the panels before writing, so toggles made since the last save
        // are recorded.
        topVisible = basketTopView.isVisible();
        bottomVisible = basketBottomView.isVisible();

        layout.putBoolean( name + "showtop", topVisible );
        layout.putBoolean( name + "showbottom", bottomVisible );
        layout.putBoolean(name + TOOLBAR_VISIBLE_STRING, toolBar.isVisible());
        boolean hideTools = toolBar.isToolsHidden();

        // Stored as text to match the string parsing in loadLayout.
        layout.put( name+HIDE_TOOLS_LID, hideTools ? "true" : "false");
        // save slices
        basketExplorerView.saveLayout(name, layout);
    }

    /**
     * Saves under the current basket name, with an empty key prefix that matches loadBasket. Every
     * Exception and Error is printed and swallowed, so this returns normally whether or not the
     * save worked.
     */
    public void saveBasket()
    {
        // try to create a new settings
        try
        {
            BasketSettingsData layout = BasketStore.getMainStore().createSettingsData( getCurrentBasketName() );

            layout.put( "BasketName", getCurrentBasketName() );

            // save settings into layout
            boolean saved = basketExplorerView.saveBasket( "", layout );

            // only write the store if the explorer saved anything
            if ( saved )
            {
                // save to disk
                BasketStore.getMainStore().save( layout );
                // The in-memory settings are released only after they have been written to the
                // store.
                layout.clearFromMemory();
            }
        }
        catch( Exception exception )
        {
            exception.printStackTrace();
        }
        catch( Error error )
        {
            error.printStackTrace();
        }

    }

    /**
     * Replaces the views first, so the basket loads into a fresh explorer. If "BasketName" is
     * absent, the current name is kept.
     */
    public void loadBasket( BasketSettingsData layout )
    {
        // replace the current views with fresh ones
        clearCurrentBasket();

        // set the current basket's name
        String basketName = layout.get( "BasketName" );
        if (basketName != null)
        {
            setCurrentBasketName( basketName );
        }

        basketExplorerView.loadBasket("",layout);

        basketExplorerView.selectBlotterNode();
    }

    public void refreshAccounts()
    {
        basketExplorerView.refreshAccounts();
    }

    public void setDefaultTableLayout()
    {
        basketExplorerView.setDefaultTableLayout();
    }

    /**
     * Selects the first slice in the explorer view.
     */
    public void selectFirstSlice()
    {
        basketExplorerView.selectFirstSlice();
    }

    /**
     * Retrieves the view name. When no view name has been set, the current
     * basket name is returned instead.
     *
     * @return The name.
     */
    @Override
    public String getName()
    {
        // An unset view name falls back to the basket name shown in the toolbar.
        return super.getName() != null ? super.getName() : getCurrentBasketName();
    }

    public boolean isInitialView() {
        return isInitialView;
    }

    public void setInitialView(boolean initialView) {
        isInitialView = initialView;
    }

    /**
     * Null when there is no explorer, no card table or no current table.
     */
    private BasketTableModel getBasketTableModel() {
        BasketTableModel retval = null;
        if ( getBasketExplorerView() != null && getBasketExplorerView().getBasketCardTable() != null )
        {
            BasketTable table = getBasketExplorerView().getBasketCardTable().getCurrentTable();
            if ( table != null )
            {
                retval = table.getModel();
            }
        }
        return retval;
    }

    /**
     * Returns null rather than an empty list when nothing is selected. Entries without a
     * subscribed symbol are skipped, so the list can be shorter than the selection.
     */
    public List<String> getActiveSymbolList() {
        ArrayList<String> retval = null;
        BasketTableModel model = getBasketTableModel();
        if ( model != null )
        {
            BasketEntry[] entryA = model.getCurrentSelectedBaskets();
            if ( entryA != null && entryA.length > 0 )
            {
                retval = new ArrayList<>( entryA.length );
                for ( int ii = 0; ii < entryA.length; ii++ )
                {
                    BasketEntry entry = entryA[ ii ];
                    SymbolData sd = entry == null ? null : entry.getSymbolDataBlocking();
                    String sdStr = sd == null ? null : sd.getSubscribedSymbolString();
                    if ( sdStr != null )
                    {
                        retval.add( sdStr );
                    }
                }
            }
        }
        return retval;
    }

    /**
     * Writes the symbol into row 0 only, whatever is selected. A null string or an empty table
     * does nothing.
     */
    public void setActiveSymbol( final String subscribeStr )
    {
        if ( subscribeStr == null )
        {
            return;
        }

        BasketTableModel model = getBasketTableModel();
        if ( model != null )
        {
            int ct = model.getRowCount();
            if ( ct > 0 )
            {
                BasketEntry entry = model.getEntryAt( 0 );
                entry.setAttributeValue( BasketConstants.SYMBOL, subscribeStr );
            }
        }
    }
}
