/*
 * Builds a document-modal dialog for changing an option order: the source message feeds an
 * OptionChangeView, with a target summary panel below it and four action button panels around
 * them. The constructor runs initView, then loadActionPanelPreferredLayout, then packs, positions,
 * focuses and optionally shows the dialog; the layout step relies on the panels that initView
 * creates. The Change button asks the view to change the order and closes the dialog only on
 * success, while Close always closes it. Both paths record the outcome in okButtonClicked for the
 * caller to read afterwards.
 */
package com.rentazo.fa.view.oe.options;

import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.action.OrderAction;
import com.rentazo.fa.data.plugin.action.OrderChangeTicketAction;
import com.rentazo.fa.data.plugin.action.defaultactions.RoutingAction;
import com.rentazo.fa.data.properties.ExtendedProperties;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.action.ActionButtonListPanel;
import com.rentazo.fa.view.oe.OEMasterView;
import com.rentazo.fa.view.oe.TargetSummaryPanel;
import com.rentazo.fa.view.oe.preferences.OrderEntryActions;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;

public class OptionChangeDialog extends NDialog implements ActionListener {
	
	protected static final String TITLE;
	protected static final String CHANGE_STRING;
	protected static final String CLOSE_STRING;
	static {
		// actionPerformed compares CHANGE_STRING with the event's action command, which for a
		// JButton defaults to its text, so the Change label and that check rely on the same
		// string.
		TITLE = OptionChangeDialog.theStringBundle.getString("OCD_Title");
		CHANGE_STRING = OptionChangeDialog.theStringBundle.getString("OCD_Change");
		CLOSE_STRING = OptionChangeDialog.theStringBundle.getString("OCD_Close");
	}

	private OptionChangeView view;
	
	/**
	 * Stays false until a Change succeeds and closes the dialog; Close resets it to false.
	 */
	private boolean okButtonClicked = false;
	
	//Action Panels
	private ActionButtonListPanel optionsLeftActionPanel = null;
	private ActionButtonListPanel optionsRightActionPanel = null;
	private ActionButtonListPanel optionsTopActionPanel = null;
	private ActionButtonListPanel optionsBottomActionPanel = null;

	/**
	 * Shows the target of the source message under the ticket; getTargetForChangeTicketAction
	 * reads the target back from here.
	 */
	private TargetSummaryPanel targetSummary = new TargetSummaryPanel();
	
	public OptionChangeDialog(Container parent, OEMessage sourceMessage) {
		this(parent, sourceMessage, true /* showDialog */);
	}

	public OptionChangeDialog(Container parent, OEMessage sourceMessage,
			boolean showDialog) {
		// Document modality blocks input to the other windows of the parent's document while the
		// dialog is open.
		super(parent, TITLE, Dialog.ModalityType.DOCUMENT_MODAL);

		initView(sourceMessage);
		// Must follow initView, because it configures the four action panels that initView
		// creates.
		loadActionPanelPreferredLayout();
		pack();
		setDefaultLocation(parent);
		// Focus is requested after pack so the view's components already exist and are laid out.
		view.requestInitialFocus();
		if (showDialog) {
			// For a modal dialog, setVisible(true) blocks until the dialog is disposed, so a
			// caller passing true can read getOkButtonClicked right after construction; passing
			// false leaves showing to the caller.
			setVisible(true);
		}
	}

	private void initView(OEMessage sourceMessage) {

		// create buttons then view
		JButton okButton = new JButton(CHANGE_STRING);
		JButton cancelButton = new JButton(CLOSE_STRING);
		
		// field 84 optionally carries the id of the field to focus initially
		int focusFieldId = 22;
		// When field 84 is absent or is not a long field, the view focuses field 22.
		OEField focusField = sourceMessage.findField(84);
		if (focusField instanceof OEFieldLong) {
			focusFieldId = ((OEFieldLong)focusField).getInteger();
			// The field is removed here, so the view built next gets the message without it.
			sourceMessage.deleteField(84);
		}
		
		// The view receives the Change button along with the message.
		view = new OptionChangeView(sourceMessage, okButton, focusFieldId);


		// create the button bar and add it the buttons;
		List<JButton> buttonList = new ArrayList<JButton>();
		buttonList.add(okButton);
		buttonList.add(cancelButton);
		
		okButton.setName("button.change");
		cancelButton.setName("button.cancel");
		JPanel buttonPanel = createButtonPanel(buttonList);

		// The summary gets the same message object that the view edits.
		this.targetSummary.setOrderMessage(sourceMessage);
		
		// create the ticket view and button bar panel
		JPanel changeView = new JPanel(new BorderLayout());
		changeView.add(this.view, BorderLayout.CENTER);
		changeView.add(buttonPanel, BorderLayout.SOUTH);
		
		// create the optiontarget summary panel
		JPanel viewPanel = new JPanel(new BorderLayout());
		viewPanel.setBorder(LineBorder.createGrayLineBorder());
		viewPanel.add(changeView, BorderLayout.CENTER);
		viewPanel.add(this.targetSummary, BorderLayout.SOUTH);
		

		//Create Top Level Action Panels
		this.createOptionsActionPanels();
		
		//Create Main Panel
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(viewPanel, BorderLayout.CENTER);
		//Add Actions Panels to main panel
		mainPanel.add(this.optionsLeftActionPanel, BorderLayout.WEST);
		mainPanel.add(this.optionsRightActionPanel, BorderLayout.EAST);
		mainPanel.add(this.optionsTopActionPanel, BorderLayout.NORTH);
		mainPanel.add(this.optionsBottomActionPanel, BorderLayout.SOUTH);

		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(mainPanel, BorderLayout.CENTER);

		
		// Both buttons report to this dialog, and actionPerformed tells them apart by action
		// command.
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);

		// install useful listeners which make the dialog act like
		// many other dialogs on this platform (most notably using
		// the ENTER and ESCAPE keys to mimic pressing buttons.
		installKeyboardActions(okButton, cancelButton);
	}

	private void createOptionsActionPanels() {

		// create the action panels
		this.optionsLeftActionPanel = new ActionButtonListPanel(1, 0, null, false /* canEdit */);
		this.optionsRightActionPanel = new ActionButtonListPanel(1, 0, null, false /* canEdit */);
		this.optionsTopActionPanel = new ActionButtonListPanel(0, 0, null, false /* canEdit */);
		this.optionsBottomActionPanel = new ActionButtonListPanel(0, 0, null, false /* canEdit */);
		
		// Add action types
		this.optionsLeftActionPanel.addButtonType(ExtendedProperties.class);
		this.optionsLeftActionPanel.addButtonType(OrderAction.class);
		this.optionsLeftActionPanel.addButtonType(RoutingAction.class);
    	this.optionsLeftActionPanel.addButtonType(OrderChangeTicketAction.class);
    	
		this.optionsRightActionPanel.addButtonType(ExtendedProperties.class);
		this.optionsRightActionPanel.addButtonType(OrderAction.class);
		this.optionsRightActionPanel.addButtonType(RoutingAction.class);
    	this.optionsRightActionPanel.addButtonType(OrderChangeTicketAction.class);
    	
		this.optionsTopActionPanel.addButtonType(ExtendedProperties.class);
		this.optionsTopActionPanel.addButtonType(OrderAction.class);
		this.optionsTopActionPanel.addButtonType(RoutingAction.class);
    	this.optionsTopActionPanel.addButtonType(OrderChangeTicketAction.class);
    	
		this.optionsBottomActionPanel.addButtonType(ExtendedProperties.class);
		this.optionsBottomActionPanel.addButtonType(OrderAction.class);
		this.optionsBottomActionPanel.addButtonType(RoutingAction.class);
    	this.optionsBottomActionPanel.addButtonType(OrderChangeTicketAction.class);

    }

	/**
	 * Every side gets the same button font; a hidden side takes no space, because BorderLayout
	 * ignores invisible components.
	 */
	private void setOptionsActionPanel(OrderEntryActions orderEntryActions) {
		
		// Left
		this.optionsLeftActionPanel.setSwappableType(orderEntryActions.getSwappableActionLeft());
		this.optionsLeftActionPanel.setVisible(orderEntryActions.isShowActionLeft());
		this.optionsLeftActionPanel.setFont(orderEntryActions.getActionButtonFont());

		
		// Right
		this.optionsRightActionPanel.setSwappableType(orderEntryActions.getSwappableActionRight());
		this.optionsRightActionPanel.setVisible(orderEntryActions.isShowActionRight());
		this.optionsRightActionPanel.setFont(orderEntryActions.getActionButtonFont());

 		
		// Top
		this.optionsTopActionPanel.setSwappableType(orderEntryActions.getSwappableActionTop());
		this.optionsTopActionPanel.setVisible(orderEntryActions.isShowActionTop());
		this.optionsTopActionPanel.setFont(orderEntryActions.getActionButtonFont());

		
		// Bottom
		this.optionsBottomActionPanel.setSwappableType(orderEntryActions.getSwappableActionBottom());
		this.optionsBottomActionPanel.setVisible(orderEntryActions.isShowActionBottom());
		this.optionsBottomActionPanel.setFont(orderEntryActions.getActionButtonFont());

    }
	
	 private void loadActionPanelPreferredLayout() { 
		 
		OrderEntryDefaults defaults = null;
			// defaults is always null at this point, so the defaults always come from
			// OESettingsData.
			if (defaults == null) {
				// get the order entry defaults from the settings data
				defaults = OESettingsData.getDefaults();
			}

			// getTicketTypeName("options") yields "orderparentf.options" as the name of the
			// actions object.
			OrderEntryActions orderEntryActions = new OrderEntryActions(defaults, getTicketTypeName("options"));

	    	//load settings 
			SettingsData settingsData = null;
			String settingsID = "OrderParentFDefault";
			// Saved layouts are looked up under "OrderParentFDefault" in the master user's
			// settings collection 0; with no collection or no entry, the panels keep the defaults.
			SettingsCollection setColl = UserData.getMasterUser().getSettingsCollection(0);
			if (setColl != null) {
				settingsData = setColl.get(settingsID);
			}
				
			
			if (settingsData != null) {
				//set the orderEntryActions defaults
				orderEntryActions.loadLayout(settingsID, settingsData);
				//set the panel      
				this.setOptionsActionPanel(orderEntryActions);

				// initialize the various action panels
				this.loadActionPanelPreferredLayout(settingsID, settingsData);
			} else {
				//nothing to load- set the panels from the defaults
				this.setOptionsActionPanel(orderEntryActions);
			}
	 }

	 private void loadActionPanelPreferredLayout(String name, SettingsData layout) { 

		 // Each panel reads its own key; for the left panel this is "OrderParentFDefault.LeftA."
		 // followed by OEMasterView.OPTION_VIEW.
		 this.optionsLeftActionPanel.loadLayout(name + "." + "LeftA" + "." + OEMasterView.OPTION_VIEW, layout);
		 this.optionsRightActionPanel.loadLayout(name + "." + "RightA" + "." + OEMasterView.OPTION_VIEW, layout);
		 this.optionsTopActionPanel.loadLayout(name + "." + "TopA" + "." + OEMasterView.OPTION_VIEW, layout);
		 this.optionsBottomActionPanel.loadLayout(name + "." + "BottomA" + "." + OEMasterView.OPTION_VIEW, layout);

		 // Buttons are enabled only after their layouts have been loaded.
		 this.optionsLeftActionPanel.enableButtons();
		 this.optionsRightActionPanel.enableButtons();
		 this.optionsTopActionPanel.enableButtons();
		 this.optionsBottomActionPanel.enableButtons();
		 
		 // Turns off the action-button popup menu on every panel.
		 this.optionsLeftActionPanel.setShowActionButtonPopupMenu(false);
		 this.optionsRightActionPanel.setShowActionButtonPopupMenu(false);
		 this.optionsTopActionPanel.setShowActionButtonPopupMenu(false);
		 this.optionsBottomActionPanel.setShowActionButtonPopupMenu(false);
	 } 
	 
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// any button other than change closes the dialog without a change
		boolean dispose = false;

		final String command = e.getActionCommand();
		if (CHANGE_STRING.equals(command)) {
			// A failed change leaves the dialog open and okButtonClicked unchanged, so the user
			// can correct the ticket.
			if (changeOrder()) {
				// the order was changed, so close the dialog
				dispose = true;
				okButtonClicked = true;
			}
		} else {
			okButtonClicked = false;
			dispose = true;
		}
		if (dispose) {
			// The view's listeners are removed before dispose, on both the Change and Close paths.
			this.view.deInitListeners();
			dispose();
		}
	}

	/**
	 * To be used by classes derived from this one to change the order.
	 * 
	 * @return true if the order was successfully changed and processed
	 */
	protected boolean changeOrder() {
		return view.changeOrder();
	}
	
	/**
	 * True only if the last button press was a Change that succeeded.
	 */
	public boolean getOkButtonClicked() {
		return this.okButtonClicked;
	}
	
	public OptionChangeView getView() {
		return this.view;
	}
	
	/**
	 *    This returns the property name for the ticketType
	 *	@param ticketType     -  the part of the property string that distinguishes the method/type	
	 *    @return the lower-case ticket type name 	
	 */
	private String getTicketTypeName(String ticketType) {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("OrderParentF");
		stringBuffer.append(".");
		stringBuffer.append(ticketType);
		// The whole result is lower-cased, so "options" gives "orderparentf.options".
		return stringBuffer.toString().toLowerCase();
	}
	
	 public void setOptionSymbolData (SymbolData subscribedOptionSymbolData) {
			if (this.targetSummary != null) {
				this.targetSummary.setSymbolData(subscribedOptionSymbolData);
			}
		}
		
		/**
		 * Returns null only if there is no summary panel.
		 */
		public NTarget getTargetForChangeTicketAction () {
			if (targetSummary != null) {
				return targetSummary.getTarget();
			}
			return null;
		}	
	
	public static void main(String[] args) {

		try {
			// If this look and feel cannot be loaded, the exception is ignored and the current
			// look and feel stays.
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		} catch (Exception e) {
		}
		JFrame frame = new JFrame();
		frame.setBounds(100, 100, 500, 400);
		frame.setVisible(true);

		OptionChangeDialog dialog = new OptionChangeDialog(frame, null);
		if (dialog.getOkButtonClicked()) {
		}
	}
}
