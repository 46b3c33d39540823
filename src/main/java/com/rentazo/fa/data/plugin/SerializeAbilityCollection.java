package com.rentazo.fa.data.plugin;

import java.util.Properties;

/**
 * An ability collection that can be stored in, and rebuilt from, settings properties.
 */
public interface SerializeAbilityCollection
{
    /**
     * Stores the collection in the given properties under the given name key.
     */
    void createProperties(String namekey, Properties inProperties);

    /**
     * Builds a new collection from the entries stored under the given name key.
     */
    AbilityCollection createAbilityCollection(String nameKey, Properties properties);
}
