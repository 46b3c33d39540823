/*
 * Groups several single order actions into one multi leg order action and drives it through
 * initialize, edit, confirm and trigger steps. Each step prefers this action's own ability and
 * otherwise falls back to the base multi action. createSingleActionList builds the legs, and
 * cloneHelperPluginsIntoSubActions gives each leg copies of the helper plugins.
 * allSubActionsCompleted reports whether every order leg is ready, and sendMessages sends the
 * order each leg prepared. Each override keeps a value plus an enabled flag; createProperties
 * writes only the enabled overrides, and initialize reads them back. The modify and cancel methods
 * record a pending change for a bundle already sent, and resetModifiedOffsets clears it.
 */
package com.rentazo.fa.data.plugin.action.defaultactions;

import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.HandleTriggerAbility;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.PluginAbility;
import com.rentazo.fa.data.plugin.PluginAbilityCollection;
import com.rentazo.fa.data.plugin.action.MultiAction;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.OrderAction;
import com.rentazo.fa.data.trigger.ConfirmTriggeredEvent;
import com.rentazo.fa.data.trigger.EditTriggeredEvent;
import com.rentazo.fa.data.trigger.FinishTriggeredEvent;
import com.rentazo.fa.data.trigger.InitializeTriggerEvent;
import com.rentazo.fa.event.trigger.TriggerReceivedEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * An action that sends several orders at once, one per sub action (each a {@link SingleOrderAction}).
 * Besides its legs it keeps:
 * <ul>
 * <li>the action flag: bit 1 confirm, 2 generate a ref id, 4 show totals, 8 manage the orders
 * together (a bundle), 0x10 exchange rounding;</li>
 * <li>what the confirm window may override: size, price and display price (a price type, offset
 * and operator each), and the short location;</li>
 * <li>for a bundle already sent, the change asked for one of its orders: a price or size offset or
 * a cancel, and the order it started from.</li>
 * </ul>
 * The action's own abilities (initialize, edit, confirm, handle trigger) take the place of those
 * of its legs.
 */
public class MultiOrderAction extends MultiAction
{
    /**
     * Package visible and static, so it is loaded once per class. It must be declared above
     * PLUGIN_VARIETY_DESCRIPTION because static initializers run in textual order; declared below,
     * it would still be null when that lookup runs.
     */
    static final ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    public static final String PLUGIN_VARIETY_DESCRIPTION = theStringBundle.getString("PluginVariety_OrderMulti");

    /** Override size meaning "the size of the order itself". */
    private static final int DEFAULT_OVERRIDE_SIZE = -1;

    /**
     * Each key is joined to the action's key name by makeKey. Renaming one would leave values
     * saved under the old key unread.
     */
    private static final String ACTION_FLAG_KEY = "actionFlag";
    private static final String OVERRIDE_SIZE_KEY = "overrideSize";
    private static final String OVERRIDE_PRICE_KEY = "overridePrice";
    private static final String OVERRIDE_DISPLAY_PRICE_KEY = "overrideDisplayPrice";
    private static final String OVERRIDE_SHORT_LOCATION_KEY = "overrideShortLocation";

    /**
     * Bit set as described for the class. For example, 9 is 1 plus 8, meaning confirm and manage
     * as a bundle. It is written on every save and restored verbatim.
     */
    private int actionFlag = 0;

    /**
     * Becomes true whenever a size is set, including 0 or DEFAULT_OVERRIDE_SIZE. Only
     * setNoOverrideSize makes it false again, and only while it is true is the size saved.
     */
    private boolean canOverrideSize = false;
    private int overrideSize = 0;
    private boolean canOverridePrice = false;
    private int overridePriceType = 0;
    private double overridePriceOffset = 0.0;
    /**
     * Starts at the inherited PRICE_ADD, the same value setNoOverridePrice restores.
     */
    private int overridePriceOperator = PRICE_ADD;
    private boolean canOverrideDisplayPrice = false;
    private int overrideDisplayPriceType = 0;
    private double overrideDisplayPriceOffset = 0.0;
    private int overrideDisplayPriceOperator = PRICE_ADD;
    /**
     * A null value means no override, and no key is then written on save.
     */
    private String overrideShortLocation;

    /**
     * The pending change for a sent bundle. These fields are set by modifyPrice, modifySize and
     * cancelOrder, are not copied by clone, and are not written by createProperties.
     */
    private double modifyPrice = 0.0;
    private int modifySize = 0;
    private boolean cancelOrder = false;
    private String initiatingSingleOrderID;
    /**
     * Both price bases are assigned only by modifyPrice.
     */
    private int serverPriceBase;
    private int displayPriceBase;
    /**
     * Starts true. setGroupInvalid is the only writer, and nothing here sets it back to true.
     */
    private boolean validGroup = true;

    public MultiOrderAction()
    {
        super();
        // Adding the tag lets auto plugins that implement MultiOrderAutoPluginTag attach to this
        // action.
        acceptableAutoPluginClasses.add(MultiOrderAutoPluginTag.class);
        // Installs the abilities and a fresh OrderAttributes, so every new action starts with its
        // own attributes.
        initAction();
    }

    public MultiOrderAction(String name)
    {
        // The full default setup runs first; only the name differs.
        this();
        setName(name);
    }

    @Override
    public void initAction()
    {
        initAbilities();
        setAttributes(new OrderAttributes());
    }

    protected void initAbilities()
    {
        // The abilities are given as class names and resolved through createAbilities below.
        setAbilityCollection(createAbilities("com.rentazo.fa.view.action.defaultactions.MultiOrderInitializeAbility",
                "com.rentazo.fa.view.action.defaultactions.MultiOrderInitializeAbility",
                "com.rentazo.fa.view.action.defaultactions.MultiOrderConfirmAbility"));
    }

    /**
     * @return abilities with the given initialize, edit and confirm abilities and the default
     *         order trigger handling
     */
    protected static PluginAbilityCollection createAbilities(String initializeAbility, String editAbility, String confirmAbility)
    {
        // The collection is built for NeoAction, and the default order trigger handling is always
        // requested last.
        PluginAbilityCollection abilities = new PluginAbilityCollection(NeoAction.class);
        // Each setter can throw the reflection exceptions. If one throws, the stack trace is
        // printed and the setters after it are skipped, yet the collection is still returned.
        // Abilities missing from it make confirm, edit and initialize fall back to the inherited
        // behaviour.
        try
        {
            abilities.setInitializeAbility(initializeAbility);
            abilities.setEditAbility(editAbility);
            abilities.setConfirmAbility(confirmAbility);
            abilities.setHandleTriggerAbility("com.rentazo.fa.view.action.defaultactions.DefaultOrderHandleTriggerAbility");
        }
        catch (InstantiationException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        return abilities;
    }

    @Override
    public NeoPlugin clone()
    {
        // super.clone may return null, and the check passes that through. Only the flag and the
        // override settings are copied explicitly; they are primitives or immutable Strings, so
        // the copy shares nothing mutable through them.
        MultiOrderAction copy = (MultiOrderAction) super.clone();
        if (copy != null)
        {
            copy.actionFlag = actionFlag;
            copy.canOverrideSize = canOverrideSize;
            copy.overrideSize = overrideSize;
            copy.canOverridePrice = canOverridePrice;
            copy.overridePriceType = overridePriceType;
            copy.overridePriceOffset = overridePriceOffset;
            copy.overridePriceOperator = overridePriceOperator;
            copy.canOverrideDisplayPrice = canOverrideDisplayPrice;
            copy.overrideDisplayPriceType = overrideDisplayPriceType;
            copy.overrideDisplayPriceOffset = overrideDisplayPriceOffset;
            copy.overrideDisplayPriceOperator = overrideDisplayPriceOperator;
            copy.overrideShortLocation = overrideShortLocation;
        }
        return copy;
    }

    ////////////////////////////// abilities //////////////////////////////

    /**
     * Runs this action's confirm ability; without one, confirms each leg.
     */
    @Override
    public void confirm()
    {
        PluginAbility ability = getAbilityCollection().getConfirmAbility();
        // The boolean that performAbility returns is ignored here; only initialize passes it on.
        if (ability != null)
        {
            ability.performAbility(this);
        }
        else
        {
            super.confirm();
        }
    }

    /**
     * Runs this action's edit ability; without one, edits each leg.
     */
    @Override
    public void edit()
    {
        // Uses the same fallback as confirm: the edit ability if present, otherwise the inherited
        // edit.
        PluginAbility ability = getAbilityCollection().getEditAbility();
        if (ability != null)
        {
            ability.performAbility(this);
        }
        else
        {
            super.edit();
        }
    }

    /**
     * Runs this action's initialize ability; without one, initializes each leg.
     */
    @Override
    public boolean initialize()
    {
        // The ability's result becomes this method's result, which callers use to tell whether
        // initialization succeeded.
        PluginAbility ability = getAbilityCollection().getInitializeAbility();
        if (ability != null)
        {
            return ability.performAbility(this);
        }
        return super.initialize();
    }

    /**
     * A finish trigger goes to this action's handle trigger ability when it has one; the other
     * triggers run the matching step of this action.
     */
    @Override
    public void handleTrigger(TriggerReceivedEvent event)
    {
        Object trigger = event.getTrigger();
        // Fetched before the type test, but used only for finish triggers.
        HandleTriggerAbility ability = getAbilityCollection().getHandleTriggerAbility();
        // Only a finish trigger reaches the handle trigger ability. Confirm, edit and initialize
        // triggers re-enter this class's own methods, so each still prefers its ability. Any other
        // trigger type is ignored.
        if (trigger instanceof FinishTriggeredEvent)
        {
            if (ability != null)
            {
                ability.performAbility(this, event);
            }
            else
            {
                finish();
            }
        }
        else if (trigger instanceof ConfirmTriggeredEvent)
        {
            confirm();
        }
        else if (trigger instanceof EditTriggeredEvent)
        {
            edit();
        }
        else if (trigger instanceof InitializeTriggerEvent)
        {
            initialize();
        }
    }

    ////////////////////////////// legs //////////////////////////////

    /**
     * Replaces the legs with the given number of new single order actions, named by their index.
     */
    public void createSingleActionList(int numberOfActions)
    {
        // Existing legs are discarded first. A count of 3 gives legs named "0", "1" and "2"; zero
        // or a negative count leaves no legs.
        actions.clear();
        for (int i = 0; i < numberOfActions; i++)
        {
            addAction(new SingleOrderAction(Integer.toString(i)));
        }
    }

    /**
     * Gives each leg its own copy of each of this action's helper plugins.
     */
    public void cloneHelperPluginsIntoSubActions()
    {
        Map<Object, Object> helpers = getHelperPluginMap();
        // Returning early when there are no helpers skips walking the legs.
        if (helpers.isEmpty())
        {
            return;
        }
        for (NeoAction subAction : actions)
        {
            HashMap<Object, Object> subHelpers = subAction.getHelperPluginMap();
            for (Map.Entry<Object, Object> entry : helpers.entrySet())
            {
                // Only NeoPlugin values are cloned; other values are skipped. Each leg gets a
                // separate clone, so legs never share a helper, and put replaces any helper a leg
                // already had under the same key.
                if (entry.getValue() instanceof NeoPlugin)
                {
                    subHelpers.put(entry.getKey(), ((NeoPlugin) entry.getValue()).clone());
                }
            }
        }
    }

    /**
     * @return true if there are legs and each order leg finished with its order ready
     */
    public boolean allSubActionsCompleted()
    {
        // An action with no legs never counts as completed.
        if (actions.isEmpty())
        {
            return false;
        }
        for (NeoAction subAction : actions)
        {
            // Legs that are not OrderActions are not checked and do not block completion.
            if (subAction instanceof OrderAction && !((OrderAction) subAction).isOrderCompleted())
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Sends the order each leg prepared when it finished.
     */
    public void sendMessages()
    {
        // Orders go out one at a time in leg order. A leg without a prepared message is logged and
        // skipped, and the remaining legs are still sent.
        for (NeoAction subAction : actions)
        {
            if (subAction instanceof OrderAction)
            {
                OEMessage message = ((OrderAction) subAction).getOEMessage();
                if (message != null)
                {
                    OEServerConnection.sendMessage(message);
                }
                else
                {
                    StringOut.println("MultiOrderAction " + getName() + ": leg " + subAction.getName() + " has no order to send");
                }
            }
        }
    }

    public int getActionFlag()
    {
        return actionFlag;
    }

    /**
     * The value is stored as given; no bits are checked or masked.
     */
    public void setActionFlag(int actionFlag)
    {
        this.actionFlag = actionFlag;
    }

    ////////////////////////////// overrides //////////////////////////////

    /**
     * @return the override size meaning "the size of the order itself"
     */
    public static int getDefaultOverrideSize()
    {
        // The value is -1.
        return DEFAULT_OVERRIDE_SIZE;
    }

    public boolean overrideSize()
    {
        return canOverrideSize;
    }

    public int getOverrideSize()
    {
        return overrideSize;
    }

    public void setOverrideSize(int overrideSize)
    {
        this.overrideSize = overrideSize;
        // Any size, even 0 or -1, switches the size override on.
        canOverrideSize = true;
    }

    public void setNoOverrideSize()
    {
        canOverrideSize = false;
        // The size goes back to 0, its initial value.
        overrideSize = 0;
    }

    public boolean overridePrice()
    {
        return canOverridePrice;
    }

    public int getOverridePriceType()
    {
        return overridePriceType;
    }

    public void setOverridePriceType(int overridePriceType)
    {
        this.overridePriceType = overridePriceType;
        // Setting the type switches the price override on.
        canOverridePrice = true;
    }

    public double getOverridePriceOffset()
    {
        return overridePriceOffset;
    }

    public void setOverridePriceOffset(double overridePriceOffset)
    {
        this.overridePriceOffset = overridePriceOffset;
        // Setting the offset also switches the price override on.
        canOverridePrice = true;
    }

    public int getOverridePriceOperator()
    {
        return overridePriceOperator;
    }

    public void setOverridePriceOperator(int overridePriceOperator)
    {
        // Setting the operator alone does not switch the override on, so an operator set without a
        // type or offset is not saved.
        this.overridePriceOperator = overridePriceOperator;
    }

    public void setNoOverridePrice()
    {
        // Restores every price field to its initial value.
        canOverridePrice = false;
        overridePriceType = 0;
        overridePriceOffset = 0.0;
        overridePriceOperator = PRICE_ADD;
    }

    public boolean overrideDisplayPrice()
    {
        return canOverrideDisplayPrice;
    }

    public int getOverrideDisplayPriceType()
    {
        return overrideDisplayPriceType;
    }

    public void setOverrideDisplayPriceType(int overrideDisplayPriceType)
    {
        this.overrideDisplayPriceType = overrideDisplayPriceType;
        // Setting the type or the offset switches the display price override on; the operator
        // setter below does not.
        canOverrideDisplayPrice = true;
    }

    public double getOverrideDisplayPriceOffset()
    {
        return overrideDisplayPriceOffset;
    }

    public void setOverrideDisplayPriceOffset(double overrideDisplayPriceOffset)
    {
        this.overrideDisplayPriceOffset = overrideDisplayPriceOffset;
        canOverrideDisplayPrice = true;
    }

    public int getOverrideDisplayPriceOperator()
    {
        return overrideDisplayPriceOperator;
    }

    public void setOverrideDisplayPriceOperator(int overrideDisplayPriceOperator)
    {
        // As with the price operator, this alone leaves the display price override off.
        this.overrideDisplayPriceOperator = overrideDisplayPriceOperator;
    }

    public void setNoOverrideDisplayPrice()
    {
        // Resets the display price fields to their initial values.
        canOverrideDisplayPrice = false;
        overrideDisplayPriceType = 0;
        overrideDisplayPriceOffset = 0.0;
        overrideDisplayPriceOperator = PRICE_ADD;
    }

    public String getOverrideShortLocation()
    {
        return overrideShortLocation;
    }

    public void setOverrideShortLocation(String overrideShortLocation)
    {
        // Passing null removes the override; it is then not saved.
        this.overrideShortLocation = overrideShortLocation;
    }

    ////////////////////////////// changes to a sent bundle //////////////////////////////

    /**
     * Asks for the price of the bundle's orders to change by an offset.
     *
     * @param priceOffset the change of price
     * @param singleOrderID the order (253) the change started from
     * @param serverPriceBase price base of the server prices
     * @param displayPriceBase price base the offset is shown in
     */
    public void modifyPrice(double priceOffset, String singleOrderID, int serverPriceBase, int displayPriceBase)
    {
        // Clears a pending cancel but leaves any size offset, so a price and a size change can be
        // pending together. The price bases are recorded only here.
        this.modifyPrice = priceOffset;
        this.cancelOrder = false;
        this.initiatingSingleOrderID = singleOrderID;
        this.serverPriceBase = serverPriceBase;
        this.displayPriceBase = displayPriceBase;
    }

    /**
     * Asks for the size of the bundle's orders to change by an offset.
     */
    public void modifySize(int sizeOffset, String singleOrderID)
    {
        // Leaves the price offset and both price bases untouched.
        this.modifySize = sizeOffset;
        this.cancelOrder = false;
        this.initiatingSingleOrderID = singleOrderID;
    }

    /**
     * Asks for the bundle's orders to be cancelled.
     */
    public void cancelOrder(String singleOrderID)
    {
        // The offsets are kept, so getCancelOrder is what distinguishes a cancel.
        this.cancelOrder = true;
        this.initiatingSingleOrderID = singleOrderID;
    }

    public double getModifyPrice()
    {
        return modifyPrice;
    }

    public int getModifySize()
    {
        return modifySize;
    }

    public boolean getCancelOrder()
    {
        return cancelOrder;
    }

    public String getInitiatingSingleOrderID()
    {
        return initiatingSingleOrderID;
    }

    public int getServerPriceBase()
    {
        return serverPriceBase;
    }

    public int getDisplayPriceBase()
    {
        return displayPriceBase;
    }

    /**
     * Forgets the change asked for.
     */
    public void resetModifiedOffsets()
    {
        // The initiating order ID and the price bases are kept; only the offsets and the cancel
        // request are cleared.
        modifyPrice = 0.0;
        modifySize = 0;
        cancelOrder = false;
    }

    /**
     * Marks the bundle as no longer managed together, e.g. once all its orders are cancelled.
     */
    public void setGroupInvalid()
    {
        validGroup = false;
    }

    public boolean isValidGroup()
    {
        return validGroup;
    }

    ////////////////////////////// persistence //////////////////////////////

    @Override
    public void createProperties(String keyname, Properties inProperties)
    {
        super.createProperties(keyname, inProperties);
        // The flag is always written. The overrides are written only while enabled, and the price
        // is written as type;offset;operator. For example, type 2, offset 0.05 and operator 1 are
        // written as "2;0.05;1".
        inProperties.setProperty(makeKey(keyname, ACTION_FLAG_KEY), Integer.toString(actionFlag));
        if (canOverrideSize)
        {
            inProperties.setProperty(makeKey(keyname, OVERRIDE_SIZE_KEY), Integer.toString(overrideSize));
        }
        if (canOverridePrice)
        {
            inProperties.setProperty(makeKey(keyname, OVERRIDE_PRICE_KEY),
                    overridePriceType + ";" + overridePriceOffset + ";" + overridePriceOperator);
        }
        if (canOverrideDisplayPrice)
        {
            inProperties.setProperty(makeKey(keyname, OVERRIDE_DISPLAY_PRICE_KEY),
                    overrideDisplayPriceType + ";" + overrideDisplayPriceOffset + ";" + overrideDisplayPriceOperator);
        }
        if (overrideShortLocation != null)
        {
            inProperties.setProperty(makeKey(keyname, OVERRIDE_SHORT_LOCATION_KEY), overrideShortLocation);
        }
    }

    @Override
    public void initialize(String nameKey, Properties definedProps) throws ClassNotFoundException, NoSuchMethodException, InstantiationException,
            IllegalAccessException, InvocationTargetException
    {
        // The super call runs first. With a null key or null properties the method returns early,
        // leaving the current overrides and short location unchanged.
        super.initialize(nameKey, definedProps);
        if (nameKey == null || definedProps == null)
        {
            return;
        }
        try
        {
            // A missing key keeps the current flag.
            String value = definedProps.getProperty(makeKey(nameKey, ACTION_FLAG_KEY));
            if (value != null)
            {
                actionFlag = Integer.parseInt(value);
            }
            value = definedProps.getProperty(makeKey(nameKey, OVERRIDE_SIZE_KEY));
            if (value != null)
            {
                // Going through the setter switches the size override on.
                setOverrideSize(Integer.parseInt(value));
            }
            // A value without exactly three parts comes back null and is skipped without a
            // message.
            String[] price = split(definedProps.getProperty(makeKey(nameKey, OVERRIDE_PRICE_KEY)));
            if (price != null)
            {
                setOverridePriceType(Integer.parseInt(price[0]));
                setOverridePriceOffset(Double.parseDouble(price[1]));
                // The operator is set last. The override is already on from the type and offset
                // setters.
                setOverridePriceOperator(Integer.parseInt(price[2]));
            }
            String[] displayPrice = split(definedProps.getProperty(makeKey(nameKey, OVERRIDE_DISPLAY_PRICE_KEY)));
            if (displayPrice != null)
            {
                setOverrideDisplayPriceType(Integer.parseInt(displayPrice[0]));
                setOverrideDisplayPriceOffset(Double.parseDouble(displayPrice[1]));
                setOverrideDisplayPriceOperator(Integer.parseInt(displayPrice[2]));
            }
        }
        catch (NumberFormatException e)
        {
            // A parse failure stops at the bad number. For example, with "2;x;1" the type 2 is
            // kept, the offset and operator are not applied, and the display price is not read.
            StringOut.printException("MultiOrderAction " + nameKey + ": bad stored overrides", e);
        }
        // This runs even after a parse failure. A missing key sets the location to null, which
        // removes the override.
        overrideShortLocation = definedProps.getProperty(makeKey(nameKey, OVERRIDE_SHORT_LOCATION_KEY));
    }

    private static String[] split(String value)
    {
        if (value == null)
        {
            return null;
        }
        // String.split drops trailing empty parts, so "2;0.05;" yields two parts and is rejected.
        String[] parts = value.split(";");
        return parts.length == 3 ? parts : null;
    }

    @Override
    public String getPluginVarietyDescription()
    {
        return PLUGIN_VARIETY_DESCRIPTION;
    }

    @Override
    public Class<?> getPluginVarietyClass()
    {
        // Returns this exact class, not a subclass, as the variety.
        return MultiOrderAction.class;
    }
}
