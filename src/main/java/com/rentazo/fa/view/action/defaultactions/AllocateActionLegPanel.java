/*
 * Builds one row of an allocation editor as a Swing panel: the user picks an allocation account, a
 * percentage, a share group, an account type, solicited/discretionary flags, trailer text, a
 * description and optional notes. The constructor takes the owning AllocationSetupPanel from the
 * action's attributes and reads the commission map and shared column widths from it. It lays the
 * widgets out in a one-row FormLayout grid, then registers the row with the owner, whose
 * recalculateTotals is called on percentage and group changes. The row's state moves to and from
 * the action's PluginAttributes through updateActionFromPanel and updatePanelFromAction.
 * getAllocationInfo turns it into an outgoing OEMessage copied from an order, and static helpers
 * map account-type codes 1, 2, 4 and 0x0100 to and from localized labels.
 */
package com.rentazo.fa.view.action.defaultactions;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.allocationBunching.AllocationAction;
import com.rentazo.allocationBunching.MultiAllocationAction;
import com.rentazo.allocationBunching.data.commission.ABCommissionInfo;
import com.rentazo.allocationBunching.data.commission.ABCommissionMap;
import com.rentazo.allocationBunching.data.commission.EmptyABCommissionInfo;
import com.rentazo.allocationBunching.view.AllAccountsSelected;
import com.rentazo.fa.data.NIntVector;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.attribute.BooleanAttribute;
import com.rentazo.fa.data.attribute.DoubleAttribute;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.OEDescriptionStrData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAccountType;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.oe.helpers.NamePairComboBox;
import com.rentazo.fa.view.oe.renderers.AccountRenderer;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;
import javax.swing.text.NumberFormatter;

public class AllocateActionLegPanel extends JPanel
{
    /**
     * Static initializers run in textual order, so this handler must be declared before the label
     * constants below, which read from it.
     */
    public static ResourceHandler resourceHandler = ResourceManager.getResourceHandler(
        "com.rentazo.allocationBunching.resources.AllocationBunchingBundle",
        IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    /**
     * The account-type labels are the items of accountTypeCombo, and getAccountTypeFromString maps
     * a selection back to a code by exact string comparison against these same constants.
     */
    public static final String LEVELING_NONE = resourceHandler.getResourceString("LevelingNone");
    public static final String CASH_ACCOUNT = resourceHandler.getResourceString("AccountCash");
    public static final String MARGIN_ACCOUNT = resourceHandler.getResourceString("AccountMargin");
    public static final String SHORT_ACCOUNT = resourceHandler.getResourceString("AccountShort");
    public static final String DVP_ACCOUNT = resourceHandler.getResourceString("AccountDVP");
    public static final String ALLOCATED_STATUS = resourceHandler.getResourceString("StatusAllocated");
    public static final String UNALLOCATED_STATUS = resourceHandler.getResourceString("StatusNotAllocated");
    public static final String GENERAL_WARNING = resourceHandler.getResourceString("Warning_General");
    public static final String ACCOUNT_WARNING = resourceHandler.getResourceString("Warning_Account");
    public static final int MAX_TRAILER_CHARS = 120;
    public static final int MAX_NOTES_CHARS = 300;
    /**
     * Column widths shared with the owning panel: index 0 sizes the account combo, 1 the spinner,
     * 2 the group combo, 4 the account type, 5 and 6 the check boxes, 7 the trailer, 8 the
     * description and 9 the notes field; every entry also becomes one FormLayout column.
     */
    protected NIntVector preferredSizeList;
    NamePairComboBox npAccountCombo = new NamePairComboBox();
    JSpinner percentSpinner = new JSpinner();
    JComboBox groupCombo = new JComboBox();
    JComboBox accountTypeCombo = new JComboBox();
    JTextField trailingFieldText;
    JTextField allocNotesFieldText;
    JComboBox descriptionFieldCombo = new JComboBox();
    JCheckBox solicitedCheckBox = new JCheckBox();
    JCheckBox discretionaryCheckBox = new JCheckBox();


    /**
     * Percent model created in init: starts at 100, bounded 0 to 100, step 1.
     */
    SpinnerNumberModel percentSharesModel;
    /**
     * Taken from the owning panel; addAccounts locks its underlying hash map while iterating it.
     */
    ABCommissionMap abCommissionMap = null;
    /**
     * Only ever set to 0 here, so getPercentFromShares yields 100 and getSharesFromPercent yields
     * 0 unless a subclass changes it.
     */
    protected int unallocatedQty = 0;
    /**
     * Held in a field so setPercentShares can detach and reattach this exact instance.
     */
    private PercentSharesChangeListener percentChangeListener = new PercentSharesChangeListener();

    private static DecimalFormat formatDouble = new DecimalFormat();
    private static DecimalFormat formatDoubleCents = new DecimalFormat();
    private static DecimalFormat formatPercent = new DecimalFormat();

    static{
        // formatDouble shows 2 to 4 decimals, so 1.5 becomes "1.50" and 1.23456 becomes "1.2346";
        // the other two only cap decimals at 4.
        formatDouble.setMaximumFractionDigits(4);
        formatDouble.setMinimumFractionDigits(2);

        formatDoubleCents.setMaximumFractionDigits(4);

        formatPercent.setMaximumFractionDigits(4);
    }
    /**
     * Owner row container; supplies the commission map, widths, from-account and account-filter
     * flag, and receives size and total updates.
     */
    protected AllocationSetupPanel parentPanel;

    /**
     * Last percent read from the spinner by the change listener or set through setPercentShares;
     * getPercentShares and updateActionFromPanel return this cached value, not the spinner text.
     */
    protected double percentShares = 0;
    protected AllocationAction allocationAction;
    protected boolean initializing;


    /**
     * Order matters here: parentPanel must be resolved before init, which reads the commission
     * map, widths and from-account from it. The size is reported only after init has added every
     * component, and only then is the row added to the owner's main panel and leg list. Attribute
     * 65334 must hold an AllocationSetupPanel, or the cast or the calls on it fail.
     */
    public AllocateActionLegPanel(AllocationAction action, boolean initializing)
    {
        super();
        allocationAction = action;
        this.initializing = initializing;
        PluginAttributes attributes = action.getAttributes();
        // the owning setup panel is passed in through the action attributes
        parentPanel = (AllocationSetupPanel)attributes.get(65334);
        abCommissionMap = parentPanel.getABCommissionMap();
        preferredSizeList = parentPanel.getPreferredSizeList();
        unallocatedQty = 0;
        init();
        parentPanel.setLegPanelSize(this.getPreferredSize());
        parentPanel.getMainPanel().add(this);
        parentPanel.getLegPanelList().add(this);
    }

    /**
     * Builds every widget in column order, fills them with defaults, lays them out, and finally
     * seeds the spinner through initFields.
     */
    protected void init()
    {
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        setComponentSize(npAccountCombo, 0);
        npAccountCombo.setEditable(true);
        npAccountCombo.setRenderer(new AccountRenderer());
        // Accounts are loaded before setSelectedIndexToParent so the default-account search has
        // items to scan.
        addAccounts();

        npAccountCombo.setData(npAccountCombo);

        // The selection is made before the action listener is added, so it does not trigger
        // setAccountDefaults; the defaults are applied directly further down instead.
        setSelectedIndexToParent();

        npAccountCombo.addActionListener(new ActionListener(){
               public void actionPerformed(ActionEvent e)
               {
                   accountComboAccountActionPerformed(e);
               }
           });
        // Every leg starts at 100 percent within a 0 to 100 range, stepping by 1.
        percentSharesModel = new SpinnerNumberModel(100.0d, 0.0d, 100.0d, 1.0d);
        percentSpinner.setModel(percentSharesModel);
        setComponentSize(percentSpinner, 1);
        //TODO find a better way to do this
        JSpinner.DefaultEditor spinnerEditor = (JSpinner.DefaultEditor) percentSpinner.getEditor();
        JFormattedTextField textField = spinnerEditor.getTextField();
        ((NumberFormatter)textField.getFormatter()).setFormat(formatPercent);

        // Each committed spinner change recaches percentShares and then asks the owner to
        // recalculate totals.
        percentSpinner.addChangeListener(percentChangeListener);
        // Placeholder group of 1 at 100 percent; updateGroupListInfo removes it when the owner has
        // a parent action.
        groupCombo.addItem(new GroupShares(1, 100.0d));

        // The item listener is attached before updateGroupListInfo replaces the items, so
        // selection changes caused by that replacement also reach recalculateTotals while the row
        // is still being built.
        groupCombo.addItemListener(new GroupSelectionChangeListener());

        MultiAllocationAction parentAction = parentPanel.getParentAction();
        if (parentAction != null)
        {
            PluginAttributes attributes = parentAction.getAttributes();
            updateGroupListInfo(attributes);
        }
        setComponentSize(groupCombo, 2);

        // A JComboBox selects its first added item, so Cash is the default until commission info
        // selects another type.
        accountTypeCombo.addItem(CASH_ACCOUNT);
        accountTypeCombo.addItem(DVP_ACCOUNT);
        accountTypeCombo.addItem(MARGIN_ACCOUNT); 
        accountTypeCombo.addItem(SHORT_ACCOUNT);
        setComponentSize(accountTypeCombo, 4);

      //  set default account type
      String keyNode = getSelectedKeyNode();
      ABCommissionInfo abInfo = null;
      if (keyNode != null)
      {
          abInfo = abCommissionMap.getCommissionInfo(keyNode);
          if (abInfo != null)
          {
              List<Integer> supportedTypes = abInfo.getSupportedAccountTypes();
              // The list is trimmed only when fewer than four types are supported; for example,
              // supported types [1, 4] leave just Cash and Short.
              if (supportedTypes.size() < 4)
              {
                  accountTypeCombo.removeAllItems();
                  for (Integer atype : supportedTypes)
                  {
                      String accTypeStr = getStringFromAccountType(atype);
                      if (accTypeStr != null)
                          accountTypeCombo.addItem(accTypeStr);
                  }
              }
              // If the default type's label is not among the items, setSelectedItem on this
              // non-editable combo leaves the current selection in place.
              int accountType = abInfo.getDefaultAccountType();
              String accTypeStr = getStringFromAccountType(accountType);
              accountTypeCombo.setSelectedItem(accTypeStr);
          }
      }
        // The listener is added after the defaults are set, so filling the list does not call the
        // handler.
        accountTypeCombo.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                accountTypeComboAccountActionPerformed(e);
            }
        });

        setComponentSize(solicitedCheckBox, 5);
        if (abInfo != null)
        { 
            solicitedCheckBox.setSelected(abInfo.getSolicitedType());
        }
        // Only user clicks fire these action events; setSelected calls elsewhere in this class do
        // not, so those calls do not clear the other box.
        solicitedCheckBox.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                solicitedCheckBoxActionPerformed();
            }
        });

         setComponentSize(discretionaryCheckBox, 6);
         if (abInfo != null)
         {
             discretionaryCheckBox.setSelected(abInfo.getDiscretionaryType());
         }
        discretionaryCheckBox.addActionListener(new ActionListener(){
             public void actionPerformed(ActionEvent e){
                 discretionaryCheckboxActionPerformed();
             }
         });


        // The filter rejects any edit that would push the trailer past 120 characters; the default
        // PlainDocument is an AbstractDocument, so the filter gets installed.
        trailingFieldText = new JTextField();
        Document doc = trailingFieldText.getDocument();
        if (doc instanceof AbstractDocument)
        {
            ((AbstractDocument)doc).setDocumentFilter(new DocumentSizeFilter(MAX_TRAILER_CHARS));
        }
        setComponentSize(trailingFieldText, 7);
        
        // Descriptions are loaded before the listener is attached, so filling the combo does not
        // invoke the handler.
        loadExistingDescriptions();
        setComponentSize(descriptionFieldCombo, 8);
        descriptionFieldCombo.addActionListener(new ActionListener(){
             public void actionPerformed(ActionEvent e){
                 descriptionComboActionPerformed(e);
             }
         });

        // The notes field is always created because getAllocationInfo and updateActionFromPanel
        // read its text; feature 85 decides only whether it is sized and shown.
        allocNotesFieldText = new JTextField();
        Document allocNotesdoc = allocNotesFieldText.getDocument();
        if (allocNotesdoc instanceof AbstractDocument)
        {
            ((AbstractDocument)allocNotesdoc).setDocumentFilter(new DocumentSizeFilter(MAX_NOTES_CHARS));
        }
        if (UserData.getMasterUser().isFeatureEnabled(85))
        {
            setComponentSize(allocNotesFieldText, 9);
        }


        // Each width gets 15 px of padding and the values are joined with commas; widths [120, 60]
        // give "135px,75px". An empty list makes lastIndexOf return -1, and the substring call
        // then throws, so at least one width is required.
        StringBuffer layoutBuff = new StringBuffer();
        for (int i : preferredSizeList.getArray()){
            layoutBuff.append(i + 15);
            layoutBuff.append("px,");
        }
        int endIndex = layoutBuff.lastIndexOf(",");
        String colLayout = layoutBuff.substring(0, endIndex);
        JPanel componentPanel = new JPanel();
        // One row with default height that grows with the panel.
        FormLayout layout = new FormLayout(colLayout, "d:g");
        CellConstraints cc = new CellConstraints();
        componentPanel.setLayout(layout);
        // Components occupy columns 1 to 8, or 1 to 9 with notes, so the width list must have at
        // least that many entries for FormLayout to place them.
        componentPanel.add(npAccountCombo, cc.xy(1, 1));
        componentPanel.add(percentSpinner, cc.xy(2, 1));
        componentPanel.add(groupCombo, cc.xy(3,1));
        componentPanel.add(accountTypeCombo, cc.xy(4,1));
        componentPanel.add(solicitedCheckBox, cc.xy(5, 1));
        componentPanel.add(discretionaryCheckBox, cc.xy(6, 1));
        componentPanel.add(trailingFieldText, cc.xy(7, 1));
        componentPanel.add(descriptionFieldCombo, cc.xy(8, 1));
        if (UserData.getMasterUser().isFeatureEnabled(85))
        {
            componentPanel.add(allocNotesFieldText, cc.xy(9, 1));
        }

        add(componentPanel);
        // Both boxes end construction holding the commission-info defaults set above, or
        // unchecked when there are none. setAccountDefaults sets them again when the account changes.
        discretionaryCheckBox.setSelected(abInfo != null && abInfo.getDiscretionaryType());
        solicitedCheckBox.setSelected(abInfo != null && abInfo.getSolicitedType());
        // Runs last so that setPercentShares seeds the spinner without notifying the owner.
        initFields();
    }
    protected AllocationAction getAllocationAction()
    {
        return allocationAction;
    }

    /**
     * Adds 45 px of horizontal allowance to the preferred size.
     */
    protected Dimension getLegPanelDim()
    {
        Dimension dim = getPreferredSize();
        dim.width += 45;
        return dim;
    }
    /**
     * With showAllAccounts, every trading account is listed plus any non-trading account that
     * holds the from-account; without it, only non-trading accounts holding the from-account are
     * listed. The map's hash map is locked during iteration so other code that synchronizes on it
     * cannot change it mid-loop. A null map yields only the empty entry.
     */
    private void addAccounts(){
        Vector<ABCommissionInfo> mCommVector = new Vector<ABCommissionInfo>();
        if (abCommissionMap != null && npAccountCombo != null)
        {
            synchronized (abCommissionMap.getHashMap())
            {
                Collection<ABCommissionInfo> col = abCommissionMap.getValues();
                for(ABCommissionInfo ABCInfo:col){
                    if (this.parentPanel.showAllAccounts()){
                        if (ABCInfo.getTradingAccount()){
                            mCommVector.add(ABCInfo);
                        }else{
                            if(ABCInfo.hasAccount(parentPanel.getFromAccount())){
                                mCommVector.add(ABCInfo);
                            }
                        }
                    }else{
                        if (!ABCInfo.getTradingAccount() && ABCInfo.hasAccount(parentPanel.getFromAccount())){
                            mCommVector.add(ABCInfo);
                        }
                    }
                }
            }
        }
        npAccountCombo.sortAndSetData(mCommVector);
        // The empty entry is inserted at index 0 after sorting, so it stays first and serves as
        // the fallback selection.
        npAccountCombo.insertItemAt(new EmptyABCommissionInfo(), 0);
        if (accountListener != null)
            accountListener.addAccountComboBox(npAccountCombo);
    }

    /**
     * Scans for entries that hold the from-account, remembering the last match and stopping at the
     * first match that is also the default. The row selects that index only when a default was
     * found, otherwise index 0. For example, with [empty, A matches, B matches and is default] it
     * picks 2; if B is not default it picks 0 even though A matched.
     */
    private void setSelectedIndexToParent()
    {
        int index = 0;
        int accountNum = parentPanel.getFromAccount();
        boolean hasDefaultAccount = false;
        for (int i = 0; i < npAccountCombo.getItemCount(); i++)
        {
            Object obj = npAccountCombo.getItemAt(i);
            if (obj instanceof ABCommissionInfo)
            {
                ABCommissionInfo np = (ABCommissionInfo)obj;
                if (np.hasAccount(accountNum))
                {
                    index = i;
                    if (np.isDefaultAccount())
                    {
                        hasDefaultAccount = true;
                        break;
                    }
                }
            }
        }
        if (hasDefaultAccount)
            npAccountCombo.setSelectedIndex(index);
        else
            npAccountCombo.setSelectedIndex(0);
        //check status for default account
        if (accountListener != null)
            accountListener.checkAccountStatus();


    }

    private int getUpdatedNumShares()
    {
        return 0;
    }
    /**
     * commitEdit parses any typed text into the model; on a parse error the model keeps its last
     * valid value, which is then cached in percentShares.
     */
    private double getUpdatedPercentShares()
    {
        try
        {
            percentSpinner.commitEdit();
        }
        catch (ParseException e)
        {
        }
        Number percentValue = (Number)percentSpinner.getValue();
        percentShares = percentValue.doubleValue();
        return percentShares;
    }
    public double getPercentShares()
    {
        return percentShares;
    }

    /**
     * Detaches the change listener while setting the value, so programmatic updates neither
     * overwrite the cache through the listener nor trigger recalculateTotals.
     */
    public void setPercentShares(double percentVal)
    {
        percentShares = percentVal;
        percentSpinner.removeChangeListener(percentChangeListener);
        percentSpinner.setValue(percentVal);
        percentSpinner.addChangeListener(percentChangeListener);
        
    }
    /**
     * Returns the selected account's reference node, or null when the selection is not an
     * ABCommissionInfo.
     */
    public String getSelectedKeyNode(){
        String longName = null;
        Object obj = npAccountCombo.getSelectedItem();
        if (obj instanceof ABCommissionInfo)
        {
            ABCommissionInfo nPair = (ABCommissionInfo)obj;
            if (nPair != null)
            {
                longName = nPair.getRefNode();
            }
        }
        return longName;
    }
    /**
     * Null until addListener is called; every use of it is guarded by a null check.
     */
    private AllAccountsSelected accountListener;
    /**
     * Registers the account combo with the listener, which is then asked to checkAccountStatus on
     * each account action event.
     */
    public void addListener(AllAccountsSelected accountsListener){
        accountListener = accountsListener;
        accountsListener.addAccountComboBox(npAccountCombo);
    }
    /**
     * getUpdatedNumShares gives 0 and unallocatedQty is 0, so getPercentFromShares returns 100 and
     * the spinner starts at 100.
     */
    private void initFields()
    {
        int shares = getUpdatedNumShares();
        double percent = getPercentFromShares(shares);
        setPercentShares(percent);
    }
    /**
     * Returns shares as a percent of unallocatedQty, for example 100 of 400 gives 25.0; when
     * unallocatedQty is 0 or less it returns 100 and never divides.
     */
    protected double getPercentFromShares(int shares)
    {
        double returnVal = 100.0;
        if (unallocatedQty > 0)
        {
            returnVal = ((double)shares / (double)unallocatedQty) * 100.0;
        }
        return returnVal;
    }
    /**
     * Rounds half up, for example 50 percent of 333 is 166.5, which becomes 167; with
     * unallocatedQty 0 the result is 0.
     */
    protected int getSharesFromPercent(double percent)
    {
        return (int)Math.round(unallocatedQty * (percent / 100.0));
    }

    /**
     * Account defaults are applied only for a selection change ("comboBoxChanged", compared
     * case-insensitively); the status check runs for every action event from the combo.
     */
    protected void accountComboAccountActionPerformed(ActionEvent e)
    {
        String command = e.getActionCommand();
        if (command.compareToIgnoreCase("comboBoxChanged") == 0)
        {
            setAccountDefaults();
            getUpdatedNumShares();
        }
        //check status for default account
        if (accountListener != null)
            accountListener.checkAccountStatus();
    }
    /**
     * Unlike init, this always rebuilds the type list from the supported types, even when all four
     * are supported, then selects the default type and both flags. When no commission info is
     * found, every control keeps its previous value.
     */
    protected void setAccountDefaults()
    {
        String keyNode = getSelectedKeyNode();
        ABCommissionInfo abInfo = abCommissionMap.getCommissionInfo(keyNode);
        if ( abInfo != null)
        {
            List<Integer> supportedTypes = abInfo.getSupportedAccountTypes();
                accountTypeCombo.removeAllItems();
                for (Integer atype : supportedTypes)
                {
                    String accTypeStr = getStringFromAccountType(atype);
                    if (accTypeStr != null)
                        accountTypeCombo.addItem(accTypeStr);
                }

            int accountType = abInfo.getDefaultAccountType();
            String accTypeStr = getStringFromAccountType(accountType);
            accountTypeCombo.setSelectedItem(accTypeStr);
            solicitedCheckBox.setSelected(abInfo.getSolicitedType());
            discretionaryCheckBox.setSelected(abInfo.getDiscretionaryType());

        }
    }

    protected void accountTypeComboAccountActionPerformed(ActionEvent e){
        String command = e.getActionCommand();
        if (command.compareToIgnoreCase("comboBoxChanged") == 0)
        {
        }        
    }
    /**
     * Clicking Solicited clears Discretionary whatever the new state of Solicited, keeping the two
     * mutually exclusive for user clicks.
     */
    protected void solicitedCheckBoxActionPerformed(){
        discretionaryCheckBox.setSelected(false);

     }
    /**
     * Counterpart of the solicited handler: clicking Discretionary clears Solicited.
     */
    protected void discretionaryCheckboxActionPerformed(){
        solicitedCheckBox.setSelected(false);
    }

    protected void descriptionComboActionPerformed(ActionEvent e)
    {
        String command = e.getActionCommand();
        if (command.compareToIgnoreCase("comboBoxChanged") == 0)
        {
        }

    }    

    /**
     * Recaches the percent before calling recalculateTotals, so getPercentShares is current by the
     * time the owner recalculates.
     */
    class PercentSharesChangeListener implements ChangeListener
    {

        public void stateChanged(ChangeEvent e)
        {
            getUpdatedPercentShares();
            parentPanel.recalculateTotals();

        }
    }
    /**
     * A selection change produces both a DESELECTED and a SELECTED item event, so
     * recalculateTotals runs twice per change.
     */
    class GroupSelectionChangeListener implements ItemListener
    {

        public void itemStateChanged(ItemEvent e)
        {
            parentPanel.recalculateTotals();

        }
    }
    /**
     * Indices beyond the width list are ignored, and the component keeps its default size.
     */
    private void setComponentSize(JComponent comp, int sizeIndex)
    {
        if (sizeIndex < preferredSizeList.size())
        {
            int width = preferredSizeList.elementAt(sizeIndex);
            AllocationSetupPanel.setComponentWidth(comp, width);
        }
    }

    class TextFieldListener implements DocumentListener
    {
        public void insertUpdate(DocumentEvent e){}
        public void removeUpdate(DocumentEvent e){};
        public void changedUpdate(DocumentEvent e){};
    }

    class ComponentActionListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {

        }
    }
    class AverageFieldListener extends TextFieldListener
    {
        public void insertUpdate(DocumentEvent e)
        {
            super.insertUpdate(e);

        }
    }

    /**
     * Builds the allocation message for this leg from the given order, using the
     * account and settings selected in this panel.
     * @param originalMessage -Order to copy information from
     * @param fromAccount -Account the order is allocated from
     * @param sendToServer -If true send message to server and mark status allocated, otherwise mark unallocated
     * @param rowNum -Zero based index of this leg
     * @param numberOfRows -Total number of legs
     * @return the allocation message, or null if no account is selected
     */
    public OEMessage getAllocationInfo(OEMessage originalMessage, int fromAccount, boolean sendToServer, int rowNum, int numberOfRows)
    {
        // Both a commission map and an ABCommissionInfo selection are required; otherwise the user
        // sees an error dialog and null is returned.
        ABCommissionInfo nPair = null;
        Object obj = npAccountCombo.getSelectedItem();
        if (obj instanceof ABCommissionInfo)
        {
            nPair = (ABCommissionInfo )obj;            
        }
        if (abCommissionMap != null && nPair != null )
        {
            int size = 0;

            //create a new message
            OEMessage orderMessage = originalMessage.deepCopy();
            // Type 233 is in place when sendMessage runs; the returned message is retyped to 236
            // further down.
            orderMessage.setType(233);

            // Field 247 is copied when present, otherwise field 85 is copied instead.
            OEField bunchField = originalMessage.findField(247);
            if (bunchField == null)
            {
                bunchField = originalMessage.findField(85);
            }
            orderMessage.replaceField(bunchField);
            orderMessage.replaceField(new OEFieldLong(60, fromAccount));
            orderMessage.replaceField(new OEFieldString(24, nPair.getLongName()));
            orderMessage.replaceField(new OEFieldString(65345, nPair.getLongName()));

            String shortName = nPair.getShortName();
            orderMessage.replaceField(new OEFieldString(65346, shortName));
            orderMessage.replaceField(new OEFieldString(145, shortName));
            // originalMessage must contain field 19, because its display string is read without a
            // null check.
            OEField field = originalMessage.findField(19);
            orderMessage.replaceField(new OEFieldString(19, field.getDisplayString()));
            orderMessage.replaceField(originalMessage.findField(26));
            orderMessage.replaceField(OESettingsData.getIDNum());
            orderMessage.replaceField(new OEFieldLong(51, OEServerConnection.getConnectionID()));
            orderMessage.replaceField(originalMessage.findField(104));
            orderMessage.replaceField(originalMessage.findField(42));
            orderMessage.replaceField(originalMessage.findField(9));
            // The trailer is written only when non-empty; otherwise any field 383 carried over by
            // the copy stays as it was.
            if (trailingFieldText.getText().length() > 0)
            {
                orderMessage.replaceField(new OEFieldString(383, trailingFieldText.getText()));
            }
            String aType = (String)accountTypeCombo.getSelectedItem();


            // A null selection or an unknown label maps to 1.
            int accountType = getAccountTypeFromString(aType);
            
            orderMessage.replaceField(new OEFieldAccountType(accountType));
            
            // Field 127 is set to 8 only when Solicited is checked; otherwise the copied value, if
            // any, is left in place.
            if (solicitedCheckBox.isSelected())
            {
                orderMessage.replaceField(new OEFieldLong(127, 8));
            }
            
            orderMessage.replaceField(new OEFieldBoolean(507, discretionaryCheckBox.isSelected()));
           
            // The selection is null when no descriptions were loaded, and then field 508 is left
            // as copied.
            String descString = (String)descriptionFieldCombo.getSelectedItem();
            if (descString != null && descString.length() > 0)
            {
                orderMessage.replaceField(new OEFieldString(508, descString));
            }
            
            if (allocNotesFieldText.getText().length() > 0)
            {
                orderMessage.replaceField(new OEFieldString(1232, allocNotesFieldText.getText()));
            }
            orderMessage.replaceField(new OEFieldString(557, nPair.getPrimaryCompany()));
            orderMessage.replaceField(new OEFieldString(561, nPair.getSecondaryCompanyName()));
            orderMessage.replaceField(new OEFieldString(550, nPair.getSecondaryCompanyNumber()));
            orderMessage.replaceField(new OEFieldString(285, nPair.getRefNode()));
            // Status 65325 records whether this call sent the message; it, field 65344 and the row
            // fields are set after sendMessage has been called.
            if (sendToServer){
            	OEServerConnection.sendMessage(orderMessage);
            	orderMessage.replaceField(new OEFieldString(65325, ALLOCATED_STATUS));
            }
            else
            {
            	orderMessage.replaceField(new OEFieldString(65325, UNALLOCATED_STATUS));
            }

            orderMessage.replaceField(new OEFieldBoolean(65344, solicitedCheckBox.isSelected()));


            orderMessage.setType(236);
            orderMessage.replaceField(new OEFieldLong(84, size));
            // Field 682 holds the one-based leg number: rowNum 0 of 3 legs gives 678 = 3 and 682 =
            // 1.
            orderMessage.replaceField(new OEFieldLong(678, numberOfRows));
            orderMessage.replaceField(new OEFieldLong(682, rowNum + 1));

            return orderMessage;
        }
        else{
            JOptionPane.showMessageDialog(this, ACCOUNT_WARNING, GENERAL_WARNING, JOptionPane.ERROR_MESSAGE);
        }

        return null;
    }


    /**
     * Maps a label back to its code: Cash 1, Margin 2, Short 4, DVP 0x0100 (256); null or any
     * other string yields 1.
     */
    public static int getAccountTypeFromString(String accountTypeStr)
    {
        int accountType = 1;
        if (accountTypeStr != null)
        {
            if (CASH_ACCOUNT.compareTo(accountTypeStr) == 0)
            {
                accountType = 1;
            }
            else if (MARGIN_ACCOUNT.compareTo(accountTypeStr) == 0)
            {
                accountType = 2;
            }
            else if (SHORT_ACCOUNT.compareTo(accountTypeStr) == 0)
            {
                accountType = 4;
            }
            else if (DVP_ACCOUNT.compareTo(accountTypeStr) == 0)
            {
                accountType = 0x0100;
            }
        }
        return accountType;
    }
    /**
     * Inverse of getAccountTypeFromString; any code other than 1, 2, 4 or 0x0100 yields the Cash
     * label, so it never returns null.
     */
    public static String getStringFromAccountType(int accountType)
    {
        String aTypeStr = CASH_ACCOUNT;
        switch (accountType)
        {
            case 1 :
                aTypeStr = CASH_ACCOUNT;
                break;
            case 2 :
                aTypeStr = MARGIN_ACCOUNT;
                break;
            case 4:
                aTypeStr = SHORT_ACCOUNT;
                break;
            case 0x0100:
                aTypeStr = DVP_ACCOUNT;
                break;
        }

        return aTypeStr;
    }

    /**
     * Enforces a maximum document length: an edit that would exceed it is rejected whole with a
     * beep rather than truncated.
     */
    class DocumentSizeFilter extends DocumentFilter
    {
        protected int maxLength;
        public DocumentSizeFilter(int maxLength)
        {
            this.maxLength = maxLength;
        }

        public void insertString(DocumentFilter.FilterBypass fb, int offset, String text, AttributeSet attrs) throws BadLocationException
        {
            // With maxLength 120 and 118 characters present, pasting 5 characters gives 123 and is
            // refused entirely.
            if ((fb.getDocument().getLength() + text.length()) <= maxLength)
            {
                super.insertString(fb, offset, text, attrs);
            }
            else
            {
                Toolkit.getDefaultToolkit().beep();
            }
        }

        public void replace(DocumentFilter.FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException
        {
            // Replaced characters are subtracted: 120 present, 3 selected and 1 typed gives 118,
            // so the replace is allowed.
            if ((fb.getDocument().getLength() + (text == null ? 0 : text.length()) - length) <= maxLength)
            {
                super.replace(fb, offset, length, text, attrs);
            }
            else
            {
                Toolkit.getDefaultToolkit().beep();
            }
        }
    }
  
    
    
    /**
     * Adds each stored description in order; the first one added becomes the selection of this
     * non-editable combo.
     */
    private void loadExistingDescriptions(){
        String[] descStr = OEDescriptionStrData.getABdescriptions();
        try{
            if(descStr != null && descStr.length > 0){
                for(int i = 0; i < descStr.length; i++){
                    descriptionFieldCombo.addItem(descStr[i]);
                }
            }
        }catch(java.lang.NullPointerException e){}
        
    }

    /**
     * Replaces every item, including the placeholder group, with the groups built from the
     * attributes, so the previous selection is discarded.
     */
    public void updateGroupListInfo(PluginAttributes attributes)
    {
        GroupShares[] groups = GroupShares.getSharesPercentGroups(attributes);
        groupCombo.removeAllItems();
        for (GroupShares group : groups)
        {
            groupCombo.addItem(group);
        }
    }
    /**
     * Both attribute sets are cleared first, so any key not written below ends up absent; for
     * example, 812 is missing when the account has no position account, and 508 is missing when no
     * description is selected. The additional attributes are only cleared here.
     */
    public void updateActionFromPanel()
    {
        PluginAttributes attributes = allocationAction.getAttributes();
        attributes.clear();;
        PluginAttributes additionalAttributes = allocationAction.getAdditionalAttributes();
        additionalAttributes.clear();
        ABCommissionInfo nPair = null;
        Object obj = npAccountCombo.getSelectedItem();
        if (obj instanceof ABCommissionInfo)
        {
            nPair = (ABCommissionInfo )obj;
            if (nPair != null)
            {
                StringAttribute allocAcctNameAttibute = new StringAttribute(24 ,nPair.getShortName());
                attributes.put(24, allocAcctNameAttibute);
                Integer positionAccount = nPair.getPositionAccountNumber();
                if (positionAccount != null)
                {
                    IntegerAttribute positionAccountAttribute = new IntegerAttribute(812, positionAccount);
                    attributes.put(positionAccountAttribute.getID(), positionAccountAttribute);
                }
            }
        }
        GroupShares groupShares = getSelectedGroup();
        if (groupShares != null)
        {
            StringAttribute groupSharesAttribute = groupShares.getAttribute();
            attributes.put(groupSharesAttribute.getID(), groupSharesAttribute);
        }
        // Stores the cached percent, not the spinner text, so a typed value not yet committed is
        // left out.
        DoubleAttribute percentAttribute = new DoubleAttribute(65336, getPercentShares());
        attributes.put(percentAttribute.getID(), percentAttribute);
        String aType = (String)accountTypeCombo.getSelectedItem();
        int accountType = getAccountTypeFromString(aType);
        IntegerAttribute accountTypeAttribute = new IntegerAttribute(87, accountType);
        attributes.put(87, accountTypeAttribute);
        BooleanAttribute solicitedAttribute = new BooleanAttribute(65344, solicitedCheckBox.isSelected());
        attributes.put(65344, solicitedAttribute);
        BooleanAttribute discretionaryAttribute = new BooleanAttribute(507, discretionaryCheckBox.isSelected());
        attributes.put(507, discretionaryAttribute);
        StringAttribute trailingFieldAttribute = new StringAttribute(383, trailingFieldText.getText());
        attributes.put(383, trailingFieldAttribute);
        String descString = (String)descriptionFieldCombo.getSelectedItem();
        if (descString != null)
        {
            StringAttribute descriptionAttribute = new StringAttribute(508, descString);
            attributes.put(508, descriptionAttribute);
        }
        StringAttribute allocNotesFieldAttribute = new StringAttribute(1232, allocNotesFieldText.getText());
        attributes.put(1232, allocNotesFieldAttribute);
    }

    /**
     * Returns null when nothing is selected or the selection is not a GroupShares.
     */
    public GroupShares getSelectedGroup()
    {
        GroupShares groupShares = null;
        Object selectedObj = groupCombo.getSelectedItem();
        if (selectedObj instanceof GroupShares)
        {
            groupShares = (GroupShares)selectedObj;
        }
        return groupShares;
    }

    /**
     * Does nothing unless attribute 24 is present and matches the display name, or the string
     * item, of an account in the combo; without a match, none of the other attributes are applied.
     */
    public void updatePanelFromAction(AllocationAction action)
    {
        PluginAttributes attributes = action.getAttributes();
        StringAttribute allocAcctNameAttibute = (StringAttribute)attributes.get(24);
        if (allocAcctNameAttibute != null)
        {
            String accountName = allocAcctNameAttibute.getString();
            int size = npAccountCombo.getItemCount();
            for (int i=0; i<size; i++)
            {
                String shortName = "";
                Object nPairObject = npAccountCombo.getItemAt(i);
                if (nPairObject instanceof ABCommissionInfo)
                {
                    ABCommissionInfo nPair = (ABCommissionInfo)nPairObject;
                    shortName = nPair.getDisplayName();
                }
                else if (nPairObject instanceof String)
                {
                    shortName = (String)nPairObject;
                }
                
                if (shortName != null && shortName.equals(accountName))
                {
                    // Selecting the account fires its action listener, which applies the account
                    // defaults; the stored values below are applied afterwards, so they take
                    // precedence.
                    npAccountCombo.setSelectedIndex(i);
                    DoubleAttribute percentAttribute = (DoubleAttribute)attributes.get(22);
                    if (percentAttribute != null)
                    {
                        double val = percentAttribute.getDouble();
                        setPercentShares(val);
                    }
                    // When both 22 and 65336 are present, 65336 wins because it is applied second.
                    percentAttribute = (DoubleAttribute)attributes.get(65336);
                    if (percentAttribute != null)
                    {
                        double val = percentAttribute.getDouble();
                        setPercentShares(val);
                    }
                    StringAttribute groupSharesAttribute = (StringAttribute)attributes.get(65026);
                    if (groupSharesAttribute != null)
                    {
                        GroupShares groupShares = new GroupShares(groupSharesAttribute);
                        // JComboBox matches with equals, so the group is selected only if an equal
                        // item is in the list; otherwise the selection is unchanged.
                        groupCombo.setSelectedItem(groupShares);
                    }
                    IntegerAttribute accountTypeAttribute = (IntegerAttribute)attributes.get(87);
                    if (accountTypeAttribute != null)
                    {
                        String val = getStringFromAccountType(accountTypeAttribute.getInteger());
                        // If the saved type's label was trimmed from the list, the non-editable
                        // combo keeps its current selection.
                        accountTypeCombo.setSelectedItem(val);
                    }

                    BooleanAttribute solicitedAttribute = (BooleanAttribute)attributes.get(65344);
                    if (solicitedAttribute != null)
                    {
                        boolean val = solicitedAttribute.getBoolean();
                        solicitedCheckBox.setSelected(val);
                    }
                    BooleanAttribute discretionaryAttribute = (BooleanAttribute)attributes.get(507);
                    if (discretionaryAttribute != null)
                    {
                        boolean val = discretionaryAttribute.getBoolean();
                        discretionaryCheckBox.setSelected(val);
                    }
                    StringAttribute trailingFieldAttribute = (StringAttribute)attributes.get(383);
                    if (trailingFieldAttribute != null)
                    {
                        String val = trailingFieldAttribute.getString();
                        trailingFieldText.setText(val);
                    }
                    StringAttribute descriptionAttribute = (StringAttribute)attributes.get(508);
                    if (descriptionAttribute != null)
                    {
                        String val = descriptionAttribute.getString();
                        // A description not in the loaded list leaves this non-editable combo's
                        // selection unchanged.
                        descriptionFieldCombo.setSelectedItem(val);
                    }
                    StringAttribute allocNotesFieldAttribute = (StringAttribute)attributes.get(1232);
                    if (allocNotesFieldAttribute != null)
                    {
                        String val = allocNotesFieldAttribute.getString();
                        allocNotesFieldText.setText(val);
                    }

                    break;  //out of loop searching for match
                }
            }
        }
    }
}
