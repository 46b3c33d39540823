/*
 * Holds an order-entry plugin as a basket attribute value. Whenever the plugin changes, it pushes
 * the defaults of a single-legged order action into sibling basket attributes. A plugin arrives
 * either as a name, looked up in the master user's complete actions list, or as a plugin instance.
 * Both paths store a clone and then go through setPlugin, which runs setSiblingAttributes.
 * Instances sort by plugin name.
 */
package com.rentazo.fa.data.oe.basket;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.NeoPluginDescription;
import com.rentazo.fa.data.plugin.NeoPluginNamedList;
import com.rentazo.fa.data.plugin.NeoPluginNamedListCollection;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.OrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleLeggedOrderAction;

import java.util.Iterator;

public class PluginOEBAD extends OEBasketAttributeData {

    /**
     * Current plugin, or null when none is set or a name did not resolve; getValue returns it
     * directly.
     */
    protected NeoPlugin plugin;

    public PluginOEBAD() {
        super();
    }

    public PluginOEBAD(OEBasketAttributeDataID iD) {
        super(iD);
    }

    /**
     * A set plugin sorts after an unset one. The result is 0 for an object that is not a
     * PluginOEBAD, when both plugins are null, or when either name is null.
     */
    public int compareTo(Object o) {
        int returnValue = 0;

        if (o instanceof PluginOEBAD) {
            NeoPlugin otherPlugin = ((PluginOEBAD) o).plugin;

            if ((otherPlugin != null) && (plugin != null)) {
                String thisPluginName = plugin.getName();
                String inPluginName = ((PluginOEBAD) o).plugin.getName();

                if ((thisPluginName != null) && (inPluginName != null)) {
                    returnValue = thisPluginName.compareTo(inPluginName);
                }
            } else if ((plugin != null) && (otherPlugin == null)) {
                returnValue = 1;
            } else if ((otherPlugin != null) && (plugin == null)) {
                returnValue = -1;
            }
        }

        return returnValue;
    }

    public Object getValue() {
        return (plugin);
    }

    /**
     * Dispatches on runtime type; a value of any other type, including null, is ignored and the
     * current plugin is kept.
     */
    public void setValue(Object value) {
        if (value instanceof String) {
            setValue((String) value);
        } else if (value instanceof NeoPlugin) {
            // Stores a clone rather than the passed instance.
            setPlugin(((NeoPlugin) value).clone());
        }
    }

    public void setValue(String value) {
        // Names are resolved against the master user's list, not the current user's.
        NeoPluginNamedList neoPluginNamedList = NeoPluginNamedListCollection.getCompleteActionsList(UserData.getMasterUser());
        NeoPluginDescription description = neoPluginNamedList.findPluginFromName(value);

        if (description != null) {
            NeoPlugin originalPlugin = description.getPlugin();
            NeoPlugin newPlugin = null;

            if (originalPlugin != null) {
                newPlugin = originalPlugin.clone();
            }

            // Stores a clone of the described plugin, or null if the description carries none.
            setPlugin(newPlugin);

        } else {
            // An unknown name clears the plugin, but sibling attributes keep the values they
            // already had.
            setPlugin(null);
        }
    }

    /**
     * Every plugin assignment passes through here, so each change re-syncs the siblings.
     */
    private void setPlugin(NeoPlugin inPlugin) {
        plugin = inPlugin;
        setSiblingAttributes();
    }

    /**
     * Does nothing unless the plugin is a SingleLeggedOrderAction, so a null or other plugin
     * leaves the siblings untouched.
     */
    private void setSiblingAttributes() {
        if (plugin instanceof SingleLeggedOrderAction) {
            // All five siblings are found or created before the actions are inspected, so they
            // exist even when the plugin has no actions or no attributes.
            OrderSideOEBAD sideOEBAD = (OrderSideOEBAD) findOrCreateSiblingAttribute(BasketConstants.ORDER_SIDE);
            DestinationOEBAD destinationOEBAD = (DestinationOEBAD) findOrCreateSiblingAttribute(BasketConstants.DESTINATION);
            BrokerStrategyOEBAD brokerStrategyOEBAD = (BrokerStrategyOEBAD) findOrCreateSiblingAttribute(BasketConstants.BROKER_STRATEGY);
            TifOEBAD tifOEBAD = (TifOEBAD) findOrCreateSiblingAttribute(BasketConstants.TIF);
            OrderTypeOEBAD orderTypeOEBAD = (OrderTypeOEBAD) findOrCreateSiblingAttribute(BasketConstants.ORDER_TYPE);

            SingleLeggedOrderAction singleLeggedOrderAction = (SingleLeggedOrderAction) plugin;

            Iterator<NeoAction> iterator = singleLeggedOrderAction.actionIterator();

            // Only the first action is read.
            if (iterator.hasNext()) {
                OrderAction singleAction = (OrderAction) iterator.next();
                OrderAttributes attributes = (OrderAttributes) singleAction.getAttributes();

                // Each field is copied only when the attribute is present; otherwise the sibling
                // keeps its previous value.
                if (attributes != null) {
                    // Side
                    IntegerAttribute sideActionAttribute = (IntegerAttribute) attributes.get(26);

                    if (sideActionAttribute != null) {
                        // Unlike the other fields, the side is converted through
                        // OrderSideOEBAD.getBasketMessageTypeValue before it is stored.
                        int basketSideType = OrderSideOEBAD.getBasketMessageTypeValue(sideActionAttribute.getInteger());
                        sideOEBAD.setIntValue(basketSideType);
                    }

                    // Destination
                    StringAttribute destinationActionAttribute = (StringAttribute) attributes.get(42);

                    if (destinationActionAttribute != null) {
                        destinationOEBAD.setValue(destinationActionAttribute.getString());
                    }

                    // Time in force
                    IntegerAttribute tifActionAttribute = (IntegerAttribute) attributes.get(31);

                    if (tifActionAttribute != null) {
                        tifOEBAD.setValue(tifActionAttribute.getInteger());
                    }

                    // Order type
                    IntegerAttribute orderTypeActionAttribute = (IntegerAttribute) attributes.get(27);

                    if (orderTypeActionAttribute != null) {
                        orderTypeOEBAD.setValue(orderTypeActionAttribute.getInteger());
                    }

                    // Broker strategy
                    StringAttribute brokerStrategyActionAttribute = (StringAttribute) attributes.get(106);

                    if (brokerStrategyActionAttribute != null) {
                        brokerStrategyOEBAD.setValue(brokerStrategyActionAttribute.getString());
                    }
                }
            }
        }
    }

}
