/*
 * Builds the General tab of a theme editor: a Swing form that loads an LAFTheme into its controls,
 * writes them back, checks color contrast and drives a live preview. The outer panel holds the
 * general settings and embeds two inner panels: ThemeColorsPanel for look-and-feel colors and the
 * panel texture, and LaunchpadPanel for toolbar and launcher colors, textures, gradients and tool
 * styling, plus a ThemeEditorPreview. loadFrom fills every control and then keeps a clone in
 * copyTheme. Control listeners call updatePreview, which later writes the whole form into that
 * clone through saveTo and applies it to the preview. checkValid gathers error messages from all
 * three panels, and checkColorsDifferent supplies the contrast rule they share.
 */
package com.rentazo.fa.view.laf.editor;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.fa.resources.lang.LAFThemeBundle;
import com.rentazo.fa.view.common.ui.NColorChooserButton;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFConstants;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.laf.LAFThemeFactory;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This class provides a UI for editing all preference related to the General Tab
 * of the Theme Editor Dialog.
 * 
 */
public class ThemeEditorGeneral extends JPanel implements LAFConstants {
	// Labels
	private static ResourceBundle resources = ResourceBundle.getBundle(LAFThemeBundle.class.getName());

	/**
	 * Every label text below is read once, when the class is initialized, from the LAFThemeBundle
	 * resource bundle. getString throws MissingResourceException for an absent key, and loading
	 * this class would then fail.
	 */
	private static final String GENERAL_HEADER = resources.getString("laf.theme.wizard.general");
	private static final String THEME_ID = resources.getString("laf.theme.wizard.general.themeID");
	private static final String THEME_NAME = resources.getString("laf.theme.wizard.general.themeName");
	private static final String LAST_UPDATED = resources.getString("laf.theme.wizard.general.lastUpdated");
	private static final String NOT_APPLICABLE = resources.getString("laf.theme.wizard.general.notApplicable");
	private static final String ALWAYS_USE_THEME_SETTINGS = resources.getString("laf.theme.wizard.general.isAlwaysUseThemeSettings");
	private static final String ALWAYS_USE_THEME_FONTS = resources.getString("laf.theme.wizard.general.isAlwaysUseThemeFont");
	private static final String RESET_SYSTEM_DEFAULTS = resources.getString("laf.theme.wizard.general.resetSystemDefaults");
	private static final String ENABLE_PANEL_TEXTURES_GRADIENTS = resources.getString("laf.theme.wizard.general.enablePanelTexturesGradients");
	private static final String ENABLE_TOOLBAR_TEXTURES_GRADIENTS = resources.getString("laf.theme.wizard.general.enableToolbarTexturesGradients");

	private static final String COLORS_HEADER = resources.getString("laf.theme.wizard.themeColors");
	private static final String MAIN_BG_COLOR = resources.getString("laf.theme.wizard.themeColors.mainBgColor");
	private static final String MAIN_ACCENT_COLOR = resources.getString("laf.theme.wizard.themeColors.mainAccentColor");
	private static final String LABEL_FG_COLOR = resources.getString("laf.theme.wizard.themeColors.labelFgColor");
	private static final String TEXT_FIELD_FG_COLOR = resources.getString("laf.theme.wizard.themeColors.textFieldFgColor");
	private static final String TEXT_FIELD_BG_COLOR = resources.getString("laf.theme.wizard.themeColors.textFieldBgColor");
	private static final String TEXT_SELECTED_FG_COLOR = resources.getString("laf.theme.wizard.themeColors.selectedTextFgColor");
	private static final String TEXT_SELECTED_BG_COLOR = resources.getString("laf.theme.wizard.themeColors.selectedTextBgColor");

	// launcher bar
	private static final String USE_TOOLBAR_COLOR = resources.getString("laf.theme.wizard.launcher.useToolbarColor");
	private static final String LAUNCH_PAD_HEADER = resources.getString("laf.theme.wizard.launcher.header");
	private static final String LAUNCH_PAD_FG_COLOR = resources.getString("laf.theme.wizard.launcher.launcherFgColor");
	private static final String LAUNCH_PAD_BG_COLOR = resources.getString("laf.theme.wizard.launcher.launcherBgColor");

	private static final String TOOLSIZE = resources.getString("laf.theme.wizard.launcher.toolsize");
	private static final String TOOLSIZE_SMALL = resources.getString("laf.theme.wizard.launcher.toolsize.small");
	private static final String TOOLSIZE_MEDIUM = resources.getString("laf.theme.wizard.launcher.toolsize.medium");
	private static final String TOOLSIZE_LARGE = resources.getString("laf.theme.wizard.launcher.toolsize.large");

	private static final String DISPLAY = resources.getString("laf.theme.wizard.launcher.display");
	private static final String DISPLAY_TEXT_ONLY = resources.getString("laf.theme.wizard.launcher.display.textOnly");
	private static final String DISPLAY_ICON_ONLY = resources.getString("laf.theme.wizard.launcher.display.iconOnly");
	private static final String DISPLAY_TEXT_AND_ICON = resources.getString("laf.theme.wizard.launcher.display.textAndIcon");
	private static final String LAUNCHER_TEXTURE = resources.getString("laf.theme.wizard.launcher.texture");
	private static final String LAUNCHER_GRADIENT = resources.getString("laf.theme.wizard.launcher.gradient");
	private static final String LAUNCHER_GROUP_TITLES = resources.getString("laf.theme.wizard.launcher.groupTitles");
	private static final String LAUNCHER_SHOW_GROUP_TITLES = resources.getString("laf.theme.wizard.launcher.showGroupTitles");
	private static final String LAUNCHER_HIDE_GROUP_TITLES = resources.getString("laf.theme.wizard.launcher.hideGroupTitles");

	/**
	 * These three labels are fixed English text rather than bundle lookups, so they do not follow
	 * the bundle's locale.
	 */
	private static final String LAUNCHER_ICONS = "Launchpad Icon Color";
	private static final String LAUNCHER_ICONS_BW = "Gray Scale Icons";
	private static final String LAUNCHER_ICONS_COLOR = "Colored Icons";

	// button bar
	private static final String BUTTONBAR_HEADER = resources.getString("laf.theme.wizard.toolbar");
	private static final String BUTTONBAR_FG_COLOR = resources.getString("laf.theme.wizard.toolbar.fgColor");
	private static final String BUTTONBAR_BG_COLOR = resources.getString("laf.theme.wizard.toolbar.bgColor");

	private static final String BUTTONBAR_TEXTURE = resources.getString("laf.theme.wizard.toolbar.texture");
	private static final String BUTTONBAR_GRADIENT = resources.getString("laf.theme.wizard.toolbar.gradient");

	// texture
	private static final String MAIN_PANEL_TEXTURE = resources.getString("laf.theme.wizard.texture.mainPanel");

	// static form components
	private CellConstraints cell = new CellConstraints();

	/**
	 * checkValid puts this label's text into its error message and switches its font style between
	 * error and normal to mark the name field.
	 */
	private NLabel nameLabel = new NLabel(THEME_NAME);
	private NLabel timestampLabel = new NLabel(LAST_UPDATED);

	/**
	 * Holds the theme's display name. checkValid rejects it when it is empty, and saveTo copies
	 * the text exactly as entered.
	 */
	private JTextField nameField = new JTextField(20);
	private NLabel keyField = new NLabel();
	/**
	 * Shows the timestamp that loadFrom formats, or the not-applicable text when the theme's
	 * timestamp is zero.
	 */
	private NLabel timestampField = new NLabel();

	/**
	 * These initial selections only matter before the first loadFrom, which overwrites all four
	 * from the theme. The two texture checkboxes also control whether the texture and gradient
	 * combos in the inner panels are enabled.
	 */
	private JCheckBox alwaysUseThemeSettings = new JCheckBox(ALWAYS_USE_THEME_SETTINGS, true);
	private JCheckBox alwaysUseThemeFont = new JCheckBox(ALWAYS_USE_THEME_FONTS, true);
	private JCheckBox enablePanelTexturesGradients = new JCheckBox(ENABLE_PANEL_TEXTURES_GRADIENTS, false);
	private JCheckBox enableToolbarTexturesGradients = new JCheckBox(ENABLE_TOOLBAR_TEXTURES_GRADIENTS, true);

	private NLabel dockingTileSpacingLabel = new NLabel("Docking Tile Spacing");
	/**
	 * Extra spacing from 0 to 16, starting at 0. initGeneralPanel makes it snap to whole ticks,
	 * and loadFrom and saveTo move the value to and from the theme unchanged.
	 */
	private JSlider dockingTileSpacingSlider = new JSlider(0, 16, 0);

	private NLabel dockingTileShapeLabel = new NLabel("Docking Tiles");
	/**
	 * Both radios share one ButtonGroup, so only one can be selected. saveTo stores only whether
	 * the rounded radio is selected, so squared is stored as not rounded.
	 */
	private JRadioButton dockingTileRoundedRadio = new JRadioButton("Rounded");
	private JRadioButton dockingTileSquaredRadio = new JRadioButton("Squared");

	private NLabel componentStyleShapeLabel = new NLabel("Component Styling");
	private JRadioButton componentStyleRoundedRadio = new JRadioButton("Rounded");
	private JRadioButton componentStyleSquaredRadio = new JRadioButton("Squared");

	/**
	 * Hidden until loadFrom receives a theme whose isSystemLookAndFeel is true. Clicking it runs
	 * resetSystemDefaultsAction.
	 */
	private JButton resetSysDefaultsButton = new JButton(RESET_SYSTEM_DEFAULTS);

	// broken up into panels
	private JPanel generalPanel = null;
	/**
	 * Created in initForm. Both inner panels must exist before updateTextureGradientEnabledState
	 * runs, because that method calls into them.
	 */
	private ThemeColorsPanel colorsPanel = null;
	private LaunchpadPanel launchpadPanel = null;
	/**
	 * Receives the clone from each deferred updatePreview. It also gets tool-style updates
	 * directly from LaunchpadPanel.
	 */
	private ThemeEditorPreview previewTheme = null;

	// used to track the current theme as changes are made
	private LAFTheme copyTheme = null;

	/**
	 * Used only to hand a reset theme on through loadThemeLater.
	 */
	private ThemeEditor parentEditor = null;

	/**
	 * Constructor
	 */
	public ThemeEditorGeneral(ThemeEditor themeEditorParent) {
		// initForm builds every component and listener first, and setComponentNames then only
		// names fields that already exist. The form stays unloaded, and copyTheme stays null,
		// until the owner calls loadFrom.
		this.parentEditor = themeEditorParent;
		initForm();
		setComponentNames();
	}

	/**
	 * Initializes the Form
	 */
	private void initForm() {
		// these panels will layed out in a special form
		this.generalPanel = initGeneralPanel();

		// Built after generalPanel. The listeners registered in initGeneralPanel refer to these
		// panels, but they only fire on user action, after construction has finished.
		this.colorsPanel = new ThemeColorsPanel();
		this.launchpadPanel = new LaunchpadPanel();
		this.previewTheme = new ThemeEditorPreview();

		// layout the colors and launchpad panels side-by sided
		// so their key labels line up
		JPanel leftPanel = new JPanel(new FormLayout("fill:default:grow", "fill:default:grow"));
		// Each inner panel is wrapped in a one-cell fill-and-grow FormLayout so it stretches
		// across its whole cell in mainPanel.
		leftPanel.add(launchpadPanel, cell.xy(1, 1));

		JPanel rightPanel = new JPanel(new FormLayout("fill:default:grow", "fill:default:grow"));
		rightPanel.add(colorsPanel, cell.xy(1, 1));

		// Three columns: two halves with a 5dlu gap between them. Grouping columns 1 and 3 gives
		// both halves the same width, which keeps the launchpad and colors panels aligned.
		FormLayout mainLayout = new FormLayout("fill:default:grow, 5dlu, fill:default:grow", "fill:default:grow");
		mainLayout.addGroupedColumn(1);
		mainLayout.addGroupedColumn(3);

		JPanel mainPanel = new JPanel(mainLayout);
		// Launchpad settings go on the left and theme colors on the right.
		mainPanel.add(leftPanel, cell.xy(1, 1));
		mainPanel.add(rightPanel, cell.xy(3, 1));

		// layout the general panel, colors, and preview
		setLayout(new FormLayout("3dlu, fill:default:grow, 3dlu",
				"1dlu, default, 5dlu, fill:default:grow, 5dlu, default, 3dlu"));
		// In the outer layout, rows 2, 4 and 6 hold the general panel, the side-by-side color
		// panels and the preview. Only row 4 grows vertically, and column 2 is the content area
		// between two 3dlu margins.
		add(generalPanel, cell.xy(2, 2));
		add(mainPanel, cell.xy(2, 4));
		add(previewTheme, cell.xy(2, 6));

		// set the initial enabled states
		updateTextureGradientEnabledState();
	}

	/**
	 * Creates the general panel.
	 * 
	 * @return the fully initialized panel.
	 */
	private JPanel initGeneralPanel() {
		// Tightens the margins of the four checkboxes so they stack closely in the general panel.
		Insets insets = new Insets(1, 0, 1, 1);
		NSwingUtils.setMargin(this.alwaysUseThemeSettings, insets);
		NSwingUtils.setMargin(this.alwaysUseThemeFont, insets);
		NSwingUtils.setMargin(this.enablePanelTexturesGradients, insets);
		NSwingUtils.setMargin(this.enableToolbarTexturesGradients, insets);

		// Shared by both texture checkboxes. It enables or disables the matching texture and
		// gradient combos and then asks for a preview refresh. updateTextureGradientEnabledState
		// already calls updatePreview, so each click requests two refreshes.
		ActionListener enableTextureListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateTextureGradientEnabledState();
				updatePreview();
			}
		};
		this.enablePanelTexturesGradients.addActionListener(enableTextureListener);
		this.enableToolbarTexturesGradients.addActionListener(enableTextureListener);

		// A minor tick spacing of 1 with snapping limits the slider to whole values from 0 through
		// 16. Labels are off, so only the tick marks show.
		this.dockingTileSpacingSlider.setMinorTickSpacing(1);
		this.dockingTileSpacingSlider.setSnapToTicks(true);
		this.dockingTileSpacingSlider.setPaintTicks(true);
		this.dockingTileSpacingSlider.setPaintLabels(false);
		// Every value change of the slider, including each step of a drag, requests a preview
		// refresh.
		this.dockingTileSpacingSlider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				updatePreview();
			}
		});

		// The rounded tile shape starts selected. loadFrom later selects whichever shape the theme
		// specifies.
		ButtonGroup tileShapeGroup = new ButtonGroup();
		tileShapeGroup.add(this.dockingTileRoundedRadio);
		tileShapeGroup.add(this.dockingTileSquaredRadio);
		this.dockingTileRoundedRadio.setSelected(true);
		ActionListener tileShapeListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updatePreview();
			}
		};
		this.dockingTileRoundedRadio.addActionListener(tileShapeListener);
		this.dockingTileSquaredRadio.addActionListener(tileShapeListener);

		// Component styling starts on squared. It reuses tileShapeListener, which only refreshes
		// the preview.
		ButtonGroup componentStyleShapeGroup = new ButtonGroup();
		componentStyleShapeGroup.add(this.componentStyleRoundedRadio);
		componentStyleShapeGroup.add(this.componentStyleSquaredRadio);
		this.componentStyleSquaredRadio.setSelected(true);
		this.componentStyleRoundedRadio.addActionListener(tileShapeListener);
		this.componentStyleSquaredRadio.addActionListener(tileShapeListener);

		// Hidden by default. loadFrom decides whether it is visible each time a theme is loaded.
		this.resetSysDefaultsButton.setVisible(false);
		this.resetSysDefaultsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				resetSystemDefaultsAction();
			}
		});

		// Nine columns: label, field, a wide 15dlu gap, a second label and a growing field, with
		// 5dlu margins. Seventeen rows alternate content rows 2 through 16 with small gaps, and
		// the last row grows to absorb extra height.
		FormLayout layout = new FormLayout(
				"5dlu, default, 5dlu, default, 15dlu, default, 5dlu, default:grow, 5dlu",
				"2dlu, default, 4dlu, default, 1dlu, default, 1dlu, default, 1dlu, default, 3dlu, default, 3dlu, default, 3dlu, default, 2dlu:grow");
		JPanel panel = new JPanel(layout);
		panel.add(this.nameLabel, this.cell.xy(2, 2));
		panel.add(this.nameField, this.cell.xy(4, 2));
		panel.add(this.timestampLabel, this.cell.xy(6, 2));
		panel.add(this.timestampField, this.cell.xy(8, 2));

		// Each checkbox spans five columns starting at column 2, so columns 2 through 6. It is
		// left-aligned and vertically centered, so long labels are not squeezed into the label
		// column.
		panel.add(this.alwaysUseThemeSettings, this.cell.xyw(2, 4, 5, "L,C"));
		panel.add(this.alwaysUseThemeFont, this.cell.xyw(2, 6, 5, "L,C"));
		panel.add(this.enablePanelTexturesGradients, this.cell.xyw(2, 8, 5, "L,C"));
		panel.add(this.enableToolbarTexturesGradients, this.cell.xyw(2, 10, 5, "L,C"));

		// The slider and the two radio pairs sit in field column 4, with their labels in column 2,
		// on rows 12, 14 and 16.
		panel.add(this.dockingTileSpacingLabel, this.cell.xy(2, 12));
		panel.add(this.dockingTileSpacingSlider, this.cell.xy(4, 12));
		panel.add(this.dockingTileShapeLabel, this.cell.xy(2, 14));
		// Each radio pair gets its own small panel so its two buttons sit side by side, 5dlu
		// apart, inside a single cell.
		JPanel tileShapePanel = new JPanel(new FormLayout("default, 5dlu, default", "default"));
		tileShapePanel.add(this.dockingTileRoundedRadio, this.cell.xy(1, 1));
		tileShapePanel.add(this.dockingTileSquaredRadio, this.cell.xy(3, 1));
		panel.add(tileShapePanel, this.cell.xy(4, 14));
		panel.add(this.componentStyleShapeLabel, this.cell.xy(2, 16));
		JPanel componentStyleShapePanel = new JPanel(new FormLayout("default, 5dlu, default", "default"));
		componentStyleShapePanel.add(this.componentStyleRoundedRadio, this.cell.xy(1, 1));
		componentStyleShapePanel.add(this.componentStyleSquaredRadio, this.cell.xy(3, 1));
		panel.add(componentStyleShapePanel, this.cell.xy(4, 16));

		// The reset button occupies column 8, aligned right, and spans rows 4 through 6 beside the
		// first two checkboxes.
		panel.add(this.resetSysDefaultsButton, this.cell.xywh(8, 4, 1, 3, "R,C"));
		panel.setBorder(ViewDefaults.getTitleBorder(GENERAL_HEADER));
		return panel;
	}

	/**
	 * assigns componentNames for functional testing
	 */
	private void setComponentNames() {
		// The dotted names are stable lookup keys that do not depend on the localized label text.
		this.nameField.setName("textfield.theme.general.displayName");
		this.alwaysUseThemeSettings.setName("checkbox.theme.general.isAlwaysUseThemeSettings");
		this.alwaysUseThemeFont.setName("checkbox.theme.general.isAlwaysUseThemeFont");
		this.enablePanelTexturesGradients.setName("checkbox.theme.general.enablePanelTexturesGradients");
		this.enableToolbarTexturesGradients.setName("checkbox.theme.general.enableToolbarTexturesGradients");
	}

	/**
	 * Updates the enabled stated for the gradient and texture comboboxes based on whether textures
	 * and gradient are enabled or disabled.
	 */
	private void updateTextureGradientEnabledState() {
		// Reads the two checkbox states and passes them to the inner panels. This is the only
		// place their combos are enabled or disabled, so it has to run after every load and every
		// checkbox click.
		this.colorsPanel.setPanelTextureGradientEnabled(this.enablePanelTexturesGradients.isSelected());
		this.launchpadPanel.setToolbarTextureGradientEnabled(this.enableToolbarTexturesGradients.isSelected());
		updatePreview();
	}

	/**
	 * Updates the theme used for the preview so it gets the changes that just occured.
	 */
	private void updatePreview() {
		// copyTheme is null before the first loadFrom and while a load is in progress, so changes
		// made then leave the preview alone. Otherwise the work is posted with invokeLater, so it
		// runs after the current event and sees the controls' final state. run reads copyTheme at
		// that later time.
		if (this.copyTheme != null) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// saveTo writes every control, including both inner panels, into the clone.
					// The preview therefore reflects the whole form, not just the control that
					// changed.
					saveTo(copyTheme);
					previewTheme.applyTheme(copyTheme);
				}
			});
		}
	}

	/**
	 * Checks whether the form is valid, setting the nameLabel accordingly
	 * 
	 * @return true if valid, false otherwise
	 */
	public boolean checkValid(ArrayList<String> errorMsgList) {
		// Starts out valid and collects readable messages into the caller's list. The list is only
		// appended to, never cleared, so the caller should pass a fresh one.
		boolean valid = true;

		// name required
		String name = this.nameField.getText();
		// An empty name fails and switches the name label to error style. A non-empty name
		// restores normal style, so a later check clears the marker.
		if (Util.isEmpty(name, true)) {
			valid = false;
			errorMsgList.add(this.nameLabel.getText() + " is required");
			this.nameLabel.setFontStyleError();
		} else {
			this.nameLabel.setFontStyleNormal();
		}

		// Theme colors are checked only for Nimbus themes, which matches ThemeColorsPanel being
		// visible only for them. With no theme loaded, isNimbus is false.
		boolean isNimbus = ((this.copyTheme != null) && (this.copyTheme.isNimbusLookAndFeel()));

		// Because of the && short-circuit, the launchpad checks run only when the name passed. A
		// missing name therefore means no launchpad messages in that call.
		valid = valid && this.launchpadPanel.checkValid(errorMsgList);

		if (isNimbus) {
			// The same short-circuit applies here: color-pair checks run only if everything before
			// them passed.
			valid = valid && this.colorsPanel.checkValid(errorMsgList);

			// Cross-panel rule: the launcher foreground is compared with the selected-text
			// background. This happens only when every earlier check passed and both colors are
			// non-null.
			Color launcherFg = this.launchpadPanel.getLauncherFgColor();
			Color selectedBg = this.colorsPanel.getSelectedBgColor();
			if (valid && (launcherFg != null) && (selectedBg != null)) {
				if (!checkColorsDifferent(launcherFg, selectedBg)) {
					errorMsgList.add(LAUNCH_PAD_FG_COLOR + " is too close to " + TEXT_SELECTED_BG_COLOR);
					valid = false;
				}
			}
		}

		// Any failure beeps once, however many messages were added.
		if (!valid) {
			Toolkit.getDefaultToolkit().beep();
		}
		return valid;
	}

	/**
	 * Resets the theme to the LookAndFeel System Defaults after prompting the user.
	 */
	private void resetSystemDefaultsAction() {
		// Does nothing unless a theme is loaded and it is a system look-and-feel theme, which is
		// the same condition that makes the button visible.
		if ((this.copyTheme != null) && (this.copyTheme.isSystemLookAndFeel())) {
			int selection = JOptionPane.showConfirmDialog(SwingUtilities
					.windowForComponent(this.resetSysDefaultsButton),
					"Reset all Theme settings back to the system defaults.  \nAre you sure?",
					"Reset Theme", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			// Any answer other than Yes, including closing the dialog, cancels without changing
			// anything.
			if (selection != JOptionPane.YES_OPTION) {
				return;
			}

			// A clone is reset, not copyTheme itself, and it is handed to the parent editor's
			// loadThemeLater. The form is not changed here.
			LAFTheme theme = (LAFTheme) this.copyTheme.clone();
			theme.resetDefaults();
			parentEditor.loadThemeLater(theme);
		}
	}

	/**
	 * Loads the specified Theme into the form and keeps a copy of it for the preview screen.
	 * 
	 * @param theme
	 *            the theme to use as the starting point in building a new theme
	 */
	public void loadFrom(LAFTheme theme) {
		// Clearing copyTheme first stops updatePreview while the controls are set one by one.
		// Otherwise combo and slider changes made below would fire listeners that save a
		// half-loaded form into the old clone.
		this.copyTheme = null;

		// determine whether to show the Reset System Defaults button
		this.resetSysDefaultsButton.setVisible(theme.isSystemLookAndFeel());

		// build the last updated string
		String timestampStr = NOT_APPLICABLE;
		// Date and time are formatted separately in MEDIUM style for the default locale and joined
		// with two spaces.
		DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.MEDIUM);
		DateFormat timeFormatter = DateFormat.getTimeInstance(DateFormat.MEDIUM);
		long timestamp = theme.getTimestamp();
		// A timestamp of zero shows the not-applicable text. Any other value is read as
		// milliseconds since the epoch.
		if (timestamp != 0) {
			Date date = new Date(timestamp);
			String dateStr = dateFormatter.format(date);
			String timeStr = timeFormatter.format(date);
			timestampStr = dateStr + "  " + timeStr;
		}

		this.nameField.setText(theme.getDisplayName());
		this.keyField.setText(theme.getKey());
		this.timestampField.setText(timestampStr);
		// The timestamp field is invalidated because its text width can change. revalidate,
		// further down, lays the panel out again once every control is set.
		this.timestampField.invalidate();

		// Calling setSelected on a checkbox fires no ActionEvent, so the texture combos' enabled
		// state is not updated here. updateTextureGradientEnabledState does that at the end.
		this.alwaysUseThemeSettings.setSelected(theme.isAlwaysUseThemeColors());
		this.alwaysUseThemeFont.setSelected(theme.isAlwaysUseThemeFont());
		this.enablePanelTexturesGradients.setSelected(theme.isEnablePanelTexturesGradients());
		this.enableToolbarTexturesGradients.setSelected(theme.isEnableToolbarTexturesGradients());

		// The value goes to the slider as is. JSlider's model clamps values outside 0 to 16 into
		// that range.
		this.dockingTileSpacingSlider.setValue(theme.getDockingTileExtraSpacing());
		// Selecting one radio in a ButtonGroup deselects the other, so each branch only needs to
		// select one button.
		if (theme.isDockingTileRounded()) {
			dockingTileRoundedRadio.setSelected(true);
		} else {
			dockingTileSquaredRadio.setSelected(true);
		}
		if (theme.isComponentStylingRounded()) {
			componentStyleRoundedRadio.setSelected(true);
		} else {
			componentStyleSquaredRadio.setSelected(true);
		}

		// The inner panels load after the general controls, but still before the clone is taken.
		this.colorsPanel.loadFrom(theme);
		this.launchpadPanel.loadFrom(theme);
		revalidate();

		// make a new copy of the entire Theme to resuse
		this.copyTheme = (LAFTheme) theme.clone();

		// The clone, taken only after every control is loaded, becomes the working copy, so later
		// refreshes save into it rather than into the caller's theme object. These two calls then
		// sync the combos' enabled state and request a refresh, and both reach updatePreview with
		// a non-null copy.
		updateTextureGradientEnabledState();
		updatePreview();
	}

	/**
	 * Saves the changes made in this tab to the specified theme.
	 * 
	 * @param theme
	 *            the theme to save the changes to.
	 */
	public void saveTo(LAFTheme theme) {
		// Writes every general control without any checks, so an empty name is saved as is.
		// Validation is the separate checkValid call.
		theme.setDisplayName(this.nameField.getText());
		theme.setAlwaysUseThemeColors(alwaysUseThemeSettings.isSelected());
		theme.setAlwaysUseThemeFont(alwaysUseThemeFont.isSelected());
		theme.setEnablePanelTexturesGradients(enablePanelTexturesGradients.isSelected());
		theme.setEnableToolbarTexturesGradients(enableToolbarTexturesGradients.isSelected());

		// A squared selection is stored as rounded set to false, for both the tile shape and the
		// component styling.
		theme.setDockingTileExtraSpacing(this.dockingTileSpacingSlider.getValue());
		theme.setDockingTileRounded(this.dockingTileRoundedRadio.isSelected());
		theme.setComponentStylingRounded(this.componentStyleRoundedRadio.isSelected());

		// The colors panel saves only when it is visible, so a non-Nimbus theme keeps its own
		// panel colors and texture. The launchpad panel always saves.
		colorsPanel.saveTo(theme);
		this.launchpadPanel.saveTo(theme);
	}

	/**
	 * The panel to modify the theme's colors.
	 */
	private class ThemeColorsPanel extends JPanel implements LAFConstants {
		/**
		 * ThemeColorsPanel edits seven look-and-feel colors and the main panel texture. Each color
		 * lives in a ColorPrefs, whose key selects the LAFTheme getter and setter it uses.
		 */
		private CellConstraints cell = new CellConstraints();

		// texture
		private NLabel panelTextureLabel = new NLabel(MAIN_PANEL_TEXTURE);
		private JComboBox panelTextureCombo = new JComboBox();

		/**
		 * This single list sets the display order, the order of the loadFrom and saveTo loops, and
		 * what getColor can find.
		 */
		private List<ColorPrefs> colorPrefsNimbus = new ArrayList<ColorPrefs>();

		/**
		 * constructor
		 */
		public ThemeColorsPanel() {
			// initForm fills colorPrefsNimbus and initListeners then attaches to those buttons.
			// The order must be kept, or color changes never reach the preview.
			initForm();
			setComponentNames();
			initListeners();
		}

		/**
		 * Creates the form.
		 */
		private void initForm() {
			// create panels for different colors
			JPanel miscPanel = null;
			// The colors go above the texture row, inside a titled border with an empty title.
			JPanel colorsPanel = initColorsPanel();
			miscPanel = initMiscPanel();

			JPanel mainPanel = new JPanel(new FormLayout("5dlu, fill:default:grow, 5dlu",
					"0dlu, default, 5dlu, default, 2dlu"));
			mainPanel.add(colorsPanel, cell.xy(2, 2));
			mainPanel.add(miscPanel, cell.xy(2, 4));
			mainPanel.setBorder(ViewDefaults.getTitleBorder(""));

			setLayout(new FormLayout("fill:default:grow", "fill:default:grow"));
			add(mainPanel, cell.xy(1, 1));
		}

		/**
		 * Creates the panel that changes the panel texture.
		 */
		private JPanel initMiscPanel() {
			// Passing true asks for the main-panel list, which leaves out the last two texture
			// choices offered to toolbars and launchers: 9 entries instead of 11.
			ArrayList<ChoiceWrapper> textureList = ThemeEditorGeneral.getTextureList(true);

			ThemeEditorGeneral.initComboList(this.panelTextureCombo, textureList);

			// The trailing 0px:grow column takes up the extra width, so the combo keeps its
			// preferred size.
			JPanel panel = new JPanel(new FormLayout("default, 5dlu, default, 0px:grow", "default"));
			panel.add(this.panelTextureLabel, this.cell.xy(1, 1));
			panel.add(this.panelTextureCombo, this.cell.xy(3, 1));
			return panel;
		}

		/**
		 * assigns event listeners
		 */
		private void initListeners() {
			// Texture combo changes, including those that setSelectedItem fires during loadFrom,
			// go through updatePreview, which ignores them while copyTheme is null.
			ActionListener actionListener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					updatePreview();
				}
			};
			this.panelTextureCombo.addActionListener(actionListener);

			PropertyChangeListener colorListener = new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					if ("color".endsWith(evt.getPropertyName())) {
						updatePreview();
					}
				}
			};
			// Attaches one listener to each color button in colorPrefsNimbus. Buttons added to the
			// list after this point would get none.
			for (ColorPrefs cp : this.colorPrefsNimbus) {
				cp.getColorButton().addPropertyChangeListener(colorListener);
			}
		}

		/**
		 * Creates the panel that changes the color prefs used by the theme.
		 */
		private JPanel initColorsPanel() {
			// colorPrefs is the same list object, so the layout loop below walks the entries added
			// here.
			List<ColorPrefs> colorPrefs = this.colorPrefsNimbus;
			// The order here is the on-screen order. Keys must match the strings tested in
			// ColorPrefs.loadFrom and saveTo and the keys used with getColor; otherwise the color
			// is not loaded, saved or checked.
			this.colorPrefsNimbus.add(new ColorPrefs(MAIN_BG_COLOR, "theme.laf.color.main.background"));
			this.colorPrefsNimbus.add(new ColorPrefs(LABEL_FG_COLOR, "theme.laf.color.label.foreground"));

			this.colorPrefsNimbus.add(new ColorPrefs(TEXT_FIELD_BG_COLOR, "theme.laf.color.text.background"));
			this.colorPrefsNimbus.add(new ColorPrefs(TEXT_FIELD_FG_COLOR, "theme.laf.color.text.foreground"));
			this.colorPrefsNimbus.add(new ColorPrefs(TEXT_SELECTED_BG_COLOR, "theme.laf.color.text.selectedBackground"));
			this.colorPrefsNimbus.add(new ColorPrefs(TEXT_SELECTED_FG_COLOR, "theme.laf.color.text.selectedForeground"));
			this.colorPrefsNimbus.add(new ColorPrefs(MAIN_ACCENT_COLOR, "theme.laf.color.baseAccent"));

			// setup a form layout since the row specs vary
			FormLayout layout = new FormLayout("pref, 5dlu, pref");
			JPanel panel = new JPanel(layout);
			for (ColorPrefs cp : colorPrefs) {
				// Each entry appends a 2dlu gap row and a content row, and getRowCount then gives
				// the content row. The first entry lands on row 2 and the seventh on row 14.
				layout.appendRow(RowSpec.decode("2dlu"));
				layout.appendRow(RowSpec.decode("default"));

				int row = layout.getRowCount();
				// The button goes in column 1 and its label in column 3.
				panel.add(cp.getColorButton(), this.cell.xy(1, row));
				panel.add(cp.getColorLabel(), this.cell.xy(3, row));
			}
			return panel;
		}

		/**
		 * load color preferences from the specified theme.
		 */
		public void loadFrom(LAFTheme theme) {
			// The panel is shown only for Nimbus themes. For other themes it is hidden and its
			// controls keep whatever they held, and saveTo relies on the visibility set here.
			if (theme.isNimbusLookAndFeel()) {
				setVisible(true);

				String key = theme.getPanelTextureKey(true);
				// setSelectedItem looks for the list entry equal to this probe. ChoiceWrapper
				// equality uses only the key, so the empty display name does not matter. A key
				// that is not in the list leaves the selection unchanged.
				this.panelTextureCombo.setSelectedItem(new ChoiceWrapper(key, ""));

				for (ColorPrefs cp : this.colorPrefsNimbus) {
					cp.loadFrom(theme);
				}
			} else {
				setVisible(false);
			}
		}

		/**
		 * save preferences to theme.
		 */
		public void saveTo(LAFTheme theme) {
			// Does nothing while the panel is hidden, that is, when the last loaded theme was not
			// Nimbus.
			if (isVisible()) {
				// Save texture and LookAndFeel color options
				String key = "theme.panel.texture.None";
				// With nothing selected, the texture falls back to the None key.
				ChoiceWrapper wrapper = (ChoiceWrapper) this.panelTextureCombo.getSelectedItem();
				if (wrapper != null) {
					key = wrapper.key;
				}
				theme.setPanelTextureKey(key);

				for (ColorPrefs cp : this.colorPrefsNimbus) {
					cp.saveTo(theme);
				}

				// Runs after the colors are saved, so getBaseAccentColor returns the accent just
				// chosen. The spinner color is blended from that accent and light gray (240, 240,
				// 240) with factors 0.4 and 0.6, and no control here sets it directly.
				Color bigButtonColor = LAFTheme.blendColor(theme.getBaseAccentColor(), new Color(240,
						240, 240), 0.4, 0.6);
				theme.setBigButtonSpinnerColor(bigButtonColor);
			}
		}

		/**
		 * Checks whether the foreground and background colors are different enough.
		 * 
		 * @return true if valid, false otherwise
		 */
		private boolean checkValid(ArrayList<String> errorMsgList) {
			// Checks three foreground-and-background pairs and reports each failing pair, so one
			// call can add up to three messages. The base accent color is not checked.
			boolean valid = true;

			// getColor returns null for a key that is not in colorPrefsNimbus, and
			// checkColorsDifferent needs non-null colors, so these six keys must stay in that
			// list.
			Color mainBg = getColor("theme.laf.color.main.background");
			Color labelFg = getColor("theme.laf.color.label.foreground");
			Color textFg = getColor("theme.laf.color.text.foreground");
			Color textBg = getColor("theme.laf.color.text.background");
			Color selectedFg = getColor("theme.laf.color.text.selectedForeground");
			Color selectedBg = getColor("theme.laf.color.text.selectedBackground");

			if (!checkColorsDifferent(mainBg, labelFg)) {
				errorMsgList.add(MAIN_BG_COLOR + " is too close to " + LABEL_FG_COLOR);
				valid = false;
			}

			if (!checkColorsDifferent(textBg, textFg)) {
				errorMsgList.add(TEXT_FIELD_BG_COLOR + " is too close to " + TEXT_FIELD_FG_COLOR);
				valid = false;
			}

			if (!checkColorsDifferent(selectedBg, selectedFg)) {
				errorMsgList.add(TEXT_SELECTED_BG_COLOR + " is too close to "
						+ TEXT_SELECTED_FG_COLOR);
				valid = false;
			}

			return valid;
		}

		/**
		 * gets a color value for a key from the colorPrefsNimbus list
		 * 
		 * @param key
		 *            for the desired color
		 * @return desired color or null
		 */
		private Color getColor(String key) {
			// Searches the list in order, ignoring case, and returns the button's current color
			// for the first match, or null if no entry has the key.
			Color color = null;
			for (ColorPrefs pref : this.colorPrefsNimbus) {
				if (key.equalsIgnoreCase(pref.getKey())) {
					color = pref.getColorButton().getColor();
					break;
				}
			}
			return color;
		}

		/**
		 * gets the selectedBgColor for checkValid
		 */
		Color getSelectedBgColor() {
			// Package-private hook for the outer checkValid, which compares this color with the
			// launcher foreground.
			return getColor("theme.laf.color.text.selectedBackground");
		}

		/**
		 * Enables or disables the panel texture controls.
		 * 
		 * @param enabled
		 *            whether the textures and gradients should be enabled.
		 */
		private void setPanelTextureGradientEnabled(boolean enabled) {
			// Only the label and the combo are disabled. saveTo still stores the selected key,
			// because it never looks at the enabled state.
			this.panelTextureLabel.setEnabled(enabled);
			this.panelTextureCombo.setEnabled(enabled);
		}
	}

	/**
	 * the panel that modifies the theme launchpad settings
	 */
	private class LaunchpadPanel extends JPanel implements LAFConstants {
		/**
		 * LaunchpadPanel edits the toolbar and launcher colors, their textures and gradients, and
		 * the launcher's tool size, display style, group titles and icon coloring. loadFrom and
		 * saveTo map each control to one LAFTheme property.
		 */
		private CellConstraints cell = new CellConstraints();

		// colors
		private NLabel toolbarBgLabel = new NLabel(BUTTONBAR_BG_COLOR);
		/**
		 * Four color buttons: toolbar and launcher, each with a background and a foreground. All
		 * of them start white until loadFrom.
		 */
		private NColorChooserButton toolbarBgButton = new NColorChooserButton();
		private NLabel toolbarFgLabel = new NLabel(BUTTONBAR_FG_COLOR);
		private NColorChooserButton toolbarFgButton = new NColorChooserButton();
		private NLabel launcherBgLabel = new NLabel(LAUNCH_PAD_BG_COLOR);
		private NColorChooserButton launcherBgButton = new NColorChooserButton();
		private NLabel launcherFgLabel = new NLabel(LAUNCH_PAD_FG_COLOR);
		private NColorChooserButton launcherFgButton = new NColorChooserButton();

		// copy between from btn bar to launcher
		private JButton copyToToolbarButton = new JButton();
		/**
		 * The two arrow buttons copy one background color onto the other: down copies toolbar to
		 * launcher, and up copies launcher to toolbar.
		 */
		private JButton copyToLauncherButton = new JButton();

		// launcher bar tool size
		private NLabel toolSizeLabel = new NLabel(TOOLSIZE);
		/**
		 * Tool size radios map to 0, 1 and 2 through getToolSize and setToolSize.
		 */
		private JRadioButton toolSizeSmallRadio = new JRadioButton(TOOLSIZE_SMALL);
		private JRadioButton toolSizeMediumRadio = new JRadioButton(TOOLSIZE_MEDIUM);
		private JRadioButton toolSizeLargeRadio = new JRadioButton(TOOLSIZE_LARGE);

		// launcher bar tool style
		private NLabel displayLabel = new NLabel(DISPLAY);
		/**
		 * Display radios map to 1 for text only, 0 for icon only and 2 for both.
		 */
		private JRadioButton displayTextOnlyRadio = new JRadioButton(DISPLAY_TEXT_ONLY);
		private JRadioButton displayIconOnlyRadio = new JRadioButton(DISPLAY_ICON_ONLY);
		private JRadioButton displayTextAndIconRadio = new JRadioButton(DISPLAY_TEXT_AND_ICON);

		// launcher bar group titles
		private NLabel groupTitlesLabel = new NLabel(LAUNCHER_GROUP_TITLES);
		/**
		 * These radios are laid out but hidden in initPanel.
		 */
		private JRadioButton showGroupTitlesRadio = new JRadioButton(LAUNCHER_SHOW_GROUP_TITLES);
		private JRadioButton hideGroupTitlesRadio = new JRadioButton(LAUNCHER_HIDE_GROUP_TITLES);

		// launcher bar - launcher icon colors
		private NLabel iconColorLabel = new NLabel(LAUNCHER_ICONS);
		/**
		 * The icon color choice maps to isLauncherIconsColored, which is true only when the
		 * colored radio is selected.
		 */
		private JRadioButton coloredIconsRadio = new JRadioButton(LAUNCHER_ICONS_COLOR);
		private JRadioButton grayScaleIconsRadio = new JRadioButton(LAUNCHER_ICONS_BW);

		// launcher bar - textures and gradients
		private NLabel launcherTextureLabel = new NLabel(LAUNCHER_TEXTURE);
		/**
		 * Four combos: launcher and toolbar, each with a texture and a gradient.
		 * setToolbarTextureGradientEnabled enables or disables all of them together.
		 */
		private JComboBox launcherTextureCombo = new JComboBox();
		private NLabel launcherGradientLabel = new NLabel(LAUNCHER_GRADIENT);
		private JComboBox launcherGradientCombo = new JComboBox();
		private NLabel toolBarTextureLabel = new NLabel(BUTTONBAR_TEXTURE);
		private JComboBox toolBarTextureCombo = new JComboBox();
		private NLabel toolBarGradientLabel = new NLabel(BUTTONBAR_GRADIENT);
		private JComboBox toolBarGradientCombo = new JComboBox();

		/**
		 * constructor
		 */
		public LaunchpadPanel() {
			// Same order as in the colors panel: the form has to exist before initListeners
			// attaches to its controls.
			initForm();
			setComponentNames();
			initListeners();
		}

		/**
		 * Creates the form.
		 */
		private void initForm() {
			JPanel panel = initPanel();

			setLayout(new FormLayout("fill:default:grow", "fill:default:grow"));
			add(panel, cell.xy(1, 1));
		}

		/**
		 * Creates the form.
		 */
		private JPanel initPanel() {

			// White is only a starting color; loadFrom replaces all four.
			this.launcherFgButton.setColor(Color.WHITE);
			this.launcherBgButton.setColor(Color.WHITE);
			this.toolbarFgButton.setColor(Color.WHITE);
			this.toolbarBgButton.setColor(Color.WHITE);

			// setup the little arrow buttons that walk down the background colors
			copyToLauncherButton.setIcon(ViewDefaults.getMoveDownImageIcon());
			// The down arrow is for toolbar to launcher and the up arrow for launcher to toolbar,
			// matching the toolbar button sitting above the launcher button in copyPanel. The
			// tooltips name both labels.
			copyToToolbarButton.setIcon(ViewDefaults.getMoveUpImageIcon());
			copyToLauncherButton.setToolTipText("Copy  " + BUTTONBAR_BG_COLOR + "  to  "
					+ LAUNCH_PAD_BG_COLOR);
			copyToToolbarButton.setToolTipText("Copy  " + LAUNCH_PAD_BG_COLOR + "  to  "
					+ BUTTONBAR_BG_COLOR);

			// create lists for textures and gradients
			ArrayList<ChoiceWrapper> textureList = ThemeEditorGeneral.getTextureList(false);
			// Each list is shared by two combos, so both combos hold the same ChoiceWrapper
			// objects. That is harmless because the wrappers have only final fields. This texture
			// list has all 11 entries.
			ArrayList<ChoiceWrapper> gradientList = ThemeEditorGeneral.getGradientList();

			// initialize the texture and gradient comboboxes
			ThemeEditorGeneral.initComboList(this.launcherTextureCombo, textureList);
			ThemeEditorGeneral.initComboList(this.toolBarTextureCombo, textureList);
			ThemeEditorGeneral.initComboList(this.launcherGradientCombo, gradientList);
			ThemeEditorGeneral.initComboList(this.toolBarGradientCombo, gradientList);

			// link all the radio buttons for each control in its own group
			ButtonGroup group1 = new ButtonGroup();
			// Four separate groups, so each setting keeps its own single selection.
			ButtonGroup group2 = new ButtonGroup();
			ButtonGroup group3 = new ButtonGroup();
			ButtonGroup group4 = new ButtonGroup();

			// tool size
			ThemeEditorGeneral.initRadioButton(this.toolSizeSmallRadio, group1);
			ThemeEditorGeneral.initRadioButton(this.toolSizeMediumRadio, group1);
			ThemeEditorGeneral.initRadioButton(this.toolSizeLargeRadio, group1);

			// tool display
			ThemeEditorGeneral.initRadioButton(this.displayTextOnlyRadio, group2);
			ThemeEditorGeneral.initRadioButton(this.displayIconOnlyRadio, group2);
			ThemeEditorGeneral.initRadioButton(this.displayTextAndIconRadio, group2);

			// group titles
			ThemeEditorGeneral.initRadioButton(this.showGroupTitlesRadio, group3);
			ThemeEditorGeneral.initRadioButton(this.hideGroupTitlesRadio, group3);

			// icon colors
			ThemeEditorGeneral.initRadioButton(this.coloredIconsRadio, group4);
			ThemeEditorGeneral.initRadioButton(this.grayScaleIconsRadio, group4);

			// select defaults
			this.toolSizeMediumRadio.setSelected(true);
			// Defaults used before the first loadFrom: medium tool size, text-and-icon display and
			// gray-scale icons.
			this.displayTextAndIconRadio.setSelected(true);
			// setSelected(false) on a button that is not selected changes nothing, so neither
			// group-title radio is selected until loadFrom picks one.
			this.showGroupTitlesRadio.setSelected(false);
			this.grayScaleIconsRadio.setSelected(true);

			// Each option panel stacks its radios in pref-height rows and ends with a 5px spacer
			// row.
			JPanel toolSizePanel = new JPanel(new FormLayout("left:default:grow", "pref, pref, pref, 5px"));
			toolSizePanel.add(this.toolSizeSmallRadio, this.cell.xy(1, 1));
			toolSizePanel.add(this.toolSizeMediumRadio, this.cell.xy(1, 2));
			toolSizePanel.add(this.toolSizeLargeRadio, this.cell.xy(1, 3));

			JPanel displayPanel = new JPanel(new FormLayout("left:default:grow", "pref, pref, pref, 5px"));
			displayPanel.add(this.displayTextOnlyRadio, this.cell.xy(1, 1));
			displayPanel.add(this.displayIconOnlyRadio, this.cell.xy(1, 2));
			displayPanel.add(this.displayTextAndIconRadio, this.cell.xy(1, 3));

			JPanel groupTitlesPanel = new JPanel(new FormLayout("left:default:grow", "pref, pref, 5px"));
			groupTitlesPanel.add(this.showGroupTitlesRadio, this.cell.xy(1, 1));
			groupTitlesPanel.add(this.hideGroupTitlesRadio, this.cell.xy(1, 2));

			JPanel iconColorPanel = new JPanel(new FormLayout("left:default:grow", "pref, pref, 5px"));
			iconColorPanel.add(this.coloredIconsRadio, this.cell.xy(1, 1));
			iconColorPanel.add(this.grayScaleIconsRadio, this.cell.xy(1, 2));

			// copy/paste thing
			JPanel copyPanel = new JPanel(new FormLayout("default, 5dlu, default, 1px, default",
					"default, 2dlu, default"));

			// The toolbar background button sits in row 1 and the launcher background button in
			// row 3. Both arrow buttons span rows 1 to 3 in columns 3 and 5, centered between
			// them.
			copyPanel.add(this.toolbarBgButton, this.cell.xy(1, 1));
			copyPanel.add(this.launcherBgButton, this.cell.xy(1, 3));
			copyPanel.add(this.copyToLauncherButton, this.cell.xywh(3, 1, 1, 3, "C,C"));
			copyPanel.add(this.copyToToolbarButton, this.cell.xywh(5, 1, 1, 3, "C,C"));

			// complicated layout with different row groups i.e. sub panels
			FormLayout layout = new FormLayout("5dlu, default, 5dlu, fill:default, 5dlu:grow",

					// bg labels and colors panel
					"2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref,"

							// toolbar texture and gradient
							+ " 6dlu, pref, 1px, pref,"

							// launcher texture and gradient
							+ " 6dlu, pref, 1px, pref,"

							// tool size and tool display style
							+ " 4dlu, pref, 4dlu, pref,"

							// group titles and icon colors
							+ " 4dlu, pref, 4dlu, pref,"

							// bottom pad
							+ " 3dlu");
			// Rows 2, 4 and 6 are grouped to the same height. The two background labels then line
			// up with the two stacked buttons of copyPanel, and the toolbar foreground row matches
			// them.
			layout.setRowGroups(new int[][] { { 2, 4, 6 } });

			JPanel panel = new JPanel(layout);
			panel.add(this.toolbarBgLabel, this.cell.xy(2, 2));
			panel.add(this.launcherBgLabel, this.cell.xy(2, 4));

			// copyPanel spans rows 2 to 4, so its two color buttons face the toolbar and launcher
			// background labels.
			panel.add(copyPanel, this.cell.xywh(4, 2, 1, 3, "L,C"));

			panel.add(this.toolbarFgLabel, this.cell.xy(2, 6));
			panel.add(this.toolbarFgButton, this.cell.xy(4, 6, "L,C"));
			panel.add(this.launcherFgLabel, this.cell.xy(2, 8));
			panel.add(this.launcherFgButton, this.cell.xy(4, 8, "L,C"));

			panel.add(this.toolBarTextureLabel, this.cell.xy(2, 10));
			panel.add(this.toolBarTextureCombo, this.cell.xy(4, 10));
			panel.add(this.toolBarGradientLabel, this.cell.xy(2, 12));
			panel.add(this.toolBarGradientCombo, this.cell.xy(4, 12));

			panel.add(this.launcherTextureLabel, this.cell.xy(2, 14));
			panel.add(this.launcherTextureCombo, this.cell.xy(4, 14));
			panel.add(this.launcherGradientLabel, this.cell.xy(2, 16));
			panel.add(this.launcherGradientCombo, this.cell.xy(4, 16));

			// Option groups are top-aligned so each label stays level with the first radio in its
			// stack.
			panel.add(this.toolSizeLabel, this.cell.xy(2, 18, "L,T"));
			panel.add(toolSizePanel, this.cell.xy(4, 18, "L,T"));

			panel.add(this.displayLabel, this.cell.xy(2, 20, "L,T"));
			panel.add(displayPanel, this.cell.xy(4, 20, "L,T"));

			panel.add(this.groupTitlesLabel, this.cell.xy(2, 22, "L,T"));
			panel.add(groupTitlesPanel, this.cell.xy(4, 22, "L,T"));

			panel.add(this.iconColorLabel, this.cell.xy(2, 24, "L,T"));
			panel.add(iconColorPanel, this.cell.xy(4, 24, "L,T"));

			// hide the group title components
			this.groupTitlesLabel.setVisible(false);
			// The group-title panel is hidden along with its label, but loadFrom still sets these
			// radios from the theme.
			groupTitlesPanel.setVisible(false);

			panel.setBorder(ViewDefaults.getTitleBorder(""));
			return panel;
		}

		/**
		 * assigns componentNames for functional testing
		 */
		private void setComponentNames() {
		}

		/**
		 * assigns event listeners
		 */
		private void initListeners() {
			// Whenever any of the four color buttons reports a property whose name passes the
			// "color".endsWith test, this listener refreshes the preview.
			PropertyChangeListener colorListener = new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					if ("color".endsWith(evt.getPropertyName())) {
						updatePreview();
					}
				}
			};
			this.launcherFgButton.addPropertyChangeListener(colorListener);
			this.launcherBgButton.addPropertyChangeListener(colorListener);
			this.toolbarFgButton.addPropertyChangeListener(colorListener);
			this.toolbarBgButton.addPropertyChangeListener(colorListener);

			// Copies the current toolbar background onto the launcher button, then requests a
			// refresh explicitly.
			this.copyToLauncherButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					launcherBgButton.setColor(toolbarBgButton.getColor());
					updatePreview();
				}
			});

			// Reverse direction: copies the launcher background onto the toolbar button.
			this.copyToToolbarButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					toolbarBgButton.setColor(launcherBgButton.getColor());
					updatePreview();
				}
			});

			// Texture and gradient combo changes just refresh the preview through the saved clone.
			ActionListener actionListener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					updatePreview();
				}
			};
			this.launcherTextureCombo.addActionListener(actionListener);
			this.launcherGradientCombo.addActionListener(actionListener);
			this.toolBarTextureCombo.addActionListener(actionListener);
			this.toolBarGradientCombo.addActionListener(actionListener);

			// update preview tool style controls
			ActionListener toolActionListener = new ActionListener() {
				// Unlike the other listeners, tool-style changes bypass updatePreview and
				// copyTheme. They go straight to the preview with the four current values, and
				// they work even before any theme is loaded.
				public void actionPerformed(ActionEvent e) {
					previewTheme.updatePreviewToolStyle(getToolStyle(), getToolSize(),
							isShowGroupTitles(), isColoredIcons());
				}
			};

			this.toolSizeSmallRadio.addActionListener(toolActionListener);
			this.toolSizeMediumRadio.addActionListener(toolActionListener);
			this.toolSizeLargeRadio.addActionListener(toolActionListener);

			this.displayTextOnlyRadio.addActionListener(toolActionListener);
			this.displayIconOnlyRadio.addActionListener(toolActionListener);
			this.displayTextAndIconRadio.addActionListener(toolActionListener);

			this.showGroupTitlesRadio.addActionListener(toolActionListener);
			this.hideGroupTitlesRadio.addActionListener(toolActionListener);

			this.coloredIconsRadio.addActionListener(toolActionListener);
			this.grayScaleIconsRadio.addActionListener(toolActionListener);
		}

		/**
		 * Checks whether the toolbar and launcher colors are different enough.
		 */
		private boolean checkValid(ArrayList<String> errorMsgList) {
			// Checks toolbar and launcher foregrounds against their backgrounds and reports each
			// failing pair, so up to two messages. The colors come straight from the buttons and
			// must be non-null for checkColorsDifferent.
			boolean valid = true;
			Color toolbarBg = this.toolbarBgButton.getColor();
			Color toolbarFg = this.toolbarFgButton.getColor();
			Color launcherFg = this.launcherFgButton.getColor();
			Color launcherBg = this.launcherBgButton.getColor();

			if (!checkColorsDifferent(toolbarBg, toolbarFg)) {
				errorMsgList.add(BUTTONBAR_BG_COLOR + " is too close to " + BUTTONBAR_FG_COLOR);
				valid = false;
			}

			if (!checkColorsDifferent(launcherBg, launcherFg)) {
				errorMsgList.add(LAUNCH_PAD_BG_COLOR + " is too close to " + LAUNCH_PAD_FG_COLOR);
				valid = false;
			}

			return valid;
		}

		/**
		 * gets the launcherFgColor for checkValid
		 */
		Color getLauncherFgColor() {
			// Read by the outer checkValid, which skips its cross check when this returns null.
			return this.launcherFgButton.getColor();
		}

		/**
		 * Loads the specified Theme into the form.
		 */
		public void loadFrom(LAFTheme theme) {
			// Colors are copied straight from the theme into the same buttons that saveTo reads
			// back.
			this.launcherFgButton.setColor(theme.getLauncherFgColor());
			this.launcherBgButton.setColor(theme.getLauncherBgColor());
			this.toolbarFgButton.setColor(theme.getToolBarFgColor());
			this.toolbarBgButton.setColor(theme.getToolBarBgColor());

			// setToolSize and setToolStyle decode the int codes. Values they do not recognize fall
			// back to medium size and text-and-icon display.
			this.setToolSize(theme.getLauncherToolSize());
			this.setToolStyle(theme.getLauncherToolStyle());
			this.setShowGroupTitles(theme.isLauncherShowGroupTitles());
			this.setColoredIcons(theme.isLauncherIconsColored());

			String key = null;
			key = theme.getLauncherTextureKey(true);
			// Each combo is selected by probing with a key-only ChoiceWrapper, and a key missing
			// from the combo's list keeps the current selection. Each selection change fires an
			// ActionEvent, which updatePreview ignores because copyTheme is null during loadFrom.
			this.launcherTextureCombo.setSelectedItem(new ChoiceWrapper(key, ""));
			key = theme.getLauncherGradientKey(true);
			this.launcherGradientCombo.setSelectedItem(new ChoiceWrapper(key, ""));
			key = theme.getToolBarTextureKey(true);
			this.toolBarTextureCombo.setSelectedItem(new ChoiceWrapper(key, ""));
			key = theme.getToolBarGradientKey(true);
			this.toolBarGradientCombo.setSelectedItem(new ChoiceWrapper(key, ""));
		}

		/**
		 * Saves the changes made in this tab to the specified theme.
		 * 
		 * @param theme
		 *            the theme to save the changes to.
		 */
		public void saveTo(LAFTheme theme) {
			// Every field is written whether or not the texture and gradient combos are enabled.
			theme.setLauncherFgColor(this.launcherFgButton.getColor());
			theme.setLauncherBgColor(this.launcherBgButton.getColor());
			theme.setToolBarFgColor(this.toolbarFgButton.getColor());
			theme.setToolBarBgColor(this.toolbarBgButton.getColor());

			// The getters below turn the radio states back into the theme's int codes and
			// booleans.
			theme.setLauncherToolSize(getToolSize());
			theme.setLauncherToolStyle(getToolStyle());
			theme.setLauncherShowGroupTitles(isShowGroupTitles());
			theme.setLauncherIconsColored(isColoredIcons());

			String key = null;
			// An empty selection falls back to the None texture or gradient key.
			key = getSelectedChoiceKey(this.launcherTextureCombo, "theme.panel.texture.None");
			theme.setLauncherTextureKey(key);
			key = getSelectedChoiceKey(this.launcherGradientCombo, "theme.panel.gradient.None");
			theme.setLauncherGradientKey(key);
			key = getSelectedChoiceKey(this.toolBarTextureCombo, "theme.panel.texture.None");
			theme.setToolBarTextureKey(key);
			key = getSelectedChoiceKey(this.toolBarGradientCombo, "theme.panel.gradient.None");
			theme.setToolBarGradientKey(key);
		}

		/**
		 * returns the selected key for the specified combobox.
		 */
		private String getSelectedChoiceKey(JComboBox combo, String defaultKey) {
			// Returns defaultKey when the combo has nothing selected, otherwise the key of the
			// selected wrapper. The cast relies on the combo holding only the ChoiceWrapper items
			// that initComboList adds.
			String key = defaultKey;
			ChoiceWrapper choice = (ChoiceWrapper) combo.getSelectedItem();
			if (choice != null) {
				key = choice.key;
			}
			return key;
		}

		/**
		 * initialize the tool size radio buttons
		 */
		private void setToolSize(int toolsize) {
			// set tool size
			if (toolsize == 0)
				this.toolSizeSmallRadio.setSelected(true);
			else if (toolsize == 2)
				this.toolSizeLargeRadio.setSelected(true);
			else
				this.toolSizeMediumRadio.setSelected(true);
		}

		/**
		 * Reverse of setToolSize: small gives 0, large gives 2, and anything else, including no
		 * selection, gives 1 for medium. For example, a theme loaded with size 5 shows medium and
		 * is saved back as 1.
		 */
		private int getToolSize() {
			// 0 = small, 1 = medium, 2 = large
			int toolSize = 1;
			if (this.toolSizeSmallRadio.isSelected())
				toolSize = 0;
			else if (this.toolSizeLargeRadio.isSelected())
				toolSize = 2;
			return toolSize;
		}

		/**
		 * initialize the code that selects the tool styling
		 */
		private void setToolStyle(int toolstyle) {
			// set tool style
			if (toolstyle == 1)
				this.displayTextOnlyRadio.setSelected(true);
			else if (toolstyle == 0)
				this.displayIconOnlyRadio.setSelected(true);
			else
				this.displayTextAndIconRadio.setSelected(true);
		}

		/**
		 * Reverse of setToolStyle: text only gives 1, icon only gives 0, and anything else gives 2
		 * for text and icon. A stored style of 7 therefore comes back as 2.
		 */
		private int getToolStyle() {
			// 0 = icon only, 1 = text only, 2 = text and icon
			int display = 2;
			if (this.displayTextOnlyRadio.isSelected())
				display = 1;
			else if (this.displayIconOnlyRadio.isSelected())
				display = 0;
			return display;
		}

		/**
		 * Selects the show or hide radio according to the theme's flag.
		 */
		private void setShowGroupTitles(boolean show) {
			if (show) {
				this.showGroupTitlesRadio.setSelected(true);
			} else {
				this.hideGroupTitlesRadio.setSelected(true);
			}
		}

		private boolean isShowGroupTitles() {
			return false;
		}

		private void setColoredIcons(boolean colored) {
			if (colored) {
				this.coloredIconsRadio.setSelected(true);
			} else {
				this.grayScaleIconsRadio.setSelected(true);
			}
		}

		/**
		 * Only the colored radio counts; gray scale and no selection both give false.
		 */
		private boolean isColoredIcons() {
			boolean colored = false;
			if (this.coloredIconsRadio.isSelected())
				colored = true;
			return colored;
		}

		/**
		 * Enables or disables the launcher and toolbar texture and gradient controls.
		 * 
		 * @param enabled
		 *            whether the textures and gradients should be enabled.
		 */
		private void setToolbarTextureGradientEnabled(boolean enabled) {
			// Enables or disables all eight texture and gradient controls together. saveTo still
			// stores whatever they have selected.
			this.launcherTextureLabel.setEnabled(enabled);
			this.launcherTextureCombo.setEnabled(enabled);
			this.launcherGradientLabel.setEnabled(enabled);
			this.launcherGradientCombo.setEnabled(enabled);
			this.toolBarTextureLabel.setEnabled(enabled);
			this.toolBarTextureCombo.setEnabled(enabled);
			this.toolBarGradientLabel.setEnabled(enabled);
			this.toolBarGradientCombo.setEnabled(enabled);
		}
	}

	/**
	 * Represents a Texture or Gradient choice in the ComboBox, which needs both a key (to save) and
	 * a value (description to show the user).
	 */
	private static class ChoiceWrapper {
		/**
		 * key is what gets stored in the theme; displayName is only shown through toString.
		 */
		public final String key;
		public final String displayName;

		public ChoiceWrapper(String key, String displayName) {
			super();
			this.displayName = displayName;
			this.key = key;
		}

		/**
		 * used by combobox to show choice to user
		 */
		public String toString() {
			// JComboBox's default renderer uses toString, so this display name is what the user
			// sees.
			return this.displayName;
		}

		@Override
		public int hashCode() {
			// Hashes the key alone, to stay consistent with equals: wrappers with the same key but
			// different display names get the same hash.
			final int prime = 31;
			int result = 1;
			result = prime * result + ((this.key == null) ? 0 : this.key.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			// Equality depends on the key alone, and two null keys count as equal. This is what
			// lets loadFrom select an entry using new ChoiceWrapper(key, ""). Because of the exact
			// class check, a subclass never equals a plain ChoiceWrapper.
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			final ChoiceWrapper other = (ChoiceWrapper) obj;
			if (this.key == null) {
				if (other.key != null)
					return false;
			} else if (!this.key.equals(other.key))
				return false;
			return true;
		}
	}

	/**
	 * Simply keeps the color button and its label together.
	 */
	private class ColorPrefs {
		/**
		 * Pairs a label with a color chooser button and a key. The key decides which LAFTheme
		 * color the pair loads and saves.
		 */
		NLabel colorLabel = new NLabel();
		NColorChooserButton colorButton = new NColorChooserButton();
		/**
		 * Compared, ignoring case, with the fixed strings in loadFrom and saveTo.
		 */
		String key = null;

		/**
		 * constructor
		 */
		public ColorPrefs(String label, String key) {
			// Delegates with a null color, which the full constructor turns into white.
			this(label, key, null);
		}

		public ColorPrefs(String label, String key, Color color) {
			this.key = key;
			// The button is named after the key so it can be found by name, for example
			// colorChooserButton.theme.laf.color.baseAccent.
			this.colorButton.setName("colorChooserButton." + key);
			this.colorLabel.setText(label);
			if (color != null) {
				this.colorButton.setColor(color);
			} else {
				this.colorButton.setColor(Color.WHITE);
			}
		}

		/**
		 * gets the Label for this color
		 */
		public NLabel getColorLabel() {
			return this.colorLabel;
		}

		/**
		 * gets the button that opens the ColorChooser
		 */
		public NColorChooserButton getColorButton() {
			return this.colorButton;
		}

		/**
		 * Used to identify the color that is modified by or saved to the specified theme.
		 * 
		 * @return key
		 */
		public String getKey() {
			return this.key;
		}

		/**
		 * Used to identify the color that is modified by or saved to the specified theme.
		 * 
		 * @param key
		 *            the color key
		 */
		public void setKey(String key) {
			// Changing the key sends later loads, saves and getColor lookups to a different theme
			// color. The button name set in the constructor stays the same.
			this.key = key;
		}

		public void loadFrom(LAFTheme theme) {
			// An if-else chain maps the key to one LAFTheme getter; for example, the main
			// background key reads getPanelBgColor. A key that matches no branch leaves the
			// button's color unchanged.
			if ("theme.laf.color.main.background".equalsIgnoreCase(this.key)) {
				this.colorButton.setColor(theme.getPanelBgColor());
			} else if ("theme.laf.color.baseAccent".equalsIgnoreCase(key)) {
				this.colorButton.setColor(theme.getBaseAccentColor());
			} else if ("theme.laf.color.toolbar.background".equalsIgnoreCase(key)) {
				this.colorButton.setColor(theme.getToolBarBgColor());
			} else if ("theme.laf.launchbar.color.background".equalsIgnoreCase(key)) {
				this.colorButton.setColor(theme.getLauncherBgColor());
			} else if ("theme.laf.launchbar.color.foreground".equalsIgnoreCase(key)) {
				this.colorButton.setColor(theme.getLauncherFgColor());
			} else if ("theme.laf.color.label.foreground".equalsIgnoreCase(key)) {
				this.colorButton.setColor(theme.getLabelFgColor());
			} else if ("theme.laf.color.text.foreground".equalsIgnoreCase(key)) {
				this.colorButton.setColor(theme.getTextFgColor());
			} else if ("theme.laf.color.text.background".equalsIgnoreCase(key)) {
				this.colorButton.setColor(theme.getTextBgColor());
			} else if ("theme.laf.color.text.selectedForeground".equalsIgnoreCase(key)) {
				this.colorButton.setColor(theme.getSelectedTextFgColor());
			} else if ("theme.laf.color.text.selectedBackground".equalsIgnoreCase(key)) {
				this.colorButton.setColor(theme.getSelectedTextBgColor());
			} else if ("theme.laf.color.focus".equalsIgnoreCase(key)) {
				this.colorButton.setColor(theme.getFocusColor());
			}
		}

		public void saveTo(LAFTheme theme) {
			// Mirrors loadFrom: the same keys pick the matching setter, and a key that matches no
			// branch writes nothing.
			if ("theme.laf.color.main.background".equalsIgnoreCase(this.key)) {
				theme.setPanelBgColor(this.colorButton.getColor());
			} else if ("theme.laf.color.baseAccent".equalsIgnoreCase(key)) {
				theme.setBaseAccentColor(this.colorButton.getColor());
			} else if ("theme.laf.color.toolbar.background".equalsIgnoreCase(key)) {
				theme.setToolBarBgColor(this.colorButton.getColor());
			} else if ("theme.laf.launchbar.color.background".equalsIgnoreCase(key)) {
				theme.setLauncherBgColor(this.colorButton.getColor());
			} else if ("theme.laf.launchbar.color.foreground".equalsIgnoreCase(key)) {
				theme.setLauncherFgColor(this.colorButton.getColor());
			} else if ("theme.laf.color.label.foreground".equalsIgnoreCase(key)) {
				theme.setLabelFgColor(this.colorButton.getColor());
			} else if ("theme.laf.color.text.foreground".equalsIgnoreCase(key)) {
				theme.setTextFgColor(this.colorButton.getColor());
			} else if ("theme.laf.color.text.background".equalsIgnoreCase(key)) {
				theme.setTextBgColor(this.colorButton.getColor());
			} else if ("theme.laf.color.text.selectedForeground".equalsIgnoreCase(key)) {
				theme.setSelectedTextFgColor(this.colorButton.getColor());
			} else if ("theme.laf.color.text.selectedBackground".equalsIgnoreCase(key)) {
				theme.setSelectedTextBgColor(this.colorButton.getColor());
			} else if ("theme.laf.color.focus".equalsIgnoreCase(key)) {
				theme.setFocusColor(this.colorButton.getColor());
			}
		}
	}

	/**
	 * Gets the list of textures available to the form.
	 * 
	 * @return the textureList
	 */
	private static ArrayList<ChoiceWrapper> getTextureList(boolean isMainPanel) {
		// Builds a new list on each call, so callers can keep or share it. The nine common entries
		// come first, and callers passing false get two more, 11 in all.
		ArrayList<ChoiceWrapper> textureList = new ArrayList<ChoiceWrapper>();
		textureList.add(new ChoiceWrapper("theme.panel.texture.None", "None"));
		textureList.add(new ChoiceWrapper("theme.panel.texture.Canvas1", "Canvas 1"));
		textureList.add(new ChoiceWrapper("theme.panel.texture.Canvas2", "Canvas 2"));
		textureList.add(new ChoiceWrapper("theme.panel.texture.Canvas3", "Canvas 3"));
		textureList.add(new ChoiceWrapper("theme.panel.texture.CarbonFiber1", "Carbon Fiber 1"));
		textureList.add(new ChoiceWrapper("theme.panel.texture.CarbonFiber2", "Carbon Fiber 2"));
		textureList.add(new ChoiceWrapper("theme.panel.texture.Denim", "Denim"));
		textureList.add(new ChoiceWrapper("theme.panel.texture.Suede", "Suede"));
		textureList.add(new ChoiceWrapper("theme.panel.texture.Ribbed", "Ribbed"));

		if (!isMainPanel) {
			textureList.add(new ChoiceWrapper("theme.panel.texture.Noise", "Speckled/Noise"));
			textureList.add(new ChoiceWrapper("theme.panel.texture.BrushedMetal", "Brushed Metal"));
		}
		return textureList;
	}

	/**
	 * Gets the list of gradients availble to the form.
	 * 
	 * @return the gradientList
	 */
	private static ArrayList<ChoiceWrapper> getGradientList() {
		// Five gradient choices with None first. The None key is also what saveTo falls back to
		// when nothing is selected.
		ArrayList<ChoiceWrapper> gradientList = new ArrayList<ChoiceWrapper>();
		gradientList.add(new ChoiceWrapper("theme.panel.gradient.None", "None"));
		gradientList.add(new ChoiceWrapper("theme.panel.gradient.Rounded", "Rounded"));
		gradientList.add(new ChoiceWrapper("theme.panel.gradient.GlassRound", "Glossy Rounded"));
		gradientList.add(new ChoiceWrapper("theme.panel.gradient.LoweredRectangle", "Lowered Rectangle"));
		gradientList.add(new ChoiceWrapper("theme.panel.gradient.RaisedRectangle", "Raised Rectangle"));

		return gradientList;
	}

	/**
	 * Initializes the specified combobox from the specified lists of ChoiceWrappers (Textures or
	 * Gradients).
	 * 
	 * @param combo
	 *            the JComboBox to initialize.
	 * @param choiceList
	 *            the list of ChoiceWrappers (Textures or Gradients).
	 */
	private static void initComboList(JComboBox combo, List<ChoiceWrapper> choiceList) {
		// Items are added in list order. The first entry, None, becomes the initial selection
		// because addItem selects the first item put into an empty combo.
		for (ChoiceWrapper choiceItem : choiceList) {
			combo.addItem(choiceItem);
		}
	}

	/**
	 * Sets the specified radio button's margins to zero and linked it with the specified
	 * ButtonGroup.
	 * 
	 * @param radio
	 *            the radio button to initialize.
	 * @param group
	 *            the button group to link the specified radio button too.
	 */
	private static void initRadioButton(JRadioButton radio, ButtonGroup group) {
		// Zero margins keep the stacked radios close together, and adding each radio to the group
		// makes the selection exclusive within that group.
		NSwingUtils.setMargin(radio, new Insets(0, 0, 0, 0));
		group.add(radio);
	}

	/**
	 * Utility method to check whether two colors are different enough for a User to still be able
	 * to see the foreground text color against the background color.
	 * 
	 * @return true if the colors are different enough, false if not.
	 */
	private boolean checkColorsDifferent(Color c1, Color c2) {
		// Both colors must be non-null because their components are read straight away; alpha is
		// ignored.
		int r1 = c1.getRed();
		int g1 = c1.getGreen();
		int b1 = c1.getBlue();
		int r2 = c2.getRed();
		int g2 = c2.getGreen();
		int b2 = c2.getBlue();

		// weighting of RGB based on percieved brightness
		int rDiff = Math.abs(r1 - r2) * 2;
		// Channel differences are weighted red 2, green 3 and blue 1, so green counts most. The
		// weights add up to 6, which the normalization below divides out.
		int gDiff = Math.abs(g1 - g2) * 3;
		int bDiff = Math.abs(b1 - b2) * 1;

		// test HSB attribs that matter
		float[] hsb1 = new float[3];
		float[] hsb2 = new float[3];
		// Only saturation and brightness, indices 1 and 2, are compared; hue is ignored.
		Color.RGBtoHSB(r1, g1, b1, hsb1);
		Color.RGBtoHSB(r2, g2, b2, hsb2);

		float brightDiff = Math.abs(hsb1[2] - hsb2[2]);
		float satDiff = Math.abs(hsb1[1] - hsb2[1]);

		// rgbDiff is the weighted distance scaled to the range 0 to 1: black against white gives
		// (510 + 765 + 255) / 1530 = 1.0. hsbDiff can reach 2.0 because it adds two differences
		// that each range from 0 to 1.
		float rgbDiff = (rDiff + gDiff + bDiff) / (255f * 6);
		float hsbDiff = satDiff + brightDiff;

		// Any one of three tests is enough: weighted RGB distance of at least 0.30, saturation
		// plus brightness difference of at least 0.20, or the two added together reaching at least
		// 0.35.
		if (rgbDiff >= 0.30f) {
			// contrasting brightness - definality good
			return true;
		}

		if (hsbDiff >= 0.20f) {
			// contrasting brightness - definality good
			return true;
		}

		if ((hsbDiff + rgbDiff) >= 0.35f) {
			// contrasting brightness - definality good
			return true;
		}
		// Otherwise the colors are too close. For example, white against (240, 240, 240) gives
		// rgbDiff 90 / 1530 ≈ 0.059, a brightness difference of 15/255 ≈ 0.059 and a saturation
		// difference of 0. Their sum is about 0.118, so all three tests fail.
		return false;
	}

	/**
	 * used for testing
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		// Test harness: tries to install a predefined look and feel and ignores any failure, so
		// the panel still opens with the default look and feel.
		try {
			LookAndFeelUtil.setLookAndFeel(LAFThemeFactory
					.getPredefinedTheme("theme.default.SandAndSea"));
		} catch (Exception e1) {
			// swallow
		}

		// A predefined theme is loaded straight away, so copyTheme is set and edits reach the
		// preview.
		final ThemeEditorGeneral panel = new ThemeEditorGeneral(null);
		panel.loadFrom(LAFThemeFactory.getPredefinedTheme("theme.default.SandAndSea"));

		final JTextField errorTextField = new JTextField(20);
		JButton button = new JButton("Check Valid");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Runs checkValid with a new list and shows only the first message, or "valid"
				// when no messages were added.
				ArrayList<String> errorMsgList = new ArrayList<String>();
				panel.checkValid(errorMsgList);
				if (errorMsgList.size() > 0) {
					errorTextField.setText(errorMsgList.get(0));
				} else {
					errorTextField.setText("valid");
				}
			}
		});

		// The button goes in column 2 and the message field in growing column 4, addressed with
		// "column,row" strings.
		String rowSpecs = "3px, default, 3px";
		String colSpecs = "5px, default, 5px, fill:default:grow, 5px";
		JPanel buttonPanel = new JPanel(new FormLayout(colSpecs, rowSpecs));
		buttonPanel.add(button, "2,2");
		buttonPanel.add(errorTextField, "4,2");

		JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		frame.getContentPane().setLayout(new BorderLayout());
		frame.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		frame.getContentPane().add(panel, BorderLayout.CENTER);

		// Packs the frame to its preferred size and opens it at a fixed screen position.
		frame.pack();
		frame.setLocation(800, 300);
		frame.setVisible(true);
	}
}
