package com.rentazo.fa.view.oe;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.attribute.BooleanAttribute;
import com.rentazo.fa.data.oe.CustomDestination;
import com.rentazo.fa.data.oe.ExchangeUtil;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.plugin.NeoPluginDescription;
import com.rentazo.fa.data.plugin.NeoPluginNamedList;
import com.rentazo.fa.data.plugin.NeoPluginNamedListCollection;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.OrderAction;
import com.rentazo.fa.data.plugin.action.OrderTicketAction;
import com.rentazo.fa.view.action.ActionButtonListPanel;
import com.rentazo.fa.view.action.ActionButtonPanel;
import com.rentazo.fa.view.action.ActionListButtonPanel;
import com.rentazo.fa.view.oe.futures.FuturesTicket;
import com.rentazo.fa.view.oe.marketImpact.MarketImpactView;
import com.rentazo.fa.view.oe.options.OptionsTicket;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.util.ScaleUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * Panel showing one button per recommended destination. Each button's action is added to the
 * master user's complete actions list, so deleteActions must run before new buttons replace old
 * ones or the panel goes away.
 */
public class DestinationRecommendationsPanel extends JPanel {

  private static final long serialVersionUID = 8294515104199367669L;
  private OEView oeView = null;
  private final CellConstraints cell = new CellConstraints();
  /**
   * Wall-clock milliseconds of the last sent request; stays 0 until the first request.
   */
  long lastRequestID = 0L;

  public DestinationRecommendationsPanel(OEView oeView) {
    this.oeView = oeView;
    // The DR_TITLE system property, when set, replaces the default border title.
    String title = System.getProperty("DR_TITLE");
    if (title != null) {
      setBorder(ViewDefaults.getTitleBorder(title, 0, 3));
    } else {
      setBorder(ViewDefaults.getTitleBorder("Destination Recommendations", 0,
              3));
    }

    // With both components null this shows an empty bordered panel until recommendations arrive.
    initGUI(null, null);
  }

  /**
   * removes any Actions created by Dest Recs, stops the expire timer and shows the empty panel again.
   */
  public void resetPanel() {
    // Actions go first so none stay in the master list once their buttons are removed.
    deleteActions();
    if (expireDataTimer != null) {
      expireDataTimer.stopTimer();
    }
    removeAll();
    initGUI(null, null);
  }

  /**
   * intialize the GUI.  Will place a panel of buttons on the left (the actionButtonListPanel) and a JLabel to the right of it,
   * vertically centered.
   * 
   * @param leftComp
   * @param rightComp
   */
  void initGUI(JComponent leftComp, JComponent rightComp) {
    // Columns: 2dlu margin, growing cell 2 for the buttons, 2dlu gap, cell 4 at preferred width
    // for the label, 2dlu margin. The single row is vertically centered.
    JPanel panel = new JPanel(new FormLayout("2dlu, fill:default:grow, 2dlu, default, 2dlu",
            "2dlu, center:default:grow, 2dlu"));

    if (leftComp != null) {
      panel.add(leftComp, cell.xy(2, 2));
    }

    if (rightComp != null) {
      panel.add(rightComp, cell.xy(4, 2));
    }

    // Resets the layout, since the expired panel switches this panel to a BoxLayout.
    setLayout(new BorderLayout());
    add(panel);

    // force the view to lay out and redraw.
    oeView.invalidate();
    oeView.validate();
    repaint();
  }

  /**
   * updateComponents is triggered by the receiving of Destination Recommendations. It creates an individual ActionButtonPanel
   * for each OEMessage that has a button name, unless that name is part of a button list defined in the OEProperties. Each
   * button list is shown as a single ActionListButtonPanel holding the buttons of its members.
   * 
   * An optional message label, defined in the OEProperties, is shown to the right of the buttons.
   */
  public void updateComponents(DestinationRecommendations destinationRecommendations) {

    removeAll();// remove the setMessage screen.

    ActionButtonListPanel actionButtonListPanel = new ActionButtonListPanel(0, 0, this, false);
    actionButtonListPanel.addButtonType(OrderAction.class);

    // give an opportunity to create individual ActionButtonPanels, put into a Hashtable
    // the off the mnemonic of the OEMessage.
    Hashtable<String, ActionButtonPanel> actionButtonTable = createActionButtonTable(destinationRecommendations);

    // If there are individual mnemonics that should be put into an ActionButtonList and
    // have it show as a single ActionButtonPanel, put this here.
    List<List<String>> listOfButtonLists = getListOfButtonLists(destinationRecommendations);

    // loop over all the mnemonics from OE and distribute those into an individual
    // button or a button list.
    for (int i = 0; i < destinationRecommendations.getOEMessageList().size(); i++) {
      boolean foundList = false;
      OEMessage oeMessage = destinationRecommendations.getOEMessageList().get(i);

      String bName = oeMessage.getString(65225);

      String reName = bName;

      // check if there is a property that should rename the oeMessage.
      // the new name of the button is set into t he OEMessage and the name is then used for
      // what index the button panels are tracked in a Map so set the new name.
      if (oeMessage.getString(65241) != null) {
        // reName is the unique action name from createAction, e.g. "Buy(1)" when an action named
        // "Buy" already existed. The button table is keyed by it, not by bName.
        reName = oeMessage.getString(65241);
      }

      // if no button name is defined, no button is displayed.
      if (bName.isEmpty()) {
        continue;
      }
      // loop over the list of button list definitions.
      for (List<String> list : listOfButtonLists) {

        if (foundList) {
          break;
        }
        // if found in this list, then add it.
        for (int i2 = 0; i2 < list.size(); i2++) {
          // Matching ignores case. The entry is overwritten with reName so the later table lookup
          // finds the panel. Only the first match in the first matching list is taken, so a name
          // listed twice keeps its second entry unchanged.
          if (list.get(i2).equalsIgnoreCase(bName)) {
            list.set(i2, reName);
            foundList = true;
            break;
          }
        }
      }
      if (!foundList) {
        // A message not claimed by any list gets its own button. If the table has no panel for it,
        // nothing is added.
        ActionButtonPanel actionButtonPanel = actionButtonTable.get(reName);
        if (actionButtonPanel != null) {
          actionButtonListPanel.addButtonPanel(actionButtonPanel);
          actionButtonListPanel.setShowActionButtonPopupMenu(false);
        }
      }
    }
    // Each list is laid out as [textColor, bgColor, name, member...], as built by
    // getListOfButtonLists.
    for (List<String> list : listOfButtonLists) {
      if (list.size() > 0) {
        ActionListButtonPanel actionListButtonPanel = null;

        for (int i = 0; i < list.size(); i++) {
          // The two i++ plus the loop step mean members are read from index 3 on.
          if (i == 0) {
            // the first three entries are text color, background color and name of the list button.
            String textColor = list.get(i++);
            String bgColor = list.get(i++);
            String name = list.get(i);
            // Colours are decimal RGB ints; an empty value for either one gives the default
            // colours. A non-numeric value throws NumberFormatException.
            if (textColor.isEmpty() || bgColor.isEmpty()) {
            	actionListButtonPanel = new ActionListButtonPanel(name);
            } else {
            	actionListButtonPanel = new ActionListButtonPanel(name, new Color(Integer.parseInt(textColor))
            			, new Color(Integer.parseInt(bgColor)));
            }
          } else {
            // Members with no panel in the table are skipped silently.
            ActionButtonPanel actionButtonPanel = actionButtonTable.get(list.get(i));
            if (actionButtonPanel != null) {
              actionListButtonPanel.addButton(actionButtonPanel);
            }
          }
        }

        // The list button is added even when none of its members were found.
        actionButtonListPanel.addButtonPanel(actionListButtonPanel);
        actionButtonListPanel.setShowActionButtonPopupMenu(false);
      }
    }

    String message = "";
    String fontName = "SansSerif";
    int bold = Font.PLAIN;
    int size = 12;

    // use the first message defined in the OEProperties, with its font settings.
    int fontColor = Color.WHITE.getRGB();
    {
      // Only the first properties entry that has field 65219 sets the label. The break stops the
      // search there. If no entry has it, message ends as null, or stays "" when the list is
      // empty, so both cases are checked below.
      for (int i = 0; i < destinationRecommendations.getOePropertiesList().size(); i++) {
        Properties oeProp = destinationRecommendations.getOePropertiesList().get(i);
        message = oeProp.getProperty(Integer.toString(65219));
        if (message == null) {
          continue;
      } else {
        fontName = oeProp.getProperty(Integer.toString(65220), "SansSerif");
          String itemString = oeProp.getProperty(Integer.toString(65221), Integer.toString(Font.PLAIN));
        // Style uses the Font constants: 0 plain, 1 bold, 2 italic, 3 bold italic.
        bold = Integer.parseInt(itemString);
          itemString = oeProp.getProperty(Integer.toString(65222), "12");
        size = Integer.parseInt(itemString);
        itemString = oeProp.getProperty(Integer.toString(65223), Integer.toString(Color.WHITE.getRGB()));
        // Parsed as a signed int. The default Color.WHITE.getRGB() is -1 (0xFFFFFFFF), and new
        // Color(int) drops the top 8 bits, so -1 gives white.
        fontColor = Integer.parseInt(itemString);
      }
        break;
    }
    }
    JLabel optionalLabel = null;
    if ((message != null) && !message.isEmpty()) {
      optionalLabel = new JLabel(message);
      optionalLabel.setFont(new Font(fontName, bold, ScaleUtil.deriveSize(size)));
      optionalLabel.setForeground(new Color(fontColor));
    }

    initGUI(actionButtonListPanel, optionalLabel);

  }

  /**
   * create an individual button panel for each OE Message that has a button name.
   * 
   * @param destinationRecommendations
   * @return table of button panels keyed by action name
   */
  private Hashtable<String, ActionButtonPanel> createActionButtonTable(
          DestinationRecommendations destinationRecommendations) {
    Hashtable<String, ActionButtonPanel> actionButtonTable = new Hashtable<String, ActionButtonPanel>();
    // loop over each message from OE
    for (int i = 0; i < destinationRecommendations.getOEMessageList().size(); i++) {
      OEMessage oeMessage = destinationRecommendations.getOEMessageList().get(i);
      // The properties list is indexed in step with the message list and must be at least as long.
      Properties oeProp = destinationRecommendations.getOePropertiesList().get(i);

      Color buttonTextColor = null;
      OEFieldLong buttonTextColorField = oeMessage.getLong(65226);
      if (buttonTextColorField != null) {
        int color = buttonTextColorField.getInteger();
        buttonTextColor = new Color(color);
      }
      Color buttonBGColor = null;
      OEFieldLong buttonBGColorField = oeMessage.getLong(65227);
      if (buttonBGColorField != null) {
        int color = buttonBGColorField.getInteger();
        buttonBGColor = new Color(color);
      }

      String bname = oeMessage.getString(65225);

      if (!bname.isEmpty()) {
        NeoPluginDescription newDescription = createAction(bname, oeProp);

        ActionButtonPanel actionButtonPanel = null;
        // Custom colours are used only when both fields 65226 and 65227 are present. One alone is
        // ignored.
        if (buttonBGColor != null && buttonTextColor != null) {
          actionButtonPanel = new ActionButtonPanel(bname, buttonTextColor, buttonBGColor);
        } else {
          actionButtonPanel = new ActionButtonPanel(bname);
        }

        Object[] plugins = { newDescription };
        actionButtonPanel.setNeoActions(plugins);

        // The key is the possibly suffixed action name, not bname. Writing it into field 65241
        // below lets updateComponents find this panel.
        actionButtonTable.put(newDescription.getName(), actionButtonPanel);

        OEFieldString oeFieldString = new OEFieldString(65241, newDescription.getName());
        oeMessage.replaceField(oeFieldString);
      }
    }

    return actionButtonTable;
  }

  /**
   * parse out a list of button lists from the OEProperties stored in the OEMessage list. Turn each of those into a button list
   * to be built.
   * 
   * @param destinationRecommendations
   * @return list of button lists
   */
  private List<List<String>> getListOfButtonLists(DestinationRecommendations destinationRecommendations) {
    // Field 65224 holds comma-separated values: the list count, then each list's length, then all
    // list entries in order. For example "1,4,,,Grp,X" splits, keeping empty strings, into one
    // list ["", "", "Grp", "X"]: default colours, name Grp, member X. Each length counts the three
    // header entries.
    List<List<String>> listOfButtonLists = new ArrayList<List<String>>();
    for (int i = 0; i < destinationRecommendations.getOEMessageList().size(); i++) {
      Properties oeProp = destinationRecommendations.getOePropertiesList().get(i);
      // Properties.get skips any default properties, unlike getProperty.
      String alias = (String) oeProp.get(Integer.toString(65224));

      if (alias == null) {
        continue;
      }

      // get list of buttons from the alias.
      Iterable<String> st = Splitter.on(',').split(alias);
      List<String> buttonList = new ArrayList<String>();
      for (String b : st) {
        buttonList.add(b);
      }
      // A value with fewer entries than its counts declare throws IndexOutOfBoundsException, and a
      // non-number throws NumberFormatException.
      int count = Integer.parseInt(buttonList.get(0));
      int theListIndex = count + 1;
      for (int j = 1; j <= count; j++) {
        int num = Integer.parseInt(buttonList.get(j));

        List<String> list = new ArrayList<String>();
        for (int k = 0; k < num; k++) {
          list.add(buttonList.get(theListIndex++));
        }
        listOfButtonLists.add(list);
      }
      // Only the first properties entry that defines field 65224 is used.
      break;
    }
    return listOfButtonLists;
  }

  /**
   * create Action that represents the callback and user's click on a button. We copy in the Attributes defined within the
   * OEProperties
   * 
   * @param nameKey
   * @param oeProp
   * @return description of the created action
   */
  private NeoPluginDescription createAction(String nameKey, Properties oeProp) {
    // if the action name is the same as another action, then we must give it a different name to avoid possible match problems.
    String actionName = nameKey;

    // Picks the first free name from nameKey, nameKey(1), nameKey(2) and so on, so the new action
    // never shadows an existing one.
    NeoPluginNamedList actionNamedList = NeoPluginNamedListCollection
            .getCompleteActionsList(UserData.getMasterUser());
    NeoPluginDescription neoPluginDescription = actionNamedList.findPluginFromName(actionName);

    if (neoPluginDescription != null) {
      int count = 1;
      while (true) {
        actionName = nameKey + "(" + count + ")";
        neoPluginDescription = actionNamedList.findPluginFromName(actionName);
        if (neoPluginDescription == null) {
          break;
        }
        count++;
      }
    }

    NeoPluginDescription newDescription = null;
    OrderTicketAction plugin = new OrderTicketAction(actionName);

    if (plugin != null) {

      plugin.generateUniqueID();
      // loop over the Properties defined in the DestinationRecommendations
      DRUtils.addPluginAttributesFromProperties(plugin.getAttributes(), oeProp);
      // Every action created here carries attribute 65234 set to true.
      BooleanAttribute drActionAttr = new BooleanAttribute(65234, true);
      plugin.getAttributes().put(drActionAttr.getID(), drActionAttr);

      // add the action to the master action list
      NeoPluginNamedList completedList = NeoPluginNamedListCollection
              .getCompleteActionsList(UserData.getMasterUser());
      // Added to the shared list. It stays there until deleteActions removes it through the
      // description recorded below.
      completedList.add(plugin);

      DataSource userData = UserData.getMasterUser();

      newDescription = new NeoPluginDescription(plugin, userData, NeoAction.class, 7, false);

      // for deletion purposes
      oeView.getMasterView().getDestinationRecommendationPluginDescs().add(newDescription);
    }
    return newDescription;
  }

  /**
   * Returns null when there is no account info or reading the name throws. The request treats null
   * as "do not send".
   */
  public String getAccountName() {
    String drAccountName = null;
    OEMessageAccount acctMessage = oeView.getAccountInfo();
    if (acctMessage != null) {
      try {
        drAccountName = acctMessage.getAccountName();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    return drAccountName;
  }

  /**
   * Called only after getAccountName returned a name, so account info was present at that point.
   */
  public String getAccountAggregationGroupName() {
    return oeView.getAccountInfo().getAggregationGroup();
  }

  /**
   * delete the list of actions that were added to the global actions list. Need to keep track of the actions created for each
   * OEMessage.
   */
  public void deleteActions() {
    // Does nothing without a view and master view. The loop iterates a snapshot of the
    // copy-on-write list, and the clear afterwards empties it.
    if (oeView != null && oeView.getMasterView() != null) {
      CopyOnWriteArrayList<NeoPluginDescription> pluginList = oeView.getMasterView()
              .getDestinationRecommendationPluginDescs();
      NeoPluginNamedList completedList = NeoPluginNamedListCollection
              .getCompleteActionsList(UserData.getMasterUser());

      for (NeoPluginDescription pluginDescription : pluginList) {
        completedList.delete(pluginDescription);
      }
      pluginList.clear();
    }
  }

  /**
   * dispose, will remove any Actions created by Dest Recs
   */
  public void dispose() {
    deleteActions();
  }

  /**
   * Returns 0 when the view type is not handled or no trade type can be found. Each ticket kind
   * has its own source of the selected side.
   */
  private int getTradeType() {
    int tradeType = 0;

    if (oeView instanceof OEViewMini) {
      OEViewMini oeViewMini = (OEViewMini) oeView;
      tradeType = oeViewMini.getTradeType();
    } else if (oeView instanceof OrderEntryView) {
      OrderEntryView orderEntryView = (OrderEntryView) oeView;
      TradeType selectedTradeType = orderEntryView.getSelectedTradeType();
      if (selectedTradeType != null) {
        tradeType = selectedTradeType.getValue();
      } else if (selectedTradeType == null && orderEntryView.isCustomTicket()) {
        // if no type is selected, and this is a custom OF ticket, then check if there is fixed button with a type defined.
        JButton tradeButton = orderEntryView.getOneAndOnlyTradeButton(orderEntryView.getCustomTicket(),
                orderEntryView.getLayoutComponentMap());
        if ((tradeButton != null) && tradeButton instanceof OrderEntryView.TradeTypeButton) {
          tradeType = ((OrderEntryView.TradeTypeButton) tradeButton).getTradeType();
        }
      }
    } else if (oeView instanceof FuturesTicket) {
      FuturesTicket futuresTicket = (FuturesTicket) oeView;
      TradeType selectedTradeType = futuresTicket.getSelectedTradeTypeForPriceDefaults();
      if (selectedTradeType != null) {
        tradeType = selectedTradeType.getValue();
      }
    } else if (oeView instanceof OptionsTicket) {
      OptionsTicket optionsTicket = (OptionsTicket) oeView;
      if (OptionsTicket.Style.CALL_PUT_RADIO_BUTTONS.equals(optionsTicket.getStyle())) {
        TradeType selectedTradeType = optionsTicket.getSelectedTradeType();
        if (selectedTradeType != null) {
          tradeType = selectedTradeType.getValue();
        }
      } else {
        if (optionsTicket.isCustomTicket()) {
          if (optionsTicket.isLayoutFieldUsed("radio.buy.sell") || optionsTicket.isLayoutFieldUsed("button.buy.sell")) {
            TradeType selectedTradeType = optionsTicket.getSelectedTradeType();
            if (selectedTradeType != null) {
              tradeType = selectedTradeType.getValue();
            }
          } else if (optionsTicket.isLayoutFieldUsed("toggle.button.buy")
                  || optionsTicket.isLayoutFieldUsed("toggle.button.sell")) {
            tradeType = optionsTicket.getTradeTypeFromToggleButton();
          } else if (optionsTicket.isLayoutFieldUsed("field.side.position.combo")) {
            tradeType = optionsTicket.getTradeTypeFromSidePositionCombo();
          } else {
            // the ticket has a single trade button.

            JButton tradeButton = optionsTicket.getOneAndOnlyTradeButton(optionsTicket.getCustomTicket(),
                    optionsTicket.getLayoutComponentMap());
            if (tradeButton != null) {
              tradeType = optionsTicket.getTradeTypeFromButton(tradeButton);
            }
          }
        }
      }
    }
    return tradeType;
  }

  /**
   * Sends a recommendations request and returns it. Returns null and sends nothing when symbol, a
   * nonzero size or an account name is missing, and in that case the previous actions are kept.
   */
  public OEMessage requestDestinationRecommendations() {

    SymbolData symbolData = oeView.getSymbolData();
    int size = oeView.getSizeField().getInteger();
    String accountName = getAccountName();

    if (symbolData == null || size == 0 || accountName == null || accountName.length() == 0) {
      // can't do DRs unless these fields are filled in
      return null;
    }

    // Actions from the previous reply are removed before asking for new ones.
    deleteActions();

    OEMessage oeMessage = OEMessageFactory
            .createOEMessage(1546);
    // An unknown user ID is sent as an empty string rather than omitted.
    String oeUserName = Strings.nullToEmpty(OEServerConnection.getOEUserID());

    OEFieldString oeUserNameField = new OEFieldString(9, oeUserName);
    oeMessage.replaceField(oeUserNameField);

    String urgency = oeView.getDRUrgencyString();
    if (urgency != null) {
      OEFieldString urgencyField = new OEFieldString(65242, urgency);
      oeMessage.replaceField(urgencyField);
    }

    String symbol = symbolData.getRentazoSymbol();
    OEFieldString symbolField = new OEFieldString(19, symbol);
    oeMessage.replaceField(symbolField);

    OEFieldLong exchangeField = new OEFieldLong(29,
            ExchangeUtil.getExchangeCode(symbolData));
    oeMessage.replaceField(exchangeField);

    String destinations = getDestinations();

    OEFieldString destinationField = new OEFieldString(241, destinations);
    oeMessage.replaceField(destinationField);

    int tradeType = getTradeType();

    OEFieldTradeType tradeTypeField = new OEFieldTradeType(tradeType);

    oeMessage.replaceField(tradeTypeField);

    OEFieldLong sizeField = new OEFieldLong(22, size);
    oeMessage.replaceField(sizeField);

    OEFieldString accountField = new OEFieldString(24, accountName);
    oeMessage.replaceField(accountField);

    // add the aggregation group name if present in the account info
    String aggregationGroupName = getAccountAggregationGroupName();
    if (aggregationGroupName != null) {
      OEFieldString aggregationGroupField = new OEFieldString(611,
              aggregationGroupName);
      oeMessage.replaceField(aggregationGroupField);
    }

    // Millisecond time, so two requests in the same millisecond carry the same ID.
    lastRequestID = (new Date()).getTime();
    OEFieldLong requestID = new OEFieldLong(1551, lastRequestID);
    oeMessage.replaceField(requestID);

    OEField oeIDField = OESettingsData.getIDNum();
    oeMessage.replaceField(oeIDField);

    {
      OEFieldLong connectionIDField = new OEFieldLong(51,
              OEServerConnection.getConnectionID());
      oeMessage.replaceField(connectionIDField);
    }

    OEServerConnection.sendMessage(oeMessage, 1040);

    return oeMessage;
  }

  public long getLastRequestID() {
    return lastRequestID;
  }

  /**
   * Comma-joined real destination names of the combo items, e.g. "A,B". Custom destinations and
   * unknown item types are left out. An empty or absent combo gives "".
   */
  public String getDestinations() {

    List<String> destinationsList = new ArrayList<String>();
    SymbolData symbolData = oeView.getSubscribedSymbolData();

    NeoDestinationComboBox comboBox = oeView.getDestinationCB();

    if (comboBox != null) {
      for (int i = 0; i < comboBox.getItemCount(); i++) {
        String destName = null;

        Object item = comboBox.getItemAt(i);

        if (item instanceof OEFieldDestination) {
          OEFieldDestination destination = (OEFieldDestination) item;
          destName = destination.getDestination();
        } else if (item instanceof CustomDestination) {
          destName = null;
        } else if (item instanceof String) {
          destName = (String) item;
        }

        if (destName != null) {
          destName = OEServerConnection.getRealDestinationName(destName, symbolData.getExchangeInt());
          destinationsList.add(destName);
        }
      }
    }

    return Joiner.on(",").join(destinationsList);
  }

  /*
   * timer that replaces the DR panel with the Expired panel.
   */
  ExpireDataTimer expireDataTimer = null;

  /**
   * A non-positive time leaves any running timer untouched. Otherwise the previous timer is
   * stopped, so only one expiry is pending.
   */
  public void setExpirePanelTimer(int expireTime) {
    if (expireTime <= 0) {
      return;
    }

    if (expireDataTimer != null) {
      expireDataTimer.stopTimer();
      expireDataTimer = null;
    }

    expireDataTimer = new ExpireDataTimer(expireTime);
  }

  /**
   * Nested class to run a timer Callback and run the method to re-init the GUI.
   * 
   */
  private class ExpireDataTimer implements ActionListener {
    Timer timer = null;

    /**
     * A one-shot Swing timer, so initExpirePanelGUI runs once on the event dispatch thread after
     * timeInMillis.
     */
    public ExpireDataTimer(int timeInMillis) {
      timer = new Timer(timeInMillis, this);
      timer.setRepeats(false);
      timer.setCoalesce(true);
      timer.start();
    }

    public void stopTimer() {
      timer.stop();
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
      // this will re-init the panel with the expired panel.
      initExpirePanelGUI();
    }
  }

  /**
   * re-initialize the GUI with the Expired panel and notify the view that the market impact data has expired.
   */
  private void initExpirePanelGUI() {
    // Switches to a BoxLayout. The next initGUI puts back the BorderLayout.
    removeAll();// remove the setMessage screen.

    JPanel panel = new DRExpirePanel();

    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    add(panel);

    // for deletion purposes
    deleteActions();

    // Buttons are gone and their actions deleted before listeners hear of the expiry.
    oeView.fireMarketImpactDataExpired();

    // force the view to lay out and redraw.
    oeView.invalidate();
    oeView.validate();
    repaint();
  }

  /**
   * will display a panel stating Expired with grayish backgroun d and permit user to force the refresh of data by a click.
   */
  private class DRExpirePanel extends JPanel implements MouseListener {

    private static final long serialVersionUID = -6284010514338743676L;

    DRExpirePanel() {
      setLayout(new FormLayout("5px, default", "5px, 10px:grow, 5px"));
      JLabel label = new JLabel("Expired:  Please click to refresh.");
      label.setForeground(MarketImpactView.EXPIRED_FG_COLOR);

      setBackground(MarketImpactView.EXPIRED_BG_COLOR);

      add(label, cell.xy(2, 2));
      addMouseListener(this);

      // for deletion purposes
      deleteActions();

    }

    @Override
    public void mouseReleased(MouseEvent e) {
      // Only these four view types trigger a new request on click.
      if (oeView instanceof OrderEntryView) {
        oeView.triggerDRRequest();
      } else if (oeView instanceof OEViewMini) {
        oeView.triggerDRRequest();
      } else if (oeView instanceof OptionsTicket) {
        oeView.triggerDRRequest();
      } else if (oeView instanceof FuturesTicket) {
        oeView.triggerDRRequest();
      }

      // The listener is dropped after the first release, so the panel fires at most one refresh,
      // even for views that triggered none.
      removeMouseListener(this);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
      // do nothing
    }

    @Override
    public void mousePressed(MouseEvent e) {
      // do nothing
    }

    @Override
    public void mouseEntered(MouseEvent e) {
      // do nothing
    }

    @Override
    public void mouseExited(MouseEvent e) {
      // do nothing
    }

  }

}
