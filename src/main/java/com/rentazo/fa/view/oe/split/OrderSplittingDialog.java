/*
 * Shows a modal dialog that splits one order into 2 to 5 legs, each with its own account, size and
 * side, and turns the legs back into separate order messages. The constructor builds the leg rows,
 * a status line and Send/Close buttons, then blocks in setVisible until a button hides the dialog;
 * the caller then reads sendIsPressed and getOrders. Size edits, account picks and leg-count
 * changes all go through handleAnyChange. With two legs it rebalances the other leg so the sizes
 * sum to the original share count, then recomputes the status text. The static methods log in a
 * demo user and open the dialog on a made-up order.
 */
package com.rentazo.fa.view.oe.split;

import com.rentazo.connection.ServerConstants;
import com.rentazo.fa.data.CustomerFieldCompanyID;
import com.rentazo.fa.data.LongAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.OEFieldAccountType;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEUserCancelException;
import com.rentazo.fa.data.oe.helpers.OEAuthenticator;
import com.rentazo.fa.event.SymbolListener;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.oe.NewOrderVerifier;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.fa.view.oe.helpers.Authentication;
import com.rentazo.fa.view.oe.helpers.OEConfirmPane;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

public class OrderSplittingDialog extends NDialog implements ActionListener
{
	private static final String OVER_STRING = "Over Allocated";
	private static final String UNDER_STRING = "Under Allocated";
	private static final String INCORRECT_STRING = "Incorrectly Allocated";
	private static final String CORRECT_STRING = "Correctly Allocated";
	private static final String NO_ACCOUNT_STRING = "Select an Account for Each Leg";
	
	/**
	 * Rebuilt whenever the leg count changes; checkStatusNow, getOrders and the send check all
	 * iterate whatever array is current.
	 */
	private OrderLegPanel[] legs;
	private SymbolData initialSymbolData;
	private OEMessage initialOrderMessage;
	private boolean sendButtonPressed = false;
	private JLabel statusLabel;
	/**
	 * Share count of the original order, the target that adjustLeg and checkStatusNow measure the
	 * legs against.
	 */
	private int orderSize;
	/**
	 * Set while adjustAllocations runs, so size changes it makes itself do not re-enter
	 * handleAnyChange.
	 */
	boolean adjusting = false;
	/**
	 * Stays false until the layout is finished, so listener events fired while building legs are
	 * ignored.
	 */
	boolean initialized = false;

	public OrderSplittingDialog(final Frame owner, OEMessage order, SymbolData symbol)
	{
		// Modal, so the setVisible(true) at the end of this constructor does not return until
		// actionPerformed hides the dialog.
		super(owner, true);
		
		this.initialSymbolData = symbol;
		this.initialOrderMessage = order;
		orderSize = initialOrderMessage.getNumShares();
		
		JLabel description = getDescription(order);
		JPanel legPanel = createLegPanel(order);

		getContentPane().setLayout(new MigLayout("fill, inset 0 0 0 0"));
		getContentPane().add(description, "center, wrap");
		getContentPane().add(legPanel, "center, wrap");
		
		JPanel statusPanel = createStatusPanel();
		getContentPane().add(statusPanel, "right, wrap");

		JPanel buttonPane = new JPanel();

		// initialize the button panel
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		JButton sendButton = addButton(buttonPane, "Send");
		sendButton.setMnemonic('S');
		JButton cancelButton = addButton(buttonPane, "Close");
		cancelButton.setMnemonic('C');
		List<JButton> buttonList = new ArrayList<JButton>();
		buttonList.add(sendButton);
		buttonList.add(cancelButton);

		// The two buttons already carry their listeners and mnemonics; createButtonPanel receives
		// them as a list and its panel is the one added to the content pane.
		buttonPane = createButtonPanel(buttonList);
		getContentPane().add(buttonPane, "growx, right, spanx 3");

		installKeyboardActions(sendButton, cancelButton);

		pack();
		setDefaultLocation(parent);

		// Set only after pack, so the status check below is the first one that counts.
		initialized = true;
		
		checkStatus();
		
		setVisible(true);
		
	}

	private JPanel createStatusPanel()
	{
		JPanel panel = new JPanel();
		
		statusLabel = new JLabel(" ");
		
		panel.add(statusLabel);
		
		return panel;
	}

	private JButton addButton(final Container c, final String name)
	{
		JButton button = new JButton(name);
		button.addActionListener(this);
		c.add(button);
		return button;
	}

	public void actionPerformed(ActionEvent evt)
	{
		String command = evt.getActionCommand();
		// The buttons use their text as the action command, so the comparison is against the
		// button captions, ignoring case.
		if (command.equalsIgnoreCase("close"))
		{
			// cancel was selected
			sendButtonPressed = false;
			this.setVisible(false);
		}
		else if (command.equalsIgnoreCase("send"))
		{
			// A leg with shares but no account would keep the original order's account, so the
			// dialog stays open until each such leg has one.
			for( OrderLegPanel leg : legs )
			{
				if( leg.account == null && leg.getOrderSize() > 0 )
				{
					statusLabel.setText("<html><b>" + NO_ACCOUNT_STRING + "</b></html>");
					return;
				}
			}
			// Hiding the modal dialog lets the constructor return; the caller then sees true from
			// sendIsPressed.
			sendButtonPressed = true;
			this.setVisible(false);
		}
	}

	public boolean sendIsPressed()
	{
		return sendButtonPressed;
	}
	
	/**
	 * Builds one order per leg from a deep copy of the original message, then overwrites share
	 * count, field 60 (the account number) and trade type with the leg's values. Example: a
	 * 1000-share order split 600/400 yields two copies with 600 and 400 shares.
	 */
	public OEMessage[] getOrders()
	{
		OEMessage[] orders = new OEMessage[ legs.length ];
		
		long totalSize = 0;
		long orderSize = initialOrderMessage.getNumShares();
		long aNumber = initialOrderMessage.getLongValue(60);
		
		for( int i = 0; i < legs.length; i++)
		{
			OrderLegPanel leg = legs[i];
			
			orders[i] = OEMessageFactory.createOEMessage(initialOrderMessage.deepCopy());
			
			int size = leg.getOrderSize();
			
			OEMessageAccount account = leg.account;
			
			try {
				// Field 36903 is kept only when the leg's account equals the original order's
				// account in field 60; any other account gets a copy with every instance of that
				// field removed.
				if( orders[i].findField( 36903 ) != null )
				{
					if( aNumber != account.getAccountNumber() )
					{
						orders[i].deleteAllField( 36903 );
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			String sideText = leg.sideButton.getText();
			// The side is read back from the toggle button's current caption, so the trade type
			// follows the last click on it.
			int tradeType = OEFieldTradeType.getTradeTypeIDIgnoreCase(sideText);

			orders[i].setNumShares(size);
			
			try {
				orders[i].setLong(60, account.getAccountNumber());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			orders[i].setTradeType(tradeType);
		}
		
		return orders;
	}

	private JPanel createLegPanel(final OEMessage order)
	{
		final JPanel legPanel = new JPanel();

		legPanel.setLayout(new MigLayout("insets 0 10 0 10"));
		
		JLabel numOfLegsLabel = new JLabel("Number of Legs:");
		
		Integer[] L_INDEX = new Integer[] { 2,3,4,5 };
		// Choosing an entry throws away the current legs and builds that many fresh ones, so sizes
		// and accounts typed earlier are lost.
		final JComboBox numOfLegsChooser = new JComboBox(L_INDEX);
		
		numOfLegsChooser.addActionListener( new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				clearLegs(legPanel);
				
				int legCount = ((Integer) numOfLegsChooser.getSelectedItem()).intValue();
				
				createLegs( order, legCount );

				addLegs( legPanel );
				
				pack();
				
				repaint();
				
				// The source is the combo box, not a size editor, so no rebalancing happens; only
				// the status is refreshed.
				handleAnyChange(e.getSource());
			}
		});
		
		legPanel.add(numOfLegsLabel);
		legPanel.add(numOfLegsChooser, "span x, wrap");
		
		// The dialog opens with two legs: the first takes the whole share count from field 22, the
		// second starts with the blank account and size 0.
		createLegs( order, 2 );

		OEFieldLong sharesField = (OEFieldLong) order.findField(22);
		if( sharesField != null )
		{
			OrderLegPanel leg = legs[0];
			leg.setOrderSize((int) sharesField.getLongInteger());
		}
		legs[1].selectBlankAccount();
		legs[1].setOrderSize(0);
		
		addLegs( legPanel );
		
		return legPanel;
	}

	private void addLegs(final JPanel legPanel)
	{
		for( JPanel panel : legs )
		{
			legPanel.add( panel, "span 4, wrap");
		}
	}

	/**
	 * Each new leg is built from the original order, so it starts with that order's account and
	 * side. The return value is always null and callers ignore it.
	 */
	private JPanel[] createLegs(final OEMessage order, int legCount) 
	{
		legs = new OrderLegPanel[ legCount ];
		
		for( int i = 0; i < legs.length; i++)
		{
			legs[i] = new OrderLegPanel( order );
		}
		return null;
	}

	/**
	 * One row of the split: account combo, size editor, the account's current position for the
	 * symbol, and a side toggle button. Size and account-selection changes are forwarded to
	 * handleAnyChange.
	 */
	class OrderLegPanel extends JPanel implements  ChangeListener, ItemListener
	{
		JComboBox accountCombo;
		SizeIncrementEditor sizeEditor;
		JPanel positionLabel;
		JButton sideButton;
		
		/**
		 * Kept in step with the combo by AccountComboBoxListener; null while no account has been
		 * chosen.
		 */
		OEMessageAccount account = null;
		/**
		 * Held position of the chosen account in the order's symbol; checkStatusNow compares
		 * allocated shares against it. Stays 0 when the position is unknown.
		 */
		long position = 0;
		JLabel positionStr = new JLabel();
		JLabel sideStr = new JLabel();
		
		public OrderLegPanel( final OEMessage order )
		{
			// A two-row grid: captions on the first row, the matching controls underneath.
			super( new MigLayout( "insets 0 0 0 0" ) );
			
			accountCombo = getAccountComboBox( order, new AccountComboBoxListener( this ) );
			accountCombo.addItemListener(this);
			sizeEditor = new SizeIncrementEditor( 10 );
			sizeEditor.addChangeListener(this);
			positionLabel = new JPanel( new MigLayout( "insets 0 0 0 0" ) );
			sideButton = getTradeTypeButton( order );
			
			add( new JLabel( "Account" ), "gapafter 55" );
			add( new JLabel( "Size" ), "gapafter 55" );
			add( new JLabel( "Position" ), "gapafter 55" );
			add( new JLabel( "Side" ), "wrap" );

			positionLabel.add(sideStr, "left, gapafter 5");
			positionLabel.add(positionStr, "right, wrap");
			
			add( accountCombo );
			add( sizeEditor );
			add( positionLabel );
			add( sideButton, "wrap" );
			
		}
		
		/**
		 * A null position shows "Unknown" with no number. Otherwise the sign picks the label and
		 * colour: 500 shows "Long" 500, -300 shows "Short" 300 in the sell colour, and 0 shows
		 * "Flat" in the buy colour.
		 */
		public void setPosition( Long position )
		{
			Color bgColor = OEColorDefaults.getColor( "default.foreground" );
			String posStr = "";
			String sideStr = "Unknown";
			
			this.position = 0;
			
			if( position != null )
			{
				this.position = position.longValue();
				posStr = String.valueOf( this.position );
				sideStr = "Long";
				bgColor = OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.BUY, OEColorDefaults.COLOR_TYPE.BACKGROUND);
				
				if( position < 0 )
				{
					sideStr = "Short";
					bgColor = OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SELL, OEColorDefaults.COLOR_TYPE.BACKGROUND);
					posStr = String.valueOf( - this.position );
				}
				else
				if( this.position == 0 )
				{
					sideStr = "Flat";
				}
			}
				
			this.sideStr.setForeground(bgColor);
			this.positionStr.setText( posStr );
			this.sideStr.setText( sideStr );
		}
		
		public void selectBlankAccount()
		{
			((AccountComboBox)accountCombo).selectBlankAccount();
		}
		
		public void setAccount( OEMessageAccount account )
		{
			this.account = account;
		}

		public void setOrderSize(int orderSize)
		{
			// Committing right after setValue makes the new size visible at once to getOrderSize;
			// a parse failure is ignored and leaves the editor as it was.
			sizeEditor.setValue(orderSize);
			try
			{
				sizeEditor.commitEdit();
			}
			catch (ParseException e)
			{
			}
		}
		
		public int getOrderSize()
		{
			try
			{
				// Commits any half-typed text first, so a value still being edited counts toward
				// the totals.
				sizeEditor.commitEdit();
			}
			catch (ParseException e)
			{
			}
			return sizeEditor.getInteger();
		}

		public void stateChanged(ChangeEvent e)
		{
			handleAnyChange(e.getSource());
		}

		public void itemStateChanged(ItemEvent e)
		{
			handleAnyChange(e.getSource());
		}
		
	}
	
	/**
	 * Connects one leg's account combo to that leg: a new selection stores the account and looks
	 * up that account's company position in the dialog's symbol.
	 */
	class AccountComboBoxListener implements ActionListener
	{
		OrderLegPanel orderLegPanel;
		
		public AccountComboBoxListener( OrderLegPanel orderLegPanel )
		{
			this.orderLegPanel = orderLegPanel; 
		}

		public void actionPerformed(ActionEvent e)
		{
			Object source = e.getSource();
			if (source instanceof AccountComboBox)
			{
				AccountComboBox accountCB = (AccountComboBox) source;
				orderLegPanel.setAccount(accountCB.getSelectedAccount());
				getInitialOrderMessage();
				
				SymbolData symbolData = getInitialOrderSymbolData();
				CustomerFieldCompanyID companyName = OEUtil.getCompanyName(accountCB.getSelectedAccount());
				// May be null when no position is available; setPosition then shows "Unknown" and
				// treats the position as 0.
				Long position = getCompanyPosition(symbolData, companyName);
				orderLegPanel.setPosition( position );
			}
		}
		
		public OrderLegPanel getOrderLegPanel()
		{
			return orderLegPanel;
		}
		
		public void setOrderLegPanel( OrderLegPanel orderLegPanel )
		{
			this.orderLegPanel = orderLegPanel;
		}
	}
	
	private JComboBox getAccountComboBox(final OEMessage order, AccountComboBoxListener listener)
	{
		AccountComboBox jcbAccount;

		jcbAccount = new AccountComboBox(false);
		jcbAccount.setName("field.account.list");
		jcbAccount.setEditable(true);
		// A blank entry is inserted before the account list is loaded and again afterwards, so the
		// list contains an empty choice. selectBlankAccount relies on this for the second leg.
		jcbAccount.insertBlankAccount();

		// Action listeners are silenced while the list is filled, and the earlier setting is
		// restored afterwards.
		boolean prev = jcbAccount.setIgnoreActionListeners(true);
		List<OEMessageAccount> accountList = OEServerConnection.getAccountCollection().getAccountListMinusReadOnly();
		StringOut.println(47, "Number of OE Accounts received = " + accountList.size() );	
		jcbAccount.setData( accountList, false );
		jcbAccount.insertBlankAccount();
		jcbAccount.setIgnoreActionListeners(prev);
		
		jcbAccount.addActionListener( listener );
		
		// pre-select the account if one is available from the order
		if (order != null)
		{
			Integer accountNumber = null;
			OEFieldLong aNumberField = order.getLong(60);
			if (aNumberField != null)
			{
				// The leg's account is also set directly, so it is present even if selecting in
				// the combo does not reach the listener.
				jcbAccount.setSelectedAccount(aNumberField.getInteger());
				OEMessageAccount account = OEServerConnection.getAccountCollection().getAccount( aNumberField.getInteger() ); 
				listener.getOrderLegPanel().setAccount(account);
			}
			else
			{
				// An order without field 60 selects account 0 in the combo, and the leg's account
				// stays null.
				jcbAccount.setSelectedAccount(0);
			}
		}
		
		return jcbAccount;
	}

	/**
	 * Entry point for every change. It does nothing before the constructor finishes, or while a
	 * rebalance is under way. The status is checked after the flag is cleared.
	 */
	private void handleAnyChange( Object componentChanged )
	{
		if( initialized )
		{
			if(! adjusting )
			{
				adjusting = true;

				adjustAllocations( componentChanged );

				adjusting = false;

				checkStatus();
			}
		}
	}

	/**
	 * Rebalances only in the two-leg case, and only when a size editor changed. With three or more
	 * legs the user has to balance sizes by hand, and the status shows the result.
	 */
	private void adjustAllocations(Object componentChanged)
	{
		if( legs != null && legs.length == 2 )
		{
			if( componentChanged instanceof SizeIncrementEditor)
			{
				if( componentChanged == legs[0].sizeEditor)
				{
					OrderLegPanel orderLeg = legs[1];
					// Setting the other leg's size fires its change listener; because adjusting is
					// set, that event does not loop back here.
					adjustLeg(orderLeg);
				}
				else
				if( componentChanged == legs[1].sizeEditor)
				{
					OrderLegPanel orderLeg = legs[0];
					adjustLeg(orderLeg);
				}
			}
		}
	}

	/**
	 * Moves the gap between the order size and the two legs' sum into the given leg. Example: an
	 * order of 1000 with legs edited to 700 and 1000 gives a difference of -700, so the other leg
	 * becomes 300. If the first leg is 1200, the other would be -200, is clamped to 0, and the
	 * status then reads Over Allocated.
	 */
	private void adjustLeg(OrderLegPanel orderLeg)
	{
		int leg1Size = legs[0].getOrderSize();
		int leg2Size = legs[1].getOrderSize();
		int currentTotal = leg1Size + leg2Size;
		int difference = orderSize - currentTotal;
		int currentLegSize = orderLeg.getOrderSize();
		int newOrderSize = currentLegSize + difference;
		
		if( newOrderSize < 0 )
		{
			newOrderSize = 0;
		}
		orderLeg.setOrderSize( newOrderSize );
	}

	private void checkStatus()
	{
		// Deferred to the event thread so it runs after the current events, including any size
		// commits, have finished.
		SwingUtilities.invokeLater( new Runnable()
		{
			public void run()
			{
				try
				{
					checkStatusNow();
				}
				catch( Exception e )
				{
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Sums the shares per account, treating all legs with no account as one group, and sums the
	 * grand total. The total decides over or under allocation. When the total matches the order,
	 * the result is Correctly Allocated only if no account's running total ever exceeded the
	 * position of the leg that added to it.
	 */
	private void checkStatusNow() throws Exception
	{
		if( statusLabel != null )
		{
			boolean legsValid = true;
			
			HashMap<Integer,Integer> accountToAllocatedMap = new HashMap<Integer,Integer>(); 
			
			int total = 0; 
			
			for( OrderLegPanel leg : legs )
			{
				Integer accountNumber = leg.account != null ? Integer.valueOf(leg.account.getAccountNumber()) : null;
				int legOrderSize = leg.getOrderSize();
				Integer previousAccountTotal = accountToAllocatedMap.get(accountNumber);
				
				int previousTotal = 0;
				if( previousAccountTotal != null )
				{
					previousTotal = previousAccountTotal.intValue();
				}
				int newAccountTotal = previousTotal + legOrderSize;
				// Example: two legs on one account holding 500, sized 300 and 300, reach 600 on
				// the second leg. That exceeds 500, so a matching total still shows Incorrectly
				// Allocated.
				accountToAllocatedMap.put( accountNumber, newAccountTotal );
				
				if( newAccountTotal > leg.position )
				{
					legsValid = false;
				}
				
				total += legOrderSize;
			}
			
			// Starts as the over-allocated text, but every branch below replaces it.
			String status = OVER_STRING;
			
			if( total > orderSize )
			{
				status = OVER_STRING;
			}
			else
			if( total < orderSize )
			{
				status = UNDER_STRING;
			}
			else
			{
				if( legsValid )
				{
					status = CORRECT_STRING;
				}
				else
				{
					status = INCORRECT_STRING;
				}
			}

			statusLabel.setText("<html><b>" + status + "</b></html>");
		}
	}

	private JButton getTradeTypeButton( OEMessage order)
	{
		int tradeType = order.getTradeType();
		// Field 87 is the account type; type 4 selects the short variant of the side caption.
		int accountType = ((OEFieldLong) order.findField(87)).getInteger();
		String sideStr = getTradeTypeLabel(tradeType, accountType);
		JButton sideButton = new JButton(sideStr);
		sideButton.setMinimumSize( new Dimension( 80, 20 ) );

		String str1 = "";
		String str2 = "";
		// The button toggles within a pair, buy types 1/99 or sell types 2/3. For other trade
		// types both strings are the order's own side, so the label stays.
		switch (tradeType)
		{
		case 1:
		case 99:
			str1 = OEFieldTradeType.getDisplayString(false, true, 1);
			str2 = OEFieldTradeType.getDisplayString(false, true, 99);
			break;
		case 2:
		case 3:
			str1 = OEFieldTradeType.getDisplayString(false, true, 2);
			str2 = OEFieldTradeType.getDisplayString(false, true, 3);
			break;
		default:
			str1 = sideStr;
			str2 = sideStr;
			 break;
		}

		addListener(sideButton, str1, str2);

		return sideButton;
	}

	/**
	 * Add action listener for tradetype buttons
	 */
	private void addListener(final JButton button, final String sideStringA, final String sideStringB)
	{
		// Each click shows the other caption of the pair. If the text matches neither caption, the
		// click sets the first one.
		button.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if ( button.getText().equals(sideStringA))
				{
					button.setText(sideStringB);
				}
				else
				{
					button.setText(sideStringA);
				}
			}
		});
	}

	private String getTradeTypeLabel(int tradeType, int accountType)
	{
		boolean isaShort = accountType == 4;
		return OEFieldTradeType.getDisplayString(false, isaShort, tradeType);
	}
	
	public SymbolData getInitialOrderSymbolData()
	{
		return initialSymbolData;
	}
	
	public OEMessage getInitialOrderMessage()
	{
		return initialOrderMessage;
	}

	protected void clearLegs(JPanel legPanel)
	{
		for( JPanel panel : legs )
		{
			legPanel.remove(panel);
		}
		
		legs = null;
	}

	/**
	 * Builds an HTML heading with side, share count, symbol and entry price. The price is left
	 * empty when the order has no entry price field.
	 */
	private JLabel getDescription( OEMessage order )
	{
		String tradeType = NewOrderVerifier.getTradeTypeHtmlString( order );
		
		int shares = order.getNumShares();
		String symbol = order.getSymbol();
		String priceString = "";
		OEFieldPrice priceField = order.findEntryPriceField();
		if( priceField != null )
		{
			priceString = priceField.getDisplayString();
		}
		
		String description = "<html> <h3>Splitting: " 
			+ tradeType 
			+ " "
			+ shares 
			+ " shares of <b>"
			+ symbol
			+ "</b> at <b>"
			+ priceString
			+ "</b> per share"
			+ "</h3></html>";
		
		return new JLabel( description );
	}

	/**
	 * Helper function to determine the company's existing position given
	 * a SymbolData instance
	 * 
	 * @param symbolData	SymbolData instance to extract position from
	 * @param companyName	company whose position is looked up
	 * @return				position for current symbol, or null if unavailable
	 */
	public static Long getCompanyPosition(SymbolData symbolData, CustomerFieldCompanyID companyName)
	{
		Long position = null;

		// Only a value with error code 0 counts; a missing entry or any nonzero error gives null.
		LongAD positionAD = OEConfirmPane.findPositionAD(symbolData, companyName);
		if(positionAD != null && positionAD.getError() == 0)
		{
			position = positionAD.getLongValue();
		}

		return position;
	}

	/**
	 * Builds a sample sell order for trying the dialog: 10000 shares of a fixed symbol, with the
	 * account number of the third account in the list in field 60. If that lookup fails, field 60
	 * is left out.
	 */
	private static OEMessage createDummyMessage()
	{
		OEServerConnection.getAccountCollection().getAccountListMinusReadOnly();

		OEFieldLong testField = new OEFieldLong(4, 0);
		OEMessage message = OEMessageFactory.createOEMessage(testField);

		// MANDATORY FIELDS
		message.addField( new OEFieldString(45, "Debug Event, please dismiss"));
		message.addField( new OEFieldString(9, "demo-user"));

		try
		{
			OEMessageAccount account = OEServerConnection.getAccountCollection().getAccountList().get(2);
			message.addField(new OEFieldLong(60, account.getAccountNumber() ) );
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		message.addField(new OEFieldString(19, "AMZN"));
		message.addField( new OEFieldTradeType(2));
		message.addField( new OEFieldLong(22, 10000));
		message.addField( new OEFieldLong( 37, 0 ) );
		message.addField( new OEFieldDouble(61, 55.00d));
		message.addField(new OEFieldAccountType(4));
		message.addField(new OEFieldAction(1));

		return message;
	}

	/**
	 * Logs in a demo user and ends the process when the login result is not success, so callers
	 * receive either a logged-in UserData or no return at all.
	 */
	public static UserData login()
	{
		UserData loginUserData = new UserData(
				new CryptStore("CLIENT_LOGIN_PLACEHOLDER"),
				new CryptStore("CLIENT_LOGIN_PLACEHOLDER"),
				"democorp",
				"feed.example",
				5600
		);

		// log on the test user.
		int error = loginUserData.login();

		if (error != ServerConstants.NERR_LOGIN_SUCCESS)
		{
			System.out.println("error logging in:" + error);
			System.exit(0);
		}

		return loginUserData;
	}

	protected static boolean authenticateToOrderServer()
	{
		boolean connected = false;
		try
		{
			Authentication authentication = new Authentication();
			OEAuthenticator.setAuthentificationInfoRequestor(authentication);
			// Blocks until the order-server login completes or the 15000 limit passes. A user
			// cancel or any other exception leaves the result false.
			connected = OEAuthenticator.synchronousLogin(null, 15000);
		}
		catch (OEUserCancelException canceled)
		{
			// indication from the calling code that the user canceled the logon process
			StringOut.println(canceled);
			StringOut.println("user canceled");
		}
		catch (Exception ex)
		{
			StringOut.println(ex);
		}

		if (!connected)
		{
			StringOut.println("Not Connected");
		}
		return connected;
	}

	/**
	 * Runs the dialog on its own: it logs in, connects to the order server (the result is
	 * ignored), builds the sample order, and registers a symbol listener so position data exists
	 * for that symbol.
	 */
	public static void main(String[] args)
	{
		UserData userData = login();

		if (userData != null)
		{
			authenticateToOrderServer();
		}

		OEMessage order = createDummyMessage( );
		String symbol = ((OEFieldString) order.findField( 19 ) ).getString();
		SymbolListener symbolListener = new SymbolListener();
		SymbolData symbolData = UserData.getMasterUser().getPortfolio().addSymbolChangedListener(new SymbologyInfo(symbol), symbolListener);
		
		// Blocks here until the modal dialog is hidden. The symbol listener is removed after that.
		new OrderSplittingDialog(null, order, symbolData);
		
		UserData.getMasterUser().getPortfolio().removeSymbolChangedListener( symbolData, symbolListener);
	}
}
