package com.rentazo.util.logs;

import com.rentazo.util.HomeDirectoryUtil;
import com.rentazo.util.StringOut;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystemException;
import java.nio.file.Files;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

/**
 * This class backs up the user's debug log and removes old debug backup files.
 * 
 */
public class UserBasedLogFileCleanup
{
    /**
     * Date format used to create and parse debug backup file names.
     */
    private static final String DATE_FORMAT_STRING = "MMddyyyyHHmmssSS";

    /**
     * Debug file removal message.
     */
    private static final String DELETE_FILE_STR = "Deleting file ";

    /**
     * Number of days - figure out how old a file is before considering for deletion.
     */
    private static int ageInDays = 5;

    /**
     * Number of backup files to keep. If this is less than zero, backups will be deleted based on their age.
     */
    private static int numToKeep = -1;

    /**
     * Removes old debug backup files, by age or by count, and all *.txt files in the log directory.
     * Uses the system properties debug.backup.daystokeep and debug.backup.counttokeep.
     */
    public static void deleteFiles(String userName, String domain)
    {
        StringOut.println("Log File Cleanup Start...");

        // debug.backup.daystokeep takes precedence, and counttokeep is read only when it is
        // absent. Both settings are stored in static fields, so a value once set stays for later
        // calls even if the property is removed.
        final Integer daysToKeep = Integer.getInteger("debug.backup.daystokeep");
        if (daysToKeep != null)
        {
            UserBasedLogFileCleanup.ageInDays = daysToKeep.intValue();
        }
        else
        {
            final Integer filesToKeep = Integer.getInteger("debug.backup.counttokeep");
            if (filesToKeep != null)
            {
                UserBasedLogFileCleanup.numToKeep = filesToKeep.intValue();
            }
        }

        // A negative count means backups are removed by age instead of by count.
        if (UserBasedLogFileCleanup.numToKeep < 0)
        {
            removeOldBackupFiles(userName, domain, UserBasedLogFileCleanup.ageInDays, DATE_FORMAT_STRING);
        }
        else
        {
            removeOldBackupFiles(userName, domain, UserBasedLogFileCleanup.numToKeep);
        }

        removeNonUserLogFiles();
        StringOut.println("Log File Cleanup End...");
    }

    public static void doBackup(String userName, String domain)
    {
        // If either name is null or empty, nothing is backed up.
        if (null == userName || userName.isEmpty() || null == domain || domain.isEmpty())
        {
            return;
        }
        StringOut.println("Backup File Thread Start...");

        final Date date = new Date();
        final SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_STRING);
        // The format is all digits, so the backup name matches the \d* pattern used in cleanup. SS
        // prints milliseconds, so the stamp can be 16 or 17 digits long.
        final String dateString = dateFormat.format(date);
        final String backupFileName = userName + "-" + domain + "-debug_" + dateString + ".log";

        try
        {
            File infile = new File(HomeDirectoryUtil.findLogDirectory(), userName + "-" + domain + "-debug.log");
            if (infile.exists())
            {
                File outfile = new File(HomeDirectoryUtil.findLogDirectory(), backupFileName);
                // Without a replace option, the move fails if the target already exists. The
                // exception is caught and printed below.
                Files.move(infile.toPath(), outfile.toPath());
            }
            else
            {
                System.out.println("There is no debug.txt to backup");
            }
        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }

        StringOut.println("Backup File Thread End...");
    }

    /**
     * Removes old debug backup files, keeping only a given number of backups.
     * 
     * @param quantity Number of backup files to keep.
     */
    private static void removeOldBackupFiles(String userName, String domain, final int quantity)
    {
        StringOut.println("Reducing old debug files to " + quantity + " files");

        final SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_STRING);
        final ArrayList<Date> dates = new ArrayList<Date>();

        final File userDir = HomeDirectoryUtil.findLogDirectory();

        final File[] fileList = userDir.listFiles();

        // Get the dates of all the files and store them in a list
        for (int i = 0; fileList != null && i < fileList.length; i++)
        {
            if (!fileList[i].isFile())
            {
                continue;
            }

            final String fileName = fileList[i].getName();
            if (!fileName.matches(userName + "-" + domain + "-debug_\\d*.log"))
            {
                continue;
            }

            // the date follows the last '_', which precedes the date in the name
            final int startIdx = fileName.lastIndexOf('_') + 1;
            // Parsing starts right after the last '_' and stops at ".log".
            final Date date = dateFormat.parse(fileName, new ParsePosition(startIdx));
            dates.add(date);
        }

        // Sort the dates in ascending order and delete earlier ones if
        // necessary
        Collections.sort(dates);

        // For example, with 7 backups and a quantity of 3, the 4 oldest are removed. A quantity of
        // 0 removes them all.
        if (quantity < dates.size())
        {
            final int qtyToRemove = dates.size() - quantity;

            for (int i = 0; i < qtyToRemove; i++)
            {
                final Date date = dates.get(i);
                final String strDate = dateFormat.format(date);
                // The name is rebuilt from the parsed date, and deleteIfExists makes a missing
                // file a no-op.
                final File file = new File(HomeDirectoryUtil.findLogDirectory(), userName + "-" + domain + "-debug_" + strDate + ".log");

                try
                {
                    Files.deleteIfExists(file.toPath());

                    StringOut.println(DELETE_FILE_STR + file.getName());
                }
                catch (final IOException e)
                {
                    StringOut.printException(e);
                }
            }
        }
    }

    /**
     * Removes old debug backup files, keeping debug files less than the given number of days old.
     * 
     * @param ageInDays Maximum age in days of the backup files to keep.
     * @param dateFormatStr Date format of the date in the backup file names.
     */
    private static void removeOldBackupFiles(String userName, String domain, final int ageInDays, final String dateFormatStr)
    {
        StringOut.println("Removing debug files older than " + ageInDays + " days");

        final Calendar age = Calendar.getInstance();
        // The cutoff is now minus ageInDays calendar days, at the current time of day.
        age.add(Calendar.DAY_OF_MONTH, -ageInDays);
        final SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatStr);
        final File userDir = HomeDirectoryUtil.findLogDirectory();

        final File[] fileList = userDir.listFiles();

        // Get the dates of all the files and delete any before the age
        for (int i = 0; fileList != null && i < fileList.length; i++)
        {
            if (!fileList[i].isFile())
            {
                continue;
            }

            final String fileName = fileList[i].getName();
            if (!fileName.matches(userName + "-" + domain + "-debug_\\d*.log"))
            {
                continue;
            }

            // the date follows the last '_', which precedes the date in the name
            final int startIdx = fileName.lastIndexOf('_') + 1;
            final Date date = dateFormat.parse(fileName, new ParsePosition(startIdx));

            // Only files dated strictly before the cutoff are deleted.
            if (date.before(age.getTime()))
            {
                StringOut.println(fileName + "\t" + date.toString() + "\tOLD");

                try
                {
                    Files.deleteIfExists(fileList[i].toPath());

                    StringOut.println(DELETE_FILE_STR + fileList[i].getName());
                }
                catch (final IOException e)
                {
                    StringOut.printException(e);
                }
            }
        }
    }

    /**
     * Removes all *.txt files from the log directory.
     */
    private static void removeNonUserLogFiles()
    {
        final File userDir = HomeDirectoryUtil.findLogDirectory();
        final File[] fileList = userDir.listFiles();

        for (int i = 0; fileList != null && i < fileList.length; i++)
        {
            if (!fileList[i].isFile())
            {
                continue;
            }

            final String fileName = fileList[i].getName();
            // Every .txt file in the log directory is removed, whatever its owner or age.
            if (!fileName.endsWith(".txt"))
            {
                continue;
            }
            try
            {
                Files.deleteIfExists(fileList[i].toPath());
            }
            catch (FileSystemException fse)
            {
                // file system errors are ignored
            }
            catch (final Exception e)
            {
                // Other failures are printed, and the loop goes on to the next file.
                StringOut.printException(e);
            }
        }
    }
}
