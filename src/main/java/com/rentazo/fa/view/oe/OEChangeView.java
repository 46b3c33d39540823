/*
 * Shows an existing working order in a dialog so the user can change or cancel it. The constructor
 * loads a source OEMessage into the inherited order-entry controls through initChangeFields and
 * initFields, then locks the symbol, trade buttons and most routing controls. While the dialog is
 * open, two document listeners keep the size and leaves in step, and incoming order messages for
 * the same order ID adjust or zero the leaves. The Change button either hands scaled dependent
 * orders to their multi-action or calls doOrder, which builds a replace message, runs the
 * confirmation checks and sends it. Cancel, Close and Escape all end in close(), which
 * unsubscribes the symbol and disposes the dialog.
 */
package com.rentazo.fa.view.oe;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.DataOEMessageFactory;
import com.rentazo.fa.data.oe.DefaultOEMessageVerifier;
import com.rentazo.fa.data.oe.DependentOrder;
import com.rentazo.fa.data.oe.DependentOrderManager;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAccountType;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldDestinationTypeInfo;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOrderID;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldRestrictions;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTerm;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageUserVerifier;
import com.rentazo.fa.data.oe.OEMessageVerifier;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.MultiAction;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.defaultactions.MultiOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.ScaledOrderAction;
import com.rentazo.fa.data.plugin.aggregationGroupPosition.AGPositionPendingQuantityData;
import com.rentazo.fa.data.plugin.aggregationGroupPosition.AGPositionPendingQuantityHelper;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.plugin.longQuantity.AGLongQuantityHelper;
import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NeboParent;
import com.rentazo.fa.view.NumberSpinner;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.autoborrow.AutoBorrowSingleOrderImpl;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.oe.helpers.HardToBorrowHandler;
import com.rentazo.fa.view.oe.helpers.OEConfirmPane;
import com.rentazo.fa.view.spinnerkeys.SpinnerChangeVerifier;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.EventObject;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * This class implements a order entry change/replace dialog. <P>
 */
@Deprecated
public class OEChangeView extends OrderEntryView implements OrderEntryConstants, SymbolTextFieldChangedListener
{

  private static final String ORDER_SIZE = "Order Size";
  private static final String LEAVES = "Leaves";
  /**
   * Change button; every place in this class that enables it also requires supportsReplace.
   */
  private NColoredButton submitButton;
  private NColoredButton cancelButton;
  private NColoredButton closeButton;
  /**
   * Kept so updateLeavesEditField can revalidate and repaint the button bar after the size and
   * leaves labels change width.
   */
  private JPanel myButtonPanel = null;
  private JPanel orderInfoPanel = null;
  private JLabel orderLeavesLabel = null;
  private JLabel orderLeavesField = null;
  private JLabel orderSizeLabel = null;
  private JLabel orderSizeField = null;
  /**
   * The order being changed, and more than a read-only source: initFields may rewrite its trade
   * type, setLeaves replaces its field 37, and doOrder deletes several fields from it before
   * merging it into the outgoing message.
   */
  private OEMessage sourceMessage;
  /**
   * Taken from field 17 when that field is an OEFieldOrderID; handleLeaves compares incoming
   * messages against its display string.
   */
  private OEFieldOrderID orderID;
  /**
   * Destination that initFields put into jcbDestination when setSelectedItem returned true;
   * remembered so the next initFields call can remove it before selecting another.
   */
  private OEField addedDestination;
  /**
   * Field ID chosen by the caller; requestInitialFocus maps it to the control that gets focus
   * first.
   */
  private final int focusFieldID;
  /**
   * True only when the source order type is 24 and it carries a peg restriction; doOrder re-adds
   * the pegging restriction and offset only in that case.
   */
  private boolean pegWasSet;
  /**
   * Cleared when field 1241 of the source order is true, which keeps the Change button disabled
   * while Cancel still works.
   */
  private boolean supportsReplace = true;
  /**
   * Trade type from field 26, after initFields turns 1 into 99 for short-account orders; picks
   * which trade button's colours the Change button copies.
   */
  private int side = 0;
  /**
   * The original* values hold the order as loaded, and originalLeaves is also refreshed from
   * incoming messages; the current* values hold the user's edits. The listeners keep originalSize
   * - currentSize equal to originalLeaves - currentLeaves.
   */
  private int currentSize = 0;
  private int currentLeaves = 0;
  private int originalSize = 0;
  private int originalLeaves = 0;
  /**
   * Limit price parsed from the text shown in jtfLimitPrice at load time. doOrder skips the price
   * and tick confirmations when the new price equals it, and the scaled-order path sends the
   * difference from it.
   */
  private double originalPrice = 0;
  protected static final String CLOSE_WINDOW = "closeWindow";
  /**
   * Bound to Escape by initKeyboardShortcuts.
   */
  protected final CloseWindowAction closeWindowAction = new CloseWindowAction();

  /**
   * Read once when the view is built; when true, initFields leaves the bid, ask and last labels
   * alone and shows MKT for order types 0 and 4 as well as 2.
   */
  private final boolean noMarketData = UserData.getMasterUser().isMarketDataDisabled();

  /**
   * Construct a OEView object
   *
   * @param frame that this window should attach to.
   */
  public OEChangeView(MainFrame frame, OEMessage sourceMessage, int focusFieldID) throws Exception
  {
    // The superclass builds the standard order-entry controls that this view then reuses, hides or
    // locks.
    super(frame, false, OEView.OEViewMorph.STANDARD, false, null);
    doInit();
    setDisablePopupMenus(true);
    // sourceMessage is null until this line, which is why updateBrokerStrategySettingsPanel checks
    // it for null; initChangeFields then loads it.
    this.sourceMessage = sourceMessage;
    this.focusFieldID = focusFieldID;
    setChangeOrder(true);
    sizeLeavesFields.updateShowLeaves();
    initChangeFields(sourceMessage);
    // The listener holds this view as its target and recolours the change buttons whenever the
    // order-entry service changes.
    EventRegistry.addListener(OEServiceChangedEvent.EVENT_STRING, new OEPreferencesChangedListener(this));
  }

  /**
   * Empty on purpose: all setup for this view runs in its constructor through initChangeFields.
   */
  @Override
  public void constructorInit()
  {
  }

  /**
   * Initialize this window and its elements.
   *
   * @param np the neboParent that this window sits in.
   */
  @Override
  public void startView(NeboParent np) throws Exception
  {
    // Only stores the parent; the fields were already loaded in the constructor.
    this.np = np;
  }

  /**
   * Initialize this OEView. <P>
   * This method initializes the view and then adds the listeners of this class.
   */
  @Override
  public void init()
  {
    super.init();
    initListeners();
  }

  /**
   * Do not fill in fields initialized by a previous order. <P>
   *
   * @return false.
   */
  @Override
  protected boolean isNeedsDefaults()
  {
    boolean needsDefaults = false;
    return false;
  }

  /**
   * Initialize the components in the first row of the dialog. <P>
   * Do NOT call this method in the constructor cause it may be overridden in
   * subclasses. <P>
   *
   * @see #init
   */
  @Override
  protected void initRowOne()
  {
    // Size edits recompute the leaves through SizeDocListener.
    jtfSize.addDocumentListener(new SizeDocListener());
    jcbOrderType.addActionListener(new OrderTypeActionListener(true));
    jcbDestination.addActionListener(new DestinationActionListener());
    jcbSubDestination.addActionListener(new SubDestinationListener());
    // Destination starts locked; initFields unlocks it only when field 892 equals 1 and feature 74
    // is enabled.
    jcbDestination.setEnabled(false);
    // Leaves edits recompute the size, the mirror image of SizeDocListener.
    sizeLeavesFields.addLeavesDocumentListener(new LeavesDocListener());
  }


  /**
   * Initialize the panel with the buttons (send, cancel, etc).
   */
  @Override
  protected void initButtonsPanel()
  {
    initCancelButtons();

    orderLeavesLabel = new JLabel("Leaves:");
    orderLeavesField = new JLabel();

    orderSizeLabel = new JLabel("Order Size:");
    orderSizeField = new JLabel();

    orderLeavesLabel.setForeground(LAFSettings.getToolBarFgColor());
    orderSizeLabel.setForeground(LAFSettings.getToolBarFgColor());

    // The value labels use a blend of a fixed blue and the toolbar foreground, weighted .4 and .6,
    // so they stand apart from their captions.
    Color fg = LAFTheme.blendColor(new Color(0, 128, 255), LAFSettings.getToolBarFgColor(), .4, .6);
    orderLeavesField.setForeground(fg);
    orderSizeField.setForeground(fg);

    cancelButton = new NColoredButton(OrderEntryStrings.CANCEL_ORDER_BUTTON_STRING);
    submitButton = new NColoredButton(OrderEntryStrings.CHANGE_BUTTON_STRING);
    closeButton = new NColoredButton(OrderEntryStrings.resourceHandler.getString("label.button.close"));

    cancelButton.setName("button.cancel");
    submitButton.setName("button.submit");
    closeButton.setName("button.close");

    // Only a starting colour: updateChangeButtonColors later sets the configured cancel-order
    // colours.
    cancelButton.setBackground(new Color(255, 50, 50));

    cancelButton.addActionListener(new CancelActionListener());
    submitButton.addActionListener(new SubmitActionListener());
    closeButton.addActionListener(new CloseActionListener());

    Insets buttonMargin = new Insets(3, 6, 5, 7);

    cancelButton.setBorderInsets(buttonMargin);
    submitButton.setBorderInsets(buttonMargin);
    closeButton.setBorderInsets(buttonMargin);
  }

  @Override
  protected JPanel layoutButtonsPanel()
  {
    CellConstraints cell = new CellConstraints();

    // One row: size caption, 1dlu gap, size value, 4dlu gap, then leaves caption and value, placed
    // in columns 1, 3, 5 and 7.
    FormLayout orderInfoLayout = new FormLayout(
      "default, 1dlu, pref," +         //  Order Size label, order size
      " 4dlu, default, 1dlu, pref",       //  Leaves label, leaves

      "p");
    orderInfoPanel = new JPanel(orderInfoLayout);
    orderInfoPanel.setVisible(true);
    orderInfoPanel.setOpaque(false);
    orderInfoPanel.add(orderSizeLabel, cell.xy(1, 1));
    orderInfoPanel.add(orderSizeField, cell.xy(3, 1));
    orderInfoPanel.add(orderLeavesLabel, cell.xy(5, 1));
    orderInfoPanel.add(orderLeavesField, cell.xy(7, 1));

    // Columns 2, 4, 6 and 8 hold cancel, the info panel, Change and Close; the two growing gaps in
    // columns 5 and 9 push Change and Close away from the cancel group.
    FormLayout layout = new FormLayout(
      "5dlu, p, 5dlu, " +    // cancel button
      "p," +                 //  order info panel
      " 5dlu:grow, p, 5dlu," +         //  submit button
      " p, 5dlu:grow", //  close button
      "4px, p, 1px");
    // Groups columns 6 and 8 so Change and Close get the same width.
    layout.setColumnGroups(new int[][]{{6, 8}});
    LAFButtonbarPanel buttonsPanel = new LAFButtonbarPanel(layout);
    buttonsPanel.add(cancelButton, cell.xy(2, 2));
    buttonsPanel.add(orderInfoPanel, cell.xy(4, 2));
    buttonsPanel.add(submitButton, cell.xy(6, 2));
    buttonsPanel.add(closeButton,  cell.xy(8, 2));

    // Stored for the later revalidation in updateLeavesEditField.
    myButtonPanel = buttonsPanel;
    return buttonsPanel;
  }


  /**
   * Add listeners to all controls owned by this class. <P>
   * <p/>
   * This method is called from the init() method.
   *
   * @see #init
   */
  public void initListeners()
  {
  }

  public void deinitListeners()
  {
  }


  @Override
  public void requestInitialFocus()
  {
    // Focus defaults to the size spinner, or to the leaves field when change mode lets the user
    // edit leaves but not size.
    JComponent initialFocusedComponent = jtfSize;
    if ((sizeLeavesFields.isEditLeavesInChangeMode())&&(!sizeLeavesFields.isEditSizeInChangeMode())) initialFocusedComponent = sizeLeavesFields.jtfLeaves;
    // The IDs match the fields that initFields loads into these controls: 61 (and 62, 63) go to
    // the limit price, 105 to reserve and 158 to display price. Reserve and display price are used
    // only when enabled; otherwise the default chosen above stays.
    switch (focusFieldID) {
      case 61:
      case 62:
      case 63:
        initialFocusedComponent = jtfLimitPrice;
        break;
      case 105:
        if (jtfReserve.isEnabled()) {
          initialFocusedComponent = jtfReserve;
        }
        break;
      case 158:
        if (jtfDisplayPrice.isEnabled()) {
          initialFocusedComponent = jtfDisplayPrice;
        }
        break;
      default:
        break;
    }
    // Select all to prevent user from accidentally appending data to default edit values
    if (initialFocusedComponent instanceof NumberSpinner) {
      ((NumberSpinner) initialFocusedComponent).selectAll();
    } else if (initialFocusedComponent instanceof INCAIncrementEditor) {
      ((INCAIncrementEditor) initialFocusedComponent).selectAll();
    }
    // Text was selected above so typing replaces the loaded value instead of appending to it.
    initialFocusedComponent.requestFocusInWindow();
  }



  @Override
  protected void setLinkage()
  {
    // always init not-linked
    jtfSymbol.getLinkButton().setLinked(0);
  }

  private void initChangeFields(OEMessage sourceMessage)
  {
    // Order matters. The message is loaded first, then the symbol listener is removed so later
    // symbol text changes do not call back. The replaceable flag is checked afterwards, so it
    // overrides the enableButtons(true) call made inside initFields.
    updateServiceNow(false);
    initFields(sourceMessage);
    jtfSymbol.removeSymbolTextFieldChangedListener(this);

    // Field 1241 set to true turns off the Change button for the life of this view, because every
    // later enable also checks supportsReplace.
    Boolean isNotReplaceable = sourceMessage.getBooleanValue(1241);
    if (isNotReplaceable != null && isNotReplaceable) {
    	supportsReplace = false;
    	submitButton.setEnabled(false);
    }
    updateChangeButtonColors();
    disableButtons();
    initKeyboardShortcuts();
    pack();
  }

  /**
   * Hides rather than disables the inherited new-order and cancel-group buttons; they stay in
   * place, and updateChangeButtonColors still reads the trade buttons' colours.
   */
  public void disableButtons()
  {
    jbBuy.setVisible(false);
    jbSellShort.setVisible(false);
    jbSell.setVisible(false);
    jbBuyCover.setVisible(false);
    jbCancelLast.setVisible(false);
    jbCancelSymbol.setVisible(false);
    jbCancelAll.setVisible(false);

  }

  // Set the colors of the cancel, close and submit buttons

  private void updateChangeButtonColors()
  {
    // Force cancel to its desired color.
    cancelButton.setForeground(OEColorDefaults.getColor(OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.CANCELORDER, OEColorDefaults.COLOR_TYPE.FOREGROUND)));
    cancelButton.setBackground(OEColorDefaults.getColor(OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.CANCELORDER, OEColorDefaults.COLOR_TYPE.BACKGROUND)));

    // Force Close to its desired color.
    closeButton.setForeground(Color.BLACK);
    closeButton.setBackground(new Color(220, 220, 220));

    // Copy the style of the submit button from the appropriate buy/sell button.

    Color fgcolor = Color.BLACK;
    Color bgcolor = Color.WHITE;
    // side 1 copies Buy, 99 Buy Cover, 2 Sell, 3 Sell Short and 6 jbSSX; any other value keeps
    // black on white. Colours are read from the hidden buttons each time, so the Change button
    // follows their current styling.
    if (side == 1) {
       fgcolor = jbBuy.getForeground();
       bgcolor = jbBuy.getBackground();
     }
     else if (side == 99) {
       fgcolor = jbBuyCover.getForeground();
       bgcolor = jbBuyCover.getBackground();
     }
     else if (side == 2) {
       fgcolor = jbSell.getForeground();
       bgcolor = jbSell.getBackground();
     }
     else if (side == 3) {
       fgcolor = jbSellShort.getForeground();
       bgcolor = jbSellShort.getBackground();
     }
     else if (side == 6) {
       fgcolor = jbSSX.getForeground();
       bgcolor = jbSSX.getBackground();
     }
    submitButton.setForeground(fgcolor);
    submitButton.setBackground(bgcolor);
  }


  /**
   * Escape goes through close() so the symbol is unsubscribed before the dialog is disposed.
   */
  class CloseWindowAction extends AbstractAction
  {
    @Override
    public void actionPerformed(ActionEvent evt)
    {
      OEChangeView.this.close();
    }
  }

  protected void initKeyboardShortcuts()
  {
    // WHEN_IN_FOCUSED_WINDOW makes Escape work from any control in the window, not only this
    // panel.
    getActionMap().put(CLOSE_WINDOW, closeWindowAction);
    getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), CLOSE_WINDOW);
  }



  /**
   * Fill in the OEView's text fields to reflect the values in the passed
   * OEMessage object. <P>
   *
   * @param sourceMessage a OEMessage that contains order information.
   */
  public void initFields(OEMessage sourceMessage)
  {
    // Runs from initChangeFields, which changeSymbol can call again, so most steps below reset a
    // control whether or not the message carries its field.
    this.sourceMessage = sourceMessage;

    // When field 17 is not an OEFieldOrderID, the earlier orderID is kept.
    OEField field = sourceMessage.findField(17);
    if (field instanceof OEFieldOrderID) {
      orderID = (OEFieldOrderID) field;
    }

    // Field 60 is used as an account number and looked up in the server's account collection to
    // set the account.
    field = sourceMessage.findField(60);
    if (field instanceof OEFieldLong) {
      int accountNum = ((OEFieldLong) field).getInteger();
      OEMessageAccount account = OEServerConnection.getAccountCollection().getAccount(accountNum);
      setAccount(account);
    }

    // Get symbol from message
    String symbolString = "";
    // Field 570 is preferred over field 19 for the symbol string that is logged.
    field = sourceMessage.findField(570);
    if (field instanceof OEFieldString) {
      StringOut.println("user input symbol : " + (((OEFieldString) field).getDisplayString().toUpperCase()));
      symbolString = ((OEFieldString) field).getDisplayString();
    } else {
      field = sourceMessage.findField(19);
      if (field instanceof OEFieldString) {
        StringOut.println("symbol : " + (((OEFieldString) field).getDisplayString().toUpperCase()));
        symbolString = ((OEFieldString) field).getDisplayString();
      }
    }
    // Removes the destination a previous call added, by its string when it was stored as an
    // OEFieldString, so repeated loads do not pile up combo entries.
    if (addedDestination != null) {
      if (addedDestination instanceof OEFieldString) {
        jcbDestination.removeItem(((OEFieldString) addedDestination).getString());
      } else {
        jcbDestination.removeItem(addedDestination);
      }
      addedDestination = null;
    }

    // The quote labels are cleared only when market data is available.
    if (!noMarketData) {
        jbBid.setText("");
        jbAsk.setText("");
        jbLast.setText("");
    }

    // The listener is attached while the symbol is filled, and initChangeFields removes it again.
    // Prompting for an exchange is off around setText, and the symbol field is then locked.
    jtfSymbol.addSymbolTextFieldChangedListener(this);
    jtfSymbol.enablePromptForExchange(false);

    // Get symbol, exchange, etc from the already subscribed SymbolData object if
    // possible, otherwise it return the symbol from the message (order) itself.
    String subscribedSymbol = OEUtil.getFullSymbol(sourceMessage);
    // getFullSymbol gives the subscribed symbol with its exchange when it can; on null the plain
    // message symbol is used, and if that is null too the field is left as it was.
    if (subscribedSymbol == null) {
      String symbol = sourceMessage.getSymbol();
      if (symbol != null) {
        jtfSymbol.setText(sourceMessage.getSymbol(), false);
      }
    } else {
      jtfSymbol.setText(subscribedSymbol, false);
    }
    jtfSymbol.enablePromptForExchange(true);
    jtfSymbol.setEnabled(false);


    boolean destWasAdded = false;

    // Field 510 is tried before 42. The name is matched in the server's destinations, then again
    // through getRealDestinationName with the subscribed exchange. With no match, or no
    // destination list at all, the raw name is selected so the combo still shows it, and the log
    // warns that some fields will be unavailable.
    OEField destField = sourceMessage.findField(510);
    if (destField == null) {
      destField = sourceMessage.findField(42);
    }
    if (destField instanceof OEFieldString && destField instanceof OEFieldString) {
      OEDestinations destinations = OEServerConnection.getDestinations();
      if (destinations != null) {
        OEFieldDestination destination = destinations.findDestination(((OEFieldString) destField).getString());
        if (destination == null) {
          if (getSubscribedSymbolData() != null) {
            String realDestName = OEServerConnection.getRealDestinationName(((OEFieldString) destField).getString(), getSubscribedSymbolData().getExchangeInt());
            destination = destinations.findDestination(realDestName);
          }
        }
        if (destination != null) {
          destWasAdded = jcbDestination.setSelectedItem(destination, true);
          destField = destination;
        } else {
          // destination is not in the list of available destinations: select it by name
          destWasAdded = jcbDestination.setSelectedItem(((OEFieldString) destField).getString(), true);
          StringOut.println("Change/Replace dialog: destination " + destField + "was not found in list of available destinations, some fields will not be available.");
        }
      } else {
        // no destinations available: select the destination by name
        destWasAdded = jcbDestination.setSelectedItem(((OEFieldString) destField).getString(), true);
        StringOut.println("Change/Replace dialog: destination " + destField + "was not found in list of available destinations, some fields will not be available.");
      }
      // Remembered so the next initFields call removes it.
      if (destWasAdded) {
        addedDestination = destField;
      }
    }

    // For trade type 1 with the short account label in field 87, the trade type becomes 99 inside
    // the source message itself; doOrder turns 99 back into 1 with account type 4 when sending.
    field = sourceMessage.findField(26);
    if (field instanceof OEFieldTradeType) {
      OEFieldTradeType tradeType = (OEFieldTradeType) field;
      // patch for SELL SHORT
      if (tradeType.getInteger() == 1) {
        field = sourceMessage.findField(87);
        if (field instanceof OEFieldAccountType) {
          OEFieldAccountType accountType = (OEFieldAccountType) field;
          if (accountType.getDisplayString().equals(OrderEntryStrings.LABEL_ATYPE_SHORT)) {
            tradeType.setInteger(99);
            sourceMessage.replaceField(tradeType);
          }
        }
        side = tradeType.getInteger();
      }
    }

    // side is read again after the rewrite, so it reflects any change from 1 to 99 and is set for
    // every trade type, not only 1.
    field = sourceMessage.findField(26);
    if (field instanceof OEFieldTradeType) {
      side = ((OEFieldTradeType) field).getInteger();
    }

    // Field 22 sets both current and original size; without it both keep their earlier values,
    // which are 0 on the first load.
    field = sourceMessage.findField(22);
    if (field instanceof OEFieldLong) {
      currentSize = ((OEFieldLong) field).getInteger();
      originalSize = currentSize;
      jtfSize.setValue(Long.valueOf(currentSize));
    }
    jtfSize.addDocumentListener(new SizeDocListener());

    // Leaves default to the size when field 37 is missing; for example size 100 with no leaves
    // field gives leaves 100.
    currentLeaves = currentSize;
    field = sourceMessage.findField(37);
    if (field instanceof OEFieldLong) {
      currentLeaves = ((OEFieldLong) field).getInteger();
    }
    originalLeaves = currentLeaves;

    field = sourceMessage.findField(27);
    if (field instanceof OEFieldOrderType) {
      jcbOrderType.setSelectedItem(field, true);
    }

    // A GTD term also loads its end date from field 111.
    field = sourceMessage.findField(31);
    if (field instanceof OEFieldTerm) {
      jcbExpire.setSelectedItem(((OEFieldTerm) field).getDisplayString(), true);
      if (jcbExpire.isGTD()) {
        jcbExpire.setGTDEndDate((OEFieldDateTime) sourceMessage.findField(111));
      }
    }

    // The AON state is taken from the display string of field 30.
    field = sourceMessage.findField(30);
    if (field instanceof OEFieldRestrictions) {
      setAON(((OEFieldRestrictions) field).getDisplayString());
    }

    // Only the cash or margin labels are applied; a short or other account type leaves the control
    // as it is.
    field = sourceMessage.findField(87);
    if (field instanceof OEFieldAccountType) {
      OEFieldAccountType accountType = (OEFieldAccountType) field;
      if (accountType.getDisplayString().equals(OrderEntryStrings.LABEL_ATYPE_CASH) ||
        accountType.getDisplayString().equals(OrderEntryStrings.LABEL_ATYPE_MARGIN)) {
        setcashMargin(accountType.getDisplayString());
      }
    }
    jtbPart.setEnabled(false);
     // toPlainString avoids exponent notation before the text is converted from the server to the
     // display price base.
     field = sourceMessage.findField(61);
    if (field instanceof OEFieldPrice) {
      jtfLimitPrice.setText(BigDecimal.valueOf(((OEFieldPrice) field).getDouble()).toPlainString(),
                                    getServerPriceBase(), getDisplayPriceBase());

      // save the price as a double for comparison in doOrder...
      String priceString = jtfLimitPrice.getText();
      // Parsed from the displayed text before any MKT override below, so doOrder compares against
      // the price as first shown.
      originalPrice = Util.parseDouble(priceString);

      // Use MKT if no market data !
      Object obj = jcbOrderType.getSelectedItem();
      // Order type 2 always shows MKT; without market data, types 0 and 4 show it as well.
      if (obj instanceof OEFieldOrderType) {
        int orderType = ((OEFieldOrderType) obj).getInteger();
        if ((orderType == 2) || (noMarketData &&
            ((orderType == 0) || (orderType == 4)))) {
          jtfLimitPrice.setText("MKT");
        }
      }
    }

    // The stop price can be edited only when the order has field 63.
    field = sourceMessage.findField(63);
    if (field instanceof OEFieldDouble) {
      jtfStopPrice.setText(((OEFieldDouble) field).getDisplayString(), getServerPriceBase(),
                                    getDisplayPriceBase());
    } else {
      jtfStopPrice.setEnabled(false);
    }

    // The strategy comes from field 106 for strategy lists and from 173 otherwise. The
    // sub-destination is reset to NONE first so a choice from an earlier load never survives.
    if (isStrategyList) {
      field = sourceMessage.findField(106);
    } else {
      field = sourceMessage.findField(173);
    }
    jcbSubDestination.setSelectedIndex(-1);
    jcbSubDestination.setSelectedItem(OrderEntryStrings.NONE_STRING);
    if (field instanceof OEFieldString) {
      String instruction = ((OEFieldString) field).getString();
      // A Hunter instruction on destination 2 is refused: an error is shown, closing is deferred
      // with invokeLater, and the early return skips the rest of the field setup.
      if (instruction.equals("Hunter") && destinationIs(2)) {
        OEViewLogUtil.showErrorMessage("message.user.error.brut.hunter");
        SwingUtilities.invokeLater(new Runnable() {
          @Override
          public void run()
          {
            close();
          }
        });
        return;
      }
      jcbSubDestination.setSelectedItem(instruction);
    }

    // Destination and sub-destination become editable only when field 892 equals 1 and feature 74
    // is enabled for the master user; a missing field 892 counts as not 1.
    field = sourceMessage.findField(892);
    if (field == null || field.getDataAsInt() != 1 ||
        !UserData.getMasterUser().isFeatureEnabled(74)) {
      jcbDestination.setEnabled(false);
    } else{
      jcbDestination.setEnabled(true);
      jcbSubDestination.setEnabled(true);
    }

    // Called again after the incrementers are rebuilt below.
    setMaxFloorSize(sourceMessage);

    field = sourceMessage.findField(172);
    if (field instanceof OEFieldLong) {
      jtfMinFill.setValue((double) ((OEFieldLong) field).getInteger());
    }

    // The optional fields below share one pattern: present gives the value with its checkbox
    // selected, absent gives zero with the box cleared, so a reload never keeps the previous
    // order's values.
    field = sourceMessage.findField(159);
    if ((field instanceof OEFieldLong)) {
      jtfDiscrQty.setDouble(((OEFieldLong) field).getInteger());
      jcbDiscrQty.setSelected(true);
    } else {
      jtfDiscrQty.setDouble(0);
      jcbDiscrQty.setSelected(false);
    }

    field = sourceMessage.findField(157);

    if ((field instanceof OEFieldDouble)) {
      jtfDiscrOffset.setValue(Double.valueOf(((OEFieldDouble) field).getDouble()));
      jcbDiscrOffset.setSelected(true);
    } else {
      jtfDiscrOffset.setPrice(0.0, getSymbolData());
      jcbDiscrOffset.setSelected(false);
    }

    field = sourceMessage.findField(158);

    if ((field instanceof OEFieldDouble)){
      jtfDisplayPrice.setPrice(((OEFieldDouble) field).getDouble(), getSymbolData());
    } else {
      jtfDisplayPrice.setPrice(0.0, getSymbolData());
    }

    // Bit 8 of field 127 ticks Solicited; doOrder sends exactly 8 when the box is selected.
    field = sourceMessage.findField(127);
    if ((field instanceof OEFieldLong)) {
      int flags = ((OEFieldLong) field).getInteger();
      boolean checkIt = (flags & 8) == 8;
      jcbSolicited.setSelected(checkIt);
    } else {
      jcbSolicited.setSelected(false);
    }

    // Proactive is ticked when field 186 equals 0, the same value doOrder sends.
    field = sourceMessage.findField(186);
    if ((field instanceof OEFieldLong)) {
      int value = ((OEFieldLong) field).getInteger();
      jcbProactive.setSelected(value == 0);
    } else {
      jcbProactive.setSelected(false);
    }

    // Outside strategy lists field 106 is shown as a preferred market maker; for strategy lists it
    // holds the strategy, so the market-maker box is cleared.
    field = sourceMessage.findField(106);
    if ((!isStrategyList) && (field instanceof OEFieldString)) {
      jtfPrefMM.setText(((OEFieldString) field).getString());
      jcbPrefMM.setSelected(true);
    } else {
      jtfPrefMM.setText(null);
      jcbPrefMM.setSelected(false);
    }

    // Codes 69, 84 and 90 show as ECN, TIME and SIZE, and any other code shows NONE; doOrder maps
    // the names back to the same codes.
    field = sourceMessage.findField(213);
    if (field instanceof OEFieldLong) {
      int priority = ((OEFieldLong) field).getInteger();
      String priorityStr = OrderEntryStrings.NONE_STRING;
      switch (priority) {
        case 69:
          priorityStr = "ECN";
          break;
        case 84:
          priorityStr = "TIME";
          break;
        case 90:
          priorityStr = "SIZE";
          break;
        default:
          break;
      }
      jcbNewPriority.setSelectedItem(priorityStr);
    } else {
      jcbNewPriority.setSelectedItem(OrderEntryStrings.NONE_STRING);
    }

    field = sourceMessage.findField(214);
    if (field instanceof OEFieldString) {
      jtfSessions.setText(((OEFieldString) field).getString());
    } else {
      jtfSessions.setText(null);
    }

    field = sourceMessage.findField(187);
    if ((field instanceof OEFieldLong)) {
      jtfDisplayRange.setDouble(((OEFieldLong) field).getInteger());
    } else {
      jtfDisplayRange.setDouble(0);
    }

    // Peg state is worked out again on every load; the offset stays 0 unless a peg other than
    // WinPeg comes with field 155.
    pegWasSet = false;

    jtfPegOffset.setPrice(0.0, getSymbolData());

    Object itemObj = jcbOrderType.getSelectedItem();
    if (itemObj instanceof OEFieldOrderType) {
      int type = ((OEFieldOrderType) itemObj).getInteger();
      // Only order type 24 is checked. Every field 30 restriction is scanned, so when several are
      // pegs the last one sets the combo.
      if (type == 24) {
        Enumeration<OEField> enumeration = sourceMessage.findFields(30);
        while (enumeration.hasMoreElements()) {
          OEField obj = enumeration.nextElement();
          if (obj instanceof OEFieldRestrictions) {
            OEFieldRestrictions rest = (OEFieldRestrictions) obj;
            if (rest.isPeg()) {
              pegWasSet = true;
              String pegg = rest.getDisplayString();
              jcbPegging.setSelectedItem(pegg);
              if (!pegg.equals("WinPeg")) {
                field = sourceMessage.findField(155);
                if (field instanceof OEFieldDouble) {
                  jtfPegOffset.setPrice(((OEFieldDouble) field).getDouble(), getSymbolData());
                }
              }
            }
          }
        }
      }
    }

    // Both are locked here; the order type is unlocked again below for non-ECN destinations and
    // for the field 510 case.
    jcbOrderType.setEnabled(false);
    jcbPegging.setEnabled(false);

    boolean isECN = false;

    // Broker type 3 for the field 42 destination counts as ECN and keeps the order type locked.
    OEField dest = sourceMessage.findField(42);
    if (dest instanceof OEFieldString) {
      OEDestinations destinations = OEServerConnection.getDestinations();
      if (destinations != null) {
        OEFieldDestinationTypeInfo destInfo = destinations.findBrokerTypeInfo(((OEFieldString) dest).getDisplayString());
        if (destInfo != null) {
          int brokerID = destInfo.getType();
          if (brokerID == 3) {
            isECN = true;
          }
        }
      }
    }
    jcbOrderType.setEnabled(!isECN);

    // some additional setup is required if we are doing a leave.
    destField = sourceMessage.findField(510);
    // Field 510 together with a destination added to the combo makes the order type editable and
    // locks expiry and sub-destination.
    if (destField != null && destWasAdded) {
      jcbOrderType.setEnabled(true);
      jcbExpire.setEnabled(false);
      jcbSubDestination.setEnabled(false);
    }else {


      // For strategy lists the held flag follows the same field 892 and feature 74 test as the
      // destination, and isStrategyMutableOnChangeOrder can unlock the sub-destination even when
      // that test fails.
      if(isStrategyList) {
      field = sourceMessage.findField(892);
      if (field == null  || field.getDataAsInt() != 1 || !UserData.getMasterUser().isFeatureEnabled(74)){
        jcbHeld.setHeld(false);
        jcbSubDestination.setEnabled(false);
        if(isStrategyMutableOnChangeOrder())
        jcbSubDestination.setEnabled(true);

      } else {
        jcbHeld.setHeld(true);
        jcbSubDestination.setEnabled(true);
      }

      }
    }

    // With a default set for the symbol root, the incrementers are rebuilt, then size and reserve
    // are loaded from the message again so the message values win.
    OrderDefaultSet defaultSet = getDefaults().getOrderDefaultSet(getSubscribedSymbolRootString());
    if (defaultSet != null) {
      updateIncrementers(getDefaults(), defaultSet.getID());
      setOrderSize(sourceMessage);
      setMaxFloorSize(sourceMessage);
    }

    updateIncrementersSymbolData(getSubscribedSymbolData());

    // Enables the buttons, still subject to supportsReplace, and defers packing the parent until
    // queued layout work has run.
    enableButtons(true);
    initFont(getCurrentFont());
    setTitle();
    SwingUtilities.invokeLater(
      new Runnable() {
        @Override
        public void run()
        {
          OEChangeParent myParent = getMyParent();
          if (myParent != null) myParent.pack();
        }
      });

    // Algo fields load last, and the original algo attributes are saved so doOrder can strip them
    // before adding the edited parameters.
    loadAlgoFieldsFromMessage(sourceMessage);
    preserveOrigAlgoOrderAttributes();
    updateLeavesEditField();
  }

  /**
   * Field 105 fills the reserve spinner and selects its box; when it is missing the box is cleared
   * and the value set to 0.
   */
  private void setMaxFloorSize(OEMessage sourceMessage){
    OEField field = sourceMessage.findField(105);
    if (field instanceof OEFieldLong) {
      jtfReserve.setValue((double) ((OEFieldLong) field).getInteger());
      jcbReserve.setSelected(true);
    } else {
      jcbReserve.setSelected(false);
      jtfReserve.setValue(0.0);
    }
  }

  /**
   * Repeats the size load from initFields and resets originalSize too, so later size checks
   * compare against this value.
   */
  private void setOrderSize(OEMessage sourceMessage){
    OEField field = sourceMessage.findField(22);
    if (field instanceof OEFieldLong) {
      currentSize = ((OEFieldLong) field).getInteger();
      originalSize = currentSize;
      jtfSize.setValue(Long.valueOf(currentSize));
    }
  }

  @Override
  public void commitSpinnerFields()
  {
    // The spinners are committed before anything reads their values.
    updateComponentValues();
  }
  /**
   * Commits typed but not yet committed text in each spinner, so getInteger and getPrice return
   * what the user sees.
   */
  protected void updateComponentValues() {
    sizeLeavesFields.commitEditNotEmpty();
    jtfLimitPrice.commitEditNotEmpty();
    jtfStopPrice.commitEditNotEmpty();
    jtfPegOffset.commitEditNotEmpty();
    jtfMinFill.commitEditNotEmpty();
    jtfDiscrOffset.commitEditNotEmpty();
    jtfDisplayPrice.commitEditNotEmpty();
    jtfDiscrQty.commitEditNotEmpty();
    jtfReserve.commitEditNotEmpty();
    jtfDisplayRange.commitEditNotEmpty();
  }

  /**
   * doOrder reports its result here; SubmitActionListener closes the view only when the value is
   * NO_ERR.
   */
  private final int NO_ERR = 0;
  private final int ORDER_ERR = 1;
  private int lastOrderError = NO_ERR;

  /**
   * Send an Order. <p>
   *
   * @param params that contain data specific to this dialogs action.
   */
  @Override
  protected void doOrder(OEView.DoOrderParams params)
  {
    // Any failure while building or checking the message lands in the catch blocks. Value errors
    // get specific messages, while NullPointerException and any other exception show a generic
    // order error; every branch records ORDER_ERR.
    try {   // handle missing required field exception thru out.
      // Nothing is built when leaves are 0 or less; SubmitActionListener makes the same check
      // before calling.
      if (currentLeaves > 0) {
        int tradeType = params.getTradeType();
        int action = params.getAction();

        // Builds message 23 with the source's field 60. Identity fields are copied from the
        // source, while account type and destination fields 42, 888 and 885 come from the
        // controls.
        OEMessage orderMessage = DataOEMessageFactory.createOEMessage(23, sourceMessage.findField(60));
        orderMessage.addField(sourceMessage.findField(24));
        orderMessage.addField(sourceMessage.findField(60));
        orderMessage.addField(sourceMessage.findField(19));
        orderMessage.addField(sourceMessage.findField(882));
        orderMessage.addField(sourceMessage.findField(350));
        orderMessage.addField(createFieldAccountType(jtbAccountType.getText()));
        orderMessage.addField(createField(42, jlDestination.getText(), jcbDestination, true));
        orderMessage.addField(createField(888, jlDestination.getText(), jcbDestination, true));
        orderMessage.addField(createField(885, jlDestination.getText(), jcbDestination, true));
        orderMessage.addField(sourceMessage.findField(49));
        orderMessage.addField(sourceMessage.findField(167));
        orderMessage.addField(sourceMessage.findField(384));
        orderMessage.addField(sourceMessage.findField(826));
        orderMessage.addField(sourceMessage.findField(245));
        orderMessage.addField(sourceMessage.findField(1344));
        orderMessage.addField(sourceMessage.findField(1298));
        orderMessage.addField(sourceMessage.findField(1342));
        orderMessage.addField(sourceMessage.findField(1343));
        orderMessage.addField(orderID);

        // The order type comes from the combo only when it is editable; otherwise the source's
        // field 27 is reused as it is.
        if (jcbOrderType.isEnabled()) {
          orderMessage.addField((OEFieldOrderType) jcbOrderType.getSelectedItem());
        } else {
          orderMessage.addField(sourceMessage.findField(27));
        }

        addPrice(orderMessage, getOrderType(), jtfLimitPrice, jtfStopPrice);

        orderMessage.addField(createField(22, jlSize.getText(), jtfSize));

        // Records whether field 105 was positive before and after the edit, so a reserve the user
        // removed can be deleted after the merge. Example: source reserve 200 and box cleared give
        // hasDisplaySizeNow false, so field 105 is deleted below.
        boolean origHadDisplaySize = false;
        boolean hasDisplaySizeNow = false;
          OEFieldLong reserveField = sourceMessage.getLong(105);
          if (reserveField != null) {
              int origReserve = reserveField.getInteger();
              if (origReserve > 0) {
                  origHadDisplaySize = true;
              }
          }
        if (jcbReserve.isSelected()) {
          int reserve = jtfReserve.getInteger();

          if (reserve > 0) {
              hasDisplaySizeNow = true;
              orderMessage.addField(new OEFieldLong(105, reserve));
          }
        }

        // The action comes from the params; SubmitActionListener passes 9.
        orderMessage.addField(new OEFieldAction(action));
        orderMessage.addField(createFieldExchange());
        orderMessage.addField(createPrimaryMktListing());
        orderMessage.addField(getAON());
        addTerm(orderMessage, jcbExpire);
        // Trade types 3, 6 and 99 all send account type 4, and 99 is sent as trade type 1, undoing
        // the rewrite in initFields.
        if (tradeType == 3 || tradeType == 6) {
          orderMessage.replaceField(new OEFieldAccountType(4));
        }
        // convert short back to buy
        if (tradeType == 99) {
          tradeType = 1;
          // add the short account type back
          orderMessage.replaceField(new OEFieldAccountType(4));
        }
        orderMessage.replaceField(new OEFieldTradeType(tradeType));
        orderMessage.addField(sourceMessage.findField(51));
        orderMessage.replaceField(sourceMessage.findField(104));

        if (jtfMinFill.isEnabled()) {
          int minFill = jtfMinFill.getInteger();
          if (minFill > 0) {
            orderMessage.addField(new OEFieldLong(172, minFill));
          }
        }

        // Pegging is resent only when the source order was pegged; WinPeg never carries an offset.
        if (pegWasSet) {
          String pegg = (String) jcbPegging.getSelectedItem();
          orderMessage.addField(getRestrictionPegging((String) jcbPegging.getSelectedItem()));
          if (jtfPegOffset.isEnabled() && !pegg.equals("WinPeg")) {
            orderMessage.addField(new OEFieldDouble(155, jtfPegOffset.getPrice()));
          }
        }


        if (jcbDiscrQty.isEnabled() && jcbDiscrQty.isSelected()) {
          orderMessage.addField(createField(159, jcbDiscrQty.getText(), jtfDiscrQty));
        }

        // When an optional control is off, its field is deleted from sourceMessage instead, so the
        // append below cannot carry the old value into the order; the same applies to 127 and 186.
        if (jcbDiscrOffset.isSelected()) {
          orderMessage.addField(new OEFieldDouble(157, jtfDiscrOffset.getPrice()));
        } else {
          sourceMessage.deleteAllField(157);
        }

        if (jtfDisplayPrice.isEnabled()) orderMessage.addField(new OEFieldDouble(158, jtfDisplayPrice.getPrice()));

        if (jcbSolicited.isEnabled() && jcbSolicited.isSelected()) {
          orderMessage.addField(new OEFieldLong(127, 8));
        } else {
          sourceMessage.deleteAllField(127);
        }

        if (jcbProactive.isEnabled() && jcbProactive.isSelected()) {
          orderMessage.addField(new OEFieldLong(186, 0));
        } else {
          sourceMessage.deleteAllField(186);
        }

        if (jcbPrefMM.isSelected()) {
          String prefMM = jtfPrefMM.getText().trim();
          if (prefMM.length() > 0) {
            orderMessage.addField(new OEFieldString(106, prefMM));
          }
        }

        if (jcbNewPriority.isEnabled()) {
          String priority = (String) jcbNewPriority.getSelectedItem();
          if (priority != null && priority.length() > 0) {
            if (priority.equals("ECN")) {
              orderMessage.addField(new OEFieldLong(213, 69));
            } else if (priority.equals("TIME")) {
              orderMessage.addField(new OEFieldLong(213, 84));
            } else if (priority.equals("SIZE")) {
              orderMessage.addField(new OEFieldLong(213, 90));
            }
          }
        }

        if (jtfSessions.isEnabled()) {
          String session = jtfSessions.getText().trim();
          if (session.length() > 0) {
            orderMessage.addField(new OEFieldString(214, session));
          }
        }

        if (jtfDisplayRange.isEnabled()) {
          int displayRange = jtfDisplayRange.getInteger();
          if (displayRange > 0) {
            orderMessage.addField(new OEFieldLong(187, displayRange));
          }
        }

        // These fields are removed from the source before the merge so they are not copied into
        // the replace message.
        sourceMessage.deleteAllField(174);

        sourceMessage.deleteAllField(238);
        sourceMessage.deleteAllField(143);
        sourceMessage.deleteAllField(301);
        sourceMessage.deleteAllField(65360);
        sourceMessage.deleteAllField(112);

        // Merges the source's remaining fields into the order, after all deletions above.
        orderMessage.append(sourceMessage, false);
        // delete max floor if the original order had one and the changed order does not
        if ((!hasDisplaySizeNow) && (origHadDisplaySize)) {
          orderMessage.deleteAllField(105);
        }
        // Strategy fields are dropped after the merge and rebuilt from the sub-destination combo.
        // Strategy lists send the name in 106 and the display name in 1244, others send the name
        // in 173, and NONE sends none.
        orderMessage.deleteField(106);
        orderMessage.deleteField(1244);
        orderMessage.deleteField(173);

        String name = jcbSubDestination.getSelectedStrategyName();
        String displayName = jcbSubDestination.getSelectedStrategyDisplayName();
        if (name != null && !name.equals(OrderEntryStrings.NONE_STRING)) {
          if (isStrategyList) {
            orderMessage.addField(new OEFieldString(106, name));
            orderMessage.addField(new OEFieldString(1244, displayName));
          } else {
            orderMessage.addField(new OEFieldString(173, name));
          }

        }

        // verifyOrder shows its own errors, so a false result only records the error.
        if (OESettingsData.requireVerify(action)) {
          String dispPrice = getDisplayPrice((OEFieldOrderType) jcbOrderType.getSelectedItem(), jtfLimitPrice, jtfStopPrice);
          if (!verifyOrder(orderMessage, dispPrice, currentLeaves)) {
            // errors from verifyOrder will be displayed by it.
            lastOrderError = ORDER_ERR;
            return;
          }
        }

        // verifyOwner returns -1 when the check fails and 0 when the user declines to log in; both
        // stop the send.
        if (OESettingsData.requirePass()) {
          switch (OEViewLogUtil.verifyOwner(this, "username.password.order.entry.dialog.title")) {
            case -1:
              OEViewLogUtil.showErrorMessage("message.error.not.authorized");
              lastOrderError = ORDER_ERR;
              return;

            case 0:
              // user choose not to login, so just quit;
              lastOrderError = ORDER_ERR;
              return;

            default:
              break;
          }
        }
        
        // Every check below needs a field 61 price in the order; without one 'no price found' is
        // logged and nothing is sent.
        SymbolData symbolData = getSubscribedSymbolData();
        double price = 0;
        OEFieldDouble field25 = orderMessage.getDouble(61);

        if (field25 != null) {
          price = field25.getDouble();
          // verify price and tick only if the price was modified
          if (originalPrice != price)
          {
            if (OESettingsData.requirePriceVerify(symbolData))
            {
              if (!OEConfirmPane.verifyPrice(this, tradeType, symbolData, price, getDefaults()))
              {
                lastOrderError = ORDER_ERR;
                return;
              }
            }

            if (OESettingsData.requireTickVerify(symbolData))
            {
              if (!OEConfirmPane.verifyTick(this, tradeType, symbolData, price, getDefaults()))
              {
                lastOrderError = ORDER_ERR;
                return;
              }
            }
          }

          // The check against the target runs whenever the setting is on, even for an unchanged
          // price.
          if (OESettingsData.requireOrderPriceVerification() && !SpinnerChangeVerifier.verifyPriceAgainstTarget(this, OESettingsData.getDefaults(), sourceMessage, price)) {
            lastOrderError = ORDER_ERR;
            return;
          }

          int size = 0;

          OEField sizeField = orderMessage.findField(22);
          if (sizeField instanceof OEFieldLong) {
            size = ((OEFieldLong) sizeField).getInteger();
            int oldSize = 0;
            OEField oldSizeField = sourceMessage.findField(22);
            if (oldSizeField instanceof OEFieldLong) {
              oldSize = ((OEFieldLong) oldSizeField).getInteger();
            }

            // Example: old size 100, new 150 and leaves field 60 give sizeChange 50 and
            // newLeavesSize 110. The sell and, with feature 59, buy requirement checks use the new
            // leaves, and the long-quantity check runs only for increases.
            if (size != oldSize) {
              int sizeChange = (size - oldSize);
              int newLeavesSize;

              // the new leaves are the current leaves plus the change in size
              OEField leavesField = orderMessage.findField(37);
              if (leavesField != null) {
                int leavesSize = ((OEFieldLong) leavesField).getInteger();
                newLeavesSize = leavesSize + sizeChange;
              }
              // without leaves in the message the whole size is used
              else {
                newLeavesSize = size;
              }


              if (!OEConfirmPane.sellRequirementsHandled(this, orderMessage, symbolData, newLeavesSize, tradeType, orderMessage.getDestination(), false)) {
                lastOrderError = ORDER_ERR;
                return;
              }
              if (UserData.getMasterUser().isFeatureEnabled(59)) {
                if (!OEConfirmPane.buyRequirementsHandled(this, orderMessage, symbolData, newLeavesSize, tradeType, orderMessage.getDestination(), false)) {
                  lastOrderError = ORDER_ERR;
                  return;
                }
              }
              if( sizeChange > 0 && AGLongQuantityHelper.isFeatureEnabled()  ) {
             if (!OEConfirmPane.longQtyThresholdSizeChangeHandled(this, orderMessage, symbolData, oldSize, size, tradeType )) {
               lastOrderError = ORDER_ERR;
               return;
             }
              }

            }
            // else no point in checking, did not change

            // check size
            if (originalSize != size) {  // 'original' size is the size at the time the dialog was instantiated
              // Size and odd-lot checks compare against originalSize from load time, not the
              // source field 22 used above.
              if (OESettingsData.requireSizeVerify(symbolData)) {
                if (!OEConfirmPane.verifySize(this, symbolData, size, getDefaults())) {
                  lastOrderError = ORDER_ERR;
                  return;
                }
              }

              if (OESettingsData.requireVerifyOddLotOrder()) {
                if (!OEConfirmPane.verifyOddLot(this, symbolData, size,  getDefaults(), false)) {
                  lastOrderError = ORDER_ERR;
                  return;
                }
              }

            }

            //Verify Currency Limit
            if (OESettingsData.requireVerifyCurrencyLimits(symbolData)) {
              // A missing or blank currency field 348 looks up the limit under the name NONE.
              // Exceeding the limit asks for confirmation only for stocks, and a trade cost of -1
              // asks whether to continue.
              String currencyName = orderMessage.getString(348);
              if (currencyName == null || currencyName.trim().length() == 0) {
                currencyName = "NONE";
              }
              Long currencyLimit = OESettingsData.getCurrencyLimit(currencyName, symbolData);
              if (currencyLimit != null) {
                double tradeCost = OEUtil.computeTradeCost(orderMessage, symbolData);

                if (symbolData.isStock() && tradeCost > currencyLimit) {
                  if (!OEConfirmPane.confirmCurrencyLimit(this, tradeCost, currencyLimit, currencyName)) {
                    lastOrderError = ORDER_ERR;
                    return;
                  }
                }
                if (tradeCost == -1) {
                  boolean confirmed = OEConfirmPane.confirmWithMessage(this, "Trade price cannot be determined.<BR/>Do you want to continue?",
                                                                       "Trade price cannot be determined. Do you want to continue?");
                  if (!confirmed) {
                    lastOrderError = ORDER_ERR;
                    return;
                  }
                }
              }
            }
            //Verify Notional limit
            boolean okToContinue = OEConfirmPane.confirmNotionalLimit(getParent(), orderMessage, symbolData,getDefaults());
            // The notional limit check runs on every send that reaches this point.
            if (!okToContinue) {
              lastOrderError = ORDER_ERR;
              return;
            }

            // if we are a SAC firm or have the appropriate entitlement then check it
            if ((CompanyBrand.isSAC() || UserData.getMasterUser().isFeatureEnabled(70)) &&
                 (size > oldSize) ) {
              // For increases when CompanyBrand.isSAC() or feature 70 is on, the increase goes
              // into field 65036 for the hard-to-borrow check and is removed when the check
              // passes; for example 100 to 150 puts 50.
              orderMessage.replaceField(new OEFieldLong(65036, size-oldSize));
              if (!HardToBorrowHandler.hardToBorrowHandled(null, this, symbolData, orderMessage, null, tradeType, true)) {
                lastOrderError = ORDER_ERR;
                return;
              } else {
                orderMessage.deleteField(65036);
              }
            }

            // Add just before sending the order to the server in order to ensure last and bid/ask are adjusted
            // for price base, currency, etc
            OEUtil.addCurrentPrice(orderMessage, symbolData);
            // Fields 1201 and 1202 then get the current 20-day volume average and the tick
            // increment at the last trade price, replacing any merged values.
            OEUtil.addCurrency(orderMessage, symbolData);
            // add the 20 day volume average
            orderMessage.replaceField(new OEFieldLong(1201, symbolData.getVolAve20()));    // here we replace the value from the original message if there was one
            // add average tick increment
            orderMessage.replaceField(new OEFieldDouble(1202, symbolData.getTickIncrement(getLastTradePrice())));
            // Source fields 568 to 570, 348, 440 and 441 overwrite whatever the merge and the
            // helper calls left.
            orderMessage.replaceField(sourceMessage.findField(568));
            orderMessage.replaceField(sourceMessage.findField(569));
            orderMessage.replaceField(sourceMessage.findField(570));
            OEUtil.appendAlternateIDs(symbolData, orderMessage);
            orderMessage.replaceField(sourceMessage.findField(348));

            orderMessage.replaceField(sourceMessage.findField(440));

            orderMessage.replaceField(sourceMessage.findField(441));

            if (!validateAlgoStrategyFields(orderMessage, symbolData)) {
              lastOrderError = ORDER_ERR;
              return;
            }
            removeOrigAlgoOrderAttributes(orderMessage);
            appendAlgoParameters(orderMessage);


            // Action 9 uses OEMessageUserVerifier with the source message; other actions use the
            // default verifier.
            OEMessageVerifier  verifier =  new DefaultOEMessageVerifier();
            if (action == 9){
              verifier = new OEMessageUserVerifier(this,sourceMessage, action);
            }
            // The firm-position check runs only when the pending-quantity feature is enabled.
            if(AGPositionPendingQuantityHelper.isFeatureEnabled()){
              AGPositionPendingQuantityData agData = new AGPositionPendingQuantityData(orderMessage,subscribedSymbolData);

              // refuse the change if the firm position has changed
              if (AGPositionPendingQuantityHelper.orderNeedsSplitting(agData)) {
                StringOut.println("Order Split: Firm Position Has Changed ");
                JOptionPane.showMessageDialog(this, "Firm Position has changed. If you would like to change your order please cancel and resubmit.");
                lastOrderError = ORDER_ERR;
                return;
              }
            }

            // After sending, lastOrderError is cleared so the submit listener closes the view.
            OEServerConnection.sendMessage(orderMessage, verifier);
            StringOut.println("change sent " + orderMessage.toString(1));
            lastOrderError = NO_ERR;
            return;
          } else {
            StringOut.println("no size found");
            lastOrderError = ORDER_ERR;
            return;
          }
        } else {
          StringOut.println("no price found");
          lastOrderError = ORDER_ERR;
          return;
        }
      }
    } catch (ValueIncorrectException vie) {
      incorrectValueError(vie);
      lastOrderError = ORDER_ERR;
      return;
    } catch (ValueUndefinedException vue) {
      missingValueError(vue);
      StringOut.println("missing value error:OEChangeView source message was, " + sourceMessage);
      lastOrderError = ORDER_ERR;
      return;
    } catch (NullPointerException npe) {
      // catch any problems from fetching fields that are not there
      orderError();
      lastOrderError = ORDER_ERR;
      return;
    } catch (Exception ex) {
      orderError();
      lastOrderError = ORDER_ERR;
      return;
    }
  }

  /**
   * Get the price base (shift between fixed point and internal int rep) from the server.
   *
   * @return server price base.
   */
  @Override
  protected int getServerPriceBase()
  {
    // Falls back to base 22 when no symbol is subscribed; getDisplayPriceBase uses the same
    // fallback.
    SymbolData symbolData = getSubscribedSymbolData();
    int returnPriceBase = 22;
    if (symbolData != null) returnPriceBase = symbolData.getServerPriceBase();
    return returnPriceBase;
  }

  /**
   * Get the base for display of price.
   *
   * @return the base for display of price.
   */
  @Override
  protected int getDisplayPriceBase()
  {
    SymbolData symbolData = getSubscribedSymbolData();
    int returnPriceBase = 22;
    if (symbolData != null) returnPriceBase = symbolData.getDisplayPriceBase();
    return returnPriceBase;
  }

  /**
   * Cancel follows enable directly; Change also needs supportsReplace.
   */
  public void enableButtons(boolean enable)
  {
    submitButton.setEnabled(enable&&supportsReplace);
    cancelButton.setEnabled(enable);
  }

  @Override
  protected void enableSendButtons(boolean enable)
  {
    // Does nothing once originalLeaves is 0 or less, so after handleLeaves zeroes the leaves
    // Change stays off.
    if (originalLeaves > 0) {
      submitButton.setEnabled(enable&&supportsReplace);
    }
  }

  // called when say a price combo hotkey sets value
  @Override
  public void notifyOKButton()
  {
    // Same leaves guard, with algo validation deciding the enable state.
    if (originalLeaves > 0) {
      boolean enable = allowAlgoEnableSendButton();
      submitButton.setEnabled(enable&&supportsReplace);
    }
  }

  /**
   * instruct our JDialog to pack itself.  this triggers the size to be computed based on components.
   */
  @Override
  protected void pack()
  {
    // Packs the enclosing dialog; with no dialog nothing happens.
    JDialog frame = View.getParentDialog(this);
    if (frame != null) {
      frame.pack();
    }
  }

  /* Modify the leaves if we get a cancel or fill message*/

  protected void handleLeaves(OEMessage message)
  {
    // Only messages whose field 17 matches this order's ID are handled. Action codes 4 to 8, 13,
    // 14, 65113, 65115, 65116, 65315 and 65316 zero the leaves and disable both buttons; 99 takes
    // new leaves from field 37 and leaves the buttons alone; other codes are ignored.
    OEField field = message.findField(17);
    if (field != null && orderID.getDisplayString().equals(field.getDisplayString())) {
        field = message.findField(25);
        if (field instanceof OEFieldAction) {
            OEFieldAction actionField = (OEFieldAction) field;
            switch (actionField.getInteger()) {
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 13:
                case 65113:
                    setLeaves(0);
                    enableButtons(false);
                    break;
                case 14:
                case 65115:
                case 65116:
                    setLeaves(0);
                    enableButtons(false);
                    break;
                case 99:
                    field = message.findField(37);
                    if (field  instanceof OEFieldLong) {
                        setLeaves(((OEFieldLong) field).getInteger());
                    }
                    break;
                case 65315:
                case 65316:
                    setLeaves(0);
                    enableButtons(false);
                    break;
                default:
                    break;
             }
        }
    }
  }

  @Override
  public void handleMessage(OEMessageReceivedEvent e) {

    // Ignored while hidden. Message 16 is queued to handleLeaves on the event thread, one task per
    // message, so arrival order is kept.
    if (!isShowing()) return;

    OEMessage message = e.getMessage();
    switch (message.getID()) {
      case 16:
        new InvokeMessageLater(message)
        {
          @Override
          public void run()
          { // use invokeLater so messages are handled in the order we receive them
            handleLeaves(getMessage());
          }
        }.invoke();
        break;
      default:
        break;
    }
  }

  private void setLeaves(int leaves)
  {
    // Example: originalSize 100 and currentSize 80 give delta 20; new leaves 50 then give
    // currentLeaves 30. Field 37 of the source is updated too, so doOrder's merge carries the new
    // leaves.
    originalLeaves = leaves;

    // Adjust the leaves so that the difference between leaves and order size is not changed
    int delta = originalSize - currentSize;
    currentLeaves = originalLeaves - delta;

    updateLeavesEditField();
    sourceMessage.replaceField(new OEFieldLong(37, originalLeaves));
  }

  private int getOriginalLeaves()
  {
    return originalLeaves;
  }

  /**
   * Allow this view to clean up: unsubscribe the symbol and remove its listeners.
   */
  @Override
  public void dispose()
  {
    // Unsubscribes the symbol and removes listeners; deinitListeners is empty here.
    unsubscribeSymbol(subscribedSymbolData, true);
    deinitListeners();
    EventRegistry.removeListener(OEServiceChangedEvent.EVENT_STRING, this);
  }

  protected OEChangeParent getMyParent()
  {
    // Walks up the parent chain and returns the nearest OEChangeParent, or null when none encloses
    // this view.
    Component comp = this;
    for (Component c = comp; c != null; c = c.getParent()) {
      if (c instanceof OEChangeParent) {
        return (OEChangeParent) c;
      }
    }
    return null;
  }


  protected JDialog getMyDialog()
  {
    // Same walk, stopping at the nearest JDialog.
    Component comp = this;
    for (Component c = comp; c != null; c = c.getParent()) {
      if (c instanceof JDialog) {
        return (JDialog) c;
      }
    }
    return null;
  }


  protected void close()
  {
    close(true);
  }


  protected void close(boolean closeFrame)
  {
    // The symbol listener is detached before the text is cleared so emptying it does not call
    // symbolChanged; the dialog is disposed only when closeFrame is true.
    unsubscribeSymbol(subscribedSymbolData, true);
    subscribedSymbolData = null;
    jtfSymbol.removeSymbolTextFieldChangedListener(this);
    jtfSymbol.setText("");
    JDialog dialog = getMyDialog();
    if (dialog != null && closeFrame) {
      dialog.dispose();
    }
  }


  /**
   * Get the sourceMessage.
   *
   * @return the sourceMessage.
   */
  public OEMessage getSourceMessage()
  {
    return sourceMessage;
  }

  /**
   * Returns the default button for this window. <P>
   * <p/>
   * This will be used to register the default key for the button.
   *
   * @return the default button for this window.
   */
  public JButton getDefaultButton()
  {
    return submitButton;
  }

  /**
   * Returns the cancel button for this window. <P>
   * <p/>
   * This will be used to perform safe cancel of window.
   *
   * @return the cancel button for this window.
   */
  public JButton getCancelButton()
  {
    return cancelButton;
  }

    public JButton getCloseButton()
    {
        return closeButton;
    }

  //
  // inner class implementations
  //

  class SubmitActionListener implements ActionListener
  {
    @Override
    public void actionPerformed(ActionEvent e)
    {
      // Logs old and new sizes and leaves with the order ID before any checks.
      int newSize = jtfSize.getInteger();
      String orderID = sourceMessage.getString(17);
      StringOut.println("change/replace: <original leaves: " + originalLeaves + "<leaves: " + currentLeaves + ">, " +
          "<original quantity: <" + originalSize + ">, <new quantity: " + newSize + "> " + orderID);


      // commit any spinner values that the user has typed in
      updateComponentValues();

      // confirm Buy to Cover Autoborrow if qty increased
      int sizeNow = jtfSize.getInteger();
      // A size above originalSize must pass the auto-borrow confirmation; on refusal the spinner
      // goes back to originalSize and nothing is sent.
      if (sizeNow > originalSize) {
         if (!confirmSizeChangeAutoBorrow(sizeNow)) {
            currentSize = originalSize; // revert gui values, and don't proceed
            jtfSize.setDouble(originalSize);
            return;
         }
      }

      // check for and update dependent order(s)
      DependentOrderManager depOrderManager = DependentOrderManager.getOrderManager();
      // Dependent orders are found by field 253 of the source. Only ScaledOrderAction groups take
      // this path: the frame and symbol data are stored in the action's attributes, size and price
      // changes are applied to the group, action.edit runs and the view closes without calling
      // doOrder.
      String mainOrderID = sourceMessage.getString(253);
      DependentOrder depOrder = depOrderManager.getDependentOrderFromMainID(mainOrderID );
      if (depOrder != null && currentLeaves > 0) {

          StringOut.println("Order " + mainOrderID + " is part of group:" + depOrder.getGroupID());
          MultiAction action = depOrder.getMultiAction();
          if ( action instanceof ScaledOrderAction){
            ScaledOrderAction scaledAction = (ScaledOrderAction) action;
            updateCallingParentFrame(scaledAction);
            updateSymbolData(scaledAction);

            // Example: size 100 to 120 and price 10.00 to 10.05 with two display fraction digits
            // give sizeOffset 20 and priceOffset 0.05; rounding removes leftovers such as
            // 0.0499999. Zero offsets are not sent.
            int sizeOffset = currentSize -originalSize;
            int displayPriceBase  = getSymbolData().getDisplayPriceBase();
            int serverPriceBase = getSymbolData().getServerPriceBase();
            String priceString = jtfLimitPrice.getText();
            double currentPrice  = Util.parsePrice(priceString, serverPriceBase, displayPriceBase);

            //scale to remove double precision inaccuracies
            double priceOffset= Util.round(currentPrice - originalPrice, NumberFormatUtil.getMaxNumFractionDigits(displayPriceBase));

            if(sizeOffset != 0)    scaledAction.modifySize(sizeOffset, mainOrderID);
            if(priceOffset != 0.0) scaledAction.modifyPrice(priceOffset, mainOrderID, serverPriceBase, displayPriceBase);

            action.edit();
            OEChangeView.this.close();
            return;
          }
      }

      // Do not proceed if the the order has been filled!
      if (currentLeaves > 0) {
        // Other orders with leaves left go through doOrder with the source trade type and action 9
        // and close only when no error was recorded; with no leaves an error is shown instead.
        OEField field = sourceMessage.findField(26);
        if (field instanceof OEFieldTradeType) {
          updateComponentValues();
          doOrder(new DoOrderParams(((OEFieldTradeType) field).getInteger(), 9));
          // some errors only affect the current window.
          if (lastOrderError == NO_ERR) {
              close();
          }
        }
      } else {
        OEViewLogUtil.showErrorMessage("message.error.cannot.edit.size.down", OEChangeView.this);
      }
    }

    //update the calling parent frame
    private void updateCallingParentFrame(MultiOrderAction multiAction){
      // Attribute 65334 gets this view's ILFrame, from getParentILFrame or else
      // View.getParentILFrame; with neither the attributes stay as they were.
      PluginAttributes pluginAttributes = multiAction.getAttributes();
      ILFrame ilFrame = getParentILFrame();
      if (ilFrame == null) {
        ilFrame = View.getParentILFrame(OEChangeView.this);
      }
      if (ilFrame != null) {
        pluginAttributes.remove(Integer.valueOf(65334));
        pluginAttributes.put(65334, ilFrame);
      }
    }

    //Add symbol data
    private void updateSymbolData(MultiOrderAction multiAction){
      // Attribute 65335 gets the subscribed symbol data on the multi-action and on each of its
      // sub-actions.
      assert multiAction != null : "parameter 'multiAction' may not be null";
      PluginAttributes pluginAttributes = multiAction.getAttributes();
      pluginAttributes.remove(Integer.valueOf(65335));
      pluginAttributes.put(65335,getSubscribedSymbolData());
      for (NeoAction subAction : multiAction.getActions()){
        subAction.getAttributes().put(65335, getSubscribedSymbolData());
      }
    }
  }

  class CancelActionListener implements ActionListener
  {
    @Override
    public void actionPerformed(ActionEvent e)
    {
      // cancelOrder gets the edited leaves; on failure the view stays open and focus returns to
      // its first control.
      if (cancelOrder(sourceMessage, true, currentLeaves)) {
        close();
      } else {
        requestInitialFocus();
      }
    }
  }

  class CloseActionListener implements ActionListener
  {
    @Override
    public void actionPerformed(ActionEvent e)
    {
      OEChangeView.this.close();
    }
  }


  class SizeDocListener implements DocumentListener
  {
    @Override
    public void insertUpdate(DocumentEvent e)
    {
      doEvent();
    }

    @Override
    public void changedUpdate(DocumentEvent e)
    {
      doEvent();
    }

    @Override
    public void removeUpdate(DocumentEvent e)
    {
      doEvent();
    }

    private void doEvent()
    {
      // update leaves too when size is changed
      currentSize = jtfSize.getInteger();
      // Example: originalSize 100, originalLeaves 60, new size 150 give delta -50 and
      // currentLeaves 110. Outside a spinner commit, the reserve and min-fill maximums follow the
      // new size while isSizeBeingEdited is set.
      int delta = originalSize - currentSize;
      currentLeaves = getOriginalLeaves() - delta;
      updateLeavesEditField();

      if (!jtfSize.isCommitting()) {
      	isSizeBeingEdited = true;
        jtfReserve.setMaximum(jtfSize.getInteger());
        jtfMinFill.setMaximum(jtfSize.getInteger());
        isSizeBeingEdited = false;
      }

    }
  }

  // confirm buy to cover order autoborrow
   private boolean confirmSizeChangeAutoBorrow(int newSize) {
       // A new helper is made for each check and cleaned up before returning; the window holding
       // the size spinner is its owner.
       AutoBorrowSingleOrderImpl abImpl = new AutoBorrowSingleOrderImpl();
       boolean success = abImpl.confirmSizeChangeAutoBorrow(SwingUtilities.windowForComponent(jtfSize), newSize, sourceMessage, getSubscribedSymbolData());
       abImpl.cleanup();
       return success;
   }


  /**
   * Linking, symbol, lock, toolbar and account notifications are ignored; this view's symbol and
   * account come only from the source order.
   */
  @Override
  public void oeViewLinkedChanged(int linked, Object source)
  {
  }

  @Override
  public void oeViewSymbolChanged(String symbol, Object source)
  {
  }

  @Override
  public void oeViewLockedChanged(boolean locked, Object source)
  {
  }

  @Override
  public void oeViewToolBarVisible(boolean visible, Object source)
  {
  }

  @Override
  public void oeViewAccountChanged(OEMessageAccount account, Object source)
  {
  }
  @Override
  public void setTitle()
  {
  }

  public String getDestinationDisplayString()
  {
    // Builds ':' + field 510 + '->' + field 42, skipping missing parts; 510 'A' with 42 'B' gives
    // ':A->B', and 42 alone gives ':B'.
    StringBuffer destBuff = new StringBuffer(":");
    OEField destField = sourceMessage.findField(510);
    if (destField != null) {
      destBuff.append(destField.getDisplayString());
      destBuff.append("->");
    }
    destField = sourceMessage.findField(42);
    if (destField != null) {
      destBuff.append(destField.getDisplayString());
    }
    return destBuff.toString();
  }

  @Override
  protected void changeSymbol()
  {
      // Copies the global oe.key.services property into this view's defaults, activates that
      // service, refreshes destinations and reloads every field from the source message.
      StringOut.println("change symbol - removed");
    OrderEntryDefaults globalDefaults = OESettingsData.getDefaults();
    String serviceProp = globalDefaults.getProperty(null, "oe.key.services");
    getDefaults().setProperty(null, "oe.key.services", serviceProp);
    OEServerConnection.getActiveService(serviceProp);

    updateDests();
    initChangeFields(sourceMessage);
  }

  @Override
  public void symbolChanged(final String newSubscribeSymbol)
  {
    // setSymbolNow runs through InvokeLater, and the caller waits for it to finish.
    new InvokeLater(newSubscribeSymbol)
    {
      @Override
      public void run()
      {
        String symbol = (String) getObject();
        setSymbolNow(symbol);
      }
    }.invokeAndWait(true);
  }

  @Override
  public void fireAutoPluginActionEvent(int actionEventId)
  {
  }

  @Override
  protected void updateSymbol(SymbolData symbolData)
  {
    // Incrementers are refreshed after the superclass applies the new symbol data.
    super.updateSymbol(symbolData);
    updateIncrementersSymbolData(getSubscribedSymbolData());
  }

  @Override
  public JComponent getOrderSizeComponent()
  {
    return jtfSize;
  }

  /**
   * Click-trading defaults and symbols are ignored in this view.
   */
  @Override
  public void setClickTradingDefaults(OEMessage message) {
  }

  @Override
  public void setClickTradingSymbol(OEMessage message) {
  }

  class LeavesDocListener implements DocumentListener
  {
    @Override
    public void insertUpdate(DocumentEvent e)
    { doEvent();  }

    @Override
    public void changedUpdate(DocumentEvent e)
    { doEvent();  }

    @Override
    public void removeUpdate(DocumentEvent e)
    { doEvent();  }

    private void doEvent()
    {
      // Example: originalSize 100, originalLeaves 60 and new leaves 40 give delta -20 and
      // currentSize 80; -1 means the field is empty and the size is left unchanged.
      currentLeaves = sizeLeavesFields.getEditLeaves();
      // -1 means the leaves field is empty
      if (currentLeaves != -1) {
        int delta = currentLeaves - originalLeaves;
        currentSize = originalSize + delta;
        updateSizeEditField();
      }
    }
  }


  private void updateLeavesEditField ()
  {
    // Runs on the event thread: the labels show the original size and leaves, the leaves spinner
    // gets currentLeaves, and the info panel and button bar are laid out again for the new label
    // widths.
    new InvokeLater()
      {
        @Override
        public void run()
        {
          orderSizeField.setText(Integer.toString(originalSize));
          orderLeavesField.setText(Integer.toString(originalLeaves));
          sizeLeavesFields.setEditLeaves(currentLeaves);
          orderInfoPanel.invalidate();
          myButtonPanel.validate();
          myButtonPanel.repaint();
        }
      }.invoke();
  }


  /**
   * Same labels, but pushes currentSize into the size spinner and does not lay out the bar again.
   */
  private void updateSizeEditField ()
  {
    new InvokeLater()
      {
        @Override
        public void run()
        {
          orderSizeField.setText(Integer.toString(originalSize));
          orderLeavesField.setText(Integer.toString(originalLeaves));
          sizeLeavesFields.setEditSize(currentSize);
        }
      }.invoke();
  }

  @Override
  public boolean shouldResizeView()
  {
    return true;
  }
      // Updates the button colors when the order entry service changes
  private final class OEPreferencesChangedListener extends EREventListener
  {
    /**
     * The event's content is not read; the target is checked for type and its button colours are
     * read again.
     */
    public OEPreferencesChangedListener(Object target) {
      super(target);
    }
    @Override
    public void doEvent(EventObject e) {
      if (target instanceof OEChangeView) {
        OEChangeView me = (OEChangeView) target;
        me.updateChangeButtonColors();
      }
    }
  }

  @Override
  protected void updateBrokerStrategySettingsPanel(OEFieldDestination dest, String strategyName) {
    // reload the algo fields from the order when its original strategy is selected again
    super.updateBrokerStrategySettingsPanel(dest, strategyName);
    // After the superclass rebuilds the panel, choosing the order's original strategy (field 106)
    // reloads its algo values from the source message; other strategies keep what the panel set.
    if (sourceMessage != null){
      OEField exDestfield = sourceMessage.findField(106);
      if (exDestfield != null){
        String originalExDest = exDestfield.getDataAsString();
        if (originalExDest != null && strategyName != null && originalExDest.equals(strategyName)){
          loadAlgoFieldsFromMessage(sourceMessage);
        }
      }
    }
  }

   /**
    * Short-locate and approval codes are not used here: the setters ignore their input and the
    * getters return null.
    */
   @Override
   public void setOEActionShortLocate(String shortLocate) {

   }
   @Override
   public String getOEActionShortLocate() {
      return null;
   }

   @Override
   public void setOEActionApprovalCode(String approvalCode) {

   }
   @Override
   public String getOEActionApprovalCode() {
      return null;
   }
   /**
    * The change button is the Change/submit button.
    */
   @Override
   public JButton getChangeOrderButton() {
	   return submitButton;
   }
}
