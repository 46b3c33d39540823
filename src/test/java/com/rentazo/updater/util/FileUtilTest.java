/*
 * Checks FileUtil.copyFolder on a source tree and a destination whose "sub" folder already exists.
 * With REPLACE_EXISTING, source files overwrite same-named ones, and files found only in the
 * destination stay. With no options, copying onto an existing file fails and leaves that file as
 * it was.
 */
package com.rentazo.updater.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilTest
{
    @TempDir
    Path tempDir;

    /**
     * A full install copies the installed "default" folder over the staged one, whose folders are
     * already there; a copy asked not to overwrite reports the file it could not copy.
     */
    @Test
    void copyFolderFillsExistingFoldersAndReportsAFileItCannotCopy() throws Exception
    {
        Path src = tempDir.resolve("default");
        Files.createDirectories(src.resolve("sub"));
        Files.writeString(src.resolve("a.txt"), "installed a");
        Files.writeString(src.resolve("sub").resolve("b.txt"), "installed b");
        Path dest = tempDir.resolve("staged");
        Files.createDirectories(dest.resolve("sub"));
        Files.writeString(dest.resolve("a.txt"), "staged a");
        Files.writeString(dest.resolve("sub").resolve("c.txt"), "staged c");

        // With REPLACE_EXISTING, staged a.txt is overwritten, and the existing sub folder does not
        // stop b.txt from being copied into it.
        new FileUtil().copyFolder(src, dest, StandardCopyOption.REPLACE_EXISTING);

        assertEquals("installed a", Files.readString(dest.resolve("a.txt")));
        assertEquals("installed b", Files.readString(dest.resolve("sub").resolve("b.txt")));
        assertEquals("staged c", Files.readString(dest.resolve("sub").resolve("c.txt")));

        Files.writeString(src.resolve("a.txt"), "changed a");
        // The source is changed first so the last assertion can tell an overwrite apart: had a.txt
        // been copied again, it would read "changed a".
        assertThrows(FileAlreadyExistsException.class, () -> new FileUtil().copyFolder(src, dest));
        assertEquals("installed a", Files.readString(dest.resolve("a.txt")));
    }
}
