/*
 * Edits and stores the strategy graph's display preferences, which are three colours, a
 * curved-line flag and two fonts, plus a trading group. The static preferences object is loaded
 * lazily from the master user's settings collection 0 under AG_PREFERENCES. The static getters
 * read from it and fall back to defaults when a key is missing. The constructor copies stored
 * values into the two tab panes. OK writes the panes' values back and saves them, while Restore
 * Defaults deletes the stored setting and resets the panes without saving. Both OK and Cancel save
 * the trading group under its own settings entry.
 */
package com.rentazo.fa.view.algoGenetics;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.AlgoGeneticsLangBundle;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.ColorSchemePane;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.common.ui.SettingsPanel;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.ScaleUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

public class AGPreferencesDialog extends SettingsPanel
{
    private static final String AG_PREFERENCES = "AG_PREFERENCES";

    protected static ResourceHandler theStringBundle = Resource.getResource(AlgoGeneticsLangBundle.class);

    private static final String GENERAL_TAB_STRING = theStringBundle.getString("AGPD_GeneralTabString");
    private static final String FONT_TAB_STRING = theStringBundle.getString("AGPD_FontTabString");

    private static final String PREFERENCES_STRING = theStringBundle.getString("AGPD_TitleString");

    protected NTabbedPane tabbedPane = new NTabbedPane();
    protected boolean okButtonClicked = false;

    protected AGGeneralPrefsPane generalPrefsPane;
    protected AGFontPane fontOptionsPane;
    protected ColorSchemePane colorSchemePane;

    /**
     * A cache shared by every instance and by the static getters; null means it will be reloaded
     * on the next getPreferences call.
     */
    private static SettingsData preferences = null;

    public static final String TRUE_COLOR_LID = "TrueColor";
    public static final String FALSE_COLOR_LID = "FalseColor";
    public static final String NEUTRAL_COLOR_LID = "NeutralColor";
    public static final String CURVED_LINE_STYLE_LID = "CurvedLineStyle";
    public static final String GRAPH_FONT_LID = "GraphFont";
    public static final String PROPERTIES_FONT_LID = "PropertiesFont";

    /**
     * Colours are stored as packed ints from getRGB, e.g. (67,177,114) is stored as 0xFF43B172,
     * and new Color(int) reads back the same opaque colour.
     */
    private static final Color defaultTrueColor = new Color(67, 177, 114);
    private static final Color defaultFalseColor = new Color(177, 67, 75);
    private static final Color defaultNeutralColor = new Color(104, 136, 183);
    private static final boolean defaultCurvedLineStyle = false;

    /**
     * Both default fonts are the application default font at size 10, scaled through ScaleUtil.
     */
    private static final Font defaultGraphFont = FontList.getDefaultFont().deriveFont(ScaleUtil.deriveSizeFloat(10));
    private static final Font defaultPropertiesFont = FontList.getDefaultFont().deriveFont(ScaleUtil.deriveSizeFloat(10));

    /**
     * Start at the defaults and are overwritten in the constructor from the stored values; the
     * colour and curve getters use them as their fallbacks.
     */
    private static Color trueColor = defaultTrueColor;
    private static Color falseColor = defaultFalseColor;
    private static Color neutralColor = defaultNeutralColor;
    private static boolean isCurvedLineStyle = defaultCurvedLineStyle;
    private static Font graphFont = defaultGraphFont;
    private static Font propertiesFont = defaultPropertiesFont;

    public AGPreferencesDialog(AGView agView)
    {
        setLayout(new BorderLayout());
        JPanel infoPanel = new JPanel();
        infoPanel.setLayout(new BorderLayout());

        // Each value falls back to its default when the key is not stored, so a fresh user sees
        // the default colours and fonts.
        trueColor = new Color(getPreferences().getInt(TRUE_COLOR_LID, defaultTrueColor.getRGB()));
        falseColor = new Color(getPreferences().getInt(FALSE_COLOR_LID, defaultFalseColor.getRGB()));
        neutralColor = new Color(getPreferences().getInt(NEUTRAL_COLOR_LID, defaultNeutralColor.getRGB()));
        isCurvedLineStyle = getPreferences().getBoolean(CURVED_LINE_STYLE_LID, defaultCurvedLineStyle);
        graphFont = getPreferences().getFont(GRAPH_FONT_LID, defaultGraphFont);
        propertiesFont = getPreferences().getFont(PROPERTIES_FONT_LID, defaultPropertiesFont);

        // General Options
        generalPrefsPane = new AGGeneralPrefsPane(trueColor, falseColor, neutralColor, isCurvedLineStyle);
        tabbedPane.add(GENERAL_TAB_STRING, generalPrefsPane);

// Font Options
        fontOptionsPane = new AGFontPane(graphFont, propertiesFont);
        tabbedPane.add(FONT_TAB_STRING, fontOptionsPane);

        setTitle(PREFERENCES_STRING);

        tabbedPane.setChildrenOpaque(false);
        infoPanel.add(tabbedPane, BorderLayout.CENTER);
        add(infoPanel, BorderLayout.CENTER);
        final JButton btnRestore = new JButton(theStringBundle.getString("AGPD_RestoreDefaults"));
        final JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));

        btnPanel.add(btnRestore);
        add(btnPanel, BorderLayout.SOUTH);

        // Only deletes the stored setting and resets the panes; new values are written only if OK
        // is pressed afterwards.
        btnRestore.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
// remove any stored preferences

                if (preferences != null)
                {
                    UserData.getMasterUser().deleteSetting(preferences);
                    // Clearing the cache makes the next getPreferences go back to the master
                    // user's settings collection instead of reusing the deleted object.
                    preferences = null;
                }
                generalPrefsPane.setTrueColor(defaultTrueColor);
                generalPrefsPane.setFalseColor(defaultFalseColor);
                generalPrefsPane.setNeutralColor(defaultNeutralColor);
                generalPrefsPane.setCurvedLineStyle(defaultCurvedLineStyle);
                fontOptionsPane.setGraphFont(defaultGraphFont);
                fontOptionsPane.setPropertiesFont(defaultPropertiesFont);

                generalPrefsPane.repaint();
                fontOptionsPane.repaint();
            }
        });
    }

    /**
     * Writes the size first and then one key per entry, e.g. a group [A, B] becomes
     * TradingGroupSize=2, TradingGroup0=A, TradingGroup1=B, along with TradingGroupDelay. Nothing
     * is saved when there is no master user.
     */
    public void saveTradingGroup()
    {
        DataSource userData = UserData.getMasterUser();
        if (userData != null)
        {
            SettingsData sd = new SettingsData(20, "TradingGroup");
            int tradingGroupSize = getTradingGroup().size();
            sd.putInt("TradingGroupSize", tradingGroupSize);
            for (int i = 0; i < tradingGroupSize; i++)
            {
                sd.put("TradingGroup" + i, getTradingGroup().get(i));
            }
            sd.putInt("TradingGroupDelay", getTradingGroupDelay());

            userData.saveSetting(sd);
        }
    }

    public boolean getOkButtonClicked()
    {
        return okButtonClicked;
    }

    /**
     * Falls back to the field set by the last constructor run, or to the default if no dialog has
     * been built yet.
     */
    public static Color getTrueColor()
    {
        return new Color(getPreferences().getInt(TRUE_COLOR_LID, trueColor.getRGB()));
    }

    public static Color getFalseColor()
    {
        return new Color(getPreferences().getInt(FALSE_COLOR_LID, falseColor.getRGB()));
    }

    public static Color getNeutralColor()
    {
        return new Color(getPreferences().getInt(NEUTRAL_COLOR_LID, neutralColor.getRGB()));
    }

    public static boolean isCurvedLineStyle()
    {
        return getPreferences().getBoolean(CURVED_LINE_STYLE_LID, isCurvedLineStyle);
    }

    public List<String> getTradingGroup()
    {
        return generalPrefsPane.getTradingGroup();
    }

    public int getTradingGroupDelay()
    {
        return generalPrefsPane.getTradingGroupDelay();
    }

    /**
     * Unlike the colours, the font getters fall back to the fixed defaults, not to the fields
     * loaded in the constructor.
     */
    public static Font getGraphFont()
    {
        return getPreferences().getFont(GRAPH_FONT_LID, defaultGraphFont);
    }


    public static Font getPropertiesFont()
    {
        return getPreferences().getFont(PROPERTIES_FONT_LID, defaultPropertiesFont);
    }

    public ColorScheme getColorScheme()
    {
        return colorSchemePane.getSelectedColorScheme();
    }

// Managed method of user-changeable settings.

    @Override
    public void dispose()
    {
        // Only hides the panel, so the same instance and its panes can be shown again.
        this.setVisible(false);
    }
    @Override
    public void doCancelClicked()
    {
        okButtonClicked = false;
        // The trading group is saved even on cancel, while the colour and font changes are
        // dropped.
        saveTradingGroup();
        generalPrefsPane.close();
    }

    @Override
    public void doOkClicked()
    {
// update our trading group and graph options

        okButtonClicked = true;

        saveTradingGroup();
        // This local shadows the static field; getPreferences fills the cache, so the values below
        // update the shared object the static getters read.
        SettingsData preferences = getPreferences();
        if (preferences == null)
        {
            preferences = new SettingsData(0, AG_PREFERENCES);
            setPreferences(preferences);
        }
        preferences.putInt(TRUE_COLOR_LID, generalPrefsPane.getTrueColor().getRGB());
        preferences.putInt(FALSE_COLOR_LID, generalPrefsPane.getFalseColor().getRGB());
        preferences.putInt(NEUTRAL_COLOR_LID, generalPrefsPane.getNeutralColor().getRGB());
        preferences.putBoolean(CURVED_LINE_STYLE_LID, generalPrefsPane.isCurvedLineStyle());
        preferences.putFont(GRAPH_FONT_LID, fontOptionsPane.getGraphFont());
        preferences.putFont(PROPERTIES_FONT_LID, fontOptionsPane.getPropertiesFont());
        // Saving the whole settings object stores all six keys together under AG_PREFERENCES.
        UserData.getMasterUser().saveSetting(preferences);

        generalPrefsPane.close();
    }

    /**
     * Synchronized so that concurrent first calls create only one cached object. A newly created
     * object is not saved until OK is pressed.
     */
    public static synchronized SettingsData getPreferences()
    {
        if (preferences == null)
        {
            SettingsCollection sc = UserData.getMasterUser().getSettingsCollection(0);
            preferences = sc.get(AG_PREFERENCES);
            if (preferences == null)
            {
                preferences = new SettingsData(0, AG_PREFERENCES);
            }
        }

        return preferences;
    }

    public static void setPreferences(SettingsData preferences)
    {
        AGPreferencesDialog.preferences = preferences;
    }

}
