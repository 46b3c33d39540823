package com.rentazo.fa.plugin.targetManager;

import com.google.common.base.Strings;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.oe.OETargetUrgencyData;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.data.tm.misc.TargetNotes;
import com.rentazo.fa.view.action.ConfirmOrderPanel;
import com.rentazo.fa.view.action.PluginParentPanelInterface;
import com.rentazo.fa.view.common.ui.LimitedLengthDocument;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorListener;
import com.rentazo.fa.view.oe.customTicket.cm.CustomTicketSettingsEvent;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTargetTicketDefs;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketLayoutField;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketUtil;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

@SuppressWarnings("serial")
public class TargetDetailPanel extends JPanel implements QuantityCalculatorListener
{
	private NotesComboBox internalNotesCB;
	private JTextField internalNotesTextField;
	private NotesComboBox externalNotesCB;
	private JTextField externalNotesTextField;

	private final JPanel formPanel = new JPanel();

	// if custom_ticket is defined, points to it
	private OECustomTicket customTicket = null;

	// custom ticket wizard: so we don't try to refresh anything on events 
	private boolean isCustomTicketWizard = false;
	private EREventListener customTicketSettingsListener; // refresh when this event occurs

	// used when custom ticket defined to access the field controls
	private Map<String, OECustomTicketLayoutField> layoutComponentMap = new HashMap<String, OECustomTicketLayoutField>();


	private void layoutCustomTicket( JPanel mainTicketPanel, Map<String, OECustomTicketLayoutField> layoutComponentMap )
	{
		// Clears the previous layout so repeated refreshes do not stack tickets on the panel.
		mainTicketPanel.removeAll();

		Map<String, OECustomTicketLayoutField> comps = layoutComponentMap;

		customTicket.applyCustomLabels( comps );
		JPanel fieldsPanel = customTicket.layoutTicket( comps );
		JPanel buttonsBar = customTicket.layoutButtonBar( comps );

		fieldsPanel.setMinimumSize( new Dimension( ScaleUtil.deriveSize( 100 ), ScaleUtil.deriveSize( 20 ) ) );
		if ( buttonsBar != null )
		{
			buttonsBar.setMinimumSize( new Dimension( ScaleUtil.deriveSize( 100 ), ScaleUtil.deriveSize( 20 ) ) );
		}

		CellConstraints cell = new CellConstraints();
		JPanel panelWithInsets = new JPanel( new FormLayout( "3dlu, fill:default:grow, 3dlu", "1dlu, pref, 2dlu" ) ); // so that gap between "outer" border and "inner" border is small
		panelWithInsets.add( fieldsPanel, cell.xy( 2, 2 ) );

		JPanel ticketPanel = null;
		if ( buttonsBar != null )
		{
			ticketPanel = new JPanel( new FormLayout( "fill:default:grow", "pref, 0dlu, pref" ) );
			ticketPanel.add( panelWithInsets, cell.xy( 1, 1 ) );
			ticketPanel.add( buttonsBar, cell.xy( 1, 3 ) );
		}
		else
		{
			ticketPanel = new JPanel( new FormLayout( "fill:default:grow", "pref" ) );
			ticketPanel.add( panelWithInsets, cell.xy( 1, 1 ) );
		}

		// after build, set focus order
		customTicket.setFocusPolicy( ticketPanel, comps );

		// finally apply layout settings (important: do **after** focus-traversal above)
		customTicket.applyFieldPropertySettings( comps );

		// place the ticket on the main detail panel
		mainTicketPanel.setLayout( new FormLayout( "fill:default:grow", "pref" ) );
		mainTicketPanel.add( ticketPanel, cell.xy( 1, 1 ) );
	}

	/**
	 * Returns null for a null key, an unknown key, or a field without a focus component.
	 */
	private Component getComponentForKey( Map<String, OECustomTicketLayoutField> layoutComponentMap, String key )
	{
		Component comp = null;
		if ( key != null )
		{
			OECustomTicketLayoutField field = layoutComponentMap.get( key );
			if ( field != null )
			{
				comp = field.getFocusComponent();
			}
		}
		return comp;
	}

	/**
	 * Without a custom ticket, every field counts as used.
	 */
	private boolean isLayoutFieldUsed( String layoutFieldKey )
	{
		boolean used = true;
		if ( customTicket != null )
		{
			used = customTicket.containsFieldKey( layoutFieldKey );
		}
		return used;
	}

	private void addCustomTicketChangeListener()
	{
		// define / add listener for when any custom ticket settings changes
		customTicketSettingsListener = new EREventListener( this )
		{
			@Override
			public void doEvent( final EventObject event )
			{
				if ( !( event instanceof CustomTicketSettingsEvent ) )
				{
					return;
				}

				// on changes make sure to refresh the ticket style
				if ( customTicket != null && !isCustomTicketWizard )
				{
					// The state is checked again when the task runs, because the ticket or wizard
					// flag can change between posting and running.
					SwingUtilities.invokeLater( () -> {
						if ( customTicket != null && !isCustomTicketWizard )
						{
							CustomTicketSettingsEvent ticketEvent = (CustomTicketSettingsEvent) event;

							// case 1: selected target changes 
							if ( ticketEvent.isSelectedTargetTicketChanged() )
							{
								refreshTicketStyle();
							}

							// case 2: changes for the "SAME" target ticket but are "newer"
							else if ( OECustomTicketUtil.isNewerCustomTicketAvailable( customTicket ) )
							{
								refreshTicketStyle();
							}
						}
					} );
				}
			}
		};
		EventRegistry.addListener( "CUSTOM_TICKET_SETTINGS_EVENT", customTicketSettingsListener );
	}

	private Color getPanelLineBorderColorInner()
	{
		return LAFTheme.blendColor( LAFSettings.getLabelFgColor(), LAFSettings.getPanelBgColor(), .3, .7 );
	}

	private Color getPanelLineBorderColorOuter()
	{
		return LAFTheme.blendColor( LAFSettings.getLabelFgColor(), LAFSettings.getPanelBgColor(), .65, .35 );
	}

	private Color getPanelColor()
	{
		return LAFTheme.blendColor( LAFSettings.getPanelBgColor(), Color.WHITE, .95, .05 );
	}

	private void updatePanelColor()
	{
		setPanelBackgroundRecursive( formPanel, getPanelColor() );
	}

	/**
	 * Only JPanels are recolored, but the recursion goes into every container, so panels nested
	 * inside other components are reached too.
	 */
	private void setPanelBackgroundRecursive( Component component, Color bg )
	{
		if ( component == null )
		{
			return;
		}

		// update color if JPanel (i.e. no-one else)
		if ( component instanceof JPanel )
		{
			component.setBackground( bg );
		}

		// if contains children
		if ( component instanceof Container )
		{
			Component[] components = ( (Container) component ).getComponents();

			// iterate over all children components calling this method again
			for ( int i = 0; i < components.length; i++ )
			{
				setPanelBackgroundRecursive( components[i], bg );
			}
		}
	}

	private TargetPluginPanel parentTargetPluginPanel = null;
	private void refreshAccountAction()
	{
		// Guards against calls made while the button should be disabled; parentTargetPluginPanel
		// must be set past this point.
		if ( !isEnableRefreshAccountButton() )
		{
			return; // jic
		}

		StringOut.println( "TargetDetailsPanel - refreshAccountAction()" );

		// A missing fund is sent as an empty string, never null.
		String fund = Strings.nullToEmpty( getFund() );
		AutoPluginActionEvent event = new AutoPluginActionEvent( this, 21, fund, TargetPluginPanel.class.getName() );
		parentTargetPluginPanel.notifyPluginEvent( event );
	}


	/**
	 * The Swing ancestors are checked first, then the plugin parent panel, which covers a confirm
	 * panel reached through the plugin rather than the component tree.
	 */
	private boolean isOrderActionConfirmParent()
	{
		// check for different parents ..
		for ( Container parent = getParent(); parent != null; parent = parent.getParent() )
		{
			if ( parent instanceof ConfirmOrderPanel )
			{
				return true;
			}
		}

		if ( parentTargetPluginPanel != null )
		{
			PluginParentPanelInterface parentPI = parentTargetPluginPanel.getPluginParentPanel();
			if ( parentPI != null && parentPI instanceof ConfirmOrderPanel )
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Governs visibility only. Enabling it also requires a new target; see
	 * isEnableRefreshAccountButton.
	 */
	private boolean isSupportsRefreshAccountButton()
	{
		// UI Button is visible: depends only on the Custom ticket and NOT on the status of the other UI fields
		if ( OECustomTargetTicketDefs.isAllowSchonfeldFund() && !isOrderActionConfirmParent() )  // refresh button should be hidden if parent panel is confirm oe order action
		{
			return true;
		}
		return false;
	}

	private boolean isEnableRefreshAccountButton()
	{
		// enabled only for a new target outside of the confirm order panel

		if ( !OECustomTargetTicketDefs.isAllowSchonfeldFund() )
		{
			return false;
		}

		if ( !isCreateNewTarget() )
		{
			StringOut.println( "TargetDetailsPanel - allow refresh account = false -> not New Target" );
			return false;
		}

		if ( isOrderActionConfirmParent() )
		{
			return false;
		}

		return true;
	}

	private class FundTextField extends JTextField
	{
		/**
		 * Eight columns set the preferred width only; the document caps input at 127 characters.
		 */
		FundTextField()
		{
			super( 8 );
			setDocument( new LimitedLengthDocument( 127 ) );
		}

		public void setFund( String fund )
		{
			if ( fund != null )
			{
				fund = fund.trim();
			}
			super.setText( fund );
		}

		/**
		 * Returns a trimmed fund, or null when the field is blank or holds only spaces.
		 */
		public String getFund()
		{
			String fund = getText().trim();
			if ( fund.isEmpty() )
			{
				fund = null;
			}
			return fund;
		}
	}


	private void populateInternalNotesList( String urgencyDisplayName )
	{
		// The selection and text are read before the model is replaced and then put back, so a
		// change of urgency keeps what the user had chosen and typed.
		String[] current = getInternalNoteParts();
		String[] notes = getNotesList( urgencyDisplayName, internalNotesCB );
		internalNotesCB.setModel( new DefaultComboBoxModel<String>( notes ) );
		setInternalNoteParts( current );
	}

	private void populateExternalNotesList( String urgencyDisplayName )
	{
		if ( externalNotesCB == null )
		{
			return;
		}
		String[] current = getExternalNoteParts();
		String[] notes = getNotesList( urgencyDisplayName, externalNotesCB );
		externalNotesCB.setModel( new DefaultComboBoxModel<String>( notes ) );
		setExternalNoteParts( current );
	}

	private String[] getNotesList( String urgencyDisplayName, NotesComboBox notesCB )
	{
		List<String> notesList = new ArrayList<String>();
		// The leading blank entry lets the user choose no preset note; urgency notes start at
		// index 1.
		notesList.add( "" ); // start with empty string
		int dividerIndex = -1;

		// get the special instruction for the given urgency and add them to the DropDown
		if ( !Strings.isNullOrEmpty( urgencyDisplayName ) )
		{
			List<String> urgencyNotesList = OETargetUrgencyData.getSpecialInstructions( urgencyDisplayName );
			if ( urgencyNotesList != null && !urgencyNotesList.isEmpty() )
			{
				notesList.addAll( urgencyNotesList );
				// The divider marks the first general note, the row right after the urgency notes.
				// Example: "" plus two urgency notes gives size 3, so row 3 gets the top line.
				dividerIndex = notesList.size();
			}
		}

		// get the general instructions and add them to the DropDown

		notesList.addAll( TargetNotes.getTargetNotesList( false ) );

		// Urgency notes were added but no general notes followed, so the divider index points past
		// the last row and is dropped.
		if ( notesList.size() == dividerIndex )
		{
			dividerIndex = -1;
		}
		notesCB.setDividerIndex( dividerIndex );
		String[] items = new String[notesList.size()];
		notesList.toArray( items );
		return items;
	}

	private void setInternalNoteParts( String[] noteParts )
	{
		// Both controls are cleared first, so a null argument leaves them empty. A non-null array
		// must hold at least two elements.
		internalNotesCB.setSelectedItem( null );
		internalNotesTextField.setText( "" );
		if ( noteParts != null )
		{
			String preSetNotes = noteParts[0]; // item
			String plainNotes = noteParts[1]; // text
			internalNotesCB.setSelectedItem( preSetNotes );
			internalNotesTextField.setText( plainNotes );
		}
	}

	private void setExternalNoteParts( String[] noteParts )
	{
		if ( externalNotesCB == null )
		{
			return;
		}

		externalNotesCB.setSelectedItem( null );
		externalNotesTextField.setText( "" );
		if ( noteParts != null )
		{
			String preSetNotes = noteParts[0]; // item
			String plainNotes = noteParts[1]; // text
			externalNotesCB.setSelectedItem( preSetNotes );
			externalNotesTextField.setText( plainNotes );
		}
	}

	/**
	 * Returns {item, text}, with null for an empty selection or empty text. Text made only of
	 * spaces is trimmed to "" rather than null.
	 */
	private String[] getInternalNoteParts()
	{
		String[] parts = new String[2];
		String notes = (String) internalNotesCB.getSelectedItem();
		if ( notes != null && notes.length() > 0 )
		{
			parts[0] = notes;
		}
		else
		{
			parts[0] = null;
		}
		if ( internalNotesTextField.getText() != null && internalNotesTextField.getText().length() > 0 )
		{
			parts[1] = internalNotesTextField.getText().trim();
		}
		else
		{
			parts[1] = null;
		}
		return parts;
	}

	/**
	 * Returns null when there is no external notes combo, which setExternalNoteParts treats as
	 * "clear nothing".
	 */
	private String[] getExternalNoteParts()
	{
		if ( externalNotesCB == null )
		{
			return null;
		}

		String[] parts = new String[2];
		String notes = (String) externalNotesCB.getSelectedItem();
		if ( notes != null && notes.length() > 0 )
		{
			parts[0] = notes;
		}
		else
		{
			parts[0] = null;
		}
		if ( externalNotesTextField.getText() != null && externalNotesTextField.getText().length() > 0 )
		{
			parts[1] = externalNotesTextField.getText().trim();
		}
		else
		{
			parts[1] = null;
		}
		return parts;
	}

	private class NotesComboBox extends NJComboBox<String>
	{
		int dividerIndex = -1;

		public void setDividerIndex( int dividerIndex )
		{
			this.dividerIndex = dividerIndex;
		}

		NotesComboBox()
		{
			setRenderer( new MyCBRenderer() );
		}

		private class MyCBRenderer extends DefaultListCellRenderer
		{

			/**
			 * Both borders share the 1,3,1,3 insets so rows line up; the divider only adds a
			 * one-pixel line on top.
			 */
			Border dividerBorder = BorderFactory.createCompoundBorder( BorderFactory.createMatteBorder( 1, 0, 0, 0, LAFSettings.getTextFgColor() ),
					BorderFactory.createEmptyBorder( 1, 3, 1, 3 ) );
			Border emptyBorder = BorderFactory.createEmptyBorder( 1, 3, 1, 3 );

			public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean cellHasFocus )
			{

				if ( value instanceof String ) // it better be a string
				{
					String str = (String) value;
					if ( str.isEmpty() )
					{
						value = " "; // blank space "" gives width of zero
					}
				}

				JComponent comp = (JComponent) super.getListCellRendererComponent( list, value, index, isSelected, cellHasFocus );
				// Index -1 is the closed combo's own display cell, so the -1 check keeps that cell
				// from getting the divider line when no divider is set.
				if ( NotesComboBox.this.dividerIndex != -1 && index == NotesComboBox.this.dividerIndex )
				{
					comp.setBorder( dividerBorder );
				}
				else
				{
					comp.setBorder( emptyBorder );
				}

				// Mirrors the combo's enabled state so the rendered rows look disabled along with
				// it.
				comp.setEnabled( NotesComboBox.this.isEnabled() );
				return comp;
			}
		}
	}
}
