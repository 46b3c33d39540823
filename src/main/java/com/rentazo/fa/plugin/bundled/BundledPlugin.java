/*
 * Sets up an order plugin that, on initAction, registers a confirm-prep ability and a confirm
 * ability by class name and attaches an empty OrderAttributes set. The prep ability builds the
 * view that the confirm ability later uses to write panel values into the order, so initAction has
 * to run before either ability is looked up. cleanup reads the same ability collection back,
 * releases the prep ability's view, then empties the collection and the inherited uiComponents
 * map. The three flags are plain fields with setters, and compareTo treats every BundledPlugin as
 * equal.
 */
package com.rentazo.fa.plugin.bundled;

import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.PluginAbility;
import com.rentazo.fa.data.plugin.PluginAbilityCollection;
import com.rentazo.fa.data.plugin.action.defaultactions.OrderTicketAutoPluginTag;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAutoPluginTag;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BundledPlugin extends NeoPlugin implements SingleOrderAutoPluginTag, OrderTicketAutoPluginTag
{
    private final Logger log = LoggerFactory.getLogger(BundledPlugin.class);
    public static final String PLUGIN_NAME = "BundledPlugin";
    private boolean     enabled     = true;
    private boolean     showAlways  = true;
    private boolean     hideAtStartup = true;

    public BundledPlugin()
    {
        super(NeoPlugin.class);
        setName(PLUGIN_NAME);
    }

    private void initAbilities()
    {
        // A new collection is built on each call and replaces any collection set before, so
        // calling initAction twice drops the earlier abilities without cleaning them up.
        PluginAbilityCollection abilities = new PluginAbilityCollection(NeoPlugin.class);
        try
        {
            // If this setter throws, the confirm ability below is skipped too, and the collection
            // is still installed after the catch blocks, possibly without one or both abilities.
            abilities.setConfirmPrepAbility(BundledPluginConfirmPrepAbility.class.getName());
            abilities.setConfirmAbility(BundledPluginConfirmAbility.class.getName());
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
        OrderAttributes attributes = new OrderAttributes();
        super.setAttributes(attributes);
    }

    public void initAction()
    {
        log.info("BundledPlugin.initAction()");
        initAbilities();
        initAttributes();
    }

    public void cleanup()
    {
        // The collection stays null if initAction never ran, which the guard allows for.
        PluginAbilityCollection helperAbilities = getAbilityCollection();
        if (null != helperAbilities)
        {
            // Only the confirm-prep ability gets a cleanup call, because it is the one that holds
            // the BundledView.
            PluginAbility confirmPrepAbility = helperAbilities.getConfirmPrepAbility();
            if (null != confirmPrepAbility)
            {
                confirmPrepAbility.cleanup();
            }
            helperAbilities.clear();
        }
        // The inherited map is cleared even when no abilities were set, dropping the parent panel
        // and view entries the abilities stored there.
        uiComponents.clear();
    }

    public String getComponentVarietyDescription()
    {
        return PLUGIN_NAME;
    }

    public Class<?> getComponentVarietyClass()
    {
        return BundledPlugin.class;
    }

    public String getPluginVarietyDescription()
    {
        return PLUGIN_NAME;
    }

    public Class<?> getPluginVarietyClass()
    {
        return BundledPlugin.class;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public boolean isShowAlways()
    {
        return showAlways;
    }

    public void setShowAlways(boolean showAlways)
    {
        this.showAlways = showAlways;
    }

    public boolean hideAtStartup()
    {
        return hideAtStartup;
    }

    public void setHideAtStartup(boolean hide)
    {
        this.hideAtStartup = hide;
    }

    /**
     * Returns 0 for any BundledPlugin. Any other object compares as greater.
     */
    @Override
    public int compareTo(Object o)
    {
        if (o instanceof BundledPlugin)
        {
            return 0;
        }
        return 1;
    }

    @Override
    protected String getSortName()
    {
        // Every instance returns the same fixed sort key.
        return "zz";
    }
}
