/*
 * Maps how a price field is enabled to the int codes 0 to 3 and stores it in a settings layout or
 * a template. Both loaders read the int code under a key and fall back to a boolean entry when no
 * int is stored. Both savers write only the int code.
 */
package com.rentazo.fa.view.action.defaultactions;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.template.TemplateBuilder;
import com.rentazo.fa.data.tm.template.TemplateLayout;

/**
 * Each constant's number is what gets persisted, so changing a number changes how layouts and
 * templates already saved under it load back.
 */
public enum PriceEnabled
{
    PriceNotEnabled(0),
    PriceDynamic(1),
    PriceStatic(2),
    PriceTarget(3);

    private int layoutValue;

    PriceEnabled(int layoutValue)
    {
        this.layoutValue = layoutValue;
    }

    private int getLayoutValue()
    {
        return this.layoutValue;
    }

    /**
     * Example: a stored 2 loads as PriceStatic; no int but boolean true loads as PriceDynamic; an
     * unknown code such as 7 loads as PriceNotEnabled.
     */
    public static PriceEnabled loadLayout(String name, SettingsData layout)
    {
        PriceEnabled priceEnabled = PriceEnabled.PriceNotEnabled;
        // -1 marks a missing int because no constant uses it.
        int priceEnabledInt = layout.getInt(name, -1);
        // no int value stored: fall back to a true/false value
        if ( priceEnabledInt == -1 )
        {
            boolean priceEnabledBoolean = layout.getBoolean(name, false);
            if ( priceEnabledBoolean )
            {
                priceEnabled = PriceEnabled.PriceDynamic;
            }
        }
        else
        {
            // A code that matches no constant leaves the PriceNotEnabled default in place.
            if ( priceEnabledInt == PriceEnabled.PriceNotEnabled.getLayoutValue() )
            {
                priceEnabled = PriceEnabled.PriceNotEnabled;
            }
            else if ( priceEnabledInt == PriceEnabled.PriceStatic.getLayoutValue() )
            {
                priceEnabled = PriceEnabled.PriceStatic;
            }
            else if ( priceEnabledInt == PriceEnabled.PriceDynamic.getLayoutValue() )
            {
                priceEnabled = PriceEnabled.PriceDynamic;
            }
            else if ( priceEnabledInt == PriceEnabled.PriceTarget.getLayoutValue() )
            {
                priceEnabled = PriceEnabled.PriceTarget;
            }
        }
        return priceEnabled;
    }

    /**
     * Returns without writing if any argument is null; otherwise PriceTarget, for example, is
     * stored as 3 and loads back as PriceTarget.
     */
    public static void saveLayout(String name, PriceEnabled priceEnabled, SettingsData layout)
    {
        if ( name == null )
        {
            return;
        }
        if ( priceEnabled == null )
        {
            return;
        }
        if ( layout == null )
        {
            return;
        }
        int layoutValue = priceEnabled.getLayoutValue();
        layout.putInt(name, layoutValue);
    }

    /**
     * Reads from the template entry for the given basket type, but saveToTemplate takes no basket
     * type, so the basket choice rests with the TemplateBuilder.
     */
    public static PriceEnabled loadFromTemplate(BasketType basketType, String key, TemplateLayout templateLayout)
    {
        PriceEnabled priceEnabled = PriceEnabled.PriceNotEnabled;
        // A template value of -1 means no int is stored, so the boolean entry is read instead,
        // with true meaning PriceDynamic.
        int priceEnabledInt = templateLayout.getInt(basketType, key, -1);
        // no int value stored: fall back to a true/false value
        if ( priceEnabledInt == -1 )
        {
            boolean priceEnabledBoolean = templateLayout.getBoolean(basketType, key, false);
            if ( priceEnabledBoolean )
            {
                priceEnabled = PriceEnabled.PriceDynamic;
            }
        }
        else
        {
            if ( priceEnabledInt == PriceEnabled.PriceNotEnabled.getLayoutValue() )
            {
                priceEnabled = PriceEnabled.PriceNotEnabled;
            }
            else if ( priceEnabledInt == PriceEnabled.PriceStatic.getLayoutValue() )
            {
                priceEnabled = PriceEnabled.PriceStatic;
            }
            else if ( priceEnabledInt == PriceEnabled.PriceDynamic.getLayoutValue() )
            {
                priceEnabled = PriceEnabled.PriceDynamic;
            }
            else if ( priceEnabledInt == PriceEnabled.PriceTarget.getLayoutValue() )
            {
                priceEnabled = PriceEnabled.PriceTarget;
            }
        }
        return priceEnabled;
    }

    /**
     * Ignores the call when any argument is null; otherwise it writes the int code under the key.
     */
    public static void saveToTemplate(String key, PriceEnabled priceEnabled, TemplateBuilder templateLayout)
    {
        if ( key == null )
        {
            return;
        }
        if ( priceEnabled == null )
        {
            return;
        }
        if ( templateLayout == null )
        {
            return;
        }
        int layoutValue = priceEnabled.getLayoutValue();
        templateLayout.putInt(key, layoutValue);
    }

}
