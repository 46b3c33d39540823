/*
 * Preference panel with one centered checkbox that shows and changes whether the custodial
 * positions plugin is displayed. The constructor builds the layout first and then loads the stored
 * value, because load writes into the checkbox that init creates. save writes the checkbox state
 * back under the fixed plugin name, which updates the cached flag and stores the setting for the
 * master user.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.preferences.PreferencePanel;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class CustodialPluginPrefsPanel extends PreferencePanel
{
    private static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    private static final String DISPLAY_PROMPT = theStringBundle.getString("CPluginPP_Display");
    private static final String TITLE = theStringBundle.getString("CPluginPP_Title"); 

    /**
     * The key under which the flag is stored; load and save must use the same name.
     */
    private static final String CUSTODIAL_PLUGIN_NAME = "Custodial Positions";    
    
    private JCheckBox displayCB;
    
    public CustodialPluginPrefsPanel()
    {
        init();
        load();
        initPreferenceSearchTags();
    }
    
    
    private void init()
    {
        JPanel mainPanel = new JPanel();
        BoxLayout boxLayout = new BoxLayout(mainPanel, BoxLayout.X_AXIS);
        mainPanel.setLayout(boxLayout);
        
        displayCB = new JCheckBox(DISPLAY_PROMPT);
        
        setLayout(new BorderLayout());
        // Glue on both sides of the checkbox centers it horizontally.
        mainPanel.add(Box.createHorizontalGlue());
        
        mainPanel.add(displayCB);
        mainPanel.add(Box.createHorizontalGlue());
        add(mainPanel, BorderLayout.CENTER);
                
        // change fonts to current
        View.changeFontStatic(this, LAFSettings.getDialogFont());
    }

    @Override
    public String getName()
    {
        // The localized title from the bundle is used as the panel's name.
        return TITLE;
    }
    
    public void save()
    {
        CustodialPluginPrefsData.setDisplayPlugin(CUSTODIAL_PLUGIN_NAME, displayCB.isSelected());        
    }


    public void load()
    {
        boolean display = CustodialPluginPrefsData.isDisplayPlugin(CUSTODIAL_PLUGIN_NAME);
        displayCB.setSelected(display);
    }
    
}
