/*
 * Applies a trade manager order action to the selected rows of a trade manager table. Each
 * selected node whose side and exchange fit the pressed action button gets edited size, route,
 * price and display-size values, taken from the action's order attributes, and may then be sent
 * for execution. The action arrives as a multi-action: its first child supplies the per-order
 * attributes, and the parent's attributes carry the frame, the button and the mode switches.
 * performAbility defers the work to doAbility, which authenticates, filters the nodes, calls
 * setEditedNodeValues and getExecutionFields for each one, and hands the collected nodes to
 * ExecuteOrderAction.
 */
package com.rentazo.fa.view.action.defaultactions;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.attribute.DoubleAttribute;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.CustomDestination;
import com.rentazo.fa.data.oe.CustomDestinationUtils;
import com.rentazo.fa.data.oe.ExchangeUtil;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAccountType;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldFactory;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldRestrictions;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTerm;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEMessageInfo;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.oe.algo.AlgoDestination;
import com.rentazo.fa.data.oe.algo.AlgoStrategy;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.helpers.OEAuthenticator;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.oe.securitiesAndExchanges.SecuritiesAndExchanges;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.NeoPluginDescription;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.MultiAction;
import com.rentazo.fa.data.plugin.action.SingleOrderActionCalculator;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleLeggedOrderActionTM;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;
import com.rentazo.fa.data.tm.TMProperties;
import com.rentazo.fa.data.tm.calculator.Calculators;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.common.PriceCodeProcessor;
import com.rentazo.fa.data.tm.destination.DestinationUtil;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.symbol.SymbolGroup;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.action.ActionUtil;
import com.rentazo.fa.view.action.CBActionButton;
import com.rentazo.fa.view.tm.TradeManagerMainFrame;
import com.rentazo.fa.view.tm.container.AbstractTMPanel;
import com.rentazo.fa.view.tm.container.TableTMPanel;
import com.rentazo.fa.view.tm.menu.action.ExecuteOrderAction;
import com.rentazo.fa.view.tm.table.tree.TreeTMTable;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 *
 * TradeManagerConfirmAbility a class for confirmation of order ticket for TM
 *
 */
public class TradeManagerConfirmAbility extends OrderConfirmAbility {

	/**
	 * Resource bundle read once at class load; RESTRICTED_ADDITIONAL_INFO below takes its text
	 * from it, so this declaration must stay above that constant.
	 */
	protected static ResourceHandler brandBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.Brand",
			IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	public static final String RESTRICTED_ADDITIONAL_INFO = brandBundle.getString("RestrictedAdditionalInfo");
	/**
	 * Field keyed 105, the same number doAbility looks for among the execution field IDs, so a
	 * display size found in an execution field is written back to the node under this field.
	 */
	static final TMField DISPLAY_SIZE_FID = TMFields.getFieldByIntegerKey(105);
	static final TMField STRATEGY_FID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-106");	// trade manager uses same field for both broker destination and strategy
	/**
	 * Node field that receives the attribute-888 user-defined destination in setRouteEnabledValues
	 * when that destination is valid for the node's symbol.
	 */
	static final TMField USER_DEFINED_DEST_FID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-888");
	/**
	 * Node field that receives the display string of the attribute-31 value in
	 * setRouteEnabledValues; the RouteAll mode locks it afterward.
	 */
	static final TMField ORDER_EXPIRE_FID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-61767");

	// run the ability later through InvokeLater
	public boolean performAbility(final NeoPlugin action) {
		// The action is handed to InvokeLater and read back through getObject inside run, so
		// doAbility executes when InvokeLater dispatches it rather than during this call.
		new InvokeLater(action) {
			public void run() {
				NeoPlugin parameter = (NeoPlugin) getObject();
				doAbility(parameter);
			}
		}.invoke();

		// Returns true as soon as the work is queued; whether any node was edited or executed is
		// not reported to the caller.
		return true;
	}

	/**
	 * Reads a flag from the attributes; a missing entry or any value that is not a Boolean counts
	 * as false, so callers need no null check.
	 */
	private static boolean getBoolean(int attributeId, OrderAttributes orderAttributes) {
		Object value = orderAttributes.get(attributeId);

		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue();
		}
		else {
			return false;
		}
	}

	// the intersection of TM, single leg/order-action and order-ability
	protected void doAbility(NeoPlugin action) {
		TradeManagerMainFrame parentFrame = null;
		PluginAttributes actionAttributes = action.getAttributes();
		// Only the first child action is used; its attributes hold the per-order settings (side,
		// tif, destinations, prices), while the parent's attributes hold the frame, the source
		// button and the size, price and route modes.
		SingleOrderAction singleAction = (SingleOrderAction) ((MultiAction) action).getActionAt(0);
		PluginAttributes singleActionAttributes = singleAction.getAttributes();

		// Both attribute sets must be OrderAttributes; otherwise the ability returns without
		// touching any node.
		if (!(actionAttributes instanceof OrderAttributes) || !(singleActionAttributes instanceof OrderAttributes)) {
			return;
		}

		// translate the ad hoc attributes
		OrderAttributes orderAttributes = (OrderAttributes) actionAttributes;
		OrderAttributes singleOrderAttributes = (OrderAttributes) singleActionAttributes;
        //TM Attributes for the panel
		Object temp = orderAttributes.get(65334);
		// The frame stored under 65334 is the parent for the login step and is read again by the
		// true-up size calculation, so without it nothing is done.
		if (!(temp instanceof TradeManagerMainFrame)) {
			return;
		}

		parentFrame = (TradeManagerMainFrame) temp;
		// always authenticate first before anything else
		boolean loggedOn = OEAuthenticator.synchronousLogin(parentFrame.getFrame());

		// A failed login stops here, before any node is edited or executed.
		if (!loggedOn) {
			return;
		}

		// Key 65466 holds the source of the action; any source other than a CBActionButton leaves
		// the method without effect.
		temp = orderAttributes.get(65466);

		// only actions from an action button are supported
		if (temp instanceof CBActionButton) {
			CBActionButton button = (CBActionButton) temp;
			AbstractTMPanel panel = button.getTMViewPanel();

			// Only table panels expose the tree table whose selected rows are edited.
			if (!(panel instanceof TableTMPanel)) {
				return;
			}

			TreeTMTable table = ((TableTMPanel) panel).getTreeTMTable();
			int[] rowIndexes = table.getSelectedRows();
			table.commitEdits();
			// Key 65083 decides whether the matched nodes are executed at the end or only edited
			// in place.
			boolean isExecuteTargets = getBoolean(65083, orderAttributes);
			List<TreeTableNode> executableNodes = new ArrayList<TreeTableNode>(rowIndexes.length);

			// loop through each node for valid actions
			for (int rowIndex : rowIndexes) {
				TreeTableNode node = table.getTreeTableNode(rowIndex);

				// Non-editable nodes and nodes without leaves are skipped outright.
				if (!node.isEditable() || !TargetUtil.hasLeaves(node)) {
					continue;
				}

				Iterable<TargetCalculatorProvider> targets = node.getTargets();

				// Acceptance is checked only when the node has exactly one target; with zero or
				// several targets the node goes on to the side and exchange check without it.
				if (Iterables.size(targets) == 1) {
					Iterator<TargetCalculatorProvider> targetIterator = targets.iterator();
					TargetCalculatorProvider target = targetIterator.next();

					if (!TargetUtil.isTargetAccepted(target)) {
						continue;
					}
				}

				// A node with no symbol data falls back to SymbolGroup.EMPTY_SYMBOL, whose
				// exchange is then resolved in matchesSideAndExchange like any other symbol.
				SymbolData symbolData = node.firstSymbolData().orElse(SymbolGroup.EMPTY_SYMBOL);
				TradeType tradeType = TradeType.fromValue(node.getSide());
				boolean matches = matchesSideAndExchange(action, button, symbolData, tradeType, orderAttributes,
						singleOrderAttributes);

				// assign the fields based on calculator fid lookups
				if (matches) {
					setEditedNodeValues(node, orderAttributes, singleOrderAttributes);

					// A null route mode counts as enabled here, because only RouteNotEnabled is
					// excluded.
					RouteEnabled routeEnabled = (RouteEnabled) orderAttributes.get(65469);
					boolean isRouteEnabled = routeEnabled != RouteEnabled.RouteNotEnabled;

					if (isRouteEnabled) {
						// The description is found by action name and may be null when no
						// single-legged TM action has that name; it is set on the node either way.
						NeoPluginDescription description = getNeoPluginDescription(action);
						node.setPluginDescription(description);

						// Of the built execution fields, only those with ID 105 are applied to the
						// node in this loop.
						List<OEField> executionFields = getExecutionFields(node, orderAttributes, singleOrderAttributes);

						for (OEField field : executionFields) {
							// a display size field without data clears the display size
							if (field.getID() == 105 && field.getData() == null) {
								node.setEditedValue(CalculatorValues.nullValue(DISPLAY_SIZE_FID));
							}
							else if (field.getID() == 105) {
								node.setEditedValue(CalculatorValues.valueOf(DISPLAY_SIZE_FID, field));
							}
						}
					}

					// collect the node for execution
					executableNodes.add(node);
				}
			}

			// Nodes are executed together in one call, and only when the execute flag is set and
			// at least one node matched; otherwise the edits simply remain on the nodes.
			if (isExecuteTargets && !executableNodes.isEmpty()) {
				ExecuteOrderAction.executeTargets(table, executableNodes, action);
			}

		}

	}

	// set execution fields according to the node and the order attributes
	static List<OEField> getExecutionFields(TreeTableNode node,
	                                        OrderAttributes orderAttributes,
	                                        OrderAttributes singleOrderAttributes) {
		// Each optional attribute adds its field only when present with the expected attribute
		// type. Example: empty attributes still yield two fields, a display-size field 105 with no
		// value set and a stop price field 63 holding 0.0.
		List<OEField> orderExecFields = Lists.newArrayList();

		// time in force
		Object obj = singleOrderAttributes.get(31);

		if (obj instanceof IntegerAttribute) {
			int tif = ((IntegerAttribute) obj).getInteger();
			OEField field = OEFieldFactory.createField(31, null);

			((OEFieldTerm) field).setInteger(tif);
			orderExecFields.add(field);

			// Only a value of 5 pulls in the two extra fields, 65363 as an integer offset and
			// 65364 as a time string; any other value adds just the term field.
			if (tif == 5) {
				obj = singleOrderAttributes.get(65363);

				if (obj instanceof IntegerAttribute) {
					int dateOffset = ((IntegerAttribute) obj).getInteger();
					OEField gtdField = OEFieldFactory.createField(65363, null);

					((OEFieldLong) gtdField).setInteger(dateOffset);
					orderExecFields.add(gtdField);
				}

				obj = singleOrderAttributes.get(65364);

				if (obj instanceof StringAttribute) {
					String time = ((StringAttribute) obj).getString();
					OEField gttField = OEFieldFactory.createField(65364, null);

					((OEFieldString) gttField).setString(time);
					orderExecFields.add(gttField);
				}

			}
		}

		// execution instructions
		obj = singleOrderAttributes.get(169);

		if (obj instanceof StringAttribute) {
			String instruction = ((StringAttribute) obj).getString();
			OEField field = OEFieldFactory.createField(169, null);

			((OEFieldString) field).setString(instruction);
			orderExecFields.add(field);
		}

		obj = singleOrderAttributes.get(173);

		if (obj instanceof StringAttribute) {
			String usesSubDest = ((StringAttribute) obj).getString();
			OEField field = OEFieldFactory.createField(173, null);

			((OEFieldString) field).setString(usesSubDest);
			orderExecFields.add(field);
		}

		IntegerAttribute displayPriceType = (IntegerAttribute) singleOrderAttributes.get(65331);
		double displayPrice = 0.0;

		// Display price fields are added only when a type attribute exists under 65331; a type of
		// 0 skips the price lookup and sends 0.0 in both fields.
		if (displayPriceType != null) {
			int dispPrice = displayPriceType.getInteger();

			if (dispPrice != 0) {
				// Example: type 65286 makes getPrice read symbol attribute 35, then
				// getPriceValueFromMathAttribute combines that price with the offset under 312
				// using the operator under 65282; a missing offset stays 0.0.
				displayPrice = getPrice(dispPrice, node.firstSymbolData().orElse(SymbolGroup.EMPTY_SYMBOL));

				double dPriceOffset = 0.0;
				DoubleAttribute displayPriceOffset = (DoubleAttribute) singleOrderAttributes.get(312);

				if (displayPriceOffset != null) {
					dPriceOffset = displayPriceOffset.getDouble();
				}

				IntegerAttribute displayPriceOperator = (IntegerAttribute) singleOrderAttributes.get(65282);

				displayPrice = SingleOrderActionCalculator.getPriceValueFromMathAttribute(displayPriceOperator, displayPrice,
						dPriceOffset, node.firstSymbolData().orElse(SymbolGroup.EMPTY_SYMBOL));
			}

			OEField displayPriceField = OEFieldFactory.createField(312, null);
			((OEFieldPrice) displayPriceField).setDouble(displayPrice);
			orderExecFields.add(displayPriceField);

			// The same computed price also goes out under ID 158, so fields 312 and 158 always
			// carry identical values.
			OEFieldDouble displayPriceWhichIsReallyDiscretionPriceField = new OEFieldDouble(158, displayPrice);
			orderExecFields.add(displayPriceWhichIsReallyDiscretionPriceField);

		}

		// display size
		obj = singleOrderAttributes.get(311);

		// An integer under 311 sets the display size; an absent attribute still adds a 105 field
		// without setting it, which doAbility treats as clearing the display size when its data is
		// null; any other type adds no field.
		if (obj instanceof IntegerAttribute) {

			int dispSize = ((IntegerAttribute) obj).getInteger();
			OEField field = OEFieldFactory.createField(105, null);
			((OEFieldLong) field).setInteger(dispSize);
			orderExecFields.add(field);
		} else if (obj == null) {

			OEField field = OEFieldFactory.createField(105, null);
			orderExecFields.add(field);
		}

		// min display fill
		obj = singleOrderAttributes.get(172);

		if (obj instanceof IntegerAttribute) {
			int minFill = ((IntegerAttribute) obj).getInteger();
			OEField field = OEFieldFactory.createField(172, null);

			((OEFieldLong) field).setInteger(minFill);
			orderExecFields.add(field);
		}

		// discretion quantity
		obj = singleOrderAttributes.get(159);

		if (obj instanceof IntegerAttribute) {
			int discQty = ((IntegerAttribute) obj).getInteger();
			OEField field = OEFieldFactory.createField(159, null);

			((OEFieldLong) field).setInteger(discQty);
			orderExecFields.add(field);
		}

		// discretion offset
		obj = singleOrderAttributes.get(157);

		if (obj instanceof DoubleAttribute) {
			Double discOffset = ((DoubleAttribute) obj).getDouble();
			OEField field = OEFieldFactory.createField(157, null);

			((OEFieldDouble) field).setDouble(discOffset);
			orderExecFields.add(field);
		}

		// peg offset
		obj = singleOrderAttributes.get(155);

		if (obj instanceof DoubleAttribute) {
			Double pegOffset = ((DoubleAttribute) obj).getDouble();
			OEField stopPriceField = OEFieldFactory.createField(155, null);

			((OEFieldDouble) stopPriceField).setDouble(pegOffset);
			orderExecFields.add(stopPriceField);
		}

		// peg type
		obj = singleOrderAttributes.get(309);

		if (obj instanceof IntegerAttribute) {
			int pegType = ((IntegerAttribute) obj).getInteger();
			OEField field = OEFieldFactory.createField(309, null);

			((OEFieldLong) field).setInteger(pegType);
			orderExecFields.add(field);
		}

		// stop price
		double stopPrice = 0.0;
		// The stop price field is always added. With no type under 65332 the base is 0.0. Only an
		// offset under 63 triggers the math step with the operator under 65283, so a type alone
		// sends the raw getPrice value, and an offset alone is applied to 0.0.
		IntegerAttribute stopPriceType = (IntegerAttribute) singleOrderAttributes.get(65332);

		if (stopPriceType != null) {
			stopPrice = getPrice(stopPriceType.getInteger(),
					node.firstSymbolData().orElse(SymbolGroup.EMPTY_SYMBOL));
		}

		DoubleAttribute stopPriceOffset = (DoubleAttribute) singleOrderAttributes.get(63);

		if (stopPriceOffset != null) {
			double sPriceOffset = stopPriceOffset.getDouble();
			IntegerAttribute stopPriceOperator = (IntegerAttribute) singleOrderAttributes.get(65283);

			stopPrice = SingleOrderActionCalculator.getPriceValueFromMathAttribute(stopPriceOperator, stopPrice, sPriceOffset,
					node.firstSymbolData().orElse(SymbolGroup.EMPTY_SYMBOL));
		}

		OEField field = OEFieldFactory.createField(63, null);

		((OEFieldPrice) field).setDouble(stopPrice);
		orderExecFields.add(field);

		// account type
		obj = singleOrderAttributes.get(87);

		if (obj instanceof IntegerAttribute) {
			int acctType = ((IntegerAttribute) obj).getInteger();
			OEField afield = OEFieldFactory.createField(87, null);

			((OEFieldAccountType) afield).setInteger(acctType);
			orderExecFields.add(afield);
		}

		// Restrictions
		obj = singleOrderAttributes.get(30);

		if (obj instanceof IntegerAttribute) {
			int restriction = ((IntegerAttribute) obj).getInteger();
			OEField rfield = OEFieldFactory.createField(30, null);

			((OEFieldRestrictions) rfield).setInteger(restriction);
			orderExecFields.add(rfield);
		}

		return orderExecFields;
	}

	// To ensure we have compatible side and exchange for the action and target node
	static boolean matchesSideAndExchange(NeoPlugin action,
	                                      CBActionButton actionButton,
	                                      SymbolData symbolData,
	                                      TradeType tradeType,
	                                      OrderAttributes orderAttributes,
	                                      OrderAttributes singleOrderAttributes) {
		boolean result = false;

		// 1) check tradetype (trade side)
		int targetSide = tradeType.getValue();
		int actionSide = ((IntegerAttribute) singleOrderAttributes.get(26)).getInteger();

		// Sides pass when equal or in one of the allowed (target, action) pairs: (1,99), (99,1),
		// (2,3), (2,6), (3,2), (3,6), the same set as targetSideMatchesActionSide. The pairing is
		// one-way: target 2 with action 6 passes, but target 6 with action 2 fails.
		if ((targetSide != actionSide) && (targetSide != 1 || actionSide != 99) && (targetSide != 99 || actionSide != 1) &&
				(targetSide != 2 || actionSide != 3) && (targetSide != 2 || actionSide != 6) &&
				(targetSide != 3 || actionSide != 2) && (targetSide != 3 || actionSide != 6)) {
			return false;
		}

		// 2) check exchange
		String actionID = action.getID();

		// Any missing input after the side check means no match.
		if (symbolData == null || actionID == null || actionButton == null) {
			return false;
		}

		// 2.1) get actionIDs from action button
		List<String> actionIDs = actionButton.getActionIDs();

		// 2.2) get securitiesAndExchanges keys
		List<String> securitiesAndExchangesKeys = new ArrayList<String>(Arrays
				.asList(SecuritiesAndExchanges.getSecuritiesAndExchangesKeys("securitiesAndExchanges")));

		if ((actionIDs == null) || (securitiesAndExchangesKeys == null)) {
			return false;
		}

		// 2.3) find matched action and set buy/sell action IDs
		int i = -1;
		ExchangeCode exchangeCode;
		int exchangeID;
		String securitiesAndExchangeKey;
		// The symbol's exchange code is turned into a securities-and-exchanges key; its position i
		// in the configured key list selects a pair of action IDs on the button.
		exchangeID = ExchangeUtil.getExchangeCode(symbolData);
		exchangeCode = ExchangeCode.findExchangeCode(exchangeID);
		securitiesAndExchangeKey = null;

		if (exchangeCode != null) {
			securitiesAndExchangeKey = exchangeCode.getSecuritiesAndExchangeKey();
		}

		if (securitiesAndExchangeKey != null) {
			i = securitiesAndExchangesKeys.indexOf(securitiesAndExchangeKey);
		}

		// When the exchange has no key or its key is not in the list, a category is used instead:
		// listed symbols map to "listed", OTC symbols to "bulletin" for exchange code 98 and to
		// "otc" otherwise, and the rest to "other". If that category is missing too, i stays
		// negative and the result is false.
		if (i < 0) {
			if (ExchangeUtil.isListed(symbolData)) {
				i = securitiesAndExchangesKeys.indexOf("listed");
			}
			else if (ExchangeUtil.isOTC(symbolData)) {
				if (ExchangeUtil.getExchangeCode(symbolData) == 98) {
					i = securitiesAndExchangesKeys.indexOf("bulletin");
				}
				else {
					i = securitiesAndExchangesKeys.indexOf("otc");
				}
			}
			else {	// Others
				i = securitiesAndExchangesKeys.indexOf("other");
			}
		}

		if (i >= 0) {
			// The button's action IDs are stored as buy/sell pairs per key. Example: i = 2 gives
			// buyIndex 4 and sellIndex 5; with only five IDs on the button the sell ID stays ""
			// and no sell action can match.
			int buyIndex = i * 2;
			int sellIndex = i * 2 + 1;
			String buyActionID = "";

			String sellActionID = "";

			if (buyIndex < actionIDs.size()) {
				buyActionID = actionIDs.get(buyIndex);
			}

			if (sellIndex < actionIDs.size()) {
				sellActionID = actionIDs.get(sellIndex);
			}

			// 2.4) compare action ID to buy/sell action ID
			if (targetSide == 1 || targetSide == 99) {
				if (actionID.equals(buyActionID)) {
					result = true;
				}
			}
			else {
				if (actionID.equals(sellActionID)) {
					result = true;
				}
			}
		}

		return result;
	}

	// sets the edited size, route and price values on the node
	static void setEditedNodeValues(TreeTableNode node, OrderAttributes orderAttributes, OrderAttributes singleOrderAttributes) {
		// first we need to verify the order side of the order ability matches the side of the node
		if (!targetSideMatchesActionSide(node, singleOrderAttributes)) {
			// A side mismatch leaves the node untouched by all three steps below.
			return;
		}

		// Size, route and price are applied in this order. In RouteAll mode the route step clears
		// the price code, and the price step then writes it again through
		// setEditedValueLockOverride. The price step also checks the destination the route step
		// just wrote, using the new price display string.
		setSizeEnabledValues(node, orderAttributes, singleOrderAttributes);
		setRouteEnabledValues(node, orderAttributes, singleOrderAttributes);
		setPriceEnabledValues(node, orderAttributes, singleOrderAttributes);
	}

	// set size-enabled values
	private static void setSizeEnabledValues(TreeTableNode node,
	                                         OrderAttributes orderAttributes,
	                                         OrderAttributes singleOrderAttributes) {
		if (!targetSideMatchesActionSide(node, singleOrderAttributes)) {
			return;
		}

		// The size mode under 65467 picks one calculator, whose result replaces the node's edited
		// size value; a mode outside these four cases leaves the size alone.
		SizeEnabled sizeEnabled = (SizeEnabled) orderAttributes.get(65467);

		switch (sizeEnabled) {
			case SizeAction:
				CalculatorValue sizeActionValue = calculateSizeActionValue(node, singleOrderAttributes);
				node.setEditedValue(sizeActionValue);
				break;

			case SizeOriginal:
				CalculatorValue sizeOriginalValue = calculateSizeOriginalValue(node, singleOrderAttributes, orderAttributes);
				node.setEditedValue(sizeOriginalValue);
				break;

			case SizeTrueUp:
				CalculatorValue sizeTrueUpValue = calculateSizeTrueUpValue(node, singleOrderAttributes, orderAttributes);
				node.setEditedValue(sizeTrueUpValue);
				break;

			case SizeLeaves:
				CalculatorValue sizeLeavesValue = calculateSizeLeavesValue(node, singleOrderAttributes, orderAttributes);
				node.setEditedValue(sizeLeavesValue);
				break;
		}

	}

	// calculates the edited value for the size leaves case
	private static CalculatorValue calculateSizeLeavesValue(TreeTableNode node, OrderAttributes singleOrderAttributes,
	                                                        OrderAttributes orderAttributes) {

		// The percentage arrives as a string under 61764 and is scaled to a fraction before the
		// leaves-based quantity is calculated, e.g. "40" becomes 0.4.
		String leavesPct = (String) orderAttributes.get(61764);
		double percentQuantity = Double.valueOf(leavesPct) / 100.0;
		return Calculators.calculatePercentLeavesQuantity(percentQuantity, node);
	}

	// calculates the edited value for the size action case
	private static CalculatorValue calculateSizeActionValue(TreeTableNode node, OrderAttributes singleOrderAttributes) {
		// The share count under 22 is passed on only when it is an IntegerAttribute; any other
		// value, or none, yields an empty Optional and leaves the quantity to
		// calculateAvailableQuantity alone.
		Optional<Integer> shares = Optional.ofNullable(singleOrderAttributes.get(22))
				.map(o -> o instanceof IntegerAttribute ? (IntegerAttribute) o : null).filter(Objects::nonNull)
				.map(IntegerAttribute::getInteger);
		return Calculators.calculateAvailableQuantity(node, shares);
	}

	// calculates the edited value for the size original case
	private static CalculatorValue calculateSizeOriginalValue(TreeTableNode node,
	                                                          OrderAttributes singleOrderAttributes,
	                                                          OrderAttributes orderAttributes) {

		// Same scaling as the leaves case, using the percentage under 61762: "100" gives 1.0 of
		// the original quantity.
		String originalPct = (String) orderAttributes.get(61762);
		double percentQuantity = Double.valueOf(originalPct) / 100.0;

		return Calculators.calculatePercentOriginalQuantity(percentQuantity, node);
	}

	// calculates the edited value for the size trueup case
	private static CalculatorValue calculateSizeTrueUpValue(TreeTableNode node,
	                                                        OrderAttributes singleOrderAttributes,
	                                                        OrderAttributes orderAttributes) {
		// Percentage under 61763, scaled the same way: "75" gives 0.75.
		String trueUpPct = (String) orderAttributes.get(61763);
		double percentQuantity = Double.valueOf(trueUpPct) / 100;
		Object temp = orderAttributes.get(65334);
		TradeManagerMainFrame tmFrame = (TradeManagerMainFrame) temp;
		// True-up needs the table's default properties, which come from the frame's currently
		// focused panel rather than from the panel of the button that fired the action.
		AbstractTMPanel panel = tmFrame.getView().getFocusedTMPanel();

		// When the focused panel is not a table, a null value for CONSOLIDATED_FIELD-65491 is
		// returned, and setSizeEnabledValues writes that null value onto the node.
		if (!(panel instanceof TableTMPanel)) {
			return CalculatorValues
					.nullValue(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65491"));
		}

		TMProperties tmProperties = ((TableTMPanel) panel).getTreeTMTable().getTMDefaultProperties();

		return Calculators.calculatePercentTrueUpQuantity(tmProperties, percentQuantity, node, false);
	}

	// checks whether the node side is compatible with the action side
	private static boolean targetSideMatchesActionSide(TreeTableNode node, OrderAttributes singleOrderAttributes) {
		// Same pairing as in matchesSideAndExchange, but read from node.getSide() directly; for
		// example target 3 with action 6 matches, while target 99 with action 2 does not.
		int actionSide = ((IntegerAttribute) singleOrderAttributes.get(26)).getInteger();
		int targetSide = node.getSide();
		boolean matches = targetSide == actionSide;
		matches |= targetSide == 1 && actionSide == 99;
		matches |= targetSide == 99 && actionSide == 1;
		matches |= targetSide == 2 && actionSide == 3;
		matches |= targetSide == 2 && actionSide == 6;
		matches |= targetSide == 3 && actionSide == 2;
		matches |= targetSide == 3 && actionSide == 6;

		return matches;
	}

	// sets the price values
	private static void setPriceEnabledValues(TreeTableNode node,
	                                          OrderAttributes orderAttributes,
	                                          OrderAttributes singleOrderAttributes) {
		boolean staticPrice = false;
		PriceEnabled priceEnabled = (PriceEnabled) orderAttributes.get(65468);
		CalculatorValue priceActionValue = null;

		// PriceStatic only raises the static flag and then runs the PriceDynamic calculation;
		// PriceTarget takes the node's target-based price instead.
		switch (priceEnabled) {
			case PriceStatic:
				staticPrice = true;

			// do not break
			case PriceDynamic:
				priceActionValue = PriceCodeProcessor.calculatePriceActionValue(node, singleOrderAttributes, staticPrice);
				break;

			case PriceTarget:
				priceActionValue = PriceCodeProcessor.calculateTargetPriceActionValue(node);
				break;
		}

		// When no case applies, priceActionValue stays null and neither the price code nor the
		// destination is touched.
		if (priceActionValue != null) {
			// the PRICE_CODE field will need to be edited (force set) since we know we have a value for it

			PriceCodeProcessor.setEditedValueLockOverride(node, priceActionValue);
			// The destination check runs with the display string of the price value just applied.
			PriceCodeProcessor.validateOrClearDestination(node, priceActionValue.getDisplayString());
		}
	}

	// returns the destination as string
	private static String calculateDestinationValue(TreeTableNode node, int attributeId, OrderAttributes singleOrderAttributes) {
		// An absent attribute gives "", which callers treat as no destination; a present value is
		// read as a StringAttribute.
		Object obj = singleOrderAttributes.get(attributeId);
		String destinationString = "";

		if (obj != null) {
			destinationString = ((StringAttribute) obj).getString();
		}

		return destinationString;
	}

	// returns the tif as string
	private static String calculateTifValue(TreeTableNode node, int attributeId, OrderAttributes singleOrderAttributes) {
		// Returns the display string of the integer value through OEFieldTerm, or "" when the
		// attribute is absent.
		Object obj = singleOrderAttributes.get(attributeId);
		String tifString = "";

		if (obj != null) {
			int tif = ((IntegerAttribute) obj).getInteger();
			tifString = OEFieldTerm.getDisplayString(tif);
		}

		return tifString;
	}

	// set route-enabled values
	private static void setRouteEnabledValues(TreeTableNode node,
	                                          OrderAttributes orderAttributes,
	                                          OrderAttributes singleOrderAttributes) {
		// The route mode is read from 65469. RouteNotEnabled skips every route edit, while a null
		// mode skips only the RouteAll block below and still applies destinations, strategy and
		// tif.
		RouteEnabled routeEnabled = (RouteEnabled) orderAttributes.get(65469);

		if (routeEnabled == RouteEnabled.RouteNotEnabled) {
			return;
		}

		PriceEnabled priceEnabled = (PriceEnabled) orderAttributes.get(65468);
		boolean staticPrice = priceEnabled == PriceEnabled.PriceStatic;
		// Only RouteAll locks the destination, strategy and expiry fields at the end.
		boolean doLock = routeEnabled == RouteEnabled.RouteAll;

		if (routeEnabled != null) switch (routeEnabled) {
			case RouteAll:
				// unlock the fields so that we can change them freely
				node.setUnlocked(STRATEGY_FID);
				node.setUnlocked(PriceCodeProcessor.DESTINATION);

				// and clear and reapply the price code
				node.setUnlocked(PriceCodeProcessor.PRICE_CODE);
				node.setEditedValue(CalculatorValues.nullValue(PriceCodeProcessor.PRICE_CODE));

				// staticPrice is passed so this value is computed the same way
				// setPriceEnabledValues computes it later.
				CalculatorValue priceCodeValue = PriceCodeProcessor.calculatePriceActionValue(node, singleOrderAttributes,
						staticPrice);

				// only lock the price if its set, otherwise we should just leave it as unlocked even though we have a value
				if (!priceCodeValue.getDisplayString().isEmpty()) {
					node.setLocked(PriceCodeProcessor.PRICE_CODE);
				}
				break;
		}

		// if a destination is set in the order attributes, validate it and set it on the node
		String dest = calculateDestinationValue(node, 42, singleOrderAttributes);

		// A destination is used only when valid for the node's first symbol; a node without symbol
		// data always fails this check.
		if (!dest.isEmpty()) {
			SymbolData symbolData = node.firstSymbolData().orElse(null);

			if (isDestValidForSymbol(symbolData, dest)) {
				DestinationUtil.clearPriceCodeIfNecessary(node, dest);

				AlgoDestination algoDest = AlgoStrategyUtil.getAlgoDestination(dest, symbolData, false);
				String destDisplay;

				// Known non-custom algo destinations are shown by their display name; custom or
				// unresolved destinations keep the raw string.
				if (algoDest != null && !algoDest.isCustomDestination()) {
					destDisplay = algoDest.getDisplayName();
					node.setEditedValue(CalculatorValues.valueOf(PriceCodeProcessor.DESTINATION, destDisplay));
				}
				else {
					node.setEditedValue(CalculatorValues.valueOf(PriceCodeProcessor.DESTINATION, dest));
				}

			}
			else {
				if (symbolData != null) {
					StringOut.println("Destination " + dest + " is not applicable for symbol: " + symbolData
							.getDisplaySymbolString());
				}

				// Clearing dest keeps the strategy step below from running for an invalid
				// destination.
				dest = "";
			}

		}

		// A valid user-defined destination under 888 replaces dest, so it wins over attribute 42
		// in the strategy step.
		String userDefinedDest = calculateDestinationValue(node, 888, singleOrderAttributes);

		if (!userDefinedDest.isEmpty()) {
			SymbolData symbolData = node.firstSymbolData().orElse(null);

			if (isDestValidForSymbol(symbolData, userDefinedDest)) {
				DestinationUtil.clearPriceCodeIfNecessary(node, userDefinedDest);
				node.setEditedValue(CalculatorValues.valueOf(USER_DEFINED_DEST_FID, userDefinedDest));
				dest = userDefinedDest;
				DestinationUtil.clearPriceCodeIfNecessary(node, dest);

				AlgoDestination algoDest = AlgoStrategyUtil.getAlgoDestination(dest, symbolData, false);
				String destDisplay;

				if (algoDest != null && !algoDest.isCustomDestination()) {
					destDisplay = algoDest.getDisplayName();
					node.setEditedValue(CalculatorValues.valueOf(PriceCodeProcessor.DESTINATION, destDisplay));
				}
				else {
					node.setEditedValue(CalculatorValues.valueOf(PriceCodeProcessor.DESTINATION, dest));
				}

			}
			else {
				if (symbolData != null) {
					StringOut.println("User Destination " + userDefinedDest + " is not applicable for symbol: " + symbolData
							.getDisplaySymbolString());
				}

				userDefinedDest = "";
				// An invalid user destination also clears dest, so no strategy is set even when
				// the attribute-42 destination was valid; the DESTINATION value written above
				// stays on the node.
				dest = "";
			}

		}

		// if a broker destination is set in the order attributes, set the strategy on the node
		String brokerDest = calculateDestinationValue(node, 106, singleOrderAttributes);

		// A strategy is applied only when both a destination and a broker value under 106 exist;
		// otherwise the strategy field is nulled.
		if (!dest.isEmpty() && !brokerDest.isEmpty()) {
			String strategy = brokerDest;
			// A custom destination supplies its own strategy in place of the broker value before
			// the display name is looked up.
			CustomDestination customDest = CustomDestinationUtils.findCustomDestination(dest);

			if (customDest != null) {
				strategy = customDest.getStrategy();
			}

			strategy = AlgoStrategyUtil.getAlgoStrategyDisplayName(dest, strategy);

			if (strategy == null) {
				strategy = "";
			}

			CalculatorValue value = CalculatorValues.valueOf(STRATEGY_FID, strategy);
			// Written with the lock override so that a locked strategy field still receives it.
			PriceCodeProcessor.setEditedValueLockOverride(node, value);

			AlgoStrategy algoStrategy = AlgoStrategyUtil.getAlgoStrategy(dest, strategy);

			if (algoStrategy != null) {
				SymbolData symbolData = node.firstSymbolData().orElse(SymbolGroup.EMPTY_SYMBOL);
				boolean foundAlgoParameters = false;

				// Algo parameters are loaded from the attributes only when key 1097 or any legacy
				// algo field is present; otherwise loadFrom is skipped.
				if (!singleOrderAttributes.containsIntKey(1097)) {
					for (int customAlgoFieldId : OEMessageInfo.legacyAlgoFieldsArray) {
						if (singleOrderAttributes.containsIntKey(customAlgoFieldId)) {
							foundAlgoParameters = true;
							break;
						}
					}
				}
				else {
					foundAlgoParameters = true;
				}

				if (foundAlgoParameters) {
					algoStrategy.loadFrom(singleOrderAttributes);
				}

				// The parameters are saved into a fresh message tagged with the strategy under
				// 106, and that message is stored on the node.
				OEMessage message = OEMessageFactory.createOEMessage();

				algoStrategy.getAlgoParameterData().saveTo(message, symbolData, false, false);
				message.setString(106, strategy);

				node.setStrategyParameters(message);
			}

		}
		else {
			node.setEditedValue(CalculatorValues.nullValue(STRATEGY_FID));
		}

		// set the tif
		String tif = calculateTifValue(node, 31, singleOrderAttributes);

		// An expiry is written only when the attribute-31 value exists.
		if (tif != null && !tif.isEmpty()) {
			CalculatorValue value = CalculatorValues.valueOf(ORDER_EXPIRE_FID, tif);
			node.setEditedValue(value);
		}

		// Locking happens after every edit above, so the values written in this method are the
		// ones that become locked.
		if (doLock) {
			node.setLocked(PriceCodeProcessor.DESTINATION);
			node.setLocked(STRATEGY_FID);
			node.setLocked(ORDER_EXPIRE_FID);
		}

	}

	/**
	 * A null symbol never counts as valid, so TargetUtil is only consulted for real symbol data.
	 */
	private static boolean isDestValidForSymbol(SymbolData symbolData, String destString) {
		return symbolData != null && TargetUtil.isTargetDestValidForSymbol(symbolData, destString);
	}

	// retrieves a neoplugin description given a neoplugin
	private NeoPluginDescription getNeoPluginDescription(NeoPlugin action) {
		// Returns the first description among SingleLeggedOrderActionTM order actions whose name
		// equals the action's name, or null when none matches.
		List<NeoPluginDescription> actions = ActionUtil.getOrderActionsByClass(SingleLeggedOrderActionTM.class);

		for (NeoPluginDescription desc : actions) {
			if (desc.getName().equals(action.getName())) {
				return desc;
			}
		}

		return null;
	}

	/**
	 * The class holds only static fields, so there is no per-instance state to release here.
	 */
	public void cleanup() {
	}

	/**
	 * Maps a price type to a symbol attribute and returns its double value: 65286 and 65329 read
	 * attribute 35, 65287 and 65330 read 34, 65327 reads 3851, and every other type reads 116. A
	 * null symbol gives 0.0.
	 */
	public static double getPrice(int priceType, SymbolData symbolData) {
		double price = 0.0;

		if (symbolData != null) {
			if (price == 0.0) {
				int priceAttribute = 116;
				switch (priceType) {
					case 65286:
						priceAttribute = 35;
						break;
					case 65287:
						priceAttribute = 34;
						break;
					case 65327:
						priceAttribute = 3851;
						break;
					case 65329:
						priceAttribute = 35;
						break;
					case 65330:
						priceAttribute = 34;
						break;
					default:
						priceAttribute = 116;
						break;
				}

				PriceAD priceAD = (PriceAD) symbolData.getAttribute(priceAttribute);
				price = priceAD.getDoubleValue();
			}
		}

		return price;
	}
}
