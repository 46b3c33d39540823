package com.rentazo.fa.view.oe.consolidator.actions;

import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.PluginAbilityCollection;
import com.rentazo.fa.data.plugin.action.defaultactions.BrokerActionAutoPluginTag;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

/**
 * Plugin that registers confirm-prep and confirm abilities by class name and sets new order
 * attributes. Its only cleanup is clearing uiComponents.
 */
public class DashTradePlugin extends NeoPlugin implements BrokerActionAutoPluginTag {

    /** A resource handler for this Model. */
    static public final ResourceHandler resourceBundle = ResourceManager.getResourceHandler(
            "com.rentazo.fa.resources.plugin.PluginBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    /** The name of this plugin. */
    public static final String PLUGIN_NAME = resourceBundle.getString("dashTradeName");

    /** Key for the OE action */
    public static final String ACTION_KEY = resourceBundle.getString("dashTradeKey");

    /** Whether this plugin is to be enabled or not. */
    private boolean enabled = true;

    /** Whether this plugin is to show always. */
    private boolean showAlways = false;

    /** Whether this plugin hides at startup. */
    private boolean hideAtStartup = true;

    public DashTradePlugin() {
        super(NeoPlugin.class);

        // The same resource-bundle name is also returned as both variety descriptions.
        setName(PLUGIN_NAME);
    }

    /**
     * Tasks for cleaning up before the plugin instance is removed.
     *
     * These tasks may include:
     * <ul>
     * <li>clearing and disposing of all components belonging to the plugin,
     * <li>stopping all threads running for the plugin
     * <li>freeing all objects for garbage collection, intentionally making them invalid for later use
     * <li>any other tasks unique to a plugin's operation that must occur before the plugin instance is discarded
     */
    @Override
    public void cleanup() {
        uiComponents.clear();
    }

    /**
     * Returns the variety of component produced by this plug-in.
     *
     * @return The class representing the product of this plugin.
     *
     * @see #getComponentVarietyDescription
     */
    @Override
    public Class<?> getComponentVarietyClass() {
        // Both variety classes are this class itself.
        return DashTradePlugin.class;
    }

    /**
     * Returns a user-interpretable description of the product of this plug-in.
     *
     * @return A text description of the variety of component that this plug-in produces.
     *
     * @see #getComponentVarietyClass
     */
    @Override
    public String getComponentVarietyDescription() {
        return PLUGIN_NAME;
    }

    /**
     * Returns a class object whose name indicates the variety of this plug-in.
     *
     * @return The class object representing the variety of this plug-in.
     *
     * @see #getPluginVarietyDescription
     */
    @Override
    public Class<?> getPluginVarietyClass() {
        return DashTradePlugin.class;
    }

    /**
     * Returns a user-interpretable description of this plug-in's variety.
     *
     * @return A text description of the variety of abilities that this plug-in provides.
     *
     * @see #getPluginVarietyClass
     */
    @Override
    public String getPluginVarietyDescription() {
        return PLUGIN_NAME;
    }

    /* (non-Javadoc)
     * @see com.rentazo.fa.data.plugin.NeoPlugin#initAction()
     */
    @Override
    public void initAction() {
        // Abilities are set up before attributes. Each call creates a new abilities collection and
        // new attributes.
        initAbilities();
        initAttributes();
    }

    @Override
    public boolean hideAtStartup() {
        return hideAtStartup;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean isShowAlways() {
        return showAlways;
    }

    @Override
    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void setHideAtStartup(final boolean hide) {
        hideAtStartup = hide;
    }

    @Override
    public void setShowAlways(final boolean showAlways) {
        this.showAlways = showAlways;
    }

    private void initAbilities() {
        final PluginAbilityCollection abilities = new PluginAbilityCollection(NeoPlugin.class);

        // Both abilities share one try block, so if the first fails the second is never set. A
        // failure prints a stack trace and initialization carries on.
        try {
            abilities.setConfirmPrepAbility(DashTradePluginConfirmPrepAbility.class.getName());
            abilities.setConfirmAbility(DashTradePluginConfirmAbility.class.getName());
        }
        catch (final InstantiationException e) {
            //if this fails during init we'll just go forward without the extra behavior
            e.printStackTrace();
        }
        catch (final IllegalAccessException e) {
            //if this fails during init we'll just go forward without the extra behavior
            e.printStackTrace();
        }
        super.setAbilityCollection(abilities);
    }

    private void initAttributes() {
        final OrderAttributes attributes = new OrderAttributes();

        super.setAttributes(attributes);
    }
}
