/*
 * Defines a slicing strategy plugin that, on construction, installs a collection of view-side
 * ability classes for the initialize, edit, confirm-prep, confirm and finish steps, each named by
 * a fully qualified string, plus an empty OrderAttributes set. Every constructor ends in
 * initAction, which runs initAbilities before initAttributes. The variety description comes from
 * the shared resource bundle and is resolved once when the class loads.
 */
package com.rentazo.fa.data.plugin.strategy.slicing.defaultslicings;

import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.PluginAbilityCollection;
import com.rentazo.fa.data.plugin.strategy.slicing.OrderSlicingStrategy;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

public class LiquidityOrderSlicingStrategy extends OrderSlicingStrategy {

    static final ResourceHandler stringBundle = ResourceManager.getResourceHandler(
            IdeaLinkBundle.class.getName(),
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    /**
     * Read once from the bundle when the class initialises, and returned unchanged by
     * getPluginVarietyDescription.
     */
    public static final String PLUGIN_VARIETY_DESCRIPTION = stringBundle.getString("PluginVariety_SlicingLiquidity");

    public static final String LIQUIDITY_ORDER_SLICING_STRATEGY_NAME = "LiquiditySliced";


    public LiquidityOrderSlicingStrategy ( Class<? extends Object> pluginVarietyClass ) {
        super ( pluginVarietyClass );
        initAction();
    }

    /**
     * Passes the base OrderSlicingStrategy class up as the variety class, while
     * getPluginVarietyClass still reports this subclass.
     */
    public LiquidityOrderSlicingStrategy() {
        this(OrderSlicingStrategy.class);
    }

    public LiquidityOrderSlicingStrategy( String name )
    {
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
        // If any setter throws, its stack trace is printed and the setters after it are skipped.
        // The partly filled collection is still installed below.
        try {

            abilityCollection.setInitializeAbility("com.rentazo.fa.view.plugin.strategy.slicing.defaultslicings." +
                    "LiquidityOrderSlicingInitializeAbility");

            // The edit step reuses the initialize ability class.
            abilityCollection.setEditAbility("com.rentazo.fa.view.plugin.strategy.slicing.defaultslicings." +
                    "LiquidityOrderSlicingInitializeAbility");

            abilityCollection.setConfirmPrepAbility("com.rentazo.fa.view.plugin.strategy.slicing.defaultslicings." +
                    "LiquidityOrderSlicingConfirmPrepAbility");

            abilityCollection.setConfirmAbility("com.rentazo.fa.view.plugin.strategy.slicing.defaultslicings." +
                    "LiquidityOrderSlicingConfirmAbility");

            abilityCollection.setFinishAbility("com.rentazo.fa.view.plugin.strategy.slicing.defaultslicings." +
                    "LiquidityOrderSlicingFinishAbility");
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
        // A fresh, empty attribute set is built on each call, so each instance gets its own.
        OrderAttributes attributes = new OrderAttributes();

        super.setAttributes(attributes);
    }

    @Override
    public String getPluginVarietyDescription() {
        return PLUGIN_VARIETY_DESCRIPTION;
    }

    @Override
    public Class<?> getPluginVarietyClass() {
        return LiquidityOrderSlicingStrategy.class;
    }



}
