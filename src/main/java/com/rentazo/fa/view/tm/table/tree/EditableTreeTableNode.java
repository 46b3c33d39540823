/*
 * Per-row tree-table node that keeps the user's edits, field locks and order-related attachments
 * on top of values the base node calculates. setEditedValue stores or clears an edit for any field
 * that is not locked, then posts the node on the row-update event bus. getOrCalculateValue returns
 * an edit ahead of the calculated value. sendOrder builds an order from a node's single target,
 * using edited quantity, destination and order type where present and defaults otherwise, then
 * clears the quantity edit. Edits and locks sit in concurrent collections.
 */
package com.rentazo.fa.view.tm.table.tree;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.plugin.NeoPluginDescription;
import com.rentazo.fa.data.review.Reviews;
import com.rentazo.fa.data.tm.calculator.field.AccountCalculator;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.common.SendOrderBuilder;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.symbol.SymbolGroup;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.data.tm.treetable.TreeTableRow;
import com.rentazo.util.StringOut;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.Supplier;
import java.util.stream.Stream;

public class EditableTreeTableNode extends AbstractTreeTableNode {

	static final TMField TARGET_QTY = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65491");
	static final TMField DESTINATION = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-42");
	static final TMField OTYPE = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-27");

	/**
	 * Fields in this set reject edits: setEditedValue returns without storing or posting for them
	 * until setUnlocked removes them.
	 */
	private final Set<TMField> lockedFields = new CopyOnWriteArraySet<>();
	/**
	 * Holds only non-null edits, because a NULL-typed value removes its entry. ConcurrentHashMap
	 * rejects null keys, so lookups with a null field throw.
	 */
	private final Map<TMField, CalculatorValue> editedValues = new ConcurrentHashMap<>();
	private Optional<NeoPluginDescription> pluginDescription = Optional.empty();
	private Optional<OrderMessage> strategyParameters = Optional.empty();
	private Optional<OrderMessage> validateMessage = Optional.empty();

	public EditableTreeTableNode(TreeTableRow treeTableRow) {
		super(treeTableRow);
		processAcceptedTarget(this);
	}

	@Override
	public boolean isLocked(TMField fid) {
		return lockedFields.contains(fid);
	}

	@Override
	public void setLocked(TMField fid) {
		lockedFields.add(fid);
	}

	@Override
	public void setUnlocked(TMField fid) {
		lockedFields.remove(fid);
	}

	@Override
	public void setEditedValue(CalculatorValue value) {
		final TMField fid = value.getField();
		if (isLocked(fid))
			return;

		if (value.getBasicValueType() == CalculatorValue.BasicValueType.NULL)
			editedValues.remove(fid);
		else
			editedValues.put(fid, value);

		TreeTableRowModel.ROW_UPDATE_EVENT_BUS.post(this);
	}

	/**
	 * Clearing goes through setEditedValue, so it is ignored for locked fields and otherwise also
	 * posts a row update.
	 */
	public void clearEditedValue(TMField field) {
		setEditedValue(CalculatorValues.nullValue(field));
	}

	public Optional<Integer> getEditedShares() {
		return getEditedValue(EditableTargetField.QUANTITY).map(CalculatorValue::intValue);
	}

	public Optional<String> getEditedDestination() {
		return getEditedValue(EditableTargetField.DESTINATION).map(CalculatorValue::getDisplayString);
	}

	/**
	 * Looks up the edit under the TMField the enum maps to; empty when the user has not edited
	 * that field.
	 */
	public Optional<CalculatorValue> getEditedValue(EditableTargetField targetValue) {
		return Optional.ofNullable(editedValues.get(targetValue.getTMField()));
	}

	@Override
	public Set<TMField> getUserEditedFields() {
		return ImmutableSet.copyOf(editedValues.keySet());
	}

	/**
	 * Returns null rather than a NULL-typed value when no edit exists; getEditedValueNonNull is
	 * the variant that never returns null.
	 */
	@Override
	public CalculatorValue getEditedValue(TMField field) {
		return editedValues.get(field);
	}

	public CalculatorValue getEditedValueNonNull(TMField field) {
		if (!editedValues.containsKey(field)) {
			return CalculatorValues.nullValue(field);
		}
		return editedValues.get(field);
	}

	@Override
	public boolean isEditable() {
		if (isSummary()) {
			return false;
		}

		if (hasTargets()) {
			return !TargetUtil.isTargetCompleted(this);

		} else {
			return (hasOrders() && !hasCanceledOrCompletedPending()) || Reviews.isReviewEnabled();
		}
	}

	@Override
	public CalculatorValue getOrCalculateValue(TMField fid) {
		if (editedValues.containsKey(fid)) {
			return editedValues.get(fid);
		}
		return super.getOrCalculateValue(fid);
	}

	public CalculatorValue editedValueOrElse(TMField field, Supplier<CalculatorValue> supplier) {
		// getOrDefault takes an already computed default, so the supplier runs on every call, even
		// when an edit exists.
		return editedValues.getOrDefault(field, supplier.get());
	}

	@Override
	public boolean hasEditedValue(TMField fieldID) {
		return editedValues.containsKey(fieldID);
	}

	public Map<TMField, CalculatorValue> getAllEditedValues() {
		return ImmutableMap.copyOf(editedValues);
	}

	@Override
	public void setPluginDescription(NeoPluginDescription pluginDescription) {
		this.pluginDescription = Optional.ofNullable(pluginDescription);
	}

	@Override
	public Optional<NeoPluginDescription> getPluginDescription() {
		return pluginDescription;
	}

	@Override
	public void setStrategyParameters(OrderMessage strategyParameters) {
		this.strategyParameters = Optional.ofNullable(strategyParameters);
	}

	@Override
	public Optional<OrderMessage> getStrategyParameters() {
		return strategyParameters;
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("Symbol:");
		builder.append(firstSymbolData().orElse(SymbolGroup.EMPTY_SYMBOL).getDisplaySymbolString());

		for (final CalculatorValue editedValue : editedValues.values()) {
			builder.append(", ");
			builder.append(editedValue.getField());
			builder.append(":");
			builder.append(editedValue.toString());
		}
		return builder.toString();
	}

	public TargetCalculatorProvider getTarget() {
		// Requires exactly one target: zero or two or more both throw
		// UnsupportedOperationException, and the second message includes the count.
		if (!hasTargets()) {
			throw new UnsupportedOperationException(getClass().getSimpleName() + " -- Must contain at least one target.");
		}
		if (getNumTargets() > 1) {
			throw new UnsupportedOperationException(
					getClass().getSimpleName() + " -- Must not contain more than one target. NumTargets==" + getNumTargets());
		}
		return getTargets().iterator().next();
	}

	public void setValidateMessage(OrderMessage validateMessage) {
		this.validateMessage = Optional.ofNullable(validateMessage);
	}

	public Optional<OrderMessage> getValidateMesage() {
		return validateMessage;
	}

	/**
	 * Does nothing for nodes without targets; getTarget still throws if the node has more than
	 * one.
	 */
	public static void sendOrder(EditableTreeTableNode editableNode) {
		if (!editableNode.hasTargets()) {
			return;
		}

		final SymbolData symbolData = editableNode.getTarget().getSymbolData();
		final OrderMessage targetMessage = editableNode.getTarget().getOrderMessage();

		// Without an edited quantity, the share count is the integer at tag 36872 of the target
		// message, or 0 when that tag is absent.
		final CalculatorValue sharesValue = editableNode.editedValueOrElse(TARGET_QTY, (Supplier<CalculatorValue>) () -> {
			final int leavesQuantity = OrderMessages.getInteger(targetMessage, 36872, 0);
			return CalculatorValues.integerValue(TARGET_QTY, leavesQuantity);
		});

		final CalculatorValue destinationValue = editableNode.editedValueOrElse(DESTINATION, (Supplier<CalculatorValue>) () ->
		TargetUtil.getDefaultTargetDestination(symbolData, targetMessage).map(s -> CalculatorValues.stringValue(DESTINATION, s))
				.orElse(CalculatorValues.nullValue(DESTINATION)));

		// Defaults are stored on the node once found, so later sends reuse the same strategy
		// parameters unless they are replaced.
		Optional<OrderMessage> paramOp = editableNode.getStrategyParameters();
		if (!paramOp.isPresent()) {
			paramOp = TargetUtil.getDefaultTargetAlgoParameters(targetMessage, symbolData);
			if (paramOp.isPresent()) {
				editableNode.setStrategyParameters(paramOp.get());
			}
		}

		// Order type falls back to integer 0 when the user has not edited it.
		final CalculatorValue oTypeValue = editableNode.editedValueOrElse(OTYPE, () -> CalculatorValues.integerValue(OTYPE, 0));
		final OEFieldLong targetId = targetMessage.getOEFieldLong(36903);

		final OrderMessage sentMessage = SendOrderBuilder.builder(symbolData).accountNumber(AccountCalculator.accountNumber(targetMessage)).tradeType(TradeType.fromOrderMessage(targetMessage))
				.shares(sharesValue.getInteger()).destination(destinationValue.getDisplayString()).orderType(oTypeValue.getInteger())
				.portfolioTargetId(targetId.getLongInteger()).append(editableNode.getStrategyParameters()).send();

		// Clears the quantity edit after sending so the next send starts from the message quantity
		// again; a locked quantity field keeps its edit.
		editableNode.setEditedValue(CalculatorValues.nullValue(TARGET_QTY));

		StringOut.println("EditableTreeTableNode <sendOrder> " + sentMessage);
	}

	public static Stream<EditableTreeTableNode> streamOf(Stream<TreeTableNode> stream) {
		// Maps other node types to null and filters them out, leaving only editable nodes in the
		// original order.
		return stream.map(n -> n instanceof EditableTreeTableNode ? (EditableTreeTableNode) n : null)
				.filter(Objects::nonNull);
	}
}
