/*
 * Builds a Swing panel where an order's short-locate value is chosen, typed or created, and, under
 * the SAC brand, a clearing broker is picked from the order account's list. When the auto-borrow
 * feature is supported, an auto-borrow component is placed under the locate combo. The inner
 * AutoBorrowSupport feeds that component the order quantity, current locate, account and
 * providers. Its callbacks write back into the locate combo and the order quantity. Callers read
 * the choices with getShortLocation and getClearingBroker, copy auto-borrow fields to and from an
 * OEMessage, and call cleanup when done.
 */
package com.rentazo.fa.view.action;

import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEAutoBorrowCompanyList;
import com.rentazo.fa.data.oe.OEAutoBorrowProvider;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEShortLocationsData;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.autoborrow.AutoBorrowData;
import com.rentazo.fa.view.autoborrow.AutoBorrowSingleOrderImpl;
import com.rentazo.fa.view.autoborrow.AutoBorrowSingleOrderModel;
import com.rentazo.fa.view.autoborrow.AutoBorrowUtil;
import com.rentazo.fa.view.oe.OEHardToBorrowConfirmDialog;
import com.rentazo.fa.view.oe.OEShortLocatePrefsPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutFocusTraversalPolicy;
import javax.swing.SwingConstants;

import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;

public class ShortLocationActionPanel extends JPanel implements ActionListener
{
	protected static ResourceBundle theStringBundle =
			ResourceBundle.getBundle(DefaultActionsLangBundle.class.getName());

	protected static final String CREATE_SHORT_LOCATIONS =
			theStringBundle.getString("BAP_CreateShortLocation");
	protected static final String SHORT_LOCATE_LABEL =
			theStringBundle.getString("BCOP_ShortLocateLabel");
	protected static final String CLEARING_BROKER_LABEL =
			theStringBundle.getString("BCOP_ClearingBrokerFullLabel");

	/**
	 * Short location combo box on order panel
	 */
	protected JComboBox shortLocationCB;

	/**
	 * Clearing Broker ComboBox
	 */
	protected JComboBox clearingBrokerCB;
	/**
	 * Clearing Broker label
	 */
	protected JLabel clearingBrokerLabel;
	/**
	 * The button used to bring up the short setup dialog
	 */
	protected JButton shortSetupButton;

	/**
	 * Default font used to display components on this panel.
	 */
	protected Font defaultFont;

	/**
	 * OEMessage used to initialize the fields on this panel
	 */
	protected OEMessage orderMessage;

	//everything auto-borrow related
	private AutoBorrowSingleOrderImpl autoLocateImpl = null;
	private JComponent autoLocatePanel = null;

	/**
	 * Holds the information for the security whose order this panel is
	 * being displayed for.
	 */
	private SymbolData symbolData = null;

	public ShortLocationActionPanel()
	{
		this(null); // use default font
	}

	public ShortLocationActionPanel(Font defaultFont)
	{
		// Passes a null order message, so the clearing broker combo stays empty and the order
		// quantity reads as 0.
		this(defaultFont, null);
	}

	/**
	 * @param defaultFont
	 * @param orderMessage The OEMessage used to initialize the fields on this panel
	 */
	public ShortLocationActionPanel(Font defaultFont, OEMessage orderMessage)
	{
		// Must be stored before addComponents runs, because building the combos reads the order
		// message.
		this.orderMessage = orderMessage;

		this.defaultFont = defaultFont;
		// A null font falls back to the font the panel already has.
		if (this.defaultFont == null)
		{
			this.defaultFont = getFont();
		}

		addComponents();
	}

	/**
	 * Only releases the auto-borrow component, which exists only when the feature was supported at
	 * construction.
	 */
	public void cleanup()
	{
		if (autoLocateImpl != null)
		{
			autoLocateImpl.cleanup();
		}
	}

	public boolean isAutoBorrowSupported()
	{
		return AutoBorrowUtil.isAutoBorrowFeatureSupported();
	}

	protected void addComponents()
	{
		JPanel shortLocationPanel = createShortLocationPanel();
		setLayout(new BorderLayout());
		add(shortLocationPanel);
		// Caps the panel at its minimum size, so layouts that honour maximum size do not stretch
		// it.
		setMaximumSize(getMinimumSize());
	}

	protected JPanel createShortLocationPanel()
	{
		JPanel shortLocationPanel = new JPanel();
		// Zero rows means any number of rows of three cells with 5 pixel gaps, filled left to
		// right. The row order is locate label, combo and button, then blank, auto-borrow and
		// blank, then broker label and broker combo with the last cell empty.
		GridLayout shortLocationBoxLayout = new GridLayout(0, 3, 5, 5);
		shortLocationPanel.setLayout(shortLocationBoxLayout);

		JLabel shortLocateLabel = new JLabel(SHORT_LOCATE_LABEL);
		shortLocateLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		shortLocationCB = new JComboBox(OEShortLocationsData.getLocationsWithBlank(orderMessage, null,null));
		// Editable so a locate not in the list can be typed; the decorator completes typed text
		// against the list entries.
		shortLocationCB.setEditable(true);
		AutoCompleteDecorator.decorate(shortLocationCB);
		shortSetupButton = new JButton(CREATE_SHORT_LOCATIONS);
		shortSetupButton.addActionListener(this);
		shortSetupButton.setFocusable(false);
		
		if (CompanyBrand.isSAC())
		{
			// Appends a colon only when the bundle text lacks one, so "Broker" becomes "Broker:"
			// and "Broker:" is left as is.
			if (!CLEARING_BROKER_LABEL.endsWith(":"))
			{
				clearingBrokerLabel = new JLabel(CLEARING_BROKER_LABEL + ":");
			}
			else
			{
				clearingBrokerLabel = new JLabel(CLEARING_BROKER_LABEL);
			}
			clearingBrokerLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			clearingBrokerCB = new JComboBox();

			clearingBrokerCB.setEditable(false);
			initClearingBrokersCB();
		}
		shortLocationPanel.add(shortLocateLabel);
		shortLocationPanel.add(shortLocationCB);
		shortLocationPanel.add(shortSetupButton);
		// The blank labels on either side keep the auto-borrow component in the middle column,
		// directly under the locate combo.
		if (isAutoBorrowSupported())
		{
			autoLocateImpl = new AutoBorrowSingleOrderImpl(new AutoBorrowSupport());
			autoLocatePanel  = autoLocateImpl.getComponent();
			shortLocationPanel.add(new JLabel());
			shortLocationPanel.add(autoLocatePanel);
			shortLocationPanel.add(new JLabel());
		}

		if (CompanyBrand.isSAC())
		{
			shortLocationPanel.add(clearingBrokerLabel);
			shortLocationPanel.add(clearingBrokerCB);
		}
		// Locate selections reach actionPerformed, which forwards them to the auto-borrow
		// component.
		shortLocationCB.addActionListener(this);
		shortLocationPanel.setFocusTraversalPolicyProvider(true);

		shortLocationPanel.setFocusTraversalPolicy(new MyFocusTraversalPolicy());

		return shortLocationPanel;
	}

	/**
	 * Tabbing forward jumps past the clearing broker combo; tabbing backward uses the default
	 * order, so it can still reach it.
	 */
	private class MyFocusTraversalPolicy extends LayoutFocusTraversalPolicy
	{
		/**
		 * Skips the clearing broker combo box when moving focus forward.
		 *
		 * @param focusCycleRoot
		 * @param aComponent
		 * @return the next component in the tab cycle unless it is the clearing broker CB
		 */
		public Component getComponentAfter(Container focusCycleRoot,
				Component aComponent)
		{
			Component comp = super.getComponentAfter(focusCycleRoot, aComponent);
			// If the broker combo is next, the search continues from it, which lands on whatever
			// follows it in the cycle.
			if (comp != null && comp == clearingBrokerCB)
			{
				comp = super.getComponentAfter(focusCycleRoot, comp);
			}
			return comp;
		}

		/**
		 * @param focusCycleRoot
		 * @param aComponent
		 * @return the previous component in the tab cycle
		 */
		public Component getComponentBefore(Container focusCycleRoot,
				Component aComponent)
		{
			return super.getComponentBefore(focusCycleRoot, aComponent);
		}

	}

	/**
	 * Fills the broker combo only when an order message is present and its account is found;
	 * otherwise the combo stays empty.
	 */
	private void initClearingBrokersCB()
	{
		if (orderMessage != null)
		{
			// destination field
			String destStr = orderMessage.findField(42).getDataAsString();
			// Locks the combo when the order's destination is one of those listed as requiring the
			// default broker.
			clearingBrokerCB.setEnabled(!defaultBrokerRequiredByDestination(destStr));
			// account number field
			int accountNum = orderMessage.findField(60).getDataAsInt();
			OEAccountCollection accountCollection = OEServerConnection.getAccountCollection();
			OEMessageAccount account = accountCollection.getAccount(accountNum);

			if (account != null)
			{
				// Exchange code 0 is passed to the account lookup when no symbol data is held.
				int exchangeCode = 0;
				if (symbolData != null)
				{
					exchangeCode = symbolData.getExchangeInt();
				}
				List<String> clearingBrokers = account.getPrimeBrokerList(exchangeCode);
				if (clearingBrokers != null)
				{

					// Sorts into natural String order so brokers appear alphabetically.
					if (clearingBrokers.size() > 1)
					{
						Collections.sort(clearingBrokers);
					}
					Iterator<String> iterator = clearingBrokers.iterator();
					while (iterator.hasNext())
					{
						String broker = iterator.next();
						clearingBrokerCB.addItem(broker);
					}
					// set default primebroker
					OEField defaultPBField = orderMessage.findField(826);
					// Without this field the combo keeps its first added broker selected, since an
					// empty default model selects the first item added.
					if (defaultPBField != null)
					{
						clearingBrokerCB.setSelectedItem(defaultPBField.getDataAsString());
					}
				}
			}
		}
	}

	/**
	 * Returns false when no destinations are loaded. The match is an exact, case-sensitive string
	 * compare, and the destination passed in must be non-null.
	 */
	private boolean defaultBrokerRequiredByDestination(String destination)
	{
		boolean defaultBrokerRequired = false;
		OEDestinations destinations = OEServerConnection.getDestinations();
		if(destinations != null)
		{
			// destinations that require the default prime broker
			Iterator<OEField> iterator = destinations.findFieldsIterator(829);
			while(iterator.hasNext())
			{
				OEField restrictedDestField = iterator.next();
				String restrictedDest = restrictedDestField.getDataAsString();
				if(destination.equals(restrictedDest))
				{
					defaultBrokerRequired = true;
					break;
				}
			}
		}
		return defaultBrokerRequired;
	}


	public void actionPerformed(ActionEvent e)
	{
		Object src = e.getSource();
		if (src == shortSetupButton)
		{
			OEShortLocatePrefsPanel.showCreateShortLocationsDialog(shortLocationCB);
		}
		else if (src == shortLocationCB && isAutoBorrowSupported())
		{
			// autoLocateImpl is non-null here because it is created whenever the feature is
			// supported.
			autoLocateImpl.shortLocateChanged((String)shortLocationCB.getSelectedItem());
		}
	}

	public String getClearingBroker()
	{
		if (CompanyBrand.isSAC())
		{
			String returnValue = (String) clearingBrokerCB.getSelectedItem();

			// For an editable combo the editor text is used, since typed text may not yet be the
			// selected item. The broker combo is set non-editable here, so its selected item is
			// used.
			if (clearingBrokerCB.isEditable())
			{
				returnValue = (String) clearingBrokerCB.getEditor().getItem();
			}

			if (returnValue != null)
			{
				returnValue = returnValue.trim();
			}
			return returnValue;
		}
		else
		{
			// Non-SAC brands get an empty string rather than null.
			return "";
		}
	}

	/**
	 * Assumes an order message is set, unlike getOrderQuantity, which tolerates null.
	 */
	private OEMessageAccount getAccountMessage()
	{
		int accountNum = orderMessage.findField(60).getDataAsInt();
		OEAccountCollection accountCollection = OEServerConnection.getAccountCollection();
		return accountCollection.getAccount(accountNum);
	}

	public String getShortLocation()
	{
		String returnValue = (String) shortLocationCB.getSelectedItem();

		if (shortLocationCB.isEditable())
		{
			returnValue = (String) shortLocationCB.getEditor().getItem();
		}

		// A null value passes through untrimmed; otherwise surrounding spaces are removed.
		if (returnValue != null)
		{
			returnValue = returnValue.trim();
		}
		return returnValue;
	}

	public void setShortLocation(String shortLocation)
	{
		shortLocationCB.setSelectedItem(shortLocation);
		String selectedItem = (String)shortLocationCB.getSelectedItem();
		// shortLocation must be non-null. If the combo did not take the value as its selection,
		// the value is appended, selected and reported to auto-borrow.
		if(!shortLocation.equals(selectedItem))
		{
			shortLocationCB.addItem(shortLocation);
			shortLocationCB.setSelectedItem(shortLocation);
			if (isAutoBorrowSupported())
			{
				autoLocateImpl.shortLocateChanged(shortLocation);
			}
		}
	}

	public void setClearingBroker(String clearingBroker)
	{
		clearingBrokerCB.setSelectedItem(clearingBroker);
		String selectedItem = (String)(clearingBrokerCB.getSelectedItem());

		// clearingBroker must be non-null, and this is only usable under SAC, where the combo
		// exists.
		if(!clearingBroker.equals(selectedItem))
		{
			clearingBrokerCB.addItem(clearingBroker);
			clearingBrokerCB.setSelectedItem(clearingBroker);
		}
	}

	//adds a listener to the short locate and clearing broker combo boxes for value changes
	public void addActionListener(ActionListener l)
	{
		shortLocationCB.addActionListener(l);

		try
		{
			// Key events on the editor also notify the listener, so typing reports changes before
			// the combo commits a selection; any failure attaching it is ignored.
			shortLocationCB.getEditor().getEditorComponent().addKeyListener(new ShortLocateKeyListener(l));
		} catch (Exception e){}

		if (CompanyBrand.isSAC() && clearingBrokerCB != null)
		{
			clearingBrokerCB.addActionListener(l);

			try
			{
				clearingBrokerCB.getEditor().getEditorComponent().addKeyListener(new ShortLocateKeyListener(l));
			} catch (Exception e){}
		}
	}

	class ShortLocateKeyListener implements KeyListener
	{
		protected ActionListener actionListener;

		public ShortLocateKeyListener(ActionListener actionListener)
		{
			this.actionListener = actionListener;
		}

		public void keyPressed(KeyEvent e)
		{
			// Listeners get a null event, and one keystroke usually fires pressed, typed and
			// released, so they may be called three times.
			actionListener.actionPerformed(null);
		}

		public void keyReleased(KeyEvent e)
		{
			actionListener.actionPerformed(null);
		}

		public void keyTyped(KeyEvent e)
		{
			actionListener.actionPerformed(null);
		}
	}

	private void setOrderQuantity(int qty)
	{
		orderMessage.setNumShares(qty);
		// Walks every ancestor, so each enclosing hard-to-borrow confirm dialog learns the new
		// quantity, not only the nearest.
		for (Container parent = getParent(); parent != null; parent = parent.getParent())
		{
			if (parent instanceof OEHardToBorrowConfirmDialog)
			{
				((OEHardToBorrowConfirmDialog)parent).notifyOrderQuantityChanged(qty);
			}
		}
	}

	/**
	 * Yields 0 when there is no order message or no quantity field.
	 */
	private int getOrderQuantity()
	{
		int qty = 0;
		if (orderMessage != null)
		{
			// order quantity field
			OEField field = orderMessage.findField(22);
			if (field != null)
			{
				qty = field.getDataAsInt();
			}
		}
		return qty;
	}

	private SymbolData getSymbolData()
	{
		return symbolData;
	}


	public void saveAutoBorrowFields(OEMessage orderMessage)
	{
		if (isAutoBorrowSupported())
		{
			// Uses the locate text currently in the combo, so typed, uncommitted text is saved
			// too.
			AutoBorrowData autoBorrowData = autoLocateImpl.getAutoBorrowData(getShortLocation());
			autoBorrowData.saveTo(orderMessage);
		}
	}

	public void loadAutoBorrowFields(OEMessage orderMessage)
	{
		if (isAutoBorrowSupported())
		{
			// Fields are read into a fresh data object and then pushed into the component,
			// replacing its state.
			AutoBorrowData autoBorrowData = new AutoBorrowData();
			autoBorrowData.loadFrom(orderMessage);
			autoLocateImpl.setAutoBorrowData(autoBorrowData);
		}
	}

	/**
	 * Adapts the outer panel to the auto-borrow model; each getter reads live panel state rather
	 * than a snapshot.
	 */
	class AutoBorrowSupport implements AutoBorrowSingleOrderModel
	{
		public int getOrderQuantity(boolean commitSize)
		{
			return ShortLocationActionPanel.this.getOrderQuantity();
		}

		public String getShortLocate()
		{
			return ShortLocationActionPanel.this.getShortLocation();
		}

		public SymbolData getSymbolData()
		{
			return ShortLocationActionPanel.this.getSymbolData();
		}

		public OEMessageAccount getAccount()
		{
			return ShortLocationActionPanel.this.getAccountMessage();
		}

		public Vector<OEAutoBorrowProvider> getAutoBorrowProviders()
		{
			if (orderMessage != null)
			{
				OEField accountID = orderMessage.findField(60);
				// Providers are looked up only when the account field holds a long value; any
				// other case returns null.
				if (accountID instanceof OEFieldLong)
				{
					long account = ((OEFieldLong)accountID).getLongInteger();
					return OEAutoBorrowCompanyList.getMasterList().getAutoBorrowListForAccount(account);
				}
			}
			return null;
		}

		public boolean shouldShowAutoLocate()
		{
			return true;
		}

		public boolean allowProviderChange()
		{
			return true;
		}

		public void autoBorrowProviderChanged(OEAutoBorrowProvider provider)
		{
			String shortLocate = ShortLocationActionPanel.this.getShortLocation();
			// A locate of AUTO, in any case, is kept. Otherwise the locate is cleared when it
			// differs from the new provider's locate id, ignoring case, so "abc" with provider id
			// "ABC" is kept and "XYZ" is cleared. A null provider leaves it unchanged.
			if (!shortLocate.equalsIgnoreCase("AUTO"))
			{
				if (provider != null && !shortLocate.equalsIgnoreCase(provider.getLocateId()))
					ShortLocationActionPanel.this.setShortLocation("");
			}
		}

		public void autoLocateComplete(boolean success, AutoBorrowData data)
		{
			// A failed locate changes neither the locate nor the quantity.
			if (success)
			{
				ShortLocationActionPanel.this.setShortLocation(data.getShortLocate());
				// Also updates the order message's share count and notifies enclosing confirm
				// dialogs.
				ShortLocationActionPanel.this.setOrderQuantity(data.getApprovedQuantity());
			}
		}

		public void autoLocateCleared(AutoBorrowData data)
		{
			ShortLocationActionPanel.this.setShortLocation("");
		}
	}
}
