package com.rentazo.updater;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentazo.updater.launcher.LauncherButton;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * A start shows the launcher for the installed products; launching the release starts its
 * program with the updater's own arguments.
 */
class LauncherTest
{
    @TempDir
    Path dir;

    @Test
    @Timeout(60)
    void launcherStartsTheReleaseProgram() throws Exception
    {
        TestInstall install = new TestInstall(dir).withRelease("Rentazo").withProgram().withStartupFile(1, "americas")
                .checkedJustNow();
        install.startUpdaterInBackground();

        LauncherButton launch = TestInstall.find(LauncherButton.class,
                b -> b.getProductInfo() != null && b.getProductInfo().isRelease() && !b.getText().contains("DEFAULT"));
        SwingUtilities.invokeAndWait(launch::doClick);

        Path launched = install.release.resolve("launched.txt");
        assertTrue(TestInstall.waitFor(() -> read(launched).contains("-ef=" + dir.resolve("install")), 20000));
    }

    private static String read(Path file)
    {
        try
        {
            return Files.exists(file) ? Files.readString(file) : "";
        }
        catch (Exception e)
        {
            return "";
        }
    }

    @AfterEach
    void closeWindows() throws Exception
    {
        TestInstall.disposeWindows();
    }
}
