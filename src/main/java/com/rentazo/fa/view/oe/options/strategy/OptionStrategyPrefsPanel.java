/*
 * Builds the preferences panel shown by the settings dialog: a tabbed pane with a general tab
 * holding the show-ref-ID checkbox, and a font tab. The ref-ID flag starts from the stored user
 * settings, while the font starts from the calling view. When OK is clicked, the panel copies the
 * controls' values into its fields, writes them to the stored settings and sets the flag that
 * callers read through getOkButtonClicked.
 */
package com.rentazo.fa.view.oe.options.strategy;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NFontPane;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.common.ui.SettingsPanel;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class OptionStrategyPrefsPanel extends SettingsPanel
{
    /**
     * Only the font tab title is looked up in the resource bundle; the dialog title and the
     * general tab name are fixed English text.
     */
    private static ResourceHandler resources = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    private static final String TITLE = "Option Spreads Preferences";

    private static final String GENERAL = "General";
    private static final String FONT = resources.getString("CFont_Font");
    
    private boolean okButtonClicked = false;
    private GeneralPanel generalPrefsPane;
    private NFontPane fontOptionsPane;
    private boolean showRefIdOnLegs = false;
    /**
     * Holds the view's font until OK replaces it with the font pane's choice; it is null when the
     * view is not an option strategy view.
     */
    private Font selectedFont = null;

    /**
     * Constructor
     *
     * @param view the view where this panel is used
     */
    public OptionStrategyPrefsPanel(View view)
    {
        Font font = null;
        
        if (view instanceof OptionStrategyView)
        {
            font = ((OptionStrategyView) view).getFont();
        }
        
        SettingsData preferences = getPreferences();
        // Preferences are read before setupPanels so the checkbox is created already holding the
        // stored value.
        showRefIdOnLegs = preferences.getBoolean("refidonlegs", false);
                
        setTitle(TITLE);

        setupPanels(font);
        
        this.selectedFont = font;
    }

    private void setupPanels(Font inFont)
    {
        NTabbedPane tabbedPane = new NTabbedPane();

        // general tab
        generalPrefsPane = new GeneralPanel(showRefIdOnLegs);
        generalPrefsPane.setName(GENERAL);

        // font tab
        fontOptionsPane = new NFontPane(inFont);


        //
        // add all panes to the tabbed pane
        //
        tabbedPane.add(generalPrefsPane);
        tabbedPane.add(FONT, fontOptionsPane);

        tabbedPane.setChildrenOpaque(false);

        // main layout
        this.setLayout(new BorderLayout());
        this.add(tabbedPane);
    }
    

    /**
     * Verify that we can close
     */
    public boolean verifyDoClose()
    {
        // Closing is never blocked.
        return true;
    }

    /** {@inheritDoc} */
    public void dispose()
    {
    }

    /** {@inheritDoc} */
    public void doCancelClicked()
    {
        // Cancel only clears the flag; the fields keep their earlier values and nothing is saved.
        okButtonClicked = false;
    }

    /** {@inheritDoc} */
    public void doOkClicked()
    {
        okButtonClicked = true;
        // Values are copied from the tab controls before saving, because savePreferences writes
        // the fields, not the controls.
        selectedFont = fontOptionsPane.getSelectedFont();
        
        showRefIdOnLegs = generalPrefsPane.getShowRefIDOnLegs();

        savePreferences();
    }

    /**
     * Get the flag which determines if the ok button was clicked
     *
     * @return the ok button clicked flag
     */
    public boolean getOkButtonClicked()
    {
        return okButtonClicked;
    }
    
    private static class GeneralPanel extends JPanel
    {
        CellConstraints cell = new CellConstraints();
        
        JCheckBox refIdOnLegs = new JCheckBox("Show Ref ID on legs");
        
        public GeneralPanel(boolean showRefIdOnLegs)
        {
            refIdOnLegs.setSelected(showRefIdOnLegs);
            
            NSwingUtils.setMargin(refIdOnLegs, new Insets(0, 0, 0, 0));
            refIdOnLegs.setBorder(BorderFactory.createEmptyBorder());
            
            // A three-column form with 5dlu margins: the checkbox sits at column 2, row 2,
            // left-aligned and vertically centered, and the last row grows to push it to the top.
            final JPanel panel = new JPanel(new FormLayout("5dlu, fill:default:grow, 5dlu", "5dlu, default, 5dlu:grow"));
            panel.add(refIdOnLegs, cell.xy(2, 2, "L,C"));
            this.setLayout(new BorderLayout());
            this.add(panel, BorderLayout.CENTER);
        }
        
        public boolean getShowRefIDOnLegs()
        {
            return refIdOnLegs.isSelected();
        }
    }
    
    /**
     * Returns the stored option strategy settings from settings collection 0, or a fresh empty set
     * under the same key when none exist yet, so the result is never null.
     */
    private static synchronized SettingsData getPreferences()
    {
        SettingsCollection sc = UserData.getMasterUser().getSettingsCollection(0);
        
        SettingsData preferences = sc.get("OPTION_STRATEGY_PREFERENCES");
        
        if (preferences == null)
        {
            preferences = new SettingsData(0, "OPTION_STRATEGY_PREFERENCES");
        }        
        return preferences;
    }
    
    private void savePreferences()
    {
        SettingsData preferences = getPreferences();

        // Both values are written on every save, overwriting whatever was stored under these keys.
        preferences.putFont(".font", selectedFont);
        preferences.putBoolean("refidonlegs", showRefIdOnLegs);

        UserData.getMasterUser().saveSetting(preferences);
    }
    
    public Font getSelectedFont()
    {
        return selectedFont;
    }
    
    public boolean getShowRefIdOnLegs()
    {
        return showRefIdOnLegs;
    }
}
