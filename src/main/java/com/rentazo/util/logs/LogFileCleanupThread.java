/*
 * Purges old files when run, unless the user.based.logging system property is true. In the log
 * directory, it marks entries created more than logs.to.keep.days days ago (default 5) and every
 * *.zip, sparing names that start with "logDB_". In the working directory, it marks all but the
 * three newest *.hprof regular files. Marking uses deleteOnExit, so files are removed only when
 * the JVM exits.
 */
package com.rentazo.util.logs;

import com.rentazo.util.HomeDirectoryUtil;
import com.rentazo.util.StringOut;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.Comparator;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public class LogFileCleanupThread implements Runnable
{
    /**
     * File attribute name of the creation time.
     */
    private static final String CREATION_TIME_ATTRIBUTE = "basic:creationTime";

    @Override
    public void run()
    {
        // Boolean.getBoolean is true only when the property exists and equals "true", ignoring
        // case.
        if (!Boolean.getBoolean("user.based.logging"))
        {
            StringOut.println("LOG", "Log File Cleanup Start...");

            // Integer.getInteger falls back to 5 when the property is missing or is not a valid
            // integer.
            int ageInDays = Integer.getInteger("logs.to.keep.days", 5);
            StringOut.println("LOG", "Purging files older than " + ageInDays + " days in " + HomeDirectoryUtil.findLogDirectory().getAbsolutePath());

            // remove old dated files
            removeOldBackupFile(ageInDays);

            // remove old *.hprof files
            removeOldHprofFiles();

            // remove old zip files
            removeOldZipFiles();

            StringOut.println("LOG", "Log File Cleanup End...");
        }
    }

    private void removeOldHprofFiles()
    {
        final File installDir = new File(".");
        // The glob matches names ending in .hprof in the process working directory. Directories
        // and links are filtered out after sorting, so only regular files count toward the three
        // that are kept.
        try (DirectoryStream<Path> fileStream = Files.newDirectoryStream(installDir.toPath(), "*.hprof"))
        {
            // newest first, so the 3 most recent heap dumps are kept
            StreamSupport.stream(fileStream.spliterator(), false).sorted(new ModifyTimeComparator().reversed()).filter(f -> Files.isRegularFile(f, LinkOption.NOFOLLOW_LINKS)).skip(3).forEach(
                    f -> f.toFile().deleteOnExit());
        }
        catch (Exception e)
        {
            StringOut.printException(e);
        }
    }

    private void removeOldZipFiles()
    {
        final File logDir = HomeDirectoryUtil.findLogDirectory();
        StringOut.println("LOG", "Zip files being deleted: ");
        try (DirectoryStream<Path> fileStream = Files.newDirectoryStream(logDir.toPath(), "*.zip"))
        {
            // Every zip except names starting with "logDB_" is marked, regardless of its age.
            fileStream.forEach(p -> checkZipFile(p));
        }
        catch (Exception e)
        {
            StringOut.printException(e);
        }
    }

    private void removeOldBackupFile(long daysBack)
    {
        // Example: daysBack 5 gives 5 × 86,400,000 = 432,000,000 ms before now.
        final long purgeTimeMillis = System.currentTimeMillis() - (daysBack * 24l * 60l * 60l * 1000l);
        StringOut.println("LOG", "BackUp files being deleted: ");
        final File logDir = HomeDirectoryUtil.findLogDirectory();
        if (null != logDir)
        {
            // Files.list holds an open directory handle, so it must be closed, which the
            // try-with-resources does.
            try (Stream<Path> logFiles = Files.list(logDir.toPath()))
            {
                logFiles.forEach(p -> checkFile(p, purgeTimeMillis));
            }

            catch (IOException ioe)
            {
                StringOut.printException(ioe);
            }
        }
    }

    private void checkZipFile(Path path)
    {
        if (!path.getFileName().toString().startsWith("logDB_"))
        {
            StringOut.println("LOG", "-- " + path.getFileName());
            path.toFile().deleteOnExit();
        }
    }

    private void checkFile(Path path, long purgeTimeMillis)
    {
        try
        {
            // The creation time is read without following links, so a symbolic link is judged by
            // its own timestamp.
            FileTime creationTime = (FileTime) Files.getAttribute(path, CREATION_TIME_ATTRIBUTE, LinkOption.NOFOLLOW_LINKS);

            // Entries created exactly at the cutoff are also purged. In the output, "--" lines
            // show entries queued for deletion and "+" lines show kept ones.
            if (creationTime.toMillis() <= purgeTimeMillis && !path.getFileName().toString().startsWith("logDB_"))
            {
                path.toFile().deleteOnExit();
                StringOut.println("LOG", "-- " + path.getFileName() + " " + creationTime.toString());
            }
            else
            {
                StringOut.println("LOG", "+  " + path.getFileName() + " " + creationTime.toString());
            }
        }
        catch (IOException ioe)
        {
            StringOut.printException(ioe);
        }

    }

    /**
     * Compares paths by last modified time, oldest first; used to order the *.hprof files in removeOldHprofFiles()
     */
    private class ModifyTimeComparator implements Comparator<Path>
    {
        /**
         * A null path sorts after a non-null one. Any error while reading a time is printed, and
         * the pair is then treated as equal.
         */
        @Override
        public int compare(Path path1, Path path2)
        {
            if (path1 != null && path2 != null)
            {
                try
                {
                    FileTime path1ModifyTime = Files.getLastModifiedTime(path1, LinkOption.NOFOLLOW_LINKS);
                    FileTime path2ModifyTime = Files.getLastModifiedTime(path2, LinkOption.NOFOLLOW_LINKS);
                    // When only one time is missing, the path with the missing time sorts first.
                    if ((path2ModifyTime == null) || (path1ModifyTime == null))
                    {
                        if (path1ModifyTime != null)
                        {
                            return 1;
                        }
                        if (path2ModifyTime != null)
                        {
                            return -1;
                        }
                        return 0;
                    }
                    return path1ModifyTime.compareTo(path2ModifyTime);
                }
                catch (Exception e)
                {
                    StringOut.printException(e);
                }
            }
            else if (path1 != null)
            {
                return -1;
            }
            else if (path2 != null)
            {
                return 1;
            }
            return 0;
        }
    }
}
