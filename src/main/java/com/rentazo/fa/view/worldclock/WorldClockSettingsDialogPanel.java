/*
 * Builds the content of the world clock settings dialog as two tabs: one with the clock options
 * panel and one with a font chooser, both filled from the WorldClockSettings passed in. The OK and
 * Cancel hooks only record which button ended the dialog. getSettings then copies the chosen font
 * and the state of the panel's controls into that same settings object and returns it.
 */
package com.rentazo.fa.view.worldclock;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NFontPane;
import com.rentazo.fa.view.common.ui.SettingsPanel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;

public class WorldClockSettingsDialogPanel extends SettingsPanel {
    // strings
    private static final ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
                                                      IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    private static final String CLOCK_SETTINGS_STRING = theStringBundle.getString("WCSDP_ClockSettings"); //$NON-NLS-1$
    private static final String FONT_STRING = theStringBundle.getString("CFont_Font"); //$NON-NLS-1$
    
    // content variables added
    private boolean okButtonClicked = false;
    
    // GUI variables added
    private NTabbedPane tabbedPane;
    private WorldClockSettingsPanel settingsPanel;
    protected NFontPane fontOptionsPane;
    
    // Other variables
    final WorldClockSettings settings;
    
    public WorldClockSettingsDialogPanel(Container owner, final Font inFont, final WorldClockSettings settings) {
        this.settings = settings;
        initComponents(inFont);
    }
    
    /** 
     * Returns the actual object which contains the current preference list.
     */
    public WorldClockSettings getSettings() {
        // Writes whatever the controls hold on every call, independent of okButtonClicked. The
        // font, style, flags and exchange list are all overwritten.
        settings.setFont(fontOptionsPane.getSelectedFont());
        settingsPanel.applySettings(settings);
        return settings;
    }
    
    /**
     * creates and initializes all GUI elements and logic
     */
    private void initComponents(final Font inFont) {
        
        setLayout(new BorderLayout());
        
        tabbedPane = new NTabbedPane();
        
        settingsPanel = new WorldClockSettingsPanel(settings);
        tabbedPane.add(CLOCK_SETTINGS_STRING, settingsPanel);
        
        fontOptionsPane = new NFontPane(inFont);
        tabbedPane.add(FONT_STRING, fontOptionsPane);
        tabbedPane.setChildrenOpaque(false);

        add(tabbedPane, BorderLayout.CENTER);
        View.changeFontStatic(this, LAFSettings.getDialogFont());
    }
    
    @Override
    public void doOkClicked() {
        // content operation
        okButtonClicked = true;
    }
    
    @Override
    public void doCancelClicked() {
        // content operation
        okButtonClicked = false;
    }
    
    @Override
    public void dispose() {
    }
    
    /**
     * True only if doOkClicked ran after any doCancelClicked. It starts false, so a dialog closed
     * without either hook reports false.
     */
    public boolean getOkButtonClicked() {
        return okButtonClicked;
    }
}
