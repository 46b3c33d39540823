/*
 * Plugin action that turns its order attributes into an allocation message for the OE server. The
 * constructors register the initialize, edit and finish abilities by class name and start with
 * empty OrderAttributes. handleTrigger routes finish triggers to this plugin's own handle-trigger
 * ability and passes every other trigger up. createOEMessage writes a fresh ID into the attributes
 * and builds the message from them. It then swaps in the position account number of the commission
 * entry whose short name matches the selected account, adds an exchange if the message lacks one,
 * sets the strategy flag when an order-slicing helper is attached, and stamps the event time.
 */
package com.rentazo.allocationBunching;

import com.rentazo.allocationBunching.data.commission.ABCommissionInfo;
import com.rentazo.allocationBunching.data.commission.ABCommissionMap;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOrderID;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributeFactory;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.plugin.HandleTriggerAbility;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.PluginAbilityCollection;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.ToggleActionTag;
import com.rentazo.fa.data.plugin.strategy.slicing.OrderSlicingStrategyTag;
import com.rentazo.fa.data.trigger.FinishTriggeredEvent;
import com.rentazo.fa.event.trigger.TriggerReceivedEvent;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class AllocationAction extends AllocationBunchingAction implements ToggleActionTag
{

  /**
   * Read from the string bundle inherited from the base class and returned by
   * getPluginVarietyDescription.
   */
  public static final String PLUGIN_VARIETY_DESCRIPTION = theStringBundle.getString("PluginVariety_OrderMulti");

  /**
   * Unlike the named constructor, this one leaves the plugin name unset.
   */
  public AllocationAction()
  {
    super(NeoAction.class);
    initAction();
  }

  public AllocationAction(String pluginName)
  {
    super(NeoAction.class);
    this.init(pluginName);
  }

  @Override
  public void initAction()
  {
    initAbilities();
    initAttributes();
  }

  private void init(String name)
  {
    setName(name);
    initAction();
  }

  /**
   * Abilities are instantiated from class names; if instantiation fails the exception is only
   * printed and the collection is installed without the rest of the abilities.
   */
  protected void initAbilities()
  {

    PluginAbilityCollection abilities = new PluginAbilityCollection(NeoAction.class);

    try
    {
      abilities.setInitializeAbility("com.rentazo.fa.view.action.defaultactions.AllocationInitializeAbility");
      abilities.setEditAbility("com.rentazo.fa.view.action.defaultactions.AllocationEditAbility");
      abilities.setFinishAbility("com.rentazo.fa.view.action.defaultactions.AllocationFinishAbility");
    }
    catch (InstantiationException e)
    {
      e.printStackTrace();
    }
    catch (IllegalAccessException e)
    {
      e.printStackTrace();
    }
    super.setAbilityCollection(abilities);
  }

  private void initAttributes()
  {
    // Starting with OrderAttributes makes createOEMessage's type check pass until other attributes
    // are assigned.
    attributes = new OrderAttributes();
  }

  @Override
  public NeoPlugin clone()
  {
    return super.clone();
  }

  @Override
  public void handleTrigger(TriggerReceivedEvent ev)
  {
    // A finish trigger is never passed to the superclass; with no handle-trigger ability it is
    // dropped.
    Object obj = ev.getTrigger();

    // finish triggers go to this plugin's own handle-trigger ability
    if (obj instanceof FinishTriggeredEvent)
    {
      HandleTriggerAbility handleTrigAbilityObj = abilityCollection.getHandleTriggerAbility();
      if (null != handleTrigAbilityObj)
      {
        handleTrigAbilityObj.performAbility(this, ev);
      }
    }
    else
    {
      super.handleTrigger(ev);
    }
  }

  /**
   * This method returns the name that can be displayed to the user to
   * indicate the type of plugin.
   *
   * @return A readable string for the plugin variety.
   */
  @Override
  public String getPluginVarietyDescription()
  {
    return PLUGIN_VARIETY_DESCRIPTION;
  }

  /**
   * This method returns the Class object for this plugin. It can be used as
   * an identifier.
   */
  @Override
  public Class<?> getPluginVarietyClass()
  {
    return AllocationAction.class;
  }

  @Override
  public void cleanup()
  {
    // no cleanup required
  }

  /**
   * Returns null when the attributes are not OrderAttributes. The attributes are the plugin's own
   * and are written in place, so each call overwrites the ID strings left by the previous call.
   */
  public OEMessage createOEMessage(ABCommissionMap model)
  {
    OEMessage mess = null;
    PluginAttributes pluginAttr = getAttributes();

    if (pluginAttr instanceof OrderAttributes)
    {
      // Built from the connection ID and the next sequence number; its one string is stored under
      // both 17 and 839 below, so the two always match.
      OEFieldOrderID fieldID = new OEFieldOrderID(17,
                                                  OEServerConnection.getConnectionID(),
                                                  OEServerConnection.getSequenceNumber());

      OrderAttributes attrOut = ( (OrderAttributes) pluginAttr);

      // create ClOrdID
      StringAttribute stringAttr = new StringAttribute(17, fieldID.toString());
      attrOut.put(stringAttr.getID(), stringAttr);

      // Create OrderOriginatorID, Field ID 839.
      stringAttr = new StringAttribute(839, fieldID.toString());
      attrOut.put(stringAttr.getID(), stringAttr);

      // The message takes all current attributes, including the two IDs just written, along with
      // 233.
      mess = OrderAttributeFactory.createOEMessage(233, attrOut);

      // action field
      mess.addField(new OEFieldAction(1));

      // id_number
      mess.addField(OESettingsData.getIDNum());

      // connection id
      mess.addField(new OEFieldLong(51, OEServerConnection.getConnectionID()));

      // Determine what allocation account was selected
      StringAttribute accountAttr = (StringAttribute) attrOut.getAttribute(145);

      // Without attribute 145 the account field copied from the attributes is kept as is.
      if (null != accountAttr)
      {
        Set<Map.Entry<String, ABCommissionInfo>> s = model.getHashMap().entrySet();
        Iterator<Map.Entry<String, ABCommissionInfo>> it = s.iterator();

        while (it.hasNext())
        {
          Map.Entry<String, ABCommissionInfo> me = it.next();
          // Every entry is checked with no break, so if several share the short name the last one
          // visited with an account number wins; an entry with a null number leaves the field
          // unchanged.
          if (me.getValue().getShortName().equals(accountAttr.getString()))
          {
            Integer acctNum = me.getValue().getPositionAccountNumber();
            if (null != acctNum)
            {
              // replace the existing field from the attributes with the field by
              // name for the account number.
              mess.replaceField(new OEFieldLong(812, acctNum.intValue()));
            }
          }
        }
      }

      // verify that the exchange is set
      OEFieldLong exch = mess.getLong(29);
      // When field 29 is absent the exchange is derived from the message's full symbol.
      if (null == exch)
      {
        StringOut.println("exchange missing: attempting to add one");
        mess.addField(OEUtil.createFieldExchange(OEUtil.getFullSymbol(mess)));
      }

      // Check to see if an action should be added based on the helper plugins.
      if (getHelperPluginMap().size() > 0)
      {
        // Only presence matters: the first helper that is a slicing strategy sets the flag and the
        // loop stops.
        Collection<?> values = getHelperPluginMap().values();
        Iterator<?> it = values.iterator();
        while (it.hasNext())
        {
          Object obj = it.next();

          if (obj instanceof OrderSlicingStrategyTag)
          {
            // set a strategy flag
            mess.setStrategy();
            break;
          }
        }
      }

      // get OE server time. If not available, get best guess.
      long time = OEServerConnection.getOEServerDateTimeBestGuess();

      // Uses the server's time when known, otherwise the connection's best estimate.
      OEFieldDateTime eventTimeField = new OEFieldDateTime(435, time);
      mess.addField(eventTimeField);
    }

    return mess;
  }

}
