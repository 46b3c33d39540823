package com.rentazo.fa.data.tm.template;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.util.StringOut;

import java.util.AbstractMap;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Helpers for inspecting templates and layouts while debugging.
 */
public final class TemplateDebug {

    private TemplateDebug() {
    }

    /**
     * Prints the template's key, names and properties, one per line, sorted by key.
     */
    public static void debugPrintProperties(TemplateLayout templateLayout) {
        StringOut.println(templateLayout.toDebugString());
        StringOut.println(templateLayout.findPropertyKeys(""));
    }

    /**
     * @return the settings whose key the regular expression matches, in full
     */
    public static Stream<Map.Entry<String, String>> findKeyRegex(String keyRegex, SettingsData settingsData) {
        if (settingsData == null) {
            return Stream.empty();
        }
        final Pattern pattern = Pattern.compile(keyRegex);
        Properties properties = settingsData.getProperties(false);
        return properties.entrySet().stream()
                .filter(e -> e.getKey() != null && e.getValue() != null)
                .map(e -> (Map.Entry<String, String>) new AbstractMap.SimpleImmutableEntry<>(e.getKey().toString(), e.getValue().toString()))
                .filter(e -> pattern.matcher(e.getKey()).matches())
                .filter(Objects::nonNull);
    }
}
