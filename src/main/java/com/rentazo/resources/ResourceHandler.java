package com.rentazo.resources;

import com.rentazo.util.StringOut;

import java.net.URL;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * Gives access to one named resource bundle (a {@link ClassResourceBundle}, a ListResourceBundle or
 * a properties file) and to the files its entries name, which are resolved at the bundle's
 * {@link ResourceLocationIdentifier}. The bundle is loaded on first use.
 */
public class ResourceHandler {

    private final String bundleName;
    private final ResourceLocationIdentifier locationIdentifier;
    private ResourceBundle bundle;
    private boolean loaded = false;

    ResourceHandler(String bundleName, ResourceLocationIdentifier locationIdentifier) {
        this.bundleName = bundleName;
        this.locationIdentifier = locationIdentifier;
    }

    /**
     * @return the bundle, or null when it can't be found
     */
    private synchronized ResourceBundle getBundle() {
        if (!loaded) {
            ClassLoader loader = (locationIdentifier != null) ? locationIdentifier.getClassLoader() : null;
            if (loader == null) {
                loader = ResourceHandler.class.getClassLoader();
            }
            try {
                bundle = ResourceBundle.getBundle(bundleName, Locale.getDefault(), loader);
            } catch (MissingResourceException e) {
                StringOut.println("ResourceHandler: resource bundle " + bundleName + " not found.");
            }
            // marked only now: a bundle class whose static fields read its own texts asks for the
            // bundle again while the first load initializes it, and that load must not find null
            loaded = true;
        }
        return bundle;
    }

    /**
     * @return the entry for key, or null when the bundle has none
     */
    public Object getObject(String key) {
        ResourceBundle resourceBundle = getBundle();
        if (resourceBundle == null || key == null) {
            return null;
        }
        try {
            return resourceBundle.getObject(key);
        } catch (MissingResourceException e) {
            return null;
        }
    }

    /**
     * @return the text for key, or null when the bundle has none
     */
    public String getResourceString(String key) {
        Object value = getObject(key);
        return (value != null) ? value.toString() : null;
    }

    /**
     * @return the text for key; the key itself when the bundle has none, so a missing text shows
     *         its name rather than nothing
     */
    public String getString(String key) {
        String value = getResourceString(key);
        if (value == null) {
            StringOut.println("ResourceHandler: no resource " + key + " in " + bundleName);
            return key;
        }
        return value;
    }

    /**
     * Resolves the file named by the entry for key (an image path, for example).
     *
     * @return its URL, or null when there is no entry or no such file
     */
    public URL getResource(String key) {
        Object value = getObject(key);
        if (value instanceof URL) {
            return (URL) value;
        }
        return (value != null) ? getResourceByName(value.toString()) : null;
    }

    /**
     * Resolves a path relative to this bundle's location.
     *
     * @return its URL, or null when there is no such file
     */
    public URL getResourceByName(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        URL url = null;
        if (locationIdentifier != null) {
            url = locationIdentifier.getResource(name);
        }
        if (url == null) {
            ClassLoader loader = ResourceHandler.class.getClassLoader();
            url = loader.getResource(name.startsWith("/") ? name.substring(1) : name);
        }
        return url;
    }

    /**
     * Splits a list of white space separated items, for example a tool bar's "save saveas - help".
     */
    public static String[] tokenize(String items) {
        return tokenize(items, " \t\n\r\f");
    }

    /**
     * Splits items at any of the delimiter characters; empty items are dropped.
     */
    public static String[] tokenize(String items, String delimiters) {
        if (items == null) {
            return new String[0];
        }
        StringTokenizer tokenizer = new StringTokenizer(items, delimiters);
        String[] tokens = new String[tokenizer.countTokens()];
        for (int i = 0; i < tokens.length; i++) {
            tokens[i] = tokenizer.nextToken();
        }
        return tokens;
    }
}
