/*
 * Plays the order entry sound configured for the status carried by each received order status
 * message. Every received message goes to handlePendingMessage, which reads the action field and
 * can limit sounds to the connected user's orders. It then translates the status display string to
 * its key name and looks up the matching option in the order entry sound group. Child orders,
 * marked by a non-blank field 262, never play a sound. Defaults are loaded at construction and
 * reloaded on each service change event.
 */
package com.rentazo.fa.data.oe.account;

import com.rentazo.fa.data.SoundOptions;
import com.rentazo.fa.data.SoundOptionsGroup;
import com.rentazo.fa.data.SoundOptionsSettingsData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderStatus;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.helpers.OEServiceChangedHandler;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.util.Set;

/**
 * Handler that plays the configured order entry sound for incoming order status messages
 */
public class OEAccountSoundHandler implements OEMessageReceivedHandler<OEMessageReceivedEvent>, OEServiceChangedHandler
{
   /**
    * Provides the localized name of the order entry sound group.
    */
   protected static ResourceHandler theSoundBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.SoundOptionsBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

   /**
    * Replaced whenever a service change event arrives.
    */
   OrderEntryDefaults defaults = null;

   public OEAccountSoundHandler()
   {
      defaults = loadDefaults();
   }

   protected OrderEntryDefaults loadDefaults()
   {
      OrderEntryDefaults defaults = null;
      defaults = OESettingsData.getDefaults();
      return defaults;
   }

   @Override
   public void handleMessage(OEMessageReceivedEvent event)
   {
      OEMessage oeMessage = event.getMessage();
      handlePendingMessage(oeMessage);
   }

   @Override
   public void handleServiceMessage(OEServiceChangedEvent event)
   {
      // reload defaults if get update request
      defaults = loadDefaults();
   }

   /**
    * Plays the sound configured for the message's order status, unless the order is a child order.
    */
   public void handlePendingMessage(OEMessage message)
   {
      // A sound can play only when field 25 is an OEFieldAction on a message with ID 0x10.
      OEField field = message.findField(25);

      defaults.getProperty(null, "oe.key.requireIncomingPriceVerificationPercent");
      String soundGroupName = theSoundBundle.getString("ORDER_ENTRYTypeName");
      SoundOptionsGroup oeSoundGroup = SoundOptionsSettingsData.getSoundGroup(soundGroupName);
      String messageUser = message.getUsername();
      boolean userNameCritereaOK = true;
      // With my-orders-only set, a message whose username differs from the OE user ID is silenced;
      // a null username still passes.
      if (SoundOptionsSettingsData.isMyOrdersOnly() && (messageUser != null))
      {
         userNameCritereaOK = messageUser.equals(OEServerConnection.getOEUserID());
      }

      if (userNameCritereaOK && field instanceof OEFieldAction && (message.getID() == 0x10))
      {
         SoundOptions soundObject = null;
         String dispString = ((OEFieldAction) field).getDisplayString();

         String parentID = message.getString(262);
         // A parent ID that is only whitespace counts as absent, so such an order is still treated
         // as a top-level order.
         boolean isChild = ((parentID != null) && (parentID.trim().length() > 0));

         // not all orderstatus values are in the enumeration set so they must be
         // mapped back from the preferred name to the key name before you can
         // find the default status
         String keyString = dispString;
         // Linear search over the status set: the first status whose preferred name equals the
         // display string supplies the key. When none matches, the display string itself is used
         // as the key.
         Set<OrderStatus> osSet = OrderStatus.getOrderStatusSetInstance();
         Object[] osArray = osSet.toArray();
         for(Object osObj : osArray)
         {
            if (dispString.equals(((OrderStatus)osObj).getPreferredName()))
            {
               keyString = ((OrderStatus)osObj).getKeyName();
               break;
            }
         }

         // Null when the group has no option for this key, in which case nothing plays.
         soundObject = oeSoundGroup.getSoundOption(keyString);

         if ((soundObject != null) && soundObject.isEnabled() && (isChild == false))
         {
            soundObject.playSound();
         }
      }
   }
}
