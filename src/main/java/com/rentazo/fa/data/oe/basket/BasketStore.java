package com.rentazo.fa.data.oe.basket;

import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.util.HomeDirectoryUtil;
import com.rentazo.util.StringOut;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Saved baskets on the local disk. Each basket is a directory named after the basket (URL-encoded,
 * since generated names hold '/' and ':'), holding its main properties and one file per sub
 * layout.
 */
public class BasketStore {
    protected static final String STORE_DIRECTORY_NAME = "baskets";
    protected static final String MAIN_FILE_NAME = "basket";
    protected static final String FILE_EXTENSION = ".properties";
    protected static final String ENCODING = "UTF-8";

    private static BasketStore mainStore = null;

    protected final File directory;

    /**
     * The store in the application data directory, or in the working directory when there is
     * none.
     */
    public static synchronized BasketStore getMainStore() {
        if (mainStore == null) {
            File appDataDirectory = HomeDirectoryUtil.findRentazoAppDataDirectory();
            File storeDirectory = (appDataDirectory != null) ? new File(appDataDirectory, STORE_DIRECTORY_NAME)
                                                            : new File(STORE_DIRECTORY_NAME);
            mainStore = new BasketStore(storeDirectory);
        }
        return mainStore;
    }

    public BasketStore(File directory) {
        this.directory = directory;
    }

    /**
     * Where one basket is kept in a store.
     */
    public static class Identifier {
        private final BasketStore store;
        private final String basketName;

        Identifier(BasketStore store, String basketName) {
            this.store = store;
            this.basketName = basketName;
        }

        public String getBasketName() {
            return basketName;
        }

        public File getBasketDirectory() {
            return store.getBasketDirectory(basketName);
        }
    }

    public Identifier getIdentifier(String basketName) {
        return new Identifier(this, basketName);
    }

    public File getBasketDirectory(String basketName) {
        String fileName = encode(basketName);
        // a name of dots only would otherwise point at the store or its parent
        if (fileName.matches("\\.+")) {
            fileName = fileName.replace(".", "%2E");
        }
        return new File(directory, fileName);
    }

    /**
     * A new, empty basket of this store; nothing is written until save.
     */
    public BasketSettingsData createSettingsData(String basketName) {
        return new BasketSettingsData(basketName, true, this);
    }

    /**
     * The saved basket of that name, read when first used; null when there is none.
     */
    public BasketSettingsData get(String basketName) {
        BasketSettingsData settingsData = null;
        if ((basketName != null) && new File(getBasketDirectory(basketName), MAIN_FILE_NAME + FILE_EXTENSION).isFile()) {
            settingsData = new BasketSettingsData(basketName, false, this);
        }
        return settingsData;
    }

    /**
     * The saved baskets, each read when first used.
     */
    public SettingsCollection getSettingsList() {
        SettingsCollection collection = new SettingsCollection();
        File[] basketDirectories = directory.listFiles();
        if (basketDirectories != null) {
            for (File basketDirectory : basketDirectories) {
                if (new File(basketDirectory, MAIN_FILE_NAME + FILE_EXTENSION).isFile()) {
                    collection.add(new BasketSettingsData(decode(basketDirectory.getName()), false, this));
                }
            }
        }
        return collection;
    }

    /**
     * Writes the basket and its sub layouts, replacing what was saved under its name.
     */
    public synchronized void save(BasketSettingsData settingsData) {
        File basketDirectory = getBasketDirectory(settingsData.getName());
        Properties properties = settingsData.getProperties(false);
        Map<String, Properties> subPropertiesByKey = new LinkedHashMap<>();
        for (Map.Entry<String, SettingsData> subLayout : settingsData.getSubLayouts().entrySet()) {
            Properties subProperties = subLayout.getValue().getProperties(false);
            if (subProperties != null) {
                subPropertiesByKey.put(subLayout.getKey(), subProperties);
            }
        }
        deleteDirectory(basketDirectory);
        if (!basketDirectory.mkdirs()) {
            StringOut.println("BasketStore: could not create " + basketDirectory);
            return;
        }
        writeProperties(new File(basketDirectory, MAIN_FILE_NAME + FILE_EXTENSION), (properties != null) ? properties : new Properties());
        for (Map.Entry<String, Properties> subLayout : subPropertiesByKey.entrySet()) {
            writeProperties(getSubLayoutFile(basketDirectory, subLayout.getKey()), subLayout.getValue());
        }
    }

    public synchronized void delete(BasketSettingsData settingsData) {
        deleteDirectory(getBasketDirectory(settingsData.getName()));
    }

    /**
     * The saved main properties (key null) or sub layout of a basket; null when not saved.
     */
    synchronized Properties readProperties(String basketName, String subLayoutKey) {
        Properties properties = null;
        File basketDirectory = getBasketDirectory(basketName);
        File file = (subLayoutKey == null) ? new File(basketDirectory, MAIN_FILE_NAME + FILE_EXTENSION)
                                           : getSubLayoutFile(basketDirectory, subLayoutKey);
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                properties = new Properties();
                properties.load(in);
            } catch (IOException e) {
                StringOut.printException(e);
                properties = null;
            }
        }
        return properties;
    }

    protected File getSubLayoutFile(File basketDirectory, String subLayoutKey) {
        // the "_" prefix keeps a sub layout from ever taking the main file's name
        return new File(basketDirectory, "_" + encode(subLayoutKey) + FILE_EXTENSION);
    }

    protected void writeProperties(File file, Properties properties) {
        try (OutputStream out = new FileOutputStream(file)) {
            properties.store(out, null);
        } catch (IOException e) {
            StringOut.printException(e);
        }
    }

    protected void deleteDirectory(File basketDirectory) {
        File[] files = basketDirectory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.delete()) {
                    StringOut.println("BasketStore: could not delete " + file);
                }
            }
        }
        if (basketDirectory.exists() && !basketDirectory.delete()) {
            StringOut.println("BasketStore: could not delete " + basketDirectory);
        }
    }

    protected static String encode(String name) {
        try {
            return URLEncoder.encode(name, ENCODING);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    protected static String decode(String fileName) {
        try {
            return URLDecoder.decode(fileName, ENCODING);
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return fileName;
        }
    }
}
