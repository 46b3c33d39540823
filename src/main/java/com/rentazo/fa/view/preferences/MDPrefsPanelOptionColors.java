/*
 * Builds the preferences panel of six checkboxes that choose which option fields are drawn in
 * option-type colours: five options-view fields and one box covering the ticket's expiration-date
 * and strike fields. load() copies the shared default OptionTypeFieldColorPrefs into the boxes.
 * save() builds a fresh prefs object from the boxes and makes it the default. It also writes the
 * object into the master user's "MarketDataPreferences" settings and posts
 * OPTION_DISPLAY_SETTINGS_EVENT carrying those settings. cancel() does nothing.
 */
package com.rentazo.fa.view.preferences;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oc.OptionTypeFieldColorPrefs;
import com.rentazo.fa.event.OptionDisplaySettingsEvent;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.OCOptionsDialogBundle;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;

import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Preferences panel for choosing which option fields are drawn in the option
 * type colors.
 */
public class MDPrefsPanelOptionColors extends PreferencePanel
{
    /**
     * The same entry name that MDPrefsPanelGeneral reads and writes, so both panels store into one
     * SettingsData.
     */
    public static final String MD_PREF_SETTINGS = "MarketDataPreferences";

    public static final String MIGRATED_KEY = "OptionSettings.migrated-v7.3";

    public static final String OPTION_TYPES_KEY = "OptionSettings.optionTypes";

    public static final String EXERCISE_TYPES_KEY = "OptionSettings.exerciseTypes";

    public static final String CENTERS_MASK_KEY = "OptionSettings.centersMask";

    private static final ResourceHandler theStringBundle = Resource.getResource(OCOptionsDialogBundle.class);

    private static final String OPTION_TYPES_STRING = theStringBundle.getString("OCOPOptionTypeString");

    private static final String EXERCISE_STYLE_TITLE = theStringBundle.getString("OCOPExerciseStyle");

    private static final String EXERCISE_STYLE_AMERICAN_ONLY = theStringBundle.getString("OCOPExerciseStyleAmerican");

    private static final String EXERCISE_STYLE_EUROPEAN_ONLY = theStringBundle.getString("OCOPExerciseStyleEuropean");

    private static final String EXERCISE_STYLE_BOTH = theStringBundle.getString("OCOPExerciseStyleBoth");

    private static final String EXCHANGES_STRING = theStringBundle.getString("OCOPExchangesString");

    private static final String OPTION_TYPE_COLOR_FIELDS = theStringBundle.getString("OCOPOptionTypeFieldColors");

    // variables declaration
    private OptionFieldColorPanel optionFieldColorPanel;

    /**
     * Constructor
     */
    public MDPrefsPanelOptionColors()
    {
        initComponents();
        initPreferenceSearchTags();
        // Applied after initComponents, once the child panel has been added.
        View.changeFontStatic(this, LAFSettings.getDialogFont()); // reset font on panel
    }

    /**
     * Loads outside values into the panel
     */
    public void load()
    {
        // Reads the in-memory default prefs, not the stored SettingsData.
        OptionTypeFieldColorPrefs optionTypeFieldColorPrefs = OptionTypeFieldColorPrefs.getDefaultPrefs();
        optionFieldColorPanel.loadFrom(optionTypeFieldColorPrefs);
    }

    /**
     * Saves changes made in the panel back to the outside world
     *
     * @return success boolean for saving
     */
    public boolean save()
    {
        // A new object is filled rather than the current default being changed, so setDefaultPrefs
        // swaps the whole default in one step.
        OptionTypeFieldColorPrefs optionTypeFieldColorPrefs = new OptionTypeFieldColorPrefs();
        optionFieldColorPanel.saveTo(optionTypeFieldColorPrefs);
        OptionTypeFieldColorPrefs.setDefaultPrefs(optionTypeFieldColorPrefs);
        saveSettings(optionTypeFieldColorPrefs);
        return true;
    }

    /**
     * Saves the given preferences into the market data settings and posts an
     * option display settings event.
     *
     * @param _optionTypeFieldColorPrefs
     */
    private static void saveSettings(final OptionTypeFieldColorPrefs _optionTypeFieldColorPrefs)
    {
        // Obtain an existing or create a new one
        SettingsData mdPrefSettings = null;
        // Requires UserData.getMasterUser() to be non-null, since it is dereferenced here without
        // a check.
        final SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
        if (settingsCollection != null)
        {
            mdPrefSettings = settingsCollection.get(MDPrefsPanelOptionColors.MD_PREF_SETTINGS);
        }
        if (mdPrefSettings == null)
        {
            // Creates the entry when the collection is missing or has none, so the prefs always
            // have a target.
            mdPrefSettings = SettingsData.createSettings(0, MDPrefsPanelOptionColors.MD_PREF_SETTINGS, true);
        }
        if (mdPrefSettings != null)
        {
            // With null prefs, the existing settings are still saved and the event is still
            // posted, unchanged.
            if (_optionTypeFieldColorPrefs != null)
            {
                _optionTypeFieldColorPrefs.saveTo(mdPrefSettings);
            }
            // save it
            UserData.getMasterUser().saveSetting(mdPrefSettings);
        }
        // Obtains the producer for this event name before posting to it.
        EventRegistry.getProducer("OPTION_DISPLAY_SETTINGS_EVENT", true);
        // Listeners receive the same SettingsData that was just saved.
        EventRegistry.postEvent("OPTION_DISPLAY_SETTINGS_EVENT", new OptionDisplaySettingsEvent(mdPrefSettings));
    }

    public void cancel()
    {
    }

    /**
     * Initializes the components.
     */
    private void initComponents()
    {
        optionFieldColorPanel = new OptionFieldColorPanel();

        CellConstraints cell = new CellConstraints();

        // The growing second row absorbs spare height, keeping the colour panel at the top.
        JPanel displayPanel = new JPanel(new FormLayout("fill:default:grow", "default, 10px:grow"));
        displayPanel.add(optionFieldColorPanel, cell.xy(1, 1));

        // The grow weights 20 and 80 place the content near the top, with most spare height below
        // it.
        this.setLayout(new FormLayout("5px:grow, fill:default:grow, 5px:grow", "10px:grow(20), default, 10px:grow(80)"));
        this.add(displayPanel, cell.xy(2, 2));

    }

    /**
     * Zeroes only the margin; unlike the general panel, the button borders stay.
     */
    private static void initRadioOrCheckBox(AbstractButton radioOrCheck)
    {
        NSwingUtils.setMargin(radioOrCheck, new Insets(0, 0, 0, 0));
    }

    // This inner class represents a section of the Display panel.
    // In this case just the color-related checkboxes.
    private static class OptionFieldColorPanel extends JPanel
    {
        private final JCheckBox useSymbol = new JCheckBox("Symbol");

        private final JCheckBox useSymbolDisplay = new JCheckBox("Symbol Display");

        private final JCheckBox useExchDesc = new JCheckBox("Exchange Description");

        private final JCheckBox useOptionType = new JCheckBox("Option Type");

        private final JCheckBox useExpireDate = new JCheckBox("Expire date");

        /**
         * Has empty text; its caption is the two labels in column 6, which lets the caption span
         * two lines.
         */
        private final JCheckBox optionTicketFields = new JCheckBox("");

        private final JLabel optionTicketText1 = new JLabel("Expiration Date (if showing Root format)");

        private final JLabel optionTicketText2 = new JLabel("and Strike Price Field");

        public OptionFieldColorPanel()
        {
            final JLabel optionsViewLabel = new JLabel("Options View Fields");
            final JLabel optionsTicketLabel = new JLabel("Options Ticket Fields");
            final JLabel colorsHelp = new JLabel("( Option Type Colors are configured in Themes )");

            initRadioOrCheckBox(useSymbol);
            initRadioOrCheckBox(useSymbolDisplay);
            initRadioOrCheckBox(useExchDesc);
            initRadioOrCheckBox(useOptionType);
            initRadioOrCheckBox(useExpireDate);
            initRadioOrCheckBox(optionTicketFields);

            CellConstraints cell = new CellConstraints();
            // The spacer column between the checkbox and its labels is as wide as the checkbox's
            // own icon-text gap, so the labels sit where the checkbox text would.
            final int gap = optionTicketFields.getIconTextGap();
            // Column 2 holds the view fields; columns 4 and 6 hold the ticket checkbox and its
            // labels. The even rows 4 to 12 hold the boxes with 1dlu gaps between them, and row 14
            // holds the help line.
            final FormLayout layout = new FormLayout("5dlu, left:pref:grow, 20dlu, default, " + gap + "px, left:pref:grow, 5dlu",
                    "5dlu, default, 5dlu, default, 1dlu, default, 1dlu, default, 1dlu, default, 1dlu, default, 5dlu, default, 5dlu");
            this.setLayout(layout);
            this.add(optionsViewLabel, cell.xy(2, 2));
            this.add(useSymbol, cell.xy(2, 4));
            this.add(useSymbolDisplay, cell.xy(2, 6));
            this.add(useExchDesc, cell.xy(2, 8));
            this.add(useOptionType, cell.xy(2, 10));
            this.add(useExpireDate, cell.xy(2, 12));
            // Spans columns 4 to 6 so the heading sits above both the checkbox and its caption
            // labels.
            this.add(optionsTicketLabel, cell.xyw(4, 2, 3));
            this.add(optionTicketFields, cell.xy(4, 4));
            this.add(optionTicketText1, cell.xy(6, 4));
            this.add(optionTicketText2, cell.xy(6, 6));

            // Spans columns 2 to 6 and is centred both ways beneath both groups.
            this.add(colorsHelp, cell.xyw(2, 14, 5, "C,C"));

            this.setBorder(ViewDefaults.getTitleBorder(OPTION_TYPE_COLOR_FIELDS));

            // Set component name for tests.
            addComponentNames();
        }

        private void addComponentNames()
        {
            // Set component name for tests.
            useSymbol.setName("field.optionTypeColor.symbol");
            useSymbolDisplay.setName("field.optionTypeColor.symbolDisplay");
            useExchDesc.setName("field.optionTypeColor.exchDesc");
            useOptionType.setName("field.optionTypeColor.optionType");
            useExpireDate.setName("field.optionTypeColor.expireDate");
            optionTicketFields.setName("field.optionTypeColor.optionTicket");
        }

        /**
         * The argument must be non-null; each box mirrors one flag.
         */
        public void loadFrom(final OptionTypeFieldColorPrefs _optionTypeFieldColorPrefs)
        {
            useSymbol.setSelected(_optionTypeFieldColorPrefs.isColorSymbolField());
            useSymbolDisplay.setSelected(_optionTypeFieldColorPrefs.isColorSymbolDisplayField());
            useExchDesc.setSelected(_optionTypeFieldColorPrefs.isColorExchDescField());
            useOptionType.setSelected(_optionTypeFieldColorPrefs.isColorOptionTypeField());
            useExpireDate.setSelected(_optionTypeFieldColorPrefs.isColorExpireDateField());
            optionTicketFields.setSelected(_optionTypeFieldColorPrefs.isColorOptionTicketFields());
        }

        public boolean saveTo(final OptionTypeFieldColorPrefs _optionTypeFieldColorPrefs)
        {
            // Clearing first leaves the object holding only the six flags set below; the method
            // always returns true.
            _optionTypeFieldColorPrefs.clearAll(); // clear out old results
            _optionTypeFieldColorPrefs.setColorSymbolField(useSymbol.isSelected());
            _optionTypeFieldColorPrefs.setColorSymbolDisplayField(useSymbolDisplay.isSelected());
            _optionTypeFieldColorPrefs.setColorExchDescField(useExchDesc.isSelected());
            _optionTypeFieldColorPrefs.setColorOptionTypeField(useOptionType.isSelected());
            _optionTypeFieldColorPrefs.setColorExpireDateField(useExpireDate.isSelected());
            _optionTypeFieldColorPrefs.setColorOptionTicketFields(optionTicketFields.isSelected());
            return true;
        }

    }
}
