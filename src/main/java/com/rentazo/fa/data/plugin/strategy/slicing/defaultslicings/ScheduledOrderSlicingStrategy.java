/*
 * Defines the scheduled slicing strategy plugin, built the same way as the liquidity one. Each
 * constructor calls initAction, which registers view-side ability class names for initialize,
 * edit, confirm-prep and confirm, then installs an empty OrderAttributes set. No finish ability is
 * registered here. The description string is loaded from the shared resource bundle when the class
 * initialises.
 */
package com.rentazo.fa.data.plugin.strategy.slicing.defaultslicings;

import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.PluginAbilityCollection;
import com.rentazo.fa.data.plugin.strategy.slicing.OrderSlicingStrategy;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

public class ScheduledOrderSlicingStrategy extends OrderSlicingStrategy {

    static final ResourceHandler theStringBundle = ResourceManager.getResourceHandler(
            IdeaLinkBundle.class.getName(),
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    /**
     * Fetched once from the bundle at class initialisation; getPluginVarietyDescription returns
     * this cached value.
     */
    public static final String PLUGIN_VARIETY_DESCRIPTION = theStringBundle.getString("PluginVariety_SlicingScheduled");

    public static final String SCHEDULED_ORDER_SLICING_STRATEGY_NAME = "Scheduled";


    public ScheduledOrderSlicingStrategy(Class<? extends Object> pluginVarietyClass ) {
        super ( pluginVarietyClass );
        initAction();
    }

    /**
     * Uses OrderSlicingStrategy.class as the variety class passed up, while getPluginVarietyClass
     * returns ScheduledOrderSlicingStrategy.class.
     */
    public ScheduledOrderSlicingStrategy() {
        this(OrderSlicingStrategy.class);
    }

    public ScheduledOrderSlicingStrategy( String name ) {
        super( OrderSlicingStrategy.class, name );
        initAction();
    }

    @Override
    public void initAction() {
        initAbilities();
        initAttributes();
    }

    @Override
    public void cleanup() {

    }

    protected void initAbilities() {
        PluginAbilityCollection abilityCollection = new PluginAbilityCollection( OrderSlicingStrategy.class);
        // A throw from any setter prints its trace and skips the rest of the block. Whatever was
        // already set is still passed to setAbilityCollection.
        try {

            abilityCollection.setInitializeAbility("com.rentazo.fa.view.plugin.strategy.slicing.defaultslicings." +
                    "ScheduledOrderSlicingInitializeAbility");

            // Editing reuses the initialize ability class rather than a separate one.
            abilityCollection.setEditAbility("com.rentazo.fa.view.plugin.strategy.slicing.defaultslicings." +
                    "ScheduledOrderSlicingInitializeAbility");

            abilityCollection.setConfirmPrepAbility("com.rentazo.fa.view.plugin.strategy.slicing.defaultslicings." +
                    "ScheduledOrderSlicingConfirmPrepAbility");

            abilityCollection.setConfirmAbility("com.rentazo.fa.view.plugin.strategy.slicing.defaultslicings." +
                    "ScheduledOrderSlicingConfirmAbility");
        }
        catch (InstantiationException e) {
            e.printStackTrace();
        }
        catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        super.setAbilityCollection( abilityCollection );
    }

    private void initAttributes() {
        // Each call builds a new, empty attribute set for this instance.
        OrderAttributes attributes = new OrderAttributes();
        super.setAttributes(attributes);
    }

    @Override
    public Class<?> getPluginVarietyClass() {
        return ScheduledOrderSlicingStrategy.class;
    }

    @Override
    public String getPluginVarietyDescription() {
        return PLUGIN_VARIETY_DESCRIPTION;
    }



}
