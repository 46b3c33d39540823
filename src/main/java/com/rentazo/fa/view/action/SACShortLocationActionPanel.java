/*
 * Builds the short-locate area of an order entry screen: a combo of broker/quantity locate choices
 * with a button to create new locates, an optional auto-borrow row, and, for the SAC brand, a
 * clearing broker combo. The constructor loads locate pairs from OEShortLocationsData, builds the
 * grid, then seeds the auto-borrow component from the order message. Selection changes are pushed
 * to every enclosing OEHardToBorrowConfirmDialog. The inner AutoBorrowSupport adapter lets the
 * auto-borrow component read the order's quantity, locate, symbol and account, and write results
 * back through setShortLocation and setOrderQuantity. canLocateCover checks a quantity against the
 * loaded locate pairs.
 */
package com.rentazo.fa.view.action;

import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.BrokerQuantityPair;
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
import java.awt.event.ActionListener;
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
import javax.swing.SwingConstants;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class SACShortLocationActionPanel
    extends javax.swing.JPanel
    implements ActionListener, PopupMenuListener
{
  protected static ResourceBundle theStringBundle = ResourceBundle.getBundle(
      DefaultActionsLangBundle.class.getName());
  protected static final String CREATE_SHORT_LOCATIONS = theStringBundle.getString(
      "BAP_CreateShortLocation");
  protected static final String SHORT_LOCATE_LABEL = theStringBundle.getString(
      "BCOP_ShortLocateLabel");
  protected static final String CLEARING_BROKER_LABEL = theStringBundle.getString("BCOP_ClearingBrokerFullLabel");

  protected javax.swing.JComboBox shortLocationCB;
  protected javax.swing.JComboBox clearingBrokerCB;
  protected javax.swing.JLabel clearingBrokerLabel;
  protected javax.swing.JButton shortSetupButton;
  protected java.awt.Font defaultFont;
  protected OEMessage orderMessage;
  /**
   * Created only when auto-borrow is supported, inside createShortLocationPanel; it stays null
   * otherwise, which is why each use is guarded by isAutoBorrowSupported or a null check.
   */
  private AutoBorrowSingleOrderImpl autoLocateImpl = null;
  private JComponent autoLocatePanel = null;

  private SymbolData symbolData = null;

  /**
   * Locate choices shown in shortLocationCB; replaced after a successful create-locations dialog
   * and scanned by canLocateCover.
   */
  BrokerQuantityPair[] locatePairs = null;
  
  public SACShortLocationActionPanel(Font defaultFont, OEMessage orderMessage,
      SymbolData symbolData)
  {
    super();
    
    this.orderMessage = orderMessage;
    this.defaultFont = defaultFont;
    if (this.defaultFont == null)
      this.defaultFont = getFont();
    this.symbolData = symbolData;
    
    //obtain the list of pre-approved or auto locations for this order
    this.locatePairs = OEShortLocationsData.getLocationsWithBlankSortedForSAC(orderMessage, this.symbolData); 

    //initialize and add the UI elements required for locates
    addComponents();
    

    // Must run after addComponents, because autoLocateImpl is only created while the panel is
    // being built.
    if (isAutoBorrowSupported())
    {
      AutoBorrowData autoBorrowData = new AutoBorrowData();
      autoBorrowData.loadFrom(orderMessage);
      autoLocateImpl.setAutoBorrowData(autoBorrowData);
      autoLocateImpl.updateState();
    }
  }
  
  public void cleanup() {
    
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
    // Pins the maximum size to the minimum so layouts that honour maximum sizes do not stretch the
    // panel.
    setMaximumSize(getMinimumSize());
  }

  protected JPanel createShortLocationPanel()
  {
    JPanel shortLocationPanel = new JPanel();
    // Zero rows and three columns: rows grow as needed, so controls fill the grid row by row in
    // the order they are added below.
    GridLayout shortLocationBoxLayout = new GridLayout(0,3, 5,5);
    shortLocationPanel.setLayout(shortLocationBoxLayout);
    
    // Short Location control setup
    javax.swing.JLabel shortLocateLabel = new javax.swing.JLabel(SHORT_LOCATE_LABEL);
    shortLocateLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    shortLocationCB = new JComboBox(locatePairs);
    shortLocationCB.setEditable(false);
    shortSetupButton = new JButton(CREATE_SHORT_LOCATIONS);
    shortSetupButton.addActionListener(this);
    shortSetupButton.setFocusable(false);
    if (CompanyBrand.isSAC())
    {
      // Adds a trailing colon only when the resource text lacks one, so the label always ends with
      // a colon.
      if (!CLEARING_BROKER_LABEL.endsWith(":"))
      {
        clearingBrokerLabel = 
          new javax.swing.JLabel(CLEARING_BROKER_LABEL + ":");
      }
      else
      {
        clearingBrokerLabel = new javax.swing.JLabel(CLEARING_BROKER_LABEL);
      }
      clearingBrokerLabel.setHorizontalAlignment(SwingConstants.RIGHT);
      clearingBrokerCB = new JComboBox();
      clearingBrokerCB.setEditable(false);
      // Must follow the creation of clearingBrokerCB; fills it from the order's account.
      initClearingBrokersCB();
    }
    // End controls setup
    
    // Add controls to panel
    shortLocationPanel.add(shortLocateLabel);
    shortLocationPanel.add(shortLocationCB);
    shortLocationPanel.add(shortSetupButton);
    
    if (isAutoBorrowSupported())
    {
      autoLocateImpl = new AutoBorrowSingleOrderImpl(new AutoBorrowSupport());
      autoLocatePanel = autoLocateImpl.getComponent();
      // Blank labels pad the first and third cells so the auto-locate component sits in the middle
      // column, under the locate combo.
      shortLocationPanel.add(new JLabel());
      shortLocationPanel.add(autoLocatePanel);
      shortLocationPanel.add(new JLabel());
    }

    if (CompanyBrand.isSAC())
    {
      // Only two cells are added here, leaving the third column of this row empty.
      shortLocationPanel.add(clearingBrokerLabel);
      shortLocationPanel.add(clearingBrokerCB);
    }
    // End Add controls
    
    // Add listeners to appropriate controls
    shortLocationCB.addActionListener(this);
    shortLocationPanel.setFocusTraversalPolicyProvider(true);
    shortLocationPanel.setFocusTraversalPolicy(new MyFocusTraversalPolicy());
    shortLocationCB.addPopupMenuListener(this);
    // End Add listeners
    
    return shortLocationPanel;
  }
  
  //the purpose of this private class is to override the default tabbing
  //order of the UI elements to skip over the clearingBrokerCB field
  private class MyFocusTraversalPolicy
      extends javax.swing.LayoutFocusTraversalPolicy
  {
      @Override
      public Component getComponentAfter(Container focusCycleRoot, Component aComponent)
      {
          Component comp = super.getComponentAfter(focusCycleRoot, aComponent);
          
          // When the next component would be the clearing broker combo, the one after it is
          // returned instead, so Tab passes over it.
          if(comp != null && comp == clearingBrokerCB) {
              comp = super.getComponentAfter(focusCycleRoot, comp);
          }
          return comp;             
      }
      
      @Override
      public Component getComponentBefore(Container focusCycleRoot, Component aComponent) {
          // Backward traversal is left unchanged, so Shift-Tab can still reach clearingBrokerCB.
          return super.getComponentBefore(focusCycleRoot, aComponent);
      }
  }
  
  private OEMessageAccount getAccountMessage()
  {
    // Field 60 is read as the account number used to look the account up in the server's account
    // collection.
    int accountNum = orderMessage.findField(60).getDataAsInt();
    OEAccountCollection accountCollection = OEServerConnection.getAccountCollection();
    return accountCollection.getAccount(accountNum);
  }
  
  private void initClearingBrokersCB()
  {
    boolean defaultBrokerRequired;
    
    if (orderMessage != null)
    {
      // Field 42 supplies the destination; when it appears in the server's restricted-destination
      // list, the combo is disabled so the default broker cannot be changed.
      String destStr = orderMessage.findField(42).getDataAsString();
      defaultBrokerRequired = defaultBrokerRequiredByDestination(destStr);
      clearingBrokerCB.setEnabled(!defaultBrokerRequired);
      
      int accountNum = orderMessage.findField(60).getDataAsInt();
      
      OEAccountCollection accountCollection = OEServerConnection.getAccountCollection();
      OEMessageAccount account = accountCollection.getAccount(accountNum);
      if (account != null)
      {
        // Exchange code 0 is passed when no symbol data was given.
        int exchangeCode = 0;
        if (symbolData != null)
          exchangeCode = symbolData.getExchangeInt(); 
        List<String> clearingBrokers = account.getPrimeBrokerList(exchangeCode); 
        if (clearingBrokers != null)
        {
          if (clearingBrokers.size() > 1)
            Collections.sort(clearingBrokers);
          
          for (String broker : clearingBrokers)
            clearingBrokerCB.addItem(broker);

          // set the clearing broker with the default for the account 
          OEField defaultPBField = orderMessage.findField(826);
          if (defaultPBField != null)
          {
            // On a non-editable combo, setSelectedItem ignores a value not in the list, so an
            // unknown default leaves the first broker added selected.
            clearingBrokerCB.setSelectedItem(defaultPBField.getDataAsString());
          }
        }
      }
    }
  }
  
  private boolean defaultBrokerRequiredByDestination(String destination)
  {
    boolean defaultBrokerRequired = false;
    
    OEDestinations destinations = OEServerConnection.getDestinations();
    if (destinations != null)
    {
      // Walks every field 829 entry of the destinations; the match is exact and case-sensitive,
      // and the loop stops at the first hit. With no destinations loaded, the answer is false.
      Iterator<OEField> iterator = destinations.findFieldsIterator(829);
      while(iterator.hasNext())
      {
        OEField restrictedDestField = iterator.next();
        String restrictedDest = restrictedDestField.getDataAsString();
        if (destination.equals(restrictedDest))
        {
          defaultBrokerRequired = true;
          break;
        }
      }
    }
    
    return defaultBrokerRequired;
  }
  
  public void actionPerformed(java.awt.event.ActionEvent e)
  {
    BrokerQuantityPair pair;
    String broker;
    Object src = e.getSource();
    if (src == shortSetupButton)
    {
      // Builds a throwaway combo holding only broker names, for the create-locations dialog.
      JComboBox locateOnlyCB = new JComboBox();
      for(int r=0; r < shortLocationCB.getItemCount(); r++)
      {
        pair = (BrokerQuantityPair)shortLocationCB.getItemAt(r);
        locateOnlyCB.addItem(pair.getBroker());
      }
      
      int returnOption = OEShortLocatePrefsPanel
          .showSACCreateShortLocationsDialog(locateOnlyCB);
      // A return of 0 reloads the pairs from OEShortLocationsData and refills the combo; any other
      // return leaves the list as it was.
      if (returnOption == 0)
      {
        shortLocationCB.removeAllItems();
        this.locatePairs = OEShortLocationsData.getLocationsWithBlankSortedForSAC(orderMessage, this.symbolData); 
        for(BrokerQuantityPair p : locatePairs)
          shortLocationCB.addItem(p);
        shortLocationCB.setEditable(false);
      }
    }
    else if (src == shortLocationCB)
    {
      // Walks up every ancestor, so each enclosing OEHardToBorrowConfirmDialog, not just the
      // nearest, is told the newly selected broker. A pair gives its broker name, and a plain
      // String is passed as it is.
      Container parent = getParent();
      while (null != parent)
      {
        if (parent instanceof OEHardToBorrowConfirmDialog)
        {
          Object obj = shortLocationCB.getSelectedItem();
          
          if (obj instanceof BrokerQuantityPair)
          {
              pair = (BrokerQuantityPair)obj;
              if (pair != null)
              {
                ((OEHardToBorrowConfirmDialog)parent)
                  .notifyShortLocateChanged(pair.getBroker());
              }
          }
          else if (obj instanceof String)
          {
            broker = (String)obj;
            ((OEHardToBorrowConfirmDialog)parent)
                .notifyShortLocateChanged(broker);
          }
        }
        parent = parent.getParent();
      }
    }
  }

  public String getClearingBroker()
  {
    // Non-SAC brands have no clearing broker combo, so an empty string is returned.
    if (CompanyBrand.isSAC())
    {
      String returnValue = (String)clearingBrokerCB.getSelectedItem();
      
      // When the combo is editable, the typed editor text wins over the selected item.
      if (clearingBrokerCB.isEditable())
        returnValue = (String)clearingBrokerCB.getEditor().getItem();
      
      if (returnValue != null)
        returnValue = returnValue.trim();
      
      return returnValue;
    }
    else
      return "";
  }

  public String getShortLocation()
  {
    String returnValue = null;
    
    // Reads typed text from the editor when the combo is editable, otherwise the selected item. A
    // pair yields its broker, a String is used directly, and anything else, including no
    // selection, gives null; results are trimmed.
    if (shortLocationCB.isEditable())
    {
      Object obj = shortLocationCB.getEditor().getItem();
      if (obj instanceof BrokerQuantityPair)
      {
        BrokerQuantityPair qb = (BrokerQuantityPair)obj;
        if (qb != null)
          returnValue = qb.getBroker();
      }
      else if (obj instanceof String)
      {
        returnValue = (String)obj;
      }
    }
    else
    {
      Object obj = shortLocationCB.getSelectedItem();
      if (obj instanceof BrokerQuantityPair)
      {
          BrokerQuantityPair qb = (BrokerQuantityPair)obj;
          if (qb != null)
            returnValue = qb.getBroker();
      }
      else if (obj instanceof String)
      {
          returnValue = (String)obj;
      }
    }
    if (returnValue != null)
      returnValue = returnValue.trim();
    return returnValue;
  }

  public void setShortLocation(String shortLocation)
  {
    BrokerQuantityPair pair;
    // Scans for a pair whose broker matches exactly. If the last item does not match, a pair with
    // an empty quantity is appended and selected, and auto-borrow is told of the new locate.
    // Example: with items [blank, GS] and a call with MS, r=1 misses and appends MS, the count
    // becomes 3, then r=2 matches MS, selects index 2 and breaks.
    for(int r=0; r < shortLocationCB.getItemCount(); r++)
    {
      pair = (BrokerQuantityPair)shortLocationCB.getItemAt(r);
      if (shortLocation.equals(pair.getBroker()))
      {
        shortLocationCB.setSelectedIndex(r);
        break; //found it, exit from here
      }
      else
      {
        if (r == shortLocationCB.getItemCount() - 1) //didn't find it on last index
        {
          // add it to the combo box
          pair = new BrokerQuantityPair(shortLocation, "");
          shortLocationCB.addItem(pair);
          shortLocationCB.setSelectedItem(pair);
          if (isAutoBorrowSupported())
          {
            autoLocateImpl.shortLocateChanged(shortLocation);
          }
        }
      }
    }
  }

  public void setClearingBroker(String clearingBroker)
  {
    // Relies on a non-editable combo ignoring values not in its list: if the selection did not
    // change to the given broker, the broker is appended and then selected.
    clearingBrokerCB.setSelectedItem(clearingBroker);
    
    // if the item is not found in the list, add it to the list.
    String selectedItem = (String)clearingBrokerCB.getSelectedItem();
    if (!clearingBroker.equals(selectedItem))
    {
      clearingBrokerCB.addItem(clearingBroker);
      clearingBrokerCB.setSelectedItem(clearingBroker);
    }
  }
  
  public void addActionListener(ActionListener l)
  {
    shortLocationCB.addActionListener(l);
    // Errors while reaching the editor component are swallowed, so the action listener stays
    // registered on the combo.
    try
    {
      shortLocationCB.getEditor().getEditorComponent()
          .addKeyListener(new ShortLocateKeyListener(l));
    }
    catch (Exception e)
    {
    }
    
    // clearingBrokerCB exists only for the SAC brand.
    if (clearingBrokerCB != null)
    {
      clearingBrokerCB.addActionListener(l);
      try
      {
        clearingBrokerCB.getEditor().getEditorComponent()
        .addKeyListener(new ShortLocateKeyListener(l));
      }
      catch (Exception e)
      {
      }
    }
  }

  class ShortLocateKeyListener
      implements java.awt.event.KeyListener
  {
    protected ActionListener actionListener;

    public ShortLocateKeyListener(ActionListener actionListener)
    {
      super();
      this.actionListener = actionListener;
    }

    // KeyListener methods
    public void keyPressed(java.awt.event.KeyEvent e)
    {
      // Every key press, release and typed event calls the listener with a null event, so
      // listeners added through addActionListener must accept a null argument.
      actionListener.actionPerformed(null);
    }

    public void keyReleased(java.awt.event.KeyEvent e)
    {
      actionListener.actionPerformed(null);
    }

    public void keyTyped(java.awt.event.KeyEvent e)
    {
      actionListener.actionPerformed(null);
    }
  }

  private void setOrderQuantity(int qty) {
    // Writes the quantity into the order message first, then notifies each enclosing
    // OEHardToBorrowConfirmDialog up the ancestor chain.
    orderMessage.setNumShares(qty);
    //now notify any enclosing hard-to-borrow confirm dialog
    Container parent = getParent();
    while (null != parent)
    {
      if (parent instanceof OEHardToBorrowConfirmDialog)
      {
        ((OEHardToBorrowConfirmDialog)parent)
          .notifyOrderQuantityChanged(qty);
      }
      parent = parent.getParent();
    }
  }
  
  private int getOrderQuantity() {
    // Returns 0 when there is no message or when field 22 is absent.
    int qty = 0;
    if (orderMessage != null) {
      OEField field = orderMessage.findField(22);
      if (field != null) {
        qty = field.getDataAsInt();
      }
    }
    
    return qty;
  }

  private SymbolData getSymbolData() {
    return symbolData;
  }
  
  /**
   * retrieve autoborrow data from UI and save the results to the message
   * @param orderMessage
   */
  public void saveAutoBorrowFields(OEMessage orderMessage) {
    if (isAutoBorrowSupported()) {
      // The current short locate from the combo is handed to the auto-borrow component, which
      // builds the data written into the message.
      AutoBorrowData autoBorrowData = autoLocateImpl.getAutoBorrowData(getShortLocation());
      autoBorrowData.saveTo(orderMessage);
    }
  }

  /**
   * retrieve autoborrow based on the internal message and update the values
   * in the UI.
   * @param orderMessage
   */
  public void loadAutoBorrowFields(OEMessage orderMessage) {
    if (isAutoBorrowSupported()) {
      // Fresh data is loaded from the message passed in, not from the one held by this panel.
      AutoBorrowData autoBorrowData = new AutoBorrowData(); 
      autoBorrowData.loadFrom(orderMessage);
      autoLocateImpl.setAutoBorrowData(autoBorrowData);
    }
  }
  
  /**
   * Adapter handed to AutoBorrowSingleOrderImpl: its reads delegate to this panel's state, and the
   * callbacks below write locate and quantity results back into it.
   */
  class AutoBorrowSupport implements AutoBorrowSingleOrderModel {

    public int getOrderQuantity(boolean commitSize) {
      return SACShortLocationActionPanel.this.getOrderQuantity();
    }

    public String getShortLocate() {
      return SACShortLocationActionPanel.this.getShortLocation();
    }

    public SymbolData getSymbolData() {
      return SACShortLocationActionPanel.this.getSymbolData();
    }

    public OEMessageAccount getAccount() {
      return SACShortLocationActionPanel.this.getAccountMessage();
    }

    public Vector<OEAutoBorrowProvider> getAutoBorrowProviders() {
      // Providers are looked up only when field 60 is stored as an OEFieldLong; otherwise null is
      // returned.
      if (null != orderMessage) {
        OEField accountID = orderMessage.findField(60);
        if (accountID instanceof OEFieldLong) {
          long account = ((OEFieldLong)accountID).getLongInteger();
          return OEAutoBorrowCompanyList.getMasterList().getAutoBorrowListForAccount(account);
        }
      }
      return null;
    }

    public boolean shouldShowAutoLocate() {
      return true;
    }

    public boolean allowProviderChange() {
      return true;
    }

    public void autoBorrowProviderChanged(OEAutoBorrowProvider provider) {
      String shortLocate = SACShortLocationActionPanel.this.getShortLocation();
      // Clears the locate when the provider changes, unless the locate is AUTO or already equals
      // the provider's locate ID, both compared case-insensitively; a null provider leaves it
      // unchanged.
      if (!shortLocate.equalsIgnoreCase("AUTO") &&
          (null != provider) &&
          !shortLocate.equalsIgnoreCase(provider.getLocateId())) {
        SACShortLocationActionPanel.this.setShortLocation("");
      }
    }

    public void autoLocateComplete(boolean success, AutoBorrowData data) {
      if (success) {
        // On success, the approved locate is selected (added to the combo if new) and the approved
        // quantity is written to the order, which also notifies enclosing dialogs; a failure
        // changes nothing.
        SACShortLocationActionPanel.this.setShortLocation(data.getShortLocate());
        SACShortLocationActionPanel.this.setOrderQuantity(data.getApprovedQuantity());
      }
    }

    public void autoLocateCleared(AutoBorrowData data) {
      // Clearing selects the empty-broker entry, adding one if the list has none.
      SACShortLocationActionPanel.this.setShortLocation("");
    }

  }

  /**
   * Returns 1 when the first pair whose broker matches locate case-insensitively has quantity -1
   * or at least qty, 0 when that quantity is too small, and -1 when no pair matches. Example: a
   * pair with quantity 500 gives 1 for qty 300 and 0 for qty 600.
   */
  public int canLocateCover(String locate, int qty) {
    //if order has an existing blanket locate w/ the given broker
    //and blanket locate quantity is available
    for (BrokerQuantityPair pair : this.locatePairs) {
      //found the pair which matches the provided locate broker
      if (pair.getBroker().equalsIgnoreCase(locate)) {  
        int threshold = pair.getQuantityInt();
        
        // found a match that can handle any quantity
        if (threshold == -1) {
            return 1;   //success
        }   
        
        // found a match but only use it if the quantity is enough to cover the short
        return (threshold >=  qty) ? 1 : 0;
      }
    }
    //unable to find an existing blanket locate
    return -1;
  }
  
  /**
   * Popup events are received, but no action is taken on them.
   */
  @Override
  public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
  }

  @Override
  public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
  }

  @Override
  public void popupMenuCanceled(PopupMenuEvent e) {
  }

}
