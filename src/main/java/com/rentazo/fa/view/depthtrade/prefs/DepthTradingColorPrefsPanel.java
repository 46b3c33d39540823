/*
 * Edits depth-trading color preferences in a Swing component with two tabs: one holds tier colors,
 * quote-field highlights and depth-zone colors, and the other holds order colors. loadFrom copies
 * a DepthTradingPrefs and its MMThemeColor into the nested panels, and saveTo copies widget state
 * back into the same objects. The widgets start with built-in defaults, so loadFrom should run
 * before saveTo. A radio pair at the top chooses between application theme colors and this panel's
 * own, and updateState enables or disables the tier and field panels to match. The zone and order
 * panels are assembled from ItemColorField units, each pairing an enable checkbox or label with
 * foreground and background choosers.
 */
package com.rentazo.fa.view.depthtrade.prefs;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.fa.data.spinnerkeys.RegexFormatter;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.MMColorOptionsPaneBundle;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.common.ui.NColorChooserButton;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.depthtrade.DepthTradingPrefs;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.laf.editor.LAFOrderColors;
import com.rentazo.fa.view.mm.MMConstants;
import com.rentazo.fa.view.mm.MMThemeColor;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Top-level editor. The constructor builds the whole component tree once. After that, loadFrom and
 * saveTo can be called any number of times, and they share the showUseThemeCheckBox flag with
 * updateState.
 */
public class DepthTradingColorPrefsPanel extends JComponent implements MMConstants
{
	/**
	 * Every localized string constant below is looked up once from this bundle when the class
	 * loads.
	 */
	private static final ResourceHandler theStringBundle =
		Resource.getResource(MMColorOptionsPaneBundle.class);
	/**
	 * Section Titles
	 */
	private static final String TIERS_STRING = DepthTradingColorPrefsPanel.theStringBundle
		.getString("MMOCP_Tiers");
	private static final String BLEND_STRING = DepthTradingColorPrefsPanel.theStringBundle
		.getString("MMOCP_Blend");
	private static final String BID_TIER_STRING = DepthTradingColorPrefsPanel.theStringBundle
		.getString("MMOCP_Bid_Tiers");
	private static final String ASK_TIER_STRING = DepthTradingColorPrefsPanel.theStringBundle
		.getString("MMOCP_Ask_Tiers");
	/**
	 * Action command set on the bid blend checkbox and on every bid tier button.
	 * TierColoringPanel.actionPerformed combines it with the source's type to tell bid tier clicks
	 * from ask tier clicks.
	 */
	private static final String TIER_BID_COMMAND = "tierBid";
	private static final String TIER_ASK_COMMAND = "tierAsk";
	/**
	 * Used as a String.format pattern with one Integer argument, the tier where blending ends, so
	 * the bundle text must contain exactly one integer placeholder.
	 */
	private static final String TIER_BLEND_STRING =
		DepthTradingColorPrefsPanel.theStringBundle.getString("MMOCP_blendToolTip");
	private static final String COPY_BID_STRING =
		DepthTradingColorPrefsPanel.theStringBundle.getString("MMOCP_Copy_Bid");
	private static final String COPY_ASK_STRING =
		DepthTradingColorPrefsPanel.theStringBundle.getString("MMOCP_Copy_Ask");
	private static final String PRICE_TO_SIZE_STRING =
		DepthTradingColorPrefsPanel.theStringBundle.getString("MMOCP_priceToSize");
	private static final String PRICE_TO_SIZE_DARKER =
		DepthTradingColorPrefsPanel.theStringBundle.getString("MMOCP_priceToSizeDarker");
	private static final String PRICE_TO_SIZE_LIGHTER =
		DepthTradingColorPrefsPanel.theStringBundle.getString("MMOCP_priceToSizeLighter");
	private static final String FG_COLOR_STRING =
		DepthTradingColorPrefsPanel.theStringBundle.getString("MMOCP_Foreground");
	private static final String BG_COLOR_STRING =
		DepthTradingColorPrefsPanel.theStringBundle.getString("MMOCP_Background");
	/**
	 * String Constants
	 */
	private static final String HIGHLIGHT_FIELD_TITLE = "Quote Field Coloring";
	private static final String ZONE_COLORING_TITLE = "Depth Zone Coloring";
	private static final String ORDER_COLORING_TITLE = "Order Coloring";
	/**
	 * Swing Components
	 */
	private boolean showUseThemeCheckBox = false;
	/**
	 * Holds the theme-override label and the two scheme radios. It is visible only while
	 * showUseThemeCheckBox is true, and updateState reads that visibility to decide whether the
	 * theme override applies.
	 */
	private JPanel useThemePanel = new JPanel();
	/**
	 * The two radios are joined in a ButtonGroup in initPanel. The "these colors" radio starts
	 * selected, so the tier and field panels start enabled.
	 */
	private JRadioButton useThemeSchemeRadio = new JRadioButton(
		"Use Application Theme Colors for Tiers and Quote Fields", false);
	private JRadioButton useThisSchemeRadio = new JRadioButton(
		"Use these Depth Trader Colors for Tiers and Quote Fields", true);
	/**
	 * Shown only when LAFSettings reports that the theme always forces its colors. In that case
	 * updateState also disables both radios.
	 */
	private NLabel themeOverrideLabel = new NLabel(
		"( The theme has been configured to override these preferences. )");
	private NTabbedPane tabbedPanel = new NTabbedPane();
	private TierColoringPanel tierColoringPanel = new TierColoringPanel();
	private MDFieldColoringPanel fieldColoringPanel = new MDFieldColoringPanel();
	private ZoneColoringPanel zoneColoringPanel = new ZoneColoringPanel();
	private OrderColoringPanel orderColoringPanel = new OrderColoringPanel();
	/**
	 * Alternation of a single digit 1 to 9 or the string 10. It feeds the RegexFormatter on the
	 * price-to-size "ends at" field, which holds a tier number.
	 */
	private static final String TIER_REGEX = "([1-9]|10)";
	/**
	 * These three ids are the strings persisted as the order color behavior. The
	 * DepthOrderColorSetting enum maps between them and the radio choices.
	 */
	private static final String USE_THEME_ID = "use.theme.order.colors";
	private static final String USE_CUSTOM_ALL_ORDERS_ID = "use.custom.colors.all.orders";
	private static final String USE_CUSTOM_MY_ORDERS_ID = "use.custom.colors.my.orders";

	/**
	 * The three order-coloring modes, matching OrderColoringPanel's three radios. saveTo stores
	 * the id of the selected mode and loadFrom turns a stored id back into a mode.
	 */
	enum DepthOrderColorSetting {
		THEME_COLOR_ORDERS(USE_THEME_ID),
		CUSTOM_COLORS_ALL_ORDERS(USE_CUSTOM_ALL_ORDERS_ID),
		CUSTOM_COLORS_MY_ORDERS(USE_CUSTOM_MY_ORDERS_ID);

		String id;

		DepthOrderColorSetting(String id)
		{
			this.id = id;
		}

		public String getId()
		{
			return id;
		}

		/**
		 * Matches the stored id against the three constants. Any other string falls back to
		 * THEME_COLOR_ORDERS, which loadFrom then writes back. A null argument throws
		 * NullPointerException, because a Java switch on a null String does.
		 */
		public static DepthOrderColorSetting fromId(String orderColorSetting)
		{
			switch(orderColorSetting){
				case USE_THEME_ID : return THEME_COLOR_ORDERS;
				case USE_CUSTOM_ALL_ORDERS_ID: return CUSTOM_COLORS_ALL_ORDERS;
				case USE_CUSTOM_MY_ORDERS_ID : return CUSTOM_COLORS_MY_ORDERS;
				default: return THEME_COLOR_ORDERS;
			}
		}
	}

	public DepthTradingColorPrefsPanel()
	{
		initPanel();
	}

	/**
	 * Recomputes visibility and enablement from showUseThemeCheckBox, the theme override and the
	 * radio selection. Example: selector shown, no override, "these colors" selected gives enabled
	 * true. With the override on, both radios and both panels are disabled. With the selector
	 * hidden, isThemeOverride stays false and the panels are always enabled.
	 */
	private void updateState()
	{
		// order of operations is critical...think order dependency for useThemeSchemeRadio
		// state
		boolean isThemeOverride = false;
		// The visibility is set before it is read back on the next line, so the theme override is
		// consulted only while the radios are actually shown.
		this.useThemePanel.setVisible(this.showUseThemeCheckBox);
		if (this.useThemePanel.isVisible())
		{
			isThemeOverride = LAFSettings.isAlwaysUseThemeColors();
			this.themeOverrideLabel.setVisible(isThemeOverride);
		}
		// With no override, or with the selector hidden, isThemeOverride is false and both radios
		// stay enabled.
		this.useThemeSchemeRadio.setEnabled(!isThemeOverride);
		this.useThisSchemeRadio.setEnabled(!isThemeOverride);
		boolean enabled = true;
		if (this.showUseThemeCheckBox)
		{
			// The panels are editable only when the user picked this panel's own colors and the
			// theme does not force its colors.
			enabled = this.useThisSchemeRadio.isSelected() && !isThemeOverride;
		}
		this.tierColoringPanel.setEnabled(enabled);
		this.fieldColoringPanel.setEnabled(enabled);
		// This must follow fieldColoringPanel.setEnabled. That call re-enables each checked row's
		// foreground chooser, and doColorPriceColumnChanged then disables it again and paints it
		// black while the price column checkbox is on.
		this.fieldColoringPanel.doColorPriceColumnChanged();
		// Visibility of the override label and the radio panel may have changed, so the hierarchy
		// is invalidated and then relaid out and repainted.
		this.useThemeSchemeRadio.invalidate();
		validate();
		repaint();
	}

	// prefs implementation
	public void cleanup()
	{
		// nothing to do
	}

	/**
	 * Returns false whenever the selector is hidden, even if the theme radio is still selected
	 * from an earlier load. saveTo therefore never stores useThemeColors true while the selector
	 * is hidden.
	 */
	public boolean isUseThemeColorScheme()
	{
		return this.showUseThemeCheckBox && this.useThemeSchemeRadio.isSelected();
	}

	/**
	 * setSelected fires no action event, so the theme loader does not run; the radio group ignores
	 * a deselect, so false selects the other radio, and the enabled state is refreshed here.
	 */
	public void setUseThemeColorScheme(boolean flag)
	{
		if (flag)
		{
			this.useThemeSchemeRadio.setSelected(true);
		}
		else
		{
			this.useThisSchemeRadio.setSelected(true);
		}
		updateState();
	}

	/**
	 * The request is ANDed with the look-and-feel theme switch, so the selector cannot be shown
	 * while themes are disabled. The enable state of the tier and field panels is only recomputed
	 * at the next updateState call.
	 */
	public void setShowUseThemeColorsCheckBox(boolean showUseThemeCheckBox)
	{
		this.showUseThemeCheckBox = showUseThemeCheckBox && LookAndFeelUtil.isEnableLAFThemes();
		this.useThemePanel.setVisible(this.showUseThemeCheckBox);
		this.useThemeSchemeRadio.invalidate();
		validate();
		repaint();
	}

	// initialization
	private void initPanel()
	{
		// Builds the component tree once: the selector panel and tier panel on top, the zone and
		// quote-field panels side by side beneath them in the first tab, and the order panel in
		// the second tab.
		setLayout(new BorderLayout());
		CellConstraints cell = new CellConstraints();
		// logic here adjusts layout based upon our Look and Feel settings
		this.showUseThemeCheckBox = LookAndFeelUtil.isEnableLAFThemes();
		// The override label is hidden until updateState finds the theme override active.
		this.themeOverrideLabel.setForeground(LAFSettings.getReadOnlyLabelColor());
		this.themeOverrideLabel.setVisible(false);
		this.themeOverrideLabel.setFontBold();
		this.useThemePanel.setVisible(this.showUseThemeCheckBox);
		// Logic to set the inset to zero - allows proper alignment of the 'always use theme
		// colors' checkbox/label.
		this.useThemeSchemeRadio.setMargin(new Insets(0, 0, 0, 0));
		this.useThemeSchemeRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		this.useThisSchemeRadio.setMargin(new Insets(0, 0, 0, 0));
		this.useThisSchemeRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		// One column. Row 1 holds the override label (centered), row 2 the theme radio, row 3 a
		// 5dlu gap, row 4 the "these colors" radio, and row 5 a trailing gap.
		this.useThemePanel.setLayout(new FormLayout("left:default:grow",
			"default, default, 5dlu, default, 5dlu"));
		this.useThemePanel.add(this.themeOverrideLabel, cell.xy(1, 1, "C,C"));
		this.useThemePanel.add(this.useThemeSchemeRadio, cell.xy(1, 2));
		this.useThemePanel.add(this.useThisSchemeRadio, cell.xy(1, 4));
		// Clicking the theme radio replaces the tier and field widgets with the application theme
		// colors. Nothing is written to the prefs until saveTo runs.
		this.useThemeSchemeRadio.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The listener is guarded in case the radio fires while the selector is hidden or
				// the radio is not selected.
				if (DepthTradingColorPrefsPanel.this.showUseThemeCheckBox
					&& DepthTradingColorPrefsPanel.this.useThemeSchemeRadio.isSelected())
				{
					MMThemeColor scheme = LAFSettings.getMMThemeColors();
					// A null prefs argument leaves the price-column checkbox as it is.
					// loadMMThemeColors handles a null scheme by asking LAFSettings again and,
					// failing that, by making a new MMThemeColor.
					loadMMThemeColors(scheme, null);
				}
			}
		});
		// A single listener shared by both radios, so any scheme change re-runs updateState to
		// enable or disable the panels.
		ActionListener useListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				updateState();
			}
		};
		this.useThemeSchemeRadio.addActionListener(useListener);
		this.useThisSchemeRadio.addActionListener(useListener);
		// The ButtonGroup makes the radios exclusive, and calling setSelected(true) on one clears
		// the other.
		ButtonGroup group = new ButtonGroup();
		group.add(this.useThemeSchemeRadio);
		group.add(this.useThisSchemeRadio);
		// Three columns: the zone panel in column 1, a 5dlu gap in column 2 and the quote-field
		// panel in column 3. Grouping columns 1 and 3 gives them equal widths.
		FormLayout southLayout = new FormLayout("fill:default:grow, 5dlu, fill:default:grow",
			"fill:default, 5dlu, default");
		southLayout.addGroupedColumn(1);
		southLayout.addGroupedColumn(3);
		JPanel southPanel = new JPanel(southLayout);
		southPanel.add(this.zoneColoringPanel, cell.xy(1, 1));
		southPanel.add(this.fieldColoringPanel, cell.xy(3, 1));
		FormLayout orderLayout = new FormLayout("fill:default:grow", "default");
		JPanel orderPanel = new JPanel(orderLayout);
		orderPanel.add(this.orderColoringPanel, cell.xy(1, 1));
		orderPanel.setBorder(ViewDefaults.getTabbedPaneInsetsBorder());
		// Rows are the selector panel, the tier panel, a 5dlu gap and the zone/field row.
		JPanel mainPanel = new JPanel(new FormLayout("fill:default:grow", "pref, pref, 5dlu, pref"));
		mainPanel.setBorder(ViewDefaults.getTabbedPaneInsetsBorder());
		mainPanel.add(this.useThemePanel, cell.xy(1, 1));
		mainPanel.add(this.tierColoringPanel, cell.xy(1, 2));
		mainPanel.add(southPanel, cell.xy(1, 4));
		this.tabbedPanel.add("Tiers / Quotes", mainPanel);
		this.tabbedPanel.add("Order Colors", orderPanel);
		add(this.tabbedPanel, BorderLayout.CENTER);
		this.setBorder(ViewDefaults.getTabbedPaneInsetsBorder());
	}

	/**
	 * Loads every nested panel from the prefs. The MMThemeColor returned by getColorPrefs is
	 * dereferenced below, so it must not be null.
	 */
	public void loadFrom(DepthTradingPrefs prefs)
	{
		MMThemeColor themeColors = prefs.getColorPrefs().getMMThemeColor();
		// There are some situations with bad Prefs that may have MMThemeColors
		// as 'useTheme' when they should not. In such cases set the diplay desired settings
		// but do not set so Prefs data changes.
		if (this.showUseThemeCheckBox && null != themeColors && themeColors.isUseThemeColors())
		{
			// never the theme...show application theme colors but dont' change preferences
			// pojo
			themeColors = (MMThemeColor) LAFSettings.getMMThemeColors().clone();
		}
		// When the clone branch ran, this call and the widget loads that follow act on the clone,
		// so the stored object is left untouched.
		themeColors.initDepthTradingDefaultOverrides();
		// Theme colors are loaded first because loadMMThemeColors ends with updateState. Zone and
		// order colors do not depend on that state.
		loadMMThemeColors(themeColors, prefs);
		this.zoneColoringPanel.loadFrom(prefs);
		this.orderColoringPanel.loadFrom(prefs);
	}

	/**
	 * Public so the theme radio's listener can push theme colors into the widgets. The prefs
	 * argument may be null, and then only the price-column checkbox is skipped.
	 */
	public void loadMMThemeColors(MMThemeColor themeColors, DepthTradingPrefs prefs)
	{
		// A null scheme falls back to the theme's MMThemeColor, and if that is also null, to a
		// fresh MMThemeColor.
		if (themeColors == null)
		{
			// use theme defaults or use theme POJO
			themeColors = LAFSettings.getMMThemeColors();
			if (themeColors == null)
			{
				// this is bad, create new instance...
				themeColors = new MMThemeColor();
			}
		}
		// setSelected fires no action event, so this does not re-enter the theme radio's listener.
		// The theme radio can only be selected here while the selector is shown.
		if (this.showUseThemeCheckBox && themeColors.isUseThemeColors())
		{
			this.useThemeSchemeRadio.setSelected(true);
		}
		else
		{
			this.useThisSchemeRadio.setSelected(true);
		}
		// Tier and field colors come from the same MMThemeColor.
		this.tierColoringPanel.loadFrom(themeColors);
		// prefs is consulted only for the price-column flag, which lives in DepthTradingColorPrefs
		// rather than in MMThemeColor.
		this.fieldColoringPanel.loadFrom(themeColors, prefs);
		// reset gui state
		updateState();
	}

	/**
	 * Writes into the MMThemeColor held by the prefs, not into any clone that loadFrom displayed.
	 * Whatever colors are on screen end up in the stored object.
	 */
	public void saveTo(DepthTradingPrefs prefs)
	{
		MMThemeColor themeColors = prefs.getColorPrefs().getMMThemeColor();
		// This is false whenever the selector is hidden (see isUseThemeColorScheme).
		boolean useThemeColors = isUseThemeColorScheme();
		themeColors.setUseThemeColors(useThemeColors);
		this.tierColoringPanel.saveTo(themeColors);
		this.fieldColoringPanel.saveTo(themeColors, prefs);
		this.zoneColoringPanel.saveTo(prefs);
		this.orderColoringPanel.saveTo(prefs);
	}

	/**
	 * One row per MMThemeColor.FieldType, each with an enable checkbox, a text color chooser and a
	 * highlight color chooser. Index i in the three lists, the FieldType list order and
	 * MMThemeColor's field index all refer to the same field.
	 */
	private static class MDFieldColoringPanel extends JPanel implements ActionListener
	{
		/**
		 * The three lists are parallel and are always filled together in initComponents, so they
		 * have equal sizes.
		 */
		private List<JCheckBox> fieldEnableChecks;
		private List<NColorChooserButton> fieldFgColorButtons;
		private List<NColorChooserButton> fieldBgColorButtons;
		/**
		 * While this is selected, every foreground chooser is forced to black and disabled (see
		 * doColorPriceColumnChanged).
		 */
		private JCheckBox colorPriceColumn = new JCheckBox("Color price column");

		MDFieldColoringPanel()
		{
			initComponents();
		}

		private void initComponents()
		{
			// The order of this list sets each field's index, which saveTo and loadFrom pass to
			// MMThemeColor.
			List<MMThemeColor.FieldType> list = MMThemeColor.FieldType.getList();
			int count = list.size();
			this.fieldEnableChecks = new ArrayList<JCheckBox>();
			this.fieldFgColorButtons = new ArrayList<NColorChooserButton>();
			this.fieldBgColorButtons = new ArrayList<NColorChooserButton>();
			// create
			int index = 0;
			for (MMThemeColor.FieldType field: list)
			{
				this.fieldFgColorButtons.add(new NColorChooserButton());
				this.fieldBgColorButtons.add(new NColorChooserButton());
				JCheckBox checkbox = new JCheckBox(field.getLabel());
				DepthTradingColorPrefsPanel.initInsets(checkbox);
				checkbox.setSelected(false);
				this.fieldEnableChecks.add(checkbox);
				checkbox.addActionListener(this);
				// Runs after this index's buttons and checkbox have been added, so the bounds
				// check passes. Because the price checkbox starts cleared, both buttons start
				// disabled and painted gray.
				enableFieldHighlightItems(index, false);
				index++;
			}
			JLabel fgColorLabel = new JLabel(DepthTradingColorPrefsPanel.FG_COLOR_STRING);
			JLabel bgColorLabel = new JLabel(DepthTradingColorPrefsPanel.BG_COLOR_STRING);
			// layout
			CellConstraints cell = new CellConstraints();
			// Columns: a 5dlu margin, the checkbox in column 2, a gap, foreground in column 4, a
			// gap, background in column 6, and a growing filler. Row 2 is the header row.
			FormLayout layout = new FormLayout(
				"5dlu, pref, 10dlu, center:pref, 10dlu, center:pref, 5dlu:grow", "2dlu, pref, 3dlu");
			JPanel panel = this;
			panel.setLayout(layout);
			DepthTradingColorPrefsPanel.initInsets(this.colorPriceColumn);
			// An ItemListener also fires on a programmatic setSelected that changes state, so
			// loadFrom's change to the checkbox re-applies the black/disabled rule.
			this.colorPriceColumn.addItemListener(l -> doColorPriceColumnChanged());
			panel.add(this.colorPriceColumn, cell.xy(2, 2));
			panel.add(fgColorLabel, cell.xy(4, 2));
			panel.add(bgColorLabel, cell.xy(6, 2));
			// Each field appends a pref row and then a 1dlu spacer. The layout starts with 3 rows,
			// so field 1 lands on row 4, field 2 on row 6, and so on.
			for (int i = 0; i < count; i++)
			{
				layout.appendRow(RowSpec.decode("pref"));
				// The row count is read right after appending, so it equals the index of the row
				// just added.
				int row = layout.getRowCount();
				panel.add(this.fieldEnableChecks.get(i), cell.xy(2, row));
				panel.add(this.fieldFgColorButtons.get(i), cell.xy(4, row));
				panel.add(this.fieldBgColorButtons.get(i), cell.xy(6, row));
				layout.appendRow(RowSpec.decode("1dlu"));
			}
			// A trailing 4dlu gap below the last field row.
			layout.appendRow(RowSpec.decode("4dlu"));
			panel.setBorder(ViewDefaults.getTitleBorder(DepthTradingColorPrefsPanel.HIGHLIGHT_FIELD_TITLE));
		}

		/**
		 * Enables every checkbox with the panel. A row's choosers are enabled only if the panel is
		 * enabled and that row is checked.
		 */
		@Override
		public void setEnabled(boolean enabled)
		{
			super.setEnabled(enabled);
			int count = this.fieldEnableChecks.size();
			for (int i = 0; i < count; i++)
			{
				JCheckBox checkbox = this.fieldEnableChecks.get(i);
				checkbox.setEnabled(enabled);
				boolean enabled2 = enabled && checkbox.isSelected();
				this.fieldFgColorButtons.get(i).setEnabled(enabled2);
				this.fieldBgColorButtons.get(i).setEnabled(enabled2);
				// Gray painting is off while the price column is colored. Otherwise an unchecked
				// row paints gray: panel enabled, row unchecked and price column off gives
				// disabled gray choosers.
				boolean paintGrey = this.colorPriceColumn.isSelected() ? false : !checkbox.isSelected();
				this.fieldFgColorButtons.get(i).setPaintDisabledGray(paintGrey);
				this.fieldBgColorButtons.get(i).setPaintDisabledGray(paintGrey);
			}
		}

		/**
		 * Refreshes one row's choosers after its checkbox or colors change. An index outside the
		 * lists is ignored.
		 */
		private void enableFieldHighlightItems(int index, boolean enabled)
		{
			if (0 <= index && index < this.fieldEnableChecks.size())
			{
				// With price-column coloring on, the foreground chooser stays disabled and
				// ungrayed whatever enabled is, while the background chooser still follows
				// enabled.
				boolean colorPrice = this.colorPriceColumn.isSelected();
				this.fieldFgColorButtons.get(index).setEnabled(colorPrice ? false : enabled);
				this.fieldFgColorButtons.get(index).setPaintDisabledGray(colorPrice ? false : !enabled);
				this.fieldBgColorButtons.get(index).setEnabled(enabled);
				this.fieldBgColorButtons.get(index).setPaintDisabledGray(!enabled);
			}
		}

		/**
		 * Stores both colors even for unchecked fields, so a color survives turning its field off
		 * and on again.
		 */
		private void saveTo(MMThemeColor themeColors, DepthTradingPrefs prefs)
		{
			for (int i = 0; i < this.fieldEnableChecks.size(); i++)
			{
				boolean enableFieldColor = this.fieldEnableChecks.get(i).isSelected();
				Color fg = this.fieldFgColorButtons.get(i).getColor();
				Color bg = this.fieldBgColorButtons.get(i).getColor();
				themeColors.setFieldEnable(i, enableFieldColor);
				themeColors.setFieldTextColor(i, fg);
				themeColors.setFieldHighlightColor(i, bg);
			}
			// The price-column flag is stored in DepthTradingColorPrefs, not in MMThemeColor.
			prefs.getColorPrefs().setColorPriceColumnWithQuotes(this.colorPriceColumn.isSelected());
		}

		/**
		 * Colors are set before the checkbox, and each row's enablement is refreshed from the
		 * loaded flag.
		 */
		private void loadFrom(MMThemeColor themeColors, DepthTradingPrefs prefs)
		{
			int count = this.fieldEnableChecks.size();
			for (int i = 0; i < count; i++)
			{
				this.fieldFgColorButtons.get(i).setColor(themeColors.getFieldTextColor(i));
				this.fieldBgColorButtons.get(i).setColor(themeColors.getFieldHighlightColor(i));
				boolean checked = themeColors.getFieldEnabled(i);
				this.fieldEnableChecks.get(i).setSelected(checked);
				enableFieldHighlightItems(i, checked);
			}
			// With a null prefs, which the theme radio path passes, the checkbox keeps its current
			// value. updateState later calls doColorPriceColumnChanged anyway.
			if (prefs != null)
			{
				this.colorPriceColumn.setSelected(prefs.getColorPrefs().isColorPriceColumnWithQuotes());
				doColorPriceColumnChanged();
			}
		}

		/**
		 * Applies the price-column rule to every foreground chooser. While the checkbox is on,
		 * each chooser's color is overwritten with black, so a save in that state stores black
		 * text for every field.
		 */
		private void doColorPriceColumnChanged()
		{
			boolean colorPrice = this.colorPriceColumn.isSelected();
			for (int i = 0; i < this.fieldEnableChecks.size(); i++)
			{
				JCheckBox checkbox = this.fieldEnableChecks.get(i);
				NColorChooserButton button = this.fieldFgColorButtons.get(i);
				// When the checkbox is cleared, the chooser is re-enabled only for enabled,
				// checked rows. The black color set earlier is not reverted.
				if (colorPrice)
				{
					button.setPaintDisabledGray(false);
					button.setColor(Color.BLACK);
					button.setEnabled(false);
				}
				else
				{
					button.setPaintDisabledGray(true);
					button.setEnabled(checkbox.isEnabled() && checkbox.isSelected());
				}
				button.repaint();
			}
		}

		/**
		 * Finds which enable checkbox was clicked and refreshes only that row.
		 */
		@Override
		public void actionPerformed(ActionEvent e)
		{
			for (int i = 0; i < this.fieldEnableChecks.size(); i++)
			{
				if (e.getSource() == this.fieldEnableChecks.get(i))
				{
					enableFieldHighlightItems(i, this.fieldEnableChecks.get(i).isSelected());
				}
			}
		}
	}

	/**
	 * Edits ten bid and ten ask tier colors, optional linear blending from tier 1 to a chosen
	 * tier, a shared text color for the tiers, and the price-to-size gradient settings. When
	 * backgroundLinked is on, the tenth bid and tenth ask tiers share one color.
	 */
	private static class TierColoringPanel extends JPanel implements ActionListener
	{
		private CellConstraints cell = new CellConstraints();
		private JCheckBox blendBidCB = new JCheckBox();
		/**
		 * Both arrays hold 10 entries, which createTierSubPanel fills. The other methods index
		 * them as 0 to 9 for tiers 1 to 10.
		 */
		private NColorChooserButton[] bidTierButtons = new NColorChooserButton[10];
		private JCheckBox blendAskCB = new JCheckBox();
		private NColorChooserButton[] askTierButtons = new NColorChooserButton[10];
		/**
		 * The slider's range 1 to 10 bounds the tier where blending ends.
		 */
		private JSlider blendEndsAtSlider = new JSlider(1, 10);
		/**
		 * The slider's settled value. blendTiers uses it as a 1-based tier number, so tier
		 * blendEndsAt is array index blendEndsAt - 1.
		 */
		private int blendEndsAt = 10;
		private NColorChooserButton tierForegroundButton = new NColorChooserButton();
		/**
		 * Range -15 to 15, with ticks every 5 and 0 as the default. The value is saved as is.
		 */
		private JSlider priceToSizeGradientSlider = new JSlider(-15, 15);
		/**
		 * Restricted by TIER_REGEX to 1 to 10. saveTo falls back to 10 when the value is not an
		 * Integer.
		 */
		private JFormattedTextField priceToSizeGradientEndsTF = new JFormattedTextField(new RegexFormatter(
			DepthTradingColorPrefsPanel.TIER_REGEX));
		private NColoredButton copyBidButton = new NColoredButton(DepthTradingColorPrefsPanel.COPY_BID_STRING);
		private NColoredButton copyAskButton = new NColoredButton(DepthTradingColorPrefsPanel.COPY_ASK_STRING);
		private NColoredButton bgLinkButton = new NColoredButton(
			DepthTradingColorPrefsPanel.BG_COLOR_STRING);
		/**
		 * When true, the tenth bid and tenth ask colors are kept equal, and DrawAroundPanel shades
		 * the box around them.
		 */
		private boolean backgroundLinked = false;
		private Icon linkIcon;
		private Icon unlinkIcon;
		/**
		 * Kept so a change to the link state can repaint the outline around the last tiers.
		 */
		private DrawAroundPanel tierPanel;

		public TierColoringPanel()
		{
			initComponents();
		}

		private void initComponents()
		{
			// Both icons are scaled to the toolbar icon height.
			this.linkIcon = ImageUtil.loadImageIcon(DepthTradingColorPrefsPanel.theStringBundle
				.getResource("MMOCP_LinkIcon"), LAFSettings.getToolBarIconHeight());
			this.unlinkIcon = ImageUtil.loadImageIcon(DepthTradingColorPrefsPanel.theStringBundle
				.getResource("MMOCP_UnkinkIcon"), LAFSettings.getToolBarIconHeight());
			this.blendEndsAt = 10;
			JPanel blendPanel = createBlendPanel();
			JPanel subPanelBid = createTierSubPanel(DepthTradingColorPrefsPanel.BID_TIER_STRING, false,
				this.bidTierButtons.length);
			JPanel subPanelAsk = createTierSubPanel(DepthTradingColorPrefsPanel.ASK_TIER_STRING, true,
				this.askTierButtons.length);
			// The price panel also rewires tierForegroundButton's action listener.
			JPanel pricePanel = createTierPriceColorPanel();
			this.copyBidButton.setIcon(ViewDefaults.getMoveDownImageIcon());
			this.copyAskButton.setIcon(ViewDefaults.getMoveUpImageIcon());
			this.copyBidButton.addActionListener(this);
			this.copyAskButton.addActionListener(this);
			this.backgroundLinked = false;
			if (this.backgroundLinked)
			{
				this.bgLinkButton.setIcon(this.linkIcon);
			}
			else
			{
				this.bgLinkButton.setIcon(this.unlinkIcon);
			}
			// The link button toggles backgroundLinked through actionPerformed.
			this.bgLinkButton.addActionListener(this);
			JPanel copyPanel = new JPanel(
				new FormLayout("10dlu:grow, default, 5dlu, default, 5dlu:grow, default", "default"));
			copyPanel.add(this.copyBidButton, this.cell.xy(2, 1));
			copyPanel.add(this.copyAskButton, this.cell.xy(4, 1));
			copyPanel.add(this.bgLinkButton, this.cell.xy(6, 1));
			copyPanel.setOpaque(false);
			// Rows 1 to 9 hold blend, bid tiers, copy buttons, ask tiers and price settings, with
			// 2dlu gaps between them.
			DrawAroundPanel mainPanel = new DrawAroundPanel(new FormLayout("2dlu:grow, fill:default, 2dlu:grow",
				"default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu"));
			mainPanel.add(blendPanel, this.cell.xy(2, 1));
			mainPanel.add(subPanelBid, this.cell.xy(2, 3));
			mainPanel.add(copyPanel, this.cell.xy(2, 5));
			mainPanel.add(subPanelAsk, this.cell.xy(2, 7));
			mainPanel.add(pricePanel, this.cell.xy(2, 9));
			// The outline encloses the tenth ask and tenth bid buttons, whose rectangles span one
			// column across two rows.
			mainPanel.addDrawAroundComponent(this.askTierButtons[this.askTierButtons.length - 1]);
			mainPanel.addDrawAroundComponent(this.bidTierButtons[this.bidTierButtons.length - 1]);
			this.tierPanel = mainPanel;
			// The panel's foreground is the outline and fill color in
			// DrawAroundPanel.paintComponent.
			Color foreground = LAFSettings.getLabelFgColor();
			this.tierPanel.setForeground(foreground);
			setLayout(new BorderLayout());
			setBorder(ViewDefaults.getTitleBorder(DepthTradingColorPrefsPanel.TIERS_STRING));
			add(mainPanel, BorderLayout.CENTER);
		}

		/**
		 * Copies MMThemeColor into the widgets.
		 */
		public void loadFrom(MMThemeColor themeColors)
		{
			this.priceToSizeGradientEndsTF.setValue(themeColors.getPriceToSizeGradientEndsAt());
			this.priceToSizeGradientSlider.setValue(themeColors.getPriceToSizeGradient());
			// blendEndsAt is assigned before the slider's setValue fires its change listener. The
			// listener then sees no change and does not blend over the colors loaded below.
			this.blendEndsAt = themeColors.getBlendEndsAt();
			this.blendEndsAtSlider.setValue(Integer.valueOf(this.blendEndsAt));
			// setSelected fires no action event, so checking a blend box here does not trigger a
			// blend.
			this.blendAskCB.setSelected(themeColors.isBlendAsk());
			this.blendBidCB.setSelected(themeColors.isBlendBid());
			for (int index = 0; index < this.askTierButtons.length; index++)
			{
				this.askTierButtons[index].setColor(themeColors.getAskTierColor(index, false));
			}
			for (int index = 0; index < this.bidTierButtons.length; index++)
			{
				this.bidTierButtons[index].setColor(themeColors.getBidTierColor(index, false));
			}
			// Only the icon is updated here. The tier panel shows the new state at its next
			// repaint.
			this.backgroundLinked = themeColors.isLastTierColorLinked();
			if (this.backgroundLinked)
			{
				this.bgLinkButton.setIcon(this.linkIcon);
			}
			else
			{
				this.bgLinkButton.setIcon(this.unlinkIcon);
			}
			this.tierForegroundButton.setColor(themeColors.getTierForegroundColor());
			// The chooser keeps the color for saveTo, and every tier button's text takes it as
			// well.
			setTierForegroundColor(themeColors.getTierForegroundColor());
		}

		/**
		 * Copies the widget state into MMThemeColor, in the same units that loadFrom reads.
		 */
		public void saveTo(MMThemeColor themeColors)
		{
			themeColors.setPriceToSizeGradient(this.priceToSizeGradientSlider.getValue());
			Object endValue = this.priceToSizeGradientEndsTF.getValue();
			// An empty or unparsable field gives a non-Integer value, and 10 is stored instead.
			if (endValue instanceof Integer)
			{
				themeColors.setPriceToSizeGradientEndsAt((Integer) endValue);
			}
			else
			{
				themeColors.setPriceToSizeGradientEndsAt(10);
			}
			// A single loop covers both arrays because both hold 10 buttons.
			for (int i = 0; i < this.bidTierButtons.length; i++)
			{
				themeColors.setBidTierColor(this.bidTierButtons[i].getColor(), i);
				themeColors.setAskTierColor(this.askTierButtons[i].getColor(), i);
			}
			themeColors.setBlendEndsAt(this.blendEndsAt);
			themeColors.setBlendBid(this.blendBidCB.isSelected());
			themeColors.setBlendAsk(this.blendAskCB.isSelected());
			themeColors.setTierForegroundColor(this.tierForegroundButton.getColor());
			themeColors.setLastTierColorLinked(this.backgroundLinked);
		}

		/**
		 * Builds the row with the foreground chooser, the price-to-size ends field and the
		 * darker/lighter gradient slider.
		 */
		private JPanel createTierPriceColorPanel()
		{
			JLabel fgLabel = new JLabel(DepthTradingColorPrefsPanel.FG_COLOR_STRING);
			fgLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			// The chooser is removed as its own listener, so a click reaches this panel's
			// actionPerformed. That method opens the chooser itself and then applies the chosen
			// color to the tiers.
			this.tierForegroundButton.removeActionListener(this.tierForegroundButton);
			this.tierForegroundButton.addActionListener(this);
			JLabel priceLabel = new JLabel(DepthTradingColorPrefsPanel.PRICE_TO_SIZE_STRING);
			JLabel labeldarker = new JLabel(DepthTradingColorPrefsPanel.PRICE_TO_SIZE_DARKER);
			JLabel labelLighter = new JLabel(DepthTradingColorPrefsPanel.PRICE_TO_SIZE_LIGHTER);
			// These defaults (gradient 0, ends at tier 10) apply until loadFrom runs.
			this.priceToSizeGradientSlider.setValue(0);
			this.priceToSizeGradientSlider.setMajorTickSpacing(5);
			this.priceToSizeGradientSlider.setPaintTicks(true);
			this.priceToSizeGradientEndsTF.setValue(10);
			this.priceToSizeGradientEndsTF.setColumns(5);
			JPanel pricePanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			pricePanel.add(priceLabel);
			pricePanel.add(this.priceToSizeGradientEndsTF);
			JPanel sliderPanel = new JPanel(new FormLayout("default, 3dlu, fill:default:grow, 3dlu, default",
				"default"));
			sliderPanel.add(labeldarker, this.cell.xy(1, 1));
			sliderPanel.add(this.priceToSizeGradientSlider, this.cell.xy(3, 1));
			sliderPanel.add(labelLighter, this.cell.xy(5, 1));
			JPanel panel = new JPanel(new FormLayout(
				"default, 2dlu, default, 20dlu, center:default:grow", "default, 1dlu, default"));
			panel.add(fgLabel, this.cell.xy(1, 1));
			panel.add(this.tierForegroundButton, this.cell.xy(3, 1));
			panel.add(pricePanel, this.cell.xy(5, 1));
			panel.add(sliderPanel, this.cell.xy(5, 3));
			return panel;
		}

		/**
		 * Builds the blend slider. Releasing it at a new tier updates the tooltips and re-blends
		 * every side whose blend box is checked.
		 */
		private JPanel createBlendPanel()
		{
			this.blendEndsAtSlider.setMinorTickSpacing(1);
			this.blendEndsAtSlider.setMajorTickSpacing(1);
			this.blendEndsAtSlider.setSnapToTicks(true);
			this.blendEndsAtSlider.setPaintTicks(true);
			this.blendEndsAtSlider.setValue(Integer.valueOf(10));
			// Example: a move from 10 to 6 sets blendEndsAt to 6, and a checked ask side then
			// blends tiers 1 to 6 and fills tiers 7 to 10 with tier 6's color.
			this.blendEndsAtSlider.addChangeListener(new ChangeListener()
			{
				public void stateChanged(ChangeEvent e)
				{
					// Events that arrive during a drag are ignored, so only the value where the
					// user lets go is acted on.
					if (TierColoringPanel.this.blendEndsAtSlider.getValueIsAdjusting())
					{
						return;
					}
					int value = TierColoringPanel.this.blendEndsAtSlider.getValue();
					// This comparison against the previous value is what lets loadFrom set the
					// slider without causing a blend.
					boolean needUpdate = TierColoringPanel.this.blendEndsAt != value;
					TierColoringPanel.this.blendEndsAt = value;
					// Both tooltips are redrawn from the format pattern with the new end tier.
					TierColoringPanel.this.blendAskCB.setToolTipText(String.format(
						DepthTradingColorPrefsPanel.TIER_BLEND_STRING, Integer.valueOf(TierColoringPanel.this.blendEndsAt)));
					TierColoringPanel.this.blendBidCB.setToolTipText(String.format(
						DepthTradingColorPrefsPanel.TIER_BLEND_STRING, Integer.valueOf(TierColoringPanel.this.blendEndsAt)));
					if (needUpdate)
					{
						if (TierColoringPanel.this.blendAskCB.isSelected())
						{
							blendTiers(TierColoringPanel.this.askTierButtons);
						}
						if (TierColoringPanel.this.blendBidCB.isSelected())
						{
							blendTiers(TierColoringPanel.this.bidTierButtons);
						}
					}
				}
			});
			JLabel blendLabel = new JLabel(DepthTradingColorPrefsPanel.BLEND_STRING);
			FormLayout layout = new FormLayout("center:[15dlu,default], 8dlu, fill:[200dlu,default]",
				"fill:pref:grow");
			JPanel panel = new JPanel(layout);
			panel.add(blendLabel, this.cell.xy(1, 1));
			panel.add(this.blendEndsAtSlider, this.cell.xy(3, 1));
			return panel;
		}

		/**
		 * Builds one side's title, blend checkbox and ten tier buttons, and wires them to this
		 * panel's actionPerformed. isAsk selects which checkbox and array are used.
		 */
		private JPanel createTierSubPanel(String titleString, boolean isAsk, int count)
		{
			JLabel titleLabel = new JLabel(titleString);
			titleLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			JCheckBox checkBox;
			if (isAsk)
			{
				this.blendAskCB.setToolTipText(String.format(DepthTradingColorPrefsPanel.TIER_BLEND_STRING,
					Integer.valueOf(this.blendEndsAt)));
				// The checkbox shares its side's action command with the tier buttons.
				// actionPerformed separates them by also requiring an NColorChooserButton source.
				this.blendAskCB.setActionCommand(DepthTradingColorPrefsPanel.TIER_ASK_COMMAND);
				// Blending starts enabled on both sides.
				this.blendAskCB.setSelected(true);
				checkBox = this.blendAskCB;
			}
			else
			{
				this.blendBidCB.setToolTipText(String.format(DepthTradingColorPrefsPanel.TIER_BLEND_STRING,
					Integer.valueOf(this.blendEndsAt)));
				this.blendBidCB.setActionCommand(DepthTradingColorPrefsPanel.TIER_BID_COMMAND);
				this.blendBidCB.setSelected(true);
				checkBox = this.blendBidCB;
			}
			// A small vertical margin on the blend checkbox.
			NSwingUtils.setMargin(checkBox, new Insets(2, 0, 3, 0));
			checkBox.setHorizontalAlignment(SwingConstants.CENTER);
			checkBox.addActionListener(this);
			FormLayout layout = new FormLayout(
				"right:[15dlu,default], 1dlu, center:[15dlu,default], 2dlu", "fill:pref:grow");
			JPanel panel = new JPanel(layout);
			panel.setOpaque(false);
			panel.add(titleLabel, this.cell.xy(1, 1));
			panel.add(checkBox, this.cell.xy(3, 1));
			// Each tier appends a 1dlu gap column and then a button column. The layout starts with
			// 4 columns, so tier 1 sits in column 6, tier 2 in column 8, and tier 10 in column 24.
			for (int index = 0; index < count; index++)
			{
				layout.appendColumn(ColumnSpec.decode("1dlu"));
				NColorChooserButton newButton;
				if (isAsk)
				{
					// Like the foreground chooser, each tier button drops its own listener so
					// clicks go through actionPerformed, which opens the chooser and then reacts.
					newButton = this.askTierButtons[index] = new NColorChooserButton();
					this.askTierButtons[index].removeActionListener(this.askTierButtons[index]);
					this.askTierButtons[index].addActionListener(this);
					this.askTierButtons[index].setActionCommand(DepthTradingColorPrefsPanel.TIER_ASK_COMMAND);
					// The button text is the tier number, 1 to 10.
					this.askTierButtons[index].setText(Integer.toString(index + 1));
				}
				else
				{
					newButton = this.bidTierButtons[index] = new NColorChooserButton();
					this.bidTierButtons[index].removeActionListener(this.bidTierButtons[index]);
					this.bidTierButtons[index].addActionListener(this);
					this.bidTierButtons[index].setActionCommand(DepthTradingColorPrefsPanel.TIER_BID_COMMAND);
					this.bidTierButtons[index].setText(Integer.toString(index + 1));
				}
				layout.appendColumn(ColumnSpec.decode("fill:[20dlu,default]"));
				// The column count is read after both appends, so it is the new button column.
				int column = layout.getColumnCount();
				panel.add(newButton, this.cell.xy(column, 1));
			}
			return panel;
		}

		/**
		 * Linearly interpolates RGB from tier 1 to tier blendEndsAt and paints every later tier
		 * with the end color. Example: with the end at 10, tier 1 red 0 and tier 10 red 90, the
		 * step is 90 / 9 = 10 and the tiers get red 0, 10, ..., 90.
		 */
		private void blendTiers(NColorChooserButton[] buttons)
		{
			// A null or empty array is ignored.
			if (buttons == null || buttons.length <= 0)
			{
				return;
			}
			// Alpha is dropped: each new Color is built from RGB alone and so is opaque.
			Color startColor = buttons[0].getColor();
			// Requires blendEndsAt between 1 and the array length, because tier blendEndsAt is
			// read as its end color.
			Color endColor = buttons[this.blendEndsAt - 1].getColor();
			float redAt = startColor.getRed();
			float greenAt = startColor.getGreen();
			float blueAt = startColor.getBlue();
			// Float division. With blendEndsAt 1 the steps are 0f / 0, which is NaN, but they are
			// never added, so every tier gets tier 1's color.
			float redStep = (endColor.getRed() - redAt) / (this.blendEndsAt - 1);
			float greenStep = (endColor.getGreen() - greenAt) / (this.blendEndsAt - 1);
			float blueStep = (endColor.getBlue() - blueAt) / (this.blendEndsAt - 1);
			// Channels accumulate as floats and are cut to int for each tier, so fractional steps
			// round down.
			for (int i = 0; i < buttons.length; i++)
			{
				buttons[i].setColor(new Color((int) redAt, (int) greenAt, (int) blueAt));
				// Increments stop at the end tier, so every later tier repeats the end color. When
				// linked, the loop breaks after the ninth tier, leaving the shared tenth tier as
				// it is.
				if (i < this.blendEndsAt - 1)
				{
					redAt += redStep;
					greenAt += greenStep;
					blueAt += blueStep;
				}
				else if ((this.backgroundLinked && (i == buttons.length - 2)))
				{
					break;
				}
			}
		}

		/**
		 * Enables or disables every control in the tier panel. updateState calls it according to
		 * the scheme radios and the theme override.
		 */
		@Override
		public void setEnabled(boolean enabled)
		{
			super.setEnabled(enabled);
			this.copyBidButton.setEnabled(enabled);
			this.copyAskButton.setEnabled(enabled);
			this.bgLinkButton.setEnabled(enabled);
			this.blendEndsAtSlider.setEnabled(enabled);
			this.blendBidCB.setEnabled(enabled);
			this.blendAskCB.setEnabled(enabled);
			for (int x = 0; x < this.bidTierButtons.length; x++)
			{
				this.bidTierButtons[x].setEnabled(enabled);
				this.askTierButtons[x].setEnabled(enabled);
			}
			this.tierForegroundButton.setEnabled(enabled);
			this.priceToSizeGradientEndsTF.setEnabled(enabled);
			this.priceToSizeGradientSlider.setEnabled(enabled);
		}

		/**
		 * Handles every tier-panel click. Source and action command together pick the case, and
		 * tier chooser clicks open the chooser first so that the reactions below see the new
		 * color.
		 */
		public void actionPerformed(ActionEvent e)
		{
			Object source = e.getSource();
			String command = e.getActionCommand();
			// Bid tier button. Changing tier 1 or the end tier changes the blend's endpoints, so a
			// checked bid blend is recomputed.
			if (DepthTradingColorPrefsPanel.TIER_BID_COMMAND.equals(command)
				&& source instanceof NColorChooserButton)
			{
				((NColorChooserButton) source).actionPerformed(null);
				// why null?
				// the tierbuttons are bordered buttons...but they only respond to THIS
				// actionPerformed()
				// until resolved this way...
				if ((source == this.bidTierButtons[0])
					|| (source == this.bidTierButtons[this.blendEndsAt - 1]))
				{
					// Example: with the end at 10, link on and tier 10 set to blue, the bid tiers
					// are blended toward blue and setTierBackgroundColor copies blue to ask tier
					// 10. Passing bidSource true keeps it from re-blending the bid side again.
					if (this.blendBidCB.isSelected())
					{
						blendTiers(this.bidTierButtons);
						if ((source == this.bidTierButtons[this.bidTierButtons.length - 1]))
						{
							setTierBackgroundColor(this.bidTierButtons[this.bidTierButtons.length - 1].getColor(),
								true, false);
						}
					}
				}
				// Linking also propagates a tenth-tier change to the ask side, and ask blends
				// again only if its blend reaches tier 10.
				if (this.backgroundLinked && source == this.bidTierButtons[this.bidTierButtons.length - 1])
				{
					Color newColor = this.bidTierButtons[this.bidTierButtons.length - 1].getColor();
					this.askTierButtons[this.askTierButtons.length - 1].setColor(newColor);
					if (this.blendAskCB.isSelected() && (this.blendEndsAt == this.bidTierButtons.length))
					{
						blendTiers(this.askTierButtons);
					}
				}
			}
			else if (source == this.blendBidCB)
			{
				// Checking the blend box re-blends that side at once. Clearing it leaves the
				// current colors in place.
				if (this.blendBidCB.isSelected())
				{
					blendTiers(this.bidTierButtons);
				}
			}
			else if (DepthTradingColorPrefsPanel.TIER_ASK_COMMAND.equals(command)
				&& source instanceof NColorChooserButton)
			{
				((NColorChooserButton) source).actionPerformed(null);
				// why null?
				// the tierbuttons are bordered buttons...but they only respond to THIS
				// actionPerformed()
				// until resolved this way...
				if ((source == this.askTierButtons[0])
					|| (source == this.askTierButtons[this.blendEndsAt - 1]))
				{
					// Ask-side counterpart of the bid branch, with the roles of the two arrays
					// swapped.
					if (this.blendAskCB.isSelected())
					{
						blendTiers(this.askTierButtons);
						// if color change in from tier 10 then set the background also
						if ((source == this.askTierButtons[this.askTierButtons.length - 1]))
						{
							// askSource true keeps the ask side from being blended a second time
							// inside setTierBackgroundColor.
							setTierBackgroundColor(this.askTierButtons[this.askTierButtons.length - 1].getColor(),
								false, true);
						}
					}
				}
				// A linked tenth ask color is copied to the tenth bid tier.
				if (this.backgroundLinked && source == this.askTierButtons[this.askTierButtons.length - 1])
				{
					Color newColor = this.askTierButtons[this.askTierButtons.length - 1].getColor();
					this.bidTierButtons[this.bidTierButtons.length - 1].setColor(newColor);
					if (this.blendBidCB.isSelected() && (this.blendEndsAt == this.askTierButtons.length))
					{
						blendTiers(this.bidTierButtons);
					}
				}
			}
			else if (source == this.blendAskCB)
			{
				// Checking the ask blend box re-blends the ask tiers.
				if (this.blendAskCB.isSelected())
				{
					blendTiers(this.askTierButtons);
				}
			}
			else if (source == this.copyBidButton)
			{
				// Copies all ten bid colors onto the ask tiers without blending.
				for (int i = 0; i < this.bidTierButtons.length; i++)
				{
					Color color = this.bidTierButtons[i].getColor();
					this.askTierButtons[i].setColor(color);
				}
			}
			else if (source == this.copyAskButton)
			{
				// Copies all ten ask colors onto the bid tiers without blending.
				for (int i = 0; i < this.askTierButtons.length; i++)
				{
					Color color = this.askTierButtons[i].getColor();
					this.bidTierButtons[i].setColor(color);
				}
			}
			else if (source == this.tierForegroundButton)
			{
				((NColorChooserButton) source).actionPerformed(null);
				// why null?
				// the tierbuttons are bordered buttons...but they only respond to THIS
				// actionPerformed()
				// until resolved this way...
				setTierForegroundColor(this.tierForegroundButton.getColor());
			}
			else if (source == this.bgLinkButton)
			{
				// Flips the link state and swaps the icon to match.
				this.backgroundLinked = !this.backgroundLinked;
				if (this.backgroundLinked)
				{
					// On linking, both tenth tiers take the average of their current colors. Both
					// flags are false, so each side re-blends if its blend box is checked and the
					// blend ends at tier 10.
					this.bgLinkButton.setIcon(this.linkIcon);
					// we want to enable it, but we want to color the bottom tier to the
					// average of these two tiers....
					Color newBgColor = getAverageColor(
						this.bidTierButtons[this.bidTierButtons.length - 1].getColor(),
						this.askTierButtons[this.askTierButtons.length - 1].getColor());
					setTierBackgroundColor(newBgColor, false, false);
				}
				else
				{
					this.bgLinkButton.setIcon(this.unlinkIcon);
				}
				// this draws the background coloring box around bot col and ask colums of
				// bottom tier.x
				this.tierPanel.repaint();
			}
		}

		/**
		 * The chosen color becomes the text color of every bid and ask tier button.
		 */
		private void setTierForegroundColor(Color fg)
		{
			for (int i = 0; i < this.bidTierButtons.length; i++)
			{
				this.bidTierButtons[i].setForeground(fg);
				this.askTierButtons[i].setForeground(fg);
			}
		}

		/**
		 * A null argument yields the other color, and two nulls yield null. Otherwise each channel
		 * is averaged with integer division, so (200,0,0) and (0,100,51) give (100,50,25). Alpha
		 * is not carried over.
		 */
		private Color getAverageColor(Color color1, Color color2)
		{
			if (color1 == null && color2 == null)
			{
				return null;
			}
			if (color1 != null && color2 == null)
			{
				return color1;
			}
			if (color2 != null && color1 == null)
			{
				return color2;
			}
			int red = (color1.getRed() + color2.getRed()) / 2;
			int green = (color1.getGreen() + color2.getGreen()) / 2;
			int blue = (color1.getBlue() + color2.getBlue()) / 2;
			return new Color(red, green, blue);
		}

		/**
		 * Does nothing unless linked. It sets both tenth tiers to the color and re-blends a side
		 * only when the blend reaches tier 10, its box is checked, and that side did not trigger
		 * the change.
		 */
		private void setTierBackgroundColor(Color inColor, boolean bidSource, boolean askSource)
		{
			if (this.backgroundLinked)
			{
				// change both last bid and last ask
				this.bidTierButtons[this.bidTierButtons.length - 1].setColor(inColor);
				this.askTierButtons[this.askTierButtons.length - 1].setColor(inColor);
				// When the blend ends before tier 10, tier 10 lies outside the blend, so neither
				// side needs re-blending.
				if (this.blendEndsAt == this.askTierButtons.length)
				{
					if (!bidSource && this.blendBidCB.isSelected())
					{
						blendTiers(this.bidTierButtons);
					}
					if (!askSource && this.blendAskCB.isSelected())
					{
						blendTiers(this.askTierButtons);
					}
				}
			}
		}

		/**
		 * This custom JPanel allows components to draw a border around the panel based upon
		 * the position of the 'inner' buttons. In our case we want the Tier Panel to draw a
		 * line around the 'last' tier buttons in a highlighted box to show when the cells
		 * are 'linked'. This way we do not have to hard code component values into the
		 * panel class...
		 * 
		 * The inner components must all be within the parent so that relocating is not an
		 * issue. The component must also be added first.
		 */
		private class DrawAroundPanel extends JPanel
		{
			private static final long serialVersionUID = -5957617331815351869L;
			/**
			 * The components whose combined bounds the outline encloses. They must be descendants
			 * of this panel and must be added after it is built.
			 */
			private List<JComponent> componentList = new ArrayList<JComponent>();
			/**
			 * Starts true, so the first paint computes the corners.
			 */
			private boolean pointsDirty = true;
			private Point topLeft = new Point();
			private Point bottomRight = new Point();
			/**
			 * The outline sits 2 pixels outside the components, and its corner arcs are 4 times
			 * this value.
			 */
			private int spacingSize = 2;

			public DrawAroundPanel(LayoutManager layout)
			{
				super(layout);
			}

			/**
			 * A new component changes the bounds, so the corners are marked for recomputation.
			 */
			public void addDrawAroundComponent(JComponent newComp)
			{
				this.componentList.add(newComp);
				setPointsDirty(true);
			}

			/**
			 * Repaints only on a change from clean to dirty. Clearing the flag during paint
			 * therefore does not trigger another paint.
			 */
			public void setPointsDirty(boolean dirty)
			{
				if (dirty != this.pointsDirty)
				{
					this.pointsDirty = dirty;
					if (dirty)
					{
						repaint();
					}
				}
			}

			/**
			 * Paints the normal panel, recomputes the corners if they are stale, then draws the
			 * rounded box, filled only while linked.
			 */
			@Override
			public void paintComponent(Graphics g)
			{
				super.paintComponent(g);
				// Drawing uses a copy of the graphics context, so the color changes below do not
				// leak into later painting. The copy is disposed at the end.
				Graphics2D g2d = (Graphics2D) g.create();
				if (this.pointsDirty)
				{
					this.topLeft = getTopLeftPoint();
					this.bottomRight = getBottomRightPoint();
					// The flag is cleared while painting, and a change to false never requests a
					// repaint, so this does not loop.
					setPointsDirty(false);
				}
				// The rectangle starts spacingSize (2) left of and above the components, and its
				// width and height add twice that, so it ends 2 past their right and bottom
				// edges. For buttons spanning x 100 to 300 it starts at 98 with width 204. Corner
				// arcs are 8.
				RoundRectangle2D drawRect = new RoundRectangle2D.Float(this.topLeft.x - this.spacingSize,
					this.topLeft.y - this.spacingSize, this.bottomRight.x - this.topLeft.x + this.spacingSize * 2,
					this.bottomRight.y - this.topLeft.y + this.spacingSize * 2, this.spacingSize * 4,
					this.spacingSize * 4);
				if (TierColoringPanel.this.backgroundLinked)
				{
					Color fgColor = getForeground();
					// Alpha 64 out of 255 gives a fill of roughly one quarter opacity in the
					// foreground color, drawn under a solid outline.
					g2d.setColor(new Color(fgColor.getRed(), fgColor.getGreen(), fgColor.getBlue(), 64));
					g2d.fill(drawRect);
					g2d.setColor(fgColor);
					g2d.draw(drawRect);
				}
				else
				{
					g2d.setColor(getForeground());
					g2d.draw(drawRect);
				}
				g2d.dispose();
			}

			/**
			 * When we are invalidated, we must repaint, which means updating sizes of the
			 * draw components.
			 * 
			 * @see javax.swing.JComponent#invalidate()
			 */
			@Override
			public void invalidate()
			{
				// A layout change can move the enclosed buttons, so the corners are recomputed at
				// the next paint. No repaint is requested here, because layout normally brings
				// one.
				super.invalidate();
				this.pointsDirty = true;
			}

			/**
			 * This is used to set the starting and ending drawn points for the drawn box.
			 * 
			 * @return the top left corner of the draw-around components, relative to this panel
			 */
			private Point getTopLeftPoint()
			{
				// Starts at the panel's width and height and keeps the smallest offset of any
				// component. With an empty list it returns (width, height).
				int x = getWidth();
				int y = getHeight();
				Point returnPoint = new Point(x, y);
				// Positions are compared on screen so that components nested in sub-panels can be
				// measured. getLocationOnScreen needs this panel and each component to be showing,
				// which holds while painting.
				Point screenPoint = getLocationOnScreen();
				for (JComponent comp: this.componentList)
				{
					// Example: panel at screen (50,40) and button at (150,240) gives a relative
					// corner of (100,200).
					Point compPoint = comp.getLocationOnScreen();
					x = compPoint.x - screenPoint.x;
					y = compPoint.y - screenPoint.y;
					if (x < returnPoint.x)
					{
						returnPoint.x = x;
					}
					if (y < returnPoint.y)
					{
						returnPoint.y = y;
					}
				}
				return returnPoint;
			}

			/**
			 * This is used to set the starting and ending drawn points for the drawn box.
			 * 
			 * @return the bottom right corner of the draw-around components, relative to this panel
			 */
			private Point getBottomRightPoint()
			{
				// Starts at (0,0) and keeps the largest far edge of any component.
				int x = 0;
				int y = 0;
				Point returnPoint = new Point(x, y);
				Point screenPoint = getLocationOnScreen();
				for (JComponent comp: this.componentList)
				{
					Point compPoint = comp.getLocationOnScreen();
					// Example: relative position (100,200) with size 40x20 gives a far corner of
					// (140,220).
					x = compPoint.x - screenPoint.x + comp.getWidth();
					y = compPoint.y - screenPoint.y + comp.getHeight();
					if (x > returnPoint.x)
					{
						returnPoint.x = x;
					}
					if (y > returnPoint.y)
					{
						returnPoint.y = y;
					}
				}
				return returnPoint;
			}
		}
	}

	/**
	 * Edits depth-zone colors: price and size zones on each side, the right-click price highlight,
	 * and the two initial best-price reference lines. Each uses one ItemColorField whose checkbox
	 * enables its choosers.
	 */
	private static class ZoneColoringPanel extends JPanel
	{
		private ItemColorField bidPriceColorField = new ItemColorField("Price-Bid");
		private ItemColorField askPriceColorField = new ItemColorField("Price-Ask");
		private ItemColorField bsizeColorField = new ItemColorField("BSize");
		private ItemColorField asizeColorField = new ItemColorField("ASize");
		/**
		 * The reference-line fields place only a checkbox and foreground chooser, and only the
		 * foreground color is saved and loaded for them.
		 */
		private ItemColorField bbidRefLineColorField =
			new ItemColorField("Initial Best Bid Reference Line");
		private ItemColorField baskRefLineColorField =
			new ItemColorField("Initial Best Ask Reference Line");
		private ItemColorField highlightPriceColorField = new ItemColorField("Price Highlight");
		/**
		 * A note placed under the highlight row.
		 */
		private NLabel highlightPriceInfo = new NLabel("      (for right-click highlight price)");

		ZoneColoringPanel()
		{
			initComponents();
		}

		private void initComponents()
		{
			CellConstraints cell = new CellConstraints();
			JPanel panelA = new JPanel(
					new FormLayout(
							"5dlu, left:[60dlu,default], 5dlu, center:default, 10dlu, center:default, 1dlu:grow, 5dlu",
							"2dlu, default, "
									+ "3dlu, default, "
									+ "1dlu, default, "
									+ "1dlu, default, "
									+ "1dlu, default, "
									+ "1dlu, default, "
									+ "0dlu, default, "
									+ "8dlu, default, "
									+ "1dlu, default, "
									+ "5dlu"));
			panelA.add(new JLabel(FG_COLOR_STRING), cell.xy(4, 2));
			panelA.add(new JLabel(BG_COLOR_STRING), cell.xy(6, 2));
			panelA.add(this.bidPriceColorField.getEnableColorCheckBox(), cell.xy(2, 4));
			panelA.add(this.bidPriceColorField.getFgColorChooser(), cell.xy(4, 4));
			panelA.add(this.bidPriceColorField.getBgColorChooser(), cell.xy(6, 4));
			panelA.add(this.askPriceColorField.getEnableColorCheckBox(), cell.xy(2, 6));
			panelA.add(this.askPriceColorField.getFgColorChooser(), cell.xy(4, 6));
			panelA.add(this.askPriceColorField.getBgColorChooser(), cell.xy(6, 6));
			panelA.add(this.bsizeColorField.getEnableColorCheckBox(), cell.xy(2, 8));
			panelA.add(this.bsizeColorField.getFgColorChooser(), cell.xy(4, 8));
			panelA.add(this.bsizeColorField.getBgColorChooser(), cell.xy(6, 8));
			panelA.add(this.asizeColorField.getEnableColorCheckBox(), cell.xy(2, 10));
			panelA.add(this.asizeColorField.getFgColorChooser(), cell.xy(4, 10));
			panelA.add(this.asizeColorField.getBgColorChooser(), cell.xy(6, 10));
			panelA.add(this.highlightPriceColorField.getEnableColorCheckBox(), cell.xy(2, 12));
			panelA.add(this.highlightPriceColorField.getFgColorChooser(), cell.xy(4, 12));
			panelA.add(this.highlightPriceColorField.getBgColorChooser(), cell.xy(6, 12));
			// The note spans columns 2 to 7 and is left aligned.
			panelA.add(this.highlightPriceInfo, cell.xyw(2, 14, 6, "L,C"));
			panelA.add(this.bbidRefLineColorField.getEnableColorCheckBox(), cell.xy(2, 16));
			panelA.add(this.bbidRefLineColorField.getFgColorChooser(), cell.xy(4, 16));
			panelA.add(this.baskRefLineColorField.getEnableColorCheckBox(), cell.xy(2, 18));
			panelA.add(this.baskRefLineColorField.getFgColorChooser(), cell.xy(4, 18));
			panelA.setBorder(ViewDefaults.getTitleBorder(ZONE_COLORING_TITLE));
			setLayout(new BorderLayout());
			add(panelA);
		}

		/**
		 * Passes the enabled state to every field. Each field then recomputes its chooser
		 * enablement from its checkbox.
		 */
		@Override
		public void setEnabled(boolean enabled)
		{
			super.setEnabled(enabled);
			this.bidPriceColorField.setEnabled(enabled);
			this.askPriceColorField.setEnabled(enabled);
			this.bsizeColorField.setEnabled(enabled);
			this.asizeColorField.setEnabled(enabled);
			this.bbidRefLineColorField.setEnabled(enabled);
			this.baskRefLineColorField.setEnabled(enabled);
			this.highlightPriceColorField.setEnabled(enabled);
		}

		/**
		 * Saves the enable flag and colors for every zone. Colors are stored even when coloring is
		 * off.
		 */
		private void saveTo(DepthTradingPrefs prefs)
		{
			DepthTradingColorPrefs colorPrefs = prefs.getColorPrefs();
			colorPrefs.setDepthBidPriceZoneColored(this.bidPriceColorField.isEnableColoring());
			colorPrefs.setDepthBidPriceZoneFgColor(this.bidPriceColorField.getFgColor());
			colorPrefs.setDepthBidPriceZoneBgColor(this.bidPriceColorField.getBgColor());
			colorPrefs.setDepthAskPriceZoneColored(this.askPriceColorField.isEnableColoring());
			colorPrefs.setDepthAskPriceZoneFgColor(this.askPriceColorField.getFgColor());
			colorPrefs.setDepthAskPriceZoneBgColor(this.askPriceColorField.getBgColor());
			colorPrefs.setDepthBSizeZoneColored(this.bsizeColorField.isEnableColoring());
			colorPrefs.setDepthBSizeZoneFgColor(this.bsizeColorField.getFgColor());
			colorPrefs.setDepthBSizeZoneBgColor(this.bsizeColorField.getBgColor());
			colorPrefs.setDepthASizeZoneColored(this.asizeColorField.isEnableColoring());
			colorPrefs.setDepthASizeZoneFgColor(this.asizeColorField.getFgColor());
			colorPrefs.setDepthASizeZoneBgColor(this.asizeColorField.getBgColor());
			// The reference lines store only a flag and the foreground color.
			colorPrefs.setDepthBBidRefLine(this.bbidRefLineColorField.isEnableColoring());
			colorPrefs.setDepthBBidRefLineColor(this.bbidRefLineColorField.getFgColor());
			colorPrefs.setDepthBAskRefLine(this.baskRefLineColorField.isEnableColoring());
			colorPrefs.setDepthBAskRefLineColor(this.baskRefLineColorField.getFgColor());
			colorPrefs.setDepthHighlightPriceColored(this.highlightPriceColorField.isEnableColoring());
			colorPrefs.setDepthHighlightPriceFgColor(this.highlightPriceColorField.getFgColor());
			colorPrefs.setDepthHighlightPriceBgColor(this.highlightPriceColorField.getBgColor());
		}

		/**
		 * Colors are set before enable flags. A null color from the prefs leaves the chooser's
		 * current color in place, because ItemColorField ignores null.
		 */
		private void loadFrom(DepthTradingPrefs prefs)
		{
			DepthTradingColorPrefs colorPrefs = prefs.getColorPrefs();
			this.bidPriceColorField.setFgColor(colorPrefs.getDepthBidPriceZoneFgColor());
			this.bidPriceColorField.setBgColor(colorPrefs.getDepthBidPriceZoneBgColor());
			this.bidPriceColorField.setEnableColoring(colorPrefs.isDepthBidPriceZoneColored());
			this.askPriceColorField.setFgColor(colorPrefs.getDepthAskPriceZoneFgColor());
			this.askPriceColorField.setBgColor(colorPrefs.getDepthAskPriceZoneBgColor());
			this.askPriceColorField.setEnableColoring(colorPrefs.isDepthAskPriceZoneColored());
			this.bsizeColorField.setFgColor(colorPrefs.getDepthBSizeZoneFgColor());
			this.bsizeColorField.setBgColor(colorPrefs.getDepthBSizeZoneBgColor());
			this.bsizeColorField.setEnableColoring(colorPrefs.isDepthBSizeZoneColored());
			this.asizeColorField.setFgColor(colorPrefs.getDepthASizeZoneFgColor());
			this.asizeColorField.setBgColor(colorPrefs.getDepthASizeZoneBgColor());
			this.asizeColorField.setEnableColoring(colorPrefs.isDepthASizeZoneColored());
			// The reference lines have no background to load.
			this.bbidRefLineColorField.setFgColor(colorPrefs.getDepthBBidRefLineColor());
			this.bbidRefLineColorField.setEnableColoring(colorPrefs.isDepthBBidRefLine());
			this.baskRefLineColorField.setFgColor(colorPrefs.getDepthBAskRefLineColor());
			this.baskRefLineColorField.setEnableColoring(colorPrefs.isDepthBAskRefLine());
			this.highlightPriceColorField.setFgColor(colorPrefs.getDepthHighlightPriceFgColor());
			this.highlightPriceColorField.setBgColor(colorPrefs.getDepthHighlightPriceBgColor());
			this.highlightPriceColorField.setEnableColoring(colorPrefs.isDepthHighlightPriceColored());
		}
	}

	/**
	 * Edits order coloring. Three exclusive radios choose theme colors, custom colors for all
	 * orders, or custom colors for the user's orders only. The last choice also shows a read-only
	 * column of the theme's order colors, and child-order rows are added only when
	 * DepthTradingPrefs reports that feature.
	 */
	private static class OrderColoringPanel extends JPanel implements ActionListener
	{
		/**
		 * The three mode radios map one-to-one to DepthOrderColorSetting.
		 */
		private JRadioButton useThemeForOrderColorsRadio =
			new JRadioButton("Use Theme Order Colors");
		private JRadioButton useCustomOrderColorsAllRadio =
			new JRadioButton("Use Custom Order Colors For All Orders");
		private JRadioButton useCustomOrderColorsMineRadio =
			new JRadioButton("Use Custom Order Colors For My Orders Only");
		private ItemColorField buyOrderColorField = new ItemColorField("Buy Orders");
		private ItemColorField sellOrderColorField = new ItemColorField("Sell Orders");
		private ItemColorField buyCoverOrderColorField = new ItemColorField("Buy Cover Orders");
		private ItemColorField sellShortOrderColorField = new ItemColorField("Sell Short Orders");
		/**
		 * The "Theme" fields show only a background chooser, which loadFrom fills from the theme's
		 * executed-trade row colors and which stays disabled.
		 */
		private ItemColorField buyThemeOrderColorField = new ItemColorField("Buy Orders");
		private ItemColorField sellThemeOrderColorField = new ItemColorField("Sell Orders");
		private ItemColorField buyCoverThemeOrderColorField = new ItemColorField("Buy Cover Orders");
		private ItemColorField sellShortThemeOrderColorField =
			new ItemColorField("Sell Short Orders");
		/**
		 * Visible only while the "my orders only" radio is selected.
		 */
		private JLabel themeColorsLabel = new JLabel("Theme Colors");
		/**
		 * These four fields always exist, and updateState sets their state even when they are not
		 * placed in the layout.
		 */
		private ItemColorField mlsBuyChangeColorField = new ItemColorField("MLS Buy Child");
		private ItemColorField mlsBuyNoChangeColorField = new ItemColorField(
			"MLS Buy Child (not editable)");
		private ItemColorField mlsSellChangeColorField = new ItemColorField("MLS Sell Child");
		private ItemColorField mlsSellNoChangeColorField = new ItemColorField(
			"MLS Sell Child (not editable)");

		/**
		 * updateState runs after the components are built, so the initially selected theme radio
		 * disables the custom fields from the start.
		 */
		OrderColoringPanel()
		{
			initComponents();
			updateState();
		}

		private void initComponents()
		{
			initInsets(this.useThemeForOrderColorsRadio);
			initInsets(this.useCustomOrderColorsAllRadio);
			initInsets(this.useCustomOrderColorsMineRadio);
			// The ButtonGroup makes the three radios exclusive.
			ButtonGroup group = new ButtonGroup();
			group.add(this.useThemeForOrderColorsRadio);
			group.add(this.useCustomOrderColorsAllRadio);
			group.add(this.useCustomOrderColorsMineRadio);
			this.useThemeForOrderColorsRadio.setSelected(true);
			this.useThemeForOrderColorsRadio.addActionListener(this);
			this.useCustomOrderColorsAllRadio.addActionListener(this);
			this.useCustomOrderColorsMineRadio.addActionListener(this);
			// The field is enabled so its label renders normally, but its background chooser is
			// then disabled with gray painting off, so it shows the theme color as read-only.
			this.buyThemeOrderColorField.setEnabled(true);
			this.buyThemeOrderColorField.getBgColorChooser().setPaintDisabledGray(false);
			this.buyThemeOrderColorField.getBgColorChooser().setEnabled(false);
			this.buyCoverThemeOrderColorField.setEnabled(true);
			this.buyCoverThemeOrderColorField.getBgColorChooser().setPaintDisabledGray(false);
			this.buyCoverThemeOrderColorField.getBgColorChooser().setEnabled(false);
			this.sellThemeOrderColorField.setEnabled(true);
			this.sellThemeOrderColorField.getBgColorChooser().setPaintDisabledGray(false);
			this.sellThemeOrderColorField.getBgColorChooser().setEnabled(false);
			this.sellShortThemeOrderColorField.setEnabled(true);
			this.sellShortThemeOrderColorField.getBgColorChooser().setPaintDisabledGray(false);
			this.sellShortThemeOrderColorField.getBgColorChooser().setEnabled(false);
			// layout
			CellConstraints cell = new CellConstraints();
			// With child-order support the grid gains a leading 12dlu column and rows 18 to 26 for
			// the child-order section. Without it, the same widgets sit one column further left
			// and the grid ends at row 16.
			if (DepthTradingPrefs.isMLSChildFeatureSupported())
			{
				// Columns 4, 6, 8, 10 and 12 hold label, foreground, background, theme label and
				// theme background. Rows 2, 4 and 6 hold the radios, 8 the headers, and 10 to 16
				// the order rows.
				JPanel panel = new JPanel(new FormLayout("5dlu, 12dlu, 12dlu, left:[48dlu,default], 5dlu, "
					+ "center:default, 10dlu, center:default, 12dlu, "
					+ "left:[48dlu,default], 2dlu, center:default, 1dlu:grow, " + "5dlu", "2dlu, "
					+ "default, " + // row 2 Order coloring rules
					"1dlu, " + "default, " + // row 4 Order coloring rules
					"1dlu, " + "default, " + // row 6 Order coloring rules
					"1dlu, " + "default, " + // ROW 8
					"1dlu, " + "default, " + // 10
					"1dlu, " + "default, " + // 12
					"1dlu, " + "default, " + // 14
					"1dlu, " + "default, " + // 16
					"5dlu, " + "default, " + // 18 COLOR LABELS SECTION
					"1dlu, " + "default, " + // 20
					"1dlu, " + "default, " + // 22
					"1dlu, " + "default, " + // 24
					"1dlu, " + "default, " + // 26
					"5dlu" // end row 27
				));
				// Each radio spans 8 columns starting at column 2.
				panel.add(this.useThemeForOrderColorsRadio, cell.xyw(2, 2, 8, "L,C"));
				panel.add(this.useCustomOrderColorsAllRadio, cell.xyw(2, 4, 8, "L,C"));
				panel.add(this.useCustomOrderColorsMineRadio, cell.xyw(2, 6, 8, "L,C"));
				// BID Color labels
				panel.add(new JLabel(FG_COLOR_STRING), cell.xy(6, 8));
				panel.add(new JLabel(BG_COLOR_STRING), cell.xy(8, 8));
				// The theme header sits above the theme background choosers in column 12.
				panel.add(this.themeColorsLabel, cell.xy(12, 8));
				panel.add(this.buyOrderColorField.getEnableColorLabel(), cell.xy(4, 10));
				panel.add(this.buyOrderColorField.getFgColorChooser(), cell.xy(6, 10));
				panel.add(this.buyOrderColorField.getBgColorChooser(), cell.xy(8, 10));
				// Each order row pairs the custom choosers with that side's theme field, labeled
				// and shown in the last two used columns.
				panel.add(this.buyThemeOrderColorField.getEnableColorLabel(), cell.xy(10, 10));
				panel.add(this.buyThemeOrderColorField.getBgColorChooser(), cell.xy(12, 10));
				panel.add(this.buyCoverOrderColorField.getEnableColorLabel(), cell.xy(4, 12));
				panel.add(this.buyCoverOrderColorField.getFgColorChooser(), cell.xy(6, 12));
				panel.add(this.buyCoverOrderColorField.getBgColorChooser(), cell.xy(8, 12));
				panel.add(this.buyCoverThemeOrderColorField.getEnableColorLabel(), cell.xy(10, 12));
				panel.add(this.buyCoverThemeOrderColorField.getBgColorChooser(), cell.xy(12, 12));
				panel.add(this.sellOrderColorField.getEnableColorLabel(), cell.xy(4, 14));
				panel.add(this.sellOrderColorField.getFgColorChooser(), cell.xy(6, 14));
				panel.add(this.sellOrderColorField.getBgColorChooser(), cell.xy(8, 14));
				panel.add(this.sellThemeOrderColorField.getEnableColorLabel(), cell.xy(10, 14));
				panel.add(this.sellThemeOrderColorField.getBgColorChooser(), cell.xy(12, 14));
				panel.add(this.sellShortOrderColorField.getEnableColorLabel(), cell.xy(4, 16));
				panel.add(this.sellShortOrderColorField.getFgColorChooser(), cell.xy(6, 16));
				panel.add(this.sellShortOrderColorField.getBgColorChooser(), cell.xy(8, 16));
				panel.add(this.sellShortThemeOrderColorField.getEnableColorLabel(), cell.xy(10, 16));
				panel.add(this.sellShortThemeOrderColorField.getBgColorChooser(), cell.xy(12, 16));
				// The child-order heading spans 6 columns starting at column 3, in row 18. The
				// four child-order rows follow on rows 20 to 26.
				panel.add(new JLabel("MLS Child Order Coloring"), cell.xyw(3, 18, 6, "L,C"));
				panel.add(this.mlsBuyChangeColorField.getEnableColorLabel(), cell.xy(4, 20));
				panel.add(this.mlsBuyChangeColorField.getFgColorChooser(), cell.xy(6, 20));
				panel.add(this.mlsBuyChangeColorField.getBgColorChooser(), cell.xy(8, 20));
				panel.add(this.mlsBuyNoChangeColorField.getEnableColorLabel(), cell.xy(4, 22));
				panel.add(this.mlsBuyNoChangeColorField.getFgColorChooser(), cell.xy(6, 22));
				panel.add(this.mlsBuyNoChangeColorField.getBgColorChooser(), cell.xy(8, 22));
				panel.add(this.mlsSellChangeColorField.getEnableColorLabel(), cell.xy(4, 24));
				panel.add(this.mlsSellChangeColorField.getFgColorChooser(), cell.xy(6, 24));
				panel.add(this.mlsSellChangeColorField.getBgColorChooser(), cell.xy(8, 24));
				panel.add(this.mlsSellNoChangeColorField.getEnableColorLabel(), cell.xy(4, 26));
				panel.add(this.mlsSellNoChangeColorField.getFgColorChooser(), cell.xy(6, 26));
				panel.add(this.mlsSellNoChangeColorField.getBgColorChooser(), cell.xy(8, 26));
				panel.setBorder(ViewDefaults.getTitleBorder(ORDER_COLORING_TITLE));
				setLayout(new BorderLayout());
				add(panel);
			}
			else
			{
				// Column indexes here are one lower than in the other branch: labels in 3,
				// choosers in 5 and 7, theme in 9 and 11. This branch lists buy, sell, buy cover,
				// sell short from row 10.
				JPanel panel = new JPanel(new FormLayout(
					"5dlu, 12dlu, left:[48dlu,default], 5dlu, center:default, 10dlu, center:default, 5dlu, "
						+ "left:[48dlu,default], 5dlu, center:default, 1dlu:grow, " + "5dlu", "2dlu, "
						+ "default, " + // row 2 Order coloring rules
						"1dlu, " + "default, " + // row 4 Order coloring rules
						"1dlu, " + "default, " + // row 6 Order coloring rules
						"1dlu, " + "default, " + // ROW 8
						"1dlu, " + "default, " + // 10
						"1dlu, " + "default, " + // 12
						"1dlu, " + "default, " + // 14
						"1dlu, " + "default, " + // 16
						"5dlu"// end row 17
					));
				panel.add(this.useThemeForOrderColorsRadio, cell.xyw(2, 2, 7, "L,C"));
				panel.add(this.useCustomOrderColorsAllRadio, cell.xyw(2, 4, 7, "L,C"));
				panel.add(this.useCustomOrderColorsMineRadio, cell.xyw(2, 6, 7, "L,C"));
				// Color labels
				panel.add(new JLabel(FG_COLOR_STRING), cell.xy(5, 8));
				panel.add(new JLabel(BG_COLOR_STRING), cell.xy(7, 8));
				panel.add(this.themeColorsLabel, cell.xy(11, 8));
				panel.add(this.buyOrderColorField.getEnableColorLabel(), cell.xy(3, 10));
				panel.add(this.buyOrderColorField.getFgColorChooser(), cell.xy(5, 10));
				panel.add(this.buyOrderColorField.getBgColorChooser(), cell.xy(7, 10));
				panel.add(this.buyThemeOrderColorField.getEnableColorLabel(), cell.xy(9, 10));
				panel.add(this.buyThemeOrderColorField.getBgColorChooser(), cell.xy(11, 10));
				// This layout puts sell orders before buy cover orders, unlike the child-order
				// layout.
				panel.add(this.sellOrderColorField.getEnableColorLabel(), cell.xy(3, 12));
				panel.add(this.sellOrderColorField.getFgColorChooser(), cell.xy(5, 12));
				panel.add(this.sellOrderColorField.getBgColorChooser(), cell.xy(7, 12));
				panel.add(this.sellThemeOrderColorField.getEnableColorLabel(), cell.xy(9, 12));
				panel.add(this.sellThemeOrderColorField.getBgColorChooser(), cell.xy(11, 12));
				panel.add(this.buyCoverOrderColorField.getEnableColorLabel(), cell.xy(3, 14));
				panel.add(this.buyCoverOrderColorField.getFgColorChooser(), cell.xy(5, 14));
				panel.add(this.buyCoverOrderColorField.getBgColorChooser(), cell.xy(7, 14));
				panel.add(this.buyCoverThemeOrderColorField.getEnableColorLabel(), cell.xy(9, 14));
				panel.add(this.buyCoverThemeOrderColorField.getBgColorChooser(), cell.xy(11, 14));
				panel.add(this.sellShortOrderColorField.getEnableColorLabel(), cell.xy(3, 16));
				panel.add(this.sellShortOrderColorField.getFgColorChooser(), cell.xy(5, 16));
				panel.add(this.sellShortOrderColorField.getBgColorChooser(), cell.xy(7, 16));
				panel.add(this.sellShortThemeOrderColorField.getEnableColorLabel(), cell.xy(9, 16));
				panel.add(this.sellShortThemeOrderColorField.getBgColorChooser(), cell.xy(11, 16));
				panel.setBorder(ViewDefaults.getTitleBorder(ORDER_COLORING_TITLE));
				setLayout(new BorderLayout());
				add(panel);
			}
		}

		/**
		 * Disabling the panel disables the radios, and updateState then disables the custom fields
		 * because it checks whether the radios are enabled.
		 */
		@Override
		public void setEnabled(boolean enabled)
		{
			super.setEnabled(enabled);
			this.useCustomOrderColorsAllRadio.setEnabled(enabled);
			this.useCustomOrderColorsMineRadio.setEnabled(enabled);
			this.useThemeForOrderColorsRadio.setEnabled(enabled);
			updateState();
		}

		/**
		 * Writes the mode, the override flag and every custom color into DepthTradingColorPrefs.
		 * Colors are saved even while theme colors are selected.
		 */
		private void saveTo(DepthTradingPrefs prefs)
		{
			DepthTradingColorPrefs colorPrefs = prefs.getColorPrefs();
			// The override flag is true for either custom mode.
			colorPrefs.setOverrideOrderColors(this.useCustomOrderColorsAllRadio.isSelected()
				|| this.useCustomOrderColorsMineRadio.isSelected());
			// The id defaults to the theme mode unless "all orders" is selected.
			String orderColorBehavior =  this.useCustomOrderColorsAllRadio.isSelected() ? DepthOrderColorSetting.CUSTOM_COLORS_ALL_ORDERS.getId() : DepthOrderColorSetting.THEME_COLOR_ORDERS.getId();
			// A selected "my orders only" radio takes precedence. Because the radios are
			// exclusive, at most one of these two tests can be true.
			orderColorBehavior = this.useCustomOrderColorsMineRadio.isSelected() ? DepthOrderColorSetting.CUSTOM_COLORS_MY_ORDERS.getId() : orderColorBehavior;
			colorPrefs.setOrderColorBehavior(orderColorBehavior);
			// The theme column is display-only and is never saved.
			colorPrefs.setBuyOrderFgColor(this.buyOrderColorField.getFgColor());
			colorPrefs.setBuyOrderBgColor(this.buyOrderColorField.getBgColor());
			colorPrefs.setSellOrderFgColor(this.sellOrderColorField.getFgColor());
			colorPrefs.setSellOrderBgColor(this.sellOrderColorField.getBgColor());
			colorPrefs.setBuyCoverOrderFgColor(this.buyCoverOrderColorField.getFgColor());
			colorPrefs.setBuyCoverOrderBgColor(this.buyCoverOrderColorField.getBgColor());
			colorPrefs.setSellShortOrderFgColor(this.sellShortOrderColorField.getFgColor());
			colorPrefs.setSellShortOrderBgColor(this.sellShortOrderColorField.getBgColor());
			// Child-order colors are written only when the feature is supported, matching
			// loadFrom.
			if (DepthTradingPrefs.isMLSChildFeatureSupported())
			{
				colorPrefs.setBuyFgColorMLSChild(this.mlsBuyChangeColorField.getFgColor());
				colorPrefs.setBuyBgColorMLSChild(this.mlsBuyChangeColorField.getBgColor());
				colorPrefs.setBuyFgColorMLSChildDisabled(this.mlsBuyNoChangeColorField.getFgColor());
				colorPrefs.setBuyBgColorMLSChildDisabled(this.mlsBuyNoChangeColorField.getBgColor());
				colorPrefs.setSellFgColorMLSChild(this.mlsSellChangeColorField.getFgColor());
				colorPrefs.setSellBgColorMLSChild(this.mlsSellChangeColorField.getBgColor());
				colorPrefs.setSellFgColorMLSChildDisabled(this.mlsSellNoChangeColorField.getFgColor());
				colorPrefs.setSellBgColorMLSChildDisabled(this.mlsSellNoChangeColorField.getBgColor());
			}
		}

		/**
		 * Selects the radio for the stored mode and fills the custom colors from the prefs, then
		 * fills the theme column from the look-and-feel order colors.
		 */
		private void loadFrom(DepthTradingPrefs prefs)
		{
			DepthTradingColorPrefs colorPrefs = prefs.getColorPrefs();
			String orderColorSetting = colorPrefs.getOrderColorBehavior();
			// An unknown or missing id becomes the theme mode, and the next line writes that
			// normalized id back into the prefs.
			DepthOrderColorSetting orderColorBehavior = DepthOrderColorSetting.fromId(orderColorSetting);
			this.useThemeForOrderColorsRadio.setSelected(orderColorBehavior == DepthOrderColorSetting.THEME_COLOR_ORDERS);
			this.useCustomOrderColorsAllRadio.setSelected(
					orderColorBehavior == DepthOrderColorSetting.CUSTOM_COLORS_ALL_ORDERS);
			this.useCustomOrderColorsMineRadio.setSelected(orderColorBehavior == DepthOrderColorSetting.CUSTOM_COLORS_MY_ORDERS);
			// This changes the prefs object while loading, so an unknown stored id is replaced
			// even if the user cancels.
			colorPrefs.setOrderColorBehavior(orderColorBehavior.id);

			this.buyOrderColorField.setFgColor(colorPrefs.getBuyOrderFgColor());
			this.buyOrderColorField.setBgColor(colorPrefs.getBuyOrderBgColor());
			this.sellOrderColorField.setFgColor(colorPrefs.getSellOrderFgColor());
			this.sellOrderColorField.setBgColor(colorPrefs.getSellOrderBgColor());
			this.buyCoverOrderColorField.setFgColor(colorPrefs.getBuyCoverOrderFgColor());
			this.buyCoverOrderColorField.setBgColor(colorPrefs.getBuyCoverOrderBgColor());
			this.sellShortOrderColorField.setFgColor(colorPrefs.getSellShortOrderFgColor());
			this.sellShortOrderColorField.setBgColor(colorPrefs.getSellShortOrderBgColor());
			// The theme column shows each side's executed-trade row background from the current
			// look-and-feel order colors.
			this.buyThemeOrderColorField.setBgColor(LAFSettings.getOrderColors().getTradeRowBgColor(
				LAFOrderColors.SideEnum.BUY, LAFOrderColors.OrderStatusEnum.EXECUTED));
			this.sellThemeOrderColorField.setBgColor(LAFSettings.getOrderColors().getTradeRowBgColor(
				LAFOrderColors.SideEnum.SELL, LAFOrderColors.OrderStatusEnum.EXECUTED));
			this.buyCoverThemeOrderColorField
				.setBgColor(LAFSettings.getOrderColors().getTradeRowBgColor(
					LAFOrderColors.SideEnum.BUYCOVER, LAFOrderColors.OrderStatusEnum.EXECUTED));
			this.sellShortThemeOrderColorField.setBgColor(LAFSettings.getOrderColors().getTradeRowBgColor(
				LAFOrderColors.SideEnum.SELLSHORT, LAFOrderColors.OrderStatusEnum.EXECUTED));
			// These checkbox states are provisional. updateState at the end resets them from the
			// radio selection, so the mode id, not the override flag, decides the final state.
			boolean useCustom = colorPrefs.isOverrideOrderColors();
			this.buyOrderColorField.setEnableColoring(useCustom);
			this.sellOrderColorField.setEnableColoring(useCustom);
			this.buyCoverOrderColorField.setEnableColoring(useCustom);
			this.sellShortOrderColorField.setEnableColoring(useCustom);
			if (DepthTradingPrefs.isMLSChildFeatureSupported())
			{
				// The boolean argument chooses between the editable child-order colors (true) and
				// the "(not editable)" variants (false).
				this.mlsBuyChangeColorField.setFgColor(colorPrefs.getBuyFgColorMLSChild(true));
				this.mlsBuyChangeColorField.setBgColor(colorPrefs.getMlsChildBuyBgColor(true));
				this.mlsBuyNoChangeColorField.setFgColor(colorPrefs.getBuyFgColorMLSChild(false));
				this.mlsBuyNoChangeColorField.setBgColor(colorPrefs.getMlsChildBuyBgColor(false));
				this.mlsSellChangeColorField.setFgColor(colorPrefs.getSellFgColorMLSChild(true));
				this.mlsSellChangeColorField.setBgColor(colorPrefs.getSellBgColorMLSChild(true));
				this.mlsSellNoChangeColorField.setFgColor(colorPrefs.getSellFgColorMLSChild(false));
				this.mlsSellNoChangeColorField.setBgColor(colorPrefs.getSellBgColorMLSChild(false));
				this.mlsBuyChangeColorField.setEnableColoring(useCustom);
				this.mlsBuyNoChangeColorField.setEnableColoring(useCustom);
				this.mlsSellChangeColorField.setEnableColoring(useCustom);
				this.mlsSellNoChangeColorField.setEnableColoring(useCustom);
			}
			// Recomputes enablement and theme-column visibility from the radios just selected.
			updateState();
		}

		/**
		 * Shared by all three radios, so any mode change refreshes the panel.
		 */
		public void actionPerformed(ActionEvent e)
		{
			updateState();
		}

		/**
		 * Derives every field's state from the radios. The "coloring" checkbox follows selection
		 * alone, while actual enablement also requires the selected radio to be enabled.
		 */
		private void updateState()
		{
			// True for either custom mode, whether or not the radios are enabled.
			boolean customColorsIsSelected = this.useCustomOrderColorsAllRadio.isSelected()
				|| this.useCustomOrderColorsMineRadio.isSelected();
			// Example: a disabled panel with "all orders" selected gives true above but false
			// here, so the coloring flag is set while every chooser stays disabled.
			boolean customColorIsSelectedAndEnabled =
				(this.useCustomOrderColorsAllRadio.isEnabled()
					&& this.useCustomOrderColorsAllRadio.isSelected())
					|| (this.useCustomOrderColorsMineRadio.isEnabled()
						&& this.useCustomOrderColorsMineRadio.isSelected());
			// These calls and the setEnabled calls below both end in ItemColorField.updateState,
			// which needs the flag selected and enabled. The final state therefore reflects both.
			this.buyOrderColorField.setEnableColoring(customColorsIsSelected);
			this.sellOrderColorField.setEnableColoring(customColorsIsSelected);
			this.buyCoverOrderColorField.setEnableColoring(customColorsIsSelected);
			this.sellShortOrderColorField.setEnableColoring(customColorsIsSelected);
			// The theme column is shown only in "my orders only" mode, presumably for comparing
			// custom colors against the theme's.
			boolean setThemeVisible = this.useCustomOrderColorsMineRadio.isSelected();
			this.themeColorsLabel.setVisible(setThemeVisible);
			this.buyThemeOrderColorField.getBgColorChooser().setVisible(setThemeVisible);
			this.buyThemeOrderColorField.getEnableColorLabel().setVisible(setThemeVisible);
			this.sellThemeOrderColorField.getBgColorChooser().setVisible(setThemeVisible);
			this.sellThemeOrderColorField.getEnableColorLabel().setVisible(setThemeVisible);
			this.buyCoverThemeOrderColorField.getBgColorChooser().setVisible(setThemeVisible);
			this.buyCoverThemeOrderColorField.getEnableColorLabel().setVisible(setThemeVisible);
			this.sellShortThemeOrderColorField.getBgColorChooser().setVisible(setThemeVisible);
			this.sellShortThemeOrderColorField.getEnableColorLabel().setVisible(setThemeVisible);
			this.buyOrderColorField.setEnabled(customColorIsSelectedAndEnabled);
			this.sellOrderColorField.setEnabled(customColorIsSelectedAndEnabled);
			this.buyCoverOrderColorField.setEnabled(customColorIsSelectedAndEnabled);
			this.sellShortOrderColorField.setEnabled(customColorIsSelectedAndEnabled);
			// The child-order fields get the same treatment even when they are not placed, which
			// keeps their state consistent if the layout includes them.
			this.mlsBuyChangeColorField.setEnableColoring(customColorsIsSelected);
			this.mlsBuyNoChangeColorField.setEnableColoring(customColorsIsSelected);
			this.mlsSellChangeColorField.setEnableColoring(customColorsIsSelected);
			this.mlsSellNoChangeColorField.setEnableColoring(customColorsIsSelected);
			this.mlsBuyChangeColorField.setEnabled(customColorIsSelectedAndEnabled);
			this.mlsBuyNoChangeColorField.setEnabled(customColorIsSelectedAndEnabled);
			this.mlsSellChangeColorField.setEnabled(customColorIsSelectedAndEnabled);
			this.mlsSellNoChangeColorField.setEnabled(customColorIsSelectedAndEnabled);
		}
	}

	/**
	 * A plain holder, not a component. It groups a label and a checkbox with the same text plus
	 * foreground and background choosers, and each panel places the parts it needs. The choosers
	 * are enabled only when the checkbox is both selected and enabled.
	 */
	private static class ItemColorField
	{
		/**
		 * The order panel places this label instead of the checkbox. For those rows the checkbox
		 * is never shown and is driven only by setEnableColoring.
		 */
		private JLabel enableColorLabel = new JLabel();
		/**
		 * The zone panel places this checkbox, and clicking it re-runs updateState.
		 */
		private JCheckBox enableColorCheckBox = new JCheckBox();
		private NColorChooserButton fgColorChooser = new NColorChooserButton();
		private NColorChooserButton bgColorChooser = new NColorChooserButton();
		private boolean hideFgColorChooser = false;
		private boolean hideBgColorChooser = false;

		/**
		 * The text is used for both the label and the checkbox, so either can be placed.
		 */
		ItemColorField(String text)
		{
			this.enableColorLabel.setText(text);
			this.enableColorCheckBox.setText(text);
			// Look and Feel needs this
			this.fgColorChooser.setPaintDisabledGray(true);
			this.bgColorChooser.setPaintDisabledGray(true);
			initInsets(this.enableColorCheckBox);
			// A user click re-derives chooser enablement. Programmatic changes go through
			// setEnableColoring, which calls updateState itself.
			this.enableColorCheckBox.addActionListener(e -> updateState());
		}

		/**
		 * Selects or clears the checkbox and then refreshes the choosers, since setSelected fires
		 * no action event.
		 */
		public void setEnableColoring(boolean color)
		{
			this.enableColorCheckBox.setSelected(color);
			updateState();
		}

		public boolean isEnableColoring()
		{
			return this.enableColorCheckBox.isSelected();
		}

		/**
		 * A null color is ignored, so the chooser keeps its previous color.
		 */
		public void setFgColor(Color fg)
		{
			if (fg != null)
			{
				this.fgColorChooser.setColor(fg);
			}
		}

		public Color getFgColor()
		{
			return this.fgColorChooser.getColor();
		}

		/**
		 * A null color is ignored here too.
		 */
		public void setBgColor(Color bg)
		{
			if (bg != null)
			{
				this.bgColorChooser.setColor(bg);
			}
		}

		public Color getBgColor()
		{
			return this.bgColorChooser.getColor();
		}

		public JLabel getEnableColorLabel()
		{
			return this.enableColorLabel;
		}

		public JCheckBox getEnableColorCheckBox()
		{
			return this.enableColorCheckBox;
		}

		public NColorChooserButton getFgColorChooser()
		{
			return this.fgColorChooser;
		}

		public NColorChooserButton getBgColorChooser()
		{
			return this.bgColorChooser;
		}

		/**
		 * Enables the checkbox and label and then re-derives the choosers. The checkbox's
		 * selection is not changed.
		 */
		public void setEnabled(boolean enabled)
		{
			this.enableColorCheckBox.setEnabled(enabled);
			this.enableColorLabel.setEnabled(enabled);
			updateState();
		}

		/**
		 * The choosers are enabled only when coloring is checked and the checkbox itself is
		 * enabled.
		 */
		private void updateState()
		{
			boolean enable = this.enableColorCheckBox.isSelected() && this.enableColorCheckBox.isEnabled();
			this.fgColorChooser.setEnabled(enable);
			this.bgColorChooser.setEnabled(enable);
		}
	}

	/**
	 * Removes the margin from a checkbox or radio so it lines up with plain labels in the same
	 * column.
	 */
	private static void initInsets(AbstractButton checkboxOrRadio)
	{
		NSwingUtils.setMargin(checkboxOrRadio, new Insets(0, 0, 0, 0));
	}
}
