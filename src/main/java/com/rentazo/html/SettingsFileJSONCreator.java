/*
 * Turns a SettingsData's properties into a JSON object and writes it, indented by two spaces, over
 * any earlier copy of the file. A missing settings object or property set writes nothing, and
 * folder or write failures are logged rather than thrown, so callers get no sign of them.
 */
package com.rentazo.html;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.util.HomeDirectoryUtil;
import com.rentazo.util.StringOut;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Writes the settings of a theme as one JSON object of name and value, to the file the HTML views
 * read their theme from (html_theme_template.json in the css folder of the application data).
 */
public class SettingsFileJSONCreator {

    private static final String CSS_FOLDER_NAME = "css";
    private static final String JSON_FILE_NAME = "html_theme_template.json";

    private final SettingsData settings;

    public SettingsFileJSONCreator(SettingsData settings) {
        this.settings = settings;
    }

    public void writeToJsonFile() {
        Properties properties = settings == null ? null : settings.getProperties();
        if (properties == null) {
            return;
        }
        JSONObject json = new JSONObject(toMap(properties));

        File cssDirectory = new File(HomeDirectoryUtil.findRentazoAppDataDirectory(), CSS_FOLDER_NAME);
        // mkdirs is tried only when the folder is missing; if it fails, nothing is written and
        // only the log line remains.
        if (!cssDirectory.exists() && !cssDirectory.mkdirs()) {
            StringOut.println("Unable to create " + cssDirectory);
            return;
        }
        File jsonFile = new File(cssDirectory, JSON_FILE_NAME);
        // Passing false opens the file for truncation, so each call replaces the whole file;
        // try-with-resources closes the writer whether the write succeeds or fails.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(jsonFile, false), StandardCharsets.UTF_8)) {
            writer.write(json.toString(2));
        } catch (IOException e) {
            StringOut.printException(e);
        }
    }

    private static TreeMap<String, Object> toMap(Properties properties) {
        TreeMap<String, Object> map = new TreeMap<String, Object>();
        // stringPropertyNames also includes names from the Properties' defaults, and only entries
        // whose key and value are both strings, so any other entries are left out of the JSON.
        for (String name : properties.stringPropertyNames()) {
            map.put(name, properties.getProperty(name));
        }
        return map;
    }
}
