/*
 * Checks that CssThemeWriter writes a stylesheet for each listed predefined theme key, and for a
 * theme whose display name holds a dollar sign. For each theme the test saves it into a new
 * SettingsData, hands both to the writer, writes the file, then reads it back from the path the
 * writer reports. Each file must contain the theme's display name, which tells one theme's file
 * from another's. It must also contain no "${", the marker of a template variable left unreplaced.
 */
package com.rentazo.fa.view.fx;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.laf.LAFThemeFactory;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * The FX windows' stylesheet is written for every shipped theme, as LAFSettings asks for it, with
 * every template variable resolved from the theme and its settings.
 */
class CssThemeWriterTest {

    @Test
    void everyShippedThemeGetsACssWithEveryVariableResolved() throws Exception {
        String[] keys = { "theme.system", "theme.default.NimbusDefault", "theme.default.rentazo",
                "theme.default.JPMorganMarkets", "theme.default.Black", "theme.default.Charcoal",
                "theme.default.Gray", "theme.default.Mocha", "theme.default.Khaki", "theme.default.AquaMist",
                "theme.default.Seafoam", "theme.default.Sand", "theme.default.SandAndSea",
                "theme.default.TerraCotta", "theme.default.Pesto", "theme.default.Glacier",
                "theme.default.BlueDusk", "theme.default.Denim" };
        for (String key : keys) {
            LAFTheme theme = LAFThemeFactory.getPredefinedTheme(key);
            // The theme saves its values with an empty prefix into these settings, which the
            // writer then receives alongside the theme.
            SettingsData css = new SettingsData(30, theme.getKey(), true);
            theme.saveTo("", css);
            CssThemeWriter writer = new CssThemeWriter(theme, css);
            writer.writeToCssFile();

            // An empty path means nothing was written. Checking it first gives a clear message
            // instead of a failure from Path.of or readString.
            assertFalse(writer.getCssFilePath().isEmpty(), key + ": no css written");
            String text = Files.readString(Path.of(writer.getCssFilePath()));
            assertTrue(text.contains(theme.getDisplayName()), key + ": css of another theme");
            assertFalse(text.contains("${"), key + ": unresolved variable in " + text);
        }
    }

    @Test
    void aThemeNamedWithADollarSignGetsItsCss() throws Exception {
        LAFTheme theme = LAFThemeFactory.getPredefinedTheme("theme.default.Denim");
        // A dollar sign has a special meaning in the replacement text of Java's regex replace
        // methods. This name checks that such a character still reaches the file as written.
        theme.setDisplayName("Denim $ Copy");
        SettingsData css = new SettingsData(30, theme.getKey(), true);
        theme.saveTo("", css);
        CssThemeWriter writer = new CssThemeWriter(theme, css);
        writer.writeToCssFile();

        assertFalse(writer.getCssFilePath().isEmpty(), "no css written");
        String text = Files.readString(Path.of(writer.getCssFilePath()));
        assertTrue(text.contains("Denim $ Copy"), text);
        assertFalse(text.contains("${"), "unresolved variable in " + text);
    }
}
