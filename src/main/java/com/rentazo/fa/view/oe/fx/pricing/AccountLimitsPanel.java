/*
 * Shows every account that is not read-only in a sortable table with its company, current volume,
 * transaction and limit amounts and tier, and lets an administrator edit the amounts and tier and
 * send the edited accounts to the server. refreshAccounts rebuilds the rows from the server's
 * account collection and returns the distinct companies, hiding the company column when there is
 * only one. Edits change only the AccountRow fields; save compares each row with its message
 * through isDirty and sends the rows that differ. handleVolumeUpdate patches the volume cell from
 * incoming messages and animates it, and reassignAccountTiers renames a tier on matching rows and
 * sends each one at once.
 */
package com.rentazo.fa.view.oe.fx.pricing;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.view.common.ui.xtable.RenditorFactory;
import com.rentazo.fa.view.common.ui.xtable.XTable;
import com.rentazo.fa.view.common.ui.xtable.XTableColumn;
import com.rentazo.fa.view.common.ui.xtable.XTableModel;
import com.rentazo.fa.view.common.ui.xtable.XTableRenditor;
import com.rentazo.fa.view.common.ui.xtable.XTableRowMessage;
import com.rentazo.fa.view.oe.fx.ui.ButtonPanel;
import com.rentazo.fa.view.oe.fx.ui.DefaultXTableRowSorter;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

public class AccountLimitsPanel extends JPanel
{
	private static final String SAVE = "Save";
    public static final String COMP_NAME = "Company";
    public static final String ACCT_NAME = "Account";
    public static final String MAX_TXN = "Max Txn";
    public static final String HARD_LIMIT = "Hard Limit";
    public static final String SOFT_LIMIT = "Soft Limit";
    public static final String CURR_VOLUME = "Current Volume";
    public static final String TIER = "Tier";
     
	/**
	 * Each column pairs a heading with an OE field id; setValueAt reads that id back through
	 * getOeFieldId to choose which amount to store, so a column's id must match the one read in
	 * AccountRow.
	 */
	private final XTableColumn[] columns = {
		new XTableColumn(COMP_NAME, 4353, new XTableRenditor(SwingConstants.LEFT))
		, new XTableColumn(ACCT_NAME, 145, new XTableRenditor(SwingConstants.LEFT))
		, new XTableColumn(CURR_VOLUME, 1297, RenditorFactory.getAmountRenditor())
		, new XTableColumn(MAX_TXN, 14142, RenditorFactory.getAmountRenditor())
		, new XTableColumn(HARD_LIMIT, 14140, RenditorFactory.getAmountRenditor())
		, new XTableColumn(SOFT_LIMIT, 14141, RenditorFactory.getAmountRenditor())
		, new XTableColumn(TIER, 14143)
	};
	
	FXPricingView view;
	XTable table;
	XTableModel<AccountRow> model;

	ButtonPanel btnPanel;
	TableColumn companyColumn;
	/**
	 * Records whether companyColumn is currently in the column model, so setCompanyColumnVisible
	 * adds or removes it at most once per change of company count.
	 */
	boolean isCompanyColumnVisible = true;
	
	/**
	 * Appended to the caller's layout name so this table's layout is saved and loaded under its
	 * own key.
	 */
	private static final String LID = ".account";	// layout id for saving/loading
	
	public AccountLimitsPanel(FXPricingView view)
	{
		super();
		this.view = view;
		model = new XTableModel<AccountRow>(columns);
		table = new XTable(model);
		table.setAutoCreateRowSorter(true);
		// Called after setAutoCreateRowSorter, so this sorter replaces the one created
		// automatically.
		table.setRowSorter(new DefaultXTableRowSorter(model));
		// The first column is captured while it is still present, so the same TableColumn object
		// can be put back after setCompanyColumnVisible removes it.
		companyColumn = table.getColumnModel().getColumn(0);
		
		setLayout(new BorderLayout());
		add(table.getAnimatedScrollPaneLayer(), BorderLayout.CENTER);
		
		String[] buttons = { SAVE };
		ActionListener buttonActionListener = new ActionListener() 
		{
			public void actionPerformed(ActionEvent event) 
			{
				if (event.getActionCommand().equals(SAVE))
				{
					save();
				}
			}
		};
		btnPanel = new ButtonPanel(buttonActionListener, buttons);
		add(btnPanel, BorderLayout.SOUTH);
		// Sets the initial enabled state and tooltip from the connection as it stands when the
		// panel is built.
		enableSaveButton();
	}
	
	public void saveLayout(String name, SettingsData layout)
	{
		Log.put(this, 3L, "save layout= " + name + LID);
		table.saveLayout(name + LID, layout);
	}

	public void loadLayout(String name, SettingsData layout)
	{
		Log.put(this, 3L, "load layout= " + name + LID);
		table.loadLayout(name + LID, layout);
	}
	
	public void dispose()
	{
		Log.put(this, 6L, "disposed");
	}

	
	public void setOEConnected(boolean isOEConnected)
	{
		Log.put(this, 1L, "oe connected= " + isOEConnected);
		// Rows are cleared only on disconnect; on reconnect they stay empty until refreshAccounts
		// runs again.
		if (!isOEConnected)
		{
			model.deleteAll();
			model.fireTableDataChanged();
		}
		enableSaveButton();
	}
	
	private void enableSaveButton()
	{
		boolean isEnabled = OEServerConnection.isConnected();
		String toolTip = null; 
		// The tooltip is set only when connected without administrator rights; when disconnected
		// the button is disabled with no tooltip.
		if (isEnabled && ! OEServerConnection.getConnectedMessage().isAdministrator())
		{
			isEnabled = false;
			toolTip = "Administrator privilege required to save changes to company and account data.";
		}
		btnPanel.getButton(SAVE).setEnabled(isEnabled);
		btnPanel.getButton(SAVE).setToolTipText(toolTip);
	}
        
	public List<Company> refreshAccounts()
	{
        // Even if model maintains a separate list of accounts, it should be cleared 
		// since accounts can be deleted.
		List<Company> companyNames = new ArrayList<Company>();
		// Clearing first means accounts deleted on the server do not stay in the table.
		model.deleteAll();
		
		 // Get all accounts that are not read-only
        List<OEMessageAccount> accountList = OEServerConnection.getAccountCollection().getAccountListMinusReadOnly();
		for (OEMessageAccount acct : accountList) 
		{
			AccountRow row = new AccountRow(acct);
			model.addRow(row);

			Long id = acct.getLongValue(4354);
			String name = acct.getString(4353);
			Company company = new Company(id, name);

			// contains uses Company.equals, which compares ids only, so companies come back in
			// first-seen order and a repeated id keeps the first name seen.
			if (!companyNames.contains(company))
            {
            		companyNames.add(company);
            }
		}
		
		setCompanyColumnVisible(companyNames.size());
		return companyNames;
	}
	
	/**
	 * Only counts above one or exactly one change anything; a count of zero leaves the column as
	 * it is.
	 */
	private void setCompanyColumnVisible(int companyCount)
	{
		if (companyCount > 1 && !isCompanyColumnVisible)
		{
            table.getColumnModel().addColumn(companyColumn);
            int index = table.getColumnModel().getColumnIndex(companyColumn.getIdentifier());
            // addColumn appends at the end, so the column is moved back to the first position.
            table.getColumnModel().moveColumn(index, 0);
            isCompanyColumnVisible = true;
		}
		else if (companyCount == 1 && isCompanyColumnVisible) 
		{
            table.getColumnModel().removeColumn(companyColumn);
            isCompanyColumnVisible = false;
		}
		
	}
	
	private void save()
	{
		// Only rows whose editable values differ from their message are sent; the dialog is shown
		// even when no row was sent.
		for (AccountRow acct : model.getRows())
		{
			if (acct.isDirty())
			{
				sendAccountUpdate(acct);
			}
		}
		JOptionPane.showMessageDialog(btnPanel.getButton(SAVE), "Users must logout then login for changes to take effect.\r\nIt may take several minutes for the Quote Service to detect changes.");
	}


	public void reassignAccountTiers(long companyId, String oldName, String newName)
	{
		if (oldName == null || oldName.isEmpty())
		{
			throw new IllegalArgumentException("Old name cannot be blank");
		}
		
		if (newName == null || newName.isEmpty())
		{
			// A blank new name falls back to "DEFAULT".
			newName = "DEFAULT";
		}
		Log.put(this, 4L, "\r\nRe-assigning accounts from tier: " + oldName + " to: " + newName);
				
		int rowIndex = 0;
		// Rows are sent one by one as they match, without waiting for save; rowIndex counts
		// positions in getRows, used as the model row.
		for (AccountRow acct : model.getRows())
		{
			if (companyId == acct.companyId && oldName.equals(acct.tier))
			{
				acct.tier = newName;
				sendAccountUpdate(acct);
				// 6 is the Tier column's position in columns.
				model.fireTableCellUpdated(rowIndex, 6);
			}
			rowIndex++;
		}
	}


	private void sendAccountUpdate(AccountRow acct)
	{
		// The row's own message is changed in place: its type is set and the four editable fields
		// are overwritten with the row's current values before sending, so later isDirty checks
		// compare against what was sent.
		OEMessage message = acct.getMessage();
		message.setType(new OEFieldLong(72, 14336));
		message.replaceField(new OEFieldDouble(14142, acct.maxTxn.doubleValue()));
		message.replaceField(new OEFieldDouble(14140, acct.hardLimit.doubleValue()));
		message.replaceField(new OEFieldDouble(14141, acct.softLimit.doubleValue()));
		message.replaceField(new OEFieldString(14143, acct.tier));
		
		Log.msg(this, "Sending account update -----------------", message);
		OEServerConnection.sendMessage(message);

	}
	
    public long handleVolumeUpdate(OEMessage msg)
    {
    	// -1 is returned when the message lacks the account or volume field or the account has no
    	// row; a row's company id is returned even when the volume did not change.
    	long companyId = -1;
		Long acct = msg.getLongValue(60);
		OEField volField = msg.findField(1297);
		if (acct != null && volField != null)
		{
			String text = " -- acct not displayed";
	 		AccountRow acctRow = model.getRowById(acct);
	 		if (acctRow != null)
	 		{
	 			text = " -- unchanged";
	 			OEField prev = acctRow.getMessage().findField(1297);
	 			// Differences of 0.001 or less count as unchanged, e.g. 1000.0005 against 1000.0
	 			// leaves the cell alone.
	 			if (Math.abs(volField.getDataAsDouble() - prev.getDataAsDouble()) > 0.001)
	 			{
	 				acctRow.getMessage().replaceField(volField);
	 				// getRowIndex is used as a view row: it is converted to the model row for the
	 				// change event and passed as is for the animation.
	 				int mRow = table.convertRowIndexToModel(acctRow.getRowIndex());
	 				int mCol = model.getColumn(CURR_VOLUME).getColIndex();
					model.fireTableCellUpdated(mRow, mCol);	
					
					table.setCellToAnimate(acctRow.getRowIndex(), table.convertColumnIndexToView(mCol), 2);
					text = " -- cell updated " + mRow + ", " + mCol;
	 			}
	 			companyId = acctRow.companyId;
	 		}
			Log.put(this, 10L, "account " + acct + ", trading volume: " + volField.getDisplayString() + text);
		}
		return companyId;
    }
	
	/**
	 * Keeps editable copies of the limits and tier apart from the wrapped message; edits change
	 * only these copies until sendAccountUpdate writes them into the message.
	 */
	class AccountRow extends XTableRowMessage
	{
		long anumber;
		String displayName;
		long companyId;
		Double maxTxn;
		Double hardLimit;
		Double softLimit;
		String tier;
		
		public AccountRow(OEMessage msg)
		{
			super(msg);
			anumber = msg.getLongValue(60);
			displayName = msg.getString(145);
			// When the account's display name is absent or empty, another string field of the
			// message is shown instead.
			if (displayName == null || displayName.toString().isEmpty())
			{
				displayName = getMessage().getString(24);
			}
			companyId = msg.getLongValue(4354);
			maxTxn = msg.getDoubleValue(14142);
			hardLimit = msg.getDoubleValue(14140);
			softLimit = msg.getDoubleValue(14141);
			tier = msg.getString(14143);
		}

		@Override
		public boolean isCellEditable(XTableColumn col)
		{
			// Max Txn, Hard Limit, Soft Limit and Tier are editable
			if (col.isNamed(COMP_NAME) || col.isNamed(ACCT_NAME) || col.isNamed(CURR_VOLUME))
			{
				return false;
			}
			else
			{
				return true;
			}
		}
		
		@Override
		public Object getRowId()
		{
			// The account number is the row id, which handleVolumeUpdate looks up through
			// getRowById.
			return anumber;
		}
		
		@Override
		public Object getValueAt(XTableColumn col)
		{
			if (col.isNamed(ACCT_NAME))
			{
				return displayName;
			}
			else if (col.isNamed(MAX_TXN))
			{
				// The amount columns show the row's edited values rather than the message's;
				// company and volume fall through to super.
				return FXPricingView.displayFormat2.format(maxTxn);
			}
			else if (col.isNamed(HARD_LIMIT))
			{
				return FXPricingView.displayFormat2.format(hardLimit);
			}
			else if (col.isNamed(SOFT_LIMIT))
			{
				return FXPricingView.displayFormat2.format(softLimit);
			}
			else if (col.isNamed(TIER))
			{
				return tier == null ? "" : tier;
			}
			
			return super.getValueAt(col);
		}
		
		@Override
		public void setValueAt(Object aValue, XTableColumn col) {			
	        // Upper-casing lets "m"/"k" suffixes and tier names match case-insensitively. A tier
	        // is stored as spelled in the popup list.
	        String str = aValue.toString().trim().toUpperCase();
			
			// Amounts may be typed with a suffix; text that displayFormat2 cannot parse returns
			// early and keeps the old value.
			if (col.isNamed(MAX_TXN) || col.isNamed(HARD_LIMIT) || col.isNamed(SOFT_LIMIT))
			{
				// The suffix scales the parsed number, e.g. "5M" becomes 5000000 and "250K" becomes
				// 250000.
				double multiplier = 1;
				if (str.endsWith("M") && ((col.isNamed(MAX_TXN) || col.isNamed(HARD_LIMIT) || col.isNamed(SOFT_LIMIT))))
						
				{
					str = str.substring(0, str.length() - 1);
					multiplier = 1000000;
				}
				else if (str.endsWith("K") && ((col.isNamed(MAX_TXN) || col.isNamed(HARD_LIMIT) || col.isNamed(SOFT_LIMIT))))
				{
					str = str.substring(0, str.length() - 1);
					multiplier = 1000;
				}
				
				Double newValue;
				try 
				{
					newValue = FXPricingView.displayFormat2.parse(str).doubleValue() * multiplier;
				} catch (ParseException e) 
				{
					return;
				}
				
				// Chooses the field by the column's OE field id, so it relies on the ids given in
				// columns.
				switch(col.getOeFieldId())
				{
				case 14142:
					maxTxn = newValue;
					break;
				case 14140:
					hardLimit = newValue;
					break;
				case 14141:
					softLimit = newValue;
					break;
				}
			}
			else if (col.isNamed(TIER))
			{
				// The typed tier is matched case-insensitively against the popup choices; with no
				// match the tier becomes an empty string rather than keeping its old value.
				String array[] = getPopupHelp(col);
				String matched = "";
				for (String astr : array)
				{
					if (astr.toUpperCase().equals(str))
					{
						matched = astr;
						break;
					}
				}
				tier = matched;
			}
			
		}


		@Override
		public String[] getPopupHelp(XTableColumn col) 
		{
			String array[] = null;
			
			if (col.isNamed(TIER))
			{
				// Choices come from the company of the table's currently selected row, converted
				// to a model index; other columns return null.
				AccountRow row = model.getRow(table.convertRowIndexToModel(table.getSelectedRow()));
				Long companyID = row.getMessage().getLongValue(4354);
				array = view.getTierNames(companyID);
				// Empty names sort first, then "DEFAULT", then the rest in natural order, e.g.
				// {"B", "DEFAULT", "", "A"} becomes "", "DEFAULT", "A", "B".
				Arrays.sort(array, new Comparator<String>()
				{
	                @Override
					public int compare(String o1, String o2) 
                    {
	                    if (o1.isEmpty())
	                    {
	                    	return -1;
	                    }
	                    else if (o2.isEmpty())
	                    {
	                    	return 1;
	                    }
	                    else if (o1.equals("DEFAULT"))
	                    {
	                    	return -1;
	                    }
	                    else if (o2.equals("DEFAULT"))
	                    {
	                    	return 1;
	                    }
	                    else
	                    {
	                    	return o1.compareTo(o2);
	                    }
                }});
			}
			
			return array;
		}
		
		public boolean isDirty()
		{
			// Amounts within 0.0001 of the message value count as unchanged.
			if (Math.abs(maxTxn - this.getMessage().getDoubleValue(14142)) > 0.0001)
			{
				return true;
			}
			if (Math.abs(hardLimit - this.getMessage().getDoubleValue(14140)) > 0.0001)
			{
				return true;
			}
			if (Math.abs(softLimit - this.getMessage().getDoubleValue(14141)) > 0.0001)
			{
				return true;
			}

			// A null tier is never counted as a change.
			if (tier != null && ! tier.equals(this.getMessage().getString(14143)))
			{
				return true;
			}
			
			return false;
		}
		
	}


}
