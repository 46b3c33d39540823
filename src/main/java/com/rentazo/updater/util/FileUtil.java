/*
 * Provides file-system helpers for the updater: recursive delete and copy, MD5 digests, hex
 * formatting, dotted version comparison, and Windows system folder lookup. Most instance methods
 * delegate directly to java.nio.file.Files or ArchiveUtil, so callers reach those operations
 * through a FileUtil object, while the static methods are standalone.
 */
package com.rentazo.updater.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.CopyOption;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUtil {

    private static Logger log = LoggerFactory.getLogger(FileUtil.class);

    /**
     * Writes each byte as two lowercase hex digits; negative bytes are shown unsigned, so {0x0A,
     * -1} gives "0aff", and an empty array gives "".
     */
    public static String toByteString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }

    /**
     * Deletes every file during the walk and each directory once its contents are gone, finishing
     * with root itself; the walk does not follow symbolic links, so a link is removed rather than
     * its target.
     */
    public void folderDelete(Path root) throws IOException {
        log.info("Deleteing folder " + root.toString());
        Files.walkFileTree(root, new SimpleFileVisitor<Path>() {
            // recursively delete
            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attributes) throws IOException {
                if (attributes.isRegularFile()) {
                    log.debug("Deleting Regular File: " + file.getFileName());
                }
                Files.delete(file);
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult postVisitDirectory(Path directory, IOException ioe) throws IOException {
                log.debug("Deleting Directory: " + directory.getFileName());
                Files.delete(directory);
                return FileVisitResult.CONTINUE;
            }
        });
    }

    /**
     * Returns the raw 16-byte digest, or null if the file cannot be read or MD5 is unavailable.
     */
    public static byte[] calculateMD5(File file) {
        long blockSize = 2048;
        byte[] digestValue = null;
        // The length is read once up front, so the file is expected not to change size while it is
        // hashed; an empty file skips the loop and yields the digest of no input.
        long remainder = file.length();

        try (FileInputStream fis = new FileInputStream(file)) {
            FileChannel fin = fis.getChannel();

            MessageDigest digest = MessageDigest.getInstance("MD5");

            long pos = 0;
            while (remainder > 0) {
                // Example: a 5000-byte file is read as blocks of 2048, 2048 and 904 bytes, at
                // positions 0, 2048 and 4096.
                long size = Math.min(remainder, blockSize);
                ByteBuffer buffer = ByteBuffer.allocate((int) size);
                // A positional read does not move the channel's own position, so pos alone tracks
                // progress.
                fin.read(buffer, pos);
                // Rewind is needed because the read leaves the buffer's position at its end, and
                // digest.update consumes from position to limit.
                buffer.rewind();

                digest.update(buffer);
                remainder -= size;
                pos += blockSize;
            }

            digestValue = digest.digest();

            fis.close();
        } catch (NoSuchAlgorithmException | IOException e) {
            log.error(e.getLocalizedMessage(), e);
        }

        return digestValue;
    }

    /**
     * Returns null when windir is unset or empty, so it also returns null on systems that do not
     * define it.
     */
    public String getSystem32() {
        String system32 = System.getenv("windir");
        if (system32 != null && !system32.isEmpty()) {
            system32 += "\\system32";
        } else {
            system32 = null;
        }

        return system32;
    }

    public boolean exists(Path path) {
        return Files.exists(path);
    }

    public void unZip2(Path zipFile, final Path destination) {
        ArchiveUtil.unZip2(zipFile, destination);
    }

    public Path move(Path source, Path target, CopyOption... options) throws IOException {
        return Files.move(source, target, options);
    }

    public List<String> readAllLines(Path path) throws IOException {
        return Files.readAllLines(path);
    }

    public void copy(Path source, Path dest, StandardCopyOption... options) throws IOException {
        Files.copy(source, dest, options);
    }

    /**
     * Files.walk yields each directory before its contents, so copying a directory first creates
     * it empty and its files are then copied into it. Example: src /a with file /a/b/c.txt copies
     * to dest/b/c.txt.
     */
    public void copyFolder(Path src, Path dest, final StandardCopyOption... options) throws IOException {

        try (Stream<Path> paths = Files.walk(src)) {
            paths
                .forEach(source -> {
                    try {
                        Path target = dest.resolve(src.relativize(source));
                        if (Files.isDirectory(source) && Files.isDirectory(target)) {
                            // the folder is already there; the walk copies its files into it
                            return;
                        }
                        // Without REPLACE_EXISTING an existing target file makes this throw
                        // FileAlreadyExistsException, which stops the whole copy.
                        copy(source, target, options);
                    } catch (IOException e) {
                        log.error(e.getLocalizedMessage(), e);
                        // The checked exception is wrapped only to get out of the lambda and is
                        // unwrapped below, so callers see the original IOException.
                        throw new UncheckedIOException(e);
                    }
                });
        } catch (UncheckedIOException e) {
            throw e.getCause();
        }
    }

    public boolean deleteIfExists(Path path) throws IOException {
        return Files.deleteIfExists(path);
    }

    public boolean isDirectory(Path path) {
        return Files.isDirectory(path);
    }

    /**
     * Returns true only when installerVersion is strictly greater; both "." and "~" separate
     * parts, and missing or non-numeric parts count as 0. Example: "1.2" vs "1.10" differ at index
     * 1, where 10 > 2, so true; "1.2" vs "1.2.0" are equal, so false.
     */
    public static boolean versionGreater(String installedVersion, String installerVersion) {
        String[] parts1 = installedVersion.replace(".", "~").split("~");
        String[] parts2 = installerVersion.replace(".", "~").split("~");
        int length = Math.max(parts1.length, parts2.length);
        for (int i = 0; i < length; i++) {
            int value1 = getValue(parts1, i);
            int value2 = getValue(parts2, i);
            if (value1 != value2) {
                return value2 > value1 ? true : false;
            }
        }
        return false;
    }

    /**
     * An index past the end of the array or a part that does not parse as an int both give 0.
     */
    private static int getValue(String[] values, int index) {
        int value = 0;

        try {
            value = Integer.parseInt(values[index]);
        } catch (Exception e) {
        }
        return value;
    }
}
