/*
 * Provides one editable leg of a strategy as a Swing panel: a trigger that compares a symbol's
 * data field against either a second symbol and field or constant values, plus an order action set
 * up in a separate dialog. setStrategy loads a COStrategy's first trigger and first action into
 * the controls. getStrategy checks the controls and builds a fresh COStrategy from them, throwing
 * IllegalArgumentException with a leg-numbered message on bad input. The type combo switches a
 * shared field panel between a field layout and a constant layout, and item listeners keep the
 * second-condition combo's choices in step with the first. Static helpers build an action's order
 * messages from its plugin, check them and render them as text.
 */
package com.rentazo.fa.view.cos;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.cos.COSAction;
import com.rentazo.fa.data.cos.COSModel;
import com.rentazo.fa.data.cos.COSTrigger;
import com.rentazo.fa.data.cos.COStrategy;
import com.rentazo.fa.data.cos.COStrategyElement;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.NeoPluginDescription;
import com.rentazo.fa.data.plugin.NeoPluginNamedList;
import com.rentazo.fa.data.plugin.NeoPluginNamedListCollection;
import com.rentazo.fa.data.plugin.action.MultiAction;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.OrderAction;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.action.PriceTypes;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Owned by a COSMultiLegStrategyPanel, which supplies the ECI flag read once in the constructor,
 * the leg list, and the save and create buttons this panel enables or disables.
 */
class COSCreateLegPanel extends JPanel {

	/**
	 * Two-value typesafe enumeration of the leg's condition kind; the private constructor makes
	 * FIELD and CONSTANT the only instances, so updateFieldPanel can compare them with ==.
	 */
	static class Type
	{
		private final String name;
		
		private Type( String name ) {
			this.name = name;
		}
		
		public String toString() {
			return name;
		}
		
		public static final Type FIELD = new Type("FIELD");
		public static final Type CONSTANT = new Type("CONSTANT");
	};
	
	/**
	 * Set by the type combo's listener; getStrategy reads the combo text itself rather than this
	 * field.
	 */
	Type type = Type.CONSTANT;
	
	/**
	 * the resource handler that should be used to get all string data
	 */
	private static ResourceHandler theStringBundle =
			ResourceManager.getResourceHandler( "com.rentazo.fa.resources.lang.IdeaLinkBundle",
					IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier( ) );
	
	/**
	 * Resolved once when the class loads; the type combo's items are these exact strings, so
	 * equals() against them tells which type is selected.
	 */
	private static final String FIELD_TYPE_LABEL = theStringBundle.getString("COSCLP_FieldLabel" ); 
	private static final String CONSTANT_TYPE_LABEL = theStringBundle.getString("COSCLP_ConstantLabel" );
	private static final String ACTIVE_LABEL = theStringBundle.getString("COSCLP_ActiveLabel" );
	private static final String CONFIG_LABEL = theStringBundle.getString("COSCLP_ConfigLabel");
	private static final String COND1_LABEL = theStringBundle.getString("COSCLP_CondLabel" );
	private static final String SYMBOL1_LABEL = theStringBundle.getString("COSCLP_Symbol1Label" );
	private static final String DATA1_LABEL = theStringBundle.getString("COSCLP_Data1Label" );
	private static final String SYMBOL2_LABEL = theStringBundle.getString("COSCLP_Symbol2Label" );
	private static final String DATA2_LABEL = theStringBundle.getString("COSCLP_Data2Label" );
	private static final String MATH1_LABEL = theStringBundle.getString("COSCLP_Math1Label" );
	private static final String MATH2_LABEL = theStringBundle.getString("COSCLP_Math2Label" );
	private static final String VALUE_LABEL = theStringBundle.getString("COSCLP_ValueLabel" );
	private static final String VALUE1_LABEL = theStringBundle.getString("COSCLP_Value1Label" );
	private static final String VALUE2_LABEL = theStringBundle.getString("COSCLP_Value2Label" );
	private static final String THRESHOLD_PREFIX = theStringBundle.getString("COSCLP_ThresholdPrefix" );
	private static final String THRESHOLD_SUFFIX = theStringBundle.getString("COSCLP_ThresholdSuffix" );
	private static final String CONFIG_DLG_TITLE = theStringBundle.getString("COSCLP_ConfigDlgTitle" );

	private static final String FIELD_REQUIRED_ECI = theStringBundle.getString("COSCLP_FieldRequiredECI" );
	private static final String CONSTANT_REQUIRED_ECI= theStringBundle.getString("COSCLP_ConstantRequiredECI" );
	private static final String FIELD_REQUIRED= theStringBundle.getString("COSCLP_FieldRequired" );
	private static final String CONSTANT_REQUIRED= theStringBundle.getString("COSCLP_ConstantRequired" );

	private static final String WARN_PREFIX = theStringBundle.getString("COSCLP_WarningPrefix" );
	private static final String WARN_REQUIRED = theStringBundle.getString("COSCLP_WarnIncomplete" );
	private static final String WARN_ACTION = theStringBundle.getString("COSCLP_WarnNoAction" );
	private static final String WARN_PLUGIN = theStringBundle.getString("COSCLP_WarnNoPlugin" );
	private static final String WARN_SYMBOL = theStringBundle.getString("COSCLP_WarnBadSymbol" );
	private static final String WARN_BAD_VALUE = theStringBundle.getString("COSCLP_WarnBadValue" );
	private static final String WARN_NO_VALUE = theStringBundle.getString("COSCLP_WarnNoValue" );
	private static final String WARN_NO_MATH = theStringBundle.getString("COSCLP_WarnNoMath" );
	private static final String WARN_BAD_MATH1 = theStringBundle.getString("COSCLP_WarnBadMath1" );
	private static final String WARN_BAD_MATH2 = theStringBundle.getString("COSCLP_WarnBadMath2" );
	private static final String WARN_NO_SHARES = theStringBundle.getString("COSCLP_WarnNoShares" );
	private static final String WARN_NO_DEST = theStringBundle.getString("COSCLP_WarnNoDest" );

	private static final String ECI_DELIM = " - ";
	
	private String[] types = (new String[] {FIELD_TYPE_LABEL, CONSTANT_TYPE_LABEL });
	
	/**
	 * The two-space first entry is the blank choice; getStrategy trims it to an empty string,
	 * which counts as no condition.
	 */
	public static final String[] logicOptions = new String[] {"  ", ">", "<", ">=", "<=", "=", "<>"};
	/**
	 * Offered as the second bound in constant mode: after a > or >= first comparison only < and <=
	 * are listed, so the two bounds form a range; greaterThanLogicOptions serves the reverse case.
	 */
	private String[] lessThanLogicOptions = new String[] {"  ", "<", "<="};
	private String[] greaterThanLogicOptions = new String[] {"  ", ">", ">="};
	public static final String[] mathOptions = new String[] {"  ", "+", "-", "*", "/"};
	
	COSMultiLegStrategyPanel cosCreatePanel;
	/**
	 * The action configured for this leg; null until setStrategy or a saved config dialog sets it,
	 * and getStrategy refuses to build a strategy without it.
	 */
	COSAction action;
	
	private JCheckBox cbxSelect = new JCheckBox();
	/**
	 * Threshold count from 1 to 10 in steps of 1, starting at 1; getStrategy casts its value to
	 * Integer.
	 */
	private JSpinner spnrThreshold = new JSpinner(new SpinnerNumberModel(1, 1, 10, 1));
	
	private JComboBox cboType = new JComboBox<>(types);
	
	private JCheckBox cbxActive = new JCheckBox(ACTIVE_LABEL);
	private JButton deleteButton = new JButton( COSMultiLegStrategyPanel.DELETE_LEG_BUTTON );
	
	private JTextField txtSymbol1 = new JTextField(6);
	private JTextField txtSymbol2 = new JTextField(6);
	
	/**
	 * These market-data models are replaced in the constructor, which installs the economic
	 * indicator list instead in ECI mode.
	 */
	private NJComboBox cboField1 = new NJComboBox(COSModel.getMarketData());
	private NJComboBox cboField2 = new NJComboBox(COSModel.getMarketData());
	
	/**
	 * cboCond1 holds the comparison; cboCond2 holds a math operator in field mode or a second
	 * comparison bound in constant mode, with its model swapped to match.
	 */
	private JComboBox cboCond1 = new JComboBox(logicOptions);
	private JComboBox cboCond2 = new JComboBox(mathOptions);
	
	private JTextField txtValue = new JTextField(6);
	private JTextField txtValue2 = new JTextField(6);
	private JLabel lblAction = new JLabel(" ");
	
	private JLabel lblSymbol1 = new JLabel( SYMBOL1_LABEL );
	private JLabel lblSymbol2 = new JLabel( SYMBOL2_LABEL );
	private JLabel lblField1 = new JLabel( DATA1_LABEL );
	private JLabel lblField2 = new JLabel( DATA2_LABEL );
	private JLabel lblCond1 = new JLabel( COND1_LABEL );
	private JLabel lblMath = new JLabel( MATH1_LABEL );
	private JLabel lblMath2 = new JLabel( MATH2_LABEL );
	private JLabel lblValue = new JLabel( VALUE_LABEL );
	private JLabel lblValue1 = new JLabel( VALUE1_LABEL );
	private JLabel lblValue2 = new JLabel( VALUE2_LABEL );
	
	
	private JButton configButton = new JButton( COSCreateLegPanel.CONFIG_LABEL );
	
	private JPanel fieldPanel;
	
	private PriceTypes priceTypes = new PriceTypes(0);
	private Font font = null;
	
	static Logger eventLog = LoggerFactory.getLogger("ds.contingent.event");
	static Logger msgLog = LoggerFactory.getLogger("ds.contingent.message");

	/**
	 * True only when the owner is in ECI mode and an economic indicator list exists; it relaxes
	 * the symbol requirement in getStrategy, because a blank symbol then selects an indicator.
	 */
	boolean isECI = false;
	
	public COSCreateLegPanel( COSMultiLegStrategyPanel cosCreatePanel, Font font ) {
		this.cosCreatePanel = cosCreatePanel;
		
		if ( font == null )
			font = LAFSettings.getDialogFont();
		this.font = font;

		isECI = cosCreatePanel.isECI();
		// Without an indicator list the leg falls back to market data even if the owner is in ECI
		// mode.
		if ( COSModel.getEconomicIndicators() == null )
			isECI = false;
		
		
				
		DefaultComboBoxModel cboModelA = new DefaultComboBoxModel( COSModel.getMarketData() );
		DefaultComboBoxModel cboModelB = new DefaultComboBoxModel( COSModel.getMarketData() );

		if ( isECI )
		{
			cboModelA = new DefaultComboBoxModel( COSModel.getEconomicIndicators() );
			cboModelB = new DefaultComboBoxModel( COSModel.getEconomicIndicators() );
		}
		cboField1.setModel( cboModelA );
		cboField2.setModel( cboModelB );
		
		// Fixed prototype values size the combos from the sample text rather than from the longest
		// entry, so swapping models later does not change their width.
		cboField1.setPrototypeDisplayValue("mmmmmmmmmm");
		cboField2.setPrototypeDisplayValue("mmmmmmmmmm");
		cboCond1.setPrototypeDisplayValue("mmm");
		cboCond2.setPrototypeDisplayValue("mmm");
		
		lblAction.setBorder( ViewDefaults.getTitleBorder( "" ) );
		
		CellConstraints cell = new CellConstraints();

		// Eleven columns: threshold prefix, spinner, suffix, type combo, then a growing gap that
		// pushes the active box and the delete button to the right.
		JPanel topRowPanel = new JPanel( new FormLayout("default, 5px, default, 5px, default, 20px, default, 40px:grow, default, 5px, default", "default, 5px") );
		topRowPanel.add(new JLabel(THRESHOLD_PREFIX), cell.xy(1, 1));
		topRowPanel.add(spnrThreshold, cell.xy(3, 1));
		topRowPanel.add(new JLabel(THRESHOLD_SUFFIX), cell.xy(5, 1));
		topRowPanel.add(cboType, cell.xy(7, 1));
		topRowPanel.add(cbxActive, cell.xy(9, 1));
		topRowPanel.add(deleteButton, cell.xy(11, 1));

		fieldPanel = new JPanel();
		type = Type.CONSTANT;
		// Built now so fieldPanel has content when added below; the setSelectedItem at the end of
		// the constructor rebuilds it once more through the type listener.
		updateFieldPanel( Type.CONSTANT );
		
		
		FormLayout cfgLayout = new FormLayout("right:default:grow, 5px, fill:default:grow",
				"5px, fill:default");
		// Grouping columns 1 and 3 gives them equal width, so the config button and the action
		// label share the row evenly.
		cfgLayout.addGroupedColumn( 1 );
		cfgLayout.addGroupedColumn( 3 );
		JPanel cfgPanel = new JPanel( cfgLayout);
		cfgPanel.add(configButton, cell.xy(1, 2, "R,C"));
		cfgPanel.add(lblAction, cell.xy(3, 2));
		
		JPanel mainPanel = new JPanel();
		BoxLayout mainLayout = new BoxLayout( mainPanel, BoxLayout.Y_AXIS );
		mainPanel.setLayout( mainLayout );
		mainPanel.setBorder( BorderFactory.createCompoundBorder( ViewDefaults.getTitleBorder( "" ), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		mainPanel.add(topRowPanel);

		mainPanel.add(fieldPanel );
		mainPanel.add(cfgPanel );

		setLayout( new BorderLayout() );
		add( mainPanel );
		setBorder( BorderFactory.createEmptyBorder( 3, 6, 3, 6 ) );
		
		// Applies the chosen font to every child added so far; updateFieldPanel reapplies it each
		// time it rebuilds fieldPanel.
		updateCurrentFont( mainPanel );
		
		// Opens the config dialog on the current action and reads its result right after
		// setVisible returns. A saved action is kept only if it names a plugin; its order messages
		// are then rebuilt from that plugin, and the owner's save and create buttons are enabled
		// only when every message has field 22 and field 42 set. The size check runs first and the
		// destination check only if it passes, so at most one warning dialog appears.
		configButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent evt ) {
				COSActionConfigDialog dialog = new COSActionConfigDialog(COSCreateLegPanel.this, CONFIG_DLG_TITLE, action);
				dialog.setLocation( configButton.getLocationOnScreen() );
				dialog.setVisible( true );
				
				if (dialog.getSaveButtonPressed())
				{
					COSAction dlgAction = dialog.getActionSettings();
					
					if ( dlgAction != null && dlgAction.getPluginID() != null && dlgAction.getPluginID().length() > 0 )
					{
						action = dlgAction;
						action.setOEMessages( getOEMessagesFromAction( action ) );
						setActionLabel( action );
						
						boolean b = isSizePresent( action );
						if ( b )
							b = isDestinationPresent( action );
						
						cosCreatePanel.saveButton.setEnabled( b );
						cosCreatePanel.createButton.setEnabled( b );
					}
				}
			}} );
		
		deleteButton.addActionListener( new ActionListener() {

			@Override
			public void actionPerformed( ActionEvent evt )
			{
				// The delete work is posted to the event queue rather than run inside this
				// listener, so it starts after the button's event handling has finished.
				SwingUtilities.invokeLater( new DeleteButtonRunnable( COSCreateLegPanel.this ) );
			}} );

		
		if ( isECI )
		{
			// When ECI is on, an empty symbol means an economic indicator. The field combo is
			// switched to that list on focus loss, and back to market data once a symbol is typed.
			// Each switch installs a new model and keeps the selection where the new list has it.
			class SymbolFocusAdapter extends FocusAdapter
			{
				JTextField txtSymbol;
				JComboBox cboField;
				
				public SymbolFocusAdapter( JTextField txtSymbol, JComboBox cboField )
				{
					this.txtSymbol = txtSymbol;
					this.cboField = cboField;
				}

				public void focusLost( FocusEvent evt )
				{
					// invalidate and validate here are the panel's own methods, bracketing the
					// model swap so the row is laid out again; the previous selection is then
					// offered to the new model.
					invalidate();
					
					Object selected = cboField.getSelectedItem();
					if ( txtSymbol.getText().trim().length() == 0 )
					{
						cboField.setModel( new DefaultComboBoxModel( COSModel.getEconomicIndicators() ) );
					}
					else
					{
						cboField.setModel( new DefaultComboBoxModel( COSModel.getMarketData() ) );
					}
					cboField.setSelectedItem( selected );

					validate();
				}
			}

			txtSymbol1.addFocusListener( new SymbolFocusAdapter( txtSymbol1, cboField1 ) );
			txtSymbol2.addFocusListener( new SymbolFocusAdapter( txtSymbol2, cboField2 ) );
		}
		
		// Only SELECTED events act, so each type change rebuilds the field panel once rather than
		// also on the old item's DESELECTED event.
		cboType.addItemListener( new ItemListener() {
			public void itemStateChanged( ItemEvent evt )
			{
				if (evt.getStateChange() == ItemEvent.SELECTED)
				{
					CellConstraints cell = new CellConstraints();
					if (cboType.getSelectedItem().equals(FIELD_TYPE_LABEL))
					{
						type = Type.FIELD;
						eventLog.debug("Field selected");

						updateFieldPanel( Type.FIELD );
						
					} else {
						type = Type.CONSTANT;
						eventLog.debug("Constant selected");
						
						updateFieldPanel( Type.CONSTANT );
					}
					
				}
			}} );
		
		// Acts only in constant mode. A directional first comparison enables the second bound and
		// offers only the opposite direction, e.g. > with 10 then allows < with 20 for a range. =,
		// <> or blank disables the second bound and sets its value to a single space, which
		// getStrategy trims to empty.
		cboCond1.addItemListener( new ItemListener() {
			public void itemStateChanged( ItemEvent evt ) {
				if (evt.getStateChange() == ItemEvent.SELECTED &&
						cboType.getSelectedItem().equals(CONSTANT_TYPE_LABEL))
				{
					String str = (String)cboCond1.getSelectedItem();
					if (str.equals(">") || str.equals(">=") || str.equals("<") || str.equals("<="))
					{
						cboCond2.setEnabled(true);
						txtValue2.setEnabled(true);
						if ( str.equals(">") || str.equals(">=") )
						{
							cboCond2.setModel(new DefaultComboBoxModel(lessThanLogicOptions));
						}
						else
						{
							cboCond2.setModel(new DefaultComboBoxModel(greaterThanLogicOptions));
						}
					}
					else
					{
						cboCond2.setSelectedItem("  ");
						cboCond2.setEnabled(false);
						txtValue2.setText(" ");
						txtValue2.setEnabled(false);
					}
					cboCond1.invalidate();
					validate();
				}
					
			}} );
		
		cbxSelect.addItemListener( new ItemListener() {
			public void itemStateChanged( ItemEvent evt ) {
				int selectCount = 0;
				for (int i=0; i < cosCreatePanel.legList.size(); i ++)
				{
					COSCreateLegPanel p = cosCreatePanel.legList.get(i);
					if (p.cbxSelect.isSelected())
					{
						selectCount ++;
					}
				}
			}} );
		
		// A checked box disables every trigger and config control, leaving only the box itself and
		// the delete button usable; getStrategy stores the strategy's active flag as the negation
		// of this box, and setStrategy sets the box the same way.
		cbxActive.addItemListener( new ItemListener() {
			public void itemStateChanged( ItemEvent evt ) {
				boolean b = !(cbxActive.isSelected());
				cboType.setEnabled(b);
				txtSymbol1.setEnabled(b);
				cboField1.setEnabled(b);
				cboCond1.setEnabled(b);
				txtSymbol2.setEnabled(b);
				cboField2.setEnabled(b);
				cboCond2.setEnabled(b);
				txtValue.setEnabled(b);
				txtValue2.setEnabled(b);
				configButton.setEnabled(b);
				spnrThreshold.setEnabled(b);
			}} );

		// Keeps each field combo's tooltip in step with its selection.
		cboField1.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent evt ) {
				setToolTipTextForField(cboField1);
			}} );

		cboField2.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent evt ) {
				setToolTipTextForField(cboField2);
			}} );

		// set the field type to be the constant field
		cboType.setSelectedItem( CONSTANT_TYPE_LABEL );
	}
	
	/**
	 * Rebuilds fieldPanel for the given kind from the same component instances, so entered text
	 * and selections survive a switch. Field mode shows seven columns, with cboCond2 as a math
	 * operator on txtValue; constant mode shows six, with cboCond2 and txtValue2 as the optional
	 * second bound. Either path installs a new cboCond2 model, which resets its selection to the
	 * blank entry.
	 */
	private void updateFieldPanel( Type conditionType )
	{
		CellConstraints cell = new CellConstraints();

		if (conditionType == Type.FIELD)
		{
			// removeAll clears components the other layout leaves out, such as txtSymbol2 and
			// cboField2 in constant mode or txtValue2 in field mode.
			fieldPanel.removeAll();
			fieldPanel.setLayout(new FormLayout("default, 5px, default, 10px, default, 10px, default, 5px, default, 5px, default, 5px, default", 
					"default, 2px, fill:default"));
			
			fieldPanel.add(lblSymbol1, cell.xy(1, 1));
			fieldPanel.add(lblField1, cell.xy(3, 1));
			fieldPanel.add(lblCond1, cell.xy(5, 1));
			fieldPanel.add(lblSymbol2, cell.xy(7, 1));
			fieldPanel.add(lblField2, cell.xy(9, 1));
			fieldPanel.add(lblMath, cell.xy(11, 1));
			fieldPanel.add(lblValue, cell.xy(13, 1));
					
			fieldPanel.add(txtSymbol1, cell.xy(1, 3));
			fieldPanel.add(cboField1, cell.xy(3, 3));
			fieldPanel.add(cboCond1, cell.xy(5, 3));
			fieldPanel.add(txtSymbol2, cell.xy(7, 3));
			fieldPanel.add(cboField2, cell.xy(9, 3));
			fieldPanel.add(cboCond2, cell.xy(11, 3));
			fieldPanel.add(txtValue, cell.xy(13, 3));
			
			// Field mode enables the math operator whatever cboCond1 holds, since cboCond1's
			// listener acts only in constant mode.
			cboCond2.setModel(new DefaultComboBoxModel(mathOptions));
			cboCond2.setEnabled( true );
			txtValue2.setEnabled( true );

		}
		else
		{
			fieldPanel.removeAll();
			fieldPanel.setLayout(new FormLayout( "default, 5px, default, 10px, default, 10px, default, 5px, default, 5px, default", 
					"default, 2px, fill:default"));

			fieldPanel.add(lblSymbol1, cell.xy(1, 1));
			fieldPanel.add(lblField1, cell.xy(3, 1));
			fieldPanel.add(lblMath, cell.xy(5, 1));
			fieldPanel.add(lblValue1, cell.xy(7, 1));

			fieldPanel.add(lblMath2, cell.xy(9, 1));
			fieldPanel.add(lblValue2, cell.xy(11, 1));
					
			fieldPanel.add(txtSymbol1, cell.xy(1, 3));
			fieldPanel.add(cboField1, cell.xy(3, 3));
			fieldPanel.add(cboCond1, cell.xy(5, 3));
			fieldPanel.add(txtValue, cell.xy(7, 3));
			
			fieldPanel.add(cboCond2, cell.xy(9, 3));
			fieldPanel.add(txtValue2, cell.xy(11, 3));
			
			// Starts with the less-than list; cboCond1's listener swaps in the greater-than list
			// when < or <= is chosen.
			cboCond2.setModel(new DefaultComboBoxModel(lessThanLogicOptions));
		}
		
		updateCurrentFont( fieldPanel );

		// Queues a fresh layout after the components have been swapped.
		revalidate();
	}
	
	private void updateCurrentFont( JComponent comp )
	{
		View.changeFontStatic( comp, font );
	}
	
	/**
	 * A blank selection becomes null, which removes the tooltip instead of showing empty text.
	 */
	private void setToolTipTextForField( JComboBox field )
	{
		String item = (String)field.getSelectedItem();
		if (item.trim().length() == 0)
			item = null;
		field.setToolTipText( item );
	}
	
	/**
	 * Loads the first trigger and first action of s into the controls. Order matters: selecting
	 * the type first fires the type listener, which rebuilds the panel and resets cboCond2;
	 * selecting cboCond1 then fires its listener in constant mode, which swaps cboCond2's model.
	 * The second condition is selected only after both, so it lands in the final model.
	 */
	public void setStrategy( COStrategy s )
	{
		eventLog.debug( "COStrategy set to: " + s.getKey() );

		COSTrigger t = s.getFirstTrigger();
		
		if (t.getDataElement2() != null)
		{
			cboType.setSelectedItem( FIELD_TYPE_LABEL );
		} else {
			cboType.setSelectedItem( CONSTANT_TYPE_LABEL );
		}
		// An economic indicator trigger stores an indicator symbol and field ID, which COSModel
		// maps back to the list's display text; the symbol box is cleared because a blank symbol
		// is what marks an indicator in getStrategy.
		if ( t.isEconomicIndicator1() )
		{
			cboField1.setModel( new DefaultComboBoxModel( COSModel.getEconomicIndicators() ) );
			txtSymbol1.setText( "" );
			
			String listItem = COSModel.getEconomicIndicatorDescription(t.getDataElement1(), t.getEconomicIndicatorField1() );
			cboField1.setSelectedItem( listItem );
		}
		else
		{
			cboField1.setModel( new DefaultComboBoxModel( COSModel.getMarketData() ) );
			txtSymbol1.setText(t.getSymbol1());
			cboField1.setSelectedItem( t.getDataElement1() );
		}
		
		// No second data element means a constant trigger, so the second symbol and field are left
		// as they were.
		if (t.getDataElement2() != null)
		{
			if ( t.isEconomicIndicator2() )
			{
				cboField2.setModel( new DefaultComboBoxModel( COSModel.getEconomicIndicators() ) );
				txtSymbol2.setText("");
				
				String listItem = COSModel.getEconomicIndicatorDescription(t.getDataElement2(), t.getEconomicIndicatorField2() );
				cboField2.setSelectedItem( listItem );
			}
			else
			{
				cboField2.setModel( new DefaultComboBoxModel( COSModel.getMarketData() ) );
				txtSymbol2.setText(t.getSymbol2());
				cboField2.setSelectedItem( t.getDataElement2() );
			}
		}
		
		spnrThreshold.setValue( t.getThreshold() );
		cboCond1.setSelectedItem( t.getMath1() );
		txtValue.setText( t.getValue1() );
		cboCond2.setSelectedItem( t.getMath2() );
		txtValue2.setText( t.getValue2() );
		action = s.getFirstAction();
		lblAction.setText( action.toString() );
		
		// A loaded action without order messages has them rebuilt from its plugin, so the size,
		// destination and order-text helpers have messages to read.
		if ( action.getOEMessages() == null )
			action.setOEMessages( getOEMessagesFromAction( action ) );

		// Checked means inactive, matching the negation in getStrategy.
		cbxActive.setSelected(!s.isActive());
	}

	/**
	 * Reads every control as trimmed text, a null combo selection counting as empty, checks the
	 * values and builds a new COStrategy with one trigger and a copy of the current action's
	 * settings. An incomplete first leg (legNum 0) throws with a message for leg 1, while an
	 * incomplete later leg returns null instead. Other problems throw with the one-based leg
	 * number, e.g. legNum 2 reports leg 3.
	 */
	public COStrategy getStrategy(int legNum) throws IllegalArgumentException
	{
		String type, symbol1, field1,  cond1, symbol2, field2, cond2, value, value2;
		type = ((String)cboType.getSelectedItem()).trim();
		symbol1 = txtSymbol1.getText().trim();
		if ( cboField1.getSelectedItem() != null )
			field1 = ((String)cboField1.getSelectedItem()).trim();
		else
			field1 = "";
		
		if ( cboCond1.getSelectedItem() != null )
			cond1 = ((String)cboCond1.getSelectedItem()).trim();
		else
			cond1 = "";
		
		symbol2 = txtSymbol2.getText().trim();
		if ( cboField2.getSelectedItem() != null )
			field2 = ((String)cboField2.getSelectedItem()).trim();
		else
			field2 = "";
		
		if ( cboCond2.getSelectedItem() != null )
			cond2 = ((String)cboCond2.getSelectedItem()).trim();
		else
			cond2 = "";
		
		value = txtValue.getText().trim();
		
		value2 = txtValue2.getText().trim();
		
		// In ECI mode symbols are not required, since a blank symbol selects an economic
		// indicator; field mode needs both fields and a comparison, constant mode needs a field, a
		// comparison and a value.
		if ( isECI )
		{
			String message = FIELD_REQUIRED_ECI;
			if ( type.equals(CONSTANT_TYPE_LABEL) )
				message = CONSTANT_REQUIRED_ECI;
			
			if ( 
				(
				type.equals(FIELD_TYPE_LABEL)
				&& ( field1.length() == 0 || cond1.length() == 0 || field2.length() == 0 )
				) 
				||
				( 
				type.equals(CONSTANT_TYPE_LABEL) 
				&& ( field1.length() == 0 || cond1.length() == 0 || value.length() == 0 )
				)
				)
			{
				if (legNum == 0)
					throw new IllegalArgumentException(WARN_PREFIX + "1:" + "\r\n" + WARN_REQUIRED + "\r\n" + message);
				else
					return null;
			}
		}
		else
		{
			// Without ECI, field mode requires both symbols and constant mode requires the first
			// one.
			String message = FIELD_REQUIRED;
			if ( type.equals(CONSTANT_TYPE_LABEL) )
				message = CONSTANT_REQUIRED;
			
			if ( 
					( 
					type.equals(FIELD_TYPE_LABEL)
					&& ( symbol1.length() == 0 || field1.length() == 0 || cond1.length() == 0 ||
					symbol2.length() == 0 || field2.length() == 0 )
					) 
					|| 
					( 
					type.equals(CONSTANT_TYPE_LABEL) 
					&& ( symbol1.length() == 0 || field1.length() == 0 || cond1.length() == 0 || value.length() == 0 )
					)
				) 
			{
				if (legNum == 0)
					throw new IllegalArgumentException(WARN_PREFIX + "1:" + "\r\n" + WARN_REQUIRED + "\r\n" + message);
				else
					return null;
			}
		}
		
		// A leg whose trigger data is complete but has no configured action always throws, later
		// legs included.
		if ( action == null )
		{
			throw new IllegalArgumentException(WARN_PREFIX + (legNum + 1) + ":" + "\r\n" + WARN_ACTION + "\r\n");
		}
		
		COStrategy s = new COStrategy();
		s.setActive( !(cbxActive.isSelected()) );
		
		// The new action is filled from the current action setting by setting and points back to
		// the new strategy.
		COSAction a = new COSAction();
		a.setStrategy(s);
		a.setPluginID( action.getPluginID() );
		a.setSymbol( action.getSymbol() );
		a.setActionName( action.getActionName() );
		a.setUseSize( action.isUseSize() );
		a.setSize( action.getSize() );
		a.setUsePrice( action.isUsePrice() );
		a.setPriceType( action.getPriceType() );
		a.setPriceDesc( action.getPriceDesc() );
		a.setPriceOffset( action.getPriceOffset() );
		a.setUseLimitPrice( action.isUseLimitPrice() );
		a.setLimitPrice( action.getLimitPrice() );
		a.setOEMessages( action.getOEMessages() );
		
		COSTrigger t = new COSTrigger();
		t.setStrategy(s);
		// A blank symbol1 reaches this point only in ECI mode, because the other branch demands
		// it; it marks the first side as an economic indicator.
		if (symbol1.length() == 0)
		{
			t.setEconomicIndicator1( true );
		}
		else
		{
			if (!validateSymbol(symbol1))
			{
				throw new IllegalArgumentException(WARN_PREFIX + (legNum + 1) + ":\r\n\"" + symbol1 + WARN_SYMBOL + "\r\n");
			}
			t.setSymbol1( symbol1.toUpperCase() );
			t.setEconomicIndicator1( false );
		}
		
		// For an indicator, COSModel maps the selected display text to the indicator symbol and
		// field ID; for market data the field name is stored as is and the field ID is cleared.
		if ( t.isEconomicIndicator1() )
		{
			t.setDataElement1( COSModel.getEconomicIndicatorSymbol( field1 ) );
			t.setEconomicIndicatorField1( COSModel.getEconomicIndicatorFieldID( field1 ) );
		}
		else
		{
			t.setDataElement1(field1);
			t.setEconomicIndicatorField1( null );
		}
		
		t.setThreshold(((Integer)spnrThreshold.getValue()).intValue());
		
		// The second data element is set only in field mode; setStrategy uses its presence to pick
		// the type when this strategy is loaded again.
		if (type.equals(FIELD_TYPE_LABEL))
		{
			if (symbol2.length() == 0)
			{
				t.setEconomicIndicator2( true );
			}
			else
			{
				if (!validateSymbol(symbol2))
				{
					throw new IllegalArgumentException(WARN_PREFIX + (legNum + 1) + ":\r\n\"" + symbol2 + WARN_SYMBOL + "\r\n");
				}
				t.setSymbol2(symbol2.toUpperCase());
				t.setEconomicIndicator2( false );
			}
			
			if ( t.isEconomicIndicator2() )
			{
				t.setDataElement2( COSModel.getEconomicIndicatorSymbol( field2 ) );
				t.setEconomicIndicatorField2( COSModel.getEconomicIndicatorFieldID( field2 ) );
			}
			else
			{
				t.setDataElement2(field2);
				t.setEconomicIndicatorField2( null );
			}
		}

		t.setMath1(cond1);
		// In field mode cond2 and value form an optional math pair, both set or both blank. E.g. +
		// with 5 passes and is stored; + with a blank value, or 5 with a blank operator, throws.
		if (type.equals(FIELD_TYPE_LABEL))
		{
			if (cond2 != null && cond2.trim().length() > 0 && value.trim().length() == 0)
			{
				throw new IllegalArgumentException(WARN_PREFIX + (legNum + 1) + ":\r\n" + WARN_NO_VALUE + cond2 + "\"\r\n");
			}
			if (value.trim().length() > 0 && (cond2 == null || cond2.trim().length() == 0))
			{
				throw new IllegalArgumentException(WARN_PREFIX + (legNum + 1) + ":\r\n" + WARN_NO_MATH + value + "\"\r\n");
			}
			if (cond2 != null && cond2.trim().length() > 0)
			{
				t.setMath2(cond2);
				if (!validateValue(value))
				{
					throw new IllegalArgumentException(WARN_PREFIX + (legNum + 1) + ":\r\n\"" + value + WARN_BAD_VALUE + "\r\n");
				}
				t.setValue1(value);
			}
		}
		else
		{
			
			// In constant mode value is the required comparison value, and cond2 with value2 form
			// an optional second bound held to the same both-or-neither rule.
			if (cond2 != null && cond2.trim().length() > 0 && value2.trim().length() == 0)
			{
				throw new IllegalArgumentException(WARN_PREFIX + (legNum + 1) + ":\r\n" + value2 + WARN_NO_VALUE + cond2 + "\"\r\n");
			}
			if (value2.trim().length() > 0 && (cond2 == null || cond2.trim().length() == 0))
			{
				throw new IllegalArgumentException(WARN_PREFIX + (legNum + 1) + ":\r\n" + WARN_NO_MATH + value2 + "\"\r\n");
			}
			
			// The value must parse as a number, with a trailing % allowed.
			if (!validateValue(value))
			{
				throw new IllegalArgumentException(WARN_PREFIX + (legNum + 1) + ":\r\n\"" + value + WARN_BAD_VALUE + "\r\n");
			}
			t.setValue1(value);
			
			if (cond2 != null && cond2.trim().length() > 0)
			{
				t.setMath2(cond2);
				if (!validateValue(value2))
				{
					throw new IllegalArgumentException(WARN_PREFIX + (legNum + 1) + ":\r\n\"" + value2 + WARN_BAD_VALUE + "\r\n");
				}
				t.setValue2(value2);
			}
			
			// With a second bound the two must form a non-empty range: after > or >= value2 must
			// be above value, after < or <= below it. E.g. > 10 with < 20 passes, while > 20 with
			// < 10 throws; equal values throw too, even with >= and <=.
			if (t.getValue2() != null)
			{
				boolean ok = true;
				double d1 = getDoubleValue(value);
				double d2 = getDoubleValue(value2);
				
				if (cond1.startsWith(">"))
				{
					if (d2 <= d1)
						ok = false;
				}
				if (cond1.startsWith("<"))
				{
					if (d2 >= d1)
						ok = false;
				}
				
				if (!ok)
				{
					throw new IllegalArgumentException(WARN_PREFIX + (legNum + 1) + ":\r\n" + WARN_BAD_MATH1 + t.toString() + WARN_BAD_MATH2 + "\r\n");
				}
			}
		}
		// The trigger is linked as the IF element and the action as the THEN element of s, and
		// both are then stored as its first trigger and first action.
		t.setLink(s, COStrategyElement.Conjunction.IF, 0, 0, 0);
		a.setLink(s, COStrategyElement.Conjunction.THEN, 1, 0, 0);
		s.setFirstTrigger(t);
		s.setFirstAction(a);

		return s;
	}
	
	/**
	 * Checks each order message for a non-zero long in field 22; the first missing or zero value
	 * shows the shares warning and returns false. An action with an empty message array passes.
	 */
	public boolean isSizePresent( COSAction action )
	{
		for (int i=0; i < action.getOEMessages().length; i++)
		{
			OEMessage msg = (OEMessage)action.getOEMessages()[i];
			
			OEFieldLong fShares = msg.getLong( 22 );
			
			if ( fShares == null || fShares.getInteger() == 0 )
			{
				JOptionPane.showMessageDialog( COSCreateLegPanel.this, WARN_NO_SHARES );
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Checks each order message for a non-blank string in field 42; the first missing or blank one
	 * shows the destination warning and returns false.
	 */
	public boolean isDestinationPresent( COSAction action )
	{
		for (int i=0; i < action.getOEMessages().length; i++)
		{
			OEMessage msg = (OEMessage)action.getOEMessages()[i];
			
			String sDest = msg.getString( 42 );
			
			if ( sDest == null || sDest.trim().length() == 0 )
			{
				JOptionPane.showMessageDialog( COSCreateLegPanel.this, WARN_NO_DEST );
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Looks the action's plugin up in the master user's complete action list and builds one order
	 * message for each order action it yields: every leg of a MultiAction, or the plugin itself.
	 * An unknown plugin shows a warning and returns null. The result is an Object array, which is
	 * why callers cast each element to OEMessage.
	 */
	public static Object[] getOEMessagesFromAction( COSAction cosAction )
	{
		msgLog.debug( "Getting oeMessages for plugin: " + cosAction.getPluginID() );
		
		ArrayList<OEMessage> oeMessages = new ArrayList<OEMessage>();
		
		NeoPluginNamedList actionNamedList = NeoPluginNamedListCollection.getCompleteActionsList( UserData.getMasterUser() );
		NeoPluginDescription pluginDescription = actionNamedList.findPluginFromID( cosAction.getPluginID() );
		
		if ( pluginDescription == null )
		{
			JOptionPane.showMessageDialog( null, WARN_PLUGIN + cosAction.getPluginID() );
			return null;
		}
		NeoPlugin plugin = pluginDescription.getPlugin();
		
		// if the selected plugin is a MultiAction,
		// we'll have to get info from each leg of the mask
		if( plugin instanceof MultiAction )
		{
			Iterator<NeoAction> it = ((MultiAction)plugin).actionIterator();					
			
			while( it.hasNext() )
			{			
				OrderAction nextAction = (OrderAction)it.next();
				addMessage( nextAction, cosAction, oeMessages );
			}
		}
		// otherwise we need to get the order messages from the plugin
		else if( plugin instanceof OrderAction )
		{
			addMessage( (OrderAction)plugin, cosAction, oeMessages );
		}
		// any other plugin type is not supported yet; the user is told so
		else
		{
			String logMessage = "TODO: need to get messages when plugin is not MultiAction or OrderAction";
			msgLog.debug( logMessage );
			JOptionPane.showMessageDialog( null, logMessage );
		}
		
		return oeMessages.toArray();
	}
	
	/**
	 * Starts from the order action's own message, adds field 19 with the action's symbol and field
	 * 364 set to true, and, when size is in use, replaces field 22 with the size parsed as an int.
	 * A size that is not a whole number makes Integer.parseInt throw NumberFormatException.
	 */
	private static void addMessage( OrderAction orderAction, COSAction cosAction, ArrayList<OEMessage> oeMessages )
	{
		OEMessage message = orderAction.createOEMessage();
		message.addField( new OEFieldString( 19, cosAction.getSymbol() ) );
		
		if( cosAction.isUseSize() )
		{
			message.replaceField( new OEFieldLong( 22, Integer.parseInt(cosAction.getSize()) ) );
		}
		
		message.addField( new OEFieldBoolean( 364, true ) );
		
		msgLog.debug("Message added to action: " + message.toString( 2 ));
		
		oeMessages.add( message );
	}
	
	/**
	 * Renders one line per order message: fields 26, 22 and 19, then on and field 42, then @ and
	 * the price. With a price set on the action, the price is its description followed by a signed
	 * offset, e.g. description D with offset 0.05 gives D +0.05, while -0.05 is kept as written.
	 * Otherwise field 65328 is turned into a price type name and field 61 is appended with a +
	 * when zero or above, e.g. 0.0 gives +0.0. Every line, the last included, ends with <br> or
	 * CRLF.
	 */
	public static String getOrderText(COSAction action, boolean useHTML)
	{
		StringBuilder sbuf = new StringBuilder();
		
		for (int i=0; i < action.getOEMessages().length; i++)
		{
			OEMessage message = (OEMessage)action.getOEMessages()[i];
			addFieldToBuffer( message, sbuf, 26 );
			addFieldToBuffer( message, sbuf, 22 );
			addFieldToBuffer( message, sbuf, 19 );
			sbuf.append( " on " );
			addFieldToBuffer( message, sbuf, 42 );
			sbuf.append( " @ " );
			if (action.isUsePrice())
			{
				sbuf.append( action.getPriceDesc() + " " );
				if ( action.getPriceOffset() != null )
				{
					if ( !action.getPriceOffset().startsWith("-") )
						sbuf.append("+");
					sbuf.append( action.getPriceOffset() );
				}
			}
			else
			{
				OEFieldLong field1 = (OEFieldLong)message.findField( 65328 );
				if ( field1 != null )
				{
					PriceTypes pTypes = new PriceTypes(0);
					sbuf.append( pTypes.getPriceTypeString(field1.getInteger()) + " " );
				}
				
				OEFieldDouble field2 = (OEFieldDouble)message.findField( 61 );
				if ( field2 != null )
				{
					if (field2.getDouble() >= 0)
						sbuf.append("+");
					sbuf.append( field2.getDouble() );
				}
			}
			
			if (useHTML)
				sbuf.append( "<br>" );
			else
				sbuf.append( "\r\n" );
		}
		
		return sbuf.toString();
	}

	private static void addFieldToBuffer(OEMessage message, StringBuilder sbuf, int fieldID)
	{
		// A missing field is printed as ??? so the line keeps its shape.
		OEField field = message.findField(fieldID);
		if (field == null)
		{
			sbuf.append("??? ");
		}
		else
		{
			sbuf.append( field.getDisplayString() + " ");
		}
	}
	
	private boolean validateSymbol(String symbol)
	{
		return true;
	}
	
	/**
	 * Null, blank or unparseable text fails; parsing goes through getDoubleValue, so 12.5% passes
	 * and 3f fails.
	 */
	private boolean validateValue(String value)
	{
		if (value == null)
			return false;
		String v = value.trim();
		if (v.length() == 0)
			return false;
			
		try
		{
			getDoubleValue(v);
		}
		catch(NumberFormatException ex)
		{
			return false;
		}
		return true;
	}

	/** Returns the double value of a value; a % suffix is allowed, an f suffix is rejected
	 */
	private double getDoubleValue(String value) throws NumberFormatException
	{
		String v = value.trim();
		// The percent sign is only stripped, not scaled: 10% yields 10.0.
		if (v.endsWith("%"))
		{
			v = v.substring(0, v.length() - 1);
		}
		
		// Double.parseDouble accepts a trailing f or d type suffix, so without this check 3f would
		// parse as 3.0; a trailing d still parses.
		if (v.toLowerCase().endsWith("f"))
			throw new NumberFormatException();
			
		return Double.parseDouble(v);
	}

	private void setActionLabel( COSAction action )
	{
		// The label becomes opaque once an action is set, so its background is painted.
		lblAction.setText( action.toString() );
		lblAction.setOpaque( true );
	}

}
