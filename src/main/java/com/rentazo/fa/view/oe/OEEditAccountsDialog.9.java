package com.rentazo.fa.view.oe;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.OEEditUsersDialogBundle;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.common.ui.NTextField;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.wonderly.awt.Packer;

public final class OEEditAccountsDialog
	extends NDialog
	implements ActionListener, KeyListener, OEMessageReceivedHandler<OEMessageReceivedEvent>
{

	private static final ResourceHandler editUsersBundle = Resource.getResource( OEEditUsersDialogBundle.class );
	private static final String INSTITUTIONAL_OPTION = OEEditAccountsDialog.theStringBundle.getString( "OECA_InstitutionalString" );
	private static final String COMBINED_OPTION = OEEditAccountsDialog.theStringBundle.getString( "OECA_CombinedString" );
	private static final String EMPLOYEE_OPTION = OEEditAccountsDialog.theStringBundle.getString( "OECA_EmployeeString" );
	private static final String INDIVIDUAL_OPTION = OEEditAccountsDialog.theStringBundle.getString( "OECA_IndividualString" );
	private static final String PROPRIETARY_OPTION = OEEditAccountsDialog.theStringBundle.getString( "OECA_ProprietaryString" );
	private static final String UNKNOWN_OPTION = OEEditAccountsDialog.theStringBundle.getString( "OECA_UnknownString" );
	private static final String ERROR_OPTION = OEEditAccountsDialog.theStringBundle.getString( "OECA_ErrorString" );
	private static final String OATS_ACCOUNT_TYPE = editUsersBundle.getString( "OEAAU_OATS_ACCOUNT_TYPE" );
	/**
	 * Top inset 5 and left inset 3. This one instance is shared by every cell in the account grid.
	 */
	private static final Insets insets = new Insets( 5, 3, 0, 0 );

	private final JCheckBox jcbAccountReadOnly = new JCheckBox( editUsersBundle.getString( "OEAAU_ACCOUNT_READ_ONLY" ) );
	private final JComboBox<OEField> jcbCompany = new JComboBox<>();
	private final JComboBox<OEField> jcbTradingCompany = new JComboBox<>();
	private final JComboBox<String> jcbDefaultUser = new JComboBox<>();
	private final JComboBox<OEField> jcbMultiService = new JComboBox<>();
	private final FaoComboBox jcbFAOLocking = new FaoComboBox();
	private final NTextField jtfShortName = new NTextField();
	private final NTextField jtfSecondaryName = new NTextField();
	private final NTextField jtfTertiaryName = new NTextField();
	private final CmtaTextField jtfCmta = new CmtaTextField();
	private final JCheckBox jcbTpas = new JCheckBox( editUsersBundle.getString( "OEAAU_TPAS_ACCT" ) );
	private final NTextField jtfTpas = new NTextField();

	private final JLabel jlAccountNumber = new JLabel( editUsersBundle.getString( "OEAAU_ACCOUNT_NAME" ) );
	private final JLabel jlShortName = new JLabel( editUsersBundle.getString( "OEAAU_SHORT_NAME" ) );
	private final JLabel jlCompanyName = new JLabel( editUsersBundle.getString( "OEAAU_CLEARING_COMPANY" ) );
	private final JLabel jlSecondaryName = new JLabel( editUsersBundle.getString( "OEAAU_SECONDARY_NAME" ) );
	private final JLabel jlTertiaryName = new JLabel( editUsersBundle.getString( "OEAAU_TERTIARY_NAME" ) );
	private final JLabel jlCmta = new JLabel( editAccountsBundle.getString( "OEEAD_CMTA" ) );
	private final JLabel jlTradingCompany = new JLabel( editUsersBundle.getString( "OEAAU_TRADING_COMPANY" ) );
	private final JLabel jlDefaultUser = new JLabel( editUsersBundle.getString( "OEAAU_DEFAULT_USER" ) );
	private final JLabel jlMultiService = new JLabel( editUsersBundle.getString( "OEAAU_MULTISERVICE_GROUP" ) );
	private final JLabel jlFAOLocking = new JLabel( editUsersBundle.getString( "OEAAU_FAO_LOCKING" ) );
	private final JCheckBox jcbAccountDisabled = new JCheckBox( editUsersBundle.getString( "OEAAU_ACCOUNT_DISABLED" ) );

	private final NTextField jtfAcctName = new NTextField();
	private final JComboBox<String> jcbNewOatsAccountType = new JComboBox<>();
	private final NTextField jtfWholesaleAccountMPID = new NTextField();	
	private final JLabel jlWholesaleAccountMPID = new JLabel( editUsersBundle.getString( "OEAAU_ROUTING_MPID" ) );
	private final JCheckBox jcbOatsMemberFirm = new JCheckBox( editUsersBundle.getString(
		"OEAAU_REPORT_MEMBER_FIRM_OATS" ) );
	private final JCheckBox jcbOatsReceiveFromBroker = new JCheckBox( editUsersBundle.getString( "OEAAU_RECEIVE_FROM_BROKER" ) );

	private final Vector<OEField> companys = new Vector<>();
	private final Vector<OEField> tradingCompanys = new Vector<>();

	/**
	 * Builds the account grid and wires the company, company-label and TPAS listeners. The company
	 * and trading company combos take the companys and tradingCompanys vectors as their models.
	 */
	private JPanel getAccountFieldsPanel()
	{
		JPanel newPanel = new JPanel();
		newPanel.setLayout( new BorderLayout() );

		Packer packer = new Packer( newPanel );

		// First do fields that are added to the panel in the first column
		int y = 0;
		// The check boxes span both columns, since they have no field beside them.
		packer.pack( jcbAccountDisabled ).gridx( 0 ).gridy( y++ ).gridw( 2 ).west().inset( insets );
		packer.pack( jcbAccountReadOnly ).gridx( 0 ).gridy( y++ ).gridw( 2 ).west().inset( insets );
		packer.pack( jlAccountNumber ).gridx( 0 ).gridy( y++ ).west().inset( insets );
		packer.pack( jlCompanyName ).gridx( 0 ).gridy( y++ ).west().inset( insets );
		packer.pack( jlShortName ).gridx( 0 ).gridy( y++ ).west().inset( insets );
		packer.pack( jlSecondaryName ).gridx( 0 ).gridy( y++ ).west().inset( insets );
		packer.pack( jlTertiaryName ).gridx( 0 ).gridy( y++ ).west().inset( insets );
		packer.pack( jlCmta ).gridx( 0 ).gridy( y++ ).west().inset( insets );
		packer.pack( jlTradingCompany ).gridx( 0 ).gridy( y++ ).west().inset( insets );
		packer.pack( jlDefaultUser ).gridx( 0 ).gridy( y++ ).west().inset( insets );
		packer.pack( jlMultiService ).gridx( 0 ).gridy( y++ ).west().inset( insets );
		packer.pack( jlFAOLocking ).gridx( 0 ).gridy( y++ ).west().inset( insets );
		packer.pack( jcbTpas ).gridx( 0 ).gridy( y++ ).west().inset( insets );
		// The aggregation panel spans both columns on the last row, below the TPAS row.
		packer.pack( getAggregationPanel() ).gridx( 0 ).gridy( y++ ).gridw( 2 ).west().inset( insets );

		// Do fields in the 2nd column
		y = 2;
		packer.pack( jtfAcctName ).gridx( 1 ).gridy( y++ ).fillx().inset( insets );
		packer.pack( jcbCompany ).gridx( 1 ).gridy( y++ ).fillx().inset( insets );
		packer.pack( jtfShortName ).gridx( 1 ).gridy( y++ ).fillx().inset( insets );
		packer.pack( jtfSecondaryName ).gridx( 1 ).gridy( y++ ).fillx().inset( insets );
		packer.pack( jtfTertiaryName ).gridx( 1 ).gridy( y++ ).fillx().inset( insets );
		packer.pack( jtfCmta ).gridx( 1 ).gridy( y++ ).fillx().inset( insets );
		packer.pack( jcbTradingCompany ).gridx( 1 ).gridy( y++ ).fillx().inset( insets );
		packer.pack( jcbDefaultUser ).gridx( 1 ).gridy( y++ ).fillx().inset( insets );
		packer.pack( jcbMultiService ).gridx( 1 ).gridy( y++ ).fillx().inset( insets );
		packer.pack( jcbFAOLocking ).gridx( 1 ).gridy( y++ ).fillx().inset( insets );
		packer.pack( jtfTpas ).gridx( 1 ).gridy( y++ ).fillx().inset( insets );

		jtfAcctName.setText( "" );

		// Add action listeners
		jcbCompany.setModel( new DefaultComboBoxModel<>( companys ) );
		// A DefaultComboBoxModel built from a non-empty Vector selects its first element. This
		// clears that, so no company is shown until one is chosen. It runs before the listener
		// below is added, so it does not mark the dialog dirty.
		jcbCompany.setSelectedIndex( -1 );
		jcbCompany.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed( final ActionEvent e )
			{
				String action = e.getActionCommand();
				// JComboBox sends "comboBoxChanged" when the selection changes and
				// "comboBoxEdited" when the text is edited. Only a selection change updates
				// dependent state and sets the dirty flag.
				if( action.compareToIgnoreCase( "comboBoxChanged" ) == 0 )
				{
					jcbCompanyActionPerformed();
					setDirty( true );
				}
			}
		} );
		jlCompanyName.addMouseListener( new MouseAdapter()
		{
			@Override
			public void mouseClicked( final MouseEvent e )
			{
				super.mouseClicked( e );
				// Double-clicking the clearing company label switches the company combo between
				// enabled and disabled.
				if( e.getClickCount() >= 2 )
				{
					if( !jcbCompany.isEnabled() )
					{
						jcbCompany.setEnabled( true );
					}
					else
					{
						jcbCompany.setEnabled( false );
					}
				}
			}
		} );
		jcbTradingCompany.setModel( new DefaultComboBoxModel<>( tradingCompanys ) );
		jcbTpas.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed( final ActionEvent e )
			{
				enableTpasComponents();
			}
		} );

		return newPanel;
	}

	/**
	 * Builds the OATS section as a titled two-column grid of small sub-panels. The
	 * receive-from-broker box turns the wholesale MPID panel on and off.
	 */
	private JPanel getReportOatsAccountPanel()
	{
		JPanel newPanel = new JPanel();		
		newPanel.setBorder( ViewDefaults.getTitleBorder( editUsersBundle.getString( "OEAAU_ACCOUNT_OATS_INFORMATION" ) ) );
			
		GroupLayout layout = new GroupLayout( newPanel );
		newPanel.setLayout( layout );
		layout.setAutoCreateContainerGaps( true );
		// The FlowLayouts inside the sub-panels already space their contents by 5 and 3 pixels, so
		// no extra gaps are added between the panels.
		layout.setAutoCreateGaps( false );
		
		JPanel jpNewTypePanel = getNewOatsTypePanel();
		JPanel jpWholesaleMPID = getOatsWholesalePanel();
		JPanel jpDeskTypePanel = getOatsDeskTypePanel();
		JPanel jpDeskIdPanel = getOatsDeskIdPanel();
		JPanel jpReceivingDeptPanel = getOatsReceivingDeptPanel();
		
		JPanel jpReportMember = new JPanel();
		JPanel jpReceiveFromBroker = new JPanel();
		jpReportMember.add( jcbOatsMemberFirm );
		jpReportMember.setLayout( new FlowLayout( FlowLayout.LEADING , 5, 3 ) );
		jcbOatsReceiveFromBroker.setAlignmentX( 0.0f );
		jcbOatsReceiveFromBroker.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{	
				enableOatsWholesalePanel();
			}			
		} );
		jpReceiveFromBroker.add( jcbOatsReceiveFromBroker );
		jpReceiveFromBroker.setLayout( new FlowLayout( FlowLayout.LEADING , 5, 3 ) );
		
		GroupLayout.SequentialGroup hGroup = layout.createSequentialGroup();
		// Two columns. The left one holds new type, desk type and receiving department. The right
		// one holds receive-from-broker, wholesale MPID, desk ID and report-member. Every
		// component added here must also be in the vertical group below, or GroupLayout will fail
		// at layout time.
		hGroup.addGroup( layout.createParallelGroup().addComponent( jpNewTypePanel ).addComponent( jpDeskTypePanel ).addComponent( jpReceivingDeptPanel ) );
		hGroup.addGroup( layout.createParallelGroup().addComponent( jpReceiveFromBroker ).addComponent( jpWholesaleMPID ) .addComponent( jpDeskIdPanel ) .addComponent( jpReportMember ) );
		layout.setHorizontalGroup( hGroup );

		// Each parallel group is one row pairing a left and a right component. The report-member
		// panel is alone in the last row.
		GroupLayout.SequentialGroup vGroup = layout.createSequentialGroup();
		vGroup.addGroup( layout.createParallelGroup().addComponent( jpNewTypePanel ).addComponent( jpReceiveFromBroker ) );
		vGroup.addGroup( layout.createParallelGroup().addComponent( jpDeskTypePanel ).addComponent( jpWholesaleMPID ) );
		vGroup.addGroup( layout.createParallelGroup().addComponent( jpReceivingDeptPanel ).addComponent( jpDeskIdPanel ) );
		vGroup.addGroup( layout.createParallelGroup().addComponent( jpReportMember ) );
		layout.setVerticalGroup( vGroup );
		
		// Left-aligns this panel in any parent layout that uses alignmentX.
		newPanel.setAlignmentX( 0.0f );

		return newPanel;
	}

	private JPanel getNewOatsTypePanel()
	{
		JPanel newPanel = new JPanel();
		newPanel.setLayout( new FlowLayout( FlowLayout.LEADING, 5, 3 ) );
		JLabel oatsNewAccountLabel = new JLabel( OATS_ACCOUNT_TYPE );
		newPanel.add( oatsNewAccountLabel );

		// Each call appends, so this builder must run only once per dialog or the options will
		// repeat. The items are the bundle's display strings, and a selection is matched against
		// these same constants.
		jcbNewOatsAccountType.addItem( COMBINED_OPTION );
		jcbNewOatsAccountType.addItem( EMPLOYEE_OPTION );
		jcbNewOatsAccountType.addItem( ERROR_OPTION );
		jcbNewOatsAccountType.addItem( INDIVIDUAL_OPTION );
		jcbNewOatsAccountType.addItem( INSTITUTIONAL_OPTION );
		jcbNewOatsAccountType.addItem( PROPRIETARY_OPTION );
		jcbNewOatsAccountType.addItem( UNKNOWN_OPTION );
		// Individual is the default OATS account type.
		jcbNewOatsAccountType.setSelectedItem( INDIVIDUAL_OPTION );

		newPanel.add( jcbNewOatsAccountType );

		return newPanel;
	}

	private void enableOatsWholesalePanel()
	{
		boolean enable = jcbOatsReceiveFromBroker.isSelected();
		
		// The label is dimmed along with the field, so the user can see that the MPID only applies
		// when the box is checked.
		jtfWholesaleAccountMPID.setEditable( enable );
		jtfWholesaleAccountMPID.setEnabled( enable );
		jlWholesaleAccountMPID.setEnabled( enable );
	}

	private JPanel getOatsWholesalePanel()
	{
		JPanel newPanel = new JPanel();
		newPanel.setLayout( new FlowLayout( FlowLayout.LEADING, 5, 3 ) );

		newPanel.add( jlWholesaleAccountMPID );

		// FlowLayout sizes children to their preferred size, so the text field needs an explicit
		// width.
		jtfWholesaleAccountMPID.setPreferredSize( DEFAULT_SIZE );

		// The field starts disabled to match the receive-from-broker box, which starts unchecked.
		// enableOatsWholesalePanel keeps the two in step after that.
		jtfWholesaleAccountMPID.setEditable( false );
		jtfWholesaleAccountMPID.setEnabled( false );

		newPanel.add( jtfWholesaleAccountMPID );

		return newPanel;
	}
	
	private void enableAggrComponents()
	{
		boolean enableCombo = false;
		// The aggregation combo can only be used, and is only editable, while jrbAggrUse is
		// selected.
		if( jrbAggrUse.isSelected() )
		{
			enableCombo = true;
		}
		aggrCombo.setEditable( enableCombo );
		aggrCombo.setEnabled( enableCombo );
	}
	
	private void enableTpasComponents()
	{
		// The TPAS text field follows the TPAS check box. It is editable and enabled only while
		// the box is checked.
		boolean enable = jcbTpas.isSelected();
		
		jtfTpas.setEditable( enable );
		jtfTpas.setEnabled( enable );
	}

	private JPanel getOatsDeskTypePanel()
	{
		JPanel newPanel = new JPanel();
		newPanel.setLayout( new FlowLayout( FlowLayout.LEADING, 5, 3 ) );
		JLabel oatsDeskLabel = new JLabel( editUsersBundle.getString( "OEAAU_OATS_DESK_TYPE" ) );
		newPanel.add( oatsDeskLabel );

		// The list starts with a blank entry. Since JComboBox selects the first item added, no
		// desk type is selected at first. The same rule makes "A" the initial receiving department
		// below.
		jcbOatsDeskType.addItem( "" );
		jcbOatsDeskType.addItem( "A" );
		jcbOatsDeskType.addItem( "AR" );
		jcbOatsDeskType.addItem( "B" );
		jcbOatsDeskType.addItem( "C" );
		jcbOatsDeskType.addItem( "CR" );
		jcbOatsDeskType.addItem( "D" );
		jcbOatsDeskType.addItem( "EC" );
		jcbOatsDeskType.addItem( "IN" );
		jcbOatsDeskType.addItem( "IS" );
		jcbOatsDeskType.addItem( "O" );
		jcbOatsDeskType.addItem( "PF" );
		jcbOatsDeskType.addItem( "PR" );
		jcbOatsDeskType.addItem( "PT" );
		jcbOatsDeskType.addItem( "S" );
		jcbOatsDeskType.addItem( "SW" );
		jcbOatsDeskType.addItem( "T" );
		jcbOatsDeskType.addItem( "TR" );
		newPanel.add( jcbOatsDeskType );

		return newPanel;
	}
	
	private JPanel getOatsDeskIdPanel()
	{
		JPanel newPanel = new JPanel();
		newPanel.setLayout( new FlowLayout( FlowLayout.LEADING, 5, 3 ) );
		JLabel jlDeskId = new JLabel( editUsersBundle.getString( "OEAAU_DESK_ID" ) );
		newPanel.add( jlDeskId );

		jtfOatsDeskID.setEditable( true );
		jtfOatsDeskID.setEnabled( true );
		jtfOatsDeskID.setPreferredSize( DEFAULT_SIZE );
		newPanel.add( jtfOatsDeskID );

		return newPanel;
	}
	
	private JPanel getOatsReceivingDeptPanel()
	{
		JPanel newPanel = new JPanel();
		newPanel.setLayout( new FlowLayout( FlowLayout.LEADING, 5, 3 ) );
		JLabel oatsReceivingLabel = new JLabel( editUsersBundle.getString( "OEAAU_OATS_RECEIVING_DEPT" ) );
		newPanel.add( oatsReceivingLabel );
		
		jcbOatsReceivingDept.addItem( "A" );
		jcbOatsReceivingDept.addItem( "ATS" );
		jcbOatsReceivingDept.addItem( "MA" );
		jcbOatsReceivingDept.addItem( "T" );
		jcbOatsReceivingDept.addItem( "O" );
		newPanel.add( jcbOatsReceivingDept );

		return newPanel;
	}

	private JPanel getReportAllocTypePanel()
	{
		// The same label text is used both as the heading above the combo and as the panel's title
		// border.
		String ALLOCATION_TYPE = editUsersBundle.getString( "OEAAU_ALLOCATION_TYPE" );
		JPanel newPanel = new JPanel();
		JPanel panel = new JPanel();
		panel.setLayout( new BoxLayout( panel, BoxLayout.Y_AXIS ) );

		JLabel allocationTypeLabel = new JLabel( ALLOCATION_TYPE );
		allocationTypeLabel.setAlignmentX( JLabel.CENTER_ALIGNMENT );
		panel.add( allocationTypeLabel );

		jcbAllocationType.addItem( NONE_STRING );
		jcbAllocationType.addItem( AUTO_STRING );
		jcbAllocationType.addItem( SELF_STRING );
		jcbAllocationType.addItem( CALL_STRING );
		// An account starts with no allocation type.
		jcbAllocationType.setSelectedItem( NONE_STRING );
		jcbAllocationType.setAlignmentX( JComboBox.CENTER_ALIGNMENT );
		panel.add( jcbAllocationType );

		JPanel containerPanel = new JPanel();
		containerPanel.setLayout( new BorderLayout() );
		newPanel.add( panel );
		newPanel.setBorder( ViewDefaults.getTitleBorder( ALLOCATION_TYPE ) );

		return newPanel;
	}

}
