package com.rentazo.fa.view.oe;
import com.rentazo.common.data.TSymInfo;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEAutoBorrowCompanyList;
import com.rentazo.fa.data.oe.OEAutoBorrowProvider;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEShortLocationsData;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.RESTExampleImportTemplate;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.autoborrow.AutoBorrowButton;
import com.rentazo.fa.view.autoborrow.AutoBorrowData;
import com.rentazo.fa.view.autoborrow.AutoBorrowSingleOrderImpl;
import com.rentazo.fa.view.autoborrow.AutoBorrowSingleOrderModel;
import com.rentazo.fa.view.autoborrow.AutoBorrowUtil;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorListener;
import com.rentazo.fa.view.oe.customTicket.cm.NotionalValueField;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.fa.view.oe.pretrade.PretradeSizeInterface;
import com.rentazo.fa.view.oe.pretrade.alert.PretradeAlertListener;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public abstract class OrderEntryView extends OEView implements OrderEntryConstants,
  SymbolTextFieldChangedListener, OKButtonNotifier, PretradeSizeInterface, PretradeAlertListener,
  QuantityCalculatorListener, HasExampleImportTemplate, RESTExampleImportTemplate {
  
  protected final NeoDestinationComboBox jcbDestination = new NeoDestinationComboBox(this);
  protected final SpinnerSkin.StyledSizeSpinner jtfSize = SpinnerSkin.createStyledSizeSpinner(SpinnerSkin.Style.NORMAL, 5);
  protected final SpinnerSkin.StyledPriceSpinner  jtfLimitPrice = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 6, false);

  protected final SizeLeavesComp sizeLeavesFields = new SizeLeavesComp();
  
  protected OrderMktValueFields orderMktValueFields = new OrderMktValueFields(this);
  protected NotionalValueField notionalValueField = new NotionalValueField(this);

  private boolean  isChangeOrder = false;


@Override
public void tradingCurrencyChanged (Currency tradingCurrency) {
  // Both fields are non-final and may be null, so each is checked.
  if(orderMktValueFields != null)
    orderMktValueFields.setTradingCurrency(tradingCurrency);
  if(notionalValueField != null)
    notionalValueField.setTradingCurrency(tradingCurrency);
  
  }


  private class OrderSummary extends NLabel {

	  public OrderSummary() {
	    setFontBold();
	    setForeground(new Color(32, 50, 128));
	  }

@Override
public void setText(String text) {
    super.setText(text);
    //we need to recalculate the size when the text changes.  Due to optimizations in java, if a preferred/minimum/maximum
    //size has already been calculated, invalidate does not invalidate the cached sizes.
    //This line causes this client to update its own cached sizes
    invalidate();
    //this invalidates the container whose size depends on this client.  This causes resizes to propagate up the tree
    Component parent = getParent();
    if (parent != null) {
      parent.validate();
      parent.repaint();
    }
  }

  //Resets the text later through InvokeLater
  public void refresh() {
    // Runs later on the event thread, so several quick refresh() calls each rebuild the summary
    // from the state at run time.
    new InvokeLater() {
      @Override
      public void run() {
        refreshNow();
      }
    }.invoke();
  }

  private void refreshNow() {
    String symbolName = null;
    String sideStr = null;
    String sizeStr = null;
    String orderTypeStr = null;
    String priceStr = null;

    symbolName = getSubscribedSymbolDisplayString();

    if (Util.isEmpty(symbolName)) {
      // A single space keeps the label one text line tall instead of collapsing when no symbol is
      // subscribed.
      this.setText(" ");
      return;
    }
    else {
      try {
        // Formatting: side  size  symbol  @ orderType  price

        //************************************* side string *********************************************
        TradeType ttype = getSelectedTradeType();
        if (ttype != null) {
          sideStr = ttype.getName();
        }
        if (Util.isEmpty(sideStr)) {
          sideStr = "Trade";
        }
        
        //********************************** order size string *********************************************
        
        if(Util.isNotEmpty(jtfSize.getText())){
          int size = jtfSize.getInteger();
          sizeStr = Integer.toString(size);    	  
        }
        
        if (sizeStr == null) {
          sizeStr = "";
        }

        //**************************** order type field/string *********************
        OEFieldOrderType orderTypeField = getOrderType();
        
        if (orderTypeField != null) {
          orderTypeStr = orderTypeField.getDisplayString();

          //******************************** price string ******************************************
          boolean makeChange = false;
          // With the limit field disabled priceStr stays null and shows as blank. A "MKT" entry
          // also shows no price.
          if (jtfLimitPrice.isLimitPriceFieldEnabled() == false) {
            makeChange = false;
          }
          else { //try to get the price from the limit price field

            priceStr = jtfLimitPrice.getText();

            if ("MKT".equals(priceStr)) {
              priceStr = "";
            }
            else {
              double priceDouble = jtfLimitPrice.getDouble();
              priceStr = NumberFormatUtil.roundDoubleToDollarDisplay(priceDouble, getServerPriceBase(), getDisplayPriceBase());
            }
          }
        }

        if (!Util.isEmpty(orderTypeStr))

        {
          
        }
        else {
          // With no order type the summary shows "?" and drops the price.
          orderTypeStr = "?";
          priceStr = "";
        }

        if (priceStr == null) {
          priceStr = "";
        }

        // Example: side "Buy", size 100, symbol XYZ, type "Limit" at 12.50 gives "Buy  100  XYZ  @
        // Limit  12.50".
        StringBuilder builder = new StringBuilder();

        builder.append(sideStr);
        builder.append("  ").append(sizeStr);
        builder.append("  ").append(symbolName);
        builder.append("  @ ").append(orderTypeStr).append("  ").append(priceStr);
        this.setText(builder.toString());
      }
      catch (Exception e) {
        // On any failure the label keeps its previous text.
        e.printStackTrace();
      }
    }
  }
}

private class SymbolDescField extends JLabel {

  JTextField dummyField = new JTextField(" "); //borrow this guys preferred size if necessary

	SymbolDescField() {
	  dummyField.setColumns(15);
    setHorizontalAlignment(SwingConstants.LEADING);
    setVerticalAlignment(SwingConstants.CENTER);
  }

@Override
public void updateUI() {
    super.updateUI();

    Color fg = LAFSettings.getReadOnlyLabelColor();
    if (fg == null) {
      fg = new Color(0, 64, 128);
    }
    setForeground(fg);
  }

@Override
public void setText(String text) {
    super.setText(text);
    // The tooltip repeats the text, so a value cut off by the fixed width can still be read.
    super.setToolTipText(text);
  }

@Override
public void setFont(Font font) {
    super.setFont(font);
    // JLabel's constructor sets the font and calls updateUI() before dummyField is initialized, so
    // the field can still be null here.
    if (dummyField != null) {
      dummyField.setFont(font);
    }
  }

@Override
public Dimension getPreferredSize() {
    Dimension pref = super.getPreferredSize();

    //but always be same width as the dummy text field
    Dimension textFieldPref = null;

    if (dummyField != null) {
      textFieldPref = dummyField.getPreferredSize();
    }
    else {
      textFieldPref = pref;
    }

    // Width always matches a 15-column text field in the same font, while height stays the label's
    // own.
    pref.width = textFieldPref.width;

    return pref;
  }

@Override
public Dimension getMinimumSize() {
    //start from the preferred size
    Dimension pref = getPreferredSize();

    //minimum width
    pref.width = 40;
    return pref;
  }
}


@Override
public String getSymbolForCalculator() {
  return getSubscribedSymbolString();
}


@Override
public int getSideForCalculator() {
  return 1;
}

/**
 * @return the selected TradeType, or TradeType.NONE if none is selected
 */
public TradeType getSideForAnalytics() {
  TradeType ttype = getSelectedTradeType();
  // Callers never get null. With no selection the result is TradeType.NONE.
  if (ttype != null) {
    return ttype;
  }

  return TradeType.NONE;
}


@Override
public OEMessageAccount getAccountForCalculator() {
  return getAccountInfo();
}

@Override
public void fireQuantityUpdated(long quantity) {
  //this gets called when a calculator is used
  sizeLeavesFields.setEditSize((int) quantity);
}

protected class ShortLocateFields implements AutoBorrowSingleOrderModel {

  private int side = 0;
	private final String EMPTY = "";

	private JLabel shortLocateLabel = new JLabel("Short Locate");
  private JComboBox shortLocateCB;

  private AutoBorrowSingleOrderImpl autoLocateImpl = null;
  private JComponent autoLocateComp = null;
  private boolean enabled = true;
  private boolean locateSupported = false;
  private boolean autoBorrowSupported = false;
  private boolean initialized = false;
  private int lastApprovedSize = 0;
  private SymbolData lastSubscribedSymbolData = null;

  private String oeActionShortLocate = null;
  private String oeActionApprovalCode = null;

  ShortLocateFields() {
  }

  private void checkInit() {
    if (initialized) {
      return;
    }

    // Marked initialized before any work because setSide(0) below calls isUsed(), which calls
    // checkInit() again; setting the flag later would recurse without end.
    initialized = true;

    locateSupported = true;

    // With feature 70 enabled, no short locate fields are built at all.
    if (UserData.getMasterUser().isFeatureEnabled(70)) {
      locateSupported = false;
    }

    if ((isLayoutFieldUsed("field.short.locate") == false) && (isLayoutFieldUsed("button.auto.borrow") == false)) {
      //user can select layouts that do not support short locate fields
      locateSupported = false;
    }

    // Auto borrow requires locate support, so isUsed() is true exactly when locateSupported is
    // true.
    autoBorrowSupported = locateSupported && AutoBorrowUtil.isAutoBorrowFeatureSupported();

    if (locateSupported) {
      String destinationStr = null;
      Object selectedItem = jcbDestination.getSelectedItem();

      if (selectedItem instanceof OEFieldDestination) {
        destinationStr = ((OEFieldDestination) selectedItem).getDestination();
      }

      shortLocateCB = new JComboBox<>(OEShortLocationsData.getLocationsWithBlank(getAccountInfo(), destinationStr, getSymbolData()));
      shortLocateCB.setEditable(true);
      shortLocateCB.setPrototypeDisplayValue("mmmmmmmmmmmm");
      shortLocateCB.setName("comboBox.short.locate");

      if (autoBorrowSupported) {
        autoLocateImpl = new AutoBorrowSingleOrderImpl(this);
        autoLocateComp = autoLocateImpl.getComponent();
      }

      setSide(0);
    }

    if (shortLocateCB != null) {
      shortLocateCB.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
              String locate = getShortLocate();
              if (autoLocateImpl != null && locate != null) {
                autoLocateImpl.shortLocateChanged(locate);
              }
            }
          });

        }
      });
    }

    if (autoLocateImpl != null) {
      //side may have been set BEFORE checkinit() was called
      autoLocateImpl.updateState();
    }
  }

  public void dispose() {

    if (!isUsed()) {
      return;
    }

    // The ticket closes without sending, so any approved loan is cancelled. Clearing
    // lastSubscribedSymbolData makes the next symbolChanged() count as a change.
    if (autoLocateImpl != null) {
      if (autoLocateImpl.isApproved()) {
        StringOut.println("OE_AUTO_BORROW disposed without sending order - canceling previous approved locate.");
      }
      autoLocateImpl.reset(true); //cancel any approved loan
      autoLocateImpl.cleanup();
    }

    lastSubscribedSymbolData = null;
  }

  public JLabel getShortLocateLabel() {
    checkInit();

    if (!locateSupported) {
      // Unsupported layouts get a fresh empty placeholder label on each call, never the shared
      // label.
      return new JLabel(EMPTY);
    }

    return shortLocateLabel;
  }

  public JComponent getShortLocateField() {
    checkInit();
    if (!locateSupported) {
      return new JLabel(EMPTY);
    }

    return shortLocateCB;
  }

  public JComponent getAutoBorrowField() {
    checkInit();
    if (!autoBorrowSupported) {
      return new JLabel(EMPTY);
    }

    return autoLocateComp;
  }

  public void setChangeOrder(boolean isChangeOrder) {
    if (!isUsed()) {
      return;
    }

    // A new order clears the locate but keeps any approved loan. A change ticket keeps its fields
    // as loaded.
    if (isChangeOrder == false) {
      reset(false);
    }

    setEnabled(enabled); //update UI to block fields if necessary
  }

  private void setEnabled(boolean enable) {
    checkInit();

    // The requested state is kept even when a change ticket forces the widgets off, so
    // setChangeOrder() can reapply it later.
    enabled = enable;

    enable = enable && (isChangeOrder == false); //if we are a change ticket, don't enable the UI

    if (shortLocateCB != null) {
      shortLocateCB.setEnabled(enable);

    }

    if (shortLocateLabel != null) {
      shortLocateLabel.setEnabled(enable);
    }

    if (autoLocateComp != null) {
      autoLocateComp.setEnabled(enable);
    }

  }

  public boolean isUsed() {
    checkInit();

    return locateSupported || autoBorrowSupported;
  }

  public void setSide(int newSide) {
    if (!isUsed()) {
      return;
    }

    // enabled holds the side-based state before any change-order blocking, so this comparison sees
    // only side changes. Moving between an enabled side (0, 3, 6) and any other side cancels an
    // approved loan and restores the default locate.
    boolean wasEnabled = enabled;

    side = newSide;
    //enabled only for sides 3, 6 and 0
    setEnabled((side == 3) || (side == 6) || (side == 0));

    if (wasEnabled != enabled) {
      if (autoLocateImpl != null && autoLocateImpl.isApproved()) {
        StringOut.println("OE_AUTO_BORROW side changed - canceling previous approved locate.");
      }

      reset(true); //cancels loan if approved and deselects short locate
    }

    if (autoLocateImpl != null) {
      autoLocateImpl.updateState();
    }
  }

  public void setAccount(OEMessageAccount accountMessage) {
    if (!isUsed()) {
      return;
    }

    initDefaultShortLocate(accountMessage);
  }

  private void initDefaultShortLocate(OEMessageAccount accountMessage) {

    if (!isUsed()) {
      return;
    }

    String defaultLocate = null;

    if (accountMessage != null) {
      String brokerDestinationStr;

      // A destination object gives its display string, and a plain String item is used as typed.
      if (jcbDestination.getSelectedItem() instanceof OEFieldDestination) {
        brokerDestinationStr = ((OEFieldDestination) jcbDestination.getSelectedItem()).getDisplayString();
      }
      else if (jcbDestination.getSelectedItem() instanceof String) {
        brokerDestinationStr = jcbDestination.getSelectedItem().toString();
      }
      else {
        brokerDestinationStr = null;
      }

      defaultLocate = AutoBorrowUtil.getDefaultShortLocate(brokerDestinationStr, accountMessage);
    }

    // Under feature 70 any default is dropped and an empty locate is used.
    if (UserData.getMasterUser().isFeatureEnabled(70)) {
      //short locates are not supported - make sure nothing is currently selected
      defaultLocate = null;
    }

    if (defaultLocate == null) {
      defaultLocate = "";
    }

    // The default is applied only when the auto borrow component exists and holds no approved
    // loan, so an approved locate is never overwritten here.
    if (autoLocateImpl != null && autoLocateImpl.isApproved() == false) {
      setShortLocate(defaultLocate);
      autoLocateImpl.updateState(); //sets tooltip on auto borrow loan button
    }
  }

  public void saveToMessage(OEMessage message, int orderSide) {
    if (!isUsed()) {
      return;
    }

    if (!locateSupported) {
      return;
    }

    boolean isShort = false;

    // Sides 3, 6 and 2 count as short here. Any other side cancels an approved loan and clears the
    // combo instead of writing a locate.
    if ((orderSide == 3) ||
        (orderSide == 6) ||
        (orderSide == 2)) {
      isShort = true;
    }

    if (!isShort) {
      if (autoLocateImpl != null && (autoLocateImpl.isApproved())) {
        StringOut.println("OE_AUTO_BORROW Send order is not a short - canceling previous approved locate.");
      }
      reset(true); //cancels loan if approved and resets short locate combo
    }
    else {
      String locate = getShortLocate();

      //send field only if there is something in the box
      if ((locate != null) && (locate.length() > 0)) {
        
        if (autoLocateImpl != null) {
          AutoBorrowData autoBorrowData = autoLocateImpl.getAutoBorrowData(locate);
          if (autoBorrowData != null) {
            autoBorrowData.saveTo(message);
          }
        }

        // replaceField keeps a single field 384 in the message. It is written only when the combo
        // is not blank.
        OEFieldString locateField = new OEFieldString(384, locate);
        message.replaceField(locateField);
      }
    }
  }

  public void loadFromMessage(OEMessage message) {
    if (!isUsed()) {
      return;
    }

    // A message with no field 384 clears the combo rather than keeping the current locate.
    OEFieldString locateField = (OEFieldString) message.findField(384);
    if (locateField != null) {
      setShortLocate(locateField.getDisplayString());
    }
    else {
      setShortLocate(EMPTY);
    }

    if (autoLocateImpl != null) {

      AutoBorrowData abd = autoLocateImpl.getAutoBorrowData();

      if (abd != null) {
        abd.loadFrom(message, isChangeOrder);

        //update AutoBorrowButton to use same provider as load message - load dialog to use same provider.
        AutoBorrowButton abb = autoLocateImpl.getComponent();
        if (abb != null) {
          abb.setSelectedProviderID(abd.getRequestedProviderId(), true);
        }
      }
    }
  }

  /**
   * Resets the auto borrow state and the short locate combo, then applies the default short locate.
   */
  public void reset(boolean cancelCurrentAutoBorrowLoan) {

    if (!isUsed()) {
      return;
    }

    if (autoLocateImpl != null) {
      autoLocateImpl.reset(cancelCurrentAutoBorrowLoan);
    }

    if (shortLocateCB != null) {
      // Index 0 is the blank entry from getLocationsWithBlank.
      shortLocateCB.setSelectedIndex(0); // select the blank entry
    }

    initDefaultShortLocate(getAccountInfo());
  }

  /**
   * sizeChanged: the order size has changed and the auto borrow state needs to be updated.
   */
  public void sizeChanged() {
    if (!isUsed()) {
      return;
    }
    updateState(); //refresh auto borrow funds button
  }

  public void symbolChanged() {
    if (!isUsed()) {
      return;
    }

    SymbolData sd1 = getSymbolData();
    SymbolData sd2 = lastSubscribedSymbolData;

    if (sd1 == sd2) {
      return; //don't reset any stuff if symbols didn't change
    }

    // Stored before the match test, so the next call compares against the newest data. If either
    // side is null, or both TSymInfo match ignoring center, nothing is reset.
    lastSubscribedSymbolData = sd1;

    if (sd1 != null && sd2 != null) {
      TSymInfo tSymInfo1 = sd1.getTSymInfo();
      TSymInfo tSymInfo2 = sd2.getTSymInfo();

      if (tSymInfo1 != null && tSymInfo2 != null) {
        boolean symbolsMatch = tSymInfo1.equalsIgnoreCenter(tSymInfo2);

        if (symbolsMatch) {
          return; //symbols are basically the same
        }
      }
    }

    //SymbolData changed, symbols are different.

    if (autoLocateImpl != null && autoLocateImpl.isApproved()) {
      StringOut.println("OE_AUTO_BORROW symbol changed - canceling previous approved locate.");
    }

    reset(true/*cancel current loan, if approved*/);
    updateState();
  }

  public void updateState() {
    if (!isUsed()) {
      return;
    }

    if (autoLocateImpl != null) {
      autoLocateImpl.updateState(); //adjust look of button and tooltip
    }
  }

  /**
   * @return - true if the size change is accepted
   */
  public boolean confirmSizeChange(Window parent, int newSize, boolean ignoreChangeTickets) {
    if (!isUsed()) {
      return true;
    }

    // Change tickets skip this check only when ignoreChangeTickets is true.
    if (autoBorrowSupported && (!isChangeOrder || !ignoreChangeTickets)) {
      if (autoLocateImpl != null && autoLocateImpl.isApproved()) {
        // A size at or under the last approved size needs no new approval. lastApprovedSize starts
        // at 0, so with an approved loan any positive new size is checked the first time.
        if (newSize <= lastApprovedSize) {
          return true;
        }

        // lastApprovedSize already holds newSize while the confirm dialog runs and is put back if
        // the change is refused, so a refused increase leaves the old approved size in force.
        int tmpLastApprovedSize = lastApprovedSize;
        lastApprovedSize = newSize;
        boolean changeOK = autoLocateImpl.confirmSizeChange(parent, newSize);
        if (changeOK) {
          updateState();
        }
        else {
          lastApprovedSize = tmpLastApprovedSize; //restore previous size (not updated)
        }
        return changeOK;
      }
    }

    return true;
  }

  public void setShortLocate(String shortLocate) {

    if (!isUsed()) {
      return;
    }

    if (shortLocateCB != null) {
      shortLocateCB.setSelectedItem(shortLocate);

      if (autoLocateImpl != null) {
        autoLocateImpl.shortLocateChanged(shortLocate);
      }
    }
  }

  @Override
  public String getShortLocate() {
    if (!isUsed()) {
      return null;
    }

    String shortLocate = null;

    if (locateSupported) {
      shortLocate = (String) shortLocateCB.getSelectedItem();

      // On an editable combo the editor text wins, so text typed but not yet committed is still
      // returned. The result is trimmed, and it is null when the fields are not used.
      if (shortLocateCB.isEditable()) {
        shortLocate = (String) shortLocateCB.getEditor().getItem();
      }

      if (shortLocate != null) {
        shortLocate = shortLocate.trim();
      }
    }

    return shortLocate;
  }

  /**
   * Set ShortLocate to use when one does not already exist.
   * Setting via OE action calls this method
   */
  public void setOEActionShortLocate(String shortLocate) {

    // Blank or all-space input is stored as null, which also makes shouldUseOEActionValues()
    // false. A null locate leaves the combo untouched.
    if (shortLocate != null) {
      shortLocate = shortLocate.trim();
      if (shortLocate.length() == 0) {
        shortLocate = null;
      }
    }

    oeActionShortLocate = shortLocate;

    if (shortLocate != null) {
      setShortLocate(shortLocate);
    }
  }

  /**
   * Set ApprovalCode to use when one does not already exist.  Setting via OE action calls this method
   */
  public void setOEActionApprovalCode(String approvalCode) {

    if (approvalCode != null) {
      approvalCode = approvalCode.trim();
      if (approvalCode.length() == 0) {
        approvalCode = null;
      }
    }

    oeActionApprovalCode = approvalCode;
  }

  /**
   * Returns ShortLocate if action (and short locate combo) has not been updated by user.
   */
  public String getOEActionShortLocate() {
    if (shouldUseOEActionValues()) {
      return oeActionShortLocate;
    }
    else {
      return null;
    }
  }

  /**
   * Returns ApprovalCode if action (and short locate combo) has not been updated by user.
   */
  public String getOEActionApprovalCode() {
    if (shouldUseOEActionValues()) {
      return oeActionApprovalCode;
    }
    else {
      return null;
    }
  }

  private boolean shouldUseOEActionValues() {


    // Action values count only when both locate and approval code were set. For example, an action
    // locate "ABC" with the combo still showing "ABC" returns true; once the user types "ABD" it
    // returns false.
    if ((oeActionApprovalCode != null) && (oeActionShortLocate != null)) {

      if (shortLocateCB == null) {
        return true;
      }

      String shortLocateComboValue = getShortLocate();
      boolean userEdited = !oeActionShortLocate.equals(shortLocateComboValue);
      return !userEdited;
    }
    else {
      return false;
    }
  }

  public boolean isApproved() {

    if (isUsed()) {
      if (autoLocateImpl != null) {
        return autoLocateImpl.isApproved();
      }
    }

    return false;
  }
  // ***************************  END Short Locate / auto borrow stuff

  /**
   * AutoBorrowSingleOrderModel interface
   * @return size
   */
  @Override
  public int getOrderQuantity(boolean commitSize) {
    int size = 0;

    if (commitSize) {
      try {
        // A failed commit is ignored, and the size is then read from the text as it stands. Empty
        // text gives 0.
        jtfSize.commitEditNotEmpty();
	  }
	  catch (Exception e) {
	    //do nothing
	  }
    }

    if (!Util.isEmpty(jtfSize.getText())) {
      size = jtfSize.getInteger();
    }

    return size;
  }

  //AutoBorrowSingleOrderModel interface
  @Override
  public SymbolData getSymbolData() {
    return getSubscribedSymbolData();
  }

  @Override
  public OEMessageAccount getAccount() {
    return getAccountForCalculator();
  }

  @Override
  public Vector<OEAutoBorrowProvider> getAutoBorrowProviders() {

    OEMessageAccount account = getAccountInfo();

    if (account != null) {
      return OEAutoBorrowCompanyList.getMasterList().getAutoBorrowListForCompany(account);
    }

    // No account means no provider list, and callers get null.
    return null;
  }
}

}
