/*
 * Builds a preferences panel that gives each listed market data field a foreground and a
 * background coloring-behavior combobox, plus number fields for the temporary coloring delay, the
 * break high/low coloring duration and the opening time offset. The constructor builds the row
 * data, names each combobox with its settings key, and loads FieldColoringDefaults. It then
 * snapshots both the default and the current state into immutable maps and Long fields, and only
 * after that lays out the panel. The reset and defaults buttons copy one snapshot into the working
 * map, comboboxes and text fields. Apply and save write the on-screen selections back, persist
 * them and broadcast a SettingsEvent, and cancel after an apply re-saves the construction-time
 * snapshot.
 */
package com.rentazo.fa.view.preferences;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.jgoodies.forms.builder.ButtonBarBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.preferences.FieldColoringBehavior;
import com.rentazo.fa.data.preferences.FieldColoringDefaults;
import com.rentazo.fa.event.SettingsEvent;
import com.rentazo.fa.resources.FieldIDBundle;
import com.rentazo.fa.resources.lang.FieldColoringPreferencesLangBundle;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NWrappingLabel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.qw.cell.QuoteTableCellRenderer;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public class MDPrefsPanelFieldColoring extends PreferencePanel implements ActionListener, PropertyChangeListener
{

	/*
	 * To add a field to this panel, add a clause to createRowDataCollection().
	 */

	final CellConstraints cell = new CellConstraints();

	/* Which state the reset buttons restore; the action command of each button
	 * is the constant's name. */
	private static enum MyResetTarget
	{
		PRIOR_STATE, DEFAULT_STATE;

		/**
		 * Scans the constants and compares names, returning null for any string that is not a
		 * constant name, such as "apply"; unlike valueOf it never throws, which lets
		 * actionPerformed fall through to its other commands.
		 */
		static MyResetTarget fromString(final String toBeConverted){
			MyResetTarget result = null;
					for (final MyResetTarget aResetTarget : values()){
						if (aResetTarget.name().equals(toBeConverted)){
							result = aResetTarget;
						}

					}
					return result;
		}
	}

	/**
	 * Key shared by the delay field's input map and action map, binding the Enter key to the
	 * validating action.
	 */
	private final static String	ACTION_VALIDATE	= "validate";
	/**
	 * Action command of the apply button, distinct from both enum names so fromString returns null
	 * for it.
	 */
	private final static String	ACTION_APPLY	= "apply";

	///////////////////
	// instance Data //
	///////////////////

	private final JFormattedTextField			delayTextField		= new JFormattedTextField(NumberFormat.getIntegerInstance());

	/**
	 * stringBundle is declared further down but is static, so it is initialized when the class
	 * loads, before any of these instance initializers run.
	 */
	private final NColoredButton				defaultsButton		= new NColoredButton(stringBundle.getString("FCPP.action.button.defaults"));
    private final NColoredButton				resetButton			= new NColoredButton(stringBundle.getString("FCPP.action.button.reset"));
	private final NColoredButton				applyButton			= new NColoredButton(stringBundle.getString("FCPP.action.button.apply"));

	/**
	 * Rows in display order; each row's two comboboxes carry, as their component names, the
	 * settings keys used by every behavior map and by save.
	 */
	private final Collection<RowComponentData>	rowDataCollection;	// does the data binding

	// default behavior map
	private final ImmutableMap< String, FieldColoringBehavior>	defaultBehaviors;

	// default delay
	private final Long		defaultDelay;

	// pre-existing behavior map
	private final ImmutableMap< String, FieldColoringBehavior>	priorBehaviors;

	// pre-existing delay
	private final Long		priorDelay;

	// pre-existing break high/low coloring duration and opening time offset
	private final Long		priorColorDuration;
	private final Long		priorTimeOffset;

	// working behavior map
	private final Map< String, FieldColoringBehavior>			workingBehaviors	= new HashMap<>();

	// working delay value
	private Long			workingDelay;

	/* set once the user has applied; cancel then restores and saves
	 * the settings that were in place before */
	private boolean			wasApplied			= false;

	/**
	 * These two fields have no working copy; setBehaviorValues writes to them directly and save
	 * reads their current values.
	 */
	private final JFormattedTextField				colorDurationTextField	= new JFormattedTextField( NumberFormat.getIntegerInstance() );
	private final JFormattedTextField				timeOffsetTextField		= new JFormattedTextField( NumberFormat.getIntegerInstance() );

	private static final ResourceBundle stringBundle = ResourceBundle.getBundle(FieldColoringPreferencesLangBundle.class.getName());

	public MDPrefsPanelFieldColoring()
	{
		// Do Collection of field string LIDs and bounds data
		rowDataCollection = createRowDataCollection();

		// Must run after createRowDataCollection and before the two behavior maps are built,
		// because it sets the combobox names those maps use as keys.
		initComponents();

		// Loads the stored settings before the prior snapshot is taken, so the snapshot reflects
		// what is saved.
		FieldColoringDefaults.loadFromSettings();

		// Do default state
		defaultBehaviors = getDefaultBehaviorMap();
		defaultDelay = FieldColoringDefaults.getDefaultFadeDelay();

		// Do current state in case of "don't save" action
		priorBehaviors = getPriorBehaviorMap();
		// This snapshot and the next two are never reassigned, so reset and cancel always return
		// to the state seen at construction, even after several applies.
		priorDelay = FieldColoringDefaults.getFadeDelay();
		priorColorDuration = FieldColoringDefaults.getBreakHighLowColorDuration();
		priorTimeOffset = FieldColoringDefaults.getOpeningTimeOffset();

		// Layout reads FieldColoringDefaults again to fill the break high/low fields, so it
		// follows the load above.
		layoutComponents();
		Font font = LAFSettings.getDialogFont();
		// Uses a font one point smaller than the dialog font; for example a 12-point dialog font
		// gives 11 points, applied to this panel by the next call.
		font = font.deriveFont(font.getSize2D() - 1);
		View.changeFontStatic(this, font);

		initPreferenceSearchTags();
	}

	private void initComponents()
	{
		// do the dynamic row components relating, store in Collection
		for (final RowComponentData rowData : rowDataCollection)
		{

			// Row labels must resolve in FieldIDList; an unknown label aborts construction with an
			// IllegalStateException rather than leaving a combobox without a settings key.
			final FieldID fieldId = FieldIDList.get(rowData.getLabel());
			if (fieldId == null)
				throw new IllegalStateException("field ID not found for '"
						+ rowData.getLabel() + '\'');

			// Items are added in the row's set order; since each set is an ImmutableSet built from
			// an EnumSet, that is enum declaration order. Any behavior whose name lacks
			// "Background" is offered here, so a name with neither word appears in both lists.
			final JComboBox foregroundBehavior = rowData.getForegroundBehavior();
			// the combobox name is used as the settings key
			foregroundBehavior.setName(FieldColoringDefaults
					.getForegroundLID(fieldId.getID()));

			/*
			 * exclude background behaviors from foreground list so user can't select
			 * them in foregrounds
			 */
			rowData.getBehaviors().stream()
					.filter(behavior -> !behavior.getName().contains("Background"))
					.forEach(behavior -> foregroundBehavior.addItem(behavior.getName()));

			// Mirrors the foreground setup with the opposite filter and the background settings
			// key for the same field ID.
			final JComboBox backgroundBehavior = rowData.getBackgroundBehavior();
			// the combobox name is used as the settings key
			backgroundBehavior.setName(FieldColoringDefaults
					.getBackgroundLID(fieldId.getID()));

			/*
			 * exclude foreground behaviors from background list so user can't select
			 * them in background
			 */
			rowData.getBehaviors().stream()
					.filter(behavior -> !behavior.getName().contains("Foreground"))
					.forEach(behavior -> backgroundBehavior.addItem(behavior.getName()));

		}

		delayTextField.setHorizontalAlignment(JTextField.TRAILING);
		delayTextField.setColumns(6);
		// On focus loss a valid edit is committed and an invalid one reverts to the last committed
		// value.
		delayTextField.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
		delayTextField.setText(Long.toString(FieldColoringDefaults.getFadeDelay()));
		// Every change of the committed value, including setValue calls from setBehaviorValues,
		// reaches propertyChange and updates workingDelay.
		delayTextField.addPropertyChangeListener("value", this);
		/* listen for "enter" key to validate text field entry */
		delayTextField.getInputMap().put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
				MDPrefsPanelFieldColoring.ACTION_VALIDATE);

		// Enter either restores workingDelay for an unparsable entry or commits the text. The
		// commit fires the value listener, and workingDelay is then read back from the committed
		// value. A ParseException leaves workingDelay unchanged.
		delayTextField.getActionMap().put(
				MDPrefsPanelFieldColoring.ACTION_VALIDATE,
				new AbstractAction() {
					@Override
					public void actionPerformed(final ActionEvent action) {
						/* revert an invalid entry to the working delay,
						 * otherwise commit it */
						if (!delayTextField.isEditValid()) {
							delayTextField.setValue(workingDelay);
						} else {
							try {
								delayTextField.commitEdit();
								// Notifies the field's own action listeners after the commit.
								delayTextField.postActionEvent();
								workingDelay = ((Number) delayTextField.getValue())
										.longValue();
							} catch (final ParseException e) {
							}
						}
					}
				});

		// The enum name doubles as the action command, so fromString in actionPerformed maps the
		// click back to its reset target.
		defaultsButton.setActionCommand(MyResetTarget.DEFAULT_STATE.name());
		defaultsButton.addActionListener(this);

        resetButton.setActionCommand(MyResetTarget.PRIOR_STATE.name());
		resetButton.addActionListener(this);



		// Apply saves immediately and marks the panel so cancel can undo it.
		applyButton.setActionCommand(ACTION_APPLY);
		applyButton.addActionListener(this);
    }

	/**
	 * Lays out the components for this dialog.
	 */
	private void layoutComponents()
	{
		final NLabel markDepEditorHeadingLabel = new NLabel("Market Data Field Coloring");
		markDepEditorHeadingLabel.setFontStyle(Font.BOLD, 1);
		// Columns are a 10px margin, a centered column, a gap, a growing column and a margin. Rows
		// are a 5px top gap, the heading, a gap, the growing content row, a gap, the button row
		// and a bottom gap.
		final FormLayout layout = new FormLayout("10px, c:d, 4dlu, f:d:grow, 10px", "5px, default, 2dlu, f:d:grow, 4dlu, d, 4dlu");
            setLayout(layout);
		// The heading spans three columns, 2 to 4, covering both content columns and the gap
		// between them.
		add(markDepEditorHeadingLabel,  cell.xyw(2, 2, 3, "C,C"));
		// Fields and controls sit in column 2 with the buttons beneath them in row 6, while the
		// behavior description table fills column 4 beside them.
		add(createFieldsPanel(),        cell.xy(2, 4));
		add(createActionButtonsPanel(), cell.xy(2, 6));
		add(createDescriptionPanel(),   cell.xy(4, 4));
	}

	/**
	 * Sets the values in the comboboxes based on the response to the buttons.
	 * 
	 * @param resetTarget state to restore
	 */
	private void setBehaviorValues(MyResetTarget resetTarget)
	{
		// Clearing first makes the working map hold exactly one snapshot instead of a mix of old
		// and new entries.
		workingBehaviors.clear();

		// change behaviors to either current or default
		switch (resetTarget)
		{
		case DEFAULT_STATE:
			workingBehaviors.putAll(defaultBehaviors);
			workingDelay = defaultDelay;
			// Unlike the behaviors and delay, the break high/low defaults are read fresh from
			// FieldColoringDefaults instead of from a construction-time field.
			colorDurationTextField.setValue( FieldColoringDefaults.getBreakHighLowDefault() );
			timeOffsetTextField.setValue(FieldColoringDefaults.getOpeningTimeOffsetDefault());
			break;
		// Any target other than DEFAULT_STATE restores the construction-time snapshot.
		default: // PRIOR_STATE
		    workingBehaviors.putAll(priorBehaviors);
			workingDelay = priorDelay;
			// These two values come from the snapshot taken at construction, so an apply does
			// not change what is restored.
			colorDurationTextField.setValue( priorColorDuration );
			timeOffsetTextField.setValue(priorTimeOffset);
			break;
		}

		// change combobox text
		for (final RowComponentData rowData : rowDataCollection)
		{
			//background first
			JComboBox jcb = rowData.getBackgroundBehavior();
			// Keys are the combobox names set in initComponents, and both snapshot maps were built
			// from the same names, so each lookup here has a matching entry.
			String key = jcb.getName();
			FieldColoringBehavior coloringBehavior = workingBehaviors.get(key);
			// Selection is by behavior name. A non-editable JComboBox keeps its current selection
			// when the name is not among its filtered items.
			jcb.setSelectedItem(coloringBehavior.getName());

			//now foreground
			jcb = rowData.getForegroundBehavior();
			key = jcb.getName();
			coloringBehavior = workingBehaviors.get(key);
			jcb.setSelectedItem(coloringBehavior.getName());
		}

		// Setting the value fires the value listener, which writes the same number back into
		// workingDelay.
		delayTextField.setValue(workingDelay);
	}

	/**
	 * Creates the panel that holds the fields and their coloring behaviors
	 * 
	 * @return the fields panel
	 */
	private Component createFieldsPanel()
	{

		final NLabel fieldTitleLabel = new NLabel(
				stringBundle.getString("FCPP.column.title.field") );
		final NLabel foregroundTitleLabel = new NLabel(
				stringBundle
						.getString("FCPP.column.title.foreground") );
		final NLabel backgroundTitleLabel = new NLabel(
				stringBundle
						.getString("FCPP.column.title.background") );
		fieldTitleLabel.setFontBold();
		foregroundTitleLabel.setFontBold();
		backgroundTitleLabel.setFontBold();

		// Three content columns hold the right-aligned field label, then the foreground and
		// background comboboxes, separated by small gaps. Row 2 holds the column titles.
		final FormLayout layout = new FormLayout("2dlu, r:p, 4dlu, f:p, 2dlu, f:p, 2dlu",
				"1dlu, c:p");

		final JPanel fieldsPanel = new JPanel( layout );
		fieldsPanel.add(fieldTitleLabel,      cell.xy(2, 2));
		fieldsPanel.add(foregroundTitleLabel, cell.xy(4, 2, "c,c"));
		fieldsPanel.add(backgroundTitleLabel, cell.xy(6, 2, "c,c"));

		int row = 0;

		for (final RowComponentData rowData : rowDataCollection)
		{
			// Outside the Nimbus look and feel each field row is preceded by a 1dlu spacer; under
			// Nimbus rows are stacked directly.
			if (LAFSettings.isNimbusLookAndFeel() == false)
			{
				layout.appendRow(RowSpec.decode("1dlu"));
			}
			layout.appendRow(RowSpec.decode("c:p"));
			// Row index of the row just appended. For the first field this is 4 with a spacer
			// (rows 1dlu, titles, spacer, field) or 3 under Nimbus.
			row = layout.getRowCount();
			fieldsPanel.add(new JLabel(rowData.getLabel()), cell.xy( 2,row));
			fieldsPanel.add(rowData.getForegroundBehavior(), cell.xy(4,row));
			fieldsPanel.add(rowData.getBackgroundBehavior(), cell.xy(6,row));
		}

		// Stacks the field grid, the delay panel and the break high/low panel in rows 1, 3 and 5
		// of a single centered column, with small spacer rows between.
		final JPanel panel = new JPanel( new FormLayout( "center:default:grow","default, 1dlu, default, 1dlu, default, 2dlu" ) );

		panel.add( fieldsPanel,                cell.xy( 1, 1 ) );
		panel.add( createDurationPanel(),      cell.xy( 1, 3 ) );
		panel.add( createBreakHighLowPanel(),  cell.xy( 1, 5 ) );

		panel.setBorder( ViewUtil.getTitleBorder( stringBundle.getString( "FCPP.controls.border.title" ) ) );

		return panel;
	}

	private JPanel createActionButtonsPanel()
	{
		final ButtonBarBuilder builder = new ButtonBarBuilder();

		// Buttons appear left to right as reset, defaults, apply, all with equal gridded widths.
		builder.addGridded( resetButton );
		builder.addRelatedGap();
		builder.addGridded( defaultsButton );
		builder.addRelatedGap();
		builder.addGridded( applyButton );

		return builder.getPanel();
	}


	/**
     * Creates the description panel that describes the options
     */
	private Component createDescriptionPanel()
	{
		// main panel
		final FormLayout mainLayout = new FormLayout( "fill:default:grow", "2px, default, 5px" );
		final JPanel mainPanel = new JPanel( mainLayout );

		// intro paragraph
		final JLabel info = new JLabel("This table describes the available coloring behaviors.");
		// The intro text takes row 2, between the 2px and 5px spacer rows; table rows are appended
		// after row 3.
		mainPanel.add( info, cell.xy( 1, 2, "c,c" ) );

		// table
		int row = 0;
		// The header row becomes row 4, since the layout starts with three rows.
		mainLayout.appendRow( RowSpec.decode( "default" ) );
		row = mainLayout.getRowCount();
		mainPanel.add(createBehaviorHelpRow(true, "Name", "Description"),
				cell.xy(1, row));

		for (final FieldColoringBehavior behavior : FieldColoringBehavior.values()) {
			JPanel rowPanel = null;

			// Only STATICB1 and STATICF1 get help rows, each worded to stand for its group of four
			// colors; the other six static constants are skipped.
			if (behavior == FieldColoringBehavior.STATICB2
					|| behavior == FieldColoringBehavior.STATICB3
					|| behavior == FieldColoringBehavior.STATICB4
					|| behavior == FieldColoringBehavior.STATICF2
					|| behavior == FieldColoringBehavior.STATICF3
					|| behavior == FieldColoringBehavior.STATICF4) {
				// do not add per-individual Static settings to the help table
				continue;
			} else if (behavior == FieldColoringBehavior.STATICB1) {
				rowPanel = createBehaviorHelpRow(false,
						"Background Colors 1-4",
						"Uses the corresponding Background Color property in the Theme Settings");
			} else if (behavior == FieldColoringBehavior.STATICF1) {
				rowPanel = createBehaviorHelpRow(false,
						"Foreground Colors 1-4",
						"Uses the corresponding Foreground Color property in the Theme Settings");
			} else {
				rowPanel = createBehaviorHelpRow(false, behavior.getName(),
						behavior.getDescription());
			}

			if (rowPanel != null) {
				// Each help row gets its own freshly appended row, so the table grows with the
				// number of listed behaviors.
				mainLayout.appendRow(RowSpec.decode("default"));
				row = mainLayout.getRowCount();
				mainPanel.add(rowPanel, cell.xy(1, row));
			}
		}

		// set the bottom transparent spacer row
		mainLayout.appendRow(RowSpec.decode("5px:grow"));

		return mainPanel;
	}

    private JPanel createBehaviorHelpRow( boolean isHeader, final String behaviorName, final String behaviorDesc )
    {
		// Name and description columns start at 100px and 200px and share extra width 20 to 80, so
		// of 100 extra pixels the name gets 20 and the description 80.
		JPanel panel = new JPanel( new FormLayout( "5px, fill:100px:grow(20), 5px, fill:200px:grow(80), 5px", "2px, top:default, 2px" ) );

        if ( isHeader )
        {
            final NLabel nameLabel = new NLabel( behaviorName );
            final NLabel descLabel = new NLabel( behaviorDesc );
            nameLabel.setFontBold();
            descLabel.setFontBold();

            panel.add( nameLabel, cell.xy( 2, 2 ) );
            panel.add( descLabel, cell.xy( 4, 2 ) );

            // The header gets a thicker bottom edge (top 1, left 1, bottom 2, right 1) to separate
            // it from the body rows.
            panel.setBorder( BorderFactory.createMatteBorder( 1, 1, 2, 1, LAFSettings.getWindowBorderColor() ) );
        }
        else
        {
            // Body rows use wrapping labels so long descriptions break inside the 200px-plus
            // column instead of widening the panel.
            final NWrappingLabel descLabel = new NWrappingLabel( behaviorDesc );
            final NWrappingLabel nameLabel = new NWrappingLabel( behaviorName );

            descLabel.setBackground( LAFSettings.getPanelBgColor() );
            nameLabel.setBackground( LAFSettings.getPanelBgColor() );

            panel.add( nameLabel, cell.xy( 2, 2 ) );
            panel.add( descLabel, cell.xy( 4, 2 ) );

            // Body rows omit the top edge, so each row's bottom line serves as the divider beneath
            // the row above.
            panel.setBorder( BorderFactory.createMatteBorder( 0, 1, 1, 1, LAFSettings.getWindowBorderColor() ) );

        }
        return panel;
    }

	/**
	 * Creates the duration panel
	 * 
	 * @return durationPanel
	 */
	private Component createDurationPanel()
	{
		// A label and the delay field sit side by side, with the label right-aligned and the field
		// centered, padded by 4dlu rows.
		final FormLayout layout = new FormLayout( "2dlu, r:p, 4dlu, c:p, 2dlu", "4dlu, c:p, 4dlu" );

		final JPanel result = new JPanel( layout );
		result.add(new JLabel("Temporary Coloring Duration (milliseconds)"), cell.xy( 2, 2 ));
		result.add( delayTextField, 												cell.xy( 4, 2 ));

		return result;
	}


    /**
	 * Creates the collection of row data with the panel components, as
	 * well as the rules defining the valid lists of coloring behaviors
	 * for each field.
	 * 
	 * @return rowDataCollection
	 */
	private static Collection<RowComponentData> createRowDataCollection()
	{

		// Each behavior set is an ImmutableSet built from an EnumSet, so its iteration order, and
		// therefore combobox order, follows enum declaration order whatever order the constants
		// are listed in.
		final ImmutableSet<FieldColoringBehavior> tickBehaviors =
			new ImmutableSet.Builder<FieldColoringBehavior>().addAll(EnumSet.of(
					FieldColoringBehavior.NONE,
					FieldColoringBehavior.NET_FOR_DAY,
					FieldColoringBehavior.NET_FOR_DAY_TEMPORARY,
					FieldColoringBehavior.NET_PLUS_FOR_DAY,
					FieldColoringBehavior.NET_PLUS_FOR_DAY_TEMPORARY,
					FieldColoringBehavior.DIRECTIONAL,
					FieldColoringBehavior.DIRECTIONAL_TEMPORARY,
					FieldColoringBehavior.STATICB1,
					FieldColoringBehavior.STATICB2,
					FieldColoringBehavior.STATICB3,
					FieldColoringBehavior.STATICB4,
					FieldColoringBehavior.STATICF1,
					FieldColoringBehavior.STATICF2,
					FieldColoringBehavior.STATICF3,
					FieldColoringBehavior.STATICF4)).build();

		final ImmutableSet<FieldColoringBehavior> percentageValueBehaviors =
			new ImmutableSet.Builder<FieldColoringBehavior>().addAll(EnumSet.of(
			FieldColoringBehavior.NONE, FieldColoringBehavior.NET_FOR_DAY,
					FieldColoringBehavior.NET_FOR_DAY_TEMPORARY,
					FieldColoringBehavior.NET_PLUS_FOR_DAY,
					FieldColoringBehavior.NET_PLUS_FOR_DAY_TEMPORARY,
					FieldColoringBehavior.DIRECTIONAL,
					FieldColoringBehavior.DIRECTIONAL_TEMPORARY,
					FieldColoringBehavior.PERCENTAGE_VALUE)).build();

		final ImmutableSet<FieldColoringBehavior> percentageRangeBehaviors =
			new ImmutableSet.Builder<FieldColoringBehavior>().addAll(EnumSet.of(
			FieldColoringBehavior.NONE, FieldColoringBehavior.NET_FOR_DAY,
					FieldColoringBehavior.NET_FOR_DAY_TEMPORARY,
					FieldColoringBehavior.NET_PLUS_FOR_DAY,
					FieldColoringBehavior.NET_PLUS_FOR_DAY_TEMPORARY,
					FieldColoringBehavior.DIRECTIONAL,
					FieldColoringBehavior.DIRECTIONAL_TEMPORARY,
					FieldColoringBehavior.PERCENTAGE_RANGES)).build();

		// The smallest set besides high and low, offering only none and the two for-day behaviors,
		// with no temporary, directional or static choices.
		final ImmutableSet<FieldColoringBehavior> constantBehaviors =
			new ImmutableSet.Builder<FieldColoringBehavior>().addAll(EnumSet.of(
					FieldColoringBehavior.NONE,
					FieldColoringBehavior.NET_FOR_DAY,
					FieldColoringBehavior.NET_PLUS_FOR_DAY)).build();

		final ImmutableSet<FieldColoringBehavior> lastFieldBehaviors =
			new ImmutableSet.Builder<FieldColoringBehavior>().addAll(EnumSet.of(
				FieldColoringBehavior.NONE,
					FieldColoringBehavior.NET_FOR_DAY,
					FieldColoringBehavior.NET_FOR_DAY_TEMPORARY,
					FieldColoringBehavior.NET_PLUS_FOR_DAY,
					FieldColoringBehavior.NET_PLUS_FOR_DAY_TEMPORARY,
					FieldColoringBehavior.DIRECTIONAL,
					FieldColoringBehavior.DIRECTIONAL_TEMPORARY,
					FieldColoringBehavior.BREAK_HIGH_LOW,
					FieldColoringBehavior.STATICB1,
					FieldColoringBehavior.STATICB2,
					FieldColoringBehavior.STATICB3,
					FieldColoringBehavior.STATICB4,
					FieldColoringBehavior.STATICF1,
					FieldColoringBehavior.STATICF2,
					FieldColoringBehavior.STATICF3,
					FieldColoringBehavior.STATICF4))
			.build();

		final ImmutableSet<FieldColoringBehavior> symbolAndDescriptionBehaviors =
			new ImmutableSet.Builder<FieldColoringBehavior>().addAll(EnumSet.of(
				FieldColoringBehavior.NONE,
					FieldColoringBehavior.NET_FOR_DAY,
					FieldColoringBehavior.NET_PLUS_FOR_DAY,
					FieldColoringBehavior.BREAK_HIGH_LOW)).build();

		// High and low fields can only be left uncolored or use their own break behavior.
		final ImmutableSet<FieldColoringBehavior> highBehaviors =
			new ImmutableSet.Builder<FieldColoringBehavior>().addAll(EnumSet.of(
				FieldColoringBehavior.NONE,
					FieldColoringBehavior.BREAK_HIGH)).build();

		final ImmutableSet<FieldColoringBehavior> lowBehaviors =
			new ImmutableSet.Builder<FieldColoringBehavior>().addAll(EnumSet.of(
					FieldColoringBehavior.NONE,
					FieldColoringBehavior.BREAK_LOW)).build();

		// List order is the row order in the panel and the order in which behaviors are
		// snapshotted and saved.
		final Collection<RowComponentData> result = new ArrayList<>();

		// Every row gets two new comboboxes; rows share behavior sets but never components.
		result.add(new RowComponentData( FieldIDBundle.SYMBOL_STRING,      new JComboBox< String >(), new JComboBox< String >(), symbolAndDescriptionBehaviors ) );
		result.add(new RowComponentData( FieldIDBundle.STRATEGY_DESC_STRING,      new JComboBox< String >(), new JComboBox< String >(), symbolAndDescriptionBehaviors ) );
		result.add(new RowComponentData( FieldIDBundle.LAST_STRING,        new JComboBox< String >(), new JComboBox< String >(), lastFieldBehaviors ) );
		result.add(new RowComponentData( FieldIDBundle.LAST_PLUS_STRING,        new JComboBox< String >(), new JComboBox< String >(), lastFieldBehaviors ) );
		result.add(new RowComponentData( FieldIDBundle.HIGH_FIELD_STRING,      new JComboBox< String >(), new JComboBox< String >(), highBehaviors ) );
		result.add(new RowComponentData( FieldIDBundle.LOW_FIELD_STRING,       new JComboBox< String >(), new JComboBox< String >(), lowBehaviors ) );
		result.add(new RowComponentData( FieldIDBundle.LSIZE_STRING,       new JComboBox< String >(), new JComboBox< String >(), tickBehaviors ) );
		result.add(new RowComponentData( FieldIDBundle.FORMT_SIZE_STRING,  new JComboBox< String >(), new JComboBox< String >(), tickBehaviors ) );
		result.add(new RowComponentData( FieldIDBundle.NET_STRING,         new JComboBox< String >(), new JComboBox< String >(), tickBehaviors ) );
		result.add(new RowComponentData( FieldIDBundle.FORMT_NET_STRING,   new JComboBox< String >(), new JComboBox< String >(), tickBehaviors ) );
		result.add(new RowComponentData( FieldIDBundle.ASK_STRING,         new JComboBox< String >(), new JComboBox< String >(), tickBehaviors ) );
		result.add(new RowComponentData( FieldIDBundle.ASIZE_STRING,       new JComboBox< String >(), new JComboBox< String >(), tickBehaviors ) );
		result.add(new RowComponentData( FieldIDBundle.BID_STRING,         new JComboBox< String >(), new JComboBox< String >(), tickBehaviors ) );
		result.add(new RowComponentData( FieldIDBundle.BSIZE_STRING,       new JComboBox< String >(), new JComboBox< String >(), tickBehaviors ) );
		result.add(new RowComponentData( FieldIDBundle.RANGEPERCENT_STRING,    new JComboBox< String >(), new JComboBox< String >(), percentageRangeBehaviors ) );
		result.add(new RowComponentData( FieldIDBundle.NETOPEN_STRING,     new JComboBox< String >(), new JComboBox< String >(), tickBehaviors ) );
		result.add(new RowComponentData( FieldIDBundle.NETCHANGEPERCENT_STRING,  new JComboBox< String >(), new JComboBox< String >(), percentageValueBehaviors ) );
		result.add(new RowComponentData( FieldIDBundle.NETCHANGEPERCENTPLUS_STRING,  new JComboBox< String >(), new JComboBox< String >(), percentageValueBehaviors ) );
		result.add(new RowComponentData( FieldIDBundle.CHANGEOPPERCENT_STRING, new JComboBox< String >(), new JComboBox< String >(), percentageValueBehaviors ) );
		result.add(new RowComponentData( FieldIDBundle.VOLAVEPERCENT_STRING,   new JComboBox< String >(), new JComboBox< String >(), percentageRangeBehaviors ) );
		result.add(new RowComponentData( FieldIDBundle.VOLAVEPERCENTW_STRING,  new JComboBox< String >(), new JComboBox< String >(), percentageRangeBehaviors ) );

		/*
		 * Field 14201 is only added when it is defined.
		 */
		if (FieldIDList.get(14201) != null) {
			// The label comes from the field's own title so that the FieldIDList lookup in
			// initComponents finds it again.
			result.add(new RowComponentData(FieldIDList.get(14201).getTitle(),
			new JComboBox<String>(), new JComboBox<String>(),
					constantBehaviors));
		}

		return result;
	}


    @Override
    public void actionPerformed( final ActionEvent actionEvent )
	{
		// A null command is ignored; otherwise reset targets are tried first and then the apply
		// command.
		final String actionCommand = actionEvent.getActionCommand();

		if (actionCommand != null)
		{
		    final MyResetTarget resetTarget = MyResetTarget.fromString(actionCommand);
			if (resetTarget != null)
			{
				setBehaviorValues(resetTarget);
			}
			else if (actionCommand.equals(MDPrefsPanelFieldColoring.ACTION_APPLY))
			{
				// Save runs before the flag is set, so cancel only re-saves after at least one
				// apply has already written settings.
				save();
				wasApplied = true;	// lets cancel restore the prior settings
			}
		}
	}

	@Override
	public void propertyChange( final PropertyChangeEvent evt )
	{
		final Object source = evt.getSource();

		if( source == delayTextField )
		{
			// Keeps workingDelay in step with the delay field's committed value; this is the value
			// save later writes.
			workingDelay = ( Long ) delayTextField.getValue();
		}
	}


	/**
	 * Obtains the current behaviors relating to each row in the UI
	 */
	private ImmutableMap< String, FieldColoringBehavior> getPriorBehaviorMap()
	{
		final ImmutableMap.Builder<String,FieldColoringBehavior> builder = ImmutableMap.builder();

		for( final RowComponentData rowData : rowDataCollection )
		{	//background first
			// ImmutableMap.Builder rejects null values on put and duplicate keys on build. A field
			// listed twice, or a key with no stored behavior, therefore stops construction.
			String key = rowData.getBackgroundBehavior().getName();
			builder.put(key, FieldColoringDefaults.getColoringBehavior(key));
			key = rowData.getForegroundBehavior().getName();
			builder.put(key, FieldColoringDefaults.getColoringBehavior(key));
		}

		return builder.build();
	}

	/**
	 * Obtains the default behaviors relating to each row in the UI
	 */
	private ImmutableMap< String, FieldColoringBehavior> getDefaultBehaviorMap()
	{
		final ImmutableMap.Builder<String,FieldColoringBehavior> builder = ImmutableMap.builder();

		for( final RowComponentData rowData : rowDataCollection )
		{   //background first
			String key = rowData.getBackgroundBehavior().getName();
			// Mirrors getPriorBehaviorMap with default values, producing the same key set so
			// setBehaviorValues finds every combobox in either snapshot.
			builder.put(key, FieldColoringDefaults.getDefaultColoringBehavior(key));
			key = rowData.getForegroundBehavior().getName();
			builder.put(key, FieldColoringDefaults.getDefaultColoringBehavior(key));

		}

		return builder.build();
	}

	public void load()
	{
		// Reverts the panel to the construction snapshot without writing any settings.
		workingDelay = priorDelay;
		setBehaviorValues(MyResetTarget.PRIOR_STATE);
	}

    public boolean save()
	{
		for (final RowComponentData rowData : rowDataCollection)
		{	// background first
			JComboBox jcb = rowData.getBackgroundBehavior();
			String key = jcb.getName();
			// Converts the selected display name back to a behavior and stores it under the
			// combobox's settings key.
			FieldColoringBehavior coloringBehavior = FieldColoringBehavior.fromString( jcb.getSelectedItem().toString() );
			FieldColoringDefaults.setColoringBehavior(key, coloringBehavior);

			// now foreground
			jcb = rowData.getForegroundBehavior();
			key = jcb.getName();
			coloringBehavior = FieldColoringBehavior.fromString( jcb.getSelectedItem().toString() );
			FieldColoringDefaults.setColoringBehavior(key, coloringBehavior);
		}
		// Each value is handed to FieldColoringDefaults before saveToSettings, so the single
		// persist call at the end writes all of them together.
		FieldColoringDefaults.setFadeDelay(workingDelay);
		FieldColoringDefaults.setBreakHighLowColorDuration( ( Long ) colorDurationTextField.getValue() );
		FieldColoringDefaults.setOpeningTimeOffset((Long) timeOffsetTextField.getValue());

		FieldColoringDefaults.saveToSettings();

		/*
		 * broadcast a SettingsEvent so listeners pick up the new coloring settings
		 */
		final SettingsData settingsData = new SettingsData(25, "dataFieldColoring");
		final SettingsEvent event = new SettingsEvent(this, 7, settingsData);
		EventRegistry.postEvent( SettingsEvent.class.getSimpleName(), event );
		
		QuoteTableCellRenderer.fireRepaint();

		// Returns true on every path that completes.
		return true;
	}

	public void cancel()
	{
		// Without an earlier apply nothing has been written, so there is nothing to undo.
		if ( wasApplied )       // restore prior if apply triggered save
		{
			// Puts the construction snapshot back on screen, then saves it, which also
			// rebroadcasts and repaints.
			setBehaviorValues( MyResetTarget.PRIOR_STATE );
			save();
		}
	}

	/**
	 * Holder class for row panel components
	 * 
	 * Each row has a field label and a foreground and background
	 * behavior combobox, plus the set of behaviors allowed for the field.
	 */
	private static final class RowComponentData
	{
		///////////////////
		// instance Data //
		///////////////////

		private final String					label;

		/**
		 * Raw combobox type; its items are behavior names and its component name is the settings
		 * key assigned in initComponents.
		 */
		private final JComboBox		foregroundBehavior;
		private final JComboBox			backgroundBehavior;
		/**
		 * The allowed behaviors for this field; the same set object is shared by every row created
		 * with it.
		 */
		private final Set<FieldColoringBehavior>	behaviors;

		//////////////////////////////
		// instance Accessor Method //
		//////////////////////////////

		String getLabel()
		{
			return label;
		}

		JComboBox getForegroundBehavior()
		{
			return foregroundBehavior;
		}

		JComboBox getBackgroundBehavior()
		{
			return backgroundBehavior;
		}

		Set<FieldColoringBehavior> getBehaviors()
		{
			return behaviors;
		}

		//////////////////////////
		// instance Constructor //
		//////////////////////////

		RowComponentData(
		final String incomingLabel,
			final JComboBox incomingForegroundBehavior,
			final JComboBox incomingBackgroundBehavior,
			final Set<FieldColoringBehavior> incomingBehaviors )
		{
			// Stores the given references as-is; the comboboxes are filled and named later by
			// initComponents.
			label = incomingLabel;
			foregroundBehavior = incomingForegroundBehavior;
			backgroundBehavior = incomingBackgroundBehavior;
			behaviors = incomingBehaviors;
		}
	}

	private JPanel createBreakHighLowPanel()
	{

		final JLabel colorDurationLabel = new JLabel( "Coloring Duration (milliseconds)" );

		colorDurationTextField.setColumns(6);
        colorDurationTextField.setHorizontalAlignment(JTextField.TRAILING);
        // Starts from the current stored duration; setBehaviorValues later overwrites it with the
        // prior or default value.
        colorDurationTextField.setValue(FieldColoringDefaults.getBreakHighLowColorDuration());

        JPanel topPanel = new JPanel( new FormLayout( "default, 5px, default", "default" ) );

        topPanel.add( colorDurationLabel, cell.xy( 1, 1 ) );
        topPanel.add( colorDurationTextField, cell.xy( 3, 1 ) );


        final JLabel enableColoringLabel1 = new JLabel( "Enable Coloring" );

        final JLabel enableColoringLabel2 = new JLabel( "minutes after the OpenTime" );

		timeOffsetTextField.setColumns(4);
		timeOffsetTextField.setHorizontalAlignment(JTextField.TRAILING);
		// The offset is entered in minutes, per the surrounding labels, and is read back
		// unconverted by save.
		timeOffsetTextField.setValue(FieldColoringDefaults.getOpeningTimeOffset());

        JPanel bottomPanel = new JPanel( new FormLayout( "default, 5px, default, 5px, default", "default" ) );

        bottomPanel.add( enableColoringLabel1, cell.xy( 1, 1 ) );
        bottomPanel.add( timeOffsetTextField, cell.xy( 3, 1 ) );
        bottomPanel.add( enableColoringLabel2, cell.xy( 5, 1 ) );

        // Grow margins on both sides center the two stacked sub-panels inside the titled border.
        JPanel panel = new JPanel( new FormLayout( "10px:grow, fill:default, 10px:grow", "2px, default, 2px, default, 2px" ) );

        panel.add(topPanel,    cell.xy( 2, 2 ) );
        panel.add(bottomPanel, cell.xy( 2, 4 ) );

        panel.setBorder( ViewUtil.getTitleBorder( "Break High / Low Settings" ) );

        return panel;
	}


}
