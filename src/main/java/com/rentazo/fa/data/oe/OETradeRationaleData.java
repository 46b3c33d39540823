package com.rentazo.fa.data.oe;

import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The trade rationales the user picks from, one a line in the file the item list preferences name
 * (ItemListFiles: TradeRationaleItems.file). Blank lines and lines starting with "[" are skipped,
 * and a "*" before an item makes it the default. The list starts with a blank choice, and is read
 * again when the file changes.
 */
public final class OETradeRationaleData {

    public static final String SETTINGS = "ItemListFiles";
    public static final String TRADE_RATIONALE_FILE_LID = "TradeRationaleItems.file";

    private static final Vector<String> items = new Vector<String>();
    private static String defaultItem = "";
    private static File loadFile = null;
    private static long loadFileLastModified = 0;
    private static final AtomicBoolean itemsLoaded = new AtomicBoolean(false);

    static {
        loadItems();
    }

    private OETradeRationaleData() {
    }

    public static void reloadItems() {
        itemsLoaded.set(false);
        loadItems();
    }

    /** reads the file again when it changed (or went) since it was read */
    public static void checkReload() {
        if (loadFile != null && (!loadFile.isFile() || loadFile.lastModified() != loadFileLastModified)) {
            reloadItems();
        }
    }

    /** @return a copy of the items, the blank choice first when there are any */
    public static Vector<String> getItems() {
        checkReload();
        synchronized (OETradeRationaleData.class) {
            return new Vector<String>(items);
        }
    }

    /** @return the item marked "*", or "" */
    public static String getDefaultItem() {
        return defaultItem;
    }

    private static synchronized void loadItems() {
        if (itemsLoaded.get()) {
            return;
        }
        items.clear();
        defaultItem = "";
        loadFile = null;
        loadFileLastModified = 0;

        File file = getFile();
        if (file != null) {
            loadFile = file;
            loadFileLastModified = file.lastModified();
            try {
                for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                    String item = line.trim();
                    if (item.isEmpty() || item.startsWith("[")) {
                        continue;
                    }
                    if (item.startsWith("*")) {
                        item = item.substring(1).trim();
                        defaultItem = item;
                    }
                    if (!item.isEmpty()) {
                        items.add(item);
                    }
                }
            } catch (IOException e) {
                StringOut.println("Could not read the trade rationales from " + file + ": " + e);
                items.clear();
                defaultItem = "";
            }
        }
        if (!items.isEmpty()) {
            items.add(0, "");
        }
        itemsLoaded.set(true);
    }

    private static File getFile() {
        if (UserData.getMasterUser() == null) {
            return null;
        }
        SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
        SettingsData settings = settingsCollection == null ? null : settingsCollection.get(SETTINGS);
        String fileName = settings == null ? null : settings.get(TRADE_RATIONALE_FILE_LID, null);
        if (fileName == null || fileName.isEmpty()) {
            return null;
        }
        String path = Util.resolveWindowsVariables(fileName);
        File file = path == null || path.isEmpty() ? null : new File(path);
        return file != null && file.isFile() ? file : null;
    }
}
