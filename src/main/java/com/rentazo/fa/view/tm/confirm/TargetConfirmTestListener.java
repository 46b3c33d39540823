/*
 * An Akka actor used by TargetConfirmPanel.main to try out the panel. It keeps an ordered cache of
 * UnitComposite objects from ADD, UPDATE and DELETE messages. When a query-complete ActorInfo
 * arrives, it wraps each cached composite in an EditableTreeTableNode with a fixed destination
 * value and opens the panel in a JFrame on the Event Dispatch Thread, only the first time.
 * createTestTarget builds a fixed order message for a symbol and account.
 */
package com.rentazo.fa.view.tm.confirm;

import akka.actor.UntypedAbstractActor;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.rentazo.fa.data.oe.ImmutableOrderMessage;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessageBuilder;
import com.rentazo.fa.data.tm.account.Account;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;
import com.rentazo.fa.data.tm.actor.message.ActorMessage;
import com.rentazo.fa.data.tm.calculator.UpdateType;
import com.rentazo.fa.data.tm.calculator.row.RowKey;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.DefaultRowComposite;
import com.rentazo.fa.data.tm.composite.UnitComposite;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.treetable.ColumnFormat;
import com.rentazo.fa.data.tm.treetable.TreeTableRow;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.tm.table.tree.EditableTreeTableNode;

import java.awt.BorderLayout;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class TargetConfirmTestListener extends UntypedAbstractActor
{

	/**
	 * Both fields are looked up by string key once, in the constructor.
	 */
	private final TMField DESTINATION_FIELD;
	private final TMField SYMBOL_FIELD;
	/**
	 * Touched only by the actor, so no locking; it stops a second query-complete from opening
	 * another frame.
	 */
	private boolean isVisible = false;
	/**
	 * Insertion order decides the order of nodes in the panel; membership follows UnitComposite
	 * equality.
	 */
	private final Set<UnitComposite> unitCompositeCache = new LinkedHashSet<>();

	public TargetConfirmTestListener()
	{
		DESTINATION_FIELD = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-42");// Destination
		SYMBOL_FIELD = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-19");// Symbol
	}

	@Override
	public void onReceive(final Object message) throws Exception
	{
		if (message instanceof ActorMessage)
		{
			updateActorMessage((ActorMessage) message);
		}
		else if (message instanceof ActorInfo)
		{
			updateActorInfo((ActorInfo) message);
		}
		else
		{
			System.out.println(message.getClass().getSimpleName() + " --> " + message.toString());
		}
	}

	private void updateActorInfo(final ActorInfo actorInfo)
	{
		switch (actorInfo)
		{
			// Any of the three completion signals triggers the build; control then reaches
			// default's break, so nothing else happens.
			case PORTFOLIO_QUERY_COMPLETE:
			case PENDING_ORDER_QUERY_COMPLETE:
			case POS_QUERY_COMPLETE:
				queryComplete(unitCompositeCache);
			default:
				break;
		}
	}

	private void updateActorMessage(final ActorMessage actorMessage)
	{
		switch (actorMessage.info)
		{
			case ADD:
				// The value is cast without a check, so a payload of another type throws
				// ClassCastException.
				addComposite((UnitComposite) actorMessage.value);
				break;
			case UPDATE:
				updateComposite((UnitComposite) actorMessage.value);
				break;
			case DELETE:
				deleteComposite((UnitComposite) actorMessage.value);
				break;
			default:
				System.out.println("Unknown ActorMessage " + actorMessage);

		}
	}

	private void addComposite(final UnitComposite unitComposite)
	{
		unitCompositeCache.add(unitComposite);
	}

	private void updateComposite(final UnitComposite unitComposite)
	{
		// Replace the cached entry with the updated composite
		unitCompositeCache.remove(unitComposite);
		// Removing first is needed because LinkedHashSet.add keeps an existing equal element; this
		// swaps in the new instance and moves it to the end of the order.
		unitCompositeCache.add(unitComposite);
	}

	private void deleteComposite(final UnitComposite unitComposite)
	{
		unitCompositeCache.remove(unitComposite);
	}

	private void queryComplete(final Collection<UnitComposite> unitComposites)
	{
		final ImmutableList.Builder<EditableTreeTableNode> nodesBuilder = ImmutableList.builder();

		// Wrap each composite in an editable node
		for (final UnitComposite unitComposite : unitComposites)
		{
			// Each row is keyed by the composite's id on the symbol field and shows only the
			// symbol column.
			final RowKey aggregateKey = RowKey.detailsBuilder().id(unitComposite.getID()).field(SYMBOL_FIELD).build();
			final TreeTableRow treeTableRow = new TreeTableRow(aggregateKey, ColumnFormat.of(SYMBOL_FIELD), ImmutableMap.of(), DefaultRowComposite.compose(aggregateKey, unitComposite, UpdateType.MESSAGE_UPDATE));
			final EditableTreeTableNode editableNode = new EditableTreeTableNode(treeTableRow);

			// Every node gets the same edited destination, so the panel opens with a destination
			// already set.
			editableNode.setEditedValue(CalculatorValues.stringValue(DESTINATION_FIELD, "BRUT"));

			nodesBuilder.add(editableNode);
		}

		// Nodes are built on every completion, but only the first list is shown.
		if (!isVisible)
		{
			isVisible = true;
			showViewOnEDT(nodesBuilder.build());
		}
	}

	private void showViewOnEDT(final List<EditableTreeTableNode> gridValues)
	{
		SwingUtilities.invokeLater(() -> {

			// The look and feel is installed before any component is created.
			LookAndFeelUtil.installLafNimbus();

			final JFrame frame = new JFrame();

			frame.setLayout(new BorderLayout());
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			// Null table and action: the panel's action is empty and getTable returns null.
			frame.add(new TargetConfirmPanel(null, gridValues, null), BorderLayout.CENTER);
			frame.setSize(800, 250);
			frame.setVisible(true);
			// pack after setVisible replaces the 800x250 size with the preferred size.
			frame.pack();
		});
	}

	static OrderMessage createTestTarget(final String symbol, final Account account)
	{
		// A null symbol throws from requireNonNull, and account must be non-null for getLongName;
		// the symbol is stored upper-cased.
		final OrderMessageBuilder builder = ImmutableOrderMessage.builder()
				.setType(new OEFieldLong(36896, 123456789))
				.setLong(36903, 987654321L)
				.setString(19, Objects.requireNonNull(symbol).toUpperCase())
				.setString(24, account.getLongName())
				.setInteger(60, 7)
				.setInteger(22, 1234)
				.setInteger(26, 1)
				.setInteger(27, 0)
				.setInteger(29, 15)
				.setDouble(61, 0D)
				.setString(517, "everyone")
				.setInteger(36871, 0)
				.setInteger(36872, 1234)
				.setInteger(36876, 0)
				.setInteger(36904, 36911)
				.setBoolean(36905, true);
		return builder.build();
	}
}
