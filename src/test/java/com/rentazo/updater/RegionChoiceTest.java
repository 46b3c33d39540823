/*
 * Starts the updater in the background with a fresh check stamp and a startup file that has no
 * region, waits for the region dialog, picks the last radio button offered, and presses OK on the
 * event thread. Once the updater thread ends or 20 seconds pass, it reloads the startup file and
 * expects its region property to equal the chosen region's ref.
 */
package com.rentazo.updater;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.rentazo.updater.regionselect.Region;
import com.rentazo.updater.view.ConfirmRegionDialog;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * A start whose startup file names no region asks for one before launching, and keeps the choice
 * in the startup file.
 */
class RegionChoiceTest
{
    @TempDir
    Path dir;

    @Test
    @Timeout(60)
    void chosenRegionIsKeptInTheStartupFile() throws Exception
    {
        // A null region leaves the region line out of the startup file.
        TestInstall install = new TestInstall(dir).withRelease("Rentazo").withStartupFile(1, null).checkedJustNow();
        Thread updater = install.startUpdaterInBackground();

        ConfirmRegionDialog dialog = TestInstall.find(ConfirmRegionDialog.class, d -> true);
        assertNotNull(dialog, "no region dialog");
        // Only buttons inside the dialog are searched, so an OK button in another window is never
        // picked.
        JButton ok = TestInstall.find(JButton.class, b -> SwingUtilities.isDescendingFrom(b, dialog) && b.getText().equals("OK"));
        // the guess comes first, so the last region offered is another one
        List<JRadioButton> regions = TestInstall.components(dialog, JRadioButton.class);
        JRadioButton other = regions.get(regions.size() - 1);
        SwingUtilities.invokeAndWait(() ->
        {
            // Both clicks run in one task, so the choice is made before OK is pressed.
            other.doClick();
            ok.doClick();
        });
        // join returns after at most 20 seconds even if the thread is still running; the file is
        // read either way.
        updater.join(20000);

        Properties startup = new Properties();
        try (Reader reader = Files.newBufferedReader(install.startupFile))
        {
            startup.load(reader);
        }
        // The button text, upper-cased, must name a Region constant, or valueOf throws
        // IllegalArgumentException.
        assertEquals(Region.valueOf(other.getText().toUpperCase()).getRef(), startup.getProperty("region"));
    }

    @AfterEach
    void closeWindows() throws Exception
    {
        TestInstall.disposeWindows();
    }
}
