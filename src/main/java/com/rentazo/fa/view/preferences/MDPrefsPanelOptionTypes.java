/*
 * Shows three bordered sections (option types as checkboxes, exercise style as radio buttons,
 * exchanges as checkboxes) and moves their values between the widgets, the static defaults of
 * OptionTypeBitSet, OptionExerciseTypeBitSet and OptionCenters, and the master user's
 * "MarketDataPreferences" settings group. load fills the widgets from the static defaults. save
 * reads them back, replaces those defaults, persists them with a migrated flag and can broadcast
 * an option display settings event. A one-time migration copies the same values out of an option
 * layout, then opens a modeless dialog embedding a fresh panel for review.
 */
package com.rentazo.fa.view.preferences;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oc.OptionCenters;
import com.rentazo.fa.data.oc.OptionExerciseTypeBitSet;
import com.rentazo.fa.data.oc.OptionTypeBitSet;
import com.rentazo.fa.data.oc.OptionTypeFieldColorPrefs;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.event.OptionDisplaySettingsEvent;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.OCOptionsDialogBundle;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.common.ui.NWrappingLabel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oc.OCView;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

/**
 * Market data preferences panel for option types, exercise styles and exchanges.
 */
@SuppressWarnings("serial")
public class MDPrefsPanelOptionTypes extends PreferencePanel
{

	/**
	 * SettingsData group for OptionSettings
	 */
	public static final String MD_PREF_SETTINGS = "MarketDataPreferences";
	/**
	 * SettingsData key for specifying migration to new global MD Prefs Option Types
	 */
	public static final String MIGRATED_KEY = "OptionSettings.migrated-v7.3";
	/**
	 * SettingsData key for specifying option types
	 */
	public static final String OPTION_TYPES_KEY = "OptionSettings.optionTypes";
	/**
	 * SettingsData key for specifying which option exercise types are visible
	 */
	public static final String EXERCISE_TYPES_KEY = "OptionSettings.exerciseTypes";
	/**
	 * SettingsData key for specifying option centers bit mask
	 */
	public static final String CENTERS_MASK_KEY = "OptionSettings.centersMask";

	/**
	 * Static initializers run in textual order, so this bundle must be declared before the title
	 * strings below, which read from it while the class loads.
	 */
	private static final ResourceHandler		theStringBundle	= Resource.getResource(OCOptionsDialogBundle.class);
	/**
	 * option types title
	 */
	private static final String					OPTION_TYPES_STRING		= theStringBundle.getString("OCOPOptionTypeString");
	/**
	 * options exercise style title
	 */
	private static final String					EXERCISE_STYLE_TITLE	= theStringBundle.getString("OCOPExerciseStyle");
	/**
	 * american option exercise style only
	 */
	private static final String					EXERCISE_STYLE_AMERICAN_ONLY	= theStringBundle.getString("OCOPExerciseStyleAmerican");
	/**
	 * option european exercise style only
	 */
	private static final String					EXERCISE_STYLE_EUROPEAN_ONLY	= theStringBundle.getString("OCOPExerciseStyleEuropean");
	/**
	 * option both exercise style
	 */
	private static final String					EXERCISE_STYLE_BOTH		= theStringBundle.getString("OCOPExerciseStyleBoth");
	/**
	 * exchanges title
	 */
	private static final String					EXCHANGES_STRING		= theStringBundle.getString("OCOPExchangesString");

	/**
	 * The three section panels are built in initComponents. Each reads and writes only its own
	 * model object, and load and save call them one after another.
	 */
	private OptionTypesPanel					optionTypesPanel;
	private ExerciseTypesPanel					exerciseStylePanel;
	private OptionCentersPanel					optionCentersPanel;

	// layout key suffixes used when migrating settings from an option layout
	private static final String OPTION_TYPE_BITSET_LID = "optionTypeBitSet";
	private static final String EXERCISE_STYLE_BITSET_LID = "optionExerciseStyleBitSet";
	/**
	 * These two booleans are read only when the layout holds no option type bit string. Both
	 * default to true when absent.
	 */
	private static final String IS_STANDARD_TYPE_LID = "IsStandard";
	private static final String IS_NON_STANDARD_TYPE_LID = "IsNonStandard";
	private static final String CENTER_MASK_LID = "CMask";


	/**
	 * The sections are built first so the fields load and save use are non-null. The widgets stay
	 * unfilled until load is called.
	 */
	public MDPrefsPanelOptionTypes()
	{
		super();
		initComponents();
		initPreferenceSearchTags();

		// added for consistent font use in Preferences Dialog
		View.changeFontStatic(this, LAFSettings.getDialogFont());
	}


	/**
	 * Reads the process-wide defaults, not the settings store, so the widgets show whatever save
	 * or migrateOptionTypes last installed.
	 */
	public void load()
	{
		OptionTypeBitSet optionTypeBitSet = OptionTypeBitSet.getDefaultTypes();
		final OptionExerciseTypeBitSet exercisePrefs = OptionExerciseTypeBitSet.getDefaultTypes();

		OptionCenters optionCenters = OptionCenters.getDefaultOptionCenters();
		optionTypesPanel.loadFrom(optionTypeBitSet);
		exerciseStylePanel.loadFrom(exercisePrefs);
		optionCentersPanel.loadFrom(optionCenters);
	}


	/**
	 * Saving from the panel broadcasts the change by default.
	 */
	public boolean save()
	{
		return save(true);
	}

	/**
	 * Each section's saveTo may change the result or show a warning dialog when nothing is
	 * selected, so those calls come before the values are read back. The method returns true in
	 * every path.
	 */
	public boolean save(boolean fireGlobalEvent)
	{
		OptionTypeBitSet optionTypeBitSet = new OptionTypeBitSet();
		final OptionExerciseTypeBitSet exercisePrefs = new OptionExerciseTypeBitSet();
		OptionCenters optionCenters = new OptionCenters();
		optionTypesPanel.saveTo(optionTypeBitSet);
		exerciseStylePanel.saveTo(exercisePrefs);
		optionCentersPanel.saveTo(optionCenters);

		String optionTypeBitString = optionTypeBitSet.getSettingsString();
		String exercisePrefsStr = exercisePrefs.getSettingsString();
		int centersMask = optionCenters.getCentersMask();

		// The static defaults are replaced before persisting, so code that reads them sees the new
		// values even if no settings group can be written.
		OptionExerciseTypeBitSet.setDefaultTypes(exercisePrefsStr);
		OptionTypeBitSet.setDefaultTypes(optionTypeBitString);
		OptionCenters.setDefaultCentersMask(centersMask);

		// No field color preferences are written from this panel, so only the three values and the
		// migrated flag reach the store.
		saveSettings(optionTypeBitString, exercisePrefsStr, centersMask, null, fireGlobalEvent);
		return true;
	}

	/**
	 * This overload always broadcasts. Migration uses it.
	 */
	private static void saveSettings(final String optionTypeBitString,
	                                 final String exercisePrefsStr, final int centersMask,
	                                 final OptionTypeFieldColorPrefs optionTypeFieldColorPrefs)
	{
		saveSettings(optionTypeBitString, exercisePrefsStr, centersMask, optionTypeFieldColorPrefs, true);
	}


	/**
	 * Writes into settings collection 0 of the master user, creating the group when it is missing.
	 * Whatever values are passed in are stored with MIGRATED_KEY set to true, so any save also
	 * marks migration as done for later checks.
	 */
	private static void saveSettings(final String optionTypeBitString,
	                                 final String exercisePrefsStr, final int centersMask,
	                                 final OptionTypeFieldColorPrefs optionTypeFieldColorPrefs,
	                                 boolean fireGlobalEvent)
	{
		SettingsData mdPrefSettings = null;
		SettingsCollection settings = UserData.getMasterUser().getSettingsCollection(0);
		if(settings != null)
		{
			mdPrefSettings = settings.get(MD_PREF_SETTINGS);
		}
		// A missing collection or a missing group both end here, and a new group is requested
		// under the same name.
		if(mdPrefSettings == null)
		{
			mdPrefSettings = SettingsData.createSettings(0, MD_PREF_SETTINGS, true);
		}
		if(mdPrefSettings != null)
		{
			mdPrefSettings.put(OPTION_TYPES_KEY, optionTypeBitString);
			mdPrefSettings.put(EXERCISE_TYPES_KEY, exercisePrefsStr);
			mdPrefSettings.putInt(CENTERS_MASK_KEY, centersMask);
			// Setting this flag is what makes checkOptionTypesNeedMigrated report "already
			// complete" on its next run.
			mdPrefSettings.putBoolean(MIGRATED_KEY, true);
			if(optionTypeFieldColorPrefs != null)
			{
				// Color preferences are written into the same group only when a caller supplies
				// them.
				optionTypeFieldColorPrefs.saveTo(mdPrefSettings);
			}
			UserData.getMasterUser().saveSetting(mdPrefSettings);
		}

		// The event is posted even if no group could be obtained, and in that case it carries
		// null.
		if(fireGlobalEvent)
		{
			// Broadcast settings change
			EventRegistry.getProducer("OPTION_DISPLAY_SETTINGS_EVENT", true);
			// The producer for this event name is looked up in the registry before the event is
			// posted to listeners.
			EventRegistry.postEvent("OPTION_DISPLAY_SETTINGS_EVENT", new OptionDisplaySettingsEvent(mdPrefSettings));
		}
	}


	/**
	 * Widget changes reach the defaults and the store only through save, so dropping them needs no
	 * work here.
	 */
	public void cancel()
	{
	}



	/**
	 * The sections are stacked in rows 1, 3 and 5 with 10px gaps. The outer layout centers that
	 * stack between growing 5px margins, below a 10px top gap.
	 */
	private void initComponents()
	{
		optionTypesPanel = new OptionTypesPanel();
		exerciseStylePanel = new ExerciseTypesPanel();
		optionCentersPanel = new OptionCentersPanel();

		//----------------------------------------------------------------
		// Initiallize Constraints and Layout
		//----------------------------------------------------------------

		CellConstraints c = new CellConstraints();
		// Row 7 is left empty, and the last row grows to take spare height, so the sections keep
		// their preferred heights.
		JPanel displayPanel = new JPanel(new FormLayout(
			"fill:default:grow",
			"default, 10px, default, 10px, default, 10px, default, 10px:grow"));
		displayPanel.add(optionTypesPanel, c.xy(1, 1));
		displayPanel.add(exerciseStylePanel, c.xy(1, 3));
		displayPanel.add(optionCentersPanel, c.xy(1, 5));

		setLayout(new FormLayout(
			"5px:grow, fill:default:grow, 5px:grow",
			"10px, default, 10px:grow"));
		add(displayPanel, c.xy(2, 2));
	}

	// remove the margin from checkbox and radio buttons for improved alignment in Prefs panel
	private static void initRadioOrCheckBox(final AbstractButton radioOrCheck)
	{
		// Zero insets line up the box or radio glyphs with the section border's left edge.
		NSwingUtils.setMargin(radioOrCheck, new Insets(0,0,0,0));
	}



	/**
	 * Checkbox i is labelled OptionTypeBitSet.NAMES[i] and bound to bit i in both loadFrom and
	 * saveTo. Adding a type means keeping all three index uses in step.
	 */
	private static class OptionTypesPanel extends JPanel
	{
		private final JCheckBox useStandard;
		private final JCheckBox useWeekly;
		private final JCheckBox useQuarterly;
		private final JCheckBox useBinary;
		private final JCheckBox useMultiple;
		private final JCheckBox useVarStrips;
		private final JCheckBox useOther;
		private final JCheckBox useMini;
		private final JCheckBox useJumbo;
		
		
		public OptionTypesPanel()
		{
			super();
			this.useStandard = new JCheckBox();
			this.useWeekly = new JCheckBox();
			this.useQuarterly = new JCheckBox();
			this.useBinary = new JCheckBox();
			this.useMultiple = new JCheckBox();
			this.useVarStrips = new JCheckBox();
			this.useOther = new JCheckBox();
			this.useMini = new JCheckBox();
			this.useJumbo = new JCheckBox();

			this.useStandard.setText(OptionTypeBitSet.NAMES[0]);
			this.useWeekly.setText(OptionTypeBitSet.NAMES[1]);
			this.useQuarterly.setText(OptionTypeBitSet.NAMES[2]);
			this.useBinary.setText(OptionTypeBitSet.NAMES[3]);
			this.useMultiple.setText(OptionTypeBitSet.NAMES[4]);
			this.useVarStrips.setText(OptionTypeBitSet.NAMES[5]);
			this.useOther.setText(OptionTypeBitSet.NAMES[6]);
			this.useMini.setText(OptionTypeBitSet.NAMES[7]);
			this.useJumbo.setText(OptionTypeBitSet.NAMES[8]);
			
			initRadioOrCheckBox(this.useStandard);
			initRadioOrCheckBox(this.useWeekly);
			initRadioOrCheckBox(this.useQuarterly);
			initRadioOrCheckBox(this.useBinary);
			initRadioOrCheckBox(this.useMultiple);
			initRadioOrCheckBox(this.useVarStrips);
			initRadioOrCheckBox(this.useOther);
			initRadioOrCheckBox(this.useMini);
			initRadioOrCheckBox(this.useJumbo);

			CellConstraints c = new CellConstraints();
			// The nine boxes form a three-by-three grid in columns 2, 4 and 6 and rows 2, 4 and 6.
			// The placement order differs from the bit order: for example Binary (bit 3) sits
			// above Mini (bit 7) and Jumbo (bit 8).
			FormLayout layout = new FormLayout(
				"5dlu, left:pref, 20dlu, left:pref, 20dlu, left:pref, 5dlu:grow",
				"5dlu, default, 1dlu, default, 1dlu, default, 1dlu, default, 1dlu, default, 5dlu");
			setLayout(layout);
			add(this.useStandard, c.xy(2, 2));
			add(this.useWeekly, c.xy(2, 4));
			add(this.useQuarterly, c.xy(2, 6));
			add(this.useBinary, c.xy(4, 2));
			add(this.useMini, c.xy(4, 4));
			add(this.useJumbo, c.xy(4, 6));
			add(this.useMultiple, c.xy(6, 2));
			add(this.useVarStrips, c.xy(6, 4));
			add(this.useOther, c.xy(6, 6));

			setBorder(ViewDefaults.getTitleBorder(OPTION_TYPES_STRING));
			addComponentNames();
		}
		
		/**
		 * These are fixed component names, independent of the localized labels.
		 */
		private void addComponentNames()
		{
			this.useStandard.setName("field.use.standard.options");
			this.useWeekly.setName("field.use.weekly.options");
			this.useQuarterly.setName("field.use.quarterly.options");
			this.useBinary.setName("field.use.binary.options");
			this.useMultiple.setName("field.use.mulitple.options");
			this.useVarStrips.setName("field.use.variance.strips.options");
			this.useOther.setName("field.use.other.options");
			this.useMini.setName("field.use.mini.options");
			this.useJumbo.setName("field.use.jumbo.options");
		}

		/**
		 * Each box takes the state of its own bit; bits above 8 are ignored.
		 */
		public void loadFrom(OptionTypeBitSet bitset)
		{
			this.useStandard.setSelected(bitset.get(0));
			this.useWeekly.setSelected(bitset.get(1));
			this.useQuarterly.setSelected(bitset.get(2));
			this.useBinary.setSelected(bitset.get(3));
			this.useMultiple.setSelected(bitset.get(4));
			this.useVarStrips.setSelected(bitset.get(5));
			this.useOther.setSelected(bitset.get(6));
			this.useMini.setSelected(bitset.get(7));
			this.useJumbo.setSelected(bitset.get(8));
		}


		/**
		 * The set is cleared first, so bits above 8 in the passed set do not survive. If nothing
		 * is checked, bit 0 alone is set and a warning is shown. The method always returns true.
		 */
		public boolean saveTo(OptionTypeBitSet bitset)
		{
			bitset.clearAll();
			if(this.useStandard.isSelected())
			{
				bitset.set(0);
			}
			if(this.useWeekly.isSelected())
			{
				bitset.set(1);
			}
			if(this.useQuarterly.isSelected())
			{
				bitset.set(2);
			}
			if(this.useBinary.isSelected())
			{
				bitset.set(3);
			}
			if(this.useMultiple.isSelected())
			{
				bitset.set(4);
			}
			if(this.useVarStrips.isSelected())
			{
				bitset.set(5);
			}
			if(this.useOther.isSelected())
			{
				bitset.set(6);
			}
			if(this.useMini.isSelected())
			{
				bitset.set(7);
			}
			if(this.useJumbo.isSelected())
			{
				bitset.set(8);
			}

			// set to standard option type if no display option types set
			if(bitset.isEmpty())
			{
				bitset.set(0);
				JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(this),
					"There were no Display Option Types selected.  \nUsing \"Standard\" option types by default.  ",
					"Display Options Types", JOptionPane.WARNING_MESSAGE);
			}

			return true;
		}
	}


	/**
	 * Maps the two exercise flags onto three mutually exclusive radio buttons, with "both"
	 * standing for both flags set.
	 */
	private static class ExerciseTypesPanel extends JPanel
	{

		private final JRadioButton	americanOnlyRadio;
		private final JRadioButton	europeanOnlyRadio;
		private final JRadioButton	bothRadio;


		public ExerciseTypesPanel()
		{
			americanOnlyRadio = new JRadioButton(EXERCISE_STYLE_AMERICAN_ONLY);
			europeanOnlyRadio = new JRadioButton(EXERCISE_STYLE_EUROPEAN_ONLY);
			bothRadio = new JRadioButton(EXERCISE_STYLE_BOTH);

			initRadioOrCheckBox(americanOnlyRadio);
			initRadioOrCheckBox(europeanOnlyRadio);
			initRadioOrCheckBox(bothRadio);

			// The group keeps at most one of the three radios selected at a time.
			final ButtonGroup group = new ButtonGroup();
			group.add(americanOnlyRadio);
			group.add(europeanOnlyRadio);
			group.add(bothRadio);

			// create layout and add radio buttons
			FormLayout layout = new FormLayout(
				"5dlu, left:pref, 5dlu:grow",
				"5dlu, default, 1dlu, default, 1dlu, default, 5dlu:grow");
			setLayout(layout);
			setBorder(ViewDefaults.getTitleBorder(EXERCISE_STYLE_TITLE));

			final CellConstraints constraints = new CellConstraints();
			add(americanOnlyRadio, constraints.xy(2, 2));
			add(europeanOnlyRadio, constraints.xy(2, 4));
			add(bothRadio, constraints.xy(2, 6));

			addComponentNames();
		}
		
		private void addComponentNames()
		{
			this.americanOnlyRadio.setName("field.option.exerciseType.american");
			this.europeanOnlyRadio.setName("field.option.exerciseType.european");
			this.bothRadio.setName("field.option.exerciseType.both");
		}

		/**
		 * American sets the American flag and European sets the European flag. Both sets the two
		 * flags together.
		 */
		public void saveTo(final OptionExerciseTypeBitSet bitset)
		{
			bitset.clear();

			if(americanOnlyRadio.isSelected() || bothRadio.isSelected())
			{
				bitset.setShowAmerican();
			}
			if(europeanOnlyRadio.isSelected() || bothRadio.isSelected())
			{
				bitset.setShowEuropean();
			}

			// ensure we set a default
			if(bitset.isEmpty())
			{
				bitset.setShowAmerican();
				bitset.setShowEuropean();
				bothRadio.setSelected(true);  // reset to both

				JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(this),
					"There were no Display Exercise Styles selected.  \nShowing both by default.  ",
					EXERCISE_STYLE_TITLE, JOptionPane.WARNING_MESSAGE);
			}

		}

		/**
		 * Both flags map to Both, and one flag maps to its own radio. When neither flag is set, or
		 * the argument is null, no radio ends up selected and American-only is chosen as the
		 * fallback.
		 */
		public void loadFrom(final OptionExerciseTypeBitSet bitset)
		{
			americanOnlyRadio.setSelected(false);
			europeanOnlyRadio.setSelected(false);
			bothRadio.setSelected(false);

			if(bitset != null)
			{
				final boolean american = bitset.isShowAmerican();
				final boolean european = bitset.isShowEuropean();
				if(american && european)
				{
					bothRadio.setSelected(true);
				}
				else
				{
					americanOnlyRadio.setSelected(american);
					europeanOnlyRadio.setSelected(european);
				}
			}

			// ensure we set a default
			if(!americanOnlyRadio.isSelected() && !europeanOnlyRadio.isSelected() && !bothRadio.isSelected())
			{
				americanOnlyRadio.setSelected(true);
			}

		}
	}


	/**
	 * Each of the 18 checkboxes is tied to one single-bit value in the centers mask. loadFrom
	 * tests those values and saveTo ORs them together.
	 */
	private static class OptionCentersPanel extends JPanel
	{
		private final JCheckBox compositeCB;
		private final JCheckBox amexCB;
		private final JCheckBox batsCB;
		private final JCheckBox boxCB;
		private final JCheckBox c2CB;
		private final JCheckBox cboeCB;
		private final JCheckBox iseCB;
		private final JCheckBox nasdCB;
		private final JCheckBox pcxCB;
		private final JCheckBox phlxCB;
		private final JCheckBox nasbxCB;
		private final JCheckBox miaCB;
		private final JCheckBox gemCB;
		private final JCheckBox edgxCB;
		private final JCheckBox iseMercuryCB;
		private final JCheckBox miaxPearlCB;
		private final JCheckBox miaxEmeraldCB;
		private final JCheckBox memxCB;


		public OptionCentersPanel()
		{

			this.compositeCB = new JCheckBox(OCView.COMPOSITE_STRING);
			this.amexCB = new JCheckBox(OCView.AMEX_STRING);
			this.batsCB = new JCheckBox(OCView.BATS_STRING);
			this.boxCB = new JCheckBox(OCView.BOX_STRING);
			this.c2CB = new JCheckBox(OCView.C2_STRING);
			this.cboeCB = new JCheckBox(OCView.CBOE_STRING);
			this.iseCB = new JCheckBox(OCView.ISE_STRING);
			this.nasdCB = new JCheckBox(OCView.NASD_STRING);
			this.pcxCB = new JCheckBox(OCView.PCX_STRING);
			this.phlxCB = new JCheckBox(OCView.PHLX_STRING);
			this.nasbxCB = new JCheckBox(OCView.NAS_BX_STRING);
			this.miaCB = new JCheckBox(OCView.MIA_STRING);
			this.gemCB = new JCheckBox(OCView.GEM_STRING);
			this.edgxCB = new JCheckBox(OCView.EDGX_STRING);
			this.iseMercuryCB = new JCheckBox(OCView.ISE_MERCURY_STRING);
			this.miaxPearlCB = new JCheckBox(OCView.MIAX_PEARL_STRING);
			this.miaxEmeraldCB = new JCheckBox(OCView.MIAX_EMERALD_STRING);
			this.memxCB = new JCheckBox(OCView.MEMX_STRING);
			
			initRadioOrCheckBox(this.compositeCB);
			initRadioOrCheckBox(this.amexCB);
			initRadioOrCheckBox(this.batsCB);
			initRadioOrCheckBox(this.boxCB);
			initRadioOrCheckBox(this.c2CB);
			initRadioOrCheckBox(this.cboeCB);
			initRadioOrCheckBox(this.iseCB);
			initRadioOrCheckBox(this.nasdCB);
			initRadioOrCheckBox(this.pcxCB);
			initRadioOrCheckBox(this.phlxCB);
			initRadioOrCheckBox(this.nasbxCB);
			initRadioOrCheckBox(this.miaCB);
			initRadioOrCheckBox(this.gemCB);
			initRadioOrCheckBox(this.edgxCB);
			initRadioOrCheckBox(this.iseMercuryCB);
			initRadioOrCheckBox(this.miaxPearlCB);
			initRadioOrCheckBox(this.miaxEmeraldCB);
			initRadioOrCheckBox(this.memxCB);
			
			addComponentNames();

			// create layout and add checkboxes
			FormLayout layout = new FormLayout(
				"5dlu, left:pref, 10dlu, left:pref, 20dlu, left:pref, 20dlu, left:pref, 20dlu, left:pref, 5dlu:grow",
				"5dlu, default, 1dlu, default, 1dlu, default, 1dlu, default, 1dlu, default, 1dlu, default, 5dlu");
			setLayout(layout);
			setBorder(ViewDefaults.getTitleBorder(EXCHANGES_STRING));

			CellConstraints c = new CellConstraints();
			// The composite box stands alone in the first column. The other boxes fill columns 4,
			// 6 and 8 five rows deep, and the last two go into column 10.
			add(this.compositeCB, c.xy(2, 2));
			add(this.amexCB, c.xy(4, 2));
			add(this.batsCB, c.xy(4, 4));
			add(this.boxCB, c.xy(4, 6));
			add(this.c2CB, c.xy(4, 8));
			add(this.cboeCB, c.xy(4, 10));
			add(this.edgxCB, c.xy(6, 2));
			add(this.gemCB, c.xy(6, 4));
			add(this.iseCB, c.xy(6, 6));
			add(this.iseMercuryCB, c.xy(6, 8));
			add(this.miaCB, c.xy(6, 10));
			add(this.nasbxCB, c.xy(8, 2));
			add(this.nasdCB, c.xy(8, 4));
			add(this.pcxCB, c.xy(8, 6));
			add(this.phlxCB, c.xy(8, 8));
			add(this.miaxPearlCB, c.xy(8, 10));
			add(this.miaxEmeraldCB, c.xy(10, 2));
			add(this.memxCB, c.xy(10, 4));
		}
		
		/**
		 * These are fixed component names, independent of the localized labels.
		 */
		public void addComponentNames()
		{
			this.compositeCB.setName("field.use.composite.options");
			this.amexCB.setName("field.use.amex.options");
			this.batsCB.setName("field.use.bats.options");
			this.boxCB.setName("field.use.box.options");
			this.cboeCB.setName("field.use.cboe.options");
			this.iseCB.setName("field.use.ise.options");
			this.nasdCB.setName("field.use.nasd.options");
			this.pcxCB.setName("field.use.nyse.options");
			this.phlxCB.setName("field.use.phlx.options");
			this.c2CB.setName("field.use.c2.options");
			this.nasbxCB.setName("field.use.nas.bx.options");
			this.miaCB.setName("field.use.mia.options");
			this.gemCB.setName("field.use.gem.options");
			this.edgxCB.setName("field.use.edgx.options");
			this.iseMercuryCB.setName("field.use.isemercury.options");
			this.miaxPearlCB.setName("field.use.miaxpearl.options");
			this.miaxEmeraldCB.setName("field.use.miaxemerald.options");
			this.memxCB.setName("field.use.memx.options");
		}


		// each option center is one bit of the centers mask
		public void loadFrom(OptionCenters optionCenters)
		{
			// The values 1, 2, 4, … 131072 are 2^0 to 2^17, one per checkbox with none shared.
			// saveTo must use the same value for each box.
			this.compositeCB.setSelected(optionCenters.isCenterSelected(1));

			this.amexCB.setSelected(optionCenters.isCenterSelected(8));
			this.batsCB.setSelected(optionCenters.isCenterSelected(256));
			this.boxCB.setSelected(optionCenters.isCenterSelected(64));
			this.c2CB.setSelected(optionCenters.isCenterSelected(512));
			this.cboeCB.setSelected(optionCenters.isCenterSelected(4));
			this.iseCB.setSelected(optionCenters.isCenterSelected(2));
			this.nasdCB.setSelected(optionCenters.isCenterSelected(128));
			this.pcxCB.setSelected(optionCenters.isCenterSelected(16));
			this.phlxCB.setSelected(optionCenters.isCenterSelected(32));
			this.nasbxCB.setSelected(optionCenters.isCenterSelected(1024));
			this.miaCB.setSelected(optionCenters.isCenterSelected(2048));
			this.gemCB.setSelected(optionCenters.isCenterSelected(4096));
			this.edgxCB.setSelected(optionCenters.isCenterSelected(8192));
			this.iseMercuryCB.setSelected(optionCenters.isCenterSelected(16384));
			this.miaxPearlCB.setSelected(optionCenters.isCenterSelected(32768));
			this.miaxEmeraldCB.setSelected(optionCenters.isCenterSelected(65536));
			this.memxCB.setSelected(optionCenters.isCenterSelected(131072));
		}


		/**
		 * The mask is built from zero, so bits no checkbox owns are dropped. saveTo writes the
		 * same values as loadFrom in hex; for example 0x100 equals 256 and 0x20000 equals 131072.
		 * With the composite and cboeCB boxes checked, the mask is 1 | 4 = 5.
		 */
		public boolean saveTo(OptionCenters optionCenters)
		{
			int bitset = 0;
			if (this.compositeCB.isSelected())
			{
				bitset |= 1;
			}

			if (this.amexCB.isSelected())
			{
				bitset |= 8;
			}
			if (this.batsCB.isSelected())
			{
				bitset |= 0x100;
			}
			if (this.boxCB.isSelected())
			{
				bitset |= 0x40;
			}
			if (this.c2CB.isSelected())
			{
				bitset |= 0x200;
			}
			if (this.cboeCB.isSelected())
			{
				bitset |= 4;
			}
			if (this.iseCB.isSelected())
			{
				bitset |= 2;
			}
			if (this.nasdCB.isSelected())
			{
				bitset |= 0x80;
			}
			if (this.pcxCB.isSelected())
			{
				bitset |= 0x10;
			}
			if (this.phlxCB.isSelected())
			{
				bitset |= 0x20;
			}
			if (this.nasbxCB.isSelected())
			{
				bitset |= 0x400;
			}
			if (this.miaCB.isSelected())
			{
				bitset |= 0x800;
			}
			if (this.gemCB.isSelected())
			{
				bitset |= 0x1000;
			}
			if (this.edgxCB.isSelected())
			{
				bitset |= 0x2000;
			}
			if (this.iseMercuryCB.isSelected())
			{
				bitset |= 0x4000;
			}
			if (this.miaxPearlCB.isSelected())
			{
				bitset |= 0x8000;
			}
			if (this.miaxEmeraldCB.isSelected())
			{
				bitset |= 0x10000;
			}
			if (this.memxCB.isSelected())
			{
				bitset |= 0x20000;
			}
			
			// With nothing checked, the mask becomes 1, the composite bit alone, and a warning
			// names that exchange. The method always returns true.
			if (bitset == 0)
			{
				// if none selected, default to composite
				bitset |= 1;
				JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(this),
						"There were no Exchanges selected.  \nUsing " + OCView.COMPOSITE_STRING + " exchange by default.  " ,
						"Exchanges", JOptionPane.WARNING_MESSAGE);
			}

			optionCenters.setCentersMask(bitset);
			return true;
		}
	}


	// Migration of option settings from the option layout to the global MD prefs, done once
	private static AtomicBoolean migrateOptionSettingsComplete = new AtomicBoolean(false);
	/**
	 * This flag is set once the no-argument check has run. It lets the three-argument check tell
	 * whether the default layout was already tried first.
	 */
	private static AtomicBoolean migrateOptionDefaultLayoutChecked = new AtomicBoolean(false);

	/**
	 * Looks up the "OCFDefault" layout in settings collection 0 and, if it exists, runs the
	 * migration check against it with the main window as the dialog parent.
	 */
	public static void checkOptionTypesNeedMigrated()
	{
		if(migrateOptionSettingsComplete.get())
		{
			return;
		}
		// The flag is set before the three-argument call, so that call sees it true and does not
		// call back here. Without it, the two overloads would recurse without end.
		migrateOptionDefaultLayoutChecked.set(true);
		SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
		if(settingsCollection != null)
		{
			String name = "OCFDefault";
			SettingsData layout = settingsCollection.get("OCFDefault");
			if(layout != null)
			{
				checkOptionTypesNeedMigrated(AllApplet.getMainWindowContainer(), name, layout);
			}
		}
	}

	/**
	 * Runs after an early exit once migration is complete. It tries the default layout first. It
	 * then consults the persisted migrated flag, and migrates from the given layout only when that
	 * flag is absent or false.
	 */
	public static void checkOptionTypesNeedMigrated(final Container parent, final String name, final SettingsData layout)
	{
		if(migrateOptionSettingsComplete.get()) // already migrated - skip
		{
			return;
		}
		// The first call with some other layout still migrates from "OCFDefault" when that layout
		// exists. Only if that did not finish does the given layout get used.
		if(!migrateOptionDefaultLayoutChecked.get())
		{
			// check the default layout first
			checkOptionTypesNeedMigrated();
			if(migrateOptionSettingsComplete.get())
			{
				return;
			}
		}

		// Without a settings collection, nothing is marked done, so a later call tries again.
		SettingsCollection settings = UserData.getMasterUser().getSettingsCollection(0);
		if(settings == null)
		{
			return;
		}

		// determine if already migrated/present in global store
		boolean isMigrated = false;

		SettingsData mdPrefSettings = settings.get(MD_PREF_SETTINGS);
		if (mdPrefSettings != null)
		{
			// A group that exists without the key counts as not migrated.
			isMigrated = mdPrefSettings.getBoolean(MIGRATED_KEY, false);
		}

		if(isMigrated)
		{
			// The in-memory flag is synced from the stored one, so later calls return at the first
			// check.
			migrateOptionSettingsComplete.set(true);
			StringOut.println("Migrate Option Types to global MD Prefs -> already complete");
		}
		else
		{
			// do migration and set key complete
			boolean showDialog = false;
			// Threads that pass the unlocked checks together are serialized here. The second one
			// sees the flag already true, so the migration and the dialog happen once per process.
			synchronized(MigrateOptionSettingsDialog.class)
			{
				if(migrateOptionSettingsComplete.get()) // recheck inside sync block
				{
					// already done
				}
				else
				{
					StringOut.println("Migrate Option Types to global MD Prefs -> migrating now");
					// The flag is set only after the migration has written its settings, while
					// still holding the lock.
					migrateOptionTypes(name, layout);
					migrateOptionSettingsComplete.set(true);
					showDialog = true;
				}
			}
			// The dialog is built on the Swing event thread, outside the lock. It loads from the
			// defaults the migration has just installed.
			if(showDialog)
			{
				// show dialog to display optiontypes and make changes if necessary
				SwingUtilities.invokeLater(new Runnable()
				{
					@Override
					public void run()
					{
						new MigrateOptionSettingsDialog(parent, Dialog.ModalityType.MODELESS);
					}
				});
			}
		}
	}


	/**
	 * Reads the old per-layout values (key = layout name + suffix), installs them as the static
	 * defaults, and persists them with the migrated flag and a broadcast.
	 */
	private static void migrateOptionTypes(final String name, final SettingsData layout)
	{
		OptionTypeBitSet optionTypeBitSet = new OptionTypeBitSet();
		optionTypeBitSet.clearAll();
		// For the default layout, this key is "OCFDefault" followed by "optionTypeBitSet". A
		// stored string takes priority over the two booleans below.
		String optionTypes = layout.get(name + OPTION_TYPE_BITSET_LID);
		if(optionTypes != null)
		{
			optionTypeBitSet.setFromString(optionTypes);
		}
		else
		{
			// When both booleans are absent, each defaults to true, so bits 0 to 8 all end up set.
			boolean standardType = layout.getBoolean(name + IS_STANDARD_TYPE_LID, true);
			if(standardType)
			{
				optionTypeBitSet.set(0);
			}
			// A single non-standard flag expands to every type from bit 1 to bit 8.
			boolean nonStandardType = layout.getBoolean(name + IS_NON_STANDARD_TYPE_LID, true);
			if(nonStandardType)
			{
				optionTypeBitSet.set(1);
				optionTypeBitSet.set(2);
				optionTypeBitSet.set(3);
				optionTypeBitSet.set(4);
				optionTypeBitSet.set(5);
				optionTypeBitSet.set(6);
				optionTypeBitSet.set(7);
				optionTypeBitSet.set(8);
			}
		}

		// set standard option type if no display option types set (just in case)
		if(optionTypeBitSet.isEmpty())
		{
			optionTypeBitSet.set(0);
		}

		final OptionExerciseTypeBitSet exerciseTypeBitSet = new OptionExerciseTypeBitSet();
		exerciseTypeBitSet.clearAll();
		// A missing or empty exercise string, or one that leaves no flag set, falls through to
		// showing every style.
		String exerciseStyles = layout.get(name + EXERCISE_STYLE_BITSET_LID, null);
		if(exerciseStyles != null && exerciseStyles.length() > 0)
		{
			exerciseTypeBitSet.setSettingsString(exerciseStyles);
		}

		// set all default if not otherwise set
		if(exerciseTypeBitSet.isEmpty())
		{
			exerciseTypeBitSet.setShowAll();
		}

		String optionTypeBitString = optionTypeBitSet.getSettingsString();
		String exercisePrefsStr = exerciseTypeBitSet.getSettingsString();
		// The defaults are installed before the save, matching the order used in save(boolean).
		OptionTypeBitSet.setDefaultTypes(optionTypeBitString);
		OptionExerciseTypeBitSet.setDefaultTypes(exercisePrefsStr);

		// defaults to the composite center only
		final int centerMask = layout.getInt(name + CENTER_MASK_LID, 1);
		// A stored mask is used as it is, with no check that it is non-zero.
		OptionCenters.setDefaultCentersMask(centerMask);

		// The four-argument overload always broadcasts, so open views learn of the migrated
		// values.
		saveSettings(optionTypeBitString, exercisePrefsStr, centerMask, null);
	}




	/**
	 * A modeless dialog that explains the move to the global settings and embeds a full
	 * preferences panel. Its only button saves and closes.
	 */
	@SuppressWarnings("serial")
	private static class MigrateOptionSettingsDialog extends NDialog
	{
		private static final String TITLE = "Option Type Preferences";
		/**
		 * Its own instance of the outer panel, created in initComponents. The dialog's load and
		 * save calls go to it.
		 */
		private MDPrefsPanelOptionTypes optionTypesPanel = null;

		/**
		 * The components are built before load so the embedded panel exists. pack follows load so
		 * sizes reflect the filled widgets.
		 */
		public MigrateOptionSettingsDialog(Container parent, Dialog.ModalityType modalityType)
		{
			super(parent, TITLE, modalityType);
			initComponents();
			load();
			setResizable(true);
			pack();

			// set default location
			if (parent != null)
			{
				setDefaultLocation(parent);

				// Don't let the dialog go off the top of the screen.
				Point pt = getLocation();
				// The location is clamped to y = 100 at minimum. For example, a computed location
				// of (300, 40) becomes (300, 100).
				if (pt.y < 100)
				{
					pt.y = 100;
					setLocation(pt);
				}
			}


			// make dialog visible
			setVisible(true);

			// after dialog is visible, ensure it is packed and at top level
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public void run()
				{
					// This runs later on the event thread, after the dialog is shown. setVisible
					// does not block for a modeless dialog, so the repack and raise happen after
					// it has appeared.
					pack();
					toFront();
				}
			});
		}


		/**
		 * Puts the bold wrapping explanation above the embedded panel. The button panel goes to
		 * the south edge.
		 */
		public void initComponents()
		{
			NWrappingLabel explaination = new NWrappingLabel();
			explaination.setText("These option type display settings have been moved to the global Market Data Preferences.  All option related views will use these common" +
				" global settings.\n\nPlease verify your display settings are accurate.");
			explaination.setColumns(30);
			explaination.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
			Font f = explaination.getFont();
			f = f.deriveFont(Font.BOLD);
			explaination.setFont(f);

			optionTypesPanel = new MDPrefsPanelOptionTypes();

			final JPanel buttonPanel = initButtons();

			// The middle column is at least 400 pixels wide and grows. Row 4 holds the panel and
			// takes spare height.
			final JPanel mainPanel = new JPanel(new FormLayout("5px, fill:[400,default]:grow, 5px", "10px, default, 10dlu, fill:default:grow, 5px"));
			mainPanel.add(explaination, "2,2");
			mainPanel.add(optionTypesPanel, "2,4");

			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(mainPanel, BorderLayout.CENTER);
			getContentPane().add(buttonPanel, BorderLayout.SOUTH);

			// add listener for close button on title bar
			addWindowListener(new WindowAdapter()
			{
				@Override
				public void windowClosing(WindowEvent e)
				{
					// Closing from the title bar does not call save. Migration has already
					// persisted the values, so only edits made in this dialog are lost.
					close();
				}
			});
		}


		/**
		 * Builds a single OK button that saves and closes. The button panel and its layout come
		 * from NDialog's helper.
		 */
		protected JPanel initButtons()
		{
			final JButton okButton = new JButton(" " + OrderEntryStrings.OK_BUTTON + " ");

			List<JButton> buttonList = new ArrayList<JButton>();
			buttonList.add(okButton);

			final JPanel buttonPanel = this.createButtonPanelNew(buttonList, true, 2);

			okButton.setName("button.ok");
			okButton.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					saveAndClose();
				}
			});

			// The OK button is wired to the dialog's keyboard actions through the inherited
			// helper.
			this.installKeyboardActions(okButton, okButton);
			return buttonPanel;
		}



		private void load()
		{
			optionTypesPanel.load();
		}

		/**
		 * save always returns true, so the dialog closes after saving and broadcasting.
		 */
		private void saveAndClose()
		{
			boolean canClose = optionTypesPanel.save();
			if (canClose)
			{
				close();
			}
		}


		/**
		 * The dialog is hidden first and then disposed, which releases its window resources.
		 */
		private void close()
		{
			setVisible(false);
			dispose();
		}



	}

}
