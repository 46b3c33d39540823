/*
 * Keeps the Order Update view in step with a chosen symbol and account. A typed or linked symbol
 * goes to doSymbolFilter(String), which swaps the portfolio symbol-changed registration stored in
 * currentSymbolData. When the portfolio reports non-null data, MySymbolChangedListener calls
 * doSymbolFilter(SymbolData), which updates the field on the EDT and asks the view to query again.
 * An account picked in the combo box goes to the view's accountChanged. Event registry listeners
 * added in the constructor refill or select accounts from OE messages, select-account updates and
 * cycle-window events, and dispose removes them.
 */
package com.rentazo.fa.view.orderupdate;

import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.UpdateReceivedEvent;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.LinkButton;
import com.rentazo.fa.view.LinkedComponent;
import com.rentazo.fa.view.SymbolTextField;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.OEMenuConstants;
import com.rentazo.fa.view.oe.OEToolBar;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.fa.view.oe.helpers.OEViewUpdateHandler;
import com.rentazo.fa.view.oe.listeners.OEViewUpdateListener;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Toolbar for the Order Update component
 */
public class OrderUpdateToolbar extends ToolBar 
implements SymbolTextFieldChangedListener, LinkedComponent, OEViewUpdateHandler, OEMessageReceivedHandler<OEMessageReceivedEvent> {

    /**
     * RB supplies the symbol label text, and TOOLBAR_HANDLER feeds the resource tools added at the
     * start of the constructor.
     */
    private static final ResourceHandler RB =
        ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    private static final ResourceHandler TOOLBAR_HANDLER =
        ResourceManager.getResourceHandler("com.rentazo.fa.resources.OrderUpdateToolbarBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	
	/** the toolbar's symbol text box field */
    private final SymbolTextField symbolTextField = new SymbolTextField();
    
    /** listens for changes to the subscribed symbol */
    private final MySymbolChangedListener zsymbolChangedListener;

    /** so the cycle shortcut keys will work */
    private final MyCycleWindowListener cycleWindowListener;
    
    /** the current subscribed symbol data object represented by the toolbar */
	private SymbolData currentSymbolData = null;

	/** the account combo box object */
	private final AccountComboBox jcbAccount = new AccountComboBox(false);
	
	/**
	 * The same view is passed to super; it receives every symbol and account change from this
	 * toolbar.
	 */
	private final OrderUpdateView zview;

	/**
     * Constructor.  Build the toolbar.
     */
    public OrderUpdateToolbar(OrderUpdateView view) {
        super(view);
        zview = view;
        zsymbolChangedListener = new MySymbolChangedListener();
        // The listener's target is this toolbar, and removeListeners deregisters it through
        // getTarget().
        cycleWindowListener = new MyCycleWindowListener(this);
        this.setFloatable(false);
    	// initialize visuals
        addResourceTools(TOOLBAR_HANDLER, "orderUpdateToolbar");

        //the symbol field should be a SymbolTextField
        symbolTextField.setName("OrderUpdate.field.symbol");
        symbolTextField.setFireOnLostFocus(true);
        // With this registration, every symbol the field fires, including on lost focus, reaches
        // symbolChanged below.
        symbolTextField.addSymbolTextFieldChangedListener(this);
        symbolTextField.setRequestFocusEnabled(true);
        symbolTextField.setSelectAllOnFocusGained(true);
        @SuppressWarnings("deprecation")
		final SymbolTextField.SymbolComboBoxEditor editor = 
        	(SymbolTextField.SymbolComboBoxEditor)symbolTextField.getKeyListener();
        editor.removeKeyListener(editor);
        
        LinkButton linkButton = new LinkButton(this);
        linkButton.setName("OrderUpdate.link");
        symbolTextField.setToolBar(this);
        symbolTextField.setLinkButton(linkButton);
        
        
        this.jcbAccount.setName("orderupdate.account.list");
        // The listener does not check the event's state change, so it acts on whatever item is
        // selected at the time it runs.
        this.jcbAccount.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent event) {
				int acctNum = getSelectedAccountNumber();
				// -1 means the blank entry or a non-account item is selected; the view then keeps
				// its previous account.
				if (acctNum != -1)
					zview.accountChanged(acctNum);
			}
        });
        this.jcbAccount.setActionCommand(OEMenuConstants.MENU_ITEM_SET_ACCOUNT);
        this.jcbAccount.setEditable(false);
        this.jcbAccount.setEnabled(false);
        
		this.add(getLabel(RB.getString("Symbol_lbl")));
		this.add(this.symbolTextField);
		this.addSeparator();
        this.add(linkButton, true);
		this.addSeparator();
		this.add(getLabel(OEToolBar.ACCOUNT_STRING));
		this.add(this.jcbAccount);
		this.updateFont();

		// Listeners are registered before the first account fill, so account messages that arrive
		// meanwhile also trigger a refill.
		addListeners();
		updateAccounts();
    }

    /**
     * Add listeners for this
     */
    private void addListeners() {
		// The wrapper calls handleUpdate on this toolbar for select-account updates.
		final OEViewUpdateListener updateListener = new OEViewUpdateListener(this, this);
		EventRegistry.addListener(OEViewUpdateListener.SELECT_ACCOUNT, updateListener);

		final OEMessageReceivedListener<?> messageListener = OEMessageReceivedListener.newListener(this, this);
		EventRegistry.addListener("OEMessageReceivedEvent", messageListener);

		EventRegistry.addListener("CycleWindow", this.cycleWindowListener);
	}

    /**
     * Remove listeners for this
     */
    private void removeListeners() {
		// Removal passes the toolbar itself, the same object each wrapper was built with;
		// getTarget() below also returns this toolbar.
		EventRegistry.removeListener(OEViewUpdateListener.SELECT_ACCOUNT, this);
		EventRegistry.removeListener("OEMessageReceivedEvent", this);
		EventRegistry.removeListener("CycleWindow", this.cycleWindowListener.getTarget());
	}

    @Override
    public void dispose(){
    	// The listeners are removed after super.dispose, so an event arriving in between can still
    	// reach this toolbar.
    	super.dispose();
    	this.removeListeners();
    	// Synchronizing on this matches doSymbolFilter(String), so teardown cannot interleave with
    	// a listener swap.
    	synchronized (this) {
    		if (this.currentSymbolData != null) {
    			UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(this.currentSymbolData, this.zsymbolChangedListener);
    			this.currentSymbolData = null;
    		}
    	}
    }
    

    /**
     * Builds a label in the toolbar's theme colours and font, at least 5 by 16 pixels.
     */
    private static JLabel getLabel(String text) {
    	JLabel retval = new JLabel(text);
		retval.setMinimumSize(new Dimension(5, 16));
		retval.setForeground(LAFSettings.getToolBarFgColor());
		retval.setBackground(LAFSettings.getToolBarBgColor());
		retval.setFont(FontList.getThemeFont());
		return retval;
    }


    /**
	 *  get the account number from the account combo box.
     * @return the selected account number, or -1 if none
     */
    private int getSelectedAccountNumber() {
		// Stays -1 when the selection is not an OEMessageAccount or reading its number throws.
		int accountNumber = -1;
		Object obj = this.jcbAccount.getSelectedItem();
		if(obj instanceof OEMessageAccount) {
			try {
				accountNumber = ((OEMessageAccount)obj).getAccountNumber();
			} catch (Exception ex){
				ex.printStackTrace();
			}
		}

		return accountNumber;
    }

    /**
     *
     * @return symbolTextField's Subscription string
     */
    public String getSymbolDataString() {
        // Returns an empty string, not null, when there is no field; the frame's getSymbolData
        // tests only for null.
        String retval = "";

        if (this.symbolTextField != null) {
        	retval = this.symbolTextField.getCurrentSubscribeString();
        }

        return retval;
    }

    /**
     * @return a singleton list of the active symbol subscription string
     */
    public List<String> getActiveSymbolDataList() {
        // Returns null rather than an empty list when no symbol is held. For example, with a
        // subscribed string "X" the result is a one-element list ["X"].
        ArrayList<String> retval = null;
        String sdStr = this.currentSymbolData == null ? null : this.currentSymbolData.getSubscribedSymbolString();
        if (sdStr != null) {
            retval = new ArrayList<String>(1);
            retval.add(sdStr);
        }
        return retval;
    }

    public void setActiveSymbol(final String subscribeStr) {
        // Goes through the same path as typed input, so the view updates only once the portfolio
        // calls the listener back.
        doSymbolFilter(subscribeStr);
    }

    /**
     * Runs on the EDT because it changes Swing components. With null the text is left as typed,
     * but the view still requeries with no symbol.
     */
    private void doSymbolFilter(final SymbolData symbolData) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (OrderUpdateToolbar.this.symbolTextField != null) {
                    if (symbolData != null) {
                        OrderUpdateToolbar.this.symbolTextField.setText(symbolData.getSubscribedSymbolString());
                    }
                    OrderUpdateToolbar.this.symbolTextField.selectAll();
                    OrderUpdateToolbar.this.zview.symbolDataChanged(symbolData);
                }
            }
        });
    }

	/**
	 * Do the filtering for the symbol.
	 */
	private synchronized void doSymbolFilter(final String symbolSubscribeString) {
        // Drops the previous registration first, so the toolbar holds at most one portfolio
        // listener at a time.
        if (this.currentSymbolData != null) {
            UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(this.currentSymbolData, this.zsymbolChangedListener);
            this.currentSymbolData = null;
        }
        // Null or empty input clears: it goes to the SymbolData overload with null and leaves
        // currentSymbolData null.
        if (symbolSubscribeString != null && !symbolSubscribeString.isEmpty()) {
    		final SymbologyInfo symInfo = new SymbologyInfo(symbolSubscribeString);
            // No extra fields are requested, so null is passed.
            ArrayList<FieldID> extraFieldsNeeded = null;
			// The returned SymbolData is kept for later removal; the view is not told here but
			// only when the listener fires.
			this.currentSymbolData =
					UserData.getMasterUser().getPortfolio().addSymbolChangedListener(
		            		symInfo, extraFieldsNeeded, this.zsymbolChangedListener);
    	}
    	else
    		doSymbolFilter((SymbolData)null);
	}


	/**
	 * get the linked state
	 */
	@Override
	public int getLinked() {
		// The linked state lives entirely in the link button attached to the symbol field.
		return this.symbolTextField.getLinkButton().getLinkedValue();
	}
	
	
	/**
	 * @param linked the linked state to set for the button
	 */
	@Override
	public void setLinked(int linked) {
		this.symbolTextField.getLinkButton().setLinked(linked);
	}
	
	
	/**
	 * @see com.rentazo.fa.view.LinkedComponent#changeSymbol(java.lang.String, CycleEventManager.CycleWindowEvent)
	 */
	@Override
	public void changeSymbol(String inSymbol, 
		CycleEventManager.CycleWindowEvent event
			) {
		// do nothing on purpose
	}

	
    /**
     * The symbol has changed otherwise.  Set it accordingly.
     * @param newSubscribeSymbol the subscription string 
     * @see com.rentazo.fa.view.SymbolTextFieldChangedListener#symbolChanged(java.lang.String)
     */
    @Override
    public void symbolChanged(String newSubscribeSymbol) {
		// Called by the symbol field and by the frame's changeSymbol.
		doSymbolFilter(newSubscribeSymbol);
    }

    
	/**
	 * @see com.rentazo.fa.view.LinkedComponent#targetChanged(com.rentazo.fa.data.oe.ntarget.NTarget)
	 */
	@Override
	public void targetChanged(NTarget newTarget) {
		// do nothing on purpose
	}
	
	
	/**
	 * @see com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler#handleMessage(Object)
	 */
	@Override
	public void handleMessage(OEMessageReceivedEvent event) {
		OEMessage message = event.getMessage();
		// IDs 7 and 65 reload the account list, 72 is passed on to dataChanged, and every other ID
		// is ignored.
		switch (message.getID()) {
			case 7:
			case 65:
				updateAccounts();
				break;
			case 72:
				dataChanged(message);
				break;
		}
	}

	
	/**
	 * Update accounts within the list.  Runs on the EDT.
	 */
	private void updateAccounts() {
		new InvokeLater() {
			public void run() {
				// Action listeners are silenced while the list is replaced, and the previous flag
				// is restored afterward, so a caller that already silenced them stays silenced.
				boolean prev = jcbAccount.setIgnoreActionListeners(true);
				List<OEMessageAccount> accountList = OEServerConnection.getAccountCollection().getAccountListMinusReadOnly();
				jcbAccount.setData(accountList, false);
				// The blank entry gives getSelectedAccountNumber its -1 case.
				jcbAccount.insertBlankAccount();
				jcbAccount.setIgnoreActionListeners(prev);
			}
		}.invoke();
	}

	private void dataChanged(OEMessage message) {
		// Only a long-valued type field is examined; types 145 and 14336 reload accounts, and any
		// other value, or a non-long type, changes nothing.
		OEField success = message.getType();
		if (success instanceof OEFieldLong) {
			int changeMade = ((OEFieldLong)success).getInteger();
			switch (changeMade) {
			case 145:
			case 14336:
				updateAccounts();
				break;
			}

		}
	}

	/**
	 *  handle updates to account changes
	 */
	@Override
	public void handleUpdate(UpdateReceivedEvent event) {
		Object obj = event.getUpdate();
		
		// Updates that are not OE messages are dropped before the ID is read.
		if (!(obj instanceof OEMessage))
			return;
		OEMessage message = (OEMessage)obj;

		// get the reply type.
		int messageID = message.getID();
		switch (messageID) {
		case 0xF114: // change account
			setAccount(message);
			break;
		
		default:
			// Only the change-account ID is handled; any other ID returns without effect.
			return;

		}
	}

	
	/**
	 * update the account combobox
	 * @param message the msg id f114
	 */
	private void setAccount(OEMessage message) {
		// get the combo box selected account number.
		int acctNum = OEToolBar.findAccountNumber(message);

		// -1 from findAccountNumber leaves the combo box selection as it was.
		if (acctNum != -1) {
			this.jcbAccount.setSelectedAccount(acctNum);
		}
	}
	

    /**
     * The main (subscribed) symbol has changed.  Set it accordingly.
     */
    private class MySymbolChangedListener implements NSymbolChangedListener {
        /**
         * @see com.rentazo.fa.data.NSymbolChangedListener#getChangeTypeMask()
         */
        @Override
        public int getChangeTypeMask() {
            // The mask value 1 is returned to the portfolio as this listener's change-type mask.
            return 1;
        }

        /**
         * @see com.rentazo.fa.data.NSymbolChangedListener#symbolChanged(SymbologyInfo, NSymbolChangedEvent)
         */
        @Override
        public void symbolChanged(final SymbologyInfo symbologyInfo, final NSymbolChangedEvent event) {
            SymbolData sd = event.getSymbolData();
            // Events without symbol data are ignored, so they never clear the field or the view.
            if (sd != null) {                        // SHOW THE SYMBOL
                doSymbolFilter(sd);
            }
        }
    } 

    /**
     * Listens for cycle window events and selects their account
     */
	private class MyCycleWindowListener extends EREventListener {
		public MyCycleWindowListener(Object target) {
			super(target);
		}
		public void doEvent(EventObject event) {
			// Only cycle-window events that carry an account message act; setAccount is deferred
			// to the EDT because it changes the combo box.
			if (event instanceof CycleEventManager.CycleWindowEvent) {
				final CycleEventManager.CycleWindowEvent cev = (CycleEventManager.CycleWindowEvent)event;
				final OEMessageAccount acctMsg = cev.accountMessage();
				if (acctMsg != null) {
					SwingUtilities.invokeLater(
						() -> setAccount(acctMsg)
					);
				}
			}
		}
	}
}
