package com.rentazo.settingsdata.api;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks a zip of the client's log files (as the debug file upload sends them) for the log
 * analysis view.
 */
public class ZipFileUtils {

    /**
     * The kinds of client log, by the word their file names carry: debug.log, dump.log, oe.log,
     * each possibly with a prefix.
     */
    public enum LogTypeString {
        DEBUG("debug"),
        DUMP("dump"),
        OE("oe");

        private final String fileWord;

        LogTypeString(String fileWord) {
            this.fileWord = fileWord;
        }

        boolean names(String fileName) {
            String lower = fileName.toLowerCase();
            return lower.endsWith(".log") && lower.contains(fileWord);
        }
    }

    /**
     * A new, empty directory of that name in the parent; one left from before is emptied. Null
     * when it cannot be made.
     */
    public static File createNewDirectory(File parent, String name) throws IOException {
        File directory = new File(parent, name);
        if (directory.exists()) {
            deleteContents(directory);
        } else if (!directory.mkdirs()) {
            return null;
        }
        return directory;
    }

    /**
     * Unpacks the zip into the directory and answers the debug, dump and OE log, in that order; a
     * log the zip lacks is null. Entries are unpacked by their file names only, so no entry can
     * write outside the directory.
     */
    public static List<File> getLogFilesFromZippedFile(String zipFilePath, File outputDir) throws IOException {
        List<File> files = new ArrayList<File>();
        for (int i = 0; i < LogTypeString.values().length; i++) {
            files.add(null);
        }
        try (ZipFile zipFile = new ZipFile(zipFilePath)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (entry.isDirectory()) {
                    continue;
                }
                String fileName = new File(entry.getName()).getName();
                File target = new File(outputDir, fileName);
                try (InputStream in = zipFile.getInputStream(entry)) {
                    Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                // "dump" and "oe" are checked before "debug", so a dump log named with debug in its
                // prefix is still a dump log.
                LogTypeString[] checkOrder = {LogTypeString.DUMP, LogTypeString.OE, LogTypeString.DEBUG};
                for (LogTypeString type : checkOrder) {
                    if (type.names(fileName) && files.get(type.ordinal()) == null) {
                        files.set(type.ordinal(), target);
                        break;
                    }
                }
            }
        }
        return files;
    }

    private static void deleteContents(File directory) throws IOException {
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteContents(child);
                }
                Files.deleteIfExists(child.toPath());
            }
        }
    }
}
