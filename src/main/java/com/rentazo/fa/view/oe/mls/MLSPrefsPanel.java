/*
 * Builds the MLS preferences editor: a General tab with warning buttons, an optional
 * manage-legging default, five size-button values and an export button, plus a Font tab. The outer
 * panel reads the current font from the view it was given, loads the stored MLS_PREFERENCES entry
 * from the master user's settings into the inner MLSPreferencesPanel, and on OK captures the font
 * and writes the inner panel's values back. When the stored manage-legging value changes, an
 * OEServiceChangedEvent is posted so the Network Manager can react. The static getPreference lets
 * other code read one stored value without building any components.
 */
package com.rentazo.fa.view.oe.mls;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MLSDestProvider;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MLSDestProviders;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.jpm.JPMMLSConstants;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NFontPane;
import com.rentazo.fa.view.common.ui.NTitledBorder;
import com.rentazo.fa.view.common.ui.SettingsPanel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.networkmanager.NetworkManagerFrame;
import com.rentazo.fa.view.oe.futures.SizeButtonDocInputVerifier;
import com.rentazo.fa.view.oe.futures.SizeButtonDocument;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class MLSPrefsPanel extends SettingsPanel {
    private static final String TITLE = "MLS Preferences";
    private static final String GENERAL = "General";
    private static final String FONT = "Font";

    private static final String KEYPAD_TITLE = "Size Button Values";
    private static final String WARNINGS_TITLE = "Warnings and Confirmations";
    private static final String SPREAD_DEFAULTS_TITLE = "Default Values";
    private static final String MISC_TITLE = "Miscellaneous Options";
    private static final String CLEAR_LBL = "Clear";
    private static final String MANAGE_LEGGING_LBL = "Manage Legging:";

    /**
     * Name of the SettingsData entry in settings collection 0 that holds every value this panel
     * stores.
     */
    private static final String MLS_PREFERENCES = "MLS_PREFERENCES";
    private static final String KEYPAD_1 = ".keypad.1"; //$NON-NLS-1$
    private static final String KEYPAD_2 = ".keypad.2"; //$NON-NLS-1$
    private static final String KEYPAD_3 = ".keypad.3"; //$NON-NLS-1$
    private static final String KEYPAD_4 = ".keypad.4"; //$NON-NLS-1$
    private static final String KEYPAD_5 = ".keypad.5"; //$NON-NLS-1$

    private static final String KEYPAD_1_DEFAULT = "1"; //$NON-NLS-1$
    private static final String KEYPAD_2_DEFAULT = "5"; //$NON-NLS-1$
    private static final String KEYPAD_3_DEFAULT = "10"; //$NON-NLS-1$
    private static final String KEYPAD_4_DEFAULT = "25"; //$NON-NLS-1$
    private static final String KEYPAD_5_DEFAULT = "50"; //$NON-NLS-1$

    /**
     * Keypad keys, index-aligned with txtArray and defaults in the inner panel: keys[i] stores the
     * text of field i.
     */
    public static final String[] keys = {KEYPAD_1, KEYPAD_2, KEYPAD_3, KEYPAD_4, KEYPAD_5};

    private static final String MANAGE_LEGGING_LID = ".manage.legging"; //$NON-NLS-1$
    private static final String MANAGE_LEGGING_DEFAULT = "Aggress Immediately"; //$NON-NLS-1$

    private View view = null;
    /**
     * Set only for manager and ticket views; stays null for every other view type.
     */
    private MLSTicketView ticket = null;
    private boolean okButtonClicked = false;

    private NFontPane fontOptionsPane;
    /**
     * Holds the constructor's font until OK, then the font from the Font tab; after Cancel it
     * still holds the starting font.
     */
    private Font selectedFont = null;

    private MLSPreferencesPanel preferencesPanel;
    /**
     * Decides whether the manage-legging combo is shown, loaded and saved.
     */
    private boolean userHasJPMDest = false;
    /**
     * Stored manage-legging value as loaded; savePreferences compares against it to decide whether
     * to notify. It stays empty if nothing was stored.
     */
    private String currentManageLegging = "";

    /**
     * Constructor. Needs a view to determine the current font and supply access
     * to the LAF setting.
     * 
     * @param view
     */
    public MLSPrefsPanel(View view) {

        // A view type not matched below leaves font null, and NFontPane is given that null.
        super();

        this.view = view;
        Font font = null;

        // get current font
        if (view instanceof MLSManagerView) {
            font = ((MLSManagerView) view).getCurrentFont();
            this.ticket = ((MLSManagerView) view).ticketView;
        } else if (view instanceof MLSManagerNewView) {
            font = ((MLSManagerNewView) view).getCurrentFont();
            this.ticket = null;
        } else if (view instanceof MLSTicketView) {
            font = ((MLSTicketView) view).getCurrentFont();
            this.ticket = (MLSTicketView) view;
        } else if (view instanceof MLSChildOrderView) {
            // A child order view supplies its component font rather than a getCurrentFont value.
            font = ((MLSChildOrderView) view).getFont();
        }

        final MLSDestProvider p1 = MLSDestProviders.getMLSDestProvider("JPM-MLS", true);
        final MLSDestProvider p2 = MLSDestProviders.getMLSDestProvider("JPM-MLS-OPT", true);
        // This must be set before setupPanels runs, because the inner panel's constructor reads it
        // to choose its layout.
        this.userHasJPMDest = (p1 != null || p2 != null);

        setTitle(TITLE);
        selectedFont = font;
        // setupPanels creates preferencesPanel, so it has to run before loadPreferences below.
        setupPanels(font);
        // Applies the dialog font to this panel and its children.
        View.changeFontStatic(this, LAFSettings.getDialogFont());
        preferencesPanel.loadPreferences(getPreferences());
    }

    private void setupPanels(java.awt.Font inFont) {

        NTabbedPane tabbedPane = new NTabbedPane();

        preferencesPanel = new MLSPreferencesPanel();
        // preferencesPanel is still built for a child order view, only not shown; it is loaded,
        // and on OK its loaded values are written back as they stand.
        if (!(view instanceof MLSChildOrderView)) { // no pref panel for MLS
                                                    // child order view
            tabbedPane.add(GENERAL, preferencesPanel);
        }

        fontOptionsPane = new NFontPane(inFont);
        tabbedPane.add(FONT, fontOptionsPane);

        tabbedPane.setChildrenOpaque(false);

        setLayout(new BorderLayout());
        add(tabbedPane);
    }

    @Override
    public boolean verifyDoClose() {
        return true;
    }

    @Override
    public void dispose() {

    }

    @Override
    public void doCancelClicked() {
        this.okButtonClicked = false;
    }

    @Override
    public void doOkClicked() {
        okButtonClicked = true;
        // The font is captured only here, so getSelectedFont reflects the Font tab only after OK.
        this.selectedFont = this.fontOptionsPane.getSelectedFont();
        savePreferences();
    }

    /**
     * Read by MLSPrefsAction after the dialog returns to decide whether to apply the font.
     */
    public boolean getOkButtonClicked() {
        return this.okButtonClicked;
    }

    /**
     * Utility function helpful for getting preferences without loading all the
     * Panel components.
     * 
     * @param key
     * @return
     */
    public static synchronized String getPreference(String key) {
        // The key must include its leading dot, as in ".keypad.1", because stored keys are the
        // constants themselves.
        SettingsData preferences = getPreferences();
        return preferences.get(key);
    }

    private static synchronized SettingsData getPreferences() {
        // Always reads settings collection 0 of the master user.
        SettingsCollection sc = UserData.getMasterUser().getSettingsCollection(0);
        SettingsData preferences = sc.get(MLS_PREFERENCES);
        if (preferences == null) {
            // With nothing stored yet, an empty SettingsData under the same name is returned, so
            // callers get stored defaults rather than null.
            preferences = new SettingsData(0, MLS_PREFERENCES);
        }

        return preferences;
    }

    private void savePreferences() {

        SettingsData preferences = getPreferences();
        if (preferences == null) {
            preferences = new SettingsData(0, MLS_PREFERENCES);
        }

        // The inner panel writes its fields into the entry first; saveSetting then stores the
        // whole entry for the master user.
        this.preferencesPanel.savePreferences(preferences);
        UserData.getMasterUser().saveSetting(preferences);
    }

    public Font getSelectedFont() {
        return this.selectedFont;
    }

    /**
     * General MLS preferences tab.
     * 
     */
    private class MLSPreferencesPanel extends JPanel implements MLSActionParent {

        /**
         * One verifier instance is shared by all five editable fields.
         */
        private SizeButtonDocInputVerifier numberXVerifier = new SizeButtonDocInputVerifier();

        /**
         * Six fields: the first five are editable size values; the last only shows the Clear label
         * in the keypad grid.
         */
        private JTextField[] txtArray = {new JTextField(KEYPAD_1_DEFAULT), new JTextField(KEYPAD_2_DEFAULT),
                new JTextField(KEYPAD_3_DEFAULT), new JTextField(KEYPAD_4_DEFAULT), new JTextField(KEYPAD_5_DEFAULT),
                new JTextField(CLEAR_LBL)};

        private String[] defaults = {KEYPAD_1_DEFAULT, KEYPAD_2_DEFAULT, KEYPAD_3_DEFAULT, KEYPAD_4_DEFAULT,
                KEYPAD_5_DEFAULT};

        /**
         * Number of editable fields; txtArray[numConfigurableKeys] is the fixed Clear cell.
         */
        private int numConfigurableKeys = 5;

        private JComboBox<String> cboManageLegging = new JComboBox<>(JPMMLSConstants.MANAGE_LEGGINGS);

        /**
         * Constructor.
         * 
         */
        public MLSPreferencesPanel() {

            // The buttons call back into this panel through MLSActionParent, for example
            // getMLSManagerViewId.
            WarningsMLSAction clearTimeWarningsAction = new WarningsMLSAction(this, 1);
            JButton btnClearTimeWarnings = new JButton(clearTimeWarningsAction);

            WarningsMLSAction clearClipSizeWarningsAction = new WarningsMLSAction(this, 0);
            JButton btnClearClipSizeWarnings = new JButton(clearClipSizeWarningsAction);

            ExportAllMLSAction exportAllAction = new ExportAllMLSAction(this);
            JButton btnExportAll = new JButton(exportAllAction);

            JLabel lblManageLegging = new JLabel(MANAGE_LEGGING_LBL);

            for (int i = 0; i < this.numConfigurableKeys; i++) {
                // Replacing the document drops the text the field was created with, which is why
                // setText re-applies the default right after.
                this.txtArray[i].setDocument(new SizeButtonDocument());
                this.txtArray[i].setInputVerifier(this.numberXVerifier);
                this.txtArray[i].setText(this.defaults[i]);

            }
            // the clear button
            this.txtArray[this.numConfigurableKeys].setEnabled(false);
            // The Clear cell is shown but can be neither focused for edits nor changed.
            this.txtArray[this.numConfigurableKeys].setEditable(false);

            CellConstraints cc = new CellConstraints();
            // Two fixed 50px columns with growing margins keep the six cells centred as a
            // three-row grid: fields 0 and 1, then 2 and 3, then 4 and Clear.
            JPanel keyPadPanel = new JPanel(
                    new FormLayout("5dlu:grow, 50px, 5dlu, 50px, 5dlu:grow", "2dlu, default, 2dlu, default, 2dlu, default, 2dlu:grow"));

            keyPadPanel.add(this.txtArray[0], cc.xy(2, 2));
            keyPadPanel.add(this.txtArray[1], cc.xy(4, 2));
            keyPadPanel.add(this.txtArray[2], cc.xy(2, 4));
            keyPadPanel.add(this.txtArray[3], cc.xy(4, 4));
            keyPadPanel.add(this.txtArray[4], cc.xy(2, 6));
            keyPadPanel.add(this.txtArray[5], cc.xy(4, 6));

            keyPadPanel.setBorder(new NTitledBorder(KEYPAD_TITLE));

            JPanel warningsPanel = new JPanel(new FormLayout("5dlu, default, 2dlu, default, 5dlu", "2dlu:grow, default, 2dlu:grow"));
            warningsPanel.add(btnClearTimeWarnings, cc.xy(2, 2));
            warningsPanel.add(btnClearClipSizeWarnings, cc.xy(4, 2));
            warningsPanel.setBorder(new NTitledBorder(WARNINGS_TITLE));

            JPanel defaultValuesPanel = null;
            if (userHasJPMDest) {
                defaultValuesPanel = new JPanel(new FormLayout("7dlu, default, 2dlu, default:grow, 8dlu", "2dlu:grow, default, 2dlu:grow"));

                defaultValuesPanel.add(lblManageLegging, cc.xy(2, 2));
                defaultValuesPanel.add(cboManageLegging, cc.xy(4, 2));

                defaultValuesPanel.setBorder(new NTitledBorder(SPREAD_DEFAULTS_TITLE));
            } else {
                // Without a JPM destination an empty panel fills row 4, so the other sections keep
                // their rows.
                defaultValuesPanel = new JPanel();
            }

            JPanel miscPanel = new JPanel(new FormLayout("5dlu:grow, default:grow, 5dlu:grow", "2dlu, default, 2dlu:grow"));
            miscPanel.add(btnExportAll, cc.xy(2, 2));
            miscPanel.setBorder(new NTitledBorder(MISC_TITLE));

            // Rows 2, 4, 6 and 8 hold warnings, defaults, keypad and misc, in that order.
            setLayout(new FormLayout("5dlu, default:grow, 5dlu", "5dlu, default, 5dlu, default, 5dlu, default, 5dlu, default, 5dlu:grow"));

            add(warningsPanel, cc.xy(2, 2));
            add(defaultValuesPanel, cc.xy(2, 4));
            add(keyPadPanel, cc.xy(2, 6));
            add(miscPanel, cc.xy(2, 8));
        }

        public void loadPreferences(SettingsData sd) {
            for (int i = 0; i < this.numConfigurableKeys; i++) {
                // A key with no stored value falls back to its default, such as "1" for the first
                // field.
                String savedValue = sd.get(keys[i], this.defaults[i]);
                StringOut.println("Saved value for: " + keys[i] + " is: " + savedValue); //$NON-NLS-1$ //$NON-NLS-2$
                this.txtArray[i].setText(savedValue);
            }

            if (userHasJPMDest) {
                String manageLegging = sd.get(MANAGE_LEGGING_LID);
                // An empty or missing stored value leaves the combo on its initial selection and
                // currentManageLegging empty.
                if (Util.isNotEmpty(manageLegging)) {
                    this.cboManageLegging.setSelectedItem(manageLegging);
                    currentManageLegging = manageLegging;
                }
            }
        }

        public void savePreferences(SettingsData sd) {
            for (int i = 0; i < this.numConfigurableKeys; i++) {
                // Text is saved as typed, without converting it to a number.
                sd.put(keys[i], this.txtArray[i].getText());
                StringOut.println("Saving: " + keys[i] + " as: " + this.txtArray[i].getText()); //$NON-NLS-1$ //$NON-NLS-2$
            }

            if (userHasJPMDest) {
                // Only reached when the combo exists in the layout; the current selection is
                // stored whether or not it changed.
                final String newManageLegging = this.cboManageLegging.getSelectedItem().toString();
                sd.put(MANAGE_LEGGING_LID, newManageLegging);

                // If the user changed the value, notify Network Manager...
                if (!newManageLegging.equalsIgnoreCase(currentManageLegging)) {
                    // Comparison ignores case, so a value differing only in case posts nothing. If
                    // nothing was stored before, currentManageLegging is empty, so the first save
                    // of a non-empty selection always posts the event.
                    final ArrayList<NetworkManagerFrame.NMPrefsKey> updatedPrefKeys = new ArrayList<NetworkManagerFrame.NMPrefsKey>();
                    updatedPrefKeys.add(NetworkManagerFrame.NMPrefsKey.MLS_PREFERENCES);
                    final OEServiceChangedEvent prefsChanged = new OEServiceChangedEvent(this, "global.defaults.notify.nm",
                            updatedPrefKeys);
                    EventRegistry.postEvent(OEServiceChangedEvent.EVENT_STRING, prefsChanged);
                }
            }
        }

        @Override
        public int getMLSManagerViewId() {
            // Child order views, and any other type, fall through to 0.
            if (view instanceof MLSManagerView) {
                return ((MLSManagerView) view).getId();
            } else if (view instanceof MLSManagerNewView) {
                return ((MLSManagerNewView) view).getId();
            } else if (view instanceof MLSTicketView) {
                return ((MLSTicketView) view).getId();
            }

            return 0;
        }

        @Override
        public JComponent getParentComponent() {
            return this;
        }

        /**
         * This panel has no spread of its own, so actions asking for one get null.
         */
        @Override
        public MultiLegSpread getSpread() {
            // No spread set in this context
            return null;
        }
    }
}
