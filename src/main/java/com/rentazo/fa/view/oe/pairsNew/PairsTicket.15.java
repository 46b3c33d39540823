package com.rentazo.fa.view.oe.pairsNew;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.SettlementType;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.PairsConstants;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.LinkButtonChangedListener;
import com.rentazo.fa.view.LinkedComponent;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.action.ClearingBrokerPanel;
import com.rentazo.fa.view.common.ui.EnumComboBox;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.fa.view.toolbar.BasicShelfButton;
import com.rentazo.util.StringOut;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeListener;

public class PairsTicket extends View implements PairsViewID, NSymbolChangedListener,
	LinkedComponent, PairsConstants, LinkButtonChangedListener, ChangeListener
{
	private PairsTicketPrefs prefs = null;     //The Preferences managed by this PairsTicket
	private PairsToolBar pairsToolBar = null;

	private AccountPanel accountPanel = null;

	/**
	 * Read once when the ticket is created. Later changes to PairsUtil.isMultiAccount() are not
	 * seen unless this flag is updated.
	 */
	private AtomicBoolean isMultiAccount = new AtomicBoolean(PairsUtil.isMultiAccount());

	private class InsetLabel extends JLabel
	{
		InsetLabel(String text)
		{
			super();
			// The spaces pad the text on both sides.
			this.setText(" " + text + " ");
		}
	}
	
	private class ShowWhat implements ActionListener
	{
		
		JButton showWhatMenuButton = null;
		JCheckBoxMenuItem showLegQuotesMenuItem = null;
		JCheckBoxMenuItem showLookupMenuItem = null;
		JCheckBoxMenuItem showActivationRuleMenuItem = null;
		JCheckBoxMenuItem showNotionalMenuItem = null;
		
		private Action showLookupAction = new ShowPairLookupAction();
		private Action showLegQWAction = new ShowLegQuotesAction();
		private Action showActivationRuleAction = new ShowActivationRuleAction();
		private Action showNotionalAction = new ShowNotionalAction();
		private JPopupMenu popupMenu = new JPopupMenu();

		ShowWhat() {
			super();
		}
		
		public void initShowWhatMenuButton() {
			showLegQuotesMenuItem = new JCheckBoxMenuItem(showLegQWAction);
			showLookupMenuItem = new JCheckBoxMenuItem(showLookupAction);
			showActivationRuleMenuItem = new JCheckBoxMenuItem(showActivationRuleAction);
			showNotionalMenuItem = new JCheckBoxMenuItem(showNotionalAction);
			// A new popup is made each time, so calling this again never doubles the menu items.
			popupMenu = new JPopupMenu();
			popupMenu.add(showLegQuotesMenuItem);
			// A change ticket has no "Show Pairs Lookup Bar" item.
			if (!PairsTicket.this.isChangeTicket()) {
				popupMenu.add(showLookupMenuItem);
			}
			popupMenu.add(showActivationRuleMenuItem);
			popupMenu.add(showNotionalMenuItem);
			Icon downIcon = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/down-arrow.svg", 10);
			BasicShelfButton showBtn = new BasicShelfButton("Show", downIcon);
			showBtn.getComponent().setName("mPairMenu");
			showBtn.setHorizontalTextPosition(SwingConstants.LEADING);
			showWhatMenuButton = showBtn.getComponent();
			showWhatMenuButton.addActionListener(this);
			showWhatMenuButton.setForeground(LAFSettings.getToolBarFgColor());
		}	
		
		public void dispose() {
			// The listener is removed only when the button is still in a container. The fields are
			// cleared either way.
			if (showWhatMenuButton != null && showWhatMenuButton.getParent() != null) {
				showWhatMenuButton.getParent().remove(showWhatMenuButton);
				showWhatMenuButton.removeActionListener(this);
			}
			
			showWhatMenuButton = null;
			showLegQuotesMenuItem = null;
			showLookupMenuItem = null;
			showActivationRuleMenuItem = null;
			showNotionalMenuItem = null;
			
			showLookupAction = null;
			showLegQWAction = null;
			showActivationRuleAction = null;
			showNotionalAction = null;
			
			popupMenu = null;
		}
		
		 private class ShowPairLookupAction extends AbstractAction
		 {
			 public ShowPairLookupAction()
			 {
				 super();
				 
				 putValue(Action.NAME, "Show Pairs Lookup Bar");
			 }
			 public void actionPerformed(ActionEvent e)
			 {
				 // The preference is toggled first, and the view is then updated from the stored
				 // value, so the two stay in step.
				 prefs.setShowPairLookup(!prefs.isShowPairLookup());
				 updateShowPairsLookup(prefs.isShowPairLookup());
			 }
		 }
		 
		private class ShowLegQuotesAction extends AbstractAction
		{
			public ShowLegQuotesAction()
			{
				super();
		        
	    		putValue(AbstractAction.NAME, "Show Leg Quotes");
		    }
		
	 		public void actionPerformed(ActionEvent e)	
	 		{
	 			prefs.setShowLegQuotes(!prefs.isShowLegQuotes());
	 			updateShowLegQuotes(prefs.isShowLegQuotes());
	 		}
		}
		 
		private class ShowActivationRuleAction extends AbstractAction
		{
			public ShowActivationRuleAction()
			{
				super();
		        
	    		putValue(AbstractAction.NAME, "Show Activation Rule");
		    }
		
	 		public void actionPerformed(ActionEvent e)	
	 		{
	 			prefs.setShowActivationRule(!prefs.isShowActivationRule());
	 			updateShowActivationRule(prefs.isShowActivationRule());
	 		}
		}
		
		private class ShowNotionalAction extends AbstractAction
		{
			public ShowNotionalAction()
			{
				super();
		        
	    		putValue(AbstractAction.NAME, "Show Quantity Calculator");
		    }
		
	 		public void actionPerformed(ActionEvent e)	
	 		{
	 			prefs.setShowCalculator(!prefs.isShowCalculator());
	 			updateShowCalculator(prefs.isShowCalculator());
				// Showing or hiding the calculator also reapplies the leg view style.
				PairsTicket.this.setViewStyle(prefs.getLegViewStyle());
	 		}
		}
		
		public void actionPerformed(ActionEvent e)
		{
			Object src = e.getSource();
			
			if(src == showWhatMenuButton)
			{
				// The popup opens just below the button, at a y offset equal to the button's
				// height.
				popupMenu.show(showWhatMenuButton, 0, showWhatMenuButton.getHeight());
			}
		}
	}

	private class ClearingBkrPanel extends JPanel
	{
		public final static String CLR_BKR_STRING = "ClrBkr";
		/**
		 * This initializer runs when ClearingBkrPanel is constructed, so pairsToolBar must already
		 * be set by then or construction throws. Leg 1 reuses the toolbar's own clearing broker
		 * panel, while leg 2 gets a panel of its own.
		 */
		private final ClearingBrokerPanel leg1ClrBkrPanel =
			pairsToolBar.getClearingBrokersPanel();
		private final ClearingBrokerPanel leg2ClrBkrPanel = new ClearingBrokerPanel();
		private String lastClrBkrLeg1 = null;
		private String lastClrBkrLeg2 = null;

		ClearingBkrPanel()
		{
			super();
			initComponents();
			setComponentNames();
		}

		public void updateStateForTicketType()
		{
			// Clearing brokers can only be edited on a new ticket, never on a change ticket.
			setClrBkrEnabled(!PairsTicket.this.isChangeTicket());
		}

		private void initComponents()
		{
			leg1ClrBkrPanel.getClearingBrokerComboBox().addItemListener(
				new ItemListener()
				{
					public void itemStateChanged(ItemEvent e)
					{
						try
						{
							// This remembers the last non-null selection, so clearing the combo
							// does not erase it. A NullPointerException during this update is
							// ignored.
							String anum = getSelectedClrBkr(0);
							if(anum != null)
								lastClrBkrLeg1 = anum;
						}
						catch(NullPointerException exc)
						{
							;
						}
					}
				}
			);

			leg2ClrBkrPanel.getClearingBrokerComboBox().addItemListener(
					new ItemListener()
					{
						public void itemStateChanged(ItemEvent e)
						{
							try
							{
								String anum = getSelectedClrBkr(1);
								if(anum != null)
									lastClrBkrLeg2 = anum;
							}
							catch(NullPointerException exc)
							{
								;
							}
						}
					}
				);
		}

		private void setComponentNames()
		{
			leg1ClrBkrPanel.getClearingBrokerComboBox().setName("combo.clrBkr.leg1");
			leg2ClrBkrPanel.getClearingBrokerComboBox().setName("combo.clrBkr.leg2");
		}

		public void setClrBkrEnabled(boolean value)
		{
			leg1ClrBkrPanel.setClearingBrokerEnabled(value);
			leg2ClrBkrPanel.setClearingBrokerEnabled(value);
		}
		
		public JComboBox getClearingBrokerCombo(int legIndex)
		{
			if(legIndex == 0)
			{
				return leg1ClrBkrPanel.getClearingBrokerComboBox();
			}
			else
			{
				return leg2ClrBkrPanel.getClearingBrokerComboBox();
			}
		}
		
		public JLabel getClrBrokerLbl(int legIndex)
		{
			if(legIndex == 0)
			{
				// The toolbar's own label is removed from its parent so it is not shown twice.
				// Both legs then get a fresh "ClrBkr" label.
				JLabel oldLbl = pairsToolBar.getClearingBrokersPanel().getClearingBrokerLabel();
				if(oldLbl.getParent() != null)
				{
					oldLbl.getParent().remove(oldLbl);
				}
				
				return new InsetLabel(CLR_BKR_STRING);
			}
			else
			{
				return new InsetLabel(CLR_BKR_STRING);
			}
		}

		public String getSelectedClrBkr(int legIndex)
		{
			Object clrBkr = null;
			
			try
			{
				if(legIndex == 0)
				{
					clrBkr = leg1ClrBkrPanel.getSelectedClearingBroker();
				}
				else
				{
					clrBkr = leg2ClrBkrPanel.getSelectedClearingBroker();
				}
			}
			catch(Exception e)
			{
				error("Selecting account leg " + legIndex, e);
			}

			// Only a String selection is returned. Any other selected object, or a failed lookup,
			// gives null.
			if(clrBkr instanceof String)
			{
				return clrBkr.toString();
			}
			else
			{
				return null;
			}
		}
		
		public String getLeg1ClrBkr()
		{
			String clrBkr = null;
			
			Object obj = getSelectedClrBkr(0);
			if(obj instanceof String)
			{
				clrBkr = (String)obj;
			}

			return clrBkr;
		}

		public String getLeg2ClrBkr()
		{
			String clrBkr = null;
			
			Object obj = getSelectedClrBkr(1);
			if(obj instanceof String)
			{
				clrBkr = (String)obj;
			}

			return clrBkr;
		}

		public void dispose()
		{
		}

		public void setClearingBroker(String clrBkr, int legIndex)
		{
			// A null broker and any leg index other than 0 or 1 are ignored. The getters, by
			// contrast, treat every non-zero index as leg 2.
			if(legIndex == 0 && clrBkr != null)
			{
				leg1ClrBkrPanel.setSelectedClearingBroker(clrBkr);
			}
			else if(legIndex == 1 && clrBkr != null)
			{
				leg2ClrBkrPanel.setSelectedClearingBroker(clrBkr);
			}
		}

		public void updateClearingBrokers(final SymbolData sd, final int legIndex)
		{
			new InvokeLater()
			{
				public void run()
				{
					if (legIndex == 0)
					{
						// With no symbol data, exchange code 0 is passed on.
						int exchangeCode = 0;
						if (sd != null)
						{
							exchangeCode = sd.getExchangeInt();
						}
						leg1ClrBkrPanel.updateClearingBrokers(accountPanel.getLeg1Account(), false, exchangeCode);
						// With no algo destination, null is passed as the default broker
						// destination.
						String destination = getAlgoDestination() == null ? null : getAlgoDestination().getName();
						leg1ClrBkrPanel.setDefaultClearBroker(destination);
					}
					else
					{
						int exchangeCode = 0;
						if (sd != null)
						{
							exchangeCode = sd.getExchangeInt();
						}
						leg2ClrBkrPanel.updateClearingBrokers(accountPanel.getLeg2Account(), false, exchangeCode);
						String destination = getAlgoDestination() == null ? null : getAlgoDestination().getName();
						leg2ClrBkrPanel.setDefaultClearBroker(destination);
					}
				}
			}.invoke();
		}
	}

	private class SettleTypePanel extends JPanel
	{
		public final static String SETTLE_TYPE_STRING = "SettleType";
		private final EnumComboBox leg1SettleTypeCombo = new EnumComboBox<SettlementType>(SettlementType.class,true);
		private final EnumComboBox leg2SettleTypeCombo = new EnumComboBox<SettlementType>(SettlementType.class,true);
		private SettlementType lastSettleTypeLeg1 = null;
		private SettlementType lastSettleTypeLeg2 = null;

		SettleTypePanel()
		{
			super();
			initComponents();
			setComponentNames();
		}

		public void updateStateForTicketType()
		{
			// Settlement types can only be edited on a new ticket, never on a change ticket.
			setSettleTypeEnabled(!PairsTicket.this.isChangeTicket());
		}

		private void initComponents()
		{
			leg1SettleTypeCombo.addItemListener(
				new ItemListener()
				{
					public void itemStateChanged(ItemEvent e)
					{
						try
						{
							SettlementType type = getSelectedSettleType(0);
							if(type != null)
								lastSettleTypeLeg1 = type;
						}
						catch(NullPointerException exc)
						{
							;
						}
					}
				}
			);

			leg2SettleTypeCombo.addItemListener(
					new ItemListener()
					{
						public void itemStateChanged(ItemEvent e)
						{
							try
							{
								SettlementType type = getSelectedSettleType(1);
								if(type != null)
									lastSettleTypeLeg2 = type;
							}
							catch(NullPointerException exc)
							{
								;
							}
						}
					}
				);
		}

		private void setComponentNames()
		{
			leg1SettleTypeCombo.setName("combo.settleType.leg1");
			leg2SettleTypeCombo.setName("combo.settleType.leg2");
		}

		public void setSettleTypeEnabled(boolean value)
		{
			leg1SettleTypeCombo.setEnabled(value);
			leg2SettleTypeCombo.setEnabled(value);
		}
		
		public EnumComboBox getSettleTypeCombo(int legIndex)
		{
			if(legIndex == 0)
			{
				return leg1SettleTypeCombo;
			}
			else
			{
				return leg2SettleTypeCombo;
			}
		}
		
		public JLabel getSettleTypeLbl(int legIndex)
		{
			return new InsetLabel(SETTLE_TYPE_STRING);
		}
		
		public SettlementType getSelectedSettleType(int legIndex)
		{
			Object settleType = null;
			try
			{
				if(legIndex == 0)
				{
					settleType = leg1SettleTypeCombo.getSelectedItem();
				}
				else
				{
					settleType = leg2SettleTypeCombo.getSelectedItem();
				}
			}
			catch(Exception e)
			{
				error("Selecting settle type leg " + legIndex, e);
			}
			// A selection that is not a SettlementType, such as an empty one, gives null.
			if(settleType instanceof SettlementType)
			{
				return (SettlementType)settleType;
			}
			return null;
		}
		
		public SettlementType getLeg1SettleType()
		{
			return getSelectedSettleType(0);
		}

		public SettlementType getLeg2SettleType()
		{
			return getSelectedSettleType(1);
		}
		
		public void dispose()
		{
		}

		public void setSettleType(SettlementType settleType, int legIndex)
		{
			if(legIndex == 0 && settleType != null)
			{
				leg1SettleTypeCombo.setSelectedItem(settleType);
			}
			else if(legIndex == 1 && settleType != null)
			{
				leg2SettleTypeCombo.setSelectedItem(settleType);
			}
		}
	}	
	
	private class AccountPanel extends JPanel
	{
		public final static String ACCOUNT_STRING = "Acct";
		/**
		 * As with the clearing broker panel, pairsToolBar must be set before AccountPanel is
		 * built. Leg 1 shares the toolbar's account combo, so listeners added here also fire for
		 * selections made in the toolbar.
		 */
		private final AccountComboBox leg1AccountCombo = pairsToolBar.getAccountComboBox();
		private final AccountComboBox leg2AccountCombo = new AccountComboBox(false);
		private int lastAccountNumberLeg1 = -1;
		private int lastAccountNumberLeg2 = -1;

		AccountPanel()
		{
			super();
			initComponents();
			setComponentNames();
		}

		public AccountComboBox getAccountCombo(int legIndex)
		{
			if(legIndex == 0)
			{
				return leg1AccountCombo;
			}
			else
			{
				return leg2AccountCombo;
			}
		}
		
		public JLabel getAccountLbl(int legIndex)
		{
			if(legIndex == 0)
			{
				// The toolbar's account label is removed from its parent, and a new "Acct" label
				// takes its place on both legs.
				JLabel oldLbl = pairsToolBar.getAccountLabel();
				if(oldLbl.getParent() != null)
				{
					oldLbl.getParent().remove(oldLbl);
				}

				return new InsetLabel(ACCOUNT_STRING);
			}
			else
			{
				return new InsetLabel(ACCOUNT_STRING);
			}
		}

		/**
		 * Returns -1 when the item is not an OEMessageAccount or its number cannot be read.
		 * Callers treat -1 as no account.
		 */
		private int getAccountNumber(Object obj)
		{
			int accountNumber = -1;

			if(obj instanceof OEMessageAccount)
			{
				try
				{
					accountNumber = ((OEMessageAccount)obj).getAccountNumber();
				}
				catch (Exception e)
				{
					// account unusable
				}
			}

			return accountNumber;

		}

		public int getSelectedAccountNumber(int legIndex)
		{
			try
			{
				// In single-account mode both leg indexes read the leg 1 combo, so leg 2 always
				// reports leg 1's account number.
				if(legIndex == 0 || !isMultiAccount.get())
				{
					return getAccountNumber(leg1AccountCombo.getSelectedItem());
				}
				else
				{
					return getAccountNumber(leg2AccountCombo.getSelectedItem());
				}
			}
			catch(Exception e)
			{
				error("Selecting account leg " + legIndex, e);
			}

			return -1;
		}

		public void setAccountEnabled(boolean value)
		{
			leg1AccountCombo.setEnabled(value);
			leg2AccountCombo.setEnabled(value);
		}

		private void initComponents()
		{
			leg1AccountCombo.addItemListener(
				new ItemListener()
				{
					public void itemStateChanged(ItemEvent e)
					{
						try
						{
							int anum = getSelectedAccountNumber(0);
							if(anum != -1)
								lastAccountNumberLeg1 = anum;
							updateClrBkrs(0);
							// In single-account mode, leg 2 follows leg 1, so its remembered
							// number and clearing brokers are refreshed from leg 1's choice.
							if(!isMultiAccount.get())
							{
								updateLeg2AccountCombo();
							}
						}
						catch(NullPointerException exc)
						{
							;
						}
					}
				}
			);
			leg2AccountCombo.addItemListener(
					new ItemListener()
					{
						public void itemStateChanged(ItemEvent e)
						{
							updateLeg2AccountCombo();
						}

					}
				);
			// Leg 2 is editable and starts on the blank entry until an account is chosen.
			leg2AccountCombo.setEditable(true);
			leg2AccountCombo.insertBlankAccount();
			leg2AccountCombo.selectBlankAccount();
		}
		
		private void updateLeg2AccountCombo()
		{
			try
			{
				int anum = getSelectedAccountNumber(1);
				if(anum != -1)
					lastAccountNumberLeg2 = anum;
				updateClrBkrs(1);
			}
			catch(NullPointerException exc)
			{
				;
			}
		}

		private void setComponentNames()
		{
			leg1AccountCombo.setName("combo.account.leg1");
			leg2AccountCombo.setName("combo.account.leg2");
		}

		public OEMessageAccount getLeg1Account()
		{
			OEMessageAccount account = null;
			
			Object obj = leg1AccountCombo.getSelectedItem();
			if(obj instanceof OEMessageAccount)
			{
				account = (OEMessageAccount)obj;
			}

			return account;
		}

		public OEMessageAccount getLeg2Account()
		{
			// With one account, leg 2 always uses leg 1's account.
			if(isMultiAccount.get())
			{
				OEMessageAccount account = null;
				
				Object obj = leg2AccountCombo.getSelectedItem();
				if(obj instanceof OEMessageAccount)
				{
					account = (OEMessageAccount)obj;
				}
	
				return account;
			}
			else
			{
				return this.getLeg1Account();
			}
		}


		public void dispose()
		{
		}

		public void setAccountNumber(int accountNumber, int legIndex)
		{
			// -1 means no account, so it never changes the selection.
			if(legIndex == 0 && accountNumber != -1)
			{
				leg1AccountCombo.setSelectedAccount(accountNumber);
			}
			else if(legIndex == 1 && accountNumber != -1)
			{
				// In single-account mode the number passed in is not used. Leg 2 simply mirrors
				// whatever leg 1 has selected.
				if(isMultiAccount.get())
				{
					leg2AccountCombo.setSelectedAccount(accountNumber);
				}
				else
				{
					leg2AccountCombo.setSelectedItem(leg1AccountCombo.getSelectedItem()); 
				}
			}
		}

		/**
		 * Reloads both account drop down lists from the server's account collection.
		 */
		public void updateAccounts()
		{
			new InvokeLater()
			{
				@Override
				public void run()
				{
					// wrap this action in an action listener variable so that as the items are moved in the combo box the listener is not fired
					boolean prevLeg1 = leg1AccountCombo.setIgnoreActionListeners(true);    //force listener not to be used
					boolean prevLeg2 = leg2AccountCombo.setIgnoreActionListeners(true);    //force listener not to be used

					// These are copied before the lists are reloaded, because the item listeners
					// overwrite the lastAccountNumber fields whenever a combo's selection changes.
					int prevAccountNumLeg1 = lastAccountNumberLeg1;
					int prevAccountNumLeg2 = lastAccountNumberLeg2;

					List<OEMessageAccount> accountList = OEServerConnection.getAccountCollection().getAccountListMinusReadOnly();

					StringOut.println(47, "Number of OE Accounts received = " + accountList.size());

					leg1AccountCombo.setData(accountList, false);
					leg1AccountCombo.insertBlankAccount();
					leg2AccountCombo.setData(accountList, false);
					leg2AccountCombo.insertBlankAccount();

					// A new ticket whose toolbar asks for a blank account starts with both legs
					// blank. A change ticket always gets its earlier accounts put back.
					if (pairsToolBar.isBlankOutAccount() && !PairsTicket.this.isChangeTicket()) //blank out the account on a new ticket
					{
						leg1AccountCombo.selectBlankAccount();
						leg2AccountCombo.selectBlankAccount();
					}
					else
					{
						if (prevAccountNumLeg1 != -1) //put back the value set before
						{
							setAccountNumber(prevAccountNumLeg1, 0);
						}

						if (prevAccountNumLeg2 != -1) //put back the value set before
						{
							setAccountNumber(prevAccountNumLeg2, 1);
						}

					}

					// This restores the flags as they were, not plain false, so a caller that had
					// already set them keeps its setting.
					leg1AccountCombo.setIgnoreActionListeners(prevLeg1); //reset the listener status
					leg2AccountCombo.setIgnoreActionListeners(prevLeg2); //reset the listener status
				}
			}.invoke();
		}
	}		
}
