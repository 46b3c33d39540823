/*
 * Prepares confirmation. It builds an AUMSplitOrderView on the confirm order panel found in the
 * plugin's UI components, registers the plugin with that panel, and stores the view under
 * "ConfirmPrepAbilityConfirmPanel", where the confirm ability later reads it. The view is also
 * kept in a field so that cleanup can release it.
 */
package com.rentazo.fa.plugin.bluejay;

import com.rentazo.fa.data.plugin.ConfirmPrepAbility;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.view.action.PluginParentPanelInterface;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Confirm prep ability that creates the split order view for the confirm
 * order panel and registers the plugin with it.
 */
public class AUMSplitOrderPluginConfirmPrepAbility
        implements ConfirmPrepAbility
{
    private static final Logger log = LoggerFactory.getLogger(
            AUMSplitOrderPluginConfirmPrepAbility.class);
    /**
     * Null until performAbility runs; each run replaces it with a newly built view.
     */
    private AUMSplitOrderView aumSplitOrderView = null;

    /**
     * @see ConfirmPrepAbility#performAbility(com.rentazo.fa.data.plugin.NeoPlugin)
     */
    @Override
    public boolean performAbility(NeoPlugin plugin)
    {
        log.info("AUMSplitOrderPluginConfirmPrepAbility.performAbility()");
        Map<Object, Object> uiComponents = plugin.getUiComponents();
        PluginParentPanelInterface cop =
                (PluginParentPanelInterface) uiComponents.get(
                        "ConfirmOrderPanel");
        // The view is built from the panel before being published in the map, so the confirm
        // ability only ever finds a view tied to its panel.
        aumSplitOrderView = new AUMSplitOrderView(cop);
        cop.registerHelperPlugin(plugin);
        uiComponents.put("ConfirmPrepAbilityConfirmPanel",
                         aumSplitOrderView);
        return true;
    }

    /**
     * @see ConfirmPrepAbility#clone()
     */
    @Override
    public Object clone()
    {
        Object returnObject = null;
        try
        {
            // Object.clone makes a shallow copy, so a clone shares the same view reference. If
            // cloning is refused, the stack trace is printed and null is returned.
            returnObject = super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
        }
        return returnObject;
    }

    /**
     * @see ConfirmPrepAbility#cleanup()
     */
    @Override
    public void cleanup()
    {
        // Skipped when performAbility has never run.
        if (null != aumSplitOrderView)
        {
            aumSplitOrderView.cleanup();
        }
    }
}
