/*
 * Edits the color-pack preferences: which quote fields get color-pack colors, and whether coloring
 * covers all futures roots/issuers or only those in an embedded issuer table. The values live in
 * the master user's COLOR_PACK_SETTINGS entry. load reads them and save writes them, and save then
 * posts a ColorPackSettingsEvent carrying the saved settings. The colorAllFutures flag is shared
 * by load, save and the radio-button listeners. Construction order matters: the issuer table must
 * exist before load runs, and load runs inside checkBoxPanel so that the radio buttons built
 * afterwards start from the stored value.
 */
package com.rentazo.fa.view.preferences;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.event.ColorPackSettingsEvent;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.qw.IssuerTableView;

import java.awt.BorderLayout;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class MDColorPacks extends PreferencePanel
{
    private JCheckBox symbol;
    private JCheckBox exchangeDescription;
    private JCheckBox description;
    private JCheckBox expireDate;
    /**
     * Created in the constructor before initComponents, because the load call made while building
     * the check boxes hands settings to this view.
     */
    private final IssuerTableView issuerTableView;
    private final String FIELD_SELECT = "Apply Color Pack colors to the following fields";
    private final String USE_COLOR_PACKS = "Apply Color Packs for:";
    /**
     * True means every futures root/issuer is colored and the issuer table is disabled; false
     * limits coloring to the table's entries.
     */
    private boolean colorAllFutures;

    public MDColorPacks()
    {
        issuerTableView = new IssuerTableView();
        initComponents();
        initPreferenceSearchTags();

        View.changeFontStatic(this, LAFSettings.getDialogFont());
    }

    private void initComponents()
    {
        final JPanel contentPanel = new JPanel(new FormLayout("5px:grow, fill:default, 5px:grow",
                "10px, default, 10px, fill:default:grow, 10px:grow"));

        // The check-box panel must be built first: it calls load, which sets colorAllFutures
        // before createRadioButtonGroup reads it.
        contentPanel.add(checkBoxPanel(), "2,2");
        contentPanel.add(createRadioButtonGroup(), "2,4");

        this.setLayout(new BorderLayout());
        this.add(contentPanel, BorderLayout.CENTER);
    }

    public void load()
    {
        SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);

        SettingsData settings = settingsCollection.get("COLOR_PACK_SETTINGS");
        // With no stored entry the controls keep their current state, which on first use is all
        // boxes unchecked and colorAllFutures false.
        if (settings != null)
        {
            symbol.setSelected(settings.getBoolean("ColorSymbol", false));
            exchangeDescription.setSelected(settings.getBoolean("ColorExchangeDescription", false));
            description.setSelected(settings.getBoolean("ColorDescription", false));
            expireDate.setSelected(settings.getBoolean("ColorExpireDate", false));
            issuerTableView.loadSettings(settings);
            colorAllFutures = settings.getBoolean("ColorAllFutures", false);
        }
    }

    public boolean save()
    {
        SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
        SettingsData settings = settingsCollection.get("COLOR_PACK_SETTINGS");
        // The first save creates the entry so later loads find it.
        if (settings == null)
            settings = SettingsData.createSettings(0, "COLOR_PACK_SETTINGS", true);

        settings.putBoolean("ColorSymbol", symbol.isSelected());
        settings.putBoolean("ColorExchangeDescription", exchangeDescription.isSelected());
        settings.putBoolean("ColorDescription", description.isSelected());
        settings.putBoolean("ColorExpireDate", expireDate.isSelected());
        settings.put("UseIssuers", issuerTableView.saveSettings());
        settings.putBoolean("ColorAllFutures", colorAllFutures);

        UserData.getMasterUser().saveSetting(settings);

        // Gets the producer for the color-pack event channel, passing true, before posting the
        // event that carries the saved settings.
        EventRegistry.getProducer("COLOR_PACK_SETTINGS_EVENT", true);
        EventRegistry.postEvent("COLOR_PACK_SETTINGS_EVENT", new ColorPackSettingsEvent(settings));

        // Always returns true, so this panel never stops the dialog's save chain.
        return true;
    }

    /**
     * Does nothing; values are only written by save, so there is nothing to revert.
     */
    public void cancel()
    {

    }

    private JPanel checkBoxPanel()
    {
        final JPanel panel = new JPanel(new FormLayout("default", "default, default, default, default"));
        symbol = new JCheckBox("Symbol");
        exchangeDescription = new JCheckBox("Exchange Description");
        description = new JCheckBox("Description");
        expireDate = new JCheckBox("ExpireDate");
        // Called only after all four check boxes exist, since load sets their selection.
        load();

        panel.add(symbol, "1,1");
        panel.add(exchangeDescription, "1,2");
        panel.add(description, "1,3");
        panel.add(expireDate, "1,4");
        panel.setBorder(ViewDefaults.getTitleBorder(FIELD_SELECT));

        return panel;
    }

    private JPanel createRadioButtonGroup()
    {
        final ButtonGroup buttonGroup = new ButtonGroup();
        final JRadioButton useAllFutures = new JRadioButton("All Futures Roots / Issuers", colorAllFutures);
        final JRadioButton useOnlyFuturesBelow = new JRadioButton("Only the following Futures Roots / Issuers:",
                !colorAllFutures);
        // Choosing all futures disables the issuer table and the other button re-enables it; the
        // ButtonGroup keeps only one selected.
        useAllFutures.addActionListener(e -> {
            colorAllFutures = true;
            issuerTableView.enableButtonsAndTable(false);
        });
        useOnlyFuturesBelow.addActionListener(e -> {
            colorAllFutures = false;
            issuerTableView.enableButtonsAndTable(true);
        });

        // The initial table state is matched to the stored flag, since no action event fires for
        // the selection set in the buttons' constructors.
        issuerTableView.enableButtonsAndTable(!colorAllFutures);
        buttonGroup.add(useAllFutures);
        buttonGroup.add(useOnlyFuturesBelow);

        final CellConstraints cellConstraints = new CellConstraints();
        final JPanel panel =
                new JPanel(new FormLayout("left:default:grow", "default, default, 5px, fill:default:grow"));
        panel.add(useAllFutures, cellConstraints.xy(1, 1));
        panel.add(useOnlyFuturesBelow, cellConstraints.xy(1, 2));
        panel.add(issuerTableView, cellConstraints.xy(1, 4, "f,f"));
        panel.setBorder(ViewDefaults.getTitleBorder(USE_COLOR_PACKS));

        return panel;
    }
}
