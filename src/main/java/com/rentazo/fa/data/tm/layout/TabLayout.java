/*
 * Describes a layout that exposes tab settings, with a default method that groups its tab IDs by
 * basket key.
 */
package com.rentazo.fa.data.tm.layout;

import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.SetMultimap;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.tm.BasketKey;

import java.util.Collection;

public interface TabLayout {

    String getLayoutName();

    SettingsData getSettingsData();

    Collection<PanelTMLayout.TabProperty> getTabProperties();

    Collection<BasketKey> getBasketKeys();

    /**
     * Properties with an empty tab ID are skipped, and repeated key-ID pairs collapse into one
     * entry of the set multimap.
     */
    default SetMultimap<BasketKey, String> getTabIDs() {
        return getTabProperties().stream()
                .filter(p -> !p.tabId.isEmpty())
                .collect(ImmutableSetMultimap.toImmutableSetMultimap(p -> p.basketKey, p -> p.tabId));
    }
}
