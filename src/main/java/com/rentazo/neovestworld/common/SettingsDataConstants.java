package com.rentazo.neovestworld.common;

import com.google.common.collect.ImmutableBiMap;

/**
 * The constants that settings data shares with the settings server.
 */
public interface SettingsDataConstants {

    /** The number of settings types; the collections of a user are indexed 0 to 48. */
    int SETTINGS_TYPE_COUNT = 49;

    /**
     * Each settings type by the name that stands for it in exported settings files (their
     * extension) and reports: SD0 to SD48.
     */
    ImmutableBiMap<String, Integer> SD_TYPES_MAP = Holder.createTypesMap();

    final class Holder {
        private Holder() {
        }

        private static ImmutableBiMap<String, Integer> createTypesMap() {
            ImmutableBiMap.Builder<String, Integer> builder = ImmutableBiMap.builder();
            for (int type = 0; type < SETTINGS_TYPE_COUNT; type++) {
                builder.put("SD" + type, type);
            }
            return builder.build();
        }
    }
}
