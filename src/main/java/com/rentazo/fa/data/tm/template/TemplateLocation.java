/*
 * Maps the toolbar positions of the template controls to the string ids stored in settings data,
 * with TOP as the fallback for any id not recognized.
 */
package com.rentazo.fa.data.tm.template;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.tm.layout.TMLayout;

import java.util.Map;
import java.util.Optional;

public enum TemplateLocation
{
    DISABLED("template_toolbar_disabled"),
    TOP("template_toolbar_top"),
    BOTTOM("template_toolbar_bottom");

    final String id;

    TemplateLocation(String id)
    {
        this.id = id;
    }

    public String getId()
    {
        return id;
    }

    public static TemplateLocation templateLocationFrom(String id)
    {
        return ID_LOOKUP.getOrDefault(id, getDefaultLocation());
    }

    public static Optional<TemplateLocation> readLocation(String key, SettingsData settingsData)
    {
        // Stored under the key joined with template_location_lid by TMLayout.LID_JOINER; a missing
        // or empty entry yields empty, while an unrecognized non-empty id yields TOP.
        String templateLocationId = Strings.nullToEmpty(settingsData.get(TMLayout.LID_JOINER.join(key, "template_location_lid")));
        if (templateLocationId.isEmpty())
        {
            return Optional.empty();
        }

        return Optional.of(templateLocationFrom(templateLocationId));
    }


    public static void writeLocation(String key, SettingsData settingsData, TemplateLocation templateLocation)
    {
        settingsData.put(TMLayout.LID_JOINER.join(key, "template_location_lid"), templateLocation.getId());
    }

    public static TemplateLocation getDefaultLocation()
    {
        return TOP;
    }

    /**
     * Declared after the constants, which the enum initializes first, and read only from static
     * methods, so it is filled before any lookup.
     */
    private final static Map<String, TemplateLocation> ID_LOOKUP = ImmutableMap.<String, TemplateLocation> builder()
            .put(DISABLED.id, DISABLED)
            .put(TOP.id, TOP)
            .put(BOTTOM.id, BOTTOM)
            .build();
}
