/*
 * Prepares the bundled confirm step by wrapping the parent confirm-order panel in a new
 * BundledView and registering the plugin as a helper of that panel. It stores the view under the
 * key that the confirm ability reads and keeps its own reference so that cleanup can release it.
 */
package com.rentazo.fa.plugin.bundled;

import com.rentazo.fa.data.plugin.ConfirmPrepAbility;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.view.action.PluginParentPanelInterface;
import com.rentazo.fa.view.plugin.bundled.BundledView;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BundledPluginConfirmPrepAbility implements ConfirmPrepAbility
{
    private static final Logger log = LoggerFactory.getLogger(BundledPluginConfirmPrepAbility.class);
    /**
     * Stays null until performAbility runs, and cleanup checks for that; each call replaces it, so
     * only the latest view is cleaned up.
     */
    private BundledView bundledView = null;

    public boolean performAbility(NeoPlugin plugin)
    {
        log.info("BundledPluginConfirmPrepAbility.performAbility()");
        final Map<Object, Object> uiComponents = plugin.getUiComponents();
        final PluginParentPanelInterface cop = (PluginParentPanelInterface) uiComponents.get("ConfirmOrderPanel");
        bundledView = new BundledView(cop);
        cop.registerHelperPlugin(plugin);
        uiComponents.put("ConfirmPrepAbilityConfirmPanel", bundledView);
        return true;
    }

    public Object clone()
    {
        Object returnObject = null;
        try
        {
            // Object.clone makes a shallow copy, so a clone shares the same view; if it throws,
            // the trace is printed and null is returned.
            returnObject = super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
        }
        return returnObject;
    }

    public void cleanup()
    {
        if (null != bundledView)
        {
            bundledView.cleanup();
        }
    }
}
