/*
 * Builds a theme manager panel: a sorted list of look-and-feel themes, New/Edit/Copy/Delete
 * buttons, and a live preview of the selected theme, plus a dialog wrapper and search-tag hooks
 * for the preferences system. Themes are read from LAFThemeCache into allThemes, which is sorted
 * and then mirrored into the list model; every add, replace or delete changes allThemes first and
 * re-sorts, so list order always follows the cache's sort comparator. Selecting a row redraws the
 * preview and enables only the buttons that apply. saveThemes writes the list back and reports
 * whether the theme in effect changed, which the dialog uses to decide its result.
 */
package com.rentazo.fa.view.laf;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.editor.ThemeEditor;
import com.rentazo.fa.view.laf.editor.ThemeEditorPreview;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.preferences.PreferencePanel;
import com.rentazo.fa.view.preferences.PreferenceSearchTags;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class LookAndFeelPrefs extends PreferencePanel
        implements LAFConstants {
    private static final String THEME_MANAGER_LABEL = "Theme Manager";
    private static final String TITLE = "Themes";
    private static final String DELETE_THEME = "Delete theme [ {0} ]";
    private static final String DELETE_CONFIRM = "Delete?";
    private static final String ARE_YOU_SURE = "Are you sure?";
    private static final String COPY = "(copy)";
    private static final String NEW_BUTTON = "New Theme";
    private static final String EDIT_BUTTON = "Edit Theme";
    private static final String DELETE_BUTTON = "Delete Theme";
    private static final String COPY_BUTTON = "Copy Theme";
    private static final String NEW_THEME_NAME = "My Theme";
    private static final String WARNING = "Warning";
    private static final String RESTART_APP_WARNING = "Some views may not respond dynamically to Theme changes.\nYou may need to close and restart your application.";
    /**
     * Shared by every add in initComponents; each xy call sets its cell position just before the
     * component is added.
     */
    private CellConstraints cell = new CellConstraints();
    private JList themeJList = new JList();
    /**
     * Holds the displayed themes; setElements refills it from allThemes after each sort, and
     * deleteAction removes rows from it directly.
     */
    private ThemeListModel<LAFTheme> themeListModel = new ThemeListModel<LAFTheme>();
    private JButton copyButton = new JButton(COPY_BUTTON);
    private JButton newButton = new JButton(NEW_BUTTON);
    private JButton editButton = new JButton(EDIT_BUTTON);
    private JButton deleteButton = new JButton(DELETE_BUTTON);
    private ThemeEditorPreview preview = null;
    /**
     * The cache's current theme as captured by loadThemes, or null when the cache has none;
     * saveThemes compares the selection against it to detect a change.
     */
    private LAFTheme originalTheme = null;
    /**
     * Switches saveThemes between making the selection the current theme (false) and keeping
     * originalTheme as the current theme (true).
     */
    private boolean isPrefsPanel = false;

    /**
     * Working copy of every theme, including unsaved additions and removals, that saveThemes
     * passes to the cache.
     */
    private final List<LAFTheme> allThemes = new ArrayList<LAFTheme>();

    public LookAndFeelPrefs() {
        this(false);
    }

    /**
     * Components are built first so the model and preview exist, and themes are loaded before
     * listeners are attached, so the selections made while loading do not reach the preview. The
     * final two calls then draw the preview and set button states once for whatever loadThemes
     * selected.
     */
    public LookAndFeelPrefs(boolean isPrefsPanel) {
        this.isPrefsPanel = isPrefsPanel;
        this.initComponents();
        this.loadThemes();
        this.initListeners();
        initPreferenceSearchTags();

        this.applySelectedTheme();
        this.updateStateForSelectedTheme();
    }

    private void initListeners() {
        themeJList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Skips intermediate events while a mouse drag is still changing the selection, so
                // the preview is rebuilt once per final choice.
                if (e.getValueIsAdjusting()) {
                    return;
                }
                applySelectedTheme();
                updateStateForSelectedTheme();
            }
        });
        copyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                copyAction();
            }
        });
        newButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                newAction();
            }
        });
        editButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                editAction();
            }
        });
        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                deleteAction();
            }
        });
    }

    private void initComponents() {
        setFont(LAFSettings.getDialogFont());

        ThemeListCellRenderer renderer = new ThemeListCellRenderer();
        themeJList.setCellRenderer(renderer);
        themeJList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        themeJList.setVisibleRowCount(10);
        themeJList.setModel(themeListModel);
        themeJList.setFont(LAFSettings.getDialogFont());

        JPanel buttonPanel =
                new JPanel(new FormLayout("4dlu, fill:default, 4dlu", "6dlu, default, 4dlu, default, 4dlu, default, 4dlu, default, 6dlu"));
        buttonPanel.add(newButton, cell.xy(2, 2));
        buttonPanel.add(editButton, cell.xy(2, 4));
        buttonPanel.add(copyButton, cell.xy(2, 6));
        buttonPanel.add(deleteButton, cell.xy(2, 8));
        buttonPanel.setBorder(ViewDefaults.getTitleBorder(""));
        View.changeFontStatic(buttonPanel, LAFSettings.getDialogFont());

        JPanel themesPanel =
                new JPanel(new FormLayout("fill:[180dlu, default, 240dlu]:grow, 5dlu, fill:default", "fill:pref:grow"));
        themesPanel.add(new JScrollPane(themeJList), cell.xy(1, 1));
        themesPanel.add(buttonPanel, cell.xy(3, 1));

        preview = new ThemeEditorPreview();

        JPanel mainPanel =
                new JPanel(new FormLayout("5dlu, fill:default:grow, 5dlu", "4dlu, fill:default:grow, 5dlu, default, 5dlu"));
        mainPanel.setBorder(ViewDefaults.getTitleBorder(THEME_MANAGER_LABEL));
        mainPanel.add(themesPanel, cell.xy(2, 2));

        JScrollPane previewPane = new JScrollPane(preview);
        // Sizes pass through ScaleUtil.deriveSize so the 200 by 350 preview request and 200 by 200
        // minimum follow the display scale.
        previewPane.setPreferredSize(new Dimension(ScaleUtil.deriveSize(200), ScaleUtil.deriveSize(350)));
        previewPane.setMinimumSize(new Dimension(ScaleUtil.deriveSize(200), ScaleUtil.deriveSize(200)));
        mainPanel.add(previewPane, cell.xy(2, 4));

        super.setLayout(new FormLayout("3dlu, fill:default:grow, 3dlu", "3dlu, fill:default:grow, 3dlu"));
        super.add(mainPanel, cell.xy(2, 2));

        setComponentNames();
    }

    private void setComponentNames() {
        //name the buttons so they can be found by name
        newButton.setName("button.new.theme");
        editButton.setName("button.edit.theme");
        copyButton.setName("button.copy.theme");
        deleteButton.setName("button.delete.theme");
    }

    /**
     * Select the specified theme.
     *
     * @param selection the LAFTheme to select
     */
    public void setSelectedLAFTheme(LAFTheme selection) {
        if (selection != null) {
            themeJList.setSelectedValue(selection, true);
            // Reads the index back because setSelectedValue does not report whether the theme was
            // found; -1 means nothing is selected.
            int index = themeJList.getSelectedIndex();
            if (index != -1) {
                themeJList.ensureIndexIsVisible(index);
            }
        }
    }

    public LAFTheme getSelectedTheme() {
        return (LAFTheme) this.themeJList.getSelectedValue();
    }

    public void loadThemes() {
        // Both collections are emptied before reloading, so repeated calls replace the list rather
        // than append to it.
        allThemes.clear();
        themeListModel.clear();
        List<LAFTheme> list = LAFThemeCache.getThemeList();
        allThemes.addAll(list);
        Collections.sort(allThemes, LAFThemeCache.getThemeSortComparator());
        themeListModel.setElements(allThemes);
        if (allThemes.size() > 0) {
            // Selects the first theme as a fallback; the current theme, when the cache has one,
            // replaces this selection below.
            themeJList.setSelectedIndex(0);
        }

        // set the select theme to the current theme
        this.originalTheme = null;
        LAFTheme currentTheme = LAFThemeCache.getCurrentTheme();
        if (currentTheme != null) {
            this.originalTheme = currentTheme;
            themeJList.setSelectedValue(currentTheme, true);
        }

        this.updateStateForSelectedTheme();
    }

    /**
     * Returns true when the selected theme differs from originalTheme or, if they compare equal,
     * when their timestamps differ. Copy, New and Edit all stamp the resulting theme with
     * initTimestamp, so an edited theme that replaced the original still counts as changed.
     */
    public boolean saveThemes() {
        if (!this.isPrefsPanel) {
            LAFTheme currentTheme = this.getSelectedTheme();
            // Saves the selected theme as the current theme together with the full working list.
            LAFThemeCache.saveThemeSettings(currentTheme, allThemes);
            this.updateStateForSelectedTheme();
            boolean changed = Util.notEqual(currentTheme, this.originalTheme);

            if (!changed) {
                if (currentTheme != null && originalTheme != null) {
                    changed = currentTheme.getTimestamp() != originalTheme.getTimestamp();
                }
            }
            if (changed) {
                //notify user that apps may need to restart to see themes changes
                JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(LookAndFeelPrefs.this),
                        RESTART_APP_WARNING, WARNING, JOptionPane.WARNING_MESSAGE);
            }
            return changed;
        } else {
            //in the preferences panel the original theme stays the saved current theme
            LAFTheme currentTheme = this.getSelectedTheme();
            // Saves list edits but passes originalTheme, so choosing a row here does not change
            // the current theme.
            LAFThemeCache.saveThemeSettings(this.originalTheme, allThemes);
            this.updateStateForSelectedTheme();
            boolean changed = Util.notEqual(currentTheme, this.originalTheme);

            if (!changed) {
                if (currentTheme != null && originalTheme != null) {
                    changed = currentTheme.getTimestamp() != originalTheme.getTimestamp();
                }
            }
            return changed;
        }
    }

    private void doSort() {
        // The selection is captured and cleared before the model is refilled, then restored. The
        // cleared selection fires the list listener with no theme, which disables Edit, Copy and
        // Delete until the restore re-enables them.
        LAFTheme last = this.getSelectedTheme();
        this.themeJList.clearSelection();

        Collections.sort(allThemes, LAFThemeCache.getThemeSortComparator());
        themeListModel.setElements(allThemes);

        if (last != null) {
            themeJList.setSelectedValue(last, true);
        }
    }

    private void copyAction() {
        LAFTheme theme = this.getSelectedTheme();
        // System look-and-feel entries cannot be copied; the same rule keeps the Copy button
        // disabled for them.
        if ((theme == null) || theme.isSystemLookAndFeel()) {
            return;
        }
        // The clone gets a fresh key, a fresh timestamp and a unique "(copy)" name, and it is
        // never an example, so Edit and Delete apply to it.
        LAFTheme copy = (LAFTheme) theme.clone();
        copy.setExampleTheme(false);
        copy.initKey(true);
        copy.setDisplayName(this.getCopyDisplayName(theme.getDisplayName()));
        copy.initTimestamp();

        themeJList.clearSelection();
        allThemes.add(copy);
        doSort();
        themeJList.setSelectedValue(copy, true);
    }

    private void newAction() {
        // Each new theme starts from the predefined Nimbus default, gets its own key and a free
        // "My Theme" name, and is added only if the editor reports OK.
        LAFTheme newTheme = LAFThemeFactory.getPredefinedTheme("theme.default.NimbusDefault");
        newTheme.setExampleTheme(false);
        newTheme.initKey(true);
        newTheme.initTimestamp();
        newTheme.setDisplayName(this.getNewDisplayName());
        ThemeEditor editor = new ThemeEditor(SwingUtilities.windowForComponent(newButton));
        editor.loadFrom(newTheme);
        if (editor.getOkButtonClicked()) {
            // add the new theme
            editor.saveTo(newTheme);
            // Restamped after saveTo so the stored timestamp reflects the edited content.
            newTheme.initTimestamp();

            themeJList.clearSelection();
            allThemes.add(newTheme);
            doSort();
            themeJList.setSelectedValue(newTheme, true);
            // Unlike Copy and Delete, a new theme is written to the cache immediately instead of
            // waiting for saveThemes.
            LAFThemeCache.saveTheme(newTheme);
        }
    }

    private void editAction() {
        LAFTheme theme = getSelectedTheme();

        if (theme == null) {
            return;
        }
        // The clone is taken before editing: the editor is loaded from the original but saves into
        // the clone, which then replaces the original in allThemes. Cancelling leaves the original
        // untouched.
        LAFTheme copy = (LAFTheme) theme.clone();

        ThemeEditor editor = new ThemeEditor(SwingUtilities.windowForComponent(editButton));
        editor.loadFrom(theme);
        if (editor.getOkButtonClicked()) {
            // replace the edited theme with the updated copy
            long beginMillis = System.currentTimeMillis();
            final String MSG = "\n*********\nsave LookAndFeel Editor to cache: ";
            StringOut.println(MSG+"START\n*********");
            // Start and Done messages, with elapsed time printed to StringOut, bracket the save.
            UserData.getMasterUser().triggerByMessage("Preference Settings Save Start");

            editor.saveTo(copy);
            copy.initTimestamp();

            themeJList.clearSelection();
            allThemes.remove(theme);
            allThemes.add(copy);
            doSort();
            themeJList.setSelectedValue(copy, true);
            // Saved to the cache at once, like a new theme.
            LAFThemeCache.saveTheme(copy);

            StringOut.println(MSG+"COMPLETE millis="+(System.currentTimeMillis()-beginMillis)+"\n*********");
            UserData.getMasterUser().triggerByMessage("Preference Settings Save Done");

        }
    }

    private void deleteAction() {
        LAFTheme theme = this.getSelectedTheme();
        // Example themes and system look-and-feels are protected; these are the same cases that
        // disable the Delete button.
        if ((theme == null) || theme.isExampleTheme() || theme.isSystemLookAndFeel()) {
            return;
        }
        String prompt = MessageFormat.format(DELETE_THEME, new Object[]{theme.getDisplayName()}) + "  \n\n" +
                ARE_YOU_SURE + "\n  ";
        int selection =
                JOptionPane.showConfirmDialog(SwingUtilities.windowForComponent(deleteButton), prompt, DELETE_CONFIRM, JOptionPane.YES_NO_CANCEL_OPTION);
        // Cancel, No and closing the dialog all abort; only Yes deletes.
        if (selection != JOptionPane.YES_OPTION) {
            return;
        }
        int row = themeJList.getSelectedIndex();
        themeJList.clearSelection();
        themeListModel.remove(row);
        allThemes.remove(theme);
        // Keeps the selection on the same row or the row above. With three themes, deleting row 2
        // leaves size 2, so row becomes 1; deleting row 0 selects the theme that moved up into row
        // 0. Deleting the only theme makes row -1 and leaves nothing selected.
        if (row >= allThemes.size()) {
            row--;
        }
        if (row >= 0) {
            LAFTheme newSelection = (LAFTheme) themeListModel.get(row);
            themeJList.setSelectedValue(newSelection, true);
        }
        this.updateStateForSelectedTheme();
    }

    /**
     * Any existing " (copy)" suffix and whatever follows it is cut off first, so copying "Dark
     * (copy)-2" yields "Dark (copy)" rather than a stacked suffix. If that name is taken, "-2"
     * through "-99" are tried in order; if all are taken, the unsuffixed copy name is returned.
     */
    private String getCopyDisplayName(String baseDisplayName) {
        // peel off the (copy) part, if it exists, add copy, then make sure
        // we are not going to duplicate, and if so, append an incrementing integer
        int index = baseDisplayName.indexOf(" " + COPY);
        if (index != -1) {
            baseDisplayName = baseDisplayName.substring(0, index);
        }
        String copyName = baseDisplayName + " " + COPY;
        if (this.isDisplayNameUsed(copyName)) {
            for (int x = 2; x < 100; x++) { // limit to 100 iterations
                String name = copyName + "-" + x;
                if (!this.isDisplayNameUsed(name)) {
                    return name;
                }
            }
        }
        return copyName;
    }

    /**
     * Same numbering as copies: "My Theme", then "My Theme-2" up to "My Theme-99", falling back to
     * "My Theme".
     */
    private String getNewDisplayName() {
        String newThemeName = NEW_THEME_NAME;
        if (this.isDisplayNameUsed(newThemeName)) {
            for (int x = 2; x < 100; x++) { // limit to 100 iterations
                String name = newThemeName + "-" + x;
                if (!this.isDisplayNameUsed(name)) {
                    return name;
                }
            }
        }
        return newThemeName;
    }

    /**
     * Linear scan of allThemes, so names of themes added but not yet saved also count as used.
     */
    private boolean isDisplayNameUsed(String displayName) {
        for (LAFTheme theme : allThemes) {
            String name = theme.getDisplayName();
            if (Util.equals(name, displayName)) {
                return true;
            }
        }
        return false;
    }

    private void applySelectedTheme() {
        LAFTheme theme = this.getSelectedTheme();
        // With no selection the preview keeps whatever it showed last.
        if (theme != null) {
            preview.applyTheme(theme);
        }
    }

    private void updateStateForSelectedTheme() {
        // enable all buttons by default
        this.copyButton.setEnabled(true);
        this.editButton.setEnabled(true);
        this.newButton.setEnabled(true);
        this.deleteButton.setEnabled(true);

        // disable the buttons that do not apply to the selected theme
        LAFTheme theme = this.getSelectedTheme();
        if (theme == null) {
            // nothing selected, so only allow a new theme
            this.deleteButton.setEnabled(false);
            this.editButton.setEnabled(false);
            this.copyButton.setEnabled(false);
        } else if (theme.isExampleTheme()) {
            // cannot edit or delete any example
            this.deleteButton.setEnabled(false);
            this.editButton.setEnabled(false);
        } else if (theme.isSystemLookAndFeel()) {
            // cannot delete or copy any system look-and-feel
            this.deleteButton.setEnabled(false);
            this.copyButton.setEnabled(false);
        }
    }

    /**
     * Raw DefaultListModel with a typed setElements that clears the model and re-adds the list in
     * order, so the rows match the list given.
     */
    private class ThemeListModel<T> extends DefaultListModel {
        ThemeListModel() {
            super();
        }

        ThemeListModel(List<T> list) {
            super();
            for (T item : list) {
                this.addElement(item);
            }
        }

        public void setElements(List<T> list) {
            super.removeAllElements();
            for (T item : list) {
                this.addElement(item);
            }
        }
    }

    private class ThemeListCellRenderer extends DefaultListCellRenderer {

        public Component getListCellRendererComponent(
                JList list,
                Object value,
                int index,
                boolean isSelected,
                boolean cellHasFocus) {

            LAFTheme theme = null;
            String str = null;
            // Anything that is not a LAFTheme, including null, is drawn as an empty string.
            if (value instanceof LAFTheme) {
                theme = (LAFTheme) value;
                str = theme.toString();
            }

            if (str == null) {
                str = "";
            }
            super.getListCellRendererComponent(list, str, index, isSelected, cellHasFocus);

            // Selected rows use the current theme's selected-text colors when a current theme
            // exists, otherwise the list's own selection colors; unselected rows keep the default
            // renderer colors.
            if (isSelected) {
                LAFTheme currentTheme = LookAndFeelUtil.getCurrentTheme();
                if (currentTheme != null) {
                    setForeground(currentTheme.getSelectedTextFgColor());
                    setBackground(currentTheme.getSelectedTextBgColor());
                } else {
                    setForeground(list.getSelectionForeground());
                    setBackground(list.getSelectionBackground());
                }
            }

            return this;
        }  // getListCellRendererComponent(...)
    }  // ThemeListCellRenderer

    /**
     * Opens the dialog in standalone mode and returns true only if OK was pressed and saveThemes
     * reported a change.
     */
    public static boolean invokeThemePrefsDialog(Container frame) {
        LookAndFeelPrefs.LAFThemePrefsDialog dialog =
                new LookAndFeelPrefs.LAFThemePrefsDialog(frame, false);
        dialog.setVisible(true);
        return dialog.isOkPressed();
    }

    /**
     * Returns the selected theme only when OK was pressed and saveThemes reported a change;
     * otherwise returns null.
     */
    public static LAFTheme invokeThemePrefsDialog(Container frame, boolean isPrefsPanel) {
        LookAndFeelPrefs.LAFThemePrefsDialog dialog =
                new LookAndFeelPrefs.LAFThemePrefsDialog(frame, isPrefsPanel);
        dialog.setVisible(true);
        return dialog.getSelectedTheme();
    }

    private static class LAFThemePrefsDialog extends NDialog implements ActionListener {
        LAFTheme selectedTheme = null;
        boolean okPressed = false;
        LookAndFeelPrefs prefs = null;

        /**
         * The third constructor argument is passed to NDialog. The panel already loaded themes
         * when it was built; the second loadThemes runs with listeners attached, so the preview
         * and buttons are refreshed from the cache again.
         */
        public LAFThemePrefsDialog(Container frame, boolean isPrefs) {
            super(frame, TITLE, true);
            this.prefs = new LookAndFeelPrefs(isPrefs);
            this.initComponents();
            this.pack();
            int wh = ScaleUtil.deriveSize(800);
            // Sets a square size derived from 800 pixels after pack, so the packed size is
            // replaced.
            this.setSize(wh, wh);
            this.setResizable(true);
            this.setDefaultLocation(frame);
            prefs.loadThemes();

            this.okPressed = false;
        }

        public void initComponents() {
            JPanel buttonPanel = createOkCancelButtonPanel(this, this);
            nOKButton.setOpaque(false);
            nCancelButton.setOpaque(false);

            CellConstraints cell = new CellConstraints();
            FormLayout layout = new FormLayout("4dlu, fill:default:grow, 4dlu", "fill:default:grow, default");
            Container mainPanel = this.getContentPane();
            mainPanel.setLayout(layout);
            mainPanel.add(prefs, cell.xy(2, 1));
            mainPanel.add(buttonPanel, cell.xyw(1, 2, 3));
        }

        /**
         * Any command other than OK simply closes the dialog, leaving okPressed false. On OK the
         * themes are saved, but okPressed and selectedTheme are set only when saveThemes reports a
         * change.
         */
        public void actionPerformed(ActionEvent e) {
            String command = e.getActionCommand();
            if (OK_STRING.equals(command)) {
                long beginMillis = System.currentTimeMillis();
                final String MSG = "\n*********\nsave ThemeManager to cache: ";
                StringOut.println(MSG+"START\n*********");
                UserData.getMasterUser().triggerByMessage("Preference Settings Save Start");

                boolean changed = prefs.saveThemes();
                StringOut.println(MSG+"COMPLETE millis="+(System.currentTimeMillis()-beginMillis)+"\n*********");
                UserData.getMasterUser().triggerByMessage("Preference Settings Save Done");

                if (changed) {
                    this.okPressed = true;
                    this.selectedTheme = prefs.getSelectedTheme();
                }
            }
            setVisible(false);
            dispose();
        }

        public LAFTheme getSelectedTheme() {
            if (this.okPressed) {
                return this.selectedTheme;
            }
            return null;
        }

        public boolean isOkPressed() {
            return okPressed;
        }
    }

    /**
     * Runs the panel alone in a frame using the platform's system look-and-feel; a failure to set
     * it is ignored and the default look-and-feel stays.
     */
    public static void main(String[] args) {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            // swallow
        }
        SwingUtilities.invokeLater(
                new Runnable() {
                    public void run() {
                        // The panel is built before loadCurrentTheme runs, so the renderer's
                        // selected-row colors come from the current theme only once it is loaded.
                        LookAndFeelPrefs panel = new LookAndFeelPrefs(false);
                        LookAndFeelUtil.loadCurrentTheme();
                        JFrame frame = new JFrame();
                        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                        frame.getContentPane().setLayout(new FormLayout("fill:default:grow", "fill:default:grow"));
                        frame.getContentPane().add(panel, "1,1");
                        frame.setSize(800, 800);
                        frame.setLocation(800, 300);
                        frame.setVisible(true);
                    }
                }
        );
    }

    @Override
    protected void addCustomSearchTags(PreferenceSearchTags preferenceSearchTags) {
        //delegates to the static getCustomSearchTags
        getCustomSearchTags(preferenceSearchTags);
    }

    /**
     * adds custom tags to the preference search tags for the entire ThemeEditor and all its editor panel
     * @param  preferenceSearchTags the instance of PreferenceSearchTags to which the custom tags get added
     */
    public static void getCustomSearchTags(PreferenceSearchTags preferenceSearchTags) {
        // The editor has no owner window and is disposed before use; initPrefSearchTags collects
        // the search tags from its components.
        ThemeEditor editor = new ThemeEditor(null);
        editor.dispose();
        //collect the search tags from the theme editor
        preferenceSearchTags.initPrefSearchTags(editor);
    }
}
