/*
 * Builds a two-tab settings panel for editing one UserSpreadPrefs object: a General tab of check
 * boxes and a Font tab with a font chooser. The constructor lays out both tabs and then copies the
 * current values into their widgets. Values are copied back into that same object only when
 * doOkClicked runs, so Cancel leaves it untouched. Callers read getOkButtonClicked afterwards to
 * learn whether the object was written. Each tab has its own loadFrom and saveTo pair, and the
 * panel calls them in the same order in both directions.
 */
package com.rentazo.fa.view.oe.userspread;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NFontPane;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.common.ui.SettingsPanel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.util.ScaleUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class UserSpreadPrefsPanel extends SettingsPanel {
    private final static String TITLE = "User Defined Spreads Preferences";
    /**
     * Stays false unless OK was the last button handled; doCancelClicked resets it, so a caller
     * can tell a saved edit from a cancelled one.
     */
    private boolean okButtonClicked = false;

    private final static String GENERAL_TAB = "General";
    private final static String FONT_TAB = "Font";

    /**
     * Static and shared by every panel instance so the nested static GeneralTab can use it without
     * an enclosing panel; it only builds constraint values and holds no per-panel state.
     */
    private static CellConstraints cell = new CellConstraints();
    private NTabbedPane tabbedPanel = new NTabbedPane();

    // General Tab
    private GeneralTab generalPrefs = null;

    // Font Tab
    private FontOptionsTab fontOptionsPane = null;

    // Data Members
    private UserSpreadPrefs preferences = null;

    //----------------------------------------------------------------------------------------------------------------
    public UserSpreadPrefsPanel(UserSpreadPrefs prefs)
    {
        super();
        setTitle(TITLE);

        // A null argument gets a fresh default preferences object, so both tabs always have an
        // object to load from and save into.
        if (prefs == null)
            prefs = new UserSpreadPrefs();

        this.preferences = prefs;

        // The tabs must exist before loadPreferences calls into them. FontOptionsTab also reads
        // the view font while it is built, so preferences must already be assigned at this point.
        setupPanels();
        loadPreferences();
    }

    //----------------------------------------------------------------------------------------------------------------
    @Override
    public void dispose()
    {
        // Lets the font pane release its resources through its tab, then drops the widget
        // references; the GeneralTab dispose has nothing to release.
        generalPrefs.dispose();
        fontOptionsPane.dispose();
        generalPrefs = null;
        fontOptionsPane = null;
        tabbedPanel = null;
        // Do not null data members
    }

    //----------------------------------------------------------------------------------------------------------------
    private void setupPanels()
    {
        generalPrefs = new GeneralTab();
        generalPrefs.setName(GENERAL_TAB);
        fontOptionsPane = new FontOptionsTab(preferences);
        fontOptionsPane.setName(FONT_TAB);

        tabbedPanel.add(generalPrefs);
        tabbedPanel.add(fontOptionsPane);
        // The General tab is selected first, and the scroll layout keeps all tabs on one row
        // instead of wrapping them.
        tabbedPanel.setSelectedIndex(0);
        tabbedPanel.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(tabbedPanel);
        panel.setBorder(ViewDefaults.getTabbedPaneInsetsBorder());

        setLayout(new BorderLayout());
        add(panel);

        // Applied last, after both tabs are inside the panel, so the font change reaches the
        // components added above.
        View.changeFontStatic(panel, LAFSettings.getDialogFont());
    }

    //----------------------------------------------------------------------------------------------------------------
    private void loadPreferences()
    {
        generalPrefs.loadFrom(this.preferences);
        fontOptionsPane.loadFrom(this.preferences);
    }

    //----------------------------------------------------------------------------------------------------------------
    private void savePreferences()
    {
        // Each tab writes only its own fields: General writes three booleans and Font writes the
        // view font. The order therefore does not change the result.
        generalPrefs.saveTo(this.preferences);
        fontOptionsPane.saveTo(this.preferences);
    }

    //----------------------------------------------------------------------------------------------------------------
    @Override
    public boolean verifyDoClose()
    {
        // Closing is never blocked; there is no input to validate before OK or Cancel take effect.
        return true;
    }

    //----------------------------------------------------------------------------------------------------------------
    @Override
    public void doCancelClicked() {
        okButtonClicked = false;
    }

    //----------------------------------------------------------------------------------------------------------------
    @Override
    public void doOkClicked()
    {
        // The flag is set before saving, so it reads true even if a saveTo call throws.
        okButtonClicked = true;
        savePreferences();
    }

    //----------------------------------------------------------------------------------------------------------------
    public boolean getOkButtonClicked()
    {
        return okButtonClicked;
    }

    //----------------------------------------------------------------------------------------------------------------
    private static class GeneralTab extends JPanel {
        //------------------------------------------------------------------------------------------------------------
        JCheckBox displayAsRoots = new JCheckBox("Display option expire dates in root format in builder");
        JCheckBox hideCompleteSpreads = new JCheckBox("Hide completed spreads in Requested Spreads view");
        /**
         * The auto-remove option's wording spans two components: this check box text plus the
         * plain label below, which sits on a later row in the text column.
         */
        JCheckBox autoDeleteExpired = new JCheckBox("Auto-remove obsolete Spread symbols from the view when");
        JLabel autoDeleteExpired2 = new JLabel("any leg symbol is expired and no longer available");

        //------------------------------------------------------------------------------------------------------------
        public GeneralTab() {
            super();
            initComponents();
        }

        //------------------------------------------------------------------------------------------------------------
        //  This method is called from within the constructor to
        //  initialize the form.
        private void initComponents() {
            // Removing margin and border padding keeps each check box flush with its cell, so it
            // lines up with the separate label, which has no such padding.
            initRadioOrCheckBoxInsets(displayAsRoots);
            initRadioOrCheckBoxInsets(hideCompleteSpreads);
            initRadioOrCheckBoxInsets(autoDeleteExpired);

            // Column 2 is a fixed 22px indent, and the check boxes span columns 2 and 3, so the
            // label in column 3 starts under the check box text. Rows alternate content and 5dlu
            // gaps, except the 1dlu gap that keeps the two halves of the auto-remove text
            // together. The last row grows, which pushes the content to the top.
            JPanel panel = new JPanel(new FormLayout("5dlu, 22px, fill:default:grow, 5dlu",
            "5dlu, default, 5dlu, default, 5dlu, default, 1dlu, default, 5dlu:grow"));

            panel.add(displayAsRoots, cell.xyw(2, 2, 2, "L,C"));
            panel.add(hideCompleteSpreads, cell.xyw(2, 4, 2, "L,C"));
            panel.add(autoDeleteExpired, cell.xyw(2, 6, 2, "L,C"));
            panel.add(autoDeleteExpired2, cell.xy(3, 8, "L,C"));

            setLayout(new BorderLayout());
            add(panel, BorderLayout.CENTER);
        }

        //------------------------------------------------------------------------------------------------------------
        public void dispose() {
        }

        //------------------------------------------------------------------------------------------------------------
        public void loadFrom(UserSpreadPrefs prefs)
        {
            // Each check box maps to exactly one boolean in the preferences; saveTo writes the
            // same three back.
            displayAsRoots.setSelected(prefs.isDisplayAsRoots());
            hideCompleteSpreads.setSelected(prefs.isHideCompleteSpreads());
            autoDeleteExpired.setSelected(prefs.isDeleteSpreadIfExpiredLegs());
        }

        //------------------------------------------------------------------------------------------------------------
        public void saveTo(UserSpreadPrefs prefs)
        {
            prefs.setDisplayAsRoots(displayAsRoots.isSelected());
            prefs.setHideCompleteSpreads(hideCompleteSpreads.isSelected());
            prefs.setDeleteSpreadIfExpiredLegs(autoDeleteExpired.isSelected());
        }

    }

    //----------------------------------------------------------------------------------------------------------------
    private class FontOptionsTab extends JPanel
    {
        //------------------------------------------------------------------------------------------------------------
        private NFontPane fontOptionsPane = null;

        //------------------------------------------------------------------------------------------------------------
        public FontOptionsTab(UserSpreadPrefs prefs)
        {
            // One fill-and-grow cell at 2,2 with 5px margins on every side, so the font chooser
            // fills the tab.
            super(new FormLayout("5px, fill:default:grow, 5px", "5px, fill:default:grow, 5px"));

            // The chooser is built with the current view font; loadFrom sets the same font again
            // when the outer panel loads preferences.
            fontOptionsPane = new NFontPane(prefs.getViewFont());

            add(fontOptionsPane, "2,2");
            // The preferred size starts from a 400 by 400 base, passed through
            // ScaleUtil.deriveSize like the other sizes in this package.
            fontOptionsPane.setPreferredSize(new Dimension(ScaleUtil.deriveSize(400), ScaleUtil.deriveSize(400)));
        }

        //------------------------------------------------------------------------------------------------------------
        public void dispose()
        {
            fontOptionsPane.dispose();
        }

        //------------------------------------------------------------------------------------------------------------
        public void loadFrom(UserSpreadPrefs prefs)
        {
            fontOptionsPane.setSelectedFont(prefs.getViewFont());
        }

        //------------------------------------------------------------------------------------------------------------
        public void saveTo(UserSpreadPrefs prefs)
        {
            // Whatever font the chooser currently holds replaces the preferences' view font.
            prefs.setViewFont(fontOptionsPane.getSelectedFont());
        }


    }

    //------------------------------------------------------------------------------------------------------------
    public static void initRadioOrCheckBoxInsets(AbstractButton radioOrCheckBox) {
        // Strips both margin and border padding from the given button; GeneralTab applies it to
        // its three check boxes.
        NSwingUtils.setMargin(radioOrCheckBox, new Insets(0, 0, 0, 0));
        radioOrCheckBox.setBorder(BorderFactory.createEmptyBorder());
    }
}
