package com.rentazo.fa.view.oe;

import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.oe.OEAggregationGroups;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.common.ui.NTextField;
import com.rentazo.util.StringComparator;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public final class OEEditAccountsDialog extends NDialog implements ActionListener, KeyListener, OEMessageReceivedHandler<OEMessageReceivedEvent>
{
    private static final String AUTO_STRING = OEEditAccountsDialog.editUsersBundle.getString("OEAAU_ALLOCATION_TYPE_AUTO");
    private static final String SELF_STRING = OEEditAccountsDialog.editUsersBundle.getString("OEAAU_ALLOCATION_TYPE_SELF");
    private static final String CALL_STRING = OEEditAccountsDialog.editUsersBundle.getString("OEAAU_ALLOCATION_TYPE_CALL");

    private JPanel jpAccountFields = new JPanel();
    private final JComboBox<OEField> jcbCompany = new JComboBox<OEField>();    // OEFieldString
    private final JComboBox<OEField> jcbTradingCompany = new JComboBox<OEField>();
    private final JComboBox<OEField> jcbMultiService = new JComboBox<OEField>();
    private final NTextField jtfShortName = new NTextField(); 
    private final CmtaTextField jtfCmta=new CmtaTextField();
    private final JRadioButton jrbAggrNone = new JRadioButton("None");
    private final JRadioButton jrbAggrAcct = new JRadioButton(OEEditAccountsDialog.editUsersBundle.getString("OEAAU_AGGR_USE_ACCT"));
    private final JRadioButton jrbAggrUse = new JRadioButton(OEEditAccountsDialog.editUsersBundle.getString("OEAAU_AGGR_USE"));
    private final JComboBox<String> aggrCombo= new JComboBox<String>(); // stores the aggr group names
    private final NTextField jtfAcctName= new NTextField();
    private final JComboBox<String> jcbAllocationType = new JComboBox<String>();

    /**
     * Starts at 0 until an account is loaded. The aggregation marker and the update filter both
     * use it.
     */
    private Integer accountNumber = 0;

    // Company info
    private final Vector<OEField> companys = new Vector<OEField>();
    private final Vector<OEField> ssxInfo = new Vector<OEField>();
    private final Vector<OEField> msInfo = new Vector<OEField>();
    private final Hashtable<Integer, String> exchangeInfo = new Hashtable<Integer, String>();
    private final Vector<OEField> tradingCompanys = new Vector<OEField>();

    private Vector<OEField> companysAccountFormat = new Vector<OEField>();
    private final Vector<String> primeBrokerInfo = new Vector<String>();
    private OEMessageAccount account = null;    // local holder for created account objects
    private String compName;                    // holder for the trading company


	private final JList<OEMessageAccount> jlAccounts = new JList<OEMessageAccount>();
	private final JList<String> jlExchanges = new JList<String>();
    private final JList<String> jlPrimeBrokers = new JList<String>();
    private final JList<OEField> jlSsxReasons = new JList<OEField>();

    private final OEAccountPrimeBrokers accountPBs = new OEAccountPrimeBrokers();



    //==============================================
    // Aggregation Group Handlers

    private class AggregateValue implements Comparable<AggregateValue>
    {
        private int groupId;
        private String groupName;
        
        public AggregateValue(int id, String name) 
        { 
            groupId = id;
            // A null name throws here. Names are trimmed so that sorting and lookups ignore
            // surrounding spaces.
            groupName = name.trim();
        }
        public int getGroupId() { return groupId; }
        public String getGroupName() { return groupName; }

        // Acts as a Comparable
        @Override
		public int compareTo(AggregateValue aval) 
        {
            // Ordering ignores case and surrounding spaces.
            String inValue = (aval.getGroupName()).trim().toLowerCase();
            int result = getGroupName().trim().toLowerCase().compareTo(inValue);
            
            return result;
        }
    }

    private class AggregateComboBoxModel extends DefaultComboBoxModel<String>
    {
        public static final int NO_AGGR_GROUP_ID = -1;
        private Vector<String> aggrVec = null;          // contains just the aggr group names
        private List<AggregateValue> aggrList = null;  // contains the name-value pairs

        public AggregateComboBoxModel(Vector<String> aggrVec, List<AggregateValue> aggrList)
        { 
            super(aggrVec); 
            this.aggrVec = aggrVec;
            this.aggrList = aggrList;
        }
        @Override
		public int getSize() 
        { 
            // A null vector reports an empty list.
            return (aggrVec==null) ? 0 : aggrVec.size(); 
        }

        @Override
		public String getElementAt(int index) 
        {
            String retval = aggrVec.elementAt(index);
            return retval;
        }

        /**
         * Names are matched ignoring case, and the first match wins. A name with no match, or a
         * null name, gives NO_AGGR_GROUP_ID.
         */
        public int getIdFromName(String name)
        {
            int retval = NO_AGGR_GROUP_ID;
            for (AggregateValue aval : aggrList)
            {
                if (aval.getGroupName().equalsIgnoreCase(name))
                {
                    retval = aval.getGroupId();
                    break;
                }
            }
            return retval;
        }
    }



    /**
	 * Translate the CMTA text field into account message fields.
	 * @param message
	 */
    private void setCmtaValues(OEMessage message)
	{
		// handle the CMTA value
		boolean cmtaValueWasSet = false;
		String commaStr = jtfCmta.getText();
		ArrayList<String> newList = new ArrayList<String>();
		
		if ((commaStr!=null)&&(commaStr.length()>0))
		{
			// Empty pieces between commas, as in "A,,B", become blank values. Trailing commas are
			// dropped by split, so "," alone sets nothing and both fields below are blanked.
			String[] strA = commaStr.split(",");
			for (String cmtaValue : strA)
			{
				final int MAX = 7;
				cmtaValue = cmtaValue.trim();
				// Each value is cut to 7 characters with a warning per value, so "ABCDEFGHI" is
				// sent as "ABCDEFG".
				if (cmtaValue.length()>MAX)
				{
					String tval = cmtaValue.substring(0,MAX);
					String msg = "Max length of " + MAX + " is allowed. [" + cmtaValue + "] will be truncated to [" + tval + "]";
					JOptionPane.showMessageDialog(this, msg, "Truncating Value", JOptionPane.WARNING_MESSAGE);
					cmtaValue = tval;
				}
				newList.add(cmtaValue);
				
				setFieldStringInMessage(message, cmtaValue, 14130, false);
				cmtaValueWasSet = true;
			}
		}
		// With no value, both fields are written as blanks rather than deleted.
		if (!cmtaValueWasSet)
		{
			setFieldStringInMessage(message, "", 14130, false);
			setFieldStringInMessage(message, "", 14132, false);
		}
		
		// The text field is rewritten with the trimmed and truncated values, so it shows what was
		// put into the message.
		jtfCmta.setTextFromList(newList);
    }
	/**
     * Set the given OEField (either a String or OEFieldString contents) into the specified message.
     * If the field already exists; the new value replaces the old one, if not one is added.
     * @param message
     * @param item      the input OEField to insert (a String or OEFieldString)
     * @param fid       the ID of the field
     * @param deleteBlank  whether a blank value removes the field instead of setting it blank
     */
    private void setFieldStringInMessage(OEMessage message, Object item, int fid, boolean deleteBlank)
    {
        String strVal=null;

        if (item instanceof OEFieldString)
        {
            strVal = ((OEFieldString)item).getDisplayString();
            if (strVal!=null) strVal = strVal.trim();
        }
        else if (item instanceof String)
        {
            strVal = ((String)item).trim();
        }
        // A null item, or an item that is neither a String nor an OEFieldString, counts as blank
        // here.
        if ((strVal!=null)&&(strVal.length()>0))
        {
            message.addField(new OEFieldString(fid, strVal));
        }
        else
        if (deleteBlank)
        {
            message.deleteField(fid);
        }
        else    // blank non-deleteable fields are set as blank
        {
            message.addField(new OEFieldString(fid, ""));
        }
    }

    /**
     * Return the key of the selected account allocation type: "Auto", "Call", "Self" or "None".
     * @return
     */
    private String getAllocationTypeKey()
    {
        String key = "None";
        if (jcbAllocationType!=null)
        {
            // The display strings come from the resource bundle, and they are mapped to fixed keys
            // here. Any text that matches none of them yields "None".
            key = jcbAllocationType.getSelectedItem().toString();
            if (AUTO_STRING.equals(key)) 
            {
                key = "Auto";
            }
            else
            if (CALL_STRING.equals(key)) 
            {
                key = "Call";
            }
            else
            if (SELF_STRING.equals(key)) 
            {
                key = "Self";
            }
            else
            {
                key = "None";
            }
        }
        return key;
    }

	private double getDouble(NumberField field)
    {
        double retVal=0;
        try {
            // Plain text is parsed first, and commas are only stripped when that parse fails.
            retVal = Util.parseDouble(field.getText());
            return retVal;
        } catch (NumberFormatException nfe) {
            return parseCommasOut(field.getText());
        }
    }
    
    private int getInt(NumberField field)
    {
        int retVal=0;
        try {
            retVal = Util.parseInt(field.getText());
            return retVal;
        } catch (NumberFormatException nfe) {
            // The cast truncates toward zero, so "1,234.9" gives 1234.
            return (int) (parseCommasOut(field.getText()));
        }
    }
    
    private double parseCommasOut(String field)
    {
        double retVal=0;
		StringBuffer newField = new StringBuffer(field);
		for(int i = 0; i < newField.length(); i++)
        {
            // Deleting shifts the next character into position i, so the inner loop keeps removing
            // there until no comma is left. Without it, "1,,000" would keep a comma. "1,234,567"
            // becomes "1234567".
            while(i < newField.length() && newField.charAt(i) == ',')
            {
				newField.deleteCharAt(i);
            }
        }
		try
        {
            retVal=Util.parseDouble(newField.toString());
        }
        catch (NumberFormatException nfe) {}
        // Returns 0 when the text still does not parse after the commas are removed.
        return retVal;
	}

    //----------------------------------------------
    // Message Handlers

    /**
     * Handles incoming OE messages by passing each one to handleMessageSwing through InvokeLater.
     */
    @Override
	public void handleMessage(final OEMessageReceivedEvent event)
    {
        (new InvokeLater(event)
        {
            @Override
			public void run() 
            {
                OEMessageReceivedEvent event = (OEMessageReceivedEvent)getObject();
                handleMessageSwing(event);
            }
        }).invokeAndWait(false);
    }

    private final void handleMessageSwing(OEMessageReceivedEvent event)
    {
        OEMessage message = event.getMessage();
        int messageType = message.getID();

        try
        {
            switch (messageType)
            {
            case 72:
            {
                // The list is refreshed only while the name field is enabled. Exceptions from
                // updateComponents are ignored so that the refreshed list and selection stand.
                if (jtfAcctName.isEnabled())
                {
                    // redraw the listbox if in add/edit state
                    jlAccounts.setListData(OEServerConnection.getAccountCollection().getArray());
                    OEField acctField = message.findField(24);
                    if (acctField instanceof OEFieldString)
                    {
                        String accountName = ((OEFieldString)acctField).getString();
                        account = OEServerConnection.getAccountCollection().getAccountByName(accountName);
                        jlAccounts.setSelectedValue(account, true);
                        try {updateComponents(account);} catch (Exception e) {}
                    }
                }
                break;
            }
            case 75:
            case 12288:
                // account/equity update
                uninstallListeners();
                OEField field = message.findField(60);
                StringOut.println("OEEditAccount: received account/equity " + field.toString());
                if (field instanceof OEFieldLong)
                {
                    int anum = ((OEFieldLong)field).getInteger();
                    // Only a message for the account being shown reloads the components. Tabs are
                    // re-enabled and listeners are reinstalled for any account number.
                    if (anum == accountNumber.intValue())
                    {
                        // This local shadows the account field. The field is left unchanged, and
                        // it is what gets selected below.
                        OEMessageAccount account = OEServerConnection.getAccountCollection().getAccount(anum);
                        updateComponents(account);
                        initAggregateGroup(account);
                    }
                }
                setEnableTabs(true);
                jlAccounts.setSelectedValue(account,true);
                installListeners();
                break;
            
            case 399:
                // trading companies
                uninstallListeners();
                Object tradingObj = jcbTradingCompany.getSelectedItem();

                Vector<OEField> newTradingCompanies = message.findFieldsVector(4353);
                jcbTradingCompany.removeAllItems();
                tradingCompanys.removeAllElements();
                tradingCompanys.addAll(newTradingCompanies);
                // A blank entry is added so an empty choice is offered. It is sorted along with
                // the received names.
                tradingCompanys.add(new OEFieldString(4353," "));
                Collections.sort(tradingCompanys);
                jcbTradingCompany.setModel(new DefaultComboBoxModel<OEField>(tradingCompanys));

                // The earlier selection is restored only when its text is non-empty.
                if (tradingObj != null && tradingObj.toString().length()!=0)
                {
                    jcbTradingCompany.setSelectedItem(tradingObj);
                }
                // an empty combo box needs a non-zero size to show up
                if (newTradingCompanies.isEmpty())
                {
                    // The short name field's height is used so the empty combo matches the other
                    // fields.
                    Dimension defaultSize = (jtfShortName != null) ? jtfShortName.getPreferredSize() : new Dimension(6, 20);
                    jcbTradingCompany.setPreferredSize(defaultSize);
                }
                jpAccountFields.invalidate();
                jpAccountFields.validate();
                installListeners();
                setDirty(false);
                break;

            case 4864:
                // companies
                uninstallListeners();
                companysAccountFormat = new Vector<OEField>();
                // The account format fields are replaced with a new vector instead of being
                // cleared in place.
                companysAccountFormat.addAll(message.findFieldsVector(4361));
                if (companys.size()>0) companys.clear();
                companys.addAll(message.findFieldsVector(4353));
                Collections.sort(companys);
                jcbCompany.setModel(new DefaultComboBoxModel<OEField>(companys));
                // With the selection cleared, the call below only empties tradingCompanys and
                // requests nothing.
                jcbCompany.setSelectedIndex(-1);
                jcbCompanyActionPerformed();
                installListeners();
                break;

            case 5024:
                // multi services
                uninstallListeners();
                msInfo.removeAllElements();
                msInfo.addAll(message.findFieldsVector(5025));
                Collections.sort(msInfo);
                jcbMultiService.setModel(new DefaultComboBoxModel<OEField>(msInfo));
                installListeners();
                setDirty(false);
                break;

            case 14134:
            {
                // ssx reasons
                uninstallListeners();
                ssxInfo.clear();
                ssxInfo.addAll(message.findFieldsVector(895));
                Collections.sort(ssxInfo);
                jlSsxReasons.setListData(ssxInfo);

                installListeners();
                setDirty(false);
                break;
            }
            case 7952:
            {
                // prime brokers
                uninstallListeners();
                Vector<OEField> vectPBs = message.findFieldsVector(14131);
                primeBrokerInfo.clear();
                for (int i=0; i<vectPBs.size(); i++)
                    primeBrokerInfo.add(vectPBs.elementAt(i).getDataAsString());
                Collections.sort(primeBrokerInfo);
                jlPrimeBrokers.setListData(primeBrokerInfo);

                installListeners();
                setDirty(false);
                break;
            }
            case 14337:
            {
                // exchange prime brokers of the account
                uninstallListeners();
                Vector<OEField> vectAccntPBs = message.findFieldsVector(14339);
                for (int i=0; i<vectAccntPBs.size(); i++)
                    this.accountPBs.addExchangeBroker(vectAccntPBs.elementAt(i).getDataAsString());

                List<String> exchanges = this.accountPBs.getExchanges();
                Collections.sort(exchanges, new StringComparator());
                for (int i=0; i<exchanges.size(); i++)
                {
                    // Exchanges that are not in the list give -1 and are ignored.
                    int index = this.findExchange(exchanges.get(i));
                    if (index != -1)
                    {
                        // Exchanges are visited in sorted order, so the first one found becomes
                        // the primary, and the rest are only added to the selection.
                        if (jlExchanges.getSelectedIndex() == -1)   // set primary/default
                            this.setExchange(index);
                        jlExchanges.addSelectionInterval(index, index);
                    }
                }
                installListeners();
                setDirty(false);

                break;
            }
            case 13142:
            {
                // exchanges
                uninstallListeners();
                Vector<OEField> vectExchanges = message.findFieldsVector(13143);
                Vector<String> vectExchangeStr=new Vector<String>();

                for (int i=0; i<vectExchanges.size(); i++)
                {
                    Integer id=-1;
                    String  name=new String();
                    int count=0;
                    // Each entry is a comma-separated record in which token 0 is the id and token
                    // 2 is the name. Other tokens are ignored. A leading quote drops the first and
                    // last characters, so "12",A,"Main" gives id 12 and name Main.
                    StringTokenizer st = new StringTokenizer(vectExchanges.elementAt(i).getDataAsString(), ",");
                    while ( st.hasMoreTokens() )
                    {
                        String strTemp = st.nextToken();

                        switch (count)
                        {
                        case 0: // ExchangeId
                            if( strTemp.startsWith("\"") )
                                id=Integer.parseInt(strTemp.substring(1,strTemp.length()-1));
                            else
                                id=Integer.parseInt(strTemp);
                            break;
                        case 2: // ExchangeName
                            if( strTemp.startsWith("\"") )
                                name = strTemp.substring(1,strTemp.length()-1);
                            else
                                name = strTemp;
                            break;
                        default:
                            break;
                        }
                        count++;
                    }
                    // Entries with no id, an empty name, or an id already in exchangeInfo are
                    // skipped. exchangeInfo is not cleared, so this also applies to ids from
                    // earlier messages.
                    if (id!=null && name!=null && !id.equals(-1)
                            && name.length()>0
                            && exchangeInfo.get(id)==null)
                    {
                        exchangeInfo.put(id,name);
                        vectExchangeStr.add(name);
                    }
                }
                Comparator<Object> comp = new Comparator<Object>()
                    {
                        @Override
						public int compare(Object o1, Object o2)
                        {
                            if (o1 instanceof String && o2 instanceof String)
                            {
                                String exchange1 = (String)o1;
                                String exchange2 = (String)o2;
                                // Names starting with "_" sort before all others and are compared
                                // without the underscore, ignoring case. "_b", "a", "_A" sorts to
                                // "_A", "_b", "a".
                                if (exchange1.startsWith("_"))
                                {
                                    if (exchange2.startsWith("_"))
                                        return exchange1.substring(1).compareToIgnoreCase(exchange2.substring(1));
                                    else
                                        return -1;
                                }
                                else
                                {
                                    if (exchange2.startsWith("_"))
                                        return 1;
                                    else
                                        return exchange1.compareToIgnoreCase(exchange2);
                                }
                            }
                            else
                            {
                                // Non-String items always report "less than".
                                return -1;
                            }
                        }
                    };
                Collections.sort(vectExchangeStr, comp);
                jlExchanges.setListData(vectExchangeStr);

                installListeners();
                setDirty(false);
                break;
            }
            default:  // no action
                break;
            }
        }
        catch (Exception ex)
        {
            System.err.println(ex.getMessage() + " exception handling oemessage" + messageType);
            ex.printStackTrace();
        }
    }

    
    private int getAcctIsAggrGroupValue()
    {
        // Values 1..16384 are group numbers, so the marker for "this account is itself a group"
        // starts above them. For example, account 25 gives 16409.
        return 16384 + accountNumber.intValue();
    }

    private void initAggregateGroup(OEMessageAccount account)
    {
        OEFieldLong acctAggrField = (OEFieldLong)account.findField(610);
        OEField     selectedItem = null;
        
        // Account to Group values: 1..16384 == aggr group #; 16384+acctNum == this acct is an aggr; otherwise no grouping
        if (acctAggrField instanceof OEFieldLong)
        {
            int value = acctAggrField.getInteger();
            // The group range is checked before the account marker. An account number of 0 gives a
            // marker of 16384, which is caught here as group 16384.
            if ((value >= 1)&&(value <= 16384))
            {
                jrbAggrUse.setSelected(true);
                selectedItem = acctAggrField;
            }
            else
            if (value == getAcctIsAggrGroupValue())
            {
                jrbAggrAcct.setSelected(true);
            }
            else
            {
                jrbAggrNone.setSelected(true);
            }
        }
        
        OEAggregationGroups agroups = OEServerConnection.getAggregationGroups();
        Iterator<OEMessage> aggrMessages = agroups.values().iterator();
        ArrayList<AggregateValue> aggrInfo = new ArrayList<AggregateValue>();
        OEFieldString fld;
        OEFieldLong fld2;
        OEMessage tmpmsg;
        
        // Add a place holder to the top of the list; it's the "none - no aggregation"
        aggrInfo.add(new AggregateValue(0,""));

        // Get and merge all the possible aggr records, to get a unique sorted name list
        while (aggrMessages.hasNext())
        {
            tmpmsg = aggrMessages.next();
            fld = (OEFieldString) tmpmsg.findField(611);
            fld2= (OEFieldLong)   tmpmsg.findField(610);
            // When the account's group number matches this record, the selection switches from the
            // number field to the name field, because the combo holds names only.
            if (selectedItem instanceof OEFieldLong)
            {
                if (((OEFieldLong)selectedItem).isEqualTo(fld2))
                {
                    selectedItem = fld;
                }
            }
            String groupName = fld.getDisplayString().trim();
            AggregateValue tmpVal = new AggregateValue(fld2.getInteger(), groupName);
            if (!aggrInfo.contains(tmpVal))
                aggrInfo.add(tmpVal);
        }

        // sort and dump to a final filtered list
        Collections.sort(aggrInfo);
        Vector<String> aggrVec = new Vector<String> ();
        for (AggregateValue aval : aggrInfo)
        {
            aggrVec.add(aval.getGroupName());
        }

        aggrCombo.setModel(new AggregateComboBoxModel(aggrVec, aggrInfo));
        if (selectedItem != null)
            aggrCombo.setSelectedItem(selectedItem.getDataAsString());
        
        enableAggrComponents();
    }
    
    //----------------------------------
    // Add the menu bar height to the dialog size the first time it is shown

    private boolean mShown = false;

	@Override
	public void addNotify()
    {
        // The menu bar height is added only on the first call. Later addNotify calls would
        // otherwise grow the dialog each time. A 400-pixel dialog with a 22-pixel bar becomes 422.
        super.addNotify();
        if (mShown) return;
        JMenuBar jMenuBar = getJMenuBar();
        if (jMenuBar != null)
        {
            int jMenuBarHeight = jMenuBar.getPreferredSize().height;
            Dimension dimension = getSize();
            dimension.height += jMenuBarHeight;
            setSize(dimension);
        }
        mShown = true;
    }

    //----------------------------------
    // User event listeners/handlers
    
    private void thisWindowClosing()
    {
        close();
    }

    private void jcbCompanyActionPerformed()
    {
        // when the company changes; reset the trading company value and get the values for the new company
        tradingCompanys.removeAllElements();
        // The trading companies are emptied before any new request. A null selection stops here,
        // and compName keeps its old value.
        Object item = jcbCompany.getSelectedItem();
        if ( item != null )
        {
            String companyName=null;
            if (item instanceof OEFieldString)
            {
                OEFieldString fName = (OEFieldString)item;
                if (fName != null)
                    companyName = fName.getDisplayString();
            }
            else
            if (item instanceof String)
            {
                companyName = (String)item;
            }
            // compName is set even when the item gives no name, in which case it becomes null and
            // nothing is requested.
            compName = companyName;    // store for the trading company code info
            if (companyName != null)
                OEServerConnection.requestTradingCompanyInfo(companyName);
        }
    }

    //----------------------------------
    // Utilities



    /**
     * Enables or disables the components of the panel and of its direct sub-panels.
     * @param jPanel
     * @param state
     */
    private void jpSetEnabled(JPanel jPanel, boolean state)
    {
        // Only one level of nesting is handled. The children of a sub-panel are switched, but the
        // sub-panel itself is not, and panels nested deeper are left as they are.
        int iCnt = jPanel.getComponentCount();
        for(int i=0; i<iCnt; i++)
        {
            Component cCurrent = jPanel.getComponent(i);
            if(cCurrent instanceof JPanel)
            {
                JPanel jpSubPanel = (JPanel)cCurrent;
                int iSubCnt = jpSubPanel.getComponentCount();
                for(int j=0; j<iSubCnt; j++)
                {
                    Component cSub = jpSubPanel.getComponent(j);
                    cSub.setEnabled(state);
                }
            }
            else
            {
                cCurrent.setEnabled(state);
            }
        }
    }
}
