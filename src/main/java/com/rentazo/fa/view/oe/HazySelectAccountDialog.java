/*
 * Builds a dialog for moving accounts between a non-hazy list and a hazy list, then reports the
 * hazy list as a tilde-joined string. The constructor lays out both lists and their buttons, fills
 * the non-hazy list with the sorted account collection, registers for received server messages and
 * only then asks the server for the user's hazy info. A reply with the matching ID moves each
 * named account across. Buttons and double-clicks move the selected entries through insertElement
 * and removeElement on the two AccountDNDList instances. The OK and Cancel actions record which
 * one was pressed and dispose the dialog, which also unregisters the message listener.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.oe.helpers.AccountDNDList;
import com.rentazo.fa.view.oe.renderers.AllAccountRenderer;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;

public class HazySelectAccountDialog
	extends NDialog
	implements OEMessageReceivedHandler<OEMessageReceivedEvent>, ActionListener
{

	/**
	 * Looked up when the class loads; OK_STRING and CANCEL_STRING read from it, so it must stay
	 * declared above them for static initialisation order.
	 */
	protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler(
		"com.rentazo.fa.resources.lang.IdeaLinkBundle",
		IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	private static final String SELECT_TITLE = "Select Hazy Accounts";
	protected static final String OK_STRING = theStringBundle.getString( "OK_Str" );
	protected static final String CANCEL_STRING = theStringBundle.getString( "Cancel_Str" );
	/**
	 * Used both as the separator after each name in getSelectedAccounts() and as the name written
	 * when an account name cannot be read.
	 */
	private static String TILDE = "~";

	private JButton jbOK;
	private JButton jbCancel;
	private JButton jbAddOne;
	private JButton jbAddAll;
	private JButton jbRemoveOne;
	private JButton jbRemoveAll;
	private AccountDNDList dndNotHazyList;
	private AccountDNDList dndHazyList;
	/**
	 * Stays false until actionPerformed() sees the OK command; callers read it through
	 * getOKButtonClicked() after the dialog closes.
	 */
	private boolean okButtonClicked = false;

	/**
	 * Kept so dispose() can unregister the same listener instance that initActions() registered.
	 */
	private OEMessageReceivedListener<OEMessageReceivedEvent> messageListener;

	public HazySelectAccountDialog( Container parent, OEField userNameField, boolean modal )
	{
		super( parent, SELECT_TITLE, modal );

		// Components must exist before initActions() sets their models, renderers and listeners.
		initComponents();
		initActions();
		// Sent last, after the message listener is registered, so the reply handled in
		// updateLists() reaches a dialog whose lists are already set up.
		OEServerConnection.requestHazyUserInfo( userNameField );
	}

	public void initComponents()
	{
		setDefaultCloseOperation( DISPOSE_ON_CLOSE );
		getContentPane().setLayout( new BorderLayout() );
		// The parent only affects placement; with no parent the dialog keeps its default location
		// until it is shown.
		Container container = super.getParent();
		if ( container != null )
		{
			setDefaultLocation( container );
		}
		JPanel mainPanel = new JPanel( new BorderLayout() );

		dndNotHazyList = new AccountDNDList();
		JScrollPane tradeableScrollPane = new JScrollPane( dndNotHazyList );
		tradeableScrollPane.setPreferredSize( new Dimension( 140, 175 ) );
		dndHazyList = new AccountDNDList();
		JScrollPane nonTradeableScrollPane = new JScrollPane( dndHazyList );
		nonTradeableScrollPane.setPreferredSize( new Dimension( 140, 175 ) );
		JLabel tradeableLabel = new JLabel( "Non-Hazy Accounts" );
		JLabel nonTradeableLabel = new JLabel( "Hazy Accounts" );

		JPanel notHazyPanel = new JPanel();
		notHazyPanel.setLayout( new BoxLayout( notHazyPanel, BoxLayout.Y_AXIS ) );
		notHazyPanel.add( tradeableLabel );
		notHazyPanel.add( tradeableScrollPane );

		JPanel hazyPanel = new JPanel();
		hazyPanel.setLayout( new BoxLayout( hazyPanel, BoxLayout.Y_AXIS ) );
		hazyPanel.add( nonTradeableLabel );
		hazyPanel.add( nonTradeableScrollPane );

		jbAddOne = new JButton( "Add>" );
		jbAddOne.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				doAddSubset();
			}
		} );
		jbAddAll = new JButton( "Add All>>" );
		jbAddAll.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				doAddAll();
			}
		} );
		jbRemoveOne = new JButton( "<Remove" );
		jbRemoveOne.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				doRemoveSubset();
			}
		} );
		jbRemoveAll = new JButton( "<<Remove All" );
		jbRemoveAll.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				doRemoveAll();
			}
		} );

		// Four equal rows with 10-pixel gaps, one per move button; placing this panel NORTH of a
		// BorderLayout keeps the buttons at their preferred height.
		JPanel addRemovePanel = new JPanel( new GridLayout( 4, 1, 10, 10 ) );
		addRemovePanel.add( jbAddOne );
		addRemovePanel.add( jbAddAll );
		addRemovePanel.add( jbRemoveOne );
		addRemovePanel.add( jbRemoveAll );

		JPanel addRemoveContainer = new JPanel( new BorderLayout() );
		addRemoveContainer.add( addRemovePanel, BorderLayout.NORTH );

		JPanel buttonColumnPanel = new JPanel();
		buttonColumnPanel.setLayout( new BoxLayout( buttonColumnPanel, BoxLayout.Y_AXIS ) );
		// Pushes the move buttons 30 pixels down from the top of their column.
		buttonColumnPanel.add( Box.createVerticalStrut( 30 ) );
		buttonColumnPanel.add( addRemoveContainer );

		JPanel listsPanel = new JPanel( new BorderLayout() );
		listsPanel.add( notHazyPanel, BorderLayout.WEST );
		listsPanel.add( buttonColumnPanel, BorderLayout.EAST );

		mainPanel.add( listsPanel, BorderLayout.WEST );
		mainPanel.add( hazyPanel, BorderLayout.EAST );

		/* OK and Cancel button panel. */
		jbOK = new JButton( OK_STRING );
		jbCancel = new JButton( CANCEL_STRING );

		// Both buttons share actionPerformed(), which tells them apart only by action command
		// text, so the OK button's text must stay equal to OK_STRING.
		jbOK.addActionListener( this );
		jbCancel.addActionListener( this );

		List<JButton> buttonList = new ArrayList<>();
		buttonList.add( jbOK );
		buttonList.add( jbCancel );
		JPanel buttonPanel = createButtonPanel( buttonList );

		getContentPane().add( mainPanel, BorderLayout.NORTH );
		getContentPane().add( buttonPanel, BorderLayout.SOUTH );

		pack();
	}

	public void initActions()
	{
		installKeyboardActions( jbOK, jbCancel );
		// The non-hazy list starts with every account that removeAssignedAccounts() did not drop;
		// the hazy list gets no data here and is filled only by moves.
		dndNotHazyList.setModel( new DefaultComboBoxModel<Object>() );
		dndNotHazyList.setListData( getAccounts() );
		dndNotHazyList.setCellRenderer( new AllAccountRenderer() );
		dndHazyList.setModel( new DefaultComboBoxModel<Object>() );
		dndHazyList.setCellRenderer( new AllAccountRenderer() );
		dndNotHazyList.addMouseListener( new MouseAdapter()
		{
			public void mouseClicked( MouseEvent e )
			{
				// A count of two or more also lets a triple-click move the item; the move takes
				// the single value the click left selected.
				if ( e.getClickCount() >= 2 )
				{
					addAccountToList( dndNotHazyList, dndHazyList );
				}
			}
		} );
		dndHazyList.addMouseListener( new MouseAdapter()
		{
			public void mouseClicked( MouseEvent e )
			{
				if ( e.getClickCount() >= 2 )
				{
					addAccountToList( dndHazyList, dndNotHazyList );
				}
			}
		} );

		// Registered under the event name "OEMessageReceivedEvent"; dispose() removes it under the
		// same name.
		messageListener = OEMessageReceivedListener.newListener( this, this );
		EventRegistry.addListener( "OEMessageReceivedEvent", messageListener );
		addComponentListener( new ComponentAdapter()
		{
			@Override
			public void componentShown( ComponentEvent e )
			{
				// Re-places the dialog against its parent each time it is shown, not only when it
				// is built.
				setDefaultLocation( getParent() );
			}
		} );
	}

	public void updateLists( OEMessage message )
	{

		// Other message IDs fall to the default branch and change neither list.
		switch ( message.getID() )
		{
			// hazy user info reply: move the listed accounts to the hazy list
			case 14324:
				// A null result, meaning no such fields, leaves both lists unchanged.
				Vector<OEField> accounts = message.findFieldsVector( 24 );
				if ( accounts != null )
				{
					for ( int x = 0; x < accounts.size(); x++ )
					{
						Object obj = accounts.elementAt( x );
						if ( obj instanceof OEFieldString )
						{
							OEFieldString accountName = (OEFieldString) obj;
							OEMessageAccount account = OEServerConnection.getAccountCollection().getAccountByName( accountName.getString() );
							if ( account != null )
							{
								// The selection decides what addAccountToList() moves, so each
								// named account is selected first. Names not in the account
								// collection or no longer in the non-hazy list, and fields that
								// are not strings, are skipped.
								dndNotHazyList.setSelectedValue( account, false );
								if ( account.equals( dndNotHazyList.getSelectedValue() ) )
								{
									addAccountToList( dndNotHazyList, dndHazyList );
								}
							}
						}
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * The value to insert is read from the source's current selection, so the insert must run
	 * before the no-argument removeElement() on the source.
	 */
	private void addAccountToList( AccountDNDList listFrom, AccountDNDList listTo )
	{
		listTo.insertElement( listFrom.getSelectedValue() );
		listFrom.removeElement();
	}

	private void addAccountSubsetToList( AccountDNDList listFrom, AccountDNDList listTo )
	{
		// Each item is inserted into the target before it is removed from the source, one at a
		// time in the order the selection returns them; an empty selection moves nothing.
		Object[] moveList = listFrom.getSelectedValues();
		for ( int x = 0; x < moveList.length; x++ )
		{
			Object item = moveList[x];
			listTo.insertElement( item );
			listFrom.removeElement( item );
		}
	}

	@Override
	public void handleMessage( OEMessageReceivedEvent event )
	{
		OEMessage message = event.getMessage();
		// Every received message event ends up here; updateLists() decides by message ID whether
		// anything changes.
		updateLists( message );
	}

	private Vector<OEMessageAccount> getAccounts()
	{
		Vector<OEMessageAccount> accounts = OEServerConnection.getAccountCollection().getAccountVector();

		Comparator<Object> comp = new Comparator<Object>()
		{
			@Override
			public int compare( Object o1, Object o2 )
			{
				// Display names compare case-insensitively, so "abc" and "ABC" sort together; a
				// pair where either object is not an account compares as -1.
				if ( (o1 instanceof OEMessageAccount) && (o2 instanceof OEMessageAccount) )
				{
					OEMessageAccount account1 = (OEMessageAccount) o1;
					OEMessageAccount account2 = (OEMessageAccount) o2;
					return account1.getDisplayName().compareToIgnoreCase( account2.getDisplayName() );
				}
				else
				{
					return -1;
				}
			}
		};

		// Sorting with the same comparator comes first because the binary search in
		// removeAssignedAccounts() finds entries only in a list ordered by that comparator.
		Collections.sort( accounts, comp );
		removeAssignedAccounts( accounts, comp );
		return accounts;
	}

	public String getSelectedAccounts()
	{
		// Each account name is followed by a tilde: a hazy list holding accounts named A and B
		// gives "A~B~", and an empty hazy list gives an empty string.
		StringBuffer selectedAccounts = new StringBuffer();
		ListModel listModel = dndHazyList.getModel();
		for ( int i = 0; i < listModel.getSize(); i++ )
		{
			Object obj = listModel.getElementAt( i );
			if ( obj instanceof OEMessageAccount )
			{
				OEMessageAccount oeAccount = (OEMessageAccount) obj;
				// If getAccountName() throws, the stack trace is printed and the tilde stays as
				// the name, so that account adds "~~" to the result.
				String accountName = TILDE;
				try
				{
					accountName = oeAccount.getAccountName();
				}
				catch ( Exception e )
				{
					e.printStackTrace();
				}
				selectedAccounts.append( accountName );
				selectedAccounts.append( TILDE );
			}
		}
		return selectedAccounts.toString();
	}

	private void removeAssignedAccounts( List<? extends Object> list, Comparator<Object> comp )
	{
		ListModel hazyListModel = dndHazyList.getModel();
		for ( int i = 0, size = hazyListModel.getSize(); i < size; i++ )
		{
			// Each hazy entry is looked up with the sort comparator; a match is removed so the
			// account does not show in both lists, while a negative index means not found and is
			// skipped.
			int index = Collections.binarySearch( list, hazyListModel.getElementAt( i ), comp );
			if ( index >= 0 )
			{
				list.remove( index );
			}
		}
	}

	public boolean getOKButtonClicked()
	{
		return okButtonClicked;
	}

	@Override
	public void actionPerformed( ActionEvent ae )
	{
		String command = ae.getActionCommand();
		// Any action command other than OK_STRING, Cancel included, counts as not OK; in both
		// cases the dialog closes.
		if ( OK_STRING.equals( command ) )
		{
			okButtonClicked = true;
		}
		else
		{
			okButtonClicked = false;
		}
		dispose();
	}

	@Override
	public void dispose()
	{
		StringOut.println( "Removed OEMessageListener from HazySelectAccountDialog" );
		// Unregistering before super.dispose() stops further messages from reaching updateLists();
		// clearing the field drops the dialog's reference to the listener.
		EventRegistry.removeListener( "OEMessageReceivedEvent", messageListener );
		messageListener = null;

		super.dispose();
	}

	public void doAddSubset()
	{
		addAccountSubsetToList( dndNotHazyList, dndHazyList );
	}

	public void doRemoveSubset()
	{
		addAccountSubsetToList( dndHazyList, dndNotHazyList );
	}

	public void doAddAll()
	{
		ListModel notHazyModel = dndNotHazyList.getModel();
		int numItems = notHazyModel.getSize();
		// Selects rows 0 to size minus 1 so the subset move takes every entry; with 5 accounts the
		// interval is 0 to 4.
		dndNotHazyList.setSelectionInterval( 0, numItems - 1 );
		addAccountSubsetToList( dndNotHazyList, dndHazyList );
		// The first row of each list is selected afterwards so a following move has a selection to
		// act on, and both lists are repainted after their models changed.
		dndHazyList.setSelectedIndex( 0 );
		dndNotHazyList.setSelectedIndex( 0 );
		dndHazyList.repaint();
		dndNotHazyList.repaint();
	}

	public void doRemoveAll()
	{
		// Same steps as doAddAll() in the other direction, selecting every hazy entry and moving
		// it back to the non-hazy list.
		ListModel hazyModel = dndHazyList.getModel();
		int numItems = hazyModel.getSize();
		dndHazyList.setSelectionInterval( 0, numItems - 1 );
		addAccountSubsetToList( dndHazyList, dndNotHazyList );
		dndHazyList.setSelectedIndex( 0 );
		dndNotHazyList.setSelectedIndex( 0 );
		dndHazyList.repaint();
		dndNotHazyList.repaint();
	}

	public int getAccountCount()
	{
		int retValue = 0;
		// Counts every entry in the hazy list's model, whatever its type.
		ListModel listModel = dndHazyList.getModel();
		retValue = listModel.getSize();
		return retValue;
	}
}
