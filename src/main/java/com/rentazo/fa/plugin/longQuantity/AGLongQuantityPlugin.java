/*
 * Registers a long-quantity order plugin with the plugin framework, tagged for broker-action,
 * multi-order, single-order and order-ticket use. initAction builds the ability collection,
 * installs empty order attributes and sets the summary. Confirm-prep and confirm abilities are
 * attached only when AGLongQuantityHelper reports the feature enabled. cleanup later releases the
 * prep ability and empties the collection.
 */
package com.rentazo.fa.plugin.longQuantity;

import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.PluginAbility;
import com.rentazo.fa.data.plugin.PluginAbilityCollection;
import com.rentazo.fa.data.plugin.action.defaultactions.BrokerActionAutoPluginTag;
import com.rentazo.fa.data.plugin.action.defaultactions.MultiOrderAutoPluginTag;
import com.rentazo.fa.data.plugin.action.defaultactions.OrderTicketAutoPluginTag;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAutoPluginTag;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

public class AGLongQuantityPlugin extends NeoPlugin implements BrokerActionAutoPluginTag, MultiOrderAutoPluginTag,
                                                               SingleOrderAutoPluginTag, OrderTicketAutoPluginTag {

	/**
	 * Declared before DISPLAY_NAME so that static initialization has the handler ready when the
	 * title is looked up.
	 */
	private final static ResourceHandler resources = ResourceManager
			.getResourceHandler(AGLongQuantityBundle.class, IdeaLinkResourceLocationIdentifier
					.getResourceLocationIdentifier());

    public static final String PLUGIN_NAME = "AGLongQuantityPlugin";
    public static final String SUMMARY_NAME = PLUGIN_NAME + " summary";
    /**
     * Resolved once, when the class loads, from the bundle key PLUGIN_TITLE; getDisplayName
     * returns this cached value.
     */
    public static final String DISPLAY_NAME = resources.getResourceString("PLUGIN_TITLE");

    private boolean showAlways = true;

    private boolean hideOnStart = true;

    public AGLongQuantityPlugin() {
        super(NeoPlugin.class);
        setName(PLUGIN_NAME);
    }

    /**
     * Builds abilities first, then attributes, then the summary; none of these steps reads state
     * left by another.
     */
    public void initAction() {
        initAbilities();
        initAttributes();
        setSummary(SUMMARY_NAME);
    }

    public String getDisplayName() {
		return DISPLAY_NAME;
	}

    private void initAttributes() {
        // this just initializes an empty attributes isntance;
        OrderAttributes attributes = new OrderAttributes();
        super.setAttributes(attributes);
    }

    protected void initAbilities() {
        PluginAbilityCollection theAbilities = new PluginAbilityCollection(NeoPlugin.class);

        // With the feature off, the collection is set but left empty, so the plugin adds no
        // confirm behaviour.
        if (AGLongQuantityHelper.isFeatureEnabled()) {
            // The abilities are given as fully qualified class names. The setters declare
            // InstantiationException and IllegalAccessException, which are only printed here, so
            // the collection may be partly filled or left unfilled.
            try {
                theAbilities.setConfirmPrepAbility("com.rentazo.fa.plugin.longQuantity.AGLongQuantityPluginConfirmPrepAbility");
                theAbilities.setConfirmAbility("com.rentazo.fa.plugin.longQuantity.AGLongQuantityPluginConfirmAbility");
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        super.setAbilityCollection(theAbilities);
    }

    public boolean isEnabled() {
	    // The enabled state is not held by the plugin; each call rereads the helper's feature
	    // flag.
	    return AGLongQuantityHelper.isFeatureEnabled();
    }

    public void setEnabled(boolean enable) {

    }

    public boolean isShowAlways() {
        return showAlways;
    }

    public void setShowAlways(boolean showAlways) {
        this.showAlways = showAlways;
    }

    public String getComponentVarietyDescription() {
        return PLUGIN_NAME;
    }

    public Class getComponentVarietyClass() {
        return getClass();
    }

    public String getPluginVarietyDescription() {
        return PLUGIN_NAME;
    }

    public Class getPluginVarietyClass() {
        return getClass();
    }

    public boolean hideAtStartup() {
        return hideOnStart;
    }

    public void setHideAtStartup(boolean hide) {
        hideOnStart = hide;
    }

    public void cleanup() {
        PluginAbilityCollection helperAbilities =
                getAbilityCollection();
        // Guards against cleanup running when no ability collection has been set.
        if (helperAbilities != null) {
            PluginAbility confirmPrepAbility =
                    helperAbilities.getConfirmPrepAbility();
            // Only the prep ability is cleaned up on its own; the confirm ability is just removed
            // by the clear below.
            if (confirmPrepAbility != null)
                confirmPrepAbility.cleanup();
            helperAbilities.clear();
        }
    }
}
