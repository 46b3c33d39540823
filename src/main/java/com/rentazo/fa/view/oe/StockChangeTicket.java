/*
 * Provides a change-order ticket that runs the shared standard ticket view in change-only mode
 * with the extra section expanded. createStockChangeOrderTicket is the factory. It clones the
 * order defaults, reads the view style and custom ticket key from a stored layout in the master
 * user's first settings collection, and falls back to the standard view when a custom ticket can't
 * be resolved. It then builds the ticket and applies defaults, then layout, then the order
 * message. Account setters and getAccountInfo go through the parent or change-order account, and
 * computeTitle builds the title from the symbol and account.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketUtil;

import java.util.Map;

import javax.swing.JButton;

public class StockChangeTicket extends OEViewStandardPlusChange {
  /**
   * Title prefix read from the order entry resource bundle.
   */
  private static String CHANGE_ORDER = OrderEntryStrings.resourceHandler.getString("dialog.title.change");

  /**
   * Message most recently passed to loadFrom; null until then.
   */
  private OEMessage sourceOrderMessage = null;

  public StockChangeTicket(MainFrame mainFrame, boolean undockable, OEViewMorph morpher, boolean splitButton, Map<String, String> visibleButtonMap, OECustomTicket customTicket, int focusFieldID) throws Exception {
    super(mainFrame, undockable, morpher, splitButton, visibleButtonMap, customTicket);

    requestInitialFocus(focusFieldID);
  }

  /**
   * The change-only flag is set before super.doInit so it is already in place during base
   * initialization.
   */
  public void doInit() {
    setChangeTicketOnly(true);

    super.doInit();
    viewMore(true);
  }

  public boolean isChangeTicket() {
    return true;
  }

  public void loadFrom(OEMessage orderMessage) {
    sourceOrderMessage = orderMessage;
    loadChangeTicketOnly(orderMessage);
  }

  public OrderMessage getSourceOrderMessage() {
    return sourceOrderMessage;
  }

  @Override
  public OEMessageAccount getAccountInfo() {
    return getChangeOrderAccount();
  }


  public JButton getDefaultButton() {
    return submitChangeButton;
  }

  public JButton getCancelButton() {
    return cancelOrderButton;
  }

  public JButton getCloseButton() {
    return closeChangeOrderButton;
  }

  /**
   * Defers the title update through setTitleLater.
   *
   * @param title The title to set.
   */
  protected void setTitle(String title) {
    setTitleLater(title);
  }

  /**
   * Builds the change order title from the symbol and the account name.
   *
   * @return A String title based on symbol and requested account name.
   */
  public String computeTitle() {
    String symbolShowing = getSubscribedSymbolDisplayString();
    String accountFromMessage = null;
    OEMessageAccount oeMsgAcct = getAccountInfo();
    if (oeMsgAcct != null) {
      accountFromMessage = oeMsgAcct.getDisplayName();
    }

    StringBuilder builder = new StringBuilder();
    builder.append(StockChangeTicket.CHANGE_ORDER).append(":");
    if (symbolShowing != null && symbolShowing.length() > 0) {
      builder.append("  ").append(symbolShowing);
    }
    if (accountFromMessage != null && accountFromMessage.length() > 0) {
      builder.append("  ").append("<").append(accountFromMessage).append(">");
    }

    return builder.toString();
  }

  public static StockChangeTicket createStockChangeOrderTicket(MainFrame mainFrame, OEMessage orderMessage, int focusFieldID) {
    // The per-ticket view properties below are set on this cloned defaults object, not on the
    // object returned by getDefaults.
    OrderEntryDefaults myOrderDefaults = (OrderEntryDefaults) OESettingsData.getDefaults().clone();
    String settingsID = getStampedLayoutSettingsID();
    SettingsData layout = getLayout(settingsID);

    OEViewMorph viewStyle = OEViewMorph.STANDARD;
    String customKey = null;
    OECustomTicket customTicket = null;

    if (layout != null) {
      // Layout keys are the prefix plus the property name, for example "OrderParentFDefault" +
      // "oe.view.viewType".
      String lidPrefix = getLayoutLIDPrefix();
      // read the view style and custom ticket key from the stored layout
      customKey = layout.get(lidPrefix + "oe.view.customTicketKey");
      String styleStr = layout.get(lidPrefix + "oe.view.viewType");
      viewStyle = getViewMorph(styleStr);
    }

    if (viewStyle == OEViewMorph.STANDARD_CUSTOM) {
      customTicket = OECustomTicketUtil.getCustomTicketFromKey(customKey); // could be null
    }

    // A custom view can't be built without its ticket, so an unresolved key falls back to the
    // standard view and drops the key.
    if (viewStyle == OEViewMorph.STANDARD_CUSTOM && customTicket == null) {
      viewStyle = OEViewMorph.STANDARD;
      customKey = null;
    }

    // these are needed immediately to create the view below
    myOrderDefaults.setProperty(null, "oe.view.viewType", viewStyle.toString());
    if (viewStyle == OEViewMorph.STANDARD_CUSTOM) {
      myOrderDefaults.setProperty(null, "oe.view.options.customTicketKey", customKey);
    }

    boolean useSplitButton = myOrderDefaults.getBooleanProperty(null, "oe.view.splitbutton", false);

    Map<String, String> visibleDestinationsMap = OEView.getVisibleButtonMap(myOrderDefaults);
    StockChangeTicket newTicket = null;
    // On an exception the trace is printed and the result is null.
    try {
      newTicket = new StockChangeTicket(mainFrame, true, viewStyle, useSplitButton, visibleDestinationsMap, customTicket, focusFieldID);
      newTicket.updateDefaults(myOrderDefaults, false);

      // Defaults go first, then the stored layout, and the order message loads last, so the
      // message's values are applied after both.
      if (layout != null) {
        newTicket.loadLayoutResendOrder(settingsID, layout);
      }

      newTicket.loadFrom(orderMessage);
    } catch (Exception e) {
      e.printStackTrace();
      newTicket = null;
    }
    return newTicket;
  }

  /**
   * A null or unmatched string gives STANDARD. Otherwise the first enum constant, in the order
   * shown, whose isMatch accepts the string is returned.
   */
  private static OEViewMorph getViewMorph(String styleStr) {
    OEViewMorph viewStyle = OEViewMorph.STANDARD;

    if (styleStr != null) {
      if (OEViewMorph.STANDARD.isMatch(styleStr)) {
        viewStyle = OEViewMorph.STANDARD;
      } else if (OEViewMorph.STANDARD_2.isMatch(styleStr)) {
        viewStyle = OEViewMorph.STANDARD_2;
      } else if (OEViewMorph.SIMPLE.isMatch(styleStr)) {
        viewStyle = OEViewMorph.SIMPLE;
      } else if (OEViewMorph.STANDARD_CUSTOM.isMatch(styleStr)) {
        viewStyle = OEViewMorph.STANDARD_CUSTOM;
      } else if (OEViewMorph.JANESTREET.isMatch(styleStr)) {
        viewStyle = OEViewMorph.JANESTREET;
      }
    }
    return viewStyle;
  }

  /**
   * Sets the parent account from the given message.
   *
   * @param message the message holding the account
   */
  @Override
  public void setAccount(OEMessage message) {
    setParentAccount(message);
  }

  @Override
  public void setAccount(OEMessageAccount newAccount) {
    setParentAccount(newAccount);
  }

  @Override
  public void setAccount(String requestedName) {
    setParentAccount(requestedName);
  }

  private static String getLayoutLIDPrefix() {
    return "OrderParentFDefault";
  }

  /**
   * Returns the same value as getLayoutLIDPrefix, so one string both finds the layout and prefixes
   * its keys.
   */
  private static String getStampedLayoutSettingsID() {
    return "OrderParentFDefault";
  }

  /**
   * Looks in the master user's settings collection 0 and returns null when that collection or the
   * entry is missing.
   */
  private static SettingsData getLayout(String settingsID) {
    SettingsData layout = null;

    SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
    if (settingsCollection != null) {
      layout = settingsCollection.get(settingsID);
    }
    return layout;
  }

}
