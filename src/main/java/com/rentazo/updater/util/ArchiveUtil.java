/*
 * Unpacks gzip-compressed tar archives and zip archives into a destination directory, refusing any
 * archive entry whose normalized path would land outside that directory. The tar path is checked
 * in a separate read of the archive before anything is written, while the zip path is checked one
 * entry at a time as it is copied. Every failure is logged and rethrown as a RuntimeException.
 */
package com.rentazo.updater.util;

import com.ice.tar.TarArchive;
import com.ice.tar.TarEntry;
import com.ice.tar.TarInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.zip.GZIPInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ArchiveUtil {

    private static Logger log = LoggerFactory.getLogger(ArchiveUtil.class);

    public static void extractTar(String dest, String archive) {
        // mkdir below creates only the last directory level, so the parent of dest must already
        // exist.
        File destFile = new File(dest);
        try (FileInputStream fis = new FileInputStream(archive);
             GZIPInputStream gzip = new GZIPInputStream(fis)) {

            log.debug("Extracing file " + archive);
            // The GZIPInputStream constructor reads the gzip header, so a file that is not
            // gzip-compressed fails here before any check or extraction.
            TarArchive tar = new TarArchive(gzip);

            // Runs before the destination is created or written, so an archive with any escaping
            // entry leaves nothing behind.
            checkTarEntries(destFile, archive);
            destFile.mkdir();

            tar.extractContents(destFile);

            log.debug("Completed extracting file " + archive);

            tar.closeArchive();

        } catch (Exception e) {
            log.error(e.getLocalizedMessage(), e);
            throw new RuntimeException(e);
        }
    }

    public static void unZip2(Path zipFile, final Path destination) {
        log.debug("Unzipping archive " + zipFile + " to " + destination);

        log.debug("from: " + zipFile);
        log.debug("  to: " + destination);

        // The zip is opened as its own file system, and its root directories are walked like
        // ordinary folders.
        try (FileSystem fs = FileSystems.newFileSystem(zipFile)) {
            for (final Path root : fs.getRootDirectories()) {
                Files.walkFileTree(root, new SimpleFileVisitor<Path>() {

                    @Override
                    public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
                        log.info("unzipping " + dir);
                        final Path dest = resolveEntry(destination, root, dir);
                        Files.createDirectories(dest);
                        return FileVisitResult.CONTINUE;
                    }

                    @Override
                    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                        log.info("unzipping " + file);
                        final Path dest = resolveEntry(destination, root, file);
                        // REPLACE_EXISTING overwrites files already at the destination.
                        Files.copy(file, dest, StandardCopyOption.REPLACE_EXISTING);
                        return FileVisitResult.CONTINUE;
                    }
                });
            }
        } catch (Exception e) {
            log.error(zipFile.toString(), e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads the whole archive a second time, independently of the stream used for extraction.
     * Example: dest "out" as /w/out with entry "../x" resolves to /w/out/../x, normalizes to /w/x,
     * does not start with /w/out, and throws.
     */
    private static void checkTarEntries(File destFile, String archive) throws IOException {
        Path base = destFile.toPath().toAbsolutePath().normalize();
        try (FileInputStream in = new FileInputStream(archive);
             TarInputStream tis = new TarInputStream(new GZIPInputStream(in))) {
            for (TarEntry entry = tis.getNextEntry(); entry != null; entry = tis.getNextEntry()) {
                if (!base.resolve(entry.getName()).normalize().startsWith(base)) {
                    throw new IOException("Archive entry is outside of the target directory: " + entry.getName());
                }
            }
        }
    }

    private static Path resolveEntry(Path destination, Path root, Path entry) throws IOException {
        Path base = destination.toAbsolutePath().normalize();
        // The relative entry is passed as a String because resolving a Path from the zip file
        // system against a default-filesystem Path throws ProviderMismatchException.
        Path dest = destination.resolve(root.relativize(entry).toString());
        // Path.startsWith compares whole name elements, so /w/outer does not count as being inside
        // /w/out.
        if (!dest.toAbsolutePath().normalize().startsWith(base)) {
            throw new IOException("Archive entry is outside of the target directory: " + entry);
        }
        return dest;
    }
}
