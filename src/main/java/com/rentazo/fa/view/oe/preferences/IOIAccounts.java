/*
 * Builds a preference panel where the user picks the accounts used for IOI data and sets the IOI
 * notification options. Every value is loaded from the order entry defaults at construction and
 * written back in saveToOEDefaults. Accounts move from an available-accounts tree into a selected
 * list through the arrow buttons, which call addItemsToDestination and removeItemsFromSource, the
 * same DNDListener methods handed to the drag-and-drop handler. The tree reports picks through
 * accountChanged, which inserts accounts into the list, and updateSelectedAccounts sends the
 * list's display names back to the tree. The enhanced-dialog check box gates the IOI type boxes
 * and the leaves amount through enableCheckBoxes.
 */
package com.rentazo.fa.view.oe.preferences;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageAccountGroup;
import com.rentazo.fa.data.oe.OEMessageAccountRoot;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.data.oe.pending.OEPendingSymbolFilter;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.DNDListener;
import com.rentazo.fa.view.DNDTransferHandler;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.OEAccountTreeInterface;
import com.rentazo.fa.view.oe.OEAccountTreeView;
import com.rentazo.fa.view.oe.helpers.AccountDNDList;
import com.rentazo.fa.view.oe.renderers.AllAccountRenderer;
import com.rentazo.fa.view.preferences.PreferencePanel;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

/**
 * Preference panel selecting the accounts used for IOI data, with an
 * "Available Accounts" tree and a "Selected Accounts" list, plus the
 * IOI notification settings.
 */
public class IOIAccounts extends PreferencePanel
                   implements OEAccountTreeInterface, ActionListener, DNDListener {

	private static final ResourceHandler RH1 =
		ResourceManager.getResourceHandler("com.rentazo.fa.resources.SelectFieldsBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

	/**
	 * These localized strings double as the arrow buttons' action commands, and actionPerformed
	 * matches on them, so the two must stay distinct.
	 */
	private static final String REMOVE = RH1.getString("Remove_String");
    private static final String ADD = RH1.getString("Add_String");
	
	/**
	 * Bundle for the panel title and the two column headings.
	 */
	private static final ResourceHandler ioiBundle = ResourceManager.getResourceHandler("com.rentazo.fa.view.ioi.IOIBundle",
			IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

	private static final String PANEL_TITLE = ioiBundle.getString("IOI_Accounts_Tab");
	private static final String AVAIL_ACCOUNTS = ioiBundle.getString("IOI_Available_Accounts");
	private static final String SELECTED_ACCOUNTS = ioiBundle.getString("IOI_Selected_Accounts");
    private static final String TAB_NAME = "IOI";

    private Icon RIGHT_ICON = ViewDefaults.getMoveRightImageIcon();
    private Icon LEFT_ICON =  ViewDefaults.getMoveLeftImageIcon();

	/**
	 * Tree of available accounts; it calls back into this panel as its OEAccountTreeInterface.
	 */
	private OEAccountTreeView zacctTreeView = null;
	/**
	 * List of selected accounts; the order of its model is the order saved to
	 * ioi.data.accounts.list.
	 */
	private AccountDNDList zacctDNDList = null;
	private JCheckBox cbMyUserOnly;
	private JCheckBox cbEnhancedIOIDialog;

	private JCheckBox ioiTypeBroker;

	private JCheckBox ioiTypeActionable;

	private JCheckBox ioiTypeWeb;

	private NumberField orderLeavesAmount;

	/**
	 * Name of the global currency, shown in the label of the leaves amount field.
	 */
	private String defaultSelectedCurrency;

	public IOIAccounts() {
    	this.setName(TAB_NAME);
    	initComponents();
    	initPreferenceSearchTags();
        this.setVisible(true);
    }

	private void initComponents() {
		this.setLayout(new MigLayout("insets 0 0 0 0, fillx"));
		// getAccountPanel must run before the defaults are applied below, because it creates
		// cbMyUserOnly; calling it later would make the setSelected on that box throw a
		// NullPointerException.
		this.add(getAccountPanel(), " growx, wrap");

        OrderEntryDefaults defaults = OESettingsData.getDefaults();
        
        cbEnhancedIOIDialog = new JCheckBox("Enable Enhanced IOI Dialog");
        cbEnhancedIOIDialog.setName("checkBox.enable.enhanced.dialog");

        ioiTypeBroker = new JCheckBox("Broker");
        ioiTypeBroker.setName("checkBox.ioi.type.broker");
        ioiTypeActionable = new JCheckBox("Actionable");
        ioiTypeActionable.setName("checkBox.ioi.type.actionable");
        ioiTypeWeb = new JCheckBox("Web");
        ioiTypeWeb.setName("checkBox.ioi.type.web");

        orderLeavesAmount = new NumberField(20);
        orderLeavesAmount.setName("textField.order.leaves.amount");
        
        // The currency key is resolved from the same defaults, then mapped to a Currency whose
        // name labels the leaves amount.
        String selectedCurrencyKey = Currencies.getGlobalCurrencyKey(defaults);
        Currency defaultCurrency = Currencies.getCurrencyByID(selectedCurrencyKey);
        defaultSelectedCurrency = defaultCurrency.getName();
        
		// Each setting has a fallback for when its key is absent: not restricted to my user,
		// enhanced dialog off, and a leaves amount of 200000.
		boolean myUserOnly = defaults.getBooleanProperty(null, "ioi.data.my.user.only", false);
		cbMyUserOnly.setSelected(myUserOnly);

		boolean doEnhanced = defaults.getBooleanProperty(null, "ioi.is.escalation.", false);
		cbEnhancedIOIDialog.setSelected(doEnhanced);
		
		int leavesAmount = defaults.getIntProperty(null, "ioi.escalation.leaves", 200000);
		orderLeavesAmount.setValue(leavesAmount);
		
		// The saved group list is a comma-separated string, and StringTokenizer skips empty
		// tokens, so the trailing comma saveToOEDefaults may write is harmless: "Broker," yields
		// just [Broker].
		List<String> ioiTypelist = new ArrayList<String>();
		String ioiTypeStr = defaults.getProperty(null, "ioi.escalation.group.list", "");
		StringTokenizer st = new StringTokenizer(ioiTypeStr, ",");
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			ioiTypelist.add(token);
		}

        // Each type box is checked only on an exact, case-sensitive token match, so a stored
        // "broker" would leave Broker unchecked.
        ioiTypeBroker.setSelected(ioiTypelist.contains("Broker")); 
        ioiTypeActionable.setSelected(ioiTypelist.contains("Actionable"));
        ioiTypeWeb.setSelected(ioiTypelist.contains("Web"));
     
        // Keeps the type boxes and the leaves amount enabled only while the enhanced dialog is
        // checked.
        cbEnhancedIOIDialog.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				enableCheckBoxes(cbEnhancedIOIDialog.isSelected());
			}
		});

        // The listener was added after the box's state was loaded, so this call sets the initial
        // enabled state explicitly.
        enableCheckBoxes(cbEnhancedIOIDialog.isSelected());
        
        JPanel panel = new JPanel(new MigLayout());
        panel.add(cbEnhancedIOIDialog, "wrap");
        panel.add(new JLabel("IOI Type"), "gapbefore 20, wrap");
        panel.add(ioiTypeBroker, "gapbefore 20, wrap");
        panel.add(ioiTypeActionable, "gapbefore 20, wrap");
        panel.add(ioiTypeWeb, "gapbefore 20, wrap");
        // With a global currency named USD the label reads "Order Leaves Amount (USD)".
        panel.add(new JLabel("Order Leaves Amount (" + defaultSelectedCurrency + ")"), "gapbefore 20");
        panel.add(orderLeavesAmount, "wrap");
        this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		panel.setBorder(ViewDefaults.getTitleBorder("IOI Notifications"));
		this.add(panel, "growx");
		
		View.changeFontStatic(this, LAFSettings.getDialogFont());
    }
	
	/**
	 * Enables or disables the escalation inputs together; the enhanced-dialog box itself always
	 * stays enabled.
	 */
	private void enableCheckBoxes(boolean enabled) {
		ioiTypeBroker.setEnabled(enabled);
        ioiTypeActionable.setEnabled(enabled);
        ioiTypeWeb.setEnabled(enabled);
        orderLeavesAmount.setEnabled(enabled);
	}

	/**
	 * Builds the account selector: the tree on the left, the arrow buttons in the middle, the
	 * selected list on the right and the my-user-only box beneath the tree.
	 */
	private JPanel getAccountPanel() {
		this.zacctTreeView = new OEAccountTreeView(this);
		this.zacctTreeView.setSendSelectedEvent(false);
		this.zacctTreeView.getTree().setName("jtree.available.accounts");
		
		this.zacctDNDList = new AccountDNDList();
		this.zacctDNDList.setAccountTreeView(zacctTreeView);
		this.zacctDNDList.setCellRenderer(new AllAccountRenderer());
		// The list starts with OEPendingSymbolFilter's default accounts, copied into a Vector for
		// the combo box model.
		List<OEMessageAccount> daccts = OEPendingSymbolFilter.getDefaultAccounts();
		this.zacctDNDList.setModel(new DefaultComboBoxModel<Object>(new Vector<Object>(daccts)));
        DNDTransferHandler dndHandler = null;
        // If the transfer handler cannot be built, the stack trace is printed and drag and drop
        // stays off, but the arrow buttons still work.
        try {
            dndHandler = new DNDTransferHandler(this);
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        }
        if (dndHandler != null) {
            zacctTreeView.setTransferHandler(dndHandler);
            zacctDNDList.setTransferHandler(dndHandler);
            zacctDNDList.setDragEnabled(true);
        }
				
	    JButton moveRight = new JButton(RIGHT_ICON);
		moveRight.setName("button.move.right");
	    JButton moveLeft = new JButton(LEFT_ICON);
		moveLeft.setName("button.move.left");
		
		// Each button's action command is the localized Add or Remove string that actionPerformed
		// compares against.
		moveRight.setActionCommand(ADD);
	    moveRight.addActionListener(this);

		moveLeft.setActionCommand(REMOVE);
	    moveLeft.addActionListener(this);
	     

		CellConstraints cell = new CellConstraints();
	    // A single 40px column holds the two 24px buttons in rows 2 and 4, centred vertically by
	    // the growing first and last rows.
	    JPanel leftRightPanel = new JPanel(new FormLayout("fill:[40px,default]",
	                        "0px:grow, fill:[24px,default], 5dlu, fill:[24px,default], 0px:grow"));

	    leftRightPanel.add(moveRight, cell.xy(1, 2));
	    leftRightPanel.add(moveLeft, cell.xy(1, 4));

		JScrollPane selectScrollPane = new JScrollPane(this.zacctDNDList);
				
		// Columns 2 and 6 hold the tree and the list and grow equally from 200px, and column 4
		// holds the buttons; row 2 holds the headings, row 4 the content and row 6 the check box.
		JPanel accountPanel = new JPanel(new FormLayout("5px, fill:200px:grow, 5px, default, 5px, fill:200px:grow, 5px",
                "3px, default, 5px, fill:default:grow, 4px, default"));
		accountPanel.add(new JLabel(AVAIL_ACCOUNTS), cell.xy(2, 2));
		accountPanel.add(new JLabel(SELECTED_ACCOUNTS), cell.xy(6, 2));
		accountPanel.add(this.zacctTreeView, cell.xy(2, 4));
		accountPanel.add(leftRightPanel, cell.xy(4, 4));
		accountPanel.add(selectScrollPane, cell.xy(6, 4));
		
        cbMyUserOnly = new JCheckBox("Restrict to My User Only");
        cbMyUserOnly.setName("checkBox.restrict.to.my.user");
        
        OrderEntryDefaults defaults = OESettingsData.getDefaults();
		boolean myUserOnly = defaults.getBooleanProperty(null, "ioi.data.my.user.only", false);
		cbMyUserOnly.setSelected(myUserOnly);
        
        accountPanel.add(cbMyUserOnly, cell.xy(2,6));
						
		accountPanel.setBorder(ViewDefaults.getTitleBorder(PANEL_TITLE));
			
		// Sends the initial list contents to the tree view.
		updateSelectedAccounts();
				
		return accountPanel;
	}
	
	
    /* (non-Javadoc)
     * @see com.rentazo.fa.view.oe.OEAccountTreeInterface#accountChanged(com.rentazo.fa.data.oe.OEMessage)
     */
    public void accountChanged(OEMessage orderMessage) {
    	// A root pick inserts every account in the server's account collection. None of these
    	// branches calls updateSelectedAccounts; addItemsToDestination does that after
    	// refreshAccount.
    	if (orderMessage instanceof OEMessageAccountRoot) {
    		OEAccountCollection accountCollection = OEServerConnection.getAccountCollection();
    		for (OEMessageAccount account : accountCollection.getAccountList()) {
    			this.zacctDNDList.insertElement(account);
    		}

    	} else if (orderMessage instanceof OEMessageAccountGroup) {
			// For a group, each OEFieldLong among the fields returned for 60 supplies an integer
			// key used to look up an account, which is then inserted. Other field types are
			// ignored, and nothing is inserted when the collection is null.
			Vector accountList = orderMessage.findFieldsVector(60);
			OEAccountCollection accountCollection = OEServerConnection.getAccountCollection();
			if (accountCollection != null) {
				Iterator iter = accountList.iterator();
				while (iter.hasNext()) {
					Object field = iter.next();
					if (field instanceof OEFieldLong) {
						OEMessageAccount account = accountCollection.getAccount(((OEFieldLong)field).getInteger());
						this.zacctDNDList.insertElement(account);						
					}
				}
			}		
    	} else if (orderMessage instanceof OEMessageAccount) {
    		// A single account is inserted as it is.
    		this.zacctDNDList.insertElement(orderMessage);		
    	}
    }

    /* (non-Javadoc)
     * @see com.rentazo.fa.view.oe.OEAccountTreeInterface#getLinked()
     */
    public int getLinked() {
        // Constant answers to the tree interface: a link value of 0 and no linked account.
        return 0;
    }

    /* (non-Javadoc)
     * @see com.rentazo.fa.view.oe.OEAccountTreeInterface#isAccountLinked()
     */
    public boolean isAccountLinked() {
        return false;
    }

    /**
     * Writes the selected accounts and every IOI setting into the given defaults, under the same
     * keys that initComponents and getAccountPanel read.
     */
    public void saveToOEDefaults(OrderEntryDefaults defaults) {
		ListModel lm = zacctDNDList.getModel();
		StringBuffer accounts = new StringBuffer();
		// Account names are joined with commas in list order, so accounts A, B and C give "A,B,C".
		// An exception from an account is swallowed, and that name is left out.
		for (int i = 0; i < lm.getSize(); i++) {
			Object obj = lm.getElementAt(i);
			if (obj instanceof OEMessageAccount) {
				try {
					OEMessageAccount account = (OEMessageAccount)obj;
					accounts.append(account.getAccountName());
					if (i < lm.getSize() - 1) {
						accounts.append(",");
					}
				} catch (Exception ex) {
				}
			}
		}		 
		defaults.setProperty(null, "ioi.data.accounts.list", accounts.toString());
		defaults.setBooleanProperty(null, "ioi.data.my.user.only", cbMyUserOnly.isSelected());
		
		defaults.setBooleanProperty(null, "ioi.is.escalation.", cbEnhancedIOIDialog.isSelected());
		
		// The leaves amount is stored as the int read from the number field.
		defaults.setIntProperty(null, "ioi.escalation.leaves", orderLeavesAmount.getInt());
		
		// Types are appended in a fixed order, with a comma after Broker and after Actionable, so
		// Broker and Web give "Broker,Web" while Broker alone gives "Broker,".
		String ioiTypeString = "";
		if (ioiTypeBroker.isSelected())
			ioiTypeString += "Broker,";
		
		if (ioiTypeActionable.isSelected())
			ioiTypeString += "Actionable,";
		
		if (ioiTypeWeb.isSelected())
			ioiTypeString += "Web";			
		
		defaults.setProperty(null, "ioi.escalation.group.list", ioiTypeString);		
	}

    /**
     * Collects the display names of the listed accounts, skipping non-account items and empty
     * names, and hands them to the tree view. It does nothing while the list is not yet created or
     * returns no items.
     */
    private void updateSelectedAccounts() {
    	List<Object> list = this.zacctDNDList == null ? null : this.zacctDNDList.getListItems();
		if (list != null) {
			List<String> acctList = new ArrayList<String>(list.size());
			for (Object obj : list) {
				if (obj instanceof OEMessageAccount) {
					String acctName = ((OEMessageAccount)obj).getDisplayName();
					if (! acctName.isEmpty()) {
						acctList.add(acctName);
					}
				}
			}
			zacctTreeView.updateSelectedAccounts(acctList);
		}	
    }
    
	@Override
	public void actionPerformed(ActionEvent e) {
		String actionCommand = e.getActionCommand();
		// ADD is checked first, so if the two localized strings were equal, Remove would act as
		// Add.
		if (ADD.equals(actionCommand)) {
			addItemsToDestination(null);
		} else if (REMOVE.equals(actionCommand)) {
			removeItemsFromSource();
		}
	}

    /* (non-Javadoc)
     * @see com.rentazo.fa.view.oe.OEAccountTreeInterface#displayReadOnlyAccounts()
     */
    public boolean displayReadOnlyAccounts() {
        // Read-only accounts are shown in the tree.
        return true;
    }

    /* (non-Javadoc)
     * @see com.rentazo.fa.view.oe.OEAccountTreeInterface#getAccountFont()
     */
    public Font getAccountFont() {
        return LAFSettings.getDialogFont();
    }

	@Override
	public void addItemsToDestination(JComponent notUsed) {
		// Refreshes the tree, then resends the list's names to it; the JComponent argument is
		// ignored, which is why the button path passes null.
		this.zacctTreeView.refreshAccount();	
		updateSelectedAccounts();
	}

	@Override
	public void removeItemsFromSource() {
		// Removes each selected list entry, then resyncs the tree; with nothing selected, nothing
		// changes.
		List<Object> selectedObjects = zacctDNDList.getSelectedValuesList();
		if (selectedObjects != null && ! selectedObjects.isEmpty()) {
			for (Object obj : selectedObjects) {
				zacctDNDList.removeElement(obj);
			}
			updateSelectedAccounts();
		}	
	}
}
