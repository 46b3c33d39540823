/*
 * Wizard section that collects and checks the basket name. The field can take a default name from
 * setDefaultSymbolListName only until the user edits it: a document listener clears
 * currentIsDefaultName on any edit, and ignoreDefaultNameUpdate hides the section's own setText
 * calls from that listener. checkValid requires a non-empty trimmed name that is not yet a key in
 * the settings collection from getSettingsCollection2, except in EDIT mode when the name equals
 * origListName. saveTo writes the trimmed name into the NBasketData both as the "Name" property
 * and as its name.
 */
package com.rentazo.fa.view.oe.nbasket.wizard;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.view.oe.nbasket.NBasketFrame;
import com.rentazo.settingsdata.api.LogFile2;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class NBNameSelectorPanel extends NBSelectorPanelBase {

    private final CellConstraints cell = new CellConstraints();
    private final JTextField symbolListNameField = new JTextField(20);
    /**
     * Name the basket had before editing; checkValid lets an EDIT keep this exact name without a
     * uniqueness check.
     */
    private String origListName = null;
    /**
     * True until the user edits the field; nothing in this class sets it back to true once the
     * listener clears it.
     */
    private boolean currentIsDefaultName = true;
    /**
     * Raised only around setDefaultSymbolListName's own setText, so the document events that call
     * fires are not counted as user edits.
     */
    private boolean ignoreDefaultNameUpdate = false;

    public NBNameSelectorPanel(NBasketFrame parentFrame,
                               NBasketWizardPanelBase wizard) {
        super(parentFrame, wizard);
        initComponents();
    }

    /**
     * Null becomes empty and surrounding spaces are trimmed, so " Tech " is shown as "Tech"; the
     * call does nothing once the user has changed the text.
     */
    public void setDefaultSymbolListName(String symbolListName) {
        if (symbolListName != null) {
            symbolListName = symbolListName.trim();
        }
        if (symbolListName == null) {
            symbolListName = "";
        }
        if (currentIsDefaultName) {
            // setText replaces the whole document, which fires removal and insertion events; with
            // the flag up both are skipped by the listener.
            ignoreDefaultNameUpdate = true;
            symbolListNameField.setText(symbolListName);
            ignoreDefaultNameUpdate = false;
        }
    }

    private void initComponents() {
        JLabel symbolListNameLabel = new JLabel("Basket Name:");

        symbolListNameField.addFocusListener(new FocusListener() {
            public void focusLost(FocusEvent ev) {
            }

            public void focusGained(FocusEvent ev) {
                // Selecting all on focus lets the first keystroke replace the default name.
                symbolListNameField.selectAll();
            }
        });

        symbolListNameField.getDocument().addDocumentListener(
                new DocumentListener() {
                    public void removeUpdate(DocumentEvent e) {
                        // Any removal or insertion not bracketed by the flag marks the name as
                        // chosen by the user.
                        if (ignoreDefaultNameUpdate == false) {
                            currentIsDefaultName = false;
                        }
                    }

                    public void insertUpdate(DocumentEvent e) {
                        if (ignoreDefaultNameUpdate == false) {
                            currentIsDefaultName = false;
                        }
                    }

                    // Attribute changes do not alter the text, so they do not count as edits.
                    public void changedUpdate(DocumentEvent e) {
                    }
                });

        // **** symbolListPanel ************************************************
        FormLayout symbolListNamePanelLayout = new FormLayout(
                "default, 5dlu, fill:default:grow, 5dlu, default",
                "default, 3dlu, default, 10dlu");
        // Grouping columns 1 and 5 gives the label column and the empty right column the same
        // width, which keeps the field centred.
        symbolListNamePanelLayout.addGroupedColumn(1);
        symbolListNamePanelLayout.addGroupedColumn(5);
        JPanel symbolListNamePanel = new JPanel(symbolListNamePanelLayout);
        symbolListNamePanel.add(symbolListNameLabel, cell.xy(1, 1));
        symbolListNamePanel.add(symbolListNameField, cell.xy(3, 1));
        // A blank label spanning all five columns in row 3 acts as a spacer below the name row.
        symbolListNamePanel.add(new JLabel(" "), cell.xyw(1, 3, 5, "C,C"));

        // A null title means setContent adds no header divider and no matte border.
        setContent(null, symbolListNamePanel);
    }

    /**
     * Never returns null; the field's text is trimmed, so an all-space entry comes back as "".
     */
    private String getSymbolListName() {
        String name = symbolListNameField.getText();
        if (name != null) {
            name = name.trim();
        }
        if (name == null) {
            name = "";
        }
        return name;
    }

    public void loadFrom(NBasketData bd) { // Don't care.

    }

    /**
     * A null argument is ignored; otherwise the same trimmed name goes into the "Name" property
     * and into the basket's name.
     */
    public void saveTo(NBasketData bd) {
        if (bd != null) {
            String name = getSymbolListName();
            bd.put("Name", name);
            bd.setName(name);
        }
    }

    public String getGroupName() {
        return getSymbolListName();
    }

    /**
     * Messages are appended to errmsgs. An empty name adds "Please enter a basket name." and
     * returns false. A name equal to origListName in EDIT mode passes without a lookup. In NEW or
     * COPIED_NEW mode, or with any other name, a non-null entry for it in the settings collection
     * adds the "already used" message and returns false.
     */
    public boolean checkValid(List<String> errmsgs) {
        String listName = getSymbolListName();
        if (listName != null) {
            listName = listName.trim();
        }

        boolean retval = true;

        boolean validGroupName = listName != null && listName.isEmpty() == false;
        if (validGroupName == false) {
            errmsgs.add("Please enter a basket name.");
            retval = false;
        } else {
            boolean sameName = origListName != null
                    && origListName.equals(listName);
            NBasketDataWizard.Mode mode = getEditMode();
            if (sameName && mode == NBasketDataWizard.Mode.EDIT) {
                retval = true; // in edit mode use same name is ok.
            } else {
                // Both this uniqueness check and loadPassedBasketDataList read the same collection
                // from getSettingsCollection2.
                SettingsCollection sc = NBNameSelectorPanel.getSettingsCollection2();
                SettingsData sd = sc.get(listName);
                boolean isUnique = sd == null;
                if (isUnique) {
                    retval = true;
                } else {
                    errmsgs.add("The name [" + listName + "] is already used. Please use unique name.");
                    retval = false;
                }
            }
        }

        return retval;
    }

    public static SettingsCollection getSettingsCollection2() {
        return UserData.getMasterUser().getSettingsCollection(10);
    }

    /**
     * Builds one NBasketData per stored setting name and appends it to the given list; a name
     * whose lookup gives null is logged and skipped.
     */
    private static void loadPassedBasketDataList(ArrayList<NBasketData> symbolLists) {
        SettingsCollection sc = NBNameSelectorPanel.getSettingsCollection2();
        String[] settingsNamesA = sc.getSettingNames();
        SettingsData sd = null;
        for (int ii = 0; ii < settingsNamesA.length; ii++) {
            sd = sc.get(settingsNamesA[ii]);
            if (sd == null) {
                LogFile2.println("Symbol List name: [" + settingsNamesA[ii] + "] has no properties");
            } else {
                NBasketData bd = new NBasketData(sd);
                symbolLists.add(bd);
            }
        }
    }

}
