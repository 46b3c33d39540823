package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEShortLocationsData;
import com.rentazo.fa.view.oe.preferences.SimpleTextPreferencePanel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;

/**
 * Preference panel holding the short locate locations. The static helpers show it in an OK/Cancel
 * dialog and persist the list only on OK.
 */
public class OEShortLocatePrefsPanel extends SimpleTextPreferencePanel {
    private static final String TITLE_STRING = theStringBundle.getString("OESLPP_Title");
    private static final String BORDER_TITLE_STRING = theStringBundle.getString("OESLPP_BorderTitle");
    private static final String PROMPT_STRING = theStringBundle.getString("OESLPP_NewLocationPrompt");

    public OEShortLocatePrefsPanel() {
        super(false);
    }


    @Override
    protected String getTitle() {
        return TITLE_STRING;
    }

    @Override
    protected String getBorderTitle() {
        return BORDER_TITLE_STRING;
    }

    @Override
    protected String getPromptString() {
        return PROMPT_STRING;
    }

    @Override
    protected List<String> getInitialValues() {
        // Null and empty entries are dropped, so the list never holds blanks. A null or empty
        // array gives an empty list.
        ArrayList<String> values = new ArrayList<String>();

        String[] locations = OEShortLocationsData.getLocations();
        if (locations != null && locations.length > 0) {
            for (int i = 0; i < locations.length; i++) {
                String location = locations[i];
                if (location != null && !location.isEmpty()) {
                    values.add(location);
                }
            }
        }

        return values;
    }


    public void saveList() {
        // Persists the list exactly as edited in the panel.
        String[] locations = getListModelValues();
        OEShortLocationsData.saveLocations(locations);
    }


    public static void showCreateShortLocationsDialog(JComboBox shortLocationCB) {
        OEShortLocatePrefsPanel locatePanel = new OEShortLocatePrefsPanel();
        //Display the short locations dialog
        int choice = JOptionPane.showConfirmDialog(
                shortLocationCB,
                locatePanel,
                TITLE_STRING,
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE);

        // if the user chose OK, save updates
        if (choice == JOptionPane.OK_OPTION) {
            // save new locations and update reference
            locatePanel.saveList();
            // The combo is rebuilt from the stored data after saving, so it shows what was
            // persisted, including the blank entry.
            shortLocationCB.removeAllItems();
            // populate with the new locations and blank line
            String[] shortLocations = OEShortLocationsData.getLocationsWithBlank();
            for (String shortLocation : shortLocations) {
                shortLocationCB.addItem(shortLocation);
            }
            shortLocationCB.setEditable(true);
            // The combo is made editable before decoration, so typed text completes against the
            // items just added.
            AutoCompleteDecorator.decorate(shortLocationCB);
        }
        //  if user hits cancel, leave everything unchanged
    }


    /**
     * Same as the single-argument version, but also appends the account's own short locates that
     * are not already in the stored list.
     */
    public static void showCreateShortLocationsDialog(JComboBox shortLocationCB, OEMessageAccount account) {
        OEShortLocatePrefsPanel locatePanel = new OEShortLocatePrefsPanel();
        //Display the short locations dialog
        int choice = JOptionPane.showConfirmDialog(
                shortLocationCB,
                locatePanel,
                TITLE_STRING,
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE);

        // if the user chose OK, save updates
        if (choice == JOptionPane.OK_OPTION) {
            // save new locations and update reference
            locatePanel.saveList();
            shortLocationCB.removeAllItems();
            // populate with the new locations and blank line
            String[] shortLocations = OEShortLocationsData.getLocationsWithBlank();
            List<String> accntLocations = account != null ? account.getShortLocateList() : null;
            for (String shortLocation : shortLocations) {
                shortLocationCB.addItem(shortLocation);
                // prevent duplicate values in combo box
                if (accntLocations != null && accntLocations.contains(shortLocation)) {
                    // Drops locates already added from the stored list so the loop below adds only
                    // the extras. Example: stored ["", A, B] and account [B, C] give the combo "",
                    // A, B, C.
                    accntLocations.remove(shortLocation);
                }
            }
            // Any other account locates are appended
            if (accntLocations != null) {
                for (String location : accntLocations) {
                    shortLocationCB.addItem(location);
                }
            }
            shortLocationCB.setEditable(true);
            AutoCompleteDecorator.decorate(shortLocationCB);
        }
        //  if user hits cancel, leave everything unchanged
    }

    /**
     * Saves only and leaves the combo untouched. Returns the JOptionPane choice (OK, Cancel or
     * closed) so the caller can decide whether to refresh.
     */
    public static int showSACCreateShortLocationsDialog(JComboBox shortLocationCB) {
        OEShortLocatePrefsPanel locatePanel = new OEShortLocatePrefsPanel();
        //Display the short locations dialog
        int choice = JOptionPane.showConfirmDialog(
                shortLocationCB,
                locatePanel,
                TITLE_STRING,
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE);

        // if the user chose OK, save updates
        if (choice == JOptionPane.OK_OPTION) {
            // save new locations
            locatePanel.saveList();
        }
        //  if user hits cancel, leave everything unchanged
        return choice;
    }
}
