/*
 * Edits ten color packs, each a background and a foreground color, stored in the master user's
 * COLOR_PACK_SETTINGS record under keys such as "Color3B" and "Color3F" rather than in a theme.
 * The constructor reads that record, or starts a new one, builds twenty chooser buttons from it
 * and lays them out in a grid. Apply writes the buttons back and saves the record, and Apply
 * Defaults resets the buttons first. ThemeEditor.saveTo also calls save.
 */
package com.rentazo.fa.view.laf.editor;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.colorpacks.ColorPackUtil;
import com.rentazo.fa.view.common.ui.NColorChooserButton;
import com.rentazo.fa.view.laf.LAFConstants;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ThemeEditorColorPacks extends JPanel implements LAFConstants {

    private final SettingsCollection settingsCollection;
    private final SettingsData settings;
    private final List<NColorChooserButton> buttonList;
    /**
     * Two buttons per pack, so ten packs give twenty.
     */
    private final int buttonListSize = 20;
    private final int numberOfPacks = 10;

    public ThemeEditorColorPacks() {
        settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
        // settings must be set before createButtonList runs, since that method reads it for each
        // button's starting color.
        settings = (settingsCollection.get("COLOR_PACK_SETTINGS") == null)
                ? new SettingsData(0, "COLOR_PACK_SETTINGS")
                : settingsCollection.get("COLOR_PACK_SETTINGS");
        buttonList = createButtonList();

        setLayout(new FormLayout("100dlu, default", "100dlu, default, default"));
        // The 100dlu first column and row leave an empty margin at the top left; the grid goes in
        // column 2, row 2 and the button panel below it in row 3.
        add(initComponents(), "2, 2");

        JButton applyButton = new JButton("Apply");
        applyButton.addActionListener(e -> {
            save();
        });

        JButton defaultButton = new JButton("Apply Defaults");
        defaultButton.addActionListener(e -> {
            resetDefaults();
        });

        JPanel buttonPanel = new JPanel();
        buttonPanel.add(applyButton);
        buttonPanel.add(defaultButton);

        add(buttonPanel, "2, 3");
    }

    private JPanel initComponents() {
        // Twelve rows: headings in row 1, row 2 left empty, and packs 1 to 10 in rows 3 to 12.
        JPanel panel = new JPanel(new FormLayout("default, default, 10dlu, default",
                "default, default, default, default, default, default, default, default, default, default, default, default"));

        JLabel empty = new JLabel(" ");
        JLabel background = new JLabel("Background");
        JLabel foreground = new JLabel("Foreground");

        panel.add(empty, "1, 1");
        panel.add(background, "2, 1");
        panel.add(foreground, "4, 1");

        addButtons(panel);
        return panel;
    }

    private void addButtons(JPanel panel) {
        // background and foreground buttons alternate in the list, one pair per pack
        for (int i = 0; i < buttonListSize; i++) {
            // Only even indexes start a row, with index i as the background and i+1 as the
            // foreground; for i = 4, pack 3 goes in row 5 with buttons 4 and 5.
            if ((i % 2) == 0) {
                int pack = (i / 2) + 1;
                int row = pack + 2;
                panel.add(new JLabel("Color Pack " + pack), "1," + row);
                panel.add(buttonList.get(i), "2," + row);
                panel.add(buttonList.get(i + 1), "4," + row);
            }
        }
    }

    private List<NColorChooserButton> createButtonList() {
        List<NColorChooserButton> buttonList = new ArrayList<NColorChooserButton>(buttonListSize);
        if (settings != null) {
            for (int i = 1; i < (numberOfPacks + 1); i++) {
                // Keys are "Color", then the 1-based pack number, then B or F; the pack's
                // ColorPackUtil default and black are passed as the values to use when the key is
                // absent.
                NColorChooserButton backgroundButton = new NColorChooserButton(settings.getColor("Color" + i + 'B', ColorPackUtil.getDefaultColor(i)));
                NColorChooserButton foregroundButton = new NColorChooserButton(settings.getColor("Color" + i + 'F', Color.BLACK));
                buttonList.add(backgroundButton);
                buttonList.add(foregroundButton);
            }
        } else {
            for (int i = 1; i < (numberOfPacks + 1); i++) {
                NColorChooserButton backgroundButton = new NColorChooserButton(ColorPackUtil.getDefaultColor(i));
                NColorChooserButton foregroundButton = new NColorChooserButton(Color.BLACK);
                buttonList.add(backgroundButton);
                buttonList.add(foregroundButton);
            }
        }
        return buttonList;
    }

    public void save() {
        if (settings != null) {
            for (int i = 0; i < numberOfPacks; i++) {
                int pack = i + 1;
                // Index 2i is the background of pack i+1 and 2i+1 its foreground, the same order
                // createButtonList uses.
                settings.putColor("Color" + pack + 'B', buttonList.get(2 * i).getColor());
                settings.putColor("Color" + pack + 'F', buttonList.get(2 * i + 1).getColor());
            }
            UserData.getMasterUser().saveSetting(settings);
        }
    }

    private void resetDefaults() {
        for (int i = 0; i < numberOfPacks; i++) {
            // The defaults match those in createButtonList and are saved at once, not just shown.
            buttonList.get(2 * i).setColor(ColorPackUtil.getDefaultColor(i + 1));
            buttonList.get(2 * i + 1).setColor(Color.BLACK);
        }
        save();
    }
}
