/*
 * Maps how routing is enabled to the int codes 0 to 2 and stores it in a settings layout or a
 * template. Loading reads the int code and falls back to a boolean entry when no int is stored,
 * where true means RouteAll. Saving writes only the int code.
 */
package com.rentazo.fa.view.action.defaultactions;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.template.TemplateBuilder;
import com.rentazo.fa.data.tm.template.TemplateLayout;

/**
 * Each constant's number is persisted, so changing one changes how stored values load back.
 */
public enum RouteEnabled
{
    RouteNotEnabled(0),
    RouteAll(1),
    RouteDest(2);

    private int layoutValue;

    RouteEnabled(int layoutID)
    {
        this.layoutValue = layoutID;
    }

    protected int getLayoutValue()
    {
        return this.layoutValue;
    }

    /**
     * Example: a stored 2 loads as RouteDest; no int but boolean true loads as RouteAll; an
     * unknown code such as 5 loads as RouteNotEnabled.
     */
    public static RouteEnabled loadLayout(String name, SettingsData layout)
    {
        RouteEnabled routeEnabled = RouteEnabled.RouteNotEnabled;
        // -1 marks a missing int because no constant uses it.
        int routeEnabledInt = layout.getInt(name, -1);
        // no int value stored: fall back to a true/false value
        if ( routeEnabledInt == -1 )
        {
            boolean routeEnabledBoolean = layout.getBoolean(name, false);
            if ( routeEnabledBoolean )
            {
                routeEnabled = RouteEnabled.RouteAll;
            }
        }
        else
        {
            if ( routeEnabledInt == RouteEnabled.RouteNotEnabled.getLayoutValue() )
            {
                routeEnabled = RouteEnabled.RouteNotEnabled;
            }
            else if ( routeEnabledInt == RouteEnabled.RouteAll.getLayoutValue() )
            {
                routeEnabled = RouteEnabled.RouteAll;
            }
            else if ( routeEnabledInt == RouteEnabled.RouteDest.getLayoutValue() )
            {
                routeEnabled = RouteEnabled.RouteDest;
            }
        }
        return routeEnabled;
    }

    /**
     * Returns without writing if any argument is null; otherwise RouteDest, for example, is stored
     * as 2.
     */
    public static void saveLayout(String name, RouteEnabled routeEnabled, SettingsData layout)
    {
        if ( name == null )
        {
            return;
        }
        if ( routeEnabled == null )
        {
            return;
        }
        if ( layout == null )
        {
            return;
        }
        int layoutValue = routeEnabled.getLayoutValue();
        layout.putInt(name, layoutValue);
    }

    /**
     * Same decoding as loadLayout, but it reads the template entry for the given basket type.
     */
    public static RouteEnabled loadFromTemplate(BasketType basketType, String key, TemplateLayout templateLayout)
    {
        RouteEnabled routeEnabled = RouteEnabled.RouteNotEnabled;
        int routeEnabledInt = templateLayout.getInt(basketType, key, -1);
        // no int value stored: fall back to a true/false value
        if ( routeEnabledInt == -1 )
        {
            boolean routeEnabledBoolean = templateLayout.getBoolean(basketType, key, false);
            if ( routeEnabledBoolean )
            {
                routeEnabled = RouteEnabled.RouteAll;
            }
        }
        else
        {
            if ( routeEnabledInt == RouteEnabled.RouteNotEnabled.getLayoutValue() )
            {
                routeEnabled = RouteEnabled.RouteNotEnabled;
            }
            else if ( routeEnabledInt == RouteEnabled.RouteAll.getLayoutValue() )
            {
                routeEnabled = RouteEnabled.RouteAll;
            }
            else if ( routeEnabledInt == RouteEnabled.RouteDest.getLayoutValue() )
            {
                routeEnabled = RouteEnabled.RouteDest;
            }
        }
        return routeEnabled;
    }

    /**
     * Ignores the call when any argument is null; otherwise it writes the int code under the key.
     */
    public static void saveToTemplate(String key, RouteEnabled routeEnabled, TemplateBuilder templateLayout)
    {
        if ( key == null )
        {
            return;
        }
        if ( routeEnabled == null )
        {
            return;
        }
        if ( templateLayout == null )
        {
            return;
        }
        int layoutValue = routeEnabled.getLayoutValue();
        templateLayout.putInt(key, layoutValue);
    }

}
