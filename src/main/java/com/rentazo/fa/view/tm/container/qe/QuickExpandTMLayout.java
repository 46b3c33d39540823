/*
 * Holds the key and name constants for quick-expand settings, plus static readers that fetch them
 * from a template layout for a basket type. Each reader builds its key as a prefix plus a
 * qelid-based suffix, the same keys QuickExpandComponent.saveTemplate writes. The setting and
 * expansion readers pass "Disable" and true as defaults.
 */
package com.rentazo.fa.view.tm.container.qe;

import com.google.common.base.Strings;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.layout.TMLayout;
import com.rentazo.fa.data.tm.template.TemplateLayout;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.resources.ResourceHandler;

public class QuickExpandTMLayout extends TMLayout
{
    private static final ResourceHandler STRINGS = Resource.getResource(TradeManagerLangBundle.class);
    /**
     * Display names come from the language bundle, while the keys below are fixed strings stored
     * in templates.
     */
    static final String QE_DISABLE_NAME = STRINGS.getResourceString("tm.misc.disable");
    static final String QE_AUTO_NAME = STRINGS.getResourceString("tm.misc.auto");
    static final String QE_DISABLE_KEY = "Disable";
    static final String QE_AUTO_KEY = "Auto";

    static final String QE_LID = "qelid";
    static final String QE_LID_LEVEL = QE_LID + ".level";
    static final String QE_LID_LEVEL_ISEXPANDED = QE_LID_LEVEL + ".isExpanded";

    public QuickExpandTMLayout(String layoutName)
    {
        super(layoutName);
    }

    public static String loadNumExpandLevels(BasketType basketType, String keyPrefix, TemplateLayout layout)
    {
        String layoutId = keyPrefix + "." + QE_LID;
        return layout.getString(basketType, layoutId, QE_DISABLE_KEY);
    }

    public static String loadSelectedExpandLevel(BasketType basketType, String keyPrefix, TemplateLayout layout)
    {
        String layoutId = keyPrefix + "." + QE_LID_LEVEL;
        // A null result is turned into an empty string, so callers never receive null.
        return Strings.nullToEmpty(layout.getString(basketType, layoutId));
    }

    public static boolean loadIsLevelExpanded(BasketType basketType, String templateName, TemplateLayout layout)
    {
        String layoutId = templateName + "." + QE_LID_LEVEL_ISEXPANDED;
        return layout.getBoolean(basketType, layoutId, true);
    }

    /**
     * Sentinel counts: DISABLE's -1 builds no buttons, and AUTO's 100 reaches initExpandButtons'
     * threshold of 100, so it is replaced by the rollup field count.
     */
    static final int NUM_EXPAND_LEVELS_DISABLED = -1;
    static final int NUM_EXPAND_LEVELS_AUTO = 100;

}
