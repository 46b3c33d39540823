package com.rentazo.util;

import java.io.File;

/**
 * Finds a company logo in the local logo folder, which holds one sub folder per exchange code,
 * each with the logo files named after the symbol (for example logos/12/IBM.png).
 */
public final class SymbolToLogoFileUtil {

    private static final String TMP_EXTENSION = ".tmp";

    private SymbolToLogoFileUtil() {
    }

    /**
     * @param anyExchange whether to look in the other exchanges' folders when the exchange's own
     *                    folder has no logo
     * @return the logo file whose name without extension is the symbol (case ignored), or null
     */
    public static File findLogoFile(File logoDirectory, String symbol, int exchangeCode, boolean anyExchange) {
        if (logoDirectory == null || symbol == null || symbol.isEmpty()) {
            return null;
        }
        File found = findInFolder(new File(logoDirectory, Integer.toString(exchangeCode)), symbol);
        if (found == null && anyExchange) {
            File[] folders = logoDirectory.listFiles(File::isDirectory);
            if (folders != null) {
                for (File folder : folders) {
                    found = findInFolder(folder, symbol);
                    if (found != null) {
                        break;
                    }
                }
            }
        }
        return found;
    }

    private static File findInFolder(File folder, String symbol) {
        File[] files = folder.listFiles(File::isFile);
        if (files == null) {
            return null;
        }
        for (File file : files) {
            String name = file.getName();
            if (name.endsWith(TMP_EXTENSION)) {
                continue;
            }
            int dot = name.lastIndexOf('.');
            String baseName = (dot > 0) ? name.substring(0, dot) : name;
            if (baseName.equalsIgnoreCase(symbol)) {
                return file;
            }
        }
        return null;
    }
}
