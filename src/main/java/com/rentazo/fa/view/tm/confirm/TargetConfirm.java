/*
 * Validates tree-table target nodes, then opens the order confirmation dialog for the nodes that
 * pass. confirm runs each node through validateRequiredFields, validateOrdExpire and
 * validateDisplaySize, which share one error list per node. If no node passes, an error dialog
 * lists the failures and confirm ends. If only some fail, the user sees those failures and must
 * accept before the valid nodes become forwarding messages on an OrderConfirmPanel shown in a
 * TMOrderConfirmDialog. overrideThenConfirm hands targets to TargetConfirmPanel instead.
 */
package com.rentazo.fa.view.tm.confirm;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPortfolioId;
import com.rentazo.fa.data.oe.OERefIDsData;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.confirm.OrderConfirmMessage;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.symbol.SymbolGroup;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.view.NErrorDialog;
import com.rentazo.fa.view.oe.consolidator.CBExecutionErrorDialog;
import com.rentazo.fa.view.oe.consolidator.confirm.OrderConfirmPanel;
import com.rentazo.fa.view.oe.consolidator.confirm.TMOrderConfirmDialog;
import com.rentazo.fa.view.tm.menu.action.ActionFactory;
import com.rentazo.fa.view.tm.menu.action.ExecuteOrderAction;
import com.rentazo.fa.view.tm.table.TMTableUtil;
import com.rentazo.fa.view.tm.table.tree.TreeTMTable;
import com.rentazo.util.StringOut;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

public class TargetConfirm {
	private static final TMField TARGET_EXPOSED_QUANTITY_FIELD = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-36871");
	private static final TMField TARGET_QUANTITY_FIELD = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-22");
	private static final TMField ACCOUNT_FIELD = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-24");
	private static final TMField ORDER_QUANTITY_FIELD = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65491");
	private static final TMField DESTINATION_FIELD = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-42");
	private static final TMField REFID_FIELD = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-104");
	private static final TMField SIDE_FIELD = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-26");
	private static final TMField SYMBOL_FIELD = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-19");
	private static final TMField TARGET_STATUS_FIELD = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-36904");
	private static final TMField PRICE_CODE_FIELD = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65464");
	private static final TMField DISPLAY_SIZE_FIELD = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-105");
	private static final TMField ORDER_EXPIRE_FIELD = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-61767");
	private static final TMField TARGET_EXPIRE_FIELD = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-31");
	private static final String CONFIRM_TITLE = ActionFactory.STRINGS.getResourceString("tm.confirm.title");
	private static final String TARGET_ALREADY_COMPLETED = ActionFactory.STRINGS.getResourceString("tm.target.already.completed");
	private static final String TARGETS_ERROR = ActionFactory.STRINGS.getResourceString("tm.execute.targets.error");
	private static final String NO_VALID_TARGETS = ActionFactory.STRINGS.getResourceString("tm.no.valid.targets");
	private static final String ERROR_ACCOUNT = ActionFactory.STRINGS.getResourceString("tm.error.account");
	private static final String ERROR_DESTINATION = ActionFactory.STRINGS.getResourceString("tm.error.destination");
	private static final String ERROR_REFID = ActionFactory.STRINGS.getResourceString("tm.error.refid");
	private static final String ERROR_QUANTITY = ActionFactory.STRINGS.getResourceString("tm.error.quantity");
	private static final String ERROR_SIDE = ActionFactory.STRINGS.getResourceString("tm.error.side");
	private static final String ERROR_SYMBOL = ActionFactory.STRINGS.getResourceString("tm.error.symbol");
	private static final String ERROR_TYPE = ActionFactory.STRINGS.getResourceString("tm.error.type");
	private static final String ERROR_ACCEPT = ActionFactory.STRINGS.getResourceString("tm.error.accept");
	private static final String DEST_NONE = ActionFactory.STRINGS.getResourceString("CB_Destination_None");
	private static final String ERROR_ORDER_EXPIRE = ActionFactory.STRINGS.getResourceString("tm.error.order.expire");
	private static final String ERROR_DISPLAY_SIZE = ActionFactory.STRINGS.getResourceString("tm.error.display.size");
	private static final String ERROR_ORDER_QUANTITY = ActionFactory.STRINGS.getResourceString("tm.error.order.quantity");
	/**
	 * Fields that validateRequiredFields checks, in this order. Built once in the static block
	 * below, so REFID_FIELD is included only if ref IDs were mandatory when the class was
	 * initialized.
	 */
	private static ImmutableList<TMField> requiredFields;
	
	static {
		ImmutableList.Builder<TMField> builder = ImmutableList.builder();
		builder.add(ACCOUNT_FIELD)
				.add(DESTINATION_FIELD)
				.add(ORDER_QUANTITY_FIELD)
				.add(SIDE_FIELD)
				.add(SYMBOL_FIELD)
				.add(TARGET_STATUS_FIELD)
				.add(PRICE_CODE_FIELD);
		
		if (OERefIDsData.isRefIDMandatory()) {
			builder.add(REFID_FIELD);
		}
		
		requiredFields = builder.build();
	}
	
	/**
	 * Uses the defaults of not sending immediately and no back button, and ignores whether the
	 * user chose to go back.
	 */
	public static void confirm(TreeTMTable table, Collection<? extends TreeTableNode> treeTableNodes) {
		
		boolean sendOrdersImmediately = false;
		boolean includeBackButton = false;
		
		confirm(table, treeTableNodes, sendOrdersImmediately, includeBackButton);
		
	}
	
	/**
	 * Returns true only when every node fails validation and the user presses the back button on
	 * the resulting error dialog; every other path returns false. Each node ends up in exactly one
	 * of validTargetNodes or errorMap.
	 */
	public static boolean confirm(TreeTMTable table, Collection<? extends TreeTableNode> treeTableNodes, boolean sendOrdersImmediately, boolean includeBackButton) {
		boolean goBack = false;
		
		// A hash map, so the error details list nodes in no particular order rather than in input
		// order.
		Map<TreeTableNode, List<String>> errorMap = Maps.newHashMap();
		List<TreeTableNode> validTargetNodes = Lists.newArrayList();
		
		// Perform validations
		for (TreeTableNode node : treeTableNodes) {
			// validateRequiredFields creates the list, and the next two calls append to that same
			// list.
			List<String> errorList = validateRequiredFields(node);
			validateOrdExpire(errorList, node);
			validateDisplaySize(errorList, node);
			if (errorList.isEmpty()) {
				validTargetNodes.add(node);
			} else {
				errorMap.put(node, errorList);
			}
		}
		
		// Display errors and exit, if no valid targets
		if (validTargetNodes.isEmpty()) {
			StringBuilder details = new StringBuilder();
			Iterator<Map.Entry<TreeTableNode, List<String>>> iterator = errorMap.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<TreeTableNode, List<String>> entry = iterator.next();
				details.append("<b>");
				// A node without symbol data falls back to the empty symbol group entry, and the
				// null check gives fixed text if that is null too.
				SymbolData symbolData = entry.getKey().firstSymbolData().orElse(SymbolGroup.EMPTY_SYMBOL);
				String symbolDisplay = symbolData != null ? symbolData.getDisplaySymbolString() : "No Symbol Value";
				details.append(symbolDisplay);
				details.append("</b><br>\n");
				CalculatorValue targetStatus = entry.getKey().getOrCalculateValue(TARGET_STATUS_FIELD);
				
				// A completed target shows a single already-completed line instead of its own
				// errors. Such a target fails the accepted-status check, so listing those errors
				// would mislead.
				if (targetStatus != null && TargetUtil.COMPLETED.equals(targetStatus.getDisplayString())) {
					details.append("--> ");
					details.append(TARGET_ALREADY_COMPLETED);
					details.append("<br>\n");
				} else {
					List<String> msgList = entry.getValue();
					for (String detailMsg : msgList) {
						details.append("--> ");
						details.append(detailMsg);
						details.append("<br>\n");
					}
				}
			}
			Window w = SwingUtilities.windowForComponent(table.getComponent());
			// The details use HTML tags (<b>, <br>), whereas the partial-failure dialog below uses
			// plain newlines.
			NErrorDialog errorDialog = new NErrorDialog(w, TARGETS_ERROR, NO_VALID_TARGETS, details.toString(), Level.INFO, includeBackButton);
			errorDialog.setVisible(true);
			goBack = errorDialog.wasBackButton();
			return goBack;
		}
		
		// Otherwise display error dialog and continue, allowing sending valid targets
		if (!errorMap.isEmpty()) {
			// Error dialog will not display 'completed' and 'cancelled' targets
			StringBuilder details = new StringBuilder();
			Iterator<Map.Entry<TreeTableNode, List<String>>> iterator = errorMap.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<TreeTableNode, List<String>> entry = iterator.next();
				TreeTableNode node = entry.getKey();
				
				// Leaves out nodes counted as complete (order quantity zero and exposed quantity
				// at or above target) and nodes with COMPLETED or CANCELED status. If every
				// failing node is left out, details stays empty, no dialog is shown, and the valid
				// nodes go on to confirmation.
				if (!isTargetComplete(node)) {
					String targetStatus = node.getOrCalculateValue(TARGET_STATUS_FIELD).toString();
					if (!TargetUtil.COMPLETED.equals(targetStatus) && !TargetUtil.CANCELED.equals(targetStatus)) {
						details.append(entry.getKey().toString());
						details.append("\n");
						List<String> msgList = entry.getValue();
						for (String detailMsg : msgList) {
							details.append("--> ");
							details.append(detailMsg);
							details.append("\n");
						}
					}
				}
			}
			
			if (details.length() > 0) {
				CBExecutionErrorDialog dlg = new CBExecutionErrorDialog(table.getComponent(), details.toString());
				// Declining the partial-failure dialog returns false and sends nothing, not even
				// the valid targets.
				if (!dlg.isConfirm()) {
					// Unknown error
					StringOut.println(ExecuteOrderAction.class.getSimpleName() + ": Unknown Error (1)");
					return goBack;
				}
			}
		}
		
		OrderConfirmPanel panel = new OrderConfirmPanel(false);
		panel.getOrderController().setExecuteMode();
		// Only for the SAC brand: the wave's default name comes from the portfolio of the first
		// usable target, and it may be null.
		if (CompanyBrand.isSAC()) {
			String portfolioName = getPortfolioName(validTargetNodes);
			panel.getOrderControlPanel().setWaveDefaultName(portfolioName);
		}
		
		// Each valid node becomes one forwarding message. The same list is later given to the
		// send-success listener.
		panel.setTargetList(validTargetNodes.stream()
				.map(OrderConfirmMessage::createTargetForwardingMessage)
				.collect(Collectors.toList()));
		
		panel.appendOrderSource();
		
		panel.setParentTable(table);
		panel.addSendSuccessListener(ActionFactory.createSendOrderSuccessActionListener(validTargetNodes));
		
		panel.updateStrategySelection();
		
		TMOrderConfirmDialog confirmDialog = new TMOrderConfirmDialog(SwingUtilities.getWindowAncestor(table.getComponent()), CONFIRM_TITLE);
		
		// Opening the dialog moves focus to the send button. Closing it from the window frame
		// clicks cancel, so that path runs the same cancel handling as the button.
		confirmDialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				super.windowOpened(e);
				panel.requestFocusSendButton();	
			}
			
			@Override
			public void windowClosing(WindowEvent e) {
				panel.getCancelButton().doClick();
			}
		});
		
		StringOut.println(ExecuteOrderAction.class.getSimpleName() + ": Check log for QUERY_IN_PROGRESS_WARNING");
		
		// sendOrdersImmediately is passed straight through. Whatever this dialog leads to, confirm
		// returns the false set at the start.
		confirmDialog.doOrderConfirm(panel, sendOrdersImmediately);
		return goBack;
		
	}
	
	/**
	 * Looks only at the first node that has a non-empty active target list, and only at that
	 * list's first provider. It reads field 717 and returns the portfolio name when that field is
	 * an OEFieldPortfolioId. It returns null for a null or empty input, when no node qualifies, or
	 * when the field has another type.
	 */
	private static String getPortfolioName(List<TreeTableNode> validTargetNodes) {
		if (validTargetNodes == null || validTargetNodes.isEmpty()) {
			return null;
		}
		
		String portfolioName = null;
		
		// The loop stops after the first qualifying node even when its first provider is null, so
		// later nodes are never tried.
		for (TreeTableNode node : validTargetNodes) {
			if (!node.hasTargets()) {
				continue;
			}
			
			List<TargetCalculatorProvider> targetList = node.getActiveTargets();
			if (targetList == null || targetList.isEmpty()) {
				continue;
			}
			
			TargetCalculatorProvider provider = targetList.get(0);
			if (provider != null) {
				OEField field = provider.getOEField(717);
				if (field instanceof OEFieldPortfolioId) {
					OEFieldPortfolioId pfield = (OEFieldPortfolioId) field;
					portfolioName = pfield.getPortfolioName();
				}
			}
			// Just do first target... 
			break;
		}
		
		return portfolioName;
	}
	
	/**
	 * An empty targets collection is replaced with the table's selected active targets. The error
	 * dialog, with empty details, appears only when that replacement is also empty.
	 */
	public static void overrideThenConfirm(TreeTMTable table, Collection<TreeTableNode> targets, NeoPlugin action) {
		if (targets.isEmpty()) {
			targets = TMTableUtil.getSelectedActiveTargets(table);
		}
		
		if (!targets.isEmpty()) {
			TargetConfirmPanel.display(table, targets, action);
			return;
		}
		
		Window w = SwingUtilities.windowForComponent(table.getComponent());
		NErrorDialog errorDialog = new NErrorDialog(w, TARGETS_ERROR, NO_VALID_TARGETS, "", Level.INFO);
		errorDialog.setVisible(true);
		
	}
	
	/**
	 * Maps a destination display alias to its real destination name, using the active destinations
	 * for the exchange number held in exchangeField. The match ignores case and the first match
	 * wins: alias "abc" matches a destination displayed as "ABC" and returns that destination's
	 * getDestination(). The alias comes back unchanged when exchangeField is not an OEFieldLong
	 * (null included) or when nothing matches.
	 */
	private static String findDestinationWithAlias(String aliasName, OEField exchangeField) {
		String trueName = aliasName;
		if (exchangeField instanceof OEFieldLong) {
			final Vector<OEFieldDestination> destinationNamesV = OEServerConnection.getActiveDestinations(false, exchangeField.getDataAsInt(), false, false);
			for (OEFieldDestination dest : destinationNamesV) {
				if ((dest != null) && aliasName.equalsIgnoreCase(dest.getDisplayString())) {
					trueName = dest.getDestination();
					break;
				}
			}
		}
		return trueName;
	}
	
	/**
	 * Validates required fields. Returns a list of validation error messages.
	 */
	private static List<String> validateRequiredFields(TreeTableNode node) {
		List<String> errorList = Lists.newArrayList();
		// For each field, a user-edited value takes precedence over the calculated one.
		for (TMField fid : requiredFields) {
			CalculatorValue value = node.getEditedValue(fid);
			if (value == null) {
				value = node.getOrCalculateValue(fid);
			}
			if (fid.equals(ACCOUNT_FIELD)) {
				if (value.getDisplayString().isEmpty()) {
					errorList.add(ERROR_ACCOUNT);
				}
			} else if (fid.equals(DESTINATION_FIELD)) {
				
				String dest = value.getDisplayString();
				// A destination equal to the localized "none" text, compared ignoring case, counts
				// as missing, just like an empty one.
				if (dest.isEmpty() || (dest.toString().equalsIgnoreCase(DEST_NONE))) {
					errorList.add(ERROR_DESTINATION);
				} else { // Handle approved destination validations
					// The approved-destination check applies only when field 1790 is present and
					// its value is non-empty.
					OEField field = node.findOEField(1790);
					if (field != null) {
						
						// Use the destination from field 885 instead, when that field is present.
						OEField ufield = node.findOEField(885);
						if (ufield != null) {
							String udest = ufield.getDataAsString();
							dest = udest;
						}
						
						String targetApprovedList = field.getDataAsString();
						if (targetApprovedList != null && !targetApprovedList.isEmpty()) {
							boolean match = false;
							// Entries are split on commas without trimming, so spaces around
							// commas become part of the names. With the list "A,B", destination
							// "b" matches, but with "A, B" it does not.
							Pattern delimiter = Pattern.compile(",");
							String[] destList = delimiter.split(targetApprovedList);
							for (String destName : destList) {
								/* If destination we found is matching any of above from "approved destination list" then break or else add to error list */
								if (destName.equalsIgnoreCase(dest)) {
									match = true;
									break;
								} else if (destName.equalsIgnoreCase(findDestinationWithAlias(dest, node.findOEField(29)))) {
									match = true;
									break;
								}
								
							}
							if (!match) {
								// This message is built in code rather than read from the resource
								// strings, and it shows the raw approved list.
								errorList.add("Selected Destination must be from approved list : " + targetApprovedList);
							}
						}
					}
				}
			} else if (fid.equals(REFID_FIELD)) {
				if (value.getDisplayString().isEmpty()) {
					errorList.add(ERROR_REFID);
				}
			} else if (fid.equals(ORDER_QUANTITY_FIELD)) {
				// A non-numeric quantity is treated as 0, so it fails the check, the same as a
				// zero or negative quantity.
				int quantity = value.isNumeric() ? value.getInteger() : 0;
				if (quantity <= 0) {
					errorList.add(ERROR_QUANTITY);
				}
			} else if (fid.equals(SIDE_FIELD)) {
				if (value.getDisplayString().isEmpty()) {
					errorList.add(ERROR_SIDE);
				}
			} else if (fid.equals(SYMBOL_FIELD)) {
				if (value.getDisplayString().isEmpty()) {
					errorList.add(ERROR_SYMBOL);
				}
			} else if (fid.equals(PRICE_CODE_FIELD)) {
				if (value.getDisplayString().isEmpty()) {
					errorList.add(ERROR_TYPE);
				}
			} else if (fid.equals(TARGET_STATUS_FIELD)) {
				// The status must equal ACCEPTED exactly, so completed, canceled and every other
				// status fail here.
				if (!value.getDisplayString().equals(TargetUtil.ACCEPTED)) {
					errorList.add(ERROR_ACCEPT);
				}
			}
		}
		return errorList;
	}
	
	/**
	 * Appends to and returns the caller's list. confirm relies only on the append, not on the
	 * returned value.
	 */
	private static List<String> validateOrdExpire(List<String> errorList, TreeTableNode node) {
		if (!isExpireValid(node)) {
			errorList.add(ERROR_ORDER_EXPIRE);
		}
		return errorList;
	}
	
	/**
	 * Runs two independent checks. A display size above the order quantity adds
	 * ERROR_ORDER_QUANTITY. A display size that TargetUtil rejects for the order type adds
	 * ERROR_DISPLAY_SIZE. Both use only edited display-size values, so a node can collect both
	 * messages.
	 */
	private static List<String> validateDisplaySize(List<String> errorList, TreeTableNode node) {
		if (!isDisplaySizeValid(node)) {
			errorList.add(ERROR_ORDER_QUANTITY);
		}
		
		CalculatorValue value = node.getEditedValue(DISPLAY_SIZE_FIELD);
		if (value != null) {
			if (!TargetUtil.isDisplaySizeAgainstOrderTypeValid(value.intValue(), node)) {
				errorList.add(ERROR_DISPLAY_SIZE);
			}
		}
		
		return errorList;
	}
	
	private static boolean isTargetComplete(TreeTableNode node) {
		CalculatorValue quantity = node.getOrCalculateValue(ORDER_QUANTITY_FIELD);
		CalculatorValue exposedQuantity = node.getOrCalculateValue(TARGET_EXPOSED_QUANTITY_FIELD);
		CalculatorValue targetQuantity = node.getOrCalculateValue(TARGET_QUANTITY_FIELD);
		
		// A target counts as complete when nothing is left to order and the exposed quantity has
		// reached the target. Quantity 0, exposed 500 and target 500 give true; exposed 400 gives
		// false.
		return quantity.intValue() == 0 && exposedQuantity.intValue() >= targetQuantity.intValue();
	}
	
	private static boolean isDisplaySizeValid(TreeTableNode node) {
		CalculatorValue displaySizeValue = node.getEditedValue(DISPLAY_SIZE_FIELD);
		CalculatorValue orderQuantityValue = node.getEditedValue(ORDER_QUANTITY_FIELD);
		
		// field not used
		if (displaySizeValue == null || orderQuantityValue == null) {
			return true;
		}
		
		// display size greater than quantity test
		if (displaySizeValue.intValue() > orderQuantityValue.intValue()) {
			return false;
		}
		
		return true;
	}
	
	private static boolean isExpireValid(TreeTableNode node) {
		boolean isValid = true;
		CalculatorValue targetExpire = node.getOrCalculateValue(TARGET_EXPIRE_FIELD);
		CalculatorValue orderExpire = node.getOrCalculateValue(ORDER_EXPIRE_FIELD);
		// Only a DAY target expiry combined with a GTC order expiry is rejected, using exact,
		// case-sensitive string comparison. Every other combination is valid.
		if (targetExpire.toString().equals("DAY") && orderExpire.toString().equals("GTC")) {
			isValid = false;
		}
		return isValid;
	}
	
}
