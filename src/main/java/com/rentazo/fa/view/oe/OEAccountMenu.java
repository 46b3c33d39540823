/*
 * Builds the Swing menu bar (File, Edit, View and a Window menu) and a small preferences popup for
 * an order-entry account frame, with every label read from resource strings. getOEMenuBar first
 * adds the shared item fields to their menus, then runs the init methods that set text, fonts,
 * shortcuts and default visibility, and last attaches the caller's listener, which shows several
 * items again. Change listeners on the Edit and View menus recompute each item's enabled and
 * visible state from the server connection and the connected user's role each time those menus
 * change state. The class's own handlers open the user, account and company dialogs, the account
 * search window and the report window. Preference and default-layout actions are passed to the
 * owning frame when it is one of two known frame types.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEConnected;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.NMenuBar;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.WindowMenu;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.reporting.ReportManagerFrame;
import com.rentazo.util.StringOut;

import java.awt.Event;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Each instance owns a single set of Swing items that getOEMenuBar and getOEPopupMenu reuse rather
 * than recreate, and getOEMenuBar always returns the same bar object.
 */
public final class OEAccountMenu {
    /**
     * These labels are looked up once, when the class is initialized, so they stay in the language
     * the resource handler served at that moment.
     */
    public static final String MENU_ITEM_REFRESH = OrderEntryStrings.resourceHandler.getString("menu.label.refresh");
    public static final String MENU_ITEM_FONT = OrderEntryStrings.resourceHandler.getString("menu.label.font");
    public static final String MENU_ITEM_TRACKORDER = OrderEntryStrings.resourceHandler.getString("menu.label.track.order");
    public static final String MENU_ITEM_SELECTALL = OrderEntryStrings.resourceHandler.getString("menu.label.select.all");
    public static final String MENU_ITEM_SELECTNONE = OrderEntryStrings.resourceHandler.getString("menu.label.select.none");
    public static final String MENU_ITEM_ADDENTRY = OrderEntryStrings.resourceHandler.getString("menu.label.add.entry");
    public static final String MENU_ITEM_DONEAWAY = OrderEntryStrings.resourceHandler.getString("menu.label.done.away");
    public static final String MENU_ITEM_OPTIONSDONEAWAY = OrderEntryStrings.resourceHandler.getString("menu.label.options.done.away");
    public static final String MENU_ITEM_LOADDONEAWAY = OrderEntryStrings.resourceHandler.getString("menu.label.load.done.away");
    public static final String MENU_ITEM_ADDUSER = OrderEntryStrings.resourceHandler.getString("menu.label.add.user");
    public static final String MENU_ITEM_ADDACCOUNT = OrderEntryStrings.resourceHandler.getString("menu.label.add.account");
    public static final String MENU_ITEM_EDITUSER = OrderEntryStrings.resourceHandler.getString("menu.label.edit.user");
    public static final String MENU_ITEM_EDITACCOUNT = OrderEntryStrings.resourceHandler.getString("menu.label.edit.account");
    public static final String MENU_ITEM_EDITCOMPANY = OrderEntryStrings.resourceHandler.getString("menu.label.edit.company");
    public static final String MENU_ITEM_DISPLAY = OrderEntryStrings.resourceHandler.getString("menu.label.view");
    public static final String MENU_ITEM_ADMIN = OrderEntryStrings.resourceHandler.getString("menu.label.edit");
    /**
     * This label and MENU_ITEM_LINK_WINDOW are taken straight from OrderEntryStrings constants
     * rather than looked up by key.
     */
    public static final String MENU_ITEM_CREATE_GROUP = OrderEntryStrings.MENU_ITEM_ORGANIZE_ACCOUNTS;
    public static final String MENU_ITEM_FIND_ACCOUNT = OrderEntryStrings.resourceHandler.getString("menu.label.select.account");
    public static final String MENU_ITEM_FOCUS_SYMBOL_TEXT = OrderEntryStrings.resourceHandler.getString("menu.label.select.symbol.text");
    public static final String MENU_ITEM_CLEAR_ACCOUNT = OrderEntryStrings.resourceHandler.getString("menu.label.clear.account");
    public static final String MENU_ITEM_PRINT = OrderEntryStrings.resourceHandler.getString("menu.label.file.print");
    public static final String MENU_ITEM_PAGE_SETUP = OrderEntryStrings.resourceHandler.getString("menu.label.file.page.setup");
    public static final String MENU_ITEM_FILE = OrderEntryStrings.resourceHandler.getString("menu.label.file");
    public static final String MENU_ITEM_EXPORT = OrderEntryStrings.resourceHandler.getString("menu.label.file.export");
    public static final String MENU_ITEM_FILTER = OrderEntryStrings.resourceHandler.getString("menu.label.view.filter");
    public static final String MENU_ITEM_LINK_ACCOUNT = OrderEntryStrings.resourceHandler.getString("menu.label.file.link.account");
    public static final String MENU_ITEM_REPORTS = OrderEntryStrings.resourceHandler.getString("menu.label.file.report");
    public static final String MENU_ITEM_LINK_WINDOW = OrderEntryStrings.MENU_LINK_STRING;

    protected JMenuBar prefMenuBar = new NMenuBar();
    protected JMenu prefsMenu = new JMenu();
    protected JMenu adminMenu = new JMenu();
    protected JMenu displayMenu = new JMenu();
    protected JMenu fileMenu = new JMenu();
    /**
     * Set by the constructor and used for frame lookups, the instanceof dispatch in the handlers
     * and placing the search window, so every handler needs it to be non-null.
     */
    protected ILFrame parent = null;

    protected JPopupMenu prefsPopupMenu = new JPopupMenu();
    /**
     * Its selection is set by initLinkAccountMenuItem and setSelectedLinkAccountItem, and clients
     * watch it through addLinkAccountItemListener instead of the shared action listener.
     */
    protected JCheckBoxMenuItem prefsMenuLinkAccount = new JCheckBoxMenuItem();
    protected JMenuItem prefsMenuDefaults = new JMenuItem();
    protected JMenuItem setDefaultMenuDefaults = new JMenuItem();

    protected JMenuItem addEntryMenu = new JMenuItem();
    protected JMenuItem doneAwayMenu = new JMenuItem();
    protected JMenuItem optionsDoneAwayMenu = new JMenuItem();
    protected JMenuItem loadDoneAwayMenu = new JMenuItem();
    protected JMenuItem addAccountMenu = new JMenuItem();
    protected JMenuItem addUserMenu = new JMenuItem();
    protected JMenuItem addCompanyMenu = new JMenuItem();
    protected JMenuItem refreshMenu = new JMenuItem();
    protected JMenuItem createGroupMenu = new JMenuItem();
    protected JSeparator adminMenuSep1 = new JSeparator();
    /**
     * adminMenuSep2 sits between the done-away items and the user, account and company items, and
     * both setVisibleAddEntryMenu and adminMenuChangeListener change its visibility.
     */
    protected JSeparator adminMenuSep2 = new JSeparator();
    protected JMenuItem fontMenu = new JMenuItem();
    protected JMenuItem selectNoneMenu = new JMenuItem();
    protected JMenuItem selectAllMenu = new JMenuItem();
    protected JMenuItem findAccountMenu = new JMenuItem();
    protected JMenuItem focusSymbolTextMenu = new JMenuItem();
    protected JMenuItem prefsMenuClearAccount = new JMenuItem();
    protected JMenuItem printMenu = new JMenuItem();
	protected JMenuItem exportMenu = new JMenuItem();
	protected JMenuItem filterMenu = new JMenuItem();
    /**
     * Built from ReportsAction, so the item's text comes from that action and intFileMenuItems
     * only has to set its font.
     */
    private JMenuItem reportsMenu = new JMenuItem( new ReportsAction() );
    /**
     * Static and read once at class load, so every instance uses the same menu font.
     */
    protected static Font menuFont = LAFSettings.getMenuFont();

    // listeners
    ChangeListener menuChangeListener = null;
    /**
     * All six of these are filled by createListeners in the constructor, before the init methods
     * attach them, and disposeListeners removes and clears them.
     */
    ChangeListener displayMenuChangeListener = null;
    ActionListener userMenuActionListener = null;
    ActionListener addAccountActionListener = null;
    ActionListener companyMenuActionListener = null;
    ActionListener createGroupActionListener = null;
    ActionListener findAccountMenuActionListener = null;

    /**
     * File Menu Items
     */
    private void intFileMenuItems() {
        // Export starts hidden here, but addListener runs after this in getOEMenuBar and makes it
        // visible, so the order of those calls decides whether Export shows.
        printMenu.setVisible( true );
        printMenu.setText( MENU_ITEM_PRINT );
        printMenu.setFont( menuFont );
		exportMenu.setVisible(false);
		exportMenu.setText(MENU_ITEM_EXPORT);
		exportMenu.setFont(menuFont);
        reportsMenu.setFont( menuFont );
	}

    /**
     * Font, Select All, Select None and the organize-accounts item start hidden, and addListener
     * shows them again when it runs afterwards. Find account and symbol-text focus get Ctrl+F and
     * Ctrl+T shortcuts.
     */
    private void intDisplayMenuItems() {
        refreshMenu.setVisible( true );
        refreshMenu.setFont( menuFont );
        refreshMenu.setText( MENU_ITEM_REFRESH );
        refreshMenu.setMnemonic( KeyEvent.VK_R );

        
        fontMenu.setVisible( false );
        fontMenu.setText( MENU_ITEM_FONT );
        fontMenu.setFont( menuFont );

        selectNoneMenu.setVisible( false );
        selectNoneMenu.setText( MENU_ITEM_SELECTNONE );
        selectNoneMenu.setFont( menuFont );

        selectAllMenu.setVisible( false );
        selectAllMenu.setText( MENU_ITEM_SELECTALL );
        selectAllMenu.setFont( menuFont );

        createGroupMenu.setVisible( false );
        createGroupMenu.setText( MENU_ITEM_CREATE_GROUP );
        createGroupMenu.setFont( menuFont );

        findAccountMenu.setVisible( true );
        findAccountMenu.setText( MENU_ITEM_FIND_ACCOUNT );
        findAccountMenu.setFont( menuFont );
        // Each call adds this listener once more, and it is non-null only because the constructor
        // ran createListeners first.
        findAccountMenu.addActionListener( findAccountMenuActionListener );
        findAccountMenu.setMnemonic( KeyEvent.VK_F );
        findAccountMenu.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_F, Event.CTRL_MASK ) );
        
        focusSymbolTextMenu.setVisible( true );
        focusSymbolTextMenu.setText( MENU_ITEM_FOCUS_SYMBOL_TEXT );
        focusSymbolTextMenu.setFont( menuFont );
        focusSymbolTextMenu.setMnemonic( KeyEvent.VK_T );
        focusSymbolTextMenu.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_T, Event.CTRL_MASK ) );

        filterMenu.setVisible( true );
        filterMenu.setText( MENU_ITEM_FILTER );
        filterMenu.setFont( menuFont );

    }

    /**
     * Hide menu item.
     */
    public void hideClearAccountMenuItem() {
        prefsMenuClearAccount.setVisible( false );
    }

    /**
     * Remove client supplied listener.
     *
     * @param listener client supplied listener.
     */
    public void removeClearAccountItemListener( ActionListener listener ) {

        prefsMenuClearAccount.removeActionListener( listener );

    }

    /**
     * Add client supplied listener.
     *
     * @param listener client supplied listener.
     */
    public void addClearAccountItemListener( ActionListener listener ) {
        // Adding a listener also shows the item. initClearAccountMenu hides it again, so call this
        // after getOEMenuBar or the item stays hidden.
        prefsMenuClearAccount.setVisible( true );
        prefsMenuClearAccount.addActionListener( listener );
    }

    /**
     * One caller-supplied listener serves all these items. Because their action commands are never
     * set, Swing reports each item's text as its command, such as MENU_ITEM_REFRESH, which lets
     * the listener tell them apart.
     */
    private void addListener( ActionListener listener ) {
        exportMenu.setVisible( true );
        exportMenu.addActionListener( listener );
    	
        printMenu.setVisible( true );
        printMenu.addActionListener( listener );

        refreshMenu.setVisible( true );
        refreshMenu.addActionListener( listener );

        fontMenu.setVisible( true );
        fontMenu.addActionListener( listener );

        selectAllMenu.setVisible( true );
        selectAllMenu.addActionListener( listener );

        selectNoneMenu.setVisible( true );
        selectNoneMenu.addActionListener( listener );

        createGroupMenu.setVisible( true );
        createGroupMenu.addActionListener( listener );

        // These items get the listener without a visibility change, since initAdminMenuItems and
        // setVisibleAddEntryMenu control whether they show.
        loadDoneAwayMenu.addActionListener( listener );
        addEntryMenu.addActionListener( listener );
        doneAwayMenu.addActionListener( listener );
        optionsDoneAwayMenu.addActionListener( listener );

        filterMenu.addActionListener( listener );
        focusSymbolTextMenu.addActionListener( listener );
    }

    /**
     * A click first runs ViewUtil.checkAndDisplayOEConnection on the parent's frame, and
     * prefsMenuDefaultsActionPerformed runs only when that check returns true.
     */
    private void intDefaultsMenuItem() {
        prefsMenuDefaults.setVisible( true );
        prefsMenuDefaults.setText( OrderEntryStrings.MENU_PREFS_STRING + "..." );
        prefsMenuDefaults.setFont( menuFont );

        // Both getOEMenuBar and getOEPopupMenu call this method, and without the count check each
        // call would stack another listener and open preferences once more per click.
        if( prefsMenuDefaults.getActionListeners().length == 0 ) {
            prefsMenuDefaults.addActionListener( new ActionListener() {
                public void actionPerformed( ActionEvent e ) {
                    if( ViewUtil.checkAndDisplayOEConnection( parent.getFrame() ) ) {
                        prefsMenuDefaultsActionPerformed();
                    }
                }
            } );
        }
    }

    private void initSetDefaultsMenuItem() {
        setDefaultMenuDefaults.setVisible( true );
        setDefaultMenuDefaults.setText( OrderEntryStrings.MENU_SET_DEFAULT );
        setDefaultMenuDefaults.setFont( menuFont );

        // Unlike the preferences item, this listener calls straight through, because
        // setDefaultMenuDefaultsActionPerformed does its own connection check.
        if( setDefaultMenuDefaults.getActionListeners().length == 0 ) {
            setDefaultMenuDefaults.addActionListener( new ActionListener() {
                public void actionPerformed( ActionEvent e ) {
                    setDefaultMenuDefaultsActionPerformed();
                }
            } );
        }
    }

    /**
     * Hidden by default. Only addClearAccountItemListener shows it.
     */
    private void initClearAccountMenu() {
        prefsMenuClearAccount.setVisible( false );
        prefsMenuClearAccount.setText( MENU_ITEM_CLEAR_ACCOUNT );
        prefsMenuClearAccount.setFont( menuFont );
    }

    /**
     * The listeners must be removed before the component fields are set to null, because
     * disposeListeners calls methods on adminMenu, displayMenu and the items. After dispose, any
     * method that touches a nulled field throws NullPointerException.
     */
    public void dispose() {
        disposeListeners();
        this.prefsMenu = null;
        this.adminMenu = null;
        this.displayMenu = null;
        this.prefsMenuDefaults = null;
        this.setDefaultMenuDefaults = null;
        this.prefMenuBar = null;
        this.prefsMenuClearAccount = null;
    }

    /**
     * Set/Unsets link account option.
     *
     * @param state true link is on, false link is off.
     */
    public void setSelectedLinkAccountItem( boolean state ) {
        // getState and setSelected read and write the same selection model, so setSelected is
        // called only when the state really changes, which is when the listeners from
        // addLinkAccountItemListener are told.
        if( prefsMenuLinkAccount.getState() != state ) {
            prefsMenuLinkAccount.setSelected( state );
        }
    }

    /**
     * Every visibility set here is provisional. The user, account and company items and their
     * separator are shown or hidden again by role in adminMenuChangeListener, and all of them are
     * enabled or disabled by connection state.
     */
    private void initAdminMenuItems() {
        addEntryMenu.setVisible( true );
        addEntryMenu.setText( MENU_ITEM_ADDENTRY );
        addEntryMenu.setFont( menuFont );

        doneAwayMenu.setVisible( true );
        doneAwayMenu.setText( MENU_ITEM_DONEAWAY );
        doneAwayMenu.setFont( menuFont );

        optionsDoneAwayMenu.setVisible( true );
        optionsDoneAwayMenu.setText( MENU_ITEM_OPTIONSDONEAWAY );
        optionsDoneAwayMenu.setFont( menuFont );

        loadDoneAwayMenu.setVisible( true );
        loadDoneAwayMenu.setText( MENU_ITEM_LOADDONEAWAY );
        loadDoneAwayMenu.setFont( menuFont );

        addAccountMenu.setVisible( true );
        // The add-account item carries the edit-account label and opens the OEEditAccountsDialog
        // through addAccountActionListener.
        addAccountMenu.setText( MENU_ITEM_EDITACCOUNT );
        addAccountMenu.setFont( menuFont );
        addAccountMenu.addActionListener( addAccountActionListener );

        addUserMenu.setVisible( true );
        addUserMenu.setEnabled( true );
        addUserMenu.setText( MENU_ITEM_EDITUSER );
        addUserMenu.setFont( menuFont );
        addUserMenu.addActionListener( userMenuActionListener );

        addCompanyMenu.setVisible( true );
        addCompanyMenu.setEnabled( true );
        addCompanyMenu.setText( MENU_ITEM_EDITCOMPANY );
        addCompanyMenu.setFont( menuFont );
        addCompanyMenu.addActionListener( companyMenuActionListener );

    }

    /**
     * The action command is set to the label so listeners can recognize this item. getOEMenuBar
     * calls this only when bShowAcctLink is true, while getOEPopupMenu always calls it.
     */
    private void initLinkAccountMenuItem( boolean linkon ) {
        prefsMenuLinkAccount.setVisible( true );
        prefsMenuLinkAccount.setSelected( linkon );
        prefsMenuLinkAccount.setText( MENU_ITEM_LINK_ACCOUNT );
        prefsMenuLinkAccount.setFont( menuFont );
        prefsMenuLinkAccount.setActionCommand( MENU_ITEM_LINK_ACCOUNT );
    }

    /**
     * Constructor. Stores the owning frame and creates the menu listeners.
     */
    public OEAccountMenu( ILFrame parent ) {
        // createListeners has to run here, before any getOEMenuBar call, because the init methods
        // attach those fields, and Swing ignores a null listener, so items would silently lack
        // handlers.
        this.parent = parent;
        createListeners();
    }

    public void addLinkAccountItemListener( ItemListener l ) {
        prefsMenuLinkAccount.addItemListener( l );
    }

    /**
     * Shows or hides the four entry and done-away items and their separator together.
     * adminMenuChangeListener later sets adminMenuSep2 again from the user's role, overriding the
     * separator's value set here.
     */
    public void setVisibleAddEntryMenu( boolean visible ) {
        addEntryMenu.setVisible( visible );
        adminMenuSep2.setVisible( visible );
        doneAwayMenu.setVisible( visible );
        optionsDoneAwayMenu.setVisible( visible );
        loadDoneAwayMenu.setVisible( visible );

    }

    public JMenuBar getOEMenuBar( ActionListener al, boolean accountLinkOn ) {
        // Shorthand that always shows the link-account item.
        return getOEMenuBar( al, accountLinkOn, true );
    }

    /**
     * Builds the File, Edit, View and Window menus.
     *
     * @return JMenuBar
     */
    public JMenuBar getOEMenuBar( ActionListener al, boolean accountLinkOn, boolean bShowAcctLink ) {

    	// PLEASE make sure that every menu item determined to be disabled per feature set doesn't get
    	// added to any menu.
		boolean isReportDisabled = UserData.getMasterUser().isFeatureEnabled(137);

		// JMenu fires a ChangeEvent when it is selected or deselected, so these handlers rerun
		// whenever the user opens or closes Edit or View. Each getOEMenuBar call adds them once
		// more.
		adminMenu.addChangeListener( menuChangeListener );
        prefMenuBar.setVisible( true );
        
        displayMenu.addChangeListener( displayMenuChangeListener );
        displayMenu.setVisible( true );
        displayMenu.setText( MENU_ITEM_DISPLAY );
        displayMenu.setFont( menuFont );
        // Items are placed first and configured later by the init methods, and the order of these
        // add calls is the order shown in the menu.
        displayMenu.add( refreshMenu );
        displayMenu.add( selectAllMenu );
        displayMenu.add( selectNoneMenu );
        displayMenu.add( createGroupMenu );
        displayMenu.add( new JSeparator() );
        displayMenu.add( findAccountMenu );
        displayMenu.add( focusSymbolTextMenu );
        displayMenu.add( new JSeparator() );
        displayMenu.add( setDefaultMenuDefaults );

        prefMenuBar.add( fileMenu );
        fileMenu.setVisible( true );
        fileMenu.setFont( menuFont );
        fileMenu.setText( MENU_ITEM_FILE );
        // The link-account check box and its separator are added only when bShowAcctLink is true,
        // so File then begins with Print.
        if( bShowAcctLink ) {
            fileMenu.add( prefsMenuLinkAccount ); 
            fileMenu.add( new JSeparator() );
        }
        
		fileMenu.add(printMenu);
		fileMenu.add(new JSeparator());
		fileMenu.add( exportMenu );
		// Reports is added only when the feature check for that number returns false. Otherwise it
		// never enters the File menu.
		if( !isReportDisabled ) {
			fileMenu.add( reportsMenu );
		}

        prefMenuBar.add( adminMenu );
        adminMenu.setVisible( true );
        adminMenu.setText( MENU_ITEM_ADMIN );
        adminMenu.setFont( menuFont );
        adminMenu.add( addEntryMenu );
        adminMenu.add( doneAwayMenu );
        adminMenu.add( optionsDoneAwayMenu );
        adminMenu.add( loadDoneAwayMenu );
        adminMenu.add( adminMenuSep2 );
        adminMenu.add( addUserMenu );
        adminMenu.add( addAccountMenu );
        adminMenu.add( addCompanyMenu );
        // adminMenuSep1 separates the record-editing items above from Preferences and Clear
        // Account below.
        adminMenu.add( adminMenuSep1 );
        adminMenu.add( prefsMenuDefaults );
        adminMenu.add( prefsMenuClearAccount );
        prefMenuBar.add( displayMenu );
        // A new WindowMenu is created on every call.
        prefMenuBar.add( new WindowMenu() );
        // The init methods set hidden defaults, and addListener runs last so that its
        // setVisible(true) calls win. For example, exportMenu is hidden in intFileMenuItems and
        // then shown by addListener.
        intDisplayMenuItems();
        initAdminMenuItems();
        if( bShowAcctLink ) {
            initLinkAccountMenuItem( accountLinkOn );
        }
        intDefaultsMenuItem();
        initSetDefaultsMenuItem();
        initClearAccountMenu();
        intFileMenuItems();
        // Each call registers al again on every item it covers, so two calls with the same
        // listener deliver each click twice.
        addListener( al );

        return prefMenuBar;
    }

    /**
     * Shares prefsMenuDefaults and setDefaultMenuDefaults with the menu bar. Adding them here
     * moves them out of the Edit and View menus. Each item keeps a single action listener.
     */
    public JPopupMenu getOEPopupMenu( boolean accountLinkOn ) {

        prefsPopupMenu.setVisible( true );
        // Swing components have only one parent, so these two items are detached from the Edit and
        // View menus when they are added here.
        prefsPopupMenu.add( new JSeparator() );
        prefsPopupMenu.add( prefsMenuDefaults );
        prefsPopupMenu.add( setDefaultMenuDefaults );
        initLinkAccountMenuItem( accountLinkOn );
        // If getOEMenuBar has already run, the listener-count guards in these init methods leave
        // the existing listener alone and only refresh text, font and visibility.
        intDefaultsMenuItem();
        initSetDefaultsMenuItem();
        return prefsPopupMenu;
    }

    public void prefsMenuDefaultsActionPerformed() {
        try {
            // The two type checks are independent. A parent of neither type does nothing, and any
            // exception is printed and swallowed so it does not escape the menu's event handling.
            if( parent instanceof OEAccountTabbedFrame ) {
                OEAccountTabbedFrame oeFrame = ( OEAccountTabbedFrame ) parent;
                oeFrame.doPreferences();
            }

            if( parent instanceof OEAccountTabbedFrameZ ) {
                OEAccountTabbedFrameZ oeFrame = ( OEAccountTabbedFrameZ ) parent;
                oeFrame.doPreferences();
            }
        } catch( Exception ex ) {
            StringOut.printException( ex );
        }
    }

    public void setDefaultMenuDefaultsActionPerformed() {

        // Nothing is saved when the connection check returns false. Otherwise the parent's default
        // layout is saved by the same type dispatch as in prefsMenuDefaultsActionPerformed.
        if( ViewUtil.checkAndDisplayOEConnection( parent.getFrame() ) ) {
            try {
                if( parent instanceof OEAccountTabbedFrame ) {
                    OEAccountTabbedFrame oeFrame = ( OEAccountTabbedFrame ) parent;
                    oeFrame.saveDefaultLayout();
                }

                if( parent instanceof com.rentazo.fa.view.oe.OEAccountTabbedFrameZ ) {
                    OEAccountTabbedFrameZ oeFrame = ( OEAccountTabbedFrameZ ) parent;
                    oeFrame.saveDefaultLayout();
                }
            } catch( Exception ex ) {
                StringOut.printException( ex );
            }
        }
    }

    public void addAccountActionPerformed() {
        // Like the user and company handlers, this opens the dialog on the main window container
        // and keeps no reference to it.
        new OEEditAccountsDialog( AllApplet.getMainWindowContainer() );
    }

    /**
     * Created on first use and then reused, since HIDE_ON_CLOSE only hides the window when it is
     * closed.
     */
    private OEAccountSearch searchAccounts = null;

    public void findAccountMenuActionPerformed() {
        if( searchAccounts == null ) {
            searchAccounts = new OEAccountSearch( parent );
            // The account-linked flag is passed only for an OEAccountTabbedFrame parent and is
            // re-sent each time the window is reused.
            if( parent instanceof OEAccountTabbedFrame ) {
                OEAccountTabbedFrame oeFrame = ( OEAccountTabbedFrame ) parent;
                searchAccounts.setParentAccountLinked( oeFrame.getAccountsLinked() );
            }

            searchAccounts.setDefaultCloseOperation( javax.swing.JFrame.HIDE_ON_CLOSE );
            // If initComponents fails, the exception is printed and the method still packs and
            // shows the window.
            try {
                searchAccounts.initComponents();
            } catch( Exception exception ) {
                StringOut.printException( exception );
            }

        } else {
            if( parent instanceof OEAccountTabbedFrame ) {
                OEAccountTabbedFrame oeFrame = ( OEAccountTabbedFrame ) parent;
                searchAccounts.setParentAccountLinked( oeFrame.getAccountsLinked() );
            }
            // A reused window reloads its account list instead of rebuilding its components.
            searchAccounts.reloadAccounts();
        }
        searchAccounts.pack();

        // center horizontally, place in the upper third of the parent
        int x = parent.getX() + ( parent.getWidth() - searchAccounts.getWidth() ) / 2;
        // For a parent at y=50 with height 600 and a window 300 tall, y = 50 + (600 - 300) / 3 =
        // 150. With x=100, width 800 and a window 400 wide, x = 100 + 400 / 2 = 300. Only y is
        // clamped, to 0, when a tall window would push it above the screen.
        int y = parent.getY() + ( parent.getHeight() - searchAccounts.getHeight() ) / 3;
        if( y < 0 ) {
            y = 0;
        }

        searchAccounts.setLocation( x, y );
        searchAccounts.setVisible( true );
        // toFront raises a reused window that is already visible behind other windows.
        searchAccounts.toFront();
    }

    public void addUserActionPerformed() {
        new OEEditUsersDialog( AllApplet.getMainWindowContainer() );
    }

    public void addCompaniesActionPerformed() {
        new OEEditCompaniesDialog( AllApplet.getMainWindowContainer() );
    }

    /**
     * Handler for adminMenu menu selection.
     */
    public void adminMenuChangeListener() {

        // Runs each time the Edit menu changes state, so enabled states follow the live connection
        // instead of the state at build time.
        boolean connected = OEServerConnection.isConnected();

        addEntryMenu.setEnabled( connected );
        doneAwayMenu.setEnabled( connected );
        optionsDoneAwayMenu.setEnabled( connected );
        loadDoneAwayMenu.setEnabled( connected );
        addUserMenu.setEnabled( connected );
        addAccountMenu.setEnabled( connected );
        addCompanyMenu.setEnabled( connected );
        prefsMenuClearAccount.setEnabled( connected );

        // With no connected message, all four role items are hidden. Otherwise they show only for
        // an administrator or superuser.
        OEConnected cm = OEServerConnection.getConnectedMessage();
        if( cm != null ) {
            boolean superuser = OEServerConnection.getConnectedMessage().isSuperuser();
            boolean administrator = OEServerConnection.getConnectedMessage().isAdministrator();
            // For example, administrator false and superuser true gives true, so the separator and
            // the user, account and company items show.
            adminMenuSep2.setVisible( administrator || superuser );
            addUserMenu.setVisible( administrator || superuser );
            addAccountMenu.setVisible( administrator || superuser );
            addCompanyMenu.setVisible( administrator || superuser );

        } else {
            adminMenuSep2.setVisible( false );
            addUserMenu.setVisible( false );
            addAccountMenu.setVisible( false );
            addCompanyMenu.setVisible( false );

        }
    }

    /**
     * Handler for displayMenuChangeListener menu selection.
     */
    public void displayMenuChangeHandler() {
        // Reruns each time the View menu changes state. Refresh, select and find are enabled only
        // while connected.
        boolean connected = OEServerConnection.isConnected();
        boolean hideOrganizeAccounts = false;
        OEConnected connectedMessage = OEServerConnection.getConnectedMessage();
        // If any one of the three capability checks is true, the organize-accounts item is hidden
        // and disabled. With no connected message it stays visible and is enabled whenever
        // connected is true.
        if( !( connectedMessage == null ) ) {
            if( connectedMessage.canBuildAccountTreeview() || connectedMessage.isSuperuser() || connectedMessage.isMasteruser() )
                hideOrganizeAccounts = true;
        }

        refreshMenu.setEnabled( connected );
        selectAllMenu.setEnabled( connected );
        selectNoneMenu.setEnabled( connected );
        createGroupMenu.setVisible( !hideOrganizeAccounts );
        createGroupMenu.setEnabled( connected && !hideOrganizeAccounts );
        findAccountMenu.setEnabled( connected );
    }

    /**
     * Each listener only forwards to a public method, so the same logic can also be called
     * directly without an event.
     */
    private void createListeners() {
        menuChangeListener = new ChangeListener() {
            public void stateChanged( ChangeEvent e ) {
                adminMenuChangeListener();
            }
        };

        displayMenuChangeListener = new ChangeListener() {
            public void stateChanged( ChangeEvent e ) {
                displayMenuChangeHandler();
            }
        };

        userMenuActionListener = new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                addUserActionPerformed();
            }
        };

        companyMenuActionListener = new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                addCompaniesActionPerformed();
            }
        };

        addAccountActionListener = new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                addAccountActionPerformed();
            }
        };

        findAccountMenuActionListener = new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                findAccountMenuActionPerformed();
            }
        };

    }

    /**
     * Each listener is removed from the single component it was attached to, and then its field is
     * cleared.
     */
    private void disposeListeners() {

        adminMenu.removeChangeListener( menuChangeListener );
        displayMenu.removeChangeListener( displayMenuChangeListener );
        addUserMenu.removeActionListener( userMenuActionListener );
        addCompanyMenu.removeActionListener( companyMenuActionListener );
        addAccountMenu.removeActionListener( addAccountActionListener );
        createGroupMenu.removeActionListener( this.createGroupActionListener );
        findAccountMenu.removeActionListener( findAccountMenuActionListener );

        this.menuChangeListener = null;
        this.displayMenuChangeListener = null;
        this.userMenuActionListener = null;
        this.addAccountActionListener = null;
        this.createGroupActionListener = null;
        this.findAccountMenuActionListener = null;
    }

    /**
     *  Single point control for Reports
     *
     */
    class ReportsAction extends AbstractAction {
        /**
         * AbstractAction stores this label as its name, and a menu item built from the action uses
         * it as its text.
         */
        public ReportsAction() {
            super( MENU_ITEM_REPORTS );
        }

        public void actionPerformed( ActionEvent e ) {
            // Reads the outer instance's parent, so the owning frame must still be set when
            // Reports is chosen.
            JFrame parentFrame = parent.getJFrame();
            // When the connection check passes, each click opens a new report window. Otherwise
            // nothing opens.
            if( ViewUtil.checkAndDisplayOEConnection( parentFrame ) ) {
                new ReportManagerFrame( parentFrame );
            }
        }
    }
}
