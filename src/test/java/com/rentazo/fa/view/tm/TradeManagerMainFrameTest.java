package com.rentazo.fa.view.tm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.infonode.tabbedpanel.titledtab.TitledTab;

import org.junit.jupiter.api.Test;

/**
 * A new Trade Manager font reaches every component of the window except the tabs, which keep their
 * own: a tab ahead of other components in a container does not stop them taking the font.
 */
class TradeManagerMainFrameTest {

    @Test
    void componentsAfterATabStillTakeTheNewFont() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            Font font = new Font(Font.MONOSPACED, Font.BOLD, 17);
            JPanel container = new JPanel();
            TitledTab tab = new TitledTab("Orders", null, new JPanel(), null);
            JLabel label = new JLabel("Shares");
            container.add(tab);
            container.add(label);
            TradeManagerMainFrame.setContainerFont(container, font);
            assertEquals(font, label.getFont());
            assertEquals(font, container.getFont());
        });
    }
}
