/*
 * Builds a two-tab panel that edits one NBasketPrefs object: a General tab with the close-on-send
 * checkbox and a Font tab with a font chooser. The constructor builds the tabs first and then
 * loads the current values into them. Values flow back into the same prefs object only through
 * doOkClicked, which also sets the flag the caller reads with getOkButtonClicked. Cancel leaves
 * the prefs object untouched.
 */
package com.rentazo.fa.view.oe.nbasket.prefs;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NFontPane;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.common.ui.SettingsPanel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.nbasket.NBasketFrame;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.util.ScaleUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class NBasketPrefsPanel extends SettingsPanel {
    private static final String TITLE = "Basket Preferences";

    // tab names
    private static final String GENERAL_TAB = "General";
    private static final String FONT_TAB = "Font";

    // flag to determine if to apply the changes or not
    private boolean okButtonClicked = false;

    // Cellconstraints for use by tabs
    private static CellConstraints cell = new CellConstraints();

    // tabbed panel
    private NTabbedPane tabbedPanel = new NTabbedPane();

    // tab panels
    private GeneralTab generalPrefs = null;
    private FontOptionsTab fontOptionsPane = null;

    // owners and value holders
    private NBasketFrame parent = null;
    /**
     * The object the tabs read from and write into; it is never null after construction, since a
     * null argument is replaced by a default one.
     */
    private NBasketPrefs preferences = null;

    public NBasketPrefsPanel(NBasketFrame view, NBasketPrefs prefs) {
        parent = view;

        setTitle(TITLE);

        if (prefs == null) {
            prefs = new NBasketPrefs();
        }
        preferences = prefs;

        // The tabs must exist before loadPreferences fills them, so this order is required.
        setupPanels();
        loadPreferences();
    }

    /**
     * Disposes both tabs and drops the references; after this, loading or saving would fail on the
     * null tab fields, so call it only once the panel is finished.
     */
    public void dispose() {
        generalPrefs.dispose();
        fontOptionsPane.dispose();

        generalPrefs = null;
        fontOptionsPane = null;
        tabbedPanel = null;
        parent = null;
    }

    private void setupPanels() {
        generalPrefs = new GeneralTab();
        generalPrefs.setName(GENERAL_TAB);

        fontOptionsPane = new FontOptionsTab(preferences);
        fontOptionsPane.setName(FONT_TAB);

        tabbedPanel.add(generalPrefs);
        tabbedPanel.add(fontOptionsPane);
        tabbedPanel.setSelectedIndex(0);
        tabbedPanel.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(tabbedPanel);

        panel.setBorder(ViewDefaults.getTabbedPaneInsetsBorder());

        setLayout(new BorderLayout());
        add(panel);
        // Applies the dialog font to the whole panel tree after all children are added, so both
        // tabs pick it up.
        View.changeFontStatic(panel, LAFSettings.getDialogFont());
    }
    
    private void loadPreferences() {
        generalPrefs.loadFrom(preferences);
        fontOptionsPane.loadFrom(preferences);
    }

    private void savePreferences() {
        generalPrefs.saveTo(preferences);
        fontOptionsPane.saveTo(preferences);
    }

    /**
     * Always lets the dialog close, since no field needs checking.
     */
    public boolean verifyDoClose() {
        return true;
    }

    public void doCancelClicked() {
        okButtonClicked = false;
    }

    /**
     * Sets the flag, then copies the widget values into preferences; this is the only path that
     * changes the prefs object.
     */
    public void doOkClicked() {
        okButtonClicked = true;
        savePreferences();
    }

    public boolean getOkButtonClicked() {
        return okButtonClicked;
    }

    /**
     * Being a static nested class, it uses only the shared static cell constraints and no state of
     * the enclosing panel.
     */
    private static class GeneralTab extends JPanel {
        JCheckBox closeBasketOnSend = new JCheckBox("Default to [Clear/Close Basket after Send]");

        public GeneralTab() {
            initComponents();
        }

        private void initComponents() {
            // init widgets
            closeBasketOnSend.setToolTipText("<html>Initial state of the [Clear/Close Basket after Send] checkbox<br>" +
            		"when opening a basket");
            // Removes the margin and border so the checkbox sits flush in its form column.
            initRadioOrCheckBoxInsets(closeBasketOnSend);

            // setup panel
            JPanel panel = new JPanel(new FormLayout("5dlu, fill:default:grow, 5dlu",
                    "5dlu, default, 5dlu:grow"));
            // Column 2, row 2 is the growing cell between the 5dlu margins; the checkbox is
            // left-aligned and vertically centred, and the growing last row keeps it near the top.
            panel.add(closeBasketOnSend, cell.xy(2, 2, "L,C"));

            setLayout(new BorderLayout());
            add(panel, BorderLayout.CENTER);
        }
        
        public void dispose(){
        }

        public void loadFrom(NBasketPrefs prefs) {
            closeBasketOnSend.setSelected(prefs.isCloseBasketOnSend());
        }

        public void saveTo(NBasketPrefs prefs) {
            prefs.setCloseBasketOnSend(closeBasketOnSend.isSelected());
        }
    }

    private class FontOptionsTab extends JPanel {

        private NFontPane fontOptionsPane = null;

        /**
         * The chooser starts from the prefs' view font, which falls back to the theme font when
         * none is set; loadFrom then selects the same font again.
         */
        public FontOptionsTab(NBasketPrefs prefs) {
            // setup our layout
            super(new FormLayout("5px, fill:default:grow, 5px", "5px, fill:default:grow, 5px"));

            // add in the font options
            fontOptionsPane = new NFontPane(prefs.getViewFont());
            add(fontOptionsPane, "2,2");

            // Sets the chooser's preferred size to 400 by 400, each passed through
            // ScaleUtil.deriveSize.
            fontOptionsPane.setPreferredSize(new Dimension(ScaleUtil.deriveSize(400), ScaleUtil.deriveSize(400)));
        }

        public void dispose() {
            fontOptionsPane.dispose();
        }

        public void loadFrom(NBasketPrefs prefs) {
            fontOptionsPane.setSelectedFont(prefs.getViewFont());
        }

        public void saveTo(NBasketPrefs prefs) {
            // A null selection is replaced by the theme font inside setViewFont.
            prefs.setViewFont(fontOptionsPane.getSelectedFont());
        }
    }

    /**
     * Public and static so any checkbox or radio button can get the same flush look.
     */
    public static void initRadioOrCheckBoxInsets(AbstractButton radioOrCheckBox) {
        NSwingUtils.setMargin(radioOrCheckBox, new Insets(0, 0, 0, 0));
        radioOrCheckBox.setBorder(BorderFactory.createEmptyBorder());
    }
}
