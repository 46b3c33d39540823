/*
 * Sets up a test install with a release, a script program, a startup file and a fresh check stamp,
 * starts the updater in the background, finds the release's launcher button and clicks it. It then
 * waits up to 20 seconds for the script's launched.txt to show the install folder argument. A
 * second test moves the pointer onto and off a disabled LauncherButton and checks that its
 * background stays gray. Windows left open are disposed after each test.
 */
package com.rentazo.updater;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentazo.updater.launcher.LauncherButton;

import java.awt.Color;
import java.awt.event.MouseEvent;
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
        // checkedJustNow stamps a recent check so the start launches without checking; that is why
        // no update server is started for port 1.
        TestInstall install = new TestInstall(dir).withRelease("Rentazo").withProgram().withStartupFile(1, "americas")
                .checkedJustNow();
        install.startUpdaterInBackground();

        // The button picked is a release product whose text lacks DEFAULT; find polls every window
        // for up to 20 seconds and gives null if no such button shows.
        LauncherButton launch = TestInstall.find(LauncherButton.class,
                b -> b.getProductInfo() != null && b.getProductInfo().isRelease() && !b.getText().contains("DEFAULT"));
        // The click runs on the event thread, as Swing requires.
        SwingUtilities.invokeAndWait(launch::doClick);

        Path launched = install.release.resolve("launched.txt");
        // The script writes its arguments to launched.txt beside itself, and the -ef argument
        // given to the updater must be among them.
        assertTrue(TestInstall.waitFor(() -> read(launched).contains("-ef=" + dir.resolve("install")), 20000));
    }

    /**
     * A disabled button (one whose product is busy making itself the default) stays gray while the
     * pointer passes over it and leaves it.
     */
    @Test
    void disabledButtonStaysGrayUnderThePointer() throws Exception
    {
        Color[] seen = new Color[2];
        SwingUtilities.invokeAndWait(() ->
        {
            LauncherButton button = new LauncherButton();
            button.setEnabled(false);
            // The listener methods are called directly, not through the event queue.
            button.mouseEntered(new MouseEvent(button, MouseEvent.MOUSE_ENTERED, 0, 0, 5, 5, 0, false));
            seen[0] = button.getBackground();
            button.mouseExited(new MouseEvent(button, MouseEvent.MOUSE_EXITED, 0, 0, -1, -1, 0, false));
            seen[1] = button.getBackground();
        });
        assertEquals(Color.GRAY, seen[0]);
        assertEquals(Color.GRAY, seen[1]);
    }

    /**
     * Gives empty text for a missing or unreadable file, so waitFor can poll before the script has
     * run.
     */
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
        // Windows outlive a test inside the JVM, so they are closed here.
        TestInstall.disposeWindows();
    }
}
