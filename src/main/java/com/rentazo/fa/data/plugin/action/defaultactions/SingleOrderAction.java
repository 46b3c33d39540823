/*
 * Sends one order through four abilities named by class, and keeps an undo history for its price
 * and size attributes. Each push saves a snapshot of the current attribute on its own stack, and
 * each pop puts the latest snapshot back; if the attribute was missing when it was saved, the pop
 * removes it. The stacks live only in memory, a clone starts with empty ones, and cleanup empties
 * both. Building it accepts helpers tagged SingleOrderAutoPluginTag and installs the abilities and
 * fresh order attributes.
 */
package com.rentazo.fa.data.plugin.action.defaultactions;

import com.rentazo.fa.data.attribute.DoubleAttribute;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.PluginAbilityCollection;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.oe.OrderEntryAction;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * An action that sends a single order; also the order legs of the multi order actions. Before a
 * bundle leg is modified, its price (61) and size (22) can be pushed, so that a failed replace can
 * put them back.
 */
public class SingleOrderAction extends OrderEntryAction
{
    /**
     * Package-private so other actions here, such as RoutingAction, read their names from the same
     * bundle.
     */
    static final ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    public static final String PLUGIN_VARIETY_DESCRIPTION = theStringBundle.getString("PluginVariety_OrderSingle");

    private static final Integer PRICE_KEY = Integer.valueOf(61);
    private static final Integer SIZE_KEY = Integer.valueOf(22);

    /**
     * Transient, so saved snapshots are left out of any serialized form; ArrayDeque holds no
     * nulls, hence the NO_ATTRIBUTE marker.
     */
    private transient Deque<Object> priceAttributeStack = new ArrayDeque<Object>();
    private transient Deque<Object> sizeAttributeStack = new ArrayDeque<Object>();

    public SingleOrderAction()
    {
        super();
        acceptableAutoPluginClasses.add(SingleOrderAutoPluginTag.class);
        initAction();
    }

    public SingleOrderAction(String name)
    {
        this();
        setName(name);
    }

    @Override
    protected void initAbilities()
    {
        PluginAbilityCollection abilities = new PluginAbilityCollection(NeoAction.class);
        try
        {
            abilities.setInitializeAbility("com.rentazo.fa.view.action.defaultactions.SingleOrderInitializeAbility");
            // The edit ability is the same class as the initialize ability.
            abilities.setEditAbility("com.rentazo.fa.view.action.defaultactions.SingleOrderInitializeAbility");
            abilities.setFinishAbility("com.rentazo.fa.view.action.defaultactions.OrderFinishAbility");
            abilities.setHandleTriggerAbility("com.rentazo.fa.view.action.defaultactions.DefaultOrderHandleTriggerAbility");
        }
        catch (InstantiationException e)
        {
            // A failure is only printed, and the collection is still installed with the abilities
            // set before it.
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        setAbilityCollection(abilities);
    }

    @Override
    public NeoPlugin clone()
    {
        SingleOrderAction copy = (SingleOrderAction) super.clone();
        if (copy != null)
        {
            // Fresh stacks, so snapshots stay with the original, and pushing or popping on one
            // action never changes the other's history.
            copy.priceAttributeStack = new ArrayDeque<Object>();
            copy.sizeAttributeStack = new ArrayDeque<Object>();
        }
        return copy;
    }

    /**
     * Saves a copy of the current price, to be put back by {@link #popPriceAttribute()}.
     */
    public void pushCurrentPriceAttribute()
    {
        // Example: price 10.5 is pushed, a replace sets 10.75 and fails, and popPriceAttribute
        // puts a 10.5 copy back. Pushes nest, so two pushes need two pops to reach the first
        // value.
        priceAttributeStack.push(copyOf(getAttributes().get(PRICE_KEY)));
    }

    /**
     * Puts back the price saved last, if any.
     */
    public void popPriceAttribute()
    {
        restore(priceAttributeStack, PRICE_KEY);
    }

    public void clearPriceAttributeStack()
    {
        priceAttributeStack.clear();
    }

    /**
     * Saves a copy of the current size, to be put back by {@link #popSizeAttribute()}.
     */
    public void pushCurrentSizeAttribute()
    {
        sizeAttributeStack.push(copyOf(getAttributes().get(SIZE_KEY)));
    }

    /**
     * Puts back the size saved last, if any.
     */
    public void popSizeAttribute()
    {
        restore(sizeAttributeStack, SIZE_KEY);
    }

    public void clearSizeAttributeStack()
    {
        sizeAttributeStack.clear();
    }

    /**
     * A missing attribute is saved as this marker, so popping it removes the attribute again.
     */
    private static final Object NO_ATTRIBUTE = new Object();

    private static Object copyOf(Object attribute)
    {
        if (attribute instanceof DoubleAttribute)
        {
            DoubleAttribute value = (DoubleAttribute) attribute;
            // A new attribute with the same id and value, so later changes to the live attribute
            // object leave the snapshot as it was.
            return new DoubleAttribute(value.getID(), value.getDouble());
        }
        if (attribute instanceof IntegerAttribute)
        {
            IntegerAttribute value = (IntegerAttribute) attribute;
            return new IntegerAttribute(value.getID(), value.getInteger());
        }
        // Other attribute types are saved as the same object, not a copy; a missing one becomes
        // the marker, since the deque rejects null.
        return attribute == null ? NO_ATTRIBUTE : attribute;
    }

    private void restore(Deque<Object> stack, Integer key)
    {
        // Popping with nothing saved leaves the attributes unchanged.
        if (stack.isEmpty())
        {
            return;
        }
        Object saved = stack.pop();
        PluginAttributes attributes = getAttributes();
        if (saved == NO_ATTRIBUTE)
        {
            // The attribute did not exist when it was saved, so it is removed rather than
            // restored.
            attributes.remove(key);
        }
        else
        {
            attributes.put(key, saved);
        }
    }

    @Override
    public void cleanup()
    {
        // Drops any saved snapshots; the attributes themselves keep their current values.
        clearPriceAttributeStack();
        clearSizeAttributeStack();
    }

    @Override
    public String getPluginVarietyDescription()
    {
        return PLUGIN_VARIETY_DESCRIPTION;
    }

    @Override
    public Class<?> getPluginVarietyClass()
    {
        return SingleOrderAction.class;
    }
}
