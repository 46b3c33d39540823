/*
 * Builds a preferences page that groups four option panels (windowing style, theme, font smoothing
 * and graphics acceleration) and forwards load and save to each of them. Each sub-panel's load
 * copies the stored value into its controls and remembers it. Its save compares the controls
 * against that remembered value, may show a warning or confirmation dialog, and then writes the
 * new value back. load must run before save, because the saves depend on the values captured
 * during load. The page's save chains the sub-panel saves with short-circuit AND, so a false
 * result stops the panels that come after it.
 */
package com.rentazo.fa.view.preferences;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.util.OSUtil;
import com.rentazo.fa.view.ContainerLayout;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.NFrameType;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.WindowManager;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.laf.LAFThemeCache;
import com.rentazo.fa.view.laf.LookAndFeelPrefs;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

/**
 * <p>Provides controls for changing general Look and Feel options: windowing style,
 * themes, font smoothing and graphics acceleration.
 */
public class LAFPrefsPanelGeneral extends PreferencePanel
{


    /**
     * Static resource handler for the named string bundle, created once when the class loads and
     * shared by every instance.
     */
    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    private WindowingStylePanel windowingStylePanel = null;
    private ThemesPanel themesPanel = null;
    private FontSmoothingPanel fontSmoothingPanel = null;
    private AccelerationPanel accelerationPanel = null;

    /**
     * Creates a new LAFPrefsPanelGeneral object.
     */
    public LAFPrefsPanelGeneral()
    {
        // initComponents runs first so that the sub-panels, including themesPanel which
        // addCustomSearchTags uses, exist before the search tags are set up.
        initComponents();
        initPreferenceSearchTags();
    }


    /**
     * Initializes and arranges the base components.
     */
    private void initComponents()
    {

        windowingStylePanel = new WindowingStylePanel();
        themesPanel = new ThemesPanel();
        fontSmoothingPanel = new FontSmoothingPanel();
        accelerationPanel = new AccelerationPanel();

        // Three columns: a 6dlu margin, one growing fill column and another 6dlu margin. The four
        // sub-panels sit in pref rows 2, 4, 6 and 8, with fixed gaps between them.
        JPanel mainPanel = new JPanel ( new FormLayout ( "6dlu, fill:pref:grow, 6dlu",
                                                         "6dlu, pref, 9dlu, pref, 9dlu, pref, 6dlu, pref, 6dlu" ) );
        mainPanel.add ( windowingStylePanel, "2, 2" );
        mainPanel.add ( themesPanel, "2, 4" );
        mainPanel.add ( fontSmoothingPanel, "2, 6" );
        mainPanel.add ( accelerationPanel, "2, 8" );
        mainPanel.setBorder( ViewDefaults.getTitleBorder( "" ) );

        View.changeFontStatic( mainPanel, LAFSettings.getDialogFont() );

        // Centers mainPanel at its preferred size. The vertical grow weights of 25 and 75 split
        // spare height one quarter above and three quarters below, so 200px of extra height gives
        // 50px above and 150px below, which keeps the panel near the top.
        this.setLayout( new FormLayout ( "6dlu:grow, pref, 6dlu:grow",
                                         "6dlu:grow(25), pref, 6dlu:grow(75)" ) );
        this.add( mainPanel, "2, 2" );
    }

    /**
     * Removes the border and sets zero margins so the button adds no padding of its own beyond the
     * layout gaps.
     */
    private static void initCheckBoxOrRadio(AbstractButton checkbox)
    {
        checkbox.setBorder(BorderFactory.createEmptyBorder());
        NSwingUtils.setMargin( checkbox, new Insets(0, 0, 0, 0) );

    }

    /**
     * Each sub-panel reads its own stored value, so the order of these calls does not affect the
     * result.
     */
    public void load()
    {
        windowingStylePanel.load();
        themesPanel.load();
        fontSmoothingPanel.load();
        accelerationPanel.load();
    }

    /**
     * The saves run left to right and stop at the first false. In the code shown, only the
     * acceleration save can return false, and it runs last, so the earlier panels have already
     * saved by then.
     */
    public boolean save(boolean showDialog)
    {
        return windowingStylePanel.save( showDialog ) &&
               fontSmoothingPanel.save() &&
               themesPanel.save() &&
               accelerationPanel.save();
    }

    /**
     * Nothing is rolled back here. Edits left in the controls are replaced the next time load
     * runs, because each sub-panel's load reads from stored state.
     */
    public void cancel()
    {
    }


    /**
     * Adds custom Search Tags for this {@link PreferencePanel}.
     *
     * @param preferenceSearchTags an instance of {@link PreferenceSearchTags} to add the tags to.
     */
    @Override
    protected void addCustomSearchTags(PreferenceSearchTags preferenceSearchTags)
    {
        themesPanel.getCustomSearchTags(preferenceSearchTags);
    }

    //**************************************************************************
    //***   SECTION: Classes
    //**************************************************************************
    private static class WindowingStylePanel extends JPanel
    {
        /**
         * Used only to supply the title text for the border.
         */
        private JLabel windowStyleLabel = new JLabel("Windowing Style");

        private JRadioButton windowStyleFloatingRadio = new JRadioButton("Floating");
        private JRadioButton windowStyleDockingRadio = new JRadioButton("Docking");

        private JPanel windowStyleContainerPanel = null;

        /**
         * Frame type captured by load. It is null before load runs or when the stored type is
         * neither DOCKING nor SDI, and save treats null as an unsupported layout.
         */
        private NFrameType originalType = null;

        public WindowingStylePanel()
        {
            initComponents();
            setComponentNames();
        }

        private void initComponents()
        {

            ButtonGroup group = new ButtonGroup();
            group.add(windowStyleFloatingRadio);
            group.add(windowStyleDockingRadio);

            LAFPrefsPanelGeneral.initCheckBoxOrRadio(windowStyleFloatingRadio);
            LAFPrefsPanelGeneral.initCheckBoxOrRadio(windowStyleDockingRadio);

            // Floating is the default until load selects the stored style.
            windowStyleFloatingRadio.setSelected(true);

            CellConstraints cell = new CellConstraints();
            windowStyleContainerPanel = new JPanel(new FormLayout("default, 5dlu, default", "pref"));


            JPanel mainPanel = new JPanel(new FormLayout("12dlu, left:pref:grow, 6dlu",
                                                         "6dlu, pref, 3dlu, pref, 3dlu, pref, 6dlu"));

            // build the window style panel
            mainPanel.add(windowStyleFloatingRadio, cell.xy(2, 2));
            mainPanel.add(windowStyleDockingRadio, cell.xy(2, 4));
            mainPanel.add(windowStyleContainerPanel, cell.xy(2, 6));

            mainPanel.setBorder(ViewDefaults.getTitleBorder(windowStyleLabel.getText()));

            setLayout(new BorderLayout());
            this.add(mainPanel);
        }

        private void setComponentNames()
        {
            windowStyleFloatingRadio.setName("radio.windowStyle.floating");
            windowStyleDockingRadio.setName("radio.windowStyle.docking");
        }

        private void load()
        {
            // DOCKING and SDI map to their radio buttons. Any other stored value, including null,
            // selects Floating and clears originalType so that save asks for confirmation.
            originalType = ILFrame.getLastSavedFrameType();
            if (originalType == NFrameType.DOCKING)
            {
                windowStyleDockingRadio.setSelected(true);
            } else if (originalType == NFrameType.SDI)
            {
                windowStyleFloatingRadio.setSelected(true);
            } else
            {
                originalType = null;
                windowStyleFloatingRadio.setSelected(true);
            }
        }

        public boolean save(boolean showDialog)
        {
            // The Docking radio maps to DOCKING and anything else maps to SDI (Floating), so
            // exactly one type is always chosen.
            NFrameType newWindowLayoutType = NFrameType.SDI;
            if ( windowStyleDockingRadio.isSelected() )
            {
                newWindowLayoutType = NFrameType.DOCKING;
            } else
            {
                newWindowLayoutType = NFrameType.SDI;
            }

            // The unsupported-layout path: the new type is saved only if the user answers Yes to
            // the warning.
            if ( originalType == null )
            {
                // the user has an incompatible layout;
                // ask before saving the new layout type

                String message = "Original Layout type is no longer supported.\n" +
                                 "Continuing will save the current layout as Floating.\n" +
                                 "Continue?";
                String title = "Incompatible Layout";

                int returnOption = JOptionPane.showConfirmDialog ( this, message, title,
                                                                   JOptionPane.YES_NO_OPTION,
                                                                   JOptionPane.WARNING_MESSAGE );

                if ( returnOption == JOptionPane.YES_OPTION )
                {
                    // originalType is null in this branch, so the inequality is always true and
                    // the restart dialog depends on showDialog alone.
                    save2( originalType != newWindowLayoutType && showDialog,
                    newWindowLayoutType );
                }


            } else
            {
                // Restart is offered only when the type actually changed and the caller allows
                // dialogs. For example, loaded SDI with Docking selected and showDialog true shows
                // the restart dialog, then saves DOCKING.
                save2( originalType != newWindowLayoutType && showDialog,
                newWindowLayoutType );
            }

            // Returns true even when the user answered No and nothing was saved, so the page's
            // save carries on to the other panels.
            return true;
        }

    }

    /**
     * Shared helper that shows the restart prompt, when asked to, before persisting the frame
     * type.
     */
    public static void save2( boolean showDialog,
                              NFrameType newWindowLayoutType )
    {
        if ( showDialog )
        {
            AllApplet.showRestartRentazoDialog();
        }
        ContainerLayout.saveFrameType(newWindowLayoutType);
    }

    private static class ThemesPanel extends JPanel
    {
        private JLabel themesLabel = new JLabel("Theme");
        private NJComboBox themesCombo = new NJComboBox();
        private JButton themesButton = new JButton("Edit Themes");

        /**
         * Theme that was current at load time. save compares the selection against it, and
         * reloadAvailableThemes falls back to it.
         */
        private LAFTheme originalTheme = null;

        public ThemesPanel()
        {
            initComponents();
            setComponentNames();
        }

        protected void getCustomSearchTags(PreferenceSearchTags preferenceSearchTags)
        {
            LookAndFeelPrefs.getCustomSearchTags(preferenceSearchTags);
        }

        private void initComponents()
        {
            // Cleared here and set again by load.
            originalTheme = null;

            themesButton.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // Opens the theme editor owned by this button's window. It returns the theme
                    // chosen in the editor, or null.
                    LAFTheme selectedTheme = LookAndFeelPrefs.invokeThemePrefsDialog(SwingUtilities.getWindowAncestor(themesButton), true);
                    // The combo is rebuilt from the cache first, so the returned theme is then
                    // looked up in the refreshed list.
                    reloadAvailableThemes();
                    if (selectedTheme != null)
                    {
                        themesCombo.setSelectedItem(selectedTheme);
                    }
                }
            });

            CellConstraints cell = new CellConstraints();
            // Label, combo and button share one row. The combo column starts at 120dlu and absorbs
            // any extra width.
            JPanel mainPanel = new JPanel(new FormLayout("6dlu, default, 3dlu, fill:120dlu:grow, 3dlu, default, 6dlu",
                                                         "6dlu, pref, 3dlu, default, 6dlu"));

            // build the themes panel
            mainPanel.add(themesLabel,    cell.xy(2, 2));
            mainPanel.add(themesCombo,    cell.xy(4, 2));
            mainPanel.add(themesButton,   cell.xy(6, 2));

            mainPanel.setBorder(ViewDefaults.getTitleBorder("Application Colors and Font"));

            setLayout(new BorderLayout());
            this.add(mainPanel);

        }

        /**
         * Rebuilds the list sorted by the cache comparator, then restores a selection in priority
         * order: the previously selected theme, then originalTheme, then the first entry. With an
         * empty list, nothing is selected.
         */
        private void reloadAvailableThemes()
        {
            LAFTheme selectedTheme = (LAFTheme)themesCombo.getSelectedItem();
            Vector<LAFTheme> themes = LAFThemeCache.getThemeVector();
            // Sorts the returned vector in place before it becomes the model.
            Collections.sort(themes, LAFThemeCache.getThemeSortComparator());
            themesCombo.setModel(new DefaultComboBoxModel(themes));

            // A new DefaultComboBoxModel selects its first element when it is not empty. Clearing
            // the selection here lets the index checks below tell whether each earlier choice was
            // actually found.
            themesCombo.setSelectedIndex(-1);
            themesCombo.setSelectedItem(selectedTheme);

            if (themesCombo.getSelectedIndex() == -1)
            {
                themesCombo.setSelectedItem(originalTheme);
            }

            if (themesCombo.getSelectedIndex() == -1 && themes.size() > 0)
            {
                themesCombo.setSelectedIndex(0);
            }
        }

        private void setComponentNames()
        {
            themesCombo.setName("combobox.themes");
            themesButton.setName("button.themes");
        }

        private void load()
        {

            // If the cache has no current theme, originalTheme stays null, and
            // reloadAvailableThemes falls through to the first entry.
            originalTheme = null;

            LAFTheme currentTheme = LAFThemeCache.getCurrentTheme();

            if (currentTheme != null)
            {
                originalTheme = currentTheme;
            }

            reloadAvailableThemes();
        }

        /**
         * A change is either a different theme object, or the same theme whose timestamp differs
         * from the one captured at load. For example, the same theme with timestamps 5 and 7
         * counts as changed. If either theme is null, only the first comparison applies.
         */
        public boolean save()
        {
            LAFTheme selectedTheme = (LAFTheme)themesCombo.getSelectedItem();

            boolean changed = Util.notEqual(selectedTheme, originalTheme);
            if (changed == false &&
                selectedTheme != null &&
                originalTheme != null)
            {
                changed = selectedTheme.getTimestamp() != originalTheme.getTimestamp();
            }

            if (changed)
            {
                String WARNING = "Warning";
                String RESTART_APP_WARNING = "Some views may not respond dynamically to Theme changes.\nWe recommend restarting your application.";

                // Informational only. The user cannot decline here, and the save below always
                // follows.
                JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(this),
                                              RESTART_APP_WARNING, WARNING,
                                              JOptionPane.WARNING_MESSAGE);
                // Stores the selection together with the full theme list, then loads the current
                // theme and asks the window manager to refresh the look and feel of open windows,
                // in that order.
                LAFThemeCache.saveThemeSettings(selectedTheme, LAFThemeCache.getThemeList());
                LookAndFeelUtil.loadCurrentTheme();
                WindowManager.getInstance().lookAndFeelUpdateUI();
            }

            return true;
        }
    }

    private static class FontSmoothingPanel extends JPanel
    {
        /**
         * The three radios encode two stored flags: smoothing on or off, and whether it stays on
         * at all times.
         */
        private JLabel smoothFontLabel = new JLabel("Font Smoothing in quote table cells ( increases screen drawing time )");
        private JRadioButton smoothFontDisableRadio = new JRadioButton("Disable font smoothing");
        private JRadioButton smoothFontEnableAlwaysRadio = new JRadioButton("Enable font smoothing");
        private JRadioButton smoothFontEnableRadio = new JRadioButton("Enable except when market is very active");

        public FontSmoothingPanel()
        {
            initComponents();
            setComponentNames();
        }

        private void initComponents()
        {
            ButtonGroup group = new ButtonGroup();
            group.add(smoothFontEnableRadio);
            group.add(smoothFontEnableAlwaysRadio);
            group.add(smoothFontDisableRadio);

            // These calls resolve to this nested class's own static initCheckBoxOrRadio, which has
            // the same body as the outer one.
            initCheckBoxOrRadio(smoothFontEnableRadio);
            initCheckBoxOrRadio(smoothFontEnableAlwaysRadio);
            initCheckBoxOrRadio(smoothFontDisableRadio);

            // Disable is the default until load applies the stored flags.
            smoothFontDisableRadio.setSelected(true);

            CellConstraints cell = new CellConstraints();
            JPanel mainPanel = new JPanel(new FormLayout(   "10px, 10px, left:pref:grow, 10px",
                                                            "10px, pref, 8px, pref, 5px, pref, 5px, pref, 10px"));

            // build the font smoothing panel
            mainPanel.add( smoothFontLabel, cell.xyw(2,2,2) );
            mainPanel.add(smoothFontDisableRadio,       cell.xy(3,4));
            mainPanel.add(smoothFontEnableAlwaysRadio,  cell.xy(3,6));
            mainPanel.add(smoothFontEnableRadio,        cell.xy(3,8));
            mainPanel.setBorder( ViewDefaults.getTitleBorder("Font Smoothing") );

            setLayout(new BorderLayout());
            this.add(mainPanel);

        }

        private static void initCheckBoxOrRadio(AbstractButton checkbox)
        {
            checkbox.setBorder(BorderFactory.createEmptyBorder());
            NSwingUtils.setMargin( checkbox, new Insets(0, 0, 0, 0) );
        }

        public void load()
        {
            boolean isSmoothFonts = UserData.isEnableFontSmoothing();
            boolean isSmoothFontsAlways = UserData.isEnableFontSmoothingAlways();

            // Exactly one radio ends up selected. Smoothing off selects Disable whatever the
            // always flag holds. On without always selects the "except when very active" option,
            // and on with always selects Enable.
            smoothFontDisableRadio.setSelected(!isSmoothFonts);
            smoothFontEnableRadio.setSelected(isSmoothFonts && !isSmoothFontsAlways);
            smoothFontEnableAlwaysRadio.setSelected(isSmoothFonts && isSmoothFontsAlways);
        }

        public boolean save()
        {
            // step 1) - save settings
            SettingsData mdPrefSettings = null;
            // Reads settings collection 0 of the master user. If that collection or its
            // "MarketDataPreferences" entry is absent, a new entry is created below.
            SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
            if (settingsCollection != null)
            {
                mdPrefSettings = settingsCollection.get("MarketDataPreferences");
            }
            if (mdPrefSettings == null)
            {
                mdPrefSettings = SettingsData.createSettings(
                    0, "MarketDataPreferences",
                    true);
            }

            if (mdPrefSettings != null)
            {
                // Either enable option turns smoothing on. Only the Enable radio sets the always
                // flag, so the stored pair is never off together with always.
                boolean isSmoothFonts = smoothFontEnableRadio.isSelected() || smoothFontEnableAlwaysRadio.isSelected();
                boolean isSmoothFontsAlways = smoothFontEnableAlwaysRadio.isSelected();

                mdPrefSettings.putBoolean("FontSmoothingEnabled", isSmoothFonts);
                mdPrefSettings.putBoolean("FontSmoothingEnabledAlways", isSmoothFontsAlways);

                // step 2) - update global state
                UserData.setEnableFontSmoothing(isSmoothFonts);
                UserData.setEnableFontSmoothingAlways(isSmoothFontsAlways);

                // step 3) - save to user's profile
                UserData.getMasterUser().saveSetting(mdPrefSettings);
            }

            // Always true, so font smoothing never blocks the saves that follow it.
            return true;
        }

        private void setComponentNames()
        {
            smoothFontDisableRadio.setName("radio.button.smooth.font.disable");
            smoothFontEnableAlwaysRadio.setName("radio.button.smooth.font.enable.always");
            smoothFontEnableRadio.setName("radio.button.smooth.font.enable");
        }
    }

    private static class AccelerationPanel extends JPanel {

        /**
         * Each option pairs a display label with the startup property value that selects it. The
         * two defaults use an empty property, which save treats as removing the stored setting.
         */
        private enum Acceleration {
            DEFAULT_WIN("Default (GDI)", ""),
            DEFAULT_UNIX("Default (X11)", ""),
            D3D("Direct3D", "sun.java2d.d3d"),
            OPENGL("OpenGL", "sun.java2d.opengl"),
            XRENDER("XRender", "sun.java2d.xrender");

            /**
             * Display label shown in the combo and used as the map key. It is a field distinct
             * from the enum's built-in name() method.
             */
            final String name;
            final String property;

            Acceleration(String name, String property) {
                this.name = name;
                this.property = property;
            }
        }

        private JComboBox<String> selectAcceleration = new JComboBox<>();
        /**
         * Empty until initProperties replaces it with the options for the current platform.
         */
        private Map<String, Acceleration> accelerations = ImmutableMap.of();

        /**
         * Starts at the platform default, so save has a value to compare against even before load
         * runs.
         */
        private Acceleration acceleration = getPlatformDefault();

        public AccelerationPanel() {
            initProperties();
            initComponents();
        }

        private void initProperties() {
            if (OSUtil.isWindows()) {
                initWinProperties();
            } else {
                initUnixProperties();
            }
        }

        private void initComponents() {
            JPanel panel = new JPanel();

            panel.setBorder(ViewDefaults.getTitleBorder("Graphics Acceleration"));
            panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
            panel.add(selectAcceleration);

            this.setLayout(new BorderLayout());
            this.add(panel);
        }

        /**
         * ImmutableMap keeps insertion order, so the combo lists Default (X11), OpenGL, XRender.
         */
        private void initUnixProperties() {
            accelerations = ImmutableMap.<String, Acceleration>builder()
                    .put(Acceleration.DEFAULT_UNIX.name, Acceleration.DEFAULT_UNIX)
                    .put(Acceleration.OPENGL.name, Acceleration.OPENGL)
                    .put(Acceleration.XRENDER.name, Acceleration.XRENDER)
                    .build();

            selectAcceleration.setModel(new DefaultComboBoxModel<>(
                    Iterables.toArray(accelerations.keySet(), String.class)));
        }

        /**
         * On Windows, the combo lists Default (GDI), OpenGL, Direct3D in this order. XRender is
         * not offered.
         */
        private void initWinProperties() {
            accelerations = ImmutableMap.<String, Acceleration>builder()
                    .put(Acceleration.DEFAULT_WIN.name, Acceleration.DEFAULT_WIN)
                    .put(Acceleration.OPENGL.name, Acceleration.OPENGL)
                    .put(Acceleration.D3D.name, Acceleration.D3D)
                    .build();

            selectAcceleration.setModel(new DefaultComboBoxModel<>(
                    Iterables.toArray(accelerations.keySet(), String.class)));
        }

        private Acceleration getPlatformDefault() {
            return OSUtil.isWindows() ? Acceleration.DEFAULT_WIN : Acceleration.DEFAULT_UNIX;
        }

        /**
         * Returns the platform default when nothing is selected, the index is out of range, or the
         * label has no mapping.
         */
        private Acceleration getSelectedAcceleration() {
            int index = selectAcceleration.getSelectedIndex();

            if (index < 0 || index >= selectAcceleration.getItemCount()) {
                return getPlatformDefault();
            }

            String accelKey = selectAcceleration.getItemAt(index);
            Acceleration acceleration = accelerations.get(accelKey);
            if (acceleration == null) {
                return getPlatformDefault();
            }

            return acceleration;
        }

        public void load() {
            Properties properties = UserData.getStartupProperties();
            // A missing or empty "java2d_acceleration" property means the platform default.
            String property = properties.getProperty("java2d_acceleration", "");

            if (Strings.isNullOrEmpty(property)) {
                acceleration = getPlatformDefault();
            } else {
                // Matches the stored property against this platform's options only. A value with
                // no match falls back to the default, so "sun.java2d.d3d" read on a non-Windows
                // system selects Default (X11).
                acceleration = accelerations.values().stream()
                        .filter(a -> a.property.equals(property))
                        .findAny().orElse(getPlatformDefault());
            }
            // Selects the option by its display label, which is also the combo item.
            selectAcceleration.setSelectedItem(acceleration.name);
        }

        /**
         * Compares the current selection with the value found at load. If they are unchanged, it
         * returns true without showing a dialog.
         */
        public boolean save() {
            final Acceleration acceleration = getSelectedAcceleration();

            if (this.acceleration.equals(acceleration))
                return true;

            String message = "Changing the 'Graphics Acceleration' setting may cause visual artifacts\n" +
                             "or other display problems.  Rentazo must be restarted.\n\n" +
                             "Do you want to apply this setting?";
            String title = "Warning";

            int result = JOptionPane.showConfirmDialog(
                    SwingUtilities.windowForComponent(this), message, title,
                    JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);

            // No keeps the old setting but lets the other panels' saves count as successful.
            // Cancel or closing the dialog returns false. Yes goes on to apply the setting.
            if (result == JOptionPane.NO_OPTION) {
                return true;
            } else if (result == JOptionPane.CANCEL_OPTION || result == JOptionPane.CLOSED_OPTION) {
                return false;
            }

            // Reached only on Yes. A default option removes the property and any other option
            // stores its property value, so a missing key always means the default. For example,
            // OpenGL stores "sun.java2d.opengl".
            Properties properties = UserData.getStartupProperties();
            String systemProperty = acceleration.property;

            if (Strings.isNullOrEmpty(systemProperty)) {
                properties.remove("java2d_acceleration");
            } else {
                properties.put("java2d_acceleration", systemProperty);
            }

            UserData.saveStartupProperties();
            return true;
        }
    }


}
