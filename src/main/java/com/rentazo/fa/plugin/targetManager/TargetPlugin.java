/*
 * Registers target management as a NeoPlugin carrying the broker-action, multi-order, single-order
 * and order-ticket auto tags. The constructor sets startup visibility from order-entry defaults.
 * initAction then builds an ability collection and an empty OrderAttributes. The confirm-prep and
 * confirm ability classes are set by name only when feature 99 is on. Enabled state always follows
 * feature 99. hideAtStartup and cleanup both act on the panel stored under
 * "ConfirmPrepAbilityConfirmPanel" in the UI component map.
 */
package com.rentazo.fa.plugin.targetManager;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.PluginAbilityCollection;
import com.rentazo.fa.data.plugin.action.defaultactions.BrokerActionAutoPluginTag;
import com.rentazo.fa.data.plugin.action.defaultactions.MultiOrderAutoPluginTag;
import com.rentazo.fa.data.plugin.action.defaultactions.OrderTicketAutoPluginTag;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAutoPluginTag;
import com.rentazo.util.StringOut;

import java.util.HashMap;

import javax.swing.JComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TargetPlugin extends NeoPlugin implements BrokerActionAutoPluginTag, MultiOrderAutoPluginTag, SingleOrderAutoPluginTag, OrderTicketAutoPluginTag {
    private static Logger logger = LoggerFactory.getLogger(TargetPlugin.class);

    private String NAME = "TargetPlugin";
    private String DISPLAY_NAME = "Target Management";
    private String DISPLAY_SUMMARY = "Target Management";
    private String SHORT_DISPLAY_NAME = "Targets";

    private String PREP_ABILITY_CLASS = "com.rentazo.fa.plugin.targetManager.TargetPluginConfirmPrepAbility";
    private String ABILITY_CLASS = "com.rentazo.fa.plugin.targetManager.TargetPluginConfirmAbility";

    private boolean showAlways = true;
    private boolean hideOnStart = true;

    public TargetPlugin() {
        super(NeoPlugin.class);
        setName(NAME);

        OrderEntryDefaults defaults = loadDefaults();

        // If defaults could not be loaded, hideOnStart keeps its initial true. A missing property
        // reads as false, which also hides the plugin.
        if (defaults != null) {
            // The property says whether to display the plugin, so hiding is its inverse
            setHideAtStartup(!defaults.getBooleanProperty(null,
                    "tms.displayTargetPlugin",
                    false));
        }
    }

    /**
     * Returns null when fetching the defaults throws an Exception, ExceptionInInitializerError or
     * NoClassDefFoundError, so construction continues without them. The last case produces no
     * output.
     */
    private OrderEntryDefaults loadDefaults() {
        OrderEntryDefaults defaults = null;

        try {
            defaults = OESettingsData.getDefaults();
            defaults = OESettingsData.getDefaults();
        } catch (Exception e) {
            e.printStackTrace();
            StringOut.println("services null, defaults null");
        } catch (ExceptionInInitializerError eiie) {
            StringOut.println("services null, defaults null");
        } catch (NoClassDefFoundError nde) {

        }

        return defaults;
    }

    @Override
    public String getDisplayName() {
        return DISPLAY_NAME;
    }

    @Override
    public String getShortDisplayName() {
        return SHORT_DISPLAY_NAME;
    }

    @Override
    public String getComponentVarietyDescription() {
        return NAME;
    }

    @Override
    public Class<?> getComponentVarietyClass() {
        return TargetPlugin.class;
    }

    @Override
    public String getPluginVarietyDescription() {
        return NAME;
    }

    @Override
    public Class<?> getPluginVarietyClass() {
        return TargetPlugin.class;
    }

    /**
     * Abilities are set before attributes and the summary. Each step replaces the value the
     * superclass holds.
     */
    @Override
    public void initAction() {
        logger.debug("TargetPlugin: init action");
        initAbilities();
        initAttributes();

        setSummary(DISPLAY_SUMMARY);
    }

    private void initAttributes() {
        logger.debug("TargetPlugin: init attributes");

        OrderAttributes attributes = new OrderAttributes();
        super.setAttributes(attributes);
    }

    protected void initAbilities() {
        logger.debug("TargetPlugin: init abilities");

        // A collection is always installed. With feature 99 off, it has no confirm abilities. If
        // the named classes cannot be instantiated, the error is printed and the matching ability
        // stays unset.
        PluginAbilityCollection abilities = new PluginAbilityCollection(NeoPlugin.class);

        if (isFeatureEnabled()) {
            try {
                abilities.setConfirmPrepAbility(PREP_ABILITY_CLASS);
                abilities.setConfirmAbility(ABILITY_CLASS);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        super.setAbilityCollection(abilities);
    }

    public static final boolean isFeatureEnabled() {
        return UserData.getMasterUser().isFeatureEnabled(99);
    }

    @Override
    public boolean isEnabled() {
        return isFeatureEnabled();
    }

    /**
     * Input is ignored, since isEnabled is derived from the user's feature 99 on every call.
     */
    @Override
    public void setEnabled(boolean enabled) {
    }

    @Override
    public boolean isShowAlways() {
        return showAlways;
    }

    @Override
    public void setShowAlways(boolean showAlways) {
        this.showAlways = showAlways;
    }

    /**
     * Returns the stored flag without consulting the panel the way hideAtStartup does.
     */
    public boolean getHideOnStart() {
        return hideOnStart;
    }

    /**
     * Once the panel reports more than one sub-target, hideOnStart becomes false and stays false
     * until setHideAtStartup changes it. Example: 2 sub-targets returns false, while 1 returns the
     * flag set from the defaults.
     */
    @Override
    public boolean hideAtStartup() {
        logger.debug("TargetPlugin: hide at startup");
        HashMap uiComps = getUiComponents();
        JComponent pluginPanel = (JComponent) uiComps.get("ConfirmPrepAbilityConfirmPanel");

        if (pluginPanel instanceof TargetPluginPanel) {
            TargetPluginPanel panel = (TargetPluginPanel) pluginPanel;

            if (panel.numberOfSubTargets() > 1) {
                hideOnStart = false;
            }
        }
        return hideOnStart;
    }

    @Override
    public void setHideAtStartup(boolean hide) {
        hideOnStart = hide;
    }

    /**
     * The panel's listeners are shut down before the component map is cleared, while the panel can
     * still be looked up.
     */
    @Override
    public void cleanup() {
        logger.debug("TargetPlugin: clean up");
        HashMap uiComps = getUiComponents();
        JComponent pluginPanel = (JComponent) uiComps.get("ConfirmPrepAbilityConfirmPanel");

        if (pluginPanel instanceof TargetPluginPanel) {
            TargetPluginPanel panel = (TargetPluginPanel) pluginPanel;
            panel.shutdownListeners();
        }
        uiComponents.clear();
    }

	/**
	 * Example: features 99 and 63 on and 78 off returns true. Unlike the detail-panel check, only
	 * the ability to create targets counts here.
	 */
	public static final boolean isTargetPluginNewTargetSupported () {
		boolean hasTargetPlugin = UserData.getMasterUser().isFeatureEnabled(99);
        boolean allowDetails = UserData.getMasterUser().isFeatureEnabled(63);
        boolean disableCreateTarget = UserData.getMasterUser().isFeatureEnabled(78);
        return hasTargetPlugin && allowDetails && !disableCreateTarget;
	}

}
