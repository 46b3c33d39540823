package com.rentazo.fa.view.oe.fx;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.common.ui.NFontPane;
import com.rentazo.fa.view.common.ui.SettingsPanel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Preferences dialog content with a General tab for the default markup and a Font tab. The markup
 * values are stored per user under FX_TRADING_PREFERENCES and read back through the static
 * accessors.
 */
public class FxTradingPrefsPanel extends SettingsPanel {

    /**
     * Upper bound of the markup spinner. Its range is 0 to 50 in steps of 1.
     */
    private static final double MAX_MARKUP = 50;
    private static final String FX_TRADING_PREFERENCES = "FX_TRADING_PREFERENCES";
    public static final String USE_DEFAULT_MARKUP_LID = "UseDefaultMarkup";
    public static final String DEFAULT_MARKUP_LID = "DefaultMarkup";
    public static final String DEFAULT_MARKUP_TYPE_LID = "DefaultMarkupType";

    private static ResourceHandler resources = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());


    private static final String TITLE = "Fx Trading Preferences";
    private static final String GENERAL = "General";
    private static final String FONT = resources.getString("CFont_Font");

    private boolean okButtonClicked = false;

    private NFontPane fontOptionsPane;
    private Font selectedFont = null;
    private PreferencesPanel preferencesPanel;

    /**
     * Constructor for this object.
     *
     * @param view The view implementing this feature.
     */
    public FxTradingPrefsPanel(View view) {
        super();

        // Views other than FxTradingView pass a null font to the font pane.
        Font font = null;
        if (view instanceof FxTradingView) {
            font = ((FxTradingView) view).getFont();
        }

        setTitle(TITLE);
        setupPanels(font);
        // The current font is kept until OK, so cancelling leaves getSelectedFont unchanged.
        selectedFont = font;
    }

    /**
     * Setup all tabbed panels and arrange the GUI components on this instance
     *
     * @param inFont Font currently in affect.
     */
    private void setupPanels(Font inFont) {
        NTabbedPane tabbedPane = new NTabbedPane();

        //preferences panel control for all Fx Trading layouts
        preferencesPanel = new PreferencesPanel();
        tabbedPane.add(GENERAL, preferencesPanel);

        fontOptionsPane = new NFontPane(inFont);
        tabbedPane.add(FONT, fontOptionsPane);
        tabbedPane.setChildrenOpaque(false);

        setLayout(new BorderLayout());
        add(tabbedPane);

        // change font after initializing using system default ui font
        View.changeFontStatic(this, LAFSettings.getDialogFont());
    }

    public boolean verifyDoClose() {
        return true;
    }

    /**
     * Free resources.
     */
    public void dispose() {
    }

    /**
     * Call this method to close settings dialog.
     */
    public void doCancelClicked() {
        okButtonClicked = false;
    }

    /**
     * Call this method to close settings dialog.
     */
    public void doOkClicked() {
        okButtonClicked = true;
        // The font is read from the pane only on OK.
        selectedFont = fontOptionsPane.getSelectedFont();
        savePreferences();
    }

    /**
     * Has user clicked OK? Cancel otherwise.
     */
    public boolean getOkButtonClicked() {
        return okButtonClicked;
    }

    /**
     * Retrieves SettingsData object used to store Fx Trading preferences.
     *
     * @return SettingsData object associated with FxTradingPrefsPanel
     */
    private static synchronized SettingsData getPreferences() {
        // retrieve preferences from the user
        SettingsCollection sc = UserData.getMasterUser().getSettingsCollection(0);
        // Settings that were never saved come back as a fresh object. Its reads return the
        // defaults, false and 0.0, until savePreferences stores it.
        SettingsData preferences = sc.get(FX_TRADING_PREFERENCES);

        // Create the settings if none exist yet.
        if (preferences == null) {
            preferences = new SettingsData(0, FX_TRADING_PREFERENCES);
        }
        return preferences;
    }//end getPreferences


    /**
     * Saves the Fx Trading preferences.
     */
    private void savePreferences() {

        SettingsData preferences = getPreferences();

        if (preferences == null) {
            preferences = new SettingsData(0, FX_TRADING_PREFERENCES);
        }

        preferences.putBoolean(USE_DEFAULT_MARKUP_LID, preferencesPanel.useDefaultMarkupCheckBox.isSelected());
        // A SpinnerNumberModel built from a double holds Double values, which is why this cast
        // holds. Both values are saved even while the spinner is disabled.
        preferences.putDouble(DEFAULT_MARKUP_LID, ((Double) preferencesPanel.spnDefaultMarkup.getValue()).doubleValue());
        // The font is stored in the same settings object as the markup values.
        preferences.putFont(".font", selectedFont);
        UserData.getMasterUser().saveSetting(preferences);

    }

    /** returns the new selected font */
    public Font getSelectedFont() {
        return selectedFont;
    }


    /** returns the current value of the "use default markup" tag. */
    public static boolean useDefaultMarkup() {
        Boolean b = getPreferences().getBoolean(USE_DEFAULT_MARKUP_LID, false);
        return b.booleanValue();
    }
    /** returns the current value of the default markup amount. */
    public static Double getDefaultMarkup() {
        return getPreferences().getDouble(DEFAULT_MARKUP_LID, 0.0);
    }
    /** returns the current value of the default markup type. */
    public static String getDefaultMarkupType() {
        // Always returns the first markup type, whatever is stored in the settings.
        return FxAllocation.MARK_UP_TYPES[0];
    }


    class PreferencesPanel extends JPanel {
        /**
         * Starts from the stored markup. SpinnerNumberModel throws IllegalArgumentException if
         * that value lies outside 0 to 50.
         */
        JSpinner spnDefaultMarkup = new JSpinner(new SpinnerNumberModel(getDefaultMarkup().doubleValue(),
                0, MAX_MARKUP, 1));
        JLabel lblMarkupType = new JLabel(FxAllocation.MARK_UP_TYPES[0]);
        JPanel markupPanel;
        JCheckBox useDefaultMarkupCheckBox;
        public PreferencesPanel() {
            CellConstraints cc = new CellConstraints();
            // The growing gaps on both sides centre the label and value columns. Row 2 holds the
            // markup amount and row 4 holds the type.
            String colSpec = "2dlu:grow, default, 2dlu, default, 2dlu:grow";
            String rowSpec = "2dlu, default, 2dlu, default, 2dlu:grow";
            markupPanel  = new JPanel(new FormLayout(colSpec,rowSpec));
            markupPanel.add(new JLabel("Default Markup:"), cc.xy(2, 2));
            markupPanel.add(spnDefaultMarkup, cc.xy(4,2));
            markupPanel.add(new JLabel("Type:"), cc.xy(2,4));
            markupPanel.add(lblMarkupType, cc.xy(4,4));
            markupPanel.setBorder(ViewUtil.getTitleBorder("Markup"));

            useDefaultMarkupCheckBox = new JCheckBox("Use Default Markup");
            final boolean useDefaults = useDefaultMarkup();
            useDefaultMarkupCheckBox.setSelected(useDefaults);
            // The spinner is enabled only while the checkbox is selected. The listener below keeps
            // the two in step.
            spnDefaultMarkup.setEnabled(useDefaults);

            setLayout(new BorderLayout());
            add(useDefaultMarkupCheckBox, BorderLayout.NORTH);
            add(markupPanel, BorderLayout.CENTER);

            useDefaultMarkupCheckBox.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent evt) {
                    spnDefaultMarkup.setEnabled(useDefaultMarkupCheckBox.isSelected());
                }
            });

            // component names
            spnDefaultMarkup.setName("spinner.fx.default.markup");
            useDefaultMarkupCheckBox.setName("checkbox.fx.default.markup");
        }

    }

}
