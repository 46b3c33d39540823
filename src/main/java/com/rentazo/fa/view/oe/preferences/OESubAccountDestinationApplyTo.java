/*
 * A modal dialog that copies chosen sub-account settings from one destination onto other
 * destinations. The left column offers two settings as checkboxes, each showing the source's
 * current value. The right column lists every destination except the source. Apply checks that at
 * least one setting and one destination are ticked, asks for confirmation, then writes the
 * source's values into each ticked destination object in place and closes. The checkbox wrappers
 * are built during layout into two lists, which the select-all boxes, the apply loop and dispose
 * all walk.
 */
package com.rentazo.fa.view.oe.preferences;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.fa.data.oe.SubAccount;
import com.rentazo.fa.data.oe.SubAccountDestination;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.fa.view.laf.LAFSettings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Holds no result of its own; its only effect is the in-place changes that applyAction makes to
 * the destination objects it was given.
 */
public class OESubAccountDestinationApplyTo extends JDialog
{
	/**
	 * One instance serves every add call in the dialog; each xy call sets the coordinates just
	 * before the component is added with them.
	 */
	private CellConstraints cell = new CellConstraints();
	
	private JButton applyButton = new JButton(APPLY_BUTTON);
	private JButton cancelButton = new JButton(CANCEL_BUTTON);
	
	/**
	 * Filled once by initPropertyPanel, in the order returned by PropertyFactory, and emptied by
	 * dispose.
	 */
	private List<PropertyCheckBox> propertyCheckboxList = new ArrayList<PropertyCheckBox>();
	/**
	 * Holds one wrapper per destination other than the source, in the order of allDests.
	 */
	private List<DestCheckBox> destCheckboxList = new ArrayList<DestCheckBox>();
	

	private JCheckBox toggleAllPropertiesCheckbox = new JCheckBox(SELECT_ALL_PROPS);
	private JCheckBox toggleAllDestsCheckbox = new JCheckBox(SELECT_ALL_DESTS);

	/**
	 * Read for the prompt text, for the value shown beside each setting, and as the source of
	 * every copied value; it is never changed here.
	 */
	private SubAccountDestination sourceDest = null;
	/**
	 * Includes the source destination, which initDestListPanel skips by equals.
	 */
	private List<SubAccountDestination> allDests = null;
	
	/**
	 * These two keys link the PropertyFactory entries to the branches in getRightComponent and
	 * applyAction; an entry with any other key would be listed but would copy nothing.
	 */
	private static final String PROPERTY_SUB_ACCOUNT_LIST = "subAccountList";
	private static final String PROPERTY_DEF_SUB_ACCOUNT = "defaultSubAccount";

	private static final String APPLY_BUTTON = "  Apply  ";
	private static final String CANCEL_BUTTON = " Cancel ";
	private static final String SELECT_ALL_DESTS = "Select  ALL  Destinations";
	private static final String SELECT_ALL_PROPS = "Select  ALL  Settings";
	private static final String SELECT_DESTINATIONS_HEADER = "Select Destinations";
	private static final String SELECT_SETTINGS_HEADER = "Select Settings";
	private static final String SELECT_DESTS_ERROR = "Please select one or more Destinations";
	private static final String SELECT_SETTINGS_ERROR = "Please select one or more Settings that you want to apply.";
	/**
	 * Shown beside the default-sub-account setting when the source does not override the exchange
	 * default.
	 */
	private static final String EXCHANGE_DEFAULTS = "[ exchange default ]";
	private static final String APPLY_PROMPT_1 = "Apply the selected";
	/**
	 * Used as the middle word of the prompt when there is no source name, giving "Apply the
	 * selected exchange settings to other selected Destinations".
	 */
	private static final String APPLY_PROMPT_2 = "exchange";
	private static final String APPLY_PROMPT_3 = "settings to other selected Destinations";
	private static final String CONFIRM_TITLE = "Confirm";
	private static final String CONFIRM_PROMPT
		= "The selected settings will be applied to"
		+ " the selected destinations."
		+ "\n"
		+ "\n"
		+ "Are you sure you want to continue?"
		+ "\n ";

	
	// --------------------------------------------------------------------------------

	public static void invokeApplyToDialog( Window parent, SubAccountDestination sourceDest, List<SubAccountDestination> allDests )
	{
		// The dialog is modal, so setVisible(true) blocks the caller until Apply or Cancel hides
		// and disposes it.
		OESubAccountDestinationApplyTo dialog = new OESubAccountDestinationApplyTo( parent, sourceDest, allDests );
		ViewUtil.centerOnParent( parent, dialog );
		dialog.setVisible( true );
	}

	// --------------------------------------------------------------------------------
	
	public OESubAccountDestinationApplyTo( Window parent, SubAccountDestination sourceDest, List<SubAccountDestination> allDests )
	{
		// DISPOSE_ON_CLOSE makes closing the window run the overridden dispose, so wrapper
		// listeners are released on every exit path.
		super( parent, Dialog.ModalityType.DOCUMENT_MODAL );
		setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );

		this.sourceDest = sourceDest;
		this.allDests = allDests;

		// The content must exist before pack, because pack sizes the window from the preferred
		// sizes of what it holds.
		initLayout();
		pack();
		
		// pack a second time once pending events have been processed
		SwingUtilities.invokeLater( new Runnable() {
			public void run()
			{
				pack();
			}
		} );
	}

	// --------------------------------------------------------------------------------

	public void dispose()
	{
		// Apply and Cancel both hide the dialog before calling this, and it hides again; the lists
		// are cleared, so a repeated call loops over nothing before reaching super.dispose.
		setVisible( false );

		for( PropertyCheckBox pcheckbox : propertyCheckboxList )
		{
			pcheckbox.dispose();
		}

		for( DestCheckBox excheckbox : destCheckboxList )
		{
			excheckbox.dispose();
		}

		propertyCheckboxList.clear();
		destCheckboxList.clear();
		super.dispose();
	}

	// --------------------------------------------------------------------------------
	
	private void initLayout()
	{
		// Building the property panel fills propertyCheckboxList, and building the destination
		// panel fills destCheckboxList; both must happen before any button can be clicked.
		JPanel promptPanel = initPromptPanel();
		JPanel propertyPanel = initPropertyPanel();
		JPanel destPanel = initDestListPanel();
		JPanel buttonPanel = initButtonPanel();

		// Grouping columns 1 and 3 gives both halves the same width, so the size set on the
		// destination box also sets the width of the settings box.
		FormLayout selectLayout = new FormLayout( "fill:default:grow, 10px, fill:default:grow", "fill:default:grow" );
		selectLayout.addGroupedColumn( 1 );
		selectLayout.addGroupedColumn( 3 );
		JPanel selectPanel = new JPanel( selectLayout );
		selectPanel.add( propertyPanel, cell.xy( 1, 1 ) );
		selectPanel.add( destPanel, cell.xy( 3, 1 ) );
		
		JPanel mainPanel = new JPanel( new FormLayout( "10px, fill:default:grow, 10px", "5px, default, 10px, fill:default:grow, 5px" ) );
		mainPanel.add( promptPanel, cell.xy( 2, 2 ) );
		mainPanel.add( selectPanel, cell.xy( 2, 4 ) );

		getContentPane().setLayout( new BorderLayout() );
		getContentPane().add( mainPanel, BorderLayout.CENTER );
		getContentPane().add( buttonPanel, BorderLayout.SOUTH );

		View.changeFontStatic( getContentPane(), LAFSettings.getDialogFont() );
	}

	// --------------------------------------------------------------------------------

	private JPanel initPromptPanel()
	{
		// A null source, or a source whose display string is null, falls back to the word
		// "exchange".
		String sourceName = null;
		if( sourceDest != null )
		{
			sourceName = sourceDest.getDestinationDisplayString();
		}
		if( sourceName == null )
		{
			sourceName = APPLY_PROMPT_2;
		}
		
		NLabel promptLabel1 = new NLabel( APPLY_PROMPT_1);
		NLabel promptLabel2 = new NLabel( sourceName );
		NLabel promptLabel3 = new NLabel( APPLY_PROMPT_3 );
		promptLabel1.setFontStyle( Font.BOLD, 1 );
		promptLabel2.setFontStyle( Font.BOLD, 1 );
		promptLabel3.setFontStyle( Font.BOLD, 1 );
		promptLabel2.setForeground( LAFSettings.getReadOnlyLabelColor() );
		
		JPanel panel = new JPanel( new FormLayout( "10px, default, 4dlu, default, 4dlu, default, 10px:grow", "5px, default, 5px" ) );
		panel.add( promptLabel1, cell.xy( 2, 2 ) );
		panel.add( promptLabel2, cell.xy( 4, 2 ) );
		panel.add( promptLabel3, cell.xy( 6, 2 ) );
		
		return panel;
	}

	// --------------------------------------------------------------------------------

	private JPanel initButtonPanel()
	{
		// The dialog closes only when applyAction returns true; a validation message or a "No"
		// answer leaves it open with every tick kept.
		applyButton.addActionListener( new ActionListener(){
			public void actionPerformed( ActionEvent e )
			{
				if( applyAction() )
				{
					setVisible( false );
					dispose();
				}
			} } );

		// Destinations are changed only inside applyAction, so cancelling leaves every one of them
		// as it was.
		cancelButton.addActionListener( new ActionListener(){
			public void actionPerformed( ActionEvent e )
			{
				setVisible( false );
				dispose();
			} } );
		
		// The growing first column pushes both buttons to the right edge.
		LAFButtonbarPanel buttonPanel = new LAFButtonbarPanel( new FormLayout( "10px:grow, default, 10px, default, 10px", "5px, default, 5px" ) );

		buttonPanel.add( applyButton, cell.xy( 2, 2 ) );
		buttonPanel.add( cancelButton, cell.xy( 4, 2 ) );

		return buttonPanel;
	}
	
	// --------------------------------------------------------------------------------

	private JPanel initPropertyPanel()
	{
		initCheckbox( toggleAllPropertiesCheckbox );
		// Pushes the select-all state to each row through setSelected, which also recolors the
		// row; ticking a single row leaves this box unchanged.
		toggleAllPropertiesCheckbox.addActionListener( new ActionListener(){
			public void actionPerformed( ActionEvent e )
			{
				boolean selected = toggleAllPropertiesCheckbox.isSelected();
				for( PropertyCheckBox pcheckbox : propertyCheckboxList )
				{
					pcheckbox.setSelected( selected );
				}
			} } );

		JPanel selectAllPanel = new JPanel( new FormLayout( "10px, left:default:grow, 10px", "2px, default, 2px" ) );
		selectAllPanel.add( toggleAllPropertiesCheckbox, cell.xy( 2, 2 ) );
		selectAllPanel.setBorder( BorderFactory.createMatteBorder( 0, 0, 1, 0, LAFSettings.getWindowBorderColor() ) );

		// Each call builds new PropertyInfo objects, so each wrapper may dispose the one it holds.
		List<PropertyInfo> propertyList = PropertyFactory.getProperties();

		int row = 0;
		// The layout starts with a 5px padding row. Each appended row's index equals the row
		// count, so the first setting lands in row 2, the second in row 3, and the closing 5px row
		// becomes row 4.
		FormLayout layout = new FormLayout( "30px, fill:default:grow, 10px", "5px" );
		JPanel checkboxPanel = new JPanel( layout );
		for( PropertyInfo property : propertyList )
		{
			PropertyCheckBox pcheckbox = new PropertyCheckBox( property );
			propertyCheckboxList.add( pcheckbox );
			layout.appendRow( RowSpec.decode( "default" ) );
			row = layout.getRowCount();
			checkboxPanel.add( pcheckbox.getComponent(), cell.xy( 2, row ) );
		}
		layout.appendRow( RowSpec.decode( "5px" ) );

		
		JScrollPane scrollpane = new JScrollPane( checkboxPanel );
		scrollpane.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED );
		// With horizontal scrolling turned off, row width comes from the panel's preferred width.
		scrollpane.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
		scrollpane.setBorder( BorderFactory.createEmptyBorder() );

		JPanel borderPanel = new JPanel( new BorderLayout() );
		borderPanel.setBorder( ViewDefaults.getTitleBorder( null ) );
		borderPanel.add( selectAllPanel, BorderLayout.NORTH );
		borderPanel.add( scrollpane, BorderLayout.CENTER );

		NLabel headerLabel = new NLabel( SELECT_SETTINGS_HEADER );
		headerLabel.setFontStyle( Font.BOLD, 1 );

		JPanel panel = new JPanel( new FormLayout( "fill:default:grow", "3px, default, 5px, fill:default:grow, 5px" ) );
		panel.add( headerLabel, cell.xy( 1, 2, "C,C" ) );
		panel.add( borderPanel, cell.xy( 1, 4 ) );

		// Starts unticked, matching the rows, which are created unticked.
		toggleAllPropertiesCheckbox.setSelected( false );
		
		return panel;
	}

	// --------------------------------------------------------------------------------

	private JPanel initDestListPanel()
	{
		initCheckbox( toggleAllDestsCheckbox );
		toggleAllDestsCheckbox.addActionListener( new ActionListener(){
			public void actionPerformed( ActionEvent e )
			{
				boolean selected = toggleAllDestsCheckbox.isSelected();
				for( DestCheckBox destCheckbox : destCheckboxList )
				{
					destCheckbox.setSelected( selected );
				}
			} } );

		JPanel selectAllPanel = new JPanel( new FormLayout( "10px, left:default:grow, 10px", "2px, default, 2px" ) );
		selectAllPanel.add( toggleAllDestsCheckbox, cell.xy( 2, 2 ) );
		selectAllPanel.setBorder( BorderFactory.createMatteBorder( 0, 0, 1, 0, LAFSettings.getWindowBorderColor() ) );
		
		int row = 0;
		FormLayout layout = new FormLayout( "30px, fill:default:grow, 10px", "5px" );
		JPanel destListPanel = new JPanel( layout );
		// When allDests holds only the source, no rows are built and Apply always stops at the
		// destination message.
		for( SubAccountDestination dest : allDests )
		{
			if( dest.equals( sourceDest ) ) {
				continue;
			}

			DestCheckBox destCheckbox = new DestCheckBox( dest );
			destCheckboxList.add( destCheckbox );
			JComponent comp = destCheckbox.getComponent();

			layout.appendRow( RowSpec.decode( "default" ) );
			row = layout.getRowCount();
			destListPanel.add( comp, cell.xy( 2, row ) );
		}
		layout.appendRow( RowSpec.decode( "5px" ) );

		// The dialog font is applied before the rows are measured, so the sizes below match how
		// the rows will be drawn.
		View.changeFontStatic( destListPanel, LAFSettings.getDialogFont() );

		// Finds the widest and tallest row; with no rows both stay 0, giving a 50px-wide box of
		// zero preferred height.
		int maxWidth = 0;
		int maxHeight = 0;
		for( DestCheckBox destCheckbox : destCheckboxList )
		{
			JComponent comp = destCheckbox.getComponent();
			Dimension dim = comp.getPreferredSize();
			if( dim.width > maxWidth ) {
				maxWidth = dim.width;
			}
			if( dim.height > maxHeight ) {
				maxHeight = dim.height;
			}
		}
		
		// Two extra rows are added to the row count, capped at 20 rows. For example, 5 rows 20px
		// tall give count 7 and a 140px box; 30 rows give count 20 and 400px, and the remaining
		// rows scroll.
		int count = destCheckboxList.size() + 2;
		if( count > 20 ) {
			count = 20;
		}
		int prefHeight = maxHeight * count;
		int prefWidth = maxWidth + 50;
		
		JScrollPane scrollpane = new JScrollPane( destListPanel );
		scrollpane.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED );
		scrollpane.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
		scrollpane.setBorder( BorderFactory.createEmptyBorder() );

		JPanel borderPanel = new JPanel( new BorderLayout() );
		borderPanel.setBorder( ViewDefaults.getTitleBorder( null ) );
		borderPanel.add( selectAllPanel, BorderLayout.NORTH );
		borderPanel.add( scrollpane, BorderLayout.CENTER );
		// The fixed preferred size replaces the natural height of the list, so long lists scroll
		// instead of stretching the dialog.
		borderPanel.setPreferredSize( new Dimension( prefWidth, prefHeight ) );
		
		NLabel headerLabel = new NLabel( SELECT_DESTINATIONS_HEADER );
		headerLabel.setFontStyle( Font.BOLD, 1 );

		JPanel panel = new JPanel( new FormLayout( "fill:default:grow", "3px, default, 5px, fill:default:grow, 5px" ) );
		panel.add( headerLabel, cell.xy( 1, 2, "C,C" ) );
		panel.add( borderPanel, cell.xy( 1, 4 ) );

		return panel;
	}

	// --------------------------------------------------------------------------------

	private boolean isSettingSelected()
	{
		// Returns true at the first ticked row; an empty list returns false.
		for( PropertyCheckBox pcheckbox : propertyCheckboxList )
		{
			if( pcheckbox.isSelected() )
			{
				return true;
			}
		}
		return false;
	}

	// --------------------------------------------------------------------------------

	private boolean isDestinationSelected()
	{
		for( DestCheckBox excheckbox : destCheckboxList )
		{
			if( excheckbox.isSelected() )
			{
				return true;
			}
		}
		return false;
	}

	// --------------------------------------------------------------------------------

	private boolean applyAction()
	{
		// The button sits in this dialog, so message boxes are centered on it rather than on the
		// original parent.
		Window parent = SwingUtilities.windowForComponent( applyButton );

		// Settings are checked before destinations, so a click with neither ticked shows only the
		// settings message.
		if( !isSettingSelected() )
		{
			JOptionPane.showMessageDialog( parent, SELECT_SETTINGS_ERROR );
			return false;
		}
		
		if( !isDestinationSelected() )
		{
			JOptionPane.showMessageDialog( parent, SELECT_DESTS_ERROR );
			return false;
		}

		boolean confirmed = false;
		// Closing the confirm box returns CLOSED_OPTION, which falls through like No and keeps the
		// dialog open.
		int selection = JOptionPane.showConfirmDialog( parent, CONFIRM_PROMPT, CONFIRM_TITLE, JOptionPane.YES_NO_OPTION );
		if( selection == JOptionPane.YES_OPTION )
		{
			confirmed = true;
		}
		if( !confirmed )
		{
			return false;
		}

		// For every ticked destination and every ticked setting, the source's value is written
		// straight into that destination object; nothing is saved or returned here beyond the true
		// that closes the dialog.
		for( DestCheckBox destCheckbox : destCheckboxList )
		{
			if( !destCheckbox.isSelected() )
			{
				continue;
			}
			
			SubAccountDestination otherDest = destCheckbox.getSubAccountDest();
			
			for( PropertyCheckBox pcheckbox : propertyCheckboxList )
			{
				if( !pcheckbox.isSelected() )
				{
					continue;
				}

				String key = pcheckbox.getPropertyKey();
				if( PROPERTY_SUB_ACCOUNT_LIST.equals( key ) )
				{
					// In all-sub-accounts mode the target's selected list is cleared to null;
					// otherwise the target is switched to selected mode and given the list
					// returned by the source.
					if( sourceDest.isUseAllSubAccounts() )
					{
						otherDest.setUseAllSubAccounts();
						otherDest.setSelectedSubAccounts( null );
					}
					else {
						otherDest.setUseSelectedSubAccounts();
						otherDest.setSelectedSubAccounts( sourceDest.getSelectedSubAccounts() );
					}
				}
				else if( PROPERTY_DEF_SUB_ACCOUNT.equals( key ) )
				{
					// The override flag and the default sub account are copied together, so the
					// default is copied even when the flag is false.
					otherDest.setOverrideExchangeDefaultSubAccount( sourceDest.isOverrideExchangeDefaultSubAccount() );
					otherDest.setDefaultSubAccount( sourceDest.getDefaultSubAccount() );
				}
			}
		}
		
		return true;
	}
	
	// --------------------------------------------------------------------------------

	private static void initCheckbox( JCheckBox checkbox )
	{
		// Used for the two select-all boxes and for every row checkbox, so all of them share the
		// same gap and margin.
		checkbox.setIconTextGap( 10 );
		NSwingUtils.setMargin( checkbox, new Insets( 1, 2, 1, 2 ) );
	}
	
	// ================================================================================
	
	private abstract class CheckBoxPanel
		implements ActionListener
	{
		/**
		 * Base for one selectable row. It owns a checkbox, an optional component on the right, and
		 * a panel whose colors follow the tick; it listens to its own checkbox for user clicks.
		 */
		protected JPanel panel = null;
		protected JCheckBox checkbox = null;
		/**
		 * Captured before any recoloring, so unticking restores the look-and-feel foreground
		 * instead of a highlight color.
		 */
		private Color origFg = null;

		// --------------------------------------------------------------------------------
		
		public CheckBoxPanel()
		{
		}

		// --------------------------------------------------------------------------------

		protected void initPanel()
		{
			// Both hooks are called from initPanel, so a subclass must set its own fields first;
			// for this reason the constructor is empty and subclasses call initPanel themselves.
			JComponent rightComp = getRightComponent();
			String text = getCheckBoxText();
			
			checkbox = new JCheckBox( text );
			checkbox.addActionListener( this );
			initCheckbox( checkbox );
			origFg = checkbox.getForeground();
			checkbox.setOpaque( false );
			
			if( rightComp != null )
			{
				// A JPanel on the right, such as the sub-account name list, is top-aligned so its
				// first name lines up with the checkbox; a single label is centered.
				if( rightComp instanceof JPanel )
				{
					panel = new JPanel( new FormLayout( "fill:default:grow, 15dlu, right:default, 5px", "top:default" ) );
				}
				else {
					panel = new JPanel( new FormLayout( "fill:default:grow, 15dlu, right:default, 5px", "default" ) );
				}
				panel.add( checkbox, cell.xy( 1, 1 ) );
				panel.add( rightComp, cell.xy( 3, 1 ) );
			}
			else {
				panel = new JPanel( new FormLayout( "fill:default:grow, 5px", "default" ) );
				panel.add( checkbox, cell.xy( 1, 1 ) );
			}

			// Gives each new row the unticked colors.
			updateColors();
		}
		
		// --------------------------------------------------------------------------------

		protected abstract String getCheckBoxText();

		// --------------------------------------------------------------------------------
		
		protected JComponent getRightComponent()
		{
			return null;
		}

		// --------------------------------------------------------------------------------

		public void dispose()
		{
			// After dispose, checkbox and panel are null, so setSelected, isSelected and
			// getComponent must not be used on this wrapper.
			if( checkbox != null ) {
				checkbox.removeActionListener( this );
			}
			panel = null;
			checkbox = null;
			origFg = null;
		}
		
		// --------------------------------------------------------------------------------
		
		public JComponent getComponent()
		{
			return panel;
		}

		// --------------------------------------------------------------------------------
		
		public void setSelected( boolean select )
		{
			// A programmatic setSelected fires no ActionEvent, so the colors are updated here
			// directly rather than through actionPerformed.
			checkbox.setSelected( select );
			updateColors();
		}

		// --------------------------------------------------------------------------------
		
		public boolean isSelected()
		{
			return checkbox.isSelected();
		}

		// --------------------------------------------------------------------------------
		
		private void updateColors()
		{
			// A ticked row becomes opaque so its highlight background paints; an unticked row
			// turns transparent again and shows the panel behind it.
			if( checkbox.isSelected() )
			{
				checkbox.setForeground( LAFSettings.getSelectedTextFgColor() );
				updateLabelColorsTraverse( panel, true );
				panel.setBackground( LAFSettings.getSelectedTextBgColor() );
				panel.setOpaque( true );
			}
			else {
				if( origFg != null )
				{
					checkbox.setForeground( origFg );
				}
				updateLabelColorsTraverse( panel, false );
				panel.setBackground( LAFSettings.getPanelBgColor() );
				panel.setOpaque( false );
			}
		}
		
		// --------------------------------------------------------------------------------
		
		private void updateLabelColorsTraverse( Component component, boolean isSelected )
		{
			// Recurses only into JPanels and recolors only JLabels; the checkbox is not a JLabel,
			// so updateColors sets its color separately.
			if( component == null ) {
				return;
			}
			
			if( component instanceof JLabel )
			{
				if( isSelected ) {
					component.setForeground( LAFSettings.getSelectedTextFgColor() );
				}
				else {
					component.setForeground( LAFSettings.getLabelFgColor() );
				}
			}
			else if( component instanceof JPanel )
			{
				Component[] components = ((Container)component).getComponents();
				for( int i = 0; i < components.length; i++ )
				{
					updateLabelColorsTraverse( components[i], isSelected );
				}
			}
		}
		
		// --------------------------------------------------------------------------------
		
		public void actionPerformed( ActionEvent e )
		{
			// Runs on a user click of the row's own checkbox.
			updateColors();
		}
	}
	
	// ================================================================================
	
	private final class DestCheckBox
		extends CheckBoxPanel
	{
		/**
		 * One destination row; the wrapped destination is the object applyAction writes into.
		 */
		private SubAccountDestination subAccountDest = null;
		
		public DestCheckBox( SubAccountDestination subAccountDest )
		{
			this.subAccountDest = subAccountDest;
			initPanel();
		}

		public void dispose()
		{
			super.dispose();
			subAccountDest = null;
		}
		
		public SubAccountDestination getSubAccountDest()
		{
			return subAccountDest;
		}

		protected String getCheckBoxText()
		{
			// The row is labeled with the destination's display string, the same text used for the
			// source in the prompt.
			return subAccountDest.getDestinationDisplayString();
		}

		protected JComponent getRightComponent()
		{
			return null;
		}
	}

	// ================================================================================
	
	private final class PropertyCheckBox
		extends CheckBoxPanel
	{
		/**
		 * One setting row; its key selects the copy branch in applyAction, and its right component
		 * previews the source's value.
		 */
		private PropertyInfo property = null;
		
		public PropertyCheckBox( PropertyInfo property )
		{
			this.property = property;
			initPanel();
			// Called after initPanel, because that is where the checkbox is created.
			checkbox.setName( property.getFieldName() );
		}

		public void dispose()
		{
			super.dispose();
			if( property != null ) {
				// Each wrapper holds its own PropertyInfo from a fresh getProperties list, so
				// disposing it affects no other row.
				property.dispose();
			}
			property = null;
		}

		public String getPropertyKey()
		{
			return property.getKey();
		}

		protected String getCheckBoxText()
		{
			return property.getLabel();
		}

		protected JComponent getRightComponent()
		{
			// Runs during initPanel and reads the outer source, which the dialog constructor
			// assigned before layout began. The sub-account row shows a list of names in selected
			// mode and a display string otherwise. The default row shows the sub account's name
			// when the source overrides the exchange default, and the exchange-default text when
			// it does not. With no source, both rows show an empty label.
			String value = null;
			if( sourceDest != null )
			{
				if( PROPERTY_SUB_ACCOUNT_LIST.equals( property.getKey() ) )
				{
					if( sourceDest.isUseSelectedSubAccounts() )
					{
						return getSubAccountListPanel();
					}
					value = sourceDest.getSubAccountsDisplayString();
				}
				else if( PROPERTY_DEF_SUB_ACCOUNT.equals( property.getKey() ) )
				{
					if( sourceDest.isOverrideExchangeDefaultSubAccount() )
					{
						SubAccount subAccount = sourceDest.getDefaultSubAccount();
						value = subAccount.getDisplayName();
					}
					else {
						value = EXCHANGE_DEFAULTS;
					}
				}
			}
			// A null value becomes an empty string, so the label always gets text.
			if( value == null )
			{
				value = "";
			}
			if( value.length() == 0 ) {
				value = "";
			}
			
			JLabel valueLabel = new JLabel( value );
			return valueLabel;
		}

		private JComponent getSubAccountListPanel()
		{
			// One right-aligned column with a 2px top row, one row per sub-account name, and a 6px
			// bottom row; a null list leaves only the two padding rows.
			FormLayout layout = new FormLayout( "right:default" );
			JPanel panel = new JPanel( layout );

			layout.appendRow( RowSpec.decode( "2px" ) );
			List<SubAccount> list = sourceDest.getSelectedSubAccounts();
			if( list != null ) {
				for( SubAccount subAccount : list )
				{
					String name = subAccount.getDisplayName();
					layout.appendRow( RowSpec.decode( "default" ) );
					panel.add( new JLabel( name ), cell.xy( 1, layout.getRowCount() ) );
				}
			}
			layout.appendRow( RowSpec.decode( "6px" ) );
			// Transparent so the row highlight shows through; being a JPanel, it also lets
			// updateLabelColorsTraverse recolor each name label.
			panel.setOpaque( false );
			panel.setBackground( new Color( 0, 0, 0, 0 ) );
			
			return panel;
		}
	}

	// ================================================================================
	
	private static final class PropertyInfo
	{
		/**
		 * The key is matched in applyAction and getRightComponent, the label becomes the checkbox
		 * text, and fieldName becomes the checkbox's component name.
		 */
		private String key = null;
		private String label = null;
		private String fieldName = null;
		
		public PropertyInfo( String key, String label, String fieldName )
		{
			this.key = key;
			this.label = label;
			this.fieldName = fieldName;
		}

		public void dispose()
		{
			key = null;
			label = null;
			fieldName = null;
		}
		
		public String getKey() { return key; }
		public String getLabel() { return label; }
		public String getFieldName() { return fieldName; }
	}
	
	// ================================================================================
	
	private static final class PropertyFactory
	{
		public static List<PropertyInfo> getProperties()
		{
			// The order of the entries here sets the order of the setting rows.
			List<PropertyInfo> propList= new ArrayList<PropertyInfo>();

			propList.add( new PropertyInfo( PROPERTY_SUB_ACCOUNT_LIST, "Available Sub Accounts", "field.subAccountList" ) );
			propList.add( new PropertyInfo( PROPERTY_DEF_SUB_ACCOUNT, "Default Sub Account", "field.defaultSubAccount" ) );
			
			return propList;
		}
	}
}
