/*
 * Shows three check boxes, for user-name filtering, other filtering and banner display. They are
 * filled from an OrderEntryDefaults object when the panel is built, and saveTo writes their states
 * back as "true" or "false" strings. Each box maps to one property key, and saveTo writes the same
 * keys that loadSettings reads.
 */
package com.rentazo.fa.view.oe.preferences;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.View;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class VPrefsView extends View
{
    private final JCheckBox showBannersCB = new JCheckBox(OrderEntryStrings.PREF_SHOW_BANNERS);
    private final JCheckBox showFilterUserNameCB = new JCheckBox(OrderEntryStrings.PREF_FILTER_USER);
    private final JCheckBox showFilterOtherCB = new JCheckBox(OrderEntryStrings.PREF_FILTER_OTHER);

    public VPrefsView(ILFrame parent, OrderEntryDefaults defaults)
    {
        setName(OrderEntryStrings.TAB_VIEWS);

        // Filter Components
        CellConstraints cc = new CellConstraints();
        // In the inner grid, the user-name and other filter boxes sit side by side on the first
        // row with a 15px gap, and the banner box sits alone below them.
        FormLayout layout3 = new FormLayout("l:d:g, 15px, l:d:g", "d, 5px, d");
        PanelBuilder pBuilder3 = new PanelBuilder(layout3);

        pBuilder3.add(showFilterUserNameCB, cc.xy(1, 1));
        pBuilder3.add(showFilterOtherCB, cc.xy(3, 1));
        pBuilder3.add(showBannersCB, cc.xy(1, 3));

        JPanel filterComponentsPanel = pBuilder3.getPanel();
        filterComponentsPanel.setBorder(ViewDefaults.getTitleBorder(OrderEntryStrings.PREF_FILTER_TITLE));

        cc = new CellConstraints();
        // The filter panel goes in row 2 at preferred height, inset by 5px.
        setLayout(new FormLayout("5px, fill:default:grow, 5px", "5px, pref, 5dlu, pref, 5dlu, fill:default:grow, 5px"));

        add(filterComponentsPanel, cc.xy(2, 2));

        // Settings are loaded after the boxes exist; a null defaults object leaves every box
        // unchecked.
        loadSettings(defaults);
        setComponentNames();
    }

    private void setComponentNames()
    {
        showBannersCB.setName("oev.pref.views.show.banners.lid");
        showFilterUserNameCB.setName("account.view.pref.cb.show.filter.username");
        showFilterOtherCB.setName("account.view.pref.cb.show.filter.other");
    }

    /**
     * A missing property counts as true; otherwise only a case-insensitive "true" does, so "TRUE"
     * gives true and "yes" gives false.
     */
    private boolean getBoolean(OrderEntryDefaults defaults, String key)
    {
        boolean retval = true;

        String strVal = defaults.getProperty(null, key);

        if (strVal != null)
        {
            retval = "true".equalsIgnoreCase(strVal);
        }

        return retval;
    }

    private void loadSettings(OrderEntryDefaults defaults)
    {
        if (defaults != null)
        {
            boolean value = getBoolean(defaults, "oev.pref.views.show.banners.lid");
            showBannersCB.setSelected(value);

            showFilterUserNameCB.setSelected(defaults.getBooleanProperty(null, "positions.view.filter.show.username", true));
            showFilterOtherCB.setSelected(defaults.getBooleanProperty(null, "positions.view.filter.show.other", true));

        }
    }

    /**
     * Returns the object it was given, or null unchanged, so the call can be chained.
     */
    public OrderEntryDefaults saveTo(OrderEntryDefaults defaults)
    {
        if (defaults != null)
        {
            String strVal = String.valueOf(showBannersCB.isSelected());
            defaults.setProperty(null, "oev.pref.views.show.banners.lid", strVal);

            defaults.setProperty(null, "positions.view.filter.show.username", String.valueOf(showFilterUserNameCB.isSelected()));
            defaults.setProperty(null, "positions.view.filter.show.other", String.valueOf(showFilterOtherCB.isSelected()));

        }
        return defaults;
    }
}
