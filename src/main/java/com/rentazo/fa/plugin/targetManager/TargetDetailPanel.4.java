package com.rentazo.fa.plugin.targetManager;
import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.view.PortfolioComboBox;
import com.rentazo.fa.view.common.ui.NFormDataChangeManager;
import com.rentazo.fa.view.laf.LAFToolbarPanel;
import com.rentazo.fa.view.oe.OATSOrderTimeCapturePanel;
import com.rentazo.fa.view.oe.SchonfeldPortfolioRefIdComboBox;
import com.rentazo.fa.view.oe.TradeRationaleComboBox;
import com.rentazo.fa.view.oe.UrgencyComboBox;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorButton;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorListener;
import com.rentazo.fa.view.oe.consolidator.actions.CreateTargetDialog;
import com.rentazo.fa.view.oe.consolidator.actions.TargetTradeType;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTargetTicketDefs;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.Color;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class TargetDetailPanel extends JPanel implements QuantityCalculatorListener
{
	private boolean useCustomTickets = true;

	/*********************************************************************************************************
	 * STATIC EXTERNAL SERVICES
	 **********************************************************************************************************/
	private static final String CREATION_TIME_ERROR_STRING = TargetDetailPanel.resources
		.getString("TMSRM_CreationTimeError");

	/*********************************************************************************************************
	 * UI ELEMENTS
	 **********************************************************************************************************/
	// radio buttons
	private RadioGradientPanel newTargetRadio = null;
	private RadioGradientPanel selectedTargetRadio = null;
	private RadioGradientPanel noTargetRadio = null;
	private JButton editTargetButton = new JButton("Edit Target");

	// expansion component and dependencies
	private ExpandButton expandButton = new ExpandButton();
	// refresh button
	private JButton refreshAccountButton = null;

	// static labels
	private JLabel sizeLabel = new JLabel("Target Size");
	private JLabel priceLabel = new JLabel("Target Price");
	private JLabel portfolioLabel = new JLabel("Portfolio");
	private JLabel hedgeLabel = new JLabel("Hedge");
	private JLabel urgencyLabel = new JLabel("Urgency");
	private JLabel tradeRationaleLabel = new JLabel("Rationale");
	private JLabel reasonCodeLabel = new JLabel("Reason Code");
	private JLabel userStrategyLabel = new JLabel("User Strategy");
	private JLabel portfolioRefLabel = new JLabel("Portfolio RefID");
	private JLabel managerLabel = new JLabel("Manager");
	private JLabel fundLabel = new JLabel("Fund");
	private JLabel optionPositionLabel = new JLabel("Option Position");
	private JLabel referenceIdLabel = new JLabel("Reference ID");

	private TargetSizeField sizeTextField = new TargetSizeField();
	private JButton calculatorButton = new QuantityCalculatorButton(this, this);
	private JTextField priceTextField = new JTextField();
	private PortfolioComboBox portfolioCB;
	private JTextField hedgeTextField = new JTextField();
	private JComboBox optionPositionCB = new JComboBox();
	private JTextField optionPosSeeTicket = new JTextField("(see order)");
	private UrgencyComboBox urgencyCB = null;
	private TradeRationaleComboBox tradeRationaleCB = null;
	private SchonfeldPortfolioRefIdComboBox portfolioRefCB = null;
	private JTextField reasonCodeTextField = null;
	private JTextField userStrategyTextField = null;
	private JTextField managerTextField = null;
	private FundTextField fundTextField = null;
	private JTextField referenceIdField = new JTextField();
	private JLabel internalNotesLabel = new JLabel("Internal Notes (Max 127 chars)");
	private NotesComboBox internalNotesCB;
	private JTextField internalNotesTextField;
	private JPanel externalNotesPanel;
	private JLabel externalNotesLabel = new JLabel("External Notes (Max 127 chars)");
	private NotesComboBox externalNotesCB;
	private JTextField externalNotesTextField;

	private JLabel customTargetField1Label = null;
	private JLabel customTargetField2Label = null;
	private JLabel customTargetField3Label = null;
	private JLabel customTargetField4Label = null;
	private JLabel customTargetField5Label = null;
	private JTextField customTargetField1TF = null;
	private JTextField customTargetField2TF = null;
	private JTextField customTargetField3TF = null;
	private JTextField customTargetField4TF = null;
	private JTextField customTargetField5TF = null;

	// controller and dependencies
	private LAFToolbarPanel applyToPanel = null;

	private OATSOrderTimeCapturePanel oatsPanel = null;
	private JPanel oatsMainPanel = null;
	private final JPanel mainTicketPanel = new JPanel();
	private final JPanel formPanel = new JPanel();
	/*********************************************************************************************************
	 * TARGET FIELD INFORMATION
	 **********************************************************************************************************/
	private OECustomTicket customTicket = null;
	private boolean isCustomTicketWizard = false;
	private EREventListener customTicketSettingsListener;

	// state flags
	private int availableTargetCount = 0;
	private TargetRecord lastTargetRecord = null;
	private TargetRecord targetRecord = null;

	private String orderUserRefId = null;
	private Long orderSize = null;
	private Double orderPrice = null;
	private int side = 0;

	private SymbolData symbolData = null;
	private String accountName = null;

	private boolean isOption = false;
	private boolean panelEnabled = false;
	private boolean lastWasNewTarget = false;
	private boolean lastWasSelectedTarget = false;
	private boolean lastWasNoTarget = false;
	private boolean isPlacedInTicketOrAction = false;
	/**
	 * When true, programmatic field updates leave the tracking flags unchanged.
	 */
	private boolean ignoreTrackingChange = false;
	/**
	 * While true, the target size or price follows the order. A user edit clears the flag.
	 */
	private boolean trackingOrderSize = true;
	private boolean trackingOrderPrice = true;
	private boolean matchOrderPricePref = true;
	private boolean allowCustomTargetFields = false;
	private boolean disposed = false;

	private ApplyToListener applyToListener = new ApplyToListener();

	private NFormDataChangeManager formDataChangeManager = new NFormDataChangeManager();
	private TargetPluginService targetService = new TargetPluginServiceImpl(false);

	private void editTargetAction()
	{
		// Editing is possible only with a symbol, a loaded record, the selected-target radio
		// chosen, and modify permission.
		if (targetRecord == null || symbolData == null || !selectedTargetRadio.isSelected() || !canModifyTarget())
		{ return; }

		OEMessage oeMessage = targetRecord.getTargetOEMessage();
		if (oeMessage == null)
		{ return; }

		TargetCalculatorProvider provider = new TargetCalculatorProvider(OrderMessages.getTargetIdString(oeMessage),
			oeMessage, symbolData);
		final CreateTargetDialog ctd = new CreateTargetDialog(this, TargetTradeType.NONE, provider, null,
			CreateTargetDialog.TargetDialogMode.MODIFY);
		// The dialog detaches this listener and disposes itself once it closes.
		ctd.addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e)
			{
				ctd.removeWindowListener(this);
				ctd.dispose();
			}
		});
	}

	public void dispose()
	{

		// The disposed flag makes repeated calls harmless. In wizard mode the event and radio
		// listeners are left registered.
		if (!disposed)
		{
			disposed = true;

			if (!isCustomTicketWizard)
			{
				EventRegistry.removeListener("CUSTOM_TICKET_SETTINGS_EVENT", this);
				customTicketSettingsListener = null;

				EventRegistry.removeListener(OEServiceChangedEvent.EVENT_STRING, this);

				if (applyToListener != null)
				{
					if (newTargetRadio != null)
					{
						newTargetRadio.removeActionListener(applyToListener);
					}
					if (selectedTargetRadio != null)
					{
						selectedTargetRadio.removeActionListener(applyToListener);
					}
					if (noTargetRadio != null)
					{
						noTargetRadio.removeActionListener(applyToListener);
					}
				}
				if (portfolioCB != null)
				{
					portfolioCB.cleanup();
				}

				if (formDataChangeManager != null)
				{
					formDataChangeManager.dispose();
				}
			}
		}
	}

	/*********************************************************************************************************
	 * TARGET CONTROLS
	 **********************************************************************************************************/
	/**
	 * Validates the form and saves its target through the target service.
	 */
	public boolean saveAction()
	{
		boolean status = false;

		// On invalid input nothing is saved and false is returned. Passing true shows the error
		// dialog to the user.
		if (!isFormValid(true)) { return status; }

		TargetRecord target = getRecord();

		if (target != null)
		{
			status = targetService.saveTarget(target, symbolData);
		}

		if (status)
		{
			// After a successful save the saved target becomes the current record, so a later
			// cancel reverts to it.
			setRecord(target);
			JOptionPane.showMessageDialog(this, "The target changes have been submitted.");
		}

		return status;
	}

	/** Reset to target record */
	public void cancelAction()
	{
		// Re-applying the current record discards any unsaved edits in the form.
		setRecord(targetRecord);
	}

	public void setExpanded(boolean expanded)
	{
		expandButton.setExpanded(expanded);
		updateState();

	}

	public void setDefaultCreateTargetState(boolean createNewTarget)
	{
		clearForm();
		// A new target is preselected only if the user may create targets. Otherwise the no-target
		// radio is selected.
		boolean createNew = createNewTarget && TargetDetailPanel.canCreateTarget();

		newTargetRadio.setSelected(createNew);
		noTargetRadio.setSelected(!createNew);

		if (createNew)
		{
			// Starting a new target re-enables copying both size and price from the order.
			trackingOrderPrice = true;
			trackingOrderSize = true;

			expandButton.setExpanded(true);
		}

		updateState();
	}

	public void setMatchOrderPricePref(boolean flag)
	{
		matchOrderPricePref = flag;
		// The preference only matters while the price still tracks the order. Turning it off
		// clears the price field; turning it on re-copies the order price.
		if (trackingOrderPrice)
		{
			if (matchOrderPricePref)
			{
				checkOrderTrackingState();
			}
			else
			{
				priceTextField.setText("");
			}
		}
	}

	public void setAvailableTargetCount(int count)
	{
		availableTargetCount = count;
		updateSelectedTargetRadioEnabled();
	}

	private AtomicBoolean inUpdateState = new AtomicBoolean(false);

	public void updateState()
	{
		updateState(false);
	}

	public void updateState(boolean fromUpdateTargetAction)
	{

		// Reentrancy guard. A call made while an update is already running, for example from a
		// listener fired by the component changes below, is logged and dropped rather than queued.
		// The finally block always clears the flag, even when the update throws.
		if (!inUpdateState.compareAndSet(false, true))
		{
			StringOut.println("UPDATE STATE nested call ignored");
			return;
		}

		try
		{
			// layout/update panel based on current internal state and incoming data/changes
			boolean wasOption;
			boolean wasPanelExpanded;
			boolean wasOATSVisible;

			wasOption = isOption;
			wasPanelExpanded = formPanel.isVisible();
			wasOATSVisible = oatsMainPanel != null && oatsMainPanel.isVisible();

			lastWasSelectedTarget = selectedTargetRadio.isSelected();
			lastWasNewTarget = newTargetRadio.isSelected();
			lastWasNoTarget = noTargetRadio.isSelected();

			// determine if panel is enabled
			// set default state so that assumption only requires checking if set false
			panelEnabled = true;
			// disable panel if not ready
			if (symbolData == null)
			{
				panelEnabled = false;
			}
			// Without an existing record, the form is editable only when creating a new target.
			if ((targetRecord == null) && (!newTargetRadio.isSelected()))
			{
				panelEnabled = false;
			}

			if (UserData.getMasterUser().isFeatureEnabled(79))
			{
				if (selectedTargetRadio.isSelected())
					panelEnabled = false;
			}

			// if the selected radio button is not "create new target" then disable
			if (selectedTargetRadio.isSelected() || noTargetRadio.isSelected())
			{
				// Either of these radios disables the form. Only the new-target radio leaves it
				// enabled, given a symbol and the earlier checks.
				panelEnabled = false;
			}

			// set state for selectable components
			updateEnabledState(panelEnabled);

			// panel should be made hidden if expand button is not selected
			boolean expanded = expandButton.isExpanded();
			formPanel.setVisible(expanded);

			// update option state data and enable based on option status
			if (symbolData != null)
			{
				isOption = symbolData.isOption();
			}
			else
			{
				isOption = false;
			}
			optionPositionLabel.setVisible(isOption);
			// For a new target, the option position is taken from the order, so a read-only "(see
			// order)" field replaces the combo.
			optionPositionCB.setVisible(isOption && !lastWasNewTarget);
			optionPosSeeTicket.setVisible(isOption && lastWasNewTarget);
			if (oatsMainPanel != null)
			{
				boolean isNew = newTargetRadio.isSelected();
				// The OATS time panel appears only for a non-option new target created outside a
				// ticket or action.
				oatsMainPanel.setVisible(!isOption && !isPlacedInTicketOrAction && isNew);
			}

			// color the selected target section by the target's status
			if (targetRecord != null)
			{
				// This falls back to the toolbar background when the service has no status color
				// for the target.
				Color bottomColor = applyToPanel.getBackground();
				Color color = targetService.getTargetStatusColor(targetRecord);
				if (color != null)
				{
					bottomColor = color;
				}
				selectedTargetRadio.setSelectedColor(bottomColor);
			}

			// update usage of existing data
			checkOrderTrackingState(fromUpdateTargetAction);
			checkOrderRefIdState();

			// repack if panel expansion has changed since last update
			boolean isOATSVisible = oatsMainPanel != null && oatsMainPanel.isVisible();
			// Repacking happens only when expansion, option state or OATS visibility changed,
			// because those alter the panel's preferred size.
			if ((wasPanelExpanded != expanded) || ((wasOption != isOption)) || (wasOATSVisible != isOATSVisible))
			{
				doRePack();
			}
		}
		finally
		{
			inUpdateState.set(false);
		}
	}

	public void setOrderUserRefId(String orderUserRefId)
	{
		this.orderUserRefId = orderUserRefId;
		checkOrderRefIdState();
	}

	public void setOrderSize(long orderSize)
	{
		this.orderSize = orderSize;
		checkOrderTrackingState();
	}

	public void setOrderPrice(double orderPrice)
	{

		// Prices above 999999999 are stored as 0.0. Negative prices survive only for spread or
		// multi-leg symbols, so symbolData must be set before a negative price arrives. For
		// example, -1.25 is kept for a spread and becomes 0.0 for anything else.
		if (orderPrice > 999999999)
		{
			this.orderPrice = 0.0;
		}
		else if (orderPrice < 0.0)
		{
			// negative prices are kept only for spreads and multi-leg symbols
			if (symbolData != null && SymbolDataUtil.isSpreadOrMultiLegType(symbolData))
			{
				this.orderPrice = orderPrice;
			}
			else
			{
				this.orderPrice = 0.0;
			}
		}
		else
		{
			this.orderPrice = orderPrice;
		}

		checkOrderTrackingState();
	}

	private void clearTrackingOrderSize()
	{
		if (!ignoreTrackingChange)
		{
			trackingOrderSize = false;
		}
	}

	private void clearTrackingOrderPrice()
	{
		if (!ignoreTrackingChange)
		{
			trackingOrderPrice = false;
		}
	}

	private void checkOrderTrackingState()
	{
		checkOrderTrackingState(false);
	}

	private void checkOrderTrackingState(boolean fromUpdateTargetAction)
	{
		boolean prevIgnoreTrackingChange = ignoreTrackingChange;

		// While this flag is set, clearTrackingOrderSize and clearTrackingOrderPrice do nothing.
		// That way the field writes below, which can fire change listeners, do not switch off
		// tracking as if the user had typed. The previous value is restored afterwards, not simply
		// cleared, so a nested call leaves the caller's setting in place.
		ignoreTrackingChange = true;

		// only start tracking again if the target size <= order size
		int targetSize = getTargetSizeField();
		// Size tracking resumes only once the target size is back at or below the order size. With
		// a 500 order, a target of 400 resumes tracking and a target of 800 does not.
		if ((orderSize != null) && (targetSize <= orderSize))
		{
			trackingOrderSize = true;
		}

		// Order size and price are copied into the form only for a brand-new target. An existing
		// target record is never overwritten here.
		if (targetRecord == null && newTargetRadio.isSelected())
		{
			if (trackingOrderSize && orderSize != null)
			{
				long size = orderSize;
				setTargetSizeField((int) size);
			}

			if (matchOrderPricePref && trackingOrderPrice && orderPrice != null)
			{
				setTargetPriceField(orderPrice);
			}
		}

		// restore flag
		ignoreTrackingChange = prevIgnoreTrackingChange;
	}

	private void checkOrderRefIdState()
	{
		if (isCreateNewTarget())
		{
			setReferenceIdField(orderUserRefId);
		}
	}

	private void updateEnabledState(boolean enabled)
	{
		newTargetRadio.setEnabled(symbolData != null);
		noTargetRadio.setEnabled(symbolData != null);

		updateSelectedTargetRadioEnabled();

		// enable settings panel
		formPanel.setEnabled(enabled);

		// enable/disable subcomponents
		// labels
		sizeLabel.setEnabled(enabled);
		priceLabel.setEnabled(enabled);
		// text fields
		sizeTextField.setEnabled(enabled);
		priceTextField.setEnabled(enabled);
		// button
		calculatorButton.setEnabled(enabled);

		// formPanel controls
		portfolioLabel.setEnabled(enabled);
		hedgeLabel.setEnabled(enabled);
		optionPositionLabel.setEnabled(enabled);
		// user ref ID settings
		referenceIdLabel.setEnabled(enabled);
		// combos and text fields
		portfolioCB.setEnabled(enabled);
		hedgeTextField.setEnabled(enabled);
		optionPositionCB.setEnabled(enabled);
		optionPosSeeTicket.setEnabled(enabled);
		referenceIdField.setEnabled(enabled);

		// more form controls
		if (urgencyCB != null)
		{
			urgencyLabel.setEnabled(enabled);
			urgencyCB.setEnabled(enabled);
		}

		if (tradeRationaleCB != null)
		{
			tradeRationaleLabel.setEnabled(enabled);
			tradeRationaleCB.setEnabled(enabled);
		}

		if (reasonCodeTextField != null)
		{
			reasonCodeLabel.setEnabled(enabled);
			reasonCodeTextField.setEnabled(enabled);
		}

		if (userStrategyTextField != null)
		{
			userStrategyLabel.setEnabled(enabled);
			userStrategyTextField.setEnabled(enabled);
		}

		if (portfolioRefCB != null)
		{
			portfolioRefLabel.setEnabled(enabled);
			portfolioRefCB.setEnabled(enabled);
		}

		if (managerTextField != null)
		{
			managerLabel.setEnabled(enabled);
			managerTextField.setEnabled(enabled);
		}

		if (fundTextField != null)
		{
			fundLabel.setEnabled(enabled);
			fundTextField.setEnabled(enabled);
		}

		if (refreshAccountButton != null)
		{
			// The refresh button needs the form enabled and its own condition to hold.
			refreshAccountButton.setEnabled(enabled && isEnableRefreshAccountButton());
		}

		internalNotesLabel.setEnabled(enabled);
		internalNotesCB.setEnabled(enabled);
		internalNotesTextField.setEnabled(enabled);

		if (externalNotesPanel != null)
		{
			externalNotesLabel.setEnabled(enabled);
			externalNotesCB.setEnabled(enabled);
			externalNotesTextField.setEnabled(enabled);
		}

		// The custom field labels and text fields are touched only when custom fields are allowed.
		if (allowCustomTargetFields)
		{
			customTargetField1Label.setEnabled(enabled);
			customTargetField2Label.setEnabled(enabled);
			customTargetField3Label.setEnabled(enabled);
			customTargetField4Label.setEnabled(enabled);
			customTargetField5Label.setEnabled(enabled);
			customTargetField1TF.setEnabled(enabled);
			customTargetField2TF.setEnabled(enabled);
			customTargetField3TF.setEnabled(enabled);
			customTargetField4TF.setEnabled(enabled);
			customTargetField5TF.setEnabled(enabled);
		}

		if (oatsPanel != null)
		{
			oatsPanel.setEnablePanel(enabled);
		}

		// The edit button follows the selected-target radio and modify permission, not the form's
		// enabled state.
		editTargetButton.setEnabled(selectedTargetRadio.isSelected() && selectedTargetRadio.isEnabled()
			&& TargetDetailPanel.canModifyTarget());
	}

	private void updateSelectedTargetRadioEnabled()
	{
		// Selecting an existing target requires a symbol, at least one available target, and
		// either a current or a previous record to fall back on.
		selectedTargetRadio.setEnabled(symbolData != null && availableTargetCount > 0
			&& (targetRecord != null || lastTargetRecord != null));
	}

	public boolean setSymbolData(SymbolData sd, boolean doUpdateState)
	{
		boolean changed = false;
		// update backing object
		if (symbolData != sd)
		{
			// The security type is read before symbolData is replaced, so that the old and new
			// types can be compared. The custom ticket layout is rebuilt only when the type
			// actually changes.
			OECustomTicket.SecurityType lastSecurityType = getSecurityType(false);

			symbolData = sd;
			changed = true;

			if (useCustomTickets && !isCustomTicketWizard)
			{
				OECustomTicket.SecurityType securityTypeNow = getSecurityType(true);

				if (lastSecurityType != securityTypeNow)
				{
					customTicket = OECustomTargetTicketDefs.getGlobalPrefCustomTicket(
						OECustomTicket.TicketType.TARGET_PLUGIN_TICKET, securityTypeNow);

					layoutCustomTicket(mainTicketPanel);
					updatePanelColor();
				}
			}

			if (doUpdateState)
			{
				updateState();
			}
		}
		return changed;
	}

	public void setAccountName(String accountName)
	{
		this.accountName = accountName;
	}

	public void setSide(int side)
	{
		this.side = side;
	}

	public boolean isCreateNewTarget()
	{
		// This depends on panelEnabled, which only updateState recomputes. The result reflects the
		// last update, not the current radio state alone.
		return newTargetRadio.isSelected() && panelEnabled;
	}

	public boolean isNoTarget()
	{
		return noTargetRadio.isSelected();
	}

	public boolean isTargetModified()
	{
		if (isCreateNewTarget())
		{ return false; }

		return false;
	}

	public boolean isFormValid(boolean verbose)
	{
		boolean isValid = true;

		// it's ok if new target is not selected and there is no target
		if (!newTargetRadio.isSelected() && targetRecord == null)
		{ return isValid; }

		StringBuilder builder = new StringBuilder();

		if (!Util.isEmpty(sizeTextField.getText()))
		{
			int qty = getTargetSizeField();
			if (targetRecord != null)
			{

				if (qty != targetRecord.getQuantity())
				{ // only check for change in target size
					// if size is different than prev size
					int prevExecutedQty = targetRecord.getQuantity() - targetRecord.getCalculatedLeaves();

					int newLeaves = qty - prevExecutedQty;

					if ((orderSize != null) && (newLeaves < orderSize))
					{
						isValid = false;
						builder.append("* ").append(
							"The target size entered will result in a target leaves\n   quantity that is too small for the order.")
							.append("  \n");
					}
				}
			}
			else
			{
				// For a new target the whole target size must cover the order. There is no
				// executed quantity to subtract yet.
				if ((orderSize != null) && (qty < orderSize))
				{
					isValid = false;
					builder.append("* ").append("The target size cannot be set smaller than the order size.").append(
						"  \n");
				}
			}
		}

		if (symbolData == null)
		{
			isValid = false;
			builder.append("* ").append("Symbol is required.").append("  \n");
		}

		String account = accountName;
		// An existing record's account takes precedence over the account set on the panel.
		if (targetRecord != null)
		{
			account = targetRecord.getAccountName();
		}

		if (Util.isEmpty(account))
		{
			isValid = false;
			builder.append("* ").append("Account is required.").append("  \n");
		}

		// The creation time check applies only to non-option symbols with an OATS panel.
		if (!isOption && oatsPanel != null)
		{
			// the target's creation time must pass the OATS panel's time check
			boolean isTimeValid = oatsPanel.isTimeValid();

			if (!isTimeValid)
			{
				isValid = false;
				builder.append("* ").append(CREATION_TIME_ERROR_STRING).append("  \n");
			}
		}

		if (!isValid && verbose)
		{
			builder.append(" ");
			JOptionPane.showMessageDialog(this, builder.toString(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		return isValid;
	}
}
