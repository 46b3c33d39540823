/*
 * Builds a preferences pane with two sections: line settings (three color chooser buttons and a
 * curved/straight radio pair) and a trading group editor (a sorted list of user names with add and
 * remove controls, plus a delay field in seconds). The constructor stores the initial colors and
 * style, reads the group list and delay from AGModel, then calls setupPanels, which creates every
 * widget that the getters and setters later read. The getters report the current widget state, not
 * the constructor arguments. The add and remove handlers edit the list object returned by
 * AGModel.getTradingGroup in place, and refresh the JList from a copy after each change.
 */
package com.rentazo.fa.view.algoGenetics;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.algoGenetics.AGModel;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.AlgoGeneticsLangBundle;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NColorChooserButton;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class AGGeneralPrefsPane extends View {

	protected static final ResourceHandler stringBundle = Resource
			.getResource( AlgoGeneticsLangBundle.class );

	private static final String LINE_COLORS_STRING = stringBundle
			.getString( "AGGPP_LineColorsString" );

	private static final String TRUE_COLOR_LABEL_STRING = stringBundle
			.getString( "AGGPP_TrueColorString" );

	private static final String FALSE_COLOR_LABEL_STRING = stringBundle
			.getString( "AGGPP_FalseColorString" );

	private static final String NEUTRAL_COLOR_LABEL_STRING = stringBundle
			.getString( "AGGPP_NeutralColorString" );

	private static final String LINE_STYLE_STRING = stringBundle
			.getString( "AGGPP_LineStyleString" );

	private static final String CURVED_STYLE_STRING = stringBundle
			.getString( "AGGPP_CurvedStyleString" );

	private static final String STRAIGHT_STYLE_STRING = stringBundle
			.getString( "AGGPP_StraightStyleString" );

	private static final String TRADING_GROUP_STRING = stringBundle
			.getString( "AGGPP_TradingGroupString" );
	
	private static final String TRADING_GROUP_MSG = stringBundle
			.getString( "AGGPP_TradingGroupMsg" );

	private static final String DELAY_STRING = stringBundle
			.getString( "AGGPP_DelayString" );

	private static final String SECONDS_STRING = stringBundle
			.getString( "AGGPP_SecondsString" );
	
	private static final String USERNAME = stringBundle
			.getString( "AGGPP_UserName" );

	private static final String ADD_STR = stringBundle.getString( "AGGPP_Add" );
	
	private static final String REMOVE_STR = stringBundle
			.getString( "AGGPP_Remove" );

	/**
	 * Initial colors, used only to seed the chooser buttons in setupPanels; later reads and writes
	 * go through the buttons.
	 */
	private final Color trueColor;

	private final Color falseColor;

	private final Color neutralColor;

	private NColorChooserButton trueButton;

	private NColorChooserButton falseButton;

	private NColorChooserButton neutralButton;

	private JRadioButton curvedRB;

	private JRadioButton straightRB;

	private JTextField tradingGroupDelayField;

	private JList userList;

	private JTextField userTextField;

	private JButton addUserButton;

	private JButton removeUserButton;

	/**
	 * Only picks the initial radio selection; setCurvedLineStyle changes the buttons, not this
	 * field.
	 */
	private boolean curvedLineStyle;

	/**
	 * Must be a mutable list, since the handlers call add, remove and Collections.sort on it;
	 * getTradingGroup returns this same object.
	 */
	private final List<String> tradingGroup;

	/**
	 * Used only as the initial text of the delay field; getTradingGroupDelay parses the field
	 * instead.
	 */
	private final int tradingGroupDelay;

	public AGGeneralPrefsPane( Color trueColor, Color falseColor,
			Color neutralColor, boolean curvedLineStyle) {
		this.trueColor = trueColor;
		this.falseColor = falseColor;
		this.neutralColor = neutralColor;

		this.curvedLineStyle = curvedLineStyle;

		tradingGroup = AGModel.getTradingGroup();
		tradingGroupDelay = AGModel.getTradingGroupDelay();

		// Runs last because it reads the color, style, group and delay fields set above.
		setupPanels();
	}

	protected void setupPanels() {
		CellConstraints cell = new CellConstraints();

		// Columns 2, 4, 6, 8, 10 and 12 hold three label and button pairs, with 3px inside a pair
		// and 15px between pairs; the growing spacer rows around row 2 center the content
		// vertically.
		JPanel lineColorsPanel = new JPanel( new FormLayout(
				"5px, default, 3px, default, 15px, default, 3px, default, 15px, default, 3px, default, 5px:grow",
				"3px:grow, default, 3px:grow" ) );

		lineColorsPanel.setBorder( ViewDefaults
				.getTitleBorder( LINE_COLORS_STRING ) );

		JLabel trueColorPrompt = new JLabel( TRUE_COLOR_LABEL_STRING );
		JLabel falseColorPrompt = new JLabel( FALSE_COLOR_LABEL_STRING );
		JLabel neutralColorPrompt = new JLabel( NEUTRAL_COLOR_LABEL_STRING );

		trueButton = new NColorChooserButton( trueColor );
		falseButton = new NColorChooserButton( falseColor );
		neutralButton = new NColorChooserButton( neutralColor );

		lineColorsPanel.add( trueColorPrompt, cell.xy( 2, 2 ) );
		lineColorsPanel.add( trueButton, cell.xy( 4, 2 ) );
		lineColorsPanel.add( falseColorPrompt, cell.xy( 6, 2 ) );
		lineColorsPanel.add( falseButton, cell.xy( 8, 2 ) );
		lineColorsPanel.add( neutralColorPrompt, cell.xy( 10, 2 ) );
		lineColorsPanel.add( neutralButton, cell.xy( 12, 2 ) );

		// Line style panel
		curvedRB = new JRadioButton( CURVED_STYLE_STRING );
		straightRB = new JRadioButton( STRAIGHT_STYLE_STRING );

		// The group makes the two choices mutually exclusive, so isCurvedLineStyle only needs to
		// read curvedRB.
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add( curvedRB );
		buttonGroup.add( straightRB );

		// set the initial state
		if ( curvedLineStyle ) {
			curvedRB.setSelected( true );
		} else {
			straightRB.setSelected( true );
		}

		JPanel lineStylePanel = new JPanel( new FormLayout(
				"5px, default, 10px, default, 5px:grow",
				"3px:grow, default, 3px:grow" ) );

		lineStylePanel.setBorder( ViewDefaults
				.getTitleBorder( LINE_STYLE_STRING ) );

		lineStylePanel.add( curvedRB, cell.xy( 2, 2 ) );
		lineStylePanel.add( straightRB, cell.xy( 4, 2 ) );

		// Setup the line panel
		JPanel linePanel = new JPanel( new FormLayout(
				"fill:default:grow, 5px, fill:default:grow",
				"fill:default:grow" ) );
		// Both columns grow equally, so the colors and style boxes share the width with a 5px gap.
		linePanel.add( lineColorsPanel, cell.xy( 1, 1 ) );
		linePanel.add( lineStylePanel, cell.xy( 3, 1 ) );
		
		// Trade group
		JTextArea message = new JTextArea(TRADING_GROUP_MSG);
		// The text area acts as a wrapped, read-only, transparent label three rows tall.
		message.setLineWrap( true );
		message.setWrapStyleWord( true );
		NSwingUtils.setOpaque( message, false );
		message.setEditable( false );
        message.setRows( 3 );
        message.setBorder( BorderFactory.createEmptyBorder( 0,5,0,5 ) );
		
		JPanel delayPanel = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
		JLabel delayLabel = new JLabel( DELAY_STRING );
		// The 3 sets the display width in columns; it does not limit how many characters can be
		// typed.
		tradingGroupDelayField = new JTextField( Integer
				.toString( tradingGroupDelay ), 3 );
		JLabel secondsLabel = new JLabel( SECONDS_STRING );

		delayPanel.add( delayLabel );
		delayPanel.add( tradingGroupDelayField );
		delayPanel.add( secondsLabel );

		// The JList holds a Vector copy, so every change to tradingGroup must be followed by
		// setListData.
		userList = new JList( new Vector<String>( tradingGroup ) );
		userList.setVisibleRowCount( 10 );

		userList.addListSelectionListener( new ListSelectionListener() {

			public void valueChanged( ListSelectionEvent e ) {
				// getSelectedIndex is -1 when nothing is selected, which keeps Remove disabled.
				removeUserButton.setEnabled( userList.getSelectedIndex() >= 0 );
			}
		} );

		JScrollPane scrollPane = new JScrollPane( userList );

		JLabel userLabel = new JLabel( USERNAME );

		userTextField = new JTextField( 10 );
		userTextField.addKeyListener( new KeyAdapter() {

			public void keyReleased( KeyEvent e ) {
				// The name is trimmed before checking, so typing " bob " while "bob" is already
				// listed leaves Add disabled.
				String userName = userTextField.getText().trim();
				addUserButton.setEnabled( userName.length() > 0
						&& !tradingGroup.contains( userName ) );
			}
		} );

		addUserButton = new JButton( ADD_STR );
		addUserButton.setEnabled( false );

		addUserButton.addActionListener( new ActionListener() {

			public void actionPerformed( ActionEvent e ) {
				String userName = userTextField.getText().trim();

				// Only emptiness is re-checked here; the duplicate check happens in the key
				// listener that enables this button.
				if ( userName.length() > 0 ) {
					tradingGroup.add( userName );
					// Sorting uses natural String order, which is case-sensitive, so "Zed" sorts
					// before "amy".
					Collections.sort( tradingGroup );

					userList.setListData( new Vector<String>( tradingGroup ) );

					// Clearing the text and disabling the button stops the same name from being
					// added twice.
					userTextField.setText( "" );
					addUserButton.setEnabled( false );
				}
			}
		} );

		removeUserButton = new JButton( REMOVE_STR );
		removeUserButton.setEnabled( false );
		removeUserButton.addActionListener( new ActionListener() {

			public void actionPerformed( ActionEvent e ) {
				// Removes every selected name, by value, using the first match in tradingGroup;
				// the list is redrawn after each removal.
				List<Object> userNames = userList.getSelectedValuesList();
				for ( Object userName : userNames ) {
					tradingGroup.remove( userName.toString() );
					userList.setListData( new Vector<String>( tradingGroup ) );
				}

			}
		} );

		// One fill column gives both buttons the width of the wider one, centered between growing
		// gaps.
		JPanel buttonPanel = new JPanel(
				new FormLayout(
						"5px:grow, fill:default, 5px:grow",
						"default, 5px, default" ));
		buttonPanel.add(addUserButton, cell.xy( 2, 1));
		buttonPanel.add(removeUserButton, cell.xy( 2, 3));		

		JPanel listControlPanel = new JPanel(
				new FormLayout( "center:default", "default, 2px, default, 10px, default" ) );

		listControlPanel.add( userLabel, cell.xy( 1, 1 ) );
		listControlPanel.add( userTextField, cell.xy( 1, 3 ) );
		listControlPanel.add( buttonPanel, cell.xy( 1, 5 ) );

		// The list cell has bounded minimum sizes of 160px wide and 200px tall, and it grows with
		// the pane.
		JPanel tradingGroupPanel = new JPanel( new FormLayout(
				"5px, fill:[160px,default]:grow, 10px, default, 5px",
				"5px, default, 5px, fill:[200px,default]:grow, 5px, default, 5px" ) );

		tradingGroupPanel.setBorder( ViewDefaults
				.getTitleBorder( TRADING_GROUP_STRING ) );
		// The message spans three columns, across the list, the gap and the controls.
		tradingGroupPanel.add( message, cell.xyw( 2, 2,3 ) );
		tradingGroupPanel.add( scrollPane, cell.xy( 2, 4 ) );
		tradingGroupPanel.add( listControlPanel, cell.xy( 4, 4 ) );
		tradingGroupPanel.add( delayPanel, cell.xy( 2, 6 ) );

		setLayout( new FormLayout( "10px, fill:default:grow, 10px",
				"5px, default, 10px, fill:default:grow, 10px" ) );
		add( linePanel, cell.xy( 2, 2 ) );
		add( tradingGroupPanel, cell.xy( 2, 4 ) );
	}

	/**
	 * The color accessors read and write the chooser buttons directly.
	 */
	public Color getTrueColor() {
		return trueButton.getColor();
	}

	public void setTrueColor( Color c ) {
		trueButton.setColor( c );
	}

	public Color getFalseColor() {
		return falseButton.getColor();
	}

	public void setFalseColor( Color c ) {
		falseButton.setColor( c );
	}

	public Color getNeutralColor() {
		return neutralButton.getColor();
	}

	public void setNeutralColor( Color c ) {
		neutralButton.setColor( c );
	}

	public boolean isCurvedLineStyle() {
		return curvedRB.isSelected();
	}

	/**
	 * Selecting one button through the group clears the other.
	 */
	public void setCurvedLineStyle( boolean b ) {
		if ( b ) {
			curvedRB.setSelected( true );
		} else {
			straightRB.setSelected( true );
		}
	}

	/**
	 * Unregisters this pane from "OEMessageReceivedEvent" events in EventRegistry.
	 */
	public void close() {
		EventRegistry.removeListener( "OEMessageReceivedEvent", this );
	}

	public int getTradingGroupDelay() {
		// Falls back to 45 when the text is not an integer, for example "" or "30s". parseInt does
		// not trim, so " 30" also yields 45, while "-5" is returned as -5.
		int delay = 45;

		try {
			delay = Integer.parseInt( tradingGroupDelayField.getText() );
		}
		catch ( NumberFormatException e ) {
		}

		return delay;
	}

	/**
	 * Returns the live list edited by the Add and Remove handlers, not a copy.
	 */
	public List<String> getTradingGroup() {
		return tradingGroup;
	}
}
